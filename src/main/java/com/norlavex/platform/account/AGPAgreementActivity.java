/*
 * Shows an agreement with its title and text chosen by server region. initData reads the intent
 * flag and the region, initViews binds the views, and changeUI applies the text and optional frame
 * changes. The close button finishes the screen.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.platform.components.AGPHelper;
import com.norlavex.platform.components.DebugLog;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.support.utils.ResUtil;

@SuppressWarnings("deprecation")
public class AGPAgreementActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        DebugLog.print("AGPAgreementActivity -> onCreate()");

        super.onCreate(savedInstanceState);

        initData();

        setContentView(ResUtil.getLayoutId(this, "egls_agp_agreement_layout"));
        initViews();
    }

    @Override
    protected void onPause() {

        DebugLog.print("AGPAgreementActivity -> onPause()");

        super.onPause();

        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        // Clicks on any other view are ignored.
        if (view.equals(this.ibAgreementClose))
            finish();
    }

    private void changeUI() {

        // When the caller asks to hide the root background, the root becomes transparent. On the
        // CN government setup the frame is also resized and given another background.
        if (this.isHideRootBg) {

            this.clAgreementRoot.setBackgroundColor(Color.TRANSPARENT);

            if (PlatformConfig.isCnServer() && PlatformConfig.isGovernment()) {

                // clone copies the root's current constraints first, so applyTo changes only the
                // frame height and keeps the rest of the layout.
                this.rootConstraintSet.clone(this.clAgreementRoot);
                this.rootConstraintSet.constrainHeight(this.ivAgreementFrame.getId(), getResources().getDimensionPixelSize(ResUtil.getDimenId(this, "egls_agp_dp_300")));
                this.rootConstraintSet.applyTo(this.clAgreementRoot);

                this.ivAgreementFrame.setBackgroundResource(ResUtil.getDrawableId(this, "kr_116_2"));
            }
        }

        this.tvAgreementTitle.setText(this.title);
        // With ScrollingMovementMethod a long agreement scrolls inside the TextView instead of
        // being cut off.
        this.tvAgreementContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        this.tvAgreementContent.setText(this.agreement);
    }

    private void initData() {

        // Defaults to false, which keeps the layout's background and frame size.
        this.isHideRootBg = getIntent().getBooleanExtra("hide_root_bg", false);

        // A KR server uses a fixed Korean title, and isKoreaApp picks between two Korean texts.
        // Otherwise a TW server uses its TW strings and every other region uses the default
        // strings.
        if (PlatformConfig.isKrServer()) {
            if (AGPHelper.getInstance().isKoreaApp()) {
                this.title = "개인정보 수집,이용";
                this.agreement = getString(ResUtil.getStringId(this, "egls_agp_agreement_text_ko_zh2"));
            } else {
                this.title = "개인정보 수집,이용";
                this.agreement = getString(ResUtil.getStringId(this, "egls_agp_agreement_text_ko"));
            }
        } else {
            if (PlatformConfig.isTwServer()) {
                this.title = getString(ResUtil.getStringId(this, "egls_agp_agreement_text_tw1"));
                this.agreement = getString(ResUtil.getStringId(this, "egls_agp_agreement_text_tw3"));
            } else {
                this.title = getString(ResUtil.getStringId(this, "egls_agp_agreement_text_1"));
                this.agreement = getString(ResUtil.getStringId(this, "egls_agp_agreement_text_2"));
            }
        }
    }

    private void initViews() {

        this.clAgreementRoot = ((ConstraintLayout) findViewById(ResUtil.getId(this, "cl_agreement_root")));
        this.ivAgreementFrame = ((ImageView) findViewById(ResUtil.getId(this, "iv_agreement_frame")));
        this.ibAgreementClose = ((ImageButton) findViewById(ResUtil.getId(this, "ib_agreement_close")));
        this.ibAgreementClose.setOnClickListener(this);

        this.tvAgreementTitle = ((TextView) findViewById(ResUtil.getId(this, "tv_agreement_title")));
        this.tvAgreementContent = ((TextView) findViewById(ResUtil.getId(this, "tv_agreement_content")));

        changeUI();
    }

    private ConstraintLayout clAgreementRoot;
    private ImageView ivAgreementFrame;
    private ImageButton ibAgreementClose;
    private TextView tvAgreementTitle;
    private TextView tvAgreementContent;

    /**
     * Reused by changeUI; each call starts from a fresh clone of the root.
     */
    private ConstraintSet rootConstraintSet = new ConstraintSet();

    private String title = "";
    private String agreement = "";

    private boolean isHideRootBg = false;
}
