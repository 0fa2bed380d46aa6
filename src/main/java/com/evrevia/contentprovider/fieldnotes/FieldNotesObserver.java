/*
 * Content observer whose callbacks run through a Handler on the creating thread; on API 16 and
 * later the one-argument callback is routed to the URI form with a null URI.
 */
package com.evrevia.contentprovider.fieldnotes;

import android.annotation.SuppressLint;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;

@SuppressLint("NewApi")
public class FieldNotesObserver extends ContentObserver {

  public FieldNotesObserver() {
    super(new Handler());
  }

  @Override
  public void onChange(final boolean selfChange) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
      onChange(selfChange, null);
    else
      super.onChange(selfChange);
  }
}
