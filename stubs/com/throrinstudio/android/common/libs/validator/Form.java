// Small working replacement of the android-validator library: a form made of field validations.
package com.throrinstudio.android.common.libs.validator;

import java.util.ArrayList;
import java.util.List;

public class Form {
    private final List<Validate> validates = new ArrayList<Validate>();

    public void addValidates(Validate validate) {
        validates.add(validate);
    }

    /** Checks every field, so each invalid one shows its error; true when all are valid. */
    public boolean validate() {
        boolean valid = true;
        for (Validate validate : validates) {
            if (!validate.isValid()) {
                valid = false;
            }
        }
        return valid;
    }
}
