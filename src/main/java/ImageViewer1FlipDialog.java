/*
 * Opens a dialog for picking one of four flip targets and a mirror setting, packed into one int in
 * iv.parms.orient: the low byte holds the flip code and the high byte the mirror code. On a
 * choice, muiAction combines the two, maps the result through mapOrientCodes for the canvas and
 * notifies the ImageObj with a 65536 event. Events of that kind from other sources make the dialog
 * reload its boxes from iv.parms.orient. The dialog watches the ImageObj and, on flag bits 0x100
 * or 0x800, disposes itself and unregisters.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.GridBagConstraints;

class ImageViewer1FlipDialog
  extends MuiDialog
  implements MuiInputee, ImageVatcher {
  
  protected ImageViewer1   iv;
  protected ImageObj       io;

  protected MuiStdBtn      btn_std;
  protected MuiDoxInput    dox_flip;
  protected MuiDoxInput    dox_mirror;
  
  //--------------------------------------------------------------------------
  
  public ImageViewer1FlipDialog(MuiFrame frame, MuiInputee inputee, ImageViewer1 iv, ImageObj io, String tcs) {
    super(frame, inputee, iv.getTitle() + eTcs() + "Flip & Mirror", false, 100);
    
    MoiFrases frases = new MoiFrases(getClass());
    setSubTitle(iv, frases, "Flip & Mirror");
    
    this.iv = iv;
    this.io = io;
    
    // flip codes: 'u' = top, 'd' = bottom, 'l' = left side, 'r' = right side
    dox_flip = new MuiDoxInput(this, new RefIntVar(iv.parms.orient & 0x00ff), 
      -1, true, 16384);
    // Item values are the character codes listed above (117 'u', 100 'd', 108 'l', 114 'r'), and
    // the same values key the tips and the getComponent1 calls below.
    dox_flip.addItem(frases, "",        "Image Flip: Top => Top",          117, true);
    dox_flip.addItem(frases, "",        "Image Flip: Top => Bottom",       100, true);
    dox_flip.addItem(frases, "\u2727 ", "Image Flip: Top => Left Side",    108, true);
    dox_flip.addItem(frases, "",        "Image Flip: Top => Right Side",   114, true);
    dox_flip.fixVar();
    dox_flip.setTip(frases,  "Image flip: Top => Top.",        117);
    dox_flip.setTip(frases,  "Image flip: Top => Bottom.",     100);
    dox_flip.setTip(frases,  "Image flip: Top => Left Side.",  108);
    dox_flip.setTip(frases,  "Image flip: Top => Right Side.", 114);
    
    // mirror code sits in the high byte: 0 = normal, 'm' << 8 = mirrored
    dox_mirror = new MuiDoxInput(this, new RefIntVar(iv.parms.orient & 0xff00), 
      -1, true, 16384);
    dox_mirror.addItem(frases, "\u21D4 ", "Image Mirror: Normal",   0,     true);
    // 27904 is 'm' shifted left 8 bits, matching the 0xff00 mask used to seed this box.
    dox_mirror.addItem(frases, "",        "Image Mirror: Mirrored", 27904, true);
    dox_mirror.setTip(frases,  "Image Mirror: Normal",   0);
    dox_mirror.setTip(frases,  "Image Mirror: Mirrored", 27904);
    
    if( XXAP.guiExplicitCloseButton() ) {
      // Without an explicit close button, btn_std stays null and the equals test in muiAction
      // never matches it.
      this.btn_std = new MuiStdBtn(this, 256, 64);
    }
    
    setDisable();
    
    // -------------------------------------------------------------------------
    // Layout
    //
    MuiPanel mainPanel = new MuiPanel(new GridBagLayout());
    
    MuiPanel topPanel   = new MuiPanel(new GridBagLayout());
    MuiPanel sidePanel  = new MuiPanel(new GridBagLayout());
    MuiPanel bottomPanel= new MuiPanel(new GridBagLayout());

    MuiPanel flipPanel  = new MuiPanel(new GridBagLayout());
    MuiPanel mirrorPanel= new MuiPanel(new GridBagLayout());
    
    // flip
    AwtX.gridBagAdd(sidePanel, 0, 1, 2, 1, GridBagConstraints.CENTER, dox_flip.getComponent1(108,-1));
    AwtX.gridBagAdd(sidePanel, 5, 1, 2, 1, GridBagConstraints.CENTER, dox_flip.getComponent1(114,-1));
    
    AwtX.gridBagAdd(topPanel,    0,  0,   2, 1, GridBagConstraints.CENTER, dox_flip.getComponent1(117,-1));
    AwtX.gridBagAdd(bottomPanel, 0,  2,   2, 1, GridBagConstraints.CENTER, dox_flip.getComponent1(100,-1));
    
    AwtX.gridBagAdd(flipPanel, 0, 0, 8, 1, GridBagConstraints.CENTER, topPanel);
    AwtX.gridBagAdd(flipPanel, 0, 1, 8, 1, GridBagConstraints.CENTER, sidePanel);
    AwtX.gridBagAdd(flipPanel, 0, 2, 8, 1, GridBagConstraints.CENTER, bottomPanel);
    
    // mirror
    AwtX.gridBagAdd(mirrorPanel, 0, 2, 2, 1, GridBagConstraints.CENTER, dox_mirror.getComponent1(0,-1));
    AwtX.gridBagAdd(mirrorPanel, 2, 2, 2, 1, GridBagConstraints.CENTER, dox_mirror.getComponent1(27904,-1));
    
    // main
    AwtX.gridBagAdd(mainPanel, 0, 1, 1, 1, GridBagConstraints.EAST, new MuiLabel(frases,"Flip",Label.CENTER));
    // flipPanel spans three rows beside the Flip label, and the mirror row is added beneath it.
    AwtX.gridBagAdd(mainPanel, 1, 0, 2, 3, GridBagConstraints.WEST, flipPanel);
    
    AwtX.gridBagAdd(mainPanel, 0, -1, 2, 1, GridBagConstraints.WEST, new MuiLabel(frases,"Mirror",Label.CENTER));
    AwtX.gridBagAdd(mainPanel, 1, -1, 2, 1, GridBagConstraints.WEST, mirrorPanel);
    
    swingSetLayout(new BorderLayout());
    swingAdd("Center", mainPanel);
    swingAdd("South",  new MuiFlowPanel(btn_std));
    
    // The dialog is packed before placement and display, and becomes a watcher only after it is
    // shown.
    pack();
    setDefaultLocation();
    setVisible(true);
    
    io.addVatcher(this);
    }
  
  //--------------------------------------------------------------------------
  
  @Override
  public void dispose() {
    if( io != null ) io.removeVatcher(this);
    super.dispose();
    }
  
  //--------------------------------------------------------------------------
  
  private void setDisable() {
    }
  
  //--------------------------------------------------------------------------
  
  @Override
  public void muiAction(Object source, Object value, Object arg) {
    // Close code 256 disposes the dialog and returns at once, so no orient update follows.
    if( source.equals(btn_std) && value instanceof Integer) {
      switch(((Integer)value).intValue() ) {
        case 256:
          dispose();
          return;
        default:
          break;
      }
    }

    // A change to either box rebuilds orient by OR-ing the flip byte with the mirror byte. For
    // example, left 108 with mirrored 27904 gives 28012, which mapOrientCodes turns into 4.
    if( source.equals(this.dox_flip) || source.equals(this.dox_mirror) ) {
      // Get Orient
      iv.parms.orient = (dox_flip.getTheVar().get() | dox_mirror.getTheVar().get());
      
      // Apply Orient
      iv.canvas.setOrient(mapOrientCodes(iv.parms.orient));
      
      // Update ImageObj
      io.notifyImageViewerUpdate(iv, new ImageObjEvent(this, 65536, 0,0,0,0, 0.0, iv.parms.orient), 0);
      }
  }
  
  //--------------------------------------------------------------------------

  @Override
  public void eventFromImageObj(ImageObj obj, ImageObjEvent e, int cp) {
    // Bit 0x100 or 0x800 disposes the dialog; bit 0x40 is recognised but does nothing.
    if( (e.flags & (0x100 | 0x800)) != 0 ) {
      dispose();
      }
    else if( (e.flags & 0x40) != 0 ) {
      }
    }

  @Override
  public void eventFromImageViewer(ImageObj obj, ImageVorker iw, ImageObjEvent e, int cp) {
    switch(e.flags ) {
      case 65536:
        // Events this dialog raised itself are skipped, and orient is masked as in the constructor
        // so that each box gets back its own byte.
        if( e.source != this ) {
          dox_flip.updateVar(iv.parms.orient & 0x00ff);
          dox_mirror.updateVar(iv.parms.orient & 0xff00);
          }
        break;
      
      default:
        break;
    }}

  //--------------------------------------------------------------------------

  // maps the combined flip/mirror code to the canvas orientation code
  public static int mapOrientCodes(int n) {
    // Each mirrored case is 27904 plus a flip code: 28004 with 100, 28012 with 108, 28018 with 114
    // and 28021 with 117. Unmirrored 117 is not listed, so it and any other unlisted value return
    // 0.
    switch(n){
      case 100:                                 return 3;
      case 108:                                 return 5;
      case 114:                                 return 6;
      
      case 28004:                               return 2;
      case 28012:                               return 4;
      case 28018:                               return 7;
      case 28021:                               return 1;

      default:                                  return 0;
    }
  }
  
  //--------------------------------------------------------------------------

  } // end of CLASS ImageViewer1FlipDialog
