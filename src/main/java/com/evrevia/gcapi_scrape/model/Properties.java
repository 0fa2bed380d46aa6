/*
 * Gson model of one feature's properties: flags, name, coordinates, an id and a key. Fields are
 * boxed, so a missing JSON key leaves them null rather than false or zero. Callers that unbox
 * values such as getAvailable or getLat must handle null.
 */
package com.evrevia.gcapi_scrape.model;

import com.google.gson.annotations.SerializedName;

public class Properties {

    @SerializedName("available")
    public Boolean mAvailable;
    @SerializedName("archived")
    public Boolean mArchived;
    /**
     * Mapped from JSON but with no getter, so it is read only through the public field.
     */
    @SerializedName("icon")
    public String mIcon;
    @SerializedName("name")
    public String mName;
    @SerializedName("lat")
    public Double mLat;
    @SerializedName("lng")
    public Double mLng;
    @SerializedName("wptid")
    public Long mWptid;
    @SerializedName("key")
    public String mKey;

    /**
     * @return
     *     The available
     */
    public Boolean getAvailable() {
        return mAvailable;
    }

    /**
     * @return
     *     The archived
     */
    public Boolean getArchived() {
        return mArchived;
    }

    /**
     * @return
     *     The name
     */
    public String getName() {
        return mName;
    }

    /**
     * @return
     *     The lat
     */
    public Double getLat() {
        return mLat;
    }

    /**
     * @return
     *     The lng
     */
    public Double getLng() {
        return mLng;
    }

    /**
     * @return
     *     The wptid
     */
    public Long getWptid() {
        return mWptid;
    }

    /**
     * @return
     *     The key
     */
    public String getKey() {
        return mKey;
    }

}
