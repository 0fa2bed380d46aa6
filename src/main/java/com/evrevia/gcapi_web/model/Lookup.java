/*
 * Pairs a username with an avatar URL; Gson fills it from lower-case keys, or code builds it
 * through the constructor, and the getters read it back.
 */
package com.evrevia.gcapi_web.model;

import com.google.gson.annotations.SerializedName;

public class Lookup {
    @SerializedName("avatarUrl")
    public String mAvatarUrl;

    @SerializedName("username")
    public String mUsername;

    public Lookup(String avatarUrl,String username) {
        mAvatarUrl=avatarUrl;
        mUsername=username;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public String getUsername() {
        return mUsername;
    }
}
