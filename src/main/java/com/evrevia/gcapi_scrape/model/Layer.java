/*
 * Gson model holding the features array; the list stays null if the JSON has no features key.
 */
package com.evrevia.gcapi_scrape.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Layer {

    @SerializedName("features")
    public List<Feature> mFeatures;

    /**
     * @return
     *     The features
     */
    public List<Feature> getFeatures() {
        return mFeatures;
    }

}
