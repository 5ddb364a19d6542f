/*
 * Lets the user choose a region on an image and then spreads a set number of search lines
 * ("edgers") across it. Each line is sampled and a sub-pixel edge or line position is found along
 * it. An ellipse is fitted to the positions found, and its centre, size and angle are shown. The
 * edgers, ticks and ellipse can be drawn over the image. Control changes are copied into `parms`,
 * and then either a repaint is requested or `doRun` starts a background thread. That thread runs
 * `run1` on a clone of `parms` and publishes its results into four fields under the dialog's lock,
 * and `ipPaint` snapshots them under the same lock.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class AnalyzeEllipseFitDialog extends MuiDialog
	implements ImagePainter,
		MuiInputee,
		ImageVatcher,
		Runnable {
	ImageObj imageobj;
	ImageVorker imagevorker;
	/**
	 * Settings edited by the controls; `getMuiInput` and `muiAction` copy control values into it,
	 * while `run1` works on a clone taken at its start so edits made during a search do not change
	 * that search.
	 */
	AnalyzeEllipseFitParms parms;
	PickColor pck_atrbedger;
	PickColor pck_atrbtick;
	PickColor pck_atrbellipse;
	MuiDoxInput dox_edgeline;
	MuiNumInput ni_edgematch;
	MuiNumInput ni_ticklen;
	MuiNumInput ni_tickthick;
	MuiNumInput ni_ellipsethick;
	MuiOnInput on_showedger;
	MuiOnInput on_showticks;
	MuiOnInput on_showellipse;
	MuiOnInput on_hires;
	MuiNumInput ni_maxlinewidth;
	MuiNumInput ni_minlinewidth;
	MuiOnInput on_uselinewidth;
	MuiOnInput on_live;
	MuiNumInput ni_centerh;
	MuiNumInput ni_centerv;
	MuiNumInput ni_width;
	MuiNumInput ni_height;
	MuiNumInput ni_angle;
	MuiNumInput ni_nedger;
	MuiNumInput ni_edgewindow;
	MuiNumInput ni_edgethreshold;
	PickColorSpace pck_colorspace;
	MuiTextInput txt_units;
	/**
	 * Non-null while a search thread is active; set by `doRun` and cleared by `endRun`, both
	 * synchronized on the dialog, so at most one thread runs at a time.
	 */
	Thread thrd = null;
	GraphicObjPanel pan_graphic;
	MuiStdBtn btn_std;
	GraphicPickPanel pck_shape;
	/**
	 * Set when a run is requested while a thread is active; the running thread then repeats `run1`
	 * instead of a second thread being started.
	 */
	boolean rerun = false;
	MuiNumInput ni_buffer;
	MuiNumInput ni_date;
	/**
	 * These four result fields are written by `run1` and read by `ipPaint` only inside
	 * `synchronized(this)` blocks, so a paint sees one consistent result set; null means there is
	 * no result yet or the region was changed.
	 */
	Jpxywindow[] edgerlist;
	/**
	 * Pixel coordinates of the edge found on each edger, indexed by edger; an entry stays null
	 * where no edge passed the checks.
	 */
	Jpxyd[] edgexylist;
	/**
	 * Three fitted points, each in the map's HV units: the centre, the size values and the angle
	 * in `xd`.
	 */
	Jpxyd[] ellipsehv;
	ImageMapHV mapHV;

public AnalyzeEllipseFitDialog(
		MuiFrame fra,
		ImageObj imageobj,
		ImageVorker imagevorker,
		AnalyzeEllipseFitParms parms) {
	super(fra,
		imageobj.getName()
		+eTcs() +"Ellipse Fitter",
		false, 100);
	MoiFrases frases = new MoiFrases(getClass());
	setNameTitleTcs(imageobj.getName(), frases, "Ellipse Fitter");
	this.imageobj = imageobj;
	this.imagevorker = imagevorker;
	// Without caller-supplied settings, the copy saved by the last `dispose` through `setKeeper`
	// is used.
	if(parms != null) {
		this.parms = parms;
	} else {
		this.parms = AnalyzeEllipseFitParms.getKeeperCopy();
	}
	// Shows the units of the HV map used by the last run; `run1` replaces its variable after each
	// search.
	txt_units = new MuiTextInput(this,
		frases, "HV Units",
		new RefStringVar(""),
		MuiStyle.intWidth, false, 3);
	pck_atrbedger = new PickColor(this,
		frases, "Edger Color",
		null, this.parms.atrbedger, true, 0);
	pck_atrbtick = new PickColor(this,
		frases, "Tick Color",
		null, this.parms.atrbtick, true, 0);
	pck_atrbellipse = new PickColor(this,
		frases, "Ellipse Color",
		null, this.parms.atrbellipse, true, 0);
	// Each on/off toggle holds an int variable that the code treats as on when nonzero.
	on_showedger = new MuiOnInput(this,
		new RefIntVar(this.parms.showedger),
		-1, 1,
		frases, "Show Edgers", true, true,
		48);
	on_showticks = new MuiOnInput(this,
		new RefIntVar(this.parms.showticks),
		-1, 1,
		frases, "Show Ticks", true, true,
		48);
	on_showellipse = new MuiOnInput(this,
		new RefIntVar(this.parms.showellipse),
		-1, 1,
		frases, "Show Ellipse", true, true,
		48);
	on_hires = new MuiOnInput(this,
		new RefIntVar(this.parms.hires),
		-1, 1,
		frases, "Hi Precision", true, true,
		48);
	on_live = new MuiOnInput(this,
		new RefIntVar(this.parms.livemode),
		-1, 1,
		frases, "Live", true, true,
		0);
	// Allowed from 5 to 100; `run1` sizes its per-edger arrays from this count.
	ni_nedger = new MuiNumInput(this,
		frases, "Number of Edgers", null,
		new RefIntVar(this.parms.nedgers),
		new MoiConstraintLong(5, 100),
		new MoiStrLong(10), new MoiIncDecLong(1),
		MuiStyle.intWidth,
		4259840);
	// Limited to odd values from 3 to 99 and stepped by 2 so it stays odd; `run1` also skips any
	// edger that sampled fewer pixels than this.
	ni_edgewindow = new MuiNumInput(this,
		frases, "Edge Analysis Region", "Edge Analysis Region",
		new RefIntVar(this.parms.edgewindow),
		new MoiConstraintLongOdd(3, 99, true),
		new MoiStrLong(10), new MoiIncDecLong(2),
		MuiStyle.intWidth,
		4259840);
	// `run1` compares this value with each edge's absolute contrast after that contrast has been
	// scaled to an 8-bit range.
	ni_edgethreshold = new MuiNumInput(this,
		frases, "Edge Strength Threshold", "Edge Strength Threshold",
		new RefIntVar(this.parms.edgethreshold),
		new MoiConstraintLong(1, 99),
		new MoiStrLong(10), new MoiIncDecLong(1),
		MuiStyle.intWidth,
		4259840);
	ni_edgethreshold.setUnits(frases, "%");
	// `parms.cs4iwtcs` records which pixel hint the saved color space was chosen for, so settings
	// kept from a different kind of image do not carry over its color space.
	int cs4iwtcs = this.imageobj.getImageData().pixelhint;
	/*
	 * color space hints are not necessarily unique;
	 * map equivalent hints to a single value.
	 */
	if(cs4iwtcs == 36) cs4iwtcs = 67;
	if(cs4iwtcs == 4) cs4iwtcs = 3;
	/*
	 * reset the color space when the pixel hint
	 * differs from the one it was saved for.
	 */
	if(this.parms.cs4iwtcs != cs4iwtcs) {
		this.parms.colorspace = new ColorSpace(1);
		this.parms.cs4iwtcs = cs4iwtcs;
	}
	pck_colorspace = new PickColorSpace(this, this.parms.colorspace,
		7486,
		frases, "Use Color Space",
		null, true, 0);
	// The picked graphic object is the search region that `run1` reads, and this panel's map is
	// used when sampling pixels along each edger.
	pck_shape = new GraphicPickPanel(this,
		imagevorker, this.parms.graphobj,
		true, true, 256, 
		1703936L,
		0,
		"", "",
		"Shape", "Shape");
	// Result displays for the fit; `run1` gives each of them a fresh variable holding the latest
	// value.
	ni_centerh = new MuiNumInput(this,
		frases, "Ellipse Center, H",
		null,
		new RefDblVar(0.0), null,
		new MoiStrDbl(102, 2, MuiStyle.intWidth), null,
		MuiStyle.intWidth, 3);
	ni_centerv = new MuiNumInput(this,
		frases, "Ellipse Center, V",
		null,
		new RefDblVar(0.0), null,
		new MoiStrDbl(102, 2, MuiStyle.intWidth), null,
		MuiStyle.intWidth, 3);
	ni_width = new MuiNumInput(this,
		frases, "Ellipse Width",
		null,
		new RefDblVar(0.0), null,
		new MoiStrDbl(102, 2, MuiStyle.intWidth), null,
		MuiStyle.intWidth, 3);
	ni_height = new MuiNumInput(this,
		frases, "Ellipse Height",
		null,
		new RefDblVar(0.0), null,
		new MoiStrDbl(102, 2, MuiStyle.intWidth), null,
		MuiStyle.intWidth, 3);
	ni_angle = new MuiNumInput(this,
		frases, "Ellipse Angle",
		null,
		new RefDblVar(0.0), null,
		new MoiStrDblAngle(2, MuiStyle.intWidth, true, true), null,
		MuiStyle.intWidth, 3);
	// Item value 101 selects single-boundary edge search and 108 selects two-boundary line search;
	// `run1` and `setDisable` test `parms.edgeline` against these values.
	dox_edgeline = new MuiDoxInput(this,
		new RefIntVar(this.parms.edgeline),
		-1, true, 0);
	dox_edgeline.addItem(frases,
		"Find Edges (One Boundary)",
		101,
		true);
	dox_edgeline.addItem(frases,
		"Find Lines (Two Boundary)",
		108,
		true);
	dox_edgeline.fixVar();
	// Used only in line mode, where `run1` passes it to `pxip_fractlines` and `setDisable` enables
	// it.
	ni_edgematch = new MuiNumInput(this,
		frases, "Match Edge Contrast",
		null,
		new RefIntVar(this.parms.edgematch),
		new MoiConstraintLong(0, 100),
		new MoiStrLong(10), new MoiIncDecLong(1),
		MuiStyle.intWidth,
		4259840);
	ni_edgematch.setUnits(frases, "%");
	// The line width limits reach `pxip_fractlines` only when `on_uselinewidth` is on; otherwise
	// `run1` passes 0 for both.
	ni_maxlinewidth = new MuiNumInput(this,
		frases, "Max Line Width",
		null,
		new RefDblVar(this.parms.maxlinewidth),
		new MoiConstraintDbl(0, 999),
		new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(1),
		MuiStyle.intWidth,
		4259840);
	ni_minlinewidth = new MuiNumInput(this,
		frases, "Min Line Width",
		null,
		new RefDblVar(this.parms.minlinewidth),
		new MoiConstraintDbl(0, 999),
		new MoiStrDbl(102, 1, MuiStyle.intWidth),
		new MoiIncDecDbl(1),
		MuiStyle.intWidth,
		4259840);
	on_uselinewidth = new MuiOnInput(this,
		new RefIntVar(this.parms.uselinewidth),
		-1, 1,
		frases, "Use", "Edge Line Width", true, true, 48);
	// `ipPaint` draws each tick this many pixels to either side of the edge point, so a value of 5
	// gives a tick about 10 pixels long.
	ni_ticklen = new MuiNumInput(this,
		frases, "Tick Length",
		null,
		new RefIntVar(this.parms.ticklen),
		new MoiConstraintLong(0, Integer.MAX_VALUE),
		new MoiStrLong(10), new MoiIncDecLong(1),
		MuiStyle.intWidth,
		4259840);
	// Like the ellipse thickness below, this is limited to odd values from 1 to 1001 and stepped
	// by 2.
	ni_tickthick = new MuiNumInput(this,
		frases, "Tick Thickness",
		null,
		new RefIntVar(this.parms.tickthick),
		new MoiConstraintLongOdd(1, 1001, true),
		new MoiStrLong(10), new MoiIncDecLong(2),
		MuiStyle.intWidth,
		4259840);
	ni_ellipsethick = new MuiNumInput(this,
		frases, "Ellipse Thickness",
		null,
		new RefIntVar(this.parms.ellipsethick),
		new MoiConstraintLongOdd(1, 1001, true),
		new MoiStrLong(10), new MoiIncDecLong(2),
		MuiStyle.intWidth,
		4259840);
	// Shows the buffer number that the last run searched.
	ni_buffer = new MuiNumInput(this,
		frases, "Image Buffer Stamp",
		new RefIntVar(0),
		new MoiStrLongOffset(XXAP.guiImageZIndex(), 10),
		MuiStyle.intWidth,
		3);
	// Shows the time of the last run, taken from `WinPeer.sysTimeMillis`.
	ni_date = new MuiNumInput(this,
		frases, "Date&Time Stamp", "Date/Time Stamp",
		new RefLongVar(0),
		null,
		new MoiStrDateX(MuiStyle.dateFormat), null,
		MuiStyle.intWidth,
		false, 3);
	btn_std = new MuiStdBtn(this, 3);
	// Fills `parms` from the controls first so that `setDisable` tests current values.
	getMuiInput();
	setDisable();
	MuiBoxN box = new MuiBoxN(frases, "Search", new GridBagLayout());
	AwtX.gridBagAdd(box, 0, -1, 1, 1, GridBagConstraints.EAST, on_hires);
	AwtX.gridBagAdd(box, 0, -1, 1, 1, GridBagConstraints.EAST, dox_edgeline);
	AwtX.gridBagAdd(box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_nedger);
	AwtX.gridBagAdd(box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_edgewindow);
	AwtX.gridBagAdd(box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_edgethreshold);
	AwtX.gridBagAdd(box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_edgematch);
	AwtX.gridBagAdd(box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_minlinewidth);
	AwtX.gridBagAdd(box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_maxlinewidth);
	AwtX.gridBagAdd(box, 1,  7, 1, 1, GridBagConstraints.EAST, on_uselinewidth);
	AwtX.gridBagAdd(box, 0, -1, 1, 1, GridBagConstraints.EAST, pck_colorspace);
	MuiBoxN colors = new MuiBoxN(frases, "Display", new GridBagLayout());
	AwtX.gridBagAdd(colors, 0, -1, 1, 1, GridBagConstraints.EAST, on_showellipse);
	AwtX.gridBagAdd(colors, 0, -1, 1, 1, GridBagConstraints.EAST, on_showticks);
	AwtX.gridBagAdd(colors, 0, -1, 1, 1, GridBagConstraints.EAST, on_showedger);
	AwtX.gridBagAdd(colors, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ticklen);
	AwtX.gridBagAdd(colors, 0, -1, 1, 1, GridBagConstraints.EAST, ni_tickthick);
	AwtX.gridBagAdd(colors, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ellipsethick);
	AwtX.gridBagAdd(colors, 0, -1, 1, 1, GridBagConstraints.EAST, pck_atrbedger);
	AwtX.gridBagAdd(colors, 0, -1, 1, 1, GridBagConstraints.EAST, pck_atrbtick);
	AwtX.gridBagAdd(colors, 0, -1, 1, 1, GridBagConstraints.EAST, pck_atrbellipse);
	MuiBoxN box2 = new MuiBoxN(frases, "Results", new GridBagLayout());
	AwtX.gridBagAdd(box2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_buffer);
	AwtX.gridBagAdd(box2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_date);
	AwtX.gridBagAdd(box2, 0, -1, 1, 1, GridBagConstraints.EAST, txt_units);
	AwtX.gridBagAdd(box2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_centerh);
	AwtX.gridBagAdd(box2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_centerv);
	AwtX.gridBagAdd(box2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_width);
	AwtX.gridBagAdd(box2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_height);
	AwtX.gridBagAdd(box2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_angle);
	// The left card holds the region and search settings, and the right card holds the results and
	// display settings.
	MuiCard card1 = new MuiCard();
	card1.addCard(null, "Region", new MuiBox1(frases, "Region", pck_shape));
	card1.addCard(null, "Search", box);
	MuiCard rcard = new MuiCard();
	rcard.addCard(null, "Results", box2);
	rcard.addCard(null, "Display", colors);
	swingSetLayout(new BorderLayout());
	swingAdd(BorderLayout.WEST, card1);
	swingAdd(BorderLayout.EAST, rcard);
	swingAdd(BorderLayout.SOUTH,
		new MuiFlowPanel(on_live, btn_std));
	pack();
	setDefaultLocation();
	setVisible(true);
	// Registration happens after the dialog is shown; `doRun(false)` then starts a first search
	// whether or not live mode is on.
	this.imageobj.addVatcher(this);
	this.imagevorker.addPainter(this);
	doRun(false);
	}
/**
 * Unregisters the dialog and repaints so its overlays disappear. It then stores `parms` both as
 * the image's context settings and as the keeper copy that a later dialog opened without settings
 * starts from.
 */
public void dispose() {
	if(imageobj != null) imageobj.removeVatcher(this);
	if(pck_shape != null) pck_shape.dispose();
	imagevorker.removePainter(this);
	imagevorker.requestPaint();
	imagevorker.setImageContextParms(parms);
	AnalyzeEllipseFitParms.setKeeper(parms);
	super.dispose();
	}
/**
 * Line-only controls are active only when `edgeline` is 108, and the width limits also need
 * `uselinewidth` to be nonzero.
 */
private void setDisable() {
	ni_edgematch.setActive(parms.edgeline == 108, 0);
	ni_minlinewidth.setActive(
		parms.edgeline == 108
		&& parms.uselinewidth != 0, 0);
	ni_maxlinewidth.setActive(
		parms.edgeline == 108
		&& parms.uselinewidth != 0, 0);
	on_uselinewidth.setActive(parms.edgeline == 108, 0);
	ni_minlinewidth.setActive(
		parms.edgeline == 108
		&& parms.uselinewidth != 0, 0);
	ni_maxlinewidth.setActive(
		parms.edgeline == 108
		&& parms.uselinewidth != 0, 0);
	on_uselinewidth.setActive(parms.edgeline == 108, 0);
	}
/**
 * Copies every toggle and number control into `parms`; colors, color space and region shape are
 * not handled here and are copied separately in `muiAction`.
 */
private void getMuiInput() {
	parms.showedger = on_showedger.getTheVar().get();
	parms.showticks = on_showticks.getTheVar().get();
	parms.showellipse = on_showellipse.getTheVar().get();
	parms.hires = on_hires.getTheVar().get();
	parms.livemode = on_live.getTheVar().get();
	parms.edgeline = dox_edgeline.getTheVar().get();
	parms.uselinewidth = on_uselinewidth.getTheVar().get();
	parms.edgematch = ((RefInt) ni_edgematch.getTheVar()).get();
	parms.nedgers = ((RefInt) ni_nedger.getTheVar()).get();
	parms.edgewindow = ((RefInt) ni_edgewindow.getTheVar()).get();
	parms.edgethreshold = ((RefInt) ni_edgethreshold.getTheVar()).get();
	parms.maxlinewidth = ((RefDbl) ni_maxlinewidth.getTheVar()).get();
	parms.minlinewidth = ((RefDbl) ni_minlinewidth.getTheVar()).get();
	parms.ticklen = ((RefInt) ni_ticklen.getTheVar()).get();
	parms.tickthick = ((RefInt) ni_tickthick.getTheVar()).get();
	parms.ellipsethick = ((RefInt) ni_ellipsethick.getTheVar()).get();
	}
/* ****************************************
 * MuiInputee methods
 **************************************** */
public void muiAction(Object source, Object p1, Object p2) {
	// Standard button code 1 starts a search unless one of the restricted modes is on, and code 2
	// closes the dialog.
	if(source.equals(btn_std) && p1 instanceof Integer) {
		switch(((Integer) p1).intValue()) {
		case 1:
			if(XxapIpr.isDemoMode(true)
			|| XxapIpr.isLiteMode(true)
			|| XxapIpr.isLtdMode(true)) return;
			doRun(false);
			break;
		case 2:
			dispose();
			break;
			}
		}
	/*
	 * colors
	 */
	if(source instanceof PickColor) {
		parms.atrbellipse = pck_atrbellipse.getColor();
		parms.atrbtick = pck_atrbtick.getColor();
		parms.atrbedger = pck_atrbedger.getColor();
		getMuiInput();
		setDisable();
		imagevorker.requestPaint();
	} else if(source.equals(pck_colorspace)) {
		parms.colorspace = pck_colorspace.getSelectedColor();
		getMuiInput();
		setDisable();
		doIfLive(false);
	} else if(source.equals(pck_shape)) {
		// A new region clears the published results before any rerun, so overlays from the old
		// region are not painted over the new one.
		parms.graphobj = pck_shape.getGraphicObj();
		getMuiInput();
		synchronized(this) {
			edgerlist = null;
			edgexylist = null;
			ellipsehv = null;
			mapHV = null;
			}
		doIfLive(false);
	} else if(source.equals(pan_graphic)) {
		getMuiInput();
		synchronized(this) {
			edgerlist = null;
			edgexylist = null;
			ellipsehv = null;
			mapHV = null;
			}
		doIfLive(false);
	} else if(source.equals(on_showedger)
	|| source.equals(on_showticks)
	|| source.equals(on_showellipse)
	|| source.equals(ni_ticklen)
	|| source.equals(ni_ellipsethick)
	|| source.equals(ni_tickthick)) {
		getMuiInput();
		setDisable();
		imagevorker.requestPaint();
	} else if(source instanceof MuiInput) {
		getMuiInput();
		setDisable();
		doIfLive(false);
		}
	}
/* ****************************************
 * Runnable methods
 **************************************** */
public void run() {
	// Repeats the search while `rerun` was set during the previous pass, so requests that arrive
	// mid-run are merged into one more pass.
	do {
		rerun = false;
		run1();
		} while(!endRun());
	}
/**
 * Checking `rerun` and clearing `thrd` under the same lock as `doRun` means a request that arrives
 * as a pass ends either causes another pass or finds `thrd` null and starts a new thread, so it is
 * never lost.
 */
private synchronized boolean endRun() {
	if(rerun) return false;
	thrd = null;
	return true;
	}
public void run1() {
	/*
	 * normal run processing
	 */
	if(XxapIpr.isDemoMode(true)
	|| XxapIpr.isLiteMode(true)
	|| XxapIpr.isLtdMode(true)) return;
	Jpximage fpxim = null;
	int buffernumber = -1;
	// This local clone shadows the field for the rest of the method.
	AnalyzeEllipseFitParms parms = (AnalyzeEllipseFitParms) this.parms.clone();
	// Converts found pixel positions to HV units; a no-op map is used when the viewer supplies
	// none.
	ImageMapHV mapHV = imagevorker.getMapHV();
	if(mapHV == null) mapHV = new ImageMapHVNop();
	// One slot per edger; a slot stays null when that edger finds no edge.
	Jpxywindow[] rwindow = new Jpxywindow[parms.nedgers];
	Jpxyd[] imwpointhv = new Jpxyd[parms.nedgers];
	Jpxyd[] imwpointxy = new Jpxyd[parms.nedgers];
	int edgecount = 0;
	try {
		buffernumber = imagevorker.getCurrentBuffer();
		fpxim = imageobj.getFilteredPximage(
			parms.colorspace.getHint(),
			parms.colorspace.getSliceMap(),
			buffernumber);
		GraphicObj aregion = (GraphicObj) parms.graphobj.clone();
		/*
		 * map used to sample pixels along the region's shape.
		 */
		ImageMapHV maphv = pck_shape.getGraphicMapHV();
		if(maphv == null) maphv = new ImageMapHVNop();
		/*
		 * convert the region shape to an annulus arc.
		 */
		GraphicAFA graphicarc = null;
		// A region of type `GraphicAFA` is used directly. A `GraphicAF` becomes a full 360°
		// annulus arc. A `GraphicRE` becomes a full arc whose inner size is -1, so every edger
		// starts at the centre. Any other shape is cast directly.
		if(aregion instanceof GraphicAFA) {
			graphicarc = (GraphicAFA) aregion;
			}
		if(graphicarc == null
		&& aregion instanceof GraphicAF) {
			graphicarc = new GraphicEllipseAnnulusArc(null, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
			graphicarc.origin = ((GraphicAF) aregion).origin;
			graphicarc.innerwidth = ((GraphicAF) aregion).innerwidth;
			graphicarc.outerwidth = ((GraphicAF) aregion).outerwidth;
			graphicarc.innerheight = ((GraphicAF) aregion).innerheight;
			graphicarc.outerheight = ((GraphicAF) aregion).outerheight;
			graphicarc.angle = ((GraphicAF) aregion).angle;
			graphicarc.starta = 0.0;
			graphicarc.arca = Math.PI*2.0;
			}
		if(graphicarc == null
		&& aregion instanceof GraphicRE) {
			graphicarc = new GraphicEllipseAnnulusArc(null, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
			graphicarc.origin = ((GraphicRE) aregion).origin;
			graphicarc.innerwidth = -1;
			graphicarc.outerwidth = ((GraphicRE) aregion).width;
			graphicarc.innerheight = -1;
			graphicarc.outerheight = ((GraphicRE) aregion).height;
			graphicarc.angle = ((GraphicRE) aregion).angle;
			graphicarc.starta = 0.0;
			graphicarc.arca = Math.PI*2.0;
			}
		if(graphicarc == null) {
			graphicarc = (GraphicAFA) aregion;
			}
		// An edger's angle is `starta + edger*arca/divisor`. For a full circle the divisor is
		// `nedgers`, so 8 edgers sit 45° apart and the last one does not repeat the first. For a
		// partial arc of π with 5 edgers the divisor is 4, giving angles 0, π/4, …, π, which
		// covers both ends.
		for(int edger=0; edger<parms.nedgers; edger++) {
			boolean isfullcircle = (graphicarc.arca >= Math.PI*2.0);
			Jpxy nw; 
			// A negative inner width means the region has no hole, so each edger starts at the
			// rounded origin.
			if(graphicarc.innerwidth < 0) {
				nw = new Jpxy((int) (graphicarc.origin.xd + 0.5),
					(int) (graphicarc.origin.yd + 0.5));
			} else {
				nw = point(
					graphicarc.origin.xd,
					graphicarc.origin.yd,
					graphicarc.innerwidth, graphicarc.innerheight,
					graphicarc.angle,
					(graphicarc.starta
						+edger*graphicarc.arca
						/(parms.nedgers-(isfullcircle ? 0 : 1))));
				}
			Jpxy se =
				point(
					graphicarc.origin.xd,
					graphicarc.origin.yd,
					graphicarc.outerwidth, graphicarc.outerheight,
					graphicarc.angle,
					(graphicarc.starta
						+edger*graphicarc.arca
						/(parms.nedgers-(isfullcircle ? 0 : 1))));
			/*
			 * snap the window to 45 degrees
			 */
			if(parms.hires != 0) {
				// In high precision mode, the direction from `se` to `nw` is rounded to the
				// nearest 45°. `nw` is then moved along that direction so the edger is horizontal,
				// vertical or diagonal. For example, 100° gives `(100+22.5)/45 = 2`, which is 90°,
				// so `dx=0` and `dy=1`. Angles of 337.5° or more round to 360°, which is handled
				// like 0°.
				int ahv = (int) MathX.angle0360(MathX.toDegrees(
					MathX.atan20(nw.y-se.y, nw.x-se.x)));
				int arounded = (int) ((ahv+22.5)/45.0);
				int dx = 1;
				int dy = 1;
				switch(arounded*45) {
				case 0: case 360: dx = 1; dy = 0; break;
				case 45: dx = 1; dy = 1; break;
				case 90: dx = 0; dy = 1; break;
				case 135: dx = -1; dy = 1; break;
				case 180: dx = -1; dy = 0; break;
				case 225: dx = -1; dy = -1; break;
				case 270: dx = 0; dy = -1; break;
				case 315: dx = 1; dy = -1; break;
				default: break;
					}
				// The length is kept as the larger of the x and y offsets, so a diagonal steps one
				// pixel in each axis per sample.
				int radius = Math.max(Math.abs(nw.x-se.x), Math.abs(nw.y-se.y));
				nw.x = se.x+radius*dx;
				nw.y = se.y+radius*dy;
				}
			// The window is kept for `ipPaint` to draw the edger.
			rwindow[edger] = new Jpxywindow(nw.x, nw.y, se.x, se.y);
			GraphicLine graphicline = new GraphicLine(
				new Jpxyd(nw.x, nw.y),
				new Jpxyd(se.x, se.y));
			int[] pcoord = graphicline.getPixelCoord(0, fpxim, maphv);
			float[] pdata = graphicline.getPixelData(0, fpxim, maphv);
			// `pcoord` holds an (x, y) pair for each sample, so its length must be twice that of
			// `pdata`.
			if(pcoord == null
			|| pdata == null
			|| pcoord.length == 0
			|| pcoord.length != pdata.length*2
			|| pdata.length < parms.edgewindow) continue;
			double[] ydata = new double[pdata.length];
			for(int ii=pdata.length; --ii>=0; ) ydata[ii] = pdata[ii];
			double ipxlocate[] = new double[1];
			double ipxcontrast[] = new double[1];
			// Value 101 searches for one boundary. Any other value searches for a two-boundary
			// line using the match contrast and the optional width limits.
			if(parms.edgeline == 101) {
				Jpxipl.pxip_fractedges(
					ydata, ydata.length,
					parms.edgewindow,
					0,
					0, 1,
					ipxlocate, ipxcontrast);
			} else {
				Jpxipl.pxip_fractlines(
					ydata, ydata.length,
					parms.edgewindow,
					parms.edgematch,
					(parms.uselinewidth != 0 ? parms.minlinewidth : 0),
					(parms.uselinewidth != 0 ? parms.maxlinewidth : 0),
					0,
					0, 1,
					ipxlocate, ipxcontrast,
					null);
				}
			// scale the contrast to an 8 bit range
			ipxcontrast[0] *= 255.0/IntX.mask(fpxim.d.i_bitsused);
			// Weak edges are dropped, as are positions at or past the last sample, because the
			// interpolation below also reads the sample after `fiducial`.
			if(Math.abs(ipxcontrast[0]) < parms.edgethreshold
			|| ipxlocate[0] >= pdata.length-1) {
				continue;
				}
			// fiducial is an index into the sampled pixels.
			int fiducial = (int) Math.floor(ipxlocate[0]);
			// For example, a location of 3.25 gives `fiducial` 3 and `partial` 0.25, so x is
			// `pcoord[6] + 0.25*(pcoord[8]-pcoord[6])`.
			double partial = ipxlocate[0]-fiducial;
			// interpolated in pixel coordinate space.
			imwpointxy[edger] = new Jpxyd(
				(pcoord[fiducial*2]
				+partial*(pcoord[fiducial*2+2]-pcoord[fiducial*2])),
				(pcoord[fiducial*2+1]
				+partial*(pcoord[fiducial*2+2+1]-pcoord[fiducial*2+1])));
			imwpointhv[edger] = mapHV.mapXYtoHV(imwpointxy[edger]);
			edgecount += 1;
			ErrLog.postTraceRD(this, "edge=" +imwpointhv[edger]);
			}
		} catch(JpxerrnoException exception) {
		// The error is logged and processing continues with the edges found before the failure.
		ErrLog.post(this, exception);
	} finally {
		// The filtered image is destroyed here whether or not the search succeeded.
		if(fpxim != null) fpxim.destruct();
		}
	/*
	 * compact the found edge points
	 */
	Jpxyd[] edgelist = new Jpxyd[parms.nedgers];
	// After this loop the first `edgecount` entries of `edgelist` are the found points, kept in
	// edger order.
	int ii = 0;
	for(int edger=0; edger<parms.nedgers; edger++) {
		if(imwpointhv[edger] != null) {
			edgelist[ii++] = imwpointhv[edger];
			}
		}
	/*
	 * interleave the edge points in groups of five, in reverse order
	 */
	Jpxyd[] shulist = new Jpxyd[parms.nedgers];
	// Only a multiple of five points is fitted. For example, 12 found points gives 10, and `kji`
	// then takes 0, 2, 4, 6, 8, 1, 3, 5, 7, 9, stored from slot 9 downward. Fewer than five points
	// leaves `nedges` at 0.
	int nedges = edgecount-edgecount%5;
	for(int edger=0; edger<nedges; edger++) {
		int ijk = nedges-1-edger;
		int kji = edger/5+(edger%5)*nedges/5; 
		shulist[ijk] = edgelist[kji];
		}
	double[] a = new double[6];
	Jpxyd[] fitresults = new Jpxyd[3];
	fitresults[0] = new Jpxyd();
	fitresults[1] = new Jpxyd();
	fitresults[2] = new Jpxyd();
	// The fit is kept only when `pxip_fitellipse` returns 2; an exception leaves this at 0, so the
	// results are zeroed.
	int epstat = 0;
	try {
		epstat = Jpxipl.pxip_fitellipse(
			shulist, nedges,
			0,
			fitresults,
			a);
	} catch(JpxerrnoException exception) {
		}
	ErrLog.postTraceRD(this, "ellipse=" +fitresults[0]);
	ErrLog.postTraceRD(this, "ellipse=" +fitresults[1]);
	ErrLog.postTraceRD(this, "ellipse=" +fitresults[2]);
	if(epstat != 2) {
		fitresults[0].yd = fitresults[0].xd = 0.0;
		fitresults[1].yd = fitresults[1].xd = 0.0;
		fitresults[2].yd = fitresults[2].xd = 0.0;
		}
	// The angle's sign is flipped for both the displayed value and the ellipse that `ipPaint`
	// draws.
	fitresults[2].xd = -fitresults[2].xd;
	ni_centerh.setVar(new RefDblVar(fitresults[0].xd));
	ni_centerv.setVar(new RefDblVar(fitresults[0].yd));
	ni_width.setVar(new RefDblVar(fitresults[1].xd));
	ni_height.setVar(new RefDblVar(fitresults[1].yd));
	ni_angle.setVar(new RefDblVar(fitresults[2].xd));
	txt_units.setVar(new RefStringVar(mapHV.getUnits()));
	ni_buffer.setVar(new RefIntVar(buffernumber));
	ni_date.setVar(new RefLongVar(WinPeer.sysTimeMillis()));
	// The new results are published together under the lock that `ipPaint` uses for its snapshot.
	synchronized(this) {
		edgerlist = rwindow;
		edgexylist = imwpointxy;
		ellipsehv = fitresults;
		this.mapHV = mapHV;
		}
	// No repaint is requested when every overlay is switched off.
	if(parms.showedger != 0
	|| parms.showticks != 0
	|| parms.showellipse != 0) {
		imagevorker.requestPaint();
		}
	}
/**
 * Returns the rounded pixel on an ellipse of full size `xwidth` by `xheight`, centred at
 * (`cwidth`, `cheight`) and rotated by `angle`, in direction `at`. The radius is
 * `sqrt(a2*b2/(a2*sin²+b2*cos²))`. For example, a width of 20 and a height of 10 give a radius of
 * 10 at `at`=0 and 5 at `at`=π/2. Coordinates are rounded half away from zero.
 */
private Jpxy point(
		double cwidth, double cheight,
		double xwidth, double xheight,
		double angle,
		double at) {
	double a2 = xwidth/2.0*xwidth/2.0;
	double b2 = xheight/2.0*xheight/2.0;
	double cosang = Math.cos(angle);
	double sinang = Math.sin(angle);
	double sint = Math.sin(at);
	double cost = Math.cos(at);
	double polar = Math.sqrt((a2*b2)/(a2*sint*sint+b2*cost*cost));
	double ptx = polar*cost;
	double pty = polar*sint;
	Jpxy pt;
	if(angle != 0.0) {
		double ntx = ptx*cosang-pty*sinang;
		double nty = ptx*sinang+pty*cosang;
		pt = new Jpxy(
			(int) (cwidth+(ntx >= 0.0 ? ntx+0.5 : ntx-0.5)),
			(int) (cheight+(nty >= 0.0 ? nty+0.5 : nty-0.5)));
	} else {
		pt = new Jpxy(
			(int) (cwidth+(ptx >= 0.0 ? ptx+0.5 : ptx-0.5)),
			(int) (cheight+(pty >= 0.0 ? pty+0.5 : pty-0.5)));
		}
	return pt;
	}
/* ****************************************
 * local methods 
************************************* */
private void doIfLive(boolean doresults) {
	// Searches start automatically only in live mode; otherwise they wait for the standard button.
	if(parms.livemode != 0) doRun(doresults);
	}
/**
 * Synchronized together with `endRun`: if a thread is active, only `rerun` is set. Otherwise a new
 * thread is started in the process thread group.
 */
private synchronized void doRun(boolean doresults) {
	if(thrd != null) {
		rerun = true;
		return;
		}
	thrd = new Thread(MuiSystem.theProcessThreadGroup(), this);
	thrd.start();
	}
/*
 * ImagePainter methods
 */
public int ipPaintMode() {return 0;}
/**
 * The extra image and buffer arguments are not needed here.
 */
public void ipPaint(Jpximage fpximage, ImageMapVGA mapvga, ImageObj iobj, int buffernumber) {
	ipPaint(fpximage, mapvga);
	}
public void ipPaint(Jpximage fpximage, ImageMapVGA mapvga) {
	Jpxywindow[] edgerlist;
	Jpxyd[] edgexylist;
	Jpxyd[] ellipsehv;
	ImageMapHV mapHV;
	// The result references are copied under the lock, and drawing then happens without holding
	// it.
	synchronized(this) {
		edgerlist = this.edgerlist;
		edgexylist = this.edgexylist;
		ellipsehv = this.ellipsehv;
		mapHV = this.mapHV;
		}
	if(parms.showedger != 0 && edgerlist != null) {
		// The color is converted to BGR for the image's bit depth, and each window end is mapped
		// from image to display coordinates.
		int[] vga = AwtX.toBGR(parms.atrbedger, fpximage.d.i_bitsused);
		try {
			for(int edger=0; edger<edgerlist.length; edger++) {
				if(edgerlist[edger] == null) continue;
				Jpxipl.pxip8_drawline(
					null, fpximage,
					mapvga.mapItoVGA(edgerlist[edger].nwx,
						edgerlist[edger].nwy,
						true),
					mapvga.mapItoVGA(edgerlist[edger].sex,
						edgerlist[edger].sey,
						true),
					1, 1, 115,
					vga, null, null);
				}
		} catch(JpxerrnoException exception) {
	  }
		}
	// Each tick is drawn perpendicular to its edger, centred on the found edge point, reaching
	// `ticklen` to each side.
	if(parms.showticks != 0 && edgerlist != null && edgexylist != null) {
		int[] vga = AwtX.toBGR(parms.atrbtick, fpximage.d.i_bitsused);
		try {
			for(int edger=0; edger<edgerlist.length && edger<edgexylist.length; edger++) {
				if(edgexylist[edger] == null) continue;
				double angle = MathX.atan20(
					edgerlist[edger].sey-edgerlist[edger].nwy,
					edgerlist[edger].sex-edgerlist[edger].nwx);
				double halflength =
					(MathX.hypot(
						edgerlist[edger].sey-edgerlist[edger].nwy,
						edgerlist[edger].sex-edgerlist[edger].nwx))
					/10.0;
				double lhalflength = parms.ticklen;
				Jpxipl.pxip8_drawline(
					null, fpximage,
					mapvga.mapItoVGA(
						edgexylist[edger].xd+lhalflength*Math.cos(angle+MathX.toRadians(90.0)),
						edgexylist[edger].yd+lhalflength*Math.sin(angle+MathX.toRadians(90.0)),
						true),
					mapvga.mapItoVGA(
						edgexylist[edger].xd+lhalflength*Math.cos(angle+MathX.toRadians(-90.0)),
						edgexylist[edger].yd+lhalflength*Math.sin(angle+MathX.toRadians(-90.0)),
						true),
					1, parms.tickthick,
					115, vga, null, null);
				}
		} catch(JpxerrnoException exception) {
	  }
		}
	// A zero width means the fit failed or was zeroed, so nothing is drawn. The size values are
	// doubled for `GraphicEllipse`, and `mapHV` is passed because the fit is in HV units.
	if(parms.showellipse != 0
	&& ellipsehv != null
	&& ellipsehv[1].xd != 0.0) {
		GraphicEllipse ellipse = new GraphicEllipse(
			ellipsehv[0],
			ellipsehv[1].xd*2.0, ellipsehv[1].yd*2.0,
			ellipsehv[2].xd);
		ellipse.thickness = parms.ellipsethick;
		ellipse.setColor(parms.atrbellipse);
		ellipse.renderOnVGA(fpximage, mapvga, mapHV);
		}
	}
/*
 * ImageVatcher's
 */
private void imageUpdated(
		ImageObj iobj, boolean doresults, ImageObjEvent actiondesc) {
	// A changed image starts a new search only in live mode.
	doIfLive(doresults);
	}
public void eventFromImageObj(
		ImageObj iobj, ImageObjEvent actiondesc, int extra) {
	// Some event flags close the dialog, while others count as an image update and start a live
	// rerun, with `extra == 1` passed on as the results flag.
	if((actiondesc.flags & (0x100
			| 0x800
			| 0x40)) != 0) {
		dispose();
	} else if((actiondesc.flags
			& (2 | 1
			| 4)) != 0) {
		imageUpdated(iobj, extra == 1, actiondesc);
		}
	}
public void eventFromImageViewer(
		ImageObj iobj,
		ImageVorker imagevorker,
		ImageObjEvent actiondesc, int extra) {
	// Viewer event flag 8 triggers a live rerun; every other viewer event is ignored.
	switch(actiondesc.flags) {
		case 8:
		doIfLive(false);
		break;
		default: break;
		}
	}
}
