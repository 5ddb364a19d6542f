import java.awt.Component;
import java.awt.FileDialog;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/** A file dialog using WinPeer, or AWT on Linux.
 * 
 * <P>Developers normally reach it through MuiPathInput or askFileName().
 * 
 ******************************************************************************/

class MuiFileDialog implements Runnable, FilenameFilter {
// construction and finalization
	/** Construct a file dialog without a parent component. The dialog runs in
	 * its own thread, and the indicated notifee will be notified with the
	 * chosen pathname when the user is finished.
	 *
	 * <P>Ask for a value by calling ask().
	 */
	public MuiFileDialog(MuiInputee inputee, MuiWindow _window, String pTitle,
			int pMode, String pFileTypes, String pOKtext) {
		this(inputee, _window, (Component) null, pTitle, pMode, pFileTypes, pOKtext);
	}
	private String pathname = null;
	private String OKtext = "";
	private String filetypes;
	private Process proc;
	private Component parent;
	private HashtableStringString lastPathList;
	private static HashtableStringString keepLastPathList = new HashtableStringString();
	private static HashtableStringString keepFileTypeList = new HashtableStringString();
	/** Construct a file dialog. The dialog runs in its own thread, and the
	 * indicated notifee will be notified with the chosen pathname when the
	 * user is finished.
	 *
	 * <P>Ask for a value by calling ask().
	 *
	 * @param pParent the component whose window becomes the dialog's parent
	 */
	public MuiFileDialog(MuiInputee inputee, MuiWindow _window, Component pParent, String pTitle,
			int pMode, String pFileTypes, String pOKtext) {
		notifee = inputee;
		this._window = _window;
		parent = pParent;
		title = pTitle;
		mode = pMode;
		OKtext = pOKtext;
		filetypes = pFileTypes;
		lastPathList = (HashtableStringString) keepLastPathList.clone();
	}
	@Override
	protected void finalize() throws Throwable {
		if (proc != null) proc.destroy();
		super.finalize();
	}
	/** Destroys the helper process, if one is running.
	 *
	 ***************************************************************************
	 */
	public void destruct() {
		if (proc != null) proc.destroy();
	}
	public void ask(boolean quietly) {
		Thread thread = new Thread(MuiSystem.theDefaultThreadGroup, this);
		thread.start();
		if (quietly) {
			try {
				thread.join();
			}
			catch (InterruptedException e) {
			}
		}
	}
	@Override
	public void run() {
		if (WinPeer.isLinux()) {
			execawt();
		} else if (JavaX.javaVersion() == JavaX.javaVersion(1,1,8)) {
			executil();
		} else {
			execpeer();
		}
	}
	private String[] buildSuffixFilter(String pathname) {
 // assumes that the user doesn't mix types and wildcards
		String suffixList, ans, orderedList;
		ans = "\u0001";
		orderedList = null;
		suffixList = null;
		if (filetypes != null) {
			suffixList = filetypes;
			if (filetypes.indexOf("*.*") < 0) {				// no wildcard
				if (filetypes.indexOf("#.#") >= 0) {		// suffix placeholder
					int ix = filetypes.indexOf("#.#");
					filetypes = filetypes.substring(0,ix) + filetypes.substring(ix+3);
				} else {
					suffixList = "";
					if (filetypes.indexOf(',') >= 0) {
						suffixList += "*.*,";
					}
					for (int ii = 0; ii < keepFileTypeList2.size(); ++ii) {
						Object[] os = (Object[])keepFileTypeList2.elementAt(ii);
						if (filetypes.indexOf((String)os[0]) >= 0) {
							suffixList += ((String)os[0]) + ",";
						}
					}
					if (filetypes.indexOf(',') < 0) {
						suffixList += "*.*,";
					}
				}
			}
			if (pathname != null) {
				int ix = pathname.lastIndexOf('.');
				if (ix >= 0 && (ix > pathname.indexOf('/') || ix > pathname.indexOf('\\'))) {	// a . after the first / or \ gives the suffix
					String mostLikely = pathname.substring(ix);
					int jx = suffixList.indexOf(mostLikely);
					if (jx < 0) {
						mostLikely = "*.*";
						jx = suffixList.indexOf(mostLikely);
					}
					if (jx != 0) {					// if it's not first element then
						if (jx < 0) {
							suffixList = "*.*," + suffixList;
						} else {
							suffixList = mostLikely + "," + suffixList.substring(0,jx) + suffixList.substring(jx+mostLikely.length());
						}
					}
				}
			}
			orderedList = suffixList;
			String suffixes = "";
			while (suffixList.length() > 0) {
				String suffix = "";
				int ix = suffixList.indexOf(',');
				if (ix == 0) {
					suffixList = suffixList.substring(1);
				} else {
					if (ix < 0) {
						suffix = suffixList;
						suffixList = "";
					} else {
						suffix = suffixList.substring(0,ix);
						suffixList = suffixList.substring(ix);
					}
					String tempTypeList = getFileTypeInfo(suffix);
					if (tempTypeList != null) suffixes += tempTypeList;
				}
			}
			ans = suffixes + "@";
		}
		String[] retval = new String[] {ans,orderedList};
		return retval;
	}
	private void executil() {
		File pInputStream;
		String ss[];
		InputStream pOutputStream;
		String suggested;
		
		pInputStream = new File(System.getProperty("java.home"), "winpeer1.exe");
		if (!pInputStream.exists()) {
			pathname = null;
			MuiSystem.theErrorLog.postError(null, Frase.format(
				mesgErr2, new Frase("WINPEER1.EXE")));
			return;
		}
		ss = new String[8];
		ss[0] = pInputStream.getAbsolutePath();
		if (mode == MuiPathInput.LOAD)		ss[1] = "LOAD";
		if (mode == MuiPathInput.SAVE)		ss[1] = "SAVE";
		if (mode == MuiPathInput.LOADSAVE)		ss[1] = "LOVE";
		if (mode == MuiPathInput.DIROLD ||
			mode == MuiPathInput.DIRNEW ||
			mode == MuiPathInput.DIROLDNEW ||
			mode == MuiPathInput.DIRLIST )		ss[1] = "FOLD";
		ss[2] = title;
		ss[5] = (OKtext.length() != 0) ? OKtext : "\u0001";
		ss[3] = "0";
			
		try {
			if (_window == null && parent != null) {
				_window = MuiWindowX.parentMuiWindowOf(parent);
			}
			if (_window instanceof MuiDialog) {
				ss[3] = Long.toString(((MuiDialog)_window).gethWnd());
			} else if (_window instanceof MuiFrame) {
				ss[3] = Long.toString(((MuiFrame)_window).gethWnd());
			}
		} catch (WinPeerException nohwndanyway) { ss[3] = "0"; }
		ss[6] = lastPathList.get((filetypes == null) ? "" : filetypes);
		if (ss[6] == null) ss[6] = "";
		String[] suffixList = buildSuffixFilter(ss[6]);
		ss[4] = suffixList[0];
		if (ss[4] == null) ss[4] = "\u0001";
		if (ss[1].equals("FOLD")) {	// directory mode
			ss[7] = ss[6];
			ss[6] = "";
		} else if (ss[6].length() > 0) {
			MoiFile temp = new MoiFile(ss[6]);
			if (temp.isDirectory()) {
				ss[7] = ss[6];
				ss[6] = "";
			} else {
				ss[6] = temp.getName();
				ss[7] = temp.getParent();
			}
		}
		for (int ii = 6; ii <= 7; ++ii) {
			if (ss[ii] == null || ss[ii].length() == 0) {
				ss[ii] = "\u0001";
			}
		}
	// fill spaces
		ss[2] = ss[2].replace(' ','\u0007');
		ss[4] = ss[4].replace(' ','\u0007');
		ss[4] = ss[4].replace('@','\u0001');
		ss[5] = ss[5].replace(' ','\u0007');
		ss[6] = ss[6].replace(' ','\u0007');
		ss[6] = ss[6].replace('/','\\');
		ss[7] = ss[7].replace(' ','\u0007');
		ss[7] = ss[7].replace('/','\\');
		pathname = null;
		try {
			proc = Runtime.getRuntime().exec(ss);
			int procRetval = proc.waitFor();
			pOutputStream = proc.getInputStream();
			byte[] buf = new byte[pOutputStream.available()];
			pOutputStream.read(buf);
			suggested = new String(buf);
			if (suggested != null) suggested = suggested.trim();
			if (procRetval == 0 && suggested != null && suggested.length() != 0) {
				this.lastPathList.put((filetypes == null) ? "" : filetypes,suggested);
				keepLastPathList.put((filetypes == null) ? "" : filetypes,suggested);
				this.pathname = suggested;
			}
			MuiStyle.notifyMovement(8);
			if (notifee != null) notifee.muiAction(this, this.pathname, null);
		} catch (IOException ioe) {
			// nothing is reported
		} catch (InterruptedException ie) {
			MuiSystem.theErrorLog.postError(null, Frase.format(
				mesgErr2, new Frase(ss[0])));
		} finally {
			proc = null;
		}
	}
	private void execawt() {
		FileDialog dialog;
		String suggested;

		MuiFrame _frame = null;
		if (_window == null && parent != null) {
			_window = MuiWindowX.parentMuiWindowOf(parent);
		}
		if (_window instanceof MuiDialog) {
			_frame = ((MuiDialog)_window).getFrame();
		} else if (_window instanceof MuiFrame) {
			_frame = (MuiFrame)_window;
		}
		int iaction = 0;
		if (mode == MuiPathInput.LOAD)		iaction = FileDialog.LOAD;
		if (mode == MuiPathInput.SAVE)		iaction = FileDialog.SAVE;
		if (mode == MuiPathInput.LOADSAVE)		iaction = FileDialog.SAVE;
		if (mode == MuiPathInput.DIROLD ||
			mode == MuiPathInput.DIRNEW ||
			mode == MuiPathInput.DIROLDNEW ||
			mode == MuiPathInput.DIRLIST )		return;
		dialog = new FileDialog(_frame, title, iaction);
		
		suggested = lastPathList.get((filetypes == null) ? "" : filetypes);
		if (suggested == null) suggested = "";
		if (suggested.endsWith(File.separator)) {
			dialog.setDirectory(suggested);
			dialog.setFile("");
		} else {
			MoiFile vfile = new MoiFile(suggested);
			dialog.setDirectory(vfile.getParent());
			dialog.setFile(vfile.getName());
		}

		pathname = null;
		dialog.setVisible(true);
		if (dialog.getFile() != null) {
			String value = dialog.getDirectory() + File.separator +
				dialog.getFile();
			lastPathList.put((filetypes == null) ? "" : filetypes,value);
			keepLastPathList.put((filetypes == null) ? "" : filetypes,value);
			pathname = value;
		}
		if (notifee != null) notifee.muiAction(this, pathname,null);
	}
	/** Tests if a specified file should be included in a file list.
	 * 
	 * @param dir the directory in which the file was found
	 * @param name the name of the file
	 * @return <b>true</b> if and only if the name should be included in the file list; <b>false</b> otherwise.
	 ******************************************************************************
	 */
	@Override
	public boolean accept(File dir, String name) {
		if (filetypes == null) return true;
		if (filetypes.indexOf("*.*") >= 0) return true;
		if (name.indexOf(".") < 0) return false;
		String suffix = name.substring(name.lastIndexOf("."));
		if (filetypes.indexOf(suffix) >= 0) return true;
		return false;
	}
	private void execpeer() {
		int iaction = 0;

		// actions are four-character codes
		if (mode == MuiPathInput.LOAD)		iaction = IntX.CCCC(76, 79, 65, 68);	// LOAD
		if (mode == MuiPathInput.SAVE)		iaction = IntX.CCCC(83, 65, 86, 69);	// SAVE
		if (mode == MuiPathInput.LOADSAVE)		iaction = IntX.CCCC(76, 79, 86, 69);	// LOVE
		if (mode == MuiPathInput.DIROLD ||
			mode == MuiPathInput.DIRNEW ||
			mode == MuiPathInput.DIROLDNEW ||
			mode == MuiPathInput.DIRLIST )		iaction = IntX.CCCC(70, 79, 76, 68);	// FOLD
		String prompt = this.title;
		String suggested;
		String buttonLabel = (OKtext.length() != 0) ? OKtext : null;
		if (buttonLabel == null) {
			if (mode == MuiPathInput.LOAD)		buttonLabel = MuiPathInput.mesgOpen;
			if (mode == MuiPathInput.SAVE)		buttonLabel = MuiPathInput.mesgSave;
			if (mode == MuiPathInput.LOADSAVE)		buttonLabel = MuiPathInput.mesgSave;
		}
		long hWndparent = 0;
		try {
			if (_window == null && parent != null) {
				_window = MuiWindowX.parentMuiWindowOf(parent);
			}
			if (_window instanceof MuiDialog) {
				hWndparent = ((MuiDialog)_window).gethWnd();
			} else if (_window instanceof MuiFrame) {
				hWndparent = ((MuiFrame)_window).gethWnd();
			}
		} catch (WinPeerException wpe) {} // unable to get hWndparent; default 0 is acceptable
		String suggestedFileTypes = lastPathList.get((filetypes == null) ? "" : filetypes);
		String[] suffixList = buildSuffixFilter(suggestedFileTypes);
		String suffixFilter = suffixList[0].replace('@','\u0001');
		String defDir = null;
		if (iaction == IntX.CCCC(70, 79, 76, 68)) {
			defDir = suggestedFileTypes;
			suggestedFileTypes = "";
		} else {
			if (suggestedFileTypes == null) {
				suggestedFileTypes = "";
				defDir = "";
			}
			if (suggestedFileTypes.length() > 0) {
				MoiFile temp = new MoiFile(suggestedFileTypes);
				if (temp.isDirectory()) {
					defDir = suggestedFileTypes;
					suggestedFileTypes = "";
				} else {
					suggestedFileTypes = temp.getName();
					defDir = temp.getParent();
				}
			}
		}
		pathname = null;
		suggested = WinPeer.GetPathName(iaction, prompt, hWndparent, suffixFilter, buttonLabel, suggestedFileTypes, defDir);
		if (suggested != null) suggested = suggested.trim();
		if (suggested != null && suggested.length() != 0) {
			lastPathList.put((filetypes == null) ? "" : filetypes,suggested);
			keepLastPathList.put((filetypes == null) ? "" : filetypes,suggested);
			pathname = suggested;
		}
		if (notifee != null) notifee.muiAction(this, pathname,null);
	}
	/** Sets the suffix filter used when entering a file dialog. Set null to
	 * get the default behavior of all files.
	 *
	 ***************************************************************************
	 */
	public void setFileTypes(String pFileTypes) {
		filetypes = pFileTypes;
	}
	public String getFileTypes() {
		return filetypes;
	}
	/** Gets the value that user choose in the dialog.
	 *
	 *
	 ***************************************************************************
	 */
	public String getPathname() {
		return pathname;
	}
	/** Sets the chosen value.
	 *
	 *
	 ***************************************************************************
	 */
	public void setPathname(String pPathname) {
		pathname = pPathname;
	}
	/** Sets the last path shown when displaying file dialog.
	 *
	 *
	 ***************************************************************************
	 */
	public void setLastPath(String pPath, String fileTypes) {
		lastPathList.put((fileTypes == null) ? "" : fileTypes,pPath);
	}
	/** Read the last path shown when displaying file dialog.
	 *
	 *
	 ***************************************************************************
	 */
	public String getLastPath(String fileTypes) {
		return lastPathList.get((fileTypes == null) ? "" : fileTypes);
	}
	/** Read the last path kept across all file dialogs.
	 *
	 *
	 ***************************************************************************
	 */
	public static String getKeptLastPath(String fileTypes) {
		return keepLastPathList.get((fileTypes == null) ? "" : fileTypes);
	}
	/** clears all starting paths.
	 *
	 *
	 ***************************************************************************
	 */
	public static void clearKeptLastPaths() {
		keepLastPathList = new HashtableStringString();
	}
// types
	private int mode;
	private MuiInputee notifee;
	private MuiWindow _window;
	private String title;
	private static Frase mesgErr2 = new MoiFrases("MuiFileDialog").ferror("Can't find '{0}' utility.");
	static public int DEFAULT_DEFAULT=0;
	static public int DEFAULT_NAME=78;
	static public int DEFAULT_PATHNAME=80;

	static private Vector keepFileTypeList2 = new Vector();
	static {
		keepFileTypeList2.addElement(ObjectX.dope("*.*","All Files (*.*)@*.*@"));
		keepFileTypeList2.addElement(ObjectX.dope(".wav","Audio Files (*.wav)@*.wav@"));
		keepFileTypeList2.addElement(ObjectX.dope(".asc","ASCII Data Files (*.asc)@*.asc@"));
		keepFileTypeList2.addElement(ObjectX.dope(".avi","Windows Video Files (*.avi)@*.avi@"));
		keepFileTypeList2.addElement(ObjectX.dope(".bin","Binary Data Files (*.bin)@*.bin@"));
		keepFileTypeList2.addElement(ObjectX.dope(".bmp","BMP Files (*.bmp)@*.bmp@"));
		keepFileTypeList2.addElement(ObjectX.dope(".dat","Data Files (*.dat)@*.dat@"));
		keepFileTypeList2.addElement(ObjectX.dope(".eps","Encapsulated PostScript Files (*.eps)@*.eps@"));
		keepFileTypeList2.addElement(ObjectX.dope(".exe","Executable Files (*.exe)@*.exe@"));
		keepFileTypeList2.addElement(ObjectX.dope(".fts","FITS Image Files (*.fts)@*.fts@"));
		keepFileTypeList2.addElement(ObjectX.dope(".gif","GIF Image Files (*.gif)@*.gif@"));
		keepFileTypeList2.addElement(ObjectX.dope(".jpg","JPEG Files (*.jpg)@*.jpg@"));
		keepFileTypeList2.addElement(ObjectX.dope(".key","Key Remote Upgrade File (*.key)@*.key@"));
		keepFileTypeList2.addElement(ObjectX.dope(".set","Misc Settings (*.set)@*.set@"));
		keepFileTypeList2.addElement(ObjectX.dope(".pcx","PCX Graphics Files (*.pcx)@*.pcx@"));
		keepFileTypeList2.addElement(ObjectX.dope(".pgm","Portable Gray Map Files (*.pgm)@*.pgm@"));
		keepFileTypeList2.addElement(ObjectX.dope(".ppm","Portable Pixel Map Files (*.ppm)@*.ppm@"));
		keepFileTypeList2.addElement(ObjectX.dope(".pbm","Portable Bit Map Files (*.pbm)@*.pbm@"));
		keepFileTypeList2.addElement(ObjectX.dope(".png","PNG Image Files (*.png)@*.png@"));
		keepFileTypeList2.addElement(ObjectX.dope(".rbf","Raw Binary Files (*.rbf)@*.rbf@"));
		keepFileTypeList2.addElement(ObjectX.dope(".rgn","Region Files (*.rgn)@*.rgn@"));
		keepFileTypeList2.addElement(ObjectX.dope(".reg","Register Files (*.reg)@*.reg@"));
		keepFileTypeList2.addElement(ObjectX.dope(".scr","Script Files (*.scr)@*.scr@"));
		keepFileTypeList2.addElement(ObjectX.dope(".ini","Specification Files (*.ini)@*.ini@"));
		keepFileTypeList2.addElement(ObjectX.dope(".tga","TARGA Image Files (*.tga)@*.tga@"));
		keepFileTypeList2.addElement(ObjectX.dope(".txt","Text Files (*.txt)@*.txt@"));
		keepFileTypeList2.addElement(ObjectX.dope(".tif","TIFF Image Files (*.tif)@*.tif@"));
		keepFileTypeList2.addElement(ObjectX.dope(".btf","BigTIFF Image Files (*.btf)@*.btf@"));
		keepFileTypeList2.addElement(ObjectX.dope(".lab","Translation Files (*.lab)@*.lab@"));
		keepFileTypeList2.addElement(ObjectX.dope(".fmt","Video Format Files (*.fmt)@*.fmt@"));
		keepFileTypeList2.addElement(ObjectX.dope(".vif","Video Frame Files (*.vif)@*.vif@"));
	}
	private String getFileTypeInfo(String suffix) {
		for (int ii = 0; ii < keepFileTypeList2.size(); ++ii) {
			Object[] os = (Object[])keepFileTypeList2.elementAt(ii);
			if (suffix.equals((String)os[0])) return (String)os[1];
		}
		return null;
	}
	/** Asks the user for a file name and waits for the answer.
	 *
	 ***************************************************************************
	 */
	public static String askFileName(MuiWindow frame, String title, String initialPath, int mode, String filetypes) {
		return askFileName(frame,title,initialPath,mode,filetypes,"");
	}
	public static String askFileName(MuiWindow frame, String title, String initialPath, int mode, String filetypes, String OKtext) {
		return askFileName(frame,title,initialPath,mode,filetypes,OKtext,
			0);
	}
	/** If defaultMode is MuiFileDialog.DEFAULT_NAME the file name of
	 * initialPath is carried along into the last used directory.
	 *
	 ***************************************************************************
	 */
	public static String askFileName(MuiWindow frame, String title, String initialPath, int mode, String filetypes, String OKtext, int defaultMode) {
		MuiFileDialog FD = new MuiFileDialog(null,frame,title,mode,filetypes,OKtext);
		if (initialPath != null) {
			MoiFile imf = new MoiFile(initialPath);
			String temp = FD.getLastPath(FD.getFileTypes());
			if (temp != null && defaultMode != MuiFileDialog.DEFAULT_PATHNAME) {
				if (defaultMode == MuiFileDialog.DEFAULT_NAME) {
					if (!imf.isDirectory()) {
						temp = (new MoiFile(temp)).getParent();
						if (temp != null)
							FD.setLastPath(temp + File.separator + imf.getName(),FD.getFileTypes());
						else
							FD.setLastPath(imf.getName(),FD.getFileTypes());
					}
				}
			} else if (imf.isDirectory()) {
				FD.setLastPath(initialPath + File.separator,FD.getFileTypes());
			} else {
				FD.setLastPath(initialPath,FD.getFileTypes());
			}
		}
		FD.ask(true);
		if (FD.getPathname() == null) return "";
		return FD.getPathname();
	}
}
