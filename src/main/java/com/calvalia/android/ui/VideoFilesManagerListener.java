/*
 * Callbacks to start and stop a player and to provide the NodeAdapter.
 */
package com.calvalia.android.ui;

import com.calvalia.android.adapters.NodeAdapter;

public interface VideoFilesManagerListener {

    void playPlayer();

    void stopPlayer();

    NodeAdapter getAdapter();

}
