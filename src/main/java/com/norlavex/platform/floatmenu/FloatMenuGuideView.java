/*
 * A fixed-position panel shown beside the floating menu, offering shortcut items that open
 * platform screens in the current game activity. The user-center item is always wired. The
 * agreement and op items appear only on the KR server, and the Naver Cafe item appears only when
 * the Naver helper is also ready. Clicks are dispatched by comparing the tapped view against the
 * stored item fields. onMeasure caches the measured size so callers can read it through
 * getDisplayWidth and getDisplayHeight, which return 0 until the first measure pass.
 */
package com.norlavex.platform.floatmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norlavex.platform.account.AGPAgreementActivity;
import com.norlavex.platform.account.AGPGuestBindActivity;
import com.norlavex.platform.account.AGPIntelligenceActivity;
import com.norlavex.platform.components.AGPHelper;
import com.norlavex.platform.components.ComponentEnums;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.usercenter.AGPUserCenterActivity;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.naver.NaverHelper;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.ResUtil;
import com.norlavex.support.views.EglsFloateLayout;

/**
 * 浮标按钮引导视图
 */
public class FloatMenuGuideView extends EglsFloateLayout implements View.OnClickListener {

    private View rootView;

    /**
     * Filled by onMeasure; callers positioning this panel read them through the getters.
     */
    private int measuredWidth;
    private int measuredHeight;

    private LinearLayout bgLayout;
    private RelativeLayout userCenterItem;
    private RelativeLayout agreementItem;
    private RelativeLayout opItem;
    /**
     * Items not enabled in the constructor keep these fields null, so onClick's equals checks
     * never match them.
     */
    private RelativeLayout naverCafeItem;

    public FloatMenuGuideView (Context context) {
        super (context);
        this.rootView = inflate (
                context,
                ResUtil.getLayoutId (context, "egls_agp_floatemenu_guide_layout"),
                this);

        this.bgLayout = (LinearLayout) this.rootView.findViewById (ResUtil.getId (context, "ll_floatemenu_guide_bg"));

        this.userCenterItem = (RelativeLayout) this.rootView.findViewById (ResUtil.getId (context, "rl_floatemenu_guide_usercenter"));
        this.userCenterItem.setOnClickListener (this);

        // Items start hidden in the layout and are only made visible and clickable here.
        if (PlatformConfig.isKrServer ()) {
            this.agreementItem = (RelativeLayout) this.rootView.findViewById (ResUtil.getId (context, "rl_floatemenu_guide_agreement"));
            this.agreementItem.setVisibility (VISIBLE);
            this.agreementItem.setOnClickListener (this);

            this.opItem = (RelativeLayout) this.rootView.findViewById (ResUtil.getId (context, "rl_floatemenu_guide_op"));
            this.opItem.setVisibility (VISIBLE);
            this.opItem.setOnClickListener (this);

            if (AGSHelper.getInstance ().getNaverHelper ().isReady ()) {
                this.naverCafeItem = (RelativeLayout) this.rootView.findViewById (ResUtil.getId (context, "rl_floatemenu_guide_navercafe"));
                this.naverCafeItem.setVisibility (VISIBLE);
                this.naverCafeItem.setOnClickListener (this);
            }
        }

        // Anchored top-start with wrap-content size; dragging is turned off so the panel stays
        // where it is placed.
        this.setLayoutParams (getParams ());
        this.setEnableMove (false);
    }

    /**
     * Reads the account type from the first row of the local player-account table to choose
     * between the guest-bind screen and the user center.
     */
    private void openUserCenter (Activity activity) {

        String accType = null;

        AgpDatabaseManager dm = new AgpDatabaseManager (activity);
        Cursor cursor = dm.queryPlayerAccounts ();
        if (cursor != null && cursor.moveToFirst ()) {
            accType = cursor.getString (cursor.getColumnIndex ("account_type"));
        }
        // The cursor and database are closed before any activity starts, including when the query
        // returned no rows.
        if (cursor != null) {
            cursor.close ();
        }
        dm.close ();

        // The stored type is text, so the Quick channel ordinal is written as decimal text for
        // comparison; a missing row leaves accType null and opens the user center.
        String quickAccountType = (ComponentEnums.LoginChannel.Quick.ordinal () + "");
        if (quickAccountType.equals (accType)) {
            Intent intent = new Intent (activity, AGPGuestBindActivity.class);
            activity.startActivity (intent);
        } else {
            activity.startActivity (new Intent (activity, AGPUserCenterActivity.class));
        }
    }

    private void openAgreement (Activity activity) {

        Intent intent = new Intent (activity, AGPAgreementActivity.class);
        activity.startActivity (intent);
    }

    private void openIntelligence (Activity activity) {

        Intent intent = new Intent (activity, AGPIntelligenceActivity.class);
        activity.startActivity (intent);
    }

    private void openNaverCafe (Activity activity) {

        AGPHelper.getInstance ()
                .requestNaverCafe (
                        activity,
                        NaverHelper.OPEN_FORUM_IN_HOME,
                        NativeManager.getLoginPassportAccountId ());
    }

    private FrameLayout.LayoutParams getParams () {

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams (
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.START;
        return params;
    }

    public int getDisplayHeight () {

        return this.measuredHeight;
    }

    public int getDisplayWidth () {

        return this.measuredWidth;
    }

    @Override
    public void onClick (View view) {

        // Every branch opens its screen on EglsBase.gameActivity, not on this view's own context.
        if (view.equals (this.userCenterItem)) {
            openUserCenter (EglsBase.gameActivity);
        } else if (view.equals (this.agreementItem)) {
            openAgreement (EglsBase.gameActivity);
        } else if (view.equals (this.opItem)) {
            openIntelligence (EglsBase.gameActivity);
        } else if (view.equals (this.naverCafeItem)) {
            openNaverCafe (EglsBase.gameActivity);
        }
    }

    /**
     * Runs super first so getMeasuredWidth and getMeasuredHeight hold this pass's results before
     * they are cached.
     */
    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure (widthMeasureSpec, heightMeasureSpec);
        this.measuredWidth = this.getMeasuredWidth ();
        this.measuredHeight = this.getMeasuredHeight ();
    }

    @Override
    public boolean onTouchEvent (MotionEvent event) {
        // The base layout still sees the event, and returning true consumes every touch that
        // reaches the panel so it doesn't fall through to views behind it.
        super.onTouchEvent (event);
        if (event != null) {
            switch (event.getAction ()) {
                case MotionEvent.ACTION_MOVE:
                    if (isMoving ()) {
                    }
                    break;
            }
        }
        return true;
    }

    public void setBackGround (String drawableName) {

        // Resolves the drawable by name against the game activity's resources.
        this.bgLayout.setBackgroundResource (ResUtil.getDrawableId (EglsBase.gameActivity, drawableName));
    }
}
