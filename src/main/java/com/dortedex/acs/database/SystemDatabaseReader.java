/*
 * Turns rows of the content provider's system table into SystemInfo objects. Each lookup runs one
 * query, then passes each matching row to build, which maps the columns via cursorToSystem and
 * adds credentials and Wi-Fi names, both keyed by the row's _id. Single-system lookups accept
 * exactly one matching row; any other count is logged and returns null. List lookups return one
 * SystemInfo per row, or an empty list.
 */
package com.dortedex.acs.database;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import com.dortedex.acs.Contract;
import com.dortedex.acs.application.AccountPrefsHelper;
import com.dortedex.acs.data.SystemInfo;
import com.dortedex.lib.analytics.DataAnalyticsManager;
import com.dortedex.lib.data.Version;
import com.dortedex.lib.log.AxisLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads systems from the system content provider and attaches the username and password that
 * AccountPrefsHelper keeps under each system's database id, and the system's Wi-Fi names (system_ssid).
 */
public class SystemDatabaseReader {

    /**
     * Set once in the constructor; build reads the username and password from it, keyed by the
     * system's database id.
     */
    private final AccountPrefsHelper accountPrefsHelper;
    private final ContentResolver resolver;

    public SystemDatabaseReader(final ContentResolver resolver) {
        accountPrefsHelper = AccountPrefsHelper.getInstance();
        this.resolver = resolver;
    }

    /**
     * Looks up by the table's own _id column, so the id passed in is also the key used for
     * credentials and SSIDs.
     */
    public SystemInfo get(final Long id) {
        try (Cursor cursor = resolver.query(Contract.SYSTEM.CONTENT_URI, null, "_id = ?",
                                            new String[] {Long.toString(id)}, null)) {
            // Requiring getCount() == 1 means both a missing row and duplicate rows end in the
            // error log and a null result.
            if (cursor.moveToFirst() && cursor.getCount() == 1) {
                return build(cursor, id);
            } else {
                AxisLog.e("Error finding System in ContentProvider, id=" + id);
                return null;
            }
        }
    }

    /**
     * Get a system from the database. The system is identified by {@code systemId} which belongs
     * to the system.
     *
     * @param systemId The id of the system.
     */
    public SystemInfo get(final String systemId) {
        try (Cursor cursor = resolver.query(Contract.SYSTEM.CONTENT_URI, null, "system_id = ?",
                                            new String[] {systemId}, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() == 1) {
                // The query matched on system_id, so the database id needed by build has to be
                // read from the row itself.
                long databaseId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                return build(cursor, databaseId);
            } else {
                AxisLog.e("Error finding System in ContentProvider, id=" + systemId);
                return null;
            }
        }
    }

    /**
     * Get a system from the database. The system is identified by {@code remoteSystemId} which
     * corresponds to the id of the system used by the remote access server.
     *
     * @param remoteSystemId The id of the system on the remote access server.
     */
    public SystemInfo getRemoteSystem(String remoteSystemId) {
        try (Cursor cursor = resolver.query(Contract.SYSTEM.CONTENT_URI, null, "remote_system_id = ?",
                                            new String[] {remoteSystemId}, null)) {
            if (cursor.moveToFirst() && cursor.getCount() == 1) {
                // As in get(String), the _id comes from the matched row because the lookup key is
                // the remote access server's id.
                long databaseId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                return build(cursor, databaseId);
            } else {
                AxisLog.e("Error finding System in ContentProvider, remote system id=" + remoteSystemId);
                return null;
            }
        }
    }

    public List<SystemInfo> getAll() {
        // A null selection and null arguments select every row, so this returns all stored systems
        // in get's sort order.
        return get(null, null);
    }

    public List<Long> getAllSystemDbIds() {
        List<Long> ids = new ArrayList<>();
        // Only _id is projected, because just the ids are collected.
        String[]  projection = new String[] {"_id"};
        try (Cursor cursor = resolver.query(Contract.SYSTEM.CONTENT_URI, projection, null, null, null)) {
            // When the provider returns no cursor, the result is an empty list.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long dbId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    ids.add(dbId);
                }
            }
        }
        return ids;
    }

    public List<SystemInfo> get(final String selection, final String[] selectArgs) {
        List<SystemInfo> systemInfoList = new ArrayList<>();
        try (Cursor cursor = resolver.query(Contract.SYSTEM.CONTENT_URI, null, selection, selectArgs,
                                            "name, address DESC")) {
            // If moveToFirst fails the table has no matching rows and the empty list is returned.
            if (cursor.moveToFirst()) {
                do {
                    long systemId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    systemInfoList.add(build(cursor, systemId));
                } while (cursor.moveToNext());
            }
        }
        return systemInfoList;
    }

    private SystemInfo build(final Cursor cursor, long systemId) {
        // Column values come from cursorToSystem; the three extra lookups below depend only on the
        // database id.
        SystemInfo.Builder builder = new SystemInfo.Builder().fromSystem(cursorToSystem(cursor));

        builder.username(accountPrefsHelper.getUsername(systemId));
        builder.password(accountPrefsHelper.getPassword(systemId));
        // Runs a separate SSID query per system through the same resolver, so a list of N systems
        // needs N extra queries.
        builder.ssids(SystemSsidDatabaseHelper.INSTANCE.getSsids(resolver, systemId));
        return builder.build();
    }

    /**
     * Maps one cursor row to a SystemInfo without credentials or SSIDs; the cursor must already be
     * positioned on that row.
     */
    private static SystemInfo cursorToSystem(final Cursor cursor) {
        // The access server id should not be null for remote systems.
        // If the remote ID is found, the address and port does not have any meaning.
        String                id                     = cursor.getString(cursor.getColumnIndexOrThrow("remote_system_id"));
        SystemInfo.Builder    builder                =
                new SystemInfo.Builder().databaseId(cursor.getLong(cursor.getColumnIndexOrThrow("_id"))).name(
                        cursor.getString(cursor.getColumnIndexOrThrow("name"))).nbrOfCameras(
                        cursor.getInt(cursor.getColumnIndexOrThrow("nbr_of_cameras"))).fingerprint(
                        cursor.getString(cursor.getColumnIndexOrThrow("fingerprint"))).apiVersion(
                        Version.fromStringAllowUnknownVersion(cursor.getString(cursor.getColumnIndexOrThrow("version")))).serverDisplayVersion(
                        cursor.getString(cursor.getColumnIndexOrThrow("server_display_version"))).systemId(
                        cursor.getString(cursor.getColumnIndexOrThrow("system_id"))).remoteSystemId(id).usesDefaultCert(
                        cursor.getInt(cursor.getColumnIndexOrThrow("uses_default_cert")) > 0).isPortMapped(
                        cursor.getInt(cursor.getColumnIndexOrThrow("is_port_mapped")) > 0).timeZone(
                        cursor.getString(cursor.getColumnIndexOrThrow("time_zone")));

        // TextUtils.isEmpty treats both null and "" as local, so either value makes the stored
        // address and port apply.
        if (TextUtils.isEmpty(id)) {
            String address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
            if (address == null) {
                // Only reported as a non-fatal error; the system is still built with a null
                // address.
                DataAnalyticsManager.getInstance().logNonFatalError(new Exception(
                            "System with neither remoteSystemId nor address found in DB"));
            }
            builder.address(address).port(cursor.getLong(cursor.getColumnIndexOrThrow("port")));
        } else {
            // Remote systems get the fixed address "localhost" and port 0 instead of the stored
            // columns.
            builder.address("localhost").port(0L);
        }

        return builder.build();
    }
}
