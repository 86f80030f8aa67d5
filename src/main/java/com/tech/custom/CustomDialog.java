/*
 * Assembles a tip dialog in code. The Builder gathers strings and listeners, and create() lays out
 * a vertical LinearLayout with an optional bold title, an optional message and a right-aligned
 * button row. That layout becomes the dialog's content at 300 dp wide. Title and message are each
 * left out when never set. Buttons are added negative first, then positive, so the positive one
 * sits at the right edge. A button whose text was never set is not created.
 */
package com.tech.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrevik.R;

/**
 * Tip dialog with a title, a message and up to two buttons. A button calls its listener with the
 * dialog, and the listener closes the dialog itself (a button without listener just closes it).
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		/**
		 * Used by the string-resource setters, by dp and by every view built in create.
		 */
		private Context m_context;
		private String m_strTitle;
		private String m_strMessage;
		private String m_strPositive;
		private String m_strNegative;
		private DialogInterface.OnClickListener m_positiveListener;
		private DialogInterface.OnClickListener m_negativeListener;

		public Builder(Context context) {
			m_context = context;
		}

		/**
		 * The resource overloads read the text at once, so the Builder stores only strings.
		 */
		public Builder setTitle(int titleId) {
			m_strTitle = m_context.getString(titleId);
			return this;
		}

		public Builder setTitle(String title) {
			m_strTitle = title;
			return this;
		}

		public Builder setMessage(int messageId) {
			m_strMessage = m_context.getString(messageId);
			return this;
		}

		public Builder setMessage(String message) {
			m_strMessage = message;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			m_strPositive = m_context.getString(textId);
			m_positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			m_strNegative = m_context.getString(textId);
			m_negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(m_context, R.style.BaseDialogStyle);
			// 16 dp pads the root; the bottom padding and the gap under the title and the message
			// get half of it.
			int s32Pad = dp(16);

			LinearLayout layRoot = new LinearLayout(m_context);
			layRoot.setOrientation(LinearLayout.VERTICAL);
			layRoot.setPadding(s32Pad, s32Pad, s32Pad, s32Pad / 2);

			if (m_strTitle != null) {
				TextView tvTitle = new TextView(m_context);
				tvTitle.setText(m_strTitle);
				tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
				tvTitle.setPadding(0, 0, 0, s32Pad / 2);
				layRoot.addView(tvTitle);
			}
			if (m_strMessage != null) {
				TextView tvMessage = new TextView(m_context);
				tvMessage.setText(m_strMessage);
				tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tvMessage.setPadding(0, 0, 0, s32Pad / 2);
				layRoot.addView(tvMessage);
			}

			LinearLayout layButtons = new LinearLayout(m_context);
			layButtons.setOrientation(LinearLayout.HORIZONTAL);
			layButtons.setGravity(Gravity.END);
			addButton(dialog, layButtons, m_strNegative, m_negativeListener, DialogInterface.BUTTON_NEGATIVE);
			addButton(dialog, layButtons, m_strPositive, m_positiveListener, DialogInterface.BUTTON_POSITIVE);
			layRoot.addView(layButtons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			// The width is fixed at 300 dp on any screen, and the height follows the content.
			dialog.setContentView(layRoot, new LinearLayout.LayoutParams(dp(300), LinearLayout.LayoutParams.WRAP_CONTENT));
			return dialog;
		}

		private void addButton(final CustomDialog dialog, LinearLayout layButtons, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// With no text the button is left out; a dialog given neither button gets an empty
			// row.
			if (text == null) {
				return;
			}
			Button btn = new Button(m_context);
			btn.setText(text);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// which is BUTTON_NEGATIVE or BUTTON_POSITIVE, so one listener can serve both
					// buttons; the dialog stays open until that listener dismisses it.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
			layButtons.addView(btn);
		}

		private int dp(int value) {
			// Rounds to the nearest pixel: at density 2.0, dp(16) gives 16 * 2 + 0.5 = 32.5, which
			// the cast makes 32.
			return (int) (value * m_context.getResources().getDisplayMetrics().density + 0.5f);
		}
	}
}
