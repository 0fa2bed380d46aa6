package com.evrevia.util;

import com.a.a.a.d;

/**
 * True when checkSelfPermission reports the permission as not granted.
 */
final class ContactsNotGrantedPredicate implements d {
    final static d INSTANCE = new ContactsNotGrantedPredicate();

    private ContactsNotGrantedPredicate() {}

    @Override
    public boolean a(Object arg0) {
        return ContactsPermissions.isNotGranted((String)arg0);
    }
}
