/**
 * Submodel information dialog for Firewire devices.
 */
class FWLIBSubmodelInfoDialog extends XXLIBSubmodelInfoDialog
	implements MuiInputee,  MuiTableData {

	/** Constructor. */
	public FWLIBSubmodelInfoDialog(MuiFrame base,  MuiInputee muia) {
		// Info is taken from the offline library, so no device needs to be open.
		super (base, muia, Kfwlib.fwlibsOffline);
	}

	// Story text access.............................................................................

	/** Board code; none for Firewire devices. */
	protected String boardCode(int model,  int submodel) {
		// An empty string means the item does not apply to Firewire devices.
		return "";
	}

	protected String submodelURL(int model,  int submodel,  int subformat) {
		return FWLIB.submodelURL(model, submodel, subformat);
	}

	protected String ordercodeURL(int model,  int submodel) {
		return "";
	}

	protected String camOrdercodeURL(int model,  int submodel) {
		return "";
	}

	protected String epixURL() {
		return "www.epixinc.com";
	}

	protected String modelURL(int model,  int submodel) {
		return "";
	}

	protected String softwareURL(int submodel) {
		return "";
	}

	protected String[] softwareURLs(int model) {
		return new String[] {};
	}

	protected String softwareName(int submodel) {
		return "";
	}

	protected String[] softwareNames(int model) {
		return new String[] {};
	}

	protected String modelBusName(int model) {
		return "Firewire";
	}

	/** Get model name. */
	protected String modelName(int model,  int board,  boolean more) {
		return FWLIB.modelName(model);
	}

	/** Get model name. */
	protected String modelName(int model,  int submodel,  boolean decorated,  boolean long_) {
		return FWLIB.modelName(model);
	}

	/** Get model name. */
	protected String modelName(int model,  int submodel) {
		return FWLIB.modelName(model);
	}

	/** Get model name. */
	protected String modelNameDecorated(int model,  int submodel) {
		return FWLIB.modelName(model);
	}

	/** Get submodel name. */
	protected String submodelName(int model,  int submodel,  int subformat) {
		return FWLIB.submodelName(model, submodel);
	}

	/** Get submodel name. */
	protected String submodelNameDecorated(int model,  int submodel,  int subformat) {
		return FWLIB.submodelName(model, submodel);
	}

	/** Get subformat name. */
	protected String subformatName(int model,  int submodel,  int subformat) {
		return "";
	}

	/** Get submodel order code. */
	protected String submodelOrderCode(int model,  int submodel) {
		return "";
	}

	/** Get submodels camera order code. */
	protected String submodelsCameraOrderCode(int model,  int submodel) {
		return "";
	}

	/** Unique board column header title. */
	protected String titleBoard() {
		return "Device Type";
	}

	/** Unique board column header title. */
	protected String titleMoreBoardInfo() {
		return "";
	}

	/** Unique board column header title. */
	protected String titleBoardOrderCode() {
		return "";
	}

	/** Nah, always export info. */
	protected boolean exportDataSheetSkip(int model,  int board) {
		return false;
	}

	/** Get dialog type. */
	protected int dialogType(int model,  int board,  int vshow) {
		// The panel is built only to learn the dialog type through the one-element out array. A
		// rejected model/board gives -1.
		int[] rtndialogtype = new int[] { 0 };
		try {
			XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(pxlibOffline, null, null, model,  board, vshow, false, true, 0, null, rtndialogtype, null);
		}
		catch (IllegalArgumentException ee) {
			return -1;
		}
		return rtndialogtype[0];
	}

	/** Override to build a camera detail dialog. */
	protected MuiDialog makeCameraAdjustDialog(MuiFrame base,  MuiInputee muia,  VideoImageObj imageobj,  ImageVorkerVideo video,  int model,  int board,  int subformat,  boolean noa,  boolean dateapply,  int errorlog,  Kpxvidstate vstate) {
		return XCAPCaptureAdjust2Dialog.makeCameraAdjustDialog(base, muia, Kfwlib.fwlibsOffline, imageobj, video, model,  board, subformat,  noa, dateapply, errorlog, vstate);
	}

	/** Map a format index to a model and submodel; on overrun, add the model's submodel count to iiadder. */
	private void enumscan(int model, int subformat, int[] rtnmodel,  int[] rtnboard, String[] rtnname, int[] iiadder) {
		// Submodels are enumerated from 1. With subformat 0 and iiadder 0 this asks for submodel
		// 1.
		rtnboard[0] = FWLIB.enumSubmodel(model, (subformat - iiadder[0]) + 1);
		if (rtnboard[0] < 0) {
			int ii = 1;
			// Count the model's submodels: if 1..3 enumerate, ii stops at 4 and iiadder grows by
			// 3.
			for (; FWLIB.enumSubmodel(model, ii) >= 0; ii += 1)
				;
			iiadder[0] += ii - 1;
		}
		else {
			rtnmodel[0] = model;
			// The name is always empty here, so the state below is initialized as "default".
			rtnname[0] = "";
		}
	}

	private Kpxvidstate lastvidstate = null;

	/** Get the video state of the indexed format, or null if none. */
	protected Kpxvidstate enumformat(int frmtnum, String frmtsrc) {
		int[] retnmodel = new int[] { 0 };
		int[] retnboard = new int[] { 0 };
		String[] retnname = new String[] { (String)null };
		int[] incrmodel = new int[] { 0 };

		// Only model 1 is scanned. An index past its submodels leaves the model 0 and yields null.
		if (retnmodel[0] == 0) {
			enumscan(1, frmtnum, retnmodel, retnboard, retnname, incrmodel);
		}
		if (retnmodel[0] == 0) {
			return null;
		}
		// The last built state is reused when model and submodel match, so callers may get the
		// same object back.
		if ((lastvidstate != null) && (lastvidstate.vidformat.fgmodel == retnmodel[0]) && (lastvidstate.vidformat.fgsubmodel == retnboard[0])) {
			return lastvidstate;
		}

		lastvidstate = new Kpxvidstate();
		Kpxdevinfo devinfo = new Kpxdevinfo();
		devinfo.model = retnmodel[0];
		devinfo.submodel = retnboard[0];
		// This is 1024 << 20 = 1073741824 bytes.
		devinfo.memsize = 1024 << 20;
		try {
			if ((retnname[0] == null) || (retnname[0].length() == 0))
				retnname[0] = "default";
			Kfwlib.fwlibsOffline.initStateCopy(0,  0,  lastvidstate,  devinfo,  retnname[0],  31232);
		}
		catch (JpxerrnoException ee) {
			ErrLog.post(this, ee);
		}
		// This is set even if initialization failed, so the cache check above still matches next
		// time.
		lastvidstate.vidformat.fgsubmodel = retnboard[0];
		// The sample counts are taken from index 1 of the format's data dimensions.
		lastvidstate.vidres.x.vidsamples = lastvidstate.vidformat.xdatdim[1];
		lastvidstate.vidres.y.vidsamples = lastvidstate.vidformat.ydatdim[1];
		return lastvidstate;
	}

	/** make a format for the unit. */
	protected Kpxvidstate buildFormat(int model,  int board,  int subformat) {
		return null;
	}

} // End: class FWLIBSubmodelInfoDialog extends XXLIBSubmodelInfoDialog {
