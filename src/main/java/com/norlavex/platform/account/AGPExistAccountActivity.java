/*
 * Shows the accounts passed in by the launching screen and reports the user's choice back through
 * the activity result code, then finishes. onCreate reads the "egls_player_list" extra before
 * inflating the layout, so initViews can decide whether to wire up the list. Each exit path sets
 * its result code from an ordinal of ComponentEnums.ActionType: tapping a row, pressing the add or
 * close button, or pressing back. A row tap also returns the tapped index in the "position" extra.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.norlavex.platform.adapter.ExistAccountAdapter;
import com.norlavex.platform.components.ComponentEnums;
import com.norlavex.platform.components.DebugLog;
import com.norlavex.platform.player.PayInfo;
import com.norlavex.support.utils.ResUtil;

import java.util.ArrayList;

/**
 * 已存在帐号选择界面
 */
public class AGPExistAccountActivity extends Activity implements View.OnClickListener {

	private Activity me;

	private ImageButton ibExistAccountClose;

	private ListView lvExistAccountTable;

	private Button btnExistAccountAdd;

	/**
	 * Accounts from the launching intent. This stays null if the extra is absent or the cast
	 * fails, and then the list is never populated.
	 */
	private ArrayList<PayInfo> eglsAgpPlayerList;

	/**
	 * 初始化Data
	 */
	private void initData() {
		me = AGPExistAccountActivity.this;
		try {
			// This cast is unchecked. A payload that is not an ArrayList throws
			// ClassCastException, which is caught here and leaves the list null.
			eglsAgpPlayerList = (ArrayList<PayInfo>) this.getIntent().getSerializableExtra("egls_player_list");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化View
	 */
	private void initViews() {

		// 用户关闭
		ibExistAccountClose = (ImageButton) findViewById(ResUtil.getId(this, "ib_existaccount_close"));
		ibExistAccountClose.setOnClickListener(this);

		// 已存在帐号列表
		if(null != eglsAgpPlayerList && eglsAgpPlayerList.size() > 0){
			// With a null or empty list the ListView is never looked up or given an adapter, so
			// lvExistAccountTable stays null.
			lvExistAccountTable = (ListView) findViewById(ResUtil.getId(me, "lv_existaccount_table"));
			lvExistAccountTable.setAdapter(new ExistAccountAdapter(this, eglsAgpPlayerList));
			lvExistAccountTable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					Intent intent = new Intent();
					intent.putExtra("position", position);
					// The result code is an enum ordinal, so reordering ActionType changes the
					// codes the caller receives. The "position" extra is the row index, which
					// matches the index into eglsAgpPlayerList as passed in.
					me.setResult(ComponentEnums.ActionType.SelectExistAccountSuccess.ordinal(), intent);
					me.finish();
				}
			});
		}

		// 注册新帐号
		btnExistAccountAdd = (Button) findViewById(ResUtil.getId(this, "btn_existaccount_add"));
		btnExistAccountAdd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		/**
		 * 新帐号注册
		 */
		if (v.equals(btnExistAccountAdd)) {
			// Adding a new account returns only a result code, with no intent and no position
			// extra.
			this.setResult(ComponentEnums.ActionType.SelectExistAccountAdd.ordinal());
			this.finish();
		}
		/**
		 * 关闭
		 */
		else if (v.equals(ibExistAccountClose)) {
			this.setResult(ComponentEnums.ActionType.SelectExistAccountCancel.ordinal());
			this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.log("AGPExistAccountActivity -> onCreate()");
		super.onCreate(savedInstanceState);
		initData();
		setContentView(ResUtil.getLayoutId(this, "egls_agp_existaccount_layout"));
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press cancels. Repeats from holding the key are
		// ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			me.setResult(ComponentEnums.ActionType.SelectExistAccountCancel.ordinal());
			me.finish();
		}

		// Returning true for every key, including non-back keys and repeats, consumes them, so the
		// default back handling never runs.
		return true;
	}

	@Override
	protected void onPause() {
		DebugLog.log("AGPExistAccountActivity -> onPause()");
		super.onPause();
		// Zero enter and exit animations make the screen change without a transition.
		this.overridePendingTransition(0, 0);
	}

}
