/*
 * Draws a tick as two rounded strokes on a canvas rotated 45 degrees, with lengths held in
 * shortStrokeLength and longStrokeLength. Sizes are dp values turned into pixels as the fields
 * initialise. animateTick zeroes both lengths and starts a TickAnimation built on this view, with
 * the caller's listener attached.
 */
package com.priveria.allbackup.restore.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import com.priveria.allbackup.restore.R;

public class SuccessTickView extends View {
  private Paint paint;
  /**
   * Declared above the fields that call toPixels so it is -1 when they run; if it were declared
   * later it would still be 0 there, and every size would come out as 0.5.
   */
  private float density = -1;
  private final float strokeRadius = toPixels(1.2f);
  private final float strokeWidth = toPixels(3.0f);

  final float tickLeft = toPixels(15f);
  final float tickOffsetY = toPixels(25f);
  final float gap = toPixels(3.3f);
  final float tickBottom = tickOffsetY + toPixels(6.7f);

  float strokeCenterX;
  boolean reversed;
  float shortStrokeLength, longStrokeLength;


  public SuccessTickView(Context context) {
    super(context);
    initPaint();
  }

  public SuccessTickView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaint();
  }

  private float toPixels(float dp) {
    if (density == -1) {
      density = getResources().getDisplayMetrics().density;
    }
    // Scales by density and adds 0.5, e.g. at density 2, 3.0 dp gives 6.5 px and 1.2 dp gives 2.9
    // px.
    return dp * density + 0.5f;
  }

  private void initPaint() {
    paint = new Paint();
    paint.setColor(getResources().getColor(R.color.success_stroke_color)
    );
    // The strokes start at full length, so the tick is drawn complete when no animation runs.
    shortStrokeLength = tickLeft;
    longStrokeLength = tickOffsetY;
    reversed = false;
  }

  public final void animateTick(Animation.AnimationListener listener) {
    // Zero lengths draw empty rects, which hides the tick until the lengths are raised again.
    shortStrokeLength = 0;
    longStrokeLength = 0;
    invalidate();

    int duration = 750;
    TickAnimation anim = new TickAnimation(this);
    anim.setDuration(duration);
    anim.setStartOffset(100);
    startAnimation(anim);
    anim.setAnimationListener(listener);
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);
    int viewWidth = getWidth();
    int viewHeight = getHeight();
    // The tick is drawn as two axis-aligned strokes on a canvas rotated by 45 degrees.
    canvas.rotate(45f, viewWidth / 2, viewHeight / 2);
    // For a 100 x 100 view, w = 83 and h = 71; the two strokes meet near x = (tickLeft + w) / 2.
    int w = (int) (viewWidth / 1.2);
    int h = (int) (viewHeight / 1.4);
    strokeCenterX = (((tickLeft + w) / 2.0f) + strokeWidth - 1 );

    // Draw the shorter stroke
    RectF rect = new RectF();
    // When reversed, the short stroke grows rightward from x = 0; otherwise it ends at the joint
    // and grows leftward.
    if (reversed) {
      rect.left = 0;
      rect.right = rect.left + shortStrokeLength;
      rect.top = ((tickOffsetY + h) / 2.0f);
      rect.bottom = rect.top + strokeWidth;
    } else {
      rect.right = ((tickLeft + w) / 2.0f) + strokeWidth - 1 ;
      rect.left = rect.right - shortStrokeLength;
      rect.top = ((tickOffsetY + h) / 2.0f);
      rect.bottom = rect.top + strokeWidth;
    }
    canvas.drawRoundRect(rect, strokeRadius, strokeRadius, paint);

    // Draw the longer stroke
    RectF rectlong = new RectF();

    rectlong.bottom = ((tickOffsetY + h) / 2.0f) + strokeWidth - 1 ;
    rectlong.left = ((tickLeft + w) / 2.0f);
    rectlong.right = rectlong.left + strokeWidth;
    rectlong.top = rectlong.bottom - longStrokeLength;
    canvas.drawRoundRect(rectlong, strokeRadius, strokeRadius, paint);
  }
}
