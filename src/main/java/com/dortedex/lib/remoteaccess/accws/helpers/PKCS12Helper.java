package com.dortedex.lib.remoteaccess.accws.helpers;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.accws.AccWsException;

import java.io.ByteArrayInputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Enumeration;

/**
 * Helper class to initiate and handle a java KeyStore
 */
public class PKCS12Helper {
    private static final String PKCS12_KEYSTORE_TYPE = "PKCS12";
    private static final String EMPTY_PASSWORD = "";

    private KeyStore keyStore;
    private PrivateKey privateKey;
    private String alias;
    private char[] password;
    private byte[] applicationCertPKCS12;


    /**
     * Creates an PKCS12 KeyStore out of a byte[].
     *
     * @param applicationCertPKCS12 Certificate bytes
     * @param secret                Password of the KeyStore
     * @throws AccWsException in case of problems loading the keyStore or reading its private key
     */
    public PKCS12Helper(byte[] applicationCertPKCS12, String secret) throws AccWsException {
        this.applicationCertPKCS12 = applicationCertPKCS12;
        String passwordText;
        // A null secret is treated as an empty password.
        if (secret != null) {
            passwordText = secret;
        } else {
            passwordText = EMPTY_PASSWORD;
        }
        password = passwordText.toCharArray();
        // The store is loaded here, so every constructed helper has a loaded keyStore. privateKey
        // can still be null if no entry holds a private key.
        initKeystore();
    }

    /**
     * Get the {@link PrivateKey} from the KeyStore.
     */
    public PrivateKey getPrivateKey() throws AccWsException {
        // Null when no alias in the store held a private key.
        return privateKey;
    }

    /**
     * Get the KeyStore {@link Certificate}
     */
    public Certificate getCertificate() throws AccWsException {
        try {
            // Uses the alias where the scan stopped. That is the private-key entry if one was
            // found, otherwise the last alias enumerated.
            return keyStore.getCertificate(alias);
        } catch (Exception e) {
            String errorMessage = "Failed to get certificate for alias:" + e.getMessage();
            AxisLog.e(errorMessage);
            throw new AccWsException("Failed to get certificate for alias:" + alias);
        }
    }

    /**
     * Get the RAW {@link KeyStore}
     */
    public KeyStore getKeyStore() {
        return keyStore;
    }

    /**
     * return the application certificate PKCS12 bytes
     */
    public byte[] getApplicationCertPKCS12() {
        return applicationCertPKCS12;
    }

    private void initKeystore() throws AccWsException {
        try {
            keyStore = KeyStore.getInstance(PKCS12_KEYSTORE_TYPE);

            ByteArrayInputStream bis = new ByteArrayInputStream(applicationCertPKCS12);

            // The same password unlocks both the store and each key entry.
            keyStore.load(bis, password);

            // get alias
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                // alias is overwritten on each pass. Only the break on the first private key pins
                // it to that entry.
                alias = aliases.nextElement();

                try {

                    // Try to get the key with the alias and the password
                    Key key = keyStore.getKey(alias, password);
                    // Check if it's an private key
                    if (key instanceof PrivateKey) {
                        privateKey = (PrivateKey) key;
                        break;
                    }
                } catch (Exception e) {
                    String errorMessage = "Failed to get private key:" + e.getMessage();
                    AxisLog.e(errorMessage);
                    // A key-read failure on any alias aborts the whole scan. The outer catch
                    // rethrows it, so callers only see "Unable to init keystore".
                    throw new AccWsException("Failed to get private key");
                }
            }
        } catch (Exception e) {
            // Every load or parse failure, such as a wrong type, a wrong password or corrupt
            // bytes, surfaces as a single AccWsException.
            AxisLog.exception(e);
            throw new AccWsException("Unable to init keystore");
        }
    }
}
