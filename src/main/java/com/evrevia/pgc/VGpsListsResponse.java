/*
 * Filled by Gson; when the JSON has no "lists", the field stays null and getLists hands out a new
 * empty list on each call.
 */
package com.evrevia.pgc;

import java.util.ArrayList;
import java.util.List;

/**
 * Project-GC's answer to the request for the user's virtual GPS lists.
 */
public class VGpsListsResponse {

    private List<VGpsList> lists;

    /** The lists; empty, never null, when the answer has none. */
    public List<VGpsList> getLists() {
        return lists != null ? lists : new ArrayList<>();
    }
}
