/*
 * Stream mapper used by ContactsPermissions.allGranted that turns a permission name into the
 * Boolean from isGrantedBoxed, using one shared instance.
 */
package com.evrevia.util;

import com.annimon.stream.function.Function;

final class ContactsGrantedMapper implements Function {
    final static Function INSTANCE = new ContactsGrantedMapper();

    private ContactsGrantedMapper() {}

    @Override
    public Object apply(Object arg0) {
        return ContactsPermissions.isGrantedBoxed((String)arg0);
    }
}
