/*
 * Consumes each element of a Stream pipeline, casts it to String and adds it through addFieldItem;
 * other types fail the cast.
 */
package com.evrevia.activity;

final class EditLogSecondaryConsumer implements com.annimon.stream.function.Consumer {
    private final EditLogActivity activity;

    EditLogSecondaryConsumer(EditLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object text) {
        activity.addFieldItem((String) text);
    }
}
