/*
 * Hosts the app's fragments in main_content and picks the first one from push extras in the
 * intent, from the static mBundle, or else a HomeFragment; after that it broadcasts a request to
 * show the foot bar. It also sets the push alias to the stored user id through a Handler message.
 * The "siren" flags setTagForUserId and setTagForLogin record that progress, and a timeout is
 * retried after 60 s when the network is up. Both a close broadcast and the back key pop fragments
 * by detaching the last entry of the FragmentManager's list, pruning null entries and broadcasting
 * foot bar changes. Static mEnterTopicGoods and mBundle let enterTopicGoodsFragment rebuild the
 * stack from scratch.
 */
package com.Valvifen.Siren.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.fragment.BaseFragmentActivity;
import com.Valvifen.Siren.fragment.GoodsDetailFragment;
import com.Valvifen.Siren.fragment.GoodsListFragment;
import com.Valvifen.Siren.fragment.HomeFragment;
import com.Valvifen.Siren.fragment.TopicGoodsDetailFragment;
import com.Valvifen.Siren.fragment.WebviewFragment;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.LogUtil;
import com.Valvifen.Siren.util.NetWorkUtils;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 主页Activity
 * 
 */
public class HomeActivity extends BaseFragmentActivity{
	/**
	 * Action handled by mReceiver, which is registered in onCreate and unregistered in onDestroy.
	 */
	public static final String HOME_CLOSE_OTHER_FRAMGENT = "com.siren.siren.home.close.other.fragment";
	private IntentFilter intentFilter;
	private FragmentManager mFragmentManager;
	private SharedPreferences mSharePreferences;
	
	/**
	 * Checked and reset to false by enterTopicGoodsFragment, so each request triggers one rebuild.
	 */
	public static boolean mEnterTopicGoods = false;
	/**
	 * Second source of push extras for enterFramgent, used only when the intent carries none.
	 */
	public static Bundle mBundle;
	private static final int MSG_SET_ALIAS = 1001;
	private static final String TAG="tag";
	/**
	 * Created with the activity, so it runs on the main thread; msg.obj carries the alias string,
	 * which is the user id as text.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				LogUtil.i(TAG, "开始社会别名");
				JPushInterface.setAliasAndTags(getApplicationContext(),(String) msg.obj,
						null, mAliasCallback);
				break;
			}
		}
	};
	
	/**
	 * Code 0 sets setTagForUserId, and sets setTagForLogin only while logged in. Code 6002 posts
	 * the same alias again after 1000 * 60 = 60000 ms, but only when the network check passes.
	 * Other codes are only logged.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				mSharePreferences.edit().putBoolean("setTagForUserId", true).commit();
				if(CommUtils.isLogin(HomeActivity.this)){
					mSharePreferences.edit().putBoolean("setTagForLogin", true).commit();
				}
				LogUtil.i(TAG, logs);
				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				LogUtil.i(TAG, logs);
				if (NetWorkUtils.checkNetState(getApplicationContext())) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
				} else {
					LogUtil.i(TAG, "No network");
				}
				break;
			default:
				logs = "Failed with errorCode = " + code;
				Log.i(TAG, logs);
			}
		}
	
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragmnet);
		mFragmentManager = getSupportFragmentManager();
		ClothActivity.ENTER_CLOTH = false;
		mSharePreferences = getSharedPreferences("siren", MODE_PRIVATE);
		// Fragments are added only on a fresh start; on a restore the FragmentManager brings back
		// its own fragments, and adding here would put a second one in main_content.
		if (savedInstanceState == null) {
			FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
			enterFramgent(fragmentTransaction);
		}
		
		intentFilter = new IntentFilter();
		intentFilter.addAction(HOME_CLOSE_OTHER_FRAMGENT);
		registerReceiver(mReceiver, intentFilter);
		// Alias setup runs when it has never succeeded, or when it has but not since login. For
		// example, after a password reset setTagForUserId is false, so the alias is sent again.
		// With no stored user the alias is "0".
		boolean setTag = mSharePreferences.getBoolean("setTagForUserId", false);
		int userId = mSharePreferences.getInt("user_id", 0);
		if(!setTag){
			mSharePreferences.edit().putBoolean("setTagForLogin", false).commit();
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, userId+""));
		}else{
			setTag = mSharePreferences.getBoolean("setTagForLogin", false);
			if(CommUtils.isLogin(HomeActivity.this)&& !setTag){
				mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, userId+""));
			}
		}
	}

	/**
	 * Picks the first fragment from push extras in the intent, then from mBundle, and otherwise
	 * uses HomeFragment. Extras of "{}" mean no target; any other JSON must hold "huodong_id",
	 * which opens TopicGoodsDetailFragment. A JSONException prints a stack trace and falls back to
	 * HomeFragment.
	 */
	private void enterFramgent(FragmentTransaction fragmentTransaction) {
		if(getIntent().getExtras() !=null && getIntent().getExtras().getString(JPushInterface.EXTRA_EXTRA) !=null){
			// Only extras read from the intent are trimmed; the copy from mBundle is compared as
			// stored.
			String extras = getIntent().getExtras().getString(JPushInterface.EXTRA_EXTRA).trim();
			if("{}".equals(extras)){
				HomeFragment fragment = new HomeFragment();
				fragmentTransaction.add(R.id.main_content, fragment);
				fragmentTransaction.commitAllowingStateLoss();
			} else {
				try {
					TopicGoodsDetailFragment topicGoodsFragment = new TopicGoodsDetailFragment();
					JSONObject jsonObj = new JSONObject(extras);
					String topicId = jsonObj.getString("huodong_id");
					Bundle bundle = new Bundle();
					// The topic id reaches TopicGoodsDetailFragment under the "topic_id" argument
					// key.
					bundle.putString("topic_id",""+topicId );
					topicGoodsFragment.setArguments(bundle);
					fragmentTransaction.add(R.id.main_content, topicGoodsFragment);
					fragmentTransaction.commitAllowingStateLoss();
				} catch (JSONException e) {
					e.printStackTrace();
					fragmentTransaction.add(R.id.main_content, new HomeFragment());
					fragmentTransaction.commitAllowingStateLoss();
				}
			}
		} else if (mBundle != null&& mBundle.getString(JPushInterface.EXTRA_EXTRA) != null) {
			TopicGoodsDetailFragment topicGoodsFragment = new TopicGoodsDetailFragment();
			String extras = mBundle.getString(JPushInterface.EXTRA_EXTRA);
			if ("{}".equals(extras)) {
				HomeFragment fragment = new HomeFragment();
				fragmentTransaction.add(R.id.main_content, fragment);
				fragmentTransaction.commitAllowingStateLoss();
			} else {
				try {
					JSONObject jsonObj = new JSONObject(extras);
					String topicId = jsonObj.getString("huodong_id");
					Bundle bundle = new Bundle();
					bundle.putString("topic_id", ""+topicId);
					topicGoodsFragment.setArguments(bundle);
					fragmentTransaction.add(R.id.main_content, topicGoodsFragment);
					fragmentTransaction.commitAllowingStateLoss();
				} catch (JSONException e) {
					e.printStackTrace();
					fragmentTransaction.add(R.id.main_content, new HomeFragment());
					fragmentTransaction.commitAllowingStateLoss();
				}
			}
		} else {
			HomeFragment fragment = new HomeFragment();
			fragmentTransaction.add(R.id.main_content, fragment);
			fragmentTransaction.commitAllowingStateLoss();
		}
		// Sent after every branch, including the JSON fallback, so the foot bar shows without
		// animation for whichever fragment was chosen.
		Intent intentFootBar = new Intent("com.siren.siren.show.foot.bar");
		intentFootBar.putExtra("no_animation", true);
		sendBroadcast(intentFootBar);
	}
	
	/**
	 * 销毁
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
	
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(HOME_CLOSE_OTHER_FRAMGENT.equals(intent.getAction())){
				//关闭其他Fragment回到HomeFragment
				List<Fragment> fragments = mFragmentManager.getFragments();
				// When HomeFragment is first, detaching stops once two entries remain, which keeps
				// the home fragment. For example, [Home, List, Detail] detaches Detail and then
				// List. Otherwise every entry is detached and a new HomeFragment is added.
				if(fragments!=null && fragments.size() > 0&& fragments.get(0) != null && fragments.get(0) instanceof HomeFragment){
					FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
					for (int k = 0, n = fragments.size(); k < n; k++) {
						if(fragments.size() >= 2){
							Fragment fragment = fragments.get(fragments.size()-1);
							if (fragment != null) fragmentTransaction.detach(fragment);
							fragments.remove(fragment);
						}
					}
					// A single transaction commits all detaches from the loop.
					fragmentTransaction.commitAllowingStateLoss();
					
					// Prunes null entries from the list; k-- re-checks the index that the removal
					// shifted down. The transactions opened here carry no operations.
					for (int k = 0; k < fragments.size(); k++) {
						if(fragments.get(k) == null){
							fragmentTransaction = mFragmentManager.beginTransaction();
							fragments.remove(k);
							k--;
							fragmentTransaction.commitAllowingStateLoss();
						}
					}
				} else {
					FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
					// With size >= 1 each pass removes one entry, so the n passes empty the list,
					// null entries included.
					for (int k = 0, n = fragments.size(); k < n; k++) {
						if(fragments.size() >= 1){
							Fragment fragment = fragments.get(fragments.size()-1);
							if (fragment != null) fragmentTransaction.detach(fragment);
							fragments.remove(fragment);
						}
					}
					fragmentTransaction.commitAllowingStateLoss();
					
					for (int k = 0; k < fragments.size(); k++) {
						if(fragments.get(k) == null){
							fragmentTransaction = mFragmentManager.beginTransaction();
							fragments.remove(k);
							k--;
							fragmentTransaction.commitAllowingStateLoss();
						}
					}
					
					fragmentTransaction = mFragmentManager.beginTransaction();
					HomeFragment homeFragment = new HomeFragment();
					fragmentTransaction.add(R.id.main_content, homeFragment);
					fragmentTransaction.commitAllowingStateLoss();
				}
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back is handled case by case for the top fragment; returning true consumes the key, and
		// an unhandled case reaches the generic detach and then the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {  
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				List<Fragment> fragments = mFragmentManager.getFragments();
				// If the GoodsListFragment on top reports noDetach, the key is consumed without
				// popping.
				if(fragments.get(fragments.size() - 1) != null && fragments.size() == 3 && fragments.get(fragments.size() - 1) instanceof GoodsListFragment){
					if(((GoodsListFragment)fragments.get(fragments.size() - 1)).noDetach()){
						return true;
					}
					detach(fragments);
					Intent intentFootBar = new Intent("com.siren.siren.show.foot.bar");
					intentFootBar.putExtra("no_animation", true);
					sendBroadcast(intentFootBar);
					return true;
				} else if(fragments.size() == 1 && fragments.get(fragments.size() - 1) != null && fragments.get(fragments.size() - 1) instanceof TopicGoodsDetailFragment){
					detachTopicGoodsDetail(fragments); 
					Intent intentFootBar = new Intent("com.siren.siren.show.foot.bar");
					intentFootBar.putExtra("no_animation", true);
					sendBroadcast(intentFootBar);
					return true;
				} else if(fragments.get(fragments.size() - 1) != null && fragments.get(fragments.size() - 1) instanceof GoodsDetailFragment && fragments.size() == 3){
					detach(fragments);
					// After the pop, the new top decides the foot bar: a WebviewFragment hides it,
					// a goods detail or list fragment leaves it unchanged, and anything else shows
					// it.
					if(fragments.get(fragments.size() - 1) !=null && fragments.get(fragments.size() - 1) instanceof WebviewFragment){
						Intent intentFootBar = new Intent("com.siren.siren.hide.foot.bar");
						intentFootBar.putExtra("no_animation", true);
						sendBroadcast(intentFootBar);
					} else if(fragments.get(fragments.size() - 1) != null && (fragments.get(fragments.size() - 1) instanceof GoodsDetailFragment || fragments.get(fragments.size() - 1) instanceof GoodsListFragment)){
						return true;
					} else {
						Intent intentFootBar = new Intent("com.siren.siren.show.foot.bar");
						intentFootBar.putExtra("no_animation", true);
						sendBroadcast(intentFootBar);
					}
					return true;
				}
				else if(fragments.get(fragments.size() - 1)!=null&& fragments.get(fragments.size() - 1) instanceof WebviewFragment && fragments.size() == 2){
					Fragment fg = fragments.get(fragments.size()-1);
					WebView webview =(WebView) fg.getActivity().findViewById(R.id.web);
					// Browser history is used first; with no history the code falls through to the
					// generic detach below.
					if (webview != null && webview.canGoBack()){   
						webview.goBack();   
						return true;   
					}
				}
				// detach returns false with a single fragment, which lets super handle the key.
				boolean isDetach = detach(fragments);
				if(isDetach){
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	} 
	
	/**
	 * Pops the top fragment unless it is the only one, then prunes null entries. It returns true
	 * whenever it popped.
	 */
	private boolean detach(List<Fragment> fragments){
		if (fragments.size() == 1) {
			return false;
		} else {
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			Fragment fragment = fragments.get(fragments.size()-1);
			ft.detach(fragment);
			fragments.remove(fragment);
			ft.commitAllowingStateLoss();
				for (int k = 0; k < fragments.size(); k++) {
					if(fragments.get(k) == null){
						ft = mFragmentManager.beginTransaction();
						fragments.remove(k);
						k--;
						ft.commitAllowingStateLoss();
					}
				}
				// The foot bar is shown again once only the root remains, or when a
				// TopicGoodsDetailFragment is back on top.
				if(fragments.size() == 1){
					Intent intentFootBar = new Intent("com.siren.siren.show.foot.bar");
					intentFootBar.putExtra("no_animation", true);
					sendBroadcast(intentFootBar);
				} else if(fragments.size() > 0&& fragments.get(fragments.size() -1) != null && fragments.get(fragments.size() -1) instanceof TopicGoodsDetailFragment){
					Intent intentFootBar = new Intent("com.siren.siren.show.foot.bar");
					intentFootBar.putExtra("no_animation", true);
					sendBroadcast(intentFootBar);
				}
			return true;
		}
	}
	
	/**
	 * Pops the top fragment, prunes null entries, and always adds a new HomeFragment, so the stack
	 * never ends up empty.
	 */
	private boolean detachTopicGoodsDetail(List<Fragment> fragments){
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		Fragment fragment = fragments.get(fragments.size()-1);
		ft.detach(fragment);
		fragments.remove(fragment);
		ft.commitAllowingStateLoss();
		for (int k = 0; k < fragments.size(); k++) {
			if(fragments.get(k) == null){
				ft = mFragmentManager.beginTransaction();
				fragments.remove(k);
				k--;
				ft.commitAllowingStateLoss();
			}
		}
		ft = mFragmentManager.beginTransaction();
		HomeFragment homeFragment = new HomeFragment();
		ft.add(R.id.main_content, homeFragment);
		ft.commitAllowingStateLoss();
		return true;
	}
	
	//移除当前所有Fragment后重新进入入口Fragment
	public void enterTopicGoodsFragment(){
		if(mEnterTopicGoods){
			mEnterTopicGoods = false;
			List<Fragment> fragments = mFragmentManager.getFragments();
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			// Each pass detaches the current last entry; the n passes clear the whole list.
			for (int k = 0, n = fragments.size(); k < n; k++) {
				if(fragments.size() > 0){
					Fragment fragment = fragments.get(fragments.size() - 1);
					if (fragment != null) ft.detach(fragment);
					fragments.remove(fragment);
				}
			}
			ft.commitAllowingStateLoss();
				for (int k = 0; k < fragments.size(); k++) {
					if(fragments.get(k) == null){
						ft = mFragmentManager.beginTransaction();
						fragments.remove(k);
						k--;
						ft.commitAllowingStateLoss();
					}
				}
			ft = mFragmentManager.beginTransaction();
			// Uses a new transaction so enterFramgent can pick the entry fragment again from the
			// intent, mBundle or the default.
			enterFramgent(ft);
		}
	}
}
