/*
 * Keeps a registry of parameter objects, one per concrete class, and saves or loads each one's
 * state by Java serialization to a file named after its class with a .set extension, in the
 * directory given to setDir. While that directory is null or empty, loading and saving do nothing
 * beyond registering. I/O, missing-class and out-of-memory failures while reading are swallowed,
 * so a failed load leaves the object unchanged; I/O and missing-class failures while writing are
 * swallowed too.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

abstract class MuiParms implements Serializable, Cloneable {

	public abstract Object getParmsSaveee();

	public abstract void setParmsSaveee(Object saveee);

	public synchronized Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();

		}
	}

	private static Vector parmslist = new Vector();
	private static String parmsdir = null;

	public static void setDir(String dir) {
		parmsdir = dir;
		if (parmsdir == null || parmsdir.equals("")) {
			return;
		}
		MoiFile f = new MoiFile(parmsdir);
		f.mkdir();
	}

	public static String getDir() {
		return parmsdir;
	}

	// replace if same class before adding
	public static void parmsList(MuiParms saveable) {
		// The loop ends when elementAt runs past the end and throws; a match on exact class
		// replaces in place, so registering twice keeps one entry per class.
		synchronized (parmslist) {
			for (int i = 0; true; i++) {
				try {
					if (parmslist.elementAt(i).getClass().equals(saveable.getClass()) == true) {
						parmslist.setElementAt(saveable, i);
						return;
					}
				} catch (ArrayIndexOutOfBoundsException e) {
					break;
				}
			}
			parmslist.addElement(saveable);
		}
	}

	public static void parmsListAndLoad(MuiParms saveable) {
		parmsList(saveable);
		if (parmsdir == null || parmsdir.equals("")) {
			return;
		}
		// For a class named a.B and directory d this reads the file a.B.set inside d, joined with
		// the platform separator.
		String file = parmsdir + File.separator + saveable.getClass().getName() + ".set";
		FileInputStream f = null;
		Object parmsSaveee = null;
		try {
			f = new FileInputStream(file);
			ObjectInputStream s = new ObjectInputStream(f);
			try {
				parmsSaveee = s.readObject();
			} catch (NoClassDefFoundError e) {
			} catch (ClassNotFoundException e) {
			} catch (OutOfMemoryError e) {
			}
		} catch (IOException e) {
		} finally {
			try {
				if (f != null) {
					f.close();
				}
			} catch (IOException e) {
			}
		}
		// The loaded object is applied only when it has exactly the saveable's class, not a
		// subclass; otherwise the saveable keeps its current values.
		if (parmsSaveee != null && parmsSaveee.getClass().equals(saveable.getClass()) == true) {
			saveable.setParmsSaveee(parmsSaveee);
		}
	}

	public static void parmsSaveList() {
		if (parmsdir == null || parmsdir.equals("")) {
			return;
		}
		Vector tmpparmslist;
		synchronized (parmslist) {
			tmpparmslist = (Vector) parmslist.clone();
			parmslist.removeAllElements(); // allow to be called more than once
											// discard new also
		}
		for (int i = 0; true; i++) {
			try {
				Object o = tmpparmslist.elementAt(i);
				if (o instanceof MuiParms) {
					parmsSave((MuiParms) o);
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				break;
			}
		}
	}

	public static void parmsSave(MuiParms saveable) {
		if (parmsdir == null || parmsdir.equals("")) {
			return;
		}
		FileOutputStream f = null;
		try {

			String file = parmsdir + File.separator + saveable.getClass().getName() + ".set";
			f = new FileOutputStream(file);
			ObjectOutputStream s = new ObjectOutputStream(f);
			try {
				// What is written is whatever getParmsSaveee returns, and the load side accepts it
				// back only if it is of the saveable's own class.
				s.writeObject(saveable.getParmsSaveee());
				s.flush();
			} catch (NoClassDefFoundError e) {
			}

		} catch (IOException e) {
		} finally {
			try {
				if (f != null) {
					f.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
