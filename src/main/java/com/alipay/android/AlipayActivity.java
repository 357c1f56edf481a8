/*
 * Takes the order passed in the launching intent, builds a signed payment request string and hands
 * it to the AliPay SDK on a background thread, then finishes with RESULT_OK only when the SDK
 * reply carries status 9000. Partner, seller and RSA keys live in static Keys fields; when partner
 * or seller is empty they are first fetched through RequestHelper.getPass and stored, so later
 * launches skip the fetch. performPay must run only after those fields are set, because
 * getOrderInfo and Rsa.sign read them. The worker thread posts its result to mHandler, which runs
 * on the main thread.
 */
package com.alipay.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.Valvifen.Siren.Models.OrderObj;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.alipay.android.app.sdk.AliPay;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.URLEncoder;

public class AlipayActivity extends Activity {

	private static final int RQF_PAY = 1;
	private OrderObj orderObj = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderObj = (OrderObj) this.getIntent().getExtras().getSerializable("order_obj");
		// Both ids must be non-empty to pay at once; otherwise the server reply fills all four
		// Keys fields before paying.
		if(!Keys.DEFAULT_PARTNER.equals("") && !Keys.DEFAULT_SELLER.equals("")){
			performPay(orderObj);
		}else{
			RequestHelper.getPass(AlipayActivity.this, new AsyncHttpResponseHandler(){
				@Override
				public void onFailure(Throwable error, String content) {
					CommUtils.makeToast(AlipayActivity.this, "网络连接失败");
				}
				@Override
				public void onSuccess(String response) {
					try{
						ObjectMapper om = new ObjectMapper();
						JsonNode jn = om.readTree(response);
						// findValue searches the whole tree, so these names may sit at any depth
						// in the reply. Any RetCode other than 0 is shown as a toast and no
						// payment starts, leaving the activity open.
						int retCode = jn.findValue("RetCode").asInt();
						if(retCode == 0){
							Keys.DEFAULT_PARTNER = jn.findValue("pid").asText();
							Keys.DEFAULT_SELLER = jn.findValue("sid").asText();
							Keys.PRIVATE = jn.findValue("rsa_private_key").asText();
							Keys.PUBLIC = jn.findValue("alipay_public_key").asText();
							performPay(orderObj);
						}else{
							CommUtils.makeToast(AlipayActivity.this, retCode);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				@Override
				public void onFinish() {
				}
			});
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String strRet = (String) msg.obj;
			switch (msg.what) {
			case RQF_PAY:
				String tradeStatus = "resultStatus={";
				// Takes the text between "resultStatus={" and the next "};". For
				// "resultStatus={9000};memo={}", imemoStart becomes 0+14, imemoEnd is 18, giving
				// "9000".
				int imemoStart = strRet.indexOf(tradeStatus);
				imemoStart += tradeStatus.length();
				int imemoEnd = strRet.indexOf("};", imemoStart);
				tradeStatus = strRet.substring(imemoStart, imemoEnd);
				if (tradeStatus.equals("9000")) {
					AlipayActivity.this.setResult(Activity.RESULT_OK);
				}
				// Any other status finishes with the default result, which the caller sees as
				// RESULT_CANCELED.
				AlipayActivity.this.finish();
				AlipayActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 创建订单信息
	 */
	private static String getOrderInfo(OrderObj orderObj) {
		// Each value is wrapped in double quotes and the pairs are joined with & in the fixed
		// order below.
		StringBuilder orderInfo = new StringBuilder();
		
		// 签约合作者身份ID
		orderInfo.append("partner=").append("\"");
		orderInfo.append(Keys.DEFAULT_PARTNER);

		// 商户网站唯一订单号
		orderInfo.append("\"&out_trade_no=").append("\"");
		orderInfo.append(orderObj.getOrderid());

		// 商品名称
		orderInfo.append("\"&subject=").append("\"");
		orderInfo.append("趣搭商品在线支付");

		// 商品详情
		orderInfo.append("\"&body=").append("\"");
		orderInfo.append("订单号"+orderObj.getOrderid());

		// 商品金额
		orderInfo.append("\"&total_fee=").append("\"");
		// Amount is price plus postage minus yhprice, to two decimals: 100 + 8 − 10 gives "98.00".
		orderInfo.append(String.format("%.2f", orderObj.getPrice().doubleValue()+
				orderObj.getPostage().doubleValue()-
				orderObj.getYhprice().doubleValue()));

		// 服务器异步通知页面路径
		orderInfo.append("\"&notify_url=").append("\"");
		// URL values are encoded so their ":" and "/" stay inside the quoted value.
		orderInfo.append(URLEncoder.encode("http://pay.example/adnmob/notify_url.php"));

		// 接口名称， 固定值
		orderInfo.append("\"&service=\"mobile.securitypay.pay");

		// 参数编码， 固定值
		orderInfo.append("\"&_input_charset=\"UTF-8");

		// 支付完成后跳转的页面
		orderInfo.append("\"&return_url=\"").append(URLEncoder.encode("http://m.alipay.com"));

		// 支付类型， 固定值
		orderInfo.append("\"&payment_type=\"1");

		// 卖家账号
		orderInfo.append("\"&seller_id=\"").append(Keys.DEFAULT_SELLER);

		// 设置未付款交易的超时时间
		orderInfo.append("\"&it_b_pay=\"1m");
		orderInfo.append("\"");

		return new String(orderInfo);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	private void performPay(OrderObj orderObj) {
		try {
			// 完整的符合支付宝参数规范的订单信息
			Log.i("ExternalPartner", "onItemClick");
			final String orderInfo = getOrderInfo(orderObj);

			// Only the orderInfo string is signed; sign and sign_type are appended after signing,
			// so they are not part of the signed content.
			String strsign = Rsa.sign(orderInfo, Keys.PRIVATE);
			// 仅需对sign 做URL编码
			strsign = URLEncoder.encode(strsign);

			final String info = orderInfo + "&sign=\"" + strsign + "\"&"
					+ getSignType();
			Log.i("ExternalPartner", "start pay");
			Log.i("alipay", "info = " + info);

			// start the pay.
			new Thread() {
				@Override
				public void run() {
					String result = new AliPay(AlipayActivity.this, mHandler)
							.pay(info);
					Log.i("alipay", "result = " + result);
					Message msg = new Message();
					msg.what = RQF_PAY;
					msg.obj = result;
					mHandler.sendMessage(msg);
				};
			}.start();

		} catch (Exception ex) {
			ex.printStackTrace();
			// A failure while building or signing the request closes the activity without setting
			// a result.
			finish();
		}
	}
}
