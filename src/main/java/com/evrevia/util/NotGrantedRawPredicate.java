package com.evrevia.util;

import com.annimon.stream.function.Predicate;

/**
 * Same test as NotGrantedPredicate, via isDenied; used by isRationaleRequired.
 */
final class NotGrantedRawPredicate implements Predicate {
    final static Predicate INSTANCE = new NotGrantedRawPredicate();

    private NotGrantedRawPredicate() {}

    @Override
	public boolean test(Object arg0) {
        return CameraStoragePermissions.isDenied((String)arg0);
    }
}
