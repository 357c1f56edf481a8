package com.Valvifen.Siren.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.ShareUtils;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.Valvifen.Siren.view.UrlTouchImageView;

import java.util.ArrayList;

/**
 * Full-screen picture viewer. The extras are "pic_array" (the picture URLs), "position" (the one
 * shown first), and "url", "title" and "content" for sharing: the share button sends the picture
 * on screen with that title, text and link.
 */
public class PicActivity extends BaseActivity {

	private ArrayList<String> mPicArray = new ArrayList<String>();
	private int mPosition = 0;
	private String mUrl;
	private String mTitle;
	private String mContent;

	private ViewPager mViewPager;
	private TextView mTitleView;
	private ProgressLayoutView mProgressLayoutView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_activity);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			ArrayList<String> picArray = bundle.getStringArrayList("pic_array");
			if (picArray != null) {
				mPicArray = picArray;
			}
			mPosition = bundle.getInt("position", 0);
			mUrl = bundle.getString("url");
			mTitle = bundle.getString("title");
			mContent = bundle.getString("content");
		}
		// A position outside the list (a page script may pass any index) starts at the first
		// picture.
		if (mPosition < 0 || mPosition >= mPicArray.size()) {
			mPosition = 0;
		}
		initView();
	}

	private void initView() {
		mProgressLayoutView = (ProgressLayoutView) findViewById(R.id.progress_layout);
		mTitleView = (TextView) findViewById(R.id.photoTitle);

		ImageView backView = (ImageView) findViewById(R.id.photoBack);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Sharing needs the link the caller gave; without it the button stays hidden.
		ImageView shareView = (ImageView) findViewById(R.id.photoShare);
		if (mUrl == null || mUrl.equals("") || mPicArray.isEmpty()) {
			shareView.setVisibility(View.GONE);
		} else {
			shareView.setVisibility(View.VISIBLE);
			shareView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageView imageView = (ImageView) findViewById(R.id.iv_down_image);
					ShareUtils.share(imageView, mProgressLayoutView, PicActivity.this, mTitle,
							mPicArray.get(mViewPager.getCurrentItem()), mUrl, mContent);
				}
			});
		}

		mViewPager = (ViewPager) findViewById(R.id.pic_view_pager);
		mViewPager.setAdapter(new PicAdapter());
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}
		});
		mViewPager.setCurrentItem(mPosition);
		showTitle(mPosition);
	}

	/** "2/5" for the second of five pictures; empty when there are none. */
	private void showTitle(int position) {
		if (mPicArray.isEmpty()) {
			mTitleView.setText("");
		} else {
			mTitleView.setText((position + 1) + "/" + mPicArray.size());
		}
	}

	private class PicAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPicArray.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			UrlTouchImageView imageView = new UrlTouchImageView(PicActivity.this, (AttributeSet) null);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setUrl(mPicArray.get(position));
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
