/*
 * Declares an empty package-private class holding no state and defining no behaviour of its own.
 */
package dralarel.general;

class SpareHolder {
}
