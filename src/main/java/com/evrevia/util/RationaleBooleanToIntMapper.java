package com.evrevia.util;

import com.a.a.a.f;

/**
 * Maps TRUE to 1 and FALSE to 0; null fails when unboxing.
 */
final class RationaleBooleanToIntMapper implements f {
    final static f INSTANCE = new RationaleBooleanToIntMapper();

    private RationaleBooleanToIntMapper() {}

    @Override
	public int a(Object arg0) {
        return CameraStoragePermissions.booleanToIntValue((Boolean)arg0);
    }
}
