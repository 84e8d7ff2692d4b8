/*
 * Collects sign-up details, checks them with a validator Form and passes them to UserBl.register.
 * The layout decides which fields exist. setActions looks up views that may be absent, such as the
 * due date and the company name, and builds the Form only from the ones present. register() then
 * picks the matching register overload using the same tests. A due date chosen in a date picker
 * dialog is kept in birthDate and saved across recreation, and the agreement checkbox must be on
 * before registering proceeds.
 */
package com.calvalia.android.ui.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calvalia.android.App;
import com.calvalia.android.Constants;
import com.calvalia.android.LimitedRangeDatePickerDialog;
import com.calvalia.android.bl.UserBl;
import com.calvalia.android.model.MenuItem;
import com.throrinstudio.android.common.libs.validator.Form;
import com.throrinstudio.android.common.libs.validator.Validate;
import com.throrinstudio.android.common.libs.validator.validator.EmailValidator;
import com.throrinstudio.android.common.libs.validator.validator.NotEmptyValidator;
import com.throrinstudio.android.common.libs.validator.validator.RangeValidator;
import com.throrinstudio.android.common.libs.validator.validator.RegExpValidator;
import com.wbcapp.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity {

    private Form form;

    private MenuItem menuItem;
    /**
     * Agreement state shown by registerCheckBox. It starts true, and while it is false register()
     * does nothing.
     */
    private boolean isRegisterCheckBox = true;

    private RadioButton male;

    private EditText firstname;
    private EditText lastname;
    private EditText username;
    private EditText email;
    private EditText pass;
    private EditText birthYear;
    private EditText dueDate;
    private EditText zipCode;
    private EditText companyName;
    /**
     * Set only from the date picker. It stays null until a date is chosen and is passed as is to
     * UserBl.register in the due-date layout.
     */
    private Date birthDate;

    /**
     * Formats the date as the full month name, a two-digit day and a four-digit year in the
     * default locale. It is used only for the text shown in the due-date field.
     */
    private SimpleDateFormat displayFormat = new SimpleDateFormat("MMMM dd yyyy");

    /**
     * Returns the first menu item taken in onCreate, or null if none was available.
     */
    public MenuItem getMenuItem() {

        return menuItem;
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (menuItem == null) {

            // Takes the first item of the first group. The checks guard against a null or empty
            // outer list and an empty first group, so no index fails; otherwise menuItem stays
            // null.
            if (App.menuTaskResult != null && App.menuTaskResult.size() > 0 && App.menuTaskResult.get(0).size() > 0) {
                menuItem = App.menuTaskResult.get(0).get(0);

            }
        }
        // The picked date comes back with the restored due-date text, so a rotated form still
        // sends it.
        if (savedInstanceState != null) {
            birthDate = (Date) savedInstanceState.getSerializable("BIRTH_DATE");
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Date is Serializable, so the chosen value survives recreation. A null birthDate is
        // simply stored as null.
        outState.putSerializable("BIRTH_DATE", birthDate);
    }

    @Override
    protected void setViews() {
        super.setViews();

            TextView termsOfUseTextView = (TextView) findViewById(R.id.termsOfUse);
            // LinkMovementMethod is what routes taps on the text to the ClickableSpans' onClick.
            // Without it the links would not respond.
            termsOfUseTextView.setMovementMethod(LinkMovementMethod.getInstance());

            String staticText1 = getString(R.string.i_have_read_and_agree) + " ";
            String linkText1 = getString(R.string.terms_of_use);
            String staticText2 = " " + getString(R.string.and) + " ";
            String linkText2 = getString(R.string.privacy_policy);

            SpannableString write = new SpannableString(staticText1 + linkText1 + staticText2 + linkText2);
            // Span offsets follow the order of concatenation, and the terms link starts right
            // after staticText1. For example, with lengths 21, 12 and 5 for staticText1, linkText1
            // and staticText2, the terms link covers 21 to 33.
            int start = staticText1.length();
            write.setSpan(new UnderlineSpan(), start, start + linkText1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            write.setSpan(new LinkSpan() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RegisterActivity.this,TermsOfUseActivity.class);
                    // Both links open the same activity. They differ only in the menu index and
                    // screen title extras.
                    intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.TERMS_OF_USE);

                    intent.putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", getString(R.string.terms_of_use));
                    startActivity(intent);
                }

            }, start, start + linkText1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Continuing the example above, 21 + 12 + 5 puts the privacy link's start at 38, and
            // it runs for linkText2's length.
            start = staticText1.length() + linkText1.length() + staticText2.length();
            write.setSpan(new UnderlineSpan(), start, start + linkText2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            write.setSpan(new LinkSpan() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RegisterActivity.this,TermsOfUseActivity.class);
                    intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.PRIVACY_POLICY);
                    intent.putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", getString(R.string.privacy_policy));
                    startActivity(intent);
                }
            }, start, start + linkText2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            termsOfUseTextView.setText(write);

            // give the register button the initial focus so no input field takes it
            View bgFocus = findViewById(R.id.register);
            bgFocus.setFocusableInTouchMode(true);
            bgFocus.requestFocus();

    }

    /**
     * Base for the two links. super gives the default link drawing and the text color is then
     * replaced with orange; each subclass supplies onClick.
     */
    private abstract class LinkSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.orange_color));
        }
    }

    @Override
    protected void setActions() {
        super.setActions();

            View register = findViewById(R.id.register);
            register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    register();
                }
            });

            final ImageView registerCheckBox = (ImageView) findViewById(R.id.registerCheckBox);
            registerCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Flips the flag and its drawable together, so the image always matches
                    // isRegisterCheckBox.
                    if (!isRegisterCheckBox) {
                        registerCheckBox.setImageDrawable(getResources().getDrawable(R.drawable.orange_checkbox_on));
                        isRegisterCheckBox = true;
                    } else {
                        registerCheckBox.setImageDrawable(getResources().getDrawable(R.drawable.orange_check_box_off));
                        isRegisterCheckBox = false;
                    }
                }
            });

            dueDate = (EditText) findViewById(R.id.dueDate);

            // Only some layouts have a due-date field. Where it exists, tapping it opens dialog 0,
            // which onCreateDialog builds.
            if (dueDate != null) {
                dueDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        showDialog(0);
                    }
                });
            }


            email = (EditText) findViewById(R.id.email);
            pass = (EditText) findViewById(R.id.pass);
            firstname = (EditText) findViewById(R.id.firstname);
            lastname = (EditText) findViewById(R.id.lastname);

            birthYear = (EditText) findViewById(R.id.birthYear);
            username = (EditText) findViewById(R.id.username);
            zipCode = (EditText) findViewById(R.id.zipCode);

            companyName = (EditText) findViewById(R.id.companyName);


            male = (RadioButton) findViewById(R.id.male);
            // A single NotEmptyValidator instance is shared by every field's Validate.
            NotEmptyValidator notEmptyValidator = new NotEmptyValidator(this, R.string.validation_empty);

            Validate vEmail = new Validate(email);
            vEmail.addValidator(notEmptyValidator);
            vEmail.addValidator(new EmailValidator(this, R.string.validation_email_incorrect));

            Validate vPass = new Validate(pass);
            RegExpValidator regExpValidator = new RegExpValidator(this, R.string.validation_password_is_incorrect);
            // The lookaheads require at least one digit, one lowercase letter and one uppercase
            // letter, and .{8,16} sets the length. For example, Passw0rd matches, while password1
            // fails because it has no uppercase letter.
            Pattern pattern = Pattern.compile("(?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{8,16}");
            regExpValidator.setPattern(pattern);
            vPass.addValidator(notEmptyValidator);
            vPass.addValidator(regExpValidator);

            Validate vFirstname = new Validate(firstname);
            vFirstname.addValidator(notEmptyValidator);
            regExpValidator = new RegExpValidator(this, R.string.validation_first_name_incorrect);
            // The pattern allows letters only, at least two of them. The trailing + makes the
            // quantifier possessive.
            regExpValidator.setPattern("[a-zA-Z]{2,255}+");
            vFirstname.addValidator(regExpValidator);


            Validate vLastname = new Validate(lastname);
            regExpValidator = new RegExpValidator(this, R.string.validation_last_name_incorrect);
            regExpValidator.setPattern("[a-zA-Z]{2,255}+");
            vLastname.addValidator(notEmptyValidator);
            vLastname.addValidator(regExpValidator);

            regExpValidator = new RegExpValidator(this, R.string.validation_username_is_incorrect);
            regExpValidator.setPattern("[A-Z0-9a-z]{2,255}+");

            Validate vUsername = new Validate(username);
            vUsername.addValidator(notEmptyValidator);
            vUsername.addValidator(regExpValidator);


            Validate vBirthYear = new Validate(birthYear);

            // The birth year is checked as a number between 1900 and 2100.
            RangeValidator rangeValidator = new RangeValidator(this, 1900.0, 2100.0, R.string.validation_birth_year_incorrect);
            vBirthYear.addValidator(rangeValidator);
            vBirthYear.addValidator(notEmptyValidator);

            Validate vBirthDate = null;
            if (dueDate != null) {
                vBirthDate = new Validate(dueDate);
                vBirthDate.addValidator(notEmptyValidator);
            }

            Validate vZipCode = new Validate(zipCode);
            vZipCode.addValidator(notEmptyValidator);

            RegExpValidator regExpValidatorZipCode = new RegExpValidator(
                    this, R.string.validation_zip_incorrect
            );
            // Requires exactly five digits: 12345 passes, while 1234 or 12a45 fail.
            regExpValidatorZipCode.setPattern("[0-9]{5,5}+");
            vZipCode.addValidator(regExpValidatorZipCode);

            form = new Form();
            form.addValidates(vEmail);
            form.addValidates(vPass);
            form.addValidates(vFirstname);
            form.addValidates(vLastname);

        // The username is validated only when there is no company field and the username field is
        // shown.
        if(companyName==null&&username.getVisibility()==View.VISIBLE){
            form.addValidates(vUsername);
        }

            // Due-date layouts validate the picked date text instead of the birth year. Company
            // layouts validate neither, although register() still sends birthYear in that case.
            if (vBirthDate != null) {
                form.addValidates(vBirthDate);
            } else if (companyName == null) {
                form.addValidates(vBirthYear);
            }
            form.addValidates(vZipCode);

    }


    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener datePickerListener
            = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            TextView tvDt = (TextView) findViewById(R.id.dueDate);
            // DatePicker months are zero-based like GregorianCalendar's, so the values pass
            // through unchanged. The time part is midnight in the default zone.
            birthDate = new GregorianCalendar(selectedYear, selectedMonth, selectedDay).getTime();
            tvDt.setText(displayFormat.format(birthDate));
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
       Calendar cal =  Calendar.getInstance(TimeZone.getDefault());
        // The picker opens on tomorrow. Adding a day rolls the month and year over when needed, so
        // the last day of a month becomes the first of the next; the same calendar is also handed
        // to the dialog.
        cal.add(Calendar.DATE, 1);
        LimitedRangeDatePickerDialog datePicker = new LimitedRangeDatePickerDialog(this, datePickerListener,
               cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH),
                cal, null);
        datePicker.setCancelable(true);
        datePicker.setTitle("Select the date");
        return datePicker;
    }

    private void register() {

            boolean isMale = male.isChecked();

            // When the agreement box is off or the Form fails validation, this method registers
            // nothing.
            if (isRegisterCheckBox) {
                if (form.validate()) {

                    // Picks the overload using the same layout tests as setActions. Due-date
                    // layouts send the username and birthDate, company layouts send birthYear and
                    // the company name, and others send birthYear and the username.
                    if (dueDate != null) {
                        UserBl.register(this, email.getText().toString(), pass.getText().toString(), firstname.getText().toString(), lastname.getText().toString(), zipCode.getText().toString(), null,
                                username.getText().toString(), isMale, birthDate);
                    } else if (companyName != null) {
                        UserBl.register(this, email.getText().toString(), pass.getText().toString(), firstname.getText().toString(), lastname.getText().toString(), zipCode.getText().toString(),
                                null, birthYear.getText().toString(), isMale, companyName.getText().toString());
                    } else {
                        UserBl.register(this, email.getText().toString(), pass.getText().toString(), firstname.getText().toString(), lastname.getText().toString(), zipCode.getText().toString(),
                                null, birthYear.getText().toString(), username.getText().toString(), isMale);
                    }
                }
            }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void prepareActionBar() {
        super.prepareActionBar();
         // Hides the home icon on this screen after the base action bar setup.
         getSupportActionBar().setDisplayShowHomeEnabled(false);
    }
}
