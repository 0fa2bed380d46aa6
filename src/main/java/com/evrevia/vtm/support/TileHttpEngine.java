/*
 * An OkHttp tile engine that fetches a tile source's tiles with the client that
 * HttpRequest.defaultClient() returns.
 */
package com.evrevia.vtm.support;

import com.evrevia.net.HttpRequest;

import org.oscim.tiling.source.HttpEngine;
import org.oscim.tiling.source.OkHttpEngine;
import org.oscim.tiling.source.UrlTileSource;

/**
 * Tile downloads through the app's shared HTTP client.
 */
public class TileHttpEngine extends OkHttpEngine {

    public TileHttpEngine(UrlTileSource tileSource) {
        super(HttpRequest.defaultClient(), tileSource);
    }

    /**
     * Builds one new TileHttpEngine for each tile source it is asked for.
     */
    public static class Factory implements HttpEngine.Factory {
        @Override
        public HttpEngine create(UrlTileSource tileSource) {
            return new TileHttpEngine(tileSource);
        }
    }
}
