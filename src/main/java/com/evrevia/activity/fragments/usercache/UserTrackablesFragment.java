/*
 * Shows a user's trackable statistics from a loaded profile in a RecyclerView. onCreateView
 * inflates the layout once and keeps it. onProfileLoaded either shows the empty view or hands the
 * profile's Trackables to a TrackablesAdapter. The adapter sorts the discovered and owned type
 * arrays once in its constructor, then maps each list position to a title row or an item row.
 * getItemCount, getItemViewType and bindHolder must agree on that one row layout. View types are
 * layout resource IDs, so one ID both picks the row to inflate and tells the holder which child
 * views to look up.
 */
package com.evrevia.activity.fragments.usercache;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.activity.fragments.base.BaseFragment;
import com.evrevia.annotation.InjectView;
import com.evrevia.gcapi_new.results.GetUserProfileResult;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Shows the user's trackable counts as a list that has a title row ahead of each non-empty
 * section.
 */
public class UserTrackablesFragment extends BaseFragment implements UserProfileView {

    /**
     * Set only in onCreateView, and nothing in this class clears it.
     */
    private View rootView;
    /**
     * Filled from R.id.emptyview, going by its InjectView annotation. onProfileLoaded makes it
     * visible when both trackable counts are zero.
     */
    @InjectView(id = R.id.emptyview)
    private View emptyView;
    /**
     * Filled from android.R.id.list; onProfileLoaded treats null as not injected yet.
     */
    @InjectView(id = android.R.id.list)
    private RecyclerView recyclerView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the view inflated the first time instead of inflating a new one.
        if (rootView != null)
            return rootView;

        return rootView = inflater.inflate(R.layout.frag_usercachedata, container, false);
    }

    @Override
    public void onProfileLoaded(GetUserProfileResult profile) {
        // Returns without effect while the list view has not been injected.
        if (recyclerView == null)
            return;
        // Applied on every profile load, before any adapter is set, so a new LinearLayoutManager
        // replaces the earlier one. setHasFixedSize(false) lets the list's own size follow its
        // contents.
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Are there trackables?
        if (profile.Profile.Trackables.TrackableFindCount + profile.Profile.Trackables.TrackableOwnedCount == 0) {
            // INVISIBLE keeps the list's space in the layout, unlike GONE.
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            // An adapter is set only when a count is nonzero. When both counts are zero, the empty
            // view replaces the list.
            recyclerView.setAdapter(new TrackablesAdapter(profile.Profile.Trackables));
        }

    }

    /**
     * Returning false leaves every key event unhandled by this fragment.
     */
    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        return false;
    }

    /**
     * Rows are laid out as: discovered title, discovered types, owned title, owned types. A
     * section with no types gets no title row.
     */
    private class TrackablesAdapter extends RecyclerView.Adapter {
        /**
         * The profile's own Trackables object, held by reference. The constructor reorders its
         * arrays, and every row lookup indexes them.
         */
        private GetUserProfileResult.Trackables trackables;

        /**
         * The cast holds because createHolder makes every holder this adapter binds.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((TrackableViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public TrackablesAdapter(GetUserProfileResult.Trackables trackables) {
            this.trackables = trackables;

            // Sorts the profile's own arrays in place, so the order holds for every later bind.
            Arrays.sort(this.trackables.TrackableFindTypes, new Comparator() {
                // A raw Comparator receives Objects, so each argument is cast to TrackableTypes;
                // an element of any other type would throw ClassCastException.
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareTypes(
                            (GetUserProfileResult.TrackableTypes)lhs,
                            (GetUserProfileResult.TrackableTypes)rhs
                    );
                }

                public int compareTypes(GetUserProfileResult.TrackableTypes lhs, GetUserProfileResult.TrackableTypes rhs) {
                    // Sorts by UserCount, highest first, then by name ignoring case. Example:
                    // {Coin 2, bug 5, Axe 5} becomes Axe 5, bug 5, Coin 2. Integer.compare avoids
                    // the overflow that subtracting counts could cause.
                    int compare = Integer.compare(rhs.UserCount, lhs.UserCount);
                    // A tie on count falls back to the name. Names equal apart from case compare
                    // as 0, and since Arrays.sort on objects is stable, those keep their earlier
                    // relative order.
                    if (compare == 0)
                        return lhs.TBTypeName.compareToIgnoreCase(rhs.TBTypeName);

                    return compare;
                }
            });
            // Owned types are sorted with the same rule as discovered types.
            Arrays.sort(this.trackables.TrackableOwnedTypes, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareTypes(
                            (GetUserProfileResult.TrackableTypes)lhs,
                            (GetUserProfileResult.TrackableTypes)rhs
                    );
                }

                public int compareTypes(GetUserProfileResult.TrackableTypes lhs, GetUserProfileResult.TrackableTypes rhs) {
                    int compare = Integer.compare(rhs.UserCount, lhs.UserCount);
                    if (compare == 0)
                        return lhs.TBTypeName.compareToIgnoreCase(rhs.TBTypeName);

                    return compare;
                }
            });
        }

        /**
         * Reached only through onCreateViewHolder, with the view type from getItemViewType as
         * layoutId. attachToRoot false lets RecyclerView attach the row itself, while the parent
         * still supplies the layout params.
         */
        public TrackableViewHolder createHolder(ViewGroup viewGroup, int layoutId) {
            // The view type is a layout resource ID, so it is inflated directly.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
            TrackableViewHolder info = new TrackableViewHolder(view, layoutId);
            return info;
        }

        @Override
        public int getItemViewType(int position) {
            // View types are the layout IDs, which createHolder inflates. With 3 discovered types
            // and 2 owned, the title rows are at 0 and 4.
            if (position == 0 || (hasOwnedTypes() && hasFindTypes() && position == (trackables.TrackableFindTypes.length + 1)))
                return R.layout.listitem_usertbinfo_title;
            // When only one section exists, only position 0 is a title. Example: 2 owned types and
            // none discovered give a title at 0 and items at 1 and 2.
            return R.layout.listitem_usertbinfo;
        }

        /**
         * Item rows map the position back to an array index, and title rows pick their label and
         * section total. The branches mirror getItemViewType and getItemCount, so a change to the
         * row order must change all three together.
         */
        public void bindHolder(final TrackableViewHolder holder, int position) {
            // The holder's layoutId, not the position, picks the branch, so it must match what
            // getItemViewType returned for this position.
            if (holder.layoutId == R.layout.listitem_usertbinfo) {
                final GetUserProfileResult.TrackableTypes item;
                // Subtracts the title rows ahead of the item. With 3 discovered types, position 5
                // maps to owned index 5 - (3 + 2) = 0.
                if (hasFindTypes() && hasOwnedTypes()) {
                    // Both discovered and owned
                    if (position < trackables.TrackableFindTypes.length + 1)
                        item = trackables.TrackableFindTypes[position - 1];
                    else
                        item = trackables.TrackableOwnedTypes[position - (trackables.TrackableFindTypes.length + 2)];
                } else if (hasOwnedTypes()) {
                    // Only owned types exist, so one title row sits at position 0.
                    item = trackables.TrackableOwnedTypes[position - 1];
                } else {
                    // Only discovered types exist, so position 1 maps to index 0. This branch is
                    // also taken when both arrays are empty, but getItemCount is then 0 and no row
                    // is bound.
                    item = trackables.TrackableFindTypes[position - 1];
                }

                holder.nameView.setText(item.TBTypeName);
                holder.countView.setText(Integer.toString(item.UserCount));
                // Picasso loads the icon away from the main thread and then sets it on the view.
                // The application context ties the request to the app, not to this fragment's
                // activity.
                Picasso.with(MainApplication.getAppContext()).load(item.IconUrl).into(holder.iconView);
            } else {
                // With both sections, the only title rows are 0 (discovered) and the row after the
                // last discovered type (owned).
                if (hasFindTypes() && hasOwnedTypes()) {
                    // Both discovered and owned
                    if (position == 0) {
                        holder.nameView.setText("Discovered Trackables");
                        // Title counts are the profile's totals, not sums of the rows' UserCount
                        // values.
                        holder.countView.setText(Long.toString(trackables.TrackableFindCount));
                    } else {
                        holder.nameView.setText("Owned Trackables");
                        holder.countView.setText(Long.toString(trackables.TrackableOwnedCount));
                    }
                } else if (hasOwnedTypes()) {
                    // Only owned types exist, so the one title row sits at position 0.
                    holder.nameView.setText("Owned Trackables");
                    holder.countView.setText(Long.toString(trackables.TrackableOwnedCount));
                } else {
                    holder.nameView.setText("Discovered Trackables");
                    holder.countView.setText(Long.toString(trackables.TrackableFindCount));
                }
            }
        }

        /**
         * A section counts as present by its array length, not by the profile's counts.
         */
        private boolean hasFindTypes() {
            return trackables.TrackableFindTypes.length > 0;
        }

        private boolean hasOwnedTypes() {
            return trackables.TrackableOwnedTypes.length > 0;
        }

        @Override
        public int getItemCount() {
            // One extra row per non-empty section. Example: 3 discovered + 1 + 2 owned + 1 = 7.
            return
                    trackables.TrackableFindTypes.length + (hasFindTypes() ? 1 : 0) +
                            trackables.TrackableOwnedTypes.length + (hasOwnedTypes() ? 1 : 0);
        }

        /**
         * Holds the child views looked up once when the row is created. It also keeps the layout
         * the row was inflated from, so bindHolder can tell title rows from item rows.
         */
        public class TrackableViewHolder extends RecyclerView.ViewHolder {
            public ImageView iconView;
            public TextView countView;
            public TextView nameView;
            public int layoutId;

            public TrackableViewHolder(View v, int layoutId) {
                super(v);
                // Title rows have no icon, so iconView stays null for them. Only item rows read
                // it.
                if (layoutId == R.layout.listitem_usertbinfo) {
                    iconView = (ImageView) v.findViewById(R.id.imgIcon);
                    countView = (TextView) v.findViewById(R.id.txtCount);
                    nameView = (TextView) v.findViewById(R.id.txtName);
                } else {
                    countView = (TextView) v.findViewById(R.id.txtCount);
                    nameView = (TextView) v.findViewById(R.id.txtName);
                }
                this.layoutId = layoutId;
            }

        }
    }
}
