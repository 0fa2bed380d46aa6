/*
 * Stream filter used by ContactsPermissions.getDeniedPermissions that keeps the names isNotGranted
 * reports as not granted, using one shared instance.
 */
package com.evrevia.util;

import com.annimon.stream.function.Predicate;

final class ContactsNotGrantedPredicate implements Predicate {
    final static Predicate INSTANCE = new ContactsNotGrantedPredicate();

    private ContactsNotGrantedPredicate() {}

    @Override
    public boolean test(Object arg0) {
        return ContactsPermissions.isNotGranted((String)arg0);
    }
}
