/*
 * Builds a panel for segmenting an image by a lower and upper threshold, and builds a replacement
 * image that shows the result. On each widget action, getMuiInput copies the widget values into
 * the shared AnalyzeSegmentationParms; the thresholds can also be derived from pixel statistics
 * inside an ellipse or from the strongest edge along an arrow. Once showAndTell registers the
 * panel with the ImageVorker as a substitutor, isSubstitute converts the image to the chosen color
 * space and thresholds it into a mask. It then runs the clean-up filters of applyFilter and
 * returns an image plus its memory, which isSubstituteFree releases. dispose removes the
 * registration and requests a new substitute.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.GridBagConstraints;

/**
 * Acts as the editor for one AnalyzeSegmentationParms, as its own MuiInputee for every child
 * widget, and as an image substitutor. Child widgets report changes back through muiAction.
 */
class AnalyzeSegmentationPanel extends MuiPanel
  implements MuiInputee, ImageSubstitutor, ImageVatcher {
  /**
   * Source image for the pixel hint and bit depth, and for the filtered images used by the ellipse
   * and arrow statistics.
   */
  protected ImageObj imageobj;
  /**
   * Viewer that receives this panel as a substitutor and supplies the current buffer when
   * thresholds are sampled.
   */
  protected ImageVorker imagevorker;
  /**
   * Editor for parms.tv1, the lower threshold. Its value is read back into parms on each action.
   */
  protected PixelValue2Panel pck_tv1;
  protected PixelValue2Panel pck_tv2;
  /**
   * One filter-type list per entry of parms.filterType, paired index by index with ni_filterRept.
   */
  protected MuiListInput[] lst_filterType;
  protected MuiNumInput[] ni_filterRept;
  protected MuiDoxInput dox_show;
  protected MuiDoxInput dox_withinout;
  protected MuiDoxInput dox_mode;
  /**
   * Shared parameters, mutated in place by this panel and passed to notifee on each action.
   */
  protected AnalyzeSegmentationParms parms;
  protected PickColorSpace pik_colorspace;
  protected PickColorSpace pik_defcolor;
  protected GraphicObjPanel pan_ellipse;
  protected GraphicObjPanel pan_arrow;
  protected MuiNumInput ni_sdscale;
  /**
   * Swaps the threshold area between the numeric, ellipse and arrow views, keyed by the same
   * characters as dox_mode.
   */
  protected MuiFlip flp_mode;
  /**
   * Optional listener told after each action; muiAction checks it for null.
   */
  protected MuiInputee notifee;

  public AnalyzeSegmentationPanel(MuiInputee inputee,
                                  AnalyzeSegmentationParms parms,
                                  ImageObj imageobj,
                                  ImageVorker imagevorker,
                                  String options) {
    super(new BorderLayout());
    this.imageobj = imageobj;
    this.imagevorker = imagevorker;
    this.notifee = inputee;
    this.parms = parms;

    // MoiFrases is made for this class and passed to every labelled widget below.
    MoiFrases frases = new MoiFrases(this.getClass());

    Jpximagedata jpximagedata = this.imageobj.getImageData();
    this.imageobj.getImdim();

    // Both thresholds start in the image's own color space. The user can later change it through
    // pik_colorspace.
    parms.tv1.colorspace = new ColorSpace(jpximagedata.pixelhint);
    parms.tv2.colorspace = new ColorSpace(jpximagedata.pixelhint);
    // Integer pixel images keep their real bit depth in the threshold editors. Other pixel types
    // get 8 bits and the "NoInt" option.
    if (jpximagedata.isUint()) {
      parms.tv1.resetPixieBits(jpximagedata.i_bitsused);
      parms.tv2.resetPixieBits(jpximagedata.i_bitsused);
      pck_tv1 =
        new PixelValue2Panel(this, parms.tv1, 0, frases.ftitle
                             ("Threshold Lower Bound"),
                             "Threshold Lower Bound", "OneCol");
      pck_tv2 =
        new PixelValue2Panel(this, parms.tv2, 0, frases.ftitle
                             ("Threshold Upper Bound"),
                             "Threshold Upper Bound", "OneCol");
    } else {
      parms.tv1.resetPixieBits(8);
      parms.tv2.resetPixieBits(8);
      pck_tv1 =
        new PixelValue2Panel(this, parms.tv1, 0, frases.ftitle
                             ("Threshold Lower Bound"),
                             "Threshold Lower Bound", "OneCol,NoInt");
      pck_tv2 =
        new PixelValue2Panel(this, parms.tv2, 0, frases.ftitle
                             ("Threshold Upper Bound"),
                             "Threshold Upper Bound", "OneCol,NoInt");
    }
    // Each dox and list widget wraps the current parms value in a RefIntVar. fixVar is called once
    // all items are added. The item keys are the values stored back into parms (0, 's', 'B' for
    // show).
    dox_show = new MuiDoxInput(this,
                               new RefIntVar(parms.show), -1, true,
                               0);
    dox_show.addItem(frases, "Show Normal", 0, true);
    dox_show.addItem(frases, "Show Segmentation", 's', true);
    dox_show.addItem(frases, "Show Monotone Background", 'B', true);
    dox_show.fixVar();
    dox_withinout = new MuiDoxInput(this,
                                    new RefIntVar(parms.withinout), -1, true,
                                    0);
    dox_withinout.addItem(frases, "Objects within Lower/Upper Threshold", 'i',
                          true);
    dox_withinout.addItem(frases, "Objects without Lower/Upper Threshold", 'o',
                          true);
    dox_withinout.fixVar();
    dox_mode = new MuiDoxInput(this,
                               new RefIntVar(parms.mode), -1, true,
                               0);
    dox_mode.addItem(frases, "Numeric Threshold", 'n', true);
    dox_mode.addItem(frases, "Sample within Object", 'e', true);
    dox_mode.addItem(frases, "Gradient over Boundary", 'g', true);
    dox_mode.fixVar();
    // The standard-deviation scale used by setFromEllipse is limited to 0.1 through 10.0 and steps
    // by 0.25.
    ni_sdscale =
      new MuiNumInput(this, frases,
                      "Scale Pixel Value Std. Dev.",
                      null, new RefDblVar(parms.sdscale),
                      new MoiConstraintDbl(0.1, 10.0), new MoiStrDbl('f', 2,
                                                                     MuiStyle.
                                                                     intWidth),
                      new MoiIncDecDbl(0.25), MuiStyle.intWidth,
                      4259840);
    // One row of widgets is made per entry of parms.filterType, so parms.filterRept must have at
    // least as many entries.
    lst_filterType = new MuiListInput[parms.filterType.length];
    ni_filterRept = new MuiNumInput[parms.filterType.length];
    for (int i = 0; i < lst_filterType.length; i++) {
      lst_filterType[i] =
        new MuiListInput(this,
                         new RefIntVar(parms.filterType[i]), frases,
                         "Filter Type " + Integer.toString(i + 1),
                         MuiStyle.intWidth, true,
                         0);
      // The list keys 'd', 'e', 'o', 'c' and 'm' are the character values that applyFilter
      // switches on. "n/a" (0) matches no case and applies nothing.
      lst_filterType[i].addItem(frases, "n/a", 0);
      lst_filterType[i].addItem(frases, "Dilation", 'd');
      lst_filterType[i].addItem(frases, "Erosion", 'e');
      lst_filterType[i].addItem(frases, "Opening", 'o');
      lst_filterType[i].addItem(frases, "Closing", 'c');
      lst_filterType[i].addItem(frases, "Median", 'm');
      lst_filterType[i].fixVar();
      // A repetition count of 0 makes the paired filter a no-op in applyFilter.
      ni_filterRept[i] =
        new MuiNumInput(this, frases,
                        "Filter Repetitions " + Integer.toString(i + 1), null,
                        new RefIntVar(parms.filterRept[i]),
                        new MoiConstraintLong(0, Integer.MAX_VALUE),
                        new MoiStrLong(10), new MoiIncDecLong(1),
                        MuiStyle.intWidth, 4259840);
    }
    // Starts on tv1's color space. Picking another one is handled in muiAction, which sets it on
    // both thresholds.
    pik_colorspace = new PickColorSpace(this,
                                        parms.tv1.colorspace,
                                        15678,
                                        frases,
                                        "Use Color Space",
                                        null, true,
                                        0);
    // Built from a fresh ColorSpace of the image's pixel hint with its flag set to false, so it
    // shows the image's native space rather than editing parms.
    pik_defcolor = new PickColorSpace(this,
                                      new ColorSpace(jpximagedata.pixelhint),
                                      15678,
                                      frases,
                                      "Image's Color Space",
                                      null, false,
                                      3);
    // Syncs parms from the newly built widgets, so parms.tv1 and tv2 become the values held by the
    // pixel editors.
    getMuiInput();
    setMuiDisable();
    //
    // Make the border boxes
    //
    MuiBoxN cleanbox =
      new MuiBoxN(frases, "Clean & Separate", new GridBagLayout());
    // Each filter row puts its type list in column 0 and its repetition count in column 1. A y of
    // -1 places the row below the previous one.
    for (int i = 0; i < lst_filterType.length; i++) {
      AwtX.gridBagAdd(cleanbox,
                      0, -1,
                      1, 1, GridBagConstraints.WEST,
                      lst_filterType[i]);
      AwtX.gridBagAdd(cleanbox,
                      1, -1,
                      1, 1, GridBagConstraints.WEST,
                      ni_filterRept[i]);
    }
    MuiBoxN switches = new MuiBoxN(frases, "", new GridBagLayout());
    AwtX.gridBagAdd(switches,
                    0, -1,
                    1, 3, GridBagConstraints.WEST,
                    dox_show, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(switches,
                    1, -1,
                    1, 1, GridBagConstraints.EAST,
                    pik_colorspace, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(switches,
                    1, -1,
                    1, 1, GridBagConstraints.EAST,
                    pik_defcolor);
    // The mode chooser sits beside flp_mode on the Threshold card, so changing it flips the view
    // next to it.
    MuiBoxN dualorbox =
      new MuiBoxN(frases, "Threshold Mode", new GridBagLayout());
    AwtX.gridBagAdd(dualorbox,
                    0, -1,
                    1, 3, GridBagConstraints.WEST,
                    dox_mode);
    MuiBoxN center =
      new MuiBoxN(frases, "Numeric Threshold", new GridBagLayout());
    AwtX.gridBagAdd(center,
                    0, -1,
                    1, 1, GridBagConstraints.EAST,
                    new MuiBox1(frases, "Threshold Lower Bound", pck_tv1));
    AwtX.gridBagAdd(center,
                    1, -1,
                    1, 1, GridBagConstraints.EAST,
                    new MuiBox1(frases, "Threshold Upper Bound", pck_tv2));
    AwtX.gridBagAdd(center,
                    0, -1,
                    1, 1, GridBagConstraints.EAST,
                    dox_withinout);
    // The ellipse and arrow graphic panels report to this panel. muiAction recognizes them as
    // sources to recompute thresholds.
    pan_ellipse =
      parms.ellipse.getMuiPanel(this, this.imageobj, this.imagevorker,
                                null, 1704192L,
                                "", "SegFAWO:");
    pan_arrow =
      parms.arrow.getMuiPanel(this, this.imageobj, this.imagevorker,
                              null, 2306405959167639808L, "", "SegFGOB:");
    // The flip keys 'n', 'e' and 'g' must match dox_mode's item keys, because setCard flips on
    // parms.mode cast to char.
    flp_mode = new MuiFlip();
    flp_mode.addFlip('n', center);
    flp_mode.addFlip('e',
                     new MuiBox1("Sample within Object",
                                 new MuiBorderPanel(
 new Label(""),
 null,
 ni_sdscale,
 null,
 pan_ellipse)));
    flp_mode.addFlip('g',
                     new MuiBox1("Gradient over Boundary", pan_arrow));
    MuiCard cards = new MuiCard();
    cards.addCard(frases, "Threshold",
                  new MuiBorderPanel(null,
                                     dualorbox,
                                     null, flp_mode, null));
    // The Clean & Separate card is left out when the options string contains "NoClean". The filter
    // widgets and parms.filterType are still built and still used by applyFilter.
    if (options.indexOf("NoClean") < 0) {
      cards.addCard(frases, "Clean & Separate", cleanbox);
    }
    swingAdd("North", cards);
    swingAdd("South", switches);
  }

  /**
   * Must be called after construction to show the view that matches parms.mode and to start
   * substitution. A substitute is requested only when a show mode other than normal is already
   * chosen.
   */
  public void showAndTell() {
    setCard();
    imagevorker.addSubstitutor(this);
    if (parms.show != 0) {
      imagevorker.requestSubstitute();
    }
  }

  private void setMuiDisable() {
  }

  /**
   * Copies every widget's current value into parms. muiAction calls this first, so each later step
   * sees the latest edits.
   */
  private void getMuiInput() {
    parms.tv1 = pck_tv1.getThePixelValue();
    parms.tv2 = pck_tv2.getThePixelValue();
    parms.show = dox_show.getTheVar().get();
    parms.withinout = dox_withinout.getTheVar().get();
    parms.mode = dox_mode.getTheVar().get();
    parms.sdscale = ((RefDbl) ni_sdscale.getTheVar()).get();
    for (int i = 0; i < lst_filterType.length; i++) {
      parms.filterType[i] = lst_filterType[i].getTheVar().get();
      parms.filterRept[i] = ((RefInt) ni_filterRept[i].getTheVar()).get();
    }
  }

  /**
   * Hides and disables interaction on both graphic panels first, then re-enables only the one
   * matching the mode. For mode 'n' neither is shown.
   */
  private void setCard() {
    pan_ellipse.setVisibleInteract(false, false);
    pan_arrow.setVisibleInteract(false, false);
    flp_mode.setFlip((char) parms.mode);
    if (parms.mode == 'e') {
      pan_ellipse.setVisibleInteract(true, true); //SHOW it!
    }
    if (parms.mode == 'g') {
      pan_arrow.setVisibleInteract(true, true); //SHOW it!
    }
  }

  @Override
  public void muiAction(Object source, Object obj1, Object obj2) {
    getMuiInput();
    // Both thresholds take the picked color space, and their editors are refreshed so they show
    // values in that space.
    if (source.equals(pik_colorspace)) {
      parms.tv1.colorspace = pik_colorspace.getSelectedColor();
      parms.tv2.colorspace = pik_colorspace.getSelectedColor();
      pck_tv1.setPixelValue(parms.tv1);
      pck_tv2.setPixelValue(parms.tv2);
    }
    if (source.equals(dox_mode)) {
      setCard();
    }
    // A new ellipse or a new sdscale recomputes both thresholds. setFromEllipse also forces within
    // mode ('i'), so dox_withinout is reset to match.
    if (source.equals(pan_ellipse) || source.equals(ni_sdscale)) {
      setFromEllipse();
      pck_tv1.setPixelValue(parms.tv1);
      pck_tv2.setPixelValue(parms.tv2);
      dox_withinout.setVar(new RefIntVar(parms.withinout));
    }
    if (source.equals(pan_arrow)) {
      setFromArrow();
      pck_tv1.setPixelValue(parms.tv1);
      pck_tv2.setPixelValue(parms.tv2);
      dox_withinout.setVar(new RefIntVar(parms.withinout));
    }
    if (notifee != null) {
      notifee.muiAction(this, parms, null);
    }
    // A substitute is requested on every action, even when show is normal; isSubstitute then
    // returns null.
    imagevorker.requestSubstitute();
  }

  @Override
  public void dispose() {
    // Deregisters before requesting, so the redraw no longer includes this panel's substitute.
    imagevorker.removeSubstitutor(this);
    imagevorker.requestSubstitute();
    super.dispose();
  }

  @Override
  public int isSubstituteMode() {
    // Always reports mode 0 to the viewer.
    return (0);
  }

  @Override
  public void isSubstituteFree(Object[] objects) {
    //
    // Free the resources allocated by isSubstitute().
    //
    if (objects[0] instanceof Jpximage) {
      ((Jpximage) objects[0]).destruct();
    }
    if (objects[1] instanceof JpixelMem) {
      ((JpixelMem) objects[1]).free();
    }
  }

  @Override
  public Object[] isSubstitute(Jpximage jpximage) {
    //
    // Return Object[] containing:
    // [0] - new Jpximage, or null.
    // [1] - JpixelMem that was allocated, or null.
    //
    if (parms.show == 0) {
      return (null);
    }
    // jpximage_tmp records the first derived image made during conversion, whose filter[0] is
    // cleared in finally.
    Jpximage jpximage_tmp = null;
    JpixelMem jpixelmem = null;
    Jpximage jpximage_filter = null;
    JpixelMem jpixelmem_filter = null;
    Jpximage jpximage_fraction = null;
    Jpximage jpximage_slice = null;
    Jpximage jpximage_convert = jpximage;
    try {
      // Make sure image to process is in same colorspace as parms.tv1.colorspace
      try {
        // The first attempt converts straight to the target hint. If that throws, jpximage_convert
        // stays unchanged and the second block tries again.
        if (jpximage_convert.d.pixelhint != parms.tv1.colorspace.getHint()) {
          Jpximage jpximage_convert2 = new Jpximage();
          // A failed direct conversion is not fatal; converting via grey is tried next.
          jpximage_convert2.pximage_colorconverter(jpximage_convert,
                                                   parms.tv1.colorspace.
                                                   getHint(), 0);
          jpximage_convert = jpximage_convert2;
          if (jpximage_tmp == null) {
            jpximage_tmp = jpximage_convert;
          }
        }
      } catch (JpxerrnoException e) {
      }
      try {
        // Runs only if the image still has the wrong hint. It converts to intermediate hint 67 and
        // then to the target hint.
        if (jpximage_convert.d.pixelhint != parms.tv1.colorspace.getHint()) {
          Jpximage jpximage_convert1 = new Jpximage();
          jpximage_convert1.pximage_colorconverter(jpximage_convert,
                                                   67, 0);
          jpximage_convert = jpximage_convert1;
          if (jpximage_tmp == null) {
            jpximage_tmp = jpximage_convert;
          }
          Jpximage jpximage_convert2 = new Jpximage();
          // A failure converting via grey is reported.
          jpximage_convert2.pximage_colorconverter(jpximage_convert,
                                                   parms.tv1.colorspace.
                                                   getHint(), 0);
          jpximage_convert = jpximage_convert2;
        }
      } catch (JpxerrnoException e) {
        ErrLog.post(this, e);
        // Returning here still runs finally, which destroys any converted copy already made.
        return (null);
      }
      // Reduces the image to the color planes selected by the slice map when its plane mask does
      // not already match.
      if (IntX.mask(jpximage_convert.d.pixies) !=
          parms.tv1.colorspace.getSliceMap()) {
        Jpximage jpximage_convert1 = new Jpximage();
        jpximage_convert1.pximage_colorslice(jpximage_convert,
                                             0,
                                             parms.tv1.colorspace.
                                             getSliceMap(), 0);
        jpximage_convert = jpximage_convert1;
        if (jpximage_tmp == null) {
          jpximage_tmp = jpximage_convert;
        }
      }
      // With 'i' (within), pixels inside the lower/upper range map to the full value for the bit
      // depth and the rest map to 0. Any other withinout value swaps the from and to values, so
      // the objects are the pixels outside the range.
      int[] from = new int[] {
                    IntX.mask(jpximage_convert.d.i_bitsused)};
      int[] to = new int[] {
                  0};
      if (parms.withinout != 'i') {
        from[0] = 0;
        to[0] = IntX.mask(jpximage_convert.d.i_bitsused);
      }
      if (parms.show == 's') {
        // The window is widened to the full image for thresholding and filtering, so the 3x3
        // filters see pixels beyond the visible window. Both images are then narrowed back to the
        // saved window.
        Jpxywindow jpxwindrect = (Jpxywindow) jpximage_convert.wind.clone();
        jpximage_convert.xwind(jpximage_convert.imdim, 's');
        Jpxy jpximwind = new Jpxy(jpximage_convert.wind.xdim(),
                                  jpximage_convert.wind.ydim());
        jpximage_filter = new Jpximage();
        // The mask has one plane, sized to the widened window.
        jpixelmem_filter = new JpixelMem(jpximage_convert.d.pixietype,
                                         jpximwind.x * jpximwind.y * 1);
        jpximage_filter.pximage_memory3(jpixelmem_filter.getAdrs(),
                                        jpixelmem_filter.getSize(), jpximwind,
                                        0,
                                        jpximage_convert.d.pixietype,
                                        jpximage_convert.d.i_bitsused, 1,
                                        1, 0, 0.0f, 0.0f, 0);
        Jpxipl.pxip8_pixthreshold3(null, jpximage_convert, jpximage_filter,
                                   parms.tv1.getIntValue(),
                                   parms.tv2.getIntValue(), from, to, 0);
        // pixmsb runs only when applyFilter reports that at least one filter pass ran.
        if (AnalyzeSegmentationPanel.applyFilter(parms, jpximage_filter, null)) {
          Jpxipl.pxip8_pixmsb(null, jpximage_filter, jpximage_filter);
        }
        jpximage_convert.xwind(jpxwindrect, 's');
        jpximage_filter.xwind( (Jpxywindow) jpxwindrect.clone(), 's');
      } else if (parms.show == 'B') {
        //
        // Show Monotone Background.
        //
        Jpxywindow jpxwindrect = (Jpxywindow) jpximage_convert.wind.clone();
        jpximage_convert.xwind(jpximage_convert.imdim, 's');
        // The copy of the original uses the original's window size and all of its planes. The mask
        // uses the full image size of the converted copy.
        Jpxy jpximwind = new Jpxy(jpximage.wind.xdim(),
                                  jpximage.wind.ydim());
        Jpxy jpxfullwind = new Jpxy(jpximage_convert.wind.xdim(),
                                    jpximage_convert.wind.ydim());
        jpximage_filter = new Jpximage();
        jpixelmem_filter = new JpixelMem(jpximage.d.pixietype,
                                              jpximwind.x * jpximwind.y *
                                              jpximage.d.pixies);
        jpximage_filter.pximage_memory3(jpixelmem_filter.getAdrs(),
                                             jpixelmem_filter.getSize(),
                                             jpximwind, 0,
                                             jpximage.d.pixietype,
                                             jpximage.d.i_bitsused,
                                             jpximage.d.pixies,
                                             jpximage.d.pixelhint, 0, 0.0f,
                                             0.0f, 0);
        // The original, not the converted copy, is copied, so the output keeps the source color
        // space.
        Jpxipl.pxip8_copy(null, jpximage, jpximage_filter);
        jpximage_fraction = new Jpximage();
        jpixelmem = new JpixelMem(jpximage_convert.d.pixietype,
                                       jpxfullwind.x * jpxfullwind.y * 1);
        jpximage_fraction.pximage_memory3(jpixelmem.getAdrs(),
                                               jpixelmem.getSize(),
                                               jpxfullwind, 0,
                                               jpximage_convert.d.pixietype,
                                               jpximage_convert.d.i_bitsused,
                                               1,
                                               1, 0, 0.0f, 0.0f, 0);
        Jpxipl.pxip8_pixthreshold3(null, jpximage_convert, jpximage_fraction,
                                   parms.tv1.getIntValue(),
                                   parms.tv2.getIntValue(), from, to, 0);
        if (AnalyzeSegmentationPanel.applyFilter(parms, jpximage_fraction, null)) {
          Jpxipl.pxip8_pixmsb(null, jpximage_fraction, jpximage_fraction);
        }
        // The mask is narrowed to the saved window so that it lines up with the copy of the
        // original before they are combined.
        jpximage_fraction.xwind( (Jpxywindow) jpxwindrect.clone(), 's');
        jpximage_slice = new Jpximage();
        // Each plane of the copy is sliced out in turn (plane mask 1 << i) and ANDed with the mask
        // in place. For 3 planes, the masks used are 1, 2 and 4.
        for (int i = 0; i < jpximage_filter.d.pixies; i++) {
          jpximage_slice.pximage_colorslice(jpximage_filter, 0, 1 << i, 0);
          Jpxipl.pxip8_pairand(null, jpximage_fraction, jpximage_slice,
                               jpximage_slice);
        }
        // filter[0] of the slice view is cleared before finally destroys it.
        jpximage_slice.filter[0] = null;
        jpximage_convert.xwind(jpxwindrect, 's');
      } else if (parms.show == 'b') {
        //
        // Add the edges of the thresholded objects to a copy of the image.
        //
        Jpxy jpximwind = new Jpxy(jpximage.wind.xdim(),
                                  jpximage.wind.ydim());
        jpximage_filter = new Jpximage();
        jpixelmem_filter = new JpixelMem(jpximage.d.pixietype,
                                              jpximwind.x * jpximwind.y *
                                              jpximage.d.pixies);
        jpximage_filter.pximage_memory3(jpixelmem_filter.getAdrs(),
                                             jpixelmem_filter.getSize(),
                                             jpximwind, 0,
                                             jpximage.d.pixietype,
                                             jpximage.d.i_bitsused,
                                             jpximage.d.pixies,
                                             jpximage.d.pixelhint, 0, 0.0f,
                                             0.0f, 0);
        Jpxipl.pxip8_copy(null, jpximage, jpximage_filter);
        jpximage_fraction = new Jpximage();
        jpixelmem = new JpixelMem(jpximage_convert.d.pixietype,
                                       jpximwind.x * jpximwind.y * 1);
        jpximage_fraction.pximage_memory3(jpixelmem.getAdrs(),
                                               jpixelmem.getSize(),
                                               jpximwind, 0,
                                               jpximage_convert.d.pixietype,
                                               jpximage_convert.d.i_bitsused,
                                               1,
                                               1, 0, 0.0f, 0.0f, 0);
        Jpxipl.pxip8_pixthreshold3(null, jpximage_convert, jpximage_fraction,
                                   parms.tv1.getIntValue(),
                                   parms.tv2.getIntValue(), from, to, 0);
        if (AnalyzeSegmentationPanel.applyFilter(parms, jpximage_fraction, null)) {
          Jpxipl.pxip8_pixmsb(null, jpximage_fraction, jpximage_fraction);
        }
        // A 2x2 Roberts edge pass turns the filled mask into object outlines, which pairadd with
        // mode 2 then adds onto the copy of the original.
        Jpxipl.pxip8_2x2roberts(null, jpximage_fraction, jpximage_fraction, 0);
        Jpxipl.pxip8_pairadd(null, jpximage_fraction, jpximage_filter,
                             jpximage_filter, 2);
      }
      // Slot 0 is the image to display and slot 1 is its backing memory. The caller must pass the
      // array to isSubstituteFree. For show values other than 's', 'B' or 'b', both slots are
      // null.
      Object[] subobj = new Object[2];
      subobj[0] = jpximage_filter;
      subobj[1] = jpixelmem_filter;
      return (subobj);
    } catch (JpxerrnoException jpxerr) {
      ErrLog.post(this, jpxerr);
      // On a processing error the partly built output is released here, and the method falls
      // through to return null.
      if (jpximage_filter != null) {
        jpximage_filter.destruct();
      }
      if (jpixelmem_filter != null) {
        jpixelmem_filter.free();
      }
    } finally {
      // The cleanup order matters: the filter reference is cleared before the converted copy,
      // which may be the same image, is destroyed.
      if (jpximage_tmp != null) {
        jpximage_tmp.filter[0] = null;
      }
      // Only a converted copy is destroyed here
      if (jpximage_convert != jpximage) {
        jpximage_convert.destruct();
      }
      if (jpximage_slice != null) {
        jpximage_slice.destruct();
      }
      if (jpximage_fraction != null) {
        jpximage_fraction.destruct();
      }
      if (jpixelmem != null) {
        jpixelmem.free();
      }
    }
    return (null);
  }

  /**
   * Returns the live parms object, not a copy.
   */
  public AnalyzeSegmentationParms getParms() {
    return (parms);
  }

  @Override
  public void eventFromImageObj(ImageObj imageObj, ImageObjEvent event,
                                int where) {
    // The panel disposes itself when any of these event flag bits is set on its image.
    if ( (event.flags & (0x100 | 0x800 | 0x40)) != 0) {
      dispose();
    }
  }

  @Override
  public void eventFromImageViewer(ImageObj imageObj, ImageVorker imageVorker,
                                   ImageObjEvent event, int where) {
  }

  /**
   * Sets both thresholds, plane by plane, to the mean plus or minus sdscale standard deviations of
   * the pixels inside the ellipse. For example, with 8 bits (histsize 256), mean 100, std. dev. 10
   * and sdscale 2, tv1 becomes 80 and tv2 becomes 120. The results are clamped to 0 and histsize -
   * 1.
   */
  private void setFromEllipse() {
    Jpximregion jpximregion = null;
    Jpximage jpximage = null;
    try {
      jpximage =
        imageobj.getFilteredPximage(parms.tv1.colorspace.getHint(),
                                    parms.tv1.colorspace.getSliceMap(),
                                    imagevorker.getCurrentBuffer());
      // With slice index -1, each plane i is measured separately into threshold plane i. Otherwise
      // every pass measures and writes the one selected plane.
      for (int i = 0; i < jpximage.d.pixies; i++) {
        int histsize = (1 << jpximage.d.i_bitsused);
        int[] hist = new int[histsize];
        Jpxip8histstat histstat = new Jpxip8histstat();
        // The region from the previous pass is destroyed before a new one replaces it. The last
        // region is destroyed in finally.
        if (jpximregion != null) {
          jpximregion.destruct();
        }
        jpximregion =
          parms.ellipse.getJpximregion(imageobj.
            getFilteredPximage(parms.tv1.colorspace.getHint(),
                               parms.tv1.colorspace.getSliceIndex() == -1 ?
                               1 << i : 1 << parms.tv1.colorspace.
                               getSliceIndex(),
                               imagevorker.getCurrentBuffer()), null);
        // Builds a histogram of the region's pixels and then derives its mean (mom1) and standard
        // deviation from it.
        Jpxipl.pxirp8_histab2(null, jpximregion, hist, histsize);
        Jpxipl.pxip8_histstat2(jpximregion.image, hist, histsize, histstat,
                               null);
        // An ellipse samples the object itself, so the object is the pixels within the thresholds.
        parms.withinout = 'i';
        parms.tv2.setPixie( (int) Math.min(histsize - 1,
                                           histstat.mom1 +
                                           histstat.stddev * parms.sdscale),
                           parms.tv2.colorspace.getSliceIndex() == -1 ? i :
                           parms.tv2.colorspace.getSliceIndex());
        parms.tv1.setPixie( (int) Math.max(0,
                                           histstat.mom1 -
                                           histstat.stddev * parms.sdscale),
                           parms.tv1.colorspace.getSliceIndex() == -1 ? i :
                           parms.tv1.colorspace.getSliceIndex());
      }
    } catch (JpxerrnoException e) {
      ErrLog.post(this, e);
    } finally {
      if (jpximregion != null) {
        jpximregion.destruct();
      }
      if (jpximage != null) {
        jpximage.destruct();
      }
    }
  }

  /**
   * Sets a threshold per plane at the midpoint between the average pixel values on either side of
   * the strongest edge along the arrow. The other threshold is pinned to 0 or to the maximum
   * value, depending on which side is brighter. If no edge is found, that plane's thresholds are
   * left unchanged.
   */
  private void setFromArrow() {
    Jpximage jpximage = null;
    Jpximage jpximage_slice = null;
    try {
      jpximage =
        imageobj.getFilteredPximage(parms.tv1.colorspace.getHint(),
                                    parms.tv1.colorspace.getSliceMap(),
                                    imagevorker.getCurrentBuffer());
      for (int i = 0; i < jpximage.d.pixies; i++) {
        if (jpximage_slice != null) {
          jpximage_slice.destruct();
        }
        jpximage_slice =
          imageobj.getFilteredPximage(parms.tv1.colorspace.getHint(),
                                      parms.tv1.colorspace.getSliceIndex() ==
                                      -1 ?
                                      1 << i : 1 << parms.tv1.colorspace.
                                      getSliceIndex(),
                                      imagevorker.getCurrentBuffer());
        // The arrow's pixel profile is copied into a double array, as pxip_fractedges takes.
        float[] pixels_float = parms.arrow.getPixelData(0, jpximage_slice, null);
        double[] pixels = new double[pixels_float.length];
        for (int j = 0; j < pixels_float.length; j++) {
          pixels[j] = pixels_float[j];
        }
        //
        // Try to find the biggest edge, from a range of edge filter widths.
        //
        double[] edge = new double[1];
        double[] edgestr = new double[1];
        int edgestrw = 0;
        // Tries edge widths 3, 5 and 7 and keeps the one with the largest absolute edge strength.
        // An equal strength keeps the earlier width. Profiles shorter than a width skip it, so a
        // profile under 3 pixels finds no edge.
        for (int width = 3; width < 9; width += 2) {
          if (width <= pixels.length) {
            double[] edge_test = new double[1];
            double[] edgestr_test = new double[1];
            Jpxipl.pxip_fractedges(pixels, pixels.length, width, 0, 'm', 1,
                                   edge_test, edgestr_test);
            if (Math.abs(edgestr_test[0]) > Math.abs(edgestr[0])) {
              edgestr[0] = edgestr_test[0];
              edge[0] = edge_test[0];
              edgestrw = width;
            }
          }
        }
        if (Math.abs(edgestr[0]) != 0.0) {
          double avg_above = 0.0;
          double avg_below = 0.0;
          int count_below = 0;
          // A quarter of the chosen width is skipped on each side of the edge. For example, with
          // width 5 and the edge at 10, indices 0 to 8 form the below average and 11 to the end
          // form the above average.
          for (int j = 0; j < (int) edge[0] - edgestrw / 4; j++) {
            avg_below += pixels[j];
            count_below++;
          }
          // An empty side keeps an average of 0.0 rather than dividing by zero.
          if (count_below != 0) {
            avg_below /= count_below;
          }
          int count_above = 0;
          for (int j = (int) edge[0] + edgestrw / 4; j < pixels.length; j++) {
            avg_above += pixels[j];
            count_above++;
          }
          if (count_above != 0) {
            avg_above /= count_above;
          }
          // If the far side is darker, the objects lie from 0 up to the midpoint. With a below
          // average of 200 and an above average of 40, tv2 becomes 120 and tv1 becomes 0.
          if (avg_above < avg_below) {
            parms.tv2.setPixie( (int) ( (avg_above + avg_below) / 2.0),
                               parms.tv2.colorspace.getSliceIndex() == -1 ? i :
                               parms.tv2.colorspace.getSliceIndex());
            parms.tv1.setPixie(0,
                               parms.tv1.colorspace.getSliceIndex() == -1 ? i :
                               parms.tv1.colorspace.getSliceIndex());
          } else {
            // Otherwise the objects lie from the midpoint up to the maximum value. With averages
            // of 40 and 200, tv1 becomes 120.
            parms.tv1.setPixie( (int) ( (avg_above + avg_below) / 2.0),
                               parms.tv1.colorspace.getSliceIndex() == -1 ? i :
                               parms.tv1.colorspace.getSliceIndex());
            parms.tv2.setPixie(IntX.mask(jpximage_slice.d.i_bitsused),
                               parms.tv2.colorspace.getSliceIndex() == -1 ? i :
                               parms.tv2.colorspace.getSliceIndex());
          }
          // withinout is set only when an edge was found. muiAction then updates dox_withinout to
          // match.
          parms.withinout = 'i';
        }
      }
    } catch (JpxerrnoException e) {
      ErrLog.post(this, e);
    } finally {
      if (jpximage != null) {
        jpximage.destruct();
      }
      if (jpximage_slice != null) {
        jpximage_slice.destruct();
      }
    }
  }

  /**
   * Runs each configured filter in order, in place on the image, repeating each filterRept[i]
   * times. It returns true only if at least one pass ran. The case labels are the character codes
   * of the list keys 'd' (100), 'e' (101), 'c' (99), 'o' (111) and 'm' (109). Any other type,
   * including 0, is skipped.
   */
  public static boolean applyFilter(AnalyzeSegmentationParms parms,
                                    Jpximage jpximage,
                                    Jpxabort jpxabort) throws
    JpxerrnoException {
    boolean applied_filter = false;
    for (int i = 0; i < parms.filterType.length; i++) {
      int iter = parms.filterRept[i];
      switch (parms.filterType[i]) {
        case 100: //Dilate
          while (iter > 0) {
            Jpxipl.pxip8_morpdilate3x3(jpxabort, jpximage,
                                       jpximage, 0);
            applied_filter = true;
            iter--;
          }
          break;
        case 101: //Erode
          while (iter > 0) {
            Jpxipl.pxip8_morperode3x3(jpxabort, jpximage,
                                      jpximage, 0);
            applied_filter = true;
            iter--;
          }
          break;
        // Closing dilates and then erodes once per repetition. Opening, below, erodes first and
        // then dilates.
        case 99: //Close
          while (iter > 0) {
            Jpxipl.pxip8_morpdilate3x3(jpxabort, jpximage,
                                       jpximage, 0);
            Jpxipl.pxip8_morperode3x3(jpxabort, jpximage,
                                      jpximage, 0);
            applied_filter = true;
            iter--;
          }
          break;
        case 111: //Open
          while (iter > 0) {
            Jpxipl.pxip8_morperode3x3(jpxabort, jpximage,
                                      jpximage, 0);
            Jpxipl.pxip8_morpdilate3x3(jpxabort, jpximage,
                                       jpximage, 0);
            applied_filter = true;
            iter--;
          }
          break;
        case 109: //Median
          while (iter > 0) {
            Jpxipl.pxip8_3x3binmedian(jpxabort, jpximage,
                                      jpximage);
            applied_filter = true;
            iter--;
          }
          break;
        // Unmatched types, such as the "n/a" entry, fall through without applying anything.
        default:
      }
    }
    return (applied_filter);
  }

}
