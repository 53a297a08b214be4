/*
 * Stand-in for a resettable input helper that ClickDispatcher kind 10 casts to; no job reaches it.
 */
package input;

public interface Resettable {
    void reset();
}
