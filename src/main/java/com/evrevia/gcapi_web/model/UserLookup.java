/*
 * Gson target for a user record with capitalised keys Id, Username and AvatarUrl; getId returns 0
 * when Id is absent.
 */
package com.evrevia.gcapi_web.model;

import com.google.gson.annotations.SerializedName;

public class UserLookup {

    @SerializedName("Id")
    public int mId;

    @SerializedName("Username")
    public String mUsername;

    @SerializedName("AvatarUrl")
    public String mAvatarUrl;

    public int getId() {
        return mId;
    }
}
