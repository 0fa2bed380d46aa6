/*
 * Turns bracket-style markup such as [b], [url=...] and emoticon codes into HTML by applying a
 * table of regular-expression replacements, with the table chosen by theme. Both tables are built
 * once in the static block. colorReplacements starts as a copy of defaultReplacements and then
 * overrides only the colour opening tags, so the two tables share closing tags, formatting and
 * emoticons. After replacing, both methods count opening and closing font tags and append a
 * closing tag for each one left open.
 */
package com.evrevia.util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import com.evrevia.theme.ThemeUtils;

import org.apache.commons.lang3.StringUtils;

public class HtmlReplacements {

    /**
     * Keys are regular expressions and values are replacement strings for String.replaceAll.
     * Because this is a HashMap, the order in which entries are applied is unspecified, so no
     * entry may depend on another having run first.
     */
    private static Map<String, String> defaultReplacements;
    private static Map<String, String> colorReplacements;

    static {
        defaultReplacements = new HashMap<String, String>();
        // (?i) makes each tag match in any letter case, so [B] and [b] are both replaced.
        // Pattern.quote makes the brackets, and characters such as ?, ^, | and ) in the emoticon
        // codes, literal text rather than regex syntax.
        defaultReplacements.put("(?i)"+Pattern.quote("[center]"),"");
        defaultReplacements.put("(?i)"+Pattern.quote("[/center]"),"");
        defaultReplacements.put("(?i)"+Pattern.quote("[u]"),"<u>");
        defaultReplacements.put("(?i)"+Pattern.quote("[/u]"),"</u>");
        defaultReplacements.put("(?i)"+Pattern.quote("[s]"),"<s>");
        defaultReplacements.put("(?i)"+Pattern.quote("[/s]"),"</s>");
        defaultReplacements.put("(?i)"+Pattern.quote("[i]"),"<i>");
        defaultReplacements.put("(?i)"+Pattern.quote("[/i]"),"</i>");
        defaultReplacements.put("(?i)"+Pattern.quote("[b]"),"<b>");
        defaultReplacements.put("(?i)"+Pattern.quote("[/b]"),"</b>");
        defaultReplacements.put("(?i)"+Pattern.quote("[br]"),"<br />");
        // [cool] opens a block-styled span that is closed by a plain </span>, in the same way as
        // smallcaps, big and small.
        defaultReplacements.put("(?i)"+Pattern.quote("[cool]"),"<span style='font-family: Verdana, Arial, Helvetica, sans-serif; letter-spacing: 2px; word-spacing: 3px; font-size: 13px; font-weight: bold; font-style: italic; color: #333399; font-variant: small-caps; height: 12px; padding-left: 9pt; padding-right: 6pt; vertical-align: middle; display: block;'>");
        defaultReplacements.put("(?i)"+Pattern.quote("[/cool]"),"</span>");
        defaultReplacements.put("(?i)"+Pattern.quote("[code]"),"<div style='width: 80%; overflow: auto; text-align: left; border: 1px solid #CCCCCC; display: block; padding-left: 20px;'><code style='white-space: pre;'>");
        defaultReplacements.put("(?i)"+Pattern.quote("[/code]"),"\n</code></div>");
        defaultReplacements.put("(?i)"+Pattern.quote("[quote]"),"<blockquote>");
        defaultReplacements.put("(?i)"+Pattern.quote("[/quote]"),"</blockquote>");
        defaultReplacements.put("(?i)"+Pattern.quote("[smallcaps]"),"<span style='font-variant: small-caps;'>");
        defaultReplacements.put("(?i)"+Pattern.quote("[/smallcaps]"),"</span>");
        defaultReplacements.put("(?i)"+Pattern.quote("[big]"),"<span style='font-size: 22px;'>");
        defaultReplacements.put("(?i)"+Pattern.quote("[/big]"),"</span>");
        defaultReplacements.put("(?i)"+Pattern.quote("[small]"),"<span style='font-size: 10px;'>");
        defaultReplacements.put("(?i)"+Pattern.quote("[/small]"),"</span>");
        defaultReplacements.put("(?i)"+Pattern.quote("[tt]"),"<tt>");
        defaultReplacements.put("(?i)"+Pattern.quote("[/tt]"),"</tt>");
        defaultReplacements.put("(?i)"+Pattern.quote("[sub]"),"<sub>");
        defaultReplacements.put("(?i)"+Pattern.quote("[/sub]"),"</sub>");
        defaultReplacements.put("(?i)"+Pattern.quote("[sup]"),"<sup>");
        defaultReplacements.put("(?i)"+Pattern.quote("[/sup]"),"</sup>");
        defaultReplacements.put("(?i)"+Pattern.quote("[black]"),"<font color='#FFFFFF'>");
        defaultReplacements.put("(?i)"+Pattern.quote("[/black]"),"</font>");
        defaultReplacements.put("(?i)"+Pattern.quote("[red]"),"<font color='#FF0000'>");
        defaultReplacements.put("(?i)"+Pattern.quote("[/red]"),"</font>");
        defaultReplacements.put("(?i)"+Pattern.quote("[yellow]"),"<font color='#FFFF00'>");
        defaultReplacements.put("(?i)"+Pattern.quote("[/yellow]"),"</font>");
        defaultReplacements.put("(?i)"+Pattern.quote("[beige]"),"<font color='#F5F5DC'>");
        defaultReplacements.put("(?i)"+Pattern.quote("[/beige]"),"</font>");
        defaultReplacements.put("(?i)"+Pattern.quote("[violet]"),"<font color='#F080F0'>");
        defaultReplacements.put("(?i)"+Pattern.quote("[/violet]"),"</font>");
        defaultReplacements.put("(?i)"+Pattern.quote("[green]"),"<font color='#00FF00'>");
        defaultReplacements.put("(?i)"+Pattern.quote("[/green]"),"</font>");
        defaultReplacements.put("(?i)"+Pattern.quote("[blue]"),"<font color='#ADD8E6'>");
        defaultReplacements.put("(?i)"+Pattern.quote("[/blue]"),"</font>");
        defaultReplacements.put("(?i)"+Pattern.quote("[orange]"),"<font color='#FFA500'>");
        defaultReplacements.put("(?i)"+Pattern.quote("[/orange]"),"</font>");
        defaultReplacements.put("(?i)"+Pattern.quote("[purple]"),"<font color='#800080'>");
        defaultReplacements.put("(?i)"+Pattern.quote("[/purple]"),"</font>");
        defaultReplacements.put("(?i)"+Pattern.quote("[maroon]"),"<font color='#800000'>");
        defaultReplacements.put("(?i)"+Pattern.quote("[/maroon]"),"</font>");
        defaultReplacements.put("(?i)"+Pattern.quote("[gold]"),"<font color='#D4A017'>");
        defaultReplacements.put("(?i)"+Pattern.quote("[/gold]"),"</font>");
        defaultReplacements.put("(?i)"+Pattern.quote("[brown]"),"<font color='#980517'>");
        defaultReplacements.put("(?i)"+Pattern.quote("[/brown]"),"</font>");
        defaultReplacements.put("(?i)"+Pattern.quote("[white]"),"<font color='white'>");
        defaultReplacements.put("(?i)"+Pattern.quote("[/white]"),"</font>");
        defaultReplacements.put("(?i)"+Pattern.quote("[lime]"),"<font color='lime'>");
        defaultReplacements.put("(?i)"+Pattern.quote("[/lime]"),"</font>");
        defaultReplacements.put("(?i)"+Pattern.quote("[cyan]"),"<font color='cyan'>");
        defaultReplacements.put("(?i)"+Pattern.quote("[/cyan]"),"</font>");
        defaultReplacements.put("(?i)"+Pattern.quote("[magenta]"),"<font color='magenta'>");
        defaultReplacements.put("(?i)"+Pattern.quote("[/magenta]"),"</font>");
        // The lazy (.*?) stops at the first ], and $1 copies the captured value into the
        // attribute. For example, "[size = 3]x" becomes "<font size='3'>x".
        defaultReplacements.put("(?i)\\[size\\s*=\\s*(.*?)\\]","<font size='$1'>");
        defaultReplacements.put("(?i)"+Pattern.quote("[/size]"),"</font>");
        // Same capture scheme as size: "[url=x]" becomes an anchor whose href is x, closed by the
        // [/url] entry.
        defaultReplacements.put("(?i)\\[url\\s*=\\s*(.*?)\\]","<a href='$1'>");
        defaultReplacements.put("(?i)"+Pattern.quote("[/url]"),"</a>");
        // There is no [/font] entry, so these font tags stay open until the counting step at the
        // end of each replace method closes them.
        defaultReplacements.put("(?i)\\[font\\s*=\\s*(.*?)\\]","<font face='$1'>");
        defaultReplacements.put("(?i)"+Pattern.quote("[:)]"),"<img src='file:///android_asset/icons/icon_smile.gif' border='0' align='middle'></img>");
        defaultReplacements.put("(?i)"+Pattern.quote("[8]"),"<img src='file:///android_asset/icons/icon_smile_8ball.gif' border='0' align='middle'></img>");
        defaultReplacements.put("(?i)"+Pattern.quote("[:(!]"),"<img src='file:///android_asset/icons/icon_smile_angry.gif' border='0' align='middle'></img>");
        defaultReplacements.put("(?i)"+Pattern.quote("[^]"),"<img src='file:///android_asset/icons/icon_smile_approve.gif' border='0' align='middle'></img>");
        defaultReplacements.put("(?i)"+Pattern.quote("[:D]"),"<img src='file:///android_asset/icons/icon_smile_big.gif' border='0' align='middle'></img>");
        defaultReplacements.put("(?i)"+Pattern.quote("[B)]"),"<img src='file:///android_asset/icons/icon_smile_blackeye.gif' border='0' align='middle'></img>");
        defaultReplacements.put("(?i)"+Pattern.quote("[:I]"),"<img src='file:///android_asset/icons/icon_smile_blush.gif' border='0' align='middle'></img>");
        defaultReplacements.put("(?i)"+Pattern.quote("[:o)]"),"<img src='file:///android_asset/icons/icon_smile_clown.gif' border='0' align='middle'></img>");
        defaultReplacements.put("(?i)"+Pattern.quote("[8D]"),"<img src='file:///android_asset/icons/icon_smile_cool.gif' border='0' align='middle'></img>");
        defaultReplacements.put("(?i)"+Pattern.quote("[xx(]"),"<img src='file:///android_asset/icons/icon_smile_dead.gif' border='0' align='middle'></img>");
        defaultReplacements.put("(?i)"+Pattern.quote("[V]"),"<img src='file:///android_asset/icons/icon_smile_dissapprove.gif' border='0' align='middle'></img>");
        defaultReplacements.put("(?i)"+Pattern.quote("[}:)]"),"<img src='file:///android_asset/icons/icon_smile_evil.gif' border='0' align='middle'></img>");
        defaultReplacements.put("(?i)"+Pattern.quote("[:X]"),"<img src='file:///android_asset/icons/icon_smile_kisses.gif' border='0' align='middle'></img>");
        defaultReplacements.put("(?i)"+Pattern.quote("[?]"),"<img src='file:///android_asset/icons/icon_smile_question.gif' border='0' align='middle'></img>");
        defaultReplacements.put("(?i)"+Pattern.quote("[:(]"),"<img src='file:///android_asset/icons/icon_smile_sad.gif' border='0' align='middle'></img>");
        defaultReplacements.put("(?i)"+Pattern.quote("[:O]"),"<img src='file:///android_asset/icons/icon_smile_shock.gif' border='0' align='middle'></img>");
        defaultReplacements.put("(?i)"+Pattern.quote("[8)]"),"<img src='file:///android_asset/icons/icon_smile_shy.gif' border='0' align='middle'></img>");
        defaultReplacements.put("(?i)"+Pattern.quote("[|)]"),"<img src='file:///android_asset/icons/icon_smile_sleepy.gif' border='0' align='middle'></img>");
        defaultReplacements.put("(?i)"+Pattern.quote("[:P]"),"<img src='file:///android_asset/icons/icon_smile_tongue.gif' border='0' align='middle'></img>");
        defaultReplacements.put("(?i)"+Pattern.quote("[;)]"),"<img src='file:///android_asset/icons/icon_smile_wink.gif' border='0' align='middle'></img>");

        // The copy constructor duplicates every default entry. The puts below replace the values
        // only for identical key strings, so every other entry matches the defaults.
        colorReplacements = new HashMap<String, String>(defaultReplacements);
        colorReplacements.put("(?i)"+Pattern.quote("[black]"),"<font color='black'>");
        colorReplacements.put("(?i)"+Pattern.quote("[red]"),"<font color='red'>");
        colorReplacements.put("(?i)"+Pattern.quote("[yellow]"),"<font color='E1E100'>");
        colorReplacements.put("(?i)"+Pattern.quote("[beige]"),"<font color='B9B9A0'>");
        colorReplacements.put("(?i)"+Pattern.quote("[violet]"),"<font color='violet'>");
        colorReplacements.put("(?i)"+Pattern.quote("[green]"),"<font color='green'>");
        colorReplacements.put("(?i)"+Pattern.quote("[blue]"),"<font color='blue'>");
        colorReplacements.put("(?i)"+Pattern.quote("[orange]"),"<font color='orange'>");
        colorReplacements.put("(?i)"+Pattern.quote("[purple]"),"<font color='purple'>");
        colorReplacements.put("(?i)"+Pattern.quote("[maroon]"),"<font color='maroon'>");
        colorReplacements.put("(?i)"+Pattern.quote("[gold]"),"<font color='gold'>");
        colorReplacements.put("(?i)"+Pattern.quote("[brown]"),"<font color='brown'>");
        colorReplacements.put("(?i)"+Pattern.quote("[lime]"),"<font color='lime'>");
        colorReplacements.put("(?i)"+Pattern.quote("[white]"),"<font color='black'>");
        colorReplacements.put("(?i)"+Pattern.quote("[cyan]"),"<font color='cyan'>");
        colorReplacements.put("(?i)"+Pattern.quote("[magenta]"),"<font color='magenta'>");
    }

    /**
     * Light themes get the colour table and every other theme gets the default table. A null input
     * throws NullPointerException at the first replaceAll.
     */
    public static String toHtml(String genImg) {
        if(ThemeUtils.isLightTheme()){
            return replaceWithColors(genImg);
        }
        return replaceWithDefaults(genImg);
    }

    public static String replaceWithDefaults(String genImg){

        // Every key requires a literal '[' and no value contains one, so text produced by one
        // entry is never matched by a later key.
        for(Map.Entry<String, String> replacement : defaultReplacements.entrySet()){
            genImg = genImg.replaceAll(replacement.getKey(), replacement.getValue());
        }

        String previous = genImg;
        // These count raw substrings. "</font" does not contain "<font", so closing tags are never
        // counted as openings; font tags already present in the input are counted as well.
        int fontRegex = StringUtils.countMatches(genImg, "<font");
        int fontClosingRegex = StringUtils.countMatches(genImg, "</font");
        // Example: "[red]hi[b]x[/b]" yields one "<font" and no "</font", so one "</font>" is
        // appended at the very end. Input with more closings than openings is returned unchanged.
        if (fontRegex > fontClosingRegex) {
            return previous + StringUtils.repeat("</font>", fontRegex - fontClosingRegex);
        }

        return genImg;
    }

    public static String replaceWithColors(String genImg){
        // Same steps as replaceWithDefaults, but the colour openings come from the light-theme
        // table.
        for(Map.Entry<String, String> replacement : colorReplacements.entrySet()){
            genImg = genImg.replaceAll(replacement.getKey(), replacement.getValue());
        }

        String previous = genImg;
        int fontRegex = StringUtils.countMatches(genImg, "<font");
        int fontClosingRegex = StringUtils.countMatches(genImg, "</font");
        if (fontRegex > fontClosingRegex) {
            return previous + StringUtils.repeat("</font>", fontRegex - fontClosingRegex);
        }

        return genImg;
    }
}
