/*
 * Shows the settings screen: logout, links to the video manager, help, external pages and the
 * network, category and channel lists, plus three notification toggles. Each toggle state is
 * stored in the app's private preferences under its setting name followed by the stored user
 * email, and setViews replays a stored true onto the checkbox rows at start. Logout runs
 * LogoutTask; its result, through handleTaskResult, restarts at the login screen on a cleared
 * task. The list links go through openActivityFromSettings, which marks the started screen as
 * opened from settings.
 */
package com.calvalia.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvalia.android.Constants;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.services.tasks.LogoutTask;
import com.calvalia.android.ui.Utils;
import com.wbcapp.android.R;

import java.util.HashMap;

public class SettingsActivity extends BaseActivity {
	
	/**
	 * State shared with Utils.handleCheckBoxClick for the notification rows; setViews and the
	 * click handlers all pass this same map.
	 */
	private HashMap<Integer, Integer> notifySettings = new HashMap<Integer, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_settings);
		LinearLayout settingLayout = (LinearLayout)findViewById(R.id.settingLayout);
		// Taps on the outer settings layout go to the inherited handleOnClick with no view.
		settingLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleOnClick(null);
			}
		});
	}

	@Override
	protected void setViews() {
		super.setViews();
		// Uses the same preferences file and key scheme as handleChangeNotificationSettings, so
		// settings stored there are read back here.
		SharedPreferences sp = getSharedPreferences("ichannelsportsSharedPreferences", Context.MODE_PRIVATE);
		String user = sp.getString("EMAIL", null);
		// A missing key defaults to true, so a user with no stored setting starts with all three
		// rows passed through the checkbox helper, the same one a tap uses.
		if (sp.getBoolean("NOTIFY_ON_SELECTED_NETWORKS" + user, true)) {
			RelativeLayout notifyOnSelectedNetworks = (RelativeLayout) findViewById(R.id.notifyOnSelectedNetworks);
			Utils.handleCheckBoxClick(this, notifySettings, notifyOnSelectedNetworks);
		}
		if (sp.getBoolean("NOTIFY_ON_SELECTED_CATEGORIES" + user, true)) {
			RelativeLayout notifyOnSelectedCategories = (RelativeLayout) findViewById(R.id.notifyOnSelectedCategories);
			Utils.handleCheckBoxClick(this, notifySettings, notifyOnSelectedCategories);
		}
		if (sp.getBoolean("NOTIFY_ON_SELECTED_CHANNELS" + user, true)) {
			RelativeLayout notifyOnSelectedChannels = (RelativeLayout) findViewById(R.id.notifyOnSelectedChannels);
			Utils.handleCheckBoxClick(this, notifySettings, notifyOnSelectedChannels);
		}
	}
	
	@Override
	public void handleTaskResult(TaskResult taskResult) {
		Class<?> taskClass = null;
		TaskResultInfo info = taskResult.getInfo();
		if (info != null) {
			taskClass = info.getTaskClass();
		}
		// Only the logout result is acted on; it opens login and finishes this screen so settings
		// is not left behind.
		if (LogoutTask.class.equals(taskClass)) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("com.calvalia.android.intent.action.SCREEN_TITLE",
					getString(R.string.sign_in));
			intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX",
					Constants.Menu.Ids.LOGIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // If this activity is in history, all activities on the stack above it are destroyed. (onDestroy is called)
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Start this new activity task as a new task in this activity history.
			// FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so older devices rely on the two
			// flags above.
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); // If set, the existing task is cleared before the activity is started.
			}
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	protected void refresh() {
		
	}
	
	@Override
	protected void setActions() {
		super.setActions();
		TextView logout = (TextView) findViewById(R.id.logout);
		logout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The result comes back to handleTaskResult, which does the navigation.
				LogoutTask task = new LogoutTask(SettingsActivity.this);
				getTaskManager().executeTask(task, SettingsActivity.this, null);
			}
		});
		TextView videoManager = (TextView) findViewById(R.id.videoManager);
		videoManager.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this, VideoManagerActivity.class);
				// The video manager opens at the non-edit manager level with its own title.
				intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.VIDEO_MANAGER);
				intent.putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", getString(R.string.video_manager));
				startActivity(intent);
			}
		});
		findViewById(R.id.txt_powered_by_ichannel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the fixed external URL in whatever app handles a VIEW intent.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(Constants.Urls.ICHANNEL_URL));
				startActivity(intent);
			}
		});
		TextView aboutIchannel = (TextView) findViewById(R.id.aboutIchannel);
		aboutIchannel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(Constants.Urls.ABOUT_URL));
				startActivity(intent);
			}
		});
		
		TextView help = (TextView) findViewById(R.id.help);
		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Help is shown by building a package node with the fixed help id and opening it
				// like any other node.
				Node node = new Node();
				node.setType(Constants.Types.PACKAGE);
				node.setId(Constants.HELP_PACKAGE_ID);
				openActivity(node);
			}
		});
		
		TextView myNetworks = (TextView) findViewById(R.id.myNetworks);
		myNetworks.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openActivityFromSettings(Constants.Menu.Ids.NETWORKS);
			}
		});
		
		TextView myCategories = (TextView) findViewById(R.id.myCategories);
		myCategories.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openActivityFromSettings(Constants.Menu.Ids.CATEGORIES);
			}
		});
		
		TextView myChannels = (TextView) findViewById(R.id.myChannels);
		myChannels.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openActivityFromSettings(Constants.Menu.Ids.CHANNELS);
			}
		});
		
		final RelativeLayout notifyOnSelectedNetworks = (RelativeLayout) findViewById(R.id.notifyOnSelectedNetworks);
		notifyOnSelectedNetworks.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				// Each row writes its own preference name, which must match the key read in
				// setViews.
				handleChangeNotificationSettings(notifyOnSelectedNetworks, "NOTIFY_ON_SELECTED_NETWORKS");
			}
		});
		
		final RelativeLayout notifyOnSelectedCategories = (RelativeLayout) findViewById(R.id.notifyOnSelectedCategories);
		notifyOnSelectedCategories.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				handleChangeNotificationSettings(notifyOnSelectedCategories, "NOTIFY_ON_SELECTED_CATEGORIES");
			}
		});
		
		final RelativeLayout notifyOnSelectedChannels = (RelativeLayout) findViewById(R.id.notifyOnSelectedChannels);
		notifyOnSelectedChannels.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				handleChangeNotificationSettings(notifyOnSelectedChannels, "NOTIFY_ON_SELECTED_CHANNELS");
			}
		});
	}
	
	private void openActivityFromSettings(int selectedMenuItemIndex) {
		Class<?> cls = null;
		// Maps the menu id to the screen class; any other id leaves cls null and nothing starts.
		switch (selectedMenuItemIndex) {
		case Constants.Menu.Ids.NETWORKS:
			cls = NetworkActivity.class;
			break;
		case Constants.Menu.Ids.CATEGORIES:
			cls = CategoriesActivity.class;
			break;
		case Constants.Menu.Ids.CHANNELS:
			cls = MainChannelActivity.class;
			break;
		default:
			break;
		}
		if (cls != null) {
			Intent intent = new Intent(this, cls);
			intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX",
					selectedMenuItemIndex);

			// The title is chosen by the same ids as the class above, so a started screen always
			// gets a title.
			switch (selectedMenuItemIndex) {
			case Constants.Menu.Ids.NETWORKS:
				intent.putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", getString(R.string.networks));
				break;
			case Constants.Menu.Ids.CATEGORIES:
				intent.putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", getString(R.string.categories));
				break;
			case Constants.Menu.Ids.CHANNELS:
				intent.putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", getString(R.string.channels));
				break;
			default:
				break;
			}
			
			// Lets the started screen know it came from settings rather than the main menu.
			intent.putExtra("OPENED_FROM_SETTINGS", true);
			startActivity(intent);
		}
	}
	
	private void handleChangeNotificationSettings(RelativeLayout notifyOnSelectedLayout, String nameInSharedPreferences) {
		SharedPreferences sp = getSharedPreferences(
				"ichannelsportsSharedPreferences", Context.MODE_PRIVATE);
		// The stored email is appended to the key, so each signed-in user keeps separate toggles;
		// for example, NOTIFY_ON_SELECTED_CHANNELS with user x is stored as
		// NOTIFY_ON_SELECTED_CHANNELSx.
		String user = sp.getString("EMAIL", null);
		SharedPreferences.Editor editor = sp.edit();
		// The helper's return value is taken as the new checked state and written as is.
		if (Utils.handleCheckBoxClick(this, notifySettings, notifyOnSelectedLayout)) {
			editor.putBoolean(nameInSharedPreferences + user, true);
		} else {
			editor.putBoolean(nameInSharedPreferences + user, false);
		}
		// commit writes synchronously, so the value is stored before the click handler returns.
		editor.commit();
	}

}
