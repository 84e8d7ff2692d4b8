/*
 * Starts user account operations and reacts to their results. Each public entry point builds a
 * delete, forgot-password, register/update or login task and runs it on the activity's task
 * manager with a new UserOnTaskCompleteListener. On failure, that listener shows an error dialog
 * or opens the privacy policy screen. On success, it either moves from a login or register screen
 * to the next screen or shows the password-reset notice. The dialog helpers build an AlertDialog,
 * show it and register it with the activity's dialog manager under a fixed dialog type.
 */
package com.calvalia.android.bl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.calvalia.android.Constants;
import com.calvalia.android.PrivacyPolicyActivity;
import com.calvalia.android.model.MenuItem;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.services.OnTaskCompleteListener;
import com.calvalia.android.services.tasks.DeleteUserTask;
import com.calvalia.android.services.tasks.ForgotPasswordTask;
import com.calvalia.android.services.tasks.LoginTask;
import com.calvalia.android.services.tasks.RegisterOrUpdateUserTask;
import com.calvalia.android.ui.Utils;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.ui.activities.LoginActivity;
import com.calvalia.android.ui.activities.NetworkActivity;
import com.calvalia.android.ui.activities.RegisterActivity;
import com.wbcapp.android.R;

import java.util.Date;
import java.util.Map;

public class UserBl {

	/**
	 * Each of these methods only queues the task; the outcome is handled later by the listener,
	 * not here.
	 */
	public static void delete(BaseActivity activity) {
		DeleteUserTask task = new DeleteUserTask(activity);
		activity.getTaskManager().executeTask(task,
				new UserOnTaskCompleteListener(activity), null);
	}

	public static void forgot(BaseActivity activity, String email) {
		ForgotPasswordTask task = new ForgotPasswordTask(email);
		activity.getTaskManager().executeTask(task,
				new UserOnTaskCompleteListener(activity), null);
	}

	/**
	 * The register overloads differ only in which profile fields they pass to
	 * RegisterOrUpdateUserTask. The three that end in a boolean literal pass false there, and
	 * update passes true.
	 */
	public static void register(BaseActivity activity, String id, String pass,
			String firstName, String lastName, String dataZip,
			boolean gender, String company) {
		RegisterOrUpdateUserTask task = new RegisterOrUpdateUserTask(activity,
				id, pass, firstName, lastName, dataZip, gender, company);
		activity.getTaskManager().executeTask(task,
				new UserOnTaskCompleteListener(activity), null);
	}
	
	public static void register(BaseActivity activity, String id, String pass,
			String firstName, String lastName, String dataZip,
			boolean gender) {
		RegisterOrUpdateUserTask task = new RegisterOrUpdateUserTask(activity,
				id, pass, firstName, lastName, dataZip, gender);
		activity.getTaskManager().executeTask(task,
				new UserOnTaskCompleteListener(activity), null);
	}

	public static void register(BaseActivity activity, String accountEmail,
			String accountPassword, String dataFirstname, String dataLastname,
			String dataZip, String dataAddress, String birthYear,
			String username, boolean isMale) {

		RegisterOrUpdateUserTask task = new RegisterOrUpdateUserTask(activity,
				accountEmail, accountPassword, dataFirstname, dataLastname,
				dataZip, dataAddress, birthYear, username, isMale, false);

		activity.getTaskManager().executeTask(task,
				new UserOnTaskCompleteListener(activity), null);
	}

	public static void register(BaseActivity activity, String accountEmail,
			String accountPassword, String dataFirstname, String dataLastname,
			String dataZip, String dataAddress, String username,
			boolean isMale, Date birthDate) {

		RegisterOrUpdateUserTask task = new RegisterOrUpdateUserTask(activity,
				accountEmail, accountPassword, dataFirstname, dataLastname,
				dataZip, dataAddress, birthDate, username, isMale, false);

		activity.getTaskManager().executeTask(task,
				new UserOnTaskCompleteListener(activity), null);
	}

	public static void register(BaseActivity activity, String accountEmail,
			String accountPassword, String dataFirstname, String dataLastname,
			String dataZip, String dataAddress, String birthYear,
			boolean isMale, String company) {

		RegisterOrUpdateUserTask task = new RegisterOrUpdateUserTask(activity,
				accountEmail, accountPassword, dataFirstname, dataLastname,
				dataZip, dataAddress, birthYear, isMale, company, false);

		activity.getTaskManager().executeTask(task,
				new UserOnTaskCompleteListener(activity), null);
	}

	/**
	 * Sends the literal profile values below with the final flag set to true; the listener treats
	 * its success the same way as a registration.
	 */
	public static void update(BaseActivity activity) {
		RegisterOrUpdateUserTask task = new RegisterOrUpdateUserTask(activity,
				"user@email.com", "password", "user", "userLastName11",
				"12345", "address", "1980", "username", true, true);
		activity.getTaskManager().executeTask(task,
				new UserOnTaskCompleteListener(activity), null);
	}

	public static void login(BaseActivity activity, String id, String pass) {
		LoginTask task = new LoginTask(activity, id, pass);
		activity.getTaskManager().executeTask(task,
				new UserOnTaskCompleteListener(activity), null);
	}
	/**
	 * Adds a Facebook id and token to the login request; the result is handled the same way as a
	 * plain login.
	 */
	public static void login(BaseActivity activity, String id, String pass, String facebookId, String token) {
		LoginTask task = new LoginTask(activity, id, pass, facebookId, token);
		activity.getTaskManager().executeTask(task,
				new UserOnTaskCompleteListener(activity), null);
	}

	/**
	 * Builds the message by appending the main message, when it is not empty, and then every value
	 * in getMessages with no separator. For example, main message A and one entry B give AB. With
	 * no internet, all of that is replaced by the offline string. A null taskResultInfo on a
	 * working connection gives an empty message.
	 */
	public static void showErrorDialog(BaseActivity activity,
			TaskResultInfo taskResultInfo) {
		String title = "Error";
		StringBuilder message = new StringBuilder();
		if ((taskResultInfo != null)
				&& !TextUtils.isEmpty(taskResultInfo.getMainMessage())) {
			message.append(taskResultInfo.getMainMessage());
		}
		if (taskResultInfo != null) {
			for (Map.Entry<String, String> messageEntry : taskResultInfo
					.getMessages().entrySet()) {
				message.append(messageEntry.getValue());
			}
		}
		if (!Utils.isInternetAvailable(activity)) {
			message = new StringBuilder(activity.getString(R.string.error_internet_is_not_available));
		}
		AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting OK Button
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					// The empty listener is enough, because an AlertDialog button closes the
					// dialog after its click handler runs.
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		// Showing Alert Message
		alertDialog.show();
		// Registered after show under INVALID_LOGIN_DIALOG, which is the type used for every error
		// this method shows.
		activity.getAppDialogManager().addDialog(Constants.DialogTypes.INVALID_LOGIN_DIALOG, alertDialog);
	}

	public static void showInvalidDataDialog(BaseActivity activity) {
		String title = activity.getString(R.string.error);
		String message = activity.getString(R.string.please_enter_correct_data);
		AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting OK Button
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		// Showing Alert Message
		alertDialog.show();
		activity.getAppDialogManager().addDialog(Constants.DialogTypes.INAVID_DATA_DIALOG, alertDialog);
	}

	/**
	 * Shown by the listener after a ForgotPasswordTask finishes without an error result.
	 */
	public static void showPasswordResetDialog(BaseActivity activity) {
		String title = activity.getString(R.string.notice);
		String message = activity.getString(R.string.message_sent_to_your_address);
		AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting OK Button
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		// Showing Alert Message
		alertDialog.show();
		activity.getAppDialogManager().addDialog(Constants.DialogTypes.FORGOT_PASS_OK_DIALOG, alertDialog);
	}

	/**
	 * One listener is created per task and holds the activity that started it; every UI step below
	 * runs against that activity.
	 */
	static class UserOnTaskCompleteListener implements OnTaskCompleteListener {
		private BaseActivity activity;

		UserOnTaskCompleteListener(BaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onTaskComplete(BaseTask task) {
			// A cancelled task skips all handling, including the error dialogs.
			boolean hasErrors = task.isCancelled();
			try {
				if (!hasErrors) {
					// get() returns the finished task's result. Any exception from it, from the
					// cast, or from a null result or null info lands in the catch below and is
					// only logged.
					TaskResult taskResult = (TaskResult) task.get();
					if (taskResult.isError()) {
						hasErrors = true;
						TaskResultInfo tri = taskResult.getInfo();
						// If a server error's main message contains this text, the user goes to
						// the privacy policy screen and this one closes, with no error dialog. A
						// null main message gets the error dialog.
						if(tri.getMainMessage() != null && tri.getMainMessage().contains("Privacy policy accept required")){
							Intent intent = new Intent(activity, PrivacyPolicyActivity.class);
							activity.startActivity(intent);
							activity.finish();
						}else{
							UserBl.showErrorDialog(activity, taskResult.getInfo());
						}
					}

					// Success handling runs only when there was neither a cancellation nor an
					// error result.
					if (!hasErrors) {
						if ((task instanceof LoginTask)
								|| (task instanceof RegisterOrUpdateUserTask)) {
							// A login or register from LoginActivity or RegisterActivity continues
							// to the screen for that activity's menu item. MENU_ITEMS_MAP gives
							// the activity class for the item type, and MENU_IDS_MAP gives the
							// menu index for that class. From any other activity, the user goes to
							// NetworkActivity with the NETWORKS index.
							if ((activity instanceof LoginActivity)
									|| (activity instanceof RegisterActivity)) {
								MenuItem menuItem;
								if (activity instanceof LoginActivity) {
									menuItem = ((LoginActivity) activity)
											.getMenuItem();
								} else {
									menuItem = ((RegisterActivity) activity)
											.getMenuItem();
								}
								Class<?> clss = Constants.MENU_ITEMS_MAP.get(menuItem.getType());
								Intent intent = new Intent(activity, clss);
								intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.MENU_IDS_MAP.get(clss));
								intent.putExtra("com.calvalia.android.intent.action.MENU_ITEM", menuItem);
								intent.putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", menuItem.getTitle());
								activity.startActivity(intent);
							} else {
								Intent intent = new Intent(activity, NetworkActivity.class);
								intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX",
										Constants.Menu.Ids.NETWORKS);
								activity.startActivity(intent);
							}
							// The current screen closes on success. Registration also broadcasts
							// the FINISH_LOGIN_ACTIVITY action, so any receiver registered for
							// that action is notified.
							activity.finish();
							if (task instanceof RegisterOrUpdateUserTask) {
								Intent intent = new Intent();
								intent.setAction("com.calvalia.android.intent.action.FINISH_LOGIN_ACTIVITY");
								activity.sendBroadcast(intent);
							}
						} else if (task instanceof ForgotPasswordTask) {
							UserBl.showPasswordResetDialog(activity);
						}
						// Logged for every successful task, not only for registrations.
						Log.e("ichannelsports", "success register");
					}
				}
			} catch (Exception e) {
				// Failures here are only logged; no dialog is shown.
				Log.e("ichannelsports", "onTaskComplete register:" + task, e);
			}
		}
	}
}
