/*
 * Gson model for the response's data object, which holds only the layer.
 */
package com.evrevia.gcapi_scrape.model;

import com.google.gson.annotations.SerializedName;

public class Data {

    @SerializedName("layer")
    public Layer mLayer;

    /**
     * @return
     *     The layer
     */
    public Layer getLayer() {
        return mLayer;
    }

}
