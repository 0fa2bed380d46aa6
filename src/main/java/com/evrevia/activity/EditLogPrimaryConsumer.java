package com.evrevia.activity;

/**
 * Forwards each received value to addTemplateItem; the value must be a String.
 */
final class EditLogPrimaryConsumer implements com.a.a.a.b {
    private final EditLogActivity activity;

    EditLogPrimaryConsumer(EditLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object text) {
        activity.addTemplateItem((String) text);
    }
}
