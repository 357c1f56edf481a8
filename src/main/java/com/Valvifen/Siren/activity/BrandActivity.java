/*
 * Shows brand groups fetched from the server as a grid of images and opens GoodsObjActivity with
 * the tapped group. onCreate builds the shared image options, wires the views in initView, then
 * calls loadDataFromServer, which replaces brandGroupArray and notifies the adapter. The adapter
 * reads that list and the options to load each picture. Pause and resume are reported to
 * MobclickAgent, and leaving uses the same transition as opening a goods screen.
 */
package com.Valvifen.Siren.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.Valvifen.Siren.Models.BrandGroup;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

public class BrandActivity extends Activity {
	private ProgressLayoutView progressLayoutView = null;
	private DisplayImageOptions options = null;

	private ArrayList<BrandGroup> brandGroupArray = new ArrayList<BrandGroup>();
	private BrandGroupAdapter brandGroupAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_activity);

		// One placeholder covers loading, an empty URI and a failed load. Pictures fade in over
		// 300 ms and are cached in memory and on disk, so rebinding a recycled cell does not fetch
		// the image again.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_pic)
				.showImageForEmptyUri(R.drawable.default_pic)
				.showImageOnFail(R.drawable.default_pic)
				.displayer(new FadeInBitmapDisplayer(300)).cacheInMemory(true)
				.cacheOnDisc(true).build();

		// initView must come first because loadDataFromServer uses the progressLayoutView it
		// assigns.
		initView();
		loadDataFromServer();
	}

	private void loadDataFromServer() {
		progressLayoutView.increaseProgressRef();
		RequestHelper.getBrandgroup(this, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					// RetCode 0 replaces the list with brand_group_list; other codes are shown
					// through makeToast's int overload. A parse failure is printed and reported
					// with the same network-failure toast as a failed request.
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						// 读取brandgroup
						JsonNode jsonNode = jn.findValue("brand_group_list");
						BrandGroup[] resultArray = om.readValue(
								jsonNode.toString(), BrandGroup[].class);

						brandGroupArray.clear();
						for (BrandGroup brandGroup : resultArray) {
							brandGroupArray.add(brandGroup);
						}
						brandGroupAdapter.notifyDataSetChanged();
					} else {
						CommUtils.makeToast(BrandActivity.this, retCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommUtils.makeToast(BrandActivity.this, "网络连接失败");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(BrandActivity.this, "网络连接失败");
			}

			@Override
			public void onFinish() {
				// Runs after either success or failure, balancing the increase made at the start
				// of the request.
				progressLayoutView.decreaseProgressRef();
			}

		});
	}

	private void initView() {
		ImageButton backView = (ImageButton) findViewById(R.id.back);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Width for four columns with five margins, one at each edge and three between them. On a
		// 1080-pixel screen with a 20-pixel margin this is (1080 - 100) / 4 = 245.
		int backgroundWidth = (int) ((CommUtils.getDeviceWidth(this) - 5 * getResources()
				.getDimension(R.dimen.margin_normal)) / 4);

		GridView brandGroupGridView = (GridView) findViewById(R.id.brand_group_grid);
		brandGroupAdapter = new BrandGroupAdapter(this, backgroundWidth);
		brandGroupGridView.setAdapter(brandGroupAdapter);
		brandGroupGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(BrandActivity.this,
						GoodsObjActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("topic", "brand");
				// BrandGroup must implement Serializable for this cast to succeed; the index comes
				// straight from the grid position.
				bundle.putSerializable("brand_group", (Serializable) brandGroupArray.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		progressLayoutView = (ProgressLayoutView) findViewById(R.id.progress_layout);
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
	}

	@Override
	public void onBackPressed() {
		finish();
		// Uses the same animation pair as opening GoodsObjActivity.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private class BrandGroupAdapter extends BaseAdapter {
		private Context context;
		private int backgroundWidth;

		public BrandGroupAdapter(Context context, int backgroundWidth) {
			this.context = context;
			this.backgroundWidth = backgroundWidth;
		}

		@Override
		public int getCount() {
			return brandGroupArray.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the BrandGroup; the click handler reads
			// brandGroupArray instead.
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
				convertView = LayoutInflater.from(context).inflate(
						R.layout.brand_group, null, false);
				holder = new GViewHolder();
				holder.picView = (ImageView) convertView.findViewById(R.id.pic);
				// The picture fills the cell's width and takes the computed width as its height,
				// so a cell that is that wide shows a square image. These params require the
				// picture's parent in brand_group to be a RelativeLayout. They are set only on
				// inflation, because recycled views keep them.
				RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						backgroundWidth);
				holder.picView.setLayoutParams(rllp);
				convertView.setTag(holder);
			} else {
				holder = (GViewHolder) convertView.getTag();
			}

			BrandGroup brandGroup = brandGroupArray.get(position);
			ImageLoader.getInstance().displayImage(brandGroup.getPic(),
					holder.picView, options);
			return convertView;
		}

		private class GViewHolder {
			ImageView picView;
		}
	}
}
