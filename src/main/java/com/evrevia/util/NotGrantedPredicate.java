package com.evrevia.util;

import com.a.a.a.d;

/**
 * True when not granted; unlike GrantedMapper, READ_CALENDAR gets no exception.
 */
final class NotGrantedPredicate implements d {
    final static d INSTANCE = new NotGrantedPredicate();

    private NotGrantedPredicate() {}

    @Override
	public boolean a(Object arg0) {
        return CameraStoragePermissions.isNotGranted((String)arg0);
    }
}
