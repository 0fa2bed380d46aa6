/*
 * Lets annimon Stream's summingInt count each Boolean as 1 or 0 through
 * CameraStoragePermissions.booleanToInt, using one shared instance.
 */
package com.evrevia.util;

import com.annimon.stream.function.ToIntFunction;

final class BooleanToIntMapper implements ToIntFunction {
    final static ToIntFunction INSTANCE = new BooleanToIntMapper();

    private BooleanToIntMapper() {}

    @Override
	public int applyAsInt(Object arg0) {
        return CameraStoragePermissions.booleanToInt((Boolean)arg0);
    }
}
