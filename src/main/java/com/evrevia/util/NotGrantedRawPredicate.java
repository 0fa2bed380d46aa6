package com.evrevia.util;

import com.a.a.a.d;

/**
 * Same test as NotGrantedPredicate, via isDenied; used by countRationaleRequired.
 */
final class NotGrantedRawPredicate implements d {
    final static d INSTANCE = new NotGrantedRawPredicate();

    private NotGrantedRawPredicate() {}

    @Override
	public boolean a(Object arg0) {
        return CameraStoragePermissions.isDenied((String)arg0);
    }
}
