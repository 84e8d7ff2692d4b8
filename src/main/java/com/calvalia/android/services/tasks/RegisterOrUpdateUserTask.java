/*
 * Registers a new account or updates an existing one by posting form pairs to the server, then
 * stores the returned token locally. Each constructor does two jobs: it builds a local User object
 * for saving, and it builds the name/value list that is sent. registerOrUpdate adds device info to
 * that list, picks the update or register URL from isUpdate, and parses the reply. On success it
 * saves the token with the User; a new registration also fetches the user's data and sends the
 * push token. doInBackground ignores its arguments and works only from the state the constructor
 * set.
 */
package com.calvalia.android.services.tasks;

import android.util.Log;

import com.calvalia.android.App;
import com.calvalia.android.Constants;
import com.calvalia.android.bl.NotificationsBl;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.model.User;
import com.calvalia.android.parsers.TokenParser;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.util.HttpUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public final class RegisterOrUpdateUserTask extends BaseTask<Void> {

    private BaseActivity context;
    /**
     * Saved with the token on success. It is null when the task comes from the pairs-only
     * constructor.
     */
    private User user;
    private String accountEmail;
    /**
     * The exact pairs posted. registerOrUpdate adds device info to this list before sending, so
     * the list is changed in place.
     */
    private List<NameValuePair> data;
    /**
     * Chooses the update URL over the register URL. When false, a successful call also triggers
     * the post-registration steps.
     */
    private boolean isUpdate;

    public RegisterOrUpdateUserTask(BaseActivity activity, String accountEmail, String accountPassword, String dataFirstname, String dataLastname,
                                    String dataZip, String dataAddress, Date birthDate, String dataUsername, boolean isMale, boolean isUpdate) {
        super(true);
        this.context = activity;
        this.isUpdate = isUpdate;
        this.accountEmail = accountEmail;
        user = new User();
        user.setEmail(accountEmail);
        user.setSex(isMale ? Constants.UserSex.MALE : Constants.UserSex.FEMALE);
        user.setUsername(dataUsername);
        user.setFirstname(dataFirstname);
        user.setLastname(dataLastname);
        user.setUsername(dataUsername);
        user.setPassword(accountPassword);

        data = new ArrayList<>();
        data.add(new BasicNameValuePair("email", accountEmail));
        // A null or blank password (for example "   ") leaves the password key out entirely,
        // instead of sending an empty value.
        if (accountPassword != null && accountPassword.trim().length() > 0)
            data.add(new BasicNameValuePair("password", accountPassword));
        data.add(new BasicNameValuePair("firstname", dataFirstname));
        data.add(new BasicNameValuePair("lastname", dataLastname));
        data.add(new BasicNameValuePair("zip", dataZip));
        data.add(new BasicNameValuePair("address", dataAddress));
        data.add(new BasicNameValuePair("sex", "" + (isMale ? Constants.UserSex.MALE : Constants.UserSex.FEMALE)));
        // birthDate must not be null, because it is formatted straight to the yyyy-MM-dd form; 5
        // March 1990 becomes "1990-03-05".
        data.add(new BasicNameValuePair("birth_date", serverFormat.format(birthDate)));
        data.add(new BasicNameValuePair("username", dataUsername));
        // The current push registration id is read once, when the task is built, not when it runs.
        data.add(new BasicNameValuePair("push_token", NotificationsBl.getRegistrationId(context)));
    }

    /**
     * Registration-only form: isUpdate is fixed to false, and no address, birth data or username
     * is sent.
     */
    public RegisterOrUpdateUserTask(BaseActivity context, String accountEmail, String accountPassword, String dataFirstname, String dataLastname,
                                    String dataZip, boolean isMale) {
        super(true);
        this.context = context;
        this.isUpdate = false;
        this.accountEmail = accountEmail;
        user = new User();
        user.setEmail(accountEmail);
        user.setSex(isMale ? Constants.UserSex.MALE : Constants.UserSex.FEMALE);
        user.setFirstname(dataFirstname);
        user.setLastname(dataLastname);
        user.setPassword(accountPassword);

        data = new ArrayList<>();
        data.add(new BasicNameValuePair("email", accountEmail));
        if (accountPassword != null && accountPassword.trim().length() > 0)
            data.add(new BasicNameValuePair("password", accountPassword));
        data.add(new BasicNameValuePair("firstname", dataFirstname));
        data.add(new BasicNameValuePair("lastname", dataLastname));
        data.add(new BasicNameValuePair("zip", dataZip));
        data.add(new BasicNameValuePair("sex", "" + (isMale ? Constants.UserSex.MALE : Constants.UserSex.FEMALE)));
        data.add(new BasicNameValuePair("push_token", NotificationsBl.getRegistrationId(context)));
    }

    /**
     * Same as the short registration form, with an extra company_name pair.
     */
    public RegisterOrUpdateUserTask(BaseActivity context, String accountEmail, String accountPassword, String dataFirstname, String dataLastname,
                                    String dataZip, boolean isMale, String companyName) {
        super(true);
        this.context = context;
        this.isUpdate = false;
        this.accountEmail = accountEmail;
        user = new User();
        user.setEmail(accountEmail);
        user.setSex(isMale ? Constants.UserSex.MALE : Constants.UserSex.FEMALE);
        user.setFirstname(dataFirstname);
        user.setLastname(dataLastname);
        user.setPassword(accountPassword);

        data = new ArrayList<>();
        data.add(new BasicNameValuePair("email", accountEmail));
        if (accountPassword != null && accountPassword.trim().length() > 0)
            data.add(new BasicNameValuePair("password", accountPassword));
        data.add(new BasicNameValuePair("firstname", dataFirstname));
        data.add(new BasicNameValuePair("lastname", dataLastname));
        data.add(new BasicNameValuePair("zip", dataZip));
        data.add(new BasicNameValuePair("company_name", companyName));
        data.add(new BasicNameValuePair("sex", "" + (isMale ? Constants.UserSex.MALE : Constants.UserSex.FEMALE)));
        data.add(new BasicNameValuePair("push_token", NotificationsBl.getRegistrationId(context)));
    }

    /**
     * Sends the caller's pairs unchanged, always as an update. accountEmail and user stay null, so
     * saveTokenAndUserInfo receives a null user.
     */
    public RegisterOrUpdateUserTask(BaseActivity context, ArrayList<NameValuePair> pairs) {
        super(true);
        this.context = context;
        this.isUpdate = true;
        this.data = pairs;
    }

    public RegisterOrUpdateUserTask(BaseActivity activity, String accountEmail, String accountPassword, String dataFirstname, String dataLastname,
                                    String dataZip, String dataAddress, String birthYear, String dataUsername, boolean isMale, boolean isUpdate) {
        super(true);
        this.context = activity;
        this.isUpdate = isUpdate;
        this.accountEmail = accountEmail;
        user = new User();
        user.setEmail(accountEmail);
        // If birthYear does not parse (null, "", "19x5"), the error is swallowed and the User
        // keeps its default birth year.
        try {
            user.setBirthYear(Integer.parseInt(birthYear));
        } catch (Exception ignored) {
        }
        user.setSex(isMale ? Constants.UserSex.MALE : Constants.UserSex.FEMALE);
        user.setUsername(dataUsername);
        user.setFirstname(dataFirstname);
        user.setLastname(dataLastname);
        user.setUsername(dataUsername);
        user.setPassword(accountPassword);

        data = new ArrayList<>();
        data.add(new BasicNameValuePair("email", accountEmail));
        if (accountPassword != null && accountPassword.trim().length() > 0)
            data.add(new BasicNameValuePair("password", accountPassword));
        data.add(new BasicNameValuePair("firstname", dataFirstname));
        data.add(new BasicNameValuePair("lastname", dataLastname));
        data.add(new BasicNameValuePair("zip", dataZip));
        data.add(new BasicNameValuePair("address", dataAddress));
        data.add(new BasicNameValuePair("sex", "" + (isMale ? Constants.UserSex.MALE : Constants.UserSex.FEMALE)));
        // The raw string is still sent whenever it is non-null, so a value that failed to parse
        // above is sent as-is.
        if (birthYear != null)
            data.add(new BasicNameValuePair("birth_year", birthYear));
        data.add(new BasicNameValuePair("username", dataUsername));
        data.add(new BasicNameValuePair("push_token", NotificationsBl.getRegistrationId(context)));
    }

    /**
     * Company variant with a birth year. It sets no username on the User and sends no username
     * pair.
     */
    public RegisterOrUpdateUserTask(BaseActivity context, String accountEmail, String accountPassword, String dataFirstname, String dataLastname,
                                    String dataZip, String dataAddress, String birthYear, boolean isMale, String companyName, final boolean isUpdate) {
        super(true);
        this.context = context;
        this.isUpdate = isUpdate;
        this.accountEmail = accountEmail;
        user = new User();
        user.setEmail(accountEmail);
        try {
            user.setBirthYear(Integer.parseInt(birthYear));
        } catch (Exception ignored) {
        }
        user.setSex(isMale ? Constants.UserSex.MALE : Constants.UserSex.FEMALE);
        user.setFirstname(dataFirstname);
        user.setLastname(dataLastname);
        user.setPassword(accountPassword);

        data = new ArrayList<>();
        data.add(new BasicNameValuePair("email", accountEmail));
        if (accountPassword != null && accountPassword.trim().length() > 0)
            data.add(new BasicNameValuePair("password", accountPassword));
        data.add(new BasicNameValuePair("firstname", dataFirstname));
        data.add(new BasicNameValuePair("lastname", dataLastname));
        data.add(new BasicNameValuePair("zip", dataZip));
        data.add(new BasicNameValuePair("address", dataAddress));
        data.add(new BasicNameValuePair("sex", "" + (isMale ? Constants.UserSex.MALE : Constants.UserSex.FEMALE)));
        if (birthYear != null)
            data.add(new BasicNameValuePair("birth_year", birthYear));
        data.add(new BasicNameValuePair("company_name", companyName));

        data.add(new BasicNameValuePair("push_token", NotificationsBl.getRegistrationId(context)));
    }

    /**
     * Field initializers run before the constructor bodies, so this is ready when the first
     * constructor uses it.
     */
    private SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Any SQL, JSON or network exception goes up to doInBackground, which turns it into an error
     * result.
     */
    public void registerOrUpdate(TaskResult<Void> result) throws SQLException, JSONException {
        final App app = (App) context.getApplication();
        app.addDeviceInfo(data, isUpdate);

        final String json = HttpUtil.post(isUpdate ? Constants.Urls.UPDATE_USER_URL : Constants.Urls.REGISTER_USER_URL, data);
        final TokenParser parser = new TokenParser(json);
        // The parser is handed the sent pairs, including the device info added above, when it
        // builds the result info.
        TaskResultInfo resultInfo = parser.getTaskResultInfo(data);
        result.setInfo(resultInfo);

        // A false status only marks the result as an error. No token is saved in that case.
        if (resultInfo.getStatus()) {
            String token = parser.getToken();
            app.saveTokenAndUserInfo(token, user);
            // Only after a successful registration are the user's data loaded by login and the
            // push token sent. Updates skip both steps.
            if (!isUpdate) {
                LogoutTask.getDataByLogin(context);
                NotificationsBl.sendPushToken(context);
            }
        } else {
            result.setError(true);
        }
    }

    @Override
    protected TaskResult<Void> doInBackground(final List<NameValuePair>... params) {
        TaskResult<Void> result = new TaskResult<>();

        try {
            // A failure anywhere in registerOrUpdate is caught here. The result is still returned,
            // with its error flag set.
            registerOrUpdate(result);
        } catch (Exception e) {
            result.setError(true);
            Log.e("ichannelsports", " RegisterOrUpdateUserTask", e);
        }
        return result;
    }
}
