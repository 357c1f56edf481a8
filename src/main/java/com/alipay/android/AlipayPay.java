/*
 * Starts an Alipay payment for one order and reports the outcome through PayCallback. The
 * constructor first checks that the Alipay app is installed. If the static Keys credentials are
 * still blank, it loads them, along with WeChat and telecom settings, from the server. It then
 * calls performPay, which builds the order string, signs it and runs PayTask on a worker thread.
 * mHandler receives the raw result and passes its status code to the callback.
 */
package com.alipay.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.Valvifen.Siren.Models.OrderObj;
import com.Valvifen.Siren.telecom.TelConstant;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.wxpay.Constants;
import com.alipay.sdk.app.PayTask;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.List;

/**
 * 支付宝支付类
 */
public class AlipayPay {
	private static final int RQF_PAY = 1;
	/**
	 * Static, so the "connecting" toast appears once per process rather than once per payment.
	 */
	private static boolean isCommit = false;//是否要提交提示语
	Activity mContext;
	PayCallback mPayCallback;
	OrderObj mOrderObj;

	/**
	 * 支付宝回调接口
	 */
	public interface PayCallback {
		/**
		 * mark is NOEXIST when the app is missing; otherwise it is the numeric resultStatus
		 * returned by Alipay.
		 */
		public void setOnPayResult(String result, int mark);
	}

	/**
	 * 请求支付宝
	 */
	public AlipayPay(Activity context, OrderObj orderObj,
			PayCallback payCallback) {
		mContext = context;
		mOrderObj = orderObj.clone();
		mPayCallback = payCallback;
		if (!isExitAiplay()) {
			Toast.makeText(mContext, "请安装支付宝后再付款,或选择其它支付方式!",
					Toast.LENGTH_LONG).show();
			// The callback fires from inside the constructor, before it returns, and no payment is
			// attempted.
			mPayCallback.setOnPayResult("", NOEXIST);
		} else {
			if (!isCommit) {
				Toast.makeText(context, "支付宝正在接入...", Toast.LENGTH_LONG).show();
				isCommit = true;
			}
			// Blank partner or seller means the credentials were never loaded; once both are set,
			// later instances skip the server request and pay directly.
			if (Keys.DEFAULT_PARTNER.equals("")
					|| Keys.DEFAULT_SELLER.equals("")) {
				RequestHelper.getPass(mContext, new AsyncHttpResponseHandler() {
					@Override
					public void onFinish() {
					}

					@Override
					public void onSuccess(String str) {
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(str);
							int retCode = jn.findValue("RetCode").asInt();
							// Only RetCode 0 stores the settings and starts payment; any other
							// code just shows a toast and never invokes the callback.
							if (retCode == 0) {
								// 微信支付
								Constants.APP_ID_PAY = jn.findValue(
										"app_id_pay").asText();
								Constants.API_KEY = jn
										.findValue("api_key")
										.asText();
								Constants.MCH_ID = jn
										.findValue("mch_id").asText();

								// 支付宝信息
								Keys.DEFAULT_PARTNER = jn.findValue("pid")
										.asText();

								Keys.DEFAULT_SELLER = jn
										.findValue("sid").asText();

								Keys.PRIVATE = jn
										.findValue("rsa_private_key").asText();

								Keys.PUBLIC = jn
										.findValue("alipay_public_key")
										.asText();

								// 电信支付
								TelConstant.MERCHANTID = jn.findValue(
										"bestpay_mid").asText();
								TelConstant.MERCHANTPWD = jn.findValue(
										"bestpay_pwd").asText();
								TelConstant.KEY = jn
										.findValue("bestpay_key").asText();
								performPay();
							} else {
								CommUtils.makeToast(mContext, retCode);
							}
						} catch (Exception e) {
							// A missing field makes findValue return null and throw here, so
							// payment does not start and the callback is not called.
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(mContext, "网络连接失败");
					}
				});
			} else {
				performPay();
			}
		}
	}


	// 验证用户设备是否有支付宝
	private boolean isExitAiplay() {
		boolean exist = false;
		List<PackageInfo> pinfo = mContext.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < pinfo.size(); i++) {
			if ("com.eg.android.AlipayGphone"
					.equals(pinfo.get(i).packageName)) {
				exist = true;
				break;
			}
		}
		return exist;
	}

	/*****************************************************
	 * 创建订单信息
	 ****************************************************/
	private static String getOrderInfo(OrderObj orderObj) {
		StringBuilder orderParam = new StringBuilder();
		orderParam.append("partner=" + "\"" + Keys.DEFAULT_PARTNER + "\"");
		orderParam.append("&out_trade_no=" + "\"" + orderObj.getOrderid()+ "\"");
		orderParam.append("&subject=" + "\"" + "示例商城在线支付" + "\"");
		orderParam.append("&body=" + "\"" + "订单号"+orderObj.getOrderid() + "\"");
		// Every value is wrapped in double quotes, and several appends close the previous value's
		// quote at their start; the quote after total_fee comes from the notify_url append.
		orderParam.append("&total_fee=" + "\"");
		// Building BigDecimal from the decimal string avoids binary rounding when adding: price
		// 10.1, postage 6 and discount 2 give total_fee 14.1.
		BigDecimal priceBigDecimal = new BigDecimal(Double.toString(orderObj
				.getPrice().doubleValue()));
		BigDecimal postageDecimal = new BigDecimal(Double.toString(orderObj
				.getPostage().doubleValue()));
		BigDecimal yhpriceDecimal = new BigDecimal(Double.toString(orderObj
				.getYhprice().doubleValue()));
		double price = priceBigDecimal.add(postageDecimal).subtract(
				yhpriceDecimal).doubleValue();
		orderParam.append(price);
		orderParam.append("\"&notify_url=" + "\""
				+ URLEncoder.encode("http://pay.shop.example/adnmob_new/notify_url.php")
				+ "\"");
		orderParam.append("&service=" + "\"mobile.securitypay.pay");
		orderParam.append("\"&_input_charset=" + "\"UTF-8");
		orderParam.append("\"&return_url=" + "\""
				+ URLEncoder.encode("http://m.alipay.com") + "\"");
		orderParam.append("&payment_type=" + "\"" + "1");
		orderParam.append("\"&seller_id=" + "\"" + Keys.DEFAULT_SELLER + "\"");
		orderParam.append("&it_b_pay=" + "\"1m");
		orderParam.append("\"");
		return new String(orderParam);
	}

	private void performPay() {
		try {
			// 用私钥对订单信息签名
			Log.i("ExternalPartner", "onItemClick");
			String info = getOrderInfo(mOrderObj);
			// The signature covers exactly the order string as built, so sign and sign_type must
			// be appended only after signing.
			String sign = Rsa.sign(info, Keys.PRIVATE);
			sign = URLEncoder.encode(sign);
			info += "&sign=\"" + sign + "\"&" + getSignType();
			Log.i("ExternalPartner", "start pay");
			Log.i("alipay", "info = " + info);
			final String orderInfo = info;
			// PayTask.pay returns only when the Alipay flow ends, so it runs on a new thread and
			// posts its result back through mHandler.
			new Thread() {
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(mContext);
					String result = alipay.pay(orderInfo);
					// 调用支付接口获取支付结果，传给Handler
					Message msg = new Message();
					msg.what = RQF_PAY;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	};

	/**
	 * 获取签名方式
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	// 支付宝安装状态
	public static final int NOEXIST = 2;

	/**
	 * Field initializers run before the constructor body, so the handler exists when performPay is
	 * first called. It binds to the constructing thread's Looper, and the callback runs there.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RQF_PAY: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// The status string is parsed to an int so it can travel as the callback's mark.
				mPayCallback.setOnPayResult(resultInfo, Integer.parseInt(resultStatus));
			}
				break;
			default:
				break;
			}
		}
	};
}
