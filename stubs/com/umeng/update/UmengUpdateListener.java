/*
 * Stand-in for the Umeng update SDK's callback (com.umeng.update.UmengUpdateListener): told the
 * status of an update check (0 yes, 1 no, 2 not on Wi-Fi, 3 timeout) and the answer, if any.
 */
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
