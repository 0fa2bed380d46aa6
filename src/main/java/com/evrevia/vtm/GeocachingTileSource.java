/*
 * Builds bitmap tile URLs for a Geocaching overlay, rotating through the server numbers listed in
 * a {I=...} placeholder and appending session parameters taken from GcTileDataSource. Tiles are
 * fetched only while the static enabled flag is set and session parameters exist; otherwise each
 * query completes as TILE_NOT_FOUND. Downloaded images go through BitmapDecoder, which turns a
 * 1-pixel-wide response into a blank 256x256 tile.
 */
package com.evrevia.vtm;

import com.evrevia.ResourceHelper.PrefKeys;
import com.evrevia.util.PreferenceMigrator;
import com.evrevia.util.TraceLog;
import com.evrevia.vtm.support.TileHttpEngine;
import com.evrevia.vtm.tiles.GcTileDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.oscim.backend.CanvasAdapter;
import org.oscim.backend.canvas.Bitmap;
import org.oscim.core.Tile;
import org.oscim.layers.tile.MapTile;
import org.oscim.tiling.ITileDataSink;
import org.oscim.tiling.ITileDataSource;
import org.oscim.tiling.QueryResult;
import org.oscim.tiling.source.ITileDecoder;
import org.oscim.tiling.source.UrlTileDataSource;
import org.oscim.tiling.source.bitmap.BitmapTileSource;

public class GeocachingTileSource extends BitmapTileSource {
    private String[] servers;
    private int serverIndex = 0;

    /**
     * Read from preferences once, when the class loads; later writes to this public static field
     * affect queries from every instance.
     */
    public static boolean enabled = PreferenceMigrator.getPrefs().getBoolean(PrefKeys.showGcOverlayPref, false);
    private String urlTemplate;

    public GeocachingTileSource(String url, int numZoomLevels) {
        super(url, 1, numZoomLevels);
        setHttpEngine(new TileHttpEngine.Factory());
        urlTemplate = url;

        // "{I=1,2,3}" lists the server names to rotate through
        Pattern pattern = Pattern.compile("\\{I=(.*?)\\}");
        Matcher matcher = pattern.matcher(urlTemplate);
        if (matcher.find()) {
            servers = matcher.group(1).split(",");
            // E.g. tiles0{I=1,2,3,4} becomes tiles0{I} with servers [1,2,3,4]; without the
            // placeholder servers stays null, and nextServer is then never reached because {I} is
            // absent.
            urlTemplate = urlTemplate.replaceAll("\\{I=(.*?)\\}", "{I}");
        }
    }

    public GeocachingTileSource() {
        this("https://tiles0{I=1,2,3,4}.geocaching.com/map.png?x={X}&y={Y}&z={Z}", 20);
    }

    @Override
    public String getTileUrl(Tile tile) {
        String result = urlTemplate;
        if (result.contains("{I}")) {
            result = result.replace("{I}", "" + nextServer());
        }
        result = result.replace("{X}", "" + tile.tileX).replace("{Y}", "" + tile.tileY).replace("{Z}", "" + tile.zoomLevel);
        // sessionParams[1] supplies the st value; when sessionParams is null nothing is appended.
        result += GcTileDataSource.sessionParams != null ? "&st=" + GcTileDataSource.sessionParams[1] + "&ep=1&hf=1&hh=1" : "";
        return result;
    }

    private String nextServer() {
        synchronized (this) {
            // The index advances before use, so with four servers the sequence runs 2,3,4,1,2...;
            // synchronizing keeps concurrent loader threads from reading past the end of the
            // array.
            serverIndex++;
            if (serverIndex >= servers.length) {
                serverIndex = 0;
            }
            return servers[serverIndex];
        }
    }

    @Override
    public ITileDataSource getDataSource() {
        UrlTileDataSource urlTileDataSource = new UrlTileDataSource(this, new BitmapDecoder(), getHttpEngine()) {
            @Override
            public void query(MapTile tile, ITileDataSink sink) {
                // Checked on every query, so toggling enabled or losing the session takes effect
                // without recreating the source.
                if (enabled && GcTileDataSource.sessionParams != null) {
                    super.query(tile, sink);
                } else {
                    sink.completed(QueryResult.TILE_NOT_FOUND);
                }
            }
        };
        return urlTileDataSource;
    }

    public class BitmapDecoder implements ITileDecoder {
        @Override
        public boolean decode(Tile tile, ITileDataSink sink, InputStream is) throws IOException {
            Bitmap bitmap = CanvasAdapter.decodeBitmap(is);

            // A 1 pixel wide image is replaced by an empty 256x256 tile
            if (bitmap.isValid() && bitmap.getWidth() == 1)
                bitmap = CanvasAdapter.newBitmap(256, 256, 0);

            // Invalid images are logged, and returning false reports the decode as failed.
            if (!bitmap.isValid()) {
                TraceLog.logError("{" + tile + "} invalid bitmap");
                return false;
            }

            sink.setTileImage(bitmap);
            return true;
        }
    }
}
