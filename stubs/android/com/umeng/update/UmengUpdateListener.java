/*
 * Stand-in for the Umeng update SDK's callback (com.umeng.update.UmengUpdateListener).
 * Status 0 means an update exists, 1 none, 3 a time-out.
 */
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
