/*
 * Shows the shopping cart stored in the "siren" preferences as a JSON array of Productids under
 * "cart_json", with the summed quantity under "cart_count". On creation it loads that array and
 * sends its ids to checkXiaJia. It drops every entry whose id the server returns, then requests
 * each remaining entry's goods detail to read its sku stock and clamp its count. When the last
 * detail request finishes, it reloads the array, preselects rows that can be bought and draws the
 * totals. productidsArray backs the list, selectSet holds the checked rows that the totals and
 * checkout use, and isEdit switches rows between selecting and editing. Any change to a count, sku
 * or row writes the whole array back to preferences.
 */
package com.Valvifen.Siren.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valvifen.Siren.Models.GoodsItemDetail;
import com.Valvifen.Siren.Models.GoodsObj;
import com.Valvifen.Siren.Models.Productids;
import com.Valvifen.Siren.Models.Skus;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.util.LogUtil;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.StringUtils;
import com.Valvifen.Siren.view.BabyPopWindow;
import com.Valvifen.Siren.view.OnSingleClickListener;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.Valvifen.Siren.view.RFEditText;
import com.Valvifen.Siren.view.RFListView;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;

public class CartOldActivity extends BaseActivity implements
		BabyPopWindow.OnItemClickListener {

	/**
	 * Request code whose result replaces the row at the returned cart_position; 156 is used for
	 * the login screen.
	 */
	private final static int ADD_CART = 1;
	protected SharedPreferences mSharedPreferences;
	private TextView cartEmptyView = null;
	private View dividerView = null;
	private RelativeLayout tabBarView = null;
	private CheckBox totalStateView = null;
	private TextView cartCountView = null;
	private TextView totalPriceView = null;
	private RFListView cartItemlistView = null;
	private ProgressLayoutView progressLayoutView = null;
	private TextView editView = null;
	private CartItemListAdapter cartItemListAdapter = null;
	/**
	 * Rows in display order; the positions given to the popup, the delete dialog and item clicks
	 * index into this list.
	 */
	private ArrayList<Productids> productidsArray = new ArrayList<Productids>();
	/**
	 * Checked rows. The footer count and price sum only these. Membership follows Productids' own
	 * equals and hashCode.
	 */
	private HashSet<Productids> selectSet = new HashSet<Productids>();
	/**
	 * Goods details keyed by product id, filled by the detail responses and read for the favorite
	 * icon and the sku popup.
	 */
	private SparseArray<GoodsItemDetail> id2GoodsItemDetail = new SparseArray<GoodsItemDetail>();
	private BabyPopWindow popWindow;
	private boolean isEdit = false;
	/**
	 * Number of detail requests that have finished; when it reaches productidsArray.size(), the
	 * list is rebuilt and redrawn.
	 */
	private int mCount = 0;
	/**
	 * Dim layer made visible while the sku popup is open and hidden again in onClickOKPop.
	 */
	private LinearLayout all_choice_layout = null;

	@Override
	protected void onCreate(Bundle arg0) {

		super.onCreate(arg0);
		setContentView(R.layout.cart_fragment);
		// Mode 0 is Context.MODE_PRIVATE; every read and write of cart_json and cart_count in this
		// class goes to this same file.
		mSharedPreferences = this.getSharedPreferences("siren", 0);
		// initView must run first, because both the empty-cart branch and the request callbacks in
		// loadDataFromServer touch the views it looks up.
		initView();
		loadDataFromServer();
	}

	/**
	 * Rewrites the stored cart, replacing the stored entry that has pro's id and skuid (both
	 * statures null) with pro and keeping all others. It then recomputes cart_count. For example,
	 * stored {id 5, sku 9, count 3} and {id 7, count 1} with pro {id 5, sku 9, count 2} store
	 * counts 2 and 1 and cart_count 3. On any exception the stored data is left as it was.
	 */
	private void updateCartJson(Productids pro, Context context) {
		try {
			String cartJson = mSharedPreferences.getString("cart_json", "[]");
			ObjectMapper om = new ObjectMapper();
			ArrayList<Productids> productidsArray = new ArrayList<Productids>();

			Productids[] resultArray = om
					.readValue(cartJson, Productids[].class);
			for (Productids temp : resultArray) {
				if (temp == null)
					continue;
				// Entries with a stature are never replaced, so only stature-less rows are
				// updated.
				if (pro.getStature() == null && temp.getStature() == null
						&& pro.getId() == temp.getId()
						&& pro.getSkuid() == temp.getSkuid()) {
					productidsArray.add(pro);
				} else {
					productidsArray.add(temp);
				}
			}
			// cart_count sums every stored entry, selected or not.
			int cartCount = 0;
			for (Productids productids : productidsArray) {
				cartCount += productids.getCount();
			}
			String cartJson1 = om.writeValueAsString(productidsArray);
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString("cart_json", cartJson1);
			editor.putInt("cart_count", cartCount);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 测试用：向服务器查询固定商品是否下架
	 */
	private void checkXiaJiaTest(String ids) {
		RequestHelper.checkXiaJia(CartOldActivity.this, "[" + 1 + "]",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							int retCode = Integer.valueOf(jsonObject
									.getString("RetCode"));
							// A nonzero RetCode is shown as a toast with the code as text.
							if (retCode == 0) {
								String data = jsonObject.getString("data");

							} else {
								CommUtils.makeToast(CartOldActivity.this,
										String.valueOf(retCode));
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
	 * 读取本地购物车数据，并向服务器核对下架商品和库存
	 */
	private void loadDataFromServer() {
		try {
			String productidsJson = mSharedPreferences.getString("cart_json",
					"[]");
			ObjectMapper om = new ObjectMapper();
			// If parsing throws, the clear below is skipped and productidsArray keeps whatever it
			// held before.
			Productids[] resultArray = om.readValue(productidsJson,
					Productids[].class);

			productidsArray.clear();
			for (int i = 0; i < resultArray.length; i++) {
				// Null array elements are skipped.
				if (resultArray[i] != null) {
					productidsArray.add(resultArray[i]);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		final int mCounts = productidsArray.size();

		String ids = "";

		// Builds the id list as a JSON-like array. For example, ids 5 and 7 give "5,7," and then
		// "[5,7]"; a product in two rows appears twice.
		if (mCounts > 0) {
			for (int i = 0; i < mCounts; i++) {
				ids += productidsArray.get(i).getId() + ",";
			}
			if (ids.endsWith(",")) {
				ids = ids.substring(0, ids.length() - 1);
			}
			ids = "[" + ids + "]";
			RequestHelper.checkXiaJia(this, ids, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String content) {

					LogUtil.i("xx", "content=" + content);

					try {

						JSONObject jsonObject = new JSONObject(content);

						int retCode = Integer.valueOf(jsonObject
								.getString("RetCode"));
						// data is read before RetCode is checked, so a response without "data"
						// falls into the catch and nothing is removed.
						String data = jsonObject.getString("data");

						if (retCode == 0) {
							// Strips brackets and quotes and splits on commas. For example,
							// ["7","12"] becomes 7,12 and then {"7","12"}; [7] becomes {"7"}.
							if (!("[]".equals(data))) {
								data = data.replace("[", "").replace("]", "")
										.replace("\"", "");

								String[] ls = null;
								if (data.contains(",")) {
									ls = data.split(",");
								} else {
									ls = new String[] { data };
								}

								// 移除已下架的商品
								for (int i = 0; i < productidsArray.size(); i++) {
									for (int m = 0; m < ls.length; m++) {
										// The i-- after a removal makes the next pass examine the
										// element that shifted into index i, so every row with a
										// returned id is removed, including several rows of the
										// same product.
										if (productidsArray.get(i).getId() == Integer
												.valueOf(ls[m])) {
											productidsArray.remove(i);
											i--;
											break;

										}
									}
								}

								// The pruned list is saved only when the server returned at least
								// one id; otherwise the stored cart stays untouched.
								try {

									SharedPreferences sp = CartOldActivity.this
											.getSharedPreferences("siren", 0);
									SharedPreferences.Editor editor = sp.edit();
									ObjectMapper om = new ObjectMapper();
									String productidsJsons = om
											.writeValueAsString(productidsArray);
									editor.putString("cart_json",
											productidsJsons);
									int cartCounts = 0;
									for (Productids temp : productidsArray) {
										cartCounts += temp.getCount();
									}
									editor.putInt("cart_count", cartCounts);
									editor.commit();
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						} else {
							CommUtils.makeToast(CartOldActivity.this, retCode);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					CommUtils.makeToast(CartOldActivity.this, "网络连接失败");
				}

				// loopj calls onFinish after onSuccess or onFailure, so the detail requests start
				// even when the check failed or removed nothing.
				@Override
				public void onFinish() {
					for (final Productids productids : productidsArray) {
						// Each request raises the progress count once, and its own onFinish lowers
						// it once.
						progressLayoutView.increaseProgressRef();
						RequestHelper.getGoodsItemDetail(CartOldActivity.this,
								productids.getId() + "",
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(String content) {
										LogUtil.i("url",
												"============onSuccess================");
										try {
											ObjectMapper om = new ObjectMapper();
											// findValue searches the whole tree, so RetCode is
											// found at any depth.
											int retCode = om
													.readTree(content)
													.findValue("RetCode")
													.asInt();
											if (retCode == 0) {
												GoodsItemDetail goodsItemDetail = om
														.readValue(
																content,
																GoodsItemDetail.class);
												id2GoodsItemDetail.put(productids.getId(),
														goodsItemDetail);

												ArrayList<Skus> ls = goodsItemDetail
														.getSkus();
												int len = ls.size();
												// Looks for the sku matching the row's skuid. A
												// negative stock is stored as 0. A count above the
												// stock is cut to the stock, e.g. count 5 with stock
												// 3 becomes 3. The row is then written back through
												// updateCartJson. A row whose sku is not listed
												// keeps the stock it was loaded with.
												for (int i = 0; i < len; i++) {
													if (ls.get(i).getId() == productids
															.getSkuid()) {
														int stock = ls.get(i)
																.getStock();
														if (stock <= 0) {
															stock = 0;
														}
														productids.setStock(stock);
														LogUtil.i("xx",
																"库存=" + stock
																		+ ","
																		+ "购买数="
																		+ productids
																				.getCount());
														if (productids.getCount() > stock) {
															CommUtils
																	.makeToast(
																			CartOldActivity.this,
																			"库存不足,已经设置为最大的库存数量");
															productids
																	.setCount(productids
																			.getStock());
														}
														updateCartJson(
																productids,
																CartOldActivity.this);
														break;
													}
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(Throwable error,
											String content) {
										CommUtils.makeToast(
												CartOldActivity.this, "网络连接失败");
									}

									@Override
									public void onFinish() {
										LogUtil.i("url",
												"============onFinish================");
										progressLayoutView
												.decreaseProgressRef();
										mCount++;
										// 所有商品详情请求结束后刷新列表
										if (mCount == productidsArray.size()) {
											try {
												// Reloads from preferences so the stock and counts
												// written by updateCartJson are used. This replaces
												// productidsArray with new objects, so the
												// Productids captured by the earlier callbacks are
												// no longer in the list.
												String productidsJson = mSharedPreferences
														.getString(
																"cart_json",
																"[]");
												ObjectMapper om = new ObjectMapper();
												Productids[] resultArray = om
														.readValue(
																productidsJson,
																Productids[].class);

												// Every row is listed, but only rows with a nonzero
												// count and stock and a count no larger than the
												// stock are preselected. For example, count 4 with
												// stock 3 stays unchecked.
												selectSet.clear();
												productidsArray.clear();
												for (int i = 0; i < resultArray.length; i++) {
													if (resultArray[i]
															.getCount() > resultArray[i]
															.getStock()
															|| resultArray[i]
																	.getStock() == 0
															|| resultArray[i]
																	.getCount() == 0) {

													} else {
														selectSet
																.add(resultArray[i]);
													}
													productidsArray
															.add(resultArray[i]);
												}

												// Each step adds BigDecimals built from
												// Double.toString, so the sum follows the printed
												// decimals; 0.1 plus 0.2 gives 0.3 rather than
												// 0.30000000000000004.
												double totalPrice = 0.0;
												int cartCount = 0;
												for (Productids temp : selectSet) {
													cartCount += temp.getCount();
													BigDecimal b1 = new BigDecimal(
															Double.toString(totalPrice));
													BigDecimal b2 = new BigDecimal(
															Double.toString(CommUtils
																	.mul(temp.getPrice(),
																			Double.valueOf(temp.getCount()))
																	.doubleValue()));
													totalPrice = b1
															.add(b2)
															.doubleValue();
												}

												cartCountView.setText(String
														.valueOf(cartCount));
												totalPriceView.setText("￥"
														+ totalPrice);

												LogUtil.i(
														"xx",
														"count1=" + cartCount
																+ ",tvPrice="
																+ totalPrice);

												if (productidsArray.isEmpty()) {
													cartEmptyView
															.setVisibility(View.VISIBLE);
													editView.setVisibility(View.GONE);
													dividerView
															.setVisibility(View.GONE);
													tabBarView
															.setVisibility(View.GONE);
												} else {
													cartEmptyView
															.setVisibility(View.GONE);
													editView.setVisibility(View.VISIBLE);
													dividerView
															.setVisibility(View.VISIBLE);
													tabBarView
															.setVisibility(View.VISIBLE);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
											// Runs outside the try, so the list is redrawn even
											// when the reload throws.
											cartItemListAdapter
													.notifyDataSetChanged();
										}
									}
								});
					}
				}
			});
		} else {
			// With no stored rows, no request is sent and only the empty message is shown.
			cartEmptyView.setVisibility(View.VISIBLE);
			editView.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
			tabBarView.setVisibility(View.GONE);

		}

	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		ImageView backView = (ImageView) findViewById(R.id.back);
		all_choice_layout = (LinearLayout) findViewById(R.id.all_choice_layout);
		
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		editView = (TextView) findViewById(R.id.edit);
		editView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Leaving edit mode hides the keyboard. The empty catch covers the case where no
				// view has focus and getCurrentFocus returns null.
				if (isEdit == true) {
					isEdit = false;
					editView.setText("编辑");

					cartItemListAdapter.notifyDataSetChanged();
					try {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), 0);
					} catch (Exception e) {
					}

				} else {
					isEdit = true;
					editView.setText("完成");

					cartItemListAdapter.notifyDataSetChanged();
				}

			}
		});
		totalStateView = (CheckBox) findViewById(R.id.total_state);
		totalStateView
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking "all" rebuilds the selection from rows with nonzero stock and
						// count. Unchecking clears only when every row is selected. A row's
						// listener unchecks this box whenever the selection is incomplete, so
						// without that size test, unselecting one row would wipe all the others.
						if (isChecked == true) {
							if (selectSet.size() != productidsArray.size()) {
								selectSet.clear();
								for (Productids temp : productidsArray) {
									if (temp.getStock() != 0 && temp.getCount() != 0) {
										selectSet.add(temp);
									}
								}
								cartItemListAdapter.notifyDataSetChanged();
							}
						} else {
							if (selectSet.size() == productidsArray.size()) {
								selectSet.clear();
								cartItemListAdapter.notifyDataSetChanged();
							}
						}
					}
				});
		cartCountView = (TextView) findViewById(R.id.cart_count);
		totalPriceView = (TextView) findViewById(R.id.total_price);
		cartEmptyView = (TextView) findViewById(R.id.cart_empty);
		dividerView = (View) findViewById(R.id.divider);

		tabBarView = (RelativeLayout) findViewById(R.id.tab_bar);
		TextView actionView = (TextView) findViewById(R.id.tv_status);
		actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a login, the login screen opens with code 156, and onActivityResult
				// continues to checkout after RESULT_OK.
				if (CommUtils.isLogin(CartOldActivity.this)) {
					confirmOrderActivity();
				} else {
					Intent intent = new Intent(CartOldActivity.this,
							LoginActivity.class);
					startActivityForResult(intent, 156);
				}
			}
		});
		cartItemlistView = (RFListView) findViewById(R.id.cart_item_list);
		cartItemListAdapter = new CartItemListAdapter(this);
		cartItemlistView.setAdapter(cartItemListAdapter);
		cartItemlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the goods detail only outside edit mode, with a GoodsObj built from the
				// row's id, image and price and all other fields null or zero.
				if (!isEdit) {
					Productids productids = productidsArray.get(position);
					Intent intent = new Intent(CartOldActivity.this,
							GoodsDetailActivity.class);
					Bundle bundle = new Bundle();
					GoodsObj goodsObj = new GoodsObj(productids.getId(), null,
							null, productids.getImage(),
							productids.getPrice(), 0.0, 0, 0, 0, 0);
					bundle.putSerializable("goods_obj", goodsObj);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		progressLayoutView = (ProgressLayoutView) findViewById(R.id.progress_layout);
	}

	/**
	 * Refuses checkout if any selected row has count 0. Otherwise it passes the HashSet itself as
	 * the Serializable "productarr" and closes the cart.
	 */
	private void confirmOrderActivity() {
		if (!selectSet.isEmpty()) {
			for (Productids productids : selectSet) {
				if (productids.getCount() == 0) {
					CommUtils.makeToast(this, "商品数量不能为0");
					return;
				}
			}

			Intent intent = new Intent(CartOldActivity.this,
					ConfirmOrderActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("productarr", selectSet);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		} else {
			CommUtils.makeToast(this, "请选择商品");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned Productids replaces the row at cart_position and is selected; the old
		// object is removed from selectSet first, while it can still be looked up.
		if (requestCode == ADD_CART) {
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				Productids productids = (Productids) bundle
						.getSerializable("productids");
				int cart_position = bundle.getInt("cart_position");

				selectSet.remove(productidsArray.get(cart_position));
				productidsArray.set(cart_position, productids);
				selectSet.add(productids);
				saveAndUpdate();
			}
		} else if (requestCode == 156) {
			if (resultCode == RESULT_OK) {
				this.confirmOrderActivity();
			}
		}
	}

	/**
	 * List adapter over productidsArray; getItem and getItemId both return the position, and rows
	 * read productidsArray directly.
	 */
	private class CartItemListAdapter extends BaseAdapter {

		private Context context;

		public CartItemListAdapter(Context context) {
			// Inflates with the application context.
			this.context = context.getApplicationContext();
		}

		@Override
		public int getCount() {
			return productidsArray.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Views of one recycled cart row, kept in the row's tag.
		 */
		private class GViewHolder {

			TextView titleView;
			TextView sizeView;
			TextView colorView;
			TextView priceView;
			CheckBox stateView;
			LinearLayout sizeAndColorView;
			ImageView forwardView;
			ImageView imageView;
			RFEditText countView;
			ImageView isfavoriteView;
			ImageView deleteView;
			TextView xiajia;
			RelativeLayout linadd;
			Button minus_count;
			Button plus_count;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final GViewHolder holder;
			if (convertView == null) {
				holder = new GViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.cart_item, null, false);
				holder.stateView = (CheckBox) convertView
						.findViewById(R.id.state);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.product_iv);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.tvTitle);
				holder.sizeAndColorView = (LinearLayout) convertView
						.findViewById(R.id.size_and_color);
				holder.sizeView = (TextView) convertView.findViewById(R.id.size);
				holder.colorView = (TextView) convertView
						.findViewById(R.id.color);
				holder.forwardView = (ImageView) convertView
						.findViewById(R.id.forward);
				holder.countView = (RFEditText) convertView
						.findViewById(R.id.count);
				holder.priceView = (TextView) convertView
						.findViewById(R.id.tvPrice);
				holder.isfavoriteView = (ImageView) convertView
						.findViewById(R.id.isfavorite);
				holder.deleteView = (ImageView) convertView
						.findViewById(R.id.delete);
				holder.xiajia = (TextView) convertView.findViewById(R.id.xiajia);
				holder.linadd = (RelativeLayout) convertView
						.findViewById(R.id.linadd);
				holder.minus_count = (Button) convertView
						.findViewById(R.id.minus_count);
				holder.plus_count = (Button) convertView
						.findViewById(R.id.plus_count);
				convertView.setTag(holder);
			} else {
				holder = (GViewHolder) convertView.getTag();
				// RFEditText's clearTextChangedListeners drops the watcher added for the row this
				// view showed before, so typing here cannot change that earlier Productids.
				holder.countView.clearTextChangedListeners();
			}

			if (isEdit) {
				holder.stateView.setVisibility(View.GONE);
				holder.isfavoriteView.setVisibility(View.VISIBLE);
				holder.deleteView.setVisibility(View.VISIBLE);
				holder.linadd.setVisibility(View.VISIBLE);
			} else {
				holder.stateView.setVisibility(View.VISIBLE);
				holder.isfavoriteView.setVisibility(View.GONE);
				holder.deleteView.setVisibility(View.GONE);
				holder.linadd.setVisibility(View.GONE);
			}

			final Productids productids = productidsArray.get(position);
			holder.xiajia.setVisibility(View.GONE);
			// The listener is set before the setChecked calls below, so CompoundButton fires it
			// when the state changes. That refreshes the totals, and it forces rows with zero
			// stock or zero count back to unchecked.
			holder.stateView
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (productids.getStock() == 0) {
								holder.stateView.setChecked(false);
								return;
							} else {
								if (productids.getCount() == 0) {
									holder.stateView.setChecked(false);
									return;
								} else {
									if (isChecked == true) {
										selectSet.add(productids);
									} else {
										selectSet.remove(productids);
									}
									double totalPrice = 0.0;
									int cartCount = 0;
									for (Productids temp : selectSet) {
										cartCount += temp.getCount();
										BigDecimal b1 = new BigDecimal(
												Double.toString(totalPrice));
										BigDecimal b2 = new BigDecimal(
												Double.toString(CommUtils
														.mul(temp.getPrice(),
																Double.valueOf(temp.getCount()))
														.doubleValue()));
										totalPrice = b1.add(b2).doubleValue();
									}
									cartCountView.setText(String
											.valueOf(cartCount));
									totalPriceView.setText("￥" + totalPrice);
									LogUtil.i("xx", "count2=" + cartCount
											+ ",tvPrice=" + totalPrice
											+ ",selectSet.size="
											+ selectSet.size());
									// The "all" box mirrors whether every row is selected; this
									// feeds the size checks in its own listener.
									if (selectSet.size() == productidsArray
											.size()) {
										totalStateView.setChecked(true);
									} else {
										totalStateView.setChecked(false);
									}
								}
							}
						}
					});
			if (selectSet.contains(productids)) {
				holder.stateView.setChecked(true);
			} else {
				holder.stateView.setChecked(false);
			}

			ImageLoaderUtil.loadNetImage(productids.getImage(),
					holder.imageView);
			holder.titleView.setText(StringUtils.ToDBC(productids.getTitle()));
			// In edit mode, tapping size and color opens the sku popup with the current count (an
			// empty field counts as 1), the cached detail and this position. The position comes
			// back through onClickOKPop.
			if (isEdit) {
				holder.sizeAndColorView.setOnClickListener(new OnSingleClickListener() {
					@Override
					public void OnSingleClick(View v) {
						if (productids.getStock() != 0) {
							int stock = productids.getStock();
							String countText = holder.countView.getText().toString().trim();
							int productCount = "".equals(countText) ? 1 : Integer.valueOf(countText);
							LogUtil.i("xx", "size1=" + productidsArray.size());
							LogUtil.i("xx", "stock1=" + stock
									+ ",productCount=" + productCount);
							popWindow = new BabyPopWindow(CartOldActivity.this,
									"edit_cart", productids.getId(),
									productids.getImage(),
									id2GoodsItemDetail.get(productids.getId()),
									productids.getSkuid(), position,
									productCount);
							popWindow.setOnItemClickListener(CartOldActivity.this);
							setBackgroundBlack(all_choice_layout, 0);
							popWindow.showAsDropDown(v);
						} else {
							CommUtils.makeToast(CartOldActivity.this, "库存数为0");
						}
					}
				});
				holder.forwardView.setVisibility(View.VISIBLE);
				holder.sizeAndColorView
						.setBackgroundResource(R.drawable.cart_size_and_color);
			} else {
				holder.sizeAndColorView.setClickable(false);
				holder.sizeAndColorView.setBackgroundColor(0);
				holder.forwardView.setVisibility(View.GONE);
			}
			holder.sizeView.setText("尺码: " + productids.getSize());
			holder.colorView.setText("颜色: " + productids.getColorname());

			// Set before the watcher is added further down, so filling the field does not call
			// changeCount.
			holder.countView.setText(String.valueOf(productids.getCount()));
			if (isEdit) {
				holder.minus_count.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (productids.getStock() != 0) {

							String counts = holder.countView.getText()
									.toString().trim();
							// Minus does nothing on empty, 0 or 1, so the button never takes the
							// count below 1. Changing the text runs the watcher, which saves the
							// count.
							if (counts.equals("") || "0".equals(counts)
									|| "1".equals(counts)) {
							} else {
								int productCount = Integer.valueOf(counts) - 1;
								holder.countView.setText(String
										.valueOf(productCount));
								holder.countView.setSelection(holder.countView
										.getText().toString().length());
							}
						} else {
							CommUtils.makeToast(CartOldActivity.this, "库存数为0");
						}

					}
				});

				// Plus stops at the stock, e.g. "3" with stock 3 shows "库存不足" and stays 3. Empty
				// text counts as 0 and becomes "1".
				holder.plus_count.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (productids.getStock() != 0) {

							int productCount = 0;
							String counts = holder.countView.getText()
									.toString().trim();
							int stock = productids.getStock();
							if ("".equals(counts)) {
								productCount = 0;
							} else {
								productCount = Integer.valueOf(counts);
							}
							if (productCount >= stock) {
								CommUtils.makeToast(CartOldActivity.this, "库存不足");
							} else {
								productCount++;
							}
							holder.countView.setText(String
									.valueOf(productCount));
							holder.countView.setSelection(holder.countView
									.getText().toString().length());
						} else {
							CommUtils.makeToast(CartOldActivity.this, "库存数为0");
						}
					}
				});

				if (productids.getStock() != 0) {
					holder.countView.setEnabled(true);
				} else {
					holder.countView.setEnabled(false);
				}

				holder.countView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						holder.countView.requestFocus();
						holder.countView.setFocusable(true);
						holder.countView.setFocusableInTouchMode(true);
					}
				});

				// Handles every text change in edit mode. A typed "0" is replaced by "1", which
				// runs this method again with "1". Empty text counts as 1. The row price is then
				// redrawn and changeCount saves the count.
				holder.countView.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						String counts = holder.countView.getText().toString();
						int productCount = 1;
						int stock = productids.getStock();

						LogUtil.i("xx", "stock=" + stock);

						if ("0".equals(counts)) {
							holder.countView.setText("1");
							productCount = 1;
						} else if (!(counts.equals(""))) {
							productCount = Integer.valueOf(counts);
						}
						// For example, "5" typed with stock 3 shows a toast, clears the field and
						// uses count 1.
						if (productCount > stock) {
							CommUtils.makeToast(CartOldActivity.this, "库存不足"
									+ productCount);
							holder.countView.setText("");
							productCount = 1;
						}
						BigDecimal b1 = new BigDecimal(Double.toString(productids.getPrice()));
						BigDecimal b2 = new BigDecimal(Double.toString(productCount));
						double m = b1.multiply(b2).doubleValue();

						holder.priceView.setText("￥" + m);
						changeCount(productCount, productids);
					}
				});

			} else {
				// Outside edit mode the count field is shown as plain text that cannot take focus.
				holder.countView.setBackgroundColor(0);
				holder.countView.setFocusable(false);
				holder.countView.setFocusableInTouchMode(false);
			}
			// Row price from the stored count, e.g. 19.9 × 2 gives ￥39.8.
			BigDecimal b1 = new BigDecimal(Double.toString(productids.getPrice()));
			BigDecimal b2 = new BigDecimal(Double.toString(productids.getCount()));
			double m = b1.multiply(b2).doubleValue();
			holder.priceView.setText("￥" + m);
			GoodsItemDetail goodsItemDetail = id2GoodsItemDetail
					.get(productids.getId());
			// With no cached detail, or isfavorite 0, the empty icon is shown; isfavorite 1 shows
			// the filled icon.
			if ((goodsItemDetail == null)
					|| (id2GoodsItemDetail.get(productids.getId())
							.getIsfavorite() == 0)) {
				holder.isfavoriteView
						.setBackgroundResource(R.drawable.isfavorite_false);
			} else if (id2GoodsItemDetail.get(productids.getId())
					.getIsfavorite() == 1) {
				holder.isfavoriteView
						.setBackgroundResource(R.drawable.isfavorite_true);
			}

			holder.isfavoriteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					updateFavGoods(id2GoodsItemDetail.get(productids.getId()),
							productids.getId(), holder.isfavoriteView);
				}
			});
			// Deletion goes through a confirmation dialog that receives this row's position.
			holder.deleteView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteDialog(position);
				}
			});
			return convertView;
		}

		/**
		 * Removing before setCount and adding after keeps the HashSet consistent if Productids'
		 * hashCode uses the count. The row always ends up selected. The footer is recomputed from
		 * selectSet, and all rows are saved.
		 */
		private void changeCount(int count, Productids productids) {
			if (selectSet.contains(productids)) {
				selectSet.remove(productids);
			}

			productids.setCount(count);
			selectSet.add(productids);
			double totalPrice = 0.0;
			int cartCount = 0;
			for (Productids temp : selectSet) {
				cartCount += temp.getCount();
				BigDecimal b1 = new BigDecimal(Double.toString(totalPrice));
				BigDecimal b2 = new BigDecimal(Double.toString(CommUtils
						.mul(temp.getPrice(), Double.valueOf(temp.getCount())).doubleValue()));
				totalPrice = b1.add(b2).doubleValue();
			}
			cartCountView.setText(String.valueOf(cartCount));
			totalPriceView.setText("￥" + totalPrice);
			LogUtil.i("xx", "count3=" + cartCount + ",tvPrice=" + totalPrice);
			try {
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				ObjectMapper om = new ObjectMapper();
				String productidsJson = om.writeValueAsString(productidsArray);
				editor.putString("cart_json", productidsJson);
				int cartCounts = 0;
				for (Productids temp : productidsArray) {
					cartCounts += temp.getCount();
				}
				editor.putInt("cart_count", cartCounts);
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Without a login, opens the login screen with code 156. With no cached detail, it does
	 * nothing. Otherwise it adds or removes the favorite according to the cached isfavorite, and
	 * on RetCode 0 it flips that flag and the icon.
	 */
	private void updateFavGoods(final GoodsItemDetail goodsItemDetail,
			final int id, final ImageView isfavoriteView) {
		if (!CommUtils.isLogin(this)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 156);
		} else if (goodsItemDetail == null) {
			return;
		} else if (goodsItemDetail.getIsfavorite() == 0) {
			RequestHelper.addFavGoods(this, id,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							try {
								ObjectMapper om = new ObjectMapper();
								int retCode = om.readTree(content)
										.findValue("RetCode").asInt();
								if (retCode == 0) {
									goodsItemDetail.setIsfavorite(1);
									isfavoriteView
											.setBackgroundResource(R.drawable.isfavorite_true);
								} else {
									CommUtils.makeToast(CartOldActivity.this,
											retCode);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							CommUtils.makeToast(CartOldActivity.this, "网络连接失败");
						}
					});
		} else if (goodsItemDetail.getIsfavorite() == 1) {
			RequestHelper.removeFavGoods(this, id,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							try {
								ObjectMapper om = new ObjectMapper();
								int retCode = om.readTree(content)
										.findValue("RetCode").asInt();
								if (retCode == 0) {
									goodsItemDetail.setIsfavorite(0);
									isfavoriteView
											.setBackgroundResource(R.drawable.isfavorite_false);
								} else {
									CommUtils.makeToast(CartOldActivity.this,
											retCode);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							CommUtils.makeToast(CartOldActivity.this, "网络连接失败");
						}
					});
		}
	}

	private void deleteDialog(final int position) {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("确定要删除吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The row leaves selectSet before it leaves the list, because after the
						// removal the position points at a different row.
						selectSet.remove(productidsArray.get(position));
						productidsArray.remove(position);
						saveAndUpdate();
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Saves every row and sets cart_count from all rows. It then recomputes the footer from the
	 * selected rows only. For example, rows with counts 2 and 3 where only the first is checked
	 * store 5 but show 2. An empty cart hides the list and footer.
	 */
	private void saveAndUpdate() {
		try {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			ObjectMapper om = new ObjectMapper();
			String productidsJson = om.writeValueAsString(productidsArray);
			editor.putString("cart_json", productidsJson);
			int cartCount = 0;
			for (Productids temp : productidsArray) {
				cartCount += temp.getCount();
			}
			editor.putInt("cart_count", cartCount);
			editor.commit();

			double totalPrice = 0.0;
			cartCount = 0;
			for (Productids temp : selectSet) {
				cartCount += temp.getCount();
				BigDecimal b1 = new BigDecimal(Double.toString(totalPrice));
				BigDecimal b2 = new BigDecimal(Double.toString(CommUtils.mul(
						temp.getPrice(), Double.valueOf(temp.getCount())).doubleValue()));
				totalPrice = b1.add(b2).doubleValue();
			}
			cartCountView.setText(String.valueOf(cartCount));
			totalPriceView.setText("￥" + totalPrice);

			cartItemListAdapter.notifyDataSetChanged();

			if (productidsArray.isEmpty()) {
				cartEmptyView.setVisibility(View.VISIBLE);
				tabBarView.setVisibility(View.GONE);
				dividerView.setVisibility(View.GONE);
				cartItemlistView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置黑影
	 */
	public void setBackgroundBlack(View view, int what) {
		// 0 shows the view and 1 hides it; any other value leaves it unchanged.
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
	 * Applies the popup's choice to the row at cart_position. If that row already has the new sku,
	 * it is replaced in place. If another row has the sku, the counts are merged into that row and
	 * the edited row is removed. Otherwise the row is replaced.
	 */
	@Override
	public void onClickOKPop(String flag, Productids productids, int cart_position) {
		setBackgroundBlack(all_choice_layout, 1);
		// 编辑购物车
		if (flag.equals("edit_cart")) {
			CommUtils.makeToast(CartOldActivity.this, "修改成功");
			LogUtil.i("xx", "oldid=" + productidsArray.get(cart_position).getSkuid());
			LogUtil.i("xx", "newid=" + productids.getSkuid());
			int newSkuid =  productids.getSkuid();
			int newCount = productids.getCount();
			Productids model = null;
			int h = -1;
			int k = -1;
			// Finds the first row with the new skuid, comparing skuid only.
			for (int i = 0; i < productidsArray.size(); i++) {
				LogUtil.i("xx", "skuid_" + i + "=" + productidsArray.get(i).getSkuid());
				if (productidsArray.get(i).getSkuid() == newSkuid) {
					model = productidsArray.get(i);
					h = i;
					break;
				} 
			}

			if (productidsArray.get(cart_position).getSkuid() == newSkuid) {
				selectSet.remove(productidsArray.get(cart_position));
				productidsArray.set(cart_position, productids);
				selectSet.add(productids);
				saveAndUpdate();
				int stock = productids.getStock();
				LogUtil.i("xx", "stock3=" + stock + ",skuid=" + productids.getSkuid());
			
			} else {
				if (h>=0) {
					// 新规格已在购物车中，合并数量
					int count = model.getCount() + newCount;
					if (count > model.getStock()) {
						CommUtils.makeToast(this, "库存数不足,请重新选择");
						return;
					}
					model.setCount(count);
					productidsArray.set(h, model);
					// 要先删除
					selectSet.remove(productidsArray.get(cart_position));
					productidsArray.remove(cart_position);
					// Removing the edited row can shift the merged row down by one, so its index
					// is looked up again before selecting it.
					for (int i = 0; i < productidsArray.size(); i++) {
						if (productidsArray.get(i).getSkuid() == newSkuid) {
							k = i;
							break;
						} 
					}
					if(k>=0){
						selectSet.remove(productidsArray.get(k));
						selectSet.add(model);
					}
					LogUtil.i("xx", "productidsArray.size=" + productidsArray.size());
					saveAndUpdate();
					

				} else {
					selectSet.remove(productidsArray.get(cart_position));
					productidsArray.set(cart_position, productids);
					selectSet.add(productids);
					saveAndUpdate();
					int stock = productids.getStock();
					LogUtil.i("xx", "stock3=" + stock + ",skuid=" + productids.getSkuid());
				}
			}
		}
	}

}
