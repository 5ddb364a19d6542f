import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.GridBagConstraints;

class ImageCrosshairDialog extends MuiDialog
	implements MuiInputee, ImagePainter, ImageVatcher {

  /**
   * The image being measured; read for its name and dimensions, and dispose unregisters the dialog
   * from it.
   */
  ImageObj imageobj ;
  /**
   * Viewer that paints this dialog's overlays, owns the HV mapping and cursor, and sends the mouse
   * events.
   */
  ImageVorker imagevorker ;

  /**
   * Shared state for everything drawn: the origin, point and line graphics, the text style and the
   * 0/1 show flags.
   */
  ImageCrosshairParms parms ;
  MuiButton btn_moveall ;
  MuiButton btn_moveorigin ;
  MuiButton btn_nomouse ;
  MuiButton btn_line1 ;
  MuiButton btn_line2 ;
  MuiButton btn_calib1 ;
  MuiButton btn_options ;
  /**
   * Current mouse mode, compared by identity with the move buttons in ipPaint, muiAction and
   * eventFromImageViewer; btn_nomouse means clicks move nothing.
   */
  MuiButton lastBtn ;
  MuiButton btn_showorigin ;
  MuiButton btn_showoriginlabel ;
  MuiButton btn_showpoint1 ;
  MuiButton btn_showline1 ;
  MuiButton btn_showpoint1label ;
  MuiButton btn_showline1label ;
  MuiButton btn_showpoint2 ;
  MuiButton btn_showline2 ;
  MuiButton btn_showpoint2label ;
  MuiButton btn_showline2label ;
  MuiButton btn_showangle12label ;
  MuiButton btn_showarc ;
  MuiButton btn_showchord ;
  MuiButton btn_showunits ;
  /**
   * Token from imagevorker.startCursor, handed back to endCursor before a new cursor starts and
   * again on dispose; null while no mode cursor is active.
   */
  Object cursortoken ;

  GraphicObjPanel pan_text ;
  GraphicObjPanel pan_origin ;
  GraphicObjPanel pan_point1 ;
  GraphicObjPanel pan_point2 ;
  GraphicLinePanel pan_line1 ;
  GraphicLinePanel pan_line2 ;
  MuiNumInput ni_calib1 ;
  MuiDoxInput dox_calib1 ;
  MuiTextInput txt_units ;
  /**
   * Card panel that swaps the label toggles (card "s") with the calibration box (card "c").
   */
  MuiPanel pan_calib ;
  /**
   * Card panel that swaps the operating buttons (card "o") with the format panels (card "f").
   */
  MuiPanel pan_options ;
  MuiStdBtn btn_stdcalib ;
  MuiButton btn_operate ;

/**
  Build a Dialog with buttons for all basic crosshair features.
  @param frame owning Frame of this Dialog
  @param imageobj the organizing ImageObj
  @param imagevorker the linked viewer for interaction
  @param parms parameter block describing the crosshairs or null for the kept copy
**/
public ImageCrosshairDialog (MuiFrame frame, ImageObj imageobj, ImageVorker imagevorker, 
  ImageCrosshairParms parms) {

  super (frame, imageobj.getName()+eTcs()+"Distance & Angle Crosshairs", 
    false, 100);
  MoiFrases tcs = new MoiFrases(getClass());
  setNameTitleTcs(imageobj.getName(), tcs, "Distance & Angle Crosshairs");
  this.imageobj = imageobj ;
  this.imagevorker = imagevorker ;
  // A null parms falls back to the shared keeper copy, so settings from the last closed dialog are
  // reused.
  if (parms != null)
    this.parms = parms ;
  else
    this.parms = ImageCrosshairParms.getKeeperCopy() ;
  // With a mapping present, each graphic in parms gets setNewMapHV(null, mapHV); dispose makes the
  // reverse call, so every graphic passes through both steps.
  ImageMapHV mapHV = imagevorker.getMapHV() ;
  if (mapHV != null) {
    this.parms.origin.setNewMapHV(null,mapHV) ;
    this.parms.point1.setNewMapHV(null,mapHV) ;
    this.parms.point2.setNewMapHV(null,mapHV) ;
    this.parms.line1.setNewMapHV(null,mapHV) ;
    this.parms.line2.setNewMapHV(null,mapHV) ;
    this.parms.textstyle.setNewMapHV(null,mapHV) ;
  }
  this.imageobj.getImdim() ;

  // display options

  btn_showorigin = new MuiButton (this, tcs, "Show Origin") ;
  btn_showoriginlabel = new MuiButton (this, tcs, "Show Origin Coordinates") ;
  btn_showpoint1 = new MuiButton (this, tcs, "Show Point 1") ;
  btn_showline1 = new MuiButton (this, tcs, "Show Line 1") ;
  btn_showpoint1label = new MuiButton (this, tcs, "Show Point 1 Coordinates Relative to Origin") ;
  btn_showline1label = new MuiButton (this, tcs, "Show Line 1 Distance and Angle from Origin") ;
  btn_showpoint2 = new MuiButton (this, tcs, "Show Point 2") ;
  btn_showline2 = new MuiButton (this, tcs, "Show Line 2") ;
  btn_showpoint2label = new MuiButton (this, tcs, "Show Point 2 Coordinates Relative to Origin") ;
  btn_showline2label = new MuiButton (this, tcs, "Show Line 2 Distance and Angle from Origin") ;
  btn_showangle12label = new MuiButton (this, tcs, "Show Angle between Line 1 & Line 2") ;
  btn_showunits = new MuiButton (this, tcs, "Show Units") ;

  // mouse options

  btn_moveall = new MuiButton (this, tcs, "Move All") ;
  btn_moveorigin = new MuiButton (this, tcs, "Move Origin") ;
  btn_nomouse = new MuiButton (this, tcs, "Move None") ;
  btn_line1 = new MuiButton (this, tcs, "Move Point 1") ;
  btn_line2 = new MuiButton (this, tcs, "Move Point 2") ;
  btn_calib1 = new MuiButton (this, tcs, "Calibrate from Line 1") ;
  btn_options = new MuiButton (this, tcs, "Format, Size & Color") ;
  btn_operate = new MuiButton (this, tcs, "Operate") ;

  // calibration option

  ni_calib1 = new MuiNumInput (this, tcs, "HV Length of Line 1", null, new RefDblVar(1.0), 
    new MoiConstraintDbl(-Double.MAX_VALUE, Double.MAX_VALUE), 
    new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.), MuiStyle.intWidth, 
      4259840) ;

  txt_units = new MuiTextInput (this, tcs, "HV Units are Named",
    new RefStringVar(""), MuiStyle.intWidth, true, 8) ;

  // The variable starts at 1, matching the item marked selected, so calibration is enabled when
  // the card first opens.
  dox_calib1 = new MuiDoxInput (this, new RefIntVar(1), -1, true, 0) ;
  dox_calib1.addItem(tcs, "Set HV Calibration", 1, true) ;  // selected
  dox_calib1.addItem(tcs, "Disable HV Calibration", 0, true) ;
  // Item values 1 and 0 are what setDisable and the apply branch later read through getTheVar.
  dox_calib1.fixVar() ;
    
  // Every panel edits the graphic in parms directly, so its changes reach ipPaint without copying.
  pan_text = this.parms.textstyle.getMuiPanel(this, imageobj, 
    imagevorker, mapHV, 281474992210178L, "", "Labels");
  pan_origin = this.parms.origin.getMuiPanel(this,imageobj,imagevorker,mapHV,
    11273474L,"","Origin");
  pan_point1 = this.parms.point1.getMuiPanel(this,imageobj,imagevorker,mapHV,
    15467778L,"","Point 1");
  pan_point2 = this.parms.point2.getMuiPanel(this,imageobj,imagevorker,mapHV,
    15467778L,"","Point 2");
  pan_line1 = (GraphicLinePanel)this.parms.line1.getMuiPanel(this,imageobj,imagevorker,mapHV,
    8725724293498114L,"","Line 1");
  pan_line2 = (GraphicLinePanel)this.parms.line2.getMuiPanel(this,imageobj,imagevorker,mapHV,
    8725724293498114L,"","Line 2");
    
  pan_line1.setRotateMode(115) ;
  pan_line2.setRotateMode(115) ;

  // standard button bar

  btn_stdcalib = new MuiStdBtn(this,10) ;

  // placement of options

  setBtnColor(btn_nomouse) ;
  
  // Calibration card: length, units, enable/disable choice and the standard buttons whose codes
  // muiAction handles.
  MuiBoxN pan = new MuiBoxN(tcs, "Calibrate", new GridBagLayout()) ;
  AwtX.gridBagAdd(pan, 0,   -1,1,1, GridBagConstraints.EAST, ni_calib1) ;
  AwtX.gridBagAdd(pan, 0,   -1,1,1, GridBagConstraints.EAST, txt_units) ;
  AwtX.gridBagAdd(pan, 0,   -1,1,2, GridBagConstraints.EAST, dox_calib1) ;
  AwtX.gridBagAdd(pan, 0,   -1,1,1, GridBagConstraints.CENTER, btn_stdcalib, MuiStyle.getScaledVerticalInsets()) ;
  
  // Label toggles in one column; this panel becomes card "s", the first card added and so the one
  // shown at start.
  MuiPanel pansho = new MuiPanel(new GridBagLayout()) ;
  AwtX.gridBagAdd(pansho, 0, -1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_showoriginlabel) ;
  AwtX.gridBagAdd(pansho, 0, -1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_showpoint1label) ;
  AwtX.gridBagAdd(pansho, 0, -1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_showpoint2label) ;
  AwtX.gridBagAdd(pansho, 0, -1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_showline1label) ;
  AwtX.gridBagAdd(pansho, 0, -1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_showline2label) ;
  AwtX.gridBagAdd(pansho, 0, -1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_showangle12label) ;
  AwtX.gridBagAdd(pansho, 0, -1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_showunits) ;
  
  pan_calib = new MuiPanel(new CardLayout()) ;
  pan_calib.add("s", pansho) ;
  pan_calib.add("c", pan) ;

  // place mouse opts

  MuiBoxN pan5 = new MuiBoxN(tcs, "", new GridBagLayout()) ;
  AwtX.gridBagAdd(pan5, 1,   -1,1,1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_nomouse) ;
  AwtX.gridBagAdd(pan5, 1,   -1,1,1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_moveorigin) ;
  AwtX.gridBagAdd(pan5, 1,   -1,1,1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_line1) ;
  AwtX.gridBagAdd(pan5, 1,   -1,1,1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_line2) ;
  AwtX.gridBagAdd(pan5, 1,   -1,1,1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_moveall) ;
  AwtX.gridBagAdd(pan5, 1,   -1,1,1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_calib1) ;
  AwtX.gridBagAdd(pan5, 0,   -1,1,1, GridBagConstraints.WEST, new Label("")) ;
  AwtX.gridBagAdd(pan5, 0,   -1,1,1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_showorigin) ;
  AwtX.gridBagAdd(pan5, 0,   -1,1,1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_showpoint1) ;
  AwtX.gridBagAdd(pan5, 0,   -1,1,1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_showpoint2) ;
  AwtX.gridBagAdd(pan5, 0,   -1,1,1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_showline1) ;
  AwtX.gridBagAdd(pan5, 0,   -1,1,1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_showline2) ;
  AwtX.gridBagAdd(pan5, 0,   -1,2,1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, pan_calib, MuiStyle.getScaledVerticalInsets()) ;

  // Format cards; points 1 and 2 each share a card with the line whose end they mark.
  MuiCard pan6 = new MuiCard() ;
  pan6.addCard(tcs, "Labels", new MuiBox1 (tcs, "Labels", pan_text));
  pan6.addCard(tcs, "Origin", new MuiBox1 (tcs, "Origin", pan_origin)) ;
  pan6.addCard(tcs, "Point 1", 
    new MuiBorderPanel(new MuiBox1 (tcs, "Point 1", pan_point1), 
    null, null, null, new MuiBox1 (tcs, "Line 1", pan_line1))) ;
  pan6.addCard(tcs, "Point 2", 
    new MuiBorderPanel(new MuiBox1 (tcs, "Point 2", pan_point2), 
    null, null, null, new MuiBox1 (tcs, "Line 2", pan_line2))) ;

  // display option panels

  pan_options = new MuiPanel(new CardLayout()) ;
  pan_options.add("o", new MuiBorderPanel(pan5, null, null, null, btn_options));
  pan_options.add("f", new MuiBorderPanel(pan6, null, null, null, btn_operate));
  swingSetLayout(new BorderLayout());
  swingAdd("North", pan_options);

  // The dialog is registered only after it is laid out and visible; the closing requestPaint draws
  // the crosshairs at once.
  pack() ;
  setDefaultLocation();
  setVisible(true) ;
  imagevorker.addPainter(this) ;
  imageobj.addVatcher(this) ;
  imagevorker.requestPaint() ;
  return ;
}

/**
 * Undoes the constructor in reverse: stops image events, ends any mode cursor, stops painting,
 * then hands the mapping back out of parms before saving it.
 */
public void dispose () {

  // The null test lets dispose proceed with no image; imagevorker has no such test and must be
  // set.
  if (imageobj != null)
    imageobj.removeVatcher(this) ;

  imagevorker.endCursor(cursortoken) ;
  cursortoken = null ;
  
  imagevorker.removePainter(this) ;
  // The mapping is read again here, so a calibration applied while the dialog was open is the one
  // removed from the graphics.
  ImageMapHV mapHV = imagevorker.getMapHV() ;
  if (mapHV != null) {
    parms.origin.setNewMapHV(mapHV,null) ;
    parms.point1.setNewMapHV(mapHV,null) ;
    parms.point2.setNewMapHV(mapHV,null) ;
    parms.line1.setNewMapHV(mapHV,null) ;
    parms.line2.setNewMapHV(mapHV,null) ;
    parms.textstyle.setNewMapHV(mapHV,null) ;
  }
  
  // The same parms object goes both to the viewer's context and to the keeper, so a later dialog
  // opened with null parms resumes from here.
  imagevorker.setImageContextParms(parms) ;
  ImageCrosshairParms.setKeeper(parms) ;
  super.dispose() ;
  return ;
}

/**
 * Highlights only the move button equal to last, and each show toggle whose parms flag is nonzero.
 * Passing lastBtn refreshes the toggles without changing mode; last must be a MuiButton or null,
 * since it is cast and stored as the mode.
 */
private void setBtnColor (Object last) {
  lastBtn = (MuiButton) last ;
  btn_moveorigin.setForeground(last != btn_moveorigin ? MuiStyle.foreColor : MuiStyle.activityhighlightColor);
  btn_nomouse.setForeground(last != btn_nomouse ? MuiStyle.foreColor : MuiStyle.activityhighlightColor);
  btn_moveall.setForeground(last != btn_moveall ? MuiStyle.foreColor : MuiStyle.activityhighlightColor);
  btn_line1.setForeground(last != btn_line1 ? MuiStyle.foreColor : MuiStyle.activityhighlightColor);
  btn_line2.setForeground(last != btn_line2 ? MuiStyle.foreColor : MuiStyle.activityhighlightColor);
  btn_calib1.setForeground(last != btn_calib1 ? MuiStyle.foreColor : MuiStyle.activityhighlightColor);
  btn_showorigin.setForeground(parms.showorigin == 0 ? MuiStyle.foreColor : MuiStyle.activityhighlightColor);
  btn_showoriginlabel.setForeground(parms.showoriginlabel == 0 ? MuiStyle.foreColor : MuiStyle.activityhighlightColor);
  btn_showpoint1.setForeground(parms.showpoint1 == 0 ? MuiStyle.foreColor : MuiStyle.activityhighlightColor);
  btn_showline1.setForeground(parms.showline1 == 0 ? MuiStyle.foreColor : MuiStyle.activityhighlightColor);
  btn_showpoint1label.setForeground(parms.showpoint1label == 0 ? MuiStyle.foreColor : MuiStyle.activityhighlightColor);
  btn_showline1label.setForeground(parms.showline1label == 0 ? MuiStyle.foreColor : MuiStyle.activityhighlightColor);
  btn_showpoint2.setForeground(parms.showpoint2 == 0 ? MuiStyle.foreColor : MuiStyle.activityhighlightColor);
  btn_showline2.setForeground(parms.showline2 == 0 ? MuiStyle.foreColor : MuiStyle.activityhighlightColor);
  btn_showpoint2label.setForeground(parms.showpoint2label == 0 ? MuiStyle.foreColor : MuiStyle.activityhighlightColor);
  btn_showline2label.setForeground(parms.showline2label == 0 ? MuiStyle.foreColor : MuiStyle.activityhighlightColor);
  btn_showangle12label.setForeground(parms.showangle12label == 0 ? MuiStyle.foreColor : MuiStyle.activityhighlightColor);
  btn_showunits.setForeground(parms.showunits == 0 ? MuiStyle.foreColor : MuiStyle.activityhighlightColor);
  return ;
}
  
/**
 * Enables the length and units inputs only while the dialog value is nonzero; the 0 is passed
 * through to setActive unchanged.
 */
private void setDisable () {
  ni_calib1.setActive(dox_calib1.getTheVar().get() != 0, 0);
  txt_units.setActive(dox_calib1.getTheVar().get() != 0, 0);
  return ;
}

/** Implement MuiInputee.
  Completion of an input, or a button press.
**/
public void muiAction (Object source, Object arg, Object opAction) {
  synchronized (this) {

    if (source.equals(btn_calib1)) {
       ((CardLayout)pan_calib.getLayout()).show(pan_calib, "c") ;
    }

    if (source.equals(btn_options)) {
       ((CardLayout)pan_options.getLayout()).show(pan_options, "f") ;
    }

    if (source.equals(btn_operate)) {
       ((CardLayout)pan_options.getLayout()).show(pan_options, "o") ;
    }
    
    // Choosing enable or disable only updates which inputs are editable; nothing changes until the
    // apply code arrives.
    if (source.equals(dox_calib1)) {
      setDisable() ;
      return ;
    }

    // Code 2 returns to the label card without applying; code 8 applies, removes or, in the
    // restricted modes, skips calibration, and every path that reaches a break ends on card "s".
    if (source.equals(btn_stdcalib) && arg instanceof Integer) {
      switch (((Integer)arg).intValue()) {
      case 2:
        ((CardLayout)pan_calib.getLayout()).show(pan_calib, "s") ;
        break;
      case 8:
        if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true)) {
          // calibration is not applied in restricted modes
        }
        else if (dox_calib1.getTheVar().get() == 0) {
          // Disable removes the HV mapping, so lengths and positions go back to plain pixel
          // coordinates.
          imagevorker.setMapHV(null) ;
          ((CardLayout)pan_calib.getLayout()).show(pan_calib, "s") ;
          break;
        }
        else {
          // A clone is converted back out of the current mapping so the measured length and angle
          // are taken without the old calibration, leaving parms.line1 untouched.
          GraphicLine gline = (GraphicLine) parms.line1.clone() ;
          gline.setNewMapHV(imagevorker.getMapHV(), null) ;
          // On JpxerrnoException the error is logged, the old mapping stays in place and the card
          // still returns to "s".
          try {
          ImageMapHVPxip pxip = new ImageMapHVPxip(((RefString)txt_units.getTheVar()).get(),
            new Jpxyd(0.0,0.0), gline.getLength(), gline.getAngle(),
            imagevorker.getAspectRatio(), new Jpxyd(0.0,0.0),
            ((RefDbl)ni_calib1.getTheVar()).get()) ;
          // A non-square pixel aspect ratio only posts a warning; the mapping is still set.
          if (imagevorker.getAspectRatio() != 1)
            pxip.postAspectWarning(imagevorker.getAspectRatio()) ;
          imagevorker.setMapHV(pxip);
          } catch (JpxerrnoException e) { ErrLog.post(this, e); }
        }
        ((CardLayout)pan_calib.getLayout()).show(pan_calib, "s") ;
        break ;
      }
    }
    
    // Any format panel edit lands here. An origin edit moves both line origins to the new origin
    // and refreshes the line panels, and the cursor then moves to whatever point the current mode
    // drags.
    if (source instanceof GraphicObjPanel) {
      if (source.equals(pan_origin)) {
        parms.line1.setOrigin(parms.origin.getOrigin()) ;
        parms.line2.setOrigin(parms.origin.getOrigin()) ;
        pan_line1.syncToGraphicObj();
        pan_line2.syncToGraphicObj();
      }
      if ((lastBtn == btn_moveorigin) || (lastBtn == btn_moveall))  {
        setNewCursor(parms.origin.origin) ;
      }
      if (lastBtn == btn_line1) {
        setNewCursor(parms.line1.end) ;
      }
      if (lastBtn == btn_line2) {
        setNewCursor(parms.line2.end) ;
      }
      imagevorker.requestPaint() ;
      return ;
    }
    
    // Other input fields only change appearance, so a repaint is enough.
    if (source instanceof MuiOnInput) {
      imagevorker.requestPaint() ;
      return ;
    }

    // Ends the mode cursor before the mode becomes move-nothing; clicks then change nothing.
    if (source.equals(btn_nomouse)) {
      setBtnColor(source) ;
      imagevorker.endCursor(cursortoken) ;
      cursortoken = null ;
      imagevorker.requestPaint() ;
      return ;
    }

    // The old cursor is ended first, then the cursor is placed at the origin and a new one
    // started; the same order serves both modes.
    if (source.equals(btn_moveorigin) ||
        source.equals(btn_moveall)) {
      setBtnColor(source) ;
      imagevorker.endCursor(cursortoken) ;
      cursortoken = null ;
      setNewCursor(parms.origin.origin) ;
      cursortoken = imagevorker.startCursor() ;
      imagevorker.requestPaint() ;
      return ;
    }

    if (source.equals(btn_line1)) {
      if ((parms.showpoint1 == 0) && (parms.showline1 == 0)) {
        parms.showpoint1 = 1;
        setBtnColor(lastBtn) ;
      }
      setBtnColor(source) ;
      imagevorker.endCursor(cursortoken) ;
      cursortoken = null ;
      setNewCursor(parms.line1.end) ;
      cursortoken = imagevorker.startCursor() ;
      imagevorker.requestPaint() ;
      return ;
    }

    if (source.equals(btn_line2)) {
      if ((parms.showpoint2 == 0) && (parms.showline2 == 0)) {
        parms.showpoint2 = 1;
        setBtnColor(lastBtn) ;
      }
      setBtnColor(source) ;
      imagevorker.endCursor(cursortoken) ;
      cursortoken = null ;
      setNewCursor(parms.line2.end) ;
      cursortoken = imagevorker.startCursor() ;
      imagevorker.requestPaint() ;
      return ;
    }
      
    // XOR with 1 swaps 0 and 1; ipPaint treats any nonzero value as shown, so a flag of 2 would
    // become 3 and stay shown.
    if (source instanceof MuiButton) {
      if (source.equals(btn_showorigin)) {
        parms.showorigin = parms.showorigin ^ 1 ;
      }
      if (source.equals(btn_showoriginlabel)) {
        parms.showoriginlabel = parms.showoriginlabel ^ 1 ;
      }
      if (source.equals(btn_showpoint1)) {
        parms.showpoint1 = parms.showpoint1 ^ 1 ;
      }
      if (source.equals(btn_showline1)) {
        parms.showline1 = parms.showline1 ^ 1 ;
      }
      if (source.equals(btn_showpoint1label)) {
        parms.showpoint1label = parms.showpoint1label ^ 1 ;
      }
      if (source.equals(btn_showline1label)) {
        parms.showline1label = parms.showline1label ^ 1 ;
      }
      if (source.equals(btn_showpoint2)) {
        parms.showpoint2 = parms.showpoint2 ^ 1 ;
      }
      if (source.equals(btn_showline2)) {
        parms.showline2 = parms.showline2 ^ 1 ;
      }
      if (source.equals(btn_showpoint2label)) {
        parms.showpoint2label = parms.showpoint2label ^ 1 ;
      }
      if (source.equals(btn_showline2label)) {
        parms.showline2label = parms.showline2label ^ 1 ;
      }
      if (source.equals(btn_showangle12label)) {
        parms.showangle12label = parms.showangle12label ^ 1 ;
      }
      if (source.equals(btn_showunits)) {
        parms.showunits = parms.showunits ^ 1 ;
      }
      setBtnColor(lastBtn) ;
      imagevorker.requestPaint() ;
    }
    return ;
  }
}

// ImagePainter

  public int ipPaintMode()
   { return 0 ; }
  /**
   * Delegates to the two-argument form, ignoring the image object and the number passed with it.
   */
  public void ipPaint(Jpximage jpximage, ImageMapVGA mapVGA, ImageObj imageobj,
   int mageno) { ipPaint(jpximage, mapVGA) ; return ; }
  /**
   * Draws only from parms, the panel texts and the current mapping, so each repaint reflects the
   * latest edits. The point being dragged in the current mode is left undrawn, so only the viewer
   * cursor marks it.
   */
  public void ipPaint (Jpximage jpximage, ImageMapVGA mapVGA) {
    ImageMapHV mapHV = imagevorker.getMapHV() ;

// origin
    if (parms.showoriginlabel != 0) {
        // Labels reuse the panel fields' displayed text, so painted numbers match the dialog's
        // formatting and units.
        ipPaintPointAbsCoordinates(jpximage, mapVGA, mapHV, parms.origin.origin,
          " "+pan_origin.ni_origx.getDisplayedText(), " "+pan_origin.ni_origy.getDisplayedText()) ;
    }
    if ((parms.showorigin != 0) && 
        (lastBtn != btn_moveorigin) && (lastBtn != btn_moveall)) {
      parms.origin.renderOnVGA(jpximage, mapVGA, mapHV) ;
    }

// point 1
    if (parms.showpoint1label != 0) {
      ipPaintPointCoordinates(jpximage, mapVGA, mapHV, parms.line1.end,
        pan_line1.ni_dx.getDisplayedText(), pan_line1.ni_dy.getDisplayedText()) ;
    }
    if ((parms.showpoint1 != 0) && 
        (lastBtn != btn_line1)) {
      parms.point1.setOrigin(parms.line1.getEndPosition()) ;
      parms.point1.renderOnVGA(jpximage, mapVGA, mapHV) ;
    }

// line 1
    if (parms.showline1label != 0) {
      ipPaintLineRhoTheta(jpximage, mapVGA, mapHV, parms.line1,
        pan_line1.ni_length.getDisplayedText(), pan_line1.ni_angle.getDisplayedText()) ;
    }
    if (parms.showline1 != 0) {
      parms.line1.renderOnVGA(jpximage, mapVGA, mapHV) ;
    }

// point 2
    if (parms.showpoint2label != 0) {
      ipPaintPointCoordinates(jpximage, mapVGA, mapHV, parms.line2.end,
        pan_line2.ni_dx.getDisplayedText(), pan_line2.ni_dy.getDisplayedText()) ;
    }
    if ((parms.showpoint2 != 0) && 
        (lastBtn != btn_line2)) {
      parms.point2.setOrigin(parms.line2.getEndPosition()) ;
      parms.point2.renderOnVGA(jpximage, mapVGA, mapHV) ;
    }

// line 2
    if (parms.showline2label != 0) {
      ipPaintLineRhoTheta(jpximage, mapVGA, mapHV, parms.line2,
        pan_line2.ni_length.getDisplayedText(), pan_line2.ni_angle.getDisplayedText()) ;
    }
    if (parms.showline2 != 0) {
      parms.line2.renderOnVGA(jpximage, mapVGA, mapHV) ;
    }

// angle 12
    if (parms.showangle12label != 0) {
      double angle = parms.line2.getAngle() - parms.line1.getAngle() ;
      MoiStr moistr = pan_line1.ni_angle.getStr();
      try {
      GraphicText gtext = (GraphicText) parms.textstyle.clone() ;
      gtext.setText("<"+moistr.valueStr(new RefDblVar(angle))) ;
      gtext.setAngle(0.0) ;
      // Placed at the midpoint of the two end points, e.g. ends (10,20) and (30,60) put it at
      // (20,40).
      gtext.setOrigin(parms.line1.end.xd + (parms.line2.end.xd - parms.line1.end.xd)/2, 
        parms.line1.end.yd + (parms.line2.end.yd - parms.line1.end.yd)/2) ;
      gtext.renderOnVGA(jpximage, mapVGA, mapHV) ;
      } catch (NumberFormatException e) { }
    }
    
    if (parms.showarc != 0) {
      GraphicCircleArc arc = new GraphicCircleArc(new Jpxyd(parms.line1.origin.xd, parms.line1.origin.yd),
        2*Math.min(parms.line1.getLength(), parms.line2.getLength()), parms.line1.getAngle(),
        parms.line2.getAngle() - parms.line1.getAngle()) ;
      arc.setColor(parms.line1.getColor()) ;
      arc.thickness = parms.line1.thickness ;
      arc.renderOnVGA(jpximage, mapVGA, mapHV) ;
    }
    
    if (parms.showchord != 0) {
      GraphicLine chord = new GraphicLine(parms.line1.getEndPosition(), parms.line2.getEndPosition()) ;
      chord.setColor(parms.line1.getColor()) ;
      chord.thickness = parms.line1.thickness ;
      chord.renderOnVGA(jpximage, mapVGA, mapHV) ;
    }
    
    // The null mapping makes the position plain image pixels, so the text sits at the left edge on
    // the last image row whatever the calibration is.
    if (parms.showunits != 0) {
      GraphicText gtext = (GraphicText) parms.textstyle.clone() ;
      gtext.setOrigin(0.0, imageobj.getImdim().sey - 1) ;
      gtext.setText("Units: "+ (mapHV != null ? mapHV.getUnits() : "pixels")) ;
      gtext.renderOnVGA(jpximage, mapVGA, null) ;
    }
    return ;
  }
  
  /**
   * Adds "+" to any text not starting with "-", so "3.5" becomes "+3.5" and "-2" stays as is; an
   * empty string becomes "+".
   */
  private void ipPaintPointCoordinates (Jpximage jpximage, ImageMapVGA mapVGA, 
    ImageMapHV mapHV, Jpxyd point, String xstr, String ystr) {
    if (!xstr.startsWith("-"))
      xstr = "+" + xstr ;
    if (!ystr.startsWith("-"))
      ystr = "+" + ystr ;
    ipPaintPointAbsCoordinates(jpximage, mapVGA, mapHV, point, xstr, ystr) ;
    return ;
  }

  /**
   * The origin is converted through the HV mapping and mapVGA before rendering, and rendering uses
   * a no-op VGA map with no HV mapping, so the pixel offsets below apply after that conversion.
   * The x line sits one pixel above the point; the y line sits 2 pixels plus one text height below
   * the x line, e.g. point y 100, ascent 10, descent 3 gives 99 and 114.
   */
  private void ipPaintPointAbsCoordinates (Jpximage jpximage, ImageMapVGA mapVGA, 
    ImageMapHV mapHV, Jpxyd point, String xstr, String ystr) {
    GraphicText gtext = (GraphicText) parms.textstyle.clone() ;
    gtext.setOrigin(point.xd, point.yd) ;
    gtext.setNewMapHV(mapHV, null) ;
    gtext.setMapVGA(mapVGA) ;
    gtext.setOrigin(gtext.origin.xd, gtext.origin.yd - 1) ;
    gtext.setText(" "+xstr) ;
    gtext.renderOnVGA(jpximage, new ImageMapVGANop(jpximage.imdim), null) ;
    
    gtext.setOrigin(gtext.origin.xd, gtext.origin.yd + 2 + gtext.getMaxAscent() + gtext.getMaxDescent()) ;
    gtext.setText(" "+ystr) ;
    gtext.renderOnVGA(jpximage, new ImageMapVGANop(jpximage.imdim), null) ;
    
    return ;
  }
  
  /**
   * The length label runs along the line, centred by shifting (line length minus text width)/2,
   * e.g. 120 and 40 shift it by 40; text wider than the line starts at the origin. The angle label
   * is then shifted one text height at a right angle to the line.
   */
  private void ipPaintLineRhoTheta (Jpximage jpximage, ImageMapVGA mapVGA, 
    ImageMapHV mapHV, GraphicLine gline, String lenstr, String angstr) {
    
    GraphicText gtext = (GraphicText) parms.textstyle.clone() ;
    GraphicLine lline = (GraphicLine) gline.clone() ;
    gtext.setOrigin(gline.origin.xd, gline.origin.yd) ;
    gtext.setAngle(gline.getAngle()) ;
    gtext.setNewMapHV(mapHV, null) ;
    gtext.setMapVGA(mapVGA) ;
    lline.setNewMapHV(mapHV, null) ;
    lline.setMapVGA(mapVGA) ;
// length
    gtext.setText(lenstr) ;
    double where = Math.max(0, (lline.getLength() - gtext.getStringWidth())/2) ;
    gtext.setOrigin(gtext.origin.xd + where*Math.cos(gtext.angle),
      gtext.origin.yd + where*Math.sin(gtext.angle)) ;
    gtext.renderOnVGA(jpximage, new ImageMapVGANop(jpximage.imdim), null) ;
    
    gtext.setText(angstr) ;
    where = gtext.getMaxAscent() + gtext.getMaxDescent() ;
    gtext.setOrigin(gtext.origin.xd + (where)*Math.cos(gtext.angle+Math.PI/2),
      gtext.origin.yd + (where)*Math.sin(gtext.angle+Math.PI/2)) ;
    gtext.renderOnVGA(jpximage, new ImageMapVGANop(jpximage.imdim), null) ;
    return ;
  }

  /**
    Close this Dialog when the image signals one of the flags that end it.
  **/
  public void eventFromImageObj (ImageObj vorker, ImageObjEvent evt, int reserved) {
    // Any one of the three bits closes the dialog; other events are ignored.
    if ((evt.flags & (0x100 | 0x800 | 0x40)) != 0) {
      dispose() ;
      return ;
    }
    return ;
  }

  /** Sent by the image viewer for mouse events; repaints on motion and
      moves the selected point on a click.
  **/
  public void eventFromImageViewer (ImageObj imageObj, ImageVorker imgVorker, 
     ImageObjEvent evt, int mageNo) { 

    // Flags are compared as a whole, so a value with more than one bit set matches neither case
    // and does nothing.
    switch (evt.flags) {

    case 8:
      imagevorker.requestPaint();
      break;

    case 16:

      // If a mouse mode is set, update the specified point.
      ImageMapHV mapHV = imagevorker.getMapHV() ;
      Jpxyd hvp ;

      // Without a mapping the click's pixel coordinates are used directly as HV coordinates.
      if (mapHV == null) {
        hvp = new Jpxyd(evt.x, evt.y) ;
      }
      else {
        hvp = mapHV.mapXYtoHV(evt.x, evt.y) ;
      }
      // Move Origin moves the origin and the start of both lines, leaving the line end points
      // where they are.
      if (lastBtn == btn_moveorigin) {
        // Each target gets its own clone, so no two graphics share one Jpxyd.
        parms.origin.setOrigin((Jpxyd)hvp.clone()) ;
        parms.line1.setStart((Jpxyd)hvp.clone()) ;
        parms.line2.setStart((Jpxyd)hvp.clone()) ;
        pan_origin.syncToGraphicObj() ;
        pan_line1.syncToGraphicObj() ;
        pan_line2.syncToGraphicObj() ;
        imagevorker.requestPaint() ;
      }
      if (lastBtn == btn_line1) {
        parms.line1.setEnd((Jpxyd)hvp.clone()) ;
        pan_line1.syncToGraphicObj() ;
        imagevorker.requestPaint() ;
      }
      if (lastBtn == btn_line2) {
        parms.line2.setEnd((Jpxyd)hvp.clone()) ;
        pan_line2.syncToGraphicObj() ;
        imagevorker.requestPaint() ;
      }
      // Move All uses setOrigin on the lines, the same call the origin panel branch uses to make
      // them follow the origin.
      if (lastBtn == btn_moveall) {
        parms.origin.setOrigin((Jpxyd)hvp.clone()) ;
        parms.line1.setOrigin((Jpxyd)hvp.clone()) ;
        parms.line2.setOrigin((Jpxyd)hvp.clone()) ;
        pan_origin.syncToGraphicObj() ;
        pan_line1.syncToGraphicObj() ;
        pan_line2.syncToGraphicObj() ;
        imagevorker.requestPaint() ;
      }
      break ;
    } // end switch evt.flags
    return ;
  }

  /**
   * Converts an HV point to viewer pixels through the current mapping, or uses it as is without
   * one, then rounds to integers for the viewer cursor.
   */
  private void setNewCursor (Jpxyd p) {
    ImageMapHV mapHV = imagevorker.getMapHV() ;
    if (mapHV == null) { // no mapping, use the coordinates directly
      imagevorker.setNewCursor(IntX.round(p.xd), IntX.round(p.yd)) ;
    }
    else { // apply the mapping
      Jpxyd xyp = mapHV.mapHVtoXY(p) ;
      imagevorker.setNewCursor(IntX.round(xyp.xd), IntX.round(xyp.yd)) ;
    }
  }
  
}
