/*
 * Copies a bundled map asset into the app's files directory when the local copy is missing,
 * unreadable or not the expected size, then opens that copy as a map-file tile source. Until
 * setUseMapFile(true) is called, getDataSource hands out a shared data source that completes every
 * tile query as FAILED.
 */
package com.evrevia.vtm;

import com.evrevia.MainApplication;
import com.evrevia.util.FileUtils;

import java.io.File;

import org.acra.util.IOUtils;
import org.oscim.layers.tile.MapTile;
import org.oscim.tiling.ITileDataSink;
import org.oscim.tiling.ITileDataSource;
import org.oscim.tiling.source.mapfile.MapFileTileSource;

public class AssetMapFileTileSource extends MapFileTileSource {
    /**
     * One instance is shared by all sources; it holds no state.
     */
    private static ITileDataSource failingSource = new FailingDataSource();
    private boolean useMapFile = false;

    public void setUseMapFile(boolean useMapFile) {
        this.useMapFile = useMapFile;
    }

    @Override
    public boolean setMapFile(String mapFile) {
        try {
            File file = new File(MainApplication.getAppContext().getFilesDir(), mapFile);

            // The asset "<name>.size" holds the expected size of the copied map file
            String sizeStr = IOUtils.streamToString(MainApplication.getAppContext().getAssets().open(mapFile + ".size"));
            // Text that is not a plain integer makes parseInt throw, which the catch below turns
            // into a false return.
            int expectedSize = Integer.parseInt(sizeStr);
            // A length mismatch forces a fresh copy, e.g. an expected size of 1000 bytes against
            // 400 bytes on disk.
            if (!file.exists() || !file.canRead() || file.length() != expectedSize)
                FileUtils.copyStreamToFile(MainApplication.getAppContext().getAssets().open(mapFile), file);
            return super.setMapFile(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public ITileDataSource getDataSource() {
        if (useMapFile) {
            return super.getDataSource();
        } else {
            return failingSource;
        }
    }

    private static class FailingDataSource implements ITileDataSource {
        @Override
        public void query(MapTile tile, ITileDataSink sink) {
            sink.completed(org.oscim.tiling.QueryResult.FAILED);
        }

        @Override
        public void cancel() {

        }

        @Override
        public void dispose() {

        }
    }
}
