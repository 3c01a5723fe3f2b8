// Stands in for the phone's call-log ("call_log") and contacts ("com.android.contacts") content providers.
package stubs.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class PhoneProvider extends ContentProvider {
  public static final String CALL_LOG = "call_log", CONTACTS = "com.android.contacts";
  private static final int CALLS = 1, RAW_CONTACTS = 2, DATA = 3, PHONES = 4;
  private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
  static {
    MATCHER.addURI(CALL_LOG, "calls", CALLS);
    MATCHER.addURI(CONTACTS, "raw_contacts", RAW_CONTACTS);
    MATCHER.addURI(CONTACTS, "data", DATA);
    MATCHER.addURI(CONTACTS, "data/phones", PHONES);
  }
  private SQLiteOpenHelper helper;

  private static class Db extends SQLiteOpenHelper {
    Db(Context context) { super(context, "phone.db", null, 1); }

    @Override public void onCreate(SQLiteDatabase db) {
      db.execSQL("CREATE TABLE calls(_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT,"
          + " type INTEGER, date INTEGER, duration INTEGER)");
      db.execSQL("CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY AUTOINCREMENT)");
      db.execSQL("CREATE TABLE data(_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
          + " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
      // Every data row plus its contact's display name: the latest name row's display name, else its given name.
      db.execSQL("CREATE VIEW data_view AS SELECT d.*, (SELECT COALESCE(n.data1, n.data2) FROM data n"
          + " WHERE n.raw_contact_id = d.raw_contact_id AND n.mimetype = 'vnd.android.cursor.item/name'"
          + " ORDER BY n._id DESC LIMIT 1) AS display_name FROM data d");
      db.execSQL("CREATE VIEW phone_view AS SELECT * FROM data_view"
          + " WHERE mimetype = 'vnd.android.cursor.item/phone_v2'");
    }

    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
  }

  @Override public boolean onCreate() {
    helper = new Db(getContext());
    return true;
  }

  /** The table written to for a URI; throws for URIs this provider does not serve. */
  private static String table(Uri uri) {
    switch (MATCHER.match(uri)) {
      case CALLS: return "calls";
      case RAW_CONTACTS: return "raw_contacts";
      case DATA: return "data";
      case PHONES: throw new UnsupportedOperationException("read-only: " + uri);
      default: throw new IllegalArgumentException("Unknown URI " + uri);
    }
  }

  @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    int match = MATCHER.match(uri);
    String from = match == DATA ? "data_view" : match == PHONES ? "phone_view" : table(uri);
    Cursor c = helper.getReadableDatabase().query(from, projection, selection, selectionArgs, null, null, sortOrder);
    c.setNotificationUri(getContext().getContentResolver(), uri);
    return c;
  }

  @Override public Uri insert(Uri uri, ContentValues values) {
    long id = helper.getWritableDatabase().insert(table(uri), "_id", values == null ? new ContentValues() : values);
    if (id < 0) return null;
    notify(uri);
    return ContentUris.withAppendedId(uri, id);
  }

  @Override public int delete(Uri uri, String selection, String[] selectionArgs) {
    // Rows are removed at once here and a raw contact's data rows stay; the contacts provider
    // instead only marks a raw contact deleted unless a sync adapter asks.
    int n = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    if (n > 0) notify(uri);
    return n;
  }

  @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    int n = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    if (n > 0) notify(uri);
    return n;
  }

  /**
   * Null for every URI in this stub, while the platform providers return MIME types.
   */
  @Override public String getType(Uri uri) { return null; }

  private void notify(Uri uri) { getContext().getContentResolver().notifyChange(uri, null); }
}
