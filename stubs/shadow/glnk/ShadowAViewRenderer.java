package shadow.glnk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import glnk.media.AViewRenderer;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the native side of AViewRenderer in the Goolink library (which cannot be had):
 * bound to a player through native_setPlayerRenderer, it gets each decoded frame, asks the
 * renderer for a bitmap of the frame size (AViewRenderer.prepareBitmap, and the size-changed event
 * 5 through postEventFromNative), paints the picture into it (the camera's frame: its name and
 * time over a moving test pattern) and hands it over with AViewRenderer.postRender, as the native
 * renderer does. nativeLockRender guards the bitmap while AView draws it. The YUV/RGB frame
 * callbacks (native_setCallBackDataType, native_setYuvRequestRGBFrame) are not stood in for: the
 * app asks for none (Robolectric leaves an unshadowed native a no-op).
 */
@Implements(AViewRenderer.class)
public class ShadowAViewRenderer {
	private static final int SURFACE_SET_VIDEO_SIZE = 5;
	private static long s_nNextCtx = 1;

	@RealObject
	private AViewRenderer m_real;
	private Object m_weakThis;
	private Bitmap m_bitmap;
	private int m_nWidth;
	private int m_nHeight;
	private int m_nLocks;
	private boolean m_bReleased;
	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final SimpleDateFormat m_timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	@Implementation
	protected void native_setup(Object weakThis) {
		m_weakThis = weakThis;
		ReflectionHelpers.setField(m_real, "mNativeContext", s_nNextCtx++);
	}

	@Implementation
	protected int native_setPlayerRenderer(long playerCtx) {
		ShadowGlnkPlayer player = ShadowGlnkPlayer.get(playerCtx);
		if (player == null) {
			return -1;
		}
		player.m_renderer = this;
		return 0;
	}

	@Implementation
	protected int nativeLockRender() {
		if (m_bReleased) {
			return -1;
		}
		return m_nLocks++;
	}

	@Implementation
	protected void nativeUnlockRender() {
		if (m_nLocks > 0) {
			m_nLocks--;
		}
	}

	@Implementation
	public int getVideoWidth() {
		return m_nWidth;
	}

	@Implementation
	public int getVideoHeight() {
		return m_nHeight;
	}

	@Implementation
	protected void native_release() {
		m_bReleased = true;
		m_bitmap = null;
		ReflectionHelpers.setField(m_real, "mNativeContext", 0L);
	}

	/** Shows one decoded frame. */
	void show(int w, int h, int seq, long time, String name) {
		if (m_bReleased || ((WeakReference<?>) m_weakThis).get() == null) {
			return;
		}
		if (m_bitmap == null || w != m_nWidth || h != m_nHeight) {
			m_bitmap = ReflectionHelpers.callStaticMethod(AViewRenderer.class, "prepareBitmap",
					ClassParameter.from(Object.class, m_weakThis),
					ClassParameter.from(int.class, w),
					ClassParameter.from(int.class, h));
			if (m_bitmap == null) {
				return;
			}
			m_nWidth = w;
			m_nHeight = h;
			ReflectionHelpers.callStaticMethod(AViewRenderer.class, "postEventFromNative",
					ClassParameter.from(Object.class, m_weakThis),
					ClassParameter.from(int.class, SURFACE_SET_VIDEO_SIZE),
					ClassParameter.from(int.class, w),
					ClassParameter.from(int.class, h),
					ClassParameter.from(Object.class, null));
		}
		paint(new Canvas(m_bitmap), w, h, seq, time, name);
		ReflectionHelpers.callStaticMethod(AViewRenderer.class, "postRender",
				ClassParameter.from(Object.class, m_weakThis),
				ClassParameter.from(Bitmap.class, m_bitmap));
	}

	private void paint(Canvas canvas, int w, int h, int seq, long time, String name) {
		canvas.drawColor(Color.rgb(40, 60 + (seq / 10) % 40, 80));
		int[] bars = {Color.WHITE, Color.YELLOW, Color.CYAN, Color.GREEN, Color.MAGENTA, Color.RED, Color.BLUE};
		int barWidth = w / bars.length;
		int top = h / 4;
		for (int i = 0; i < bars.length; i++) {
			m_paint.setColor(bars[i]);
			canvas.drawRect(i * barWidth, top, (i + 1) * barWidth, h - top, m_paint);
		}
		m_paint.setColor(Color.BLACK);
		int x = (seq * 8) % w;
		canvas.drawRect(x, top, x + w / 40, h - top, m_paint);
		m_paint.setColor(Color.WHITE);
		m_paint.setTextSize(h / 14f);
		canvas.drawText(name, w / 40f, h / 8f, m_paint);
		canvas.drawText(m_timeFormat.format(new Date(time)), w / 40f, h - h / 16f, m_paint);
	}
}
