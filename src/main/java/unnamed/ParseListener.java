/*
 * Declares a single no-argument callback, onParseEnd, for listeners to implement.
 */
package unnamed;

public interface ParseListener
{
    void onParseEnd();
}
