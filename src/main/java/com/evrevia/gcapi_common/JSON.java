/*
 * Each JSON instance builds its own Gson from a new GsonProvider.
 */
package com.evrevia.gcapi_common;

import com.evrevia.gcapi_labs.converter.GsonProvider;
import com.google.gson.Gson;

/**
 * The Gson the API clients hand to their converters: the one GsonProvider configures, with its
 * date adapters.
 */
public class JSON {
    public Gson gson = new GsonProvider().getGson();
}
