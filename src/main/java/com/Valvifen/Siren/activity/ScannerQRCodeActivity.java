package com.Valvifen.Siren.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.view.OnSingleClickListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.zxing.camera.CameraManager;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 扫一扫: reads QR codes from the camera's preview frames until one decodes.
 * <ul>
 * <li>no "tag" (home, search): the code names goods by their product number, which opens
 * GoodsDetailActivity as a product-number lookup (type "1");</li>
 * <li>tag "register" (login screen): the code holds an invite code, which opens RegisterActivity
 * with it as "mbk";</li>
 * <li>tag "1" (register screen, for a result): the invite code goes back as the extra "mbk".</li>
 * </ul>
 * The value may stand alone or inside a link, as a query value or a path pair
 * (…?mbk=0571, …/producnumb/A1001).
 */
public class ScannerQRCodeActivity extends BaseActivity implements CameraManager.PreviewCallback {

	public static final String TAG_REGISTER = "register";
	public static final String TAG_RESULT = "1";

	/** Pause before the next frame when one held no readable code. */
	private static final long RESCAN_DELAY_MILLIS = 300;

	private CameraManager mCameraManager;
	private ImageView mPreviewView;
	private TextView mHintView;
	private String mTag;
	private boolean mScanning;
	private final MultiFormatReader mReader = new MultiFormatReader();
	private final Handler mHandler = new Handler();
	private final Runnable mRequestFrame = new Runnable() {
		@Override
		public void run() {
			if (mScanning) {
				mCameraManager.requestPreviewFrame(ScannerQRCodeActivity.this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_scan);
		mTag = getIntent().getStringExtra("tag");
		mPreviewView = (ImageView) findViewById(R.id.preview_view);
		mHintView = (TextView) findViewById(R.id.capture_top_hint);
		findViewById(R.id.relback).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void OnSingleClick(View v) {
				finish();
			}
		});
		if (TAG_REGISTER.equals(mTag) || TAG_RESULT.equals(mTag)) {
			mHintView.setText("将邀请二维码放入框内，即可自动扫描");
		} else {
			mHintView.setText("将商品二维码放入框内，即可自动扫描");
		}
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		mReader.setHints(hints);
		mCameraManager = new CameraManager(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			mCameraManager.openDriver();
		} catch (IOException e) {
			CommUtils.makeToast(this, "无法打开相机，请检查相机权限");
			finish();
			return;
		}
		mCameraManager.startPreview();
		mScanning = true;
		mCameraManager.requestPreviewFrame(this);
	}

	@Override
	protected void onPause() {
		mScanning = false;
		mHandler.removeCallbacks(mRequestFrame);
		mCameraManager.closeDriver();
		super.onPause();
	}

	@Override
	public void onPreviewFrame(Bitmap frame) {
		if (!mScanning) {
			return;
		}
		mPreviewView.setImageBitmap(frame);
		String text = decode(frame);
		if (text == null || !handleCode(text.trim())) {
			mHandler.postDelayed(mRequestFrame, RESCAN_DELAY_MILLIS);
		}
	}

	/** The text of the QR code in the frame, or null when it holds none that reads. */
	private String decode(Bitmap frame) {
		int width = frame.getWidth();
		int height = frame.getHeight();
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
		try {
			Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			mReader.reset();
		}
	}

	/** Acts on a decoded code; false (scanning goes on) when it holds nothing this scan wants. */
	private boolean handleCode(String text) {
		if (TAG_RESULT.equals(mTag) || TAG_REGISTER.equals(mTag)) {
			String mbk = valueOf(text, "mbk");
			if (mbk == null) {
				CommUtils.makeToast(this, "不是有效的邀请二维码");
				return false;
			}
			mScanning = false;
			if (TAG_RESULT.equals(mTag)) {
				Intent data = new Intent();
				data.putExtra("mbk", mbk);
				setResult(RESULT_OK, data);
			} else {
				Intent intent = new Intent(this, RegisterActivity.class);
				intent.putExtra("mbk", mbk);
				startActivity(intent);
			}
			finish();
			return true;
		}
		String producnumb = valueOf(text, "producnumb");
		if (producnumb == null) {
			CommUtils.makeToast(this, "不是商品二维码");
			return false;
		}
		mScanning = false;
		Intent intent = new Intent(this, GoodsDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("goodsid", producnumb);
		bundle.putString("type", "1");
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
		return true;
	}

	private static final Pattern PLAIN_VALUE = Pattern.compile("[\\w\\-]+");

	/**
	 * The value named name in a link (a query value name=… or a path pair /name/…), or the whole
	 * text when it is a plain code of letters, digits, '_' and '-'; null otherwise.
	 */
	static String valueOf(String text, String name) {
		Matcher m = Pattern.compile("[?&]" + name + "=([^&#]+)|/" + name + "/([^/?#]+)").matcher(text);
		if (m.find()) {
			return m.group(1) != null ? m.group(1) : m.group(2);
		}
		return PLAIN_VALUE.matcher(text).matches() ? text : null;
	}
}
