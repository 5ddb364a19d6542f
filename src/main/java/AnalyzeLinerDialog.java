import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Dialog for up to NLINES lines. It watches the image and the viewer, and reruns its processing
 * when live mode is on.
 */
class AnalyzeLinerDialog extends MuiDialog implements ImagePainter,
		MuiInputee, ImageVatcher, Runnable {

	ImageObj imageobj;
	ImageVorker imagevorker;
	AnalyzeLinerParms parms;
	MuiOnInput on_live;
	MuiStdBtn btn_std;
	/**
	 * Non-null while a worker thread runs. rerun asks that worker to make one more pass.
	 */
	Thread thrd = null;
	boolean rerun = false;
	MuiNumInput ni_buffer;
	MuiTextInput txt_date;
	MuiTextInput txt_units;

	/**
	 * Size of every per-line array below.
	 */
	public static final int NLINES = 4;

	class Line {
		Jpxy xystart = new Jpxy();	/* start of line in XY panel units */
		Jpxy xyend = new Jpxy();		/* end of line in XY panel units */
		Jpxyd hvstart = new Jpxyd(); /* start of line in HV parm units */
		Jpxyd hvend = new Jpxyd(); /* end of line in HV parm units */
		double hvlength;		/* length of line */
		double hvangle;			/* angle of line */
		double fit;
	}
	Line line[] = new Line[NLINES];

	MuiNumInput ni_ticklen[] = new MuiNumInput[NLINES];
	MuiNumInput ni_edgewindow[] = new MuiNumInput[NLINES];
	MuiNumInput ni_edgesdthreshold[] = new MuiNumInput[NLINES];
	PickColorSpace pck_colorspace[] = new PickColorSpace[NLINES];
	MuiListInput lst_edgetype[] = new MuiListInput[NLINES];
	GraphicPickPanel pck_shape[] = new GraphicPickPanel[NLINES];
	MuiOnInput on_showticks[] = new MuiOnInput[NLINES];
	MuiOnInput on_showline[] = new MuiOnInput[NLINES];
	PickColor pck_atrbtick[] = new PickColor[NLINES];
	PickColor pck_atrbline[] = new PickColor[NLINES];
	MuiOnInput on_edgesdthresholding[] = new MuiOnInput[NLINES];
	MuiNumInput ni_starth[] = new MuiNumInput[NLINES];
	MuiNumInput ni_startv[] = new MuiNumInput[NLINES];
	MuiNumInput ni_endh[] = new MuiNumInput[NLINES];
	MuiNumInput ni_endv[] = new MuiNumInput[NLINES];
	MuiNumInput ni_angle[] = new MuiNumInput[NLINES];
	MuiNumInput ni_length[] = new MuiNumInput[NLINES];
	MuiNumInput ni_fit[] = new MuiNumInput[NLINES];
	MuiOnInput on_hiresmode[] = new MuiOnInput[NLINES];

	/**
	 * open window on the given image and viewer
	 */
	public AnalyzeLinerDialog(MuiFrame frame, ImageObj imageobj, ImageVorker imagevorker,
			AnalyzeLinerParms parms) {
		super(frame, imageobj.getName()+eTcs()+"SubPixel Line Finder", false, 100);
		MoiFrases rez = new MoiFrases(this.getClass());

		setNameTitleTcs(imageobj.getName(), rez, "SubPixel Line Finder");
		this.imageobj = imageobj;
		this.imagevorker = imagevorker;
		// Without given parms, the dialog works on a keeper copy. Stored defaults change only at
		// dispose.
		if (parms != null) {
			this.parms = parms;
		} else {
			this.parms = AnalyzeLinerParms.getKeeperCopy();
		}
		ni_buffer = new MuiNumInput(this, rez, "Image Buffer Stamp",
				new RefIntVar(0), new MoiStrLongOffset(
						XXAP.guiImageZIndex(), 10), MuiStyle.intWidth,
				3);
		txt_date = new MuiTextInput(this, rez, "Date/Time Stamp",
				new RefStringVar(""), MuiStyle.intWidth, false, 3);
		txt_units = new MuiTextInput(this, rez, "HV Units", new RefStringVar(
				""), MuiStyle.intWidth, false, 3);
		// Labels count from 1, so nn = 0 becomes "Line 1".
		for (int nn=0; nn<NLINES; ++nn) {
		  line[nn] = new Line();
		  ni_starth[nn] = new MuiNumInput(this, rez,
				  "Line " + (nn + 1) + ", Start H Coord.",
					new RefDblVar(0.0),
					new MoiStrDbl(102, 2, MuiStyle.intWidth), MuiStyle.intWidth,
				  3);
		  ni_startv[nn] = new MuiNumInput(this, rez,
				  "Line " + (nn + 1) + ", Start V Coord.", new RefDblVar(0.0),
					new MoiStrDbl(102, 2, MuiStyle.intWidth), MuiStyle.intWidth,
				  3);
		  ni_endh[nn] = new MuiNumInput(this, rez,
				  "Line " + (nn + 1) + ", End H Coord.", new RefDblVar(0.0),
					new MoiStrDbl(102, 2, MuiStyle.intWidth), MuiStyle.intWidth,
				  3);
		  ni_endv[nn] = new MuiNumInput(this, rez,
				  "Line " + (nn + 1) + ", End V Coord.", new RefDblVar(0.0),
					new MoiStrDbl(102, 2, MuiStyle.intWidth), MuiStyle.intWidth,
				  3);
		  ni_length[nn] = new MuiNumInput(this, rez,
				  "Line " + (nn + 1) + ", Length", new RefDblVar(0.0),
					new MoiStrDbl(102, 2, MuiStyle.intWidth), MuiStyle.intWidth,
				  3);
		  ni_angle[nn] = new MuiNumInput(this, rez,
				  "Line " + (nn + 1) + ", Angle", new RefDblVar(0.0),
					new MoiStrDblAngle(2, MuiStyle.intWidth, true, true),
					MuiStyle.intWidth, 3);
		  on_hiresmode[nn] = new MuiOnInput(this, new RefIntVar(0),
			  1, 0,
			  rez, "Line " + (nn + 1) + ", High Precision",
			  true, false, 51);
		  ni_fit[nn] = new MuiNumInput(this, rez,
				  "Line " + (nn + 1) + ", Quality of Fit", new RefDblVar(0.0),
					new MoiStrDbl(102, 2, MuiStyle.intWidth), MuiStyle.intWidth,
				  3);
		}
		btn_std = new MuiStdBtn(this, 3);
		getMuiInput();
		setDisable();

		MuiBoxN box_status = new MuiBoxN(rez, "Status", new GridBagLayout());
		AwtX.gridBagAdd(box_status, 1, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, ni_buffer);
		AwtX.gridBagAdd(box_status, 1, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, txt_date);
		AwtX.gridBagAdd(box_status, 1, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, txt_units);
		swingAdd("Center", box_status);
		swingAdd("South", btn_std);

		// Does nothing unless live mode is set.
		imageMappingUpdated();
		setDisable();
		pack();
		setDefaultLocation();
		setVisible(true);

		// Registered only after the window is shown, because these listeners can start processing.
		this.imageobj.addVatcher(this);
		this.imagevorker.addPainter(this);

		// One run at open, whatever the live mode.
		doRun(false);
	}

	/**
	 * Saves before closing. The keeper becomes this dialog's parms object itself, not a copy.
	 */
	public void dispose() {
		imageobj.removeVatcher(this);
		imagevorker.removePainter(this);
		imagevorker.setImageContextParms(parms);
		AnalyzeLinerParms.setKeeper(parms);
		super.dispose();
	}

	private void getMuiInput() {
	}

	private void setDisable() {
	}

	private void imageUpdated(ImageObj imageObj, boolean sync, ImageObjEvent ev) {
		// Flag 1 always reruns. Flag 2 reruns only when the current buffer lies in sbuf..ebuf
		// inclusive: with sbuf 3 and ebuf 5, buffer 4 reruns and buffer 6 does not. Flag 4 alone
		// never does.
		if ((ev.flags & 1) != 0
				|| ((ev.flags & 2) != 0
						&& ev.sbuf <= imagevorker.getCurrentBuffer() && ev.ebuf >= imagevorker
						.getCurrentBuffer())) {
			doIfLive(sync);
		}
	}

	private void imageMappingUpdated() {
		doIfLive(false);
	}

	/**
	 * Receive events from the <code>ImageObj</code> to which this dialog is
	 * attached as an <code>ImageVatcher</code>
	 * @param imageObj the image object that is sending the events
	 * @param ev one of the possible events defined by <code>ImageObjEvent</code>
	 * @param mode 1 when the event is delivered synchronously
	 * @see ImageObjEvent
	 * @see ImageVatcher
	 */
	public void eventFromImageObj(ImageObj imageObj, ImageObjEvent ev, int mode) {
		// Checked first, so a closing flag wins over an update flag in the same event.
		if ((ev.flags & (0x100 | 0x800 | 0x40)) != 0) {
			dispose();
		} else if ((ev.flags & (2 | 1 | 4)) != 0) {
			imageUpdated(imageObj, mode == 1, ev);
		}
	}

	/**
	 * receive events from the ImageViewer on which this dialog is currently
	 * registered
	 * @param imageObj <code>ImageObj</code> that is currently in view
	 * @param imageVorker <code>ImageVorker</code> that sent the event
	 * @param ev <code>ImageObjEvent</code> that occurred
	 * @param mode indicates whether the event is synchronous
	 * @see ImageVatcher
	 * @see ImageObjEvent
	 */
	public void eventFromImageViewer(ImageObj imageObj, ImageVorker imageVorker,
			ImageObjEvent ev, int mode) {
		// Matches only when flags equal exactly 8; 8 combined with other bits is ignored.
		switch (ev.flags) {
		case 8:
			doIfLive(false);
		}
	}

	/**
	 * the <code>ImageVorker</code> object must find out when repainting needs
	 * to be done on the image displayed on screen
	 */
	public int ipPaintMode() {
		return (0);
	}

	public void ipPaint(Jpximage imagein, ImageMapVGA imageMapVGA) {
	}

	public void ipPaint(Jpximage imagein, ImageMapVGA imageMapVGA,
			ImageObj imageobj, int mode) {
	}

	/**
	 * Accept notice of events from the graphic user interface, including the
	 * buttons and check boxes.
	 * @param object source of the event
	 * @param what information about the event
	 * @param extra optional additional information about the event
	 */
	public void muiAction(Object object, Object what, Object extra) {
		// Only Integer codes from the standard buttons count: 1 runs and 2 closes. Other sources
		// are ignored.
		if (object.equals(btn_std) && what instanceof Integer) {
			switch (((Integer) what).intValue()) {
			case 1:
				// In demo, lite or limited mode the run button does nothing.
				if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)
						|| XxapIpr.isLtdMode(true)) {
					return;
				}
				doRun(false);
				break;
			case 2:
				dispose();
				break;
			}
		}
	}

  /**
   * Keeps looping while a request arrived during the last pass. Clearing thrd at the end lets the
   * next doRun start a new thread.
   */
  public void run() {
	boolean again;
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
	if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)
					|| XxapIpr.isLtdMode(true)) {
	  return;
	}
  }

  /**
   * only run the processing if Live mode is selected
   */
  private void doIfLive(boolean sync) {
	// Zero means manual runs only.
	if (parms.livemode != 0) {
	  doRun(sync);
	}
  }

  /**
   * run any required processing for this dialog in a separate thread; if one
   * is already running, ask it to run once more instead
   */
  private synchronized void doRun(boolean mustDoLater) {
	// With a worker present, it sets rerun so that worker loops once more instead of starting a
	// second thread.
	if (thrd != null) {
	  rerun = true;
	  return;
	}
	// Workers run in the shared process thread group.
	thrd = new Thread(MuiSystem.theProcessThreadGroup(), this);
	thrd.start();
  }

}
