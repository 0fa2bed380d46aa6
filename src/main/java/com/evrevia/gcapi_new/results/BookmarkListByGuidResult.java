/*
 * Response holding a status and the entries of one bookmark list, each naming a cache by code,
 * title and numeric type.
 */
package com.evrevia.gcapi_new.results;

import com.evrevia.gcapi_new.interfaces.IGCApiResult;

public class BookmarkListByGuidResult implements IGCApiResult {
    public BookmarkList[] BookmarkList;
    public Status Status;

    @Override
    public Status getStatus() {
        return Status;
    }


    public static class BookmarkList {

        public String CacheCode;
        public String CacheTitle;
        public int CacheTypeID;

    }

}
