/*
 * Builds a full-screen popup of share buttons that sends one fixed title, text, image and link to
 * a chosen social platform through the Umeng ShareAction builder. Each constructor inflates a
 * layout and dims the host window straight away. It then wires every button to fire a share and
 * close the popup. Closing by any route reaches onDismiss, which restores full opacity. Share
 * outcomes come back to one shared listener, which calls the caller's OnItemClickListener on
 * success or error but not on cancel. The context must be an Activity, since both the dimming and
 * every share cast it.
 */
package com.Valvifen.Siren.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.LogUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 分享
 */
public class SharePopWindow implements OnDismissListener {

	/**
	 * Buttons looked up in the inflated layout: five share targets plus rlDismiss, which only
	 * closes the popup.
	 */
	private View ivQQ, ivWeiXin, ivWeiBo, ivQQSpace, ivWeiXinSpace, rlDismiss;
	private PopupWindow mPopWindow;
	private Context mContext;
	private OnItemClickListener mOnItemClickListener;

	/**
	 * Share payload captured once in the constructor; every platform button sends the same title,
	 * text, image and link.
	 */
	private String mShareTitle, mShareContent, mShareLink;
	private UMImage mUMImage;

	/**
	 * Inflates popshare and stores the payload, with logo used as the UMImage source; context must
	 * be an Activity or the casts in backgroundAlpha and the share handlers throw.
	 */
	public SharePopWindow(Context context,OnItemClickListener onItemClickListener, String shareTitle, String shareContent, String shareLink, String logo) {
		mContext = context;
		mUMImage = new UMImage(context, logo);
		mShareTitle = shareTitle;
		mShareContent = shareContent;
		mShareLink = shareLink;
		mOnItemClickListener = onItemClickListener;
		View contentView = LayoutInflater.from(context).inflate(R.layout.popshare, null);
		ivQQ = contentView.findViewById(R.id.ivQQ);
		ivWeiXin = contentView.findViewById(R.id.ivWeiXin);
		ivWeiBo = contentView.findViewById(R.id.ivWeiBo);
		ivQQSpace = contentView.findViewById(R.id.ivQQSpace);
		ivWeiXinSpace = contentView.findViewById(R.id.ivWeiXinSpace);
		rlDismiss = contentView.findViewById(R.id.rlDismiss);

		// Dimming happens here, before showAsDropDown is called, so the window stays at half
		// opacity from construction until onDismiss restores it.
		backgroundAlpha(0.5f);
		mPopWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mPopWindow.setAnimationStyle(R.style.PopupAnimation);
		// A fully transparent background keeps the layout's own look while still giving
		// PopupWindow a background, which it needs to close on outside touches on older platform
		// versions.
		mPopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mPopWindow.setOnDismissListener(this);

		// Each share button builds a new ShareAction for its platform and closes the popup as soon
		// as share() returns, without waiting for the outcome, which arrives later at
		// mUmShareListener.
		ivQQ.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.QQ)
						.setCallback(mUmShareListener).withTitle(mShareTitle).withText(mShareContent)
						.withMedia(mUMImage).withTargetUrl(mShareLink)
						.share();
				dissmiss();
			}
		});
		ivWeiXin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.WEIXIN)
						.setCallback(mUmShareListener).withTitle(mShareTitle).withText(mShareContent)
						.withMedia(mUMImage).withTargetUrl(mShareLink)
						.share();
				dissmiss();
			}
		});

		ivWeiBo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.SINA)
						.setCallback(mUmShareListener).withTitle(mShareTitle).withText(mShareContent)
						.withMedia(mUMImage).withTargetUrl(mShareLink)
						.share();
				dissmiss();
			}
		});
		ivQQSpace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.QZONE)
						.setCallback(mUmShareListener).withTitle(mShareTitle).withText(mShareContent)
						.withMedia(mUMImage).withTargetUrl(mShareLink)
						.share();
				dissmiss();
			}
		});
		ivWeiXinSpace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
						.setCallback(mUmShareListener).withTitle(mShareTitle).withText(mShareContent)
						.withMedia(mUMImage).withTargetUrl(mShareLink)
						.share();
				dissmiss();
			}
		});
		rlDismiss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dissmiss();
			}
		});
	}
	/**
	 * Same setup as the other constructor but inflates popshare_no_qq; that layout must still
	 * contain ivQQ and every other id below, because each looked-up view gets a click listener
	 * without a null check.
	 */
	public SharePopWindow(Context context,boolean noQQ,OnItemClickListener onItemClickListener, String shareTitle, String shareContent, String shareLink, String logo) {
		mContext = context;
		mUMImage = new UMImage(context, logo);
		mShareTitle = shareTitle;
		mShareContent = shareContent;
		mShareLink = shareLink;
		mOnItemClickListener = onItemClickListener;
		View contentView = LayoutInflater.from(context).inflate(R.layout.popshare_no_qq, null);
		ivQQ = contentView.findViewById(R.id.ivQQ);
		ivWeiXin = contentView.findViewById(R.id.ivWeiXin);
		ivWeiBo = contentView.findViewById(R.id.ivWeiBo);
		ivQQSpace = contentView.findViewById(R.id.ivQQSpace);
		ivWeiXinSpace = contentView.findViewById(R.id.ivWeiXinSpace);
		rlDismiss = contentView.findViewById(R.id.rlDismiss);
		
		backgroundAlpha(0.5f);
		mPopWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mPopWindow.setAnimationStyle(R.style.PopupAnimation);
		mPopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mPopWindow.setOnDismissListener(this);
		
		ivQQ.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.QQ)
				.setCallback(mUmShareListener).withTitle(mShareTitle).withText(mShareContent)
				.withMedia(mUMImage).withTargetUrl(mShareLink)
				.share();
				dissmiss();
			}
		});
		ivWeiXin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.WEIXIN)
				.setCallback(mUmShareListener).withTitle(mShareTitle).withText(mShareContent)
				.withMedia(mUMImage).withTargetUrl(mShareLink)
				.share();
				dissmiss();
			}
		});
		
		ivWeiBo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.SINA)
				.setCallback(mUmShareListener).withTitle(mShareTitle).withText(mShareContent)
				.withMedia(mUMImage).withTargetUrl(mShareLink)
				.share();
				dissmiss();
			}
		});
		ivQQSpace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.QZONE)
				.setCallback(mUmShareListener).withTitle(mShareTitle).withText(mShareContent)
				.withMedia(mUMImage).withTargetUrl(mShareLink)
				.share();
				dissmiss();
			}
		});
		ivWeiXinSpace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
				.setCallback(mUmShareListener).withTitle(mShareTitle).withText(mShareContent)
				.withMedia(mUMImage).withTargetUrl(mShareLink)
				.share();
				dissmiss();
			}
		});
		rlDismiss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dissmiss();
			}
		});
	}

	/**
	 * Sets the alpha of the whole Activity window, from 0.0 transparent to 1.0 opaque, and adds
	 * the dim-behind flag; the constructors pass 0.5f and onDismiss passes 1f. Writing the
	 * attributes back with setAttributes is what applies the change.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		((Activity) mContext).getWindow().setAttributes(lp);
	}

	/**
	 * Caller hook fired after a share ends in success or error; cancellation does not fire it.
	 */
	public interface OnItemClickListener {
		void onClickOKPop();
	}

	/**
	 * The share listener reads this field at callback time, so a listener set after a share has
	 * started still receives that share's result.
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * Declared after the constructors, but as a field initializer it is assigned before either
	 * constructor body runs.
	 */
	private UMShareListener mUmShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			LogUtil.i("tag","==========分享成功了=========");
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onClickOKPop();
			}
		}

		// Errors notify the caller exactly as success does, so onClickOKPop cannot tell the two
		// apart; the throwable is only logged, and only when present.
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onClickOKPop();
			}
			if(t != null){
				LogUtil.i("tag","===分享"+"=="+"Throwable="+t.getMessage());
			}
		}

		// Cancelling only logs; the caller's listener is not called.
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			LogUtil.i("tag","==========分享取消了=========");
		}
	};

	/**
	 * Closing the popup by any route brings the host window back to full opacity.
	 */
	@Override
	public void onDismiss() {
		backgroundAlpha(1f);
	}

	/**
	 * 显示popupWindow
	 * 
	 * @param parent
	 */
	public void showAsDropDown(View parent) {
		// Anchors the popup to the bottom of the window holding parent, with no offset. Focus and
		// outside touch are switched on after showing, so update() is needed for the new flags to
		// take effect on the visible popup.
		mPopWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

		// 使其聚集
		mPopWindow.setFocusable(true);
		// 设置允许在外点击消失
		mPopWindow.setOutsideTouchable(true);
		// 刷新状态
		mPopWindow.update();
	}

	/**
	 * 隐藏popupWindow
	 */
	public void dissmiss() {
		// Closing triggers onDismiss, which undoes the dimming.
		mPopWindow.dismiss();
	}
}
