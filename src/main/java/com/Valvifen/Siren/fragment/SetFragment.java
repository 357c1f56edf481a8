package com.Valvifen.Siren.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.activity.ChangePasswordActivity;
import com.Valvifen.Siren.activity.FeedbackActivity;
import com.Valvifen.Siren.util.CommUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 设置, opened from the mine tab (MineFunctionFragment): feedback, changing the password, clearing
 * the picture cache and logging out. Logging out clears the stored session and asks MainActivity (main_logout) to go
 * back to the home tab.
 */
public class SetFragment extends BaseFragment implements OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_set, container, false);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		ImageView back = (ImageView) view.findViewById(R.id.back);
		RelativeLayout feedback = (RelativeLayout) view.findViewById(R.id.feedback_rl);
		RelativeLayout changePwd = (RelativeLayout) view.findViewById(R.id.change_pwd);
		RelativeLayout clearCache = (RelativeLayout) view.findViewById(R.id.clear_cache_rl);
		Button logout = (Button) view.findViewById(R.id.logout);

		back.setOnClickListener(this);
		feedback.setOnClickListener(this);
		changePwd.setOnClickListener(this);
		clearCache.setOnClickListener(this);
		logout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			detach(true);
			break;
		case R.id.feedback_rl:
			startActivity(new Intent(mContext, FeedbackActivity.class));
			break;
		case R.id.change_pwd:
			startActivity(new Intent(mContext, ChangePasswordActivity.class));
			break;
		case R.id.clear_cache_rl:
			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().clearMemoryCache();
			CommUtils.makeToast(mContext, "清除成功");
			break;
		case R.id.logout:
			new AlertDialog.Builder(mContext)
					.setTitle("提示")
					.setMessage("确定要退出登录吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							logout();
						}
					}).setNegativeButton("取消", null).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Forgets the session as the login screens store it; the mine page is rebuilt when it is next
	 * shown, the cart badge is recounted and MainActivity switches to the home tab.
	 */
	private void logout() {
		mSharedPreferences.edit()
				.putInt("user_id", 0)
				.putString("user_token", "")
				.remove("user_name")
				.putBoolean("setTagForUserId", false)
				.putBoolean("setTagForLogin", false)
				.commit();
		MineFunctionFragment.again = true;
		CommUtils.makeToast(mContext, "已退出登录");

		detach(true);
		mContext.sendBroadcast(new Intent("com.siren.siren.add.cart"));
		Intent intent = new Intent("com.siren.siren.show.foot.bar");
		intent.putExtra("main_logout", true);
		mContext.sendBroadcast(intent);
	}
}
