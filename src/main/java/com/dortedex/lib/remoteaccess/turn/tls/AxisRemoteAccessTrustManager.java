/*
 * Ties TLS trust for remote access to one certificate fingerprint instead of an issuer chain.
 * Client and server checks both hand the chain to validate. It rejects an empty chain or a null
 * leaf; otherwise CertificateValidator compares the leaf with the stored fingerprint, and a
 * mismatch throws CertificateException.
 */
package com.dortedex.lib.remoteaccess.turn.tls;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class AxisRemoteAccessTrustManager implements X509TrustManager {

    /**
     * Must match the hex SHA-1 form from CertificateValidator.getFingerprint exactly, since the
     * two are compared with equals.
     */
    private String fingerprint;

    public AxisRemoteAccessTrustManager(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        validate(chain);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        validate(chain);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Trust is based on the pinned fingerprint, not on any issuer.
        return null;
    }

    private void validate(X509Certificate[] chain) throws CertificateException {
        if (chain == null || chain.length == 0) {
            throw new CertificateException("Fingerprint was null!");
        }

        // Only the leaf certificate is checked; the other chain entries are ignored.
        X509Certificate certificate = chain[0];
        if (certificate != null) {
            if (!CertificateValidator.validateFingerprints(certificate, fingerprint)) {
                throw new CertificateException("Server- and device fingerprints doesn't match!");
            }
        } else {
            throw new CertificateException("Fingerprint was null!");
        }
    }
}
