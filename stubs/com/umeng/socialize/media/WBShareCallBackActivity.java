/*
 * Stand-in for the Umeng share SDK's Weibo callback screen
 * (com.umeng.socialize.media.WBShareCallBackActivity), which Weibo returns to after a share. With
 * no Weibo app there is nothing to relay (ShareAction reports its own result), so the screen
 * closes as soon as it opens.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
