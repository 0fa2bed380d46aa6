package com.evrevia.util;

import com.a.a.a.c;

/**
 * Maps a permission name to Boolean; READ_CALENDAR always yields TRUE.
 */
final class GrantedMapper implements c {
    final static c INSTANCE = new GrantedMapper();

    private GrantedMapper() {}

    @Override
	public Object a(Object arg0) {
        return CameraStoragePermissions.isGrantedBoxed((String)arg0);
    }
}
