/*
 * Only start and stop; DrawableTest's fake pairs it with Animatable.
 */
package vector;

/**
 * The animated-vector kind of Animatable.
 */
public interface VectorAnimation {
    void start();

    void stop();
}
