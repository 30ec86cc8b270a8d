/*
 * Declares another empty package-private class with no fields or methods.
 */
package dralarel.geld;

class EmptyMarker
{
}
