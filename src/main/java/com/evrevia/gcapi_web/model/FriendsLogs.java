/*
 * Gson-mapped wrapper for a friends' log response: a status string, a Vector of FriendsLogsData
 * entries and a PageInfo paging block.
 */
package com.evrevia.gcapi_web.model;

import com.google.gson.annotations.SerializedName;
import com.evrevia.gcapi_web.model.PageInfo;

import java.util.Vector;

public class FriendsLogs {
    //Liste das Datenobjekte „data“ und äußeres Objekt "pageInfo".
    @SerializedName("status")
    public String Status;
    @SerializedName("data")
    public Vector <FriendsLogsData> data;
    @SerializedName("pageInfo")
    public PageInfo pageInfo;
}
