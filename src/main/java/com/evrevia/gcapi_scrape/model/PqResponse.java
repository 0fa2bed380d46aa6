/*
 * Top-level Gson model of the response: a status string, and a data object that leads to the
 * layer, its features and their properties.
 */
package com.evrevia.gcapi_scrape.model;

import com.google.gson.annotations.SerializedName;

public class PqResponse {

    @SerializedName("status")
    public String mStatus;
    @SerializedName("data")
    public Data mData;

    /**
     * @return
     *     The data
     */
    public Data getData() {
        return mData;
    }

}
