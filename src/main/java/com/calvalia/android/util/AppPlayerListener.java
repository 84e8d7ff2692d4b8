/*
 * Callbacks for three player stages: preparing to play, started, stopped.
 */
package com.calvalia.android.util;

public interface AppPlayerListener {

	void onPlayerPreparePlayStarted();

	void onPlayerStarted();

	void onPlayerStopped();
}
