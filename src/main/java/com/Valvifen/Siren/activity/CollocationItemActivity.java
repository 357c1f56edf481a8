/*
 * Shows a paged grid of collocation items fetched from the server, with pull-down refresh and
 * load-more, and lets the user open an item's detail screen, toggle its favorite state, or go to
 * the cart. loadDataFromServer serves the first load, refresh and paging. It fills
 * collocationItemArray, which the inner adapter reads on every redraw. initView must run before
 * the first request, because the request callbacks use the list view, adapter and progress view
 * that it assigns. onResume reads the stored cart count and shows it on the cart icon.
 */
package com.Valvifen.Siren.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valvifen.Siren.Models.CollocationItem;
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

import java.io.Serializable;
import java.util.ArrayList;

import me.maxwin.view.AutoHideXListView;
import me.maxwin.view.PLA_AdapterView;
import me.maxwin.view.ScaleImageView;

public class CollocationItemActivity extends FootBarActivity {
	private AutoHideXListView collocationItemListView = null;
	private ProgressLayoutView progressLayoutView = null;
	private DisplayImageOptions options = null;
	/**
	 * Backing list for the adapter; a refresh replaces its contents, and load-more appends to it.
	 * Its size is also the offset for the next page.
	 */
	private ArrayList<CollocationItem> collocationItemArray = new ArrayList<CollocationItem>();
	private CollocationItemAdapter collocationItemAdapter = null;
	/**
	 * Created on the first onResume, which runs after onCreate, because it needs cartView from
	 * initView.
	 */
	private CartCountView cartCountView = null;
	private View cartView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collocation_item_activity);

		// Shared by every cover the adapter loads: default_pic shows while loading, for an empty
		// URI and on failure, and images fade in over 300 ms and are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_pic)
				.showImageForEmptyUri(R.drawable.default_pic)
				.showImageOnFail(R.drawable.default_pic)
				.displayer(new FadeInBitmapDisplayer(300)).cacheInMemory(true)
				.cacheOnDisc(true).build();

		initView();

		// isFirst=true uses the full progress counter for the initial load, and isHeader=true
		// requests from offset 0.
		loadDataFromServer(true, true);
	}

	private void initView() {
		cartView = findViewById(R.id.cart);
		cartView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CollocationItemActivity.this,
						CartActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		RelativeLayout topicBarView = (RelativeLayout) findViewById(R.id.topic_bar);
		LinearLayout footBarView = (LinearLayout) findViewById(R.id.foot_bar);

		collocationItemListView = (AutoHideXListView) findViewById(R.id.collocation_item_list);
		collocationItemListView.setPullRefreshEnable(true);
		collocationItemListView.setPullLoadEnable(true);
		collocationItemListView.setHeaderAndFooter(topicBarView, footBarView);
		collocationItemListView
				.setXListViewListener(new AutoHideXListView.IXListViewListener() {
					@Override
					public void onRefresh() {
						// A pull-down reloads from offset 0 and replaces the list.
						loadDataFromServer(false, true);
					}

					@Override
					public void onLoadMore() {
						// Load-more requests the page that starts at the current list size and
						// appends it.
						loadDataFromServer(false, false);
					}
				});
		collocationItemAdapter = new CollocationItemAdapter(this);
		collocationItemListView.setAdapter(collocationItemAdapter);
		collocationItemListView
				.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(PLA_AdapterView<?> parent,
							View view, int position, long id) {
						Intent intent = new Intent(CollocationItemActivity.this,
								CollocationDetailActivity.class);
						Bundle bundle = new Bundle();
						// The cast needs CollocationItem to implement Serializable, or a click
						// throws ClassCastException.
						bundle.putSerializable("collocation_item",
								(Serializable) collocationItemArray.get(position));
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				});

		progressLayoutView = (ProgressLayoutView) findViewById(R.id.progress_layout);
	}

	/**
	 * isFirst picks which progress counter is raised here, and onFinish lowers the same one.
	 * isHeader picks offset 0 with a clear, or the current size with an append. For example, with
	 * 40 items loaded, load-more asks for up to 20 items at offset 40.
	 */
	private void loadDataFromServer(final boolean isFirst, final boolean isHeader) {
		if (isFirst) {
			progressLayoutView.increaseProgressRef();
		} else {
			progressLayoutView.increaseProgressLayoutRef();
		}
		int offset = 0;
		if (!isHeader) {
			offset = collocationItemArray.size();
		}
		RequestHelper.getCollocation(this, 1, 0, offset, 20,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							// findValue returns the first RetCode anywhere in the tree. If the
							// field is missing it returns null, and the exception that follows is
							// caught below, leaving the list unchanged.
							int retCode = jn.findValue("RetCode").asInt();
							if (retCode == 0) {
								JsonNode itemsJn = jn.findValue("items");
								CollocationItem[] resultArray = om.readValue(
										itemsJn.toString(),
										CollocationItem[].class);
								// The list is cleared only after the new page has parsed, so a
								// failed refresh keeps the old items.
								if (isHeader) {
									collocationItemArray.clear();
								}
								int length = resultArray.length;
								for (int i = 0; i < length; i++) {
									CollocationItem collocationItem = resultArray[i];
									collocationItemArray.add(collocationItem);
								}
								// Makes the adapter re-read the count, which may change the
								// padding cell.
								collocationItemAdapter.notifyDataSetChanged();
							} else {
								CommUtils.makeToast(
										CollocationItemActivity.this, retCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(CollocationItemActivity.this,
								"网络连接失败");
					}

					@Override
					public void onFinish() {
						if (isHeader) {
							collocationItemListView.stopRefresh();
						} else {
							collocationItemListView.stopLoadMore();
						}
						if (isFirst) {
							progressLayoutView.decreaseProgressRef();
						} else {
							progressLayoutView.decreaseProgressLayoutRef();
						}
					}
				});
	}

	/**
	 * If the user is not logged in, this opens LoginActivity and sends no request. An isfavorite
	 * of 0 adds the favorite and 1 removes it; any other value does nothing. On a zero RetCode the
	 * item's flag, the tapped icon and likenum (plus or minus 1) are updated in place, so later
	 * redraws show the new state.
	 */
	private void updateFavCollcations(final CollocationItem collocationItem,
			final ImageView isfavoriteView) {
		if (!CommUtils.isLogin(this)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			if (collocationItem.getIsfavorite() == 0) {
				RequestHelper.addFavCollocation(this,
						collocationItem.getId(), new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String response) {
								try {
									ObjectMapper om = new ObjectMapper();
									JsonNode jn = om.readTree(response);
									int retCode = jn.findValue("RetCode").asInt();
									if (retCode == 0) {
										collocationItem.setIsfavorite(1);
										isfavoriteView
												.setBackgroundResource(R.drawable.isfavorite_true);
										collocationItem.setLikenum(collocationItem
												.getLikenum() + 1);
									} else {
										CommUtils
												.makeToast(
														CollocationItemActivity.this,
														retCode);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Throwable error,
									String content) {
								CommUtils.makeToast(CollocationItemActivity.this, "网络连接失败");
							}
						});
			} else if (collocationItem.getIsfavorite() == 1) {
				RequestHelper.removeFavCollocation(this,
						collocationItem.getId(), new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String response) {
								try {
									ObjectMapper om = new ObjectMapper();
									JsonNode jn = om.readTree(response);
									int retCode = jn.findValue("RetCode").asInt();
									if (retCode == 0) {
										collocationItem.setIsfavorite(0);
										isfavoriteView
												.setBackgroundResource(R.drawable.isfavorite_false);
										collocationItem.setLikenum(collocationItem
												.getLikenum() - 1);
									} else {
										CommUtils
												.makeToast(
														CollocationItemActivity.this,
														retCode);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Throwable error,
									String content) {
								CommUtils.makeToast(CollocationItemActivity.this, "网络连接失败");
							}
						});
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume below so the analytics session spans only the time
		// the screen is visible.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The count comes from the "siren" preferences and defaults to 0. It is re-read on every
		// resume so that a change made in the cart shows on return.
		SharedPreferences sp = getSharedPreferences("siren", Context.MODE_PRIVATE);
		int cartCount = sp.getInt("cart_count", 0);
		// The first resume builds the badge on cartView, and later resumes only update its number.
		if (cartCountView == null) {
			cartCountView = new CartCountView(this, cartView, cartCount);
		} else {
			cartCountView.setCartCount(cartCount);
		}
	}

	private class CollocationItemAdapter extends BaseAdapter {
		private Context context = null;

		public CollocationItemAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Pads an odd count to an even one to fill the two-column grid. For example, 5 items
			// give 6 cells, and the sixth is drawn invisible.
			if (collocationItemArray.size() % 2 == 1) {
				return collocationItemArray.size() + 1;
			} else {
				return collocationItemArray.size();
			}
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position, not the item, and the click handler indexes
			// collocationItemArray directly.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GViewHolder holder = null;
			// Inflates a cell only when no recycled view is given, and caches its child views in a
			// holder stored as the tag.
			if (convertView == null) {
				holder = new GViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.collocation_item, null, false);
				holder.coverView = (ScaleImageView) convertView
						.findViewById(R.id.cover);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.title);
				holder.isFavoriteView = (ImageView) convertView
						.findViewById(R.id.isfavorite);
				convertView.setTag(holder);
			} else {
				holder = (GViewHolder) convertView.getTag();
			}
			if (position < collocationItemArray.size()) {
				// Visibility is set back explicitly, because a recycled view may have been a
				// hidden padding cell.
				convertView.setVisibility(View.VISIBLE);
				final CollocationItem collocationItem = collocationItemArray
						.get(position);
				holder.titleView.setText(collocationItem.getTitle());
				if (collocationItem.getIsfavorite() == 0) {
					holder.isFavoriteView
							.setBackgroundResource(R.drawable.isfavorite_false);
				} else {
					holder.isFavoriteView
							.setBackgroundResource(R.drawable.isfavorite_true);
				}
				final GViewHolder holder1 = holder;
				// The listener is set again on each bind so it refers to the item now shown in
				// this recycled cell.
				holder.isFavoriteView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						updateFavCollcations(collocationItem, holder1.isFavoriteView);
					}
				});
				// Sizes the cell from the cover's width and height before the image loads, so the
				// cell height matches the image.
				holder.coverView.setImageRatio(collocationItem.getCover_width(), collocationItem.getCover_height());
				ImageLoader.getInstance().displayImage(
						collocationItem.getCover(), holder.coverView, options);
			} else {
				// Padding cell that keeps the two-column grid even
				convertView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		private class GViewHolder {
			ScaleImageView coverView;
			TextView titleView;
			ImageView isFavoriteView;
		}
	}
}
