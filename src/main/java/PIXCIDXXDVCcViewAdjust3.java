import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Label;
import java.io.File;

/****
 * adjust panel for the DVCcView camera, with camera control
 * via CamLink serial or RS232
 *
 ****/

///// class PIXCIDXXDVCcViewAdjust3 ...
class PIXCIDXXDVCcViewAdjust3 extends PIXCIDXXDVC1300Adjust3
	implements MuiInputee
	, PIXCITwainSourceryListener
{

	/*** site wide twain dialog, while connected ***/
	PIXCITwainSourceryDialog dlg_sourcery = null;
	/*** other components ***/
	MuiFlip flip_live;

/**
 * Builds on the DVC1300 panel, then throws away the components the superclass placed and shows
 * only a DVCcViewControl2 panel. Options bit 1 discards any camera state kept for this unit.
 */
public PIXCIDXXDVCcViewAdjust3(MuiFrame frame, Kpxlib pxlib, VideoImageObj imageobj, ImageVorkerVideo imagevorker, int options, int family, String title) {
	super(true, frame, pxlib, imageobj, imagevorker, options, colorModelOf(pxlib.getFamily(), 5, family), title);
	/*** check if state needs to be initialized ***/
	if ((options & 1) != 0
	    || keeper.camcvstate[getUnitID()] == null
	) {
		// A new state is made when bit 1 is set or nothing is kept yet for this unit. The panel
		// then edits a clone, not the kept object.
		keeper.camcvstate[getUnitID()] = new DVCcViewState(camPanelModelToName(pxlib.getFamily(), 5, family));
	}
	/*** camera state ***/
	camstate = (DVCcViewState)keeper.camcvstate[getUnitID()].clone();
	/*** clear the components placed by the superclass ***/
	removeAll();

	/*** rebuild the camera control panel ***/
	// before replacing old pan_camctrl, check if there is an old pan_camctrl to dispose!
	if (pan_camctrl instanceof DVC1300Control2) {
		// The superclass may already have built a DVC1300Control2 or DVC1300Control3. It is
		// disposed here, before pan_camctrl is replaced, so it is not left running unreferenced.
		DVC1300Control2 pc = (DVC1300Control2)pan_camctrl;
		pc.dispose();
	}
	if (pan_camctrl instanceof DVC1300Control3) {
		DVC1300Control3 pc = (DVC1300Control3)pan_camctrl;
		pc.dispose();
	}

	/*** live mode pseudonym ***/
	flip_live = new MuiFlip();
	// The keys "L", "S" and " " must match the strings passed to setFlip in
	// videoControlStateChanged.
	flip_live.add("L", btn_liveunlive);
	flip_live.add("S", btn_snapreset);
	flip_live.add(" ", new Label(""));	// blank
	/*** auto gain control panel ***/
	if (pan_agc != null) pan_agc.dispose();
	/** create the camera panel **/
	if(isCamLink(pxlib.getFamily(), 5, family))	// CamLink
		{
		// The CamLink variant talks through a serial control on the image object's unit, or on
		// unit 0 when there is no image object. The AGC panel gets the same camlinkparm entry.
		DVCcViewControl2 pc232 =
			new DVCcViewControl2(this, (DVCcViewState)camstate, keeper.camlinkparm[getUnitID()], title,
			camPanelModelToName(pxlib.getFamily(), 5, family),
			new KxclibCamLinkSerialControl(pxlib, imageobj != null ? imageobj.getUnitID() : 0),
			"NoTrigger,NoPDI",
			btn_aoiall, btn_aoisub, flip_live, XXAP.getSettingsDir(),
			0
	      );
		// The one control is stored in three fields. showAndTell, dispose and the sourcery
		// callbacks reach it through pan_camctrl.
		pan_camctrl232 = pc232;
		pan_camctrl = pc232;
		camctrl = pc232;
		pan_agc = new PIXCIDXXDVCAGCPanel(this, (DVCcViewState)camstate, (DVCcViewControl2)pan_camctrl,
			keeper.agcparm[getUnitID()],
			keeper.camlinkparm[getUnitID()]
		);
	}
	else // RS232 only
	{
		// The RS232 variant passes null for the CamLink control and uses rs232parm for both the
		// control and the AGC panel.
		DVCcViewControl2 pc232 =
			new DVCcViewControl2(this, (DVCcViewState)camstate, keeper.rs232parm[getUnitID()], title,
			camPanelModelToName(pxlib.getFamily(), 5, family),
			null,
			"NoTrigger,NoPDI",
			btn_aoiall, btn_aoisub, flip_live, XXAP.getSettingsDir(),
			0
	      );
		pan_camctrl232 = pc232;
		pan_camctrl = pc232;
		camctrl = pc232;
		pan_agc = new PIXCIDXXDVCAGCPanel(this, (DVCcViewState)camstate, (DVCcViewControl2)pan_camctrl,
			keeper.agcparm[getUnitID()],
			keeper.rs232parm[getUnitID()]
		);
	}
	/** place the camera panel **/
	swingSetLayout(new BorderLayout());
	swingAdd("Center", pan_camctrl232);

	// Runs last, because showAndTell reads pan_camctrl and pan_agc.
	showAndTell();
	}

/**
 * Packs before placing, and installs hooks only once the window is visible. The sourcery listener
 * registered here is removed in dispose.
 */
protected void showAndTell() {
	// display this assembly
	pack();
	setDefaultLocation();
	setVisible(true);
	super.setHooks();
	// enable agc if in auto brightness mode
	if (((DVCcViewState)((DVCcViewControl2)pan_camctrl).getState()).autobrite != 0) pan_agc.setOnOff(true);
	/*** site wide twain dialog support ***/
	PIXCITwainSourceryDialog.addSourceryListener(this);
	}

//// PIXCITwainSourceryListener subscriptions ...

public void sourceryConnected(PIXCITwainSourceryDialog dlg, int connectdevice) {
	// Kept so that Acquire and Cancel clicks can be forwarded. Null means no dialog is connected.
	dlg_sourcery = dlg;
	if (pan_camctrl instanceof DVCcViewControl2)
		((DVCcViewControl2)pan_camctrl).sourceryConnected(connectdevice);
	}

public void sourceryDisconnected(PIXCITwainSourceryDialog dlg) {
	if (pan_camctrl instanceof DVCcViewControl2)
		((DVCcViewControl2)pan_camctrl).sourceryDisconnected();
	// Cleared after the control is told, so clicks made from here on are ignored.
	dlg_sourcery = null;
	}

	/**** payoff methods go here ****/

// switch the image resize mode when the pixel aspect ratio changes

void cameraToFormatAndWidgets(CameraState _camstate, Kpxvidstate _fmt) {
	// state must be a DVCcViewState
	DVCcViewState cvstate = (DVCcViewState)_camstate;
	// remember previous format
	Kpxvidstate oldfmt = (Kpxvidstate)_fmt.clone();
	// base class call
	super.cameraToFormatAndWidgets(_camstate, _fmt);
	// compute previous and current pixel formats
	double rw84 = 0.0, rw84old = 0.0, rh84 = 0.0, rh84old = 0.0;
	// oldfmt was cloned before the superclass call, so each pair compares the format before and
	// after it. A zero denominator yields 0.0. Example: width 4/3 and height 1/1 give rw84 1.333,
	// rh84 1.0, ar 1.333.
	rw84 = _fmt.vidformat.pixelwidth[1] != 0 ? ((double)_fmt.vidformat.pixelwidth[0] / _fmt.vidformat.pixelwidth[1]) : 0.0;
	rw84old = oldfmt.vidformat.pixelwidth[1] != 0 ? ((double)oldfmt.vidformat.pixelwidth[0] / oldfmt.vidformat.pixelwidth[1]) : 0.0;
	rh84 = _fmt.vidformat.pixelheight[1] != 0 ? ((double)_fmt.vidformat.pixelheight[0] / _fmt.vidformat.pixelheight[1]) : 0.0;
	rh84old = oldfmt.vidformat.pixelheight[1] != 0 ? ((double)oldfmt.vidformat.pixelheight[0] / oldfmt.vidformat.pixelheight[1]) : 0.0;
	double ar = 0.0, arold = 0.0;
	ar = rh84 != 0 ? (rw84 / rh84) : 0.0;
	arold = rh84old != 0 ? (rw84old / rh84old) : 0.0;
	// The resize mode changes only when the aspect ratio changes. Square pixels (rw84 == rh84)
	// pick 49, anything else picks 97.
	if (ar != arold) {
		if (imagevorker != null) {
			if (rw84 == rh84) imagevorker.setResizeMode(49);
			else imagevorker.setResizeMode(97);
		}
	}
}

// window menu implements to dispose of stuff and take an exit

public void dispose() {
	// The control and the listener are released before super.dispose.
	if (pan_camctrl instanceof DVCcViewControl2) {
		((DVCcViewControl2)pan_camctrl).dispose();
	}
	/*** site wide twain dialog support ***/
	PIXCITwainSourceryDialog.removeSourceryListener(this);
	super.dispose();
}

public static int getAdjustPanelType() {
	return TYPECAMERACUSTOM;
}

// handle button, list and input actions

public void muiAction(Object src, Object arg, Object arg2) {

// clicks
	if (src instanceof MuiButton && arg instanceof String) {
		String label = (String)arg;
		do {
			// Every matched label returns, so Acquire, Cancel, "?" and white balance clicks never
			// reach super.muiAction1. Other labels fall through.
			if (label.equals("Acquire")) {
				// user has clicked at Acquire button
				// inflict action on sourcery if exists
				PIXCITwainSourceryDialog dlg = dlg_sourcery;
				// Read once into a local, so the check and the call use the same reference even if
				// sourceryDisconnected clears the field in between.
				if (dlg != null) {
					dlg.commandAcquire();
					}
				return;
			}
			if (label.equals("Cancel")) {
				// user has clicked at Cancel button
				// inflict action on sourcery if exists
				PIXCITwainSourceryDialog dlg = dlg_sourcery;
				if (dlg != null) {
					dlg.commandCancel();
					}
				return;
			}
	if (label.equals("?")) {
		// user has clicked at Help button
		JEditorX.browseHTML(this, XXAP.theMainFrameApparent, XXAP.getHelpPath("CVIEW" + File.separator + "INDEX.HTM"));
		return;
	}
	// white balance buttons
	if (label.equals("White Balance") || label.equals("White Bal.")) {
		if (pan_whitebalance2 != null) {
			pan_whitebalance2.doLightBalance(((MuiButton)src).getLabel());
		}
		return;
	}
		} while (false);

	}

// limited choice list
	if (src instanceof MuiLostInput && arg instanceof String) {
	// Zero means the name was not recognized and the click is ignored. Color models switch to
	// pixel format 67, others to 1. Both paths return without passing the original src on.
	int model = camPanelNameToModel((String)arg, submodel);
		if (model != 0) { // if zero, is unusual, take no action
		submodel = model;
		// change of camera model results in use of a new pixel format
		adjstate.cameraAndPixelFormat = isColor(pxlib.getFamily(), 5, submodel) ? 67 : 1;
		super.muiAction1(lst_cameramodel, null);
	}
	return;
	}

// state restore
	if (arg instanceof DVCcViewState) {
		// user has selected a specific state
		DVCcViewState newstate = (DVCcViewState)arg;
		// when autobrite is on, switch on agc control panel to track it
		pan_agc.setOnOff(newstate.autobrite != 0);
	}

// mui boxes
	if (src instanceof MuiInput) {
		getMuiInput(src);
	}

	super.muiAction1(src, arg);
}

// this routine overrides that in the superclass
	protected void videoControlStateChanged(boolean isAquire,boolean didFrameCount,boolean didCycleCount,boolean isCollecting,boolean isShow,
		boolean isLive,boolean wasSnap,boolean wasLive)
	{
	// nothing to do without a video image object and vorker
	if (imageobj == null || imagevorker == null) {
		// Without an image object or vorker, neither the superclass nor the buttons are updated.
		return;
	}

	super.videoControlStateChanged(isAquire, didFrameCount, didCycleCount, isCollecting, isShow, isLive, wasSnap, wasLive);

	// implement LIVE/unLIVE prompt on snap/live button
	if (btn_liveunlive != null) {
		Color e = btn_liveunlive.getBackground();
		Color n = isLive ? Color.green.brighter() : Color.red.brighter();
		// Background is set only when it differs, and a null background is left alone.
		if (!(e == null || e.equals(n))) btn_liveunlive.setBackground(n);
	}
	// implement SNAP/reSET prompt on reset/snap button
	if (btn_snapreset != null) {
		Color e = btn_snapreset.getBackground();
		Color n = isAquire ? Color.red.brighter() : Color.green.brighter();
		if (!(e == null || e.equals(n))) btn_snapreset.setBackground(n);
	}
			// implement live/S/space prompt on live/snap/space button
			if (flip_live != null) flip_live.setFlip(wasLive ? "L" : wasSnap ? "S" : " ");
	super.videoControlStateChanged(isAquire, didFrameCount, didCycleCount, isCollecting, isShow, isLive, wasSnap, wasLive);
		}

	/*** methods for VideoAdjustPanels wishing to spec an initial buffer context ***/

protected void aoiWarningMessage() {
	// no AOI warning for this camera
	return;
	}

/**
 * Old buffers are zeroed only when live video is not running.
 */
protected void formatToClearBuffer(int initialbufcontext, int unitid) {
	// zero old buffers
	// unless doing live video
	ImageVorkerVideoControl vioctrl = imagevorker.getVideoControl();
	if (vioctrl != null && vioctrl.isLive()) return;
	super.zeroBuffer(null, initialbufcontext);
	}

}
