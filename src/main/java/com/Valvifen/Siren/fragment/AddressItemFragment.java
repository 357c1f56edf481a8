/*
 * Lists the user's saved addresses and lets the user add, edit, delete or set one as default, with
 * each change sent to the server through RequestHelper. loadDataFromServer fetches the full list,
 * replaces addressItemArray and refreshes AddressItemAdapter, which reads that array directly.
 * Every successful change ends with that reload: delete and set-default call it directly, and add
 * or edit in UpdateAddressActivity come back through onActivityResult with UPDATE_ADDRESS. Each
 * request raises the progress counter before it starts and lowers it in onFinish.
 */
package com.Valvifen.Siren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.Valvifen.Siren.activity.UpdateAddressActivity;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.view.BounceListView;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;

public class AddressItemFragment extends BaseFragment {

    /**
     * Request code shared by the add and the edit launches. onActivityResult reloads for either
     * one when the result is RESULT_OK.
     */
    private static final int UPDATE_ADDRESS = 1;
    private ProgressLayoutView progressLayoutView = null;
    private AddressItemAdapter addressItemAdapter = null;
    private ArrayList<AddressItem> addressItemArray = new ArrayList<AddressItem>();
    private TextView blankView = null,linadd;;
    private ScrollView scroll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_address, container, false);

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initView(view);
        // Loads on every view creation without checking the network first, so a failure only shows
        // a toast and leaves the list empty.
        loadDataFromServer();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed edit leaves the list untouched; only RESULT_OK triggers a reload.
        if (requestCode == UPDATE_ADDRESS && resultCode == Activity.RESULT_OK)
            loadDataFromServer();
    }

    private void initView(View view) {
    	ImageView back = (ImageView)view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                detach(true);
			}
		});
        scroll = (ScrollView)view.findViewById(R.id.scroll);
        scroll.setBackgroundColor(Color.parseColor("#ffffff"));
    	RelativeLayout reladdress = (RelativeLayout)view.findViewById(R.id.reladdress);
    	reladdress.setBackgroundColor(Color.parseColor("#ffffff"));
    	blankView = (TextView)mView.findViewById(R.id.blank);
    	linadd = (TextView) view.findViewById(R.id.linadd);
    	linadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding is allowed only while fewer than 20 addresses are loaded; at 20 or more a
				// toast is shown instead. The count comes from the local array, so it reflects the
				// last successful load.
				if(addressItemArray.size()<20){
					Intent intent = new Intent(mContext,UpdateAddressActivity.class);
	            	Bundle bundle=new Bundle();
	                bundle.putString("topic", "add_address");
	                intent.putExtras(bundle);
	                startActivityForResult(intent, UPDATE_ADDRESS);
				}else{
	            	CommUtils.makeToast(mContext, "最多保存20个有效收货地址");
	            }
			}
		});
    	
        BounceListView addressItemListView = (BounceListView) view.findViewById(R.id.address_item_list);
        addressItemAdapter = new AddressItemAdapter(mContext);
        addressItemListView.setAdapter(addressItemAdapter);
        
        progressLayoutView = (ProgressLayoutView) view.findViewById(R.id.progress_layout);
    }

    /**
     * Always replaces the whole list. The items array is found anywhere in the reply through
     * findValue, and a missing RetCode or items ends in the catch, leaving the old list in place.
     */
    private void loadDataFromServer() {
        progressLayoutView.increaseProgressRef();
        RequestHelper.getAddress(mContext, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper om = new ObjectMapper();
                    JsonNode jn = om.readTree(response);
                    int retCode = jn.findValue("RetCode").asInt();
                    if (retCode == 0) {
                        JsonNode itemsJn = jn.findValue("items");
                        AddressItem[] resultArray = om.readValue(itemsJn.toString(), AddressItem[].class);
                        if (resultArray != null) {
                            // Clearing before the refill means a reload never duplicates entries.
                            // Null elements in the reply are skipped.
                            addressItemArray.clear();
                            for (AddressItem addressItem : resultArray) {
                                if (addressItem != null)
                                    addressItemArray.add(addressItem);
                            }
                            addressItemAdapter.notifyDataSetChanged();
                        }
                        // The blank text shows only when the reloaded list is empty. A failed
                        // request leaves its visibility unchanged.
                        if(addressItemArray.size()==0){
                        	blankView.setVisibility(View.VISIBLE);
                        }else{
                        	blankView.setVisibility(View.GONE);
                        }
                    } else {
                        // On a non-zero RetCode the previous list stays on screen.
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
                progressLayoutView.decreaseProgressRef();
            }
        });
    }

    /**
     * Asks for confirmation, then deletes by the server id captured when the row was bound, not by
     * list position. On success the whole list is fetched again instead of the row being removed
     * locally.
     */
    private void deleteDialog(final int id) {
        new AlertDialog.Builder(mContext).setTitle("提示").setMessage("确定要删除吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressLayoutView.increaseProgressRef();
                        RequestHelper.deleteAddress(mContext, id, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    ObjectMapper om = new ObjectMapper();
                                    JsonNode jn = om.readTree(response);
                                    int retCode = jn.findValue("RetCode").asInt();
                                    if (retCode == 0) {
                                        loadDataFromServer();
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
                                progressLayoutView.decreaseProgressRef();
                            }
                        });
                    }
                }).setNegativeButton("取消", null).show();
    }

    private class AddressItemAdapter extends BaseAdapter {
        private Context context;

        public AddressItemAdapter(Context context) {
            // Keeps only the application context, which is used just to inflate rows. Dialogs and
            // intents elsewhere use the fragment's mContext.
            this.context = context.getApplicationContext();
        }

        @Override
        public int getCount() {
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
            GViewHolder holder;
            if (convertView == null) {
                holder = new GViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.address_item_news, null, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.phone = (TextView) convertView.findViewById(R.id.phone);
                holder.txt_address = (TextView) convertView.findViewById(R.id.txt_address);
                holder.linedit = (ImageView) convertView.findViewById(R.id.linedit);
                holder.lindel = (ImageView) convertView.findViewById(R.id.lindel);
                holder.views_1 = convertView.findViewById(R.id.views_1);
                holder.views_2 = convertView.findViewById(R.id.views_2);
                holder.views_3 = convertView.findViewById(R.id.views_3);
                holder.lin_item = (LinearLayout) convertView.findViewById(R.id.lin_item);
                convertView.setTag(holder);
            } else {
                holder = (GViewHolder) convertView.getTag();
            }

            // The listeners below are set again on every bind, because a recycled row would
            // otherwise still act on the position it showed before.
            final AddressItem addressItem = addressItemArray.get(position);
            holder.nameView.setText(addressItem.getRejname());
            holder.phone.setText(addressItem.getMob());
            // The four address parts are joined with commas, and the last part follows a comma and
            // a space.
            holder.txt_address.setText(addressItem.getShen()+","+addressItem.getShi()+","+addressItem.getQu()+", "+addressItem.getMore());
            
            // An Isdefault of 0 or 1 picks the plain or the highlighted drawables. Any other value
            // leaves whatever backgrounds the recycled row last had.
            if(addressItem.getIsdefault() == 0){
            	holder.views_1.setBackgroundResource(R.drawable.address_item_3);
            	holder.views_2.setBackgroundResource(R.drawable.address_item_3);
            	holder.lin_item.setBackgroundResource(R.drawable.address_item_frame1);
            }else if(addressItem.getIsdefault() == 1){
            	holder.views_1.setBackgroundResource(R.drawable.address_item_4);
            	holder.views_2.setBackgroundResource(R.drawable.address_item_4);
            	holder.lin_item.setBackgroundResource(R.drawable.address_item_frame2);
            }
            // views_3 is hidden only on the last row. For example, with 3 addresses, positions 0
            // and 1 show it and position 2 does not.
            if(position == addressItemArray.size()-1){
            	holder.views_3.setVisibility(View.GONE);
            }else{
            	holder.views_3.setVisibility(View.VISIBLE);
            }
            
            holder.lindel.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View arg0) {
            		deleteDialog(addressItem.getId());
            	}
            });
            holder.linedit.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View view) {
            		Intent intent = new Intent(mContext,UpdateAddressActivity.class);
                	Bundle bundle=new Bundle();
                    bundle.putString("topic", "update_address");
                    // Passes the item at this position as a Serializable to the edit screen.
                    // Launching with UPDATE_ADDRESS makes a successful edit reload the list.
                    bundle.putSerializable("address_item", (Serializable) addressItemArray.get(position));
                    intent.putExtras(bundle);
                    startActivityForResult(intent, UPDATE_ADDRESS);
            	}
            });
            holder.lin_item.setOnClickListener(new View.OnClickListener() {
            	
            	@Override
				public void onClick(View v) {
            		// Tapping a row that is already the default does nothing. Otherwise a
            		// confirmation dialog comes before the update.
            		if(addressItemArray.get(position).getIsdefault() != 1){
            			Dialog dialog = new AlertDialog.Builder(mContext)
            			.setTitle("提示")
            			.setMessage("设置为默认地址吗？")
            			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            				@Override
            				public void onClick(DialogInterface dialog, int which) {
            					// The item is flagged as default locally before the request, so
            					// the object given to updateAddress already carries the new flag.
            					// previousDefault lets each failure path restore the old value.
            					final AddressItem addressItem = addressItemArray.get(position);
            					final int previousDefault = addressItem.getIsdefault();
            					addressItem.setIsdefault(1);
            					progressLayoutView.increaseProgressRef();
            					RequestHelper.updateAddress(mContext, addressItem, new AsyncHttpResponseHandler() {
            						@Override
            						public void onSuccess(String response) {
            							try {
            								ObjectMapper om = new ObjectMapper();
            								JsonNode jn = om.readTree(response);
            								int retCode = jn.findValue("RetCode").asInt();
            								if (retCode == 0) {
            									CommUtils.makeToast(mContext, "设置成功");
            									// The reload that follows replaces every item with
            									// the server's copy, so all local default flags end
            									// up as the server reports them.
            									addressItemArray.get(position).setIsdefault(1);
            									loadDataFromServer();
            								} else {
            									CommUtils.makeToast(mContext, retCode);
            									// A rejected update, an unreadable reply in the
            									// catch, and a network failure each restore the old
            									// flag, so the row is not left marked as default in
            									// the local data.
            									addressItem.setIsdefault(previousDefault);
            								}
            							} catch (Exception e) {
            								e.printStackTrace();
            								addressItem.setIsdefault(previousDefault);
            							}
            						}

            						@Override
            						public void onFailure(Throwable error, String content) {
            							CommUtils.makeToast(mContext, "网络连接失败");
            							addressItem.setIsdefault(previousDefault);
            						}

            						@Override
            						public void onFinish() {
            							// Lowers the counter raised just before this request,
            							// after either success or failure.
            							progressLayoutView.decreaseProgressRef();
            						}
            					});
            				}
            			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            				@Override
            				public void onClick(DialogInterface dialog, int which) {
            					
            				}
            			}).create();
            			dialog.show();	//显示对话框
            		}
            	}
            });
           
            return convertView;
        }

        /**
         * Views of one row, looked up once at inflation and reused through the row's tag.
         */
        private class GViewHolder {
        	ImageView linedit,lindel;
            LinearLayout lin_item;
            TextView nameView,phone,txt_address;
            View views_1,views_2,views_3;
        }
    }
}
