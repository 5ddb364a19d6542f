/*
 * Builds the control panel for an RGB merge and keeps a shared merge parameter object in step with
 * it. The controls are a merge-mode list, X/Y offsets and a color for each of three bands, snap
 * and live buttons per buffer, an unlive button, style buttons and an optional on/off switch.
 * muiAction first copies control values into parms, then routes the event. Mode, offset and color
 * changes go to mrgio.updateFromParms. Capture buttons go to xciv's video control, and on/off and
 * style changes go to mrgio.mrgdlg. Button enabling is recomputed from the video control's state
 * or from viewer events.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

// Adjust.
class PIXCIRGBMergeAdjustPanel extends MuiPanel
				implements MuiInputee,
					   ImageVatcherVideo {

// Data objects.
	PIXCIRGBMergeImageViewer mrgiv;
	/**
	 * Merge object; its updateFromParms rebuilds output from parms, and its mrgdlg handles connect
	 * and style requests.
	 */
	PIXCIRGBMergeImageObj mrgio;
	/**
	 * Source video object; this panel registers as its watcher and is removed in dispose.
	 */
	VideoImageObj xcio;
	ImageVorkerVideo xciv;

// GUI objects.
	MuiNumInput ni_xoffset[] = new MuiNumInput[3];
	MuiNumInput ni_yoffset[] = new MuiNumInput[3];
	MuiButton btn_snap[] = new MuiButton[3];
	MuiButton btn_live[] = new MuiButton[3];
	MuiButton btn_unlive;
	MuiButton btn_style1;
	MuiButton btn_style2;
	MuiListInput lst_mode;
	PickColor pck_color[] = new PickColor[3];
	/**
	 * Shared with the owning dialog and mutated in place by getMuiInput and muiAction.
	 */
	PIXCIImageRGBMergeParms parms;
	/**
	 * Null when showOn is false; merging is then treated as always on.
	 */
	MuiOnBtnInput on_on;

// Constructor.
public PIXCIRGBMergeAdjustPanel (MuiInputee inputee,
			  PIXCIRGBMergeImageObj mrgio,
			  PIXCIRGBMergeImageViewer mrgiv,
			  VideoImageObj xcio,
			  ImageVorkerVideo xciv,
			  PIXCIImageRGBMergeParms parms,
			  boolean showOn)
{
	this.xcio = xcio;
	this.xciv = xciv;
	this.mrgiv = mrgiv;
	this.mrgio = mrgio;
	this.parms = parms;

	MoiFrases mfrs = new MoiFrases(getClass());
	// Offsets are limited to a quarter of the frame on each side; for a width of 640, X ranges
	// from -160 to 160.
	Jpxywindow dim = xcio.getImdim();

// Create merge mode list.
	lst_mode = new MuiListInput(this,
			     new RefIntVar(parms.mergeMode),
			     mfrs, "Merge Mode", MuiStyle.intWidth, true, 0);
	// Each permutation packs three letters into one int. setLabels takes band 1 from bits 16–23,
	// band 2 from bits 8–15 and band 3 from bits 0–7.
	lst_mode.addItem(mfrs, "B R G", IntX.CCC('B','R','G'));
	lst_mode.addItem(mfrs, "B G R", IntX.CCC('B','G','R'));
	lst_mode.addItem(mfrs, "R B G", IntX.CCC('R','B','G'));
	lst_mode.addItem(mfrs, "R G B", IntX.CCC('R','G','B'));
	lst_mode.addItem(mfrs, "G R B", IntX.CCC('G','R','B'));
	lst_mode.addItem(mfrs, "G B R", IntX.CCC('G','B','R'));
	// The coloring modes are single characters; setDisable enables the color pickers only for
	// these two values.
	lst_mode.addItem(mfrs, "Coloring - Ave", 'c');
	lst_mode.addItem(mfrs, "Coloring - Sum", 'C');
	lst_mode.fixVar();

// Create input fields.
	for(int i = 1; i <= 3; i++) {
		ni_xoffset[i-1] = new MuiNumInput(this, mfrs, "Offset " + i + ", X", null,
			     new RefIntVar(parms.xoffset[i-1]),
			     new MoiConstraintLong(-dim.sex/4, dim.sex/4),
			     new MoiStrLong(10),
			     new MoiIncDecLong(1L),
			     MuiStyle.intWidth, 4259840);
		ni_yoffset[i-1] = new MuiNumInput(this, mfrs, "Offset " + i + ", Y", null,
			     new RefIntVar(parms.yoffset[i-1]),
			     new MoiConstraintLong(-dim.sey/4, dim.sey/4),
			     new MoiStrLong(10),
			     new MoiIncDecLong(1L),
			     MuiStyle.intWidth, 4259840);

		btn_snap[i-1] = new MuiButton(this, mfrs, "Snap " + i, "Snap " + i);
		btn_live[i-1] = new MuiButton(this, mfrs, "Live " + i, "Live " + i);

		pck_color[i-1] = new PickColor(this,
			mfrs, "Color " + i,
			parms.color[i-1],
			MuiStyle.intWidth, true, 0);
	}

// Create other buttons.
	btn_style1 = new MuiButton(this, mfrs, "Single Image Viewer Style");
	btn_style2 = new MuiButton(this, mfrs, "Dual Image Viewer Style");
	btn_unlive = new MuiButton(this, mfrs, "UnLive");

	if(showOn) {
		on_on = new MuiOnBtnInput(this, new RefIntVar(parms.on),
						 -1, 1, mfrs, "Merge On", null,
						 true, true, 0);
	}

// Fixup.
	getMuiInput();
	setDisable();
	setLabels();

// Capture.
	MuiBoxN capturePanel = new MuiBoxN(mfrs, "Capture", new GridBagLayout());
	// Snap buttons go in column 0 and live buttons in column 2; the on switch and unlive span all
	// three columns.
	if(showOn) {
		AwtX.gridBagAdd(capturePanel, 0, GridBagConstraints.RELATIVE,
					    3, 1,
					    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					    on_on);
	}
	AwtX.gridBagAdd(capturePanel, 0, GridBagConstraints.RELATIVE,
				    1, 1,
				    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				    btn_snap[0], MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(capturePanel, 0, GridBagConstraints.RELATIVE,
				    1, 1,
				    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				    btn_snap[1]);
	AwtX.gridBagAdd(capturePanel, 0, GridBagConstraints.RELATIVE,
				    1, 1,
				    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				    btn_snap[2]);

	AwtX.gridBagAdd(capturePanel, 2, GridBagConstraints.RELATIVE,
				    1, 1,
				    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				    btn_live[0], MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(capturePanel, 2, GridBagConstraints.RELATIVE,
				    1, 1,
				    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				    btn_live[1]);
	AwtX.gridBagAdd(capturePanel, 2, GridBagConstraints.RELATIVE,
				    1, 1,
				    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				    btn_live[2]);
	AwtX.gridBagAdd(capturePanel, 0, GridBagConstraints.RELATIVE,
				    3, 1,
				    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				    btn_unlive);

// Adjust.
	MuiBoxN adjustPanel = new MuiBoxN(mfrs, "Adjust", new GridBagLayout());
	AwtX.gridBagAdd(adjustPanel, 0, GridBagConstraints.RELATIVE,
				    1, 1,
				    GridBagConstraints.EAST, ni_xoffset[0]);
	AwtX.gridBagAdd(adjustPanel, 0, GridBagConstraints.RELATIVE,
				    1, 1,
				    GridBagConstraints.EAST, ni_yoffset[0]);
	AwtX.gridBagAdd(adjustPanel, 0, GridBagConstraints.RELATIVE,
				    1, 1,
				    GridBagConstraints.EAST, pck_color[0]);
	AwtX.gridBagAdd(adjustPanel, 0, GridBagConstraints.RELATIVE,
				    1, 1,
				    GridBagConstraints.EAST, ni_xoffset[1]);
	AwtX.gridBagAdd(adjustPanel, 0, GridBagConstraints.RELATIVE,
				    1, 1,
				    GridBagConstraints.EAST, ni_yoffset[1]);
	AwtX.gridBagAdd(adjustPanel, 0, GridBagConstraints.RELATIVE,
				    1, 1,
				    GridBagConstraints.EAST, pck_color[1]);
	AwtX.gridBagAdd(adjustPanel, 0, GridBagConstraints.RELATIVE,
				    1, 1,
				    GridBagConstraints.EAST, ni_xoffset[2]);
	AwtX.gridBagAdd(adjustPanel, 0, GridBagConstraints.RELATIVE,
				    1, 1,
				    GridBagConstraints.EAST, ni_yoffset[2]);
	AwtX.gridBagAdd(adjustPanel, 0, GridBagConstraints.RELATIVE,
				    1, 1,
				    GridBagConstraints.EAST, pck_color[2]);

// Style.
	MuiBoxN stylePanel = new MuiBoxN(mfrs, "Style", new GridBagLayout());
	AwtX.gridBagAdd(stylePanel, 0, GridBagConstraints.RELATIVE,
				    1, 1,
				    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			    btn_style1);
	AwtX.gridBagAdd(stylePanel, 0, GridBagConstraints.RELATIVE,
				    1, 1,
				    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			    btn_style2);

// Assemble cards.
	MuiCard card = new MuiCard();
	card.addCard(mfrs, "Capture", capturePanel);
	card.addCard(mfrs, "Adjust", adjustPanel);
	// Without the Style card there is no way to switch viewer style from this panel.
	if(!XXAP.isCViewStyle()) {
		card.addCard(mfrs, "Style", stylePanel);
	}

// Assemble.
	swingSetLayout(new BorderLayout());
	swingAdd("Center", new MuiBorderPanel(card, null, null, null, lst_mode));

// Demand attention.
	xcio.addVatcher(this);

// Do it.
	videoControlStateChanged();
}

/**
 * Appends the band letter taken from the packed mode. For mode B,R,G the labels are "Snap 1 / B",
 * "Snap 2 / R" and "Snap 3 / G". For 'c' or 'C' the bytes match no letter, so no suffix is added.
 */
private void setLabels ()
{
	for(int i = 1; i <= 3; i++) {
		String bandText = "";
		// i=1 shifts by 16, i=2 by 8 and i=3 by 0, then keeps the low byte.
		switch(0xff & (parms.mergeMode >> ((3-i)*8))) {
			case 'R':
				bandText = " / R";
				break;

			case 'G':
				bandText = " / G";
				break;

			case 'B':
				bandText = " / B";
				break;
		}

		btn_snap[i-1].setLabel("Snap " + i + bandText);
		btn_live[i-1].setLabel("Live " + i + bandText);
	}
}

public void dispose ()
{
	if(xcio != null) {
		xcio.removeVatcher(this);
	}

	super.dispose();
}

// Check to see if captury controls should respond to clicks.
void setDisable ()
{
	// The pickers are live only while merging in a coloring mode; the style buttons follow
	// windowStyle and ignore merging.
	boolean merging = (on_on == null || parms.on != 0);

	pck_color[0].setActive(merging &&
		   (parms.mergeMode == 'c' ||
		    parms.mergeMode == 'C'), 0);
	pck_color[1].setActive(merging &&
		   (parms.mergeMode == 'c' ||
		    parms.mergeMode == 'C'), 0);
	pck_color[2].setActive(merging &&
		   (parms.mergeMode == 'c' ||
		    parms.mergeMode == 'C'), 0);

	// Each style button is active only while the other style is current, so the current style
	// cannot be re-selected.
	btn_style1.setActive(parms.windowStyle == '2', 0);
	btn_style2.setActive(parms.windowStyle == '1', 0);
}

/**
 * Colors are not read here; the PickColor branch of muiAction copies them.
 */
void getMuiInput ()
{
	parms.mergeMode = lst_mode.getTheVar().get();
	if(on_on != null) {
		parms.on = on_on.getTheVar().get();
	}

	for(int i = 0; i < 3; i++) {
		parms.xoffset[i] = ((RefInt)ni_xoffset[i].getTheVar()).get();
		parms.yoffset[i] = ((RefInt)ni_yoffset[i].getTheVar()).get();
	}
}

/**
 * Pushes parms.on back into the switch; the dialog calls this after forcing parms.on to 0 when
 * reconnect fails.
 */
void setMuiInput  ()
{
	if(on_on != null) {
		on_on.setVar(new RefIntVar(parms.on));
	}
}

/**
 * Branch order matters: each MuiInput source refreshes parms before the branches below read it.
 * When on_on is null, source.equals(null) is false, so that branch is skipped.
 */
public void muiAction (Object source, Object a, Object b)
{
	if(source instanceof MuiInput) {
		getMuiInput();
	}

	// Turning merge on asks the dialog to reconnect; turning it off disconnects. Button states are
	// then recomputed.
	if(source.equals(on_on)) {
		if(parms.on == 0) {
			mrgio.mrgdlg.disconnect();
		} else {
			mrgio.mrgdlg.reconnect();
		}
		videoControlStateChanged();
		setDisable();
		return;
	}

	if(source.equals(btn_style1)) {
		mrgio.mrgdlg.setNewStyle('1');
		return;
	}

	if(source.equals(btn_style2)) {
		mrgio.mrgdlg.setNewStyle('2');
		return;
	}

	if(source.equals(lst_mode)) {
		setLabels();
		setDisable();
		mrgio.updateFromParms();
		return;
	}

	// Handled before the MuiButton branch; all three colors are copied because any picker can
	// fire.
	if(source instanceof PickColor) {
		parms.color[0] = pck_color[0].getColor();
		parms.color[1] = pck_color[1].getColor();
		parms.color[2] = pck_color[2].getColor();
		mrgio.updateFromParms();
		return;
	}

	// Snap calls goSnapBuf(true, i) and live calls goLiveBuf(false, i). Only the chosen live
	// button is highlighted.
	if(source instanceof MuiButton) {
		ImageVorkerVideoControl vc = xciv.getVideoControl();
		for(int i = 0; i < 3; i++) {
			if(source.equals(btn_snap[i])) {
				vc.goSnapBuf(true, i);
				return;
			} else
			if(source.equals(btn_live[i])) {
				vc.goLiveBuf(false, i);
				// Hilite.
				btn_live[i].setForeground(MuiStyle.activityhighlightColor);
				for(int j = 0; j < 3; j++) {
					if(j == i) continue;
					btn_live[j].setForeground(MuiStyle.foreColor);
				}
				return;
			}
		}
		// Clears every live highlight after stopping live video.
		if(source.equals(btn_unlive)) {
			vc.goUnLive(false);
			// Hilite.
			for(int j = 0; j < 3; j++) {
				btn_live[j].setForeground(MuiStyle.foreColor);
			}
			return;
		}
	}

	// Offsets are already in parms from getMuiInput at the top, so only a rebuild is needed.
	if(source instanceof MuiNumInput) {
		mrgio.updateFromParms();
		return;
	}
}

/*

	Event interface implementations.

*/

// Process ImageObj updates.
public void eventFromImageObj (ImageObj obj, ImageObjEvent ev, int data)
{
	// When the watched object's event has flag 0x100 set, the merge object is destructed and
	// nothing else is done.
	if((ev.flags & 0x100) != 0) {
		if(mrgio != null) {
			mrgio.destruct();
		}
		return;
	}
}

// Process ImageViewer updates.
public void eventFromImageViewer (ImageObj obj, ImageVorker iv, ImageObjEvent ev, int data)
{
// Update style 2 captury controls.
	if(parms.windowStyle == '2') {
		// Unpacks controlstate into the eight-argument form: 0x1 snapActive, 0x2 liveActive, 0x4
		// bufferActive, 0x100 capturing, 0x200 captureQueued, 0x400 live, 0x10 snapModes, 0x20
		// liveModes.
		if((ev.flags & 0x400) != 0) {
			videoControlStateChanged(	((ev.controlstate & 0x1) != 0),
							((ev.controlstate & 0x2) != 0),
							((ev.controlstate & 0x4) != 0),
							((ev.controlstate & 0x100) != 0),
							((ev.controlstate & 0x200) != 0),
							((ev.controlstate & 0x400) != 0),
							((ev.controlstate & 0x10) != 0),
							((ev.controlstate & 0x20) != 0));
		}
		return;
	}
}

/**
 * Does nothing when there is no video control or the style is not '2'. In style 1, the dialog's
 * own VideoControl calls the eight-argument form directly.
 */
void videoControlStateChanged ()
{
	ImageVorkerVideoControl vc = xciv.getVideoControl();
	if(vc == null) {
		return;
	}

// Update style 2 captury controls.
	if(parms.windowStyle == '2') {
		videoControlStateChanged(vc.areSnapButtonsActive(),
			     vc.areLiveButtonsActive(),
			     vc.areBufferButtonsActive(),
			     vc.isCapturing(),
			     vc.isCaptureQueued(),
			     vc.isLive(),
			     vc.areSnapModesSupported(),
			     vc.areLiveModesSupported());
	}
}

/**
 * Snap and live buttons are enabled only while merging and while the control reports them active.
 */
void videoControlStateChanged (boolean snapActive,
			       boolean liveActive,
			       boolean bufferActive,
			       boolean capturing,
			       boolean captureQueued,
			       boolean live,
			       boolean snapModes,
			       boolean liveModes)
{
	boolean liveActiveX = liveActive;
	boolean snapActiveX = snapActive;
	boolean bufferActiveX = bufferActive;

	boolean merging = (on_on == null || parms.on != 0);

	for(int i = 0; i < 3; i++) {
		btn_snap[i].setActive(merging && snapActiveX, 0);
		btn_live[i].setActive(merging && liveActiveX, 0);

// Style 2: Unhilite all non-live bufs.
		if(parms.windowStyle == '2') {
			// In style 2 only the current buffer's live button is highlighted while live; for
			// example, with buffer 1 current, btn_live[1] is highlighted and the other two are
			// reset.
			if(merging && liveActiveX && live && xciv.getCurrentBuffer() == i) {
				// Hilite.
				btn_live[i].setForeground(MuiStyle.activityhighlightColor);
			} else
			{
				btn_live[i].setForeground(MuiStyle.foreColor);
			}
		}
	}

	// Unlive is enabled only while merging, live buttons are active and video is actually live.
	btn_unlive.setActive(merging && liveActiveX && live, 0);
}

}
