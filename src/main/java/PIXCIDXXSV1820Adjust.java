/*
 * Builds a dialog that adjusts capture for one camera unit. The constructor starts from a clone of
 * the unit's saved adjust state, or from a new state for the model when none is saved or options
 * bit 0 is set, and binds it as captadjparms. It then makes the orientation, Bayer algorithm and
 * gamma widgets, lays them out in a Resolution box, and nests that box in cards beside the buffer,
 * live and preset panels from the superclass. dispose stores the edited state back for the unit,
 * so the next panel opened on that unit starts from it.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**	User interface panel to adjust capture parameters of a SILICON VIDEO 1820 camera.
 *	The adjust state, PIXCIDXXSV1820State, is kept per unit in PIXCIDXXSV1820Parms;
 *	the orientation, Bayer algorithm and gamma go to the video format. */

class PIXCIDXXSV1820Adjust extends XCAPCaptureAdjustPanel
		implements MuiInputee {

	//	Variables.

	PIXCIDXXSV1820State adjstate = null;
	String camtitle;
	int model;
	int submodel;
	/**
	 * Outer card, holding the Capture and Preset pages.
	 */
	MuiCard card;
	/**
	 * Inner card inside the Capture page, holding the Buf and Res pages.
	 */
	MuiCard card0;

	/**	Constructor.
	 *	@param frame parent frame
	 *	@param kpxlib API or direct link to imaging board(s)
	 *	@param videoimageobj imaging board; <var>null</var> if passthrough
	 *	@param imagevorker frame-grabber being worked upon
	 *	@param options option flags; bit 0 resets the adjust state
	 *	@param model camera model code
	 *	@param submodel camera submodel
	 *	@param camtitle camera title */

	public PIXCIDXXSV1820Adjust(MuiFrame frame, Kpxlib kpxlib,
			VideoImageObj videoimageobj, ImageVorkerVideo imagevorker,
			int options, int model, int submodel, String camtitle) {

		// The superclass is built first: getUnitID, and the btn_aoi..., box_... and pan_saved
		// members used below, are read only after this call.
		super(frame, kpxlib, videoimageobj, imagevorker, true, options);
		this.model = model;
		this.submodel = submodel;
		this.camtitle = camtitle;
		// Bit 0 of options discards the saved adjust state. The panel edits a clone; the
		// keeper's copy changes only in dispose.
		if (((options & 1) == 0) && (PIXCIDXXSV1820Parms.keeper.
			adjstate[getUnitID()] != null))
			captadjparms = adjstate = (PIXCIDXXSV1820State)
				PIXCIDXXSV1820Parms.keeper.adjstate[getUnitID()].clone();
		else
			captadjparms = adjstate = new PIXCIDXXSV1820State(model);

		// Fill in AWT components.

		MoiFrases frases = new MoiFrases(getClass());
		// The widgets are made before setMuiInput and getMuiInput(null) run, so these calls see
		// them; they are also made before they are placed in the grid below.
		addOrientWidget(frases);
		addBayerAlgWidget(frases);
		addGammaWidget(frases);
		setMuiInput();
		getMuiInput(null);

		MuiBoxN boxResolution = new MuiBoxN(frases, "Resolution",
			new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(boxResolution, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			btn_aoiall, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(boxResolution, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			btn_aoisub);
		AwtX.gridBagAdd(boxResolution, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST, lst_orient);
		// lst_bayeralg can still be null after addBayerAlgWidget, so it is placed only when it was
		// made.
		if (lst_bayeralg != null)
			AwtX.gridBagAdd(boxResolution, 0, GridBagConstraints.RELATIVE,
				1, 1, GridBagConstraints.EAST, lst_bayeralg);
		AwtX.gridBagAdd(boxResolution, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST, ni_gamma);
		card0 = new MuiCard(393216);
		card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
		card0.addCard(frases, "Res", "Capt Res", boxResolution);
		card = new MuiCard(1310720);
		card.addCard(frases, "Capt", new MuiBox1(frases, "Capture",
			new MuiBorderPanel(null, null, card0, null, box_live)));
		card.addCard(frases, "Preset", pan_saved);
		swingSetLayout(new BorderLayout());
		// When the panel is a passthrough (no videoimageobj), the title uses the board name;
		// otherwise it uses the configured model name of this unit, followed by the camera title.
		swingAdd("Center", new MuiBox1(((videoimageobj == null) ?
			kpxlib.getBoardName() : kpxlib.modelName(kpxlib.getConfModel(
			videoimageobj.getUnitID()), true)) + " - " + camtitle, card));

		// Finish up.

		pack();
		setVisible(true);
		// Hooks are set last, once the panel is packed and visible.
		super.setHooks();
	}

	/**	Notification that this adjust panel is being <i>permanently</i> deleted.
	 *	Saves the adjust state for reuse. */

	public void dispose() {
		// A clone is saved so that later changes to this panel's adjstate cannot alter the
		// saved copy.
		PIXCIDXXSV1820Parms.keeper.adjstate[getUnitID()] =
			(PIXCIDXXSV1820State) adjstate.clone();
		// The state is saved before the superclass dispose, while getUnitID is still used to pick
		// the slot.
		super.dispose();
	}

	/**	Get this adjust panel's type.
	 *	@return type */

	static public int getAdjustPanelType() { return TYPECAMERACUSTOM; }
}
