/*
 * Measures the shape of the viewer's default region of interest and shows the result in a shape
 * panel, in a non-modal dialog. The constructor builds a region picker from the default AOI, takes
 * the given parms or a copy of the shared keeper, lays out the controls, registers as a watcher of
 * the image, and may start a first analysis. Each analysis runs on a background thread through
 * doRun, run and run1. A request that arrives during a pass sets rerun, so one more pass follows
 * instead of a second thread starting. On dispose the parms go back to the viewer and to the
 * keeper.
 */
import java.awt.BorderLayout;

/**The dialog to adjust the Shape parameters for a region in an image.
 */
class AnalyzeRegionDialog extends MuiDialog implements MuiInputee, Runnable, ImageVatcher{
	ImageObj imageobj;
	ImageVorker imagevorker;
	Jpxirpshape shape = new Jpxirpshape();
	AnalyzeJpxirpshapePanel pan_shape;
	GraphicPickPanel pck_region;
	ImageXOI1 ipaoi1;
	MuiTextInput txt_status;
	MuiStdBtn btn_std;
	MuiOnInput on_live;
	/**
	 * A non-null thrd means a worker is active; it is read and cleared only while holding this
	 * object's lock, together with rerun.
	 */
	Thread thrd = null;
	boolean rerun = false;
	AnalyzeRegionParms parms;
	
	/**
	 * @param moiparent - Parent frame
	 * @param imagevorker - The viewer that spawned this dialog.
	 * @param parms - for loading the initial state of the ?, null OK.
	 */
	public AnalyzeRegionDialog (
		MuiFrame moiparent,
		ImageObj imageobj,
		ImageVorker imagevorker,
		AnalyzeRegionParms parms
	) {
		super(moiparent, imageobj.getName() + eTcs() + "Shape Analysis", false, 100);
		MoiFrases frases = new MoiFrases(getClass());
		setNameTitleTcs(imageobj.getName(), frases, "Shape Analysis");
		this.imageobj = imageobj;
		this.imagevorker = imagevorker;
		// With no parms given, a clone of the keeper is used, so edits stay out of the shared
		// defaults until dispose stores them.
		if (parms != null) {
			this.parms = parms;
		} else {
			this.parms = AnalyzeRegionParms.getKeeperCopy();
		}

		ipaoi1 = imagevorker.getDefaultAOI();
		// When the default AOI is neither an ImageROI1 nor an ImageAOI1, pck_region stays null;
		// dispose checks for that.
		if (ipaoi1 instanceof ImageROI1) {
			pck_region = new GraphicPickPanel(this, imagevorker, ((ImageROI1)ipaoi1).region, true, 
				1, 1712128L, "", "");
		} else
		if (ipaoi1 instanceof ImageAOI1) {
			pck_region = new GraphicPickPanel(this, imagevorker, 
				new GraphicWindow(((ImageAOI1)ipaoi1).wind), true, 
				1, 1712128L, "", "");
		} 

		pan_shape = new AnalyzeJpxirpshapePanel(shape);

		// The toggle works on a new variable seeded from parms.livemode, and getMuiInput copies
		// its value back into parms.
		on_live = new MuiOnInput(this, new RefIntVar(this.parms.livemode), -1, 1, frases, "Live", true, true, 0);
		txt_status = new MuiTextInput(this, frases, "Status", new RefStringVar(""), MuiStyle.strWidth, false, 11);
		btn_std = new MuiStdBtn(this, 3);
		getMuiInput();
		setDisable();
		
		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.WEST, new MuiBorderPanel(
			new MuiBox1(frases, "Region", pck_region), null, null, null, new MuiBox1("", txt_status)));
		swingAdd(BorderLayout.EAST, new MuiBox1(frases, "Analysis", pan_shape));
		swingAdd(BorderLayout.SOUTH, new MuiFlowPanel(btn_std, on_live));
		this.imageobj.addVatcher(this);
		pack();
		setDefaultLocation();
		setVisible(true);
		// In live mode the first analysis starts only after the dialog is visible.
		if (this.parms.livemode != 0) doRun(false);
	}
	
	public void dispose() {
		if (imageobj != null) imageobj.removeVatcher(this);
		if (pck_region != null) pck_region.dispose();
		// Storing parms in the viewer context and in the keeper lets the next dialog start with
		// these settings.
		imagevorker.setImageContextParms(parms);
		AnalyzeRegionParms.setKeeper(parms);
		super.dispose();
	}
	
	private void setDisable() {
	}
	
	private void getMuiInput() {
		parms.livemode = on_live.getTheVar().get();
	}
	
	public void muiAction(Object source, Object value, Object extra) {
		// Button value 1 runs the analysis, which is skipped in demo, lite or ltd mode; value 2
		// closes the dialog.
		if (source.equals(btn_std) && (value instanceof Integer)) {
			switch (((Integer)value).intValue()) {
			case 1:
				if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true)) break;
				doRun(false);
				break;
			case 2:
				dispose();
				break;
			}
			return;
		}
		// The live toggle only updates parms; any other input reruns the analysis, but only while
		// live mode is on.
		synchronized(this) {
			if (source.equals(on_live)) {
				getMuiInput();
				return;
			}
			if (parms.livemode != 0) doRun(false);
			return;
		}
	}
	
	private void zero() {
		Jpxirpshape shape = new Jpxirpshape();
		pan_shape.setJpxirpshape(shape);
	}
	
	/**
	 * Synchronized so that checking thrd here cannot interleave with run clearing it; if a worker
	 * exists, this only flags one more pass.
	 */
	private synchronized void doRun(boolean immediate) {
		if (thrd != null) {
			rerun = true;
			return;
		}
		thrd = new Thread(MuiSystem.theProcessThreadGroup(), this);
		thrd.start();
	}
	public void run() {
		boolean again;
		// rerun is cleared before each pass, so a request made during run1 triggers another pass.
		// thrd is cleared under the same lock doRun takes, so each request either sets rerun in
		// time or starts a new thread.
		do {
			rerun = false;
			run1();
			synchronized (this) {
				again = rerun;
				if (!again) thrd = null;
			}
		} while (again);
	}
	public void run1() {
		if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true)) return;
		// While the region is being edited, a blank shape is shown instead of measuring a region
		// that is still changing.
		if (pck_region.isBeingEdited()) {
			zero();
			return;
		}
		Jpximage jpximage = null;
		Jpximregion jpximregion = null;
		try {
			txt_status.setVar(new RefStringVar("Analyzing"));
			// The image and region objects are released with destruct in the finally block, even
			// when the analysis throws, and the status text is cleared there.
			jpximage = imageobj.getFilteredPximage(1, 1, 0);
			ImageMapHV mapHV = imagevorker.getMapHV();
			jpximregion = pck_region.getGraphicObj().getJpximregion(jpximage, mapHV);
			// Without a map, a peer of 0 and a state of 0L are passed.
			Jpxipl.pxirp_regionshapef(
				null, jpximregion, 
				mapHV==null ? 0 : mapHV.getPeer(), 
				mapHV==null ? 0L : mapHV.getPeerState(), shape);
			pan_shape.setJpxirpshape(shape);
			
		}
		catch (JpxerrnoException e) {ErrLog.post(this, e);zero();return;}
		finally {
			if (jpximage!=null) jpximage.destruct();
			if (jpximregion!=null) jpximregion.destruct();
			txt_status.setVar(new RefStringVar(""));
		}
	}
	
	public void eventFromImageObj(ImageObj imageObj, ImageObjEvent event, int CallFlags) {
		// Any of these three event flags closes the dialog, and dispose also removes this watcher
		// from the image.
		if ((event.flags & (0x100 | 0x800 | 0x40)) != 0) {
			dispose(); return;
		}
	}
	public void eventFromImageViewer(ImageObj imageObj, ImageVorker IV, ImageObjEvent event, int CallFlags) { }
}
