package com.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cyrevik.R;

/**
 * Wait dialog: a spinner, with a text under it once setText has been called.
 */
public class LoadingDialog extends Dialog {

	private TextView m_tvText;

	public LoadingDialog(Context context) {
		super(context, R.style.loadingDialogStyle);
		setContentView(R.layout.dialog_loading);
		m_tvText = (TextView) findViewById(R.id.tv_loading);
	}

	/**
	 * Takes a string resource id, not text, and makes the text view visible.
	 */
	public void setText(int s32ResId) {
		m_tvText.setText(s32ResId);
		m_tvText.setVisibility(View.VISIBLE);
	}
}
