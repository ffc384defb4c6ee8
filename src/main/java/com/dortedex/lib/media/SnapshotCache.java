/*
 * Keeps snapshot bitmaps keyed by string id in one process-wide LRU cache whose limit is measured
 * in bytes of bitmap data. Each entry is stamped with the time it was added. Entries expire only
 * when validateSnapshot is called for their id; the getters return whatever is stored.
 */
package com.dortedex.lib.media;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.data.Snapshot;

public class SnapshotCache extends LruCache<String, Snapshot> {
    /**
     * One minute, 60000 ms.
     */
    private final static int CACHE_TIMEOUT_MILLIS = 1000 * 60 * 1;

    private SnapshotCache(Context context) {
        super(calculateCacheSize(context));
    }

    /**
     * The holder class builds the instance on the first call, so the context is read then and not
     * when this class loads.
     */
    public static SnapshotCache getInstance() {
        return LazySnapShotCacheHolder.INSTANCE;
    }

    public boolean addSnapshotToMemoryCache(String cacheId, Bitmap bitmap) {
        AxisLog.v("Adding Snapshot for: " + cacheId);
        if (cacheId == null || bitmap == null) {
            return false;
        }
        // Replaces any entry already stored under the same id and restarts its age.
        put(cacheId, new Snapshot(System.currentTimeMillis(), bitmap));
        return true;
    }

    public Bitmap getBitmap(String cacheId) {
        // Each get counts as a use and moves the entry to the most-recently-used end.
        return get(cacheId) == null ? null : get(cacheId).getBitmap();
    }

    public Snapshot getSnapshot(String cacheId) {
        return get(cacheId);
    }

    /**
     * Removes the entry when it is older than one minute; an id with no entry is left alone.
     */
    public void validateSnapshot(String cacheId) {
        if (get(cacheId) != null) {
            long passedTime = System.currentTimeMillis() - getSnapshot(cacheId).getTimestamp();
            if (passedTime > CACHE_TIMEOUT_MILLIS) {
                AxisLog.v("Snapshot has Expired   " + cacheId);
                remove(cacheId);
            }
        }
    }

    @Override
    protected int sizeOf(String key, Snapshot value) {
        // Counts bytes rather than entries, so the limit from calculateCacheSize is a byte budget.
        return value.getBitmap().getByteCount();
    }

    private static class LazySnapShotCacheHolder {
        private static final SnapshotCache INSTANCE = new SnapshotCache(ContextProvider.context);
    }

    /**
     * When the manifest requests a large heap, the large memory class replaces the normal one.
     * Example: a memory class of 192 gives 201326592 bytes and a limit of 28760941 bytes.
     */
    private static int calculateCacheSize(Context context) {
        ActivityManager activityManager = getService(context, Context.ACTIVITY_SERVICE);

        long availableMemory = activityManager.getMemoryClass() * 1024L * 1024L;

        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0) {
            availableMemory = activityManager.getLargeMemoryClass() * 1024L * 1024L;
        }

        // One seventh of the app's memory budget
        return (int) (availableMemory / 7);
    }

    @SuppressWarnings("unchecked")
    private static <T> T getService(Context context, String name) {
        return (T) context.getSystemService(name);
    }
}
