/*
 * Animates a copy of one view flying toward the center of another across the whole window,
 * shrinking as it goes. flyViewToTarget first calls addOverlayLayer to put a full-size transparent
 * LinearLayout over the activity's decor view. It then places a new ImageView in that layer at the
 * source view's window position and runs one combined scale and move animation on the copy. The
 * optional AnimationCallback hears when the animation starts and when it ends, after the copy has
 * been hidden.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class AnimUtils {

    /**
     * Adds a new transparent layer that fills the window on top of the activity's content and
     * returns it, so animated views draw above every other view; each call adds another layer.
     */
    public static ViewGroup addOverlayLayer(Activity mActivity) {
        ViewGroup rootView = (ViewGroup) mActivity.getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(mActivity);
        LinearLayout.LayoutParams animLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(animLayoutParams);

        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);

        return animLayout;
    }

    public static void flyViewToTarget(final Activity mActivity, View from, View to, final AnimationCallback callback) {
        ViewGroup viewGroup = addOverlayLayer(mActivity);
        final ImageView imageView = new ImageView(mActivity);
        viewGroup.addView(imageView);

        int[] fromLocation = new int[2];
        int[] toLocation = new int[2];
        from.getLocationInWindow(fromLocation);
        to.getLocationInWindow(toLocation);

        ViewGroup.LayoutParams lParams = from.getLayoutParams();
        ViewGroup.LayoutParams lParams2 = to.getLayoutParams();
        // The copy takes the source's layout width and height, so a source sized by MATCH_PARENT
        // or WRAP_CONTENT passes those flags rather than pixel sizes; the margins then offset the
        // copy to the source's window position.
        LinearLayout.LayoutParams animLayoutParams = new LinearLayout.LayoutParams(lParams.width, lParams.height);
        animLayoutParams.leftMargin = fromLocation[0];
        animLayoutParams.topMargin = fromLocation[1];
        imageView.setLayoutParams(animLayoutParams);

        if (from instanceof ImageView) {
            ImageView oldImageView = (ImageView) from;
            imageView.setImageDrawable(oldImageView.getDrawable() == null ? null : oldImageView.getDrawable());
        }
        // The move ends at the target's origin plus half the target's layout size. For example,
        // source x 100, target x 300 and target width 80 give xDelta 200 + 40 = 240 pixels.
        int xDelta = (toLocation[0] - fromLocation[0]) + lParams2.width / 2;
        int yDelta = (toLocation[1] - fromLocation[1]) + lParams2.height / 2;
        TranslateAnimation translateX = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, xDelta,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        translateX.setInterpolator(new LinearInterpolator());
        translateX.setRepeatCount(0);
        translateX.setFillAfter(true);

        TranslateAnimation translateY = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, yDelta);
        translateY.setInterpolator(new LinearInterpolator());
        translateY.setRepeatCount(0);
        translateX.setFillAfter(true);

        // Shrinks to 20% in both axes about the copy's top-left corner, since no pivot is given.
        ScaleAnimation scale = new ScaleAnimation(1f, 0.2f, 1f, 0.2f);
        scale.setInterpolator(new LinearInterpolator());
        scale.setFillAfter(true);

        // false lets each child keep its own linear interpolator, and setDuration on the set gives
        // all three the same 800 ms so they finish together.
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(scale);
        set.addAnimation(translateY);
        set.addAnimation(translateX);
        set.setDuration(800);
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (callback != null) {
                    callback.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // With fill-after off on the set, the copy would reappear at its start position,
                // so it is hidden before the caller is told.
                imageView.setVisibility(View.GONE);

                if (callback != null) {
                    callback.onAnimationEnd(animation);
                }

            }
        });

        imageView.startAnimation(set);
    }

    public interface AnimationCallback {
        public abstract void onAnimationStart(Animation animation);

        public abstract void onAnimationEnd(Animation animation);
    }

}
