/*
 * Stand-in for the base class that AppSelectorView extends; no job reaches it.
 */
package widget;

public class SelectorBase {
}
