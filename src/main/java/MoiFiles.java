import java.io.File;
import java.util.BitSet;

/**
* Represents a family of filenames along with a range of indices,
* where each element of the family can be reconstructed by
* replacing some part of the filename with a number.
*/
class MoiFiles extends MoiPaths {
    /**
     * May be null; the one-argument setName and setNameStartEnd reset it to null.
     */
    protected String defaultDir;

    /**
    * Construct a filename set for the specified parameters.  If the
    * placeholder character occurs within a resource identifier in the
    * pathname, it is not replaced.  The allowed range may be the same
    * or larger than the actual number of index values required.
    * If the end is smaller than the start, any replacement string for
    * the placeholder character is negative.
    */
    public MoiFiles(String nm, char c, int start, int end) {
	super(nm, c, start, end);
    }

    /**
    * Construct a filename set for the specified parameters.
    * The name is interpreted with respect to the specified directory.
    * If the placeholder character occurs within a resource identifier
    * in the pathname, it is not replaced.  The allowed range may be the
    * same or larger than the actual number of index values required.
    * If the end is smaller than the start, any replacement string for
    * the placeholder character is negative.
    */
    public MoiFiles(String dir, String nm, char c, int start, int end) {
	super(nm, c, start, end);
	this.defaultDir = dir;
    }

    public synchronized void
    setName(String dir, String nm) {
	defaultDir = dir;
	super.setName(nm);
    }

    public synchronized void
    setName(String nm) {
	defaultDir = null;
	super.setName(nm);
    }

    public synchronized void
    setNameStartEnd(String nm, int start, int end) {
	defaultDir = null;
	super.setNameStartEnd(nm, start, end);
    }

    public String
    getDefaultDir() {return defaultDir;}

    /**
    * Make a copy of this object and return a reference to it.
    */
    public synchronized Object
    clone() {
	try {
	    return super.clone();
	} catch (CloneNotSupportedException ex) {
	    throw new InternalError();
	}
    }

    /**
    * Return string for directory containing file.
    */
    private String
    getDirectoryOf() {
	MoiFile f = new MoiFile(defaultDir, pathname, true);
	String f_path = f.getAbsolutePath();
	String f_name = f.getName();
	String f_dir;
	// This strips the last component from the absolute path, leaving the directory with its
	// trailing separator.
	if ((f_dir = f_path).endsWith(f_name)) {
	    f_dir = f_dir.substring(0, f_dir.length() - f_name.length());
	}
	// Requiring a length above 1 keeps a lone root separator intact.
	if (((f_dir.length() > 1)
		    && f_dir.endsWith(MoiFile.separator))) {
	    f_dir = f_dir.substring(0, f_dir.length()
		    - MoiFile.separator.length());
	}
	// A result ending in ':' gets the separator back, e.g. "C:" becomes "C:\" where the separator
	// is a backslash.
	if (((f_dir.length() > 1)
		    && f_dir.endsWith(":"))) {
	    f_dir = f_dir + MoiFile.separator;
	}
	return f_dir;
    }

    /**
    * Delete all files in family.
    * If cancel is true, then this returns prematurely.
    */
    public synchronized void
    deleteExistingFiles(RefBool cancel) {
	String dir = getDirectoryOf();
	// f is built from the directory before the separator is added; the trailing separator is only
	// for joining entry names.
	MoiFile f = new MoiFile(dir);
	if ((dir.length() >= 1)
		    && !dir.endsWith(MoiFile.separator)) {
	    dir = dir + MoiFile.separator;
	}
	String[] list = f.list();
	if (list == null) return;
	String nm = (new MoiFile(defaultDir, pathname, true)).getName();
	for (int i = 0; i < list.length; ++i) {
	    // Cancel is checked per entry, so an early return leaves the files seen so far already
	    // deleted.
	    if ((cancel != null) && cancel.get()) return;
	    int x = seqOfFilename(list[i], nm, rc);
	    if (x < 0) continue;
	    int ix = seqToIndex(x, startnumber, endnumber);
	    if (ix < 0) continue;
	    f = new MoiFile(dir + list[i]);
	    // seqOfFilename accepts any digits in the placeholder positions. Deleting only when the
	    // entry is the same path as the family's own name for that index leaves look-alike files
	    // in place.
	    if (f.isPathSame(new MoiFile(getName(ix)))) {
		f.delete();
	    }
	}
    }

    /**
    * Return the first existing file in the family, or -1 if none
    * exists, or <CODE>Integer.MIN_VALUE</CODE> if <VAR>cancel</VAR>
    * has been set to true.
    */
    public synchronized int
    findFirstExistingFile(RefBool cancel) {
	return scanExistingFiles(cancel, 0, 1, getNIndices(), true);
    }

    /**
    * Return the next existing file in the family starting at the
    * given index, or -1 if none exists, or
    * <CODE>Integer.MIN_VALUE</CODE> if <VAR>cancel</VAR>
    * has been set to true.
    */
    public synchronized int
    findNextExistingFile(RefBool cancel, int i) {
	return scanExistingFiles(cancel, i, 1, getNIndices(), true);
    }

    /**
    * Return the last existing file in the family, or -1 if none
    * exists, or <CODE>Integer.MIN_VALUE</CODE> if <VAR>cancel</VAR>
    * has been set to true.
    */
    public synchronized int
    findLastExistingFile(RefBool cancel) {
	// The scan starts at the last index, |start-end|, and walks downward.
	return scanExistingFiles(cancel, Math.abs(startnumber - endnumber) + 1 - 1,
		-1, getNIndices(), true);
    }

    /**
    * Return the first missing file in the family, or -1 if all
    * files in the range exist, or <CODE>Integer.MIN_VALUE</CODE>
    * if <VAR>cancel</VAR> has been set to true.
    */
    public synchronized int
    findFirstNotExistingFile(RefBool cancel) {
	return scanExistingFiles(cancel, 0, 1, getNIndices(), false);
    }

    /**
    * Return the last missing file in the family, or -1 if all
    * files in the range exist, or <CODE>Integer.MIN_VALUE</CODE>
    * if <VAR>cancel</VAR> has been set to true.
    */
    public synchronized int
    findLastNotExistingFile(RefBool cancel) {
	return scanExistingFiles(cancel, Math.abs(startnumber - endnumber) + 1 - 1,
		-1, getNIndices(), false);
    }

    /**
    * Return the first existing (or, if <VAR>exists</VAR> is false,
    * missing) file in the family starting at <VAR>st0</VAR>, moving
    * in direction <VAR>sgn</VAR> (positive or negative) for at most
    * <VAR>nlim</VAR> files,
    * or -1 if none is found, or <CODE>Integer.MIN_VALUE</CODE>
    * if <VAR>cancel</VAR> has been set to true.
    */
    protected synchronized int
    scanExistingFiles(RefBool cancel, int st0, int sgn, int nlim, boolean exists) {
	String dir = getDirectoryOf();
	MoiFile f = new MoiFile(dir);
	if ((dir.length() >= 1)
		    && !dir.endsWith(MoiFile.separator)) {
	    dir = dir + MoiFile.separator;
	}
	MoiFile one = new MoiFile(defaultDir, pathname, true);
	String[] list = f.list();
	if (list == null) return -1;
	// With exists true only the extreme matching index within the window is needed, so no
	// per-index storage is built.
	if (exists) {
	    // lightweight version for existing files
	    return scanExistingFilesD(cancel, st0, sgn, nlim, exists,
		    dir, list, one);
	}
	// This uses the same memory fallback: the BitSet scan first, then the name-table scan if
	// memory runs out.
	try {
	    return scanExistingFilesB(cancel, st0, sgn, nlim, exists,
		    dir, list, one);
	} catch (OutOfMemoryError ex) {}
	return scanExistingFilesC(cancel, st0, sgn, nlim, exists,
		dir, list, one);
    }

    protected synchronized int
    scanExistingFilesA(RefBool cancel, int st0, int sgn, int nlim, MoiFile mf) {
	String nm = mf.getAbsolutePath();
	int i = st0;
	while ((cancel == null) || !cancel.get()) {
	    String fnm = getName(i, nm, startnumber, endnumber, rc, rclen);
	    // The walk ends only on an empty name from getName or on cancel; nlim is not consulted.
	    if (fnm.equals("")) return -1;
	    File t = new File(fnm);
	    if (t.exists()) {
		return i;
	    }
	    i += sgn;
	}
	return Integer.MIN_VALUE;
    }

    protected synchronized int
    scanExistingFilesB(RefBool cancel, int st0, int sgn, int nlim, boolean exists,
	    String dir, String[] list, MoiFile mf)
    {
	BitSet existing = new BitSet(1);
	String nm = mf.getName();
	int ne = 0;
	for (int j = 0; j < list.length; ++j) {
	    if ((cancel != null) && cancel.get()) return Integer.MIN_VALUE;
	    int x = seqOfFilename(list[j], nm, rc);
	    if (x < 0) continue;
	    int ix = seqToIndex(x, startnumber, endnumber);
	    if (ix >= 0) {
		existing.set(ix);
		++ne;
	    }
	}
	if (ne == 0) {
	    if (exists) {
		return -1;
	    } else {
		// No entry matched at all, so st0 itself is missing.
		return st0;
	    }
	}
	int i = st0;
	while ((cancel == null) || !cancel.get()) {
	    // nlim counts the steps left. Going down, nlim must not exceed st0+1, or get is reached
	    // with a negative index and throws IndexOutOfBoundsException.
	    if (nlim-- <= 0) return -1;
	    boolean state = (existing.size() > i) && existing.get(i);
	    if (state == exists) {
		return i;
	    }
	    i += sgn;
	}
	return Integer.MIN_VALUE;
    }

    protected synchronized int
    scanExistingFilesC(RefBool cancel, int st0, int sgn, int nlim, boolean exists,
	    String dir, String[] list, MoiFile mf)
    {
	// Keys are case-normalized full paths, so the template path is normalized the same way before
	// lookups.
	HashtableStringString existing = new HashtableStringString(1 + list.length * 2);
	for (int j = 0; j < list.length; ++j) {
	    if ((cancel != null) && cancel.get()) return Integer.MIN_VALUE;
	    String fnm = dir + list[j];
	    existing.put(MoiFile.normalizeCase(fnm), fnm);
	}
	int ne = existing.size();
	if (ne == 0) {
	    if (exists) {
		return -1;
	    } else {
		return st0;
	    }
	}
	String nm = MoiFile.normalizeCase(mf.getAbsolutePath());
	int i = st0;
	while ((cancel == null) || !cancel.get()) {
	    String fnm = getName(i, nm, startnumber, endnumber, rc, rclen);
	    // An empty name from getName ends the walk; nlim is not consulted here.
	    if (fnm.equals("")) return -1;
	    boolean state = existing.containsKey(fnm);
	    if (state == exists) {
		return i;
	    }
	    i += sgn;
	}
	return Integer.MIN_VALUE;
    }

    /**
    * Return the lowest (for positive <VAR>sgn</VAR>) or highest
    * (for negative <VAR>sgn</VAR>) existing file in the scanned range,
    * or -1 if no file is found, or <CODE>Integer.MIN_VALUE</CODE>
    * if <VAR>cancel</VAR> has been set to true.
    */
    protected synchronized int
    scanExistingFilesD(RefBool cancel, int st0, int sgn, int nlim, boolean exists,
	    String dir, String[] list, MoiFile mf)
    {
	if (!exists) throw new IllegalArgumentException();
	int r_st = -1;
	int r_en = -1;
	String nm = mf.getName();
	for (int j = 0; j < list.length; ++j) {
	    if ((cancel != null) && cancel.get()) return Integer.MIN_VALUE;
	    int x = seqOfFilename(list[j], nm, rc);
	    if (x < 0) continue;
	    int ix = seqToIndex(x, startnumber, endnumber);
	    if (ix < 0) continue;
	    // The window is [st0, st0+nlim) going up and (st0-nlim, st0] going down. For example, st0
	    // 9, nlim 10 and sgn -1 accept 0 to 9.
	    if ((sgn > 0) && ((ix < st0)
		    || (ix >= st0 + nlim))) continue;
	    if ((sgn < 0) && ((ix > st0)
		    || (ix <= st0 - nlim))) continue;
	    if (r_st < 0) {
		r_st = ix;
		r_en = ix;
	    } else {
		r_st = Math.min(r_st, ix);
		r_en = Math.max(r_en, ix);
	    }
	}
	// The lowest (or highest) match in the window equals the first hit of a walk from st0 in
	// direction sgn.
	if (r_st < 0) return -1;
	if (sgn > 0) {
	    return r_st;
	} else {
	    return r_en;
	}
    }

    /**
    * Return the sequence number encoded in the specified filename if it
    * matches the template, or -1 if it does not match.
    */
    protected static int
    seqOfFilename(String fnm, String template, char rc) {
	// Names of a different length never match, so the placeholder run fixes the digit count:
	// template "f##.txt" reads "f07.txt" as 7 but rejects "f7.txt".
	if (fnm.length() != template.length()) {
	    return -1;
	}
	int seq = 0;
	for (int i = 0; i < fnm.length(); ++i) {
	    char c = fnm.charAt(i);
	    char tc = template.charAt(i);
	    // A non-digit under a placeholder falls through to the literal comparison, so it matches
	    // only the placeholder character itself. With ten or more placeholder digits, seq can wrap
	    // around int range.
	    if ((tc == rc) && Character.isDigit(c)) {
		seq = 10 * seq + Character.digit(c, 10);
	    } else
	    if (MoiFile.normalizeCase(tc) != MoiFile.normalizeCase(c)) {
		return -1;
	    }
	}
	return seq;
    }

    /**
    * Set up the filename family chracteristics from the prototype
    * and the directory scan.
    * Return true if successful
    * Return false if the prototype contains no number or the scan
    * has been cancelled
    */
    public synchronized boolean
    setFromPrototypeAndDirectoryScan(RefBool cancel) {
	MoiFile mf = new MoiFile(defaultDir, pathname, true);
	char[] cc = mf.getPath().toCharArray();
	int i = cc.length - 1;
	String sn = "";
	int je = -1;
	// Only the last path component is searched. The first dot from the end marks where the number
	// must stop; without a dot the number may end the name.
	while ((i >= 0) && !(cc[i] == MoiFile.separatorChar)) {
	    if (cc[i] == '.') {
		if (i == 0) return false;
		je = i;
		break;
	    } else {
		--i;
	    }
	}
	i = (je < 0) ? cc.length - 1 : je - 1;
	while ((i >= 0) && !(cc[i] == MoiFile.separatorChar)) {
	    if (Character.isDigit(cc[i])) {
		// Only the rightmost run of digits becomes the placeholder: "img0042.png" gives sn "0042",
		// startnumber 42 and four placeholder characters.
		while ((i >= 0) && Character.isDigit(cc[i])) {
		    sn = new String(cc, i, 1) + sn;
		    cc[i] = rc;
		    --i;
		}
		break;
	    }
	    --i;
	}
	if (sn.length() == 0) {
	    return false;
	} else {
	    // This overload clears defaultDir, so from here the template is resolved from the path
	    // taken from mf alone.
	    setName(new String(cc));
	    // A digit run beyond int range makes parseInt throw NumberFormatException.
	    startnumber = Integer.parseInt(sn);
	    endnumber = getRCIndices();
	}
	int mx = getRCIndices() - startnumber + 1;
	int fst_gap = scanExistingFiles(cancel, 0, 1, mx, false);
	// Tested before the sign check because MIN_VALUE is negative and would otherwise fall into the
	// else branch.
	if (fst_gap == Integer.MIN_VALUE) return false;
	if (fst_gap >= 0) {
	    // The range ends just before the first gap. With 42, 43 and 44 present and 45 missing, the
	    // gap is index 3 and endnumber is 44.
	    endnumber = startnumber + fst_gap - 1;
	} else {
	    endnumber = getRCIndices() - 1;
	}
	return true;
    }

    /**
    * Set up the filename family chracteristics from the directory scan
    * that is necessarily based on the prototype name.
    * Return true if successful
    * Return false if no matching files are found
    */
    public synchronized boolean
    setStartEndFromDirectoryScan(RefBool cancel) {
	// Without placeholders the family is the single prototype file, which must exist, and the
	// range is 0 to 0.
	if ((rclen <= 0)
		&& !(new MoiFile(defaultDir, pathname, true)).exists()) {
	    return false;
	} else
	if (rclen <= 0) {
	    endnumber = 0;
	    startnumber = 0;
	    return true;
	}
	String fnm = getDirectoryOf();
	MoiFile mf = new MoiFile(defaultDir, fnm, true);
	String[] list = mf.list();
	if (list == null) return false;
	if ((fnm.length() >= 1)
		    && !fnm.endsWith(MoiFile.separator)) {
	    fnm = fnm + MoiFile.separator;
	}
	try {
	    return setStartEndFromDirectoryScanA(cancel, fnm, list);
	} catch (OutOfMemoryError ex) {}
	return setStartEndFromDirectoryScanB(cancel, fnm, list);
    }

    protected synchronized boolean
    setStartEndFromDirectoryScanA(RefBool cancel, String dir, String[] list) {
	BitSet existing = new BitSet(1);
	String nm = (new MoiFile(defaultDir, pathname, true)).getName();
	// This is the largest sequence the placeholder width can hold, e.g. 999 for three positions.
	// For ten or more positions the cast saturates at Integer.MAX_VALUE.
	int nlim = (int) Math.pow(10.0, rclen) - 1;
	for (int j = 0; j < list.length; ++j) {
	    if ((cancel != null) && cancel.get()) return false;
	    int x = seqOfFilename(list[j], nm, rc);
	    if (x < 0) continue;
	    // Raw sequence numbers are stored here, not indices, since start and end are what is being
	    // found.
	    existing.set(x);
	}
	int i = 0;
	while ((cancel == null) || !cancel.get()) {
	    if ((i >= nlim) || (i >= existing.size())) return false;
	    // The first set bit is the start, and the run of consecutive set bits after it gives the
	    // end: files 005, 006 and 007 give 5 to 7.
	    if (existing.get(i)) {
		startnumber = i;
		endnumber = nlim;
		for (i = startnumber; i <= nlim; ++i) {
		    if ((cancel != null) && cancel.get()) return false;
		    if (!((i <= nlim) && (i < existing.size())
			    && existing.get(i))) {
			endnumber = i - 1;
			break;
		    }
		}
		return true;
	    }
	    ++i;
	}
	return false;
    }

    protected synchronized boolean
    setStartEndFromDirectoryScanB(RefBool cancel, String dir, String[] list) {
	HashtableStringString existing = new HashtableStringString(1 + list.length * 2);
	for (int j = 0; j < list.length; ++j) {
	    if ((cancel != null) && cancel.get()) return false;
	    String fnm = dir + list[j];
	    existing.put(MoiFile.normalizeCase(fnm), fnm);
	}
	String nm = (new MoiFile(defaultDir, pathname, true)).getAbsolutePath();
	nm = MoiFile.normalizeCase(nm);
	int nlim = (int) Math.pow(10.0, rclen) - 1;
	int i = 0;
	while ((cancel == null) || !cancel.get()) {
	    if (i >= nlim) return false;
	    // Names are built with range 0 to nlim so that sequence i maps to itself, regardless of
	    // the current start and end.
	    String fnm = getName(i, nm, 0, nlim, rc, rclen);
	    if (!fnm.equals("") && existing.containsKey(fnm)) {
		startnumber = i;
		endnumber = nlim;
		for (i = startnumber; i <= nlim; ++i) {
		    if ((cancel != null) && cancel.get()) return false;
		    fnm = getName(i, nm, 0, nlim, rc, rclen);
		    if (fnm.equals("") || !existing.containsKey(fnm)) {
			endnumber = i - 1;
			break;
		    }
		}
		return true;
	    }
	    ++i;
	}
	return false;
    }

    /**
    * Return the index number for the complete file with the earliest
    * modification time in the family, or -1 if none exists, or
    * 0 if <VAR>cancel</VAR> has been set to true.
    * If <VAR>exists</VAR> is false, the index of the first missing
    * file is returned when one is found before that.
    */
    public int
    findOldestExistingFileA(RefBool cancel, boolean exists) {
	long earliest_mdate = 0L;
	long mdate;
	int earliest_index = -1;
	int i = 0;
	while ((cancel == null) || !cancel.get()) {
	    String fnm = getName(i);
	    if (fnm.equals("")) return earliest_index;
	    mdate = (new MoiFile(fnm)).lastModified();
	    // A zero modification time is taken as a missing file.
	    if (mdate == 0L) {
		if (!exists) {
		    return i;
		}
	    } else
	    if ((earliest_index == -1) || (mdate < earliest_mdate)) {
		earliest_index = i;
		earliest_mdate = mdate;
	    }
	    ++i;
	}
	return 0;
    }

    /**
    * Return the index number for the complete file with the earliest
    * modification time in the family using a binary search, or -1 if
    * the first file does not exist, or <CODE>Integer.MIN_VALUE</CODE>
    * if <VAR>cancel</VAR> has been set to true.
    * If <VAR>exists</VAR> is false and the last file does not exist,
    * the index of the first missing file is returned.
    */
    public int
    findOldestExistingFileB(RefBool cancel, boolean exists) {
	// The result is the oldest file only when the existing files form an unbroken run from index 0
	// and their modification times rise with index and wrap around at most once. For times
	// 7,8,9,10,1,2,3,4,5,6 at indices 0 to 9 it returns 4.
	long earliest_mdate = 0;
	long mdate = 0;
	int earliest_index = -1;
	int i_min = -1;
	int i_max_other = getNIndices() - 1;
	mdate = (new MoiFile(getName(i_max_other))).lastModified();
	if (mdate == 0) {
	    i_min = 0;
	    mdate = (new MoiFile(getName(i_min))).lastModified();
	    if (mdate == 0L) {
		return -1;
	    }
	    // Invariant: i_min exists and i_max_other is missing, so the loop ends with i_max_other
	    // one past the last existing file.
	    while (i_max_other - i_min >= 2) {
		if ((cancel != null) && cancel.get()) {
		    return Integer.MIN_VALUE;
		}
		int i_mid = i_min + (i_max_other - i_min) / 2;
		long new_mdate = (new MoiFile(getName(i_mid))).lastModified();
		if (new_mdate == 0) {
		    i_max_other = i_mid;
		} else {
		    i_min = i_mid;
		    mdate = new_mdate;
		}
	    }
	    if (exists) {
		i_max_other = i_min;
		earliest_mdate = mdate;
	    } else {
		return i_max_other;
	    }
	} else {
	    earliest_mdate = mdate;
	}
	i_min = 0;
	mdate = (new MoiFile(getName(i_min))).lastModified();
	if (mdate == 0L) {
	    return -1;
	}
	// Invariant: i_max_other holds the earliest time seen so far. An older midpoint moves the
	// upper bound; anything else, including a missing file, moves the lower bound.
	while (i_max_other - i_min >= 2) {
	    if ((cancel != null) && cancel.get()) {
		return Integer.MIN_VALUE;
	    }
	    int i_mid = i_min + (i_max_other - i_min) / 2;
	    long new_mdate = (new MoiFile(getName(i_mid))).lastModified();
	    if (new_mdate == 0) {
		i_min = i_mid;
		mdate = new_mdate;
	    } else {
		if (new_mdate < earliest_mdate) {
		    earliest_mdate = new_mdate;
		    i_max_other = i_mid;
		} else {
		    i_min = i_mid;
		    mdate = new_mdate;
		}
	    }
	}
	if (earliest_mdate == 0) {
	    return i_min;
	} else
	if (mdate < earliest_mdate) {
	    earliest_index = i_min;
	} else {
	    earliest_index = i_max_other;
	}
	return earliest_index;
    }

    /**
    * Return the resolved existing state for the specified file family.
    *
    * <DL>
    *   <DT>-2
    *   <DD>Does not exist and is expected not to exist,
    *     or does not exist and matches substantially different files.
    *   <DT>-1
    *   <DD>Does not exist but matches and should exist
    *   <DT>&hellip;,j,j+1,&hellip;
    *   <DD>Exists with some indices beginning with j
    *   <DT><CODE>Integer.MIN_VALUE</CODE>
    *   <DD>Scan terminated prematurely.
    * </DL>
    */
    protected synchronized int
    scanExistingFileSummary(RefBool cancel) {
	String fnm = getDirectoryOf();
	MoiFile f = new MoiFile(fnm);
	if ((fnm.length() >= 1)
		    && !fnm.endsWith(MoiFile.separator)) {
	    fnm = fnm + MoiFile.separator;
	}
	MoiFile one = new MoiFile(defaultDir, pathname, true);
	String[] list = f.list();
	// An unlistable directory is reported like a family with no files.
	if (list == null) return -2;
	int st0 = 0;
	int nlim = getNIndices();
	// The BitSet holds one bit per index up to the largest one found. If that runs out of memory,
	// the C variant repeats the scan with a table of full names instead.
	try {
	    return scanExistingFileSummaryB(cancel, st0, nlim, fnm, list, one);
	} catch (OutOfMemoryError ex) {}
	return scanExistingFileSummaryC(cancel, st0, nlim, fnm, list, one);
    }

    protected synchronized int
    scanExistingFileSummaryB(RefBool cancel, int st0, int nlim, String dir, String[] list, MoiFile mf) {
	BitSet existing = new BitSet(1);
	String nm = mf.getName();
	int ne = 0;
	for (int j = 0; j < list.length; ++j) {
	    if ((cancel != null) && cancel.get()) return Integer.MIN_VALUE;
	    int x = seqOfFilename(list[j], nm, rc);
	    if (x < 0) continue;
	    int ix = seqToIndex(x, startnumber, endnumber);
	    if (ix >= 0) {
		existing.set(ix);
		++ne;
	    }
	}
	if (ne == 0) return -2;
	boolean first = false;
	boolean holes = false;
	int result = -1;
	// result tracks the last index of the unbroken run beginning at st0. With nlim 5 and indices
	// 0, 1 and 3 present it returns 1; with only 2 and 3, -1; with none, -2; with all, 4.
	for (int i = st0; i < st0 + nlim; ++i) {
	    if ((cancel != null) && cancel.get()) return Integer.MIN_VALUE;
	    if ((existing.size() > i) && existing.get(i)) {
		first = true;
		if (!holes) result = i;
	    } else {
		holes = true;
	    }
	}
	if (!first) return -2;
	if (!holes) return st0 + nlim - 1;
	if (result == -1 && first) return -1;
	return result;
    }

    protected synchronized int
    scanExistingFileSummaryC(RefBool cancel, int st0, int nlim, String dir, String[] list, MoiFile mf)
    {
	HashtableStringString existing = new HashtableStringString(1 + list.length * 2);
	for (int j = 0; j < list.length; ++j) {
	    if ((cancel != null) && cancel.get()) return Integer.MIN_VALUE;
	    String fnm = dir + list[j];
	    existing.put(MoiFile.normalizeCase(fnm), fnm);
	}
	int ne = existing.size();
	// Here -2 results only from an empty directory; unmatched entries fall through to the index
	// loop.
	if (ne == 0) return -2;
	boolean first = false;
	boolean holes = false;
	int result = -1;
	String nm = MoiFile.normalizeCase(mf.getAbsolutePath());
	for (int i = st0; i < st0 + nlim; ++i) {
	    if ((cancel != null) && cancel.get()) return Integer.MIN_VALUE;
	    if (existing.containsKey(getName(i, nm, startnumber, endnumber, rc, rclen))) {
		first = true;
		if (!holes) result = i;
	    } else {
		holes = true;
	    }
	}
	if (!first) return -2;
	if (!holes) return st0 + nlim - 1;
	if (result == -1 && first) return -1;
	return result;
    }
}
