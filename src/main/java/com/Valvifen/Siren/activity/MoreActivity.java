/*
 * Builds a settings screen where each row is a click target: opening the cart, an on-demand app
 * update check, feedback (sent to login when not logged in), a high-quality toggle kept in the
 * "siren" preferences, and clearing image and model caches. initView stores the cart row view that
 * onResume later hands to CartCountView, so onCreate must run initView before the first resume.
 * Each resume re-reads the stored cart count. Pause and resume are also reported to the analytics
 * agent.
 */
package com.Valvifen.Siren.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.SDCardUtils;
import com.Valvifen.Siren.view.CartCountView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class MoreActivity extends FootBarActivity {
	/**
	 * Created on the first onResume; later resumes reuse it and only change its count.
	 */
	private CartCountView cartCountView = null;
	private View cartView = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.more_activity);
		initView();
	}
	
	private void initView() {
		cartView = findViewById(R.id.cart);
		// Shared by the quality toggle below, so the initial checkbox state and each tap read key
		// "unity_qulity" from the same preferences file.
		final SharedPreferences sp = getSharedPreferences("siren", 0);
	    
		cartView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this, CartActivity.class);
				MoreActivity.this.startActivity(intent);
				MoreActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		RelativeLayout checkUpdateLayoutView = (RelativeLayout)findViewById(R.id.check_update_layout);
		checkUpdateLayoutView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The check may run on any network type, and with the automatic popup turned off,
				// the listener's status codes decide what the user sees.
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				UmengUpdateAgent.update(MoreActivity.this);
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
						// Status 0 shows the update dialog with the returned info, 1 and 3 each
						// show a short toast, and any other status shows nothing.
						switch (updateStatus) {
						case 0: 
							UmengUpdateAgent.showUpdateDialog(MoreActivity.this, updateInfo);
							break;
						case 1:
							CommUtils.makeToast(MoreActivity.this, "已经是最新版");
							break;
						case 3: 
							CommUtils.makeToast(MoreActivity.this, "超时");
						}
					}
				});
			}
		});
		RelativeLayout feedbackLayoutView = (RelativeLayout)findViewById(R.id.feedback_layout);
		feedbackLayoutView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Feedback needs a logged-in user; otherwise the same slide transition opens the
				// login screen instead.
				if (CommUtils.isLogin(MoreActivity.this)) {
					Intent intent = new Intent(MoreActivity.this, FeedbackActivity.class);
					MoreActivity.this.startActivity(intent);
					MoreActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					Intent intent = new Intent(MoreActivity.this, LoginActivity.class);
				    MoreActivity.this.startActivity(intent);
				    MoreActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			    }
			}
		});
		final CheckBox highQualityStateView = (CheckBox)findViewById(R.id.high_quality_state);
		// The default of 1 turns high quality on when nothing has been saved yet; a stored value
		// other than 0 or 1 leaves the checkbox as the layout set it.
		int unityQulity = sp.getInt("unity_qulity", 1);
		if (unityQulity == 0) {
			highQualityStateView.setChecked(false);
		} else if (unityQulity == 1) {
			highQualityStateView.setChecked(true);
		}
		RelativeLayout highQualityLayoutView = (RelativeLayout)findViewById(R.id.high_quality_layout);
		highQualityLayoutView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Reads the stored preference rather than the checkbox, so the saved value decides
				// the toggle; e.g. a stored 0 becomes 1 and the box is checked. Any other value is
				// written back unchanged.
				int unityQulity = sp.getInt("unity_qulity", 1);
				if (unityQulity == 0) {
					unityQulity = 1;
					highQualityStateView.setChecked(true);
				} else if (unityQulity == 1) {
					unityQulity = 0;
					highQualityStateView.setChecked(false);
				}
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("unity_qulity", unityQulity);
				// commit writes synchronously, so the next tap reads the value just stored.
				editor.commit();
			}
		});
		RelativeLayout clearPictureLayoutView = (RelativeLayout)findViewById(R.id.clear_picture_layout);
		clearPictureLayoutView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Empties both the disk and memory caches of the shared image loader; the toast is
				// shown without checking any result.
				ImageLoader.getInstance().clearDiscCache();
				ImageLoader.getInstance().clearMemoryCache();
				CommUtils.makeToast(MoreActivity.this, "清除成功");
			}
		});
		RelativeLayout clearModelLayoutView = (RelativeLayout)findViewById(R.id.clear_model_layout);
		clearModelLayoutView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Without external storage nothing is deleted, yet the same success toast below is
				// still shown.
				if (SDCardUtils.hasSdCard()) {
					String cacheDir = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.Valvifen.Siren/files/filecache";
					File folder = new File(cacheDir);
					if (folder.exists() && folder.isDirectory()) {
						// Only regular files directly inside the folder are deleted; subfolders
						// and their contents stay, and failed deletions are ignored.
						File[] fileArray = folder.listFiles();
						if ((fileArray != null) && (fileArray.length != 0)) {
							for (File file : fileArray) {
								if (file.isFile()) {
									file.delete();
								}
							}
						}
					}
				}
				CommUtils.makeToast(MoreActivity.this, "清除成功");
			}
		});
	}
	
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
	}
	
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onResume(this);
		
		// Re-read on every resume, so a count saved while this screen was hidden shows when it
		// returns.
		SharedPreferences sp = getSharedPreferences("siren", 0);
		int cartCount = sp.getInt("cart_count", 0);
		if (cartCountView == null) {
			cartCountView = new CartCountView(this, cartView, cartCount);
		} else {
			cartCountView.setCartCount(cartCount);
		}
	}
}
