/*
 * Collects a product review for one order item: a star rating, at least five characters of text,
 * and up to four photos from the camera or an album. The OrderObj and Productids taken from the
 * intent extras supply the ids for the request. On submit, the review is posted first; when
 * RetCode is 0, the returned "id" is used to upload each chosen photo. After each RetCode 0
 * upload, the file at that path is deleted only when it is a generated camera file. Every request
 * raises the progress view's reference count and lowers it again in onFinish. The camera target
 * path is kept in the instance state so it survives the activity being recreated while the camera
 * app is open.
 */
package com.Valvifen.Siren.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valvifen.Siren.Models.OrderObj;
import com.Valvifen.Siren.Models.Productids;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.SDCardUtils;
import com.Valvifen.Siren.view.HorizontalListView;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class AddGoodsReviewActivity extends BaseActivity {
	/**
	 * Request codes that onActivityResult uses to tell album picks apart from camera captures.
	 */
	private static final int ALBUM		= 1;
	private static final int CAMERA		= 2;
	private RelativeLayout relpjiabackground;
	private ProgressLayoutView progressLayoutView = null;
	
	private OrderObj		orderObj = null;
	private Productids		productids = null;
	private ImagesAdapter	imagesAdapter = null;
	/**
	 * Local paths of the attached photos in display order, capped at four by the check in the
	 * upload button's handler.
	 */
	private ArrayList<String> uploadReviewImagePathArray = new ArrayList<String>();
	/**
	 * The most recent camera target or album path; the camera branch of onActivityResult reads it
	 * back after the capture.
	 */
	private String uploadReviewImagePath = null;
	/**
	 * Gives each camera file a new suffix; it is not saved in the instance state, so it restarts
	 * at 0 when the activity is recreated.
	 */
	private int imageNameIndex = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_goods_review_activity);
		if (savedInstanceState != null) {
			uploadReviewImagePath = savedInstanceState.getString("upload_review_image_path");
		}
		Bundle bundle = getIntent().getExtras();
		// Expects both extras to be present; they are dereferenced without null checks when the
		// review is submitted.
		orderObj	 = (OrderObj)bundle.getSerializable("order_obj");
		productids	 = (Productids)bundle.getSerializable("productids");
		
		initView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("upload_review_image_path", uploadReviewImagePath);
	}

	private void initView() {
		progressLayoutView = (ProgressLayoutView)findViewById(R.id.progress_layout);
		LinearLayout backView = (LinearLayout)findViewById(R.id.back);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		relpjiabackground=(RelativeLayout)findViewById(R.id.relpjiabackground);
		relpjiabackground.setBackgroundColor(Color.parseColor("#eeeeee"));
		final RatingBar ratingView = (RatingBar)findViewById(R.id.rating);
		final EditText contentView = (EditText)findViewById(R.id.content);
		HorizontalListView imagesListView = (HorizontalListView)findViewById(R.id.images_list);
		imagesAdapter = new ImagesAdapter(this);
		imagesListView.setAdapter(imagesAdapter);
		ImageButton uploadReviewImageView = (ImageButton)findViewById(R.id.upload_review_image);
		uploadReviewImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The limit of four matches the four fixed slots that ImagesAdapter always shows.
				if (uploadReviewImagePathArray.size() < 4) {
					chooseImageDialog();
				}else {
					CommUtils.makeToast(AddGoodsReviewActivity.this, "最多选择4张图片");
				}
			}
		});
		TextView addGoodsReviewView = (TextView)findViewById(R.id.add_goods_review);
		addGoodsReviewView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = contentView.getText().toString().trim();
				// The cast truncates, so a rating of 3.5 is sent as 3.
				int rating = (int)ratingView.getRating();
				// Only the trimmed length is checked, so "  good  " counts as 4 characters and is
				// rejected.
				if (content.length() < 5) {
					CommUtils.makeToast(AddGoodsReviewActivity.this, "麻烦填写5-500个字的心得呦！");
				}else {
					progressLayoutView.increaseProgressRef();
					RequestHelper.addGoodsReview(AddGoodsReviewActivity.this, productids.getCommentinfoid(), productids.getId(), orderObj.getOrderid()
							, content, rating, productids.getOrdernum_c(), new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							try {
								ObjectMapper om = new ObjectMapper();
								JsonNode jn = om.readTree(response);
								// findValue searches the whole response tree and returns the first
								// "RetCode" it finds at any depth.
								int retCode = jn.findValue("RetCode").asInt();
								if (retCode == 0) {
									// The new review's id, which each photo upload below sends so
									// that the server can attach the photo to this review.
									int id = jn.findValue("id").asInt();
									for (final String uploadReviewImagePath : uploadReviewImagePathArray) {
										// One increment for each upload, matched by the decrement
										// in that upload's onFinish.
										progressLayoutView.increaseProgressRef();
										RequestHelper.uploadReviewImage(AddGoodsReviewActivity.this, id, uploadReviewImagePath, new AsyncHttpResponseHandler() {
											@Override
											public void onSuccess(String response) {
												try {
													ObjectMapper om = new ObjectMapper();
													JsonNode jn = om.readTree(response);
													int retCode = jn.findValue("RetCode").asInt();
													if (retCode == 0) {
														// After a RetCode 0 upload, the file at that path is
														// deleted only if it is a generated camera file.
														File file = new File(uploadReviewImagePath);
														if ((uploadReviewImagePath.startsWith(SDCardUtils.HOME_FOLDER+"upload_review_image")
																|| uploadReviewImagePath.startsWith(getFilesDir().getAbsolutePath()+"/upload_review_image"))
																&& file.exists()) {
															file.delete();
														}
													}else {
														CommUtils.makeToast(AddGoodsReviewActivity.this, retCode);
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
											@Override
											public void onFailure(Throwable error, String content) {
												CommUtils.makeToast(AddGoodsReviewActivity.this, "网络连接失败");
											}
											@Override
											public void onFinish() {
												progressLayoutView.decreaseProgressRef();
											}
										});
									}
									// Runs as soon as the uploads are queued, without waiting for
									// them, so the screen closes while the photos may still be
									// sending.
									CommUtils.makeToast(AddGoodsReviewActivity.this, "评论成功");
									setResult(RESULT_OK);
									finish();
								}else {
									CommUtils.makeToast(AddGoodsReviewActivity.this, retCode);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(Throwable error, String content) {
							CommUtils.makeToast(AddGoodsReviewActivity.this, "网络连接失败");
						}
						@Override
						public void onFinish() {
							progressLayoutView.decreaseProgressRef();
						}
					});
				}
			}
		});
		
	}

	private void chooseImageDialog(){
		new AlertDialog.Builder(this).setTitle("选择照片")
		.setPositiveButton("拍照", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each camera choice gets a fresh path, which is passed as EXTRA_OUTPUT so that
				// the camera writes the full image to that file.
				uploadReviewImagePath = getUploadReviewImagePath();
				File file = new File(uploadReviewImagePath);
		        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,null);
		        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		        startActivityForResult(intent, CAMERA);
			}
		})
		.setNeutralButton("相册", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
		        // The picked content URI comes back in onActivityResult and is turned into a file
		        // path there.
		        Intent intent = new Intent(Intent.ACTION_GET_CONTENT,null);
		        intent.setType("image/*");
		        startActivityForResult(intent, ALBUM);
			}
		})
		.setNegativeButton("取消", null)
		.show();
	}

	/**
	 * With an SD card, the first call returns HOME_FOLDER+"upload_review_image0.jpg" and the next
	 * returns "...1.jpg". Without one, the files go under getFilesDir(). These two prefixes are
	 * the ones the post-upload delete checks.
	 */
	private String getUploadReviewImagePath() {
		String uploadReviewImagePath;
		if(SDCardUtils.hasSdCard()){
			uploadReviewImagePath = SDCardUtils.HOME_FOLDER+"upload_review_image"+imageNameIndex+".jpg";
			imageNameIndex++;
		}else{
			uploadReviewImagePath = getFilesDir().getAbsolutePath()+"/upload_review_image"+imageNameIndex+".jpg";
			imageNameIndex++;
		}
		return uploadReviewImagePath;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored, so a camera path that was never filled is not
		// added to the list.
		if(resultCode == RESULT_OK){
			if(requestCode == ALBUM){
				Uri uri = data.getData();
				uploadReviewImagePath = getRealPathFromUri(uri);
		        // providers without a file path give no result here
		        if(uploadReviewImagePath != null && new File(uploadReviewImagePath).exists()){
		        	uploadReviewImagePathArray.add(uploadReviewImagePath);
		        	imagesAdapter.notifyDataSetChanged();
		        }else{
		        	CommUtils.makeToast(AddGoodsReviewActivity.this, "打开失败");
		        }
			}else if(requestCode == CAMERA){
				// The existence check confirms that the camera really wrote the file before it is
				// listed.
				File file = new File(uploadReviewImagePath);
		        if(file.exists()){
		        	uploadReviewImagePathArray.add(uploadReviewImagePath);
		        	imagesAdapter.notifyDataSetChanged();
		        }else{
		        	CommUtils.makeToast(AddGoodsReviewActivity.this, "打开失败");
		        }
			}
		}
	}

	/**
	 * Looks up the MediaStore DATA column for the URI and returns null if the query gives no
	 * cursor or no row.
	 */
	public String getRealPathFromUri(Uri contentUri)
	 {
	 String res = null;
	 String[] proj = { MediaStore.Images.Media.DATA };
	 Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
	 if(cursor == null){
	 return null;
	 }
	 if(cursor.moveToFirst()){
	 int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	 res = cursor.getString(column_index);
	 }
	 cursor.close();
	 return res;	
	} 

	/**
	 * Always reports four cells: positions below the list size show a photo and a remove control,
	 * and the rest show an empty slot.
	 */
	private class ImagesAdapter extends BaseAdapter{
		private Context context;
		
		public ImagesAdapter(Context context){
			this.context = context.getApplicationContext();
		}
		
		@Override
		public int getCount() {
			return 4;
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
			// Inflates and caches the view lookups once per recycled view; later binds reuse the
			// holder from the tag.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.add_goods_review_image, null,false);
				holder = new ViewHolder();
				holder.imageView = (ImageView)convertView.findViewById(R.id.product_iv);
				holder.removeView = (ImageView)convertView.findViewById(R.id.remove);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			if (position < uploadReviewImagePathArray.size()) {
				// Both image-loader caches are cleared on every bind of a filled slot, so each
				// local file is decoded again.
				ImageLoader.getInstance().clearDiskCache();
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoaderUtil.loadLoacalImg(uploadReviewImagePathArray.get(position), holder.imageView);
				holder.removeView.setVisibility(View.VISIBLE);
				holder.removeView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes by the position captured at bind time; notifyDataSetChanged then
						// rebinds, and later photos shift down one slot.
						uploadReviewImagePathArray.remove(position);
						imagesAdapter.notifyDataSetChanged();
					}
				});
			}else {
				// Empty slots only hide the remove control here.
				holder.removeView.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		
		private class ViewHolder{
			ImageView imageView;
			ImageView removeView;
		}
	}
}
