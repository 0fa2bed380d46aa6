// Stand-in for the maker's icon-font module com.mikepenz.gcdroid_font_typeface_library.GCDroidFont
// (can't be had): an Iconics typeface with the "gcd" prefix and the icon names the app uses. Its
// font file, assets/fonts/gcdroid-font.ttf, is a copy of Debian's DejaVu Sans that build/android.sh
// puts in the resource apk; the icons sit in the private use area, where it draws no glyphs.
package com.mikepenz.gcdroid_font_typeface_library;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

public class GCDroidFont implements ITypeface {
    private static final String FONT = "fonts/gcdroid-font.ttf";
    private static Typeface typeface;
    private static HashMap<String, Character> characters;

    @Override
    public IIcon getIcon(String key) {
        return Icon.valueOf(key);
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        if (characters == null) {
            HashMap<String, Character> map = new HashMap<>();
            for (Icon icon : Icon.values()) map.put(icon.name(), icon.character);
            characters = map;
        }
        return characters;
    }

    @Override
    public String getMappingPrefix() {
        return "gcd";
    }

    @Override
    public String getFontName() {
        return "GCDroid Font";
    }

    @Override
    public String getVersion() {
        return "";
    }

    @Override
    public int getIconCount() {
        return Icon.values().length;
    }

    @Override
    public Collection<String> getIcons() {
        return new LinkedList<>(getCharacters().keySet());
    }

    @Override
    public String getAuthor() {
        return "";
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getLicense() {
        return "";
    }

    @Override
    public String getLicenseUrl() {
        return "";
    }

    @Override
    public Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), FONT);
        }
        return typeface;
    }

    public enum Icon implements IIcon {
        gcd_add('\ue000'),
        gcd_globe('\ue001'),
        gcd_list('\ue002'),
        gcd_picture('\ue003'),
        gcd_refresh('\ue004');

        final char character;
        private static ITypeface font;

        Icon(char character) {
            this.character = character;
        }

        @Override
        public String getFormattedName() {
            return "{" + name() + "}";
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public char getCharacter() {
            return character;
        }

        @Override
        public ITypeface getTypeface() {
            if (font == null) {
                font = new GCDroidFont();
            }
            return font;
        }
    }
}
