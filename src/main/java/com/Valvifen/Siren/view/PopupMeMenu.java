/*
 * Extends PopupWindow but displays a separate inner PopupWindow built from the pop_menu layout at
 * 120×88dp. Tapping the scan item reports index 0 and the share item reports index 1 to the
 * listener, and either tap then dismisses the window. showMenuPopupWindow positions the window
 * just below an anchor view.
 */
package com.Valvifen.Siren.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.LogUtil;

/**
 * 弹出menu
 * */
public class PopupMeMenu extends PopupWindow {

	/**
	 * Called without a null check on every item tap, so the listener passed to the constructor
	 * must be non-null.
	 */
	private OnIndexOnClickListener mOnIndexOnClickListener;
	/** 菜单弹出窗口 */
	private PopupWindow mSaveImagePopup;

	/**
	 * 弹出菜单
	 */
	public PopupMeMenu(Context context, OnIndexOnClickListener onIndexOnClickListener) {

		mOnIndexOnClickListener = onIndexOnClickListener;
		getSaveImagePopupWindow(context);
	}
	/**
	 * 创建菜单弹出窗口
	 */
	private void getSaveImagePopupWindow(Context context) {

		View view = LayoutInflater.from(context).inflate(
				R.layout.pop_menu, null);
		LinearLayout ll_scan = (LinearLayout) view
				.findViewById(R.id.ll_scan);
		LinearLayout ll_share = (LinearLayout) view
				.findViewById(R.id.ll_share);
		ll_scan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mOnIndexOnClickListener.onItemClick(0);
				dismissMenuPopupWindow();

			}
		});

		ll_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOnIndexOnClickListener.onItemClick(1);
				dismissMenuPopupWindow();

			}
		});

		mSaveImagePopup = new PopupWindow(view, CommUtils.dp2px(context, 120),
				CommUtils.dp2px(context, 88));
		mSaveImagePopup.setAnimationStyle(R.style.PopupAnimation);

		mSaveImagePopup.setOutsideTouchable(true);
		mSaveImagePopup.setFocusable(true);
		// A background drawable is set together with outside-touchable and focusable, so a touch
		// outside the window can dismiss it.
		mSaveImagePopup.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * 显示菜单menu
	 *
	 * @param view
	 * @param parentView
	 */
	public void showMenuPopupWindow(View view, View parentView) {

		int[] location = new int[2];
		view.getLocationOnScreen(location);

		// At density 2 with the anchor at x = 600 and a 240px popup: 600 − 56 − 120 = 424.
		int startX = location[0] - CommUtils.dp2px(view.getContext(), 28) - mSaveImagePopup.getWidth() / 2;
		LogUtil.i("info","==========location[0]="+location[0]);

		// With a 100px parent and a 60px anchor at density 2, this is 20 + 2 = 22. If the anchor
		// is centred in the parent, the popup's top lands 1dp below the parent's bottom edge.
		int offerX = (parentView.getHeight() - view.getHeight()) / 2 + CommUtils.dp2px(view.getContext(), 1);

		mSaveImagePopup.showAtLocation(view, Gravity.NO_GRAVITY, startX, location[1] + view.getHeight() + offerX);

	}

	/**
	 * 消失菜单menu
	 */
	public void dismissMenuPopupWindow() {
		// Does nothing when the window was never built or is already hidden.
		if (null != mSaveImagePopup && mSaveImagePopup.isShowing()) {

			mSaveImagePopup.dismiss();
		}
	}

	public interface OnIndexOnClickListener {

		void onItemClick(int index);
	}

}
