/*
 * A settings panel for saving an image as BMP or, when its AVI mode flag is nonzero, as AVI video,
 * holding its choices in an ImageBmpParms shared with the superclass. The constructors first
 * normalize parms in fixParms, then build input widgets seeded from parms values, arrange them in
 * boxes and place those boxes on cards chosen by the AVI flag, the option string and XXAP style
 * checks. getMuiInput copies widget values back into parms, and setActive enables the
 * codec-specific widgets from parms.avicodec. getJpximfileinfo and getImageBmpParms turn parms
 * into header settings for the file writer, and dispose hands parms back to the keeper.
 */
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.GridBagConstraints;
import java.text.DateFormat;

/**
 * Passes itself as the owner of every widget it creates; ni_date, dox_dateStyle, gon_addSettings,
 * captureParameters and the other fields used here but not declared here come from the superclass.
 */
class ImageBmpSavePanel
  extends ImageFormatSavePanel
  implements MuiInputee
{
  /**
   * Version choices 1000 and 2000, labelled AVI V1.0 and V2.0; the Format card that shows it is
   * added only in AVI mode with the "AVIVersion" option.
   */
  protected MuiDoxInput dox_aviversion;
  /**
   * Uncompressed bit depth choices 1, 4 and 8, seeded by fixParms from the image's bits used.
   */
  protected MuiDoxInput dox_dibbits;
  /**
   * Offers the single choice 8 for the MJPG codec.
   */
  protected MuiDoxInput dox_mjpgbits;

  /**
   * Its value reaches parms.saveData only while the toggle is active, so a disabled toggle leaves
   * saveData as it was.
   */
  protected MuiOnInput on_dibpallete;

  protected MuiNumInput ni_xres;
  protected MuiNumInput ni_yres;

  /**
   * Of these two rates, the one written to the file is picked by framerateSlct: 0 uses the default
   * rate, 1 the alternate.
   */
  protected MuiNumInput ni_framerateSpec;
  protected MuiNumInput ni_framerateDflt;
  protected MuiDoxInput dox_framerateSlct;

  /**
   * Hides the superclass field of the same name; fixParms points it at the same object so both
   * views share one set of values.
   */
  protected ImageBmpParms parms;
  protected MuiTextInput txt_comments;
  protected MuiTextInput txt_copyright;
  protected MuiTextInput txt_software;
  protected Jpximagedata ipdata;

  protected MuiNumInput ni_mjpgquality;

  protected MuiListInput lst_mjpgencodeMode;

  protected MuiDoxInput dox_avicodec;

  /**
   * Zero selects the BMP layout and forces the uncompressed codec; nonzero selects the AVI layout.
   */
  protected int isAviMode;

  /**
   * Normalizes parms before any widget reads them. Resolution is reset only when parms.idXXAP
   * differs from the current XXAP id, and the id is then stored so later panels keep user edits;
   * an aspect of 0 gives 1000 by 1000, an aspect of 1.5 gives xres 1500 and yres 1000. A nonzero
   * aviFps replaces the default rate. dibbits is recomputed on every call: bits used of 1 gives 1,
   * 2 to 4 (or less) gives 4, anything above, such as 12, gives 8.
   */
  private void fixParms(Jpximagedata ipdata, Jpximagedata ipfetch, double ixyAspectR, int isAviMode, double aviFps)
  {
    // Must come first, since every later step writes through this field.
    parms = ((ImageBmpParms)super.parms);

    this.isAviMode = isAviMode;

    if (parms.idXXAP != XXAP.getID()) {
      if (ixyAspectR == 0.0D) {
        parms.xres = 1000;
        parms.yres = 1000;
      }
      else {
        parms.xres = ((int)(ixyAspectR * 1000.0D));
        parms.yres = 1000;
      }
      parms.idXXAP = XXAP.getID();
    }
    if (aviFps != 0.0D) {
      parms.framerateDflt = aviFps;
    }
    // BMP output has no codec choice, so the codec is pinned to the value the codec chooser labels
    // DIB.
    if (isAviMode == 0) {
      parms.avicodec = IntX.CCCC(32, 66, 73, 68);
    }
    if (ipdata.i_bitsused == 1) {
      parms.dibbits = 1;
    }
    else if (ipdata.i_bitsused <= 4) {
      parms.dibbits = 4;
    }
    else {
      parms.dibbits = 8;
    }
    // Overwrites any software text the user kept, so the field always restarts from this fixed
    // prefix and XXAP.getSoftNTV().
    parms.avisoftware = ("EPIX(R) " + XXAP.getSoftNTV());
  }

  /**
   * Builds no widgets or layout; only parms are normalized, with zero aspect and zero frame rate.
   */
  public ImageBmpSavePanel(Jpximagedata ipdata, Jpximagedata ipfetch, ImageBmpParms imageParms) {
    this(0, ipdata, ipfetch, imageParms);
  }

  protected ImageBmpSavePanel(int isAviMode, Jpximagedata ipdata, Jpximagedata ipfetch, ImageBmpParms imageParms)
  {
    super(imageParms == null ? ImageBmpParms.getKeeperCopy() : imageParms);

    fixParms(ipdata, ipfetch, 0.0D, isAviMode, 0.0D);
  }

  /**
   * Delegates with no capture parameters, so ticker text is never appended to comments on this
   * path.
   */
  public ImageBmpSavePanel(Jpximagedata ipdata, Jpximagedata ipfetch, ImageBmpParms imageParms, String langPrefix, String options, double ixyAspectR, int isAviMode, double aviFps) {
    this(ipdata, ipfetch, imageParms, langPrefix, options, ixyAspectR, isAviMode, aviFps, null);
  }

  public ImageBmpSavePanel(Jpximagedata ipdata, Jpximagedata ipfetch, ImageBmpParms imageParms, String langPrefix, String options, double ixyAspectR, int isAviMode, double aviFps, ImageFileCaptureParameters captureParameters)
  {
    // Gives 0 as the AVI mode argument of the protected constructor, so this public path builds
    // the BMP layout.
    this(0, ipdata, ipfetch, imageParms, langPrefix, options, ixyAspectR, aviFps, captureParameters);
  }

  protected ImageBmpSavePanel(int isAviMode, Jpximagedata ipdata, Jpximagedata ipfetch, ImageBmpParms imageParms, String langPrefix, String options, double ixyAspectR, double aviFps, ImageFileCaptureParameters captureParameters)
  {
    super(imageParms == null ? ImageBmpParms.getKeeperCopy() : imageParms, langPrefix, options, captureParameters, "Comments Info");

    this.ipdata = ipdata;

    // Runs before the widgets are built because each widget is seeded from a parms value.
    fixParms(ipdata, ipfetch, ixyAspectR, isAviMode, aviFps);

    MoiFrases frases = new MoiFrases(getClass());

    // The int passed to RefIntVar is a copy of the parms value, so edits reach parms only when
    // getMuiInput reads the widget back.
    dox_mjpgbits = new MuiDoxInput(this, new RefIntVar(parms.mjpgbits), -1, true, 0);
    dox_mjpgbits.addItem(frases, "8 Bits per Pixie", langPrefix + "8 Bits per Pixie", 8, true);

    dox_dibbits = new MuiDoxInput(this, new RefIntVar(parms.dibbits), -1, true, 0);
    dox_dibbits.addHead(frases, "Monochromatic Data:", null, "", 0, true);
    dox_dibbits.addItem(frases, "1 Bit per Pixie", langPrefix + "1 Bit per Pixie", 1, true);
    dox_dibbits.addItem(frases, "4 Bits per Pixie", langPrefix + "4 Bits per Pixie", 4, true);
    dox_dibbits.addItem(frases, "8 Bits per Pixie", langPrefix + "8 Bits per Pixie", 8, true);

    // Starts checked only when saveData is nonzero, the image has one pixie and ipfetch is
    // non-null; the last two conditions alone decide whether the toggle is offered. The label text
    // depends on whether the compiled version is at most 22.
    on_dibpallete = new MuiOnInput(this, new RefIntVar(((parms.saveData != 0) && (ipdata.pixies == 1) && (ipfetch != null)) ? 1 : 0), 1, 1, frases, XXAP.getCompiledVersion() <= 22 ? "Save with Palette" : "Save w. Palette Data", XXAP.getCompiledVersion() <= 22 ? langPrefix + "Save with Palette" : langPrefix + "Save w. Palette Data", true, (ipdata.pixies == 1) && (ipfetch != null), 48);

    // Accepts 0 up to Integer.MAX_VALUE in steps of 1; the vertical field below has the same
    // limits.
    ni_xres = new MuiNumInput(this, frases, "Horizontal Pixels per Meter Info", langPrefix + "Horizontal Pixels per Meter", new RefIntVar(this.parms.xres), new MoiConstraintLong(0L, 2147483647L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, 4259840);

    ni_yres = new MuiNumInput(this, frases, "Vertical Pixels per Meter Info", langPrefix + "Vertical Pixels per Meter", new RefIntVar(this.parms.yres), new MoiConstraintLong(0L, 2147483647L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, 4259840);

    // Rates are limited to 0 through 1,000,000 fps with steps of 1; the alternate rate field has
    // the same limits.
    ni_framerateDflt = new MuiNumInput(this, frases, "Default Frame Rate Info", langPrefix + "Default Frame Rate", new RefDblVar(this.parms.framerateDflt), new MoiConstraintDbl(0.0D, 1000000.0D), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0D), MuiStyle.intWidth, 4259840);

    ni_framerateDflt.setUnits(frases, "fps");

    ni_framerateSpec = new MuiNumInput(this, frases, "Alternate Frame Rate Info", langPrefix + "Alternate Frame Rate", new RefDblVar(this.parms.framerateSpec), new MoiConstraintDbl(0.0D, 1000000.0D), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0D), MuiStyle.intWidth, 4259840);

    ni_framerateSpec.setUnits(frases, "fps");

    // Both items carry the label "Use" so each reads as a selector beside its rate field, with
    // value 0 for the default rate and 1 for the alternate.
    dox_framerateSlct = new MuiDoxInput(this, new RefIntVar(this.parms.framerateSlct), -1, true, 2048);
    dox_framerateSlct.addItem(frases, "Use", langPrefix + "Use: Default Frame Rate", 0, true);
    dox_framerateSlct.addItem(frases, "Use", langPrefix + "Use: Alternate Frame Rate", 1, true);

    // Each text field is half width when the options contain "Narrow".
    txt_comments = new MuiTextInput(this, frases, "Comments Info", langPrefix + "Comments Info", new RefStringVar(parms.avicomments), new MoiStrTextHex(1, 97), options.indexOf("Narrow") >= 0 ? MuiStyle.strWidth / 2 : MuiStyle.strWidth, true, 0);

    txt_copyright = new MuiTextInput(this, frases, "Copyright Info", langPrefix + "Copyright Info", new RefStringVar(parms.avicopyright), new MoiStrTextHex(1, 97), options.indexOf("Narrow") >= 0 ? MuiStyle.strWidth / 2 : MuiStyle.strWidth, true, 0);

    txt_software = new MuiTextInput(this, frases, "Software Info", langPrefix + "Software Info", new RefStringVar(parms.avisoftware), new MoiStrTextHex(1, 97), options.indexOf("Narrow") >= 0 ? MuiStyle.strWidth / 2 : MuiStyle.strWidth, false, 3);

    ni_date.setLabels(frases, "Date&Time Info", langPrefix + "Date&Time Info");

    dox_aviversion = new MuiDoxInput(this, new RefIntVar(this.parms.aviversion), -1, true, 0);
    dox_aviversion.addItem(frases, "Format AVI V1.0", langPrefix + "Format AVI V1.0", 1000, true);
    dox_aviversion.addItem(frases, "Format AVI V2.0 (OpenDML)", langPrefix + "Format AVI V2.0 (OpenDML)", 2000, true);

    // Quality runs from 1 to 1000 and steps by 50.
    ni_mjpgquality = new MuiNumInput(this, frases, "Compression Quality", langPrefix + "Compression Quality", new RefIntVar(this.parms.mjpgquality), new MoiConstraintLong(1L, 1000L), new MoiStrLongScale(1), new MoiIncDecLong(50L), MuiStyle.intWidth, 4259872);

    ni_mjpgquality.setUnits(frases, "%");

    lst_mjpgencodeMode = new MuiListInput(this, new RefIntVar(this.parms.mjpgencodeMode), frases, "Encode Mode", langPrefix + "Encode Mode", MuiStyle.intWidth, true, 32);

    // The stored encode mode is 102 for floating and 105 for integer code.
    lst_mjpgencodeMode.addItem(frases, "Floating Code", 102);
    lst_mjpgencodeMode.addItem(frases, "Integer Code", 105);
    lst_mjpgencodeMode.fixVar();

    dox_avicodec = new MuiDoxInput(this, new RefIntVar(this.parms.avicodec), -1, true, 0);
    dox_avicodec.addItem(frases, MuiStyle.intWidth, "DIB Codec\n - Uncompressed", langPrefix + "DIB Codec: Uncompressed", IntX.CCCC(32, 66, 73, 68), true);

    dox_avicodec.addItem(frases, MuiStyle.intWidth, "MJPG Codec\n - Compressed", langPrefix + "MJPG Codec: Compressed", IntX.CCCC(71, 80, 74, 77), true);

    // Copies every widget value into parms once all the widgets it reads exist, so parms matches
    // what is shown before layout and activation run.
    getMuiInput(null);

    // Filled only in BMP mode, yet the CView style card uses it in either mode.
    MuiBoxN bits_box = new MuiBoxN(frases, "Bits", new GridBagLayout());

    if (isAviMode == 0) {
      dox_dibbits.setLayout(new GridLayout(3, 1));
      AwtX.gridBagAdd(bits_box, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, dox_dibbits);
    }

    MuiBoxN palette_box = new MuiBoxN(frases, "Palette", new GridBagLayout());

    if (isAviMode == 0) {
      AwtX.gridBagAdd(palette_box, 0, -1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, on_dibpallete);
    }

    // In AVI mode stacks the DIB codec button (left out under "HideCodec"), the bit depth choices
    // and the palette toggle.
    MuiBoxN dib_box = new MuiBoxN(frases, "DIB Bits & Palette", new GridBagLayout());

    if (isAviMode != 0) {
      if (options.indexOf("HideCodec") < 0) {
        AwtX.gridBagAdd(dib_box, 0, -1, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTH, dox_avicodec.getComponent1(IntX.CCCC(32, 66, 73, 68), -1), MuiStyle.getScaledVerticalInsets(100));
      }

      AwtX.gridBagAdd(dib_box, 0, -1, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, dox_dibbits, MuiStyle.getScaledVerticalInsets(50));

      AwtX.gridBagAdd(dib_box, 0, -1, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, on_dibpallete, MuiStyle.getScaledVerticalInsets(25));
    }

    // In AVI mode stacks the MJPG codec button (left out under "HideCodec"), quality, encode mode
    // and bit depth.
    MuiBoxN mjpg_box = new MuiBoxN(frases, "MJPG Quality", new GridBagLayout());

    if (isAviMode != 0) {
      if (options.indexOf("HideCodec") < 0) {
        AwtX.gridBagAdd(mjpg_box, 0, -1, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTH, dox_avicodec.getComponent1(IntX.CCCC(71, 80, 74, 77), -1), MuiStyle.getScaledVerticalInsets(100));
      }

      AwtX.gridBagAdd(mjpg_box, 0, -1, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, ni_mjpgquality, MuiStyle.getScaledVerticalInsets(50));

      AwtX.gridBagAdd(mjpg_box, 0, -1, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, lst_mjpgencodeMode);

      AwtX.gridBagAdd(mjpg_box, 0, -1, 1, 2, 1.0D, 1.0D, GridBagConstraints.CENTER, dox_mjpgbits, MuiStyle.getScaledVerticalInsets(25));
    }

    MuiBoxN xyres_box = new MuiBoxN(frases, "Aspect Ratio Info", new GridBagLayout());

    AwtX.gridBagAdd(xyres_box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_xres);

    AwtX.gridBagAdd(xyres_box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_yres);

    MuiBoxN frame_box = new MuiBoxN(frases, "Frame Rate Info", new GridBagLayout());

    AwtX.gridBagAdd(frame_box, 0, 0, 2, 1, GridBagConstraints.EAST, ni_framerateDflt);

    AwtX.gridBagAdd(frame_box, 0, 1, 2, 1, GridBagConstraints.EAST, ni_framerateSpec);

    AwtX.gridBagAdd(frame_box, 2, 0, 1, 2, GridBagConstraints.EAST, dox_framerateSlct);

    MuiBoxN format_box = new MuiBoxN(frases, "Format", new GridBagLayout());

    AwtX.gridBagAdd(format_box, 2, -1, 1, 2, GridBagConstraints.EAST, dox_aviversion);

    // In AVI mode holds the three text fields; with "Narrow" the whole add-settings group sits in
    // one column, otherwise the six add-setting text fields go to column 1 and the group's single
    // components for masks 8, 1, 4, 2, 16 and 32 to column 0.
    MuiBoxN info_box = new MuiBoxN(frases, "Info", new GridBagLayout());

    if (isAviMode != 0) {
      AwtX.gridBagAdd(info_box, 0, -1, 2, 1, GridBagConstraints.EAST, txt_copyright);

      AwtX.gridBagAdd(info_box, 0, -1, 2, 1, GridBagConstraints.EAST, txt_software);

      AwtX.gridBagAdd(info_box, 0, -1, 2, 1, GridBagConstraints.EAST, txt_comments);

      if (options.indexOf("Narrow") >= 0) {
        AwtX.gridBagAdd(info_box, 0, -1, 1, 5, GridBagConstraints.EAST, gon_addSettings);
      }
      else {
        AwtX.gridBagAdd(info_box, 1, -1, 1, 1, GridBagConstraints.EAST, txt_addACASettings);

        AwtX.gridBagAdd(info_box, 1, -1, 1, 1, GridBagConstraints.EAST, txt_addCamSettings);

        AwtX.gridBagAdd(info_box, 1, -1, 1, 1, GridBagConstraints.EAST, txt_addTTGSettings);

        AwtX.gridBagAdd(info_box, 1, -1, 1, 1, GridBagConstraints.EAST, txt_addADCSettings);

        AwtX.gridBagAdd(info_box, 1, -1, 1, 1, GridBagConstraints.EAST, txt_addCamStatus);

        AwtX.gridBagAdd(info_box, 1, -1, 1, 1, GridBagConstraints.EAST, txt_addCamInfo);

        AwtX.gridBagAdd(info_box, 0, -1, 1, 1, GridBagConstraints.EAST, gon_addSettings.getComponent1(8, 8));

        AwtX.gridBagAdd(info_box, 0, -1, 1, 1, GridBagConstraints.EAST, gon_addSettings.getComponent1(1, 1));

        AwtX.gridBagAdd(info_box, 0, -1, 1, 1, GridBagConstraints.EAST, gon_addSettings.getComponent1(4, 4));

        AwtX.gridBagAdd(info_box, 0, -1, 1, 1, GridBagConstraints.EAST, gon_addSettings.getComponent1(2, 2));

        AwtX.gridBagAdd(info_box, 0, -1, 1, 1, GridBagConstraints.EAST, gon_addSettings.getComponent1(16, 16));

        AwtX.gridBagAdd(info_box, 0, -1, 1, 1, GridBagConstraints.EAST, gon_addSettings.getComponent1(32, 32));
      }

    }

    MuiBoxN mui_datebox = new MuiBoxN(frases, "Date&Time Info", new GridBagLayout());

    AwtX.gridBagAdd(mui_datebox, 0, -1, 3, 1, GridBagConstraints.CENTER, ni_date);

    AwtX.gridBagAdd(mui_datebox, 0, -1, 3, 1, GridBagConstraints.EAST, new Label("  "));

    AwtX.gridBagAdd(mui_datebox, 0, -1, 1, 1, GridBagConstraints.EAST, dox_dateStyle);

    AwtX.gridBagAdd(mui_datebox, 2, -1, 1, 1, GridBagConstraints.EAST, dox_dateSource);

    // The buffer controls appear only with "I/OBuffer" and the file date choice only with
    // "FileDate"; the blank label keeps column 1 present.
    MuiBoxN mui_iobox = new MuiBoxN(frases, "I/O Options", new GridBagLayout());

    if (options.indexOf("I/OBuffer") >= 0) {
      AwtX.gridBagAdd(mui_iobox, 2, -1, 1, 1, GridBagConstraints.EAST, on_bufiodefault);

      AwtX.gridBagAdd(mui_iobox, 2, -1, 1, 1, GridBagConstraints.EAST, ni_bufiosize);
    }

    AwtX.gridBagAdd(mui_iobox, 1, -1, 1, 1, GridBagConstraints.EAST, new Label(""));

    if (options.indexOf("FileDate") >= 0) {
      AwtX.gridBagAdd(mui_iobox, 0, -1, 1, 3, GridBagConstraints.EAST, dox_fileDate);
    }

    MuiCard muiCard = new MuiCard(131072);

    // Prefixes each card name, for example "AVI Info" or "BMP Info".
    String tag = isAviMode != 0 ? "AVI" : "BMP";

    // When none of the three XXAP style checks holds, only CView style gets a card, the bits and
    // palette one; any other style gets no cards.
    if ((!XXAP.isXXAPStyle()) && (!XXAP.isICASStyle()) && (!XXAP.isWatchGuardStyle()))
    {
      if (XXAP.isCViewStyle())
        muiCard.addCard(frases, tag + " What", new MuiGridBagPanel(10, 1, 1.0D, 1.0D, bits_box, palette_box));
    }
    else
    {
      // AVI mode shows the DIB and MJPG boxes together; BMP mode shows bits and palette.
      if (isAviMode != 0)
        muiCard.addCard(frases, tag + " What", new MuiGridBagPanel(true, 10, 1, 1.0D, 1.0D, dib_box, mjpg_box));
      else {
        muiCard.addCard(frases, tag + " What", new MuiGridBagPanel(10, 1, 1.0D, 1.0D, bits_box, palette_box));
      }

      if ((isAviMode != 0) && (options.indexOf("AVIVersion") >= 0))
        muiCard.addCard(frases, tag + " How", format_box);
      // BMP mode passes null in place of the frame rate box, so only the resolution box appears.
      muiCard.addCard(frases, tag + " Info", new MuiGridBagPanel(10, 1, 1.0D, 1.0D, xyres_box, isAviMode != 0 ? frame_box : null));

      if (isAviMode != 0) {
        muiCard.addCard(frases, tag + " Info2", info_box);
        muiCard.addCard(frases, tag + " Date", mui_datebox);
      }
      // The I/O card appears only when one of its two options filled the box.
      if ((options.indexOf("I/OBuffer") >= 0) || (options.indexOf("FileDate") >= 0))
        muiCard.addCard(frases, tag + " I/O", mui_iobox);
    }
    swingSetLayout(new GridBagLayout());
    AwtX.gridBagAdd(this, 0, -1, 1, 1, 1.0D, 1.0D, GridBagConstraints.EAST, GridBagConstraints.BOTH, muiCard);

    // setMuiConstraints installs the date formatter from parms.dateStyle, so it must run before
    // setDate, which formats through that formatter.
    setMuiConstraints(null);
    setMuiDisable();
    setDate();
    setAddSettings();

    startrun();
  }

  /**
   * Offers four AVI date styles, stored as 116, 115, 109 and 117, which dateSyleToFormat maps to
   * formats.
   */
  protected void buildDateStyle(ImageFormatParms imageParms, MoiFrases frases, String langPrefix)
  {
    dox_dateStyle = new MuiDoxInput(this, new RefIntVar(imageParms.dateStyle), -1, true, 0);
    dox_dateStyle.addItem(frases, "AVI Compliant", langPrefix + "Date&Time Format: AVI Compliant", 116, true);

    dox_dateStyle.addItem(frases, "AVI H-M-S", langPrefix + "Date&Time Format: AVI H-M-S", 115, true);

    dox_dateStyle.addItem(frases, "AVI H-M-S.msec", langPrefix + "Date&Time Format: AVI H-M-S-millisec.", 109, true);

    dox_dateStyle.addItem(frases, "AVI H-M-S.msec.\u00b5sec", langPrefix + "Date&Time Format: AVI H-M-S-millisec-microsec.", 117, true);

    dox_dateStyle.fixVar();
  }

  /**
   * Hands parms to ImageBmpParms.setKeeper, the counterpart of getKeeperCopy used by the
   * constructors when given null parms.
   */
  public void dispose()
  {
    ImageBmpParms.setKeeper(parms);

    super.dispose();
  }

  /**
   * Reads parms rather than the widgets, so getMuiInput must have run for recent edits to count.
   * Widgets for the codec not selected in parms.avicodec are disabled and get appearance 0, and
   * each rate field is enabled only when framerateSlct selects it; the comments field uses the
   * separate comment appearance.
   */
  public void setActive(boolean onoff, int appearance, int appearance2) {
    active = onoff;
    this.appear = appearance;
    commentAppear = appearance2;

    ni_framerateDflt.setActive((onoff) && (parms.framerateSlct == 0), appearance);

    ni_framerateSpec.setActive((onoff) && (parms.framerateSlct == 1), appearance);

    dox_dibbits.setActive((onoff) && (parms.avicodec == IntX.CCCC(32, 66, 73, 68)), parms.avicodec == IntX.CCCC(32, 66, 73, 68) ? appearance : 0);

    dox_mjpgbits.setActive((onoff) && (parms.avicodec == IntX.CCCC(71, 80, 74, 77)), parms.avicodec == IntX.CCCC(71, 80, 74, 77) ? appearance : 0);

    on_dibpallete.setActive((onoff) && (parms.avicodec == IntX.CCCC(32, 66, 73, 68)), parms.avicodec == IntX.CCCC(32, 66, 73, 68) ? appearance : 0);

    ni_xres.setActive(onoff, appearance);

    ni_yres.setActive(onoff, appearance);

    dox_framerateSlct.setActive(onoff, appearance);

    dox_aviversion.setActive(onoff, appearance);

    dox_avicodec.setActive(onoff, appearance);

    ni_mjpgquality.setActive((onoff) && (parms.avicodec == IntX.CCCC(71, 80, 74, 77)), parms.avicodec == IntX.CCCC(71, 80, 74, 77) ? appearance : 0);

    lst_mjpgencodeMode.setActive((onoff) && (parms.avicodec == IntX.CCCC(71, 80, 74, 77)), parms.avicodec == IntX.CCCC(71, 80, 74, 77) ? appearance : 0);

    if (txt_comments != null) txt_comments.setActive(onoff, commentAppear);

    if (txt_copyright != null) txt_copyright.setActive(onoff, appearance);

    if (txt_software != null) txt_software.setActive(onoff, appearance);

    super.setActive(onoff, appearance, commentAppear);
  }

  /**
   * Maps a date style to one of four AVI formats: 116 and any unknown value give format 3, 115
   * gives 2, 109 gives 1, and 117 leaves the switch to reach format 0.
   */
  protected DateFormat dateSyleToFormat(int dateStyle)
  {
    switch (dateStyle)
    {
    default:
    case 116:
      return ImageAviIO.enumDateFormats(3);
    case 115:
      return ImageAviIO.enumDateFormats(2);
    case 109:
      return ImageAviIO.enumDateFormats(1);
    case 117:
    }
    return ImageAviIO.enumDateFormats(0);
  }

  /**
   * Stores the date text as the current formatter renders it, so a style change alters parms.date
   * only after this runs again.
   */
  protected synchronized void setDate() {
    super.setDate();
    parms.date = ni_date.getStr().valueStr(ni_date.getTheVar());
  }

  /**
   * Replaces the date formatter on the first pass (null source) or when the date style chooser
   * changed, then lets the superclass apply its constraints.
   */
  protected void setMuiConstraints(Object source)
  {
    if ((source == null) || (source == dox_dateStyle)) {
      ni_date.setStr(new MoiStrDateX(dateSyleToFormat(parms.dateStyle), true, false));
    }

    super.setMuiConstraints(source);
  }

  /**
   * Copies every widget value into parms; numeric fields are read through their Ref types, chooser
   * and list widgets through their int variables.
   */
  protected void getMuiInput(Object source)
  {
    parms.avisoftware = ((RefString)txt_software.getTheVar()).get();

    parms.avicomments = ((RefString)txt_comments.getTheVar()).get();
    parms.avicopyright = ((RefString)txt_copyright.getTheVar()).get();

    parms.xres = ((RefInt)ni_xres.getTheVar()).get();
    parms.yres = ((RefInt)ni_yres.getTheVar()).get();

    parms.framerateSpec = ((RefDbl)ni_framerateSpec.getTheVar()).get();

    parms.framerateDflt = ((RefDbl)ni_framerateDflt.getTheVar()).get();

    parms.mjpgquality = ((RefInt)ni_mjpgquality.getTheVar()).get();

    parms.framerateSlct = dox_framerateSlct.getTheVar().get();

    parms.dibbits = dox_dibbits.getTheVar().get();
    parms.mjpgbits = dox_mjpgbits.getTheVar().get();

    parms.aviversion = dox_aviversion.getTheVar().get();

    parms.mjpgencodeMode = lst_mjpgencodeMode.getTheVar().get();

    parms.avicodec = dox_avicodec.getTheVar().get();

    if (on_dibpallete.getActive()) {
      parms.saveData = on_dibpallete.getTheVar().get();
    }
    super.getMuiInput(source);
  }

  /**
   * Updates both parms and the chooser, then reruns the constraint and disable passes with the
   * codec chooser as source.
   */
  public void setCodec(int mask)
  {
    parms.avicodec = mask;
    dox_avicodec.updateVar(mask);

    setMuiConstraints(dox_avicodec);

    setMuiDisable();
  }

  /**
   * Builds a fresh header description from parms. The MJPG codec writes its codec value as
   * compression with mjpgbits; any other codec writes compression 0, dibbits and the palette
   * toggle's current value rather than parms.saveData. Empty text fields are left unset.
   */
  public Jpximfileinfo getJpximfileinfo()
  {
    Jpximfileinfo fileinfo = new Jpximfileinfo();

    if (parms.avicodec == IntX.CCCC(71, 80, 74, 77))
    {
      fileinfo.bmp_compress = parms.avicodec;
      fileinfo.bmp_biBitCount = parms.mjpgbits;
    }
    else {
      fileinfo.bmp_compress = 0;
      fileinfo.bmp_biBitCount = parms.dibbits;
      fileinfo.bmp_palette = on_dibpallete.getTheVar().get();
    }
    fileinfo.bmp_biXPelsPerMeter = parms.xres;
    fileinfo.bmp_biYPelsPerMeter = parms.yres;

    fileinfo.bmp_aviVersion = parms.aviversion;

    if (parms.avicomments.length() > 0) fileinfo.avi_comments = parms.avicomments;

    if (parms.avicopyright.length() > 0) fileinfo.avi_copyright = parms.avicopyright;

    if (parms.avisoftware.length() > 0) fileinfo.avi_software = parms.avisoftware;

    fileinfo.bmp_aviQuality = parms.mjpgquality;

    fileinfo.bmp_aviEncodeMode = parms.mjpgencodeMode;

    // framerateSlct 0 feeds the default rate and any other value the alternate, so select 1 with
    // an alternate of 15.0 converts 15.0 into a frame count and seconds pair.
    long[] frames_secs = LongX.doubleToRatio(parms.framerateSlct == 0 ? parms.framerateDflt : parms.framerateSpec, IntX.mask(31) / 1000, 0);

    fileinfo.bmp_framecnt = ((int)frames_secs[0]);
    fileinfo.bmp_framesecs = ((int)frames_secs[1]);

    // A date style of 0 writes no creation date; date source 100 or 99 stamps the current system
    // time through the date formatter, and any other source uses the stored parms.date.
    if (parms.dateStyle != 0) {
      if ((parms.dateSource == 100) || (parms.dateSource == 99))
      {
        long[] longs = { WinPeer.sysTimeMillis(), 0L };

        fileinfo.avi_creationdate = ni_date.getStr().valueStr(new RefLongsVar(longs));
      }
      else
      {
        fileinfo.avi_creationdate = parms.date;
      }

    }

    // Ticker text from the capture parameters is appended after any comments, or becomes the
    // comments when none were set.
    if ((parms.addSettings != 0) && (captureParameters != null)) {
      String tickerString = captureParameters.getCaptureParameters(parms.addSettings, MuiScriptSnapper.TICKERFORMAT2);

      if (tickerString != null) {
        fileinfo.avi_comments = ((fileinfo.avi_comments == null) ? tickerString : fileinfo.avi_comments + tickerString);
      }

    }

    return fileinfo;
  }

  /**
   * Works on a clone, so parms is left as it was. Only the codec, bit depth, palette, resolution,
   * frame ratio and MJPG fields of the clone's s are set here; the other s fields keep what the
   * clone carries, and ticker text is appended to its comments as in getJpximfileinfo.
   */
  public ImageBmpParms getImageBmpParms()
  {
    ImageBmpParms bmpParms = (ImageBmpParms)parms.clone();

    if (parms.avicodec == IntX.CCCC(71, 80, 74, 77))
    {
      bmpParms.s.bmp_compress = parms.avicodec;
      bmpParms.s.bmp_biBitCount = parms.mjpgbits;
    }
    else
    {
      bmpParms.s.bmp_compress = 0;
      bmpParms.s.bmp_biBitCount = parms.dibbits;
      bmpParms.s.bmp_palette = on_dibpallete.getTheVar().get();
    }

    bmpParms.s.bmp_biXPelsPerMeter = parms.xres;
    bmpParms.s.bmp_biYPelsPerMeter = parms.yres;

    long[] frames_secs = LongX.doubleToRatio(parms.framerateSlct == 0 ? parms.framerateDflt : parms.framerateSpec, IntX.mask(31) / 1000, 0);

    bmpParms.s.bmp_framecnt = ((int)frames_secs[0]);
    bmpParms.s.bmp_framesecs = ((int)frames_secs[1]);

    bmpParms.s.bmp_aviQuality = parms.mjpgquality;

    bmpParms.s.bmp_aviEncodeMode = parms.mjpgencodeMode;

    if ((parms.addSettings != 0) && (captureParameters != null)) {
      String tickerString = captureParameters.getCaptureParameters(parms.addSettings, MuiScriptSnapper.TICKERFORMAT2);

      if (tickerString != null) {
        bmpParms.s.avi_comments = ((bmpParms.s.avi_comments == null) ? tickerString : bmpParms.s.avi_comments + tickerString);
      }
    }

    return bmpParms;
  }
}
