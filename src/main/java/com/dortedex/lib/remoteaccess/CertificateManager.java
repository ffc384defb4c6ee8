/*
 * Holds the app's client certificate, wrapped in a PKCS12Helper, together with a map from device
 * serial to fingerprint, and turns them into PEM bytes and a JSON blob. RemoteAccessManager builds
 * instances, attaches a key store and reads the PEM data for signing, while SocketTlsEnabler reads
 * the key store for TLS. Storing a fingerprint fires the registered CertificateUpdateListeners.
 * The listener list is static, so a change in any instance reaches listeners added through any
 * other. An instance made with the no-argument constructor has no helper, so its certificate, key,
 * PEM and blob getters return null.
 */
package com.dortedex.lib.remoteaccess;

import android.util.Base64;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.accws.AccWsException;
import com.dortedex.lib.remoteaccess.accws.Constants;
import com.dortedex.lib.remoteaccess.accws.helpers.PKCS12Helper;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificateManager {
    /**
     * Password passed with the PKCS12 bytes in RemoteAccessManager.initWithBlob, and used as the
     * key password when SocketTlsEnabler initialises its KeyManagerFactory.
     */
    public static final String BLOB_PASSWORD = "BLOB_PASSWORD_PLACEHOLDER";
    private static final int PEM_CHARS_PER_LINE = 64;
    private static final String PEM_CERT_BEGIN = "-----BEGIN CERTIFICATE-----\n";
    private static final String PEM_CERT_END = "\n-----END CERTIFICATE-----";
    /**
     * Synchronized, so add and remove may come from any thread; iteration still has to lock the
     * list itself, as notifyCertificateDataUpdated does.
     */
    private static final List<CertificateUpdateListener> listeners =
            Collections.synchronizedList(new ArrayList<CertificateUpdateListener>()
            );

    /**
     * The second constructor keeps the caller's map rather than a copy, so storeDeviceFingerprint
     * writes into that same map.
     */
    private final Map<String, String> deviceFingerPrints;
    private PKCS12Helper pkcs12Helper;
    private KeyStore keyStore;

    public CertificateManager() {
        this.deviceFingerPrints = new HashMap<>();
    }

    public CertificateManager(final PKCS12Helper pkcs12Helper,
                              final Map<String, String> deviceFingerPrints) {
        this.pkcs12Helper = pkcs12Helper;
        this.deviceFingerPrints = deviceFingerPrints;
    }

    /**
     * Get fingerprint for a specific device.
     *
     * @param serial device's serial number
     * @return fingerprint for a specified device,
     * {@code null} if no fingerprint is registered for the specified device
     */
    public String getDeviceFingerprint(final String serial) {
        return deviceFingerPrints.get(serial);
    }

    /**
     * Store the fingerprint for a specific device.
     *
     * @param serial device's serial number
     * @param fingerprint fingerprint belonging to the device specified by {@code serial}
     */
    public void storeDeviceFingerprint(final String serial, final String fingerprint) {
        deviceFingerPrints.put(serial, fingerprint);
        // Fires after the put, so listeners that rebuild the blob already see the new fingerprint.
        notifyCertificateDataUpdated();
    }

    /**
     * @return application certificate, base64 encoded in PEM format
     */
    public String getPemDataBase64() {
        // The PEM text, which already holds Base64, is Base64-encoded once more; any failure is
        // logged and yields null instead of an exception.
        try {
            byte[] pemCert = convertCertToPem(pkcs12Helper);
            byte[] base64Cert = Base64.encode(pemCert, Base64.NO_WRAP);
            return new String(base64Cert, StandardCharsets.US_ASCII);
        }
        catch (Exception e) {
            AxisLog.exception(e);
            return null;
        }

    }

    /**
     * @return application certificate, PEM formatted
     */
    public byte[] getPemData() {
        return convertCertToPem(pkcs12Helper);
    }

    /**
     * @return {@code true} if application certificate exists in this object;
     * {@code false} if not
     * @throws AccWsException if unable to query presence of certificate
     */
    @SuppressWarnings("WeakerAccess")
    public boolean hasAppCertificate() throws AccWsException {
        return (pkcs12Helper != null && pkcs12Helper.getCertificate() != null);
    }

    /**
     * @return blob data or {@code null} if no blob data has been set
     */
    public String getBlobData() {
        return pkcs12Helper == null
                ? null
                : blobDataToJson().toString();
    }

    void addCertificateUpdateListener(CertificateUpdateListener listener) {
        listeners.add(listener);
    }

    void removeCertificateUpdateListener(CertificateUpdateListener listener) {
        listeners.remove(listener);
    }

    PrivateKey getPrivateKey() throws AccWsException {
        return pkcs12Helper == null
                ? null
                : pkcs12Helper.getPrivateKey();
    }

    Certificate getAppCertificate() throws AccWsException {
        return pkcs12Helper == null
                ? null
                : pkcs12Helper.getCertificate();
    }

    void registerKeyStore(KeyStore keyStore) {
        this.keyStore = keyStore;
    }

    KeyStore getKeyStore() {
        return keyStore;
    }

    /**
     * Builds PEM by hand: the header, the DER certificate Base64-encoded in 64-character lines,
     * then the footer. A missing helper gives null, and any exception is logged and also gives
     * null.
     */
    private byte[] convertCertToPem(final PKCS12Helper pkcs12Helper) {
        if (pkcs12Helper == null) {
            return null;
        }

        byte[] ret = null;
        try {
            ret = PEM_CERT_BEGIN.getBytes(StandardCharsets.US_ASCII);
            byte[] certBytes= pkcs12Helper.getCertificate().getEncoded();
            byte[] base64Certbytes = Base64.encode(certBytes, Base64.NO_WRAP);
            int lineInx = 0;
            // A full line plus Constants.NEW_LINE_BYTES is written only while more data follows
            // it. For 130 Base64 bytes, lineInx 1 copies bytes 0-63 and lineInx 2 copies 64-127;
            // lineInx 3 stops because 192 is not below 130.
            while ((++lineInx) * PEM_CHARS_PER_LINE < base64Certbytes.length) {
                ret = addToArray(ret, base64Certbytes, (lineInx - 1) * PEM_CHARS_PER_LINE,
                        PEM_CHARS_PER_LINE);
                ret = addToArray(ret, Constants.NEW_LINE_BYTES);
            }
            // Copies the remainder as the last line with no line break, since PEM_CERT_END starts
            // with one. In the 130-byte example this copies 2 bytes from offset 128; for exactly
            // 128 bytes the loop stops at lineInx 2 and this copies a full 64.
            ret = addToArray(ret, base64Certbytes, (lineInx - 1) * PEM_CHARS_PER_LINE,
                    base64Certbytes.length - ((lineInx - 1) * PEM_CHARS_PER_LINE));
            ret = addToArray(ret, PEM_CERT_END.getBytes());
        } catch (Exception e) {
            AxisLog.e("Exception: " + e.getMessage());
            ret = null;
        }
        return ret;
    }

    private byte[] addToArray(final byte[] base, final byte[] add) {
        byte[] ret = new byte[base.length + add.length];
        System.arraycopy(base, 0, ret, 0, base.length);
        System.arraycopy(add, 0, ret, base.length, add.length);
        return ret;
    }

    private byte[] addToArray(
            final byte[] base, final byte[] add, final int offset, final int length
    ) {
        // The slice is copied out first so the two-array overload can append it; offset plus
        // length must lie within add.
        byte[] tmpAdd = new byte[length];
        System.arraycopy(add, offset, tmpAdd, 0, length);
        return addToArray(base, tmpAdd);
    }

    /**
     * Compile current data into a JSON object (blob data).
     *
     * @return pkcs12 bundle, base64 encoded, and device fingerprints
     */
    private JSONObject blobDataToJson() {
        // Rebuilt on every getBlobData call with two keys: ApplicationCertificate, the PKCS12
        // bundle in single-line Base64, and DeviceCertificates, an object made from the
        // fingerprint map.
        JSONObject json = new JSONObject();
        try {
            String base64pkcs12 = new String(Base64.encode(
                    pkcs12Helper.getApplicationCertPKCS12(), Base64.NO_WRAP
            ));
            json.put("ApplicationCertificate", base64pkcs12);
            json.put("DeviceCertificates", new JSONObject(deviceFingerPrints));
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked and getBlobData needs no
            // throws clause.
            throw new IllegalArgumentException(
                    "Unable to build JSON blob data - invalid JSON parameter(s)", e);
        }
        return json;
    }

    private void notifyCertificateDataUpdated() {
        // Iterating a synchronizedList requires holding its lock; listeners run on the caller's
        // thread while it is held.
        synchronized (listeners) {
            for (CertificateUpdateListener listener : listeners) {
                listener.onUpdated();
            }
        }
    }

    interface CertificateUpdateListener {
        void onUpdated();
    }
}
