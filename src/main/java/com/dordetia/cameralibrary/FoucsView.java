/*
 * Draws a focus marker: a stroked square a third of the screen wide, with a short tick pointing
 * inward from the middle of each side. onMeasure fixes the size and works out the centre and
 * half-side fields, which onDraw then reads, so drawing depends on measuring having run first.
 */
package com.dordetia.cameralibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dordetia.cameralibrary.util.ScreenUtils;

public class FoucsView extends View
{
	private Paint paint;//画笔

	private int centerX;//画布的中心x

	private int centerY;//画布的中心y

	private int halfSide;//view的长或者宽的一半，默认是正方形

	private int size;//view的长,宽

	public FoucsView(Context context)
	{
		this(context, null);
	}

	public FoucsView(Context context, @Nullable AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public FoucsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		// Side length is a third of the screen width; for example, 1080 px gives 360.
		size = ScreenUtils.getScreenWidth(context) / 3;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(0xee16ae16);
		paint.setStrokeWidth(4);
		paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		centerX = (int) (size / 2d);
		centerY = (int) (size / 2d);
		// The 2 px inset is half the 4 px stroke, which keeps the border inside the view. With
		// size 360, the centre is 180, halfSide is 178 and the square spans 2 to 358.
		halfSide = (int) (size / 2d) - 2;

		// Whatever the parent asks for, the view is always a square of the precomputed size.
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		//画正方形
		canvas.drawRect(centerX - halfSide, centerY - halfSide, centerX + halfSide, centerY + halfSide, paint);
		//画4条短线
		canvas.drawLine(2, getHeight() / 2, size / 10, getHeight() / 2, paint);
		// Each tick runs from 2 px inside an edge to size/10 from it; at size 360 that is 2 to 36.
		canvas.drawLine(getWidth() - 2, getHeight() / 2, getWidth() - size / 10, getHeight() / 2, paint);

		canvas.drawLine(getWidth() / 2, 2, getWidth() / 2, size / 10, paint);
		canvas.drawLine(getWidth() / 2, getHeight() - 2, getWidth() / 2, getHeight() - size / 10, paint);
	}
}
