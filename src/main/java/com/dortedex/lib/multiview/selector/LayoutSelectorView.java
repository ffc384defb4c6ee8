/*
 * A grid of cells in which the user picks a multiview layout: touching or dragging to a cell
 * selects the columns and rows from the top-left corner to it, and the selected cells are filled.
 * A selection of more cells than allowed is not taken. The grid is the portrait maximum in
 * portrait and turned in landscape, and the choice sets that orientation's columns and rows of the
 * layout. The arrow keys move the selection and the center key accepts it.
 */
package com.dortedex.lib.multiview.selector;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.dortedex.lib.multiview.MultiviewLayoutConfig;

public class LayoutSelectorView extends View {

    public interface LayoutSelectorViewListener {
        void onSelectionChanged(MultiviewLayoutConfig multiviewLayoutConfig);
    }

    public interface LayoutSelectorAcceptListener {
        void onSelectionAccepted();
    }

    /**
     * Fill for cells inside the selection; its colour comes from init, so before init it draws in
     * Paint's default black.
     */
    private final Paint selectedPaint = new Paint();
    private final Paint emptyPaint = new Paint();
    /**
     * Holds both orientations' columns and rows; select changes only the current orientation's
     * pair, and onDraw reads the same pair back.
     */
    private MultiviewLayoutConfig layoutConfig = new MultiviewLayoutConfig();
    /**
     * Portrait grid maximum; init keeps this, the row maximum and maxSelectionCount at least 1, so
     * gridColumns and gridRows never return 0 for the divisions in onDraw.
     */
    private int maxColumnsPortrait = 1;
    private int maxRowsPortrait = 1;
    private int maxSelectionCount = 1;
    @Nullable
    private LayoutSelectorViewListener layoutSelectorViewListener;
    @Nullable
    private LayoutSelectorAcceptListener layoutSelectorAcceptListener;

    public LayoutSelectorView(Context context) {
        this(context, null);
    }

    public LayoutSelectorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        emptyPaint.setColor(Color.GRAY);
        emptyPaint.setAlpha(0x60);
        // Focus lets the view receive the arrow and center keys that onKeyDown handles.
        setFocusable(true);
    }

    public void init(MultiviewLayoutConfig initialLayout, int maxColumnsPortrait, int maxRowsPortrait,
                     int maxSelectionCount, @ColorInt int itemColor) {
        // Copies the four values into a new config, so select's setPortrait and setLandscape
        // change this view's copy and never the caller's initialLayout.
        this.layoutConfig = new MultiviewLayoutConfig(
                initialLayout.getColumns(Configuration.ORIENTATION_PORTRAIT),
                initialLayout.getRows(Configuration.ORIENTATION_PORTRAIT),
                initialLayout.getColumns(Configuration.ORIENTATION_LANDSCAPE),
                initialLayout.getRows(Configuration.ORIENTATION_LANDSCAPE));
        this.maxColumnsPortrait = Math.max(1, maxColumnsPortrait);
        this.maxRowsPortrait = Math.max(1, maxRowsPortrait);
        this.maxSelectionCount = Math.max(1, maxSelectionCount);
        selectedPaint.setColor(itemColor);
        invalidate();
    }

    public void setLayoutSelectorViewListener(@Nullable LayoutSelectorViewListener listener) {
        this.layoutSelectorViewListener = listener;
    }

    public void setLayoutSelectorAcceptListener(@Nullable LayoutSelectorAcceptListener listener) {
        this.layoutSelectorAcceptListener = listener;
    }

    private int orientation() {
        return getResources().getConfiguration().orientation;
    }

    private boolean isLandscape() {
        return orientation() == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Landscape swaps the portrait maximum, e.g. portrait 3 columns x 4 rows gives a landscape
     * grid of 4 columns x 3 rows.
     */
    private int gridColumns() {
        return isLandscape() ? maxRowsPortrait : maxColumnsPortrait;
    }

    private int gridRows() {
        return isLandscape() ? maxColumnsPortrait : maxRowsPortrait;
    }

    /** Selects columns x rows when allowed; returns whether the selection changed. */
    boolean select(int columns, int rows) {
        // Clamps into the grid, e.g. select(5, 0) on a 3 x 4 grid becomes 3 x 1; a selection
        // larger than maxSelectionCount, e.g. 3 x 3 with a limit of 6, is then refused with no
        // change.
        columns = Math.max(1, Math.min(gridColumns(), columns));
        rows = Math.max(1, Math.min(gridRows(), rows));
        if (columns * rows > maxSelectionCount) {
            return false;
        }
        int orientation = orientation();
        // For the same size as now there is no redraw and no listener call, so a drag inside one
        // cell reports only once.
        if (layoutConfig.getColumns(orientation) == columns && layoutConfig.getRows(orientation) == rows) {
            return false;
        }
        if (isLandscape()) {
            layoutConfig.setLandscape(columns, rows);
        } else {
            layoutConfig.setPortrait(columns, rows);
        }
        invalidate();
        // The listener gets this view's own config object, which later selections keep changing.
        if (layoutSelectorViewListener != null) {
            layoutSelectorViewListener.onSelectionChanged(layoutConfig);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Without a size the touch can't be mapped to a cell, so it is consumed and ignored.
            if (getWidth() == 0 || getHeight() == 0) {
                return true;
            }
            // Maps the touch to a 1-based count: width 300, 3 columns, x 250 gives 2.5, cut to 2,
            // plus 1 = 3 columns; select clamps points dragged outside the view.
            int column = (int) (event.getX() / getWidth() * gridColumns()) + 1;
            int row = (int) (event.getY() / getHeight() * gridRows()) + 1;
            select(column, row);
            return true;
        }
        if (action == MotionEvent.ACTION_UP) {
            performClick();
        }
        // Every action is consumed; returning true on ACTION_DOWN is what makes the following MOVE
        // and UP events arrive here.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Arrow keys step the current orientation's selection by one, and select clamps or refuses
        // the step. E.g. LEFT at 1 column asks for 0, clamps to 1 and changes nothing, yet the key
        // is still consumed.
        int orientation = orientation();
        int columns = layoutConfig.getColumns(orientation);
        int rows = layoutConfig.getRows(orientation);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                select(columns - 1, rows);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                select(columns + 1, rows);
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                select(columns, rows - 1);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                select(columns, rows + 1);
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Accepting leaves the selection as it is; without an accept listener the key is
                // only consumed.
                if (layoutSelectorAcceptListener != null) {
                    layoutSelectorAcceptListener.onSelectionAccepted();
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int gridColumns = gridColumns();
        int gridRows = gridRows();
        float cellWidth = getWidth() / (float) gridColumns;
        float cellHeight = getHeight() / (float) gridRows;
        // 2 dp in pixels, taken off each side of every cell, so neighbouring cells are 4 dp apart.
        float gap = 2 * getResources().getDisplayMetrics().density;
        int orientation = orientation();
        int selectedColumns = layoutConfig.getColumns(orientation);
        int selectedRows = layoutConfig.getRows(orientation);
        for (int column = 0; column < gridColumns; column++) {
            for (int row = 0; row < gridRows; row++) {
                // Selected cells form the top-left rectangle of selectedColumns x selectedRows,
                // matching how touches count from the top-left corner.
                boolean selected = column < selectedColumns && row < selectedRows;
                canvas.drawRect(column * cellWidth + gap, row * cellHeight + gap,
                        (column + 1) * cellWidth - gap, (row + 1) * cellHeight - gap,
                        selected ? selectedPaint : emptyPaint);
            }
        }
    }
}
