/*
 * Lists the reviews of one collocation, whose id comes from the "collocationid" extra, with
 * pull-down refresh and load-more paging. A tap on a review opens the reviewer's home page. The
 * send action on the text field posts a new review, and on success the list reloads from the
 * start. loadDataFromServer fills collocationReviewObjArray, which the adapter reads. After each
 * successful load it shows either the list or a blank notice, depending on whether any reviews
 * exist. The adapter reformats each review's timestamp to show the date only.
 */
package com.Valvifen.Siren.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valvifen.Siren.Models.CollocationReviewObj;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import me.maxwin.view.AutoHideXListView;
import me.maxwin.view.PLA_AdapterView;

public class CollocationReviewObjActivity extends Activity {
	private AutoHideXListView collocationReviewObjListView = null;
	private TextView blankView = null;
	private ProgressLayoutView progressLayoutView = null;
	private DisplayImageOptions options = null;
	private int collocationid = 0;
	private ArrayList<CollocationReviewObj> collocationReviewObjArray = new ArrayList<CollocationReviewObj>();
	private CollocationReviewObjAdapter collocationReviewObjAdapter = null;
	/**
	 * fromSdf parses server timestamps of the form yyyy-MM-dd HH:mm:ss, and toSdf prints them as
	 * yyyy/MM/dd, dropping the time.
	 */
	private SimpleDateFormat fromSdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	private SimpleDateFormat toSdf = new SimpleDateFormat("yyyy/MM/dd",
			Locale.CHINA);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collocation_review_obj_activity);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_pic)
				.showImageForEmptyUri(R.drawable.default_pic)
				.showImageOnFail(R.drawable.default_pic)
				.displayer(new FadeInBitmapDisplayer(300)).cacheInMemory(true)
				.cacheOnDisc(true).build();

		// The intent must carry extras, or getExtras() returns null and this throws. A missing key
		// yields 0.
		collocationid = this.getIntent().getExtras().getInt("collocationid");
		initView();
		loadDataFromServer(true, true);
	}

	private void initView() {
		progressLayoutView = (ProgressLayoutView) findViewById(R.id.progress_layout);

		RelativeLayout topicBarView = (RelativeLayout) findViewById(R.id.topic_bar);
		ImageButton backView = (ImageButton) findViewById(R.id.back);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		collocationReviewObjListView = (AutoHideXListView) findViewById(R.id.collocation_review_obj_list);
		// No foot bar is passed here, only the top bar.
		collocationReviewObjListView.setHeaderAndFooter(topicBarView, null);
		collocationReviewObjAdapter = new CollocationReviewObjAdapter(this);
		collocationReviewObjListView.setAdapter(collocationReviewObjAdapter);
		collocationReviewObjListView.setPullRefreshEnable(true);
		collocationReviewObjListView.setPullLoadEnable(true);
		collocationReviewObjListView
				.setXListViewListener(new AutoHideXListView.IXListViewListener() {
					@Override
					public void onRefresh() {
						loadDataFromServer(false, true);
					}

					@Override
					public void onLoadMore() {
						loadDataFromServer(false, false);
					}
				});
		collocationReviewObjListView
				.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(PLA_AdapterView<?> parent,
							View view, int position, long id) {
						Intent intent = new Intent(
								CollocationReviewObjActivity.this,
								HomePageActivity.class);
						Bundle bundle = new Bundle();
						// The tapped review's author id goes to HomePageActivity under the key
						// "user_id".
						bundle.putInt("user_id",
								collocationReviewObjArray.get(position)
										.getUid());
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				});

		final EditText addCollocationReviewView = (EditText) findViewById(R.id.add_collocation_review);
		addCollocationReviewView.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId,
					KeyEvent keyEvent) {
				// 4 is EditorInfo.IME_ACTION_SEND
				if (actionId == 4) {
					String content = addCollocationReviewView.getText().toString();
					// An empty field sends nothing, but text made only of spaces is still posted.
					if (!content.equals("")) {
						// Raises the full progress counter for the post, and the onFinish below
						// lowers it.
						progressLayoutView.increaseProgressRef();
						RequestHelper.addCollocationReview(CollocationReviewObjActivity.this,
								collocationid, content, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String response) {
								try {
									ObjectMapper om = new ObjectMapper();
									JsonNode jn = om.readTree(response);
									int retCode = jn.findValue("RetCode").asInt();
									if (retCode == 0) {
										// Clears the field, then reloads from offset 0 with the
										// full progress counter so the new review appears.
										addCollocationReviewView.setText("");
										loadDataFromServer(true, true);
									} else {
										CommUtils.makeToast(CollocationReviewObjActivity.this, retCode);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Throwable error, String content) {
								CommUtils.makeToast(CollocationReviewObjActivity.this, "网络连接失败");
							}

							@Override
							public void onFinish() {
								progressLayoutView.decreaseProgressRef();
							}
						});
					}
				}
				// Returning false reports the action as unhandled, so the default editor handling
				// still runs after a send.
				return false;
			}
		});
		blankView = (TextView) findViewById(R.id.blank);
	}

	/**
	 * isFirst picks which progress counter is raised here and lowered in onFinish. isHeader picks
	 * offset 0 with a clear, or the current list size with an append. For example, with 20 reviews
	 * loaded, load-more asks for up to 20 more at offset 20.
	 */
	private void loadDataFromServer(final boolean isFirst, final boolean isHeader) {
		if (isFirst) {
			progressLayoutView.increaseProgressRef();
		} else {
			progressLayoutView.increaseProgressLayoutRef();
		}
		int offset = 0;
		if (!isHeader) {
			offset = collocationReviewObjArray.size();
		}
		RequestHelper.getCollocationReview(this, this.collocationid, offset,
				20, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							// A missing RetCode gives null from findValue, and the exception that
							// follows is caught below with the list unchanged.
							int retCode = jn.findValue("RetCode").asInt();
							if (retCode == 0) {
								JsonNode itemsJn = jn.findValue("reviews");
								CollocationReviewObj[] resultArray = om
										.readValue(itemsJn.toString(),
												CollocationReviewObj[].class);
								// The list is cleared only after the new page has parsed, so a
								// failed refresh keeps the old reviews.
								if (isHeader) {
									collocationReviewObjArray.clear();
								}
								int length = resultArray.length;
								for (int i = 0; i < length; i++) {
									CollocationReviewObj collocationReviewObj = resultArray[i];
									collocationReviewObjArray
											.add(collocationReviewObj);
								}
								collocationReviewObjAdapter
										.notifyDataSetChanged();
								// The blank notice is switched only after a successful response,
								// so an error or a failed request leaves the current view as it
								// is.
								if (collocationReviewObjArray.isEmpty()) {
									collocationReviewObjListView
											.setVisibility(View.GONE);
									blankView.setVisibility(View.VISIBLE);
								} else {
									collocationReviewObjListView
											.setVisibility(View.VISIBLE);
									blankView.setVisibility(View.GONE);
								}
							} else {
								CommUtils.makeToast(
										CollocationReviewObjActivity.this,
										retCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(CollocationReviewObjActivity.this,
								"网络连接失败");
					}

					@Override
					public void onFinish() {
						// Runs after success or failure and stops the indicator that matches the
						// kind of request.
						if (isHeader) {
							collocationReviewObjListView.stopRefresh();
						} else {
							collocationReviewObjListView.stopLoadMore();
						}
						if (isFirst) {
							progressLayoutView.decreaseProgressRef();
						} else {
							progressLayoutView.decreaseProgressLayoutRef();
						}
					}
				});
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
		// The on-screen back button calls this too, so both exits finish the screen with the same
		// slide animation.
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private class CollocationReviewObjAdapter extends BaseAdapter {
		private Context context = null;

		public CollocationReviewObjAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Unlike a padded grid, one row per review, so every position maps to a list entry.
			return collocationReviewObjArray.size();
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GViewHolder holder = null;
			// Inflates a row only when no recycled view is given, and keeps its child views in a
			// holder stored as the tag.
			if (convertView == null) {
				holder = new GViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.collocation_review_obj, null, false);
				holder.portraitView = (ImageView) convertView
						.findViewById(R.id.portrait);
				holder.nicknameView = (TextView) convertView
						.findViewById(R.id.nickname);
				holder.createtimeView = (TextView) convertView
						.findViewById(R.id.createtime);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.content);
				convertView.setTag(holder);
			} else {
				holder = (GViewHolder) convertView.getTag();
			}
			CollocationReviewObj collocationReviewObj = collocationReviewObjArray
					.get(position);
			ImageLoader.getInstance().displayImage(
					collocationReviewObj.getPortrait(), holder.portraitView,
					options);
			holder.nicknameView
					.setText(collocationReviewObj.getNickname());
			// If the timestamp does not match fromSdf, the raw string is shown instead of the
			// reformatted date.
			try {
				holder.createtimeView.setText(toSdf.format(fromSdf
						.parse(collocationReviewObj.getCreatetime())));
			} catch (ParseException e) {
				e.printStackTrace();
				holder.createtimeView.setText(collocationReviewObj.getCreatetime());
			}
			holder.contentView.setText(collocationReviewObj.getContent());
			return convertView;
		}

		private class GViewHolder {
			ImageView portraitView;
			TextView nicknameView;
			TextView createtimeView;
			TextView contentView;
		}
	}
}
