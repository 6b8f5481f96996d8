/*
 * Shows the Korean-server intelligence text in a scrollable view with a close button. initData
 * builds the text from two string resources chosen by the isKoreaApp flag, and initViews binds the
 * views and has changeUI display the text. On other servers the text stays empty.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norlavex.platform.components.AGPHelper;
import com.norlavex.platform.components.DebugLog;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.support.utils.ResUtil;

// 智能型手机使用权界面 Intelligence Activity
public class AGPIntelligenceActivity extends Activity implements View.OnClickListener {
    private ImageButton ibIntelligenceClose = null;
    private TextView tvIntelligenceContent = null;

    private String intelligence = "";

    /**
     * Enables scrolling and sets the text loaded by initData.
     */
    private void changeUI() {
        tvIntelligenceContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        tvIntelligenceContent.setText(intelligence);
    }

    private void initData() {
        if (PlatformConfig.isKrServer()) // 韩服
        {
            String part1 = "";
            String part2 = "";
            if (AGPHelper.getInstance().isKoreaApp()) // 使用_zh2字符串
            {
                part1 = getString(ResUtil.getStringId(this, "egls_agp_intelligence_text1_ko_zh2"));
                part2 = getString(ResUtil.getStringId(this, "egls_agp_intelligence_text2_ko_zh2"));
                intelligence = part1 + part2;
            } else {
                part1 = getString(ResUtil.getStringId(this, "egls_agp_intelligence_text1_ko"));
                part2 = getString(ResUtil.getStringId(this, "egls_agp_intelligence_text2_ko"));
                intelligence = part1 + part2;
            }
        }
    }

    private void initViews() {
        ibIntelligenceClose = (ImageButton) findViewById(ResUtil.getId(this, "ib_intelligence_close"));
        ibIntelligenceClose.setOnClickListener(this);
        tvIntelligenceContent = (TextView) findViewById(ResUtil.getId(this, "tv_intelligence_content"));

        changeUI();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(ibIntelligenceClose)) {
            finish();
        }
    }

    /**
     * initData runs before super.onCreate. initViews must come after setContentView so
     * findViewById can find the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.log("AGPIntelligenceActivity -> onCreate()");
        initData();
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(this, "egls_agp_intelligence_layout"));
        initViews();
    }

    @Override
    protected void onPause() {
        DebugLog.log("AGPIntelligenceActivity -> onPause()");
        super.onPause();

        // 关闭Activity切换动画
        overridePendingTransition(0, 0);
    }
}
