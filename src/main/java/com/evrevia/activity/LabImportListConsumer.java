/*
 * Receives a value in a, treats it as a raw, unchecked List and hands it to the bound activity's
 * showAdventures.
 */
package com.evrevia.activity;

import java.util.List;

final class LabImportListConsumer implements io.reactivex.c.f {
    private final LabImportActivity activity;

    LabImportListConsumer(LabImportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(final Object value) throws Exception {
        activity.showAdventures((List) value);
    }
}
