/*
 * onCreate reads the extras and chooses add or edit mode, making sure mAddressItem is never null.
 * initView fills the fields when editing and wires the default toggle and the save button. save
 * validates the trimmed fields in order and builds a new AddressItem that keeps only the id of
 * mAddressItem. It then sends that item through updateAddress or addAddress, and both calls share
 * one response handler. mIsdefault holds 0 or 1, and showIsdefault mirrors it in the check icon.
 */
package com.Valvifen.Siren.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.Valvifen.Siren.Models.AddressItem;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Adds a delivery address ("topic" add_address) or edits the one passed as "address_item"
 * ("topic" update_address). A saved address closes the screen with RESULT_OK, on which the
 * address lists reload.
 */
public class UpdateAddressActivity extends BaseActivity {

	private EditText nameView = null;
	private EditText mobView = null;
	private EditText shenView = null;
	private EditText shiView = null;
	private EditText quView = null;
	private EditText moreView = null;
	private ImageView isdefaultView = null;
	private ProgressLayoutView progressLayoutView = null;

	/** The address being edited; for a new address one with id 0. */
	private AddressItem mAddressItem = null;
	/**
	 * Set true only when "topic" is update_address and an AddressItem also came with it.
	 */
	private boolean mUpdate = false;
	/**
	 * Always 0 or 1, so the toggle below simply flips between the two values.
	 */
	private int mIsdefault = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_address_activity);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A missing or different topic leaves add mode, and address_item is then not read at
			// all.
			mUpdate = "update_address".equals(bundle.getString("topic"));
			if (mUpdate) {
				mAddressItem = (AddressItem) bundle.getSerializable("address_item");
			}
		}
		// If topic is update_address but address_item is missing, the screen falls back to add
		// mode with a blank item, because save later reads the id from mAddressItem.
		if (mAddressItem == null) {
			mUpdate = false;
			mAddressItem = new AddressItem();
		}
		initView();
	}

	private void initView() {
		ImageView backView = (ImageView) findViewById(R.id.back);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving this way sets no result, so the caller does not get RESULT_OK and does
				// not reload its list.
				onBackPressed();
			}
		});
		nameView = (EditText) findViewById(R.id.name);
		mobView = (EditText) findViewById(R.id.mob);
		shenView = (EditText) findViewById(R.id.shen);
		shiView = (EditText) findViewById(R.id.shi);
		quView = (EditText) findViewById(R.id.qu);
		moreView = (EditText) findViewById(R.id.more);
		isdefaultView = (ImageView) findViewById(R.id.isdefault);
		progressLayoutView = (ProgressLayoutView) findViewById(R.id.progress_layout);

		if (mUpdate) {
			nameView.setText(mAddressItem.getRejname());
			mobView.setText(mAddressItem.getMob());
			shenView.setText(mAddressItem.getShen());
			shiView.setText(mAddressItem.getShi());
			quView.setText(mAddressItem.getQu());
			moreView.setText(mAddressItem.getMore());
			// Any stored value other than 1 becomes 0; for example, 2 shows as not default.
			mIsdefault = mAddressItem.getIsdefault() == 1 ? 1 : 0;
		}
		// This runs in both modes, so a new address starts with the unchecked icon.
		showIsdefault();

		// The whole row toggles the default flag.
		findViewById(R.id.isdefault_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsdefault = mIsdefault == 1 ? 0 : 1;
				showIsdefault();
			}
		});

		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void showIsdefault() {
		isdefaultView.setImageResource(mIsdefault == 1 ? R.drawable.address_checked
				: R.drawable.address_nochecked);
	}

	/** Checks the fields, then sends the address; the server's answer decides whether it closes. */
	private void save() {
		String rejname = nameView.getText().toString().trim();
		String mob = mobView.getText().toString().trim();
		String shen = shenView.getText().toString().trim();
		String shi = shiView.getText().toString().trim();
		String qu = quView.getText().toString().trim();
		String more = moreView.getText().toString().trim();
		// Each check shows its own toast and returns on the first failure, so no request is sent
		// until every field passes.
		if (rejname.equals("")) {
			CommUtils.makeToast(this, "请输入收货人姓名");
			return;
		}
		// CommUtils.isMobileNO decides what counts as a valid number; a rejected one stops the
		// save here.
		if (!CommUtils.isMobileNO(mob)) {
			CommUtils.makeToast(this, "请输入正确的手机号码");
			return;
		}
		if (shen.equals("") || shi.equals("") || qu.equals("")) {
			CommUtils.makeToast(this, "请填写所在省、市、区");
			return;
		}
		if (more.equals("")) {
			CommUtils.makeToast(this, "请输入详细地址");
			return;
		}

		// A fresh item is built instead of changing mAddressItem, so a failed save leaves the
		// loaded address untouched for another try.
		final AddressItem item = new AddressItem();
		item.setId(mAddressItem.getId());
		item.setRejname(rejname);
		item.setMob(mob);
		item.setShen(shen);
		item.setShi(shi);
		item.setQu(qu);
		item.setMore(more);
		item.setIsdefault(mIsdefault);

		// One handler serves both the add and the update request; only the RequestHelper call
		// differs.
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						CommUtils.makeToast(UpdateAddressActivity.this, "保存成功");
						setResult(RESULT_OK);
						finish();
					} else {
						// A non-zero RetCode keeps the screen open with the fields as typed.
						CommUtils.makeToast(UpdateAddressActivity.this, retCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// An unparsable reply or a missing RetCode counts as a failed save.
					CommUtils.makeToast(UpdateAddressActivity.this, "保存失败");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(UpdateAddressActivity.this, "网络连接失败");
			}

			@Override
			public void onFinish() {
				// Runs after success or failure and balances the increase made just before the
				// request.
				progressLayoutView.decreaseProgressRef();
			}
		};
		// The overlay is raised only after validation has passed, so an early return never leaves
		// it showing.
		progressLayoutView.increaseProgressRef();
		if (mUpdate) {
			RequestHelper.updateAddress(this, item, handler);
		} else {
			RequestHelper.addAddress(this, item, handler);
		}
	}
}
