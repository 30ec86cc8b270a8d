/*
 * Pairs a file and a name, both null at first, with a DialogDispatcher.
 */
package dralarel.general;

import java.io.File;

class FileEntry {
    File file; 
    String name;
    final DialogDispatcher context;
    
    FileEntry (DialogDispatcher d) {
        context=d;
        file = null;
        name = null;
    }
}
