/*
 * onCreate shows the UserInfo passed in, or else fetches it with getUserInfo using the user_id
 * stored in preferences. Save sends the nickname and signature through setUserInfo and closes the
 * screen on success. A tap on the portrait starts chooseImageDialog, which launches the camera or
 * the album. onActivityResult then turns the chosen picture into a non-empty local file and hands
 * it to uploadPortrait. mPortraitFile links the camera request to its result and is kept through
 * onSaveInstanceState. Each request raises the progress overlay and lowers it in its onFinish.
 */
package com.Valvifen.Siren.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.Valvifen.Siren.Models.UserInfo;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.StringUtil;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 个人资料: shows the account and lets the user change the nickname and signature (setUserInfo)
 * and the avatar, taken with the camera or picked from the album (uploadUserImg). Started by the
 * mine page with the loaded "user_info" (Models.UserInfo, null while it was not loaded yet, in
 * which case the screen loads it). Returns RESULT_OK once something was saved.
 */
public class UserInfoActivity extends BaseActivity {

	/**
	 * Request codes that onActivityResult uses to tell a camera result from an album result.
	 */
	private static final int CAMERA = 1;
	private static final int ALBUM = 2;

	private ProgressLayoutView mProgressLayoutView = null;
	private ImageView mPortraitView;
	private TextView mUsernameView;
	private TextView mRegtimeView;
	private EditText mNicknameView;
	private EditText mDescView;

	/**
	 * Stays null until it is passed in or loaded; uploadPortrait checks for null before writing
	 * the new portrait into it.
	 */
	private UserInfo mUserInfo;
	/** The file the camera writes the new avatar to. */
	private File mPortraitFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_activity);
		// The views must exist before showUserInfo or getUserInfo writes to them.
		initView();
		// If the screen was recreated while the camera was in front, the saved path is restored so
		// that the CAMERA result can still find its file.
		if (savedInstanceState != null) {
			mPortraitFile = (File) savedInstanceState.getSerializable("portrait_file");
		}

		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.getSerializable("user_info") != null) {
			mUserInfo = (UserInfo) bundle.getSerializable("user_info");
			showUserInfo();
		} else {
			// A missing "user_info" extra, or a null one, triggers a fetch from the server
			// instead.
			getUserInfo();
		}
	}

	private void initView() {
		mProgressLayoutView = (ProgressLayoutView) findViewById(R.id.progress_layout);
		ImageView backView = (ImageView) findViewById(R.id.back);
		mPortraitView = (ImageView) findViewById(R.id.portrait);
		mUsernameView = (TextView) findViewById(R.id.username);
		mRegtimeView = (TextView) findViewById(R.id.regtime);
		mNicknameView = (EditText) findViewById(R.id.nickname);
		mDescView = (EditText) findViewById(R.id.desc);
		Button saveView = (Button) findViewById(R.id.save);

		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPortraitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseImageDialog();
			}
		});
		saveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nickname = mNicknameView.getText().toString().trim();
				String desc = mDescView.getText().toString().trim();
				// Only the nickname is required; an empty signature is sent as it is.
				if ("".equals(nickname)) {
					CommUtils.makeToast(UserInfoActivity.this, "请输入昵称");
				} else {
					saveUserInfo(nickname, desc);
				}
			}
		});
	}

	private void showUserInfo() {
		// Each field falls back to "" when StringUtil.isEmpty reports it empty; the registration
		// time is also trimmed.
		mUsernameView.setText(StringUtil.isEmpty(mUserInfo.getUsername()) ? "" : mUserInfo.getUsername());
		mRegtimeView.setText(StringUtil.isEmpty(mUserInfo.getRegtime()) ? "" : mUserInfo.getRegtime().trim());
		mNicknameView.setText(StringUtil.isEmpty(mUserInfo.getNickname()) ? "" : mUserInfo.getNickname());
		mDescView.setText(StringUtil.isEmpty(mUserInfo.getDesc()) ? "" : mUserInfo.getDesc());
		// Without a portrait address, the image from the layout stays in place.
		if (!StringUtil.isEmpty(mUserInfo.getPortrait())) {
			ImageLoaderUtil.loadRoundImgNoAvatar(this, mUserInfo.getPortrait(), mPortraitView);
		}
	}

	private void getUserInfo() {
		mProgressLayoutView.increaseProgressRef();
		// The user id comes from mSharedPreferences, and 0 is used when "user_id" has not been
		// stored.
		RequestHelper.getUserInfo(this, mSharedPreferences.getInt("user_id", 0), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						// The whole reply, RetCode included, is mapped onto UserInfo, so the user
						// fields are expected at the top level of the JSON.
						mUserInfo = om.readValue(jn.toString(), UserInfo.class);
						showUserInfo();
					} else {
						CommUtils.makeToast(UserInfoActivity.this, retCode);
					}
				} catch (Exception e) {
					// A reply that cannot be parsed is only logged, and the fields stay blank.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(UserInfoActivity.this, "网络连接失败");
			}

			@Override
			public void onFinish() {
				mProgressLayoutView.decreaseProgressRef();
			}
		});
	}

	private void saveUserInfo(final String nickname, final String desc) {
		mProgressLayoutView.increaseProgressRef();
		RequestHelper.setUserInfo(this, nickname, desc, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						CommUtils.makeToast(UserInfoActivity.this, "保存成功");
						// Saving the nickname and signature closes the screen; the avatar upload
						// below does not.
						setResult(RESULT_OK);
						finish();
					} else {
						CommUtils.makeToast(UserInfoActivity.this, retCode);
					}
				} catch (Exception e) {
					// Parse failures here show no toast, and the screen stays open.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(UserInfoActivity.this, "网络连接失败");
			}

			@Override
			public void onFinish() {
				mProgressLayoutView.decreaseProgressRef();
			}
		});
	}

	private void chooseImageDialog() {
		new AlertDialog.Builder(this).setTitle("更换头像")
				.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The camera writes to EXTRA_OUTPUT; its result carries no image.
						mPortraitFile = newPortraitFile();
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPortraitFile));
						// The result is handled in onActivityResult under CAMERA, where
						// mPortraitFile is read back.
						startActivityForResult(intent, CAMERA);
					}
				})
				.setNeutralButton("相册", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Any app that can return an image may answer; the Uri it returns is
						// copied in onActivityResult.
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
						intent.setType("image/*");
						startActivityForResult(intent, ALBUM);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	/**
	 * The time in the name gives each capture or copy its own file. External cache storage is
	 * preferred, and getExternalCacheDir returns null when that storage is unavailable.
	 */
	private File newPortraitFile() {
		File dir = getExternalCacheDir();
		if (dir == null) {
			dir = getCacheDir();
		}
		return new File(dir, "portrait_" + System.currentTimeMillis() + ".jpg");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("portrait_file", mPortraitFile);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or album returns here without a toast.
		if (resultCode != RESULT_OK) {
			return;
		}
		File file = null;
		if (requestCode == CAMERA) {
			// mPortraitFile can be null here, for example if no path was restored after
			// recreation; the check below then shows the failure toast.
			file = mPortraitFile;
		} else if (requestCode == ALBUM && data != null && data.getData() != null) {
			// The picked image is copied, so any provider will do, not only those with a file path.
			file = newPortraitFile();
			if (!copy(data.getData(), file)) {
				file = null;
			}
		}
		// A file that is missing or empty, such as when the camera wrote nothing, is rejected
		// instead of being uploaded.
		if (file != null && file.exists() && file.length() > 0) {
			uploadPortrait(file);
		} else {
			CommUtils.makeToast(this, "打开失败");
		}
	}

	/**
	 * Returns false when the provider gives no stream or when reading or writing throws; true
	 * means the whole stream was written to the file.
	 */
	private boolean copy(Uri uri, File file) {
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return false;
			}
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				// Both streams are closed even when a read or write fails partway.
				in.close();
				out.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void uploadPortrait(final File file) {
		mProgressLayoutView.increaseProgressRef();
		RequestHelper.uploadUserImg(this, file.getAbsolutePath(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						// path returns a missing node when "portrait" is absent, and asText on
						// that node gives "".
						String portrait = jn.path("portrait").asText();
						if (mUserInfo != null) {
							mUserInfo.setPortrait(portrait);
						}
						// The preview uses the local file rather than the returned address, so it
						// shows the picture that was just uploaded.
						ImageLoaderUtil.loadRoundImgNoAvatar(UserInfoActivity.this,
								"file://" + file.getAbsolutePath(), mPortraitView);
						CommUtils.makeToast(UserInfoActivity.this, "头像上传成功");
						// The result is set without finishing, so the user can keep editing while
						// the caller still learns that something changed.
						setResult(RESULT_OK);
					} else {
						CommUtils.makeToast(UserInfoActivity.this, retCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(UserInfoActivity.this, "网络连接失败");
			}

			@Override
			public void onFinish() {
				// Runs after either outcome and balances the increase at the start of the upload.
				mProgressLayoutView.decreaseProgressRef();
			}
		});
	}
}
