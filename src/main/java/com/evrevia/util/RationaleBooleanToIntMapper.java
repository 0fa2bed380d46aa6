package com.evrevia.util;

import com.annimon.stream.function.ToIntFunction;

/**
 * Maps TRUE to 1 and FALSE to 0; null fails when unboxing.
 */
final class RationaleBooleanToIntMapper implements ToIntFunction {
    final static ToIntFunction INSTANCE = new RationaleBooleanToIntMapper();

    private RationaleBooleanToIntMapper() {}

    @Override
	public int applyAsInt(Object arg0) {
        return CameraStoragePermissions.booleanToIntValue((Boolean)arg0);
    }
}
