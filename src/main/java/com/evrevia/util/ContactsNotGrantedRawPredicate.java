package com.evrevia.util;

import com.annimon.stream.function.Predicate;

/**
 * Same test as ContactsNotGrantedPredicate, via isDenied; used by isRationaleRequired.
 */
final class ContactsNotGrantedRawPredicate implements Predicate {
    final static Predicate INSTANCE = new ContactsNotGrantedRawPredicate();

    private ContactsNotGrantedRawPredicate() {}

    @Override
    public boolean test(Object arg0) {
        return ContactsPermissions.isDenied((String)arg0);
    }
}
