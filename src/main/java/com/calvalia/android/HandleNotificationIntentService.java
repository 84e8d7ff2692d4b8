/*
 * When a notification is tapped, this service first decides which screen to open from the extras.
 * A login requirement overrides any requested screen. Only after the activity is started does it
 * confirm the push, cancel the notification and lower the stored count of visible notifications.
 * The count is changed under a class-wide lock so that it does not race with the code that raises
 * it.
 */
package com.calvalia.android;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calvalia.android.services.tasks.SendPushConfirmationTask;
import com.calvalia.android.ui.activities.ChannelOrCategoryActivity;
import com.calvalia.android.ui.activities.SplashActivity;

/**
 * Opens the screen a tapped notification points to, confirms the push and
 * updates the count of visible notifications.
 */
public class HandleNotificationIntentService extends IntentService
{

	public HandleNotificationIntentService()
	{
		super("HandleNotificationIntentService");

	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// A missing extra reads as -1 for both the screen type and the selected id.
		int screenType = intent.getIntExtra("com.calvalia.android.intent.action.SCREEN_TYPE", -1);
		long selectedId = intent.getLongExtra("com.calvalia.android.intent.action.SELECTED_ID", -1);

		Intent intentToStart;
		// When login is needed, the screen type and id are ignored and the splash screen opens
		// with only NEW_TASK set.
		if (((App) getApplication()).isLoginNeeded())
		{
			intentToStart = new Intent(this, SplashActivity.class);
			intentToStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentToStart);
		}
		else
		{
			if (screenType == Constants.Types.CATEGORY)
			{
				intentToStart = new Intent(this, ChannelOrCategoryActivity.class);
				intentToStart.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.CATEGORY);
				intentToStart.putExtra("com.calvalia.android.intent.action.ID", selectedId);
				intentToStart.putExtra("com.calvalia.android.intent.action.IS_LOADING_FROM_SERVER", true);				
				
			}
			else if (screenType == Constants.Types.CHANNEL)
			{
				intentToStart = new Intent(this, ChannelOrCategoryActivity.class);
				intentToStart.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.CHANNEL);
				intentToStart.putExtra("com.calvalia.android.intent.action.ID", selectedId);
				intentToStart.putExtra("com.calvalia.android.intent.action.IS_LOADING_FROM_SERVER", true);				
			}
			else
			{
				intentToStart = new Intent(this, SplashActivity.class);
			}

			// setFlags replaces all earlier flags and addFlags then adds NEW_TASK. An activity
			// started from a service context needs NEW_TASK.
			intentToStart.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			intentToStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentToStart);
		}

		// The confirmation is sent on every path, whichever screen was opened.
		SendPushConfirmationTask task = new SendPushConfirmationTask((App) getApplication());
		task.sendPushConfirmation();
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id comes from the ID extra, not SELECTED_ID, and defaults to 0 when
		// absent.
		mNotificationManager.cancel(intent.getIntExtra("com.calvalia.android.intent.action.ID", 0));
		// update notifications number
		SharedPreferences sp = getSharedPreferences("ichannelsportsSharedPreferences", Context.MODE_PRIVATE);
		// GCMIntentService raises the count on its own thread under the same lock.
		synchronized (HandleNotificationIntentService.class)
		{
			// The value is read, decremented and committed inside one lock. For example, a stored
			// 3 becomes 2. commit() writes synchronously, so the new value is saved before the
			// lock is released.
			int notificationsCount = sp.getInt("VISIBLE_NOTIFICATIONS_COUNT", 0);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("VISIBLE_NOTIFICATIONS_COUNT", notificationsCount - 1);
			editor.commit();
		}

		stopSelf();

	}

}
