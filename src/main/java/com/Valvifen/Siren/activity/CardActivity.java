/*
 * Lets the user pick youhuicards, giftcards and an amount of jifen to apply to an order, then
 * hands the choice back to the calling screen through setResult. The caller's extras supply the
 * current selections, the jifen limits, the money cap and the product list. loadDataFromServer
 * fills both card lists, keeping only giftcards whose pinpai id matches a product or whose
 * cardtype is 0. The click handlers and both adapters share the two selected-id lists. initView
 * must run before loadDataFromServer, because it creates the adapters and finds progressLayoutView
 * that the request uses.
 */
package com.Valvifen.Siren.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valvifen.Siren.Models.Giftcard;
import com.Valvifen.Siren.Models.Productids;
import com.Valvifen.Siren.Models.Youhuicard;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.ArithUtil;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.StringUtil;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CardActivity extends BaseActivity {
	/**
	 * Request code for BindCardActivity; onActivityResult reloads the card lists only for this
	 * code with RESULT_OK.
	 */
	private static final int BIND_CARD = 1;

	private ImageView iv_coupon = null;
	private ImageView iv_gif = null;
	private ImageView iv_integral = null;
	private ImageView ivConfirmBind;
	private ListView youhuicardListView = null;
	private ListView giftcardListView = null;
	private RelativeLayout maxJifenLayoutView = null;
	private RelativeLayout use_jifen_layout;
	private TextView maxJifenView = null;
	private TextView useCardView;
	private ProgressLayoutView progressLayoutView = null;
	private YouhuicardAdapter mYouhuicardAdapter = null;
	/**
	 * Index 0 of each card list holds an empty placeholder that loadDataFromServer inserts, so
	 * list positions map straight to array indices and row 0 is the bind-card row.
	 */
	private ArrayList<Youhuicard> mYouhuicardArray = new ArrayList<Youhuicard>();
	private GiftcardAdapter mGiftcardAdapter = null;
	private ArrayList<Giftcard> mGiftcardArray = new ArrayList<Giftcard>();
	/**
	 * Ids of the selected cards, seeded from the caller's extras; click handlers toggle them,
	 * adapters read them to show the check mark, and they are returned as-is in the result bundle.
	 */
	private ArrayList<Integer> mUseYouhuicardidArray = new ArrayList<Integer>();
	private ArrayList<Integer> mUseGiftcardidArray = new ArrayList<Integer>();
	/**
	 * Jifen limit, first taken from the extras and then overwritten by the server's value on each
	 * successful load.
	 */
	private int mMaxJifen = 0;
	private int mUseJifen = 0;
	/**
	 * After onCreate this holds 20% of the products' total price, not the full total; the jifen
	 * checks compare against it.
	 */
	double mTotalPrice = 0;
	private ArrayList<Productids> mProductidsArray;

	private double mMaxUserMoney; // 选中可使用的激情券的最大值
	/**
	 * Running sum of twice the money of each selected source_type 1 giftcard; it is reset and
	 * rebuilt on every load and must stay at or below mMaxUserMoney.
	 */
	private double mLastMaxUserMoney = 0.0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.card_activity);

		// getExtras is used without a null check, so callers must always pass this bundle,
		// including a non-null "products" list that the loop below iterates.
		Bundle bundle = getIntent().getExtras();
		mUseYouhuicardidArray = bundle.getIntegerArrayList("use_you_hui_card_id");
		mUseGiftcardidArray = bundle.getIntegerArrayList("use_gift_card_id");
		mMaxJifen = bundle.getInt("max_jifen");
		mUseJifen = bundle.getInt("use_jifen");
		mMaxUserMoney = bundle.getDouble("maxYouHuiMoney");
		mProductidsArray = (ArrayList<Productids>) bundle
				.getSerializable("products");
		// Adds price times count for each product through BigDecimal built from the decimal
		// strings, which keeps the sum from drifting; e.g. 10.5×2 plus 3.0×1 gives 24.0.
		for (Productids temp : mProductidsArray) {
			BigDecimal a1 = new BigDecimal(Double.toString(mTotalPrice));
			BigDecimal b1 = new BigDecimal(Double.toString(
					CommUtils.mul(temp.getPrice(), Double.valueOf(temp.getCount()))
					.doubleValue()));
			double m = a1.add(b1).doubleValue();

			mTotalPrice = m;
		}
		// Continuing the example, 24.0 becomes 4.8, the cap that the "20%" message refers to.
		mTotalPrice = mTotalPrice * 0.2;
		initView();
		loadDataFromServer();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A successful bind reloads from the server; the reload keeps the existing selection lists
		// and recomputes mLastMaxUserMoney from them.
		if (requestCode == BIND_CARD && resultCode == Activity.RESULT_OK) {
			loadDataFromServer();
		}
	}

	private void initView() {
		ImageView backView = (ImageView) findViewById(R.id.back);
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		iv_coupon = (ImageView) findViewById(R.id.iv_coupon);
		iv_gif = (ImageView) findViewById(R.id.iv_gif);
		iv_integral = (ImageView) findViewById(R.id.iv_integral);
		ivConfirmBind = (ImageView) findViewById(R.id.ivConfirmBind);
		youhuicardListView = (ListView) findViewById(R.id.youhuicard_list);
		giftcardListView = (ListView) findViewById(R.id.giftcard_list);
		maxJifenLayoutView = (RelativeLayout) findViewById(R.id.max_jifen_layout);
		use_jifen_layout = (RelativeLayout) findViewById(R.id.use_jifen_layout);
		maxJifenView = (TextView) findViewById(R.id.max_jifen);
		useCardView = (TextView) findViewById(R.id.use_card);

		// Read by several listeners below, so it is final; an empty field counts as 0 jifen in
		// each of them.
		final EditText useJifenView = (EditText) findViewById(R.id.use_jifen);
		// When jifen was already applied, the screen opens on the giftcard tab rather than the
		// jifen tab.
		if (mUseJifen > 0) {
			useJifenView.setText(String.valueOf(mUseJifen));

			iv_coupon.setImageResource(R.drawable.coupon_unselect);
			iv_gif.setImageResource(R.drawable.gif_select);
			iv_integral.setImageResource(R.drawable.integral_unselect);
			youhuicardListView.setVisibility(View.GONE);
			giftcardListView.setVisibility(View.VISIBLE);
			maxJifenLayoutView.setVisibility(View.GONE);
			use_jifen_layout.setVisibility(View.GONE);
			ivConfirmBind.setVisibility(View.GONE);
			useCardView.setVisibility(View.VISIBLE);
		}
		// Coupon tab: refused while the jifen field holds a positive number, since jifen and
		// youhuicards may not be combined.
		iv_coupon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int useJifen = 0;
				// Integer.valueOf throws on text that is not an integer; only the empty string is
				// treated as 0 here.
				String temp = useJifenView.getText().toString();
				if (!temp.equals("")) {
					useJifen = Integer.valueOf(temp);
				}

				if (useJifen > 0) {
					CommUtils.makeToast(CardActivity.this, "积分与优惠券不能同时使用!");
				} else {
					iv_coupon.setImageResource(R.drawable.coupon_select);
					iv_gif.setImageResource(R.drawable.gif_unselect);
					iv_integral.setImageResource(R.drawable.integral_unselect);
					youhuicardListView.setVisibility(View.VISIBLE);
					giftcardListView.setVisibility(View.GONE);
					maxJifenLayoutView.setVisibility(View.GONE);
					use_jifen_layout.setVisibility(View.GONE);
					ivConfirmBind.setVisibility(View.GONE);
					useCardView.setVisibility(View.VISIBLE);
				}
			}
		});

		// Giftcard tab: always allowed, since giftcards can be combined with either jifen or
		// youhuicards.
		iv_gif.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				iv_coupon.setImageResource(R.drawable.coupon_unselect);
				iv_gif.setImageResource(R.drawable.gif_select);
				iv_integral.setImageResource(R.drawable.integral_unselect);
				youhuicardListView.setVisibility(View.GONE);
				giftcardListView.setVisibility(View.VISIBLE);
				maxJifenLayoutView.setVisibility(View.GONE);
				use_jifen_layout.setVisibility(View.GONE);
				ivConfirmBind.setVisibility(View.GONE);
				useCardView.setVisibility(View.VISIBLE);
			}
		});

		// Jifen tab: refused while any youhuicard is selected; otherwise it shows the jifen input
		// and its confirm button and hides the use-card button.
		iv_integral.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mUseYouhuicardidArray.size() > 0) {
					CommUtils.makeToast(CardActivity.this, "积分与优惠券不能同时使用!");
				} else {
					iv_coupon.setImageResource(R.drawable.coupon_unselect);
					iv_gif.setImageResource(R.drawable.gif_unselect);
					iv_integral.setImageResource(R.drawable.integral_select);
					youhuicardListView.setVisibility(View.GONE);
					giftcardListView.setVisibility(View.GONE);
					maxJifenLayoutView.setVisibility(View.VISIBLE);
					use_jifen_layout.setVisibility(View.VISIBLE);
					ivConfirmBind.setVisibility(View.VISIBLE);
					useCardView.setVisibility(View.GONE);
				}

			}
		});

		// Confirm on the jifen tab: checks, in order, no youhuicards selected, the amount is not
		// above mMaxJifen, and the amount divided by 100 is not above mTotalPrice, then returns
		// the selection.
		ivConfirmBind.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int useJifen = 0;
				String temp = useJifenView.getText().toString();
				if (!temp.equals("")) {
					useJifen = Integer.valueOf(temp);
				}
				if (mUseYouhuicardidArray.size() > 0) {
					CommUtils.makeToast(CardActivity.this, "积分与优惠券不能同时使用!");
				} else {
					if (useJifen > mMaxJifen) {
						CommUtils.makeToast(CardActivity.this, "积分不足");
					} else {
						// Integer division truncates first: with mTotalPrice 4.8, 550 gives 5 and
						// is refused, while 499 gives 4 and passes.
						if (useJifen / 100 > mTotalPrice) {
							CommUtils.makeToast(CardActivity.this,
									"积分不能大于商品总价的20%");
						} else {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putIntegerArrayList("use_you_hui_card_id",
									mUseYouhuicardidArray);
							bundle.putIntegerArrayList("use_gift_card_id",
									mUseGiftcardidArray);
							bundle.putInt("use_jifen", useJifen);
							intent.putExtras(bundle);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}

					}
				}
			}
		});

		// Row 0 opens BindCardActivity; any other row toggles that card's id in the selection and
		// redraws so the check mark follows.
		youhuicardListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (position == 0) { // 绑定优惠卡
					Intent intent = new Intent(CardActivity.this,
							BindCardActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("from", "youhuicard");
					intent.putExtras(bundle);
					startActivityForResult(intent, BIND_CARD);
				} else {
					// The placeholder at index 0 keeps position aligned with mYouhuicardArray, so
					// get(position) is the tapped card.
					int youhuicardid = mYouhuicardArray.get(position).getId();
					if (mUseYouhuicardidArray.contains(youhuicardid)) {
						mUseYouhuicardidArray.remove(Integer.valueOf(youhuicardid));
					} else {
						mUseYouhuicardidArray.add(Integer.valueOf(youhuicardid));
					}
					mYouhuicardAdapter.notifyDataSetChanged();
				}

			}
		});

		mYouhuicardAdapter = new YouhuicardAdapter(this);
		youhuicardListView.setAdapter(mYouhuicardAdapter);

		mGiftcardAdapter = new GiftcardAdapter(this);
		giftcardListView.setAdapter(mGiftcardAdapter);

		// Same bind-or-toggle pattern as the youhuicard list, plus the money cap for source_type 1
		// giftcards.
		giftcardListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (position == 0) { // 绑定礼品卡
					Intent intent = new Intent(CardActivity.this,
							BindCardActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("from", "giftcard");
					intent.putExtras(bundle);
					startActivityForResult(intent, BIND_CARD);
				} else {
					int giftcardid = mGiftcardArray.get(position).getId();
					if (mUseGiftcardidArray.contains(giftcardid)) {// 取消选中礼品卡
						mUseGiftcardidArray.remove(Integer.valueOf(giftcardid));

						// Deselecting a source_type 1 card removes its doubled money from the
						// running sum, mirroring the addition made when it was selected.
						if (mGiftcardArray.get(position).getSource_type() == 1) { // 从手机上兑换的礼品卡
							double money = ArithUtil.mul(mGiftcardArray.get(
									position).getMoney(), 2.0);
							mLastMaxUserMoney = ArithUtil.sub(mLastMaxUserMoney,
									money);
						}
					} else {
						if (mGiftcardArray.get(position).getSource_type() == 1) { // 从手机上兑换的礼品卡
							double money = ArithUtil.mul(mGiftcardArray.get(
									position).getMoney(), 2.0);
							mLastMaxUserMoney = ArithUtil.add(mLastMaxUserMoney,
									money);
							// Example: mMaxUserMoney 40, running sum 0, card money 25; the sum
							// becomes 50, which exceeds 40, so temp is 10, the sum is rolled back
							// to 0 and the dialog shows 10.0.
							if (mMaxUserMoney < mLastMaxUserMoney) { // 选择的激情券的总额超过了

								double temp = ArithUtil.sub(mLastMaxUserMoney,
										mMaxUserMoney);
								mLastMaxUserMoney = ArithUtil.sub(
										mLastMaxUserMoney, money);
								new AlertDialog.Builder(CardActivity.this)
										.setTitle("提示")
										.setMessage(
												"再添加" + temp
														+ "元可以使用此礼品卡")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialogInterface,
															int arg1) {
														dialogInterface
																.dismiss();
													}
												}).show();
								// Returning here leaves the card unselected and skips the redraw,
								// since nothing changed.
								return;
							}
						}

						// Giftcards that are not source_type 1 are added without any cap check.
						mUseGiftcardidArray.add(Integer.valueOf(giftcardid));
					}
					mGiftcardAdapter.notifyDataSetChanged();
				}

			}
		});

		// Use-card button: unlike the jifen confirm, it blocks only when jifen is positive and
		// youhuicards are selected together, then applies the same jifen checks and returns the
		// selection.
		useCardView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int useJifen = 0;
				String temp = useJifenView.getText().toString();
				if (!temp.equals("")) {
					useJifen = Integer.valueOf(temp);
				}
				if (useJifen > 0 && mUseYouhuicardidArray.size() > 0) {
					CommUtils.makeToast(CardActivity.this, "积分与优惠券不能同时使用!");
				} else {
					if (useJifen > mMaxJifen) {
						CommUtils.makeToast(CardActivity.this, "积分不足");
					} else {
						if (useJifen / 100 > mTotalPrice) {
							CommUtils.makeToast(CardActivity.this,
									"积分不能大于商品总价的20%");
						} else {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putIntegerArrayList("use_you_hui_card_id",
									mUseYouhuicardidArray);
							bundle.putIntegerArrayList("use_gift_card_id",
									mUseGiftcardidArray);
							bundle.putInt("use_jifen", useJifen);
							intent.putExtras(bundle);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}

					}
				}
			}
		});

		progressLayoutView = (ProgressLayoutView) findViewById(R.id.progress_layout);
	}

	/**
	 * Fetches both card lists and the jifen balance, rebuilds the arrays and running sum, and
	 * redraws both adapters; progressLayoutView must already exist.
	 */
	private void loadDataFromServer() {
		// Balanced by decreaseProgressRef in onFinish, which runs after success or failure.
		progressLayoutView.increaseProgressRef();

		RequestHelper.getCards(this, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					// findValue searches the whole tree, so these keys are matched at any depth;
					// any exception in parsing is only printed and leaves the lists as they were
					// at that point.
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						JsonNode youhuicardJn = jn.findValue("youhuicard");
						JsonNode giftcardJn = jn.findValue("giftcard");
						Youhuicard[] resultArray1 = om.readValue(
								youhuicardJn.toString(), Youhuicard[].class);
						Giftcard[] resultArray2 = om.readValue(
								giftcardJn.toString(), Giftcard[].class);

						// Clearing and re-adding the placeholder first keeps index 0 as the bind
						// row after each reload.
						mYouhuicardArray.clear();
						mYouhuicardArray.add(new Youhuicard());
						if (resultArray1 != null) {
							for (Youhuicard youhuicard : resultArray1) {
								if (youhuicard != null) {
									mYouhuicardArray.add(youhuicard);
								}
							}
						}
						mYouhuicardAdapter.notifyDataSetChanged();

						mGiftcardArray.clear();
						// Reset before the giftcard loop so the sum is rebuilt only from selected
						// cards the server still returns.
						mLastMaxUserMoney = 0.0;
						mGiftcardArray.add(new Giftcard());
						if (resultArray2 != null) {
							for (Giftcard giftcard : resultArray2) {
								if (giftcard != null) {

									// A giftcard is kept if any product shares its pinpai id or if
									// its cardtype is 0; cards filtered out never appear, though
									// their ids stay in mUseGiftcardidArray.
									boolean addGifCard = false;
									for (int k = 0; k < mProductidsArray
											.size(); k++) {
										if (mProductidsArray.get(k)
												.getPinpaiid() == giftcard
												.getPinpai_id()
												|| giftcard.getCardtype() == 0) {// 品牌与购物车中的商品一致，
											// 或为实体店礼品卡，全部都可以展示
											addGifCard = true;
											break;
										}
									}

									if (addGifCard) {

										// For an already-selected source_type 1 card, the inner
										// loop adds its doubled money once, thanks to the break,
										// so the sum matches the current selection.
										if (giftcard.getSource_type() == 1) {
											for (int i = 0; i < mUseGiftcardidArray
													.size(); i++) {// 把已经使用的金额加上
												if (mUseGiftcardidArray
														.contains(giftcard
																.getId())) {
													double money = ArithUtil
															.mul(giftcard
																	.getMoney(),
																	2.0);
													mLastMaxUserMoney = ArithUtil
															.add(mLastMaxUserMoney,
																	money);
													break;
												}
											}
										}
										mGiftcardArray.add(giftcard);
									}

								}

							}
						}
						mGiftcardAdapter.notifyDataSetChanged();

						// The jifen value is read from a nested "jifen" node inside the "jifen"
						// node and replaces the limit from the extras.
						mMaxJifen = jn.findValue("jifen").findValue("jifen")
								.asInt();
						maxJifenView.setText(String.valueOf(mMaxJifen));
					} else {
						CommUtils.makeToast(CardActivity.this, retCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(CardActivity.this, "网络连接失败");
			}

			// Runs after either callback, keeping the progress reference count balanced.
			@Override
			public void onFinish() {
				progressLayoutView.decreaseProgressRef();
			}
		});
	}

	/**
	 * Renders mYouhuicardArray with the card layout; row 0 shows only the bind-card image.
	 */
	private class YouhuicardAdapter extends BaseAdapter {
		private Context context = null;

		public YouhuicardAdapter(Context context) {
			this.context = context.getApplicationContext();
		}

		@Override
		public int getCount() {
			return mYouhuicardArray.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; listeners index the arrays directly and never use the
			// item.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.card, null, false);
				viewHolder.backgroundView = (ImageView) convertView
						.findViewById(R.id.background);
				viewHolder.cardnumView = (TextView) convertView
						.findViewById(R.id.cardnum);
				viewHolder.moneyView = (TextView) convertView
						.findViewById(R.id.money);
				viewHolder.expiredtimeView = (TextView) convertView
						.findViewById(R.id.expiredtime);
				viewHolder.isdefaultView = (ImageView) convertView
						.findViewById(R.id.isdefault);
				viewHolder.bindcardView = (ImageView) convertView
						.findViewById(R.id.bind_card);
				viewHolder.mainLayoutView = (LinearLayout) convertView
						.findViewById(R.id.main_layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Each branch sets every visibility it touches, because a recycled row may last have
			// shown the other kind of content.
			if (position == 0) {
				viewHolder.bindcardView.setVisibility(View.VISIBLE);
				viewHolder.backgroundView.setVisibility(View.GONE);
				viewHolder.mainLayoutView.setVisibility(View.GONE);
				viewHolder.isdefaultView.setVisibility(View.GONE);
			} else {
				viewHolder.bindcardView.setVisibility(View.GONE);
				viewHolder.backgroundView.setVisibility(View.VISIBLE);
				viewHolder.mainLayoutView.setVisibility(View.VISIBLE);
				viewHolder.isdefaultView.setVisibility(View.VISIBLE);

				Youhuicard youhuicard = mYouhuicardArray.get(position);
				// The check mark is driven only by membership in the selection list, overriding
				// the VISIBLE set just above.
				if (mUseYouhuicardidArray.contains(youhuicard.getId())) {
					viewHolder.isdefaultView.setVisibility(View.VISIBLE);
				} else {
					viewHolder.isdefaultView.setVisibility(View.GONE);
				}

				// Background band by money: e.g. 100 gives background1, 150 background2, 250
				// background3, 400 background4.
				if (youhuicard.getMoney() <= 100) {
					viewHolder.backgroundView
							.setBackgroundResource(R.drawable.card_background1);
				} else if (youhuicard.getMoney() <= 200) {
					viewHolder.backgroundView
							.setBackgroundResource(R.drawable.card_background2);
				} else if (youhuicard.getMoney() <= 300) {
					viewHolder.backgroundView
							.setBackgroundResource(R.drawable.card_background3);
				} else {
					viewHolder.backgroundView
							.setBackgroundResource(R.drawable.card_background4);
				}

				if (StringUtil.isEmpty(youhuicard.getCardnum())) {
					viewHolder.cardnumView.setText("");
				} else {
					viewHolder.cardnumView.setText("编号:"
							+ youhuicard.getCardnum());
				}

				if (StringUtil.isEmpty(youhuicard.getMoney())) {
					viewHolder.moneyView.setText("");
				} else {
					viewHolder.moneyView
							.setText(String.valueOf(youhuicard.getMoney()));
				}

				if (StringUtil.isEmpty(youhuicard.getExpiredtime())) {
					viewHolder.expiredtimeView.setText("");
				} else {
					viewHolder.expiredtimeView.setText(String
							.valueOf(youhuicard.getExpiredtime()));
				}
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView backgroundView = null;
			TextView cardnumView = null;
			TextView moneyView = null;
			TextView expiredtimeView = null;
			ImageView isdefaultView = null;
			ImageView bindcardView = null;
			LinearLayout mainLayoutView = null;
		}
	}

	/**
	 * Renders mGiftcardArray like the youhuicard adapter, but picks the image by source_type and
	 * cardtype and shows the card title instead of a number.
	 */
	private class GiftcardAdapter extends BaseAdapter {
		private Context context = null;

		public GiftcardAdapter(Context context) {
			this.context = context.getApplicationContext();
		}

		@Override
		public int getCount() {
			return mGiftcardArray.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.card, null, false);
				viewHolder.backgroundView = (ImageView) convertView
						.findViewById(R.id.background);
				viewHolder.cardnumView = (TextView) convertView
						.findViewById(R.id.cardnum);
				viewHolder.moneyView = (TextView) convertView
						.findViewById(R.id.money);
				viewHolder.expiredtimeView = (TextView) convertView
						.findViewById(R.id.expiredtime);
				viewHolder.isdefaultView = (ImageView) convertView
						.findViewById(R.id.isdefault);
				viewHolder.bindcardView = (ImageView) convertView
						.findViewById(R.id.bind_card);
				viewHolder.mainLayoutView = (LinearLayout) convertView
						.findViewById(R.id.main_layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (position == 0) {
				viewHolder.bindcardView.setVisibility(View.VISIBLE);
				viewHolder.backgroundView.setVisibility(View.GONE);
				viewHolder.mainLayoutView.setVisibility(View.GONE);
				viewHolder.isdefaultView.setVisibility(View.GONE);
			} else {
				viewHolder.bindcardView.setVisibility(View.GONE);
				viewHolder.backgroundView.setVisibility(View.VISIBLE);
				viewHolder.mainLayoutView.setVisibility(View.VISIBLE);
				viewHolder.isdefaultView.setVisibility(View.VISIBLE);

				Giftcard giftcard = mGiftcardArray.get(position);
				if (mUseGiftcardidArray.contains(giftcard.getId())) {
					viewHolder.isdefaultView.setVisibility(View.VISIBLE);
				} else {
					viewHolder.isdefaultView.setVisibility(View.GONE);
				}

				// source_type 1 is checked before cardtype, so such a card always gets background1
				// whatever its cardtype.
				if (giftcard.getSource_type() == 1) { // 激情券
					viewHolder.backgroundView
							.setImageResource(R.drawable.card_background1);
				} else if (giftcard.getCardtype() == 0) { // 实体店礼品卡
					viewHolder.backgroundView
							.setImageResource(R.drawable.card_background11);
				} else if (giftcard.getCardtype() == 1) { // 品牌礼品卡
					viewHolder.backgroundView
							.setImageResource(R.drawable.card_background_local);
				}

				if (StringUtil.isEmpty(giftcard.getCard_title())) {
					viewHolder.cardnumView.setText("");
				} else {
					viewHolder.cardnumView.setText(giftcard.getCard_title());
				}

				if (StringUtil.isEmpty(giftcard.getMoney())) {
					viewHolder.moneyView.setText("");
				} else {
					viewHolder.moneyView
							.setText(String.valueOf(giftcard.getMoney()));
				}

				if (StringUtil.isEmpty(giftcard.getExpiredtime())) {
					viewHolder.expiredtimeView.setText("");
				} else {
					viewHolder.expiredtimeView.setText(String
							.valueOf(giftcard.getExpiredtime()));
				}
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView backgroundView = null;
			TextView cardnumView = null;
			TextView moneyView = null;
			TextView expiredtimeView = null;
			ImageView isdefaultView = null;
			ImageView bindcardView = null;
			LinearLayout mainLayoutView = null;
		}
	}
}
