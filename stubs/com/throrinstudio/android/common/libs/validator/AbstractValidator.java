// Small working replacement of the android-validator library: base of the rules, holding the error message resource.
package com.throrinstudio.android.common.libs.validator;

import android.content.Context;

public abstract class AbstractValidator {
    private final Context context;
    private final int errorMessageRes;

    protected AbstractValidator(Context context, int errorMessageRes) {
        this.context = context;
        this.errorMessageRes = errorMessageRes;
    }

    public abstract boolean isValid(String value);

    public String getMessage() {
        return context.getString(errorMessageRes);
    }
}
