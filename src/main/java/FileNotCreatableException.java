/*
 * Checked FileNotFoundException subtype that only passes its message through.
 */
import java.io.FileNotFoundException;

class FileNotCreatableException
extends FileNotFoundException
 {

public FileNotCreatableException(String s) {
	super(s);
}

}
