import java.io.BufferedReader;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

class IOX {
  /**
   * Read a file into a string.
   *
   * @param path file path
   */
  public static String readFileToString(String path) throws IOException {
    FileInputStream file=null;

    try {
      file = new FileInputStream(path);
      // The length is masked to 31 bits. A 2^31-byte file masks to 0, differs from its length, and
      // throws EOFException.
      byte[] bytes =  new byte[(int)(new MoiFile(path).length() & 0x7fffffffL)];
      if (bytes.length != new MoiFile(path).length()) throw new EOFException();
      file.read(bytes,0,bytes.length);
      // Decodes with the platform default charset.
      return new String(bytes);
    } finally {
      if (file!=null) {
	file.close();
      }
    }
  }

  /**
   * Read a file into a byte array.
   *
   * @param path file path
   */
  public static byte[] readFileToBytes(String path) throws IOException {
    FileInputStream file=null;

    try {
      file = new FileInputStream(path);
      byte[] bytes =  new byte[(int)(new MoiFile(path).length() & 0x7fffffffL)];
      if (bytes.length != new MoiFile(path).length()) throw new EOFException();
      file.read(bytes,0,bytes.length);
      return bytes;
    } finally {
      if (file!=null) {
	file.close();
      }
    }
  }

  /**
   * Read a file or device into a string.
   *
   * @param path file or device path
   */
  public static String readDeviceToString(String path) throws IOException {
    // Reads until read returns no bytes, so no length is needed. Each 1024-byte chunk reallocates
    // and copies everything read so far.
    byte[] bytes = new byte[1024];
    byte[] bytes2 = new byte[0];
    byte[] tmp;
    FileInputStream file=null;

    try {
      file = new FileInputStream(path);
      int i;
      while ((i=file.read(bytes,0,bytes.length)) > 0) {
	tmp = new byte[bytes2.length+i];
	System.arraycopy(bytes2, 0, tmp, 0, bytes2.length);
	System.arraycopy(bytes, 0, tmp, bytes2.length, i);
	bytes2 = tmp;
      }
      return new String(bytes2);
    } finally {
      if (file!=null) {
	file.close();
      }
    }
  }

  /**
   * Read a file into a vector of strings.
   * Strings are terminated by '\n'.
   *
   * @param path file path
   */
  public static Vector readFileToStrings(String path) throws IOException {
    Vector    lines = new Vector();
    String    line;
    FileInputStream file=null;

    try {
      file = new FileInputStream(path);
      InputStreamReader in = new InputStreamReader(file);
      BufferedReader bufReader;

      bufReader = new BufferedReader(in) ;
      // readLine strips \n, \r or \r\n; the stored lines carry no terminator.
      while ((line=bufReader.readLine())!=null) {
	lines.addElement(line);
      }
      return lines;
    } finally {
      if (file!=null) {
	file.close();
      }
    }
  }

  /**
   * Write lines of text to a file.
   * Lines are separated by '\n'.
   *
   * @param path file path
   */
  public static void writeStringsToFile(String path, Vector lines) throws IOException {
    String    line;
    FileOutputStream file = null;
    try {
      file= new FileOutputStream(path);
      
      byte[] buf;
      // Every line, the last included, is followed by "\n". An empty vector gives an empty file.
      // Encoding uses the platform default charset.
      for (int i=0; i< (lines.size()); i++) {      
	line = (String)lines.elementAt(i);
				// Create buffer of this line,
				// preserving all characters.
	buf = line.getBytes();
	file.write(buf,0,buf.length);
	buf="\n".getBytes();
	file.write(buf,0,1);
      }
    } catch (IOException e) {
      throw e;
    } finally {
      if (file!=null) {
	file.close();
      }
    }
  }

  /**
   * Write a string to a file.
   *
   * @param path file path
   */
  public static void writeStringToFile(String path, String output) throws IOException {
    FileOutputStream file = null;
    try {
      file= new FileOutputStream(path);
      
      byte[] buf;
      // Create buffer of this line,
      // preserving all characters.
      buf = output.getBytes();
      file.write(buf,0,buf.length);
    } catch (IOException e) {
      throw e;
    } finally {
      if (file!=null) {
	file.close();
      }
    }
  }
}
