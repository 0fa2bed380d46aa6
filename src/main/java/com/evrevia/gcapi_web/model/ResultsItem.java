/*
 * Gson target for one geocache in a search response, holding identity, owner, type codes, ratings,
 * dates, coordinates and per-user flags. Nested JSON objects map to Owner, PostedCoordinates and
 * UserCorrectedCoordinates. Values arrive through deserialization into the public fields, the
 * getters read them back, and toString concatenates every field into one string.
 */
package com.evrevia.gcapi_web.model;

import com.google.gson.annotations.SerializedName;

public class ResultsItem{

	@Override
	public String toString() {
		// Nested objects print through their own toString, so owner appears as Owner{...} inside
		// the quotes; a nested object missing from the JSON prints as null.
		return
				"ResultsItem{" +
				"owner = '" + owner + '\'' + 
				",code = '" + code + '\'' + 
				",detailsUrl = '" + detailsUrl + '\'' + 
				",geocacheType = '" + geocacheType + '\'' + 
				",containerType = '" + containerType + '\'' + 
				",hasLogDraft = '" + hasLogDraft + '\'' + 
				",cacheStatus = '" + cacheStatus + '\'' + 
				",userFound = '" + userFound + '\'' + 
				",postedCoordinates = '" + postedCoordinates + '\'' + 
				",difficulty = '" + difficulty + '\'' + 
				",name = '" + name + '\'' + 
				",lastFoundDate = '" + lastFoundDate + '\'' + 
				",id = '" + id + '\'' + 
				",favoritePoints = '" + favoritePoints + '\'' + 
				",userDidNotFind = '" + userDidNotFind + '\'' + 
				",terrain = '" + terrain + '\'' + 
				",placedDate = '" + placedDate + '\'' + 
				",premiumOnly = '" + premiumOnly + '\'' + 
				",hasGeotour = '" + hasGeotour + '\'' + 
				",userCorrectedCoordinates = '" + userCorrectedCoordinates + '\'' + 
				"}";
		}

	/**
	 * Stays null when the response has no owner key, so check getOwner() before calling getCode()
	 * on it.
	 */
	@SerializedName("owner")
	public Owner owner;

	@SerializedName("code")
	public String code;

	@SerializedName("detailsUrl")
	public String detailsUrl;

	/**
	 * Type, container and status codes are raw ints from the response; a missing key leaves 0,
	 * which looks the same as a 0 that was actually sent.
	 */
	@SerializedName("geocacheType")
	public int geocacheType;

	@SerializedName("containerType")
	public int containerType;

	/**
	 * Missing boolean keys leave false, so an absent flag reads the same as an explicit false.
	 */
	@SerializedName("hasLogDraft")
	public boolean hasLogDraft;

	@SerializedName("cacheStatus")
	public int cacheStatus;

	@SerializedName("userFound")
	public boolean userFound;

	@SerializedName("postedCoordinates")
	public PostedCoordinates postedCoordinates;

	@SerializedName("difficulty")
	public double difficulty;

	@SerializedName("name")
	public String name;

	/**
	 * Dates stay as the raw strings that were sent; nothing here parses or checks their format.
	 */
	@SerializedName("lastFoundDate")
	public String lastFoundDate;

	@SerializedName("id")
	public int id;

	@SerializedName("favoritePoints")
	public int favoritePoints;

	@SerializedName("userDidNotFind")
	public boolean userDidNotFind;

	@SerializedName("terrain")
	public double terrain;

	@SerializedName("placedDate")
	public String placedDate;

	@SerializedName("premiumOnly")
	public boolean premiumOnly;

	@SerializedName("hasGeotour")
	public boolean hasGeotour;

	/**
	 * Separate from postedCoordinates and null whenever the JSON omits it, so read
	 * postedCoordinates when this is null.
	 */
	@SerializedName("userCorrectedCoordinates")
	public UserCorrectedCoordinates userCorrectedCoordinates;

	/**
	 * Only some fields have getters; detailsUrl, hasLogDraft, lastFoundDate, id, userDidNotFind,
	 * premiumOnly and hasGeotour are read through their public fields.
	 */
	public Owner getOwner(){
		return owner;
	}

	public String getCode(){
		return code;
	}

	public int getCacheStatus(){
		return cacheStatus;
	}

	public boolean isUserFound(){
		return userFound;
	}

	public PostedCoordinates getPostedCoordinates(){
		return postedCoordinates;
	}

	public double getDifficulty(){
		return difficulty;
	}

	public String getName(){
		return name;
	}

	public int getFavoritePoints(){
		return favoritePoints;
	}

	public double getTerrain(){
		return terrain;
	}

	public String getPlacedDate(){
		return placedDate;
	}

	public UserCorrectedCoordinates getUserCorrectedCoordinates(){
		return userCorrectedCoordinates;
	}

	public int getGeocacheType() {
		return geocacheType;
	}

	public int getContainerType() {
		return containerType;
	}
}
