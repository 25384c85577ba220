import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/* just utility methods.
 */ 

public class Util {
    
  /* pre: fileSource and fileDest exist.
   * post: the file has been copied into fileDest. returns true on success,
   *   false if there has been an error.
   */
  public static boolean copyFile(String fileSource, String fileDest, String errorStrBuf) {
      try (FileInputStream in = new FileInputStream(fileSource);
           FileOutputStream out = new FileOutputStream(fileDest)) {
        byte[] buffer = new byte[4096];
        int bytesRead;
        // read returns -1 at end of stream, and each write copies only the bytes actually read.
        while ((bytesRead = in.read(buffer)) >0)
          out.write(buffer, 0, bytesRead);
      } catch (IOException e) {
        errorStrBuf = e.toString();
        // Callers learn of failure only through this false return.
        return false;
      }
      return true;
  }
    
}
