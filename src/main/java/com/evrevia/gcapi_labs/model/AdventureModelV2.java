package com.evrevia.gcapi_labs.model;

import c.k.c.a.c_2;

import java.util.List;

/**
 * The list wraps the "Items" key. It has no initializer, so it stays null when the key is absent.
 */
public class AdventureModelV2 {
  @c_2("Items")
  public List<AdventureModel> model;
}
