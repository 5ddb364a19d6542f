/*
 * Extends java.io.File so that paths given to the constructors have their slashes turned into the
 * platform separator, and Windows-style paths with a drive letter get their absolute path resolved
 * through WinPeer. Static helpers copy a file along with its modification time, claim unique
 * temporary file or directory names, delete or list directory contents, and test for
 * drive-relative paths. Further helpers add, replace or trim file name suffixes. The instance
 * methods isDOS83 and isPathSame both work from getAbsolutePath.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/** Constructor that puts a default drive letter if 'address' cuts it */

class MoiFile extends File {

	public MoiFile (String address) {
		super(fixSeparators(address));
	}

	public MoiFile (String address0, String address1) {
		// A null parent is passed straight to File, since fixSeparators cannot take null.
		super(address0==null ? null : fixSeparators(address0), fixSeparators(address1));
	}

	public MoiFile (String address0, String address1, boolean drive) {

		// address0 serves as the parent only when address1 has neither a leading separator nor a
		// drive letter; otherwise address1 stands alone.
		super(
			// in case the drive letter and the separator '\' is missing
			isPathRelativeInDefaultDrive(address1) ? address0 : null, 
			address1
		);
	}

	public String getAbsolutePath () {
		// Applies only when the separator is a backslash and the path contains a colon.
		if (File.separator.equals("\\") && super.getPath().indexOf(":") >= 0) {
			// paths with drive letters are resolved by the windows peer
			return WinPeer.GetFullPathName(super.getPath());
		}
		return super.getAbsolutePath();
	}

/** checks 8.3 convention */
	public boolean isDOS83 () {

		String address = getAbsolutePath(),
			nam,
			ext;

		// A leading drive such as C: is removed before the components are checked.
		if (address.length() >= 2 && address.charAt(1) == ':') {
			address = address.substring(2);
		}
		// Splits on backslashes only, and each component is divided at its first dot, so in a.b.c
		// the extension is b.c. The name may have at most 8 characters and the extension at most
		// 3. An empty path gives true.
		StringTokenizer st = new StringTokenizer(address, "\\", false);
		while (st.hasMoreTokens()) {
			nam = st.nextToken();
			ext = "";

			if (nam.indexOf(".") >= 0) {
				ext = nam.substring(nam.indexOf(".")+1, nam.length());
				nam = nam.substring(0, nam.indexOf("."));
			}
			if (nam.indexOf(".") >= 0)
				return false;
			if (nam.length() > 8 || ext.length() > 3)
				return false;
		}
		return true;
	}

	/** streaming copy from one to other */
	public static void filecopy (String from, String to)

		throws FileNotFoundException,
						FileNotOpenableException,
						FileNotCreatableException,
						IOException {

		FileInputStream	in = null;
		FileOutputStream out = null;
		int size;
		byte[] buffer = new byte[1024];

		try {
			try {
				in = new FileInputStream(from);
			}
			catch (FileNotFoundException e) {
				// Opening failures are rethrown as distinct exception types for the source and the
				// destination.
				throw new FileNotOpenableException(e.getMessage());
			}
			try {
				out = new FileOutputStream(to);
			}
			catch (FileNotFoundException e) {
				throw new FileNotCreatableException(e.getMessage());
			}
			// Copies in 1024-byte chunks until read returns -1 at the end of input.
			while ((size = in.read(buffer, 0, buffer.length)) > 0) {
				out.write(buffer, 0, size);
			}
		}
		finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
		/* keeps the modification time of the source */
		int sec[] = new int[2];
		// Reached only when the copy succeeds; the two ints filled by getFileModifyTime are handed
		// unchanged to setFileModifyTime.
		MuiPeer.getFileModifyTime(from, sec);
		MuiPeer.setFileModifyTime(to, sec);
	}

/** returns temporary unique filename */
	public static String getUniqueTempFilename (String tempDir) throws
		TemporaryFileNotCreatableException {

		File f = null;
		long l = System.currentTimeMillis();

		// Tries names built from the current milliseconds plus i, e.g. 1000.tmp and then 1001.tmp,
		// for at most 10000 candidates.
		for (int i=0; i<10000; i++) {
			f = new File(tempDir+separator+Long.toString(l+i) + ".tmp");
			if (!f.exists()) {
				try {
					// Creating the empty file claims the name; an IOException moves on to the next
					// candidate.
					new FileOutputStream(f).close();
					return f.getAbsolutePath();
				}
				catch (IOException x) { // tries the next name
				}
			}
		}
		throw new TemporaryFileNotCreatableException(tempDir);
	}

	/** returns temporary directory name */
	public static String getUniqueTempDirectory (
		String tempDir

	) throws TemporaryFileNotCreatableException {
		File f = null;
		long l = System.currentTimeMillis();
		for (int i=0; i<10000; i++) {
			f = new File(tempDir+separator+Long.toString(l+i) + ".tmp");
			if (!f.exists()) {
				// A failed mkdir also moves on to the next candidate.
				if (f.mkdir()) return f.getAbsolutePath();
			}
		}
		throw new TemporaryFileNotCreatableException(tempDir);
	}

	/** cleans out contents in directory */
	public static void cleanDir (File dir) {

		String list[] = dir.list();
		File f;

		// Deletes entries one level deep and keeps dir itself; File.delete does not remove a
		// non-empty subdirectory. A null list, as for a non-directory, does nothing.
		for (int i=0; list!=null && i<list.length; i++) {
			f = new File(dir.getAbsolutePath()+File.separator+list[i]);
			f.delete();
		}
	}

	/** cleans out contents in directory recursively */
	public static void cleanTree (File dir) {

		String list[] = dir.list();
		File f;

		if (list == null) return;

		for (int i=0; i<list.length; i++) {
			f = new File(dir.getAbsolutePath()+File.separator+list[i]);
			// Children are deleted before dir itself, so dir is empty when its own delete runs.
			if (f.isDirectory()) cleanTree(f);
			else f.delete();
		}
		dir.delete();
	}

/** returns list of contents in directory recursively */
	public static String[] listTree (File dir) {
		ArrayList al = new ArrayList();
		_listTree(dir, al);
		return (String[])al.toArray(new String[0]);
	}

	private static void _listTree (File dir, ArrayList al) {

		String		list[] = dir.list();
		File 			f;
		if (list == null) return;

		// Pre-order: each directory's path is added before its contents.
		for (int i=0; i<list.length; i++) {
			f = new File(dir.getAbsolutePath()+File.separator+list[i]);
			al.add(f.getAbsolutePath());
			if (f.isDirectory()) _listTree(f, al);
		}
	}

/* tells whether the path is relative to the current directory of the default drive */
	public static boolean isPathRelativeInDefaultDrive (String pathname) {

		pathname = fixSeparators(pathname);

		// Returns true only for paths with no leading separator and no drive letter, e.g. x\y
		// gives true, while \x, C:\x and C:x give false.
		if (pathname.startsWith(File.separator))
			return false;
		else
		if (pathname.length() >= 3 && pathname.charAt(1) == ':' && pathname.charAt(2) == '\\')
			return false;
		else
		if (pathname.length() >= 2 && pathname.charAt(1) == ':') // current dir of drive
			return false;
		else
			return true;
	}

	public static String fixSeparators (String filename) {

		// filename must not be null; '/' and '\' are swapped to whichever one the platform uses.
		if (File.separator.equals("\\"))
			return filename.replace('/', '\\');
		else if (File.separator.equals("/"))
			return filename.replace('\\', '/');
		else
			return filename;
	}

	/** treats all upper cases equivalent in windoze */
	public static String normalizeCase (String filename) {

		// On Windows names are upper-cased, so names that differ only in case compare equal.
		if (WinPeer.isWindows()) filename = filename.toUpperCase();
		return filename;
	}

	public static char normalizeCase (char filename) {

		if (WinPeer.isWindows()) filename = Character.toUpperCase(filename);
		return filename;
	}

	public static String reSuffix (String filename, String suffix) {
		String fname = fixSeparators(filename);
		// String.replace keeps the length, so indices found in fname also apply to filename, whose
		// own separators are kept. With suffix .bak, b.txt becomes b.bak and b becomes b.bak,
		// while b.bak, which already ends in it, becomes b.bak.bak.
		if (fname.lastIndexOf('.') > fname.lastIndexOf(File.separatorChar) && !fname.endsWith(suffix)) {
			String sufname = filename.substring(0, filename.lastIndexOf('.'));
			return sufname + suffix;
		}
		else
			return filename + suffix;
	}

	public static String addOrReplaceSuffix (String filename, String suffix) {
		String fname = fixSeparators(filename);
		if (fname.lastIndexOf('.') > fname.lastIndexOf(File.separatorChar)) {
			// Unlike reSuffix, the result uses the platform separators and a dot is added before
			// suffix, e.g. x.txt with bak gives x.bak.
			fname = fname.substring(0, filename.lastIndexOf('.'));
		}
		return fname + '.' + suffix;
	}

	public static String trimSuffix (String filename) {
		String fname = fixSeparators(filename);
		// Only a dot after the last separator counts as a suffix, so dir.d/x is returned
		// unchanged.
		if (fname.lastIndexOf('.') > fname.lastIndexOf(File.separatorChar)) {
			filename = filename.substring(0, filename.lastIndexOf('.'));
		}
		return filename;
	}

	public boolean isPathSame (MoiFile xfile) {

		// Compares absolute paths ignoring case on every platform.
		if (this.getAbsolutePath().equalsIgnoreCase(xfile.getAbsolutePath()))
			return true;
		else
			return false;
	}

}
