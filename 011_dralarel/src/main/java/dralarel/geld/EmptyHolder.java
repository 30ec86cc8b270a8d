/*
 * Declares a package-private class in this package with no fields, constructors or methods.
 */
package dralarel.geld;

class EmptyHolder
{
}
