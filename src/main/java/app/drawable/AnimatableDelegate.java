package app.drawable;

import android.graphics.drawable.Animatable;

import vector.VectorAnimation;

/**
 * Starts and stops an Animatable. Mode 0 drives it directly; any other mode
 * drives it as a VectorAnimation.
 */
public final class AnimatableDelegate extends compat.CompatController {
    public final Animatable animatable;
    public final int mode;

    public AnimatableDelegate(Animatable animatable, int mode) {
        super(0);
        this.mode = mode;
        this.animatable = animatable;
    }

    @Override
    public final void startAnimation() {
        switch (mode) {
            case 0 -> animatable.start();
            // Any nonzero mode casts to VectorAnimation, so an Animatable passed with such a mode
            // must be one, or both start and stop throw ClassCastException.
            default -> ((VectorAnimation)animatable).start();
        }
    }

    @Override
    public final void stopAnimation() {
        switch (mode) {
            case 0 -> animatable.stop();
            default -> ((VectorAnimation)animatable).stop();
        }
    }
}
