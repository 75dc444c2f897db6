/*
 * Lays out children as a vertically scrolling grid: the first largeChildCount children each take a
 * full-width row and the rest sit two per row, with gaps of lineWidth where onDraw paints
 * separator lines. onMeasure sizes every cell so that at most 12 minus largeChildCount children
 * fill the height, writes those sizes into each child's LayoutParams and stores the total row
 * height in contentHeight. onLayout then places children from those LayoutParams through
 * computePosition. When contentHeight exceeds the measured height, touch handling drags the
 * content through the clamped scrollBy. On release it snaps a row top to the view's top with a
 * Scroller animation that computeScroll plays out.
 */
package com.alnetra.visionplus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.alnetra.visionplus.VisionTools;
import com.mibelio.litchifordji.R;

public class CameraSettingsGridView extends ViewGroup
{
    /**
     * Width in pixels of both the separator strokes and the gap between cells; setPadding changes
     * it.
     */
    private int lineWidth = 1;
    private final Paint linePaint  = new Paint();
    private final Paint bitmapPaint = new Paint();
    private final Path clipPath = new Path();
    private final RectF bounds  = new RectF();

    /**
     * Radius of the rounded clip path, set to 4 dp in the constructor.
     */
    private int cornerRadius = 0;
    private boolean clipEnabled = false;
    /**
     * Total height of all rows from the last onMeasure; scrolling, the scroll range and the snap
     * limits all compare against it.
     */
    private int contentHeight = 0;
    /**
     * Pixels taken off the available height when more children exist than the cell height is
     * computed from; the constructor sets it to 0.
     */
    private int bottomInset   = 0;

    private Scroller scroller = null;
    private int touchSlop = 0;
    private VelocityTracker velocityTracker = null;
    private int minFlingVelocity = 0;

    private float lastTouchY = 0.0f;
    /**
     * 1 while this view owns a vertical drag or is catching a running snap, 0 otherwise; both
     * touch methods return whether it is non-zero.
     */
    private int dragging = 0;

    private int largeChildCount = 0;
    /**
     * Reused output buffer for computePosition, so layout allocates nothing per child.
     */
    private final int[] tempPosition = new int[2];

    /**
     * Fills outPosition with the left and top of the cell at a visible position, where width and
     * height are one cell's size and padding is the gap. Example with largeChildCount 2, a 100x50
     * cell and a gap of 1: position 3 lies in row 2 + 1/2 + 1 = 3 and is odd, so it gets left 101
     * and top 2*50 + 2*1 = 102. The column comes from the parity of the whole position, not of the
     * position counted past the large children.
     */
    private int[] computePosition(int position, int[] outPosition, int width, int height, int padding) {
        // Large children take a full row each; the remaining children are laid out two per row.
        int row, col;
        row = position < largeChildCount ? position + 1 : largeChildCount + (position - largeChildCount) / 2 + 1;
        col = (position < largeChildCount || position % 2 == 0) ? 0 : width + padding;
        outPosition[0] = col;
        outPosition[1] = (row - 1) * height + (row - 1) * padding;
        return outPosition;
    }

    private void layoutChild(View child, int left, int top, int w, int h) {
        child.layout(left, top, left + w, top + h);
    }

    public CameraSettingsGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Skips all setup in the layout editor; otherwise prepares the paints, the Scroller, and the
     * touch slop and fling thresholds read from ViewConfiguration.
     */
    public CameraSettingsGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        if(isInEditMode())
            return;

        bottomInset = 0;

        // A ViewGroup skips onDraw by default; without this the separators would not be drawn.
        setWillNotDraw(false);
        cornerRadius = VisionTools.dpToPx(context, 4);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);

        linePaint.setAntiAlias(true);
        linePaint.setColor(getResources().getColor(R.color.white_lighter));
        linePaint.setStrokeWidth(lineWidth);

        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
    }

    /**
     * Only requests a redraw; the new count changes sizes and positions at the next measure and
     * layout pass.
     */
    public void setLargeChildCount(int largeChildCount) {
        this.largeChildCount = largeChildCount;
        postInvalidate();
    }

    public void setClip(boolean clip) {
    }

    /**
     * The single value becomes lineWidth, used for the separator stroke and the cell gap alike.
     * Any width other than 1 draws white lines, and a width of 1 uses the lighter color. This
     * overload does not touch the View's own padding.
     */
    public void setPadding(int padding) {
        lineWidth = padding;
        if (lineWidth != 1) {
            linePaint.setColor(getResources().getColor(R.color.white));
        } else {
            linePaint.setColor(getResources().getColor(R.color.white_lighter));
        }
        linePaint.setStrokeWidth(lineWidth);
        postInvalidate();
    }

    /**
     * Scrolls to whichever row top is closest to the current scroll position. Rows are walked by
     * one index up to largeChildCount and by two after. At the first child whose top is below
     * scrollY, the distance to that top is compared with the distance to the top one row earlier.
     * Example: tops 0 and 100 with scrollY 30 snap back to 0. An exact match only reports the
     * index, and a scrollY beyond every top starts no animation.
     */
    private void snapToNearest() {
        int i, childCount = getChildCount();
        int currScrollY = getScrollY();
        for(i = 0; i < childCount; ) {
            final View child = getChildAt(i);
            final int childTop = child.getTop();
            if(childTop == currScrollY) {
                onTopIndexChanged(i, childTop);
                break;
            }
            // Find the first one whose top is further than the current scrollY
            if(childTop > currScrollY) {
                int ri; // index of the one to scroll to
                // If found the first one, scroll to it
                if(i <= 0) {
                    ri = i; //0
                    animateScrollTo(childTop, ri);
                    break;
                }

                // We need to find out which one is closer, the previous one or this one.
                if(i <= largeChildCount) {
                    // The previous one is a large one.
                    ri = i - 1;
                } else {
                    // The previous row has two boxes.
                    ri = i - 2;
                }
                View previousChild = getChildAt(ri);
                if(currScrollY - previousChild.getTop() < childTop - currScrollY) {
                    // Current scrollY is closer to the previous child's top.
                    animateScrollTo(previousChild.getTop(), ri);
                    break;
                } else {
                    // Current scrollY is closer to this child's top.
                    animateScrollTo(childTop, i);
                    break;
                }
            }

            // If not found, increase i
            if(i <= largeChildCount) {
                // One by one while on the rows with a single box
                i++;
            } else {
                // We are now on the row where there are two boxes.
                // To move onto the next row, it's +2
                i += 2;
            }
        }
    }

    /**
     * Used after a fling with negative y velocity. It animates to the first row top strictly below
     * the current scroll position, or only reports the index when a top equals it. Nothing happens
     * once scrollY has reached contentHeight minus the view height.
     */
    private void snapToNext() {
        int i, childCount = getChildCount();
        int currScrollY = getScrollY();
        int maxScrollY = contentHeight - getMeasuredHeight();
        if(currScrollY >= maxScrollY) // Already at the end.
            return;
        for(i = 0; i < childCount; ) {
            final View child = getChildAt(i);
            final int childTop = child.getTop();
            if(childTop == currScrollY) {
                onTopIndexChanged(i, childTop);
                break;
            }
            if(childTop > currScrollY) {
                animateScrollTo(childTop, i);
                break;
            }

            if(i < largeChildCount) {
                i++;
            } else {
                // We are now on the row where there are two boxes.
                // To move onto the next row, it's +2
                i += 2;
            }
        }
    }

    /**
     * Used after a fling with positive y velocity. It walks rows from the end toward index 0 and
     * animates to the first top it meets that is strictly above the current scroll position. The
     * start index is chosen by whether the number of children past the large ones is odd or even.
     */
    private void snapToPrevious() {
        int i, childCount = getChildCount();
        int currScrollY = getScrollY();
        if((childCount - largeChildCount) % 2 != 0) {
            // if there's odd number of double boxes,
            // starts from childCount - 1
            i = childCount - 1;
        } else {
            // if there's even number of double boxes,
            // starts from childCount - 2
            i = childCount - 2;
        }
        for(; i >= 0; ) {
            final View child = getChildAt(i);
            final int childTop = child.getTop();
            if(childTop == currScrollY) {
                onTopIndexChanged(i, childTop);
                break;
            }
            if(childTop < currScrollY) {
                animateScrollTo(childTop, i);
                break;
            }

            if(i <= largeChildCount) {
                i--;
            } else {
                // Rows with two boxes are skipped two children at a time.
                i -= 2;
            }
        }
    }

    /**
     * Starts a Scroller animation from the current scrollY to y and reports indexOfTop at once
     * through onTopIndexChanged, before the animation has run. Examples: 150 px takes 150 ms, 500
     * px takes 300 ms, and any upward move, whose diffY is negative, takes 80 ms. The invalidate
     * makes the next draw call computeScroll, which plays the animation.
     */
    private void animateScrollTo(int y, int indexOfTop) {
        int currScrollY = getScrollY();
        int diffY = y - currScrollY;
        // Scroll duration is the distance, clamped to 80..300 ms
        int duration;
        if(diffY >= 80) {
            if(diffY > 300)
                duration = 300;
            else
                duration = diffY;
        } else
            duration = 80;
        scroller.startScroll(0, currScrollY, 0, diffY, duration);
        invalidate();
        onTopIndexChanged(indexOfTop, y);
    }

    /**
     * Empty hook for subclasses; it receives the child index a snap lands on and the target
     * scrollY.
     */
    protected void onTopIndexChanged(int index, int newScrollY) {

    }

    /**
     * Answers the same for both directions: true whenever the rows are taller than the view.
     */
    public boolean canScrollVertically(int direction) {
        if(contentHeight > getMeasuredHeight()) {
            return true;
        }
        return false;
    }

    /**
     * Called while drawing; as long as the Scroller runs, it moves to the interpolated position
     * and posts another redraw, repeating until the animation ends. This scrollTo is not clamped
     * the way scrollBy is.
     */
    public void computeScroll() {
        if(scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * The scroll bar works in pixels: the extent is the visible height, the range is the total row
     * height from onMeasure, and the offset is the View's own scrollY.
     */
    protected int computeVerticalScrollExtent() {
        return getMeasuredHeight();
    }

    protected int computeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }

    protected int computeVerticalScrollRange() {
        return contentHeight;
    }

    /**
     * Draws only the separators, since children draw themselves; the item height is recomputed
     * here the way onMeasure sizes cells, with integer division. Example: 11 visible children,
     * largeChildCount 1, height 600 and lineWidth 1 give 6 rows and an item height of (600 - 5) /
     * 6 = 99. The vertical line then runs from y 99 to 599, and the horizontal lines sit at 99.5,
     * 199.5 and so on.
     */
    protected void onDraw(Canvas canvas)
    {
        if(clipEnabled) {
            canvas.clipPath(clipPath);
        }
        float w = getMeasuredWidth();
        float h = getMeasuredHeight();
        // With the half line added below, x ends at w / 2, the middle of the gap between the two
        // columns.
        float x = (w - lineWidth) / 2.0f;

        int cc = getChildCount(), cnt, i;
        for(i = 0, cnt = 0; i < cc; i++) {
            final View child = getChildAt(i);
            if(child.getVisibility() == View.VISIBLE)
                cnt++;
        }

        // Caps how many children the item height is computed from, so further children add rows
        // that scroll instead of shrinking the cells.
        int baseCount = 12;

        // Number of rows holding the visible children
        int rows = (cnt - largeChildCount - 1) / 2 + 1 + largeChildCount;

        // Item height is computed from at most (baseCount - largeChildCount) children;
        // beyond that the bottom inset is left out of the available height.
        int shownCount = cnt > baseCount - largeChildCount ? baseCount - largeChildCount : cnt;
        int availableHeight = cnt > baseCount - largeChildCount ? (int) h - bottomInset : (int) h;
        int v = (shownCount - largeChildCount - 1) / 2 + 1 + largeChildCount;
        float itemHeight = (availableHeight - (v - 1) * lineWidth) / v;
        float halfLine = lineWidth * 1.0f / 2.0f;
        x += halfLine;

        // Vertical separator
        canvas.drawLine(x, largeChildCount * itemHeight + (largeChildCount - 1) * lineWidth,
                x, (rows - 1) * lineWidth + rows * itemHeight, linePaint);

        // Horizontal separators
        for(i = 1; i < rows; i++) {
            float y = i * itemHeight + (i - 1) * lineWidth + halfLine;
            canvas.drawLine(0.0f, y, w, y, linePaint);
        }
    }

    public interface TopIndexListener {
    }

    public void setTopIndexListener(TopIndexListener listener) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without overflow the grid never intercepts, so children receive every touch.
        if(contentHeight <= getMeasuredHeight())
            return super.onInterceptTouchEvent(ev);
        final int action = ev.getAction();
        if(action == MotionEvent.ACTION_MOVE && dragging != 0) // Already dragging, keep intercepting.
            return true;
        final float y = ev.getY();
        switch(action) {
            case MotionEvent.ACTION_MOVE: {
                // The distance is measured from the down position, because lastTouchY is not
                // updated on moves here; passing the touch slop takes the gesture away from the
                // child.
                final int dY = (int) Math.abs(lastTouchY - y);
                if(dY > touchSlop) {
                    dragging = 1;
                }
            } break;
            case MotionEvent.ACTION_DOWN: {
                lastTouchY = y;
                // A touch that lands while a snap is still animating is taken at once, so the
                // finger can catch the scroll.
                dragging = scroller.isFinished() ? 0 : 1;
            } break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                dragging = 0;
            } break;
        }
        return dragging != 0;
    }

    /**
     * Uses the sizes onMeasure wrote into each child's LayoutParams. Positions count the visible
     * children only, as the rows and the content height do, so a GONE child reserves no slot.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for(int i = 0, position = 0; i < count; i++) {
            final View child = getChildAt(i);
            if(child.getVisibility() == View.GONE) {
                continue;
            }
            final LayoutParams lp = child.getLayoutParams();
            int lw = lp.width;
            int lh = lp.height;
            // Passing lineWidth as the gap leaves room between cells for the separators drawn in
            // onDraw.
            computePosition(position++, tempPosition, lw, lh, lineWidth);
            layoutChild(child, tempPosition[0], tempPosition[1], lw, lh);
        }
    }

    /**
     * Measures to the full given width, and to either the full given height or, when all rows fit,
     * just the height of the rows. Example: height 600, lineWidth 1, largeChildCount 1, 13
     * children and no inset. The capped 11 children make 6 rows, so cells are (600 - 5) / 6 = 99
     * high. All 13 need 7 rows, so contentHeight = 7 * 99 + 6 = 699, which exceeds 600 and enables
     * scrolling with a range of 99.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int i, count = getChildCount(), cc, cnt;
        int baseCount = 12;
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int minWidth = (maxWidth - lineWidth) / 2;

        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        int cellHeight;
        for(i = 0, cnt = 0; i < count; i++)
            if(getChildAt(i).getVisibility() == VISIBLE)
                cnt++;

        cc =  (count > baseCount - largeChildCount) ? baseCount - largeChildCount : count;
        cc =  ((cc - largeChildCount - 1) / 2 + 1 + largeChildCount);
        cellHeight = (((largeChildCount + cnt > baseCount) ? maxHeight - bottomInset : maxHeight)
                - (cc - 1) * lineWidth) / cc;

        // The first largeChildCount children by index get the full width, and every later one gets
        // half the width less the gap. The sizes go into LayoutParams, which measureChildren and
        // onLayout read afterwards.
        for(i = 0; i < largeChildCount; i++) {
            final View child = getChildAt(i);
            final LayoutParams lp = child.getLayoutParams();
            lp.width = maxWidth;
            lp.height = cellHeight;
            child.setLayoutParams(lp);
        }
        for(; i < count; i++) {
            final View child = getChildAt(i);
            final LayoutParams lp = child.getLayoutParams();
            lp.width = minWidth;
            lp.height = cellHeight;
            child.setLayoutParams(lp);
        }

        // With no visible children the view measures 0 by 0.
        if(cnt < 1) {
            setVerticalScrollBarEnabled(false);
            maxWidth = 0;
            maxHeight = 0;
        } else {
            // Number of rows
            cc = largeChildCount + (cnt - largeChildCount - 1) / 2 + 1;
            // Total height of all rows
            int newMaxHeight = (cellHeight * cc) + (cc - 1) * lineWidth;
            contentHeight = newMaxHeight;
            if(newMaxHeight > maxHeight) {
                // Not enough room to show all rows, enable vertical scroll
                setVerticalScrollBarEnabled(true);
            } else {
                // Enough room to show all rows, disable vertical scroll
                setVerticalScrollBarEnabled(false);
                maxHeight = newMaxHeight;
            }
        }

        // The clip path follows the measured size, rounded by cornerRadius; onDraw applies it only
        // when clipEnabled is set.
        bounds.set(0.0f, 0.0f, maxWidth, maxHeight);
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);

        // Runs after the LayoutParams are written, so each child is measured at its exact cell
        // size.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(maxWidth, maxHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(contentHeight <= getMeasuredHeight())
            return super.onTouchEvent(ev);

        // One tracker is kept per gesture and released on up or cancel.
        if(velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);

        final int action = ev.getAction();
        final float y = ev.getY();

        switch(action) {
            case MotionEvent.ACTION_DOWN: {
                // Touching stops a running snap so the finger takes over from the current
                // position.
                if(!scroller.isFinished())
                    scroller.abortAnimation();
                lastTouchY = y;
                // No child took the touch (a gap or a plain view), so this view keeps the gesture.
                dragging = 1;
            } break;
            case MotionEvent.ACTION_MOVE: {
                // Moving the finger up gives a positive delta, which scrolls the content down;
                // scrollBy keeps it within the content.
                final int dY = (int) (lastTouchY - y);
                lastTouchY = y;
                scrollBy(0, dY);
            } break;
            case MotionEvent.ACTION_CANCEL: {
                snapToNearest();
                dragging = 0;
                if(velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
            } break;
            case MotionEvent.ACTION_UP: {
                final VelocityTracker vt = velocityTracker;
                // Velocity is in pixels per second. A fast downward fling snaps back a row, a fast
                // upward one snaps forward, and anything slower snaps to the nearest row top.
                vt.computeCurrentVelocity(1000);
                final int vy = (int) vt.getYVelocity();
                if(vy > minFlingVelocity) {
                    snapToPrevious();
                } else if(vy < 0 - minFlingVelocity) {
                    snapToNext();
                } else {
                    snapToNearest();
                }
                dragging = 0;
                if(velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
            } break;
        }
        return dragging != 0;
    }

    /**
     * Clamps vertical scrolling to 0 through contentHeight minus the view height, and does
     * nothing, xBy included, when the move points past a limit already reached. Example: at
     * scrollY 90 with a limit of 99, a request of 20 scrolls by 9.
     */
    public void scrollBy(int xBy, int yBy) {
        int currY = getScrollY();
        int maxScrollY = contentHeight - getMeasuredHeight();
        if(yBy < 0 && currY > 0) { // Scroll up
            if(yBy + currY < 0) { // Beyond the start
                yBy = 0 - currY;
            }
            super.scrollBy(xBy, yBy);
        } else if(yBy > 0 && currY < maxScrollY) { // Scroll down
            if(yBy + currY > maxScrollY) { // Beyond the end
                yBy = maxScrollY - currY;
            }
            super.scrollBy(xBy, yBy);
        }
    }

    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }
}
