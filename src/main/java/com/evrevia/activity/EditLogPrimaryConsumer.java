/*
 * Consumes each element of a Stream pipeline, casts it to String and adds it through
 * addTemplateItem; other types fail the cast.
 */
package com.evrevia.activity;

final class EditLogPrimaryConsumer implements com.annimon.stream.function.Consumer {
    private final EditLogActivity activity;

    EditLogPrimaryConsumer(EditLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object text) {
        activity.addTemplateItem((String) text);
    }
}
