/*
 * Screen that takes an email address and, if it is non-empty and passes Utils.isValidEmail, hands
 * it to UserBl.forgot; otherwise UserBl shows its invalid-data dialog. The reset button is wired
 * in setActions, and prepareActionBar replaces the action bar's title and icon with an inflated
 * icon view on App.actionbarColor.
 */
package com.calvalia.android.ui.activities;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.calvalia.android.App;
import com.calvalia.android.bl.UserBl;
import com.calvalia.android.util.Utils;
import com.wbcapp.android.R;

public class ForgotPasswordActivity extends BaseActivity {

    @Override
    protected void setActions(){
        super.setActions();
        View resetPasswordBtn = findViewById(R.id.resetPasswordBtn);
        resetPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });

    }

    private void resetPassword(){
        EditText email = (EditText) findViewById(R.id.email);
        // The field is read on each click, so the check sees the current text. An empty field
        // fails the first test, so isValidEmail only runs on non-empty input.
        if (TextUtils.isEmpty(email.getText()) || !Utils.isValidEmail(email.getText())) {
            UserBl.showInvalidDataDialog(this);
            return;
        } else {
            UserBl.forgot(this, email.getText().toString());
        }
    }

    @Override
    protected void refresh(){
    }

    protected void setContentView(){
        setContentView(R.layout.activity_forgotpass);
    }

    protected void prepareActionBar() {
        // Home icon and title are hidden so only the custom view below is shown.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null parent, so the root's own layout params are dropped; setCustomView
        // supplies MATCH_PARENT params instead.
        ImageView actionBarIcon = (ImageView) inflater.inflate(R.layout.action_bar_icon, null);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(actionBarIcon, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(App.actionbarColor));
    }

}
