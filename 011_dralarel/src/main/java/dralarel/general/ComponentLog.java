package dralarel.general;

/* package */ class ComponentLog {

}
