/*
 * Gson target for a cache owner's code and username, nested in ResultsItem.owner; toString prints
 * both in quotes, with null for an absent key.
 */
package com.evrevia.gcapi_web.model;

import com.google.gson.annotations.SerializedName;

public class Owner {

	@Override
	public String toString() {
		return 
				"Owner{" + 
				"code = '" + code + '\'' + 
				",username = '" + username + '\'' + 
				"}";
	}

	@SerializedName("code")
	public String code;

	@SerializedName("username")
	public String username;

	public String getCode(){
		return code;
	}

	public String getUsername(){
		return username;
	}
}
