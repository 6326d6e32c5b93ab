/*
 * Draws a column of string rows from one integer, scrollOffset, with two lines framing the centre
 * row as the selection. Dragging changes scrollOffset directly. Release hands the offset to an
 * OverScroller fling, computeScroll copies the scroller position back on each frame, and settle
 * snaps to a whole row and then reports it. selectedIndex changes only in settle, setItems and
 * setSeletion, and only settle calls the listener, so the setters move the wheel silently.
 */
package cn.sinata.xldutils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel over a list of strings. The middle row is the selection; after a drag
 * or fling the wheel settles on a row and tells the listener.
 * (Method names as the callers spell them: setSeletion, getSeletedItem, getSeletedIndex.)
 */
public class WheelView extends View {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    /**
     * Sets the preferred height to five rows, which leaves two rows above and two below the centre
     * one.
     */
    private static final int VISIBLE_ROWS = 5;

    /**
     * getItems returns this list itself; edits made through it are neither redrawn nor re-clamped.
     */
    private final List<String> items = new ArrayList<>();
    private int selectedIndex = 0;
    private OnWheelViewListener listener;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private float lastY;
    /**
     * Row i is centred when scrollOffset equals i × itemHeight.
     */
    private int scrollOffset = 0; // pixels from the first item to the middle row
    /**
     * True from release until settle has snapped and reported, so computeScroll keeps calling
     * settle even when no scroll is running.
     */
    private boolean settling = false;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (40 * density);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(density);
        scroller = new OverScroller(context);
    }

    public List<String> getItems() {
        return items;
    }

    // New items; the selection stays where it was (or was set before the items), within the new items.
    public void setItems(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        scroller.forceFinished(true);
        // Keeps a selection set before the items: setSeletion(7) with no items followed by 5 items
        // gives index 4, and an empty list gives 0.
        selectedIndex = Math.max(0, Math.min(selectedIndex, items.size() - 1));
        scrollOffset = selectedIndex * itemHeight;
        invalidate();
    }

    public int getSeletion() {
        return selectedIndex;
    }

    public void setSeletion(int position) {
        if (items.isEmpty()) {
            selectedIndex = position; // held until the items come
            return;
        }
        // Clamped to the list, so -3 becomes 0; the listener is not called.
        selectedIndex = Math.max(0, Math.min(position, items.size() - 1));
        scroller.forceFinished(true);
        scrollOffset = selectedIndex * itemHeight;
        invalidate();
    }

    public String getSeletedItem() {
        if (items.isEmpty()) {
            return null;
        }
        return items.get(selectedIndex);
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Width is whatever the parent offers; height asks for five rows, 200 px at itemHeight 40,
        // unless the parent limits it.
        int height = resolveSize(itemHeight * VISIBLE_ROWS, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Offset of the last row; 0 for an empty or one-item list.
     */
    private int maxOffset() {
        return Math.max(0, (items.size() - 1) * itemHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        // Highlights the row nearest the centre while the wheel moves: offset 130 with itemHeight
        // 40 rounds 3.25 to row 3.
        int middle = Math.round(scrollOffset / (float) itemHeight);
        // Subtracting the mean of descent and ascent puts the vertical middle of the text on each
        // row's centre line.
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2f;
        for (int i = 0; i < items.size(); i++) {
            // Centre line of row i; rows more than one row beyond either edge are skipped.
            float y = centerY + i * itemHeight - scrollOffset;
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            textPaint.setColor(i == middle ? 0xFF333333 : 0xFFAAAAAA);
            canvas.drawText(items.get(i), centerX, y - textOffset, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items, touches are ignored, so settle never indexes into an empty list.
        if (items.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                settling = false;
                lastY = event.getY();
                // Keeps a scrolling parent from taking the vertical drag away from the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                lastY = event.getY();
                // A finger moving down lowers the offset and brings earlier rows to the centre;
                // the cast drops the fraction.
                scrollOffset = (int) Math.max(0, Math.min(maxOffset(), scrollOffset - dy));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                settling = true;
                // After computeCurrentVelocity(1000), velocity is in px/s and positive downward,
                // so it is negated to match scrollOffset; the fling stays within 0..maxOffset.
                scroller.fling(0, scrollOffset, 0, -velocity, 0, 0, 0, maxOffset());
                if (scroller.isFinished()) {
                    // A zero-velocity fling is finished at once, so snapping starts here without
                    // waiting for a frame.
                    settle();
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    public void computeScroll() {
        // Runs during each redraw; invalidate keeps frames coming until the scroller stops.
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrY();
            invalidate();
            if (scroller.isFinished()) {
                settle();
            }
        } else if (settling) {
            settle();
        }
    }

    // Snaps to the nearest row; when snapped, records the selection and calls the listener.
    private void settle() {
        // Nearest row boundary: offset 130 with itemHeight 40 gives target 120 and a 150 ms scroll
        // of -10; when that scroll finishes, computeScroll calls settle again, now aligned.
        int target = Math.round(scrollOffset / (float) itemHeight) * itemHeight;
        if (target != scrollOffset) {
            scroller.startScroll(0, scrollOffset, 0, target - scrollOffset, 150);
            invalidate();
            return;
        }
        settling = false;
        // The clamp keeps the index inside the list before it is reported with its string.
        selectedIndex = Math.max(0, Math.min(items.size() - 1, target / itemHeight));
        if (listener != null) {
            listener.onSelected(selectedIndex, items.get(selectedIndex));
        }
    }
}
