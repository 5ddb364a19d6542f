/*
 * Builds the main ROS FIDS capture window on top of a PIXCI image viewer. The constructor prunes
 * and refills the inherited menus, checks the frame buffer, loads saved settings and the palette,
 * then opens the tool dialogs. muiAction routes menu picks and file-dialog results; a file-dialog
 * result arrives as an Object[] whose first entry is a request tag and whose second is the chosen
 * path. Run control shares three RefInt flags with a ROSFIDSRun thread, and startFIDS and stopFIDS
 * keep menu items and icons in step with it. dispose stops that thread, then writes settings and
 * palette back through FidsUnStartup.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * ROSFIDSPIXCIImageViewer -- A window derived from PIXCIMainImageViewer,
 * implements the ROS FIDS user interface.
 */

class ROSFIDSPIXCIImageViewer extends PIXCIMainImageViewer
{
/*
======================================================================
// Variables.
======================================================================
*/
	PXLIBImageObj			imageobj;			// frame buffer Image

	/**
	 * Menu items kept as fields so the start and stop methods can enable or disable them after the
	 * constructor has placed them.
	 */
	MuiMenuItem mi_run;
	MuiMenuItem mi_stop;
	MuiMenuItem mi_live;
	MuiMenuItem mi_unlive;
	MuiMenuItem ni_snap;
	MuiMenuItem mi_snap;
	MuiMenuItem mi_vid2dsk1;
	MuiMenuItem mi_vid2dsk0;
	MuiMenuItem mi_img2dsk;

	/**
	 * Run-thread stop flag shared with ROSFIDSRun: startFIDS resets it to 0 before starting a
	 * thread, and stopFIDS and dispose set it to 1 before joining.
	 */
	RefInt thrdflag = new RefIntVar(0);
	/**
	 * Null when no run has been started; stopFIDS clears it after the join.
	 */
	ROSFIDSRun			thrd;				// run thread

	ROSFIDSVideoParmsDialog		dlg_setup;			// setup dialog
	MuiDialog dlg_hscroll;							// scrollbar dialog
	MuiDialog dlg_vscroll;							// scrollbar dialog
	ROSFIDSIconDialog			dlg_icons;			// icon panel
	ROSFIDSFileParmsDialog		dlg_file;			// file parms dialog
	ROSFIDSTextOverlayDialog	dlg_text;			// text overlay parms dialog
	ROSFIDSAudioDialog			dlg_audio;			// audio panel dialog
	MuiDialog					dlg_ruler;			// ruler dialog
	GraphicRuler				ruler;				// ruler

	/**
	 * Set to 1 only by save1 and reset to 0 by stopFIDS; the same object is handed to each new
	 * ROSFIDSRun.
	 */
	RefInt save1flag = new RefIntVar(0);			// save a single image
	/**
	 * Set by startVideoToDisk and cleared by stopVideoToDisk and stopFIDS; shared with the run
	 * thread like save1flag.
	 */
	RefInt save2dskflag = new RefIntVar(0);			// writing data flag: 0=don't write, 1=write
/*
======================================================================
// ROSFIDSPIXCIImageViewer section.
======================================================================
*/

public ROSFIDSPIXCIImageViewer (MuiFrame aframe, PXLIBImageObj aimage,
		Frase atitle, String guibuttons, String options, Kpxlib kpxlibdev)
{
	// The frame and title parameters are not used; the window always uses XXAP.theMainFrame and a
	// fixed title, and the option string names the Setup and Run menus that are looked up and
	// filled further down.
	super (XXAP.theMainFrame, aimage, new Frase ("ROS FIDS"),
			"ROS FIDS", "AddMenu=Setup,AddMenu=Run",
			kpxlibdev);
	imageobj = aimage;						// save the frame buffer Image
	MuiMenuBar mmb;
	MuiMenu mm;

	// Replace some user-interface elements.
	mmb = (getMuiMenuBar ());
	// File menu.
	if (null != (mm =
			(MuiMenu.getLabeledMuiMenu (mmb, "File"))))
	{
		// Each inherited menu is found by label, and the block is skipped if the label is absent.
		// The labels added here must match the strings that muiAction compares against, for
		// example "Save" and "Load".
		mm.removeAll ();
		mm.add (new MuiMenuItem ("Save"));
		mm.add (new MuiMenuItem ("Load"));
		mm.addSeparator ();
		mm.add (new MuiMenuItem ("Delete"));
		mm.add (new MuiMenuItem ("Delete Sequence"));
		mm.addSeparator ();
		mm.add (new MuiMenuItem ("Print"));
		mm.addSeparator ();
		mm.add (new MuiMenuItem ("Attributes"));
		mm.addSeparator ();
		mm.add (new MuiMenuItem ("Exit"));
	}
	// View menu.
	if (null != (mm =
			(MuiMenu.getLabeledMuiMenu (mmb, "View"))))
	{
		mm.removeAll ();
		mm.add (new MuiMenuItem ("Palette"));
		mm.add (new MuiMenuItem ("Zoom"));
		mm.add (new MuiMenuItem ("Message Log"));
		mm.addSeparator ();
		// Both labels are handled twice in muiAction: the menu pick opens a file dialog tagged
		// with the same label, and the dialog result is matched on it again.
		mm.add (new MuiMenuItem ("Saved Sequence, View Only"));
		mm.add (new MuiMenuItem ("Saved Sequence, View & Annotate"));
	}
	// Help menu.
	if (null != (mm =
			(MuiMenu.getLabeledMuiMenu (mmb, "Help"))))
	{
		mm.removeAll ();
		mm.add (new MuiMenuItem ("Tips"));
		mm.add (new MuiMenuItem ("About"));
	}
	// Measure menu.
	if (null != (mm =
			(MuiMenu.getLabeledMuiMenu (mmb, "Measure"))))
	{
		// Measure keeps only Ruler, which muiAction handles with its own dialog.
		mm.removeAll ();
		mm.add (new MuiMenuItem ("Ruler"));
	}
	// Modify menu.
	if (null != (mm =
			(MuiMenu.getLabeledMuiMenu (mmb, "Modify"))))
		mmb.remove (mm);
	// Draw menu.
	if (null != (mm =
				(MuiMenu.getLabeledMuiMenu (mmb, "Draw"))))
		mmb.remove (mm);
	// AOI menu.
	if (null != (mm =
				(MuiMenu.getLabeledMuiMenu (mmb, "Aoi"))))
		mmb.remove (mm);
	// Scripts menu.
	if (null != (mm =
				(MuiMenu.getLabeledMuiMenu (mmb, "Scripts"))))
		mmb.remove (mm);
	// Examine menu.
	if (null != (mm =
			(MuiMenu.getLabeledMuiMenu (mmb, "Examine"))))
		mmb.remove (mm);
	// Capture menu.
	if (null != (mm =
			(MuiMenu.getLabeledMuiMenu (mmb, "Capture"))))
		mmb.remove (mm);
	// Utility menu.
	if (null != (mm =
			(MuiMenu.getLabeledMuiMenu (mmb, "Utility"))))
		mmb.remove (mm);
	// Frame grabber library menu.
	if (null != (mm = 
			(MuiMenu.getLabeledMuiMenu (mmb, kpxlibdev.getMenuName ()))))
		mmb.remove (mm);

	// Add Setup menu items
	if (null != (mm = (MuiMenu.getLabeledMuiMenu (mmb, "Setup"))))
	{
		// "Display" has no branch in muiAction, so that pick falls through to the parent's
		// muiAction.
		mm.add (new MuiMenuItem ("FIDS Video"));
		mm.add (new MuiMenuItem ("FIDS Text"));
		mm.add (new MuiMenuItem ("FIDS Files"));
		mm.add (new MuiMenuItem ("Display"));
	}

	// Add Run menu items
	if (null != (mm = (MuiMenu.getLabeledMuiMenu (mmb, "Run"))))
	{
		// Running Tools reopens the tool dialogs that the user may have closed.
		mm.add (new MuiMenuItem ("Running Tools"));
		mm.addSeparator ();

		// Create client menu items
		mi_snap = new MuiMenuItem("Snap");
		mi_live = new MuiMenuItem("Live");
		mi_unlive = new MuiMenuItem("UnLive");
		// Assigning inside add keeps references to the run controls for startFIDS, stopFIDS and
		// the video-to-disk methods.
		mm.add (mi_run = new MuiMenuItem("FIDS Run"));
		mm.add (mi_stop = new MuiMenuItem("FIDS Stop"));
		mm.addSeparator ();
		mm.add (mi_img2dsk = new MuiMenuItem("Image=>Disk"));
		mm.add (mi_vid2dsk1 = new MuiMenuItem("Start Video=>Disk"));
		mm.add (mi_vid2dsk0 = new MuiMenuItem("Stop Video=>Disk"));
		// Initial state matches a stopped run: FIDS Run is enabled and every control that needs a
		// running thread is disabled.
		mi_unlive.setEnabled (false);
		mi_stop.setEnabled (false);
		mi_vid2dsk0.setEnabled (false);
		mi_vid2dsk1.setEnabled (false);
		mi_img2dsk.setEnabled (false);

		// Audio recording
		mm.addSeparator ();
		mm.add (new MuiMenuItem ("Record Audio"));
	}

	// Set Main PIXCI window size.
	Dimension d = Toolkit.getDefaultToolkit ().getScreenSize ();
	// Fills the whole screen from the top-left corner.
	setSize (d.width, d.height);
	setVisible (true);
	setLocation (0, 0);
	parms.lutmode = 0x0000 + 'p';
	parms.lutiomode = 0x0000 + 'p';

	// Validate frame buffer state.
	Jpxyzwindow imdim3 = imageobj.getImdim3 ();
	Jpximagedata imdata2 = imageobj.getImageData ();
	if (imdim3.sez < 6)
		ErrLog.postErrorECS (0, this, new Frase (
				"ROS-FIDS will not function.\n" +
				"ROS-FIDS requires at least 6 image buffers.\n" +
				"Respecify the video format and resolution."));
	if (imdata2.pixies != 1)
		ErrLog.postErrorECS (0, this, new Frase (
				"ROS-FIDS will not function.\n" +
				"ROS-FIDS requires monochrome image buffers.\n" +
				"Respecify the video format and resolution."));

	// Apply persisted settings and palette.
	FidsStartup ();

	// Create panels.
	dlg_setup = new ROSFIDSVideoParmsDialog (null, this, 'h');
	// Each Adjust dialog shows one of the setup dialog's scrollbars in a small window of its own.
	dlg_hscroll = new Adjust (this, "X Travel", dlg_setup.getScrollbarX ());
	dlg_vscroll = new Adjust (this, "Y Travel", dlg_setup.getScrollbarY ());
	dlg_hscroll.setSize (100, dlg_hscroll.getSize ().height);
	dlg_vscroll.setSize (100, dlg_vscroll.getSize ().height);
	// The final positions stack the vertical-travel dialog directly under the horizontal one at x
	// 460; for example, a horizontal dialog 40 pixels tall puts the vertical one at y 40.
	dlg_hscroll.move (460, 0);
	dlg_vscroll.move (460, 0);
	dlg_hscroll.setVisible (true);
	dlg_vscroll.setVisible (true);
	dlg_hscroll.move (460, 0);
	dlg_vscroll.move (460, dlg_hscroll.getSize ().height);

	dlg_file = new ROSFIDSFileParmsDialog (null, this, imageobj, this, 'h');

	dlg_text = new ROSFIDSTextOverlayDialog (null, this, 'h');
	// Anchored to the bottom edge of the screen by subtracting the dialog's height from the screen
	// height.
	dlg_text.move (400, MuiAWT.screenSize.height - dlg_text.size ().height);
	dlg_text.setVisible (true);

	dlg_icons = new ROSFIDSIconDialog (this, this);
	dlg_icons.move (20, MuiAWT.screenSize.height - dlg_icons.size ().height);
	// Icon states mirror the menu states set above, so only run and audio record start active.
	dlg_icons.setActive1 ("run", true);
	dlg_icons.setActive1 ("stop", false);
	dlg_icons.setActive1 ("imagetodisk", false);
	dlg_icons.setActive1 ("videotodisk1", false);
	dlg_icons.setActive1 ("videotodisk0", false);
	dlg_icons.setActive1 ("audiorecord", true);
	dlg_icons.setVisible (true);

	dlg_audio = new ROSFIDSAudioDialog (this, this);
	dlg_audio.move (190, 0);
	
	// One ruler object is created here and reused each time the ruler dialog is rebuilt.
	ruler = new GraphicRuler(new Jpxyd (10.0, 10.0), new Jpxyd (20.0, 20.0),
			20.0, 10.0, 0);
} // end of ctor ROSFIDSPIXCIImageViewer

//----------------------------------------------------------------------
// class Adjust.

class Adjust extends MuiDialog
{

/*
======================================================================
// Variables.
======================================================================
*/

	Scrollbar scrollbar;

/*
======================================================================
// Adjust section.
======================================================================
*/

public Adjust (MuiFrame frame, String title, Scrollbar scrollbar)
{	
	// The dialog holds a BorderLayout whose centre is the scrollbar passed in, so the bar
	// stretches to the 100-pixel width the caller sets.
	super (frame, title, false, 'h');
	this.scrollbar = scrollbar;
	swingSetLayout (new BorderLayout ());
	swingAdd (BorderLayout.CENTER, scrollbar);
}

} // end of class Adjust

//----------------------------------------------------------------------
// MuiOutputer method.

public void muiAction (Object source, Object value, Object value2)
{

	// *********************************************************
	// MuiFileNoInputDialog cases.
	// *********************************************************

	if (source instanceof MuiFileNoInputDialog)
	{
		// obj[0] is the request tag and obj[1] is the chosen path.
		Object[] obj = (Object[])value;

		// Obtain filename of image save.
		if (((String)obj[0]).equals ("Save Image"))
		{
			Jpximage iroot = null;
			Jpximage lroot = null;
			Object token1 = null;

			try
			{
				// Gets image buffer 0 and LUT 0 and holds an access token while the TIFF is
				// written; the bit depths come from each image's i_bitsused, with 0 used when
				// there is no LUT.
				iroot = imageobj.getRawPximage (0, 0);
				lroot = lutimageobj.getLut (0);
				token1 = imageobj.startAccess ();

				new Jpximfileinfo ();
				Jpxipl.pxio8_tifwrite ((Jpxabortfunc)null,
						iroot, lroot, (String)obj[1],
						iroot.d.i_bitsused,
						lroot != null ? lroot.d.i_bitsused : 0,
						0, null);
				
				// Save audio attachment
				if (dlg_audio != null)
					dlg_audio.recordSave((String)obj[1]);
			} // end of try
			catch (JpxerrnoException e)
			{
				// On a write error the error is posted and the method returns, but the finally
				// block still runs first.
				ErrLog.postFile (this, e, (String)obj[1]);
				return; 
			}
			finally
			{
				// Releases the pximage handles obtained above and ends the access on every path,
				// including the early return.
				if (iroot != null) iroot.destruct ();
				if (lroot != null) lroot.destruct ();
				imageobj.endAccess (token1);
			} // end of finally
		}
		// Obtain filename for delete.
		else if (((String)obj[0]).equals ("Delete Image"))
		{
			// The chosen file is deleted only when ask returns 8.
			MuiQueryDialog dlg = new MuiQueryDialog
				(this, new Frase ("Delete?"),
				 "Delete?", 
				new Frase ("Delete " + (String)obj[1] + " ?"),
				new Font ("Dialog", Font.PLAIN, 13), 10);
			int q = dlg.ask ();
			if (q == 8)
			{
				new File ((String)obj[1]).delete ();
			}				
		}
		// Obtain command for delete image sequence.
		else if (((String)obj[0]).equals ("Delete Image Sequence"))
		{

			// Select indexed copies of file prototype.
			MoiFiles filelist = new MoiFiles
				((String)obj[1], '?', 0, 0);
			// filelist holds the files found by scanning for the chosen prototype; with no matches
			// cur_list is empty and the dialog lists nothing.
			filelist.setFromPrototypeAndDirectoryScan (null);

			Frase[] cur_list = new Frase[filelist.getNIndices ()];
			for (int i = 0; i < filelist.getNIndices (); i++)
			{
				File file1 = new File (filelist.getName (i));
				cur_list[i] = new Frase (file1.getAbsolutePath ());
			}

			// Verify deletion.
			MuiQueryDialog d = new MuiQueryDialog (this,
				new Frase ("Delete?"), "Delete?",
				cur_list, new Frase ("Delete All ?"),
				new Font ("Dialog", Font.PLAIN, 10), 10);
			int q = d.ask ();

			// Delete the files.
			if (q == 8)
			{
				// Uses the same scan result that was shown in the dialog, so only the listed files
				// are removed.
				for (int i = 0; i < filelist.getNIndices (); i++)
				{
					new File (filelist.getName (i)).delete ();
				}
			}
		}
		// Obtain filename of image load.
		else if (((String)obj[0]).equals ("Load Image"))
		{
			Jpximage iroot = null;
			Jpximage lroot = null;
			Object token1 = null;

			try
			{
				// Unlike Save, the modify token is taken before the buffers are fetched, and
				// endModifyAndNotify in the finally block closes it even when the read fails.
				token1 = imageobj.startModify ();
				iroot = imageobj.getRawPximage (0, 0);
				lroot = lutimageobj.getLut (0);
				Jpxipl.pxio8_tifread ((Jpxabortfunc)null, iroot,
						lroot, (String)obj[1], 0, null, 0x0000);
				
				// Restore audio component
				if (dlg_audio != null)
					dlg_audio.play((String)obj[1]);
			} // end of try
			catch (JpxerrnoException e)
			{
				ErrLog.postFile (this, e, (String)obj[1]);
				return; 
			}
			finally
			{
				if (iroot != null) iroot.destruct ();
				if (lroot != null) lroot.destruct ();
				imageobj.endModifyAndNotify (token1);
			} // end of finally
		}
		// Present view of saved image sequence.
		else if (((String)obj[0]).equals ("Saved Sequence, View Only") ||
				((String)obj[0]).equals ("Saved Sequence, View & Annotate"))
		{
			// Builds a file-backed image object over the matched .tif files; the annotate argument
			// is true only for the "View & Annotate" tag. The object then goes to makeVorker with
			// the main frame and is made public.
			MoiFiles filelist = new MoiFiles
				((String)obj[1], '?', 0, 0);
			filelist.setFromPrototypeAndDirectoryScan (null);

			try
			{
				ImageObj imageobj1 = new ROSFIDSFileSeqBufImageObj 
					(filelist.getName (), filelist.getName (), filelist, 
						".tif", ((String)obj[0]).equals ("Saved Sequence, View & Annotate"), dlg_audio);
				imageobj1.makeVorker (XXAP.theMainFrame,
							null, "");
				imageobj1.setAsPublic ();
			}
			catch (JpxerrnoException e)
			{
				ErrLog.postFile (this, e, filelist.getName ());
				return; 
			}
		}

		// Pass back to parent
		else super.muiAction (source, value, null);
	}

	// *********************************************************
	// Ruler cases.
	// *********************************************************

	else if (source instanceof MuiDialog)
	{
		// Any action whose source is the ruler dialog drops the reference, so the next Ruler pick
		// builds a fresh dialog. Locking on this keeps this test and the null check in the Ruler
		// branch from interleaving.
		boolean closed;
		synchronized (this)
		{
			closed = source.equals (dlg_ruler);
			if (closed)
				dlg_ruler = null;
		}

		// Pass back to parent
		if (!closed)
			super.muiAction (source, value, null);
	}

	// *********************************************************
	// MenuItem cases.
	// *********************************************************

	else if ((source instanceof MuiMenu || source instanceof MuiMenuItem) &&
			value instanceof String)
	{
		// Menu labels are compared as exact strings, so any change to a label above must be made
		// here as well.
		String action = (String)value;

		// Display zooming dialog
		if (action.equals ("Zoom"))
		{
			// Reuses an existing zoom dialog and builds the inner ZoomDialog only on first use.
			if (dlg_zoom != null)
				dlg_zoom.setVisible (true);
			else dlg_zoom = new ROSFIDSPIXCIImageViewer.ZoomDialog
						(this, this, this, imageobj);
		}
		// Save image, obtain specs.
		else if (action.equals ("Save"))
		{
			// Opens a file dialog whose tag, "Save Image", returns through the
			// MuiFileNoInputDialog branch of this method.
			new MuiFileNoInputDialog (this, getFrame (), "Save Image",
					1, ".tif", "Save Image", 
					null, "image.tif");
		}
		// Obtain command for delete image sequence.
		else if (action.equals ("Delete Sequence"))
		{
			new MuiFileNoInputDialog (this, getFrame (), "Delete Image Sequence",
					0, ".tif", "Delete Image Sequence", 
					null, "");
		}
		// Obtain command for delete image.
		else if (action.equals ("Delete"))
		{
			new MuiFileNoInputDialog (this, getFrame (), "Delete Image",
					0, ".tif", "Delete Image", 
					null, "");
		}
		// Create ruler if necessary
		else if (action.equals ("Ruler"))
		{
			synchronized (this)
			{
				if (dlg_ruler != null)  dlg_ruler.setVisible (true);
				else
				{
					// The panel wraps the shared ruler field, so each new dialog starts from that
					// same GraphicRuler object.
					ROSFIDSGraphicRulerPanel p = new ROSFIDSGraphicRulerPanel (ruler, null, imageobj, this, 
												null, 3, "", "");
					p.rotmode = 115;
					p.op = 0;
					p.setVisibleInteract (true, true);
					dlg_ruler = new MuiDialog (this, this, 
							new Frase ("ROS FIDS: Ruler"), "ROS FIDS: Ruler", 
							false, p);
					dlg_ruler.pack ();		
					dlg_ruler.setVisible (true);
				}
			}
		}
		// Obtain command for image load.
		else if (action.equals ("Load"))
		{
			new MuiFileNoInputDialog (this, getFrame (), "Load Image",
					0, ".tif", "Load Image", 
					null, "image.tif");
		}
		// Show hidden running dialogs
		else if (action.equals ("Running Tools"))
		{
			// Makes every tool dialog created by the constructor visible again.
			dlg_hscroll.setVisible (true);
			dlg_vscroll.setVisible (true);
			dlg_icons.setVisible (true);
			dlg_text.setVisible (true);
			dlg_audio.setVisible (true);
		}
		// Display video set-up dialog.
		else if (action.equals ("FIDS Video"))
		{
			dlg_setup.setVisible (true);
		}
		// Display text overlay dialog.
		else if (action.equals ("FIDS Text"))
		{
			// stopFIDS joins the run thread and video is switched to snap, so no capture is
			// running while text parameters are edited.
			stopFIDS ();
			super.getVideoControl().goSnap (false);
			new ROSFIDSTextParmsDialog (null, this, imageobj, this, 'd');
		}
		// Obtain filename of image sequence load.
		else if (action.equals ("Saved Sequence, View Only") ||
				action.equals ("Saved Sequence, View & Annotate"))
		{

			new MuiFileNoInputDialog (this, getFrame (), "View Saved Sequence",
					0, ".tif", action, 
					null, "image.tif");
		}
		// Activate client file parms dialog.
		else if (action.equals ("FIDS Files"))
		{
			dlg_file.setVisible (true);
		}
		// Display help.
		else if (action.equals ("Tips"))
		{
			// Opens the manual found through XXAP.getHelpPath in a text browser.
			JEditorX.browseText (this, XXAP.theMainFrameApparent,
					XXAP.getHelpPath (ROSFIDSParms.Manual));
		} 
		// Run ROS-FIDS
		else if (action.equals ("FIDS Run"))
		{
			startFIDS ();
		}
		// Image => Disk
		else if (action.equals ("Image=>Disk"))
		{
			save1 ();
		}
		// Start Video => Disk
		else if (action.equals ("Start Video=>Disk"))
		{
			startVideoToDisk ();
		}
		// Stop Video => Disk
		else if (action.equals ("Stop Video=>Disk"))
		{
			stopVideoToDisk ();
		}
		// STOP ROS-FIDS
		else if (action.equals ("FIDS Stop"))
		{
			stopFIDS ();
		}
		// Record audio
		else if (action.equals ("Record Audio"))
		{
			recordAudio ();
		}

		// Pass back to parent
		else super.muiAction (source, value, null);
	}

	// Pass back to parent
	else super.muiAction (source, value, null);
} // end of method muiAction

//----------------------------------------------------------------------

/*	Start up ROS-FIDS */

public void startFIDS ()
{

		// Reset thread run flag
		thrdflag.set (0);

		// Start up thread
		thrd = new ROSFIDSRun (pxlib, imageobj,
				lutimageobj, this, thrdflag,
				dlg_file, dlg_audio, save1flag, save2dskflag);
		// Every new thread gets the same flag objects and dialogs, so later flag changes from the
		// UI reach it.
		thrd.start ();

		// Disabling FIDS Run keeps a second menu pick from replacing thrd while a thread is
		// running.
		mi_run.setEnabled (false);
		mi_stop.setEnabled (true);
		mi_img2dsk.setEnabled (true);
		mi_vid2dsk1.setEnabled (true);
		// The Stop Video=>Disk item stays disabled until startVideoToDisk enables it.
		mi_vid2dsk0.setEnabled (false);

		// Reset icons
		dlg_icons.setActive1 ("run", false);
		dlg_icons.setActive1 ("stop", true);
		dlg_icons.setActive1 ("imagetodisk", true);
		dlg_icons.setActive1 ("videotodisk1", true);
		dlg_icons.setActive1 ("videotodisk0", false);
}

//----------------------------------------------------------------------
/* Stops ROS-FIDS */

public void stopFIDS ()
{
	
	// Set data write flag
	save2dskflag.set (0);
	// Both write flags are cleared first, so a later startFIDS begins with no pending single or
	// continuous save.
	save1flag.set (0);
	
	// Stop thread
	try
	{
		// join blocks the caller until the run thread returns; an interrupt during the wait is
		// ignored and the UI is reset anyway. When thrd is null only the UI reset happens.
		thrdflag.set (1);
		if (thrd != null) thrd.join ();
	}
	catch (InterruptedException e)
	{
		;
	}
	
	// Reset menu items
	mi_run.setEnabled (true);
	mi_stop.setEnabled (false);
	mi_img2dsk.setEnabled (false);
	mi_vid2dsk1.setEnabled (false);
	mi_vid2dsk0.setEnabled (false);
	
	// Reset icons
	dlg_icons.setActive1 ("run", true);
	dlg_icons.setActive1 ("stop", false);
	dlg_icons.setActive1 ("imagetodisk", false);
	dlg_icons.setActive1 ("videotodisk1", false);
	dlg_icons.setActive1 ("videotodisk0", false);
	
	// Deallocate
	thrd = null;
		
}

//----------------------------------------------------------------------
/* Display audio dialog and record */

public void recordAudio ()
{
	// Display audio dialog if necessary
	if (!dlg_audio.isShowing ())
		dlg_audio.setVisible (true);
	
	// Record
	if (dlg_audio != null)
		dlg_audio.record (null);
}

//----------------------------------------------------------------------

/*	Start writing video data to disk */

public void startVideoToDisk ()
{
		// Swaps which video-to-disk item and icon are enabled, so only the matching stop control
		// is offered.
		save2dskflag.set (1);
		mi_vid2dsk1.setEnabled (false);
		mi_vid2dsk0.setEnabled (true);
		
		dlg_icons.setActive1 ("videotodisk1", false);
		dlg_icons.setActive1 ("videotodisk0", true);
}

//----------------------------------------------------------------------
/* Stop writing video data back to disk */

public void stopVideoToDisk ()
{
		// Reverses startVideoToDisk; stopFIDS also clears this flag without touching the run
		// thread.
		save2dskflag.set (0);
		mi_vid2dsk1.setEnabled (true);
		mi_vid2dsk0.setEnabled (false);

		dlg_icons.setActive1 ("videotodisk1", true);
		dlg_icons.setActive1 ("videotodisk0", false);
}

//----------------------------------------------------------------------

/*	Save one image */

public void save1 ()
{
		// Only requests a save; stopFIDS resets the flag.
		save1flag.set (1);
}

//----------------------------------------------------------------------

public void dispose ()
{
	// thrd is copied into a local so that the test, the interrupt and the join all act on one
	// thread object.
	Thread m;

	// See if run task still running.
	if ((m = thrd) != null && m != Thread.currentThread ())
	{
		// The join is skipped when dispose runs on the run thread itself, because a thread that
		// joins itself never returns.
		thrdflag.set (1);

		try
		{
			m.interrupt ();
			m.join ();
		}
		catch (NullPointerException e)
		{
		}
		catch (InterruptedException e)
		{
		}
		m = null;
	}

	// Settings and palette are saved after the run thread has stopped and before the inherited
	// dispose.
	FidsUnStartup ();

	// Do inherited action.
	super.dispose ();
}

//----------------------------------------------------------------------
// class ZoomDialog.

	class ZoomDialog extends ImageViewer1ZoomDialog
	{
		/**
		 * A viewer-specific zoom dialog whose title is the parent's title joined by eTcs() to a
		 * fixed suffix.
		 */
		public ZoomDialog (MuiFrame parentframe,
			MuiInputee inputer, ImageViewer1 parent, ImageObj m)
		{
			super (parentframe, inputer, parent, m, "NoBuf,OneCol");
			setTitle (parent.getTitle () + eTcs () + "Zoom, Pan, Scroll");
		}
	}

//----------------------------------------------------------------------
// class Ruler

class Ruler extends GraphicRuler
{
	/**
	 * Passes every argument straight to GraphicRuler.
	 */
	public Ruler (Jpxyd imxy1, Jpxyd imxyw, double bg, double fg, int linewd1)
  {
		super (imxy1, imxyw, bg, fg, linewd1);
  }
} // end of class Ruler

//----------------------------------------------------------------------
/**
 * Apply persisted settings and LUT.
 */

protected void FidsStartup ()
{
	// Load saved settings file
	Properties props = new Properties ();
	// Reads PropFile into one Properties object and passes it to the video, text, file and general
	// parameter loaders in that order. An IOException, including a missing file, is posted, and
	// the palette step still runs.
	FileInputStream ips = null;
	try
	{
		ROSFIDSParms keeper = ROSFIDSParms.keeper;
		ips = new FileInputStream (ROSFIDSParms.PropFile);
		props.load (ips);
		ips.close ();
		
		// load values
		ROSFIDSVideoParms.load (props);
		ROSFIDSTextParms.load (props);
		ROSFIDSFileParms.load (props);
		ROSFIDSParms.load (props);
	}
	catch (IOException e)
	{
		ErrLog.post (this, e);
	}

	// Get LUT
	Jpximage gimg = null;
	// The palette TIFF is read into LUT 0 inside startLutModify and endLutModifyAndNotify;
	// endLutModifyAndNotify comes after the catch, so it runs whether or not the read succeeds.
	if (lutimageobj != null)
	{
		try
		{
			gimg = lutimageobj.getLut (0);
			if (gimg != null)
			{
				Object token1 = lutimageobj.startLutModify ();
				try
				{
					Jpxipl.pxio8_tifread ((Jpxabortfunc)null, gimg, null,
							ROSFIDSParms.PaletteFile, 0, null, 0x0000
								+ 'n');
				}
				catch (JpxerrnoException e)
				{
					ErrLog.postFile (this, e, ROSFIDSParms.PaletteFile);
				}
				lutimageobj.endLutModifyAndNotify (token1);
			}
		} // end of try
		finally
		{
			// Releases the LUT handle whether or not the read threw.
			if (gimg != null) gimg.destruct ();
		}
	}
} // end of method FidsStartup

//----------------------------------------------------------------------
/**
 * Save settings and palette.
 */

protected void FidsUnStartup ()
{

	// Save settings
	Properties props = new Properties ();
	// Gathers all four parameter groups into one Properties object before writing, using
	// XXAP.getSoftNTV as the header comment. An IOException is posted and any other exception is
	// dropped.
	FileOutputStream ops = null;
	ROSFIDSVideoParms.save (props);
	ROSFIDSTextParms.save (props);
	ROSFIDSFileParms.save (props);
	ROSFIDSParms.save (props);
	try
	{
		ROSFIDSParms keeper = ROSFIDSParms.keeper;
		ops = new FileOutputStream (ROSFIDSParms.PropFile);
		props.store (ops, XXAP.getSoftNTV ());
		ops.close ();
	}
	catch (IOException e)
	{
		ErrLog.post (this, e);
	}
	catch (Exception e)
	{
	}
	
	// Save default settings for next application load
	try
	{
		// Default UI settings are saved only when XXAP.saveSettings returns true, and any failure
		// here is ignored.
		if (XXAP.saveSettings ())
		{
			MuiParms.parmsList ((MuiStyle1)(MuiStyle1.getSavee ()));
			MuiParms.parmsSaveList ();
		}
	}
	catch (Exception e)
	{
	}

	// Save LUT
	Jpximage gimg = null;
	if (lutimageobj != null)
	{
		try
		{
			// Writes LUT 0 to PaletteFile, the same file FidsStartup reads, passing 8 where Save
			// passes the image's i_bitsused.
			gimg = lutimageobj.getLut (0);
			if (gimg != null)
			{
				try
				{
					Jpxipl.pxio8_tifwrite ((Jpxabortfunc)null, gimg, null,
							ROSFIDSParms.PaletteFile, 8, 0, 0, null);
				}
				catch (JpxerrnoException e)
				{
					ErrLog.postFile (this, e, ROSFIDSParms.PaletteFile);
				}
			}
		} // end of try
		finally
		{
			if (gimg != null) gimg.destruct ();
		}
	}

} // end of method FidsUnStartup

//======================================================================

} // end of class ROSFIDSPIXCIImageViewer
// [end of ROSFIDSPIXCIImageViewer.java]
