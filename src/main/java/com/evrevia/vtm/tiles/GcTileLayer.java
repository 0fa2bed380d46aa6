/*
 * A map layer whose tile manager is limited to zoom levels 13–20. It creates four GcTileLoader
 * workers, numbering each one in creation order.
 */
package com.evrevia.vtm.tiles;

import org.oscim.event.Event;
import org.oscim.layers.tile.MapTile;
import org.oscim.layers.tile.TileLayer;
import org.oscim.layers.tile.TileLoader;
import org.oscim.layers.tile.TileManager;
import org.oscim.layers.tile.VectorTileRenderer;
import org.oscim.map.Map;

public class GcTileLayer extends TileLayer implements TileManager.Listener{	
	private static int[] zoomTable = { 13, 14, 15, 16, 17, 18, 19, 20 };
	/**
	 * 1 << 13 = 8192, the scale at the lowest zoom in the table.
	 */
	public static int baseScale = 1 << zoomTable[0];

	private int loaderCount = 0;
	
	public GcTileLayer(Map map) {
		super(map, new TileManager(map, 1), new VectorTileRenderer());

		mTileManager.setZoomTable(zoomTable);
		mTileManager.setZoomLevel(0, 22);
		mTileManager.events.bind(this);

		initLoader(4);
	}

	@Override
	protected TileLoader createLoader() {
		// Produces indexes 0, 1, 2 and 3 for the four loaders, which GcTileDataSource maps onto
		// different servers.
		return new GcTileLoader(this, loaderCount++);
	}
	
	@Override
	public void onTileManagerEvent(Event e, MapTile tile) {
	}
}
