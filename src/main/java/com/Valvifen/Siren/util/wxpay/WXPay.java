/*
 * Pays an order through WeChat Pay in two steps. First, a signed unified order posted to WeChat's
 * server returns a prepay id; second, a signed request carrying that id is handed to the WeChat
 * app. start checks that WeChat is installed and, while the merchant settings in Constants are
 * blank, fetches them from the app's server before calling performPay. performPay builds the order
 * fields on the calling thread, posts them from a worker thread, and returns to the main thread
 * through mHandler to show a toast or call sendPayReq. genSign signs both requests with the same
 * API key.
 */
package com.Valvifen.Siren.util.wxpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Xml;
import android.widget.Toast;

import com.Valvifen.Siren.Models.OrderObj;
import com.Valvifen.Siren.telecom.TelConstant;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.LogUtil;
import com.Valvifen.Siren.util.RequestHelper;
import com.alipay.android.Keys;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 微信支付: places the order with WeChat's unified-order API (signed with Constants.API_KEY),
 * then hands the prepay id to the WeChat app. The outcome does not come back here: WeChat
 * reports it to the app's wxapi pay entry, which sets the callers' WXPAY_RESULT_STATE.
 */
public class WXPay {

	private static final String TAG = "WXPay";
	private static final String UNIFIED_ORDER_URL = "https://api.mch.weixin.qq.com/pay/unifiedorder";
	private static final String NOTIFY_URL = "http://pay.example/wxpay_android/notify_url.php";
	private static final String BODY = "示例商城在线支付";

	private Activity mContext;
	private OrderObj mOrderObj;
	/** true pays the postage alone (an invoice's mailing fee), false the order's amount due. */
	private boolean mPostageOnly;
	private IWXAPI msgApi;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public WXPay(Activity context, OrderObj orderObj) {
		this(context, orderObj, false);
	}

	public WXPay(Activity context, OrderObj orderObj, boolean postageOnly) {
		mContext = context;
		// Works on a clone of the order; the amount in fen is read from it only when performPay
		// runs.
		mOrderObj = orderObj.clone();
		mPostageOnly = postageOnly;
		msgApi = WXAPIFactory.createWXAPI(context, null);
	}

	/**
	 * Fetches the merchant settings first when they are not known yet, then pays.
	 */
	public void start() {
		if (!msgApi.isWXAppInstalled()) {
			Toast.makeText(mContext, "请安装微信后再付款,或选择其它支付方式!", Toast.LENGTH_LONG).show();
			return;
		}
		// Blank settings mean they have not been fetched yet in this process. The answer fills
		// them, along with the Alipay Keys and TelConstant fields used by the other payment
		// methods, so a later start skips the fetch while they stay non-empty.
		if (Constants.APP_ID_PAY.equals("") || Constants.MCH_ID.equals("")
				|| Constants.API_KEY.equals("")) {
			RequestHelper.getPass(mContext, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					try {
						ObjectMapper om = new ObjectMapper();
						JsonNode jn = om.readTree(response);
						// Any RetCode other than 0 is passed to CommUtils.makeToast, and no
						// payment starts.
						int retCode = jn.findValue("RetCode").asInt();
						if (retCode == 0) {
							Constants.APP_ID_PAY = jn.findValue("app_id_pay").asText();
							Constants.API_KEY = jn.findValue("api_key").asText();
							Constants.MCH_ID = jn.findValue("mch_id").asText();
							Keys.DEFAULT_PARTNER = jn.findValue("pid").asText();
							Keys.DEFAULT_SELLER = jn.findValue("sid").asText();
							Keys.PRIVATE = jn.findValue("rsa_private_key").asText();
							Keys.PUBLIC = jn.findValue("alipay_public_key").asText();
							TelConstant.MERCHANTID = jn.findValue("bestpay_mid").asText();
							TelConstant.MERCHANTPWD = jn.findValue("bestpay_pwd").asText();
							TelConstant.KEY = jn.findValue("bestpay_key").asText();
							performPay();
						} else {
							CommUtils.makeToast(mContext, retCode);
						}
					} catch (Exception e) {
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

	/**
	 * The unified order is placed on a worker thread; the pay request goes to WeChat from the main
	 * thread.
	 */
	private void performPay() {
		final Map<String, String> orderParams;
		try {
			// Building the fields can throw, for example when a price is null or MD5 is
			// unavailable. In that case the user sees 订单信息有误 and nothing is posted.
			orderParams = getOrderParams();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, "订单信息有误", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread() {
			@Override
			public void run() {
				String error = null;
				String prepayId = null;
				try {
					// Any failure here, whether a network error, a non-200 status or unreadable
					// XML, leaves both values null, so the main thread shows the generic 微信支付下单失败.
					Map<String, String> answer = decodeXml(httpPost(UNIFIED_ORDER_URL, toXml(orderParams)));
					LogUtil.i(TAG, "unifiedorder = " + answer);
					// return_code is checked before result_code, and each failure takes its text
					// from a different field: return_msg for the first, err_code_des for the
					// second.
					if (!"SUCCESS".equals(answer.get("return_code"))) {
						error = answer.get("return_msg");
					} else if (!"SUCCESS".equals(answer.get("result_code"))) {
						error = answer.get("err_code_des");
					} else {
						prepayId = answer.get("prepay_id");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String prepay = prepayId;
				final String message = error;
				// Toasts and the WeChat request are made on the main thread, so the outcome is
				// posted through the main-looper handler.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (TextUtils.isEmpty(prepay)) {
							Toast.makeText(mContext, TextUtils.isEmpty(message) ? "微信支付下单失败" : message,
									Toast.LENGTH_SHORT).show();
						} else {
							sendPayReq(prepay);
						}
					}
				});
			}
		}.start();
	}

	private void sendPayReq(String prepayId) {
		PayReq req = new PayReq();
		req.appId = Constants.APP_ID_PAY;
		req.partnerId = Constants.MCH_ID;
		req.prepayId = prepayId;
		// The signed map uses WeChat's lower-case field names rather than PayReq's field names.
		// Its values must match the request exactly for the signature to verify.
		req.packageValue = "Sign=WXPay";
		req.nonceStr = genNonceStr();
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

		Map<String, String> signParams = new HashMap<String, String>();
		signParams.put("appid", req.appId);
		signParams.put("noncestr", req.nonceStr);
		signParams.put("package", req.packageValue);
		signParams.put("partnerid", req.partnerId);
		signParams.put("prepayid", req.prepayId);
		signParams.put("timestamp", req.timeStamp);
		try {
			req.sign = genSign(signParams);
		} catch (Exception e) {
			e.printStackTrace();
			// Without a signature, nothing is sent to WeChat.
			return;
		}
		msgApi.registerApp(Constants.APP_ID_PAY);
		msgApi.sendReq(req);
	}

	/** The unified-order fields, signed. The amount is in fen (分). */
	private Map<String, String> getOrderParams() throws Exception {
		// Amounts go through Double.toString into BigDecimal so that a value such as 99.9 stays
		// 99.9 rather than its binary approximation. With postage 10.0, price 99.9 and yhprice
		// 5.0, the sum is 104.9.
		BigDecimal amount = new BigDecimal(Double.toString(mOrderObj.getPostage().doubleValue()));
		if (!mPostageOnly) {
			amount = amount.add(new BigDecimal(Double.toString(mOrderObj.getPrice().doubleValue())))
					.subtract(new BigDecimal(Double.toString(mOrderObj.getYhprice().doubleValue())));
		}
		// Yuan to fen, rounded half up: 104.9 becomes 10490, and 0.125 becomes 12.5 and then 13.
		long totalFee = amount.movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();

		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", Constants.APP_ID_PAY);
		params.put("body", BODY);
		params.put("mch_id", Constants.MCH_ID);
		params.put("nonce_str", genNonceStr());
		params.put("notify_url", NOTIFY_URL);
		params.put("out_trade_no", mOrderObj.getOrderid());
		params.put("spbill_create_ip", getLocalIp());
		params.put("total_fee", String.valueOf(totalFee));
		params.put("trade_type", "APP");
		// Added after genSign has run; genSign also skips any sign key, so a map can be signed
		// again.
		params.put("sign", genSign(params));
		return params;
	}

	/**
	 * WeChat's MD5 signature: non-empty fields sorted by name as k=v joined by '&', then
	 * "&key=" + API_KEY, upper-case hex.
	 */
	private static String genSign(Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		// TreeMap orders keys by their natural String order. For example, {body=b, appid=a} with
		// key K gives appid=a&body=b&key=K before hashing.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			// Empty values are left out of the signed text, and so is any existing sign field.
			if (TextUtils.isEmpty(entry.getValue()) || "sign".equals(entry.getKey())) {
				continue;
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
		}
		sb.append("key=").append(Constants.API_KEY);
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] digest = md.digest(sb.toString().getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}

	private static String genNonceStr() {
		// Draws 32 characters from a 36-character alphabet of lower-case letters and digits.
		final String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder(32);
		for (int i = 0; i < 32; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	private static String toXml(Map<String, String> params) {
		StringBuilder sb = new StringBuilder("<xml>");
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			// Values are wrapped in CDATA so that characters like '<' or '&' in the text need no
			// escaping; keys are written in sorted order.
			sb.append('<').append(entry.getKey()).append("><![CDATA[").append(entry.getValue())
					.append("]]></").append(entry.getKey()).append('>');
		}
		return sb.append("</xml>").toString();
	}

	/** The child elements of the answer's <xml> root, by name. */
	private static Map<String, String> decodeXml(String content) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(content));
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			// The root element is skipped. nextText reads the text of each child, CDATA included,
			// and a later duplicate name overwrites an earlier one.
			if (event == XmlPullParser.START_TAG && !"xml".equals(parser.getName())) {
				String name = parser.getName();
				map.put(name, parser.nextText());
			}
			event = parser.next();
		}
		return map;
	}

	private static String httpPost(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// A status other than 200 throws, and performPay treats this like any other failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, n);
			}
			in.close();
			return new String(buffer.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** The device's first IPv4 address that is not loopback; 127.0.0.1 without one. */
	private static String getLocalIp() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// The first non-loopback IPv4 address found is used as spbill_create_ip; IPv6
					// addresses are skipped.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "127.0.0.1";
	}
}
