/*
 * Builds the load-options panel for PGM-style files: a subfile number limited to the file's
 * subfile count and a two-way resize choice, both bound to an ImagePGMParms object. In the XXAP
 * style the controls go on cards, and the timestamp and I/O buffer cards are added only when the
 * title contains the matching tag; otherwise only the resize box is laid out. getMuiInput copies
 * the control values into parms, and dispose stores parms back as the shared keeper.
 */
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.GridBagConstraints;

class ImagePGMLoadPanel extends ImageFormatLoadPanel implements MuiInputee {

  protected MuiDoxInput dox_resizemode;
  /**
   * Same object as the superclass parms, narrowed by fixParms so the PGM fields can be reached.
   */
  protected ImagePGMParms parms;
  protected Jpximfileinfo fileinfo;
  protected MuiNumInput ni_subfile;

  private void fixParms(Jpximagedata data, Jpximagedata out) {
    // Must run after the superclass constructor, so that super.parms is already set.
    parms = (ImagePGMParms) super.parms;
  }

  public ImagePGMLoadPanel (Jpximagedata data, Jpximagedata out, ImagePGMParms parmsKeeper) {
    // Without a caller-supplied keeper, a copy of the shared default is used, so edits reach the
    // shared one only through dispose.
    super ((parmsKeeper != null) ? parmsKeeper : ImagePGMParms.getKeeperCopy());
    fixParms(data, out);
  }

  public ImagePGMLoadPanel (Jpximagedata data, Jpximagedata out, Jpximfileinfo fileinfo, ImagePGMParms parmsKeeper, String who, String title, boolean parentE) {
    super ((parmsKeeper != null) ? parmsKeeper : ImagePGMParms.getKeeperCopy(), who, title);
    this.fileinfo = fileinfo;
    fixParms(data, out);
    MoiFrases frases = new MoiFrases (getClass());
    // The subfile range is 1 to fileinfo.pgm_subfiles, so fileinfo must be non-null; parentE picks
    // the "First Loaded Subfile" label.
    ni_subfile = new MuiNumInput (this, frases, parentE ? "First Loaded Subfile" : "Load Subfile", who + "Load Subfile",
            new RefIntVar (parms.loadsubfile), new MoiConstraintLong (1L, fileinfo.pgm_subfiles),
            new MoiStrLong  (10), new MoiIncDecLong (1L), MuiStyle.intWidth * 3/4, 4259840);
    dox_resizemode = new MuiDoxInput (this, new RefIntVar (parms.loadresizemode), -1, true, 0);
    dox_resizemode.addItem (frases, "Resize: Bilinear", who + "Resize: Bilinear", /*c*/ 'b', true);
    dox_resizemode.addItem (frases, "Resize: Nearest Neighbor", who + "Resize: Nearest Neighbor", /*c*/ 'n', true);
    dox_resizemode.fixVar();
    // Reads the new controls into parms before the layout is built.
    getMuiInput();
    if (XXAP.isXXAPStyle()) {
        MuiPanel pxmResizePanel = new MuiPanel (new GridBagLayout());
        AwtX.gridBagAdd (pxmResizePanel, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new MuiBox1 (frases, "Resize", dox_resizemode, 524288));
        MuiPanel pxmFilePanel = new MuiPanel (new GridBagLayout());
        AwtX.gridBagAdd (pxmFilePanel, 0, -1, 1, 2, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new MuiBox1 (frases, "Subfile", ni_subfile, 524288));
        MuiPanel pxmTimeStampPanel = new MuiPanel (new GridBagLayout());
        AwtX.gridBagAdd (pxmTimeStampPanel, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new MuiBox1 (frases, "Date&Time", dox_setDate, 524288));
        MuiBoxN pxmBufferPanel = new MuiBoxN (frases, "I/O Options", new GridBagLayout());
        AwtX.gridBagAdd (pxmBufferPanel, 0, -1, 1, 0, GridBagConstraints.EAST, on_bufiodefault);
        AwtX.gridBagAdd (pxmBufferPanel, 0, -1, 1, 0, GridBagConstraints.EAST, ni_bufiosize);
        MuiCard theCard = new MuiCard (131072);
        theCard.addCard (frases, "PxM How", pxmResizePanel);
        theCard.addCard (frases, "PxM What", pxmFilePanel);
        // Optional cards are chosen by substrings of the title.
        if (title.indexOf("TimeStamp") >= 0)
            theCard.addCard (frases, "PxM Time", pxmTimeStampPanel);
        if (title.indexOf("I/OBuffer") >= 0)
            theCard.addCard (frases, "PxM I/O", pxmBufferPanel);
        swingSetLayout (new GridBagLayout());
        AwtX.gridBagAdd (this, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, theCard);
    } else
    {
        // Without the XXAP style, only the resize options are shown, stacked in two rows.
        dox_resizemode.setLayout (new GridLayout (2,1));
        swingSetLayout (new GridBagLayout());
        AwtX.gridBagAdd (this, 0, -1, 1, 2, GridBagConstraints.WEST, GridBagConstraints.BOTH, new MuiBox1 (frases, "PxM Options", dox_resizemode));
    }
    setMuiDisable();
  }

  @Override
  public void dispose() {
    // Publishes this panel's parms as the new shared keeper, so later panels start from these
    // values.
    ImagePGMParms.setKeeper(parms);
    super.dispose();
  }

  @Override
  protected void buildSetDateItems(ImageFormatParms keeper, MoiFrases frases, String who) {
    dox_setDate.addItem (frases, "Set from PxM Date&Time Comment", who + "Image's Date&Time Stamp: Set from Date&Time Comment", 't', true);
  }

  @Override
  protected void setMuiDisable() {
    super.setMuiDisable();
  }

  @Override
  protected void getMuiInput() {
    // Reads both controls into parms before the superclass reads its own inputs.
    parms.loadresizemode = dox_resizemode.getTheVar().get();
    parms.loadsubfile = ((RefInt) ni_subfile.getTheVar()).get();
    super.getMuiInput();
  }

  public ImagePGMParms getImagePGMParms() {
    // Returns a clone rather than the live parms object.
    return (ImagePGMParms) parms.clone();
  }
}
