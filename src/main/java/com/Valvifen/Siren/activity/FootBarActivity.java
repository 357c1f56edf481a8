/*
 * Base activity for the screens that share the bottom tab bar. Subclasses call setContentView,
 * which inflates their layout and then wires the tabs. The tab matching the running subclass is
 * drawn highlighted. Tapping another tab usually starts that screen and finishes this one, so tab
 * screens replace each other instead of stacking. Back handling also depends on the subclass: the
 * topic screen needs a double press and plays a collapse animation, other tab screens return to
 * the topic screen, and the rest simply finish.
 */
package com.Valvifen.Siren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommUtils;

/**
 * 底栏的父Activity
 */
public class FootBarActivity extends FragmentActivity {
	// 按下返回键的最后时间
	private long lastTime = 0;
	
	// 应用程序是否退出
	private boolean isFinish = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * The tabs can only be found after the layout is inflated, so they are wired here rather than
	 * in onCreate. Every layout passed in must contain foot_bar and its tab ids, otherwise the
	 * lookups below return null.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initFootBar();
	}
	
	/**
	 * Each tab follows one pattern: find its layout and text inside foot_bar, highlight the text
	 * when this instance is that tab's screen, and set a click listener that tests this instance
	 * with instanceof to decide what to open.
	 */
	private void initFootBar() {
		LinearLayout footBarView = (LinearLayout) findViewById(R.id.foot_bar);
		
		// 搭配
		LinearLayout topicObjLayoutView = (LinearLayout) footBarView.findViewById(R.id.topic_obj_layout);
		TextView topicObjTextView = (TextView) footBarView.findViewById(R.id.topic_obj_text);
		// The topic tab also counts as current on the goods list screens, so it stays highlighted
		// while browsing goods.
		if (FootBarActivity.this instanceof TopicObjActivity ||
				FootBarActivity.this instanceof GoodsObjActivity ||
				FootBarActivity.this instanceof TopicGoodsObjActivity) {
			topicObjTextView.setBackgroundResource(R.drawable.foot_bar_text_background);
			topicObjTextView.setTextColor(Color.WHITE);
		}
		topicObjLayoutView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// From a goods list, the tab finishes the current screen without starting a new
				// one. From another tab screen, it opens the topic screen and finishes this one.
				// On the topic screen itself, a tap does nothing.
				if (FootBarActivity.this instanceof GoodsObjActivity ||
						FootBarActivity.this instanceof TopicGoodsObjActivity) {
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else if (!(FootBarActivity.this instanceof TopicObjActivity)) {
					Intent intent = new Intent(FootBarActivity.this ,TopicObjActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();
				}
			}
			
		});
		
		// 晒图
		LinearLayout collocationItemLayoutView = (LinearLayout) footBarView.findViewById(R.id.collocation_item_layout);
		TextView collocationItemTextView = (TextView) footBarView.findViewById(R.id.collocation_item_text);
		if (FootBarActivity.this instanceof CollocationItemActivity) {
			collocationItemTextView.setBackgroundResource(R.drawable.foot_bar_text_background);
			collocationItemTextView.setTextColor(Color.WHITE);
		}
		collocationItemLayoutView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!(FootBarActivity.this instanceof CollocationItemActivity)) {
					Intent intent = new Intent(FootBarActivity.this ,CollocationItemActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();
				}
			}
			
		});
		
		
		// 3d
		LinearLayout unity3d414LayoutView = (LinearLayout) footBarView.findViewById(R.id.unity_3d414_layout);
		// The 3D tab is never highlighted and does not finish the current screen, so backing out
		// of it returns here. The from extra is the string FootBarActivity whichever subclass is
		// running.
		unity3d414LayoutView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FootBarActivity.this ,Unity3d414Activity.class);
				Bundle bundle = new Bundle();
		        bundle.putString("from", "FootBarActivity");
		        intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			
		});
		
		// 我的
		LinearLayout mineLayoutView = (LinearLayout) footBarView.findViewById(R.id.mine_layout);
		TextView mineTextView = (TextView) footBarView.findViewById(R.id.mine_text);
		if ((Object) FootBarActivity.this instanceof MineActivity) {
			mineTextView.setBackgroundResource(R.drawable.foot_bar_text_background);
			mineTextView.setTextColor(Color.WHITE);
		}
		mineLayoutView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!((Object) FootBarActivity.this instanceof MineActivity)) {
					// Without a login, the login screen opens on top and this screen is kept. Only
					// a logged-in user gets the mine screen, which replaces this one.
					if (CommUtils.isLogin(FootBarActivity.this)) {
						Intent intent = new Intent(FootBarActivity.this ,MineActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						finish();
					} else {
						Intent intent = new Intent(FootBarActivity.this ,LoginActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			}
			
		});
		
		// 其他
		LinearLayout moreLayoutView = (LinearLayout) footBarView.findViewById(R.id.more_layout);
		TextView moreTextView = (TextView) footBarView.findViewById(R.id.more_text);
		if (FootBarActivity.this instanceof MoreActivity) {
			moreTextView.setBackgroundResource(R.drawable.foot_bar_text_background);
			moreTextView.setTextColor(Color.WHITE);
		}
		moreLayoutView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!(FootBarActivity.this instanceof MoreActivity)) {
					Intent intent = new Intent(FootBarActivity.this ,MoreActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();
				}
			}
			
		});
	}
	
	@Override
	public void onBackPressed() {
		if (FootBarActivity.this instanceof TopicObjActivity) {
			long time = System.currentTimeMillis();
			// A second press within 2000 ms exits. For example, a press at 10000 ms with lastTime
			// 0 only toasts and records 10000; a press at 11500 ms (1500 ms later) starts the
			// exit.
			if (time - lastTime > 2000) {
				lastTime = time;
				CommUtils.makeToast(FootBarActivity.this, "再按一次返回键退出");
			} else if (!isFinish) {
				// isFinish lets the exit run once, so presses during the animation neither stop
				// the SDK again nor restart the animation.
				isFinish = true;
				
				// Any exception from stopping the share SDK is swallowed so the exit still
				// proceeds.
				try {
					ShareSDK.stopSDK(FootBarActivity.this);
				} catch (Exception ex) {
				}
				
				// If the decor view has no first child, no animation starts and the activity stays
				// open; with isFinish already set, later presses then do nothing.
				final View view = ((ViewGroup)this.getWindow().getDecorView()).getChildAt(0);
				if (view != null) {
					AnimationSet animationSet = new AnimationSet(false);
					// toX is 3 divided by the device width. On a 1080-pixel-wide device the scale
					// is 3/1080 ≈ 0.0028, so a full-width view shrinks to about 3 pixels wide over
					// 300 ms.
					ScaleAnimation horizontalAnimation = new ScaleAnimation(1, (float)3/CommUtils.getDeviceWidth(FootBarActivity.this), 1, 1, Animation.RELATIVE_TO_SELF, 
							0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					horizontalAnimation.setDuration(300);
					animationSet.addAnimation(horizontalAnimation);
					ScaleAnimation verticalAnimation = new ScaleAnimation(1, 1, 1, (float)3/CommUtils.getDeviceHeight(FootBarActivity.this), Animation.RELATIVE_TO_SELF, 
							0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					verticalAnimation.setDuration(300);
					// The height collapse is scaled the same way by the device height. It waits
					// 300 ms so it begins as the width collapse ends, giving 600 ms in total.
					verticalAnimation.setStartOffset(300);
					verticalAnimation.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The activity finishes only after the last animation ends, so the
							// closing effect stays visible. Hiding the view first stops it being
							// drawn again once the animation stops.
							view.setVisibility(View.GONE);
							finish();
						}
					});
					animationSet.addAnimation(verticalAnimation);
					// Black fills the area uncovered by the shrinking content.
					getWindow().getDecorView().setBackgroundColor(Color.BLACK);
					view.startAnimation(animationSet);
				}
			}
		} else if (FootBarActivity.this instanceof CollocationItemActivity ||
				(Object) FootBarActivity.this instanceof MineActivity ||
				FootBarActivity.this instanceof MoreActivity) {
			// Back from these tab screens opens the topic screen instead of leaving the app.
			Intent intent = new Intent(FootBarActivity.this ,TopicObjActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
		} else {
			this.finish();
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
}
