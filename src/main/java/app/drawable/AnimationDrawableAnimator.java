/*
 * Plays an AnimationDrawable by animating its "currentIndex" property from first frame to last, or
 * from last to first when staticAnimation is set. A FrameInterpolator gets each frame's duration
 * in playback order plus their sum, which also becomes the animator's duration. For frames of 100,
 * 200 and 300 ms the total is 600 ms; with staticAnimation the slots read 300, 200, 100 and the
 * index runs 2 to 0.
 */
package app.drawable;

import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;

/**
 * Changes the current frame of a AnimationDrawable.
 */
public final class AnimationDrawableAnimator extends compat.CompatController {
    public final ObjectAnimator animator;
    public final boolean reversing;

    public AnimationDrawableAnimator(
            AnimationDrawable drawable,
            boolean staticAnimation,
            boolean reverse
    ) {
        super(0);
        int numOfFrames = drawable.getNumberOfFrames();
        int firstFrame = 0;
        int endFrame = numOfFrames - 1;

        if (staticAnimation) {
            firstFrame = endFrame;
            endFrame = 0;
        }

        FrameInterpolator interpolator = new FrameInterpolator();
        interpolator.frameCount = drawable.getNumberOfFrames();

        // The slot array is reused if it already fits and replaced when absent or shorter than the
        // frame count.
        if (interpolator.frameTimes == null || interpolator.frameTimes.length < interpolator.frameCount) {
            interpolator.frameTimes = new int[interpolator.frameCount];
        }

        // Each slot holds the duration of one frame; the total is summed alongside.
        int duration = 0;
        for (int i = 0; i < interpolator.frameCount; i += 1) {
            // Walks the drawable's frames backwards when playing in reverse, so slot i always
            // matches the i-th frame shown.
            int frameIndex = (staticAnimation ? (interpolator.frameCount-i-1) : i);
            int frameDuration = drawable.getDuration(frameIndex);
            interpolator.frameTimes[i] = frameDuration;
            duration += frameDuration;
        }

        interpolator.totalDuration = duration;

        ObjectAnimator animator = ObjectAnimator.ofInt(
            drawable,
            "currentIndex",
            firstFrame,
            endFrame
        );

        // With auto-cancel, starting another ObjectAnimator on the same drawable and property
        // cancels this one.
        animator.setAutoCancel(true);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);

        // The reverse flag is only reported by isReversing; it doesn't change the direction set up
        // above.
        this.reversing = reverse;
        this.animator = animator;
    }

    @Override
    public final boolean isReversing() {
        return reversing;
    }

    @Override
    public final void reverseAnimation() {
        this.animator.reverse();
    }

    @Override
    public final void startAnimation() {
        this.animator.start();
    }

    @Override
    public final void stopAnimation() {
        this.animator.cancel();
    }
}
