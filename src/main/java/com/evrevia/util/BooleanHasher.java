/*
 * Singleton ToIntFunction that casts its argument to Boolean and returns
 * ContactsPermissions.booleanToIntValue of it.
 */
package com.evrevia.util;

final class BooleanHasher implements com.annimon.stream.function.ToIntFunction {

    static final com.annimon.stream.function.ToIntFunction INSTANCE = new BooleanHasher();

    private BooleanHasher() {
    }

    @Override
    public int applyAsInt(Object o) {
        return ContactsPermissions.booleanToIntValue((Boolean) o);
    }

}
