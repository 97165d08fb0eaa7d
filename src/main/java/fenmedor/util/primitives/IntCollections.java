/*
 * Declares a final class with no members or constructors.
 */
package fenmedor.util.primitives;

public final class IntCollections {

}
