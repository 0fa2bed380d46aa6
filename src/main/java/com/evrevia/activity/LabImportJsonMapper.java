/*
 * Converts each value given to a, cast to com.google.gson.l, into whatever the bound activity's
 * parseResponse returns.
 */
package com.evrevia.activity;

final class LabImportJsonMapper implements io.reactivex.c.g {
    private final LabImportActivity activity;

    LabImportJsonMapper(LabImportActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object a(final Object value) throws Exception {
        return activity.parseResponse((com.google.gson.l) value);
    }
}
