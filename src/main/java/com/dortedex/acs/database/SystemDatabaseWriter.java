package com.dortedex.acs.database;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dortedex.acs.Contract;
import com.dortedex.acs.data.SystemInfo;
import com.dortedex.acs.remote.RemoteSystemInfo;
import com.dortedex.lib.log.AxisLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Writes system rows through the content provider. Blocking methods call the resolver directly.
 * Async methods go through an AsyncQueryHandler and return a token taken from tokenCounter.
 */
public class SystemDatabaseWriter {

    private static final String    SQL_WHERE_REMOTE_ACCESS_SERVER_ID = "remote_system_id = ?";
    private static final String    SQL_WHERE_DATABASE_ID             = "_id = ?";
    /**
     * Update, insert and delete requests share this counter. Tokens start at 1, so each request
     * from this writer gets its own token.
     */
    private              AtomicInteger tokenCounter                      = new AtomicInteger(0);
    private final        ContentResolver resolver;

    public SystemDatabaseWriter(final ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * Holds the writer weakly so that a pending request does not keep it alive. An update that
     * changed no rows is turned into an insert of the same values.
     */
    private static class SystemAsyncQueryHandler extends AsyncQueryHandler {

        private final WeakReference<SystemDatabaseWriter> systemDatabaseWriter;

        SystemAsyncQueryHandler(final SystemDatabaseWriter systemDatabaseWriter, final ContentResolver cr) {
            super(cr);
            this.systemDatabaseWriter = new WeakReference<>(systemDatabaseWriter);
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            // The cookie is the ContentValues handed to startUpdate. A result of 0 means no row
            // had that database id, so the values are inserted instead.
            if (result == 0 && cookie != null && cookie instanceof ContentValues) {
                SystemDatabaseWriter writer = systemDatabaseWriter.get();
                if (writer != null) {
                    writer.insertAsync((ContentValues) cookie);
                } else {
                    // The writer is gone, so the fallback insert is dropped.
                    AxisLog.e("WeakReference<SystemDatabaseWriter> was null!");
                }
            }
        }
    }

    /**
     * Update or Insert a system in the database. If the systems database id exists in the database
     * it will update the entry with the database id. Otherwise it will insert a new entry.
     * If the system can't be inserted, a RuntimeException is thrown. This method is blocking and
     * will make a blocking call to the content provider and will wait for the result before
     * returning.
     *
     * @param system The system to update or insert.
     *
     * @return The database id of the system that was inserted/updated.
     */
    public long updateOrInsert(final SystemInfo system) {
        ContentValues   values      = transform(system);
        return updateOrInsert(values, system.getDatabaseId());
    }

    /**
     * Update a system in the database.
     * This method simply sends a request to the ContentProvider to update the system and will
     * return shortly after the request has been placed. This is an asynchronous operation and the
     * database might not have been changed when the method returns.
     * If the system cannot be found in the database it will also be inserted into the database.
     *
     * @param system The system to update or insert.
     *
     * @return The identifier used to update the system. It can be used to identify the request and
     * match it with results.
     */
    public int updateOrInsertAsync(final SystemInfo system) {
        ContentValues values  = transform(system);
        int           tokenId = tokenCounter.incrementAndGet();

        // The values serve as both the update payload and the cookie, so a fallback insert writes
        // exactly what the update tried to write.
        new SystemAsyncQueryHandler(this, resolver).startUpdate(tokenId, values, Contract.SYSTEM.CONTENT_URI, values, SQL_WHERE_DATABASE_ID,
                                                                new String[] {String.valueOf(system.getDatabaseId())});
        return tokenId;
    }

    /**
     * Update or insert a system in the database with the given {@code values}. If the variable
     * {@code databaseId} exists in the database it will update that row. If it does not exist it
     * will instead insert the values.
     *
     * @param values     The new values of the system to update.
     * @param databaseId The id of the system to update.
     *
     * @return The database id of the system that was updated/inserted.
     */
    public long updateOrInsert(final ContentValues values, final long databaseId) {
        // Any count other than 1, including 0 for an unknown id, leads to an insert. A failed
        // insert throws RuntimeException.
        int count = resolver.update(Contract.SYSTEM.CONTENT_URI, values, SQL_WHERE_DATABASE_ID, new String[] {String.valueOf(databaseId)});

        // If the system couldn't be found, insert it instead.
        if (count != 1) {
            return insert(values);
        } else {
            return databaseId;
        }
    }

    /**
     * Update or insert multiple remote systems in bulk. This method is more efficient than adding
     * each system single by single and should for example be used when all systems connected to the
     * ACS should be inserted
     *
     * @param remoteSystemInfos The list of systems to update/insert.
     */
    public void updateOrInsert(final List<RemoteSystemInfo> remoteSystemInfos) {
        // Only these four columns are set per system. An empty list sends an empty array to
        // bulkInsert.
        ContentValues[] array = new ContentValues[remoteSystemInfos.size()];
        for (int i = 0; i < remoteSystemInfos.size(); ++i) {
            RemoteSystemInfo remoteSystemInfo = remoteSystemInfos.get(i);
            ContentValues    values           = new ContentValues();

            values.put("system_id", remoteSystemInfo.getServerId());
            values.put("name", remoteSystemInfo.getName());
            values.put("fingerprint", remoteSystemInfo.getFingerprint());
            values.put("remote_system_id", remoteSystemInfo.getRemoteAccessServerId());

            array[i] = values;
        }

        resolver.bulkInsert(Contract.SYSTEM.CONTENT_URI, array);
    }

    /**
     * Update or insert a system in the database using the {@code remoteAccessServerId} as an
     * identifier. Use this method if the internal database id of the system is unknown but the
     * backend id is.
     *
     * @param values               The new values of the system to update.
     * @param remoteAccessServerId The id the remote access server uses for the system.
     */
    public void updateOrInsert(final ContentValues values, final String remoteAccessServerId) {
        // An explicit remote_system_id in values wins over the argument. Otherwise the argument is
        // stored, so an insert after a missed update still carries the id.
        if (!values.containsKey("remote_system_id")) {
            values.put("remote_system_id", remoteAccessServerId);
        }

        int count = resolver.update(Contract.SYSTEM.CONTENT_URI, values, SQL_WHERE_REMOTE_ACCESS_SERVER_ID,
                                    new String[] {remoteAccessServerId});

        // If the system couldn't be found, insert it instead.
        if (count <= 0) {
            insert(values);
        }
    }

    /**
     * Delete a system from the database. The row will be deleted if the database ID is matching
     * with a row in the database. Nothing will happen otherwise. This is an asynchronous method
     * call and should be used if the execution will occur on the UI thread.
     *
     * @param system The system to delete.
     *
     * @return The identifier used for the delete request.
     */
    public int deleteAsync(final SystemInfo system) {
        int tokenId = tokenCounter.incrementAndGet();
        new SystemAsyncQueryHandler(this, resolver).startDelete(tokenId, null, Contract.SYSTEM.CONTENT_URI, SQL_WHERE_DATABASE_ID,
                                                                new String[] {Long.toString(system.getDatabaseId())});
        return tokenId;
    }

    /**
     * Delete all systems connected via a remote access server.
     *
     * @return The database ID of the deleted systems.
     */
    public List<Long> deleteAllRemoteSystems() {
        // With an empty list, SQLite treats the NOT IN () test as true. Every row with a non-empty
        // remote_system_id is then deleted.
        return deleteRemoteSystemsNotIn(Collections.<RemoteSystemInfo>emptyList());
    }

    /**
     * Delete all systems that is connected with the ACS and is not contained in the list of {@code
     * remoteSystemInfos}.
     * <p>
     * This method is used to delete systems that have been removed from the ACS.
     *
     * @param remoteSystemInfos A list of remote system infos that will be used to compare with the
     *                          database.
     *
     * @return A list with the database id's of the systems that was deleted.
     */
    public List<Long> deleteRemoteSystemsNotIn(List<RemoteSystemInfo> remoteSystemInfos) {
        List<Long> ids = new ArrayList<>();
        // The ids are collected first so that the deleted rows can be returned. The delete then
        // targets exactly those ids.
        try (Cursor cursor = resolver.query(Contract.SYSTEM.CONTENT_URI, new String[] {"_id"},
                                            getWhereForNotIn(remoteSystemInfos), null, null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            }
        }

        // Skipped when nothing matched, which would otherwise produce "_id IN ()".
        if (!ids.isEmpty()) {
            // The ids are longs, so they need no quoting. For example, ids 3 and 7 give "_id IN
            // (3,7)".
            String where = "_id IN (" + TextUtils.join(",", ids) + ")";
            resolver.delete(Contract.SYSTEM.CONTENT_URI, where, null);
        }

        return ids;
    }

    private ContentValues transform(final SystemInfo system) {
        ContentValues values = new ContentValues();

        // Remote systems leave address, port and is_port_mapped out, so an update keeps whatever
        // those columns hold. The reader ignores them for remote systems anyway.
        if (!system.hasRemoteAccess()) {
            values.put("address", system.getAddress());
            values.put("port", system.getPort());
            values.put("is_port_mapped", system.isPortMapped());
        }

        values.put("system_id", system.getSystemId());
        values.put("remote_system_id", system.getRemoteSystemId());
        values.put("name", system.getName());
        values.put("nbr_of_cameras", system.getNbrOfCameras());
        values.put("fingerprint", system.getFingerprint());
        values.put("uses_default_cert", system.getUsesDefaultCert());
        // getVersion() must not return null here.
        values.put("version", system.getApiVersion().getAsString());
        values.put("server_display_version", system.getServerDisplayVersion());
        values.put("time_zone", system.getTimeZone());
        return values;
    }

    /**
     * Builds a selection for rows whose remote_system_id is non-empty and not among the given ids.
     * Single quotes are doubled, so an id a'b becomes 'a''b'.
     */
    private String getWhereForNotIn(List<RemoteSystemInfo> remoteSystemInfos) {
        final String remoteSystemIdColumn = "remote_system_id";
        List<String>  quotedRemoteIds     = new ArrayList<>();

        for (RemoteSystemInfo remoteSystemInfo : remoteSystemInfos) {
            // Escape single quotes so the id stays a SQL string literal
            String remoteId = String.valueOf(remoteSystemInfo.getRemoteAccessServerId());
            quotedRemoteIds.add("'" + remoteId.replace("'", "''") + "'");
        }

        // A NULL remote_system_id never satisfies NOT IN. The last two conditions state explicitly
        // that local rows, with a null or empty id, are never selected.
        return remoteSystemIdColumn + " NOT IN (" + TextUtils.join(",", quotedRemoteIds) + ") " +
               "AND " + remoteSystemIdColumn + " IS NOT NULL " +
               "AND " + remoteSystemIdColumn + " != ''";
    }

    private long insert(final ContentValues values) {
        Uri uri = resolver.insert(Contract.SYSTEM.CONTENT_URI, values);

        // A null Uri means the provider did not insert the row. Callers of the blocking methods
        // see this as a RuntimeException.
        if (uri == null) {
            throw new RuntimeException("Failed to insert system to ContentProvider.");
        }

        // The id at the end of the returned Uri becomes the database id.
        return ContentUris.parseId(uri);
    }

    /**
     * Posted with a null cookie, so its completion triggers no further request. The token is not
     * passed back to the caller of updateOrInsertAsync.
     */
    private int insertAsync(final ContentValues values) {
        int tokenId = tokenCounter.incrementAndGet();
        new SystemAsyncQueryHandler(this, resolver).startInsert(tokenId, null, Contract.SYSTEM.CONTENT_URI, values);
        return tokenId;
    }
}
