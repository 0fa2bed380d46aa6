/*
 * Shows county outlines from a map file bundled in assets as a vector tile layer. The constructor
 * sets up the asset tile source, loads the counties theme once through setRenderTheme, and then
 * recolors the outlines. That order lets setLineColor reach the theme rules that setRenderTheme
 * captures by reflection. Turning the layer on is gated by a device access check, which also saves
 * the overlay preference as off when it fails.
 */
package com.evrevia.vtm;

import android.app.Activity;

import com.evrevia.ResourceHelper;
import com.evrevia.util.ColorUtils;
import com.evrevia.util.DeviceInfo;
import com.evrevia.util.PreferenceMigrator;

import java.lang.reflect.Field;

import org.oscim.layers.tile.vector.OsmTileLayer;
import org.oscim.map.Map;
import org.oscim.theme.IRenderTheme;
import org.oscim.theme.RenderTheme;
import org.oscim.theme.ThemeLoader;
import org.oscim.theme.rule.Rule;
import org.oscim.theme.styles.LineStyle;

public class CountyTileLayer extends OsmTileLayer {

    private AssetMapFileTileSource tileSource;

    private boolean themeLoaded = false;

    private Rule rules[] = null;

    public CountyTileLayer(Map map) {
        super(map);
        tileSource = new AssetMapFileTileSource();
        tileSource.setMapFile("counties-1-0-14");
        setTileSource(tileSource);
        // The argument is ignored; this call loads the counties theme and fills rules, which
        // setLineColor needs, so it must come first.
        setRenderTheme(null);
        setLineColor(0xff8ce8);

    }

    public void setEnabledChecked(Activity activity, boolean enabled) {
        final boolean result;
        // When access is refused, the stored overlay preference is also set to false, so the saved
        // setting matches the disabled layer.
        if (enabled && !DeviceInfo.ensureAccess(activity)) {
            PreferenceMigrator.getPrefs().edit().putBoolean(ResourceHelper.PrefKeys.countyOverlayPref, false).apply();
            result = false;
        } else {
            result = enabled;
        }
        applyEnabled(result);
    }

    private void applyEnabled(boolean enabled) {

        tileSource.setUseMapFile(enabled);
        setTileSource(tileSource);
    }

    public void setLineColor(int color) {
        try {
            Field f = LineStyle.class.getDeclaredField("color");
            f.setAccessible(true);
            // update the first and second style of the first two rules
            int strokeColor = 0x88000000 | color;
            f.set(rules[0].styles[0], strokeColor);
            f.set(rules[1].styles[0], strokeColor);

            int lineColor = ColorUtils.darken(color, 0.3) | 0xff000000;
            f.set(rules[0].styles[1], lineColor);
            f.set(rules[1].styles[1], lineColor);
        } catch (Exception e) {
        }
    }


    @Override
    public void setRenderTheme(IRenderTheme theme) {
        // Only the first call loads the theme; later calls change nothing, whatever theme they
        // pass.
        if (themeLoaded)
            return;
        RenderTheme t = (RenderTheme) ThemeLoader.load(CountiesThemeFile.getInstance());
        try {
            Field f = RenderTheme.class.getDeclaredField("mRules");
            f.setAccessible(true);
            // If reading mRules fails, rules stays null, and the writes in setLineColor then throw
            // inside its catch, so the colors stay as the theme defines them.
            rules = (Rule[]) f.get(t);
        } catch (Exception e) {
        }
        super.setRenderTheme(t);
        themeLoaded = true;
    }

}
