/*
 * Maps a width and height to one of a fixed set of aspect ratios by exact integer
 * cross-multiplication, with UNKNOWN for any size that matches none of them.
 */
package com.dortedex.lib.media.data;

import java.util.EnumSet;
import java.util.Set;

public enum AspectRatio {
    
    UNKNOWN(0, 0),
    FOUR_BY_THREE(4, 3),
    FIVE_BY_FOUR(5, 4),
    SIXTEEN_BY_NINE(16, 9),
    SIXTEEN_BY_TEN(16, 10),
    EIGHT_BY_THREE(8, 3);
    
    /**
     * Every ratio except UNKNOWN.
     */
    public final static Set<AspectRatio> VALID_VALUES = EnumSet.complementOf(EnumSet.of(UNKNOWN));
    
    private final int antecedent;
    private final int consequent;

    AspectRatio(final int antecedent, final int consequent) {
        this.antecedent = antecedent;
        this.consequent = consequent;
    }

    public int getAntecedent() {
        return antecedent;
    }

    public int getConsequent() {
        return consequent;
    }

    /**
     * Tries 4:3, 5:4, 16:10, 16:9 and 8:3 in that order and returns the first exact match. Only
     * sizes that reduce exactly to one of these match, so 1366x768 gives UNKNOWN. Example: for
     * 1920x1080, 1080*16 = 17280 = 1920*9, so the result is SIXTEEN_BY_NINE.
     */
    public static AspectRatio calculate(int width, int height) {
        // This check is needed because with both values zero every check below sees 0 == 0 and
        // would report FOUR_BY_THREE.
        if (width == 0 && height == 0) {
            return AspectRatio.UNKNOWN;
        }
        AspectRatio[] received = new AspectRatio[]{calculateFourByThree(width, height), calculateFiveByFour(width, height), calculateSixteenByTen(width, height), calculateSixteenByNine(width, height), calculateEightByThree(width, height)};
        for (AspectRatio aspectRatio : received) {
            if (aspectRatio != AspectRatio.UNKNOWN) {
                return aspectRatio;
            }
        }
        return AspectRatio.UNKNOWN;
    }
    
    private static AspectRatio calculateFourByThree(int width, int height) {
        // Example: for 640x480, 480*4 = 1920 = 640*3.
        return height * 4 == width * 3 ? AspectRatio.FOUR_BY_THREE : AspectRatio.UNKNOWN;
    }
    
    private static AspectRatio calculateFiveByFour(int width, int height) {
        return height * 5 == width * 4 ? AspectRatio.FIVE_BY_FOUR : AspectRatio.UNKNOWN;
    }
    
    private static AspectRatio calculateSixteenByNine(int width, int height) {
        return height * 16 == width * 9 ? AspectRatio.SIXTEEN_BY_NINE : AspectRatio.UNKNOWN;
    }
    
    private static AspectRatio calculateSixteenByTen(int width, int height) {
        return height * 16 == width * 10 ? AspectRatio.SIXTEEN_BY_TEN : AspectRatio.UNKNOWN;
    }
    
    private static AspectRatio calculateEightByThree(int width, int height) {
        return height * 8 == width * 3 ? AspectRatio.EIGHT_BY_THREE : AspectRatio.UNKNOWN;
    }

    @Override
    public String toString() {
        // Gives "Unknown" or antecedent:consequent, for example "16:9".
        if (this == UNKNOWN) {
            return "Unknown";
        } else {
            return antecedent + ":" + consequent;
        }
    }
}
