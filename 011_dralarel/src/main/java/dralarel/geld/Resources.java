/*
 * Declares an empty package-private class with no members or behaviour.
 */
package dralarel.geld;

class Resources {
}
