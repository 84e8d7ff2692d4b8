/*
 * Declares a static toast helper that takes an activity and a message.
 */
package com.calvalia.android.util;

import com.calvalia.android.ui.activities.BaseActivity;

public class LogUtils {

	public static void toast(final BaseActivity context, final String message) {
	}
}
