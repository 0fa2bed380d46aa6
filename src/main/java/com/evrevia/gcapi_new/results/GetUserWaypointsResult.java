/*
 * Response listing a user's waypoints for caches, each with coordinates, a corrected-coordinate
 * flag, a UTC date as text and the owner id.
 */
package com.evrevia.gcapi_new.results;

import com.evrevia.gcapi_new.interfaces.IGCApiResult;

public class GetUserWaypointsResult implements IGCApiResult
{
	public static class UserWaypoints
	{
		public String CacheCode;
		public String Description;
		public int ID;
		public boolean IsCorrectedCoordinate;
		public float Latitude;
		public boolean ListIsArchived;
		public float Longitude;
		public String UTCDate;
		public int UserID;
	}
	
	public UserWaypoints[] UserWaypoints;
	public Status Status;

	@Override
	public Status getStatus()
	{
		return this.Status;
	}
}
