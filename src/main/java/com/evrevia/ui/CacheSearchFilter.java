/*
 * Turns the search screen's range bars and toggle buttons, inherited from CacheFilterView, into
 * filter values, returning null for any filter left at its full range. restoreFromQuery adjusts
 * the restored state so counts and labels are based on 13 type buttons, with the waymark and
 * benchmark toggles hidden. onCacheTypeChecked keeps the selected-type counter and its label in
 * step as toggles change. Callers read the getters after the user has set the controls.
 */
package com.evrevia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.appyvet.materialrangebar.RangeBar;
import com.evrevia.R;
import com.evrevia.logtype.CacheSize;
import com.evrevia.logtype.GeocacheType;
import com.evrevia.ui.segmentedbutton.ImageToggleButton;

import java.util.Vector;

public class CacheSearchFilter extends CacheFilterView
{

    /**
     * The query argument is not passed on; only the context reaches the superclass.
     */
    public CacheSearchFilter(Context context, String query)
    {
        super(context);
    }

    public CacheSearchFilter(Context context)
    {
        super(context);
    }

    public CacheSearchFilter(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CacheSearchFilter(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void restoreFromQuery(String query) {
        super.restoreFromQuery(query);

        // A full count of 15 restored by the superclass is capped at 13, the total the labels
        // below use, since waymark and benchmark are unchecked and hidden next.
        if(selectedTypeCount == 15)
            selectedTypeCount = 13;

        setUnchecked(R.id.chk_waymark);
        setUnchecked(R.id.chk_benchmark);
        ((ImageToggleButton) findView(R.id.chk_lab)).setImageResource(R.drawable.type_ape);
        findView(R.id.chk_waymark).setVisibility(INVISIBLE);
        findView(R.id.chk_benchmark).setVisibility(INVISIBLE);

        // A count of 0 shows the none text and 13 shows all; any other count, such as 5, fills
        // X_out_of_Y with 5 and 13.
        if (selectedTypeCount == 0)
            ((TextView) findView(R.id.number_of_cache_types)).setText(getContext().getString(R.string.none));
        else if (selectedTypeCount == 13)
            ((TextView) findView(R.id.number_of_cache_types)).setText(getContext().getString(R.string.all));
        else
            ((TextView) findView(R.id.number_of_cache_types)).setText(getContext().getString(R.string.X_out_of_Y, selectedTypeCount, 13));
    }

    @Override
    protected void onCacheTypeChecked(View v)
    {
        // The toggle's selected state has already flipped when this runs, so selected means one
        // more type; the counter is not clamped to 0..13.
        if(v.isSelected())
            selectedTypeCount++;
        else
            selectedTypeCount--;

        if (selectedTypeCount == 0)
            ((TextView) findView(R.id.number_of_cache_types)).setText(getContext().getString(R.string.none));
        else if (selectedTypeCount == 13)
            ((TextView) findView(R.id.number_of_cache_types)).setText(getContext().getString(R.string.all));
        else
            ((TextView) findView(R.id.number_of_cache_types)).setText(getContext().getString(R.string.X_out_of_Y, selectedTypeCount, 13));
    }

    public float[] getDifficultyFilter()
    {
        // The cast applies before the division, so indices map to half steps: index 0 gives 1.0,
        // index 3 gives 2.5 and index 8 gives 5.0.
        float l = 1 + (float) ((RangeBar) findView(R.id.rangebar_diff)).getLeftIndex() / 2;
        float h = 1 + (float) ((RangeBar) findView(R.id.rangebar_diff)).getRightIndex() / 2;

        // The full span from 1 to 5 restricts nothing, so null stands for no difficulty filter.
        if (l == 1 && h == 5)
            return null;

        return new float[]{l, h};
    }

    public float[] getTerrainFilter()
    {
        // Same half-step mapping as difficulty, e.g. right index 6 gives 4.0.
        float l = 1 + (float) ((RangeBar) findView(R.id.rangebar_terr)).getLeftIndex() / 2;
        float h = 1 + (float) ((RangeBar) findView(R.id.rangebar_terr)).getRightIndex() / 2;

        if (l == 1 && h == 5)
            return null;

        return new float[]{l, h};
    }

    public int[] getFavoriteFilter()
    {
        // favPointAt turns each index into a point count; the span from 0 to Integer.MAX_VALUE is
        // unrestricted and yields null.
        int left = favPointAt(((RangeBar) findView(R.id.rangebar_favorites)).getLeftIndex());
        int right = favPointAt(((RangeBar) findView(R.id.rangebar_favorites)).getRightIndex());

        if (left == 0 && right == Integer.MAX_VALUE)
            return null;

        return new int[]{left, right};
    }

    /**
     * This and the next two getters return true when their toggle is unchecked.
     */
    public boolean resetFilters()
    {
        return !isChecked(R.id.chk_owned);
    }

    public boolean applyFilters()
    {
        return !isChecked(R.id.chk_inactive);
    }


    public boolean excludeFound()
    {
        return !isChecked(R.id.chk_found);
    }

    public GeocacheType[] getTypes()
    {
        Vector<GeocacheType> types = new Vector<GeocacheType>();

        // Eleven toggles add one type each, chk_mega_giga adds two and chk_rest adds six, so
        // checking everything gives 19 entries.
        if (isChecked(R.id.chk_lab))
            types.add(GeocacheType.PROJECT_APE_CACHE);

        if (isChecked(R.id.chk_letterbox))
            types.add(GeocacheType.LETTERBOX_HYBRID);

        if (isChecked(R.id.chk_cito))
            types.add(GeocacheType.CACHE_IN_TRASH_OUT_EVENT);

        if (isChecked(R.id.chk_event))
            types.add(GeocacheType.EVENT_CACHE);

        if (isChecked(R.id.chk_wherigo))
            types.add(GeocacheType.WHERIGO_CACHES);

        if (isChecked(R.id.chk_multi))
            types.add(GeocacheType.MULTI_CACHE);

        if (isChecked(R.id.chk_earth))
            types.add(GeocacheType.EARTHCACHE);

        if (isChecked(R.id.chk_tradi))
            types.add(GeocacheType.TRADITIONAL_CACHE);

        if (isChecked(R.id.chk_mystery))
            types.add(GeocacheType.UNKNOWN_CACHE);

        if (isChecked(R.id.chk_virtual))
            types.add(GeocacheType.VIRTUAL_CACHE);

        if (isChecked(R.id.chk_webcam))
            types.add(GeocacheType.WEBCAM_CACHE);

        if (isChecked(R.id.chk_mega_giga))
        {
            types.add(GeocacheType.MEGA_EVENT_CACHE);
            types.add(GeocacheType.GIGA_EVENT_CACHE);
        }

        if (isChecked(R.id.chk_rest))
        {
            types.add(GeocacheType.GPS_ADVENTURES_EXHIBIT);
            types.add(GeocacheType.GROUNDSPEAK_HQ);
            types.add(GeocacheType.GROUNDSPEAK_LOST_AND_FOUND_CELEBRATION);
            types.add(GeocacheType.LOCATIONLESS_REVERSE_CACHE);
            types.add(GeocacheType.LOST_AND_FOUND_EVENT_CACHES);
            types.add(GeocacheType.GROUNDSPEAK_BLOCK_PARTY);
        }

        // All 19 types selected means no type restriction, reported as null; with nothing checked
        // an empty array is returned instead.
        if (types.size() == 19)
            return null;

        return types.toArray(new GeocacheType[types.size()]);
    }

    public CacheSize[] getSizes()
    {
        Vector<CacheSize> sizes = new Vector<CacheSize>();
        if (isChecked(R.id.chk_size_micro))
            sizes.add(CacheSize.MICRO);

        if (isChecked(R.id.chk_size_small))
            sizes.add(CacheSize.SMALL);

        if (isChecked(R.id.chk_size_regular))
            sizes.add(CacheSize.REGULAR);

        if (isChecked(R.id.chk_size_large))
            sizes.add(CacheSize.LARGE);

        if (isChecked(R.id.chk_size_not_chosen))
            sizes.add(CacheSize.UNKNOWN);

        if (isChecked(R.id.chk_size_other))
            sizes.add(CacheSize.OTHER);

        if (isChecked(R.id.chk_size_virtual))
            sizes.add(CacheSize.VIRTUAL);

        // All seven sizes checked gives null for no size filter; otherwise the checked sizes are
        // returned, possibly none.
        if (sizes.size() == 7)
            return null;

        return sizes.toArray(new CacheSize[sizes.size()]);
    }
}
