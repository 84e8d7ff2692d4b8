// Small working replacement of the android-validator library: the field must not be empty.
package com.throrinstudio.android.common.libs.validator.validator;

import android.content.Context;
import android.text.TextUtils;

import com.throrinstudio.android.common.libs.validator.AbstractValidator;

public class NotEmptyValidator extends AbstractValidator {

    public NotEmptyValidator(Context context, int errorMessageRes) {
        super(context, errorMessageRes);
    }

    @Override
    public boolean isValid(String value) {
        return !TextUtils.isEmpty(value);
    }
}
