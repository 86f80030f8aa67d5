/*
 * Draws a horizontal 24-hour ruler with a fixed pointer at the view's centre, and lets the user
 * drag or fling it to pick a playback time within one day. The shared state is the pixel offset
 * m_fMove, measured from hour 0 to the centre. Touch and fling handlers change that offset, and
 * changeMoveAndValue derives the whole hour m_s32Value from it. Each draw clamps both values and
 * recomputes minute and second from the remainder. Segments given to setVideoTime are shaded on
 * the ruler. When a gesture ends, FingerMoveTime snaps to or checks a segment and reports the time
 * to OnValueChangeListener.
 */
package com.zenratro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.cyrevik.R;
import com.tech.struct.StructReplayTimeLine;
import com.tech.util.ToastUtil;

import java.util.List;

/**
 * 描述: 时间栏刻度尺
 */
public class TimeBarScaleGlnkView extends View {

    private static final String MIDDLE_LINE_COLOR = "#FA690C";
    /**
     * Tick length in dp; every use multiplies it by m_fDensity.
     */
    private static final int ITEM_MAX_HEIGHT = 20;// 刻度尺高度
    private Paint m_linePaint;
    private Paint m_bgColorPaint;
    private Paint m_middlePaint;//中间指示线

    private TextPaint m_textPaint;
    private TextPaint m_dateAndTimePaint;//时间文本
    /**
     * Also in dp, scaled by density in the constructor.
     */
    private static final int TEXT_SIZE = 16;//刻度文字大小

    private static final int INDEX_WIDTH = 4;//指示线宽度

    private float m_fWidth;
    private float m_fHeight;
    /**
     * Pixels per hour, so m_fMove divided by it gives hours from 0.
     */
    private float m_fScaleUnit;// 时间栏刻度间隔
    private float m_fScaleDefaultUnit;//时间栏刻度默认间隔
    /**
     * The lower ruler runs from m_fLineTop down to its baseline m_fLineBottom. The upper ruler's
     * baseline is m_fLineAbove, with ticks reaching down to m_fLineTopAbove. All four are
     * recomputed in every onDraw.
     */
    private float m_fLineTop;
    private float m_fLineBottom;
    private float m_fLineTopAbove;
    private float m_fLineAbove;
    private float m_fTextWidth;// 时间栏文字宽度
    private float m_fDensity;
    /**
     * Zoom multiplier, toggled between 1 and 2 by setScaleUnit.
     */
    private int m_s32ScaleVal = 1;
    //整个刻度尺可移动的最大偏移量
    private float m_fMoveMaxRange;
    /**
     * m_fMove at initialisation; getPositionOffset uses it as the offset of second 0 of the day.
     */
    private float m_fMoveMin;

    private float m_fLastX;// 上一次触摸刻度尺的X坐标
    /**
     * Offset in pixels from hour 0 to the centre pointer, held within 0 to m_fMoveMaxRange when
     * drawn.
     */
    private float m_fMove;// 移动的距离

    private int m_s32Hour = 0;
    /**
     * Whole hour under the pointer, m_fMove / m_fScaleUnit truncated; clamped to 0..24 on draw.
     */
    private int m_s32Value = 0;
    private int m_s32Minute;// 分钟
    private int m_s32Second;// 秒
    private int m_s32Year;// 年
    private int m_s32Mon;// 月
    private int m_s32Day;// 日
    /**
     * Set on touch down and move, cleared only by FingerMoveTime; while set, seekToTime is
     * ignored.
     */
    private boolean m_bIsMoving;// 是否触摸时间栏并移动

    // 惯性滑动
    private Scroller m_scroller;
    // 触摸速度
    private VelocityTracker m_velocityTracker;
    // 最小触摸速度
    private int m_s32MinVelocity;

    /**
     * Each segment gives its start and end as seconds of the day through getTimeS and getTimeE.
     */
    private List<StructReplayTimeLine.StructTime> m_listTime;//录像时间段列表

    public TimeBarScaleGlnkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_scroller = new Scroller(getContext());
        m_fDensity = getContext().getResources().getDisplayMetrics().density;
        m_s32MinVelocity = ViewConfiguration.get(getContext())
                .getScaledMinimumFlingVelocity();
        m_linePaint = new Paint();
        m_linePaint.setStrokeWidth(2);
        m_linePaint.setColor(Color.parseColor("#464646"));

        m_bgColorPaint = new Paint();
        m_bgColorPaint.setStrokeWidth(2);
        m_bgColorPaint.setColor(Color.parseColor("#AA00a3dd"));

        m_textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        m_textPaint.setTextSize(TEXT_SIZE * m_fDensity);

        m_dateAndTimePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        m_dateAndTimePaint.setTextSize(18 * m_fDensity);
        m_dateAndTimePaint.setColor(context.getResources().getColor(R.color.theme));

        m_middlePaint = new Paint();

        // 60 dp per hour, so a full day spans 1440 dp at zoom 1.
        this.m_fScaleUnit = 60 * m_fDensity;

        // Kept so zooming always multiplies the base unit instead of compounding.
        m_fScaleDefaultUnit = m_fScaleUnit;

        // The time fields are all zero here, so m_fMove and m_fMoveMin both start at 0.
        initDateAndTime();
    }

    private OnValueChangeListener m_onValueChangeListener;

    public void setOnValueChangeListener(OnValueChangeListener onValueChangeListener) {
        this.m_onValueChangeListener = onValueChangeListener;
    }

    public interface OnValueChangeListener {
        /**
         * Gets the date from setVideoTime and the time under the pointer after a gesture ends.
         */
        void onValueChange(int year, int month, int day, int hour, int minute, int sec);
    }

    private void initOffSet() {
        // Minutes and seconds as a fraction of one hour in pixels; the hour is not added.
        m_fMove = (m_s32Minute * 60 + m_s32Second) * m_fScaleUnit / 3600f;
        m_fMoveMin = m_fMove;
        // 24 hours in pixels; drawScaleLine clamps m_fMove to this.
        m_fMoveMaxRange = m_fScaleUnit * 24f;
    }

    private void initDateAndTime() {
        m_s32Hour = 0;
        m_s32Minute = 0;
        m_s32Second = 0;
        m_s32Value = 0;
        initOffSet();
    }

    /**
     * Toggles zoom between 1x and 2x and returns the new multiplier.
     */
    public int setScaleUnit() {
        if (m_s32ScaleVal == 1) {
            m_s32ScaleVal = 2;
        } else if (m_s32ScaleVal == 2) {
            m_s32ScaleVal = 1;
        } else {
            m_s32ScaleVal = 1;
        }
        m_fScaleUnit = m_fScaleDefaultUnit * m_s32ScaleVal;
        m_fMoveMaxRange = m_fScaleUnit * 24f;

        if (m_s32ScaleVal == 2) {
            // Rescales the offset with the unit so the pointer keeps its time: 390 px at 120 px
            // per hour becomes 780 px at 240 px per hour, still 3.25 hours.
            m_fMove *= 2;
        } else {
            m_fMove /= 2;
        }
        postInvalidate();
        return m_s32ScaleVal;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Cached size used by all draw and position math, so drawing needs a layout pass first.
        m_fWidth = getWidth();
        m_fHeight = getHeight();
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 时间刻度线底部的高
        m_fLineBottom = m_fHeight / 2 + ITEM_MAX_HEIGHT * m_fDensity
                + 140 - getPaddingBottom();
        // Both baselines sit 140 px either side of a point 20 dp below the middle, moved in by the
        // padding, and each tick extends 20 dp towards the other ruler.
        m_fLineAbove = m_fHeight / 2 + ITEM_MAX_HEIGHT * m_fDensity - 140 - getPaddingTop();
        m_fLineTop = m_fLineBottom - ITEM_MAX_HEIGHT * m_fDensity;
        m_fLineTopAbove = m_fLineAbove + ITEM_MAX_HEIGHT * m_fDensity;
        // Scale first, then the pointer, so the pointer is painted over ticks and segments.
        drawScaleLine(canvas);
        drawMiddleLine(canvas);
    }

    private void drawScaleLine(Canvas canvas) {
        canvas.save();
        float textOffset;

        float starX = m_fWidth;
        // Clamping happens here, at draw time, and bounds values written by touch, fling, seek and
        // zoom alike.
        if (m_s32Value > 24) {
            m_s32Value = 24;
        } else if (m_s32Value < 0) {
            m_s32Value = 0;
        }
        if (m_fMove < 0) {
            m_fMove = 0;
        } else if (m_fMove > m_fMoveMaxRange) {
            m_fMove = m_fMoveMaxRange;
        }
        // The time fields derive from the clamped offset. For example, at 120 px per hour an
        // m_fMove of 390 gives m_s32Value 3. The remaining 30 px is 0.25 hour, so the time is
        // 03:15:00.
        m_s32Hour = m_s32Value;

        countMinAndSecond((m_fMove - m_s32Hour * m_fScaleUnit) / m_fScaleUnit);

        drawTimeText(canvas);

        boolean bPre2 = true;
        boolean bPre1 = true;

        int preX = 0;
        // Walks outward from the current hour's tick, one hour per pass. preX steps right each
        // time and, for preX > 0, also left. The loop ends once both sides have left the view.
        while (true) {
            // X of the tick for m_s32Value, left of centre by the part of the hour already passed;
            // 30 px in the example above.
            textOffset = starX / 2 - (m_fMove - m_s32Hour * m_fScaleUnit);//偏移

            int curX = m_s32Value + preX;
            // 代表下一个尺划线的起止点
            float startX1 = textOffset + preX * m_fScaleUnit;

            if (bPre2 && startX1 + getPaddingRight() < m_fWidth) {

                if (curX >= 0 && curX < 25) {
                    if (curX > 0) {//0刻度左侧不画横线
                        // Each right-side tick draws baseline one unit to both sides, so skipping
                        // hour 0 leaves nothing left of 0.
                        canvas.drawLine(startX1 - m_fScaleUnit, m_fLineBottom, startX1 + m_fScaleUnit, m_fLineBottom, m_linePaint);
                        canvas.drawLine(startX1 - m_fScaleUnit, m_fLineAbove, startX1 + m_fScaleUnit, m_fLineAbove, m_linePaint);
                    }
                    canvas.drawLine(startX1, m_fLineTop, startX1, m_fLineBottom, m_linePaint);//刻度竖线
                    canvas.drawLine(startX1, m_fLineTopAbove, startX1, m_fLineAbove, m_linePaint);

                    // 字符串长度
                    m_fTextWidth = Layout.getDesiredWidth(int2Str(curX), m_textPaint);
                    canvas.drawText(int2Str(curX), startX1 - m_fTextWidth / 2, m_fHeight - m_fLineAbove, m_textPaint);
                }
            } else {
                if (curX >= 0 && curX < 25 && curX > 0) {
                    // Once past the right edge, only the lower baseline segment up to each later
                    // hour through 24 is drawn, and bPre2 stays false.
                    canvas.drawLine(startX1 - m_fScaleUnit, m_fLineBottom, startX1, m_fLineBottom, m_linePaint);
                }
                bPre2 = false;
            }

            if (preX > 0) {
                startX1 = textOffset - preX * m_fScaleUnit;
                curX = m_s32Value - preX;
                // The left side counts down, so it only needs the lower bound of hour 0.
                if (bPre1 && startX1 > getPaddingLeft()) {
                    if (curX >= 0) {
                        if (curX > 0) {//0刻度左侧不画横线
                            canvas.drawLine(startX1 - m_fScaleUnit, m_fLineBottom, startX1, m_fLineBottom, m_linePaint);
                            canvas.drawLine(startX1 - m_fScaleUnit, m_fLineAbove, startX1, m_fLineAbove, m_linePaint);
                        }
                        canvas.drawLine(startX1, m_fLineTop, startX1, m_fLineBottom, m_linePaint);//刻度竖线
                        canvas.drawLine(startX1, m_fLineTopAbove, startX1, m_fLineAbove, m_linePaint);

                        m_fTextWidth = Layout.getDesiredWidth(int2Str(curX), m_textPaint);
                        canvas.drawText(int2Str(curX), startX1 - m_fTextWidth / 2, m_fHeight - m_fLineAbove, m_textPaint);
                    }
                } else {
                    bPre1 = false;
                }
            }
            ++preX;
            if (!bPre1 && !bPre2) {
                break;
            }
        }
        // Segments are drawn after the ticks, so the shading lies over them.
        if (m_listTime != null && m_listTime.size() > 0) {
            calculateDrawPosition(canvas);
        }
        canvas.restore();
    }


    private float getPositionByTime(int timeS) {
        // Seconds between the pointer's time and timeS; a positive difference places timeS left of
        // centre.
        long diff = m_s32Hour * 3600 + m_s32Minute * 60 + m_s32Second - timeS;//相差
        float position;
        if (diff >= 0) {
            // Example: the pointer is at 03:15:00, which is 11700 s, and timeS is 10800. At 120 px
            // per hour the difference of 900 s puts timeS 30 px left of centre.
            position = (float) (m_fWidth / 2f - diff * 1.0 * m_fScaleUnit / 3600.0);
        } else {
            position = (float) (m_fWidth / 2f - diff * 1.0 * m_fScaleUnit / 3600.0);
        }
        return position;
    }

    private float getPositionOffset(int timeS) {
        // Inverse of the offset scale: with m_fMoveMin 0 and 120 px per hour, 10800 s gives 2880 *
        // 10800 / 86400 = 360 px, the offset for 03:00.
        return m_fMoveMin + m_fMoveMaxRange * timeS / 86400f;
    }

    /**
     * 绘制当前时间
     */
    private void drawTimeText(Canvas canvas) {
        StringBuilder s = new StringBuilder();

        if (m_s32Hour < 10) {
            s.append("0");
        }
        s.append(m_s32Hour).append(":");

        if (m_s32Minute < 10) {
            s.append("0");
        }
        s.append(m_s32Minute).append(":");

        if (m_s32Second < 10) {
            s.append("0");
        }
        s.append(m_s32Second);

        String time = s.toString();
        m_fTextWidth = Layout.getDesiredWidth(time, m_textPaint);

        // Starts 35 dp left of centre, above the upper ruler.
        canvas.drawText(time, m_fWidth / 2f - (35 * m_fDensity), m_fHeight - m_fLineAbove * 2 - 5, m_dateAndTimePaint);
        drawDateText(canvas);
    }

    /**
     * 绘制日期
     */
    private void drawDateText(Canvas canvas) {
        String time = String.format("%04d-%02d-%02d", m_s32Year, m_s32Mon, m_s32Day);
        m_fTextWidth = Layout.getDesiredWidth(time, m_textPaint);
        // The date's right edge ends 35 dp right of centre, at a fixed y of 100 px.
        canvas.drawText(time, m_fWidth / 2f - m_fTextWidth + (35 * m_fDensity), 100, m_dateAndTimePaint);
    }

    /**
     * Splits a fraction of an hour into whole minutes and seconds, truncating: 0.2525 gives 15.15
     * min, so 15 min and 9 s.
     */
    private void countMinAndSecond(float normalSecond) {
        float min = (float) normalSecond * 60f;
        m_s32Minute = (int) min;
        m_s32Second = (int) ((min - m_s32Minute) * 60f);
    }

    private void drawMiddleLine(Canvas canvas) {
        canvas.save();
        m_middlePaint.setStrokeWidth(INDEX_WIDTH);
        m_middlePaint.setColor(Color.parseColor(MIDDLE_LINE_COLOR));
        // Runs from 220 px above the top of the lower ticks down to the lower baseline.
        canvas.drawLine(m_fWidth / 2f, m_fLineTop - 220, m_fWidth / 2f, m_fLineBottom, m_middlePaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int s32Action = event.getAction();
        int s32Cur = (int) event.getX();
        // Created on the first touch and reused for every later gesture.
        if (m_velocityTracker == null) {
            m_velocityTracker = VelocityTracker.obtain();
        }
        m_velocityTracker.addMovement(event);
        switch (s32Action) {
            case MotionEvent.ACTION_DOWN://0
                m_bIsMoving = true;
                // A new touch stops any running fling, so the fling no longer moves the ruler.
                m_scroller.forceFinished(true);
                m_fLastX = s32Cur;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:// 移动结束调用
                // The order matters: countMoveEnd zeroes m_fLastX before a fling starts at x 0, so
                // computeScroll's first step measures from 0.
                countMoveEnd();
                countVelocityTracker();
                // Returns before the final m_fLastX assignment, which would replace the 0 the
                // fling relies on.
                return false;
            case MotionEvent.ACTION_MOVE:// 手指拖动
                m_bIsMoving = true;
                // Dragging left lowers x and so raises the offset, moving to a later time.
                m_fMove += (m_fLastX - s32Cur);
                changeMoveAndValue();
                break;
        }
        // DOWN and MOVE both end with the new x as the reference for the next move.
        m_fLastX = s32Cur;
        return true;
    }

    /**
     * 根据移动距离更新当前小时并重绘
     */
    private void changeMoveAndValue() {
        // Example: 390 px at 120 px per hour is 3.25, truncated to hour 3.
        float fMove = m_fMove / m_fScaleUnit;// 移动的刻度数
        int fValue = (int) (fMove);
        // An offset of exactly 0 leaves m_s32Value and the view as they were.
        if (Math.abs(fMove) > 0) {
            m_s32Value = fValue;
            postInvalidate();
        }
    }

    private void countVelocityTracker() {
        // Velocity in pixels per second, capped at 1500 either way.
        m_velocityTracker.computeCurrentVelocity(1000, 1500);
        float xVelocity = m_velocityTracker.getXVelocity();
        // Fast enough releases fling; slower ones settle at once through FingerMoveTime.
        if (Math.abs(xVelocity) > m_s32MinVelocity) {
            // Flings on x only, starting at 0 with no bounds. computeScroll turns each change in x
            // into an offset change, and drawScaleLine clamps the result.
            m_scroller.fling(0, 0, (int) xVelocity, 0,
                    Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        } else {
            FingerMoveTime();
        }
    }

    private void countMoveEnd() {
        m_fLastX = 0;
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Runs during drawing. While the offset is non-zero, changeMoveAndValue posts a redraw, so
        // each fling step schedules the next.
        if (m_scroller.computeScrollOffset()) {
            // At the end of the fling it snaps to or checks a segment, then resets m_fLastX and
            // redraws.
            if (m_scroller.getCurrX() == m_scroller.getFinalX()) {
                FingerMoveTime();

                countMoveEnd();
                return;
            }
            int curX = m_scroller.getCurrX();

            // Same sign as a drag, so rising scroller x moves to an earlier time.
            m_fMove += (m_fLastX - curX);
            changeMoveAndValue();

            m_fLastX = curX;
        }

    }

    /**
     * With the first segment that starts after the current offset, it snaps forward to that start;
     * inside a segment it stays in place. The listener fires in both cases and gets the time
     * fields from the last draw, or after a snap the time at the snapped offset. With no match, or with no list,
     * a toast is shown. It always clears m_bIsMoving.
     */
    private void FingerMoveTime() {
        if (m_listTime != null && m_listTime.size() > 0) {
            float position = m_fMove;
            int hasVideo = 0;//0无视频1在视频内2在视频前
            for (StructReplayTimeLine.StructTime structTime : m_listTime) {
                float nowTimePositionS = getPositionOffset(structTime.getTimeS());
                float nowTimePositionE = getPositionOffset(structTime.getTimeE());
                // Segments are checked in list order, so the first one starting after the pointer
                // wins even if a later one contains it.
                if (position >= 0 && position < nowTimePositionS) {
                    hasVideo = 2;
                    m_fMove = nowTimePositionS;//贴近
                    changeMoveAndValue();
                    m_s32Hour = m_s32Value;
                    countMinAndSecond((m_fMove - m_s32Hour * m_fScaleUnit) / m_fScaleUnit);
                    invalidate();
                    break;
                } else if (position >= nowTimePositionS && position < nowTimePositionE) {
                    hasVideo = 1;
                    break;
                }
            }
            if (hasVideo == 0) {
                ToastUtil.showToastTips(R.string.all_no_replay);
            } else if (m_onValueChangeListener != null) {
                m_onValueChangeListener.onValueChange(m_s32Year, m_s32Mon, m_s32Day, m_s32Hour, m_s32Minute, m_s32Second);
            }
        } else {
            ToastUtil.showToastTips(R.string.all_no_replay);
        }
        m_bIsMoving = false;
    }

    private String int2Str(int s32Value) {
        // Clamps to 0..24 and formats as zero-padded HH:00, so 7 gives 07:00.
        if (s32Value > 24) {
            s32Value = 24;
        } else if (s32Value < 0) {
            s32Value = 0;
        }
        StringBuilder s = new StringBuilder();
        if (s32Value < 10) {
            s.append("0");
        }
        s.append(s32Value).append(":00");
        return s.toString();
    }

    public void setVideoTime(StructReplayTimeLine replayTimeLine) {
        // m_fMove is left unchanged, so the next draw replaces the hour, minute and second set
        // below with those at the current offset.
        m_listTime = replayTimeLine.getListTime();
        m_s32Year = replayTimeLine.getYear();
        m_s32Mon = replayTimeLine.getMon();
        m_s32Day = replayTimeLine.getDay();
        m_s32Hour = replayTimeLine.getHour();
        m_s32Minute = replayTimeLine.getMin();
        m_s32Second = replayTimeLine.getSecond();
        invalidate();
    }

    /**
     * 计算每个时间段的位置
     *
     * @param canvas
     */
    private void calculateDrawPosition(Canvas canvas) {
        for (int s32Index = 0; s32Index < m_listTime.size(); ++s32Index) {
            StructReplayTimeLine.StructTime structTime = m_listTime.get(s32Index);
            drawBgColor(canvas, structTime.getTimeS(), structTime.getTimeE());
        }
    }

    /**
     * 绘制有录像的背景
     *
     * @param canvas
     * @param s32Start 开始时间秒
     * @param s32End   结束时间秒
     */
    private void drawBgColor(Canvas canvas, int s32Start, int s32End) {
        float startPos = getPositionByTime(s32Start);
        float endPos = getPositionByTime(s32End);
        // Spans from the time text's height down to the lower baseline, covering both rulers.
        canvas.drawRect(startPos, m_fHeight - m_fLineAbove * 2, endPos, m_fLineBottom, m_bgColorPaint);
    }

    /**
     * 清除录像时间段
     */
    public void reset() {
        // With no list, no shading is drawn and each gesture end shows the no-replay toast.
        m_listTime = null;
        invalidate();

    }

    /**
     * 跳转到指定时间
     *
     * @param replayTimeLine 目标时间
     */
    public void seekToTime(StructReplayTimeLine replayTimeLine) {
        // Skipped while a gesture or fling is in progress, so playback updates do not move the
        // ruler under the finger.
        if (m_bIsMoving == true) {
            return;
        }
        int s32Hour = replayTimeLine.getHour();
        int s32Min = replayTimeLine.getMin();
        int s32Second = replayTimeLine.getSecond();

        m_s32Value = s32Hour;
        // Example: 03:15:00 gives 3.25 hours, so at 120 px per hour m_fMove becomes 390.
        float fTemp = s32Hour + s32Min / 60.0f + s32Second / 3600.0f;
        m_fMove = fTemp * m_fScaleUnit;

        invalidate();
    }
}
