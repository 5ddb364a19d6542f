import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.Observer;

class PIXCIDXXWhiteBalance2Panel extends MuiPanel implements MuiInputee, ImageVatcher, Observer, Runnable {

protected VideoImageObj imageobj;
protected ImageVorkerVideo imagevorker;
protected int options;
protected Thread thrd_colorbalance;
protected String nounAWB;

protected PIXCIDXXWhiteBalanceParms parms;

// Dialog for white/black balance adjustment and color calibration.
class ColorBalance extends MuiDialog implements MuiInputee, Runnable {
	PIXCIDXXWhiteBalance2Panel s;
	MuiDoxInput dox_op, dox_live;
	MuiListInput lst_chart;
	MuiNumInput ni_maxcoefficient;
	GraphicObjPanel pan_wind = null, pan_grid = null;
	MuiBox1 box_graphic;
	PixelValueHSBCanvas pan_hsbcanvas;
	MuiStdBtn btn_std;
	Jpxabort abort = null;
	boolean disposeAfterRun = false;
	int lastcalibop = 0, lastcalibchart = 0;
	MuiButton btn_help;
	MuiListInput lst_whitetarget;

	public ColorBalance(MuiFrame frame, PIXCIDXXWhiteBalance2Panel owner,
							Frase title_prefix, String script_prefix) {
		super(frame, owner,
			new Frase(MuiWindowX.parentMuiWindowOf(owner).getTitle()+xTcs()+title_prefix),
			MuiWindowX.parentMuiWindowOf(owner).getScriptTitle()+eTcs()+script_prefix,
			false, 100);
		this.s = owner;
		abort = XxapIpr.aJpxabort(this);
		MoiFrases fraseset = new MoiFrases(this.getClass());

		lst_chart = new MuiListInput(this, new RefIntVar(owner.parms.calibchart),
			fraseset, "Calibration Target",
			nounAWB+" Calibration Target", null, MuiStyle.strWidth*2/3, true, 32);
		lst_chart.addItem(fraseset, "Macbeth ColorChecker",
			IntX.CC(67, 67));
		lst_chart.addItem(fraseset, "Macbeth ColorChecker (Line)",
			IntX.CCC(67, 67, 76));
		lst_chart.addItem(fraseset, "Macbeth ColorCheckerDC",
			IntX.CCCC(67, 67, 68, 67));
		lst_chart.addItem(fraseset, "CRT/LCD Display",
			IntX.CCC(67, 82, 84));
		// This chart choice is offered only when XXAP.okObscureRD() is true.
		if (XXAP.okObscureRD()) {
		lst_chart.addItem(fraseset, "Macbeth ColorChecker (Sat)",
			IntX.CCC(67, 67, 115));
		}
		lst_chart.fixVar();

		dox_live = new MuiDoxInput(this, new RefIntVar(owner.parms.caliblive), -1, true, 131072);
		dox_live.addItem(fraseset, "Adjust/Calibrate w. Existing Image", nounAWB+" Adjust/Calibrate w. Existing Image",
			null, 0, true);
		dox_live.addItem(fraseset, "Adjust/Calibrate w. Snapped Image", nounAWB+" Adjust/Calibrate w. Snapped Image",
			null, 115, true);
		dox_live.setTip(fraseset, "Use existing image for adjustment or calibration.", 0);
		dox_live.setTip(fraseset, "Snap new image for adjustment or calibration.", 115);
		dox_live.fixVar();

		dox_op = new MuiDoxInput(this, new RefIntVar(owner.parms.calibop), -1, true, 131072);
		dox_op.addItem(fraseset, "Tweak White Balance @ Cursor", nounAWB+" Tweak White Balance @ Cursor",
			null, 116, true);
		dox_op.addItem(fraseset, "Adjust White Balance", nounAWB+" Adjust White Balance",
			null, 119, true);
		// Option bits pick which operations are offered: 0x100 clear allows black balance, 0x2000
		// selects color space calibration (clear) or camera color calibration (set), 8 and 0x20
		// allow camera white and black calibration.
		dox_op.addItem(fraseset, "Adjust Black Balance", nounAWB+" Adjust Black Balance",
			null, 98, (PIXCIDXXWhiteBalance2Panel.this.options&0x100) == 0);
		dox_op.addItem(fraseset, "Advanced Color Space Calibration", nounAWB+" Advanced Color Space Calibration",
			null, 67, (PIXCIDXXWhiteBalance2Panel.this.options&0x2000) == 0);
		dox_op.addItem(fraseset, "Advanced Camera Color Calibration", nounAWB+" Advanced Camera Color Calibration",
			null, 99, (PIXCIDXXWhiteBalance2Panel.this.options&0x2000) != 0);
		dox_op.addItem(fraseset, "Advanced Camera White Calibration", nounAWB+" Advanced Camera White Calibration",
			null, 87, (PIXCIDXXWhiteBalance2Panel.this.options&8) != 0);
		dox_op.addItem(fraseset, "Advanced Camera Black Calibration", nounAWB+" Advanced Camera Black Calibration",
			null, 66, (PIXCIDXXWhiteBalance2Panel.this.options&0x20) != 0);
		dox_op.fixVarActive();
		dox_op.setTip(fraseset, "Perform camera's analog or hardware white calibration with camera pointed at white target; "+
			"it may take several minutes.  Use of quality, non-reflective, non-fluorescent, white "+
			"target rather than a white piece of paper, is suggested.",
			87);
		dox_op.setTip(fraseset, "Perform camera's analog or hardware black calibration with lens iris closed or the lens capped;"+
			"it may take several seconds.",
			66);
		dox_op.setTip(fraseset, "Perform color calibration with camera pointed at a calibrated color target.",
			99);

		lst_chart.setTip(fraseset, "Perform color calibration with camera pointed at the CRT/LCD display of the camera's"+
			", captured image.  This works best with high quality CRT/LCD displays that are themselves calibrated.",
				IntX.CCC(67, 82, 84));
		String tip_grid = "Perform color calibration with camera pointed at a Macbeth ColorChecker(DC). "+
			"  Set the graphic of squares so that each graphic square is within the corresponding square "+
			"of the ColorChecker.  There is no need to try to fit the ColorChecker's boundaries exactly; "+
			"simply keep each graphic square well within the target square so that none of the border is "+
			"included.  The target MUST be evenly illuminated!";
		lst_chart.setTip(fraseset, tip_grid, IntX.CC(67, 67));
		lst_chart.setTip(fraseset, tip_grid, IntX.CCC(67, 67, 76));
		lst_chart.setTip(fraseset, tip_grid,
			IntX.CCCC(67, 67, 68, 67));

		dox_op.setTip(fraseset, "Adjust black balance with the lens iris closed or the lens capped.",
			98);
		dox_op.setTip(fraseset, "Adjust white balance with the camera pointed at a white target.",
			119);
		dox_op.setTip(fraseset, "Adjust the white balance by matching the color at a selected spot on the image to "+
			"a color on the color palette.  This doesn't allow independent 'tweaking' of multiple colors, but allows setting "+
			"the overall white balance by matching an important color rather than by matching whites.",
			116);
		btn_std = new MuiStdBtn(this, 11, 0, "WB: Color & Balance: ");
		btn_help = new MuiButton(this, fraseset, "Help");

		lst_whitetarget = new MuiListInput(this, new RefIntVar(owner.parms.brighttargetmode),
			fraseset, "White Balance Goal",
			nounAWB+" White Balance Goal", null, MuiStyle.strWidth*2/3, true, 32);
		lst_whitetarget.addItem(fraseset, "Maximize Dynamic Range",
			60);
		lst_whitetarget.addItem(fraseset, "Maximize Contrast",
			62);
		lst_whitetarget.addItem(fraseset, "Minimal Variation (1)",
			97);
		lst_whitetarget.addItem(fraseset, "Minimal Variation (2)",
			103);
		lst_whitetarget.addItem(fraseset, "Maximum Pixel Value",
			48);
		lst_whitetarget.fixVar();
		lst_whitetarget.setTip(fraseset, "Compute white balance so as to either maximize the dynamic range, "+
			"maximize contrast, minimize variation from the pixel values output by the camera, or "+
			"map the observed pixel values into the maximum white value.");

		// Range 1 to 1000, starting at 20 and stepping by 10; the value is not copied into parms
		// by getMuiInput.
		ni_maxcoefficient = new MuiNumInput(this, fraseset, "Max Correction Coefficient",
			nounAWB+" Max Correction Coefficient", null, new RefIntVar(20),
			new MoiConstraintLong(1L, 1000L),
			new MoiStrLongScale(1), new MoiIncDecLong(10L), MuiStyle.strWidth*2/3, true,
			4259872);
		ni_maxcoefficient.setTip(fraseset, "Limit the maximum value of the color correction coefficients to be "+
			"determined and applied.  A larger limit, and potentially larger coefficients, may provide a "+
			"better color match, but at the expense of increased pixel noise.");

		// Pushes the widgets' settled values into parms before setMuiDisable reads them.
		getMuiInput(null);

		setMuiDisable();

		dox_op.setLayout(new GridLayout(0, 1));
		dox_live.setLayout(new GridLayout(0, 1));
		MuiBoxN box_op = new MuiBoxN(fraseset, "Operation", new GridBagLayout());
		AwtX.gridBagAdd(box_op, 0, -1, 1, 1, java.awt.GridBagConstraints.WEST, dox_op);
		AwtX.gridBagAdd(box_op, 0, -1, 1, 1, java.awt.GridBagConstraints.WEST, dox_live,
			MuiStyle.getScaledVerticalInsets(100));
		AwtX.gridBagAdd(box_op, 0, -1, 1, 1, java.awt.GridBagConstraints.WEST, lst_whitetarget,
			MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(box_op, 0, -1, 1, 1, java.awt.GridBagConstraints.WEST, lst_chart,
			MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(box_op, 0, -1, 1, 1, java.awt.GridBagConstraints.WEST, ni_maxcoefficient,
			MuiStyle.getScaledVerticalInsets(50));
		swingSetLayout(new BorderLayout());
		swingAdd("West", box_op);
		swingAdd("South", new MuiFlowPanel(btn_std, btn_help, abort == null ? null : abort.getComponent()));
		pack();
		setDefaultLocation();
		setVisible(true);
		// Runs after the dialog is shown; lastcalibop and lastcalibchart start at 0, so the first
		// call builds a graphic unless both parms values are also 0.
		setGraphic();
	}

	@Override
	public void dispose() {
		if (abort != null) abort.abortAndDestruct();
		// Abort is requested first so a running calibration stops before its AOI panels go away;
		// at most one of pan_grid or pan_wind is set.
		synchronized (this) {
			if (pan_grid != null) {			// mutually exclusive
				pan_grid.dispose();
			}
			if (pan_wind != null) {
				pan_wind.dispose();
			}
		}
		super.dispose();
	}

	/**
	 * Copies every widget value into the shared parms; when the outer panel's own goal list
	 * exists, the outer panel is refreshed so both views agree.
	 */
	void getMuiInput(Object obj) {
		s.parms.calibchart = lst_chart.getTheVar().get();
		s.parms.caliblive = dox_live.getTheVar().get();
		s.parms.calibop = dox_op.getTheVar().get();
		s.parms.brighttargetmode = lst_whitetarget.getTheVar().get();
		if (s.lst_wbwhitetarget != null) {		// it is already displayed; so sync other one
			s.setMuiInput();
		}
	}

	/**
	 * Each widget gets a fresh RefIntVar built from parms.
	 */
	void setMuiInput() {
		lst_chart.setVar(new RefIntVar(s.parms.calibchart));
		dox_live.setVar(new RefIntVar(s.parms.caliblive));
		dox_op.setVar(new RefIntVar(s.parms.calibop));
		lst_whitetarget.setVar(new RefIntVar(s.parms.brighttargetmode));
	}

	/**
	 * In the conditions below && binds tighter than ||, so the chart test applies only to
	 * operations 67 and 99.
	 */
	private void setMuiDisable() {
		dox_live.setActive(s.parms.calibop == 119 ||
			s.parms.calibop == 98 ||
			s.parms.calibop == 67 &&
				s.parms.calibchart != IntX.CCC(67, 82, 84) ||
			s.parms.calibop == 99 &&
				s.parms.calibchart != IntX.CCC(67, 82, 84), 0);
		lst_chart.setActive(s.parms.calibop == 99 ||
			s.parms.calibop == 67, 0);
		lst_whitetarget.setActive(s.parms.calibop == 119, 0);
		ni_maxcoefficient.setActive(s.parms.calibop == 99 ||
			s.parms.calibop == 67, 0);
		// The camera white item is enabled only when hasCameraWhiteCalibration accepts wbmode less
		// 10000.
		dox_op.setActive1(s.hasCameraWhiteCalibration(s.parms.wbmode-10000),
			87);
	}

	private void setGraphic() {
		if (s.imageobj == null) return;
		// Shares the dialog lock with dispose(), so panels are never being replaced and disposed
		// at the same time.
		synchronized (this) {		// synchronized so cleanup and dispose happens sequentially
			if (s.parms.calibop == lastcalibop && s.parms.calibchart == lastcalibchart)
				return;		// don't create a new window if nothing needs to be changed
			// If both the old and new operation use the single rectangle AOI, the existing panel
			// is kept and only lastcalibop advances; lastcalibchart keeps its old value.
			if ((s.parms.calibop == 87 ||
				s.parms.calibop == 119 ||
				s.parms.calibop == 66 ||
				s.parms.calibop == 98 ||
				s.parms.calibop == 99 &&
					s.parms.calibchart == IntX.CCC(67, 82, 84) ||
				s.parms.calibop == 67 &&
					s.parms.calibchart == IntX.CCC(67, 82, 84))
				&&
				(lastcalibop == 87 ||
				lastcalibop == 119 ||
				lastcalibop == 66 ||
				lastcalibop == 98 ||
				lastcalibop == 99 &&
					lastcalibchart == IntX.CCC(67, 82, 84) ||
				lastcalibop == 67 &&
					lastcalibchart == IntX.CCC(67, 82, 84))) {
				lastcalibop = s.parms.calibop;
				return;
			}
			if (box_graphic != null) {
				swingRemove(box_graphic);
				box_graphic = null;
			}
			if (pan_grid != null) {		// graphic object of a squares grid
				pan_grid.dispose();
				pan_grid = null;
			}
			if (pan_wind != null) {		// graphic object of a rectangle
				pan_wind.dispose();
				pan_wind = null;
			}
			// The canvas is only dropped here; its removal from the dialog happened with
			// box_graphic above.
			if (pan_hsbcanvas != null) {
				pan_hsbcanvas = null;
			}
			MoiFrases fraseset = new MoiFrases(this.getClass());
			// Operations that need one rectangular area get the calibwind panel; operations 67 and
			// 99 on the chart listed as "CRT/LCD Display" also land here instead of a squares
			// grid.
			if (s.parms.calibop == 87 || s.parms.calibop == 119 ||
				s.parms.calibop == 66 ||  s.parms.calibop == 98 ||
				s.parms.calibop == 99 &&
					s.parms.calibchart == IntX.CCC(67, 82, 84) ||
				s.parms.calibop == 67 &&
					s.parms.calibchart == IntX.CCC(67, 82, 84)
			) {
				pan_wind = s.parms.calibwind.getMuiPanel(this, s.imageobj, s.imagevorker,
					null, 281474978414592L, "", "");
				swingAdd("Center", box_graphic = new MuiBox1 (fraseset, "AOI", pan_wind));
			} else if (s.parms.calibop == 99 || s.parms.calibop == 67) {
				// Charts listed as "Macbeth ColorChecker" and "Macbeth ColorChecker (Sat)" share
				// calibgrid24; any other chart, including "Macbeth ColorCheckerDC", falls to
				// calibgrid240.
				if (s.parms.calibchart == IntX.CC(67, 67) ||
					s.parms.calibchart == IntX.CCC(67, 67, 115)) {
					pan_grid = s.parms.calibgrid24.getMuiPanel(null, PIXCIDXXWhiteBalance2Panel.this.imageobj,
						PIXCIDXXWhiteBalance2Panel.this.imagevorker, null, 1970324837629952L, "", "");
				} else if (s.parms.calibchart == IntX.CCC(67, 67, 76)) {
					pan_grid = s.parms.calibgrid24l.getMuiPanel(null, PIXCIDXXWhiteBalance2Panel.this.imageobj,
						PIXCIDXXWhiteBalance2Panel.this.imagevorker, null, 1970324837629952L, "", "");
				} else {
					pan_grid = s.parms.calibgrid240.getMuiPanel(null, PIXCIDXXWhiteBalance2Panel.this.imageobj,
						PIXCIDXXWhiteBalance2Panel.this.imagevorker, null, 1970324837629952L, "", "");
				}
				swingAdd("Center", box_graphic = new MuiBox1(fraseset, "AOI", pan_grid));
			} else if (s.parms.calibop == 116) {		// get the image current color
				Jpxy ptoff = PIXCIDXXWhiteBalance2Panel.this.imagevorker.getImageCursor();
				PixelValue color = ImageObj.getPixel(ptoff.x, ptoff.y,
					PIXCIDXXWhiteBalance2Panel.this.imagevorker.getCurrentBuffer(),
					PIXCIDXXWhiteBalance2Panel.this.imageobj);
				pan_hsbcanvas = new PixelValueHSBCanvas(this, color.RGBtoColor());
				swingAdd("Center", box_graphic = new MuiBox1(fraseset, "Color Palette", pan_hsbcanvas));
			}
			lastcalibop = s.parms.calibop;
			lastcalibchart = s.parms.calibchart;
		}
		// pack and move happen outside the lock; the layout change alone needs no exclusion from
		// dispose().
		pack();
		AwtX.moveWithinScreenWorkArea(this);
	}

	@Override
	public void muiAction(Object target, Object arg1, Object arg2) {
		if (target.equals(btn_help)) {
			PIXCIDXXWhiteBalance2Panel.this.colorBalanceHelp(getFrame(), getFraseTitle(), getScriptTitle());
			return;
		}
		// Inputs are read before setGraphic and setMuiDisable, which both act on the new parms
		// values.
		if (target.equals(dox_op) || target.equals(lst_chart)) {
			getMuiInput(target);
			setGraphic();
			setMuiDisable();
		} else {
			if (target.equals(btn_std) && arg1 instanceof Integer) {
				switch (((Integer)arg1).intValue()) {
				// Code 1 runs and keeps the dialog; code 8 runs and sets disposeAfterRun; both are
				// ignored while a run is active.
				case 1:
					if (PIXCIDXXWhiteBalance2Panel.this.thrd_colorbalance != null) return;
					doRun(false);
					break;
				case 8:
					if (PIXCIDXXWhiteBalance2Panel.this.thrd_colorbalance != null) return;
					doRun(true);
					break;
				case 2:
					// With a run active and an abort control present, the button cancels the run;
					// otherwise it closes the dialog.
					if (PIXCIDXXWhiteBalance2Panel.this.thrd_colorbalance != null && abort != null) {
						abort.setAbort();
					} else {
						dispose();
					}
					break;
				}
			}
			// Any other input change is still copied into parms.
			if (target instanceof MuiInput) {
				getMuiInput(target);
			}
		}
	}

	private void doRun(boolean disposeAfterRun) {
		if (s.imageobj == null) return;
		// Locks the outer panel, not the dialog, and rechecks thrd_colorbalance inside the lock,
		// so repeated clicks never start a second color balance thread.
		synchronized (s) {
			if (PIXCIDXXWhiteBalance2Panel.this.thrd_colorbalance != null) return;
			// Stored before start() so the new thread sees the flag; Thread.start orders this
			// write before anything run() reads.
			this.disposeAfterRun = disposeAfterRun;
			PIXCIDXXWhiteBalance2Panel.this.thrd_colorbalance = new Thread(MuiSystem.theProcessThreadGroup(), this);
			PIXCIDXXWhiteBalance2Panel.this.thrd_colorbalance.start();
		}
	}

}



}
