package com.dortedex.lib.remoteaccess;

import android.util.Base64;

import com.dortedex.lib.log.AxisLog;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;

/**
 * Signs, with SHA512withRSA, the given string followed by the PEM certificate.
 */
public class SHA512WithRSAHelper {
    private static final String SIGNATURE_ALGORITHM_SHA512_RSA = "SHA512withRSA";
    private final PrivateKey privateKey;
    private final byte[] pemData;

    public SHA512WithRSAHelper(PrivateKey privateKey, byte[] pemData) {
        this.privateKey = privateKey;
        this.pemData = pemData;
    }

    /**
     * Get the client signature expected by ACC WS. The input is first SHA-512 hashed and then
     * signed with RSA and finally base64 encoded.
     *
     * @param digestString Value to be hashed and signed. Basically a fancy hash.
     * @return ASCII encoded string representation of base64 encoded hashed and signed string.
     */
    public String getClientSignature(String digestString) {
        byte[] clientSignatureArray = hashAndSignWithBase64(digestString);
        if (clientSignatureArray == null) {
            return null;
        }
        String clientSignature;
        try {
            clientSignature = new String(clientSignatureArray, StandardCharsets.US_ASCII);
        } catch (Exception e) {
            clientSignature = null;
            AxisLog.exception(e);
        }
        return clientSignature;
    }

    private byte[] hashAndSignWithBase64(String digestString) {
        // NO_WRAP yields a single line of base64 with no line breaks.
        byte[] signature = signHashWithPrivateKey(digestString);
        return signature == null ? null : Base64.encode(signature, Base64.NO_WRAP);
    }

    private byte[] signHashWithPrivateKey(String digestString) {
        byte[] signature;
        try {
            Signature instance = Signature.getInstance(SIGNATURE_ALGORITHM_SHA512_RSA);
            instance.initSign(privateKey);
            // Order matters: the ASCII digest string comes first, then the PEM bytes, and a
            // verifier must feed the same sequence. Characters outside ASCII become '?' before
            // signing.
            instance.update(digestString.getBytes(StandardCharsets.US_ASCII));
            instance.update(pemData);
            signature = instance.sign();
        } catch (Exception e) {
            signature = null;
            AxisLog.exception(e);
        }
        return signature;
    }
}
