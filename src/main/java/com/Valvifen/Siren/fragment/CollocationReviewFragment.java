/*
 * Shows a paged list of reviews for one collocation, lets the user post a new review, and opens a
 * user's space page when a row is tapped. onViewCreated reads the collocation id and a flag from
 * the arguments, builds the views, then loads the first page. Pull-to-refresh reloads from offset
 * zero, and load-more asks for rows starting at the current list size. The fragment and its inner
 * adapter share collocationReviewObjArray, which the network callbacks clear or extend before
 * notifying the adapter. Each request raises a progress reference count, and its onFinish lowers
 * the matching one.
 */
package com.Valvifen.Siren.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valvifen.Siren.Models.CollocationReviewObj;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.activity.SirenApplication;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import me.maxwin.view.AutoHideXListView;
import me.maxwin.view.PLA_AdapterView;

public class CollocationReviewFragment extends BaseFragment
{

	private AutoHideXListView collocationReviewObjListView = null;
	private TextView blankView = null;

	private ProgressLayoutView progressLayoutView = null;

	/**
	 * Sent with every fetch and every post; stays 0 when the arguments lack the "collocationid"
	 * key.
	 */
	private int collocationid = 0;

	/**
	 * Backing list for the adapter: cleared on refresh, appended on load-more, and indexed by
	 * position in the item click handler.
	 */
	private ArrayList<CollocationReviewObj> collocationReviewObjArray = new ArrayList<CollocationReviewObj>();
	private CollocationReviewObjAdapter collocationReviewObjAdapter = null;

	/**
	 * Read from the arguments and only passed on under the same key to the user space fragment.
	 */
	private boolean coollocationDetail;

	/**
	 * fromSdf parses server timestamps with seconds and toSdf re-renders them as year/month/day
	 * only, dropping the time of day.
	 */
	private SimpleDateFormat fromSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	private SimpleDateFormat toSdf = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.fragment_collocation_review, container, false);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		Bundle bundle = getArguments();
		// getArguments() must be non-null here; missing keys read as 0 and false.
		this.collocationid = bundle.getInt("collocationid");
		this.coollocationDetail = bundle.getBoolean("coollocationDetail");
		initView();
		// First load: the main progress counter is used and rows are requested from offset zero.
		loadDataFromServer(true, true);
	}

	private void initView()
	{
		progressLayoutView = (ProgressLayoutView) mView.findViewById(R.id.progress_layout);
		final RelativeLayout topicBarView = (RelativeLayout) mView.findViewById(R.id.title_bar_float);

		ImageView backView = (ImageView) mView.findViewById(R.id.back);
		backView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				detach(false);
			}
		});

		collocationReviewObjListView = (AutoHideXListView) mView.findViewById(R.id.collocation_review_obj_list);
		// The floating title bar is handed to the list as its header view.
		collocationReviewObjListView.setHeaderAndFooter(topicBarView, null);
		collocationReviewObjAdapter = new CollocationReviewObjAdapter(this.mContext);
		collocationReviewObjListView.setAdapter(collocationReviewObjAdapter);
		collocationReviewObjListView.setPullRefreshEnable(true);
		collocationReviewObjListView.setPullLoadEnable(true);
		collocationReviewObjListView.setXListViewListener(new AutoHideXListView.IXListViewListener()
		{
			public void onRefresh()
			{
				// Refreshes and load-mores pass isFirst false, so they use the secondary progress
				// counter instead of the main one.
				loadDataFromServer(false, true);
			}

			public void onLoadMore()
			{
				loadDataFromServer(false, false);
			}
		});
		collocationReviewObjListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id)
			{
				// The space page is added on top of the current content rather than replacing it,
				// so this fragment stays underneath; the click position indexes the review list
				// directly.
				FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
				HomeSpaceFragment fragment = new HomeSpaceFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("user_id", collocationReviewObjArray.get(position).getUid());
				bundle.putBoolean("coollocationDetail", coollocationDetail);
				fragment.setArguments(bundle);
				fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.in_from_right);
				fragmentTransaction.add(R.id.main_content, fragment);
				fragmentTransaction.commitAllowingStateLoss();
			}
		});

		final EditText addCollocationReviewView = (EditText) mView.findViewById(R.id.add_collocation_review);
		addCollocationReviewView.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Only the send action posts. Returning false in every case leaves the editor's
				// default handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEND)
				{
					String content = addCollocationReviewView.getText().toString();
					// Only an exactly empty string is skipped; text made only of spaces is still
					// sent.
					if (!content.equals(""))
					{
						progressLayoutView.increaseProgressRef();
						RequestHelper.addCollocationReview(mContext, collocationid, content, new AsyncHttpResponseHandler()
						{
							@Override
							public void onSuccess(String response)
							{
								try
								{
									ObjectMapper om = new ObjectMapper();
									// findValue returns the first "RetCode" anywhere in the tree;
									// zero means success and any other code is shown as a toast.
									int retCode = om.readTree(response).findValue("RetCode").asInt();
									if (retCode == 0)
									{
										// Clearing the input and reloading from offset zero makes
										// the new review appear in a freshly fetched first page.
										addCollocationReviewView.setText("");
										loadDataFromServer(true, true);
									}
									else
										CommUtils.makeToast(mContext, retCode);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Throwable error, String content)
							{
								CommUtils.makeToast(mContext, "网络连接失败");
							}

							@Override
							public void onFinish()
							{
								progressLayoutView.decreaseProgressRef();
							}
						});
					}
				}
				return false;
			}
		});

		blankView = (TextView) mView.findViewById(R.id.blank);
	}

	private void loadDataFromServer(final boolean isFirst, final boolean isHeader)
	{
		// onFinish lowers the same counter this raises, so each increase is paired with exactly
		// one decrease.
		if (isFirst)
			progressLayoutView.increaseProgressRef();
		else
			progressLayoutView.increaseProgressLayoutRef();
		int offset = 0;
		// Load-more pages by current size with a page size of 20; with 40 rows loaded, the request
		// asks for rows 40 onward.
		if (isHeader == false)
			offset = collocationReviewObjArray.size();
		RequestHelper.getCollocationReview(mContext, collocationid, offset, 20, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String response)
			{
				try
				{
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0)
					{
						JsonNode reviewsJn = jn.findValue("reviews");
						// If "reviews" is absent, reviewsJn is null and the resulting exception
						// lands in the catch below, leaving the list untouched.
						CollocationReviewObj[] resultArray = om.readValue(reviewsJn.toString(), CollocationReviewObj[].class);
						// Clearing happens only after a successful parse, so a failed refresh
						// keeps the rows already shown.
						if (isHeader)
							collocationReviewObjArray.clear();
						if (resultArray != null)
						{
							for (CollocationReviewObj collocationReviewObj : resultArray)
							{
								// Null entries in the array are dropped instead of being added.
								if (collocationReviewObj == null)
									continue;
								collocationReviewObjArray.add(collocationReviewObj);
							}
						}
						collocationReviewObjAdapter.notifyDataSetChanged();
						// When the list is empty it is hidden and the blank placeholder is shown
						// instead.
						if (collocationReviewObjArray.isEmpty())
						{
							collocationReviewObjListView.setVisibility(View.GONE);
							blankView.setVisibility(View.VISIBLE);
						}
						else
						{
							collocationReviewObjListView.setVisibility(View.VISIBLE);
							blankView.setVisibility(View.GONE);
						}

						// A page that returns no rows while the list already has some means the
						// end was reached, so a "no more data" toast is shown.
						if (collocationReviewObjArray != null && collocationReviewObjArray.size() > 0 && resultArray.length <= 0)
							CommUtils.makeToast(SirenApplication.getContext(), getString(R.string.nomoredata));
					}
					else
						CommUtils.makeToast(mContext, retCode);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				CommUtils.makeToast(mContext, "网络连接失败");
			}

			@Override
			public void onFinish()
			{
				// Stops whichever gesture started this request: refresh for header loads,
				// load-more otherwise.
				if (isHeader)
					collocationReviewObjListView.stopRefresh();
				else
					collocationReviewObjListView.stopLoadMore();
				if (isFirst)
					progressLayoutView.decreaseProgressRef();
				else
					progressLayoutView.decreaseProgressLayoutRef();
			}
		});
	}

	private class CollocationReviewObjAdapter extends BaseAdapter
	{

		private Context context;

		public CollocationReviewObjAdapter(Context context)
		{
			// Views are inflated with the application context rather than the fragment's context.
			this.context = context.getApplicationContext();
		}

		@Override
		public int getCount()
		{
			return collocationReviewObjArray.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position itself, not the review; callers read rows from
			// collocationReviewObjArray.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		private class GViewHolder
		{
			ImageView portraitView;
			TextView nicknameView;
			TextView createtimeView;
			TextView contentView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			GViewHolder holder = null;
			// New rows inflate the layout and cache their child views in a holder tag; recycled
			// rows reuse that holder.
			if (convertView == null)
			{
				holder = new GViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.collocation_review_obj, null, false);
				holder.portraitView = (ImageView) convertView.findViewById(R.id.portrait);
				holder.nicknameView = (TextView) convertView.findViewById(R.id.nickname);
				holder.createtimeView = (TextView) convertView.findViewById(R.id.createtime);
				holder.contentView = (TextView) convertView.findViewById(R.id.content);
				convertView.setTag(holder);
			}
			else
			{
				holder = (GViewHolder) convertView.getTag();
			}
			CollocationReviewObj collocationReviewObj = collocationReviewObjArray.get(position);
			ImageLoaderUtil.loadRoundImg(context, collocationReviewObj.getPortrait(), holder.portraitView);
			holder.nicknameView.setText(collocationReviewObj.getNickname());
			try
			{
				// The timestamp is parsed with fromSdf and re-formatted with toSdf; if parsing
				// fails, the raw server string is shown instead.
				holder.createtimeView.setText(toSdf.format(fromSdf.parse(collocationReviewObj.getCreatetime())));
			}
			catch (ParseException e)
			{
				e.printStackTrace();
				holder.createtimeView.setText(collocationReviewObj.getCreatetime());
			}
			holder.contentView.setText(collocationReviewObj.getContent());
			return convertView;
		}
	}
}
