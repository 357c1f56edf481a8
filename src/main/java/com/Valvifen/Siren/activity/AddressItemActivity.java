/*
 * Shows the user's saved addresses fetched from the server in a bounce list, lets the user add,
 * edit or delete them, and returns an address to the caller. loadDataFromServer fills
 * addressItemArray, which the inner adapter reads directly for its count and rows, so each
 * successful reload clears and refills that one list and then notifies the adapter. Adding and
 * editing both start UpdateAddressActivity with request code UPDATE_ADDRESS, and a RESULT_OK reply
 * triggers a reload. Deleting asks for confirmation in a dialog, calls the server and reloads on
 * success. Leaving by back returns the first address whose isdefault is 1, while tapping a row
 * returns that row's address.
 */
package com.Valvifen.Siren.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Valvifen.Siren.Models.AddressItem;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.view.BounceListView;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

public class AddressItemActivity extends BaseActivity {
	private ProgressLayoutView progressLayoutView = null;
	/**
	 * Request code shared by the add and edit flows, so onActivityResult can recognise their
	 * replies and reload the list.
	 */
	private static final int UPDATE_ADDRESS = 1;
	private AddressItemAdapter addressItemAdapter = null;

	/**
	 * The adapter's only source of rows; its contents are replaced only in the success callback of
	 * loadDataFromServer.
	 */
	private ArrayList<AddressItem> addressItemArray = new ArrayList<AddressItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_item_activity);
		initView();
		// initView must run first, because loadDataFromServer uses progressLayoutView and the
		// adapter that initView creates.
		loadDataFromServer();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to an add or edit refreshes the list; any other result leaves it
		// as it is.
		if (requestCode == UPDATE_ADDRESS && resultCode == RESULT_OK) {
			loadDataFromServer();
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		AddressItem addressItem = null;
		// Picks the first item with isdefault 1. If there is none, or the list is empty, the
		// result still goes out with RESULT_OK but without an address_item extra.
		for (int i = 0; i < addressItemArray.size(); i++) {
			if (addressItemArray.get(i).getIsdefault() == 1) {
				addressItem = addressItemArray.get(i);
				break;
			}
		}

		Bundle bundle = new Bundle();
		if (addressItem != null) {
			bundle.putSerializable("address_item", addressItem);
		}
		intent.putExtras(bundle);
		this.setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the back key here with the same default-address result as onBackPressed, and
		// returns true so the key is consumed before the platform's own back handling runs.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			AddressItem addressItem = null;
			for (int i = 0; i < addressItemArray.size(); i++) {
				if (addressItemArray.get(i).getIsdefault() == 1) {
					addressItem = addressItemArray.get(i);
					break;
				}
			}

			Bundle bundle = new Bundle();
			if (addressItem != null) {
				bundle.putSerializable("address_item", addressItem);
			}
			intent.putExtras(bundle);
			this.setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		ImageView backView = (ImageView) findViewById(R.id.back);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
		scroll.setBackgroundColor(Color.parseColor("#ffffff"));
		RelativeLayout title_bar = (RelativeLayout) findViewById(R.id.title_bar_float);
		title_bar.setBackgroundColor(Color.parseColor("#ffffff"));
		TextView linadd = (TextView) findViewById(R.id.linadd);
		linadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Caps the list at 20 entries: with 20 or more loaded, a toast is shown instead of
				// opening the add screen.
				if (addressItemArray.size() < 20) {
					Intent intent = new Intent(AddressItemActivity.this,
							UpdateAddressActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("topic",
							"add_address");
					intent.putExtras(bundle);
					startActivityForResult(intent, UPDATE_ADDRESS);
				}else {
					CommUtils.makeToast(AddressItemActivity.this, "最多保存20个有效收货地址");
				}
			}
		});
		BounceListView addressItemListView = (BounceListView) findViewById(R.id.address_item_list);
		addressItemAdapter = new AddressItemAdapter(this);
		addressItemListView.setAdapter(addressItemAdapter);

		progressLayoutView = (ProgressLayoutView) findViewById(R.id.progress_layout);
	}

	private void loadDataFromServer() {
		// Each increaseProgressRef is matched by decreaseProgressRef in onFinish, which runs after
		// either success or failure, keeping the progress reference count balanced.
		progressLayoutView.increaseProgressRef();
		RequestHelper.getAddress(this, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					// findValue searches the whole tree for the first field with this name; a
					// RetCode of 0 takes the success path.
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						JsonNode itemsJn = jn.findValue("items");
						// The items node is written back to a string and bound to an AddressItem
						// array; null entries are dropped while copying, so the list holds only
						// non-null items.
						AddressItem[] resultArray = om.readValue(
								itemsJn.toString(), AddressItem[].class);
						// clear runs only after parsing has succeeded, so a response that fails to
						// parse leaves the previous rows in place.
						addressItemArray.clear();
						for (AddressItem addressItem : resultArray) {
							if (addressItem != null) {
								addressItemArray.add(addressItem);
							}
						}

						addressItemAdapter.notifyDataSetChanged();
					} else {
						// A non-zero RetCode is passed to CommUtils.makeToast as an int, which
						// leaves the choice of message to that helper.
						CommUtils.makeToast(AddressItemActivity.this, retCode);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(AddressItemActivity.this, "网络连接失败");
			}

			@Override
			public void onFinish() {
				progressLayoutView.decreaseProgressRef();
			}

		});
	}

	private class AddressItemAdapter extends BaseAdapter {
		private Context context;

		public AddressItemAdapter(Context context) {
			this.context = context.getApplicationContext();
		}

		@Override
		public int getCount() {
			// The count comes straight from addressItemArray, so calling notifyDataSetChanged
			// after each change to that list keeps the rows in step with it.
			return addressItemArray.size();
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
			GViewHolder holder = null;
			// Rows are recycled: a new view is inflated and its child views are cached in a
			// GViewHolder tag only when convertView is null; otherwise the cached holder is
			// reused.
			if (convertView == null) {
				holder = new GViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.address_item_news, null, false);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.name);
				holder.phone = (TextView) convertView
						.findViewById(R.id.phone);
				holder.txt_address = (TextView) convertView
						.findViewById(R.id.txt_address);
				holder.linedit = (ImageView) convertView
						.findViewById(R.id.linedit);
				holder.lindel = (ImageView) convertView
						.findViewById(R.id.lindel);
				holder.views_1 = convertView
						.findViewById(R.id.views_1);
				holder.views_2 = convertView
						.findViewById(R.id.views_2);
				holder.views_3 = convertView
						.findViewById(R.id.views_3);
				holder.lin_item = (LinearLayout) convertView
						.findViewById(R.id.lin_item);
				convertView.setTag(holder);
			} else {
				holder = (GViewHolder) convertView.getTag();
			}

			final AddressItem addressItem = addressItemArray.get(position);
			holder.nameView.setText(addressItem.getRejname());
			holder.phone.setText(addressItem.getMob());
			holder.txt_address.setText(addressItem.getShen() + "," + addressItem.getShi() + ","
					+ addressItem.getQu() + ", " + addressItem.getMore());
			// isdefault values 0 and 1 select the two background styles; any other value leaves
			// whatever backgrounds a recycled row already had.
			if (addressItem.getIsdefault() == 0) {
				holder.views_1.setBackgroundResource(R.drawable.address_item_3);
				holder.views_2.setBackgroundResource(R.drawable.address_item_3);
				holder.lin_item.setBackgroundResource(R.drawable.address_item_frame1);
			}else if (addressItem.getIsdefault() == 1) {
				holder.views_1.setBackgroundResource(R.drawable.address_item_4);
				holder.views_2.setBackgroundResource(R.drawable.address_item_4);
				holder.lin_item.setBackgroundResource(R.drawable.address_item_frame2);
			}
			// The views_3 separator is hidden only on the last row. For example, with 3 addresses,
			// position 2 hides it and positions 0 and 1 show it.
			if (position == addressItemArray.size() -1) {
				holder.views_3.setVisibility(View.GONE);
			}else {
				holder.views_3.setVisibility(View.VISIBLE);
			}
			// Listeners are set again on every bind, so a recycled row acts on its current
			// position and item rather than the one it showed before.
			holder.lindel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteDialog(addressItem.getId());
				}
			});
			holder.linedit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AddressItemActivity.this,
							UpdateAddressActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("topic",
							"update_address");
					bundle.putSerializable("address_item",
							addressItemArray.get(position));
					intent.putExtras(bundle);
					startActivityForResult(intent, UPDATE_ADDRESS);
				}
			});
			// Tapping a row returns that address with RESULT_OK and closes the screen, whatever
			// its default flag is.
			holder.lin_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("address_item",
							addressItemArray.get(position));

					intent.putExtras(bundle);

					AddressItemActivity.this.setResult(RESULT_OK, intent);
					finish();
				}
			});

			return convertView;
		}

		private class GViewHolder {
			TextView nameView;
			TextView phone;
			TextView txt_address;
			ImageView linedit;
			ImageView lindel;
			LinearLayout lin_item;
			View views_1;
			View views_2;
			View views_3;
		}
	}

	/**
	 * Deletes only after the user confirms. A RetCode of 0 reloads the whole list from the server
	 * instead of removing the row locally, and the progress count is raised here and lowered in
	 * onFinish.
	 */
	private void deleteDialog(final int id) {
		new AlertDialog.Builder(AddressItemActivity.this).setTitle("提示").setMessage("确定要删除吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressLayoutView.increaseProgressRef();
						RequestHelper.deleteAddress(AddressItemActivity.this,
								id, new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(String response) {
										try {
											ObjectMapper om = new ObjectMapper();
											JsonNode jn = om.readTree(response);
											int retCode = jn
													.findValue("RetCode")
													.asInt();

											if (retCode == 0) {
												loadDataFromServer();
											} else {
												CommUtils.makeToast(
														AddressItemActivity.this,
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
												AddressItemActivity.this,
												"网络连接失败");
									}

									@Override
									public void onFinish() {
										progressLayoutView.decreaseProgressRef();
									}

								});
					}
				}).setNegativeButton("取消", null).show();
	}
}
