/*
 * Menu of password recovery routes. It shows either the overseas set (email) or the China set
 * (email, mobile, customer service), depending on PlatformConfig.isCnServer(). Each route is an
 * ImageButton with an icon and a label, and changeUI toggles all three together. The email and
 * mobile buttons open AGPFindActivity with its two boolean extras set so that exactly one is true;
 * the customer button dials a fixed service number through DeviceInfo. This screen starts the find
 * screen without finishing itself, so it is still there when the user returns.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.norlavex.platform.components.DebugLog;
import com.norlavex.platform.components.DeviceInfo;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.support.utils.ResUtil;
import com.norlavex.support.views.EglsAutoScaleMinSizeTextView;

public class AGPForgetActivity extends Activity implements View.OnClickListener {

	private ImageButton ibForgetClose;

	private ImageButton ibForgetEmail;
	private ImageView ivForgetEmail;
	private EglsAutoScaleMinSizeTextView asmstvForgetEmail;

	private ImageButton ibForgetEmailCN;
	private ImageView ivForgetEmailCN;
	private EglsAutoScaleMinSizeTextView asmstvForgetEmailCN;

	private ImageButton ibForgetMobileCN;
	private ImageView ivForgetMobileCN;
	private EglsAutoScaleMinSizeTextView asmstvForgetMobileCN;

	private ImageButton ibForgetCustomerCN;
	private ImageView ivForgetCustomerCN;
	private EglsAutoScaleMinSizeTextView asmstvForgetCustomerCN;


	/**
	 * Empty because nothing needs loading before the layout is inflated.
	 */
	private void initData() {
	}

	private void initViews() {
		ibForgetClose = (ImageButton) findViewById(ResUtil.getId(this, "ib_forget_close"));
		ibForgetClose.setOnClickListener(this);

		// 海外（邮箱找回密码）
		ibForgetEmail = (ImageButton) findViewById(ResUtil.getId(this, "ib_forget_email"));
		ibForgetEmail.setOnClickListener(this);
		ivForgetEmail = (ImageView) findViewById(ResUtil.getId(this, "iv_forget_email"));
		asmstvForgetEmail = (EglsAutoScaleMinSizeTextView) findViewById(ResUtil.getId(this, "asmstv_forget_email"));

		// 中国（邮箱找回密码）
		ibForgetEmailCN = (ImageButton) findViewById(ResUtil.getId(this, "ib_forget_email_cn"));
		ibForgetEmailCN.setOnClickListener(this);
		ivForgetEmailCN = (ImageView) findViewById(ResUtil.getId(this, "iv_forget_email_cn"));
		asmstvForgetEmailCN = (EglsAutoScaleMinSizeTextView) findViewById(ResUtil.getId(this, "asmstv_forget_email_cn"));

		// 中国（手机找回密码）
		ibForgetMobileCN = (ImageButton) findViewById(ResUtil.getId(this, "ib_forget_mobile_cn"));
		ibForgetMobileCN.setOnClickListener(this);
		ivForgetMobileCN = (ImageView) findViewById(ResUtil.getId(this, "iv_forget_mobile_cn"));
		asmstvForgetMobileCN = (EglsAutoScaleMinSizeTextView) findViewById(ResUtil.getId(this, "asmstv_forget_mobile_cn"));

		// 中国（客服找回密码）
		ibForgetCustomerCN = (ImageButton) findViewById(ResUtil.getId(this, "ib_forget_customer_cn"));
		ibForgetCustomerCN.setOnClickListener(this);
		ivForgetCustomerCN = (ImageView) findViewById(ResUtil.getId(this, "iv_forget_customer_cn"));
		asmstvForgetCustomerCN = (EglsAutoScaleMinSizeTextView) findViewById(ResUtil.getId(this, "asmstv_forget_customer_cn"));

		// 根据是否为中国服务器更换UI
		changeUI();
	}

	/**
	 * Visibility is set for every route on each launch, so the layout's own defaults do not
	 * matter. GONE rather than INVISIBLE keeps hidden routes from taking layout space.
	 */
	private void changeUI() {
		if (PlatformConfig.isCnServer()) {
			ibForgetEmail.setVisibility(View.GONE);
			ivForgetEmail.setVisibility(View.GONE);
			asmstvForgetEmail.setVisibility(View.GONE);
			ibForgetEmailCN.setVisibility(View.VISIBLE);
			ivForgetEmailCN.setVisibility(View.VISIBLE);
			asmstvForgetEmailCN.setVisibility(View.VISIBLE);
			ibForgetMobileCN.setVisibility(View.VISIBLE);
			ivForgetMobileCN.setVisibility(View.VISIBLE);
			asmstvForgetMobileCN.setVisibility(View.VISIBLE);
			ibForgetCustomerCN.setVisibility(View.VISIBLE);
			ivForgetCustomerCN.setVisibility(View.VISIBLE);
			asmstvForgetCustomerCN.setVisibility(View.VISIBLE);
		} else {
			ibForgetEmail.setVisibility(View.VISIBLE);
			ivForgetEmail.setVisibility(View.VISIBLE);
			asmstvForgetEmail.setVisibility(View.VISIBLE);
			ibForgetEmailCN.setVisibility(View.GONE);
			ivForgetEmailCN.setVisibility(View.GONE);
			asmstvForgetEmailCN.setVisibility(View.GONE);
			ibForgetMobileCN.setVisibility(View.GONE);
			ivForgetMobileCN.setVisibility(View.GONE);
			asmstvForgetMobileCN.setVisibility(View.GONE);
			ibForgetCustomerCN.setVisibility(View.GONE);
			ivForgetCustomerCN.setVisibility(View.GONE);
			asmstvForgetCustomerCN.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		/* 找回密码：国内手机 */
		if (v.equals(ibForgetMobileCN)) {
			// Only the mobile flag is true, so AGPFindActivity shows the mobile icons and
			// validates a phone number.
			Intent intent = new Intent(this, AGPFindActivity.class);
			intent.putExtra("isFindByEmail", false);
			intent.putExtra("isFindByMobile", true);
			startActivity(intent);
		}
		/* 找回密码：国外/国内邮箱 */
		else if (v.equals(ibForgetEmail) || v.equals(ibForgetEmailCN)) {
			// The overseas and China email buttons open the same screen; the region only decides
			// which of the two buttons is visible.
			Intent intent = new Intent(this, AGPFindActivity.class);
			intent.putExtra("isFindByEmail", true);
			intent.putExtra("isFindByMobile", false);
			startActivity(intent);
		}
		/* 国内客服 */
		else if (v.equals(ibForgetCustomerCN)) {
			// Dials the customer-service number through DeviceInfo rather than opening another
			// screen.
			DeviceInfo.dialPhone(this, "4001234567");
		}
		/* 关闭 */
		else if (v.equals(ibForgetClose)) {
			closeSelf();
		}
	}

	private void closeSelf() {
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.log("AGPForgetActivity -> onCreate()");
		super.onCreate(savedInstanceState);

		initData();

		setContentView(ResUtil.getLayoutId(this, "egls_agp_forget_layout"));

		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key-down closes the screen. Repeats and all other keys fall through
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				) {
			closeSelf();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		DebugLog.log("AGPForgetActivity -> onPause()");
		super.onPause();
		// Zero enter and exit animations make the screen change without a transition.
		this.overridePendingTransition(0, 0);
	}

}
