// Small working replacement of DragSortListView (com.mobeta.android.dslv): a ListView whose rows can be dragged to
// a new place. The touch listener (a DragSortController) starts, moves and ends the drag; a picture of the row
// (from the FloatViewManager) follows the finger and the DropListener gets the from/to positions.
package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDestroyFloatView(View floatView);
    }

    private DropListener dropListener;
    private FloatViewManager floatViewManager;
    private OnTouchListener touchListener;
    private boolean dragEnabled = true;
    private View floatView;
    private int dragFrom = -1;
    private int dragTo;
    private int floatTop;
    private int touchOffset;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setFloatViewManager(FloatViewManager floatViewManager) {
        this.floatViewManager = floatViewManager;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    boolean isDragEnabled() {
        return dragEnabled;
    }

    boolean isDragging() {
        return dragFrom != -1;
    }

    /** The listener sees every touch, also those on rows, before the list scrolls or clicks. */
    @Override
    public void setOnTouchListener(OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return (touchListener != null && touchListener.onTouch(this, ev)) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return (touchListener != null && touchListener.onTouch(this, ev)) || super.onTouchEvent(ev);
    }

    void startDrag(int position, int y) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (isDragging() || row == null || floatViewManager == null) {
            return;
        }
        floatView = floatViewManager.onCreateFloatView(position);
        floatView.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
        floatView.layout(0, 0, row.getWidth(), row.getHeight());
        dragFrom = position;
        dragTo = position;
        floatTop = row.getTop();
        touchOffset = y - row.getTop();
        invalidate();
    }

    void moveDrag(int y) {
        floatTop = y - touchOffset;
        // Near the top or bottom edge the list scrolls, so rows can be moved beyond the visible ones.
        int edge = getHeight() / 6;
        if (y < edge) {
            scrollListBy(-edge / 4);
        } else if (y > getHeight() - edge) {
            scrollListBy(edge / 4);
        }
        // The drop target is only the row under the middle of the floating picture, and no other
        // row moves until the drop, unlike DragSortListView, which shifts the rows while dragging
        // to open a gap where the row will land.
        int position = pointToPosition(getWidth() / 2, floatTop + floatView.getHeight() / 2);
        if (position != INVALID_POSITION) {
            dragTo = position;
        }
        invalidate();
    }

    void stopDrag(boolean drop) {
        int from = dragFrom;
        dragFrom = -1;
        floatViewManager.onDestroyFloatView(floatView);
        floatView = null;
        if (drop && dropListener != null) {
            dropListener.drop(from, dragTo);
        }
        // Rows are bound again, showing the order the listener left in the data.
        invalidateViews();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatView != null) {
            canvas.save();
            canvas.translate(0, floatTop);
            floatView.draw(canvas);
            canvas.restore();
        }
    }
}
