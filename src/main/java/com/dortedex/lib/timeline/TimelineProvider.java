/*
 * Exposes two SQLite tables, time_box and ui_event, through a content provider whose authority is
 * the app's package name plus ".timeline". Each of query, insert, update and delete maps the URI
 * through a static UriMatcher to a MatchUri constant and picks the table. For "/#" URIs it
 * replaces the caller's selection with an _id match on the last path segment. onCreate must run
 * before any of them, since it builds the database helper, passes the authority to
 * TimelineContract and registers the URI patterns.
 */
package com.dortedex.lib.timeline;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.dortedex.lib.log.AxisLog;

public class TimelineProvider extends ContentProvider {

    private static final String SORT_ORDER_ASCENDING = "ASC";
    private static final String AUTHORITY_SUFFIX = ".timeline";
    /**
     * Static, so it is shared by every instance of the provider; its codes are MatchUri ordinals,
     * which the CRUD methods turn back into constants through MatchUri.values().
     */
    private static final UriMatcher uriMatcher = new UriMatcher(0);
    /**
     * Set in onCreate and used by every CRUD method, so none of them works before onCreate has
     * run.
     */
    private CameraEventDatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new CameraEventDatabaseHelper(getContext());
        // Uses the same authority string that setupUriMatcher registers, so URIs built from the
        // contract resolve here.
        TimelineContract.setContractUris(getAuthority());
        setupUriMatcher();
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Returns no MIME type for any URI.
        return null;
    }

    /**
     * Synchronized with insert and update on this provider instance. For "/#" URIs the caller's
     * selection and arguments are ignored; for collection URIs an empty sortOrder becomes "_id
     * ASC".
     */
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder) {
        String table;
        String[] selectionArgsToUse;
        String orderBy = sortOrder;
        String selectionToUse;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String limit = null;

        switch (MatchUri.values()[uriMatcher.match(uri)]) {
            case TIME_BOX:
                table = "time_box";
                selectionToUse = selection;
                selectionArgsToUse = selectionArgs;
                if (TextUtils.isEmpty(orderBy)) {
                    orderBy =  BaseColumns._ID + " " + SORT_ORDER_ASCENDING;
                }
                break;
            case TIME_BOX_ID:
                table = "time_box";
                // For a URI like ".../time_box/12", the query becomes "_id = ?" with the argument
                // "12".
                selectionToUse = BaseColumns._ID + " = ?";
                selectionArgsToUse = new String[] { uri.getLastPathSegment() };
                break;
            case CAMERA_EVENT:
                table = "ui_event";
                selectionToUse = selection;
                selectionArgsToUse = selectionArgs;
                if (TextUtils.isEmpty(orderBy)) {
                    orderBy = BaseColumns._ID + " " + SORT_ORDER_ASCENDING;
                }
                break;
            case CAMERA_EVENT_ID:
                table = "ui_event";
                selectionToUse = BaseColumns._ID + " = ?";
                selectionArgsToUse = new String[] { uri.getLastPathSegment() };
                break;
            case CAMERA_EVENT_LIMIT_ONE:
                table = "ui_event";
                selectionToUse = selection;
                selectionArgsToUse = selectionArgs;
                // Combined with the default "_id ASC" order, this returns the matching ui_event
                // row with the lowest _id unless the caller supplies its own order.
                limit = "1";
                if (TextUtils.isEmpty(orderBy)) {
                    orderBy = BaseColumns._ID + " " + SORT_ORDER_ASCENDING;
                }
                break;
            default:
                throw new IllegalStateException("Could not match URI.");
        }
        return db.query(table, projection, selectionToUse , selectionArgsToUse, null, null, orderBy, limit);
    }

    /**
     * Only the two collection URIs are accepted here; any "/#" or limit_one URI throws.
     */
    public synchronized Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table;

        switch (MatchUri.values()[uriMatcher.match(uri)]) {
            case TIME_BOX:
                table = "time_box";
                break;
            case CAMERA_EVENT:
                table = "ui_event";
                break;
            default:
                throw new IllegalStateException("Could not match URI.");
        }

        // SQLiteDatabase.insert returns -1 on failure, for example when a time_box row repeats an
        // existing start_time, end_time, serial_number and video_source combination.
        long id = db.insert(table, null, values);
        if (id == -1) {
            return null;
        }
        // Inserting into ".../ui_event" and getting row id 7 yields ".../ui_event/7".
        return Uri.withAppendedPath(uri, Long.toString(id));
    }

    /**
     * Accepts the collection and "/#" URIs of both tables but not limit_one, which reaches the
     * default branch and throws.
     */
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table;
        String[] selectionArgsToUse;
        String selectionToUse;

        switch (MatchUri.values()[uriMatcher.match(uri)]) {
            case TIME_BOX:
                table = "time_box";
                selectionToUse = selection;
                selectionArgsToUse = selectionArgs;
                break;
            case TIME_BOX_ID:
                table = "time_box";
                selectionToUse = BaseColumns._ID + " = ?";
                selectionArgsToUse = new String[] { uri.getLastPathSegment() };
                break;
            case CAMERA_EVENT:
                table = "ui_event";
                selectionToUse = selection;
                selectionArgsToUse = selectionArgs;
                break;
            case CAMERA_EVENT_ID:
                table = "ui_event";
                selectionToUse = BaseColumns._ID + " = ?";
                selectionArgsToUse = new String[] { uri.getLastPathSegment() };
                break;
            default:
                throw new IllegalStateException("Could not match URI.");
        }
        return db.update(table, values, selectionToUse, selectionArgsToUse);
    }

    /**
     * Deleting time_box rows also removes the ui_event rows that reference them, through the ON
     * DELETE CASCADE key that onOpen enables on writable connections.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Defaults to time_box, so the two TIME_BOX cases only need to override the selection.
        String table = "time_box";
        String selectionToUse = selection;
        String[] selectionArgsToUse = selectionArgs;

        switch (MatchUri.values()[uriMatcher.match(uri)]) {
            case TIME_BOX:
                break;
            case TIME_BOX_ID:
                selectionToUse = BaseColumns._ID + " = ?";
                selectionArgsToUse = new String[] { uri.getLastPathSegment() };
                break;
            case CAMERA_EVENT:
                table = "ui_event";
                break;
            case CAMERA_EVENT_ID:
                table = "ui_event";
                selectionToUse = BaseColumns._ID + " = ?";
                selectionArgsToUse = new String[] { uri.getLastPathSegment() };
                break;
            default:
                throw new IllegalStateException("Could not match URI.");
        }
        return db.delete(table, selectionToUse, selectionArgsToUse);
    }

    /**
     * "#" matches only digits, so "ui_event/limit_one" does not collide with "ui_event/#".
     */
    private void setupUriMatcher() {
        uriMatcher.addURI(getAuthority(), "time_box", MatchUri.TIME_BOX.ordinal());
        uriMatcher.addURI(getAuthority(), "time_box/#", MatchUri.TIME_BOX_ID.ordinal());
        uriMatcher.addURI(getAuthority(), "ui_event", MatchUri.CAMERA_EVENT.ordinal());
        uriMatcher.addURI(getAuthority(), "ui_event/#", MatchUri.CAMERA_EVENT_ID.ordinal());
        uriMatcher.addURI(getAuthority(), "ui_event/limit_one", MatchUri.CAMERA_EVENT_LIMIT_ONE.ordinal());
    }

    /**
     * For a package named "com.example.app" this gives "com.example.app.timeline".
     */
    private String getAuthority() {
        return getContext().getPackageName() + AUTHORITY_SUFFIX;
    }

    /**
     * Ordinals double as UriMatcher codes, so each constant's position fixes the code it is
     * registered with.
     */
    private enum MatchUri {
        TIME_BOX,
        TIME_BOX_ID,
        CAMERA_EVENT,
        CAMERA_EVENT_ID,
        CAMERA_EVENT_LIMIT_ONE,
    }

    /**
     * Creates the schema on first open, rebuilds it on any version change, and enables foreign
     * keys on writable connections.
     */
    private static final class CameraEventDatabaseHelper extends SQLiteOpenHelper {
        private static final String DB_NAME = "TimelineProviderDatabase";
        /**
         * Changing this number makes onUpgrade drop and recreate both tables on existing installs.
         */
        private static final int DB_VERSION = 5;

        /**
         * The UNIQUE clause makes a repeated combination of the four columns fail on insert.
         */
        private static final String SQL_CREATE_TIME_BOX_TABLE = "CREATE TABLE time_box ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "start_time LONG, "
            + "end_time LONG, "
            + "serial_number TEXT, "
            + "video_source INTEGER, "
            + "partial INTEGER, "
            + "UNIQUE (start_time, "
            + "end_time, "
            + "serial_number, "
            + "video_source)"
            + ")";

        /**
         * ON CONFLICT REPLACE means inserting a row with the same start_time, id and timebox_id
         * deletes the old row and stores the new one under a new _id.
         */
        private static final String SQL_CREATE_CAMERA_EVENT_TABLE = "CREATE TABLE ui_event ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "timebox_id INTEGER, "
            + "id TEXT, "
            + "original_start_time LONG, "
            + "original_end_time LONG, "
            + "start_time LONG, "
            + "end_time LONG, "
            + "ui_type TEXT, "
            + "metadata TEXT, "
            + "width INTEGER, "
            + "height INTEGER, "
            + "frame_rate INTEGER, "
            + "UNIQUE (start_time"
                    + ", id, timebox_id) ON CONFLICT REPLACE, "
            + "FOREIGN KEY (timebox_id) REFERENCES time_box"
            + "(_id) ON UPDATE CASCADE ON DELETE CASCADE "
            + ")";

        /**
         * Covers the same four columns as the table's UNIQUE clause.
         */
        private static final String SQL_CREATE_TIMEBOX_ALL_COLUMNS_INDEX = "CREATE UNIQUE INDEX "
            + "timebox_all_columns_index ON time_box ("
            + "start_time, "
            + "end_time, "
            + "serial_number, "
            + "video_source"
            + ")";

        CameraEventDatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_TIME_BOX_TABLE);
            db.execSQL(SQL_CREATE_CAMERA_EVENT_TABLE);
            db.execSQL(SQL_CREATE_TIMEBOX_ALL_COLUMNS_INDEX);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // All stored rows are discarded rather than migrated.
            AxisLog.i("Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS time_box");
            db.execSQL("DROP TABLE IF EXISTS ui_event");
            // IF EXISTS keeps this harmless, since SQLite drops a table's indexes together with
            // the table.
            db.execSQL("DROP INDEX IF EXISTS timebox_all_columns_index");
            onCreate(db);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            if (!db.isReadOnly()) {
                db.execSQL("PRAGMA foreign_keys=ON;");
            }
        }
    }
}
