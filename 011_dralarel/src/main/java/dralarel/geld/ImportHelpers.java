/*
 * Declares an empty package-private class with no members.
 */
package dralarel.geld;

class ImportHelpers
{
}
