/*
 * Lists a user's souvenirs and expands a tapped souvenir's icon into a preview image that grows to
 * cover the list. onProfileLoaded installs a SouvenirAdapter, and doRefresh does the same after
 * fetching the profile for the user id in SessionPrefs. The adapter sorts by title when it is
 * created and can re-sort by title or by newest discovery date from the options menu. Every view
 * holder shares the fragment's one previewImage and its one previewAnimator, so a new expansion
 * cancels the running one and removes its listeners. The preview closes when it is tapped or when
 * back reaches handleKeyEvent, and onStart replays the expansion if it was left visible.
 */
package com.evrevia.activity.fragments.usercache;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.activity.fragments.base.BaseFragment;
import com.evrevia.annotation.InjectView;
import com.evrevia.api.GcApiClient;
import com.evrevia.api.SessionPrefs;
import com.evrevia.gcapi_new.AnotherUserProfileRequest;
import com.evrevia.gcapi_new.interfaces.IGCApiCallback;
import com.evrevia.gcapi_new.interfaces.IGCApiResult;
import com.evrevia.gcapi_new.results.GetUserProfileResult;
import com.evrevia.util.BitmapUtils;
import com.evrevia.util.DateFormatter;
import com.nineoldandroids.animation.ValueAnimator;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.Comparator;

public class SouvenirsFragment extends BaseFragment implements UserProfileView {
    @InjectView(id = android.R.id.list) private RecyclerView list;
    @InjectView(id = R.id.emptyview) private View emptyView;

    @InjectView(id = R.id.imgPreview) private ImageView previewImage;

    /**
     * The inflated tree is kept and handed back by onCreateView, so the injected views survive the
     * view being recreated.
     */
    private View rootView;

    /**
     * Shared by onStart and every item tap; its listeners use only getAnimatedFraction, from 0 to
     * 1, and never the int values.
     */
    private ValueAnimator previewAnimator = ValueAnimator.ofInt(0, 100);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the sort items appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView != null) {
           return rootView;//save UI
        }

        rootView = inflater.inflate(R.layout.frag_souvenirs, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (previewImage != null) {
            // The listener prints and returns true, so it consumes every key event sent to the
            // preview view.
            previewImage.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    System.out.println(keyCode);
                    System.out.println(event);
                    return true;
                }
            });
        }

        // A preview left visible is grown again, starting from whatever size and position its
        // layout params hold now.
        if (previewImage != null && previewImage.getVisibility() == View.VISIBLE) {
            final AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) previewImage.getLayoutParams();
            // The start rectangle is copied because the listener writes into the same layoutParams
            // object on every frame.
            final Rect bounds = new Rect(layoutParams.x, layoutParams.y, layoutParams.x + layoutParams.width, layoutParams.y + layoutParams.height);

            // Cancelling and clearing first stops an earlier listener from writing to the preview
            // at the same time.
            previewAnimator.cancel();
            previewAnimator.removeAllUpdateListeners();

            previewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float valAnimator = valueAnimator.getAnimatedFraction();
                    // Width and height move linearly from the start size to the list's size, e.g.
                    // start width 100, list width 500 and fraction 0.5 give 100 + 400 * 0.5 = 300.
                    layoutParams.width = bounds.width() + (int) ((float) (list.getWidth() - bounds.width()) * valAnimator);
                    layoutParams.height = bounds.height() + (int) ((float) (list.getHeight() - bounds.height()) * valAnimator);
                    // x and y shrink toward 0, so the preview ends at the top-left corner and
                    // covers the list; a left of 40 at fraction 0.5 gives 20.
                    layoutParams.x = (int)(bounds.left * (1f - valAnimator));
                    layoutParams.y = (int)(bounds.top * (1f - valAnimator));

                    previewImage.setLayoutParams(layoutParams);

                    // At fraction 1 the listener removes itself, so the finished animation writes
                    // the layout params no more.
                    if (valAnimator == 1) {
                        previewAnimator.removeAllUpdateListeners();
                    }
                }
            });
            previewAnimator.setDuration(200).start();
        }
    }

    public void doRefresh() {
        // The id comes from SessionPrefs and not from the profile passed to onProfileLoaded.
        new AnotherUserProfileRequest(getActivity(), SessionPrefs.getUserId(), new IGCApiCallback(){

            @Override
            public void onCompleted(Exception exception, IGCApiResult gcApiResult){
                // On an error or a null result the list is left as it was.
                if(exception != null || gcApiResult == null){
                    return;
                }

                GetUserProfileResult profile = (GetUserProfileResult) gcApiResult;
                list.setAdapter(new SouvenirAdapter(profile.Profile.Souvenirs));
                // Unlike onProfileLoaded, the adapter is set even when the array is empty, and
                // then the list and the empty view swap visibility.
                boolean empty = profile.Profile.Souvenirs.length == 0;
                emptyView.setVisibility(empty ? View.VISIBLE : View.INVISIBLE);
                list.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.mnu_souvenir, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both sort items cast the list's adapter, and do nothing until a SouvenirAdapter has
        // been set.
        switch (item.getItemId()) {
            case R.id.doSortByDate:
                if (list.getAdapter() != null) ((SouvenirAdapter)list.getAdapter()).sortByDate();
                return true;
            case R.id.doSortByTitle:
                if (list.getAdapter() != null) ((SouvenirAdapter)list.getAdapter()).sortByTitle();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onProfileLoaded(GetUserProfileResult profileResult) {
        // If the injected list is not there yet, the profile is dropped.
        if (list == null) return;

        // The layout manager is set here, before any adapter is given to the list.
        list.setHasFixedSize(false);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Tapping the preview hides it but leaves its size and position alone; the next item tap
        // sets both again.
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewImage.setVisibility(View.INVISIBLE);
            }
        });

        // With no souvenirs no adapter is set, so both sort menu items do nothing.
        if(profileResult.Profile.Souvenirs.length == 0){
            emptyView.setVisibility(View.VISIBLE);
            list.setVisibility(View.INVISIBLE);
        }else{
            list.setAdapter(new SouvenirAdapter(profileResult.Profile.Souvenirs));
        }
    }

    @Override
    public boolean handleKeyEvent(KeyEvent keyEvent) {
        // Back is consumed only while the preview is showing; returning false otherwise leaves the
        // key to the caller.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && previewImage.getVisibility() == View.VISIBLE) {
            previewImage.setVisibility(View.INVISIBLE);
            return true;
        }

        return false;
    }

    private class SouvenirAdapter extends RecyclerView.Adapter<SouvenirAdapter.SouvenirViewHolder> {
        /**
         * This is the profile's own array, sorted in place, so each new order also shows in the
         * profile result passed in.
         */
        private GetUserProfileResult.Souvenirs[] souvenirs;

        public void sortByTitle() {
            Arrays.sort(souvenirs, new Comparator() {
                //Compares the title of each Souvenir
                @Override
                public int compare(Object a, Object b) {
                    return compareTitle((GetUserProfileResult.Souvenirs) a, (GetUserProfileResult.Souvenirs) b);
                }

                public int compareTitle(GetUserProfileResult.Souvenirs a, GetUserProfileResult.Souvenirs b){
                    // String.compareTo compares char codes, so the order is case-sensitive:
                    // "Zebra" comes before "apple".
                    return a.Title.compareTo(b.Title);
                }
            });

            // Every row is bound again, because any position may now hold a different souvenir.
            notifyDataSetChanged();
        }

        public void sortByDate() {
            Arrays.sort(souvenirs, new Comparator() {
                //Compares the discovery date of each Souvenir, newest first
                @Override
                public int compare(Object a, Object b) {
                    return compareDateDiscovered((GetUserProfileResult.Souvenirs) a, (GetUserProfileResult.Souvenirs) b);
                }

                public int compareDateDiscovered(GetUserProfileResult.Souvenirs a, GetUserProfileResult.Souvenirs b){
                    // Comparing b to a reverses the parsed dates' natural order, so the newest
                    // comes first.
                    return GcApiClient.parseDate(b.DateDiscovered).compareTo(GcApiClient.parseDate(a.DateDiscovered));
                }
            });

            notifyDataSetChanged();
        }

        public SouvenirAdapter(GetUserProfileResult.Souvenirs[] souvenirsArray){
            this.souvenirs = souvenirsArray;
            // A new adapter therefore always starts in title order, whatever order the profile
            // gave.
            sortByTitle();
        }

        @Override
        public SouvenirViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.souvenir_item, parent, false);
            final SouvenirViewHolder holder = new SouvenirViewHolder(v);

            // The listener is set once per holder and reads the holder's fields at click time, so
            // it uses the souvenir bound most recently.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int[] l = new int[2];
                    v.findViewById(R.id.imgIcon).getLocationOnScreen(l);
                    int[] l2 = new int[2];
                    list.getLocationOnScreen(l2);

                    final AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) holder.previewView.getLayoutParams();

                    layoutParams.width = v.findViewById(R.id.imgIcon).getMeasuredWidth();
                    layoutParams.height = v.findViewById(R.id.imgIcon).getMeasuredHeight();
                    // Subtracting the list's screen position from the icon's gives the icon's
                    // position inside the list, e.g. an icon at (60, 400) and a list at (0, 150)
                    // give x 60, y 250.
                    layoutParams.x = l[0] - l2[0];
                    layoutParams.y = l[1] - l2[1];

                    holder.previewView.setLayoutParams(layoutParams);

                    // The previous souvenir's picture is cleared so it does not flash before the
                    // new placeholder is set.
                    holder.previewView.setImageDrawable(null);
                    holder.previewView.setVisibility(View.VISIBLE);

                    final Rect bounds = new Rect(layoutParams.x, layoutParams.y, layoutParams.x + layoutParams.width, layoutParams.y + layoutParams.height);
                    final AbsoluteLayout.LayoutParams internalLayout = (AbsoluteLayout.LayoutParams) holder.previewView.getLayoutParams();

                    // This must come before addUpdateListener, or an earlier expansion would keep
                    // writing to the same preview view.
                    previewAnimator.cancel();
                    previewAnimator.removeAllUpdateListeners();

                    previewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            float valAnimator = valueAnimator.getAnimatedFraction();
                            internalLayout.width = bounds.width() + (int) ((float) (list.getWidth() - bounds.width()) * valAnimator);
                            internalLayout.height = bounds.height() + (int) ((float) (list.getHeight() - bounds.height()) * valAnimator);
                            internalLayout.x = (int)(bounds.left * (1f - valAnimator));
                            internalLayout.y = (int)(bounds.top * (1f - valAnimator));

                            holder.previewView.setLayoutParams(internalLayout);

                            if (valAnimator == 1) {
                                previewAnimator.removeAllUpdateListeners();
                            }
                        }
                    });
                    previewAnimator.setDuration(200).start();

                    // The icon's current drawable is shown as a placeholder while the full-size
                    // image at imagePath loads.
                    Picasso.with(MainApplication.getAppContext())
                            .load(holder.imagePath)
                            .placeholder(BitmapUtils.bitmapToDrawable(BitmapUtils.drawableToBitmap(holder.iconView.getDrawable())))
                            .into(holder.previewView);
                }
            });

            return holder;
        }

        @Override
        public void onBindViewHolder(SouvenirViewHolder holder, int position) {
            // The discovery date is parsed and formatted again each time a row is bound.
            holder.dateView.setText(DateFormatter.formatFullDate(GcApiClient.parseDate(souvenirs[position].DateDiscovered)));
            holder.descriptionView.setText(souvenirs[position].Information.trim());
            holder.nameView.setText(souvenirs[position].Title);
            // These are stored on the holder so the click listener can read them at click time.
            holder.imagePath = souvenirs[position].ImagePath;
            holder.thumbPath = souvenirs[position].ThumbPath;
            holder.aboutTheArtist = souvenirs[position].AboutTheArtist;
            holder.artistView.setText(souvenirs[position].ArtistName);

            // The row icon is the thumbnail, which the click listener reuses as the preview's
            // placeholder.
            Picasso.with(MainApplication.getAppContext())
                .load(souvenirs[position].ThumbPath)
                .into(holder.iconView);
        }

        @Override
        public int getItemCount(){
            return souvenirs.length;
        }

        public class SouvenirViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView descriptionView;
            public TextView dateView;
            public TextView artistView;
            public ImageView iconView;
            public ImageView previewView;
            public String imagePath;
            public String thumbPath;
            public String aboutTheArtist;


            public SouvenirViewHolder(View v){
                super(v);

                iconView = (ImageView)v.findViewById(R.id.imgIcon);
                descriptionView = (TextView) v.findViewById(R.id.txtDescription);
                dateView = (TextView) v.findViewById(R.id.txtDateEarned);
                nameView = (TextView) v.findViewById(R.id.txtName);
                artistView = (TextView) v.findViewById(R.id.txtArtist);
                // All holders share the fragment's single preview image
                previewView = SouvenirsFragment.this.previewImage;
            }
        }
    }
}
