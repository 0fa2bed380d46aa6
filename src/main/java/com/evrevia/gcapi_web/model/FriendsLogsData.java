/*
 * One log entry inside FriendsLogs.data, filled by Gson from keys that match the field names
 * exactly, including their capital first letters.
 */
package com.evrevia.gcapi_web.model;

import com.google.gson.annotations.SerializedName;

public class FriendsLogsData {
    @SerializedName("LogID")
    public Integer LogID;

    @SerializedName("AccountID")
    public Integer AccountID;

    @SerializedName("UserName")
    public String UserName;

    @SerializedName("Visited")
    public String Visited;

    @SerializedName("LogText")
    public String LogText;

    @SerializedName("LogType")
    public String LogType;
}
