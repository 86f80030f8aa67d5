package com.tech.util;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.MaApplication;
import com.util.ViewUtil;

public class ToastUtil
{
	private static Toast m_toast = null;
	private static Handler m_handler = new Handler(Looper.getMainLooper());
	private static Object m_synObj = new Object();

	public static void showToastTips(int resId)
	{
		showToastTips(MaApplication.getContext().getString(resId));
	}

	/**
	 * This can be called from any thread, because the toast is built and shown through a
	 * main-looper handler.
	 */
	public static void showToastTips(final String strMsg)
	{
		Thread thread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				m_handler.post(new Runnable()
				{

					@Override
					public void run()
					{
						synchronized (m_synObj)
						{
							// The previous toast is cancelled so that quick calls replace each
							// other instead of queueing.
							if (null != m_toast)
							{
								m_toast.cancel();
							}

							m_toast = Toast.makeText(MaApplication.getContext(), strMsg, Toast.LENGTH_SHORT);
							m_toast.setGravity(Gravity.CENTER, 0, ViewUtil.dp2px(100));
							// This looks up the platform's message TextView to center multi-line
							// text. The null checks cover text toasts that have no view (API 30+)
							// and toasts whose view does not have it.
							int textViewId = Resources.getSystem().getIdentifier("message", "id", "android");
							TextView tv = null == m_toast.getView() ? null : (TextView) m_toast.getView().findViewById(textViewId);
							if (null != tv)
							{
								tv.setGravity(Gravity.CENTER);
							}

							m_toast.show();
						}
					}
				});
			}
		});

		thread.start();
	}
}
