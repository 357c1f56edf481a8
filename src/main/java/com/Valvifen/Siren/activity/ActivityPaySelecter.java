/*
 * A payment-choice screen with three selectable rows. It reads the current choice from the
 * "SELECT_PAY_WHICH" extra and ticks the matching box. Tapping any row stores the choice under
 * "select_pay_which" in the private "siren" preferences, returns it as RESULT_OK with the same
 * extra, and closes the screen. The back arrow and the back key both close it with RESULT_CANCELED
 * and no extra.
 */
package com.Valvifen.Siren.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.view.OnSingleClickListener;

public class ActivityPaySelecter extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Holds 1, 2 or 3 for the zhifubao, weixin and telecom rows; -1 means no preset, and then no
	 * box is ticked at start.
	 */
	private int SELECT_PAY_WHICH = -1;
	private Button submit;
	private LinearLayout zhifubao_layout, weixin_layout,telecomLayout;
	private CheckBox cb_zhifubao, cb_weixin,cb_telecom;
	protected SharedPreferences mSharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_selecter);
		SELECT_PAY_WHICH = getIntent().getIntExtra("SELECT_PAY_WHICH", -1);
		mSharedPreferences = this.getSharedPreferences("siren",
				android.content.Context.MODE_PRIVATE);
		// Must run before the preset block below, because it assigns the checkbox fields that the
		// block uses.
		init();
		if (SELECT_PAY_WHICH == 1) {
			cb_zhifubao.setChecked(true);
			cb_weixin.setChecked(false);
			cb_telecom.setChecked(false);
		}else if (SELECT_PAY_WHICH == 2) {
			cb_zhifubao.setChecked(false);
			cb_weixin.setChecked(true);
			cb_telecom.setChecked(false);
		}else if (SELECT_PAY_WHICH == 3) {
			cb_zhifubao.setChecked(false);
			cb_weixin.setChecked(false);
			cb_telecom.setChecked(true);
		}
	}

	private void init() {
		zhifubao_layout = (LinearLayout) this
				.findViewById(R.id.zhifubao_layout);
		zhifubao_layout.setOnClickListener(this);
		this.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		weixin_layout = (LinearLayout) this.findViewById(R.id.weixin_layout);
		telecomLayout = (LinearLayout) this.findViewById(R.id.telecomLayout);
		cb_zhifubao = (CheckBox) this.findViewById(R.id.cb_zhifubao);
		// The boxes are made non-clickable so that taps reach the enclosing row layout and its
		// handler in onClick, not the box itself.
		cb_zhifubao.setClickable(false);
		cb_weixin = (CheckBox) this.findViewById(R.id.cb_weixin);
		cb_weixin.setClickable(false);
		cb_telecom = (CheckBox) this.findViewById(R.id.cb_telecom);
		cb_telecom.setClickable(false);
		weixin_layout.setOnClickListener(this);
		telecomLayout.setOnClickListener(this);
		submit = (Button) this.findViewById(R.id.submit);
		// Kept hidden because tapping a row already submits; its listener stays attached all the
		// same.
		submit.setVisibility(View.GONE);
		submit.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void OnSingleClick(View v) {
				submit();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhifubao_layout:
			SELECT_PAY_WHICH = 1;
			cb_weixin.setChecked(false);
			if (!cb_zhifubao.isChecked()) {
				cb_zhifubao.setChecked(true);
			}
			// The first tap on a row ends the screen, so the user cannot switch rows before the
			// result is sent.
			submit();
			break;
		case R.id.weixin_layout:
			SELECT_PAY_WHICH = 2;
			cb_zhifubao.setChecked(false);
			if (!cb_weixin.isChecked()) {
				cb_weixin.setChecked(true);
			}
			submit();
			break;
		case R.id.telecomLayout:
			SELECT_PAY_WHICH = 3;
			cb_zhifubao.setChecked(false);
			if (!cb_telecom.isChecked()) {
				cb_telecom.setChecked(true);
			}
			submit();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	private void submit() {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt("select_pay_which", SELECT_PAY_WHICH);
		// commit writes synchronously, so the stored choice is already saved when the result
		// intent is delivered.
		editor.commit();
		Intent intent = new Intent();
		intent.putExtra("SELECT_PAY_WHICH", SELECT_PAY_WHICH);
		setResult(RESULT_OK, intent);
		finish();
	}
}
