/*
 * Callback run after a control task finishes its background work.
 */
package com.priravan.download.lib;

public interface AnzhiAsyncCallback {

	/**
	 * 子线程执行完成后回调
	 */
	public void onDoneInBackground();

}
