/*
 * Drives one camera family over a serial link. It builds panels for gain, timing, data format,
 * AOIs, A/B sequencing and raw registers, keeps a SiliconVideoNOIP1SN025KAState consistent, and
 * converts that state to and from sensor registers (sendSensor22/querySensor22) and FPGA registers
 * (sendFPGA11/queryFPGA11). A camera name containing NOIP selects the full register-level layout;
 * any other name gets the reduced SV layout and preset defaults. The constructor seeds the
 * controls by calling getMuiInput, setStateConstraints and setMuiConstraints, in that order.
 * camUploadState writes only the register groups whose fields differ from the previous state, or
 * all of them when it is null, and camDownloadState decodes the same bit layouts, so the two must
 * change together.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;

/**
 * SiliconVideoNOIP1SN025KAControl communicates with a particular
 * camera.
 */
class SiliconVideoNOIP1SN025KAControl
        extends SiliconVideoClass15CLControl
{
    /**
     * NOIP only. Flips the exposure area between the time-based panel (key 's') and the raw timer
     * panel (key 'n'); setMuiDisable picks the key from useMultDn. It stays null for SV cameras,
     * which is why setMuiDisable checks it before use.
     */
    MuiFlip flp_panexp12;
    /**
     * Key 'c' shows the max-rate toggle and the frame-rate input, and is used in continuous video
     * mode; keys 's' and ' ' are empty panels. setMuiDisable picks ' ' whenever macro exposure is
     * on, and otherwise 'c' or 's' from videoMode.
     */
    MuiFlip flp_frameperiod;
    /**
     * Same time/timer switch as flp_panexp12, for the alternate-image (B) values on the A/B card.
     * It is created only in the NOIP layout branch and is null otherwise.
     */
    MuiFlip flp_panexpB12;
    /**
     * Refilled from buildConfigText at the end of each setMuiConstraints call. It is placed on a
     * card only when initialCommands contains CameraNoVideo.
     */
    MuiTextAreaInput txt_clConfig;
    MuiNumInput ni_sensorID;
    /**
     * This list, lst_chipstandby and on_power each edit one bit of state.power (2, 4 and 1).
     * getMuiInput rebuilds power by ORing the three values, so their item values must stay on
     * distinct bits.
     */
    MuiListInput lst_temppower;
    MuiListInput lst_chipstandby;
    MuiOnInput on_overlapRot;
    MuiOnInput on_scaler11Bit;
    MuiListInput lst_scaler11Bit;
    MuiOnInput on_overlapExp;
    MuiOnInput on_abSequence;
    MuiListInput lst_aoiMode;
    MuiListInput lst_monitor;
    MuiListInput lst_eData;
    MuiNumInput ni_blackLines;
    MuiNumInput ni_blankedLines;
    MuiNumInput ni_multDn;
    MuiNumInput ni_expDn;
    MuiNumInput ni_fpDn;
    MuiNumInput ni_multDnB;
    MuiNumInput ni_expDnB;
    MuiNumInput ni_fpDnB;
    MuiNumInput ni_exposureB;
    MuiNumInput ni_framePeriodB;
    /**
     * Each FPN toggle exists twice, and both copies edit the same anablackMode bits: value 1 for
     * the Auto labels, value 2 for the Freeze labels. getMuiInput reads only the pair that raised
     * the event, so an unchanged twin cannot overwrite a new value. setMuiInput writes both copies
     * so they stay in step.
     */
    MuiOnInput on_anaFpnCalAuto;
    MuiOnInput on_anaFpnCalAuto2;
    MuiOnInput on_anaFpnCalFreeze;
    MuiOnInput on_anaFpnCalFreeze2;
    /**
     * Two toggles edit useMultDn. The layout puts one on the exposure panel and one on the timer
     * panel, so each view of flp_panexp12 carries one. getMuiInput reads only the toggle that
     * changed.
     */
    MuiOnInput on_useMultDn1;
    MuiOnInput on_useMultDn2;
    MuiNumInput ni_fpnCalSamples;
    MuiOnInput on_blackLinesAuto;
    MuiNumInput ni_blackCalStatus;
    MuiOnInput on_power;
    /**
     * Analog gains offered while overlapped line readout is off. camUploadState writes the index
     * of the nearest entry as register bits (0→4, 1→24, 2→8, 3→16), and camDownloadState maps the
     * bits back. This list and analogGainZrotList must therefore keep four entries in the same
     * order.
     */
    double[] analogGainNrotList = {2.0, 2.52, 3.74, 6.34};
    /**
     * Gains offered while overlapRot is set; each entry is exactly half the matching
     * analogGainNrotList entry (2.0→1.0, 6.34→3.17). incAnalogGain and decAnalogGain tell the two
     * lists apart by comparing the gain constraint's minimum with this list's first entry.
     */
    double[] analogGainZrotList = {1.0, 1.26, 1.87, 3.17};
    /**
     * infoMinFramePeriod adds this after doubling the readout period; it is in the same time unit
     * as framePeriod.
     */
    final double frameOverheadTime = 0.05;
    /**
     * Info item number passed to queryInfoInt to load tempOffset0. querySensorTemp scales that
     * offset by 1/1000 and subtracts it from the raw temperature reading.
     */
    final byte DEV_INFO_TEMPDOPE = 8;
    /**
     * sendPage passes this value, together with sendPagePostDelay, to the superclass on every FPGA
     * page switch made through this class.
     */
    final int sendPageTimeout = 10000;
    final int sendPagePostDelay = 0;
    /**
     * Added to every frame period built from the mult and FP timers, and subtracted before a
     * requested period is turned into sensor cycles. camDownloadState adds the same offset, so
     * uploaded and downloaded periods agree.
     */
    final double fudgePeriod = 0.1895;
    /**
     * Exposure offset used instead of 0.0 only while macro exposure is on. It applies both when
     * setStateConstraints converts exposure to cycles and when camDownloadState rebuilds exposure
     * from the timers.
     */
    final double fudgeMacroExp = 0.1998;
    final double fudgeNormalExp = 0.0;
    final int mux_mode = 0;

    /**
     * Builds all controls, lays them out on cards and, unless flags has bit 0x2000 set, opens
     * the channel. Model defaults are forced into state before any control reads them.
     */
    public SiliconVideoNOIP1SN025KAControl(
            MuiInputee inputee, SiliconVideoNOIP1SN025KAState state,
            SerialControlParms parms,
            String name, String cameraName, SerialControl rs232,
            String initialCommands, int flags)
    {
        // After super returns, lst_dataMode, lst_subsample, gon_subbinning, the AOI inputs and the
        // other controls not created below are used as already built. This constructor only adds
        // their items, tips and layout.
        super(inputee, state, parms,
              name, cameraName, rs232, initialCommands, flags);

                this.cameraModel = cameraName;
                this.rs232 = rs232;

                // Runs before any control binds to state, so every initial value copied into a
                // RefIntVar or RefDblVar below comes from the model-adjusted state.
                state.fixForModel(cameraName);
                // The family is decided only by the camera name, and isSV is always the complement
                // of isNOIP. Later layout, constraint and timer code branches on these two flags.
                isNOIP = cameraName.indexOf("NOIP") >= 0;
                isSV = !isNOIP;

                // SV cameras always start with times converted to timers (useMultDn 0),
                // anablackMode 1, auto black lines with 3 black and 1 blanked line, and E-Data
                // off. These values must be set before the controls below copy state.
                if(isSV){
                                 state.useMultDn = 0;
                                 state.anablackMode = 1;
                                 state.blackLines = 3;
                                 state.blackLinesAuto = 1;
                                 state.blankedLines = 1;
                                 state.eData = 0;
                                }

                                /* Creates the views of all the variables which
                                can be edited to control the camera. */

                 MoiFrases frases = new MoiFrases(this.getClass());

                // 9600 and 115200 are the selectable rates. Because baud is assigned twice, the
                // port starts at 115200, with 8 data bits, no parity and no flow control.
                parms.setDeviceBaudRates(new int[] { 9600, 115200});
                parms.baud = 9600;
                parms.baud = 115200;
                parms.bits = 8;
                parms.parity = 'n';
                parms.stopbits = 10;
                parms.flow = 0;
                // The CameraNoVideo marker in initialCommands adds 16384 to the panel's option
                // flags. The same marker later puts the settings export and import buttons on the
                // Port card and builds the Capture Configuration card.
                pck_rs232parm = new RS232ParmPanel(this, parms, 0x3a3d
                        | (initialCommands.indexOf("CameraNoVideo") >= 0
                           ? 16384 : 0));
                // An SV camera is laid out with one AOI. Unless aoiMap already selects only AOI 0,
                // AOI 0 is reset to the full MAXWIDTH by MAXHEIGHT frame at 0,0. A/B sequencing
                // and the bottom-to-top scan are also forced off.
                if (isSV) {
                    if (state.aoiMap != 1) {
                        state.aoiMode = 0;
                        state.aoiMap = 1;
                        state.aoiTops[0] = state.aoiLefts[0] = 0;
                        state.aoiWidths[0] = state.MAXWIDTH;
                        state.aoiHeights[0] = state.MAXHEIGHT;
                    }
                    state.abSequence = 0;
                    state.scanDirection = IntX.CC('R', 'T');
                }
                // A zero clock would make every time-to-cycle conversion divide by zero, so 18.002
                // is supplied instead. infoSensorClkFreq returns this value, and callers multiply
                // it by 1e3 to count cycles per time unit.
                if (state.sensorClkFreq == 0.0)
                    state.sensorClkFreq = 18.002;

                // Shared tooltip texts reused by several controls below. The timer inputs get
                // tipDatasheet on NOIP cameras and tipInternal on SV cameras.
                String tipIdentification = "Identification, as reported by the camera.";
                String tipStatus = "Status, as reported by the camera.";
                String tipMode = "Adjustment of the camera's operating mode.";
                String tipAdvice = "For use upon advice of Technical Support.";
                String tipDatasheet = "See the On-Semi chip's data sheet for more information.";
                String tipInternal = "An internal camera parameter, of interest to Technical Support.";
                mesgFirmware1 = frases.ferror("Firmware update will require approximately {0} minutes; interrupting the update will leave some camera features disabled.");
                mesgFirmware2 = frases.ferror("Can't determine firmware destination for {0}.");
                mesgFirmware3 = frases.ferror("Continue?");

                // Display only: shows state.sensorID in hexadecimal. camDownloadID reads the value
                // from sensor register 0, setMuiInput pushes it here, and setMuiDisable keeps the
                // input inactive.
                ni_sensorID = new MuiNumInput(
                        this, frases,
                        isCamLink ? "Sensor Version" : "Sensor Version",
                        null, new RefIntVar(state.sensorID),
                        null, new MoiStrLong(16), null, MuiStyle.intWidth, false,
                        3);
                ni_sensorID.setTip(frases, "A sensor chip version ID code, of "
                                        + "interest to Technical Support.");
                ni_pixelClkFreq = new MuiNumInput(
                        this, frases, "Sensor Pixel Clock", null,
                        new RefDblVar(state.pixelClkFreq), null,
                        new MoiStrDblFreq(
                                102, 3, MuiStyle.intWidth,
                                1572864,
                                1048576,
                                1048576), null,
                        MuiStyle.intWidth, 3);
                // Address and data inputs for the Regs card. The address range 0..511 matches the
                // registers rawdump walks, and the data range covers the full 16-bit register
                // width, shown in hex.
                ni_rawadrs = new MuiNumInput(
                        this, frases, "Register Adrs", null, new RefIntVar(0),
                        new MoiConstraintLong(0L, 511L), new MoiStrLong(10),
                        new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
                ni_rawdata = new MuiNumInput(
                        this, frases, "Register Data", null, new RefIntVar(0),
                        new MoiConstraintLong(0L, 65535L), new MoiStrLong(16, 65535L, true), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
                txt_clConfig = new MuiTextAreaInput(
                        this, frases, "Capture Configuration",
                        new RefStringVar(""), 10, MuiStyle.intWidth * 5 / 2,
                        false, 2097187);
                txt_clConfig.setTip(frases, "Helpful information for "
                        + "configuring the capture card (frame grabber).");


                // The gain list is chosen from overlapRot at construction; setMuiConstraints
                // rebuilds both gain constraints and step lists from the other list when
                // overlapRot changes. The constraint spans the first to the last entry and is
                // given the entry count.
                double[] analogGainList = state.overlapRot != 0
                        ? analogGainZrotList : analogGainNrotList;
                ni_anagainrgb[0] = new MuiNumInput(
                        this, frases, "Analog Gain", null,
                        new RefDblVar(state.anagainrgb[0]),
                        new MoiConstraintDbl(
                                analogGainList[0],
                                analogGainList[analogGainList.length - 1],
                                'i', analogGainList.length), new MoiStrDbl(
                                102, 1, MuiStyle.intWidth),
                        new MoiIncDecDblList(analogGainList), MuiStyle.intWidth * 6/8,
                        -732889088);
                ni_anagainrgb[0].setUnits(frases, "x");
                ni_anagainrgb[1] = new MuiNumInput(
                        this, frases, "Analog Gain B", null,
                        new RefDblVar(state.anagainrgb[1]),
                        new MoiConstraintDbl(
                                analogGainList[0],
                                analogGainList[analogGainList.length - 1],
                                'i', analogGainList.length), new MoiStrDbl(
                                102, 1, MuiStyle.intWidth),
                        new MoiIncDecDblList(analogGainList), MuiStyle.intWidth * 6/8,
                        -732889088);
                ni_anagainrgb[1].setUnits(frases, "x");
                ni_anagainrgb[0].setTip(frases, "Increased gain allows "
                        +  "capturing dark scenes, but at the expense of "
                        + "slightly decreased image quality due to increased "
                        + "random noise.  Whenever possible, increase "
                        + "illumination or increase exposure instead of "
                        + "increasing gain.");
                ni_anagainrgb[1].setTip(frases, "Same as Analog Gain, for "
                        + "alternate images.");
                // Digital gain is bounded by IntX.fromFixedPoint of 1 and 0xFFF, with 7 as the
                // fixed-point argument. camUploadState uses the reverse conversion,
                // IntX.toFixedPoint with 7, for registers 0xCD and 0xEC. The B input below allows
                // 0 as its lower end.
                ni_diggainrgb[0] = new MuiNumInput(
                        this, frases, "Digital Gain", null,
                        new RefDblVar(state.diggainrgb[0]),
                        new MoiConstraintDbl(
                                IntX.fromFixedPoint(1, 7),
                                IntX.fromFixedPoint(0xFFF, 7), 'g'),
                        new MoiStrDbl(102, 3, MuiStyle.intWidth),
                        new MoiIncDecDbl(1.0), MuiStyle.intWidth * 6/8,
                        -732889088);
                ni_diggainrgb[1] = new MuiNumInput(
                        this, frases, "Digital Gain B", null,
                        new RefDblVar(state.diggainrgb[1]),
                        new MoiConstraintDbl(
                                IntX.fromFixedPoint(0, 7),
                                IntX.fromFixedPoint(0xFFF, 7), 'g'),
                        new MoiStrDbl(102, 3, MuiStyle.intWidth),
                        new MoiIncDecDbl(1.0), MuiStyle.intWidth * 6/8,
                        -732889088);
                ni_diggainrgb[0].setUnits(frases, "x");
                ni_diggainrgb[1].setUnits(frases, "x");
                ni_diggainrgb[0].setTip(frases, "Adjust the "
                        + "post A-D digital gain.");
                ni_diggainrgb[1].setTip(frases, "Same as Digital Gain, for " +
                        "alternate images.");
                // Item values are IntX.CC pairs. camUploadState compares eData with the same pairs
                // to choose Eblack, Egray or the blackfoot register writes; value 0 applies none
                // of them after DisableE.
                lst_eData = new MuiListInput(
                        this, new RefIntVar(state.eData), frases, "E-Data", MuiStyle.intWidth, true,
                        0);
                lst_eData.addItem(frases,  "Disabled", 0);
                lst_eData.addItem(frases,  "E-Black", IntX.CC('b', 0));
                lst_eData.addItem(frases,  "E-Grey", IntX.CC('g', 0));
                lst_eData.addItem(frases,  "E-Blackfoot", IntX.CC('b' , 'f'));
                lst_eData.fixVar();

                // A test value packs a mode in the low byte, which is written to register 0x90.
                // Bits 8-10 hold a shift and bit 11 an inversion flag, which camUploadState uses
                // to build the level registers. For example, 0x301 is mode 1 with shift 3, and
                // 0x901 is mode 1 with shift 1, inverted.
                lst_testData = new MuiListInput(
                        this, new RefIntVar(state.testData), frases, "Test Pattern", MuiStyle.intWidth, true, 0);
                lst_testData.addItem(frases,  "Disabled", 0);
                lst_testData.addItem(frases,  "Fixed Pattern #1", 0x001);
                lst_testData.addItem(frases,  "Fixed Pattern #2", 0x101);
                lst_testData.addItem(frases,  "Fixed Pattern #3", 0x201);
                lst_testData.addItem(frases,  "Fixed Pattern #4", 0x301);
                lst_testData.addItem(frases,  "Fixed Pattern #5", 0x401);
                lst_testData.addItem(frases,  "Fixed Pattern #6", 0x501);
                lst_testData.addItem(frases,  "Fixed Pattern #7", 0x601);
                lst_testData.addItem(frases,  "Fixed Pattern #8", 0x701);
                lst_testData.addItem(frases,  "Fixed Pattern #9", 0x801);
                lst_testData.addItem(frases,  "Fixed Pattern #10", 0x901);
                lst_testData.addItem(frases,  "Fixed Pattern #11", 0xA01);
                lst_testData.addItem(frases,  "Fixed Pattern #12", 0xB01);
                lst_testData.addItem(frases,  "Fixed Pattern #13", 0xC01);
                lst_testData.addItem(frases,  "Fixed Pattern #14", 0xD01);
                lst_testData.addItem(frases,  "Fixed Pattern #15", 0xE01);
                lst_testData.addItem(frases,  "Fixed Pattern #16", 0xF01);
                // PRBS (low nibble 5) and the sync variants (low byte 9) are offered only on NOIP.
                // camDownloadState keeps a value whose low nibble is 5 as read, and rebuilds the
                // other values from the level registers.
                if(isNOIP){
                lst_testData.addItem(frases,  "PRBS  Data", 0x005);
                lst_testData.addItem(frases,  "Fixed + Sync #1", 0x009);
                lst_testData.addItem(frases,  "Fixed + Sync #4", 0x309);
                lst_testData.addItem(frases,  "Fixed + Sync #8", 0x709);
                lst_testData.addItem(frases,  "Fixed + Sync #9", 0x809);
                lst_testData.addItem(frases,  "Fixed + Sync #12", 0xB09);
                lst_testData.addItem(frases,  "Fixed + Sync #16", 0xF09);
                }
                lst_testData.setTip(frases, "Generate synthetic test images.  "
                        + "If the test image can be captured and displayed, "
                        + "but real images are always black, check the "
                        + "exposure setting, the lens (iris) setting, and "
                        + "whether there is sufficient illumination.");

                // Bound to single bits of state.power so getMuiInput can OR them: 2 for the
                // temperature sensor, 4 for sensor mode. camUploadState writes the 2 bit to
                // register 0x60, and camDownloadState reads both bits back from registers 0x60 and
                // 0x20.
                lst_temppower = new MuiListInput(
                        this, new RefIntVar(state.power & 2),frases, "Temperature Sensor", MuiStyle.intWidth, true, 0);
                lst_temppower.addItem(frases, "Disabled", 0 );
                lst_temppower.addItem(frases, "Enabled", 2 );
                lst_temppower.fixVar();

                lst_chipstandby = new MuiListInput(
                        this, new RefIntVar(state.power & 4),frases, "Sensor Mode", MuiStyle.intWidth, true, 0);
                lst_chipstandby.addItem(frases, "Standby", 0 );
                lst_chipstandby.addItem(frases, "Normal", 4 );
                lst_chipstandby.fixVar();

                // Edits bit 0 of power; camClose powers the sensor down when this bit is clear.
                // muiAction handles changes to this control itself, and setMuiDisable leaves it
                // active even while the channel is closed.
                on_power = new MuiOnInput(
                        this, new RefIntVar(state.power & 1), -1,
                        1, frases, "Power Conservation Mode", null, false, true,
                        48);
                on_power.setTip(frases, "Optionally, put camera in low power "
                        + "mode when serial connection is closed. Restoring "
                        + "full operation requires 10 to 15 second delay.");

                // CC('R','T') and CC('R','B') differ only in the low byte. camUploadState toggles
                // bit 0x100 of register 0xC2 for the 'B' value, camDownloadState reads that bit
                // back, and buildConfigText derives the Bayer start from both bytes.
                lst_scanDirection = new MuiListInput(
                        this, new RefIntVar(state.scanDirection), frases, "Scan Direction" , MuiStyle.intWidth, true, 0 );
                lst_scanDirection.addItem(frases, "L-R/T-B", IntX.CC('R','T'));
                lst_scanDirection.addItem(frases, "L-R/B-T", IntX.CC('R','B'));
                lst_scanDirection.fixVar();


                // Data modes carry bits per pixel in the low byte and taps in the high byte, as
                // buildConfigText prints them: 520 = 0x208 is 8 bits on 2 taps, and 2058 = 0x80A
                // is 10 bits on 8 taps. setStateConstraints maps the modes to interfaceConfig 66,
                // 70 or 80, and camUploadState maps them to FPGA register values 3, 4, 0 and 1.
                lst_dataMode.addItem(frases, "8 bit 2 tap ? fps", 520);
                lst_dataMode.addItem(frases, "8 bit 8 tap ? fps", 2056);
                lst_dataMode.addItem(frases, "10 bit 2 tap ? fps", 522);
                lst_dataMode.addItem(frases, "10 bit 8 tap ? fps", 2058);
                lst_dataMode.fixVar();
                lst_dataMode.setTip(frases,
                        "Select the data mode and, indirectly, the maximum "
                        + "frame rate.  The 8 bit 8 tap option requires use of "
                        + "Camera Link's Full mode, the 10 bit 8 tap option "
                        + "require use of Camera Link's 80-Bit mode, which may "
                        + "not be supported by all frame grabbers.  The 8 bit "
                        + "2 tap and 10 bit 2 tap use Camera Link Base mode.");
                // Subsample values hold the vertical factor in the low byte and the horizontal
                // factor in the high byte, as buildConfigText divides them. 258 = 0x102 keeps the
                // full width and halves the height. 257 means no subsampling and sets no subsample
                // bits in camUploadState.
                lst_subsample.addItem(frases, "1\u00D72", 258);
                lst_subsample.addItem(frases, "2\u00D71", 513);
                lst_subsample.addItem(frases, "2\u00D72", 514);
                lst_subsample.fixVar();
                // Binning is stored as subbinning 257. setStateConstraints clears it for colour
                // sensors and resolves its clash with overlapped readout at a vertical factor of
                // 2. setMuiDisable greys the control out while subsample is 257.
                gon_subbinning.addItem(frases, "H & V Binning",
                        257, 257, true);
                gon_subbinning.setTip(frases, "If selected, the 'Subsampling' "
                        + "is actually implemented as binning. Binning is "
                        + "not available in Overlap Line Readout mode.",
                        257, 257);


                ni_exposure = new MuiNumInput(
                                this, frases, "Exposure", null,
                                new RefDblVar(state.exposure),
                                new MoiConstraintDblTime(0.0, 1.0E99, 'g'),
                                new MoiStrDblTime(
                                            102, 3, MuiStyle.intWidth,
                                            7, 2, 2),
                                new MoiIncDecDbl(1.0), MuiStyle.intWidth,
                                -732889088);
                // setExpConstraints gives the B exposure and B frame period the constraint objects
                // of the A inputs, and clamps their state values into that range.
                ni_exposureB = new MuiNumInput(
                                this, frases, "Exposure B", null,
                                new RefDblVar(state.exposureB),
                                new MoiConstraintDblTime(0.0, 1.0E99, 'g'),
                                new MoiStrDblTime(
                                            102, 3, MuiStyle.intWidth,
                                            7, 2, 2),
                                new MoiIncDecDbl(1.0),
                                MuiStyle.intWidth,
                                -732889088);

                ni_exposure.setTip(frases, "The exposure period (shutter "
                        + "speed).  Exposures larger than the minimum frame "
                        + "period will reduce the frame rate.  When using "
                        + "AC powered lighting, set to a multiple of half of "
                        + "the power line's period (i.e. a multiple of 8.3 "
                        + "msec in the U.S. and other locations using 60 Hz, "
                        + "10.0 msec in Europe and other locations using 50 "
                        + "Hz) to avoid uneven exposures.");
                ni_exposureB.setTip(frases, "Same as Exposure, for "
                        + "alternate images.");
                // Labelled Frame Rate but bound to framePeriod, which is a time.
                // setStateConstraints rebuilds it from the mult and FP timers, so an entered value
                // ends up as the nearest period the timers can express.
                ni_framePeriod = new MuiNumInput(
                                this, frases,
                                "Frame Rate", null, new RefDblVar(state.framePeriod),
                                new MoiConstraintDblTime(0.0, 1.0E99, 'g'),
                                new MoiStrDblTime(102,
                                        3, MuiStyle.intWidth,
                                        131075, 131072,
                                        2),
                                new MoiIncDecDbl(1.0), MuiStyle.intWidth,
                                -732889088);
                ni_framePeriodB = new MuiNumInput(
                                this, frases,
                                "Frame Rate B", null, new RefDblVar(state.framePeriodB),
                                new MoiConstraintDblTime(0.0, 1.0E99, 'g'),
                                new MoiStrDblTime(102,
                                        3, MuiStyle.intWidth,
                                        131075, 131072,
                                        2),
                                new MoiIncDecDbl(1.0),
                                MuiStyle.intWidth,
                                -732889088);
                ni_framePeriodB.setTip(frases, "Same as Frame Rate "
                        + "(i.e. frame period), for alternate images.");
                // Changing overlapRot swaps the analog gain list in setMuiConstraints.
                // setStateConstraints may revert it when binning with a vertical factor of 2 is
                // active. camUploadState writes it as the 4 and 8 bits of register 0xC0.
                on_overlapRot = new MuiOnInput(
                        this, new RefIntVar(state.overlapRot), -1,
                        1, frases, "Overlap Line Readout", true, true, 48);
                on_overlapRot.setTip(frases, "Overlapped line readout allows "
                        + "a faster frame rate and lower power consumption, "
                        + "but image data may have increased noise and "
                        + "benefit from post-capture pixel normalization.  "
                        + "Not available in Binning mode.");
                on_scaler11Bit = new MuiOnInput(
                        this, new RefIntVar(state.scaler11Bit), -1, 1,
                        frases, "2/3 Scaler", true, true,
                        48);
                on_scaler11Bit.setTip(frases, "Disabling the 2/3 scaler may "
                        + "reduce odd/even pixel non-uniformity; if "
                        + "disabled, the most significant 10 bits are used.)");
                // Shares state.scaler11Bit with on_scaler11Bit, but only this list is read in
                // getMuiInput and set in setMuiInput. camUploadState sets bit 0x800 of register
                // 0x81 when the value is 0.
                lst_scaler11Bit = new MuiListInput(
                                this, new RefIntVar(state.scaler11Bit), frases,
                                "2/3 Scaler", MuiStyle.intWidth, true,
                                0);
                lst_scaler11Bit.addItem(frases,  "Disabled", 0);
                lst_scaler11Bit.addItem(frases,  "Enabled", 1);
                lst_scaler11Bit.setTip(frases, "Disabling the 2/3 scaler may "
                                        + "reduce odd/even pixel non-uniformity; if disabled,"
                                        + " the most significant 10 bits are used.)");
                on_overlapExp = new MuiOnInput(
                        this, new RefIntVar(state.overlapExp), -1,
                        1, frases, "Overlap Frame Readout "
                        + "& Exposure", true, true, 48);
                // Values 1, 256 and 514 select a row of AOIs, a column, or a 2×2 grid;
                // setStateConstraints splits 514 into 514 >> 8 = 2 and 514 & 0xFF = 2 for
                // setNxNAoisConstraints. Mode 0 has no item here: the constructor sets it for SV
                // cameras, and setStateConstraints treats it as a single full-frame AOI.
                lst_aoiMode = new MuiListInput(
                        this, new RefIntVar(state.aoiMode), frases, "AOI Mode",
                        MuiStyle.intWidth / 2, true, 0);
                lst_aoiMode.addItem(frases, "H \u00D7 1", 1);
                lst_aoiMode.addItem(frases, "1 \u00D7 V", 256);
                lst_aoiMode.addItem(frases, "2 \u00D7 2", 514);
                lst_aoiMode.fixVar();
                lst_aoiMode.setTip(frases, "Supported are a horizontal row of "
                        + "AOIs of equal height, a vertical column of AOI's of "
                        + "equal width or a 2x2 grid of AOIs of equal height "
                        + "and width.");
                // SV cameras offer a strobe enable with value 2, and NOIP cameras monitor
                // selections 0..7. camUploadState shifts the value to bit 11 of register 0xC0, and
                // camDownloadState reads three bits back, so only values 0..7 round-trip.
                lst_monitor = new MuiListInput(
                        this, new RefIntVar(state.monitor), frases,
                        (isSV ? "Strobe"
                                  : "Monitor Pins"), MuiStyle.intWidth, true,
                        0);
                if(isSV){
                        lst_monitor.addItem(frases,  "Disabled",0);
                        lst_monitor.addItem(frases,  "Enabled", 2);
                        lst_monitor.setTip(frases,
                          "Enable the strobe output signal, " +
                          "which is concurrent with exposure.");
                     } else {
                        lst_monitor.addItem(frases, "#0 - 0/0/0", 0);
                        lst_monitor.addItem(frases, "#1 INT/ROT/DUM", 1);
                        lst_monitor.addItem(frases, "#2 INT/NA/NA", 2);
                        lst_monitor.addItem(frases, "#3 XRD/BLK/DUM", 3);
                        lst_monitor.addItem(frases, "#4 FRM/ROT/XRD", 4);
                        lst_monitor.addItem(frases, "#5 LN0/ROT/ROT", 5);
                        lst_monitor.addItem(frases, "#6 ROT/XRD/XRD", 6);
                        lst_monitor.addItem(frases, "#7 RDB/RD/RDD", 7);

                        lst_monitor.setTip(frases, tipDatasheet);
                        }
                        lst_monitor.fixVar();

                ni_blackLines = new MuiNumInput(
                        this, frases, "Black Lines", null,
                        new RefIntVar(state.blackLines),
                        new MoiConstraintLong(1L, 0xFFL), new MoiStrLong(10),
                        new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
                ni_blackLines.setTip(frases, tipAdvice);
                // While this toggle is on, setStateConstraints recomputes blackLines from
                // blankedLines, fpnCalSamples and kernelSize, so a typed black-line count is
                // replaced.
                on_blackLinesAuto = new MuiOnInput(
                        this, new RefIntVar(state.blackLinesAuto), -1, 1, frases,
                        "Auto", "Auto Black Lines Auto", true, true,
                        48);
                on_blackLinesAuto.setTip(frases, tipAdvice);
                ni_blankedLines = new MuiNumInput(
                        this, frases, "Blanked Lines", null,
                        new RefIntVar(state.blankedLines),
                        new MoiConstraintLong(0L, 0x1FL), new MoiStrLong(10),
                        new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
                ni_blankedLines.setTip(frases, tipAdvice);
                // Raw sensor timers, each up to 0xFFFF; the family only changes the option flags.
                // setStateConstraints derives all six from exposure and frame period, except when
                // a NOIP camera has useMultDn set. In that case the times are derived from the
                // timers instead.
                ni_multDn = new MuiNumInput(
                            this, frases, "Mult Timer", null,
                            new RefIntVar(state.multDn),
                            new MoiConstraintLong(0L, 0xFFFFL), new MoiStrLong(10),
                            new MoiIncDecLong(1L), MuiStyle.intWidth,
                            isNOIP ? 4259840 : 8);

                ni_expDn = new MuiNumInput(
                            this, frases, "Exp Timer", null, new RefIntVar(state.expDn),
                            new MoiConstraintLong(0L, 0xFFFFL), new MoiStrLong(10),
                            new MoiIncDecLong(1L), MuiStyle.intWidth,
                            isNOIP ? 4259840 : 8);

                ni_fpDn = new MuiNumInput(
                            this, frases, "FP Timer", null, new RefIntVar(state.fpDn),
                            new MoiConstraintLong(0L, 0xFFFFL), new MoiStrLong(10),
                            new MoiIncDecLong(1L), MuiStyle.intWidth,
                            isNOIP ? 4259840 : 8);
                ni_multDnB = new MuiNumInput(
                            this, frases, "Mult Timer B", null,
                            new RefIntVar(state.multDnB),
                            new MoiConstraintLong(0L, 0xFFFFL), new MoiStrLong(10),
                            new MoiIncDecLong(1L), MuiStyle.intWidth,
                            isNOIP ? 4259840 : 8);
                ni_expDnB = new MuiNumInput(
                            this, frases, "Exp Timer B", null, new RefIntVar(state.expDnB),
                            new MoiConstraintLong(0L, 0xFFFFL), new MoiStrLong(10),
                            new MoiIncDecLong(1L), MuiStyle.intWidth,
                            isNOIP ? 4259840 : 8);
                ni_fpDnB = new MuiNumInput(
                            this, frases, "FP Timer B", null, new RefIntVar(state.fpDnB),
                            new MoiConstraintLong(0L, 0xFFFFL), new MoiStrLong(10),
                            new MoiIncDecLong(1L), MuiStyle.intWidth,
                            isNOIP ? 4259840 : 8);

                if (isNOIP) {
                ni_multDn.setTip(frases, tipDatasheet);
                ni_expDn.setTip(frases, tipDatasheet);
                ni_fpDn.setTip(frases, tipDatasheet);

                ni_multDnB.setTip(frases, tipDatasheet);
                ni_expDnB.setTip(frases, tipDatasheet);
                ni_fpDnB.setTip(frases, tipDatasheet);
                } else {
                ni_multDn.setTip(frases, tipInternal);
                ni_expDn.setTip(frases, tipInternal);
                ni_fpDn.setTip(frases, tipInternal);

                ni_multDnB.setTip(frases, tipInternal);
                ni_expDnB.setTip(frases, tipInternal);
                ni_fpDnB.setTip(frases, tipInternal);
                }

                // With A/B sequencing on, camUploadState also writes the B copies of AOIs, gains
                // and timers and sets bit 15 of register 0xC0. setMuiDisable enables the B inputs
                // only while it is on.
                on_abSequence = new MuiOnInput(
                        this, new RefIntVar(state.abSequence), -1, 1, frases,
                        "A/B Sequencing", true, true,
                        48);
                on_abSequence.setTip(frases, "Activate different exposure, "
                        + "gain, and other parameters for alternate images.");
                // Slot 1 of the import and export arrays handles .ini settings files. Slot 2 below
                // handles the .py register file, which camImportFile parses line by line.
                btn_exportFile[1] = new CameraControlPanel.ExportFileButton(
                        1, this, frases, "Export Settings", MuiStyle.intWidth,
                        32832,
                        'b', ".ini");
                btn_importFile[1] = new CameraControlPanel.ImportFileButton(
                        1, this, frases, "Import Settings", MuiStyle.intWidth,
                        32832,
                        'b', ".ini");
                btn_exportFile[1].setTip(frases,
                        "Save and reload camera settings.");
                btn_importFile[1].setTip(frases,
                        "Save and reload camera settings.");
                cnv_aoi = new SiliconVideoClass15CLControl.AoiCanvas(
                        state, true, true);
                ni_digblackrgb[0] = new MuiNumInput(
                        this, frases, "Digital Black Offset", null,
                        new RefIntVar(state.digblackrgb[0]),
                        new MoiConstraintLong(0L, 0xFFL),
                        new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth,
                        -1069481984);
                ni_digblackrgb[0].setTip(frases, "Adjust the pixel offset, "
                        + "or black level.");
                // The Auto toggle carries the 1 bit of anablackMode and the Freeze toggle the 2
                // bit, each set on its own. getMuiInput ORs the two values back into anablackMode.
                on_anaFpnCalAuto = new MuiOnInput(
                        this, new RefIntVar(state.anablackMode & 1),
                        -1, 1, frases, "Auto Column FPN Black Correction",
                        false, true, 48);
                on_anaFpnCalFreeze = new MuiOnInput(
                        this, new RefIntVar(state.anablackMode & 2),
                        -1, 2, frases, "Freeze Column FPN Column "
                        + "Black Correction", true, true,
                        48);
                on_anaFpnCalAuto2 = new MuiOnInput(
                        this, new RefIntVar(state.anablackMode & 1),
                        -1, 1, frases, "Column (FPN) Black Level Auto",
                        false, true, 48);
                on_anaFpnCalAuto2.setTip(frases, "Apply per-column black "
                        + "level (FPN) corrections; corrections are "
                        + "automatically determined and update with each image.");
                on_anaFpnCalFreeze2 = new MuiOnInput(
                        this, new RefIntVar(state.anablackMode & 2),
                        -1, 2, frases, "Freeze", "Freeze Auto Column "
                        + "(FPN) Black", true, true,
                        48);
                on_anaFpnCalFreeze2.setTip(frases, "Freeze the current per-"
                        + "column black level (FPN) corrections at their "
                        + "current values, so as not to change with each "
                        + "image.  New per-column corrections should be "
                        + "obtained when the sensor's temperature changes.");
                // The range ±0x1FE (±510) fits camUploadState's encoding, which puts the magnitude
                // shifted left by one into register 0x81 and the sign into bit 0x400.
                ni_anablackrgb[0] = new MuiNumInput(
                        this, frases, "All Column Black Level", null,
                        new RefIntVar(state.anablackrgb[0]),
                        new MoiConstraintLong(-0x1FEL, 0x1FEL),
                        new MoiStrLong(10), new MoiIncDecLong(1L),
                        MuiStyle.intWidth, -1069481984);
                ni_anablackrgb[0].setTip(frases, "With Column (FPN) Black "
                        + "Level Auto disabled, the black level (or offset) "
                        + "applied to all columns.  The single black level "
                        + "does not do FPN corrections.");
                // camUploadState stores ilog2a of this count in bits 8-10 of register 0x80, and
                // camDownloadState reads it back as 1 << n, so only powers of two from 1 to 128
                // round-trip. With auto black lines on, every kernelSize/2 samples cost one extra
                // black line.
                ni_fpnCalSamples = new MuiNumInput(
                        this, frases, "Column (FPN) Black Level Calib. "
                        + "Samples", null,
                        new RefIntVar(state.fpnCalSamples),
                        new MoiConstraintLongBit(1L, 0x80L),
                        new MoiStrLong(10), new MoiIncDecLongBit(1L), MuiStyle.intWidth,
                        -1069481952);
                ni_fpnCalSamples.setTip(frases, "Number of black samples used "
                        + "for Column (FPN) Black Level Auto. More samples "
                        + "provides a better FPN correction, but requires a "
                        + "larger number of Black Lines and thus a slightly "
                        + "slower video rate.");
                btn_maxaoi = new MuiButton(this, frases, "Max AOI", 64);
                on_useMultDn1 = new MuiOnInput(
                        this, new RefIntVar(state.useMultDn), -1, 1,
                        frases, "Use DN", "Use Mult/Exp/FP DN",
                        true, true, 48);
                on_useMultDn2 = new MuiOnInput(
                        this, new RefIntVar(state.useMultDn), -1, 1,
                        frases, "Use DN", "Use Mult/Exp/FP DN",
                        true, true, 48);
                // Loads .py register files: camImportFile sends each SENSORWRITE(address, data)
                // line straight to the sensor.
                btn_importFile[2] = new CameraControlPanel.ImportFileButton(
                        2, this, frases, "Load Register File", MuiStyle.intWidth,
                        32832,
                        'b', ".py");
                btn_importFile[2].setTip(frases,
                        "Load On-Semi Register Set file.");

                // Shows blackCalStatus as a 64-bit hex value, which camStatus assembles from four
                // 16-bit registers. The Update Status button below is created only for NOIP
                // cameras.
                ni_blackCalStatus = new MuiNumInput(
                            this, frases, "Black Cal. Error",
                            null, new RefLongVar(0L),
                            null, new MoiStrLong(16), null,
                            MuiStyle.intWidth, false, 3);

                            if (isNOIP) {
                                btn_camStatus[0] = new CameraControlPanel.CamStatusButton(
                                        0, this, frases, "Update Status",
                                        MuiStyle.intWidth, 64);
                                btn_camStatus[0].setTip(frases, tipStatus);
                                }
                btn_reset = new MuiButton(
                                this, frases, "Reset Camera", 0, 64);
            // This order matters. The controls are configured from state, their values are read
            // back into state, and the state is made consistent. Only then are the control
            // constraints computed from that consistent state.
            setMuiConfiguration(state, false);
            getMuiInput(state, null);
            setStateConstraints(null, state);
            setMuiConstraints(null, state);
            // Port card: serial parameters, control mode, logging, command export and the power
            // toggle, stacked in one column.
            panport = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(panport, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
            AwtX.gridBagAdd(panport, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
            AwtX.gridBagAdd(panport, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging);
            AwtX.gridBagAdd(panport, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands,
                    MuiStyle.getScaledVerticalInsets(25));
            AwtX.gridBagAdd(panport, 0, -1, 1, 1, GridBagConstraints.EAST, on_power,
                    MuiStyle.getScaledVerticalInsets(50));
            if (initialCommands.indexOf("CameraNoVideo") >= 0) {
                AwtX.gridBagAdd(panport, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportFile[1]);
                AwtX.gridBagAdd(panport, 0, -1, 1, 1, GridBagConstraints.EAST, btn_importFile[1]);
            }
            // Gain card: analog gain A, then digital gain with its scroll control, then the
            // NOIP-only FPN toggles and all-column black level, and finally the digital black
            // offset.
            MuiPanel gainPanel = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(gainPanel, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST,
                    ni_anagainrgb[0]);
            AwtX.gridBagAdd(gainPanel, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST,
                    ni_diggainrgb[0]);
            AwtX.gridBagAdd(gainPanel, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                    ni_diggainrgb[0].getScrollPot(), new Insets(0, 0, 0, 0));
            if (isNOIP) {
                AwtX.gridBagAdd(gainPanel, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST,
                        new MuiFlowPanel(on_anaFpnCalAuto2, on_anaFpnCalFreeze2));
                AwtX.gridBagAdd(gainPanel, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
                        ni_anablackrgb[0]);
            }
            AwtX.gridBagAdd(gainPanel, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST,
                    ni_digblackrgb[0]);
            MuiPanel timingPanel = new MuiPanel(new GridBagLayout());

            AwtX.gridBagAdd(timingPanel, 0, -1, 2, 1, GridBagConstraints.EAST, on_overlapRot);
            AwtX.gridBagAdd(timingPanel, 0, -1, 2, 1, GridBagConstraints.EAST, on_macroExposure);

            // Data card: data mode, test pattern and subsampling for both families; E-Data and
            // scan direction are shown only for NOIP cameras.
            MuiPanel dataPanel = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(dataPanel, 0, -1, 2, 1, GridBagConstraints.EAST, lst_dataMode);
            AwtX.gridBagAdd(dataPanel, 0, -1, 2, 1, GridBagConstraints.EAST, lst_testData);
            if (isNOIP)
                AwtX.gridBagAdd(dataPanel, 0, -1, 2, 1, GridBagConstraints.EAST, lst_eData);
            if (isNOIP)
                AwtX.gridBagAdd(dataPanel, 0, -1, 2, 1, GridBagConstraints.EAST, lst_scanDirection);
            AwtX.gridBagAdd(dataPanel, 0, -1, 2, 1, GridBagConstraints.EAST, lst_subsample);
            AwtX.gridBagAdd(dataPanel, 0, -1, 2, 1, GridBagConstraints.EAST, gon_subbinning);
            MuiPanel abPanel = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(abPanel, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, on_abSequence);
            AwtX.gridBagAdd(abPanel, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST,
                    ni_anagainrgb[1]);
            AwtX.gridBagAdd(abPanel, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST,
                    ni_diggainrgb[1]);
            // SV cameras put the B frame period and exposure directly on the A/B panel. NOIP
            // cameras wrap them in a flip alongside the B timer panel. The A/B card itself is
            // added only for NOIP cameras.
            if (isSV) {
                AwtX.gridBagAdd(abPanel, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                        ni_framePeriodB);
                AwtX.gridBagAdd(abPanel, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                        ni_exposureB, new Insets(0, 0, 0, 0));
            } else {
                MuiPanel abTimingPanel = new MuiPanel(new GridBagLayout());
                AwtX.gridBagAdd(abTimingPanel, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                        ni_framePeriodB);
                AwtX.gridBagAdd(abTimingPanel, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                        ni_exposureB, new Insets(0, 0, 0, 0));
                MuiPanel abDnPanel = new MuiPanel(new GridBagLayout());
                AwtX.gridBagAdd(abDnPanel, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST,
                        ni_multDnB);
                AwtX.gridBagAdd(abDnPanel, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST,
                        ni_expDnB);
                AwtX.gridBagAdd(abDnPanel, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST,
                        ni_fpDnB);
                // Key 's' shows the B time inputs and key 'n' the B timers. setMuiDisable picks
                // the key from useMultDn, as it does for flp_panexp12.
                flp_panexpB12 = new MuiFlip();
                flp_panexpB12.addFlip('s', abTimingPanel);
                flp_panexpB12.addFlip('n', abDnPanel);
                AwtX.gridBagAdd(abPanel, 0, -1, 2, 1, 2.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                        flp_panexpB12);
            }
            MuiPanel aoiPanel = new MuiPanel(new GridBagLayout());
            MuiPanel aoiGridPanel = new MuiPanel(new GridBagLayout());
            if (isNOIP) {
                AwtX.gridBagAdd(aoiPanel, 0, -1, 2, 1, GridBagConstraints.CENTER, lst_aoiMode);
            }
            AwtX.gridBagAdd(aoiPanel, 2, -1, 1, 1, GridBagConstraints.EAST, btn_maxaoi);
            // NOIP cameras get one row per AOI: map toggle, left, width, top and height. SV
            // cameras show only AOI 0's four fields and leave the loop after the first pass.
            for (int a = 0; a < ni_aoiTops.length; a++) {
                if(!isSV){
                                AwtX.gridBagAdd(aoiGridPanel, 0, a, 1, 1, GridBagConstraints.EAST,
                                        gon_aoiMap.getComponent1(1 << a, 1 << a));
                                AwtX.gridBagAdd(aoiGridPanel, 1, a, 1, 1, GridBagConstraints.EAST,
                                        ni_aoiLefts[a]);
                                AwtX.gridBagAdd(aoiGridPanel, 2, a, 1, 1, GridBagConstraints.EAST,
                                        ni_aoiWidths[a]);
                                AwtX.gridBagAdd(aoiGridPanel, 3, a, 1, 1, GridBagConstraints.EAST,
                                        ni_aoiTops[a]);
                                AwtX.gridBagAdd(aoiGridPanel, 4, a, 1, 1, GridBagConstraints.EAST,
                                        ni_aoiHeights[a]);
                } else {
                    AwtX.gridBagAdd(aoiGridPanel, 1, -1, 1, 2, GridBagConstraints.EAST,
                           ni_aoiLefts[a]);
                    AwtX.gridBagAdd(aoiGridPanel, 2, -1, 1, 2, GridBagConstraints.EAST,
                           ni_aoiTops[a]);
                    AwtX.gridBagAdd(aoiGridPanel, 1, -1, 1, 2, GridBagConstraints.EAST,
                           ni_aoiWidths[a]);
                    AwtX.gridBagAdd(aoiGridPanel, 2, -1, 1, 2, GridBagConstraints.EAST,
                           ni_aoiHeights[a]);
                    break;
                }
            }
            MuiPanel aoiCanvasPanel = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(aoiCanvasPanel, 0, -1, 2, 2, GridBagConstraints.CENTER, cnv_aoi,
                    MuiStyle.getScaledVerticalInsets(50));
            // The keys match the ones setMuiDisable chooses: 'c' in continuous video mode, 's'
            // otherwise, and ' ' during macro exposure.
            flp_frameperiod = new MuiFlip();
            flp_frameperiod.addFlip('c',
                    new MuiFlowPanel(2, 0, 0, on_frameRateMax, ni_framePeriod));
            flp_frameperiod.addFlip('s', new MuiPanel());
            flp_frameperiod.addFlip(' ', new MuiPanel());
            MuiPanel exposurePanel = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(exposurePanel, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                    flp_frameperiod);
            AwtX.gridBagAdd(exposurePanel, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                    ni_exposure, new Insets(0, 0, 0, 0));
            AwtX.gridBagAdd(exposurePanel, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                    ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));
            // Only SV cameras get the 50 and 60 multiple toggles under the exposure scroll
            // control.
            if(isSV)
            	AwtX.gridBagAdd(exposurePanel, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE,
                    new MuiFlowPanel(1, 0, 0, on_expMult50, on_expMult60),
                       new Insets(0, 0, 0, 0));
            // NOIP timer panel. Both the time view and this timer view of flp_panexp12 carry a
            // useMultDn toggle, so the view can be switched back from either.
            MuiPanel dnPanel = new MuiPanel(new GridBagLayout());
            if (isNOIP) {
                AwtX.gridBagAdd(dnPanel, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_multDn);
                AwtX.gridBagAdd(dnPanel, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_expDn);
                AwtX.gridBagAdd(dnPanel, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_fpDn);
                AwtX.gridBagAdd(exposurePanel, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTHEAST,
                        on_useMultDn1);
                AwtX.gridBagAdd(dnPanel, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTHEAST,
                        on_useMultDn2);
            }
            // Regs card: raw address and data inputs, plus read, write, auto read/write, dump and
            // register-file buttons.
            panregs = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(panregs, 0, -1, 4, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_rawadrs);
            AwtX.gridBagAdd(panregs, 0, -1, 4, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_rawdata);
            MuiPanel regButtonPanel = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(regButtonPanel, 0, -1, 3, 1, 1.0, 0.0, GridBagConstraints.EAST,
                    btn_rawread, MuiStyle.getScaledVerticalInsets());
            AwtX.gridBagAdd(regButtonPanel, 3, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
                    on_autoReadReg, MuiStyle.getScaledVerticalInsets());
            AwtX.gridBagAdd(regButtonPanel, 0, -1, 3, 1, 1.0, 0.0, GridBagConstraints.EAST,
                    btn_rawwrite);
            AwtX.gridBagAdd(regButtonPanel, 3, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
                    on_autoRiteReg);
            AwtX.gridBagAdd(regButtonPanel, 0, -1, 3, 1, 1.0, 0.0, GridBagConstraints.EAST,
                    btn_rawdump, MuiStyle.getScaledVerticalInsets());
            AwtX.gridBagAdd(regButtonPanel, 0, -1, 3, 1, 1.0, 0.0, GridBagConstraints.EAST,
                    btn_importFile[2]);

            AwtX.gridBagAdd(panregs, 0, -1, 4, 3, 1.0, 0.0, GridBagConstraints.EAST, regButtonPanel);
            MuiPanel miscPanel = new MuiPanel(new GridBagLayout());
            // The temperature sensor and monitor/strobe rows are placed for both families.
            if (true | isNOIP){
                AwtX.gridBagAdd(miscPanel, 0, -1, 2, 1, GridBagConstraints.EAST, lst_temppower);
                AwtX.gridBagAdd(miscPanel, 0, -1, 2, 1, GridBagConstraints.EAST, lst_monitor);
                }
            // NOIP-only rows: black lines with its Auto toggle beside it in row 2, then blanked
            // lines, FPN calibration samples and, below the scaler, the reset button.
            if (isNOIP) {
                AwtX.gridBagAdd(miscPanel, 1, 2, 1, 1, GridBagConstraints.EAST, ni_blackLines);
                AwtX.gridBagAdd(miscPanel, 0, 2, 1, 1, GridBagConstraints.EAST, on_blackLinesAuto);
                AwtX.gridBagAdd(miscPanel, 0, -1, 2, 1, GridBagConstraints.EAST, ni_blankedLines);
                AwtX.gridBagAdd(miscPanel, 0, -1, 2, 1, GridBagConstraints.EAST, ni_fpnCalSamples,
                        MuiStyle.getScaledVerticalInsets(100));
            }
            AwtX.gridBagAdd(miscPanel, 0, -1, 2, 1, GridBagConstraints.EAST, lst_scaler11Bit);
            if (isNOIP)
            AwtX.gridBagAdd(miscPanel, 0, -1, 2, 1, GridBagConstraints.EAST, btn_reset,
                    MuiStyle.getScaledVerticalInsets(50));
            pantest = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(pantest, 0, -1, 2, 1, GridBagConstraints.EAST, lst_test);
            AwtX.gridBagAdd(pantest, 0, -1, 2, 1, GridBagConstraints.EAST, btn_camCommand[15]);
            // Info card: identity strings, sensor ID, clock frequencies, FPGA information and
            // status, temperature, and the NOIP-only black calibration error.
            paninfo = new MuiPanel(new GridBagLayout());
            MuiPanel clPanel = null;
            AwtX.gridBagAdd(paninfo, 0, -1, 2, 1, GridBagConstraints.EAST, txt_infoName,
                    MuiStyle.getScaledVerticalInsets(50));
            AwtX.gridBagAdd(paninfo, 0, -1, 2, 1, GridBagConstraints.EAST, txt_infoVersion);
            AwtX.gridBagAdd(paninfo, 0, -1, 2, 1, GridBagConstraints.EAST, txt_infoSerial);
            AwtX.gridBagAdd(paninfo, 0, -1, 2, 1, GridBagConstraints.EAST, txt_infoSensorSerial);
            AwtX.gridBagAdd(paninfo, 0, -1, 2, 1, GridBagConstraints.EAST, txt_infoFpgaVersion);
            AwtX.gridBagAdd(paninfo, 0, -1, 2, 1, GridBagConstraints.EAST, ni_sensorID);
            AwtX.gridBagAdd(paninfo, 0, -1, 2, 1, GridBagConstraints.EAST, ni_pixelClkFreq);
            AwtX.gridBagAdd(paninfo, 0, -1, 2, 1, GridBagConstraints.EAST, ni_sensorClkFreq);
            AwtX.gridBagAdd(paninfo, 0, -1, 2, 1, GridBagConstraints.EAST, ni_camLinkClkFreq);
            AwtX.gridBagAdd(paninfo, 0, -1, 2, 1, GridBagConstraints.EAST, txt_infoFpgaInfo,
                    MuiStyle.getScaledVerticalInsets(50));
            AwtX.gridBagAdd(paninfo, 0, -1, 2, 1, GridBagConstraints.EAST, txt_infoFpgaStat);
            AwtX.gridBagAdd(paninfo, 0, -1, 2, 1, GridBagConstraints.EAST, ni_sensorTemp);
            if (isNOIP)
            AwtX.gridBagAdd(paninfo, 0, -1, 2, 1, GridBagConstraints.EAST, ni_blackCalStatus);
            AwtX.gridBagAdd(paninfo, 0, -1, 2, 1, GridBagConstraints.EAST, btn_camCommand[0]);
            AwtX.gridBagAdd(paninfo, 0, -1, 2, 1, GridBagConstraints.EAST, btn_camStatus[0]);
            // The capture-configuration panel exists only with CameraNoVideo. Otherwise clPanel
            // stays null, which selects the single Info card below.
            if (initialCommands.indexOf("CameraNoVideo") >= 0) {
                clPanel = new MuiPanel(new GridBagLayout());
                AwtX.gridBagAdd(clPanel, 0, -1, 2, 8, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, txt_clConfig);
            }

            MuiPanel uploadPanel = new MuiPanel(new GridBagLayout());
            // Card names are compared in setMuiDisable and showAndTell (Port, Gain, AOI, LUT), so
            // renaming a card must be mirrored there.
            this.card = new MuiCard(this, 589824);
            this.card.addCard(frases, "Port","CamPort","Communication", panport);
            this.card.addCard(frases, "Gain", "CamGain", "Gain & Black Level", gainPanel);
            this.card.addCard(frases, "Timing", "CamTiming", "Timing", timingPanel);
            this.card.addCard(frases, "Data", "CamData", "Data", dataPanel);
            this.card.addCard(frases, "Misc", "CamMisc", "Miscellaneous", miscPanel);
            this.card.addCard(frases, "AOI", "CamAOI", "Area of Interest",
                    new MuiBorderPanel(aoiPanel, null,
                            new MuiScrollPanel(aoiGridPanel, 0, 3),
                            null, null));
            if (isNOIP)
            this.card.addCard(frases,"A/B", "CamAB","A/B Sequence", abPanel);
            // With a capture-configuration panel, Info becomes a nested card holding the camera
            // information and the CLCC text.
            if (clPanel != null) {
                MuiCard card = new MuiCard(917504);
                card.addCard(frases, "Camera", "CamInfoCamera",
                        new MuiScrollPanel(paninfo, 0, 3),
                        "Camera Information");
                card.addCard(frases, "CLCC", "CamInfoCLCC", clPanel,
                        "Camera Link Capture Configuration");
                this.card.addCard(frases,  "Info", "CamInfo", card);
            } else {
                this.card.addCard(frases, "Info", "CamInfo",
                        new MuiScrollPanel(paninfo, 0, 3),
                        "Information");
            }
            // The Regs and Test cards appear for NOIP cameras or when initialCommands contains
            // EpixMode. SensorPeekPoke adds the Regs card as well.
            if (isNOIP || initialCommands.indexOf("EpixMode") >= 0) {
                        this.card.addCard(frases, "Regs", "CamRegs",
                                "Sensor Registers", panregs);
                        this.card.addCard(frases, "Test", "CamTest",
                                "Diagnostics", pantest);
                        }
                        if (initialCommands.indexOf("SensorPeekPoke") >= 0) {
                                this.card.addCard(frases, "Regs", "CamRegs",
                                        "Sensor Registers", panregs);
                                }
                        // The Upload card gets an empty panel.
                        this.card.addCard(frases, "Upload", null, null, uploadPanel,
                                null);
            if (isNOIP) {
             flp_panexp12 = new MuiFlip();
             flp_panexp12.addFlip('s', exposurePanel);
             flp_panexp12.addFlip('n', dnPanel);
             }
             // Keys are 0 (empty, used under the Port card), 'e' (the exposure box) and 'a' (the
             // AOI canvas); setMuiDisable picks one from the current card name. NOIP cameras wrap
             // their exposure area in flp_panexp12.
             flp_panexp = new MuiFlip();
             flp_panexp.addFlip(0, new MuiPanel());

             if(isNOIP)
             flp_panexp.addFlip('e', new MuiBox1(
                  frases, "Exposure & Rate", flp_panexp12,
                    3407872, 0.5));
             else
             flp_panexp.addFlip('e', new MuiBox1(frases, "Exposure & Rate", exposurePanel, 3407872, 0.5));


             flp_panexp.addFlip('a', aoiCanvasPanel);
             // Cards go at the top and the flip in the centre. The status panel goes at the
             // bottom, together with the tips button when one exists.
             swingSetLayout( new BorderLayout());
            swingAdd(BorderLayout.NORTH, this.card);
            swingAdd(BorderLayout.CENTER, flp_panexp);
             if (btn_tips != null)
                swingAdd(BorderLayout.SOUTH, new MuiBox1(
                        new MuiBorderPanel(null, null, pan_status, btn_tips, null),
                        3407872));
            else
                swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status,
                        3407872));

             // With bit 0x2000 of flags set, the channel is not opened here.
             if ((flags & NOSHOWANDTELL) == 0)
                showAndTell();


     }

       @Override
       public void showAndTell()
       {
            // Enablement is set from the not-yet-open channel first, then the channel is opened.
            // If it opened (or is offline) while the Port card is showing, the view moves to the
            // Gain card and the exposure area. An IllegalArgumentException from the card lookup is
            // ignored.
            setMuiDisable(state);
            openChannel();
            try {
                if (isChannelOpenOrOffline()
                        && card.getCurrentCardName().equals("Port")) {
                    card.setCard("Gain");
                    flp_panexp.setFlip('e');
                }
            } catch (IllegalArgumentException ex) {
                // Ignored.
            }
        }

         /**
         * harvestCameraSettings collects the camera settings shown in the
         * GUI panels.
         *
         * @param rs string builder of commands.
         * @param params position in string builder.
         */
        @Override
        protected void harvestCameraSettings(RefString rs, Object[] params) {
            // These components are left out of the harvested settings: the 50/60 and macro
            // toggles, the Port card and the Regs card.
            Component[] exclude = {
                on_expMult50,
                on_expMult60,
                on_macroExposure,
                panport,
                panregs,
            };
            snapSettings(rs, params, flp_panexp, exclude);
            try {
                // The loop has no bound. It ends only when getCardComponent throws
                // IllegalArgumentException, which is expected once tab passes the last card.
                for (int tab = 0; true; tab++)
                    snapSettings(rs, params, card.getCardComponent(tab),
                                 exclude);
            } catch (IllegalArgumentException ex) {
                ;
            }
        }

        /* setMuiDisable() sets mui components enable/disable
        and in/out/edit/disable viseability. */

       @Override
       protected void setMuiDisable(CameraState state) {

                  SiliconVideoNOIP1SN025KAState tmpState =
                         (SiliconVideoNOIP1SN025KAState) state;
                  // chanOnOff is true when the channel is open or offline, and most inputs below
                  // are active only then.
                  boolean chanOnOff = isChannelOpenOrOffline();
                  isChannelOpen();

                // Superclass controls are handled first; the block below then sets this class's
                // own controls.
                super.setMuiDisable(tmpState);

                 // ni_sensorID is null until the constructor builds this class's controls. Any
                 // earlier call therefore updates only the superclass controls and the flips
                 // below.
                 if (ni_sensorID != null) {
                  btn_importFile[2].setActive(chanOnOff, 0);
                  btn_importFile[1].setActive(chanOnOff, 0);
                  btn_exportFile[1].setActive(chanOnOff, 0);
                  ni_sensorID.setActive(false, (chanOnOff ? 3 : 0));
                  ni_blackCalStatus.setActive(false, (chanOnOff ? 3 : 0));

                  ni_anagainrgb[0].setActive(chanOnOff, 0);
                  ni_diggainrgb[0].setActive(chanOnOff, 0);
                  // The B gains, B timers and B exposure stay inactive unless abSequence is set.
                  ni_anagainrgb[1].setActive((chanOnOff && tmpState.abSequence != 0), 0);
                  ni_diggainrgb[1].setActive((chanOnOff && tmpState.abSequence != 0), 0);
                  lst_testData.setActive(chanOnOff, 0);
                  lst_eData.setActive(chanOnOff, 0);
                  lst_temppower.setActive(chanOnOff, 0);
                  lst_chipstandby.setActive(chanOnOff, 0);
                  on_power.setActive(true, 0);
                  lst_monitor.setActive(chanOnOff, 0);
                  lst_aoiMode.setActive(chanOnOff, 0);
                  btn_maxaoi.setActive(chanOnOff, 0);
                  ni_blackLines.setActive(chanOnOff, 0);
                  on_blackLinesAuto.setActive(chanOnOff, 0);
                  ni_blankedLines.setActive(chanOnOff, 0);
                  on_overlapRot.setActive(chanOnOff, 0);
                  lst_scaler11Bit.setActive(chanOnOff, 0);
                  on_overlapExp.setActive(chanOnOff, 0);
                  on_abSequence.setActive(chanOnOff, 0);
                  on_anaFpnCalAuto.setActive(chanOnOff, 0);
                  on_anaFpnCalAuto2.setActive(chanOnOff, 0);
                  // Freeze is offered only while the 1 bit of anablackMode is clear. The
                  // all-column level is offered only while that bit is set, and the FPN sample
                  // count only while it is clear.
                  on_anaFpnCalFreeze.setActive(chanOnOff
                          && ((tmpState.anablackMode & 1) == 0), 0);
                  on_anaFpnCalFreeze2.setActive(chanOnOff
                          && ((tmpState.anablackMode & 1) == 0), 0);
                  on_useMultDn1.setActive(chanOnOff, 0);
                  on_useMultDn2.setActive(chanOnOff, 0);
                  ni_anablackrgb[0].setActive(chanOnOff
                          && ((tmpState.anablackMode & 1) == 1), 0);
                  ni_fpnCalSamples.setActive(chanOnOff
                          && ((tmpState.anablackMode & 1) != 1), 0);
                  ni_digblackrgb[0].setActive(chanOnOff, 0);
                  // Binning is offered only while a subsample factor is active, that is when
                  // subsample is not 257.
                  gon_subbinning.setActive(chanOnOff
                          && tmpState.subsample != 257, 0);



                  // In modes 1 (row), 256 (column) and 0 (single) the map toggles are usable, and
                  // each AOI's fields are active only if its bit is set in aoiMap. In a row, only
                  // AOI 0's top and height are editable; in a column, only AOI 0's width.
                  if (tmpState.aoiMode == 1
                          || tmpState.aoiMode == 256
                          || tmpState.aoiMode == 0) {
                          gon_aoiMap.setActive(chanOnOff, 0);
                   for (int a = 0; a < ni_aoiHeights.length; a++) {

                    ni_aoiLefts[a].setActive(chanOnOff
                            && ((tmpState.aoiMap & (1 << a)) != 0), 0);

                        ni_aoiTops[a].setActive(chanOnOff
                            && ((tmpState.aoiMap & (1 << a)) != 0)
                            && (a <= 0 || tmpState.aoiMode != 1),
                                    0);

                         ni_aoiHeights[a].setActive(chanOnOff
                            && ((tmpState.aoiMap & (1 << a)) != 0)
                            && (a <= 0 || tmpState.aoiMode != 1),
                            (chanOnOff && (tmpState.aoiMap & (1 << a)) != 0
                                    ? 4
                                    : 0));
                         ni_aoiWidths[a].setActive(chanOnOff
                            && ((tmpState.aoiMap & (1 << a)) != 0)
                            && (a <= 0 || tmpState.aoiMode != 256),
                            (chanOnOff && (tmpState.aoiMap & (1 << a)) != 0
                                    ? 4
                                    : 0));

                      }
                    }

                    // In the 2×2 grid the map toggles are read-only. Tops and heights are editable
                    // only for AOIs 0 and 2, and widths only for AOIs 0 and 1. This matches the
                    // Max AOI layout, where AOI 1 sits right of AOI 0 and AOI 2 below it.
                    if (tmpState.aoiMode == 514) {
                          gon_aoiMap.setActive(false, (chanOnOff ? 3 : 0));
                      for (int a = 0; a < ni_aoiHeights.length; a++) {
                        ni_aoiLefts[a].setActive(chanOnOff
                                    && ((tmpState.aoiMap & (1 << a)) != 0), 0);

                        ni_aoiTops[a].setActive(chanOnOff
                                    && ((tmpState.aoiMap & (1 << a)) != 0)
                                    && (a == 0 || a == 2),
                                    (chanOnOff && (tmpState.aoiMap & (1 << a)) != 0
                                            ? 4
                                            : 0));
                        ni_aoiHeights[a].setActive(chanOnOff
                                    && ((tmpState.aoiMap & (1 << a)) != 0)
                                    && (a == 0 || a == 2),
                                    (chanOnOff && (tmpState.aoiMap & (1 << a)) != 0
                                            ? 4
                                            : 0));

                        ni_aoiWidths[a].setActive(chanOnOff
                                    && ((tmpState.aoiMap & (1 << a)) != 0)
                                    && (a == 0 || a == 1),
                                    (chanOnOff && (tmpState.aoiMap & (1 << a)) != 0
                                            ? 4
                                            : 0));
                      }
                  }

                         // Timer inputs are editable only on NOIP cameras with the channel open;
                         // the B timers also need abSequence.
                         ni_multDn.setActive(chanOnOff && isNOIP,
                                     (chanOnOff ? 4 : 0));

                       ni_expDn.setActive(chanOnOff && isNOIP,
                                     (chanOnOff ? 4 : 0));

                        ni_fpDn.setActive(chanOnOff && isNOIP,
                                     (chanOnOff ? 4 : 0));

                  ni_multDnB.setActive((chanOnOff && isNOIP) && tmpState.abSequence != 0, 0);
                  ni_expDnB.setActive((chanOnOff && isNOIP) && tmpState.abSequence != 0, 0);
                  ni_fpDnB.setActive((chanOnOff && isNOIP) && tmpState.abSequence != 0, 0);
                  ni_exposureB.setActive(chanOnOff && tmpState.abSequence != 0, 0);
                  // The B frame period is editable only in continuous video mode ('c'), with the
                  // max frame rate toggle off and A/B sequencing on.
                  ni_framePeriodB.setActive(
                          (chanOnOff
                            && tmpState.videoMode == 'c'
                            && tmpState.frameRateMax == 0) && tmpState.abSequence != 0,
                          (chanOnOff ? 4 : 0));
                   btn_reset.setActive(chanOnOff, 0);

              }
                 // The lower area follows the visible card: nothing under Port, the 'l' view under
                 // LUT, the AOI canvas under AOI, and the exposure box under any other card. An
                 // IllegalArgumentException from these calls is ignored.
                 try {
                     if (card.getCurrentCardName().equals("Port"))
                    flp_panexp.setFlip(0);
                    else if (card.getCurrentCardName().equals("LUT"))
                        flp_panexp.setFlip('l');
                    else if (card.getCurrentCardName().equals("AOI"))
                        flp_panexp.setFlip('a');
                    else
                    flp_panexp.setFlip('e');
                } catch (IllegalArgumentException ex) {
                    ;
                }
                try {
                // Macro exposure hides the frame period input; otherwise it appears only in
                // continuous video mode.
                if (tmpState.macroExposure != 0)
                   flp_frameperiod.setFlip(' ');
                else
                    flp_frameperiod.setFlip(
                       tmpState.videoMode == 'c'
                       ? 'c' : 's');
                } catch (IllegalArgumentException ex) {
                    ;
                }
                try {

                    // useMultDn 1 shows the raw timer panels and any other value the time-based
                    // panels, on both the A and B areas when they exist.
                    if (flp_panexp12 != null)
                        flp_panexp12.setFlip(tmpState.useMultDn == 1
                                ? 'n' : 's');
                    if (flp_panexpB12 != null)
                        flp_panexpB12.setFlip(tmpState.useMultDn == 1
                                ? 'n' : 's');
                            }
                catch (IllegalArgumentException ex) {
                    ;
                }


       }

         /* getMuiInput() copies the Mui edit values into the state record. */
         @Override
         protected void getMuiInput(CameraState state, Object src)
        {
            // src is the control that changed, or null to read every control.
            SiliconVideoNOIP1SN025KAState tmpState =
                 (SiliconVideoNOIP1SN025KAState) state;

            // Same guard as in setMuiDisable: before this class's controls exist, only the
            // superclass reads its inputs.
            if (ni_sensorID != null) {

                tmpState.testData = lst_testData.getTheVar().get();
                tmpState.eData = lst_eData.getTheVar().get();
                // power is the OR of the three one-bit controls. For example, temperature sensor
                // on, conservation off and sensor mode Normal give 2 | 0 | 4 = 6.
                tmpState.power = lst_temppower.getTheVar().get()
                    | on_power.getTheVar().get()
                    | lst_chipstandby.getTheVar().get();
                tmpState.monitor = lst_monitor.getTheVar().get();
                tmpState.aoiMode = lst_aoiMode.getTheVar().get();
                tmpState.overlapRot = on_overlapRot.getTheVar().get();
                tmpState.scaler11Bit = lst_scaler11Bit.getTheVar().get();
                tmpState.overlapExp = on_overlapExp.getTheVar().get();
                tmpState.abSequence = on_abSequence.getTheVar().get();
                tmpState.blackLinesAuto = on_blackLinesAuto.getTheVar().get();
                 // AOI values are copied element by element. The loop assumes all four input
                 // arrays are as long as ni_aoiHeights.
                 for (int a = 0; a < ni_aoiHeights.length; a++) {
                    tmpState.aoiTops[a] = ((RefInt)ni_aoiTops[a].getTheVar()).get();
                    tmpState.aoiHeights[a] = ((RefInt)ni_aoiHeights[a].getTheVar()).get();
                    tmpState.aoiLefts[a] = ((RefInt)ni_aoiLefts[a].getTheVar()).get();
                    tmpState.aoiWidths[a] = ((RefInt)ni_aoiWidths[a].getTheVar()).get();
                }
                tmpState.fpnCalSamples = ((RefInt)ni_fpnCalSamples.getTheVar()).get();
                tmpState.blackLines = ((RefInt)ni_blackLines.getTheVar()).get();
                tmpState.blankedLines = ((RefInt)ni_blankedLines.getTheVar()).get();
                tmpState.multDn = ((RefInt)ni_multDn.getTheVar()).get();
                tmpState.expDn = ((RefInt)ni_expDn.getTheVar()).get();
                tmpState.fpDn = ((RefInt)ni_fpDn.getTheVar()).get();
                tmpState.multDnB = ((RefInt)ni_multDnB.getTheVar()).get();
                tmpState.expDnB = ((RefInt)ni_expDnB.getTheVar()).get();
                tmpState.fpDnB = ((RefInt)ni_fpDnB.getTheVar()).get();
                tmpState.exposureB = ((RefDbl)ni_exposureB.getTheVar()).get();
                tmpState.framePeriodB = ((RefDbl)ni_framePeriodB.getTheVar()).get();

                // Twin controls share one value, so with a specific src only the twin that raised
                // the event is read. With src null both are read, and the second twin's value is
                // kept.
                if (src == null || src == on_useMultDn1)
                tmpState.useMultDn = on_useMultDn1.getTheVar().get();
                if (src == null || src == on_useMultDn2)
                 tmpState.useMultDn = on_useMultDn2.getTheVar().get();

                // anablackMode is rebuilt as auto bit | freeze bit from whichever pair changed.
                // With src null, the second pair's values win.
                if (src == null || src == on_anaFpnCalAuto
                        || src == on_anaFpnCalFreeze)
                 tmpState.anablackMode = on_anaFpnCalAuto.getTheVar().get()
                    | on_anaFpnCalFreeze.getTheVar().get();
                if (src == null || src == on_anaFpnCalAuto2
                        || src == on_anaFpnCalFreeze2)
                 tmpState.anablackMode = on_anaFpnCalAuto2.getTheVar().get()
                    | on_anaFpnCalFreeze2.getTheVar().get();


               } // if ni_sensorID != null
            // Superclass inputs are read last, after this class's fields.
            super.getMuiInput(state, src);
        } // method getMuiInput

        /* setMuiInput() copies the state record into the Mui edit values. */
        @Override
        protected void setMuiInput(CameraState state)
        {
            // Pushes state into this class's controls, then lets the superclass push the rest.
            SiliconVideoNOIP1SN025KAState tmpState =
                (SiliconVideoNOIP1SN025KAState) state;

             if (ni_sensorID != null) {
              ni_sensorID.updateVar(tmpState.sensorID);
              ni_blackCalStatus.updateVar(tmpState.blackCalStatus);

              lst_testData.updateVar(tmpState.testData);
              lst_eData.updateVar(tmpState.eData);
              // Each power bit goes to its own control as the masked value (0 or 2, 0 or 4, 0 or
              // 1), matching the item and on values those controls use.
              lst_temppower.updateVar(tmpState.power & 2);
              lst_chipstandby.updateVar(tmpState.power & 4);
              on_power.updateVar(tmpState.power & 1);
              lst_monitor.updateVar(tmpState.monitor);
              lst_aoiMode.updateVar(tmpState.aoiMode);
              on_overlapRot.updateVar(tmpState.overlapRot);
              lst_scaler11Bit.updateVar(tmpState.scaler11Bit);
              on_overlapExp.updateVar(tmpState.overlapExp);
              on_abSequence.updateVar(tmpState.abSequence);
              on_blackLinesAuto.updateVar(tmpState.blackLinesAuto);
              for (int a = 0; a < ni_aoiHeights.length; a++) {
                ni_aoiTops[a].updateVar(tmpState.aoiTops[a]);
                ni_aoiHeights[a].updateVar(tmpState.aoiHeights[a]);
                ni_aoiLefts[a].updateVar(tmpState.aoiLefts[a]);
                ni_aoiWidths[a].updateVar(tmpState.aoiWidths[a]);
              }
              ni_fpnCalSamples.updateVar(tmpState.fpnCalSamples);
              ni_blackLines.updateVar(tmpState.blackLines);
              ni_blankedLines.updateVar(tmpState.blankedLines);
              ni_multDn.updateVar(tmpState.multDn);
              ni_expDn.updateVar(tmpState.expDn);
              ni_fpDn.updateVar(tmpState.fpDn);
              ni_multDnB.updateVar(tmpState.multDnB);
              ni_expDnB.updateVar(tmpState.expDnB);
              ni_fpDnB.updateVar(tmpState.fpDnB);
              ni_exposureB.updateVar(tmpState.exposureB);
              ni_framePeriodB.updateVar(tmpState.framePeriodB);
              // Both twins receive the same value, so whichever one is visible shows the current
              // state.
              on_useMultDn1.updateVar(tmpState.useMultDn);
              on_useMultDn2.updateVar(tmpState.useMultDn);

              on_anaFpnCalAuto.updateVar(tmpState.anablackMode & 1);
              on_anaFpnCalFreeze.updateVar(tmpState.anablackMode & 2);
              on_anaFpnCalAuto2.updateVar(tmpState.anablackMode & 1);
              on_anaFpnCalFreeze2.updateVar(tmpState.anablackMode & 2);

             }
            super.setMuiInput(state);
        }

            @Override
            protected void setMuiConstraints(Object src,
            CameraState state) {
            SiliconVideoNOIP1SN025KAState tmpState =
                (SiliconVideoNOIP1SN025KAState) state;

            // Exposure constraints are recomputed only when src is null or one of the listed
            // timing-related controls changed. Any other src, or a call before the controls exist,
            // skips setExpConstraints. The src == null test comes first, so the equals calls never
            // run on null.
            if (ni_sensorID == null ||
                    !(src == null
                         || src == on_expMult50
                         || src == on_expMult60
                         || src == ni_framePeriod
                         || src == ni_framePeriod2
                         || src == ni_framePeriodB
                         || src == lst_subsample
                         || src == gon_subbinning
                         || src.equals(on_microExposure)
                         || src.equals(on_macroExposure)
                         || src.equals(on_overlapRot)
                         || src.equals(lst_dataMode)
                         || src.equals(on_frameRateMax)
                         || src.equals(on_aoiMax)
                         || ObjectX.hasElement(ni_aoiHeights, src)
                         || ObjectX.hasElement(ni_aoiWidths, src)))
                        ;
            else
                setExpConstraints(src, tmpState);

            // A change of overlapRot rebuilds both analog gain constraints and both step lists
            // from the matching list. camUploadState always encodes the nearest entry of the
            // current list.
            if ((src == null || src == on_overlapRot)
                    && ni_anagainrgb[0] != null) {
                double[] analogGainList = tmpState.overlapRot != 0
                        ? analogGainZrotList : analogGainNrotList;
                ni_anagainrgb[0].setConstraints(new MoiConstraintDbl(
                        analogGainList[0],
                        analogGainList[analogGainList.length - 1],
                        'i', analogGainList.length));
                ni_anagainrgb[1].setConstraints(new MoiConstraintDbl(
                        analogGainList[0],
                        analogGainList[analogGainList.length - 1],
                        'i', analogGainList.length));
                ni_anagainrgb[0].setIncDec(new MoiIncDecDblList(analogGainList));
                ni_anagainrgb[1].setIncDec(new MoiIncDecDblList(analogGainList));
            }

            // The superclass applies its constraints after this class's.
            super.setMuiConstraints(src, tmpState);



            // The capture-configuration text is regenerated on every call, so it follows the
            // constrained state.
            if (txt_clConfig != null)
                txt_clConfig.updateVar(buildConfigText(tmpState));
        }

        @Override
        protected void setExpConstraints(Object src,
                                         CameraState state)
        {
            SiliconVideoNOIP1SN025KAState tmpState =
                (SiliconVideoNOIP1SN025KAState) state;

            // The superclass sets the A exposure and frame period constraints first. The B inputs
            // then receive those same constraint objects.
            super.setExpConstraints(src, tmpState);
            MoiConstraintDblTime constraint =
                    (MoiConstraintDblTime)ni_exposure.getConstraints();
            ni_exposureB.setConstraints(constraint);
            // The B values are clamped into the A range. For example, with a maximum exposure of
            // 10, an exposureB of 15 becomes 10.
            tmpState.exposureB = Math.max(constraint.getMinValue(),
                    Math.min(constraint.getMaxValue(), tmpState.exposureB));
            constraint = (MoiConstraintDblTime)ni_framePeriod.getConstraints();
            ni_framePeriodB.setConstraints(constraint);
            tmpState.framePeriodB = Math.max(constraint.getMinValue(),
                    Math.min(constraint.getMaxValue(), tmpState.framePeriodB));
        }

        /**
         * setStateConstraints adjusts the state to a consistent set of values.
         *
         * @param src the GUI object that has changed.
         * @param state JavaBean to change that updated state.
         */
        @Override
        protected void setStateConstraints(Object src,
                CameraState state)
        {

            SiliconVideoNOIP1SN025KAState tmpState =
                (SiliconVideoNOIP1SN025KAState) state;
             if (ni_sensorID != null) {
              // blackLines = blankedLines + ceil(fpnCalSamples / (kernelSize / 2)). For example,
              // kernelSize 8, 16 samples and 1 blanked line give 1 + (16 + 3) / 4 = 5.
              if (tmpState.blackLinesAuto != 0) {
                    final int fpnSamplesPerLine = tmpState.kernelSize / 2;
                    tmpState.blackLines = tmpState.blankedLines +
                        (tmpState.fpnCalSamples + fpnSamplesPerLine - 1) /
                            fpnSamplesPerLine;
                }

                // The Camera Link configuration follows the data mode: both 2-tap modes use 66,
                // 8-bit 8-tap uses 70 and 10-bit 8-tap uses 80. buildConfigText prints these as
                // Base, Full and 80-Bit. Any other mode leaves interfaceConfig unchanged.
                switch (tmpState.dataMode) {
                case 520: /* FallThrough.*/
                case 522:
                  tmpState.interfaceConfig = 66;
                  break;
                case 2056:
                  tmpState.interfaceConfig = 70;
                  break;
                case 2058:
                  tmpState.interfaceConfig = 80;
                  break;
                }


              if (tmpState.isColor)
                  tmpState.subbinning = 0; // Color doesn't have binning



              // Binning with a vertical factor of 2 is not combined with overlapped readout. The
              // control that just changed is reverted; for any other source, binning is dropped.
              // For example, choosing 514 sets subsample to (514 & 0xFF00) | 1 = 513.
              if (tmpState.overlapRot != 0
                  && tmpState.subbinning == 257
                  && (tmpState.subsample & 0xFF) == 2) {
                   if (src == on_overlapRot)
                       tmpState.overlapRot = 0;
                   else if (src == lst_subsample)
                       tmpState.subsample = (tmpState.subsample & 0xFF00) | 1;
                   else if (src == gon_subbinning)
                       tmpState.subbinning = 0;
                   else
                       tmpState.subbinning = 0;
                }

               // Mode 0 forces a single full-frame AOI 0 at the origin, with only bit 0 of aoiMap
               // set.
               if(tmpState.aoiMode == 0){
                tmpState.aoiMap = 1;
                tmpState.aoiTops[0] = tmpState.aoiLefts[0] = 0;
                tmpState.aoiWidths[0] = tmpState.MAXWIDTH;
                tmpState.aoiHeights[0] = tmpState.MAXHEIGHT;
               }
              else if (tmpState.aoiMode == 256) {
                    // Column, row and 2×2 modes first apply the common width and height rules (MIN
                    // and MOD values), then their layout-specific rules.
                    setCommonAoisConstraints(src, tmpState,
                            tmpState.MINWIDTH,
                            tmpState.MODWIDTH,
                            tmpState.MODWIDTH,
                            tmpState.MINHEIGHT,
                            tmpState.MODHEIGHT,
                            tmpState.MODHEIGHT);
                    setVerticalAoisConstraints(src, tmpState,
                            tmpState.MINHEIGHT,
                            tmpState.MODHEIGHT,
                            tmpState.MODHEIGHT,
                            true, false);
                } else if(tmpState.aoiMode == 1) {
                    setCommonAoisConstraints(src, tmpState,
                            tmpState.MINWIDTH,
                            tmpState.MODWIDTH,
                            tmpState.MODWIDTH,
                            tmpState.MINHEIGHT,
                            tmpState.MODHEIGHT,
                            tmpState.MODHEIGHT);
                    setHorizontalAoisConstraints(src, tmpState,
                            tmpState.MINWIDTH,
                            tmpState.MODWIDTH,
                            tmpState.MODWIDTH,
                            true, true);
               } else if(tmpState.aoiMode == 514) {
                    setCommonAoisConstraints(src, tmpState,
                            tmpState.MINWIDTH,
                            tmpState.MODWIDTH,
                            tmpState.MODWIDTH,
                            tmpState.MINHEIGHT,
                            tmpState.MODHEIGHT,
                            tmpState.MODHEIGHT);
                    setNxNAoisConstraints(src, tmpState,
                            tmpState.aoiMode >> 8, tmpState.aoiMode & 0xFF,
                            tmpState.MINWIDTH,
                            tmpState.MODWIDTH,
                            tmpState.MODWIDTH,
                            tmpState.MINHEIGHT,
                            tmpState.MODHEIGHT,
                            tmpState.MODHEIGHT);
                }

                  // Convert exposure and frame period into the sensor's
                  // multiplier and divider timers, and back.
                  for (int i = 0; i < 1; i++) {

                    // The loop body runs exactly once. getExposureLimits fills expLimits and
                    // periodLimits as {minimum, maximum}.
                    double[] periodLimits = new double[] { 0, 0 };
                    double[] expLimits = new double[] { 0, 0 };
                    getExposureLimits(tmpState, expLimits, periodLimits);

                    // With expMult set, exposure is snapped through adjustToMultipleOfPeriod to
                    // multiples of 1e3 / (2 × expMult), for example 1e3 / 120 ≈ 8.333 for 60.
                    // Otherwise it is only clamped to the exposure limits.
                    if (tmpState.expMult != 0)
                        tmpState.exposure = adjustToMultipleOfPeriod(
                                tmpState.exposure,
                                1.0e3 / (tmpState.expMult * 2),
                                expLimits[0], expLimits[1], 0.01
                                );
                    else
                        tmpState.exposure = Math.min(expLimits[1],
                                Math.max(expLimits[0], tmpState.exposure));


                    // Macro exposure offsets exposure by fudgeMacroExp; normal exposure uses no
                    // offset.
                    double xsmDelay = (tmpState.macroExposure == 0)
                            ? 0.0 : fudgeMacroExp;
                    // sensorClkFreq × 1e3 is the number of sensor cycles per unit of framePeriod
                    // and exposure; the default 18.002 gives 18002.
                    double sensorClock = infoSensorClkFreq(tmpState) * 1e3;
                     // Times are converted to timers for SV cameras, and for NOIP cameras unless
                     // useMultDn is set. With useMultDn set, the timers stay as entered and only
                     // the times below are recomputed.
                     if (isSV
                            || (isNOIP && tmpState.useMultDn == 0)){
                        // Cycle counts drop the offsets first and never go negative. For example,
                        // a framePeriod of 10 at 18002 cycles per unit gives round((10 − 0.1895) ×
                        // 18002) = 176609.
                        int fpCyc = IntX.round(Math.max(0.0,
                                        tmpState.framePeriod - fudgePeriod)
                                        * sensorClock);
                        int expCyc = IntX.round(Math.max(0.0,
                                        tmpState.exposure - xsmDelay)
                                        * sensorClock);
                        int fpCycB = IntX.round(Math.max(0.0,
                                        tmpState.framePeriodB - fudgePeriod)
                                        * sensorClock);
                        int expCycB = IntX.round(Math.max(0.0,
                                        tmpState.exposureB - xsmDelay)
                                        * sensorClock);
                        // In macro exposure the multiplier is ceil(expCyc / 65535), the smallest
                        // that keeps expDn within 16 bits, and the FP timer is 1. The frame period
                        // then becomes fudgePeriod + multDn / sensorClock.
                        if (tmpState.macroExposure != 0) {
                            tmpState.multDn = Math.max(1, (expCyc + 0xFFFF - 1) / 0xFFFF);
                            tmpState.multDnB = Math.max(1, (expCycB + 0xFFFF - 1) / 0xFFFF);
                            tmpState.fpDn = 1;
                            tmpState.fpDnB = 1;
                        } else {
                            // Otherwise the multiplier is ceil(fpCyc / 65535), and fpDn is the
                            // truncated quotient. For example, 176609 cycles give multDn 3 and
                            // fpDn 58869. Both values are at least 1, so the divisions below have
                            // a nonzero divisor.
                            tmpState.multDn = Math.max(1, (fpCyc + 0xFFFF - 1) / 0xFFFF);
                            tmpState.multDnB = Math.max(1, (fpCycB + 0xFFFF - 1) / 0xFFFF);
                            tmpState.fpDn = Math.max(1, fpCyc / tmpState.multDn);
                            tmpState.fpDnB = Math.max(1, fpCycB / tmpState.multDnB);
                        }
                        // The exposure timer shares the frame multiplier and is rounded. For
                        // example, an exposure of 5 gives expCyc 90010 and expDn = round(90010 /
                        // 3) = 30003.
                        tmpState.expDn = IntX.round((double)expCyc /
                                tmpState.multDn);
                        tmpState.expDnB = IntX.round((double)expCycB /
                                tmpState.multDnB);
                    }
                    if ((isNOIP && tmpState.useMultDn != 0)
                            || tmpState.ctrlmode != 's') {
                    }
                    // Times are always rebuilt from the timers, so state holds what the sensor
                    // will produce. With 3, 58869 and 30003, the frame period becomes 0.1895 +
                    // 176607 / 18002 ≈ 9.9999 and the exposure 90009 / 18002 ≈ 4.99994.
                    tmpState.framePeriod = fudgePeriod
                            + (double)tmpState.multDn * tmpState.fpDn / sensorClock;
                    tmpState.exposure = xsmDelay
                            + (double)tmpState.multDn * tmpState.expDn / sensorClock;
                    tmpState.framePeriodB = fudgePeriod
                            + (double)tmpState.multDnB * tmpState.fpDnB / sensorClock;
                    tmpState.exposureB = xsmDelay
                            + (double)tmpState.multDnB * tmpState.expDnB / sensorClock;
                    // Raw timer entry on NOIP cameras turns the max frame rate option off.
                    if (isNOIP && tmpState.useMultDn != 0) {
                        tmpState.frameRateMax = 0;
                    }
                }

            } //if null
            // Superclass constraints are applied after this class's adjustments.
            super.setStateConstraints(src, tmpState);

        } // end setstateconstraints

       /*  Queries the sensor for current temperature.
        */
          @Override
          protected double querySensorTemp(
                  SiliconVideoClass15CLState state)
                  throws SerialControlException {
                  SiliconVideoNOIP1SN025KAState tmpState =
                (SiliconVideoNOIP1SN025KAState) state;

                  try {
                        // The result is 0.75 × (raw register 0x61 − tempOffset0 / 1000). For
                        // example, raw 500 with an offset of 100000 gives 0.75 × 400 = 300. A
                        // failed query returns 0.0 instead of throwing.
                        int temp = querySensor22(0x61);
                        return(0.75 * (temp - tmpState.tempOffset0/1e3));
                    }catch (SerialControlException ex) {
                        return(0.0);
                    }
            }

            @Override
            protected void camStatus(OutputStream port,
                CameraState tmpState,
                int pressed)
                    throws SerialControlException {
                SiliconVideoNOIP1SN025KAState noipState =
                (SiliconVideoNOIP1SN025KAState) tmpState;
             // Only the status button with index 0 reads values; other indexes do nothing.
             if (pressed == 0) {
                    noipState.sensorTemp = querySensorTemp(noipState);
                    // blackCalStatus packs registers 0x88..0x8B as 16-bit words from low to high.
                    // For example, 0x0001, 0, 0, 0x8000 give 0x8000000000000001.
                    noipState.blackCalStatus =
                            ((long)querySensor22(0x88) << 0)
                            | ((long)querySensor22(0x89) << 16)
                            | ((long)querySensor22(0x8A) << 32)
                            | ((long)querySensor22(0x8B) << 48); // Black calibration addresses
                }
            }

        /**
         * Reloads the FPGA page for the state's data mode, then
         * resets the camera to the state.
         */
         @Override
         protected void camResetToState(CameraState state)
                throws SerialControlException {
                // The page for the current data mode is chosen first. Page 0 is always sent before
                // it, the same order camUploadState uses, and the superclass reset follows.
                int page = fpgaPageForDataMode(
                        (SiliconVideoNOIP1SN025KAState)state);
                sendPage(null, 0);
                sendPage(null, page);
                super.camResetToState(state);
            }

        /**
         * Return the FPGA page number for the given DataMode.
         *
         * @param state camera settings.
         * @return integer FPGA page number.
         */
        protected int fpgaPageForDataMode(SiliconVideoNOIP1SN025KAState state)
        {
            return fpgaPageForDataMode(state.dataMode);
        }

        /**
         * Return the FPGA page number for the given DataMode.
         *
         * @param dataMode DataMode.
         * @return integer FPGA page number.
         */
        protected int fpgaPageForDataMode(int dataMode)
        {
            // All four listed modes share page 1. Anything else returns 0, which getInferredPage
            // reports as −1.
            switch (dataMode) {
            case 520:
                return 1;
            case 522:
                return 1;
            case 2056:
                return 1;
            case 2058:
                return 1;
            default:
                return 0;
            }
        }

        /**
         * Infer the current FPGA page number from the camera.
         *
         * @return current FPGA page number, or -1 if the camera's
         *         FPGA information starts with 'F' or no page can be inferred.
         * @throws SerialControlException if query command was not successful.
         */
        protected int getInferredPage()
                throws SerialControlException
        {
            // FPGA info item 7 starting with 'F' returns −1 without reading the data mode.
            // charAt(0) throws StringIndexOutOfBoundsException on an empty reply.
            if (queryInfo((byte) 7).charAt(0) == 'F')
                return -1;

            // The page is inferred from FPGA register 0 through camDownloadDataMode, which yields
            // 0 for unknown values, giving −1 here. camUploadState treats −1 as never matching, so
            // it then always resends the page.
            int page = fpgaPageForDataMode(camDownloadDataMode());
            if (page == 0) {
                return -1;

            } else
                return page;
        }

        /**
         * Return the DecodeOption for the given subsampling and color mode.
         *
         * @param state - camera settings.
         * @return the DecodeOption for the specified mode.
         */
        protected int getFpgaDecodeOption(SiliconVideoNOIP1SN025KAState state)
        {

            int opt;
            // The option depends on the horizontal factor in the high byte of subsample: 1 gives
            // 0; otherwise colour gives 2 and monochrome 1. For example, 258 gives 0, and 513 on a
            // monochrome sensor gives 1. camUploadState writes the option to FPGA register 0x0A.
            if (((state.subsample & 0xFF00) >> 8) == 1)
                opt = 0;
            else if (state.isColor)
                opt = 2;
            else
                opt = 1;
            return opt;
        }

        @Override
        protected void getExposureLimits(SiliconVideoClass15CLState state,
                double[] expLimits, double[] periodLimits)
        {
                SiliconVideoNOIP1SN025KAState tmpState =
                (SiliconVideoNOIP1SN025KAState) state;

                double sensorClock = infoSensorClkFreq(tmpState) * 1e3;

               // The shortest exposure is one sensor cycle, 1 / 18002 ≈ 5.6e-5 at the default
               // clock. The shortest frame period comes from infoMinFramePeriod.
               expLimits[0] = 1.0 / sensorClock;
               periodLimits[0] = infoMinFramePeriod(tmpState);

                // Timer-derived modes allow a period of up to 65535 × 65535 cycles, about 238575
                // time units at 18002 cycles per unit. NOIP raw timer entry sets the upper limit
                // to 0.
                if (isSV
                            || (isNOIP && tmpState.useMultDn == 0)) {
                     // Maximum multiplier times maximum divider.
                    periodLimits[1] = (65535.0 * 65535.0)
                            / sensorClock;
                } else

                    periodLimits[1] = 0;

                // Exposure may not exceed the current frame period. In macro exposure, both
                // exposure limits take the frame period limits instead.
                expLimits[1] = tmpState.framePeriod;

                if(tmpState.macroExposure != 0){

                    expLimits[0] = periodLimits[0];
                    expLimits[1] = periodLimits[1];

                }

              }
        /**
         * downloadPage0ID initializes the FPGA properties that
         * are independent of mode or bit file.
         *
         * @param state the object where the downloaded information
         *              should be stored.
         * @throws SerialControlException if a query failed.
         */
        @Override
        protected void downloadPage0ID(SiliconVideoClass15CLState state)
                throws SerialControlException
        {
            // Works on this.state, the control's current state, for both the superclass call and
            // tempOffset0.
            SiliconVideoNOIP1SN025KAState tmpState =
                (SiliconVideoNOIP1SN025KAState) this.state;

            super.downloadPage0ID(tmpState);

            // tempOffset0 is refreshed after the superclass has read its identity data;
            // querySensorTemp depends on it.
            tmpState.tempOffset0 = queryInfoInt(DEV_INFO_TEMPDOPE);

       }

     /**
         * {@inheritDoc}
         *
         * Also powers the sensor down unless bit 0 of the power setting is set.
         */
        @Override
        protected void camClose(OutputStream port, CameraState tmpState1,
                                boolean doReset)
                throws SerialControlException
        {

            SiliconVideoNOIP1SN025KAState tmpState =
                 (SiliconVideoNOIP1SN025KAState) this.state;

                // With power bit 0 clear, sensor register 0xC0 is cleared and sendPower is called
                // with a delay of 8000, or 0 during a reset. During a reset a failure is ignored
                // so the superclass close still runs; otherwise the exception propagates and the
                // superclass close is skipped.
                if ((tmpState.power & 1) == 0) {
                    try {
                        sendSensor22(port, 0xC0, 0);
                        sendPower(port, 0, 1, doReset
                                ? 0 : 8000);
                    } catch (SerialControlException ex) {
                        if (!doReset)
                            throw ex;
                    }
                }
                super.camClose(port, tmpState, doReset);
        } // camClose

         @Override
        protected void camInit(OutputStream port, boolean power)
                throws SerialControlException
        {
             SiliconVideoNOIP1SN025KAState tmpState =
                 (SiliconVideoNOIP1SN025KAState) this.state;
              // Reading sensor register 0 is the probe. If it throws, the recovery below runs once
              // and configuration continues without probing again.
              try {
                querySensor22(null, 0);
                } catch (SerialControlException ex) {
                    // Sensor doesn't respond: cycle the power.
                    queryFPGA11(10);
                    sendPower(port, 0, 0, 15000);
                    rs232.sleep(1000);
                }

                // Configuration runs in this order: register 0xC0 = 0x80C, clock management with
                // both arguments 0, the type 0 register table, soft power-up, then the superclass
                // init. camUploadState replays the middle three after an FPGA page switch.
                WriteSPI(port, 0xC0, 0x80C);
                EnableClockMngmnt(port, 0, 0);
                RequiredUploads(port, 0);
                SoftPowerUp(port);
                super.camInit(port, power);
        }  // camInit

        /**
         * download the sensor and FPGA identity information that is
         * specific to the current mode or bit file.
         *
         * @param state the object where the downloaded identity
         *              information should be stored.
         * @throws SerialControlException if a query failed.
         */
        @Override
        protected void downloadPageID(SiliconVideoClass15CLState state)
                throws SerialControlException
        {
            SiliconVideoNOIP1SN025KAState tmpState =
                (SiliconVideoNOIP1SN025KAState) state;

            // xsmDelay is the high byte of register 0xC1 when bit 0x40 of 0xC0 is set, and 0
            // otherwise. For example, 0xC1 = 0x1A00 gives 26. camDownloadState later stores the
            // full 0xC1 value instead.
            int timing = querySensor22(0xC0);
            int set = 0;
            if ((timing & 0x40) != 0)
                set = querySensor22(0xc1);

            tmpState.xsmDelay = (set >> 8);

            // tempOffset0 is reloaded for each page, as in downloadPage0ID, before the superclass
            // reads the rest.
            tmpState.tempOffset0 = queryInfoInt(DEV_INFO_TEMPDOPE);

            super.downloadPageID(tmpState);

             }

         @Override
         protected int camUploadState(OutputStream port, CameraState state,
                                      CameraState prevState)
               throws SerialControlException
        {

        SiliconVideoNOIP1SN025KAState tmpState =
             (SiliconVideoNOIP1SN025KAState) state;

            SiliconVideoNOIP1SN025KAState prevTmpState =
                 (SiliconVideoNOIP1SN025KAState) prevState;

            // image stays null unless a section turns video off. The closing "Video Restore" is
            // sent only when that happened, so the notices come in pairs.
            RefObjectVar image = null;

            // whichSection counts the sections that rewrote geometry or E-Data. The first such
            // section clears register 0xC0, and any nonzero count forces the closing mode block to
            // rewrite 0xC0 and 0xC1.
            int whichSection = 0;
            // C1DefaultNO and RegC1 start at 0 and DEF_C1 is 0x37F; RegC1 changes only when the
            // mode block writes DEF_C1.
            int C1DefaultNO = 0;
            int RegC1 = 0;
            int DEF_C1 = 0x37F;
            int alsoB = 0;


            // An FPGA page switch is considered on a first upload or when the data mode changed.
            if (prevTmpState == null || tmpState.dataMode != prevTmpState.dataMode){
                int oldFPGAFunction = -1;
                // The current page is read back only for a direct (null-port) upload outside
                // ctrlmode 's' and 'u'. Otherwise oldFPGAFunction stays −1, which never equals a
                // page number, so the page is always sent.
                if ((tmpState.ctrlmode != 's'
                        && tmpState.ctrlmode != 'u'
                        && port == null))
                    oldFPGAFunction = getInferredPage();

                   int FPGAFunction =
                        fpgaPageForDataMode(tmpState);
                    // Page 0 is always sent before the target page. For direct uploads with a
                    // notifee, video is turned off first.
                    if (FPGAFunction != oldFPGAFunction) {
                        if (port == null && notifee != null
                                && image == null) {
                            image = new RefObjectVar(null);
                            notifee.muiAction(this, image,
                                    "Video Off");
                        }
                        sendPage(port, 0);
                        sendPage(port, FPGAFunction);
                        // If bit 0 of the page status is still set after the switch, an error
                        // naming the page is posted; the upload continues.
                        if (port == null
                                && (queryPage() & 1) != 0) {
                            MuiSystem.theErrorLog.postError(this,
                                    new Frase(mesgCameraTitle + xTcs
                                    + "Error switching to page: "
                                    + Integer.toString(
                                            fpgaPageForDataMode(tmpState))));
                        }
                        if (port == null) {
                            downloadPageID(tmpState);
                        }
                        // The new page may report different identity data, so state is
                        // re-constrained and prevTmpState cleared; every later section then
                        // uploads as on a first upload. The clock, register-table and power-up
                        // sequence from camInit is replayed.
                        setStateConstraints(null, tmpState);
                        prevTmpState = null; // Force upload of all settings

                        EnableClockMngmnt(port, 0, 0);
                        RequiredUploads(port, 0);
                        SoftPowerUp(port);

                    }
               }
              // FPGA register 0 gets the inverse of camDownloadDataMode's table: 520→3, 522→4,
              // 2056→0, 2058→1. An unlisted mode writes 0.
              if (prevTmpState == null
                            || tmpState.dataMode != prevTmpState.dataMode) {
                int FPGAReg = 0;
                switch (tmpState.dataMode) {
                case 520:
                    FPGAReg = 3;
                    break;
                case 522:
                    FPGAReg = 4;
                    break;
                case 2056:
                    FPGAReg = 0;
                    break;
                case 2058:
                     FPGAReg = 1;
                     break;
                }
                 sendFPGA11(port, 0, FPGAReg);
                }

             // Register 0xCE is written with RegC1, which is still 0 here, before the sections
             // below run.
             sendSensor22(port, 0xCE, RegC1);

             if (prevTmpState == null
                            || tmpState.scanDirection != prevTmpState.scanDirection
                            || tmpState.subsample != prevTmpState.subsample
                            || tmpState.subbinning != prevTmpState.subbinning
                            || tmpState.macroExposure != prevTmpState.macroExposure) {
                        // The first section to run turns video off (direct uploads only) and
                        // clears register 0xC0; later sections skip this step.
                        if (whichSection++ == 0) {
                           if (port == null && notifee != null
                                   && image == null) {
                               image = new RefObjectVar(null);
                               notifee.muiAction(this, image,
                                       "Video Off");
                           }
                           sendSensor22(port, 0xC0, C1DefaultNO);
                       }
                       // c0 starts as 0x204, which is 0x2E4 with 0x20 and 0xC0 cleared. A
                       // bottom-to-top scan toggles 0x100, giving for example 0x304.
                       int c0 = 0x2E4 & ~0x20 & ~0xC0;
                    if (tmpState.scanDirection
                            == IntX.CC('R', 'B'))
                        c0 ^= 0x100;
                    // Subsample sets bit pairs 0x400/0x1000, 0x800/0x2000 or both.
                    // camDownloadState reads bits 10-11 back: 1 → 513, 2 → 258, 3 → 514. For 257
                    // no bits are set.
                    switch (tmpState.subsample) {
                        case 258:
                            c0 |= 0x0800 | 0x2000;
                        break;
                        case 513:
                            c0 |= 0x0400 | 0x1000;
                        break;
                        case 514:
                             c0 |= 0x0C00 | 0x3000;
                        break;
                    }
                    // Macro exposure sets 0x10 and clears 0x04; normal exposure does the reverse.
                    // For example, bottom-to-top, 514 and normal exposure give 0x304 | 0x3C00 =
                    // 0x3F04.
                    if (tmpState.macroExposure != 0)
                        c0 = (c0
                                | 0x10) & ~0x04;
                    else
                        c0  = c0 & ~0x10
                                | 0x04;


                    // The FPGA decode option is written together with register 0xC2 because both
                    // depend on subsample.
                    sendSensor22(port, 0xC2, c0);
                    sendFPGA11(port, 0x0A,
                                getFpgaDecodeOption(tmpState));
             }

                    if (prevTmpState == null
                            || tmpState.eData != prevTmpState.eData) {
                        if (whichSection++ == 0)
                            sendSensor22(port, 0xC0, C1DefaultNO);
                        // DisableE restores the transfer value and the type 0 values of registers
                        // 220 and 222, and 0x2A is reset to 0x1001 before the chosen variant is
                        // applied. Value 0 stops there.
                        DisableE( port, 0 );

                        sendSensor22(port, 0x2A, 0x1001);
                        if (tmpState.eData == IntX.CC('b', 0))
                            Eblack(port, 0);
                        if (tmpState.eData == IntX.CC('g', 0))
                             Egray(port, 0);
                        // Blackfoot writes 0xDC = 0x2E2E and 0x2A = 0xB001. camDownloadState
                        // recognises it by register 42 (0x2A) reading 45057 (0xB001).
                        if (tmpState.eData == IntX.CC('b', 'f'))
                            {
                            sendSensor22(port, 0xDC, 0x2E2E);
                             sendSensor22(port, 0x2A, 0xB001);

                            }
                      }

                      // AoiW/H changed, including Sensors A and B
              if (prevTmpState == null
                            || ((tmpState.abSequence
                                 != prevTmpState.abSequence && alsoB == 0)
                                || tmpState.subsample != prevTmpState.subsample
                                || tmpState.aoiMap != prevTmpState.aoiMap
                                || !MuiPeer.intArrayEqual(
                                                tmpState.aoiLefts,
                                                prevTmpState.aoiLefts,
                                                tmpState.aoiLefts.length)
                                || !MuiPeer.intArrayEqual(
                                                tmpState.aoiWidths,
                                                prevTmpState.aoiWidths,
                                                tmpState.aoiWidths.length)
                                || !MuiPeer.intArrayEqual(
                                                tmpState.aoiTops,
                                                prevTmpState.aoiTops,
                                                tmpState.aoiTops.length)
                                || !MuiPeer.intArrayEqual(
                                                tmpState.aoiHeights,
                                                prevTmpState.aoiHeights,
                                                tmpState.aoiHeights.length))) {
                        // Register 0xCE is written with bit 0x20 cleared while the AOI registers
                        // change, and written again with RegC1 at the end of this section.
                        sendSensor22(port, 0xCE, RegC1
                                & ~0x20);
                        int fpSub = (tmpState.subsample & 0xFF) >> 0;
                        int fcSub = (tmpState.subsample & 0xFF00) >> 8;
                        int aoiEnable = 0;
                    for (int a = 0; a < tmpState.aoiHeights.length; a++) {
                     if ((tmpState.aoiMap & (1 << a)) != 0) {
                         aoiEnable |= (1 << a);
                         // Each AOI uses three registers from 0x100 + 3a: left and last column in
                         // 64-pixel units, then top, then bottom. For example, left 128 with width
                         // 512 gives 2 and (640 / 64) − 1 = 9, so 0x0902; top 100 with height 200
                         // gives bottom 299.
                         int aoiLeftClks = tmpState.aoiLefts[a] / 64;
                         int aoiWidthClks = ((tmpState.aoiLefts[a]
                                         + tmpState.aoiWidths[a]) / 64) - 1 ;
                         sendSensor22(port, 0x100 + (3 * a),
                                 aoiLeftClks | (aoiWidthClks << 8));
                         sendSensor22(port, 0x101 + (3 * a),
                                        tmpState.aoiTops[a]); // top
                         sendSensor22(port, 0x102 + (3 * a),
                                        tmpState.aoiTops[a]
                                        + tmpState.aoiHeights[a] - 1); // bottom

                 }
               }
                // The enable mask is cleared before the new one is written; an empty mask leaves
                // every AOI off.
                sendSensor22(port, 0xC3, 0);
                if (aoiEnable != 0){
                       sendSensor22(port, 0xC3, aoiEnable);

               }
               // AOIs of Sensor B.
               aoiEnable = 0;
             // With A/B sequencing, the same AOIs are written to the B registers at 0x130 + 3a.
             // Otherwise the B mask stays 0 and register 0xE4 receives only 0.
             if (tmpState.abSequence != 0 || alsoB != 0) {
             for (int a = 0; a < tmpState.aoiHeights.length; a++) {
                 if ((tmpState.aoiMap & (1 << a)) != 0) {
                     aoiEnable |= (1 << a);
                    int aoiLeftClks = tmpState.aoiLefts[a] / 64;
                    int aoiWidthClks = ((tmpState.aoiLefts[a]
                                         + tmpState.aoiWidths[a]) / 64) - 1;
                    sendSensor22(port, 0x130 + (3 * a),
                                        aoiLeftClks | (aoiWidthClks << 8));
                    sendSensor22(port, 0x131 + (3 * a),
                                        tmpState.aoiTops[a]);
                    sendSensor22(port, 0x132 + (3 * a),
                                        tmpState.aoiTops[a] + tmpState.aoiHeights[a] - 1);
                 }
               }
            }
            sendSensor22(port, 0xE4, 0);
            if (aoiEnable != 0)
                sendSensor22(port, 0xE4, aoiEnable);
            sendSensor22(port, 0xCE, RegC1);     //Re-Enable Video
        }
        // On change, the temperature sensor bit (2) is written to register 0x60 as 1 or 0.
        if (prevTmpState == null
                || (tmpState.power & 2) != (prevTmpState.power & 2)) {
            sendSensor22(port, 0x60, (tmpState.power & 2) != 0 ? 1 : 0);
        }
        if (prevTmpState != null
                && (tmpState.power & 4) != (prevTmpState.power & 4)) {
        }
        // Analog gain, sensors A and B
        if (prevTmpState == null
                || (tmpState.abSequence != prevTmpState.abSequence && alsoB == 0)
                || tmpState.anagainrgb[0] != prevTmpState.anagainrgb[0]
                || tmpState.anagainrgb[1] != prevTmpState.anagainrgb[1]) {
            // Gain A is written when either gain or abSequence changed. The nearest list entry's
            // index picks the low five bits of 484 (0x1E4); for example, index 2 gives 0x1E0 | 8 =
            // 0x1E8. A gain of 3.74 is index 2 without overlap; with overlap, the nearest entry of
            // the halved list is index 3 (3.17).
            int gainReg = 484;
            int gainBits = 0;
            double[] analogGainList = tmpState.overlapRot != 0
                    ? analogGainZrotList : analogGainNrotList;
            switch (DoubleX.indexOfNearestElement(tmpState.anagainrgb[0],
                    analogGainList)) {
                case 0:
                    gainBits = 4;
                    break;
                case 1:
                    gainBits = 24;
                    break;
                case 2:
                    gainBits = 8;
                    break;
                case 3:
                    gainBits = 16;
                    break;
            }
            sendSensor22(port, 0xCC, gainReg & ~0x1F | gainBits);
            // Gain B is written only with A/B sequencing, using the same table, to register 0xEB.
            if (alsoB != 0 || tmpState.abSequence != 0) {
                int gainRegB = 484;
                int gainBitsB = 0;
                switch (DoubleX.indexOfNearestElement(tmpState.anagainrgb[1],
                        analogGainList)) {
                    case 0:
                        gainBitsB = 4;
                        break;
                    case 1:
                        gainBitsB = 24;
                        break;
                    case 2:
                        gainBitsB = 8;
                        break;
                    case 3:
                        gainBitsB = 16;
                        break;
                }
                sendSensor22(port, 0xEB, gainRegB & ~0x1F | gainBitsB);
            }
        }
        // Digital gain, sensors A and B
        if (prevTmpState == null
                || (tmpState.abSequence != prevTmpState.abSequence && alsoB == 0)
                || tmpState.diggainrgb[0] != prevTmpState.diggainrgb[0]
                || tmpState.diggainrgb[1] != prevTmpState.diggainrgb[1]) {
            // Digital gains go to 0xCD and, with A/B sequencing, to 0xEC, both converted with
            // IntX.toFixedPoint(gain, 7).
            sendSensor22(port, 0xCD, IntX.toFixedPoint(tmpState.diggainrgb[0], 7));
            if (alsoB != 0 || tmpState.abSequence != 0)
                sendSensor22(port, 0xEC, IntX.toFixedPoint(tmpState.diggainrgb[1], 7));
        }
        // Test pattern
        if (prevTmpState == null
                || tmpState.testData != prevTmpState.testData) {
            // levels[k ^ 1] = k << shift swaps neighbouring entries: shift 3 gives {8, 0, 24, 16,
            // 40, 32, 56, 48}. Inversion subtracts each level from 1023; for example, shift 1
            // inverted gives levels[0] = 1021 and levels[1] = 1023.
            int[] levels = new int[8];
            int shift = tmpState.testData >> 8 & 7;
            int flip = tmpState.testData >> 8 & 8;
            for (int k = 0; k < levels.length; k++) {
                levels[k ^ 1] = k << shift;
                if (flip != 0)
                    levels[k ^ 1] = 1023 - levels[k ^ 1];
            }
            // Registers 0x92 to 0x95 hold the low bytes of the levels in pairs, with the odd index
            // in the high byte. Shift 3 gives 0x92 = 0x0008.
            sendSensor22(port, 0x92, (levels[1] & 0xFF) << 8 | levels[0] & 0xFF);
            sendSensor22(port, 0x93, (levels[3] & 0xFF) << 8 | levels[2] & 0xFF);
            sendSensor22(port, 0x94, (levels[5] & 0xFF) << 8 | levels[4] & 0xFF);
            sendSensor22(port, 0x95, (levels[7] & 0xFF) << 8 | levels[6] & 0xFF);
            // Register 0x96 gathers bits 8-9 of all eight levels, two bits per level from bit 0
            // upward. These bits are nonzero only for large or inverted levels.
            sendSensor22(port, 0x96,
                    (levels[0] >> 8 & 3) << 0 | (levels[1] >> 8 & 3) << 2
                    | (levels[2] >> 8 & 3) << 4 | (levels[3] >> 8 & 3) << 6
                    | (levels[4] >> 8 & 3) << 8 | (levels[5] >> 8 & 3) << 10
                    | (levels[6] >> 8 & 3) << 12 | (levels[7] >> 8 & 3) << 14);
            // The mode in the low byte is written last, after all the levels.
            sendSensor22(port, 0x90, tmpState.testData & 0xFF);
        }
        // Set Black Reference
        if (prevTmpState == null
                || tmpState.digblackrgb[0] != prevTmpState.digblackrgb[0]
                || tmpState.fpnCalSamples != prevTmpState.fpnCalSamples){
             // Register 0x80 is 0x3000 plus the digital black offset in the low byte plus
             // ilog2a(fpnCalSamples) in bits 8-10. camDownloadState decodes the same fields.
             sendSensor22(port, 0x80,
               ((0x3610 & ~0xFF) | tmpState.digblackrgb[0])
                        & ~0x700
                        | (MathX.ilog2a(tmpState.fpnCalSamples)
                            << 8));
        }
                if (prevTmpState == null
                            || tmpState.blackLines != prevTmpState.blackLines
                            || tmpState.blankedLines != prevTmpState.blankedLines) {
                        int sel = 0x103;
                        // Register 0xC5 packs blanked lines above black lines; 1 and 3 give 0x103.
                        sendSensor22(port, 0xC5, tmpState.blankedLines << 8
                                | tmpState.blackLines);

                }
                if (prevTmpState == null
                            || tmpState.blackLines != prevTmpState.blackLines
                            || tmpState.blankedLines != prevTmpState.blankedLines
                            || tmpState.anablackMode != prevTmpState.anablackMode
                            || tmpState.anablackrgb[0]!= prevTmpState.anablackrgb[0]
                            || tmpState.fpnCalSamples != prevTmpState.fpnCalSamples
                            ||  tmpState.scaler11Bit != prevTmpState.scaler11Bit) {
                        // Value for register 0x81. The freeze bit (2) writes 0x1FF; with the 1 bit
                        // clear it writes 1; otherwise the all-column level is encoded as
                        // magnitude << 1 with 0x400 as the sign, so −5 gives 0x40A.
                        // camDownloadState maps 0x1FF back to mode 2 and a clear bit 0 to mode 1.
                        int sel = 0;
                        if ((tmpState.anablackMode & 2) != 0){
                            sel |= 0x1FF;
                        }
                        else if ((tmpState.anablackMode & 1) == 0) {
                          sel |= 1;
                        } else {
                         sel |= (Math.abs(tmpState.anablackrgb[0]) << 1)
                              | (tmpState.anablackrgb[0] < 0 ? 0x400 : 0);

                        }

                        // Scaler off adds 0x800, which camDownloadState reads back as scaler11Bit
                        // 0.
                        if (tmpState.scaler11Bit == 0)
                            sel |= 0x800;

                      // Bit 0 is latched; write it cleared first.
                      if ((sel & 1) != 0)
                            sendSensor22(port, 0x81, sel & ~1);
                      sendSensor22(port, 0x81, sel);
                }
                //Set multdn, fpdn, expdn parameters
               if (prevTmpState == null
                            || ((tmpState.abSequence
                                 != prevTmpState.abSequence && alsoB == 0)
                                || tmpState.exposure
                                   != prevTmpState.exposure
                                || tmpState.framePeriod
                                   != prevTmpState.framePeriod
                                || tmpState.multDn
                                   != prevTmpState.multDn
                                || tmpState.fpDn
                                   != prevTmpState.fpDn
                                || tmpState.expDn
                                   != prevTmpState.expDn
                                || tmpState.exposureB
                                   != prevTmpState.exposureB
                                || tmpState.framePeriodB
                                   != prevTmpState.framePeriodB
                                || tmpState.multDnB
                                   != prevTmpState.multDnB
                                || tmpState.fpDnB
                                   != prevTmpState.fpDnB
                                || tmpState.expDnB
                                   != prevTmpState.expDnB)) {
                // All six timers are sent together when any time, timer or abSequence changed.
                // Register 0xCE is written with RegC1 masked before them and with RegC1 after
                // them; RegC1 is still 0 here.
                sendSensor22(port, 0xCE, RegC1 & ~(0x08));
                sendSensor22(port, 0xC7, tmpState.multDn);
                sendSensor22(port, 0xC8, tmpState.fpDn);
                sendSensor22(port, 0xC9, tmpState.expDn);

                // The B timers are written only with A/B sequencing.
                if (alsoB != 0 || tmpState.abSequence != 0) {
                sendSensor22(port, 0xE6, tmpState.multDnB);
                sendSensor22(port, 0xE7, tmpState.fpDnB);
                sendSensor22(port, 0xE8, tmpState.expDnB);
                }
               sendSensor22(port, 0xCE, RegC1);
        }

        // The mode block runs on a first upload, after any section that cleared 0xC0, or when
        // sequencing, overlap, subsample, binning or monitor changed.
        if (prevTmpState == null
                || whichSection != 0
                || tmpState.abSequence != prevTmpState.abSequence
                || tmpState.overlapRot != prevTmpState.overlapRot
                || tmpState.subsample != prevTmpState.subsample
                || tmpState.subbinning != prevTmpState.subbinning
                || tmpState.monitor != prevTmpState.monitor) {
            // Bit 0 is always set. Overlapped readout adds 4 | 8 and uses 2048 for register 0xC1
            // instead of 34304.
            int sel = 1;
            int unused = 0;
            int sel2;

                if (tmpState.overlapRot != 0) {
                    sel = sel | 4 | 8;
                    sel2 = 2048;
                } else {
                    sel2 = 34304;
                }

                // Any subsample sets 0x80, or 0x100 with binning; camDownloadState uses these two
                // bits to tell 257, plain subsampling and binning apart.
                if(tmpState.subsample != 257)
                    if(tmpState.subbinning == 0)
                       sel |= 0x0080;
                    else
                       sel |= 0x0100;

                // Monitor goes to bits 11-13 and abSequence to bit 15. For example, overlap on,
                // 514 without binning, monitor 3 and sequencing on give 0xD | 0x80 | 0x1800 |
                // 0x8000 = 0x988D.
                sel = sel | tmpState.monitor << 11 | tmpState.abSequence << 15;

                // 0xCE is set to DEF_C1 and RegC1 is updated, so the check after this block does
                // not write it again.
                sendSensor22(port, 0xCE, DEF_C1);
                RegC1 = DEF_C1;
               sendSensor22(port, 0xC0, sel & ~1);
                 sendSensor22(port, 0xC0, sel);
              // 0xC1 is written after the two-step 0xC0 write.
              sendSensor22(port, 0xC1, sel2);
           }
              // Register 0xCE ends at DEF_C1 on every upload, including when the mode block did
              // not run.
              if (DEF_C1 != RegC1)
                  sendSensor22(port, 0xCE, DEF_C1);
              // Pairs with the "Video Off" notice sent earlier in this call.
              if (port == null && notifee != null && image != null)
                        notifee.muiAction(this, image, "Video Restore");
              // For direct uploads, the AOI canvas is redrawn whenever the AOI layout or
              // sequencing changed.
              if (prevTmpState == null
                            || tmpState.abSequence != prevTmpState.abSequence
                            || tmpState.subsample != prevTmpState.subsample
                            || tmpState.aoiMap != prevTmpState.aoiMap
                            || !MuiPeer.intArrayEqual(
                            tmpState.aoiLefts,
                            prevTmpState.aoiLefts,
                            tmpState.aoiLefts.length)
                            || !MuiPeer.intArrayEqual(
                            tmpState.aoiWidths,
                            prevTmpState.aoiWidths,
                            tmpState.aoiWidths.length)
                            || !MuiPeer.intArrayEqual(
                            tmpState.aoiTops,
                            prevTmpState.aoiTops,
                            tmpState.aoiTops.length)
                            || !MuiPeer.intArrayEqual(
                            tmpState.aoiHeights,
                            prevTmpState.aoiHeights,
                            tmpState.aoiHeights.length)) {
                if (port == null && cnv_aoi != null)
                    cnv_aoi.update(tmpState);
                  }

            // The superclass uploads its own fields with the possibly cleared prevTmpState, so a
            // page switch forces a full upload there too.
            return super.camUploadState(port, tmpState, prevTmpState);
    } // camUploadState

         @Override
         protected void camDownloadState(CameraState state)
                 throws SerialControlException {
            SiliconVideoNOIP1SN025KAState tmpState =
                 (SiliconVideoNOIP1SN025KAState) state;

              // Register 144 (0x90) holds the test mode. A low nibble of 5 is kept whole, a clear
              // bit 0 means no pattern, and any other value is rebuilt from the level registers.
              int oBC = querySensor22(144);

              if ((oBC & 0xF) == 5)
                  tmpState.testData = oBC;
              else if((oBC & 1) == 0)
                  tmpState.testData = 0;
               else {
                  // Only levels[6] and levels[7] are needed: their low bytes sit in 0x95 and their
                  // upper bits in bits 12-15 of 0x96.
                  int t9 = querySensor22(0x95);
                  int tA = querySensor22(0x96);
                  int t94 = t9 & 0xff | (tA >> 12 & 3) << 8;
                  int t95 = (t9 & 0xff00) >> 8 | (tA >> 14 & 3) << 8;
                  int tflip = 0;
                  int t93 = 0;
                  // Uninverted, levels[6] = 7 << shift is larger than levels[7] = 6 << shift, and
                  // inversion reverses that. A smaller t94 therefore marks an inverted pattern,
                  // which 1023 − t94 undoes.
                  if (t94 < t95) {
                      t94 = 1023 - t94;
                      tflip = 0x800;
                  }

              // The trailing zero bits of 7 << shift give the shift, capped at 7; for example, 56
              // yields 3.
              while ((t94 & 1) == 0 && t93 < 7) {
                  t93++;
                  t94 >>= 1;
                                              }
               // The value is rebuilt as mode | shift << 8, plus 0x800 when inverted. For example,
               // mode 0x01 with shift 3 gives 0x301.
               tmpState.testData = oBC & 0xFF | t93 << 8 | tflip;
               }
              // E-Data is recognised from the registers the upload writes. Register 42 (0x2A)
              // reading 45057 (0xB001) means blackfoot, and register 400 reading 58374 (the
              // Transfer value) means disabled. Otherwise register 220 reading 11801 (the Eblack
              // value) means E-Black, and anything else E-Grey.
              if (querySensor22(42) == 45057)
                  tmpState.eData = IntX.CC('b', 'f');
              else if ((querySensor22(400)) == 58374)
                  tmpState.eData = 0;
              else
                  tmpState.eData = querySensor22(220) == 11801
                          ? IntX.CC('b', 0) : IntX.CC('g', 0);

             int oC2 = querySensor22(0xC2);
             int oC0 = querySensor22(0xC0);

           // Macro exposure and scan direction come from the same 0xC2 bits camUploadState sets.
           tmpState.macroExposure = ((oC2 & 0x10) != 0  ? 1 : 0);


            tmpState.scanDirection = (oC2 & 0x100) != 0
                    ? IntX.CC('R', 'B')
                    : IntX.CC('R', 'T');


            // Neither 0x80 nor 0x100 in 0xC0 means no subsampling. Otherwise bits 10-11 of 0xC2
            // give the factor, and 0 there leaves subsample as it was.
            if((oC0  & 0x80) == 0 && (oC0 & 0x100) == 0) {
               tmpState.subsample = 257;
               tmpState.subbinning = 0;
            }else {

                 switch ((oC2 >> 10) & 3) {

                    case 1:
                        tmpState.subsample = 513;
                    break;
                    case 2:
                        tmpState.subsample = 258;
                    break;
                    case 3:
                        tmpState.subsample = 514;
                    break;
                }
                 // 0x80 means plain subsampling and 0x100 binning.
                 if ((oC0  & 0x80) != 0)
                     tmpState.subbinning = 0;
                 else if((oC0 & 0x100) != 0)
                     tmpState.subbinning = 257;

                }

            queryFPGA11(0x0A);
            // Overlap, monitor and sequencing come from the 0xC0 bits written by camUploadState's
            // mode block.
            tmpState.overlapRot = ((oC0 & 0x04) != 0 ? 1 : 0);
            tmpState.monitor = (oC0 >> 11) & 7; // bits 11-13
            tmpState.abSequence = (oC0 >> 15) & 1; // bit 15
            // xsmDelay takes the full 0xC1 value, or 0 when neither 0x04 nor 0x40 is set in 0xC0.
            tmpState.xsmDelay  = querySensor22(0xC1);
            if (((oC0 & 0x04) == 0) && ((oC0 & 0x40) == 0))
                    tmpState.xsmDelay = 0;

              // The gain list is picked after overlapRot is decoded above, so with overlap on the
              // same bits map to the halved list. An unknown bit pattern leaves the gain
              // unchanged.
              double[] analogGainList = tmpState.overlapRot != 0
                ? analogGainZrotList : analogGainNrotList;
                switch (querySensor22(0xCC) & 0x1F) {
                    case 4:
                        tmpState.anagainrgb[0] = analogGainList[0];
                    break;
                    case 8:
                        tmpState.anagainrgb[0] = analogGainList[2];
                    break;
                    case 16:
                        tmpState.anagainrgb[0] = analogGainList[3];
                    break;
                    case 24:
                        tmpState.anagainrgb[0] = analogGainList[1];
                    break;
                }
            tmpState.diggainrgb[0] = IntX.fromFixedPoint(querySensor22(0xCD), 7);

            // An unknown FPGA value, for which camDownloadDataMode returns 0, leaves dataMode and
            // interfaceConfig unchanged.
            int dm = camDownloadDataMode();
            switch (dm) {
            case 520: /* FallThrough. */
            case 522:
                tmpState.dataMode = dm;
                tmpState.interfaceConfig = 66;
                break;
            case 2056:
                tmpState.dataMode = dm;
                tmpState.interfaceConfig = 70;
                break;
            case 2058:
                tmpState.dataMode = dm;
                tmpState.interfaceConfig = 80;
                break;
            }


            // Enabled AOIs are decoded from their three registers, and disabled ones are zeroed.
            // For example, 0x4F00 with top 0 and bottom 5119 gives left 0, width 64 × (79 − 0 + 1)
            // = 5120 and height 5120.
            tmpState.aoiMap = querySensor22(0xC3);
            for (int s = 0; s < tmpState.aoiHeights.length; s++) {
                if ((tmpState.aoiMap & (1 << s)) != 0) {

                    int aoiLeftWidthClks = querySensor22(0x100 + (3 * s));
                    int aoiTop = querySensor22(0x101 + (3 * s));
                    querySensor22(0x102 + (3 * s));
                    tmpState.aoiLefts[s] = 64 * (aoiLeftWidthClks & 255);
                    tmpState.aoiWidths[s] = 64 * ((aoiLeftWidthClks >> 8)
                            - (aoiLeftWidthClks & 255) + 1);
                    tmpState.aoiTops[s] = aoiTop;
                    tmpState.aoiHeights[s] = querySensor22(0x102 + (3 * s))
                            - aoiTop + 1;
                } else {
                      tmpState.aoiLefts[s] = 0;
                      tmpState.aoiWidths[s] = 0;
                      tmpState.aoiTops[s] = 0;
                      tmpState.aoiHeights[s] = 0;
                }
                // The canvas is refreshed after each AOI is decoded.
                if (cnv_aoi != null)
                    cnv_aoi.update(tmpState);
            }
                 // 0x1FF in the low ten bits means freeze (mode 2), a clear bit 0 means mode 1,
                 // and anything else means mode 0 with a signed level. For example, 0x40B gives
                 // −((0x40B >> 1) & 0x1FF) = −5.
                 int o81 = querySensor22(0x81); // get black ref level
                 if ((o81 & 0x3FF) == 0x1FF)
                    tmpState.anablackMode = 2;
                else if ((o81 & 1) == 0)
                    tmpState.anablackMode = 1;
                else {
                    tmpState.anablackMode = 0;
                    tmpState.anablackrgb[0] =
                      ((o81 >> 1) & 0x1FF)
                      * ((o81 & 0x400) != 0 ? -1 : 1);
                    }
                // A set 0x800 bit means the scaler is off, the inverse of the upload encoding.
                tmpState.scaler11Bit = (o81 & 0x800) != 0 ? 0 : 1;
            int o80 = querySensor22(0x80);

            tmpState.digblackrgb[0] = o80 & 0xFF;

            // Bits 8-10 are an exponent; 4 gives 16 samples.
            tmpState.fpnCalSamples = 1 << ((o80 >> 8) & 7);

            // For example, 0x103 decodes to 3 black lines and 1 blanked line.
            int oC5 = querySensor22(0xC5);
            tmpState.blackLines = oC5 & 0xff;
            tmpState.blankedLines = (oC5 >> 8) & 31;

            // Times are rebuilt from the timers exactly as setStateConstraints does. The power-on
            // table's 697, 2620 and 1000 give a frame period of 0.1895 + 697 × 2620 / 18002 ≈
            // 101.63 and an exposure of 697 × 1000 / 18002 ≈ 38.72 at the default clock.
            double expTime = tmpState.macroExposure == 0
                        ? 0
                        : fudgeMacroExp;
            int multDn = querySensor22(0xC7);
            int fpDn = querySensor22(0xC8);
            int expDn = querySensor22(0xC9);
            double sensorClock = infoSensorClkFreq(tmpState) * 1e3;
            tmpState.framePeriod = fudgePeriod
                               + (double)multDn * fpDn / sensorClock;
            tmpState.exposure = expTime
                    + (double)multDn * expDn / sensorClock;

            // B values are read only with sequencing on; otherwise the B fields keep their
            // previous values.
            if (tmpState.abSequence != 0) {
                int multDnB = querySensor22(0xE6);
                int fpDnB = querySensor22(0xE7);
                int expDnB = querySensor22(0xE8);
                tmpState.framePeriodB = fudgePeriod
                       + (double)multDnB * fpDnB / sensorClock;
                tmpState.exposureB = expTime
                    + (double)multDnB * expDnB / sensorClock;

                switch (querySensor22(0xEB) & 0x1F) {
                    case 4:
                        tmpState.anagainrgb[1]= analogGainList[0];
                    break;
                    case 8:
                        tmpState.anagainrgb[1] = analogGainList[2];
                    break;
                    case 16:
                        tmpState.anagainrgb[1] = analogGainList[3];
                    break;
                    case 24:
                        tmpState.anagainrgb[1]= analogGainList[1];
                    break;
                }
                tmpState.diggainrgb[1] = IntX.fromFixedPoint(querySensor22(0xEC), 7);

               }
            // The 2 and 4 bits of power come from bit 0 of registers 0x60 and 0x20. The 1 bit
            // (conservation) is left as it was.
            int p = querySensor22(0x60);
            if ((p & 1) != 0)
                tmpState.power |= 2;
            else
                 tmpState.power &= ~2;
            p = querySensor22(0x20);
            if ((p & 1) != 0)
                 tmpState.power |= 4;
             else
                  tmpState.power &= ~4;
             // Superclass decoding runs last, on the filled state.
             super.camDownloadState(tmpState);
         }

          /* Reads the data mode from the FPGA. */
          protected int camDownloadDataMode()
                throws SerialControlException {
                int ioct = 0;
                // Inverse of camUploadState's FPGA register 0 table. Any other value returns 0,
                // which callers treat as an unknown mode.
                switch (queryFPGA11(0)) {
                        case 0:
                            ioct = 2056;
                        break;
                        case 1:
                            ioct = 2058;
                        break;
                        case 3:
                            ioct = 520;
                        break;
                        case 4:
                            ioct = 522;
                        break;
                    }
              return ioct;
            }

    /**
     * camDownloadID reads from the camera its identity information.
     *
     * @param state Output argument — Java bean that is filled with the
     *              identity information.
     * @throws SerialControlException if query command was not successful.
     */
    @Override
    protected void camDownloadID(CameraState state)
            throws SerialControlException
    {
        SiliconVideoNOIP1SN025KAState tmpState =
            (SiliconVideoNOIP1SN025KAState) state;
        // sensorID and blackCalStatus are cleared first, so a failed query leaves 0 rather than
        // stale values. A failure reading sensor register 0 is swallowed.
        tmpState.sensorID = 0;
        tmpState.blackCalStatus = 0L;
        super.camDownloadID(tmpState, false);

        try {
                 tmpState.sensorID = querySensor22(null, 0);
                } catch (SerialControlException ex) {
                    }

            }

                /**
         * Send the camera the given FPGA page.
         *
         * @param ioctlPort output stream, or null.
         * @param page integer page to send.
         * @throws SerialControlException if the send or receive
         *         was not successful.
         */
          @Override
          protected void sendPage(OutputStream ioctlPort, int page)
                throws SerialControlException
        {
            // Every page switch uses this class's timeout and post-delay constants.
            super.sendPage(ioctlPort, page,
                    sendPageTimeout, sendPagePostDelay);
        }

         protected double infoReadoutPeriod(SiliconVideoNOIP1SN025KAState tmpState)
        {

            // Estimates the readout time by counting clocks: 7.615 time units of line overhead,
            // black lines read at full width, then the AOI lines. The final division converts the
            // count into the framePeriod unit.
            final double blankPeriod = 7.615;
            final int blackLines = tmpState.blackLines;
            final int activeLines = 0;
            // activeColumns counts kernelSize-pixel column groups across the full width;
            // aoiColumns below does the same for the AOI width after horizontal subsampling.
            final int activeColumns = tmpState.MAXWIDTH / tmpState.kernelSize;
            final int blankedColumns = 0;
            final int overlapRot = tmpState.overlapRot != 0 ? 1 : 0;
            int FPsubsample = (tmpState.subsample & 0xFF) >> 0;
            int FCsubsample = (tmpState.subsample & 0xFF00) >> 8;
            final double clkFreq = infoSensorClkFreq(tmpState);
            // binFactor is 2 only when binning with a vertical factor of 2.
            final int binFactor = FPsubsample == 2
                    && tmpState.subbinning != 0 ? 2 : 1;
            // At 18.002 the overhead is round(7.615 × 18.002) = 137 clocks, or 141 with overlapped
            // readout.
            int latentClocks = IntX.round(blankPeriod * clkFreq);
            int latentClocks2 = IntX.round(blankPeriod * clkFreq);
            if (overlapRot != 0) {
                latentClocks += 4;
                latentClocks2 += 4;
            }
            int aoiHei = 0;
            int aoiWi = 0;
            // The AOI extent is computed as in buildConfigText. Mode 0 uses AOI 0, and 2×2 sums
            // widths 0 + 1 and heights 0 + 2. A column sums the heights and a row the widths of
            // enabled AOIs, taking the other dimension from the last enabled AOI.
            if (tmpState.aoiMode == 0) {
                aoiWi = tmpState.aoiWidths[0];
                aoiHei = tmpState.aoiHeights[0];
            } else if (tmpState.aoiMode == 514) {
                aoiWi = tmpState.aoiWidths[0] + tmpState.aoiWidths[1];
                aoiHei = tmpState.aoiHeights[0] + tmpState.aoiHeights[2];
            } else {
                for (int a = 0; a < tmpState.aoiHeights.length; a++) {
                    if ((tmpState.aoiMap & (1 << a)) != 0) {
                        if (tmpState.aoiMode == 256) {
                            aoiHei += tmpState.aoiHeights[a];
                            aoiWi = tmpState.aoiWidths[a];
                        } else if (tmpState.aoiMode == 1) {
                            aoiHei = tmpState.aoiHeights[a];
                            aoiWi += tmpState.aoiWidths[a];
                        }
                    }
                }
            }
            // Lines and width outside the AOI extent; skipped lines still cost clocks each.
            int skippedLines = tmpState.MAXHEIGHT - aoiHei;
            int skippedWidth = tmpState.MAXWIDTH - aoiWi;
            int aoiColumns = aoiWi / tmpState.kernelSize / FCsubsample;
            int skippedColumns = skippedWidth / tmpState.kernelSize / FCsubsample;
            int clocks;
            // Without overlap, each black line costs the overhead + 2 per column group + 6. Each
            // read AOI line costs the overhead + 2 per AOI column group + 6, for aoiHei /
            // FPsubsample lines. Each skipped line costs 6.
            if (overlapRot == 0) {
                int startClocks = 0;
                int lineFactor = 1;
                clocks = startClocks
                        + blackLines * (latentClocks + activeColumns * 2 + 6)
                        + (latentClocks2 * lineFactor + aoiColumns * 2 + 6)
                            * aoiHei / FPsubsample
                        + (0 * lineFactor + 0 + 6) * skippedLines;
            } else {
                // With overlap, a line costs the larger of its overhead and its column transfer,
                // so the two overlap; each skipped line costs 4.
                int activeClocks = Math.max(latentClocks2 * binFactor + 2,
                        aoiColumns * 2 + 4 + 9
                        + 0 * (skippedColumns * (FCsubsample == 2 ? 2 : 1) / 1))
                        * aoiHei / FPsubsample;
                int skipLineClocks = 0;
                int skippedClocks = Math.max(skipLineClocks * binFactor + 2 + 2, 4)
                        * skippedLines;
                clocks = blackLines * Math.max(latentClocks + 2, activeColumns * 2 + 4)
                        + Math.max(skipLineClocks + 2, activeColumns * 2 + 4)
                        + activeClocks + skippedClocks;
            }
            // Clocks are counted at twice clkFreq. For example, 275000 clocks at 18.002 give
            // 275000 / 36.004 / 1000 ≈ 7.64.
            return clocks / (clkFreq * 2.0) / 1000.0;
      }

        /**
         * Determines minimum frame period.
         */
    protected double infoMinFramePeriod(SiliconVideoNOIP1SN025KAState tmpState)
        {
            double readoutPeriod = infoReadoutPeriod(tmpState);
            // Twice the readout plus frameOverheadTime; a readout of 7.64 gives 15.33.
            return readoutPeriod + (readoutPeriod + frameOverheadTime);
        }



        /**
         * Returns the sensor clock frequency of the given state.
         */
        @Override
        double infoSensorClkFreq(CameraState tmpState1)
        {
            // Returns the state's stored clock, which the constructor sets to 18.002 when it was
            // 0.
            return ((SiliconVideoNOIP1SN025KAState)tmpState1).sensorClkFreq;
        }

        @Override
        protected void rawdump()
                throws SerialControlException
        {
            // Logs all 512 sensor registers 0..511, one entry each, reading through the direct
            // (null) port.
            for (int r = 0; r <= 511; r++)
                logIoctlDump((short)r, new short[] {
                    (short)querySensor22(null, r)
                });
        }

        /* rawread() copies an arbitrary register from the sensor into
        local memory, then up to the display panel. */
        @Override
        protected void rawread()
                throws SerialControlException
        {
            // Reads straight from the camera at the shown address and overwrites the data field
            // with the result.
            ni_rawdata.updateVar(
                    querySensor22(null,
                            ((RefInt)ni_rawadrs.getTheVar()).get()));
        }

        /* rawwrite() writes the local memory into the specified register. */
        @Override
        protected void rawwrite()
                throws SerialControlException
        {
            // Writes the shown data to the shown address at once, bypassing state, so state may
            // then differ from that register.
            sendSensor22(null,
                    ((RefInt)ni_rawadrs.getTheVar()).get(),
                    ((RefInt)ni_rawdata.getTheVar()).get());
        }

        /**
         * buildConfigText formats and returns the camera parameters.
         *
         * @return text for display in "Camera Link Capture Configuration" panel.
         */
        protected String buildConfigText(SiliconVideoNOIP1SN025KAState tmpState)
        {
            String cfg = "";
            cfg += "CL Mode:   ";
            // The CL Mode line follows interfaceConfig as set from the data mode: 66 prints Base,
            // 70 Full and 80 80-Bit.
            switch (tmpState.interfaceConfig) {
            case 66:
                cfg += "Base\n";
                break;
            case 70:
                cfg += "Full\n";
                break;
            case 80:
                cfg += "80-Bit\n";
                break;
            }
            // A zero interface clock prints an empty value.
            cfg += "CL Clock:  "
                    + (tmpState.interfaceClkFreq != 0
                        ? tmpState.interfaceClkFreq + " MHz" : "") + "\n";
            // fcSub (high byte) divides the width and fpSub (low byte) the height. For example,
            // 513 with a 5120-wide AOI prints Horz Res 2560.
            final int fpSub = (tmpState.subsample & 0xFF) >> 0;
            final int fcSub = (tmpState.subsample & 0xFF00) >> 8;

              int aoiWi = 0;
              int aoiHei = 0;
              // The AOI extent is computed as in infoReadoutPeriod.
              if (tmpState.aoiMode == 0) {
                aoiWi = tmpState.aoiWidths[0];
                            aoiHei = tmpState.aoiHeights[0];
              } else if (tmpState.aoiMode == 514) {
             aoiWi = tmpState.aoiWidths[0] + tmpState.aoiWidths[1];
             aoiHei = tmpState.aoiHeights[0] + tmpState.aoiHeights[2];
                 } else {
                for (int a = 0; a < tmpState.aoiHeights.length; a++) {
                if ((tmpState.aoiMap & (1 << a)) != 0) {
                            if (tmpState.aoiMode == 256) {

                         aoiHei += tmpState.aoiHeights[a];
                        aoiWi = tmpState.aoiWidths[a];
                            } else if (tmpState.aoiMode == 1) {
                                aoiHei = tmpState.aoiHeights[a];
                        aoiWi += tmpState.aoiWidths[a];
                                    }
                        }
                    }
                }

            // Bits and taps come straight from the data mode bytes; 2058 prints 10 and 8.
            cfg += "Bits:      " + (tmpState.dataMode & 0xFF) + "\n";
            cfg += "Taps:      "
                    + ((tmpState.dataMode >> 8) & 0xFF) + "\n";
            cfg += "Horz Res:  " + (aoiWi / fcSub) + "\n";
            cfg += "Vert Res:  " + (aoiHei / fpSub) + "\n";
            cfg += "Horz Skip: 0\n";
            cfg += "Vert Skip: 0\n";
            cfg += "Dval:      No\n";
            // Trigger lines are printed only outside continuous video mode, from the superclass
            // trigger lists.
            if (tmpState.videoMode != 'c') {
                cfg += "Trigger:   " + lst_triggerSource.getSelectedItem() + "\n";
                cfg += "Trigger:   " + lst_triggerPolarity.getSelectedItem() + "\n";
            }
            if (tmpState.isColor) {
                cfg += "Color:     Bayer\n";
                cfg += "Bayer:     ";
                int bayerStart = 0;
                // The Bayer start index gets 2 when the low byte of scanDirection is 'T', and 1
                // when the high byte is not 'R'. 'R','T' therefore prints Grn-Blue and 'R','B'
                // prints Red.
                if((tmpState.scanDirection & 0xFF) == 'T') {
                        bayerStart |= 2;
                    }
                if((tmpState.scanDirection >> 8) != 'R') {
                        bayerStart |= 1;
                    }
               switch (bayerStart) {
                    case 0:
                        cfg += "Red";
                    break;
                    case 1:
                        cfg += "Grn-Red";
                    break;
                    case 2:
                        cfg += "Grn-Blue";
                    break;
                    case 3:
                        cfg += "Blue";
                    break;
                }
                cfg += " Start\n";
            } else {
                cfg += "Color:     Monochrome\n";
            }
            return cfg;
        }

                /**
         * Handles the power and Max AOI controls, passing other actions
         * on to the superclass.
         *
         * @param src  the object that initiated the change.
         * @param event detail of the action.
         * @param obj further detail of the action.
         */
        @Override
        public void muiAction(Object src, Object event, Object obj) {
            // on_power changes are only read into state and reflected in enablement; the event is
            // not passed to the superclass.
            if (src == on_power) {
                getMuiInput(src);
                setMuiDisable(this.state);
                return;
            }

            else if (src == btn_maxaoi) {
                SiliconVideoNOIP1SN025KAState tmpState =
                (SiliconVideoNOIP1SN025KAState) state;

                // In 2×2 mode, all four map bits (0xF) are set and the frame is split into
                // quadrants of MAXWIDTH/2 by MAXHEIGHT/2: AOI 1 right of AOI 0, AOIs 2 and 3 below
                // them. For example, a 5120 by 5120 frame gives 2560-pixel quadrants at lefts
                // 0/2560 and tops 0/2560.
                if (tmpState.aoiMode == 514) {
                    tmpState.aoiMap = 0xF;
                    tmpState.aoiWidths[0] = tmpState.MAXWIDTH / 2;
                    tmpState.aoiWidths[1] = tmpState.MAXWIDTH / 2;
                    tmpState.aoiWidths[2] = tmpState.MAXWIDTH / 2;
                    tmpState.aoiWidths[3] = tmpState.MAXWIDTH / 2;
                    tmpState.aoiHeights[0] = tmpState.MAXHEIGHT / 2;
                    tmpState.aoiHeights[1] = tmpState.MAXHEIGHT / 2;
                    tmpState.aoiHeights[2] = tmpState.MAXHEIGHT / 2;
                    tmpState.aoiHeights[3] = tmpState.MAXHEIGHT / 2;
                    tmpState.aoiTops[0] = 0;
                    tmpState.aoiLefts[0] = 0;
                    tmpState.aoiTops[1] = 0;
                    tmpState.aoiLefts[1] = tmpState.MAXWIDTH / 2;
                    tmpState.aoiTops[2] = tmpState.MAXHEIGHT / 2;
                    tmpState.aoiLefts[2] = 0;
                    tmpState.aoiTops[3] = tmpState.MAXHEIGHT / 2;
                    tmpState.aoiLefts[3] = tmpState.MAXWIDTH / 2;
                } else {
                    // Any other mode resets to a single full-frame AOI 0.
                    tmpState.aoiMap = 0x01;
                    tmpState.aoiTops[0] = tmpState.aoiLefts[0] = 0;
                    tmpState.aoiWidths[0] = tmpState.MAXWIDTH;
                    tmpState.aoiHeights[0] = tmpState.MAXHEIGHT;
                }
                // The change is routed through muiAction1 with lst_subsample as the source, so the
                // follow-up runs as for a subsample change.
                super.muiAction1(lst_subsample, event);
                return;
            }

            else
            super.muiAction(src, event, obj);
        }


        @Override
        protected int camImportFile(int tabNo, String fileName,
                InputStream inputStream, CameraState state)
                throws SerialControlException, IOException
        {
            // Returns 100 at end of file and after a number error; register writes already sent
            // stay applied.
            try {
             InputStreamReader instream;
                instream = new InputStreamReader(inputStream);
                LineNumberReader dis = new  LineNumberReader(instream);


                while (true) {
                        int adrs = 0;
                        int data = 0;
                        String scratch = dis.readLine();
                        if (scratch == null)
                            return 100;
                       // Text after // is dropped, and the rest is trimmed before matching.
                       if (scratch.indexOf("//") >= 0)
                        scratch = scratch.substring(0, scratch.indexOf("//"));
                        scratch = scratch.trim();

                        // The keyword matches regardless of case. Lines without it, without "("
                        // after it, or without a comma are ignored.
                        if (scratch.toUpperCase().startsWith("SENSORWRITE")) {
                        scratch = scratch.substring(
                            "SENSORWRITE".length(), scratch.length()).trim();

                        if (scratch.startsWith("(")) {
                        scratch = scratch.substring(
                             1, scratch.length()).trim();
                        if (scratch.indexOf(",") < 0)
                                    continue;

                        // The address is the text before the first comma, and the data is the text
                        // after it up to ")". Integer.decode accepts 0x or # hex, decimal and
                        // leading-0 octal; for example, SensorWrite(0xC0, 0x80C) writes 2060 to
                        // register 192.
                        String hex = scratch.substring(
                                  0, scratch.indexOf(",")).trim();
                        String hexData = scratch.substring(scratch.indexOf(",") + 1, scratch.length()).trim();
                        if (hexData.indexOf(")") >= 0)
                            hexData = hexData.substring(0, hexData.indexOf(")"));
                            adrs = Integer.decode(hex).intValue();
                            data = Integer.decode(hexData).intValue();
                            System.out.println("adrs = " + adrs + "  data = " + data);
                            // Each pair is printed to standard output and written to the sensor at
                            // once, bypassing state.
                            sendSensor22(null, adrs, data);
                            } // if scratch startsWith "("
                        } // if scratch startsWith "SENSORWRITE"

                 }
                } catch (NumberFormatException ex2) {
                 // The first unparsable number ends the import, with an error naming the file.
                 MuiSystem.theErrorLog.postError(
                    this, new Frase(ex2.getMessage() + ": " + fileName + "."));
           } // catch


            return 100;
        } // camImportFile

        public SiliconVideoNOIP1SN025KAState getMinState(SiliconVideoNOIP1SN025KAState tmpState)
        {

             // Only digital gain, analog gain and exposure are set; every other field keeps the
             // new state's defaults.
             final SiliconVideoNOIP1SN025KAState state1 = new SiliconVideoNOIP1SN025KAState();
                MoiConstraintDbl constraint;

                constraint = (MoiConstraintDbl)ni_diggainrgb[0].getConstraints();
                state1.diggainrgb[0] = constraint.getMinValue();

                constraint = (MoiConstraintDbl)ni_anagainrgb[0].getConstraints();
                state1.anagainrgb[0] = constraint.getMinValue();

                constraint = (MoiConstraintDbl)ni_exposure.getConstraints();
                state1.exposure = constraint.getMinValue();
                // With expMult set, the minimum is rounded up to a multiple of 1e3 / (2 ×
                // expMult); expMult 60 with a minimum of 0.05 gives 8.333. If that exceeds the
                // maximum, the raw minimum is kept.
                if (tmpState.expMult != 0) {
                    double expInt = 1e3 / (tmpState.expMult * 2);
                    state1.exposure = expInt * Math.ceil(state1.exposure / expInt);
                    if (state1.exposure > constraint.getMaxValue())
                        state1.exposure = constraint.getMinValue();
                }

                return state1;
          }

            public SiliconVideoNOIP1SN025KAState getMaxState(SiliconVideoNOIP1SN025KAState tmpState)
        {

             final SiliconVideoNOIP1SN025KAState state1 = new SiliconVideoNOIP1SN025KAState();
                MoiConstraintDbl constraint;

                constraint = (MoiConstraintDbl)ni_diggainrgb[0].getConstraints();
                state1.diggainrgb[0] = constraint.getMaxValue();

                constraint = (MoiConstraintDbl)ni_anagainrgb[0].getConstraints();
                state1.anagainrgb[0] = constraint.getMaxValue();

                constraint = (MoiConstraintDbl)ni_exposure.getConstraints();
                state1.exposure = constraint.getMaxValue();
                if (tmpState.expMult != 0) {
                    double expInt = 1e3 / (tmpState.expMult * 2);
                    // Rounded down to a multiple instead; expMult 60 with a maximum of 105 gives
                    // 12 × 8.333 = 100. If that falls below the minimum, the raw maximum is kept.
                    state1.exposure = expInt * Math.floor(state1.exposure / expInt);
                    if (state1.exposure < constraint.getMinValue())
                        state1.exposure = constraint.getMaxValue();
                }
                return state1;
          }

          public SiliconVideoNOIP1SN025KAState getAtomState(SiliconVideoNOIP1SN025KAState tmpState)
        {

                 final SiliconVideoNOIP1SN025KAState state1 = new SiliconVideoNOIP1SN025KAState();
                double[] analogGainList = tmpState.overlapRot != 0
                        ? analogGainZrotList : analogGainNrotList;
                // Step sizes: the first analog gain gap (0.52, or 0.26 with overlap) and one
                // fixed-point unit of digital gain.
                state1.anagainrgb[0] = analogGainList[1] - analogGainList[0];
                state1.diggainrgb[0] = IntX.fromFixedPoint(1, 7);

                int expMult = tmpState.expMult;
                // Exposure steps by half a mains period when expMult is set; otherwise by 65535
                // sensor cycles, 65535 / 18002 ≈ 3.64 at the default clock.
                if (expMult != 0) {
                    state1.exposure = 1.0e3 / (expMult * 2);
                } else {
                    state1.exposure = 65535 / (infoSensorClkFreq(tmpState) * 1e3);
                }

                return state1;
          }

        private double incAnalogGain(
                 double anawait)

        {
        // The list is chosen by comparing the current gain constraint's minimum with
        // analogGainZrotList[0], so it tracks the last overlapRot change seen by
        // setMuiConstraints.
        double[] analogGainList = (((MoiConstraintDbl)ni_anagainrgb[0]
                    .getConstraints()).
                    getMinValue() == analogGainZrotList[0])
                ? analogGainZrotList : analogGainNrotList;
                int minDex = -1;
                double minError = 99999;
                // Finds the nearest entry; because the comparison is strict, a tie keeps the lower
                // index.
                for (int e = 0; e < analogGainList.length; e++) {
                    if (Math.abs(analogGainList[e] - anawait) < minError) {
                        minError = Math.abs(analogGainList[e] - anawait);
                        minDex = e;
                    }
                }
                // Returns the next entry, or the input unchanged at the top. For example, 2.5 is
                // nearest 2.52 and returns 3.74, while 6.34 stays 6.34.
                if (minDex != -1 && minDex < analogGainList.length - 1)
                    return analogGainList[minDex + 1];
                else
                    return anawait;
        }

        private double decAnalogGain(
                double dAnawait)
        {
        double[] analogGainList = (((MoiConstraintDbl)ni_anagainrgb[0]
                    .getConstraints()).
                    getMinValue() == analogGainZrotList[0])
                ? analogGainZrotList : analogGainNrotList;
                int minDex = -1;
                double minError = 99999;
                for (int e1 = 0; e1 < analogGainList.length; e1++) {
                    if (Math.abs(analogGainList[e1] - dAnawait) < minError) {
                        minError = Math.abs(analogGainList[e1] - dAnawait);
             minDex = e1;
            }
        }
        // Returns the previous entry, or the input unchanged at the bottom. For example, 1.3 in
        // the overlap list is nearest 1.26 and returns 1.0.
        if (minDex != -1 && minDex >= 1)
                    return analogGainList[minDex - 1];
                else
                    return dAnawait;
        }

    public SiliconVideoNOIP1SN025KAState getIncState(SiliconVideoNOIP1SN025KAState tmpState,
                int repeats)
        {
            // Works on a clone, and only analog gain A changes. The do-while steps at least once,
            // even when repeats is 0 or negative.
            SiliconVideoNOIP1SN025KAState iState =
                (SiliconVideoNOIP1SN025KAState)tmpState.clone();
            do {
                iState.anagainrgb[0] = incAnalogGain(iState.anagainrgb[0]);
                } while (--repeats > 0);
            return iState;
        } // method getIncState

        public SiliconVideoNOIP1SN025KAState getDecState(SiliconVideoNOIP1SN025KAState tmpState,
                int repeats){
            // Same as getIncState, stepping down instead.
            SiliconVideoNOIP1SN025KAState decState =
                (SiliconVideoNOIP1SN025KAState)tmpState.clone();
            do {
                decState.anagainrgb[0] = decAnalogGain(decState.anagainrgb[0]);
                } while (--repeats > 0);
            return decState;
        }

      /**
       * A register table for sensor types 0..3; every caller in this class passes 0. Each write
       * goes through WriteSPI, i.e. sendSensor22.
       */
      void RequiredUploads(OutputStream port, int sensTyp)
            throws SerialControlException {
                WriteSPI(port, 40, 3);
                WriteSPI(port, 41, 2906);
                WriteSPI(port, 42, 4097);
                WriteSPI(port, 43, 397);
                WriteSPI(port, 65, 35019);
                if (sensTyp == 0) {
                    WriteSPI(port, 66, 21447);
                    WriteSPI(port, 67, 34151);
                    WriteSPI(port, 69, 1160);
                    WriteSPI(port, 128, 13840);
                } else if (sensTyp == 1) {
                    WriteSPI(port, 66, 21446);
                    WriteSPI(port, 67, 17732);
                    WriteSPI(port, 69, 1096);
                    WriteSPI(port, 128, 13840);
                } else if (sensTyp == 2) {
                    WriteSPI(port, 66, 21446);
                    WriteSPI(port, 67, 25685);
                    WriteSPI(port, 69, 1064);
                    WriteSPI(port, 128, 13846);
                } else if (sensTyp == 3) {
                    WriteSPI(port, 66, 21446);
                    WriteSPI(port, 67, 25686);
                    WriteSPI(port, 69, 1064);
                    WriteSPI(port, 128, 13870);
                }
                WriteSPI(port, 68, 134);
                WriteSPI(port, 70, 18687);
                WriteSPI(port, 192, 2060);
                WriteSPI(port, 194, 740);
                WriteSPI(port, 194, 548);
                // For type 0, register 193 (0xC1) gets 34304, the same value camUploadState's mode
                // block writes without overlapped readout.
                if (sensTyp == 0) {
                    WriteSPI(port, 193, 34304);
                } else if (sensTyp == 1) {
                    WriteSPI(port, 193, 19200);
                } else if (sensTyp == 2) {
                    WriteSPI(port, 193, 10496);
                } else if (sensTyp == 3) {
                    WriteSPI(port, 193, 6400);
                }
                // Register 197 (0xC5) gets 259 = 0x103, which decodes to 3 black lines and 1
                // blanked line, the same as the SV constructor defaults.
                WriteSPI(port, 197, 259);
                WriteSPI(port, 198, 0);
                WriteSPI(port, 207, 0);
                // Registers 199-201 (0xC7-0xC9) and 230-232 (0xE6-0xE8) are the A and B mult, FP
                // and exposure timers. The type 0 values give the times traced in
                // camDownloadState.
                if (sensTyp == 0) {
                    WriteSPI(port, 199, 697);
                    WriteSPI(port, 230, 697);
                    WriteSPI(port, 200, 2620);
                    WriteSPI(port, 231, 2620);
                    WriteSPI(port, 201, 1000);
                    WriteSPI(port, 232, 1000);
                } else if (sensTyp == 1) {
                    WriteSPI(port, 199, 349);
                    WriteSPI(port, 230, 349);
                    WriteSPI(port, 200, 3530);
                    WriteSPI(port, 231, 3530);
                    WriteSPI(port, 201, 1000);
                    WriteSPI(port, 232, 1000);
                } else if (sensTyp == 2) {
                    WriteSPI(port, 199, 174);
                    WriteSPI(port, 230, 174);
                    WriteSPI(port, 200, 6072);
                    WriteSPI(port, 231, 6072);
                    WriteSPI(port, 201, 1000);
                    WriteSPI(port, 232, 1000);
                } else if (sensTyp == 3) {
                    WriteSPI(port, 199, 87);
                    WriteSPI(port, 230, 87);
                    WriteSPI(port, 200, 11200);
                    WriteSPI(port, 231, 11200);
                    WriteSPI(port, 201, 1000);
                    WriteSPI(port, 232, 1000);
                }
                // Registers 204 and 235 (0xCC and 0xEB) get 484, whose low five bits (4) decode as
                // gain index 0. Registers 205 and 236 (0xCD and 0xEC) are the digital gains.
                WriteSPI(port, 204, 484);
                WriteSPI(port, 235, 484);
                WriteSPI(port, 205, 128);
                WriteSPI(port, 236, 128);
                // Registers 256-258 belong to AOI 0: 20224 = 0x4F00 with top 0 and bottom 5119,
                // which camDownloadState decodes as a 5120 by 5120 AOI at the origin.
                WriteSPI(port, 256, 20224);
                WriteSPI(port, 257, 0);
                WriteSPI(port, 258, 5119);
                if (sensTyp == 0) {
                    WriteSPI(port, 211, 3673);
                } else if (sensTyp == 1) {
                    WriteSPI(port, 211, 3657);
                } else if (sensTyp == 2) {
                    WriteSPI(port, 211, 3641);
                } else if (sensTyp == 3) {
                    WriteSPI(port, 211, 3625);
                }
                WriteSPI(port, 215, 4383);
                WriteSPI(port, 216, 32512);
                WriteSPI(port, 219, 21);
                WriteSPI(port, 224, 15895);
                WriteSPI(port, 237, 49312);
                WriteSPI(port, 238, 36744);
                WriteSPI(port, 384, 59392);
                WriteSPI(port, 385, 63489);
                WriteSPI(port, 386, 64287);
                WriteSPI(port, 387, 64277);
                WriteSPI(port, 388, 63761);
                WriteSPI(port, 389, 63745);
                WriteSPI(port, 390, 61701);
                WriteSPI(port, 391, 62223);
                WriteSPI(port, 392, 61953);
                WriteSPI(port, 393, 57345);
                WriteSPI(port, 394, 57377);
                WriteSPI(port, 395, 57441);
                WriteSPI(port, 396, 57960);
                WriteSPI(port, 397, 57441);
                WriteSPI(port, 398, 57409);
                WriteSPI(port, 399, 57345);
                // Register 400 gets 58374, the Transfer value, so camDownloadState reports E-Data
                // as disabled after initialisation.
                WriteSPI(port, 400, 58374);
                WriteSPI(port, 401, 57349);
                WriteSPI(port, 402, 57866);
                WriteSPI(port, 403, 57345);
                WriteSPI(port, 404, 59392);
                WriteSPI(port, 405, 59392);
                WriteSPI(port, 406, 60426);
                WriteSPI(port, 407, 59402);
                WriteSPI(port, 408, 59392);
                // Registers 220 and 222 get the same per-type values that DisableE and Eblack
                // write.
                if (sensTyp == 0) {
                    WriteSPI(port, 220, 11801);
                    WriteSPI(port, 222, 25154);
                    WriteSPI(port, 409, 48);
                    WriteSPI(port, 410, 8319);
                    WriteSPI(port, 411, 8309);
                    WriteSPI(port, 412, 8305);
                    WriteSPI(port, 413, 113);
                    WriteSPI(port, 414, 4223);
                    WriteSPI(port, 415, 4223);
                    WriteSPI(port, 416, 4223);
                    WriteSPI(port, 417, 4213);
                    WriteSPI(port, 418, 113);
                    WriteSPI(port, 419, 54);
                    WriteSPI(port, 420, 8639);
                    WriteSPI(port, 421, 8629);
                    WriteSPI(port, 422, 8369);
                    WriteSPI(port, 423, 177);
                    WriteSPI(port, 424, 4287);
                    WriteSPI(port, 425, 4287);
                    WriteSPI(port, 426, 4287);
                    WriteSPI(port, 427, 4277);
                    WriteSPI(port, 428, 177);
                    WriteSPI(port, 429, 48);
                    WriteSPI(port, 430, 48);
                    WriteSPI(port, 431, 8575);
                    WriteSPI(port, 432, 8565);
                    WriteSPI(port, 433, 8305);
                    WriteSPI(port, 434, 113);
                    WriteSPI(port, 435, 4223);
                    WriteSPI(port, 436, 4223);
                    WriteSPI(port, 437, 4222);
                    WriteSPI(port, 438, 113);
                    WriteSPI(port, 439, 54);
                    WriteSPI(port, 440, 8639);
                    WriteSPI(port, 441, 8629);
                    WriteSPI(port, 442, 8369);
                    WriteSPI(port, 443, 177);
                    WriteSPI(port, 444, 4287);
                    WriteSPI(port, 445, 4287);
                    WriteSPI(port, 446, 4287);
                    WriteSPI(port, 447, 4283);
                    WriteSPI(port, 448, 177);
                    WriteSPI(port, 449, 48);
                    WriteSPI(port, 450, 48);
                    WriteSPI(port, 451, 8319);
                    WriteSPI(port, 452, 8309);
                    WriteSPI(port, 453, 8305);
                    WriteSPI(port, 454, 113);
                    WriteSPI(port, 455, 4215);
                    WriteSPI(port, 456, 4215);
                    WriteSPI(port, 457, 113);
                    WriteSPI(port, 458, 54);
                    WriteSPI(port, 459, 8639);
                    WriteSPI(port, 460, 8629);
                    WriteSPI(port, 461, 8369);
                    WriteSPI(port, 462, 177);
                    WriteSPI(port, 463, 4287);
                    WriteSPI(port, 464, 4287);
                    WriteSPI(port, 465, 4287);
                    WriteSPI(port, 467, 4287);
                    WriteSPI(port, 468, 4277);
                    WriteSPI(port, 469, 177);
                    WriteSPI(port, 470, 48);
                } else if (sensTyp == 1) {
                    WriteSPI(port, 220, 10265);
                    WriteSPI(port, 222, 25143);
                    WriteSPI(port, 409, 48);
                    WriteSPI(port, 410, 8313);
                    WriteSPI(port, 411, 8305);
                    WriteSPI(port, 412, 113);
                    WriteSPI(port, 413, 4223);
                    WriteSPI(port, 414, 4218);
                    WriteSPI(port, 415, 113);
                    WriteSPI(port, 416, 51);
                    WriteSPI(port, 417, 8633);
                    WriteSPI(port, 418, 8369);
                    WriteSPI(port, 419, 177);
                    WriteSPI(port, 420, 4287);
                    WriteSPI(port, 421, 4282);
                    WriteSPI(port, 422, 177);
                    WriteSPI(port, 423, 48);
                    WriteSPI(port, 424, 48);
                    WriteSPI(port, 425, 8569);
                    WriteSPI(port, 426, 8305);
                    WriteSPI(port, 427, 113);
                    WriteSPI(port, 428, 4223);
                    WriteSPI(port, 429, 4215);
                    WriteSPI(port, 430, 113);
                    WriteSPI(port, 431, 51);
                    WriteSPI(port, 432, 8633);
                    WriteSPI(port, 433, 8369);
                    WriteSPI(port, 434, 177);
                    WriteSPI(port, 435, 4287);
                    WriteSPI(port, 436, 4285);
                    WriteSPI(port, 437, 177);
                    WriteSPI(port, 438, 48);
                    WriteSPI(port, 439, 48);
                    WriteSPI(port, 440, 8313);
                    WriteSPI(port, 441, 8305);
                    WriteSPI(port, 442, 113);
                    WriteSPI(port, 443, 4214);
                    WriteSPI(port, 444, 113);
                    WriteSPI(port, 445, 51);
                    WriteSPI(port, 446, 8633);
                    WriteSPI(port, 447, 8369);
                    WriteSPI(port, 448, 177);
                    WriteSPI(port, 449, 4287);
                    WriteSPI(port, 450, 4287);
                    WriteSPI(port, 451, 4282);
                    WriteSPI(port, 452, 177);
                    WriteSPI(port, 453, 48);
                } else if (sensTyp == 2) {
                    WriteSPI(port, 220, 9753);
                    WriteSPI(port, 222, 25139);
                    WriteSPI(port, 409, 48);
                    WriteSPI(port, 410, 8309);
                    WriteSPI(port, 411, 8305);
                    WriteSPI(port, 412, 113);
                    WriteSPI(port, 413, 4221);
                    WriteSPI(port, 414, 113);
                    WriteSPI(port, 415, 49);
                    WriteSPI(port, 416, 8629);
                    WriteSPI(port, 417, 8369);
                    WriteSPI(port, 418, 177);
                    WriteSPI(port, 419, 4285);
                    WriteSPI(port, 420, 177);
                    WriteSPI(port, 421, 48);
                    WriteSPI(port, 422, 48);
                    WriteSPI(port, 423, 8565);
                    WriteSPI(port, 424, 8305);
                    WriteSPI(port, 425, 113);
                    WriteSPI(port, 426, 4219);
                    WriteSPI(port, 427, 113);
                    WriteSPI(port, 428, 49);
                    WriteSPI(port, 429, 8629);
                    WriteSPI(port, 430, 8369);
                    WriteSPI(port, 431, 177);
                    WriteSPI(port, 432, 4287);
                    WriteSPI(port, 433, 177);
                    WriteSPI(port, 434, 48);
                    WriteSPI(port, 435, 48);
                    WriteSPI(port, 436, 8309);
                    WriteSPI(port, 437, 8305);
                    WriteSPI(port, 438, 113);
                    WriteSPI(port, 439, 4211);
                    WriteSPI(port, 440, 113);
                    WriteSPI(port, 441, 49);
                    WriteSPI(port, 442, 8629);
                    WriteSPI(port, 443, 8369);
                    WriteSPI(port, 444, 177);
                    WriteSPI(port, 445, 4287);
                    WriteSPI(port, 446, 4278);
                    WriteSPI(port, 447, 177);
                    WriteSPI(port, 448, 48);
                } else if (sensTyp == 3) {
                    WriteSPI(port, 220, 9753);
                    WriteSPI(port, 222, 25139);
                    WriteSPI(port, 409, 48);
                    WriteSPI(port, 410, 8307);
                    WriteSPI(port, 411, 8305);
                    WriteSPI(port, 412, 113);
                    WriteSPI(port, 413, 4215);
                    WriteSPI(port, 414, 113);
                    WriteSPI(port, 415, 49);
                    WriteSPI(port, 416, 8627);
                    WriteSPI(port, 417, 8369);
                    WriteSPI(port, 418, 177);
                    WriteSPI(port, 419, 4279);
                    WriteSPI(port, 420, 177);
                    WriteSPI(port, 421, 48);
                    WriteSPI(port, 422, 48);
                    WriteSPI(port, 423, 8563);
                    WriteSPI(port, 424, 8305);
                    WriteSPI(port, 425, 114);
                    WriteSPI(port, 426, 4213);
                    WriteSPI(port, 427, 113);
                    WriteSPI(port, 428, 49);
                    WriteSPI(port, 429, 8627);
                    WriteSPI(port, 430, 8369);
                    WriteSPI(port, 431, 177);
                    WriteSPI(port, 432, 4280);
                    WriteSPI(port, 433, 177);
                    WriteSPI(port, 434, 48);
                    WriteSPI(port, 435, 48);
                    WriteSPI(port, 436, 8307);
                    WriteSPI(port, 437, 8305);
                    WriteSPI(port, 438, 113);
                    WriteSPI(port, 439, 4209);
                    WriteSPI(port, 440, 113);
                    WriteSPI(port, 441, 49);
                    WriteSPI(port, 442, 8627);
                    WriteSPI(port, 443, 8369);
                    WriteSPI(port, 444, 177);
                    WriteSPI(port, 445, 4276);
                    WriteSPI(port, 446, 177);
                    WriteSPI(port, 447, 48);
                }
        }

         /**
          * Writes 57350 to register 400; Eblack and Egray call this first. camDownloadState treats
          * any value other than 58374 there as E-Data active.
          */
         void  NoTransfer(OutputStream port)
                throws SerialControlException {
              WriteSPI(port, 400, 57350);
        }
        /**
         * Writes 58374 to register 400, which camDownloadState reads back as E-Data disabled.
         */
        void  Transfer(OutputStream port)
                throws SerialControlException {
               WriteSPI(port, 400, 58374);
        }
        /**
         * For type 0 it writes the same 220/222 values as DisableE; only the register 400 value
         * differs. camDownloadState then picks E-Black because register 220 reads 11801.
         */
        void Eblack(OutputStream port, int sensTyp)
                throws SerialControlException {
                this.NoTransfer(port);
               if (sensTyp == 0) {
                   WriteSPI(port, 220, 11801);
                   WriteSPI(port, 222, 25154);
               } else if (sensTyp == 1) {
                   WriteSPI(port, 220, 10265);
                   WriteSPI(port, 222, 25143);
               } else if (sensTyp == 2) {
                   WriteSPI(port, 220, 9753);
                   WriteSPI(port, 222, 25139);
               } else if (sensTyp == 3) {
                   WriteSPI(port, 220, 9753);
                   WriteSPI(port, 222, 25139);
               }
        }
         /**
          * For type 0, register 220 gets 11842, which fails camDownloadState's 11801 test, so the
          * mode is reported as E-Grey.
          */
         void Egray(OutputStream port, int sensTyp)
                throws SerialControlException {
                this.NoTransfer(port);
                if (sensTyp == 0) {
                    WriteSPI(port, 220, 11842);
                    WriteSPI(port, 222, 25154);
                } else if (sensTyp == 1) {
                    WriteSPI(port, 220, 10295);
                    WriteSPI(port, 222, 25143);
                } else if (sensTyp == 2) {
                    WriteSPI(port, 220, 9779);
                    WriteSPI(port, 222, 25139);
                } else if (sensTyp == 3) {
                    WriteSPI(port, 220, 9779);
                    WriteSPI(port, 222, 25139);
                }
         }

         /**
          * Sets the transfer value, then restores the per-type 220/222 values; camUploadState
          * calls it before applying any E-Data variant.
          */
         void DisableE(OutputStream port, int sensTyp)
            throws SerialControlException {
                 this.Transfer(port);
            if (sensTyp == 0) {
               WriteSPI(port, 220, 11801);
               WriteSPI(port, 222, 25154);
            } else if (sensTyp == 1) {
               WriteSPI(port, 220, 10265);
               WriteSPI(port, 222, 25143);
            } else if (sensTyp == 2) {
               WriteSPI(port, 220, 9753);
               WriteSPI(port, 222, 25139);
            } else if (sensTyp == 3) {
               WriteSPI(port, 220, 9753);
               WriteSPI(port, 222, 25139);
            }
       }

         /**
          * Register 0x02 gets 1 only when triggerHdVt is nonzero, and every caller here passes 0;
          * registers 0x14 and 0x22 are then set to 1.
          */
         void EnableClockMngmnt (OutputStream port, int trigMode, int triggerHdVt)
                throws SerialControlException {

                 if (triggerHdVt == 0){
                     WriteSPI(port, 0x02, 0x0000);
                 } else {
                     WriteSPI(port, 0x02, 0x0001);
             }
                  WriteSPI(port, 0x14, 0x0001);
                  WriteSPI(port, 0x22, 0x0001);
         }
        /**
         * Writes 0x30, 0x40 and 0x70 in that order; it runs after RequiredUploads both in camInit
         * and after a page switch.
         */
        void SoftPowerUp (OutputStream port)
                throws SerialControlException {
                WriteSPI(port, 0x30, 0x0001);
                WriteSPI(port, 0x40, 0x0001);
                WriteSPI(port, 0x70, 0x0007);
         }

      /**
       * Forwards to sendSensor22; a null port writes directly to the camera.
       */
      void WriteSPI (OutputStream port, int ad, int dt)
                throws SerialControlException {
          sendSensor22(port, ad, dt);
       }

}
