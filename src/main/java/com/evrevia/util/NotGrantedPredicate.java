package com.evrevia.util;

import com.annimon.stream.function.Predicate;

/**
 * True when not granted; unlike GrantedMapper, READ_CALENDAR gets no exception.
 */
final class NotGrantedPredicate implements Predicate {
    final static Predicate INSTANCE = new NotGrantedPredicate();

    private NotGrantedPredicate() {}

    @Override
	public boolean test(Object arg0) {
        return CameraStoragePermissions.isNotGranted((String)arg0);
    }
}
