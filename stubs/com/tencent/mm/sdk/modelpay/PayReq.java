/*
 * Stand-in for the WeChat SDK's pay request (com.tencent.mm.sdk.modelpay.PayReq): the signed
 * prepay order handed to WeChat.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;

	@Override
	public boolean checkArgs() {
		for (String field : new String[] {appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign}) {
			if (field == null || field.length() == 0) {
				return false;
			}
		}
		return true;
	}
}
