package com.evrevia.activity;

/**
 * Forwards each received value to addFieldItem; values that are not Strings fail the cast.
 */
final class EditLogSecondaryConsumer implements com.a.a.a.b {
    private final EditLogActivity activity;

    EditLogSecondaryConsumer(EditLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object text) {
        activity.addFieldItem((String) text);
    }
}
