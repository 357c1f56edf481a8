/*
 * Collects invoice details for the orders named in the "orderids" argument: a title typed by the
 * user, one delivery address, one invoice type and one invoice detail option. On creation it
 * builds a single local type button and starts two requests, for addresses and for detail options.
 * These fill the address grid and the detail group, and the form stays hidden until the progress
 * view goes away after they finish. The submit button checks the title and the address, then posts
 * all selected ids through RequestHelper.addReceipt and reads the stored payment choice. Payment
 * goes through AlipayPay, WXPay or a selector activity whose answer is saved in shared
 * preferences, and a WeChat outcome is read from the static WXPAY_RESULT_STATE in onResume.
 */
package com.Valvifen.Siren.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valvifen.Siren.Models.AddressItem;
import com.Valvifen.Siren.Models.OrderObj;
import com.Valvifen.Siren.Models.Receipt;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.activity.ActivityPaySelecter;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.StringUtil;
import com.Valvifen.Siren.util.wxpay.WXPay;
import com.Valvifen.Siren.view.OnSingleClickListener;
import com.Valvifen.Siren.view.PredicateLayout;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.alipay.android.AlipayPay;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import me.maxwin.view.CustomGridView;
import me.maxwin.view.CustomScrollView;

public class RecepitEditFragment extends BaseFragment {

	/**
	 * Notified when a payment finishes, just before the fragment detaches. It is null when the
	 * no-argument constructor was used, so every call site checks it first.
	 */
	private CartFragment.FragmentCallBack mFragmentCallBack = null;

	/**
	 * A value of 0 means no address is chosen, and the submit button refuses to continue. It is
	 * set from the default address on load or from the tapped grid item.
	 */
	private int mAddressId;
	/**
	 * These ids are sent unchanged to addReceipt. mReceiptTypeId is always 0 because only one
	 * locally built type exists.
	 */
	private int mReceiptDetailId;
	private int mReceiptTypeId;

	private PredicateLayout gridRecepitType;
	private PredicateLayout gridDetail;

	private CustomGridView mGridAddress;
	private Button mReceiptBtn;

	private CustomScrollView mScroll;
	private ProgressLayoutView mProgressLayoutView = null;
	/**
	 * The adapter and the grid click listener both index this list by position, so their positions
	 * must match.
	 */
	private ArrayList<AddressItem> mAddressItemArray = new ArrayList<AddressItem>();
	private AddressItemAdapter mAddressItemAdapter = null;

	private InputMethodManager imm;

	private EditText mEditTextReceipt;
	private String orderids;
	
	private int mWhichPay;
	private OrderObj mCurrOrderObj;
	/**
	 * Holds -10000 while no WeChat result has been recorded. Because it is public and static it
	 * can be written from outside this instance, and onResume reads it on every resume.
	 */
	public static int WXPAY_RESULT_STATE = -10000;
	
	private static final int SELECT_PAY_WHICH = 4;

	public RecepitEditFragment() {
	}

	public RecepitEditFragment(CartFragment.FragmentCallBack fragmentCallBack) {
		mFragmentCallBack = fragmentCallBack;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_recepit_edit, container,
				false);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// getArguments() must be non-null and carry "orderids", which is passed as-is to
		// addReceipt.
		orderids = getArguments().getString("orderids");
		// Resets the shared static so a value left by an earlier instance does not make onResume
		// detach this one.
		WXPAY_RESULT_STATE = -10000;
		imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// initView must run first because loadDataFromServer adds views to the groups and notifies
		// the adapter created there.
		initView();
		loadDataFromServer();
	}

	private void initView() {

		ImageView back = (ImageView) mView.findViewById(R.id.back);
		mGridAddress = (CustomGridView) mView.findViewById(R.id.gridAddress);
		gridRecepitType = (PredicateLayout) mView
				.findViewById(R.id.gridRecepitType);
		gridDetail = (PredicateLayout) mView.findViewById(R.id.gridDetail);
		mReceiptBtn = (Button) mView.findViewById(R.id.recepit_btn);
		mProgressLayoutView = (ProgressLayoutView) mView
				.findViewById(R.id.progress_layout);
		mEditTextReceipt = (EditText) mView.findViewById(R.id.ed_note);

		mScroll = (CustomScrollView) mView.findViewById(R.id.scroll);
		// Hidden until the requests in loadDataFromServer finish.
		mScroll.setVisibility(View.GONE);

		mAddressItemAdapter = new AddressItemAdapter(mContext);
		mGridAddress.setAdapter(mAddressItemAdapter);
		mReceiptBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title is checked before the address, so with both missing only the title
				// toast appears.
				if (StringUtil.isEmpty(mEditTextReceipt.getText().toString())) {
					CommUtils.makeToast(mContext, "请输入发票抬头");
					return;
				}
				if (mAddressId == 0) {
					CommUtils.makeToast(mContext, "请选择地址");
					return;
				}
				next();
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detach(false);
			}
		});

		mGridAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// The isdefault flag doubles as the on-screen selection mark that getView paints.
				// For example, tapping position 2 of 3 sets entries 0 and 1 to 0, entry 2 to 1,
				// and mAddressId to entry 2's id.
				AddressItem addressItem = mAddressItemArray.get(position);
				for (int k = 0; k < mAddressItemArray.size(); k++) {
					final AddressItem currAddressItem = mAddressItemArray
							.get(k);
					currAddressItem.setIsdefault(0);
				}
				addressItem.setIsdefault(1);
				mAddressItemAdapter.notifyDataSetChanged();
				mAddressId = addressItem.getId();
			}
		});
	}

	/**
	 * Keeps single selection in the detail group by restyling every child and storing the id of
	 * the one clicked. It needs each child's tag to be its GViewHolder; createRecepitItem tags the
	 * inflated root but adds backgroundView, so the two must be the same view.
	 */
	private OnSingleClickListener receiptDetailOnClickListener = new OnSingleClickListener() {

		@Override
		public void OnSingleClick(View v) {
			for (int i = 0; i < gridDetail.getChildCount(); i++) {
				GViewHolder holder = (GViewHolder) gridDetail.getChildAt(i)
						.getTag();
				if (v == holder.backgroundView) {
					holder.backgroundView
							.setBackgroundResource(R.drawable.btn_selected);
					holder.nameView.setTextColor(Color.parseColor("#ffffff"));
					mReceiptDetailId = holder.id;
				} else {
					holder.backgroundView
							.setBackgroundResource(R.drawable.btn_no_selected);
					holder.nameView.setTextColor(getResources().getColor(
							R.color.text_normal));
				}
			}
		}
	};

	/**
	 * Same single-selection logic as the detail listener, applied to the type group and
	 * mReceiptTypeId.
	 */
	private OnSingleClickListener receiptTypeOnClickListener = new OnSingleClickListener() {

		@Override
		public void OnSingleClick(View v) {
			for (int i = 0; i < gridRecepitType.getChildCount(); i++) {
				GViewHolder holder = (GViewHolder) gridRecepitType
						.getChildAt(i).getTag();
				if (v == holder.backgroundView) {
					holder.backgroundView
							.setBackgroundResource(R.drawable.btn_selected);
					holder.nameView.setTextColor(Color.parseColor("#ffffff"));
					mReceiptTypeId = holder.id;
				} else {
					holder.backgroundView
							.setBackgroundResource(R.drawable.btn_no_selected);
					holder.nameView.setTextColor(getResources().getColor(
							R.color.text_normal));
				}
			}
		}
	};

	private void loadDataFromServer() {

		// The only invoice type is built here rather than fetched, is preselected, and carries id
		// 0.
		GViewHolder holder = createRecepitItem("普通发票");
		holder.backgroundView.setOnClickListener(receiptTypeOnClickListener);
		gridRecepitType.addView(holder.backgroundView);
		holder.backgroundView.setBackgroundResource(R.drawable.btn_selected);
		holder.nameView.setTextColor(Color.parseColor("#ffffff"));
		holder.id = 0;
		mReceiptTypeId = 0;

		// One reference for each of the two requests below, and each onFinish releases one.
		mProgressLayoutView.increaseProgressRef();
		mProgressLayoutView.increaseProgressRef();

		RequestHelper.getAddress(mContext, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					// findValue searches the whole tree. A missing field throws inside the try,
					// and that is only logged, so the list stays empty.
					int retCode = jn.findValue("RetCode").asInt();

					if (retCode == 0) {
						JsonNode itemsJn = jn.findValue("items");
						AddressItem[] resultArray = om.readValue(
								itemsJn.toString(), AddressItem[].class);

						if (resultArray != null) {
							int len = resultArray.length;
							for (int i = 0; i < len; i++) {
								AddressItem addressItem = resultArray[i];
								if (addressItem != null) {
									// Default addresses are inserted at the front and their id
									// preselected. With A(default), B, C(default) the list becomes
									// [C, A, B] and mAddressId is C's id.
									if (addressItem.getIsdefault() == 1) {
										mAddressItemArray.add(0, addressItem);
										mAddressId = addressItem.getId();
									} else {
										mAddressItemArray.add(addressItem);
									}
								}
							}
						}

						mAddressItemAdapter.notifyDataSetChanged();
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
				// onFinish follows both success and failure. The form becomes visible only when
				// the progress view reports GONE after a reference is released.
				mProgressLayoutView.decreaseProgressRef();
				if (mProgressLayoutView.getVisibility() == View.GONE) {
					mScroll.setVisibility(View.VISIBLE);
				}
			}
		});

		RequestHelper.receiptDetail(mContext, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();

					if (retCode == 0) {
						JsonNode itemsJn = jn.findValue("items");
						Receipt[] resultArray = om.readValue(
								itemsJn.toString(), Receipt[].class);
						// A null array throws here and is caught below. An empty one adds nothing
						// and leaves mReceiptDetailId at 0.
						int len = resultArray.length;
						for (int i = 0; i < len; i++) {
							GViewHolder holder = createRecepitItem(resultArray[i]
									.getTitle());
							holder.backgroundView
									.setOnClickListener(receiptDetailOnClickListener);
							gridDetail.addView(holder.backgroundView);

							holder.id = resultArray[i].getIndex();
							// The first option is preselected, so with three options only index 0
							// starts highlighted and its index becomes mReceiptDetailId.
							if (i == 0) {
								mReceiptDetailId = holder.id;
								holder.backgroundView
										.setBackgroundResource(R.drawable.btn_selected);
								holder.nameView.setTextColor(Color
										.parseColor("#ffffff"));
							} else {
								holder.backgroundView
										.setBackgroundResource(R.drawable.btn_no_selected);
								holder.nameView.setTextColor(getResources()
										.getColor(R.color.text_normal));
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
				mProgressLayoutView.decreaseProgressRef();
				if (mProgressLayoutView.getVisibility() == View.GONE) {
					mScroll.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Returns an item that is not yet attached. The caller adds backgroundView to a group and sets
	 * the id.
	 */
	private GViewHolder createRecepitItem(String text) {
		GViewHolder holder = new GViewHolder();
		holder.text = text;
		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.style_obj, null, false);
		holder.backgroundView = (RelativeLayout) convertView
				.findViewById(R.id.background);
		holder.nameView = (TextView) convertView.findViewById(R.id.name);
		holder.nameView.setText(text);

		convertView.setTag(holder);
		return holder;
	}

	private void next() {
		mProgressLayoutView.increaseProgressRef();
		// The progress reference taken above is released in onFinish whether the post succeeds or
		// fails.
		RequestHelper.addReceipt(mContext, mAddressId, mReceiptDetailId,
				mReceiptTypeId, mEditTextReceipt.getText().toString(), orderids,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							int retCode = jn.findValue("RetCode").asInt();

							if (retCode == 0) {
								CommUtils.makeToast(mContext, "提交成功!");
								// -1 means no payment method has been saved yet, and it makes
								// buyReceipt open the selector.
								mWhichPay = mSharedPreferences.getInt("select_pay_which", -1);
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
						mProgressLayoutView.decreaseProgressRef();
					}
				});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Hides the keyboard that the title field may have opened, using the field's window token.
		imm.hideSoftInputFromWindow(mEditTextReceipt.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Holds one invoice button: its clickable background, its label and the id recorded on
	 * selection.
	 */
	private class GViewHolder {
		RelativeLayout backgroundView;
		TextView nameView;
		String text;
		int id;
	}

	private class AddressItemAdapter extends BaseAdapter {

		private Context context;

		public AddressItemAdapter(Context context) {
			this.context = context.getApplicationContext();
		}

		@Override
		public int getCount() {
			// Reads the fragment's list directly, so notifyDataSetChanged is enough after the list
			// changes.
			return RecepitEditFragment.this.mAddressItemArray.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the AddressItem, so callers use mAddressItemArray
			// for the data.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views reuse the holder stored in their tag, which avoids repeated
			// findViewById calls.
			GViewHolder holder;
			if (convertView == null) {
				holder = new GViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.style_obj, null, false);
				holder.backgroundView = (RelativeLayout) convertView
						.findViewById(R.id.background);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (GViewHolder) convertView.getTag();
			}

			AddressItem addressItem = mAddressItemArray.get(position);
			holder.nameView.setText(addressItem.getShen() + ","
					+ addressItem.getShi() + "," + addressItem.getQu() + ", "
					+ addressItem.getMore());

			// Values other than 0 or 1 leave whatever styling the recycled view already had.
			if (addressItem.getIsdefault() == 0) {
				holder.backgroundView
						.setBackgroundResource(R.drawable.btn_no_selected);
				holder.nameView.setTextColor(getResources().getColor(
						R.color.text_normal));
			} else if (addressItem.getIsdefault() == 1) {
				holder.backgroundView.setBackgroundResource(R.drawable.btn_selected);
				holder.nameView.setTextColor(Color.parseColor("#ffffff"));
			}
			return convertView;
		}

		/**
		 * This inner holder hides the fragment's GViewHolder inside the adapter and has no id or
		 * text.
		 */
		private class GViewHolder {
			RelativeLayout backgroundView;
			TextView nameView;
		}
	}

	private void buyReceipt() {
		// 1 pays through AlipayPay and 2 through WXPay. Any other value, such as the -1 default,
		// opens the selector, whose result saves a choice and calls this method again.
		if (mWhichPay == 1) {
			new AlipayPay(mContext, mCurrOrderObj,
					new AlipayPay.PayCallback() {
						@Override
						public void setOnPayResult(String payResult, int payStatus) {
							// The callback and detach run before the status toast. Status codes
							// not listed here show no toast.
							if (mFragmentCallBack != null)
								mFragmentCallBack.setOnCallBack();
							detach(false);
							if (payStatus == 4000) {
								CommUtils.makeToast(mContext, "支付失败");
							} else if (payStatus == 9000) {
								CommUtils.makeToast(mContext, "支付成功");
							} else if (payStatus == 8000) {
								CommUtils.makeToast(mContext, "正在处理中...");
							} else if (payStatus == 6002) {
								CommUtils.makeToast(mContext, "网络连接出错!");
							}
						}
					});
		} else if(mWhichPay == 2) {
			// No callback is passed, and the outcome reaches this fragment only through
			// WXPAY_RESULT_STATE in onResume.
			WXPay wxPay = new WXPay(mContext, mCurrOrderObj);
			wxPay.start();
		} else {
			Intent intent = new Intent(mContext, ActivityPaySelecter.class);
			intent.putExtra("iszhifubao", true);
			startActivityForResult(intent, SELECT_PAY_WHICH); // SELECT_PAY_WHICH：请求码
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// 支付
		case SELECT_PAY_WHICH:
			if (resultCode == Activity.RESULT_OK
					&& requestCode == SELECT_PAY_WHICH) {
				// data and its extras must be non-null here. true maps to 1 and false to 2.
				boolean mIszhifubao = data.getExtras().getBoolean("iszhifubao");
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				if (mIszhifubao) {
					mWhichPay = 1;
					editor.putInt("select_pay_which", 1);
				} else {
					mWhichPay = 2;
					editor.putInt("select_pay_which", 2);
				}
				// The choice is saved, so later submissions skip the selector.
				editor.commit();
				buyReceipt();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {

		// -10000 does nothing, and 0 resets the state to -10000 and keeps the fragment open. Any
		// other value notifies the callback and detaches without resetting the static.
		switch (WXPAY_RESULT_STATE) {
		case -10000:
			break;
		case 0:
			WXPAY_RESULT_STATE = -10000;
			break;
		default:
			if (mFragmentCallBack != null)
				mFragmentCallBack.setOnCallBack();
			detach(false);
			break;
		}
		super.onResume();
	}
}
