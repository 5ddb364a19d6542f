import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Vector;

class XXLIBOpenDriverAssistDialog extends XXAPDriverAssistDialog {

//--Types
@SuppressWarnings("serial")
class ODAException extends Exception {
public
ODAException (
	String					info) {
	super(info);
	}

public
ODAException (
	Frase					finfo) {
	super(finfo.string());
	}
}

//--Messages
protected Frase
	mesgBadFile;
protected Frase
	mesgNoFile1Or2Or3Or4;

//--Data Members
XXLIBOpenDriverServices
	driver;

class Memory
extends XXAPDriverAssistDialog.Feature
{

public
Memory (
	MuiWindow					window,
	XXLIBOpenDriverAssistDialog	dialog) {
	super();
	}

}  // Memory

class LnxMemory
extends Memory
implements MuiInputee
{

protected MuiNumInput
	ni_memLNXpixci,
	ni_memLNXhole,
	ni_memLNXseg,
	ni_memLNXos,
	ni_memLNXsys,
	ni_memLNXbuffers;
protected MuiDoxInput
	dox_memLNXmode;

//	Enable/disable Forceful, Low/High Mem Linux OS settings
protected boolean
setMemoryLinux (
	MuiErrorContext			error,
	XXLIBOpenDriverParms	driverParms,
	int						state) { // recursion depth
	// state counts recursion depth. The enable path calls back once with state + 1 to undo itself,
	// and anything deeper returns false, so the fallback cannot loop.
	if (state > 1) {
		return false;
		}
	XXLIBOpenDriverParms
		defaultDriverParms = (XXLIBOpenDriverParms) driverParms.clone();
	defaultDriverParms.defaultDriverParms();
	driverParms.resetDriverParms();
	driverParms.readDriverParms();
	// The input fields hold long values and are narrowed to int here.
	// setFrameBuffersFromFrameMemory scales these same fields by 1024 to bytes, so they are
	// kilobyte counts.
	driverParms.sm = (int) ((RefLong) ni_memLNXsys.getTheVar()).get();
	driverParms.im = (int) ((RefLong) ni_memLNXpixci.getTheVar()).get();
	driverParms.ia = (int) ((RefLong) ni_memLNXos.getTheVar()).get();
	driverParms.mb = (int) ((RefLong) ni_memLNXseg.getTheVar()).get();
	driverParms.bh = (int) ((RefLong) ni_memLNXhole.getTheVar()).get();
	// Mode 109 takes the removal path: boot entries lose "+PIXCI" and "mem=". Any other mode takes
	// the adding path.
	if (dox_memLNXmode.getTheVar().get() == 109) {
		driverParms.imset = true;
		driverParms.smset = false;
		driverParms.iaset = false;
		driverParms.mbset = false;
		// mbset is raised only when mb differs from im. An equal value is left unset.
		if (driverParms.mb != driverParms.im)
			driverParms.mbset = true;
		driverParms.writeDriverParms(error);
//----See if lilo is directly used and remove "mem=" from /etc/lilo.conf.
		if ((new MoiFile("/etc/lilo.conf"))
				.exists()) {
			try {
				// A null result means nothing was edited, so lilo is not rerun. If lilo exits
				// nonzero, the backup /etc/lilo.conf~ made by editLinuxLiloConf is moved back over
				// the edited file.
				if (editLinuxLiloConf(error, 0x63, 0, "PIXCI") != null)
					if (RuntimeX.exec((MuiErrorContext) null,
										new String[]{"lilo"},
										true)
												!= 0)
						(new MoiFile("/etc/lilo.conf~"))
								.renameTo
							(new MoiFile("/etc/lilo.conf"));
				// The first config file that edits without an exception ends the search. On
				// IOException or ODAException the next config file is tried.
				return true;
				}
			catch (InterruptedException e) {
				ErrLog.post(error, e);
				}
			catch (IOException einore) {
				}
			catch (XXAPDriverAssistDialog.ODAException eignore) {
				}
			}
//----See if grub is directly used and remove "mem=" from /boot/grub/grub.conf.
		if ((new MoiFile("/boot/grub/grub.conf"))
				.exists()) {
			try {
				if (editLinuxGrubConf(error, 0x63, 0, "PIXCI") != null) {
				}
				return true;
				}
			catch (IOException einore) {
				}
			catch (XXAPDriverAssistDialog.ODAException eignore) {
				}
			catch (InterruptedException e) {
				ErrLog.post(error, e);
				}
			}
//----See if grub is directly used and remove "mem=" from /boot/grub/menu.lst.
		if ((new MoiFile("/boot/grub/menu.lst"))
				.exists()) {
			try {
				if (editLinuxMenuLst(error, 0x63, 0, "PIXCI") != null) {
				}
				return true;
				}
			catch (IOException einore) {
				}
			catch (XXAPDriverAssistDialog.ODAException eignore) {
				}
			catch (InterruptedException e) {
				ErrLog.post(error, e);
				}
			}
//----See if grub is directly used and remove "mem=" from /boot/grub/grub.cfg.
        if ((new MoiFile("/boot/grub/grub.cfg"))
                .exists()) {
            try {
                if (editLinuxGrub2Cfg(error, 0x63, 0, "PIXCI") != null) {
                    }
                return true;
                }
            catch (InterruptedException eignore) {
                }
            catch (IOException eignore) {
                }
            catch (XXAPDriverAssistDialog.ODAException eignore) {
                }
            }
		return false;
		}
	else {
		// ia / 1024 below is the megabyte figure written as "mem=<n>M".
		driverParms.ia = IntX.multup(driverParms.ia, 1024);
		driverParms.im = IntX.multdn(driverParms.im, 1024);
		driverParms.imset = true;
		driverParms.smset = true;
		driverParms.iaset = true;
		driverParms.mbset = true;
		driverParms.bhset = true;
		driverParms.writeDriverParms(error);
//----See if lilo is directly used and add "mem=" to /etc/lilo.conf.
		if ((new MoiFile("/etc/lilo.conf"))
				.exists()) {
			try {
				// Unlike the removal path, lilo is rerun here even if nothing was edited, with the
				// same restore from /etc/lilo.conf~ on failure.
				editLinuxLiloConf(error, 0x73, (int)driverParms.ia / 1024, "PIXCI");
				if (RuntimeX.exec((MuiErrorContext) null,
										new String[]{"lilo"},
										true)
												!= 0)
					(new MoiFile("/etc/lilo.conf~"))
							.renameTo
						(new MoiFile("/etc/lilo.conf"));
				return true;
				}
			catch (IOException e) {
				ErrLog.post(error, e);
				}
			catch (XXAPDriverAssistDialog.ODAException e) {
				ErrLog.post(error, e);
				}
			catch (InterruptedException e) {
				ErrLog.post(error, e);
				}
			}
//----See if grub is directly used and add "mem=" to /boot/grub/grub.conf.
		if ((new MoiFile("/boot/grub/grub.conf"))
				.exists()) {
			try {
				editLinuxGrubConf(error, 0x73, (int)driverParms.ia / 1024, "PIXCI");
				return true;
				}
			catch (InterruptedException e) {
				ErrLog.post(error, e);
				}
			catch (IOException e) {
				ErrLog.post(error, e);
				}
			catch (XXAPDriverAssistDialog.ODAException e) {
				ErrLog.post(error, e);
				}
			}
//---See if grub is directly used and add "mem=" to /boot/grub/menu.lst.
		if ((new MoiFile("/boot/grub/menu.lst"))
				.exists()) {
			try {
				editLinuxMenuLst(error, 0x73, (int)driverParms.ia / 1024, "PIXCI");
				return true;
				}
			catch (InterruptedException e) {
				ErrLog.post(error, e);
				}
			catch (IOException e) {
				ErrLog.post(error, e);
				}
			catch (XXAPDriverAssistDialog.ODAException e) {
				ErrLog.post(error, e);
				}
			}
//---See if grub is directly used and add "mem=" to /boot/grub/grub.cfg.
        if ((new MoiFile("/boot/grub/grub.cfg"))
                .exists()) {
            try {
                editLinuxGrub2Cfg(error, 0x73, (int)driverParms.ia / 1024, "PIXCI");
                return true;
                }
            catch (InterruptedException e) {
                ErrLog.post(error, e);
                }
            catch (IOException e) {
                ErrLog.post(error, e);
                }
            catch (XXAPDriverAssistDialog.ODAException e) {
                ErrLog.post(error, e);
                }
            }
		// The advisory is posted only when none of the four boot files exists. A file that exists
		// but failed to edit is reported by the ErrLog.post calls above instead.
		if ((!(new MoiFile("/etc/lilo.conf"))
					.exists()) && (!(new MoiFile("/boot/grub/grub.conf"))
					.exists())
					&& (!(new MoiFile("/boot/grub/menu.lst"))
					.exists())
					&& (!(new MoiFile("/boot/grub/grub.cfg"))
					.exists()))
			ErrLog.postAdvise(error,
							  Frase.format(mesgNoFile1Or2Or3Or4,
									 new Frase("/etc/lilo.conf"),
									 new Frase("/boot/grub/grub.conf"),
									 new Frase("/boot/grub/menu.lst"),
									 new Frase("/boot/grub/grub.cfg")));
		try {
			// No boot file accepted "mem=", so the mode switches to removal and the method
			// recurses once to undo the settings written above. Errors from that undo are dropped,
			// and the result stays false.
			dox_memLNXmode.setVar(new RefIntVar(109));
			setMemoryLinux(error, driverParms, state + 1);
			}
		catch (Exception e) {
			}
		return false;
		}
	}

protected void
setFrameBuffersFromFrameMemory () {
	// The inputs may not have been built yet. Only these two fields are checked.
	if (ni_memLNXpixci == null || ni_memLNXbuffers == null)
		return;
	// Kilobyte fields are scaled to bytes for getFrameBuffers64, and mode 108 is passed as its
	// flag.
	ni_memLNXbuffers.setVar
		(new RefLongVar((long) getFrameBuffers64
			 (((RefLong) ni_memLNXpixci.getTheVar()).get() * 1024,
				((RefLong) ni_memLNXseg.getTheVar()).get() * 1024,
				dox_memLNXmode.getTheVar().get() == 108,
				((RefLong) ni_memLNXos.getTheVar()).get() * 1024,
				((RefLong) ni_memLNXhole.getTheVar()).get() * 1024)));
	}

protected void
setFrameMemoryFromFrameBuffers () {
	if (ni_memLNXpixci == null || ni_memLNXbuffers == null)
		return;
	// This is the inverse of setFrameBuffersFromFrameMemory. The buffer count goes in, and the
	// byte result is divided back to kilobytes.
	ni_memLNXpixci.setVar
		(new RefLongVar((long) (getMemorySize64
			 (((RefLong) ni_memLNXbuffers.getTheVar()).get(),
				((RefLong) ni_memLNXseg.getTheVar()).get() * 1024,
				dox_memLNXmode.getTheVar().get() == 108,
				((RefLong) ni_memLNXos.getTheVar()).get() * 1024,
				((RefLong) ni_memLNXhole.getTheVar()).get() * 1024)
					/ 1024)));
	}

protected void
memHelpLinux (
	MuiFrame				mframe,
	Frase					ftitle,
	String					amesg,
	Kpxlib					alib) {
	MoiFrases
		frases = new MoiFrases(getClass());
	Frase
		mesg[]
			= Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth,
				Frase.format(frases.ftext("The Forceful Frame Buffer allocation allows using almost all of the machine's memory for frame buffers.")));
	Frase[]
		mesrh
			= Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth,
				Frase.format(frases.ftext("Be careful - the values entered for 'Memory Remaining for Linux' and the 'Memory Requested for Frame Buffers' MUST be valid.  The former must provide reasonable space for Linux, the sum must not be larger than the size of the machine's physically available memory.  Note than on a PC populated with 4 gigabytes of memory, memory at the high end overlaps other hardware resources and is unavailable to either the operating system or for use as frame buffers.")));
	mesg = Frase.build(mesg, 1, Frase.build(mesrh, 1, Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth,
				Frase.format(frases.ftext("A Linux boot selection allows running Linux with or without the {0} frame buffer allocation.  In case of trouble, choose the option without frame buffer allocation - don't try opening the {1}, but you can use this Driver Assistant to change the allocation."),
					new Frase(alib.getBoardName()),
					new Frase(alib.getBoardNameAndNoun())))));
	MuiMesgDialog
		mesgd
			= new MuiMesgDialog(mframe,
											true,
											196608,
											ftitle,
											amesg,
											mesg,
											MuiStyle.largeLabelFont());
	}

protected String
getLinuxBootText (
	MuiErrorContext			error,
	String					boardName
	) {
	String
		bootText
			= null;
	// Each existing file overwrites bootText, so the last one wins: grub.cfg, then menu.lst, then
	// grub.conf, then lilo.conf.
	try {
		if ((new MoiFile("/etc/lilo.conf"))
			    .exists())
		    bootText = editLinuxLiloConf(error, 0x74, 0, boardName);
		if ((new MoiFile("/boot/grub/grub.conf"))
			    .exists())
		    bootText = editLinuxGrubConf(error, 0x74, 0, boardName);
		if ((new MoiFile("/boot/grub/menu.lst"))
			    .exists())
		    bootText = editLinuxMenuLst(error, 0x74, 0, boardName);
		if ((new MoiFile("/boot/grub/grub.cfg"))
			    .exists())
		    bootText = editLinuxGrub2Cfg(error, 0x74, 0, boardName);
		}
	catch (InterruptedException e) {
		ErrLog.post(error, e);
		}
	catch (IOException e) {
	    ErrLog.post(error, e);
	    }
	catch (XXAPDriverAssistDialog.ODAException e) {
	    ErrLog.post(error, e);
	    }
	return bootText;
	}

//	Edit /etc/lilo.conf to enable/disable boot mem=.
//	mode==0x63 disable
//	mode==0x73 enable
//	mode==0x74 query
protected String
editLinuxLiloConf (
	MuiErrorContext			error,
	int						mode,
	int						imMB,
	String					boardName
	) throws IOException, XXAPDriverAssistDialog.ODAException, InterruptedException {
	Vector
		lines = new Vector();
	FileInputStream
		fin = null;
	MoiFile
		f = null;
	f = new MoiFile("/etc/lilo.conf");
	try {
		fin = new FileInputStream(f);
		InputStreamReader
			reader = new InputStreamReader(fin);
		LineNumberReader
			in = new LineNumberReader(reader);
		String
			rline = null;
	    while ((rline = in.readLine()) != null) {
			lines.addElement(rline);
			}
		}
	catch (FileNotFoundException e) { throw e; }
	catch (IOException e) { throw e; }
	finally {
		if (fin != null) fin.close();
		}
	int
		nbentriesfound = 0;
	int
		nbentriesactive = 0;
	int
		i = 0;
	// An entry begins with "image=" in column 0 and continues over indented lines. A blank or
	// unindented line ends it. An entry counts as active when an indented line holds "label=" and
	// also "+boardName".
	while (i < lines.size())
		//	Skip preamble.
		if (!((String) lines.elementAt(i++)).startsWith("image="))
			;
		else {
			//	Find end of section for this built-in OS.
			nbentriesfound++;
			for (; i < lines.size(); i++) {
				String
					line = (String) lines.elementAt(i);
				if (line.length() == 0 || !Character.isWhitespace(line.charAt(0)))
					break;
				if (line.indexOf("label=") >= 0) {
					if (line.indexOf("+" + boardName) >= 0) {
						nbentriesactive++;
						if (mode == 0x74) {
							// A query returns the label text of the first active entry, e.g.
							// "label=linux+PIXCI" gives "linux+PIXCI".
							return line.substring(line.indexOf("label=") + "label=".length()).trim();
							}
						}
					}
				}
			}
	if (mode == 0x74) return null;
	// Without any "image=" entry there is nothing to copy or clean, so the file is rejected.
	if (nbentriesfound == 0) {
		throw (((XXAPDriverAssistDialog) XXLIBOpenDriverAssistDialog.this).new ODAException(Frase.format(mesgBadFile, new Frase("/etc/lilo.conf"))));
		}
	// With nothing to remove, the file is left untouched and null is returned. setMemoryLinux
	// relies on that null to skip rerunning lilo.
	if (mode == 0x63 && nbentriesactive == 0) {
		return null;
		}
	int
		i1 = -1;
	int
		i1label = -1;
	int
		i1append = -1;
	int
		i1other = -1;
	int
		i2 = -1;
	//	i1 indexes start of first section of this OS.
	//	i1other indexes the line holding "+boardName" in the first section.
	//	i2 indexes the line following the first section.
	//	i1label indexes "label=" line of first section of this OS.
	//	i1append indexes "append=" line of first section of this OS.
	i = 0;
	while (i < lines.size()) {
		String
			line = (String) lines.elementAt(i++);
		int
			iimage = -1;
		int
			ilabel = -1;
		int
			iappend = -1;
		int
			iother = -1;
		int
			ii2 = -1;
		if (!line.startsWith("image="))
			;
		else {
			//	Find beg and end of section for this OS.
			iimage = i - 1;
			for (; i < lines.size(); i++) {
				String
					line2 = (String) lines.elementAt(i);
				if (line2.length() == 0 || !Character.isWhitespace(line2.charAt(0))) {
					ii2 = i;
					break;
					}
				if (line2.indexOf("label=") >= 0)
					ilabel = i;
				if (line2.indexOf("append=") >= 0)
					iappend = i;
				if (line2.indexOf("+" + boardName) >= 0)
					iother = i;
				}
			}
		//	Kill per request.
		if (iother >= 0 && nbentriesfound != nbentriesactive) {
			// Each removal shifts later lines down, so the same index is removed i - iimage times.
			// The rescan then restarts at iimage.
			for (int ik = iimage; ik < i; ik++)
				lines.removeElementAt(iimage);
			i = iimage;
			continue;
			}
		else if (iother >= 0 && nbentriesfound == nbentriesactive) {
			//	Turn off cpx option.
			String
				labelLine = (String) lines.elementAt(ilabel);
			int
				idx = labelLine.indexOf("+" + boardName);
			if (idx >= 0)
				lines.setElementAt
					(labelLine.substring(0, idx)
							+ labelLine.substring(idx + 1 + boardName.length()),
					 ilabel);
			//	Change "mem=" of append option to no "mem=",
			//	easier than changing the megs number.
			String
				line2 = (String) lines.elementAt(iappend);
			int
				idx2 = line2.indexOf("mem=");
			if (idx2 >= 0) {
				int
					idx3 = idx2 + "mem=".length();
				for (; idx3 < line2.length()
						&& !Character.isWhitespace(line2.charAt(idx3));
						idx3++)
					;
				lines.setElementAt
					(line2.substring(0, idx2) + line2.substring(idx3),
					 iappend);
				}
			nbentriesactive--;
			}
		//	Remember first section for action after all entries scanned.
		if (i1 == -1) {
			i1 = iimage;
			i1label = ilabel;
			i1append = iappend;
			i1other = iother;
			i2 = ii2;
			}
		}
	if (mode == 0x73) {
		//	Save info from first section to a temporary copy.
		if (i1 == -1 || i1label == -1) {
			throw (((XXAPDriverAssistDialog) XXLIBOpenDriverAssistDialog.this).new ODAException(Frase.format(mesgBadFile, new Frase("/etc/lilo.conf"))));
			}
		// -1 means the first entry ran to end of file.
		if (i2 == -1) {
			i2 = lines.size();
			}
		int
			iend = i2;
		// The first entry is duplicated right after itself. iend is fixed so newly inserted lines
		// are not copied again. The original entry is marked with "+boardName" and "mem=", while
		// the copy stays as the plain boot choice.
		for (int i3 = i1; i3 < iend; i3++)
			lines.insertElementAt((String) lines.elementAt(i3), i2++);
		//	Adjust the label line of the first section.
		String
			line = (String) lines.elementAt(i1label);
		line = StringX.trimRightSpace(line);
		// Quoted labels get the suffix inside the quote, e.g. label="linux" becomes
		// label="linux+PIXCI".
		if (line.endsWith("\""))
			line
				= line.substring(0, line.length() - 1)
						+ "+" + boardName
						+ line.substring(line.length() - 1);
		else
			line = line + "+" + boardName;
		lines.setElementAt(line, i1label);
		if (i1append >= 0) {
			//	Insert "mem=" to append=, backing up before final quote.
			String
				line2 = (String) lines.elementAt(i1append);
			line2 = StringX.trimRightSpace(line2);
			// For example, append="quiet" becomes append="quiet mem=2048M".
			if (line2.endsWith("\""))
				line2
					= line2.substring(0, line2.length() - 1)
						+ " mem=" + Integer.toString(imMB) + "M"
						+ line2.substring(line2.length() - 1);
			else
				line2 = line2 + " mem=" + Integer.toString(imMB) + "M";
			lines.setElementAt(line2, i1append);
			}
		else {
			//	Add an append option.
			lines.insertElementAt
				("\tappend=\" mem=" + Integer.toString(imMB) + "M\"",
				 i1 + 1);
			}
		}
	saveSysFile(f);
	String
		tempFileName
			= null;
	try {
		// The 4 tells mkstemps to keep the ".cfg" suffix while filling in the X characters.
		tempFileName
			= WinPeer.mkstemps(XXAP.getTmpDir() + "/DrivAsstXXXXXX" + ".cfg", 4);
		IOX.writeStringsToFile(tempFileName, lines);
		String[]
			cmd
				= {"/bin/cp", "-p", f.getAbsolutePath(), "/etc/lilo.conf~",
					";", "/bin/cp", tempFileName, f.getAbsolutePath()};
		// The original is first copied with -p to /etc/lilo.conf~, which is the backup
		// setMemoryLinux restores if lilo fails, and only then overwritten.
		RuntimeX.execSudo(error, cmd, (String[]) null, true);
		}
	catch (InterruptedException e) { throw e; }
	catch (IOException e) { throw e; }
	finally {
		// The temporary file is removed whether or not the copy succeeded.
		if (tempFileName != null) (new MoiFile(tempFileName)).delete();
		}
	// A non-null result tells callers the file was rewritten.
	return "";
	}

//	Edit /boot/grub/grub.conf
protected String
editLinuxGrubConf (
	MuiErrorContext			error,
	int						mode,
	int						imMB,
	String					boardName
	) throws IOException, XXAPDriverAssistDialog.ODAException, InterruptedException {
	// grub.conf and menu.lst share one editor. The second path names the backup copy.
	return editLinuxGrubConf
				(error, mode, imMB, boardName,
					"/boot/grub/grub.conf",
					"/boot/grub/grub.conf~"
					);
	}

//	Edit /boot/grub/menu.lst
protected String
editLinuxMenuLst (
	MuiErrorContext			error,
	int						mode,
	int						imMB,
	String					boardName
	) throws IOException, XXAPDriverAssistDialog.ODAException, InterruptedException {
	return editLinuxGrubConf
				(error, mode, imMB, boardName,
					"/boot/grub/menu.lst",
					"/boot/grub/menu.lst~"
					);
	}

}  // LnxMemory

}
