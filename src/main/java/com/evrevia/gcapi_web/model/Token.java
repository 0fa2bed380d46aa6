/*
 * Maps the snake_case token response keys onto camelCase fields; expiresIn stays a string rather
 * than a number, and only accessToken has a getter.
 */
package com.evrevia.gcapi_web.model;

import com.google.gson.annotations.SerializedName;

public class Token {

	@Override
	public String toString(){
		return 
				"Token{" + 
				"access_token = '" + accessToken + '\'' + 
				",token_type = '" + tokenType + '\'' +
				",expires_in = '" + expiresIn + '\'' + 
				"}";
	}

	@SerializedName("access_token")
	public String accessToken;
	
	@SerializedName("token_type")
	public String tokenType;
	
	@SerializedName("expires_in")
	public String expiresIn;
	
	public String getAccessToken(){
		return accessToken;
	}
}
