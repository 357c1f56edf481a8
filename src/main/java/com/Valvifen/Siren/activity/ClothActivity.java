/*
 * Runs a 3D fitting room on a Unity player inside a NativeActivity. The shopper picks a male or
 * female model, browses categories and brands from the server, dresses the model, tunes body
 * measurements, saves the outfit as a screenshot and buys what is worn. Calls go to the scene
 * through UnitySendMessage, and the On* callbacks post numbered mHandler messages so state changes
 * run on the main thread. mTempClothList holds garments sent and not yet confirmed, and
 * mHorizontalClothArray holds confirmed ones. Every increaseProgressRef is paired with a decrease,
 * often in onFinish or a later message.
 */
package com.Valvifen.Siren.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.Valvifen.Siren.Models.GoodsItemDetail;
import com.Valvifen.Siren.Models.GroupTypeObj;
import com.Valvifen.Siren.Models.Model3DObj;
import com.Valvifen.Siren.Models.ModelStature;
import com.Valvifen.Siren.Models.Productids;
import com.Valvifen.Siren.Models.UnityBackModelStature;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.fragment.CartFragmentGoodsDetailsNew;
import com.Valvifen.Siren.fragment.CollocationDetailFragment;
import com.Valvifen.Siren.fragment.MineFunctionFragment;
import com.Valvifen.Siren.orm.DAOManager;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.util.LogUtil;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.SDCardUtils;
import com.Valvifen.Siren.view.BabyPopWindow;
import com.Valvifen.Siren.view.CartCountView;
import com.Valvifen.Siren.view.HorizontalListView;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.PLA_AdapterView;
import me.maxwin.view.ScaleImageView;
import me.maxwin.view.XListView2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the buy popup's OK callback and one seek bar listener shared by all seven bars, so
 * onProgressChanged routes by view id.
 */
public class ClothActivity extends NativeActivity implements BabyPopWindow.OnItemClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Static flag, set true in onCreate; nothing in this class resets it.
	 */
	public static boolean ENTER_CLOTH = false;
	/**
	 * When true after Unity is ready (message 13, or onResume once it is), prepareAddCloth dresses
	 * the ids in mProductidArray and the flag is cleared, so each request runs once.
	 */
	public static boolean ADD_CLOTH = false;
	/**
	 * Product ids to dress, filled outside this class; prepareAddCloth drops ids already worn, and
	 * switching the model clears it.
	 */
	public static ArrayList<Integer> mProductidArray;
	public static int collocation = 0;

	private RelativeLayout unityLayoutView = null;
	private ImageView blurView = null;//模糊层
	private CartCountView cartCountView = null;

	private LinearLayout leftLayoutView = null;
	private ImageView leftView = null;
	//试穿衣服layout
	private FrameLayout showClothLayoutView = null;
	//模特layout
	private LinearLayout mModel3dObjLayoutView = null;
	private ListView mGroupTypeObjListView = null;
	private XListView2 mClothListView = null;
	
	private HorizontalListView mHorizontalClothListView = null;

	private ImageView mGroupTypeObjView = null;
	private ImageView goTShowView = null;

	private ProgressLayoutView mProgressLayoutView = null;
	private ImageView progressView = null;
	/**
	 * Four-frame looping animation shown in progressView while a garment is being put on; message
	 * 5 or the timeout message 8 stops it.
	 */
	private AnimationDrawable mAnimationEyes = new AnimationDrawable();

	private UnityPlayer mUnityPlayer = null;
	/**
	 * Quality level read from preferences (default 1) and passed to parseToUnityJson for every
	 * AddCloth call.
	 */
	private int unityQulity = 0;


	private GroupTypeObjAdapter mGroupTypeObjAdapter = null;
	private GroupTypeObj selectGroupTypeObj = null;
	private ArrayList<GroupTypeObj> mGroupTypeObjArray = new ArrayList<GroupTypeObj>();

	private Model3DObjAdapter mClothAdapter = null;
	/**
	 * Garment page for the selected category and brand; it may end with a noData marker row that
	 * the adapter shows as text and that clicks ignore.
	 */
	private ArrayList<Model3DObj> mClothArray = new ArrayList<Model3DObj>();
	/**
	 * Brand page; after getModels, index 0 is the local "全部" entry with id -1, whose pic_url holds
	 * a drawable resource id as text.
	 */
	private ArrayList<Model3DObj> mBrandArray = new ArrayList<Model3DObj>();

	/**
	 * Garments confirmed as worn, rebuilt in OnAddClothDone; backs the bottom bar, the cart badge,
	 * add-to-cart and the saved outfit.
	 */
	private ArrayList<Model3DObj> mHorizontalClothArray = new ArrayList<Model3DObj>();
	/**
	 * Garments sent to Unity whose AddCloth answer is pending, or queued until a model change
	 * finishes; OnAddClothDone copies them into the worn list and clears this list once every
	 * answer is counted.
	 */
	private ArrayList<Model3DObj> mTempClothList = new ArrayList<Model3DObj>();
	private HorizontalClothAdapter mHorizontalClothAdapter = null;

	private boolean isTShow = false;//是否在走秀中

	private SharedPreferences mSharePreferences;
	/**
	 * Set once getModels has started a load. onResume calls getModels again only when this flag
	 * and mIsModelTypeDone are both false, a state the request failure paths restore.
	 */
	private boolean mExecuteOnece = false;
	/**
	 * True after Unity's init-done message 13; until then onResume starts no model or garment
	 * loading.
	 */
	private boolean bLoadUnityDone = false;
	/**
	 * True only after Unity reports the model change finished (message 2); while false, new
	 * garments are queued instead of sent.
	 */
	private boolean mIsModelTypeDone = false;
	
	
	/**
	 * Model type codes sent to Unity and the server, and compared with Model3DObj.getModel_type
	 * and ModelStature.getModeltype.
	 */
	private final int FEMALEM_MODEL = 1;
	private final int MALE_MODEL = 2;
	private ImageView ivBrand;
	private TextView tvBrand;
	public int mModelType = FEMALEM_MODEL;
	/**
	 * Set when garments must wait for a model load; message 2 then sends each queued garment and
	 * clears the flag.
	 */
	private boolean mChangeModelAddCloth = false;
	private int mSriCount = 0;
	
	
	private BabyPopWindow popWindow;
	private boolean isOne = true;
    /**
     * Marks a buy popup opened by the add-cart button for a single garment, so onClickOKPop leaves
     * the bottom bar hidden.
     */
    private boolean isNowBuy = false;
	//当前选中的品牌ID
	private int mBrandId;
	private View rlGroupBrand;
	//品牌列表
	private XListView2 mBrandListView;
	/**
	 * Rows of the user's own stature read from the local database; getMySelftStature's failure
	 * path checks it to decide whether a retry is needed.
	 */
	List<ModelStature> mModelStatureList;
	private ModelBrandAdapter mBrandAdapter;
	private DAOManager mDAOManager;
	
	private TextView collocationTv;

	//模特身材集合
	private ArrayList<ModelStature> mModelStatureArr = new ArrayList<ModelStature>();
	
	private LinearLayout stature_layout;
	private SeekBar seek_bar_add;
	private SeekBar seek_bar_height, seek_bar_weight, seek_bar_shoulder,
			seek_bar_chest, seek_bar_waist, seek_bar_butt;
	/**
	 * Server measurements are integers scaled by this factor: a height of 170000 from the server
	 * becomes 170 here, and values are multiplied back before upload.
	 */
	private int fold = 1000;// 倍数
	/**
	 * Guards getStandStature so the range request runs once; it is reset on network failure so a
	 * later resume retries.
	 */
	private boolean bGetStandStature = false;
	private boolean bGetStandStatureDone = false;//获取标准模特身材完成
	/**
	 * Standard minimum and maximum measurements, already divided by fold; each bar's progress is
	 * value minus min, and its max is max minus min.
	 */
	private ModelStature mStandModelStatureMin;
	private ModelStature mStandModelStatureMax;
	private boolean bSetStature = false;//设置身材标志
	private TextView tv_height, tv_weight, tv_shoulder, tv_chest, tv_waist,
			tv_butt;
	private TextView statureSave;
	private TextView statureCancle;

	/**
	 * The logged-in user's stature for the current model type; seek bar drags write into it, and
	 * updateModelToServer stores a copy locally and on the server.
	 */
	private ModelStature mLoginModelStature;
	/**
	 * Chooses which list showModel3dRightLayoutView reveals when its slide-in ends: brands when
	 * true, garments when false.
	 */
	private boolean bBrand = false;
	/**
	 * Default stature for the current model type, from the database and then the server; the reset
	 * button uses it, and when logged out it fills the bars.
	 */
	private ModelStature mDefaultStature;

	/**
	 * Counts AddCloth answers while mTempClothList is non-empty; when the count reaches that
	 * list's size the list is cleared.
	 */
	private int mExecuteCount = 0;
	/**
	 * Main-thread dispatcher keyed by msg.what: 1 and 11 adjust the progress count, 2 model
	 * changed, 4 screen tap, 5 garment done, 6 runway over, 7 show the foot bar, 8 dressing
	 * timeout, 9 screenshot, 12 stature from Unity, 13 Unity ready.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mProgressLayoutView.increaseProgressRef();
			} else if (msg.what == 2) {
				mProgressLayoutView.decreaseProgressRef();
				
				// The model change is complete; from here garments are sent directly instead of
				// queued.
				mIsModelTypeDone = true;

				mExecuteOnece = true;
				
				// Sends the garments queued during the model load. Each takes its own progress
				// reference, released by its AddCloth answer (message 5) or at once when its files
				// are not .sir.
				if (mChangeModelAddCloth) {
					mChangeModelAddCloth = false;
					for (int i = 0; i < mTempClothList.size(); i++) {
						Model3DObj model3dObj = mTempClothList.get(i);
						mProgressLayoutView.increaseProgressRef();
						 // Both the high and low quality file names must end in .sir, case
						 // ignored: for "coat.SIR" the text after the last dot lowercases to
						 // "sir". Otherwise the timeout is cancelled and the reference released.
						 if(model3dObj.getSrc() != null && model3dObj.getSrc_low() != null 
							&& model3dObj.getSrc().substring(model3dObj.getSrc().lastIndexOf(".") + 1, model3dObj.getSrc().length()).toLowerCase().equals("sir")
							&& model3dObj.getSrc_low().substring(model3dObj.getSrc_low().lastIndexOf(".") + 1, model3dObj.getSrc_low().length()).toLowerCase().equals("sir")){
							 UnityPlayer.UnitySendMessage("ISiren", "AddCloth",mTempClothList.get(i).parseToUnityJson(unityQulity));
						}else{
							mHandler.removeMessages(8);
							mProgressLayoutView.decreaseProgressRef();
						}
					}
				}
			} else if (msg.what == 4) {
				// A tap during the runway does nothing. Otherwise it closes the first open overlay
				// in this order, and with none open it asks Unity for the next pose.
				if (!isTShow) {
					if (stature_layout.getVisibility() == View.VISIBLE) {
						hideStatureLayoutView();
					} else if (leftLayoutView.getVisibility() == View.VISIBLE) {
						hideLeftLayoutView();
						moveSide(0);
					} else if (rlGroupBrand.getVisibility() == View.VISIBLE) {
						hideGroupTypeObjListView();
						moveSide(0);
					} else if (mHorizontalClothListView.getVisibility() == View.VISIBLE) {
						mHorizontalClothListView.setVisibility(View.GONE);
						blurView.setVisibility(View.GONE);
						moveSide(0);
					} else if (mModel3dObjLayoutView.getVisibility() == View.VISIBLE) {
						hideModel3dObjLayoutView();
						rlGroupBrand.setVisibility(View.INVISIBLE);
						moveSide(0);
					} else {
						UnityPlayer.UnitySendMessage("ISiren", "ChangeNextPose", "");
					}
				}
			} else if (msg.what == 5) {
				// Dressing answered: cancels the timeout, stops the eye animation, re-enables the
				// menu button and refreshes the bar and badge from mHorizontalClothArray.
				mHandler.removeMessages(8);
				mAnimationEyes.stop();
				mProgressLayoutView.decreaseProgressRef();
				progressView.setVisibility(View.GONE);
				leftView.setEnabled(true);
				mHorizontalClothAdapter.notifyDataSetChanged();
				cartCountView.setCartCount(mHorizontalClothArray.size());
			} else if (msg.what == 6) {
				// Runway finished: restores the controls the go-T-show click hid.
				leftView.setVisibility(View.VISIBLE);
				showClothLayoutView.setVisibility(View.VISIBLE);
				mGroupTypeObjView.setVisibility(View.VISIBLE);
				goTShowView.setVisibility(View.VISIBLE);
				isTShow = false;
			}else if(msg.what == 7){
				sendBroadcast(new Intent("com.siren.siren.show.foot.bar"));
			}else if(msg.what == 8){
				// Sent with a delay by a garment tap (12 s) or addCloth (15 s) and cancelled by
				// message 5; reaching here means no answer arrived in time.
				progressView.setVisibility(View.GONE);	
				mAnimationEyes.stop();
				leftView.setEnabled(true);
				CommUtils.makeToast(ClothActivity.this, "穿衣失败");
			}else if(msg.what == 9){
				// Takes a reference for the screenshot; OnTakeScreenShotDone releases it with
				// message 11 after starting the save screen.
				mProgressLayoutView.increaseProgressRef();
				UnityPlayer.UnitySendMessage("ISiren", "TakeScreenShotAndroid", "screen_shot.jpg");
			}else if(msg.what == 11){
				mProgressLayoutView.decreaseProgressRef();
			} else if (msg.what==12) {
				// Accepted only when bSetStature shows a user drag caused the change. Unity's
				// waist, butt and chest replace the stored values; for example, waist 68 with min
				// waist 55 sets the waist bar to 13.
				if (bSetStature) {
					bSetStature = false;
					String statureChanged = (String) msg.obj;
					try {
						ObjectMapper om = new ObjectMapper();
						JsonNode jn = om.readTree(statureChanged);
						// The JSON is read as a tree and re-serialized into UnityBackModelStature;
						// any parse error is printed and the bars stay unchanged.
						UnityBackModelStature unityBackStatureInfo = om.readValue(jn.toString(), UnityBackModelStature.class);

						mLoginModelStature
								.setWaist((int) unityBackStatureInfo.getWaist());
						tv_waist.setText(""
								+ (int) unityBackStatureInfo.getWaist());
						seek_bar_waist
								.setProgress((int) unityBackStatureInfo
										.getWaist()
										- mStandModelStatureMin.getWaist());

						mLoginModelStature
								.setHip((int) unityBackStatureInfo.getButt());
						tv_butt.setText("" + (int) unityBackStatureInfo.getButt());
						seek_bar_butt
								.setProgress((int) unityBackStatureInfo
										.getButt()
										- mStandModelStatureMin.getHip());

						mLoginModelStature
								.setBust((int) unityBackStatureInfo.getChest());
						tv_chest.setText(""
								+ (int) unityBackStatureInfo.getChest());
						seek_bar_chest.setProgress((int) unityBackStatureInfo
								.getChest() - mStandModelStatureMin.getBust());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else if(msg.what == 13){
				// Unity is ready. A pending garment request wins; otherwise the model loads if it
				// has not finished. The reference from LoadUnity is released and the entry overlay
				// hidden.
				bLoadUnityDone = true;
				if (ADD_CLOTH) {
					ADD_CLOTH = false;
					prepareAddCloth();
				} else if(!mIsModelTypeDone){
					getModels();							
				}
				mProgressLayoutView.decreaseProgressRef();
				findViewById(R.id.enterCloth).setVisibility(View.GONE);
			}
		}
	};
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Stops NativeActivity from taking the window surface itself, so the UnityPlayer view
		// added in LoadUnity draws instead.
		getWindow().takeSurface(null);
		getWindow().setFormat(PixelFormat.RGBX_8888);
		ENTER_CLOTH = true;
		setContentView(R.layout.unity_3d414_activity);
		findViewById(R.id.relback).setBackgroundColor(Color.BLACK);

		mDAOManager = DAOManager.getInstance(this);
		
		mSharePreferences = getSharedPreferences("siren", 0);
		unityQulity = mSharePreferences.getInt("unity_qulity", 1);
		
		// initView must run before LoadUnity, which adds the player into unityLayoutView and uses
		// mProgressLayoutView.
		initView();
		LoadUnity();
	}
	/**
	 * Looks up views, wires every click and list listener, and builds the four adapters and the
	 * eye animation; it sends no request.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initView() {
		unityLayoutView = (RelativeLayout) findViewById(R.id.unity_layout);
		unityLayoutView.setBackgroundColor(Color.BLACK);
		blurView = (ImageView) findViewById(R.id.blur);
		leftLayoutView = (LinearLayout) findViewById(R.id.left_layout);
		leftView = (ImageView) findViewById(R.id.minusIv);
		
		mGroupTypeObjListView = (ListView) findViewById(R.id.cloth_type_obj_list);
		rlGroupBrand = findViewById(R.id.rlGroupBrand);
		ivBrand = (ImageView) findViewById(R.id.ivBrand);
		tvBrand = (TextView) findViewById(R.id.tvBrand);
		
		
		mGroupTypeObjView = (ImageView) findViewById(R.id.group_type_obj);
		mModel3dObjLayoutView = (LinearLayout) findViewById(R.id.model_3d_obj_layout);
		ImageView model3dObjView = (ImageView) findViewById(R.id.model_3d_obj);
		mClothListView = (XListView2) findViewById(R.id.model_3d_cloth_list);
		mBrandListView = (XListView2) findViewById(R.id.model_3d_brand_list);
		
		ImageView showClothView = (ImageView) findViewById(R.id.show_cloth);
		// The badge sits on showClothView; its count is what the save and show-cloth clicks check
		// for an empty outfit.
		cartCountView = new CartCountView(ClothActivity.this, showClothView,0);
		// The frame around the show-cloth icon is what moves and hides, not the icon itself.
		showClothLayoutView = (FrameLayout) showClothView.getParent();
		goTShowView = (ImageView) findViewById(R.id.go_t_show);
		statureSave = (TextView) findViewById(R.id.statureSave);
		statureCancle=(TextView) findViewById(R.id.statureCancle);
		TextView maleModelView = (TextView) findViewById(R.id.male_model);
		TextView femaleModelView = (TextView) findViewById(R.id.female_model);
		TextView saveCollocationView = (TextView) findViewById(R.id.save_collocation);
		TextView addCartView = (TextView) findViewById(R.id.add_cart);
		LinearLayout quitView = (LinearLayout) findViewById(R.id.quit);
		mProgressLayoutView = (ProgressLayoutView) findViewById(R.id.progress_layout);
		progressView = (ImageView) findViewById(R.id.progress);
		mHorizontalClothListView = (HorizontalListView) findViewById(R.id.current_model_3d_obj_list);
		
		seek_bar_height = (SeekBar) findViewById(R.id.seek_bar_height);
		seek_bar_weight = (SeekBar) findViewById(R.id.seek_bar_weight);
		seek_bar_chest = (SeekBar) findViewById(R.id.seek_bar_chest);
		seek_bar_shoulder = (SeekBar) findViewById(R.id.seek_bar_shoulder);
		seek_bar_waist = (SeekBar) findViewById(R.id.seek_bar_waist);
		seek_bar_butt = (SeekBar) findViewById(R.id.seek_bar_butt);
		
		
		seek_bar_add = (SeekBar) findViewById(R.id.seek_bar_test_demo);
		stature_layout = (LinearLayout) findViewById(R.id.stature_layout);
		TextView stature_set = (TextView) findViewById(R.id.stature_set);
		View statureReset = findViewById(R.id.statureReset);
		
		tv_height = (TextView) findViewById(R.id.tv_height);
		tv_weight = (TextView) findViewById(R.id.tv_weight);
		tv_chest = (TextView) findViewById(R.id.tv_chest);
		tv_shoulder = (TextView) findViewById(R.id.tv_shoulder);
		tv_waist = (TextView) findViewById(R.id.tv_waist);
		tv_butt = (TextView) findViewById(R.id.tv_butt);
		collocationTv=(TextView)findViewById(R.id.collocation);
		
		seek_bar_height.setOnSeekBarChangeListener(this);
		seek_bar_weight.setOnSeekBarChangeListener(this);
		seek_bar_shoulder.setOnSeekBarChangeListener(this);
		seek_bar_waist.setOnSeekBarChangeListener(this);
		seek_bar_butt.setOnSeekBarChangeListener(this);
		seek_bar_add.setOnSeekBarChangeListener(this);
		seek_bar_chest.setOnSeekBarChangeListener(this);
		
		
		// Broadcasts the hide-foot-bar action with the collocation tab as the page; the receiver
		// performs the switch.
		collocationTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.siren.siren.hide.foot.bar");
				intent.putExtra("page", MainActivity.TAB_TAG_COLLOCATION);
				sendBroadcast(intent);
			}
		});
		
		
		// Logged out: opens login with request 156, finished in onActivityResult. Logged in: the
		// user's stature is loaded only when the ranges and model are ready and none is held; the
		// panel opens either way.
		stature_set.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (!CommUtils.isLogin(ClothActivity.this)) {
							//设置了start的话会把结果得到
							Intent intent = new Intent(ClothActivity.this,
									LoginActivity.class);
							startActivityForResult(intent, 156);
						} else {
							if (bGetStandStatureDone) {
								// 标准模特数据请求完毕了
								if (mIsModelTypeDone) {
									if (mLoginModelStature == null) {
										getMySelftStature();
									}
								}
							}
							showStaturetLayoutView();
						}
					}
				});
		
		statureReset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does nothing until a default stature exists. With a logged-in stature, all six
				// values are copied and saved; the bars and Unity always get the defaults, with
				// hip sent as butt and bust as chest.
				if(mDefaultStature != null){
					
					if(mLoginModelStature != null){
						mLoginModelStature.setHeight(mDefaultStature.getHeight());
						mLoginModelStature.setWeight(mDefaultStature.getWeight());
						mLoginModelStature.setShoulder(mDefaultStature.getShoulder());
						mLoginModelStature.setWaist(mDefaultStature.getWaist());
						mLoginModelStature.setHip(mDefaultStature.getHip());
						mLoginModelStature.setBust(mDefaultStature.getBust());
						
						updateModelToServer();
					}
					setProgresss(mDefaultStature);
					
					try {
						JSONObject setStature = new JSONObject();
						setStature.put("height",String.valueOf(mDefaultStature.getHeight()));
						setStature.put("weight",String.valueOf(mDefaultStature.getWeight()));
						setStature.put("shoulder",String.valueOf(mDefaultStature.getShoulder()));
						setStature.put("waist",String.valueOf(mDefaultStature.getWaist()));
						setStature.put("butt",String.valueOf(mDefaultStature.getHip()));
						setStature.put("chest",String.valueOf(mDefaultStature.getBust()));
						UnityPlayer.UnitySendMessage("ISiren", "SetStature",setStature.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

		// Toggles the left menu. An open stature panel or menu closes and the model recentres. A
		// hidden menu opens and moves the model by a twentieth of its width (400 px gives -20),
		// closing the category, garment and bar overlays.
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (stature_layout.getVisibility() == View.VISIBLE) {
					hideStatureLayoutView();
					moveSide(0);
				} else if (leftLayoutView.getVisibility() == View.VISIBLE) {
					hideLeftLayoutView();
					moveSide(0);
				} else if (leftLayoutView.getVisibility() == View.INVISIBLE) {
					showLeftLayoutView();
					moveSide(-leftLayoutView.getWidth() / 20);
					if (rlGroupBrand.getVisibility() == View.VISIBLE) {
						hideGroupTypeObjListView();
					}
					if (mModel3dObjLayoutView.getVisibility() == View.VISIBLE) {
						hideModel3dObjLayoutView();
					}
					if (mHorizontalClothListView.getVisibility() == View.VISIBLE) {
						mHorizontalClothListView.setVisibility(View.GONE);
						blurView.setVisibility(View.GONE);
					}
				}
			}
		});

		maleModelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only when switching from female. Unity removes garments only if a model is
				// loaded; every garment, category and pending list is cleared before getModels
				// loads the male model.
				if (mModelType == FEMALEM_MODEL) {
					if (mIsModelTypeDone) {
						UnityPlayer.UnitySendMessage("ISiren","RemoveAllCloth", "");
					}
					if(mHorizontalClothArray.size() > 0){
						mHorizontalClothArray.clear();	
						mHorizontalClothAdapter.notifyDataSetChanged();
					}
					mTempClothList.clear();
					if (mProductidArray != null) {
						mProductidArray.clear();
					}
					if (mClothArray.size() > 0) {
						mClothArray.clear();
						mClothAdapter.notifyDataSetChanged();
					}
					if (mGroupTypeObjArray.size() > 0) {
						mGroupTypeObjArray.clear();
						mGroupTypeObjAdapter.notifyDataSetChanged();
					}
					cartCountView.setCartCount(mHorizontalClothArray.size());
					mModelType = MALE_MODEL;
					getModels();
					hideLeftLayoutView();
					moveSide(0);
				}
			}
		});

		femaleModelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same steps as the male handler, switching back to the female model.
				if (mModelType == MALE_MODEL) {
					if (mIsModelTypeDone) {
						UnityPlayer.UnitySendMessage("ISiren","RemoveAllCloth", "");
					}
					if(mHorizontalClothArray.size() > 0){
						mHorizontalClothArray.clear();						
						mHorizontalClothAdapter.notifyDataSetChanged();
					}
					mTempClothList.clear();
					if (mProductidArray != null) {
						mProductidArray.clear();
					}
					if (mClothArray.size() > 0) {
						mClothArray.clear();
						mClothAdapter.notifyDataSetChanged();
					}
					if (mGroupTypeObjArray.size() > 0) {
						mGroupTypeObjArray.clear();
						mGroupTypeObjAdapter.notifyDataSetChanged();
					}
					cartCountView.setCartCount(mHorizontalClothArray.size());
					mModelType = FEMALEM_MODEL;
					getModels();
					hideLeftLayoutView();
					moveSide(0);
				}
			}
		});

		goTShowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the runway and hides every control; message 6 restores them when the
				// runway ends.
				isTShow = true;
				UnityPlayer.UnitySendMessage("ISiren", "GoTShow", "");
				showClothLayoutView.setVisibility(View.GONE);
				leftLayoutView.setVisibility(View.INVISIBLE);
				leftView.setVisibility(View.GONE);
				mGroupTypeObjView.setVisibility(View.GONE);
				goTShowView.setVisibility(View.GONE);
				mModel3dObjLayoutView.setVisibility(View.INVISIBLE);
				mHorizontalClothListView.setVisibility(View.GONE);
				rlGroupBrand.setVisibility(View.INVISIBLE);
				moveSide(0);
			}
		});

		saveCollocationView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Needs login (request 13, repeated in onActivityResult). The model recentres with
				// zero duration and the screenshot message follows 300 ms later, the length of the
				// menu's slide-out.
				if (!CommUtils.isLogin(ClothActivity.this)) {
					// 设置了start的话会把结果得到
					Intent intent = new Intent(ClothActivity.this,
							LoginActivity.class);
					startActivityForResult(intent, 13);
				} else {
					if (cartCountView.getCartCount() == 0) {
						CommUtils.makeToast(ClothActivity.this, "您还没有试穿衣服");
					} else {
						hideLeftLayoutView();
						moveSide(0, 0.0);
						mHandler.sendEmptyMessageDelayed(9, 300);
					}
				}
			}
		});
		
		addCartView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Garments with getSj() equal to 1 count as off the shelf. All off: a dialog. Some
				// off: a toast, and they are dropped. One left: the buy popup. Several: their ids
				// open the goods page.
				if (!CommUtils.isLogin(ClothActivity.this)) {
					// 设置了start的话会把结果得到
					Intent intent = new Intent(ClothActivity.this,
							LoginActivity.class);
					startActivityForResult(intent, 14);
				} else {
					if(mHorizontalClothArray.isEmpty()){
						CommUtils.makeToast(ClothActivity.this, "您还没有试穿衣服");
					}else {
						int soldOut = 0;
						ArrayList<Model3DObj> goods = new ArrayList<Model3DObj>();
						for(int k =0;k < mHorizontalClothArray.size();k++){
							if(mHorizontalClothArray.get(k).getSj()==1){
								soldOut++;
							}
							goods.add(mHorizontalClothArray.get(k));
						}
			
						if(soldOut == mHorizontalClothArray.size()){
							back();
						}else{
							if(soldOut > 0){
								CommUtils.makeToast(ClothActivity.this, "亲,为您自动移除下架的商品");
								for(int k =0;k < goods.size();k++){
									if(goods.get(k).getSj()==1){
										goods.remove(k);
										// Stepping k back keeps the index on the element that slid
										// into the removed slot.
										k--;
									}
								}
							}
			
							if(goods.size()==1){
								isNowBuy = true;
								buy(goods.get(0), v,"add_cart");
							}else{
								// Each id is followed by a comma and the last comma is cut: ids 11
								// and 22 give "11,22," and then "11,22".
								StringBuilder sb = new StringBuilder();
								for (int i = 0; i < goods.size(); i++) {
									sb.append(goods.get(i).getPrd_id()+",");
								}
								String str = sb.toString();
								if (str.contains(",")) {
									str = str.substring(0, str.length() - 1);
								} else {
									str = str.toString();
								}
								Log.i("xx", "str="+str);
									Intent intent  = new Intent(ClothActivity.this,CartFragmentGoodsDetailsNew.class);
									Bundle b = new Bundle();
									b.putString("ids", str);
									b.putBoolean("coollocationDetail", true);
									intent.putExtras(b);
									startActivity(intent);
							}
						}
					}
				}
			}
		});
		
		quitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mGroupTypeObjView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the category panel; opening it first closes the stature panel, menu and
				// bar, then recentres the model.
				if (rlGroupBrand.getVisibility() == View.VISIBLE) {
					hideGroupTypeObjListView();
					moveSide(0);
				} else {
					showGroupTypeObjListView();
					if (stature_layout.getVisibility() == View.VISIBLE) {
						hideStatureLayoutView();
					}
					if (leftLayoutView.getVisibility() == View.VISIBLE) {
						hideLeftLayoutView();
					}
					if (mHorizontalClothListView.getVisibility() == View.VISIBLE) {
						mHorizontalClothListView.setVisibility(View.GONE);
						blurView.setVisibility(View.GONE);
					}
					moveSide(0);
				}
			}
		});

		mGroupTypeObjAdapter = new GroupTypeObjAdapter(this);
		mGroupTypeObjListView.setAdapter(mGroupTypeObjAdapter);

		mGroupTypeObjListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Picking a category restarts the garment list at offset 0 for that
						// category and the current brand, then shows it.
						selectGroupTypeObj = mGroupTypeObjArray.get(position);
						hideGroupTypeObjListView();
						bBrand = false;
						getAllDressingByType(true, true,mBrandId);
						showModel3dRightLayoutView();
					}
				});

		/**
		 * 品牌
		 */
		ivBrand.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Appends the next brand page from the current list size and opens the right panel
				// with the brand list.
				getBuildModelBrand(false,false);
				bBrand = true;
				hideGroupTypeObjListView();
				showModel3dRightLayoutView();
			}
		});
		
		tvBrand.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Requests brands from offset 0, adding them to the current list.
				getBuildModelBrand(true,true);
				hideGroupTypeObjListView();
				showModel3dRightLayoutView();
				// bBrand is set after the slide starts but is read only when the animation ends,
				// so the brand list still appears.
				bBrand = true;
			}
		});
		
		/**
		 * 服装
		 */
		model3dObjView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideModel3dObjLayoutView();
						showGroupTypeObjListView();
					}
				});

		mClothAdapter = new Model3DObjAdapter(this);
		mClothListView.setAdapter(mClothAdapter);
		mClothListView.setPullLoadEnable(true);
		mClothListView.setPullRefreshEnable(false);
		mClothListView.setXListViewListener(new XListView2.IXListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// Pull-up loads the next ten garments from the current list size, for the same
				// category and brand.
				getAllDressingByType(false, false,mBrandId);
			}
		});

		// 品牌适配器、监听器
		mBrandAdapter = new ModelBrandAdapter(this);
		mBrandListView.setAdapter(mBrandAdapter);
		mBrandListView.setPullLoadEnable(true);
		mBrandListView.setPullRefreshEnable(false);
		mBrandListView.setXListViewListener(new XListView2.IXListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// Pull-up loads the next twenty brands from the current list size.
				getBuildModelBrand(false,false);
			}
		});

		
		/**
		 * 服装类别的单条点击事件
		 */
		mClothListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(PLA_AdapterView<?> parent,
							View view, int position, long id) {
						// Sent only when both files are .sir and the row is not noData. The
						// garment is marked user-picked, so prepareAddCloth keeps it later; it is
						// queued and guarded by a 12 s timeout.
						Model3DObj model3dObj = mClothArray.get(position);
						if(model3dObj.getSrc()!= null && model3dObj.getSrc_low()!= null && model3dObj.getSrc().substring(model3dObj.getSrc().lastIndexOf(".") + 1, model3dObj.getSrc().length()).toLowerCase().equals("sir")
								&& model3dObj.getSrc_low().substring(model3dObj.getSrc_low().lastIndexOf(".") + 1, model3dObj.getSrc_low().length()).toLowerCase().equals("sir") && !model3dObj.isNoData()){
							model3dObj.setUserClick(true);
							mTempClothList.add(model3dObj);
							UnityPlayer.UnitySendMessage("ISiren", "AddCloth",model3dObj.parseToUnityJson(unityQulity));
							mHandler.sendEmptyMessageDelayed(8, 12000);
							
							progressView.setBackgroundDrawable(mAnimationEyes);
							mAnimationEyes.start();
							progressView.setVisibility(View.VISIBLE);
							leftView.setEnabled(false);
						}
					}
				});
		
		mBrandListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent,
					View view, int position, long id) {
				// Stores the brand id for later category queries and returns to the category panel
				// with the brand on ivBrand; row 0's pic_url is a drawable id, so it loads
				// locally.
				if(!mBrandArray.get(position).isNoData()){
					Model3DObj model3dObj = mBrandArray.get(position);
					mBrandId = model3dObj.getId();
					showGroupTypeObjListView();
					hideModel3dObjLayoutView();
					ivBrand.setVisibility(View.VISIBLE);
					if(position == 0){
						ImageLoaderUtil.loadDrawable(model3dObj.getPic_url(),ivBrand);
					}else{
						ImageLoaderUtil.loadNetImage(model3dObj.getPic_url(), ivBrand);
					}
				}
			}
		});

		RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) mHorizontalClothListView.getLayoutParams();
		// Four fifths of the screen width plus 100 dp, in integer math: a 1080 px wide screen
		// gives 1080/5*4 = 864 px plus 100 dp.
		rllp.height = CommUtils.getDeviceWidth(ClothActivity.this) / 5 * 4+ CommUtils.dp2px(ClothActivity.this, 100);
		mHorizontalClothListView.setLayoutParams(rllp);
		mHorizontalClothAdapter = new HorizontalClothAdapter(this);
		mHorizontalClothListView.setAdapter(mHorizontalClothAdapter);

		showClothView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the worn-garment bar and its blur. Opening with an empty badge only
				// shows a toast; opening closes every other panel but does not move the model.
				if (mHorizontalClothListView.getVisibility() == View.VISIBLE) {
					mHorizontalClothListView.setVisibility(View.GONE);
					blurView.setVisibility(View.GONE);
				} else if (mHorizontalClothListView.getVisibility() == View.GONE) {
					if (cartCountView.getCartCount() == 0) {
						CommUtils.makeToast(ClothActivity.this, "您还没有试穿衣服");
					} else {
						mHorizontalClothListView.setVisibility(View.VISIBLE);
						blurView.setVisibility(View.VISIBLE);
						if (stature_layout.getVisibility() == View.VISIBLE) {
							hideStatureLayoutView();
						}
						if (leftLayoutView.getVisibility() == View.VISIBLE) {
							hideLeftLayoutView();
						}
						if (rlGroupBrand.getVisibility() == View.VISIBLE) {
							hideGroupTypeObjListView();
						}
						if (mModel3dObjLayoutView.getVisibility() == View.VISIBLE) {
							hideModel3dObjLayoutView();
						}
					}
				}
			}
		});
		
		// Frames loop at 200 ms each; the drawable becomes progressView's background when a
		// garment is tapped.
		mAnimationEyes.setOneShot(false);
		mAnimationEyes.addFrame(getResources().getDrawable(R.drawable.unity_3d414_progress01), 200);
		mAnimationEyes.addFrame(getResources().getDrawable(R.drawable.unity_3d414_progress02), 200);
		mAnimationEyes.addFrame(getResources().getDrawable(R.drawable.unity_3d414_progress03), 200);
		mAnimationEyes.addFrame(getResources().getDrawable(R.drawable.unity_3d414_progress04), 200);
		
		statureSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Saving needs a logged-in stature; the panel stays open afterwards.
				if(mLoginModelStature != null){
					updateModelToServer();
				}
			}
		});
		
		statureCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				hideStatureLayoutView();
			}
		});
		
	}
	/**
	 * Sends RemoveCloth with {"id": prd_id}, drops the first bar entry with that product id,
	 * removes the object from the pending list and refreshes the bar and badge.
	 */
	private void takeOffCloth(Model3DObj model3dObj) {
		// 脱掉这件衣服
		ObjectMapper om = new ObjectMapper();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", model3dObj.getPrd_id());
		try {
			UnityPlayer.UnitySendMessage("ISiren", "RemoveCloth",om.writeValueAsString(map));
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		for (int k = 0; k < mHorizontalClothArray.size(); k++) {
			if (mHorizontalClothArray.get(k).getPrd_id() == model3dObj.getPrd_id()) {
				mHorizontalClothArray.remove(k);
				break;
			}
		}
		if (mTempClothList.contains(model3dObj)) {
			mTempClothList.remove(model3dObj);
		}
		mHorizontalClothAdapter.notifyDataSetChanged();
		cartCountView.setCartCount(mHorizontalClothArray.size());
	}

	@Override
	protected void onDestroy() {
		// The Unity player is shut down before the activity is torn down.
		mUnityPlayer.quit();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Pauses analytics, push, image loading and the Unity player; onResume resumes them in the
		// same order.
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
		ImageLoaderUtil.pause();
		mUnityPlayer.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
		ImageLoaderUtil.resume();
		mUnityPlayer.resume();
		// Only the first resume also reports window focus to the player.
		if(isOne){
			mUnityPlayer.windowFocusChanged(true);
			isOne = false;
		}
		// Once Unity is ready, a pending garment request wins; otherwise the model loads if it is
		// neither done nor started.
		if (bLoadUnityDone) {
			if (ADD_CLOTH) {
				ADD_CLOTH = false;
				prepareAddCloth();
			} else if(!mIsModelTypeDone && !mExecuteOnece){
				getModels();								
			}
		}
		// Called on every resume, but the guard flag sends the range request only once unless it
		// failed.
		getStandStature();
		// Hides the app's foot bar without animation while this screen is in front.
		Intent intent = new Intent("com.siren.siren.hide.foot.bar");
		intent.putExtra("no_animation", true);
		sendBroadcast(intent);
		View yanling = this.findViewById(R.id.MeAndLoveGirl);
		SDCardUtils.yanling(this, yanling);
	}
	
	/**
	 * Fetches standard min and max statures for mModelType, divides every field by fold, sets each
	 * bar's max and fills the bars from the user's stature if held. Min height 150 and max 190
	 * give a height bar max of 40.
	 */
	private void getStandStature() {
		if(!bGetStandStature){
			bGetStandStature = true;
			mProgressLayoutView.increaseProgressRef();
			RequestHelper.getStandardStatures(ClothActivity.this, mModelType,new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							try {
								ObjectMapper om = new ObjectMapper();
								JsonNode jn = om.readTree(response);
								int retCode = jn.findValue("RetCode").asInt();
								if (retCode == 0) {
									JsonNode max = jn.findValue("Max");
									JsonNode min = jn.findValue("Min");
									mStandModelStatureMax = om.readValue(max.toString(), ModelStature.class);
									mStandModelStatureMin = om.readValue(min.toString(), ModelStature.class);
		
									mStandModelStatureMax.setHeight(mStandModelStatureMax.getHeight() / fold);
									mStandModelStatureMax.setWeight(mStandModelStatureMax.getWeight() / fold);
									mStandModelStatureMax.setShoulder(mStandModelStatureMax.getShoulder() / fold);
									mStandModelStatureMax.setWaist(mStandModelStatureMax.getWaist() / fold);
									mStandModelStatureMax.setHip(mStandModelStatureMax.getHip() / fold);
									mStandModelStatureMax.setBust(mStandModelStatureMax.getBust() / fold);
		
									mStandModelStatureMin.setHeight(mStandModelStatureMin.getHeight() / fold);
									mStandModelStatureMin.setWeight(mStandModelStatureMin.getWeight() / fold);
									mStandModelStatureMin.setShoulder(mStandModelStatureMin.getShoulder() / fold);
									mStandModelStatureMin.setWaist(mStandModelStatureMin.getWaist() / fold);
									mStandModelStatureMin.setHip(mStandModelStatureMin.getHip() / fold);
									mStandModelStatureMin.setBust(mStandModelStatureMin.getBust() / fold);
		
									setProgressMax();
									if(mLoginModelStature != null){
										setProgresss(mLoginModelStature);
									}
									bGetStandStatureDone = true;
								} else {
									// A non-zero RetCode is shown as a toast, and
									// bGetStandStatureDone stays false.
									CommUtils.makeToast(ClothActivity.this, retCode);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
		
						@Override
						public void onFailure(Throwable error, String content) {
							CommUtils.makeToast(ClothActivity.this, "网络连接失败");
							bGetStandStature = false;
						}
		
						@Override
						public void onFinish() {
							mProgressLayoutView.decreaseProgressRef();
						}
					});
		}
	}
	
	
	/**
	 * 穿衣服前 需要处理的东西
	 */
	private void prepareAddCloth(){
		//比较已穿衣服
		int equalCount = 0;
		// Counts requested ids already worn. All worn: nothing. None worn: if CLOTHLOOK is set,
		// non-user-picked garments come off first, then addCloth. Some worn: those ids go first,
		// so [5,7,9] with 7 worn leaves [5,9].
		for(int i = 0;i < mProductidArray.size();i++){
			for(int k =0;k < mHorizontalClothArray.size();k++){
				if(mHorizontalClothArray.get(k).getPrd_id() == mProductidArray.get(i)){
					equalCount++;
					break;
				}
			}
		}
		if(mProductidArray.size() != equalCount){
			if(equalCount == 0){
				if(CollocationDetailFragment.CLOTHLOOK){
					CollocationDetailFragment.CLOTHLOOK = false;
					//移除之前的衣服
					for(int k =0;k < mHorizontalClothArray.size();k++){
						// Garments the user tapped on this screen stay; only those added from a
						// product request are taken off.
						if (!mHorizontalClothArray.get(k).isUserClick()) {
							//移除衣服
							ObjectMapper om = new ObjectMapper();
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("id", mHorizontalClothArray.get(k).getPrd_id());
							try {
								UnityPlayer.UnitySendMessage("ISiren", "RemoveCloth",om.writeValueAsString(map));
							} catch (JsonProcessingException e) {
								e.printStackTrace();
							}
							//从穿衣里面移除
							Log.i("tag", "===刪除衣服后=============mTempClothList.size()=" + mHorizontalClothArray.size());
							mHorizontalClothArray.remove(k);
							k--;
						}
					}
					cartCountView.setCartCount(mHorizontalClothArray.size());
					mHorizontalClothAdapter.notifyDataSetChanged();
				}
				addCloth();
			}else if(equalCount > 0){
				Log.i("tag", "===穿新衣============");
				//先排移除相同数据
				for(int i = 0;i < mProductidArray.size();i++){
					boolean equal = false;
					for(int k =0;k < mHorizontalClothArray.size();k++){
						if(mHorizontalClothArray.get(k).getPrd_id() == mProductidArray.get(i)){
							equal = true;
							break;
						}
					}
					if(equal){
						mProductidArray.remove(i);
						i--;
					}
				}
				addCloth();
			}
		}
	}
	/**
	 * Saves the user's stature. A clone replaces the local row in plain units, then the clone is
	 * multiplied by fold for upload (170 becomes 170000), so mLoginModelStature stays plain. An
	 * empty mModelStatureArr selects addModel, otherwise updateModel.
	 */
	private void updateModelToServer(){
		//入库
		ModelStature modelStature = mLoginModelStature.clone();
		try {
			mDAOManager.deleteMySelfStature();
			mDAOManager.addModelStature(modelStature);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(mModelStatureArr.size() == 0){
			mProgressLayoutView.increaseProgressRef();
			modelStature.setHeight(modelStature.getHeight() * fold);
			modelStature.setWeight(modelStature.getWeight() * fold);
			modelStature.setShoulder(modelStature.getShoulder() * fold);
			modelStature.setWaist(modelStature.getWaist() * fold);
			modelStature.setHip(modelStature.getHip() * fold);
			modelStature.setBust(modelStature.getBust() * fold);
			RequestHelper.addModel(ClothActivity.this, modelStature,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							try {
								Log.i("info", "=========================="
										+ "addModel=" + response);
								ObjectMapper om = new ObjectMapper();
								JsonNode jn = om.readTree(response);
								int retCode = jn.findValue("RetCode").asInt();
								if (retCode == 0) {
									CommUtils.makeToast(ClothActivity.this, "ok");
								} else {
									CommUtils.makeToast(ClothActivity.this, retCode);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							CommUtils.makeToast(ClothActivity.this, "网络连接失败");
						}

						@Override
						public void onFinish() {
							mProgressLayoutView.decreaseProgressRef();
						}
					});
		}else{
			mProgressLayoutView.increaseProgressRef();
			modelStature.setHeight(modelStature.getHeight() * fold);
			modelStature.setWeight(modelStature.getWeight() * fold);
			modelStature.setShoulder(modelStature.getShoulder() * fold);
			modelStature.setWaist(modelStature.getWaist() * fold);
			modelStature.setHip(modelStature.getHip() * fold);
			modelStature.setBust(modelStature.getBust() * fold);
			RequestHelper.updateModel(ClothActivity.this, modelStature,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							try {
								ObjectMapper om = new ObjectMapper();
								JsonNode jn = om.readTree(response);
								int retCode = jn.findValue("RetCode").asInt();
								if (retCode == 0) {
									CommUtils.makeToast(ClothActivity.this, "ok");
								} else {
									CommUtils.makeToast(ClothActivity.this, retCode);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							CommUtils.makeToast(ClothActivity.this, "网络连接失败");
						}

						@Override
						public void onFinish() {
							mProgressLayoutView.decreaseProgressRef();
						}
					});
		}
	}
	private void addCloth(){
		// Arms a 15 s timeout and requests each id's garment, taking one progress reference per
		// request that its onFinish releases.
		mHandler.sendEmptyMessageDelayed(8, 15000);
		mSriCount = 0;
		for(final Integer id : mProductidArray ){
			mProgressLayoutView.increaseProgressRef();
			
			RequestHelper.getDressingByProductID(ClothActivity.this, id,
					new AsyncHttpResponseHandler() {
						@SuppressWarnings("deprecation")
						@Override
						public void onSuccess(String response) {
							try {
								Model3DObj model3DObj;
								mSriCount++;
								ObjectMapper om = new ObjectMapper();
								JsonNode jn = om.readTree(response);
								int retCode = jn.findValue("RetCode").asInt();
								if (retCode == 0) {
									JsonNode itemJn = jn.findValue("item");
									model3DObj = om.readValue(itemJn.toString(),Model3DObj.class);									
									
									// initModel clears mTempClothList before this add runs, so the
									// new garment becomes the first queued for the reloaded model.
									if (model3DObj.getModel_type() != mModelType) {
										initModel(model3DObj);
										mTempClothList.add(model3DObj);
									} else {
										Log.i("tag", "===添加衣服前============mTempClothList.size()=" + mTempClothList.size());
										mTempClothList.add(model3DObj);
										// While a model change is already pending, the garment
										// just waits in mTempClothList for message 2.
										if (!mChangeModelAddCloth) {
											if (mIsModelTypeDone) {
												mProgressLayoutView.increaseProgressRef();
												if(model3DObj.getSrc() != null && model3DObj.getSrc_low() != null 
													&& model3DObj.getSrc().substring(model3DObj.getSrc().lastIndexOf(".") + 1, model3DObj.getSrc().length()).toLowerCase().equals("sir")
													&& model3DObj.getSrc_low().substring(model3DObj.getSrc_low().lastIndexOf(".") + 1, model3DObj.getSrc_low().length()).toLowerCase().equals("sir")){
													UnityPlayer.UnitySendMessage("ISiren", "AddCloth",model3DObj.parseToUnityJson(unityQulity));
													Log.i("tag", "===添加衣服============mTempClothList.size()=" + mTempClothList.size());
												}else{
													// Not .sir: cancel the timeout and release the
													// reference taken above.
													mHandler.removeMessages(8);
													mProgressLayoutView.decreaseProgressRef();
												}
											} else {
												mChangeModelAddCloth = true;
												getModels();								
												Log.i("tag", "===初始化模特============mTempClothList.size()=" + mTempClothList.size());
											}
										}
									}
								} else {
									CommUtils.makeToast(ClothActivity.this, retCode);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						/**
						 * 初始化穿衣前的所有东西
						 * @param model3dObj
						 */
						private void initModel(Model3DObj model3dObj) {
							// Clears the garments and badge, adopts the garment's model type and
							// flags the queue, so message 2 dresses it once getModels finishes.
							Log.i("tag", "===重新加載模特============");
							mTempClothList.clear();
							if(mHorizontalClothArray.size() > 0){
								mHorizontalClothArray.clear();
								mHorizontalClothAdapter.notifyDataSetChanged();
							}
							if(mClothArray.size() > 0){
								mClothArray.clear();
								mClothAdapter.notifyDataSetChanged();
							}
							cartCountView.setCartCount(mHorizontalClothArray.size());
							mModelType = model3dObj.getModel_type();
							mChangeModelAddCloth = true;
							if(rlGroupBrand.getVisibility() == View.VISIBLE){
								hideGroupTypeObjListView();
							}
							getModels();
						}

						@Override
						public void onFailure(Throwable error, String content) {
							CommUtils.makeToast(ClothActivity.this, "网络连接失败");
						}

						@Override
						public void onFinish() {
							mProgressLayoutView.decreaseProgressRef();
						}
					});
		}
	}
	
	/**
	 * Slides the menu in by its own width and pushes the show-cloth frame right by that width
	 * through leftMargin, running the same animation on it; the runway button stops taking clicks.
	 */
	private void showLeftLayoutView() {
		Animation animation = new TranslateAnimation(-leftLayoutView.getWidth(),0, 0, 0);
		animation.setDuration(300);
		leftLayoutView.startAnimation(animation);
		RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) showClothLayoutView.getLayoutParams();
		rllp.leftMargin += leftLayoutView.getWidth();
		showClothLayoutView.setLayoutParams(rllp);
		showClothLayoutView.startAnimation(animation);
		leftLayoutView.setVisibility(View.VISIBLE);
		goTShowView.setClickable(false);
	}

	/**
	 * Each call subtracts the menu width from the frame's margin, undoing one showLeftLayoutView,
	 * and makes the runway button clickable again.
	 */
	private void hideLeftLayoutView() {
		Animation animation = new TranslateAnimation(0, -leftLayoutView.getWidth(), 0, 0);
		animation.setDuration(300);
		leftLayoutView.startAnimation(animation);
		leftLayoutView.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) showClothLayoutView.getLayoutParams();
		rllp.leftMargin -= leftLayoutView.getWidth();
		showClothLayoutView.setLayoutParams(rllp);
		Animation animation1 = new TranslateAnimation(leftLayoutView.getWidth(),0, 0, 0);
		animation1.setDuration(300);
		showClothLayoutView.startAnimation(animation1);
		goTShowView.setClickable(true);
	}

	/**
	 * Slides the stature panel in from 150 dp to the right, hides the category and runway buttons,
	 * closes the menu and moves the model by 25.
	 */
	private void showStaturetLayoutView() {
		int value = CommUtils.dp2px(ClothActivity.this, 150);
		Animation animation = new TranslateAnimation(value, 0, 0, 0);
		animation.setDuration(300);
		stature_layout.startAnimation(animation);
		mGroupTypeObjView.setVisibility(View.GONE);
		stature_layout.setVisibility(View.VISIBLE);
		hideLeftLayoutView();
		moveSide(25);
		goTShowView.setVisibility(View.GONE);
	}

	/**
	 * The panel turns invisible and the buttons return only when the slide-out ends; the menu
	 * reopens at once and the model moves to -17.
	 */
	private void hideStatureLayoutView() {
		int value = CommUtils.dp2px(ClothActivity.this, 150);
		Animation animation = new TranslateAnimation(0, value, 0, 0);
		animation.setDuration(300);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				stature_layout.setVisibility(View.INVISIBLE);
				goTShowView.setVisibility(View.VISIBLE);
				mGroupTypeObjView.setVisibility(View.VISIBLE);
			}
		});
		stature_layout.startAnimation(animation);
		showLeftLayoutView();
		moveSide(-17);
	}
	/**
	 * Slides the category panel in from 48 dp to the right.
	 */
	private void showGroupTypeObjListView() {
		Animation animation = new TranslateAnimation(CommUtils.dp2px(ClothActivity.this, 48), 0, 0, 0);
		animation.setDuration(300);
		rlGroupBrand.startAnimation(animation);
		rlGroupBrand.setVisibility(View.VISIBLE);
	}

	private void hideGroupTypeObjListView() {
		Animation animation = new TranslateAnimation(0,	rlGroupBrand.getWidth(), 0, 0);
		animation.setDuration(300);
		rlGroupBrand.startAnimation(animation);
		rlGroupBrand.setVisibility(View.INVISIBLE);
	}

	/**
	 * Both lists stay hidden while the panel slides in; which one appears when it ends depends on
	 * bBrand at that moment.
	 */
	private void showModel3dRightLayoutView() {
		Animation animation = new TranslateAnimation(
				mModel3dObjLayoutView.getWidth(), 0, 0, 0);
		animation.setDuration(300);
		mModel3dObjLayoutView.startAnimation(animation);
		mModel3dObjLayoutView.setVisibility(View.VISIBLE);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mBrandListView.setVisibility(View.GONE);
				mClothListView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if(bBrand){
					mBrandListView.setVisibility(View.VISIBLE);
					mClothListView.setVisibility(View.GONE);
				}else{
					mBrandListView.setVisibility(View.GONE);
					mClothListView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void hideModel3dObjLayoutView() {
		Animation animation = new TranslateAnimation(0,
				mModel3dObjLayoutView.getWidth(), 0, 0);
		animation.setDuration(300);
		mModel3dObjLayoutView.startAnimation(animation);
		mModel3dObjLayoutView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Uses the default move duration of 0.3.
	 */
	private void moveSide(int unityPosition) {
		moveSide(unityPosition, 0.3);
	}

	/**
	 * Sends MoveSide with {"move": unityPosition, "time": time} as JSON; a serialization error is
	 * only printed.
	 */
	private void moveSide(int unityPosition, double time) {
		try {
			ObjectMapper om = new ObjectMapper();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("move", unityPosition);
			map.put("time", time);
			UnityPlayer.UnitySendMessage("ISiren", "MoveSide",
					om.writeValueAsString(map));
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * Starts a model load for mModelType: the brand list is reset to the "全部" entry with id -1 and
	 * the brand filter cleared, then Unity changes model, categories load, and default and own
	 * statures are fetched.
	 */
	private void getModels(){
		mBrandArray.clear();
		Model3DObj model3DObj = new Model3DObj();
		model3DObj.setId(-1);
		model3DObj.setPic_url(R.drawable.all_brand+"");
		model3DObj.setTitle("全部");
		mBrandArray.add(model3DObj);
		ivBrand.setImageResource(R.drawable.all_brand);
		mBrandId = -1;

		mIsModelTypeDone = false;
		mExecuteOnece = true;

		initModelWithCurrentModel();

		if(!CommUtils.isLogin(ClothActivity.this)){
			setDefaultModelStature(true);
		}else{
			setDefaultModelStature(false);		
			getMySelftStature();
		}
	}

	/**
	 * Applies the stored stature for this model type first, then the server's. Each row is divided
	 * by fold and rewritten locally; the last row matching mModelType becomes mLoginModelStature
	 * and goes to the bars and Unity.
	 */
	private void getMySelftStature() {
		mProgressLayoutView.increaseProgressRef();
		try {
			mModelStatureList = null;
			mLoginModelStature = null;
			mModelStatureList = mDAOManager.queryMySelfStature();
			if (mModelStatureList != null && mModelStatureList.size() > 0) {
				for (int k = 0; k < mModelStatureList.size(); k++) {
					if (mModelStatureList.get(k).getModeltype() == mModelType) {
						mLoginModelStature = mModelStatureList.get(k);
						setMySelfStature();
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		RequestHelper.getMySelftModelStature(ClothActivity.this, mModelType,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							int retCode = jn.findValue("RetCode").asInt();
							if (retCode == 0) {
								JsonNode modelJn = jn.findValue("Models");
								ModelStature[] resultArray = om.readValue(
										modelJn.toString(), ModelStature[].class);
								mDAOManager.deleteMySelfStature();
								for (int k = 0; k < resultArray.length; k++) {
									resultArray[k].setbMySelftStature(true);

									resultArray[k].setHeight(resultArray[k].getHeight()	/ fold);
									resultArray[k].setWeight(resultArray[k].getWeight()	/ fold);
									resultArray[k].setShoulder(resultArray[k].getShoulder()	/ fold);
									resultArray[k].setWaist(resultArray[k].getWaist()	/ fold);
									resultArray[k].setHip(resultArray[k].getHip() / fold);
									resultArray[k].setBust(resultArray[k].getBust()	/ fold);

									mDAOManager.addModelStature(resultArray[k]);
									if (resultArray[k].getModeltype() == mModelType) {
										mLoginModelStature = null;
										mLoginModelStature = resultArray[k];
									}
								}
								setMySelfStature();
							} else {
								CommUtils.makeToast(ClothActivity.this, retCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(ClothActivity.this, "网络连接失败");

						// With no local rows to fall back on, both load flags are cleared so the
						// next onResume calls getModels again.
						if (mModelStatureList == null
								|| mModelStatureList.size() == 0) {
							mIsModelTypeDone = false;
							mExecuteOnece = false;
						}
					}

					@Override
					public void onFinish() {
						mProgressLayoutView.decreaseProgressRef();
					}
				});
	
	}
	
	/**
	 * Loads the default stature for mModelType from the database and then the server, dividing by
	 * fold and replacing the stored default. bSetProgress (true when logged out) lets it fill the
	 * bars and makes a failure clear the load flags.
	 */
	private void setDefaultModelStature(final boolean bSetProgress){
		mProgressLayoutView.increaseProgressRef();
		try {
			mDefaultStature = mDAOManager.queryDefaultStature();
			if (mDefaultStature != null && bSetProgress) {
				setProgresss(mDefaultStature);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		RequestHelper.getDefaultModel(ClothActivity.this, mModelType,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							boolean bExecuteDefaultStature = false;
							if (mDefaultStature != null) {
								bExecuteDefaultStature = true;
							}
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							int retCode = jn.findValue("RetCode").asInt();
							if (retCode == 0) {
								JsonNode modelJn = jn.findValue("Model");
								mDefaultStature = om.readValue(
										modelJn.toString(),
										ModelStature.class);
								mDefaultStature.setHeight(mDefaultStature
										.getHeight() / fold);
								mDefaultStature.setWeight(mDefaultStature
										.getWeight() / fold);
								mDefaultStature.setShoulder(mDefaultStature
										.getShoulder() / fold);
								mDefaultStature.setWaist(mDefaultStature
										.getWaist() / fold);
								mDefaultStature.setHip(mDefaultStature.getHip()	/ fold);
								mDefaultStature.setBust(mDefaultStature.getBust() / fold);
								mDefaultStature.setbDefaultStature(true);
								if (bSetProgress) {
									setProgresss(mDefaultStature);
								}
								if (bExecuteDefaultStature) {
									mDAOManager.deleteDefaultStature();
									mDAOManager.addModelStature(mDefaultStature);
								} else {
									mDAOManager.addModelStature(mDefaultStature);
								}
							} else {
								CommUtils.makeToast(ClothActivity.this, retCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						if (mDefaultStature == null && bSetProgress) {
							mIsModelTypeDone = false;
							mExecuteOnece = false;
						}
						if (bSetProgress) {
							CommUtils.makeToast(ClothActivity.this, "网络连接失败");
							mChangeModelAddCloth = false;
						}
					}

					@Override
					public void onFinish() {
						mProgressLayoutView.decreaseProgressRef();
					}
				});
	}
	
	/**
	 * 把自己的身材设置到进度条和模特上
	 */
	private void setMySelfStature(){
		// Skipped when height or weight is zero or below, which marks an unset stature; otherwise
		// all six values go to the bars and to Unity's SetStature.
		if(mLoginModelStature!=null&&mLoginModelStature.getHeight()>0&&mLoginModelStature.getWeight()>0){
				try {
					setProgresss(mLoginModelStature);
					JSONObject setStature = new JSONObject();
					setStature.put("height",String.valueOf(mLoginModelStature.getHeight()));
					setStature.put("weight",String.valueOf(mLoginModelStature.getWeight()));
					setStature.put("shoulder",String.valueOf(mLoginModelStature.getShoulder()));
					setStature.put("waist",String.valueOf(mLoginModelStature.getWaist()));
					setStature.put("butt",String.valueOf(mLoginModelStature.getHip()));
					setStature.put("chest",String.valueOf(mLoginModelStature.getBust()));
					UnityPlayer.UnitySendMessage("ISiren", "SetStature",setStature.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
	}
	/**
	 * Shows cached categories for this model type at once, then replaces them with the server
	 * list, stamping each with modelType as its sex, and rewrites the cache; old cache rows are
	 * deleted only if something was shown.
	 */
	private void getAllGroup(final int modelType) {
		
		try {
			List<GroupTypeObj> list = mDAOManager.queryAllModelStatureGroup(modelType);
			if(list!=null&&list.size()>0){
				mGroupTypeObjArray.clear();
				mGroupTypeObjArray.addAll(list);
				mGroupTypeObjAdapter.notifyDataSetChanged();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		mProgressLayoutView.increaseProgressRef();
		RequestHelper.getAllGroup(ClothActivity.this,modelType,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							int retCode = jn.findValue("RetCode").asInt();
							if (retCode == 0) {
								JsonNode itemsJn = jn.findValue("items");
								GroupTypeObj[] resultArray = om.readValue(itemsJn.toString(), GroupTypeObj[].class);
								boolean bExecuteGroup = false;
								if (mGroupTypeObjArray.size() > 0) {
									bExecuteGroup = true;
								}
								mGroupTypeObjArray.clear();
								for (GroupTypeObj groupTypeObj : resultArray) {
									if (groupTypeObj != null) {
										groupTypeObj.setSex(modelType);
										mGroupTypeObjArray.add(groupTypeObj);
									}
								}
								mGroupTypeObjAdapter.notifyDataSetChanged();
								if(bExecuteGroup){
									mDAOManager.deleteAllModelStatureGroup(modelType);
								}
								mDAOManager.addModelStatureGroup(mGroupTypeObjArray);
							} else {
								CommUtils.makeToast(ClothActivity.this, retCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(ClothActivity.this, "网络连接失败");
					}

					@Override
					public void onFinish() {
						mProgressLayoutView.decreaseProgressRef();
					}
				});
	}
	/**
	 * 获取品牌列表
	 * */
	private void getBuildModelBrand(boolean isFirst,boolean isheader) {
		// Both branches take one reference, released in onFinish. The offset is the current list
		// size except for a header request, which uses 0; a page holds 20.
		if(isFirst){
			mProgressLayoutView.increaseProgressRef();
		}else{
			mProgressLayoutView.increaseProgressRef();
		}
		int offset = 0;
		if(!isheader){
			offset = mBrandArray.size();
		}
		mBrandListView.setPullLoadEnable(true);
		RequestHelper.getBuildModelBrand(ClothActivity.this,mModelType,offset, 20,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							int retCode = jn.findValue("RetCode").asInt();
							if (retCode == 0) {
								JsonNode itemsJn = jn.findValue("data");
								List<Model3DObj> converList = om.readValue(itemsJn.toString(), new TypeReference<List<Model3DObj>>() {});
								mBrandArray.addAll(converList);
								
								// An empty page appends one noData row unless the list already
								// ends with one; that early return skips only the adapter refresh.
								if(converList == null || converList.size() == 0){
									if(mBrandArray.size() > 0 && mBrandArray.get(mBrandArray.size()-1).isNoData()){
										return;
									}
									Model3DObj model3dObj = new Model3DObj();
									model3dObj.setNoData(true);
									mBrandArray.add(model3dObj);
								}
								LogUtil.e("===mClothArray.size()=",mBrandArray.size()+"");
								mBrandAdapter.notifyDataSetChanged();
							} else {
								CommUtils.makeToast(ClothActivity.this, retCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(ClothActivity.this, "网络连接失败");
					}

					@Override
					public void onFinish() {
						mBrandListView.stopLoadMore();
						mProgressLayoutView.decreaseProgressRef();
					}
				});
	}
	
	

	/**
	 * Loads ten garments for the selected category, level and brand, so a category tap must have
	 * set selectGroupTypeObj. A header request clears the list and starts at 0; otherwise the
	 * offset is the current size.
	 */
	private void getAllDressingByType(boolean isFirst,boolean isheader,int brandId) {
		if(isFirst){
			mProgressLayoutView.increaseProgressRef();
		}else{
			mProgressLayoutView.increaseProgressRef();
		}
		int offset = 0;
		if(isheader){
			mClothArray.clear();
			mClothAdapter.notifyDataSetChanged();
		}else{
			offset = mClothArray.size();
		}
		mClothListView.setPullLoadEnable(true);
		RequestHelper.getAllDressingByType(ClothActivity.this,selectGroupTypeObj.getType(), selectGroupTypeObj.getLevel(),
				mModelType, brandId,offset, 10, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							int retCode = jn.findValue("RetCode").asInt();
							if (retCode == 0) {
								JsonNode itemsJn = jn.findValue("items");
								Model3DObj[] resultArray = om.readValue(itemsJn.toString(), Model3DObj[].class);
								for (Model3DObj model3DObj : resultArray) {
									// Garments missing either file name are skipped; an empty page
									// adds a single noData row, as in the brand list.
									if (model3DObj != null && model3DObj.getSrc()!=null && model3DObj.getSrc_low()!=null){
										mClothArray.add(model3DObj);
									}
								}
								
								if(resultArray == null || resultArray.length == 0){
									if(mClothArray.size() > 0 && mClothArray.get(mClothArray.size()-1).isNoData()){
										return;
									}
									Model3DObj model3dObj = new Model3DObj();
									model3dObj.setNoData(true);
									mClothArray.add(model3dObj);
								}
								mClothAdapter.notifyDataSetChanged();
							} else {
								CommUtils.makeToast(ClothActivity.this, retCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(ClothActivity.this, "网络连接失败");
					}

					@Override
					public void onFinish() {
						// Both isFirst branches release the one reference taken at the start.
						if(isheader){
							mClothListView.stopRefresh();
						}else{
							mClothListView.stopLoadMore();
						}
						if(isFirst){
							mProgressLayoutView.decreaseProgressRef();
						}else{
							mProgressLayoutView.decreaseProgressRef();
						}
					}
				});
	}

	
	
	/**
	 * Fetches goods detail for the garment, hides the bar and opens the buy popup under v with the
	 * given flag; the popup answers through onClickOKPop.
	 */
	private void buy(Model3DObj model3dObj,View v,final String where){
		mProgressLayoutView.increaseProgressRef();
		RequestHelper.getGoodsItemDetail(ClothActivity.this,model3dObj.getPrd_id()+"",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							int retCode = jn.findValue("RetCode").asInt();
							if (retCode == 0) {
								GoodsItemDetail goodsItemDetail = om.readValue(response, GoodsItemDetail.class);	
								mHorizontalClothListView.setVisibility(View.GONE);
								blurView.setVisibility(View.GONE);
								
								popWindow = new BabyPopWindow(ClothActivity.this, where,model3dObj.getPrd_id(),model3dObj.getMod_pic(),goodsItemDetail,0 ,0 ,0);
								popWindow.setOnItemClickListener(ClothActivity.this);
								popWindow.showAsDropDown(v);														
							} else {
								CommUtils.makeToast(ClothActivity.this, retCode);
							}
	
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
	
					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(ClothActivity.this, "网络连接失败");
					}
	
					@Override
					public void onFinish() {
						mProgressLayoutView.decreaseProgressRef();
					}
				});
		
	}
	/**
	 * Non-cancelable dialog saying the item is off the shelf, with a single return button.
	 */
	private void back(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(ClothActivity.this);
		dialog.setTitle("亲,商品已下架");
		dialog.setNegativeButton("返回",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * Creates and initialises the player once, reading gles_mode from its settings (default 1)
	 * with 32-bit colour off, and adds its view at index 0 below the overlays. Message 13 releases
	 * the reference taken here.
	 */
	public void LoadUnity(){
		if (mUnityPlayer == null) {
			mUnityPlayer = new UnityPlayer(this);
			mUnityPlayer.requestFocus();
			int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
			boolean trueColor8888 = false;
			mUnityPlayer.init(glesMode, trueColor8888);
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		unityLayoutView.addView(mUnityPlayer.getView(), 0, lp);
		
		moveSide(0);
		mProgressLayoutView.increaseProgressRef();
	}

	public void OnUnloadUnity() {
		// Tells the scene its state changed, then detaches the player view.
		UnityPlayer.UnitySendMessage("ISiren", "SetUnityState", "true");
		unityLayoutView.removeView(mUnityPlayer.getView());
	}

	public void OnUnityShow(String param) {
	}
	
	public void OnUnityInitDone(String param) {
		// Posts message 13; like the other On* callbacks, it only posts a message, so the handler
		// does the work on the main thread.
		mHandler.sendMessage(mHandler.obtainMessage(13));
	}

	/**
	 * Unity's answer to AddCloth. A flag of 0 means the "ids" field lists every product now worn.
	 * The cloth bar is rebuilt from mTempClothList filtered by that list, and message 5 then stops
	 * the wait and refreshes the cart count. Unity calls it on its own thread, so it runs again on
	 * the main thread, which owns these lists.
	 */
	public void OnAddClothDone(final String result) {
		// Off the main thread it re-posts itself and returns, so the body runs once and on the
		// main thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					OnAddClothDone(result);
				}
			});
			return;
		}
		try {
			ObjectMapper om = new ObjectMapper();
			JsonNode jn = om.readTree(result);
			int retCode = jn.findValue("flag").asInt();
			
			if (retCode == 0) {
				// ids may arrive as an array node or as a quoted string; removeFirstAndLastStr
				// strips the quotes, so both become text like [12,34], which splits into "12" and
				// "34".
				JsonNode da = jn.path("ids");
				String str = da.toString();
				str = removeFirstAndLastStr(str);
				Log.i("tag", "==============str="+str);
				if(!"".equals(str) && str.startsWith("[") && str.endsWith("]")){
					str = str.replace("[", "").replace("]", "").trim();
					List<String> list = new ArrayList<String>();
					list.clear();
					if (str.contains(",")) {
						list = Arrays.asList(str.split(","));
					} else {
						list.add(str);
					}
					if (list != null && list.size() > 0) {
						// Every pending garment is appended, then any whose product id text is not
						// in the list is removed, so garments Unity dropped leave the bar.
						for (int i1 = 0; i1 < mTempClothList.size(); i1++) {
							mHorizontalClothArray.add(mTempClothList.get(i1));
						}
						for (int i = 0; i < mHorizontalClothArray.size(); i++) {
							boolean exist = false;
							for (int k = 0; k < list.size(); k++) {
								if ((mHorizontalClothArray.get(i).getPrd_id()+"".trim()).equals(list.get(k).trim())) {
									exist = true;
									break;
								}
							}
							if (!exist) {
								mHorizontalClothArray.remove(i);
								i--;
							}
						}
					}
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Removes later duplicates by product id and keeps the first: ids 5,7,5 become 5,7.
		for (int i = 0; i < mHorizontalClothArray.size(); i++) {
			for (int k = i+1; k < mHorizontalClothArray.size(); k++) {
				if (i != mHorizontalClothArray.size()) {
					if (mHorizontalClothArray.get(i).getPrd_id() == mHorizontalClothArray.get(k).getPrd_id()) {
						mHorizontalClothArray.remove(k);
						k--;
					}
				}
			}
		}
		
		mHandler.sendMessage(mHandler.obtainMessage(5));
		// With three pending garments, the third answer brings the count to 3 and empties the
		// list; until then each answer appends the same pending garments again and the duplicate
		// pass trims them.
		if (mTempClothList.size() > 0) {	
			mExecuteCount++;
		}
		if (mExecuteCount == mTempClothList.size()) {
			mTempClothList.clear();
			mExecuteCount = 0;
		}
	}
	
	/**
	 * Strips one pair of surrounding double quotes, so "\"[1,2]\"" becomes "[1,2]"; null, empty or
	 * unquoted text comes back unchanged.
	 */
	private static String removeFirstAndLastStr(String str){
		if(str!=null&&!"".equals(str)&&str.startsWith("\"")&&str.endsWith("\"")){
			return str.substring(1,str.length()-1);
		}else{
			return str;
		}
	}
	public void OnStatureChanged(String statureChanged) {
		// Hands Unity's stature JSON to message 12.
		mHandler.sendMessage(mHandler.obtainMessage(12, statureChanged));
	}
	
	public void OnChangeModelDone(String changeModelDone) {
		// Message 2 finishes the model change and sends queued garments.
		mHandler.sendMessage(mHandler.obtainMessage(2));
	}

	public void OnChangeAssetDone(String param) {
	}
	
	/**
	 * Each bar's max is the width of the standard range, so progress 0 stands for the minimum.
	 */
	private void setProgressMax() {
		int maxHeight = mStandModelStatureMax.getHeight() - mStandModelStatureMin.getHeight();
		int maxWeight = mStandModelStatureMax.getWeight() - mStandModelStatureMin.getWeight();
		int maxShoulder = mStandModelStatureMax.getShoulder() - mStandModelStatureMin.getShoulder();
		int maxWaist = mStandModelStatureMax.getWaist() - mStandModelStatureMin.getWaist();
		int maxHip = mStandModelStatureMax.getHip() - mStandModelStatureMin.getHip();
		int maxBust = mStandModelStatureMax.getBust() - mStandModelStatureMin.getBust();
		seek_bar_height.setMax(maxHeight);
		seek_bar_weight.setMax(maxWeight);
		seek_bar_shoulder.setMax(maxShoulder);
		seek_bar_waist.setMax(maxWaist);
		seek_bar_butt.setMax(maxHip);
		seek_bar_chest.setMax(maxBust);
	}
	

	
	/**
	 * Progress is value minus the standard minimum: height 170 with min 150 gives 20. Skipped
	 * until the ranges exist, or when height or weight is unset.
	 */
	private void setProgresss(ModelStature modelStature){
		if(mStandModelStatureMin != null && modelStature != null && modelStature.getHeight() > 0 && modelStature.getWeight() > 0){
			seek_bar_height.setProgress(modelStature.getHeight() - mStandModelStatureMin.getHeight());
			seek_bar_weight.setProgress(modelStature.getWeight() - mStandModelStatureMin.getWeight());
			seek_bar_shoulder.setProgress(modelStature.getShoulder() - mStandModelStatureMin.getShoulder());
			seek_bar_waist.setProgress(modelStature.getWaist() - mStandModelStatureMin.getWaist());
			seek_bar_butt.setProgress(modelStature.getHip() - mStandModelStatureMin.getHip());
			seek_bar_chest.setProgress(modelStature.getBust() - mStandModelStatureMin.getBust());
			
			tv_height.setText(""+modelStature.getHeight());
			tv_weight.setText(""+modelStature.getWeight());
			tv_shoulder.setText(""+modelStature.getShoulder());
			tv_waist.setText(""+modelStature.getWaist());
			tv_butt.setText(""+modelStature.getHip());
			tv_chest.setText(""+modelStature.getBust());
		}
	}
	
	/**
	 * Takes a reference that message 2 releases, loads categories for the type and sends
	 * ChangeModel with {"type": mModelType}; if serialization fails the queued-garment flag is
	 * cleared.
	 */
	private void initModelWithCurrentModel() {
		try {
			mProgressLayoutView.increaseProgressRef();
			getAllGroup(mModelType);
			ObjectMapper om = new ObjectMapper();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("type", mModelType);
			UnityPlayer.UnitySendMessage("ISiren", "ChangeModel", om.writeValueAsString(map));
		} catch (JsonProcessingException e) {
			mChangeModelAddCloth = false;
			e.printStackTrace();
		}
	}

	public void OnScreenTap(String param) {
		// Message 4 decides what a tap closes.
		mHandler.sendMessage(mHandler.obtainMessage(4));
	}
	/**
	 * Opens the save screen with the "url" path, the model type and worn model ids joined by
	 * commas (3 and 8 give "3,8"). Without the user's stature only a toast appears; otherwise
	 * stature and garments are added and message 11 releases the reference.
	 */
	public void OnTakeScreenShotDone(String param) {
		try {
			
			ObjectMapper om = new ObjectMapper();
			JsonNode jn = om.readTree(param);

			String s = jn.findValue("url").asText();
			Intent intent = new Intent(ClothActivity.this,SaveCollocationActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("modeltype", mModelType);
			bundle.putString("screen_shot_path", s);
			//得到所有衣服id
			boolean isFirst = true;
			String clothids = "";
			for(Model3DObj model : mHorizontalClothArray){
				if(isFirst){
					isFirst = false;
				}else{
					clothids += ",";
				}
				clothids +=  model.getModel_id();
			}
			
			bundle.putString("clothids", clothids);
			bundle.putInt("sceneid", 1);
			bundle.putInt("model_type", mModelType);
			if (mLoginModelStature == null) {
				LogUtil.i("tag", "======mLoginModelStature=====空==");
			} else {
				LogUtil.i("tag", "======mLoginModelStature=====不为空==");
			}
			
			if(mLoginModelStature == null){
				CommUtils.makeToast(ClothActivity.this, "===自己的身材数据为空==");
			}else{
				bundle.putInt("skin", mLoginModelStature.getSkin());
				bundle.putInt("hair_id", mLoginModelStature.getHair_id());
				bundle.putInt("head_id", mLoginModelStature.getHead_id());
				bundle.putSerializable("clotharray", mHorizontalClothArray);
				bundle.putSerializable("stature_info", mLoginModelStature);
				intent.putExtras(bundle);
				startActivity(intent);
				mHandler.sendMessage(mHandler.obtainMessage(11));
			}
		
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void OnTShowOver(String param) {
		// Message 6 restores the controls hidden for the runway.
		mHandler.sendMessage(mHandler.obtainMessage(6));
	}
	
	/**
	 * Handles Back (key code 4) on ACTION_DOWN (0): stops the runway, or closes the bar, menu or
	 * stature panel in that order, or broadcasts which tab to show. Other key events go to Unity,
	 * and Unity's result is returned.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean z = true;
		if (event.getAction() == 0) {
			if (event.getKeyCode() == 4) {
				if (isTShow) {
					isTShow = false;
					UnityPlayer.UnitySendMessage("ISiren", "StopTShow", "");
				} else if (mHorizontalClothListView.getVisibility() == View.VISIBLE) {
					mHorizontalClothListView.setVisibility(View.GONE);
					blurView.setVisibility(View.GONE);
				} else if (leftLayoutView.getVisibility() == View.VISIBLE) {
					hideLeftLayoutView();
					moveSide(0);
				} else if (stature_layout.getVisibility() == View.VISIBLE) {
					hideStatureLayoutView();
				} else {
					Intent intent = new Intent();
					intent.putExtra("no_animation", true);
					// The tab depends on where the user came from: the collocation page, the mine
					// page, or else the foot bar is shown.
					if (CollocationActivity.ENTER_LAST_PAGE) {
						intent.setAction("com.siren.siren.hide.foot.bar");
						intent.putExtra("page", MainActivity.TAB_TAG_COLLOCATION);
					} else if (MineFunctionFragment.MINE_PAGE) {
						intent.setAction("com.siren.siren.hide.foot.bar");
						intent.putExtra("page", MainActivity.TAB_TAG_MIME);
					} else {
						intent.setAction("com.siren.siren.show.foot.bar");
					}
					sendBroadcast(intent);
				}
			} else {
				z = mUnityPlayer.injectEvent(event);
			}
		} else {
			z = mUnityPlayer.injectEvent(event);
		}
		return z;
	}
	
	/**
	 * Does not finish the activity; it only broadcasts the same foot-bar change as an unhandled
	 * Back key.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("no_animation", true);
		if (CollocationActivity.ENTER_LAST_PAGE) {
			intent.setAction("com.siren.siren.hide.foot.bar");
			intent.putExtra("page",MainActivity.TAB_TAG_COLLOCATION);
		} else if (MineFunctionFragment.MINE_PAGE) {
			intent.setAction("com.siren.siren.hide.foot.bar");
			intent.putExtra("page", MainActivity.TAB_TAG_MIME);
		} else {
			intent.setAction("com.siren.siren.show.foot.bar");
		}
		sendBroadcast(intent);
	}
	
	/**
	 * Key-up, touch and generic motion events are forwarded to the Unity player, and its result is
	 * returned.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	/**
	 * Renders mGroupTypeObjArray with view holder reuse; getItem returns the position, so callers
	 * read the list directly. The update badge shows only when getIsupdated() is 1.
	 */
	private class GroupTypeObjAdapter extends BaseAdapter {
		private Context context;

		public GroupTypeObjAdapter(Context context) {
			this.context = context.getApplicationContext();
		}

		@Override
		public int getCount() {
			return mGroupTypeObjArray.size();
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
				convertView = LayoutInflater.from(context).inflate(R.layout.group_type_obj, null, false);
				holder = new ViewHolder();
				holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
				holder.isupdated = (ImageView) convertView.findViewById(R.id.isupdated);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			GroupTypeObj groupTypeObj = mGroupTypeObjArray.get(position);
				ImageLoaderUtil.loadNetImage(groupTypeObj.getIcon(), holder.iconView);
			if(groupTypeObj.getIsupdated() == 1){
				holder.isupdated.setVisibility(View.VISIBLE);
			}else{
				holder.isupdated.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			private ImageView iconView;
			private ImageView isupdated;
		}
	}

	/**
	 * Renders garment tiles at a 2:3 ratio with the model_3d_brand layout; a noData row shows its
	 * text instead of the image.
	 */
	private class Model3DObjAdapter extends BaseAdapter {
		private Context context;

		public Model3DObjAdapter(Context context) {
			this.context = context.getApplicationContext();
		}

		@Override
		public int getCount() {
			return mClothArray.size();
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
				convertView = LayoutInflater.from(context).inflate(R.layout.model_3d_brand, null, false);
				holder = new ViewHolder();
				holder.picView = (ScaleImageView) convertView.findViewById(R.id.pic);
				holder.tv_no_data = (TextView) convertView.findViewById(R.id.tv_no_data);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Model3DObj model3DObj = mClothArray.get(position);
			holder.picView.setImageRatio(2, 3);
			
			if(model3DObj.isNoData()){
				holder.picView.setVisibility(View.GONE);
				holder.tv_no_data.setVisibility(View.VISIBLE);
			}else{
				holder.tv_no_data.setVisibility(View.GONE);
				holder.picView.setVisibility(View.VISIBLE);
				ImageLoaderUtil.loadNetImage(model3DObj.getPic(), holder.picView);
			}
			
			return convertView;
		}

		private class ViewHolder {
			private ScaleImageView picView;
			private TextView tv_no_data;
		}
	}

	/**
	 * 品牌的内部类
	 */
	private class ModelBrandAdapter extends BaseAdapter {
		private Context context;

		public ModelBrandAdapter(Context context) {
			this.context = context.getApplicationContext();
		}

		@Override
		public int getCount() {
			return mBrandArray.size();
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
				convertView = LayoutInflater.from(context).inflate(R.layout.model_3d_brand, null, false);
				holder = new ViewHolder();
				holder.picView = (ScaleImageView) convertView.findViewById(R.id.pic);
				holder.tv_no_data = (TextView) convertView.findViewById(R.id.tv_no_data);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Brand tiles use 4:3; row 0 is the local "全部" entry whose pic_url is a drawable id,
			// so it loads as a drawable instead of from the network.
			Model3DObj model3DObj = mBrandArray.get(position);
			holder.picView.setImageRatio(4, 3);
			if (model3DObj.isNoData()) {
				holder.picView.setVisibility(View.GONE);
				holder.tv_no_data.setVisibility(View.VISIBLE);
			} else {
				holder.tv_no_data.setVisibility(View.GONE);
				holder.picView.setVisibility(View.VISIBLE);
				if (position == 0) {
					ImageLoaderUtil.loadDrawable(model3DObj.getPic_url(),holder.picView);
				} else {
					ImageLoaderUtil.loadNetImage(model3DObj.getPic_url(),holder.picView);
				}
			}
			return convertView;
		}

		private class ViewHolder {
			private ScaleImageView picView;
			private TextView tv_no_data;
		}
	}
	/**
	 * Renders worn garments in the bottom bar. The cart icon opens the buy popup or the off-shelf
	 * dialog, the remove icon takes the garment off, and the tile body opens goods detail.
	 */
	private class HorizontalClothAdapter extends BaseAdapter {
		private Context context;

		public HorizontalClothAdapter(Context context) {
			this.context = context.getApplicationContext();
		}

		@Override
		public int getCount() {
			return mHorizontalClothArray.size();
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
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.current_model_3d_obj, null, false);
				holder = new ViewHolder();
				holder.mainLayoutView = (RelativeLayout) convertView.findViewById(R.id.main_layout);
				holder.picBigView = (ImageView) convertView.findViewById(R.id.pic_big);
				holder.cartView = (ImageView) convertView.findViewById(R.id.cart);
				holder.removeView = (ImageView) convertView.findViewById(R.id.remove);
				holder.brandnameView = (TextView) convertView.findViewById(R.id.brandname);
				holder.mempriceView = (TextView) convertView.findViewById(R.id.memprice);
				holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.reltest = (RelativeLayout) convertView.findViewById(R.id.reltest);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) holder.mainLayoutView.getLayoutParams();
			// The first tile gets a 70 dp left margin; the others use margin_small.
			if (position == 0) {
				rllp.leftMargin = CommUtils.dp2px(context, 70);
			} else {
				rllp.leftMargin = (int) getResources().getDimension(R.dimen.margin_small);
			}
			holder.mainLayoutView.setLayoutParams(rllp);

			final Model3DObj model3dObj = mHorizontalClothArray.get(position);
			ImageLoaderUtil.loadNetImage(model3dObj.getPic_big(), holder.picBigView);
			holder.cartView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (model3dObj.getSj() == 1) {
						back();
					} else {
						buy(model3dObj, v,"add_cart");
					}
				}
			});
			holder.removeView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							takeOffCloth(model3dObj);
							// Removing the last garment also closes the bar and recentres the
							// model.
							if (mHorizontalClothArray.size() == 0) {
								mHorizontalClothListView.setVisibility(View.GONE);
								blurView.setVisibility(View.GONE);
								moveSide(0);
							}
						}
					});
			
			holder.reltest.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the garment by position again at click time, and only when the list is
					// non-empty.
					if (mHorizontalClothArray.size() != 0) {			
						final Model3DObj model3dObj = mHorizontalClothArray.get(position);
						if (model3dObj.getSj() == 1) {
							back();
						} else {						
							Intent intent = new Intent(ClothActivity.this,GoodsDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("goodsid",model3dObj.getPrd_id()+ "");
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				}
			});
			
			holder.brandnameView.setText(model3dObj.getBrandname());
			holder.mempriceView.setText("￥" + model3dObj.getMemprice());
			holder.titleView.setText(model3dObj.getTitle());
			return convertView;
		}

		private class ViewHolder {
			private RelativeLayout mainLayoutView;
			private TextView brandnameView;
			private TextView mempriceView;
			private ImageView picBigView;
			private ImageView cartView;
			private ImageView removeView;
			private RelativeLayout reltest;
			private TextView titleView;
		}
	}

	/**
	 * After the popup's OK, the bar returns unless the popup came from the single-garment add-cart
	 * path, which only clears isNowBuy. "add_cart" shows a success toast; "buy_now" opens order
	 * confirmation with the chosen product ids.
	 */
	@Override
	public void onClickOKPop(String flag, Productids productids, int cart_position) {
		if(!isNowBuy){
			mHorizontalClothListView.setVisibility(View.VISIBLE);
			blurView.setVisibility(View.VISIBLE);
		}else{
			isNowBuy = false;
		}
		if (flag.equals("add_cart")) {
			CommUtils.makeToast(ClothActivity.this, "加入购物车成功");
		}else if(flag.equals("buy_now")){
			Intent intent = new Intent(ClothActivity.this,ConfirmOrderActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("productids", productids);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		
	}

	

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags count, with the user's stature and both ranges loaded. bSetStature lets
		// message 12 accept Unity's reply. Each bar writes min plus progress to the stature, its
		// label and Unity: progress 20 with min height 150 sends "170". The test bar moves the
		// model.
		if(fromUser&&mLoginModelStature!=null&&mStandModelStatureMin!=null&&mStandModelStatureMax!=null){	
			LogUtil.i("tag", "=============="+"progress="+progress);
				bSetStature = true;
				JSONObject setStature = new JSONObject();
				
				switch (seekBar.getId()) {
				case R.id.seek_bar_height:
					try {
						setStature.put("height",String.valueOf(progress+mStandModelStatureMin.getHeight()));
						mLoginModelStature.setHeight(progress+mStandModelStatureMin.getHeight());
						UnityPlayer.UnitySendMessage("ISiren", "SetStature",setStature.toString());
                        tv_height.setText((progress+mStandModelStatureMin.getHeight())+"");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case R.id.seek_bar_weight:
					try {
						mLoginModelStature.setWeight(progress+mStandModelStatureMin.getWeight());
						setStature.put("weight",String.valueOf(progress+mStandModelStatureMin.getWeight()));
						UnityPlayer.UnitySendMessage("ISiren", "SetStature",setStature.toString());
                        tv_weight.setText((progress+mStandModelStatureMin.getWeight())+"");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case R.id.seek_bar_shoulder:
					try {
						mLoginModelStature.setShoulder(progress+mStandModelStatureMin.getShoulder());
						setStature.put("shoulder",String.valueOf(progress+mStandModelStatureMin.getShoulder()));
						UnityPlayer.UnitySendMessage("ISiren", "SetStature",setStature.toString());
						tv_shoulder.setText((progress+mStandModelStatureMin.getShoulder())+"");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case R.id.seek_bar_chest:
					try {
						mLoginModelStature.setBust(progress+mStandModelStatureMin.getBust());
						setStature.put("chest",String.valueOf(progress+mStandModelStatureMin.getBust()));
						UnityPlayer.UnitySendMessage("ISiren", "SetStature",setStature.toString());
                        tv_chest.setText((progress+mStandModelStatureMin.getBust())+"");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case R.id.seek_bar_waist:
					try {
						mLoginModelStature.setWaist(progress+mStandModelStatureMin.getWaist());
						setStature.put("waist",String.valueOf(progress+mStandModelStatureMin.getWaist()));
						UnityPlayer.UnitySendMessage("ISiren", "SetStature",setStature.toString());
                        tv_waist.setText((progress+mStandModelStatureMin.getWaist())+"");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case R.id.seek_bar_butt:
					try {
						mLoginModelStature.setHip(progress+mStandModelStatureMin.getHip());
						setStature.put("butt",String.valueOf(progress+mStandModelStatureMin.getHip()));
						UnityPlayer.UnitySendMessage("ISiren", "SetStature",setStature.toString());
                        tv_butt.setText((progress+mStandModelStatureMin.getHip())+"");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case R.id.seek_bar_test_demo:
					moveSide(progress);
					break;
				default:
					break;
				}
			
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
	/**
	 * Request 156 is the stature login: load the user's stature and open the panel, first fetching
	 * ranges if none were requested. Request 13 is the save login and repeats the save click's
	 * path.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, 
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 156 && resultCode == RESULT_OK) {
			if (bGetStandStatureDone) {
				getMySelftStature();
				showStaturetLayoutView();
			} else if (!bGetStandStature) {
				getStandStature();
				getMySelftStature();
				showStaturetLayoutView();
			}
		} else if(requestCode == 13 && resultCode == RESULT_OK) {
			if (cartCountView.getCartCount() == 0) {
				CommUtils.makeToast(ClothActivity.this, "您还没有试穿衣服");
			} else {
				hideLeftLayoutView();
				moveSide(0, 0.0);
				mHandler.sendEmptyMessageDelayed(9, 300);
			}	
		}
	}
}
