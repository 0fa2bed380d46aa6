/*
 * Response to saving a user waypoint: the status and the stored waypoint, with the same fields as
 * the entries of GetUserWaypointsResult.
 */
package com.evrevia.gcapi_new.results;

import com.evrevia.gcapi_new.interfaces.IGCApiResult;

public class SaveUserWaypointResult implements IGCApiResult
{
	public static class NewWaypoint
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

	public NewWaypoint NewWaypoint;
	public Status Status;
	
	@Override
	public Status getStatus()
	{
		return this.Status;
	}
}
