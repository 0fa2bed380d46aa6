/*
 * Holds the text to import and, when invoked, passes it together with the supplied emitter
 * argument to the static subscribeImport.
 */
package com.evrevia.activity;

import io.reactivex.g_2;

final class LabImportSubscriber implements io.reactivex.h {
    private final String text;

    LabImportSubscriber(String text) {
        this.text = text;
    }

    @Override
    public void a(g_2 emitter) throws Exception {
        LabImportActivity.subscribeImport(text, emitter);
    }
}
