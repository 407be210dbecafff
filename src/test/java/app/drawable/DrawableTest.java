/*
 * Runs under Robolectric to check the drawable animation helpers. AnimatableDelegate starts and
 * stops an Animatable directly when its second argument is 0, or through VectorAnimation when it
 * is 1. AnimationDrawableAnimator shows each frame of a three-frame drawable for that frame's own
 * duration, forward or reversed, and can reverse and stop.
 */
package app.drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vector.VectorAnimation;

@RunWith(RobolectricTestRunner.class)
public class DrawableTest {
    /**
     * Is both Animatable and VectorAnimation, so either path of the delegate can drive it; running
     * shows which calls arrived.
     */
    static class Animation implements Animatable, VectorAnimation {
        boolean running;

        @Override
        public void start() {
            running = true;
        }

        @Override
        public void stop() {
            running = false;
        }

        @Override
        public boolean isRunning() {
            return running;
        }
    }

    @Test
    public void animatableDelegateStartsAndStops() {
        Animation vector = new Animation();
        AnimatableDelegate delegate = new AnimatableDelegate(vector, 1);
        delegate.startAnimation();
        assertTrue(vector.running);
        delegate.stopAnimation();
        assertFalse(vector.running);

        AnimationDrawable plain = frames();
        AnimatableDelegate direct = new AnimatableDelegate(plain, 0);
        direct.startAnimation();
        assertTrue(plain.isRunning());
        direct.stopAnimation();
        assertFalse(plain.isRunning());
        // An AnimationDrawable is not a VectorAnimation, so with 1 the start fails on the cast.
        assertThrows(ClassCastException.class, () -> new AnimatableDelegate(plain, 1).startAnimation());
    }

    /**
     * Shared by all tests, so assertSame can tell which frame drawable is current.
     */
    private static final Drawable[] FRAMES = {
        new ColorDrawable(Color.RED), new ColorDrawable(Color.GREEN), new ColorDrawable(Color.BLUE)};

    private static AnimationDrawable frames() {
        AnimationDrawable drawable = new AnimationDrawable();
        // Frames last 100, 50 and 200 ms. Frame 0 covers 0 to 99 ms, frame 1 covers 100 to 149 and
        // frame 2 covers 150 to 349.
        drawable.addFrame(FRAMES[0], 100);
        drawable.addFrame(FRAMES[1], 50);
        drawable.addFrame(FRAMES[2], 200);
        return drawable;
    }

    private static void assertFrames(boolean staticAnimation, long[] times, int[] shown) {
        AnimationDrawable drawable = frames();
        // The third argument sets whether the animator starts reversed, as
        // animatorReversesAndStops shows.
        AnimationDrawableAnimator animator = new AnimationDrawableAnimator(drawable, staticAnimation, false);
        animator.startAnimation();
        for (int i = 0; i < times.length; i++) {
            // Setting the play time applies the interpolated value at once, so the current frame
            // can be checked without waiting.
            animator.animator.setCurrentPlayTime(times[i]);
            assertSame("at " + times[i] + " ms", FRAMES[shown[i]], drawable.getCurrent());
        }
    }

    @Test
    public void eachFrameShowsForItsOwnDuration() {
        assertFrames(false, new long[] {0, 99, 101, 149, 151, 349}, new int[] {0, 0, 1, 1, 2, 2});
        // With the flag set the frames run from last to first: 200 ms of frame 2, then 50 of frame
        // 1, then 100 of frame 0. So 201 ms shows frame 1 and 251 ms shows frame 0.
        assertFrames(true, new long[] {0, 199, 201, 249, 251, 349}, new int[] {2, 2, 1, 1, 0, 0});
    }

    @Test
    public void animatorReversesAndStops() {
        AnimationDrawable drawable = frames();
        AnimationDrawableAnimator forward = new AnimationDrawableAnimator(drawable, false, false);
        assertFalse(forward.isReversing());
        assertTrue(new AnimationDrawableAnimator(drawable, false, true).isReversing());

        // Reversing an animator that was never started starts it from the end, so the last frame
        // shows at once.
        forward.reverseAnimation();
        assertTrue(forward.animator.isRunning());
        assertSame(FRAMES[2], drawable.getCurrent());
        forward.stopAnimation();
        assertFalse(forward.animator.isRunning());
    }
}
