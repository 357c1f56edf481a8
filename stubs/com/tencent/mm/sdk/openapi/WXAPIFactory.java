/*
 * Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory). The handle it
 * makes sees WeChat as installed only when the package com.tencent.mm is (so under Robolectric
 * only when a test installs it). registerApp needs WeChat and an app id. sendReq needs WeChat, a
 * registered app and a request whose fields are all filled; it records the request in SENT
 * (static, oldest first) and returns true. No WeChat answers, so a pay request stays unpaid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {

	/** Every request WeChat accepted, oldest first. */
	public static final List<BaseReq> SENT = Collections.synchronizedList(new ArrayList<BaseReq>());

	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context, appId);
	}

	private static final class Api implements IWXAPI {
		private final Context mContext;
		private String mAppId;
		private boolean mRegistered;

		Api(Context context, String appId) {
			mContext = context;
			mAppId = appId;
		}

		@Override
		public boolean isWXAppInstalled() {
			try {
				mContext.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean registerApp(String appId) {
			if (appId != null && appId.length() > 0) {
				mAppId = appId;
			}
			mRegistered = isWXAppInstalled() && mAppId != null && mAppId.length() > 0;
			return mRegistered;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!mRegistered || !isWXAppInstalled() || req == null || !req.checkArgs()) {
				return false;
			}
			SENT.add(req);
			return true;
		}
	}
}
