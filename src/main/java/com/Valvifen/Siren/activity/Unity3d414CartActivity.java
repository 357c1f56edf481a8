/*
 * Shows a cart screen for the 3D models passed in through the intent. For each model it fetches
 * the goods detail from the server, appends a row that starts checked with skuid -1 and count 1,
 * and re-sums the count and total price. productidsArray holds every row and selectSet holds the
 * checked subset. Checkbox changes, count edits and pop-up results all update these two
 * collections and recompute the totals. Confirm requires every checked row to have a SKU and a
 * nonzero count, merges them into the cart JSON kept in SharedPreferences, then opens
 * CartOldActivity.
 */
package com.Valvifen.Siren.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Valvifen.Siren.Models.GoodsItemDetail;
import com.Valvifen.Siren.Models.Model3DObj;
import com.Valvifen.Siren.Models.Productids;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.util.LogUtil;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.view.BabyPopWindow;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Implements the pop-up listener so that an edited size/colour/count comes back through
 * onClickOKPop.
 */
public class Unity3d414CartActivity extends BaseActivity implements BabyPopWindow.OnItemClickListener{
	
	//全选按钮
	private CheckBox totalStateView = null;
	//购物车中宝贝总数
	private TextView cartCountView = null;
	//购物车中的总价格
	private TextView totalPriceView = null;
	//显示购物车中宝贝列表
	private ListView cartItemlistView = null;
	//进度条
	private ProgressLayoutView progressLayoutView = null;
	//购物车列表对应的列表适配器
	private CartItemListAdapter cartItemListAdapter = null;
	//购物车中的宝贝列表（外层列表使用的），包括被选中的产品（详细信息）
	private ArrayList<Productids> productidsArray = new ArrayList<Productids>();
	//最终加入到购物车中的产品（详细信息）
	private HashSet<Productids> selectSet = new HashSet<Productids>();
	
	//产品ID到产品详情的对应
	private SparseArray<GoodsItemDetail> id2GoodsItemDetail = new SparseArray<GoodsItemDetail>();
	
	/**
	 * Replaced in onCreate by the list from the intent extras; each entry becomes one server
	 * request and one cart row.
	 */
	private ArrayList<Model3DObj> currentModel3DObjArray = new ArrayList<Model3DObj>();
	/**
	 * Made visible through setBackgroundBlack(..., 0) when the size/colour pop-up is opened from a
	 * row.
	 */
	private LinearLayout all_choice_layout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unity_3d414_cart_activity);
		
		// The intent must carry extras with this serializable list; without extras getExtras()
		// returns null and the activity fails here.
		currentModel3DObjArray = (ArrayList<Model3DObj>)getIntent().getExtras().getSerializable("currentModel3DObjArray");
		
		// Views and the adapter must exist before requests start, because every response callback
		// writes to them.
		initView();
		//向服务器请求数据
		loadDataFromServer();
	}
	
	private void loadDataFromServer() {
		// One request per model. Rows are appended as responses arrive, so row order follows
		// arrival order rather than the intent's order.
		for (final Model3DObj model3DObj : currentModel3DObjArray) {
			// Each request raises the progress counter and its onFinish lowers it, so the counter
			// returns to its start only after every request has ended.
			progressLayoutView.increaseProgressRef();
			RequestHelper.getGoodsItemDetail(this, model3DObj.getPrd_id() + "",
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String result) {
							try {
								ObjectMapper om = new ObjectMapper();
								JsonNode jn = om.readTree(result);

								// findValue searches the whole tree; if RetCode is absent it
								// returns null, asInt throws, and the catch below only logs the
								// error.
								int retCode = jn.findValue("RetCode").asInt();
								// 判断反回值是成功还是失败；失败的话，把提示打印出来；
								if (retCode == 0) {
									GoodsItemDetail goodsItemDetail = om
											.readValue(result,
													GoodsItemDetail.class);
									id2GoodsItemDetail.put(model3DObj.getPrd_id(), goodsItemDetail);
									// skuid -1 marks "no size/colour chosen yet" and the count
									// starts at 1; the confirm button refuses rows still holding
									// -1.
									Productids productids = new Productids(
											model3DObj.getPrd_id(), -1, 
											model3DObj.getMod_pic(), goodsItemDetail.getTitle(), 
											"", "", "",
											model3DObj.getMemprice(), "", 1, 0, 
											goodsItemDetail.getBrand(), null, 0, 0, 0);
									
									// The row goes into both collections, so it appears already
									// checked and counts toward the totals.
									productidsArray.add(productids);
									//添加到selectSet中，后面要用
									selectSet.add(productids);
									//增加了一个产品在产品列表中，因此要刷新
									cartItemListAdapter.notifyDataSetChanged();
									//计算总价格
									double totalPrice = 0;
									int cartCount = 0;
									Iterator<Productids> iterator = selectSet.iterator();
									Productids temp = null;
									while(iterator.hasNext()){
										temp = iterator.next();
										cartCount += temp.getCount();
										// Each step adds through BigDecimal built from the decimal
										// string, so the sum keeps decimal values. For example,
										// rows priced 0.1 and 0.2 with count 1 show 0.3 rather
										// than 0.30000000000000004.
										BigDecimal a1 = new BigDecimal(Double.toString(totalPrice));  
									    BigDecimal b1 = new BigDecimal(Double.toString(CommUtils.mul(temp.getPrice(), Double.valueOf(temp.getCount())).doubleValue()));
									    double m = a1.add(b1).doubleValue();
										totalPrice = m;
									}
									//购物车中宝贝数量
									cartCountView.setText(String.valueOf(cartCount));
									//设置面板上调用的总价格
									totalPriceView.setText("￥" + totalPrice);
									
								} else {
									// A nonzero code is passed to the toast helper as an int
									// rather than as text.
									CommUtils.makeToast(Unity3d414CartActivity.this, retCode);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							CommUtils.makeToast(Unity3d414CartActivity.this,
									"网络连接失败");
						}

						@Override
						public void onFinish() {
							// onFinish follows both success and failure, so the counter is lowered
							// either way.
							progressLayoutView.decreaseProgressRef();
						}
					});
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		//返回按钮及相关事件
		ImageView backView = (ImageView) findViewById(R.id.back);
		backView.setOnClickListener(new View.OnClickListener() {
		    //返回按钮的点击事件
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		all_choice_layout = (LinearLayout)findViewById(R.id.all_choice_layout);
		//全选的Checkbox
		totalStateView = (CheckBox) findViewById(R.id.total_state);
		//全选/不选按钮的事件
		totalStateView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Select-all only rebuilds the set when it is not already complete, which makes
				// the setChecked(true) sent by a row listener a no-op.
				if (isChecked) {
					//全选
					if (selectSet.size() != productidsArray.size()) {
						//不要修改selectSet与productidsArray之间的对应关系,selectSet是最终加入到购物车中的
						selectSet.clear();
						selectSet.addAll(productidsArray);
						//更新
						cartItemListAdapter.notifyDataSetChanged();
					}
				} else {
					//选择了“全不选” || 现有的全是被选中的，然后去掉全选
					if (selectSet.size() == productidsArray.size()) {
						//不要修改selectSet与productidsArray之间的对应关系,selectSet是最终加入到购物车中的
						selectSet.clear();
						// Unchecking clears only when every row was selected. When a row listener
						// unchecks this box after one row is deselected, the other selections
						// survive.
						cartItemListAdapter.notifyDataSetChanged();
					}
				}
				
			}
		});
		
		//购物车中宝贝总数的文本框
		cartCountView = (TextView) findViewById(R.id.cart_count);
		
		totalPriceView = (TextView) findViewById(R.id.total_price);
		
		TextView actionView = (TextView) findViewById(R.id.tv_status);
		actionView.setOnClickListener(new View.OnClickListener() {
            //点击确认按钮后的事件
			@Override
			public void onClick(View v) {
				// Confirm validates every checked row, merges them with the stored cart, saves the
				// result, then moves on.
				if (!selectSet.isEmpty()) {
					//判断用户是否完善了所有的挑选信息（size， color）
					Iterator<Productids> iterator = selectSet.iterator();
					while (iterator.hasNext()) {
						Productids productids = iterator.next();
						// -1 is the placeholder given to new rows; any checked row without a
						// chosen SKU stops the save.
						if (productids.getSkuid() == -1) {
							CommUtils.makeToast(Unity3d414CartActivity.this, "请选择商品的颜色和尺寸");
							return;
						}
						if (productids.getCount() == 0) {
							CommUtils.makeToast(Unity3d414CartActivity.this, "商品数量不能为0");
							return;
						}
					}
					//全部选完的话,保存到缓存中，再跳转
					try {
						SharedPreferences sp = getSharedPreferences("siren", MODE_PRIVATE);
						// With no saved cart yet, the default "[]" parses to an empty array and
						// the merge loop does nothing.
						String cartJson = sp.getString("cart_json", "[]");
						ObjectMapper om = new ObjectMapper();
						Productids[] resultArray = om.readValue(cartJson, Productids[].class);

						// A stored item whose id and skuid match a selected item, with stature
						// null on both, adds its count to the selected one. Otherwise the stored
						// item joins the set. For example, stored id 5 sku 12 count 2 plus
						// selected id 5 sku 12 count 1 saves count 3.
						for (Productids temp : resultArray) {
							boolean isSame = false;
							for (Productids productids1 : selectSet) {
								if (productids1 != null
										&& productids1.getStature() == null
										&& temp.getStature() == null
										&& productids1.getId() == temp.getId()
										&& productids1.getSkuid() == temp.getSkuid()) {
									isSame = true;
									productids1.setCount(productids1.getCount() + temp.getCount());
									break;
								}
							}
							if (!isSame) {
								selectSet.add(temp);
							}
						}
						// cart_count is the sum of counts over the merged set, not the number of
						// distinct items.
						int cartCount = 0;
						for (Productids productids1 : selectSet) {
							cartCount += productids1.getCount();
						}
						cartJson = om.writeValueAsString(selectSet);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("cart_json", cartJson);
						editor.putInt("cart_count", cartCount);
						// commit writes synchronously, so the values are stored before the next
						// activity starts.
						editor.commit();
						startActivity(new Intent(Unity3d414CartActivity.this, CartOldActivity.class));
						// Finishing removes this screen, so Back from the cart does not return
						// here.
						finish();

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					CommUtils.makeToast(Unity3d414CartActivity.this, "请选择商品");
				}
			}
		});
		
		cartItemlistView = (ListView) findViewById(R.id.cart_item_list);
		cartItemListAdapter = new CartItemListAdapter(this);
		cartItemlistView.setAdapter(cartItemListAdapter);
		
		progressLayoutView = (ProgressLayoutView) findViewById(R.id.progress_layout);
		
	}
	
	//购物车中的适配器
	private class CartItemListAdapter extends BaseAdapter {
		
		//上下文
		private Context context = null;
		//初始化构造函数
		public CartItemListAdapter(Context context) {
			// Only the application context is held; it is used solely to inflate row layouts.
			this.context = context.getApplicationContext();
		}
		
		//获得列表项的数目
		@Override
		public int getCount() {
			return productidsArray.size();
		}
		//获得当前项（返回位置）
		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Productids at that position.
			return position;
		}
		//获得当前项的id
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		//用来设置每一项展示内容
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GViewHolder holder = null;
			if (convertView == null) {
				//加载布局项
				holder = new GViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.cart_item, null, false);

				holder.stateView = (CheckBox) convertView.findViewById(R.id.state);
				holder.imageView = (ImageView) convertView.findViewById(R.id.product_iv);
				holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.sizeAndColorView = (LinearLayout) convertView.findViewById(R.id.size_and_color);
				holder.sizeView = (TextView) convertView.findViewById(R.id.size);
				holder.colorView = (TextView) convertView.findViewById(R.id.color);
				holder.forwardView = (ImageView) convertView.findViewById(R.id.forward);
				holder.countView = (EditText) convertView.findViewById(R.id.count);
				holder.priceView = (TextView) convertView.findViewById(R.id.tvPrice);
				holder.isfavoriteView = (ImageView) convertView.findViewById(R.id.isfavorite);
				// The favourite and delete icons in the shared row layout are hidden on this
				// screen.
				holder.isfavoriteView.setVisibility(View.GONE);
				holder.deleteView = (ImageView) convertView.findViewById(R.id.delete);
				holder.deleteView.setVisibility(View.GONE);

				convertView.setTag(holder);// 控件保存到缓存

			} else {
				holder = (GViewHolder) convertView.getTag();// 缓存取出控件
			}
			
			//购物车中的每个列表项内容都在productidsArray中
			final Productids productids = productidsArray.get(position);
			
			//点击Item中的CheckBox及相关事件
			holder.stateView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						//增加
						selectSet.add(productids);
					} else {
						//反选
						selectSet.remove(productids);
					}
					
					//计算总价格
					double totalPrice = 0;
					int cartCount = 0;
					Iterator<Productids> iterator = selectSet.iterator();
					Productids temp = null;
					while(iterator.hasNext()){
						temp = iterator.next();
						cartCount += temp.getCount();
						BigDecimal a1 = new BigDecimal(Double.toString(totalPrice));  
					    BigDecimal b1 = new BigDecimal(Double.toString(CommUtils.mul(temp.getPrice(), Double.valueOf(temp.getCount())).doubleValue()));
					    double m = a1.add(b1).doubleValue();
						totalPrice = m;
					}
					//购物车中宝贝数量
					cartCountView.setText(String.valueOf(cartCount));
					//设置面板上调用的总价格
					totalPriceView.setText("￥" + totalPrice);
					//如果所有的都被选中，则把"全选/不选"按钮设为选中状态
					if (selectSet.size() == productidsArray.size()) {
						totalStateView.setChecked(true);
					}else{
						totalStateView.setChecked(false);
					}
					
				}
			});
			
			if (selectSet.contains(productids)) {
				holder.stateView.setChecked(true);
			} else {
				holder.stateView.setChecked(false);
			}
			
			//网络加载图像
			ImageLoaderUtil
					.loadNetImage(productids.getImage(), holder.imageView);
			//设置标题
			holder.titleView.setText(productids.getTitle());
		    //大小尺寸布局的点击监听
			final GViewHolder boundHolder = holder;
			holder.sizeAndColorView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// The pop-up opens only when the row's stock is nonzero; otherwise a toast is
					// shown.
					if (productids.getStock() != 0) {
						int stock = productids.getStock();
						String countText = boundHolder.countView.getText().toString().trim();
						// An empty count field is read as 0 before it is handed to the pop-up.
						int productCount = countText.equals("") ? 0 : Integer.valueOf(countText);
						LogUtil.i("xx", "size1="+productidsArray.size());
						LogUtil.i("xx", "stock1="+stock + ",productCount=" + productCount);
						// The row position is passed along so that onClickOKPop can replace this
						// exact row.
						popWindow = new BabyPopWindow(Unity3d414CartActivity.this, "edit_cart",
								productids.getId(), productids.getImage(), 
								id2GoodsItemDetail.get(productids.getId()), productids.getSkuid(), position, productCount);
						popWindow.setOnItemClickListener(Unity3d414CartActivity.this);
						setBackgroundBlack(all_choice_layout, 0);
						popWindow.showAsDropDown(v);

					} else {
						CommUtils.makeToast(Unity3d414CartActivity.this, "库存数为0");
					}

				}
			});
			 //把向前按钮设为可见
			holder.forwardView.setVisibility(View.VISIBLE);
			//设置大小尺寸布局的背景
			holder.sizeAndColorView.setBackgroundResource(R.drawable.cart_size_and_color);
			
			//对应所选的尺寸
			holder.sizeView.setText("尺码: " + productids.getSize());
			//对应所选的颜色
			holder.colorView.setText("颜色: " + productids.getColorname());
			//对应所选的数量
			if (holder.countWatcher != null) {
				// The previous watcher, possibly bound to another row's item in a recycled view,
				// must come off before setText; otherwise that item's count would be overwritten.
				holder.countView.removeTextChangedListener(holder.countWatcher);
			}
			holder.countView.setText(String.valueOf(productids.getCount()));
			
			// Every edit recomputes the row subtotal. Only a checked row also changes the panel
			// totals; an unchecked row just stores the new count.
			holder.countWatcher = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					int count = 0;
					String text = boundHolder.countView.getText().toString();
					if (!text.equals("") ) {
						count = Integer.valueOf(text);
					} 
					
					double b = CommUtils.mul(productids.getPrice(), count);
					boundHolder.priceView.setText("￥" + b);
					if (selectSet.contains(productids)) {
						//更新总价格
						selectSet.remove(productids);
						productids.setCount(count);
						selectSet.add(productids);
						double totalPrice = 0;
						int cartCount = 0;
						Iterator<Productids> iterator = selectSet.iterator();
						Productids temp = null;
						while(iterator.hasNext()){
							temp = iterator.next();
							cartCount += temp.getCount();
							BigDecimal a1 = new BigDecimal(Double.toString(totalPrice));  
						    BigDecimal b1 = new BigDecimal(Double.toString(CommUtils.mul(temp.getPrice(), Double.valueOf(temp.getCount())).doubleValue()));
						    double m = a1.add(b1).doubleValue();
							totalPrice = m;
						}
						//购物车中宝贝数量
						cartCountView.setText(String.valueOf(cartCount));
						//设置面板上调用的总价格
						totalPriceView.setText("￥" + totalPrice);
					} else {
						productids.setCount(count);
					}
				}
			};
			// The watcher is attached after setText, so writing the initial count does not trigger
			// it.
			holder.countView.addTextChangedListener(holder.countWatcher);
			
			//计算这一项的总价格
			double b = CommUtils.mul(productids.getPrice(), productids.getCount());
			holder.priceView.setText("￥" + b);

			return convertView;
		}
		
		/**
		 * 
		 *  控件加载类
		 */
		private class GViewHolder {
			/**
			 * Caches the row's views; countWatcher is kept so the next bind can detach it.
			 */
			CheckBox stateView;
			ImageView imageView;
			TextView titleView;
			LinearLayout sizeAndColorView;
			TextView sizeView;
			TextView colorView;
			ImageView forwardView;
			EditText countView;
			TextView priceView;
			ImageView isfavoriteView;
			ImageView deleteView;
			TextWatcher countWatcher;

		}
	}
	
	/**
	 * The one pop-up reference, set both by the row size/colour click and by buy.
	 */
	private BabyPopWindow popWindow;
	/**
	 * Fetches the goods detail for one model, then opens a pop-up below v with where as its mode
	 * and skuid, position and count all set to 0.
	 */
	private void buy(final Model3DObj model3dObj, final View v, final String where) {
		progressLayoutView.increaseProgressRef();
		RequestHelper.getGoodsItemDetail(this, model3dObj.getPrd_id() + "",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						try {

							ObjectMapper om = new ObjectMapper();

							JsonNode jn = om.readTree(result);

							int retCode = jn.findValue("RetCode").asInt();
							// 判断反回值是成功还是失败；失败的话，把提示打印出来；
							if (retCode == 0) {
								GoodsItemDetail goodsItemDetail = om.readValue(result, GoodsItemDetail.class);
								popWindow = new BabyPopWindow(Unity3d414CartActivity.this, 
										where,
										model3dObj.getPrd_id(),
										model3dObj.getMod_pic(),
										goodsItemDetail, 0, 0, 0
										);
								popWindow.setOnItemClickListener(Unity3d414CartActivity.this);
								popWindow.showAsDropDown(v);
							} else {
								CommUtils.makeToast(Unity3d414CartActivity.this,
										retCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(Unity3d414CartActivity.this,
								"网络连接失败");
					}

					@Override
					public void onFinish() {
						progressLayoutView.decreaseProgressRef();
					}
				});
	}
	
	/**
	 * what 0 shows the view and 1 hides it; any other value leaves the view unchanged.
	 */
	public void setBackgroundBlack(final View view, int what){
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
	 * The edited item replaces the row at cart_position. The old item leaves selectSet and the new
	 * one enters it, so the row ends up checked whatever its previous state.
	 */
	@Override
	public void onClickOKPop(String flag, Productids productids, int cart_position) {
		selectSet.remove(productidsArray.get(cart_position));
		productidsArray.set(cart_position, productids);
		
		selectSet.add(productids);
		//更新
		cartItemListAdapter.notifyDataSetChanged();
		
		double totalPrice = 0;
		int cartCount = 0;
		Iterator<Productids> iterator = selectSet.iterator();
		Productids temp = null;
		while(iterator.hasNext()){
			temp = iterator.next();
			cartCount += temp.getCount();
			BigDecimal a1 = new BigDecimal(Double.toString(totalPrice));  
		    BigDecimal b1 = new BigDecimal(Double.toString(CommUtils.mul(temp.getPrice(), Double.valueOf(temp.getCount())).doubleValue()));
		    double m = a1.add(b1).doubleValue();
			totalPrice = m;
		}
		//购物车中宝贝数量
		cartCountView.setText(String.valueOf(cartCount));
		//设置面板上调用的总价格
		totalPriceView.setText("￥" + totalPrice);

	}
}
