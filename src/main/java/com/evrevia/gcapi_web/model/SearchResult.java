/*
 * Gson target for one search page; total is kept as sent and is not compared with results.size(),
 * and results stays null when the key is missing.
 */
package com.evrevia.gcapi_web.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchResult{

	@Override
 	public String toString(){
		return 
			"SearchResult{" + 
			"total = '" + total + '\'' + 
			",results = '" + results + '\'' + 
			"}";
		}

	@SerializedName("total")
	public int total;

	@SerializedName("results")
	public List<ResultsItem> results;

	public List<ResultsItem> getResults(){
		return results;
	}

	public int getTotal(){
		return total;
	}
}
