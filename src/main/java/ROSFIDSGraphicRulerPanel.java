/*
 * Replaces the inherited ruler panel's contents with two cards on one CardLayout: a measuring card
 * that pairs the inherited length input with a Calibrate button, and a calibration card that pairs
 * a length input with a Measure button. Calibrate copies the ruler graphic's current length into
 * the calibration input and shows that card. Entering a value builds a new spatial map from the
 * graphic's origin, length and angle, the viewer's aspect ratio and the entered length, then
 * installs it and returns to the measuring card. Other events go to the superclass.
 */
import java.awt.CardLayout;

class ROSFIDSGraphicRulerPanel extends GraphicRulerPanel {
	MuiNumInput ni_hv1len;
	MuiButton btn_calibrate, btn_measure;
	MuiPanel pan_options;

public ROSFIDSGraphicRulerPanel(
	GraphicRuler ruler, MuiInputee inputee, ImageObj obj, ImageVorker vorker, 
	ImageMapHV hv, int orient, String label, String units
	) {
	super(ruler, inputee, obj, vorker, hv, orient, "NoLayout", units);
	// The superclass has already built its own components; they are dropped so that only the two
	// cards below remain.
	removeAll();
	btn_calibrate = new MuiButton(this, null, "Calibrate");
	btn_measure = new MuiButton(this, null, "Measure");
	ni_hv1len = new MuiNumInput(this, null, "Set Length",
		null, new RefDblVar(1.0), new MoiConstraintDbl(0.0, Double.MAX_VALUE),
		new MoiStrDbl(102, 2, MuiStyle.intWidth), null,
		MuiStyle.intWidth, 4194304);
	// The first card added ("m") is the one shown at first.
	swingSetLayout(new CardLayout());
	pan_options = this;
	pan_options.add("m", new MuiBox1("", new MuiBorderPanel(ni_length, null, null, null,
		btn_calibrate)));
	pan_options.add("c", new MuiBox1("", new MuiBorderPanel(ni_hv1len, null,null,null,
		btn_measure)));
	// ni_hv1len exists by now, so this call reaches the superclass hook; any earlier call is
	// skipped by the guard below.
	hook();
}
void hook() {
	// skip hooking until this panel's inputs have been created
	if (ni_hv1len != null) {
	super.hook();
	}
}

public void muiAction(Object source, Object object, Object extra) {
	if (source.equals(btn_calibrate)) {
		ni_hv1len.setVar(new RefDblVar(graphic.getLength()));
		((CardLayout) pan_options.getLayout()).show(pan_options, "c");
		return;
	}
	if (source.equals(btn_measure)) {
		((CardLayout) pan_options.getLayout()).show(pan_options, "m");
		return;
	}
	if (source.equals(ni_hv1len)) {
		try {
			setVisibleInteract(false, false);
			// The old map is cleared first, so if building the new one throws, the viewer is left
			// with no map at all.
			imagevorker.setMapHV(null);
			ImageMapHVPxip pxip = new ImageMapHVPxip("",
				graphic.getOrigin(), graphic.getLength(), graphic.getAngle(),
				imagevorker.getAspectRatio(),
				graphic.getOrigin(),
				((RefDbl) ni_hv1len.getTheVar()).get());
if (imagevorker.getAspectRatio() != 1.0) {
	pxip.postAspectWarning(imagevorker.getAspectRatio());
}
			imagevorker.setMapHV(pxip);
		} catch (JpxerrnoException jpxerr) {
			ErrLog.post(this, jpxerr);
		}
		// This runs whether or not the map was built, so the panel is always made interactive
		// again.
		setVisibleInteract(true, true);
		redraw();
		((CardLayout) pan_options.getLayout()).show(pan_options, "m");
		return;
	}
	super.muiAction(source, object, null);
}
}
