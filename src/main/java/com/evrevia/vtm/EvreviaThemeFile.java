/*
 * Supplies the main render theme by streaming styles/evrevia.xml from app assets, shares one
 * instance through getInstance, and uses an empty relative path prefix.
 */
package com.evrevia.vtm;

import java.io.InputStream;

import org.oscim.backend.AssetAdapter;
import org.oscim.theme.ThemeFile;

public class EvreviaThemeFile extends AssetThemeFile {
    private static EvreviaThemeFile instance = new EvreviaThemeFile();
    private final String mPath;

    public EvreviaThemeFile() {
        mPath = "styles/" + "evrevia" + ".xml";
    }

    @Override
    public InputStream getRenderThemeAsStream() {
        return AssetAdapter.readFileAsStream(mPath);
    }

    public static ThemeFile getInstance() {
        return instance;
    }

    @Override
    public String getRelativePathPrefix() {
        return "";
    }

}
