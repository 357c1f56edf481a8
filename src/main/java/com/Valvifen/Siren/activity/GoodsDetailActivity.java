/*
 * Shows one product's detail screen. It loads the product by id, or by product number when the
 * launch type is "1", then fills an image pager, title, prices, promotion countdown, parameters,
 * size chart, an HTML detail page and a row of related goods. The user can pick a color and size,
 * set a quantity, favorite, share, add to cart or buy now. Each network reply is parsed with
 * Jackson and checked for RetCode before it is stored in fields such as mGoodsItemDetail; showData
 * then drives checkZiTj, showCartCountAndMergeStock, showReltiveGoods and initSizeAndColor. The
 * SKU picker keeps mSelectSepcification, mSelectSize, mSkus, mStock and mProductids in step, and
 * every tap ends in getSkusStock and updateSkus. Badge updates, clicks from the detail page's
 * JavaScript, the title reveal and the countdown refresh run through mHandler message codes 1, 3,
 * 4 and 10.
 */
package com.Valvifen.Siren.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.Models.CartList;
import com.Valvifen.Siren.Models.GoodsItemDetail;
import com.Valvifen.Siren.Models.GoodsObj;
import com.Valvifen.Siren.Models.Operator;
import com.Valvifen.Siren.Models.Productids;
import com.Valvifen.Siren.Models.Skus;
import com.Valvifen.Siren.Models.ZiTi;
import com.Valvifen.Siren.dialog.ZiTiDialog;
import com.Valvifen.Siren.util.ArithUtil;
import com.Valvifen.Siren.util.CommDef;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.ConstantsField;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.util.LogUtil;
import com.Valvifen.Siren.util.NetWorkUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.ShareUtils;
import com.Valvifen.Siren.util.StringUtils;
import com.Valvifen.Siren.view.BabyPopWindow;
import com.Valvifen.Siren.view.CartCountView;
import com.Valvifen.Siren.view.LinearLayoutBaseAdapter;
import com.Valvifen.Siren.view.OnSingleClickListener;
import com.Valvifen.Siren.view.PredicateLayout;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.Valvifen.Siren.view.ViewPagerScrollView;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.hydromatic.linq4j.Linq4j;
import net.hydromatic.linq4j.function.DoubleFunction1;
import net.hydromatic.linq4j.function.Function1;
import net.hydromatic.linq4j.function.IntegerFunction1;
import net.hydromatic.linq4j.function.Predicate1;

/**
 * Implements BabyPopWindow.OnItemClickListener so the add-to-cart and buy-now pop window reports
 * its confirmation back through onClickOKPop.
 */
public class GoodsDetailActivity extends BaseActivity implements BabyPopWindow.OnItemClickListener {

    private ViewPagerScrollView scrollView = null;
    private ViewPager vpImagesView = null;
    private TextView titleView = null;
    private CirclePageIndicator indicatorView = null;
    /**
     * 价格
     */
    private TextView mTvPrice;
    /**
     * initView binds this to the same view id as tvCXTab, so the tag price and the promotion text
     * share one TextView, and the promotion branch of showData overwrites the tag price.
     */
    private TextView tagpriceView;

    private ImageView isfavoriteView = null;
    /**
     * Its empty click listener consumes taps on it, and initView and showData both keep it GONE.
     */
    private LinearLayout unity3d414LayoutView = null;
    /**
     * Reference-counted progress indicator: requests here call increaseProgressRef before they
     * start and decreaseProgressRef when they end.
     */
    private ProgressLayoutView mProgressLayoutView = null;
    /**
     * Parsed product reply. It stays null until a load returns RetCode 0, and the add-cart and buy
     * buttons are enabled only while it is non-null.
     */
    private GoodsItemDetail mGoodsItemDetail = null;
    private ViewPagerImagesAdapter imagesAdapter = null;
    /**
     * Detail image URLs taken from getImagess. showData appends to it and joins it into strUrl for
     * the HTML page, and the PicActivity launches pass it as the picture list.
     */
    private ArrayList<String> mGoodsDetailObjArray = new ArrayList<String>();
    private CartCountView cartCountView = null;
    private View cartView = null;

    /**
     * Add-to-cart and buy-now clicks do nothing while this is false; each load resets it before
     * sending its request.
     */
    private boolean mLoadDataFinish = false;// 数据是否加载完成
    private LinearLayout all_choice_layout = null;
    private BabyPopWindow mPopWindow;// 自定义PopupWindow
    /**
     * Product id from the launch extras. In mode "1" it first holds the product number and is
     * replaced by the real id once the detail arrives. runAddCart parses it with Integer.valueOf,
     * and the cart merge compares it as a string with each line's pro_id.
     */
    private String mGoodsid = "";
    private TextView addCartLayoutView;
    private PredicateLayout gridColorView = null;
    private PredicateLayout gridSizeView = null;
    /**
     * Order line under construction. initSizeAndColor fills id, title and brand, updateSkus writes
     * SKU, price and stock, and the quantity controls write the count; BuyNow hands it to
     * ConfirmOrderActivity.
     */
    private Productids mProductids = new Productids();
    private View mIVHaiTao;

    /**
     * SKU matching the selected color and size with stock above zero, or null when either choice
     * is missing or that pair has no stock left.
     */
    private Skus mSkus = null;
    private String mSelectSepcification = null;
    private String mSelectSize = null;
    /**
     * Replaced by the product's SKU list in initSizeAndColor; getSkusStock and setPriceSection
     * search it.
     */
    private List<Skus> ls = new ArrayList<Skus>();
    /**
     * Distinct color_desc values in order of first appearance; each gets one button in
     * gridColorView, and mSizeList does the same for sizes.
     */
    private List<String> mSpecificationList = new ArrayList<String>();
    private List<String> mSizeList = new ArrayList<String>();
    private EditText mGoodsCountEditText = null;
    private ImageView mMinusImageView;
    private ImageView mAddImageView;
    /**
     * Quantity ceiling for the count box: the selected SKU's stock floored at zero, or 999 while
     * no SKU is selected.
     */
    private int mStock = 999;
    private TextView buy_now;
    private TextView mUnderstockTV;// 库存不足
    private TextView tvCXTab;
    private TextView tvCXPrice;
    private TextView tvCXEndTime;

    private WebView mWebViewGoodsDetail;
    /**
     * Parameter fields filled from the productinfo node in showData.
     */
    private TextView txt_mm1, txt_tcw1, txt_clcj1, txt_syjj1, txt_cplb1, txt_jyxd1;

    /**
     * Parameter block and size-chart block, each hidden when its data is missing.
     */
    private LinearLayout goods_canshu, goods_cmxx;
    /**
     * Section containers made visible as their content is ready: gz at the end of
     * initSizeAndColor, xq when the detail page finishes loading, tj when related goods are drawn.
     */
    private LinearLayout linear_mogou_gz, linear_mogou_xq, linear_mogou_tj;
    private GridView gridView;
    private RelativeLayout relall;
    private TextView txttip;// 下架提示
    private int width;
    private int height;
    /**
     * First product image, set by the share click right before shares() reads it.
     */
    String imgUrl = "";
    /**
     * Launch mode from the "type" extra: "1" loads by product number through
     * getGoodsItemDetailByQRcode, any other value loads by id.
     */
    private String type = "0";

    private String producnumb = "";

    private LinearLayout share_layout;// 分享

    /**
     * Detail image URLs joined with "@", handed to the page's onLoad script once the asset page
     * has loaded.
     */
    private String strUrl = "";
    /**
     * Local asset page that renders the detail images; mWebViewGoodsDetail loads it only when
     * there is at least one detail image.
     */
    private String url = "file:///android_asset/listview.html";
    private WebView webviewtitle;
    private LinearLayout rel_title;
    private RelativeLayout mRelNoNetwrok;// 无网络状态

    /**
     * Set when the detail request and the related-goods request each get a response.
     * showReltiveGoods draws only when both are true, so whichever reply comes second fills the
     * grid.
     */
    private boolean mGoodsDetailSuccess = false;
    private boolean mReltvieGoodsSuccess = false;

    /**
     * Private preferences read for cart_count and for cart_json, the cart lines saved on the
     * device.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Cart lines saved on the device under cart_json, reloaded each time they are merged with the
     * server cart.
     */
    private ArrayList<Productids> localData = new ArrayList<Productids>();
    /**
     * Server cart lines as Productids. setCartCount clears it before a new read, and combineList
     * may add local lines into it.
     */
    private ArrayList<Productids> mServerCartList = new ArrayList<Productids>();
    /**
     * Last server cart reply; showCartCountAndMergeStock leaves SKU stock alone until this is
     * non-null.
     */
    private CartList[] mCartArray;
    /**
     * Stock each SKU object had when loaded, keyed by object identity, so repeated merges start
     * from the loaded number: with 5 loaded and 2 in the cart, every merge yields 3, never 1.
     */
    private Map<Skus, Integer> mLoadedStock = new IdentityHashMap<Skus, Integer>();

    /**
     * Reads the launch extras, wires the two WebViews and the fixed controls, then either loads
     * data or shows the offline panel. The Intent must carry extras holding a goodsid string; a
     * missing goodsid throws on toString().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_goods_detail);
        mSharedPreferences = getSharedPreferences("siren", Context.MODE_PRIVATE);
        Bundle bundle = getIntent().getExtras();
        type = bundle.getString("type", "0");
        mGoodsid = bundle.getString("goodsid").toString().trim();
        if ("1".equals(type)) {// 零美勾生成二维码
            producnumb = mGoodsid;
        }

        lindesprice = (LinearLayout) findViewById(R.id.lindesprice);
        rel_title = (LinearLayout) findViewById(R.id.rel_title);
        rel_title.setVisibility(View.GONE);
        webviewtitle = (WebView) findViewById(R.id.webviewtitle);
        // The title WebView shows the HTML title alias. Two seconds after it finishes loading,
        // message 4 reveals lindesprice, so the price row appears only after the title has
        // rendered.
        webviewtitle.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(4), 2000);
            }
        });
        mGoodsCountEditText = (EditText) findViewById(R.id.edt_stock_count);
        scrollView = (ViewPagerScrollView) findViewById(R.id.scroll);
        ImageView imgtotop = (ImageView) findViewById(R.id.imgtotop);
        imgtotop.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                scrollView.scrollTo(0, 0);
            }
        });
        scrollView.setTopView(imgtotop);
        mIVHaiTao = findViewById(R.id.ivHaiTao);
        addCartLayoutView = (TextView) findViewById(R.id.add_cart_layout);
        // Both buttons stay disabled until a detail reply arrives; the load's finally block
        // enables them only if mGoodsItemDetail is non-null.
        addCartLayoutView.setEnabled(false);
        buy_now = (TextView) findViewById(R.id.buy_now);
        buy_now.setEnabled(false);
        mWebViewGoodsDetail = (WebView) findViewById(R.id.webview);
        mWebViewGoodsDetail.getSettings().setJavaScriptEnabled(true);// 可用JS
        mWebViewGoodsDetail.getSettings().setDefaultTextEncodingName("utf-8");
        // 设置webview推荐使用的窗口
        mWebViewGoodsDetail.getSettings().setUseWideViewPort(true);
        mWebViewGoodsDetail.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebViewGoodsDetail.setInitialScale(5);
        mWebViewGoodsDetail.getSettings().setSupportZoom(false); // 不支持缩放
        mWebViewGoodsDetail.getSettings().setBuiltInZoomControls(false);
        // When the asset page finishes loading, the joined image list is passed to its onLoad
        // function; escapeJsString keeps the value inside the single-quoted JavaScript literal.
        mWebViewGoodsDetail.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mWebViewGoodsDetail.loadUrl("javascript:onLoad('" + escapeJsString(strUrl) + "')");
                linear_mogou_xq.setVisibility(View.VISIBLE);// 底部详情

            }

        });
        // Each value the page sends through the IAndroid object is forwarded as message 3, so the
        // PicActivity launch runs on mHandler's thread rather than on the caller's thread.
        mWebViewGoodsDetail.addJavascriptInterface(new Operator(new Operator.onJSClick() {
            @Override
            public void onClick(String valueFromJS) {
                Message msg = Message.obtain();
                msg.what = 3;
                msg.obj = valueFromJS;
                mHandler.sendMessage(msg);
            }
        }), "IAndroid");
        txt_mm1 = (TextView) findViewById(R.id.txt_mm1);
        txt_tcw1 = (TextView) findViewById(R.id.txt_tcw1);
        txt_clcj1 = (TextView) findViewById(R.id.txt_clcj1);
        txt_syjj1 = (TextView) findViewById(R.id.txt_syjj1);
        txt_cplb1 = (TextView) findViewById(R.id.txt_cplb1);
        txt_jyxd1 = (TextView) findViewById(R.id.txt_jyxd1);

        // initView must run before the network check, because noNetWhen and loadDataFromServer use
        // mRelNoNetwrok and the progress view that initView binds.
        initView();
        if (!NetWorkUtils.checkNetState(this)) {
            noNetWhen();
        } else {
            mRelNoNetwrok.setVisibility(View.GONE);
            loadDataFromServer();
        }
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c == '&' || c == 0x2028 || c == 0x2029) {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Shows the offline panel and hides the content. The retry button reloads only if the network
     * check now passes; otherwise the tap does nothing.
     */
    private void noNetWhen() {
        mRelNoNetwrok.setVisibility(View.VISIBLE);// 无网络显示
        scrollView.setVisibility(View.GONE);
        findViewById(R.id.txtLoadAgain).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void OnSingleClick(View v) {
                if (NetWorkUtils.checkNetState(GoodsDetailActivity.this)) {
                    mRelNoNetwrok.setVisibility(View.GONE);
                    loadDataFromServer();
                }
            }
        });
    }

    private void detach() {
        finish();
    }

    /**
     * Request code 156 makes onActivityResult call rightNowBuy after a successful login.
     */
    public void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, 156);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {

        all_choice_layout = (LinearLayout) findViewById(R.id.all_choice_layout);
        relall = (RelativeLayout) findViewById(R.id.rlContent);
        relall.setBackgroundColor(Color.parseColor("#ffffff"));
        tvOriginPriceTab = (TextView) findViewById(R.id.tvOriginPriceTab);
        mRelNoNetwrok = (RelativeLayout) findViewById(R.id.rlNoNetwrok);// 无网络
        txttip = (TextView) findViewById(R.id.goods_state);
        mUnderstockTV = (TextView) findViewById(R.id.understock);
        tvCXTab = (TextView) findViewById(R.id.tvCXTab);
        tvCXPrice = (TextView) findViewById(R.id.tvCXPrcie);
        tvCXEndTime = (TextView) findViewById(R.id.tvCXEndTime);
        goods_canshu = (LinearLayout) findViewById(R.id.goods_canshu);
        goods_cmxx = (LinearLayout) findViewById(R.id.goods_cmxx);
        linear_mogou_gz = (LinearLayout) findViewById(R.id.linear_mogou_gz);
        linear_mogou_xq = (LinearLayout) findViewById(R.id.linear_mogou_xq);
        linear_mogou_tj = (LinearLayout) findViewById(R.id.linear_mogou_tj);
        gridView = (GridView) findViewById(R.id.grid);
        LinearLayout backView = (LinearLayout) findViewById(R.id.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detach();// 退出
            }
        });
        cartView = findViewById(R.id.cart);
        cartView.setOnClickListener(new OnSingleClickListener() {

            public void OnSingleClick(View v) {
                goToCartActivity();
            }
        });
        vpImagesView = (ViewPager) findViewById(R.id.vp_image);
        // The image pager is sized to the device width at a 3:4 width-to-height ratio; on a
        // 1080-pixel screen that is 1080 by 1440. The same width and height are reused for every
        // page image in setViewData.
        RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) vpImagesView.getLayoutParams();
        width = CommUtils.getDeviceWidth(this);
        height = CommUtils.getDeviceWidth(this) * 4 / 3;
        rllp.width = width;
        rllp.height = height;
        vpImagesView.setLayoutParams(rllp);
        unity3d414LayoutView = (LinearLayout) findViewById(R.id.unit_layout);
        unity3d414LayoutView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        unity3d414LayoutView.setVisibility(View.GONE);

        mProgressLayoutView = (ProgressLayoutView) findViewById(R.id.progress_layout);
        titleView = (TextView) findViewById(R.id.tvTitle);

        mTvPrice = (TextView) findViewById(R.id.tvPrice);
        tagpriceView = (TextView) findViewById(R.id.tvCXTab);
        isfavoriteView = (ImageView) findViewById(R.id.isfavorite);
        LinearLayout isfavoriteLayoutView = (LinearLayout) findViewById(R.id.isfavorite_layout);
        isfavoriteLayoutView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void OnSingleClick(View v) {
                // isfavoriteView is bound again on each tap. A logged-out user goes to login with
                // request code 23, and onActivityResult then retries the toggle.
                isfavoriteView = (ImageView) findViewById(R.id.isfavorite);
                if (!CommUtils.isLogin(GoodsDetailActivity.this)) {
                    startActivityForResult(new Intent(GoodsDetailActivity.this, LoginActivity.class), 23);
                } else {
                    updateFavGoods();
                }
            }
        });
        share_layout = (LinearLayout) findViewById(R.id.share_layout);
        share_layout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void OnSingleClick(View v) {
                // Sharing needs a loaded detail. The first image, if there is one, becomes the
                // share picture; otherwise imgUrl keeps its earlier value.
                if (mGoodsItemDetail == null) {
                    return;
                }
                if (mGoodsItemDetail.getImages().size() > 0) {
                    imgUrl = mGoodsItemDetail.getImages().get(0);
                }
                shares();
            }
        });
        addCartLayoutView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void OnSingleClick(View v) {
                // An empty or zero count box is reset to 1 first, so the flow starts from a
                // quantity of at least one.
                if ("".equals(mGoodsCountEditText.getText().toString()) || "0".equals(mGoodsCountEditText.getText().toString())) {
                    mGoodsCountEditText.setText("1");
                }
                if (mLoadDataFinish) {
                    // A non-empty forbid_area goes through a confirmation dialog that names the
                    // area, and confirming runs the same action.
                    if (mGoodsItemDetail.getForbid_area() != null && !"".equals(mGoodsItemDetail.getForbid_area())) {
                        createDialog(mGoodsItemDetail.getForbid_area(), v, "add_cart");
                    } else {
                        runAddCart(v);
                    }
                }
            }
        });
        // Same count reset and forbid_area check as add-to-cart, ending in runBuyNow.
        buy_now.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void OnSingleClick(View v) {
                if ("".equals(mGoodsCountEditText.getText().toString()) || "0".equals(mGoodsCountEditText.getText().toString())) {
                    mGoodsCountEditText.setText("1");
                }
                if (mLoadDataFinish) {
                    if (mGoodsItemDetail.getForbid_area() != null && !"".equals(mGoodsItemDetail.getForbid_area())) {
                        createDialog(mGoodsItemDetail.getForbid_area(), v, "buy_now");
                    } else {
                        runBuyNow();
                    }
                }
            }
        });
        scrollView.smoothScrollTo(0, 0);
    }

    private LinearLayout lindesprice;

    /** 分享 */
    private void shares() {
        // Passes brand, first image, the product URL built from CommDef.GOODS_URL and the product
        // id, and the title to ShareUtils, together with the iv_down_image view and the progress
        // view.
        ImageView imageView = (ImageView) findViewById(R.id.iv_down_image);
        ShareUtils.share(imageView, mProgressLayoutView, this, mGoodsItemDetail.getBrand(), imgUrl, String.format(CommDef.GOODS_URL, mGoodsItemDetail.getId()), mGoodsItemDetail.getTitle());
    }

    /**
     * Builds the restricted-area confirmation. flag "add_cart" continues with runAddCart on the
     * original view, any other value with runBuyNow; cancel only dismisses.
     */
    private void createDialog(String area, final View view, final String flag) {
        final AlertDialog dlg = new AlertDialog.Builder(GoodsDetailActivity.this).create();
        dlg.setView(LayoutInflater.from(this).inflate(R.layout.area_dialog, null));
        dlg.show();
        Window window = dlg.getWindow();
        window.setGravity(Gravity.CENTER);
        // The content is set on the window after show(), replacing what the AlertDialog put in
        // place when shown, and the width is then stretched to the display width.
        window.setContentView(R.layout.area_dialog);
        WindowManager.LayoutParams layparam = window.getAttributes();
        layparam.width = this.getWindowManager().getDefaultDisplay().getWidth();
        window.setAttributes(layparam);
        TextView txttp2 = (TextView) window.findViewById(R.id.txttp2);
        TextView txttp3 = (TextView) window.findViewById(R.id.txttp3);
        txttp2.setText(area);
        if (("add_cart").equals(flag)) {
            txttp3.setText("您确认还要加入购物车吗？");
        } else {
            txttp3.setText("您确认还要购买吗？");
        }
        TextView txt_ok = (TextView) window.findViewById(R.id.txt_ok);
        TextView txt_cancel = (TextView) window.findViewById(R.id.txt_cancel);
        txt_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                if (("add_cart").equals(flag)) {
                    runAddCart(view);
                } else {
                    runBuyNow();
                }
            }
        });
        txt_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    /**
     * Opens the BabyPopWindow in add_cart mode under the tapped view. With a SKU selected it first
     * refuses zero stock with a toast and passes the SKU id; with none selected it passes 0.
     * all_choice_layout is shown while the window is open and hidden again in onClickOKPop.
     */
    public void runAddCart(View v) {
        if (mSkus != null) {
            if (mSkus.getStock() <= 0) {
                CommUtils.makeToast(this, "库存不足");
            } else {
                if (mGoodsItemDetail != null) {
                    String imgUrl = "";
                    if (mGoodsItemDetail.getImages().size() > 0) {
                        imgUrl = mGoodsItemDetail.getImages().get(0);
                    }
                    mPopWindow = new BabyPopWindow(GoodsDetailActivity.this, "add_cart", Integer.valueOf(mGoodsid), imgUrl, mGoodsItemDetail, mSkus.getId(), 0, mProductids.getCount());
                    mPopWindow.setOnItemClickListener(this);// 接口监听
                    setBackgroundBlack(all_choice_layout, 0);
                    mPopWindow.showAsDropDown(v);
                }
            }
        } else {
            if (mGoodsItemDetail != null) {
                String imgUrl = "";
                if (mGoodsItemDetail.getImages().size() > 0) {
                    imgUrl = mGoodsItemDetail.getImages().get(0);
                }
                mPopWindow = new BabyPopWindow(GoodsDetailActivity.this, "add_cart", Integer.valueOf(mGoodsid), imgUrl, mGoodsItemDetail, 0, 0, mProductids.getCount());
                mPopWindow.setOnItemClickListener(this);// 接口监听
                setBackgroundBlack(all_choice_layout, 0);
                mPopWindow.showAsDropDown(v);
            }
        }
    }

    /**
     * Logged-out users go to login first. With a SKU selected, the current mProductids goes
     * straight to BuyNow; without one, the pop window opens so a SKU can be picked.
     */
    public void runBuyNow() {
        if (!CommUtils.isLogin(this)) {
            goToLogin();
        } else {
            if (mSkus != null) {
                BuyNow(mProductids);
            } else {
                rightNowBuy();
            }
        }
    }

    /**
     * 异步设置购物车
     * 
     * @param productidsArray
     */
    public void asyncCart(ArrayList<Productids> productidsArray) {
        if (productidsArray != null && productidsArray.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            sb.append("\"prodata\":");
            int len = productidsArray.size();
            for (int i = 0; i < len; i++) {
                Productids modle = productidsArray.get(i);
                // The inner object opens on the first element and closes with "}," on the last, so
                // a single element produces both.
                if (i == 0) {
                    sb.append("{");
                }
                String str = "\"" + modle.getId() + "|" + modle.getSkuid() + "\":" + modle.getCount();
                sb.append(str);
                if (i != len - 1) {
                    sb.append(",");
                }
                if (i == len - 1) {
                    sb.append("},");
                }
            }
            sb.append("\"type\":");
            sb.append(1);
            sb.append("}");
            setCart(sb.toString());
        }
    }

    /**
     * Posts the prodata JSON. RetCode 0 shows a success toast and other codes are only logged;
     * whatever the outcome, onFinish refreshes the badge through setCartCount.
     */
    public void setCart(String prodata) {
        RequestHelper.setCart(this, prodata, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                LogUtil.i("xx", "购物车设置结果_net=" + response);
                try {
                    ObjectMapper om = new ObjectMapper();
                    int retCode = om.readTree(response).findValue("RetCode").asInt();
                    if (retCode == 0) {
                        LogUtil.i("xx", "加入购物车成功_net");
                        CommUtils.makeToast(GoodsDetailActivity.this, "加入购物车成功");
                    } else {
                        LogUtil.i("xx", "加入购物车失败_net");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
            }

            @Override
            public void onFinish() {

                setCartCount();
            }
        });
    }

    /**
     * Refreshes the cart badge. When logged in it reads the server cart: RetCode 0 stores the
     * lines in mCartArray and merges them, any other code sets the badge to 0, and a parse error
     * falls back to the locally saved count. When logged out it uses the local count directly.
     */
    public void setCartCount() {
        if (CommUtils.isLogin(this)) {
            RequestHelper.ReadCar(this, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    try {
                        ObjectMapper om = new ObjectMapper();
                        JsonNode jn = om.readTree(response);
                        int retCode = jn.findValue("RetCode").asInt();
                        if (retCode == 0) {
                            JsonNode cart = jn.findValue("data");
                            // The list is cleared before the merge refills it, so a repeated read
                            // does not count the same lines twice.
                            mServerCartList.clear();
                            mCartArray = om.readValue(cart.toString(), CartList[].class);
                            showCartCountAndMergeStock();
                        } else {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = 0;
                            mHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        LogUtil.i("xx", "error_x=" + e.toString());
                        setLocalCartCount();
                    }
                }
            });
        } else {
            setLocalCartCount();
        }
    }

    /**
     * Merges local cart lines into the server list by SKU id and returns a copy. A local line
     * whose skuid is on the server sets that server line's count to the smaller of the local count
     * and the server stock: local 5 against stock 3 gives 3, local 2 gives 2. A local line with no
     * match is appended to the server list, which is changed in place. When only one side has
     * lines, that side is copied unchanged; when neither has any, the result is empty.
     */
    public static ArrayList<Productids> combineList(final List<Productids> local, final List<Productids> server) {
        ArrayList<Productids> ls = new ArrayList<Productids>() {
        };
        if (local != null && local.size() > 0 && server != null && server.size() > 0) {
            int len = local.size();
            for (int i = 0; i < len; i++) {
                Productids local_ps = local.get(i);
                final int skuid = local_ps.getSkuid();
                List<Productids> lp = Linq4j.asEnumerable(server).where(new Predicate1<Productids>() {
                    @Override
                    public boolean apply(Productids productids) {
                        return productids.getSkuid() == skuid;
                    }
                }).toList();

                if (lp != null && lp.size() > 0) {// 存在这样的商品
                    // Only the first server line with this skuid is updated when several share it.
                    Productids server_ps = lp.get(0);
                    if (local_ps.getCount() > server_ps.getStock()) {
                        server_ps.setCount(server_ps.getStock());
                    } else {
                        server_ps.setCount(local_ps.getCount());
                    }
                } else {
                    server.add(local.get(i));
                }
            }
            ls.addAll(server);
        } else if (local != null && local.size() > 0) {
            ls.addAll(local);
        } else if (server != null && server.size() > 0) {
            ls.addAll(server);
        }

        return ls;

    }

    /**
     * Reads the cart_json preference, defaulting to "[]", into a list without null entries; a
     * parse failure is logged and yields an empty list.
     */
    private ArrayList<Productids> getLocalData() {
        ArrayList<Productids> ls = new ArrayList<Productids>();
        ls.clear();
        try {
            String productidsJson = mSharedPreferences.getString("cart_json", "[]");
            ObjectMapper om = new ObjectMapper();
            Productids[] resultArray = om.readValue(productidsJson, Productids[].class);
            for (int i = 0; i < resultArray.length; i++) {
                if (resultArray[i] != null) {
                    ls.add(resultArray[i]);
                }
            }
        } catch (Exception e) {
            Log.i("xx", "error1=" + e.toString());
            e.printStackTrace();
        }
        return ls;
    }

    /**
     * Posts the cart_count preference, 0 when absent, as message 1 so the badge update runs on
     * mHandler's thread.
     */
    public void setLocalCartCount() {
        int cartCount = mSharedPreferences.getInt("cart_count", 0);
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = cartCount;
        mHandler.sendMessage(msg);
    }

    /**
     * Copies the promotion fields and price details into the order line and opens
     * ConfirmOrderActivity with it. When the product's zt is 1, a ZiTiDialog asks first and its
     * choice travels as the ziti extra; otherwise ziti is false. zt is refreshed by checkZiTj, so
     * a tap before that reply arrives uses the value parsed with the detail.
     */
    private void BuyNow(Productids mProductids) {
        mProductids.setIs_cx_number(mGoodsItemDetail.getIs_cx_number());
        mProductids.setIs_cx_stime(mGoodsItemDetail.getIs_cx_stime());
        mProductids.setIs_cx_etime(mGoodsItemDetail.getIs_cx_etime());
        mProductids.setIs_cx_price(mGoodsItemDetail.getIs_cx_price());
        if (mGoodsItemDetail.getZt() == 1) {
            ZiTiDialog ziTiDialog = new ZiTiDialog(this, false, 1, new ZiTiDialog.OnClickListener() {
                @Override
                public void onClick(boolean bZiTi) {
                    if (mGoodsItemDetail.getImages().size() > 0) {
                        String imgUrl = mGoodsItemDetail.getImages().get(0);
                        GoodsDetailActivity.this.mProductids.setImage(imgUrl);
                    }
                    mProductids.setOld_price(mGoodsItemDetail.getOld_price());
                    mProductids.setIs_baoshui(mGoodsItemDetail.getIs_baoshui());
                    mProductids.setZt(1);
                    Intent intent = new Intent(GoodsDetailActivity.this, ConfirmOrderActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("productids", mProductids);
                    bundle.putBoolean("ziti", bZiTi);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            ziTiDialog.show();
        } else {
            if (mGoodsItemDetail.getImages().size() > 0) {
                String imgUrl = mGoodsItemDetail.getImages().get(0);
                this.mProductids.setImage(imgUrl);
            }
            mProductids.setOld_price(mGoodsItemDetail.getOld_price());
            mProductids.setIs_baoshui(mGoodsItemDetail.getIs_baoshui());

            Intent intent = new Intent(this, ConfirmOrderActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("productids", mProductids);
            bundle.putBoolean("ziti", false);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Opens the cart screen with both the finish and show flags set to true.
     */
    private void goToCartActivity() {
        Intent intent = new Intent(this, CartActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("finish", true);
        bundle.putBoolean("show", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Toggles the favorite from isfavorite: 0 adds and 1 removes. On RetCode 0 the flag, the icon
     * and the like count change together, by +1 or -1; other codes are shown as a toast. The
     * progress count is raised before the request and lowered in onFinish.
     */
    private void updateFavGoods() {
        if (mGoodsItemDetail == null) {
            return;
        }
        mProgressLayoutView.increaseProgressRef();
        if (mGoodsItemDetail.getIsfavorite() == 0) {
            RequestHelper.addFavGoods(this, mGoodsItemDetail.getId(), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    try {
                        ObjectMapper om = new ObjectMapper();
                        int retCode = om.readTree(response).findValue("RetCode").asInt();
                        if (retCode == 0) {
                            mGoodsItemDetail.setIsfavorite(1);
                            isfavoriteView.setImageResource(R.drawable.mogou_like2);
                            mGoodsItemDetail.setLikenum(mGoodsItemDetail.getLikenum() + 1);
                        } else {
                            CommUtils.makeToast(GoodsDetailActivity.this, retCode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    CommUtils.makeToast(GoodsDetailActivity.this, "网络连接失败");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    mProgressLayoutView.decreaseProgressRef();
                }
            });
        } else if (mGoodsItemDetail.getIsfavorite() == 1) {
            RequestHelper.removeFavGoods(this, mGoodsItemDetail.getId(), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    try {
                        ObjectMapper om = new ObjectMapper();
                        int retCode = om.readTree(response).findValue("RetCode").asInt();
                        if (retCode == 0) {
                            mGoodsItemDetail.setIsfavorite(0);
                            isfavoriteView.setImageResource(R.drawable.mogou_like1);
                            mGoodsItemDetail.setLikenum(mGoodsItemDetail.getLikenum() - 1);
                        } else {
                            CommUtils.makeToast(GoodsDetailActivity.this, retCode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    CommUtils.makeToast(GoodsDetailActivity.this, "网络连接失败");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    mProgressLayoutView.decreaseProgressRef();
                }
            });
        }
    }

    /**
     * Opens the pop window in buy_now mode below the buy button with the three numeric arguments
     * at 0, so the SKU is chosen in the window; its confirmation returns through onClickOKPop to
     * BuyNow.
     */
    public void rightNowBuy() {
        if (mGoodsItemDetail != null) {
            String imgUrl = "";
            if (mGoodsItemDetail.getImages().size() > 0) {
                imgUrl = mGoodsItemDetail.getImages().get(0);
            }
            mPopWindow = new BabyPopWindow(GoodsDetailActivity.this, "buy_now", Integer.valueOf(mGoodsid), imgUrl, mGoodsItemDetail, 0, 0, 0);
            mPopWindow.setOnItemClickListener(this);// 接口监听
            setBackgroundBlack(all_choice_layout, 0);
            mPopWindow.showAsDropDown(buy_now);
        }
    }

    /**
     * Shown for RetCode 23: a dialog that cannot be cancelled, whose only button finishes the
     * activity. The key listener returns true for every key, so a back-key press finishes the
     * screen and all other keys are swallowed.
     */
    void back() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("亲,商品已下架");
        dialog.setNegativeButton("返回", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                detach();// 退出
            }
        });
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        detach();// 退出
                    }
                }
                return true;
            }
        });
        dialog.show();
    }

    /**
     * Loads the detail by product number. RetCode 0 stores the detail, marks the load finished and
     * renders it; 23 shows back(); other codes are shown as a toast. onFinish then swaps mGoodsid
     * for the real product id and fetches related goods, which has to wait because that request is
     * made by id.
     */
    private void loadDataFromServerBy() {
        mProgressLayoutView.increaseProgressRef();
        mLoadDataFinish = false;
        mGoodsDetailSuccess = false;
        RequestHelper.getGoodsItemDetailByQRcode(this, producnumb, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    mGoodsDetailSuccess = true;
                    scrollView.setVisibility(View.VISIBLE);
                    LogUtil.i("xx", "response=" + response);
                    ObjectMapper om = new ObjectMapper();
                    JsonNode jn = om.readTree(response);
                    int retCode = jn.findValue("RetCode").asInt();
                    if (retCode == 0) {
                        mGoodsItemDetail = om.readValue(response, GoodsItemDetail.class);
                        mLoadDataFinish = true;
                        showData(om, jn);
                    } else if (retCode == 23) {
                        back();
                    } else {
                        CommUtils.makeToast(GoodsDetailActivity.this, retCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    // Runs even when parsing throws, so the buttons always match whether a detail
                    // was stored.
                    if (mGoodsItemDetail == null) {
                        addCartLayoutView.setEnabled(false);
                        buy_now.setEnabled(false);
                    } else {
                        addCartLayoutView.setEnabled(true);
                        buy_now.setEnabled(true);
                    }
                    mProgressLayoutView.decreaseProgressRef();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                CommUtils.makeToast(GoodsDetailActivity.this, "网络连接失败");
                mProgressLayoutView.decreaseProgressRef();
            }

            @Override
            public void onFinish() {
                mProgressLayoutView.decreaseProgressRef();
                if ("1".equals(type) && mGoodsItemDetail != null) {
                    mGoodsid = String.valueOf(mGoodsItemDetail.getId());
                    getRelativeGoods();
                }
            }
        });
    };

    /**
     * Asks the server for the product's ziti list and copies the first entry's zt into the detail.
     * When it is 1, the two ZiTi views appear and BuyNow will show ZiTiDialog. An empty list or a
     * non-zero RetCode leaves zt as it was parsed.
     */
    private void checkZiTj() {
        mProgressLayoutView.increaseProgressRef();
        String str = mGoodsItemDetail.getId() + "";
        RequestHelper.checkZiTi(this, str, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    ObjectMapper om = new ObjectMapper();
                    JsonNode jn = om.readTree(response);
                    int retCode = jn.findValue("RetCode").asInt();
                    if (retCode == 0) {
                        JsonNode itemsJn = jn.findValue("ziti");
                        List<ZiTi> ztArray = om.readValue(itemsJn.toString(), new TypeReference<List<ZiTi>>() {
                        });
                        if (ztArray != null && ztArray.size() > 0) {
                            mGoodsItemDetail.setZt(ztArray.get(0).getZt());
                            if (mGoodsItemDetail.getZt() == 1) {
                                findViewById(R.id.ivZiTi).setVisibility(View.VISIBLE);
                                findViewById(R.id.tvZiTiCommit).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                mProgressLayoutView.decreaseProgressRef();
            }
        });
    }

    /**
     * Renders a freshly parsed detail. It starts the ziti check and the cart merge, builds the
     * image pager, then fills title, favorite icon, tag price, parameters, size chart, detail
     * page, related goods and promotion, and finally builds the SKU picker. jn is the whole reply
     * and is read here only for productinfo.
     */
    public void showData(ObjectMapper om, JsonNode jn) {
        if (mGoodsItemDetail == null) {
            CommUtils.makeToast(GoodsDetailActivity.this, "商品已下架");
        } else {
            checkZiTj();
            showCartCountAndMergeStock();
            imagesAdapter = new ViewPagerImagesAdapter(GoodsDetailActivity.this);
            imagesAdapter.setViewData(GoodsDetailActivity.this);
            vpImagesView.setAdapter(imagesAdapter);
            indicatorView = (CirclePageIndicator) findViewById(R.id.indicator);
            indicatorView.setPageColor(Color.parseColor("#A6A6A1"));
            indicatorView.setFillColor(Color.parseColor("#654774"));
            indicatorView.setStrokeColor(getResources().getColor(R.color.transparent));
            indicatorView.setViewPager(vpImagesView);
            // The page dots show only when there are two or more images.
            if (mGoodsItemDetail.getImages().size() > 1) {
                indicatorView.setVisibility(View.VISIBLE);
            } else {
                indicatorView.setVisibility(View.GONE);
            }
            // 是否包税
            if (mGoodsItemDetail.getIs_baoshui() == 1) {
                mIVHaiTao.setVisibility(View.VISIBLE);
            } else {
                mIVHaiTao.setVisibility(View.GONE);
            }
            // A non-empty title_alias is HTML rendered in the title WebView, and lindesprice then
            // waits for message 4; the plain title shows brand and title and reveals lindesprice
            // at once.
            if (mGoodsItemDetail.getTitle_alias() != null && !"".equals(mGoodsItemDetail.getTitle_alias())) {
                webviewtitle.loadDataWithBaseURL(null, mGoodsItemDetail.getTitle_alias(), "text/html", "utf-8", null);
                titleView.setVisibility(View.GONE);
                webviewtitle.setVisibility(View.VISIBLE);
            } else {
                titleView.setText(mGoodsItemDetail.getBrand() + "   " + StringUtils.ToDBC(mGoodsItemDetail.getTitle()));
                titleView.setVisibility(View.VISIBLE);
                webviewtitle.setVisibility(View.GONE);
                if (lindesprice != null) {
                    lindesprice.setVisibility(View.VISIBLE);
                }

            }
            if (mGoodsItemDetail.getIsfavorite() == 0) {
                isfavoriteView.setImageResource(R.drawable.mogou_like1);
            } else if (mGoodsItemDetail.getIsfavorite() == 1) {
                isfavoriteView.setImageResource(R.drawable.mogou_like2);
            }
            // 吊牌显示
            if (mGoodsItemDetail.getOld_price() > 0) {
                // The tag price appears, struck through, only when it is above zero; setFlags
                // replaces the paint flags with strike-through plus anti-alias.
                tagpriceView.setVisibility(View.VISIBLE);
                tagpriceView.setText(mGoodsItemDetail.getOld_price() + "");
                tagpriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else {
                tagpriceView.setVisibility(View.GONE);
            }
            unity3d414LayoutView.setVisibility(View.GONE);

            JsonNode production = jn.path("productinfo");
            try {
                // productinfo counts as absent when its JSON text is [] or null, and the parameter
                // block is then hidden. Each field whose JSON text is null shows as blank.
                if (production != null && !"[]".equals(production.toString()) && !"null".equals(production.toString())) {
                    JsonNode jns = om.readTree(production.toString());
                    txt_mm1.setText(jns.path("mianliao").toString().equals("null") ? "" : jns.path("mianliao").asText());
                    txt_tcw1.setText(jns.path("filler").toString().equals("null") ? "" : jns.path("filler").asText());
                    txt_clcj1.setText(jns.path("innertexture").toString().equals("null") ? "" : jns.path("innertexture").asText());
                    txt_syjj1.setText(jns.path("season").toString().equals("null") ? "" : jns.path("season").asText());
                    txt_cplb1.setText(jns.path("prdclass").toString().equals("null") ? "" : jns.path("prdclass").asText());
                    txt_jyxd1.setText(jns.path("washway").toString().equals("null") ? "" : jns.path("washway").asText());
                    goods_canshu.setVisibility(View.VISIBLE);
                } else {
                    goods_canshu.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("xx", "error2=" + e.toString());
            }

            final ImageView imageSize = (ImageView) findViewById(R.id.imageSize);
            // A size-chart image makes the size block visible; tapping it opens PicActivity with
            // that one image at position 0.
            if (mGoodsItemDetail.getSizeimage() != null && !mGoodsItemDetail.getSizeimage().equals("")) {
                imageSize.setFocusable(false);
                imageSize.setFocusableInTouchMode(false);
                ImageLoaderUtil.loadNetImage(mGoodsItemDetail.getSizeimage(), imageSize);
                goods_cmxx.setVisibility(View.VISIBLE);
                final ArrayList<String> ls = new ArrayList<String>();
                ls.add(mGoodsItemDetail.getSizeimage());
                imageSize.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(GoodsDetailActivity.this, PicActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("pic_array", (ArrayList<String>) ls);
                        bundle.putInt("position", 0);
                        bundle.putString("url", String.format(CommDef.GOODS_URL, mGoodsItemDetail.getId()));
                        bundle.putString("title", mGoodsItemDetail.getBrand());
                        bundle.putString("content", mGoodsItemDetail.getTitle());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

            } else {
                goods_cmxx.setVisibility(View.GONE);
            }

            if (mGoodsItemDetail.getImagess() != null && mGoodsItemDetail.getImagess().size() > 0) {
                mGoodsDetailObjArray.addAll(mGoodsItemDetail.getImagess());
            }
            // Detail URLs are joined with "@" and the trailing separator is cut, so ["a","b"]
            // gives "a@b". The asset page loads only when there is at least one image, and its
            // onPageFinished passes strUrl on.
            if (mGoodsDetailObjArray != null && mGoodsDetailObjArray.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int k = 0; k < mGoodsDetailObjArray.size(); k++) {
                    sb.append(mGoodsDetailObjArray.get(k) + "@");
                }
                strUrl = sb.toString();
                if (strUrl.endsWith("@")) {
                    strUrl = strUrl.substring(0, strUrl.length() - 1);
                }
                mWebViewGoodsDetail.loadUrl(url);
            }
            // One of the two calls that may draw related goods; it draws only if that request has
            // already succeeded.
            showReltiveGoods();

            // 设置促销
            if (mGoodsItemDetail.getIs_cx_price() > 0 && mGoodsItemDetail.getIs_cx_number() > 0) {
                tagpriceView.setVisibility(View.GONE);
                // A promotion needs both a price and a quantity above zero. Going through
                // Double.toString keeps the decimal as printed, so 9.9 stays 9.9 rather than the
                // binary expansion of the double. The base price is then greyed and struck
                // through, and the countdown starts.
                BigDecimal cxPriceDecimal = new BigDecimal(Double.toString(mGoodsItemDetail.getIs_cx_price()));
                tvCXTab.setVisibility(View.VISIBLE);
                tvCXTab.setText("购买前" + mGoodsItemDetail.getIs_cx_number() + "件享受折扣,超出数量以结算价为准");
                tvCXPrice.setText("￥" + ArithUtil.doubleToString(cxPriceDecimal.doubleValue()));
                mTvPrice.setTextColor(Color.parseColor("#a9a9a9"));
                mTvPrice.getPaint().setFlags(mTvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvOriginPriceTab.setVisibility(View.VISIBLE);
                cxEndTime();
            } else {
                tvCXPrice.setVisibility(View.GONE);
                tvCXTab.setVisibility(View.GONE);
                tvCXEndTime.setVisibility(View.GONE);
                tvOriginPriceTab.setVisibility(View.GONE);
            }
            scrollView.smoothScrollTo(0, 0);
            rel_title.setVisibility(View.VISIBLE);
            // Runs last; it reads the SKU list and writes mTvPrice through setPriceSection and
            // updateSkus.
            initSizeAndColor();
        }
    }

    /**
     * Shows the time left until is_cx_etime, parsed as yyyy-MM-dd HH:mm:ss, as days, hours and
     * minutes, and schedules itself again through message 10 every 30 seconds while time remains.
     * 90,061,000 ms left gives 1 day, 1 hour, 1 minute. An end time that cannot be parsed leaves
     * the target at 0, so the ended text shows.
     */
    private void cxEndTime() {
        SimpleDateFormat fromSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        long from = System.currentTimeMillis();
        long to = 0;
        try {
            java.util.Date dateTo = fromSdf.parse(mGoodsItemDetail.getIs_cx_etime());
            to = dateTo.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long cxTime = to - from;
        if (cxTime > 0) {
            int days = (int) (cxTime / (60 * 60 * 1000 * 24));
            int hours = (int) ((cxTime / (60 * 60 * 1000)) % 24);
            int minutes = (int) ((cxTime / (60 * 1000)) % 60);
            tvCXEndTime.setText(String.format("(距离结束仅剩:%02d天%02d时%02d分)", days, hours, minutes));
            mHandler.sendEmptyMessageDelayed(10, 30000);
        } else {
            tvCXEndTime.setText("活动已经结束");
        }
    }

    /**
     * 加载本地的购物车加上服务端的
     */
    private void showCartCountAndMergeStock() {
        // Walks each server cart line. Its quantity is first clamped to its kc value. For lines of
        // the product on screen, the cart quantity is then subtracted from the matching SKU's
        // stock as first loaded, so the picker offers only what is not already in the cart. Every line is also
        // copied into mServerCartList. pro_num and kc must parse as integers; a
        // NumberFormatException goes to the caller's catch.
        if (mCartArray != null && mGoodsItemDetail != null && mGoodsItemDetail.getSkus() != null) {
            // Each SKU's stock is first put back to its loaded value, so calls from showData,
            // onResume and cart reloads all subtract from the same starting point.
            for (Skus skus : mGoodsItemDetail.getSkus()) {
                if (!mLoadedStock.containsKey(skus)) {
                    mLoadedStock.put(skus, skus.getStock());
                }
                skus.setStock(mLoadedStock.get(skus));
            }
            for (CartList cartModel : mCartArray) {
                if (cartModel != null) {
                    // 检查是否超出库存
                    if (Integer.parseInt(cartModel.getPro_num()) > Integer.parseInt(cartModel.getKc())) {
                        // A line asking for more than its kc is clamped first: 5 requested against
                        // kc 3 keeps 3.
                        cartModel.setPro_num(cartModel.getKc());
                    }
                    if (cartModel.getPro_id().equals(mGoodsid)) {// 同一条商品
                        for (int k = 0; k < mGoodsItemDetail.getSkus().size(); k++) {
                            Skus skus = mGoodsItemDetail.getSkus().get(k);
                            // Matches by SKU id as a string. The reduced stock is also written
                            // into the cart line's kc, so the Productids built below carries the
                            // remaining stock: loaded 5 with 2 in the cart gives 3 in both places.
                            if (("" + skus.getId()).equals(cartModel.getSkuid())) {
                                int stock = skus.getStock() - Integer.parseInt(cartModel.getPro_num());
                                skus.setStock(stock);
                                cartModel.setKc("" + stock);
                                mGoodsItemDetail.getSkus().set(k, skus);
                            }
                        }
                    }
                    mServerCartList.add(new Productids(cartModel.getPro_id(), cartModel.getSkuid(), cartModel.getPro_img(), cartModel.getPro_title(), cartModel.getYs(), cartModel
                            .getCm(), cartModel.getPric(), cartModel.getPro_num(), cartModel.getBrand_title(), cartModel.getBrand_id(), cartModel.getKc(), cartModel.getIs_baoshui(),
                            cartModel.getZt(), cartModel.getIs_cx_price(), cartModel.getIs_cx_number(), cartModel.getIs_cx_stime(), cartModel.getIs_cx_etime(), cartModel.getSid()));
                }
            }
        }
        // Badge count. When the saved cart_count is 0, the server quantities are summed (2 and 1
        // give 3); otherwise the saved local lines are merged in with combineList and the merged
        // quantities summed. If no local lines are saved in that case, no message is sent and the
        // badge keeps its value. With no server lines the saved count is used.
        if (mServerCartList != null && mServerCartList.size() > 0) {
            int cartCount = mSharedPreferences.getInt("cart_count", 0);
            if (cartCount == 0) {
                int count = Linq4j.asEnumerable(mServerCartList).sum(new IntegerFunction1<Productids>() {
                    @Override
                    public int apply(Productids productids) {
                        return productids.getCount();
                    }
                });
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = count;
                mHandler.sendMessage(msg);
            } else {
                localData.clear();
                localData = getLocalData();
                if (localData != null && localData.size() > 0) {
                    ArrayList<Productids> ls = combineList(localData, mServerCartList);
                    int count = Linq4j.asEnumerable(ls).sum(new IntegerFunction1<Productids>() {
                        @Override
                        public int apply(Productids productids) {
                            return productids.getCount();
                        }
                    });
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = count;
                    mHandler.sendMessage(msg);
                }
            }
        } else {
            setLocalCartCount();
        }
    }

    /**
     * Starts the detail load for the launch mode. In id mode it also requests related goods at
     * once, in parallel; in mode "1" that request waits for the real id. A failed detail request
     * switches to the offline panel.
     */
    private void loadDataFromServer() {
        mProgressLayoutView.increaseProgressRef();
        if ("1".equals(type)) {
            loadDataFromServerBy();
        } else {
            mLoadDataFinish = false;
            mGoodsDetailSuccess = false;
            RequestHelper.getGoodsItemDetail(this, mGoodsid, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    try {
                        mGoodsDetailSuccess = true;
                        scrollView.setVisibility(View.VISIBLE);
                        mRelNoNetwrok.setVisibility(View.GONE);
                        ObjectMapper om = new ObjectMapper();
                        JsonNode jn = om.readTree(response);
                        int retCode = jn.findValue("RetCode").asInt();
                        if (retCode == 0) {
                            mGoodsItemDetail = om.readValue(response, GoodsItemDetail.class);
                            mLoadDataFinish = true;
                            showData(om, jn);
                        } else if (retCode == 23) {
                            back();
                        } else {
                            CommUtils.makeToast(GoodsDetailActivity.this, retCode);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("xx", "error1=" + e.toString());
                    } finally {
                        if (mGoodsItemDetail == null) {
                            addCartLayoutView.setEnabled(false);
                            buy_now.setEnabled(false);
                        } else {
                            addCartLayoutView.setEnabled(true);
                            buy_now.setEnabled(true);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    CommUtils.makeToast(GoodsDetailActivity.this, "网络连接失败");
                    noNetWhen();// 无网络
                }

                @Override
                public void onFinish() {

                    mProgressLayoutView.decreaseProgressRef();
                }
            });
            getRelativeGoods();
        }
    }

    /**
     * Message codes: 1 sets the cart badge to the Integer in obj, 3 opens PicActivity at the index
     * sent by the detail page, 4 reveals lindesprice, and 10 refreshes the promotion countdown.
     * Created with no Looper argument, it runs on the thread that constructs the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int cartCount = (Integer) msg.obj;
                    // The badge view is created on first use, here or in onResume, whichever runs
                    // first.
                    if (cartCountView == null) {
                        cartCountView = new CartCountView(GoodsDetailActivity.this, cartView, cartCount);
                    } else {
                        cartCountView.setCartCount(cartCount);
                    }
                    break;
                case 3:
                    // The page click is ignored until detail images and a detail are loaded.
                    if (mGoodsDetailObjArray != null && mGoodsDetailObjArray.size() > 0 && mGoodsItemDetail != null) {
                        Intent intent = new Intent(GoodsDetailActivity.this, PicActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("pic_array", (ArrayList<String>) mGoodsDetailObjArray);
                        // obj must be a decimal index string; it becomes the PicActivity start
                        // position.
                        bundle.putInt("position", Integer.valueOf(String.valueOf(msg.obj)));
                        bundle.putString("url", String.format(CommDef.GOODS_URL, mGoodsItemDetail.getId()));
                        bundle.putString("title", mGoodsItemDetail.getBrand());
                        bundle.putString("content", mGoodsItemDetail.getTitle());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    break;
                case 4:
                    if (lindesprice != null) {
                        lindesprice.setVisibility(View.VISIBLE);
                    }
                    break;
                case 10:
                    cxEndTime();
                    break;
            }
        }
    };

    /**
     * Handles a color tap by walking every color button. The tapped button toggles: if it was the
     * selection it is cleared and the grids are reset; otherwise it becomes the selection and each
     * size is enabled only if getSkusStock finds stock for this color and that size. Every other
     * color button is enabled only if it has stock in the chosen size, or enabled outright when no
     * size is chosen. mSkus is then recomputed and updateSkus refreshes price and stock.
     */
    private OnClickListener colorOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if ("".equals(mGoodsCountEditText.getText().toString()) || "0".equals(mGoodsCountEditText.getText().toString())) {
                mGoodsCountEditText.setText("1");
            }
            for (int i = 0; i < gridColorView.getChildCount(); i++) {
                GViewHolder holder = (GViewHolder) gridColorView.getChildAt(i).getTag();
                if (v == holder.backgroundView) {// 当前点击的颜色
                    if (holder.text.equals(mSelectSepcification)) {
                        mSelectSepcification = null;
                        holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
                        holder.nameView.setTextColor(Color.parseColor("#646464"));
                        if (mSelectSize != null) {
                            // Deselecting while a size is chosen: sizes become clickable again,
                            // the chosen size stays highlighted, and the color grid is recomputed
                            // for that size so colors without stock in it turn grey and
                            // unclickable.
                            for (int j = 0; j < gridSizeView.getChildCount(); j++) {
                                // 尺寸列表
                                GViewHolder holder1 = (GViewHolder) gridSizeView.getChildAt(j).getTag();
                                holder1.backgroundView.setClickable(true);
                                String size = holder1.text;
                                if (size.equals(mSelectSize)) { // 已选择的size 
                                    holder1.backgroundView.setBackgroundResource(R.drawable.btn_selected);
                                    holder1.nameView.setTextColor(Color.parseColor("#9164A6"));
                                    //-- 重置color列表
                                    for (int m = 0; m < gridColorView.getChildCount(); m++) {

                                        holder1 = (GViewHolder) gridColorView.getChildAt(m).getTag();
                                        holder1.backgroundView.setClickable(true);

                                        String color = holder1.text;
                                        Skus sku = getSkusStock(color, mSelectSize);
                                        if (sku != null) {

                                            holder1.backgroundView.setClickable(true);
                                            holder1.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
                                            holder1.nameView.setTextColor(Color.parseColor("#646464"));
                                        } else {

                                            holder1.backgroundView.setClickable(false);
                                            holder1.backgroundView.setBackgroundResource(R.drawable.btn_no_used);
                                            holder1.nameView.setTextColor(Color.parseColor("#c8c8c8"));
                                        }
                                    }
                                } else {
                                    holder1.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
                                    holder1.nameView.setTextColor(Color.parseColor("#646464"));
                                }
                            }
                        } else {
                            //--- > 重置所有分码
                            for (int j = 0; j < gridSizeView.getChildCount(); j++) {
                                // No size is chosen either, so every size goes back to its plain,
                                // clickable state.
                                holder = (GViewHolder) gridSizeView.getChildAt(j).getTag();
                                 
                                holder.backgroundView.setClickable(true);
                                holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
                                holder.nameView.setTextColor(Color.parseColor("#646464")); 
                            }
                        }
                    } else {// 点击色列表时 
                        mSelectSepcification = holder.text;
                        holder.backgroundView.setBackgroundResource(R.drawable.btn_selected);
                        holder.nameView.setTextColor(Color.parseColor("#9164A6"));
                        // --- size 状态刷新 
                        for (int j = 0; j < gridSizeView.getChildCount(); j++) {
                            // Sizes without stock in the new color turn grey and unclickable.
                            // mSelectSize is kept even when its button turns grey; mSkus then
                            // becomes null below.
                            holder = (GViewHolder) gridSizeView.getChildAt(j).getTag(); 
                            String size = holder.text;
                            Skus sku = getSkusStock(mSelectSepcification, size);
                            if (sku != null) {

                                holder.backgroundView.setClickable(true);
                                holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
                                holder.nameView.setTextColor(Color.parseColor("#646464")); 
                                if (size.equals(mSelectSize)) {

                                    holder.backgroundView.setBackgroundResource(R.drawable.btn_selected);
                                    holder.nameView.setTextColor(Color.parseColor("#9164A6"));
                                }
                            } else {
                                holder.backgroundView.setClickable(false);
                                holder.backgroundView.setBackgroundResource(R.drawable.btn_no_used);
                                holder.nameView.setTextColor(Color.parseColor("#c8c8c8"));
                            }
                        }
                    }
                } else {
                    // Untapped colors turn grey when they have no stock in the chosen size and
                    // plain otherwise; this also clears the highlight of a previously selected
                    // color.
                    if (mSelectSize != null) {
                        Skus sku = getSkusStock(holder.text, mSelectSize);
                        if (sku != null) {

                            holder.backgroundView.setClickable(true);
                            holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
                            holder.nameView.setTextColor(Color.parseColor("#646464"));
                        } else {
                            holder.backgroundView.setClickable(false);
                            holder.backgroundView.setBackgroundResource(R.drawable.btn_no_used);
                            holder.nameView.setTextColor(Color.parseColor("#c8c8c8")); 
                        }
                    } else {
                        holder.backgroundView.setClickable(true);
                        holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
                        holder.nameView.setTextColor(Color.parseColor("#646464"));
                    }

                }
            }
            // Both choices are needed for a SKU; a null result sends updateSkus into its
            // no-selection branch.
            if (mSelectSepcification != null && mSelectSize != null) {
                mSkus = getSkusStock(mSelectSepcification, mSelectSize);
            } else {
                mSkus = null;
            }
            updateSkus();
        }
    };

    /**
     * Mirror of the color handler with the grids swapped: a tapped size toggles, colors are
     * checked again against the chosen size, and untapped sizes are enabled only when they have
     * stock in the chosen color.
     */
    private OnClickListener sizeOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if ("".equals(mGoodsCountEditText.getText().toString()) || "0".equals(mGoodsCountEditText.getText().toString())) {
                mGoodsCountEditText.setText("1");
            }
            for (int i = 0; i < gridSizeView.getChildCount(); i++) {
                GViewHolder holder = (GViewHolder) gridSizeView.getChildAt(i).getTag();
                if (v == holder.backgroundView) {// 当前点击的尺码
                    if (holder.text.equals(mSelectSize)) {
                        mSelectSize = null;
                        holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
                        holder.nameView.setTextColor(Color.parseColor("#646464"));
                        //--- 当前尺寸已经为空了 清空尺码时
                        if (mSelectSepcification != null) { // 已选择颜色 重置color列表
                            // Highlights the chosen color again and recomputes the size grid for
                            // it, greying sizes it has no stock in.
                            for (int j = 0; j < gridColorView.getChildCount(); j++) {
                                GViewHolder holder1 = (GViewHolder) gridColorView.getChildAt(j).getTag();
                                holder1.backgroundView.setClickable(true);
                                String color = holder1.text;
                                holder1.backgroundView.setClickable(true);
                                if (color.equals(mSelectSepcification)) {// 找到之前已经点击选择的颜色

                                    holder1.backgroundView.setBackgroundResource(R.drawable.btn_selected);
                                    holder1.nameView.setTextColor(Color.parseColor("#9164A6"));
                                    for (int m = 0; m < gridSizeView.getChildCount(); m++) {
                                        // 尺寸列表
                                        holder1 = (GViewHolder) gridSizeView.getChildAt(m).getTag();
                                        holder1.backgroundView.setClickable(true);
                                        holder1.nameView.setTextColor(Color.parseColor("#646464"));

                                        String size = holder1.text;
                                        Skus sku = getSkusStock(mSelectSepcification, size);
                                        if (sku != null) {

                                            holder1.backgroundView.setClickable(true);
                                            holder1.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
                                            holder1.nameView.setTextColor(Color.parseColor("#646464"));
                                        } else {
                                            holder1.backgroundView.setClickable(false);
                                            holder1.backgroundView.setBackgroundResource(R.drawable.btn_no_used);
                                            holder1.nameView.setTextColor(Color.parseColor("#c8c8c8"));
                                        }
                                    }
                                } else {
                                    holder1.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
                                    holder1.nameView.setTextColor(Color.parseColor("#646464"));
                                }
                            }
                        } else {//--- 未点击颜色 重置为默认状态 
                            for (int j = 0; j < gridColorView.getChildCount(); j++) {
                                holder = (GViewHolder) gridColorView.getChildAt(j).getTag();
                                holder.backgroundView.setClickable(true);
                                holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
                                holder.nameView.setTextColor(Color.parseColor("#646464"));
                            }
                        }
                    } else {//新选取的尺码
                        // Colors with no stock in this size turn grey and unclickable; the chosen
                        // color stays highlighted while it still has stock in this size.
                        mSelectSize = holder.text;
                        holder.backgroundView.setBackgroundResource(R.drawable.btn_selected);
                        holder.nameView.setTextColor(Color.parseColor("#9164A6"));
                        //所选尺码中有哪些颜色
                        for (int j = 0; j < gridColorView.getChildCount(); j++) {
                            // 颜色列表
                            holder = (GViewHolder) gridColorView.getChildAt(j).getTag();
                            String color = holder.text;
                            Skus sku = getSkusStock(color, mSelectSize);
                            if (sku != null) {

                                holder.backgroundView.setClickable(true);
                                holder.nameView.setTextColor(Color.parseColor("#646464"));
                                holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
 
                                if (color.equals(mSelectSepcification)) {// 找到之前已经点击选择的颜色

                                    holder.backgroundView.setBackgroundResource(R.drawable.btn_selected);
                                    holder.nameView.setTextColor(Color.parseColor("#9164A6"));
                                }
                            } else {

                                holder.backgroundView.setClickable(false);
                                holder.backgroundView.setBackgroundResource(R.drawable.btn_no_used);
                                holder.nameView.setTextColor(Color.parseColor("#c8c8c8"));
                            }
                        }
                    }
                } else {
                    if (mSelectSepcification != null) {
                        Skus sku = getSkusStock(mSelectSepcification, holder.text);
                        if (sku != null) {
                            holder.backgroundView.setClickable(true);
                            holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
                            holder.nameView.setTextColor(Color.parseColor("#646464"));
                        } else {
                            holder.backgroundView.setClickable(false);
                            holder.backgroundView.setBackgroundResource(R.drawable.btn_no_used);
                            holder.nameView.setTextColor(Color.parseColor("#c8c8c8"));
                        }
                    } else {
                        holder.backgroundView.setClickable(true);
                        holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
                        holder.nameView.setTextColor(Color.parseColor("#646464"));
                    }
                }
            }
            if (mSelectSepcification != null && mSelectSize != null) {
                mSkus = getSkusStock(mSelectSepcification, mSelectSize);
            } else {
                mSkus = null;
            }
            updateSkus();
        }
    };

    /**
     * Builds the SKU picker from mGoodsItemDetail, which must be non-null. It seeds mProductids
     * with id, title, brand and a count of 1, collects distinct colors and sizes in first-seen
     * order, adds one button per value, preselects the first color and first size, resolves mSkus
     * for that pair and attaches the quantity controls. Buttons and listeners are added again on
     * every call.
     */
    public void initSizeAndColor() {
        gridColorView = (PredicateLayout) findViewById(R.id.gridColor);
        gridSizeView = (PredicateLayout) findViewById(R.id.gridSize);
        mMinusImageView = (ImageView) findViewById(R.id.minusIv);
        mAddImageView = (ImageView) findViewById(R.id.addIv);

        int id = mGoodsItemDetail.getId();// 商品ID
        mProductids.setId(id);
        mProductids.setImage("");
        mProductids.setTitle(mGoodsItemDetail.getTitle());
        mProductids.setPinpai(mGoodsItemDetail.getBrand());
        mProductids.setPinpaiid(mGoodsItemDetail.getPinpai_id());
        mProductids.setCount(1);
        ls = mGoodsItemDetail.getSkus();
        int i = 0;
        int len = ls.size();
        for (; i < len; i++) {
            if (!mSpecificationList.contains(ls.get(i).getColor_desc())) {
                mSpecificationList.add(ls.get(i).getColor_desc());
            }
            if (!mSizeList.contains(ls.get(i).getSize())) {
                mSizeList.add(ls.get(i).getSize());
            }
        }
        // Shows the lowest-to-highest price before any SKU is resolved.
        setPriceSection();

        //--- 填充颜色 列表 
        i = 0;
        len = mSpecificationList.size();
        for (; i < len; i++) {
            GViewHolder holder = createAddCartItem(mSpecificationList.get(i));
            // The first value is preselected even when the first color and first size have no SKU
            // in stock together; mSkus is then null and the price range stays.
            if (i == 0)// 选中第一个
            {
                mSelectSepcification = mSpecificationList.get(i);
                holder.backgroundView.setBackgroundResource(R.drawable.btn_selected);
                holder.nameView.setTextColor(Color.parseColor("#9164A6"));
            } else {
                holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
                holder.nameView.setTextColor(Color.parseColor("#646464"));
            }
            holder.backgroundView.setOnClickListener(colorOnClickListener);
            gridColorView.addView(holder.backgroundView);
        }
        //--- 填充尺寸 列表 
        i = 0;
        len = mSizeList.size();
        for (; i < len; i++) {
            GViewHolder holder = createAddCartItem(mSizeList.get(i));
            if (i == 0)// 选中第一个
            {
                mSelectSize = mSizeList.get(i);
                holder.backgroundView.setBackgroundResource(R.drawable.btn_selected);
                holder.nameView.setTextColor(Color.parseColor("#9164A6"));
            } else {
                holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
                holder.nameView.setTextColor(Color.parseColor("#646464"));
            }
            holder.backgroundView.setClickable(true);
            holder.backgroundView.setOnClickListener(sizeOnClickListener);
            gridSizeView.addView(holder.backgroundView);
        }
        // 根据尺码和颜色选中一个sku
        if (mSelectSepcification != null && mSelectSize != null) {
            mSkus = getSkusStock(mSelectSepcification, mSelectSize);
        } else {
            mSkus = null;
        }
        updateSkus();

        // Normalises and clamps the typed quantity on every change. When checkStock passes, a
        // count above mStock is cut down with a toast (stock 3, typed 7 gives 3), the count is
        // stored in mProductids and the SKU's unit price is shown.
        mGoodsCountEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 首位为0 去除首位的0
                if (s.length() >= 2 && s.toString().startsWith("0")) {
                    String aa = s.toString().substring(1, s.toString().length());
                    mGoodsCountEditText.setText(aa);
                    mGoodsCountEditText.setSelection(mGoodsCountEditText.getText().toString().length());
                }
                String text = mGoodsCountEditText.getText().toString();
                int count = 0;
                if (!text.equals("")) {
                    count = Integer.valueOf(text);
                    showConfirmButton();
                }

                // Clamping and storing the count run only with a color, a size and an in-stock
                // SKU; otherwise checkStock shows its reason and the count is not stored.
                if (checkStock()) {
                    if ("0".equals(text) || "".equals(text)) {
                        hideConfirmButton();
                    } else {
                        if (mSelectSepcification != null && mSelectSize != null) {
                            showConfirmButton();
                        } else {
                            hideConfirmButton();
                        }
                    }
                    if (count > mStock) {
                        CommUtils.makeToast(GoodsDetailActivity.this, "库存不足,自动设置到最大库存");
                        mGoodsCountEditText.setText(String.valueOf(mStock));
                        count = mStock;
                    }

                    mProductids.setCount(count);

                    // mTvPrice shows the SKU's unit price, not the price times the count.
                    if (mSkus != null) {
                        CommUtils.mul(mSkus.getPrice(), (double) mProductids.getCount()).doubleValue();
                        double b = mSkus.getPrice();
                        mTvPrice.setText("￥" + b);
                    } else {
                        setPriceSection();
                    }
                    if (mGoodsCountEditText.getText().toString().length() > 0) {
                        mGoodsCountEditText.setSelection(mGoodsCountEditText.getText().toString().length());
                    }
                }
            }
        });

        // Empty text counts as 1, and the count does not go below 1 here.
        mMinusImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = Integer.parseInt(mGoodsCountEditText.getText().toString().equals("") ? "1" : mGoodsCountEditText.getText().toString());
                if (count > 1) {
                    count--;
                    mGoodsCountEditText.setText(String.valueOf(count));
                    mUnderstockTV.setVisibility(View.GONE);
                    mProductids.setCount(count);
                }
            }
        });

        // Refused without a valid SKU. Below mStock the count goes up by one; at the limit a toast
        // appears, and the understock label shows when a SKU is selected.
        mAddImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkStock()) {
                    String str = "";
                    if (mGoodsCountEditText.getText().toString().equals("")) {
                        str = "1";
                    } else {
                        str = mGoodsCountEditText.getText().toString();
                    }
                    int count = Integer.parseInt(str);
                    if (count < mStock) {
                        count++;
                        mGoodsCountEditText.setText(String.valueOf(count));
                        mProductids.setCount(count);

                    } else {
                        CommUtils.makeToast(GoodsDetailActivity.this, "库存不足");
                        if (mSkus != null) {
                            mUnderstockTV.setVisibility(View.VISIBLE);
                        } else {
                            mUnderstockTV.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        linear_mogou_gz.setVisibility(View.VISIBLE);
    }

    /**
     * True only with a color and a size chosen and a SKU holding stock above zero; each failing
     * case shows its own toast, checked in that order.
     */
    private boolean checkStock() {
        boolean result = false;
        if (mSelectSepcification == null) {
            CommUtils.makeToast(GoodsDetailActivity.this, "请选择规格");
        } else if (mSelectSize == null) {
            CommUtils.makeToast(GoodsDetailActivity.this, "请选择参数");
        } else if (mSkus == null || mSkus.getStock() <= 0) {
            CommUtils.makeToast(GoodsDetailActivity.this, "库存不足");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Only changes mUnderstockTV, which ends up hidden in both branches.
     */
    private void showConfirmButton() {
        if (mStock <= 0) {
            hideConfirmButton();
        } else {
            mUnderstockTV.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏库存不足提示
     * **/
    private void hideConfirmButton() {
        if (mStock <= 0) {
        }
        mUnderstockTV.setVisibility(View.GONE);
    }

    /**
     * 创建颜色或尺码的选项按钮
     */
    private GViewHolder createAddCartItem(String text) {
        //-- 用holdler 控制item 

        GViewHolder holder = new GViewHolder();

        // The holder keeps the option text for comparison with mSelectSepcification and
        // mSelectSize; it is stored as the inflated view's tag, and the click handlers read it
        // back with getTag() on each grid child.
        holder.text = text;
        View convertView = LayoutInflater.from(this).inflate(R.layout.style_obj, null, false);
        holder.backgroundView = (RelativeLayout) convertView.findViewById(R.id.background);
        holder.nameView = (TextView) convertView.findViewById(R.id.name);
        holder.nameView.setText(text); 
        convertView.setTag(holder);
        return holder;
    }

    /**
     * Pushes the selected SKU into the order line and the price and stock views. With a SKU,
     * mStock is its stock floored at 0, the unit price is shown, and a count above mStock is cut
     * down to it; the count box must then hold an integer. Without one, the order line gets price
     * 0 and stock 0, mStock goes back to 999 and the price range is shown.
     */
    private void updateSkus() {
        if (mSkus != null) {

            mProductids.setSkuid(mSkus.getId());
            mProductids.setColor(mSkus.getColor());
            mProductids.setColorname(mSkus.getColor_desc());

            mProductids.setSize(mSkus.getSize());

            int i = mSkus.getStock();
            if (i < 0)
                i = 0;
            mStock = i;
            mProductids.setPrice(mSkus.getPrice());
            CommUtils.mul(mSkus.getPrice(), (double) mProductids.getCount()).doubleValue();
            double b = mSkus.getPrice();
            mTvPrice.setText("￥" + b);
            int textCount = Integer.valueOf(mGoodsCountEditText.getText().toString()).intValue();
            if (textCount > this.mStock) {
                int maxStock = this.mStock;
                mGoodsCountEditText.setText(String.valueOf(this.mStock));
            }
            String text = mGoodsCountEditText.getText().toString();
            if ("0".equals(text) || "".equals(text)) {
                hideConfirmButton();
            } else {
                showConfirmButton();
            }
            mProductids.setStock(i);
        } else {
            mProductids.setPrice(0);
            mStock = 999;
            mProductids.setStock(0);
            setPriceSection();

            hideConfirmButton();
        }
    }

    /**
     * Returns the first SKU in ls whose color_desc and size equal the arguments and whose stock is
     * above zero, or null when there is none. That stock is already reduced by the cart
     * quantities, so a SKU fully held in the cart counts as unavailable.
     */
    public Skus getSkusStock(final String clolr, final String size) {
        List<Skus> tmpList = Linq4j.asEnumerable(ls).where(new Predicate1<Skus>() {
            @Override
            public boolean apply(Skus skus) {
                return skus.getColor_desc().equals(clolr) && skus.getSize().equals(size) && skus.getStock() > 0;
            }
        }).select(new Function1<Skus,Skus>(){
            @Override
            public Skus apply(Skus skus )
            {
                return skus;
            }
        }
             ).toList();
        if (tmpList != null && tmpList.size() > 0) {
            return tmpList.get(0);
        } else {
            return null;
        }
    }

    private TextView tvOriginPriceTab;// 吊牌价描述

    /** ---------------------------------- 相关商品----------------------------------- */
    private List<GoodsObj> relativeGoodsArray = new ArrayList<GoodsObj>();
    /**
     * Pager page views, rebuilt by ViewPagerImagesAdapter.setViewData and indexed by page
     * position.
     */
    List<View> views = new ArrayList<View>();

    /**
     * Fetches goods related to mGoodsid and replaces relativeGoodsArray with the non-null items;
     * onFinish tries to draw them whatever the outcome.
     */
    public void getRelativeGoods() {
        mReltvieGoodsSuccess = false;
        RequestHelper.getRelativeGoods(this, mGoodsid, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    mReltvieGoodsSuccess = true;
                    ObjectMapper om = new ObjectMapper();
                    JsonNode jn = om.readTree(response);
                    int retCode = jn.findValue("RetCode").asInt();
                    if (retCode == 0) {
                        JsonNode itemsJn = jn.findValue("items");
                        GoodsObj[] resultArray = om.readValue(itemsJn.toString(), GoodsObj[].class);

                        relativeGoodsArray.clear();
                        for (GoodsObj goodsObj : resultArray) {
                            if (goodsObj != null) {
                                relativeGoodsArray.add(goodsObj);
                            }
                        }
                    } else {
                        CommUtils.makeToast(GoodsDetailActivity.this, retCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                CommUtils.makeToast(GoodsDetailActivity.this, "网络连接失败");
            }

            @Override
            public void onFinish() {
                showReltiveGoods();
            }
        });
    }

    /**
     * 显示相关商品列表 gridview1
     */
    public void showReltiveGoods() {
        // Lays the related goods out as one horizontal row: three items fit the screen width minus
        // 12 pixels with 6-pixel gaps, and the grid is as wide as all items together. On a
        // 1080-pixel screen itemWidth is 356, five items make 5 × 356 + 4 × 6 = 1804 pixels, and
        // the row is 474 high. Nothing happens until both requests have succeeded and the list is
        // non-empty.
        if (relativeGoodsArray != null && relativeGoodsArray.size() > 0 && mReltvieGoodsSuccess && mGoodsDetailSuccess) {
            int size = relativeGoodsArray.size();
            int columns = 3;// 显示的栏数
            int spacingWidth = 6;

            int itemWidth = (ConstantsField.devicePixelsWidth - 12) / columns;
            int gridviewWidth = itemWidth * size + (size - 1) * spacingWidth;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth,
                    itemWidth * 4 / 3);
            gridView.setLayoutParams(params);
            gridView.setColumnWidth(itemWidth);
            gridView.setHorizontalSpacing(spacingWidth);
            gridView.setStretchMode(GridView.NO_STRETCH);
            gridView.setNumColumns(size);

            MoGouTjImagesAdapter adapter = new MoGouTjImagesAdapter(GoodsDetailActivity.this, relativeGoodsArray, itemWidth);
            gridView.setAdapter(adapter);
            gridView.setFocusable(false);
            gridView.setFocusableInTouchMode(false);
            if (relativeGoodsArray != null && relativeGoodsArray.size() > 0) {
                linear_mogou_tj.setVisibility(View.VISIBLE);// 搭配图片
            } else {
                linear_mogou_tj.setVisibility(View.GONE);// 搭配图片
            }
        }
    }

    /**
     * 156 comes from goToLogin and continues with the buy pop window; 23 comes from the favorite
     * tap and retries the toggle. Results other than RESULT_OK do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 156 && resultCode == RESULT_OK) {
            rightNowBuy();
        } else if (requestCode == 23 && resultCode == RESULT_OK) {
            updateFavGoods();
        }
    }

    /**
     * False when the path does not exist or File throws, as it does for a null path; true
     * otherwise.
     */
    public boolean fileIsExists(String path) {
        try {
            File f = new File(path);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Shows the saved badge count at once, then setCartCount replaces it with the server figure
     * when logged in. That also runs the cart merge again, which is why the merge restores the
     * loaded stock first.
     */
    @Override
    public void onResume() {
        int cartCount = mSharedPreferences.getInt("cart_count", 0);
        if (cartCountView == null) {
            cartCountView = new CartCountView(this, cartView, cartCount);
        } else {
            cartCountView.setCartCount(cartCount);
        }
        setCartCount();
        super.onResume();
    }

    @Override
    protected void onStop() {
        ImageLoaderUtil.stop();
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Image loading is paused with the screen here and stopped in onStop, both through
        // ImageLoaderUtil.
        ImageLoaderUtil.pause();
        super.onPause();
    }

    /**
     * Adapter for the related-goods row. Each cell shows price, title and a picture sized
     * itemWidth by itemWidth × 4/3, and tapping it opens another GoodsDetailActivity with only
     * goodsid, so that screen loads by id.
     */
    private class MoGouTjImagesAdapter extends BaseAdapter {
        private List<GoodsObj> images = null;
        private Context context;
        private int itemWidth;

        public MoGouTjImagesAdapter(Context context, List<GoodsObj> ls_tuijian, int itemWidth) {
            this.context = context.getApplicationContext();
            images = ls_tuijian;
            this.itemWidth = itemWidth;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the GoodsObj.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled cells reuse their ViewHolder; the click listener is set again on each bind
            // so it refers to the current model.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.horizontal_listview_item, (ViewGroup) null, false);
                holder = new ViewHolder();
                holder.imagesView = (ImageView) convertView.findViewById(R.id.vp_image);
                holder.txtprice = (TextView) convertView.findViewById(R.id.txtprice);
                holder.txttitles = (TextView) convertView.findViewById(R.id.txttitles);
                holder.lin = (LinearLayout) convertView.findViewById(R.id.lin);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final GoodsObj model = images.get(position);
            holder.txtprice.setText("￥" + model.getPrice());
            holder.txttitles.setText(model.getTitle());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imagesView.getLayoutParams();
            params.width = itemWidth;
            params.height = (itemWidth * 4 / 3);
            holder.imagesView.setLayoutParams(params);
            ImageLoaderUtil.loadNetImage(model.getPic(), holder.imagesView);
            holder.lin.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void OnSingleClick(View v) {
                    Intent intent = new Intent(GoodsDetailActivity.this, GoodsDetailActivity.class);
                    intent.putExtra("goodsid", String.valueOf(model.getId()));
                    startActivity(intent);

                }
            });

            return convertView;
        }

        private class ViewHolder {
            ImageView imagesView;
            LinearLayout lin;
            TextView txtprice;
            TextView txttitles;
        }
    }

    /**
     * Pager over the product images. setViewData must run before the pager is used, since
     * instantiateItem and destroyItem index the shared views list by position, and each page is
     * identified by its own view.
     */
    private class ViewPagerImagesAdapter extends PagerAdapter {

        public ViewPagerImagesAdapter(Activity context) {
        }

        @Override
        public int getCount() {
            // 0 when there is no detail or no images, which keeps the pager empty.
            return (mGoodsItemDetail != null && mGoodsItemDetail.getImages() != null && !mGoodsItemDetail.getImages().isEmpty()) ? //
            mGoodsItemDetail.getImages().size() : 0;// 获取图片数量
        }

        // 收集图片VIEW
        public void setViewData(Context context) {
            // Inflates one page per image at the pager's width and height, and makes each image
            // open PicActivity at its own index.
            LayoutInflater inflater = LayoutInflater.from(context);
            views.clear();
            final ArrayList<String> images = mGoodsItemDetail.getImages();
            for (int i = 0; i < images.size(); i++) {
                final int h = i;
                String url = images.get(i);
                View view = inflater.inflate(R.layout.goods_details_imageview, null);
                views.add(view);
                ImageView imageView = (ImageView) view.findViewById(R.id.img2);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                params.width = width;
                params.height = height;
                imageView.setLayoutParams(params);
                ImageLoaderUtil.loadNetImage(url, imageView);
                imageView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void OnSingleClick(View v) {
                        Intent intent = new Intent(GoodsDetailActivity.this, PicActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("pic_array", (ArrayList<String>) images);
                        bundle.putInt("position", h);
                        bundle.putString("url", String.format(CommDef.GOODS_URL, mGoodsItemDetail.getId()));
                        bundle.putString("title", mGoodsItemDetail.getBrand());
                        bundle.putString("content", mGoodsItemDetail.getTitle());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // addView throws when the view still has a parent; the exception is ignored and the
            // same view is returned.
            try {
                ((ViewPager) container).addView(views.get(position));
            } catch (Exception e) {
            }
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Adapter for the detail images as stacked views. Each image loads from mGoodsDetailObjArray
     * and is resized on load to the screen width at its own aspect ratio, and a tap opens
     * PicActivity at that index.
     */
    private class GoodsDetailImagesAdapter extends LinearLayoutBaseAdapter {

        private Context context;
        private List<String> images = null;

        public GoodsDetailImagesAdapter(Context context, List<? extends Object> list) {
            super(context, list);
            this.context = context.getApplicationContext();
            images = (List<String>) list;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public View getView(final int position) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.goods_detail_images, (ViewGroup) null, false);
            final ImageView imagesView = (ImageView) convertView.findViewById(R.id.goodsdetail_images);
            final String imageDetail = mGoodsDetailObjArray.get(position);
            ImageLoaderUtil.loadNetImage(imageDetail, imagesView, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {// 图片长宽自适应
                        int w = loadedImage.getWidth();
                        int h = loadedImage.getHeight();
                        int sw = CommUtils.getScreenWidth(context);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imagesView.getLayoutParams();
                        params.width = sw;
                        // Height is screen width × image height ÷ image width: a 750 × 1500 image
                        // on a 1080-wide screen becomes 1080 × 2160.
                        params.height = (int) ArithUtil.div(ArithUtil.mul(Double.valueOf(String.valueOf(sw)).doubleValue(), Double.valueOf(String.valueOf(h)).doubleValue()), Double
                                .valueOf(String.valueOf(w)).doubleValue());
                        imagesView.setLayoutParams(params);
                    }

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            }, null);
            imagesView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GoodsDetailActivity.this, PicActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("pic_array", (ArrayList<String>) mGoodsDetailObjArray);
                    bundle.putInt("position", position);
                    bundle.putString("url", String.format(CommDef.GOODS_URL, mGoodsItemDetail.getId()));
                    bundle.putString("title", mGoodsItemDetail.getBrand());
                    bundle.putString("content", mGoodsItemDetail.getTitle());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Detaches and destroys both WebViews, then clears mHandler so delayed title and countdown
     * messages do not run on a destroyed screen.
     */
    @Override
    public void onDestroy() {
        if (mWebViewGoodsDetail != null) {
            linear_mogou_xq.removeView(mWebViewGoodsDetail);
            mWebViewGoodsDetail.removeAllViews();
            mWebViewGoodsDetail.destroy();
            mWebViewGoodsDetail = null;
        }
        if (webviewtitle != null) {
            rel_title.removeView(webviewtitle);
            webviewtitle.removeAllViews();
            webviewtitle.destroy();
            webviewtitle = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 0 shows the view, 1 hides it, and any other value leaves it as it is.
     */
    public void setBackgroundBlack(View view, int what) {
        switch (what) {
            case 0:
                view.setVisibility(View.VISIBLE);
                break;
            case 1:
                view.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Called by the pop window on confirmation. It hides all_choice_layout, then for add_cart
     * shows a toast, reloads the badge from the saved cart_count and sends the add-cart broadcast;
     * for buy_now it passes the pop window's Productids to BuyNow. Other flags only hide the
     * layout.
     */
    @Override
    public void onClickOKPop(String flag, Productids productids, int cart_position) {
        setBackgroundBlack(all_choice_layout, 1);
        if (flag.equals("add_cart")) {// 加入购物车
            CommUtils.makeToast(this, "加入购物车成功");// 提示
            int cartCount = mSharedPreferences.getInt("cart_count", 0);
            if (cartCountView == null) {
                cartCountView = new CartCountView(this, cartView, cartCount);
            } else {
                cartCountView.setCartCount(cartCount);
            }
            sendBroadcast(new Intent("com.siren.siren.add.cart"));// 广播 通知购物车更新
        }

        else if (flag.equals("buy_now")) {// 立即购买
            BuyNow(productids);
        }

    }

    /**
     * 设置价格区间
     */
    private void setPriceSection() {
        // Shows the lowest SKU price, or lowest ~ highest when they differ: prices 99.0, 129.0 and
        // 99.0 give ￥99.0 ~ 129.0. With no SKUs it shows ￥0.
        if (ls != null && ls.size() > 0) {
            double defatult_min = Linq4j.asEnumerable(ls).min(new DoubleFunction1<Skus>() {
                @Override
                public double apply(Skus skus) {
                    return skus.getPrice();
                }
            });
            double defatult_max = Linq4j.asEnumerable(ls).max(new DoubleFunction1<Skus>() {
                @Override
                public double apply(Skus skus) {
                    return skus.getPrice();
                }
            });
            if (defatult_min == defatult_max) {
                mTvPrice.setText("￥" + defatult_min);
            } else {
                mTvPrice.setText("￥" + defatult_min + " ~ " + defatult_max);
            }
        } else {
            mTvPrice.setText("￥" + 0);
        }
    }

    /**
     * Ties an option button to its text; the color and size handlers compare that text with the
     * current selections.
     */
    private class GViewHolder {
        String text;
        RelativeLayout backgroundView;
        TextView nameView;
    }

}
