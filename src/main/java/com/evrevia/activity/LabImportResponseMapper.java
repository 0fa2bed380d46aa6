/*
 * Singleton RxJava mapping step that casts each input and returns the result of the static
 * parseResponse for it.
 */
package com.evrevia.activity;

import io.reactivex.functions.Function;

final class LabImportResponseMapper implements Function {
    static final Function MAPPER = new LabImportResponseMapper();

    private LabImportResponseMapper() {}

    @Override
    public Object apply(Object input) throws Exception {
        return LabImportActivity.parseResponse((okhttp3.ac) input);
    }
}
