/*
 * Carries a raw tile-info response, its tile and whether the loader should store placeholders, as
 * a MapElement passed through the sink.
 */
package com.evrevia.vtm.tiles;

import org.oscim.core.MapElement;
import org.oscim.core.Tile;

public class TileResult extends MapElement {
	public String body;
	public Tile tile;
	public boolean storeResults;
	
	public TileResult(String body, Tile tile, boolean storeResults){
		super(0, 0);
		this.body = body;
		this.tile = tile;
		this.storeResults = storeResults;
	}
}
