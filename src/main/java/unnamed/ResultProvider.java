/*
 * A single-method interface, so a lambda or method reference can implement it.
 */
package unnamed;

/**
 * Gives the current text result of an expression.
 */
public interface ResultProvider {
    String getResult();
}
