/*
 * Shows a splash screen while menu and feature data load, then opens the first screen. A
 * successful GetMenuTask or GetFeaturesTask result, or a failed GetFeaturesTask, schedules
 * startMainMenu three seconds later on handler. When GetMenuTask fails, a menu from
 * GetMenuTask.getMenu is stored in App.menuTaskResult and GetFeaturesTask is run; if that menu is
 * null, nothing is scheduled. startMainMenu picks login or the first menu item, and onDestroy
 * drops the pending start if the splash goes away first.
 */
package com.calvalia.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.calvalia.android.App;
import com.calvalia.android.Constants;
import com.calvalia.android.model.MenuItem;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.services.tasks.GetFeaturesTask;
import com.calvalia.android.services.tasks.GetMenuTask;
import com.wbcapp.android.R;

import java.util.List;

public class SplashActivity extends BaseActivity {

	/**
	 * Delay between a task finishing and the next screen opening.
	 */
	private static final int SPLASH_SCREEN_TIME_IN_MILLIS = 3000;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void handleTaskResult(TaskResult taskResult) {
		Class<?> taskClass = null;
		TaskResultInfo info = taskResult.getInfo();
		if (info != null) {
			taskClass = info.getTaskClass();
		}
		// Either task finishing successfully starts the countdown.
		if (GetFeaturesTask.class.equals(taskClass)) {
			setDelayForShowSplash();
		} else if (GetMenuTask.class.equals(taskClass)) {
			setDelayForShowSplash();
		}
	}

	@Override
	protected void refresh() {

	}
	
	@Override
	public void handleErrorTaskResult(TaskResult taskResult) {
		Class<?> taskClass = null;
		TaskResultInfo info = taskResult.getInfo();
		if (info != null) {
			taskClass = info.getTaskClass();
		}
		if (GetMenuTask.class.equals(taskClass)) {
			List<List<MenuItem>> menuItems = GetMenuTask.getMenu(this);
			if (menuItems != null) {
				App.menuTaskResult = menuItems;
				GetFeaturesTask task = new GetFeaturesTask(this);
				getTaskManager().executeTask(task, this, null);
			}
		} else if (GetFeaturesTask.class.equals(taskClass)) {
			setDelayForShowSplash();
		}
	}
	
	private void setDelayForShowSplash() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startMainMenu();
			}
		}, SPLASH_SCREEN_TIME_IN_MILLIS);
	}
	
	private void startMainMenu() {
		Intent intent = null;
		App app = ((App) getApplication());
		// When login is required, the login screen opens, carrying the first item of the first
		// menu group when one exists.
		if (app.isLoginNeeded()) {
			intent = new Intent(this, LoginActivity.class);
			intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX",
					Constants.Menu.Ids.LOGIN);
			intent.putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", getString(R.string.sign_in));
			if (App.menuTaskResult != null
					&& App.menuTaskResult.size() > 0
					&& App.menuTaskResult.get(0).size() > 0) {
				intent.putExtra("com.calvalia.android.intent.action.MENU_ITEM", App.menuTaskResult.get(0).get(0));
			}
		} else {
			if (App.menuTaskResult != null
					&& App.menuTaskResult.size() > 0
					&& App.menuTaskResult.get(0).size() > 0) {
				// Without login, the screen class comes from the type of the first menu item, and
				// its menu id comes from that class.
				Class<?> cls = Constants.MENU_ITEMS_MAP
						.get(App.menuTaskResult.get(0).get(0).getType());
				intent = new Intent(this, cls);
				intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX",
						Constants.MENU_IDS_MAP.get(cls));
				intent.putExtra("com.calvalia.android.intent.action.MENU_ITEM", App.menuTaskResult.get(0).get(0));
				intent.putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", App.menuTaskResult.get(0).get(0).getTitle());
			}
		}
		// With no menu items and no login needed, no intent is built and the splash just finishes.
		if (intent != null) {
			startActivity(intent);
			// Set before finish so that onDestroy leaves the handler alone once the hand-off has
			// happened.
			isNextActivityStarted = true;
		}
		finish();
	};
	
	private boolean isNextActivityStarted;
	
	/**
	 * Cancels the pending start of the main menu when this activity is destroyed
	 * before the next activity has been started.
	 */
	@Override
		public void onDestroy() {
		super.onDestroy();
		if (!isNextActivityStarted) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_splash);
	}
}
