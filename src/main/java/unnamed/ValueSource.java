/*
 * Has a single method, so a lambda can implement it.
 */
package unnamed;

/**
 * Gives the current value of an expression as text.
 */
public interface ValueSource {
    String valueString();
}
