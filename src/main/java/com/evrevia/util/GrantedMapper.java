package com.evrevia.util;

import com.annimon.stream.function.Function;

/**
 * Maps a permission name to Boolean; READ_CALENDAR always yields TRUE.
 */
final class GrantedMapper implements Function {
    final static Function INSTANCE = new GrantedMapper();

    private GrantedMapper() {}

    @Override
	public Object apply(Object arg0) {
        return CameraStoragePermissions.isGrantedBoxed((String)arg0);
    }
}
