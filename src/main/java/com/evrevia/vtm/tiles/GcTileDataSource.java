/*
 * Fetches live map tile data over HTTPS using session tokens that a background thread obtains when
 * the class loads. That thread stores the tokens in sessionParams and posts an event on success or
 * failure. It marks initialized only once it has finished, and only then does restartInit run it
 * again. Until tokens exist, query answers DELAYED. After that it requests the tile image and
 * then, in most cases, the tile info. It wraps the text response in a TileResult for the sink and
 * reports SUCCESS or FAILED. cancel and dispose do nothing.
 */
package com.evrevia.vtm.tiles;

import com.evrevia.MainApplication;
import com.evrevia.ResourceHelper.PrefKeys;
import com.evrevia.api.GcApiClient;
import com.evrevia.event.IncludeFilter;
import com.evrevia.event.TypeFilter;
import com.evrevia.net.HttpRequest;
import com.evrevia.util.PreferenceMigrator;
import com.evrevia.util.TraceLog;
import com.evrevia.web.GeocachingSession;

import org.apache.commons.lang3.StringUtils;
import org.oscim.layers.tile.MapTile;
import org.oscim.tiling.ITileDataSink;
import org.oscim.tiling.QueryResult;
import org.oscim.tiling.ITileDataSource;

public class GcTileDataSource implements ITileDataSource {
	private static boolean initialized;
	/**
	 * Index 0 is sent as "k" and index 1 as "st"; null until the first successful init.
	 */
	public static volatile String[] sessionParams;
	private static Thread initThread;

	static{
		startInitThread();
	}

	private static void startInitThread(){
		initThread = new Thread(){
			@Override
			public void run() {
				try {
					// If this throws, sessionParams keeps its earlier value, which is null on the
					// first run.
					sessionParams = GeocachingSession.getSessionTokens();
					
					TraceLog.logDebug("---> Map initialized");
					
					MainApplication.postEventBus(new IncludeFilter());
				}
				catch (Exception e) {
					
					TraceLog.logDebug("---> Map NOT initialized");
					
					TraceLog.logException(e);
					MainApplication.postEventBus(new TypeFilter());
				}
				finally{
					// Set whether or not tokens were obtained, so restartInit works after a failed
					// first attempt.
					initialized = true;
				}
			}
		};
		initThread.start();
	}
	
	public static void restartInit(){
		// Ignored while the first run is still going; once it has finished, every call starts a
		// fresh thread.
		if(!initialized) return;
		
		startInitThread();
	}
	
	private int serverIndex;
	
	public GcTileDataSource(int index) {
		// Maps the loader index onto server numbers 1 to 4; for example, index 5 gives 2, so host
		// "tiles02".
		serverIndex = (index % 4) + 1;
	}
	
	/**
	 * Downloads the live map tile and its cache info and passes the result to the sink.
	 * 
	 * @param tile Tile
	 * @param mapDataSink TileDataSink
	 */
	@Override
	public void query(MapTile tile, ITileDataSink mapDataSink) {
		
		if(sessionParams == null){
			mapDataSink.completed(QueryResult.DELAYED);
			return;
		}
		
		boolean showOwned = PreferenceMigrator.getPrefs().getBoolean(PrefKeys.showOwnedOnLiveMapPref, false);
		boolean showFound = PreferenceMigrator.getPrefs().getBoolean(PrefKeys.showFoundOnLiveMapPref, false);
		
		// "hf=1" and "hh=1" are added only when owned or found caches are not to be shown. The
		// timestamp makes every URL differ.
		String params = 
				"&st=" + sessionParams[1] + 
				"&k=" + sessionParams[0] + 
				"&ep=1" + 
				(showOwned ? "" : "&hf=1") + 
				(showFound ? "" : "&hh=1") + 
				"&_=" + String.valueOf(System.currentTimeMillis());
		
		
		try {

			String response;
				
			
			if(GcApiClient.isProduction()){
				
				String url = "https://tiles0" + serverIndex + ".geocaching.com/map.png?x=" + tile.tileX + "&y=" + tile.tileY + "&z="+tile.zoomLevel + params;
				response = new HttpRequest().setUrl(url).executeSync();
				// A 66-character image body skips the info request; the empty response then makes
				// the parser find no codes.
				if(response.length() == 66){
					response = "";
				}
				else{
					String url2 = "https://tiles0" + serverIndex + ".geocaching.com/map.info?x=" + tile.tileX + "&y=" + tile.tileY + "&z="+tile.zoomLevel + params;
					response = new HttpRequest().setUrl(url2).executeSync();
				}
			}
			else{
				// In staging, both URLs are requested and only the info response is kept, with no
				// length check.
				String url = "https://tiles-staging.geocaching.com/map.png?x=" + tile.tileX + "&y=" + tile.tileY + "&z="+tile.zoomLevel + params;
				response = new HttpRequest().setUrl(url).executeSync();
				
				String url2 = "https://tiles-staging.geocaching.com/map.info?x=" + tile.tileX + "&y=" + tile.tileY + "&z="+tile.zoomLevel + params;
				response = new HttpRequest().setUrl(url2).executeSync();
			}
			
			// params always contains at least "&ep=1", so the TileResult is always created with
			// storeResults true.
			QueryResult result = (response != null) ? QueryResult.SUCCESS : QueryResult.FAILED;
			if(result.equals(QueryResult.SUCCESS))
				mapDataSink.process(new TileResult(response, tile, StringUtils.isNotEmpty(params)));

			mapDataSink.completed(result);
		}
		catch(Exception ex){
			// Network or parsing errors are reported to the sink as FAILED rather than thrown to
			// the loader.
			mapDataSink.completed(QueryResult.FAILED);
		}
	}
	
	@Override
	public void cancel() {}
	
	@Override
	public void dispose() {}
}
