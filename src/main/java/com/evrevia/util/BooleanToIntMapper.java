package com.evrevia.util;

import com.a.a.a.f;

/**
 * The argument must be a non-null Boolean; null fails when unboxing.
 */
final class BooleanToIntMapper implements f {
    final static f INSTANCE = new BooleanToIntMapper();

    private BooleanToIntMapper() {}

    @Override
	public int a(Object arg0) {
        return CameraStoragePermissions.booleanToInt((Boolean)arg0);
    }
}
