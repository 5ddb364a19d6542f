/*
 * Shows a waterfall display of one chosen image row in a dialog, redrawing that row onto a canvas
 * each time the video status count changes and scrolling it in the chosen direction. The
 * constructor binds the row and direction inputs to the parms, and muiAction copies their values
 * back into the parms after each input action. Start launches a daemon thread running run(), which
 * waits for each count change, fetches the current raw buffer, narrows it to the sampled row and
 * draws it onto the canvas. Stop, dispose and image object events set abortflag; the thread itself
 * then clears thrd and restores the button colors.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;

/**
 * Provides the Waterfall Display dialog.
**/

class PIXCIImageWaterfallDialog extends MuiDialog
										implements MuiInputee, Runnable,
											ImageVatcher
{

/**
 * On dispose these settings go to the image worker and become the shared defaults for later
 * dialogs.
 */
protected PIXCIImageWaterfallParms parms ;

protected Kpxlib pxlib ;

protected VideoImageObj imageobj ;
protected ImageVorkerVideo imagevorker ;

protected MuiNumInput ni_sampley ;
protected MuiDoxInput dox_dir ;
protected MuiStdBtn btn_std ;
protected MuiCanvas can_image ;

/**
 * Polled by the drawing thread both while it waits and before each draw.
 */
protected volatile boolean abortflag = false ;
/**
 * Non-null while a drawing thread runs; it is set and cleared under synchronized(this), so start
 * creates at most one thread.
 */
protected volatile Thread thrd = null ;

// Constructors.
// If parms is null, a copy of the kept parameters is used.
public PIXCIImageWaterfallDialog (MuiFrame frame, Kpxlib pxlib, VideoImageObj imageobj, ImageVorkerVideo imagevorker, PIXCIImageWaterfallParms parms)
	{
	super (frame, imageobj.getName() + eTcs() + "Waterfall Display", false, 100) ;
	MoiFrases frases = new MoiFrases (this.getClass()) ;
	setNameTitleTcs (imageobj.getName(), frases, "Waterfall Display") ;
	this.imageobj = imageobj ;
	this.imagevorker = imagevorker ;
	this.pxlib = pxlib ;

	if (parms != null)
		this.parms = parms ;
	else
		this.parms = PIXCIImageWaterfallParms.getKeeperCopy() ;

	// The row is constrained to 0 through image height minus one; for example, a height of 480
	// allows rows 0 to 479.
	ni_sampley = new MuiNumInput (this, frases, "Line Sampled", null, new RefIntVar (this.parms.sampley),
						new MoiConstraintLong (0, (long)this.imageobj.getImdim().sey-1), new MoiStrLong (10),
						new MoiIncDecLong (1), MuiStyle.intWidth, 4456480) ;
	dox_dir = new MuiDoxInput (this, new RefIntVar (this.parms.direction), -1, true,
		0) ;
	// The stored values are 't' and 'b'; run passes 1 as the draw direction only for 'b'.
	dox_dir.addItem (frases, "Top to Bottom", (int)'t', true) ;
	dox_dir.addItem (frases, "Bottom to Top", (int)'b', true) ;
	// Close, start and stop buttons.
	btn_std = new MuiStdBtn (this, 50) ;
	// While idle, the stop button is highlighted; start swaps these colors and the exiting thread
	// swaps them back.
	btn_std.setForeground1 (16, MuiStyle.foreColor) ;
	btn_std.setForeground1 (32, MuiStyle.activityhighlightColor) ;
	can_image = new MuiCanvas() ;
	setMuiDisable() ;
	dox_dir.setLayout (new GridLayout (0, 1)) ;

	swingSetLayout (new BorderLayout()) ;
	swingAdd (BorderLayout.CENTER, can_image) ;
	swingAdd (BorderLayout.SOUTH, new MuiBox1 ("", new MuiFlowPanel (dox_dir, ni_sampley, new Label ("   "), btn_std))) ;

	setSize (550, 350) ;
	// Registers the dialog so that eventFromImageObj can close it on image object events.
	this.imageobj.addVatcher (this) ;

	setDefaultLocation() ;
	setVisible (true) ;
	}


// disposing

public void dispose()
	{
	if (imageobj != null)
		imageobj.removeVatcher (this) ;
	// Any running thread sees this at its next poll and exits on its own.
	abortflag = true ;
	this.imagevorker.setImageContextParms (parms) ;	
	// Keep parms as defaults for later dialogs.
	PIXCIImageWaterfallParms.setKeeper (parms) ;
	super.dispose() ;
	}


protected void finalize() throws Throwable
	{
	abortflag = true ;
	super.finalize() ;
	}


//===========================================================
// DIALOG METHODS
//===========================================================

private void getMuiInput()
	{
	parms.sampley = ((RefInt)ni_sampley.getTheVar()).get() ;
	parms.direction = dox_dir.getTheVar().get() ;
	}


private void setMuiDisable()
	{}


//===========================================================
// EVENT HANDLING
//===========================================================

public void muiAction (Object obj, Object data, Object umsg)
	{
	if (obj instanceof MuiInput)
		getMuiInput() ;
	// Per the case comments, code 2 closes, 16 starts and 32 stops.
	if (obj.equals (btn_std) && data instanceof Integer)
		switch ((Integer) data)
			{
			case 2:		// close
				dispose() ;
				break ;
			case 16:	// start
				synchronized (this)
					{
					// A start pressed while a thread is already running is ignored.
					if (thrd == null)
						{
						abortflag = false ;
						btn_std.setForeground1 (32, MuiStyle.foreColor) ;
						btn_std.setForeground1 (16, MuiStyle.activityhighlightColor) ;
						thrd = new Thread (MuiSystem.theDaemonThreadGroup, this, MuiSystem.theThreadNamePrefix + "-Waterfall") ;
						thrd.setDaemon (true) ;
						thrd.start() ;
						}
					}
				break ;
			case 32:	// stop
				// The thread clears thrd and resets the buttons itself when it notices the flag.
				abortflag = true ;
				break ;
			default:
			}
	}


private int vbTime()
	{
	// run compares successive values of this count so that it draws once per change.
	return pxlib.getVidStatusTimeVcnt (imageobj.getUnitBit(), 16384) ;
	}


//===========================================================
// IMPLEMENTATION
//===========================================================
public void run()
	{
	int timevcnt_last = vbTime() ;
	while (true)
		{
		// Spins with yield until the count changes or an abort is requested.
		while (timevcnt_last == vbTime())
			{
			Thread.yield() ;
			if (abortflag)
				break ;
			}
		timevcnt_last = vbTime() ;
		if (abortflag)
			{
			synchronized (this)
				{
				btn_std.setForeground1 (16, MuiStyle.foreColor) ;
				btn_std.setForeground1 (32, MuiStyle.activityhighlightColor) ;
				thrd = null ;
				}
			return ;
			}

		Jpximage pximage = null ;
		WinHDC hdc = null ;

		try
			{
			// Nothing is drawn while the window is minimized or hidden, but the loop keeps
			// waiting.
			if (WinPeer.IsIconic (gethWnd()))
				continue ;
			if (!WinPeer.IsVisible (gethWnd()))
				continue ;
			if (XXAP.isShutDown())
				return ;

			Dimension can_size = can_image.getSize() ;
			Jpxywindow destvwind = new Jpxywindow (0, 0, can_size.width, can_size.height) ;
			Jpxywindow srcvwind = new Jpxywindow() ;

			hdc = new WinHDC (can_image.gethWnd(), 1, true) ;

			// Fetch the latest raw image.
			pximage = imageobj.getRawPximage (0, imagevorker.getCurrentBuffer()) ;
			// Images of other pixel types are color converted into a new image before use.
			if (pximage.d.pixelhint != 3 &&
				pximage.d.pixelhint != 1 &&
				pximage.d.pixelhint != 17)
				{
				Jpximage pximage_converted = new Jpximage() ;
				pximage_converted.pximage_colorconverter (pximage, 3, 1) ;
				pximage = pximage_converted ;
				}
			// Limits the window to the single row sampley; for example, sampley 10 gives rows 10
			// up to, but not including, 11.
			pximage.wind.nwy = parms.sampley ;
			pximage.wind.sey = parms.sampley+1 ;
			pximage.xwind (pximage.wind, 115) ;

			Jpxipl.pxio8_GDIWaterfall (null, null, pximage, null, 8,
				110, 0, parms.direction == 'b' ? 1 : 0, hdc.getHDC(), destvwind, 1, null) ;
			}	
		catch (JpxerrnoException e)
			{
			ErrLog.post (this, e) ;
			}
		catch (WinPeerException e)
			{
			ErrLog.post (this, e) ;
			}
		finally
			{
			// Frees the device context and the image on every pass, including skipped and failed
			// ones.
			if (hdc != null)
				hdc.free() ;
			if (pximage != null)
				pximage.destruct() ;
			}
		}
	}


//===========================================================
// CALLBACKS
//===========================================================
public void eventFromImageObj (ImageObj imageobj, ImageObjEvent ioe, int events)
	{
	// Closes the dialog when any of these three flag bits is set.
	if ((ioe.flags & (0x100 | 0x800 | 0x40)) != 0)
		dispose() ;
	}


public void eventFromImageViewer (ImageObj obj, ImageVorker imgvkr, ImageObjEvent ioe, int msg)
	{}

}
