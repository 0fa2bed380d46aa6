/*
 * Binds one UUID so that each AdventureModel passed to a is mapped by
 * LabImportActivity.mapAdventure together with that UUID, and that result is returned.
 */
package com.evrevia.activity;

import com.evrevia.gcapi_labs.model.AdventureModel;

import java.util.UUID;

final class LabImportCallMapper implements io.reactivex.c.g {
    private final UUID uuid;

    LabImportCallMapper(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public Object a(final Object value) throws Exception {
        return LabImportActivity.mapAdventure(uuid, (AdventureModel)value);
    }
}
