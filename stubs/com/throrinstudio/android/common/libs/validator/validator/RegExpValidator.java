// Small working replacement of the android-validator library: the whole field must match a regular expression.
package com.throrinstudio.android.common.libs.validator.validator;

import android.content.Context;

import com.throrinstudio.android.common.libs.validator.AbstractValidator;

import java.util.regex.Pattern;

public class RegExpValidator extends AbstractValidator {
    private Pattern pattern;

    public RegExpValidator(Context context, int errorMessageRes) {
        super(context, errorMessageRes);
    }

    public void setPattern(String pattern) {
        this.pattern = Pattern.compile(pattern);
    }

    public void setPattern(Pattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public boolean isValid(String value) {
        return pattern.matcher(value).matches();
    }
}
