package com.evrevia;

/**
 * The app's own application class with its context in place (getAppContext, the preferences and
 * resources that the helpers read), but without the start-up work of onCreate. For tests of
 * helpers that reach the app through MainApplication.
 */
public class ContextOnlyApplication extends MainApplication {
    @Override
    public void onCreate() {
        instance = this;
    }
}
