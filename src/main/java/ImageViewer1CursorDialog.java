/*
 * Shows a non-modal dialog for editing the viewer's cursor: an on/off toggle, an interact toggle,
 * X/Y and H/V positions, and a color. The constructor builds, lays out, shows and registers the
 * dialog in one step. muiAction first copies both toggle values into im.parms, then passes the
 * change to the viewer according to the source widget. The update methods let the viewer push its
 * current values and bounds back into the fields, and IO events close the dialog or re-bound X/Y
 * after the image dimensions change.
 */
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;

class ImageViewer1CursorDialog extends MuiDialog
							   implements MuiInputee, ImageVatcher {

  MuiOnBtnInput bon_cursor, bon_cursorclick;
  MuiNumInput ni_cursorx, ni_cursory, ni_cursorh, ni_cursorv;

  ImageViewer1 im;
  ImageObj IO;
  MuiStdBtn btn_std;
  

  //  (ImageViewer1CursorDialog constructor)
  //
  public ImageViewer1CursorDialog (MuiFrame pframeRef, MuiInputee inputer, final ImageViewer1 parentRef, ImageObj pIO) {
    super (pframeRef, inputer, parentRef.getTitle()+eTcs()+"Cursor", false, 100);
	MoiFrases fr = new MoiFrases (this.getClass());
	this.setSubTitle (parentRef, fr, "Cursor");
	im = parentRef;
	IO = pIO;

	// Widget values are seeded from im.parms, which muiAction writes back to.
	bon_cursor = new MuiOnBtnInput (this, new RefIntVar(im.parms.cursoron), -1, 1, fr, "Cursor On", true, true, 48);
	Jpxywindow imdim = IO.getImdim();
    int incrementrate = 1;
	// X is bounded to 0..sex-1, e.g. sex 640 allows 0..639; Y uses sey the same way.
	ni_cursorx = new MuiNumInput (this, fr, "Cursor X Coord.", null, new RefIntVar(im.parms.cursorpos.x),
							      new MoiConstraintLong (0, imdim.sex-1), new MoiStrLong (10), new MoiIncDecLong(incrementrate),
								  MuiStyle.intWidth, 4325376);
	ni_cursory = new MuiNumInput (this, fr, "Cursor Y Coord.", null, new RefIntVar(im.parms.cursorpos.y),
							      new MoiConstraintLong (0, imdim.sey-1), new MoiStrLong (10), new MoiIncDecLong(incrementrate),
								  MuiStyle.intWidth, 4456448);
	// H and V share one range, im.HVminmax[0] to im.HVminmax[1].
	ni_cursorh = new MuiNumInput (this, fr, "Cursor H Coord.", null,
								  new RefDblVar(im.parms.cursorposhv.xd), new MoiConstraintDbl (im.HVminmax[0], im.HVminmax[1]),
								  new MoiStrDbl (102, 2, MuiStyle.intWidth), new MoiIncDecDbl (.1),
								  MuiStyle.intWidth, 4325376);
	ni_cursorv = new MuiNumInput (this, fr, "Cursor V Coord.", null,
								  new RefDblVar(im.parms.cursorposhv.yd), new MoiConstraintDbl (im.HVminmax[0], im.HVminmax[1]),
								  new MoiStrDbl (102, 2, MuiStyle.intWidth), new MoiIncDecDbl (.1),
								  MuiStyle.intWidth, 4456448);
	bon_cursorclick = new MuiOnBtnInput (this, new RefIntVar (im.parms.cursorclick), -1, 1, null, "Cursor Interact", MuiStyle.intWidth, true, true, 32816);
	if (XXAP.guiExplicitCloseButton())  btn_std = new MuiStdBtn (this, 256, 64);

	// Called before layout so the interact button's active state already matches cursoron.
	setDisable();

	swingSetLayout (new GridBagLayout());
	AwtX.gridBagAdd (this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, bon_cursor, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd (this, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, bon_cursorclick, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd (this, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, new Label(""));

	// The coordinate fields are laid out only for these styles; otherwise they exist but are not
	// shown, and the update methods still write to them.
	if (XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle()) {
	  AwtX.gridBagAdd (this, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_cursorx);
	  AwtX.gridBagAdd (this, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_cursory);
	  AwtX.gridBagAdd (this, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_cursorh);
	  AwtX.gridBagAdd (this, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_cursorv);
	}
	
	AwtX.gridBagAdd (this, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST,
					 new PickColor (this, fr, "Cursor Color", null, im.parms.cursorcolor, true, 0));

	// btn_std is null when no explicit close button is configured.
	AwtX.gridBagAdd (this, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.CENTER, new MuiFlowPanel (btn_std));
	pack();
	setDefaultLocation(); setVisible (true);
	// Registration comes last, after the dialog is fully built and visible.
	IO.addVatcher (this);
  }

  
  //  (PRIVATE reconfigure)
  //
  private void reconfigure() {
	// Re-bounds X/Y to the new image size, copies whatever the fields hold back into parms, and
	// moves the cursor only if X or Y differs from the saved pcx/pcy.
	Jpxywindow imdim = IO.getImdim();
	int pcx = im.parms.cursorpos.x;
	int pcy = im.parms.cursorpos.y;
	ni_cursorx.setConstraints (new MoiConstraintLong (0, imdim.sex-1));
	ni_cursory.setConstraints (new MoiConstraintLong (0, imdim.sey-1));
	im.parms.cursorpos.x = ((RefInt)ni_cursorx.getTheVar()).get();
	im.parms.cursorpos.y = ((RefInt)ni_cursory.getTheVar()).get();
	if (pcx != im.parms.cursorpos.x || pcy != im.parms.cursorpos.y)
	  im.setNewCursor (im.parms.cursorpos.x, im.parms.cursorpos.y);
  }


  //  (PUBLIC dispose)
  //
  public void dispose() {
	if (IO != null)  IO.removeVatcher (this);  // unregister from IO updates
	super.dispose();
  }
  

  // (private setDisable) 
  //
  private void setDisable() {
	// The interact toggle is usable only while cursoron is nonzero.
	bon_cursorclick.setActive (im.parms.cursoron != 0, 0);
  }
  
  
  // (private getMuiInput)
  //
  private void getMuiInput() {
    // Both toggles are copied into parms on every action, before the source-specific handling.
    im.parms.cursoron = bon_cursor.getTheVar().get();
    im.parms.cursorclick = bon_cursorclick.getTheVar().get();
  }

  
  // (public muiAction)
  //
  public void muiAction (Object source, Object action, Object data) {
	// The close action returns early, so no values are copied from the widgets.
	if (source.equals (btn_std) && action instanceof Integer) {
	  switch (((Integer)action).intValue()) {
	   case 256: this.dispose(); return;
	  }
	}
	getMuiInput();
	// Update things that follow in the dialog
	setDisable();

	// A color pick updates both parms and the canvas.
	if (source instanceof PickColor && action instanceof Color) {
	  im.parms.cursorcolor = (Color)action;
	  im.canvas.setCursorColor (im.parms.cursorcolor);
	} else if (source instanceof MuiInput) {
	  // Write the changed value to Parm
	  if (source.equals (bon_cursor)) {
		// Turning the cursor on or off re-applies it at the current X/Y.
		im.setNewCursor (im.parms.cursorpos.x, im.parms.cursorpos.y);
	  } else if (source.equals (bon_cursorclick)) {
		im.canvas.setCursorClick (im.parms.cursorclick);
	  } else if (source.equals (ni_cursorx) || source.equals (ni_cursory) || source.equals (bon_cursor)) {
		// Both coordinates are read back, even if only one field changed.
		im.parms.cursorpos.x = ((RefInt)ni_cursorx.getTheVar()).get();
		im.parms.cursorpos.y = ((RefInt)ni_cursory.getTheVar()).get();
		im.setNewCursor (im.parms.cursorpos.x, im.parms.cursorpos.y);
	  } else if (source.equals (ni_cursorh) || source.equals (ni_cursorv)) {
		// H/V go into parms first because setCursorHVXY and setCursorHV are called right after
		// with the values in parms.
		im.parms.cursorposhv.xd = ((RefDbl)ni_cursorh.getTheVar()).get();
		im.parms.cursorposhv.yd = ((RefDbl)ni_cursorv.getTheVar()).get();
		im.setCursorHVXY();
		im.setCursorHV (im.parms.cursorpos.x, im.parms.cursorpos.y);
	  }
	}
  }
	

  //  ======== Update Methods (externally accessible) ========

  //    (void updateXY)
  //
  void updateXY() {
	// Pushes the viewer's X/Y into the fields; the bounds are left unchanged.
	ni_cursorx.setVar (new RefIntVar (im.parms.cursorpos.x));
	ni_cursory.setVar (new RefIntVar (im.parms.cursorpos.y));
  }

  
  //   (void updateHV)
  //
  void updateHV() {
	ni_cursorh.setVar (new RefDblVar (im.parms.cursorposhv.xd));
	ni_cursorv.setVar (new RefDblVar (im.parms.cursorposhv.yd));
  }

  
  //   (void updateHVConstraints)
  //
  void updateHVConstraints() {
	// Re-bounds H and V to the viewer's current HVminmax.
	ni_cursorh.setConstraints (new MoiConstraintDbl(im.HVminmax[0], im.HVminmax[1]));
	ni_cursorv.setConstraints (new MoiConstraintDbl(im.HVminmax[0], im.HVminmax[1]));
  }

  
  //  (void updateXYConstraints)
  //
  void updateXYConstraints () {
	// Bounds come from im.imdim, whereas reconfigure reads IO.getImdim().
	ni_cursorx.setConstraints (new MoiConstraintLong (0, im.imdim.sex-1));
	ni_cursory.setConstraints (new MoiConstraintLong (0, im.imdim.sey-1));
  }

  
  public void updateCursorMode () {
	// Only the button's value is set here; setDisable is not called.
	bon_cursor.setVar (new RefIntVar (im.parms.cursoron));
  }

  
  //  (public ImageVatcher.eventFromImageObj)
  //
  public void eventFromImageObj (ImageObj mIO, ImageObjEvent event, int bi) {
	// 0x100 or 0x800 closes the dialog; otherwise 0x40 re-bounds X/Y through reconfigure.
	if ((event.flags & (0x100|0x800)) != 0) {
	  this.dispose();
	} else if ((event.flags & 0x40) != 0) {
	  reconfigure();
	}
  }

  
  //  (public ImageVatcher.eventFromImageViewer)
  //
  public void eventFromImageViewer (ImageObj mIO, ImageVorker vdrk, ImageObjEvent event, int bi) {
	// nothing to update
  }

}  // class ImageViewer1CursorDialog
