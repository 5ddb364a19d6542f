import java.awt.BorderLayout;
import java.util.Vector;

class PIXCIRGBMergeDialog extends MuiDialog
			  implements MuiInputee, ImageVatcher {

// Data objects.
	MuiFrame frame;
	Object objtoken;
	Object livetoken;
	VideoImageObj xcio;
	ImageVorkerVideo xciv;
	PIXCIRGBMergeImageObj mrgio;
	PIXCIImageRGBMergeParms parms;
	Kpxlib pxlib;

// GUI objects.
	Frase mesgLiveUse;
	Frase mesgObjUse;
	Frase mesgMustBeMono;
	Frase mesgMustHaveNBuffers;

	PIXCIRGBMergeAdjustPanel pan_mrg;

	static String mesgRGBMerge = new MoiFrases("PIXCIRGBMergeDialog").error("RGB Merge");

// Constructor.
public PIXCIRGBMergeDialog (MuiFrame frame,
		 Kpxlib pxlib,
		 VideoImageObj xcio,
		 ImageVorkerVideo xciv,
		 PIXCIRGBMergeImageObj mrgio,
		 PIXCIImageRGBMergeParms parms1)
{
	super(frame, xcio.getName() + eTcs() + "RGB Merge", false, 100);

	MoiFrases mfrs = new MoiFrases(getClass());
	setNameTitleTcs(xcio.getName(), mfrs, "RGB Merge");

// Assign new data objects.
	this.frame = frame;
	this.pxlib = pxlib;
	this.xcio = xcio;
	this.xciv = xciv;

// Make messages.
	mesgLiveUse = mfrs.ferror("Video is under another feature's control.");
	mesgObjUse = mfrs.ferror("Processed imagery is under another feature's control.");
	mesgMustBeMono = mfrs.ferror("Feature only works with monochrome frame buffers.");
	mesgMustHaveNBuffers = mfrs.ferror("Feature requires that {0} frame buffers be configured.");

// Get system context.
	Jpxyzwindow dim = xcio.getImdim3();
	Jpximagedata data = xcio.getImageData();

// Assign merge parms object.
// Use caller's parms object if provided.
// Or use one found on the system.
	if(parms1 != null) {
		parms = parms1;
	} else {
		parms = PIXCIImageRGBMergeParms.
			   getKeeperCopy();
	}

// Fix illegal values.
	if(parms.xo4iwtx != dim.sex ||
	   parms.yo4iwty != dim.sey)
	{
		parms.xoffset[2] = parms.xoffset[1] = parms.xoffset[0] = 0;
		parms.yoffset[2] = parms.yoffset[1] = parms.yoffset[0] = 0;
		parms.xo4iwtx = dim.sex;
		parms.yo4iwty = dim.sey;
	}

// CViewStyle has only one style.
	if(XXAP.isCViewStyle()) {
		parms.windowStyle = '1';
	}

// Check if suited to RGB merge.
	if(data.pixies != 1) {
		ErrLog.postError(this, mesgMustBeMono);
		dispose();
		throw new IllegalStateException();
	}

	if(dim.sez < 3) {
		ErrLog.postError(this, Frase.format(mesgMustHaveNBuffers, new Frase("3")));
		dispose();
		throw new IllegalStateException();
	}

// Auth.
	if(XXAP.isXXAPStyle() ||
	   XXAP.isICASStyle() ||
	   XXAP.isWatchGuardStyle())
	{
		if(XxapIpr.isDemoMode(true, 8, mesgRGBMerge) ||
		   XxapIpr.isLiteMode(true, 8, mesgRGBMerge))
		{
		}
	}

// Build active object.
	try {
		this.mrgio = mrgio;
		// A caller's merge object is reused; otherwise one is built matching the source's size,
		// pixel type and bits used.
		if(this.mrgio == null) {
			this.mrgio = new PIXCIRGBMergeImageObj(frame,
				     parms,
				     pxlib,
				     this,
				     xcio,
				     xciv,
				     xcio.getName() + eTcs() + "RGB Merge",
				     xcio.getDescription() + eTcs() + "RGB Merge",
				     data.pixietype,
				     new Jpxy(dim.sex, dim.sey),
				     data.i_bitsused,
				     xciv.getDefaultAspectRatio());
		}

// Okay to save.
		this.mrgio.setAsPublic();

	}
	catch(JpxerrnoException e0) {
		ErrLog.post(this, e0);
		dispose();
		throw new IllegalStateException();
	}

// Init layout.
	swingSetLayout(new BorderLayout());

// Demand attention.
	xcio.addVatcher(this);
	this.mrgio.addVatcher(this);

// Update image viewer display.
	if(parms.on == 0) {
		parms.windowStyle = '1';
	}
	setNewStyle(parms.windowStyle);
}

public void dispose ()
{
	if(xcio != null) {
		xcio.removeVatcher(this);
	}

	disconnect();

	if(mrgio != null) {
		mrgio.removeVatcher(this);
		mrgio.destruct();
	}

// Give it back.
	if(xciv != null) {
		xciv.setImageContextParms(parms);
	}

// Assign keeper copy.
	PIXCIImageRGBMergeParms.setKeeper(parms);

	super.dispose();
}

void reconnect ()
{
	// Releasing any held tokens first keeps repeated reconnects from stacking installs.
	disconnect();

	PIXCIRGBMergeAdjustPanel tpan = pan_mrg;
	synchronized(this) {
		if(objtoken == null) {
			objtoken = xcio.setAlternateImage(mrgio);
		}
	}

// See if got the spot.
	if(objtoken == null) {
		ErrLog.postError(this, mesgObjUse);
		disconnect();
		parms.on = 0;
		if(tpan != null) {
			tpan.setMuiInput();
			tpan.setDisable();
		}
		return;
	}
	xcio.reconfigure();

// Custom captury controller.
	synchronized(this) {
		if(livetoken == null) {
			// The custom video control is only claimed after the alternate image was won. Failure
			// releases the image again through disconnect.
			livetoken = xciv.setCustomVideoControl(
				     new VideoControl(pxlib, xcio, xciv, false));
		}
	}

// See if won.
	if(livetoken == null) {
		ErrLog.postError(this, mesgLiveUse);
		disconnect();
		parms.on = 0;
		if(tpan != null) {
			tpan.setMuiInput();
			tpan.setDisable();
		}
		return;
	}

// Finish it.
	if(tpan != null) {
		tpan.setDisable();
	}
}

void disconnect ()
{
	PIXCIRGBMergeAdjustPanel tpan = pan_mrg;

// Uninstall alternate object if we are using it.
	if(xcio != null &&
	   objtoken != null)
	{
		synchronized(this) {
			if(objtoken != null) {
				xcio.cancelAlternateImage(objtoken);
				objtoken = null;
			}
		}
		xcio.reconfigure();
	}

// Release live video lock.
	if(xciv != null) {
		synchronized(this) {
			if(livetoken != null) {
				xciv.setDefaultVideoControl(livetoken);
				livetoken = null;
			}
		}
	}

// Finish it.
	if(tpan != null) {
		tpan.setDisable();
	}
}

public void muiAction (Object source, Object a, Object b)
{
}

public void show ()
{
// Must be style 1.
	if(parms.windowStyle != '1') {
		setNewStyle('1');
	}

// Now open it.
	super.show();
}

/*

	Event interface implementations.

*/

// Process ImageObj updates.
public void eventFromImageObj (ImageObj obj, ImageObjEvent ev, int data)
{
	if((ev.flags & 0x100) != 0) {
		dispose();
		if(mrgio != null) {
			mrgio.destruct();
		}
		return;
	}

	if((ev.flags & (2 | 1 | 4)) != 0)
	{
	}
}

// Process ImageViewer updates.
public void eventFromImageViewer (ImageObj obj, ImageVorker iv, ImageObjEvent ev, int data)
{
}

/*

	Nested class.
	Custom video controller.

*/

// Control buttons.
class VideoControl extends PXLIBDS2VideoControl {

// Constructor.
public VideoControl (Kpxlib pxlib, VideoImageObj im, ImageVorkerVideo imv, boolean doAutoStart)
{
	super(pxlib, im, imv, doAutoStart);
}

/**
 * Generic viewer controls see every capture button as inactive. The adjust panel gets the real
 * states from super in sendVideoControlStateChanged.
 */
public boolean areLiveButtonsActive ()
{
	return(false);
}

public boolean areSnapButtonsActive ()
{
	return(false);
}

public boolean areBufferButtonsActive ()
{
	return(false);
}

public boolean areLiveModesSupported ()
{
	return(false);
}

public boolean areSnapModesSupported ()
{
	return(false);
}

protected void sendVideoControlStateChanged ()
{
// Update control panel.
	PIXCIRGBMergeAdjustPanel tpan = PIXCIRGBMergeDialog.this.pan_mrg;
	if(tpan != null) {
		tpan.videoControlStateChanged(super.areSnapButtonsActive(),
			     super.areLiveButtonsActive(),
			     super.areBufferButtonsActive(),
			     super.isCapturing(),
			     super.isCaptureQueued(),
			     super.isLive(),
			     super.areSnapModesSupported(),
			     super.areLiveModesSupported());
	}

// Notify our process that video control has changed.
	PIXCIRGBMergeDialog.this.xcio.notifyImageViewerUpdate(
		     imagevorker,
		     new ImageObjEvent(1024,
			     (long)0,
			     liveMode),
		     0);
}

}

/*

	Set new style.

*/

void setNewStyle (int style)
{
// Nuzzle alternate image off standardized real estate.
	if(style == '2') {
		// Style 2 releases the alternate image and hides the dialog, showing the merge in its own
		// viewer. The panel is disposed and pan_mrg nulled, so style 1 rebuilds it.
		disconnect();
		setVisible(false);

		parms.windowStyle = '2';
		mrgio.makeVorker(frame, (ImageViewer1Parms)xciv.getParms(),
					"InheritParentAspect");

		PIXCIRGBMergeAdjustPanel tpan = pan_mrg;
		if(tpan != null) {
			removeAll();
			tpan.dispose();
			pan_mrg = null;
		}
	}

// Cover up alternate image so we don't clobber the originating image.
	if(style == '1') {
// Get internal viewers.
		Vector v = (Vector)mrgio.vorkerlist.clone();
		for(int i = 0; i < v.size(); i++) {
			ImageVorker iv = (ImageVorker)v.elementAt(i);
			if(iv instanceof PIXCIRGBMergeImageViewer) {
				((PIXCIRGBMergeImageViewer)iv).disposeAndKeepImageObj();
			}
		}
		mrgio.notifyImageObjUpdate(new ImageObjEvent(2048, 0, 0), 1);

		parms.windowStyle = '1';

		// The panel is built only once per style-1 session; merging is resumed only if parms.on is
		// set.
		if(pan_mrg == null) {
			pan_mrg = new PIXCIRGBMergeAdjustPanel(this,
								       mrgio,
								       null,
								       xcio,
								       xciv,
								       parms,
								       true);
			add("North", pan_mrg);
			pack();
		}
		if(parms.on != 0) {
			reconnect();
		}
		super.show();
	}
}

}
