/*
 * Empty class with no fields or methods.
 */
package dralarel.geld;

class Placeholder4
{

}
