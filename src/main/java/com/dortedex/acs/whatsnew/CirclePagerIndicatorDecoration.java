package com.dortedex.acs.whatsnew;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.acs.R;
import com.dortedex.acs.application.AcsApplication;

import org.jetbrains.annotations.NotNull;

/**
 * Draws one dot per adapter item along the bottom of the list and fills the dot of the current
 * page. It needs an adapter and a LinearLayoutManager on the parent.
 */
public class CirclePagerIndicatorDecoration extends RecyclerView.ItemDecoration {

    /**
     * Read once from the system resources when the class loads. Every size below is a dp value
     * times this density.
     */
    private static final float DISPLAY_DENSITY = Resources.getSystem().getDisplayMetrics().density;
    /**
     * Amount of padding on the sides of the indicator items, in pixels.
     */
    private static final float INDICATOR_ITEM_PADDING = 4 * DISPLAY_DENSITY;
    /**
     * How much space the indicators will take in the VERTICAL axis, in pixels. Note that indicators
     * will actually be centered horizontally.
     */
    private static final float INDICATOR_HEIGHT = (DISPLAY_DENSITY * 16);
    /**
     * Length of the indicator items, in pixels.
     */
    private static final float INDICATOR_ITEM_LENGTH = 16 * DISPLAY_DENSITY;
    /**
     * Actual width of the indicator, taking into account the padding on each side.
     */
    private static final float INDICATOR_WIDTH = INDICATOR_ITEM_LENGTH + INDICATOR_ITEM_PADDING;
    /**
     * Size of the indicators, in pixels.
     */
    private static final float INDICATOR_SIZE = 3 * DISPLAY_DENSITY;
    /**
     * One Paint is shared by both drawing passes. Its color is set again before each pass.
     */
    private final Paint painter;
    /**
     * X coordinate of the pager's last known position.
     */
    private int currentXCoordinate = -Integer.MAX_VALUE;

    CirclePagerIndicatorDecoration() {
        painter = new Paint();
        painter.setStyle(Paint.Style.FILL_AND_STROKE);
        painter.setAntiAlias(true);
        painter.setStrokeWidth(INDICATOR_SIZE);
        painter.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void onDrawOver(@NonNull @NotNull Canvas canvas, @NonNull @NotNull RecyclerView parent, @NonNull @NotNull RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);

        final int itemCount = parent.getAdapter().getItemCount();
        // Start position for the indicators chain.
        final float paddingBetweenItems = Math.max(0, itemCount - 1) * INDICATOR_ITEM_PADDING;
        final float indicatorTotalWidth = INDICATOR_ITEM_LENGTH * itemCount + paddingBetweenItems;
        final float indicatorStartX = (parent.getWidth() - indicatorTotalWidth) / 2F;

        // Y position of the indicators.
        final float indicatorPosY = parent.getHeight() - INDICATOR_HEIGHT;

        // Draw the transparent indicators.
        drawIndicatorOutlines(canvas, indicatorStartX, indicatorPosY, itemCount);

        // Draw the opaque indicator.
        final int highlightPosition = getHighlightedPosition(parent);
        // -1 means the first visible position has no laid-out view. The outlines are still drawn,
        // but no dot is filled.
        if (highlightPosition == -1) {
            return;
        }

        drawHighlightedIndicator(canvas, indicatorStartX, indicatorPosY, highlightPosition);
    }

    @Override
    public void getItemOffsets(@NonNull @NotNull Rect outRect, @NonNull @NotNull View view, @NonNull @NotNull RecyclerView parent, @NonNull @NotNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Reserves INDICATOR_HEIGHT below every item so the dots do not overlap item content.
        outRect.bottom = (int) INDICATOR_HEIGHT;
    }

    private void drawHighlightedIndicator(@NonNull @NotNull Canvas canvas, float indicatorStartX, float indicatorPosY, int highlightPosition) {
        // Draw the opaque indicator.
        painter.setColor(ContextCompat.getColor(AcsApplication.Companion.getContext(), R.color.whats_new_circle_page_indicator_highlight_color));

        // Find the starting position of the chosen item.
        final float itemStartPos = indicatorStartX + (INDICATOR_WIDTH * highlightPosition);

        // Center the indicator in the middle of the chosen item.
        final float centerOfItem = (itemStartPos * 2 + INDICATOR_ITEM_LENGTH) / 2;

        // Draw the active indicator.
        canvas.drawCircle(centerOfItem, indicatorPosY, INDICATOR_SIZE, painter);
    }

    private void drawIndicatorOutlines(@NonNull @NotNull Canvas canvas, float indicatorStartX, float indicatorPosY, int itemCount) {
        // Draw the transparent indicators.
        painter.setColor(ContextCompat.getColor(AcsApplication.Companion.getContext(), R.color.whats_new_circle_page_indicator_default_color));
        float startX = indicatorStartX;
        for (int i = 0; i < itemCount; i++) {
            // Equals startX + INDICATOR_ITEM_LENGTH / 2.
            final float centerOfItem = (startX * 2 + INDICATOR_ITEM_LENGTH) / 2;
            // INDICATOR_SIZE serves as the circle radius here and as the stroke width set in the
            // constructor.
            canvas.drawCircle(centerOfItem, indicatorPosY, INDICATOR_SIZE, painter);
            startX += INDICATOR_WIDTH;
        }
    }

    private int getHighlightedPosition(@NonNull @NotNull RecyclerView parent) {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        final int firstVisibleItemPos = layoutManager.findFirstVisibleItemPosition();
        final int lastVisibleItemPos = layoutManager.findLastVisibleItemPosition();

        final View firstVisibleView = layoutManager.findViewByPosition(firstVisibleItemPos);
        if (firstVisibleView == null) {
            return -1;
        }
        final int leftCoordinateOfPager = firstVisibleView.getLeft();

        // When the pager has moved left since the last draw, the last visible item is the one
        // being scrolled to, so it gets highlighted.
        final int highlightPosition;
        // An unchanged left edge keeps the first visible item highlighted. Only a smaller edge
        // than on the previous draw switches to the last visible one.
        if (leftCoordinateOfPager < currentXCoordinate) {
            highlightPosition = lastVisibleItemPos;
        } else {
            highlightPosition = firstVisibleItemPos;
        }

        currentXCoordinate = leftCoordinateOfPager;
        return highlightPosition;
    }
}
