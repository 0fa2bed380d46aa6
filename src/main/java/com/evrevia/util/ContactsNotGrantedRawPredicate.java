package com.evrevia.util;

import com.a.a.a.d;

/**
 * Same test as ContactsNotGrantedPredicate, via isDenied; used by countRationaleRequired.
 */
final class ContactsNotGrantedRawPredicate implements d {
    final static d INSTANCE = new ContactsNotGrantedRawPredicate();

    private ContactsNotGrantedRawPredicate() {}

    @Override
    public boolean a(Object arg0) {
        return ContactsPermissions.isDenied((String)arg0);
    }
}
