/*
 * Drives a view through animation start, cancel and end callbacks, with the `suppressed` flag as
 * the state they share. A cancel sets the flag so that a later start does nothing. The end
 * callback runs its step on an action-bar view and then always clears the flag, so the next cycle
 * starts normally. `visibility` is the value passed on at start, so callers set it before the
 * animation begins.
 */
package fab;

import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.core.view.ViewPropertyAnimatorListener;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FabAnimationListener implements ViewPropertyAnimatorListener {
    public final View view;

    public FabAnimationListener(FloatingActionButton fab) {
        this.view = fab; // This is a FloatingActionButton
        this.suppressed = false;
    }

    public boolean suppressed = false;
    public int visibility = 0;

    @Override
    public void onAnimationStart(View animatedView) {
        // The start step is skipped only while a cancel is pending, that is, after
        // onAnimationCancel and before the next onAnimationEnd.
        if (suppressed) return;
        view.setVisibility(visibility);
    }

    @Override
    public void onAnimationCancel(View animatedView) {
        suppressed = true;
    }

    @Override
    public void onAnimationEnd(View animatedView) {
        if (view instanceof ActionBarContextView) {
            ((ActionBarContextView) view).animateToVisibility(visibility);
        }
        suppressed = false;
    }

    public FabAnimationListener(ActionBarContextView bar) {
        this.view = bar;
        this.suppressed = false;
    }
}
