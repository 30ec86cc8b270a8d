/*
 * Writes a LocalDataStructure to a file with Java serialization, returning true on success and
 * false on any IOException.
 */
package almemex;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class GenericUtils {
  public static boolean saveDataStructure(String userAlmeMexFullFileName, AlmeMex.LocalDataStructure localDataStructure) {
    try {
      OutputStream file = new FileOutputStream(userAlmeMexFullFileName);
      OutputStream buffer = new BufferedOutputStream(file);
      ObjectOutput output = new ObjectOutputStream(buffer);
      try {
        output.writeObject(localDataStructure);
      } finally {
        // Closing the outer object stream also flushes the buffer and closes the file stream
        // beneath it.
        output.close();
      }
      return true;
    } catch (IOException ex) {
      return false;
    }
  }
}
