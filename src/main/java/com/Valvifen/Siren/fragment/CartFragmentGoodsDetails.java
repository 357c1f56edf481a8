/*
 * Shows the shopping cart as a flat list of brand header rows and product rows, lets the user
 * check, edit and delete items, and starts checkout. The cart is stored as JSON under "cart_json"
 * in the "siren" preferences. When logged in, it is also merged with the server cart. Each resume
 * runs initData, loadDataFromServer, combineList, loadCheckXiaJia, then checkxiajia and
 * checkAndSetStock when the delisting check runs, and finally loadAdapter. loadAdapter builds a
 * Node tree with getNodeByProductidsList, and TreeAdapter flattens it into alls. Network callbacks
 * and row listeners share productidsArray and alls. Row edits go to the server through
 * setCart/delCart when logged in, or to preferences through saveListDataToXML otherwise.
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
import com.Valvifen.Siren.activity.ConfirmOrderActivity;
import com.Valvifen.Siren.activity.LoginActivity;
import com.Valvifen.Siren.dialog.ZiTiDialog;
import com.Valvifen.Siren.util.ArithUtil;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.util.LogUtil;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.StringUtil;
import com.Valvifen.Siren.view.BabyPopWindow;
import com.Valvifen.Siren.view.InnerListView;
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
import net.hydromatic.linq4j.function.DoubleFunction1;
import net.hydromatic.linq4j.function.Function1;
import net.hydromatic.linq4j.function.IntegerFunction1;
import net.hydromatic.linq4j.function.Predicate1;

import org.json.JSONObject;

/**
 * The lint suppression covers the constructor that takes a callback; when the platform recreates a
 * fragment it uses the no-argument constructor, so mFragmentCallBack is null in that case.
 */
@SuppressLint("ValidFragment")
public class CartFragmentGoodsDetails extends BaseFragment implements BabyPopWindow.OnItemClickListener {
	private RelativeLayout tabBarView = null;
	private TextView cartCountView = null;
	private TextView totalPriceView = null;
	private RFListView cartItemlistView = null;
	private ProgressLayoutView progressLayoutView = null;
	/**
	 * Working product list shared by the loading steps; it is reassigned, not only refilled, by
	 * loadDataFromServer and combineList, and checkAndSetStock reloads it from preferences before
	 * the adapter is built.
	 */
	private ArrayList<Productids> productidsArray = new ArrayList<Productids>();
	private int mCount = 0;
	private LinearLayout all_choice_layout = null;
	/**
	 * Read from the "hide_footbar" argument; detach sends the show broadcast when true and the
	 * hide broadcast when false.
	 */
	private boolean mShowFootbar = true;
	private RelativeLayout relhasdata, relallbackground;
	private RelativeLayout title_bar;
	private ImageView imageback;
	private LinearLayout linnodata;
	private TextView cart_empty;
	private TextView tp1,tp2;
	private TextView txt_login;

	/**
	 * Checked products handed to ConfirmOrderActivity; rebuilt by each confirmOrder and read later
	 * from the ZiTiDialog callback.
	 */
	private ArrayList<Productids> selectSet = new ArrayList<Productids>();
	private View view1;
	/**
	 * When true, detach sends no foot bar broadcast; the value is also passed on to every detail
	 * or brand fragment opened from a row.
	 */
	private boolean coollocationDetail;
	private boolean ishsowTitle = true;
	/**
	 * Cart read from preferences at the start of each load; after a logged-in merge it decides in
	 * loadAdapter whether the merged cart is uploaded.
	 */
	private ArrayList<Productids> localData = new ArrayList<Productids>();
	/**
	 * Products parsed from the server cart response, each with its count lowered to the reported
	 * stock.
	 */
	private ArrayList<Productids> serverData = new ArrayList<Productids>();
	/**
	 * Brand keys in sorted order, rebuilt by getNodeByProductidsList to drive tree construction.
	 */
	List<String> group = new ArrayList<String>();
	SharedPreferences mSharedPreferencesed;
	/**
	 * Set by confirmOrder when any checked product has getZt() other than 1; the dialog callback
	 * reads it after confirmOrder returns.
	 */
	private boolean bWuLiu = false;
	private BabyPopWindow popWindow;
	private static int mDetach = 33;
	/**
	 * Request code for the login screen opened from confirmOrder; onActivityResult repeats
	 * checkout when it comes back with RESULT_OK.
	 */
	private final int CONFIRM_ORDER = 12;
	FragmentCallBack mFragmentCallBack;
	/**
	 * Flattened rows in display order, as filled by TreeAdapter.addNode; list positions are
	 * adapter positions. Rows with a parent are treated as product rows throughout.
	 */
	private List<Node> alls = new ArrayList<Node>(); 
	private TreeAdapter ta = null;
    /**
     * Group names found in alls, rebuilt by checkalls.
     */
    List<String> tp_group = new ArrayList<String>();
	/**
	 * Callback run from onDestroyView when one was given to the constructor.
	 */
	public interface FragmentCallBack {
		public void setOnCallBack();
	}

	public CartFragmentGoodsDetails() {

	}

	public CartFragmentGoodsDetails(FragmentCallBack fragmentCallBack) {
		mFragmentCallBack = fragmentCallBack;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.cart_new_fragment, container, false);
		// The preferences file "siren", opened in mode 0 (private), is the same store every cart
		// read and write in this class uses, under the keys "cart_json" and "cart_count".
		mSharedPreferencesed = mContext.getSharedPreferences("siren", 0);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// With no arguments, the field defaults stand. With arguments, a missing "hide_footbar"
		// key reads as false, and a missing "show" key reads as true.
		Bundle bundle = getArguments();
		if (bundle != null) {
			coollocationDetail = bundle.getBoolean("coollocationDetail");
			mShowFootbar = bundle.getBoolean("hide_footbar");
			ishsowTitle = bundle.getBoolean("show", true);
		}
		initView();
	}

	private void initView() {
		initViewNew();
		imageback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detach();
			}
		});
		// initViewNew has just hidden the title bar, so it is shown here only when the "show"
		// argument allows it.
		if (ishsowTitle) {
			title_bar.setVisibility(View.VISIBLE);
		} else {
			title_bar.setVisibility(View.GONE);
		}
		txt_login.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void OnSingleClick(View v) {
				startActivity(new Intent(mContext, LoginActivity.class));
			}
		});
		
		// The count label doubles as the checkout button.
		cartCountView.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void OnSingleClick(View v) {
				confirmOrder();
			}
		});
	}

	/**
	 * Checks out the checked product rows. The user must be logged in, at least one product must
	 * be checked, and none may have a count of 0. The order of steps is login, then selection,
	 * then the count check.
	 */
	private void confirmOrder() {
		if (CommUtils.isLogin(getActivity())) {
			// Only rows with a parent carry a product model, so header rows are excluded before
			// getModel() is used.
			List<Node> ls = Linq4j.asEnumerable(alls).where(new Predicate1<Node>() {
                @Override
                public boolean apply(Node arg0) {
                	return arg0.getParent() != null && arg0.isChecked();
                }
                }).toList();
			if (ls != null && ls.size() > 0) {
				// Any checked product with a count of 0 or less blocks checkout entirely.
				int invalidCount = Linq4j.asEnumerable(ls).where(new Predicate1<Node>() {
                    @Override
                    public boolean apply(Node arg0) {
                    	return arg0.getModel().getCount() <= 0;
                    }
                    }).count();
				
				if (invalidCount > 0) {
					CommUtils.makeToast(getActivity(), "被选中的商品 数量不能为0");
				} else {
					selectSet.clear();
					boolean bZiTi = false;
					bWuLiu = false;
	                    int shop_id = 0;
	                    int sameShop = 0;
						int len = ls.size();
				 // Collects every checked product into selectSet and classifies the selection.
				 // bZiTi becomes true if any item has getZt()==1; otherwise bWuLiu is set.
				 // sameShop becomes 1 when the first item has a shop id above 0. It becomes 2 when
				 // any later item has shop 0 or a different shop. With shops [5,5] the result is
				 // 1; with [5,7] or [5,0] it is 2. A single item with shop 0 leaves it at 0.
				 for (int i = 0; i < len; i++) {
                     	if (ls.get(i).getModel().getZt() == 1) {
                                bZiTi = true;
                        } else {
                                bWuLiu = true;
                        }
                        if (i == 0 && ls.get(i).getModel().getShop_id() > 0) {//判断第一个商品是否有店铺
                                sameShop = 1;
                                shop_id = ls.get(i).getModel().getShop_id();
                                selectSet.add(ls.get(i).getModel());
                        } else if (i > 0) {
                                // 是否同一门店
	                        if (i > 0 && ls.get(i).getModel().getShop_id() == 0) {
	                                sameShop = 2;//一件商品全部为物流时,为2
	                        } else if (i > 0 && ls.get(i).getModel().getShop_id() != shop_id) {
	                                sameShop = 2;//若购物车中有不同多家自提的商品，为2
	                        }
                                selectSet.add(ls.get(i).getModel());
                        } else {
                                selectSet.add(ls.get(i).getModel());
                        }
                    }
	                    
	                  // With at least one pickup item, the dialog chooses delivery. Choosing
	                  // non-pickup opens the order with ziti=false. Choosing pickup opens it only
	                  // when no delivery item was selected; otherwise nothing is started here.
	                  if (bZiTi) {
	    					// 弹窗选择自提或物流或两者兼之
	    					ZiTiDialog ziTiDialog = new ZiTiDialog(mContext, bWuLiu, sameShop, new ZiTiDialog.OnClickListener() {
	    						
						@Override
						public void onClick(boolean bZiTi) {
							if (!bZiTi) {
								Intent intent = new Intent(getActivity(), ConfirmOrderActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("productarr", selectSet);
								bundle.putBoolean("ziti", bZiTi);
								intent.putExtras(bundle);
								startActivity(intent);
							} else {
								if (!bWuLiu) {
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
					// No pickup items were selected, so the order screen opens directly for
					// delivery.
					Intent intent = new Intent(getActivity(), ConfirmOrderActivity.class);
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
			// The login screen returns through onActivityResult, which repeats this method on
			// success.
			startActivityForResult(new Intent(getActivity(), LoginActivity.class), CONFIRM_ORDER);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is switched on first, so a canceled login never reaches the request code
		// check.
		switch (resultCode) {
		case Activity.RESULT_OK: {
			if (requestCode == CONFIRM_ORDER) {
				confirmOrder();
			}

		}
			break;
		default:
			break;
		}
	}

	private void initViewNew() {
		relallbackground = (RelativeLayout) mView.findViewById(R.id.relallbackground);
		relallbackground.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		title_bar = (RelativeLayout) mView.findViewById(R.id.title_bar_float);
		title_bar.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		// Hidden here by default; initView then applies the "show" argument.
		title_bar.setVisibility(View.GONE);
		imageback = (ImageView) mView.findViewById(R.id.imageback);

		all_choice_layout = (LinearLayout) mView.findViewById(R.id.all_choice_layout);
		progressLayoutView = (ProgressLayoutView) mView.findViewById(R.id.progress_layout);
		cartCountView = (TextView) mView.findViewById(R.id.cart_count);
		totalPriceView = (TextView) mView.findViewById(R.id.total_price);

		tabBarView = (RelativeLayout) mView.findViewById(R.id.tab_bar);
		view1 = (View) mView.findViewById(R.id.view1);

		cartItemlistView = (RFListView) mView.findViewById(R.id.cart_item_list);
		// The list's bottom margin is reset to 0 in code, overriding whatever the layout sets.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cartItemlistView.getLayoutParams();
		params.bottomMargin = 0;

		cartItemlistView.setLayoutParams(params);


		relhasdata = (RelativeLayout)mView.findViewById(R.id.relhasdata);
		linnodata = (LinearLayout) mView.findViewById(R.id.linnodata);
		cart_empty = (TextView) mView.findViewById(R.id.cart_empty);
		tp1 = (TextView) mView.findViewById(R.id.tp1);
		tp2 = (TextView) mView.findViewById(R.id.tp2);
		txt_login = (TextView) mView.findViewById(R.id.txt_login);

	}

	/**
	 * Replaces the stored entry that has the same skuid as pro and recomputes "cart_count" as the
	 * sum of counts. Stored [sku 3 ×5, sku 4 ×2] with pro sku 3 ×1 gives a count of 3. Null
	 * entries are dropped. On any exception the stored values are left as they were.
	 */
	private void updateCartJson(Productids pro , Context context) {
		try {
			SharedPreferences sp = context.getSharedPreferences("siren", 0);
			String cartJson = sp.getString( "cart_json", "[]");
			ObjectMapper om = new ObjectMapper();
			ArrayList<Productids> productidsArray = new ArrayList<Productids>();
			Productids[] resultArray = om.readValue(cartJson, Productids[].class);
			for (Productids temp : resultArray) {
				if (temp != null) {
					// Entries are matched by skuid, so every stored entry with that skuid is
					// replaced by the same pro object.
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
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("cart_json", cartJson1);
			editor.putInt("cart_count", cartCount);
			editor.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Builds the brand tree from a product list and returns its root, or null when the list is
	 * null or empty. Blank or null brands are rewritten in place to "☆" so they form one group.
	 * Brands are sorted by key and each brand's products by title. The first brand's node is the
	 * root, and later brand nodes are added as its children after the first brand's products.
	 */
	public Node getNodeByProductidsList(List<Productids> ls){
		Node node1 = null;
		if(ls != null && ls.size() > 0){
			int len = ls.size();
			for(int i = 0; i < len; i++){
				if(ls.get(i).getPinpai() == null || "".equals(ls.get(i).getPinpai())){
					ls.get(i).setPinpai("☆");
				}
			}
			Enumerable<Grouping<String, Productids>> lp = Linq4j.asEnumerable(ls).groupBy(new Function1<Productids, String>() {
                @Override
                public String apply(Productids arg0) {
                	return arg0.getPinpai();
                }
                }).orderBy(new Function1<Grouping<String, Productids>, String>() {
                    @Override
                    public String apply(Grouping<String, Productids> arg0) {
                    	return arg0.getKey();
                    }
                    });
			group.clear();
			lp.foreach(new Function1<Grouping<String, Productids>, String>() {
                @Override
                public String apply(Grouping<String, Productids> arg0) {
                	group.add(arg0.getKey());
                	return arg0.getKey();
                }
                });
			// Brands "B" and "A" give the group list ["A","B"]. Root "A" gets A's products, then
			// node "B" with B's products. addNode later flattens this to A, a1, a2, B, b1.
			for (int i = 0; i < group.size(); i++) {
				final String groupname = group.get(i);
				if(i == 0){
					Node n1 = new Node(groupname,false,null);
					node1 = n1;
					List<Productids> tp = Linq4j.asEnumerable(ls).where(new Predicate1<Productids>() {
	                    @Override
	                    public boolean apply(Productids arg0) {
	                    	return arg0.getPinpai().equals(groupname);
	                    }
	                    }).orderBy(new Function1<Productids, String>() {
	                        @Override
	                        public String apply(Productids arg0) {
	                        	return arg0.getTitle();
	                        }
	                        }).toList();
					len = tp.size();
					for (int m = 0; m < len; m++) {
						Boolean flag = false;
						// The second Node argument is true only for the last product of each brand
						// after sorting by title.
						if (m == len - 1) {
							flag = true;
						}
						Node n11 = new Node(groupname,flag,tp.get(m));
						n11.setParent(n1);
						n1.add(n11);
					}
				}else{
					Node n2 = new Node(groupname,false,null);
					List<Productids> tp = Linq4j.asEnumerable(ls).where(new Predicate1<Productids>() {
	                    @Override
	                    public boolean apply(Productids arg0) {
	                    	return arg0.getPinpai().equals(groupname);
	                    }
	                    }).orderBy(new Function1<Productids, String>() {
	                        @Override
	                        public String apply(Productids arg0) {
	                        	return arg0.getTitle();
	                        }
	                        }).toList();
					len = tp.size();
					for (int m = 0; m < len; m++) {
						Boolean flag = false;
						if (m == len - 1) {
							flag = true;
						}
						Node n11 = new Node(groupname,flag,tp.get(m));
						n11.setParent(n2);
						n2.add(n11);
					}
					// Later brands hang under the first brand's node, not under a separate root.
					node1.add(n2);
				}
			}
		}
		return node1;
	}
	
	/**
	 * Writes the products of all rows with a parent to preferences, with "cart_count" set to their
	 * count sum. With no such rows it writes an empty list and 0, which clears the stored cart.
	 */
	public void saveListDataToXML(){
		List<Productids> lstModel = new ArrayList<Productids>();
		int cartCount = 0;
		int len = 0;
		if(alls != null && alls.size() > 0){
			List<Node> ls = Linq4j.asEnumerable(alls).where(new Predicate1<Node>() {
                @Override
                public boolean apply(Node arg0) {
                	return arg0.getParent() != null;
                }
                }).toList();
			if(ls.size() > 0){
				lstModel.clear();
				len = ls.size();
				for(int i = 0; i< len; i++){
					lstModel.add(ls.get(i).getModel());
				}
				cartCount = Linq4j.asEnumerable(lstModel).sum(new IntegerFunction1<Productids>() {
                    @Override
                    public int apply(Productids arg0) {
                    	return arg0.getCount();
                    }
                    });
			}
		}
		try {
			SharedPreferences.Editor editor = mSharedPreferencesed.edit();
			ObjectMapper om = new ObjectMapper();
			String productidsJson = om.writeValueAsString(lstModel);
			editor.putString("cart_json", productidsJson);
			editor.putInt("cart_count", cartCount);
			editor.commit();

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Empty-state path: clears the stored cart, shows the empty panel and the login prompt only
	 * when logged out, notifies listeners of "com.siren.siren.add.cart" and releases one progress
	 * reference.
	 */
	public void showView() {
		clearLocalCart();
		relhasdata.setVisibility(View.GONE);
		linnodata.setVisibility(View.VISIBLE);
		if (CommUtils.isLogin(mContext)) {
			tp1.setVisibility(View.GONE);
			tp2.setVisibility(View.GONE);
			txt_login.setVisibility(View.GONE);
		} else {
			tp1.setVisibility(View.VISIBLE);
			tp2.setVisibility(View.VISIBLE);
			txt_login.setVisibility(View.VISIBLE);
		}
		mContext.sendBroadcast(new Intent("com.siren.siren.add.cart"));
		progressLayoutView.decreaseProgressRef();
	}

	/**
	 * Reads the stored cart, skipping null entries. A parse failure is logged and yields an empty
	 * list, because readValue throws before anything is added.
	 */
	private  ArrayList<Productids> getLocalData() {
		ArrayList<Productids> ls = new ArrayList<Productids>();
		ls.clear();
		try {
			String productidsJson = mSharedPreferencesed.getString("cart_json", "[]");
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

	// 获取服务器端购物车信息
	private void loadDataFromServer() {
		
		// The local cart is re-read on every load. Logged-in users fetch the server cart and merge
		// it; logged-out users use the local list as is and go through the delisting check.
		localData.clear();
		localData = getLocalData();
		if (CommUtils.isLogin(mContext)) {
			RequestHelper.ReadCar(mContext, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					// Each increase of the progress reference here is matched by decreases in
					// loadAdapter or ShowAndHide further down the chain.
					progressLayoutView.increaseProgressRef();
				}

				@Override
				public void onSuccess(String response) {
					serverData.clear();
					try {
						ObjectMapper om = new ObjectMapper();
						JsonNode jn = om.readTree(response);
						int retCode = jn.findValue("RetCode").asInt();
						if (retCode == 0) {
							JsonNode cart = jn.findValue("data");
							CartList[] resultArray = om.readValue(cart.toString(), CartList[].class);

							for (CartList cartModel : resultArray) {
								if (cartModel != null) {
									// Quantities above stock are lowered to the stock value.
									// parseInt throws on non-numeric text; the outer catch then
									// stops the loop, but the finally block still merges what was
									// collected.
									if (Integer.parseInt(cartModel.getPro_num()) > Integer.parseInt(cartModel.getKc())) {
										cartModel.setPro_num(cartModel.getKc());
									}
									serverData.add(new Productids(cartModel.getPro_id(), cartModel.getSkuid(), cartModel.getPro_img(),
											cartModel.getPro_title(), cartModel.getYs(), cartModel.getCm(), cartModel.getPric(),
											cartModel.getPro_num(), cartModel.getBrand_title(), cartModel.getBrand_id(), cartModel.getKc(),
											cartModel.getIs_baoshui(), cartModel.getZt(), cartModel.getIs_cx_price(), cartModel.getIs_cx_number(),
											cartModel.getIs_cx_stime(), cartModel.getIs_cx_etime(),cartModel.getSid()));
								}
							}
						}
					} catch (Exception e) {
						LogUtil.i("xx", "列表异常信息=" + e.toString());
					} finally {
						LogUtil.i("xx", "购物车结果=" + response);
						// Runs after both success and parse failure, so the merge and display
						// always continue. Passing false skips the delisting request and goes
						// straight to loadAdapter.
						productidsArray = combineList(localData, serverData);
						loadCheckXiaJia(false);
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					LogUtil.i("xx", "列表错误信息=" + error.toString());
					// On network failure the display is refreshed from alls, which initData has
					// already cleared, so the empty state is shown.
					ShowAndHide();
				}

				@Override
				public void onFinish() {
				}
			});
		} else {
			// Logged out: the local cart becomes the working list, and its ids are checked against
			// the server for delisted items.
			productidsArray.clear();
			productidsArray = localData;
			loadCheckXiaJia(true);
		}
	}

	/**
	 * Asks the server which product ids are delisted, removes them from productidsArray and
	 * rewrites the stored cart. onFinish runs after success or failure. It continues to the stock
	 * check when products remain, or shows the empty state otherwise.
	 */
	public void checkxiajia(String ids, final boolean isCheckXiaJia) {
		progressLayoutView.increaseProgressRef();
		RequestHelper.checkXiaJia(mContext, ids, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int retCode = Integer.valueOf(jsonObject.getString("RetCode"));
					if (retCode == 0) {
						String data = jsonObject.getString("data");
						if(!"[]".equals(data)){
							// A reply of ["12","30"] becomes "12,30" after brackets and quotes are
							// stripped. It is then split into ids 12 and 30.
							data = data.replace("[", "").replace("]", "").replace("\"", "");
							String[] ls;
							if(data.contains(",")){
								ls = data.split(",");
							}else{
								ls = new String[1];
								ls[0] = data;
							}
							for (int i = 0; i < productidsArray.size(); i++) {
								for(int m = 0; m < ls.length; m++){
									if (productidsArray.get(i).getId() == Integer.valueOf(ls[m])) {
										// Stepping i back after a removal re-checks the item that
										// shifted into this index.
										productidsArray.remove(i);
										i--;
										break;
									}
								}
							}
							try {
								SharedPreferences sp = mContext.getSharedPreferences("siren", 0);
								SharedPreferences.Editor editor = sp.edit();
								ObjectMapper om = new ObjectMapper();
								String productidsJsons = om.writeValueAsString(productidsArray);
								editor.putString("cart_json", productidsJsons);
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
				// 非空判断集合
				if (productidsArray != null && productidsArray.size() > 0) {
					checkAndSetStock(isCheckXiaJia);
				} else {
					showView();
				}
			}
		});
	}

	/**
	 * Sends one stock request per product, each keeping its index in h. A count above the reported
	 * stock is lowered to it and saved through updateCartJson. The finish handler for the last
	 * index reloads productidsArray from preferences and builds the adapter.
	 */
	public void checkAndSetStock(boolean isCheckXiaJia) {
		int len = productidsArray.size();
		for (int i = 0; i < len; i++) {
			final int h = i;
			RequestHelper.GetKcBySku(mContext, String.valueOf(productidsArray.get(i).getSkuid()), new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, String response) {
					try {
						ObjectMapper om = new ObjectMapper();
						JsonNode jn = om.readTree(response);
						int retCode = jn.findValue("RetCode").asInt();
						if (retCode == 0) {
							int serverStock = jn.findValue("data").asInt();
							if (productidsArray.get(h).getCount() > serverStock) {
								productidsArray.get(h).setCount(serverStock);
								updateCartJson(productidsArray.get(h),
												mContext);
							}
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					CommUtils.makeToast(mContext, "网络连接失败");
					// Each failed stock request releases one progress reference.
					progressLayoutView.decreaseProgressRef();
				}

				@Override
				public void onFinish() {
					// Only the handler whose index is the final position triggers the reload,
					// whenever its finish arrives.
					if (h == productidsArray.size() - 1) {
						try {
							String productidsJson = mSharedPreferencesed.getString("cart_json", "[]");
							ObjectMapper om = new ObjectMapper();
							Productids[] resultArray = om.readValue(productidsJson, Productids[].class);
							productidsArray.clear();
							for (int i = 0; i < resultArray.length; i++) {
								if (resultArray[i] != null) {
									productidsArray.add(resultArray[i]);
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

	// 购物车下架的数据
	public void loadCheckXiaJia(boolean isCheckXiaJia) {
		// When the check runs, the ids are joined into a JSON-like list. Ids 12 and 30 give
		// "12,30," and then "[12,30]" after the trailing comma is cut. An empty list goes straight
		// to ShowAndHide.
		int mCounts = productidsArray.size();
		String ids = "";
		if (mCounts > 0) {
			// 检查下架
			if (isCheckXiaJia) {
				for (int i = 0; i < mCounts; i++) {
					ids += productidsArray.get(i).getId() + ",";
				}
				if(ids.endsWith(",")){
					ids = ids.substring(0, ids.length()-1);
				}
				ids = "[" + ids + "]";
				checkxiajia(ids, isCheckXiaJia);
				// 不检查下架
			} else {
				loadAdapter();
			}
		} else {
			ShowAndHide();
		}
	}

	// 加载购物车列表
	public void loadAdapter() {
		// alls must be empty first because the TreeAdapter constructor appends every node of the
		// new tree to it.
		alls.clear();
		ta = new TreeAdapter(mContext,getNodeByProductidsList(productidsArray)); 
        ta.setCheckBox(true); 
        cartItemlistView.setAdapter(ta); 
        // Releases one progress reference; ShowAndHide on the next line releases another.
        progressLayoutView.decreaseProgressRef();
        ShowAndHide();
        // After a logged-in merge, the stored local cart is cleared and the merged list is pushed
        // to the server. Later loads then find localData empty and skip the upload.
        if (localData != null && localData.size() > 0 && CommUtils.isLogin(mContext)) {
                // 清空本地
                LogUtil.i("xx", "//清空本地 ");
                clearLocalCart();
                // 上传到服务器
                LogUtil.i("xx", "上传到服务器 ");
                asyncCart();
        }
}
	
	
	
	/**
	 * Uploads the whole working list as one setCart request. Products (id 10, sku 3, shop 0, count
	 * 2) and (id 11, sku 5, shop 7, count 1) give {"prodata":{"10|3|0":2,"11|5|7":1},"type":2}. An
	 * empty list sends nothing.
	 */
	public void asyncCart(){
		if (productidsArray != null && productidsArray.size() > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("{");
			sb.append("\"prodata\":");
			int len = productidsArray.size();
			for (int i = 0; i < len; i++) {
				Productids modle = productidsArray.get(i);
				String str;
				if (i == 0) {
					sb.append("{");
				}
				str = "\"" + modle.getId() + "|" + modle.getSkuid()+ "|" + modle.getShop_id() + "\":" + modle.getCount();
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
	}

	/**
	 * Merges the local cart into the server cart by skuid. A match takes the local count, lowered
	 * to the server stock: local 5 against stock 4 gives 4, and local 2 gives 2. A local item with
	 * no match is appended to the server list passed in, which is mutated. With one side empty,
	 * the other side is returned as a new list.
	 */
	public static ArrayList<Productids> combineList(List<Productids> local, List<Productids> server) {
		ArrayList<Productids> ls = new ArrayList<Productids>();
		ls.clear();
		int len = 0;
		if (local != null && local.size() > 0) {
			if (server != null && server.size() > 0) {
				len = local.size();
				for (int i = 0; i < len; i++) {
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
		}else{
			if (server != null && server.size() > 0) {
				ls.addAll(server);
			}
		}
		return ls;
	}

	/**
	 * Called on each resume; both panels stay hidden until loading decides which one to show.
	 */
	private void initData() {
		mCount = 0;
		alls.clear();
		relhasdata.setVisibility(View.GONE);
		linnodata.setVisibility(View.GONE);
		loadDataFromServer();
	}

	/**
	 * Overwrites the stored cart with an empty JSON array and a count of 0.
	 */
	private void clearLocalCart() {
		try {
			SharedPreferences.Editor editor = mSharedPreferencesed.edit();
			ObjectMapper om = new ObjectMapper();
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
	 * Hides the keyboard and detaches the last non-null fragment in the manager's list, which is
	 * also removed from that list. Unless coollocationDetail is set, it then broadcasts whether
	 * the foot bar should show, without animation.
	 */
	private void detach() {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(mView.getApplicationWindowToken(), 0);
		}
		List<Fragment> fragments = mFragmentManager.getFragments();
		Fragment fragment = null;

		int k;
		// Null entries are removed first so the last element picked below is a real fragment; k is
		// stepped back after each removal.
		for (k = 0; k < fragments.size(); k++) {
			if (fragments.get(k) == null) {
				fragments.remove(k);
				k--;
			}
		}
		fragment = fragments.get(fragments.size() - 1);
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		fragmentTransaction.detach(fragment);
		fragments.remove(fragment);
		fragmentTransaction.commitAllowingStateLoss();
		if (!coollocationDetail) {
			if (mShowFootbar) {
				Intent intent = new Intent("com.siren.siren.show.foot.bar");
				intent.putExtra("no_animation", true);
				mContext.sendBroadcast(intent);
			} else {
				Intent intent = new Intent("com.siren.siren.hide.foot.bar");
				intent.putExtra("no_animation", true);
				mContext.sendBroadcast(intent);
			}
		}
		for (k = 0; k < fragments.size(); k++) {
			if (fragments.get(k) == null) {
				fragmentTransaction = mFragmentManager.beginTransaction();
				fragments.remove(k);
				k--;
				fragmentTransaction.commitAllowingStateLoss();
			}
		}

	}

	/**
	 * Adapter over a list of titles; tapping any row opens the detail fragment for the single
	 * product id given to the constructor and asks for the foot bar to be hidden.
	 */
	private class TitleAdapter extends BaseAdapter {
		private List<String> images = null;
		private Context context;
		private String mProductid;

		public TitleAdapter(Context context, List<String> ls_huodong, String productid) {
			this.context = context.getApplicationContext();
			this.images = ls_huodong;
			this.mProductid = productid;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = (LayoutInflater.from(context)).inflate(R.layout.title_item, null, false);
				holder = new ViewHolder();
				holder.pinpai = (TextView) convertView.findViewById(R.id.tvTitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.pinpai.setText(images.get(position));
			holder.pinpai.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
					GoodsDetailFragment topicGoodsFragment = new GoodsDetailFragment();
					Bundle bundle = new Bundle();
					bundle.putString("goodsid", String.valueOf(mProductid));
					bundle.putBoolean("coollocationDetail", coollocationDetail);
					bundle.putBoolean("hide_footbar", false);
					topicGoodsFragment.setArguments(bundle);
					fragmentTransaction.add(R.id.main_content, topicGoodsFragment);
					fragmentTransaction.commit();
					Intent intent = new Intent("com.siren.siren.hide.foot.bar");
					intent.putExtra("hide_footbar", true);
					mContext.sendBroadcast(intent);

				}
			});

			return convertView;
		}

		private class ViewHolder {
			TextView pinpai;

		}

	}

	/**
	 * Applies an edit from the pop window to the row at cart_position. If the new skuid already
	 * has a row elsewhere, counts are merged into that row and the edited row is removed. For
	 * example, row 8 with sku 4 ×3 takes an edit of sku 4 ×2; stock 6 gives 5, while stock 4 is
	 * refused. Otherwise the row's model is replaced.
	 */
	@Override
	public void onClickOKPop(String flag, Productids productids, int cart_position) {
		// Any confirmation hides all_choice_layout before the flag is checked.
		setBackgroundBlack(all_choice_layout, 1);
		if (flag.equals("edit_cart")) {
			CommUtils.makeToast(mContext, "修改成功");
			LogUtil.i("xx", "oldid=" + alls.get(cart_position).getModel().getSkuid());
			LogUtil.i("xx", "newid=" + productids.getSkuid());
			int newSkuid = productids.getSkuid();
			int newCount = productids.getCount();
			Productids model = null;
			int h = -1;
			int len = alls.size();
			for(int i = 0; i < len; i++){
				// The first row whose product has the new skuid is used; header rows are skipped
				// because their model is null.
				if(alls.get(i).getModel() != null && alls.get(i).getModel().getSkuid() == newSkuid){
					h = i;
					model = alls.get(i).getModel();
					break;
				}
			}
			if (alls.get(cart_position).getModel().getSkuid() != newSkuid && h >= 0) {
				int count = model.getCount() + newCount;
				if (count > model.getStock()) {
					CommUtils.makeToast(mContext, "库存数不足,请重新选择");
					return;
				}
				model.setCount(count);
				alls.get(h).setModel(model);
				alls.remove(cart_position);
			} else {
				alls.get(cart_position).setModel(productids);
				int stock = productids.getStock();
				LogUtil.i("xx", "stock3=" + stock + ",skuid=" + productids.getSkuid());
			}
			// The edited list is written to preferences whether or not the user is logged in.
			saveListDataToXML();
			ta.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The cart is fully reloaded on every resume, so changes made on other screens show up.
		initData();
	}

	@Override
	public void onDestroyView() {
		super.onDetach();
		Log.i("xx", "cart—" + " ondestory");
		// The callback runs only when the fragment was built with the callback constructor.
		if (mFragmentCallBack != null) {
			mFragmentCallBack.setOnCallBack();
		}
	}

	/**
	 * Marks the last row of each group, in alls order, with setLastByGroup(true). It is used after
	 * deletions so a new last row gets the flag. Groups come from getGroupName, so a brand header
	 * and its products fall in one group. Flags already set on other rows are not cleared.
	 */
	public void checkalls() {
		if (alls != null && alls.size() > 0) {
			Enumerable<Grouping<String, Node>> lp = Linq4j.asEnumerable(alls).groupBy(
			new Function1<Node, String>() {
                @Override
                public String apply(Node arg0) {
                	return arg0.getGroupName();
                }
                }).orderBy(new Function1<Grouping<String, Node>, String>() {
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
			if (tp_group != null && tp_group.size() > 0) {
				for (int i = 0; i < tp_group.size(); i++) {
					final String groupname = tp_group.get(i).toString(); 
					List<Node> tp = Linq4j.asEnumerable(alls).where(new Predicate1<Node>() {
	                    @Override
	                    public boolean apply(Node node) {
	                    	return node.getGroupName().equals(groupname);
	                    }
	                    }).toList();
					if (tp.size() > 0) {
						// If group A's rows sit at positions 0, 1 and 2 and position 2 was
						// deleted, position 1 is flagged.
						int index = alls.indexOf(tp.get(tp.size() - 1));
						alls.get(index).setLastByGroup(true);
					}
				}
			}
		}
	}

	/**
	 * Sends the given JSON text to the server cart; the result is only logged, and failures are
	 * ignored.
	 */
	public void setCart(String prodata) {
		LogUtil.i("xx", "prodata=" + prodata);
		RequestHelper.setCart(mContext, prodata, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				LogUtil.i("xx", "购物车设置结果=" + response);
				try {
					ObjectMapper om = new ObjectMapper();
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
	 * Sends a delete request for the given JSON text; only the response is logged.
	 */
	public void delCart(String prodata) {
		RequestHelper.delCart(mContext, prodata, new AsyncHttpResponseHandler() {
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
	 * Shows the list panel when alls has rows, or else the empty panel with the login prompt for
	 * logged-out users plus the "add.cart" broadcast. Every call releases one progress reference.
	 */
	public void ShowAndHide() {
		if (alls != null && alls.size() > 0) {
			relhasdata.setVisibility(View.VISIBLE);
			linnodata.setVisibility(View.GONE);
		} else {
			mContext.sendBroadcast(new Intent("com.siren.siren.add.cart"));
			relhasdata.setVisibility(View.GONE);
			linnodata.setVisibility(View.VISIBLE);
			if (CommUtils.isLogin(mContext)) {
				tp1.setVisibility(View.GONE);
				tp2.setVisibility(View.GONE);
				txt_login.setVisibility(View.GONE);
			} else {
				tp1.setVisibility(View.VISIBLE);
				tp2.setVisibility(View.VISIBLE);
				txt_login.setVisibility(View.VISIBLE);
			}
		}
		progressLayoutView.decreaseProgressRef();
	}

	// 判断品牌已选商品是否满99元包邮
	public boolean isBaoYou(final String brand) {
		// Sums the regular price times count of the checked product rows of one brand and reports
		// whether it reaches 99. Price 45.5 × 2 = 91 gives false, and × 3 = 136.5 gives true. Any
		// exception, such as a null model, gives false.
		boolean bEnough = false;
		try {
			double totalPrice = Linq4j.asEnumerable(alls).where(new Predicate1<Node>() {
                @Override
                public boolean apply(Node arg0) {
                	return arg0.getParent() != null && arg0.isChecked() && arg0.getModel().getPinpai().equals(brand); 
                }
                }).sum(new BigDecimalFunction1<Node>() {
                    @Override
                    public BigDecimal apply(Node arg0) {
                    	return ArithUtil.mulBigDecimal(arg0.getModel().getPrice(), Double.valueOf(arg0.getModel().getCount()));
                    }
                    }).doubleValue();
			if (totalPrice >= 99) {
				bEnough = true;
			}
		} catch (Exception e) {
		}
		return bEnough;
	}

	/**
	 * Shows the total count and total price of the checked product rows. A product whose promotion
	 * count n is above 0 pays the promotion price for n units and the regular price for the rest.
	 * For example, price 10, promotion 8 for 3 units and count 5 give 24 + 20 = 44. With count
	 * below n, every unit takes the promotion price, so count 2 gives 16. Otherwise the cost is
	 * count × price.
	 */
	public void setTotalCountAndToalPrice() {
		int selectCheckedCount = Linq4j.asEnumerable(alls).where(new Predicate1<Node>() {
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
		double totalPrice = Linq4j.asEnumerable(alls).where(new Predicate1<Node>() {
            @Override
            public boolean apply(Node arg0) {
            	return arg0.getParent() != null && arg0.isChecked();
            }
            }).sum(new DoubleFunction1<Node>() {
				@Override
				public double apply(Node arg0) {
					double add = 0.0;
					if (arg0.getModel().getIs_cx_number() > 0 && arg0.getModel().getCount() >= arg0.getModel().getIs_cx_number()) {
						BigDecimal cxTotalPrice = ArithUtil.mulBigDecimal(arg0.getModel().getIs_cx_price(), Double.valueOf(arg0.getModel().getIs_cx_number()));
						BigDecimal no_cx_TotalPrice = ArithUtil.mulBigDecimal(arg0.getModel().getPrice(), Double.valueOf(arg0.getModel().getCount() - arg0.getModel().getIs_cx_number()));
						add = ArithUtil.add(cxTotalPrice.doubleValue(), no_cx_TotalPrice.doubleValue());
					} else if (arg0.getModel().getIs_cx_number() > 0) {
						add = ArithUtil.mulBigDouble(arg0.getModel().getIs_cx_price(), Double.valueOf(arg0.getModel().getCount()).doubleValue());
					} else {
						add = ArithUtil.mulBigDouble(arg0.getModel().getPrice().doubleValue(), Double.valueOf(arg0.getModel().getCount()).doubleValue());
					}
					return add;
				}
			});
		totalPriceView.setText("￥" + ArithUtil.doubleToString(totalPrice));
	}

	/**
	 * Mode 0 shows the view, mode 1 hides it, and any other value leaves it unchanged.
	 */
	public void setBackgroundBlack(View view, int what) {
		switch (what) {
		case 0:
			view.setVisibility(View.VISIBLE);
			break;
		case 1:
			view.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	
	/**
	 * Adapter whose rows are the entries of alls. The constructor flattens the tree into alls in
	 * pre-order, so each brand header is followed by its products and getView reads rows by
	 * position from that list.
	 */
	public class TreeAdapter extends BaseAdapter { 
        private LayoutInflater lif; 
        private Context con; 
        private boolean hasCheckBox = true; 
        public TreeAdapter(Context context, Node rootNode) { 
                con = context; 
                lif = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
                addNode(rootNode); 
        } 
        /**
         * Pre-order walk: a node is appended before its children, which gives the row order of the
         * list.
         */
        private void addNode(Node node){ 
            	alls.add(node); 
                if(!node.isLeaf()){ 
                        for(int i=0;i< node.getChildren().size();i++){ 
                        	Node n = (Node)(node.getChildren().get(i));
                        	addNode(n);
                        }
                        
                } 
        } 
        
        /**
         * Sets the check state on a node and, recursively, on its children. It stops at the first
         * child whose parent is null.
         */
        private void checkNode(Node node,boolean isChecked){ 
            node.setChecked(isChecked); 
            for(int i=0;i<node.getChildren().size();i++){
            	Node n =  (Node)(node.getChildren().get(i)); 
            	if(n.getParent() != null){
            		checkNode(n,isChecked); 
            		
            	}else{
            		break; 
            	}
            }
        } 
        
        /**
         * Re-derives a parent's check state from its children after a change, then walks upward.
         * Level 0 stops the walk. Only children with a parent are counted, and the node is checked
         * only when all of them are checked. Checking the third of three products checks the brand
         * header, while unchecking one unchecks it.
         */
        private void checkNodes(int level,Node n){ //勾选节点 
            if(level != 0){ 
                        List<Node> pj_list = n.getChildren();//找到由根节点分开的下一层的子节点集合 
                        pj_list = Linq4j.asEnumerable(pj_list).where(new Predicate1<Node>() {
                            @Override
                            public boolean apply(Node arg0) {
                            	return arg0.getParent() != null;
                            }
                            }).toList();
                        int k = 0;
                        for(int i =0;i<pj_list.size();i++)
                        { 
                                //遍历子节点，如果发现已经处于选中状态了，就给局部变量k+1. 
                                if(pj_list.get(i).isChecked()==true)
                                {
                                	k++;
                                }
                        } 
                        //如果被选中的分支等于这个父节点下的自己子节点的个数 
                        if(k==pj_list.size()){
                        	n.setChecked(true);
                        }else{
                        	n.setChecked(false);
                        }
                        //获取上级节点的级数 
                        int levels = n.getLevel();  
                        //找到自己的父节点 
                        Node np = n.getParent(); 
                        if(np != null){
                        	//递归调用。这里必须是递归 
                            checkNodes(levels,np);  
                        }
                        
                } 
        } 

        public void setCheckBox(boolean hasCheckBox) { 
          this.hasCheckBox=hasCheckBox; 
        } 

        @Override
        public int getCount() { 
                return  alls.size(); 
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
         * Binds a row from alls. The position is written into txtposition, and listeners look up
         * their row from that text when they run, which on a recycled view is the row bound last.
         * The checkbox listener is attached once at inflation and finds its node through the view
         * tag.
         */
        @Override 
        public View getView(final int positions, View view, ViewGroup parent) { 
                ViewHolder holder = null; 
                if(view == null){ 
                    view = lif.inflate(R.layout.cart_new_fragment_item, null);
                    holder = new ViewHolder();
                    //获取到上面布局中的所有组件 
                    holder.chbSelect = (ImageView)(view.findViewById(R.id.imgSelectAll)); 
                    holder.viewlin_xx = (View) view.findViewById(R.id.viewlin_xx);
                    holder.viewlin_sx = (View) view.findViewById(R.id.viewlin_sx);
                    holder.tvZiTi = (View) view.findViewById(R.id.ivZiTi);
                    holder.txtbrand = (TextView)view.findViewById(R.id.txtbrand);
                    holder.txtbaoyou = (TextView)view.findViewById(R.id.txtbaoyou);
                    holder.relcontent1 = (RelativeLayout)view.findViewById(R.id.relcontent1);
                    holder.image = (ImageView)view.findViewById(R.id.product_iv);
                    holder.image2 = (ImageView)view.findViewById(R.id.image2);
                    view.findViewById(R.id.colorNameIV).setVisibility(View.GONE);
                    holder.relinfo = (RelativeLayout)view.findViewById(R.id.relinfo);
                    holder.pinpai = (TextView)view.findViewById(R.id.tvTitle);
                    holder.tvPrice = (TextView)view.findViewById(R.id.tvPrice);
                    holder.tvCXTab = (TextView)view.findViewById(R.id.tvCXTab);
                    holder.colorname = (TextView)view.findViewById(R.id.colorname);
                    holder.left = (ImageView)view.findViewById(R.id.minusIv);
                    holder.right = (ImageView)view.findViewById(R.id.addIv);
                    holder.count = (RFEditText)view.findViewById(R.id.count);
                    holder.txtdel = (TextView)view.findViewById(R.id.txtdel);
                    holder.relparent=(RelativeLayout)view.findViewById(R.id.relparent);
                    holder.viewGrey = (View) view.findViewById(R.id.view_grey);
                    holder.txtposition=(TextView)view.findViewById(R.id.txtposition);
                    //根据标记来切换选择框的状态 
                    holder.chbSelect.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                        	  boolean isChecked = false;
                              // The tag holds the node and its checked flag as last bound or
                              // toggled; each bind resets it.
                              Object[] obj = (Object[])((Object[])v.getTag()); 
                              Node n = (Node)obj[0]; 
                              isChecked = (Boolean)obj[1]; 
                              if(isChecked){  
                                  isChecked = false;
                                  ((ImageView)v).setTag(new Object[]{n,Boolean.valueOf(isChecked)});
                              }else{  
                                  isChecked = true;
                                  ((ImageView)v).setTag(new Object[]{n,Boolean.valueOf(isChecked)}); 
                              }  
                              //设置当前节点及其子节点的选中状态 
                              checkNode(n,isChecked); 
                              // The node's new state is pushed down to its children first, then
                              // the parents are re-derived from the bottom up.
                              checkNodes(n.getLevel(), n.getParent()); 
                              ta.notifyDataSetChanged(); 
                        } 
                      }); 
                    view.setTag(holder); 
                }else{ 
                    // Each bind adds a new text watcher, so the old ones are cleared here;
                    // otherwise a recycled row's watchers would write counts into rows it no
                    // longer shows.
                    holder = (ViewHolder)view.getTag(); 
                    //把布局文件里面的EditText中的 事件源清空掉， 
                     holder.count.clearTextChangedListeners(); 
                } 
                final ViewHolder holder1 = holder;
                holder.txtposition.setText(String.valueOf(positions));
                Node n = alls.get(Integer.valueOf(holder.txtposition.getText().toString())); 
                final Productids productids = n.getModel();
                if(n!=null){ 
                    //设置选择框的状态 
                	if(n.isChecked()){
                		holder.chbSelect.setImageResource(R.drawable.check_boxed);
                	}else{
                		holder.chbSelect.setImageResource(R.drawable.check_box_false);
                	}
                	
                    holder.chbSelect.setTag(new Object[]{n,Boolean.valueOf(n.isChecked())}); 
                    if(n.hasCheckBox() && hasCheckBox){ 
                                holder.chbSelect.setVisibility(View.VISIBLE); 
                    }else{ 
                            holder.chbSelect.setVisibility(View.GONE); 
                    }
                    // Level 0 rows are drawn as brand headers with the free-shipping note; other
                    // rows show product content.
                    if(n.getLevel() == 0){
                    	holder.txtbrand.setVisibility(View.VISIBLE);
                		holder.relcontent1.setVisibility(View.GONE);
                		holder.image.setVisibility(View.GONE);
                		holder.image2.setVisibility(View.GONE);
                		holder.tvZiTi.setVisibility(View.GONE);
                		if(isBaoYou(n.getGroupName())){
                			holder.txtbaoyou.setText("(单品牌已满99元，已包邮)");
                		}else{
                			holder.txtbaoyou.setText("(单品满99元包邮)");
                		}
                        holder.txtbaoyou.setVisibility(View.VISIBLE);
                        holder.relinfo.setOnClickListener(new View.OnClickListener() {
                			@Override
                			public void onClick(View v) {
                				// Tapping a header opens that brand's goods list. The brand data
                				// comes from the row after the header, which is the brand's first
                				// product in alls order.
                				if(productids == null && alls.get(Integer.valueOf(holder1.txtposition.getText().toString())).getChildren().size() > 0){
                					final Productids pu = alls.get(Integer.valueOf(holder1.txtposition.getText().toString()) + 1).getModel();
                					FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                					GoodsListFragment fragment = new GoodsListFragment();
                					Bundle bundle = new Bundle();
                					bundle.putString("topic", "brand");
                					bundle.putBoolean("hide_footbar", false);
                					bundle.putBoolean("coollocationDetail", coollocationDetail);
                					BrandGroup model = new BrandGroup(pu.getPinpaiid(),pu.getPinpai(), pu.getImage());
                					bundle.putSerializable("brand_group", model);
                					fragment.setArguments(bundle);
                					fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left, R.anim.in_from_left,R.anim.in_from_right);
                					fragmentTransaction.add(R.id.main_content, fragment);
                					fragmentTransaction.commitAllowingStateLoss();
                					if(!coollocationDetail){
                						Intent intent = new Intent("com.siren.siren.hide.foot.bar");
                						intent.putExtra("no_animation", true);
                						mContext.sendBroadcast(intent);
                					}
                				}
                			}
                		  });
                    }else{
                		holder.relcontent1.setVisibility(View.VISIBLE);
                		holder.txtbrand.setVisibility(View.GONE);
                		holder.image.setVisibility(View.VISIBLE);
                		holder.image2.setVisibility(View.VISIBLE);
                		holder.txtbaoyou.setVisibility(View.GONE);
                		if(productids.getZt() == 1){
                			holder.tvZiTi.setVisibility(View.VISIBLE);
                		}else{
                			holder.tvZiTi.setVisibility(View.GONE);
                		}

	            	}
                    holder.txtbrand.setText(n.getGroupName());
                    // The grey spacer separates brands, so it is shown above every header except
                    // the one in the first row.
                    if(n.getLevel() == 0 && Integer.valueOf(holder.txtposition.getText().toString()) != 0){
                    	holder.viewGrey.setVisibility(View.VISIBLE);
                    }else{
                    	holder.viewGrey.setVisibility(View.GONE);
                    }
                    if(n.getLevel() == 0){
                    	holder.viewlin_sx.setVisibility(View.VISIBLE);
                    	holder.viewlin_xx.setVisibility(View.GONE);
                    }else{
                    	holder.viewlin_sx.setVisibility(View.GONE);
                    	if(n.isLastByGroup()){
                    		holder.viewlin_xx.setVisibility(View.GONE);
                    	}else{
                    		holder.viewlin_xx.setVisibility(View.VISIBLE);
                    	}
                    }
                    // The delete button appears only on the last row of the whole list, and only
                    // when that row is flagged last of its group.
                    if(Integer.valueOf(holder.txtposition.getText().toString()) == alls.size() - 1 && n.isLastByGroup()){
                         holder.viewlin_sx.setVisibility(View.VISIBLE);
                      holder.txtdel.setVisibility(View.VISIBLE);
                    }else{
                      holder.txtdel.setVisibility(View.GONE);
                    }
                 // Totals are recomputed on every row bind, so they follow any change that
                 // triggers notifyDataSetChanged.
                 setTotalCountAndToalPrice();
                 if(productids != null){
                ImageLoaderUtil.loadImgNoRest(productids.getImage(), holder.image);
                holder.relparent.setOnClickListener(new OnSingleClickListener() {
					@Override
					public void OnSingleClick(View v) {
						FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction(); 
						GoodsDetailFragment topicGoodsFragment = new GoodsDetailFragment();
						Bundle bundle = new Bundle();
						bundle.putString("goodsid", String.valueOf(productids.getId()));
						bundle.putBoolean("hide_footbar", false);
						bundle.putBoolean("coollocationDetail", coollocationDetail);
						topicGoodsFragment.setArguments(bundle);
						fragmentTransaction.setCustomAnimations(R.anim.out_from_right,R.anim.out_from_left, R.anim.in_from_left,R.anim.in_from_right);
						fragmentTransaction.add(R.id.main_content, topicGoodsFragment);
						fragmentTransaction.commitAllowingStateLoss();
						Intent intent = new Intent("com.siren.siren.hide.foot.bar");
						intent.putExtra("hide_footbar", true);
						mContext.sendBroadcast(intent);
						
					}
		    });
                holder.colorname.setText("规格：" + productids.getSize()
						+ "、" + productids.getColorname());
				BigDecimal b1 = new BigDecimal(Double.toString(productids
						.getPrice().doubleValue()));
				holder.tvPrice.setText(String.valueOf("￥"
						+ ArithUtil.doubleToString(b1.doubleValue())));
				
				holder.count.setText(String.valueOf(productids.getCount()));

				if (StringUtil.isNotBlank(productids.getTitle())) {
					holder.pinpai.setText(productids.getTitle());
				} else {
					holder.pinpai.setText("");
				}

				holder.pinpai.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FragmentTransaction fragmentTransaction = mFragmentManager
								.beginTransaction(); 
						GoodsDetailFragment topicGoodsFragment = new GoodsDetailFragment();
						Bundle bundle = new Bundle();
						bundle.putString("goodsid",
								String.valueOf(productids.getId()));
						bundle.putBoolean("hide_footbar", false);
						bundle.putBoolean("coollocationDetail",
								coollocationDetail);
						topicGoodsFragment.setArguments(bundle);
						fragmentTransaction.add(R.id.main_content,
								topicGoodsFragment);
						fragmentTransaction.commit();
						Intent intent = new Intent("com.siren.siren.hide.foot.bar");
						intent.putExtra("hide_footbar", true);
						mContext.sendBroadcast(intent);
					}
				});
				// An active promotion needs both a positive price and a positive unit count; the
				// shown price then switches to the promotion price.
				if (productids.getIs_cx_price() > 0.0
						&& productids.getIs_cx_number() > 0) {
					BigDecimal b11 = new BigDecimal(Double.toString(productids
							.getIs_cx_price()));
					holder.tvPrice.setText(String.valueOf("￥"
							+ ArithUtil.doubleToString(b11.doubleValue())));
					holder.tvCXTab.setVisibility(View.VISIBLE);
					holder.tvCXTab.setText("购买前" + productids.getIs_cx_number()
							+ "件享受折扣价￥"
							+ ArithUtil.doubleToString(b11.doubleValue())
							+ ",超出数量以结算为准");
				} else {
					holder.tvCXTab.setVisibility(View.GONE);
				}
              }
           }
                // Deletes every checked row, headers included, after confirmation. Remaining group
                // ends are re-flagged. Logged-in users send the product rows to delCart as
                // "id|sku|shop" strings, e.g. {"prodata":["10|3|0","11|5|7"]}. Logged-out users
                // have the remaining rows saved to preferences instead.
                holder.txtdel.setOnClickListener(new View.OnClickListener() {
                					@Override
                					public void onClick(View v) {
                						final List<Node> ls = Linq4j.asEnumerable(alls).where(new Predicate1<Node>() {
                		                    @Override
                		                    public boolean apply(Node arg0) {
                		                    	return arg0.isChecked();
                		                    }
                		                    }).toList();
                						if (ls != null && ls.size() > 0) {
                							new AlertDialog.Builder(mContext).setTitle("提示").setMessage("确定要删除吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                										@Override
                										public void onClick(DialogInterface dialog, int which) {
                											alls.removeAll(ls);
                											checkalls();
                											ta.notifyDataSetChanged();
                											ShowAndHide();
                											CommUtils.makeToast(mContext, "删除成功");
                											if (CommUtils.isLogin(mContext)) {
                												StringBuilder sb = new StringBuilder();
                												StringBuilder str = new StringBuilder();
                												str.append("[");
                												int len = ls.size();
                												for (int i = 0; i < len; i++) {
                													if(ls.get(i).getModel() != null){
                														String tp_str = "\"" + ls.get(i).getModel().getId()+ "|"
																					+ ls.get(i).getModel().getSkuid() + "|"
																					+ ls.get(i).getModel().getShop_id() + "\"";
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
                												LogUtil.i("xx", "购物车多数据删除请求=" + sb.toString()); 
                												delCart(sb.toString());
                											} else {
                												saveListDataToXML();
                											}
                										}
                									}).setNegativeButton("取消", null).show();
                						} else {
                							CommUtils.makeToast(mContext, "请先选择要删除商品");
                						}
                					}
                				});
                      // Minus button. With stock 0 it only shows a toast. A count above 1 is
                      // lowered by one, and the text watcher then stores it. A count of "", "0" or
                      // "1" instead offers to delete the row.
                      holder.left.setOnClickListener(new OnSingleClickListener() {
            					@Override
            					public void OnSingleClick(View v) {
            						if (productids.getStock() != 0) {
            							String text = holder1.count.getText().toString().trim();
            							if (!text.equals("") && !"0".equals(text) && !"1".equals(text)) {
            								Integer count = Integer.valueOf(text) - 1;
            								holder1.count.setText(String.valueOf(count));
            								holder1.count.setSelection(holder1.count.getText().toString().length());
            							} else {// 删除商品
            								new AlertDialog.Builder(mContext).setTitle("提示").setMessage("确定要删除该商品吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            											@Override
            											public void onClick(DialogInterface dialog, int which) {
            												// Deletion works on the row's parent. From the
            												// parent's child list it removes the first child
            												// whose group name equals this row's, then counts
            												// the children that still have a parent. The row is
            												// then removed from alls and group ends are
            												// re-flagged.
            												final Node d = alls.get(Integer.valueOf(holder1.txtposition.getText().toString())).getParent();
            												if(d != null){
            													List<Node> ld = d.getChildren();
            													List<Node> tp_ld = Linq4j.asEnumerable(ld).where(new Predicate1<Node>() {
            	                		                    @Override
            	                		                    public boolean apply(Node arg0) {
            	                		                    	return arg0.getGroupName().equals(alls.get(Integer.parseInt(holder1.txtposition.getText().toString())).getGroupName());
            	                		                    }
            	                		                    }).toList();
            													if(tp_ld.size() > 0){
            														int index = ld.indexOf(tp_ld.get(0));
            														ld.remove(index);
            													}
            													
            													List<Node> ld2 = d.getChildren();
            													int groupCount = Linq4j.asEnumerable(ld2).where(new Predicate1<Node>() {
            	                		                    @Override
            	                		                    public boolean apply(Node arg0) {
            	                		                    	return arg0.getParent() != null;
            	                		                    }
            	                		                    }).count();
            													alls.remove(Integer.parseInt(holder1.txtposition.getText().toString()));
            													checkalls();
            													ta.notifyDataSetChanged();
            													ShowAndHide();
            													// With no products left under the parent, the first
            													// row carrying the parent's group name, its header,
            													// is removed too.
            													if(groupCount == 0){
            														List<Node> ls =  Linq4j.asEnumerable(alls).where(new Predicate1<Node>() {
            		                		                    @Override
            		                		                    public boolean apply(Node arg0) {
            		                		                    	return arg0.getGroupName().equals(d.getGroupName());
            		                		                    }
            		                		                    }).toList();
            														if(ls.size() > 0){
            															int index = alls.indexOf(ls.get(0));
            															alls.remove(index);
            	          											    ta.notifyDataSetChanged();
            	          											    ShowAndHide();
            														} 
            													}
            												
            												CommUtils.makeToast(mContext, "删除成功");
            												if (CommUtils.isLogin(mContext)) {
            													StringBuilder sb = new StringBuilder();
            													// The single-row delete request sends "id|sku"
            													// without the shop id, e.g. {"prodata":["10|3"]}.
            													String str = "[\"" + (productids.getId() + "|" + productids.getSkuid()) + "\"]";
            													sb.append("{");
            													sb.append("\"prodata\":");
            													sb.append(str);
            													sb.append("}");
            													LogUtil.i("xx", "购物车单数据删除请求=" + sb.toString()); 
            													delCart(sb.toString());
            												} else {
            													saveListDataToXML();
            												}
            											
            												
            												}
            											}
            										}).setNegativeButton("取消", null).show();
            							}
            						} else {
            							CommUtils.makeToast(mContext, "库存数为0");
            						}
            					}
            				  });
                      // Plus button. A blank field counts as 0, and the count rises by one until
                      // it reaches stock; at stock the same value is written back with a toast.
                      // Setting the text triggers the watcher, which stores the result.
                      holder.right.setOnClickListener(new OnSingleClickListener() {
            					@Override
            					public void OnSingleClick(View v) {
            					
            						if (productids.getStock() != 0) {
            							String text = holder1.count.getText().toString().trim();
            							int stock =  productids.getStock();
            							Integer count = "".equals(text) ? 0 : Integer.valueOf(text);
            							if (count >= stock) {
            								CommUtils.makeToast(mContext, "库存数不足");
            							} else {
            								count = count + 1;
            							}
            							holder1.count.setText(String.valueOf(count));
            							holder1.count.setSelection(holder1.count.getText().toString().length());
            						} else {
            							CommUtils.makeToast(mContext, "库存数为0");
            						}
            					}
            				  });
                      holder.count.addTextChangedListener(new TextWatcher() {
            					@Override
            					public void onTextChanged(CharSequence s, int start, int before, int count) {
            					}

            					@Override
            					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            					}

            					@Override
            					public void afterTextChanged(Editable s) {
            						// "0" is forced to 1 when stock is positive, and blank is treated as 1 without
            						// changing the text. A value above stock is lowered to stock,
            						// e.g. stock 4 and "7" become 4. setText here re-enters the
            						// watcher once with the corrected value, which then passes.
            						// The count is written to the row at txtposition. It is then
            						// pushed as {"prodata":{"10|3":4},"type":2} when logged in, or
            						// saved locally otherwise.
            						String text = holder1.count.getText().toString();
            						int count = 1;
            						int stock =  productids.getStock();
            						LogUtil.i("xx", "stock=" + stock);
            						if ("0".equals(text) && stock > 0) {
            							holder1.count.setText("1");
            							count = 1;
            							text = "1";
            						} 
            						if(!text.equals("")){
            							count = Integer.valueOf(text);
            						}
            						if (count > stock) {
            							CommUtils.makeToast(mContext, "库存数不足");
            							holder1.count.setText(String.valueOf(stock));
            							count = stock; 
            						} 
            						alls.get(Integer.valueOf(holder1.txtposition.getText().toString())).getModel().setCount(count);
            						ta.notifyDataSetChanged();
            						holder1.count.setSelection(holder1.count.getText().toString().length());
            						setTotalCountAndToalPrice();
            						if (CommUtils.isLogin(mContext)) {
            							StringBuilder sb = new StringBuilder();
            							String str = "{\"" + (productids.getId() + "|" + productids.getSkuid()) + "\":"
            									+ count + "}";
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
         * Holds the row's views so recycled rows skip the findViewById lookups; txtposition
         * carries the row index that listeners read back.
         */
        public class ViewHolder { 
            InnerListView scroll_pinpai;
            TextView txtbrand,txtbaoyou;//品牌
            RelativeLayout relcontent1,relparent,relinfo;//内容部分
            ImageView image, image2, left, right;
            TextView pinpai, tvPrice, tvCXTab, colorname;
            RFEditText count;
            TextView txtdel,txtposition;
            View viewlin_xx;//品牌上下的细线  商品间的细线 
            View viewlin_sx;//品牌间的粗线
            View tvZiTi;  //自提关联显示
            View viewGrey;//品牌之间的灰线
            ImageView chbSelect;
        } 
        
}

	
}
