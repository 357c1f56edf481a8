/*
 * A RelativeLayout that holds a zoomable image view and a progress bar, both created in init,
 * which every constructor calls. The image stays hidden with the bar showing until setUrl's load
 * completes, and then the visibility is swapped. A failed or cancelled load leaves the bar
 * visible. If a MyClickListener is given, init calls its onLongClick once with the image view;
 * init does not attach it to the view.
 */
package com.Valvifen.Siren.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class UrlTouchImageView extends RelativeLayout {

    protected TouchImageView mImageView;
    protected ProgressBar mProgressBar;

    protected Context mContext;

    /**
     * Stays null when the (Context, AttributeSet) constructor is used, so init skips the callback.
     */
    private MyClickListener myClickListener;


    public UrlTouchImageView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        mContext = ctx;
        init();
    }

    public UrlTouchImageView(Context ctx, AttributeSet attrs,MyClickListener myClickListener) {
        super(ctx, attrs);
        mContext = ctx;
        // The listener has to be stored before init runs, because init reads it.
        this.myClickListener = myClickListener;
        init();
    }

    public UrlTouchImageView(Context ctx,MyClickListener myClickListener) {
        super(ctx);
        mContext = ctx;
        this.myClickListener = myClickListener;
        init();
    }

    public TouchImageView getImageView() {
        return mImageView;
    }


    protected void init() {
        mImageView = new TouchImageView(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(params);
        addView(mImageView);
        // Hidden until onLoadingComplete, so no blank image shows while the load is in progress.
        mImageView.setVisibility(View.GONE);
        mProgressBar = new ProgressBar(mContext);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.CENTER_VERTICAL);
        // These margins are raw pixels, not dp.
        params1.setMargins(30, 0, 30, 0);

        mProgressBar.setLayoutParams(params1);
        mProgressBar.setMax(100);
        addView(mProgressBar);

        if (myClickListener != null) {
            myClickListener.onLongClick(mImageView);
        }
    }

    public void setUrl(String imageUrl) {

        ImageLoaderUtil.loadNetImage(imageUrl, mImageView, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // 加载完成后显示图片并隐藏进度条
                mImageView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }

        }, null);

    }

    // 设置拉伸类型
    public void setScaleType(ImageView.ScaleType scaleType) {
        // Works right after construction, because init has already created the image view.
        mImageView.setScaleType(scaleType);
    }

    public interface MyClickListener {
        public boolean onLongClick(View view);
    }

}
