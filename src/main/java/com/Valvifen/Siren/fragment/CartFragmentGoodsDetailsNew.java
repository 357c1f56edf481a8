/*
 * Shows a one-tap purchase list for the product ids passed in the launching intent's "ids" extra.
 * loadDataFromServer first asks the server, through checkXiaJia, which of those ids to drop. It
 * then fetches details for each remaining product, groups them by brand into a Node tree, and
 * flattens that tree into the shared list alls. TreeAdapter draws alls and edits it in place for
 * check boxes, quantity changes, spec pop-ups and deletes, reporting changes through setCart and
 * delCart. The checkout button collects the checked product rows from alls and opens
 * ConfirmOrderActivity, going through ZiTiDialog first when any selected product is a pickup item.
 */
package com.Valvifen.Siren.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.Models.GoodsItemDetail;
import com.Valvifen.Siren.Models.Node;
import com.Valvifen.Siren.Models.Productids;
import com.Valvifen.Siren.activity.ConfirmOrderActivity;
import com.Valvifen.Siren.activity.GoodsDetailActivity;
import com.Valvifen.Siren.activity.LoginActivity;
import com.Valvifen.Siren.dialog.ZiTiDialog;
import com.Valvifen.Siren.util.ArithUtil;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.util.LogUtil;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.StringUtil;
import com.Valvifen.Siren.view.BabyPopWindow;
import com.Valvifen.Siren.view.OnSingleClickListener;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.Valvifen.Siren.view.RFEditText;
import com.Valvifen.Siren.view.RFListView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.hydromatic.linq4j.Enumerable;
import net.hydromatic.linq4j.Grouping;
import net.hydromatic.linq4j.Linq4j;
import net.hydromatic.linq4j.function.BigDecimalFunction1;
import net.hydromatic.linq4j.function.Function1;
import net.hydromatic.linq4j.function.IntegerFunction1;
import net.hydromatic.linq4j.function.Predicate1;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class CartFragmentGoodsDetailsNew extends FragmentActivity implements
		BabyPopWindow.OnItemClickListener {
	private RelativeLayout tabBarView = null;
	private TextView cartCountView = null;
	private TextView totalPriceView = null;
	private RFListView cartItemlistView = null;
	private ProgressLayoutView progressLayoutView = null;
	/**
	 * Products for the intent's ids. loadDataFromServer creates them with only an id, the detail
	 * callbacks fill in the other fields, and entries whose details failed are removed before the
	 * tree is built.
	 */
	private ArrayList<Productids> productidsArray = new ArrayList<Productids>();
	/**
	 * Full detail response for each product id, kept so a row's spec pop-up can be opened without
	 * another request.
	 */
	private SparseArray<GoodsItemDetail> id2GoodsItemDetail = new SparseArray<GoodsItemDetail>();
	private int mCount = 0;
	private LinearLayout all_choice_layout = null;
	private TextView loginHintView1 = null;
	private TextView loginHintView2 = null;
	private TextView cart_empty = null;
	private RelativeLayout relhasdata;
	private LinearLayout linnodata;
	private TextView txt_login;
	private static int mDetach = 33;
	private View view1;
	private ImageView imageback;
	private BabyPopWindow popWindow;
	private RelativeLayout relallbackground;
	private RelativeLayout title_bar;
	private boolean mHideFootbar = true;
	private boolean coollocationDetail;
	/**
	 * Products of the checked rows at checkout. It is cleared and rebuilt on each click of the
	 * checkout button and passed to ConfirmOrderActivity as a serializable list.
	 */
	private ArrayList<Productids> selectSet = new ArrayList<Productids>();
	/**
	 * Read once in initView to decide whether the title bar is shown.
	 */
	private boolean ishsowTitle = true;
	FragmentCallBack mFragmentCallBack;
	/**
	 * Sorted brand names. getNodeByProductidsList refills it on each call.
	 */
	List<String> group = new ArrayList<String>();
	/**
	 * Detail requests finished so far, successful or not, compared against the number sent. It is
	 * only zero at construction, so the count holds for a single load per activity instance.
	 */
	int finishedRequestCount = 0;
	SharedPreferences mSharedPreferencesed;
	/**
	 * Set fresh on each checkout click: hasPickupItems when any selected product has getZt() == 1,
	 * and hasLogisticsItems when any selected product has another value.
	 */
	boolean hasLogisticsItems = false;
	boolean hasPickupItems = false;
	/**
	 * Flattened tree in display order: each brand header followed by its products. Rows, totals,
	 * checkout and deletes all index into this list, so removing an entry shifts every later row's
	 * position.
	 */
	private List<Node> alls = new ArrayList<Node>();
	/**
	 * Stays null until every detail request has finished and the list is non-empty.
	 */
	private TreeAdapter treeAdapter = null;

	public CartFragmentGoodsDetailsNew() {
	}

	/**
	 * Android creates activities through the no-argument constructor; this one only stores the
	 * callback.
	 */
	public CartFragmentGoodsDetailsNew(FragmentCallBack fragmentCallBack) {
		mFragmentCallBack = fragmentCallBack;
	}

	/**
	 * The preferences must exist before showView can run, and initView must bind the views before
	 * initData starts the load that uses progressLayoutView.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.cart_new_fragment);
		mSharedPreferencesed = getSharedPreferences("siren", MODE_PRIVATE);
		initView();
		initData();
	}

	public interface FragmentCallBack {
		public void setOnCallBack();
	}

		/**
		 * Builds the brand tree from the products and returns its root, or null for a null or
		 * empty list. Example: brands B, A, A give groups [A, B]. The root is the A header with
		 * both A products as children, sorted by title. The B header is then added as a further
		 * child of that root, with its own product beneath it.
		 */
		public Node getNodeByProductidsList(List<Productids> ls) {
		Node node = null;
		if (ls != null && ls.size() > 0) {
			for (int i = 0, len = ls.size(); i < len; i++) {
				// A missing or empty brand becomes "☆". Every product then has a grouping key, and
				// the equals calls in the filters below never see null. This writes into the
				// caller's Productids objects.
				if (ls.get(i).getPinpai() == null
						|| "".equals(ls.get(i).getPinpai())) {
					ls.get(i).setPinpai("☆");
				}
			}
			Enumerable<Grouping<String, Productids>> lp = Linq4j
					.asEnumerable(ls)
					.groupBy(
							new Function1<Productids, String>() {
								@Override
								public String apply(Productids arg0) {
									return arg0.getPinpai();
								}
							})
					.orderBy(
							new Function1<Grouping<String, Productids>, String>() {
								@Override
								public String apply(
										Grouping<String, Productids> arg0) {
									return arg0.getKey();
								}
							});
			// Cleared first so that names from an earlier call do not yield extra headers with no
			// products.
			group.clear();
			lp.foreach(new Function1<Grouping<String, Productids>, String>() {
				@Override
				public String apply(Grouping<String, Productids> arg0) {
					group.add(arg0.getKey());
					return arg0.getKey();
				}
			});

			for (int i = 0; i < group.size(); i++) {

				final String groupname = group.get(i);
				// The first group's header is the root. Later headers go under it after the first
				// group's products, so TreeAdapter.addNode flattens the tree as header, products,
				// header, products, in brand order.
				if (i == 0) {
					node = new Node(groupname, false, null);
					List<Productids> tp = Linq4j
							.asEnumerable(ls)
							.where(new Predicate1<Productids>() {
								@Override
								public boolean apply(Productids arg0) {
									return arg0.getPinpai().equals(groupname);
								}
							})
							.orderBy(
									new Function1<Productids, String>() {
										@Override
										public String apply(Productids arg0) {
											return arg0.getTitle();
										}
									}).toList();
					// The second Node argument is true only for the group's last product in title
					// order.
					for (int m = 0, len = tp.size(); m < len; m++) {
						Boolean flag = false;
						if (m == len - 1) {
							flag = true;
						}
						Node n1 = new Node(groupname, flag, tp.get(m));
						n1.setParent(node);
						node.add(n1);
					}
				} else {
					Node node1 = new Node(groupname, false, null);

					List<Productids> tp = Linq4j
							.asEnumerable(ls)
							.where(new Predicate1<Productids>() {
								@Override
								public boolean apply(Productids arg0) {
									return arg0.getPinpai().equals(groupname);
								}
							})
							.orderBy(
									new Function1<Productids, String>() {
										@Override
										public String apply(Productids arg0) {
											return arg0.getTitle();
										}
									}).toList();
					for (int m = 0, len = tp.size(); m < len; m++) {
						Boolean flag = false;
						if (m == len - 1) {
							flag = true;
						}
						Node n1 = new Node(groupname, flag, tp.get(m));
						n1.setParent(node1);
						node1.add(n1);
					}
					// The later header gets no setParent call. The totals and check-box code
					// separate products from headers by testing getParent() != null.
					node.add(node1);
				}
			}
		}
		return node;
	}

	public void saveListDataToXML() {
	}

	/**
	 * Shows the empty panel when nothing is left to list. It releases the progress reference taken
	 * in loadDataFromServer and stores the product list under "cart_json" with "cart_count" set to
	 * 0.
	 */
	public void showView()
	{
		progressLayoutView.decreaseProgressRef();
		try {
			SharedPreferences.Editor editor = this.mSharedPreferencesed.edit();
			ObjectMapper om = new ObjectMapper();
			// When called from loadDataFromServer, productidsArray is empty here, so the stored
			// value is an empty JSON array.
			String productidsJson = om.writeValueAsString(productidsArray);
			editor.putString("cart_json", productidsJson);
			editor.putInt("cart_count", 0);
			editor.commit();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		relhasdata.setVisibility(View.GONE);
		linnodata.setVisibility(View.VISIBLE);

		// Login hints and the login link show only when the user is not logged in, matching
		// ShowAndHide's empty branch.
		if (CommUtils.isLogin(this)) {
			loginHintView1.setVisibility(View.GONE);
			loginHintView2.setVisibility(View.GONE);
			txt_login.setVisibility(View.GONE);
		} else {
			loginHintView1.setVisibility(View.VISIBLE);
			loginHintView2.setVisibility(View.VISIBLE);
			txt_login.setVisibility(View.VISIBLE);
		}
		// Sends the same broadcast action that ShowAndHide sends when the list turns out empty.
		this.sendBroadcast(new Intent("com.siren.siren.add.cart") );
	}

	private void getData() {
		loadDataFromServer();
	}

	/**
	 * Runs two stages. First it sends one request that lists the ids to drop. Then, in that
	 * request's onFinish, it sends one detail request per remaining id. The last detail callback
	 * to finish builds the tree and the adapter.
	 */
	private void loadDataFromServer() {
		final String ids = getIntent().getStringExtra("ids");
		// Each comma-separated entry must parse as an int. For example, "12,40,7" gives three
		// Productids with only their ids set.
		String[] y = ids.split(",");
		productidsArray.clear();
		for (int i = 0; i < y.length; i++) {

			Productids productids = new Productids();
			productids.setId(Integer.parseInt(y[i]));
			productidsArray.add(productids);
		}
		// Cleared so rows from any earlier tree are not mixed into the new one.
		alls.clear();

		// The check request takes the ids as a bracketed list, for example "[12,40,7]".
		String xx_ids = "[" + ids + "]";
		LogUtil.i("xx", "ids=" + xx_ids);
		// One progress reference covers the whole load. It is released either in the final detail
		// onFinish or in showView.
		progressLayoutView.increaseProgressRef();
		RequestHelper.checkXiaJia(CartFragmentGoodsDetailsNew.this, xx_ids, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				LogUtil.i("xx","content="+content);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(content);
					int retCode = Integer.valueOf(jsonObject.getString("RetCode")).intValue();

					if (retCode == 0) {
						String data = jsonObject.getString("data");
						// Example: data ["40"] is stripped of brackets and quotes to 40. That
						// becomes a one-element array, and the product with id 40 is removed from
						// productidsArray.
						if(!"[]".equals(data)) {
							data = data.replace("[","");
							data = data.replace("]","");
							data = data.replace("\"","");
							String[] ls = null;
							if (data.contains(",")) {
								ls = data.split(",");
							} else {
								ls = new String[1];
								ls[0] = data;
							}
							// After a removal, i-- keeps the index on the element that moved into
							// the freed slot, and break stops comparing a product that is already
							// gone.
							for (int i = 0; i < productidsArray.size(); i++) {
								for (int m = 0; m < ls.length; m++) {
									if (productidsArray.get(i).getId() == Integer.valueOf(ls[m]).intValue()) {
										productidsArray.remove(i);
										i--;
										break;
									}
								}
							}
						}
					} else {
						CommUtils.makeToast(CartFragmentGoodsDetailsNew.this,
								retCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(CartFragmentGoodsDetailsNew.this,
						"网络连接失败");
			}

			@Override
			public void onFinish() {
				// onFinish follows both success and failure, so when the check request fails,
				// details are still fetched for every id.
				if (productidsArray != null && productidsArray.size() > 0) {
					// Fixed at the number of detail requests sent. The last callback compares
					// finishedRequestCount with it.
					final int total = productidsArray.size();
					final List<Productids> missing = new ArrayList<Productids>();
					for (int i = 0, len = productidsArray.size(); i < len; i++) {
						// A final copy of the index is needed for the anonymous handler. Each
						// handler updates the product at its own index, and productidsArray keeps
						// its order until all requests finish.
						final int h = i;
						Log.i("xx","id="+productidsArray.get(h).getId());
						RequestHelper.getGoodsItemDetail(
								CartFragmentGoodsDetailsNew.this, productidsArray
										.get(i).getId() + "",
								new AsyncHttpResponseHandler() {
									@SuppressWarnings("unchecked")
									@Override
									public void onSuccess(String content) {
										try {
											Log.i("xx", "结果："
													+ productidsArray.get(h)
													.getId()
													+ "="
													+ content);
											ObjectMapper om = new ObjectMapper();
											JsonNode jsonNode = om
													.readTree(content);
											int retCode = jsonNode.findValue(
													"RetCode").asInt();
											// On success the product takes its brand, price,
											// title, image and flags from the response. Count
											// starts at 1 and size and colour start empty, so
											// every row first shows "规格：未设置" and the minus button
											// asks for a spec.
											if (retCode == 0) {
												GoodsItemDetail goodsItemDetail = om
														.readValue(content,
																GoodsItemDetail.class);
												id2GoodsItemDetail
														.put(productidsArray
																.get(h).getId(),
																goodsItemDetail);
												productidsArray.get(h)
														.setPinpai(
																goodsItemDetail
																.getBrand());
												productidsArray
														.get(h)
														.setPinpaiid(
																goodsItemDetail
																.getPinpai_id());
												productidsArray
														.get(h)
														.setPrice(
																Double.valueOf(goodsItemDetail
																		.getPrice()));
												productidsArray.get(h).setTitle(
														goodsItemDetail
														.getTitle());
												productidsArray.get(h).setImage(
														goodsItemDetail.getPic());
												productidsArray.get(h).setCount(1);
												productidsArray.get(h).setSize("");
												productidsArray.get(h)
														.setColorname("");
												productidsArray
														.get(h)
														.setIs_baoshui(
																goodsItemDetail
																		.getIs_baoshui());
												productidsArray
														.get(h)
														.setOld_price(
																goodsItemDetail
																		.getOld_price());

											} else {
												LogUtil.i("xx", "产品记录不存在："
														+ productidsArray.get(
														h).getId());
												// A non-zero RetCode, a parse exception and a
												// network failure all add the product to missing.
												// These products are removed only after the last
												// request finishes.
												missing.add(productidsArray.get(h));
											}
										} catch (Exception e) {
											Log.i("xx", "异常=" + e.toString());
											missing.add(productidsArray.get(h));
										}
									}

									@Override
									public void onFailure(Throwable error) {
										Log.i("xx", "失败=" + error.toString());
										missing.add(productidsArray.get(h));
									}

									@Override
									public void onFinish() {
										// The list is built only once the finished count matches
										// the number of requests sent. This is also where
										// the progress reference from loadDataFromServer is
										// released.
										finishedRequestCount++;
										if (finishedRequestCount == total) {
											// Removes the very objects collected in missing. If
											// none are left, the empty panel is shown, the
											// progress reference is released, and no adapter is
											// created.
											productidsArray.removeAll(missing);
											if (productidsArray.isEmpty()) {
												alls.clear();
												ShowAndHide();
												progressLayoutView.decreaseProgressRef();
												return;
											}
											LogUtil.i("xx","加载列表");
											alls.clear();
											// The TreeAdapter constructor appends the flattened
											// tree to alls, which is why alls is cleared just
											// before.
											treeAdapter = new TreeAdapter(
													CartFragmentGoodsDetailsNew.this,
													getNodeByProductidsList(productidsArray));
											treeAdapter.setCheckBox(true);
											cartItemlistView
													.setAdapter(treeAdapter);
											ShowAndHide();
											Log.i("xx", "alls.size=" + alls.size());
											// Totals are computed only when the tree produced
											// rows.
											if (alls != null && alls.size() > 0) {
												setTotalCountAndToalPrice();
											}
											progressLayoutView
													.decreaseProgressRef();
									}
										}
								});
					}
				} else {
					showView();
				}
			}
		});

	}

	/**
	 * Binds the layout's views. The title bar is hidden here, and initView then sets its final
	 * visibility from ishsowTitle.
	 */
	private void initViewNew() {
		relallbackground = (RelativeLayout) findViewById(R.id.relallbackground);
		relallbackground.setBackgroundColor(getResources().getColor(
				R.color.white));
		title_bar = (RelativeLayout) findViewById(R.id.title_bar_float);
		title_bar.setBackgroundColor(getResources().getColor(R.color.white));
		title_bar.setVisibility(View.GONE);
		TextView txttitle = (TextView) findViewById(R.id.tvTitle);
		txttitle.setText("一键购买");
		imageback = (ImageView) findViewById(R.id.imageback);
		all_choice_layout = (LinearLayout) findViewById(R.id.all_choice_layout);
		progressLayoutView = (ProgressLayoutView) findViewById(R.id.progress_layout);
		cartCountView = (TextView) findViewById(R.id.cart_count);
		totalPriceView = (TextView) findViewById(R.id.total_price);
		tabBarView = (RelativeLayout) findViewById(R.id.tab_bar);

		view1 = findViewById(R.id.view1);
		cartItemlistView = (RFListView) findViewById(R.id.cart_item_list);
		relhasdata = (RelativeLayout) findViewById(R.id.relhasdata);
		linnodata = (LinearLayout) findViewById(R.id.linnodata);
		cart_empty = (TextView) findViewById(R.id.cart_empty);
		loginHintView1 = (TextView) findViewById(R.id.tp1);
		loginHintView2 = (TextView) findViewById(R.id.tp2);
		txt_login = (TextView) findViewById(R.id.txt_login);

	}

	/**
	 * Both panels stay hidden until the load decides which one to show.
	 */
	private void initData() {
		mCount = 0;
		relhasdata.setVisibility(View.GONE);
		linnodata.setVisibility(View.GONE);
		getData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		initViewNew();

		imageback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		if (ishsowTitle)
			title_bar.setVisibility(View.VISIBLE);
		else
			title_bar.setVisibility(View.GONE);
		txt_login.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void OnSingleClick(View v) {
				startActivity(new Intent(CartFragmentGoodsDetailsNew.this,
						LoginActivity.class));
			}
		});
		// Checkout. A logged-in user must select at least one product, and no selected product may
		// have a count of zero or less. Otherwise a toast is shown, or the login screen opens for
		// a logged-out user.
		cartCountView.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void OnSingleClick(View v) {
				if (CommUtils.isLogin(CartFragmentGoodsDetailsNew.this)) {

					// Only product rows count, since header nodes have no parent.
					List<Node> ls = Linq4j.asEnumerable(alls).where(new Predicate1<Node>() {
						@Override
						public boolean apply(Node arg0) {
							return arg0.getParent() != null && arg0.isChecked();
						}
					}).toList();
					if (ls != null && ls.size() > 0) {
						int count = Linq4j.asEnumerable(ls).where(new Predicate1<Node>() {
							@Override
							public boolean apply(Node arg0) {
								return arg0.getModel().getCount() <= 0;
							}
						}).count();

						if (count > 0) {
							CommUtils.makeToast(CartFragmentGoodsDetailsNew.this, "被选中的商品 数量不能为0");
						} else {

							selectSet.clear();
							hasPickupItems = false;
							hasLogisticsItems = false;
							int shop_id = 0;
							int sameShop = 0;
							for (int i = 0, len = ls.size(); i < len; i++) {
								// These flags are fields; they are cleared above and set here
								// for the current selection.
								if (ls.get(i).getModel().getZt() == 1)//自提
									hasPickupItems = true;
								else
									hasLogisticsItems = true;

								// sameShop is 1 when the first product has a shop id above 0. It
								// becomes 2 when any later product has shop id 0 or a shop id
								// different from the first one's. Examples: shops [5,5] give 1,
								// [5,7] give 2, [5,0] give 2, and a single [0] gives 0. Every
								// selected product is added to selectSet whichever branch runs.
								if ((i == 0) && ls.get(i).getModel().getShop_id() > 0) {
									sameShop = 1;
									shop_id = ls.get(i).getModel().getShop_id();
									selectSet.add(ls.get(i).getModel());
								} else if (i > 0) {
									if (i > 0
											&& (ls.get(i).getModel()
											.getShop_id() == 0)) {
										sameShop = 2;
									} else if (i > 0
											&& ls.get(i).getModel()
											.getShop_id() != shop_id) {
										sameShop = 2;
									}
									selectSet.add(ls.get(i).getModel());
								} else {
									selectSet.add(ls.get(i).getModel());
								}
							}

							// With any pickup item, ZiTiDialog decides. Without one, the order
							// screen opens directly with ziti false.
							if (hasPickupItems) {
								ZiTiDialog ziTiDialog = new ZiTiDialog(
										CartFragmentGoodsDetailsNew.this,
										hasLogisticsItems, sameShop,
										new ZiTiDialog.OnClickListener() {
											@Override
											public void onClick(boolean bZiTi) {
												// Declining pickup opens the order screen with ziti
												// false. Choosing pickup opens it with ziti true
												// only when no logistics item is selected; otherwise
												// nothing is started.
												if (bZiTi == false) {
													Intent intent = new Intent(
															CartFragmentGoodsDetailsNew.this,
															ConfirmOrderActivity.class);
													Bundle bundle = new Bundle();
													bundle.putSerializable(
															"productarr", selectSet);
													bundle.putBoolean("ziti", bZiTi);
													intent.putExtras(bundle);
													startActivity(intent);
												} else if (hasLogisticsItems == false) {
													Intent intent = new Intent(
															CartFragmentGoodsDetailsNew.this,
															ConfirmOrderActivity.class);
													Bundle bundle = new Bundle();
													bundle.putSerializable(
															"productarr", selectSet);
													bundle.putBoolean("ziti", bZiTi);
													intent.putExtras(bundle);
													startActivity(intent);
												}
											}
										});
								ziTiDialog.show();
							} else {
								Intent intent = new Intent(
										CartFragmentGoodsDetailsNew.this,
										ConfirmOrderActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("productarr", selectSet);
								bundle.putBoolean("ziti", false);
								intent.putExtras(bundle);
								startActivity(intent);
							}

						}
					} else {
						CommUtils.makeToast(CartFragmentGoodsDetailsNew.this,
								"请先选择商品");
					}
				} else {
					startActivity(new Intent(CartFragmentGoodsDetailsNew.this,
							LoginActivity.class));
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void detach() {
	}

	/**
	 * Marks the last node of each group, in alls order, as last in its group. It only sets the
	 * flag to true, and nodes keep any flag they already had. It runs after deletions so a row
	 * that has become a group's final row hides its bottom divider.
	 */
	public void checkalls() {
		if (alls != null && alls.size() > 0) {
			Enumerable<Grouping<String, Node>> lp = Linq4j
					.asEnumerable(alls)
					.groupBy(
						new Function1<Node, String>() {
							@Override
							public String apply(Node arg0) {
								return arg0.getGroupName();
							}
						})
					.orderBy(
						new Function1<Grouping<String, Node>, String>() {
							@Override
							public String apply(Grouping<String, Node> arg0) {
								return arg0.getKey();
							}
						});

			tp_group.clear();
			lp.foreach(new Function1<Grouping<String, Node>, String>() {
				@Override
				public String apply(Grouping<String, Node> arg0) {
					tp_group.add(arg0.getKey());
					return arg0.getKey();
				}
			});

			// tp_group is refilled on each call with the group names in sorted order.
			if(tp_group!=null&&tp_group.size()>0)
			{
				for (int i=0;i<tp_group.size();i++)
				{
					String groupname = tp_group.get(i).toString();
					List<Node> tp = Linq4j
							.asEnumerable(alls)
							.where(new Predicate1<Node>() {
								@Override
								public boolean apply(Node node) {
									return node.getGroupName().equals(groupname);
								}
							}).toList();

					if(tp.size()>0){
						// Headers share their group's name, so a group reduced to its header alone
						// marks the header.
						int index = alls.indexOf(tp.get(tp.size() - 1));
						alls.get(index).setLastByGroup(true);
					}
				}
			}
		}
	}
	List<String> tp_group = new ArrayList<String>();
	/**
	 * Shows the list panel when alls has rows. Otherwise it broadcasts the cart change and shows
	 * the empty panel, with login hints only for a logged-out user.
	 */
	public void ShowAndHide()
	{
		if(alls!=null&&alls.size()>0)
		{
			relhasdata.setVisibility(View.VISIBLE);
			linnodata.setVisibility(View.GONE);

		}else{
			this.sendBroadcast(new Intent("com.siren.siren.add.cart") );
			relhasdata.setVisibility(View.GONE);
			linnodata.setVisibility(View.VISIBLE);

			if (CommUtils.isLogin(CartFragmentGoodsDetailsNew.this)) {
				loginHintView1.setVisibility(View.GONE);
				loginHintView2.setVisibility(View.GONE);
				txt_login.setVisibility(View.GONE);
			} else {
				loginHintView1.setVisibility(View.VISIBLE);
				loginHintView2.setVisibility(View.VISIBLE);
				txt_login.setVisibility(View.VISIBLE);
			}

		}
	}
	/**
	 * Returns true when the checked products of this brand total at least 99 in price times count.
	 * Any exception, such as a product with a null brand, yields false.
	 */
	public boolean isBaoYou(final String brand)//判断是保邮还是不保邮的
	{
		boolean isFlag = false;
		try{
			double price = Linq4j.asEnumerable(alls).where(new Predicate1<Node>() {
				@Override
				public boolean apply(Node node) {
					return node.getParent()!=null&&node.isChecked()&&node.getModel().getPinpai().equals(brand);
				}
			}).sum(new BigDecimalFunction1<Node>() {
				@Override
				public BigDecimal apply(Node node) {
					return ArithUtil.mulBigDecimal(
							node.getModel().getPrice(),
							Double.valueOf(node
									.getModel().getCount()));
				}
			}).doubleValue();
			// Example: checked items of one brand at 50 × 1 and 24.5 × 2 sum to 99, so the header
			// shows the already-free-shipping text.
			if(price>=99)
				isFlag = true;
		}catch (Exception e){}
		return isFlag;
	}

	/**
	 * Sums count and price times count over checked product rows. Headers are excluded because
	 * they have no parent. Example: checked rows 12.5 × 2 and 30 × 1 give "结算(3)" and a total of
	 * 55 passed to ArithUtil.doubleToString.
	 */
	public void setTotalCountAndToalPrice() {
		int selectCheckedCount = Linq4j.asEnumerable(alls).where(new Predicate1<Node>() {
			@Override
			public boolean apply(Node node) {
				return node.getParent()!=null&&node.isChecked();
			}
		}).sum(new IntegerFunction1<Node>() {
			@Override
			public int apply(Node node) {
				return node.getModel().getCount();
			}
		});
		cartCountView.setText("结算(" + selectCheckedCount + ")");
		double totalprice = Linq4j.asEnumerable(alls).where(new Predicate1<Node>() {
			@Override
			public boolean apply(Node node) {
				return node.getParent()!=null&&node.isChecked();
			}
		}).sum(new BigDecimalFunction1<Node>() {
			@Override
			public BigDecimal apply(Node node) {
				return ArithUtil.mulBigDecimal(
						node.getModel().getPrice(),
						Double.valueOf(node
								.getModel().getCount()));
			}
		}).doubleValue();
		totalPriceView.setText("￥"
				+ ArithUtil.doubleToString(totalprice));

	}

	/**
	 * what 0 shows the view and 1 hides it; any other value leaves it unchanged.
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
	 * BabyPopWindow's confirm callback. It always hides the overlay shown when the pop-up opened.
	 * For "edit_cart", it replaces the model at cart_position, the alls index passed in when the
	 * pop-up was created, and redraws.
	 */
	@Override
	public void onClickOKPop(String flag, Productids productids, int cart_position) {
		setBackgroundBlack(all_choice_layout, 1);
		if (flag.equals("edit_cart")) {
			CommUtils.makeToast(CartFragmentGoodsDetailsNew.this, "设置成功");
			alls.get(cart_position).setModel(productids);
			treeAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Simple list of strings where every row opens the detail screen of the one product id given
	 * to the constructor.
	 */
	private class TitleAdapter extends BaseAdapter {

		private Context context;
		private List<String> images = null;
		private String mProductid;

		public TitleAdapter(Context context, List<String> ls_huodong,
							String productid) {
			// The application context is used only for inflating rows; starting the activity goes
			// through the outer activity.
			this.context = context.getApplicationContext();
			this.images = ls_huodong;
			mProductid = productid;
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

		private class ViewHolder {
			public TextView pinpai;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.title_item, null, false);
				holder = new ViewHolder();
				holder.pinpai = (TextView) convertView
						.findViewById(R.id.tvTitle);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.pinpai.setText(images.get(position));

			holder.pinpai.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CartFragmentGoodsDetailsNew.this,
							GoodsDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("goodsid", mProductid + "");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			return convertView;
		}
	}
	/**
	 * Sends a cart update body to the server. Only a RetCode of 0 is logged, and failures are
	 * ignored, so the local rows stay as edited whatever the server replies.
	 */
	public void setCart(String prodata) {
		LogUtil.i("xx", "3d_prodata=" + prodata);
		RequestHelper.setCart(CartFragmentGoodsDetailsNew.this,
				prodata, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						LogUtil.i("xx", "3d购物车设置结果=" + content);
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jsonNode = om.readTree(content);
							int retCode = jsonNode.findValue("RetCode")
									.asInt();
							if (retCode == 0) {
								LogUtil.i("xx", "3d加入购物车成功");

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
	 * Draws alls as a flat list where level-0 nodes are brand headers and the rest are product
	 * rows. Each row's hidden txtposition text holds its alls index, and listeners read it at
	 * click time, so recycled views act on the row they currently show.
	 */
	public class TreeAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private Context context;
		private boolean hasCheckBox = true;

		/**
		 * Appends the whole tree to the outer alls list, so rootNode must be non-null.
		 * loadDataFromServer only builds the adapter when products remain.
		 */
		public TreeAdapter(Context context, Node rootNode) {
			this.context = context;
			layoutInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			addNode(rootNode);
		}

		/**
		 * Pre-order walk: a node, then each child in order. For the tree from
		 * getNodeByProductidsList, the result is A header, A products, B header, B products.
		 */
		private void addNode(Node node) {
			alls.add(node);
			if (!node.isLeaf()) {
				for (int i = 0; i < node.getChildren().size(); i++) {
					addNode(node.getChildren().get(i));
				}
			}
		}

		/**
		 * Sets the flag on the node and its children recursively. The loop stops at the first
		 * child without a parent. getNodeByProductidsList sets parents only on products, so
		 * checking the first header does not spread into the later group headers stored among its
		 * children.
		 */
		private void checkNode(Node node, boolean isChecked) {
			node.setChecked(isChecked);
			for (int i = 0; i < node.getChildren().size(); i++) {
				Node child = node.getChildren().get(i);
				if (child.getParent() == null)
					break;
				checkNode(node.getChildren().get(i), isChecked);
			}
		}

		/**
		 * Recomputes a header from its product children: it is checked only when all of them are.
		 * Example: with 3 products and 2 checked it is unchecked, and checking the third checks
		 * it. Level 0 ends the walk, so clicking a header passes its own level and changes nothing
		 * above it.
		 */
		private void checkNodes(int level, final Node n) {
			if (level != 0) {
				List<Node> pj_list = n.getChildren();
				pj_list = Linq4j.asEnumerable(pj_list).where(new Predicate1<Node>() {
					@Override
					public boolean apply(Node node) {
						return node.getParent()!=null;
					}
				}).toList();

				int k = 0;
				for (int i = 0; i < pj_list.size(); i++) {
					if (pj_list.get(i).isChecked())
						k++;
				}

				if (k == pj_list.size())
					n.setChecked(true);
				else
					n.setChecked(false);

				int levels = n.getLevel();
				Node np = n.getParent();
				if (np != null)
					checkNodes(levels, np);
			}
		}

		public void setCheckBox(boolean hasCheckBox) {
			this.hasCheckBox = hasCheckBox;
		}

		@Override
		public int getCount() {
			return alls.size();
		}

		@Override
		public Object getItem(int position) {
			return alls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds one row. Listeners that depend on the row are attached on every bind, and they
		 * read txtposition and the captured productids when they run.
		 */
		@Override
		public View getView(final int positions, View view, ViewGroup parent) {
			ViewHolder holder = null;
			if (view == null) {
				view = layoutInflater.inflate(
						R.layout.cart_new_fragment_item, null);
				holder = new ViewHolder();
				holder.chbSelect = (ImageView) view
						.findViewById(R.id.imgSelectAll);
				holder.viewlin_xx = (View) view.findViewById(R.id.viewlin_xx);
				holder.viewlin_sx = (View) view.findViewById(R.id.viewlin_sx);

				holder.txtbrand = (TextView) view.findViewById(R.id.txtbrand);
				holder.txtbaoyou = (TextView) view.findViewById(R.id.txtbaoyou);
				holder.relcontent1 = (RelativeLayout) view
						.findViewById(R.id.relcontent1);
				holder.image = (ImageView) view.findViewById(R.id.product_iv);
				holder.image2 = (ImageView) view.findViewById(R.id.image2);
				holder.relinfo = (RelativeLayout) view
						.findViewById(R.id.relinfo);
				holder.pinpai = (TextView) view.findViewById(R.id.tvTitle);
				holder.price = (TextView) view.findViewById(R.id.tvPrice);
				holder.colorname = (TextView) view.findViewById(R.id.colorname);
				holder.left = (ImageView) view.findViewById(R.id.minusIv);
				holder.right = (ImageView) view.findViewById(R.id.addIv);
				holder.count = (RFEditText) view.findViewById(R.id.count);
				holder.txtdel = (TextView) view.findViewById(R.id.txtdel);
				holder.relparent = (RelativeLayout) view
						.findViewById(R.id.relparent);
				holder.viewGrey = (View) view.findViewById(R.id.view_grey);
				holder.txtposition = (TextView) view
						.findViewById(R.id.txtposition);
				// Attached only when the view is created; on each click it reads the node and
				// current state from the tag set at bind time. Clicking flips the tag, cascades
				// down to the children, recomputes the parent header, then redraws.
				holder.chbSelect.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Object[] obj = (Object[]) v.getTag();
						Node n = (Node) obj[0];
						boolean isChecked = (Boolean) obj[1];
						if (isChecked) {
							isChecked = false;
							((ImageView) v)
									.setTag(new Object[]{n, false});
						} else {
							isChecked = true;
							((ImageView) v).setTag(new Object[]{n, true});
						}
						checkNode(n, isChecked);
						checkNodes(n.getLevel(), n.getParent());
						treeAdapter.notifyDataSetChanged();
					}
				});
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
				// A recycled view still has the previous row's watcher, which would write this
				// row's setText into the wrong product and send a cart update.
				holder.count.clearTextChangedListeners();
			}
			// The position is stored as text so that click handlers and the watcher can parse it
			// later.
			holder.txtposition.setText(String.valueOf(positions));
			final Node n = alls.get(Integer.valueOf(holder.txtposition.getText()
					.toString()));
			final Productids productids = n.getModel();
			if (n != null) {
				if (n.isChecked())
					holder.chbSelect
							.setImageResource(R.drawable.check_boxed);
				else
					holder.chbSelect
							.setImageResource(R.drawable.check_box_false);
				// The tag pairs the node with its state at bind time; the check-box listener flips
				// that stored state.
				holder.chbSelect.setTag(new Object[]{n, n.isChecked()});

				if (n.hasCheckBox() && hasCheckBox)
					holder.chbSelect.setVisibility(View.VISIBLE);
				else
					holder.chbSelect.setVisibility(View.GONE);

				// Header rows show the brand and the free-shipping line from isBaoYou, and hide
				// the product image area.
				if (n.getLevel() == 0) {
					holder.txtbrand.setVisibility(View.VISIBLE);
					holder.relcontent1.setVisibility(View.GONE);
					holder.image.setVisibility(View.GONE);
					holder.image2.setVisibility(View.GONE);
					if (isBaoYou(n.getGroupName()))
						holder.txtbaoyou.setText("(单品牌已满99元，已包邮)");
					else
						holder.txtbaoyou.setText("(单品满99元包邮)");
					holder.txtbaoyou.setVisibility(View.VISIBLE);
					final ViewHolder holder1 = holder;
					holder.relinfo.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (productids == null && alls.get(
									Integer.valueOf(holder1.txtposition
											.getText().toString()))
									.getChildren().size() > 0) {
								alls.get(Integer.valueOf(holder1.txtposition
										.getText().toString()) + 1).getModel();
							}
						}
					});
				} else {
					holder.relcontent1.setVisibility(View.VISIBLE);
					holder.txtbrand.setVisibility(View.GONE);
					holder.image.setVisibility(View.VISIBLE);
					holder.image2.setVisibility(View.VISIBLE);
					holder.txtbaoyou.setVisibility(View.GONE);
				}
				holder.txtbrand.setText(n.getGroupName());
				// The grey gap separates groups, so it appears above every header except the one
				// at row 0.
				if ((n.getLevel() == 0)
						&& Integer.valueOf(holder.txtposition.getText()
						.toString()).intValue() != 0) {
					holder.viewGrey.setVisibility(View.VISIBLE);
				} else {
					holder.viewGrey.setVisibility(View.GONE);
				}

				// Headers show the top divider. Products show the bottom divider unless they are
				// last in their group.
				if(n.getLevel()==0)
				{
					holder.viewlin_sx.setVisibility(View.VISIBLE);
					holder.viewlin_xx.setVisibility(View.GONE);
				}else{
					holder.viewlin_sx.setVisibility(View.GONE);
					if(n.isLastByGroup())//同组最后一条
					{
						holder.viewlin_xx.setVisibility(View.GONE);
					}else{
						holder.viewlin_xx.setVisibility(View.VISIBLE);
					}
				}

				// Binding the final row recomputes the totals and is the only place the delete
				// button becomes visible.
				if (Integer.valueOf(holder.txtposition.getText().toString()) == (alls
						.size() - 1) && (n.isLastByGroup())) {
					setTotalCountAndToalPrice();
					holder.viewlin_sx.setVisibility(View.VISIBLE);
					holder.txtdel.setVisibility(View.VISIBLE);
				} else {
					holder.txtdel.setVisibility(View.GONE);
				}

				// Only product rows have a model; headers skip the image, title, spec and price
				// binding.
				if (productids != null) {
					LogUtil.i("xx", "img=" + productids.getImage());
					ImageLoaderUtil.loadImgNoRest(productids.getImage(),
							holder.image);
					holder.relparent.setOnClickListener(new OnSingleClickListener() {
						@Override
						public void OnSingleClick(View v) {
							Intent intent = new Intent(
									CartFragmentGoodsDetailsNew.this,
									GoodsDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("goodsid", productids.getId() + "");
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});

					if (StringUtil.isNotBlank(productids.getTitle()))
						holder.pinpai.setText(productids.getTitle());
					else
						holder.pinpai.setText("");

					holder.pinpai.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									CartFragmentGoodsDetailsNew.this,
									GoodsDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("goodsid",
									String.valueOf(productids.getId()));
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
					// When both size and colour are empty, the row shows "not set" and a button
					// that opens the spec pop-up. The pop-up receives the current count, this
					// row's alls index and the cached detail response.
					if (productids.getSize().equals("")
							&& productids.getColorname().equals("")) {
						holder.colorname.setText("规格：未设置");
						ImageView colorNameIV = (ImageView) view
								.findViewById(R.id.colorNameIV);
						colorNameIV.setVisibility(View.VISIBLE);
						final ViewHolder holder1 = holder;
						colorNameIV.setOnClickListener(new OnSingleClickListener() {
							@Override
							public void OnSingleClick(View v) {
								int productCount = Integer.valueOf(holder1.count
										.getText().toString().trim());
								popWindow = new BabyPopWindow(
										CartFragmentGoodsDetailsNew.this,
										"edit_cart",
										productids.getId(),
										productids.getImage(),
										id2GoodsItemDetail.get(productids
														.getId()),
										productids.getSkuid(),
										Integer.valueOf(holder1.txtposition
												.getText().toString()),
										productCount);
								popWindow.setOnItemClickListener(CartFragmentGoodsDetailsNew.this);
								setBackgroundBlack(all_choice_layout, 0);
								popWindow.showAsDropDown(v);
							}
						});
					} else {
						view.findViewById(R.id.colorNameIV).setVisibility(
								View.GONE);
						holder.colorname.setText("规格：" + productids.getSize() + "、"
								+ productids.getColorname());
					}
					// Going through Double.toString gives the BigDecimal the price's short decimal
					// form rather than the double's full binary expansion.
					BigDecimal b1 = new BigDecimal(Double.toString(productids
							.getPrice().doubleValue()));
					holder.price.setText(String.valueOf("￥"
							+ ArithUtil.doubleToString(b1.doubleValue())));
					// This runs after the old watcher was cleared and before the new one is added,
					// so binding a row never sends a cart update.
					holder.count.setText(String.valueOf(productids.getCount()));

					final ViewHolder holder1 = holder;
					// Tapping the spec text opens the same pop-up as the spec button, whether or
					// not a spec is set.
					holder.colorname.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int productCount = Integer.valueOf(holder1.count
									.getText().toString().trim());
							popWindow = new BabyPopWindow(
									CartFragmentGoodsDetailsNew.this,
									"edit_cart",
									productids.getId(),
									productids.getImage(),
									id2GoodsItemDetail.get(productids.getId()),
									productids.getSkuid(), Integer
									.valueOf(holder1.txtposition.getText()
											.toString()), productCount);
							popWindow.setOnItemClickListener(CartFragmentGoodsDetailsNew.this);
							setBackgroundBlack(all_choice_layout, 0);
							popWindow.showAsDropDown(v);
						}
					});
				}
			}

			// Deletes every checked node after confirmation, headers included. It then sends the
			// checked products that have a non-empty colour name to delCart and closes the
			// activity when nothing is left.
			holder.txtdel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					List<Node> ls = Linq4j.asEnumerable(alls).where(new Predicate1<Node>() {
						@Override
						public boolean apply(Node node) {
							return node.isChecked();
						}
					}).toList();
					if(ls!=null&&ls.size()>0){
						new AlertDialog.Builder(CartFragmentGoodsDetailsNew.this)
								.setTitle("提示")
								.setMessage("确定要删除吗？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										alls.removeAll(ls);
										checkalls();
										saveListDataToXML();
										CommUtils.makeToast(CartFragmentGoodsDetailsNew.this,
												"删除成功");

										StringBuilder sb = new StringBuilder();
										String str = null;
										StringBuilder str1 = new StringBuilder();
										str1.append("[");
										// Example: checked products id 12 sku 3 shop 5 and id 40
										// sku 7 shop 0 give {"prodata":["12|3|5","40|7|0"]}. The
										// length check adds a comma only after the first entry.
										for (int i = 0, len = ls.size(); i < len; i++) {
											if (ls.get(i).getModel() != null&&!"".equals(ls.get(i).getModel().getColorname())) {
												String tp_str = "\""+ ls.get(i)
														.getModel().getId() + "|"
														+ ls.get(i).getModel().getSkuid()
														+ "|"
														+ ls.get(i).getModel().getShop_id()+"\"";
												if(str1.length()>1)
													str1.append(",");
												str1.append(tp_str);
											}
										}
										str1.append("]");
										str = str1.toString();

										sb.append("{");
										sb.append("\"prodata\":");
										sb.append(str);
										sb.append("}");
										LogUtil.i("xx", "购物车多数据删除请求=" + sb.toString());
										delCart(sb.toString());

										if (alls != null && alls.size() == 0)
											finish();
										else {
											treeAdapter.notifyDataSetChanged();
											ShowAndHide();
										}
										return;
									}
								}).setNegativeButton("取消", null).show();
					}else{
						CommUtils.makeToast(CartFragmentGoodsDetailsNew.this,
								"请先选择要删除商品");
					}
				}
			});

			final ViewHolder holder1 = holder;
			// Minus button. Without a spec, a count of 1 offers to delete the row and any other
			// count asks for a spec. With a spec, it decrements counts above 1 and offers to
			// delete otherwise. A stock of 0 shows a toast.
			holder.left.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void OnSingleClick(View v) {
					if ("".equals(productids.getSize()) || "".equals(productids.getColorname())) {
						String textY = holder1.count.getText().toString().trim();
						LogUtil.i("xx", "textY=" + textY);
						if ("1".equals(textY)) {
							new AlertDialog.Builder(CartFragmentGoodsDetailsNew.this)
									.setTitle("提示")
									.setMessage("确定要删除该商品吗？")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// The node is looked up by position before
													// alls.remove runs, since removing shifts every
													// later index.
													Node d = alls.get(Integer
															.valueOf(holder1.txtposition.getText()
																	.toString())).getParent();
													if (d != null) {
														List<Node> ld = d.getChildren();
														List<Node> tp_ld = Linq4j.asEnumerable(ld).where(new Predicate1<Node>() {
															@Override
															public boolean apply(Node node) {
																return node == alls.get(
																				Integer.parseInt(holder1.txtposition
																						.getText().toString()));
															}
														}).toList();
														if (tp_ld.size() > 0) {
															int index = ld.indexOf(tp_ld.get(0));
															ld.remove(index);
														}

														// The product has already been taken out of its
														// header's children, so groupCount is the number of
														// products left in the group.
														List<Node> ld2 = d.getChildren();
														int groupCount = Linq4j.asEnumerable(ld2).where(new Predicate1<Node>() {
															@Override
															public boolean apply(Node node) {
																return node.getParent()!=null;
															}
														}).count();
														alls.remove(Integer.parseInt(holder1.txtposition.getText().toString()));


														checkalls();
														treeAdapter.notifyDataSetChanged();
														ShowAndHide();
														// When the group is empty, the first alls entry with
														// its name, the header, is removed as well.
														if (groupCount == 0) {
															List<Node> ls = Linq4j.asEnumerable(alls).where(new Predicate1<Node>() {
																@Override
																public boolean apply(Node node) {
																	return node.getGroupName().equals(d.getGroupName());
																}}).toList();
															if(ls.size()>0){
																int index = alls.indexOf(ls.get(0));
																alls.remove(index);

																treeAdapter.notifyDataSetChanged();
																ShowAndHide();
															}
														}
														CommUtils.makeToast(CartFragmentGoodsDetailsNew.this,
																"删除成功");

														if (alls != null && alls.size() == 0)
															finish();
														else {
															saveListDataToXML();
														}
													}
												}
											}).setNegativeButton("取消", null).show();
						} else {
							CommUtils.makeToast(CartFragmentGoodsDetailsNew.this,
									"请先设置规格");
						}
						return;
					}

					if (productids.getStock() != 0) {
						String text = holder1.count.getText().toString().trim();

						// Example: "3" becomes "2". That setText fires the watcher, which stores
						// the count and sends the cart update.
						if (!text.equals("")
								&& !"0".equals(text)
								&& !"1".equals(text)) {
							int count = Integer.valueOf(text).intValue() - 1;
							holder1.count.setText(String.valueOf(count));

							holder1.count
									.setSelection(holder1.count.getText().toString()
											.length());
						} else {
							new AlertDialog.Builder(CartFragmentGoodsDetailsNew.this)
									.setTitle("提示")
									.setMessage("确定要删除该商品吗？")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													Node d = alls.get(Integer
															.valueOf(holder1.txtposition.getText()
																	.toString())).getParent();
													if (d != null) {
														List<Node> ld = d.getChildren();
														List<Node> tp_ld = Linq4j.asEnumerable(ld).where(new Predicate1<Node>() {
															@Override
															public boolean apply(Node node) {
																return node == alls.get(Integer.valueOf(holder1.txtposition
																				.getText().toString()));
															}
														}).toList();

														if (tp_ld.size() > 0) {
															int index = ld.indexOf(tp_ld.get(0));
															ld.remove(index);
														}

														List<Node> ld2 = d.getChildren();
														int groupCount = Linq4j.asEnumerable(ld2).where(new Predicate1<Node>() {
															@Override
															public boolean apply(Node node) {
																return node.getParent()!=null;
															}
														}).count();
														alls.remove(Integer
																.parseInt(holder1.txtposition.getText().toString()));
														if (groupCount == 0) {
															List<Node> ls = Linq4j.asEnumerable(alls).where(new Predicate1<Node>() {
																@Override
																public boolean apply(Node node) {
																	return node.getGroupName().equals(d.getGroupName());
																}}).toList();
															if(ls.size()>0){
																int index = alls.indexOf(ls.get(0));
																alls.remove(index);
															}

														}
														treeAdapter.notifyDataSetChanged();
														ShowAndHide();
														saveListDataToXML();
														CommUtils.makeToast(CartFragmentGoodsDetailsNew.this,
																"删除成功");
														StringBuilder sb = new StringBuilder();
														String str = null;
														// Single delete sends only id and sku, for example
														// {"prodata":["12|3"]}, without the shop id the
														// multi-delete adds.
														str = "[\""
																+ productids.getId()
																+ "|"
																+ productids.getSkuid()
																+ "\"]";
														sb.append("{");
														sb.append("\"prodata\":");
														sb.append(str);
														sb.append("}");
														LogUtil.i("xx", "购物车单数据删除请求="
																+ sb.toString());
														delCart(sb.toString());
													}
												}
											}).setNegativeButton("取消", null).show();
						}
					} else {
						CommUtils.makeToast(CartFragmentGoodsDetailsNew.this,
								"库存数为0");
					}
				}
			});

			// Plus button: needs a spec and a non-zero stock. The count rises by one until it
			// equals stock; at stock it shows a toast and keeps the count. Example: stock 5 and
			// text "5" stay 5, and empty text becomes 1. setText runs in both cases, so the
			// watcher fires.
			holder.right.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void OnSingleClick(View v) {
					if ("".equals(productids.getSize())
							|| "".equals(productids.getColorname())) {
						CommUtils.makeToast(CartFragmentGoodsDetailsNew.this,
								"请先设置规格");
						return;
					}
					if (productids.getStock() != 0) {
						int count = 0;
						String text = holder1.count.getText().toString()
								.trim();

						int stock = productids.getStock();

						if ("".equals(text))
							count = 0;
						else
							count = Integer.valueOf(text).intValue();
						if (count >= stock) {
							CommUtils.makeToast(
									CartFragmentGoodsDetailsNew.this,
									"库存不足" + count);
						} else {
							count = count + 1;
						}
						holder1.count.setText(String.valueOf(count));
						holder1.count.setSelection(holder1.count.getText()
								.toString().length());
					} else {
						CommUtils.makeToast(CartFragmentGoodsDetailsNew.this,
								"库存数为0");
					}
				}
			});

			// Keeps the model and server in step with the count field. Every accepted change
			// redraws the list, refreshes the totals and sends a setCart request.
			holder.count.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String text = holder1.count.getText().toString();
					int count = 1;
					int stock = productids.getStock();
					LogUtil.i("xx", "stock=" + stock);
					// Setting text here calls this method again with the new text. "0" becomes 1 when
					// stock is above 0, empty text also counts as 1, and anything above stock is cut to stock.
					if ("0".equals(text) && stock > 0) {
						holder1.count.setText("1");
						text = "1";
					}
					if (!text.equals(""))
						count =  Integer.valueOf(text).intValue();
					if (count > stock) {
						CommUtils.makeToast(CartFragmentGoodsDetailsNew.this,
								"库存不足" + count);
						holder1.count.setText(String.valueOf(stock));
						count = stock;
					}
					// The count is stored on the model at this row's alls index, which the totals
					// and checkout read.
					alls.get(Integer.valueOf(holder1.txtposition.getText()
							.toString())).getModel().setCount(count);

					saveListDataToXML();
					treeAdapter.notifyDataSetChanged();
					holder1.count.setSelection(holder1.count.getText()
							.toString().length());
					setTotalCountAndToalPrice();

					StringBuilder sb = new StringBuilder();
					String str = null;
					// Example: id 12, sku 3, shop 5, count 2 give
					// {"prodata":{"12|3|5":2},"type":2}.
					str = "{\"" + productids.getId() + "|" + productids.getSkuid() + "|" + productids.getShop_id() +"\":" + count + "}";
					sb.append("{");
					sb.append("\"prodata\":");
					sb.append(str + ",");
					sb.append("\"type\":");
					sb.append(2);
					sb.append("}");
					LogUtil.i("xx", "购物车请求=" + sb.toString());
					setCart(sb.toString());
				}
			});

			return view;
		}

		public class ViewHolder {
			ImageView chbSelect; // 选择

			TextView txtbrand;//品牌名字
			TextView txtbaoyou;//是否包邮
			RelativeLayout relcontent1;
			View viewlin_sx;
			View viewlin_xx;

			ImageView image; // 商品图片
			ImageView image2;
			TextView pinpai; // 商品名称
			TextView txtdel;//删除
			TextView price; // 商品单价
			TextView colorname;//颜色
			ImageView left; // 减
			RFEditText count; // 商品数量
			ImageView right; // 加
			RelativeLayout relinfo;
			RelativeLayout relparent;
			View viewGrey;
			/**
			 * The view's current alls index is held as text; handlers parse it when they run
			 * instead of capturing the position at bind time.
			 */
			TextView txtposition;//position
		}
		/**
		 * Sends a delete body built by the row handlers. The reply is only logged and failures are
		 * ignored, so local rows are removed whatever the server answers.
		 */
		public void delCart(String prodata) {
			RequestHelper.delCart(CartFragmentGoodsDetailsNew.this,
					prodata, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							LogUtil.i("xx","购物车删除结果="+content);
							}
						@Override
						public void onFailure(Throwable error, String content) {
						}
						@Override
						public void onFinish() {
						}
					});
		}
	}
}
