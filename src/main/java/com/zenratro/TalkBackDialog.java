/*
 * Dialog in loadingDialogStyle that shows one text resource over a partly transparent background.
 * onCreate sets the background alpha to 210 of 255, and setText uses the view found there, so call
 * it only after the dialog has been created.
 */
package com.zenratro;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrevik.R;

public class TalkBackDialog extends Dialog
{
	private	TextView	m_tvText;
	
	public TalkBackDialog(Context context)
	{
		super(context, R.style.loadingDialogStyle);
	}
	
	public void setText(int nId)
	{
		m_tvText.setText(nId);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_talkback);
		m_tvText = (TextView)findViewById(R.id.tv_text);
		
		LinearLayout llBg = (LinearLayout)findViewById(R.id.LinearLayout);
		llBg.getBackground().setAlpha(210);
	}
}
