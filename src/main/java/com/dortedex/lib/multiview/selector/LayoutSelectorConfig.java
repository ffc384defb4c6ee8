/*
 * Carries the layout selector's settings as an immutable Parcelable, which lets them travel in a
 * Bundle or Intent. The public constructor sets every field and writeToParcel writes them. The
 * Parcel constructor, reached through CREATOR, reads them back in the same order.
 */
package com.dortedex.lib.multiview.selector;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;

import com.dortedex.lib.multiview.MultiviewLayoutConfig;

/**
 * What the layout selector offers: the layout to start from, how many tiles a layout may have at
 * most, the largest grid in portrait (columns and rows; landscape turns it), the colour of the
 * cells and the toolbar's look.
 */
public class LayoutSelectorConfig implements Parcelable {

    private final MultiviewLayoutConfig initialLayout;
    private final int maxSelectionCount;
    private final int maxColumnsPortraitCount;
    private final int maxRowsPortraitCount;
    /**
     * A packed ARGB colour, written and read as a plain int.
     */
    @ColorInt
    private final int itemColor;
    private final boolean displayToolbar;
    private final int toolbarBackgroundResourceId;

    public LayoutSelectorConfig(MultiviewLayoutConfig initialLayout, int maxSelectionCount,
                                int maxColumnsPortraitCount, int maxRowsPortraitCount,
                                @ColorInt int itemColor, boolean displayToolbar,
                                int toolbarBackgroundResourceId) {
        this.initialLayout = initialLayout;
        this.maxSelectionCount = maxSelectionCount;
        this.maxColumnsPortraitCount = maxColumnsPortraitCount;
        this.maxRowsPortraitCount = maxRowsPortraitCount;
        this.itemColor = itemColor;
        this.displayToolbar = displayToolbar;
        this.toolbarBackgroundResourceId = toolbarBackgroundResourceId;
    }

    /**
     * Reads must follow writeToParcel's order exactly: initial layout, three counts, colour,
     * toolbar flag, resource id. A reordered read would put values into the wrong fields.
     */
    protected LayoutSelectorConfig(Parcel in) {
        // The nested layout needs MultiviewLayoutConfig's class loader to be rebuilt;
        // readParcelable gives null if null was written.
        initialLayout = in.readParcelable(MultiviewLayoutConfig.class.getClassLoader());
        maxSelectionCount = in.readInt();
        maxColumnsPortraitCount = in.readInt();
        maxRowsPortraitCount = in.readInt();
        itemColor = in.readInt();
        // The flag travels as an int, 1 or 0, matching writeToParcel; any non-zero value reads as
        // true.
        displayToolbar = in.readInt() != 0;
        toolbarBackgroundResourceId = in.readInt();
    }

    public MultiviewLayoutConfig getInitialLayout() {
        return initialLayout;
    }

    public int getMaxSelectionCount() {
        return maxSelectionCount;
    }

    public int getMaxColumnsPortraitCount() {
        return maxColumnsPortraitCount;
    }

    public int getMaxRowsPortraitCount() {
        return maxRowsPortraitCount;
    }

    public int getItemColor() {
        return itemColor;
    }

    public boolean shouldDisplayToolbar() {
        return displayToolbar;
    }

    public int toolbarBackgroundResourceId() {
        return toolbarBackgroundResourceId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(initialLayout, flags);
        dest.writeInt(maxSelectionCount);
        dest.writeInt(maxColumnsPortraitCount);
        dest.writeInt(maxRowsPortraitCount);
        dest.writeInt(itemColor);
        dest.writeInt(displayToolbar ? 1 : 0);
        dest.writeInt(toolbarBackgroundResourceId);
    }

    @Override
    public int describeContents() {
        // 0, since none of the written values is a file descriptor.
        return 0;
    }

    /**
     * Android rebuilds Parcelable objects through a static field named CREATOR; newArray serves
     * arrays of this type.
     */
    public static final Creator<LayoutSelectorConfig> CREATOR = new Creator<LayoutSelectorConfig>() {
        @Override
        public LayoutSelectorConfig createFromParcel(Parcel in) {
            return new LayoutSelectorConfig(in);
        }

        @Override
        public LayoutSelectorConfig[] newArray(int size) {
            return new LayoutSelectorConfig[size];
        }
    };
}
