/*
 * Builds its field and clear button in code and routes every user action to the SearchListener.
 * The search key, Enter or picking an earlier term go through search, which records the term and
 * reports it; Back, and the clear button on an empty field, go through closeSearch. closeSearch
 * only tells the listener, so with a listener set the box stays visible until something calls
 * hideCircularly. revealFromMenuItem stores the circle centre in revealCenterX and revealCenterY,
 * and hideCircularly reuses it, so a hide after a reveal shrinks back to the same point.
 */
package com.evrevia.searchbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrevia.searchbar.reveal.RevealView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A search field with a clear button and a list of earlier searches. It opens with a circle
 * growing from a menu item and closes the same way, when it sits in a RevealView container;
 * elsewhere it just appears and disappears. It starts closed (gone) unless the layout gives it a
 * visibility.
 */
public class SearchBox extends LinearLayout {

    /**
     * Milliseconds, used for both the opening and the closing circle.
     */
    private static final long REVEAL_DURATION = 300;

    private final AutoCompleteTextView searchField;
    private SearchListener listener;
    private SearchHistoryProvider historyProvider;
    /**
     * Circle centre in the container's coordinates, set by revealFromMenuItem and reused by
     * hideCircularly and fullRadius; 0,0 until the first reveal.
     */
    private int revealCenterX;
    private int revealCenterY;

    public SearchBox(Context context) {
        this(context, null);
    }

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Reads the raw android:visibility attribute, so a layout that gives any visibility keeps
        // it, while a box created in code starts gone.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "visibility") == null) {
            setVisibility(GONE);
        }

        searchField = new AutoCompleteTextView(context);
        searchField.setSingleLine(true);
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // With threshold 1, matching earlier searches show after one typed character.
        searchField.setThreshold(1);
        // Zero width with weight 1 gives the field all the width the clear button leaves.
        addView(searchField, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        ImageButton clearButton = new ImageButton(context);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setBackgroundColor(Color.TRANSPARENT);
        addView(clearButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action and a hardware Enter both search; only ACTION_DOWN
                // counts, so one Enter press searches once.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    search();
                    return true;
                }
                return false;
            }
        });
        // Picking an earlier search runs it again.
        searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                search();
            }
        });
        searchField.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is taken on key-up and consumed, so it never reaches the activity; on a
                // closed box closeSearch does nothing, but the key is still consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    closeSearch();
                    return true;
                }
                return false;
            }
        });
        // The button clears a typed term; on an empty field it closes the search.
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchField.getText().length() == 0) {
                    closeSearch();
                } else {
                    searchField.setText("");
                    if (listener != null) {
                        listener.onSearchCleared();
                    }
                }
            }
        });
    }

    public void setSearchListener(SearchListener listener) {
        this.listener = listener;
    }

    public void setHint(String hint) {
        searchField.setHint(hint);
    }

    public void setSearchString(String text) {
        searchField.setText(text);
        // The cursor goes after the text, so typing continues at the end.
        searchField.setSelection(searchField.getText().length());
    }

    public String getSearchText() {
        return searchField.getText().toString();
    }

    public void setSearchHistoryProvider(SearchHistoryProvider provider) {
        historyProvider = provider;
        // Fills the drop-down at once from the stored history.
        updateHistory();
    }

    private void updateHistory() {
        if (historyProvider != null) {
            // A new adapter each time, since getHistory returns a fresh list built from the stored
            // string.
            searchField.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, historyProvider.getHistory()));
        }
    }

    private void search() {
        String term = searchField.getText().toString();
        // The term is recorded before the listener runs, so it reaches the history even if
        // onSearch changes the field.
        searchField.dismissDropDown();
        if (historyProvider != null) {
            // add skips blank terms, but onSearch still gets them, even an empty string.
            historyProvider.add(term);
            updateHistory();
        }
        if (listener != null) {
            listener.onSearch(term);
        }
    }

    /**
     * Opens the search box, growing it from the centre of the menu item with the given id.
     */
    public void revealFromMenuItem(int menuItemId, Activity activity) {
        // Made visible first, so the box can be drawn as the circle grows; outside a RevealView it
        // simply appears.
        setVisibility(VISIBLE);
        View item = activity.findViewById(menuItemId);
        if (getParent() instanceof RevealView) {
            View container = (View) getParent();
            // When the menu item view is not found, the circle grows from the container's
            // top-right corner.
            revealCenterX = container.getWidth();
            revealCenterY = 0;
            if (item != null) {
                int[] itemPos = new int[2];
                int[] containerPos = new int[2];
                item.getLocationInWindow(itemPos);
                container.getLocationInWindow(containerPos);
                // Window positions are subtracted to get the item's centre in container
                // coordinates: an item at x 980, width 96, in a container at x 0 gives centre x
                // 980 + 48 = 1028.
                revealCenterX = itemPos[0] - containerPos[0] + item.getWidth() / 2;
                revealCenterY = itemPos[1] - containerPos[1] + item.getHeight() / 2;
            }
            // The radius grows from 0 to fullRadius, which reaches the container's farthest
            // corner.
            animateReveal((RevealView) container, 0, fullRadius(container), false);
        }
        // SHOW_IMPLICIT only asks for the keyboard; the system may leave it hidden.
        searchField.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
        }
        if (listener != null) {
            listener.onSearchOpened();
        }
    }

    /**
     * Hides the search box, shrinking it back to the point it was revealed from.
     */
    public void hideCircularly(Activity activity) {
        hideKeyboard(activity);
        // A box that is already hidden is not animated again, it just stays gone.
        if (getParent() instanceof RevealView && getVisibility() == VISIBLE) {
            View container = (View) getParent();
            animateReveal((RevealView) container, fullRadius(container), 0, true);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Ends an open search: the term is cleared and the listener is told, which closes the box;
     * without a listener the box is hidden at once. A closed box stays as it is.
     */
    public void closeSearch() {
        // A box that is not open does not notify the listener again.
        if (getVisibility() != VISIBLE) {
            return;
        }
        hideKeyboard(getContext());
        searchField.dismissDropDown();
        // Clearing the text means the next reveal starts with an empty field.
        searchField.setText("");
        if (listener != null) {
            listener.onSearchClosed();
        } else {
            setVisibility(GONE);
        }
    }

    private void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        }
    }

    private float fullRadius(View container) {
        // Distance to the farthest corner: centre 1028,48 in a 1080 by 144 container gives dx
        // 1028, dy 96 and a radius of about 1032.5.
        float dx = Math.max(revealCenterX, container.getWidth() - revealCenterX);
        float dy = Math.max(revealCenterY, container.getHeight() - revealCenterY);
        return (float) Math.hypot(dx, dy);
    }

    private void animateReveal(final RevealView revealView, float from, float to, final boolean hideAtEnd) {
        // The target is set again before each animation, so the container draws this view through
        // a circle at the current centre.
        revealView.setRevealTarget(new RevealView.RevealTarget(revealCenterX, revealCenterY, this));
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(REVEAL_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                revealView.setRevealRadius((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // startReveal and stopReveal bracket the frames in which setRevealRadius is
                // called.
                revealView.startReveal();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                revealView.stopReveal();
                if (hideAtEnd) {
                    // Hiding waits for the end of the shrink, so the box does not vanish before
                    // the circle has closed.
                    setVisibility(GONE);
                }
            }
        });
        animator.start();
    }

    /**
     * Earlier search terms, newest first, kept in the shared preferences file of the given name.
     */
    public static class SearchHistoryProvider {
        private static final String KEY_HISTORY = "history";
        /**
         * Only the ten newest terms are kept.
         */
        private static final int MAX_ENTRIES = 10;

        private final SharedPreferences prefs;

        public SearchHistoryProvider(Context context, String name) {
            prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        public List<String> getHistory() {
            // The history is one string joined with newlines, which is why add turns newlines
            // inside a term into spaces.
            String stored = prefs.getString(KEY_HISTORY, "");
            List<String> history = new ArrayList<String>();
            if (stored.length() > 0) {
                // An empty string would split into one empty entry, hence the length check.
                history.addAll(Arrays.asList(stored.split("\n")));
            }
            return history;
        }

        /**
         * Puts the term first; an earlier copy of it is dropped, and so is the oldest entry past
         * the limit. Blank terms are not kept.
         */
        public void add(String term) {
            term = term.replace('\n', ' ').trim();
            if (term.length() == 0) {
                return;
            }
            List<String> history = getHistory();
            // Removing an equal earlier copy moves a repeated term to the front: [b, a, c] with
            // add("a") becomes [a, b, c].
            history.remove(term);
            history.add(0, term);
            while (history.size() > MAX_ENTRIES) {
                history.remove(history.size() - 1);
            }
            StringBuilder joined = new StringBuilder();
            for (String entry : history) {
                if (joined.length() > 0) {
                    joined.append('\n');
                }
                joined.append(entry);
            }
            prefs.edit().putString(KEY_HISTORY, joined.toString()).apply();
        }
    }
}
