/*
 * Shows one order's details and lets the user act on it according to its numeric order state: pay,
 * cancel, confirm receipt, delete, reorder, request a return, review items, follow shipments and
 * use gift codes. The order comes either as a serialized OrderObj extra or from
 * RequestHelper.getOrderByID. Either way it goes through mergeBrandAndSetProductPostage, which
 * regroups items by brand and assigns postage, then through showView and updateView, which fill
 * the header and rebuild the ProductidsAdapter list. The adapter reads the shared mOrderObj for
 * every row and also switches activity-level views such as mBottomLine and the return panel.
 * Server replies, payment flows and child activities come back through callbacks or
 * onActivityResult, which then refetch the order, change it locally or close the screen.
 */
package com.Valvifen.Siren.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Valvifen.Siren.Models.OrderObj;
import com.Valvifen.Siren.Models.Productids;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.dialog.PresentCrabDialog;
import com.Valvifen.Siren.dialog.PresentCrabDialog.IPresentCrab;
import com.Valvifen.Siren.telecom.Telecom;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.StringUtil;
import com.Valvifen.Siren.util.wxpay.WXPay;
import com.Valvifen.Siren.view.BounceListView;
import com.Valvifen.Siren.view.OnDoubleClickListener;
import com.Valvifen.Siren.view.OnSingleClickListener;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.alipay.android.AlipayPay;
import com.alipay.android.AlipayPay.PayCallback;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class OrderDetailActivity extends BaseActivity {
	/**
	 * Request code for RejectOrderActivity. A RESULT_OK reply makes this screen return RESULT_OK
	 * itself and close.
	 */
	public static final int REJECT = 100;

	/**
	 * Static, so a value stored here is visible to every instance in the process. onCreate resets
	 * it to -10000. onResume refetches the order only when it reads 0, then resets it again so the
	 * refetch happens once.
	 */
	public static int WXPAY_RESULT_STATE = -10000;

	/**
	 * Bundle key under which the chosen Productids is handed to PresentCrabActivity.
	 */
	public static String PRODUCT = "product";

	/**
	 * Request code for PresentCrabActivity. Its RESULT_OK reply is accepted in onActivityResult
	 * but triggers nothing.
	 */
	private final int PRESENT_CRAB = 123;

	/**
	 * Preferences file "siren". It supplies user_id and add_order_stay, and receives
	 * select_pay_which when a payment method is picked.
	 */
	private SharedPreferences mSharedPreferences;

	private TextView mTotalPrice = null;
	private TextView mOrderTime = null;
	private TextView mOrderIDView = null;
	private Button mActionBtn = null;
	private ProgressLayoutView mProgressLayoutView = null;
	private TextView mConsigneeName = null;
	private TextView mConsigneeAddresss = null;
	private TextView mConsigneeMobile = null;
	private TextView mPrivilege;

	private ImageView mRejectedBtn = null;
	private ImageView mDelOrderView = null;

	private LinearLayout mRejectedLL = null;
	private LinearLayout mDelOrdeLL = null;

	/**
	 * The order on screen. It stays null until an extra or a successful fetch supplies it, and
	 * getOrderData replaces it wholesale. The adapter, the merge step and every click handler read
	 * this one field, so after a refetch any later tap acts on the new data.
	 */
	private OrderObj mOrderObj = null;

	/**
	 * Order id from the launching intent. The refetch and the return request use it, while
	 * confirm, cancel and delete use mOrderObj's own id.
	 */
	private String mOrderid;

	private ProductidsAdapter mProductidsAdapter = null;

	private BounceListView productidsListView;

	/**
	 * Parses the server's order time and ship time. toSdf has the same pattern, so the date line
	 * is only normalized, not reformatted. A fixed locale keeps parsing independent of the device
	 * setting.
	 */
	private SimpleDateFormat fromSdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	private SimpleDateFormat toSdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	/**
	 * Read once in onCreate and sent with the delete request; 0 when nothing is stored.
	 */
	private int user_id = 0;

	private ScrollView mScrollView;

	private LinearLayout mCancleOrderLL;
	private ImageView mCancleOrder;

	/**
	 * Target for the gift-code copy gestures in the product rows.
	 */
	private ClipboardManager mClipboard;

	private View llWuLiu, rlZiTi;
	private TextView tvShouHuoRen, tvZiTiCode, tvZiTiDate, tvZiTiAddress;
	/**
	 * Divider shared by all rows. getView and rejectOrderState both switch it, so whichever call
	 * runs last decides whether it shows.
	 */
	private View mBottomLine;
	private View lin_item;
	private Button mAgainPayBtn;
	private TextView mMarkTv;

	/**
	 * Request code for ActivityPaySelecter. The same text is also the extra key that carries the
	 * chosen method both ways.
	 */
	private static final int SELECT_PAY_WHICH = 4;
	/**
	 * -1 means no method chosen yet. buyProduct reads 1 as Alipay, 2 as WeChat Pay and 3 as
	 * Telecom. The selector's reply sets it, and every dispatch resets it to -1.
	 */
	private int mWhichPay = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail_new);
		mSharedPreferences = getSharedPreferences("siren",
				Context.MODE_PRIVATE);

		// The extras must contain the order id, but the serialized order is optional. Without it,
		// mergeBrandAndSetProductPostage returns at once and the screen stays unfilled until
		// getOrderData runs.
		Bundle bundle = getIntent().getExtras();
		user_id = mSharedPreferences.getInt("user_id", 0);
		mOrderid = bundle.getString("orderid");
		if (bundle.getSerializable("order") != null) {
			mOrderObj = (OrderObj) bundle.getSerializable("order");
		}

		mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		// Clears any WeChat result left from an earlier screen, so onResume does not refetch on
		// the first show.
		WXPAY_RESULT_STATE = -10000;
		// initView has to come before the merge step, because the merge ends in showView, which
		// writes into the views that initView looks up.
		initView();
		mergeBrandAndSetProductPostage();
	}

	/**
	 * Redraws everything from mOrderObj, then scrolls back to the top so the header is in view
	 * after each redraw.
	 */
	private void showView() {
		updateView();
		mScrollView.smoothScrollTo(0, 0);
	}

	/**
	 * Lists the order's products, one row per Productids, in the order left by
	 * mergeBrandAndSetProductPostage. A row's look depends on the order state, the item's brand
	 * grouping, its comment, gift and return fields, and whether it is a pickup item.
	 */
	private class ProductidsAdapter extends BaseAdapter {

		private Context context;

		public ProductidsAdapter(Context context) {
			// Uses the application context for inflating rows and for building the logistics
			// intent.
			this.context = context.getApplicationContext();
		}

		@Override
		public int getCount() {
			// Zero rows while no order is loaded.
			return mOrderObj == null ? 0 : mOrderObj.getProductids().size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself. Callers look the item up in mOrderObj directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and does not reuse convertView. Every row therefore
			// starts from the layout's default visibility, and only the states set below change
			// it.
			View view = LayoutInflater.from(context).inflate(
					R.layout.order_detail_productids_item, null, false);

			ViewHolder holder = new ViewHolder();
			holder.imageView = (ImageView) view.findViewById(R.id.product_iv);
			holder.ivZiTi = (ImageView) view.findViewById(R.id.ivZiTi);
			holder.pinpaiView = (TextView) view.findViewById(R.id.tvPinPai);
			holder.colornameView = (TextView) view
					.findViewById(R.id.colorname);
			holder.countView = (TextView) view.findViewById(R.id.count);
			holder.priceView = (TextView) view.findViewById(R.id.tvPrice);
			holder.comment = (TextView) view.findViewById(R.id.ivComment);
			holder.title = (TextView) view.findViewById(R.id.tvTitle);

			holder.pinpai_bottom_line = view
					.findViewById(R.id.pinpai_bottom_line);
			holder.pinpai_bottom_dashed = view
					.findViewById(R.id.pinpai_bottom_dashed);
			holder.pinpai_top_line = view.findViewById(R.id.pinpai_top_line);

			holder.rlAction = view.findViewById(R.id.rlAction);
			holder.viewWuLiuTopLine = view.findViewById(R.id.viewWuLiuTopLine);
			holder.viewWuLiuBottomLine = view
					.findViewById(R.id.viewWuLiuBottomLine);
			holder.wuliuBtn = (TextView) view.findViewById(R.id.wuliuBtn);

			holder.presentBtn = (TextView) view.findViewById(R.id.presentBtn);
			holder.lingquPresentresentBtn = (TextView) view
					.findViewById(R.id.lingquPresentresentBtn);
			holder.rlPresent = view.findViewById(R.id.rlPresent);
			holder.presentCode = (TextView) view.findViewById(R.id.presentCode);
			holder.rejectedBtn = (TextView) view.findViewById(R.id.rejectedBtn);
			holder.postage = (TextView) view.findViewById(R.id.postage);

			// The position indexes the same list the merge step rebuilt, so rows appear in
			// brand-grouped order.
			final Productids productids = mOrderObj.getProductids()
					.get(position);

			if (StringUtil.isEmpty(productids.getTitle())) {
				holder.title.setText("");
			} else {
				holder.title.setText(productids.getTitle());
			}
			// Only a non-empty gift code gets the copy handler. An empty code shows blank and does
			// nothing on tap.
			if (StringUtil.isEmpty(productids.getYh_code())) {
				holder.presentCode.setText("");
			} else {
				holder.presentCode.setText(productids.getYh_code());
				holder.presentCode
						.setOnClickListener(new OnDoubleClickListener() {
							@Override
							public void OnDoubleClick(View v) {
								ClipData clip = ClipData.newPlainText(
										productids.getYh_code(),
										productids.getYh_code());
								mClipboard.setPrimaryClip(clip);
								CommUtils.makeToast(OrderDetailActivity.this,
										"已复制");
							}

							@Override
							public boolean onLongClick(View v) {
								ClipData clip = ClipData.newPlainText(
										productids.getYh_code(),
										productids.getYh_code());
								mClipboard.setPrimaryClip(clip);
								CommUtils.makeToast(OrderDetailActivity.this,
										"已复制");
								return true;
							}
						});
			}

			// Reset here. Only the state 6 branch turns this lower logistics divider back on.
			holder.viewWuLiuBottomLine.setVisibility(View.GONE);
			// Items that the merge step flagged as later members of a brand group lose the brand
			// name, top line and postage, so the group shows one header. In states 0, 1, 2 and 4 a
			// dashed separator marks the item boundary instead.
			if (productids.isHideEqualPinPai()) {
				if (mOrderObj.getOrderstate() == 0
						|| mOrderObj.getOrderstate() == 1
						|| mOrderObj.getOrderstate() == 2
						|| mOrderObj.getOrderstate() == 4) {
					holder.pinpai_bottom_dashed.setVisibility(View.VISIBLE);
				}

				holder.pinpai_bottom_line.setVisibility(View.GONE);
				holder.pinpaiView.setVisibility(View.GONE);
				holder.postage.setVisibility(View.GONE);
				holder.pinpai_top_line.setVisibility(View.GONE);
			} else {
				if (StringUtil.isEmpty(productids.getPinpai())) {
					holder.pinpaiView.setText("");
				} else {
					holder.pinpaiView.setText(productids.getPinpai());
				}

				holder.pinpai_top_line.setVisibility(View.VISIBLE);
				holder.pinpaiView.setVisibility(View.VISIBLE);
				holder.pinpai_bottom_line.setVisibility(View.VISIBLE);
				holder.pinpai_bottom_dashed.setVisibility(View.GONE);
				holder.postage.setVisibility(View.VISIBLE);

				// The merge step set this postage. Under the threshold a delivery group's head
				// gets 8.0, and 0.0 otherwise, so the header shows either the fee or the
				// free-shipping text.
				if (productids.getPostage() > 0) {
					holder.postage.setText("运费:  " + productids.getPostage());
				} else {
					holder.postage.setText("免运费");
				}
			}

			// Shows "X" plus the count. getPriceFormat draws the "X" at 13dip and the digits at
			// 15dip.
			holder.countView.setText(getPriceFormat(
					"X" + productids.getCount(), 13, 15, "#3A3A3A"));

			// Uses the boxed price's own toString, so the number appears in the form that type
			// prints.
			holder.priceView.setText(getPriceFormat(
					"￥" + productids.getPrice().toString(), 15, 15, "#3A3A3A"));
			
			// Builds the spec line in two steps: first the label, the color name and a trailing
			// separator, then the size appended to that text.
			holder.colornameView.setText("规格： " + productids.getColorname() + "、");
			holder.colornameView.setText(holder.colornameView.getText()+productids.getSize());
			
			// Action area for each state. A ParseException from rejectOrderState, or any other
			// exception, is printed and skips the rest of this block, leaving the remaining views
			// as inflated.
			try {

				// States 0, 1, 2 and 4 show no logistics button and no action row. updateView
				// labels these states as awaiting payment, paid, preparing and cancelled.
				if (mOrderObj.getOrderstate() == 0
						|| mOrderObj.getOrderstate() == 1
						|| mOrderObj.getOrderstate() == 2
						|| mOrderObj.getOrderstate() == 4) {
					holder.viewWuLiuTopLine.setVisibility(View.GONE);
					holder.wuliuBtn.setVisibility(View.GONE);
					holder.rlAction.setVisibility(View.GONE);

					if (mOrderObj.getOrderstate() == 4) {
						mBottomLine.setVisibility(View.VISIBLE);
					} else {
						mBottomLine.setVisibility(View.VISIBLE);
					}
				} else if (mOrderObj.getOrderstate() == 3) {
					holder.viewWuLiuTopLine.setVisibility(View.VISIBLE);
					holder.rlAction.setVisibility(View.VISIBLE);
					holder.wuliuBtn.setVisibility(View.VISIBLE);

					holder.wuliuBtn
							.setOnClickListener(new OnSingleClickListener() {
								@Override
								public void OnSingleClick(View v) {
									Intent intent = new Intent(context,
											LogisticsInfoActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("productids",
											productids);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});

				} else if (mOrderObj.getOrderstate() == 5
						|| mOrderObj.getOrderstate() == 7) {
					holder.viewWuLiuTopLine.setVisibility(View.VISIBLE);
					holder.rlAction.setVisibility(View.VISIBLE);
					holder.wuliuBtn.setVisibility(View.VISIBLE);
					holder.wuliuBtn
							.setOnClickListener(new OnSingleClickListener() {
								@Override
								public void OnSingleClick(View v) {
									Intent intent = new Intent(context,
											LogisticsInfoActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("productids",
											productids);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});

					rejectOrderState(holder, productids);

				} else if (mOrderObj.getOrderstate() == 6) {
					holder.viewWuLiuTopLine.setVisibility(View.VISIBLE);
					holder.viewWuLiuBottomLine.setVisibility(View.VISIBLE);
					holder.wuliuBtn.setVisibility(View.VISIBLE);
					holder.rlAction.setVisibility(View.VISIBLE);
					holder.wuliuBtn
							.setOnClickListener(new OnSingleClickListener() {
								@Override
								public void OnSingleClick(View v) {
									Intent intent = new Intent(context,
											LogisticsInfoActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("productids",
											productids);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});

					// comment
					holder.comment.setVisibility(View.VISIBLE);
					if (productids.getHascomment() == 0) {
						holder.comment.setEnabled(true);
						holder.comment.setText("");
						Drawable drawable = getResources().getDrawable(
								R.drawable.comment);
						drawable.setBounds(0, 0,
								drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						holder.comment.setCompoundDrawables(null, null,
								null, drawable);
						holder.comment
								.setOnClickListener(new OnSingleClickListener() {
									@Override
									public void OnSingleClick(View v) {
										Intent intent = new Intent(
												OrderDetailActivity.this,
												AddGoodsReviewActivity.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable("productids",
												productids);
										bundle.putSerializable("order_obj",
												mOrderObj);
										intent.putExtras(bundle);
										// Request code 1000 makes onActivityResult refetch the
										// order after the review screen returns RESULT_OK.
										startActivityForResult(intent, 1000);
									}
								});
						holder.comment.setGravity(Gravity.RIGHT
								| Gravity.BOTTOM);
					} else if (productids.getHascomment() == 1) {
						holder.comment.setText("已评价");
						holder.comment.setEnabled(false);

						holder.comment.setTextColor(Color
								.parseColor("#4B255B"));
						holder.comment
								.setBackgroundResource(R.drawable.btn_enable_false);

						holder.comment.setGravity(Gravity.RIGHT
								| Gravity.BOTTOM);
					} else if (productids.getHascomment() == 2) {
						holder.comment.setText("已过期");
						holder.comment.setEnabled(false);
						holder.comment.setTextColor(Color
								.parseColor("#4B255B"));
						holder.comment
								.setBackgroundResource(R.drawable.btn_enable_false);

						holder.comment.setGravity(Gravity.RIGHT
								| Gravity.BOTTOM);
					}
					// reject
					rejectOrderState(holder, productids);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 订单状态操作
			if (mOrderObj.getOrderstate() == 0) {
				if (holder.wuliuBtn.getVisibility() == View.GONE) {
					holder.rlAction.setVisibility(View.GONE);
				}
				holder.rlPresent.setVisibility(View.GONE);
				holder.presentCode.setVisibility(View.GONE);
				mBottomLine.setVisibility(View.VISIBLE);

			} else if (mOrderObj.getOrderstate() > 0) {
				// Gift controls appear only for items with yh_status 1, and not in state 4. They
				// force the action row and its top line visible even when the state block hid
				// them.
				if (productids.getYh_status() == 1) {
					if (mOrderObj.getOrderstate() == 4) {
						holder.rlPresent.setVisibility(View.GONE);
					} else {
						holder.rlPresent.setVisibility(View.VISIBLE);
						holder.viewWuLiuTopLine.setVisibility(View.VISIBLE);
						holder.presentCode.setVisibility(View.VISIBLE);
						holder.presentCode.setEnabled(true);
						holder.rlAction.setVisibility(View.VISIBLE);
						holder.presentBtn.setEnabled(true);
						holder.lingquPresentresentBtn.setEnabled(true);
						holder.presentBtn
								.setBackgroundResource(R.drawable.btn_enable_true);
						holder.lingquPresentresentBtn
								.setBackgroundResource(R.drawable.btn_enable_true);
						holder.presentBtn
								.setOnClickListener(new OnSingleClickListener() {
									@Override
									public void OnSingleClick(View v) {
										// The tap only opens the dialog. The dialog's mark
										// callback opens PresentCrabActivity, with whatever item
										// the dialog passes back.
										PresentCrabDialog presentCrabDialog = new PresentCrabDialog(
												OrderDetailActivity.this,
												productids,
												new IPresentCrab() {
													@Override
													public void mark(
															Productids productids2) {
														Intent intent = new Intent(
																OrderDetailActivity.this,
																PresentCrabActivity.class);
														Bundle bundle = new Bundle();
														bundle.putSerializable(
																PRODUCT,
																productids2);
														intent.putExtras(bundle);
														startActivityForResult(
																intent,
																PRESENT_CRAB);
													}
												});
										presentCrabDialog.show();
									}
								});
						holder.lingquPresentresentBtn
								.setOnClickListener(new OnSingleClickListener() {
									@Override
									public void OnSingleClick(View v) {
										Intent intent = new Intent();
										intent.setAction("android.intent.action.VIEW");
										// Opens lq_url in the explicitly named system browser
										// component. On devices without that component,
										// any app that handles the URL opens it instead.
										Uri contentUrl = Uri.parse(productids
												.getLq_url());
										intent.setData(contentUrl);
										intent.setClassName(
												"com.android.browser",
												"com.android.browser.BrowserActivity");
										try {
											startActivity(intent);
										} catch (ActivityNotFoundException e) {
											intent.setComponent(null);
											startActivity(intent);
										}
									}
								});
					}

					// Only gift items set the divider here. Other rows leave it as earlier code
					// set it.
					mBottomLine.setVisibility(View.VISIBLE);
				}
			}

			// Loads the product image from its URL into the row's image view.
			ImageLoaderUtil.loadNetImage(productids.getImage(),
					holder.imageView);

			// 自提订单
			if (productids.getZt() == 1) {
				holder.ivZiTi.setVisibility(View.VISIBLE);
				// 隐藏操作按钮
				holder.viewWuLiuTopLine.setVisibility(View.GONE);
				holder.wuliuBtn.setVisibility(View.GONE);
				holder.rlAction.setVisibility(View.GONE);
			} else {
				holder.ivZiTi.setVisibility(View.GONE);
			}
			return view;
		}

		/**
		 * Shows return progress for one item. Days since shipping are whole days from fhtime by
		 * integer division, so 14 days 23 hours counts as 14 and is still inside the window. With
		 * no fhtime, days stays 0 and the window counts as open. An unparsable fhtime throws to
		 * getView's catch.
		 */
		private void rejectOrderState(final ViewHolder holder,
				final Productids productids) throws ParseException {
			long days = 0;
			if (mOrderObj.getFhtime() != null) {
				Date orderTime = fromSdf.parse(mOrderObj.getFhtime());
				Date curDate = new Date(System.currentTimeMillis());
				days = (curDate.getTime() - orderTime.getTime())
						/ (60 * 60 * 24 * 1000);
			}

			// back_status -1 with under 15 days shows the screen-wide return panel, not a row
			// button. Every qualifying row re-attaches the panel's listener, so the last row bound
			// decides which item's yh_status a tap checks.
			if (productids.getBack_status() == -1 && days < 15) {
				mRejectedLL.setVisibility(View.VISIBLE);
				mRejectedBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Items with yh_status 1 only get an explanatory dialog. Other items open
						// RejectOrderActivity with the order id, under request code REJECT.
						if (productids.getYh_status() == 1) {
							rejectOrder();
						} else {
							Intent intent = new Intent(OrderDetailActivity.this,
									RejectOrderActivity.class);
							intent.putExtra("orderid", mOrderid);
							startActivityForResult(intent, REJECT);
						}
					}
				});

				// The shared divider stays visible in state 6 and is hidden in the other states
				// that reach here.
				if (mOrderObj.getOrderstate() == 6) {
					mBottomLine.setVisibility(View.VISIBLE);
				} else {
					mBottomLine.setVisibility(View.GONE);
				}
				holder.rejectedBtn.setGravity(Gravity.CENTER);
			} else if (productids.getBack_status() == 0) {
				holder.comment.setVisibility(View.GONE);
				holder.rejectedBtn.setTextColor(Color.parseColor("#4B255B"));
				holder.rejectedBtn
						.setBackgroundResource(R.drawable.btn_enable_false);
				holder.rejectedBtn.setVisibility(View.VISIBLE);
				holder.rejectedBtn.setText("退货申请中");
				holder.rejectedBtn.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
			} else if (productids.getBack_status() == 1) {
				holder.comment.setVisibility(View.GONE);
				holder.rejectedBtn.setVisibility(View.VISIBLE);
				holder.rejectedBtn.setTextColor(Color.parseColor("#4B255B"));
				holder.rejectedBtn
						.setBackgroundResource(R.drawable.btn_enable_false);
				holder.rejectedBtn.setText("同意退货");
				holder.rejectedBtn.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
			} else if (productids.getBack_status() == 2) {
				holder.rejectedBtn.setTextColor(Color.parseColor("#4B255B"));
				holder.rejectedBtn
						.setBackgroundResource(R.drawable.btn_enable_false);
				holder.comment.setVisibility(View.GONE);
				holder.rejectedBtn.setVisibility(View.VISIBLE);
				holder.rejectedBtn.setText("拒绝退货");
				holder.rejectedBtn.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
			} else if (productids.getBack_status() == 3) {
				holder.rejectedBtn.setTextColor(Color.parseColor("#4B255B"));
				holder.rejectedBtn
						.setBackgroundResource(R.drawable.btn_enable_false);
				holder.comment.setVisibility(View.GONE);
				holder.rejectedBtn.setVisibility(View.VISIBLE);
				holder.rejectedBtn.setText("确认寄回");
				holder.rejectedBtn.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
			} else if (productids.getBack_status() == 4) {
				holder.rejectedBtn.setTextColor(Color.parseColor("#4B255B"));
				holder.rejectedBtn
						.setBackgroundResource(R.drawable.btn_enable_false);
				holder.rejectedBtn.setVisibility(View.VISIBLE);
				holder.comment.setVisibility(View.GONE);
				holder.rejectedBtn.setText("退货成功");
				holder.rejectedBtn.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
			} else if (productids.getBack_status() == 5) {
				holder.rejectedBtn.setTextColor(Color.parseColor("#4B255B"));
				holder.rejectedBtn
						.setBackgroundResource(R.drawable.btn_enable_false);
				holder.comment.setVisibility(View.GONE);
				holder.rejectedBtn.setVisibility(View.VISIBLE);
				holder.rejectedBtn.setText("拒绝退货");
				holder.rejectedBtn.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
			} else {
				holder.rejectedBtn.setVisibility(View.GONE);
			}
		}

		/**
		 * Plain holder for one row's views. It lives only for the getView call that fills it.
		 */
		private class ViewHolder {
			ImageView imageView;
			ImageView ivZiTi;
			TextView pinpaiView;
			TextView colornameView;
			TextView countView;
			TextView title;
			TextView priceView;

			TextView comment;

			View pinpai_bottom_line;
			View pinpai_bottom_dashed;
			View pinpai_top_line;

			View rlPresent;
			TextView presentCode;
			TextView presentBtn;
			TextView lingquPresentresentBtn;
			TextView rejectedBtn;

			View rlAction;
			TextView postage;

			View viewWuLiuTopLine;
			View viewWuLiuBottomLine;
			TextView wuliuBtn;
		}

	}

	/**
	 * Looks up every view the screen writes to and wires the back button and row taps. It must run
	 * before any redraw, since updateView and the adapter use these fields without null checks.
	 */
	private void initView() {
		mProgressLayoutView = (ProgressLayoutView) findViewById(R.id.progress_layout);
		ImageView backView = (ImageView) findViewById(R.id.back);
		backView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mScrollView = (ScrollView) findViewById(R.id.scroll);
		mScrollView.setBackgroundColor(Color.WHITE);
		mTotalPrice = (TextView) findViewById(R.id.totalPriceTv);
		mPrivilege = (TextView) findViewById(R.id.privilege);
		mActionBtn = (Button) findViewById(R.id.actionBtn);
		mAgainPayBtn = (Button) findViewById(R.id.ageinPayBtn);
		mBottomLine = findViewById(R.id.viewline1);
		tvZiTiCode = (TextView) findViewById(R.id.tvZiTiCode);
		tvZiTiDate = (TextView) findViewById(R.id.tvZiTiDate);
		tvZiTiAddress = (TextView) findViewById(R.id.tvZiTiAddress);
		tvShouHuoRen = (TextView) findViewById(R.id.tvShouHuoRen);

		mRejectedBtn = (ImageView) findViewById(R.id.rejectedBtn);
		mDelOrderView = (ImageView) findViewById(R.id.delorder);
		mCancleOrder = (ImageView) findViewById(R.id.cancleOrder);

		llWuLiu = findViewById(R.id.llWuLiu);
		rlZiTi = findViewById(R.id.rlZiTi);

		mRejectedLL = (LinearLayout) findViewById(R.id.rejectedll);
		mDelOrdeLL = (LinearLayout) findViewById(R.id.delorderLL);
		mCancleOrderLL = (LinearLayout) findViewById(R.id.canleOrderLL);

		productidsListView = (BounceListView) findViewById(R.id.productids_list);
		// Positions index mOrderObj's list, the same list the adapter draws. A tap therefore opens
		// the matching goods page, with the product id passed as a string under "goodsid".
		productidsListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Productids productids = mOrderObj.getProductids().get(position);
				Intent intent = new Intent(OrderDetailActivity.this,
						GoodsDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("goodsid", "" + productids.getId());

				intent.putExtras(bundle);
				bundle.putSerializable("order", mOrderObj);
				startActivity(intent);
			}
		});

		mOrderIDView = (TextView) findViewById(R.id.originOrderTv);
		mOrderTime = (TextView) findViewById(R.id.time);
		mConsigneeName = (TextView) findViewById(R.id.consigneeName);
		mConsigneeAddresss = (TextView) findViewById(R.id.consigneeAddresss);
		mConsigneeMobile = (TextView) findViewById(R.id.consigneeMobile);
		mMarkTv = (TextView) findViewById(R.id.markTv);
		lin_item = findViewById(R.id.lin_item);
	}

	/**
	 * Fetches the order by mOrderid. On RetCode 0 it replaces mOrderObj and runs the merge and
	 * redraw again. Other codes go to makeToast as an int, and parse errors are only printed. The
	 * progress counter rises before the request and falls in onFinish, which keeps the pair
	 * balanced after both success and failure.
	 */
	private void getOrderData() {
		mProgressLayoutView.increaseProgressRef();

		RequestHelper.getOrderByID(this, mOrderid,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							int retCode = jn.findValue("RetCode").asInt();
							if (retCode == 0) {
								// findValue searches the whole reply tree and takes the first
								// field named "order".
								JsonNode ordersJn = jn.findValue("order");
								mOrderObj = om.readValue(ordersJn.toString(),
										OrderObj.class);

								mergeBrandAndSetProductPostage();
							} else {
								CommUtils.makeToast(OrderDetailActivity.this,
										retCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(OrderDetailActivity.this, "网络连接失败");
					}

					@Override
					public void onFinish() {
						mProgressLayoutView.decreaseProgressRef();
					}
				});
	}

	/**
	 * Reorders the items so each product of a brand follows that brand's first product, and flags
	 * the followers with hideEqualPinPai. Postage is then set per group from the sum of price
	 * times count. Example: A at 50×1, B at 20×1 and A at 30×2 become A, A, B. Group A totals 110,
	 * so both A items get 0.0. Group B totals 20, so B gets 8.0, or 0.0 for a pickup order. The
	 * method ends by redrawing the screen.
	 */
	private void mergeBrandAndSetProductPostage() {
		if (mOrderObj == null || mOrderObj.getProductids() == null
				|| mOrderObj.getProductids().size() <= 0) {
			return;
		}

		ArrayList<Productids> tempArr = new ArrayList<Productids>();
		ArrayList<Productids> productList = mOrderObj.getProductids();

		for (int k = 0; k < productList.size(); k++) {
			ArrayList<Productids> temp = new ArrayList<Productids>();
			// Items already absorbed into an earlier group are skipped as group heads, so each
			// item enters tempArr once per run.
			if (productList.get(k).isHideEqualPinPai()) {
				continue;
			}

			double tempPrice = productList.get(k).getPrice()
					* productList.get(k).getCount();
			temp.add(productList.get(k));
			for (int i = k + 1; i < productList.size(); i++) {
				if (i == productList.size()) {
					break;
				}

				// Items match by brand id, so same-brand items need not be adjacent in the
				// server's list.
				if (productList.get(k).getPinpaiid() == productList.get(i)
						.getPinpaiid()) {
					double doubleValue = productList.get(i).getPrice();
					tempPrice += productList.get(i).getCount() * doubleValue;
					productList.get(i).setHideEqualPinPai(true);
					temp.add(productList.get(i));
				}
			}

			// At 99 or above, every group member gets 0.0. Below 99, only the first member, the
			// one that shows the brand header, gets a value and the loop stops. The other members
			// keep the postage they arrived with, and only the header row displays postage.
			for (int j = 0; j < temp.size(); j++) {
				if (tempPrice >= 99) { // 满99免邮费
					temp.get(j).setPostage(0.0); // 设置运费
				} else {
					if (mOrderObj.getZt() == 1) { // 自提订单
						temp.get(j).setPostage(0.0); // 设置运费
					} else {
						temp.get(j).setPostage(8.0); // 设置运费
					}
					break;
				}
			}
			tempArr.addAll(temp);
		}

		// The regrouped list replaces the order's list, so the adapter rows and item-tap positions
		// both follow the new order.
		mOrderObj.setProductids(tempArr);
		showView();
	}

	/**
	 * Rebuilds the adapter and fills the header from mOrderObj. Shared controls are first reset to
	 * one baseline, then the state branch turns on what that state needs, so a redraw after a
	 * state change leaves no stale buttons behind.
	 */
	private void updateView() {
		mProductidsAdapter = new ProductidsAdapter(this);
		productidsListView.setAdapter(mProductidsAdapter);

		// Each double goes through Double.toString into BigDecimal, so the sum uses the printed
		// decimal digits. For example, 100.5 + 8 - 10 gives exactly 98.5. A zero or negative total
		// shows ￥0.
		BigDecimal priceValue = new BigDecimal(
				Double.toString(mOrderObj.getPrice()));
		BigDecimal postageValue = new BigDecimal(
				Double.toString(mOrderObj.getPostage()));
		BigDecimal yhpriceValue = new BigDecimal(
				Double.toString(mOrderObj.getYhprice()));

		double total = priceValue.add(postageValue).subtract(yhpriceValue)
				.doubleValue();

		if (total <= 0) {
			mTotalPrice.setText(getPriceFormat("￥0", 16, 16, "#FE3D3E"));
		} else {
			mTotalPrice
					.setText(getPriceFormat("￥" + total, 16, 16, "#FE3D3E"));
		}

		mRejectedLL.setVisibility(View.GONE);
		mCancleOrderLL.setVisibility(View.GONE);
		mAgainPayBtn.setVisibility(View.GONE);
		mActionBtn.setVisibility(View.VISIBLE);
		mDelOrdeLL.setVisibility(View.GONE);

		// The discount line shows yhprice as is, including 0.0 when there is no discount.
		mPrivilege.setText(getPriceFormat("￥" + mOrderObj.getYhprice(), 16, 16,
				"#FE3D3E"));

		// The time string is parsed and printed in the same pattern. An unparsable value leaves
		// the date line as inflated.
		try {
			mOrderTime.setText("日期:  "
					+ toSdf.format(fromSdf.parse(mOrderObj.getTime())));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// 自提
		if (mOrderObj.getZt() == 1) {
			tvShouHuoRen.setText("提货人: ");
			llWuLiu.setVisibility(View.GONE);
			rlZiTi.setVisibility(View.VISIBLE);
			if (StringUtil.isEmpty(mOrderObj.getZt_shop())) {
				tvZiTiCode.setText("");
			} else {
				tvZiTiCode.setText(mOrderObj.getZt_shop());
			}
			if (StringUtil.isEmpty(mOrderObj.getZt_time())) {
				tvZiTiDate.setText("");
			} else {
				tvZiTiDate.setText(mOrderObj.getZt_time());
			}
			if (StringUtil.isEmpty(mOrderObj.getZt_address())) {
				tvZiTiAddress.setText("");
			} else {
				tvZiTiAddress.setText(mOrderObj.getZt_address());
			}

			mOrderIDView.setText("自提订单:  " + mOrderObj.getOrderid());
		} else {
			mOrderIDView.setText("订单编号:  " + mOrderObj.getOrderid());
		}

		mConsigneeAddresss.setText(mOrderObj.getRecv_shen() + ","
				+ mOrderObj.getRecv_shi() + "," + mOrderObj.getRecv_qu() + ", "
				+ mOrderObj.getRecv_more());

		if (StringUtil.isEmpty(mOrderObj.getRecv_rejname())) {
			mConsigneeName.setText("");
		} else {
			mConsigneeName.setText(mOrderObj.getRecv_rejname());
		}

		if (StringUtil.isEmpty(mOrderObj.getRecv_mob())) {
			mConsigneeMobile.setText("");
		} else {
			mConsigneeMobile.setText(mOrderObj.getRecv_mob());
		}
		if (StringUtil.isEmpty(mOrderObj.getBakk())) {
			mMarkTv.setText("");
		} else {
			mMarkTv.setText(mOrderObj.getBakk());
		}

		// 订单状态
		if (mOrderObj.getOrderstate() == 0) {
			mCancleOrderLL.setVisibility(View.VISIBLE);

			mActionBtn.setText("");
			mActionBtn.setEnabled(true);
			mActionBtn.setBackgroundResource(R.drawable.btn_enable_true);
			mActionBtn.setText("立即支付");
			ColorStateList csl = getResources().getColorStateList(
					R.color.pay_color);
			mActionBtn.setTextColor(csl);
			// buyProduct opens the method picker first whenever no method is chosen, which is the
			// case on every fresh tap.
			mActionBtn.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void OnSingleClick(View v) {
					buyProduct();
				}
			});

			mCancleOrder.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					cancleOrder(mOrderObj.getOrderid());
				}
			});

		} else if (mOrderObj.getOrderstate() == 1) {
			mActionBtn.setText("已付款");
			mActionBtn.setEnabled(false);

			mActionBtn.setTextColor(Color.parseColor("#4B255B"));
			mActionBtn.setBackgroundResource(R.drawable.btn_enable_false);
		} else if (mOrderObj.getOrderstate() == 2
				|| mOrderObj.getOrderstate() == 1) {
			mActionBtn.setText("正在备货");
			mActionBtn.setEnabled(false);

			mActionBtn.setTextColor(Color.parseColor("#4B255B"));
			mActionBtn.setBackgroundResource(R.drawable.btn_enable_false);
		} else if (mOrderObj.getOrderstate() == 3) {
			if (mOrderObj.getZt() == 1) { // 自提订单
				mActionBtn.setText("已发货");
				mActionBtn.setEnabled(false);
				mActionBtn.setTextColor(Color.parseColor("#4B255B"));
				mActionBtn.setBackgroundResource(R.drawable.btn_enable_false);
			} else {
				mActionBtn.setText("确认收货");
				mActionBtn.setEnabled(true);

				mActionBtn.setTextColor(Color.WHITE);
				ColorStateList csl = getResources().getColorStateList(
						R.color.pay_color);
				mActionBtn.setTextColor(csl);
				mActionBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog(mOrderObj.getOrderid());
					}
				});
			}
		} else if (mOrderObj.getOrderstate() == 4) {
			mActionBtn.setEnabled(false);

			mActionBtn.setTextColor(Color.parseColor("#4B255B"));
			mActionBtn.setBackgroundResource(R.drawable.btn_enable_false);
			mActionBtn.setText("已取消");

			mDelOrdeLL.setVisibility(View.VISIBLE);
			// Deleting asks for confirmation in delDialog before any request is sent.
			mDelOrderView.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void OnSingleClick(View v) {
					delDialog(mOrderObj.getOrderid());
				}
			});

			mAgainPayBtn.setVisibility(View.VISIBLE);
			// Reorder hands the current, brand-grouped item list to ConfirmOrderActivity as
			// "productarr".
			mAgainPayBtn.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void OnSingleClick(View v) {
					Intent intent = new Intent(OrderDetailActivity.this,
							ConfirmOrderActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("productarr",
							mOrderObj.getProductids());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		} else if (mOrderObj.getOrderstate() == 5) {
			mActionBtn.setEnabled(false);

			mActionBtn.setTextColor(Color.parseColor("#4B255B"));
			mActionBtn.setBackgroundResource(R.drawable.btn_enable_false);
			mActionBtn.setText("退货状态");
		} else if (mOrderObj.getOrderstate() == 6) {
			mActionBtn.setEnabled(false);

			mActionBtn.setTextColor(Color.parseColor("#4B255B"));
			mActionBtn.setBackgroundResource(R.drawable.btn_enable_false);
			mActionBtn.setText("已收到货");
		} else if (mOrderObj.getOrderstate() == 7) {
			mActionBtn.setText("退货完成");
			mActionBtn.setEnabled(false);

			mActionBtn.setTextColor(Color.parseColor("#4B255B"));
			mActionBtn.setBackgroundResource(R.drawable.btn_enable_false);
		} else if (mOrderObj.getOrderstate() == 23) {
			mActionBtn.setText("处理中");
			mActionBtn.setEnabled(false);

			mActionBtn.setTextColor(Color.parseColor("#4B255B"));
			mActionBtn.setBackgroundResource(R.drawable.btn_enable_false);
		} else { // 未实现的状态
			mActionBtn.setVisibility(View.GONE);
		}

		lin_item.setVisibility(View.VISIBLE);
	}

	/**
	 * Sends the payment through the method in mWhichPay, or opens ActivityPaySelecter when none is
	 * set. The selector's RESULT_OK reply sets mWhichPay and calls this method again. Every call
	 * ends by resetting mWhichPay to -1, so the next pay tap starts from the selector.
	 */
	private void buyProduct() {
		if (mWhichPay == 1) { // 支付宝
			new AlipayPay(this, mOrderObj, new PayCallback() {
				@Override
				public void setOnPayResult(String payResult, int payStatus) {
					// Only 9000 and 8000 refetch the order. 4000 and 6002 only show a message, and
					// any other code does nothing.
					if (payStatus == 4000) {
						CommUtils.makeToast(OrderDetailActivity.this, "支付失败");
					} else if (payStatus == 9000) {
						CommUtils.makeToast(OrderDetailActivity.this, "支付成功");
						getOrderData();
					} else if (payStatus == 8000) {
						CommUtils.makeToast(OrderDetailActivity.this,
								"正在处理中...");
						getOrderData();
					} else if (payStatus == 6002) {
						CommUtils.makeToast(OrderDetailActivity.this,
								"网络连接出错!");
					}
				}
			});
		} else if (mWhichPay == 2) { // 微信支付
			// Neither the WeChat nor the Telecom branch gets a callback here. This screen
			// refetches after WeChat Pay only when onResume finds WXPAY_RESULT_STATE at 0.
			WXPay wxPay = new WXPay(this, mOrderObj);
			wxPay.start();
		} else if (mWhichPay == 3) { // 电信
			new Telecom(this, mOrderObj);
		} else {
			Intent intent = new Intent(this, ActivityPaySelecter.class);
			intent.putExtra("SELECT_PAY_WHICH", mWhichPay);
			startActivityForResult(intent, SELECT_PAY_WHICH);
		}
		mWhichPay = -1;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK replies are handled. A cancelled child screen changes nothing here.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SELECT_PAY_WHICH:
				// The chosen method is also saved as select_pay_which before payment starts with
				// it.
				mWhichPay = data.getIntExtra("SELECT_PAY_WHICH", -1);
				Editor editor = mSharedPreferences.edit();
				editor.putInt("select_pay_which", mWhichPay);
				editor.commit();
				buyProduct();
				break;
			case REJECT:
				setResult(RESULT_OK);
				finish();
				break;
			case PRESENT_CRAB:
				break;
			case 1000:
				// Reply from the review screen: refetch so the item's hascomment state redraws.
				getOrderData();
				break;
			default:
				break;
			}
		}
	}

	// 设置价格文字显示效果
	private SpannableStringBuilder getPriceFormat(String text, int startSize,
			int endSize, String color) {
		// Gives the first character startSize and the rest endSize, both in dip because of the
		// true flag, with one color over the whole text. For example, "￥98.5" with 16 and 16 is
		// one uniform size. An empty string takes the else branch, where the spans cover zero
		// characters.
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		if (text.length() >= 1) {
			style.setSpan(new AbsoluteSizeSpan(startSize,
					true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new AbsoluteSizeSpan(endSize,
					true), 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			style.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 1,
					text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			style.setSpan(new AbsoluteSizeSpan(startSize,
					true), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0,
					text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return style;
	}

	/**
	 * Only shows a message with a single button that does nothing. No request is sent.
	 */
	private void rejectOrder() {
		new AlertDialog.Builder(OrderDetailActivity.this)
				.setTitle("提示").setMessage("生鲜商品不支持退货")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Asks before confirming receipt. On RetCode 0 the state is set to 6 locally and the screen is
	 * redrawn without a refetch, which shows the review and logistics controls at once.
	 */
	private void confirmDialog(final String orderid) {
		new AlertDialog.Builder(this)
				.setTitle("提示").setMessage("是否确认收货？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mProgressLayoutView.increaseProgressRef();

						RequestHelper.confirmOrder(OrderDetailActivity.this,
								orderid, new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(String response) {
										try {
											ObjectMapper om = new ObjectMapper();
											JsonNode jn = om.readTree(response);

											int retCode = jn.findValue("RetCode")
													.asInt();

											if (retCode == 0) {
												CommUtils.makeToast(
														OrderDetailActivity.this,
														"确认收货成功");
												mOrderObj.setOrderstate(6);
												showView();
											} else {
												CommUtils
														.makeToast(
																OrderDetailActivity.this,
																retCode);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(Throwable error,
											String content) {
										CommUtils.makeToast(
												OrderDetailActivity.this,
												"网络连接失败");
									}

									@Override
									public void onFinish() {
										mProgressLayoutView
												.decreaseProgressRef();
									}
								});
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Asks before deleting. On RetCode 0 the screen returns RESULT_OK and closes. Other codes show
	 * a message and the screen stays open.
	 */
	private void delDialog(final String orderid) {
		new AlertDialog.Builder(this)
				.setTitle("提示").setMessage("是否删除订单？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mProgressLayoutView.increaseProgressRef();
						RequestHelper.delOrder(OrderDetailActivity.this,
								orderid, user_id, new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(String response) {
										try {
											ObjectMapper om = new ObjectMapper();
											JsonNode jn = om.readTree(response);

											int retCode = jn.findValue("RetCode")
													.asInt();

											if (retCode == 0) {
												CommUtils
														.makeToast(
																OrderDetailActivity.this,
																"订单删除成功");
												setResult(Activity.RESULT_OK);
												finish();
											} else {
												CommUtils
														.makeToast(
																OrderDetailActivity.this,
																retCode);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(Throwable error,
											String content) {
										CommUtils.makeToast(
												OrderDetailActivity.this,
												"网络连接失败");
									}

									@Override
									public void onFinish() {
										mProgressLayoutView
												.decreaseProgressRef();
									}
								});
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Asks before cancelling. It reads user_id from preferences again rather than from the field,
	 * and it pairs increaseProgressLayoutRef with decreaseProgressLayoutRef rather than the
	 * counter the other requests use.
	 */
	private void cancleOrder(final String orderid) {
		new AlertDialog.Builder(this)
				.setTitle("提示").setMessage("确定要取消该订单吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int userId = mSharedPreferences.getInt("user_id", 0);
						mProgressLayoutView.increaseProgressLayoutRef();
						RequestHelper.cancelOrder(OrderDetailActivity.this,
								orderid, userId, new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(String response) {
										try {
											ObjectMapper om = new ObjectMapper();
											JsonNode jn = om.readTree(response);

											int retCode = jn.findValue("RetCode")
													.asInt();

											if (retCode == 0) {
												int state = jn.findValue("state")
														.asInt();

												// Every RetCode 0 reply lowers the stored
												// add_order_stay count by one before state is
												// checked, so with nothing stored it goes from 0 to
												// -1.
												int orderStay = mSharedPreferences
														.getInt("add_order_stay",
																0);
												orderStay -= 1;
												mSharedPreferences
														.edit()
														.putInt("add_order_stay",
																orderStay)
														.commit();

												// state 1 means cancelled, and the screen closes
												// with RESULT_OK. 2 shows a parameter-error message,
												// and any other value shows a failure message. In
												// both of those cases the screen stays open.
												if (state == 1) {
													CommUtils
															.makeToast(
																	OrderDetailActivity.this,
																	"订单取消成功");
													setResult(Activity.RESULT_OK);
													finish();
												} else if (state == 2) {
													CommUtils
															.makeToast(
																	OrderDetailActivity.this,
																	"参数错误");
												} else {
													CommUtils
															.makeToast(
																	OrderDetailActivity.this,
																	"订单取消失败");
												}
											} else {
												CommUtils
														.makeToast(
																OrderDetailActivity.this,
																retCode);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(Throwable error,
											String content) {
										CommUtils.makeToast(
												OrderDetailActivity.this,
												"网络连接失败");
									}

									@Override
									public void onFinish() {
										mProgressLayoutView
												.decreaseProgressLayoutRef();
									}
								});
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	public void onResume() {
		// A value of 0 triggers one refetch, and resetting the static to -10000 stops later
		// resumes from repeating it. Any other value is left untouched.
		switch (WXPAY_RESULT_STATE) {
		case 0: // 返回成功
			getOrderData();
			WXPAY_RESULT_STATE = -10000;
			break;
		default:
			break;
		}
		super.onResume();
	}
}
