/*
 * Carries a task's typed result together with an error flag and a TaskResultInfo describing the
 * outcome.
 */
package com.calvalia.android.model;

import android.content.Context;

import com.wbcapp.android.R;

import java.io.Serializable;

public class TaskResult<T> implements Serializable {
	private static final long serialVersionUID = -3670878123160608340L;
	private T mResult;
	private TaskResultInfo mInfo;
	private boolean mIsError;

	public boolean isError() {
		return mIsError;
	}

	public void setError(boolean isError) {
		mIsError = isError;
	}

	public void setResult(T result) {
		this.mResult = result;
	}

	public T getResult() {
		return mResult;
	}

	public TaskResultInfo getInfo() {
		return mInfo;
	}

	public void setInfo(TaskResultInfo info) {
		this.mInfo = info;
	}

	/**
	 * True only when the error flag is set and the main message, lowercased, contains the
	 * localized error_permission_denied string, also lowercased; the match ignores case and may
	 * occur anywhere in the message.
	 */
	public boolean isPermissionDenied(Context context) {
		return mIsError && (getInfo().getMainMessage() != null) && getInfo().getMainMessage().toLowerCase().contains(context.getString(R.string.error_permission_denied).toLowerCase());
	}
}
