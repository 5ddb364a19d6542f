/*
 * Builds the averaging controls for a frame-average image object. An Adjust card holds mode, frame
 * count, divisor and an optional on/off button, and a Style card chooses single- or dual-window
 * viewing. Every edit is copied into the shared parms by getMuiInput. muiAction then routes it
 * either to the dialog reached through aveio.avedlg or to aveio.configureFromParms. setDisable
 * greys controls to match parms. The panel also watches xcio so it can destruct aveio when that
 * object signals flag 0x100, and dispose stops the watching.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIFrameAveAdjustPanel extends MuiPanel
  implements MuiInputee, ImageVatcherVideo
{
  protected PIXCIFrameAveImageViewer aveiv;
  protected PIXCIFrameAveImageObj aveio;
  protected VideoImageObj xcio;
  protected ImageVorkerVideo xciv;
  protected PIXCIImageFrameAveParms parms;
  protected MuiNumInput ni_frames;
  protected MuiNumInput ni_divisor;
  protected MuiListInput lst_mode;
  protected MuiButton btn_style1;
  protected MuiButton btn_style2;
  protected MuiOnBtnInput on_on;

//==============================================================================
// PIXCIFrameAveAdjustPanel constructor.
//==============================================================================
  public PIXCIFrameAveAdjustPanel(MuiInputee mi,
    PIXCIFrameAveImageObj aveio, PIXCIFrameAveImageViewer aveiv,
    VideoImageObj xcio, ImageVorkerVideo xciv,
    PIXCIImageFrameAveParms parms, boolean withOnButton)
  {
    super();

    this.xcio = xcio;
    this.xciv = xciv;
    this.aveiv = aveiv;
    this.aveio = aveio;
    this.parms = parms;

    MoiFrases frases = new MoiFrases(getClass());
    // Frames are limited to 2..256 and start from parms.nframes; the value returns to parms only
    // through getMuiInput.
    ni_frames = new MuiNumInput(this, frases, "Frames Averaged", null,
        new RefIntVar(parms.nframes), new MoiConstraintLong(2L, 256L),
        new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth,
        4259872);
    ni_frames.setTip(frases,
        "Number of video frames to be averaged.");

    // The divisor is limited to 1..256, and setDisable makes it editable only in the mode coded
    // 207.
    ni_divisor = new MuiNumInput(this, frases, "Averaging Divisor",
        null, new RefIntVar(parms.divisor), new MoiConstraintLong(1L, 256L),
        new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth,
        4259872);
    ni_divisor.setTip(frases,
        "In FIFO mode, the 'averaging' may be turned into "
        + "integration by choosing a "
        + "different divisor.");

    lst_mode = new MuiListInput(this, new RefIntVar(parms.mode),
            frases, "Average Mode", MuiStyle.intWidth,
            true, 32);
    // Each item's number is the value stored in parms.mode when it is chosen; setDisable compares
    // against 207.
    lst_mode.addItem(frases, "Recursive",
            114);
    lst_mode.addItem(frases, "FIFO",
            102);
    lst_mode.addItem(frases, "FIFO Integrate",
            207);
    lst_mode.addItem(frases, "Grouped",
            110);
    lst_mode.setTip(frases,
            "Averaging mode."
            + "\nRecursive: Recent images are given greater"
            + " 'weight' in the averaged result."
            + "\nFIFO: All images given equal weight."
            + "\nFIFO Integrate: Same as FIFO, but the divisor "
            + "can be adjusted to provide an average, an "
            + "integration, or anything in-between."
            + "\nGrouped: All images given equal weight,"
            + " but result not updated after each new image.");
    lst_mode.fixVar();

    btn_style1 = new MuiButton(this, frases, "Single Image Viewer Style");
    btn_style2 = new MuiButton(this, frases, "Dual Image Viewer Style");
    btn_style2.setTip(frases,
      "Use two windows: live video in one window"
      + " and averaged images in a second window.");
    btn_style1.setTip(frases,
      "Use one window, either live video or averaged images depending"
      + " on whether averaging is enabled.");

    // on_on exists only with withOnButton, and setDisable, getMuiInput, setMuiInput and the layout
    // each check for that.
    if (withOnButton)
    {
      on_on = new MuiOnBtnInput(this,
          new RefIntVar(parms.on), -1, 1, frases, "Averaging On",
          null, true, true, 0);
      on_on.setTip(frases,
          "Enable or Disable frame averaging.");
    }

    // Copies the widget values into parms first, so setDisable decides from the same values the
    // widgets show.
    getMuiInput();
    setDisable();

  // Make card where user enters adjustments.
    MuiBoxN adjustBox = new MuiBoxN(frases, "Adjust",
                            new GridBagLayout());
    // The on/off row is added only when the button exists, so the other rows move up without it.
    if (withOnButton)
      AwtX.gridBagAdd(adjustBox, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL, on_on);
    AwtX.gridBagAdd(adjustBox, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      lst_mode);
    AwtX.gridBagAdd(adjustBox, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      ni_frames);
    AwtX.gridBagAdd(adjustBox, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      ni_divisor);

  // Make card where user selects the window style.
    MuiBoxN styleBox = new MuiBoxN(frases, "Style",
                           new GridBagLayout());
    AwtX.gridBagAdd(styleBox, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
    GridBagConstraints.HORIZONTAL, btn_style1);
    AwtX.gridBagAdd(styleBox, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
    GridBagConstraints.HORIZONTAL, btn_style2);

    MuiCard card = new MuiCard();
    card.addCard(frases, "Adjust", adjustBox);
    card.addCard(frases, "Style", styleBox);

    setLayout(new BorderLayout());
    add("Center", card);

  // Listen to the source image object.
    xcio.addVatcher(this);
  }

//==============================================================================
// PIXCIFrameAveAdjustPanel destructor.
//==============================================================================
  public void dispose()
  {
    if (xcio != null)
      xcio.removeVatcher(this);
    super.dispose();
  }

//==============================================================================
// Enable or disable GUI features.
//==============================================================================
  void setDisable()
  {
    // Without an on button the controls stay enabled; with one they follow parms.on.
    boolean enabled = ((on_on == null) || (parms.on != 0)) ?
         true : false;
    lst_mode.setActive(enabled, 0);
    ni_frames.setActive(enabled, 0);
    ni_divisor.setActive(
      (enabled && parms.mode == 207)
      ? true : false,
      0);
    // Each style button is active only while the other style is in use. With windowStyle 49 the
    // single-window button is grey, and the dual-window button, which requests 50, is clickable.
    btn_style1.setActive(
      (parms.windowStyle == 50)
      ? true : false,
      0);
    btn_style2.setActive(
      (parms.windowStyle == 49)
      ? true : false,
      0);
  }

//==============================================================================
// getMuiInput
//==============================================================================
  void getMuiInput()
  {
    // The variables of the number inputs are cast to RefInt; the values of the mode list and on
    // button are read directly from getTheVar.
    parms.nframes = ((RefInt) ni_frames.getTheVar()).get();
    parms.divisor = ((RefInt) ni_divisor.getTheVar()).get();
    parms.mode = lst_mode.getTheVar().get();

    if (on_on != null)
      parms.on = on_on.getTheVar().get();
  }

//==============================================================================
// setMuiInput
//==============================================================================
  void setMuiInput()
  {
    // Pushes parms.on back into the on button; the dialog calls this after it turns averaging off
    // because reconnecting failed.
    if (on_on != null)
      on_on.setVar(new RefIntVar(parms.on));
  }

//==============================================================================
// muiAction.
// "on_on" button is changed.
// Style buttons changed.
//==============================================================================
  public void muiAction(Object src, Object arg1, Object arg2)
  {
    // Any input change is copied into parms before the source is matched, so the branches below
    // see current values.
    if (src instanceof MuiInput)
      getMuiInput();
    // Turning averaging off releases the averaged image from the source; turning it on attaches it
    // again.
    if (src.equals(on_on))
    {
      if (parms.on == 0)
        aveio.avedlg.disconnect();
      else
        aveio.avedlg.reconnect();
      setDisable();
      return;
    }
    // Style 1 asks the dialog for style 49 and style 2 asks for 50, the values setDisable
    // compares.
    if (src.equals(btn_style1))
    {
      aveio.avedlg.setNewStyle(49);
      setDisable();  // necessary?
      return;
    }
    if (src.equals(btn_style2))
    {
      aveio.avedlg.setNewStyle(50);
      setDisable();  // necessary?
      return;
    }
    // The specific sources above return first, so of this panel's inputs only mode, frames and
    // divisor reach here and reconfigure the averaging object.
    if (src instanceof MuiInput)
    {
      aveio.configureFromParms(
           parms.mode, parms.nframes, parms.divisor);
      setDisable();  // necessary?
      return;
    }
  }

//******************************************************************************
// Respond to events from the image object.
// ImageVatcher interface.
//******************************************************************************
  public void eventFromImageObj(
                ImageObj imobj,
                ImageObjEvent event,
                int eventno)
  {
    // When the event carries flag 0x100 the averaging object is destructed; other events are
    // ignored.
    if ((event.flags & 0x100) != 0)
    {
      if (aveio != null)
        aveio.destruct();
      return;
    }
  }

  public void eventFromImageViewer(
                ImageObj imobj,
                ImageVorker imvor,
                ImageObjEvent event,
                int eventno)  {}

}
