// Small working replacement of the devsmart HorizontalListView: an AdapterView that lays out its adapter's views
// side by side, scrolls and flings horizontally (reusing views that leave the screen) and reports taps on an item
// to the OnItemClickListener.
package com.devsmart.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private int scrollPos;
    private int maxScroll = Integer.MAX_VALUE;
    private int firstPosition;
    private int firstLeft;
    private boolean dataChanged;
    private boolean dragging;
    private final LinkedList<View> recycled = new LinkedList<View>();
    private Scroller scroller;
    private GestureDetector detector;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                dragging = true;
                scrollPos += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                scroller.fling(scrollPos, 0, (int) -velocityX, 0, 0, maxScroll, 0, 0);
                requestLayout();
                return true;
            }

            // Only the item click listener hears of a tap here; the devsmart view also tells the
            // OnItemSelectedListener on a tap and the OnItemLongClickListener on a long press,
            // which this stub never does.
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        int position = firstPosition + i;
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        reset();
        requestLayout();
    }

    private void reset() {
        removeAllViewsInLayout();
        recycled.clear();
        scrollPos = 0;
        maxScroll = Integer.MAX_VALUE;
        firstPosition = 0;
        firstLeft = 0;
        scroller.forceFinished(true);
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragging = false;
        }
        detector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /** Once the finger scrolls, the gesture is taken from the item views. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        if (dataChanged) {
            dataChanged = false;
            while (getChildCount() > 0) {
                recycle(0);
            }
            maxScroll = Integer.MAX_VALUE;
            if (firstPosition >= count) {
                firstPosition = 0;
                firstLeft = 0;
                scrollPos = 0;
            }
        }
        if (scroller.computeScrollOffset()) {
            scrollPos = scroller.getCurrX();
        }
        scrollPos = Math.max(0, Math.min(scrollPos, maxScroll));
        int width = getWidth();

        // drop the views that left the screen
        while (getChildCount() > 0 && firstLeft + getChildAt(0).getMeasuredWidth() <= scrollPos) {
            firstLeft += getChildAt(0).getMeasuredWidth();
            firstPosition++;
            recycle(0);
        }
        int end = firstLeft;
        for (int i = 0; i < getChildCount(); i++) {
            end += getChildAt(i).getMeasuredWidth();
        }
        while (getChildCount() > 0 && end - getChildAt(getChildCount() - 1).getMeasuredWidth() >= scrollPos + width) {
            end -= getChildAt(getChildCount() - 1).getMeasuredWidth();
            recycle(getChildCount() - 1);
        }

        // fill the screen on both sides
        while (firstLeft > scrollPos && firstPosition > 0) {
            firstPosition--;
            firstLeft -= addItem(firstPosition, 0);
        }
        while (end < scrollPos + width && firstPosition + getChildCount() < count) {
            end += addItem(firstPosition + getChildCount(), -1);
        }
        if (firstPosition + getChildCount() >= count) {
            maxScroll = Math.max(0, end - width);
            if (scrollPos > maxScroll) {
                scrollPos = maxScroll;
                post(new Runnable() {
                    @Override
                    public void run() {
                        requestLayout();
                    }
                });
            }
        }

        int childLeft = firstLeft - scrollPos;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
            childLeft += child.getMeasuredWidth();
        }

        if (!scroller.isFinished()) {
            postOnAnimation(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    /** Adds the view of position at index (-1: at the end) and returns its width. */
    private int addItem(int position, int index) {
        View child = adapter.getView(position, recycled.poll(), this);
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, index, params, true);
        child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
                getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY), 0, params.height));
        return child.getMeasuredWidth();
    }

    private void recycle(int index) {
        recycled.add(getChildAt(index));
        removeViewInLayout(getChildAt(index));
    }
}
