/*
 * Shows a modal dialog with a ripple animation, a percentage label and an optional title and
 * message, and builds its layout only on the first show(). Setters called before that store their
 * values in fields that init() reads later. Once the layout exists, the title and message setters
 * update the views directly. Progress values go through setProgress(), which forwards each value
 * no greater than max to a Handler that writes the label. dismiss() stops the ripple and resets
 * max, cancelability and the progress flag.
 */
package com.norlavex.support.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlavex.support.anim.view.RippleProgressView;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.ResUtil;
import com.norlavex.support.views.EglsAutoScaleMinSizeTextView;

/**
 * 带进度数的旋转菊花<br>
 */
public class EglsProgress extends Dialog {

    /**
     * Context
     */
    private Context mContext = null;

    /**
     * handler
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Each dialog updates its own text view, which stays null until its first init().
            if (tvProgress != null) {
                // msg.what carries the raw progress value, so 42 shows as "42%"; nothing here
                // limits it to 0–100.
                tvProgress.setText(msg.what + "%");
            }
        }
    };

    /**
     * title
     */
    private String title;

    /**
     * message
     */
    private String message;

    /**
     * layout
     */
    private View layout = null;

    /**
     * tvProgress
     */
    private TextView tvProgress = null;

    /**
     * rippleBackground
     */
    private RippleProgressView rippleBackground = null;

    /**
     * isVisibleProgress
     */
    private boolean isVisibleProgress = true;

    /**
     * max
     */
    private int max = 0;

    /**
     * progress
     */
    private int progress = 0;

    /**
     * isCancelable
     */
    private boolean isCancelable = true;

    /**
     * isCanceledOnTouchOutside
     */
    private boolean isCanceledOnTouchOutside = true;

    /**
     * EglsProgress
     */
    public EglsProgress(Context context) {

        // The theme id is looked up by resource name through ResUtil.
        super(context, ResUtil.getStyleId(context, "EglsTheme.Dialog"));

        mContext = context;

    }

    /**
     * init
     */
    private void init() {
        // 设置布局
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = li.inflate(ResUtil.getLayoutId(mContext, "egls_support_progress_layout"), null);

        // Attaching layout to the dialog here is what lets the dialog-level findViewById below
        // reach views inside it.
        addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        tvProgress = (TextView) layout.findViewById(ResUtil.getId(mContext, "textProgress"));
        // This searches the dialog's window rather than layout, so it finds the view only because
        // addContentView() has already attached layout.
        rippleBackground = (RippleProgressView) findViewById(ResUtil.getId(mContext, "rippleBackground"));
        // Each colour channel of the ripple is set to 255.
        rippleBackground.setRippleRed(255);
        rippleBackground.setRippleGreen(255);
        rippleBackground.setRippleBlue(255);

        // isVisibleProgress is read only here, so calling setVisibleProgress() after the first
        // show() does not change the label.
        if (isVisibleProgress) {
            tvProgress.setVisibility(View.VISIBLE);
        } else {
            tvProgress.setVisibility(View.INVISIBLE);
        }

        // Unlike the setters, init() hides the title only when it is null; an empty string is
        // still set as text.
        if (title != null) {
            ((TextView) layout.findViewById(ResUtil.getId(mContext, "title"))).setText(title);
        } else {
            ((TextView) layout.findViewById(ResUtil.getId(mContext, "title"))).setVisibility(View.GONE);
        }

        if (message != null) {
            ((TextView) layout.findViewById(ResUtil.getId(mContext, "message"))).setText(message);
        } else {
            ((TextView) layout.findViewById(ResUtil.getId(mContext, "message"))).setVisibility(View.GONE);
        }

        setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        setCancelable(isCancelable);

        setContentView(layout);
    }

    @Override
    public void dismiss() {

        // After super.dismiss() the ripple is stopped and state is reset. max becomes 1, so later
        // setProgress() calls forward only values up to 1. The back key no longer cancels. The
        // progress flag is cleared, but init() reads that flag only while layout is null.
        super.dismiss();

        if (rippleBackground != null) {
            rippleBackground.stop();
        }

        setMax(1);
        setCancelable(false);
        setVisibleProgress(false);
    }

    public void displayCancel() {
        if (rippleBackground != null) {
            rippleBackground.cancel();
        }
    }

    public void displayError() {
        if (rippleBackground != null) {
            rippleBackground.error();
        }
    }

    public void displayFinish() {
        if (rippleBackground != null) {
            rippleBackground.finish();
        }
    }

    @Override
    public void setCancelable(boolean cancelable) {
        // The flag is stored so that init() can apply it again when the layout is built.
        isCancelable = cancelable;
        super.setCancelable(isCancelable);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        isCanceledOnTouchOutside = cancel;
        super.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
    }

    /**
     * max starts at 0, so before this is called setProgress() forwards only values of 0 or less.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public void setMessage(int resId) {
        // getText() returns a CharSequence, so the cast to String requires a plain-text resource.
        message = (String) mContext.getText(resId);

        // 布局未创建时,在init中使用
        if (layout == null) {
            return;
        }

        // When FormatUtil.isEmpty reports the message empty, the view is hidden; otherwise the
        // text is set and the view is made visible again, so a hidden message can reappear.
        if (FormatUtil.isEmpty(message)) {
            ((EglsAutoScaleMinSizeTextView) layout.findViewById(ResUtil.getId(mContext, "message")))
                    .setVisibility(View.GONE);
        } else {
            ((EglsAutoScaleMinSizeTextView) layout.findViewById(ResUtil.getId(mContext, "message")))
                    .setText(message);
            ((EglsAutoScaleMinSizeTextView) layout.findViewById(ResUtil.getId(mContext, "message")))
                    .setVisibility(View.VISIBLE);
        }
    }

    public void setMessage(String message) {
        this.message = message;

        // 布局未创建时,在init中使用
        if (layout == null) {
            return;
        }

        if (FormatUtil.isEmpty(this.message)) {
            ((EglsAutoScaleMinSizeTextView) layout.findViewById(ResUtil.getId(mContext, "message")))
                    .setVisibility(View.GONE);
        } else {
            ((EglsAutoScaleMinSizeTextView) layout.findViewById(ResUtil.getId(mContext, "message")))
                    .setText(this.message);
            ((EglsAutoScaleMinSizeTextView) layout.findViewById(ResUtil.getId(mContext, "message")))
                    .setVisibility(View.VISIBLE);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // A value above max is stored but not shown: with max 100, setProgress(120) changes
        // nothing on screen.
        if (this.progress <= max) {
            // Sent through this dialog's handler, so the text is changed on the thread that
            // created the dialog and not on the caller's thread.
            handler.sendEmptyMessage(this.progress);
        }
    }

    @Override
    public void setTitle(int resId) {
        // The same plain-text requirement as setMessage(int) applies to this cast.
        title = (String) mContext.getText(resId);

        // 布局未创建时,在init中使用
        if (layout == null) {
            return;
        }

        if (FormatUtil.isEmpty(title)) {
            ((TextView) layout.findViewById(ResUtil.getId(mContext, "title"))).setVisibility(View.GONE);
        } else {
            ((TextView) layout.findViewById(ResUtil.getId(mContext, "title"))).setText(title);
            ((TextView) layout.findViewById(ResUtil.getId(mContext, "title"))).setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(String title) {
        this.title = title;

        // 布局未创建时,在init中使用
        if (layout == null) {
            return;
        }

        if (FormatUtil.isEmpty(this.title)) {
            ((TextView) layout.findViewById(ResUtil.getId(mContext, "title"))).setVisibility(View.GONE);
        } else {
            ((TextView) layout.findViewById(ResUtil.getId(mContext, "title"))).setText(this.title);
            ((TextView) layout.findViewById(ResUtil.getId(mContext, "title"))).setVisibility(View.VISIBLE);
        }
    }

    public void setVisibleProgress(boolean visibleProgress) {
        isVisibleProgress = visibleProgress;
    }

    @Override
    public void show() {

        // Without a context nothing is shown. The layout is built once on the first show(), and
        // later shows reuse it.
        if (mContext != null) {
            if (layout == null) {
                init();
            }
            super.show();
        }
    }

}
