/*
 * Shows how many geocaches a user has found and hidden, broken down by cache type, with a title
 * row above each group that has types. UserCacheAdapter first adds an OTHER entry to any group
 * whose per-type counts sum to less than its total, then sorts each group from the highest count
 * down. Rows are addressed by position: row 0 is the first title, followed by the find types,
 * then, when both groups exist, a second title and the hide types. getItemViewType,
 * onBindViewHolder and getItemCount all rely on this one layout, and each view type is a layout
 * resource id that onCreateViewHolder inflates directly.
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

import com.evrevia.R;
import com.evrevia.activity.fragments.base.BaseFragment;
import com.evrevia.annotation.InjectView;
import com.evrevia.enums.CacheType;
import com.evrevia.gcapi_new.results.GetUserProfileResult;

import java.util.Arrays;
import java.util.Comparator;

public class UserCachesFragment extends BaseFragment implements UserProfileView {
    @InjectView(id = android.R.id.list) private RecyclerView list;
    @InjectView(id = R.id.emptyview) private View emptyView;
    /**
     * Kept so onCreateView hands back the same tree, and with it the same injected views.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView != null) {
           return rootView;//save UI
        }

        rootView = inflater.inflate(R.layout.frag_usercachedata, container, false);
        return rootView;
    }

    @Override
    public void onProfileLoaded(GetUserProfileResult profileResult){
        // If the injected list is not there yet, the profile is dropped.
        if (list == null) return;

        list.setHasFixedSize(false);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The empty view is chosen from the two totals alone; otherwise the adapter builds the
        // rows.
        if((profileResult.Profile.Geocaches.GeocacheFindCount + profileResult.Profile.Geocaches.GeocacheHideCount) == 0){
            emptyView.setVisibility(View.VISIBLE);
            list.setVisibility(View.INVISIBLE);
        }else{
            list.setAdapter(new UserCacheAdapter(profileResult.Profile.Geocaches));
        }
    }

    @Override
    public boolean handleKeyEvent(KeyEvent keyEvent) {
        return false;
    }

    private class UserCacheAdapter extends RecyclerView.Adapter<UserCacheAdapter.UserCacheViewHolder> {
        /**
         * This is the profile's own object, and the constructor replaces its type arrays, so the
         * added OTHER entries also appear in the profile result.
         */
        private GetUserProfileResult.Geocaches geocaches;

        public UserCacheAdapter(GetUserProfileResult.Geocaches geocaches){
            this.geocaches = geocaches;

            //Caches not covered by the per-type counts are added as one extra type
            int findUserCount = 0;
            for (GetUserProfileResult.GeocacheTypes t : geocaches.GeocacheFindTypes) findUserCount += t.UserCount;
            // E.g. a find total of 120 with per-type counts summing to 100 appends an OTHER entry
            // of 20; a sum equal to or above the total adds nothing.
            if (findUserCount < geocaches.GeocacheFindCount) {
                this.geocaches.GeocacheFindTypes = Arrays.copyOf(this.geocaches.GeocacheFindTypes, this.geocaches.GeocacheFindTypes.length + 1);
                this.geocaches.GeocacheFindTypes[this.geocaches.GeocacheFindTypes.length - 1] = new GetUserProfileResult.GeocacheTypes();
                this.geocaches.GeocacheFindTypes[this.geocaches.GeocacheFindTypes.length - 1].UserCount = this.geocaches.GeocacheFindCount - findUserCount;
                this.geocaches.GeocacheFindTypes[this.geocaches.GeocacheFindTypes.length - 1].GeocacheTypeId = CacheType.OTHER.getId();
            }

            int hideUserCount = 0;
            for (GetUserProfileResult.GeocacheTypes t : geocaches.GeocacheHideTypes) hideUserCount += t.UserCount;
            if (hideUserCount < geocaches.GeocacheHideCount) {
                this.geocaches.GeocacheHideTypes = Arrays.copyOf(this.geocaches.GeocacheHideTypes, this.geocaches.GeocacheHideTypes.length + 1);
                this.geocaches.GeocacheHideTypes[this.geocaches.GeocacheHideTypes.length - 1] = new GetUserProfileResult.GeocacheTypes();
                this.geocaches.GeocacheHideTypes[this.geocaches.GeocacheHideTypes.length - 1].UserCount = this.geocaches.GeocacheHideCount - hideUserCount;
                this.geocaches.GeocacheHideTypes[this.geocaches.GeocacheHideTypes.length - 1].GeocacheTypeId = CacheType.OTHER.getId();
            }

            // Integer.compare(b, a) gives descending order, e.g. counts 5, 20, 12 become 20, 12,
            // 5; Arrays.sort on objects is stable, so equal counts keep their order.
            Arrays.sort(this.geocaches.GeocacheFindTypes, new Comparator() {
                @Override
                public int compare(Object a, Object b) {
                    return compareUserCount((GetUserProfileResult.GeocacheTypes)a, (GetUserProfileResult.GeocacheTypes)b);
                }

                public int compareUserCount(GetUserProfileResult.GeocacheTypes a, GetUserProfileResult.GeocacheTypes b){
                    return Integer.compare(b.UserCount, a.UserCount);
                }
            });

            Arrays.sort(this.geocaches.GeocacheHideTypes, new Comparator() {
                @Override
                public int compare(Object a, Object b) {
                    return compareUserCount((GetUserProfileResult.GeocacheTypes)a, (GetUserProfileResult.GeocacheTypes)b);
                }

                public int compareUserCount(GetUserProfileResult.GeocacheTypes a, GetUserProfileResult.GeocacheTypes b){
                    return Integer.compare(b.UserCount, a.UserCount);
                }
            });
        }

        @Override
        public UserCacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type is a layout id, so it is inflated as it is.
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(viewType, parent, false);
            UserCacheViewHolder holder = new UserCacheViewHolder(v, viewType);
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // When both groups exist the second title follows the find rows, e.g. 3 find types put
            // find rows at 1 to 3, the title at 4 and hide rows from 5.
            if (position == 0) return R.layout.listitem_usercacheinfo_title;
            if(hasHideTypes() && hasFindTypes()){
                if(position == geocaches.GeocacheFindTypes.length + 1){
                    return R.layout.listitem_usercacheinfo_title;
                }
            }

            return R.layout.listitem_usercacheinfo;
        }

        @Override
        public void onBindViewHolder(UserCacheViewHolder holder, int position){
            if(holder.layoutId == R.layout.listitem_usercacheinfo){
                GetUserProfileResult.GeocacheTypes type;

                if (hasFindTypes() && hasHideTypes()) {
                    // Find rows skip the first title; hide rows skip both titles and the find
                    // rows, e.g. 3 find types and position 5 give hide index 0.
                    if (position < geocaches.GeocacheFindTypes.length + 1) {
                        type = geocaches.GeocacheFindTypes[position - 1];
                    } else {
                        type = geocaches.GeocacheHideTypes[position - (geocaches.GeocacheFindTypes.length + 2)];
                    }
                } else if (hasHideTypes()) {
                    // With only one group there is a single title, so that group's index is the
                    // position minus 1.
                    type = geocaches.GeocacheHideTypes[position - 1];
                } else {
                    type = geocaches.GeocacheFindTypes[position - 1];
                }

                holder.nameView.setText(CacheType.fromId(type.GeocacheTypeId).getName());
                holder.countView.setText(Integer.toString(type.UserCount));
                // The name and the icon both come from the CacheType matched to the type id.
                holder.iconView.setImageResource(CacheType.fromId(type.GeocacheTypeId).cacheIcon);
            }else{
                // Title rows: with both groups, position 0 is the found title and the other title
                // is the hidden one; with one group, its title shows that group's total.
                if (hasFindTypes() && hasHideTypes()) {
                    if (position == 0) {
                        // The labels are literal text and not string resources.
                        holder.nameView.setText("Found Geocaches");
                        holder.countView.setText(Long.toString(geocaches.GeocacheFindCount));
                    } else {
                        holder.nameView.setText("Hidden Geocaches");
                        holder.countView.setText(Long.toString(geocaches.GeocacheHideCount));
                    }
                } else if (hasHideTypes()) {
                    holder.nameView.setText("Hidden Geocaches");
                    holder.countView.setText(Long.toString(geocaches.GeocacheHideCount));
                } else {
                    holder.nameView.setText("Found Geocaches");
                    holder.countView.setText(Long.toString(geocaches.GeocacheFindCount));
                }
            }
        }

        private boolean hasFindTypes() {
            return geocaches.GeocacheFindTypes.length > 0;
        }

        private boolean hasHideTypes() {
            return geocaches.GeocacheHideTypes.length > 0;
        }

        @Override
        public int getItemCount(){
            // E.g. 3 find types and 2 hide types give (3 + 1) + (2 + 1) = 7 rows; a group with no
            // types adds no title.
            int result = 0;

            // Show "Found Geocaches" / "Hidden Geocaches" when
            // there are any caches there
            result += geocaches.GeocacheFindTypes.length + (hasFindTypes() ? 1 : 0);
            result += geocaches.GeocacheHideTypes.length + (hasHideTypes() ? 1 : 0);

            return result;
        }

        public class UserCacheViewHolder extends RecyclerView.ViewHolder {
            public ImageView iconView;
            public TextView countView;
            public TextView nameView;
            /**
             * Remembers the view type so onBindViewHolder knows which fields were found; title
             * holders leave iconView null.
             */
            public int layoutId;

            public UserCacheViewHolder(View v, int layoutId){
                super(v);

                if (layoutId == R.layout.listitem_usercacheinfo) {
                    iconView = (ImageView) v.findViewById(R.id.imgIcon);
                    countView = (TextView) v.findViewById(R.id.txtCount);
                    nameView = (TextView) v.findViewById(R.id.txtName);
                }else{
                    countView = (TextView) v.findViewById(R.id.txtCount);
                    nameView = (TextView) v.findViewById(R.id.txtName);
                }

                this.layoutId = layoutId;
            }
        }
    }
}
