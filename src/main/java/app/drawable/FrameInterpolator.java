/*
 * Turns animator progress into a frame position so that uneven frame durations hold. Progress is
 * scaled to milliseconds, each frame's time is subtracted in turn, and the last frame takes any
 * remainder.
 */
package app.drawable;

import android.animation.TimeInterpolator;

/**
 * Maps the fraction of the total time elapsed to the fraction of the frame range, so that each
 * frame is shown for its own duration.
 */
public final class FrameInterpolator implements TimeInterpolator {
    public int frameCount;
    public int[] frameTimes;
    public int totalDuration;

    @Override
    public final float getInterpolation(float input) {
        float elapsed = input * totalDuration;
        int frame = 0;
        // With times 100, 50 and 200 and a total of 350, an input of 0.5 gives 175. Subtracting
        // 100 and then 50 leaves 25 in frame 2, so 2.5 / 2 = 1.25 is returned.
        while (frame < frameCount - 1 && elapsed >= frameTimes[frame]) {
            elapsed -= frameTimes[frame];
            frame += 1;
        }
        // The animator truncates the frame index, so the middle of the frame's step is returned.
        return (frame + 0.5f) / (frameCount - 1);
    }
}
