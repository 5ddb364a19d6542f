/*
 * Checked FileNotFoundException subtype that only passes its message through.
 */
import java.io.FileNotFoundException;

class FileNotOpenableException
extends FileNotFoundException
 {

public FileNotOpenableException(String s) {
	super(s);
}

}
