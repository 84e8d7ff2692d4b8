// Small working replacement of DragSortListView's DragSortController (com.mobeta.android.dslv): touch listener of a
// DragSortListView that drags a row when it is touched on its drag handle view, and makes the floating picture of
// the dragged row.
package com.mobeta.android.dslv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {
    private final DragSortListView dslv;
    private final int touchSlop;
    private int dragHandleId;
    private boolean sortEnabled = true;
    private int dragInitMode;
    private int handlePosition = -1;
    private int downY;
    private Bitmap floatBitmap;

    public DragSortController(DragSortListView dslv) {
        this.dslv = dslv;
        touchSlop = ViewConfiguration.get(dslv.getContext()).getScaledTouchSlop();
    }

    public void setDragHandleId(int dragHandleId) {
        this.dragHandleId = dragHandleId;
    }

    /** Rows are only sorted here, never removed by a gesture (there is no remove listener); the app passes false. */
    public void setRemoveEnabled(boolean removeEnabled) {
    }

    public void setSortEnabled(boolean sortEnabled) {
        this.sortEnabled = sortEnabled;
    }

    /** 0: the drag starts on touch down; 1 (on drag): once the finger moves. */
    public void setDragInitMode(int dragInitMode) {
        // Any value other than 0, including 2 (on long press in the library), starts the drag only
        // once the finger moves past the touch slop.
        this.dragInitMode = dragInitMode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (dslv.isDragging()) {
                    return true;
                }
                downY = y;
                handlePosition = sortEnabled && dslv.isDragEnabled() ? handlePositionAt((int) ev.getX(), y) : -1;
                if (handlePosition != -1 && dragInitMode == 0) {
                    dslv.startDrag(handlePosition, y);
                }
                // A touch that starts on a drag handle belongs to the controller.
                return handlePosition != -1;
            case MotionEvent.ACTION_MOVE:
                if (handlePosition == -1) {
                    return false;
                }
                if (dslv.isDragging()) {
                    dslv.moveDrag(y);
                } else if (Math.abs(y - downY) > touchSlop) {
                    dslv.startDrag(handlePosition, y);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (handlePosition == -1) {
                    return false;
                }
                handlePosition = -1;
                if (dslv.isDragging()) {
                    dslv.stopDrag(ev.getActionMasked() == MotionEvent.ACTION_UP);
                }
                return true;
        }
        return false;
    }

    /** Position of the row whose drag handle is under (x, y), or -1. */
    private int handlePositionAt(int x, int y) {
        int position = dslv.pointToPosition(x, y);
        if (position == DragSortListView.INVALID_POSITION) {
            return -1;
        }
        View handle = dslv.getChildAt(position - dslv.getFirstVisiblePosition()).findViewById(dragHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return -1;
        }
        Rect rect = new Rect();
        handle.getDrawingRect(rect);
        dslv.offsetDescendantRectToMyCoords(handle, rect);
        return rect.contains(x, y) ? position : -1;
    }

    @Override
    public View onCreateFloatView(int position) {
        View row = dslv.getChildAt(position - dslv.getFirstVisiblePosition());
        floatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(floatBitmap));
        ImageView imageView = new ImageView(dslv.getContext());
        imageView.setImageBitmap(floatBitmap);
        imageView.setAlpha(0.7f);
        return imageView;
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        ((ImageView) floatView).setImageDrawable(null);
        floatBitmap.recycle();
        floatBitmap = null;
    }
}
