package com.evrevia.gcapi_web.model;

import c.k.c.a.SerializedName;
import c.k.c.b.PageInfo;

import java.util.Vector;

public class FriendsLogs {
    //Liste das Datenobjekte „data“ und äußeres Objekt "pageInfo".
    @SerializedName("status")
    public String Status;
    /**
     * Not initialised here, so it stays null unless filled from "data".
     */
    @SerializedName("data")
    public Vector <FriendsLogsData> data;
    @SerializedName("pageInfo")
    public PageInfo pageInfo;
}
