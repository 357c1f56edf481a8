/*
 * Shows one product's detail screen inside the host activity's fragment stack. It loads the
 * product by goods id or, when a product number argument is present, through the QR-code request,
 * then fills the image pager, title, prices, promotion countdown, parameters, size chart, an HTML
 * asset page that renders the detail images, and a horizontal row of related goods. The parsed
 * GoodsItemDetail, the chosen color and size, the matching Skus in mSkus, the stock limit in
 * mStock and the order payload mProductids are shared by the tile listeners, the quantity controls
 * and the add-cart and buy-now paths. Calls run in a fixed order, onViewCreated, initView, a load
 * method, showData, initSizeAndColor, because each step reads views and fields set by the one
 * before. JavaScript image taps, the delayed price-row reveal and the countdown refresh pass
 * through mHandler message codes 3, 4 and 10.
 */
package com.Valvifen.Siren.fragment;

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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.Valvifen.Siren.Models.Shop;
import com.Valvifen.Siren.Models.Skus;
import com.Valvifen.Siren.Models.ZiTi;
import com.Valvifen.Siren.activity.ClothActivity;
import com.Valvifen.Siren.activity.ConfirmOrderActivity;
import com.Valvifen.Siren.activity.LoginActivity;
import com.Valvifen.Siren.activity.MainActivity;
import com.Valvifen.Siren.activity.PicActivity;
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
import com.Valvifen.Siren.view.LinearLayoutForListView;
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

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.hydromatic.linq4j.Linq4j;
import net.hydromatic.linq4j.function.DoubleFunction1;
import net.hydromatic.linq4j.function.Function1;
import net.hydromatic.linq4j.function.IntegerFunction1;
import net.hydromatic.linq4j.function.Predicate1;

/**
 * Fragment for a single product; it also receives the confirm callback of every BabyPopWindow it
 * opens, for both add-to-cart and buy-now, through onClickOKPop.
 */
public class GoodsDetailFragment extends BaseFragment implements BabyPopWindow.OnItemClickListener {
	private ViewPagerScrollView mScrollView = null;
	private ViewPager vpImagesView = null;
	private TextView brandView = null;
	private TextView tvTitle = null;
	private TextView mTVBuNow;
	private CirclePageIndicator indicatorView = null;
	private ImageView isfavoriteView = null;
	private TextView likenumView = null;
	private LinearLayout unity3d414LayoutView = null;
	private ProgressLayoutView mProgressLayoutView = null;
	private GoodsItemDetail mGoodsItemDetail = null;
	private ViewPagerImagesAdapter mImagesAdapter = null;
	/**
	 * Detail image URLs from getImagess, appended in showData; the same list becomes the
	 * '@'-joined strUrl for the HTML page and is handed to the picture viewer when the page
	 * reports a tap.
	 */
	private ArrayList<String> mGoodsDetailObjArray = new ArrayList<String>();
	private GoodsDetailImagesAdapter goodsDetailObjAdapter = null;
	/**
	 * Parses the promotion end time in cxEndTime; a value not in this pattern fails to parse and
	 * the countdown then reports the promotion as ended.
	 */
	private SimpleDateFormat fromSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	private SimpleDateFormat toSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	private CartCountView cartCountView = null;
	private View cartView = null;
	private LinearLayoutForListView goodsDetailImageListView = null;
	private PredicateLayout mSpecificationView = null;
	private PredicateLayout mGridSizeView = null;
	/**
	 * Order payload built up in steps: initSizeAndColor sets id, title and brand, updateSkus
	 * copies the chosen SKU, the quantity controls set the count, and runBuyNow adds promotion and
	 * shop fields before it goes to ConfirmOrderActivity.
	 */
	private Productids mProductids = new Productids();
	private LinearLayout all_choice_layout = null;
	/**
	 * Read from the "hide_footbar" argument with a default of true; detach broadcasts show-footbar
	 * when it is true and hide-footbar when it is false.
	 */
	private boolean mShowFootbar = true;
	private String mGoodsid = "";
	/**
	 * False until a detail response with RetCode 0 has been parsed; the add-cart and buy-now
	 * clicks do nothing while it is false.
	 */
	private boolean mLoadDataFinish = false;
	private SharedPreferences mSharedPreferences;
	/**
	 * SKU matching both current selections with stock above zero, or null when either selection is
	 * missing or that pair has no stock; recomputed after every tile click.
	 */
	private Skus mSkus = null;
	private String mSelectSepcification = null;
	private String mSelectSize = null;
	private List<Skus> mSkusList = new ArrayList<Skus>();
	/**
	 * Distinct color descriptions and sizes in the order they first appear in the SKU list; each
	 * value becomes one tile in initSizeAndColor.
	 */
	private List<String> mSpecificationList = new ArrayList<String>();
	private List<String> mSizeList = new ArrayList<String>();
	private EditText mGoodsCountEditText = null;
	private RelativeLayout relall;
	private LinearLayout lindesprice;
	private LinearLayout goods_canshu;
	private LinearLayout goods_cmxx;
	private LinearLayout linear_mogou_gz;
	private LinearLayout linear_mogou_xq;
	private LinearLayout linear_mogou_tj;
	private LinearLayout rel_title;
	private GridView gridView;
	private TextView txt_mm1, txt_tcw1, txt_clcj1, txt_syjj1, txt_cplb1, txt_jyxd1;
	private ImageView mAddImageView;//加好
	private ImageView mMinusImageView;//减号
	/**
	 * Upper bound for the quantity: -1 before any SKU is evaluated, the chosen SKU's stock clamped
	 * to zero or more, or 999 when no SKU is chosen.
	 */
	private int mStock = -1;
	private TextView tagpriceView;
	private View mIVHaiTao;//海淘
	private TextView mUnderstockTV;//库存不足
	/**
	 * Share image, replaced by the first product image at share time; it stays as it was when the
	 * product has no images.
	 */
	private String imgUrl = "";//默认的分享图片
	private LinearLayout share_layout;//分享layout
	private TextView mGoodsState;//商品状态
	/**
	 * Non-empty means the product is looked up by this number through the QR-code request instead
	 * of by mGoodsid.
	 */
	private String mProducnumb = "";
	private RelativeLayout mRelNoNetwrok; //无网络布局
	/**
	 * All detail image URLs joined with '@', passed to the page's onLoad function once the asset
	 * page has finished loading.
	 */
	private String strUrl = "";
    private WebView mWebviewTitle;//权益webview
	private WebView mWebViewGoodsDetail;//商品详情页
	private String url = "file:///android_asset/listview.html";
	private TextView tvCXPrice;// 特价Price
	private TextView tvCXTab;// 特价tab
	private TextView tvOriginPriceTab; //原价tab
	/**
	 * The detail and related-goods requests can finish in either order, so showReltiveGoods is
	 * called from both completions and renders only after both flags are true.
	 */
	private boolean mGoodsDetailSuccess = false;
	private boolean mReltvieGoodsSuccess = false;
	private TextView tvCXEndTime;
	private BabyPopWindow mPopWindow;
	private TextView mTvPrice;
	/**
	 * When true, detach leaves the footbar alone; the value is forwarded to the cart fragment and
	 * to detail fragments opened from related goods.
	 */
	private boolean coollocationDetail = false;
	private Shop mShop;
	private TextView mAddCartLayoutView;//购物车

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching; mView is the root that every later findViewById in this
		// class searches.
		mView = inflater.inflate(R.layout.fragment_goods_detail, container, false);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// getArguments must not be null; the string keys default to an empty string, so trim runs
		// on a non-null value, and an empty mProducnumb selects the goods-id request.
		Bundle bundle = getArguments();
		mGoodsid = bundle.getString("goodsid", "").toString().trim();
		mProducnumb = bundle.getString("mProducnumb", "").toString().trim();
		coollocationDetail = bundle.getBoolean("coollocationDetail");
		// A passed shop is copied onto the detail after loading, into the order payload, and into
		// the login intent.
		if (bundle.getSerializable("shop") != null) {
			mShop = (Shop) bundle.getSerializable("shop");
		}
		mScrollView = (ViewPagerScrollView)mView.findViewById(R.id.scroll);
		mIVHaiTao = mView.findViewById(R.id.ivHaiTao);
		lindesprice = (LinearLayout) mView.findViewById(R.id.lindesprice);
		rel_title = (LinearLayout) mView.findViewById(R.id.rel_title);
		rel_title.setVisibility(View.GONE);
		mWebviewTitle = (WebView) mView.findViewById(R.id.webviewtitle);
		// When the title HTML has rendered, message 4 is posted with an 1800 ms delay to reveal
		// the price row, so the row appears after the title page rather than before it.
		mWebviewTitle.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				mHandler.sendMessageDelayed(mHandler.obtainMessage(4), 1800);
			}
		});
		mAddCartLayoutView = (TextView) mView.findViewById(R.id.add_cart_layout);
		mAddCartLayoutView.setEnabled(false);
		mTVBuNow = (TextView) mView.findViewById(R.id.buy_now);
		mTVBuNow.setEnabled(false);
		mGoodsCountEditText = (EditText)mView.findViewById(R.id.edt_stock_count);
		mWebViewGoodsDetail = (WebView) mView.findViewById(R.id.webview);
        mWebViewGoodsDetail.getSettings().setJavaScriptEnabled(true);
        mWebViewGoodsDetail.getSettings().setDefaultTextEncodingName("utf-8");
        mWebViewGoodsDetail.getSettings().setUseWideViewPort(true);
        mWebViewGoodsDetail.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebViewGoodsDetail.getSettings().setLoadWithOverviewMode(true);
        mWebViewGoodsDetail.setInitialScale(5);
        mWebViewGoodsDetail.getSettings().setSupportZoom(false);
        mWebViewGoodsDetail.getSettings().setBuiltInZoomControls(false);
        // showData sets strUrl before it starts loading the asset page, so when this callback runs
        // the joined URL list is ready to pass in.
        mWebViewGoodsDetail.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				// The URL list is placed inside a single-quoted JavaScript string, so it is
				// escaped first; a quote or backslash in a URL would otherwise end or break the
				// literal.
				mWebViewGoodsDetail.loadUrl("javascript:onLoad('" + escapeJsString(strUrl) + "')");
				linear_mogou_xq.setVisibility(View.VISIBLE);
			}
		});
        // Calls from page JavaScript arrive on a WebView background thread, so the tapped value is
        // posted to mHandler as message 3 and the picture viewer is opened on the main thread.
        mWebViewGoodsDetail.addJavascriptInterface(new Operator(new Operator.onJSClick() {
			@Override
			public void onClick(final String valueFromJS) {
				Message msg = Message.obtain();
				msg.what=3;
				msg.obj=valueFromJS;
				mHandler.sendMessage(msg);
			}
		}), "IAndroid");
		ImageView imgtotop = (ImageView)mView.findViewById(R.id.imgtotop);
		imgtotop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mScrollView.scrollTo(0, 0);
			}
		});
		mScrollView.setTopView(imgtotop);
		
		mShowFootbar = bundle.getBoolean("hide_footbar",true);
		
		// Mode 0 is Context.MODE_PRIVATE; this preference file supplies user_id, cart_count and
		// cart_json below.
		mSharedPreferences = mContext.getSharedPreferences("siren", 0);
		txt_mm1 = (TextView) mView.findViewById(R.id.txt_mm1);
		txt_tcw1 = (TextView) mView.findViewById(R.id.txt_tcw1);
		txt_clcj1 = (TextView) mView.findViewById(R.id.txt_clcj1);
		txt_syjj1 = (TextView) mView.findViewById(R.id.txt_syjj1);
		txt_cplb1 = (TextView) mView.findViewById(R.id.txt_cplb1);
		txt_jyxd1 = (TextView) mView.findViewById(R.id.txt_jyxd1);
		// initView must run before the network check because noNetWhen and the load callbacks use
		// mRelNoNetwrok and the progress layout that initView looks up.
		initView();

		if (!NetWorkUtils.checkNetState(mContext)) {
			noNetWhen();
		} else {
			mRelNoNetwrok.setVisibility(View.GONE);
			if ("".equals(mProducnumb)) {
				loadDataFromServer();
			} else {
				loadDataFromServerBy();
			}
		}
	}

	private static String escapeJsString(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// The allowed set keeps '@', the list separator, and common URL characters, while
			// quotes, backslash and whitespace fall to the escape branch.
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "@:/._-?=&,~+#!;*$".indexOf(c) >= 0) {
				sb.append(c);
			} else {
				// A char is at most 0xFFFF, so four hex digits always suffice; a character outside
				// the BMP is written as two escaped surrogates, which JavaScript reads back as one
				// character.
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * Swaps the content for the no-network panel; the retry click reloads by the same rule as
	 * onViewCreated and does nothing while the network is still down.
	 */
	private void noNetWhen() {
		mRelNoNetwrok.setVisibility(View.VISIBLE);
		mScrollView.setVisibility(View.GONE);
		mView.findViewById(R.id.txtLoadAgain).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void OnSingleClick(View v) {
				if (NetWorkUtils.checkNetState(mContext)) {
					mRelNoNetwrok.setVisibility(View.GONE);
					if ("".equals(mProducnumb)) {
						loadDataFromServer();
					} else {
						loadDataFromServerBy();
					}
				}
			}
		});
	}

	
	/**
	 * Pops this screen: drops null entries from the manager's fragment list, detaches the last
	 * fragment, then decides whether the footbar should come back for what is now on top. The list
	 * must hold at least one non-null fragment, otherwise get(size - 1) throws.
	 */
	private void detach() {
		//判断是否是最后一栏,最后一栏，显示footbar.
		List<Fragment> fragments = mFragmentManager.getFragments();
		for(int k = 0 ; k < fragments.size();k++){
			if(fragments.get(k) == null){
				fragments.remove(k);
				k--;
			}
		}
		Fragment fragment = fragments.get(fragments.size()-1);
		
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
    	fragmentTransaction.detach(fragment);
    	fragments.remove(fragment);
    	// commitAllowingStateLoss lets this run from dialog and click callbacks even after the
    	// activity has saved its state.
    	fragmentTransaction.commitAllowingStateLoss();
    	
    	//删除不存在的fragment.
    	for(int k = 0 ; k < fragments.size();k++){
			// Second pass over the list: each null found is removed from the list, and the
			// transaction begun and committed for it carries no operations.
			if(fragments.get(k) == null){
				fragmentTransaction = mFragmentManager.beginTransaction();
				fragments.remove(k);
				k--;
				fragmentTransaction.commitAllowingStateLoss();
			}
		}
    	
    	//商品详情在之前不显示footbar时是不显示。
    	if(!coollocationDetail){
	    	// With another GoodsDetailFragment now on top nothing is sent, so that screen keeps
	    	// the current footbar state; each broadcast carries no_animation set to true.
	    	if(mShowFootbar){//显示footbar.
	    		if(fragments.size() > 0 && !(fragments.get(fragments.size() -1 ) == null) && fragments.get(fragments.size() -1 ) instanceof GoodsDetailFragment){
					
				}else{//显示footbar.
					Intent intent= new Intent("com.siren.siren.show.foot.bar");
		    		intent.putExtra("no_animation",true);
		    		mContext.sendBroadcast(intent);
				}
	    	}else{
	    		Intent intent= new Intent("com.siren.siren.hide.foot.bar");
	    		intent.putExtra("no_animation",true);
	    		mContext.sendBroadcast(intent);
	    	}
    	}
	}
	
	/**
	 * Set once onDestroyView runs, so backFinish builds no dialog after the view is gone.
	 */
	boolean destroy = false;
	/**
	 * Releases both WebViews along with the view; onDestroy later checks them for null and clears
	 * pending handler messages.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		destroy = true;
		mWebviewTitle.destroy();
		mWebViewGoodsDetail.destroy();
		LogUtil.i("tag","============GoodsDetaiLFragment==========onDestroyView()");
	}
	
	/**
	 * Shown for RetCode 23 from either load. The dialog cannot be cancelled; its button and the
	 * back key both pop this screen, and onKey returns true for every key so no other key closes
	 * it.
	 */
	void backFinish(){
		if(!destroy){
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setTitle("亲,商品已下架");
			dialog.setNegativeButton("返回", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					detach();
					dialog.dismiss();
				}
			});
			dialog.setCancelable(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)){
						detach();
						dialog.dismiss();
					}
					return true;
				}
			});
			dialog.show();
		}
	}
	
	/**
	 * Looks up shared views and wires clicks without reading product data, so product-dependent
	 * handlers read mGoodsItemDetail only when tapped. The image pager gets the device width and a
	 * 4:3 height, e.g. 1080 wide gives 1440 high, and the width and height fields are reused for
	 * every pager page.
	 */
	@SuppressLint("ClickableViewAccessibility") private void initView(){
		all_choice_layout=(LinearLayout)mView.findViewById(R.id.all_choice_layout);
		relall = (RelativeLayout)mView.findViewById(R.id.rlContent);
		relall.setBackgroundColor(Color.parseColor("#ffffff"));
		
		mRelNoNetwrok = (RelativeLayout)mView.findViewById(R.id.rlNoNetwrok);
		mGoodsState = (TextView)mView.findViewById(R.id.goods_state);
		mUnderstockTV = (TextView)mView.findViewById(R.id.understock);
		goods_canshu = (LinearLayout) mView.findViewById(R.id.goods_canshu);
		goods_cmxx = (LinearLayout) mView.findViewById(R.id.goods_cmxx);
		linear_mogou_gz = (LinearLayout) mView.findViewById(R.id.linear_mogou_gz);
		linear_mogou_xq = (LinearLayout) mView.findViewById(R.id.linear_mogou_xq);
		linear_mogou_tj = (LinearLayout) mView.findViewById(R.id.linear_mogou_tj);
		tvCXTab = (TextView) mView.findViewById(R.id.tvCXTab);
		tvCXPrice = (TextView) mView.findViewById(R.id.tvCXPrcie);
		gridView = (GridView) mView.findViewById(R.id.grid);
		LinearLayout backView = (LinearLayout) mView.findViewById(R.id.back);
		backView.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void OnSingleClick(View v) {
				detach();
			}
		});

		
		cartView = mView.findViewById(R.id.cart);//购物车的view
        cartView.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void OnSingleClick(View v) {
				// Pushes the cart fragment over this one; its callback calls this fragment's
				// onResume, which only runs the base implementation.
				FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
				CartFragmentGoodsDetails fragment = new CartFragmentGoodsDetails(new CartFragmentGoodsDetails.FragmentCallBack() {
					
					@Override
					public void setOnCallBack() {
						onResume();
					}
				});
				Bundle bundle = new Bundle();

				bundle.putBoolean("show", true);
				bundle.putBoolean("coollocationDetail", coollocationDetail);
				
		    	bundle.putBoolean("hide_footbar",false);
		    	
				fragment.setArguments(bundle);
				fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.in_from_right);
				fragmentTransaction.add(R.id.main_content, fragment);
				fragmentTransaction.commit();
			}
		});
		
		vpImagesView = (ViewPager)mView.findViewById(R.id.vp_image);
		RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) vpImagesView.getLayoutParams();
		width = CommUtils.getDeviceWidth(mContext);
		height = CommUtils.getDeviceWidth(mContext) * 4 / 3;
		rllp.width = width;
		rllp.height = height;
		vpImagesView.setLayoutParams(rllp);
		
		unity3d414LayoutView = (LinearLayout)mView.findViewById(R.id.unit_layout);
		unity3d414LayoutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets static fields on ClothActivity with this product's id and broadcasts
				// hide-footbar with the page extra; Integer.valueOf throws if mGoodsid is not
				// numeric. The layout is set GONE here and again in showData.
				ClothActivity.ADD_CLOTH = true;

				// 隐藏footbar
				Intent intent = new Intent("com.siren.siren.hide.foot.bar");

				ClothActivity.mProductidArray = new ArrayList<Integer>();
				ClothActivity.mProductidArray.add(Integer.valueOf(mGoodsid));

				intent.putExtra("page", MainActivity.TAB_TAG_UNITY);
				intent.putExtra("hide_footbar", true);
				mContext.sendBroadcast(intent);
			}
		});
		unity3d414LayoutView.setVisibility(View.GONE);
		
		mProgressLayoutView = (ProgressLayoutView)mView.findViewById(R.id.progress_layout);
		tvTitle = (TextView)mView.findViewById(R.id.tvTitle);
		mTvPrice = (TextView) mView.findViewById(R.id.tvPrice);
		tvOriginPriceTab = (TextView) mView.findViewById(R.id.tvOriginPriceTab);
		tagpriceView = (TextView) mView.findViewById(R.id.tagpriceView);
		tvCXEndTime = (TextView) mView.findViewById(R.id.tvCXEndTime);
		isfavoriteView = (ImageView)mView.findViewById(R.id.isfavorite);
		likenumView = (TextView)mView.findViewById(R.id.likenum_tv);
		LinearLayout isfavoriteLayoutView = (LinearLayout)mView.findViewById(R.id.isfavorite_layout);
		isfavoriteLayoutView.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void OnSingleClick(View v) {
				isfavoriteView = (ImageView)mView.findViewById(R.id.isfavorite);
				// Without a login, LoginActivity opens with request code 23; onActivityResult
				// repeats updateFavGoods when it returns RESULT_OK.
				if(!CommUtils.isLogin(mContext)){
					Intent intent = new Intent(mContext,LoginActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("shop", mShop);
					intent.putExtras(bundle);
					startActivityForResult(intent,23);
				}else{
					updateFavGoods();
				}
			}
		});

		share_layout = (LinearLayout) mView.findViewById(R.id.share_layout);
		share_layout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void OnSingleClick(View v) {
				// Needs a loaded detail; the first product image becomes the share image, and with
				// an empty image list imgUrl keeps its previous value.
				if (mGoodsItemDetail.getImages().size() > 0) {
					imgUrl = mGoodsItemDetail.getImages().get(0);
				}
				shares();
			}
		});
		
		mAddCartLayoutView.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void OnSingleClick(View v) {
				//数量为0或为空时设为1
				if("".equals(mGoodsCountEditText.getText().toString()) || "0".equals(mGoodsCountEditText.getText().toString())){
					// An empty or "0" quantity becomes 1 first; setText fires the quantity
					// watcher, which re-checks selection and stock.
					mGoodsCountEditText.setText("1");
				}
				// Until a detail is parsed the click does nothing; a non-empty forbid_area asks
				// the user to confirm with that text first, and createDialog resumes the same path
				// by its flag.
				if (mLoadDataFinish) {
					if (mGoodsItemDetail.getForbid_area() != null && !"".equals(mGoodsItemDetail.getForbid_area())) {
						createDialog(mGoodsItemDetail.getForbid_area(),v,"add_cart");
					}else{
						runAddCart(v);
					}
				}
			}
		});
		
		// 立即购买点击事件
		mTVBuNow.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void OnSingleClick(View v) {
				//数量为0或为空时设为1
				if("".equals(mGoodsCountEditText.getText().toString()) || "0".equals(mGoodsCountEditText.getText().toString())){
					mGoodsCountEditText.setText("1");
				}
				if (mLoadDataFinish) {
					// Same gate as add-to-cart; the confirm path here resumes runBuyNow.
					if (mGoodsItemDetail.getForbid_area() != null && !"".equals(mGoodsItemDetail.getForbid_area())) {
						createDialog(mGoodsItemDetail.getForbid_area(),v,"mTVBuNow");
					}else{
						runBuyNow();
					}
				}			
			}
		
		});
		goodsDetailImageListView = (LinearLayoutForListView)mView.findViewById(R.id.goods_detail_image_list);
		//详情页图片跳转到指定位置
		mScrollView.smoothScrollTo(0, 0);
	}


	
	/**
	 * Shares with the brand as title, the product title as text and the goods link formatted from
	 * CommDef.GOODS_URL with the product id; imgUrl is set by the share click just before.
	 */
	private void shares(){
		ImageView imageView = (ImageView) mView.findViewById(R.id.iv_down_image);
		ShareUtils.share(imageView, mProgressLayoutView, mContext, mGoodsItemDetail.getBrand(), imgUrl, String.format(CommDef.GOODS_URL, mGoodsItemDetail.getId()), mGoodsItemDetail.getTitle());
	}
	
	/**
	 * Buy-now entry. user_id 0 in preferences means not logged in and opens login with request
	 * code 156, which reruns this method on RESULT_OK. Logged in, promotion and shop fields go
	 * into mProductids; with a chosen SKU it goes straight to order confirmation, otherwise
	 * rightNowBuy opens the popup to pick one.
	 */
	private void runBuyNow() {
		int userId = mSharedPreferences.getInt("user_id", 0);
		if (userId == 0) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("shop", mShop);
			intent.putExtras(bundle);
			startActivityForResult(intent, 156);
		} else {
			mProductids.setIs_cx_number(mGoodsItemDetail.getIs_cx_number());
			mProductids.setIs_cx_stime(mGoodsItemDetail.getIs_cx_stime());
			mProductids.setIs_cx_etime(mGoodsItemDetail.getIs_cx_etime());
			mProductids.setIs_cx_price(mGoodsItemDetail.getIs_cx_price());
			if (mShop != null) {
				mProductids.setShop_address(mShop.getShop_address());
				mProductids.setPos_code(mShop.getPos_code());
				mProductids.setShop_id(mShop.getId());
			}
			if (mSkus != null) {
				// When getZt() is 1 the ZiTiDialog runs first and its boolean becomes the "ziti"
				// extra; otherwise "ziti" is false.
				if (mGoodsItemDetail.getZt() == 1) {
					ZiTiDialog ziTiDialog = new ZiTiDialog(mContext, false, 1, new ZiTiDialog.OnClickListener() {

						@Override
						public void onClick(boolean bZiTi) {
							if (mGoodsItemDetail.getImages().size() > 0) {
								String imgUrl = mGoodsItemDetail.getImages().get(0);
								mProductids.setImage(imgUrl);
							}
							mProductids.setOld_price(mGoodsItemDetail.getOld_price());
							mProductids.setIs_baoshui(mGoodsItemDetail.getIs_baoshui());
							mProductids.setZt(1);
							Intent intent = new Intent(mContext, ConfirmOrderActivity.class);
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
						mProductids.setImage(imgUrl);
					}
					mProductids.setOld_price(mGoodsItemDetail.getOld_price());
					mProductids.setIs_baoshui(mGoodsItemDetail.getIs_baoshui());
					Intent intent = new Intent(mContext, ConfirmOrderActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("productids", mProductids);
					bundle.putBoolean("ziti", false);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			} else {
				rightNowBuy();
			}
		}
	}
	
	/**
	 * Confirmation dialog for products with a forbid_area: the area text is shown, and OK resumes
	 * add-to-cart for flag "add_cart" or buy-now for any other flag. The content view is set on
	 * the window after show(), and the text views are looked up from that window.
	 */
	private void createDialog(String area,final View view,final String flag){
		final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
		dlg.setView(LayoutInflater.from(mContext).inflate(R.layout.area_dialog, null));
		dlg.show();
        Window window = dlg.getWindow();
		window.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
		window.setContentView(R.layout.area_dialog);
		WindowManager.LayoutParams layparam = window.getAttributes();
		// getWindowManager is an Activity method, so mContext is an Activity here; the dialog is
		// widened to the full display width.
		layparam.width = mContext.getWindowManager().getDefaultDisplay().getWidth();
		window.setAttributes(layparam);
		
		TextView txttp2 = (TextView) window.findViewById(R.id.txttp2);
		TextView txttp3 = (TextView) window.findViewById(R.id.txttp3);
		txttp2.setText(area);
		if ("add_cart".equals(flag)) {
			txttp3.setText("您确认还要加入购物车吗？");
		} else {
			txttp3.setText("您确认还要购买吗？");
		}
		TextView txt_ok = (TextView) window.findViewById(R.id.txt_ok);
		TextView txt_cancel = (TextView) window.findViewById(R.id.txt_cancel);
		txt_ok.setOnClickListener(new View.OnClickListener() {
			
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
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	
	/**
	 * Opens the add-to-cart popup with the chosen SKU id, or 0 when none is chosen, and the
	 * current count. A chosen SKU with zero stock only shows the out-of-stock toast. The dim layer
	 * all_choice_layout is shown before the popup and hidden again in onClickOKPop.
	 */
	public void runAddCart(View v) {
		if (mSkus != null) {
			if (mSkus.getStock() == 0) {
				CommUtils.makeToast(mContext, "库存不足");
				
			} else {
				if (mGoodsItemDetail != null) {
					String imgUrl = "";
					if (mGoodsItemDetail.getImages().size() > 0) {
						imgUrl = mGoodsItemDetail.getImages().get(0);
					}
					mPopWindow = new BabyPopWindow(mContext, "add_cart", Integer.valueOf(mGoodsid), imgUrl, mGoodsItemDetail, mSkus.getId(), 0, mProductids.getCount());
					mPopWindow.setOnItemClickListener(this);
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
				mPopWindow = new BabyPopWindow(mContext, "add_cart", Integer.valueOf(mGoodsid), imgUrl, mGoodsItemDetail, 0, 0, mProductids.getCount());
				mPopWindow.setOnItemClickListener(this);
	            setBackgroundBlack(all_choice_layout, 0);
				mPopWindow.showAsDropDown(v);
			}
			
		}
	}
	/**
	 * Buy-now popup used when no SKU is chosen at buy time; it passes the SKU id when one exists
	 * and 0 for the count, and anchors below the buy button.
	 */
	public void rightNowBuy() {
		if (mGoodsItemDetail != null) {
			String imgUrl = "";
			if (mGoodsItemDetail.getImages().size() > 0) {
				imgUrl = mGoodsItemDetail.getImages().get(0);
			}
			int skuid = 0;
			if (mSkus != null) {
				skuid = mSkus.getId();
			}
			mPopWindow = new BabyPopWindow(mContext, "buy_now", Integer.valueOf(mGoodsid), imgUrl, mGoodsItemDetail, skuid, 0, 0);
			mPopWindow.setOnItemClickListener(this);
			setBackgroundBlack(all_choice_layout, 0);
			mPopWindow.showAsDropDown(mTVBuNow);
		}
	}
	/**
	 * Toggles the favorite for isfavorite 0 or 1; the progress counter is raised here and lowered
	 * in onFinish. On RetCode 0 the flag, icon and like count change locally by one, e.g. 12
	 * becomes 13 on add; any other code is shown through CommUtils.makeToast.
	 */
	private void updateFavGoods(){
		mProgressLayoutView.increaseProgressRef();
		if (mGoodsItemDetail.getIsfavorite() == 0) {
			RequestHelper.addFavGoods(mContext, mGoodsItemDetail.getId(), new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					try {
						ObjectMapper om = new ObjectMapper();
						int retCode = om.readTree(response).findValue("RetCode").asInt();
						if(retCode == 0){
							mGoodsItemDetail.setIsfavorite(1);
							isfavoriteView.setImageResource(R.drawable.mogou_like2);
							mGoodsItemDetail.setLikenum(mGoodsItemDetail.getLikenum() + 1);
							if (likenumView != null) {
								likenumView.setText("关注(" + String.valueOf(mGoodsItemDetail.getLikenum()) + ")");
							}
							
						}else{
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
					super.onFinish();
					mProgressLayoutView.decreaseProgressRef();
				}
			});
		} else if (mGoodsItemDetail.getIsfavorite() == 1) {
			RequestHelper.removeFavGoods(mContext, mGoodsItemDetail.getId(), new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					try {
						ObjectMapper om = new ObjectMapper();
						int retCode = om.readTree(response).findValue("RetCode").asInt();
						if(retCode == 0){
							mGoodsItemDetail.setIsfavorite(0);
							isfavoriteView.setImageResource(R.drawable.mogou_like1);
							mGoodsItemDetail.setLikenum(mGoodsItemDetail.getLikenum() - 1);
							if (likenumView != null) {
								likenumView.setText("关注(" + String.valueOf(mGoodsItemDetail.getLikenum()) + ")");
							}
						}else{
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
					super.onFinish();
					mProgressLayoutView.decreaseProgressRef();
				}
			});
		}	
	}
	
	/**
	 * Pager over pre-built pages: setViewData inflates one page per product image into the shared
	 * views list, sizes it with the width and height from initView, and wires a tap to open
	 * PicActivity at that index. getCount reads the image list directly, so setViewData must run
	 * before the pager asks for pages.
	 */
	private class ViewPagerImagesAdapter extends PagerAdapter{
        public void setViewData(Context context){
            LayoutInflater inflater=LayoutInflater.from(context);  
            // Clearing first means a reload rebuilds the pages instead of adding to the old ones.
            views.clear();
	    	ArrayList<String> images = mGoodsItemDetail.getImages();
        	for(int i = 0; i < images.size(); i++){
        		int index = i;
				String url = images.get(i);
				View view = inflater.inflate(R.layout.goods_details_imageview, null);
				views.add(view);
				ImageView imageView = (ImageView)view.findViewById(R.id.img2);

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
				params.width = width;
				params.height = height;
				imageView.setLayoutParams(params);
				
				ImageLoaderUtil.loadNetImage(url, imageView);
	
				imageView.setOnClickListener(new OnSingleClickListener() {
					@Override
					public void OnSingleClick(View v) {
						Intent intent = new Intent(mContext, PicActivity.class);
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("pic_array", images);
						bundle.putInt("position", index);
						bundle.putString("url", String.format(CommDef.GOODS_URL, mGoodsItemDetail.getId()));
						bundle.putString("title", mGoodsItemDetail.getBrand());
						bundle.putString("content", mGoodsItemDetail.getTitle());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}
        }
		/**
		 * The context argument is not stored; setViewData takes the context it needs.
		 */
		public ViewPagerImagesAdapter(Activity context){
            
        }
		@Override
		public int getCount() {
			return (mGoodsItemDetail != null && mGoodsItemDetail.getImages() != null && !mGoodsItemDetail.getImages().isEmpty()) ? mGoodsItemDetail.getImages().size() : 0;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}  
		/**
		 * addView throws when the page still has a parent; the catch keeps that page and still
		 * returns it as the item key, which isViewFromObject compares by identity.
		 */
		@Override  
		public Object instantiateItem(ViewGroup container, int position) {  
			try{
			    ((ViewPager)container).addView(views.get(position));
			}catch (Exception e) {
			}
			return views.get(position);
		}  
		@Override  
		public void destroyItem(ViewGroup container, int position, Object object)   {
			((ViewPager)container).removeView(views.get(position));
		}
	}
	
    /**
     * Adapter for detail images: each row loads one URL from mGoodsDetailObjArray and, once the
     * bitmap arrives, resizes the view to screen width with the image's aspect ratio; a tap opens
     * PicActivity at that row. The application context is kept for inflating and measuring.
     */
    private class GoodsDetailImagesAdapter extends LinearLayoutBaseAdapter{
		private Context context;

		public GoodsDetailImagesAdapter(Context context){
			super(context,mGoodsDetailObjArray);
			this.context = context.getApplicationContext();
		}

		@Override
		public int getCount() {
			return mGoodsDetailObjArray.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public View getView(final int position) {
			View convertView = LayoutInflater.from(context).inflate(R.layout.goods_detail_images, null, false);
			final ImageView imagesView = (ImageView)convertView.findViewById(R.id.goodsdetail_images);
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
					if (loadedImage != null) {
						int w = loadedImage.getWidth();
						int h = loadedImage.getHeight();
						int sw = CommUtils.getScreenWidth(context);
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imagesView.getLayoutParams();
						params.width = sw;
						// Height is screen width times image height over image width, e.g. screen
						// 1080 and a 750 by 1500 image give 1080 * 1500 / 750 = 2160; ArithUtil
						// works on doubles and the cast truncates.
						params.height = (int)ArithUtil.div(ArithUtil.mul(Double.valueOf(String.valueOf(sw)).doubleValue(), Double.valueOf(String.valueOf(h)).doubleValue()), Double.valueOf(String.valueOf(w)).doubleValue());
						imagesView.setLayoutParams(params);
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			}, null);
			imagesView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PicActivity.class);
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("pic_array", mGoodsDetailObjArray);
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
	 * Tile state for one color or size option; text is the label compared with the current
	 * selection. initSizeAndColor adds backgroundView to a row, which works only if it has no
	 * parent, so it is the inflated root and carries this holder as its tag.
	 */
	private class GViewHolder {
		RelativeLayout backgroundView;
		TextView nameView;
		String text;
	}

	/**
	 * Color tile click. Clicking the chosen color clears it and re-enables the size tiles;
	 * clicking another color selects it and disables size tiles whose pair with it has no stock.
	 * Each other color tile is then enabled only if it has stock with the chosen size, or enabled
	 * outright when no size is chosen. Finally mSkus is recomputed and updateSkus refreshes price,
	 * stock and quantity.
	 */
	private View.OnClickListener mSpecificationOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// updateSkus parses the quantity text with Integer.valueOf, which throws on an empty
			// field; empty and "0" both become 1 first.
			if("".equals(mGoodsCountEditText.getText().toString()) || "0".equals(mGoodsCountEditText.getText().toString())){
				mGoodsCountEditText.setText("1");
			}
			// Walks every color tile; holder is reassigned inside the nested loops, but each outer
			// step reads its own tile's tag again.
			for (int i = 0; i < mSpecificationView.getChildCount(); i++) {
				GViewHolder holder = (GViewHolder) mSpecificationView.getChildAt(i).getTag();
				//点击了组织view
				if (v == holder.backgroundView) {
					//点击的就是选中的
					if (holder.text.equals(mSelectSepcification)) {
						// Deselecting: with a size still chosen, every size tile becomes
						// clickable, the chosen size is re-highlighted and each color tile is
						// re-checked against that size; with no size chosen, every size tile is
						// reset to unselected.
						mSelectSepcification = null;
						holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
						holder.nameView.setTextColor(Color.parseColor("#646464"));
						//大小grid
						if (mSelectSize != null) {
							///刷新gridsize
							for (int k = 0; k < mGridSizeView.getChildCount(); k++) {
								holder = (GViewHolder) mGridSizeView.getChildAt(k).getTag();
								holder.backgroundView.setClickable(true);
								String size= holder.text;
								if(size.equals(mSelectSize)){
									holder.backgroundView.setBackgroundResource(R.drawable.btn_selected);
									holder.nameView.setTextColor(Color.parseColor("#9164A6"));
									//刷新specificationview
									for(int s=0;s<mSpecificationView.getChildCount();s++){
										holder = (GViewHolder) mSpecificationView.getChildAt(s).getTag();
										holder.backgroundView.setClickable(true);
										String color = holder.text;
										
										Skus sku = getSkusStock(color, mSelectSize);
										if (sku != null) {
											holder.backgroundView.setClickable(true);
											holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
											holder.nameView.setTextColor(Color.parseColor("#646464"));
										} else {
											holder.backgroundView.setClickable(false);
											holder.backgroundView.setBackgroundResource(R.drawable.btn_no_used);
											holder.nameView.setTextColor(Color.parseColor("#c8c8c8"));
										}
										
									}
								}else{
									holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
									holder.nameView.setTextColor(Color.parseColor("#646464"));
								}
							}
							
						} else {
							//更新size的选中状态
							for (int k = 0; k < mGridSizeView.getChildCount(); k++) {
								holder = (GViewHolder) mGridSizeView.getChildAt(k).getTag();
								holder.backgroundView.setClickable(true);
								holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
								holder.nameView.setTextColor(Color.parseColor("#646464"));
							}
						}
					} else { //当前view没有被选中，需要变成选中
						// Selecting a color: a size tile stays clickable only if getSkusStock
						// finds a positive-stock SKU for the pair. Example: red/M stock 2, red/L
						// stock 0 and blue/L stock 3 leave M enabled and L grayed for red.
						mSelectSepcification = holder.text;
						holder.backgroundView.setBackgroundResource(R.drawable.btn_selected);
						holder.nameView.setTextColor(Color.parseColor("#9164A6"));
						//更新size的选中状态
						for (int k = 0; k < mGridSizeView.getChildCount(); k++) {
							holder = (GViewHolder) mGridSizeView.getChildAt(k).getTag();
							String size = holder.text;
							Skus sku = getSkusStock(mSelectSepcification, size);
							if (sku != null) {
								holder.backgroundView.setClickable(true);
								if (size.equals(mSelectSize)) {
									holder.backgroundView.setBackgroundResource(R.drawable.btn_selected);
									holder.nameView.setTextColor(Color.parseColor("#9164A6"));
								} else {
									holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
									holder.nameView.setTextColor(Color.parseColor("#646464"));
								}
							} else {
								holder.backgroundView.setClickable(false);
								holder.backgroundView.setBackgroundResource(R.drawable.btn_no_used);
								holder.nameView.setTextColor(Color.parseColor("#c8c8c8"));
							}
						}
					}
				} else {
					// A color tile that was not clicked: with a size chosen it is enabled only if
					// its pair with that size has stock; with none chosen it is enabled.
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
			// mSkus is non-null only when both selections exist and getSkusStock finds stock for
			// that pair.
			if (mSelectSepcification != null && mSelectSize != null) {
				mSkus = getSkusStock(mSelectSepcification, mSelectSize);
			} else {
				mSkus = null;
			}
			updateSkus();
		}
	};
	
	/**
	 * Size tile click, the mirror of the color listener with size and color swapped: toggling a
	 * size re-filters the color tiles against it, then mSkus and the price, stock and quantity are
	 * refreshed through updateSkus.
	 */
	private View.OnClickListener sizeOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if("".equals(mGoodsCountEditText.getText().toString()) || "0".equals(mGoodsCountEditText.getText().toString())){
				mGoodsCountEditText.setText("1");
			}
			for (int i = 0; i < mGridSizeView.getChildCount(); i++) {
				GViewHolder holder = (GViewHolder) mGridSizeView.getChildAt(i).getTag();
				if (v == holder.backgroundView) {
					if (holder.text.equals(mSelectSize)) {
						// Deselecting a size: with a color still chosen, the color tiles are
						// re-enabled, the chosen color is re-highlighted and each size tile is
						// re-checked against it; with no color chosen, every color tile is reset.
						mSelectSize = null;
						holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
						holder.nameView.setTextColor(Color.parseColor("#646464"));
						if (mSelectSepcification != null) {
							//更新选中组织的选中状态
							for (int k = 0; k < mSpecificationView.getChildCount(); k++) {
								holder = (GViewHolder) mSpecificationView.getChildAt(k).getTag();
								holder.backgroundView.setClickable(true);
								String color = holder.text;
								holder.backgroundView.setClickable(true);								
								if(color.equals(mSelectSepcification)){
									holder.backgroundView.setBackgroundResource(R.drawable.btn_selected);
									holder.nameView.setTextColor(Color.parseColor("#9164A6"));
									
									//刷新gridsize
									for (int s = 0; s < mGridSizeView.getChildCount(); s++) {
										holder = (GViewHolder) mGridSizeView.getChildAt(s).getTag();
										holder.backgroundView.setClickable(true);
										holder.nameView.setTextColor(Color.parseColor("#646464"));
										String size = holder.text;
										Skus sku = getSkusStock(mSelectSepcification, size);
										if (sku != null) {
											holder.backgroundView.setClickable(true);
											holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
											holder.nameView.setTextColor(Color.parseColor("#646464"));
										} else {
											holder.backgroundView.setClickable(false);
											holder.backgroundView.setBackgroundResource(R.drawable.btn_no_used);
											holder.nameView.setTextColor(Color.parseColor("#c8c8c8"));
										}
									}
								}else{
									holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
									holder.nameView.setTextColor(Color.parseColor("#646464"));
								}
							}
							
						} else {
							for (int k = 0; k < mSpecificationView.getChildCount(); k++) {
								holder = (GViewHolder) mSpecificationView.getChildAt(k).getTag();
								holder.backgroundView.setClickable(true);
								holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
								holder.nameView.setTextColor(Color.parseColor("#646464"));
							}
						}
					} else {
						// Selecting a size: each color tile stays clickable only if its pair with
						// this size has stock, and the chosen color keeps its highlight when it
						// still qualifies.
						mSelectSize = holder.text;
						holder.backgroundView.setBackgroundResource(R.drawable.btn_selected);
						holder.nameView.setTextColor(Color.parseColor("#9164A6"));
						//更新specification的view
						for (int k=0;k<mSpecificationView.getChildCount();k++) {
							holder = (GViewHolder) mSpecificationView.getChildAt(k).getTag();
							String color = holder.text;
							Skus sku = getSkusStock(color, mSelectSize);
							if (sku != null) {
								holder.backgroundView.setClickable(true);
								holder.nameView.setTextColor(Color.parseColor("#646464"));
								holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
								if (color.equals(mSelectSepcification)) {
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
	 * Related goods from the last successful response; MoGouTjImagesAdapter holds this same list
	 * object.
	 */
	private List<GoodsObj> relativeGoodsArray = new ArrayList<GoodsObj>();
	/**
	 * Loads by goods id. The related-goods request starts right after without waiting, so either
	 * may finish first; showReltiveGoods runs from both completions and renders only when both
	 * success flags are set.
	 */
	private void loadDataFromServer() {
		mLoadDataFinish = false;
		mProgressLayoutView.increaseProgressRef();
		mGoodsDetailSuccess = false;
		RequestHelper.getGoodsItemDetail(mContext, mGoodsid, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				mRelNoNetwrok.setVisibility(View.GONE);
				mGoodsDetailSuccess = true;
				try {
					mScrollView.setVisibility(View.VISIBLE);
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						// The whole response is mapped onto GoodsItemDetail; shop fields passed in
						// the arguments override those on the detail.
						mGoodsItemDetail = om.readValue(response,GoodsItemDetail.class);
						if (mShop != null) {
							mGoodsItemDetail.setShop_address(mShop.getShop_address());
							mGoodsItemDetail.setPos_code(mShop.getPos_code());
							mGoodsItemDetail.setShop_id(mShop.getId());
						}
						mLoadDataFinish = true;
						showData(om,jn);
						showReltiveGoods();
					} else{
						// RetCode 23 opens the non-cancelable dialog that pops this screen; other
						// nonzero codes are shown through CommUtils.makeToast.
						if(retCode == 23){
							backFinish();
						}else{
							CommUtils.makeToast(mContext, retCode);
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("xx", "error=" + e.toString());
				} finally {
					// Runs whether parsing succeeded or threw: the two buttons are enabled exactly
					// when a detail object exists.
					if (mGoodsItemDetail == null) {
						mAddCartLayoutView.setEnabled(false);
						mTVBuNow.setEnabled(false);
					} else {
						mAddCartLayoutView.setEnabled(true);
						mTVBuNow.setEnabled(true);
					}
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(mContext, "网络连接失败");
				noNetWhen();
			}
			
			@Override
			public void onFinish() {
				mProgressLayoutView.decreaseProgressRef();
			}
		});
		getRelativeGoods();//获取相关商品
	}
	
	
	/**
	 * Loads by product number. The related-goods request waits until this one finishes, because
	 * the goods id is known only from the response; shop fields are not copied onto the detail on
	 * this path.
	 */
	private void loadDataFromServerBy() {
		mProgressLayoutView.increaseProgressRef();
		mLoadDataFinish = false;
		mGoodsDetailSuccess = false;
		RequestHelper.getGoodsItemDetailByQRcode(mContext, mProducnumb, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					mGoodsDetailSuccess = true;
					mScrollView.setVisibility(View.VISIBLE);
					mRelNoNetwrok.setVisibility(View.GONE);
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						mGoodsItemDetail = om.readValue(response,GoodsItemDetail.class);
						mLoadDataFinish = true;
						mAddCartLayoutView.setEnabled(true);
						mTVBuNow.setEnabled(true);
						showData(om,jn);
					} else{
						if(retCode == 23){
							backFinish();
						}else{
							CommUtils.makeToast(mContext, retCode);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(mContext, "网络连接失败");
				noNetWhen();
			}
			
			@Override
			public void onFinish() {
				mProgressLayoutView.decreaseProgressRef();
				if (mGoodsItemDetail != null) {
					// Set from the response so the related-goods request started next uses the
					// real id.
					mGoodsid = String.valueOf(mGoodsItemDetail.getId()); // 商品Id
					getRelativeGoods();//获取相关商品
				}
			}
		});
	}
	
	/**
	 * Sends the cart payload string; RetCode 0 shows a toast, other codes are only logged and
	 * failures are ignored.
	 */
	public void setCartData(String prodata){
		RequestHelper.setCart(mContext, prodata, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				LogUtil.i("xx", "购物车设置结果_net=" + response);
				try {
					ObjectMapper om = new ObjectMapper();
					int retCode = om.readTree(response).findValue("RetCode").asInt();
					if(retCode == 0){
						LogUtil.i("xx", "加入购物车成功_net");
						CommUtils.makeToast(mContext, "加入购物车成功");
						
					}else{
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
			}
		});
	}
	
	/**
	 * Queries the product by id; when the first returned ZiTi entry has zt 1 it stores that on the
	 * detail and shows the two marker views. runBuyNow and onClickOKPop read getZt at click time,
	 * so a click before this answer uses the value from the detail response.
	 */
	private void checkZiTj() {
		mProgressLayoutView.increaseProgressRef();
		//根据商品Id获取是否支持自提
		String str = "" + mGoodsItemDetail.getId();
		RequestHelper.checkZiTi(mContext, str, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				try{
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();
					if(retCode == 0){
						JsonNode itemsJn = jn.findValue("ziti");
						List<ZiTi> ztArray = om.readValue(itemsJn.toString(), new TypeReference<List<ZiTi>>() {});
						if(ztArray != null && ztArray.size() > 0){
							mGoodsItemDetail.setZt(ztArray.get(0).getZt());
							if (mGoodsItemDetail.getZt() == 1) {
								mView.findViewById(R.id.ivZiTi).setVisibility(View.VISIBLE);
								mView.findViewById(R.id.tvZiTiCommit).setVisibility(View.VISIBLE);
							}
						}
					}
				}catch(Exception e){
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
	 * Pager pages shared with ViewPagerImagesAdapter and rebuilt by setViewData.
	 */
	List<View> views = new ArrayList<View>();
	/**
	 * Renders a parsed detail. showCartCountAndMergeStock runs before initSizeAndColor, so SKU
	 * stock is already reduced by cart quantities when tiles and mSkus are derived, and strUrl is
	 * built before the asset page loads. An exception from the parameters step onward is caught
	 * and logged, leaving the later steps undone.
	 */
	@SuppressWarnings("deprecation")
	public void showData(ObjectMapper om, JsonNode jn) {
		if (mGoodsItemDetail == null) {   //产品下架
			CommUtils.makeToast(mContext, "商品已下架");
		} else {
			checkZiTj();
			// Uses mCartArray as last filled by setCartCount; when it is null the count comes from
			// the local preference.
			showCartCountAndMergeStock();
			mImagesAdapter = new ViewPagerImagesAdapter(mContext);
			mImagesAdapter.setViewData(mContext);
			
			vpImagesView.setAdapter(mImagesAdapter);
			
			indicatorView = (CirclePageIndicator) mView.findViewById(R.id.indicator);
			indicatorView.setPageColor(Color.parseColor("#A6A6A1"));
			indicatorView.setFillColor(Color.parseColor("#654774"));
			indicatorView.setStrokeColor(getResources().getColor(R.color.transparent));
			indicatorView.setViewPager(vpImagesView);
			
			// The page dots appear only for two or more images.
			if(mGoodsItemDetail.getImages().size() > 1){
				indicatorView.setVisibility(View.VISIBLE);
			}else{
				indicatorView.setVisibility(View.GONE);
			}
			// 标题
			if (mGoodsItemDetail.getTitle_alias() != null && !"".equals(mGoodsItemDetail.getTitle_alias())) {
				
				// A title_alias is HTML and replaces the plain title; the price row is then
				// revealed by message 4 after that page loads, while the plain-title branch
				// reveals it at once.
				mWebviewTitle.loadDataWithBaseURL(null, mGoodsItemDetail.getTitle_alias(), "text/html", "utf-8", null);
				tvTitle.setVisibility(View.GONE);
				mWebviewTitle.setVisibility(View.VISIBLE);
			} else {
				tvTitle.setText(mGoodsItemDetail.getBrand() + "   " + StringUtils.ToDBC(mGoodsItemDetail.getTitle()));
				tvTitle.setVisibility(View.VISIBLE);
				mWebviewTitle.setVisibility(View.GONE);
				if (lindesprice != null) {
					lindesprice.setVisibility(View.VISIBLE);
				}
			}
			if(mGoodsItemDetail.getIsfavorite() == 0) {//是否收藏
				isfavoriteView.setImageResource(R.drawable.mogou_like1);
			} else if (mGoodsItemDetail.getIsfavorite() == 1) {
				isfavoriteView.setImageResource(R.drawable.mogou_like2);
			}
			
			if(mGoodsItemDetail.getIs_baoshui() == 1){
				mIVHaiTao.setVisibility(View.VISIBLE);
			}else{
				mIVHaiTao.setVisibility(View.GONE);
			}
			
			if(mGoodsItemDetail.getOld_price() > 0){
				tagpriceView.setVisibility(View.VISIBLE);
				tagpriceView.setText(String.valueOf(mGoodsItemDetail.getOld_price()));
				// setFlags replaces all paint flags with strike-through plus anti-aliasing.
				tagpriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			}else{
				tagpriceView.setVisibility(View.GONE);
			}
			
			likenumView.setText("关注(" + String.valueOf(mGoodsItemDetail.getLikenum()) + ")");
			unity3d414LayoutView.setVisibility(View.GONE);
			
			//参数、证书
			JsonNode production = jn.path("productinfo");
			try {
				// Jackson's path never returns null, so the test works on the JSON text: an empty
				// array or JSON null hides the parameter block.
				if (production != null && !"[]".equals(production.toString()) && !"null".equals(production.toString())) {
					JsonNode jns = om.readTree(production.toString());
					// A field whose JSON value is null shows an empty string instead of the text
					// "null".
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
				
				// A QR-code load starts with mGoodsid empty; it must hold the id before
				// initSizeAndColor parses it with Integer.valueOf.
				if ("".equals(mGoodsid)) { //如果是扫码，将ID赋值给mGoodsid
					mGoodsid = String.valueOf(mGoodsItemDetail.getId());
				}
				//尺码信息
				final ImageView imageSize = (ImageView) mView.findViewById(R.id.imageSize);
				if (mGoodsItemDetail.getSizeimage() != null && !mGoodsItemDetail.getSizeimage().equals("")) {
					imageSize.setFocusable(false);
			        imageSize.setFocusableInTouchMode(false);
					ImageLoaderUtil.loadNetImage(mGoodsItemDetail.getSizeimage(), imageSize);
					goods_cmxx.setVisibility(View.VISIBLE);
					final ArrayList<String> ls = new ArrayList<String>();
					ls.add(mGoodsItemDetail.getSizeimage());
					imageSize.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, PicActivity.class);
							Bundle bundle = new Bundle();
							bundle.putStringArrayList("pic_array", ls);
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

				if (mGoodsItemDetail.getImagess() != null) {
					// Appends to the detail image list rather than replacing it.
					mGoodsDetailObjArray.addAll(mGoodsItemDetail.getImagess());
				}
				
				// 如果有特惠
				if (mGoodsItemDetail.getIs_cx_price() > 0 && mGoodsItemDetail.getIs_cx_number() > 0) {
				
					// A promotion needs both a promotion price and a promotion quantity above
					// zero; then the tag price is hidden, the regular price is grayed and struck
					// through, and the countdown starts.
					tagpriceView.setVisibility(View.GONE);
				    // Double.toString gives the shortest decimal form, so 59.9 becomes BigDecimal
				    // 59.9 instead of the long binary expansion new BigDecimal(59.9) would hold.
				    BigDecimal b1 = new BigDecimal(Double.toString(mGoodsItemDetail.getIs_cx_price()));
					tvCXTab.setVisibility(View.VISIBLE);
					tvCXTab.setText("购买前" + mGoodsItemDetail.getIs_cx_number() + "件享受折扣,超出数量以结算价为准");
					tvCXPrice.setText("￥" + ArithUtil.doubleToString(b1.doubleValue()));
					mTvPrice.setTextColor(Color.parseColor("#a9a9a9"));
					mTvPrice.getPaint().setFlags(mTvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					tvOriginPriceTab.setVisibility(View.VISIBLE);
					// cxEndTime reschedules itself every 30 s while time remains.
					cxEndTime();
				} else {
					tvOriginPriceTab.setVisibility(View.GONE);
					tvCXPrice.setVisibility(View.GONE);
					tvCXTab.setVisibility(View.GONE);
					tvCXEndTime.setVisibility(View.GONE);//营销结束时间
				}

				initSizeAndColor();

				if(mGoodsDetailObjArray != null && mGoodsDetailObjArray.size() > 0){
					StringBuilder sb = new StringBuilder();
					for(int i = 0 ; i < mGoodsDetailObjArray.size(); i++){
						sb.append(mGoodsDetailObjArray.get(i) + "@");
					}
					strUrl = sb.toString();
					if(strUrl.endsWith("@")){
						strUrl = strUrl.substring(0, strUrl.length() - 1);
					}
					// Loading the asset page triggers onPageFinished, which hands strUrl to the
					// page.
					mWebViewGoodsDetail.loadUrl(url);
				}
				
				//详情页图片跳转到指定位置
				mScrollView.smoothScrollTo(0, 0);
				//顶部导航栏显示
				rel_title.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("xx", "error2=" + e.toString());
			}
		}
	}

	/**
	 * Builds the color and size tiles from the SKUs, preselects the first of each, derives mSkus
	 * and wires the quantity field and the plus and minus buttons. It requires a loaded
	 * mGoodsItemDetail and a numeric mGoodsid.
	 */
	public void initSizeAndColor() {
		mSpecificationView = (PredicateLayout) mView.findViewById(R.id.gridColor);
		mGridSizeView = (PredicateLayout) mView.findViewById(R.id.gridSize);
		mMinusImageView = (ImageView) mView.findViewById(R.id.minusIv);
		mAddImageView = (ImageView) mView.findViewById(R.id.addIv);
		
		int id = Integer.valueOf(mGoodsid);
		mProductids.setId(id);
		mProductids.setImage("");
		mProductids.setTitle(mGoodsItemDetail.getTitle());
		mProductids.setPinpai(mGoodsItemDetail.getBrand());
		mProductids.setPinpaiid(mGoodsItemDetail.getPinpai_id());
		mProductids.setCount(1);
		mSkusList = mGoodsItemDetail.getSkus();
		// Distinct values keep first-seen order, e.g. SKUs red/M, blue/M, red/L give colors red,
		// blue and sizes M, L.
		for (int i = 0, len = mSkusList.size(); i < len; i++) {
			if (!mSpecificationList.contains(mSkusList.get(i).getColor_desc())) {
				mSpecificationList.add(mSkusList.get(i).getColor_desc());
			}
			if (!mSizeList.contains(mSkusList.get(i).getSize())) {
				mSizeList.add(mSkusList.get(i).getSize());
			}
		}
		// Until a pair resolves to a SKU the price line shows the minimum to maximum range over
		// all SKUs.
		setPriceSection();
		for (int i = 0, len = mSpecificationList.size(); i < len; i++) {
			GViewHolder holder = createAddCartItem(mSpecificationList.get(i));
			// The first color and first size are preselected; if that pair has no stock, mSkus
			// stays null and updateSkus shows the out-of-stock state.
			if (i == 0) {
				mSelectSepcification = mSpecificationList.get(i);
				holder.backgroundView.setBackgroundResource(R.drawable.btn_selected);
				holder.nameView.setTextColor(Color.parseColor("#9164A6"));
			} else {
				holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
				holder.nameView.setTextColor(Color.parseColor("#646464"));
			}
			holder.backgroundView.setOnClickListener(mSpecificationOnClickListener);
			mSpecificationView.addView(holder.backgroundView);
		}

		for (int i = 0, len = mSizeList.size(); i < len; i++) {
			GViewHolder holder = createAddCartItem(mSizeList.get(i));
			if (i == 0) {
				mSelectSize = mSizeList.get(i);
				holder.backgroundView.setBackgroundResource(R.drawable.btn_selected);
				holder.nameView.setTextColor(Color.parseColor("#9164A6"));
			} else {
				holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
				holder.nameView.setTextColor(Color.parseColor("#646464"));
			}
			holder.backgroundView.setClickable(true);
			holder.backgroundView.setOnClickListener(sizeOnClickListener);
			mGridSizeView.addView(holder.backgroundView);
		}
		if (mSelectSepcification != null && mSelectSize != null) {
			mSkus = getSkusStock(mSelectSepcification, mSelectSize);
		} else {
			mSkus = null;
		}
		updateSkus();

		// Quantity watcher: strips one leading zero, and when both selections have stock it clamps
		// the count to mStock, stores it in mProductids and refreshes the price. setText inside
		// re-enters this method, so "007" becomes "07" then "7" through nested calls, and an
		// entered 12 with stock 5 becomes 5.
		mGoodsCountEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
			}	
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() >= 2 && s.toString().startsWith("0")){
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
				// checkStock shows a toast when it fails, so editing with no valid pair toasts on
				// each change.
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
					if(count > mStock){
						CommUtils.makeToast(getActivity(), "库存不足,自动设置到最大库存");
						mGoodsCountEditText.setText(String.valueOf(mStock));
						count = mStock;
					}
					
					mProductids.setCount(count);
					
					if(mSkus != null){
						CommUtils.mul(mSkus.getPrice(), (double) mProductids.getCount()).doubleValue();
						// The price shown is the SKU's unit price, not a total for the count.
						double b=mSkus.getPrice();
						mTvPrice.setText("￥" + b);
					} else {
						setPriceSection();
					}
					if(mGoodsCountEditText.getText().toString().length() > 0){
						mGoodsCountEditText.setSelection(mGoodsCountEditText.getText().toString().length());
					}
				} 
			}
		});

		// Minus treats an empty field as 1 and stops at 1; on a decrement the out-of-stock hint is
		// hidden.
		mMinusImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int count = Integer.parseInt(mGoodsCountEditText.getText().toString().equals("")? "1": mGoodsCountEditText.getText().toString());
				if (count > 1) {
					count--;
					mGoodsCountEditText.setText(String.valueOf(count));
					mUnderstockTV.setVisibility(View.GONE);
					mProductids.setCount(count);
				}
			}
		});
		// Plus works only when checkStock passes and stops at mStock, e.g. with stock 3 the count
		// goes 1, 2, 3 and the next tap shows the toast and, with a SKU chosen, the hint.
		mAddImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkStock()) {
					String str = mGoodsCountEditText.getText().toString().equals("") ? "1": mGoodsCountEditText.getText().toString();
					int count = Integer.parseInt(str);
					if (count < mStock) {
						count++;
						mGoodsCountEditText.setText(String.valueOf(count));
						mProductids.setCount(count);
					} else {
						CommUtils.makeToast(mContext, "库存不足");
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
	 * Changes status text only: with mStock above zero it hides the hint and shows the in-stock
	 * label, otherwise it falls to hideConfirmButton.
	 */
	private void showConfirmButton() {
		if (mStock <= 0) {
			hideConfirmButton();
		} else {
			mUnderstockTV.setVisibility(View.GONE);
			mGoodsState.setText("有货");
		}
	}
	
	/**
	 * Sets the out-of-stock label whatever mStock is, and hides the hint.
	 */
	private void hideConfirmButton() {
		if (mStock <= 0) {
			mGoodsState.setText("无货");
		} 
		mGoodsState.setText("无货");
		mUnderstockTV.setVisibility(View.GONE);
	}

	/**
	 * Inflates one tile, labels it and tags its root with the holder; the caller adds
	 * backgroundView to the tile row.
	 */
	private GViewHolder createAddCartItem(String text) {
		GViewHolder holder = new GViewHolder();
		holder.text = text;
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.style_obj, null, false);
		holder.backgroundView = (RelativeLayout) convertView.findViewById(R.id.background);
		holder.nameView = (TextView) convertView.findViewById(R.id.name);
		holder.nameView.setText(text);
		convertView.setTag(holder);
		return holder;
	}

	/**
	 * Applies mSkus: copies id, color, size, price and stock into mProductids, sets mStock and the
	 * unit price, and lowers the quantity text to the stock, e.g. "8" with stock 3 becomes "3".
	 * The quantity text must parse as an int here. Without a SKU the price is 0, mStock becomes
	 * 999, and the price range and out-of-stock label are shown.
	 */
	private void updateSkus() {
		if (mSkus != null) {
			mProductids.setSkuid(mSkus.getId());
			mProductids.setColor(mSkus.getColor());
			mProductids.setColorname(mSkus.getColor_desc());
			mProductids.setSize(mSkus.getSize());
			int i = mSkus.getStock();
			// Negative stock, as can come from subtracting cart quantities in
			// showCartCountAndMergeStock, is treated as 0.
			if (i < 0) {
				i = 0;
			}
			mStock = i;
			mProductids.setPrice(mSkus.getPrice());
			CommUtils.mul(mSkus.getPrice(), (double) mProductids.getCount()).doubleValue();
			double b = mSkus.getPrice();
			mTvPrice.setText("￥" + b);
			int textCount = Integer.valueOf(mGoodsCountEditText.getText().toString());
			if (textCount > mStock) {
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
			mProductids.setPrice(0.0);
			mStock = 999;
			mProductids.setStock(0);
			setPriceSection();
			hideConfirmButton();
		}
	}

	/**
	 * Returns the first SKU in list order with this color description, this size and stock above
	 * zero, or null; a pair whose only SKU has zero stock counts as unavailable, and a null color
	 * or size matches nothing because equals is called on the SKU's values.
	 */
	public Skus getSkusStock(final String clolr, final String size) {
		List<Skus> tmpList = Linq4j.asEnumerable(mSkusList).where(new Predicate1<Skus>() {
			@Override
			public boolean apply(Skus arg0) {
				return arg0.getColor_desc().equals(clolr) && arg0.getSize().equals(size) && arg0.getStock() > 0;
			}
		}).select(new Function1<Skus, Skus>() {
			@Override
			public Skus apply(Skus arg0) {
				return arg0;
			}
		}).toList();
		if (tmpList != null && tmpList.size() > 0) {
			return tmpList.get(0);
		}
		return null;
	}
	
	/**
	 * Fetches related goods for mGoodsid; the list is replaced only on RetCode 0 with null entries
	 * skipped, and onFinish runs showReltiveGoods whether the request succeeded or not.
	 */
	public void getRelativeGoods() {
		mReltvieGoodsSuccess = false;
		RequestHelper.getRelativeGoods(mContext, mGoodsid, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					mReltvieGoodsSuccess = true;
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						JsonNode itemsJn = jn.findValue("items");
						GoodsObj[] resultArray = om.readValue(itemsJn.toString(),GoodsObj[].class);
						relativeGoodsArray.clear();
						for (GoodsObj goodsObj : resultArray) {
							if (goodsObj != null) {
								relativeGoodsArray.add(goodsObj);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {}
			
			@Override
			public void onFinish() {
				showReltiveGoods();
			}
		});
	}
	
	/**
	 * Checks in order: color chosen, size chosen, SKU with stock; the first failure shows its
	 * toast and returns false.
	 */
	private boolean checkStock() {
		if (mSelectSepcification == null) {
			CommUtils.makeToast(mContext, "请选择规格");
			return false;
		} else if (mSelectSize == null) {
			CommUtils.makeToast(mContext, "请选择参数");
			return false;
		} else if (mSkus == null || mSkus.getStock() <= 0) {
			CommUtils.makeToast(mContext, "库存不足");
			return false;
		} else {
			return true;
		}
	}
	/**
	 * Lays the related goods out as a single horizontal row: one column per item, each a third of
	 * the device width less 12 px, with 6 px gaps. For width 1080 and 5 items: item 356, row 356 *
	 * 5 + 4 * 6 = 1804, height 356 * 4 / 3 = 474.
	 */
	private void showReltiveGoods() {
		
		if (relativeGoodsArray != null && relativeGoodsArray.size() > 0 && mReltvieGoodsSuccess && mGoodsDetailSuccess){
			int size = relativeGoodsArray.size();
			int columns = 3;
			int spacingWidth = 6;
			int itemWidth = (ConstantsField.devicePixelsWidth - 12)/ columns;
			int gridviewWidth = (itemWidth * size) + (size - 1) * spacingWidth;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, itemWidth * 4 / 3);
			gridView.setLayoutParams(params);
			gridView.setColumnWidth(itemWidth);
			gridView.setHorizontalSpacing(spacingWidth);
			gridView.setStretchMode(GridView.NO_STRETCH);
			gridView.setNumColumns(size);
			MoGouTjImagesAdapter adapter = new MoGouTjImagesAdapter(relativeGoodsArray, itemWidth);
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

	/**
	 * 相关商品图片Adapter
	 * @ClassName MoGouTjImagesAdapter
	 */
	private class MoGouTjImagesAdapter extends BaseAdapter {
		/**
		 * Shows related goods from the list it is given, the live relativeGoodsArray; each image
		 * is sized itemWidth by itemWidth * 4 / 3, and a tap opens another detail screen for that
		 * item.
		 */
		private List<GoodsObj> images = null;
		private int itemWidth;

		public MoGouTjImagesAdapter(List<GoodsObj> relativeGoodsArray, int itemWidth) {
			this.images = relativeGoodsArray;
			this.itemWidth = itemWidth;
		}
		
		@Override
		public int getCount() {
			return this.images.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			ImageView imagesView;
			TextView txtprice;
			TextView txttitles;
			LinearLayout lin;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder stored in their tag; new rows inflate the layout and
			// store a fresh holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.horizontal_listview_item, null, false);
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
			params.height = itemWidth * 4 / 3;
			holder.imagesView.setLayoutParams(params);
			ImageLoaderUtil.loadNetImage(model.getPic(), holder.imagesView);
			
			holder.lin.setOnClickListener(new OnSingleClickListener() {
				
				@Override
				public void OnSingleClick(View v) {
					// Adds a new detail fragment on top with the item's id and the same
					// coollocationDetail, then broadcasts hide-footbar.
					FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
					GoodsDetailFragment goodsDetailFragment = new GoodsDetailFragment();
					Bundle bundle = new Bundle();
					bundle.putString("goodsid", String.valueOf(model.getId()));
					bundle.putBoolean("coollocationDetail", coollocationDetail);
					goodsDetailFragment.setArguments(bundle);
					fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.in_from_right);
					fragmentTransaction.add(R.id.main_content, goodsDetailFragment);
					fragmentTransaction.commit();
					
					Intent intent= new Intent("com.siren.siren.hide.foot.bar");
					intent.putExtra("hide_footbar",true);
                    mContext.sendBroadcast(intent);
				}
			});
			return convertView;
		}

	}
	
	/**
	 * -1 is Activity.RESULT_OK: request 156 retries buy-now and request 23 retries the favorite
	 * toggle after a successful login.
	 */
	@Override
	public void onActivityResult(int requestCode,int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 156 && resultCode == -1) {
			runBuyNow();
		} else if (requestCode == 23 && resultCode == -1){
			updateFavGoods();
		}
	}
	
	/**
	 * Logged in, reads the server cart into mCartArray and merges it; a nonzero RetCode posts
	 * message 1 with count 0 and a parse failure falls back to the local count. Not logged in,
	 * only the local count is used.
	 */
	public void setCartCount() {
		if(CommUtils.isLogin(mContext)) {
			RequestHelper.ReadCar(mContext, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					try {
						ObjectMapper om = new ObjectMapper();
						JsonNode jn = om.readTree(response);
						int retCode = jn.findValue("RetCode").asInt();
						if(retCode == 0){
							JsonNode cart = jn.findValue("data");
							mServerCartList.clear();
							mCartArray= om.readValue(cart.toString(), CartList[].class);
							showCartCountAndMergeStock();
						}else{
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
	 * 将Server的数据转换为本地 
	 */
	private CartList mCartArray[];
	/**
	 * Server cart rows converted to Productids by showCartCountAndMergeStock; setCartCount clears
	 * it before each fresh read.
	 */
	private ArrayList<Productids> mServerCartList = new ArrayList<Productids>();
	/**
	 * Caps each server row's quantity at its kc; for rows of this product, subtracts the quantity
	 * from the matching SKU's stock and writes the result into kc, e.g. stock 5 with 2 in the cart
	 * leaves 3. Then posts message 1 with a total: the server sum when cart_count is 0, otherwise
	 * the sum after combineList with a non-empty local cart. With no server rows it uses the local
	 * count. Integer.parseInt throws on non-numeric strings.
	 */
	private void showCartCountAndMergeStock() {
		if (mCartArray != null && mGoodsItemDetail != null && mGoodsItemDetail.getSkus() != null) {
			for (CartList cartModel : mCartArray) {
				if (cartModel != null) {
					if (Integer.parseInt(cartModel.getPro_num()) > Integer.parseInt(cartModel.getKc())) {
						cartModel.setPro_num(cartModel.getKc());
					}
					if (cartModel.getPro_id().equals(mGoodsid)) {
						for (int k = 0; k < mGoodsItemDetail.getSkus().size(); k++) {
							Skus skus = mGoodsItemDetail.getSkus().get(k);
							if (("" + skus.getId()).equals(cartModel.getSkuid())) {
								int stock = skus.getStock() - Integer.parseInt(cartModel.getPro_num());
								skus.setStock(stock);
								cartModel.setKc("" + stock);
								mGoodsItemDetail.getSkus().set(k, skus);
							}
						}
					}
					mServerCartList.add(new Productids(cartModel.getPro_id(), cartModel.getSkuid(),cartModel.getPro_img(), cartModel.getPro_title(),cartModel.getYs(), cartModel.getCm(), cartModel.getPric(), cartModel.getPro_num(), cartModel.getBrand_title(),cartModel.getBrand_id(), cartModel.getKc(), cartModel.getIs_baoshui(), cartModel.getZt(), cartModel.getIs_cx_price(), cartModel.getIs_cx_number(),cartModel.getIs_cx_stime(), cartModel.getIs_cx_etime(), cartModel.getSid()));
				}
			}
		}

		if (mServerCartList != null && mServerCartList.size() > 0) {
			int cartCount = mSharedPreferences.getInt("cart_count", 0);
			if (cartCount == 0) {
				int count = Linq4j.asEnumerable(mServerCartList).sum(new IntegerFunction1<Productids>() {
				    @Override
				    public int apply(Productids arg0) {
				        return arg0.getCount();
				    }
				});
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = count;
				mHandler.sendMessage(msg);
			} else {
				localData.clear();
				localData = getLocalData();
				if(localData != null && localData.size() > 0){
					ArrayList<Productids> ls = combineList(localData, mServerCartList);
					int count = Linq4j.asEnumerable(ls).sum(new IntegerFunction1<Productids>() {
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
		} else {
			setLocalCartCount();
		}
	}
	
	private ArrayList<Productids> localData = new ArrayList<Productids>();

	/**
	 * Merges the local cart into the server cart by skuid: a matching server item takes the local
	 * count capped at its stock, e.g. local 4 and stock 3 give 3, and an unmatched local item is
	 * appended to server. The server list and its items change in place. With one side empty the
	 * result holds the other side's items; with both empty it is empty.
	 */
	public static ArrayList<Productids> combineList(final List<Productids> local,final List<Productids> server) {
		ArrayList<Productids> ls = new ArrayList<Productids>() {};
		if (local != null && local.size() > 0) {
			if (server != null && server.size() > 0) {
				for (int i = 0, len = local.size(); i < len; i++) {
					Productids local_ps = local.get(i);
					final int skuid = local_ps.getSkuid();
					List<Productids> lp = Linq4j.asEnumerable(server).where(new Predicate1<Productids>() {
					    @Override
					    public boolean apply(Productids arg0) {
					        return arg0.getSkuid() == skuid;
					    }
					}).toList();
					if (lp != null && lp.size() > 0) {
						Productids server_ps = lp.get(0);
						if(local_ps.getCount() > server_ps.getStock()){
							server_ps.setCount(server_ps.getStock());
						}else{
							server_ps.setCount(local_ps.getCount());//取本地的值
						}
					} else {
						// The loop bound is fixed at the start while server grows, so a later
						// local item with the same skuid matches the item appended here.
						server.add(local.get(i));
					}
				}
				ls.addAll(server);
			} else {
				ls.addAll(local);
			}
			
		}else{
			if(server != null && server.size() > 0){
				ls.addAll(server);
			}
		}
		return ls;
	}
	/**
	 * Parses the cart_json preference, defaulting to "[]"; null entries are dropped and a parse
	 * failure yields an empty list.
	 */
	private ArrayList<Productids> getLocalData() {
		ArrayList<Productids> ls = new ArrayList<Productids>();
		ls.clear();
		try {
			String productidsJson = mSharedPreferences.getString("cart_json",	"[]");
			ObjectMapper om = new ObjectMapper();
			Productids resultArray[] = om.readValue(productidsJson,	Productids[].class);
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
	 * Posts the cart_count preference as message 1.
	 */
	public void setLocalCartCount(){
		int cartCount = mSharedPreferences.getInt("cart_count", 0);
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = cartCount;
		mHandler.sendMessage(msg);
	}

	/**
	 * Built with the no-argument constructor, so it uses the looper of the thread that creates the
	 * fragment. Code 3 opens the picture viewer at the index sent by the page, 4 reveals the price
	 * row and 10 refreshes the countdown; onDestroy removes pending messages.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 3:
				if(mGoodsDetailObjArray != null && mGoodsDetailObjArray.size() > 0 && mGoodsItemDetail != null){
					Intent intent = new Intent(mContext, PicActivity.class);
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("pic_array", mGoodsDetailObjArray);
					// msg.obj holds the string from JavaScript, parsed as the start index; text
					// that is not a number throws here.
					bundle.putInt("position", Integer.valueOf(String.valueOf(msg.obj)));
					bundle.putString("url", String.format(CommDef.GOODS_URL, mGoodsItemDetail.getId()));
					bundle.putString("title", mGoodsItemDetail.getBrand());
					bundle.putString("content", mGoodsItemDetail.getTitle());
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			case 4:
				if(lindesprice != null){
					lindesprice.setVisibility(View.VISIBLE);
					
				}
				break;
			case 10:
				cxEndTime();
				break;
			default:
				break;
			}
		}
	};
	
	// 营销日期特惠自动刷新
	private void cxEndTime() {
		// Shows the days, hours and minutes left until the promotion end; e.g. 93,900,000 ms left
		// gives 1 day, 2 hours and 5 minutes. While time remains it posts message 10 to run again
		// in 30 s; a past end time, or an unparsable one that leaves to at 0, shows the ended text
		// and stops.
		long from = System.currentTimeMillis();
		long to = 0;
		try {
			to = fromSdf.parse(mGoodsItemDetail.getIs_cx_etime()).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long cxTime = to - from;
		if (cxTime > 0) {
			int days = (int) (cxTime / (1000 * 60 * 60 * 24));
			int hours = (int) (cxTime / (1000 * 60 * 60) % 24);
			int minutes = (int) (cxTime / (1000 * 60) % 60);
			tvCXEndTime.setText(String.format("(距离结束仅剩:%02d天%02d时%02d分)", days, hours, minutes));
			mHandler.sendEmptyMessageDelayed(10, 30000);
		} else {
			tvCXEndTime.setText("活动已经结束");
		}
	}
	
	/**
	 * Pager page size set in initView: the device width and 4/3 of it.
	 */
	private int width = 0;
	private int height = 0;
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Popup confirmation: hides the dim layer; "add_cart" toasts and sends the add-cart broadcast,
	 * and "buy_now" sends the popup's Productids to ConfirmOrderActivity with delete_cart_data
	 * true, through ZiTiDialog first when getZt() is 1. Other flags only hide the layer.
	 */
	@Override
	public void onClickOKPop(String flag, final Productids productids,int cart_position) {
		setBackgroundBlack(all_choice_layout,1);
		if (flag.equals("add_cart")){
			CommUtils.makeToast(mContext, "加入购物车成功");
			mContext.sendBroadcast(new Intent("com.siren.siren.add.cart"));
		} else if (flag.equals("buy_now")) {
			if (mGoodsItemDetail.getZt() == 1) {
				ZiTiDialog ziTiDialog = new ZiTiDialog(mContext, false, 1, new ZiTiDialog.OnClickListener() {

					@Override
					public void onClick(boolean bZiTi) {
						productids.setOld_price(mGoodsItemDetail.getOld_price());
						productids.setIs_baoshui(mGoodsItemDetail.getIs_baoshui());
						productids.setZt(1);
						Intent intent = new Intent(mContext, ConfirmOrderActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("delete_cart_data", true);
						bundle.putSerializable("productids", productids);
						bundle.putBoolean("ziti", bZiTi);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				ziTiDialog.show();
			} else {
				productids.setOld_price(mGoodsItemDetail.getOld_price());
				productids.setIs_baoshui(mGoodsItemDetail.getIs_baoshui());
				Intent intent = new Intent(mContext, ConfirmOrderActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("delete_cart_data", true);
				bundle.putSerializable("productids", productids);
				bundle.putBoolean("ziti", false);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
		
	}
	/**
	 * 设置背景
	 * @param view
	 * @param what
	 */
	public void setBackgroundBlack(View view, int what) {
		// 0 shows the dim layer, 1 hides it, and other values leave it unchanged.
		switch(what) {
		case 0:
			view.setVisibility(View.VISIBLE);
			break;
		case 1:
			view.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Shows the price range over all SKUs, including those with no stock; e.g. prices 99.0 and
	 * 129.0 give "￥99.0 ~ 129.0", equal prices a single value, and no SKUs "￥0". Double
	 * concatenation prints a decimal part, so 99 appears as 99.0.
	 */
	private void setPriceSection() {
		if (mSkusList != null && mSkusList.size() > 0) {
			double minPrice = Linq4j.asEnumerable(mSkusList).min(new DoubleFunction1<Skus>() {
				@Override
				public double apply(Skus skus) {
					return skus.getPrice();
				}
			});
			
			double maxPrice = Linq4j.asEnumerable(mSkusList).max(new DoubleFunction1<Skus>() {
				@Override
				public double apply(Skus skus) {
					return skus.getPrice();
				}
			});
			
			if (minPrice == maxPrice) {
				mTvPrice.setText("￥" + minPrice + "");
			} else {
				mTvPrice.setText("￥" + minPrice + " ~ " + maxPrice + "");
			}
		} else {
			mTvPrice.setText("￥0");
		}
	}
	
	/**
	 * Removes each WebView from its layout before destroying it and nulls the field;
	 * removeCallbacksAndMessages(null) drops pending messages so the countdown chain and delayed
	 * reveal stop after destruction.
	 */
	@Override
	public void onDestroy() {
		if (mWebViewGoodsDetail != null) {
			linear_mogou_xq.removeView(mWebViewGoodsDetail);
			mWebViewGoodsDetail.removeAllViews();
			mWebViewGoodsDetail.destroy();
			mWebViewGoodsDetail = null;
		}
		if (mWebviewTitle != null) {
			rel_title.removeView(mWebviewTitle);
			mWebviewTitle.removeAllViews();
			mWebviewTitle.destroy();
			mWebviewTitle = null;
		}
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
