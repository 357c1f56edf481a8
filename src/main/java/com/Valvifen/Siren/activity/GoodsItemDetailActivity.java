/*
 * Shows one product's detail page. It loads the item by id, or by product number when the extra
 * type is "1". It then fills the image pager, the title, the parameter table, the size chart, the
 * HTML detail page, the related-goods row and the color and size chips. The selected color and
 * size resolve to an SKU, held in mSkus and copied into mProductids. The add-to-cart and buy-now
 * paths read that object, or open a BabyPopWindow when no SKU is chosen. Logged-in carts go to the
 * server; guest carts merge into the "cart_json" preference. SKU stock is reduced by the
 * quantities already in the server cart, starting each time from the stock first received.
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

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.Models.CartList;
import com.Valvifen.Siren.Models.GoodsItemDetail;
import com.Valvifen.Siren.Models.GoodsObj;
import com.Valvifen.Siren.Models.Operator;
import com.Valvifen.Siren.Models.Productids;
import com.Valvifen.Siren.Models.Skus;
import com.Valvifen.Siren.util.ArithUtil;
import com.Valvifen.Siren.util.CommDef;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.ConstantsField;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.util.LogUtil;
import com.Valvifen.Siren.util.NetWorkUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.StorageUtil;
import com.Valvifen.Siren.util.StringUtils;
import com.Valvifen.Siren.view.BabyPopWindow;
import com.Valvifen.Siren.view.CartCountView;
import com.Valvifen.Siren.view.LinearLayoutBaseAdapter;
import com.Valvifen.Siren.view.LinearLayoutForListView;
import com.Valvifen.Siren.view.OnSingleClickListener;
import com.Valvifen.Siren.view.PredicateLayout;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.Valvifen.Siren.view.ViewPagerScrollView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.hydromatic.linq4j.Linq4j;
import net.hydromatic.linq4j.function.DoubleFunction1;
import net.hydromatic.linq4j.function.Function1;
import net.hydromatic.linq4j.function.IntegerFunction1;
import net.hydromatic.linq4j.function.Predicate1;

/**
 * Implements BabyPopWindow.OnItemClickListener so that onClickOKPop receives the confirmation from
 * the pop window opened by runAddCart or rightNowBuy.
 */
public class GoodsItemDetailActivity extends BaseActivity implements
		BabyPopWindow.OnItemClickListener {

	/** 控件大小 **/
	private int width, height;

	/** 中间图片滚动条 **/
	private ViewPagerScrollView scrollView = null;

	/** 中间大图 **/
	private ViewPager vpImagesView = null;

	/** 大图标题 **/
	private TextView titleView = null;

	/** 商品 图片索引 **/
	private CirclePageIndicator indicatorView = null;

	/** 是否收藏 **/
	private ImageView isfavoriteView = null;

	/** 商品标签 **/
	private LinearLayout unity3d414LayoutView = null;

	/** 进度条 **/
	private ProgressLayoutView progressLayoutView = null;

	/** 商品详情 **/
	private GoodsItemDetail mGoodsItemDetail = null;

	/** 大图 适配器 **/
	private ViewPagerImagesAdapter imagesAdapter = null;

	/** 商品 图片 **/
	private ArrayList<String> mGoodsDetailObjArray = new ArrayList<String>();

	/** 商品 描述图 适配器 **/
	private GoodsDetailImagesAdapter goodsDetailObjAdapter = null;

	/** 购物车 计数器 **/
	private CartCountView cartCountView = null;

	/**
	 * Anchor view for the CartCountView badge, and the click target that opens CartActivity.
	 */
	private View cartView = null;

	/** 加载完成(没有请求错误) **/
	private boolean mLoadDataFinish = false;

	/** 大图集图 **/
	private LinearLayoutForListView goodsDetailImageListView = null;

	/**
	 * Parent of webviewtitle. onDestroy detaches the web view from it before destroying it.
	 */
	private LinearLayout rel_title;

	/** 全部规格布局 ***/
	private LinearLayout all_choice_layout = null;

	/** 商品的ID **/
	private String mGoodsid = "";

	/**
	 * lindesprice is revealed either directly when a plain-text title is shown, or by mHandler
	 * message 4 two seconds after the HTML title page finishes loading. goods_canshu is visible
	 * only when productinfo has data. goods_cmxx is visible only when a size image URL is present.
	 */
	private LinearLayout lindesprice, goods_canshu, goods_cmxx; // 图片布局参数对比

	/**
	 * Section containers made visible as their content arrives: gz at the end of initSizeAndColor,
	 * xq when the detail web page finishes, tj when related goods are rendered.
	 */
	private LinearLayout linear_mogou_gz, linear_mogou_xq, linear_mogou_tj;

	/**
	 * Tapping this starts the share flow: download the first product image, save it, then open the
	 * share sheet.
	 */
	private LinearLayout share_layout;

	/**
	 * Root container, given a white background in initView.
	 */
	private RelativeLayout relall;

	/**
	 * Related-goods grid. showReltiveGoods sets its column count to the number of items, so it
	 * lays them out in one row.
	 */
	private GridView gridView;

	/**
	 * Both buttons start disabled and are enabled in the finally block of the detail request only
	 * when mGoodsItemDetail was parsed.
	 */
	private TextView buy_now, addCartLayoutView; // 立即购买和加入购物车

	/**
	 * Created fresh each time add-to-cart or buy-now runs with no SKU selected. onClickOKPop
	 * receives its result.
	 */
	private BabyPopWindow popWindow;

	/** 颜色显示 ***/
	private PredicateLayout gridColorView = null;

	/** 参数规格显示 ***/
	private PredicateLayout gridSizeView = null;

	/** 购买商品 **/
	private Productids mProductids = new Productids();

	/**
	 * The SKU matching the selected color and size with stock above zero, or null. Every chip
	 * click recomputes it, and updateSkus then copies it into mProductids.
	 */
	private Skus mSkus = null;

	/** 选择类型 **/
	private String mSelectSepcification = null;

	/** 选择尺寸 **/
	private String mSelectSize = null;

	/** 无网络提示布局 **/
	private RelativeLayout mRelNoNetwrok;

	/** 或取规格的集合 **/
	private List<Skus> ls = new ArrayList<Skus>();

	/** 颜色集合 **/
	private List<String> colorList = new ArrayList<String>();

	/** 参数集合 **/
	private List<String> sizeList = new ArrayList<String>();

	/** ***购买数量的控件 **/
	private EditText mGoodsCountEditText = null;

	/**
	 * mUnderstockTV is the low-stock hint. The plus button shows it when the quantity already
	 * equals mStock and an SKU is selected; the other paths hide it.
	 */
	private TextView txttip, mUnderstockTV;

	/** ***库存 **/
	private int mStock = 999;

	/** ***产品数量 **/
	private int productCount = 0;

	/**
	 * mPriceTextView shows either the selected SKU's unit price or the min–max price range over
	 * all SKUs. tagpriceView is hidden in showData.
	 */
	private TextView mPriceTextView, tagpriceView;

	/**
	 * Quantity buttons wired in initSizeAndColor. They are usable only after the detail has
	 * loaded.
	 */
	private ImageView mMinusImageView, mAddImageView;
	/**
	 * Renders title_alias as HTML when the server sends one, in place of titleView.
	 */
	private WebView webviewtitle;
	/** 商详设计参数 **/
	private TextView txt_mm1, txt_tcw1, txt_clcj1, txt_syjj1, txt_cplb1,
			txt_jyxd1;
	/**
	 * Loads the bundled asset page. When that page finishes, it calls the page's onLoad with the
	 * '@'-joined detail image URLs.
	 */
	private WebView mWebViewGoodsDetail;

	/**
	 * URL of the first product image, used by the share flow. The text after its last '/' becomes
	 * the saved file name.
	 */
	String imgUrl = "";
	/**
	 * Preference file "siren" that holds the guest cart as "cart_json" and the total quantity as
	 * "cart_count".
	 */
	private SharedPreferences mSharedPreferences;
	/**
	 * "1" means the goodsid extra is a product number to look up with getGoodsItemDetailByQRcode.
	 * Any other value means it is the item id itself.
	 */
	private String type = "0";
	/**
	 * Product number sent to the QR lookup. It is set only when type is "1".
	 */
	private String producnumb = "";
	/** 商详连接 **/
	private String strUrl = "";
	/**
	 * Bundled HTML page that displays the detail images. It receives them through its JavaScript
	 * onLoad function.
	 */
	private String url = "file:///android_asset/listview.html";
	/**
	 * Server cart rows from the last successful ReadCar response. showCartCountAndMergeStock
	 * consumes them.
	 */
	private CartList mCartArray[];
	/**
	 * Both flags must be true before showReltiveGoods renders anything. The detail and related
	 * requests run in parallel and each one's completion calls showReltiveGoods, so whichever
	 * finishes last draws the grid.
	 */
	private boolean mGoodsDetailSuccess = false;
	private boolean mReltvieGoodsSuccess = false;
	/**
	 * Guest cart read back from "cart_json" when the badge count merges local and server carts.
	 */
	private ArrayList<Productids> localData=new ArrayList<Productids>();
	/**
	 * Server cart rows converted to Productids. It is cleared before each successful ReadCar parse
	 * and refilled by showCartCountAndMergeStock.
	 */
	private ArrayList<Productids> mServerCartList=new ArrayList<Productids>();
	/** SKU stock as first received from the server, before the cart is taken off. **/
	private Map<Skus, Integer> mSkuBaseStock = new IdentityHashMap<Skus, Integer>();

	/**
	 * UI-thread dispatcher. Message 1 updates the cart badge with the Integer in obj. Message 3
	 * opens PicActivity at the image index sent by the JavaScript bridge. Message 4 reveals the
	 * price layout.
	 */
	private Handler mHandler = new Handler() {

		// Overrides dispatchMessage rather than handleMessage, so every Message reaches this
		// switch directly, including any posted with a Runnable callback.
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The badge view is created on the first count and only updated afterwards.
				int cartCount = (Integer) msg.obj;
				if (cartCountView == null) {
					cartCountView = new CartCountView(
							GoodsItemDetailActivity.this, cartView, cartCount);
				} else {
					cartCountView.setCartCount(cartCount);
				}
				break;
			case 3:

				// Opening the viewer needs both the detail images and the parsed item, because the
				// title, content and share URL come from the item.
				if (mGoodsDetailObjArray != null && mGoodsDetailObjArray.size()>0&&mGoodsItemDetail != null) {
					Intent intent = new Intent(GoodsItemDetailActivity.this,
							PicActivity.class);
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("pic_array", mGoodsDetailObjArray);
					// obj is the string passed from JavaScript. It must hold a decimal integer, or
					// Integer.valueOf throws NumberFormatException.
					bundle.putInt("position", Integer.valueOf(String.valueOf(msg.obj)));
	                // The share link is CommDef.GOODS_URL formatted with the item id.
	                bundle.putString("url", String.format(CommDef.GOODS_URL, mGoodsItemDetail.getId()));
	                bundle.putString("title",mGoodsItemDetail.getBrand());
	                bundle.putString("content",mGoodsItemDetail.getTitle());
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			case 4:
				// Guards against the delayed message arriving when the layout field is null.
				if (lindesprice != null) {
					lindesprice.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.fragment_goods_detail);
		// Same preference file that runAddCart and getLocalData read for the guest cart.
		mSharedPreferences = getSharedPreferences("siren", Context.MODE_PRIVATE);
		Bundle bundle = getIntent().getExtras();
		// Falls back to "0" when no type extra is present, as with the related-goods intents built
		// in MoGouTjImagesAdapter.
		type = bundle.getString("type", "0");
		// The goodsid extra must be present. A missing value throws here. Surrounding whitespace
		// is trimmed.
		mGoodsid = bundle.getString("goodsid").toString().trim();
		// For a QR lookup, the same extra is the product number, and mGoodsid is replaced with the
		// real item id once the lookup finishes.
		if ("1".equals(type)) {
			producnumb = mGoodsid;
		}
		
		lindesprice = ((LinearLayout) findViewById(R.id.lindesprice));
		rel_title = ((LinearLayout) findViewById(R.id.rel_title));
		webviewtitle = (WebView) findViewById(R.id.webviewtitle);
		webviewtitle.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Waits 2000 ms after the HTML title renders before revealing the price block, by
				// posting message 4.
				mHandler.sendMessageDelayed(mHandler.obtainMessage(4), 2000);
			}
		});
		mGoodsCountEditText = (EditText) findViewById(R.id.edt_stock_count);
		scrollView = (ViewPagerScrollView) findViewById(R.id.scroll);
		// 设置滚下后出现的top
		ImageView imgtotop = (ImageView) findViewById(R.id.imgtotop);
		imgtotop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Jumps straight back to the top of the page when the floating top button is
				// tapped.
				scrollView.scrollTo(0, 0);
			}
		});
		// Passes the top button to the scroll view so the scroll view can control it.
		scrollView.setTopView(imgtotop);
		// 加入购物车
		addCartLayoutView = (TextView) findViewById(R.id.add_cart_layout);
		// Stays disabled until a detail response has produced mGoodsItemDetail.
		addCartLayoutView.setEnabled(false);
		// 立即购买
		buy_now = (TextView) findViewById(R.id.buy_now);
		buy_now.setEnabled(false);
		mWebViewGoodsDetail = (WebView) findViewById(R.id.webview); // 商品详情
		// JavaScript is required for the later "javascript:onLoad" call and for the IAndroid
		// bridge.
		mWebViewGoodsDetail.getSettings().setJavaScriptEnabled(true);
		mWebViewGoodsDetail.getSettings().setDefaultTextEncodingName("utf-8");
		mWebViewGoodsDetail.getSettings().setUseWideViewPort(true); // 自适应
		mWebViewGoodsDetail.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 自适应
		// The initial scale is a percentage, applied together with the wide viewport and
		// single-column layout set just above.
		mWebViewGoodsDetail.setInitialScale(5);
		mWebViewGoodsDetail.getSettings().setSupportZoom(false);
		mWebViewGoodsDetail.getSettings().setBuiltInZoomControls(false);
		mWebViewGoodsDetail.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Once the asset page has loaded, hands it strUrl as a single-quoted JavaScript
				// string. toJsStringContent escapes it first so quotes or other characters in the
				// URLs cannot end the literal early.
				mWebViewGoodsDetail.loadUrl("javascript:onLoad('"
						+ toJsStringContent(strUrl) + "')");
				linear_mogou_xq.setVisibility(View.VISIBLE);
			}
		});

		// 商品详情中图片大图展示的时候
		mWebViewGoodsDetail.addJavascriptInterface(new Operator(
				new Operator.onJSClick() {
					@Override
					public void onClick(String string) {
						// Bridge callbacks arrive off the UI thread, so the tapped image index is
						// posted to mHandler as message 3 instead of starting an activity here.
						Message m = Message.obtain();
						m.what = 3;
						m.obj = string;
						mHandler.sendMessage(m);
					}
				}), "IAndroid");
		txt_mm1 = ((TextView) findViewById(R.id.txt_mm1)); // 面料
		txt_tcw1 = ((TextView) findViewById(R.id.txt_tcw1)); // 填充物
		txt_clcj1 = ((TextView) findViewById(R.id.txt_clcj1)); // 材料成分
		txt_syjj1 = ((TextView) findViewById(R.id.txt_syjj1)); // 适用季节
		txt_cplb1 = ((TextView) findViewById(R.id.txt_cplb1)); // 产品类别
		txt_jyxd1 = ((TextView) findViewById(R.id.txt_jyxd1)); // 洗涤方式

		initView();

		// Without a network the page shows only the retry layout. The retry button reloads once
		// the network is back.
		if (!NetWorkUtils.checkNetState(this)) {
			noNetWhen();
		} else {
			mRelNoNetwrok.setVisibility(RelativeLayout.GONE);
			loadDataFromServer();
		}
	}

	private static String toJsStringContent(String value) {
		// A null value becomes an empty string, so onLoad receives ''.
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// The c < 128 test comes first, so a non-ASCII letter is escaped even though
			// isLetterOrDigit accepts it.
			if (c < 128 && (Character.isLetterOrDigit(c)
					|| "./:-_@?=&,~+#;".indexOf(c) >= 0)) {
				sb.append(c);
			} else {
				// Works per UTF-16 char, so a character outside the Basic Multilingual Plane comes
				// out as two escapes, one per surrogate.
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	private void noNetWhen() {
		// Hides the whole content scroll view and shows the offline layout with its retry button.
		mRelNoNetwrok.setVisibility(RelativeLayout.VISIBLE);
		scrollView.setVisibility(View.GONE);

		findViewById(R.id.txtLoadAgain).setOnClickListener(
				new OnSingleClickListener() {

					@Override
					public void OnSingleClick(View v) {
						// The retry button does nothing while the network is still down. Once the
						// network is back, it hides the offline layout and repeats the full detail
						// load.
						if (NetWorkUtils.checkNetState(GoodsItemDetailActivity.this)) {
							mRelNoNetwrok
									.setVisibility(RelativeLayout.GONE);
							loadDataFromServer();
						}
					}
				});
	}

	private void detach() {
		// Closes this screen. The back button and the delisted-item dialog use it.
		GoodsItemDetailActivity.this.finish();
	}

	public void goToLogin() {
		// Opens the login screen with a plain startActivity, so onActivityResult is not called
		// when that screen closes.
		Intent intent = new Intent(GoodsItemDetailActivity.this,
				LoginActivity.class);
		startActivity(intent);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initView() {

		all_choice_layout = ((LinearLayout) findViewById(R.id.all_choice_layout)); // 全部规格布局

		relall = ((RelativeLayout) findViewById(R.id.relall));
		relall.setBackgroundColor(Color.parseColor("#ffffff"));
		mRelNoNetwrok = ((RelativeLayout) findViewById(R.id.rlNoNetwrok));
		txttip = ((TextView) findViewById(R.id.goods_state));
		mUnderstockTV = ((TextView) findViewById(R.id.understock));
		// 商详 改 参数对比标签和参数对比图片
		goods_canshu = ((LinearLayout) findViewById(R.id.goods_canshu));
		goods_cmxx = ((LinearLayout) findViewById(R.id.goods_cmxx));

		linear_mogou_gz = ((LinearLayout) findViewById(R.id.linear_mogou_gz));
		// 详情
		linear_mogou_xq = ((LinearLayout) findViewById(R.id.linear_mogou_xq));
		linear_mogou_tj = ((LinearLayout) findViewById(R.id.linear_mogou_tj));
		// 蘑菇推介
		gridView = (GridView) findViewById(R.id.grid);
		LinearLayout backView = (LinearLayout) findViewById(R.id.back);
		backView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GoodsItemDetailActivity.this.detach();
			}
		});
		// 购物车
		cartView = (View) findViewById(R.id.cart);

		cartView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void OnSingleClick(View v) {
				goToCartActivity();
			}
		});

		// 大图
		vpImagesView = (ViewPager) findViewById(R.id.vp_image);
		// The image pager is as wide as the device and 4/3 as tall. For example, a 1080 px wide
		// screen gives a 1440 px tall pager. The same width and height are applied to every page
		// image.
		RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) vpImagesView
				.getLayoutParams();
		width = CommUtils.getDeviceWidth(GoodsItemDetailActivity.this);
		height = CommUtils.getDeviceWidth(GoodsItemDetailActivity.this) * 4
				/ 3;
		rllp.width = width;
		rllp.height = height;
		vpImagesView.setLayoutParams(rllp);

		// 商品标签
		unity3d414LayoutView = (LinearLayout) findViewById(R.id.unit_layout);
		// Gives the tag layout a click listener with an empty body. The layout is hidden right
		// after.
		unity3d414LayoutView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// 隐藏的
		unity3d414LayoutView.setVisibility(View.GONE);
		// 进度条
		progressLayoutView = (ProgressLayoutView) findViewById(R.id.progress_layout);

		titleView = (TextView) findViewById(R.id.title); // 商品标题
		mPriceTextView = (TextView) findViewById(R.id.price);
		tagpriceView = (TextView) findViewById(R.id.tagprice);
		isfavoriteView = (ImageView) findViewById(R.id.isfavorite);

		LinearLayout isfavoriteLayoutView = (LinearLayout) findViewById(R.id.isfavorite_layout); // 添加收藏按钮

		isfavoriteLayoutView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void OnSingleClick(View v) {
				// Looks up the heart icon again before toggling, so the network callbacks update
				// the current view.
				isfavoriteView = (ImageView) findViewById(R.id.isfavorite);
				// Guests are sent to the login screen instead of toggling the favorite.
				if (CommUtils.isLogin(GoodsItemDetailActivity.this)) {
					updateFavGoods();
				} else {
					goToLogin();
				}
			}
		});

		share_layout = ((LinearLayout) findViewById(R.id.share_layout)); // 分享
		share_layout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void OnSingleClick(View v) {
				// Sharing before the detail has loaded does nothing.
				if (mGoodsItemDetail == null) {
					return;
				}
				// The first product image is the one shared. With no images, imgUrl keeps its
				// previous value, which starts as "".
				if (mGoodsItemDetail.getImages().size() > 0) {
					imgUrl = mGoodsItemDetail.getImages().get(0);
				}
				ImageView iv_down_image = (ImageView) findViewById(R.id.iv_down_image);
				ImageLoaderUtil.loadNetImage(imgUrl, iv_down_image,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String arg0, View arg1) {
							}

							@Override
							public void onLoadingFailed(String arg0,
									View arg1, FailReason arg2) {
								// A failed image download posts message 6 to the share handler,
								// which shows a share-failure toast.
								handler.sendMessage(handler
										.obtainMessage(6));
							}

							@Override
							public void onLoadingComplete(String arg0,
									View arg1, Bitmap bitmap) {
								// The local path is IMAGE_PATH plus the text after the URL's last
								// '/'. For example, ".../p/b.jpg" is saved as IMAGE_PATH +
								// "b.jpg". The bitmap is written there before the share sheet
								// opens with that path.
								String imagePath = StorageUtil.IMAGE_PATH
										+ imgUrl.substring(imgUrl
												.lastIndexOf("/") + 1);
								StorageUtil.saveBitmap(bitmap,
										StorageUtil.IMAGE_PATH, imgUrl
												.substring(imgUrl
														.lastIndexOf("/") + 1));
								// 调用分享
								share(mGoodsItemDetail.getBrand(), imagePath,
										String.format(CommDef.GOODS_URL,
												mGoodsItemDetail.getId()),
										mGoodsItemDetail.getTitle());
							}

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {
							}
						}, null);

			}
		});

		addCartLayoutView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void OnSingleClick(View v) {

				// An empty or "0" quantity is reset to "1" before anything else, so the later code
				// never sees an empty quantity.
				if ("".equals(mGoodsCountEditText.getText().toString())
						|| "0".equals(mGoodsCountEditText.getText().toString())) {
					mGoodsCountEditText.setText("1");
				}
				// Ignored until a detail response with RetCode 0 has been parsed.
				if (mLoadDataFinish) {
					// When the item has a restricted-area notice, the user must confirm it in a
					// dialog before the cart action runs.
					if (mGoodsItemDetail.getForbid_area() != null
							&& !"".equals(mGoodsItemDetail.getForbid_area())) {

						createDialog(mGoodsItemDetail.getForbid_area(), v,
								"add_cart");

					} else {
						runAddCart(v);
					}

				}
			}
		});

		buy_now.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void OnSingleClick(View v) {

				// Same quantity normalisation and restricted-area confirmation as add-to-cart, but
				// leading to runBuyNow.
				if ("".equals(mGoodsCountEditText.getText().toString())
						|| "0".equals(mGoodsCountEditText.getText().toString())) {
					mGoodsCountEditText.setText("1");
				}

				if (mLoadDataFinish) {

					if (mGoodsItemDetail.getForbid_area() != null
							&& !"".equals(mGoodsItemDetail.getForbid_area())) {

						createDialog(mGoodsItemDetail.getForbid_area(), v,
								"buy_now");
					} else {
						runBuyNow();
					}

				}

			}
		});

		// 详情
		goodsDetailImageListView = (LinearLayoutForListView) findViewById(R.id.goods_detail_image_list);

		// Starts the page at the top.
		scrollView.smoothScrollTo(0, 0);
	}

	private void createDialog(String area, final View view, final String flag) {

		final android.app.AlertDialog dlg = new AlertDialog.Builder(GoodsItemDetailActivity.this).create();
		dlg.setView(LayoutInflater.from(GoodsItemDetailActivity.this)
				.inflate(R.layout.area_dialog, null));
		dlg.show();

		Window window = dlg.getWindow();
		window.setGravity(Gravity.CENTER);

		// The layout is set on the window after show(), and the text views are then found through
		// the window, not through the inflated view passed to setView.
		window.setContentView(R.layout.area_dialog);

		android.view.WindowManager.LayoutParams layparam = window
				.getAttributes();

		// Stretches the dialog to the full display width.
		layparam.width = getWindowManager().getDefaultDisplay().getWidth();

		window.setAttributes(layparam);

		TextView txttp2 = (TextView) window.findViewById(R.id.txttp2);
		TextView txttp3 = (TextView) window.findViewById(R.id.txttp3);
		txttp2.setText(area);
		// flag picks both the question shown and the action that OK runs.
		if ("add_cart".equals(flag)) {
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
				if ("add_cart".equals(flag)) {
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

	public void runAddCart(View v) {
		// With an SKU chosen, the quantity and image are copied into mProductids, and the item
		// goes to the server cart for logged-in users or into "cart_json" for guests. With no SKU
		// chosen, the selection pop window opens instead.
		if (mSkus != null) {
			// Stock exactly 0 is refused with a toast.
			if (mSkus.getStock() == 0) {
				CommUtils.makeToast(GoodsItemDetailActivity.this, "库存不足");
			} else {

				String imgUrl = "";
				if (mGoodsItemDetail.getImages().size() > 0) {
					imgUrl = mGoodsItemDetail.getImages().get(0);
					mProductids.setImage(imgUrl);

				}
				CommUtils.makeToast(GoodsItemDetailActivity.this, "执行加入购物车操作");
				// Paired with the decrement after the try block, which runs whether or not the try
				// succeeds.
				progressLayoutView.increaseProgressRef();
				try {
					SharedPreferences sp = getSharedPreferences("siren",
							Context.MODE_PRIVATE);
					// "[]" is the default, so a guest with no saved cart parses to an empty array.
					String cartJson = sp.getString("cart_json", "[]");
					ObjectMapper om = new ObjectMapper();
					ArrayList<Productids> productidsArray = new ArrayList<Productids>();

					String count = "";
					// An empty quantity field counts as 1.
					if (mGoodsCountEditText.getText().toString().equals("")) {
						count = "1";
					} else {
						count = mGoodsCountEditText.getText().toString();
					}
					if (count == "0") {
						count = "1";
					}

					// parseInt throws if the field holds a non-numeric string. The catch below
					// swallows that and the item is not added.
					mProductids.setCount(Integer.parseInt(count));
					mProductids.setPinpaiid(mGoodsItemDetail.getPinpai_id());
					// 购物车

					productidsArray.add(mProductids);

					// Logged-in users send only the new item. The server cart is read back in
					// setCart's onFinish.
					if (CommUtils.isLogin(GoodsItemDetailActivity.this)) {

						asyncCart(productidsArray);

					} else {
						// Merges the new item with the saved guest cart. mProductids is the first
						// list element. A saved entry with the same id and skuid, where both
						// stature values are null, adds its count into mProductids. Every other
						// non-null entry is appended. For example, a saved {id 5, sku 7, count 2}
						// plus an add of 1 gives one entry with count 3.
						Productids[] resultArray = om.readValue(cartJson,
								Productids[].class);
						for (Productids temp : resultArray) {
							if (temp != null) {
								if (mProductids.getStature() == null
										&& temp.getStature() == null
										&& mProductids.getId() == temp.getId()
										&& mProductids.getSkuid() == temp
												.getSkuid()) {

									mProductids.setCount(mProductids.getCount()
											+ temp.getCount());
								} else {
									productidsArray.add(temp);
								}
							}
						}

						// cart_count is the total quantity across all entries, not the number of
						// entries. For example, counts 3 and 2 store 5.
						int cartCount = 0;
						for (Productids productids : productidsArray) {
							cartCount += productids.getCount();
						}

						String cartJson1 = om
								.writeValueAsString(productidsArray);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("cart_json", cartJson1);
						editor.putInt("cart_count", cartCount);
						// commit() writes synchronously, so setCartCount on the next lines reads
						// the new total.
						editor.commit();
						
						CommUtils.makeToast(GoodsItemDetailActivity.this,
								"加入购物车成功");
						setCartCount();
					}

					// Sent after both paths, including the logged-in path before the server has
					// replied.
					sendBroadcast(new Intent("com.siren.siren.add.cart"));

				} catch (Exception e) {
					e.printStackTrace();
				}
				progressLayoutView.decreaseProgressRef();
			}
		} else {
			if (mGoodsItemDetail != null) {
				String imgUrl = "";
				if (mGoodsItemDetail.getImages().size() > 0) {
					imgUrl = mGoodsItemDetail.getImages().get(0);
				}
				// Integer.valueOf requires mGoodsid to be numeric. For QR lookups it becomes the
				// real item id when the lookup finishes.
				popWindow = new BabyPopWindow(GoodsItemDetailActivity.this,
						"add_cart", Integer.valueOf(mGoodsid),
						imgUrl, mGoodsItemDetail, 0, 0, 0);
				popWindow.setOnItemClickListener(GoodsItemDetailActivity.this);
				// Shows the all_choice_layout overlay. onClickOKPop hides it again.
				setBackgroundBlack(all_choice_layout, 0);
				popWindow.showAsDropDown(v);
			}
		}
	}

	public void runBuyNow() {
		// 验证是否登录
		if (!CommUtils.isLogin(GoodsItemDetailActivity.this)) {
			goToLogin();
		} else {
			if (mSkus != null) {
				BuyNow(mProductids);
			} else {
				rightNowBuy();
			}
		}
	}

	public void asyncCart(ArrayList<Productids> productidsArray) {
		// Builds the request body by hand as {"prodata":{"id|skuid":count,...},"type":1}. For
		// example, items (5, sku 7, 3) and (5, sku 8, 1) produce
		// {"prodata":{"5|7":3,"5|8":1},"type":1}. A null or empty list sends nothing.
		if (productidsArray != null && productidsArray.size() > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("{");
			sb.append("\"prodata\":");
			int len = productidsArray.size();
			for (int i = 0; i < len; i++) {
				Productids modle = productidsArray.get(i);
				// The inner object opens on the first item and closes with "}," on the last, so
				// the "type" field can follow directly.
				if (i == 0) {
					sb.append("{");
				}
				String str = "\"" + modle.getId() + "|" + modle.getSkuid()
						+ "\":" + modle.getCount();
				sb.append(str);
				if (i != (len - 1)) {
					sb.append(",");
				}
				if (i == (len - 1)) {
					sb.append("},");
				}
			}

			sb.append("\"type\":");
			sb.append(1);
			sb.append("}");

			setCart(sb.toString());
		}

	}

	public void setCart(String prodata) {
		// RetCode 0 in the reply means success and shows a toast. Other codes and failures are
		// only logged or ignored. onFinish reloads the cart count in every case.
		RequestHelper.setCart(GoodsItemDetailActivity.this,
				prodata, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						LogUtil.i("xx", "购物车设置结果_net=" + response);
						try {
							ObjectMapper om = new ObjectMapper();
							int retCode = om.readTree(response)
									.findValue("RetCode").asInt();
							if (retCode == 0) {
								LogUtil.i("xx", "加入购物车成功_net");
								CommUtils.makeToast(GoodsItemDetailActivity.this,
										"加入购物车成功");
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

	public void setCartCount() {
		// Logged-in users get the badge count from the server cart through
		// showCartCountAndMergeStock. A non-zero RetCode sets the badge to 0, and a parse error
		// falls back to the stored guest count. Guests always use the stored count.
		if (CommUtils.isLogin(GoodsItemDetailActivity.this)) {
			RequestHelper.ReadCar(GoodsItemDetailActivity.this,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							try {
								ObjectMapper om = new ObjectMapper();

								JsonNode jn = om.readTree(response);

								int retCode = jn.findValue("RetCode").asInt();

								if (retCode == 0) {

									JsonNode cart = jn.findValue("data");
									// Cleared before parsing, because showCartCountAndMergeStock
									// appends every row to this list again.
									mServerCartList.clear();
									mCartArray = om.readValue(cart.toString(),
											CartList[].class);
									showCartCountAndMergeStock();
								} else {
									Message msg = Message.obtain();
									msg.what = 1;
									msg.obj = 0;
									mHandler.sendMessage(msg);
								}
							} catch (Exception e) {
								LogUtil.i("xx", "error_x="+e.toString());
								setLocalCartCount();
							}
						}
					});
		} else {
			setLocalCartCount();
		}
	}
	
	/**
	 * Reconciles a local cart with a server cart by skuid. Each local item that matches a server
	 * item sets the first match's count to the local count, capped at that item's stock. Local
	 * items with no match are appended to the server list. For example, local (sku 7, count 5)
	 * against server (sku 7, stock 3) sets the server count to 3.
	 */
	public static ArrayList<Productids> combineList(List<Productids> local,
			List<Productids> server) {

		ArrayList<Productids> ls = new ArrayList<Productids>() {
		};
		if (local != null && local.size() > 0) {
			// When both lists have items, the server list and its elements are modified in place.
			// The result is a copy of the modified server list.
			if (server != null && server.size() > 0) {
				int len = local.size();
				for (int i = 0; i < len; i++) {
					Productids local_ps = local.get(i);
					
					// Copied to a final local so the anonymous predicate can read it.
					final int skuid = local_ps.getSkuid();
					
					List<Productids> lp = Linq4j.asEnumerable(server)
							.where(new Predicate1<Productids>() {
								@Override
								public boolean apply(Productids arg0) {
									return arg0.getSkuid() == skuid;
								}
							}).toList();
					if (lp != null && lp.size() > 0) {
						
						Productids server_ps = lp.get(0);
						if (local_ps.getCount() > server_ps.getStock()) {
							server_ps.setCount(server_ps.getStock());
						} else {
							server_ps.setCount(local_ps.getCount());
						}
					} else {
						// Adds directly to the server list passed in. When called with
						// mServerCartList, local-only items stay in that field afterwards.
						server.add(local.get(i));
					}
				}
				ls.addAll(server);
			} else {
				// With no server items, the result is the local items unchanged.
				ls.addAll(local);
			}
		} else {
			if (server != null && server.size() > 0) {
				ls.addAll(server);
			}
		}
		return ls;
	}

	private ArrayList<Productids> getLocalData(){
		ArrayList<Productids> ls=new ArrayList<Productids>();
		ls.clear();
		try{
			// Reads the guest cart and drops null entries. If the JSON cannot be parsed, the error
			// is logged and an empty list is returned.
			String productidsJson = mSharedPreferences.getString("cart_json", "[]");
			ObjectMapper om = new ObjectMapper();
			Productids[] resultArray = om.readValue(productidsJson,Productids[].class);

			for (int i = 0; i < resultArray.length; i++) {
				if (resultArray[i] != null) {
					ls.add(resultArray[i]);
				}
			}
		}catch(Exception e){
			Log.i("xx", "error1="+e.toString());
			e.printStackTrace();
		}
		return ls;
	}
	
	public void setLocalCartCount() {
		
		// Uses the stored total quantity, 0 when unset, and posts it as badge message 1.
		int cartCount = mSharedPreferences.getInt("cart_count", 0);

		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = cartCount;
		mHandler.sendMessage(msg);
		
	}

	// 立即购买
	private void BuyNow(Productids productids2) {
		// The first image is stored on mProductids, while the Serializable passed to
		// ConfirmOrderActivity is the argument, which is the pop window's object when onClickOKPop
		// calls this.
		String imgUrl = "";
		if (mGoodsItemDetail.getImages().size() > 0) {
			imgUrl = mGoodsItemDetail.getImages().get(0);
			mProductids.setImage(imgUrl);

		}

		Intent intent = new Intent(GoodsItemDetailActivity.this,
				ConfirmOrderActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("productids", productids2);

		intent.putExtras(bundle);
		startActivity(intent);
	}

	// 打开购物车
	private void goToCartActivity() {
		Intent intent = new Intent(GoodsItemDetailActivity.this,
				CartActivity.class);
		Bundle bundle = new Bundle();
		// Both extras are sent as true to CartActivity.
		bundle.putBoolean("finish", true);
		bundle.putBoolean("show", true);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void updateFavGoods() {
		// Does nothing before the detail has loaded.
		if (mGoodsItemDetail == null) {
			return;
		}
		// Isfavorite 0 means add, 1 means remove. Any other value does nothing. On RetCode 0 the
		// flag, the heart icon and likenum change together, by +1 or −1. Other codes are shown
		// through makeToast(int).
		if (mGoodsItemDetail.getIsfavorite() == 0) {// 添加
			RequestHelper.addFavGoods(GoodsItemDetailActivity.this,
					mGoodsItemDetail.getId(), new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							try {
								ObjectMapper om = new ObjectMapper();

								int retCode = om.readTree(response)
										.findValue("RetCode").asInt();

								if (retCode == 0) {
									mGoodsItemDetail.setIsfavorite(1); // 添加收藏
									isfavoriteView
											.setImageResource(R.drawable.mogou_like2);

									mGoodsItemDetail
											.setLikenum(mGoodsItemDetail
													.getLikenum() + 1);
								} else {
									CommUtils.makeToast(
											GoodsItemDetailActivity.this, retCode);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							CommUtils.makeToast(GoodsItemDetailActivity.this, "网络连接失败");
						}
					});

		} else if (mGoodsItemDetail.getIsfavorite() == 1) {// 删除
			RequestHelper.removeFavGoods(GoodsItemDetailActivity.this,
					mGoodsItemDetail.getId(), new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							try {
								ObjectMapper om = new ObjectMapper();

								int retCode = om.readTree(response)
										.findValue("RetCode").asInt();

								if (retCode == 0) {
									mGoodsItemDetail.setIsfavorite(0);
									isfavoriteView
											.setImageResource(R.drawable.mogou_like1);
									mGoodsItemDetail
											.setLikenum(mGoodsItemDetail
													.getLikenum() - 1);
								} else {
									CommUtils.makeToast(
											GoodsItemDetailActivity.this, retCode);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							CommUtils.makeToast(GoodsItemDetailActivity.this, "网络连接失败");
						}
					});
		}
	}

	// 立即购买
	public void rightNowBuy() {
		// Opens the selection pop window for buy-now, anchored below the buy button. It does
		// nothing before the detail has loaded.
		if (mGoodsItemDetail != null) {
			String imgUrl = "";
			if (mGoodsItemDetail.getImages().size() > 0) {
				imgUrl = mGoodsItemDetail.getImages().get(0);
			}

			popWindow = new BabyPopWindow(GoodsItemDetailActivity.this,
					"buy_now", Integer.valueOf(mGoodsid), imgUrl,
					mGoodsItemDetail, 0, 0, 0);
			popWindow.setOnItemClickListener(this);
			setBackgroundBlack(all_choice_layout, 0);
			popWindow.showAsDropDown(buy_now);
		}
	}

	void back() {
		// Shows a dialog that cannot be cancelled, for an item the server reports as delisted
		// (RetCode 23). Both its button and the back key close the whole screen.
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				GoodsItemDetailActivity.this);
			dialog.setTitle("亲,商品已下架");
			dialog.setNegativeButton("返回", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					GoodsItemDetailActivity.this.detach();
				}
			});
			dialog.setCancelable(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN
							&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						GoodsItemDetailActivity.this.detach();
					}
					// Returns true for every key, so no other key reaches the dialog while it is
					// shown.
					return true;
				}
			});
			dialog.show();
	}

	private void loadDataFromServerBy() {
		// Looks the item up by product number. Unlike loadDataFromServer, it requests related
		// goods only in onFinish, because the related-goods request needs the real item id that
		// this response supplies.
		progressLayoutView.increaseProgressRef();
		mLoadDataFinish = false;
		mGoodsDetailSuccess = false;
		RequestHelper.getGoodsItemDetailByQRcode(this, producnumb,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							// Set for any successful HTTP reply, even one with an error RetCode.
							// showReltiveGoods checks this flag.
							mGoodsDetailSuccess = true;
							scrollView.setVisibility(View.VISIBLE);
							LogUtil.i("xx", "response="+response);
							ObjectMapper om = new ObjectMapper();

							JsonNode jn = om.readTree(response);

							int retCode = jn.findValue("RetCode").asInt();

							if (retCode == 0) {
								mGoodsItemDetail = om.readValue(response,
										GoodsItemDetail.class);
								mLoadDataFinish = true;
								showData(om, jn);
							} else if (retCode == 23) {
								back();
							} else {
								CommUtils.makeToast(GoodsItemDetailActivity.this,
										retCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// The buttons follow whether an item has been parsed, including after
							// a parse exception.
							if (mGoodsItemDetail == null) {
								addCartLayoutView.setEnabled(false);
								buy_now.setEnabled(false);
							} else {
								addCartLayoutView.setEnabled(true);
								buy_now.setEnabled(true);
							}
							progressLayoutView.decreaseProgressRef();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(GoodsItemDetailActivity.this, "网络连接失败");
						progressLayoutView.decreaseProgressRef();
						noNetWhen();
					}

					@Override
					public void onFinish() {
						progressLayoutView.decreaseProgressRef();

						// Runs after the reply has been handled. For QR lookups, it swaps in the
						// real item id so that Integer.valueOf(mGoodsid) and the related-goods
						// request use it.
						if ("1".equals(type)
								&& mGoodsItemDetail != null) {
							mGoodsid = String.valueOf(mGoodsItemDetail.getId());
							getRelativeGoods();

						}
					}
				});
	}

	public void showData(ObjectMapper om, JsonNode jn) {
		// Fills the page from mGoodsItemDetail. Cart stock is merged first, so the SKU stock
		// values that initSizeAndColor's chip availability depends on are already reduced.
		// initSizeAndColor runs last.
		if (mGoodsItemDetail == null) {
			CommUtils.makeToast(GoodsItemDetailActivity.this, "商品已下架");
		} else {
			showCartCountAndMergeStock();
			imagesAdapter = new ViewPagerImagesAdapter(this);
			// setViewData must fill the views list before the adapter is attached, because
			// instantiateItem serves pages from that list.
			imagesAdapter.setViewData(this);
			vpImagesView.setAdapter(imagesAdapter);
			indicatorView = (CirclePageIndicator) findViewById(R.id.indicator);
			indicatorView.setPageColor(Color.parseColor("#A6A6A1")); // 未选中
			indicatorView.setFillColor(Color.parseColor("#654774")); // 选中
			indicatorView.setStrokeColor(getResources().getColor(
					R.color.transparent));
			indicatorView.setViewPager(vpImagesView);
			// The page dots appear only when there is more than one image.
			if (mGoodsItemDetail.getImages().size() > 1) {
				indicatorView.setVisibility(View.VISIBLE);
			} else {
				indicatorView.setVisibility(View.GONE);
			}
			// A non-empty HTML title replaces the plain title. In that case the price block waits
			// for the title page to finish and the handler delay.
			if (mGoodsItemDetail.getTitle_alias()!=null&&!"".equals(mGoodsItemDetail.getTitle_alias())) {
				webviewtitle.loadDataWithBaseURL(null, mGoodsItemDetail.getTitle_alias(), "text/html", "utf-8", null);
				titleView.setVisibility(View.GONE);
				webviewtitle.setVisibility(View.VISIBLE);
			} else {
				// Plain title is brand and title joined by three spaces, the title passed through
				// StringUtils.ToDBC.
				titleView.setText(mGoodsItemDetail.getBrand()+"   "+StringUtils.ToDBC(mGoodsItemDetail.getTitle()));
				titleView.setVisibility(View.VISIBLE);
				webviewtitle.setVisibility(View.GONE);
				if (lindesprice!=null) {
					lindesprice.setVisibility(View.VISIBLE);
				}
			}
			if (mGoodsItemDetail.getIsfavorite() == 0) { // 控制是否关注
				isfavoriteView.setImageResource(R.drawable.mogou_like1);
			} else if (mGoodsItemDetail.getIsfavorite() == 1) {
				isfavoriteView.setImageResource(R.drawable.mogou_like2);
			}

			tagpriceView.setVisibility(View.GONE);
			unity3d414LayoutView.setVisibility(View.GONE);
			JsonNode production = jn.path("productinfo");

			try {
				// productinfo counts as absent when it serializes as "[]" or "null", and then the
				// parameter table is hidden.
				if (production != null && !"[]".equals(production.toString())
						&& !"null".equals(production.toString())) {
					JsonNode jns = om.readTree(production.toString());
					// Each field shows empty text when its JSON value serializes as "null".
					// Otherwise it shows the node's text.
					txt_mm1.setText(jns.path("mianliao").toString()
							.equals("null") ? "" : jns.path("mianliao")
							.asText());
					txt_tcw1.setText(jns.path("filler").toString()
							.equals("null") ? "" : jns.path("filler")
							.asText());
					txt_clcj1
							.setText(jns.path("innertexture").toString()
									.equals("null") ? "" : jns
									.path("innertexture").asText());
					txt_syjj1.setText(jns.path("season").toString()
							.equals("null") ? "" : jns.path("season")
							.asText());
					txt_cplb1.setText(jns.path("prdclass").toString()
							.equals("null") ? "" : jns.path("prdclass")
							.asText());
					txt_jyxd1.setText(jns.path("washway").toString()
							.equals("null") ? "" : jns.path("washway")
							.asText());
					goods_canshu.setVisibility(View.VISIBLE);
				} else {
					goods_canshu.setVisibility(View.GONE);

				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("xx", "error2="+e.toString());
			}

			ImageView imageSize = (ImageView) findViewById(R.id.imageSize);
			// A null or empty size image hides the size chart section. Otherwise the image loads
			// and tapping it opens the viewer with that single image.
			if (mGoodsItemDetail.getSizeimage() == null || mGoodsItemDetail.getSizeimage().equals("")) {
				goods_cmxx.setVisibility(View.GONE);
			} else {
				imageSize.setFocusable(false);
				imageSize.setFocusableInTouchMode(false);
				ImageLoaderUtil.loadNetImage(mGoodsItemDetail.getSizeimage(), imageSize);
				goods_cmxx.setVisibility(View.VISIBLE);
				final ArrayList<String> ls = new ArrayList<String>();
				ls.add(mGoodsItemDetail.getSizeimage());
				imageSize.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GoodsItemDetailActivity.this,
									PicActivity.class);
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("pic_array", ls);
						bundle.putInt("position", 0);
						bundle.putString("url", String.format(CommDef.GOODS_URL,
								mGoodsItemDetail.getId()));
						bundle.putString("title",mGoodsItemDetail.getBrand());
		                bundle.putString("content",mGoodsItemDetail.getTitle());
		                intent.putExtras(bundle);
				        startActivity(intent);
					}
				});

			}
			// The detail images are appended to mGoodsDetailObjArray, which both the JavaScript
			// bridge and GoodsDetailImagesAdapter index.
			if (mGoodsItemDetail.getImagess()!=null&&mGoodsItemDetail.getImagess().size()>0) {
				mGoodsDetailObjArray.addAll(mGoodsItemDetail.getImagess());
			}

			if (mGoodsDetailObjArray != null && mGoodsDetailObjArray.size()>0) {
				StringBuilder sb = new StringBuilder();
				for (int i1 = 0; i1 < mGoodsDetailObjArray.size(); i1++) {
					sb.append(mGoodsDetailObjArray.get(i1) + "@");
				}
				strUrl = sb.toString();
				if (strUrl.endsWith("@")) {
					strUrl = strUrl.substring(0, strUrl.length() - 1);
				}
				mWebViewGoodsDetail.loadUrl(url);
			}
			// Also called here, because the related-goods response may have arrived before the
			// detail.
			showReltiveGoods();
			scrollView.smoothScrollTo(0, 0);
			initSizeAndColor();
		}
	}

	private void showCartCountAndMergeStock(){
		
		if (mCartArray != null&&mGoodsItemDetail != null&&mGoodsItemDetail.getSkus()!=null) {
			restoreSkuStock();

			for (CartList cartModel : mCartArray) {
				if (cartModel != null) {
					// A cart row whose quantity is above its stock kc is capped. For example,
					// pro_num "5" with kc "3" becomes "3". parseInt throws on a non-numeric field.
					if (Integer.parseInt(cartModel.getPro_num()) > Integer.parseInt(cartModel
							.getKc())) {
						cartModel.setPro_num(cartModel.getKc());
					}
					
					// Only rows for this product reduce the stock of the matching SKU. The ids are
					// compared as strings.
					if (cartModel.getPro_id().equals(mGoodsid)) {
						
						for (int k = 0; k < mGoodsItemDetail.getSkus().size(); k++) {
							Skus skus = mGoodsItemDetail.getSkus().get(k);
							if (("" + skus.getId()).equals(cartModel.getSkuid())) {
								// The remaining stock is the SKU stock minus the quantity in the
								// cart. For example, 10 in stock with 3 in the cart leaves 7,
								// which is written back to both the SKU and the row.
								int stock = skus.getStock()- Integer.parseInt(cartModel.getPro_num());
								skus.setStock(stock);
								cartModel.setKc("" + stock);
								mGoodsItemDetail.getSkus().set(k, skus);
							}
						}
					}
					
					// Every non-null row, for any product, becomes a Productids in
					// mServerCartList.
					mServerCartList.add(new Productids(cartModel
							.getPro_id(),
							cartModel.getSkuid(), cartModel
									.getPro_img(), cartModel
									.getPro_title(),
							cartModel.getYs(), cartModel
									.getCm(), cartModel
									.getPric(),
							cartModel.getPro_num(),
							cartModel.getBrand_title(),
							cartModel.getBrand_id(),
							cartModel.getKc()));
				}
			}
		}
		if(mServerCartList!=null&&mServerCartList.size()>0){
			int cartCount = mSharedPreferences.getInt("cart_count", 0);
			// A stored guest total of 0 means the badge shows the server quantity sum alone.
			if(cartCount==0){
				int count=Linq4j.asEnumerable(mServerCartList).sum(new IntegerFunction1<Productids>()
						{

							@Override
							public int apply(Productids arg0) {
								return arg0.getCount();
							}
							
						});
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = count;
				mHandler.sendMessage(msg);
			}else{
				
				localData.clear();
				localData=getLocalData();
				
				// Otherwise the guest cart is merged into the server list by skuid, and the merged
				// quantities are summed. If no local entries can be read, no badge message is
				// posted.
				if(localData!=null&&localData.size()>0){
					ArrayList<Productids> ls=combineList(localData,mServerCartList);
					int count=Linq4j.asEnumerable(ls).sum(new IntegerFunction1<Productids>()
					{
						@Override
						public int apply(Productids arg0) {
							return arg0.getCount();
						}
					});
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = count;
					mHandler.sendMessage(msg);
				}
			}
		}else{
			// With no server rows, the badge falls back to the stored guest total.
			setLocalCartCount();
		}
	}
	
	private void restoreSkuStock() {
		// Keyed by object identity. The first visit to an Skus instance records its server stock,
		// and later visits reset it to that value. For example, stock 10 with 3 in the cart
		// becomes 7 on every merge, never 4. A reloaded detail brings new instances and new
		// entries.
		for (Skus skus : mGoodsItemDetail.getSkus()) {
			Integer base = mSkuBaseStock.get(skus);
			if (base == null) {
				mSkuBaseStock.put(skus, skus.getStock());
			} else {
				skus.setStock(base);
			}
		}
	}

	private void loadDataFromServer() {
		// Type "1" uses the QR lookup. Otherwise the detail and related-goods requests start
		// together.
		progressLayoutView.increaseProgressRef();
		if ("1".equals(type)) {
			loadDataFromServerBy();
		} else {
			mLoadDataFinish = false;
			mGoodsDetailSuccess = false;

			// Same handling as the QR path: RetCode 0 parses and shows the item, 23 opens the
			// delisted dialog, and other codes show a toast. A network failure shows the offline
			// layout.
			RequestHelper.getGoodsItemDetail(this, mGoodsid,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {

							try {
								mGoodsDetailSuccess = true;
								scrollView.setVisibility(View.VISIBLE);
								mRelNoNetwrok
										.setVisibility(RelativeLayout.GONE);

								ObjectMapper om = new ObjectMapper();

								JsonNode jn = om.readTree(response);

								int retCode = jn.findValue("RetCode").asInt();

								if (retCode == 0) {
									mGoodsItemDetail = om.readValue(response,
											GoodsItemDetail.class);
									mLoadDataFinish = true;
									showData(om, jn);
								} else if (retCode == 23) {
									back();
								} else {
									CommUtils.makeToast(
											GoodsItemDetailActivity.this, retCode);
								}

							} catch (Exception e) {
								e.printStackTrace();
								Log.i("xx", "error1="+e.toString());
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
							CommUtils.makeToast(GoodsItemDetailActivity.this, "网络连接失败");
							noNetWhen();
						}

						@Override
						public void onFinish() {
							progressLayoutView.decreaseProgressRef();
						}
					});

			// Runs in parallel with the detail request. The two success flags make sure the grid
			// is drawn only after both have completed.
			getRelativeGoods();
		}
	}

	/**
	 * 大图 轮播适配器
	 */
	List<View> views = new ArrayList<View>();

	/**
	 * Pager adapter over pre-built page views. setViewData inflates one view per product image
	 * into the shared views list, and instantiateItem and destroyItem add and remove those same
	 * views.
	 */
	private class ViewPagerImagesAdapter extends PagerAdapter {
		public ViewPagerImagesAdapter(Activity context) {

		}

		@Override
		public int getCount() {
			// The page count follows the item's image list. It is 0 when the item or its images
			// are missing.
			if (mGoodsItemDetail != null
					&& mGoodsItemDetail.getImages() != null
					&& !mGoodsItemDetail.getImages().isEmpty())
				return mGoodsItemDetail.getImages().size();
			return 0;
		}

		public void setViewData(final Context context) {
			// Rebuilds the page list from scratch. Each image view gets the pager's width and
			// height, and tapping it opens PicActivity on the full image list at that page's
			// index.
			LayoutInflater inflater = LayoutInflater.from(context);
			views.clear();
			final ArrayList<String> images = mGoodsItemDetail.getImages();

			for (int i = 0; i < images.size(); i++) {
				// Final copy of the loop index for the click listener.
				final int h = i;
				String url = images.get(i);

				final View view = inflater.inflate(
						R.layout.goods_details_imageview, null);
				views.add(view);
				ImageView imageView = (ImageView) view.findViewById(R.id.img2);

				RelativeLayout.LayoutParams v1 = (RelativeLayout.LayoutParams) imageView
						.getLayoutParams();
				v1.width = width;
				v1.height = height;
				imageView.setLayoutParams(v1);

				ImageLoaderUtil.loadNetImage(url, imageView);
				imageView.setOnClickListener(new OnSingleClickListener() {

					@Override
					public void OnSingleClick(View v) {
						Intent intent = new Intent(GoodsItemDetailActivity.this,
								PicActivity.class);
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("pic_array", images);
						bundle.putInt("position", h);
						bundle.putString("url", String.format(CommDef.GOODS_URL, mGoodsItemDetail.getId()));
						bundle.putString("title",mGoodsItemDetail.getBrand());
		                bundle.putString("content",mGoodsItemDetail.getTitle());
						intent.putExtras(bundle);
						startActivity(intent);

					}
				});
			}

		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// addView throws if the page view is still attached to a parent. That exception is
			// swallowed and the same prebuilt view is returned.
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
			// Pages are the views themselves, so identity is enough to match them.
			return view == object;
		}
	}

	/**
	 * 商品 描述图 适配器
	 */

	private class GoodsDetailImagesAdapter extends LinearLayoutBaseAdapter {
		/**
		 * Backed by the list given to the constructor. getView, however, reads
		 * mGoodsDetailObjArray by position.
		 */
		private List<String> images = null;
		private Context context;

		/**
		 * The list is cast to List<String> without a check.
		 */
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
			// Returns the position itself, not the image URL.
			return position;
		}

		@Override
		public View getView(final int position) {
			View convertView = LayoutInflater.from(context).inflate(
					R.layout.goods_detail_images, null, false);
			final ImageView imagesView = (ImageView) convertView
					.findViewById(R.id.goodsdetail_images);
			String imageDetail = mGoodsDetailObjArray.get(position);
			ImageLoaderUtil.loadNetImage(imageDetail, imagesView,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							if (loadedImage != null) {
								int w = loadedImage.getWidth();
								int h = loadedImage.getHeight();
								int sw = CommUtils.getScreenWidth(context);
								RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imagesView
										.getLayoutParams();
								params.width = sw;
								// The height is ArithUtil.div(ArithUtil.mul(sw, h), w), where sw
								// is the screen width and w and h are the bitmap's width and
								// height, each converted to a double through its string form.
								params.height = (int) ArithUtil.div(ArithUtil
										.mul(Double.valueOf(String
												.valueOf(sw)), Double
												.valueOf(String.valueOf(h))),
										Double.valueOf(String.valueOf(w)));
								imagesView.setLayoutParams(params);
							}
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					}, null);

			// Opens the image viewer on all detail images at this row's position.
			imagesView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GoodsItemDetailActivity.this,
							PicActivity.class);
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("pic_array", mGoodsDetailObjArray);
					bundle.putInt("position", position);
					bundle.putString("url", String.format(CommDef.GOODS_URL, mGoodsItemDetail.getId()));
					bundle.putString("title",mGoodsItemDetail.getBrand());
	                bundle.putString("content",mGoodsItemDetail.getTitle());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			return convertView;
		}

	}

	/** 初始化规格选择 **/

	public void initSizeAndColor() {

		// 颜色的属性界面
		gridColorView = (PredicateLayout) findViewById(R.id.gridColor);

		// 参数的属性界面
		gridSizeView = (PredicateLayout) findViewById(R.id.gridSize);
		// Called once per successful detail. It resets mProductids to this item with quantity 1,
		// builds one chip per distinct color and size, shows the price range, and wires the
		// quantity controls.
		mMinusImageView = (ImageView) findViewById(R.id.minusIv);
		mAddImageView = (ImageView) findViewById(R.id.addIv);
		int id = mGoodsItemDetail.getId();
		mProductids.setId(id);
		mProductids.setImage("");
		mProductids.setTitle(mGoodsItemDetail.getTitle());
		mProductids.setPinpai(mGoodsItemDetail.getBrand());
		mProductids.setPinpaiid(mGoodsItemDetail.getPinpai_id());
		// Starts at quantity 1, and the image is left empty until add-to-cart or buy-now copies
		// the first image into it.
		mProductids.setCount(1);

		// 或许有多少条数据
		ls = mGoodsItemDetail.getSkus();
		// 区分颜色和参数分别存入不同的集合中去
		for (int i = 0, len = ls.size(); i < len; i++) {
			// Collects distinct colors and sizes in first-seen order. For example, SKUs (red,S),
			// (red,M) and (blue,S) give colors [red, blue] and sizes [S, M].
			if (!colorList.contains(ls.get(i).getColor_desc())) {
				colorList.add(ls.get(i).getColor_desc());
			}
			if (!sizeList.contains(ls.get(i).getSize())) {
				sizeList.add(ls.get(i).getSize());
			}
		}

		// Shows the min–max price before any SKU is chosen.
		setPriceSection();

		// 初始化颜色
		for (int i = 0, len = colorList.size(); i < len; i++) {
			// Every chip starts unselected and clickable, with grey text.
			GViewHolder holder = createAddCartItem(colorList.get(i));
			holder.backgroundView
					.setBackgroundResource(R.drawable.btn_no_selected);
			holder.nameView.setTextColor(Color.parseColor("#646464"));
			holder.backgroundView.setOnClickListener(colorOnClickListener);
			gridColorView.addView(holder.backgroundView);
		}

		// 初始化参数
		for (int i = 0, len = sizeList.size(); i < len; i++) {
			GViewHolder holder = createAddCartItem(sizeList.get(i));
			holder.backgroundView.setClickable(true);
			holder.backgroundView
					.setBackgroundResource(R.drawable.btn_no_selected);
			holder.nameView.setTextColor(Color.parseColor("#646464"));
			holder.backgroundView.setOnClickListener(sizeOnClickListener);
			gridSizeView.addView(holder.backgroundView);
		}

		// 监听输入框的改变事情（购买的数量）
		mGoodsCountEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int quantity = 0;
				if (s.length() >= 2 && s.toString().startsWith("0")) {
					String aa = s.toString().substring(1, s.toString().length());
					mGoodsCountEditText.setText(aa);
					mGoodsCountEditText.setSelection(mGoodsCountEditText
							.getText().toString().length());
				}
				String text = mGoodsCountEditText.getText().toString();

				if (!text.equals("")) {
					quantity = Integer.valueOf(text);
					showConfirmButton();
				}

				if (checkStock()) {
					if ("0".equals(text) || "".equals(text)) {
						hideConfirmButton();
					} else {
						if (mSelectSepcification != null
								&& mSelectSize != null) {
							showConfirmButton();
						} else {
							hideConfirmButton();
						}
					}

					// Quantities above mStock are clamped with a toast. For example, typing 9 with
					// 4 in stock sets the text to "4", which passes through the watcher again.
					if (quantity > mStock) {
						CommUtils.makeToast(GoodsItemDetailActivity.this,
								"库存不足,自动设置到最大库存");
						mGoodsCountEditText.setText(String.valueOf(mStock));
						quantity = mStock;
					}

					mProductids.setCount(quantity);

					// The label shows the SKU's unit price, not a total. Without an SKU it shows
					// the price range.
					if (mSkus != null) {
						double b = CommUtils.mul(mSkus.getPrice(),
								(double) mProductids.getCount()).doubleValue();
						b = mSkus.getPrice();
						mPriceTextView.setText("￥" + b);
					} else {
						setPriceSection();
					}

					// Keeps the cursor at the end after the text was rewritten.
					if (mGoodsCountEditText.getText().toString().length() > 0) {
						mGoodsCountEditText.setSelection(mGoodsCountEditText
								.getText().toString().length());
					}
				}

			}
		});

		// 设置减法操作
		mMinusImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int quantity = Integer.parseInt(mGoodsCountEditText.getText().toString().equals("")?"1":mGoodsCountEditText.getText().toString());

				if (quantity > 1) {
					quantity--;
					mGoodsCountEditText.setText(String.valueOf(quantity));
					mUnderstockTV.setVisibility(View.GONE);
					mProductids.setCount(quantity);
				}
			}
		});

		// 设置加法操作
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
					int quantity = Integer.parseInt(str);
					if (quantity < mStock) {
						quantity++;
						mGoodsCountEditText.setText(String.valueOf(quantity));
						mProductids.setCount(quantity);
					} else {
						CommUtils.makeToast(GoodsItemDetailActivity.this, "库存不足");
						if (mSkus != null) {
							mUnderstockTV.setVisibility(View.VISIBLE);
						} else {
							mUnderstockTV.setVisibility(View.GONE);
						}

					}
				}
			}
		});

		// The selection section becomes visible only after the chips exist.
		linear_mogou_gz.setVisibility(View.VISIBLE); // 规格布局
	}

	/**
	 * 判断是否选择类型和尺寸，库存
	 * */
	private boolean checkStock() {
		// Checks in order: color chosen, size chosen, SKU with stock above zero. Only the first
		// failure is reported, by a toast.
		boolean result = false;
		if (mSelectSepcification == null) {
			CommUtils.makeToast(GoodsItemDetailActivity.this, "请选择规格");
		} else if (mSelectSize == null) {
			CommUtils.makeToast(GoodsItemDetailActivity.this, "请选择参数");
		} else if (mSkus == null || mSkus.getStock() <= 0) {
			CommUtils.makeToast(GoodsItemDetailActivity.this, "库存不足");
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 库存小于等于0时调用hideConfirmButton，否则隐藏库存不足提示
	 */
	private void showConfirmButton() {
		// Only controls the low-stock hint. It hides the hint when mStock > 0 and otherwise calls
		// hideConfirmButton.
		if (mStock <= 0) {
			hideConfirmButton();
		} else {
			mUnderstockTV.setVisibility(View.GONE);
		}
	}

	// 隐藏库存不足提示
	private void hideConfirmButton() {
		// Hides the low-stock hint whatever mStock is.
		if (mStock <= 0) {
			mUnderstockTV.setVisibility(View.GONE);
		} else {
			mUnderstockTV.setVisibility(View.GONE);
		}
	}

	// 颜色点击事件
	private OnClickListener colorOnClickListener = new OnClickListener() {
		// Tapping the selected color clears it. Tapping another color selects it and re-marks the
		// size chips: sizes that have an in-stock SKU for the new color stay clickable, and the
		// rest turn light grey and unclickable. Untapped color chips follow whether they have
		// stock at the selected size. mSkus is then recomputed.
		@Override
		public void onClick(View v) {

			// Normalises an empty or "0" quantity to "1" first, because updateSkus parses the
			// field with Integer.valueOf.
			if ("".equals(mGoodsCountEditText.getText().toString())
					|| "0".equals(mGoodsCountEditText.getText().toString())) {
				mGoodsCountEditText.setText("1");
			}

			GViewHolder holder;
			// 总共读取颜色的集合
			for (int i = 0, sc = gridColorView.getChildCount(); i < sc; i++) {
				// holder is reused inside the nested loops for size and color chips. The outer
				// loop reads its own chip again through getTag at the start of each pass.
				holder = (GViewHolder) gridColorView.getChildAt(i).getTag();
				if (v == holder.backgroundView) {
					if (holder.text.equals(mSelectSepcification)) {
						mSelectSepcification = null;
						holder.backgroundView
								.setBackgroundResource(R.drawable.btn_no_selected);
						holder.nameView.setTextColor(Color.parseColor("#646464"));

						// Clearing the color while a size stays selected makes every color chip
						// clickable again only where the pair (color, selected size) has stock.
						// The selected size keeps its purple highlight.
						if (mSelectSize != null) {
							for (int j = 0, sc_size = gridSizeView
									.getChildCount(); j < sc_size; j++) {
								holder = (GViewHolder) gridSizeView
										.getChildAt(j).getTag();
								holder.backgroundView.setClickable(true);
								String size = holder.text;
								if (size.equals(mSelectSize)) {
									holder.backgroundView
											.setBackgroundResource(R.drawable.btn_selected);
									holder.nameView
											.setTextColor(Color.parseColor("#9164A6"));

									for (int m = 0; m < gridColorView
											.getChildCount(); m++) {
										holder = (GViewHolder) gridColorView
												.getChildAt(m).getTag();
										holder.backgroundView.setClickable(true);
										String color = holder.text;
										Skus sku = getSkusStock(color,
												mSelectSize);
										if (sku != null) {
											holder.backgroundView
													.setClickable(true);
											holder.backgroundView
													.setBackgroundResource(R.drawable.btn_no_selected);
											holder.nameView
													.setTextColor(Color
															.parseColor("#646464"));
										} else {
											holder.backgroundView
													.setClickable(false);
											holder.backgroundView
													.setBackgroundResource(R.drawable.btn_no_used);
											holder.nameView
													.setTextColor(Color
															.parseColor("#c8c8c8"));
										}
									}
								} else {
									holder.backgroundView
											.setBackgroundResource(R.drawable.btn_no_selected);
									holder.nameView
											.setTextColor(Color.parseColor("#646464"));
								}
							}
						} else {
							// With neither color nor size selected, every size chip becomes
							// clickable again.
							for (int j = 0, sc_size = gridSizeView
									.getChildCount(); j < sc_size; j++) {
								holder = (GViewHolder) gridSizeView
										.getChildAt(j).getTag();
								holder.backgroundView.setClickable(true);
								holder.backgroundView
										.setBackgroundResource(R.drawable.btn_no_selected);
								holder.nameView
										.setTextColor(Color.parseColor("#646464"));
							}
						}
					} else {
						mSelectSepcification = holder.text;
						holder.backgroundView
								.setBackgroundResource(R.drawable.btn_selected);
						holder.nameView.setTextColor(Color.parseColor("#9164A6"));

						for (int j = 0, sc_size = gridSizeView.getChildCount(); j < sc_size; j++) {
							holder = (GViewHolder) gridSizeView.getChildAt(j)
									.getTag();
							String size = holder.text;
							Skus sku = getSkusStock(mSelectSepcification, size);
							if (sku != null) {
								holder.backgroundView.setClickable(true);
								holder.backgroundView
										.setBackgroundResource(R.drawable.btn_no_selected);
								holder.nameView
										.setTextColor(Color.parseColor("#646464"));
								// The size that was already chosen keeps its selected style if it
								// is still available for the new color.
								if (size.equals(mSelectSize)) {
									holder.backgroundView
											.setBackgroundResource(R.drawable.btn_selected);
									holder.nameView
											.setTextColor(Color.parseColor("#9164A6"));
								}
							} else {
								holder.backgroundView.setClickable(false);
								holder.backgroundView
										.setBackgroundResource(R.drawable.btn_no_used);
								holder.nameView
										.setTextColor(Color.parseColor("#c8c8c8"));
							}
						}
					}
				} else {
					// Other color chips are greyed out when they have no stock at the selected
					// size.
					if (mSelectSize != null) {
						Skus sku = getSkusStock(holder.text, mSelectSize);
						if (sku != null) {
							holder.backgroundView.setClickable(true);
							holder.backgroundView
									.setBackgroundResource(R.drawable.btn_no_selected);
							holder.nameView
									.setTextColor(Color.parseColor("#646464"));
						} else {
							holder.backgroundView.setClickable(false);
							holder.backgroundView
									.setBackgroundResource(R.drawable.btn_no_used);
							holder.nameView
									.setTextColor(Color.parseColor("#c8c8c8"));
						}
					} else {
						holder.backgroundView.setClickable(true);
						holder.backgroundView
								.setBackgroundResource(R.drawable.btn_no_selected);
						holder.nameView.setTextColor(Color.parseColor("#646464"));
					}
				}
			}
			// The SKU is resolved only when both choices exist. Otherwise it becomes null and
			// updateSkus resets the price and the stock limit.
			if (mSelectSepcification != null && mSelectSize != null) {
				mSkus = getSkusStock(mSelectSepcification, mSelectSize);
			} else {
				mSkus = null;
			}
			updateSkus();
		}
	};

	// 参数集合事件
	private OnClickListener sizeOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			if ("".equals(mGoodsCountEditText.getText().toString())
					|| "0".equals(mGoodsCountEditText.getText().toString())) {
				mGoodsCountEditText.setText("1");
			}

			GViewHolder holder;
			for (int i = 0, sc = gridSizeView.getChildCount(); i < sc; i++) {
				holder = (GViewHolder) gridSizeView.getChildAt(i).getTag();
				if (v == holder.backgroundView) {
					if (holder.text.equals(mSelectSize)) {
						mSelectSize = null;
						holder.backgroundView
								.setBackgroundResource(R.drawable.btn_no_selected);
						holder.nameView.setTextColor(Color.parseColor("#646464"));

						// Clearing the size while a color stays selected re-marks the size chips
						// against that color.
						if (mSelectSepcification != null) {
							for (int j = 0; j < gridColorView.getChildCount(); j++) {
								holder = (GViewHolder) gridColorView
										.getChildAt(j).getTag();
								holder.backgroundView.setClickable(true);
								String color = holder.text;
								holder.backgroundView.setClickable(true);
								if (color.equals(mSelectSepcification)) {
									holder.backgroundView
											.setBackgroundResource(R.drawable.btn_selected);
									holder.nameView
											.setTextColor(Color.parseColor("#9164A6"));

									for (int m = 0, sc_size = gridSizeView
											.getChildCount(); m < sc_size; m++) {
										holder = (GViewHolder) gridSizeView
												.getChildAt(m).getTag();
										holder.backgroundView.setClickable(true);
										holder.nameView
												.setTextColor(Color
														.parseColor("#646464"));
										String size = holder.text;

										Skus sku = getSkusStock(
												mSelectSepcification, size);

										if (sku != null) {
											holder.backgroundView
													.setClickable(true);
											holder.backgroundView
													.setBackgroundResource(R.drawable.btn_no_selected);
											holder.nameView
													.setTextColor(Color
															.parseColor("#646464"));
										} else {
											holder.backgroundView
													.setClickable(false);
											holder.backgroundView
													.setBackgroundResource(R.drawable.btn_no_used);
											holder.nameView
													.setTextColor(Color
															.parseColor("#c8c8c8"));
										}
									}
								} else {
									holder.backgroundView
											.setBackgroundResource(R.drawable.btn_no_selected);
									holder.nameView
											.setTextColor(Color.parseColor("#646464"));
								}
							}
						} else {
							// With neither choice selected, every color chip is made clickable
							// again.
							for (int j = 0; j < gridColorView.getChildCount(); j++) {
								holder = (GViewHolder) gridColorView
										.getChildAt(j).getTag();
								holder.backgroundView.setClickable(true);
								holder.backgroundView
										.setBackgroundResource(R.drawable.btn_no_selected);
								holder.nameView
										.setTextColor(Color.parseColor("#646464"));
							}
						}
					} else {
						// Selecting a size greys out the colors that have no in-stock SKU at this
						// size.
						mSelectSize = holder.text;
						holder.backgroundView
								.setBackgroundResource(R.drawable.btn_selected);
						holder.nameView.setTextColor(Color.parseColor("#9164A6"));

						for (int j = 0; j < gridColorView.getChildCount(); j++) {
							holder = (GViewHolder) gridColorView.getChildAt(j)
									.getTag();
							String color = holder.text;
							Skus sku = getSkusStock(color, mSelectSize);
							if (sku != null) {
								holder.backgroundView.setClickable(true);
								holder.nameView
										.setTextColor(Color.parseColor("#646464"));
								holder.backgroundView
										.setBackgroundResource(R.drawable.btn_no_selected);

								// The chosen color keeps its selected style when still available.
								if (color.equals(mSelectSepcification)) {
									holder.backgroundView
											.setBackgroundResource(R.drawable.btn_selected);
									holder.nameView
											.setTextColor(Color.parseColor("#9164A6"));
								}

							} else {
								holder.backgroundView.setClickable(false);
								holder.backgroundView
										.setBackgroundResource(R.drawable.btn_no_used);
								holder.nameView
										.setTextColor(Color.parseColor("#c8c8c8"));
							}
						}
					}
				} else {
					// The remaining size chips follow whether the selected color has stock at each
					// size.
					if (mSelectSepcification != null) {
						Skus sku = getSkusStock(mSelectSepcification,
								holder.text);
						if (sku != null) {
							holder.backgroundView.setClickable(true);
							holder.backgroundView
									.setBackgroundResource(R.drawable.btn_no_selected);
							holder.nameView
									.setTextColor(Color.parseColor("#646464"));
						} else {
							holder.backgroundView.setClickable(false);
							holder.backgroundView
									.setBackgroundResource(R.drawable.btn_no_used);
							holder.nameView
									.setTextColor(Color.parseColor("#c8c8c8"));
						}
					} else {
						holder.backgroundView.setClickable(true);
						holder.backgroundView
								.setBackgroundResource(R.drawable.btn_no_selected);
						holder.nameView.setTextColor(Color.parseColor("#646464"));
					}
				}
			}
			// Same resolution rule as in the color handler.
			if (mSelectSepcification != null && mSelectSize != null) {
				mSkus = getSkusStock(mSelectSepcification, mSelectSize);
			} else {
				mSkus = null;
			}
			updateSkus();
		}
	};

	// 读取颜色集合数据显示列表用的，参数集合也是一样
	private GViewHolder createAddCartItem(String text) {
		// Inflates one chip. The grid handlers read the holder back through getTag on each grid
		// child and compare the clicked view with holder.backgroundView.
		GViewHolder holder = new GViewHolder();
		holder.text = text;

		View convertView = LayoutInflater.from(this).inflate(R.layout.style_obj, null, false);
		holder.backgroundView = (RelativeLayout) convertView
				.findViewById(R.id.background);
		holder.nameView = (TextView) convertView.findViewById(R.id.name);
		holder.nameView.setText(text);
		convertView.setTag(holder);

		return holder;
	}

	// 更新商品的参数数据
	private void updateSkus() {

		// With an SKU, copies its id, color, size, price and stock into mProductids. mStock is set
		// to the stock clamped at 0. A quantity above mStock is cut down, so text "6" with stock 4
		// becomes "4". Without an SKU, the price becomes 0, mStock returns to 999, and the range
		// label returns.
		if (mSkus != null) {
			mProductids.setSkuid(mSkus.getId());
			mProductids.setColor(mSkus.getColor());
			mProductids.setColorname(mSkus.getColor_desc());
			mProductids.setSize(mSkus.getSize());
			int i = mSkus.getStock();

			if (i < 0) {
				i = 0;
			}

			mStock = i;
			mProductids.setPrice(mSkus.getPrice());

			double b = CommUtils.mul(mSkus.getPrice(), (double) mProductids.getCount()).doubleValue();
			b = mSkus.getPrice();
			mPriceTextView.setText("￥" + b);

			// The click handlers have already turned an empty field into "1", so this parse gets
			// digits.
			int textCount = Integer.valueOf(mGoodsCountEditText.getText()
					.toString());
			if (textCount > mStock) {
				mStock = mStock;
				mGoodsCountEditText.setText(String.valueOf(mStock));
			}
			String text = mGoodsCountEditText.getText().toString();

			if ("0".equals(text) || "".equals(text)) {
				hideConfirmButton();
			} else {
				showConfirmButton();
			}
			mProductids.setStock(i);
		} else {
			// 999 is the quantity limit used while no SKU is selected.
			mProductids.setPrice(0);
			mStock = 999;
			mProductids.setStock(0);
			setPriceSection();
			hideConfirmButton();
		}
	}

	/**
	 * 根据颜色和参数获取有库存的规格
	 * 
	 * @param clolr
	 * @param size
	 * @return
	 */
	public Skus getSkusStock(final String clolr, final String size) {

		// Returns the first SKU with this exact color_desc and size and stock above 0, or null.
		// Stock here is already reduced by the server cart, so an SKU whose whole stock is in the
		// cart counts as unavailable, for example stock 3 with 3 in the cart.
		List<Skus> tmpList = Linq4j.asEnumerable(ls)
				.where(new Predicate1<Skus>() {

					@Override
					public boolean apply(Skus arg0) {
						return arg0.getColor_desc().equals(clolr)
								&& arg0.getSize().equals(size)
								&& arg0.getStock() > 0;
					}
				}).select(new Function1<Skus, Skus>() {
					@Override
					public Skus apply(Skus arg0) {
						return arg0;
					}
				}).toList();
		Skus sku = null;
		if (tmpList != null && tmpList.size() > 0) {

			sku = tmpList.get(0);
		}
		return sku;

	}

	/** 商品推荐 **/
	private List<GoodsObj> relativeGoodsArray = new ArrayList<GoodsObj>();

	// 查询商品推荐
	public void getRelativeGoods() {

		// Clears the success flag. It becomes true only on an HTTP success, whatever the RetCode.
		// onFinish always tries to render, and the render needs this flag and the detail flag.
		mReltvieGoodsSuccess = false;
		RequestHelper.getRelativeGoods(GoodsItemDetailActivity.this,
				mGoodsid, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							mReltvieGoodsSuccess = true;

							ObjectMapper om = new ObjectMapper();

							JsonNode jn = om.readTree(response);

							int retCode = jn.findValue("RetCode").asInt();

							if (retCode == 0) {
								JsonNode itemsJn = jn.findValue("items");

								GoodsObj[] resultArray = om.readValue(
										itemsJn.toString(), GoodsObj[].class);
								// Replaces the previous list. Null items are skipped.
								relativeGoodsArray.clear();

								for (GoodsObj goodsObj : resultArray) {
									if (goodsObj != null) {
										relativeGoodsArray.add(goodsObj);
									}
								}
							} else {
								CommUtils.makeToast(GoodsItemDetailActivity.this,
										retCode);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(GoodsItemDetailActivity.this, "网络连接失败");
					}

					@Override
					public void onFinish() {
						showReltiveGoods();
					}
				});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 3) {
				Platform plat = (Platform) msg.obj;
				if (!plat.getName().equals("Email")
						&& !plat.getName().equals("WechatFavorite")) {
					CommUtils.makeToast(GoodsItemDetailActivity.this,
							plat.getName() + "分享成功");
				}
			} else if (msg.what == 4) {
				Platform plat = (Platform) msg.obj;
				if (!plat.getName().equals("Email")
						&& !plat.getName().equals("WechatFavorite")) {
					CommUtils.makeToast(GoodsItemDetailActivity.this,
							plat.getName() + "分享取消");
				}
			} else if (msg.what == 5) {
				Platform plat = (Platform) msg.obj;
				if (!plat.getName().equals("Email")
						&& !plat.getName().equals("WechatFavorite")) {
					CommUtils.makeToast(GoodsItemDetailActivity.this,
							plat.getName() + "分享失败");
				}
			} else if (msg.what == 6) {
				CommUtils.makeToast(GoodsItemDetailActivity.this, "分享失败");
			}
		}
	};

	// 显示商品推荐
	public void showReltiveGoods() {

		// Draws the related-goods row only when both requests have succeeded and there is at least
		// one item. Three items fit the screen width at a time.
		if (relativeGoodsArray != null && relativeGoodsArray.size() > 0
				&& mReltvieGoodsSuccess && mGoodsDetailSuccess) {

			int size = relativeGoodsArray.size();

			int columns = 3;

			int spacingWidth = 6;
			// Item width is (screen width − 12) / 3, and the row width adds 6 px between items.
			// For example, 1080 px and 5 items give 356 px items, a 1804 px row and a 474 px
			// height.
			int itemWidth = (ConstantsField.devicePixelsWidth - 6 * 2) / columns;
			int gridviewWidth = itemWidth * size + (size - 1) * spacingWidth;

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					gridviewWidth, itemWidth * 4 / 3);
			gridView.setLayoutParams(params);

			gridView.setColumnWidth(itemWidth);
			gridView.setHorizontalSpacing(spacingWidth);
			gridView.setStretchMode(GridView.NO_STRETCH);
			// One column per item keeps every item on a single row.
			gridView.setNumColumns(size);

			MoGouTjImagesAdapter adapter = new MoGouTjImagesAdapter(
					GoodsItemDetailActivity.this, relativeGoodsArray, itemWidth);
			gridView.setAdapter(adapter);
			gridView.setFocusable(false);
			gridView.setFocusableInTouchMode(false);

			if (relativeGoodsArray != null && relativeGoodsArray.size() > 0) {
				linear_mogou_tj.setVisibility(View.VISIBLE);
			} else {
				linear_mogou_tj.setVisibility(View.GONE);
			}
		}
	}

	private void share(String title, String pic, String url, String content) {
		// Starts the ShareSDK one-key share sheet. The title, text and links come from the item,
		// the image is the saved local file, and the site name is the app name.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(title);
		oks.setTitleUrl(url);
		oks.setText(content);
		oks.setImagePath(pic);
		oks.setImageUrl(pic);
		oks.setUrl(url);
		oks.setComment("");
		oks.setSite(this.getString(R.string.app_name));
		oks.setSiteUrl(url);
		oks.show(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 156:
			if (resultCode == Activity.RESULT_OK) {
				rightNowBuy();
			}
			break;
		case 23:
			if (resultCode == Activity.RESULT_OK) {
				updateFavGoods();
			}
			break;
		}
	}

	public boolean fileIsExists(String path) {
		// Returns false when the file is missing or when any exception is thrown, for example when
		// path is null.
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

	@Override
	public void onResume() {
		// Each resume re-reads the cart, so both the badge and the cart-adjusted SKU stock reflect
		// changes made on other screens. On the first resume the detail is not loaded yet, so the
		// cart rows are only kept until showData merges them.
		ImageLoaderUtil.resume();
		setCartCount();
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Image loading is paused or stopped together with the activity lifecycle.
		ImageLoaderUtil.stop();
		super.onStop();
	}

	@Override
	protected void onPause() {
		ImageLoaderUtil.pause();
		super.onPause();
	}

	// what: 0 显示, 1 隐藏
	public void setBackgroundBlack(View view, int what) {
		// 0 shows the view and 1 hides it. Other values leave it unchanged.
		switch (what) {
		case 0:
			view.setVisibility(View.VISIBLE);
			break;
		case 1:
			view.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onClickOKPop(String flag, Productids productids, int cart_position) {
		setBackgroundBlack(all_choice_layout, 1);
		if (flag.equals("add_cart")) {
			CommUtils.makeToast(GoodsItemDetailActivity.this, "加入购物车成功");
			int cartCount = mSharedPreferences.getInt("cart_count", 0);
			if (cartCountView == null) {
				cartCountView = new CartCountView(GoodsItemDetailActivity.this,
						cartView, cartCount);
			} else {
				cartCountView.setCartCount(cartCount);
			}
			sendBroadcast(new Intent("com.siren.siren.add.cart"));
		} else if (flag.equals("buy_now")) {
			BuyNow(productids);
		}

	}

	@Override
	public void onDestroy() {
		
		// Each web view is detached from its parent before destroy(), and its field is set to
		// null.
		if(mWebViewGoodsDetail!=null){
			linear_mogou_xq.removeView(mWebViewGoodsDetail);
			mWebViewGoodsDetail.removeAllViews();
			mWebViewGoodsDetail.destroy();
			mWebViewGoodsDetail=null;
		}
		
		if(webviewtitle!=null){
			rel_title.removeView(webviewtitle);
			webviewtitle.removeAllViews();
			webviewtitle.destroy();
			webviewtitle=null;
		}
		
		super.onDestroy();
	}

	/** 获取价格区间 **/
	private void setPriceSection() {
		// Uses the minimum and maximum SKU price. For example, prices 99.0 and 129.0 show "￥99.0 ~
		// 129.0", equal prices show one value, and no SKUs show "￥0".
		if (ls != null && ls.size() > 0) {
			double defatult_min = Linq4j.asEnumerable(ls).min(
					new DoubleFunction1<Skus>() {

						@Override
						public double apply(Skus arg0) {
							return arg0.getPrice();
						}
					});
			double defatult_max = Linq4j.asEnumerable(ls).max(
					new DoubleFunction1<Skus>() {

						@Override
						public double apply(Skus arg0) {
							return arg0.getPrice();
						}
					});

			if (defatult_min == defatult_max) {
				mPriceTextView.setText("￥" + defatult_min);
			} else {
				mPriceTextView.setText("￥" + defatult_min + " ~ "
						+ defatult_max);
			}
		} else {
			mPriceTextView.setText("￥0");
		}
	}

	/**
	 * Adapter for the related-goods row. Each cell shows an image sized itemWidth by 4/3 of that,
	 * plus the price and title. Tapping a cell opens another detail screen.
	 */
	private class MoGouTjImagesAdapter extends BaseAdapter {
		private List<GoodsObj> images = null;
		private Context context;
		private int itemWidth;

		public MoGouTjImagesAdapter(Context context, List<GoodsObj> ls_tuijian,
				int itemWidth) {
			// Holds the application context, not the activity.
			this.context = context.getApplicationContext();
			this.images = ls_tuijian;
			this.itemWidth = itemWidth;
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
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = null;
			// Reuses recycled cells through the ViewHolder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.horizontal_listview_item, null, false);
				holder.imagesView = (ImageView) convertView
						.findViewById(R.id.vp_image);
				holder.txtprice = (TextView) convertView
						.findViewById(R.id.txtprice);
				holder.txttitles = (TextView) convertView
						.findViewById(R.id.txttitles);
				holder.lin = (LinearLayout) convertView.findViewById(R.id.lin);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final GoodsObj model = images.get(position);
			holder.txtprice.setText("￥" + model.getPrice());
			holder.txttitles.setText(model.getTitle());
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imagesView
					.getLayoutParams();
			params.width = itemWidth;
			params.height = itemWidth * 4 / 3;
			holder.imagesView.setLayoutParams(params);
			ImageLoaderUtil.loadNetImage(model.getPic(), holder.imagesView);

			// The listener is set again on every bind so a recycled cell opens its current item.
			holder.lin.setOnClickListener(new OnSingleClickListener() {

				@Override
				public void OnSingleClick(View v) {
					Intent intent = new Intent(GoodsItemDetailActivity.this,
							GoodsItemDetailActivity.class);
					// No type extra is sent, so the new screen uses its default "0" and loads by
					// item id.
					intent.putExtra("goodsid", String.valueOf(model.getId()));
					startActivity(intent);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			ImageView imagesView;
			TextView txtprice;
			TextView txttitles;
			LinearLayout lin;
		}
	}

	/** gridView view holder **/
	private class GViewHolder {
		/**
		 * Chip views and the chip's color or size text, stored as the tag of each chip's inflated
		 * root.
		 */
		RelativeLayout backgroundView;
		TextView nameView;
		String text;
	}
}
