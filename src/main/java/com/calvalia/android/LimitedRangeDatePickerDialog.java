/*
 * The constructor builds an ordinary DatePickerDialog and then narrows its DatePicker using each
 * bound's time in milliseconds.
 */
package com.calvalia.android;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;

/**
 * A date picker dialog whose date stays within [minDate, maxDate]; a null bound leaves that side
 * open.
 */
public class LimitedRangeDatePickerDialog extends DatePickerDialog {

	public LimitedRangeDatePickerDialog(Context context, OnDateSetListener callBack, int year,
			int monthOfYear, int dayOfMonth, Calendar minDate, Calendar maxDate) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		// Each bound is applied only when given, so passing both as null yields a plain dialog
		// with no limits.
		if (minDate != null) {
			getDatePicker().setMinDate(minDate.getTimeInMillis());
		}
		if (maxDate != null) {
			getDatePicker().setMaxDate(maxDate.getTimeInMillis());
		}
	}
}
