package dralarel.geld;

/** Placeholding class.
 * 
 */
 
class Placeholder1
{

}
