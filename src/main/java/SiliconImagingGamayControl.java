/*
 * Drives a camera over RS-232 through a panel with Port, Ctrl and Regs cards, built on
 * CameraControlRS232. The constructor creates input widgets bound to a SiliconImagingGamayState,
 * lays them out and, unless a flag defers it, opens the port. User edits reach getMuiInput through
 * muiAction and are copied into the state. camUploadState compares the current and previous state
 * and sends the groups that differ, or every group when there is no previous state. Each DaLink
 * overload goes through send, which frames 16-bit arguments with a header and XOR checksum and
 * either writes them to a given stream or transmits on the serial link and waits for a reply.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Widgets are kept as fields so muiAction can match an event source by identity, and so
 * getMuiInput and setMuiInput can move values between the widgets and the state.
 */
class SiliconImagingGamayControl extends CameraControlRS232
{
  /**
   * Holds the three panels. showAndTell checks its current card name, and harvestCameraSettings
   * walks its components by index.
   */
  MuiCard card;

  MuiNumInput ni_framerate;
  MuiNumInput ni_integration;
  MuiListInput lst_aoi;

  /**
   * Neither field is bound to the state; they only supply the address and value for btn_rawwrite,
   * and muiAction returns early when they change.
   */
  MuiNumInput ni_rawadrs;
  MuiNumInput ni_rawdata;

  MuiListInput lst_coarsegain;
  MuiNumInput ni_finegain;
  MuiOnInput on_lvdsoe;

  MuiButton btn_rawwrite;

  public SiliconImagingGamayControl(MuiInputee inputee, SiliconImagingGamayState state0, SerialControlParms controlparms0, String configPrefix, String canvasTip, SerialControl serialcontrol, int mui_flags)
  {
    super(inputee, state0, configPrefix, controlparms0, 14527, "NoMinUpDown,NoFullUpDown", serialcontrol);

    // The serial settings are written into the caller's parms object and pushed to the picker, so
    // any values the caller set for these fields are replaced.
    controlparms0.baud = 19200;
    controlparms0.bits = 8;
    controlparms0.parity = 'n';
    controlparms0.stopbits = 10;
    controlparms0.flow = 0;
    pck_rs232parm.setParms(controlparms0);

    MoiFrases frases = new MoiFrases(this.getClass());

    String GAYIC_tip = "Identification, as reported by the camera.";
    String GASTAT_tip = "Status, as reported by the camera.";
    String SEE_SI_tip = "See the Silicon Imaging camera's manual for more information.";
    String CAMCTRL_tip = "Adjustment of the camera's operating mode.";

    // Both are bounded to 0..65535 ((1<<16)-1), which fits the 16-bit value that send packs for
    // positions 16 and 17 in camUploadState.
    ni_framerate = new MuiNumInput(this, frases, "Framerate", null, new RefIntVar(state0.framerate), new MoiConstraintLong(0, (1<<16)-1), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
    ni_integration = new MuiNumInput(this, frases, "Integration", null, new RefIntVar(state0.integration), new MoiConstraintLong(0, (1<<16)-1), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);

    // camCommand handles command 0 by writing 4 and then 0 to position 12 under 0x3690.
    btn_camCommand[0] = new CamCommandButton(0, this, frases, "Chip RST B", MuiStyle.intWidth, 32832);
    btn_reset = new MuiButton(this, frases, "Load Defaults", MuiStyle.intWidth, 32832);

    // item values are width<<16 | height
    lst_aoi = new MuiListInput(this, new RefIntVar(state0.aoi), frases, "AOI", MuiStyle.intWidth, true, 0);
    // Example: 0x10100C10 splits into 0x1010 = 4112 and 0x0C10 = 3088. camUploadState matches
    // these exact values to pick a bit, so an item changed here also needs its line changed there.
    lst_aoi.addItem(frases, "4112\u00D73088", 0x10100C10);
    lst_aoi.addItem(frases, "4096\u00D72730", 0x10000AAA);
    lst_aoi.addItem(frases, "4096\u00D72304", 0x10000900);
    lst_aoi.addItem(frases, "3840\u00D72160", 0x0F000870);
    lst_aoi.addItem(frases, "2048\u00D71152", 0x08000480);
    lst_aoi.addItem(frases, "1920\u00D71080", 0x07800438);
    lst_aoi.fixVar();

    btn_rawwrite = new MuiButton(this, frases, "Write Register", MuiStyle.intWidth, 32832);
    ni_rawadrs = new MuiNumInput(this, frases, "Register Adrs", null, new RefIntVar(0), new MoiConstraintLong(0, (1<<16)-1), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
    // The value is shown in hex (base 16) with the same 0..65535 bound. It goes to
    // uploadSPIRegister unchanged, with no clamping.
    ni_rawdata = new MuiNumInput(this, frases, "Register Data", null, new RefIntVar(0), new MoiConstraintLong(0, (1<<16)-1), new MoiStrLong(16, (1<<16)-1, true), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);

    ni_finegain = new MuiNumInput(this, frases, "Gain", null, new RefIntVar(state0.finegain), new MoiConstraintLong(0, 256), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
    ni_finegain = new MuiNumInput(this, frases, "Fine Gain", null, new RefIntVar(state0.finegain), new MoiConstraintLong(0, 256), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
    // The index 0..3 becomes the upper byte of the value that camUploadState uploads at 174.
    lst_coarsegain = new MuiListInput(this, new RefIntVar(state0.coarsegain), frases, "Coarse Gain", MuiStyle.intWidth, true, 0);
    lst_coarsegain.addItem(frases, "0.75\u00D7", 0);
    lst_coarsegain.addItem(frases, "1.00\u00D7", 1);
    lst_coarsegain.addItem(frases, "1.50\u00D7", 2);
    lst_coarsegain.addItem(frases, "3.00\u00D7", 3);
    lst_coarsegain.fixVar();

    // camUploadState treats only a value of 1 as on; any other value sends 2 instead of 0.
    on_lvdsoe = new MuiOnInput(this, new RefIntVar(state0.lvdsoe), -1, 1, frases, "LVDS OE", true, true, 48);

    // Copies the initial widget values back into state0 so the state matches the widgets before
    // layout and before showAndTell can upload anything.
    getMuiInput(state0, null);


    //////////////////// layout ////////////////////

    MuiPanel pan_port = new MuiPanel(new GridBagLayout());
    // Each add uses column 0 and -1 for the row, placing the components in one right-aligned
    // column in the order added.
    AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
    AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
    AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

    MuiPanel pan_ctrl = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_ctrl, 0, -1, 1, 1, GridBagConstraints.EAST, lst_aoi);
    AwtX.gridBagAdd(pan_ctrl, 0, -1, 1, 1, GridBagConstraints.EAST, ni_framerate);
    AwtX.gridBagAdd(pan_ctrl, 0, -1, 1, 1, GridBagConstraints.EAST, ni_integration);
    AwtX.gridBagAdd(pan_ctrl, 0, -1, 1, 1, GridBagConstraints.EAST, lst_coarsegain);
    AwtX.gridBagAdd(pan_ctrl, 0, -1, 1, 1, GridBagConstraints.EAST, ni_finegain);
    AwtX.gridBagAdd(pan_ctrl, 0, -1, 1, 1, GridBagConstraints.EAST, on_lvdsoe);
    AwtX.gridBagAdd(pan_ctrl, 0, -1, 1, 1, GridBagConstraints.EAST, btn_reset, MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(pan_ctrl, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[0], MuiStyle.getScaledVerticalInsets(50));
    // The save and load buttons are added only when the base class created them.
    if (btn_save != null)
      AwtX.gridBagAdd(pan_ctrl, 0, -1, 1, 1, GridBagConstraints.EAST, btn_save);
    if (btn_load != null)
      AwtX.gridBagAdd(pan_ctrl, 0, -1, 1, 1, GridBagConstraints.EAST, btn_load);

    MuiPanel pan_regs = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_regs, 0, -1, 1, 1, GridBagConstraints.EAST, ni_rawadrs);
    AwtX.gridBagAdd(pan_regs, 0, -1, 1, 1, GridBagConstraints.EAST, ni_rawdata);
    AwtX.gridBagAdd(pan_regs, 0, -1, 1, 1, GridBagConstraints.EAST, btn_rawwrite, MuiStyle.getScaledVerticalInsets());

    // The cards are added in order Port, Ctrl, Regs; harvestCameraSettings depends on Port coming
    // first.
    card = new MuiCard(589824);
    card.addCard(frases, "Port", "CamPort", pan_port, "Communication");
    card.addCard(frases, "Ctrl", "CamCtrl", pan_ctrl, "Control");
    card.addCard(frases, "Regs", "CamRegs", pan_regs, "Registers");

    swingSetLayout(new BorderLayout());
    swingAdd("North", card);
    swingAdd("South", new MuiBox1(pan_status, 3407872));

    // Callers that pass NOSHOWANDTELL must call showAndTell themselves, or the port stays closed
    // and the controls keep their initial enabling.
    if ((mui_flags & NOSHOWANDTELL) == 0) showAndTell();
  } //SiliconImagingGamayControl

  public void showAndTell ()
  {
    // Enabling is set from the state before the port is opened, then rs232open is called with
    // true.
    setMuiDisable(state);

    rs232open(true);
    // After the port opens, or in offline mode, the view moves from Port to Ctrl. A card lookup
    // that throws IllegalArgumentException is ignored, and the current card stays.
    try { if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) card.setCard("Ctrl"); } catch (IllegalArgumentException eiae) { }
  }


  ////////////////////////////////////////////////////////////////////////////////

  // walks all cards after the port card until the index runs out
  protected void harvestCameraSettings (RefString rs, Object [] params)
  {
    // The loop ends only by an exception, so an IllegalArgumentException thrown from snapSettings
    // also stops it.
    try { for (int i=1; true; i++) snapSettings(rs, params, card.getCardComponent(i)); }
    catch (IllegalArgumentException eiae) { }
  }
  

  //////////////////// admin ////////////////////
 
  protected void setMuiDisable (CameraState state0)
  {
    // Every control below is enabled by the same open-or-offline test. The base class is called
    // last for its own widgets.
    SiliconImagingGamayState state = (SiliconImagingGamayState)state0;
    boolean isChannelOpenOrOffline = isChannelOpenOrOffline();
    boolean isChannelOpen = isChannelOpen();

    lst_aoi.setActive(isChannelOpenOrOffline, 0);
    ni_framerate.setActive(isChannelOpenOrOffline, 0);
    ni_integration.setActive(isChannelOpenOrOffline, 0);
    btn_camCommand[0].setActive(isChannelOpenOrOffline, 0);

    ni_rawdata.setActive(isChannelOpenOrOffline, 0);
    ni_rawadrs.setActive(isChannelOpenOrOffline, 0);
    btn_rawwrite.setActive(isChannelOpenOrOffline, 0);
    ni_finegain.setActive(isChannelOpenOrOffline, 0);
    lst_coarsegain.setActive(isChannelOpenOrOffline, 0);
    on_lvdsoe.setActive(isChannelOpenOrOffline, 0);

    super.setMuiDisable(state);
  }  // setMuiDisable

  protected void getMuiInput (CameraState state0, Object src)
  {
    SiliconImagingGamayState state = (SiliconImagingGamayState)state0;

    // The order of these reads does not matter; each writes a separate field before
    // super.getMuiInput sees the whole state.
    state.lvdsoe = on_lvdsoe.getTheVar().get();
    state.aoi = lst_aoi.getTheVar().get();
    state.coarsegain = lst_coarsegain.getTheVar().get();
    state.framerate = ((RefInt)ni_framerate.getTheVar()).get();
    state.integration = ((RefInt)ni_integration.getTheVar()).get();
    state.finegain = ((RefInt)ni_finegain.getTheVar()).get();

    super.getMuiInput(state, src);
  } //getMuiInput

  protected void setMuiInput (CameraState state0)
  {
    SiliconImagingGamayState state = (SiliconImagingGamayState)state0;

    // Pushes the state into the widgets, the reverse of getMuiInput, then lets the base class
    // update its own inputs.
    lst_aoi.updateVar(state.aoi);
    on_lvdsoe.updateVar(state.lvdsoe);

    ni_framerate.updateVar(state.framerate);
    ni_integration.updateVar(state.integration);
    ni_finegain.updateVar(state.finegain);
    lst_coarsegain.updateVar(state.coarsegain);
   
    super.setMuiInput(state);
  } //setMuiInput

  /**
   * Sends the same fixed start sequence as camCommand's reset (4 then 0 on reg 12). It then writes
   * framerate 40 and integration 35 before the table upload. power is not used here and is only
   * passed on to super.
   */
  protected void camInit (OutputStream rs, boolean power) throws SerialControlException
  {
    // The three-argument form sends command 0x30 with address, position and value.
    DaLink(rs, 0x3690, 12, 4);
    DaLink(rs, 0x3690, 12, 0);
    DaLink(rs, 0x3690, 12, 1);
    DaLink(rs, 0x3690, 15, 0);
    DaLink(rs, 0x3690, 15, 1);
    // Positions 16 and 17 receive the values that camUploadState later writes from framerate and
    // integration.
    DaLink(rs, 0x3690, 16, 40);
    DaLink(rs, 0x3690, 17, 35);

    DaLink(rs, 0x3690, 12, 1);
    DaLink(rs, 0x3690, 15, 0);

    // array of uploads, two times
    for (int o=0; o < 2; o++)
    {
      // Each pass opens with the same 0x06D0/0x201 write that uploadSPIRegister uses before its
      // 0x2401 write.
      DaLink(rs, 0x06D0, 0x201);
      // The four-argument form (command 0x40) carries two values per position. Example: 64527 =
      // 0xFC0F is packed as bytes FC 0F; the short cast does not change the low 16 bits.
      DaLink(rs, 0x2401, 0, 0, 1);
      DaLink(rs, 0x2401, 2, 0, 0);
      DaLink(rs, 0x2401, 4, 0, 0);
      DaLink(rs, 0x2401, 6, 3, 64527);
      DaLink(rs, 0x2401, 8, 0, 0);
      DaLink(rs, 0x2401, 10, 3, 64511);
      DaLink(rs, 0x2401, 12, 0, 159);
      DaLink(rs, 0x2401, 14, 3, 64351);
      DaLink(rs, 0x2401, 16, 0, 171);
      DaLink(rs, 0x2401, 18, 1, 3071);
      DaLink(rs, 0x2401, 20, 0, 386);
      DaLink(rs, 0x2401, 22, 3, 64126);
      DaLink(rs, 0x2401, 24, 0, 428);
      DaLink(rs, 0x2401, 26, 3, 64042);
      DaLink(rs, 0x2401, 28, 0, 665);
      DaLink(rs, 0x2401, 30, 3, 63847);
      // From here until position 129, the table uses the three-argument form, one position per
      // call.
      DaLink(rs, 0x2401, 32, 0);
      DaLink(rs, 0x2401, 33, 36928);
      DaLink(rs, 0x2401, 34, 3);
      DaLink(rs, 0x2401, 35, 31679);
      DaLink(rs, 0x2401, 36, 0);
      DaLink(rs, 0x2401, 37, 24864);
      DaLink(rs, 0x2401, 38, 3);
      DaLink(rs, 0x2401, 39, 43743);
      DaLink(rs, 0x2401, 40, 0);
      DaLink(rs, 0x2401, 41, 29010);
      DaLink(rs, 0x2401, 42, 3);
      DaLink(rs, 0x2401, 43, 39599);
      DaLink(rs, 0x2401, 44, 1);
      DaLink(rs, 0x2401, 45, 512);
      DaLink(rs, 0x2401, 46, 3);
      DaLink(rs, 0x2401, 47, 2559);
      DaLink(rs, 0x2401, 48, 0);
      DaLink(rs, 0x2401, 49, 53872);
      DaLink(rs, 0x2401, 50, 3);
      DaLink(rs, 0x2401, 51, 14735);
      DaLink(rs, 0x2401, 52, 0);
      DaLink(rs, 0x2401, 53, 678);
      DaLink(rs, 0x2401, 54, 4);
      DaLink(rs, 0x2401, 55, 2393);
      DaLink(rs, 0x2401, 56, 1);
      DaLink(rs, 0x2401, 57, 768);
      DaLink(rs, 0x2401, 58, 3);
      DaLink(rs, 0x2401, 59, 2303);
      DaLink(rs, 0x2401, 60, 1);
      DaLink(rs, 0x2401, 61, 17152);
      DaLink(rs, 0x2401, 62, 2);
      DaLink(rs, 0x2401, 63, 51455);
      DaLink(rs, 0x2401, 64, 1);
      DaLink(rs, 0x2401, 65, 13200);
      DaLink(rs, 0x2401, 66, 2);
      DaLink(rs, 0x2401, 67, 55407);
      DaLink(rs, 0x2401, 68, 1);
      DaLink(rs, 0x2401, 69, 9168);
      DaLink(rs, 0x2401, 70, 2);
      DaLink(rs, 0x2401, 71, 59439);
      DaLink(rs, 0x2401, 72, 1);
      DaLink(rs, 0x2401, 73, 996);
      DaLink(rs, 0x2401, 74, 3);
      DaLink(rs, 0x2401, 75, 2075);
      DaLink(rs, 0x2401, 76, 1);
      DaLink(rs, 0x2401, 77, 25600);
      DaLink(rs, 0x2401, 78, 2);
      DaLink(rs, 0x2401, 79, 43007);
      DaLink(rs, 0x2401, 80, 40);
      DaLink(rs, 0x2401, 81, 2047);
      DaLink(rs, 0x2401, 82, 20);
      DaLink(rs, 0x2401, 83, 1056);
      DaLink(rs, 0x2401, 84, 44);
      DaLink(rs, 0x2401, 85, 2015);
      DaLink(rs, 0x2401, 86, 22);
      DaLink(rs, 0x2401, 87, 1056);
      DaLink(rs, 0x2401, 88, 42);
      DaLink(rs, 0x2401, 89, 2015);
      DaLink(rs, 0x2401, 90, 24);
      DaLink(rs, 0x2401, 91, 1152);
      DaLink(rs, 0x2401, 92, 40);
      DaLink(rs, 0x2401, 93, 1919);
      DaLink(rs, 0x2401, 94, 22);
      DaLink(rs, 0x2401, 95, 1176);
      DaLink(rs, 0x2401, 96, 42);
      DaLink(rs, 0x2401, 97, 1895);
      DaLink(rs, 0x2401, 98, 25);
      DaLink(rs, 0x2401, 99, 1200);
      DaLink(rs, 0x2401, 100, 39);
      DaLink(rs, 0x2401, 101, 1871);
      DaLink(rs, 0x2401, 102, 27);
      DaLink(rs, 0x2401, 103, 1296);
      DaLink(rs, 0x2401, 104, 37);
      DaLink(rs, 0x2401, 105, 1775);
      DaLink(rs, 0x2401, 106, 29);
      DaLink(rs, 0x2401, 107, 1392);
      DaLink(rs, 0x2401, 108, 35);
      DaLink(rs, 0x2401, 109, 1679);
      DaLink(rs, 0x2401, 110, 0);
      DaLink(rs, 0x2401, 111, 2048);
      DaLink(rs, 0x2401, 112, 16);
      DaLink(rs, 0x2401, 113, 3071);
      DaLink(rs, 0x2401, 114, 48);
      DaLink(rs, 0x2401, 115, 2048);
      DaLink(rs, 0x2401, 116, 64);
      DaLink(rs, 0x2401, 117, 3071);
      DaLink(rs, 0x2401, 118, 0);
      DaLink(rs, 0x2401, 119, 2048);
      DaLink(rs, 0x2401, 120, 64);
      DaLink(rs, 0x2401, 121, 3071);
      DaLink(rs, 0x2401, 122, 0);
      DaLink(rs, 0x2401, 123, 2048);
      DaLink(rs, 0x2401, 124, 64);
      DaLink(rs, 0x2401, 125, 3087);
      DaLink(rs, 0x2401, 126, 0);
      DaLink(rs, 0x2401, 127, 3075);
      DaLink(rs, 0x2401, 128, 64);
      DaLink(rs, 0x2401, 129, 3076);
      // Positions 140..318 switch back to the four-argument form with even steps; later blocks use
      // single positions again.
      DaLink(rs, 0x2401, 140, 0, 2000);
      DaLink(rs, 0x2401, 142, 0, 0);
      DaLink(rs, 0x2401, 144, 0, 759);
      DaLink(rs, 0x2401, 146, 0, 1259);
      DaLink(rs, 0x2401, 148, 0, 2000);
      DaLink(rs, 0x2401, 150, 0, 2000);
      DaLink(rs, 0x2401, 152, 0, 1299);
      DaLink(rs, 0x2401, 154, 0, 0);
      DaLink(rs, 0x2401, 156, 0, 2);
      DaLink(rs, 0x2401, 158, 0, 0);
      DaLink(rs, 0x2401, 160, 0, 443);
      DaLink(rs, 0x2401, 162, 0, 571);
      DaLink(rs, 0x2401, 164, 0, 0);
      DaLink(rs, 0x2401, 166, 0, 728);
      DaLink(rs, 0x2401, 168, 0, 8);
      DaLink(rs, 0x2401, 170, 0, 128);
      DaLink(rs, 0x2401, 172, 0, 8);
      DaLink(rs, 0x2401, 174, 0, 128);
      DaLink(rs, 0x2401, 176, 0, 130);
      DaLink(rs, 0x2401, 178, 0, 254);
      DaLink(rs, 0x2401, 180, 0, 130);
      DaLink(rs, 0x2401, 182, 0, 254);
      DaLink(rs, 0x2401, 184, 0, 280);
      DaLink(rs, 0x2401, 186, 0, 408);
      DaLink(rs, 0x2401, 188, 0, 432);
      DaLink(rs, 0x2401, 190, 0, 708);
      DaLink(rs, 0x2401, 192, 0, 258);
      DaLink(rs, 0x2401, 194, 0, 276);
      DaLink(rs, 0x2401, 196, 0, 410);
      DaLink(rs, 0x2401, 198, 0, 428);
      DaLink(rs, 0x2401, 200, 0, 129);
      DaLink(rs, 0x2401, 202, 0, 257);
      DaLink(rs, 0x2401, 204, 0, 280);
      DaLink(rs, 0x2401, 206, 0, 400);
      DaLink(rs, 0x2401, 208, 0, 280);
      DaLink(rs, 0x2401, 210, 0, 408);
      DaLink(rs, 0x2401, 212, 0, 444);
      DaLink(rs, 0x2401, 214, 0, 712);
      DaLink(rs, 0x2401, 216, 0, 0);
      DaLink(rs, 0x2401, 218, 0, 0);
      DaLink(rs, 0x2401, 220, 0, 444);
      DaLink(rs, 0x2401, 222, 0, 708);
      DaLink(rs, 0x2401, 224, 0, 446);
      DaLink(rs, 0x2401, 226, 0, 646);
      DaLink(rs, 0x2401, 228, 0, 696);
      DaLink(rs, 0x2401, 230, 0, 0);
      DaLink(rs, 0x2401, 232, 0, 716);
      DaLink(rs, 0x2401, 234, 0, 732);
      DaLink(rs, 0x2401, 236, 0, 679);
      DaLink(rs, 0x2401, 238, 0, 745);
      DaLink(rs, 0x2401, 240, 0, 410);
      DaLink(rs, 0x2401, 242, 0, 418);
      DaLink(rs, 0x2401, 244, 0, 720);
      DaLink(rs, 0x2401, 246, 0, 0);
      DaLink(rs, 0x2401, 248, 0, 747);
      DaLink(rs, 0x2401, 250, 0, 0);
      DaLink(rs, 0x2401, 252, 0, 726);
      DaLink(rs, 0x2401, 254, 0, 0);
      DaLink(rs, 0x2401, 256, 0, 2000);
      DaLink(rs, 0x2401, 258, 0, 6);
      DaLink(rs, 0x2401, 260, 0, 737);
      DaLink(rs, 0x2401, 262, 0, 745);
      DaLink(rs, 0x2401, 264, 0, 0);
      DaLink(rs, 0x2401, 266, 0, 0);
      DaLink(rs, 0x2401, 268, 0, 746);
      DaLink(rs, 0x2401, 270, 0, 254);
      DaLink(rs, 0x2401, 272, 0, 728);
      DaLink(rs, 0x2401, 274, 0, 0);
      DaLink(rs, 0x2401, 276, 0, 749);
      DaLink(rs, 0x2401, 278, 0, 2000);
      DaLink(rs, 0x2401, 280, 0, 735);
      DaLink(rs, 0x2401, 282, 0, 730);
      DaLink(rs, 0x2401, 284, 0, 747);
      DaLink(rs, 0x2401, 286, 0, 1339);
      DaLink(rs, 0x2401, 288, 0, 749);
      DaLink(rs, 0x2401, 290, 0, 6);
      DaLink(rs, 0x2401, 292, 0, 256);
      DaLink(rs, 0x2401, 294, 0, 276);
      DaLink(rs, 0x2401, 296, 0, 0);
      DaLink(rs, 0x2401, 298, 0, 752);
      DaLink(rs, 0x2401, 300, 0, 292);
      DaLink(rs, 0x2401, 302, 0, 0);
      DaLink(rs, 0x2401, 304, 0, 10);
      DaLink(rs, 0x2401, 306, 0, 0);
      DaLink(rs, 0x2401, 308, 0, 64);
      DaLink(rs, 0x2401, 310, 0, 0);
      DaLink(rs, 0x2401, 312, 0, 0);
      DaLink(rs, 0x2401, 314, 0, 0);
      DaLink(rs, 0x2401, 315, 0, 0);
      DaLink(rs, 0x2401, 316, 0, 17);
      DaLink(rs, 0x2401, 317, 0, 0);
      DaLink(rs, 0x2401, 318, 0, 0);
      DaLink(rs, 0x2401, 319, 0, 0);
      DaLink(rs, 0x2401, 340, 0);
      DaLink(rs, 0x2401, 341, 5180);
      DaLink(rs, 0x2401, 342, 0);
      DaLink(rs, 0x2401, 343, 25740);
      DaLink(rs, 0x2401, 344, 0);
      DaLink(rs, 0x2401, 345, 12);
      DaLink(rs, 0x2401, 346, 0);
      DaLink(rs, 0x2401, 347, 0);
      DaLink(rs, 0x2401, 348, 0);
      DaLink(rs, 0x2401, 349, 291);
      DaLink(rs, 0x2401, 350, 0);
      DaLink(rs, 0x2401, 351, 40);
      DaLink(rs, 0x2401, 352, 0);
      DaLink(rs, 0x2401, 353, 0);
      DaLink(rs, 0x2401, 354, 0);
      DaLink(rs, 0x2401, 355, 17);
      DaLink(rs, 0x2401, 356, 0);
      DaLink(rs, 0x2401, 357, 0);
      DaLink(rs, 0x2401, 358, 0);
      DaLink(rs, 0x2401, 359, 0);
      DaLink(rs, 0x2401, 380, 0);
      DaLink(rs, 0x2401, 381, 4099);
      DaLink(rs, 0x2401, 382, 0);
      DaLink(rs, 0x2401, 383, 0);
      DaLink(rs, 0x2401, 384, 253);
      DaLink(rs, 0x2401, 385, 40927);
      DaLink(rs, 0x2401, 386, 0);
      DaLink(rs, 0x2401, 387, 32475);
      DaLink(rs, 0x2401, 388, 0);
      DaLink(rs, 0x2401, 389, 0);
      DaLink(rs, 0x2401, 390, 0);
      DaLink(rs, 0x2401, 391, 16277);
      DaLink(rs, 0x2401, 392, 0);
      DaLink(rs, 0x2401, 393, 1);
      DaLink(rs, 0x2401, 394, 0);
      DaLink(rs, 0x2401, 395, 0);
      DaLink(rs, 0x2401, 396, 0);
      DaLink(rs, 0x2401, 397, 30);
      DaLink(rs, 0x2401, 398, 1);
      DaLink(rs, 0x2401, 399, 60112);
      DaLink(rs, 0x2401, 400, 0);
      DaLink(rs, 0x2401, 401, 160);
      DaLink(rs, 0x2401, 402, 3);
      DaLink(rs, 0x2401, 403, 26656);
      DaLink(rs, 0x2401, 404, 0);
      DaLink(rs, 0x2401, 405, 1);
      DaLink(rs, 0x2401, 480, 0);
      DaLink(rs, 0x2401, 481, 520);
      DaLink(rs, 0x2401, 482, 0);
      DaLink(rs, 0x2401, 483, 2080);
      DaLink(rs, 0x2401, 484, 0);
      DaLink(rs, 0x2401, 485, 0);
      DaLink(rs, 0x2401, 486, 0);
      DaLink(rs, 0x2401, 487, 0);
      DaLink(rs, 0x2401, 488, 0);
      DaLink(rs, 0x2401, 489, 129);
      DaLink(rs, 0x2401, 490, 0);
      DaLink(rs, 0x2401, 491, 0);
      DaLink(rs, 0x2401, 492, 0);
      DaLink(rs, 0x2401, 493, 0);
      // Each pass ends by writing positions 0 and 1 under 0x2401, then position 5 under 0x3690 as
      // 1 and then 0.
      DaLink(rs, 0x2401, 0, 0);
      DaLink(rs, 0x2401, 1, 2);
      DaLink(rs, 0x3690, 5, 1);
      DaLink(rs, 0x3690, 5, 0);
    }

    // The base class runs its own init after both passes, and power is passed on.
    super.camInit(rs, power);
  } //camInit

  protected int camCommand (OutputStream rs, CameraState state, int command) throws SerialControlException
  {
    switch (command) {
    default:
      break;

    // Unknown commands go to default and only reach super.camCommand.
    case 0:
      DaLink(rs, 0x3690, 12, 0x0004);
      DaLink(rs, 0x3690, 12, 0x0000);
      break;
    }
    super.camCommand(rs, state, command);

    // The result is 100 for every command; super's return value is not used.
    return 100;
  } //camCommand


  protected void uploadSPIRegister (OutputStream rs, int adrs, int data) throws SerialControlException
  {
    // Every upload writes the value at position 2*adrs and then writes 2*adrs+1 and 2*adrs to
    // position 10. Example: adrs 174 gives 348, then 349 and 348.
    DaLink(rs, 0x06D0, 0x201);

    DaLink(rs, 0x2401, 2*adrs, 0x0000, data); // spi upload
    // A pause between storing the value and the position writes that follow. The raw-register
    // button adds this wait to each send's own reply wait.
    rs232.sleep(100);

    DaLink(rs, 0x3690, 10, 2*adrs+1);
    DaLink(rs, 0x3690, 10, 2*adrs+0);
    // Position 11 is written 1 and then 0 after the address, so every upload ends with this pair.
    DaLink(rs, 0x3690, 11, 0x001);
    DaLink(rs, 0x3690, 11, 0x000);
  } //uploadSPIRegister

  protected int camUploadState (OutputStream rs, CameraState current, CameraState previous) throws SerialControlException
  {
    SiliconImagingGamayState cur = (SiliconImagingGamayState)current;
    SiliconImagingGamayState prev = (SiliconImagingGamayState)previous;

    // A null prev means a full upload, so every group in this method is sent.
    if ((prev == null) || (cur.aoi != prev.aoi)) {
      // one bit per AOI list entry
      int adrs = 0;
      int xfr = 0;
      // Example: 0x0F000870 (3840×2160, the fourth list entry) gives 0x08. An aoi that matches no
      // entry leaves xfr at 0.
      if (cur.aoi == 0x10100C10) xfr = 0x01;
      if (cur.aoi == 0x10000AAA) xfr = 0x02;
      if (cur.aoi == 0x10000900) xfr = 0x04;
      if (cur.aoi == 0x0F000870) xfr = 0x08;
      if (cur.aoi == 0x08000480) xfr = 0x10;
      if (cur.aoi == 0x07800438) xfr = 0x20;

      uploadSPIRegister(rs, adrs, xfr);
    }

    // A change to either field resends both values, after the same 12/15 sequence used in camInit.
    if ((prev == null) || (cur.framerate != prev.framerate) || (cur.integration != prev.integration))
    {
      DaLink(rs, 0x3690, 12, 0x0001);
      DaLink(rs, 0x3690, 15, 0x0000);
      DaLink(rs, 0x3690, 15, 0x0001);
      DaLink(rs, 0x3690, 16, cur.framerate);
      DaLink(rs, 0x3690, 17, cur.integration);
    }
    // gain
    if ((prev == null) || (cur.finegain != prev.finegain) || (cur.coarsegain != prev.coarsegain))
    {
        // The widget allows up to 256, but only 255 fits the low byte. Example: coarse 2 with fine
        // 256 gives (2<<8)|255 = 0x2FF.
        int finegain = Math.min(cur.finegain, 0xFF);
        int coarsegain = cur.coarsegain;
        uploadSPIRegister(rs, 174, (coarsegain << 8) | finegain);
    }

    // On a full upload this write to position 12 comes after the frame-timing group's write of 1
    // there, so it is the last value sent to 12.
    if ((prev == null) || (cur.lvdsoe != prev.lvdsoe))
      DaLink(rs, 0x3690, 12, cur.lvdsoe == 1 ? 0x0000 : 0x0002);

    // The base class receives the same pair, so its own change checks see the same previous state.
    return super.camUploadState(rs, cur, prev);
  } //camUploadState


  //////////////////// Serial ////////////////////

  protected void DaLink (OutputStream rs, int addr, int data) throws SerialControlException { send(rs, (byte)0x20, new short[] { (short)addr, (short)data }); }
  /**
   * Same framing as the two-argument form above (command 0x20), with one more 16-bit argument.
   * Each int is cut to its low 16 bits by the short cast.
   */
  protected void DaLink (OutputStream rs, int addr, int bit, int data) throws SerialControlException { send(rs, (byte)0x30, new short[] { (short)addr, (short)bit, (short)data }); }
  protected void DaLink (OutputStream rs, int addr, int bith, int bitl, int data) throws SerialControlException { send(rs, (byte)0x40, new short[] { (short)addr, (short)bith, (short)bitl, (short)data }); }
  protected void send (OutputStream rs, byte cmd, short [] args) throws SerialControlException
  {
    // Length is 3 header bytes, 2 per argument, and 1 checksum. Example: DaLink(rs, 0x3690, 12, 4)
    // gives C0 04 30 36 90 00 0C 00 04 and checksum 5A.
    byte [] data = new byte [3+2*args.length+1];  // header, 16-bit big-endian args, XOR checksum

    data[0] = (byte)0xC0;
    data[1] = (byte)4;
    data[2] = cmd;
    for (int i=0; i < args.length; i++) {
      // The high byte comes first. The sign extension from >> on a negative short is dropped by
      // the byte cast, so values above 32767 still pack correctly.
      data[3+2*i+0] = (byte)(args[i] >> 8);
      data[3+2*i+1] = (byte)(args[i] >> 0);
    }

    {
      byte cksum = 0;
      // The checksum is the XOR of every byte before it, header included. The last slot is still 0
      // during the loop and is filled after it.
      for (int i=0; i < data.length-1; i++)
        cksum ^= data[i];
      data[3+2*args.length] = cksum;
    }

    // With a stream given, the bytes are only written: nothing is logged, no reply is read, and an
    // IOException becomes error -22.
    if (rs != null) {
      try { rs.write(data); }
      catch (IOException ioe) { throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, ioe.getMessage())); }
      return;
    }

    // Input already waiting is polled and discarded first, so the reply read below belongs to this
    // frame.
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();
    rs232.xmt(data);
    logXmt(data);

    long now = System.currentTimeMillis();
    while (true) {
      // The wait is bounded by state.timeout milliseconds from just before the loop. With a
      // timeout of 0 or less, the loop exits before any poll.
      if (now + state.timeout <= System.currentTimeMillis()) break;
      rs232.rcvPollAndQueue();
      rs232.rcvMergeElements();
      // Three or more received bytes end the wait early; their contents are not checked beyond the
      // length test below.
      if (rs232.rcvHasData() >= 3) break;
      // Sleeps 10 while less than 100 ms have passed, and 25 after that. The status panel is
      // ticked on each round.
      rs232.sleep(System.currentTimeMillis() - now < 100 ? 10 : 25);
      if (pan_status != null) pan_status.tickle();
    }
    rs232.rcvMergeElements();
    // An empty queue after the wait gives error -20, carrying the sent frame. An element of length
    // 0 gives -15 below.
    if (rs232.rcvQueueSize() == 0)
      throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, data));
    byte [] rsp = rs232.rcvQueueElementAt(0);
    logRcv(rsp);
    rs232.rcvQueueRemoveElementAt(0);
    if (rsp.length < 1)
      throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, data, rsp));
  } //send


  //////////////////// Awt/Mui ////////////////////

  public void muiAction (Object src, Object a1, Object a2)
  {
    // Switching cards only re-evaluates which controls are enabled; no state is read or uploaded.
    if (src == card) {
      setMuiDisable(state);
      return;
    }

    if (src == btn_rawwrite) {
      int adrs = ((RefInt)ni_rawadrs.getTheVar()).get();
      int data = ((RefInt)ni_rawdata.getTheVar()).get();

      try {
        // A null stream makes send use the serial path, so each of the six writes waits for a
        // reply. This write bypasses the state and camUploadState.
        uploadSPIRegister(null, adrs, data);
      }
      catch (SerialControlException csce) {
      }

      return;
    }

    // The raw address and value widgets are not part of the state, so their edits stop here and
    // are not passed to muiAction1.
    if ((src == ni_rawdata) || (src == ni_rawadrs)) {
      return;
    }


    // Other inputs update the state from their widget before the base class handles the event.
    if (src instanceof MuiInput) getMuiInput(src);
    muiAction1(src, a1);
  } //muiAction


  //////////////////// Integration ////////////////////

  public void setState (SiliconImagingGamayState state)
  {
    // An equal state returns early, so setCameraState is not called again for the same values.
    if (this.state.equals(state)) return;
    state.copy(state, this.state);
    super.setCameraState(this.state);
  }

  public SiliconImagingGamayState getState ()
  {
    // Returns a clone rather than the held state, so callers do not share the instance this
    // control compares and uploads from.
    return (SiliconImagingGamayState)state.clone();
  }

} //SiliconImagingGamayControl
