package com.evrevia.util;

import com.a.a.a.c;

/**
 * Maps a permission name to Boolean via ContactsPermissions.isGrantedOrReadCalendar.
 */
final class ContactsGrantedMapper implements c {
    final static c INSTANCE = new ContactsGrantedMapper();

    private ContactsGrantedMapper() {}

    @Override
    public Object a(Object arg0) {
        return ContactsPermissions.isGrantedBoxed((String)arg0);
    }
}
