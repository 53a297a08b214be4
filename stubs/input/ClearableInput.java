/*
 * Stand-in for a text-field clear-button helper that ClickDispatcher kind 9 casts to; no job
 * reaches it. Only the members that are used.
 */
package input;

import android.widget.EditText;

public abstract class ClearableInput {
    public EditText input;

    public abstract void refresh();
}
