/*
 * Fits a crosshair to one image buffer inside a chosen region, shows the fitted center, angle and
 * strength, and can draw the crosshair as ticks over the image. getMuiInput copies the dialog
 * inputs into an AnalyzeCrosshairFitParms. muiAction then either repaints or, in live mode, starts
 * a fit through doRun. The fit runs on a background thread in run and run1, using a clone of the
 * parms; it fills the result inputs and stores position, angle and HV map under the dialog's lock,
 * where ipPaint reads them. Image and viewer events trigger refits or close the dialog, and
 * dispose saves the parms as the shared default for the next dialog.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/** AnalyzeCrosshairFitDialog **/
class AnalyzeCrosshairFitDialog extends MuiDialog implements ImagePainter, MuiInputee, ImageVatcher, Runnable {
	ImageObj imageobj;
	ImageVorker imagevorker;
	AnalyzeCrosshairFitParms parms;
	PickColor pck_atrbtick;
	MuiListInput lst_linemode;
	MuiNumInput ni_ticklen;
	MuiNumInput ni_tickthick;
	MuiOnInput on_showticks;
	MuiOnInput on_live;
	MuiOnInput on_edgewindowuse;
	MuiNumInput ni_hpos;
	MuiNumInput ni_vpos;
	MuiNumInput ni_angle;
	MuiNumInput ni_strength;
	PickColorSpace pck_colorspace;
	MuiTextInput txt_units;
	GraphicObjPanel pan_graphic;
	MuiStdBtn btn_std;
	MuiButton btn_cursor;
	MuiNumInput ni_edgewindow;
	MuiNumInput ni_edgethreshold;
	MuiNumInput ni_edgematch;
	GraphicPickPanel pck_shape;
	MuiNumInput ni_buffer;
	MuiNumInput ni_date;
	/**
	 * Background fit thread, non-null while a fit runs; it is set in doRun and cleared in run,
	 * both while holding this dialog's lock.
	 */
	Thread thrd = null;
	/**
	 * Set by doRun when a fit is requested while one is running; run reads it under the lock and
	 * makes one more pass, so several requests made during one fit become a single extra pass.
	 */
	boolean rerun = false;
	/**
	 * Latest fit results in image (posxy) and HV (poshv) coordinates, null when no fit has
	 * succeeded or after the region changed; these and the fields down to mapHV are written and
	 * read under this dialog's lock.
	 */
	Jpxyd posxy = null;
	Jpxyd poshv = null;
	double anglexy = 0;
	double anglehv = 0;
	double strength = 0;
	ImageMapHV mapHV = null;

	/** AnalyzeCrosshairFitDialog **/
	public AnalyzeCrosshairFitDialog(MuiFrame owner,
						ImageObj imageobj,
						ImageVorker imagevorker,
						AnalyzeCrosshairFitParms parms) {
		super(owner, imageobj.getName() + eTcs() + "Crosshair Fitter", false, 100);
		MoiFrases frases = new MoiFrases(getClass());
		setNameTitleTcs(imageobj.getName(), frases, "Crosshair Fitter");
		this.imageobj = imageobj;
		this.imagevorker = imagevorker;
		// With no parms given, the dialog starts from a copy of the saved keeper settings, so its
		// edits reach the keeper only at dispose.
		if (parms != null) this.parms = parms;
		else this.parms = AnalyzeCrosshairFitParms.getKeeperCopy();
		txt_units = new MuiTextInput(this, frases, "HV Units",
						new RefStringVar(""),
						MuiStyle.intWidth, false, 3);
		pck_atrbtick = new PickColor(this, frases, "Tick Color", null, this.parms.atrbtick, true, 0);
		on_showticks = new MuiOnInput(this, new RefIntVar(this.parms.showticks), -1, 1, frases, "Show Ticks", true, true, 48);
		on_live = new MuiOnInput(this, new RefIntVar(this.parms.livemode), -1, 1, frases, "Live", true, true, 0);
		// The image's pixel hint, with two hint values replaced by others, keys the saved
		// colorspace; if it differs from the hint the parms were saved for, the colorspace reverts
		// to ColorSpace(1), so a choice made for another kind of image isn't reused.
		int cs4iwtcs = this.imageobj.getImageData().pixelhint;
		if (cs4iwtcs == 36) cs4iwtcs = 67;
		if (cs4iwtcs == 4) cs4iwtcs = 3;
		if (this.parms.cs4iwtcs != cs4iwtcs) {
			this.parms.colorspace = new ColorSpace(1);
			this.parms.cs4iwtcs = cs4iwtcs;
		}
		this.pck_colorspace = new PickColorSpace(this, this.parms.colorspace,
				7486,
				frases, "Use Color Space", null, true, 0);
		pan_graphic = this.parms.graphobj.getMuiPanel(this, this.imageobj, this.imagevorker,
									null, 281474978414592L, "", "");
		ni_hpos = new MuiNumInput(this, frases, "Crosshair Center, H", null, new RefDblVar(0),
				null,
				new MoiStrDbl (102, 2, MuiStyle.intWidth), null, MuiStyle.intWidth, 3);
		ni_vpos = new MuiNumInput(this, frases, "Crosshair Center, V", null, new RefDblVar(0),
				null,
				new MoiStrDbl (102, 2, MuiStyle.intWidth), null, MuiStyle.intWidth, 3);
		ni_angle = new MuiNumInput(this, frases, "Crosshair Angle", null, new RefDblVar(0),
				null,
				new MoiStrDblAngle(2, MuiStyle.intWidth, true,
					true), null, MuiStyle.intWidth, 3);
		ni_strength = new MuiNumInput(this, frases, "Crosshair Strength", new RefDblVar(0),
				new MoiStrDbl (102, 2, MuiStyle.intWidth), MuiStyle.intWidth, 3);
		lst_linemode = new MuiListInput(this,
				new RefIntVar(this.parms.linemode),
				frases,
				"Find Lines of Type",
				MuiStyle.intWidth, true, 0);
		lst_linemode.addItem(frases, "Light & Dark", 0);
		lst_linemode.addItem(frases, "Light over Dark", 112);
		lst_linemode.addItem(frases, "Dark over Light", 110);
		lst_linemode.fixVar();
		ni_ticklen = new MuiNumInput(this, frases, "Tick Length", null,
				new RefIntVar(this.parms.ticklen), 
				new MoiConstraintLong(0, 2147483647L),
				new MoiStrLong (10),
				new MoiIncDecLong(1),
				MuiStyle.intWidth, 4259840);
		ni_tickthick = new MuiNumInput(this, frases, "Tick Thickness", null,
				new RefIntVar(this.parms.tickthick), 
				new MoiConstraintLongOdd(1, 1001, true),
				new MoiStrLong (10),
				new MoiIncDecLong(2),
				MuiStyle.intWidth, 4259840);
		ni_edgewindow = new MuiNumInput(this, frases, "Analysis Neighborhood", null,
				new RefIntVar(this.parms.edgewindow), 
				new MoiConstraintLongOdd(3, 99, true),
				new MoiStrLong (10),
				new MoiIncDecLong(2),
				MuiStyle.intWidth, 4259840);
		ni_edgethreshold = new MuiNumInput(this, frases, "Min Edge Contrast", null,
				new RefIntVar(this.parms.edgethreshold), 
				new MoiConstraintLong(1, 99),
				new MoiStrLong (10),
				new MoiIncDecLong(1),
				MuiStyle.intWidth, 4259840);
		ni_edgethreshold.setUnits(frases, "%");
		on_edgewindowuse = new MuiOnInput(this, new RefIntVar(this.parms.edgewindowuse), -1, 1, frases, "Auto", false, true, 0);
		ni_edgematch = new MuiNumInput(this, frases, "Match Edge Contrast", null,
				new RefIntVar(this.parms.edgematch), 
				new MoiConstraintLong(0, 100),
				new MoiStrLong (10),
				new MoiIncDecLong(1),
				MuiStyle.intWidth, 4259840);
		ni_edgematch.setUnits(frases, "%");
		ni_buffer = new MuiNumInput(this, frases, "Image Buffer Stamp", new RefIntVar(0), new MoiStrLongOffset(XXAP.guiImageZIndex(), 10), MuiStyle.intWidth, 3);
		ni_date = new MuiNumInput(this, frases, "Date&Time Stamp", "Date/Time Stamp", new RefLongVar(0), null, new MoiStrDateX(MuiStyle.dateFormat), null, MuiStyle.intWidth, false, 3);
		btn_cursor = new MuiButton(this, frases, "Set Cursor to Crosshair", 0, 131072);
		btn_std = new MuiStdBtn(this, 3);
		// Reads the inputs back into parms before setDisable, which tests parms.edgewindowuse.
		getMuiInput();
		setDisable();
		/** muiadd **/
		MuiBoxN simpleBox = new MuiBoxN(frases, "Search", new GridBagLayout());
		AwtX.gridBagAdd(simpleBox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_linemode);
		AwtX.gridBagAdd(simpleBox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_edgewindow);
		AwtX.gridBagAdd(simpleBox, 1, 1, 1, 1, GridBagConstraints.EAST, on_edgewindowuse);
		AwtX.gridBagAdd(simpleBox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_edgethreshold);
		AwtX.gridBagAdd(simpleBox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_edgematch);
		AwtX.gridBagAdd(simpleBox, 0, -1, 1, 1, GridBagConstraints.EAST, pck_colorspace);
		MuiBoxN tickBox = new MuiBoxN(frases, "Display", new GridBagLayout());
		AwtX.gridBagAdd(tickBox, 0, -1, 1, 1, GridBagConstraints.EAST, on_showticks);
		AwtX.gridBagAdd(tickBox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ticklen);
		AwtX.gridBagAdd(tickBox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_tickthick);
		AwtX.gridBagAdd(tickBox, 0, -1, 1, 1, GridBagConstraints.EAST, pck_atrbtick);
		MuiBoxN resultsBox = new MuiBoxN(frases, "Results", new GridBagLayout());
		AwtX.gridBagAdd(resultsBox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_hpos);
		AwtX.gridBagAdd(resultsBox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vpos);
		AwtX.gridBagAdd(resultsBox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_angle);
		AwtX.gridBagAdd(resultsBox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_strength);
		AwtX.gridBagAdd(resultsBox, 0, -1, 1, 1, GridBagConstraints.EAST, btn_cursor);
		AwtX.gridBagAdd(resultsBox, 0, -1, 1, 1, GridBagConstraints.EAST, txt_units,
				MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(resultsBox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_buffer);
		AwtX.gridBagAdd(resultsBox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_date);
		MuiCard cardRegion = new MuiCard();
		cardRegion.addCard(null, "Region", new MuiBox1(frases, "Region", pan_graphic));
		cardRegion.addCard(null, "Search", simpleBox);
		MuiCard cardResults = new MuiCard();
		cardResults.addCard(null, "Results", resultsBox);
		cardResults.addCard(null, "Display", tickBox);
		swingSetLayout(new BorderLayout());
		swingAdd("West", cardRegion);
		swingAdd("East", cardResults);
		swingAdd("South", new MuiFlowPanel(on_live, btn_std));
		pack();
		setDefaultLocation();
		setVisible(true);
		// Registration happens after the dialog is shown, and one fit then starts whether or not
		// live mode is on, so results appear on open.
		this.imageobj.addVatcher(this);
		this.imagevorker.addPainter(this);
		doRun(false);
	}

	/** dispose **/
	public void dispose() {
		if (imageobj != null) imageobj.removeVatcher(this);
		if (pck_shape != null) pck_shape.dispose();
		imagevorker.removePainter(this);
		imagevorker.requestPaint();
		imagevorker.setImageContextParms(parms);
		// Saved as the keeper, these settings seed the next dialog opened without parms.
		AnalyzeCrosshairFitParms.setKeeper(parms);
		super.dispose();
	}

	/** setDisable **/
	private void setDisable() {
		// The neighborhood size is editable only while the Auto toggle's value is nonzero; run1
		// likewise passes 0 for the neighborhood when it is zero.
		ni_edgewindow.setActive(parms.edgewindowuse != 0, 0);
	}

	/** getMuiInput -- fetch values from dialog into working parms **/
	private void getMuiInput() {
		// The RefInt casts below rely on these five numeric inputs having been built with
		// RefIntVar, as the constructor does.
		parms.showticks = on_showticks.getTheVar().get();
		parms.livemode = on_live.getTheVar().get();
		parms.linemode = lst_linemode.getTheVar().get();
		parms.edgewindowuse = on_edgewindowuse.getTheVar().get();
		parms.edgematch = ((RefInt)(ni_edgematch.getTheVar())).get();
		parms.edgewindow = ((RefInt)(ni_edgewindow.getTheVar())).get();
		parms.edgethreshold = ((RefInt)(ni_edgethreshold.getTheVar())).get();
		parms.ticklen = ((RefInt)(ni_ticklen.getTheVar())).get();
		parms.tickthick = ((RefInt)(ni_tickthick.getTheVar())).get();
	}

	/** muiAction -- respond to user action in dialog **/
	public void muiAction(Object source, Object event, Object obj) {
		/** reset cursor to calculated position, if any **/
		if (source.equals(btn_cursor) && poshv != null) {
			// poshv is non-null only after a successful fit, so the button does nothing before
			// one, after a failed one, or after a region change.
			imagevorker.setNewCursorHV(poshv.xd, poshv.yd);
		}
		/** standard buttons **/
		if (source.equals(btn_std) && event instanceof Integer) {
			switch (((Integer)event).intValue()) {
			// Button code 1 runs a fit even when live mode is off, unless any of the three XxapIpr
			// mode checks returns true.
			case 1:
				if (XxapIpr.isDemoMode(true)
						|| XxapIpr.isLiteMode(true)
						|| XxapIpr.isLtdMode(true)) return;
				doRun(false);
				break;
			case 2:
				dispose();
				break;
			}
		}
		// Tick color affects only drawing, so this repaints without a new fit.
		if (source instanceof PickColor) {
			parms.atrbtick = pck_atrbtick.getColor();
			getMuiInput();
			setDisable();
			imagevorker.requestPaint();
		} else if (source.equals(pck_colorspace)) {
			parms.colorspace = pck_colorspace.getSelectedColor();
			getMuiInput();
			setDisable();
			doIfLive(false);
		} else if (source.equals(pck_shape)) {
			parms.graphobj = pck_shape.getGraphicObj();
			getMuiInput();
			// Results for the old region are dropped under the lock, so ipPaint stops drawing
			// ticks that belong to the previous region.
			synchronized (this) {
				posxy = null;
				poshv = null;
				mapHV = null;
			}
			doIfLive(false);
		} else if (source.equals(pan_graphic)) {
			getMuiInput();
			synchronized (this) {
				posxy = null;
				poshv = null;
				mapHV = null;
			}
			doIfLive(false);
		} else if (source.equals(on_showticks)
				|| source.equals(ni_ticklen)
				|| source.equals(ni_tickthick)) {
			getMuiInput();
			setDisable();
			imagevorker.requestPaint();
		} else if (source instanceof MuiInput) {
			getMuiInput();
			setDisable();
			doIfLive(false);
		}
	}

	/** run() -- called by doRun() **/
	public void run() {
		boolean again;
		do {
			// rerun is cleared before each pass, so a request that arrives during run1 sets it
			// again and causes another pass.
			rerun = false;
			run1();
			synchronized (this) {
				again = rerun;
				// thrd is cleared in the same locked block that reads rerun, so a doRun call
				// either sees the thread still running and sets rerun, or sees null and starts a
				// new thread; no request is lost between the two.
				if (!again) thrd = null;
			}
		} while (again);
	}

	/** run1() -- called by run() via doRun() **/
	public void run1() {
		// In these modes run1 returns before touching any result or the display.
		if (XxapIpr.isDemoMode(true)) return;
		if (XxapIpr.isLiteMode(true)) return;
		if (XxapIpr.isLtdMode(true)) return;
		Jpximage pximage = null;
		int buf = -1;
		// Receives x, y, angle in radians, and strength, in the order the code below reads them;
		// if the fit throws or linemode matches no case, it stays all zero and iret stays -1, so
		// the results show as zero.
		double[] calc = new double[4];
		int iret = -1;
		// Works on a clone, so edits made on the UI thread during the fit don't change the
		// settings midway.
		AnalyzeCrosshairFitParms parms = (AnalyzeCrosshairFitParms) (this.parms.clone());
		ImageMapHV mapHV = imagevorker.getMapHV();
		// Falls back to ImageMapHVNop, so the mapping calls below never see null.
		if (mapHV == null) mapHV = new ImageMapHVNop();
		try {
			buf = imagevorker.getCurrentBuffer();
			pximage = imageobj.getFilteredPximage(parms.colorspace.getHint(),
							parms.colorspace.getSliceMap(), buf);
			Jpxywindow rect = null;
			Jpxy[] polys = null;
			GraphicObj obj = (GraphicObj) (parms.graphobj.clone());
			// Only a window-shaped region limits the search, taken within the image dimensions;
			// any other shape leaves rect null.
			if (obj instanceof GraphicWindow) {
				rect = ((GraphicWindow)obj).getWindowWithin(pximage.imdim);
			}
			int processmode = 0;
			// The threshold is rescaled to the pixel depth: if IntX.mask gives 1023 for 10 used
			// bits, the default 25 becomes round(25*1023/255) = 100.
			int edgethreshold = IntX.round(parms.edgethreshold * IntX.mask(pximage.d.i_bitsused) / 255.0);
			switch (parms.linemode) {
			case 0:
			case 112:
			case 110:
				iret = Jpxipl.pxip8_fractcrosshair(null, pximage, rect, polys, parms.linemode, processmode,
						(parms.edgewindowuse != 0) ? parms.edgewindow : 0, edgethreshold, parms.edgematch, calc.length, calc);
				break;
			}
			// Inverse of the threshold scaling: with a mask of 1023, a strength of 400 reads as
			// about 99.7.
			calc[3] *= 255.0 / IntX.mask(pximage.d.i_bitsused); /** scale to 255  **/
		} catch (JpxerrnoException jpxexc) {
			ErrLog.post(this, jpxexc);
		} finally {
			if (pximage != null) pximage.destruct();
		}
		// display
		Jpxyd posxy = new Jpxyd(calc[0], calc[1]);
		Jpxyd poshv = mapHV.mapXYtoHV(calc[0], calc[1]);
		double ang = calc[2];
		// Points one pixel on either side of the center, perpendicular to the fitted angle, are
		// mapped to HV; for angle 0 at (100,50) they are (100,51) and (100,49), and the shown
		// angle is that of the mapped segment between them.
		Jpxyd posxy2 = new Jpxyd(posxy.xd + Math.cos(ang + MathX.toRadians(90)), posxy.yd + Math.sin(ang + MathX.toRadians(90)));
		Jpxyd posxy3 = new Jpxyd(posxy.xd + Math.cos(ang + MathX.toRadians(-90)), posxy.yd + Math.sin(ang + MathX.toRadians(-90)));
		Jpxyd posmap2 = mapHV.mapXYtoHV(posxy2);
		Jpxyd posmap3 = mapHV.mapXYtoHV(posxy3);
		double angmap = MathX.atan20(posmap3.yd - posmap2.yd, posmap3.xd - posmap2.xd);
		if (iret > 0) {
			ni_hpos.setVar(new RefDblVar(poshv.xd));
			ni_vpos.setVar(new RefDblVar(poshv.yd));
			ni_strength.setVar(new RefDblVar(calc[3]));
			ni_angle.setVar(new RefDblVar(angmap));
		} else {
			ni_hpos.setVar(new RefDblVar(0));
			ni_vpos.setVar(new RefDblVar(0));
			ni_strength.setVar(new RefDblVar(0));
			ni_angle.setVar(new RefDblVar(0));
			poshv = null;
			posxy = null;
		}
		txt_units.setVar(new RefStringVar(mapHV.getUnits()));
		ni_buffer.setVar(new RefIntVar(buf));
		ni_date.setVar(new RefLongVar(WinPeer.sysTimeMillis()));
		// set for redraw
		synchronized (this) {
			this.poshv = poshv;
			this.posxy = posxy;
			this.anglexy = calc[2];
			this.strength = calc[3];
			this.mapHV = mapHV;
		}
		if (parms.showticks != 0)
			imagevorker.requestPaint();
	}

	/** doIfLive **/
	private void doIfLive(boolean test) {
		// Only live mode fits on changes; otherwise only opening the dialog or button code 1
		// starts a fit.
		if (parms.livemode != 0) doRun(test);
	}

	/** doRun **/
	private synchronized void doRun(boolean test) {
		// A call made while a fit runs only flags a rerun and starts no second thread.
		if (thrd != null) {
			rerun = true;
			return;
		}
		thrd = new Thread(MuiSystem.theProcessThreadGroup(), this);
		thrd.start();
	}

	/** ImagePainter -- start: ipPaintMode -- say what image paint mode we use **/
	public int ipPaintMode() { return 0; }

	/** ImagePainter:  ipPaint -- draw ticks onto canvas image **/
	public void ipPaint(Jpximage canvasimage, ImageMapVGA vgamap, ImageObj imageobj, int buffnum) {
		ipPaint(canvasimage, vgamap);
	}

	/** ImagePainter:  ipPaint -- draw ticks onto canvas image **/
	public void ipPaint(Jpximage canvasimage, ImageMapVGA vgamap) {
		Jpxyd posxy;
		double anglexy;
		/** sync with change thread **/
		synchronized (this) {
			// Copies are taken under the lock, and drawing then works from these locals without
			// holding it.
			posxy = this.posxy;
			anglexy = this.anglexy;
			double strength = this.strength;
		}
		if (parms.showticks != 0 && posxy != null) {
			int[] color = AwtX.toBGR(parms.atrbtick, canvasimage.d.i_bitsused);
			try {
				// Ticks form a cross of two segments, each 2*ticklen long, through the center:
				// angle 0, ticklen 10 and center (100,50) give (100,60)-(100,40) and
				// (110,50)-(90,50) in image coordinates, before mapping to the canvas.
				double angrad = anglexy;
				double len = parms.ticklen;
				Jpxy tick1 = vgamap.mapItoVGA(
				posxy.xd + (len * Math.cos(angrad + MathX.toRadians(90))),
				posxy.yd + (len * Math.sin(angrad + MathX.toRadians(90))), true);
				Jpxy tick2 = vgamap.mapItoVGA(
				posxy.xd + (len * Math.cos(angrad + MathX.toRadians(-90))),
				posxy.yd + (len * Math.sin(angrad + MathX.toRadians(-90))), true);
				Jpxy tick3 = vgamap.mapItoVGA(
				posxy.xd + (len * Math.cos(angrad + MathX.toRadians(0))),
				posxy.yd + (len * Math.sin(angrad + MathX.toRadians(0))), true);
				Jpxy tick4 = vgamap.mapItoVGA(
				posxy.xd + (len * Math.cos(angrad + MathX.toRadians(180))),
				posxy.yd + (len * Math.sin(angrad + MathX.toRadians(180))), true);
				// A JpxerrnoException from mapping or drawing is caught and ignored, leaving
				// whatever was already drawn.
				Jpxipl.pxip8_drawline(null, canvasimage, tick1, tick2, 1, parms.tickthick, 115, color, null, null);
				Jpxipl.pxip8_drawline(null, canvasimage, tick3, tick4, 1, parms.tickthick, 115, color, null, null);
			} catch (JpxerrnoException jpxexc) {}
		}
	}

	/** ImageVatcher -- internal to process image events **/
	private void imageUpdated(ImageObj ix, boolean force, ImageObjEvent ev) {
		doIfLive(force);
	}

	/** ImageVatcher -- close on image closing, rerun on content change **/
	public void eventFromImageObj(ImageObj ix, ImageObjEvent ev, int gen) {
		// The close bits are tested first, so an event carrying both close and update bits closes
		// the dialog instead of refitting.
		if ((ev.flags & (0x100 | 0x800 | 0x40)) != 0) {
			dispose();
		} else if ((ev.flags & (2 | 1 | 4)) != 0) {
			imageUpdated(ix, gen == 1, ev);
		}
	}

	/** ImageVatcher -- viewer events **/
	public void eventFromImageViewer(ImageObj ix, ImageVorker viewer, ImageObjEvent ev, int gen) {
		// The switch compares the whole flags value, so 8 combined with any other bit doesn't
		// trigger a refit.
		switch (ev.flags) {
		case 8:
			doIfLive(false);
			break;
		}
	}
}
