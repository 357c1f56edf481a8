/*
 * Shows the goods of one topic in a list filled from the server when the screen is created.
 * onCreate reads the TopicObj extra, builds the image options and calls initView, then
 * loadDataFromServer fills goodsObjArray and notifies the inner adapter. The adapter adds a
 * trailing sale cell to the goods, plus an invisible filler cell when the goods count is even.
 * Tapping the sale cell opens SaleActivity with the topic's sale id and name. Favorite taps go
 * through updateFavGoods, which changes the GoodsObj and the row's views only after the server
 * answers with RetCode 0, and onResume refreshes the cart badge from shared preferences.
 */
package com.Valvifen.Siren.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valvifen.Siren.Models.GoodsObj;
import com.Valvifen.Siren.Models.TopicObj;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.view.CartCountView;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.maxwin.view.AutoHideXListView;
import me.maxwin.view.PLA_AdapterView;
import me.maxwin.view.ScaleImageView;

public class TopicGoodsObjActivity extends FootBarActivity {
	private AutoHideXListView goodsObjListView = null;
	private TextView blankView = null;
	private ProgressLayoutView progressLayoutView = null;
	private DisplayImageOptions options = null;
	private TopicObj topicObj = null;
	private GoodsObjAdapter goodsObjAdapter = null;
	/**
	 * Shared by the load callback, the adapter and the item click listener; a list position below
	 * its size indexes it directly, while positions at or past its size are the padding cells.
	 */
	private ArrayList<GoodsObj> goodsObjArray = new ArrayList<GoodsObj>();
	private CartCountView cartCountView = null;
	/**
	 * Assigned in initView during onCreate, which runs before onResume, so it is set by the time
	 * onResume builds the CartCountView from it.
	 */
	private View cartView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.goods_obj_activity);

		// Uses the default picture while loading, for an empty URI and on failure, fades images in
		// over 300 ms and caches them in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_pic)
				.showImageForEmptyUri(R.drawable.default_pic)
				.showImageOnFail(R.drawable.default_pic)
				.displayer(new FadeInBitmapDisplayer(300)).cacheInMemory(true)
				.cacheOnDisc(true).build();

		// If the starting intent has no extras, getExtras() returns null and this line throws; a
		// missing "topic_obj" leaves topicObj null, and initView then fails on getTitle().
		topicObj = (TopicObj) getIntent().getExtras().getSerializable(
				"topic_obj");

		// Must run before loadDataFromServer, whose callbacks use the progress view, adapter, list
		// and blank view set up here.
		initView();
		loadDataFromServer();
	}

	private void initView() {
		cartView = findViewById(R.id.cart);
		cartView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(TopicGoodsObjActivity.this,
						CartActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		RelativeLayout topicBarView = (RelativeLayout) findViewById(R.id.topic_bar);
		LinearLayout footBarView = (LinearLayout) findViewById(R.id.foot_bar);

		ImageButton backView = (ImageButton) findViewById(R.id.back);
		backView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		TextView topicView = (TextView) findViewById(R.id.topic);
		topicView.setText(topicObj.getTitle());

		goodsObjListView = (AutoHideXListView) findViewById(R.id.goods_obj_list);
		goodsObjListView.setHeaderAndFooter(topicBarView, footBarView);

		goodsObjAdapter = new GoodsObjAdapter(this);
		goodsObjListView.setAdapter(goodsObjAdapter);

		// 添加列表点击监听器
		goodsObjListView
				.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(PLA_AdapterView<?> parent,
							View view, int position, long id) {

						// With 3 goods the adapter has 4 positions: 0 to 2 open the item detail
						// and 3 is the sale cell. With 4 goods it has 6, and position 5, the
						// filler, matches neither branch and does nothing.
						if (position < goodsObjArray.size()) {
							Intent intent = new Intent(
									TopicGoodsObjActivity.this,
									GoodsItemDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("goods_obj",
									goodsObjArray.get(position));
							intent.putExtras(bundle);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);

						} else if (position == goodsObjArray.size()) {
							Intent intent = new Intent(
									TopicGoodsObjActivity.this,
									SaleActivity.class);

							Bundle bundle = new Bundle();
							// The sale id and name are each added only when non-null, so
							// SaleActivity may receive an empty bundle.
							if (topicObj.getSaleid() != null) {
								bundle.putInt("saleid", topicObj.getSaleid());
							}
							if (topicObj.getSalename() != null) {
								bundle.putString("salename",
										topicObj.getSalename());
							}
							intent.putExtras(bundle);

							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						}
					}
				});

		blankView = (TextView) findViewById(R.id.blank);
		blankView.setText("此品牌暂无商品");
		progressLayoutView = (ProgressLayoutView) findViewById(R.id.progress_layout);
	}

	private void loadDataFromServer() {
		// Matched by decreaseProgressRef in onFinish, which runs after either onSuccess or
		// onFailure.
		progressLayoutView.increaseProgressRef();

		RequestHelper.getTopicItems(this, topicObj.getId(),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							// findValue returns the first "RetCode" anywhere in the tree; if it is
							// absent, the null result throws here and the catch below only logs
							// it.
							int retCode = jn.findValue("RetCode").asInt();

							if (retCode == 0) {
								JsonNode itemsJn = jn.findValue("items");
								// A missing "items" node also throws before the clear, so a bad
								// response leaves the earlier list untouched.
								GoodsObj[] resultArray = om.readValue(
										itemsJn.toString(), GoodsObj[].class);

								// Cleared before refilling so a reload replaces the goods rather
								// than appending to them.
								goodsObjArray.clear();

								for (GoodsObj goodsObj : resultArray) {
									goodsObjArray.add(goodsObj);
								}

								goodsObjAdapter.notifyDataSetChanged();

								// An empty result hides the list and shows the "no goods" text;
								// getCount also reports 0 in that case.
								if (goodsObjArray.isEmpty()) {
									goodsObjListView.setVisibility(View.GONE);
									blankView.setVisibility(View.VISIBLE);
								} else {
									goodsObjListView.setVisibility(View.VISIBLE);
									blankView.setVisibility(View.GONE);
								}
							} else {
								// A non-zero RetCode is handed to CommUtils.makeToast, and the
								// list keeps its previous contents.
								CommUtils.makeToast(TopicGoodsObjActivity.this,
										retCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils
								.makeToast(TopicGoodsObjActivity.this, "网络连接失败");
					}

					@Override
					public void onFinish() {
						progressLayoutView.decreaseProgressRef();
					}
				});
	}

	private class GoodsObjAdapter extends BaseAdapter {
		private Context context;

		public GoodsObjAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// The count is even whenever there are goods: 0 goods give 0, 3 give 4 (sale cell at
			// 3), 4 give 6 (sale cell at 4, filler at 5).
			int count = 0;

			if (goodsObjArray.isEmpty()) {
				count = 0;
			} else if (goodsObjArray.size() % 2 == 0) {
				count = goodsObjArray.size() + 2;
			} else {
				count = goodsObjArray.size() + 1;
			}

			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the GoodsObj; the click listener reads goodsObjArray
			// itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GViewHolder holder;

			// A holder is built once per inflated row and kept in the view's tag, so recycled rows
			// skip the findViewById calls.
			if (convertView == null) {
				holder = new GViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.topic_goods_obj, null, false);
				holder.picView = (ScaleImageView) convertView
						.findViewById(R.id.pic);
				holder.brandView = (TextView) convertView
						.findViewById(R.id.brand);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.title);
				holder.tagpriceView = (TextView) convertView
						.findViewById(R.id.tagprice);
				// Set once when the row is inflated, so every reuse of this row keeps the
				// strike-through on the tag price.
				holder.tagpriceView.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				holder.priceView = (TextView) convertView
						.findViewById(R.id.price);
				holder.onsaleView = (TextView) convertView
						.findViewById(R.id.onsale);
				holder.isfavoriteLayoutView = (LinearLayout) convertView
						.findViewById(R.id.isfavorite_layout);
				holder.isfavoriteView = (ImageView) convertView
						.findViewById(R.id.isfavorite);
				holder.likenumView = (TextView) convertView
						.findViewById(R.id.likenum);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.title);
				holder.saleView = (TextView) convertView
						.findViewById(R.id.sale);
				holder.mainLayoutView = (RelativeLayout) convertView
						.findViewById(R.id.main_layout);
				convertView.setTag(holder);
			} else {
				holder = (GViewHolder) convertView.getTag();
			}

			// Because rows are recycled, each branch resets the visibility of the row, main layout
			// and sale label that another branch may have changed.
			if (position < goodsObjArray.size()) {
				convertView.setVisibility(View.VISIBLE);
				holder.mainLayoutView.setVisibility(View.VISIBLE);
				holder.saleView.setVisibility(View.GONE);
				final GoodsObj goodsObj = goodsObjArray.get(position);

				holder.picView.setImageRatio(29, 32);
				ImageLoader.getInstance().displayImage(goodsObj.getPic(),
						holder.picView, options);
				holder.brandView.setText(goodsObj.getBrand());
				holder.titleView.setText(goodsObj.getTitle());
				// Formats with no decimals, so a price of 129.6 shows as "￥130".
				holder.priceView.setText("￥"
						+ String.format("%.0f", goodsObj.getPrice()));

				// The tag price is shown only when it is strictly above the price; an equal or
				// lower tag price hides it.
				if (goodsObj.getTagprice() > goodsObj.getPrice()) {
					holder.tagpriceView.setText("￥"
							+ CommUtils.getPriceString(goodsObj.getTagprice()
									.doubleValue()));
					holder.tagpriceView.setVisibility(View.VISIBLE);
				} else {
					holder.tagpriceView.setVisibility(View.GONE);
				}

				// Only 0 and 1 change the badge; any other value leaves whatever state the
				// recycled row already had.
				if (goodsObj.getOnsale() == 0) {
					holder.onsaleView.setVisibility(View.GONE);
				} else if (goodsObj.getOnsale() == 1) {
					holder.onsaleView.setVisibility(View.VISIBLE);
				}

				if (goodsObj.getIsfavorite() == 0) {
					holder.isfavoriteView
							.setBackgroundResource(R.drawable.isfavorite_false);
				} else if (goodsObj.getIsfavorite() == 1) {
					holder.isfavoriteView
							.setBackgroundResource(R.drawable.isfavorite_true);
				}

				holder.likenumView.setText(String
						.valueOf(goodsObj.getLikenum()));

				// A final copy for the anonymous listener; the listener is replaced on every bind,
				// so a tap acts on the goods item currently bound to the row.
				final GViewHolder capturedHolder = holder;

				holder.isfavoriteLayoutView
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								updateFavGoods(goodsObj,
										capturedHolder.isfavoriteView,
										capturedHolder.likenumView);
							}
						});

				holder.saleView.setVisibility(View.GONE);
			} else if (position == goodsObjArray.size()) {
				convertView.setVisibility(View.VISIBLE);
				holder.mainLayoutView.setVisibility(View.INVISIBLE);
				holder.picView.setImageRatio(29, 32);
				holder.saleView.setVisibility(View.VISIBLE);
			} else {
				holder.picView.setImageRatio(29, 32);
				// The filler cell takes up space but shows nothing, and the click listener ignores
				// its position.
				convertView.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		private class GViewHolder {
			ScaleImageView picView;
			TextView brandView;
			TextView titleView;
			TextView tagpriceView;
			TextView priceView;
			TextView onsaleView;
			LinearLayout isfavoriteLayoutView;
			ImageView isfavoriteView;
			TextView likenumView;
			RelativeLayout mainLayoutView;
			TextView saleView;
		}
	}

	/**
	 * When the user is not logged in, it opens LoginActivity and sends no request. Otherwise it
	 * sends an add or a remove depending on the current flag, and changes nothing locally until
	 * the server returns RetCode 0.
	 */
	private void updateFavGoods(final GoodsObj goodsObj,
			final ImageView isfavoriteView, final TextView likenumView) {
		if (!CommUtils.isLogin(TopicGoodsObjActivity.this)) {
			Intent intent = new Intent(TopicGoodsObjActivity.this,
					LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if (goodsObj.getIsfavorite() == 0) {
			RequestHelper.addFavGoods(TopicGoodsObjActivity.this,
					goodsObj.getId(), new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							try {
								ObjectMapper om = new ObjectMapper();

								int retCode = om.readTree(response)
										.findValue("RetCode").asInt();
								if (retCode == 0) {
									// Flipping the flag after success makes the next tap send a
									// remove.
									goodsObj.setIsfavorite(1);

									isfavoriteView
											.setBackgroundResource(R.drawable.isfavorite_true);

									// The like count is changed locally by one rather than fetched
									// again.
									goodsObj.setLikenum(goodsObj.getLikenum() + 1);
									likenumView.setText(String.valueOf(goodsObj
											.getLikenum()));
								} else {
									CommUtils.makeToast(
											TopicGoodsObjActivity.this, retCode);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							CommUtils.makeToast(TopicGoodsObjActivity.this,
									"网络连接失败");
						}
					});
		} else if (goodsObj.getIsfavorite() == 1) {
			RequestHelper.removeFavGoods(TopicGoodsObjActivity.this,
					goodsObj.getId(), new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							try {
								ObjectMapper om = new ObjectMapper();

								int retCode = om.readTree(response)
										.findValue("RetCode").asInt();
								if (retCode == 0) {
									goodsObj.setIsfavorite(0);

									isfavoriteView
											.setBackgroundResource(R.drawable.isfavorite_false);

									// Mirrors the add path: the flag goes back to 0 and the local
									// count drops by one.
									goodsObj.setLikenum(goodsObj.getLikenum() - 1);
									likenumView.setText(String.valueOf(goodsObj
											.getLikenum()));
								} else {
									CommUtils.makeToast(
											TopicGoodsObjActivity.this, retCode);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							CommUtils.makeToast(TopicGoodsObjActivity.this,
									"网络连接失败");
						}
					});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume to track the analytics session.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// Read on every resume so the badge is current after returning from CartActivity; the
		// count defaults to 0 when it is unset.
		SharedPreferences sp = getSharedPreferences("siren", MODE_PRIVATE);
		int cartCount = sp.getInt("cart_count", 0);

		// The badge view is created on the first resume and only updated on later ones.
		if (cartCountView == null) {
			cartCountView = new CartCountView(this, cartView, cartCount);
		} else {
			cartCountView.setCartCount(cartCount);
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes the screen with the same push_left animation pair that is used when opening
		// screens.
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
