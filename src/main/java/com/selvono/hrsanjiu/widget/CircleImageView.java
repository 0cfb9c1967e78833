/*
 * Draws its image clipped to a circle, optionally ringed by a border. The three-argument
 * constructor reads border_width and border_color from XML. onDraw then paints the bitmap through
 * a shader into a circle inset by the border width, and strokes the ring in the band left over. A
 * drawable that is not a BitmapDrawable, or a view with zero width, falls back to ImageView's
 * normal drawing.
 */
package com.selvono.hrsanjiu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selvono.hrsanjiu.R;

/**
 * An image shown as a circle, with a ring of border_width in border_color round it.
 */
public class CircleImageView extends ImageView {
	private int mBorderWidth;
	/**
	 * Used when no border_color is given; the one- and two-argument paths without attributes leave
	 * the border width at 0, so no ring is drawn.
	 */
	private int mBorderColor = Color.WHITE;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// Only a bitmap can back a BitmapShader, and a zero width would give a zero scale below,
		// so both cases use the plain ImageView drawing.
		if (!(drawable instanceof BitmapDrawable) || getWidth() == 0) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		// The shader stretches the image to the view, so no scaled copy is made at each draw.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix scale = new Matrix();
		// Each axis is scaled on its own, so a non-square image is stretched, not cropped: a
		// 200x100 bitmap in a 100x100 view gets scales 0.5 and 1.0.
		scale.setScale((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
		shader.setLocalMatrix(scale);
		mPaint.setShader(shader);
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		// Inset by the full border width so the image ends where the ring starts: a 100-pixel view
		// with a 4-pixel border gives an image radius of 46.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - mBorderWidth, mPaint);
		if (mBorderWidth > 0) {
			mBorderPaint.setStyle(Paint.Style.STROKE);
			mBorderPaint.setStrokeWidth(mBorderWidth);
			mBorderPaint.setColor(mBorderColor);
			// A stroke is centred on its path, so radius minus half the width puts the ring
			// between 46 and 50 in that example, just inside the view's edge.
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}
}
