/*
 * Bitmap tile source that builds each tile URL from a base template or, from overlayMinZoom
 * upward, from a non-blank overlay template. Either template may list subdomains in a {I=...}
 * placeholder, rotated on each request. Both also take {X}, {Y} and {Z}, a bottom-origin row {IY}
 * and a quadkey {Q}. The four-argument constructor parses the templates and sets the HTTP engine;
 * the five-argument one also adds a tile cache keyed by the hashed cache name. BitmapDecoder
 * replaces 1-pixel-wide images with blank 256x256 tiles.
 */
package com.evrevia.vtm;

import com.evrevia.MainApplication;
import com.evrevia.util.CacheDirs;
import com.evrevia.util.TraceLog;
import org.oscim.android.cache.TileCache;
import com.evrevia.vtm.support.TileHttpEngine;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.oscim.backend.CanvasAdapter;
import org.oscim.backend.canvas.Bitmap;
import org.oscim.core.Tile;
import org.oscim.layers.tile.bitmap.BitmapTileLayer;
import org.oscim.tiling.ITileDataSink;
import org.oscim.tiling.ITileDataSource;
import org.oscim.tiling.source.ITileDecoder;
import org.oscim.tiling.source.UrlTileDataSource;
import org.oscim.tiling.source.bitmap.BitmapTileSource;

public class MultiUrlTileSource extends BitmapTileSource {
    private int overlayUrlIndex = 0, urlIndex = 0;
    private BitmapTileLayer.FadeStep[] fadeSteps = null;
    private String overlayUrl, url;
    private String[] overlayUrls, urls;
    private int overlayMinZoom;

    public MultiUrlTileSource(String cacheName, String url, String overlayUrl, int numZoomLevels, int overlayMinZoom) {
        this(url, overlayUrl, numZoomLevels, overlayMinZoom);
        // Tiles are cached under the maps cache directory, keyed by the hash of cacheName.
        tileCache = new TileCache(MainApplication.getAppContext(), CacheDirs.getMapsCacheDir().getAbsolutePath(), CacheDirs.hashKey(cacheName));
    }

    public MultiUrlTileSource(String url, String overlayUrl, int numZoomLevels, int overlayMinZoom) {
        super(url, 1, numZoomLevels);
        setHttpEngine(new TileHttpEngine.Factory());
        this.url = url;
        // overlayUrl must not be null, since the matcher below would throw NullPointerException;
        // an empty string disables the overlay because isNotBlank rejects it.
        this.overlayUrl = overlayUrl;
        this.overlayMinZoom = overlayMinZoom;

        // "{I=a,b,c}" lists the subdomains to rotate through
        Pattern pattern = Pattern.compile("\\{I=(.*?)\\}");
        Matcher matcher = pattern.matcher(this.url);
        if (matcher.find()) {
            urls = matcher.group(1).split(",");
            // Without the placeholder urls stays null, and getTileUrl then never calls
            // nextSubdomain because {I} is absent.
            this.url = this.url.replaceAll("\\{I=(.*?)\\}", "{I}");
        }

        Pattern pattern1 = Pattern.compile("\\{I=(.*?)\\}");
        matcher = pattern1.matcher(this.overlayUrl);
        if (matcher.find()) {
            overlayUrls = matcher.group(1).split(",");
            this.overlayUrl = this.overlayUrl.replaceAll("\\{I=(.*?)\\}", "{I}");
        }
    }

    @Override
    public String getTileUrl(Tile tile) {
        // E.g. with overlayMinZoom 14 and an overlay template set, a zoom 15 tile uses the overlay
        // and a zoom 13 tile uses the base.
        boolean overlay = tile.zoomLevel >= overlayMinZoom && StringUtils.isNotBlank(overlayUrl);
        String result = overlay ? overlayUrl : url;
        if (result.contains("{I}")) {
            result = result.replace("{I}", "" + nextSubdomain(overlay));
        }
        result = result.replace("{X}", "" + tile.tileX).replace("{Y}", "" + tile.tileY).replace("{Z}", "" + tile.zoomLevel);
        // {IY} and {Q} are computed from the tile coordinates only when the template contains
        // them, and are otherwise left out.
        result = result.replace("{IY}", flipY(tile.tileX, tile.tileY, tile.zoomLevel));
        result = result.replace("{Q}", quadKey(tile.tileX, tile.tileY, tile.zoomLevel));
        return result;
    }

    /**
     * Performs the same substitutions as getTileUrl, but always uses the base template and its
     * rotation, whatever the zoom level.
     */
    public String getUrl(Tile tile) {
        String result = url;
        if (result.contains("{I}")) {
            result = result.replace("{I}", "" + nextSubdomain(false));
        }
        result = result.replace("{X}", "" + tile.tileX).replace("{Y}", "" + tile.tileY).replace("{Z}", "" + tile.zoomLevel);
        result = result.replace("{IY}", flipY(tile.tileX, tile.tileY, tile.zoomLevel));
        result = result.replace("{Q}", quadKey(tile.tileX, tile.tileY, tile.zoomLevel));
        return result;
    }

    /**
     * Uses overlayUrl whatever the zoom level; an empty template yields an empty string.
     */
    public String getOverlayUrl(Tile tile) {
        String result = overlayUrl;
        if (result.contains("{I}")) {
            result = result.replace("{I}", "" + nextSubdomain(true));
        }
        result = result.replace("{X}", "" + tile.tileX).replace("{Y}", "" + tile.tileY).replace("{Z}", "" + tile.zoomLevel);
        result = result.replace("{IY}", flipY(tile.tileX, tile.tileY, tile.zoomLevel));
        result = result.replace("{Q}", quadKey(tile.tileX, tile.tileY, tile.zoomLevel));
        return result;
    }

    /**
     * Each template keeps its own index, advanced before use, so the first base URL uses urls[1];
     * synchronizing keeps concurrent loaders from skipping past the array end.
     */
    private String nextSubdomain(boolean overlay) {
        synchronized (this) {
            if (!overlay) {
                urlIndex++;
                if (urlIndex >= urls.length) {
                    urlIndex = 0;
                }
                return urls[urlIndex];
            } else {
                overlayUrlIndex++;
                if (overlayUrlIndex >= overlayUrls.length) {
                    overlayUrlIndex = 0;
                }
                return overlayUrls[overlayUrlIndex];
            }
        }
    }

    @Override
    public BitmapTileLayer.FadeStep[] getFadeSteps() {
        // fadeSteps is only ever initialized to null in this class, so this returns null.
        return fadeSteps;
    }

    // One digit per level: x bit adds 1, y bit adds 2
    private static String quadKey(int tileX, int tileY, int level) {
        final StringBuilder builder = new StringBuilder();
        for (int i = level; i > 0; i--) {
            // 48 and 49 are the characters '0' and '1'; level 0 produces an empty string.
            char digit = 48;
            // Reads bits from the most significant level down, e.g. x=3, y=5, level 3 gives
            // (0,1)->2, (1,0)->1, (1,1)->3, so the key is "213".
            final int mask = 1 << i - 1;
            if ((tileX & mask) != 0) {
                digit = (char) 49;
            }
            if ((tileY & mask) != 0) {
                digit++;
                digit++;
            }
            builder.append(digit);
        }
        return builder.toString();
    }

    // Y counted from the bottom of the tile grid
    private static String flipY(int tileX, int tileY, int zoomLevel) {
        // E.g. zoom 3 has 8 rows, so y=2 becomes 5.
        return "" + ((1 << zoomLevel) - tileY - 1);
    }

    @Override
    public ITileDataSource getDataSource() {
        // Unlike GeocachingTileSource, queries are not gated by any flag or session here.
        UrlTileDataSource urlTileDataSource = new UrlTileDataSource(this, new BitmapDecoder(), getHttpEngine());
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
