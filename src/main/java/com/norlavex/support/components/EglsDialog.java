/*
 * Builds a dialog from a layout resource chosen by name, with an optional title, message or custom
 * content and up to two buttons. Builder collects texts and listeners, and create inflates the
 * layout, fills the views found by id name, hides unused buttons and applies the cancel settings.
 * The layout must provide the ids title, positiveButton and negativeButton, plus message or a
 * LinearLayout named content when those are used.
 */
package com.norlavex.support.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.support.utils.ResUtil;

public class EglsDialog extends Dialog {
	private TextView tvMessage = null; 	
	private Button btnPositive = null;
	private Button btnNegative = null;
	
	public EglsDialog(Context context, int theme) {
		super(context, theme);
	}
	public EglsDialog(Context context) {
		super(context);
	}
	/**
	 * tvMessage is set only when the builder had a message, so these setters do nothing for
	 * dialogs built with a content view or with no message.
	 */
	public void setMessage(int resId) {
		if (tvMessage != null) {
			tvMessage.setText(resId);
		}
	}
	public void setMessage(String message) {
		if (tvMessage != null) {
			tvMessage.setText(message);
		}
	}
	public static class Builder {
		/**
		 * Both default to false, so unless these setters are called the dialog cannot be dismissed
		 * by the back key or an outside touch.
		 */
		private boolean isCancelable = false;
		private boolean isCanceledOnTouchOutside = false;
		private String message;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		private OnClickListener positiveButtonClickListener;
		private OnClickListener negativeButtonClickListener;
		private Context context = null;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Unlike the other setters these return void, so they cannot be chained.
		 */
		public void setCancelable (boolean needCancelable)
		{
			isCancelable = needCancelable;
		}
		public void setCanceledOnTouchOutside (boolean needCanceledOnTouchOutside)
		{
			isCanceledOnTouchOutside = needCanceledOnTouchOutside;
		}
		public Builder setTitle(int titleId) {
			title = (String) context.getText(titleId);
			return this;
		}
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		public Builder setMessage(int messageId) {
			message = (String) context.getText(messageId);
			return this;
		}
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}
		public Builder setContentView(View contentView) {
			this.contentView = contentView;
			return this;
		}
		public Builder setNegativeButton(int negativeButtonTextId, OnClickListener listener) {
			this.negativeButtonText = (String) context.getText(negativeButtonTextId);
			this.negativeButtonClickListener = listener;
			return this;
		}
		public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}
		public Builder setPositiveButton(int positiveButtonTextId, OnClickListener listener) {
			this.positiveButtonText = (String) context.getText(positiveButtonTextId);
			this.positiveButtonClickListener = listener;
			return this;
		}
		public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}
		/**
		 * The style and every view id are resolved by name at runtime, so a renamed style or view
		 * shows up only when create runs.
		 */
		public EglsDialog create(String layoutName) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final EglsDialog agpDialog = new EglsDialog(context, ResUtil.getStyleId(context, "EglsTheme.Dialog"));
			final View layout = inflater.inflate(ResUtil.getLayoutId(context, layoutName), null);
			agpDialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			((TextView) layout.findViewById(ResUtil.getId(context, "title"))).setText(title);
			// set the confirm button
			if (positiveButtonText != null) {
				((Button) layout.findViewById(ResUtil.getId(context, "positiveButton"))).setText(positiveButtonText);
				// A button with text but no listener gets no click handler here, so pressing it
				// neither calls back nor dismisses the dialog.
				if (positiveButtonClickListener != null) {
					agpDialog.btnPositive = (Button) layout.findViewById(ResUtil.getId(context, "positiveButton"));
					agpDialog.btnPositive.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The callback receives the dialog and BUTTON_POSITIVE. create never
							// dismisses the dialog, so the listener must do so.
							positiveButtonClickListener.onClick(agpDialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			} else {
				// With no text the button is set to GONE, so it is removed from the layout rather
				// than only hidden.
				layout.findViewById(ResUtil.getId(context, "positiveButton")).setVisibility(View.GONE);
			}
			// set the cancel button
			if (negativeButtonText != null) {
				((Button) layout.findViewById(ResUtil.getId(context, "negativeButton"))).setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					agpDialog.btnNegative = (Button) layout.findViewById(ResUtil.getId(context, "negativeButton"));
					agpDialog.btnNegative.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							negativeButtonClickListener.onClick(agpDialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else {
				layout.findViewById(ResUtil.getId(context, "negativeButton")).setVisibility(View.GONE);
			}
			// set the content message
			if (message != null) {
				// A message takes precedence: the content view is used only when no message was
				// set, and it then replaces every child of the content LinearLayout.
				agpDialog.tvMessage = (TextView) layout.findViewById(ResUtil.getId(context, "message"));
				agpDialog.tvMessage.setText(message);
			} else if (contentView != null) {
				// if no message set add the contentView to the dialog body
				((LinearLayout) layout.findViewById(ResUtil.getId(context, "content"))).removeAllViews();
				((LinearLayout) layout.findViewById(ResUtil.getId(context, "content"))).addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			}
			// Cancel settings are applied at creation, so calling the builder setters after create
			// has no effect on that dialog.
			agpDialog.setCancelable(isCancelable);
			agpDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
			agpDialog.setContentView(layout);
			return agpDialog;
		}
	}
}
