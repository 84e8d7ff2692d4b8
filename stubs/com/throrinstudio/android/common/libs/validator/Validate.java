// Small working replacement of the android-validator library: the rules of one text field, checked in the order
// they were added; the first rule that fails puts its message on the field with setError.
package com.throrinstudio.android.common.libs.validator;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Validate {
    private final TextView source;
    private final List<AbstractValidator> validators = new ArrayList<AbstractValidator>();

    public Validate(TextView source) {
        this.source = source;
    }

    public void addValidator(AbstractValidator validator) {
        validators.add(validator);
    }

    public boolean isValid() {
        String value = source.getText().toString();
        for (AbstractValidator validator : validators) {
            if (!validator.isValid(value)) {
                source.setError(validator.getMessage());
                return false;
            }
        }
        source.setError(null);
        return true;
    }
}
