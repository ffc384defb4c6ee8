/*
 * Holds the grid size (columns and rows) of a multiview screen, kept separately for portrait and
 * landscape, and returns the pair that matches an orientation. It is Parcelable so it can travel
 * in bundles and fragment arguments. Value equality over all four counts lets callers compare
 * layouts.
 */
package com.dortedex.lib.multiview;

import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;

public class MultiviewLayoutConfig implements Parcelable {

    private static final int DEFAULT_PORTRAIT_COLUMN_COUNT = 2;
    private static final int DEFAULT_PORTRAIT_ROW_COUNT = 4;

    private int columnsPortrait;
    private int rowsPortrait;
    private int columnsLandscape;
    private int rowsLandscape;

    /**
     * The default is 2 columns by 4 rows in portrait and 4 columns by 2 rows in landscape, which
     * is the same grid rotated.
     */
    public MultiviewLayoutConfig() {
        this(DEFAULT_PORTRAIT_COLUMN_COUNT, DEFAULT_PORTRAIT_ROW_COUNT, DEFAULT_PORTRAIT_ROW_COUNT, DEFAULT_PORTRAIT_COLUMN_COUNT);
    }

    public MultiviewLayoutConfig(int columnsPortrait, int rowsPortrait, int columnsLandscape, int rowsLandscape) {
        this.columnsPortrait = columnsPortrait;
        this.rowsPortrait = rowsPortrait;
        this.columnsLandscape = columnsLandscape;
        this.rowsLandscape = rowsLandscape;
    }

    public void setPortrait(int columnsPortrait, int rowsPortrait) {
        this.columnsPortrait = columnsPortrait;
        this.rowsPortrait = rowsPortrait;
    }

    public void setLandscape(int columnsLandscape, int rowsLandscape) {
        this.columnsLandscape = columnsLandscape;
        this.rowsLandscape = rowsLandscape;
    }

    /**
     * Every orientation other than ORIENTATION_LANDSCAPE, including ORIENTATION_UNDEFINED, gets
     * the portrait value; getRows follows the same rule.
     */
    public int getColumns(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return columnsLandscape;
        } else {
            return columnsPortrait;
        }
    }

    public int getRows(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return rowsLandscape;
        } else {
            return rowsPortrait;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel uses this to rebuild instances through the Parcel constructor and to allocate typed
     * arrays.
     */
    public static final Creator<MultiviewLayoutConfig> CREATOR = new Creator<MultiviewLayoutConfig>() {
        @Override
        public MultiviewLayoutConfig createFromParcel(Parcel in) {
            return new MultiviewLayoutConfig(in);
        }

        @Override
        public MultiviewLayoutConfig[] newArray(int size) {
            return new MultiviewLayoutConfig[size];
        }
    };

    /**
     * Reads the four ints in exactly the order writeToParcel writes them. Changing one order
     * without the other silently swaps the fields.
     */
    public MultiviewLayoutConfig(Parcel in) {
        this.columnsPortrait = in.readInt();
        this.rowsPortrait = in.readInt();
        this.columnsLandscape = in.readInt();
        this.rowsLandscape = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(columnsPortrait);
        dest.writeInt(rowsPortrait);
        dest.writeInt(columnsLandscape);
        dest.writeInt(rowsLandscape);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // base instance.
        if (o == null || getClass() != o.getClass()) return false;

        MultiviewLayoutConfig config = (MultiviewLayoutConfig) o;

        if (columnsPortrait != config.columnsPortrait) return false;
        if (rowsPortrait != config.rowsPortrait) return false;
        if (columnsLandscape != config.columnsLandscape) return false;
        return rowsLandscape == config.rowsLandscape;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31 multiplier over the same fields as equals. The default (2, 4, 4, 2)
        // gives ((2*31+4)*31+4)*31+2 = 63552.
        int result = columnsPortrait;
        result = 31 * result + rowsPortrait;
        result = 31 * result + columnsLandscape;
        result = 31 * result + rowsLandscape;
        return result;
    }
}
