// Small working replacement of the android-validator library: the field must be a number from start to end
// (both included).
package com.throrinstudio.android.common.libs.validator.validator;

import android.content.Context;

import com.throrinstudio.android.common.libs.validator.AbstractValidator;

public class RangeValidator extends AbstractValidator {
    private final double start;
    private final double end;

    public RangeValidator(Context context, double start, double end, int errorMessageRes) {
        super(context, errorMessageRes);
        this.start = start;
        this.end = end;
    }

    @Override
    public boolean isValid(String value) {
        try {
            double number = Double.parseDouble(value);
            return number >= start && number <= end;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
