/*
 * Shows the terms-of-use layout and, when opened with the privacy-policy menu index, replaces the
 * text view's content with the privacy policy text; refresh does nothing since the text is static.
 */
package com.calvalia.android.ui.activities;

import android.widget.TextView;

import com.calvalia.android.Constants;
import com.wbcapp.android.R;

public class TermsOfUseActivity extends BaseActivity {

	@Override
	protected void setViews() {
		super.setViews();
		int index = getSelectedMenuIndex();
		// Menu index 25 shows the privacy policy instead of the terms of use
		if (index == Constants.Menu.Ids.PRIVACY_POLICY) {
			TextView termsOfUse = (TextView) findViewById(R.id.termsOfUse);
			termsOfUse.setText(getString(R.string.privacy_policy_text));
		}
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_termsofuse);
	}

	@Override
	protected void refresh() {

	}

}
