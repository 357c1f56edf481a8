/*
 * onCreate reads the lines and flags from the extras and builds the views, and the network work
 * fans out from there. For pickup the price is asked at once; for delivery the addresses load
 * first and the price is asked when that request ends, while the points balance loads alongside.
 * Every later change of address, cards or points sends a new price request with the current
 * selection. Submitting checks the inputs and sends the order once, then opens the payment choice.
 * The answer to that choice is saved in the preferences and starts the matching payment.
 */
package com.Valvifen.Siren.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valvifen.Siren.Models.AddressItem;
import com.Valvifen.Siren.Models.MenDian;
import com.Valvifen.Siren.Models.OrderObj;
import com.Valvifen.Siren.Models.Productids;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.dialog.MenDianDialog;
import com.Valvifen.Siren.telecom.Telecom;
import com.Valvifen.Siren.util.ArithUtil;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.ConstantsCode;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.StringUtil;
import com.Valvifen.Siren.util.wxpay.WXPay;
import com.Valvifen.Siren.view.InnerListView;
import com.Valvifen.Siren.view.OnSingleClickListener;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.alipay.android.AlipayPay;
import com.alipay.android.AlipayPay.PayCallback;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;

/**
 * Order confirmation. The goods come as "productids" (one line, from a detail screen or the
 * fitting room) or "productarr" (the checked cart lines, or the lines of an order to place again);
 * "ziti" asks for pickup in a store instead of delivery, and "delete_cart_data" takes the bought
 * lines out of the stored cart once the order is made. The delivery address (the default one
 * first) comes from AddressItemActivity, coupons, gift cards and points from CardActivity, and the
 * price from TryGetOrderPrice. Submitting sends AddOrder and goes on to the payment choice with
 * the new order. Bonded (海淘) goods also need the buyer's real name and ID number.
 */
public class ConfirmOrderActivity extends BaseActivity {

	/**
	 * Request codes that onActivityResult switches on.
	 */
	private static final int ADDRESS_ITEM = 1;
	private static final int CARD = 2;
	private static final int SELECT_PAY_WHICH = 4;
	/** Delivery by courier; pickup orders carry no delivery. */
	private static final int SEND_WULIU = 1;

	private ProgressLayoutView mProgressLayoutView;
	private TextView mNameView, mPhoneView, mAddressView, mNoAddressView;
	private TextView mZiTiAddressView, mZiTiCodeView, mZiTiDateView;
	private TextView mPostageView, mCardView, mPriceView, mYhPriceView, mRealPriceView,
			mTotalPriceView;
	private EditText mNoteView, mRealNameView, mIdCardView;

	/**
	 * The order lines, filled only in onCreate. The adapter, the price and order requests and the
	 * cart cleanup all read them; requests that change what they send get copies from
	 * copyProductids.
	 */
	private ArrayList<Productids> mProductidsArray = new ArrayList<Productids>();
	/**
	 * Fixed in onCreate. It picks the layout (store or address) and the delivery mode sent: 0 for
	 * pickup, SEND_WULIU otherwise.
	 */
	private boolean bZiTi = false;
	private boolean bDeleteCartData = false;
	/** A line of the order is bonded goods. */
	private boolean bHaiTao = false;
	/**
	 * Null until loadAddress answers or the user picks an address; with pickup it stays null and
	 * the requests send address id 0.
	 */
	private AddressItem mAddressItem = null;
	/**
	 * Set only by the store dialog; addOrder refuses a pickup order while it is null.
	 */
	private MenDian mMenDian = null;
	/**
	 * The pickup day as yyyy-MM-dd, tomorrow until the date picker changes it.
	 */
	private String mZiTiDate;
	/**
	 * Coupon and gift card ids from CardActivity, replaced wholesale on each return; null results
	 * become empty lists, so these are never null.
	 */
	private ArrayList<Integer> mUseYouhuicardidArray = new ArrayList<Integer>();
	private ArrayList<Integer> mUseGiftcardidArray = new ArrayList<Integer>();
	private int mUseJifen = 0;
	/**
	 * The points balance from loadCards; it stays 0 until that answers, so CardActivity may see a
	 * cap of 0.
	 */
	private int mMaxJifen = 0;
	/** The goods total of the last price answer; CardActivity checks gift cards against it. */
	private double mGoodsPrice = 0;
	/** The order AddOrder made; it is paid from the payment choice. */
	private OrderObj mOrderObj = null;
	/**
	 * -1 until the payment choice returns; a value payOrder does not know starts no payment.
	 */
	private int mWhichPay = -1;
	/**
	 * True while AddOrder is in flight and cleared in its onFinish, so a second tap sends nothing.
	 */
	private boolean mSubmitting = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_confirm_order);

		// With no extras there are no lines: getOrderPrice then sends nothing, and addOrder
		// refuses.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Both extras may be present, and both are used, the single line first.
			Productids productids = (Productids) bundle.getSerializable("productids");
			if (productids != null) {
				mProductidsArray.add(productids);
			}
			// The carts pass a list, the old cart screens a set.
			Serializable productarr = bundle.getSerializable("productarr");
			// The instanceof checks skip a null or foreign extra and any element that is not a
			// Productids.
			if (productarr instanceof Collection) {
				for (Object temp : (Collection<?>) productarr) {
					if (temp instanceof Productids) {
						mProductidsArray.add((Productids) temp);
					}
				}
			}
			bZiTi = bundle.getBoolean("ziti", false);
			bDeleteCartData = bundle.getBoolean("delete_cart_data", false);
		}
		// One line with is_baoshui == 1 marks the whole order. This runs before initView, which
		// shows the name and ID fields from the flag.
		for (Productids temp : mProductidsArray) {
			bHaiTao |= temp.getIs_baoshui() == 1;
		}
		// The pickup day starts as tomorrow, formatted with the China locale so the digits stay
		// Western.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		mZiTiDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(tomorrow.getTime());

		// initView must follow the flags and come before any request, since the callbacks write
		// its views.
		initView();
		// Pickup needs no address, so the price is asked at once. Delivery asks for it from
		// loadAddress's onFinish, after the default address is known, whether or not the address
		// request worked.
		if (bZiTi) {
			getOrderPrice();
		} else {
			loadAddress();
		}
		// Runs alongside the price and address requests and only sets mMaxJifen.
		loadCards();
	}

	private void initView() {
		mProgressLayoutView = (ProgressLayoutView) findViewById(R.id.progress_layout);
		ImageView backView = (ImageView) findViewById(R.id.back);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		RelativeLayout addressLayout = (RelativeLayout) findViewById(R.id.address_layout);
		mNameView = (TextView) findViewById(R.id.txtname);
		mPhoneView = (TextView) findViewById(R.id.txtphone);
		mAddressView = (TextView) findViewById(R.id.txtdq);
		mNoAddressView = (TextView) findViewById(R.id.tvNoAddress);
		addressLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void OnSingleClick(View v) {
				Intent intent = new Intent(ConfirmOrderActivity.this, AddressItemActivity.class);
				startActivityForResult(intent, ADDRESS_ITEM);
			}
		});

		// Pickup shows the store, its code and the day instead of the address and the postage.
		LinearLayout ziTiLayout = (LinearLayout) findViewById(R.id.llZiTiAddress);
		RelativeLayout wuLiuLayout = (RelativeLayout) findViewById(R.id.rlDispatchingWuLiu);
		mZiTiAddressView = (TextView) findViewById(R.id.tvZiTiAddressContent);
		mZiTiCodeView = (TextView) findViewById(R.id.tvZiTiCodeContent);
		mZiTiDateView = (TextView) findViewById(R.id.tvZiTiDateContent);
		mPostageView = (TextView) findViewById(R.id.postageWuLiu);
		if (bZiTi) {
			addressLayout.setVisibility(View.GONE);
			wuLiuLayout.setVisibility(View.GONE);
			ziTiLayout.setVisibility(View.VISIBLE);
		} else {
			addressLayout.setVisibility(View.VISIBLE);
			wuLiuLayout.setVisibility(View.VISIBLE);
			ziTiLayout.setVisibility(View.GONE);
		}
		mZiTiDateView.setText(mZiTiDate);
		findViewById(R.id.rlMendian).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void OnSingleClick(View v) {
				chooseMenDian();
			}
		});
		findViewById(R.id.llZiTiDate).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void OnSingleClick(View v) {
				chooseZiTiDate();
			}
		});

		// The adapter reads mProductidsArray directly; the list no longer changes once onCreate
		// has filled it.
		InnerListView listView = (InnerListView) findViewById(R.id.confirm_list);
		listView.setAdapter(new ProductidsAdapter(this));

		mCardView = (TextView) findViewById(R.id.tvCard);
		findViewById(R.id.ll_card).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void OnSingleClick(View v) {
				Intent intent = new Intent(ConfirmOrderActivity.this, CardActivity.class);
				Bundle bundle = new Bundle();
				bundle.putIntegerArrayList("use_you_hui_card_id", mUseYouhuicardidArray);
				bundle.putIntegerArrayList("use_gift_card_id", mUseGiftcardidArray);
				bundle.putInt("max_jifen", mMaxJifen);
				bundle.putInt("use_jifen", mUseJifen);
				// The goods total of the last price answer, 0 if none has come yet.
				bundle.putDouble("maxYouHuiMoney", mGoodsPrice);
				bundle.putSerializable("products", copyProductids());
				intent.putExtras(bundle);
				startActivityForResult(intent, CARD);
			}
		});

		// addOrder then requires both the real name and the ID number.
		if (bHaiTao) {
			findViewById(R.id.view_ht).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_ht).setVisibility(View.VISIBLE);
		}
		mRealNameView = (EditText) findViewById(R.id.rejname);
		mIdCardView = (EditText) findViewById(R.id.et_idcard);
		mNoteView = (EditText) findViewById(R.id.etNote);
		mPriceView = (TextView) findViewById(R.id.price_key);
		mYhPriceView = (TextView) findViewById(R.id.yhprice_key);
		mRealPriceView = (TextView) findViewById(R.id.real_price_key);
		mTotalPriceView = (TextView) findViewById(R.id.txtTotalPrice);

		TextView submitView = (TextView) findViewById(R.id.txtSubmit);
		submitView.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void OnSingleClick(View v) {
				addOrder();
			}
		});
		// Shows the empty states first: the no-address note and the unused-cards text.
		showAddress();
		showCards();
	}

	/** The caller's addresses; the default one (or the first) is used until another is picked. */
	private void loadAddress() {
		// Paired with decreaseProgressRef in onFinish, which runs after success and failure alike.
		mProgressLayoutView.increaseProgressRef();
		RequestHelper.getAddress(this, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					// findValue searches the whole tree, so RetCode may sit at any depth. If the
					// key is missing, asInt is called on null, and the exception lands in the
					// catch below.
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						AddressItem[] resultArray = om.readValue(
								jn.findValue("items").toString(), AddressItem[].class);
						// Picks the first default address, else the first non-null one. Example:
						// items A (isdefault 0), B (1), C (1) give B. An empty list gives null,
						// and showAddress then shows the no-address note.
						AddressItem first = null;
						for (AddressItem addressItem : resultArray) {
							if (addressItem == null) {
								continue;
							}
							if (first == null) {
								first = addressItem;
							}
							if (addressItem.getIsdefault() == 1) {
								first = addressItem;
								break;
							}
						}
						// An address the user picked meanwhile stays.
						if (mAddressItem == null) {
							mAddressItem = first;
						}
						showAddress();
					} else {
						// The toast shows the message for the server's code.
						CommUtils.makeToast(ConfirmOrderActivity.this, retCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(ConfirmOrderActivity.this, "网络连接失败");
			}

			@Override
			public void onFinish() {
				// Runs after success or failure, so the price is always asked once this request
				// ends; with no address it sends id 0.
				mProgressLayoutView.decreaseProgressRef();
				getOrderPrice();
			}
		});
	}

	/** The points the user holds, which cap the points CardActivity lets them use. */
	private void loadCards() {
		// No progress indicator and no failure handling; a failure keeps mMaxJifen at 0.
		RequestHelper.getCards(this, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JsonNode jn = new ObjectMapper().readTree(response);
					if (jn.findValue("RetCode").asInt() == 0) {
						JsonNode jifen = jn.findValue("jifen");
						if (jifen != null) {
							// jifen may be a number or an object holding jifen. Both {"jifen":120}
							// and {"jifen":{"jifen":120}} give 120, and non-numeric text gives 0.
							mMaxJifen = jifen.isContainerNode()
									? jifen.path("jifen").asInt() : jifen.asInt();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Asks the server for the price of the lines with the chosen address, cards and points. The
	 * request blanks the brand, title and image of the lines it sends, so it gets copies.
	 */
	private void getOrderPrice() {
		// With no lines no request is sent, and the price views keep their layout text.
		if (mProductidsArray.isEmpty()) {
			return;
		}
		mProgressLayoutView.increaseProgressRef();
		int addressId = mAddressItem == null ? 0 : mAddressItem.getId();
		RequestHelper.getOrderPrice(this, addressId, bZiTi ? 0 : SEND_WULIU,
				mUseYouhuicardidArray, mUseGiftcardidArray, mUseJifen, copyProductids(), 0,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							JsonNode jn = new ObjectMapper().readTree(response);
							int retCode = jn.findValue("RetCode").asInt();
							if (retCode == 0) {
								// mGoodsPrice is set first, so it can change even when a later key
								// is missing. The other three are all read before any view is set,
								// so a missing key leaves the shown figures as they were.
								mGoodsPrice = jn.findValue("price").asDouble();
								double postage = jn.findValue("postage").asDouble();
								double yhprice = jn.findValue("yhprice").asDouble();
								double totalprice = jn.findValue("totalprice").asDouble();
								mPriceView.setText("￥" + ArithUtil.doubleToString(mGoodsPrice));
								// A postage of 0 or less shows the free-shipping text instead of
								// an amount.
								mPostageView.setText(postage > 0
										? "￥" + ArithUtil.doubleToString(postage) : "包邮");
								// The discount comes as a positive amount and is shown with a
								// minus sign.
								mYhPriceView.setText("-￥" + ArithUtil.doubleToString(yhprice));
								mRealPriceView.setText("￥" + ArithUtil.doubleToString(totalprice));
								mTotalPriceView.setText("实付款：￥" + ArithUtil.doubleToString(totalprice));
							} else {
								showMessage(jn, retCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(ConfirmOrderActivity.this, "网络连接失败");
					}

					@Override
					public void onFinish() {
						mProgressLayoutView.decreaseProgressRef();
					}
				});
	}

	private void addOrder() {
		// Checks run in this order, and the first failure toasts and stops: in flight, order
		// already made, no lines, no store for pickup, no address for delivery, then the bonded
		// name and ID.
		if (mSubmitting) {
			return;
		}
		if (mOrderObj != null) {
			// The order is made already; only its payment is left.
			choosePay();
			return;
		}
		if (mProductidsArray.isEmpty()) {
			CommUtils.makeToast(this, "请先选择商品");
			return;
		}
		if (bZiTi && mMenDian == null) {
			CommUtils.makeToast(this, "请选择自提门店");
			return;
		}
		if (!bZiTi && mAddressItem == null) {
			CommUtils.makeToast(this, "请选择收货地址");
			return;
		}
		String realName = mRealNameView.getText().toString().trim();
		String idCard = mIdCardView.getText().toString().trim();
		// The text is trimmed first, so a name of only spaces counts as empty.
		if (bHaiTao && realName.length() == 0) {
			CommUtils.makeToast(this, "请填写真实姓名");
			return;
		}
		if (bHaiTao && idCard.length() == 0) {
			CommUtils.makeToast(this, "请填写身份证号");
			return;
		}
		// The order carries the shop id of the first line only.
		int shopId = mProductidsArray.get(0).getShop_id();
		// Delivery orders send empty store fields.
		String zitiCode = mMenDian == null ? "" : mMenDian.getPos_code();
		String zitiAddress = mMenDian == null ? "" : mMenDian.getShop_address();
		int addressId = mAddressItem == null ? 0 : mAddressItem.getId();
		// Pickup has no address, so a blank AddressItem gives the region getters an object to
		// read.
		AddressItem region = mAddressItem == null ? new AddressItem() : mAddressItem;
		// The last saved payment choice; 0 or less (-1 when nothing is saved) sends 1.
		int payId = mSharedPreferences.getInt("select_pay_which", -1);
		// Set before the request and cleared in onFinish, so a failed submit can be tried again.
		mSubmitting = true;
		mProgressLayoutView.increaseProgressRef();
		RequestHelper.addOrder(this, shopId, bZiTi, zitiCode, zitiAddress, mZiTiDate, bHaiTao,
				realName, idCard, region.getShen(), region.getShi(), region.getQu(), addressId,
				mNoteView.getText().toString().trim(),
				bZiTi ? 0 : SEND_WULIU, payId > 0 ? payId : 1, mUseYouhuicardidArray,
				mUseGiftcardidArray, mUseJifen, mProductidsArray, 0,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							int retCode = jn.findValue("RetCode").asInt();
							if (retCode == 0) {
								// Once mOrderObj is set, later changes of address or cards no
								// longer change the order; the button then only reopens the
								// payment choice.
								mOrderObj = om.readValue(jn.findValue("order").toString(),
										OrderObj.class);
								CommUtils.makeToast(ConfirmOrderActivity.this, "订单提交成功");
								if (bDeleteCartData) {
									deleteLocalCartLines();
								}
								// Sent after every successful order, whether or not cart lines
								// were removed.
								sendBroadcast(new Intent("com.siren.siren.add.cart"));
								choosePay();
							} else {
								showMessage(jn, retCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(ConfirmOrderActivity.this, "网络连接失败");
					}

					@Override
					public void onFinish() {
						mSubmitting = false;
						mProgressLayoutView.decreaseProgressRef();
					}
				});
	}

	/** The payment choice for the new order; the last choice is ticked. */
	private void choosePay() {
		Intent intent = new Intent(this, ActivityPaySelecter.class);
		// Passes the last saved choice, or -1, so the chooser can tick it.
		intent.putExtra("SELECT_PAY_WHICH", mSharedPreferences.getInt("select_pay_which", -1));
		startActivityForResult(intent, SELECT_PAY_WHICH);
	}

	/** Pays the new order the chosen way: 1 Alipay, 2 WeChat Pay, 3 Telecom. */
	private void payOrder() {
		// Reached only from the payment choice that choosePay opens after the order exists.
		if (mWhichPay == 1) {
			new AlipayPay(this, mOrderObj, new PayCallback() {
				@Override
				public void setOnPayResult(String payResult, int payStatus) {
					// 9000 and 8000 close the screen. 4000 and 6002 keep it open, so the same
					// order can be paid again, and other codes show nothing.
					if (payStatus == 9000) {
						CommUtils.makeToast(ConfirmOrderActivity.this, "支付成功");
						finish();
					} else if (payStatus == 8000) {
						CommUtils.makeToast(ConfirmOrderActivity.this, "正在处理中...");
						finish();
					} else if (payStatus == 4000) {
						CommUtils.makeToast(ConfirmOrderActivity.this, "支付失败");
					} else if (payStatus == 6002) {
						CommUtils.makeToast(ConfirmOrderActivity.this, "网络连接出错!");
					}
				}
			});
		} else if (mWhichPay == 2) {
			new WXPay(this, mOrderObj).start();
		} else if (mWhichPay == 3) {
			new Telecom(this, mOrderObj);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result keeps the current state.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case ADDRESS_ITEM:
			// The address screen may come back without one (none kept as default).
			if (data.getExtras() != null
					&& data.getExtras().getSerializable("address_item") != null) {
				// A new address replaces the old one and asks for a new price, since postage may
				// depend on it.
				mAddressItem = (AddressItem) data.getExtras().getSerializable("address_item");
				showAddress();
				getOrderPrice();
			}
			break;
		case CARD:
			ArrayList<Integer> youhuicard = data.getIntegerArrayListExtra("use_you_hui_card_id");
			ArrayList<Integer> giftcard = data.getIntegerArrayListExtra("use_gift_card_id");
			// Null lists become empty so that showCards and the requests can read them.
			mUseYouhuicardidArray = youhuicard == null ? new ArrayList<Integer>() : youhuicard;
			mUseGiftcardidArray = giftcard == null ? new ArrayList<Integer>() : giftcard;
			// Missing points mean none are used.
			mUseJifen = data.getIntExtra("use_jifen", 0);
			showCards();
			getOrderPrice();
			break;
		case SELECT_PAY_WHICH:
			// Saved before paying, so the next choosePay ticks it and the next addOrder sends it
			// as payId. A missing extra saves -1.
			mWhichPay = data.getIntExtra("SELECT_PAY_WHICH", -1);
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putInt("select_pay_which", mWhichPay);
			editor.commit();
			payOrder();
			break;
		default:
			break;
		}
	}

	private void chooseMenDian() {
		// Comma-joined goods ids, e.g. lines with ids 12 and 30 give "12,30". Two lines of the
		// same goods with different skus add the id twice.
		StringBuilder goodsIds = new StringBuilder();
		for (Productids temp : mProductidsArray) {
			if (goodsIds.length() > 0) {
				goodsIds.append(",");
			}
			goodsIds.append(temp.getId());
		}
		// Goods of one store ask for that store's pickup points, others for the stores that keep
		// all of them.
		int shopId = mProductidsArray.isEmpty() ? 0 : mProductidsArray.get(0).getShop_id();
		MenDianDialog dialog = new MenDianDialog(this, shopId > 0 ? String.valueOf(shopId) : null,
				goodsIds.toString(), ConstantsCode.mLat, ConstantsCode.mLng,
				new MenDianDialog.OnClickListener() {
					@Override
					public void onClickListener(MenDian menDian) {
						// Choosing a store sends no new price request.
						mMenDian = menDian;
						mZiTiAddressView.setText(menDian.getShop_address());
						mZiTiCodeView.setText(menDian.getPos_code());
					}
				});
		dialog.show();
	}

	private void chooseZiTiDate() {
		// The picker opens on tomorrow each time, not on the day last chosen, and sets no limit on
		// the days allowed.
		final Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				// DatePicker months are 0-based like Calendar's, so they go into set unchanged.
				calendar.set(year, month, dayOfMonth);
				mZiTiDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
				mZiTiDateView.setText(mZiTiDate);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void showAddress() {
		if (mAddressItem == null) {
			mNoAddressView.setVisibility(View.VISIBLE);
			mNameView.setText("");
			mPhoneView.setText("");
			mAddressView.setText("");
		} else {
			mNoAddressView.setVisibility(View.GONE);
			mNameView.setText("收货人：" + mAddressItem.getRejname());
			mPhoneView.setText(mAddressItem.getMob());
			// Province, city, district and the rest are joined with no separator.
			mAddressView.setText(mAddressItem.getShen() + mAddressItem.getShi()
					+ mAddressItem.getQu() + mAddressItem.getMore());
		}
	}

	private void showCards() {
		// Examples: one coupon and one gift card with 200 points give "已选2张，积分200"; no cards with
		// 50 points give "已选0张，积分50"; nothing chosen gives the unused text.
		int count = mUseYouhuicardidArray.size() + mUseGiftcardidArray.size();
		if (count == 0 && mUseJifen == 0) {
			mCardView.setText("未使用");
		} else if (mUseJifen > 0) {
			mCardView.setText("已选" + count + "张，积分" + mUseJifen);
		} else {
			mCardView.setText("已选" + count + "张");
		}
	}

	/** The server's own message for a refusal, else the message of its code. */
	private void showMessage(JsonNode jn, int retCode) {
		JsonNode message = jn.findValue("message");
		// A missing or blank message falls back to the message for the code.
		if (message != null && StringUtil.isNotBlank(message.asText())) {
			CommUtils.makeToast(this, message.asText());
		} else {
			CommUtils.makeToast(this, retCode);
		}
	}

	/**
	 * Copies of the lines, for requests that change what they send. They go through Java
	 * serialization, which also copies a made-to-measure line's Stature.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<Productids> copyProductids() {
		// A deep copy through Java serialization, so Productids and everything it holds must be
		// Serializable. Any failure returns an empty list, and getOrderPrice would then send no
		// lines.
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(mProductidsArray);
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
			return (ArrayList<Productids>) in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<Productids>();
		}
	}

	/** Takes the ordered lines (same goods and sku) out of the stored cart and its count. */
	private void deleteLocalCartLines() {
		try {
			ObjectMapper om = new ObjectMapper();
			// A missing cart reads as "[]" and leaves an empty cart. Nothing is written unless the
			// whole cart parses, so a bad cart_json stays as it was.
			Productids[] resultArray = om.readValue(
					mSharedPreferences.getString("cart_json", "[]"), Productids[].class);
			ArrayList<Productids> left = new ArrayList<Productids>();
			int cartCount = 0;
			for (Productids temp : resultArray) {
				if (temp == null) {
					continue;
				}
				boolean ordered = false;
				for (Productids bought : mProductidsArray) {
					// A cart line matches only on both goods id and sku. Example: cart lines (5,
					// sku 1, count 2) and (5, sku 2, count 1), with (5, sku 1) ordered, leave the
					// second line and a cart_count of 1.
					if (bought.getId() == temp.getId() && bought.getSkuid() == temp.getSkuid()) {
						ordered = true;
						break;
					}
				}
				if (!ordered) {
					left.add(temp);
					cartCount += temp.getCount();
				}
			}
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString("cart_json", om.writeValueAsString(left));
			// The count is rebuilt from the kept lines rather than reduced, so it matches
			// cart_json afterwards.
			editor.putInt("cart_count", cartCount);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class ProductidsAdapter extends BaseAdapter {
		private Context context;

		public ProductidsAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return mProductidsArray.size();
		}

		@Override
		public Object getItem(int position) {
			return mProductidsArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new view is inflated only when none comes back, and its
			// ViewHolder is kept in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.confirm_productids,
						parent, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.product_iv);
				holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.colornameView = (TextView) convertView.findViewById(R.id.colorname);
				holder.priceView = (TextView) convertView.findViewById(R.id.tvPrice);
				holder.countView = (TextView) convertView.findViewById(R.id.txtcount);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Productids productids = mProductidsArray.get(position);
			ImageLoaderUtil.loadNetImage(productids.getImage(), holder.imageView);
			holder.titleView.setText(productids.getTitle() == null ? "" : productids.getTitle());
			holder.colornameView.setText("规格：" + productids.getSize() + "、"
					+ productids.getColorname());
			// A line with no price shows 0.
			double price = productids.getPrice() == null ? 0 : productids.getPrice();
			holder.priceView.setText("￥" + ArithUtil.doubleToString(price));
			holder.countView.setText("x" + productids.getCount());
			return convertView;
		}

		private class ViewHolder {
			ImageView imageView;
			TextView titleView, colornameView, priceView, countView;
		}
	}
}
