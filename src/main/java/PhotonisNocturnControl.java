/*
 * Drives a camera over an RS-232 link through a card-based AWT panel whose widgets are each bound
 * to one field of a PhotonisNocturnState. User edits flow from widgets into the state through
 * getMuiInput, are then made consistent by setStateConstraints and setMuiConstraints, and
 * camUploadState turns the state into text commands. camDownloadState queries the camera and fills
 * the state, and setMuiInput pushes those values back into the widgets. Every exchange goes
 * through send, sendAndPoll or query, each of which waits for a reply ending in "\r\n>". The
 * chosen frame rate sets a line period, and that period converts exposure times to and from the
 * camera's line counts.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

/**
 * Extends CameraControlRS232, which supplies the serial channel (rs232), the shared state object,
 * the status panel, the port widgets and the base upload, download and constraint steps that each
 * override here calls last.
 */
class PhotonisNocturnControl extends CameraControlRS232 {

    // MUI
    MuiCard card;
    /**
     * Holds two views: an empty panel while the Port card is showing, and the Integration & Rate
     * box on every other card.
     */
    MuiFlip flp_panexp;
    MuiNumInput ni_temp;
    MuiNumInput ni_avGamma;
    MuiListInput lst_avSet;
    MuiListInput lst_avPower;
    MuiListInput lst_avTp;
    MuiNumInput ni_clGamma;
    MuiListInput lst_clPower;
    MuiListInput lst_videoAgc;
    MuiListInput lst_videoBpp;
    MuiListInput lst_videoContrast;
    MuiListInput lst_videoMf;
    MuiListInput lst_videoFlip;
    MuiListInput lst_videoSf;
    MuiListInput lst_videoTp;
    MuiListInput lst_videoFramerate;
    MuiListInput lst_videoTrigipolarity;
    MuiListInput lst_videoTrigopolarity;
    MuiListInput lst_videoTrigienable;
    MuiListInput lst_videoTrigoenable;
    MuiNumInput ni_videoTrigidelay;
    MuiNumInput ni_videoTrigodelay;
    MuiNumInput ni_videoTrigowidth;
    MuiNumInput ni_noagcGain;
    MuiNumInput ni_noagcExposure;
    MuiNumInput ni_agcBhitgt;
    MuiNumInput ni_agcCount;
    MuiNumInput ni_agcMinGain;
    MuiNumInput ni_agcMaxGain;
    MuiNumInput ni_agcMaxExposure;
    MuiNumInput ni_agcBhipcagc;
    MuiNumInput ni_agcBlopcagc;
    /**
     * Bound to videoAgc; it sits in the Integration box next to the manual exposure field.
     */
    MuiOnInput on_agc;
    /**
     * Bound to the same videoAgc field as on_agc and placed on the Gain card, so the AGC switch
     * can be reached from either view.
     */
    MuiOnInput on_aec;
    /**
     * When nonzero, camUploadState writes the sensor AOI registers, and setMuiDisable enables the
     * two sensor AOI fields.
     */
    MuiOnInput on_setSensorAoi;
    MuiNumInput ni_aoiTop;
    MuiNumInput ni_aoiWidth;
    MuiNumInput ni_aoiLeft;
    MuiNumInput ni_aoiHeight;
    MuiNumInput ni_sensorAoiTop;
    MuiNumInput ni_sensorAoiHeight;
    MuiListInput lst_nucGain;
    MuiListInput lst_nucOffset;
    MuiNumInput ni_nucSet;
    MuiListInput lst_nucEnable;
    /**
     * Holds the text before the first colon of the last temperature reply, starting as
     * "TEMPERATURE"; sendAndPoll treats a later reply containing this text as proof that the
     * camera is answering again.
     */
    String saveTempFlag;

    /**
     * Builds every widget from the initial state cs, copies the widget values back into cs, and
     * then applies both constraint passes. It lays out the cards and opens the port unless flags
     * contain NOSHOWANDTELL. The base constructor receives the prog and parms arguments in swapped
     * order relative to this one, and the path argument is not used.
     */
    public PhotonisNocturnControl(MuiInputee owner, PhotonisNocturnState cs, SerialControlParms parms, String prog, String path,
            SerialControl portc, int flags) {
        super(owner, cs, prog, parms, 14525, "", portc);

        // Set default values
        saveTempFlag = "TEMPERATURE";
        // These serial defaults replace whatever the caller put in parms. The parameter widget is
        // then refreshed from them, so the caller's settings are overwritten before the panel
        // shows them.
        parms.baud = 115200;
        parms.bits = 8;
        parms.parity = 110; // 'n'
        parms.stopbits = 10;
        parms.flow = 0;
        pck_rs232parm.setParms(parms);

        // Passed to every widget and tip so that labels and help texts are looked up per class.
        MoiFrases mf = new MoiFrases(this.getClass());

        // These help texts are joined into the tooltips below, mostly as help_mode + ".  " +
        // help_manual.
        String help_ID = "Identification, as reported by the camera.";
        String help_status = "Status, as reported by the camera.";
        String help_mode = "Adjustment of the camera's operating mode";
        String help_manual = "See the Photonis camera's manual for more information.";

        // Temperature
        ni_temp = new MuiNumInput(this, mf, "Temperature", null, new RefDblVar(cs.temp), null,
                new MoiStrDblTemp(0, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, false, 35);
        // The temperature is display-only: setMuiDisable keeps it inactive, and only updateTemp
        // changes cs.temp.
        ni_temp.setTip(mf, help_status);

        // Analog Video
        ni_avGamma = new MuiNumInput(this, mf, "Analog Gamma", null, new RefDblVar(cs.avGamma), new MoiConstraintDbl(0.001, 3.), 
                new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(0.1), MuiStyle.intWidth, -1069481952);
        // The gamma is limited to the range 0.001 to 3 and steps by 0.1. camUploadState sends it
        // through MuiPeer.doubleToF with 3 and waits at least 5000 ms for the reply.
        ni_avGamma.setTip(mf, help_mode + ".  " + help_manual);
        // When this is 0 (Off), setMuiDisable greys out the analog gamma, output standard and test
        // pattern controls.
        lst_avPower = new MuiListInput(this, new RefIntVar(cs.avPower), mf, "Analog Video Power", MuiStyle.intWidth, true, 32);
        lst_avPower.addItem(mf, "Off", 0);
        lst_avPower.addItem(mf, "On", 1);
        lst_avPower.fixVar();
        lst_avPower.setTip(mf, help_mode + ".  " + help_manual);
        // The stored values are 110 and 112. On upload, 110 becomes the text "NTSC" and any other
        // value becomes "PAL". On download, a reply containing "PAL" maps back to 112 and any
        // other reply to 110.
        lst_avSet = new MuiListInput(this, new RefIntVar(cs.avSet), mf, "Analog Output", MuiStyle.intWidth, true, 32);
        lst_avSet.addItem(mf, "NTSC", 110);
        lst_avSet.addItem(mf, "PAL", 112);
        lst_avSet.fixVar();
        lst_avSet.setTip(mf, help_mode + ".  " + help_manual);
        lst_avTp = new MuiListInput(this, new RefIntVar(cs.avTp), mf, "Analog Test Pattern", MuiStyle.intWidth, true, 32);
        lst_avTp.addItem(mf, "Disabled", 0);
        lst_avTp.addItem(mf, "Analog Channel", 1);
        lst_avTp.addItem(mf, "Analog Chip", 2);
        lst_avTp.fixVar();
        lst_avTp.setTip(mf, help_mode + ".  " + help_manual);

        // Camera Link
        ni_clGamma = new MuiNumInput(this, mf, "C.L. Gamma", null, new RefDblVar(cs.clGamma), new MoiConstraintDbl(0.001, 3.),
                new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(0.1), MuiStyle.intWidth, -1069481952);
        ni_clGamma.setTip(mf, help_mode + ".  " + help_manual);
        lst_clPower = new MuiListInput(this, new RefIntVar(cs.clPower), mf, "C.L. Power", MuiStyle.intWidth, true, 32);
        lst_clPower.addItem(mf, "Off", 0);
        lst_clPower.addItem(mf, "On", 1);
        lst_clPower.fixVar();
        lst_clPower.setTip(mf, help_mode + ".  " + help_manual);

        // Video
        on_agc = new MuiOnInput(this, new RefIntVar(cs.videoAgc), -1, 1, mf, "Auto", "Video AGC", true, true, 16432);
        // Video
        on_aec = new MuiOnInput(this, new RefIntVar(cs.videoAgc), -1, 1, mf, "Auto", "Video AGC", true, true, 16432);

        // The widget stores the bit depth itself, but the camera uses a flag. Upload sends 0 for
        // 10 bits and 1 for anything else, and download maps 0 back to 10 and any other reply to
        // 8.
        lst_videoBpp = new MuiListInput(this, new RefIntVar(cs.videoBpp), mf, "Video Output", MuiStyle.intWidth, true, 32);
        lst_videoBpp.addItem(mf, "8 Bits", 8);
        lst_videoBpp.addItem(mf, "10 Bits", 10);
        lst_videoBpp.fixVar();
        lst_videoBpp.setTip(mf, help_mode + ".  " + help_manual);
        // Each item value is sent unchanged as the argument of "video contrast", so the gaps in
        // the numbering (no 6, then 99) must match the codes the camera accepts.
        lst_videoContrast = new MuiListInput(this, new RefIntVar(cs.videoContrast), mf, "Video Contrast", MuiStyle.intWidth, true,
                32);
        lst_videoContrast.addItem(mf, "No Enhancement", 0);
        lst_videoContrast.addItem(mf, "Histogram Stretching", 1);
        lst_videoContrast.addItem(mf, "Histrogram Equalization", 2);
        lst_videoContrast.addItem(mf, "Limited  Equalization", 3);
        lst_videoContrast.addItem(mf, "Hist. Unrounded Equalization", 4);
        lst_videoContrast.addItem(mf, "Hist. Black Stretching", 5);
        lst_videoContrast.addItem(mf, "Fixed Stretching", 7);
        lst_videoContrast.addItem(mf, "Clipped Equalization", 8);
        lst_videoContrast.addItem(mf, "Hist. Fixed Black Stretching", 9);
        lst_videoContrast.addItem(mf, "Auto Contrast", 99);
        lst_videoContrast.fixVar();
        lst_videoContrast.setTip(mf, help_mode + ".  " + help_manual);
        lst_videoMf = new MuiListInput(this, new RefIntVar(cs.videoMf), mf, "Video Median Filter", MuiStyle.intWidth, true,
                32);
        lst_videoMf.addItem(mf, "Off", 0);
        lst_videoMf.addItem(mf, "On", 1);
        lst_videoMf.addItem(mf, "Auto", 2);
        lst_videoMf.fixVar();
        lst_videoMf.setTip(mf, help_mode + ".  " + help_manual);
        lst_videoSf = new MuiListInput(this, new RefIntVar(cs.videoSf), mf, "Video Convolution Filter", MuiStyle.intWidth, true,
                32);
        lst_videoSf.addItem(mf, "Off", 0);
        lst_videoSf.addItem(mf, "On", 1);
        lst_videoSf.fixVar();
        lst_videoSf.setTip(mf, help_mode + ".  " + help_manual);
        // Only these four rates have command codes in camUploadState (30→3, 50→2, 60→0, 100→1). A
        // change here also rescales both exposure ranges through setMuiConstraints.
        lst_videoFramerate = new MuiListInput(this, new RefIntVar(cs.videoFramerate), mf, "Frame Rate", MuiStyle.intWidth, true,
                0);
        lst_videoFramerate.addItem(mf, "30 Hz", 30);
        lst_videoFramerate.addItem(mf, "50 Hz", 50);
        lst_videoFramerate.addItem(mf, "60 Hz", 60);
        lst_videoFramerate.addItem(mf, "100 Hz", 100);
        lst_videoFramerate.fixVar();
        lst_videoFramerate.setTip(mf, help_mode + ".  " + help_manual);
        lst_videoTp = new MuiListInput(this, new RefIntVar(cs.videoTp), mf, "Video Test Pattern", MuiStyle.intWidth, true,
                32);
        lst_videoTp.addItem(mf, "Off", 0);
        lst_videoTp.addItem(mf, "On", 1);
        lst_videoTp.fixVar();
        lst_videoTp.setTip(mf, help_mode + ".  " + help_manual);

        lst_videoFlip = new MuiListInput(this, new RefIntVar(cs.videoFlip), mf, "Video Vert. Flip", MuiStyle.intWidth, true,
                32);
        lst_videoFlip.addItem(mf, "Off", 0);
        lst_videoFlip.addItem(mf, "On", 1);
        lst_videoFlip.fixVar();
        lst_videoFlip.setTip(mf, help_mode + ".  " + help_manual);

        // The values 104 and 108 live only in the state. Upload sends 0 for 104 and 1 for anything
        // else, and download maps 0 back to 104 and any other reply to 108.
        lst_videoTrigipolarity = new MuiListInput(this, new RefIntVar(cs.videoTrigipolarity), mf, "Trigger Polarity", MuiStyle.intWidth,
                true, 0);
        lst_videoTrigipolarity.addItem(mf, "Active High", 104); // 'h'
        lst_videoTrigipolarity.addItem(mf, "Active Low", 108); // 'l'
        lst_videoTrigipolarity.fixVar();
        lst_videoTrigipolarity.setTip(mf, help_mode + ".  " + help_manual);
        lst_videoTrigopolarity = new MuiListInput(this, new RefIntVar(cs.videoTrigopolarity), mf, "Strobe Polarity", MuiStyle.intWidth, true,
                0);
        lst_videoTrigopolarity.addItem(mf, "Active High", 104); // 'h'
        lst_videoTrigopolarity.addItem(mf, "Active Low", 108); // 'l'
        lst_videoTrigopolarity.fixVar();
        lst_videoTrigopolarity.setTip(mf, help_mode + ".  " + help_manual);

        // The delays and width are held as doubles in the range 0 to 1.6E07, but upload sends
        // IntX.round of the value and download reads back an integer. Fractions therefore do not
        // survive a round trip.
        ni_videoTrigidelay = new MuiNumInput(this, mf, "Trigger Delay", null, new RefDblVar(cs.videoTrigidelay),
                new MoiConstraintDblTime(0.0, 1.6E07), 
                new MoiStrDblTime(102, 3, MuiStyle.intWidth, 0.001, 3, 2, 1), new MoiIncDecDbl(1.0),
                MuiStyle.intWidth, -1069481984);
        ni_videoTrigidelay.setTip(mf, help_mode + ".  " + help_manual);
        ni_videoTrigodelay = new MuiNumInput(this, mf, "Strobe Delay", null, new RefDblVar(cs.videoTrigodelay),
                new MoiConstraintDblTime(0.0, 1.6E07), 
                new MoiStrDblTime(102, 3, MuiStyle.intWidth, 0.001, 3, 2, 1), new MoiIncDecDbl(1.0),
                MuiStyle.intWidth, -1069481984);
        ni_videoTrigodelay.setTip(mf, help_mode + ".  " + help_manual);
        ni_videoTrigowidth = new MuiNumInput(this, mf, "Strobe Width", null, new RefDblVar(cs.videoTrigowidth),
                new MoiConstraintDblTime(0.0, 1.6E07), 
                new MoiStrDblTime(102, 3, MuiStyle.intWidth, 0.001, 3, 2, 1), new MoiIncDecDbl(1.0),
                MuiStyle.intWidth, -1069481984);
        ni_videoTrigowidth.setTip(mf, help_mode + ".  " + help_manual);
        // Upload sends 0 for 102 and 1 otherwise. Only 115 (Triggered) enables the trigger
        // polarity, trigger delay and strobe controls in setMuiDisable.
        lst_videoTrigienable = new MuiListInput(this, new RefIntVar(cs.videoTrigienable), mf, "Trigger Enable", MuiStyle.intWidth, true,
                0);
        lst_videoTrigienable.addItem(mf, "Free-Run", 102);
        lst_videoTrigienable.addItem(mf, "Triggered", 115);
        lst_videoTrigienable.fixVar();
        lst_videoTrigienable.setTip(mf, help_mode + ".  " + help_manual);
        // Sent as its own value (0 or 1). Value 1 together with a Triggered input enables the
        // strobe polarity, delay and width.
        lst_videoTrigoenable = new MuiListInput(this, new RefIntVar(cs.videoTrigoenable), mf, "Strobe Enable", MuiStyle.intWidth, true,
                0);
        lst_videoTrigoenable.addItem(mf, "Disabled", 0);
        lst_videoTrigoenable.addItem(mf, "Enabled", 1);
        lst_videoTrigoenable.fixVar();
        lst_videoTrigoenable.setTip(mf, help_mode + ".  " + help_manual);

        // AGC checked below in getMuiInput(); note that there's an associated auto_expose (aec)
        // checkbox
        ni_noagcGain = new MuiNumInput(this, mf, "Gain", null, new RefIntVar(cs.noagcGain), new MoiConstraintLong(0x0L, 0x7L), new MoiStrLong(
                10), new MoiIncDecLong(1), MuiStyle.intWidth, -732889088);
        // Manual gain runs from 0 to 7 and is sent only while videoAgc is 0.
        ni_noagcGain.setTip(mf, help_mode + ".  " + help_manual);
        // The range is 2 to 16704 line periods, scaled by /1000. At 30 Hz, infoLinePeriod gives
        // about 312.70, so the range is roughly 0.625 to 5223. This range is computed once here
        // from the initial frame rate and recomputed by setMuiConstraints when the rate changes.
        ni_noagcExposure = new MuiNumInput(this, mf, "Integration", null, new RefDblVar(cs.noagcExposure), new MoiConstraintDblTime(
                2.0 * infoLinePeriod(cs) / 1000.0, 16704.0 * infoLinePeriod(cs) / 1000.0),
                new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0),
                MuiStyle.intWidth, -732889088);
        ni_noagcExposure.setTip(mf, help_mode + ".  " + help_manual);
        // Limited to 1..255 and sent as "agc count" whenever any AGC parameter changes.
        ni_agcCount = new MuiNumInput(this, mf, "Frames to Average for AGC Stats", null, new RefIntVar(cs.agcCount),
                new MoiConstraintLong(1, 255), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481952);
        ni_agcCount.setTip(mf, help_mode + ", the camera's 'count'.  " + help_manual);
        // Both gain limits share the range 0..7. setStateConstraints also keeps the minimum no
        // greater than the maximum.
        ni_agcMinGain = new MuiNumInput(this, mf, "AGC Min Gain", null, new RefIntVar(cs.agcMinGain), new MoiConstraintLong(0, 0x7L),
                new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481952);
        ni_agcMinGain.setTip(mf, help_mode + ", the camera's 'mingain'.  " + help_manual);
        ni_agcMaxGain = new MuiNumInput(this, mf, "AGC Max Gain", null, new RefIntVar(cs.agcMaxGain), new MoiConstraintLong(0, 0x7L),
                new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481952);
        ni_agcMaxGain.setTip(mf, help_mode + ", the camera's 'maxgain'.  " + help_manual);
        // Uses the same line-period range as the manual exposure, and it is converted to a line
        // count for "agc intg_max" on upload.
        ni_agcMaxExposure = new MuiNumInput(this, mf, "AGC Max Integration", null, new RefDblVar(cs.agcMaxExposure), new MoiConstraintDblTime(
                2.0 * infoLinePeriod(cs) / 1000.0, 16704.0 * infoLinePeriod(cs) / 1000.0),
                new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0),
                MuiStyle.intWidth, -1069481952);
        ni_agcMaxExposure.setTip(mf, help_mode + ", the camera's 'intg_max'.  " + help_manual);
        // Integer target in the range 1..1024, sent unchanged as "agc bhitgt".
        ni_agcBhitgt = new MuiNumInput(this, mf, "Brightness High Target", null, new RefIntVar(cs.agcBhitgt), new MoiConstraintLong(1, 1024),
                new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481952);
        ni_agcBhitgt.setTip(mf, help_mode + ", the camera's 'bhitgt'.  " + help_manual);
        // Both brightness percentages are limited to 0..100 and carry a "%" unit label.
        ni_agcBhipcagc = new MuiNumInput(this, mf, "Mean Brightness High AGC", null, new RefIntVar(cs.agcBhipcagc), new MoiConstraintLong(0,
                100), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481952);
        ni_agcBhipcagc.setTip(mf, help_mode + ", the camera's 'bhipcagc'.  " + help_manual);
        ni_agcBhipcagc.setUnits(mf, "%");
        ni_agcBlopcagc = new MuiNumInput(this, mf, "Mean Brightness Low AGC", null, new RefIntVar(cs.agcBlopcagc), new MoiConstraintLong(0,
                100), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481952);
        ni_agcBlopcagc.setTip(mf, help_mode + ", the camera's 'blopcagc'.  " + help_manual);
        ni_agcBlopcagc.setUnits(mf, "%");

        // Temperature update button
        btn_camStatus[0] = new CameraControlPanel.CamStatusButton(0, this, mf, "Update Temp.", MuiStyle.intWidth, 64);

        // NUC
        lst_nucGain = new MuiListInput(this, new RefIntVar(cs.nucGain), mf, "NUC Gain Correction", MuiStyle.intWidth, true, 32);
        lst_nucGain.addItem(mf, "Off", 0);
        lst_nucGain.addItem(mf, "On", 1);
        lst_nucGain.fixVar();
        lst_nucGain.setTip(mf, help_mode + ".  " + help_manual);
        lst_nucOffset = new MuiListInput(this, new RefIntVar(cs.nucOffset), mf, "NUC Offset Correction", MuiStyle.intWidth, true, 32);
        lst_nucOffset.addItem(mf, "Off", 0);
        lst_nucOffset.addItem(mf, "On", 1);
        lst_nucOffset.fixVar();
        lst_nucOffset.setTip(mf, help_mode + ".  " + help_manual);
        lst_nucEnable = new MuiListInput(this, new RefIntVar(cs.nucEnable), mf, "NUC Corrections", MuiStyle.intWidth, true, 32);
        lst_nucEnable.addItem(mf, "Off", 0);
        lst_nucEnable.addItem(mf, "On", 1);
        lst_nucEnable.fixVar();
        lst_nucEnable.setTip(mf, help_mode + ".  " + help_manual);
        // Limited to 0..2. It is sent as "nuc use" only while AGC is off, and setMuiDisable also
        // requires NUC to be on.
        ni_nucSet = new MuiNumInput(this, mf, "NUC Buffer Set", null, new RefIntVar(cs.nucSet), new MoiConstraintLong(0, 2),
                new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481952);
        ni_nucSet.setTip(mf, help_mode + ".  " + help_manual);

        // AOI
        ni_aoiLeft = new MuiNumInput(this, mf, "Video AOI Left", null, new RefIntVar(cs.aoiLeft), new MoiConstraintLongMod(0L,
                cs.MAXWIDTH - cs.MINWIDTH, cs.MODWIDTH), new MoiStrLong(10), new MoiIncDecLong(cs.MODWIDTH), MuiStyle.intWidth * 5 / 8,
                -1069465600);
        // The width ranges from MINWIDTH to MAXWIDTH in steps of MODWIDTH. The left edge, above,
        // is capped at MAXWIDTH − MINWIDTH, so a minimum-width window always fits.
        ni_aoiWidth = new MuiNumInput(this, mf, "Video AOI Width", null, new RefIntVar(cs.aoiWidth), new MoiConstraintLongMod(cs.MINWIDTH,
                cs.MAXWIDTH, cs.MODWIDTH), new MoiStrLong(10), new MoiIncDecLong(cs.MODWIDTH), MuiStyle.intWidth * 5 / 8,
                -1069465600);
        // The top edge is capped at MAXHEIGHT − MINHEIGHT for the same reason. setStateConstraints
        // then trims top plus height to MAXHEIGHT.
        ni_aoiTop = new MuiNumInput(this, mf, "Video AOI Top", null, new RefIntVar(cs.aoiTop), new MoiConstraintLongMod(0L,
                cs.MAXHEIGHT - cs.MINHEIGHT, cs.MODHEIGHT), new MoiStrLong(10), new MoiIncDecLong(cs.MODHEIGHT), MuiStyle.intWidth * 5 / 8,
                -1069465600);
        // The height ranges from MINHEIGHT to MAXHEIGHT and steps by MODHEIGHT, which keeps the
        // field on the grid that MoiConstraintLongMod enforces.
        ni_aoiHeight = new MuiNumInput(this, mf, "Video AOI Height", null, new RefIntVar(cs.aoiHeight), new MoiConstraintLongMod(
                cs.MINHEIGHT, cs.MAXHEIGHT, cs.MODHEIGHT), new MoiStrLong(10),
                new MoiIncDecLong(cs.MODHEIGHT), MuiStyle.intWidth * 5 / 8, -1069465600);
        ni_aoiLeft.setTip(mf, help_mode + ".  " + help_manual);
        ni_aoiTop.setTip(mf, help_mode + ".  " + help_manual);
        ni_aoiWidth.setTip(mf, help_mode + ".  " + help_manual);
        ni_aoiHeight.setTip(mf, help_mode + ".  " + help_manual);
        
        // Sensor AOI
        ni_sensorAoiTop = new MuiNumInput(this, mf, "Sensor AOI Top", "Sensor AOI Top", new RefIntVar(cs.sensorAoiTop),
                new MoiConstraintLongMod(0L, cs.MAXHEIGHT - cs.MINHEIGHT, cs.MODHEIGHT), new MoiStrLong(10),
                new MoiIncDecLong(cs.MODHEIGHT), MuiStyle.intWidth * 5 / 8, -1069465600);
        // The sensor AOI reuses the video AOI height limits. Both values are later split into low
        // and high bytes for the "cs wr" registers, so they must fit in 16 bits.
        ni_sensorAoiHeight = new MuiNumInput(this, mf, "Sensor AOI Height", "Sensor AOI Height", new RefIntVar(cs.sensorAoiHeight),
                new MoiConstraintLongMod(cs.MINHEIGHT, cs.MAXHEIGHT, cs.MODHEIGHT),
                new MoiStrLong(10), new MoiIncDecLong(cs.MODHEIGHT), MuiStyle.intWidth * 5 / 8, -1069465600);
        ni_sensorAoiTop.setTip(mf, help_mode + ".  " + help_manual);
        ni_sensorAoiHeight.setTip(mf, help_mode + ".  " + help_manual);

        // A switch rather than a list: its variable is bound to cs.setSensorAoi and gates both the
        // sensor fields and the register writes.
        on_setSensorAoi = new MuiOnInput(this, new RefIntVar(cs.setSensorAoi), -1, 1, mf, "Set Sensor AOI", null, true, true, 16432);

        // The order matters. The state must hold the widget values before the consistency rules
        // run, and the widget ranges are fitted to the state only after those rules have adjusted
        // it.
        getMuiInput(cs, null); // Copy MUI to settings
        setStateConstraints(null, cs); // Keep state objects consistent (including camera objects)
        setMuiConstraints(null, cs); // Update MUI variable ranges to match settings

        // Form panels
        MuiPanel pan_cam_port = new MuiPanel(new GridBagLayout());
        // The Port card holds the serial parameters, control mode, timeout, logging and
        // command-export button inherited from the base class.
        AwtX.gridBagAdd(pan_cam_port, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
        AwtX.gridBagAdd(pan_cam_port, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
        AwtX.gridBagAdd(pan_cam_port, 0, -1, 1, 1, GridBagConstraints.EAST, ni_timeout);
        AwtX.gridBagAdd(pan_cam_port, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(pan_cam_port, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
        // on_aec and the manual gain share one row, and the gain's scroll control spans both
        // columns below them.
        MuiPanel pan_cam_gain = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_cam_gain, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, on_aec);
        AwtX.gridBagAdd(pan_cam_gain, 1, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_noagcGain);
        AwtX.gridBagAdd(pan_cam_gain, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_noagcGain.getScrollPot(), new Insets(0, 0, 0, 0));
        // Laid out in three columns so that the exposure's scroll control and the frame rate list
        // can span the full width under the AGC switch.
        MuiPanel pan_cam_exp = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_cam_exp, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, on_agc);
        AwtX.gridBagAdd(pan_cam_exp, 1, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_noagcExposure, new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(pan_cam_exp, 0, -1, 3, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_noagcExposure.getScrollPot(), new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(pan_cam_exp, 0, -1, 3, 1, GridBagConstraints.EAST, lst_videoFramerate);
        MuiPanel pan_cam_av = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_cam_av, 0, -1, 2, 1, GridBagConstraints.EAST, lst_avPower);
        AwtX.gridBagAdd(pan_cam_av, 0, -1, 2, 1, GridBagConstraints.EAST, ni_avGamma);
        AwtX.gridBagAdd(pan_cam_av, 0, -1, 2, 1, GridBagConstraints.EAST, lst_avSet);
        AwtX.gridBagAdd(pan_cam_av, 0, -1, 2, 1, GridBagConstraints.EAST, lst_avTp);
        MuiPanel pan_cam_cl = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_cam_cl, 0, -1, 2, 1, GridBagConstraints.EAST, lst_clPower);
        AwtX.gridBagAdd(pan_cam_cl, 0, -1, 2, 1, GridBagConstraints.EAST, ni_clGamma);
        MuiPanel pan_cam_info = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_cam_info, 0, -1, 2, 1, GridBagConstraints.EAST, ni_temp);

        AwtX.gridBagAdd(pan_cam_info, 0, -1, 2, 1, GridBagConstraints.EAST, btn_camStatus[0], MuiStyle.getScaledVerticalInsets(50));
        MuiPanel pan_cam_data = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_cam_data, 0, -1, 2, 1, GridBagConstraints.EAST, lst_videoBpp);
        AwtX.gridBagAdd(pan_cam_data, 0, -1, 2, 1, GridBagConstraints.EAST, lst_videoTp);
        AwtX.gridBagAdd(pan_cam_data, 0, -1, 2, 1, GridBagConstraints.EAST, lst_videoFlip); 
        MuiPanel pan_cam_proc = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_cam_proc, 0, -1, 2, 1, GridBagConstraints.EAST, lst_videoContrast);
        AwtX.gridBagAdd(pan_cam_proc, 0, -1, 2, 1, GridBagConstraints.EAST, lst_videoMf);
        AwtX.gridBagAdd(pan_cam_proc, 0, -1, 2, 1, GridBagConstraints.EAST, lst_videoSf);
        MuiPanel pan_cam_trig = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_cam_trig, 0, -1, 2, 1, GridBagConstraints.EAST, lst_videoTrigienable);
        AwtX.gridBagAdd(pan_cam_trig, 0, -1, 2, 1, GridBagConstraints.EAST, lst_videoTrigipolarity);
        AwtX.gridBagAdd(pan_cam_trig, 0, -1, 2, 1, GridBagConstraints.EAST, lst_videoTrigoenable);
        AwtX.gridBagAdd(pan_cam_trig, 0, -1, 2, 1, GridBagConstraints.EAST, lst_videoTrigopolarity);
        AwtX.gridBagAdd(pan_cam_trig, 0, -1, 2, 1, GridBagConstraints.EAST, ni_videoTrigidelay);
        AwtX.gridBagAdd(pan_cam_trig, 0, -1, 2, 1, GridBagConstraints.EAST, ni_videoTrigodelay);
        AwtX.gridBagAdd(pan_cam_trig, 0, -1, 2, 1, GridBagConstraints.EAST, ni_videoTrigowidth);
        MuiPanel pan_cam_agc = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_cam_agc, 0, -1, 2, 1, GridBagConstraints.EAST, ni_agcCount);
        AwtX.gridBagAdd(pan_cam_agc, 0, -1, 2, 1, GridBagConstraints.EAST, ni_agcMinGain);
        AwtX.gridBagAdd(pan_cam_agc, 0, -1, 2, 1, GridBagConstraints.EAST, ni_agcMaxGain);
        AwtX.gridBagAdd(pan_cam_agc, 0, -1, 2, 1, GridBagConstraints.EAST, ni_agcMaxExposure);
        AwtX.gridBagAdd(pan_cam_agc, 0, -1, 2, 1, GridBagConstraints.EAST, ni_agcBhitgt);
        AwtX.gridBagAdd(pan_cam_agc, 0, -1, 2, 1, GridBagConstraints.EAST, ni_agcBhipcagc);
        AwtX.gridBagAdd(pan_cam_agc, 0, -1, 2, 1, GridBagConstraints.EAST, ni_agcBlopcagc);
        MuiPanel pan_cam_nuc = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_cam_nuc, 0, -1, 2, 1, GridBagConstraints.EAST, lst_nucEnable);
        AwtX.gridBagAdd(pan_cam_nuc, 0, -1, 2, 1, GridBagConstraints.EAST, lst_nucGain);
        AwtX.gridBagAdd(pan_cam_nuc, 0, -1, 2, 1, GridBagConstraints.EAST, lst_nucOffset);
        AwtX.gridBagAdd(pan_cam_nuc, 0, -1, 2, 1, GridBagConstraints.EAST, ni_nucSet);
        
        // The extra vertical inset separates the sensor AOI group from the video AOI fields above
        // it.
        MuiPanel pan_cam_aoi = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_cam_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiLeft);
        AwtX.gridBagAdd(pan_cam_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiTop);
        AwtX.gridBagAdd(pan_cam_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiWidth);
        AwtX.gridBagAdd(pan_cam_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiHeight);
        AwtX.gridBagAdd(pan_cam_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_sensorAoiTop, MuiStyle.getScaledVerticalInsets(100));
        AwtX.gridBagAdd(pan_cam_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_sensorAoiHeight);
        AwtX.gridBagAdd(pan_cam_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, on_setSensorAoi);
        // Create card and flipper
        card = new MuiCard(this, 589824);
        // The first card added is "Port". showAndTell and setMuiDisable test getCurrentCardName()
        // against "Port", and harvestCameraSettings starts at index 1, so the card names and their
        // order here are relied on elsewhere.
        card.addCard(mf, "Port", "CamPort", pan_cam_port, "Communication");
        card.addCard(mf, "Gain", "CamGain", pan_cam_gain, "Gain");
        card.addCard(mf, "Trig", "CamTrig", pan_cam_trig, "Timing & Trigger");
        card.addCard(mf, "Data", "CamData", pan_cam_data, "Data");
        card.addCard(mf, "Proc", "CamProc", pan_cam_proc, "Processing");
        card.addCard(mf, "NUC", "CamNUC", pan_cam_nuc, "Non-Uniformity Correction");
        // Only the AGC card is wrapped in a scroll panel, because it holds seven numeric fields.
        card.addCard(mf, "AGC", "CamAGC", new MuiScrollPanel(pan_cam_agc, 0, 3), "AGC");
        card.addCard(mf, "AOI", "CamAOI", pan_cam_aoi, "Area of Interest");
        card.addCard(mf, "Analog", "CamAnalog", pan_cam_av, "Analog Video");
        card.addCard(mf, "C.L.", "CamCL", pan_cam_cl, "Camera Link");
        card.addCard(mf, "Info", "CamInfo", pan_cam_info, "Info");

        // The false branch is an empty panel, so the Integration & Rate box disappears while the
        // Port card is showing. The true branch shows pan_cam_exp.
        flp_panexp = new MuiFlip();
        flp_panexp.addFlip(false, new MuiPanel());
        flp_panexp.addFlip(true, new MuiBox1(mf, "Integration & Rate", pan_cam_exp, 3407872, 0.5));

        // Form Control Pad
        super.swingSetLayout(new BorderLayout());
        // The cards go north, the flip in the centre and the status panel south.
        super.swingAdd("North", card);
        super.swingAdd("Center", flp_panexp);
        super.swingAdd("South", new MuiBox1(pan_status, 3407872));

        // When bit 0x2000 of flags is set, the port is not opened during construction.
        if ((flags & NOSHOWANDTELL) == 0)
            this.showAndTell();
    }

    /**
     * Attempt to open the channel to the camera. If it is open (or offline), switch automatically
     * from the initial port programming panel to the gain panel.
     */
    public void showAndTell() {
        // setMuiDisable runs before the open attempt so the controls reflect a closed channel. It
        // also runs when the card changes, because muiAction calls it for card events.
        setMuiDisable(state); // force the proper buttons to be active
        rs232open(true); // attempt auto open
        try {
            // The view switches to Gain only when the user is still on the Port card, so a card
            // chosen by the user is not overridden. An IllegalArgumentException from the card
            // lookup is ignored.
            if (this.isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
                // switch layout AFTER auto-open
                card.setCard("Gain");
                flp_panexp.setFlip(true);
            }
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Snaps the settings of the flip's current view, then walks the cards from index 1 upward
     * until getCardComponent throws IllegalArgumentException, which ends the loop. Index 0 is
     * never visited.
     */
    @Override
    protected void harvestCameraSettings(RefString rs, Object params[]) {
        int i;
        Component excludeList[] = new Component[0];
        // Nothing is excluded; the empty array is passed to each snapSettings call.
        snapSettings(rs, params, flp_panexp, excludeList);
        try {
            for (i = 1;; ++i) {
                snapSettings(rs, params, card.getCardComponent(i), excludeList);
            }
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Enables each control only when the channel is open or offline and the setting it depends on
     * is live in the state cs. Because it reads the state rather than the widgets, it must run
     * after getMuiInput to reflect a fresh edit.
     */
    @Override
    protected void setMuiDisable(CameraState current) {
        PhotonisNocturnState cs = (PhotonisNocturnState) current;
        boolean active = this.isChannelOpenOrOffline();
        this.isChannelOpen();

        /*
         * AV (Analog Video)
         */
        ni_temp.setActive(false, active ? 3 : 0); // read-only
        // The analog controls depend on avPower. With power at 0, only the power list itself stays
        // usable.
        ni_avGamma.setActive(active && cs.avPower != 0, 0);
        lst_avSet.setActive(active && cs.avPower != 0, 0);
        lst_avPower.setActive(active, 0);
        lst_avTp.setActive(active && cs.avPower != 0, 0);

        // The Camera Link gamma depends on clPower, and clPower itself is display-only here.
        ni_clGamma.setActive(active && cs.clPower != 0, 0);
        lst_clPower.setActive(false, active ? 3 : 0); // read-only
        /*
         * Data
         */
        on_agc.setActive(active, 0);
        on_aec.setActive(active, 0);

        lst_videoBpp.setActive(active, 0);
        lst_videoContrast.setActive(active, 0);
        lst_videoMf.setActive(active, 0);
        lst_videoSf.setActive(active, 0);
        lst_videoTp.setActive(active, 0);
        lst_videoFlip.setActive(active, 0);
        lst_videoFramerate.setActive(active, 0);
        // The input polarity and delay need a Triggered input (115). The strobe polarity, delay
        // and width also need videoTrigoenable == 1.
        lst_videoTrigipolarity.setActive(active && cs.videoTrigienable == 115, 0);
        lst_videoTrigopolarity.setActive(active && cs.videoTrigienable == 115 && cs.videoTrigoenable == 1, 0);
        lst_videoTrigienable.setActive(active, 0);
        lst_videoTrigoenable.setActive(active && cs.videoTrigienable == 115, 0);
        ni_videoTrigidelay.setActive(active && cs.videoTrigienable == 115, 0);
        ni_videoTrigodelay.setActive(active && cs.videoTrigienable == 115 && cs.videoTrigoenable == 1, 0);
        ni_videoTrigowidth.setActive(active && cs.videoTrigienable == 115 && cs.videoTrigoenable == 1, 0);

        // most AGC attributes depend on whether AGC is enabled
        ni_noagcGain.setActive(active && cs.videoAgc == 0, 0);
        // Manual gain and exposure are live when videoAgc is 0, and the seven AGC parameters only
        // when it is exactly 1.
        ni_noagcExposure.setActive(active && cs.videoAgc == 0, 0);
        ni_agcCount.setActive(active && cs.videoAgc == 1, 0);
        ni_agcMinGain.setActive(active && cs.videoAgc == 1, 0);
        ni_agcMaxGain.setActive(active && cs.videoAgc == 1, 0);
        ni_agcMaxExposure.setActive(active && cs.videoAgc == 1, 0);
        ni_agcBhitgt.setActive(active && cs.videoAgc == 1, 0);
        ni_agcBhipcagc.setActive(active && cs.videoAgc == 1, 0);
        ni_agcBlopcagc.setActive(active && cs.videoAgc == 1, 0);

        // NUC gain and offset follow nucEnable.
        lst_nucGain.setActive(active && cs.nucEnable != 0, 0);
        lst_nucOffset.setActive(active && cs.nucEnable != 0, 0);
        // nucSet needs AGC off as well as NUC on, which matches camUploadState sending "nuc use"
        // only when videoAgc is 0.
        ni_nucSet.setActive(active && cs.videoAgc == 0 && cs.nucEnable != 0, 0);

        ni_aoiTop.setActive(active, 0);
        ni_aoiWidth.setActive(active, 0);
        ni_aoiLeft.setActive(active, 0);
        ni_aoiHeight.setActive(active, 0);

        // The sensor AOI fields are editable only when the Set Sensor AOI switch is on.
        ni_sensorAoiTop.setActive(active && cs.setSensorAoi != 0, 0);
        ni_sensorAoiHeight.setActive(active && cs.setSensorAoi != 0, 0);

        on_setSensorAoi.setActive(active, 0);

        // flip layout right away when active
        try {
            // Keeps the exposure box hidden on the Port card and shown on every other card. Card
            // changes reach here through muiAction.
            flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
        } catch (IllegalArgumentException e) {
        }

        // The base class finishes by handling the widgets it owns, such as the port controls.
        super.setMuiDisable(cs);
    }

    /**
     * Copies every widget variable into the state cs, then lets the base class copy its own
     * fields. Numeric inputs are cast to RefDbl or RefInt to match how each was constructed,
     * because a wrong cast throws ClassCastException at run time.
     */
    @Override
    protected void getMuiInput(CameraState current, Object source) {
        PhotonisNocturnState cs = (PhotonisNocturnState) current;
        // These casts must stay in step with the constructor: integer-valued fields were built on
        // RefIntVar and double-valued fields on RefDblVar.
        cs.avGamma = ((RefDbl)ni_avGamma.getTheVar()).get();
        cs.clGamma = ((RefDbl)ni_clGamma.getTheVar()).get();
        cs.videoTrigidelay = ((RefDbl)ni_videoTrigidelay.getTheVar()).get();
        cs.videoTrigodelay = ((RefDbl)ni_videoTrigodelay.getTheVar()).get();
        cs.videoTrigowidth = ((RefDbl)ni_videoTrigowidth.getTheVar()).get();
        cs.noagcGain = ((RefInt)ni_noagcGain.getTheVar()).get();
        cs.noagcExposure = ((RefDbl)ni_noagcExposure.getTheVar()).get();
        cs.agcBhitgt = ((RefInt)ni_agcBhitgt.getTheVar()).get();
        cs.agcCount = ((RefInt)ni_agcCount.getTheVar()).get();
        cs.agcMinGain = ((RefInt)ni_agcMinGain.getTheVar()).get();
        cs.agcMaxGain = ((RefInt)ni_agcMaxGain.getTheVar()).get();
        cs.agcMaxExposure = ((RefDbl)ni_agcMaxExposure.getTheVar()).get();
        cs.agcBhipcagc = ((RefInt)ni_agcBhipcagc.getTheVar()).get();
        cs.agcBlopcagc = ((RefInt)ni_agcBlopcagc.getTheVar()).get();
        cs.nucSet = ((RefInt)ni_nucSet.getTheVar()).get();
        // List and on/off inputs return an integer reference directly, so no cast is needed.
        cs.nucGain = lst_nucGain.getTheVar().get();
        cs.nucOffset = lst_nucOffset.getTheVar().get();
        cs.nucEnable = lst_nucEnable.getTheVar().get();
        cs.avSet = lst_avSet.getTheVar().get();
        cs.avPower = lst_avPower.getTheVar().get();
        cs.avTp = lst_avTp.getTheVar().get();
        cs.clPower = lst_clPower.getTheVar().get();
        cs.videoBpp = lst_videoBpp.getTheVar().get();
        cs.videoContrast = lst_videoContrast.getTheVar().get();
        cs.videoMf = lst_videoMf.getTheVar().get();
        cs.videoSf = lst_videoSf.getTheVar().get();
        cs.videoTp = lst_videoTp.getTheVar().get();
        cs.videoFlip = lst_videoFlip.getTheVar().get();
        cs.videoFramerate = lst_videoFramerate.getTheVar().get();
        cs.videoTrigipolarity = lst_videoTrigipolarity.getTheVar().get();
        cs.videoTrigopolarity = lst_videoTrigopolarity.getTheVar().get();
        cs.videoTrigienable = lst_videoTrigienable.getTheVar().get();
        cs.videoTrigoenable = lst_videoTrigoenable.getTheVar().get();
        cs.aoiLeft = ((RefInt)ni_aoiLeft.getTheVar()).get();
        cs.aoiWidth = ((RefInt)ni_aoiWidth.getTheVar()).get();
        cs.aoiTop = ((RefInt)ni_aoiTop.getTheVar()).get();
        cs.aoiHeight = ((RefInt)ni_aoiHeight.getTheVar()).get();
        cs.sensorAoiTop = ((RefInt)ni_sensorAoiTop.getTheVar()).get();
        cs.sensorAoiHeight = ((RefInt)ni_sensorAoiHeight.getTheVar()).get();
        cs.setSensorAoi = on_setSensorAoi.getTheVar().get();

        // Both checkboxes write the same videoAgc. When source is null both are read, and on_aec,
        // read last, wins. setMuiInput then writes videoAgc back into both so they stay in step.
        if (source == null || source == on_agc)
            cs.videoAgc = on_agc.getTheVar().get();
        if (source == null || source == on_aec)
            cs.videoAgc = on_aec.getTheVar().get();

        // The base step runs last so it sees the fields set above.
        super.getMuiInput(cs, source);
    }

    /**
     * The reverse of getMuiInput: each widget is refreshed from the state cs, and the base class
     * then refreshes its own widgets.
     */
    @Override
    protected void setMuiInput(CameraState current) {
        PhotonisNocturnState cs = (PhotonisNocturnState) current;
        ni_temp.updateVar(cs.temp);
        ni_avGamma.updateVar(cs.avGamma);
        lst_avSet.updateVar(cs.avSet);
        lst_avPower.updateVar(cs.avPower);
        lst_avTp.updateVar(cs.avTp);

        ni_clGamma.updateVar(cs.clGamma);
        lst_clPower.updateVar(cs.clPower);

        // Both AGC switches receive the same videoAgc, which keeps the two views in agreement
        // after a download or constraint change.
        on_agc.updateVar(cs.videoAgc);
        on_aec.updateVar(cs.videoAgc);

        lst_videoBpp.updateVar(cs.videoBpp);
        lst_videoContrast.updateVar(cs.videoContrast);
        lst_videoMf.updateVar(cs.videoMf);
        lst_videoSf.updateVar(cs.videoSf);
        lst_videoTp.updateVar(cs.videoTp);
        lst_videoFlip.updateVar(cs.videoFlip);
        lst_videoFramerate.updateVar(cs.videoFramerate);
        lst_videoTrigipolarity.updateVar(cs.videoTrigipolarity);
        lst_videoTrigopolarity.updateVar(cs.videoTrigopolarity);
        lst_videoTrigienable.updateVar(cs.videoTrigienable);
        lst_videoTrigoenable.updateVar(cs.videoTrigoenable);
        ni_videoTrigodelay.updateVar(cs.videoTrigodelay);
        ni_videoTrigidelay.updateVar(cs.videoTrigidelay);
        ni_videoTrigowidth.updateVar(cs.videoTrigowidth);

        ni_noagcGain.updateVar(cs.noagcGain);
        ni_noagcExposure.updateVar(cs.noagcExposure);

        ni_agcBhitgt.updateVar(cs.agcBhitgt);
        ni_agcCount.updateVar(cs.agcCount);
        ni_agcMinGain.updateVar(cs.agcMinGain);
        ni_agcMaxGain.updateVar(cs.agcMaxGain);
        ni_agcMaxExposure.updateVar(cs.agcMaxExposure);
        ni_agcBhipcagc.updateVar(cs.agcBhipcagc);
        ni_agcBlopcagc.updateVar(cs.agcBlopcagc);

        ni_nucSet.updateVar(cs.nucSet);
        lst_nucGain.updateVar(cs.nucGain);
        lst_nucOffset.updateVar(cs.nucOffset);
        lst_nucEnable.updateVar(cs.nucEnable);
        
        ni_aoiWidth.updateVar(cs.aoiWidth);
        ni_aoiLeft.updateVar(cs.aoiLeft);
        ni_aoiTop.updateVar(cs.aoiTop);
        ni_aoiHeight.updateVar(cs.aoiHeight);

        ni_sensorAoiTop.updateVar(cs.sensorAoiTop);
        ni_sensorAoiHeight.updateVar(cs.sensorAoiHeight);
        
        on_setSensorAoi.updateVar(cs.setSensorAoi);

        // The base class updates its own widgets after this class has finished with its own.
        super.setMuiInput(cs);
    }

    /**
     * setStateConstraints(): adjust camera settings to meet mutual consistency constraints, if any.
     * E.g., if max < min, then we ensure that at least the min and max are equal.
     */
    @Override
    protected void setStateConstraints(Object source, CameraState current) {
        // When the AGC minimum exceeds the maximum, the field the user did not touch gives way.
        // Raising the minimum from 3 to 5 with a maximum of 4 lifts the maximum to 5. Any other
        // source, including null, lowers the minimum to the maximum instead.
        PhotonisNocturnState cs = (PhotonisNocturnState) current;
        // AGC

        // mingain <= maxgain
        if (cs.agcMinGain > cs.agcMaxGain)
            if (source == ni_agcMinGain)
                cs.agcMaxGain = cs.agcMinGain;
            else
                cs.agcMinGain = cs.agcMaxGain;

        // The first pass applies only the rule tied to the edited field, so the user's value wins.
        // The second pass applies all four rules. Example with a maximum height of 1024: after an
        // edit to top, top 900 and height 200 become height 124. After an edit to height, top
        // becomes 824 instead.
        for (int i = 0; i < 2; i++) {
            // AOI
            cs.aoiWidth = Math.max(cs.aoiWidth, cs.MINWIDTH);
            // The floor to MINWIDTH and MINHEIGHT is reapplied on each pass, so a height trimmed
            // below the minimum in pass one is raised again in pass two, where the top rule can
            // then move the window.
            cs.aoiHeight = Math.max(cs.aoiHeight, cs.MINHEIGHT);
            // 2 Repetitions prevents: set top, then set height, then set top, then set height BAD!!
            if ((source == ni_aoiTop || i > 0))
                if (cs.aoiTop + cs.aoiHeight > cs.MAXHEIGHT)
                    cs.aoiHeight = cs.MAXHEIGHT - cs.aoiTop;
            // An edit to height keeps the height and moves the top so that top + height ≤
            // MAXHEIGHT.
            if ((source == ni_aoiHeight || i > 0))
                if (cs.aoiTop + cs.aoiHeight > cs.MAXHEIGHT)
                    cs.aoiTop = cs.MAXHEIGHT - cs.aoiHeight;
            // An edit to left keeps the left edge and trims the width so that left + width ≤
            // MAXWIDTH.
            if ((source == ni_aoiLeft || i > 0))
                if (cs.aoiLeft + cs.aoiWidth > cs.MAXWIDTH)
                    cs.aoiWidth = cs.MAXWIDTH - cs.aoiLeft;
            // An edit to width keeps the width and shifts the left edge back instead.
            if ((source == ni_aoiWidth || i > 0))
                if (cs.aoiLeft + cs.aoiWidth > cs.MAXWIDTH)
                    cs.aoiLeft = cs.MAXWIDTH - cs.aoiWidth;
        }
        
        // The same two-pass scheme applied to the sensor AOI, which has only a vertical extent.
        for (int i = 0; i < 2; i++) {
            // Sensor AOI
            cs.sensorAoiHeight = Math.max(cs.sensorAoiHeight, cs.MINHEIGHT);
            // An edit to the sensor top keeps the top and trims the height to fit below MAXHEIGHT.
            if ((source == ni_sensorAoiTop || i > 0))
                if (cs.sensorAoiTop + cs.sensorAoiHeight > cs.MAXHEIGHT)
                    cs.sensorAoiHeight = cs.MAXHEIGHT - cs.sensorAoiTop;
            // An edit to the sensor height keeps the height and moves the top up to fit.
            if ((source == ni_sensorAoiHeight || i > 0))
                if (cs.sensorAoiTop + cs.sensorAoiHeight > cs.MAXHEIGHT)
                    cs.sensorAoiTop = cs.MAXHEIGHT - cs.sensorAoiHeight;
        }

        // The base class applies its own consistency rules after these.
        super.setStateConstraints(source, cs);
    }

    /**
     * setMuiConstraints(): adjust mui bounds from state values, so user can't currently enter
     * values that will be clipped upon upload (i.e. show them beforehand).
     */
    @Override
    protected void setMuiConstraints(Object source, CameraState current) {
        // Runs on construction (source null) and on frame rate edits. It replaces both exposure
        // ranges and clamps the stored values into them, so the fields cannot show a value that
        // upload would later clip.
        PhotonisNocturnState cs = (PhotonisNocturnState) current;
        // At 60 Hz, infoLinePeriod is about 156.35, so the range becomes about 0.3127 to 2611.6,
        // half the range at 30 Hz.
        if (source == null || source == lst_videoFramerate) {
            // bound the NO-AGC exposure to [2, 16704] line periods
            double min = 2.0 * infoLinePeriod(cs) / 1000., max = 16704.0 * infoLinePeriod(cs) / 1000.;
            // The widget ranges are replaced first, and the state values are then clamped into the
            // same [min, max] range.
            ni_noagcExposure.setConstraintsAndFix(new MoiConstraintDblTime(min, max));
            // The clamp is min(max, max(min, value)). With a range of 0.3127 to 2611.6, a value of
            // 4000 becomes 2611.6.
            cs.noagcExposure = Math.min(max, Math.max(min, cs.noagcExposure));
            ni_agcMaxExposure.setConstraintsAndFix(new MoiConstraintDblTime(min, max));
            cs.agcMaxExposure = Math.min(max, Math.max(min, cs.agcMaxExposure));
        }
        super.setMuiConstraints(source, cs);
    }

    /**
     * updateTemp(). Read the camera temperature.
     */
    private void updateTemp(PhotonisNocturnState cs) throws SerialControlException {
        // Sends "temp rd 0" and stores the first token that holds a number followed by "deg C" or
        // "degC". Query errors propagate. When no token parses, cs.temp keeps its previous value.
        String result;
        result = query("temp rd 0");
        // The text before the first colon becomes the label that sendAndPoll later looks for in a
        // temperature reply.
        int off = result.indexOf(":");
        if (off >= 0) {
            saveTempFlag = result.substring(0, off);
        }
        /*
         * Parse response; scan for standalone degrees C
         */
        StringTokenizer st = new StringTokenizer(new String(result), ":,=", false);
        // The reply is split on ':', ',' and '='. In a hypothetical reply "T: 41.5 deg C", the
        // token " 41.5 deg C" yields 41.5.
        while (st.hasMoreTokens()) {
            int fi = -1, fi2 = -1;
            String token = st.nextToken();
            // If "deg C" is found, fi holds its position and fi2 stays −1. Otherwise both hold the
            // position of "degC" (or −1). Math.max of the two therefore picks whichever form
            // matched.
            if ((fi = token.indexOf("deg C")) >= 0 || (fi2 = (fi = token.indexOf("degC"))) >= 0)
                try {
                    // The first number that parses wins, and the method returns. A token that
                    // fails to parse is skipped and scanning goes on.
                    cs.temp = Double.parseDouble(token.substring(0, Math.max(fi, fi2)).trim());
                    return;
                } catch (NumberFormatException se) {
                }
        }
    }

    /**
     * camStatus(): override so we can display camera temperature.
     */
    @Override
    protected void camStatus(OutputStream os, CameraState current, int flags) throws SerialControlException {
        // Refreshes the temperature only when flags is 0, then defers to the base status output.
        PhotonisNocturnState cs = (PhotonisNocturnState) current;

        // Any other flags value skips the temperature query and goes straight to the base status
        // output.
        if (flags == 0)
            updateTemp(cs);

        super.camStatus(os, cs, flags);
    }

    /**
     * camDownloadID(). Override so we can display camera temperature.
     */
    @Override
    protected void camDownloadID(CameraState current) throws SerialControlException {
        // Resets the temperature to 0 first, so a reply with no parseable temperature shows 0
        // rather than a stale reading.
        PhotonisNocturnState cs = (PhotonisNocturnState) current;
        cs.temp = 0.;
        // A failed temperature query throws here, so the base identification step does not run.
        updateTemp(cs);
        super.camDownloadID(cs);
    }

    /**
     * camUploadState. Upload all state, or only the fields changed from the previous state.
     */
    @Override
    protected int camUploadState(OutputStream os, CameraState current, CameraState oldState) throws SerialControlException {
        // Compares the new state cntl with the previous state cntlFrom and sends only the groups
        // that changed. A null previous state sends everything. The return value comes from the
        // base upload.
        PhotonisNocturnState cntl = (PhotonisNocturnState) current;
        PhotonisNocturnState cntlFrom = (PhotonisNocturnState) oldState;

        // A frame rate change is sent first, with sendAndPoll and a timeout of at least 60000 ms.
        // A rate outside 30, 50, 60 and 100 sends nothing.
        if (cntlFrom == null || cntl.videoFramerate != cntlFrom.videoFramerate) {
            switch (cntl.videoFramerate) {
                case 30:
                    sendAndPoll(os, "video framerate 3", Math.max(cntl.timeout, 1000 * 60));
                    break;
                case 50:
                    sendAndPoll(os, "video framerate 2", Math.max(cntl.timeout, 1000 * 60));
                    break;
                case 60:
                    sendAndPoll(os, "video framerate 0", Math.max(cntl.timeout, 1000 * 60));
                    break;
                case 100:
                    sendAndPoll(os, "video framerate 1", Math.max(cntl.timeout, 1000 * 60));
                    break;
            }
            // Clearing cntlFrom after a rate change forces every later setting, and the base
            // upload, to be sent again in full.
            cntlFrom = null;
        }

        // The gamma commands pass a timeout of at least 5000 ms; the other commands use the
        // state's default timeout through the two-argument send.
        if (cntlFrom == null || cntl.avGamma != cntlFrom.avGamma)
            send(os, "av gamma " + MuiPeer.doubleToF(cntl.avGamma, 3), Math.max(cntl.timeout, 1000 * 5));
        if (cntlFrom == null || cntl.avPower != cntlFrom.avPower)
            send(os, "av power " + Integer.toString(cntl.avPower));
        if (cntlFrom == null || cntl.avSet != cntlFrom.avSet)
            send(os, "av set " + (cntl.avSet == 110 ? "NTSC" : "PAL"));
        if (cntlFrom == null || cntl.avTp != cntlFrom.avTp)
            send(os, "av tp " + Integer.toString(cntl.avTp));
        if (cntlFrom == null || cntl.clGamma != cntlFrom.clGamma)
            send(os, "cl gamma " + MuiPeer.doubleToF(cntl.clGamma, 3), Math.max(cntl.timeout, 1000 * 5));
        if (cntlFrom == null || cntl.videoAgc != cntlFrom.videoAgc)
            send(os, "video agc " + Integer.toString(cntl.videoAgc));
        // The bit depth is sent as a flag: 10 becomes 0 and any other value becomes 1.
        if (cntlFrom == null || cntl.videoBpp != cntlFrom.videoBpp)
            send(os, "video bpp " + Integer.toString(cntl.videoBpp == 10 ? 0 : 1));
        if (cntlFrom == null || cntl.videoContrast != cntlFrom.videoContrast)
            send(os, "video contrast " + Integer.toString(cntl.videoContrast));
        if (cntlFrom == null || cntl.videoMf != cntlFrom.videoMf)
            send(os, "video mf " + Integer.toString(cntl.videoMf));
        if (cntlFrom == null || cntl.videoSf != cntlFrom.videoSf)
            send(os, "video sf " + Integer.toString(cntl.videoSf));
        if (cntlFrom == null || cntl.videoTp != cntlFrom.videoTp)
            send(os, "video tp " + Integer.toString(cntl.videoTp));
        if (cntlFrom == null || cntl.videoFlip != cntlFrom.videoFlip)
            send(os, "video vflip " + Integer.toString(cntl.videoFlip));
        // Both polarities send 0 for 104 (Active High) and 1 for anything else.
        if (cntlFrom == null || cntl.videoTrigipolarity != cntlFrom.videoTrigipolarity)
            send(os, "video trigi polarity " + Integer.toString(cntl.videoTrigipolarity == 104 ? 0 : 1));
        if (cntlFrom == null || cntl.videoTrigopolarity != cntlFrom.videoTrigopolarity)
            send(os, "video trigo polarity " + Integer.toString(cntl.videoTrigopolarity == 104 ? 0 : 1));
        // The delays and width are rounded to whole numbers, so 12.6 is sent as 13.
        if (cntlFrom == null || cntl.videoTrigidelay != cntlFrom.videoTrigidelay)
            send(os, "video trigi delay " + Integer.toString(IntX.round(cntl.videoTrigidelay)));
        if (cntlFrom == null || cntl.videoTrigodelay != cntlFrom.videoTrigodelay)
            send(os, "video trigo delay " + Integer.toString(IntX.round(cntl.videoTrigodelay)));
        if (cntlFrom == null || cntl.videoTrigowidth != cntlFrom.videoTrigowidth)
            send(os, "video trigo width " + Integer.toString(IntX.round(cntl.videoTrigowidth)));
        // The trigger enable sends 0 for 102 (Free-Run) and 1 for anything else. The strobe enable
        // is sent as its raw value.
        if (cntlFrom == null || cntl.videoTrigienable != cntlFrom.videoTrigienable)
            send(os, "video trigi enable " + Integer.toString(cntl.videoTrigienable == 102 ? 0 : 1));
        if (cntlFrom == null || cntl.videoTrigoenable != cntlFrom.videoTrigoenable)
            send(os, "video trigo enable " + Integer.toString(cntl.videoTrigoenable));
        // Manual gain is sent only while AGC is off, and it is re-sent whenever videoAgc changes
        // so that turning AGC off restores it.
        if ((cntlFrom == null || cntl.videoAgc != cntlFrom.videoAgc || cntl.noagcGain != cntlFrom.noagcGain) && cntl.videoAgc == 0)
            send(os, "agc gain " + Integer.toString(cntl.noagcGain));
        // The exposure is converted to a line count: at 30 Hz, an exposure of 10.0 divided by
        // 0.3127 gives 31.98, which is sent as 32.
        if ((cntlFrom == null || cntl.videoAgc != cntlFrom.videoAgc || cntl.noagcExposure != cntlFrom.noagcExposure) && cntl.videoAgc == 0)
            send(os, "agc integtime " + Integer.toString(IntX.round(cntl.noagcExposure / (infoLinePeriod(cntl) / 1000.))));
        // A change to any AGC parameter resends all seven, with intg_max converted to lines the
        // same way as the manual exposure.
        if (cntlFrom == null || cntl.agcCount != cntlFrom.agcCount || cntl.agcMinGain != cntlFrom.agcMinGain || cntl.agcMaxGain != cntlFrom.agcMaxGain || cntl.agcMaxExposure != cntlFrom.agcMaxExposure
                || cntl.agcBhitgt != cntlFrom.agcBhitgt || cntl.agcBhipcagc != cntlFrom.agcBhipcagc || cntl.agcBlopcagc != cntlFrom.agcBlopcagc) {
            send(os, "agc count " + Integer.toString(cntl.agcCount));
            send(os, "agc mingain " + Integer.toString(cntl.agcMinGain));
            send(os, "agc maxgain " + Integer.toString(cntl.agcMaxGain));
            send(os, "agc bhitgt " + Integer.toString(cntl.agcBhitgt));
            send(os, "agc bhipcagc " + Integer.toString(cntl.agcBhipcagc));
            send(os, "agc blopcagc " + Integer.toString(cntl.agcBlopcagc));
            send(os, "agc intg_max " + Integer.toString(IntX.round(cntl.agcMaxExposure / (infoLinePeriod(cntl) / 1000.))));
        }
        // "nuc use" is sent only while AGC is off, and an error from the camera is swallowed so it
        // does not abort the rest of the upload.
        if (cntlFrom == null || cntl.videoAgc != cntlFrom.videoAgc || cntl.nucSet != cntlFrom.nucSet)
            try {
                if (cntl.videoAgc == 0)
                    send(os, "nuc use " + Integer.toString(cntl.nucSet));
            } catch (SerialControlException e) {
                // errors are ignored
            }
        // The on/off command goes first. Gain and offset follow only when NUC is enabled, so with
        // NUC off their changes are not sent.
        if (cntlFrom == null || cntl.nucGain != cntlFrom.nucGain || cntl.nucEnable != cntlFrom.nucEnable || cntl.nucOffset != cntlFrom.nucOffset) {
            send(os, "nuc " + (cntl.nucEnable == 0 ? "off" : "on"));
            if (cntl.nucEnable != 0) {
                send(os, "nuc gain " + (cntl.nucGain == 0 ? "off" : "on"));
                send(os, "nuc offset " + (cntl.nucOffset == 0 ? "off" : "on"));
            }
        }
        // All four video AOI values travel in one command, so a change to any of them resends the
        // full window.
        if (cntlFrom == null || cntl.aoiLeft != cntlFrom.aoiLeft || cntl.aoiTop != cntlFrom.aoiTop || cntl.aoiWidth != cntlFrom.aoiWidth
                || cntl.aoiHeight != cntlFrom.aoiHeight)
            send(os, "vid vid_roi " + cntl.aoiLeft + " " + cntl.aoiTop + " " + cntl.aoiWidth + " " + cntl.aoiHeight);
        // The sensor registers are written only while Set Sensor AOI is on. Turning it on also
        // triggers a write, because setSensorAoi is part of the change test.
        if ((cntlFrom == null || cntl.sensorAoiTop != cntlFrom.sensorAoiTop || cntl.sensorAoiHeight != cntlFrom.sensorAoiHeight
                || cntl.setSensorAoi != cntlFrom.setSensorAoi) && cntl.setSensorAoi != 0) {
            // Each 16-bit value is split into a low and a high byte. A top of 300 (0x12C) writes
            // 44 to register 2 and 1 to register 3.
            send(os, "cs wr 2 " + Integer.toString(cntl.sensorAoiTop >> 0 & 0xff));
            send(os, "cs wr 3 " + Integer.toString(cntl.sensorAoiTop >> 8 & 0xff));
            send(os, "cs wr 4 " + Integer.toString(cntl.sensorAoiHeight >> 0 & 0xff));
            send(os, "cs wr 5 " + Integer.toString(cntl.sensorAoiHeight >> 8 & 0xff));
        }

        // cntlFrom may be null here after a frame rate change, which makes the base upload
        // complete too.
        return super.camUploadState(os, cntl, cntlFrom);
    }

    /**
     * camDownloadState. Read setting parameters from the camera and copy into current state.
     */
    @Override
    protected void camDownloadState(CameraState current) throws SerialControlException {
        // Queries each setting and stores it in the state cntl, mapping camera codes back to the
        // values the widgets use. Most failures throw and abort the rest. The optional reads
        // wrapped in try blocks leave their fields unchanged on failure.
        PhotonisNocturnState cntl = (PhotonisNocturnState) current;

        cntl.avGamma = queryDbl("av gamma");
        cntl.avPower = queryInt("av power");
        // A failed test-pattern query is ignored, and avTp keeps its old value.
        try {
            cntl.avTp = queryInt("av tp");
        } catch (SerialControlException se) {
        }
        // Any reply containing "PAL", in any case, selects 112; any other reply selects 110.
        String avSet = query("av set");
        if (avSet.toUpperCase().indexOf("PAL") >= 0)
            cntl.avSet = 112; // 'p'
        else
            cntl.avSet = 110; // 'n'
        cntl.clGamma = queryDbl("cl gamma");
        cntl.videoAgc = queryInt("video agc");
        // The camera reports 0 for 10 bits; any other value is stored as 8.
        cntl.videoBpp = queryInt("video bpp") == 0 ? 10 : 8;
        cntl.videoContrast = queryInt("video contrast");
        cntl.videoMf = queryInt("video mf");
        cntl.videoSf = queryInt("video sf");

        // The reply is cut at "(" before parsing. A code outside 0 to 3 leaves videoFramerate
        // unchanged. The rate is read before the exposures, so their line counts are converted
        // with the new line period.
        switch (queryInt("video framerate", true)) {
            case 0:
                cntl.videoFramerate = 60;
                break;
            case 1:
                cntl.videoFramerate = 100;
                break;
            case 2:
                cntl.videoFramerate = 50;
                break;
            case 3:
                cntl.videoFramerate = 30;
                break;
        }

        try {
            cntl.videoTp = queryInt("video tp");
        } catch (SerialControlException se) {
        }
        cntl.videoFlip = queryInt("video vflip");
        // Polarity 0 maps back to 104 and any other value to 108, mirroring camUploadState.
        cntl.videoTrigipolarity = queryInt("video trigi polarity") == 0 ? 104 : 108;
        cntl.videoTrigopolarity = queryInt("video trigo polarity") == 0 ? 104 : 108;
        cntl.videoTrigidelay = queryInt("video trigi delay");
        cntl.videoTrigodelay = queryInt("video trigo delay");
        cntl.videoTrigowidth = queryInt("video trigo width");
        // Trigger enable 0 maps to 102 (Free-Run) and any other value to 115 (Triggered).
        cntl.videoTrigienable = queryInt("video trigi enable") == 0 ? 102 : 115;
        cntl.videoTrigoenable = queryInt("video trigo enable");
        cntl.noagcGain = queryInt("agc gain");
        // Exposures come back as line counts: 32 lines at 30 Hz gives 32 × 0.3127, or about 10.01.
        cntl.noagcExposure = queryInt("agc integtime") * (infoLinePeriod(cntl) / 1000.);
        cntl.agcCount = queryInt("agc count");
        cntl.agcMinGain = queryInt("agc mingain");
        cntl.agcMaxGain = queryInt("agc maxgain");
        cntl.agcBhitgt = queryInt("agc bhitgt");
        cntl.agcBhipcagc = queryInt("agc bhipcagc");
        cntl.agcBlopcagc = queryInt("agc blopcagc");
        cntl.agcMaxExposure = queryInt("agc intg_max") * (infoLinePeriod(cntl) / 1000.);

        // The NUC gain and offset are read from text: a reply containing "is on" means 1, anything
        // else means 0.
        cntl.nucGain = query("nuc gain").indexOf("is on") >= 0 ? 1 : 0;
        cntl.nucOffset = query("nuc offset").indexOf("is on") >= 0 ? 1 : 0;
        cntl.nucSet = queryInt("nuc use");
        
        // If the AOI reply has fewer than four integers, the whole window is left as it was.
        try {
            int roi[] = queryIntN("vid vid_roi",4);
            cntl.aoiLeft = roi[0];
            cntl.aoiTop = roi[1];
            cntl.aoiWidth = roi[2];
            cntl.aoiHeight = roi[3];
        } catch (SerialControlException se) {
        };
 
        try {
            // The high register is shifted 8 bits and OR-ed with the low register: 1 and 44
            // rebuild 300. If one read fails, fields already assigned keep their new values.
            cntl.sensorAoiTop = queryInt("cs rd 3") << 8 | queryInt("cs rd 2");
            cntl.sensorAoiHeight = queryInt("cs rd 5") << 8 | queryInt("cs rd 4");
        } catch (SerialControlException se) {
        };
        // The NUC enable is read last: a reply containing "enabled" means 1. On failure, the old
        // value is kept.
        try {
            cntl.nucEnable = query("nuc").indexOf("enabled") >= 0 ? 1 : 0;
        } catch (SerialControlException se) {
        }

        // The base download runs after all camera-specific fields have been set.
        super.camDownloadState(cntl);
    }

    /**
     * queryIntN(). Send command to remote camera and read string response; expect N int values.
     */
    protected int[] queryIntN(String cmd, int n) throws SerialControlException {
        // Splits the reply on spaces and parses the first n tokens as base-10 integers. Extra
        // tokens are ignored. Too few tokens, or a token that is not an integer, throws code −15
        // with the raw reply.
        int i; String s = "";
        try {
            int ia[] = new int[n];
            // The receive queue is not emptied before sending here, unlike the one-argument query.
            s = query(cmd,false);
            StringTokenizer sz = new StringTokenizer(s, " ");
            // The loop throws on a missing token before reaching the array write, so the array is
            // returned only when all n slots have been filled.
            for (i=0; i<n; ++i)
                if(!sz.hasMoreTokens())
                    throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, cmd, s));
                else
                    ia[i] = Integer.parseInt(sz.nextToken(), 10);
            return ia;
        } catch (NumberFormatException nfe) {
            // s holds the raw reply at this point, so the error message shows what the camera
            // sent.
            throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, cmd, s));
        }
    }


    /**
     * queryInt(). Send command to remote camera and read string response; looks for a recognizable
     * integer value in response.
     */
    protected int queryInt(String cmd) throws SerialControlException {
        // Parses the integer without cutting at "(".
        return queryInt(cmd, false);
    }

    /**
     * The text after the later of the first ':' and the first '=' is parsed as an integer. A
     * hypothetical reply "gain = 3" gives 3. A reply with neither character is parsed whole. Query
     * errors propagate unchanged.
     */
    protected int queryInt(String cmd, boolean bracketedSeconds) throws SerialControlException {
        String s = "";
        try {
            s = query(cmd);
            // Math.max picks whichever separator appears later, because indexOf returns −1 for a
            // missing one.
            int i = Math.max(s.indexOf(':'), s.indexOf('='));
            if (i >= 0)
                s = s.substring(i + 1);
            // With bracketedSeconds set, everything from "(" onward is dropped, so "2 (x)" parses
            // as 2.
            if (bracketedSeconds && (i = s.indexOf("(")) >= 0)
                s = s.substring(0, i);
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException nfe) {
        }
        // Reached only after a parse failure. s then holds the possibly trimmed text that failed.
        throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, cmd, s));
    }

    /**
     * queryDbl(). Send command to remote camera and read string response; looks for a recognizable
     * float value in response.
     */
    private double queryDbl(String cmd) throws SerialControlException {
        // Unlike queryInt, a reply with neither ':' nor '=' is rejected even if it is a plain
        // number.
        String s = "";
        try {
            s = query(cmd);
            // The separator rule is the same as in queryInt: the later of the first ':' and the
            // first '=' wins.
            int i = Math.max(s.indexOf(':'), s.indexOf('='));
            if (i >= 0)
                return Double.parseDouble(s.substring(i + 1).trim());
        } catch (NumberFormatException nfe) {
        }
        // Error code −15 covers both a missing separator and a number that will not parse.
        throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, cmd, s));
    }

    /**
     * Send(). Wrapper for send(os, cmd, timeout) using our default timeout.
     */
    private void send(OutputStream os, String str) throws SerialControlException {
        // The timeout is read from the shared state at call time, so changes to state.timeout
        // apply to the next command.
        send(os, str, state.timeout);
    }

    /**
     * Send(). Send command to remote camera and read string response; response must end with
     * "\r\n>" and contain "\r\nOK\r\n".
     */
    private void send(OutputStream os, String str, int timeout) throws SerialControlException {

        // With an output stream, the command plus "\r" is written there and no reply is awaited.
        // This is how commands are exported instead of sent.
        if (os != null) {
            try {
                os.write((str + "\r").getBytes());
                return;
            } catch (IOException e) {
                throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, e.getMessage()));
            }
        }
        // Pending input is drained first, so the reply checked below belongs to this command.
        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();
        rs232.xmt(StringX.getLowBytes(str + "\r"));
        logXmt(str + "\r");
        // Check timeout manually.
        long mark = System.currentTimeMillis();
        // Waits until the received data ends with "\r\n>" or the timeout passes. The pause is 5 ms
        // during the first 100 ms and 25 ms after that.
        while (mark + timeout > System.currentTimeMillis()) {
            rs232.rcvPollAndQueue();
            rs232.rcvMergeElements();
            // PROTECT: there's no question mark on the end of this one
            if (rs232.rcvEndsWith("\r\n>".getBytes()))
                break; // PROTECT perfect response
            rs232.sleep(System.currentTimeMillis() - mark < 100 ? 5 : 25);
            if (pan_status != null)
                pan_status.tickle();
        }

        // After the wait, only the first queued element is examined as the reply.
        rs232.rcvMergeElements();
        if (rs232.rcvQueueSize() == 0)
            throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, str));
        String resp = new String(rs232.rcvQueueElementAt(0));
        logRcv(resp);
        rs232.rcvQueueRemoveElementAt(0);

        // Success needs the reply to start with "\r\n", end with "\r\n>" and contain a
        // "\r\nOK\r\n" line.
        if (resp.startsWith("\r\n") && resp.endsWith("\r\n>") && resp.indexOf("\r\nOK\r\n") >= 0)
            return;

        // A well-framed reply with an "ERROR" line, in any case, becomes error code −6.
        if (resp.startsWith("\r\n") && resp.endsWith("\r\n>") && resp.toUpperCase().indexOf("\r\nERROR") >= 0)
            throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError, str, resp));

        // Anything else throws −15, including a partial reply cut off by the timeout.
        throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, str, resp));
    }

    /**
     * sendAndPoll(). Send command to remote camera, then discard responses and poll the temperature
     * until the camera answers with the expected temperature label or the timeout expires.
     */
    private void sendAndPoll(OutputStream os, String str, int timeout) throws SerialControlException {

        // Export mode behaves as in send: the command is written to the stream and no polling
        // happens.
        if (os != null) {
            try {
                os.write((str + "\r").getBytes());
                return;
            } catch (IOException e) {
                throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, e.getMessage()));
            }
        }
        // The command is transmitted once, and replies are then read and discarded rather than
        // checked.
        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();
        rs232.xmt(StringX.getLowBytes(str + "\r"));
        logXmt(str + "\r");
        // Check timeout manually.
        long mark = System.currentTimeMillis();
        // Each round sleeps 1000 ms, logs and drops at most one queued reply, then queries the
        // temperature. A reply containing saveTempFlag, in any case, ends the wait.
        while (mark + timeout > System.currentTimeMillis()) {
            // keep throwing away response
            rs232.sleep(1000);
            rs232.rcvPollAndQueue();
            rs232.rcvMergeElements();
            // Only the first queued element is removed on each round.
            if (rs232.rcvQueueSize() != 0) {
                logRcv(new String(rs232.rcvQueueElementAt(0)));
                rs232.rcvQueueRemoveElementAt(0);
            }
            // poll temperature
            try {
                // The temperature query does not empty the queue first, and its errors are
                // swallowed so polling continues until the deadline.
                String s = query("temp rd 0", false);
                if (s.toUpperCase().indexOf(saveTempFlag.toUpperCase()) >= 0)
                    return;
            } catch (SerialControlException e) {
            }
        }
        // Reaching the deadline without a matching temperature reply throws −15 with an empty
        // response text.
        throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, str, ""));
    }

    /**
     * query(). Send command to remote camera and read string response; response must start with
     * "\r\n" and end with "\r\nOK\r\n>".
     */
    private String query(String str) throws SerialControlException {
        // The one-argument form empties the receive queue before sending.
        return query(str, true);
    }

    private String query(String str, boolean emptyFirst) throws SerialControlException {

        // With emptyFirst false, bytes already queued stay ahead of this command's reply.
        if (emptyFirst) {
            rs232.rcvPollAndQueue();
            rs232.rcvQueueRemoveAllElements();
        }

        rs232.xmt(StringX.getLowBytes(str + "\r"));
        logXmt(str + "\r");
        // The deadline uses state.timeout; callers cannot pass a longer one to query.
        long mark = System.currentTimeMillis();
        // Check timeout manually.
        while (mark + state.timeout > System.currentTimeMillis()) {
            rs232.rcvPollAndQueue();
            rs232.rcvMergeElements();
            // PROTECT; expected query terminator
            if (rs232.rcvEndsWith("\r\n>".getBytes()))
                break; // PROTECT perfect response
            // The polling pace is the same as in send: 5 ms during the first 100 ms, then 25 ms.
            rs232.sleep(System.currentTimeMillis() - mark < 100 ? 5 : 25);
            if (pan_status != null)
                pan_status.tickle();
        }

        // A timeout with nothing received throws −20. With a partial reply, the framing checks
        // below fail instead.
        rs232.rcvMergeElements();
        if (rs232.rcvQueueSize() == 0)
            throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, str));
        String resp = new String(rs232.rcvQueueElementAt(0));
        logRcv(resp);
        rs232.rcvQueueRemoveElementAt(0);

        // The leading "\r\n" and trailing "\r\nOK\r\n>" are stripped, so a hypothetical reply
        // "\r\nX = 5\r\nOK\r\n>" yields "X = 5".
        if (resp.startsWith("\r\n") && resp.endsWith("\r\nOK\r\n>"))
            return resp.substring(2, resp.length() - "\r\nOK\r\n>".length());
        // A well-framed reply with an "ERROR" line, in any case, gives −6. Every other reply gives
        // −15.
        if (resp.startsWith("\r\n") && resp.endsWith("\r\n>") && resp.toUpperCase().indexOf("\r\nERROR") >= 0)
            throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError, str, resp));
        throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, str, resp));
    }

    @Override
    public void muiAction(Object source, Object event, Object extra) {

        // A card switch only re-evaluates which controls are enabled and whether the exposure box
        // shows. It returns before the base handler runs.
        if (source == card) {
            setMuiDisable(this.state);
            return;
        }
        // An edit on any input is copied into the state before the base action handler runs.
        if (source instanceof MuiInput)
            this.getMuiInput(source);
        // Every event other than a card switch ends in the base handler, inputs and non-inputs
        // alike.
        super.muiAction1(source, event);
    }

    /**
     * Set this object's camera state. The new state is copied into the current state to prevent
     * direct access to the state object.
     */
    public void setState(PhotonisNocturnState newState) {
        // An equal state is ignored, which avoids a redundant update.
        if (this.state.equals(newState))
            return;
        // The fields are copied into the existing state object, so this.state keeps its identity
        // and the caller keeps no reference to it.
        newState.copy(newState, this.state);
        super.setCameraState(state);
    }

    /**
     * Get this object's camera state. A copy is returned (see setState).
     */
    public PhotonisNocturnState getState() {
        // Returns a clone, so changes by the caller do not reach this object's state.
        return (PhotonisNocturnState) state.clone();
    }

    /**
     * Information line period, calculated from the current framerate.
     */
    double infoLinePeriod(CameraState current) {
        // Returns 1e7 divided by the frame rate, divided by 1050 at 100 Hz and by 1066 otherwise.
        PhotonisNocturnState cs = (PhotonisNocturnState) current;
        // At 30 Hz this gives 333333.3 / 1066, about 312.70. A rate of 0 makes the period
        // infinite.
        double period = 1. / ((double) cs.videoFramerate);
        // At 100 Hz: 1e7 × 0.01 / 1050, about 95.24.
        if (cs.videoFramerate == 100)
            return 1e7 * period / 1050;
        else {
            return 1e7 * period / 1066.0;
        }
    }

}
