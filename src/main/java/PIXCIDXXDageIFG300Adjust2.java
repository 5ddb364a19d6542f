import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/****
 * Adjust panel suitable for Dage MTI IFG300
 *
 ****/


///// class PIXCIDXXDageIFG300Adjust2 ...
class PIXCIDXXDageIFG300Adjust2 extends XCAPCaptureAdjustPanel implements MuiInputee {

	PIXCIDXXDageIFG300State adjstate = null;
	/** camera control **/
	CameraControlRS232 pan_camctrl; 
	String camtitle;
	int submodel;
	MuiCard card;
	MuiCard card0;

/**
 * Same keeper rules as PIXCIDXXDageIFG300Adjust, but with no common panel mode. The window is not
 * given its default location, and hooks always run here.
 */
public  PIXCIDXXDageIFG300Adjust2(MuiFrame frame, Kpxlib pxlib, VideoImageObj imageobj, ImageVorkerVideo imagevorker, int options, int family, String title) {
	super(frame, pxlib, imageobj, imagevorker, true, options);
	this.camtitle = title;
	submodel = family;
	/*** keeper stacks ***/
	/** camera grabber panel state **/
	if ((options & 1) != 0 || PIXCIDXXDageIFG300Parms.keeper.camstate[getUnitID()] == null)
		PIXCIDXXDageIFG300Parms.keeper.camstate[getUnitID()] = new DageMTIIFG300State();
	/*** frame grabber panel state ***/
	if ((options & 1) == 0 && PIXCIDXXDageIFG300Parms.keeper.adjstate[getUnitID()] != null)
		captadjparms = adjstate = (PIXCIDXXDageIFG300State)(PIXCIDXXDageIFG300Parms.keeper.adjstate[getUnitID()].clone());
	else
		captadjparms = adjstate = new PIXCIDXXDageIFG300State();
	/*** rs232 parms ***/
	if ((options & 4) != 0 || PIXCIDXXDageIFG300Parms.keeper.rs232parm[getUnitID()] == null)
		PIXCIDXXDageIFG300Parms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
	/*** camera state ***/
	camstate = (DageMTIIFG300State)PIXCIDXXDageIFG300Parms.keeper.camstate[getUnitID()].clone();
	/*** camera control panel ***/
	// this extends Panel and so is to be placed among components in the main display
	camctrl = pan_camctrl = new DageMTIIFG300Control(this, (DageMTIIFG300State)camstate, PIXCIDXXDageIFG300Parms.keeper.rs232parm[getUnitID()], title, "", "", (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
	/*** make translator ***/
	MoiFrases xlate = new MoiFrases(getClass());

	/*** auto set widget disabled status according to control source ***/
	getMuiInput(null); setMuiDisable(camstate);

	/*** trigger ***/
	MuiBoxN box_trig = new MuiBoxN(xlate, "Trigger", new GridBagLayout(), 3407872);

	/*** resolution card ... ***/
	MuiBoxN box_res = new MuiBoxN(xlate, "Resolution", new GridBagLayout(), 3407872);
	// The two AOI buttons stack in one column, with vertical insets only above the first.
	AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1,	GridBagConstraints.EAST,	GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1,	GridBagConstraints.EAST,	GridBagConstraints.HORIZONTAL, btn_aoisub);
	card0 = new MuiCard(393216);
	card0.addCard(xlate, "Buf", "Capt Buf", box_bufs);
	card0.addCard(xlate, "Res", "Capt Res", box_res);
	card = new MuiCard(1310720);
	card.addCard(xlate, "Capt", new MuiBox1(xlate, "Capture", new MuiBorderPanel(null, null, card0, null, box_live)));
	card.addCard(xlate, "Preset", pan_saved);
	/*** place components ***/
	// place the camera control panel
	swingSetLayout(new BorderLayout());
	swingAdd("Center", new MuiBox1(title, new MuiBorderPanel(null, pan_camctrl, null, null, null)));
	swingAdd("West", new MuiBox1(imageobj == null ? pxlib.getBoardName() : pxlib.modelName(pxlib.getConfModel(imageobj.getUnitID()), true), card));
	// finish it
	pack(); setVisible(true);
	/*** startup hooks ***/
	super.setHooks();
	}


// window menu implements to dispose of stuff and take an exit
public void dispose() {

	/*** keeper stuff ***/
	// state associated to grabber
	if (pan_camctrl != null) {
		try {
			// If the control returns a state of another type, the kept camera state is left as it
			// was.
			PIXCIDXXDageIFG300Parms.keeper.camstate[getUnitID()] = (DageMTIIFG300State)pan_camctrl.getCameraState();
		} catch (ClassCastException e) {}
		// Values are read from the control before it is disposed just below.
		PIXCIDXXDageIFG300Parms.keeper.rs232parm[getUnitID()] = (RS232SerialControlParms)pan_camctrl.getRS232Parms();
		// Stored as a clone, not the live adjstate object.
		PIXCIDXXDageIFG300Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXDageIFG300State)adjstate.clone();
	}
	// dispose of the camera control panel
	if (pan_camctrl != null) pan_camctrl.dispose();

	// base class method
	super.dispose();
}

public static int getAdjustPanelType() {
	return TYPECAMERACUSTOM;
	}

///// MuiInputee protocol ...

	// these routines wrap calls to the associated methods in the superclass
	void getMuiInput(Object src) {
		// acquire widget values and store into class variables
		super.getMuiInput(src);
	}
	void setMuiInput() {
		super.setMuiInput();
	}
	
	// subprotocols invoked in collaboration with superclass
	
	void formatToCameraAndWidgets(CameraState _cstate, Kpxvidstate _fstate) {
		super.formatToCameraAndWidgets(_cstate, _fstate);
	}
	
	void cameraToFormatAndWidgets(CameraState _cstate, Kpxvidstate _fstate) {
		super.cameraToFormatAndWidgets(_cstate, _fstate);
	}
	
	void widgetsToCameraAndFormat(CameraState _camstate, Kpxvidstate _fmtstate, Object src) {
		super.widgetsToCameraAndFormat(_camstate, _fmtstate, src);
	}
	
	void setMuiDisable(CameraState _cstate, Kpxvidstate _fmtstate) {
		super.setMuiDisable(_cstate, _fmtstate);
	}

	/**
	 * Empty, so no constraints are applied.
	 */
	void setMuiConstraints(CameraState _cstate, Kpxvidstate _fmtstate) {
	}
		
///// MuiActionRunsDeep protocol

public void muiAction(Object src, Object arg, Object extra) {
	// The block always breaks, so super.muiAction1 sees every action after widget values are read.
	do {
		if (src instanceof MuiInput) {
			getMuiInput(src);
		}
		break;
	} while (false);
	super.muiAction1(src, arg);
}


}
