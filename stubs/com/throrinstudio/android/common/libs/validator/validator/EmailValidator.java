// Small working replacement of the android-validator library: the field must hold an e-mail address.
package com.throrinstudio.android.common.libs.validator.validator;

import android.content.Context;
import android.util.Patterns;

import com.throrinstudio.android.common.libs.validator.AbstractValidator;

public class EmailValidator extends AbstractValidator {

    public EmailValidator(Context context, int errorMessageRes) {
        super(context, errorMessageRes);
    }

    @Override
    public boolean isValid(String value) {
        return Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }
}
