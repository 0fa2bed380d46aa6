/*
 * Gson model for one entry of a layer's features list; only its properties object is mapped.
 */
package com.evrevia.gcapi_scrape.model;

import com.google.gson.annotations.SerializedName;

public class Feature {

    @SerializedName("properties")
    public Properties mProperties;

    /**
     * @return
     *     The properties
     */
    public Properties getProperties() {
        return mProperties;
    }

}
