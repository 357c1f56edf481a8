/*
 * Lets the user title, describe, tag and publish an outfit built on the 3D model, then uploads it
 * and opens a share popup. onCreate copies the body measurements and outfit ids from the launching
 * intent into one request map. initView wires the form, and loadDataFromServer fills the style
 * grid. On share, the map gains the title, description, selected style ids and publish value.
 * saveCollocation runs first, and only the id it returns lets uploadCover send the screenshot,
 * after which share builds a product link. The progress view is reference-counted: each request
 * raises it before sending and lowers it in onFinish.
 */
package com.Valvifen.Siren.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valvifen.Siren.Models.Model3DObj;
import com.Valvifen.Siren.Models.ModelStature;
import com.Valvifen.Siren.Models.StyleObj;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.share.SharePopWindow;
import com.Valvifen.Siren.util.CommDef;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class SaveCollocationActivity extends BaseActivity
{
	private ProgressLayoutView progressLayoutView = null;

	/**
	 * Value sent as "publish": starts at 1, becomes 0 while the publish box is checked and goes
	 * back to 1 when it is unchecked.
	 */
	private int publish = 1;
	/**
	 * Styles shown in the grid, in server order after filtering by modeltype; the adapter and the
	 * click listener both index it by grid position.
	 */
	private ArrayList<StyleObj> styleObjArray = new ArrayList<>();
	private StyleObjAdapter styleObjAdapter = null;
	/**
	 * Styles the user has toggled on; the adapter colors each cell by membership here, and the
	 * share click joins these ids.
	 */
	private HashSet<StyleObj> selectStyleObjSet = new HashSet<>();

	/**
	 * Request body for saveCollocation, filled with stature and outfit data in onCreate and then
	 * with title, description, styles and publish on each share click, so a later click overwrites
	 * those keys.
	 */
	private HashMap<String, Object> map = new HashMap<>();
	/**
	 * Read from the "modeltype" extra, which is separate from the "model_type" value placed in
	 * map; it decides which styles loadDataFromServer keeps.
	 */
	private int modeltype = 0;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save_collocation_activity);

		Bundle bundle = getIntent().getExtras();
		ModelStature modelStature = (ModelStature)bundle.getSerializable("stature_info");
		//3D人台的身材属性
		map.put("height", modelStature.getHeight());
		map.put("head", modelStature.getHead());
		map.put("bust", modelStature.getBust());
		map.put("bust_gap", modelStature.getBust_gap());
		map.put("waist", modelStature.getWaist());
		map.put("hip", modelStature.getHip());
		map.put("upper_body", modelStature.getUpper_body());
		map.put("arm_len", modelStature.getArm_len());
		map.put("upper_arm", modelStature.getUpper_arm());
		map.put("down_arm", modelStature.getDown_arm());
		map.put("legupper_len", modelStature.getLegupper_len());
		map.put("legdown_len", modelStature.getLegdown_len());
		map.put("upper_leg", modelStature.getUpper_leg());
		map.put("down_leg", modelStature.getDown_leg());
		map.put("s_knee", modelStature.getS_knee());
		map.put("s_floor", modelStature.getS_floor());
		map.put("foot_angle", modelStature.getFoot_angle());

		map.put("clothids", bundle.getString("clothids"));
		map.put("sceneid", bundle.getInt("sceneid"));
		map.put("model_type", bundle.getInt("model_type"));
		map.put("skin", bundle.getInt("skin"));
		map.put("hair_id", bundle.getInt("hair_id"));
		map.put("head_id", bundle.getInt("head_id"));

		// Worn clothes whose product ids make up the share link; read only after a successful
		// cover upload.
		mHorizontalClothArray = (ArrayList<Model3DObj>) bundle.getSerializable("clotharray");
		modeltype =getIntent().getExtras().getInt("modeltype");
		// initView must run before loadDataFromServer, because the load callbacks use
		// styleObjAdapter and progressLayoutView, both set in initView.
		initView();
		loadDataFromServer();
	}
	private ImageView coverView;

	private void initView()
	{
		progressLayoutView = (ProgressLayoutView) findViewById(R.id.progress_layout);

		LinearLayout backView = (LinearLayout)findViewById(R.id.back);
		final EditText szTitleView = (EditText)findViewById(R.id.sz_title);
		final EditText szDesView = (EditText)findViewById(R.id.sz_des);
		 coverView = (ImageView)findViewById(R.id.cover);

		CheckBox publishView = (CheckBox)findViewById(R.id.publish);
		final LinearLayout shareView = (LinearLayout)findViewById(R.id.share);
		GridView styleObjGridView = (GridView)findViewById(R.id.style_obj_grid);

		backView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		final String screenShotPath = getIntent().getExtras().getString("screen_shot_path");  //截图的保存路径
		shareView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String szTitle = szTitleView.getText().toString();
				// An empty title stops here with a toast, sends no request and leaves the button
				// enabled; a title of only spaces still passes.
				if(szTitle.equals(""))
				{
					CommUtils.makeToast(SaveCollocationActivity.this, "请输入标题");
				}
				else
				{
					map.put("szTitle", szTitle);
					String szDes = szDesView.getText().toString();
					map.put("szDes", szDes);
					String styles = "";
					boolean isFirst = true;
					// Joins the selected ids with commas, so ids 3 and 7 give "3,7" and no
					// selection gives ""; the order follows HashSet iteration, not tap order.
					for(StyleObj styleObj : selectStyleObjSet)
					{
						if(isFirst)
						{
							isFirst = false;
						}
						else
						{
							styles += ",";
						}
						styles += styleObj.getId();
					}
					map.put("styles", styles);
					map.put("publish", publish);

					// Disabled so a second save cannot start while the request chain runs; it is
					// re-enabled on failure, on a non-zero RetCode, or when the cover upload
					// finishes.
					shareView.setEnabled(false);
					progressLayoutView.increaseProgressRef();
					RequestHelper.saveCollocation(SaveCollocationActivity.this, map, new AsyncHttpResponseHandler()
					{
						@Override
						public void onSuccess(String response)
						{
							try
							{
								ObjectMapper om = new ObjectMapper();
								JsonNode jn = om.readTree(response);
								int retCode = jn.findValue("RetCode").asInt();
								if(retCode == 0)
								{
									// The new outfit's id ties the screenshot upload to the record
									// just saved, so the upload can only start after this
									// response.
									int collocationid = jn.findValue("id").asInt();
									progressLayoutView.increaseProgressRef();
									RequestHelper.uploadCover(SaveCollocationActivity.this, collocationid, screenShotPath, new AsyncHttpResponseHandler()
									{
										@Override
										public void onSuccess(String response)
										{
											try
											{
												ObjectMapper om = new ObjectMapper();
												int retCode = om.readTree(response).findValue("RetCode").asInt();
												if(retCode == 0)
												{
													CommUtils.makeToast(SaveCollocationActivity.this, "保存成功,");
													// Product ids of all worn clothes, comma-joined.
													// With no clothes, the id list is left empty.
													StringBuilder stringBuilder=new StringBuilder();
													for(int k=0;k<mHorizontalClothArray.size();k++){
														stringBuilder.append(mHorizontalClothArray.get(k).getPrd_id()+",");

													}
													// Drops the trailing comma, so ids 12 and 34 give
													// "12,34"; nothing is removed when the list is
													// empty.
													if(stringBuilder.length()>0) stringBuilder.deleteCharAt(stringBuilder.length()-1);
													String url=CommDef.GOODS_URL;
													// Cuts the template at its last "%d" and appends the
													// id list, so a template ending in "%d" has that
													// placeholder replaced by "12,34".
													url=url.substring(0,url.lastIndexOf("%d"));
													url=url+stringBuilder.toString();
													// Title and description are read back from map,
													// where the click handler stored them before saving.
													share(map.get("szTitle").toString(),screenShotPath,url,map.get("szDes").toString());
												}
												else
												{
													CommUtils.makeToast(SaveCollocationActivity.this, retCode);
												}
											}
											catch(Exception e)
											{
												e.printStackTrace();
											}
										}
										@Override
										public void onFailure(Throwable error, String content)
										{
											CommUtils.makeToast(SaveCollocationActivity.this, "网络连接失败");
											shareView.setEnabled(true);
										}
										@Override
										public void onFinish()
										{
											progressLayoutView.decreaseProgressRef();
											shareView.setEnabled(true);
										}
									});
								}
								else
								{
									CommUtils.makeToast(SaveCollocationActivity.this, retCode);
									shareView.setEnabled(true);
								}
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(Throwable error, String content)
						{
							CommUtils.makeToast(SaveCollocationActivity.this, "网络连接失败");
							shareView.setEnabled(true);
						}
						@Override
						public void onFinish()
						{
							// Lowers only the count raised for the save, since the nested upload
							// balances its own increase. The button is not re-enabled here, so
							// after a successful save it stays off until the upload ends.
							progressLayoutView.decreaseProgressRef();
						}
					});
				}
			}
		});

		// The cover preview loads only when the screenshot file exists, but the path is still
		// passed to the upload and to share.
		File screenShotFile = new File(screenShotPath);
		if(screenShotFile.exists())
		{
			ImageLoaderUtil.loadLoacalImg(screenShotPath,coverView);
		}

		styleObjAdapter = new StyleObjAdapter(this);
		styleObjGridView.setAdapter(styleObjAdapter);
		styleObjGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Toggles membership and redraws the grid so the cell color flips.
				StyleObj styleObj = styleObjArray.get(position);
				if(selectStyleObjSet.contains(styleObj))
				{
					selectStyleObjSet.remove(styleObj);
				}
				else
				{
					selectStyleObjSet.add(styleObj);
				}
				styleObjAdapter.notifyDataSetChanged();
			}
		});

		publishView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				publish = isChecked ? 0 : 1;
			}
		});
	}


	/**
	 * Shows the share popup under the saveCollocation view with the title, text, product link and
	 * screenshot path; the popup's OK callback finishes this activity.
	 */
	private void share(String s, String screenShotPath, String url, String photoIntroduction){
		// 没有描述时使用默认的商品分享文案
		if(photoIntroduction.trim().equals("")){
			photoIntroduction=CommDef.GOODS_TEXT;
		}
		ImageView iv=(ImageView)this.findViewById(R.id.saveCollocation);
		SharePopWindow sharePopWindow = new SharePopWindow(SaveCollocationActivity.this, new SharePopWindow.OnItemClickListener() {
			@Override
			public void onClickOKPop() {
				SaveCollocationActivity.this.finish();
			}
		},s,photoIntroduction,url,screenShotPath);
		sharePopWindow.showAsDropDown(iv);
	}
	private ArrayList<Model3DObj> mHorizontalClothArray;

	private void loadDataFromServer()
	{
		progressLayoutView.increaseProgressRef();
		// styleObjArray is appended to in onSuccess without being cleared, so each call adds to
		// what is already listed.
		RequestHelper.getStyles(this, styleObjArray, modeltype, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String response)
			{
				try
				{
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();
					if(retCode == 0)
					{
						JsonNode stylesJn = jn.findValue("styles");
						for(int i = 0; i < stylesJn.size(); i++)
						{
							int id = stylesJn.get(i).findValue("id").asInt();
							String name = stylesJn.get(i).findValue("name").asText();

							int sex = stylesJn.get(i).findValue("sex").asInt();
							// Keeps sex 2 for every modeltype, sex 0 only when modeltype is 1, and
							// sex 1 only when modeltype is 2. For example, with modeltype 1,
							// entries with sex 0 and 2 are kept and sex 1 is dropped.
							if(sex==2||(modeltype==1&&sex==0)||(modeltype==2&&sex==1)){
								styleObjArray.add(new StyleObj(id, name,sex));
							}
						}
						styleObjAdapter.notifyDataSetChanged();
					}
					else
					{
						CommUtils.makeToast(SaveCollocationActivity.this, retCode);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content)
			{
				CommUtils.makeToast(SaveCollocationActivity.this, "网络连接失败");
			}
			@Override
			public void onFinish()
			{
				progressLayoutView.decreaseProgressRef();
			}
		});
	}

	/**
	 * Grid adapter over styleObjArray that paints each cell with the select or unselect color
	 * according to selectStyleObjSet.
	 */
	private class StyleObjAdapter extends BaseAdapter
	{
		private Context context = null;
		private int unselectColor = 0;
		private int selectColor = 0;

		public StyleObjAdapter(Context context)
		{
			// Keeps the application context for inflation and resolves both colors once here.
			this.context = context.getApplicationContext();
			unselectColor = context.getResources().getColor(R.color.save_collocation_style_obj_unselect);
			selectColor = context.getResources().getColor(R.color.save_collocation_style_obj_select);
		}

		@Override
		public int getCount()
		{
			return styleObjArray.size();
		}
		@Override
		public Object getItem(int position)
		{
			// Returns the position rather than the StyleObj; the click listener reads
			// styleObjArray directly.
			return position;
		}
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			// Recycled cells reuse the ViewHolder stored in their tag. The background is set on
			// every call, so a recycled cell never keeps an old selection color.
			if(convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.style_obj, null, false);
				viewHolder.backgroundView = (RelativeLayout)convertView.findViewById(R.id.background);
				viewHolder.nameView = (TextView)convertView.findViewById(R.id.name);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			StyleObj styleObj = styleObjArray.get(position);
			if(selectStyleObjSet.contains(styleObj))
			{
				viewHolder.backgroundView.setBackgroundColor(selectColor);
			}
			else
			{
				viewHolder.backgroundView.setBackgroundColor(unselectColor);
			}
			viewHolder.nameView.setText(styleObj.getName());

			return convertView;
		}

		private class ViewHolder
		{
			RelativeLayout backgroundView;
			TextView nameView;
		}
	}
}
