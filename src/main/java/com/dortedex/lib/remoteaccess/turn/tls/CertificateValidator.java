/*
 * Checks a certificate against an expected fingerprint, taken as the hex string of a SHA-1 digest
 * over the certificate's encoded bytes.
 */
package com.dortedex.lib.remoteaccess.turn.tls;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.security.ByteUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Validates certificates with the fingerprint
 */
public class CertificateValidator {

    public static boolean validateFingerprints(X509Certificate cert, String fingerprint) {
        // If hashing fails, the error is logged and this stays null, so the equality below yields
        // false instead of throwing.
        String receivedFingerprint = null;

        try {
            receivedFingerprint = getFingerprint(cert);
        } catch (CertificateException e) {
            AxisLog.e("Error with server certificate!");
            AxisLog.exception(e);
        } catch (NoSuchAlgorithmException e) {
            AxisLog.e("Error with server certificate algorithm!");
            AxisLog.exception(e);
        }

        // Besides a matching fingerprint, the certificate must name itself as its issuer, so only
        // self-issued certificates pass.
        return fingerprint.equals(receivedFingerprint) && cert.getSubjectDN().equals(cert.getIssuerDN());
    }

    public static String getFingerprint(X509Certificate cert) throws NoSuchAlgorithmException, CertificateEncodingException {
        MessageDigest md = MessageDigest.getInstance ("SHA-1");
        md.update(cert.getEncoded());
        return ByteUtils.byteArrayToHexString(md.digest());
    }
}
