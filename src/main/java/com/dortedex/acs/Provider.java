/*
 * Exposes the tables named in Contract through a content provider backed by the shared Room
 * database. A static UriMatcher maps each request URI to a MatchUri ordinal, and a URI that ends
 * in a numeric segment selects one row by its _id. query, insert, bulkInsert, delete and update
 * each switch on that ordinal to pick the table and selection, then run the statement on the
 * helper from getSupportOpenHelper. After each write, except a failed insert, notifyChangeToUris
 * signals the request URI so that cursors registered in query can reload. The matcher is the only
 * state kept; the database is fetched again on every call.
 */
package com.dortedex.acs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.dortedex.acs.database.AcsRoomDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Only query is declared synchronized, so the write methods can run at the same time on different
 * threads.
 */
public class Provider extends ContentProvider {

    /**
     * The database name.
     */
    public static final String DB_NAME = "AcsProviderDatabase";
    /**
     * Appended after a column name to build the default sort clause, for example "_id ASC".
     */
    private static final String SORT_ORDER_ASCENDING = "ASC";
    private static final UriMatcher uriMatcher = new UriMatcher(0);

    static {
        // Every table registers two patterns: the bare table path, and table/# where # matches
        // only a numeric segment. The codes are MatchUri ordinals, so MatchUri.values()[code] in
        // each method recovers the constant.
        uriMatcher.addURI(Contract.AUTHORITY, Contract.SYSTEM.TABLE, MatchUri.SYSTEM.ordinal());
        uriMatcher.addURI(Contract.AUTHORITY, Contract.SYSTEM.TABLE + "/#", MatchUri.SYSTEM_ID.ordinal());

        uriMatcher.addURI(Contract.AUTHORITY, Contract.CAMERA.TABLE, MatchUri.CAMERA.ordinal());
        uriMatcher.addURI(Contract.AUTHORITY, Contract.CAMERA.TABLE + "/#", MatchUri.CAMERA_ID.ordinal());

        uriMatcher.addURI(Contract.AUTHORITY, Contract.MEDIA_PROFILE.TABLE, MatchUri.MEDIA_PROFILE.ordinal());
        uriMatcher.addURI(Contract.AUTHORITY, Contract.MEDIA_PROFILE.TABLE + "/#", MatchUri.MEDIA_PROFILE_ID.ordinal());

        uriMatcher.addURI(Contract.AUTHORITY, Contract.DEWARP_INFO.TABLE, MatchUri.DEWARP_INFO.ordinal());
        uriMatcher.addURI(Contract.AUTHORITY, Contract.DEWARP_INFO.TABLE + "/#", MatchUri.DEWARP_INFO_ID.ordinal());

        uriMatcher.addURI(Contract.AUTHORITY, Contract.SYSTEM_SSID.TABLE, MatchUri.SYSTEM_SSID.ordinal());
        uriMatcher.addURI(Contract.AUTHORITY, Contract.SYSTEM_SSID.TABLE + "/#", MatchUri.SYSTEM_SSID_ID.ordinal());
    }

    /**
     * Resolves the table, and for single-row URIs the selection, from the URI, builds the query,
     * and returns a cursor that watches the request URI.
     */
    @Nullable
    @Override
    public synchronized Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                                     @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // Every case that does not throw assigns a real table name, so this empty value is never
        // queried.
        String table = "";
        String query = selection;
        String[] queryArgs = selectionArgs;

        // Opened on each call rather than in onCreate.
        final SupportSQLiteDatabase database = getSupportOpenHelper().getReadableDatabase();

        switch (MatchUri.values()[uriMatcher.match(uri)]) {
            case SYSTEM:
                table = Contract.SYSTEM.TABLE;
                // The default order is applied only when the caller passes no sort order, and only
                // for whole-table URIs; single-row URIs keep the caller's value, which may be
                // null.
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = Contract.SYSTEM.ID + " " + SORT_ORDER_ASCENDING;
                }
                break;
            case SYSTEM_ID:
                table = Contract.SYSTEM.TABLE;
                query = Contract.SYSTEM.ID + " = ?";
                queryArgs = new String[]{uri.getLastPathSegment()};
                break;
            case CAMERA:
                table = Contract.CAMERA.TABLE;
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = BaseColumns._ID + " " + SORT_ORDER_ASCENDING;
                }
                break;
            case CAMERA_ID:
                table = Contract.CAMERA.TABLE;
                query = BaseColumns._ID + " = ?";
                queryArgs = new String[]{uri.getLastPathSegment()};
                break;
            case MEDIA_PROFILE:
                table = Contract.MEDIA_PROFILE.TABLE;
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = BaseColumns._ID + " " + SORT_ORDER_ASCENDING;
                }
                break;
            case MEDIA_PROFILE_ID:
                table = Contract.MEDIA_PROFILE.TABLE;
                query = BaseColumns._ID + " = ?";
                queryArgs = new String[]{uri.getLastPathSegment()};
                break;
            case DEWARP_INFO:
                table = Contract.DEWARP_INFO.TABLE;
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = BaseColumns._ID + " " + SORT_ORDER_ASCENDING;
                }
                break;
            case DEWARP_INFO_ID:
                table = Contract.DEWARP_INFO.TABLE;
                query = BaseColumns._ID + " = ?";
                queryArgs = new String[]{uri.getLastPathSegment()};
                break;
            case SYSTEM_SSID:
                table = Contract.SYSTEM_SSID.TABLE;
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = BaseColumns._ID + " " + SORT_ORDER_ASCENDING;
                }
                break;
            case SYSTEM_SSID_ID:
                table = Contract.SYSTEM_SSID.TABLE;
                query = BaseColumns._ID + " = ?";
                queryArgs = new String[]{uri.getLastPathSegment()};
                break;
            default:
                throw new IllegalStateException("Could not match URI.");
        }

        // A null projection selects all columns, and a null selection adds no WHERE clause, so a
        // bare table URI with no selection returns every row.
        final SupportSQLiteQuery q = SupportSQLiteQueryBuilder
                .builder(table)
                .columns(projection)
                .selection(query, queryArgs)
                .orderBy(sortOrder).create();
        Cursor cursor = database.query(q);

        // Registers the cursor for change notifications on the request URI, which the write
        // methods notify.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Inserts one row into the table that the URI names and returns that URI with the new row id
     * appended.
     */
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {

        final SupportSQLiteDatabase database = getSupportOpenHelper().getWritableDatabase();
        long insertId;
        final List<Uri> changeUris = new ArrayList<>();
        changeUris.add(uri);

        String table = "";

        // Only whole-table URIs are accepted; a URI ending in an id has no case here and throws.
        switch (MatchUri.values()[uriMatcher.match(uri)]) {
            case SYSTEM:
                table = Contract.SYSTEM.TABLE;
                break;
            case CAMERA:
                table = Contract.CAMERA.TABLE;
                break;
            case MEDIA_PROFILE:
                table = Contract.MEDIA_PROFILE.TABLE;
                break;
            case DEWARP_INFO:
                table = Contract.DEWARP_INFO.TABLE;
                break;
            case SYSTEM_SSID:
                table = Contract.SYSTEM_SSID.TABLE;
                break;
            default:
                throw new IllegalStateException("Could not match URI.");
        }

        // CONFLICT_NONE applies no ON CONFLICT clause, so a constraint violation fails this row.
        insertId = database.insert(table, SQLiteDatabase.CONFLICT_NONE, values);

        // On failure it returns null without notifying, so observers are not told about a change
        // that did not happen.
        if (insertId == -1) {
            return null;
        }

        Uri insertedUri = Uri.withAppendedPath(uri, Long.toString(insertId));

        // The table URI, not the new row URI, is notified.
        notifyChangeToUris(changeUris);
        return insertedUri;
    }

    /**
     * Upserts system rows, keyed on the pair system_id and remote_system_id, in a single
     * transaction, and returns how many rows were newly inserted. Rows changed by the update path
     * are not counted.
     */
    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        final SupportSQLiteDatabase database = getSupportOpenHelper().getWritableDatabase();
        int count = 0;
        final ContentValues[] contentValues = values;

        final List<Uri> changeUris = new ArrayList<>();
        changeUris.add(uri);

        // Only the SYSTEM table URI is supported; any other match throws before anything is
        // written.
        switch (MatchUri.values()[uriMatcher.match(uri)]) {
            case SYSTEM:
                database.beginTransaction();
                try {
                // Update existing systems; insert only those that did not exist yet
                for (ContentValues cValue: contentValues) {
                    // The key values are taken from the row's own ContentValues. String.valueOf
                    // turns a missing key into the text "null", which is then bound as the
                    // argument. An update count of zero or less sends the row to the insert below.
                    if (database.update(Contract.SYSTEM.TABLE, SQLiteDatabase.CONFLICT_NONE, cValue,
                            Contract.SYSTEM.SYSTEM_ID + " = ? AND " + Contract.SYSTEM.REMOTE_SYSTEM_ID + " = ?",
                            new String[]{String.valueOf(cValue.get(Contract.SYSTEM.SYSTEM_ID)),
                                    String.valueOf(cValue.get(Contract.SYSTEM.REMOTE_SYSTEM_ID))}) <= 0) {
                        // A failed insert returns -1, so it adds nothing to count.
                        if (database.insert(Contract.SYSTEM.TABLE, SQLiteDatabase.CONFLICT_NONE, cValue) != -1) {
                            count++;
                        }
                    }
                }
                // Marking success before endTransaction commits every row together; an exception
                // thrown earlier skips this, and endTransaction in the finally block then rolls
                // the whole batch back.
                database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                break;
            default:
                throw new IllegalStateException("Could not match URI.");
        }
        // Notification happens after the transaction ends, even when count is zero.
        notifyChangeToUris(changeUris);
        return count;
    }

    /**
     * Deletes matching rows from the table that the URI names and returns how many were removed.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        final SupportSQLiteDatabase database = getSupportOpenHelper().getWritableDatabase();
        String table = "";
        String query = selection;
        String[] queryArgs = selectionArgs;
        int affectedRows;

        final List<Uri> changeUris = new ArrayList<>();
        changeUris.add(uri);

        // As in query, a single-row URI replaces the caller's selection with "_id = ?" bound to
        // the last path segment.
        switch (MatchUri.values()[uriMatcher.match(uri)]) {
            case SYSTEM:
                table = Contract.SYSTEM.TABLE;
                break;
            case SYSTEM_ID:
                queryArgs = new String[]{uri.getLastPathSegment()};
                query = Contract.SYSTEM.ID + " = ?";
                table = Contract.SYSTEM.TABLE;
                break;
            case CAMERA:
                table = Contract.CAMERA.TABLE;
                break;
            case CAMERA_ID:
                queryArgs = new String[]{uri.getLastPathSegment()};
                query = BaseColumns._ID + " = ?";
                table = Contract.CAMERA.TABLE;
                break;
            case MEDIA_PROFILE:
                table = Contract.MEDIA_PROFILE.TABLE;
                break;
            case MEDIA_PROFILE_ID:
                queryArgs = new String[]{uri.getLastPathSegment()};
                query = BaseColumns._ID + " = ?";
                table = Contract.MEDIA_PROFILE.TABLE;
                break;
            case DEWARP_INFO:
                table = Contract.DEWARP_INFO.TABLE;
                break;
            case DEWARP_INFO_ID:
                queryArgs = new String[]{uri.getLastPathSegment()};
                query = BaseColumns._ID + " = ?";
                table = Contract.DEWARP_INFO.TABLE;
                break;
            case SYSTEM_SSID:
                table = Contract.SYSTEM_SSID.TABLE;
                break;
            case SYSTEM_SSID_ID:
                queryArgs = new String[]{uri.getLastPathSegment()};
                query = BaseColumns._ID + " = ?";
                table = Contract.SYSTEM_SSID.TABLE;
                break;
            default:
                throw new IllegalStateException("Could not match URI.");
        }

        // With a null selection on a whole-table URI, every row in the table is deleted.
        affectedRows = database.delete(table, query, queryArgs);

        // Observers are notified even when no row was deleted.
        notifyChangeToUris(changeUris);
        return affectedRows;
    }

    /**
     * Applies values to the matching rows of the table that the URI names and returns how many
     * rows changed.
     */
    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        final SupportSQLiteDatabase database = getSupportOpenHelper().getWritableDatabase();
        int affectedRows;

        String query = selection;
        String[] queryArgs = selectionArgs;
        String table = "";

        final List<Uri> changeUris = new ArrayList<>();
        changeUris.add(uri);

        // Single-row URIs override the caller's selection in the same way as in delete.
        switch (MatchUri.values()[uriMatcher.match(uri)]) {
            case SYSTEM:
                table = Contract.SYSTEM.TABLE;
                break;
            case SYSTEM_ID:
                queryArgs = new String[]{uri.getLastPathSegment()};
                query = Contract.SYSTEM.ID + " = ?";
                table = Contract.SYSTEM.TABLE;
                break;
            case CAMERA:
                table = Contract.CAMERA.TABLE;
                break;
            case CAMERA_ID:
                queryArgs = new String[]{uri.getLastPathSegment()};
                query = BaseColumns._ID + " = ?";
                table = Contract.CAMERA.TABLE;
                break;
            case MEDIA_PROFILE:
                table = Contract.MEDIA_PROFILE.TABLE;
                break;
            case MEDIA_PROFILE_ID:
                queryArgs = new String[]{uri.getLastPathSegment()};
                query = BaseColumns._ID + " = ?";
                table = Contract.MEDIA_PROFILE.TABLE;
                break;
            case DEWARP_INFO:
                table = Contract.DEWARP_INFO.TABLE;
                break;
            case DEWARP_INFO_ID:
                queryArgs = new String[]{uri.getLastPathSegment()};
                query = BaseColumns._ID + " = ?";
                table = Contract.DEWARP_INFO.TABLE;
                break;
            case SYSTEM_SSID:
                table = Contract.SYSTEM_SSID.TABLE;
                break;
            case SYSTEM_SSID_ID:
                queryArgs = new String[]{uri.getLastPathSegment()};
                query = BaseColumns._ID + " = ?";
                table = Contract.SYSTEM_SSID.TABLE;
                break;
            default:
                throw new IllegalStateException("Could not match URI.");
        }

        // CONFLICT_NONE means a constraint violation fails the statement instead of replacing or
        // ignoring rows.
        affectedRows = database.update(table, SQLiteDatabase.CONFLICT_NONE, values, query, queryArgs);

        // The notification is sent regardless of affectedRows.
        notifyChangeToUris(changeUris);
        return affectedRows;
    }

    /**
     * Before onCreate the context can be null, and then nothing is notified. Passing a null
     * observer notifies every registered observer.
     */
    private void notifyChangeToUris(List<Uri> changeUris) {
        Context context = getContext();
        if (context != null) {
            for (Uri uri : changeUris) {
                context.getContentResolver().notifyChange(uri, null);
            }
        }
    }

    /**
     * Every data method goes through this, so all of them share the single database instance
     * returned by AcsRoomDatabase.
     */
    private SupportSQLiteOpenHelper getSupportOpenHelper() {
        return AcsRoomDatabase.Companion.getInstance().getOpenHelper();
    }

    /**
     * No MIME type is reported for any URI.
     */
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    /**
     * Reports success without doing any setup; the database is obtained later, on first use by a
     * data method.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The order of these constants fixes the match codes, because the codes are registered and
     * looked up by ordinal.
     */
    private enum MatchUri {
        SYSTEM,
        SYSTEM_ID,
        CAMERA,
        CAMERA_ID,
        MEDIA_PROFILE,
        MEDIA_PROFILE_ID,
        DEWARP_INFO,
        DEWARP_INFO_ID,
        SYSTEM_SSID,
        SYSTEM_SSID_ID
    }
}
