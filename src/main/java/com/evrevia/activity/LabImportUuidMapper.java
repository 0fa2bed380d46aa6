/*
 * Singleton RxJava mapping step that casts each item to UUID and returns the result of the static
 * parseUuid; other types fail the cast.
 */
package com.evrevia.activity;

import java.util.UUID;

import io.reactivex.functions.Function;

final class LabImportUuidMapper implements Function {
    static final Function MAPPER = new LabImportUuidMapper();

    private LabImportUuidMapper() {}

    @Override
    public Object apply(Object input) throws Exception {
        return LabImportActivity.parseUuid((UUID) input);
    }
}
