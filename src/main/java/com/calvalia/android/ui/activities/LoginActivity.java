/*
 * Login screen offering email and password sign-in, Facebook sign-in, and buttons that open
 * registration and password reset. Both sign-in paths end in the four-argument signIn, which
 * validates input and calls the matching UserBl.login overload or shows UserBl's invalid-data
 * dialog. The menu item comes from the intent extra, or else from the first entry of
 * App.menuTaskResult. onActivityResult sends Facebook activity results to the active Session.
 */
package com.calvalia.android.ui.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.calvalia.android.App;
import com.calvalia.android.Constants;
import com.calvalia.android.bl.UserBl;
import com.calvalia.android.model.MenuItem;
import com.calvalia.android.ui.Utils;
import com.wbcapp.android.R;

public class LoginActivity extends BaseActivity {

    private MenuItem menuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("com.calvalia.android.intent.action.MENU_ITEM")) {
            menuItem = (MenuItem) getIntent().getSerializableExtra("com.calvalia.android.intent.action.MENU_ITEM");
        }
        // Fallback to the first item of the first group; each size is checked, so an empty or
        // missing result leaves menuItem null.
        if (menuItem == null && App.menuTaskResult != null && App.menuTaskResult.size() > 0 && App.menuTaskResult.get(0).size() > 0) {
            menuItem = App.menuTaskResult.get(0).get(0);
        }
    }


    @Override
    protected void refresh(){

    }

    protected void setViews(){
        super.setViews();
        View registerForFreeBtn = findViewById(R.id.registerForFreeBtn);
        // Focusable-in-touch-mode is needed for requestFocus to take effect on a touch screen; the
        // register button then holds initial focus.
        registerForFreeBtn.setFocusableInTouchMode(true);
        registerForFreeBtn.requestFocus();

        ImageView bgImage = (ImageView) findViewById(R.id.bg_image);
        if (bgImage != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bgImage.getLayoutParams();
            // Full display height, pushed down by a quarter of it: a 1920 px display gives height
            // 1920 and top margin 480. The null check covers layouts without this image.
            params.height = getWindowManager().getDefaultDisplay().getHeight();
            params.topMargin = params.height / 4;
        }
    }

    protected void setActions(){
        super.setActions();
        findViewById(R.id.signinBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        findViewById(R.id.registerForFreeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRegisterActivity();
            }
        });
        findViewById(R.id.facebookBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the OPENED session state goes on to fetch the user; every other state is
                // ignored.
                Utils.loginWithFacebook(LoginActivity.this, new Session.StatusCallback() {
                    @Override
                    public void call(final Session session, SessionState state, Exception exception) {
                        if (state == SessionState.OPENED) {
                            Request.executeMeRequestAsync(session,
                                    new Request.GraphUserCallback() {


                                        @Override
                                        public void onCompleted(GraphUser user, final Response response) {
                                            if (user != null) {
                                                // The Graph email, user id and session token go to
                                                // signIn with an empty password, which selects the
                                                // Facebook branch. A null user makes no call and
                                                // shows nothing.
                                                signIn((String) response.getGraphObject().getProperty("email"), "", user.getId(), session.getAccessToken());
                                            }
                                        }
                                    });
                        }
                    }
                });
            }
        });

        View forgotPassBtn = findViewById(R.id.forgotPassBtn);
        forgotPassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPassword();
            }
        });
    }

    private void forgotPassword() {
        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        // The login menu index and title are handed to the opened screen.
        intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.LOGIN);
        intent.putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", getString(R.string.forgot_password));
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the active Facebook Session, so a login started by the
        // Facebook button can complete.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

    private void signIn() {
        EditText email = (EditText) findViewById(R.id.email);
        EditText pass = (EditText) findViewById(R.id.pass);
        // Fields are read at click time; null Facebook values select the password branch.
        signIn(email.getText().toString(), pass.getText().toString(), null, null);
    }

    private void signIn(String email, String password, String fbId, String fbToken) {
        // A null fbId selects the form path, which needs an email, a password and a well-formed
        // email. Otherwise email, id and token must all be present and the password is not
        // checked, since the Facebook path passes an empty one.
        if (fbId == null) {
            if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password) || !com.calvalia.android.util.Utils.isValidEmail(email)) {
                UserBl.showInvalidDataDialog(this);
                return;
            } else {
                UserBl.login(this, email, password);
            }
        } else {
            if (TextUtils.isEmpty(email) || TextUtils.isEmpty(fbId) || TextUtils.isEmpty(fbToken)) {
                UserBl.showInvalidDataDialog(this);
                return;
            } else {
                UserBl.login(this, email, password, fbId, fbToken);
            }
        }
    }

    private void startRegisterActivity() {
        Intent intent = new Intent(this, RegisterActivity.class);
        // Same extras as forgotPassword, with the register title.
        intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.LOGIN);
        intent.putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", getString(R.string.register));
        startActivity(intent);
    }


    protected void setContentView(){
        setContentView(R.layout.activity_login);
    }

    protected void prepareActionBar() {
        // Same custom action bar as the password-reset screen: home and title hidden, an icon view
        // filling the bar, App.actionbarColor behind it.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        ImageView actionBarIcon = (ImageView) inflater.inflate(R.layout.action_bar_icon, null);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(actionBarIcon, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(App.actionbarColor));
    }

    /**
     * May return null when no intent extra was given and App.menuTaskResult had no entries.
     */
    public MenuItem getMenuItem() {
        return menuItem;
    }
}
