package dralarel.basics;

 /**
  * Empty package-private class with no members.
  */
 class Reserved
{
} // class
