/*
 * onSearchClosed comes after SearchBox has emptied the field and hidden the keyboard, but before
 * anything hides the box.
 */
package com.evrevia.searchbar;

/**
 * Told what the user does with a SearchBox.
 */
public interface SearchListener {

    void onSearchOpened();

    void onSearchClosed();

    void onSearchCleared();

    /**
     * The term as typed, when the user starts the search.
     */
    void onSearch(String searchTerm);
}
