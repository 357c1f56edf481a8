/*
 * Shows one collocation item passed in the launching intent under "collocation_item": author,
 * date, cover image, title, like count and review count, plus a list of its goods fetched from the
 * server. onCreate builds the shared image options, reads the item, wires every view in initView
 * and then calls loadDataFromServer, which fills collocationGoodsObjArray. The inner adapter, the
 * list click handler and the 3D button all read that same list. Share results come back through
 * OnekeyShare callbacks that post what-codes 3, 4 and 5 to the handler, which shows toasts.
 * onResume refreshes the cart badge from SharedPreferences.
 */
package com.Valvifen.Siren.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.Valvifen.Siren.Models.CollocationItem;
import com.Valvifen.Siren.Models.GoodsObj;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommDef;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.view.BounceListView;
import com.Valvifen.Siren.view.CartCountView;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import me.maxwin.view.ScaleImageView;

public class CollocationDetailActivity extends Activity {

	private ScrollView scrollView = null;

	private ProgressLayoutView progressLayoutView = null;
	private DisplayImageOptions options = null;

	/**
	 * Not the ScrollView's scroll offset but the finger's Y from the previous touch event, so each
	 * ACTION_MOVE can compare against it to tell the drag direction.
	 */
	private int scrollY = 0;

	private CollocationItem collocationItem = null;

	private CollocationGoodsObjAdapter collocationGoodsObjAdapter = null;
	/**
	 * Owned by this activity and replaced as a whole on each successful load; the adapter's count
	 * and rows, the row click and the top 3D button all index or iterate this list.
	 */
	private ArrayList<GoodsObj> collocationGoodsObjArray = new ArrayList<GoodsObj>();

	/**
	 * Parses the server's createtime with the full date-and-time pattern; toSdf then prints only
	 * the date part with slashes, dropping the time.
	 */
	private SimpleDateFormat fromSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	private SimpleDateFormat toSdf = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);

	private CartCountView cartCountView = null;
	private View cartView = null;

	/**
	 * Runs toast display on the looper of the thread that built the activity; what-codes 3, 4 and
	 * 5 mean share success, cancel and error, matching the sends in share().
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				Platform plat = (Platform) msg.obj;
				if (plat.getName().equals("Email") || plat.getName().equals("WechatFavorite")) {
					// 邮件 微信收藏不显示toast
				}
				else {
					CommUtils.makeToast(CollocationDetailActivity.this, plat.getName() + "分享成功"); // 成功
				}
			}
			else if (msg.what == 4) {
				Platform plat = (Platform) msg.obj;
				if (plat.getName().equals("Email") || plat.getName().equals("WechatFavorite")) {
					// 邮件 微信收藏不显示toast
				}
				else {
					CommUtils.makeToast(CollocationDetailActivity.this, plat.getName() + "分享取消"); // 取消
				}
			}
			else if (msg.what == 5) {
				Platform plat = (Platform) msg.obj;
				if (plat.getName().equals("Email") || plat.getName().equals("WechatFavorite")) {
					// 邮件 微信收藏不显示toast
				}
				else {
					CommUtils.makeToast(CollocationDetailActivity.this, plat.getName() + "分享失败");
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collocation_detail_activity);

		// Every loading state (pending, empty URI, failure) shows default_pic; loaded bitmaps fade
		// in over 300 ms and are cached in memory and on disk; used for the portrait, cover and
		// every row picture.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_pic).showImageForEmptyUri(R.drawable.default_pic)
				.showImageOnFail(R.drawable.default_pic).displayer(new FadeInBitmapDisplayer(300)).cacheInMemory(true).cacheOnDisc(true).build();

		// Precondition: the caller must put a serializable CollocationItem under
		// "collocation_item"; without extras, getExtras() returns null and this line throws.
		// initView must run before loadDataFromServer because the load uses progressLayoutView,
		// the adapter and scrollView that initView assigns.
		collocationItem = (CollocationItem) getIntent().getExtras().getSerializable("collocation_item");

		initView();
		loadDataFromServer();
	}

	private void initView() {
		cartView = findViewById(R.id.cart);
		cartView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CollocationDetailActivity.this, CartActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		RelativeLayout homePageView = (RelativeLayout) findViewById(R.id.home_page);
		homePageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CollocationDetailActivity.this, HomePageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("user_id", collocationItem.getUid());
				intent.putExtras(bundle);

				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		final RelativeLayout topicBarView = (RelativeLayout) findViewById(R.id.topic_bar);
		scrollView = (ScrollView) findViewById(R.id.scroll);
		// 显示，隐藏动画
		final Animation topicBarShowAnimation = new TranslateAnimation(0f, 0f, -CommUtils.dp2px(this, 100), 0f);
		topicBarShowAnimation.setDuration(500);
		final Animation topicBarHideAnimation = new TranslateAnimation(0f, 0f, 0f, -CommUtils.dp2px(this, 100));
		topicBarHideAnimation.setDuration(500);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				int y = (int) event.getY();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						scrollY = y;
						break;

					case MotionEvent.ACTION_MOVE:
						// A 2-pixel dead zone. With scrollY at 100, a move to 103 shows the bar
						// and a move to 101 does nothing. scrollY is still updated to 101 below,
						// so drags of under 3 px per event never trigger either branch.
						if (y > scrollY + 2) {
							// 上滑
							if (topicBarView.getVisibility() == View.INVISIBLE) {
								// 显示
								topicBarView.setVisibility(View.VISIBLE);
								topicBarView.startAnimation(topicBarShowAnimation);
							}
						}
						else if (y + 2 < scrollY) {
							// 下滑
							if (scrollView.getScrollY() > getResources().getDimension(R.dimen.topic_bar_height)) {
								if (topicBarView.getVisibility() == View.VISIBLE) {
									// 隐藏
									topicBarView.setVisibility(View.INVISIBLE);
									topicBarView.startAnimation(topicBarHideAnimation);
								}
							}
						}
						// 到下一个状态
						scrollY = y;
						break;
					case MotionEvent.ACTION_UP:
						break;
				}
				// Returning false leaves the event unconsumed, so the ScrollView still scrolls
				// normally.
				return false;
			}
		});

		ImageButton backView = (ImageButton) findViewById(R.id.back);
		backView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		ImageView portraitView = (ImageView) findViewById(R.id.portrait);
		ImageLoader.getInstance().displayImage(collocationItem.getPortrait(), portraitView, options);

		TextView nicknameView = (TextView) findViewById(R.id.nickname);
		nicknameView.setText(collocationItem.getNickname());

		TextView createtimeView = (TextView) findViewById(R.id.createtime);
		// If the server date does not match fromSdf, the exception is only logged and the view
		// keeps its layout text.
		try {
			createtimeView.setText(toSdf.format(fromSdf.parse(collocationItem.getCreatetime())));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		ScaleImageView imageView = (ScaleImageView) findViewById(R.id.image);
		// Sets the view's proportions from the cover's width and height before the bitmap loads.
		imageView.setImageRatio(collocationItem.getCover_width(), collocationItem.getCover_height());
		ImageLoader.getInstance().displayImage(collocationItem.getImage(), imageView, options);

		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(collocationItem.getTitle());

		final ImageView isfavoriteView = (ImageView) findViewById(R.id.isfavorite);
		// Only 0 and 1 are handled; any other value leaves the layout's default background.
		if (collocationItem.getIsfavorite() == 0) { // 未收藏
			isfavoriteView.setBackgroundResource(R.drawable.isfavorite_false);
		}
		else if (collocationItem.getIsfavorite() == 1) {
			isfavoriteView.setBackgroundResource(R.drawable.isfavorite_true);
		}
		final TextView likenumView = (TextView) findViewById(R.id.likenum);
		likenumView.setText(String.valueOf(collocationItem.getLikenum()));
		LinearLayout isfavoriteLayoutView = (LinearLayout) findViewById(R.id.isfavorite_layout);
		isfavoriteLayoutView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The views are passed in so the network callback can update the icon and count
				// once the server answers.
				updateFavCollocation(collocationItem, isfavoriteView, likenumView);
			}
		});

		LinearLayout reviewLayoutView = (LinearLayout) findViewById(R.id.review_layout);
		reviewLayoutView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CollocationDetailActivity.this, CollocationReviewObjActivity.class);
				Bundle bundle = new Bundle();
				// The id goes in as a Serializable, so the review screen has to read it with
				// getSerializable under "collocationid".
				bundle.putSerializable("collocationid", collocationItem.getId());
				intent.putExtras(bundle);

				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		TextView reviewcountView = (TextView) findViewById(R.id.reviewcount);
		reviewcountView.setText(String.valueOf(collocationItem.getReviewcount()));

		LinearLayout shareLayoutView = (LinearLayout) findViewById(R.id.share_layout);
		shareLayoutView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The link is CommDef.COLLOCATION_URL formatted with the item id; the share text
				// is COLLOCATION_TEXT followed by that same link.
				share(collocationItem.getTitle(), collocationItem.getImage(), String.format(CommDef.COLLOCATION_URL, collocationItem.getId()),
						CommDef.COLLOCATION_TEXT + String.format(CommDef.COLLOCATION_URL, collocationItem.getId()));
			}
		});

		LinearLayout unity3d414LayoutView = (LinearLayout) findViewById(R.id.unity_3d414_layout);
		unity3d414LayoutView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CollocationDetailActivity.this, Unity3d414Activity.class);
				Bundle bundle = new Bundle();
				ArrayList<Integer> productidArray = new ArrayList<Integer>();
				// Collects the ids of every loaded goods item; if tapped before the load finishes,
				// the list sent is empty.
				for (GoodsObj collocationGoodsObj : collocationGoodsObjArray) {
					productidArray.add(collocationGoodsObj.getId());
				}
				bundle.putIntegerArrayList("productid_array", productidArray);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		BounceListView collocationGoodsObjListView = (BounceListView) findViewById(R.id.collocation_goods_obj_list);
		collocationGoodsObjAdapter = new CollocationGoodsObjAdapter(this);
		collocationGoodsObjListView.setAdapter(collocationGoodsObjAdapter);
		collocationGoodsObjListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				Intent intent = new Intent(CollocationDetailActivity.this, GoodsItemDetailActivity.class);
				Bundle bundle = new Bundle();
				// position is used directly as an index into collocationGoodsObjArray, so the
				// list's rows must stay one-to-one with that array.
				bundle.putSerializable("goods_obj", (Serializable) collocationGoodsObjArray.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		progressLayoutView = (ProgressLayoutView) findViewById(R.id.progress_layout);
	}

	private void loadDataFromServer() {
		// Raises the progress view's reference count; onFinish lowers it after either success or
		// failure, so the two calls stay paired.
		progressLayoutView.increaseProgressRef();
		RequestHelper.getCollocationProducts(this, collocationItem.getId(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					// findValue searches the whole JSON tree for the first "RetCode" field; if it
					// is missing, the resulting exception is caught and logged below.
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						JsonNode itemsJn = jn.findValue("items");
						GoodsObj[] resultArray = om.readValue(itemsJn.toString(), GoodsObj[].class);

						// Clearing first means a repeated load replaces the goods instead of
						// appending duplicates.
						collocationGoodsObjArray.clear();
						for (GoodsObj goodsObj : resultArray) {
							collocationGoodsObjArray.add(goodsObj);
						}
						collocationGoodsObjAdapter.notifyDataSetChanged();
						// Returns the page to the top after the list's height changes.
						scrollView.smoothScrollTo(0, 0);
					}
					else {
						// A non-zero code is passed to the int overload of makeToast rather than
						// shown as text.
						CommUtils.makeToast(CollocationDetailActivity.this, retCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(CollocationDetailActivity.this, "网络连接失败");
			}

			@Override
			public void onFinish() {
				progressLayoutView.decreaseProgressRef();
			}
		});
	}

	private void updateFavCollocation(final CollocationItem item, final ImageView isfavoriteView, final TextView likenumView) {
		// Without a login, no request is sent and the login screen opens; the user has to tap
		// again afterwards.
		if (!CommUtils.isLogin(this)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		else {
			// The current flag picks add or remove. The flag and count change only after RetCode
			// 0, so a failed request leaves both as they were.
			if (item.getIsfavorite() == 0) {
				RequestHelper.addFavCollocation(this, item.getId(), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							int retCode = om.readTree(response).findValue("RetCode").asInt();
							if (retCode == 0) { // 成功
								item.setIsfavorite(1);
								isfavoriteView.setBackgroundResource(R.drawable.isfavorite_true);
								// Local count update, e.g. 12 likes becomes 13 here and goes back
								// to 12 on a later successful remove.
								item.setLikenum(item.getLikenum() + 1);
								likenumView.setText(String.valueOf(item.getLikenum()));
							}
							else {
								CommUtils.makeToast(CollocationDetailActivity.this, retCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(CollocationDetailActivity.this, "网络连接失败");
					}
				});
			}
			else if (item.getIsfavorite() == 1) {
				RequestHelper.removeFavCollocation(this, item.getId(), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							int retCode = om.readTree(response).findValue("RetCode").asInt();
							if (retCode == 0) {
								item.setIsfavorite(0);
								isfavoriteView.setBackgroundResource(R.drawable.isfavorite_false);
								item.setLikenum(item.getLikenum() - 1);
								likenumView.setText(String.valueOf(item.getLikenum()));
							}
							else {
								CommUtils.makeToast(CollocationDetailActivity.this, retCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(CollocationDetailActivity.this, "网络连接失败");
					}
				});
			}
		}
	}

	private class CollocationGoodsObjAdapter extends BaseAdapter {

		private Context context;

		public CollocationGoodsObjAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			// Row count follows the shared list, so notifyDataSetChanged after each load redraws
			// exactly the loaded goods.
			return collocationGoodsObjArray.size();
		}

		public Object getItem(int position) {
			// Returns the position, not the GoodsObj; callers in this activity read
			// collocationGoodsObjArray directly.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GViewHolder holder = null;
			// A new row view is inflated only when no recycled one is given; its child views are
			// cached in a GViewHolder tag so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new GViewHolder();
				convertView = LayoutInflater.from(this.context).inflate(R.layout.collocation_goods_obj, null, false);
				holder.picView = (ImageView) convertView.findViewById(R.id.pic);
				holder.brandView = (TextView) convertView.findViewById(R.id.brand);
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.priceView = (TextView) convertView.findViewById(R.id.price);
				holder.unity3d414LayoutView = (LinearLayout) convertView.findViewById(R.id.unity_3d414_layout);
				convertView.setTag(holder);
			}
			else {
				holder = (GViewHolder) convertView.getTag();
			}

			final GoodsObj collocationGoodsObj = collocationGoodsObjArray.get(position);

			ImageLoader.getInstance().displayImage(collocationGoodsObj.getPic(), holder.picView, options);
			holder.brandView.setText(collocationGoodsObj.getBrand());
			holder.titleView.setText(collocationGoodsObj.getTitle());
			// Price text is a yen sign followed by CommUtils.getPriceString of the goods price.
			holder.priceView.setText("￥" + CommUtils.getPriceString(collocationGoodsObj.getPrice()));

			// A null or 1 model_id hides the 3D button but keeps its space. Both branches set
			// visibility because rows are recycled, and the else branch replaces the click
			// listener with one bound to this row's goods.
			if (collocationGoodsObj.getModel_id() == null || collocationGoodsObj.getModel_id() == 1) {
				holder.unity3d414LayoutView.setVisibility(View.INVISIBLE);
			}
			else {
				holder.unity3d414LayoutView.setVisibility(View.VISIBLE);
				holder.unity3d414LayoutView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(CollocationDetailActivity.this, Unity3d414Activity.class);
						Bundle bundle = new Bundle();
						ArrayList<Integer> productidArray = new ArrayList<Integer>();
						// Unlike the page-level button, this sends a list holding only this one
						// goods id.
						productidArray.add(collocationGoodsObj.getId());
						bundle.putIntegerArrayList("productid_array", productidArray);
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
			}
			return convertView;
		}

		private class GViewHolder {
			ImageView picView;
			TextView brandView;
			TextView titleView;
			TextView priceView;
			LinearLayout unity3d414LayoutView;
		}
	}

	private void share(String title, String pic, String url, String content) {
		// Builds a share sheet in which the title, title link, site link and main link all point
		// to the same collocation URL, with the cover image as a network picture.
		OnekeyShare oks = new OnekeyShare();
		oks.setAddress("");
		// title标题
		oks.setTitle(title);
		// titleUrl 标题跳转链接
		oks.setTitleUrl(url);
		// text内容
		oks.setText(content);
		// 网络图片的url
		oks.setImageUrl(pic);
		oks.setUrl(url);
		// site：是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl：是分享此内容的网站地址
		oks.setSiteUrl(url);
		// 是否直接分享
		oks.setSilent(false);
		// 监听回调
		oks.setCallback(new PlatformActionListener() {
			// Each callback passes the Platform as the message object, and handleMessage reads its
			// name to choose whether to toast.
			public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
				handler.sendMessage(handler.obtainMessage(3, plat));
			}

			public void onCancel(Platform plat, int action) {
				handler.sendMessage(handler.obtainMessage(4, plat));
			}

			public void onError(Platform plat, int action, Throwable t) {
				handler.sendMessage(handler.obtainMessage(5, plat));
			}
		});
		// 分享
		oks.show(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume below so the analytics library sees this page's
		// visible time.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 访问购物车
		SharedPreferences preferences = getSharedPreferences("siren", MODE_PRIVATE);
		int cartCount = preferences.getInt("cart_count", 0);
		if (cartCountView == null) {
			cartCountView = new CartCountView(this, cartView, cartCount);
		}
		else {
			cartCountView.setCartCount(cartCount);
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes this screen and then sets its exit animation; the back button in the title bar
		// calls this same method.
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
