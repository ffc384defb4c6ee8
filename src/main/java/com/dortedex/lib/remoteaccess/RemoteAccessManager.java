/*
 * Keeps remote-access state in static fields: web service hosts, the OAuth helper, the application
 * context, the current CertificateManager, the signing helper, the blob version and per-serial
 * connection flags. start stores the OAuth helper and context, installs an empty
 * CertificateManager and starts LocalProxy. initWithBlob later replaces that manager with one
 * built from a blob's PKCS12 certificate and fingerprints. A bridge listener forwards fingerprint
 * changes in the current manager to every BlobUpdateListener as onBlobDataUpdated, and a new blob
 * version reaches them as onBlobDateUpdated.
 */
package com.dortedex.lib.remoteaccess;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.accws.AccWsException;
import com.dortedex.lib.remoteaccess.accws.data.Blob;
import com.dortedex.lib.remoteaccess.accws.helpers.PKCS12Helper;
import com.dortedex.lib.remoteaccess.accws.interfaces.BlobProvider;
import com.dortedex.lib.remoteaccess.accws.interfaces.OauthHeaderHelper;
import com.dortedex.lib.remoteaccess.proxy.LocalProxy;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteAccessManager {
    /**
     * Default hosts, kept unless the three-argument start replaces them.
     */
    private static List<String> accWsHosts = Arrays.asList(
            "https://ws01.remote.example", "https://ws02.remote.example"
    );
    /**
     * Copy-on-write, so listeners may be added or removed while a notification loop runs without
     * disturbing it.
     */
    private static List<BlobUpdateListener> listeners = new CopyOnWriteArrayList<>();
    private static OauthHeaderHelper oauthHeaderHelper;
    private static BlobProvider blobProvider;
    private static Context applicationContext;
    private static SHA512WithRSAHelper sha512Helper;
    private static CertificateManager certificateManager;
    /**
     * Serials marked by optimizeConnectionSetupTime; shouldOptimizeConnectionSetupTime only
     * reports whether a serial is in this set.
     */
    private static Set<String> holePunchDisabledSerials = new HashSet<>();
    private static Set<String> dataChannelReuseDisabledSerials = new HashSet<>();
    private static Long blobDate;
    /**
     * Bridges certificate changes to blob listeners. Whenever the manager is swapped, it is
     * removed through the old manager and added through the new one.
     */
    private static CertificateManager.CertificateUpdateListener certificateManagerListener =
            new CertificateManager.CertificateUpdateListener() {
                @Override
                public void onUpdated() {
                    RemoteAccessManager.notifyBlobDataUpdated();
                }
            };

    /**
     * Call this to start the Remote Access SDK with custom accWsHosts
     *
     * @param oauthHeaderHelper Helper to get Bearer tokens for ACC Web Service
     * @param accWsHosts        List of hostnames which load balances ACC WS.
     */
    public static void start(
            OauthHeaderHelper oauthHeaderHelper, Context applicationContext, List<String> accWsHosts
    ) {
        AxisLog.d("Setting accWsHosts.");
        RemoteAccessManager.accWsHosts = accWsHosts;
        RemoteAccessManager.start(oauthHeaderHelper, applicationContext);
    }

    /**
     * Call this to start the Remote Access SDK
     *
     * @param oauthHeaderHelper Helper to get Bearer tokens for ACC Web Service
     */
    public static void start(OauthHeaderHelper oauthHeaderHelper, Context applicationContext) {
        AxisLog.d("Starting Remote Access Manager.");
        RemoteAccessManager.setup(oauthHeaderHelper, applicationContext);
        // Proxy init and start come after setup, so the OAuth helper, context and certificate
        // manager are already in place when they run.
        LocalProxy.init();
        LocalProxy.startIfNeeded();
    }

    public static void addBlobUpdateListener(BlobUpdateListener blobUpdateListener) {
        listeners.add(blobUpdateListener);
    }

    public static void removeBlobUpdateListener(BlobUpdateListener blobUpdateListener) {
        listeners.remove(blobUpdateListener);
    }

    public static OauthHeaderHelper getOauthHeaderHelper() {
        return oauthHeaderHelper;
    }

    public static void registerCertificateManager(final CertificateManager certManager) {
        // CertificateManager keeps its listeners in one static list shared by all instances.
        // Removing the bridge through the old manager and adding it through the new one therefore
        // keeps a single entry instead of a duplicate.
        if (RemoteAccessManager.certificateManager != null) {
            RemoteAccessManager.certificateManager.removeCertificateUpdateListener(
                    certificateManagerListener);
        }
        RemoteAccessManager.certificateManager = certManager;
        RemoteAccessManager.certificateManager.addCertificateUpdateListener(
                certificateManagerListener);

        // Notifies blob listeners even though no single fingerprint changed, since the whole
        // certificate set was swapped.
        notifyBlobDataUpdated();
    }


    public static CertificateManager getCertificateManager() {
        return certificateManager;
    }

    public static SHA512WithRSAHelper getSHA512WithRSAHelper() {
        return sha512Helper;
    }

    /**
     * Check if camera supports ICE.
     *
     * @param serial the camera's serial number
     * @return true if camera has a fingerprint in the blob
     */
    public static boolean useIce(String serial) {
        boolean useIce;
        try {
            // Before start or initWithBlob there is no manager; the resulting NullPointerException
            // is logged and treated as no fingerprint, so ICE is not used.
            useIce = getCertificateManager().getDeviceFingerprint(serial) != null;
        } catch (NullPointerException e) {
            useIce = false;
            AxisLog.exceptionWithStackTrace(e);
        }
        return useIce;
    }

    public static void initWithBlob(final Blob blob) throws AccWsException {
        // The version is stored and announced before the certificate is parsed, so date listeners
        // fire even if decoding the PKCS12 then throws.
        setBlobDate(blob.getVersion());
        String base64Pkcs12 = blob.getApplicationCertificate();
        // A null or empty certificate string installs an empty manager with no fingerprints and
        // leaves the previously registered SHA512 helper in place.
        if (!TextUtils.isEmpty(base64Pkcs12)) {
            PKCS12Helper pkcs12Helper = new PKCS12Helper(
                    Base64.decode(base64Pkcs12, Base64.DEFAULT),
                    CertificateManager.BLOB_PASSWORD);
            // The fingerprint map is copied, so later storeDeviceFingerprint calls do not write
            // into the blob's own map.
            RemoteAccessManager.initCertificateAndSHAHelper(pkcs12Helper, new HashMap<>(
                    blob.getDeviceFingerprints()));
        } else {
            RemoteAccessManager.registerCertificateManager(new CertificateManager());
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static void initCertificateAndSHAHelper(
            PKCS12Helper pkcs12Helper, Map<String, String> deviceFingerprints
    ) throws AccWsException {
        CertificateManager certificateManager = new CertificateManager(pkcs12Helper,
                deviceFingerprints);
        // The key store is attached before the manager is published, so SocketTlsEnabler never
        // sees the new manager without it.
        certificateManager.registerKeyStore(pkcs12Helper.getKeyStore());
        // The signing helper is registered before the manager, so listeners notified by
        // registerCertificateManager already see the matching helper. Its PEM data comes from the
        // same PKCS12 certificate.
        RemoteAccessManager.registerSHA512Helper(new SHA512WithRSAHelper(
                pkcs12Helper.getPrivateKey(), certificateManager.getPemData()));
        RemoteAccessManager.registerCertificateManager(certificateManager);
    }

    public static void setBlobDate(Long version) {
        RemoteAccessManager.blobDate = version;
        notifyBlobDateUpdated();
    }

    public static Long getBlobDate() {
        return blobDate;
    }

    public static void optimizeConnectionSetupTime(String serial) {
        holePunchDisabledSerials.add(serial);
    }

    public static void clearOptimizeConnectionSetupTimeList() {
        holePunchDisabledSerials.clear();
    }

    public static boolean shouldOptimizeConnectionSetupTime(String serial) {
        return holePunchDisabledSerials.contains(serial);
    }

    public static void disableDataChannelReuse(String serial) {
        dataChannelReuseDisabledSerials.add(serial);
    }

    public static void clearDataChannelReuseList() {
        dataChannelReuseDisabledSerials.clear();
    }

    /**
     * Reuse is on by default and off only for serials passed to disableDataChannelReuse.
     */
    public static boolean isDataChannelReuseEnabled(String serial) {
        return !dataChannelReuseDisabledSerials.contains(serial);
    }

    public static List<String> getAccWsHosts() {
        return accWsHosts;
    }

    public static void setBlobProvider(BlobProvider blobProvider) {
        RemoteAccessManager.blobProvider = blobProvider;
    }

    public static BlobProvider getBlobProvider() {
        return RemoteAccessManager.blobProvider;
    }

    @SuppressWarnings("WeakerAccess")
    public static Context getApplicationContext() {
        return RemoteAccessManager.applicationContext;
    }

    private static void registerSHA512Helper(SHA512WithRSAHelper helper) {
        sha512Helper = helper;
    }

    private static void notifyBlobDataUpdated() {
        for (final BlobUpdateListener listener : listeners) {
            listener.onBlobDataUpdated();
        }
    }

    private static void notifyBlobDateUpdated() {
        for (final BlobUpdateListener listener : listeners) {
            listener.onBlobDateUpdated();
        }
    }

    /**
     * Each call replaces the current manager with a new empty one, so calling start after
     * initWithBlob drops the loaded certificate and fingerprints. No blob-data notification is
     * sent here.
     */
    private static void setup(OauthHeaderHelper oauthHeaderHelper, Context applicationContext) {
        RemoteAccessManager.oauthHeaderHelper = oauthHeaderHelper;
        RemoteAccessManager.applicationContext = applicationContext;
        if (certificateManager != null) {
            certificateManager.removeCertificateUpdateListener(certificateManagerListener);
        }
        certificateManager = new CertificateManager();
        certificateManager.addCertificateUpdateListener(certificateManagerListener);
    }

    public interface BlobUpdateListener {
        void onBlobDataUpdated();

        void onBlobDateUpdated();
    }
}
