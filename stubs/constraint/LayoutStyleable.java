/*
 * Stand-in for the styleable attribute table that LayoutHolder reads (index 0 an id, index 1 a
 * layout); no job reaches it.
 */
package constraint;

public final class LayoutStyleable {
    public static final int[] ATTRS = {android.R.attr.id, android.R.attr.layout};
}
