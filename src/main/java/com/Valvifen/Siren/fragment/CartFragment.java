/*
 * Shows the shopping cart as brand groups of items, lets the user tick, count, edit and delete
 * items, and starts checkout. Each resume runs initData, which reads the cart stored in the
 * "siren" preferences. When logged in, it also fetches the server cart and merges the two with
 * combineList. When logged out, the stored items go through the checkxiajia, checkZiTj and
 * checkAndSetStock server checks. loadAdapter then builds a Node tree with
 * getNodeByProductidsList, and TreeAdapter flattens it into the shared alls list that the count,
 * price, check and delete steps read and edit. Changes go to the preferences through
 * saveListDataToXML, or to the server through setCart and delCart, depending on login state.
 */
package com.Valvifen.Siren.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.Models.BrandGroup;
import com.Valvifen.Siren.Models.CartList;
import com.Valvifen.Siren.Models.Node;
import com.Valvifen.Siren.Models.Productids;
import com.Valvifen.Siren.Models.ZiTi;
import com.Valvifen.Siren.activity.ConfirmOrderActivity;
import com.Valvifen.Siren.activity.LoginActivity;
import com.Valvifen.Siren.dialog.ZiTiDialog;
import com.Valvifen.Siren.util.ArithUtil;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.util.LogUtil;
import com.Valvifen.Siren.util.NetWorkUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.SDCardUtils;
import com.Valvifen.Siren.util.StringUtil;
import com.Valvifen.Siren.view.BabyPopWindow;
import com.Valvifen.Siren.view.OnSingleClickListener;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.Valvifen.Siren.view.RFEditText;
import com.Valvifen.Siren.view.RFListView;
import com.fasterxml.jackson.core.type.TypeReference;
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
import net.hydromatic.linq4j.function.DoubleFunction1;
import net.hydromatic.linq4j.function.Function1;
import net.hydromatic.linq4j.function.IntegerFunction1;
import net.hydromatic.linq4j.function.Predicate1;

import org.json.JSONObject;

/**
 * ValidFragment is suppressed because of the constructors that take arguments. A fragment
 * recreated by the system goes through the no-argument constructor, so mFragmentCallBack then
 * holds its default value; mIsFinish is read again from the "finish" argument when one is set.
 * The cart itself lives in the "siren" preferences as "cart_json" plus a "cart_count" total; when
 * logged in, it is merged with the server cart and synced back.
 */
@SuppressLint("ValidFragment")
public class CartFragment extends BaseFragment implements
        BabyPopWindow.OnItemClickListener {
	private ImageView imageback;
	private RelativeLayout tabBarView = null;
	private TextView cartCountView = null, totalPriceView = null;
	private RFListView cartItemlistView = null;
	private ProgressLayoutView mProgressLayoutView = null;
	private static int mDetach = (int) 0x21;
	private TextView cart_empty;
	/**
	 * Working cart list. loadDataFromServer sets it from combineList or localData, checkxiajia
	 * removes entries from it, and checkZiTj updates its fields. checkAndSetStock reloads it from
	 * the preferences just before loadAdapter turns it into the tree.
	 */
	private ArrayList<Productids> mProductidsArray = new ArrayList<Productids>();
	private int mCount = 0;
	private LinearLayout all_choice_layout = null;
	private BabyPopWindow popWindow;
	/**
	 * Starts true, but the "hide_footbar" argument overwrites it and reads false when that key is
	 * absent. detach uses it to choose between the hide and show foot bar broadcasts.
	 */
	private boolean mHideFootbar = true;
	/**
	 * Checked products gathered by confirmOrder and sent to ConfirmOrderActivity as "productarr".
	 * It is cleared at the start of each checkout attempt, so it only holds the latest selection.
	 */
	private ArrayList<Productids> selectSet = new ArrayList<Productids>();
	SharedPreferences mSharedPreferencesed;
	/**
	 * Read from the "show" argument; initView uses it to decide whether the floating title bar
	 * stays visible.
	 */
	private boolean ishsowTitle = false;
	private RelativeLayout relallbackground;
	private RelativeLayout title_bar;
	/**
	 * localData is the stored cart as read at load time; serverData is filled from the ReadCar
	 * response. A non-empty localData while logged in makes loadAdapter clear the preferences and
	 * upload the merged list.
	 */
	private ArrayList<Productids> localData = new ArrayList<Productids>();
	private ArrayList<Productids> serverData = new ArrayList<Productids>();
	/**
	 * Scratch list of brand keys, rebuilt by each getNodeByProductidsList call.
	 */
	List<String> group = new ArrayList<String>();
	private RelativeLayout relhasdata, mRelNoNetwrok;
	private LinearLayout linnodata;
	private TextView txt_login;
	private View view1;
	private TextView tp1, tp2;
	/**
	 * Request code for the login screen started from confirmOrder; onActivityResult matches it to
	 * retry the checkout.
	 */
	private final int CONFIRM_ORDER = 12;
	/**
	 * Taken from the "coollocationDetail" argument, passed on to each fragment this one opens,
	 * and, when true, suppresses the foot bar broadcast in detach.
	 */
	private boolean coollocationDetail;
	/**
	 * Kept as a field so the ZiTiDialog callback sees the value computed by the latest
	 * confirmOrder run.
	 */
	private boolean bWuLiu = false;
	/**
	 * When true, detach finishes the whole activity instead of detaching the top fragment.
	 */
	private boolean mIsFinish;

	public CartFragment() {
	}
	public CartFragment(boolean isFinish) {
		mIsFinish = isFinish;
	}
	public CartFragment(FragmentCallBack mFragmentCallBack) {
		this.mFragmentCallBack = mFragmentCallBack;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The preferences handle is obtained here, so every method that reads mSharedPreferencesed
		// relies on onCreateView having run first.
		mView = inflater.inflate(R.layout.cart_new_fragment, container, false);
		mSharedPreferencesed = getActivity().getSharedPreferences("siren",
				Context.MODE_PRIVATE);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Bundle.getBoolean without a default yields false for a missing key. "finish" falls back
		// to the value given to the constructor instead.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mHideFootbar = bundle.getBoolean("hide_footbar");
			ishsowTitle = bundle.getBoolean("show", false);
			mIsFinish = bundle.getBoolean("finish", mIsFinish);
			coollocationDetail = bundle.getBoolean("coollocationDetail");
		}
		initView();

	}

	private void initView() {
		initViewNew();
		// The back arrow only acts through detach, which either finishes the activity or detaches
		// the top fragment.
		imageback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detach();
			}
		});
		// initViewNew has just hidden the bar, so it only reappears when the "show" argument was
		// true.
		if (ishsowTitle) {
			title_bar.setVisibility(View.VISIBLE);
		} else {
			title_bar.setVisibility(View.GONE);
		}

		txt_login.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void OnSingleClick(View v) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
		});

		// The count label doubles as the checkout button; setTotalCountAndToalPrice writes the
		// checked item total into it.
		cartCountView.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void OnSingleClick(View v) {
				confirmOrder();
			}
		});

	}

	/**
	 * Checks out the checked product rows, meaning nodes in alls that have a parent. When logged
	 * out it opens LoginActivity for a result instead, so onActivityResult can call this again
	 * after a successful login. Rows whose count is 0 or below block the checkout with a toast.
	 * Otherwise the rows' models are copied into selectSet, the Zt values and shop ids are
	 * summarised, and either ZiTiDialog or ConfirmOrderActivity is opened.
	 */
	private void confirmOrder() {

		if (CommUtils.isLogin(getActivity())) {
			List<Node> ls = Linq4j.asEnumerable(alls)
					.where(new Predicate1<Node>() {
								@Override
								public boolean apply(Node arg0) {
									return arg0.getParent() != null
											&& arg0.isChecked();
								}
							}).toList();

			// An empty selection shows a toast and goes no further.
			if (ls != null && ls.size() > 0) {
				int zeroCount = Linq4j.asEnumerable(ls)
						.where(new Predicate1<Node>() {
							@Override
							public boolean apply(Node arg0) {
								return arg0.getModel().getCount() <= 0;
							}
						}).count();
				// One selected row with a count of 0 or less is enough to block the whole
				// checkout.
				if (zeroCount > 0) {
					CommUtils.makeToast(getActivity(), "被选中的商品 数量不能为0");
				} else {
					selectSet.clear();
					boolean bZiTi = false;
					bWuLiu = false;
					int shop_id = 0;
					int dangdangpingpai = 0;
					// dangdangpingpai ends at 1 when the first row has a shop id above 0 and all
					// later rows share it. It ends at 2 when any later row has shop id 0 or a
					// different id, and at 0 for a single row with shop id 0. Examples: shops 3,3
					// give 1; shops 3,4 give 2; shops 0,0 give 2, because the second row's id is
					// 0. Every row is still added to selectSet whatever branch it takes.
					for (int i = 0, len = ls.size(); i < len; i++) {
						// A row with Zt 1 sets bZiTi and any other row sets bWuLiu, so a mixed
						// selection sets both flags.
						if (ls.get(i).getModel().getZt() == 1) {
							bZiTi = true;
						} else {
							bWuLiu = true;
						}
						if (i == 0 && ls.get(i).getModel().getShop_id() > 0) {
							dangdangpingpai = 1;
							shop_id = ls.get(i).getModel().getShop_id();
							selectSet.add(ls.get(i).getModel());
						} else if (i > 0) {
							if (i > 0 && ls.get(i).getModel().getShop_id() == 0) {
								dangdangpingpai = 2;
							} else if (i > 0
									&& ls.get(i).getModel().getShop_id() != shop_id) {
								dangdangpingpai = 2;
							}
							selectSet.add(ls.get(i).getModel());
						} else {
							selectSet.add(ls.get(i).getModel());
						}
					}

					// The dialog is needed as soon as one selected row has Zt 1; bWuLiu and
					// dangdangpingpai are handed to it unchanged.
					if (bZiTi) {
						ZiTiDialog ziTiDialog = new ZiTiDialog(mContext, bWuLiu, dangdangpingpai,
								new ZiTiDialog.OnClickListener() {

									@Override
									public void onClick(boolean bZiTi) {
										// The callback's bZiTi parameter shadows the local flag.
										// False goes straight to checkout with ziti false. True
										// goes to checkout with ziti true only when no row set
										// bWuLiu; with bWuLiu set, nothing is started here.
										if(!bZiTi){
											Intent intent = new Intent(getActivity(), ConfirmOrderActivity.class);
											Bundle bundle = new Bundle();

											bundle.putSerializable("productarr", selectSet);
											bundle.putBoolean("ziti", bZiTi);

											intent.putExtras(bundle);
											startActivity(intent);
										}else{
											if(!bWuLiu){
												Intent intent = new Intent(getActivity(), ConfirmOrderActivity.class);
												Bundle bundle = new Bundle();

												bundle.putSerializable("productarr", selectSet);
												bundle.putBoolean("ziti", bZiTi);

												intent.putExtras(bundle);
												startActivity(intent);
											}
										}
									}

								});
						ziTiDialog.show();
					} else {
						// No selected row has Zt 1, so the order screen opens directly with ziti
						// false.
						Intent intent = new Intent(getActivity(),ConfirmOrderActivity.class);
						Bundle bundle = new Bundle();

						bundle.putSerializable("productarr", selectSet);
						bundle.putBoolean("ziti", false);

						intent.putExtras(bundle);
						startActivity(intent);
					}

				}

			} else {
				CommUtils.makeToast(getActivity(), "请先选择商品");
			}

		} else {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivityForResult(intent, CONFIRM_ORDER);
		}
	}

	/**
	 * Looks up every view field used later, so it must run before anything that touches them. It
	 * also sets the white backgrounds and the hidden default for the title bar.
	 */
	private void initViewNew() {
		relallbackground=(RelativeLayout)mView.findViewById(R.id.relallbackground);
		relallbackground.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
		title_bar=(RelativeLayout)mView.findViewById(R.id.title_bar_float);
		title_bar.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
		title_bar.setVisibility(View.GONE);
		mRelNoNetwrok = (RelativeLayout) mView.findViewById(R.id.rlNoNetwrok);
		imageback=(ImageView)mView.findViewById(R.id.imageback);

		all_choice_layout = (LinearLayout) mView
				.findViewById(R.id.all_choice_layout);

		mProgressLayoutView = (ProgressLayoutView) mView
				.findViewById(R.id.progress_layout);

		cartCountView = (TextView) mView.findViewById(R.id.cart_count);

		totalPriceView = (TextView) mView.findViewById(R.id.total_price);

		tabBarView = (RelativeLayout) mView.findViewById(R.id.tab_bar);
		view1 = (View) mView.findViewById(R.id.view1);
		cartItemlistView = (RFListView) mView.findViewById(R.id.cart_item_list);

		relhasdata = (RelativeLayout) mView.findViewById(R.id.relhasdata);

		linnodata = (LinearLayout) mView.findViewById(R.id.linnodata);

		cart_empty = (TextView) mView.findViewById(R.id.cart_empty);

		tp1 = (TextView) mView.findViewById(R.id.tp1);
		tp2 = (TextView) mView.findViewById(R.id.tp2);
		txt_login = (TextView) mView.findViewById(R.id.txt_login);

	}

	/**
	 * Rewrites the stored cart with pro in place of the stored entry that has the same skuid,
	 * drops null entries, and recomputes cart_count from the new list. Example: stored sku 4 count
	 * 5 and sku 9 count 1, with pro at sku 4 count 2, gives the list pro and sku 9, and cart_count
	 * 3. A pro whose sku is not stored adds nothing. On any exception the stack trace is printed
	 * and nothing is committed.
	 */
	private void updateCartJson(Productids pro, Context context) {
		try {

			final SharedPreferences sp = context.getSharedPreferences("siren",
					Context.MODE_PRIVATE);
			String cartJson = sp.getString("cart_json", "[]");
			final ObjectMapper om = new ObjectMapper();
			ArrayList<Productids> productidsArray = new ArrayList<Productids>();
			Productids[] resultArray = om
					.readValue(
							cartJson,
							com.Valvifen.Siren.Models.Productids[].class);

			for (Productids temp : resultArray) {
				if (temp != null) {
					if (pro.getSkuid() == temp.getSkuid()) {
						productidsArray.add(pro);
					} else {
						productidsArray.add(temp);
					}
				}
			}
			int cartCount = 0;
			for (Productids productids : productidsArray) {
				cartCount += productids.getCount();
			}
			String cartJson1 = om.writeValueAsString(productidsArray);
			final SharedPreferences.Editor editor = sp.edit();
			editor.putString("cart_json", cartJson1);

			editor.putInt("cart_count", cartCount);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the cart tree and returns its root, or null for a null or empty list. Items with a
	 * null or empty brand are first renamed to "☆", and that change stays on the input objects.
	 * Brands are sorted by key. The first brand's header node becomes the root, holding its own
	 * items and then the header node of each later brand. Within a brand, items are sorted by
	 * title and the last one gets true as the second Node argument. Example: items t2 and t1 of
	 * brand B plus x of brand A give the root A with children x and B, and B holds t1 then t2,
	 * with t2 flagged.
	 */
	public Node getNodeByProductidsList(List<Productids> ls) {
		Node node1 = null;
		if (ls != null && ls.size() > 0) {
			for (int i = 0, len = ls.size(); i < len; i++) {
				if (ls.get(i).getPinpai() == null
						|| "".equals(ls.get(i).getPinpai())) {
					ls.get(i).setPinpai("☆");
				}
			}

			final Enumerable<Grouping<String, Productids>> lp = Linq4j
					.asEnumerable(ls)
					.groupBy(new Function1<Productids, String>() {
						public String apply(Productids arg0) {
							return arg0.getPinpai();
						}
					}).orderBy(new Function1<Grouping<String, Productids>, String>() {
				@Override
				public String apply(Grouping<String, Productids> arg0) {
					return arg0.getKey();
				}
			});

			// group is a field shared between calls, so it is emptied before the sorted keys are
			// collected again.
			group.clear();
			lp.foreach(new Function1<Grouping<String, com.Valvifen.Siren.Models.Productids>, String>() {
				@Override
				public String apply(Grouping<String, com.Valvifen.Siren.Models.Productids> arg0) {
					group.add(arg0.getKey());
					return arg0.getKey();
				}
			});

			Node node = null;
			for (int i = 0; i < group.size(); i++) {

				final String groupname = group.get(i);
				// The first group becomes node1; each later group gets its own header node that is
				// appended under node1 at the end of its pass.
				if (i == 0) {

					node1 = new Node(groupname, false, null);

					final List<Productids> tp = Linq4j
							.asEnumerable(ls)
							.where(new Predicate1<Productids>() {
										@Override
										public boolean apply(com.Valvifen.Siren.Models.Productids arg0) {
											return arg0.getPinpai().equals(
													groupname);
										}

									})
							.orderBy(new Function1<Productids, String>() {
										public String apply(
												Productids arg0) {
											return arg0.getTitle();
										}
									}).toList();

					for (int m = 0, len = tp.size(); m < len; m++) {
						Boolean flag = false;
						// Only the final item of the sorted group receives true.
						if (m == len - 1) {
							flag = true;
						}
						Node n11 = new Node(groupname, flag, tp.get(m));
						n11.setParent(node1);
						node1.add(n11);
					}
				} else {
					node = new Node(groupname, false, null);

					final List<Productids> tp = Linq4j
							.asEnumerable(ls)
							.where(new Predicate1<Productids>() {
										@Override
										public boolean apply(com.Valvifen.Siren.Models.Productids arg0) {
											return arg0.getPinpai().equals(groupname);
										}

									})
							.orderBy(new Function1<Productids, String>() {
										public String apply(Productids arg0) {
											return arg0.getTitle();
										}
									}).toList();

					for (int m = 0, len = tp.size(); m < len; m++) {
						Boolean flag = false;
						if (m == len - 1) {
							flag = true;
						}
						Node n11 = new Node(groupname, flag, tp.get(m));
						n11.setParent(node);
						node.add(n11);
					}
					// Because this add comes after node1's own items were added, a depth-first
					// walk yields header A, A's items, header B, B's items, and so on.
					node1.add(node);

				}

			}

		}

		return node1;
	}

	/**
	 * Writes the product rows currently in alls (nodes with a parent) back to "cart_json" and
	 * their summed count to "cart_count". Example: rows with counts 2 and 3 give cart_count 5. An
	 * empty alls writes an empty list and 0. This is the logged-out save path after edits and
	 * deletes.
	 */
	public void saveListDataToXML() {
		List<Productids> lstModel = new ArrayList<Productids>();
		int cartCount = 0;
		if (alls != null && alls.size() > 0) {

			List<Node> ls = Linq4j.asEnumerable(alls)
					.where(new Predicate1<Node>() {
								@Override
								public boolean apply(Node arg0) {
									return arg0.getParent() != null;
								}
							}).toList();
			if (ls.size() > 0) {
				lstModel.clear();
				for (int i = 0, len = ls.size(); i < len; i++) {
					lstModel.add(ls.get(i).getModel());
				}

				cartCount = Linq4j.asEnumerable(lstModel).sum(
						new IntegerFunction1<Productids>() {
							@Override
							public int apply(Productids arg0) {
								return arg0.getCount();
							}
						});
			}
		}

		try {
			final SharedPreferences.Editor editor = mSharedPreferencesed.edit();
			final ObjectMapper om = new ObjectMapper();
			String productidsJson = om.writeValueAsString(lstModel);

			editor.putString("cart_json", productidsJson);
			editor.putInt("cart_count", cartCount);

			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Used when the server checks leave no item. It empties the stored cart, shows the empty
	 * layout with the login prompt only when logged out, broadcasts "com.siren.siren.add.cart",
	 * and lowers the progress count.
	 */
	public void showView() {
		clearLocalCart();
		relhasdata.setVisibility(View.GONE);
		linnodata.setVisibility(View.VISIBLE);
		if (CommUtils.isLogin(getActivity())) {
			tp1.setVisibility(View.GONE);
			tp2.setVisibility(View.GONE);
			txt_login.setVisibility(View.GONE);
		} else {
			tp1.setVisibility(View.VISIBLE);
			tp2.setVisibility(View.VISIBLE);
			txt_login.setVisibility(View.VISIBLE);
		}
		getActivity().sendBroadcast(new Intent("com.siren.siren.add.cart"));
		mProgressLayoutView.decreaseProgressRef();
	}

	/**
	 * Returns the stored cart with null entries skipped. If parsing fails, the exception is logged
	 * and the list comes back empty, because readValue throws before any item is added.
	 */
	private ArrayList<Productids> getLocalData() {
		ArrayList<Productids> ls = new ArrayList<Productids>();
		ls.clear();
		try {
			String productidsJson = mSharedPreferencesed.getString("cart_json",
					"[]");
			final ObjectMapper om = new ObjectMapper();
			Productids[] resultArray = om
					.readValue(
							productidsJson,
							com.Valvifen.Siren.Models.Productids[].class);

			for (int i = 0, len = resultArray.length; i < len; i++) {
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
	 * Snapshots the stored cart into localData, then branches on login. Logged in, the ReadCar
	 * response is merged with it; logged out, the stored items are used as they are.
	 */
	private void loadDataFromServer() {
		localData.clear();

		localData = getLocalData();

		if (CommUtils.isLogin(getActivity())) {
			RequestHelper.ReadCar(getActivity(), new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					// Raises the progress count; the lowering happens later on the chain, for
					// example in loadAdapter or ShowAndHide.
					mProgressLayoutView.increaseProgressRef();
				}



				@Override
				public void onSuccess(String response) {
					serverData.clear();
					try {
						final ObjectMapper om = new ObjectMapper();
						JsonNode jn = om.readTree(response);
						int retCode = jn.findValue("RetCode").asInt();
						// Any other RetCode leaves serverData empty, so the finally block merges
						// the local items with nothing.
						if (retCode == 0) {
							JsonNode cart = jn.findValue("data");

							CartList[] resultArray = om.readValue(
									cart.toString(),
									com.Valvifen.Siren.Models.CartList[].class);
							for (CartList cartModel : resultArray) {
								if (cartModel != null) {
									// Caps the server quantity at Kc before building the item.
									// Example: Pro_num "5" with Kc "3" becomes "3". A non-numeric
									// value throws, which skips the remaining entries but still
									// reaches the finally block.
									if (Integer.parseInt(cartModel.getPro_num()) > Integer
											.parseInt(cartModel.getKc())) {
										cartModel.setPro_num(cartModel.getKc());
									}
									serverData.add(new Productids(cartModel
											.getPro_id(), cartModel.getSkuid(),
											cartModel.getPro_img(),
											cartModel.getPro_title(),
											cartModel.getYs(), cartModel
													.getCm(), cartModel
													.getPric(), cartModel
													.getPro_num(), cartModel
													.getBrand_title(),
											cartModel.getBrand_id(),
											cartModel.getKc(),
											cartModel.getIs_baoshui(),
											cartModel.getZt(), cartModel
													.getIs_cx_price(),
											cartModel.getIs_cx_number(),
											cartModel.getIs_cx_stime(),
											cartModel.getIs_cx_etime(),
											cartModel.getSid()));
								}
							}
						}
					} catch (Exception e) {
						LogUtil.i("xx", "列表异常信息=" + e.toString());
					} finally {
						LogUtil.i("xx", "购物车结果=" + response);
						mProductidsArray = combineList(
								localData, serverData);
						loadCheckXiaJia(false);
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					LogUtil.i("xx", "列表错误信息=" + error.toString());
					ShowAndHide();
				}

				@Override
				public void onFinish() {

				}
			});
		} else {
			// Logged out, the stored items become the working list and go through the server
			// checks, since true is passed.
			mProductidsArray.clear();
			mProductidsArray = localData;
			loadCheckXiaJia(true);
		}
	}

	/**
	 * Sends the ids, for example "[5,9]", and removes each cart item whose id comes back in
	 * "data". The response list is reduced to plain text by stripping brackets and quotes, so
	 * ["9"] becomes "9" and splits into one id. A "[]" answer removes nothing and skips checkZiTj,
	 * but onFinish still continues the chain.
	 */
	public void checkxiajia(String ids, boolean isCheckXiaJia) {
		mProgressLayoutView.increaseProgressRef();
		RequestHelper.checkXiaJia(getActivity(), ids,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);

							int retCode = Integer.valueOf(jsonObject
									.getString("RetCode"));
							if (retCode == 0) {
								String data = jsonObject.getString("data");
								if (!"[]".equals(data)) {
									data = data.replace("[", "")
											.replace("]", "").replace("\"", "");
									String[] ls;
									if (data.contains(",")) {
										ls = data.split(",");
									} else {
										ls = new String[] { data };
									}

									// After a removal, i is stepped back so the item that slid
									// into this index is also checked, and the inner loop stops
									// because this item is gone.
									for (int i = 0; i < mProductidsArray.size(); i++) {
										for (int m = 0; m < ls.length; m++) {
											if (mProductidsArray.get(i).getId() == Integer
													.valueOf(ls[m])) {
												mProductidsArray.remove(i);
												i--;
												break;
											}
										}
									}

									// The surviving items are saved to the preferences with their
									// summed count, then joined as "5,7" for checkZiTj. The loop
									// runs at least once here, so deleteCharAt always has a
									// trailing comma to remove.
									if (mProductidsArray != null
											&& mProductidsArray.size() > 0) {
										try {
											int cartCounts = 0;
											for (Productids productids : mProductidsArray) {
												cartCounts += productids.getCount();
											}
											mSharedPreferencesed.edit()
													.putString("cart_json", new ObjectMapper().writeValueAsString(mProductidsArray))
													.putInt("cart_count", cartCounts).commit();
										} catch (Exception e) {
											e.printStackTrace();
										}
										StringBuffer str = new StringBuffer();
										for (int k = 0; k < mProductidsArray
												.size(); k++) {
											str.append(mProductidsArray
													.get(k).getId()
													+ ",");
										}
										str.deleteCharAt(str.length() - 1);
										checkZiTj(str.toString());
									}
								}

							} else {
								CommUtils.makeToast(getActivity(), retCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(getActivity(), "网络连接失败");
					}

					@Override
					public void onFinish() {
							if (mProductidsArray != null
									&& mProductidsArray.size() > 0) {
								checkAndSetStock(isCheckXiaJia);
							} else {
								showView();
							}
						}
				});

	}


	/**
	 * Sends the comma-separated ids and copies Zt and the Is_cx price, number and time fields from
	 * each returned entry onto every cart item with the same product id. The updated list is saved
	 * with a recomputed cart_count, and the adapter is refreshed. Failures are only printed;
	 * onFinish lowers the progress count raised at the start.
	 */
	private void checkZiTj(String str) {
		mProgressLayoutView.increaseProgressRef();
		RequestHelper.checkZiTi(mContext, str, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						JsonNode itemsJn = jn.findValue("ziti");
						List<ZiTi> ztArray = om.readValue(itemsJn.toString(),
								new TypeReference<List<ZiTi>>() {});

						if(ztArray!=null){
							for (int k = 0; k < ztArray.size(); k++) {
								for(int g=0;g<mProductidsArray.size();g++){
									if(mProductidsArray.get(g).getId()==ztArray.get(k).getPro_id()){
										mProductidsArray.get(g).setZt(ztArray.get(k).getZt());
										mProductidsArray.get(g).setIs_cx_stime(ztArray.get(k).getIs_cx_stime());
										mProductidsArray.get(g).setIs_cx_etime(ztArray.get(k).getIs_cx_etime());
										mProductidsArray.get(g).setIs_cx_price(ztArray.get(k).getIs_cx_price());
										mProductidsArray.get(g).setIs_cx_number(ztArray.get(k).getIs_cx_number());
										// Every entry with this product id is updated, so all skus
										// of the same product get the new values.
									}
								}
							}

						}

						try {
							final SharedPreferences.Editor editor = getActivity().getSharedPreferences("siren",
									Context.MODE_PRIVATE).edit();
							String productidsJsons = om.writeValueAsString(mProductidsArray);

							editor.putString("cart_json", productidsJsons);
							int cartCounts = 0;
							for (Productids productids : mProductidsArray) {
								cartCounts += productids.getCount();
							}

							editor.putInt("cart_count", cartCounts);

							editor.commit();
						} catch (Exception e) {
							e.printStackTrace();
						}
						mTreeAdapter.notifyDataSetChanged();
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
	 * Issues one GetKcBySku request per item, each capturing its index in h. When the server stock
	 * is below the item's count, the count is lowered and written to the preferences through
	 * updateCartJson. Example: count 5 with stock 3 stores 3. The request whose index equals the
	 * current last position reloads mProductidsArray from the preferences in its onFinish, so
	 * loadAdapter builds from the stored, capped copy.
	 */
	public void checkAndSetStock(final boolean isCheckXiaJia) {
		final int len = mProductidsArray.size();
		for (int i = 0; i < len; i++) {
			final int h = i;

			RequestHelper.GetKcBySku(getActivity(), String.valueOf(mProductidsArray.get(i)
							.getSkuid()), new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String response) {
							try {
								ObjectMapper om = new ObjectMapper();
								JsonNode jn = om.readTree(response);
								int retCode = jn.findValue("RetCode").asInt();
								if (retCode == 0) {
									int serverStock = jn.findValue("data").asInt();

									if (mProductidsArray.get(h).getCount() > serverStock) {
										mProductidsArray.get(h).setCount(serverStock);
										updateCartJson(mProductidsArray.get(h), getActivity());
									}
								}
							} catch (Exception e) {
							}
						}
						@Override
						public void onFailure(Throwable error, String content) {
							// Each failed request shows a toast and lowers the progress count
							// once.
							CommUtils.makeToast(getActivity(), "网络连接失败");
							mProgressLayoutView.decreaseProgressRef();
						}
						@Override
						public void onFinish() {
							if (h == mProductidsArray.size() - 1) {

								try {
									String productidsJson = mSharedPreferencesed.getString("cart_json","[]");
									final ObjectMapper om = new ObjectMapper();
									Productids[] resultArray = om.readValue(productidsJson,
											com.Valvifen.Siren.Models.Productids[].class);
									mProductidsArray.clear();
									for (int i = 0, len = resultArray.length; i < len; i++) {
										if (resultArray[i] != null) {
											mProductidsArray.add(resultArray[i]);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								loadAdapter();
							}
						}
					});
		}
	}

	/**
	 * With no items, goes straight to ShowAndHide. With true, the ids are joined and bracketed for
	 * checkxiajia. Example: ids 5 and 9 become "5,9", then "[5,9]". With false, the list goes
	 * directly to loadAdapter.
	 */
	public void loadCheckXiaJia(boolean isCheckXiaJia) {
		int mCounts = mProductidsArray.size();
		String ids = "";
		if (mCounts > 0) {
			if (isCheckXiaJia) {
				for (int i = 0; i < mCounts; i++) {
					ids += mProductidsArray.get(i).getId() + ",";
				}
				if (ids.endsWith(",")) {
					ids = ids
							.substring(0, ids.length() - 1);
				}

				ids = "[" + ids + "]";

				checkxiajia(ids, isCheckXiaJia);

			} else {
				loadAdapter();
			}
		} else {
			ShowAndHide();
		}

	}

	/**
	 * Replaced by a new TreeAdapter on each loadAdapter call; the click handlers refresh the list
	 * through this field.
	 */
	private TreeAdapter mTreeAdapter = null;
	/**
	 * Flattened tree rows, in the order the adapter shows them, so a list position is an index
	 * into alls. TreeAdapter fills it on construction; deletes, edits, totals and saves all work
	 * on it.
	 */
	private List<Node> alls = new ArrayList<Node>();

	/**
	 * Returns early once the fragment has no activity, since the views and requests need one. alls
	 * is cleared before the new TreeAdapter appends the tree to it. After the list is shown, a
	 * logged-in user with a non-empty localData gets the stored cart cleared and the merged list
	 * uploaded, which moves the local items to the server cart.
	 */
	public void loadAdapter() {
		if (getActivity() == null) {
			return;
		}
		alls.clear();
		mTreeAdapter = new TreeAdapter(getActivity(),
				getNodeByProductidsList(mProductidsArray));

		mTreeAdapter.setCheckBox(true);
		cartItemlistView.setAdapter(mTreeAdapter);
		mProgressLayoutView.decreaseProgressRef();
		ShowAndHide();
		if (localData != null && localData.size() > 0) {
			if (CommUtils.isLogin(getActivity())) {
				LogUtil.i("xx", "//清空本地 ");
				clearLocalCart();
				LogUtil.i("xx", "上传到服务器 ");
				asyncCart();
			}
		}
	}

	/**
	 * Does nothing for an empty list, so setCartStr is only reached with at least one item.
	 */
	public void asyncCart() {
		if (mProductidsArray != null && mProductidsArray.size() > 0) {
			setCartStr();
		}
	}

	/**
	 * Builds the upload body as a map of "id|skuid|shop_id" keys to counts. Example: (id 3, sku
	 * 11, shop 0, count 2) and (id 4, sku 12, shop 5, count 1) give
	 * {"prodata":{"3|11|0":2,"4|12|5":1},"type":2}. The opening brace comes from the first item
	 * and the closing "}," from the last, so a single item opens and closes it in the same pass.
	 */
	private void setCartStr() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"prodata\":");
		int len = mProductidsArray.size();
		for (int i = 0; i < len; i++) {
			Productids modle = mProductidsArray.get(i);
			if (i == 0) {
				sb.append("{");
			}
			String str = "\"" + modle.getId() + "|" + modle.getSkuid() + "|"
					+ modle.getShop_id() + "\":" + modle.getCount();
			sb.append(str);
			if (i != len - 1) {
				sb.append(",");
			}
			if (i == len - 1) {
				sb.append("},");
			}
		}
		sb.append("\"type\":");
		sb.append(2);
		sb.append("}");
		setCart(sb.toString());
	}

	// Merges local items into the server list; counts of items present on both sides are capped at the server stock.
	public static ArrayList<Productids> combineList(List<Productids> local,
			List<Productids> server) {
		ArrayList<Productids> ls = new ArrayList<Productids>() {};

		// With both lists filled, each local item is matched by skuid against the server list. A
		// matched server item takes the local count unless that exceeds its stock; an unmatched
		// local item is appended to the server list itself, so the caller's list grows. Only the
		// first server match per sku is used. If either side is empty or null, the result is
		// simply the other side's items.
		if (local != null && local.size() > 0) {
			if (server != null && server.size() > 0) {
				for (int i = 0, len = local.size(); i < len; i++) {
					final Productids local_ps = local.get(i);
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
						// Example: a local count of 4 against a server stock of 3 sets the server
						// count to 3; a local count of 2 sets it to 2, replacing the server's own
						// count.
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
			} else {
				ls.addAll(local);
			}
		} else {
			if (server != null && server.size() > 0) {
				ls.addAll(server);
			}
		}

		return ls;
	}

	/**
	 * Both layouts are hidden while loading, so neither the list nor the empty state shows until a
	 * result arrives.
	 */
	private void initData() {
		mCount = 0;
		alls.clear();
		relhasdata.setVisibility(View.GONE);
		linnodata.setVisibility(View.GONE);
		loadDataFromServer();

	}

	/**
	 * Stores a serialized empty list and a count of 0, used after the local cart has been moved to
	 * the server and when the cart comes back empty.
	 */
	private void clearLocalCart() {
		try {
			final SharedPreferences.Editor editor = mSharedPreferencesed.edit();
			final ObjectMapper om = new ObjectMapper();
			ArrayList<Productids> productidsArray = new ArrayList<Productids>();
			String productidsJson = om.writeValueAsString(productidsArray);
			editor.putString("cart_json", productidsJson);
			editor.putInt("cart_count", 0);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the soft keyboard first. With mIsFinish set, it finishes the activity. Otherwise it
	 * detaches the last fragment in the manager's list and, unless coollocationDetail is set,
	 * broadcasts whether the foot bar should hide or show, without animation.
	 */
	private void detach() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(mView.getApplicationWindowToken(), 0);
		}

		if(mIsFinish){
			getActivity().finish();
		} else {
			// Null entries are dropped first so that the last index points at a real fragment.
			List<Fragment> fragments = mFragmentManager.getFragments();
			for (int k = 0; k < fragments.size(); k++) {
				if (fragments.get(k) == null) {
					fragments.remove(k);
					k--;
				}
			}

			Fragment fragment = fragments.get(fragments.size() - 1);
			FragmentTransaction fragmentTransaction = mFragmentManager
					.beginTransaction();
			fragmentTransaction.detach(fragment);
			fragments.remove(fragment);
			fragmentTransaction.commitAllowingStateLoss();

			if (!coollocationDetail) {
				if (mHideFootbar) {
					Intent intent = new Intent("com.siren.siren.hide.foot.bar");
					intent.putExtra("no_animation", true);
					getActivity().sendBroadcast(intent);
				} else {
					Intent intent = new Intent("com.siren.siren.show.foot.bar");
					intent.putExtra("no_animation", true);
					getActivity().sendBroadcast(intent);
				}
			}

			for (int k = 0; k < fragments.size(); k++) {
				if (fragments.get(k) == null) {
					fragmentTransaction = mFragmentManager.beginTransaction();
					fragments.remove(k);
					k--;
					fragmentTransaction.commitAllowingStateLoss();
				}
			}
		}
	}

	/**
	 * Marks the last row of each group, with rows grouped by group name so that header rows count
	 * too, after rows have been removed. Example: a group left with header, x and y marks y; a
	 * group left with only its header marks the header. It only sets the flag to true and clears
	 * none.
	 */
	public void checkalls() {
		if (alls != null && alls.size() > 0) {
			Enumerable<Grouping<String, Node>> lp = Linq4j
					.asEnumerable(alls)
					.groupBy(new Function1<Node, String>() {
						public String apply(Node arg0) {
							return arg0.getGroupName();
						}
					})
					.orderBy(
							new Function1<Grouping<String, Node>, String>() {
								public String apply(
										Grouping<String, Node> arg0) {
									return arg0.getKey();
								}
							});

			tp_group.clear();
			lp.foreach(new Function1<Grouping<String, Node>, String>() {

				public String apply(Grouping<String, Node> arg0) {
					tp_group.add(arg0.getKey());
					return arg0.getKey();
				}
			});

			if (tp_group != null && tp_group.size() > 0) {
				for (int i = 0; i < tp_group.size(); i++) {
					final String groupname = tp_group.get(i).toString();
					final List<Node> tp = Linq4j.asEnumerable(alls)
							.where(new Predicate1<Node>() {

										@Override
										public boolean apply(Node node) {
											return node.getGroupName().equals(
													groupname);
										}
									}).toList();
					if (tp.size() > 0) {
						// indexOf finds the same node object in alls, so the flag lands on that
						// row.
						final int index = alls.indexOf(tp.get(tp.size() - 1));
						alls.get(index).setLastByGroup(true);
					}
				}
			}
		}
	}

	List<String> tp_group = new ArrayList<String>();

	/**
	 * Posts a cart body built by setCartStr or by the count watcher. The result is only logged; a
	 * failure is ignored.
	 */
	public void setCart(String prodata) {
		RequestHelper.setCart(getActivity(), prodata,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						try {
							final ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							int retCode = jn.findValue("RetCode").asInt();
							if (retCode == 0) {
								LogUtil.i("xx", "加入购物车成功");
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
	 * Posts a delete body built by the delete handlers; the response is only logged.
	 */
	public void delCart(String prodata) {
		RequestHelper.delCart(getActivity(), prodata,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						LogUtil.i("xx", "购物车删除结果=" + response);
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
	 * Chooses the list or the empty layout from alls. The empty case broadcasts
	 * "com.siren.siren.add.cart" when attached and shows the login prompt only to a logged-out
	 * user. The progress count is lowered in both branches.
	 */
	public void ShowAndHide() {
		if (alls != null && alls.size() > 0) {
			relhasdata.setVisibility(View.VISIBLE);
			linnodata.setVisibility(View.GONE);
		} else {
			if (getActivity() != null) {
				getActivity().sendBroadcast(
						new Intent("com.siren.siren.add.cart"));
			}
			relhasdata.setVisibility(View.GONE);
			linnodata.setVisibility(View.VISIBLE);

			if (CommUtils.isLogin(getActivity())) {
				tp1.setVisibility(View.GONE);
				tp2.setVisibility(View.GONE);
				txt_login.setVisibility(View.GONE);
			} else {
				tp1.setVisibility(View.VISIBLE);
				tp2.setVisibility(View.VISIBLE);
				txt_login.setVisibility(View.VISIBLE);
			}
		}
		mProgressLayoutView.decreaseProgressRef();
	}

	/**
	 * Sums price times count over checked product rows whose brand equals brand, and returns true
	 * from 99.0 up. Example: checked rows 50 x 1 and 25 x 2 give 100, so true. Unchecked rows do
	 * not count, and any exception gives false.
	 */
	public boolean isBaoYou(final String brand) {
		boolean flag = false;
		try {
			double total = Linq4j.asEnumerable(alls)
					.where(new Predicate1<Node>() {
						@Override
						public boolean apply(Node arg0) {
							return arg0.getParent() != null
									&& arg0.isChecked()
									&& arg0.getModel().getPinpai()
											.equals(brand);
						}
					})
					.sum(new BigDecimalFunction1<Node>() {
						@Override
						public BigDecimal apply(Node arg0) {

							return ArithUtil.mulBigDecimal(arg0.getModel()
									.getPrice(),
									Double.valueOf(arg0.getModel().getCount()));
						}
					}).doubleValue();
			if (total >= 99.0) {
				flag = true;
			}
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * Recomputes both footer values from the checked product rows on each call. The quantity is a
	 * plain sum of counts. The price uses the Is_cx fields. With an Is_cx_number above 0 and a
	 * count at or above it, that many units cost Is_cx_price and the rest the normal price: price
	 * 10, Is_cx_price 8, number 2, count 3 gives 16 + 10 = 26. With the count below that number,
	 * every unit costs Is_cx_price, so count 1 gives 8. Otherwise it is price times count.
	 */
	public void setTotalCountAndToalPrice() {
		int selectCheckedCount = Linq4j.asEnumerable(alls)
				.where(new Predicate1<Node>() {
					@Override
					public boolean apply(Node arg0) {
						return arg0.getParent() != null && arg0.isChecked();
					}
				}).sum(new IntegerFunction1<Node>() {

					@Override
					public int apply(Node arg0) {
						return arg0.getModel().getCount();
					}
				});
		cartCountView.setText("结算(" + selectCheckedCount + ")");

		final double totalPrice = Linq4j
				.asEnumerable(alls)
				.where(new Predicate1<Node>() {
					@Override
					public boolean apply(Node arg0) {
						return arg0.getParent() != null && arg0.isChecked();
					}
				})
				.sum(new DoubleFunction1<Node>() {

					@Override
					public double apply(Node arg0) {
						double total;
						if (arg0.getModel().getIs_cx_number() > 0
								&& arg0.getModel().getCount() >= arg0
										.getModel().getIs_cx_number()) {
							BigDecimal cxTotalPrice = ArithUtil.mulBigDecimal(
									arg0.getModel().getIs_cx_price(),
									Double.valueOf(arg0.getModel()
											.getIs_cx_number()));
							BigDecimal no_cx_TotalPrice = ArithUtil
									.mulBigDecimal(arg0.getModel().getPrice(),
											Double.valueOf(arg0.getModel()
													.getCount()
													- arg0.getModel()
															.getIs_cx_number()));
							total = ArithUtil.add(
									cxTotalPrice.doubleValue(),
									no_cx_TotalPrice.doubleValue());
						} else {
							if (arg0.getModel().getIs_cx_number() > 0) {
								total = ArithUtil.mulBigDouble(arg0.getModel()
										.getIs_cx_price(), Double.valueOf(
										arg0.getModel().getCount())
										.doubleValue());
							} else {
								total = ArithUtil.mulBigDouble(
										arg0.getModel().getPrice()
												.doubleValue(), Double.valueOf(
												arg0.getModel().getCount())
												.doubleValue());

							}
						}
						return total;
					}
				});

		totalPriceView
				.setText("￥" + ArithUtil.doubleToString(totalPrice));
	}

	/**
	 * 0 shows the view, 1 hides it, and any other value leaves it as it is.
	 */
	public void setBackgroundBlack(View view, int what) {
		switch (what) {
		case 0:
			view.setVisibility(view.VISIBLE);
			break;

		case 1:
			view.setVisibility(view.GONE);
			break;
		}
	}

	/**
	 * Called by BabyPopWindow, with cart_position as an index into alls; only the "edit_cart" flag
	 * is handled. The edited item is either merged into another row that already has the new sku,
	 * or written over the row at cart_position.
	 */
	@Override
	public void onClickOKPop(String flag, Productids productids, int cart_position) {
		setBackgroundBlack(all_choice_layout, 1);
		if (flag.equals("edit_cart")) {
			CommUtils.makeToast(getActivity(), "修改成功");
			LogUtil.i("xx", "oldid=" + alls.get(cart_position).getModel().getSkuid());
			LogUtil.i("xx", "newid=" + productids.getSkuid());
			int newSkuid = productids.getSkuid();
			int newCount = productids.getCount();
			int h = -1;
			Productids model = null;
			// Finds the first row in alls whose model has the new skuid; h stays -1 when there is
			// none.
			for (int i = 0, len = alls.size(); i < len; i++) {
				if (alls.get(i).getModel() != null
						&& alls.get(i).getModel().getSkuid() == newSkuid) {
					h = i;
					model = alls.get(i).getModel();
					break;
				}
			}
			// Merging happens only when the sku changed and another row already holds it. Example:
			// a row edited to sku 6 with count 2, while sku 6 already has count 3 and stock 4,
			// gives 5 > 4, so a toast appears and nothing is saved.
			if (alls.get(cart_position).getModel().getSkuid() != newSkuid
					&& h >= 0) {
				int count = model.getCount() + newCount;
				if (count > model.getStock()) {
					CommUtils
							.makeToast(getActivity(), "库存数不足,请重新选择");
					return;
				}
				model.setCount(count);
				alls.get(h).setModel(model);
				alls.remove(cart_position);
			} else {
				alls.get(cart_position).setModel(productids);
				int stock = productids.getStock();
				LogUtil.i("xx",
						"stock3=" + stock + ",skuid=" + productids.getSkuid());
			}
			// The result is written to the preferences in both branches, whether or not the user
			// is logged in.
			saveListDataToXML();
			mTreeAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * Lists text rows; tapping any row opens GoodsDetailFragment for the single product id given
	 * to the constructor and broadcasts that the foot bar should hide.
	 */
	private class TitleAdapter extends BaseAdapter {
		private List<String> images = null;
		private Context context;
		private String mProductid;

		public TitleAdapter(Context context, List<String> ls_huodong,
				String productid) {
			this.context = context.getApplicationContext();
			this.images = ls_huodong;
			this.mProductid = productid;
		}

		public int getCount() {
			return images.size();
		}

		/**
		 * Returns the position itself rather than the text at that position.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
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
			holder.pinpai.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					FragmentTransaction fragmentTransaction = mFragmentManager
							.beginTransaction();
					GoodsDetailFragment topicGoodsFragment = new GoodsDetailFragment();
					Bundle bundle = new Bundle();
					bundle.putString("goodsid", String.valueOf(mProductid));
					bundle.putBoolean("hide_footbar", true);
					bundle.putBoolean("coollocationDetail", coollocationDetail);
					topicGoodsFragment.setArguments(bundle);
					fragmentTransaction.setCustomAnimations(
							R.anim.out_from_right, R.anim.out_from_left,
							R.anim.in_from_left, R.anim.in_from_right);
					fragmentTransaction.add(R.id.main_content,
							topicGoodsFragment);
					fragmentTransaction.commit();
					Intent intent = new Intent("com.siren.siren.hide.foot.bar");
					intent.putExtra("hide_footbar", true);
					getActivity().sendBroadcast(intent);

				}
			});
			return convertView;
		}

		private class ViewHolder {
			TextView pinpai;
		}
	}

	/**
	 * Only the login started by confirmOrder is handled: a RESULT_OK there retries the checkout.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case CONFIRM_ORDER:

				confirmOrder();

				break;
			}
		}
	}

	/**
	 * Reloads the whole cart on each resume, including when returning from the login or order
	 * screens; without a network connection, the retry layout is shown instead.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!NetWorkUtils.checkNetState(getActivity())) {
			noNetWhen();
		} else {
			mRelNoNetwrok.setVisibility(View.GONE);
			initData();

			View yanling = (View) mView.findViewById(R.id.MeAndLoveGirl);
			SDCardUtils.yanling(mContext, yanling);
		}
	}

	/**
	 * The retry button checks the network again and reloads only when it is back.
	 */
	private void noNetWhen() {
		mRelNoNetwrok.setVisibility(View.VISIBLE);
		relhasdata.setVisibility(View.GONE);

		View loadTxt = mView.findViewById(R.id.txtLoadAgain);
		loadTxt.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void OnSingleClick(View v) {
				if (NetWorkUtils.checkNetState(getActivity())) {
					mRelNoNetwrok.setVisibility(View.GONE);
					relhasdata.setVisibility(View.VISIBLE);
					initData();
				}
			}
		});
	}

	/**
	 * Notifies the callback when one was given through the constructor.
	 */
	@Override
	public void onDestroyView() {
		super.onDetach();
		if (mFragmentCallBack != null) {
			mFragmentCallBack.setOnCallBack();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public interface FragmentCallBack {
		public void setOnCallBack();
	}

	/**
	 * Set only by the callback constructor; null otherwise, which the null check in onDestroyView
	 * allows for.
	 */
	FragmentCallBack mFragmentCallBack;

	/**
	 * Shows alls and edits it in place. The constructor appends the whole tree to alls, so alls
	 * has to be empty beforehand, which loadAdapter ensures. All counts, checks and deletes go
	 * through alls and the Node objects it holds.
	 */
	public class TreeAdapter extends BaseAdapter {

		private Context con;
		private LayoutInflater lif;
		private boolean hasCheckBox = true;


		public TreeAdapter(Context context, Node rootNode) {
			con = context;
			lif = (LayoutInflater) con
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			addNode(rootNode);
		}

		/**
		 * Pre-order walk: a node is added before its children. With the tree from
		 * getNodeByProductidsList, this gives header A, A's items, header B, B's items.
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
		 * Sets the flag on the node and its descendants, stopping at the first child that has no
		 * parent.
		 */
		private void checkNode(Node node, boolean isChecked) {
			node.setChecked(isChecked);
			for (int i = 0; i < node.getChildren().size(); i++) {
				if (node.getChildren().get(i).getParent() == null) {
					break;
				}
				checkNode(node.getChildren().get(i), isChecked);
			}
		}

		/**
		 * Walks up from n, marking each node checked only when every child that has a parent is
		 * checked. Example: a header whose items are x checked and y unchecked becomes unchecked;
		 * checking y then checks the header. A level of 0 stops the walk.
		 */
		private void checkNodes(int level, Node n) {
			if (level != 0) {
				List<Node> pj_list = n.getChildren();
				int k = 0;
				pj_list = Linq4j.asEnumerable(pj_list)
						.where(new Predicate1<Node>() {
									@Override
									public boolean apply(Node arg0) {
										return arg0.getParent() != null;
									}
								}).toList();
				for (int i = 0; i < pj_list.size(); i++) {
					if (pj_list.get(i).isChecked() == true) {
						k++;
					}
				}
				if (k == pj_list.size()) {
					n.setChecked(true);
				} else {
					n.setChecked(false);
				}
				int levels = n.getLevel();
				Node np = n.getParent();
				if (np != null) {
					checkNodes(levels, np);
				}
			}
		}

		public void setCheckBox(boolean hasCheckBox) {
			this.hasCheckBox = hasCheckBox;
		}

		/**
		 * The row count is the size of alls, so any change to alls needs notifyDataSetChanged.
		 */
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
		 * Binds row positions to nodes in alls. Header rows (level 0) show the brand line; product
		 * rows show the item, the Zt badge, the price, the promotion text and the count controls.
		 * Every bind also recomputes the footer totals.
		 */
		@Override
		public View getView(int positions, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = lif.inflate(R.layout.cart_new_fragment_item, null);
				holder = new ViewHolder();

				holder.chbSelect = (ImageView) view
						.findViewById(R.id.imgSelectAll);
				holder.viewlin_xx = (View) view.findViewById(R.id.viewlin_xx);
				holder.viewlin_sx = (View) view.findViewById(R.id.viewlin_sx);
				view.findViewById(R.id.colorNameIV).setVisibility(View.GONE);
				holder.txtbrand = (TextView) view.findViewById(R.id.txtbrand);
				holder.txtbaoyou = (TextView) view.findViewById(R.id.txtbaoyou);
				holder.relcontent1 = (RelativeLayout) view
						.findViewById(R.id.relcontent1);
				holder.image = (ImageView) view.findViewById(R.id.product_iv);
				holder.image2 = (ImageView) view.findViewById(R.id.image2);
				holder.tvZiTi = view.findViewById(R.id.ivZiTi);
				holder.relinfo = (RelativeLayout) view
						.findViewById(R.id.relinfo);
				holder.txtposition = (TextView) view
						.findViewById(R.id.txtposition);
				holder.tvCXTab = (TextView) view.findViewById(R.id.tvCXTab);
				holder.tvPrice = (TextView) view.findViewById(R.id.tvPrice);

				holder.colorname = (TextView) view
						.findViewById(R.id.colorname);

				holder.left = (ImageView) view.findViewById(R.id.minusIv);
				holder.right = (ImageView) view.findViewById(R.id.addIv);
				holder.count = (RFEditText) view.findViewById(R.id.count);

				holder.txtdel = (TextView) view.findViewById(R.id.txtdel);

				holder.relparent = (RelativeLayout) view
						.findViewById(R.id.relparent);

				holder.viewGrey = (View) view.findViewById(R.id.view_grey);
				holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);

				holder.ll_content = (LinearLayout) view
						.findViewById(R.id.ll_content);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
				// A recycled row drops its old watchers before a new one is added below.
				holder.count.clearTextChangedListeners();
			}

			// The position is kept as text in the row, and the click handlers parse it back when
			// they run to find the node this row currently shows.
			holder.txtposition.setText(String.valueOf(positions));

			// The tag holds the node and its current state; a tap flips it, applies it to the
			// node's subtree, updates the ancestors, then redraws.
			holder.chbSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object[] obj = (Object[]) v.getTag();
					Node n = (Node) obj[0];
					boolean isChecked = (Boolean) obj[1];
					if (isChecked) {
						v.setTag(new Object[] { n, false });
						isChecked = false;
					} else {
						v.setTag(new Object[] { n, true });
						isChecked = true;
					}
					checkNode(n, isChecked);
					checkNodes(n.getLevel(), n.getParent());
					mTreeAdapter.notifyDataSetChanged();
				}
			});

			final Node n = ((Node) alls.get(Integer.valueOf(holder.txtposition
					.getText().toString())));
			// Header rows have no model, so productids is null for them.
			final Productids productids = n.getModel();

			if (n != null) {
				if (n.isChecked()) {
					holder.chbSelect.setImageResource(R.drawable.check_boxed);
				} else {
					holder.chbSelect
							.setImageResource(R.drawable.check_box_false);
				}

				holder.chbSelect.setTag(new Object[] { n, n.isChecked() });

				if (n.hasCheckBox() && hasCheckBox) {
					holder.chbSelect.setVisibility(View.VISIBLE);
				} else {
					holder.chbSelect.setVisibility(View.GONE);
				}

				// Header rows hide the item views and show the brand name with its shipping label.
				if (n.getLevel() == 0) {
					holder.txtbrand.setVisibility(View.VISIBLE);
					holder.relcontent1.setVisibility(View.GONE);
					holder.image.setVisibility(View.GONE);
					holder.image2.setVisibility(View.GONE);
					holder.tvZiTi.setVisibility(View.GONE);

					if (isBaoYou(n.getGroupName())) {
						holder.txtbaoyou.setText("(单品牌已满99元，已包邮)");
					} else {
						holder.txtbaoyou.setText("(单品满99元包邮)");
					}
					holder.txtbaoyou.setVisibility(View.VISIBLE);

					// For a header row, the next position in alls is the group's first item, and
					// its brand id, name and image are used to open GoodsListFragment for that
					// brand.
					holder.relinfo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (productids == null) {
								Node node = ((Node) alls.get(Integer.valueOf(holder.txtposition
                                        .getText().toString())));
								if (node.getChildren().size() > 0) {
									int position = Integer.valueOf(holder.txtposition
                                            .getText().toString());
									LogUtil.i("xx", "position=" + position);
									Productids pu = ((Node) alls
											.get((Integer.valueOf(holder.txtposition
                                                    .getText().toString())) + 1))
											.getModel();

									FragmentTransaction fragmentTransaction = mFragmentManager
											.beginTransaction();
									GoodsListFragment fragment = new GoodsListFragment();
									Bundle bundle = new Bundle();
									bundle.putString("topic", "brand");
									bundle.putBoolean("hide_footbar", true);
									BrandGroup model = new BrandGroup(
											pu.getPinpaiid(), pu.getPinpai(),
											pu.getImage());
									bundle.putSerializable("brand_group", model);
									bundle.putBoolean("coollocationDetail",
											coollocationDetail);
									fragment.setArguments(bundle);
									fragmentTransaction.setCustomAnimations(
											R.anim.out_from_right,
											R.anim.out_from_left,
											R.anim.in_from_left,
											R.anim.in_from_right);
									fragmentTransaction.add(R.id.main_content,
											fragment);
									fragmentTransaction.commitAllowingStateLoss();
									Intent intent = new Intent(
											"com.siren.siren.hide.foot.bar");
									intent.putExtra("no_animation", true);
									getActivity().sendBroadcast(intent);
								}
							}
						}
					});
				} else {
					holder.relcontent1.setVisibility(View.VISIBLE);
					holder.txtbrand.setVisibility(View.GONE);
					holder.image.setVisibility(View.VISIBLE);
					holder.image2.setVisibility(View.VISIBLE);

					// Only items with Zt 1 show the tvZiTi badge.
					if(productids.getZt()==1){
						holder.tvZiTi.setVisibility(View.VISIBLE);
					}else{
						holder.tvZiTi.setVisibility(View.GONE);
					}
					holder.txtbaoyou.setVisibility(View.GONE);
				}

				holder.txtbrand.setText(n.getGroupName());

				// Headers after the first row get a grey spacer above them.
				if (n.getLevel() == 0
						&& Integer.valueOf(holder.txtposition.getText()
								.toString()) != 0) {
					holder.viewGrey.setVisibility(View.VISIBLE);
				} else {
					holder.viewGrey.setVisibility(View.GONE);
				}

				if (n.getLevel() == 0) {
					holder.viewlin_sx.setVisibility(View.VISIBLE);
					holder.viewlin_xx.setVisibility(View.GONE);
				} else {
					holder.viewlin_sx.setVisibility(View.GONE);
					if (n.isLastByGroup()) {
						holder.viewlin_xx.setVisibility(View.GONE);
					} else {
						holder.viewlin_xx.setVisibility(View.VISIBLE);
					}
				}

				LogUtil.i(
						"xx",
						"position="
								+ Integer.parseInt(holder.txtposition.getText()
										.toString()) + ",size="
								+ (alls.size() - 1) + ",boolean="
								+ n.isLastByGroup());

				// The last row of the whole list carries the delete button and a 55 dp bottom
				// margin. Other rows have the margin reset, because recycled views may still carry
				// it.
				if (Integer.parseInt(holder.txtposition.getText().toString()) == alls
						.size() - 1 && n.isLastByGroup()) {
					holder.viewlin_sx.setVisibility(View.VISIBLE);
					holder.txtdel.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.ll_content
							.getLayoutParams();
					layoutParams.setMargins(0, 0, 0, CommUtils.dp2px(
							getActivity(), 55));
					holder.ll_content.setLayoutParams(layoutParams);
				} else {
					holder.txtdel.setVisibility(View.GONE);
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.ll_content
							.getLayoutParams();
					layoutParams.setMargins(0, 0, 0, 0);
					holder.ll_content.setLayoutParams(layoutParams);
				}

				setTotalCountAndToalPrice();

				// Product rows load the image, and the image, the row and the title each open
				// GoodsDetailFragment for the item's id.
				if (productids != null) {
					ImageLoaderUtil.loadImgNoRest(productids
							.getImage(), holder.image);

					holder.image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							FragmentTransaction fragmentTransaction = mFragmentManager
									.beginTransaction();
							GoodsDetailFragment topicGoodsFragment = new GoodsDetailFragment();
							Bundle bundle = new Bundle();
							bundle.putString("goodsid",
									String.valueOf(productids.getId()));
							bundle.putBoolean("hide_footbar", true);
							bundle.putBoolean("coollocationDetail",
									coollocationDetail);
							topicGoodsFragment.setArguments(bundle);
							fragmentTransaction.setCustomAnimations(
									R.anim.out_from_right, R.anim.out_from_left,
									R.anim.in_from_left, R.anim.in_from_right);
							fragmentTransaction.add(R.id.main_content,
									topicGoodsFragment);
							fragmentTransaction.commit();
							Intent intent = new Intent(
									"com.siren.siren.hide.foot.bar");
							intent.putExtra("hide_footbar", true);
							getActivity().sendBroadcast(intent);
						}
					});

					holder.relparent.setOnClickListener(new OnSingleClickListener() {
						@Override
						public void OnSingleClick(View v) {
							FragmentTransaction fragmentTransaction = mFragmentManager
									.beginTransaction();
							GoodsDetailFragment topicGoodsFragment = new GoodsDetailFragment();
							Bundle bundle = new Bundle();
							bundle.putString("goodsid",
									String.valueOf(productids.getId()));
							bundle.putBoolean("hide_footbar", true);
							bundle.putBoolean("coollocationDetail",
									coollocationDetail);
							topicGoodsFragment.setArguments(bundle);
							fragmentTransaction.setCustomAnimations(
									R.anim.out_from_right, R.anim.out_from_left,
									R.anim.in_from_left, R.anim.in_from_right);
							fragmentTransaction.add(R.id.main_content,
									topicGoodsFragment);
							fragmentTransaction.commit();
							Intent intent = new Intent(
									"com.siren.siren.hide.foot.bar");
							intent.putExtra("hide_footbar", true);
							getActivity().sendBroadcast(intent);
						}
					});

					if (StringUtil.isNotBlank(productids.getTitle())) {
						holder.tvTitle
								.setText(productids.getTitle());
					} else {
						holder.tvTitle.setText("");
					}

					holder.tvTitle.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							FragmentTransaction fragmentTransaction = mFragmentManager
									.beginTransaction();
							GoodsDetailFragment topicGoodsFragment = new GoodsDetailFragment();
							Bundle bundle = new Bundle();
							bundle.putString("goodsid",
									String.valueOf(productids.getId()));
							bundle.putBoolean("hide_footbar", true);
							bundle.putBoolean("coollocationDetail",
									coollocationDetail);
							topicGoodsFragment.setArguments(bundle);
							fragmentTransaction.setCustomAnimations(
									R.anim.out_from_right, R.anim.out_from_left,
									R.anim.in_from_left, R.anim.in_from_right);
							fragmentTransaction.add(R.id.main_content,
									topicGoodsFragment);
							fragmentTransaction.commit();
							Intent intent = new Intent(
									"com.siren.siren.hide.foot.bar");
							intent.putExtra("hide_footbar", true);
							getActivity().sendBroadcast(intent);
						}
					});

					holder.colorname.setText("规格："
                            + productids.getSize() + "、"
							+ productids.getColorname());

					// Double.toString feeds BigDecimal the printed decimal form, so 19.9 is
					// formatted as 19.9 and not as its binary expansion.
					BigDecimal b1 = new BigDecimal(Double.toString(productids
							.getPrice().doubleValue()));
					holder.tvPrice
							.setText(String.valueOf("￥"
                                    + ArithUtil.doubleToString(b1
									.doubleValue())));


					holder.count.setText(String.valueOf(productids.getCount()));

					// When both the promotion price and the promotion number are above 0, the
					// shown price becomes the promotion price. Example: number 2 and price 8
					// produce tab text telling that the first 2 units cost 8 and that any further
					// units are priced at checkout.
					if (productids.getIs_cx_price() > 0
							&& productids.getIs_cx_number() > 0) {
						BigDecimal b11 = new BigDecimal(Double.toString(productids
								.getIs_cx_price()));
						holder.tvPrice
								.setText(String.valueOf("￥"
                                        + ArithUtil.doubleToString(b11
												.doubleValue())));
						holder.tvCXTab.setVisibility(View.VISIBLE);
						holder.tvCXTab.setText("购买前"
								+ productids.getIs_cx_number()
								+ "件享受折扣价￥"
								+ ArithUtil.doubleToString(b11.doubleValue())
								+ ",超出数量以结算为准");
					} else {
						holder.tvCXTab.setVisibility(View.GONE);
					}

				}

			}

			// Deletes every checked node, header rows included, after a confirmation dialog.
			// Logged in, the product rows are sent as "id|skuid|shop_id" keys, for example
			// {"prodata":["3|11|0","4|12|5"]}. Logged out, the remaining rows are saved to the
			// preferences.
			holder.txtdel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<Node> ls = Linq4j.asEnumerable(alls)
							.where(new Predicate1<Node>() {
										@Override
										public boolean apply(Node arg0) {
											return arg0.isChecked();
										}
									}).toList();

					if (ls != null && ls.size() > 0) {
						new AlertDialog.Builder(
								getActivity())
								.setTitle("提示")
								.setMessage("确定要删除吗？")
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// alls is changed first; checkalls then re-marks
												// group ends, and ShowAndHide switches to the empty
												// layout if nothing is left.
												alls.removeAll(ls);
												checkalls();
												mTreeAdapter
														.notifyDataSetChanged();
												ShowAndHide();
												CommUtils
														.makeToast(
																getActivity(),
																"删除成功");
												if (CommUtils
														.isLogin(getActivity())) {
													StringBuilder sb = new StringBuilder();
													StringBuilder str = new StringBuilder();
													str.append("[");
													for (int i = 0, len = ls
															.size(); i < len; i++) {
														if (ls.get(i).getModel() != null) {
															String tp_str = "\""
																	+ ls.get(i)
																			.getModel()
																			.getId()
																	+ "|"
																	+ ls.get(i)
																			.getModel()
																			.getSkuid()
																	+ "|"
																	+ ls.get(i)
																			.getModel()
																			.getShop_id()
																	+ "\"";
															str.append(tp_str);
															if (i != len - 1) {
																str.append(",");
															}
														}
													}
													str.append("]");
													sb.append("{");
													sb.append("\"prodata\":");
													sb.append(str.toString());
													sb.append("}");
													LogUtil.i("xx",
															"购物车多数据删除请求="
																	+ sb.toString());
													delCart(sb.toString());
												} else {
													saveListDataToXML();
												}
											}
										}).setNegativeButton("取消", null).show();

					} else {
						CommUtils.makeToast(getActivity(), "请先选择要删除商品");
					}
				}
			});

			// Needs a non-zero stock. A count above 1 is decremented in the field, and the watcher
			// then stores it: "3" becomes "2". At 1, 0 or empty, a delete dialog is shown instead.
			holder.left.setOnClickListener(new OnSingleClickListener() {

				@Override
				public void OnSingleClick(View v) {
					if (productids.getStock() != 0) {
						String text = holder.count.getText().toString()
								.trim();
						if (!text.equals("") && !"0".equals(text)
								&& !"1".equals(text)) {
							int count = Integer.valueOf(text);

							count--;

							holder.count.setText(String.valueOf(count));
							holder.count.setSelection(holder.count.getText()
									.toString().length());
						} else {
							new AlertDialog.Builder(
									getActivity())

									.setTitle("提示")
									.setMessage("确定要删除该商品吗？")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													// The row's parent is looked up when the dialog is
													// confirmed, using the position stored in the row.
													Node d = ((Node) alls
															.get(Integer
																	.valueOf(holder.txtposition
																			.getText()
																			.toString())))
															.getParent();
													if (d != null) {

														List<Node> ld = d
																.getChildren();
														List<Node> tp_ld = Linq4j
																.asEnumerable(ld)
																.where(new Predicate1<Node>() {
																			@Override
																			public boolean apply(
																					Node arg0) {
																				return arg0.getGroupName()
																						.equals(alls
																								.get(Integer
																										.parseInt(holder.txtposition
																												.getText()
																												.toString()))
																								.getGroupName());
																			}
																		})
																.toList();

														// The row's node is removed from its parent's child
														// list as well as from alls, so the tree and the
														// flat list stay in step.
														if (tp_ld.size() > 0) {
															int index = ld
																	.indexOf(alls.get(Integer
																			.parseInt(holder.txtposition
																					.getText()
																					.toString()
																					.trim())));
															ld.remove(index);
														}

														final List<Node> ld2 = d
																.getChildren();
														// Counts the parent's remaining children that have a
														// parent; 0 means the group has no item left.
														int groupCount = Linq4j
																.asEnumerable(
																		ld2)
																.where(new Predicate1<Node>() {
																			@Override
																			public boolean apply(
																					Node arg0) {
																				return arg0
																						.getParent() != null;
																			}
																		})
																.count();
														int x = Integer
																.parseInt(holder.txtposition
																		.getText()
																		.toString()
																		.trim());

														alls.remove(x);

														checkalls();
														mTreeAdapter
																.notifyDataSetChanged();
														ShowAndHide();

														// For an empty group, the first row in alls with the
														// group's name, which is the header row, is removed
														// too.
														if (groupCount == 0) {
															List<Node> ls = Linq4j
																	.asEnumerable(
																			alls)
																	.where(new Predicate1<Node>() {
																			@Override
																			public boolean apply(
																					Node arg0) {
																				return arg0.getGroupName()
																						.equals(d.getGroupName());
																			}
																		})
																	.toList();
															if (ls.size() > 0) {
																int index = alls
																		.indexOf(ls
																				.get(0));
																LogUtil.i(
																		"xx",
																		"positon2="
																				+ index);
																alls.remove(index);
																mTreeAdapter
																		.notifyDataSetChanged();
																ShowAndHide();
															}
														}

														CommUtils
																.makeToast(
																		getActivity(),
																		"删除成功");

														// Logged in, the server is told to delete "id|skuid"
														// without the shop id, for example
														// {"prodata":["3|11"]}; logged out, the remaining
														// rows are saved.
														if (CommUtils
																.isLogin(getActivity())) {
															StringBuilder sb = new StringBuilder();
															String str = "[\""
																	+ productids
																			.getId()
																	+ "|"
																	+ productids
																			.getSkuid()
																	+ "\"]";
															sb.append("{");
															sb.append("\"prodata\":");
															sb.append(str);
															sb.append("}");
															LogUtil.i(
																	"xx",
																	"购物车单数据删除请求="
																			+ sb.toString());
															delCart(sb
																	.toString());
														} else {
															saveListDataToXML();
														}

													}
												}
											}).setNegativeButton("取消", null).show();
						}
					} else {
						CommUtils.makeToast(getActivity(), "库存数为0");
					}

				}
			});

			// Needs a non-zero stock. A count below stock goes up by one; at or above stock, a
			// toast is shown and the same value is written back. Empty text counts as 0, so it
			// becomes 1. Each setText runs the watcher, which stores the count.
			holder.right.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void OnSingleClick(View v) {
					if (productids.getStock() != 0) {
						String text = holder.count.getText().toString()
								.trim();

						int stock = productids.getStock();

						int count = "".equals(text) ? 0 : Integer.valueOf(text);
						if (count >= stock) {
							CommUtils.makeToast(getActivity(), "库存数不足");
						} else {
							count++;
						}

						holder.count.setText(String.valueOf(count));
						holder.count.setSelection(holder.count.getText()
								.toString().length());
					} else {
						CommUtils.makeToast(getActivity(), "库存数为0");
					}
				}
			});

			holder.count.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				// Normalises the typed count. "0" becomes 1 when stock is above 0; empty text leaves the model at 1
				// while the field stays empty; anything above stock is cut to stock. Example:
				// stock 5, typed 8 gives a toast, the field shows 5 and the model gets 5. The
				// setText calls here re-enter this watcher, which then sees an accepted value.
				@Override
				public void afterTextChanged(Editable s) {
					String text = holder.count.getText().toString();
					int count = 1;
					int stock = productids.getStock();

					if ("0".equals(text) && stock > 0) {
						holder.count.setText("1");
						count = 1;
						text = "1";
					}

					if (!text.equals("")) {
						count = Integer.valueOf(text);
					}

					if (count > stock) {
						CommUtils.makeToast(getActivity(), "库存数不足");
						holder.count.setText(String.valueOf(stock));
						count = stock;
					}

					((Node) alls.get(Integer
							.valueOf(holder.txtposition.getText().toString())))
							.getModel().setCount(count);
					mTreeAdapter.notifyDataSetChanged();

					holder.count.setSelection(holder.count.getText().toString()
							.length());

					setTotalCountAndToalPrice();

					// Logged in, only this row's new count is sent. Example: id 3, sku 11, count 2
					// give {"prodata":{"3|11":2},"type":2}. Logged out, all rows are saved to the
					// preferences instead.
					if (CommUtils.isLogin(getActivity())) {
						StringBuilder sb = new StringBuilder();
						String str = "{\"" + productids.getId() + "|"
								+ productids.getSkuid() + "\":" + count + "}";
						sb.append("{");
						sb.append("\"prodata\":");
						sb.append(str + ",");

						sb.append("\"type\":");
						sb.append(2);
						sb.append("}");
						LogUtil.i("xx", "购物车请求=" + sb.toString());
						setCart(sb.toString());
					} else {
						saveListDataToXML();
					}
				}
			});

			return view;
		}

		/**
		 * Caches the row's views so a recycled row skips the lookups; txtposition also carries the
		 * bound position for the handlers.
		 */
		public class ViewHolder {
			ImageView image, image2, chbSelect, left, right;
			TextView txtbrand;
			TextView txtbaoyou;
			TextView txtposition, txtdel, tvTitle;
			TextView colorname;
			RelativeLayout relparent, relinfo, relcontent1;
			RFEditText count;
			View tvZiTi,viewlin_xx, viewlin_sx, viewGrey;
			TextView tvCXTab, tvPrice;
			LinearLayout ll_content;
		}

	}

}
