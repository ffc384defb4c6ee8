/*
 * Stores string preferences behind a prefix that names the strategy used, so a value can be read
 * back with that strategy. Writes always use the first supported strategy. Reads use the first
 * listed strategy whose prefix starts the stored value. Missing, unmatched or undecryptable values
 * come back as an empty string.
 */
package com.dortedex.lib.security.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.security.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKey;

public abstract class CryptoPrefsHelper extends PrefsHelper {
    /**
     * Priority is the order of the addToStrategies calls, so if the key strategy is unsupported,
     * plain text (if supported) becomes first and is used for writing.
     */
    private final List<EncryptionStrategy> prioritizedStrategies = new ArrayList<>();

    public CryptoPrefsHelper(Context context, String prefsFileName, SecretKey secretKey) {
        super(context, prefsFileName);
        addToStrategies(new ProperKeyEncryptionStrategy(secretKey));
        addToStrategies(new PlainTextEncryptionStrategy());
    }

    protected void putEncrypted(final SharedPreferences.Editor editor, final String key, final String data) {
        // Throws if no strategy was supported, since the list is then empty.
        EncryptionStrategy strategy = prioritizedStrategies.get(0);
        editor.putString(key, getStrategyPrefix(strategy) + CryptoHelper.encrypt(strategy, data));
    }

    protected String getEncrypted(final String key) {
        String encryptedData = prefs.getString(key, "");
        if ("".equals(encryptedData)) {
            return "";
        }

        try {
            for (EncryptionStrategy strategy : prioritizedStrategies) {
                String prefix = getStrategyPrefix(strategy);
                if (encryptedData.startsWith(prefix)) {
                    // The prefix is removed before decrypting, e.g. a stored "PT:hello" hands
                    // "hello" to the plain-text strategy.
                    return CryptoHelper.decrypt(strategy, encryptedData.substring(prefix.length()));
                }
            }
        } catch (InvalidEncryptedDataException | EncryptionNotSupportedException e) {
            Throwable cause = e.getCause();
            AxisLog.e("Could not decrypt data for key " + key + ", ignoring stored value (cause: " +
                    ((cause != null) ? cause.getMessage() : "") + ")", e);
        }

        return "";
    }

    private void addToStrategies(EncryptionStrategy encryptionStrategy) {
        if (encryptionStrategy.isSupported()) {
            prioritizedStrategies.add(encryptionStrategy);
        }
    }

    private static String getStrategyPrefix(EncryptionStrategy encryptionStrategy) {
        if (encryptionStrategy instanceof ProperKeyEncryptionStrategy) {
            return "PK:";
        }
        // "KS:" values are read only if this strategy is in the list; the constructor adds none,
        // so such values fall through to the empty result.
        if (encryptionStrategy instanceof KeyStoreRsaEncryptionStrategy) {
            return "KS:";
        }
        if (encryptionStrategy instanceof PlainTextEncryptionStrategy) {
            return "PT:";
        }
        throw new IllegalArgumentException("Unsupported strategy: " + encryptionStrategy);
    }
}
