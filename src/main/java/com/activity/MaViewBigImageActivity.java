/*
 * Shows a local image file in a drag-and-zoom view: it fits the image to the window width, refits
 * it to the height left after a 62dp reserve if it is still too tall, then centers it by moving
 * the view's image matrix.
 */
package com.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;

import com.cyrevik.R;
import com.util.BitmapUtil;
import com.util.ViewUtil;
import com.view.BaseDragZoomImageView;

public class MaViewBigImageActivity extends MaBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_big_image);
		setBackButton();
		
		String filepath = getIntent().getStringExtra("IT_DATA_KEY");
		
		BaseDragZoomImageView imageView = (BaseDragZoomImageView) findViewById(R.id.iv_local_shot_screen);

		// The intent extra holds a file path; a file that cannot be decoded leaves the view empty.
		Bitmap bitmap = BitmapFactory.decodeFile(filepath);
		if (bitmap == null) {
			return;
		}
		bitmap = BitmapUtil.setImgSize(bitmap, ViewUtil.getWindowWidth(this), 0); // 竖屏按屏宽为准
		
		// Available height is the window height minus 62dp.
		int availableHeight = ViewUtil.getWindowHeigh(this) - ViewUtil.dp2px(62);
		if(bitmap.getHeight() > (availableHeight)) { // 如果图片的高度大于可用高度，则按可用高度作为标准
			// The file is decoded again rather than shrinking the already width-scaled bitmap, so
			// the height fit starts from the full-resolution image.
			bitmap = BitmapUtil.setImgSize(BitmapFactory.decodeFile(filepath), 0, availableHeight);
		}
		
		imageView.setImageBitmap(bitmap);
		Matrix imgMatrix = imageView.getImageMatrix();
		
		// Centering offsets are half the spare space on each axis; for example, availableHeight
		// 1000 and bitmap height 800 give deltaY 100. A negative spare width gives a negative
		// deltaX.
		int deltaY = (availableHeight - bitmap.getHeight()) / 2;
		int deltaX = (ViewUtil.getWindowWidth(this) - bitmap.getWidth()) / 2;
		imgMatrix.postTranslate(deltaX, deltaY);
		imageView.setImageMatrix(imgMatrix);
		
	}
}
