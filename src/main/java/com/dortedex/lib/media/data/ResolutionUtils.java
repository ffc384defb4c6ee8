package com.dortedex.lib.media.data;

import java.util.Locale;

/**
 * Parses the resolution strings the server gives: "WIDTHxHEIGHT" (e.g. "1920x1080") or a named
 * analog format (D1, 4CIF, 2CIF, CIF, QCIF), whose height depends on the video standard
 * ("pal" or "ntsc").
 */
public final class ResolutionUtils {

    private ResolutionUtils() { }

    /**
     * @return the resolution, or null when the string can't be read.
     */
    public static Resolution parseResolution(String resolution, String videoStandard) {
        if (resolution == null) {
            return null;
        }
        String value = resolution.trim().toUpperCase(Locale.US);
        boolean pal = !"NTSC".equalsIgnoreCase(videoStandard);
        switch (value) {
            case "D1":
                return new Resolution(720, pal ? 576 : 480);
            case "4CIF":
                return new Resolution(704, pal ? 576 : 480);
            case "2CIF":
                return new Resolution(704, pal ? 288 : 240);
            case "CIF":
                return new Resolution(352, pal ? 288 : 240);
            case "QCIF":
                return new Resolution(176, pal ? 144 : 120);
            default:
                break;
        }
        String[] parts = value.split("X");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new Resolution(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
