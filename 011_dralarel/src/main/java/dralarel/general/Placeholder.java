package dralarel.general;

/** Empty class. */
class Placeholder {

}
