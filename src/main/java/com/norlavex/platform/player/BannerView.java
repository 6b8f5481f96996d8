/*
 * Shows a login banner with the account's channel icon and a message that counts down from 3, one
 * step per second, on a worker thread from the AGPHelper executor. bindViews must run first,
 * because startCountdown does nothing while the banner frame is unbound. At 0 the handler stops
 * the loop, tells the listener and finishes the activity; the switch button instead stops the loop
 * and calls onSwitchClick without finishing. The listener, message view, activity and running flag
 * are static, so every instance shares them and the last bind or setListener wins.
 */
package com.norlavex.platform.player;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlavex.platform.components.AGPHelper;
import com.norlavex.platform.components.ComponentEnums;
import com.norlavex.support.utils.ResUtil;

public class BannerView {
    public interface BannerListener {
        void onCountdownEnd();
        void onSwitchClick();
    }

    private static BannerListener listener;

    private int countdown = 3;
    private Button switchButton;
    private ImageView channelIcon;
    private RelativeLayout bannerFrame;
    private static TextView messageView;
    private static boolean running = false;
    private static Activity activity;

    /**
     * Called directly from the countdown thread rather than through the message queue, so it runs
     * on that thread; only the text update is posted to the UI thread.
     */
    private static Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (messageView != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageView.setText((String) msg.obj);
                    }
                });
            }
            switch (msg.what) {
                // what carries the remaining count; only 0 ends the countdown, while 3, 2 and 1
                // fall through to default.
                case 0:
                    running = false;
                    if (activity != null) {
                        if (listener != null) {
                            listener.onCountdownEnd();
                        }
                        activity.finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void bindViews(Activity target) {
        activity = target;
        bannerFrame = (RelativeLayout)activity.findViewById(ResUtil.getId(activity, "rl_banner_frame"));
        // Kept hidden until startCountdown shows it.
        bannerFrame.setVisibility(View.GONE);
        channelIcon = (ImageView)activity.findViewById(ResUtil.getId(activity, "iv_banner_channel"));
        switchButton = (Button)activity.findViewById(ResUtil.getId(activity, "btn_banner_switch"));
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing running ends the loop at its next check, after the current one-second
                // sleep, so no tick reaches 0 and onCountdownEnd is not called.
                running = false;
                if (listener != null) {
                    listener.onSwitchClick();
                }
            }
        });
        messageView = (TextView)activity.findViewById(ResUtil.getId(activity, "tv_banner_message"));
    }

    public void setListener(BannerListener bannerListener) {
        listener = bannerListener;
    }

    public void startCountdown(final String text) {
        if (bannerFrame != null) {
            updateChannelIcon();
            bannerFrame.setVisibility(View.VISIBLE);
            AGPHelper.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Reset on every start, so a restarted countdown begins at 3 again.
                    countdown = 3;
                    running = true;
                    // one tick per second; the handler stops the loop and closes the activity at zero
                    while(running) {
                        Message message = new Message();
                        message.what = countdown;
                        // With text "Please wait", the ticks read "Please wait(3)", "Please
                        // wait(2)", "Please wait(1)" and "Please wait(0)", and the 0 tick also
                        // ends the countdown.
                        message.obj = text + "(" + countdown + ")";
                        countdownHandler.handleMessage(message);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // After the 0 tick the handler has already cleared running, so the loop
                        // sleeps once more, drops to -1 and exits.
                        countdown--;
                    }
                }
            });
        }
    }

    private void updateChannelIcon() {
        // accountType must be non-null, since equals is called on it. Each channel is matched as
        // its ordinal written in decimal, and an account type that matches none of the six
        // channels leaves the icon as it was.
        String channelStr = AGPHelper.getInstance().getLoginInfo().getAccountType();
        if (channelStr.equals("" + ComponentEnums.LoginChannel.Quick.ordinal())) {
            channelIcon.setImageResource(ResUtil.getDrawableId(activity, "kr_76"));
        } else if (channelStr.equals("" + ComponentEnums.LoginChannel.EGLS.ordinal())) {
            channelIcon.setImageResource(ResUtil.getDrawableId(activity, "kr_75"));
        } else if (channelStr.equals("" + ComponentEnums.LoginChannel.WeChat.ordinal())) {
            channelIcon.setImageResource(ResUtil.getDrawableId(activity, "kr_111"));
        } else if (channelStr.equals("" + ComponentEnums.LoginChannel.QQ.ordinal())) {
            channelIcon.setImageResource(ResUtil.getDrawableId(activity, "kr_102"));
        } else if (channelStr.equals("" + ComponentEnums.LoginChannel.GooglePlus.ordinal())) {
            channelIcon.setImageResource(ResUtil.getDrawableId(activity, "kr_77"));
        } else if (channelStr.equals("" + ComponentEnums.LoginChannel.Facebook.ordinal())) {
            channelIcon.setImageResource(ResUtil.getDrawableId(activity, "kr_69"));
        }
    }
}
