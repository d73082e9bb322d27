/*
 * Drives a SuccessTickView by writing its two stroke lengths and its reversed flag on each
 * animation frame, then invalidating it so it redraws. Nothing changes before 0.54 of the run;
 * after that, three time windows each map progress linearly onto the view's own measurements.
 */
package com.priveria.allbackup.restore.ads;

import android.view.animation.Animation;
import android.view.animation.Transformation;

final class TickAnimation extends Animation {
  final SuccessTickView view;

  TickAnimation(SuccessTickView view) {
    this.view = view;
  }

  @Override protected void applyTransformation(float interpolatedTime, Transformation transformation) {
    super.applyTransformation(interpolatedTime, transformation);
    // Example: at 0.62 the short stroke is half of strokeCenterX; from 0.65 the long stroke starts
    // growing from zero.
    if (0.54 < interpolatedTime && 0.70 >= interpolatedTime) {
      // first step
      view.reversed = true;
      view.shortStrokeLength = view.strokeCenterX * ((interpolatedTime - 0.54f) / 0.16f);
      if (0.65 < interpolatedTime) {
        // in line with the first step, second step begins
        view.longStrokeLength = view.tickBottom * ((interpolatedTime - 0.65f) / 0.19f);
      }
      view.invalidate();
    } else if (0.70 < interpolatedTime && 0.84 >= interpolatedTime) {
      view.reversed = false;
      // first half of the second step
      view.shortStrokeLength = view.strokeCenterX * (1 - (interpolatedTime - 0.70f) / 0.14f);
      view.shortStrokeLength =
          view.shortStrokeLength < view.gap ? view.gap : view.shortStrokeLength;
      // Same formula as in the first window, so the long stroke is continuous and reaches exactly
      // tickBottom at 0.84, where the last window starts.
      view.longStrokeLength = view.tickBottom * ((interpolatedTime - 0.65f) / 0.19f);
      view.invalidate();
    } else if (0.84 < interpolatedTime && 1.0f >= interpolatedTime) {
      view.reversed = false;
      // second half of the second step
      view.shortStrokeLength = view.gap + (view.tickLeft - view.gap) * (((interpolatedTime - 0.84f) / 0.16f));
      view.longStrokeLength = view.tickOffsetY + (view.tickBottom - view.tickOffsetY) * (1 - ((interpolatedTime - 0.84f) / 0.16f));
      view.invalidate();
    }
  }
}
