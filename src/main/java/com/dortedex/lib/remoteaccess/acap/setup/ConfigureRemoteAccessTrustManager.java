/*
 * Trust manager for the configuration handshake: it computes the fingerprint of the first server
 * certificate and passes it to a listener. Of its own accord it rejects only a null or empty
 * chain, or one whose first entry is null. Client certificates are always rejected.
 */
package com.dortedex.lib.remoteaccess.acap.setup;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.turn.tls.CertificateValidator;

import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class ConfigureRemoteAccessTrustManager implements X509TrustManager {

    interface FingerprintListener {
        void onFingerprintReceived(String fingerprint);
    }

    /**
     * Called with the fingerprint of the first certificate each time a server chain is checked.
     */
    private FingerprintListener fingerprintListener;

    ConfigureRemoteAccessTrustManager(FingerprintListener fingerprintListener) {
        this.fingerprintListener = fingerprintListener;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        // Client certificates are never accepted.
        throw new CertificateException("Fingerprint was null!");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificate, String s) throws CertificateException {
        // No issuer or chain checks happen here; the only work is recording the fingerprint for
        // the caller.
        storeDeviceFingerprint(x509Certificate);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    private void storeDeviceFingerprint(X509Certificate[] x509Certificate) throws CertificateException {
        // Only the first certificate, the peer's own in a TLS chain, is fingerprinted.
        if (x509Certificate == null || x509Certificate.length == 0 || x509Certificate[0] == null) {
            throw new CertificateException("Device fingerprint was null!");
        }

        try {
            String fingerprint = CertificateValidator.getFingerprint(x509Certificate[0]);
            fingerprintListener.onFingerprintReceived(fingerprint);
        } catch (NoSuchAlgorithmException e) {
            // If the digest algorithm is missing, the error is only logged: the check does not
            // fail and the listener is not called, so no fingerprint is stored.
            AxisLog.exceptionWithStackTrace(e);
        }
    }
}
