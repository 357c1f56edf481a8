/*
 * Lets the user choose a color, size and quantity for one product, then either hands the choice
 * back to the caller or merges it into a cart stored as JSON in shared preferences. onCreate reads
 * the launch extras and indexes the product's SKUs both ways (color to size to SKU, and size to
 * color to SKU), and initViews then builds the widgets from those indexes. The color and size
 * click listeners update selectColor and selectSize, grey out combinations missing from the index,
 * resolve the matching SKU and call updateSkus, which copies it into the productids record and
 * refreshes the price and stock text. On confirm, checkProductids validates the record and, for
 * customizable goods, saves and attaches body measurements before the record is returned (topic
 * "edit_cart") or written to the cart (topic "add_cart").
 */
package com.Valvifen.Siren.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valvifen.Siren.Models.GoodsItemDetail;
import com.Valvifen.Siren.Models.Productids;
import com.Valvifen.Siren.Models.Skus;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.view.CartCountView;
import com.Valvifen.Siren.view.PredicateLayout;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class AddCartActivity extends Activity {
	private Button minusCountView = null;
	private Button plusCountView = null;
	private EditText stockCountView = null;
	private PredicateLayout gridColorView = null;
	private PredicateLayout gridSizeView = null;
	private TextView priceView = null;
	private RelativeLayout iscustomizeView = null;
	private LinearLayout requiredFieldsView = null;
	private TextView stockNumberView = null;
	private CheckBox checkIscustomizeView = null;
	private EditText edt_height = null;
	private EditText edt_bust = null;
	private EditText edt_waist = null;
	private EditText edt_hip = null;
	private EditText edt_shoulder = null;	
	private EditText edt_shoulder_to_knee = null;
	private EditText edt_shoulder_to_ground = null;
	private EditText edt_chestgap = null;
	private EditText edt_bodylength = null;
	private EditText edt_armlength = null;
	private EditText edt_leguplength = null;
	private EditText edt_legdownlength = null;
	private EditText edt_legup = null;
	private EditText edt_legdown = null;
	private ProgressLayoutView progressLayoutView = null;
	
	/**
	 * Product passed in the launch extras; its SKU list feeds both index maps and its iscustomize
	 * flag switches between stock checks and measurement checks.
	 */
	private GoodsItemDetail goodsItemDetail = null;	
	/**
	 * Confirm acts only on the values "edit_cart" and "add_cart"; with any other topic it
	 * validates and then does nothing more.
	 */
	private String topic = null;
	/**
	 * Set only in edit mode and handed back unchanged in the result so the caller knows which cart
	 * entry to replace.
	 */
	private int cartPosition = 0;
	/**
	 * The single record this screen builds: count comes from the quantity field, SKU fields from
	 * updateSkus, measurements from checkProductids.
	 */
	private Productids productids = new Productids();

	/**
	 * Color description to size to SKU; if two SKUs share a color and size, the later one in the
	 * list wins.
	 */
	private HashMap<String, HashMap<String, Skus>> colornameSizeMap = new HashMap<String, HashMap<String, Skus>>();;
	/**
	 * Inverse of the map above, used by the size listener to decide which colors stay selectable.
	 */
	private HashMap<String, HashMap<String, Skus>> sizeColornameMap = new HashMap<String, HashMap<String, Skus>>();;
	/**
	 * SKU for the current color and size pair; null until both are chosen and the pair exists in
	 * the index.
	 */
	private Skus skus = null;
	private String selectColor = null;
	private String selectSize = null;
	
	private CartCountView cartCountView = null;
	private View cartView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_cart_activity);
		Bundle bundle = getIntent().getExtras();
		topic = bundle.getString("topic");
		int id = bundle.getInt("id");
		String image = bundle.getString("image");
		goodsItemDetail = (GoodsItemDetail) bundle.getSerializable("goods_item_detail");
		// Edit mode preselects the SKU whose id matches skusid; if none matches, skus stays null
		// and the screen starts as in add mode.
		if(topic.equals("edit_cart")){
			int skusid = bundle.getInt("skusid");
			cartPosition = bundle.getInt("cart_position");
			for(Skus temp : goodsItemDetail.getSkus()){
				if(temp.getId()==skusid){
					skus=temp;
					break;
				}
			}
		}
		productids.setId(id);
		productids.setImage(image);
		productids.setTitle(goodsItemDetail.getTitle());
		productids.setPinpai(goodsItemDetail.getBrand());
		// The default count of 1 stays until the quantity field changes, because only its text
		// watcher writes the count.
		productids.setCount(1);

		// Example: SKUs (red,S), (red,M), (blue,M) give colors {red:{S,M}, blue:{M}} and sizes
		// {S:{red}, M:{red,blue}}.
		for(Skus skus : goodsItemDetail.getSkus()){
			HashMap<String, Skus> sizeMap = null;
			if(colornameSizeMap.containsKey(skus.getColor_desc())){
				sizeMap = colornameSizeMap.get(skus.getColor_desc());				
			}else{
				sizeMap = new HashMap<String, Skus>();
				colornameSizeMap.put(skus.getColor_desc(), sizeMap);				
			}
			sizeMap.put(skus.getSize(), skus);

			HashMap<String, Skus> colorMap = null;
			if(sizeColornameMap.containsKey(skus.getSize())){
				colorMap = sizeColornameMap.get(skus.getSize());				
			}else{
				colorMap = new HashMap<String, Skus>();
				sizeColornameMap.put(skus.getSize(), colorMap);				
			}
			colorMap.put(skus.getColor_desc(), skus);
		}
		// Must run after the maps are filled, since the color and size grids are built from their
		// key sets.
		initViews();
	}	

	private void initViews() {
		progressLayoutView = (ProgressLayoutView) findViewById(R.id.progress_layout);	
		ImageButton backView = (ImageButton) findViewById(R.id.back);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		cartView = findViewById(R.id.cart);
		// The "siren" preferences are shared with confirm, checkProductids and onResume: they hold
		// saved measurements, cart_json and cart_count.
		SharedPreferences sp = getSharedPreferences("siren", MODE_PRIVATE);
		cartView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddCartActivity.this,CartActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
	
		
		
	    edt_height = (EditText) findViewById(R.id.edt_height);	
	    edt_bust = (EditText) findViewById(R.id.edt_bust);
	    edt_waist = (EditText) findViewById(R.id.edt_waist);
	    edt_hip = (EditText) findViewById(R.id.edt_hip);	
		edt_shoulder = (EditText) findViewById(R.id.edt_shoulder);
		edt_shoulder_to_knee = (EditText) findViewById(R.id.edt_shoulder_to_knee);
		edt_shoulder_to_ground = (EditText) findViewById(R.id.edt_shoulder_to_ground);
	    edt_chestgap = (EditText) findViewById(R.id.edt_chestgap);
	    edt_bodylength = (EditText) findViewById(R.id.edt_bodylength);
		edt_armlength = (EditText) findViewById(R.id.edt_armlength);		
	    edt_leguplength = (EditText) findViewById(R.id.edt_leguplength);
	    edt_legdownlength = (EditText) findViewById(R.id.edt_legdownlength);
	    edt_legup = (EditText) findViewById(R.id.edt_legup);
	    edt_legdown = (EditText) findViewById(R.id.edt_legdown);

	    // Prefills measurements saved by an earlier successful customized confirm; a key never
	    // saved yields an empty field.
	    edt_height.setText(sp.getString("height",""));
	    edt_bust.setText(sp.getString("bust",""));
	    edt_waist.setText(sp.getString("waist",""));
	    edt_hip.setText(sp.getString("hip",""));
	    edt_shoulder.setText(sp.getString("shoulder",""));
	    edt_shoulder_to_knee.setText(sp.getString("shoulder_to_knee",""));
	    edt_shoulder_to_ground.setText(sp.getString("shoulder_to_ground",""));
		edt_chestgap.setText(sp.getString("chestgap",""));
		edt_bodylength.setText(sp.getString("bodylength",""));
		edt_armlength.setText(sp.getString("armlength",""));
		edt_leguplength.setText(sp.getString("leguplength",""));
		edt_legdownlength.setText(sp.getString("legdownlength",""));
		edt_legdown.setText(sp.getString("legdown",""));
	    edt_legup.setText(sp.getString("legup",""));
		
		checkIscustomizeView = (CheckBox) findViewById(R.id.check_iscustomize);
		iscustomizeView = (RelativeLayout) findViewById(R.id.iscustomize);
		requiredFieldsView = (LinearLayout) findViewById(R.id.required_fields);		
		
		TextView stockDays = (TextView) findViewById(R.id.txt_stock_days);
		stockDays.setText("定制时间为"+goodsItemDetail.getBeihuoqi()+"天");
		// Values other than 0 and 1 leave the row at its layout visibility.
		if(goodsItemDetail.getIscustomize()==1){
			iscustomizeView.setVisibility(View.VISIBLE);
		}else if(goodsItemDetail.getIscustomize()==0){
			iscustomizeView.setVisibility(View.GONE);
		}
		// The first tap only checks the box, and its listener shows the fields; later taps toggle
		// the fields without unchecking, where getVisibility() 0 means VISIBLE.
		iscustomizeView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				if(checkIscustomizeView.isChecked()){
					if(requiredFieldsView.getVisibility()==0){
						requiredFieldsView.setVisibility(View.GONE);
					}else{
						requiredFieldsView.setVisibility(View.VISIBLE);
					}					
				}else{
					checkIscustomizeView.setChecked(true);					
				}				
			}			
		});
		// checkProductids reads this checked state to decide whether measurements are required and
		// attached.
		checkIscustomizeView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					requiredFieldsView.setVisibility(View.VISIBLE);					
				}else{
					requiredFieldsView.setVisibility(View.GONE);						
				}
			}			
		});
		
		stockCountView = (EditText) findViewById(R.id.edt_stock_count);
		
		stockCountView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			// An empty field counts as 0; the price is unit price times count, e.g. 199.0 with
			// text "3" gives 597.0 before formatting. priceView is assigned below, but the watcher
			// fires only on later edits, so it is set by then.
			@Override
			public void afterTextChanged(Editable arg0) {
				String text = stockCountView.getText().toString();
				int count = 0;
				if(!text.equals("")){
					count = Integer.valueOf(text);
				}
					
				productids.setCount(count);
				if(skus!=null){
					priceView.setText("￥"+CommUtils.getPriceString(skus.getPrice()*productids.getCount()));					 
				}						
			}
		});

		priceView = (TextView) findViewById(R.id.txt_price);
		stockNumberView = (TextView) findViewById(R.id.txt_stock_count);
		// Customizable goods hide the stock line, matching checkProductids, which skips the stock
		// check for them.
		if(goodsItemDetail.getIscustomize()==1){
			stockNumberView.setVisibility(View.GONE);
		}
		minusCountView = (Button) findViewById(R.id.minus_count);
		// Only rewrites the field text; the watcher then updates productids and the price. It
		// stops at 0, which checkProductids rejects.
		minusCountView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int count = productids.getCount();
				if(count>0){
					count--;
					stockCountView.setText(String.valueOf(count));
				}
			}
		});


		plusCountView = (Button) findViewById(R.id.plus_count);
		// The 999 cap applies to this button only; a larger number can still be typed into the
		// field.
		plusCountView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int count = productids.getCount();

				if(count<999){
					count++;
					stockCountView.setText(String.valueOf(count));
				}

			}
		});

		// A TreeSet gives the tiles a sorted, stable order that is independent of HashMap
		// iteration; the same set is cleared and reused for sizes.
		TreeSet<String> tempSet = new TreeSet<String>();
		gridColorView = (PredicateLayout) findViewById(R.id.gridColor);		
		tempSet.addAll(colornameSizeMap.keySet());
		for(String color : tempSet){
			GViewHolder holder = createAddCartItem(color);
			holder.backgroundView.setOnClickListener(colorOnClickListener);
			gridColorView.addView(holder.backgroundView); 
		}

		gridSizeView = (PredicateLayout) findViewById(R.id.gridSize);
		tempSet.clear();
		tempSet.addAll(sizeColornameMap.keySet());
		for(String size : tempSet){
			GViewHolder holder = createAddCartItem(size);
			holder.backgroundView.setOnClickListener(sizeOnClickListener);
			gridSizeView.addView(holder.backgroundView);
		}

		// Edit mode highlights the preselected color and size tiles; the other tiles stay
		// clickable.
		if(skus!=null){
			selectColor = skus.getColor_desc();
			selectSize = skus.getSize();

			int i = 0;
			for (i = 0; i < gridColorView.getChildCount(); i++) {
				View backgroundView = gridColorView.getChildAt(i);
				GViewHolder holder = (GViewHolder) backgroundView.getTag();
				if (holder.text.equals(selectColor)) {
					holder.backgroundView.setBackgroundResource(R.drawable.add_cart_item);
					break;
				}
			}

			for (i = 0; i < gridSizeView.getChildCount(); i++) {
				View backgroundView = gridSizeView.getChildAt(i);
				GViewHolder holder = (GViewHolder) backgroundView.getTag();
				if (holder.text.equals(selectSize)) {
					holder.backgroundView.setBackgroundResource(R.drawable.add_cart_item);
					break;
				}
			}
		}else{
			// In add mode a lone color or lone size is preselected; when both are lone, every SKU
			// has that pair, so the lookup finds one.
			if(gridColorView.getChildCount()==1){
				GViewHolder holder = (GViewHolder) gridColorView.getChildAt(0).getTag();
				selectColor = holder.text;
				holder.backgroundView.setBackgroundResource(R.drawable.add_cart_item);
			}
			if(gridSizeView.getChildCount()==1){
				GViewHolder holder = (GViewHolder) gridSizeView.getChildAt(0).getTag();
				selectSize = holder.text;
				holder.backgroundView.setBackgroundResource(R.drawable.add_cart_item);
			}
			if(selectColor!=null && selectSize!=null){
				skus = colornameSizeMap.get(selectColor).get(selectSize);
			}
		}
		// Fills the SKU fields and price now so the first screen already reflects any
		// preselection.
		updateSkus();				
		
		Button confirmView = (Button) findViewById(R.id.confirm);
		confirmView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The progress reference is raised around the confirm work and lowered at the end
				// on every path, including validation failure and exceptions.
				progressLayoutView.increaseProgressRef();
				if(checkProductids()){
					// Returns the record and its cart position to the caller through setResult
					// instead of writing the cart here.
					if(topic.equals("edit_cart")){
						Intent intent = new Intent();
				        Bundle bundle=new Bundle();
				        bundle.putSerializable("productids",productids);
				        bundle.putInt("cart_position",cartPosition);
				        intent.putExtras(bundle);	
						setResult(RESULT_OK, intent);	
						finish();
						overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);	
					}else if(topic.equals("add_cart")){
						try{
							SharedPreferences sp = getSharedPreferences("siren", MODE_PRIVATE);
							// An absent cart reads as an empty JSON array; the new record goes
							// first in the list that is written back.
							String cartJson = sp.getString("cart_json","[]");
							ObjectMapper om = new ObjectMapper();			
							ArrayList<Productids> productidsArray = new ArrayList<Productids>();
							productidsArray.add(productids);
							Productids[] resultArray = om.readValue(cartJson, Productids[].class);
							// merge with a stored entry of the same product and sku when neither has custom measurements
							for(Productids temp : resultArray){
								// Example: stored entry id 5, sku 12, count 2 and a new count of
								// 1, with no measurements on either, become one entry of count 3;
								// every matching stored entry folds into the new record.
								if(productids.getStature()==null && temp.getStature()==null && 
										productids.getId()==temp.getId() && productids.getSkuid()==temp.getSkuid()){
									productids.setCount(productids.getCount()+temp.getCount());														
								}else{
									productidsArray.add(temp);
								}
							}	
							// cart_count is the sum of counts over all entries, e.g. entries of 3
							// and 2 give 5, and onResume shows it on the cart badge.
							int cartCount = 0;
							for(Productids productids : productidsArray ){
								cartCount+=productids.getCount();
							}	
							cartJson = om.writeValueAsString(productidsArray);	

							SharedPreferences.Editor editor = sp.edit();
							editor.putString("cart_json",cartJson);
						    editor.putInt("cart_count", cartCount);
							// commit writes synchronously, so CartActivity started next reads the
							// updated cart.
							editor.commit();
							
							CommUtils.makeToast(AddCartActivity.this,"加入购物车成功");
							Intent intent = new Intent(AddCartActivity.this,CartActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);										
							finish();												
							overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);	
							

						}catch(Exception e){
							e.printStackTrace();
						}		
					}
				}
				progressLayoutView.decreaseProgressRef();
			}			
		});
	}

	/**
	 * With no resolved SKU, only the price and texts are reset; the SKU fields from an earlier
	 * selection stay in productids.
	 */
	private void updateSkus(){
		if(skus!=null){
			productids.setSkuid(skus.getId());
			productids.setColor(skus.getColor());
			productids.setColorname(skus.getColor_desc());
			productids.setSize(skus.getSize());
			stockNumberView.setText("库存 "+skus.getStock()+"件");		
			productids.setPrice(skus.getPrice());
			priceView.setText("￥"+CommUtils.getPriceString(skus.getPrice()*productids.getCount()));	
		}else{
			productids.setPrice(0.0);
			stockNumberView.setText("库存 -件");
			priceView.setText("￥0");
		}
	}
	/**
	 * Checks run in order and the first failure shows one toast and returns false; for
	 * customizable goods a pass also saves the measurements and sets or clears the stature.
	 */
	private boolean checkProductids(){		
		boolean flag = true;	
		if(selectColor==null){
			flag = false;
			CommUtils.makeToast(AddCartActivity.this, "请选择颜色");			
		}else if(selectSize==null){
			flag = false;
			CommUtils.makeToast(AddCartActivity.this, "请选择尺寸");
		}else if(productids.getCount()==0){
			flag = false;
			CommUtils.makeToast(AddCartActivity.this, "请选择购买数量");
		}else{
			// Non-customizable goods need a resolved SKU with enough stock, e.g. a count of 5
			// against stock 3 is rejected.
			if(goodsItemDetail.getIscustomize()==0){				
				if(skus==null || productids.getCount()>skus.getStock()){
					flag=false;
					CommUtils.makeToast(AddCartActivity.this, "购买数量超出库存，请重新选择");
				}
			}else{				
				if(checkIscustomizeView.isChecked()){
					// These seven fields are required whenever the measurement box is checked.
					if(edt_height.getText().length()==0 || edt_bust.getText().length()==0 || 
							edt_waist.getText().length()==0 || edt_hip.getText().length()==0 ||
							edt_shoulder.getText().length()==0 || 
							edt_shoulder_to_knee.getText().length()==0 || edt_shoulder_to_ground.getText().length()==0){						
						flag = false;	
						CommUtils.makeToast(AddCartActivity.this, "请填写完整的身材尺寸");
					}else{
						// All fourteen fields are saved, optional ones even if empty, so initViews
						// can prefill them next time.
						try{
							SharedPreferences sp = getSharedPreferences("siren", MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("height", edt_height.getText().toString());
							editor.putString("bust",edt_bust.getText().toString());
							editor.putString("waist",edt_waist.getText().toString());
							editor.putString("hip", edt_hip.getText().toString());
							editor.putString("shoulder", edt_shoulder.getText().toString());
							editor.putString("shoulder_to_knee", edt_shoulder_to_knee.getText().toString());
							editor.putString("shoulder_to_ground", edt_shoulder_to_ground.getText().toString());
							editor.putString("chestgap",edt_chestgap.getText().toString());
							editor.putString("bodylength",edt_bodylength.getText().toString());
							editor.putString("armlength", edt_armlength.getText().toString());		
							editor.putString("leguplength",edt_leguplength.getText().toString());
							editor.putString("legdownlength",edt_legdownlength.getText().toString());
							editor.putString("legup",edt_legup.getText().toString());
							editor.putString("legdown",edt_legdown.getText().toString());	
							editor.commit();
						}catch(Exception e){
							e.printStackTrace();
						}
						// A single empty optional field is enough to send all seven optional
						// values as 0, even those that were filled.
						Productids.Stature stature = null;
						// optional measurements missing: only the required ones are sent, the rest as 0
						if(edt_chestgap.getText().length()==0 || edt_bodylength.getText().length()==0 ||
								edt_armlength.getText().length()==0 || edt_leguplength.getText().length()==0 || 
								edt_legdownlength.getText().length()==0 || 
								edt_legup.getText().length()==0 || edt_legdown.getText().length()==0){
							stature = productids.new Stature(0,0,Double.valueOf(edt_height.getText().toString()),0.0,
									Double.valueOf(edt_shoulder.getText().toString()),Double.valueOf(edt_bust.getText().toString()),
									Double.valueOf(edt_hip.getText().toString()),0.0,
									Double.valueOf(edt_waist.getText().toString()),0.0,0.0,0.0,0.0,0.0,0.0,0.0,
									Double.valueOf(edt_shoulder_to_knee.getText().toString()),
									Double.valueOf(edt_shoulder_to_ground.getText().toString()));							
						}else{
							// All fields filled: the optional values take their own argument
							// positions, while the first, second, fourth and eleventh stay 0 in
							// both branches.
							stature = productids.new Stature(0,0,Double.valueOf(edt_height.getText().toString()),0.0,
									Double.valueOf(edt_shoulder.getText().toString()),Double.valueOf(edt_bust.getText().toString()),
									Double.valueOf(edt_hip.getText().toString()),
									Double.valueOf(edt_chestgap.getText().toString()),
									Double.valueOf(edt_waist.getText().toString()),
									Double.valueOf(edt_armlength.getText().toString()),
									0.0,
									Double.valueOf(edt_bodylength.getText().toString()),
									Double.valueOf(edt_leguplength.getText().toString()),
									Double.valueOf(edt_legdownlength.getText().toString()),
									Double.valueOf(edt_legup.getText().toString()),
									Double.valueOf(edt_legdown.getText().toString()),
									Double.valueOf(edt_shoulder_to_knee.getText().toString()),
									Double.valueOf(edt_shoulder_to_ground.getText().toString()));	
						}
						// A record with measurements never merges with a stored cart entry, since
						// the merge needs both statures to be null.
						productids.setStature(stature);
					}
				}else{
					// Clearing this keeps measurements from an earlier confirm attempt off a
					// record whose box is now unchecked.
					productids.setStature(null);
				}	
			}		
		}
		return flag;
	}
	
	/**
	 * Tapping the selected color deselects it and makes every size clickable again; tapping
	 * another selects it, resets the other tiles to white and greys out sizes not offered in that
	 * color, e.g. choosing blue above disables S.
	 */
	private View.OnClickListener colorOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			GViewHolder holder;
			View backgroundView;
			int i = 0; 
			for (i = 0; i < gridColorView.getChildCount(); i++) {
				backgroundView = gridColorView.getChildAt(i);
				holder = (GViewHolder) backgroundView.getTag();
				if (v == holder.backgroundView) {
					if(holder.text.equals(selectColor)){
						selectColor=null;
						holder.backgroundView.setBackgroundColor(Color.WHITE);
						for (int j = 0; j < gridSizeView.getChildCount(); j++) {
							backgroundView = gridSizeView.getChildAt(j);
							holder = (GViewHolder) backgroundView.getTag();
							holder.backgroundView.setClickable(true);
							holder.nameView.setTextColor(getResources().getColor(R.color.text_normal));										
						}					
						// Skips the selection branch for the tile just deselected and moves on to
						// reset the remaining tiles.
						continue;
					}
					selectColor = holder.text;
					holder.backgroundView.setBackgroundResource(R.drawable.add_cart_item);
					for (int j = 0; j < gridSizeView.getChildCount(); j++) {
						backgroundView = gridSizeView.getChildAt(j);
						holder = (GViewHolder) backgroundView.getTag();
						String size = holder.text;	
						// Never null, because selectColor is taken from a tile built from this
						// map's key set.
						HashMap<String, Skus> sizeMap = colornameSizeMap.get(selectColor);
						if(sizeMap.containsKey(size)){
							holder.backgroundView.setClickable(true);
							holder.nameView.setTextColor(getResources().getColor(R.color.text_normal));										
						}else{
							holder.backgroundView.setClickable(false);									
							holder.nameView.setTextColor(getResources().getColor(R.color.text_light));										
						}						
					}
				} else {
					holder.backgroundView.setBackgroundColor(Color.WHITE);
				}
			}
			// If the chosen size is not offered in the new color, the lookup returns null and
			// updateSkus shows a zero price.
			if(selectColor==null || selectSize==null){
				skus = null;
			}else{
				skus = colornameSizeMap.get(selectColor).get(selectSize);
			}			
			updateSkus();
		}
	}; 

	/**
	 * Mirror of the color listener with the roles swapped: a size choice greys out colors missing
	 * from sizeColornameMap for that size.
	 */
	private View.OnClickListener sizeOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int i = 0;
			GViewHolder holder;
			View backgroundView;
			for (i = 0; i < gridSizeView.getChildCount(); i++) {
				backgroundView = gridSizeView.getChildAt(i);
				holder = (GViewHolder) backgroundView.getTag();
				if (v == holder.backgroundView) {
					if(holder.text.equals(selectSize)){
						selectSize=null;
						holder.backgroundView.setBackgroundColor(Color.WHITE);
						for (int j = 0; j < gridColorView.getChildCount(); j++) {
							backgroundView = gridColorView.getChildAt(j);
							holder = (GViewHolder) backgroundView.getTag();
							holder.backgroundView.setClickable(true);
							holder.nameView.setTextColor(getResources().getColor(R.color.text_normal));										
						}							
						continue;
					}
					selectSize = holder.text;
					holder.backgroundView.setBackgroundResource(R.drawable.add_cart_item);
					for (int j = 0; j < gridColorView.getChildCount(); j++) {
						backgroundView = gridColorView.getChildAt(j);
						holder = (GViewHolder) backgroundView.getTag();
						String color = holder.text;	
						HashMap<String, Skus> colorMap = sizeColornameMap.get(selectSize);
						if(colorMap.containsKey(color)){
							holder.backgroundView.setClickable(true);
							holder.nameView.setTextColor(getResources().getColor(R.color.text_normal));										
						}else{
							holder.backgroundView.setClickable(false);									
							holder.nameView.setTextColor(getResources().getColor(R.color.text_light));										
						}				
					}
				} else {
					holder.backgroundView.setBackgroundColor(Color.WHITE);
				}
			}
			if(selectColor==null || selectSize==null){
				skus = null;
			}else{
				skus = colornameSizeMap.get(selectColor).get(selectSize);
			}			
			updateSkus();
		}
	}; 
	
	/**
	 * Inflates one tile and tags the inflated view with its holder, so the grid loops can read a
	 * tile's text back through getTag.
	 */
	private GViewHolder createAddCartItem(String text){

		GViewHolder holder = new GViewHolder();
		holder.text = text;		
		View convertView = LayoutInflater.from(AddCartActivity.this).inflate(R.layout.style_obj, null, false);
		holder.backgroundView = (RelativeLayout) convertView.findViewById(R.id.background);
		holder.nameView = (TextView) convertView.findViewById(R.id.name);
		holder.nameView.setText(text);
		convertView.setTag(holder);	
		return holder;
	}

	/**
	 * text is the raw color or size key used for the map lookups and selection comparisons;
	 * nameView shows it.
	 */
	private class GViewHolder{
		RelativeLayout backgroundView;
		TextView nameView;
		String text;
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		SharedPreferences sp = getSharedPreferences("siren", MODE_PRIVATE);
		int cartCount = sp.getInt("cart_count", 0);
		if(cartCountView==null){
			cartCountView = new CartCountView(this, cartView, cartCount);
		}else{
			cartCountView.setCartCount(cartCount);				
		}
	}

	@Override
	public void onBackPressed() {	
		finish();
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);		
	}	
}
