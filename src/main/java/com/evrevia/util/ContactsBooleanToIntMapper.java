/*
 * Lets ContactsPermissions.allGranted count each granted flag as 1 or 0 through booleanToInt,
 * using one shared, stateless instance.
 */
package com.evrevia.util;

import com.annimon.stream.function.ToIntFunction;

final class ContactsBooleanToIntMapper implements ToIntFunction {
    final static ToIntFunction INSTANCE = new ContactsBooleanToIntMapper();

    private ContactsBooleanToIntMapper() {}

    @Override
    public int applyAsInt(Object arg0) {
        return ContactsPermissions.booleanToInt((Boolean)arg0);
    }
}
