/*
 * Declares a final kiosk selector view that adds nothing to SelectorBase's behaviour.
 */
package app.kiosk;

import widget.SelectorBase;

public final class AppSelectorView extends SelectorBase {}
