/*
 * Sends an order to the PaymentTask SDK for payment as a side effect of construction. The
 * constructor checks whether the partner or seller value in Keys is still empty. If so, it
 * requests credentials from the server with RequestHelper.getPass, copies them into static fields
 * of Constants, Keys and TelConstant, and calls performPay only after a success reply. Otherwise
 * it calls performPay at once. performPay fills paramsHashtable from the cloned order and
 * TelConstant, adds an MD5 MAC over selected fields and passes the table to PaymentTask.pay.
 */
package com.Valvifen.Siren.telecom;

import android.app.Activity;
import android.widget.Toast;

import com.Valvifen.Siren.Models.OrderObj;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.wxpay.Constants;
import com.alipay.android.Keys;
import com.bestpay.app.PaymentTask;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Locale;

public class Telecom {
    /**
     * Hashtable rejects null values, so a null order field or credential makes put throw
     * NullPointerException; performPay catches it and no payment is started.
     */
    Hashtable<String, String> paramsHashtable = new Hashtable<String, String>();
    PaymentTask mPaymentTask;
    OrderObj mOrderObj;
    Activity mContext;
    final static int ORDER_SUCCESS = 0;
    final static int ORDER_FAIL    = -1;
    /**
     * Static, so the notice toast is shown only by the first Telecom built in the process.
     */
    private static boolean isCommit=false;


    public Telecom(Activity context,OrderObj orderObj){
        if(!isCommit) {
            Toast.makeText(context, "翼支付正在接入...", Toast.LENGTH_LONG).show();
            isCommit=true;
        }
        // Payment fields are read from this clone when performPay runs, which may be after the
        // asynchronous credential request returns.
        mOrderObj =orderObj.clone();
        mContext=context;
        mPaymentTask=new PaymentTask(context);

        // Payment credentials are fetched from the server before the first payment
        if (Keys.DEFAULT_PARTNER.equals("") || Keys.DEFAULT_SELLER.equals("")) {
            // Asynchronous: the constructor returns before the credentials arrive, and performPay
            // runs from onSuccess.
            RequestHelper.getPass(mContext, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    try {
                        ObjectMapper om = new ObjectMapper();
                        JsonNode jn = om.readTree(response);
                        // findValue searches the whole JSON tree; a missing field yields null, so
                        // asInt or asText throws and the catch below skips the payment.
                        int retCode = jn.findValue("RetCode").asInt();
                        if (retCode == 0) {
                            Constants.APP_ID_PAY = jn.findValue("app_id_pay").asText();
                            Constants.API_KEY = jn.findValue("api_key").asText();
                            Constants.MCH_ID = jn.findValue("mch_id").asText();
                            Keys.DEFAULT_PARTNER = jn.findValue("pid").asText();
                            Keys.DEFAULT_SELLER = jn.findValue("sid").asText();
                            Keys.PRIVATE = jn.findValue("rsa_private_key").asText();
                            Keys.PUBLIC = jn.findValue("alipay_public_key").asText();
                            TelConstant.MERCHANTID=jn.findValue("bestpay_mid").asText();
                            TelConstant.MERCHANTPWD=jn.findValue("bestpay_pwd").asText();
                            TelConstant.KEY=jn.findValue("bestpay_key").asText();

                            performPay();
                        } else {
                            // A nonzero RetCode leaves the Keys values empty and no payment is
                            // made, so the next Telecom requests the credentials again.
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

                @Override
                public void onFinish() {

                }
            });

        }else {
            performPay();
        }
    }


    private  void performPay(){
        try {

            //获取商户号
            paramsHashtable.put("MERCHANTID", TelConstant.MERCHANTID);
            //获取商户密码
            paramsHashtable.put("MERCHANTPWD", TelConstant.MERCHANTPWD);
            //获取订单号
            paramsHashtable.put("ORDERSEQ", mOrderObj.getOrderid());
            //订单实际付款金额
            BigDecimal a1 = new BigDecimal(Double.toString(mOrderObj.getPrice().doubleValue()));
            BigDecimal b1 = new BigDecimal(Double.toString(mOrderObj.getPostage().doubleValue()));
            BigDecimal c1 = new BigDecimal(Double.toString(mOrderObj.getYhprice().doubleValue()));
            // Amount due is price plus postage minus the discount, added through decimal strings
            // so binary rounding does not creep in; for price 10.1, postage 0.2 and discount 0.3
            // the result is 10.0.
            double m=a1.add(b1).subtract(c1).doubleValue();
            // Concatenation uses Double's string form, so an amount of 10.0 is sent as "10.0".
            paramsHashtable.put("ORDERAMOUNT",""+m);
            //订单时间
            paramsHashtable.put("ORDERTIME",toSdf.format(fromSdf.parse(mOrderObj.getTime())));
            //订单描述
            paramsHashtable.put("PRODUCTDESC","魔购百货商品在线支付");
            //订单总金额(不包含运费)
            paramsHashtable.put("PRODUCTAMOUNT",""+mOrderObj.getPrice());
            //总运费
            paramsHashtable.put("ATTACHAMOUNT",""+mOrderObj.getPostage());
            //获取币种类型
            paramsHashtable.put("CURTYPE", "RMB");
            //获取平台回调地址
            paramsHashtable.put("BACKMERCHANTURL", "http://pay.example/bestpay_android/adn.backurl.php");
            //获取商品编号
            paramsHashtable.put("PRODUCTID", "04");
            //商户密钥
            paramsHashtable.put("KEY",TelConstant.KEY);
            //获取业务类型
            paramsHashtable.put("BUSITYPE", "04");
            //获取交易请求流水
            paramsHashtable.put("ORDERREQTRANSEQ", System.currentTimeMillis()+"00001");
            //获取服务名称
            paramsHashtable.put("SERVICE", "mobile.security.pay");
            //获取签名类型
            paramsHashtable.put("SIGNTYPE", "MD5");



            // The MAC source covers only merchant ID, order number, request serial, order time and
            // key, joined in this fixed order; reordering them changes the digest.
            String mac="MERCHANTID="+paramsHashtable.get("MERCHANTID")+"&ORDERSEQ="+paramsHashtable.get("ORDERSEQ")+"&ORDERREQTRNSEQ="+paramsHashtable.get("ORDERREQTRANSEQ")+"&ORDERTIME="+paramsHashtable.get("ORDERTIME")+"&KEY="+TelConstant.KEY;

            try {
                mac= CryptTool.md5Digest(mac);
            } catch (Exception e){
                e.printStackTrace();
            }

            paramsHashtable.put("MAC", mac);

            // Hands the complete parameter table, MAC included, to the SDK.
            mPaymentTask.pay(paramsHashtable);

        }
        catch(Exception ex){
            // Any failure here, including an order time that does not match fromSdf, is only
            // printed; the user sees no message and no payment starts.
            ex.printStackTrace();
        }
    }

    /**
     * Instance initializers run before the constructor body, so both formats exist even when the
     * constructor calls performPay directly. Order time must arrive as year-month-day
     * hour:minute:second and is resent as 14 digits without separators.
     */
    private SimpleDateFormat fromSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private SimpleDateFormat toSdf   = new SimpleDateFormat("yyyyMMddHHmmss",       Locale.CHINA);
}
