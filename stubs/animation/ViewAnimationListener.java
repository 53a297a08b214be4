/*
 * Stand-in for the animation callback interface that FabAnimationListener implements; no job
 * reaches it.
 */
package animation;

public interface ViewAnimationListener {
    void onStart();

    void onCancel();

    void onEnd();
}
