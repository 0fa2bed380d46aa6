package com.evrevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.evrevia.R;
import com.evrevia.activity.base.BaseListActivity;
import com.evrevia.cache.task.BatchCacheDownloadTask;
import com.evrevia.gcapi_new.GetBookmarkListByGuidApi;
import com.evrevia.gcapi_new.GetBookmarkListsForUserApi;
import com.evrevia.gcapi_new.interfaces.IGCApiCallback;
import com.evrevia.gcapi_new.interfaces.IGCApiResult;
import com.evrevia.gcapi_new.results.BookmarkListByGuidResult;
import com.evrevia.gcapi_new.results.BookmarkListsByUserIDResult;
import com.evrevia.sync.ResultCallback;

import java.util.Vector;

/**
 * The user's bookmark lists. A tapped list's caches are downloaded into the live database and
 * shown in the cache list.
 */
public class BMListsActivity extends BaseListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bmlists);
        getListView().setEmptyView(findViewById(R.id.emptyview));
        new GetBookmarkListsForUserApi(this, new IGCApiCallback() {
            @Override
            public void onCompleted(Exception ex, IGCApiResult result) {
                showLists(ex, (BookmarkListsByUserIDResult) result);
            }
        });
    }

    private void showLists(Exception ex, BookmarkListsByUserIDResult result) {
        if (ex != null || result == null || result.getStatus() == null || !result.getStatus().isOK() || result.BookmarkLists == null) {
            Toast.makeText(this, R.string.error_loading_bms, Toast.LENGTH_SHORT).show();
            return;
        }
        result.sortBookmarkLists();
        setListAdapter(new ArrayAdapter<BookmarkListItem>(this, android.R.layout.simple_list_item_1, BookmarkListItem.of(result.BookmarkLists)));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        BookmarkListItem item = (BookmarkListItem) getListAdapter().getItem(position);
        new GetBookmarkListByGuidApi(this, item.list.ListGUID, new IGCApiCallback() {
            @Override
            public void onCompleted(Exception ex, IGCApiResult result) {
                importList(ex, (BookmarkListByGuidResult) result);
            }
        });
    }

    private void importList(Exception ex, BookmarkListByGuidResult result) {
        if (ex != null || result == null || result.getStatus() == null || !result.getStatus().isOK() || result.BookmarkList == null) {
            Toast.makeText(this, R.string.error_loading_bms, Toast.LENGTH_SHORT).show();
            return;
        }
        Vector<String> codes = new Vector<String>();
        for (BookmarkListByGuidResult.BookmarkList entry : result.BookmarkList) {
            codes.add(entry.CacheCode);
        }
        new BatchCacheDownloadTask(this).start(new ResultCallback() {
            @Override
            public void onResult(Object r) {
                startActivity(new Intent(BMListsActivity.this, CacheListActivity.class).putExtra("com.evrevia.extra.livedata", true));
            }
        }, codes);
    }

    /**
     * A list as the list view shows it: its name and its number of caches.
     */
    private static class BookmarkListItem {
        final BookmarkListsByUserIDResult.BookmarkLists list;

        BookmarkListItem(BookmarkListsByUserIDResult.BookmarkLists list) {
            this.list = list;
        }

        static BookmarkListItem[] of(BookmarkListsByUserIDResult.BookmarkLists[] lists) {
            BookmarkListItem[] items = new BookmarkListItem[lists.length];
            for (int i = 0; i < lists.length; i++) {
                items[i] = new BookmarkListItem(lists[i]);
            }
            return items;
        }

        @Override
        public String toString() {
            return list.ListName + " (" + list.NumberOfItems + ")";
        }
    }
}
