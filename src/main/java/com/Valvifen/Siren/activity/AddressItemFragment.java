/*
 * Shows the user's addresses in a list fetched from the server and lets the user add, edit or
 * delete them. onCreateView wires the views, then loadDataFromServer fetches the list into
 * addressItemArray, which the adapter reads directly. Adding and editing both open
 * UpdateAddressActivity under one request code, and a RESULT_OK return triggers a fresh load.
 * Deleting goes through a confirmation dialog and a delete request, then reloads. Each request
 * raises the shared progress counter before it starts and lowers it in onFinish.
 */
package com.Valvifen.Siren.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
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

import java.io.Serializable;
import java.util.ArrayList;

public class AddressItemFragment extends Fragment {

	/**
	 * Request code shared by the add and the edit flows, so onActivityResult reloads after either
	 * one.
	 */
	private final static int UPDATE_ADDRESS = 1;

	private ProgressLayoutView progressLayoutView = null;

	private AddressItemAdapter addressItemAdapter = null;
	/**
	 * One list shared by the adapter, the click handlers and the loader; it is cleared and
	 * refilled on each successful load and is not otherwise changed.
	 */
	private ArrayList<AddressItem> addressItemArray = new ArrayList<AddressItem>();

	/**
	 * When false, rows show the default checkbox and hide the delete icon; when true, the reverse.
	 */
	private boolean isEdit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.address_item_fragment, container,
				false);
		// initView must run before loadDataFromServer, because the loader uses the
		// progressLayoutView that initView assigns.
		initView(view);

		loadDataFromServer();

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == UPDATE_ADDRESS) {
			if (resultCode == Activity.RESULT_OK) {
				loadDataFromServer();
			}
		}
	}

	private void initView(View view) {

		ImageButton slidingMenuView = (ImageButton) view
				.findViewById(R.id.sliding_menu);
		// Assumes the host activity is a MineActivity; any other host throws ClassCastException on
		// tap.
		slidingMenuView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MineActivity) getActivity()).onSlidingMenuViewClick();
			}
		});

		Button addView = (Button) view.findViewById(R.id.add);
		addView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The 20-address cap is checked against the list from the last successful load,
				// not against the server.
				if (addressItemArray.size() < 20) {
					Intent intent = new Intent(getActivity(),
							UpdateAddressActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("topic", "add_address");
					intent.putExtras(bundle);
					startActivityForResult(intent, UPDATE_ADDRESS);
				} else {
					CommUtils.makeToast(getActivity(), "最多保存20个有效收货地址");
				}
			}
		});

		BounceListView addressItemListView = (BounceListView) view
				.findViewById(R.id.address_item_list);
		addressItemAdapter = new AddressItemAdapter(getActivity());
		addressItemListView.setAdapter(addressItemAdapter);
		addressItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						UpdateAddressActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("topic", "update_address");
				// The position indexes addressItemArray directly, and AddressItem must implement
				// Serializable for this cast to succeed.
				bundle.putSerializable("address_item",
						(Serializable) addressItemArray.get(position));
				intent.putExtras(bundle);
				startActivityForResult(intent, UPDATE_ADDRESS);
			}
		});

		progressLayoutView = (ProgressLayoutView) view
				.findViewById(R.id.progress_layout);
	}

	private void loadDataFromServer() {
		progressLayoutView.increaseProgressRef();
		RequestHelper.getAddress(getActivity(), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					// RetCode 0 means success; other codes are shown through the int overload of
					// makeToast. A parse failure is only printed, so the previous list stays on
					// screen.
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						// 读取
						JsonNode jsonNode = jn.findValue("items");
						AddressItem[] resultArray = om.readValue(
								jsonNode.toString(), AddressItem[].class);

						addressItemArray.clear();
						for (AddressItem addressItem : resultArray) {
							addressItemArray.add(addressItem);
						}
						addressItemAdapter.notifyDataSetChanged();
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

			// Runs after either success or failure, so each increase made at the start of the
			// request is matched.
			@Override
			public void onFinish() {
				progressLayoutView.decreaseProgressRef();
			}

		});
	}

	private class AddressItemAdapter extends BaseAdapter {
		private Context context;

		public AddressItemAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return addressItemArray.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the AddressItem; the click handlers read
			// addressItemArray instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GViewHolder holder = null;

			if (convertView == null) {
				holder = new GViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.address_item, null, false);
				holder.backgroundView = (ImageView) convertView
						.findViewById(R.id.background);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.moreView = (TextView) convertView.findViewById(R.id.more);
				holder.shenShiQuView = (TextView) convertView
						.findViewById(R.id.shen_shi_qu);
				holder.isdefaultView = (CheckBox) convertView
						.findViewById(R.id.isdefault);
				convertView.setTag(holder);

				holder.deleteView = (ImageView) convertView
						.findViewById(R.id.delete);
			} else {
				holder = (GViewHolder) convertView.getTag();
			}

			// Both branches set visibility because a recycled row may still carry the other mode's
			// state.
			if (isEdit) {
				holder.isdefaultView.setVisibility(View.INVISIBLE);
				holder.deleteView.setVisibility(View.VISIBLE);
			} else {
				holder.isdefaultView.setVisibility(View.VISIBLE);
				holder.deleteView.setVisibility(View.INVISIBLE);
			}

			final AddressItem addressItem = addressItemArray.get(position);
			// Picks the box drawable by position. A single item gets box_single; with three items,
			// rows 0, 1 and 2 get box_top, box_middle and box_bottom.
			if (addressItemArray.size() == 1) {
				holder.backgroundView.setBackgroundResource(R.drawable.box_single);
			} else if (position == 0) {
				holder.backgroundView.setBackgroundResource(R.drawable.box_top);
			} else if (position == addressItemArray.size() - 1) {
				holder.backgroundView
						.setBackgroundResource(R.drawable.box_bottom);
			} else {
				holder.backgroundView
						.setBackgroundResource(R.drawable.box_middle);
			}

			holder.nameView.setText(addressItem.getRejname());
			holder.moreView.setText(addressItem.getMore());
			holder.shenShiQuView.setText(new StringBuilder(String.valueOf(addressItem.getShen()))
					.append(" ").append(addressItem.getShi()).append(" ")
					.append(addressItem.getQu()).toString());

			// Only 0 and 1 change the checkbox; any other value leaves it as the bound view last
			// had it.
			if (addressItem.getIsdefault() == 0) {
				holder.isdefaultView.setChecked(false);
			} else if (addressItem.getIsdefault() == 1) {
				holder.isdefaultView.setChecked(true);
			}

			// The listener is reset on every bind so that a recycled row deletes the id of the
			// item it now shows, captured through the final addressItem.
			holder.deleteView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteDialog(addressItem.getId());
				}
			});
			return convertView;
		}

		private class GViewHolder {
			ImageView backgroundView;
			TextView nameView;
			TextView moreView;
			TextView shenShiQuView;
			CheckBox isdefaultView;
			ImageView deleteView;
		}
	}

	/**
	 * Asks for confirmation, then sends the delete. On RetCode 0 the list is reloaded from the
	 * server rather than edited locally. The cancel button has no listener and only dismisses the
	 * dialog.
	 */
	private void deleteDialog(final int id) {
		new AlertDialog.Builder(getActivity())
				.setTitle("提示")
				.setMessage("确定要删除吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The counter is reference-counted, so this request and the reload it may
						// start can overlap without hiding the indicator early.
						progressLayoutView.increaseProgressRef();
						RequestHelper.deleteAddress(getActivity(), id,
								new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(String response) {
										try {
											ObjectMapper om = new ObjectMapper();
											JsonNode jn = om.readTree(response);
											int retCode = jn.findValue(
													"RetCode").asInt();
											if (retCode == 0) {
												loadDataFromServer();
											} else {
												CommUtils.makeToast(getActivity(),
														retCode);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(Throwable error,
											String content) {
										CommUtils.makeToast(getActivity(),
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
