/*
 * Builds a panel of cursor controls for an image viewer: an on/off button, an interact button,
 * integer X/Y and decimal H/V position fields, and a colour picker. Each control reports edits to
 * muiAction. That method copies values into iv.parms and calls iv or its canvas to apply them. The
 * update methods push iv.parms back into the controls. The panel watches the ImageObj: when the
 * image reports a change it re-bounds X/Y, and on flag bits 0x100 or 0x800 it disposes itself and
 * unregisters.
 */
import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.GridBagConstraints;

class ImageViewer1CursorPanel
  extends MuiPanel
  implements MuiInputee, ImageVatcher {
  
  protected MuiOnBtnInput bon_cursor;
  protected MuiOnBtnInput bon_cursorclick;
  protected MuiNumInput   ni_cursorx, ni_cursory;
  protected MuiNumInput   ni_cursorh, ni_cursorv;

  /**
   * The viewer whose parms hold the cursor state that every control here reads and writes; io is
   * the image this panel watches and must stop watching in dispose.
   */
  protected ImageViewer1   iv;
  protected ImageObj       io;

  //--------------------------------------------------------------------------

  public ImageViewer1CursorPanel(MoiFrases frases, ImageViewer1 iv, ImageObj io) {
    super();
    
    this.iv = iv;
    this.io = io;

    // X/Y bounds come from the image size: with imdim.sex at 512, the X field accepts 0 to 511.
    Jpxywindow imdim = io.getImdim();

    //*************************
    //*      Controller       *
    //*************************

    // Dynamic Cursor Controller and Position ..............................................
    this.bon_cursor =
      new MuiOnBtnInput(this, new RefIntVar(iv.parms.cursoron), -1, 1,
      frases, "Cursor On", true, true, 48);
    
    // Because cursorpos.x is an int and passed by value, each field holds its own copy, and edits
    // reach iv.parms only through the explicit reads in muiAction and reconfigure.
    this.ni_cursorx =
      new MuiNumInput(this, frases, "Cursor X Coord.", null, new RefIntVar(iv.parms.cursorpos.x),
      new MoiConstraintLong(0L, imdim.sex - 1),
      new MoiStrLong(10), new MoiIncDecLong(1L),
      MuiStyle.intWidth, 4325376);
    
    this.ni_cursory =
      new MuiNumInput(this, frases, "Cursor Y Coord.", null, new RefIntVar(iv.parms.cursorpos.y),
      new MoiConstraintLong(0L, imdim.sey - 1),
      new MoiStrLong(10), new MoiIncDecLong(1L),
      MuiStyle.intWidth, 4456448);
    
    // H and V are decimals bounded by iv.HVminmax[0] and iv.HVminmax[1], stepping by 0.1, and they
    // are seeded from cursorposhv rather than the pixel position in cursorpos.
    this.ni_cursorh =
      new MuiNumInput(this, frases, "Cursor H Coord.", null, new RefDblVar(iv.parms.cursorposhv.xd),
      new MoiConstraintDbl(iv.HVminmax[0], iv.HVminmax[1]),
      new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(0.1),
      MuiStyle.intWidth, 4325376);
    
    this.ni_cursorv =
      new MuiNumInput(this, frases, "Cursor V Coord.", null, new RefDblVar(iv.parms.cursorposhv.yd),
      new MoiConstraintDbl(iv.HVminmax[0], iv.HVminmax[1]),
      new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(0.1),
      MuiStyle.intWidth, 4456448);
    
    // Cursor Click .............................................................................
    this.bon_cursorclick =
      new MuiOnBtnInput(this, new RefIntVar(iv.parms.cursorclick), -1, 1,
      null, "Cursor Interact", MuiStyle.intWidth,
      true, true, 32816);
    
    // This call must come after bon_cursorclick is built, since setDisable reads it; the interact
    // button starts inactive when cursoron is 0.
    setDisable();
    
    //*****************
    //*    Layout     *
    //*****************
    
    swingSetLayout(new GridBagLayout());

    // Controller
    AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, bon_cursor, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(this, 1, -1, 1, 1, GridBagConstraints.EAST, bon_cursorclick, MuiStyle.getScaledVerticalInsets());
    // An empty label fills a full-width row between the two buttons and the fields below.
    AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, new Label(""));
    // The four position fields are laid out only when one of these style checks is true; otherwise
    // they are still built and kept in step, but never shown.
    if( XXAP.isXXAPStyle()        ||
        XXAP.isICASStyle()        ||
        XXAP.isWatchGuardStyle()  ||
        XXAP.isROSFidsStyle()  
      ){
      AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, ni_cursorx);
      AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, ni_cursory);
      AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, ni_cursorh);
      AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, ni_cursorv);
      }
    // Cursor Color
    AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, new PickColor(this, frases, "Cursor Color", null, iv.parms.cursorcolor, true, 0));
    
    //*****************
    //*   Vatching    *
    //*****************
    io.addVatcher(this);
    }

  //........................................................................

  private void reconfigure() {
    // Runs when the image reports flag 0x40. It re-bounds X/Y to the current image size, reads
    // both fields back once the new bounds are set, and moves the cursor only if either coordinate
    // differs from the values saved just below.
    Jpxywindow imdim = io.getImdim();
    int x = iv.parms.cursorpos.x;
    int y = iv.parms.cursorpos.y;
    ni_cursorx.setConstraints(new MoiConstraintLong(0L, imdim.sex - 1));
    ni_cursory.setConstraints(new MoiConstraintLong(0L, imdim.sey - 1));
    iv.parms.cursorpos.x = ((RefInt)ni_cursorx.getTheVar()).get();
    iv.parms.cursorpos.y = ((RefInt)ni_cursory.getTheVar()).get();
    if( x != iv.parms.cursorpos.x ||
        y != iv.parms.cursorpos.y 
      ){
      iv.setNewCursor(iv.parms.cursorpos.x, iv.parms.cursorpos.y);
      }
    }

  //--------------------------------------------------------------------------

  @Override
  public void dispose() {
    // Unregistering before super.dispose stops io from delivering events to a disposed panel; the
    // null check skips this when io is null.
    if( io != null ) io.removeVatcher(this);
    super.dispose();
    }

  //--------------------------------------------------------------------------
  
  private void setDisable() {
    // The interact button is usable only while cursoron is nonzero.
    bon_cursorclick.setActive(iv.parms.cursoron != 0, 0);
    }

  //.........................................................................
  
  private void getMuiInput() {
    // Both button states are copied on every action, whichever control fired.
    iv.parms.cursoron   = bon_cursor.getTheVar().get();
    iv.parms.cursorclick = bon_cursorclick.getTheVar().get();
    }
  
  //--------------------------------------------------------------------------

  @Override
  public void muiAction(Object source, Object value, Object arg) {
    // Reading input and refreshing enablement first means that switching bon_cursor also activates
    // or deactivates the interact button in the same action.
    getMuiInput();
    setDisable();
    
    // A colour pick is stored in parms and also pushed straight to the canvas.
    if( source instanceof PickColor && value instanceof Color ) {
      iv.parms.cursorcolor = (Color)value;
      iv.canvas.setCursorColor(iv.parms.cursorcolor);
      }

    else if( source instanceof MuiInput ) {
      if( source.equals(bon_cursor) ) {
        // Switching the cursor on or off redraws it at the stored pixel position.
        iv.setNewCursor(iv.parms.cursorpos.x, iv.parms.cursorpos.y);
        }
        
      else if( source.equals(bon_cursorclick) ) {
        iv.canvas.setCursorClick(iv.parms.cursorclick);
        }

      else if( source.equals(ni_cursorx) || source.equals(ni_cursory) || source.equals(bon_cursor) ) {
        // Both fields are read whichever one changed, so X and Y stay paired in cursorpos.
        iv.parms.cursorpos.x = ((RefInt)ni_cursorx.getTheVar()).get();
        iv.parms.cursorpos.y = ((RefInt)ni_cursory.getTheVar()).get();
        
        iv.setNewCursor(iv.parms.cursorpos.x, iv.parms.cursorpos.y);
        }
         
      else if( source.equals(ni_cursorh) || source.equals(ni_cursorv) ) {
        // Both H and V are stored, then iv.setCursorHVXY runs, and only after that is setCursorHV
        // passed the pixel position held in cursorpos.
        iv.parms.cursorposhv.xd = ((RefDbl)ni_cursorh.getTheVar()).get();
        iv.parms.cursorposhv.yd = ((RefDbl)ni_cursorv.getTheVar()).get();
        iv.setCursorHVXY();
        iv.setCursorHV(iv.parms.cursorpos.x, iv.parms.cursorpos.y);
        }
      }
    }

  void updateXY() {
    // Fresh variables built from iv.parms let the fields show values changed elsewhere; the
    // Constraints variants re-bound the fields, taking X/Y limits from iv.imdim.
    ni_cursorx.setVar(new RefIntVar(iv.parms.cursorpos.x));
    ni_cursory.setVar(new RefIntVar(iv.parms.cursorpos.y));
    }

  void updateHV() {
    ni_cursorh.setVar(new RefDblVar(iv.parms.cursorposhv.xd));
    ni_cursorv.setVar(new RefDblVar(iv.parms.cursorposhv.yd));
    }
  
  void updateHVConstraints() {
    ni_cursorh.setConstraints(new MoiConstraintDbl(iv.HVminmax[0], iv.HVminmax[1]));
    ni_cursorv.setConstraints(new MoiConstraintDbl(iv.HVminmax[0], iv.HVminmax[1]));
    }
  
  void updateXYConstraints() {
    ni_cursorx.setConstraints(new MoiConstraintLong(0L, iv.imdim.sex - 1));
    ni_cursory.setConstraints(new MoiConstraintLong(0L, iv.imdim.sey - 1));
    }
  
  public void updateCursorMode() {
    bon_cursor.setVar(new RefIntVar(iv.parms.cursoron));
    }
  
  //--------------------------------------------------------------------------
  
  @Override
  public void eventFromImageObj(ImageObj obj, ImageObjEvent e, int cp) {
    // Bit 0x100 or 0x800 disposes the panel; bit 0x40 reconfigures it only when neither of those
    // is set.
    if( (e.flags & (0x100 | 0x800)) != 0 ) {
      dispose();
      }
    else if( (e.flags & 0x40) != 0 ) {
      reconfigure();
      }
    }

  @Override
  public void eventFromImageViewer(ImageObj obj, ImageVorker iw, ImageObjEvent e, int cp) {
    }

  } // end of CLASS ImageViewer1CursorPanel
