/*
 * Base activity that pauses and resumes the analytics, push and image-loading helpers with the
 * activity lifecycle, and makes the back key reach default handling only on a second press within
 * two seconds.
 */
package com.Valvifen.Siren.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity extends FragmentActivity{
	
	 @Override
	    protected void onPause() {
	        MobclickAgent.onPause(this);
	        JPushInterface.onPause(this);
	        ImageLoaderUtil.pause();
	        super.onPause();
	    }
	    
	    @Override
	    protected void onResume() {
	        MobclickAgent.onResume(this);
	        JPushInterface.onResume(this);
	        ImageLoaderUtil.resume();
	        super.onResume();
	    }
	    
	    
	    @Override
        protected void onStop() {
            super.onStop();
            ImageLoaderUtil.stop();
        }


        /**
         * Time of the last counted back press in milliseconds; starting at 0 makes the first press
         * always open a new window.
         */
        private long mLastTime = 0;

	    /**
	     * 监听back键
	     */
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {

	        // 按了返回键退出
	        if (event.getAction() == KeyEvent.ACTION_DOWN
	                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

	            // 按返回键2次才退出程序
	            long curTime = System.currentTimeMillis();
	            // Example: a press at 10000 shows the toast, and one at 11500 (1500 ms later)
	            // falls through to super.
	            if (curTime - mLastTime > 2000) {
	                mLastTime = curTime;
	                CommUtils.makeToast(this,
	                        getResources().getString(R.string.quite_program));
	                // Consuming the event here keeps the activity open.
	                return true;
	            }
	        }
	        return super.onKeyDown(keyCode, event);
	    }

}
