/*
 * Singleton RxJava mapping step that casts each item to String and returns what the static
 * parseString makes of it.
 */
package com.evrevia.activity;

import io.reactivex.functions.Function;

final class LabImportStringMapper implements Function {
    static final Function MAPPER = new LabImportStringMapper();

    private LabImportStringMapper() {}

    @Override
    public Object apply(Object input) throws Exception {
        return LabImportActivity.parseString((String) input);
    }
}
