/*
 * Screen-capture dialog that lets the user pick what to capture (desktop, a chosen window), where
 * to send it (image file, printer, an in-program image, a parameter text file, or an optional
 * TIFF-plus-JPEG pair with a text insert file) and the file format. Widget edits flow through
 * muiAction into getMuiInput, which copies values into the working ScreenCaptureParms, and then
 * into setMuiDisable, which enables or disables the other widgets from those values. OK or Apply
 * hides the dialog and starts run on a separate thread; run grabs pixels through native
 * device-context or X11 calls into a Jpximage and routes it to a file writer, a memory image
 * object or the printer. All native handles are released in run's finally block. Printer state is
 * either a native printer handle or an AWT PrintJob, chosen once by the platform, and the
 * parameters are stored back to the keeper on dispose.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.swing.JFileChooser;

/**
 * Implements MuiInputee so its own widgets report changes to muiAction, and Runnable so the
 * capture itself runs off the event thread.
 */
class MuiSnapDialog extends MuiDialog implements MuiInputee, Runnable
{

/**
 * Each chooser stores the selected item's character code (for example 'f', 'p', 'd', 't') as an
 * int, and these codes are compared directly against the parms fields throughout the class.
 */
private MuiDoxInput dox_win, dox_form, dox_mode; 
private MuiNumInput ni_delay, ni_scale;
private MuiStdBtn   btn_std;
private PickAoiDimPanel pck_printaoi;
private MuiButton   btn_printsetup;

/**
 * Working copy of the kept parameters; getMuiInput updates it from the widgets and dispose hands
 * it back to the keeper.
 */
private ScreenCaptureParms parms;
/**
 * Exactly one of frame and dialog is set, depending on which constructor ran; code that needs the
 * owner tests frame for null and falls back to dialog.
 */
private MuiFrame   frame;
private MuiDialog  dialog;
private MuiFileInput fi_gtfilename, fi_ptfilename;

/**
 * PrintCaps fills all four entries; [0] and [1] are divided by 25.4 to give the page extent shown
 * in the print-area panel, and [2] and [3] scale print-window coordinates to device units in
 * printwin.
 */
private int   hPrintDC_res[] = new int [] {0,0,0,0}; // filled by WinPeer.PrintCaps
/**
 * Native printer handle; 0 means no native printer is selected, and hPrintDCfree resets it to 0
 * after releasing it.
 */
private long  hPrintDC    = 0L;
private PrintJob printjob = null;
private Dimension printdim= null;
private int       printres= 0;  // printer..dpi

private MuiFlip    flp_opt;
private MuiLostInput     lst_window;
private MuiButton    btn_windowupdate;

/**
 * Fixed at construction, so only one of the two printer paths is ever used, which means at most
 * one of hPrintDC and printjob is ever set.
 */
private boolean winPrint = WinPeer.isWindows();
/**
 * Set only by OK and never cleared, so after run finishes the dialog is disposed instead of being
 * shown again as it is after Apply.
 */
private boolean disposeAfterRun = false;

//--------------------------------------------------------------------------------
public MuiSnapDialog (MuiFrame parm_fr, MuiInputee parm_ie)
{
	super (parm_fr, parm_ie, "Screen Capture", false, 100);
	
	MoiFrases tip = new MoiFrases (getClass());
	setTitle(tip, "Screen Capture");
	// Only this constructor sets frame; dialog stays null.
	frame = parm_fr;
	
	// setup must come after frame or dialog is assigned, because the window list and the capture
	// code read them.
	setup(tip);
} // MuiSnapDialog

public MuiSnapDialog (MuiFrame parm_fr, MuiDialog parm_dia)
{
	super (parm_fr, "Screen Capture", false, 100);

	MoiFrases tip = new MoiFrases (getClass());
	setTitle(tip, "Screen Capture");
	
	// Only this constructor sets dialog; frame stays null, so later owner lookups take the dialog
	// branch.
	dialog = parm_dia;
	
	setup(tip);
} // MuiSnapDialog

/**
 * Builds every widget from the kept parameters, lays them out, shows the dialog and, if the stored
 * mode is printing, immediately asks for a printer.
 */
private void setup(MoiFrases tip)
{
	// lay out the GUI:
    // get copy of keeper parms
    parms = ScreenCaptureParms.getKeeperCopy();

    // set up all input items
    dox_mode   = new MuiDoxInput (this, new RefIntVar (parms.mode), -1, true, 0); 
    dox_mode.addItem (tip, "Graphics to File", (int) 'f', true);
    dox_mode.addItem (tip, "Graphics to Print", (int) 'p', true);
    dox_mode.addItem (tip, "Graphics to Image", (int) 'i', true);
    dox_mode.addItem (tip, "Parameters to File", (int) 'a', true);
    // The TIFF-and-JPEG pair mode 'h' is offered only when this customization is enabled.
    if (XXAP.okCustomized("ScreenCaptureEroff"))
      dox_mode.addItem (tip, "Graphics to Eroff File (tif & jpg)", (int) 'h', true);

    dox_mode.fixVar();
	
	// Delay input is bounded to 0..100000 by its constraint object.
	ni_delay = new MuiNumInput (
        this, tip, "Delayed Snap", null, new RefDblVar (parms.delay),
        new MoiConstraintDblTime (0.0, 100000.0), new MoiStrDblTime (102, 1, MuiStyle.intWidth, 6, 4, 2),
        new MoiIncDecDbl(0.1), MuiStyle.intWidth, 4259872 );
    // Scale is bounded to 0.001..1000; it is only laid out under the customization flag and only
    // active in mode 'h'.
    ni_scale = new MuiNumInput (
        this, tip, "Scale Screen->Print", null, new RefDblVar (parms.scale),
        new MoiConstraintDbl (0.001, 1000.0), new MoiStrDbl (102, 2, MuiStyle.intWidth),
        new MoiIncDecDbl(0.1), MuiStyle.intWidth, 4259872 );
    dox_win   = new MuiDoxInput (this, new RefIntVar (parms.window), -1, true, 0); 
    dox_win.addItem (tip, "Entire Screen (Desktop)", (int) 'd', true);
    // The single-window choice 'w' exists only on Windows and only under one of these two checks.
    if ((XXAP.okObscureEPIX() || XXAP.okCustomized("ScreenCaptureEroff")) && WinPeer.isWindows())
      dox_win.addItem (tip, "Selected Window", (int) 'w', true);
  	dox_win.addItem (tip, "All Windows", (int) 'W', true);
	dox_win.fixVar();
    dox_form   = new MuiDoxInput (this, new RefIntVar (parms.fileformat), -1, true, 0); 
    dox_form.addItem (tip, "BMP Format", (int) 'b', true);
    dox_form.addItem (tip, "JPEG/JFIF Format", (int) 'j', true);
    if (XXAP.okCustomized("ShowPCXSupport"))
      dox_form.addItem (tip, "PCX Format", (int) 'p', true);
    if (XXAP.okCustomized("ShowTGASupport"))
      dox_form.addItem (tip, "Targa (TGA) Format", (int) 'a', true);
    dox_form.addItem (tip, "TIFF Format", (int) 't', true);
    if (XXAP.okCustomized("ScreenCaptureEroff"))
      dox_form.addItem (tip, "TIFF & JPEG Format", (int) 'h', true);
	dox_form.fixVar();
	// The list is bound to whichever owner exists and filled with the titles of every window in
	// MuiAWT.windowList.
	lst_window = new MuiLostInput (this, frame!=null? new RefObjVar(frame):
																								 new RefObjVar(dialog), tip, 
							"Window", true, 0);
	// If the shared window list shrinks between size() and elementAt(), elementAt throws
	// ArrayIndexOutOfBoundsException; catching it just ends the fill with the windows read so far.
	try
	{
		for (int ii = 0;  ii < MuiAWT.windowList.size();  ii++)
		{
			MuiWindow ww = (MuiWindow) MuiAWT.windowList.elementAt (ii);
			lst_window.addItem (null, ww.getTitle(), ww);
		}
	}
	catch (ArrayIndexOutOfBoundsException aiobe) {}
	btn_windowupdate = new MuiButton (this, tip, "Update", "Window Update", 0, 64);
    // Suffix list comes from getMuiFileType, so the currently chosen format's suffix is listed
    // first in the chooser.
    fi_gtfilename  = new MuiFileInput (this,
        this, new RefStringVar(""), tip, "Save to File", "Save Graphics to File", 
        tip, "Screen Capture", true, MuiStyle.strWidth, 0,
        JFileChooser.SAVE_DIALOG, 0, getMuiFileType(), MuiSystem.theDefaultDirectory);
    fi_ptfilename  = new MuiFileInput (this,
        getFrame(), new RefStringVar(""), tip, "Save to File", "Save Parameters to File", 
        tip, "Screen Capture", true, MuiStyle.strWidth, 0,
        JFileChooser.SAVE_DIALOG, 0, ".txt,.asc,.dat", MuiSystem.theDefaultDirectory);
    btn_std    = new MuiStdBtn (this, 11);
	btn_printsetup = new MuiButton (this, tip, "Printer Setup");
	// Starts with an effectively unbounded page; updatePrinterRes later replaces it with the real
	// page size once a printer is chosen.
	pck_printaoi = new PickAoiDimPanel(this, new Jpxydwindow(0.0, 0.0, Integer.MAX_VALUE, Integer.MAX_VALUE),
		parms.printwind, null,
        new MoiStrDblLength (102, 2, MuiStyle.intWidth, 196630, 16, 16),
        new MoiIncDecDbl(0.1), 0.0, parms.printoptions );
	// Aspect ratio is screen height over width, e.g. 1080/1920 = 0.5625, so the print area keeps
	// the screen's proportions.
	pck_printaoi.setAspectRatio ((double) MuiAWT.screenSize.height/ MuiAWT.screenSize.width);
    // Passing null reads every widget back into parms, so parms matches whatever values the
    // widgets settled on.
    getMuiInput (null);
 
	// insert items into layout
	dox_mode.setLayout (new GridLayout (0,2));
    MuiBoxN ps1b = new MuiBoxN ("", new GridBagLayout());
    AwtX.gridBagAdd (ps1b, 0, -1, 1, 2, GridBagConstraints.WEST, dox_mode);
    AwtX.gridBagAdd (ps1b, 2, -1, 1, 1, GridBagConstraints.WEST, ni_delay);
    if (XXAP.okCustomized("ScreenCaptureEroff"))
      AwtX.gridBagAdd (ps1b, 2, -1, 1, 1, GridBagConstraints.WEST, ni_scale);

	dox_win.setLayout (new GridLayout (1,0));
    MuiBoxN ps1c = new MuiBoxN("", new GridBagLayout());
	AwtX.gridBagAdd (ps1c, 0, -1, 3, 1, GridBagConstraints.WEST, dox_win);
	AwtX.gridBagAdd (ps1c, 0, -1, 2, 1, GridBagConstraints.WEST, lst_window);
	AwtX.gridBagAdd (ps1c, 2, -1, 1, 1, GridBagConstraints.WEST, btn_windowupdate);

    dox_form.setLayout (new GridLayout (0,2));
	MuiBoxN ps2 = new MuiBoxN (tip, "Graphics to File Options", new GridBagLayout());
    AwtX.gridBagAdd (ps2, 0, -1, 1, 4, GridBagConstraints.WEST, dox_form);
    AwtX.gridBagAdd (ps2, 0, -1, 1, 1, GridBagConstraints.WEST, fi_gtfilename,
			MuiStyle.getScaledVerticalInsets());

	MuiBoxN ps3p = new MuiBoxN (tip, "Graphics to Print Options", new BorderLayout());
    ps3p.add(BorderLayout.CENTER, pck_printaoi);

    MuiBoxN ps5d = new MuiBoxN (tip, "Parameters to File Options", new GridBagLayout());
    AwtX.gridBagAdd (ps5d, 0, -1, 1, 1, GridBagConstraints.WEST, fi_ptfilename);

    MuiBoxN ps6z = new MuiBoxN (tip, "", new GridBagLayout());

	// Option pages are keyed by mode character; 'h' has no page of its own.
	flp_opt = new MuiFlip();	
    flp_opt.addFlip ('f', ps2);
	flp_opt.addFlip ('p', ps3p);
	flp_opt.addFlip ('a', ps5d);
	flp_opt.addFlip ('i', ps6z);

	swingSetLayout (new BorderLayout());
	swingAdd (BorderLayout.CENTER, flp_opt);
	// The window-selection row is added only on Windows and only under the same checks that offer
	// the 'w' choice.
	if (XXAP.okObscureEPIX() || XXAP.okCustomized("ScreenCaptureEroff"))
	{
		if (WinPeer.isWindows())
		{
			swingAdd (BorderLayout.NORTH, new MuiBorderPanel (ps1b, null, null, null, ps1c));
		}
		else
			swingAdd (BorderLayout.NORTH, ps1b);
	}
	else
		swingAdd (BorderLayout.NORTH, ps1b);
	swingAdd (BorderLayout.SOUTH, new MuiFlowPanel (btn_printsetup, btn_std));	

	// Sets the initial enabled state before the dialog is first shown.
	setMuiDisable();

	// Mode 'h' writes files too, so it shows the 'f' file-options page.
	flp_opt.setFlip (parms.mode=='h' ? 'f' : parms.mode);     
	
	// final preparations, to make this visible
	pack();
	setDefaultLocation();
    setVisible (true);

    // In printer mode a printer is needed before OK/Apply can be enabled, so the setup dialog
    // opens at once and the enabled state is recomputed afterwards.
    if (parms.mode == 'p')
    {
		printerSetup();
		setMuiDisable();
	}
} // setup

/**
 * Synchronized because it is reached from the event thread and from the finalizer thread; it
 * zeroes the handle so a second call does nothing.
 */
private synchronized void hPrintDCfree()
{
	if (hPrintDC!=0L)
	{
		WinPeer.PrintDlg2Done(hPrintDC);
		hPrintDC = 0L;
	}
} // hPrintDCfree()

/**
 * Ends any AWT print job and releases the native printer handle before saving parms to the keeper,
 * so the next dialog starts from these settings.
 */
public void dispose()
{
	if (printjob!=null)
	{
		printjob.end();
		printjob = null;
	}

	hPrintDCfree();

    ScreenCaptureParms.setKeeper (parms);
   
    super.dispose();
} // dispose

/**
 * Backstop for a dialog that is never disposed; both releases tolerate having already run in
 * dispose.
 */
protected void finalize() throws Throwable
{
	if (printjob!=null)
		printjob.end();

	hPrintDCfree();

	super.finalize();
} // finalize

/**
 * Moves the current format's suffix to the front of the list. Example: fileformat 'j' gives astr
 * ".jpg," at pos 10, so the result is ".jpg,.tif,.bmp,.pcx,.tga,*.*". For 't' pos is 0 and the
 * list is unchanged; an unmatched format leaves astr empty, indexOf returns 0, and the list is
 * unchanged as well.
 */
private String getMuiFileType()
{
	String suffixes = ".tif,.bmp,.jpg,.pcx,.tga,*.*";
  String astr = "";
  switch (parms.fileformat)
  {
   case 'b': astr=".bmp,"; break;
   case 'j': astr=".jpg,"; break;
   case 'p': astr=".pcx,"; break;
   case 'a': astr=".tga,"; break;
   case 't': astr=".tif,"; break;
  } // switch file_type
	int pos = suffixes.indexOf(astr);
	if (pos>0)
		suffixes = astr + suffixes.substring(0,pos) + suffixes.substring(pos+astr.length());
	
	return suffixes;
} // getMuiFileType

/**
 * Switches the format chooser to match a typed file name's suffix, compared case-insensitively,
 * e.g. "Shot.JPG" while TIFF is chosen gives 'j'. In mode 'h' the format is always forced to 't'.
 * Applying the change goes back through muiAction, so parms.fileformat and the chooser's suffix
 * list are updated the same way as a manual pick.
 */
private void setFromSuffix (String filename)
{
	int newfile = 0;
	filename = filename.toLowerCase();
	if (filename.endsWith(".tif") && parms.fileformat!='t') newfile = 't'; 
	if (filename.endsWith(".bmp") && parms.fileformat!='b') newfile = 'b'; 
	if (filename.endsWith(".pcx") && parms.fileformat!='p') newfile = 'p'; 
	if (filename.endsWith(".tga") && parms.fileformat!='a') newfile = 'a'; 
	if (filename.endsWith(".jpg") && parms.fileformat!='j') newfile = 'j'; 
	if (parms.mode=='h')
    	newfile = 't';
    
	if (newfile!=0)
	{
		dox_form.setVar (new RefIntVar (newfile));
		muiAction(dox_form,null,null);
	}
}

/**
 * Converts the selected printer's page into the print-area panel's units. AWT path: pixels divided
 * by dpi, e.g. 2550/300 = 8.5 by 3300/300 = 11. Native path: the PrintCaps extents divided by
 * 25.4. Since winPrint never changes, at most one branch applies.
 */
private void updatePrinterRes()
{
	if (printjob!=null)
	{
		printdim = printjob.getPageDimension();
		printres = printjob.getPageResolution();
		pck_printaoi.setImdim (new Jpxydwindow (0.0, 0.0,
			(double)printdim.width/printres, (double)printdim.height/printres));
		getMuiInput(pck_printaoi);
	}

	if (hPrintDC!=0L)
	{
		WinPeer.PrintCaps(hPrintDC, hPrintDC_res);
		pck_printaoi.setImdim (new Jpxydwindow (0.0, 0.0,
			hPrintDC_res[0]/25.4, hPrintDC_res[1]/25.4));
		getMuiInput(pck_printaoi);
	}
}

/**
 * Runs when the mode switches to printing; a native failure is logged, and the page size is
 * refreshed either way.
 */
protected void printerSetup()
{
	if (winPrint)
	{
		// use WINDOWS:
		try
		{
			// Releases any earlier handle first so only one native printer handle is held at a
			// time.
			hPrintDCfree();
			hPrintDC = WinPeer.PrintDlg2Start (gethWnd(), 0x6);
		}
		catch (WinPeerException pe)
		{
			ErrLog.post (this, pe);
		}
		updatePrinterRes();
	} // Windows-stuff end
	else
	{
		// use Java:
		if (printjob!=null)
		{
			// Ends the earlier job before asking for a new one.
			printjob.end();
			printjob = null;
		}

		// does go off into printer driver dialog:
		printjob = Toolkit.getDefaultToolkit().getPrintJob (getFrame(), "", null); 

    	// getPrintJob returns null when the user cancels, so updatePrinterRes then does nothing
    	// and isPrinterSelected stays false.
    	updatePrinterRes();
    } // java printing section end
} // printerSetup

/**
 * Same as printerSetup but with a different dialog flag; a native failure is ignored without
 * logging and skips the page-size refresh.
 */
protected void printerSetupBtn()
{
	if (winPrint)
	{
		try
		{
			hPrintDCfree();
			hPrintDC = WinPeer.PrintDlg2Start (gethWnd(), 0x7);
			updatePrinterRes();	
		}
		catch (WinPeerException pe)
		{
		}
	} // Windows-stuff end
	else
	{
		// use Java:
		if (printjob!=null)
		{
			printjob.end();
			printjob = null;
		}

		// does go off into printer driver dialog:
		printjob = Toolkit.getDefaultToolkit().getPrintJob (getFrame(), "", null); 

    	updatePrinterRes();
    } // java printing section end
} // printerSetupBtn

//--------------------------------------------------------------------------------
private void getMuiInput (Object obj)
{
    // A null argument copies every widget into parms; otherwise only the field tied to the given
    // widget is updated.
    if (obj==null || obj==dox_win)   parms.window = dox_win.getTheVar().get();
    if (obj==null || obj==dox_form)  parms.fileformat  = dox_form.getTheVar().get();
    if (obj==null || obj==dox_mode)  parms.mode = dox_mode.getTheVar().get();
	if (obj==null || obj==ni_delay)  parms.delay = ((RefDbl)ni_delay.getTheVar()).get();
    if (obj==null || obj==ni_scale)  parms.scale = ((RefDbl)ni_scale.getTheVar()).get();
	if (obj==null || obj==pck_printaoi)
	{
		parms.printwind = pck_printaoi.getWindow();
		parms.printoptions = pck_printaoi.getOptions();
	}
} // getMuiInput

/**
 * Derives every widget's enabled state from the current mode, window and printer selection. 'w' is
 * allowed in modes h, f, p and i, 'W' only in 'a', and 'd' in every mode except 'a'. If the window
 * chooser had to change its selection, the new value is read back into parms.
 */
private void setMuiDisable()
{
	btn_printsetup.setActive (parms.mode=='p', 0);
	dox_win.setActive1 (parms.mode=='h' ||
		parms.mode=='f' || parms.mode=='p' ||
		parms.mode=='i', 'w');
	dox_win.setActive1 (parms.mode=='a', 'W');
	dox_win.setActive1 (parms.mode!='a', 'd');
	if (dox_win.fixVarActive())
		getMuiInput(dox_win);
	
	// The window list and its refresh button are active only for pixel-capturing modes with a
	// single-window choice.
	lst_window.setActive
		((parms.mode=='i' || parms.mode=='h' ||
		parms.mode=='f' || parms.mode=='p') &&
		(parms.window=='w' || parms.window==20), 0);
	btn_windowupdate.setActive
		((parms.mode=='i' || parms.mode=='h' ||
		parms.mode=='f' || parms.mode=='p') &&
		(parms.window=='w' || parms.window==20), 0);

	ni_scale.setActive (parms.mode=='h', 0);
    if (parms.mode=='h')
    	dox_form.setActive (false, 0);
    else
    	dox_form.setActive (true, 0);
    // In printer mode this standard button stays disabled until a printer is selected.
    btn_std.setEnabled (9, parms.mode!='p' || isPrinterSelected());

	pck_printaoi.setActive (isPrinterSelected(), 0);
} // setMuiDisable

/**
 * True once either printer path holds a job or a handle.
 */
private boolean isPrinterSelected()
{
	return printjob!=null || hPrintDC!=0L;
}

//--------------------------------------------------------------------------------
public void muiAction (Object obj, Object arg1, Object arg2)
{
	// obj must be MuiInput or MuiButton
	if (obj.equals(btn_windowupdate))
	{
		// Refresh rebuilds the list from the current window list and returns without touching
		// parms.
		lst_window.removeAll();
		try
		{
			for (int ii = 0;  ii < MuiAWT.windowList.size();  ii++)
			{
				MuiWindow ww = (MuiWindow) MuiAWT.windowList.elementAt (ii);
				lst_window.addItem (null, ww.getTitle(), ww);
			}
		}
		catch (ArrayIndexOutOfBoundsException aiobe) {}
		return;
	}

	// The print-area panel only updates parms; the enabled state does not depend on it.
	if (obj.equals(pck_printaoi))
		getMuiInput (obj);
	else if (obj instanceof MuiInput)
	{
		// A typed file name may change the format before values are read, so parms gets the
		// suffix-derived format.
		if (obj.equals(fi_gtfilename))
		{
			setFromSuffix(fi_gtfilename.getTheVar().get());
		}
		
		getMuiInput    (obj);

		// After a format change the chooser's suffix list is reordered so the new format's suffix
		// comes first.
		if (obj.equals(dox_form))
			fi_gtfilename.setFileTypes (getMuiFileType());
		
		if (obj.equals(dox_mode))
			flp_opt.setFlip (parms.mode=='h' ? 'f' : parms.mode);

    	// Entering printer mode opens the printer dialog straight away.
    	if (obj.equals(dox_mode) && parms.mode=='p')
			printerSetup();
		
		setMuiDisable();
	}
	
	// Checked even after the MuiInput branch above; the setup button reports through this branch.
	if (obj.equals(btn_printsetup))
	{
		printerSetupBtn();
		setMuiDisable();
		return;
	}
	else
	{
		// The standard button passes its command as an Integer in arg1.
		if (obj.equals(btn_std) && arg1 instanceof Integer)
		{
			int actionCmd = ((Integer)arg1).intValue(); 
			switch (actionCmd)
			{
				case MuiStdBtn.CANCEL:
                    dispose();
                    break;
				case MuiStdBtn.OK:
                    // OK sets the flag and then captures exactly as APPLY does.
                    disposeAfterRun = true;        // fall through...
				// In demo or lite mode the dialog closes without capturing.
				case MuiStdBtn.APPLY:
                    if (XxapIpr.isDemoMode (true, 1)
                        || XxapIpr.isLiteMode (true, 1))
                      dispose();
                    else
                    {
    					// The dialog is hidden and the owner raised so the dialog does not appear
    					// in the capture; sync plus a 100 ms pause give the window system time to
    					// repaint first.
    					setVisible (false);
    					if (frame!=null)
                          { frame.setVisible (true);  frame.toFront(); }
    					else
                          { dialog.setVisible (true); dialog.toFront(); }
    					Toolkit.getDefaultToolkit().sync();
    					try {Thread.sleep(100);}
    					catch (InterruptedException e) {}
											
    					// Capture runs on its own thread so the event thread can keep repainting;
    					// run later disposes or re-shows the dialog.
    					new Thread (MuiSystem.theProcessThreadGroup(), this).start();
    				}
			}
		}
	}			
} // muiAction

//----------------------------------------------------------------------
public void run()
{
	// main objects: hdc and the epix-image
	// hdc needs to be freed when done using
	// image will be destroyed when done using
	Jpxabort abort = null;
	WinHDC    hdc   = null;
	long hWnd       = 0L;
	// Memory DC used for 32-bit captures; when nonzero the image is read from it instead of from
	// hdc.
	long m_hDC		= 0L;
	long l_hDC		= 0L;
	long l_hBmp		= 0L;
	// Bitmap originally selected into the memory DC, restored in finally before the DIB is
	// deleted.
	long oldT		= 0L;
	Jpximage image     = null;
	ImageObj image_obj= null;
	Jpximage dest_img = null;
	Jpximage image_toprint = null;
	String file_name= null;
	WinX11Image 	x11_image 	= null;
	WinX11Display 	x11_display = null;

	// first handle stuff that doesn't describe a window
	if (parms.mode == 'a')
	{
		// Parameters mode needs a text file name, asking if the field is empty; with no name the
		// run ends, and the dialog is either disposed (OK) or shown again (Apply), since muiAction
		// hid it.
		file_name = fi_ptfilename.getTheVar().get();
        if (file_name.length() == 0)
            file_name = MuiFileDialog.askFileName (getFrame(), fi_ptfilename.getBrowseTitle(),
                MuiSystem.theDefaultDirectory, JFileChooser.SAVE_DIALOG, ".txt,.asc,.dat");
		if (file_name.length() == 0)
        { ErrLog.postNoFileName (this);  if (disposeAfterRun) dispose(); else setVisible (true);  return; }
	} // if (parms.mode == 'a')

	// Graphics-to-file modes need a name the same way, offering the current format's suffixes.
	if (parms.mode == 'f' || parms.mode == 'h')
	{
		file_name = fi_gtfilename.getTheVar().get();
        if (file_name.length() == 0)
            file_name = MuiFileDialog.askFileName (getFrame(), fi_gtfilename.getBrowseTitle(),
                MuiSystem.theDefaultDirectory, JFileChooser.SAVE_DIALOG, getMuiFileType());
		if (file_name.length() == 0)
        { ErrLog.postNoFileName (this);  if (disposeAfterRun) dispose(); else setVisible (true);  return; }
	} // if (parms.mode == 'f' || parms.mode == 'h')

	// delay if requested
	if (parms.delay > 0.0)
	{
		// The delay value is truncated to a long for Thread.sleep; an interrupt just ends the wait
		// early, and the beep marks that capture is starting.
		try 
		{ Thread.sleep ((long) parms.delay); }
		catch (InterruptedException e) {}
		Toolkit.getDefaultToolkit().beep();
	}

	// start doing things
	try
	{
		if (abort!=null) abort.startProcessing(getTitle());

		// Parameters mode writes no pixels; all the capture code below is skipped.
		if (parms.mode == 'a')
			new MuiScriptSnapper (file_name);
		else
		{
			Rectangle r = new Rectangle();
			switch (parms.window)
			{
				case 'd': // desktop
					if (WinPeer.isWindows())
					{
						long hw = WinPeer.GetScreenWindow();
						hdc = new WinHDC (hw, 2, true);
                        
						int hdcprops = WinPeer.GetDeviceCaps (hdc.getHDC(), 12 /*BITSPIXEL*/);
						// At 32 bits per pixel the whole virtual screen, spanning all monitors, is
						// copied into a 32-bit DIB with its virtual origin as source, so monitors
						// at negative coordinates are included; r is then zeroed because the
						// pixels start at the DIB origin. Otherwise only the screen window's size
						// is taken, and pixels are read directly from hdc.
						if (hdcprops==32)
						{
								// size and origin of the virtual screen
								r.width  = WinPeer.GetSystemMetrics (78 /*SM_CXVIRTUALSCREEN*/);
								r.height = WinPeer.GetSystemMetrics (79 /*SM_CYVIRTUALSCREEN*/);
								m_hDC = WinPeer.CreateCompatibleDC(0); // 24/32 bpp
								l_hBmp = WinPeer.CreateDIBSection(m_hDC, r.width, r.height, 32/*BitDepth*/);
								oldT = WinPeer.SelectObject(m_hDC, l_hBmp);
								WinPeer.BitBlt (m_hDC, 0, 0, r.width, r.height, hdc.getHDC(),
									WinPeer.GetSystemMetrics(76 /*SM_XVIRTUALSCREEN*/), 
									WinPeer.GetSystemMetrics(77 /*SM_YVIRTUALSCREEN*/),
									0x40CC0020 // SRCCOPY | CAPTUREBLT
								);
								r.x = r.y = 0;
						}
						else
						{
							WinPeer.GetWindowRect (hw, r);
							r.x = r.y = 0;
						}
					}
					else if (WinPeer.isLinux())
					{
						 /* Get a connection */
                	x11_display = new WinX11Display(frame.getX11DisplayString());

                	/* root window of the default screen */
              long hw = WinPeer.RootWindowOfDefaultScreen(x11_display.gethDisplay());
                	/* Get its dimensions */
							WinPeer.XGetWindowDimensions(x11_display.gethDisplay(), hw, r);
							r.x = r.y = 0;
							// On Linux the root window of the default screen is grabbed as an X11
							// image, which is read after the switch.
							x11_image = new WinX11Image(x11_display.gethDisplay(), hw, 0,0,
												   r.width, r.height);
					}
					break;

				// Client area only, read from the owner's own DC at its origin.
				case 'c': // client area of owner window
					hWnd = (frame!=null)? frame.gethWnd() : dialog.gethWnd();
					
					hdc = new WinHDC (hWnd);
					
					WinPeer.GetClientRect (hWnd, r);
					r.x = r.y = 0;
					break;

				// Whole owner window including its frame.
				case 'f': // owner window
					hWnd = (frame!=null)? frame.gethWnd() : dialog.gethWnd();
					hdc = new WinHDC (hWnd, 2, true);
					
					WinPeer.GetWindowRect (hWnd, r);
					r.x = r.y = 0;
					break;

				// Client area of the MuiWindow picked in the list; hWnd stays 0 if the pick is
				// neither a frame nor a dialog.
				case 20: // selected MuiWindow
					MuiWindow mw = (MuiWindow)lst_window.getTheVar().get();
					
					if (mw instanceof MuiFrame)
						hWnd = ((MuiFrame) mw).gethWnd();
					if (mw instanceof MuiDialog)
						hWnd = ((MuiDialog) mw).gethWnd();
					hdc = new WinHDC (hWnd, 1, true);
					
					WinPeer.GetClientRect (hWnd, r);
					r.x = r.y = 0;
					break;

				case 'w': // selected window
					mw = (MuiWindow)lst_window.getTheVar().get();
					
					if (mw instanceof MuiFrame)
						hWnd = ((MuiFrame) mw).gethWnd();
					if (mw instanceof MuiDialog)
						hWnd = ((MuiDialog) mw).gethWnd();
					
					// When the attribute query succeeds, r holds the window's bounds on screen and
					// capture reads the screen DC at r.x, r.y; otherwise the window's own DC is
					// used from 0,0.
					if (WinPeer.GetWindowAttributeRect (hWnd, r))
					{
						hWnd = WinPeer.GetScreenWindow();
						hdc = new WinHDC (hWnd, 2, true);
					}
					else
					{
						WinPeer.GetWindowRect (hWnd, r);
						r.x = r.y = 0;
						hdc = new WinHDC (hWnd, 2, true);
					}
                    
					int hdcprops = WinPeer.GetDeviceCaps (hdc.getHDC(), 12 /*BITSPIXEL*/);
					// The 32-bit path copies the region into a DIB as in the desktop case, so
					// afterwards the offset is 0,0.
					if (hdcprops==32)
					{
						m_hDC = WinPeer.CreateCompatibleDC(0);
						l_hBmp = WinPeer.CreateDIBSection(m_hDC, r.width, r.height, 32/*BitDepth*/);
						oldT = WinPeer.SelectObject (m_hDC, l_hBmp);		
						WinPeer.BitBlt (m_hDC, 0, 0, r.width, r.height, hdc.getHDC(),
							r.x, r.y, 0x40CC0020/*SRCCOPY | CAPTUREBLT*/);
						r.x = r.y = 0;
					}
					break;
			} // switch parm_mode

			// The source order is memory DC, then window DC; the X11 grab is independent of both.
			image = new Jpximage();
                        Jpxy xhw = new Jpxy(r.width, r.height);
                        if (m_hDC!=0L)
    				image.pximage_hDC (m_hDC, xhw, r.x, r.y, 0);
                        else
                        if(hdc!=null)
    				image.pximage_hDC (hdc.getHDC(), xhw, r.x, r.y, 0);
                        if(x11_image != null)
                        {
    				image.pximage_hXImage (x11_display.gethDisplay(), x11_image.gethXImage(), xhw, 0);
                        } /* X11 */
            
			// A new in-memory image named with the current date receives a pixel copy and is
			// published; image_obj is then nulled so finally does not destroy the published
			// object.
			if (parms.mode == 'i')
			{ // add the image:
				Jpxyz newsize = new Jpxyz (image.imdim.sex, image.imdim.sey, 1);
				image_obj = new MemImageObj ("Screen "+MuiStyle.dateFormat.format(new Date(System.currentTimeMillis())),
					"", 0, newsize, image.d.i_bitsused, image.d.pixelhint, image.d.pixies, 1.0);
				dest_img  = image_obj.getRawPximage (0, 0);
                            	Jpxipl.pxip8_copy (null, image, dest_img);
            	image_obj.makeVorker (XXAP.theMainFrame, null, "");
            	image_obj.setAsPublic();
            	image_obj = null;
			} // if parm_mode == 'i'

			// Mode 'h' writes three files sharing file_name's base: a halftoned TIFF, a JPEG of
			// the unconverted capture, and a one-line text insert file.
			if (parms.mode == 'h')
			{ // make halftone image
				dest_img = new Jpximage();
				dest_img.pximage_colorconverter (image, 1, 0);

				// scaled size, width rounded up to a multiple of 8
				Jpxyz newsize = new Jpxyz
                    (Math.max (1, IntX.round (image.imdim.sex*parms.scale)),
                     Math.max (1, IntX.round (image.imdim.sey*parms.scale)),
                     1);
				// Example: width 1000 at scale 0.3 gives 300, padded to 304 for the buffer, while
				// newsize keeps 300.
				Jpxyz w2 = (Jpxyz) newsize.clone();  w2.x = IntX.multup(w2.x,  8);

				image_obj = new MemImageObj ("Temp", "", 0, w2, image.d.i_bitsused, 1, 1, 1.0);
				image_toprint = image_obj.getRawPximage (0,0);

				Jpxipl.pxip8_pixneg (null, image_toprint, image_toprint);

				image_toprint.wind.sex = w2.x;
            	image_toprint.xwind (image_toprint.wind, 115);
            	
				// The converted image is bilinearly scaled into the padded buffer, then halftoned
				// in place.
				Jpxipl.pxip8_copyinterpbilinear (null, dest_img, image_toprint, 0,0);
            	Jpxipl.pxip8_halftonedot (abort, image_toprint, image_toprint, 7);

            	// write as raw image in TIF format
            	Jpximfileinfo info = new Jpximfileinfo();
            	info.tiff_software = "EPIX(R) "+XXAP.getSoftNTV();
            	info.tiff_maxstripsize = 999999;
            	// The TIFF name replaces or adds the "tif" suffix on the chosen name.
            	Jpxipl.pxio8_tifwrite (null, image_toprint, null, MoiFile.addOrReplaceSuffix (file_name, "tif"), 1, 0, 0, info);

            	// write as jpg image
			 	info = new Jpximfileinfo();
				info.jpeg_quality = 800;
            	// The JPEG comes from the original capture, not the converted copy.
            	Jpxipl.pxio8_jpegwrite (abort, image, null, MoiFile.addOrReplaceSuffix (file_name, "jpg"),
					image.d.i_bitsused, info);

            	// write a text-file including insert cmd
    				int wx = (int) (100*newsize.y/300.0);
					// wx is the scaled height over 300, in hundredths, truncated: height 600 gives
					// wx 200, written as "2.0i". The stream is closed in finally even if a write
					// fails.
					FileOutputStream fos = null;
					try
					{
						fos = new FileOutputStream (MoiFile.addOrReplaceSuffix (file_name, "tef"));

            	fos.write ((".Bm ../softpict/"+
					new MoiFile(MoiFile.trimSuffix(file_name)).getName()+" tiff 300 +600,+0 "+
					(((double)wx)/100)+"i").getBytes());

            	// Ends the single line with the platform line separator.
            	String ln = System.getProperties().getProperty("line.separator");
            	fos.write (ln.getBytes());
					}
					finally
					{if (fos!=null) fos.close();}
			} // end of 'h'
			
			if (parms.mode == 'f')
			{ // write to disk
				// Any format code without a case here, such as 'h', writes nothing in mode 'f'.
				switch (parms.fileformat)
				{
					case 'b':
                        Jpxipl.pxio8_bmpwrite (abort, image, null, file_name, image.d.i_bitsused, null);
                        break;
					case 'j':
                        Jpximfileinfo info = new Jpximfileinfo();
                        info.jpeg_quality = 1000;
                        Jpxipl.pxio8_jpegwrite (abort, image, null, file_name, image.d.i_bitsused, info);
                        break;
					case 'p':
                        Jpxipl.pxio8_pcxwrite (abort, image, null, file_name, image.d.i_bitsused, 0);
                        break;
					case 'a':
                        Jpxipl.pxio8_tgawrite (abort, image, null, file_name, 0, 0);
                        break;
					case 't':
                        Jpxipl.pxio8_tifwrite (abort, image, null, file_name, image.d.i_bitsused, 0, 0, null);
                        break;
				} // switch fileformat
			}  // if parm_mode == 'f'

			// Whichever printer path is set prints; a print error is logged and the run still
			// finishes normally.
			if (parms.mode == 'p')
			{ // print to printer
				try
				{
					if (hPrintDC!=0L)    printwin(image);
					if (printjob!=null)  printawt(image);
				}
				catch (JpxerrnoException ae)
				{
					ErrLog.post (this, ae);
				}
			}  // if parm_mode == 'p'
		}
	} // try
	catch (WinPeerException e)
	{
		ErrLog.post (this, e);
	}
	catch (JpxerrnoException ae)
	{
		ErrLog.post (this, ae);
	}
	catch (IOException ioe)
	{
		ErrLog.post (this, ioe);
	}
	finally
	{
		// Release order matters for GDI: the original bitmap is restored into the memory DC before
		// the DIB is deleted, and the DC is deleted last.
		if (abort!=null) abort.endProcessing();
		if (hdc != null)        hdc.free();
		if (image != null)		image.destruct();
		if (dest_img != null)	dest_img.destruct();
		if (image_toprint != null)	image_toprint.destruct();
		if (image_obj != null)	image_obj.destruct();
		if (x11_image != null)  x11_image.free();
		if (x11_display != null)  x11_display.free();
		if (oldT!=0L && m_hDC!=0L) WinPeer.SelectObject(m_hDC, oldT);
		if (l_hBmp!=0L) WinPeer.DeleteObject(l_hBmp);
		if (m_hDC!=0L) WinPeer.DeleteDC(m_hDC);
	}

	// A second beep marks the end of a delayed capture.
	if (parms.delay > 0.0)
		Toolkit.getDefaultToolkit().beep();
	
    // OK closes the dialog; Apply brings it back for another capture.
    if (disposeAfterRun)
        dispose();
    else
    	setVisible (true);

} // run

/**
 * Prints the image through the native handle, stretched to the print window in device units.
 * Example: res[0]=210 and res[2]=2480 give 2480/(210/25.4) ≈ 300 units per print-window unit, so
 * nwx 1.0 lands at 300. The finally always closes the document and releases the DIB, and a release
 * error is dropped so it cannot hide an earlier one.
 */
private void printwin (Jpximage image)
	throws JpxerrnoException
{
	long[] pHDI = new long[1]; // shall be filled upon output
	try
	{
		if (XxapIpr.isDemoMode (true) || XxapIpr.isLiteMode (true)) return;
		
		WinPeer.StartEndDoc(hPrintDC, true);
		Jpxipl.pxio8_DIBCreate (image, null, 0, pHDI);
		WinPeer.StretchDIBits (hPrintDC,
			IntX.round(parms.printwind.nwx * hPrintDC_res[2] / (hPrintDC_res[0]/ 25.4)),
			IntX.round(parms.printwind.nwy * hPrintDC_res[3] / (hPrintDC_res[1]/ 25.4)),
			IntX.round(parms.printwind.xdim() * hPrintDC_res[2] / (hPrintDC_res[0]/ 25.4)),
			IntX.round(parms.printwind.ydim() * hPrintDC_res[3] / (hPrintDC_res[1]/ 25.4)),
			0,0,image.imdim.xdim(), image.imdim.ydim(), pHDI[0]);
	}
	finally
	{
		WinPeer.StartEndDoc(hPrintDC, false);
		try {Jpxipl.pxio8_DIBCreateDone (pHDI[0]);} catch (JpxerrnoException e) {}
	}
} // printwin

/**
 * Draws the image on the job's next page at the print window scaled by printres, e.g. nwx 1.0 at
 * 300 dpi gives x 300. An OutOfMemoryError triggers one garbage collection and one retry; a second
 * failure propagates. Disposing the Graphics finishes the page, while the job itself stays open
 * until printer setup or dispose ends it.
 */
private void printawt (Jpximage top_image)
	throws JpxerrnoException
{
	// top_image is going to be destroyed - create different img or deal with the copy here;
	// memory_image is then going to annoy java time-wise
	Graphics g = null;
	PrintJob p_prt = printjob;
	try
	{
		g = printjob.getGraphics();
		Jpxydwindow pw = parms.printwind;
		
		try
		{	
			g.drawImage(
				createImage(JpximageAwtGlue.createMemoryImageSource(top_image)),
				IntX.round(pw.nwx*printres), IntX.round(pw.nwy*printres),
				IntX.round(pw.xdim()*printres), IntX.round(pw.ydim()*printres), null);
		}
		catch (OutOfMemoryError e)
		{
			Runtime.getRuntime().gc();
			g.drawImage(
				createImage(JpximageAwtGlue.createMemoryImageSource(top_image)),
				IntX.round(pw.nwx*printres), IntX.round(pw.nwy*printres),
				IntX.round(pw.xdim()*printres), IntX.round(pw.ydim()*printres), null);
		}
	} // java printing section end
	finally
	{ if (g != null) g.dispose(); }
} // printawt

} // MuiSnapDialog
