/*
 * A function of three Object arguments that returns an Object.
 */
package unnamed;

public interface TripleFunction extends FunctionMarker {
    Object invoke(Object first, Object second, Object third);
}
