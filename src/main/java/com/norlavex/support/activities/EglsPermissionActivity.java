/*
 * Shows a full-screen prompt with the app's icon, label and version name plus the permission text
 * held in EglsBase.permissionContent, and waits for the OK button. onCreate loads the layout by
 * resource name and initViews looks up each view by name, then fills them. Pressing OK calls
 * EglsBase.onEglsBaseListener.onInitOK() when a listener is set and closes the screen. The first
 * press of the back key is consumed, so the screen is meant to be left through OK.
 */
package com.norlavex.support.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.ResUtil;

public class EglsPermissionActivity extends Activity implements View.OnClickListener {

	private ImageView ivPermissionAppIcon;
	private TextView tvPermissionAppName;
	private TextView tvPermissionAppVersion;
	private TextView tvPermissionContent;
	private Button btnPermissionOK;

	private void changeUI() {
		ivPermissionAppIcon.setImageDrawable(AppUtil.getAppInfo(this).loadIcon(getPackageManager()));
		tvPermissionAppName.setText(AppUtil.getAppInfo(this).loadLabel(getPackageManager()));
		tvPermissionAppVersion.setText(AppUtil.getVersionName(this));
		// When permissionContent is null or empty the text view keeps whatever its layout gives
		// it; scrolling is turned on only when the text is replaced, so long permission text can
		// be scrolled inside the view.
		if (!TextUtils.isEmpty(EglsBase.permissionContent)) {
			tvPermissionContent.setMovementMethod(ScrollingMovementMethod.getInstance());
			tvPermissionContent.setText(EglsBase.permissionContent);
		}
	}

	private void initViews() {
		tvPermissionAppName = (TextView) findViewById(ResUtil.getId(this, "tv_permission_app_name"));
		tvPermissionAppVersion = (TextView) findViewById(ResUtil.getId(this, "tv_permission_app_version"));
		tvPermissionContent = (TextView) findViewById(ResUtil.getId(this, "tv_permission_content"));
		ivPermissionAppIcon = (ImageView) findViewById(ResUtil.getId(this, "iv_permission_app_icon"));
		btnPermissionOK = (Button) findViewById(ResUtil.getId(this, "btn_permission_ok"));
		btnPermissionOK.setOnClickListener(this);
		// Runs after every lookup above, because it writes to all of these fields.
		changeUI();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(btnPermissionOK)) {
			if (EglsBase.onEglsBaseListener != null) {
				EglsBase.onEglsBaseListener.onInitOK();
			}
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.debug("EglsPermissionActivity -> onCreate()");
		this.setContentView(ResUtil.getLayoutId(this, "egls_support_permission_layout"));
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.debug("EglsPermissionActivity -> onDestroy()");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for the initial back press, with a repeat count of 0, keeps the default
		// back handling from seeing it; other keys and repeated events go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.debug("EglsPermissionActivity -> onPause()");
		// Zero for both resources turns off the transition animation when this screen leaves the
		// foreground.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.debug("EglsPermissionActivity -> onResume()");
	}

}
