package com.evrevia.gcapi_labs.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson wrapper that reads the response's "Items" array into a list of adventures.
 */
public class AdventureModelV2 {
  @SerializedName("Items")
  public List<AdventureModel> model;
}
