package com.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scan screen after five minutes without a scan, so the camera is not left running.
 */
public final class InactivityTimer
{
    /**
     * 5 * 60 * 1000 = 300000 ms.
     */
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final Runnable m_finishRunnable;

    public InactivityTimer(final Activity activity)
    {
        m_finishRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                activity.finish();
            }
        };
        // The countdown starts when the timer is built.
        onActivity();
    }

    /** A scan happened: the five minutes start again. */
    public void onActivity()
    {
        // Removed first, so only one finish is ever pending.
        m_handler.removeCallbacks(m_finishRunnable);
        m_handler.postDelayed(m_finishRunnable, INACTIVITY_DELAY_MS);
    }

    public void shutdown()
    {
        // Without this the pending finish still runs on the held activity.
        m_handler.removeCallbacks(m_finishRunnable);
    }
}
