/*
 * Declares one no-argument callback method for implementers to run when notified.
 */
package com.priravan.common.async;

public interface AsyncCallback {
	public void onDoneInBackground();
}
