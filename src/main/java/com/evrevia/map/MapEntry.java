/*
 * Holds one map's download URL, display name, last-modified date and size in bytes, and orders
 * maps case-insensitively by name.
 */
package com.evrevia.map;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class MapEntry implements Comparable<Object> {
	  public String url = "";
	  public String name = "";
	  public Calendar lastModified = new GregorianCalendar();
	  public long size = 0;
	  
	  public int compareTo(Object comparee) {
			return compareByName((MapEntry)comparee);
	    }
	    
	    public int compareByName(MapEntry comparee) {
	  		return name.compareToIgnoreCase(comparee.name);			// sort by name
	    }
	    
	    public String getShortName() {
	    	// Returns the text after the last dot of the URL, so a URL ending in .zip gives zip;
	    	// with no dot it returns map.
	    	if (url.contains(".")) {
	    		return url.substring(url.lastIndexOf(".")+1);
	    	} else {
	    		return "map";
	    	}
	    	
	    }
	    

}
