/*
 * Builds a dialog styled with R.style.BaseDialogStyle: the Builder collects a content view and an
 * optional cancel listener, and create() applies both to a new dialog. Builder setters return the
 * builder, so calls can be chained before create().
 */
package com.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.cyrevik.R;

public class ScanResultDeviceDialog extends Dialog {

	public ScanResultDeviceDialog(Context context, int theme) {
		super(context, theme);
	}

	public ScanResultDeviceDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private DialogInterface.OnCancelListener cancelListener;
		private View contentView;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setOnCancelListener(
				DialogInterface.OnCancelListener listener) {
			this.cancelListener = listener;
			return this;
		}

		/**
		 * Each call makes a new dialog from the current fields; with no cancel listener set, none
		 * is attached.
		 */
		public ScanResultDeviceDialog create() {
			final ScanResultDeviceDialog dialog = new ScanResultDeviceDialog(context,
					R.style.BaseDialogStyle);
			dialog.setContentView(contentView);
			if (cancelListener != null) {
				dialog.setOnCancelListener(new OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						cancelListener.onCancel(dialog);
					}
				});
			}
			return dialog;
		}
	}
}
