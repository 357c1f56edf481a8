/*
 * Runs a Unity-based fitting room in which the user picks a body model, browses clothing by group,
 * dresses the model and then saves the outfit, adds it to the cart or opens a stage show. The
 * activity loads the player, the default model, the group list, any products passed in the intent
 * and a show backdrop image, all at once from onCreate. Unity is driven through UnitySendMessage
 * calls to the "ISiren" object with small JSON strings. Its replies arrive through the public
 * On... methods, which post codes to a Handler that updates the views. Two readiness flags gate
 * the first ChangeModel call so that it waits until both the model info and the passed-in products
 * have arrived.
 */
package com.Valvifen.Siren.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.Valvifen.Siren.Models.AvatorModel;
import com.Valvifen.Siren.Models.GoodsItemDetail;
import com.Valvifen.Siren.Models.GoodsObj;
import com.Valvifen.Siren.Models.GroupTypeObj;
import com.Valvifen.Siren.Models.Model3DObj;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.SDCardUtils;
import com.Valvifen.Siren.view.CartCountView;
import com.Valvifen.Siren.view.HorizontalListView;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;

import me.maxwin.view.PLA_AdapterView;
import me.maxwin.view.ScaleImageView;
import me.maxwin.view.Unity3d414XListView;

/**
 * Most mutable state lives in fields shared by the click listeners, the HTTP callbacks and the
 * Handler, and the three inner adapters read the activity's lists directly rather than holding
 * copies.
 */
public class Unity3d414Activity extends Activity {
	private RelativeLayout unityLayoutView = null;
	private ImageView blurView = null;
	private CartCountView cartCountView = null;
	private LinearLayout leftLayoutView = null;
	private FrameLayout showClothLayoutView = null;
	private LinearLayout model3dObjLayoutView = null;
	private ListView groupTypeObjListView = null;
	private Unity3d414XListView model3DObjListView = null;
	private HorizontalListView currentModel3dObjListView = null;
	private ImageButton leftView = null;
	private ImageButton groupTypeObjView = null;
	private ImageButton goTShowView = null;
	private ProgressLayoutView progressLayoutView = null;
	private ImageView progressView = null;
	/**
	 * A single looping frame animation, used as the small busy indicator shown while a garment is
	 * added or removed and stopped by handler code 5.
	 */
	private AnimationDrawable animation = new AnimationDrawable();
	private DisplayImageOptions options = null;
	private UnityPlayer unityPlayer = null;
	
	
	/**
	 * These three flags coordinate startup: isModelTypeDone makes sure only the first product
	 * response picks the model type; isModelInfoDone and isModel3dObjDone must both be true before
	 * OnUnityShow sends ChangeModel.
	 */
	private boolean isModelTypeDone = false;
	
	private boolean isModelInfoDone = false;
	private boolean isModel3dObjDone = false;
	
	private AvatorModel currentAvatorModel = null;
	/**
	 * Quality level read from shared preferences (default 1) and passed to parseToUnityJson
	 * whenever a garment is sent to Unity.
	 */
	private int unityQulity = 0;
	/**
	 * Product ids passed in by the caller; when present, those products are dressed on the model
	 * once at startup, after which the field is set to null so the dressing is not repeated.
	 */
	private ArrayList<Integer> productidArray = null;
	private GroupTypeObjAdapter groupTypeObjAdapter = null;
	private GroupTypeObj selectGroupTypeObj = null;
	private ArrayList<GroupTypeObj> groupTypeObjArray = new ArrayList<GroupTypeObj>();
	private Model3DObjAdapter model3DObjAdapter = null;
	private ArrayList<Model3DObj> model3DObjArray = new ArrayList<Model3DObj>();
	private ArrayList<Model3DObj> currentModel3DObjArray = new ArrayList<Model3DObj>();
	/**
	 * Lookup from product id to garment for every garment ever sent to Unity or fetched by id;
	 * handler code 3 needs it to turn the id list reported by Unity back into objects, and it
	 * skips ids that are missing here.
	 */
	private SparseArray<Model3DObj> id2Model3DObjMap = new SparseArray<Model3DObj>();
	private CurrentModel3dObjAdapter currentModel3dObjAdapter = null;
	/**
	 * Counts finished per-product requests (success or failure) so the last one to finish can mark
	 * the products as done.
	 */
	private int productidInfoCount = 0;
	/**
	 * Local file path for the show backdrop image; it is set as soon as the URL is known, even
	 * while the download is still running.
	 */
	private String tShowImagePath = null;
	/**
	 * True from the moment the show starts until handler code 6 ends it; while true, screen taps
	 * and the back key are ignored.
	 */
	private boolean isTShow = false;
	/**
	 * Offsets of pages already requested for the selected group, used by getAllDressingByType to
	 * avoid fetching the same random page twice.
	 */
	private HashSet<Integer> offsetSet = new HashSet<Integer>();
	private Random random = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.unity_3d414_activity);
		options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.default_pic)
        .showImageForEmptyUri(R.drawable.default_pic)
        .showImageOnFail(R.drawable.default_pic)
        .displayer(new FadeInBitmapDisplayer(300))
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .build();
		random = new Random();
		
		unityQulity = getSharedPreferences("siren", Activity.MODE_PRIVATE).getInt("unity_qulity", 1);
		
		// getIntegerArrayList returns null when the extra is absent, which getDressingByProductID
		// treats as "no products to preload".
		productidArray = getIntent().getExtras().getIntegerArrayList("productid_array");
		initView();
		getDressingByProductID();
		LoadUnity();
		getTShowImage();
	}
	
	private void initView() {
		unityLayoutView = (RelativeLayout)findViewById(R.id.unity_layout);
		blurView = (ImageView)findViewById(R.id.blur);
		leftLayoutView = (LinearLayout)findViewById(R.id.left_layout);
		leftView = (ImageButton)findViewById(R.id.left);
		groupTypeObjListView = (ListView)findViewById(R.id.group_type_obj_list);
		groupTypeObjView = (ImageButton)findViewById(R.id.group_type_obj);
		model3dObjLayoutView = (LinearLayout)findViewById(R.id.model_3d_obj_layout);
		ImageButton model3dObjView = (ImageButton)findViewById(R.id.model_3d_obj);
		model3DObjListView = (Unity3d414XListView)findViewById(R.id.model_3d_obj_list);
		ImageButton showClothView = (ImageButton)findViewById(R.id.show_cloth);
		cartCountView = new CartCountView(this, showClothView, 0);
		showClothLayoutView = (FrameLayout)showClothView.getParent();
		goTShowView = (ImageButton)findViewById(R.id.go_t_show);
		// The left button toggles the left panel. Opening it shifts the Unity model by minus one
		// eighth of the panel width, for example -50 for a 400px panel, and closes any other open
		// panel.
		leftView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (leftLayoutView.getVisibility() == View.VISIBLE) {
					hideLeftLayoutView();
					moveSide(0);
				} else if (leftLayoutView.getVisibility() == View.INVISIBLE) {
					showLeftLayoutView();
					moveSide(-leftLayoutView.getWidth() / 8);
					if (groupTypeObjListView.getVisibility() == View.VISIBLE) {
						hideGroupTypeObjListView();
					}
					if (model3dObjLayoutView.getVisibility() == View.VISIBLE) {
						hideModel3dObjLayoutView();
					}
					if (currentModel3dObjListView.getVisibility() == View.VISIBLE) {
						currentModel3dObjListView.setVisibility(View.GONE);
						blurView.setVisibility(View.GONE);
					}
				}
			}
		});
		
		TextView maleModelView = (TextView)findViewById(R.id.male_model);
		maleModelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching only happens when the model is currently type 1; clothes are removed
				// first because they belong to the old model, then the type 2 model and its groups
				// are fetched, and the show button is hidden for type 2.
				if (currentAvatorModel.getModeltype() == 1) {
					UnityPlayer.UnitySendMessage("ISiren", "RemoveAllCloth", "");
					getModels(2);
					getAllGroup(2);
					hideLeftLayoutView();
					moveSide(0);
					goTShowView.setVisibility(View.GONE);
				}
			}
		});
		
		TextView femaleModelView = (TextView)findViewById(R.id.female_model);
		femaleModelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirror of the handler above: it switches from type 2 to type 1 and makes the
				// show button visible again, since only type 1 offers the show.
				if (currentAvatorModel.getModeltype() == 2) {
					UnityPlayer.UnitySendMessage("ISiren", "RemoveAllCloth", "");
					getModels(1);
					getAllGroup(1);
					hideLeftLayoutView();
					moveSide(0);
					goTShowView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		goTShowView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starting the show hides every control and panel; they come back only through
				// handler code 6, posted by OnTShowOver. The backdrop path is sent first so the
				// show can use it, but only when a path has been set.
				isTShow = true;
				if (tShowImagePath != null) {
					UnityPlayer.UnitySendMessage("ISiren", "SetTShowImage", tShowImagePath);
				}
				UnityPlayer.UnitySendMessage("ISiren", "GoTShow", "");
				showClothLayoutView.setVisibility(View.GONE);
				leftLayoutView.setVisibility(View.INVISIBLE);
				leftView.setVisibility(View.GONE);
				groupTypeObjView.setVisibility(View.GONE);
				goTShowView.setVisibility(View.GONE);
				model3dObjLayoutView.setVisibility(View.INVISIBLE);
				currentModel3dObjListView.setVisibility(View.GONE);
				groupTypeObjListView.setVisibility(View.INVISIBLE);
				moveSide(0);
			}
		});
		
		TextView saveCollocationView = (TextView)findViewById(R.id.save_collocation);
		saveCollocationView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving requires a login and at least one worn garment. The model is re-centred
				// with zero duration and the thread pauses 100 ms before the screenshot request so
				// the picture shows the centred model. The progress reference taken here is
				// released by code 2 in OnTakeScreenShotDone.
				if (!CommUtils.isLogin(Unity3d414Activity.this)) {
					Intent intent = new Intent(Unity3d414Activity.this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else if (cartCountView.getCartCount() == 0) {
					CommUtils.makeToast(Unity3d414Activity.this, "您还没有试穿衣服");
				} else {
					hideLeftLayoutView();
					moveSide(0, 0);
					try {
						Thread.sleep(100);
					} catch (Exception e) {
					}
					UnityPlayer.UnitySendMessage("ISiren", "TakeScreenShotAndroid", "screen_shot.jpg");
					progressLayoutView.increaseProgressRef();
				}
			}
		});
		
		TextView addCartView = (TextView)findViewById(R.id.add_cart);
		addCartView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommUtils.isLogin(Unity3d414Activity.this)) {
					Intent intent = new Intent(Unity3d414Activity.this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else if (currentModel3DObjArray.isEmpty()) {
					CommUtils.makeToast(Unity3d414Activity.this, "您还没有试穿衣服");
				} else {
					Intent intent = new Intent(Unity3d414Activity.this, Unity3d414CartActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("currentModel3DObjArray", currentModel3DObjArray);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
		LinearLayout quitView = (LinearLayout)findViewById(R.id.quit);
		quitView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through onBackPressed so the quit button follows the same rules as the back
				// key, including doing nothing during the show.
				onBackPressed();
			}
		});
		
		groupTypeObjView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the group list; opening it shifts the model right by one eighth of the
				// list width and closes the left panel and the worn list.
				if (groupTypeObjListView.getVisibility() == View.VISIBLE) {
					hideGroupTypeObjListView();
					moveSide(0);
				} else {
					showGroupTypeObjListView();
					moveSide(groupTypeObjListView.getWidth() / 8);
					if (leftLayoutView.getVisibility() == View.VISIBLE) {
						hideLeftLayoutView();
					}
					if (currentModel3dObjListView.getVisibility() == View.VISIBLE) {
						currentModel3dObjListView.setVisibility(View.GONE);
						blurView.setVisibility(View.GONE);
					}
				}
			}
		});
		groupTypeObjAdapter = new GroupTypeObjAdapter(this);
		groupTypeObjListView.setAdapter(groupTypeObjAdapter);
		groupTypeObjListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Choosing a group replaces the group list with that group's garment list and
				// loads its first page, clearing any previous results (both flags true).
				selectGroupTypeObj = groupTypeObjArray.get(position);
				hideGroupTypeObjListView();
				showModel3dObjLayoutView();
				moveSide(model3DObjListView.getWidth() / 8);
				getAllDressingByType(true, true);
			}
		});
		
		model3dObjView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button inside the garment list returns to the group list without
				// clearing the loaded garments.
				hideModel3dObjLayoutView();
				showGroupTypeObjListView();
				moveSide(groupTypeObjListView.getWidth() / 8);
			}
		});
		
		model3DObjAdapter = new Model3DObjAdapter(this);
		model3DObjListView.setAdapter(model3DObjAdapter);
		// Only pull-up paging is used; pull-to-refresh is disabled, so onRefresh is left empty and
		// onLoadMore appends the next page.
		model3DObjListView.setPullLoadEnable(true);
		model3DObjListView.setPullRefreshEnable(false);
		model3DObjListView.setXListViewListener(new Unity3d414XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}
			
			@Override
			public void onLoadMore() {
				getAllDressingByType(false, false);
			}
		});
		model3DObjListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// A tap toggles the garment: if a worn garment has the same product id, Unity is
				// asked to remove it by id, otherwise it is registered in id2Model3DObjMap and
				// added. The worn list is not changed here; it is rebuilt only when Unity reports
				// back through handler code 3.
				Model3DObj model3DObj = model3DObjArray.get(position);
				boolean isFind = false;
				for (Model3DObj temp : currentModel3DObjArray) {
					if (temp.getPrd_id() == model3DObj.getPrd_id()) {
						isFind = true;
						break;
					}
				}
				if (isFind) {
					try {
						ObjectMapper om = new ObjectMapper();
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("id", model3DObj.getPrd_id());
						UnityPlayer.UnitySendMessage("ISiren", "RemoveCloth", om.writeValueAsString(map));
					} catch (JsonProcessingException e) {
						e.printStackTrace();
					}
				} else {
					id2Model3DObjMap.put(model3DObj.getPrd_id(), model3DObj);
					UnityPlayer.UnitySendMessage("ISiren", "AddCloth", model3DObj.parseToUnityJson(unityQulity));
				}
				// The busy animation stays visible until OnAddClothDone posts code 5.
				progressView.setBackgroundDrawable(animation);
				animation.start();
				progressView.setVisibility(View.VISIBLE);
			}
		});
		
		currentModel3dObjListView = (HorizontalListView)findViewById(R.id.current_model_3d_obj_list);
		LayoutParams rllp = (LayoutParams)currentModel3dObjListView.getLayoutParams();
		// The worn-garment strip is four fifths of the screen width tall plus 100dp, for example
		// 1080 / 5 * 4 = 864px plus 100dp on a 1080px-wide screen; the integer division happens
		// before the multiplication.
		rllp.height = CommUtils.getDeviceWidth(this) / 5 * 4 + CommUtils.dp2px(this, 100);
		currentModel3dObjListView.setLayoutParams(rllp);
		currentModel3dObjAdapter = new CurrentModel3dObjAdapter(this);
		currentModel3dObjListView.setAdapter(currentModel3dObjAdapter);
		showClothView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cloth button toggles the worn strip and its blur overlay. Opening it is
				// refused with a toast when the badge count is zero; otherwise the other panels
				// close and the model is re-centred.
				if (currentModel3dObjListView.getVisibility() == View.VISIBLE) {
					currentModel3dObjListView.setVisibility(View.GONE);
					blurView.setVisibility(View.GONE);
				} else if (currentModel3dObjListView.getVisibility() == View.GONE) {
					if (cartCountView.getCartCount() == 0) {
						CommUtils.makeToast(Unity3d414Activity.this, "您还没有试穿衣服");
					} else {
						currentModel3dObjListView.setVisibility(View.VISIBLE);
						blurView.setVisibility(View.VISIBLE);
						if (leftLayoutView.getVisibility() == View.VISIBLE) {
							hideLeftLayoutView();
						}
						if (groupTypeObjListView.getVisibility() == View.VISIBLE) {
							hideGroupTypeObjListView();
						}
						if (model3dObjLayoutView.getVisibility() == View.VISIBLE) {
							hideModel3dObjLayoutView();
						}
						moveSide(0);
					}
				}
			}
		});
		
		progressLayoutView = (ProgressLayoutView)findViewById(R.id.progress_layout);
		progressView = (ImageView)findViewById(R.id.progress);
		// Four 200 ms frames looped, giving an 800 ms cycle for the busy indicator.
		animation.setOneShot(false);
		animation.addFrame(getResources().getDrawable(R.drawable.unity_3d414_progress01), 200);
		animation.addFrame(getResources().getDrawable(R.drawable.unity_3d414_progress02), 200);
		animation.addFrame(getResources().getDrawable(R.drawable.unity_3d414_progress03), 200);
		animation.addFrame(getResources().getDrawable(R.drawable.unity_3d414_progress04), 200);
	}
	
	private void getDressingByProductID() {
		// With no preloaded products there is nothing to wait for, so both flags are set at once
		// and the type 1 model and groups are fetched.
		if (productidArray == null) {
			isModelTypeDone = true;
			isModel3dObjDone = true;
			getModels(1);
			getAllGroup(1);
		} else {
			// One request per product id, each holding a progress reference until its onFinish.
			for (final int productid : productidArray) {
				progressLayoutView.increaseProgressRef();
				RequestHelper.getDressingByProductID(this, productid, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							int retCode = jn.findValue("RetCode").asInt();
							if (retCode == 0) {
								JsonNode itemJn = jn.findValue("item");
								Model3DObj model3DObj = om.readValue(itemJn.toString(), Model3DObj.class);
								id2Model3DObjMap.put(model3DObj.getPrd_id(), model3DObj);
								model3DObjArray.add(model3DObj);
								// Only the first successful response chooses the model type;
								// responses from other products are still added to the list but do
								// not trigger further model loads.
								if (!isModelTypeDone) {
									isModelTypeDone = true;
									int modelType = model3DObj.getModel_type();
									getModels(modelType);
									getAllGroup(modelType);
									if (modelType == 2) {
										goTShowView.setVisibility(View.GONE);
									}
								}
								
							} else {
								CommUtils.makeToast(Unity3d414Activity.this, retCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(Unity3d414Activity.this, "网络连接失败");
					}
					
					@Override
					public void onFinish() {
						progressLayoutView.decreaseProgressRef();
						productidInfoCount++;
						if (productidInfoCount == productidArray.size()) {
							isModel3dObjDone = true;
							if (!isModelTypeDone) {
								isModelTypeDone = true;
								getModels(1);
								getAllGroup(1);
							}
							// Tries to start the model now; it only proceeds if the model info
							// request has also completed.
							OnUnityShow("");
						}
					}
				});
			}
		}
	}
	
	/**
	 * Slides the panel in from its own width to the left and pushes the cloth button right by the
	 * same width, so the two move together. The show button is made unclickable while the panel
	 * covers it.
	 */
	private void showLeftLayoutView() {
		Animation animation = new TranslateAnimation(-leftLayoutView.getWidth(), 0, 0, 0);
		animation.setDuration(300);
		leftLayoutView.startAnimation(animation);
		
		LayoutParams rllp = (LayoutParams)showClothLayoutView.getLayoutParams();
		rllp.leftMargin += leftLayoutView.getWidth();
		showClothLayoutView.setLayoutParams(rllp);
		showClothLayoutView.startAnimation(animation);
		
		leftLayoutView.setVisibility(View.VISIBLE);
		
		goTShowView.setClickable(false);
	}
	
	/**
	 * Reverses showLeftLayoutView: the margin is reduced by the panel width and the button is
	 * animated from that offset back to zero, so it appears to slide left into its old place.
	 */
	private void hideLeftLayoutView() {
		Animation animation = new TranslateAnimation(0, -leftLayoutView.getWidth(), 0, 0);
		animation.setDuration(300);
		leftLayoutView.startAnimation(animation);
		leftLayoutView.setVisibility(View.INVISIBLE);
		
		LayoutParams rllp = (LayoutParams)showClothLayoutView.getLayoutParams();
		rllp.leftMargin -= leftLayoutView.getWidth();
		showClothLayoutView.setLayoutParams(rllp);
		Animation animation1 = new TranslateAnimation(leftLayoutView.getWidth(), 0, 0, 0);
		animation1.setDuration(300);
		showClothLayoutView.startAnimation(animation1);
		
		goTShowView.setClickable(true);
	}
	
	/**
	 * The adapter is refreshed on every opening so any groups that arrived while the list was
	 * hidden are drawn.
	 */
	private void showGroupTypeObjListView() {
		Animation animation = new TranslateAnimation(groupTypeObjListView.getWidth(), 0, 0, 0);
		animation.setDuration(300);
		groupTypeObjListView.startAnimation(animation);
		groupTypeObjAdapter.notifyDataSetChanged();
		groupTypeObjListView.setVisibility(View.VISIBLE);
	}
	
	private void hideGroupTypeObjListView() {
		Animation animation = new TranslateAnimation(0, groupTypeObjListView.getWidth(), 0, 0);
		animation.setDuration(300);
		groupTypeObjListView.startAnimation(animation);
		groupTypeObjListView.setVisibility(View.INVISIBLE);
	}
	
	private void showModel3dObjLayoutView() {
		Animation animation = new TranslateAnimation(model3dObjLayoutView.getWidth(), 0, 0, 0);
		animation.setDuration(300);
		model3dObjLayoutView.startAnimation(animation);
		model3dObjLayoutView.setVisibility(View.VISIBLE);
	}
	
	private void hideModel3dObjLayoutView() {
		Animation animation = new TranslateAnimation(0, model3dObjLayoutView.getWidth(), 0, 0);
		animation.setDuration(300);
		model3dObjLayoutView.startAnimation(animation);
		model3dObjLayoutView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Default move takes 0.3 seconds; the save flow calls the two-argument form with 0 to move
	 * instantly.
	 */
	private void moveSide(int unityPosition) {
		moveSide(unityPosition, 0.3);
	}
	
	/**
	 * Sends {"move": offset, "time": seconds} to Unity's MoveSide. Positive offsets are used when
	 * a right-hand panel opens and negative when the left panel opens.
	 */
	private void moveSide(int unityPosition, double time) {
		try {
			ObjectMapper om = new ObjectMapper();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("move", unityPosition);
			map.put("time", time);
			UnityPlayer.UnitySendMessage("ISiren", "MoveSide", om.writeValueAsString(map));
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
	}
	
	private void getModels(int modeltype) {
		// isModelInfoDone is cleared before the request so that OnUnityShow cannot run ChangeModel
		// with the previous model while the new one loads.
		progressLayoutView.increaseProgressRef();
		isModelInfoDone = false;
		
		RequestHelper.getDefaultModel(this, modeltype, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						JsonNode modelJn = jn.findValue("Model");
						currentAvatorModel = new AvatorModel();
						currentAvatorModel.fillWithServerJson(modelJn);
						// Setting the flag and calling OnUnityShow on success is what finally
						// sends ChangeModel when the products are already done; on a failed
						// response the flag stays false.
						isModelInfoDone = true;
						OnUnityShow("");
					} else {
						CommUtils.makeToast(Unity3d414Activity.this, retCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(Unity3d414Activity.this, "网络连接失败");
			}
			
			@Override
			public void onFinish() {
				progressLayoutView.decreaseProgressRef();
			}
		});
	}
	
	private void getAllGroup(int modelType) {
		progressLayoutView.increaseProgressRef();
		RequestHelper.getAllGroup(this, modelType, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						JsonNode itemsJn = jn.findValue("items");
						GroupTypeObj[] resultArray = om.readValue(itemsJn.toString(), GroupTypeObj[].class);
						// The group list is replaced, not appended, so switching model type drops
						// the old groups.
						groupTypeObjArray.clear();
						for (GroupTypeObj groupTypeObj : resultArray) {
							groupTypeObjArray.add(groupTypeObj);
						}
						groupTypeObjAdapter.notifyDataSetChanged();
					} else {
						CommUtils.makeToast(Unity3d414Activity.this, retCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(Unity3d414Activity.this, "网络连接失败");
			}
			
			@Override
			public void onFinish() {
				progressLayoutView.decreaseProgressRef();
			}
		});
	}
	
	private void getAllDressingByType(boolean isFirst, boolean isheader) {
		// First loads use the full-screen progress reference and load-more uses the layout
		// reference; onFinish must release the same kind it took here.
		if (isFirst) {
			progressLayoutView.increaseProgressRef();
		} else {
			progressLayoutView.increaseProgressLayoutRef();
		}
		if (isheader) {
			model3DObjArray.clear();
			model3DObjAdapter.notifyDataSetChanged();
			offsetSet.clear();
		}
		int offset = 0;
		// Pick a random page not yet loaded; once all pages are used, continue from the end
		if (!isheader || selectGroupTypeObj.getIsupdated() == 0) {
			// The page count is (count - 1) / 10. For count 45 that is 4, so offsets 0, 10, 20 and
			// 30 are drawn at random until all four are used, then the offset becomes the current
			// list size, for example 40. For count 10 or less the count is 0, so this branch is
			// always taken and nextInt is never called with 0.
			if (offsetSet.size() >= (selectGroupTypeObj.getCount() - 1) / 10) {
				offset = model3DObjArray.size();
			} else {
				while (true) {
					offset = random.nextInt((selectGroupTypeObj.getCount() - 1) / 10) * 10;
					if (!offsetSet.contains(offset)) {
						break;
					}
				}
			}
		}
		// A header load of a group whose isupdated flag is not 0 skips the random pick and
		// requests offset 0. The offset is recorded whether it was random or sequential.
		offsetSet.add(offset);
		// Requests 10 items at the chosen offset for the selected group's type and level and the
		// current model type, so selectGroupTypeObj and currentAvatorModel must already be set.
		RequestHelper.getAllDressingByType(this, selectGroupTypeObj.getType(), selectGroupTypeObj.getLevel(), 
				currentAvatorModel.getModeltype(), -1, offset, 10, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						JsonNode itemsJn = jn.findValue("items");
						Model3DObj[] resultArray = om.readValue(itemsJn.toString(), Model3DObj[].class);
						// New items are appended, so a header load shows only its page (the list
						// was cleared above) and load-more pages stack below earlier ones.
						for (Model3DObj model3DObj : resultArray) {
							model3DObjArray.add(model3DObj);
						}
						model3DObjAdapter.notifyDataSetChanged();
					} else {
						CommUtils.makeToast(Unity3d414Activity.this, retCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(Unity3d414Activity.this, "网络连接失败");
			}
			
			@Override
			public void onFinish() {
				// Stops whichever list indicator this call started, matching the isheader flag
				// captured by this callback.
				if (isheader) {
					model3DObjListView.stopRefresh();
				} else {
					model3DObjListView.stopLoadMore();
				}
				if (isFirst) {
					progressLayoutView.decreaseProgressRef();
				} else {
					progressLayoutView.decreaseProgressLayoutRef();
				}
			}
		});
	}
	
	private void getTShowImage() {
		progressLayoutView.increaseProgressRef();
		RequestHelper.getTShowImage(this, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						String image = jn.findValue("image").asText();
						// An empty image string means there is no backdrop, and tShowImagePath
						// stays null so the show starts without one.
						if (!image.equals("")) {
							saveTShowImage(image);
						}
					} else {
						CommUtils.makeToast(Unity3d414Activity.this, retCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(Unity3d414Activity.this, "网络连接失败");
			}
			
			@Override
			public void onFinish() {
				progressLayoutView.decreaseProgressRef();
			}
		});
	}
	
	private void saveTShowImage(String image) {
		// The file name is the text after the last slash of the URL; the file goes to the SD card
		// home folder when a card is present, otherwise to the app's private files directory.
		String name = image.substring(image.lastIndexOf("/") + 1);
		if (SDCardUtils.hasSdCard()) {
			tShowImagePath = SDCardUtils.HOME_FOLDER + name;
		} else {
			tShowImagePath = getFilesDir().getAbsolutePath() + "/" + name;
		}
		final File file = new File(tShowImagePath);
		// An existing file is reused without downloading. Otherwise the bitmap is written as JPEG
		// at quality 100, and on an IO error the stream is closed and the partial file deleted so
		// a later run downloads it again.
		if (!file.exists()) {
			ImageLoader.getInstance().loadImage(image, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					FileOutputStream fOut = null;
					try {
						fOut = new FileOutputStream(file);
						loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
						fOut.flush();
						fOut.close();
					} catch (IOException e) {
						e.printStackTrace();
						if (fOut != null) {
							try {
								fOut.close();
							} catch (IOException e1) {
							}
						}
						file.delete();
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				progressLayoutView.increaseProgressRef();
			} else if (msg.what == 2) {
				progressLayoutView.decreaseProgressRef();
			} else if (msg.what == 3) {
				String result = (String) msg.obj;
				ObjectMapper om = new ObjectMapper();
				try {
					// The "ids" value is itself a JSON array encoded as a string, for example
					// "[12,15]", so its text is parsed a second time before iterating.
					JsonNode idsJn = om.readTree(result).findValue("ids");
					JsonNode jn = om.readTree(idsJn.asText());
					// The list is rebuilt from scratch on every report, in Unity's order, keeping
					// only ids that id2Model3DObjMap knows. The same lock is taken while
					// OnTakeScreenShotDone builds its id string.
					synchronized (currentModel3DObjArray) {
						currentModel3DObjArray.clear();
						for (JsonNode item : jn) {
							int id = item.asInt();
							if (id2Model3DObjMap.get(id) != null) {
								currentModel3DObjArray.add(id2Model3DObjMap.get(id));
							}
						}
					}
					cartCountView.setCartCount(currentModel3DObjArray.size());
					currentModel3dObjAdapter.notifyDataSetChanged();
					// When the last garment is removed the open strip and blur are closed, since
					// there is nothing left to show.
					if (currentModel3DObjArray.isEmpty()) {
						if (currentModel3dObjListView.getVisibility() == View.VISIBLE) {
							currentModel3dObjListView.setVisibility(View.GONE);
							blurView.setVisibility(View.GONE);
						}
					}
					return;
				} catch (JsonProcessingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 4) {
				// A tap closes only the first open panel in the order left, group list, garment
				// list, worn strip; with nothing open it asks Unity for the next pose.
				if (!isTShow) {
					if (leftLayoutView.getVisibility() == View.VISIBLE) {
						hideLeftLayoutView();
						moveSide(0);
					} else if (groupTypeObjListView.getVisibility() == View.VISIBLE) {
						hideGroupTypeObjListView();
						moveSide(0);
					} else if (model3dObjLayoutView.getVisibility() == View.VISIBLE) {
						hideModel3dObjLayoutView();
						moveSide(0);
					} else if (currentModel3dObjListView.getVisibility() == View.VISIBLE) {
						currentModel3dObjListView.setVisibility(View.GONE);
						blurView.setVisibility(View.GONE);
					} else {
						UnityPlayer.UnitySendMessage("ISiren", "ChangeNextPose", "");
					}
				}
			} else if (msg.what == 5) {
				progressView.setVisibility(View.GONE);
				animation.stop();
			} else if (msg.what == 6) {
				// Restores the controls hidden when the show started. The panels stay closed, and
				// the left panel remains invisible as the show set it.
				leftView.setVisibility(View.VISIBLE);
				showClothLayoutView.setVisibility(View.VISIBLE);
				groupTypeObjView.setVisibility(View.VISIBLE);
				goTShowView.setVisibility(View.VISIBLE);
				isTShow = false;
			}
		}
	};
	
	public void LoadUnity() {
		// The player is created only once per activity. The gles_mode setting defaults to 1, and
		// 32-bit colour is turned off.
		if (unityPlayer == null) {
			unityPlayer = new UnityPlayer(this);
			int glesMode = unityPlayer.getSettings().getInt("gles_mode", 1);
			boolean trueColor8888 = false;
			unityPlayer.init(glesMode, trueColor8888);
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Added at index 0 so the Unity view is drawn beneath the activity's other children in the
		// layout.
		unityLayoutView.addView(unityPlayer.getView(), 0, lp);
		OnUnityShow("");
		
		moveSide(0);
	}
	
	public void OnUnloadUnity() {
		// Tells Unity its state before detaching the view; the player itself is not shut down
		// here.
		UnityPlayer.UnitySendMessage("ISiren", "SetUnityState", "true");
		unityLayoutView.removeView(unityPlayer.getView());
	}
	
	public void OnUnityShow(String result) {
		// Both readiness flags must be true; the result string is not used.
		if (isModelInfoDone && isModel3dObjDone) {
			initModelWithCurrentModel();
		}
	}
	
	public void OnUnityInitDone(String result) {
		
	}
	
	public void OnAddClothDone(String result) {
		// Both codes go to the Handler: 3 updates the worn list from Unity's reply and 5 hides the
		// busy indicator.
		handler.sendMessage(handler.obtainMessage(3, result));
		handler.sendMessage(handler.obtainMessage(5));
	}
	
	public void OnStatureChanged(String statureChanged) {
		// Each of these three replies releases one progress reference, balancing code 1 from
		// initModelWithCurrentModel or other holders.
		handler.sendMessage(handler.obtainMessage(2));
	}
	
	public void OnChangeModelDone(String changeModelDone) {
		handler.sendMessage(handler.obtainMessage(2));
	}
	
	public void OnChangeAssetDone(String param) {
		handler.sendMessage(handler.obtainMessage(2));
	}
	
	private void initModelWithCurrentModel() {
		try {
			ObjectMapper om = new ObjectMapper();
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Sends {"type": modeltype} to ChangeModel and takes a progress reference that a later
			// code 2 releases.
			map.put("type", currentAvatorModel.getModeltype());
			UnityPlayer.UnitySendMessage("ISiren", "ChangeModel", om.writeValueAsString(map));
			handler.sendMessage(handler.obtainMessage(1));
			// Preloaded products are dressed here, once; clearing and nulling productidArray stops
			// later model changes from dressing them again.
			if (productidArray != null) {
				for (Model3DObj model3DObj : model3DObjArray) {
					UnityPlayer.UnitySendMessage("ISiren", "AddCloth", model3DObj.parseToUnityJson(unityQulity));
				}
				productidArray.clear();
				productidArray = null;
			}
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		
	}
	
	public void OnScreenTap(String result) {
		handler.sendMessage(handler.obtainMessage(4));
	}
	
	public void OnTakeScreenShotDone(String screenShotPath) {
		try {
			ObjectMapper om = new ObjectMapper();
			// The reply is JSON whose "url" field holds the uploaded screenshot location.
			String s = om.readTree(screenShotPath).findValue("url").asText();
        	Intent intent = new Intent(Unity3d414Activity.this, SaveCollocationActivity.class);
        	Bundle bundle = new Bundle();
        	bundle.putInt("modeltype", currentAvatorModel.getModeltype());
        	bundle.putString("screen_shot_path", s);
        	String clothids = "";
        	boolean isFirst = true;
        	// Builds a comma-separated list of model ids, not product ids, for example "12,15,20",
        	// with no leading comma because of the isFirst check.
        	synchronized (currentModel3DObjArray) {
        		for (Model3DObj model3DObj : currentModel3DObjArray) {
        			if (isFirst) {
        				isFirst = false;
        			} else {
        				clothids += ",";
        			}
        			clothids += model3DObj.getModel_id();
        		}
        	}
        	bundle.putString("clothids", clothids);
        	bundle.putInt("sceneid", 1);
        	bundle.putInt("model_type", currentAvatorModel.getModeltype());
        	bundle.putInt("skin", currentAvatorModel.getSkin());
        	bundle.putInt("hair_id", currentAvatorModel.getHair_id());
			bundle.putInt("head_id", currentAvatorModel.getHead_id());
        	bundle.putSerializable("stature_info", currentAvatorModel.getStatureInfo());
        	intent.putExtras(bundle);
        	startActivity(intent);
			// Releases the progress reference taken when the screenshot was requested.
			handler.sendMessage(handler.obtainMessage(2));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics sessions and the Unity player follow the activity's pause and resume.
		MobclickAgent.onPause(this);
		unityPlayer.pause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		unityPlayer.resume();
	}

	@Override
	protected void onDestroy() {
		// The player is shut down before the activity's own teardown.
		unityPlayer.quit();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Back is ignored during the show. Otherwise the Unity view is hidden and clothes are
		// removed before finishing.
		if (!isTShow) {
			unityLayoutView.setVisibility(View.GONE);
			UnityPlayer.UnitySendMessage("ISiren", "RemoveAllCloth", "");
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
	public void OnTShowOver(String statureChanged) {
		// Ends the show on the main thread through handler code 6, which restores the controls and
		// clears isTShow.
		handler.sendMessage(handler.obtainMessage(6));
	}

	/**
	 * Lists the groups for the current model type with their icons, and marks groups whose
	 * isupdated value is 1.
	 */
	private class GroupTypeObjAdapter extends BaseAdapter {
		private Context context = null;
		
		public GroupTypeObjAdapter(Context context) {
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return groupTypeObjArray.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position itself; callers index groupTypeObjArray directly
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.group_type_obj, null, false);
				holder = new ViewHolder();
				holder.iconView = (ImageView)convertView.findViewById(R.id.icon);
				holder.isupdated = (ImageView)convertView.findViewById(R.id.isupdated);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			GroupTypeObj groupTypeObj = groupTypeObjArray.get(position);
			ImageLoader.getInstance().displayImage(groupTypeObj.getIcon(), holder.iconView, options);
			// The badge shows only for isupdated equal to 1. The same flag makes
			// getAllDressingByType load offset 0 instead of a random page on the first load.
			if (groupTypeObj.getIsupdated() == 1) {
				holder.isupdated.setVisibility(View.VISIBLE);
			} else {
				holder.isupdated.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		private class ViewHolder {
			ImageView iconView;
			ImageView isupdated;
		}
	}
	
	/**
	 * Shows each loaded garment's picture in the pull-to-load list; the data is model3DObjArray,
	 * which getAllDressingByType fills.
	 */
	private class Model3DObjAdapter extends BaseAdapter {
		private Context context = null;
		
		public Model3DObjAdapter(Context context) {
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return model3DObjArray.size();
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
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.model_3d_obj, null, false);
				holder = new ViewHolder();
				holder.picView = (ImageView)convertView.findViewById(R.id.pic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			Model3DObj model3DObj = model3DObjArray.get(position);
			ImageLoader.getInstance().displayImage(model3DObj.getPic(), holder.picView, options);
			
			return convertView;
		}
		
		private class ViewHolder {
			ImageView picView;
		}
	}
	
	/**
	 * Shows the garments currently worn in a horizontal strip. Each card offers product details,
	 * adding to the cart and removal from the model.
	 */
	private class CurrentModel3dObjAdapter extends BaseAdapter {
		private Context context = null;
		
		public CurrentModel3dObjAdapter(Context context) {
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return currentModel3DObjArray.size();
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
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.current_model_3d_obj, null, false);
				holder = new ViewHolder();
				holder.mainLayoutView = (RelativeLayout)convertView.findViewById(R.id.main_layout);
				holder.picBigView = (ScaleImageView)convertView.findViewById(R.id.pic_big);
				LayoutParams rllp = (LayoutParams)holder.picBigView.getLayoutParams();
				// Picture width is three fifths of the screen width, for example 648px on a 1080px
				// screen; it is set once when the row view is first inflated.
				rllp.width = CommUtils.getDeviceWidth(Unity3d414Activity.this) / 5 * 3;
				holder.picBigView.setLayoutParams(rllp);
				holder.cartView = (ImageView)convertView.findViewById(R.id.cart);
				holder.removeView = (ImageView)convertView.findViewById(R.id.remove);
				holder.brandnameView = (TextView)convertView.findViewById(R.id.brandname);
				holder.mempriceView = (TextView)convertView.findViewById(R.id.memprice);
				holder.titleView = (TextView)convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			LayoutParams rllp = (LayoutParams)holder.mainLayoutView.getLayoutParams();
			// The first card gets a 70dp left margin and the rest the small margin; this is set on
			// every bind because recycled views may have been used at another position.
			if (position == 0) {
				rllp.leftMargin = CommUtils.dp2px(context, 70);
			} else {
				rllp.leftMargin = (int) getResources().getDimension(R.dimen.margin_small);
			}
			holder.mainLayoutView.setLayoutParams(rllp);
			final Model3DObj model3dObj = currentModel3DObjArray.get(position);
			holder.picBigView.setImageRatio(3, 4);
			ImageLoader.getInstance().displayImage(model3dObj.getPic_big(), holder.picBigView, options);
			// Listeners are set on every bind so a recycled view always acts on the garment at its
			// current position.
			holder.picBigView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
		        	Intent intent = new Intent(Unity3d414Activity.this, GoodsItemDetailActivity.class);
		        	Bundle bundle = new Bundle();
		        	// A minimal goods object holding only the product id, picture and member
		        	// price, with the other fields left null or zero, is enough to open the detail
		        	// screen.
		        	GoodsObj goodsObj = new GoodsObj(model3dObj.getPrd_id(), null, null, model3dObj.getPic(), model3dObj.getMemprice(), 0.0, 0, 0, 0, 0);
		        	bundle.putSerializable("goods_obj", goodsObj);
		        	intent.putExtras(bundle);
		        	startActivity(intent);
		        	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			holder.cartView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					progressLayoutView.increaseProgressRef();
					// The full goods detail is fetched before opening the add-to-cart screen,
					// which receives the product id, the model picture and the parsed detail.
					RequestHelper.getGoodsItemDetail(Unity3d414Activity.this, model3dObj.getPrd_id() + "", new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							try {
								ObjectMapper om = new ObjectMapper();
								int retCode = om.readTree(response).findValue("RetCode").asInt();
								if (retCode == 0) {
									GoodsItemDetail goodsItemDetail = om.readValue(response, GoodsItemDetail.class);
									Intent intent = new Intent(Unity3d414Activity.this, AddCartActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("topic", "add_cart");
									bundle.putInt("id", model3dObj.getPrd_id());
									bundle.putString("image", model3dObj.getMod_pic());
									bundle.putSerializable("goods_item_detail", goodsItemDetail);
									intent.putExtras(bundle);
									startActivity(intent);
									overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
								} else {
									CommUtils.makeToast(Unity3d414Activity.this, retCode);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void onFailure(Throwable error, String content) {
							CommUtils.makeToast(Unity3d414Activity.this, "网络连接失败");
						}
						
						@Override
						public void onFinish() {
							progressLayoutView.decreaseProgressRef();
						}
					});
				}
			});
			holder.removeView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						ObjectMapper om = new ObjectMapper();
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("id", model3dObj.getPrd_id());
						// Only asks Unity to remove the garment by product id; the card disappears
						// when Unity's reply reaches handler code 3 and the list is rebuilt.
						UnityPlayer.UnitySendMessage("ISiren", "RemoveCloth", om.writeValueAsString(map));
					} catch (JsonProcessingException e) {
						e.printStackTrace();
					}
				}
			});
			holder.brandnameView.setText(model3dObj.getBrandname());
			// The price is prefixed with the yuan sign and formatted by CommUtils.getPriceString.
			holder.mempriceView.setText("￥" + CommUtils.getPriceString(model3dObj.getMemprice()));
			holder.titleView.setText(model3dObj.getTitle());
			
			return convertView;
		}
		
		private class ViewHolder {
			RelativeLayout mainLayoutView;
			ScaleImageView picBigView;
			ImageView cartView;
			ImageView removeView;
			TextView brandnameView;
			TextView mempriceView;
			TextView titleView;
		}
	}
}
