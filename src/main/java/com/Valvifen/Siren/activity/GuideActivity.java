package com.Valvifen.Siren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.GuidePageData;

import java.util.ArrayList;
import java.util.List;

/**
 * The first-run guide: a few full-screen pages to swipe through. The enter button on the last
 * page, or skip on any page, marks the guide as seen and opens MainActivity with the extras that
 * SplashActivity passed on.
 */
public class GuideActivity extends BaseActivity {

	/**
	 * The guide flag that sends later launches straight from SplashActivity to MainActivity.
	 */
	private static final int FLAG_GUIDE_SEEN = 3;

	private static final int[] GUIDE_IMAGES = { R.drawable.leadimage1,
			R.drawable.leadimage2, R.drawable.leadimage3, R.drawable.leadimage4 };

	private ViewPager mViewPager;
	private Button mEnterButton;
	private TextView mJumpView;
	private List<View> mPages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		// SplashActivity has done this already; repeating it lets the guide record itself as seen
		// when it is started on its own too.
		GuidePageData.getThis().init(this);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mEnterButton = (Button) findViewById(R.id.enter_app);
		mJumpView = (TextView) findViewById(R.id.tv_jump);

		for (int i = 0; i < GUIDE_IMAGES.length; i++) {
			ImageView page = new ImageView(this);
			page.setScaleType(ImageView.ScaleType.FIT_XY);
			page.setImageResource(GUIDE_IMAGES[i]);
			mPages.add(page);
		}
		mViewPager.setAdapter(new GuidePagerAdapter());
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showButtons(position);
			}
		});
		showButtons(0);

		View.OnClickListener enterListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goHome();
			}
		};
		mEnterButton.setOnClickListener(enterListener);
		mJumpView.setOnClickListener(enterListener);
	}

	/**
	 * The enter button shows only on the last page, skip on all the others.
	 */
	private void showButtons(int position) {
		boolean last = position == mPages.size() - 1;
		mEnterButton.setVisibility(last ? View.VISIBLE : View.GONE);
		mJumpView.setVisibility(last ? View.GONE : View.VISIBLE);
	}

	private void goHome() {
		GuidePageData.getThis().setflag(FLAG_GUIDE_SEEN);

		Intent intent = new Intent(GuideActivity.this, MainActivity.class);
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
		GuideActivity.this.finish();
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = mPages.get(position);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
