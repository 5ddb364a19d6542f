import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Observable;
import java.util.Observer;

/** Box containing tabs for video resolution, video mode and custom format and image settings.
 Listen to changes made to <code>Kpxlib</code>, and respond to Apply, OK and Cancel.
*/
class FWLIBVideoSetupDialog extends MuiDialog implements MuiInputee,  Observer {

	/** PIXCI library instance. */
	Kpxlib pxlib;

	/** Video source object. */
	VideoImageObj imageobj;

	/** Unit id. */
	int unit;

	/** Std buttons. */
	MuiStdBtn btn_std;
 
	/** Format Panel. */
	KpxvidformatPanel pck_pxvidformat;
 
	/** Image Panel. */
	KpxvidimagePanel pck_pxvidimage;
 
	/** Controller Resolution Panel. */
	KpxvidresPanel pck_pxvidres;
 
	/** Controller Mode Panel. */
	KpxvidmodePanel pck_pxvidmode;

	/** Local copy of the video state. */
	Kpxvidstate vidstate = new Kpxvidstate();

	/** Optional camera info panel. */
	Component pan_camera;

	/** Warning shown when the Custom tab is selected. */
	Frase mesgCustom;

	/**
	 * Constructor connects the {@link FWLIBVideoSetupDialog} to the parent Frame, title and flags, its panels, std buttons, and configures its
	 * interface.
	 */
	public FWLIBVideoSetupDialog(MuiFrame a_frame,  MuiInputee a_inputee,  Kpxlib a_pxlib,  VideoImageObj a_imageobj) throws JpxerrnoException {
		super (a_frame, a_inputee, a_imageobj.getName() + " " + "Video Setup", false, 100);
		MoiFrases moi = new MoiFrases(getClass());
		setNameTitleSpc(a_imageobj.getName(), moi, "Video Setup");
		pxlib = a_pxlib;
		imageobj = a_imageobj;
		unit = imageobj.getUnitID();

		mesgCustom = moi.fxyz("The Video Setup 'Custom' settings are not intended for casual experimentation!  The operator must select settings which are consistent with the known features of the {0}, rather than trying various settings to determine or extend the capabilities of the {0}.  Invalid settings may not be corrected and will adversely affect functionality of the {0}!");
		// Reading and apply() use the same id, 31232 plus getDefineState(), so applied changes go
		// back to the state that was read.
		pxlib.getState(0, 31232 + imageobj.getDefineState(), vidstate);
		// The panels are built on parts of vidstate. muiAction later replaces those parts, and
		// updateVar pushes them back.
		pck_pxvidformat = new KpxvidformatPanel(this, vidstate.vidformat);
		pck_pxvidimage = new KpxvidimagePanel(this, vidstate.vidimage);
		pck_pxvidres = new KpxvidresPanel(this, vidstate.vidres, vidstate.vidformat ,"");
		pck_pxvidmode = new KpxvidmodePanel(this, vidstate.vidmode, vidstate.vidformat);
		btn_std = new MuiStdBtn(this, 11);

		MuiCard tab = new MuiCard(this);
		MuiCard tab2 = new MuiCard();
		tab.addCard(moi, "Video Resolution", new MuiScrollPanel(pck_pxvidres));
		tab.addCard(moi, "Video Mode", new MuiScrollPanel(pck_pxvidmode));
		tab.addCard(moi, "Custom", tab2);
			tab2.addCard(moi, "Limits & Format", pck_pxvidformat);
			tab2.addCard(moi, "Image & Corrections", pck_pxvidimage);
			if (pan_camera != null)
				tab2.addCard(moi, "Camera Info", new MuiScrollPanel(pan_camera));

		swingSetLayout(new BorderLayout());
		swingAdd("Center", tab);
		swingAdd("South", btn_std);

        pack();
		setDefaultLocation();
        setVisible(true);

		pxlib.addObserver(this);

		return ;
	}

	/** MuiInputee interface method. callbacks for user input. */
	public synchronized void muiAction(Object src,  Object dat,  Object aux) {
		// Only format, resolution and xcsv2format are taken from a whole state. Its other parts
		// stay as they are.
		if (dat instanceof Kpxvidstate) {
			vidstate.vidformat = ((Kpxvidstate)dat).vidformat;
			vidstate.vidres = ((Kpxvidstate)dat).vidres;
			vidstate.xcsv2format = ((Kpxvidstate)dat).xcsv2format;

			// After each edit the library corrects the whole state, and every panel is refreshed
			// so dependent fields agree.
			normalize();
			updateVar();
		}
		else if (dat instanceof Kpxvidformat) {
			vidstate.vidformat = (Kpxvidformat)dat;

			normalize();
			updateVar();
		}
		else if (dat instanceof Kpxvidimage) {
			vidstate.vidimage = (Kpxvidimage)dat;

			normalize();
			updateVar();
		}
		else if (dat instanceof Kpxvidres) {
			vidstate.vidres = (Kpxvidres)dat;

			normalize();
			updateVar();
		}
		else if (dat instanceof Kpxvidmode) {
			vidstate.vidmode = (Kpxvidmode)dat;

			normalize();
			updateVar();
		}
		else if (dat instanceof Kxcsv2format) {
			vidstate.xcsv2format = (Kxcsv2format)dat;

			normalize();
			updateVar();
		}
		else if (dat instanceof Kxcsv2mode) {
			vidstate.xcsv2mode = (Kxcsv2mode)dat;

			normalize();
			updateVar();
		}
		else if (dat instanceof Kxcdxxformat) {
			vidstate.xcdxxformat = (Kxcdxxformat)dat;

			normalize();
			updateVar();
		}

		// The warning is posted each time the Custom tab is selected, not only the first time.
		if (src instanceof MuiCard && ((dat instanceof String) && ((String)dat).equals("Custom"))) {
			ErrLog.postWarningStory(0, this, Frase.format(mesgCustom, new Frase(pxlib.getBoardNameAndNoun())));
		}

		else if (src.equals(btn_std) && ((dat instanceof Integer))) {
			// Code 1 applies. Code 8 applies, then closes. Code 2 closes without applying. Any
			// other code is ignored.
			switch (((Integer)dat).intValue()) {
				case 1 :
					apply();
					break;
				case 8 :
 					apply();
					dispose();
					break;
				case 2 :
					dispose();
					break;
				default :
					break;
			}
		}
	}

	/** Push the local video state into the panels. */
	private void updateVar() {
		// The null checks keep a refresh from failing if a panel was not created.
		if (pck_pxvidformat != null) {
			pck_pxvidformat.setVar(vidstate.vidformat);
		}
		if (pck_pxvidimage != null) {
			pck_pxvidimage.setVar(vidstate.vidimage);
		}
		if (pck_pxvidres != null) {
			pck_pxvidres.setVar(vidstate.vidformat, vidstate.vidres);
		}
		if (pck_pxvidmode != null) {
			pck_pxvidmode.setVar(vidstate.vidformat, vidstate.vidmode);
		}
	}

	/** Let the library correct the local video state. */
	private void normalize() {
		try {
			// On an error it is logged, and the callers still refresh the panels with vidstate as
			// it stands.
			pxlib.fixxStateCopy(0, 0, vidstate);
		}
		catch (JpxerrnoException ee) {
			ErrLog.post(this, ee);
		}
	}

	/** Apply changes. */
	private void apply() {
		try {
			// The state is defined before the video config uses the same id. Reversing the two
			// would configure from the previous state.
			pxlib.defineState(0, 31232 + imageobj.getDefineState(), vidstate);
			pxlib.setVideoConfig(imageobj.getVideoControlMap(), 0, 31232 + imageobj.getDefineState(), null);

			updateVar();
			pxlib.setChanged();
			// This dialog observes pxlib too, but it acts only on "close", so this notice does not
			// loop back here.
			pxlib.notifyObservers("formatChanged");

			// Every unit's image object is reconfigured, not only this dialog's unit.
			for (int ii=0; ii < pxlib.nUnits(); ii += 1) {
				if (pxlib.getImageObj(ii).isReconfigureNeeded() == false) {
				}
				pxlib.getImageObj(ii).reconfigure();
			}
		}
		catch (JpxerrnoException ee) {
			ErrLog.post(this, ee);
		}
	}

	/** Destroy ourself on death knell. */
	public void update(Observable what,  Object why) {
		// Only a "close" notice from pxlib closes the dialog. Every other notice is ignored.
		if ((what == pxlib) && ((why instanceof String) && ((String)why).equals("close")))
			dispose();
	}

	/** Clean up. */
	public void dispose() {
		// Deregister first so no notice reaches a dialog being disposed.
		pxlib.deleteObserver(this);
		super.dispose();
	}

}
