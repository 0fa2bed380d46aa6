package com.evrevia.util;

final class BooleanHasher implements com.a.a.a.f {

    static final com.a.a.a.f INSTANCE = new BooleanHasher();

    private BooleanHasher() {
    }

    @Override
    public int a(Object o) {
        // Casts the argument to Boolean, so any other type throws ClassCastException.
        return ContactsPermissions.booleanToIntValue((Boolean) o);
    }

}
