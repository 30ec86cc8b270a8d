/*
 * Declares an empty package-private class in the filter package, with no fields, constructors or
 * methods.
 */
package dralarel.general;

class FilterPlaceholder {
}
