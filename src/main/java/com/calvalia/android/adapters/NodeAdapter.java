package com.calvalia.android.adapters;

import com.calvalia.android.model.Node;
import com.calvalia.android.ui.AppOnClickListener;
import com.calvalia.android.ui.DeleteListener;
import com.calvalia.android.ui.activities.BaseActivity;

import java.util.List;

/**
 * Class NodeAdapter.
 */
public class NodeAdapter extends BaseNodeAdapter<Node> {
    /**
     * Instantiates a new node adapter.
     * 
     * @param context
     *            - BaseActivity
     * @param list
     *            - List<Node>
     * @param layout
     *            - int
     * @param isBlueArrow
     *            - boolean
     * @param appOnClickListener
     *            - AppOnClickListener
     */
    public NodeAdapter(BaseActivity context, List<Node> list,
            int layout, boolean isBlueArrow, AppOnClickListener appOnClickListener) {
        // The layout id and arrow flag are passed through unchanged.
        super(context, list, layout, isBlueArrow, appOnClickListener);
    }

    /**
     * Instantiates a new node adapter.
     * 
     * @param context
     *            - BaseActivity
     * @param list
     *            - List<Node>
     * @param layout
     *            - int
     * @param deleteFavoriteListener
     *            the delete favorite listener
     * @param appOnClickListener
     *            - AppOnClickListener
     */
    public NodeAdapter(BaseActivity context, List<Node> list,
            int layout, DeleteListener deleteFavoriteListener, AppOnClickListener appOnClickListener) {
        // This variant takes a DeleteListener in place of the arrow flag.
        super(context, list, layout, deleteFavoriteListener, appOnClickListener);
    }

    /**
     * Instantiates a new node adapter.
     * 
     * @param context
     *            - BaseActivity
     * @param list
     *            - List<Node>
     * @param appOnClickListener
     *            - AppOnClickListener
     */
    public NodeAdapter(BaseActivity context, List<Node> list,
            AppOnClickListener appOnClickListener) {
        // This is the same as the four-argument form with isMyNodesMode set to false.
        super(context, list, appOnClickListener, false);
    }

    /**
     * Instantiates a new node adapter.
     * 
     * @param context
     *            - BaseActivity
     * @param list
     *            - List<Node>
     * @param appOnClickListener
     *            - AppOnClickListener
     * @param isMyNodesMode
     *            - boolean
     */
    public NodeAdapter(BaseActivity context, List<Node> list,
            AppOnClickListener appOnClickListener, boolean isMyNodesMode) {
        // The nodes mode flag goes straight to the base constructor.
        super(context, list, appOnClickListener, isMyNodesMode);
    }

    /**
     * Instantiates a new node adapter.
     * 
     * @param context
     *            - BaseActivity
     * @param list
     *            - List<Node>
     * @param isBlueArrow
     *            - boolean
     * @param appOnClickListener
     *            - AppOnClickListener
     */
    public NodeAdapter(BaseActivity context, List<Node> list,
            boolean isBlueArrow, AppOnClickListener appOnClickListener) {
        // No layout id is passed in this form, only the arrow flag.
        super(context, list, isBlueArrow, appOnClickListener);
    }

    /**
     * Instantiates a new node adapter.
     * 
     * @param context
     *            - BaseActivity
     * @param list
     *            - List<Node>
     * @param layout
     *            - int
     * @param isBlueArrow
     *            - boolean
     * @param appOnClickListener
     *            - AppOnClickListener
     * @param color
     *            - int
     */
    public NodeAdapter(BaseActivity context, List<Node> list,
            int layout, boolean isBlueArrow,
            AppOnClickListener appOnClickListener, int color) {
        // It delegates to the layout and arrow-flag constructor, so that path's setup runs first.
        this(context, list, layout, isBlueArrow, appOnClickListener);
        // pColor is assigned only after the delegated constructor returns. Any use of it during
        // base construction sees the earlier value, and the other constructors never set it here.
        pColor = color;
    }
}
