/*
 * Shows waypoints with a type icon, a title, coordinates stored as integer millionths of a degree,
 * and an optional comment row. When both coordinates are nonzero, a globe button opens the cache
 * map with that waypoint through IntentHelper.
 */
package com.evrevia.ui.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.geocache.Waypoint;
import com.evrevia.util.IntentHelper;
import com.evrevia.util.Position;
import com.mikepenz.gcdroid_font_typeface_library.GCDroidFont;
import com.mikepenz.iconics.IconicsDrawable;

public class WaypointListAdapter extends ObjectListAdapter<Waypoint> {
    public WaypointListAdapter(Context context) {
        super(context);
    }

    @Override
    public Object createViewHolder(View view) {
        WaypointViewHolder vh = new WaypointViewHolder();
        // The globe icon is 24dp in the theme's primary text color and is set once per holder
        // rather than on every bind.
        vh.locationButton = view.findViewById(R.id.btn_goto_location);
        ((ImageView)vh.locationButton).setImageDrawable(new IconicsDrawable(vh.locationButton.getContext(), GCDroidFont.Icon.gcd_globe).sizeDp(24).color(MainApplication.getThemeColor(R.attr.theme_primary_text)));
        vh.typeIcon = (ImageView) view.findViewById(R.id.img_wpttype);
        vh.wptName = (TextView) view.findViewById(R.id.listitem_wptname);
        vh.location = (TextView) view.findViewById(R.id.location);
        vh.commentRow = view.findViewById(R.id.comment_row);
        vh.comment = (TextView) view.findViewById(R.id.listitem_comment);
        return vh;
    }

    @Override
    public View bindView(View view, final Waypoint waypoint) {
        WaypointViewHolder holder = (WaypointViewHolder) view.getTag();

        // A zero in either coordinate hides the map button, although the coordinate text below is
        // still shown.
        if(waypoint.coordinates[0] == 0 || waypoint.coordinates[1] == 0) {
            holder.locationButton.setVisibility(View.GONE);
        } else {
            holder.locationButton.setVisibility(View.VISIBLE);
            // Keeping the button unfocusable lets the list row itself still take focus and item
            // clicks.
            holder.locationButton.setFocusable(false);
            // The listener is replaced on every bind, so a recycled row opens the waypoint it
            // currently shows.
            holder.locationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentHelper.startCacheMapWithWaypoint(context, waypoint.dbName, waypoint.cacheCode, waypoint.code);
                }
            });
        }
        holder.typeIcon.setImageDrawable(waypoint.getTypeIcon());

        holder.wptName.setText(waypoint.getTitle());
        // Coordinates are integer millionths of a degree. For example, 52520008 becomes 52.520008.
        holder.location.setText(new Position((double) waypoint.coordinates[0] / 1E6, (double) waypoint.coordinates[1] / 1E6).toString());
        // A comment that is blank after trimming hides the whole row. Otherwise the comment is
        // shown untrimmed.
        if (waypoint.comment.trim().length() == 0)
            holder.commentRow.setVisibility(View.GONE);
        else {
            holder.commentRow.setVisibility(View.VISIBLE);
            holder.comment.setText(waypoint.comment);
        }
        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.listitem_wpt;
    }

    class WaypointViewHolder {
        View locationButton;
        ImageView typeIcon;
        TextView wptName, location, comment;
        View commentRow;
    }
}
