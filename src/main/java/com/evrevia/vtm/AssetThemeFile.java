/*
 * Supplies the stored-state part of VTM's ThemeFile: plain fields for the menu callback, the
 * resource provider and the theme-format flag, each getter returning what was last set. Until
 * something is set, both callbacks are null and the flag is false. The class is abstract, so only
 * subclasses are created.
 */
package com.evrevia.vtm;

import org.oscim.theme.ThemeFile;
import org.oscim.theme.XmlRenderThemeMenuCallback;
import org.oscim.theme.XmlThemeResourceProvider;

/**
 * What the app's built-in themes share: no style menu, resources by relative path, VTM theme format.
 */
public abstract class AssetThemeFile implements ThemeFile {
    private XmlRenderThemeMenuCallback menuCallback;
    private XmlThemeResourceProvider resourceProvider;
    /**
     * False marks the theme as VTM format rather than Mapsforge format.
     */
    private boolean mapsforgeTheme = false;

    @Override
    public XmlRenderThemeMenuCallback getMenuCallback() {
        return menuCallback;
    }

    @Override
    public void setMenuCallback(XmlRenderThemeMenuCallback menuCallback) {
        this.menuCallback = menuCallback;
    }

    @Override
    public XmlThemeResourceProvider getResourceProvider() {
        return resourceProvider;
    }

    @Override
    public void setResourceProvider(XmlThemeResourceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    @Override
    public boolean isMapsforgeTheme() {
        return mapsforgeTheme;
    }

    @Override
    public void setMapsforgeTheme(boolean mapsforgeTheme) {
        this.mapsforgeTheme = mapsforgeTheme;
    }
}
