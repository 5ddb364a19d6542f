/*
 * Edits a DrawPattern in place through a mode chooser, four spacing fields, a fill percentage and
 * a background choice, each starting from the pattern's current fields. Whenever any input reports
 * a change, muiAction copies every input back into that same DrawPattern, derives parm from the
 * chosen mode, and passes the same object to the notifee. Changing the mode also re-runs
 * setDisable, so only the fields that mode uses stay enabled.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;

/**
 *  This provides a way to get a drawing pattern.
 *
 *  @see DrawPattern
 */
@SuppressWarnings("serial")
class PickDrawPattern extends MuiPanel implements MuiInputee {

	private MuiInputee notifee;	/* who to notify if input arrives */
	private MuiDoxInput dox_op;
	private MuiDoxInput dox_back;
	private MuiNumInput ni_hspace;
	private MuiNumInput ni_vspace;
	private MuiNumInput ni_lspace;
	private MuiNumInput ni_rspace;
	private MuiNumInput ni_perc;
	/**
	 * The pattern being edited is only assigned in the constructor, so the object returned by get
	 * reflects every later change.
	 */
	private DrawPattern drawpat;

	/**
	 *  Create a <code>PickDrawPattern</code>.
	 *
	 *  @param notifee who to notify if there is input
	 *
	 *  @param drawpat what to modify.
	 */
	public PickDrawPattern(
		MuiInputee notifee,
		DrawPattern drawpat
	) {
		this.notifee = notifee;
		this.drawpat = drawpat;
		MoiFrases frases = new MoiFrases(getClass());
		// pattern modes are identified by these codes
		dox_op = new MuiDoxInput(this, new RefIntVar(this.drawpat.mode),
			-1, true, 0);
		// Each item's number is the value stored in drawpat.mode when it is picked, and the same
		// codes drive the switches in getMuiInput and setDisable.
		dox_op.addItem(frases, "Horizontal Stripes", 104,
			true);
		dox_op.addItem(frases, "Vertical Stripes", 118,
			true);
		dox_op.addItem(frases, "Boxes",
			98, true);
		dox_op.addItem(frases, "R/L Diagonal Stripes",
			114, true);
		dox_op.addItem(frases, "L/R Diagonal Stripes",
			108, true);
		dox_op.addItem(frases, "Crosshatch", 99,
			true);
		dox_op.addItem(frases, "Percentage Filled",
			102, true);

		dox_back = new MuiDoxInput(this, new RefIntVar(this.drawpat.backopaque),
			-1, true, 0);
		dox_back.addItem(frases, "Background Opaque", 1, true);
		dox_back.addItem(frases, "Background Transparent", 0, true);

		// The constraints hold each spacing to at least 1 and the percentage to 0 through 100.
		ni_hspace = new MuiNumInput(this, frases, "Horizontal Spacing",
			null, new RefIntVar(this.drawpat.hvspace[0]),
			new MoiConstraintLong(1, Integer.MAX_VALUE), new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth,
			0x410000);
		ni_vspace = new MuiNumInput(this, frases, "Vertical Spacing",
			null, new RefIntVar(this.drawpat.hvspace[1]),
			new MoiConstraintLong(1, Integer.MAX_VALUE), new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth,
			0x410000);
		ni_lspace = new MuiNumInput(this, frases, "L/R Spacing",
			null, new RefIntVar(this.drawpat.lrspace[0]),
			new MoiConstraintLong(1, Integer.MAX_VALUE), new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth,
			0x410000);
		ni_rspace = new MuiNumInput(this, frases, "R/L Spacing",
			null, new RefIntVar(this.drawpat.lrspace[1]),
			new MoiConstraintLong(1, Integer.MAX_VALUE), new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth,
			0x410000);
		ni_perc = new MuiNumInput(this, frases, "Fill Percentage",
			null, new RefIntVar(this.drawpat.fillperc),
			new MoiConstraintLong(0, 100), new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle.intWidth,
			0x410000);
		ni_perc.setUnits(frases, "%");
		// This runs only after all five number inputs exist, because it disables every one of them
		// before enabling those the initial mode needs.
		setDisable();

		swingSetLayout(new GridBagLayout());
		// The mode list spans seven rows in column 0, an empty label fills column 1 as a gap, and
		// the number inputs and background choice stack down column 2.
		AwtX.gridBagAdd(this,0,-1,1,7, GridBagConstraints.WEST,dox_op);
		AwtX.gridBagAdd(this,1,-1,1,7, GridBagConstraints.WEST,
			new Label(""));
		AwtX.gridBagAdd(this,2,-1,1,1, GridBagConstraints.EAST,ni_vspace);
		AwtX.gridBagAdd(this,2,-1,1,1, GridBagConstraints.EAST,ni_hspace);
		AwtX.gridBagAdd(this,2,-1,1,1, GridBagConstraints.EAST,ni_lspace);
		AwtX.gridBagAdd(this,2,-1,1,1, GridBagConstraints.EAST,ni_rspace);
		AwtX.gridBagAdd(this,2,-1,1,1, GridBagConstraints.EAST,ni_perc);
		AwtX.gridBagAdd(this,2,-1,1,2, GridBagConstraints.EAST,dox_back,
			MuiStyle.getScaledVerticalInsets());
		setSize(200,100);
	}

	/**
	 * Every input is read whatever the mode, then parm is filled from the pair that mode uses.
	 * Boxes and horizontal or vertical stripes copy hvspace, and the diagonal and crosshatch modes
	 * copy lrspace. Percentage fill sets only parm[2], leaving parm[0] and parm[1] as they were.
	 */
	private void getMuiInput() {
		drawpat.fillperc = ((RefInt)ni_perc.getTheVar()).get();
		drawpat.hvspace[0] = ((RefInt)ni_hspace.getTheVar()).get();
		drawpat.hvspace[1] = ((RefInt)ni_vspace.getTheVar()).get();
		drawpat.lrspace[1] = ((RefInt)ni_rspace.getTheVar()).get();
		drawpat.lrspace[0] = ((RefInt)ni_lspace.getTheVar()).get();
		drawpat.backopaque = dox_back.getTheVar().get();

		drawpat.mode = dox_op.getTheVar().get();
		switch(drawpat.mode) {
			case 98:
			case 118:
			case 104:
				drawpat.parm[0] = drawpat.hvspace[0];
				drawpat.parm[1] = drawpat.hvspace[1];
				break;
			case 108:
			case 114:
			case 99:
				drawpat.parm[0] = drawpat.lrspace[0];
				drawpat.parm[1] = drawpat.lrspace[1];
				break;
			case 102:
				drawpat.parm[2] = drawpat.fillperc;
				break;
		}
	}


	/**
	 * Example: for crosshatch, code 99, all five number fields are turned off and then L/R and R/L
	 * spacing are turned back on. A code not listed leaves every number field disabled.
	 */
	private void setDisable() {
		ni_perc.setActive(false, 0);
		ni_hspace.setActive(false, 0);
		ni_vspace.setActive(false, 0);
		ni_rspace.setActive(false, 0);
		ni_lspace.setActive(false, 0);
		switch (drawpat.mode) {
			case 98:
				ni_vspace.setActive(true, 0);
				ni_hspace.setActive(true, 0);
				break;
			case 108:
				ni_rspace.setActive(true, 0);
				break;
			case 102:
				ni_perc.setActive(true, 0);
				break;
			case 104:
				ni_vspace.setActive(true, 0);
				break;
			case 118:
				ni_hspace.setActive(true, 0);
				break;
			case 99:
				ni_lspace.setActive(true, 0);
				ni_rspace.setActive(true, 0);
				break;
			case 114:
				ni_lspace.setActive(true, 0);
				break;
		}
	}


	/**
	 *  Get the drawing pattern specification.
	 *
	 *  @return the drawing pattern specification.
	 */
	public DrawPattern get() {
		return drawpat;
	}


	public void muiAction(Object who, Object what, Object howmuch) {
		// The mode list is tested first so that a mode change also refreshes which fields are
		// enabled; every other input only updates the pattern.
		if (who.equals(dox_op)) {
			getMuiInput();
			setDisable();
			if (notifee != null)
				notifee.muiAction(this, drawpat, null);
		} else if (who instanceof MuiInput) {
			getMuiInput();
			if (notifee != null)
				notifee.muiAction(this, drawpat, null);
		}
	}
}
