package com.evrevia.util;

import com.a.a.a.f;

/**
 * Maps TRUE to 1 and FALSE to 0; null fails when unboxing.
 */
final class ContactsBooleanToIntMapper implements f {
    final static f INSTANCE = new ContactsBooleanToIntMapper();

    private ContactsBooleanToIntMapper() {}

    @Override
    public int a(Object arg0) {
        return ContactsPermissions.booleanToInt((Boolean)arg0);
    }
}
