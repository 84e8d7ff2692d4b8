/*
 * Task callbacks: onProgress on each update, onComplete with the finished task.
 */
package com.calvalia.android.services;

interface IProgressTracker {

	void onProgress();

	void onComplete(Object task);
}
