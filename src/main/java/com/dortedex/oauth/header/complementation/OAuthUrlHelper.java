/*
 * Provides the text helpers for OAuth signing: joining sorted parameters into a query-style
 * string, and percent-encoding.
 */
package com.dortedex.oauth.header.complementation;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class OAuthUrlHelper {

    /**
     * Entries come in key order and values are written unencoded. An empty map gives an empty
     * string.
     */
    public String normalizeRequestParameters(TreeMap<String,String> parameterSet){
        StringBuilder currentNormalizedString = new StringBuilder();
        for(Map.Entry<String,String> parameter : parameterSet.entrySet() ) {
            if(!parameter.equals(parameterSet.firstEntry())){
                currentNormalizedString.append("&");
            }
            currentNormalizedString.append(parameter.getKey()+"="+parameter.getValue());
        }

        return currentNormalizedString.toString();
    }

    public String urlEncode(String stringToEncode) {
        StringBuilder output = new StringBuilder();
        String unreservedCharacters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_.~";
        for (char character : stringToEncode.toCharArray()) {
            if (unreservedCharacters.indexOf(character) != -1) {
                output.append(character);
            } else {
                // Any other character becomes % plus its code in uppercase hex, padded to two
                // digits, e.g. '=' gives "%3D" and '\n' gives "%0A".
                String hexString = Integer.toHexString(character);
                if (hexString.length() < 2)
                    hexString = "0" + hexString;
                output.append("%" + hexString.toUpperCase(Locale.getDefault()));
            }
        }
        return output.toString();
    }
}
