/*
 * Keeps the app's log queue in the field-notes content provider: queued logs are stored with their
 * attachment images and handed to the uploader, while draft logs are stored already marked
 * submitted. Next to the table it keeps an in-memory set of cache codes that have a found-type
 * note. A query fills that set when the class loads, and each queued log or saved draft adds to
 * it, so hasFoundCode answers without a query. Day summaries count submitted rows by type for one
 * calendar day and render the counts with log-type icons.
 */
package com.evrevia.contentprovider.fieldnotes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.CursorLoader;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.widget.Toast;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.api.LogEntryKind;
import com.evrevia.api.SessionPrefs;
import com.evrevia.logtype.LogType;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.geocache.Attachment;
import com.evrevia.geocache.CacheImage;
import com.evrevia.geocache.DraftLog;
import com.evrevia.geocache.LogEntry;
import com.evrevia.sync.FieldnoteUploader;
import com.evrevia.util.BitmapUtils;
import com.evrevia.util.CacheDirs;
import com.evrevia.util.DateFormatter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.Vector;

public class FieldNoteStore {
  /**
   * Codes with a found, attended or webcam-photo note, whether or not submitted; shared by all
   * callers and replaced with an empty set by clearSubmitted.
   */
  private static Vector<String> submittedCodes;
  /**
   * Reusable update values for markSubmitted; only ever holds Submitted=1.
   */
  private static ContentValues submittedValues = new ContentValues();
  static {
    submittedValues.put("Submitted", 1);
    submittedCodes = new Vector<String>();
    // The selection picks rows by type alone, so queued notes count too; a code is added once per
    // matching row, so duplicates are possible.
    Cursor projection = MainApplication.getAppContentResolver().query(GCDContentProvider.fieldNotesUri,
        new String[] {"Code"},//projection
        "TYPE='" + LogType.FOUND_IT.name + "' OR TYPE='"
            + LogType.ATTENDED.name + "' OR TYPE='"
            + LogType.WEBCAM_PHOTO_TAKEN.name + "'",//selection
        null,//selectionargs
        null);//sortorder
    if (projection.moveToFirst()) {
      do {
        submittedCodes.add(projection.getString(0));
      } while (projection.moveToNext());
    }
    projection.close();
  }

  /**
   * Column order fixes the cursor indexes read by getUnsubmitted and getLogsForCode, e.g. index 3
   * is Type and 11 is ImageCount.
   */
  private static String[] columns = new String[] {"_id", "Code", "Name",
      "Type", "Date", "Comment", "LogStyle",
      "Submitted", "Favorite", "Dipped", "Dropped",
      "ImageCount"};

  public static CursorLoader createLoader(Context ctx) {
    // Submitted ASC lists queued notes (0) before sent ones (1), each group newest first.
    return new CursorLoader(ctx, GCDContentProvider.fieldNotesUri, columns, null, null, "Submitted ASC, "
        + "Date DESC");
  }

  public static Vector<ContentValues> getUnsubmitted() {
    Cursor projection = MainApplication.getAppContentResolver().query(GCDContentProvider.fieldNotesUri, columns,
        "Submitted = 0", null, "Date DESC");
    Vector<ContentValues> result = new Vector<ContentValues>();
    if (projection.moveToFirst()) {
      do {
        // Index 7 (Submitted) is skipped because toValues always writes 0 there, which matches
        // this query's selection.
        result.add(toValues(projection.getInt(0), //
            projection.getString(1), //
            projection.getString(2), //
            LogType.fromName(projection.getString(3)), //
            projection.getString(4), //
            projection.getString(5), //
            LogEntryKind.valueOf(projection.getString(6)), //
            (projection.getInt(8) == 1),//
            projection.getString(9),//dipped
            projection.getString(10),//dropped
            projection.getInt(11)));//imagecount
      } while (projection.moveToNext());
    }
    projection.close();
    return result;
  }

  public static void markSubmitted(long fieldNoteEntryId) {
    // Sets Submitted to 1 on the single row with this _id, which drops it from getUnsubmitted.
    MainApplication.getAppContentResolver().update(GCDContentProvider.fieldNotesUri, submittedValues,
        "_id = " + fieldNoteEntryId, null);
  }

  public static SpannableString getDaySummary(Date startOfDay) {
    // Found sums the three found-like types, and other is what remains of the day's submitted
    // total, e.g. 5 rows with 2 found and 1 DNF give other = 2.
    int found = countLogsOfType(startOfDay, LogType.FOUND_IT) + countLogsOfType(startOfDay, LogType.ATTENDED)
        + countLogsOfType(startOfDay, LogType.WEBCAM_PHOTO_TAKEN);
    int dnf = countLogsOfType(startOfDay, LogType.DIDNT_FIND_IT);
    int other = countLogsOnDay(startOfDay) - dnf - found;
    String result = "";
    if (found > 0)
      result += found + "x F ";
    if (dnf > 0)
      result += dnf + "x N ";
    if (other > 0)
      result += other + "x O ";

    // Trim drops the trailing space; found 2 and dnf 1 give "2x F 1x N", with F at index 3 and N
    // at index 8.
    result = result.trim();
    SpannableString ss = new SpannableString(result);
    // Apart from these letters the text holds only digits, x and spaces, so indexOf finds the
    // single character the icon replaces.
    if (found > 0) {
      ss = setIconSpan(LogType.FOUND_IT, result.indexOf("F"), ss);
    }
    if (dnf > 0) {
      ss = setIconSpan(LogType.DIDNT_FIND_IT, result.indexOf("N"), ss);
    }
    if (other > 0) {
      ss = setIconSpan(LogType.WRITE_NOTE, result.indexOf("O"), ss);
    }
    return ss;

  }

  /**
   * Replaces the one character at startIndex with the log type's icon; any failure, including an
   * out-of-range index, is swallowed and ss comes back without that span.
   */
  private static SpannableString setIconSpan(LogType logType, int startIndex, SpannableString ss) {
    try {
      ImageSpan span = new ImageSpan(logType.getIcon());
      Field mVerticalAlignmentField = null;
      try {
        // Reflection writes DynamicDrawableSpan's private alignment field, and 1 is the value of
        // ALIGN_BASELINE; if the field can't be found or set, the span keeps its default
        // alignment.
        mVerticalAlignmentField = DynamicDrawableSpan.class.getDeclaredField("mVerticalAlignment");
        mVerticalAlignmentField.setAccessible(true);
      } catch (Exception e) {} // ignore
      if (mVerticalAlignmentField != null) {
        try {
          mVerticalAlignmentField.set(span, 1);
        } catch (Exception e) {} // ignore
      }
      ss.setSpan(span, startIndex, startIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    } catch (Exception e) {} // ignore

    return ss;
  }

  public static void deleteAll() {
    // Passes no selection, so what gets removed is decided entirely by the provider behind
    // imageCleanupUri.
    MainApplication.getAppContentResolver().delete(GCDContentProvider.imageCleanupUri, null, null);
  }

  /**
   * Counts submitted rows of one type whose Date falls between 00:00:00 and 23:59:59 of the given
   * day; returns -1 only if the query yields no row.
   */
  private static int countLogsOfType(Date date, LogType logType) {
    String sqlDate = DateFormatter.formatIsoDate(date);
    Cursor count = MainApplication.getAppContentResolver().query(GCDContentProvider.fieldNotesUri, new String[] {"COUNT(_id)"},
        "Submitted = 1 AND " + "Datetime(Date)>=Datetime('" + sqlDate
            + " 00:00:00') AND Datetime(Date)<=Datetime('" + sqlDate + " 23:59:59') AND "
            + "Type=" + DatabaseUtils.sqlEscapeString(logType.name), null, null);
    int result = -1;
    if (count.moveToFirst()) {
      result = count.getInt(0);
    }
    count.close();
    return result;
  }

  /**
   * Same day window as countLogsOfType without the type filter, giving the total that
   * getDaySummary subtracts from.
   */
  private static int countLogsOnDay(Date date) {
    String sqlDate = DateFormatter.formatIsoDate(date);
    Cursor count = MainApplication.getAppContentResolver().query(GCDContentProvider.fieldNotesUri, new String[] {"COUNT(_id)"},
        "Submitted = 1 AND " + "Datetime(Date)>=Datetime('" + sqlDate
            + " 00:00:00') " + "AND Datetime(Date)<=Datetime('" + sqlDate + " 23:59:59')", null, null);
    int result = -1;
    if (count.moveToFirst()) {
      result = count.getInt(0);
    }
    count.close();
    return result;
  }

  public static boolean hasFoundCode(String code) {
    // Answers from the in-memory set only, so queued and draft found-type notes count without a
    // query.
    return submittedCodes.contains(code);
  }

  /**
   * Stores each list as its toString text, e.g. [A, B], in the Dipped or Dropped column.
   */
  private static ContentValues toValues(int id, //
      String code, //
      String name, //
      LogType type, //
      String date, //
      String comment, //
      LogEntryKind logstyle, //
      boolean isFavorite,//
      ArrayList<String> dipped,//
      ArrayList<String> dropped, //
      int imagesCount) {
    return toValues(id, code, name, type, date, comment, logstyle, isFavorite, dipped.toString(), dropped.toString(), imagesCount);
  }

  private static ContentValues toValues(int id, //
      String code, //
      String name, //
      LogType type, //
      String date, //
      String comment, //
      LogEntryKind logstyle, //
      boolean isFavorite,//
      String dipped,//
      String dropped, //
      int imagesCount) {
    ContentValues cv = new ContentValues();
    // Carried under the key id: getUnsubmitted passes the row's _id, and buildValues passes -1
    // until queueLog overwrites it with the inserted row id.
    cv.put("id", id);
    cv.put("Code", code);
    cv.put("Name", name);
    cv.put("Type", type.name);
    cv.put("Date", date);
    cv.put("Comment", comment);
    cv.put("LogStyle", logstyle.toString());
    // Values built here always describe a queued row.
    cv.put("Submitted", 0);
    cv.put("Favorite", isFavorite ? 1 : 0);
    cv.put("Dipped", dipped);
    cv.put("Dropped", dropped);
    cv.put("ImageCount", imagesCount);
    return cv;
  }

  private static ContentValues buildValues(final String code, final String name, final LogType type, final Date date,
      final String comment, final LogEntryKind logstyle, final boolean isFavorite, final ArrayList<String> dipped,
      final ArrayList<String> dropped, final int attachmentsCount) {
    // The date is stored as formatDateTimeSeconds text; -1 marks the id as not yet known.
    return toValues(-1, code, name, type, DateFormatter.formatDateTimeSeconds(date), comment, logstyle, isFavorite, dipped, dropped,
        attachmentsCount);
  }

  public static void queueLog(final String code, //
      final String name, //
      final LogType type, //
      final Date date, //
      final String comment, //
      final LogEntryKind logstyle, //
      final boolean isFavorite,//
      final ArrayList<String> dipped, //
      final ArrayList<String> dropped) {
    // With no attachments the task still runs, so the insert and toast still happen later, on the
    // main thread.
    queueLog(code, name, type, date, comment, logstyle, isFavorite, dipped, dropped, new ArrayList<Attachment>());
  }

  public static void queueLog(final String code, //
      final String name, //
      final LogType type, //
      final Date date, //
      final String comment, //
      final LogEntryKind logstyle, //
      final boolean isFavorite,//
      final ArrayList<String> dipped, //
      final ArrayList<String> dropped, //
      final ArrayList<Attachment> attachments) {
    // Image files are written off the main thread, and onPostExecute inserts the rows on the main
    // thread only after every file is written, so each attachment's fileName is set before its row
    // is stored.
    new AsyncTask<Void, ArrayList<Attachment>, Void>() {

      @Override
      protected Void doInBackground(Void... arg0) {
        // write each attachment image to a file with a random name
        for (Attachment attachment : attachments) {
          try {
            // A random name keeps attachments from overwriting each other; on IOException the
            // attachment keeps its previous fileName and its row is still inserted below.
            String tempName = UUID.randomUUID().toString();
            BitmapUtils.saveAsJpeg(attachment.bitmap, CacheDirs.getImageCacheFile(tempName));
            attachment.fileName = tempName;
          } catch (IOException e) {
          }
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void arg0) {
        // ImageCount is the list size, so it also counts attachments whose file failed to save.
        ContentValues cv = buildValues(code, name, type, date, comment, logstyle, isFavorite, dipped, dropped, attachments.size());
        Uri inserted = MainApplication.getAppContentResolver().insert(GCDContentProvider.fieldNotesUri, cv);
        if (!FieldNoteStore.hasFoundCode(code) && LogType.isFound(type)) {
          FieldNoteStore.submittedCodes.add(code);
        }
        // The provider returns the new row's URI, whose last segment is the row id; writing it
        // into cv gives the attachment rows and the uploader the real id.
        cv.put("id", Long.parseLong(inserted.getLastPathSegment()));
        // store attachments
        for (Attachment attachment : attachments) {
          ContentValues attachmentsToInsert = new ContentValues();
          // FnId links each image row to its note's _id, the link getLogsForCode queries by.
          attachmentsToInsert.put("FnId", cv.getAsLong("id"));
          attachmentsToInsert.put("FileCaption", attachment.caption);
          attachmentsToInsert.put("FileName", attachment.fileName);
          MainApplication.getAppContentResolver().insert(GCDContentProvider.fieldNoteImagesUri, attachmentsToInsert);
        }
        FieldnoteUploader.addLog(cv);
        // Field-note style and regular logs get different confirmation texts.
        int id = logstyle.equals(LogEntryKind.FIELDNOTE) ? R.string.fieldnote_in_queue : R.string.log_in_queue;
        Toast.makeText(MainApplication.getAppContext(), MainApplication.getAppContext().getString(id), Toast.LENGTH_SHORT).show();
      }
    }.execute((Void) null);

  }

  public static void queueLog(final String code, //
      final String name, //
      final LogType type, //
      final Date date, //
      final String comment, //
      final LogEntryKind logstyle, //
      final boolean isFavorite) {
    queueLog(code, name, type, date, comment, logstyle, isFavorite, new ArrayList<String>(), new ArrayList<String>());
  }

  /**
   * Stores a draft as a note already marked submitted, so getUnsubmitted never returns it; it
   * still counts in day summaries and shows in getLogsForCode.
   */
  public static void saveDraftLog(DraftLog log) {
    ContentValues cv = new ContentValues();
    cv.put("Code", log.cacheCode);
    cv.put("Name", log.cacheName);
    cv.put("Type", log.logType.name);
    cv.put("Date", DateFormatter.formatDateTimeSeconds(log.getDate()));
    cv.put("Comment", log.logText);
    cv.put("LogStyle", LogEntryKind.FIELDNOTE.toString());
    cv.put("Submitted", 1); // mark as already submitted, so not to be submitted as a field note
    cv.put("Favorite", 0);
    MainApplication.getAppContentResolver().insert(GCDContentProvider.fieldNotesUri, cv);
    if (!FieldNoteStore.hasFoundCode(log.cacheCode) && LogType.isFound(log.logType)) {
      FieldNoteStore.submittedCodes.add(log.cacheCode);
    }
  }

  public static void clearSubmitted() {
    // Empties the whole code set, then removes every submitted row; queued rows stay.
    submittedCodes = new Vector<String>();
    MainApplication.getAppContentResolver().delete(GCDContentProvider.fieldNotesUri, "Submitted = 1", null);
  }

  public static String[] getSubmittedCodes() {
    // Returns a new array, so callers cannot change the set through it.
    return submittedCodes.toArray(new String[submittedCodes.size()]);
  }

  /**
   * Turns every stored note for one code, queued or submitted, into LogEntry objects credited to
   * the current user, newest first, each with its attachment images.
   */
  public static Vector<LogEntry> getLogsForCode(String code) {
    Vector<LogEntry> result = new Vector<LogEntry>();
    Cursor projection = MainApplication.getAppContentResolver().query(GCDContentProvider.fieldNotesUri, columns,
        "Code=" + DatabaseUtils.sqlEscapeString(String.valueOf(code)), null, "Date DESC");
    if (projection.moveToFirst()) {
      do {
        new LogEntry();
        LogEntry log = new LogEntry();
        log.setText(projection.getString(5));
        try {
          // If the stored date can't be parsed, the raw column text is shown instead.
          Date d = DateFormatter.parseDateTime(projection.getString(4));
          log.date = DateFormatter.formatLongDate(d);
        } catch (ParseException e) {
          log.date = projection.getString(4);
        }
        log.type = LogType.fromName(projection.getString(3));
        log.finder = SessionPrefs.getUserName();
        // Maps row ids to the top of the long range in reverse, e.g. _id 5 gives Long.MAX_VALUE -
        // 5, so later rows get smaller logIds.
        log.logId = Long.MAX_VALUE - projection.getInt(0);
        log.finderId = SessionPrefs.getUserId();
        log.images = new Vector<CacheImage>();
        Cursor attachmentsProjection = MainApplication.getAppContentResolver().query(GCDContentProvider.fieldNoteImagesUri,
            new String[] {"FileCaption", "FileName"},
            "FnId = " + projection.getInt(0), null, null);
        try {
          if (attachmentsProjection.moveToFirst()) {
            do {
              CacheImage image = new CacheImage();
              image.source = CacheImage.ImageSource.LOGS;
              image.url = "";
              image.name = attachmentsProjection.getString(0);
              // url ends up holding the stored file name, the random name given in queueLog.
              image.url = attachmentsProjection.getString(1);
              image.logId = log.logId;
              log.images.add(image);
            } while (attachmentsProjection.moveToNext());
          }
        } finally {
          // Closed in finally, so a failure while reading images still closes this cursor.
          if (attachmentsProjection != null) {
            attachmentsProjection.close();
          }
        }
        result.add(log);
      } while (projection.moveToNext());
    }
    projection.close();
    return result;
  }

}
