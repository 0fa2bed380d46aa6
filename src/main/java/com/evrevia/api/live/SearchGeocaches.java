/*
 * Builds and runs a geocache search from a SearchOptions object. The search is either by explicit
 * cache codes or by a viewport or a radius around a location. It can filter by availability,
 * users, types, sizes, favorite points, difficulty, terrain and name. SearchOptions is a
 * chainable, parcelable settings holder, so it can pass between Android components before search
 * turns it into one SearchForGeocaches request. A successful search resets the shared
 * loadedCacheCount to its page size and stores totalMatchingCaches, and LoadMoreGeocaches
 * continues from that count.
 */
package com.evrevia.api.live;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrevia.ResourceHelper.PrefKeys;
import com.evrevia.api.ApiResult;
import com.evrevia.api.GcApiClient;
import com.evrevia.api.SessionPrefs;
import com.evrevia.logtype.CacheSize;
import com.evrevia.logtype.GeocacheType;
import com.evrevia.compass.LocationService;
import com.evrevia.util.AuthUtils;
import com.evrevia.util.PreferenceMigrator;
import com.evrevia.util.TraceLog;
import com.evrevia.util.json.JsonObject;
import com.evrevia.util.json.JsonParser;
import com.evrevia.util.json.JsonWriter;

public class SearchGeocaches extends GcApiClient {

	/**
	 * Defaults come from the constructor, and every setter returns this so calls can be chained.
	 * writeToParcel and CREATOR must list the fields in the same order.
	 */
	public static class SearchOptions implements Parcelable {
		/**
		 * Centre of a radius search, used only when neither cacheCodes nor viewport is set.
		 */
		private Location location;
		private int maxPerPage;
		private boolean available;
		private boolean notHiddenByUsers;
		private boolean notFoundByUsers;
		private boolean hiddenByUsers;
		private boolean excludeIgnoreList;

		/**
		 * Two-element ranges: index 0 is the minimum and index 1 the maximum sent to the service.
		 */
		private float[] difficulty;
		private float[] terrain;

		private GeocacheType[] geocacheTypes;
		private CacheSize[] containerSizes;

		/**
		 * Also a two-element [min, max] pair: {10, 100} asks for caches with 10 to 100 favorite
		 * points.
		 */
		private int[] favoritePoints;
		private int logCount;

		/**
		 * Four values in this order: bottom-right latitude, bottom-right longitude, top-left
		 * latitude, top-left longitude.
		 */
		private double[] viewport;
		private boolean liteSearch;
		/**
		 * When true, a premium user gets full data even if lite search or the lite preference is
		 * on. The constructor does not set it, so it starts false.
		 */
		private boolean fullAccess;

		/**
		 * When set, search sends only these codes and skips every location and filter option.
		 */
		private String[] cacheCodes;
		private String geocacheName;

		public int getLogCount() {
			return logCount;
		}

		public int getMaxPerPage() {
			return maxPerPage;
		}

		public boolean isLiteSearch() {
			return liteSearch;
		}

		public double[] getViewport() {
			return viewport;
		}

		public SearchOptions setCacheCodes(String[] cacheCodes) {
			this.cacheCodes = cacheCodes;
			return this;
		}

		public SearchOptions setGeocacheName(String geocacheName) {
			this.geocacheName = geocacheName;
			return this;
		}

		public SearchOptions setLiteSearch(boolean liteSearch) {
			this.liteSearch = liteSearch;
			return this;
		}

		public SearchOptions setFullAccess(boolean fullAccess) {
			this.fullAccess = fullAccess;
			return this;
		}

		public SearchOptions setViewport(double[] viewport) {
			this.viewport = viewport;
			return this;
		}

		public SearchOptions setLogCount(int logCount) {
			this.logCount = logCount;
			return this;
		}

		/**
		 * Starts from the last known location, 50 results and five logs. Only available caches are
		 * included, and the user's own found and hidden caches and the ignore list are excluded.
		 * No other filters are set.
		 */
		public SearchOptions() {
			this.location = LocationService.lastLocation;
			this.maxPerPage = 50;
			this.available = true;
			this.notHiddenByUsers = true;
			this.notFoundByUsers = true;
			this.hiddenByUsers = false;
			this.excludeIgnoreList = true;
			this.geocacheTypes = null;
			this.containerSizes = null;
			this.difficulty = null;
			this.terrain = null;
			this.favoritePoints = null;
			this.logCount = 5;
			this.viewport = null;
			this.liteSearch = false;
			this.cacheCodes = null;
			this.geocacheName = null;
		}

		public SearchOptions setLocation(Location location) {
			this.location = location;
			return this;
		}

		public SearchOptions setMaxPerPage(int maxPerPage) {
			this.maxPerPage = maxPerPage;
			return this;
		}

		public SearchOptions setDifficulty(float[] difficulty) {
			this.difficulty = difficulty;
			return this;
		}

		public SearchOptions setTerrain(float[] terrain) {
			this.terrain = terrain;
			return this;
		}

		public SearchOptions setNotFoundByUsers(boolean notFoundByUsers) {
			this.notFoundByUsers = notFoundByUsers;
			return this;
		}

		public SearchOptions setNotHiddenByUsers(boolean notHiddenByUsers) {
			this.notHiddenByUsers = notHiddenByUsers;
			return this;
		}

		public SearchOptions setExcludeIgnoreList(boolean excludeIgnoreList) {
			this.excludeIgnoreList = excludeIgnoreList;
			return this;
		}

		public SearchOptions setAvailable(boolean available) {
			this.available = available;
			return this;
		}

		public SearchOptions setHiddenByUsers(boolean hiddenByUsers) {
			this.hiddenByUsers = hiddenByUsers;
			return this;
		}

		public SearchOptions setGeocacheTypes(GeocacheType[] geocacheTypes) {
			this.geocacheTypes = geocacheTypes;
			return this;
		}

		public SearchOptions setContainerSizes(CacheSize[] containerSizes) {
			this.containerSizes = containerSizes;
			return this;
		}

		public SearchOptions setFavoritePoints(int[] favoritePoints) {
			this.favoritePoints = favoritePoints;
			return this;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// This order is the parcel format. hiddenByUsers and fullAccess sit at the end, after
			// geocacheName, and must be read back there.
			dest.writeValue(location);
			dest.writeInt(maxPerPage);
			dest.writeByte((byte) (available ? 1 : 0));
			dest.writeByte((byte) (notHiddenByUsers ? 1 : 0));
			dest.writeByte((byte) (notFoundByUsers ? 1 : 0));
			dest.writeByte((byte) (excludeIgnoreList ? 1 : 0));
			dest.writeValue(difficulty);
			dest.writeValue(terrain);
			dest.writeValue(favoritePoints);
			dest.writeSerializable(geocacheTypes);
			dest.writeSerializable(containerSizes);
			dest.writeInt(logCount);
			dest.writeValue(viewport);
			dest.writeByte((byte) (liteSearch ? 1 : 0));
			dest.writeValue(cacheCodes);
			dest.writeValue(geocacheName);
			dest.writeByte((byte) (hiddenByUsers ? 1 : 0));
			dest.writeByte((byte) (fullAccess ? 1 : 0));
		}

		/**
		 * Reads fields back in exactly the write order, with booleans stored as bytes where 1
		 * means true. The new SearchOptions first takes the constructor defaults, and the read
		 * values then overwrite them.
		 */
		public static final Parcelable.Creator<SearchOptions> CREATOR = new Parcelable.Creator<SearchOptions>() {

			@Override
			public SearchOptions createFromParcel(Parcel source) {
				SearchOptions options = new SearchOptions();
				options.setLocation((Location) source.readValue(null));
				options.setMaxPerPage(source.readInt());
				options.setAvailable(source.readByte() == 1);
				options.setNotHiddenByUsers(source.readByte() == 1);
				options.setNotFoundByUsers(source.readByte() == 1);
				options.setExcludeIgnoreList(source.readByte() == 1);
				options.setDifficulty((float[]) source.readValue(null));
				options.setTerrain((float[]) source.readValue(null));
				options.setFavoritePoints((int[]) source.readValue(null));
				options.setGeocacheTypes((GeocacheType[]) source
						.readSerializable());
				options.setContainerSizes((CacheSize[]) source
						.readSerializable());
				options.setLogCount(source.readInt());
				options.setViewport((double[]) source.readValue(null));
				options.setLiteSearch(source.readByte() == 1);
				options.setCacheCodes((String[]) source.readValue(null));
				options.setGeocacheName((String) source.readValue(null));
				options.setHiddenByUsers(source.readByte() == 1);
				options.setFullAccess(source.readByte() == 1);
				return options;
			}

			@Override
			public SearchOptions[] newArray(int size) {
				return new SearchOptions[size];
			}

		};

	}

	/**
	 * Builds the request body in a fixed sequence of keys and returns the Geocaches array on
	 * success. Exceptions inside the try are logged through TraceLog before being wrapped in the
	 * result.
	 */
	public static ApiResult search(SearchOptions options) {
		String login = SessionPrefs.getUserName();

		try {
			String json;

			JsonWriter writer = new JsonWriter();
			// && binds tighter than ||, so non-premium users always get lite data. Premium users
			// get lite data only when fullAccess is off and either liteSearch or the lite
			// preference is on. Page size is capped at 50.
			writer.object().key("AccessToken")
					.value("{AccessToken}").key("IsLite").value(
							!AuthUtils.isPremium() || !options.fullAccess && 
							(options.liteSearch || 
							PreferenceMigrator.getPrefs().getBoolean(PrefKeys.useLiteApiPref, false)))
					.key("IsSummaryOnly").value(false)
					.key("MaxPerPage").value(options.maxPerPage > 50 ? 50L : options.maxPerPage)
					.key("TrackableLogCount").value(0L)
					.key("GeocacheLogCount").value(options.logCount);
			// Explicit codes replace every other criterion. The filters below are written only for
			// location searches.
			if (options.cacheCodes != null) {
				writer.key("CacheCode").object().key("CacheCodes").value(options.cacheCodes)
						.endObject();
			} else {
				// A viewport takes precedence over a radius search around options.location.
				if (options.viewport != null) {
					writer.key("Viewport").object().key("BottomRight").object()
							.key("Latitude").value(options.viewport[0])
							.key("Longitude").value(options.viewport[1]).endObject()
							.key("TopLeft").object()
							.key("Latitude").value(options.viewport[2])
							.key("Longitude").value(options.viewport[3]).endObject().endObject();
				} else {
					// The radius preference is in kilometres and defaults to 16, which gives
					// 16,000 metres.
					writer.key("PointRadius").object()
							.key("DistanceInMeters").value(
									PreferenceMigrator.getPrefs().getInt(PrefKeys.gcapiSearchRadiusPref, 16) * 1000)
							.key("Point").object()
							.key("Latitude").value(options.location.getLatitude())
							.key("Longitude").value(options.location.getLongitude()).endObject().endObject();
				}
				// Archived caches are always excluded. Available is added inside the same
				// exclusions object only when options.available is true.
				writer.key("GeocacheExclusions").object().key("Archived").value(false);

				if (options.available) {
					writer.key("Available").value(true);
				}
				// The bookmark exclusion always lists the single ID 0 alongside the ignore-list
				// flag.
				writer.endObject().key("BookmarksExclude").object().key("BookmarkListIDs").array()
						.value(0L).endArray().key("ExcludeIgnoreList").value(options.excludeIgnoreList)
						.endObject();
				// Each of these user filters names only the logged-in user.
				if (options.notFoundByUsers) {
					writer.key("NotFoundByUsers").object().key("UserNames").array()
							.value(login).endArray().endObject();
				}
				if (options.notHiddenByUsers) {
					writer.key("NotHiddenByUsers").object().key("UserNames").array()
							.value(login).endArray().endObject();
				}
				if (options.hiddenByUsers) {
					writer.key("HiddenByUsers").object().key("UserNames").array()
							.value(login).endArray().endObject();
				}
				if (options.geocacheTypes != null) {
					writer.key("GeocacheType").object().key("GeocacheTypeIds").array();
					for (GeocacheType gct : options.geocacheTypes) {
						writer.value(gct.geocacheTypeId);
					}
					writer.endArray().endObject();

				}
				else {
					// No types given: request every known geocache type
					writer.key("GeocacheType").object().key("GeocacheTypeIds").array();
					for (GeocacheType gct : GeocacheType.values()) {
						writer.value(gct.geocacheTypeId);
					}
					writer.endArray().endObject();					
				}
				// Container sizes are sent only when given; unlike types, they have no fallback
				// list.
				if (options.containerSizes != null) {
					writer.key("GeocacheContainerSize").object()
							.key("GeocacheContainerSizeIds").array();
					for (CacheSize cs : options.containerSizes) {
						writer.value(cs.getId());
					}
					writer.endArray().endObject();
				}
				// Reads indexes 0 and 1, so the array needs at least two elements.
				if (options.favoritePoints != null) {
					writer.key("FavoritePoints").object()
							.key("MinFavoritePoints").value(options.favoritePoints[0])
							.key("MaxFavoritePoints").value(options.favoritePoints[1])
							.endObject();
				}
				if (options.difficulty != null) {
					writer.key("Difficulty").object()
							.key("MinDifficulty").value(options.difficulty[0])
							.key("MaxDifficulty").value(options.difficulty[1]).endObject();
				} else {
					// Without an explicit range, premium users send the full 1 to 5 range and
					// other users send no difficulty filter. Terrain below follows the same rule.
					if (AuthUtils.isPremium()) {
						writer.key("Difficulty").object().key("MinDifficulty").value(1L)
								.key("MaxDifficulty").value(5L).endObject();
					}
				}
				if (options.terrain != null) {
					writer.key("Terrain").object()
							.key("MinTerrain").value(options.terrain[0])
							.key("MaxTerrain").value(options.terrain[1]).endObject();
				} else {
					if (AuthUtils.isPremium()) {
						writer.key("Terrain").object().key("MinTerrain").value(1L)
								.key("MaxTerrain").value(5L).endObject();
					}
				}
				if (options.geocacheName != null) {
					writer.key("GeocacheName").object()
							.key("GeocacheName").value(options.geocacheName).endObject();
				}
			}
			// Closes the top-level object for both the code branch and the location branch.
			writer.endObject();

			json = requestJsonWithBody("SearchForGeocaches", writer.toString());

			JsonObject o = (JsonObject) new JsonParser(json).nextValue();
			JsonObject status = o.getJsonObject("Status");
			// An empty page is handled like a failed status, leaving loadedCacheCount and
			// totalMatchingCaches unchanged.
			if (status.getInt("StatusCode") == 0 && o.getJsonArray("Geocaches").length() > 0) {
				// The count restarts at this page's size, which LoadMoreGeocaches uses as its next
				// start index.
				loadedCacheCount = o.getJsonArray("Geocaches").length();

				totalMatchingCaches = o.getInt("TotalMatchingCaches");

				return new ApiResult("OK", o.getJsonArray("Geocaches"));
			} else {
				return createStatusException(status);
			}
		} catch (Exception ex) {
			TraceLog.logException(ex);
			return new ApiResult(ex);
		}
	}

}
