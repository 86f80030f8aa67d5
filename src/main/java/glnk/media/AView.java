/*
 * A View that does no drawing of its own: onDraw hands its canvas to whichever attached renderers
 * are non-null.
 */
package glnk.media;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class AView extends View {

    private AViewRenderer renderer = null;
    private AViewRenderer2 renderer2 = null;
    private int renderVersion = 1;
	
    public AView(Context context) {
		super(context);
	}

	void setAViewRender(AViewRenderer render){
		this.renderer = render;
		renderVersion = 1;
	}
	
	void setAViewRender2(AViewRenderer2 render){
		this.renderer2 = render;
		renderVersion = 2;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		   // When both renderers are set, both draw, and the second draws over the first.
		   super.onDraw(canvas);
		   if(renderer != null) {
			   renderer.onRender(canvas);
		   }
		   if(renderer2 != null) {
			   renderer2.onRender(canvas);
		   }
	}
}
