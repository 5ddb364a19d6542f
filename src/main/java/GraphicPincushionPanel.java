/*
 * Edit panel for the pincushion rectangle. It adds a coefficient field to the base panel's pan2,
 * limited to -10 to +10 with steps of 0.1. When that field changes, the value is written back into
 * the graphic's coef.
 */
import java.awt.GridBagConstraints;
class GraphicPincushionPanel extends GraphicREPanel {
	GraphicPincushion graphic;
	MuiNumInput ni_coef;

	public GraphicPincushionPanel(GraphicPincushion graphic, MuiInputee muiInputee, ImageObj thisImageObj,
			ImageVorker imageVorker, ImageMapHV mapHV, long muiOptions, String resKey, String strKey) {
		// Extra option bits are always added to whatever the caller passes.
		super(graphic, muiInputee, thisImageObj, imageVorker, mapHV,
				muiOptions | 0x4000000L | 0x20000L | 0x100000L | 0x400000L,
				resKey, strKey);
		this.graphic = graphic;
		MoiFrases mfRes = new MoiFrases(this.getClass());
		ni_coef = new MuiNumInput(this, mfRes, "Pincushion Coef.", strKey + "Pincushion Coef.",
				new RefDblVar(this.graphic.coef), new MoiConstraintDbl(-10.0, +10.0),
				new MoiStrDbl(102, 4, MuiStyle.intWidth), new MoiIncDecDbl(0.1), MuiStyle.intWidth,
				0x40410000 | muiNumInputOptions);
		AwtX.gridBagAdd(pan2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_coef);
		// hook skips the superclass hook while ni_coef is null, so it runs here, once the field
		// exists.
		hook();
	}

	void hook() {
		if (ni_coef != null)
			super.hook();
		return;
	}

	void setDisable() {
		super.setDisable();
		return;
	}

	void setMuiInput() {
		if (ni_coef != null)
			ni_coef.setVar(new RefDblVar(graphic.coef));
		super.setMuiInput();
		return;
	}

	public void muiAction(Object source, Object newValue, Object oldValue) {
		if (source.equals(ni_coef))
			graphic.coef = ((RefDbl) ni_coef.getTheVar()).get();
		// The superclass receives null as the old value, whatever was passed in.
		super.muiAction(source, newValue, null);
		return;
	}
}// GraphicPincushionPanel
