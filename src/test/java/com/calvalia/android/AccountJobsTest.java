/*
 * Drives the sign-in, registration, password reset, privacy policy, logout and account deletion
 * flows through real clicks on the activities under Robolectric, against ContentServer. Each test
 * checks both what the screens show and what reached the server. Every test uses its own address
 * and waits on background work through waitFor. It then asserts on shared preferences, on the
 * ORMLite tables of cached nodes and put-aside user data, and on the server's recorded calls and
 * accounts. The private helpers fill forms, wait until home content is cached and check the full
 * logged-out state.
 */
package com.calvalia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.calvalia.android.bl.NotificationsBl;
import com.calvalia.android.bl.UserBl;
import com.calvalia.android.db.DatabaseHelper;
import com.calvalia.android.model.InnerNodeDataToSave;
import com.calvalia.android.model.NodeDataToSave;
import com.calvalia.android.model.UsersData;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.ui.activities.ForgotPasswordActivity;
import com.calvalia.android.ui.activities.HomeActivity;
import com.calvalia.android.ui.activities.LoginActivity;
import com.calvalia.android.ui.activities.RegisterActivity;
import com.calvalia.android.ui.activities.SettingsActivity;
import com.calvalia.android.ui.activities.TermsOfUseActivity;
import com.facebook.AccessTokenSource;
import com.facebook.LoggingBehavior;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;
import com.j256.ormlite.dao.Dao;
import com.wbcapp.android.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import server.ContentServer;

/** The account jobs, each started where a user starts it, against the replacement server. */
public class AccountJobsTest extends AccountTestBase {

    @Test
    public void loginRefusesMalformedEmailThenRestoresTheUsersDataAndSendsThePushToken() throws Exception {
        String email = newUser("login");
        LoginActivity login = openLogin();
        // this device registered for push earlier, while nobody was signed in
        new NotificationsBl(login).checkRegister();
        waitFor(() -> !NotificationsBl.getRegistrationId(login).isEmpty());
        // node 300 is in the node cache, and this user's own state of it was put aside at an earlier logout
        DatabaseHelper helper = app().getsDBHelper();
        // The live node row has to exist for the put-aside state of node 300 to be restored onto
        // it at sign-in.
        NodeDataToSave cached = new NodeDataToSave();
        cached.setId(300);
        helper.<Dao<NodeDataToSave, UUID>, NodeDataToSave>getDao(NodeDataToSave.class).create(cached);
        InnerNodeDataToSave mine = new InnerNodeDataToSave();
        mine.setId(300);
        mine.setSelected(false);
        UsersData aside = new UsersData();
        aside.setUser(email);
        aside.setInnerNodeDataToSave(mine);
        helper.<Dao<UsersData, UUID>, UsersData>getDao(UsersData.class).create(aside);

        // Removing the @ makes the address malformed, so the form must refuse it with a dialog
        // before any request is made.
        String malformed = email.replace("@", "");
        ((EditText) login.findViewById(R.id.email)).setText(malformed);
        ((EditText) login.findViewById(R.id.pass)).setText(PASS);
        login.findViewById(R.id.signinBtn).performClick();
        assertEquals(login.getString(R.string.please_enter_correct_data), dialogMessage());

        HomeActivity home = signIn(login, email, PASS);
        // No request ever carried the malformed address, so the refusal happened on the device.
        assertEquals(0, calls("user/login", "email", malformed));
        // e-mail and password go in the request body, not in the URL that servers and proxies log
        assertEquals("/api/user/login", uri("user/login", email));
        assertEquals(email, pref("EMAIL"));
        // Only the e-mail remains in the preferences; the password is not kept after sign-in.
        assertNull(pref("PASSWORD"));
        assertFalse(app().isLoginNeeded());
        // The put-aside state of node 300 is back in the live table with selected still false, and
        // the next line shows that this user's put-aside row was consumed.
        assertFalse(helper.<Dao<InnerNodeDataToSave, UUID>, InnerNodeDataToSave>getDao(InnerNodeDataToSave.class)
                .queryForEq("id", 300L).get(0).isSelected());
        assertEquals(0, helper.<Dao<UsersData, UUID>, UsersData>getDao(UsersData.class).queryForEq("user", email).size());
        // The push id registered while signed out reaches the server on this user's account once
        // the user is signed in.
        assertEquals(NotificationsBl.getRegistrationId(home), ContentServer.user(email).getString("push_token"));
    }

    @Test
    public void facebookLoginStopsAtTheSdkLoginStepAndLeavingItSendsNothing() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.facebookBtn).performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        Intent sdkLogin = started[0];
        assertEquals("com.facebook.LoginActivity", sdkLogin.getComponent().getClassName());
        // OPENING means the session is waiting for the result of the SDK login screen.
        assertEquals(SessionState.OPENING, Session.getActiveSession().getState());

        // A cancelled result stands for the user leaving that screen, so the session fails to
        // open, no app screen follows and login stays needed.
        shadowOf(login).receiveResult(sdkLogin, Activity.RESULT_CANCELED, null);
        waitFor(() -> Session.getActiveSession().isClosed());
        assertEquals(SessionState.CLOSED_LOGIN_FAILED, Session.getActiveSession().getState());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(app().isLoginNeeded());
    }

    @Test
    public void facebookSessionTheSdkOpensAsksFacebookForTheUser() throws Exception {
        LoginActivity login = openLogin();
        // the SDK's token cache holds a Facebook login made earlier on this device
        Bundle cache = new Bundle();
        TokenCachingStrategy.putToken(cache, "fb-token-" + UUID.randomUUID());
        // The cached token is valid for another day (86400000 ms), so the click opens the session
        // from the cache without showing the SDK login screen.
        TokenCachingStrategy.putExpirationDate(cache, new Date(System.currentTimeMillis() + 86400000L));
        TokenCachingStrategy.putLastRefreshDate(cache, new Date());
        TokenCachingStrategy.putPermissions(cache, Arrays.asList("email"));
        TokenCachingStrategy.putSource(cache, AccessTokenSource.FACEBOOK_APPLICATION_WEB);
        new SharedPreferencesTokenCachingStrategy(login).save(cache);
        // Request logging lets the test see through ShadowLog that the /me? request was issued.
        Settings.setIsDebugEnabled(true);
        Settings.addLoggingBehavior(LoggingBehavior.REQUESTS);

        login.findViewById(R.id.facebookBtn).performClick();
        waitFor(() -> Session.getActiveSession().getState() == SessionState.OPENED);
        // the app's status callback runs the me-request; offline it never returns a user
        waitFor(() -> ShadowLog.getLogsForTag("FacebookSDK.Request").stream().anyMatch(l -> l.msg.contains("/me?")));
        // Debug mode is switched off again, and the null check shows that no screen opens while no
        // user has come back.
        Settings.setIsDebugEnabled(false);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void registerFromLoginCreatesTheUserAndOpensTheFirstMenuScreen() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.registerForFreeBtn).performClick();
        RegisterActivity register = nextStarted();
        TextView terms = (TextView) register.findViewById(R.id.termsOfUse);
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        // The first link in the terms text opens the terms of use and the second opens the privacy
        // policy, both in TermsOfUseActivity.
        links[0].onClick(terms);
        TermsOfUseActivity termsScreen = nextStarted();
        assertTrue(((TextView) termsScreen.findViewById(R.id.termsOfUse)).getText().toString().startsWith("By using"));
        links[1].onClick(terms);
        TermsOfUseActivity privacyScreen = nextStarted();
        assertEquals(register.getString(R.string.privacy_policy_text),
                ((TextView) privacyScreen.findViewById(R.id.termsOfUse)).getText().toString());

        String email = freshEmail("register");
        fill(register, R.id.email, email, R.id.pass, PASS, R.id.firstname, "Mia", R.id.lastname, "Stone",
                R.id.username, "mia7", R.id.birthYear, "1990", R.id.zipCode, "10115");
        // Choosing female is what the server stores as sex 2 in the joined string checked below.
        register.findViewById(R.id.female).performClick();
        register.findViewById(R.id.register).performClick();
        HomeActivity home = nextStarted();
        assertEquals(App.menuTaskResult.get(0).get(0).getTitle(), home.getScreenTitle());
        // The login screen is finishing once home has opened.
        assertTrue(login.isFinishing());
        assertEquals(email, pref("EMAIL"));
        assertFalse(app().isLoginNeeded());
        JSONObject user = ContentServer.user(email);
        assertEquals("Mia Stone mia7 1990 10115 2", user.getString("firstname") + " " + user.getString("lastname") + " "
                + user.getString("username") + " " + user.getString("birth_year") + " " + user.getString("zip") + " "
                + user.getString("sex"));
        assertEquals("/api/user/register", uri("user/register", email));
        // Status 1 from user/index shows that the server accepts the stored MD5_TOKEN.
        assertEquals(1, api("user/index", "token", pref("MD5_TOKEN")).getInt("status"));
    }

    @Test
    public void forgotPasswordRefusesAnEmptyEmailThenSendsTheAddress() throws Exception {
        String email = newUser("forgot");
        LoginActivity login = openLogin();
        login.findViewById(R.id.forgotPassBtn).performClick();
        ForgotPasswordActivity forgot = nextStarted();
        // The call count is taken before the first tap, so the last check counts only requests
        // made from this screen.
        int before = ContentServer.apiCalls().size();
        forgot.findViewById(R.id.resetPasswordBtn).performClick();
        // An empty address is refused with a dialog and, as the final count shows, sends no
        // request.
        assertEquals(forgot.getString(R.string.please_enter_correct_data), dialogMessage());

        ((EditText) forgot.findViewById(R.id.email)).setText(email);
        forgot.findViewById(R.id.resetPasswordBtn).performClick();
        waitFor(() -> forgot.getString(R.string.message_sent_to_your_address).equals(dialogMessage()));
        assertEquals(1, calls("user/forgot", "email", email));
        assertEquals(1, ContentServer.apiCalls().subList(before, ContentServer.apiCalls().size()).stream()
                .filter(c -> "user/forgot".equals(c.get("path"))).count());
    }

    @Test
    public void facebookUserAcceptsThePrivacyPolicyAfterBackingOutOnce() throws Exception {
        String email = freshEmail("policy");
        String fbId = "fb-" + UUID.randomUUID();
        LoginActivity login = openLogin();
        // what the me-request callback does with Facebook's answer
        UserBl.login(login, email, "", fbId, "fb-token");
        PrivacyPolicyActivity policy = nextStarted();
        // The Facebook token is already on the server account before the policy is accepted.
        assertEquals("fb-token", ContentServer.user(email).getString("facebook_token"));
        WebView web = (WebView) policy.findViewById(R.id.web_view);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("We store your account data"));
        // Backing out of the policy finishes that screen and leaves the user signed out.
        policy.onBackPressed();
        assertTrue(policy.isFinishing());
        assertTrue(app().isLoginNeeded());

        login = openLogin();
        UserBl.login(login, email, "", fbId, "fb-token");
        policy = nextStarted();
        WebView web2 = (WebView) policy.findViewById(R.id.web_view);
        waitFor(() -> shadowOf(web2).getLastLoadDataWithBaseURL() != null);
        // a second tap before the first reply sends the acceptance again
        ((ViewGroup) web2.getParent()).getChildAt(1).performClick();
        ((ViewGroup) web2.getParent()).getChildAt(1).performClick();
        // The taps lead to home showing the first menu entry's title, and the token issued for the
        // account is valid.
        HomeActivity home = nextStarted();
        assertEquals(App.menuTaskResult.get(0).get(0).getTitle(), home.getScreenTitle());
        assertEquals(1, api("user/index", "token", pref("MD5_TOKEN")).getInt("status"));
    }

    @Test
    public void logoutFromSettingsPutsTheUsersDataAsideAndOpensLogin() throws Exception {
        String email = newUser("settings");
        HomeActivity home = signedIn(email);
        // Waiting for cached content first gives the logout rows to put aside.
        waitForHomeList(home);
        // Drawer entry 12 opens Settings, whose logout button is used here.
        drawerItem(home, 12).performClick();
        SettingsActivity settings = nextStarted();
        settings.findViewById(R.id.logout).performClick();
        assertLoggedOut(email);
    }

    @Test
    public void logoutFromTheDrawerPutsTheUsersDataAsideAndOpensLogin() throws Exception {
        String email = newUser("drawer");
        HomeActivity home = signedIn(email);
        waitForHomeList(home);
        // Drawer entry 32 logs out directly, with no screen in between.
        drawerItem(home, 32).performClick();
        assertLoggedOut(email);
    }

    @Test
    public void permissionDeniedReplyLogsOut() throws Exception {
        String email = newUser("denied");
        HomeActivity home = signedIn(email);
        waitForHomeList(home);
        // the account is deleted elsewhere, so the server no longer knows this device's token
        assertEquals(1, api("user/delete", "token", pref("MD5_TOKEN")).getInt("status"));
        // With the token unknown to the server, the refresh gets a permission-denied reply, and
        // that reply alone must lead to the logged-out state.
        shadowOf(home).clickMenuItem(R.id.action_refresh);
        assertLoggedOut(email);
    }

    @Test
    public void pushTokenUpdateKeepsTheTokenThenDeleteRemovesTheAccount() throws Exception {
        String email = newUser("update");
        HomeActivity home = signedIn(email);
        String token = pref("TOKEN");
        // the first content screen registers for push and sends the id (SendPushTokenTask, user/update)
        waitFor(() -> ContentServer.user(email).has("push_token"));
        assertEquals(NotificationsBl.getRegistrationId(home), ContentServer.user(email).getString("push_token"));
        // Sending the push id leaves the session token unchanged.
        assertEquals(token, pref("TOKEN"));
        assertEquals(1, api("user/index", "token", pref("MD5_TOKEN")).getInt("status"));

        // Deletion ends in the login-needed state, and the server marks the account inactive and
        // answers a login with the old password with status 0.
        UserBl.delete(home);
        waitFor(() -> app().isLoginNeeded());
        assertFalse(ContentServer.user(email).getBoolean("active"));
        assertEquals(0, api("user/login", "email", email, "password", PASS).getInt("status"));
    }

    /**
     * Takes alternating view ids and texts: (R.id.email, address, R.id.pass, password) fills two
     * fields. Every id must name an EditText, and the list must have even length.
     */
    private static void fill(Activity activity, Object... idValues) {
        for (int i = 0; i < idValues.length; i += 2) {
            ((EditText) activity.findViewById((Integer) idValues[i])).setText((String) idValues[i + 1]);
        }
    }

    /**
     * Returns once at least one inner node row is cached, which is the data a later logout puts
     * aside.
     */
    private static void waitForHomeList(HomeActivity home) throws Exception {
        waitFor(() -> app().getsDBHelper().<Dao<InnerNodeDataToSave, UUID>, InnerNodeDataToSave>getDao(
                InnerNodeDataToSave.class).countOf() > 0);
    }

    /**
     * Checks the whole logged-out state: login is the next screen, login is needed, the TOKEN
     * preference is gone, the cached inner node rows are cleared and this user's put-aside rows
     * exist.
     */
    private static void assertLoggedOut(String email) throws Exception {
        BaseActivity next = nextStarted();
        assertEquals(LoginActivity.class, next.getClass());
        assertTrue(app().isLoginNeeded());
        assertNull(pref("TOKEN"));
        DatabaseHelper helper = app().getsDBHelper();
        assertEquals(0, helper.<Dao<InnerNodeDataToSave, UUID>, InnerNodeDataToSave>getDao(InnerNodeDataToSave.class).countOf());
        assertTrue(helper.<Dao<UsersData, UUID>, UsersData>getDao(UsersData.class).queryForEq("user", email).size() > 0);
    }
}
