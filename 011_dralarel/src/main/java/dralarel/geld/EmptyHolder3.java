/*
 * Package-private class with no members.
 */
package dralarel.geld;

class EmptyHolder3 {
}
