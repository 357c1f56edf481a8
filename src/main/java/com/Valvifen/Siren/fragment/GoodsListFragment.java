/*
 * Shows a paged, sortable list of goods fetched from the server for one of six topics given in the
 * arguments bundle (group, search, brand, conver, theme, category_good), with a slide-in panel
 * that filters by price range and brand, favourite toggling and sharing. onViewCreated reads the
 * topic and derives the filter fields (category ids, brand id, source, words), copies them into
 * the default_ fields, then sends the first request; defaultLoad later restores from those copies.
 * Every goods request is answered by a MyHandler, which clears or keeps the list and then chains
 * checkZiTj to merge extra per-item fields before the items reach goodsObjArray, the list
 * GoodsObjAdapter renders. The brand panel fetches brands once, after its opening animation, and
 * builds a pinyin-sorted, letter-indexed list whose selection writes brandid for the next load.
 */
package com.Valvifen.Siren.fragment;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.Models.BrandGroup;
import com.Valvifen.Siren.Models.BrandModel;
import com.Valvifen.Siren.Models.Conver;
import com.Valvifen.Siren.Models.GoodsDetailGroup;
import com.Valvifen.Siren.Models.GoodsGroup;
import com.Valvifen.Siren.Models.GoodsMainGroup;
import com.Valvifen.Siren.Models.GoodsObj;
import com.Valvifen.Siren.Models.RightCatSub;
import com.Valvifen.Siren.Models.ThemeModel;
import com.Valvifen.Siren.Models.ZiTi;
import com.Valvifen.Siren.activity.LoginActivity;
import com.Valvifen.Siren.sortlistview.CharacterParser;
import com.Valvifen.Siren.sortlistview.GroupMemberBean;
import com.Valvifen.Siren.sortlistview.PinyinComparator;
import com.Valvifen.Siren.sortlistview.SideBar;
import com.Valvifen.Siren.sortlistview.SortGroupMemberAdapter;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.util.NetWorkUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.ShareUtils;
import com.Valvifen.Siren.util.StringUtil;
import com.Valvifen.Siren.util.StringUtils;
import com.Valvifen.Siren.view.OnSingleClickListener;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.maxwin.view.PLA_AdapterView;
import me.maxwin.view.ScaleImageView;
import me.maxwin.view.XListView2;
import me.maxwin.view.XListView2.IXListViewListener;

import net.hydromatic.linq4j.Linq4j;
import net.hydromatic.linq4j.function.Predicate1;

/**
 * Relies on mView, mContext, mFragmentManager and detach inherited from BaseFragment; mView is
 * assigned in onCreateView, so every findViewById in onViewCreated depends on that call having run
 * first.
 */
public class GoodsListFragment extends BaseFragment {
	/**
	 * Pull-to-refresh list: a refresh reloads from offset 0 and replaces the items, while
	 * load-more requests from the current item count and appends.
	 */
	private XListView2 goodsObjListView = null;
	private TextView blankView = null;
	private ProgressLayoutView mProgressLayoutView = null;
	private GoodsMainGroup goodsMainGroup = null;
	private GoodsGroup goodsGroup = null;
	private GoodsDetailGroup goodsDetailGroup = null;
	private BrandGroup brandGroup = null;
	private GoodsObjAdapter goodsObjAdapter = null;
	/**
	 * Backing list for GoodsObjAdapter; MyHandler clears it on header loads and checkZiTj is the
	 * only place that adds to it, and its size is the offset for the next load-more.
	 */
	private ArrayList<GoodsObj> goodsObjArray = new ArrayList<GoodsObj>();
	/**
	 * Read from the arguments and compared with equals in onViewCreated, loadDataFromServer and
	 * sortListView, so the bundle must carry a non-null topic.
	 */
	private String topic = null;
	private String keyword = null;
	/**
	 * When true, back and the dialog in xiajias detach with false instead of mShowFootBar, and the
	 * flag is forwarded to GoodsDetailFragment.
	 */
	private boolean coollocationDetail;
	// detail
	private String goodsMainGroupId = "-1";
	/**
	 * "-1" marks a category level that is not set; getBrandData asks for all brand groups only
	 * when all three levels are "-1", and the group-path parsing fills missing levels with "-1".
	 */
	private String goodsGroupId = "-1";
	private String goodsDetailGroupId = "-1";
	/**
	 * Kept as strings for the request; the text watchers and btnOkListView write "0" whenever a
	 * price box is blank.
	 */
	private String smallprice = "0";
	private String bigprice = "0";
	/**
	 * "-1" means no brand filter; the all-brands header is highlighted exactly when the panel
	 * opens or is reset with this value.
	 */
	private String brandid = "-1";
	/**
	 * Sort codes sent to the server: "4" on entry, "2"/"3" from the sales tab
	 * (ascending/descending icon) and "0"/"1" from the price tab.
	 */
	private String sort = "4";
	/**
	 * Set to "1" for conver, theme and category_good, "2" for brand and "3" for search; sent
	 * together with words to the share-URL request.
	 */
	private String mSource = "";
	private String words = "";

	/**
	 * Snapshot of the filter state taken once at the end of onViewCreated; the "new" tab, via
	 * defaultLoad, and the clear button restore from these copies.
	 */
	private String default_goodsMainGroupId = "-1";
	private String default_goodsGroupId = "-1";
	private String default_goodsDetailGroupId = "-1";
	private String default_smallprice = "0";
	private String default_bigprice = "0";
	private String default_brandid = "-1";
	private String default_sort = "4";
	private String default_source = "";
	private String default_words = "";
	private String default_keyword = null;
	private String default_topic = null;
	/**
	 * Copy of the last non-empty brand list; defaultLoad only resets brand flags when it holds
	 * rows and the brand adapter exists.
	 */
	private List<GroupMemberBean> default_SourceDateList = new ArrayList<GroupMemberBean>();

	private LinearLayout all_choice_layout = null;

	private TextView topicView;

	private View all_band_pop;
	private RelativeLayout rel2_back;
	private LinearLayout backView;
	private RelativeLayout linalls;
	private RelativeLayout btn_new;
	private RelativeLayout btn_salse_volume;
	private RelativeLayout btn_price;
	private RelativeLayout btn_filter;
	private TextView tv_new;
	private TextView tv_salse_volume;
	private TextView tv_price;
	private TextView tv_filter;
	private ImageView img_salse_volume;
	private ImageView img_price;
	private ImageView img_filter;
	private ProgressLayoutView progress_layout_brand;
	private TextView editsearch;
	private EditText edt1;
	private EditText edt2;
	private TextView title_brand;
	private TextView tvNofriends;
	private RelativeLayout relbrandground;
	private LinearLayout brandList;
	private LinearLayout titleLayout;
	private TextView title_layout_allbrand;
	private TextView dialog;
	private SideBar sideBar;
	private ListView mSortListView;
	private LinearLayout listcancel;
	private LinearLayout listok;
	private TextView textclear;
	private RelativeLayout mRelNoNetwrok;// 网络
	private InputMethodManager imm;

	/**
	 * Brand rows built by filledData and sorted by pinyin; the brand adapter is built on this
	 * list, so list positions index it directly.
	 */
	private List<GroupMemberBean> SourceDateList;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	private SortGroupMemberAdapter mAdapter;

	/**
	 * Filled at most once per fragment: getBrandData skips its request while this list is
	 * non-empty, so reopening the panel reuses the brands.
	 */
	private ArrayList<BrandGroup> brandGroupArray = new ArrayList<BrandGroup>();
	private Conver mConver;
	private ThemeModel mThemeModel;// 主题模型

	/**
	 * Last first-visible row seen by the brand list scroll listener; the floating letter header is
	 * rewritten only when this changes.
	 */
	private int lastFirstVisibleItem = -1;
	private int mLastFirstVisibleItem = 0;// 上一个可见的item
	private boolean showTitleFinish = false;
	private RightCatSub mRightCat;

	private boolean istoTop = false;// 是否用品列表到顶部
	/**
	 * Becomes true after the first share response with data; from then on a cart tap shares
	 * immediately and each later successful fetch opens the share sheet itself.
	 */
	private boolean isHaveData = false;// 得到了分享数据
	/**
	 * Message from the last share response, shown when a repeat fetch returns empty data.
	 */
	private String errorMessage = "-1";// 对应错误码

	private String share_title = "";
	private String share_content = "";
	private String share_url = "";
	private String share_img = "";
	/**
	 * Taken from the "hide_footbar" argument and passed to detach on back when coollocationDetail
	 * is false.
	 */
	private boolean mShowFootBar = true;
	private LinearLayout cartView = null;

	/**
	 * Must run after edt1 and edt2 are looked up, because it attaches the price watchers to them;
	 * onViewCreated calls it only after finding the panel views.
	 */
	public void initViewByTools() {
		btn_new = (RelativeLayout) mView.findViewById(R.id.btn_new);
		btn_salse_volume = (RelativeLayout) mView
				.findViewById(R.id.btn_salse_volume);
		btn_price = (RelativeLayout) mView.findViewById(R.id.btn_price);
		btn_filter = (RelativeLayout) mView.findViewById(R.id.btn_filter);

		// The tags act as tab state: "1" marks the active "new" tab, "0" an idle tab, and
		// "asc"/"desc" the current direction of a sort tab.
		btn_new.setTag("1");

		btn_salse_volume.setTag("0");

		btn_price.setTag("0");

		btn_filter.setTag("0");

		tv_new = (TextView) mView.findViewById(R.id.tv_new);
		tv_salse_volume = (TextView) mView.findViewById(R.id.tv_salse_volume);
		tv_price = (TextView) mView.findViewById(R.id.tv_price);
		tv_filter = (TextView) mView.findViewById(R.id.tv_filter);

		img_salse_volume = (ImageView) mView
				.findViewById(R.id.img_salse_volume);
		img_price = (ImageView) mView.findViewById(R.id.img_price);
		img_filter = (ImageView) mView.findViewById(R.id.img_filter);

		// The "new" tab drops every filter change and reloads with the snapshot taken at startup.
		btn_new.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setViews("1");
				defaultLoad();

			}
		});

		btn_salse_volume.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps cycle idle → ascending → descending → ascending: the first tap from tag "0"
				// sends sort "2", the second sends "3", the third "2" again.
				if ("0".equals(btn_salse_volume.getTag().toString().trim())) {
					sort = "2";
					btn_salse_volume.setTag("asc");
					img_salse_volume.setImageResource(R.drawable.asc_02);
				} else if ("asc".equals(btn_salse_volume.getTag().toString()
						.trim())) {
					sort = "3";
					btn_salse_volume.setTag("desc");
					img_salse_volume.setImageResource(R.drawable.desc_02);
				} else if ("desc".equals(btn_salse_volume.getTag().toString()
						.trim())) {
					sort = "2";
					btn_salse_volume.setTag("asc");
					img_salse_volume.setImageResource(R.drawable.asc_02);
				}
				// setViews runs before sortListView only to restyle tabs; sortListView reads the
				// sort value already set above.
				setViews("2");
				sortListView();

			}
		});

		btn_price.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same cycle as the sales tab, using sort "0" for ascending price and "1" for
				// descending.
				if ("0".equals(btn_price.getTag().toString().trim())) {
					sort = "0";
					btn_price.setTag("asc");
					img_price.setImageResource(R.drawable.asc_02);
				} else if ("asc".equals(btn_price.getTag().toString().trim())) {
					sort = "1";
					btn_price.setTag("desc");
					img_price.setImageResource(R.drawable.desc_02);
				} else if ("desc".equals(btn_price.getTag().toString().trim())) {
					sort = "0";
					btn_price.setTag("asc");
					img_price.setImageResource(R.drawable.asc_02);
				}
				setViews("3");
				sortListView();

			}
		});

		btn_filter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the filter panel when the tag is "0", the value set at startup and by
				// setViews("1").
				if ("0".equals(btn_filter.getTag().toString().trim())) {
					showBrandPopupWindow(null);
				}

			}
		});

		// 监听价格输入
		edt1.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Keeps smallprice in step with typing, mapping a blank box to "0"; non-numeric text
			// is only replaced by btnOkListView.
			public void afterTextChanged(Editable s) {
				smallprice = edt1.getText().toString().trim().equals("") ? "0"
						: edt1.getText().toString().trim();
			}
		});
		edt2.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				bigprice = edt2.getText().toString().trim().equals("") ? "0"
						: edt2.getText().toString().trim();
			}
		});
	}

	/**
	 * flag "1" resets all four tabs, including the filter icon; "2" and "3" highlight one sort tab
	 * and reset the other sort tab's tag so its next tap starts at ascending, leaving the filter
	 * tab's look untouched.
	 */
	public void setViews(String flag) {
		if ("1".equals(flag)) {
			btn_new.setTag("1");
			tv_new.setTextColor(Color.parseColor("#9164a6"));

			btn_salse_volume.setTag("0");

			btn_price.setTag("0");

			btn_filter.setTag("0");

			tv_salse_volume.setTextColor(Color.parseColor("#969696"));
			tv_price.setTextColor(Color.parseColor("#969696"));
			tv_filter.setTextColor(Color.parseColor("#969696"));

			img_salse_volume.setImageResource(R.drawable.sort_button_price);
			img_price.setImageResource(R.drawable.sort_button_price);
			img_filter.setImageResource(R.drawable.filter_01);
		} else if ("2".equals(flag)) {
			tv_salse_volume.setTextColor(Color.parseColor("#9164a6"));

			// Resetting the price tag to "0" makes the next price tap start again at ascending
			// order.
			btn_new.setTag("0");

			btn_price.setTag("0");

			tv_new.setTextColor(Color.parseColor("#969696"));
			tv_price.setTextColor(Color.parseColor("#969696"));

			img_price.setImageResource(R.drawable.sort_button_price);

		} else if ("3".equals(flag)) {
			tv_price.setTextColor(Color.parseColor("#9164a6"));

			btn_new.setTag("0");

			btn_salse_volume.setTag("0");

			tv_new.setTextColor(Color.parseColor("#969696"));
			tv_salse_volume.setTextColor(Color.parseColor("#969696"));
			img_salse_volume.setImageResource(R.drawable.sort_button_price);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The input manager is cached here because dismissBrandPopupWindow uses it to hide the
		// keyboard after the price boxes were edited.
		mView = inflater.inflate(R.layout.fragment_goods_list_new, container,false);
		imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// getArguments must not be null here; absent booleans read as false.
		coollocationDetail = bundle.getBoolean("coollocationDetail");
		topic = bundle.getString("topic");
		mShowFootBar = bundle.getBoolean("hide_footbar", false);
		topicView = (TextView) mView.findViewById(R.id.tvTitle);

		rel2_back = (RelativeLayout) mView.findViewById(R.id.rel2_back);

		all_choice_layout = (LinearLayout) mView
				.findViewById(R.id.all_choice_layout);

		editsearch = (TextView) mView.findViewById(R.id.editsearch);

		// The search box is only a button: it adds a SearchFragment on top of main_content, and
		// commitAllowingStateLoss lets the commit proceed even after the state has been saved.
		editsearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentTransaction fragmentTransaction = mFragmentManager
						.beginTransaction();
				SearchFragment fragment = new SearchFragment();

				Bundle bundle = new Bundle();
				bundle.putBoolean("hide_footbar", false);
				fragment.setArguments(bundle);

				fragmentTransaction.setCustomAnimations(R.anim.out_from_right,
						R.anim.out_from_left, R.anim.in_from_left,
						R.anim.in_from_right);

				fragmentTransaction.add(R.id.main_content, fragment);
				fragmentTransaction.commitAllowingStateLoss();
			}
		});

		all_band_pop = mView.findViewById(R.id.all_band_pop);
		all_band_pop.setBackgroundColor(Color.WHITE);

		LayoutParams pa = all_band_pop.getLayoutParams();
		// The panel is 40dp narrower than the screen, leaving a strip on the left; for a 1080px
		// screen at density 3 the panel is 1080 - 120 = 960px wide, and touches in the 120px strip
		// close it.
		pa.width = CommUtils.getScreenWidth(mContext)
				- CommUtils.dp2px(mContext, 40.0F);
		pa.height = LayoutParams.MATCH_PARENT;

		all_band_pop.setLayoutParams(pa);

		progress_layout_brand = (ProgressLayoutView) all_band_pop
				.findViewById(R.id.progress_layout_brand);

		edt1 = (EditText) all_band_pop.findViewById(R.id.edt1);
		edt2 = (EditText) all_band_pop.findViewById(R.id.edt2);

		relbrandground = (RelativeLayout) all_band_pop.
				findViewById(R.id.relbrandgroundd);
		brandList = (LinearLayout) all_band_pop.findViewById(R.id.brandList);
		titleLayout = (LinearLayout) all_band_pop
				.findViewById(R.id.title_layout);
		title_brand = (TextView) all_band_pop.findViewById(R.id.title_layout_catalog);
		title_brand.setBackgroundColor(Color.parseColor("#ffffff"));
		
		tvNofriends = (TextView) all_band_pop.findViewById(R.id.title_layout_no_friends);
		title_layout_allbrand = (TextView) all_band_pop.findViewById(R.id.title_layout_allbrand);
		
		sideBar = (SideBar) all_band_pop.findViewById(R.id.sidrbar);
		dialog = (TextView) all_band_pop.findViewById(R.id.dialog);
		// Alpha 200 of 255 makes the letter popup slightly see-through.
		dialog.getBackground().setAlpha(200);
		sideBar.setTextView(dialog);
		mSortListView = (ListView) all_band_pop.findViewById(R.id.country_lvcountry);

		listcancel = (LinearLayout) all_band_pop.findViewById(R.id.listcancel);
		listok = (LinearLayout) all_band_pop.findViewById(R.id.listok);
		textclear = (TextView) all_band_pop.findViewById(R.id.textclear);
		
		listcancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes without a request; prices already copied by the watchers and any tapped
				// brand stay in the fields and apply to the next load.
				dismissBrandPopupWindow(null);
			}
		});
		
		listok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The filter tab is restyled before validation, so it stays highlighted even if
				// btnOkListView rejects the price range.
				tv_filter.setTextColor(Color.parseColor("#9164a6"));
				img_filter.setImageResource(R.drawable.filter_02);
				btnOkListView();
			}
		});
		
		textclear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Emptying the boxes fires the watchers, which set both prices to "0".
				edt1.setText("");
				edt2.setText("");
				// Brand selection is reset only when it differs from the starting brand: with no
				// starting brand every row is unmarked and all-brands highlighted, otherwise only
				// the row whose id equals default_brandid is marked.
				if (!brandid.equals(default_brandid)) {
					if ("-1".equals(default_brandid)) {
						brandid = "-1";
						title_layout_allbrand.setBackgroundColor(Color.parseColor("#eeeeee"));
						if (null!=SourceDateList&&SourceDateList.size()>0) {
							int len=SourceDateList.size();
							for (int i = 0; i < len; i++) {
								SourceDateList.get(i).setFalg(false);
							}
							mAdapter.notifyDataSetChanged();
						}
					} else {
						brandid = default_brandid;
						if (null!=SourceDateList&&SourceDateList.size()>0) {
							int len=SourceDateList.size();
							for (int i = 0; i < len; i++) {
								if (SourceDateList.get(i).getModel().getId()==Integer.parseInt(default_brandid)) {
									SourceDateList.get(i).setFalg(true);
								} else {
									SourceDateList.get(i).setFalg(false);
								}
							}
							mAdapter.notifyDataSetChanged();
						}
						title_layout_allbrand.setBackgroundColor(Color.parseColor("#ffffff"));
					}
				}
			}
		});
		
		// initViewByTools needs edt1 and edt2, which are found above.
		initViewByTools();
		backView = (LinearLayout) mView.findViewById(R.id.back);

		cartView = (LinearLayout) mView.findViewById(R.id.cart);

		blankView = (TextView) mView.findViewById(R.id.blank);

		mProgressLayoutView = (ProgressLayoutView) mView
				.findViewById(R.id.progress_layout);

		linalls = (RelativeLayout) mView.findViewById(R.id.linalls);
		linalls.setBackgroundColor(Color.parseColor("#ffffff"));

		mRelNoNetwrok = (RelativeLayout) mView.findViewById(R.id.rlNoNetwrok);

		// Holds the category path for conver, theme and category_good; null for the other topics,
		// so the parsing below is skipped for them.
		String group = null;
		if (topic.equals("group")) {
			// group topic takes its ids from three serialized objects; any of them missing would
			// fail on getId.
			goodsMainGroup = (GoodsMainGroup) bundle
					.getSerializable("goods_main_group");
			goodsGroup = (GoodsGroup) bundle.getSerializable("goods_group");
			goodsDetailGroup = (GoodsDetailGroup) bundle
					.getSerializable("goods_detail_group");
			goodsMainGroupId = String.valueOf(goodsMainGroup.getId());
			goodsGroupId = String.valueOf(goodsGroup.getId());
			goodsDetailGroupId = String.valueOf(goodsDetailGroup.getId());
		} else if (topic.equals("search")) {
			// search uses the keyword both as query and as share words; brand uses the brand id as
			// the words.
			keyword = bundle.getString("keyword");
			words = keyword;
			mSource = "3";
		} else if (topic.equals("brand")) {
			brandGroup = (BrandGroup) bundle.getSerializable("brand_group");
			brandid = String.valueOf(brandGroup.getId());
			mSource = "2";
			words = brandid;
		} else if (topic.equals("conver")) {
			mConver = (Conver) bundle.getSerializable("conver");
			group = mConver.getGroup();
			mSource = "1";
		} else if (topic.equals("theme")) {
			mThemeModel = (ThemeModel) bundle.getSerializable("theme");
			group = mThemeModel.getGroup();
			mSource = "1";
		} else if (topic.equals("category_good")) {
			mRightCat = (RightCatSub) bundle.getSerializable("group");
			group = mRightCat.getGroup();
			mSource = "1";
		}

		if (topic.equals("group")) {
			if (!StringUtil.isEmpty(goodsDetailGroup.getName())) {
				topicView.setText(goodsDetailGroup.getName());
			}

		} else if (topic.equals("search")) {
			if (!StringUtil.isEmpty(keyword)) {
				topicView.setText(keyword);
			}
		} else if (topic.equals("brand")) {
			if (!StringUtil.isEmpty(brandGroup.getTitle())) {
				topicView.setText(brandGroup.getTitle());
			}
		} else if (topic.equals("category_good")) {
			if (!StringUtil.isEmpty(mRightCat.getName())) {
				topicView.setText(mRightCat.getName());
			}
		} else if (topic.equals("conver")) {
			if (!StringUtil.isEmpty(mConver.getTitle())) {
				topicView.setText(mConver.getTitle().toString().trim());
			}
		} else if (topic.equals("theme")) {
			if (!StringUtil.isEmpty(mThemeModel.getTitle())) {
				topicView.setText(mThemeModel.getTitle().toString().trim());
			}
		}

		if (topic.equals("group")) {
			blankView.setText("此分类暂无商品");
		} else if (topic.equals("search")) {
			blankView.setText("找不到和您查询相符的商品");
			// For search, and for any topic not matched above, the brand section of the panel is
			// made visible.
			brandList.setVisibility(View.VISIBLE);
		} else if (topic.equals("brand")) {
			blankView.setText("此品牌暂无商品");
		} else if (topic.equals("category_good")) {
			blankView.setText("此分类暂无商品");
		} else if (topic.equals("theme")) {
			blankView.setText("暂无商品");
		} else if (topic.equals("conver")) {
			blankView.setText("此分类暂无商品");
		} else {
			brandList.setVisibility(View.VISIBLE);
		}

		// A path "a-b-c" sets all three ids, "a-b" leaves the detail id at "-1", and "a" alone
		// sets only the main id; for example "12-34" gives main 12, group 34, detail -1, and "12-"
		// splits to one part, giving main 12.
		if ((group != null) && (group.contains("-"))) {
			String[] strs = group.split("-");
			if (strs.length == 3) {
				goodsMainGroupId = strs[0];
				goodsGroupId = strs[1];
				goodsDetailGroupId = strs[2];
			} else if (strs.length == 2) {
				goodsMainGroupId = strs[0];
				goodsGroupId = strs[1];
				goodsDetailGroupId = "-1";
			} else if (strs.length == 1) {
				goodsMainGroupId = strs[0];
				goodsGroupId = "-1";
				goodsDetailGroupId = "-1";
			}
			words = group;
		} else if (group != null) {
			goodsMainGroupId = group;
			goodsGroupId = "-1";
			goodsDetailGroupId = "-1";
			words = group;
		}

		// *********备份*************
		default_goodsMainGroupId = goodsMainGroupId;
		// The snapshot must be taken after every topic branch and the path parsing, so defaults
		// describe the entry state rather than the field initial values.
		default_goodsGroupId = goodsGroupId;
		default_goodsDetailGroupId = goodsDetailGroupId;
		default_smallprice = smallprice;
		default_bigprice = bigprice;
		default_brandid = brandid;
		default_sort = sort;
		default_source = mSource;
		default_words = words;
		default_keyword = keyword;
		default_topic = topic;

		goodsObjListView = (XListView2) mView.findViewById(R.id.goods_obj_list);
		goodsObjListView.setPullRefreshEnable(true);
		// Both gestures are served by the listener installed in initClick.
		goodsObjListView.setPullLoadEnable(true);

		// initClick needs cartView, backView and goodsObjListView, which are all found above this
		// call.
		initClick();

		// Without a network only the retry view is shown; otherwise the first page and the share
		// data are requested together.
		if (!NetWorkUtils.checkNetState(mContext)) {
			noNetWhen();
		} else {
			mRelNoNetwrok.setVisibility(View.GONE);
			loadDataFromServer(true, true);
			shareByGoodsList();
			
			// The all-brands header reflects the brand from the arguments: highlighted for "-1",
			// plain when a brand topic fixed a brand.
			if ("-1".equals(brandid)) {
				title_layout_allbrand.setBackgroundColor(Color.parseColor("#eeeeee"));
			}else{
				title_layout_allbrand.setBackgroundColor(Color.parseColor("#ffffff"));
			}
		}
	}

	private void noNetWhen() {
		// Hides both the list and the empty text so only the retry view is visible.
		mRelNoNetwrok.setVisibility(View.VISIBLE);
		goodsObjListView.setVisibility(View.GONE);
		blankView.setVisibility(View.GONE);

		// The retry listener is reinstalled on each call, replacing the previous one, and reloads
		// only once a network is available again.
		mView.findViewById(R.id.txtLoadAgain).setOnClickListener(
				new OnSingleClickListener() {

					@Override
					public void OnSingleClick(View v) {
						if (NetWorkUtils.checkNetState(mContext)) {
							mRelNoNetwrok.setVisibility(View.GONE);
							loadDataFromServer(true, true);
							shareByGoodsList();
						}
					}
				});
	}

	private void initClick() {
		// 分享按钮操作
		cartView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void OnSingleClick(View v) {
				// If the startup request has not stored share data yet, this tap only fetches it,
				// and since shareByGoodsList shares only when isHaveData was already true, the
				// share sheet opens on a later tap.
				if (isHaveData) {
					shares();
				} else {
					shareByGoodsList();
				}
			}
		});

		// 返回
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back first closes an open filter panel; the fragment is detached only when
				// noDetach reports that nothing was closed.
				if (!noDetach()) {
					if (coollocationDetail) {
						detach(false);
					} else {
						detach(mShowFootBar);
					}
				}
			}
		});
		all_choice_layout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// 点击筛选面板左侧的空白处时关闭面板
					if (event.getRawX() < (all_choice_layout.getWidth() - all_band_pop
							.getWidth())) {
						// Compares the raw screen x with the width of the strip left of the panel;
						// with a 1080px layout and a 960px panel, x below 120 closes it, and
						// returning true consumes every touch on the layer.
						dismissBrandPopupWindow(null);
					}

					break;
				default:
					break;
				}
				return true;
			}
		});

		goodsObjListView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				// isFirst false makes MyHandler use the lighter progress counter instead of the
				// full progress view.
				loadDataFromServer(false, true);
			}

			@Override
			public void onLoadMore() {
				loadDataFromServer(false, false);
			}
		});

		goodsObjAdapter = new GoodsObjAdapter(mContext);
		goodsObjListView.setAdapter(goodsObjAdapter);
		goodsObjListView
				.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(PLA_AdapterView<?> parent,
							View view, int position, long id) {
						// Guarded so a tap on an empty list opens nothing; the goods id is passed
						// as a string under "goodsid".
						if ((goodsObjArray != null) && (goodsObjArray.size() > 0)) {
							FragmentTransaction fragmentTransaction = mFragmentManager
									.beginTransaction();
							GoodsDetailFragment goodsDetailFragment = new GoodsDetailFragment();
							fragmentTransaction.setCustomAnimations(
									R.anim.out_from_right, R.anim.out_from_left,
									R.anim.in_from_left, R.anim.in_from_right);
							fragmentTransaction.add(R.id.main_content,
									goodsDetailFragment);
							Bundle bundle = new Bundle();
							bundle.putBoolean("hide_footbar", false);
							bundle.putBoolean("coollocationDetail",
									coollocationDetail);
							bundle.putString("goodsid",
									String.valueOf(goodsObjArray.get(position).getId()));
							goodsDetailFragment.setArguments(bundle);
							fragmentTransaction.commitAllowingStateLoss();
							// 发送广播隐藏FootBar
							Intent intent = new Intent(
									"com.siren.siren.hide.foot.bar");
							intent.putExtra("no_animation", true);// 不要动画
							mContext.sendBroadcast(intent);
						}
					}
				});

	}

	/**
	 * Restores every filter from the default_ snapshot, clears the price boxes, resets title and
	 * empty text, and requests the first 20 items with the default values, replacing the list.
	 */
	private void defaultLoad() {
		goodsMainGroupId = default_goodsMainGroupId;
		goodsGroupId = default_goodsGroupId;
		goodsDetailGroupId = default_goodsDetailGroupId;
		smallprice = default_smallprice;
		bigprice = default_bigprice;
		brandid = default_brandid;
		// Re-marks the brand row matching the restored brandid; Integer.parseInt requires brandid
		// to be numeric, which holds for "-1" and for ids from brand groups.
		if ((default_SourceDateList != null)
				&& (default_SourceDateList.size() > 0) && (mAdapter!=null)) {
			int len=SourceDateList.size();
			for (int i = 0; i < len; i++) {
				if (SourceDateList.get(i).getModel().getId()==Integer.parseInt(brandid)) {
					SourceDateList.get(i).setFalg(true);
				} else {
					SourceDateList.get(i).setFalg(false);
				}
			}
			mAdapter.notifyDataSetChanged();
		}
		sort = default_sort;
		mSource = default_source;
		words = default_words;
		keyword = default_keyword;
		topic = default_topic;
		
		// Clearing the boxes triggers the watchers, which write "0" to both prices, matching the
		// restored defaults.
		edt1.setText("");
		edt2.setText("");
		if (default_topic.equals("group")) {
			if (!StringUtil.isEmpty(goodsDetailGroup.getName())) {
				topicView.setText(goodsDetailGroup.getName());
			}

		} else if (default_topic.equals("search")) {
			if (!StringUtil.isEmpty(keyword)) {
				topicView.setText(keyword);
			}
		} else if (default_topic.equals("brand")) {
			if (!StringUtil.isEmpty(brandGroup.getTitle())) {
				topicView.setText(brandGroup.getTitle());
			}
		} else if (default_topic.equals("category_good")) {
			if (!StringUtil.isEmpty(mRightCat.getName())) {
				topicView.setText(mRightCat.getName());
			}
		} else if (default_topic.equals("conver")) {
			if (!StringUtil.isEmpty(mConver.getTitle())) {
				topicView.setText(mConver.getTitle().toString().trim());
			}
		} else if (default_topic.equals("theme")) {
			if (!StringUtil.isEmpty(mThemeModel.getTitle())) {
				topicView.setText(mThemeModel.getTitle().toString().trim());
			}
		}

		if (default_topic.equals("group")) {
			blankView.setText("此分类暂无商品");
		} else if (default_topic.equals("search")) {
			blankView.setText("找不到和您查询相符的商品");
			brandList.setVisibility(View.VISIBLE);
		} else if (default_topic.equals("brand")) {
			blankView.setText("此品牌暂无商品");
		} else if (default_topic.equals("category_good")) {
			blankView.setText("此分类暂无商品");
		} else if (default_topic.equals("theme")) {
			blankView.setText("暂无商品");
		} else if (default_topic.equals("conver")) {
			blankView.setText("此分类暂无商品");
		} else {
			brandList.setVisibility(View.VISIBLE);
		}
		
		// Each request uses offset 0, page size 20 and MyHandler(true, true), so the full progress
		// view shows and the current list is cleared.
		istoTop = true;
		if (default_topic.equals("group")) {
			RequestHelper.getGoodsGroupItems(mContext, goodsMainGroup.getId(),
					goodsGroup.getId(), goodsDetailGroup.getId(), 0, 20, new MyHandler(true, true));
		} else if (default_topic.equals("search")) {
			RequestHelper.search(mContext, default_keyword, default_brandid, default_smallprice,
					default_bigprice, default_sort, 0, 20, new MyHandler(true, true));
		} else if (default_topic.equals("brand")) {
			RequestHelper.getBrandGoods(mContext,
					Integer.parseInt(default_brandid), 0, 20, default_smallprice,
					default_bigprice, default_sort, new MyHandler(true, true));
		} else if (default_topic.equals("conver")) {
			RequestHelper.getGoodsList(mContext, default_goodsMainGroupId, default_goodsGroupId,
					default_goodsDetailGroupId, 0, 20, default_sort, default_brandid, default_smallprice, default_bigprice,
					new MyHandler(true, true));
		} else if (default_topic.equals("category_good")) {
			RequestHelper.getGoodsList(mContext, default_goodsMainGroupId, default_goodsGroupId,
					default_goodsDetailGroupId, 0, 20, default_sort, default_brandid,
					default_smallprice, default_bigprice,
					new MyHandler(true, true));
		} else if (default_topic.equals("theme")) {
			RequestHelper.getGoodsList(mContext, default_goodsMainGroupId, default_goodsGroupId,
					default_goodsDetailGroupId, 0, 20, default_sort, default_brandid,
					default_smallprice, default_bigprice,
					new MyHandler(true, true));
		}
	}

	private void getBrandData() {
		// Brands are requested only while the cached list is empty: with no category set, all
		// brand groups are fetched, otherwise the brands of that category are fetched and
		// converted to BrandGroup.
		if(null==brandGroupArray || brandGroupArray.size()<=0){
			if (("-1".equals(goodsMainGroupId) && ("-1".equals(goodsGroupId)) && ("-1".equals(goodsDetailGroupId)))) {
				RequestHelper.getBrandgroup(mContext, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						// Both handlers raise the panel progress count in onStart and lower it in
						// onFinish, keeping the two calls paired.
						progress_layout_brand.increaseProgressRef();
					}

					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							// RetCode 0 marks success; any other code is passed to
							// CommUtils.makeToast.
							int retCode = jn.findValue("RetCode").asInt();
							if (retCode == 0) {
								JsonNode brandGroupListJn = jn
										.findValue("brand_group_list");
								BrandGroup[] resultArray = om.readValue(
										brandGroupListJn.toString(),
										BrandGroup[].class);
								brandGroupArray.clear();
								// Null entries in the parsed array are skipped, so they never
								// reach filledData.
								for (BrandGroup brandGroup : resultArray) {
									if (brandGroup != null) {
										brandGroupArray.add(brandGroup);
									}
								}
								// Built only after a successful response; on failure the panel
								// stays without a brand list and the next opening requests again.
								initViewsBrandList();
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
						progress_layout_brand.decreaseProgressRef();
					}
				});
			} else {
				RequestHelper.getBrandByCatId(mContext, goodsMainGroupId, goodsGroupId,
						goodsDetailGroupId, new AsyncHttpResponseHandler() {

							@Override
							public void onStart() {
								progress_layout_brand.increaseProgressRef();
							}

							@Override
							public void onSuccess(String response) {
								try {
									ObjectMapper om = new ObjectMapper();
									JsonNode jn = om.readTree(response);
									int retCode = jn.findValue("RetCode")
											.asInt();
									if (retCode == 0) {
										JsonNode itemsJn = jn.findValue("items");
										BrandModel[] resultArray = om.readValue(
												itemsJn.toString(),
												BrandModel[].class);

										// An empty or null item array shows the no-results text
										// and leaves the brand list unbuilt; the text is hidden
										// only once brands arrive.
										if (null != resultArray
												&& resultArray.length > 0) {
											if (resultArray.length > 0) {
												tvNofriends.setVisibility(View.GONE);
												brandGroupArray.clear();
												int len=resultArray.length;
												for (int i = 0; i < len; i++) {
													// Each BrandModel is copied into a BrandGroup with
													// its id as int, title and picture, so filledData
													// handles both responses the same way.
													brandGroupArray.add(new BrandGroup(Integer
															.valueOf(resultArray[i].getId()).intValue(),
															resultArray[i].getTitle(),
															resultArray[i].getPic()));
												}
												initViewsBrandList();
											}
										} else {
											tvNofriends.setVisibility(View.VISIBLE);
										}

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
								progress_layout_brand.decreaseProgressRef();
							}
						});
			}
		}
	}

	/**
	 * isHeader chooses the offset: 0 to reload, otherwise the count already shown, so with 40
	 * items loaded a load-more asks for 20 items from offset 40. The group topic uses the
	 * serialized ids and sends no sort, price or brand filter.
	 */
	private void loadDataFromServer(boolean isFirst, boolean isHeader) {
		int offset = 0;
		if (!isHeader) {
			offset = goodsObjArray.size();
		}
		if (topic.equals("group")) {
			RequestHelper.getGoodsGroupItems(mContext, goodsMainGroup.getId(),
					goodsGroup.getId(), goodsDetailGroup.getId(), offset, 20,
					new MyHandler(isFirst, isHeader));
		} else if (topic.equals("search")) {
			RequestHelper.search(mContext, keyword, brandid, smallprice,
					bigprice, sort, offset, 20, new MyHandler(isFirst, isHeader));
		} else if (topic.equals("brand")) {
			RequestHelper.getBrandGoods(mContext, Integer.parseInt(brandid),
					offset, 20, smallprice, bigprice, sort,
					new MyHandler(isFirst, isHeader));
		} else if (topic.equals("conver")) {
			RequestHelper.getGoodsList(mContext, goodsMainGroupId,
					goodsGroupId, goodsDetailGroupId, offset, 20, sort,
					brandid, smallprice, bigprice,
					new MyHandler(isFirst, isHeader));
		} else if (topic.equals("category_good")) {
			RequestHelper.getGoodsList(mContext, goodsMainGroupId,
					goodsGroupId, goodsDetailGroupId, offset, 20, sort,
					brandid, smallprice, bigprice,
					new MyHandler(isFirst, isHeader));
		} else if (topic.equals("theme")) {
			RequestHelper.getGoodsList(mContext, goodsMainGroupId,
					goodsGroupId, goodsDetailGroupId, offset, 20, sort,
					brandid, smallprice, bigprice,
					new MyHandler(isFirst, isHeader));
		}
	}

	// 自提件
	private void checkZiTj(String idsStr, final List<GoodsObj> resultArray) {
		// Raises the progress count for a second request: the comma-separated ids are checked,
		// ZiTi fields are copied onto the goods with the same id, and the items are then appended
		// to the shown list.
		mProgressLayoutView.increaseProgressRef();
		RequestHelper.checkZiTi(mContext, idsStr, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						JsonNode itemsJn = jn.findValue("ziti");
						List<ZiTi> ztArray = om.readValue(
								itemsJn.toString(),
								new TypeReference<List<ZiTi>>() {
								});

						if (ztArray != null) {
							for (int k = 0; k < ztArray.size(); k++) {
								for (int g = 0; g < resultArray.size(); g++) {
									// Each ZiTi entry updates the first goods item with a matching
									// product id and stops scanning; items without a match keep
									// their parsed values.
									if (resultArray.get(g).getId() == ztArray
											.get(k).getPro_id()) {
										resultArray.get(g).setZt(
												ztArray.get(k).getZt());
										resultArray.get(g).setIs_cx_stime(
												ztArray.get(k).getIs_cx_stime());
										resultArray.get(g).setIs_cx_etime(
												ztArray.get(k).getIs_cx_etime());
										resultArray.get(g).setIs_cx_price(
												ztArray.get(k).getIs_cx_price());
										resultArray.get(g).setIs_cx_number(
												ztArray.get(k).getIs_cx_number());
										break;
									}
								}
							}
						}
						
						// Items reach the adapter only here, so a page appears after both requests
						// succeed; with a non-zero RetCode the page is dropped but the visibility
						// below is still updated.
						goodsObjArray.addAll(resultArray);
						goodsObjAdapter.notifyDataSetChanged();
					}
					
					// Switches between list and empty text from the accumulated list size, not
					// from this page.
					if (goodsObjArray.isEmpty()) {
						goodsObjListView.setVisibility(View.GONE);
						blankView.setVisibility(View.VISIBLE);
					}else{
						goodsObjListView.setVisibility(View.VISIBLE);
						blankView.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				mProgressLayoutView.decreaseProgressRef();
			}
		});
	}

	public void makeToast(int retCode) {

		// Codes 60 and 23 only show the empty text; any other code fetches its message from the
		// server, and onFinish shows the empty text whether or not that lookup succeeds.
		if (retCode == 60 || retCode == 23) {
			goodsObjListView.setVisibility(View.GONE);
			blankView.setVisibility(View.VISIBLE);
		} else {
			RequestHelper.getErrorCodeMessage(mContext, retCode,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							try {
								ObjectMapper om = new ObjectMapper();
								JsonNode jn = om.readTree(response);
								int retCode = jn.findValue("RetCode").asInt();
								if (retCode == 0) {
									String message = jn.findValue("message")
											.asText();
									CommUtils.makeToast(mContext, message);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFinish() {
							goodsObjListView.setVisibility(View.GONE);
							blankView.setVisibility(View.VISIBLE);
						}

					});
		}
	}

	private void xiajias() {
		// Non-cancellable dialog whose only button detaches this fragment with the same foot-bar
		// rule as the back button.
		Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle("商品已下架或记录不存在");
		dialog.setNegativeButton("返回", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (coollocationDetail) {
					detach(false);
				} else {
					detach(mShowFootBar);
				}
				dialog.dismiss();
			}
		});

		dialog.setCancelable(false);
		dialog.show();
	}

	// 跳转到登录
	public void goToLogin() {
		// Request code 156 is matched in onActivityResult to replay the favourite tap after login.
		Intent intent = new Intent(mContext, LoginActivity.class);
		startActivityForResult(intent, 156);
	}

	private void updateFavGoods(final GoodsObj goodsObj,
			final ImageView isfavoriteView, final TextView likenumView) {
		// When not logged in, the tap only opens login; the target was stored in the m- fields by
		// the adapter so onActivityResult can repeat it.
		if (!CommUtils.isLogin(mContext)) {
			goToLogin();
		} else {
			// Favourite state 0 sends an add and 1 a remove; any other value does nothing.
			if (goodsObj.getIsfavorite() == 0) {
				RequestHelper.addFavGoods(mContext, goodsObj.getId(),
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String response) {
								try {
									ObjectMapper om = new ObjectMapper();
									int retCode = om.readTree(response).findValue("RetCode").asInt();
									if (retCode == 0) {
										// The model, icon and count change only after RetCode 0,
										// so a failed call leaves the row as it was.
										goodsObj.setIsfavorite(1);
										isfavoriteView.setImageResource(R.drawable.mogou_like2);
										goodsObj.setLikenum(goodsObj.getLikenum() + 1);
										// Only the text is updated; whether the count is visible
										// stays as getView last set it.
										likenumView.setText(String.valueOf(goodsObj.getLikenum()));
									} else {
										CommUtils.makeToast(mContext, retCode);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Throwable error,
									String content) {
								CommUtils.makeToast(mContext, "网络连接失败");
							}
						});
			} else if (goodsObj.getIsfavorite()
					== 1) {
				RequestHelper.removeFavGoods(mContext, goodsObj.getId(),
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String response) {
								try {
									ObjectMapper om = new ObjectMapper();
									int retCode = om.readTree(response).findValue("RetCode").asInt();
									if (retCode == 0) {
										goodsObj.setIsfavorite(0);
										isfavoriteView.setImageResource(R.drawable.mogou_like1);
										goodsObj.setLikenum(goodsObj.getLikenum() - 1);
										likenumView.setText(String.valueOf(goodsObj.getLikenum()));
									} else {
										CommUtils.makeToast(mContext, retCode);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Throwable error,
									String content) {
								CommUtils.makeToast(mContext, "网络连接失败");
							}
						});
			}
		}
	}

	/**
	 * Last row whose heart was tapped, kept for replaying updateFavGoods after a successful login.
	 */
	private GoodsObj mGoodsObj;
	private ImageView mIsfavoriteView;
	private TextView mLikenumView;

	/**
	 * Renders goodsObjArray rows with a view holder; getItem and getItemId both return the
	 * position, so callers index goodsObjArray themselves.
	 */
	private class GoodsObjAdapter extends BaseAdapter {
		private Context context;

		public GoodsObjAdapter(Context ctx) {
			// The application context is kept for inflating, so the adapter holds no reference to
			// the activity.
			this.context = ctx.getApplicationContext();
		}

		@Override
		public int getCount() {
			return goodsObjArray.size();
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
			final GViewHolder holder;
			if (convertView == null) {
				holder = new GViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.goods_obj, null, false);
				holder.picView = (ScaleImageView) convertView
						.findViewById(R.id.pic);
				holder.brandView = (TextView) convertView
						.findViewById(R.id.brand);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.tvTitle);
				holder.cx_tab = (TextView) convertView
						.findViewById(R.id.cx_tab);
				holder.tvCXPrice = (TextView) convertView
						.findViewById(R.id.tvCXTab);
				holder.tvPrice = (TextView) convertView
						.findViewById(R.id.tvPrice);
				holder.tvZiTi = convertView.findViewById(R.id.ivZiTi);
				// 期孔小桃心
				holder.isfavoriteLayoutView = (LinearLayout) convertView
						.findViewById(R.id.isfavorite_layout);
				holder.isfavoriteView = (ImageView) convertView
						.findViewById(R.id.isfavorite);
				holder.likenumView = (TextView) convertView
						.findViewById(R.id.likenum_tv);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.tvTitle);
				holder.image_try_on = (ImageView) convertView
						.findViewById(R.id.image_try_on);
				holder.ivHaiTao = convertView.findViewById(R.id.ivHaiTao);
				// ******* end *******
				convertView.setTag(holder);
			} else {
				holder = (GViewHolder) convertView.getTag();
			}

			// Views are recycled, so every branch below sets both the visible and the hidden
			// state; otherwise a recycled row would keep the previous item's badges.
			final GoodsObj goodsObj = goodsObjArray.get(position);

			if (goodsObj.getIs_baoshui()== 1) {
				holder.ivHaiTao.setVisibility(View.VISIBLE);
			} else {
				holder.ivHaiTao.setVisibility(View.GONE);
			}

			// ============================
			holder.picView.setImageRatio(3, 4);
			// Ratio 3 by 4 is set before loading so the image keeps that shape while it loads.
			ImageLoaderUtil.loadNetImage(goodsObj.getPic(), holder.picView);
			holder.brandView.setText(goodsObj.getBrand());
			holder.titleView.setText(StringUtils.ToDBC(goodsObj.getTitle()));
			holder.tvPrice.setText("￥"
					+ CommUtils.getPriceString(goodsObj.getPrice().doubleValue()));
			// 如果有限时特惠
			if ((goodsObj.getIs_cx_price() > 0)
					&& (goodsObj.getIs_cx_number() > 0)) {
				// A promotion needs both a positive promo price and a positive promo count; then
				// the normal price is struck through and greyed and the promo price shown.
				holder.tvPrice.getPaint().setFlags(holder.tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				holder.tvPrice.setTextColor(Color.parseColor("#9A9A9A"));
				holder.tvCXPrice.setVisibility(View.VISIBLE);
				holder.cx_tab.setVisibility(View.VISIBLE);
				holder.tvCXPrice.setText("￥"
						+ CommUtils.getPriceString(goodsObj.getIs_cx_price()));
			} else {
				// The strike flag is cleared explicitly because a recycled view may still carry it
				// from a promoted item.
				holder.tvPrice.getPaint().setFlags(
						holder.tvPrice.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
				holder.cx_tab.setVisibility(View.GONE);
				holder.tvCXPrice.setVisibility(View.GONE);
				holder.tvPrice.setTextColor(Color.parseColor("#141414"));
			}
			holder.image_try_on.setVisibility(View.GONE);
			if (goodsObj.getZt() == 1) {
				holder.tvZiTi.setVisibility(View.VISIBLE);
			} else {
				holder.tvZiTi.setVisibility(View.GONE);
			}

			// ********期孔小桃心********
			if (goodsObj.getIsfavorite() == 0) {
				holder.isfavoriteView.setImageResource(R.drawable.mogou_like1);
			} else if (goodsObj.getIsfavorite() == 1) {
				holder.isfavoriteView.setImageResource(R.drawable.mogou_like2);
			}
			// Like counts below 5 are hidden; for example 4 likes shows only the heart, 5 shows
			// "5".
			if (goodsObj.getLikenum() < 5) {
				holder.likenumView.setVisibility(View.GONE);
			} else {
				holder.likenumView.setVisibility(View.VISIBLE);
				holder.likenumView.setText(String.valueOf(goodsObj.getLikenum()));
			}
			holder.isfavoriteLayoutView
					.setOnClickListener(new OnSingleClickListener() {
						@Override
						public void OnSingleClick(View v) {
							// The tapped row is stored before the call so a login triggered inside
							// updateFavGoods can replay it.
							mGoodsObj = null;
							mIsfavoriteView = null;
							mLikenumView = null;
							mGoodsObj = goodsObj;
							mIsfavoriteView = holder.isfavoriteView;
							mLikenumView = holder.likenumView;
							updateFavGoods(goodsObj, holder.isfavoriteView, holder.likenumView);
						}
					});
			// ********期孔小桃心end***********

			return convertView;
		}

		private class GViewHolder {
			ScaleImageView picView;
			TextView brandView;
			TextView titleView;
			TextView cx_tab;
			TextView tvCXPrice;
			TextView tvPrice;
			View tvZiTi;
			ImageView image_try_on;
			// 期孔小桃心
			LinearLayout isfavoriteLayoutView;
			ImageView isfavoriteView;
			TextView likenumView;
			View ivHaiTao;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * isFirst selects the full progress view or the lighter layout counter, and isHeader selects
	 * clearing versus appending and which pull control to stop; onStart and onFinish use the same
	 * choice so counts stay balanced.
	 */
	private class MyHandler extends AsyncHttpResponseHandler {
		private boolean isFirst;
		private boolean isHeader;

		public MyHandler(boolean isFirst, boolean isHeader) {
			this.isFirst = isFirst;
			this.isHeader = isHeader;
		}

		@Override
		public void onStart() {
			if (isFirst) {
				mProgressLayoutView.increaseProgressRef();
			} else {
				mProgressLayoutView.increaseProgressLayoutRef();
			}
		}

		@Override
		public void onSuccess(String response) {
			try {
				ObjectMapper om = new ObjectMapper();
				JsonNode jn = om.readTree(response);
				int retCode = jn.findValue("RetCode").asInt();
				if (retCode == 0) {
					JsonNode itemsJn = jn.findValue("items");
					List<GoodsObj> resultArray = om.readValue(
							itemsJn.toString(),new TypeReference<List<GoodsObj>>() {});
					// The list is cleared before the new items arrive through checkZiTj, and the
					// adapter is told at once so it never reads positions that no longer exist.
					if (isHeader) {
						goodsObjArray.clear();
						goodsObjAdapter.notifyDataSetChanged();
					}
					
					if (resultArray != null && resultArray.size() > 0) {
						// Ids are joined with a trailing comma that is then removed; items 11, 12
						// and 13 give "11,12,13".
						StringBuffer ids = new StringBuffer();
						for (int k = 0; k < resultArray.size(); k++) {
							ids.append(resultArray.get(k).getId() + ",");
						}
						ids.deleteCharAt(ids.length()-1);
						checkZiTj(ids.toString(), resultArray);
					} else {
						// An empty page on load-more only shows a toast; on a header load it shows
						// the empty text, since the list was just cleared.
						if (!isHeader) {
							CommUtils.makeToast(mContext, "没有更多了!");
						} else {
							goodsObjListView.setVisibility(View.GONE);
							blankView.setVisibility(View.VISIBLE);
						}
					}
				} else {
					// Non-zero codes go to this class's makeToast, which also switches to the
					// empty text.
					makeToast(retCode);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			// A failure with nothing shown falls back to the retry view; with items already shown
			// only a toast appears and the list stays.
			if (goodsObjArray.size() == 0) {
				noNetWhen();
			} else {
				CommUtils.makeToast(mContext, "网络连接失败");
			}
		}

		@Override
		public void onFinish() {
			if (isHeader) {
				goodsObjListView.stopRefresh();
			} else {
				goodsObjListView.stopLoadMore();
			}
			if (isFirst) {
				mProgressLayoutView.decreaseProgressRef();
			} else {
				mProgressLayoutView.decreaseProgressLayoutRef();
			}
			// toTop is called only when there are items to show.
			if ((goodsObjArray != null) && (goodsObjArray.size() > 0)) {
				toTop();
			}
		}
	}

	private void showBrandPopupWindow(AnimationListener animationListener) {
		// Shows the panel and fades in the dim layer over 400ms; the brand request starts only
		// when the opening animation ends.
		all_band_pop.setVisibility(View.VISIBLE);
		setBackgroundBlack(all_choice_layout, 0);
		all_band_pop.clearAnimation();
		Animation animation = AnimationUtils.loadAnimation(mContext,R.anim.filter_in);
		all_band_pop.setAnimation(animation);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				getBrandData();// 下载品牌
			}
		});
	}

	private void dismissBrandPopupWindow(AnimationListener animationListener) {
		// The panel is hidden as soon as the animation is set, the dim layer fades out and then
		// hides, and the keyboard is hidden once the panel animation ends.
		all_band_pop.clearAnimation();
		Animation animation = AnimationUtils.loadAnimation(mContext,R.anim.filter_out);
		all_band_pop.setAnimation(animation);
		all_band_pop.setVisibility(View.GONE);
		setBackgroundBlack(all_choice_layout, 1);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
			}
		});
	}

	// 处理back键
	public boolean noDetach() {
		// Returns true when back was used to close the filter panel, so the caller must not
		// detach.
		boolean hasAnimation = false;
		if (all_band_pop.getVisibility()==View.VISIBLE) {
			dismissBrandPopupWindow(null);
			hasAnimation = true;
		}
		return hasAnimation;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; only a successful login replays the stored favourite tap.
		if ((requestCode == 156) && (resultCode == -1)) {
			updateFavGoods(mGoodsObj, mIsfavoriteView, mLikenumView);
		}
	}

	public void setBackgroundBlack(final View view, int what) {// 动画处理
		// 0 makes the view visible and fades it in over 400ms; 1 fades it out and sets it GONE
		// when the fade ends; other values do nothing.
		switch (what) {
		case 0:
			view.setVisibility(View.VISIBLE);
			AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
			alphaAnimation.setDuration(400);
			view.startAnimation(alphaAnimation);
			break;
		case 1:
			AlphaAnimation alphaAnimation1 = new AlphaAnimation(1, 0);
			alphaAnimation1.setDuration(400);
			alphaAnimation1
					.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							view.setVisibility(View.GONE);
						}
					});
			view.startAnimation(alphaAnimation1);
			break;
		}
	}

	// ******************************************品牌 list***************************

	private void initViewsBrandList() {

		// Rebuilds the letter sidebar, the item click, the all-brands header, the adapter and the
		// sticky-header scroll handling from brandGroupArray on each call.
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// The touched letter is mapped to its first row; rows are then scrolled so that
				// row is at the top.
				int position = mAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					mSortListView.setSelection(position);
				}
			}
		});
		mSortListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The click position indexes SourceDateList because the adapter was built on it;
				// all rows are unmarked, this one marked and the all-brands header turned plain,
				// but no request is sent until OK.
				GroupMemberBean model = (GroupMemberBean) mAdapter.getItem(position);

				brandid = String.valueOf(model.getModel().getId());
				model.getModel().getTitle();
				if (SourceDateList != null && SourceDateList.size() > 0) {
					int len=SourceDateList.size();
					for (int i = 0; i < len; i++) {
						SourceDateList.get(i).setFalg(false);
					}
				}
				// 当前选中的变色
				SourceDateList.get(position).setFalg(true);
				title_layout_allbrand.setBackgroundColor(Color.parseColor("#ffffff"));
				mAdapter.notifyDataSetChanged();

			}
		});

		// filledData marks the row whose id equals the current brandid, so a reopened list shows
		// the chosen brand.
		SourceDateList = filledData(brandGroupArray);// 品牌列表

		Collections.sort(SourceDateList, pinyinComparator);

		// A non-empty result refreshes the default copy and shows the all-brands header; an empty
		// result hides it.
		if (null != SourceDateList && SourceDateList.size() > 0) {
			default_SourceDateList.clear();
			default_SourceDateList.addAll(SourceDateList);
			
			title_layout_allbrand.setVisibility(View.VISIBLE);
			title_layout_allbrand.setText("全部品牌");
			title_layout_allbrand.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Choosing all brands sets brandid to "-1" and unmarks every row, again
					// without sending a request.
					brandid = "-1";
					title_layout_allbrand.setBackgroundColor(Color.parseColor("#eeeeee"));
					if (null != SourceDateList && SourceDateList.size() > 0) {
						int len=SourceDateList.size();
						for (int i = 0; i < len; i++) {
							SourceDateList.get(i).setFalg(false);
						}
						mAdapter.notifyDataSetChanged();
					}
				}
			});
		} else {
			title_layout_allbrand.setVisibility(View.GONE);
		}

		mAdapter = new SortGroupMemberAdapter(mContext, SourceDateList);
		mSortListView.setAdapter(mAdapter);

		mSortListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				MarginLayoutParams mp;
				// Sections are first-letter char codes; the floating title shows the letter of the
				// first visible row whenever that row changes.
				int currentSection = getSectionForPosition(firstVisibleItem);
				int nextSection = getSectionForPosition(firstVisibleItem + 1);
				int nextSecPosition = getPositionForSection(+nextSection);
				if (firstVisibleItem != lastFirstVisibleItem) {
					mp = (MarginLayoutParams) titleLayout.getLayoutParams();
					mp.topMargin = 0;
					titleLayout.setLayoutParams(mp);
					GroupMemberBean section = SourceDateList
							.get(getPositionForSection(currentSection));
					title_brand.setText(section.getSortLetters());
				}
				// 下一分组的标题到达顶部时把当前标题推上去
				if (nextSecPosition == firstVisibleItem + 1) {
					// When the next section starts on the second visible row and the first row's
					// bottom is above the header height, the header is pushed up by the
					// difference; with a 60px header and a bottom of 45 the top margin becomes
					// -15.
					View childView = view.getChildAt(0);
					if (childView != null) {
						int titleHeight = titleLayout.getHeight();
						int bottom = childView.getBottom();
						mp = (MarginLayoutParams) titleLayout.getLayoutParams();

						if (bottom < titleHeight) {
							float pushedDistance = bottom - titleHeight;
							mp.topMargin = (int) pushedDistance;
							titleLayout.setLayoutParams(mp);
						} else {
							if (mp.topMargin != 0) {
								mp.topMargin = 0;
								titleLayout.setLayoutParams(mp);
							}
						}
					}
				}
				lastFirstVisibleItem = firstVisibleItem;
			}
		});
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the char code of the row's sort letter, for example 77 for "M"; the last row and
		// any position beyond it give 0.
		return position < SourceDateList.size() - 1 ? SourceDateList.get(
				position).getSortLetters().charAt(0) : 0;
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Linear scan for the first row whose upper-cased sort letter matches; with no match it
		// returns 0, so a letter without rows selects the top row.
		String sortStr;
		for (int i = 0; i < SourceDateList.size(); i++) {
			sortStr = SourceDateList.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return 0;
	}

	/**
	 * 为ListView填充数据
	 */
	private List<GroupMemberBean> filledData(List<BrandGroup> date) {
		// Turns each brand into a row with its name and model, a sort letter from the first pinyin
		// character of its title, and a flag set when its id equals brandid; substring(0, 1)
		// requires a non-empty pinyin string.
		List<GroupMemberBean> mSortList = new ArrayList<GroupMemberBean>();

		int len=date.size();
		for (int i = 0; i < len; i++) {
			GroupMemberBean sortModel = new GroupMemberBean();
			sortModel.setName(date.get(i).getTitle());
			String pinyin = characterParser.getSelling(date.get(i).getTitle());
			String sortString = pinyin.substring(0, 1).toUpperCase();
			sortModel.setModel(date.get(i));

			if (date.get(i).getId() == Integer.parseInt(brandid)) {
				sortModel.setFalg(true);
			} else {
				sortModel.setFalg(false);
			}

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				// A-Z letters are kept, anything else is filed under "#".
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			// Names beginning with this character are filed under "M" whatever the converted
			// letter was.
			if (sortModel.getName().startsWith("魅")) {
				sortModel.setSortLetters("M");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	// 排序的时候请空商品数据
	public void sortListView() {
		// Reloads from offset 0 with the current sort, price and brand, replacing the list; the
		// group topic has no branch here, so sort and filter taps send no request for it.
		istoTop =   true;
		if (topic.equals("brand")) {
			RequestHelper.getBrandGoods(mContext, Integer.valueOf(brandid), 0, 20, smallprice,
					bigprice, sort, new MyHandler(true,true));
		} else if (topic.equals("conver")) {
			RequestHelper.getGoodsList(mContext, goodsMainGroupId, goodsGroupId,
					goodsDetailGroupId, 0, 20, sort, brandid, smallprice, bigprice,
					new MyHandler(true, true));
		} else if (topic.equals("search")) {
			RequestHelper.search(mContext, keyword, brandid, smallprice, bigprice, sort, 0, 20,
					new MyHandler(true, true));
		} else if (topic.equals("category_good")) {
			RequestHelper.getGoodsList(mContext, goodsMainGroupId, goodsGroupId,
					goodsDetailGroupId, 0, 20, sort, brandid, smallprice, bigprice,
					new MyHandler(true, true));
		} else if (topic.equals("theme")) {
			RequestHelper.getGoodsList(mContext, goodsMainGroupId, goodsGroupId,
					goodsDetailGroupId, 0, 20, sort, brandid, smallprice, bigprice,
					new MyHandler(true, true));
		}

	}

	public void btnOkListView() {
		// Reads the boxes directly rather than trusting the watcher values, mapping blank to "0".
		smallprice = (edt1.getText().toString().trim().equals("") ? "0" :edt1.getText().toString().trim());
		bigprice = (edt2.getText().toString().trim().equals("") ? "0" : edt2.getText().toString().trim());

		// Text that does not parse as a double becomes "0"; for example "abc" and "50" give the
		// range 0 to 50.
		try {
			Double.valueOf(smallprice).doubleValue();
		}catch (Exception e) {
			smallprice = "0";
		}
		
		try {
			Double.valueOf(bigprice).doubleValue();
		}catch (Exception e) {
			bigprice = "0";
		}
		
		// A minimum above the maximum is rejected and the panel stays open; because a blank
		// maximum reads as 0, entering only a minimum such as 10 is rejected too.
		if (Double.parseDouble(smallprice) > Double
				.parseDouble(bigprice)) {
			CommUtils.makeToast(mContext, "请填写正确的价格区间");
		} else {
			sortListView();
			// When a brand other than the starting one is chosen, the title shows that brand's
			// name, taken from the first row with the same id.
			if (!brandid .equals( default_brandid)) {
				if (null!=SourceDateList&&SourceDateList.size()>0) {
					List<GroupMemberBean>lp=Linq4j.asEnumerable(SourceDateList).where(new Predicate1<GroupMemberBean>() {

						@Override
						public boolean apply(GroupMemberBean groupMemberBean) {
							return groupMemberBean.getModel().getId()==Integer.parseInt(brandid);
						}
					}).toList();
					if (lp!=null&&lp.size()>0) {
						topicView.setText(lp.get(0).getName());
					}
				}
			}
			// The panel closes only after a valid range has been sent.
			dismissBrandPopupWindow(null);
		}
	}

	private void toTop() {
	}

	// ******************************************分享*******************************************
	private void shareByGoodsList() {
		// Asks for share data for mSource and words; path is used so missing fields read as empty
		// text instead of null, and any parse error is swallowed.
		RequestHelper.getShareUrlByGoodsList(mContext, mSource, words,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							int retCode = jn.path("RetCode").asInt();
							errorMessage = jn.path("message").asText();
							JsonNode data = jn.path("data");
							if (retCode == 0) {
								// data counts as present unless its text is empty; textual nodes
								// are compared by value, others by their JSON form.
								if (!"".equals(data.isTextual() ? data.asText() : data.toString())) {
									// 没有分享数的情况是 data 没有返数据的

									JsonNode jns = om
											.readTree(data.toString());
									share_title = jns.path("title").asText();
									share_content = jns.path("content")
											.asText();
									share_url = jns.path("url").asText();
									share_img = jns.path("img").asText();
									// Shares at once only on a repeat fetch, such as one started
									// by the cart button after earlier data; the startup fetch
									// just stores the values.
									if (isHaveData) {
										shares();
									}
									isHaveData = true;

								} else {
									// An empty data block is reported only after data had been
									// seen before, so the startup fetch stays silent.
									if (isHaveData) {
										CommUtils.makeToast(mContext,
												errorMessage);
									}
								}

							} else {
								CommUtils.makeToast(mContext, retCode);
							}
						} catch (Exception e) {

						}

					}

					@Override
					public void onFailure(Throwable error) {

					}

					@Override
					public void onFinish() {

					}
				});
	}

	private void shares() {

		// A missing image is replaced by a fixed logo so the share always carries one; the image
		// view and progress view are passed to ShareUtils with the stored texts and URL.
		if (StringUtil.isEmpty(share_img)) {
			share_img = "http://shop.example/Tpl/default/images/view/logo.png";
		}

		ImageView imageView = (ImageView) mView.findViewById(R.id.iv_down_image);
		ShareUtils.share(imageView, mProgressLayoutView, mContext, share_title, share_img,
				share_url, share_content);
	}

	// *********************************************************************************
}
