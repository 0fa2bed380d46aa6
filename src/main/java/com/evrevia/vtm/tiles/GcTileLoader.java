/*
 * Loads live tiles on worker threads by passing each tile to a GcTileDataSource, with this loader
 * acting as its sink. process parses the returned TileResult into code positions. It drops codes
 * that already have a live row whose CacheType is not 'O'. When storeResults is set, it
 * bulk-inserts placeholder caches for the rest. Finally it queues those remaining codes for page
 * loading.
 */
package com.evrevia.vtm.tiles;

import android.content.ContentProviderClient;
import android.database.Cursor;
import android.net.Uri;

import com.evrevia.MainApplication;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.enums.CacheType;
import com.evrevia.geocache.Geocache;
import com.evrevia.sync.CacheLoader;
import com.evrevia.util.TraceLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import org.oscim.core.MapElement;
import org.oscim.layers.tile.MapTile;
import org.oscim.layers.tile.TileLoader;
import org.oscim.tiling.QueryResult;
import org.oscim.tiling.ITileDataSource;

public class GcTileLoader extends TileLoader{
	/**
	 * A global switch; while false, loadTile reports success without querying anything.
	 */
	public static boolean enabled = true;
	
	private final ITileDataSource source;

	private static final Pattern cacheCodePattern = Pattern.compile("\"i\":\"(GC.*?)\"");
	
	public GcTileLoader(GcTileLayer layer, int index) {
		super(layer.getManager());
		source = new GcTileDataSource(index);
	}

	/**
	 * Called from thread pool to load/create a tile.
	 * 
	 * @param tile to be loaded
	 * 
	 * @return success
	 */
	@Override
	protected boolean loadTile(MapTile tile) {
		if(!enabled) return true;

		try{	
			// query catches its own errors and reports them through completed, so this usually
			// returns true even for a failed tile.
			source.query(tile, this);
			return true;
		}
		catch(Exception ex){
			return false;
		}
	}

	@Override
	public void dispose() {
		source.dispose();
	}

	@Override
	public void cancel() {
		source.cancel();
	}

	@Override
	public void completed(QueryResult result) {
		super.completed(result);
	}

	@Override
	public void process(MapElement element) {
		
		Set<String> cacheCodes = new HashSet<String>();

		// Any element that is not a TileResult is ignored.
		if(element == null || !(element instanceof TileResult)) return;
		
		TileResult result = (TileResult)element;
		
		HashMap<String, Number[]> hits = CacheTileParser.parseCacheBounds(result);
		cacheCodes.addAll(hits.keySet());
		
		if(cacheCodes.size() > 0){
			String codeList = "";
			for(String code : cacheCodes){
				// Doubling single quotes escapes them inside the SQL literal, so GC'1 becomes
				// 'GC''1'.
				codeList += "'" + code.replace("'", "''") + "',";
			}
			codeList = codeList.substring(0, codeList.length() - 1);

			Cursor c = MainApplication.getAppContentResolver().query(
					GCDContentProvider.buildCacheChildUri("sqlite_internal_live", "code IN (" + codeList + ")AND CacheType != 'O'"),
					new String[]{
							"code"
					}, 
					null, 
					null, 
					null
			);
			
			// Each code found in the live table is removed, leaving only new codes and those with
			// CacheType 'O'.
			while(c.moveToNext()){
				cacheCodes.remove(c.getString(0));
			}
			
			c.close();
		}

		if(result.storeResults){
			Uri uri = GCDContentProvider.buildCacheUri("sqlite_internal_live");
			ContentProviderClient client = null;
			try{
				client = MainApplication.getAppContentResolver().acquireContentProviderClient(uri);
				GCDContentProvider provider = (GCDContentProvider)client.getLocalContentProvider();
				
				Vector<Geocache> insertList = new Vector<Geocache>();
				for(String code : cacheCodes){
					Geocache cache = new Geocache("sqlite_internal_live");
					Number[] latLng = hits.get(code);
					
					cache.code = code;
					// Degrees are stored as microdegrees, so 47.123456 becomes 47123456.
					cache.coordinates = new int[]{
							(int)(latLng[0].doubleValue() * 1E06),
							(int)(latLng[1].doubleValue() * 1E06)
					};
					cache.type = CacheType.PLACEHOLDER;
					// The smallest possible timestamp marks the placeholder as never updated.
					cache.lastUpdated = Long.MIN_VALUE;
					
					insertList.add(cache);
				}
				provider.bulkInsertCaches(uri, insertList);
			}
			catch(Exception ex){
				TraceLog.logException(ex);
			}finally{
				if(client != null){
					// Released in finally so the provider client is returned even when the insert
					// fails.
					client.release();
				}
			}
		}
		
		// Runs whether or not placeholders were stored, with the same filtered set.
		CacheLoader.enqueuePages(cacheCodes);
	}
}
