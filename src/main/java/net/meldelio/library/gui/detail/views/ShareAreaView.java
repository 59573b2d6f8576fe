package net.meldelio.library.gui.detail.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Transparent overlay of the reader on which the user marks the part of a page to share. It draws
 * the rectangle given to setSelectedArea (raw screen coordinates); null clears it.
 */
public class ShareAreaView extends View {
	private static final int FILL_COLOR = 0x403399FF;
	private static final int FRAME_COLOR = 0xFF3399FF;
	private RectF mSelectedArea;
	private Paint mPaint = new Paint();
	private int[] mLocation = new int[2];

	public ShareAreaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSelectedArea(RectF area) {
		mSelectedArea = area;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mSelectedArea == null)
			return;
		getLocationOnScreen(mLocation);
		RectF area = new RectF(mSelectedArea);
		area.sort();
		area.offset(-mLocation[0], -mLocation[1]);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(FILL_COLOR);
		canvas.drawRect(area, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(FRAME_COLOR);
		canvas.drawRect(area, mPaint);
	}
}
