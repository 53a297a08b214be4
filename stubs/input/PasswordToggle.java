/*
 * Stand-in for a password-visibility toggle helper that ClickDispatcher's default kind casts to;
 * no job reaches it. Only the members that are used.
 */
package input;

import android.widget.EditText;

public abstract class PasswordToggle {
    public EditText textView;

    public abstract void refresh();
}
