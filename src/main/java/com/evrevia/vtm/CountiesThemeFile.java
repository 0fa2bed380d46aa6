/*
 * Supplies the counties render theme by streaming styles/evrevia_counties.xml from app assets,
 * with an empty relative path prefix.
 */
package com.evrevia.vtm;

import java.io.InputStream;

import org.oscim.backend.AssetAdapter;
import org.oscim.theme.ThemeFile;

public class CountiesThemeFile  extends AssetThemeFile {
  /**
   * Created at class load and returned by getInstance; CountyTileLayer loads its theme from it.
   */
  private static CountiesThemeFile instance = new CountiesThemeFile();
  private final String mPath;

  public CountiesThemeFile() {
    mPath = "styles/" + "evrevia_counties" + ".xml";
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
