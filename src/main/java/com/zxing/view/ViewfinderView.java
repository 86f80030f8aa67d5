/*
 * Draws the scan overlay: a centred square whose side is CameraManager.FRAME_RATIO of the view's
 * shorter side, the same share that CameraManager crops from each frame for decoding. A dark mask
 * covers the area outside the square, a white border outlines it, and a laser line moves down
 * inside it. Each onDraw advances the line and schedules a redraw of the square alone after 50 ms,
 * and drawViewfinder sends the line back to the top.
 */
package com.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zxing.camera.CameraManager;

/**
 * 扫码取景框：中间的方框（与解码区域同比例）外侧加暗色遮罩，框内一条扫描线上下移动。
 */
public final class ViewfinderView extends View
{
    private static final long ANIMATION_DELAY = 50L;
    private static final int MASK_COLOR = 0x60000000;
    private static final int LASER_COLOR = 0xFF1E88E5;

    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int m_s32LaserOffset;    // 扫描线距方框顶部的距离

    public ViewfinderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /** A new scan starts: the scan line starts again from the top. */
    public void drawViewfinder()
    {
        m_s32LaserOffset = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int s32Width = getWidth();
        int s32Height = getHeight();
        int s32Side = (int) (Math.min(s32Width, s32Height) * CameraManager.FRAME_RATIO);
        // A side of 3 or less would make the modulo divisor below zero or negative.
        if (s32Side <= 3)
        {
            return;
        }
        int s32Left = (s32Width - s32Side) / 2;
        int s32Top = (s32Height - s32Side) / 2;
        int s32Right = s32Left + s32Side;
        int s32Bottom = s32Top + s32Side;

        m_paint.setStyle(Paint.Style.FILL);
        m_paint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, s32Width, s32Top, m_paint);
        canvas.drawRect(0, s32Top, s32Left, s32Bottom, m_paint);
        canvas.drawRect(s32Right, s32Top, s32Width, s32Bottom, m_paint);
        canvas.drawRect(0, s32Bottom, s32Width, s32Height, m_paint);

        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setStrokeWidth(2);
        m_paint.setColor(Color.WHITE);
        canvas.drawRect(s32Left, s32Top, s32Right, s32Bottom, m_paint);

        m_paint.setStyle(Paint.Style.FILL);
        m_paint.setColor(LASER_COLOR);
        int s32LaserY = s32Top + m_s32LaserOffset;
        canvas.drawRect(s32Left + 4, s32LaserY, s32Right - 4, s32LaserY + 3, m_paint);
        // The line moves side/60 px per frame, at least 1 px, and wraps before its 3 px height
        // passes the bottom. For example, side 675 gives steps of 11 taken modulo 672.
        m_s32LaserOffset = (m_s32LaserOffset + Math.max(1, s32Side / 60)) % (s32Side - 3);

        // Only the square is invalidated, so the mask and border are not redrawn for the
        // animation.
        postInvalidateDelayed(ANIMATION_DELAY, s32Left, s32Top, s32Right, s32Bottom);
    }
}
