/*
 * Response listing a user's bookmark lists with their identifiers, flags and item counts, plus the
 * call status; sortBookmarkLists reorders that array by name.
 */
package com.evrevia.gcapi_new.results;

import com.evrevia.gcapi_new.interfaces.IGCApiResult;

import java.util.Arrays;
import java.util.Comparator;

public class BookmarkListsByUserIDResult implements IGCApiResult
{
	public static class BookmarkLists
	{
		public String ListDescription;
		public String ListGUID;
		public int ListID;
		public boolean ListIsArchived;
		public boolean ListIsPublic;
		public boolean ListIsShared;
		public boolean ListIsSpecial;
		public String ListName;
        public int ListTypeID;
		public int NumberOfItems;
	}

	public BookmarkLists[] BookmarkLists;
	public Status Status;

    /**
     * Sort the BookmarkLists element by ListName
     */
    public void sortBookmarkLists() {
        // Sorts the array in place, ignoring case, by ListName, so 'beta', 'Alpha' becomes
        // 'Alpha', 'beta'. A null array or a null ListName throws NullPointerException.
        Arrays.sort(BookmarkLists, new Comparator<BookmarkLists>() {
            @Override
            public int compare(BookmarkLists bookmarkList1, BookmarkLists bookmarkList2) {
                return bookmarkList1.ListName.compareToIgnoreCase(bookmarkList2.ListName);
            }
        });
    }

	@Override
	public Status getStatus()
	{
		return this.Status;
	}
}
