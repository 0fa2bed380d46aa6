/*
 * Turns bracketed emoticon codes in text into inline images. A static map pairs each code, quoted
 * into a literal regex, with a drawable. toSmileySpannable builds a Spannable from the text, and
 * applySmileys scans it once per code, attaching an ImageSpan to each match. Matches already
 * partly covered by a wider image span are left alone.
 */
package com.evrevia.util;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.evrevia.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handle replace emoticon to Smiley
 */
public class SmileyUtils{
	
	private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
    
    /**
     * HashMap gives no fixed order, so codes are scanned in an unspecified sequence.
     */
    private static final Map<Pattern, Integer> emoticonPatterns = new HashMap<Pattern, Integer>();

    static {
        addPattern(emoticonPatterns, "[:)]", R.drawable.icon_smile);
        addPattern(emoticonPatterns, "[8]", R.drawable.icon_smile_8ball);
        addPattern(emoticonPatterns, "[:(!]", R.drawable.icon_smile_angry);
        addPattern(emoticonPatterns, "[^]", R.drawable.icon_smile_approve);
        addPattern(emoticonPatterns, "[:D]", R.drawable.icon_smile_big);
        addPattern(emoticonPatterns, "[B)]", R.drawable.icon_smile_blackeye);
        addPattern(emoticonPatterns, "[:I]", R.drawable.icon_smile_blush);
        addPattern(emoticonPatterns, "[:o)]", R.drawable.icon_smile_clown);
        addPattern(emoticonPatterns, "[8D]", R.drawable.icon_smile_cool);
        addPattern(emoticonPatterns, "[xx(]", R.drawable.icon_smile_dead);
        addPattern(emoticonPatterns, "[V]", R.drawable.icon_smile_dissapprove);
        addPattern(emoticonPatterns, "[}:)]", R.drawable.icon_smile_evil);
        addPattern(emoticonPatterns, "[:X]", R.drawable.icon_smile_kisses);
        addPattern(emoticonPatterns, "[?]", R.drawable.icon_smile_question);
        addPattern(emoticonPatterns, "[:(]", R.drawable.icon_smile_sad);
        addPattern(emoticonPatterns, "[:O]", R.drawable.icon_smile_shock);
        addPattern(emoticonPatterns, "[8)]", R.drawable.icon_smile_shy);
        addPattern(emoticonPatterns, "[|)]", R.drawable.icon_smile_sleepy);
        addPattern(emoticonPatterns, "[:P]", R.drawable.icon_smile_tongue);
        addPattern(emoticonPatterns, "[;)]", R.drawable.icon_smile_wink);

    }
    
    private static void addPattern(Map<Pattern, Integer> map, String smile,
            int resource) {
        // Quoting makes every character literal, so [?] matches the three characters [, ? and ]
        // instead of a one-character class.
        map.put(Pattern.compile(Pattern.quote(smile)), resource);
    }
    
    private static boolean applySmileys(Context context, Spannable spannable) {

        // Becomes true once any image span is set.
        boolean hadChanges = false;
        for (Map.Entry<Pattern, Integer> entry : emoticonPatterns.entrySet()) {
            Matcher matcher = entry.getKey().matcher(spannable);
            while (matcher.find()) {
                boolean set = true;
                // Image spans lying wholly inside the match are replaced; one reaching past either
                // end leaves the match without a new image, so a wider existing image is not
                // split.
                for (ImageSpan span : spannable.getSpans(matcher.start(),
                        matcher.end(), ImageSpan.class)) {
                    if (spannable.getSpanStart(span) >= matcher.start()
                            && spannable.getSpanEnd(span) <= matcher.end()) {
                        spannable.removeSpan(span);
                    } else {
                        set = false;
                        break;
                    }
                }
                if (set) {
                    hadChanges = true;
                    // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge out of the
                    // image.
                    spannable.setSpan(
                            new ImageSpan(context, entry.getValue()),
                            matcher.start(), matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return hadChanges;
    }
    
    public static Spannable toSmileySpannable(Context context, CharSequence text) {
        // Spans are set on the Spannable the factory returns, which is what the caller gets back.
        Spannable spannable = spannableFactory.newSpannable(text);
        applySmileys(context, spannable);
        return spannable;
    }
}
