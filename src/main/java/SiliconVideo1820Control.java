/*
 * Drives cameras whose model name contains SV1820CL, AR1820CL, SV9F002CL or MT9F002CL, grouped as
 * the 1820 and 9F002 families with SV and MT variants of each. The constructor builds gain tables,
 * list choices and card panels. Edits then flow through getMuiInput into the state,
 * setStateConstraints to clamp and derive blanking, exposure, AOI and frame period,
 * setMuiConstraints to retune widget limits, and setMuiDisable to enable controls. camUploadState
 * turns state differences into 16-bit sensor register writes plus FPGA writes, and
 * camDownloadState reads the same registers back from the port or a data stream. All timing math
 * rests on the clock array that pllDope fills from the PLL registers.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class SiliconVideo1820Control
        extends SiliconVideoClass15CLControl
{
	MuiNumInput ni_sensorID;
	MuiNumInput ni_sensorRev;
	MuiListInput lst_sensorCraCode;
	MuiNumInput ni_hBlank;
	MuiNumInput ni_vBlank;
	MuiListInput lst_chipenable;
	MuiTextAreaInput txt_clConfig;
	MuiTextAreaInput txt_camMinMaxDope;
	boolean isSV1820 = false;
	boolean isAR1820 = false;
	boolean isXX1820 = false;
	boolean isSV9F002 = false;
	boolean isMT9F002 = false;
	boolean isXX9F002 = false;
	double[] anagainlist = null;
	double[] diggainlist = null;
	/**
	 * Index ch holds the register for channel ch, in the order of the GreenB, Blue, Red, GreenR
	 * labels built in the constructor. As hex these are 0x305c, 0x3058, 0x305a and 0x3056, the
	 * same addresses camUploadState writes for channels 0, 1, 2 and 3. queryDope also tests
	 * against this array to decide when to fall back to 0x305e.
	 */
	int[] gainregs = { // hardware order: gb,b,r,gr
            12380,
            12376,
            12378,
            12374 };
	double[] pixelclklist1820 = {30,40};
	double[] pixelclklist1514 = {40,50,60,64};
	/**
	 * Filled by the constructor with 2000 for 1820 models or 500 for 9F002 models, and 0 for any
	 * other name. sendPage and sendPower pass it on to the base class.
	 */
	int sendPageTimeout = 0;
        int sendPagePostDelay = 0;
	final boolean gainBalanceInMono = true;
	final boolean showInfiniteGain = true;
	final boolean combinedGains = false;
	final boolean adjustPixelClk = false;
	final boolean xx1820TrueControlledMode = false;
        final int xx1820SendPageTimeout = 2000;
        final int xx1820SendPagePostDelay = 0;
        final int xx9F002SendPageTimeout = 500;
        final int xx9F002SendPagePostDelay = 0;
        // FPGA defs
        final byte DEV_FPGA_DATAMODE = 0;
        final byte DEV_FPGA_VIDEOMODE = 1;
        final byte DEV_FPGA_TRIGPOL = 2;
	final boolean forceEpixMode = false;

	/**
	 * The model flags are set first because every later step branches on them: gain tables, list
	 * items, panel layout and which cards exist. When flags_ lacks NOSHOWANDTELL, showAndTell runs
	 * at the end to open the channel and pick the first card.
	 */
	public SiliconVideo1820Control(
                MuiInputee notifee_,
                SiliconVideo1820State state_,
                SerialControlParms parms_,
                String cameraVendor_,
                String cameraModel_,
                SerialControl rs232_,
                String options_,
                int flags_)
	{
		super(notifee_,state_,parms_,cameraVendor_,cameraModel_,rs232_,options_,flags_);
                cameraModel = cameraModel_;
                rs232 = rs232_;
                // Each family flag is a plain substring test on the model name. A name matching
                // none of the four leaves both tables null and adds no model-specific list items.
                isAR1820 = cameraModel.indexOf("AR1820CL") >= 0;
                isSV1820 = cameraModel.indexOf("SV1820CL") >= 0;
                isXX1820 = isAR1820 | isSV1820;
                isMT9F002 = cameraModel.indexOf("MT9F002CL") >= 0;
                isSV9F002 = cameraModel.indexOf("SV9F002CL") >= 0;
                isXX9F002 = isMT9F002 | isSV9F002;
                // isSV and isMT cut across the two families. isSV gates the frame-period-driven
                // blanking in setStateConstraints and the frameRateMax checkbox. isMT gates
                // editable blanking flags and the zeroed frame-rate bounds of getExposureLimits.
                isSV = isSV1820 | isSV9F002;
                isMT = isAR1820 | isMT9F002;
                state_.isColor = true; // assume all supported cameras are color
                // Any "CL" in the name counts as Camera Link. That adds the serial parameter
                // panel, the Port card, the Info fields and the reduced config word in
                // camUploadState.
                isCamLink = cameraModel.indexOf("CL") >= 0;
                if (isXX1820)
                {
                    state_.fixForModel(cameraModel);
                    // Entry i holds linear gain (i+64)/64, so 1.0 at i=0 up to 255/64 ≈ 3.98 at
                    // i=191, stored through gainToDBGain. The 1/64 step matches the
                    // round(gain*64)<<7 field that camUploadState writes and camDownloadState
                    // reads back.
                    diggainlist = new double[192];
                    for (int i=0; i<diggainlist.length; ++i)
                        diggainlist[i] = MathX.gainToDBGain(((i+1)+(64-1))/64.);
                    // 64 entries from indexToGainAR1820. Indices 0–15 start at 0.5, 16–31 at 1,
                    // 32–47 at 2 and 48–63 at 4, each rising to base/(1-15/32). The top entry is
                    // 4·32/17 ≈ 7.53, which is the 17.5 tick drawn further on.
                    anagainlist = new double[64];
                    for (int i=0; i<anagainlist.length; ++i)
                        anagainlist[i] = MathX.gainToDBGain(indexToGainAR1820(i));
                    if (state_.strobeMode!=0x70 || state_.strobeMode!=0xf0)
                        state_.strobeMode = 0x70;
                    // Only the AR1820 gets frameRateMax cleared. The on_frameRateMax control is
                    // placed only for SV models in the frame period flip.
                    if (isAR1820)
                        state_.frameRateMax = 0;
                    sendPageTimeout = xx1820SendPageTimeout;
                    sendPagePostDelay = xx1820SendPagePostDelay;
                }
                if (isXX9F002)
                {
                    state_.fixForModel(cameraModel);
                    // 176 entries from indexToGain9F001: 48 steps of 1/32 from 1.5, 48 steps of
                    // 1/16 from 3.0, then 80 steps of 1/8 from 6.0. The top index 175 gives
                    // 127/64·8 = 15.875.
                    anagainlist = new double[176];
                    for (int i=0; i<anagainlist.length; ++i)
                        anagainlist[i] = MathX.gainToDBGain(indexToGain9F001(i));
                    // Integer gains 1 to 15. These fit the 4-bit field that camUploadState packs
                    // at bit 12 and that camDownloadState reads from (0x3056>>12)&0xf.
                    diggainlist = new double[15];
                    for (int i=0; i<diggainlist.length; ++i)
                        diggainlist[i] = MathX.gainToDBGain(i+1);
                    if (state_.strobeMode!=0x70 || state_.strobeMode!=0xf0)
                        state_.strobeMode = 0x70;
                    sendPageTimeout = xx9F002SendPageTimeout;
                    sendPagePostDelay = xx9F002SendPagePostDelay;
                }
                if (isCamLink)
                {
                    if (isXX1820)
                    {
                        // Only the 1820 family gets the 9600/115200 baud choice and a 115200
                        // default. The other serial settings below apply to any Camera Link model.
                        parms_.setDeviceBaudRates(new int[] { 9600,115200 });
                        parms_.baud = 115200;
                    }
                    parms_.bits = 8;
                    parms_.parity = 110;
                    parms_.stopbits = 10;
                    parms_.flow = 0;
                    pck_rs232parm = new RS232ParmPanel(this,parms_,0x3a3d|((options_.indexOf("CameraNoVideo")>=0)?16384:0));
                }
		MoiFrases fraser = new MoiFrases(getClass());
		String tipsCamMode = "Adjustment of the camera's operating mode.";
		String tipsCamInfo = "Identification, as reported by the camera.";
		String tipsCamStatus = "Status, as reported by the camera.";
                String tipsSensorID = "A sensor chip version ID code, of interest to Technical Support.";
		String tipsSensorRev = "A sensor chip revision code, of interest to Technical Support.";
		String tipsSensorCraCode = "A sensor chip code, of interest to Technical Support.";
		String tipsTestData = "Set camera to generate a synthetic test image, instead of a real image.  If the test image can be captured but real images are always captured as black, check the exposure setting, the lens (iris) setting, and whether there is sufficient illumination.";
		String tipsHBlank = "An internal camera parameter, of interest to Technical Support.";
		String tipsVBlank = "An internal camera parameter, of interest to Technical Support.";
		String tipsStrobeMode = "Set the strobe output signal to be active during the entire exposure, or to have programmable duration.";
		// Shown in hex through MoiStrLong(16). setMuiDisable keeps this and the revision field
		// read-only, and camDownloadID fills both.
		ni_sensorID = new MuiNumInput(this,fraser,isCamLink?"Sensor Version":"Sensor Version",null,new RefIntVar(state_.sensorID),null,new MoiStrLong(16),null,MuiStyle.intWidth,false,3);
		ni_sensorID.setTip(fraser,tipsSensorID);
		ni_sensorRev = new MuiNumInput(this,fraser,isCamLink?"Sensor Revision":"Sensor Revision",null,new RefIntVar(state_.sensorRev),null,new MoiStrLong(16),null,MuiStyle.intWidth,false,3);
		ni_sensorRev.setTip(fraser,tipsSensorRev);
		// The list values are not in display order: 0.0° is code 0, 11.4° is code 2 and 31.0° is
		// code 1. Reordering items must keep each label paired with its code.
		lst_sensorCraCode = new MuiListInput(this,new RefIntVar(state_.sensorCraCode),fraser,"Chief Ray Angle",MuiStyle.intWidth,true,-2147483640);
		if (isXX1820)
		{
                    lst_sensorCraCode.addItem(fraser,"0.0\u00b0",0);
                    lst_sensorCraCode.addItem(fraser,"11.4\u00b0",2);
                    lst_sensorCraCode.addItem(fraser,"31.0\u00b0",1);
		}
		lst_sensorCraCode.fixVar();
		lst_sensorCraCode.setTip(fraser,tipsSensorCraCode);
		ni_pixelClkFreq.setTip(fraser,null);
		// Rebound to state.pixelClkFreq, which downloadPageID sets from sensorClks[9], the clk_op
		// output of pllDope.
		ni_pixelClkFreq = new MuiNumInput(this,fraser,"Sensor Pixel Clock",null,new RefDblVar(state_.pixelClkFreq),null,new MoiStrDblFreq(102,3,MuiStyle.intWidth,1572864,1048576,1048576),null,MuiStyle.intWidth,3);
		// Addresses run 0 to 65535 in steps of 2, so only even register addresses can be picked,
		// the same stride rawdump uses. rawread and rawwrite use this value with ni_rawdata.
		ni_rawadrs = new MuiNumInput(this,fraser,"Register Adrs",null,new RefIntVar(0),new MoiConstraintLongMod(0L,65535L,2L),new MoiStrLong(16,65535L,true),new MoiIncDecLong(2L),MuiStyle.intWidth,-1069481984);
		ni_rawdata = new MuiNumInput(this,fraser,"Register Data",null,new RefIntVar(0),new MoiConstraintLong(0L,65535L),new MoiStrLong(16,65535L,true),new MoiIncDecLong(1L),MuiStyle.intWidth,-1069481984);
		// Command 2 is handled by camCommand, which idles power, sleeps 500 and returns 117.
		btn_camCommand[+2] = new CameraControlPanel.CamCommandButton(2,this,fraser,"Reset Camera",MuiStyle.intWidth,64);
		// Subsample values pack the horizontal factor in the high byte and the vertical factor in
		// the low byte: 2×2 is (2<<8)+2 = 514 = 0x202, and 4×4 is 1028 = 0x404. Every decoder in
		// the class splits on these two bytes.
		lst_subsample.addItem(fraser,"2\u00d72",514);
		lst_subsample.addItem(fraser,"4\u00d74",1028);
		if (isXX1820)
		{
                    // h runs over 1, 2, 4 and v over 1, 2, 4, 8, skipping h==v. That adds 9
                    // asymmetric items such as 2×8 = 0x208, alongside the symmetric ones added
                    // above.
                    for (int h=1; h<=4; h*=2)
                        for (int v=1; v<=8; v*=2)
                            if (h != v)
                                lst_subsample.addItem(fraser,Integer.toString(h)+"\u00d7"+Integer.toString(v),(h<<8)+v);
		}
		if (isXX9F002)
		{
                    // The 9F002 allows vertical factors up to 32, which gives 15 asymmetric items.
                    // A factor of 32 is written as 2·32-1 = 63, which still fits the 6-bit
                    // vertical field of register 0x3040.
                    for (int h=1; h<=4; h*=2)
                        for (int v=1; v<=32; v*=2)
                            if (h != v)
                                lst_subsample.addItem(fraser,Integer.toString(h)+"\u00d7"+Integer.toString(v),(h<<8)+v);
		}
		lst_subsample.fixVar();
		// The two entries differ only in the row direction character. camDownloadState stores 'T'
		// or 'B' in the low byte of scanDirection and 'L' or 'R' in the high byte, and
		// buildConfigText and camUploadState test those bytes.
		lst_scanDirection.addItem(fraser,"R-L/T-B",IntX.CC(76,84));
		lst_scanDirection.addItem(fraser,"R-L/B-T",IntX.CC(76,66));
		lst_scanDirection.fixVar();
		if (isXX1820)
		{
                    // For the 1820, binning and summing are separate subbinning bits: 0x100 for
                    // horizontal and 0x001 for vertical. camUploadState maps them to 0x800 and
                    // 0x2000 in register 0x3040 only when that axis subsamples by 2.
                    gon_subbinning.addItem(fraser,"Horiz. Binning",256,256,true);
                    gon_subbinning.addItem(fraser,"Vert. Summing",1,1,true);
                    gon_subbinning.setTip(fraser,"If selected, the horizontal `Subsampling' is actually implemented as binning.",256,256);
                    gon_subbinning.setTip(fraser,"If selected, the vertical `Subsampling' is actually implemented as summing.",1,1);
		}
		if (isXX9F002)
		{
                    // For the 9F002 the item values 257 (0x101) and 514 (0x202) are both-axis
                    // masks. setStateConstraints clears 0x202 whenever 0x101 is not fully set, so
                    // summing depends on binning.
                    gon_subbinning.addItem(fraser,"H & V Binning",257,257,true);
                    gon_subbinning.addItem(fraser,"V Summing",514,514,true);
                    gon_subbinning.setTip(fraser,"If selected, the 'Subsampling' is actually implemented as binning.",257,257);
                    gon_subbinning.setTip(fraser,"If selected, the 'Subsampling' and 'Binning' is actually implemented as column summation to increase sensitivity, rather than average.",514,514);
		}
		// The chosen value is written unchanged to sensor register 0x3070 by camUploadState and
		// read back from it by camDownloadState.
		lst_testData = new MuiListInput(this,new RefIntVar(state_.testData),fraser,"Test Data",MuiStyle.intWidth,true,0);
		if (isXX1820|isXX9F002)
		{
                    lst_testData.addItem(fraser,"Disabled",0);
                    lst_testData.addItem(fraser,"Solid Color",1);
                    lst_testData.addItem(fraser,"100% Color Bar",2);
                    lst_testData.addItem(fraser,"Faded Color Bar",3);
                    // The walking-ones codes differ per model: 256 means 12 bit on the AR1820 but
                    // 10 bit on the MT9F002. Values cannot be carried across models.
                    if (isAR1820)
                    {
                        lst_testData.addItem(fraser,"Link Integrity",4);
                        lst_testData.addItem(fraser,"Walking 1's 12 bit",256);
                        lst_testData.addItem(fraser,"Walking 1's 10 bit",257);
                        lst_testData.addItem(fraser,"Walking 1's 8 bit",258);
                    }
                    if (isMT9F002)
                    {
                        lst_testData.addItem(fraser,"Link Integrity",4);
                        lst_testData.addItem(fraser,"Walking 1's 10 bit",256);
                        lst_testData.addItem(fraser,"Walking 1's 8 bit",257);
                    }
		}
		lst_testData.fixVar();
		lst_testData.setTip(fraser,tipsTestData);
		if (isXX1820|isXX9F002)
		{
                    // Data mode values pack taps in the high byte and bits per pixel in the low
                    // byte: 520 = 0x208 is 2 taps of 8 bits, and 2058 = 0x80A is 8 taps of 10
                    // bits. buildConfigText decodes them that way. fpgaPageForDataMode,
                    // lanesForDataMode and the FPGA code switch in camUploadState all depend on
                    // these exact values.
                    lst_dataMode.addItem(fraser,"8 bit 2 tap",520);
                    lst_dataMode.addItem(fraser,"10 bit 2 tap",522);
                    lst_dataMode.addItem(fraser,"12 bit 2 tap",524);
                    lst_dataMode.addItem(fraser,"8 bit 8 tap",2056);
                    lst_dataMode.addItem(fraser,"10 bit 8 tap",2058);
		}
		lst_dataMode.fixVar();
		lst_dataMode.setTip(fraser,"Select the data mode and, indirectly, the maximum frame rate.  The 8 bit 8 tap option requires use of Camera Link's Full mode, the 10 bit 8 tap option require use of Camera Link's 80-Bit mode, which may not be supported by all frame grabbers.  The 8 bit 2 tap, 10 bit 2 tap, and 12 bit 2 tap options use Camera Link Base mode.");
		// setMuiConstraints later replaces the 1820 constraint with a step of lanes*2.
		// setMuiDisable makes this widget editable only on AR1820 and MT9F002, because on SV
		// models setStateConstraints computes hBlank itself.
		ni_hBlank = new MuiNumInput(this,fraser,"Line Length",null,new RefIntVar(state_.hBlank),new MoiConstraintLongMod(state_.MINHBLANK,state_.MAXHBLANK,state_.MODHBLANK),new MoiStrLong(10),new MoiIncDecLong(state_.MODHBLANK),MuiStyle.intWidth,isMT?4259840:8);
		ni_vBlank = new MuiNumInput(this,fraser,"Frame Length",null,new RefIntVar(state_.vBlank),new MoiConstraintLong(state_.MINVBLANK,state_.MAXVBLANK),new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle.intWidth,isMT?4259840:8);
		ni_hBlank.setTip(fraser,tipsHBlank);
		ni_vBlank.setTip(fraser,tipsVBlank);
		// Value 1 means running. camUploadState sends chipenable^1 as the power idle mode, and
		// camDownloadState inverts the power bit back.
		lst_chipenable = new MuiListInput(this,new RefIntVar(state_.chipenable),fraser,"Chip Enable",MuiStyle.intWidth,true,0);
		lst_chipenable.addItem(fraser,"Stopped",0);
		lst_chipenable.addItem(fraser,"Normal",1);
		lst_chipenable.fixVar();
		lst_chipenable.setTip(fraser,"Switching to Stopped conserves power.");
		if (isSV1820)
		{
                    // SV models add code 20 next to the base class's existing items. The MT models
                    // below first remove item 99 and re-add it under the label Continuous, then
                    // add code 20 with a snapshot label.
                    lst_videoMode.addItem(fraser,"Controlled","Controlled Global",20);
                    lst_videoMode.setTip(fraser,"In Free-Run mode the camera exposure and read-out is free-running.  Otherwise, exposure and read-out are controlled by the frame grabber, with the option of triggering.");
		}
		else
		if (isAR1820)
		{
                    lst_videoMode.removeItem(99);
                    lst_videoMode.addItem(fraser,"Continuous",99);
                    lst_videoMode.addItem(fraser,"GRGE Snapshot",20);
                    lst_videoMode.setTip(fraser,"In Continuous mode the camera exposure and read-out is free-running.  Otherwise, exposure and read-out are controlled by the frame grabber, with the option of triggering.");
		}
		else
		if (isSV9F002)
		{
                    lst_videoMode.addItem(fraser,"Controlled GRRR","Controlled Global",20);
                    lst_videoMode.setTip(fraser,"In Free-Run mode the camera exposure and read-out is free-running.  Otherwise, exposure and read-out are controlled by the frame grabber, with the option of triggering.  The Controlled GRRR (Global Reset, Rolling Readout) mode provides shorter delay from trigger to exposure, but expects use of strobed flash illumination.");
		}
		else
		if (isMT9F002)
		{
                    lst_videoMode.removeItem(99);
                    lst_videoMode.addItem(fraser,"Continuous",99);
                    lst_videoMode.addItem(fraser,"GRR Snapshot",20);
                    lst_videoMode.setTip(fraser,"In Continuous mode the camera exposure and read-out is free-running.  Otherwise, exposure and read-out are controlled by the frame grabber, with the option of triggering.");
		}
		lst_videoMode.fixVar();
		// 116 is 0x74, the trigger source that camUploadState tests to add 1 to the FPGA
		// video-mode code and that camDownloadState sets for FPGA codes 2 and 6.
		lst_triggerSource.addItem(fraser,"Trigger In",116);
		lst_triggerSource.fixVar();
		// Channel order GreenB, Blue, Red, GreenR lines up with gainregs and with state.diggainrgb
		// and state.anagainrgb. The 1820 gets per-channel digital widgets and the 9F002
		// per-channel analog widgets. The other array is not built here.
		for (int ch=0; ch<4; ++ch)
		{
                    String name = new String[] { "GreenB","Blue","Red","GreenR"}[ch];
                    if (isXX1820)
                    {
                        // The range is the first and last table entries, and the inc/dec object
                        // steps through the table, so arrows land on codes that camUploadState can
                        // write exactly.
                        ni_diggainrgb[ch] = new MuiNumInput(this,fraser,name+" Gain",null,new RefDblVar(state_.diggainrgb[ch]),new MoiConstraintDbl(diggainlist[0],diggainlist[diggainlist.length-1]),new MoiStrDbl(102,1,MuiStyle.intWidth),new MoiIncDecDblList(diggainlist),MuiStyle.intWidth,-532611072);
                        ni_diggainrgb[ch].setUnits(fraser,"dB");
                    }
                    if (isXX9F002)
                    {
                        ni_anagainrgb[ch] = new MuiNumInput(this,fraser,name+" Gain",null,new RefDblVar(state_.anagainrgb[ch]),new MoiConstraintDbl(anagainlist[0],anagainlist[anagainlist.length-1]),new MoiStrDbl(102,1,MuiStyle.intWidth),new MoiIncDecDblList(anagainlist),MuiStyle.intWidth,-532611072);
                        ni_anagainrgb[ch].setUnits(fraser,"dB");
                    }
		}
                // Built for any model and it dereferences diggainlist, so it relies on one of the
                // two family blocks having filled the table.
                ni_diggaingang = new MuiNumInput(this,fraser,"Digital Gain",null,new RefDblVar(state_.diggaingang),new MoiConstraintDbl(diggainlist[0],diggainlist[diggainlist.length-1],'I',diggainlist.length),new MoiStrDbl(102,1,MuiStyle.intWidth),new MoiIncDecDblList(diggainlist),MuiStyle.intWidth,-732889088);
                ni_diggaingang.setUnits(fraser,"dB");
                ni_diggaingang.setTip(fraser,"Increased gain allows capturing dark scenes, but at the expense of slightly decreased image quality due to increased random noise.  Whenever possible, increase illumination or increase exposure instead of increasing gain.");
		ni_anagaingang = new MuiNumInput(this,fraser,"Gain",null,new RefDblVar(state_.anagaingang),new MoiConstraintDbl(anagainlist[0],anagainlist[anagainlist.length-1],'i',anagainlist.length),new MoiStrDbl(102,1,MuiStyle.intWidth),new MoiIncDecDblList(anagainlist),MuiStyle.intWidth,0xc4510000|(isXX9F002?268435456:0));
                ni_anagaingang.setUnits(fraser,"dB");
                ni_anagaingang.setTip(fraser,"Adjust the analog gain.  Gain less than 0 dB is not recommended, as the full range of pixel values may not be usable regardless of illumination and exposure settings.");
                if (isXX1820)
                {
                    // Tick positions come from the constraint's scroll mapping of fixed dB values.
                    // The empty labels at -3 and 6 leave those ticks unlabeled. Only the first two
                    // ticks, below 0 dB, get the warning color, matching the tip that negative
                    // gain is not recommended.
                    int[] indices = new int[8];
                    String[] labels = new String[8];
                    Color[] colors = new Color[8];
		    indices[0] = ni_anagaingang.getConstraints().scrollRangeToDomain(ni_anagaingang.getStr(),new RefDblVar(-6.0));
		    indices[1] = ni_anagaingang.getConstraints().scrollRangeToDomain(ni_anagaingang.getStr(),new RefDblVar(-3.0));
		    indices[2] = ni_anagaingang.getConstraints().scrollRangeToDomain(ni_anagaingang.getStr(),new RefDblVar(0.0));
		    indices[3] = ni_anagaingang.getConstraints().scrollRangeToDomain(ni_anagaingang.getStr(),new RefDblVar(3.0));
		    indices[4] = ni_anagaingang.getConstraints().scrollRangeToDomain(ni_anagaingang.getStr(),new RefDblVar(6.0));
		    indices[5] = ni_anagaingang.getConstraints().scrollRangeToDomain(ni_anagaingang.getStr(),new RefDblVar(10.0));
		    indices[6] = ni_anagaingang.getConstraints().scrollRangeToDomain(ni_anagaingang.getStr(),new RefDblVar(13.0));
		    indices[7] = ni_anagaingang.getConstraints().scrollRangeToDomain(ni_anagaingang.getStr(),new RefDblVar(17.5));
                    labels[0] = "-6";
                    labels[1] = "";
                    labels[2] = "0";
                    labels[3] = "3";
                    labels[4] = "";
                    labels[5] = "10 dB";
                    labels[6] = "13";
                    labels[7] = "17.5";
                    colors[0] = MuiStyle1.warnhighlightColor;
                    colors[1] = MuiStyle1.warnhighlightColor;
                    ni_anagaingang.getScrollPot().setTicks(indices,labels,colors);
                }
		// 101 is 0x65 and 112 is 0x70, the values camDownloadState assigns for exposure-length and
		// counted strobes. Those may carry an extra 0x80 bit read from register 0x3046.
		lst_strobeMode = new MuiListInput(this,new RefIntVar(state_.strobeMode),fraser,"Strobe Mode",MuiStyle.intWidth,true,0);
		lst_strobeMode.addItem(fraser,"Exposure",101);
		lst_strobeMode.addItem(fraser,"Programmed",112);
		lst_strobeMode.fixVar();
		lst_strobeMode.setTip(fraser,tipsStrobeMode);
                // File id 0 is left to the base class's import handling. setMuiDisable enables
                // this button only when the channel is truly open, not offline.
                btn_importFile[0] = new CameraControlPanel.ImportFileButton(0,this,fraser,"Update Firmware",MuiStyle.intWidth,32832,98,".rbf");
                btn_importFile[0].setTip(fraser,"Reconfigure the camera's firmware with a .rbf file provided by the manufacturer; this operation requires several minutes.");
		// Test item 100 is run by camCommand through test100.
		lst_test.addItem(fraser,"SENSOR w/o Pwr",100);
		lst_test.fixVar();
		// Refreshed at the end of every setMuiConstraints call from buildConfigText, and shown
		// only under the CLCC card when CameraNoVideo is given.
		txt_clConfig = new MuiTextAreaInput(this,fraser,"Capture Configuration",new RefStringVar(""),10,MuiStyle.intWidth*5/2,false,2097187);
		txt_clConfig.setTip(fraser,"Helpful information for configuring the capture card (frame grabber).");
		// Shows state.camMinMaxDope, which downloadPageID fills only when options contain
		// EpixMode.
		txt_camMinMaxDope = new MuiTextAreaInput(this,fraser,null,"Camera Min/Max Dope",new RefStringVar(state_.camMinMaxDope),8,MuiStyle.intWidth*2,false,35);
                // File id 1 goes to camExportFile and camImportFile, which hand the stream to the
                // state's own struct export and import.
                btn_exportFile[1] = new CameraControlPanel.ExportFileButton(1,this,fraser,"Export Settings",MuiStyle.intWidth,32832,98,".ini");
                btn_importFile[1] = new CameraControlPanel.ImportFileButton(1,this,fraser,"Import Settings",MuiStyle.intWidth,32832,98,".ini");
                btn_exportFile[1].setTip(fraser,"Save and reload camera settings.");
                btn_importFile[1].setTip(fraser,"Save and reload camera settings.");
		// The view-only AOI canvas is refreshed from camDownloadState and from the AOI writes in
		// camUploadState.
		cnv_aoi = new SiliconVideoClass15CLControl.AoiCanvas(state_,false,false);
		// Widget values are copied into the state, constrained and turned into widget limits
		// before any panel is built. The panels therefore start from a consistent state.
		getMuiInput(state_,null);
		setStateConstraints(null,state_);
		setMuiConstraints(null,state_);
		panport = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panport,0,-1,1,1,GridBagConstraints.EAST,pck_rs232parm);
		AwtX.gridBagAdd(panport,0,-1,1,1,GridBagConstraints.EAST,lst_ctrlmode);
		AwtX.gridBagAdd(panport,0,-1,1,1,GridBagConstraints.EAST,lst_logging);
		if (isCamLink)
			AwtX.gridBagAdd(panport,0,-1,1,1,GridBagConstraints.EAST,btn_exportCommands,MuiStyle.getScaledVerticalInsets(25));
                // The settings export and import buttons sit on the Port panel only for the
                // CameraNoVideo option.
                if (options_.indexOf("CameraNoVideo")>=0)
                {
                    AwtX.gridBagAdd(panport,0,-1,1,1,GridBagConstraints.EAST,btn_exportFile[1]);
                    AwtX.gridBagAdd(panport,0,-1,1,1,GridBagConstraints.EAST,btn_importFile[1]);
                }
		MuiPanel panexp = new MuiPanel(new GridBagLayout());
		// Flip 99 shows the frame period, plus the frameRateMax box for SV models. Flips 115 and
		// 32 are empty. setMuiDisable picks 32 in macro exposure, 99 in video mode 99 and 115
		// otherwise.
		flp_frameperiod = new MuiFlip();
		flp_frameperiod.addFlip(99, new MuiFlowPanel (
                        2,0,0,(isSV?on_frameRateMax:null),ni_framePeriod));
		flp_frameperiod.addFlip(115, new MuiPanel());
		flp_frameperiod.addFlip(32, new MuiPanel());
		AwtX.gridBagAdd(panexp,0,-1,2,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,flp_frameperiod);
		AwtX.gridBagAdd(panexp,0,-1,2,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new MuiFlowPanel(ni_exposure),new Insets(0,0,0,0));
		AwtX.gridBagAdd(panexp,0,-1,2,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_exposure.getScrollPot(),new Insets(0,0,0,0));
		// The 50 and 60 options set state.expMult. setStateConstraints then snaps exposure to
		// multiples of 1000/(expMult*2), which is 10 ms for 50 and about 8.33 ms for 60.
		AwtX.gridBagAdd(panexp,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,on_expMult50);
		AwtX.gridBagAdd(panexp,1,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,on_expMult60);
		MuiPanel pantiming = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pantiming,0,-1,2,1,GridBagConstraints.EAST,lst_videoMode);
		AwtX.gridBagAdd(pantiming,0,-1,2,1,GridBagConstraints.EAST,lst_triggerSource);
		AwtX.gridBagAdd(pantiming,0,-1,2,1,GridBagConstraints.EAST,lst_triggerPolarity);
		AwtX.gridBagAdd(pantiming,0,-1,2,1,GridBagConstraints.EAST,on_macroExposure);
		MuiPanel pandata = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pandata,0,-1,2,1,GridBagConstraints.EAST,lst_dataMode);
		AwtX.gridBagAdd(pandata,0,-1,2,1,GridBagConstraints.EAST,lst_interfaceConfig);
		AwtX.gridBagAdd(pandata,0,-1,2,1,GridBagConstraints.EAST,lst_testData);
		pandope = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pandope,0,-1,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.BOTH,txt_camMinMaxDope);
		MuiPanel panmisc = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panmisc,0,-1,1,1,GridBagConstraints.EAST,lst_chipenable);
		AwtX.gridBagAdd(panmisc,0,-1,1,1,GridBagConstraints.EAST,ni_hBlank);
		AwtX.gridBagAdd(panmisc,0,-1,1,1,GridBagConstraints.EAST,ni_vBlank);
		// SV models put the four per-channel gains on the Misc panel. MT models get them on a
		// separate White Balance card built below.
		if (isSV1820)
		{
                    AwtX.gridBagAdd(panmisc,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_diggainrgb[0]);
                    AwtX.gridBagAdd(panmisc,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_diggainrgb[1]);
                    AwtX.gridBagAdd(panmisc,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_diggainrgb[2]);
                    AwtX.gridBagAdd(panmisc,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_diggainrgb[3]);
		}
		if (isSV9F002)
		{
                    AwtX.gridBagAdd(panmisc,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_anagainrgb[0]);
                    AwtX.gridBagAdd(panmisc,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_anagainrgb[1]);
                    AwtX.gridBagAdd(panmisc,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_anagainrgb[2]);
                    AwtX.gridBagAdd(panmisc,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_anagainrgb[3]);
		}
		AwtX.gridBagAdd(panmisc,0,-1,1,1,GridBagConstraints.EAST,btn_camCommand[+2],MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panmisc,0,-1,1,1,GridBagConstraints.EAST,btn_importFile[0],MuiStyle.getScaledVerticalInsets(50));
		paninfo = new MuiPanel(new GridBagLayout());
                MuiPanel panclcc = null;
		if (isCamLink)
		{
			// The Info panel is filled only for Camera Link names. For other names it stays empty
			// apart from the layout.
			AwtX.gridBagAdd(paninfo,0,-1,2,1,GridBagConstraints.EAST,txt_infoName,MuiStyle.getScaledVerticalInsets(50));
			AwtX.gridBagAdd(paninfo,0,-1,2,1,GridBagConstraints.EAST,txt_infoVersion);
			AwtX.gridBagAdd(paninfo,0,-1,2,1,GridBagConstraints.EAST,txt_infoSerial);
			AwtX.gridBagAdd(paninfo,0,-1,2,1,GridBagConstraints.EAST,txt_infoSensorSerial);
			AwtX.gridBagAdd(paninfo,0,-1,2,1,GridBagConstraints.EAST,txt_infoFpgaVersion);
			AwtX.gridBagAdd(paninfo,0,-1,2,1,GridBagConstraints.EAST,ni_sensorID);
			AwtX.gridBagAdd(paninfo,0,-1,2,1,GridBagConstraints.EAST,ni_sensorRev);
			AwtX.gridBagAdd(paninfo,0,-1,2,1,GridBagConstraints.EAST,ni_pixelClkFreq);
			AwtX.gridBagAdd(paninfo,0,-1,2,1,GridBagConstraints.EAST,ni_sensorClkFreq);
			AwtX.gridBagAdd(paninfo,0,-1,2,1,GridBagConstraints.EAST,ni_camLinkClkFreq);
			AwtX.gridBagAdd(paninfo,0,-1,2,1,GridBagConstraints.EAST,txt_infoFpgaInfo,MuiStyle.getScaledVerticalInsets(50));
			AwtX.gridBagAdd(paninfo,0,-1,2,1,GridBagConstraints.EAST,txt_infoFpgaStat);
			AwtX.gridBagAdd(paninfo,0,-1,2,1,GridBagConstraints.EAST,btn_camCommand[+0]);
                        if (options_.indexOf("CameraNoVideo")>=0)
                        {
                            // The capture-configuration text gets its own sub-card only with
                            // CameraNoVideo. Otherwise panclcc stays null and the Info card is a
                            // single panel.
                            panclcc = new MuiPanel(new GridBagLayout());
                            AwtX.gridBagAdd(panclcc,0,-1,2,8,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,txt_clConfig);
                        }
                }
                MuiPanel panstat = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panstat,0,-1,1,1,GridBagConstraints.EAST,ni_sensorTemp,MuiStyle.getScaledVerticalInsets(50));
                AwtX.gridBagAdd(panstat,0,-1,1,1,GridBagConstraints.EAST,btn_camStatus[0],MuiStyle.getScaledVerticalInsets(50));
                MuiPanel panwht = new MuiPanel(new GridBagLayout());
		if (isAR1820)
		{
                    AwtX.gridBagAdd(panwht,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_diggainrgb[0]);
                    AwtX.gridBagAdd(panwht,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_diggainrgb[1]);
                    AwtX.gridBagAdd(panwht,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_diggainrgb[2]);
                    AwtX.gridBagAdd(panwht,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_diggainrgb[3]);
		}
		if (isMT9F002)
		{
                    AwtX.gridBagAdd(panwht,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_anagainrgb[0]);
                    AwtX.gridBagAdd(panwht,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_anagainrgb[1]);
                    AwtX.gridBagAdd(panwht,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_anagainrgb[2]);
                    AwtX.gridBagAdd(panwht,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_anagainrgb[3]);
		}
		// The raw register panel appears as a card only for MT models or with EpixMode, per the
		// card set built below.
		panregs = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panregs,0,-1,4,1,1.0,0.0,GridBagConstraints.EAST,ni_rawadrs);
		AwtX.gridBagAdd(panregs,0,-1,4,1,1.0,0.0,GridBagConstraints.EAST,ni_rawdata);
		MuiPanel panrawb = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panrawb,0,-1,3,1,1.0,0.0,GridBagConstraints.EAST,btn_rawread,MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(panrawb,3,-1,1,1,1.0,0.0,GridBagConstraints.EAST,on_autoReadReg,MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(panrawb,0,-1,3,1,1.0,0.0,GridBagConstraints.EAST,btn_rawwrite);
		AwtX.gridBagAdd(panrawb,3,-1,1,1,1.0,0.0,GridBagConstraints.EAST,on_autoRiteReg);
		AwtX.gridBagAdd(panrawb,0,-1,3,1,1.0,0.0,GridBagConstraints.EAST,btn_rawdump,MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(panrawb,0,-1,3,1,1.0,0.0,GridBagConstraints.EAST,btn_exportFile[0]);
		AwtX.gridBagAdd(panregs,0,-1,4,3,1.0,0.0,GridBagConstraints.EAST,panrawb);
		pantest = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pantest,0,-1,2,1,GridBagConstraints.EAST,lst_test);
		AwtX.gridBagAdd(pantest,0,-1,2,1,GridBagConstraints.EAST,btn_camCommand[+15]);
		MuiPanel pangain = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pangain,0,-1,2,1,GridBagConstraints.EAST,ni_anagaingang);
		AwtX.gridBagAdd(pangain,0,-1,2,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_anagaingang.getScrollPot(),new Insets(0,0,0,0));
		AwtX.gridBagAdd(pangain,0,-1,2,1,GridBagConstraints.EAST,ni_diggaingang);
		AwtX.gridBagAdd(pangain,0,-1,2,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_diggaingang.getScrollPot(),new Insets(0,0,0,0));
		MuiPanel panaoi = new MuiPanel(new GridBagLayout());
                // The 1820's two binning checkboxes sit in one row, and the 9F002's in a
                // two-column grid.
                if (isXX1820)
                    gon_subbinning.setLayout(new GridLayout(1,0));
                if (isXX9F002)
                    gon_subbinning.setLayout(new GridLayout(0,2));
		AwtX.gridBagAdd(panaoi,0,-1,1,1,GridBagConstraints.EAST,ni_aoiLeft);
		AwtX.gridBagAdd(panaoi,1,-1,1,1,GridBagConstraints.EAST,ni_aoiTop);
		AwtX.gridBagAdd(panaoi,0,-1,1,1,GridBagConstraints.EAST,ni_aoiWidth);
		AwtX.gridBagAdd(panaoi,1,-1,1,1,GridBagConstraints.EAST,ni_aoiHeight);
		AwtX.gridBagAdd(panaoi,0,-1,2,1,GridBagConstraints.WEST,new MuiFlowPanel(on_aoiMax,on_aoiLeftCenter,on_aoiTopCenter));
		AwtX.gridBagAdd(panaoi,0,-1,2,1,GridBagConstraints.EAST,lst_scanDirection,MuiStyle.getScaledVerticalInsets(75));
		AwtX.gridBagAdd(panaoi,0,-1,2,1,GridBagConstraints.EAST,lst_subsample);
		AwtX.gridBagAdd(panaoi,0,-1,2,1,GridBagConstraints.EAST,gon_subbinning);
		MuiPanel panctrl = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panctrl,0,-1,2,2,GridBagConstraints.CENTER,cnv_aoi,MuiStyle.getScaledVerticalInsets(50));
		MuiPanel panuplo = new MuiPanel(new GridBagLayout());
		// Card names such as "Port", "Gain" and "AOI" are the strings that showAndTell and
		// setMuiDisable compare against, so renaming a card changes which panel they select.
		card = new MuiCard(this,589824);
		if (isCamLink) card.addCard(fraser,"Port","CamPort",panport,"Communication");
		card.addCard(fraser,"Gain","CamGain",pangain,"Gain");
		// The White Balance card exists only for the AR1820 and MT9F002, since only those place
		// the per-channel gains in panwht.
		if (isAR1820|isMT9F002) card.addCard(fraser,"ClrGain","CamGain2",panwht,"White Balance");
		card.addCard(fraser,"Timing","CamTiming",pantiming,"Timing & Trigger");
		card.addCard(fraser,"Data","CamData",pandata,"Data Format");
		card.addCard(fraser,"AOI","CamAOI",panaoi,"Area of Interest");
		card.addCard(fraser,"Misc","CamMisc",new MuiScrollPanel(panmisc,0,3),"Miscellaneous");
		// The Status card exists only for the 1820, the one family for which querySensorTemp reads
		// a temperature.
		if (isXX1820) card.addCard(fraser,"Status","CamStatus",panstat,"Status");
                if (panclcc != null)
                {
                    MuiCard cinfo = new MuiCard(917504);
                    cinfo.addCard(fraser,"Camera","CamInfoCamera",new MuiScrollPanel(paninfo,0,3),"Camera Information");
                    cinfo.addCard(fraser,"CLCC","CamInfoCLCC",panclcc,"Camera Link Capture Configuration");
                    card.addCard(fraser,"Info","CamInfo",cinfo);
                }
                else
                    card.addCard(fraser,"Info","CamInfo",new MuiScrollPanel(paninfo,0,3),"Information");
		// The register and diagnostics cards are shown for MT models or whenever EpixMode is in
		// the options.
		if (isAR1820 || isMT9F002 || options_.indexOf("EpixMode")>=0)
		{
                    card.addCard(fraser,"Regs","CamRegs",panregs,"Chip Registers");
                    card.addCard(fraser,"Test","CamTest",pantest,"Diagnostics");
		}
		if (options_.indexOf("EpixMode")>=0) card.addCard(fraser,"Dope","CamDope",pandope,"Chip Dope");
		card.addCard(fraser,"Upload",null,null, panuplo,null);
		// Flip 0 is blank and used on the Port card, 101 holds the exposure box, and 97 holds the
		// AOI canvas. setMuiDisable chooses among them by the current card.
		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(0,new MuiPanel());
		flp_panexp.addFlip(101,new MuiBox1(fraser,"Exposure & Rate",panexp,3407872,0.5));
		flp_panexp.addFlip(97,panctrl);
		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.NORTH,card);
		swingAdd(BorderLayout.CENTER,flp_panexp);
		// The status bar carries the tips button only when the base class created one.
		if (btn_tips != null)
		{
			swingAdd(BorderLayout.SOUTH, new MuiBox1(new MuiBorderPanel(null,null,pan_status,btn_tips,null),3407872));
		} else
			swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status,3407872));
		if ((flags_&NOSHOWANDTELL)==0) showAndTell();
	}
	/**
	 * Sets control enables, then opens the channel. If the channel is open or offline while the
	 * Port or Chan. card is showing, it moves to the Gain card with the exposure panel visible.
	 * Exceptions from card-name lookups are ignored, leaving the current card.
	 */
	public void showAndTell()
	{
		setMuiDisable(state);
		openChannel();
		try
		{
                    if (isChannelOpenOrOffline())
                    if (card.getCurrentCardName().equals("Chan.") || card.getCurrentCardName().equals("Port"))
                    {
                        card.setCard("Gain");
                        flp_panexp.setFlip(101);
                    }
               }
               catch (IllegalArgumentException e) {}
	}
	/**
	 * Enables or disables controls from the channel status and the current state, then chooses the
	 * two flip panels. The ni_sensorID check skips this class's widgets until the constructor has
	 * built them.
	 */
	protected void setMuiDisable(CameraState state_)
	{
            SiliconVideo1820State state = (SiliconVideo1820State) state_;
		boolean opened = isChannelOpenOrOffline();
		boolean isopen = isChannelOpen();
		if (ni_sensorID != null)
		{
			btn_camCommand[+0].setActive(opened,0);
			btn_camCommand[+2].setActive(opened,0);
			ni_sensorID.setActive(false,opened?3:0);
			ni_sensorRev.setActive(false,opened?3:0);
			lst_sensorCraCode.setActive(false,opened?3:0);
	                txt_clConfig.setActive(false,opened?3:0);
			// Java binds | tighter than &&, so this reads opened && (isXX1820 | isXX9F002).
			lst_chipenable.setActive(opened&&isXX1820|isXX9F002,0);
			lst_testData.setActive(opened,0);
			// Likewise opened && (isAR1820 | isMT9F002): only MT models let the user edit line and
			// frame length.
			ni_hBlank.setActive(opened&&isAR1820|isMT9F002,opened?4:0);
			ni_vBlank.setActive(opened&&isAR1820|isMT9F002,opened?4:0);
                        btn_importFile[0].setActive(isopen,0);
                        btn_importFile[1].setActive(opened,0);
                        btn_exportFile[1].setActive(opened,0);
	                txt_camMinMaxDope.setActive(false,opened?3:0);
		}
		ni_sensorTemp.setActive(false,opened?3:0);
		btn_camStatus[0].setActive(opened,0);
		// Exposure is not editable in video mode 1, because setStateConstraints sets it equal to
		// the frame period for the 1820 in that mode.
		ni_exposure.setActive(opened&&state.videoMode!=1,0);
                if (isXX1820)
                {
                    // The horizontal binning box is live only when the horizontal subsample factor
                    // is 2, and the vertical summing box only when the vertical factor is 2. These
                    // are the same cases where camUploadState applies those bits.
                    gon_subbinning.setActive1(256,256,opened&&(state.subsample&0x0f00)==512,0);
                    gon_subbinning.setActive1(1,1,opened&&(state.subsample&0xff)==2,0);
                }
                if (isXX9F002)
                {
                    // 9F002 binning needs symmetric 2×2 or 4×4 subsampling, and summing further
                    // needs both binning bits set.
                    boolean binuse = (state.subsample==514) || (state.subsample==1028);
                    gon_subbinning.setActive1(257,257,opened&&binuse,0);
                    gon_subbinning.setActive1(514,514,opened&&(state.subbinning&257)==257,0);
                }
		// Strobe mode applies only in video mode 1. The strobe period also needs the programmed
		// mode, 0x70 or 0xf0 with the extra 0x80 bit.
		lst_strobeMode.setActive(opened&&state.videoMode==1,0);
		on_macroExposure.setActive(opened&&state.videoMode==99,0);
		ni_strobePeriod.setActive(opened&&state.videoMode==1&&(state.strobeMode==0x70||state.strobeMode==0xf0),0);
		try
		{
                    if (card.getCurrentCardName().equals("Port")) flp_panexp.setFlip(0);
                    else
                    if (card.getCurrentCardName().equals("AOI")) flp_panexp.setFlip(97);
                    else
                    flp_panexp.setFlip(101);
		} catch (IllegalArgumentException e) {}
		try
		{
                    // Macro exposure hides the frame-period row regardless of video mode.
                    if (state.macroExposure!=0)
                        flp_frameperiod.setFlip(32);
                    else
                    flp_frameperiod.setFlip((state.videoMode==99)?99:115);
		} catch (IllegalArgumentException e) {}
		super.setMuiDisable(state);
	}
	/**
	 * Copies chip enable, test data and both blanking values from their widgets into the state,
	 * then lets the base class copy the shared fields. The sensor ID, revision and CRA widgets are
	 * display-only and are not read back.
	 */
	protected void getMuiInput(CameraState state_, Object caller_)
	{
            SiliconVideo1820State state = (SiliconVideo1820State) state_;
		if (ni_sensorID != null)
		{
			state.chipenable = lst_chipenable.getTheVar().get();
			state.testData = lst_testData.getTheVar().get();
			state.hBlank = ((RefInt)ni_hBlank.getTheVar()).get();
			state.vBlank = ((RefInt)ni_vBlank.getTheVar()).get();
		}
		super.getMuiInput(state,caller_);
	}
	/**
	 * The reverse of getMuiInput: pushes this class's state fields, including the read-only ID
	 * fields and dope text, into their widgets before the base class updates the rest.
	 */
	protected void setMuiInput(CameraState state_)
	{
            SiliconVideo1820State state = (SiliconVideo1820State) state_;
		boolean valid = ni_sensorID != null;
		if (valid)
		{
			ni_sensorID.updateVar(state.sensorID);
			ni_sensorRev.updateVar(state.sensorRev);
			lst_sensorCraCode.updateVar(state.sensorCraCode);
			lst_chipenable.updateVar(state.chipenable);
			lst_testData.updateVar(state.testData);
			ni_hBlank.updateVar(state.hBlank);
			ni_vBlank.updateVar(state.vBlank);
	                txt_camMinMaxDope.updateVar(state.camMinMaxDope);
		}
		super.setMuiInput(state);
	}
	/**
	 * Normalizes the state in a fixed order. It sets the interface from the data mode, repairs
	 * subsample and binning, ganged gains and AOI limits, and raises blanking to its minimums. Two
	 * passes of exposure clamping and blanking/frame-period derivation follow. Later steps read
	 * values that earlier steps set, so the order matters.
	 */
	protected void setStateConstraints(Object caller_, CameraState state_)
	{
            SiliconVideo1820State state = (SiliconVideo1820State) state_;
		if (ni_sensorID != null)
		{
			// Base modes (520, 522, 524) get 66, 8-tap 8-bit (2056) gets 70, and anything else
			// gets 80. buildConfigText prints these codes as Base, Full and 80-Bit.
			if (state.dataMode==520 || state.dataMode==522 || state.dataMode==524) state.interfaceConfig = 66;
			else
			if (state.dataMode==2056) state.interfaceConfig = 70;
			else
			if (state.dataMode==2058) state.interfaceConfig = 80;
			else
			state.interfaceConfig = 80;
                        if (isXX1820)
                            ;
                        if (isXX9F002)
                            ;
			// A zero in either byte would make later code divide by zero, for example in
			// aoiWidth/hSub. The subsample is then reset to 0x101, which is 1×1.
			if ((state.subsample&255)==0 || (state.subsample&0xff00)==0) state.subsample = 257;
			if (!state.isColor)
				;
			// When the gang widget itself changed, the gang is applied with the flag true. When a
			// channel widget changed, or for a null caller meaning a full recheck, it is
			// recomputed from the channels with false. Both are bounded by the table ends.
			if (diggainlist != null && ni_diggainrgb[0] != null)
			{
                            if (caller_ == ni_diggaingang && caller_!=null)
                                state.diggaingang = DoubleX.setGangValuesAsMin(state.diggaingang,state.diggainrgb,diggainlist[0],diggainlist[diggainlist.length-1],true);
                            if (caller_ == ni_diggainrgb[0] || caller_ == ni_diggainrgb[1] || caller_ == ni_diggainrgb[2] || caller_ == ni_diggainrgb[3] || caller_==null)
				state.diggaingang = DoubleX.setGangValuesAsMin(state.diggaingang,state.diggainrgb,
						diggainlist[0], diggainlist[diggainlist.length-1], false);
			}
			if (anagainlist != null && ni_anagainrgb[0] != null)
			{
                            if (caller_ == ni_anagaingang && caller_!=null)
                                state.anagaingang = DoubleX.setGangValuesAsMin(state.anagaingang,state.anagainrgb,anagainlist[0],anagainlist[anagainlist.length-1],true);
                            if (caller_ == ni_anagainrgb[0] || caller_ == ni_anagainrgb[1] || caller_ == ni_anagainrgb[2] || caller_ == ni_anagainrgb[3] || caller_==null)
				state.anagaingang = DoubleX.setGangValuesAsMin(state.anagaingang,state.anagainrgb,
						anagainlist[0], anagainlist[anagainlist.length-1], false);
			}
                        // 9F002 binning survives only with symmetric subsampling (0x101, 0x202,
                        // 0x404). Summing (0x202) is dropped unless both binning bits (0x101) are
                        // set, matching the enablement rules in setMuiDisable.
                        if (isXX9F002 && state.subbinning!=0)
                        {
                            if (state.subsample!=0x101 && state.subsample!=0x202 && state.subsample!=0x404)
                                state.subbinning = 0;
                            if ((state.subbinning&0x101)!=0x101)
                                state.subbinning &= ~0x202;
                        }
                        // For the 1820 the minimum width is hBin*232 and the minimum height is
                        // vBin. The width step is lcm(MODWIDTH, hBin*4), doubled for 8 lanes at
                        // hBin 4. For example, subsample 0x204 gives a minimum width of 464 and a
                        // width step of lcm(MODWIDTH, 8).
                        if (isXX1820)
                        {
                            int vBin = (state.subsample&0xff)>>0;
                            int hBin = (state.subsample&0xff00)>>8;
                            int lanes = lanesForDataMode(state);
                            setAoiConstraints(caller_,state,Math.max(hBin*232,state.MINWIDTH),Math.max(vBin,state.MINHEIGHT),IntX.lcm(state.MODWIDTH,hBin*4*((lanes==8 && hBin==4)?2:1)),IntX.lcm(state.MODHEIGHT,vBin*4),hBin*4,1);
                        }
                        // For the 9F002 the width step is lcm(MODWIDTH, hBin*2), forced to
                        // lcm(MODWIDTH, 16) at hBin 4, and the height step is twice the vertical
                        // factor. For example, 0x202 gives a height step of 4.
                        if (isXX9F002)
                        {
                            int hBin = (state.subsample&0xff00)>>8;
                            int vBin = (state.subsample&0xff)>>0;
                            int vMod = vBin*2;
                            int hMod = IntX.lcm(state.MODWIDTH,hBin*2);
                            if (hBin==4) hMod = IntX.lcm(state.MODWIDTH,16);
                            setAoiConstraints(caller_,state,Math.max(hBin,state.MINWIDTH),Math.max(vMod,state.MINHEIGHT),hBin,vMod,hMod,1);
                        }
                        // keep blanking at or above the minimums for the current sub-sampling and data mode
			state.hBlank = Math.max(state.hBlank,minLineLength(state));
			state.vBlank = Math.max(state.vBlank,minFrameLength(state));
                        // The exposure limits depend on hBlank and vBlank, and this loop may
                        // change them after computing the limits. The second pass recomputes the
                        // limits and clamps exposure against the blanking the first pass settled
                        // on.
                        for (int iteration=0; iteration<2; ++iteration)
                        {
                            double[] frateBounds = { 0.,0. };
                            double[] exposuBounds = { 0.,0. };
                            getExposureLimits(state,exposuBounds,frateBounds);
                            // With a 50 or 60 setting, exposure snaps to multiples of 10 ms or
                            // about 8.33 ms inside the bounds. Otherwise it is simply clamped to
                            // [min, max].
                            if (state.expMult != 0)
                                    state.exposure = adjustToMultipleOfPeriod(state.exposure, 1000./(state.expMult*2),exposuBounds[0],exposuBounds[1], 0.01);
                            else
                                    state.exposure = Math.min(exposuBounds[1],Math.max(exposuBounds[0],state.exposure));
                            // SV models in free run, meaning no macro exposure and video mode
                            // neither 20 nor 1, derive blanking from the requested frame period.
                            // In other modes, and on SV in the else branch, blanking is held at
                            // its minimum.
                            if (isSV1820|isSV9F002)
                            {
                                int minHBlank = minLineLength(state);
                                int minVBlank = minFrameLength(state);
                                if (state.macroExposure==0 && state.videoMode!=20 && state.videoMode!=1)
                                // use framePeriod to set hBlank and vBlank
                                {
                                    // The line length is first solved at minimum frame length. For
                                    // example, framePeriod 200 ms with 3082 lines at 120 MHz gives
                                    // round(200/3082·1000·120) = 7787. The 1820 rounds that up to
                                    // 7792, a multiple of 8 for 4 lanes.
                                    int hBlank = hBlankForFramePeriod(state,state.framePeriod,minVBlank,minHBlank,0);
                                    // If the needed line length exceeds MAXHBLANK, hBlank is
                                    // pinned at the maximum and the period is reached by
                                    // stretching vBlank instead, capped at MAXVBLANK.
                                    if (hBlank<=state.MAXHBLANK)
                                    {
                                        state.vBlank = minVBlank;
                                        state.hBlank = hBlank;
                                    }
                                    else
                                    {
                                        state.hBlank = state.MAXHBLANK;
                                        state.vBlank = vBlankForFramePeriod(state,state.framePeriod,state.hBlank,minVBlank,state.MAXVBLANK);
                                    }
                                    // adjust hBlank to get best frame rate
                                    int min = Math.max(minHBlank,state.hBlank-5);
                                    int max = Math.min(state.MAXHBLANK,state.hBlank+5);
                                    for (int testBlank=min; testBlank<max; ++testBlank)
                                    {
                                        int vBlank = vBlankForFramePeriod(state,state.framePeriod,testBlank,minVBlank,0);
                                        double frateTest = infoFrameRate(state,testBlank,vBlank);
                                        double frateState = infoFrameRate(state);
                                        if (Math.abs(state.framePeriod-1000./frateTest)<Math.abs(state.framePeriod-1000./frateState))
                                        {
                                            state.hBlank = testBlank;
                                            state.vBlank = vBlank;
                                        }
                                    }
                                } else
                                {
                                    // set hBlank and vBlank to minimum values
                                    state.hBlank = minHBlank;
                                    state.vBlank = minVBlank;
                                }
                            }
                            else
                            if (isAR1820|isMT9F002)
                            {
                            	// MT models let the user set blanking directly, so the frame
                            	// period is derived from it instead of driving it.
                            	state.framePeriod = 1000./infoFrameRate(state);
                            }
                        }
                        // In video mode 1 the 1820 exposure follows the frame period, which is why
                        // setMuiDisable locks the exposure widget there.
                        if (isXX1820 && state.videoMode==1)
                            state.exposure = state.framePeriod;
		}
		super.setStateConstraints(caller_,state);
	}
	/**
	 * Fills exposuBounds with the exposure range and frateBounds with the frame-period range, all
	 * in ms, treating sensorClks as MHz. frateBounds[0] is the period at minimum blanking and [1]
	 * the period at maximum blanking. Exposure ranges from one line period up to the current frame
	 * period, capped by the longest period.
	 */
	protected void getExposureLimits(SiliconVideoClass15CLState state_, double[] exposuBounds, double[] frateBounds)
	{
            SiliconVideo1820State state = (SiliconVideo1820State) state_;
                if (isXX1820)
                {
                    double linePeriod = infoLinePeriod(state)/1000.;
                    // The probes run on a clone, so trying maximum and minimum blanking never
                    // disturbs the live state.
                    SiliconVideo1820State s = (SiliconVideo1820State) state.clone();
                    s.hBlank = state.MAXHBLANK;
                    s.vBlank = state.MAXVBLANK;
                    frateBounds[1] = 1000./infoFrameRate(s);
                    s.hBlank = minLineLength(state);
                    s.vBlank = minFrameLength(state);
                    frateBounds[0] = 1000./infoFrameRate(s);
                    int pixelShift = 1;
                    int vBin = (state.subsample&0xff)>>0;
                    int vSum = (state.subbinning&0xff)>>0;
                    if (vBin==2 && vSum!=0) pixelShift = 3;
                    // One line period is the shortest exposure. For example, hBlank 4512 at 120
                    // MHz gives 37.6 µs, or 0.0376 ms.
                    exposuBounds[0] = 1.*linePeriod;
                    exposuBounds[1] = 1000./infoFrameRate(state);
                    exposuBounds[1] = Math.min(exposuBounds[1],frateBounds[1]);
                    // Macro exposure lifts the ceiling to 65535 line periods regardless of frame
                    // period.
                    if (state.macroExposure!=0)
                        exposuBounds[1] = 65535.*linePeriod;
                }
                if (isXX9F002)
                {
                    double linePeriod = infoLinePeriod(state)/1000.;
                    double pixelClk = state.sensorClks[6];
                    SiliconVideo1820State s = (SiliconVideo1820State) state.clone();
                    s.hBlank = state.MAXHBLANK;
                    s.vBlank = state.MAXVBLANK;
                    frateBounds[1] = 1000./infoFrameRate(s);
                    s.hBlank = minLineLength(state);
                    s.vBlank = minFrameLength(state);
                    frateBounds[0] = 1000./infoFrameRate(s);
                    exposuBounds[0] = 1.*linePeriod;
                    exposuBounds[1] = 1000./infoFrameRate(state);
                    exposuBounds[1] = Math.min(exposuBounds[1],frateBounds[1]);
                    if (state.macroExposure!=0)
                        exposuBounds[1] = 65535.*linePeriod;
                    // In mode 20 the 9F002 counts exposure in 512-clock units. At 160 MHz the
                    // range runs from 2·512/160000 = 0.0064 ms up to 65383·512/160000 ≈ 209 ms.
                    if (state.videoMode==20)
                    {
                        int exposureCount = 512;
                        exposuBounds[1] = 65383*exposureCount / (pixelClk*1000.);
                        exposuBounds[0] = 2*exposureCount / (pixelClk*1000.);
                    }
                    // This sits in the 9F002 branch, so it zeroes the frame-period bounds only for
                    // the MT9F002.
                    if (isMT)
                    {
                        frateBounds[1] = 0.;
                        frateBounds[0] = 0.;
                    }
                }
        }
	/**
	 * Re-runs both constraint passes only after sensorClks[6] is known. Every line-period and
	 * frame-rate formula divides by that clock.
	 */
	protected void setMuiConfiguration(CameraState state_, boolean reset_)
	{
            SiliconVideo1820State state = (SiliconVideo1820State) state_;
		if (ni_sensorID != null && state.sensorClks[6]!=0.)
		{
			setStateConstraints(null,state_);
			setMuiConstraints(null,state_);
		}
	}
	/**
	 * Adjusts widget constraints according to which control changed; a null caller means all of
	 * them. It covers exposure step and limits, AOI steps, the 1820 line-length step and strobe
	 * period limits, then refreshes the capture-configuration text.
	 */
	protected void setMuiConstraints(Object caller_, CameraState state_)
	{
            SiliconVideo1820State state = (SiliconVideo1820State) state_;
		if (ni_sensorID != null)
		{
			// The unbraced else belongs to the inner expMult test. With a multiple set, the
			// exposure arrows step by the half period; otherwise a plain 1.0 step is restored, but
			// only when the time-based step is in place.
			if (caller_==null || caller_.equals(on_expMult50) || caller_.equals(on_expMult60))
			if (state.expMult != 0)
			{
                            if (!(ni_exposure.getIncDec() instanceof MoiIncDecDblTime))
                                ni_exposure.setIncDec(new MoiIncDecDblTime(1000./(state.expMult*2)));
                        }
			else
			if (ni_exposure.getIncDec() instanceof MoiIncDecDblTime)
                                ni_exposure.setIncDec(new MoiIncDecDbl(1.0));
			// Exposure limits change with anything that alters the line period, frame length,
			// video mode or AOI height. The sensorClks[6] check avoids dividing by a zero clock
			// before the first download.
			if (caller_ == null || caller_.equals(on_expMult50) || caller_.equals(on_expMult60) || caller_.equals(ni_exposure) || caller_.equals(lst_videoMode) || caller_.equals(ni_hBlank) || caller_.equals(ni_vBlank) || caller_.equals(on_microExposure) || caller_.equals(on_macroExposure) || caller_.equals(ni_pixelClkFreq) || caller_.equals(lst_dataMode) || caller_.equals(on_frameRateMax) || caller_.equals(ni_framePeriod) || caller_.equals(ni_framePeriod2) || caller_.equals(lst_subsample) || caller_.equals(gon_subbinning) || caller_.equals(on_aoiMax) || caller_.equals(ni_aoiWidth) || caller_.equals(ni_aoiHeight))
                        if (state.sensorClks[6]!=0.)
				setExpConstraints(caller_,state);
			if (caller_==null || caller_.equals(lst_subsample) || caller_.equals(gon_subbinning))
                        {
                            int vBin = (state.subsample&0xff)>>0;
                            int hBin = (state.subsample&0xff00)>>8;
                            if (isXX1820)
                            {
                                // The 1820 AOI step is four times the factor. For example, 0x204
                                // gives a width step of 8 and a height step of 16. At 8 lanes with
                                // 4× horizontal the width step doubles to 32, matching the
                                // doubling in setStateConstraints.
                                hBin *= 4;
                                vBin *= 4;
                                if (lanesForDataMode(state)==8 && hBin==16)
                                    hBin *= 2;
                                ni_aoiWidth.setConstraints(new MoiConstraintLongMod(state.MINWIDTH,state.MAXWIDTH,Math.max(hBin,state.MODWIDTH)));
                                ni_aoiWidth.setIncDec(new MoiIncDecLong(Math.max(hBin,state.MODWIDTH)));
                                ni_aoiHeight.setConstraints(new MoiConstraintLongMod(state.MINHEIGHT,state.MAXHEIGHT,Math.max(vBin,state.MODHEIGHT)));
                                ni_aoiHeight.setIncDec(new MoiIncDecLong(Math.max(vBin,state.MODHEIGHT)));
                            }
                            if (isXX9F002)
                            {
                                // The 9F002 also constrains aoiLeft to the width step, so the
                                // start column stays aligned with the binning grid as well as the
                                // width.
                                int hMod = IntX.lcm(state.MODWIDTH,hBin*2);
                                if (hBin==4) hMod = 16;
                                int vMod = vBin*2;
                                ni_aoiLeft.setConstraints(new MoiConstraintLongMod(0L,state.MAXWIDTH-hMod,hMod));
                                ni_aoiLeft.setIncDec(new MoiIncDecLong(hMod));
                                ni_aoiWidth.setConstraints(new MoiConstraintLongMod(hMod,state.MAXWIDTH,hMod));
                                ni_aoiWidth.setIncDec(new MoiIncDecLong(hMod));
                                ni_aoiHeight.setConstraints(new MoiConstraintLongMod(state.MINHEIGHT,state.MAXHEIGHT,Math.max(vMod,state.MODHEIGHT)));
                                ni_aoiHeight.setIncDec(new MoiIncDecLong(Math.max(vMod,state.MODHEIGHT)));
                            }
			}
			// The 1820 line length steps by lanes·2, which is 8 for 4 lanes and 16 for 8 lanes.
			// That is the same modulus minLineLength and hBlankForFramePeriod round up to.
			if (caller_==null || caller_.equals(lst_dataMode))
			if (isXX1820)
			{
                            int dig = 2;
                            int lanes = lanesForDataMode(state);
                            ni_hBlank.setConstraints(new MoiConstraintLongMod(state.MINHBLANK,state.MAXHBLANK,lanes*dig));
                            ni_hBlank.setIncDec(new MoiIncDecLong(lanes*dig));
			}
			if (caller_==null || caller_==ni_pixelClkFreq || caller_==lst_dataMode)
			if (ni_strobePeriod!=null && state.sensorClks[6]!=0.)
			{
                            if (isXX1820)
                            {
                                // The 1820 strobe counts in units of 2^(d+1) pixel-clock/4
                                // periods, with d from 0 to 15. At 120 MHz the limits are 2/30000
                                // ms and 65534·65536/30000 ≈ 143161 ms. That maximum is the d=15
                                // capacity, so the divider search in camUploadState always finds a
                                // fit.
                                int shift = 2;
                                int clks = 65536;
                                double pixelClk = state.sensorClks[6];
                                ni_strobePeriod.setConstraintsAndFix(
                                        new MoiConstraintDblTime(1. * shift / (pixelClk * 1000. / 4),
                                                                    65534. * clks / (pixelClk * 1000. / 4)));
                                state.strobePeriod = Math.min(65534. * clks / (pixelClk * 1000. / 4),
                                                                Math.max(1. * shift / (pixelClk * 1000. / 4), state.strobePeriod));
                            }
                            if (isXX9F002)
                            {
                                // The 9F002 strobe counts 16-clock units of sensorClks[4]. At 480
                                // MHz that is 16/480000 ms up to 16·65534/480000 ≈ 2.18 ms.
                                int clks = 16*65534;
                                double pixelClk = state.sensorClks[4];
                                ni_strobePeriod.setConstraintsAndFix(
                                        new MoiConstraintDblTime(16. / (pixelClk * 1000.),
                                                                    1. * clks / (pixelClk * 1000.)));
                                state.strobePeriod = Math.min(1. * clks / (pixelClk * 1000.),
                                                                Math.max(16. / (pixelClk * 1000.), state.strobePeriod));
                            }
			}
		}
		super.setMuiConstraints(caller_,state);
		if (txt_clConfig != null)
                    txt_clConfig.updateVar(buildConfigText(state));
	}
	/**
	 * IDs are zeroed first, so a failed query leaves 0 rather than a previous camera's value. A
	 * mismatch is posted to the error log, and serial errors are swallowed so a missing sensor
	 * does not abort the base download.
	 */
	protected void camDownloadID(CameraState state_)
		throws SerialControlException
	{
            SiliconVideo1820State state = (SiliconVideo1820State) state_;
		state.sensorID = 0x0000;
		state.sensorRev = 0x0000;
		super.camDownloadID(state);
                try
                {
                    state.sensorID = querySensor22(null,0);
                    if (isXX1820|isXX9F002)
                        state.sensorRev = querySensor22(null,2);
                    // The 1820 check compares all 16 bits of register 0. The 9F002 check compares
                    // only the high byte, so any low byte is accepted.
                    if ((isXX1820 && (state.sensorID&0xffff)!=0x50) || (isXX9F002 && (state.sensorID&0xff00)!=0x2e00))
                        MuiSystem.theErrorLog.post(this,new SerialControlException(-15,errorMessage(SerialControlException.mesgBadResponse,"Sensor ID",Integer.toString(state.sensorID,16))));
                }
                catch (SerialControlException e) {}
        }
	/**
	 * Base modes live on FPGA page 2 and the Full/80-bit modes on page 1. Any other value gives
	 * page 0, so camUploadState switches pages only when two modes map to different numbers.
	 */
	protected int fpgaPageForDataMode(SiliconVideo1820State state)
	{
            switch (state.dataMode)
            {
            case 520: return 2;  // 8 bit BASE
            case 522: return 2;  //10 bit BASE
            case 524: return 2;  //12 bit BASE
            case 2056:return 1;  // 8 bit FULL
            case 2058:return 1;  //10 bit 80-BIT
            }
            return 0;
        }
	/**
	 * The 1820 uses 4 lanes for base modes and 8 for the 8-tap modes. The 9F002 always reports 4.
	 * Line-length rounding, the hBlank step and the AOI width step all use lanes·2 or the lane
	 * count.
	 */
	protected int lanesForDataMode(SiliconVideo1820State state)
	{
            if (isXX1820)
            switch (state.dataMode)
            {
            case 520: return 4;
            case 522: return 4;
            case 524: return 4;
            case 2056:return 8;
            case 2058:return 8;
            }
            if (isXX9F002)
                return 4;
            return 0;
        }
	/**
	 * Command 0 goes to the base class, 2 resets, and 15 runs the selected diagnostic. Any other
	 * command returns 0. Diagnostics not listed here fall through to the base class.
	 */
	protected int camCommand(OutputStream out, CameraState state_, int command)
                throws SerialControlException
	{
            SiliconVideo1820State state = (SiliconVideo1820State) state_;
		if (command==+0)
			return super.camCommand(out,state_,command);
		if (command==+2) // Reset Camera
		{
			sendPower(null,0,1);
			rs232.sleep(500); return 117;
		}
		if (command==+15)
			switch (lst_test.getTheVar().get())
			{
			case  100: test100(); return 117;
			default: return super.camCommand(out,state_,command);
			}
		return 0;
        }
	/**
	 * When terminating a known model it writes 0xe and then 0xc to 0x301a: the loop counts i down
	 * from 2, so (i&1)<<1 gives 2 and then 0. Serial failures are ignored so the base reset still
	 * runs.
	 */
	protected void camReset(boolean terminate_)
		throws SerialControlException
	{
                if (isXX1820 || isXX9F002)
                if (terminate_)
                {
                    try
                    {
                        int i = 2;
                        while (i-- != 0)
                        {
                            SiliconVideo1820State state = (SiliconVideo1820State) this.state;
                            sendSensor22(null,0x301a,(short)(0xc|((i&1)<<1)));
                        }
                    }
                    catch (SerialControlException e) {}
                }
		super.camReset(terminate_);
        }
	/**
	 * Probes register 0x300. If that fails and the power query returns exactly 1, the stopped
	 * state per camDownloadState, it sends idle mode 0 to wake the chip before the base
	 * initialization.
	 */
	protected void camInit(OutputStream out_, boolean power)
		throws SerialControlException
	{
            SiliconVideo1820State state = (SiliconVideo1820State) this.state;
		try
		{
                    querySensor22(null,0x300);
		}
		catch (SerialControlException e)
		{
                    if ((queryPower(null,0)^1)==0)
				sendPower(out_,0,0);
		}
		super.camInit(out_,power);
        }
	/**
	 * 1820 only; other models return 0. It saves the configuration, enables the sensor, runs a
	 * conversion, polls and restores. Both saved registers are rewritten even after a successful
	 * read.
	 */
	protected double querySensorTemp(SiliconVideoClass15CLState state_)
		throws SerialControlException
	{
		double sensorTemp = 0;
                if (isXX1820)
		{
			int tempCtrl = 224;
			int tempCfg = querySensor22(null,0x30b4); // save temperature sensor configuration

			sendSensor22(null,0x3ede,(short)(tempCtrl|0x4000)); // enable temperature sensor
			rs232.sleep(5);

			// start a temperature conversion
			sendSensor22(null,0x30b4,(short)(tempCfg|1));
			sendSensor22(null,0x30b4,(short)(tempCfg|1|0x20));
			sendSensor22(null,0x30b4,(short)(tempCfg|1));
			sendSensor22(null,0x30b4,(short)(tempCfg|1|0x10));

			// Polls every millisecond for up to 250 ms. A zero reading counts as not ready, and if
			// none arrives the method returns 0.
			long time = System.currentTimeMillis();
			while (time + 250 > System.currentTimeMillis())
			{
                            rs232.sleep(1);
                            int tVal = querySensor22(null,0x30b2);
                            if (tVal!=0)
                            {
                                // Linear conversion of the raw reading. For example, a reading of
                                // 380 gives (380-331.92)/1.2261 ≈ 39.2.
                                sensorTemp = (tVal-331.92)/1.2261;
                                break;
                            }
                        }

			sendSensor22(null,0x30b4,(short)tempCfg);  // restore configuration
			sendSensor22(null,0x3ede,(short)tempCtrl);
			return sensorTemp;
		}
		return 0;
	}
	/**
	 * Only status command 0 does anything: it refreshes the sensor temperature.
	 */
	protected void camStatus(OutputStream out, CameraState state_, int command)
		throws SerialControlException
	{
            SiliconVideo1820State state = (SiliconVideo1820State) state_;
		if (command==+0)
		state.sensorTemp = querySensorTemp(state);
	}
	// AR1820 gain code conversions
	private double codeToGainAR1820(int gaincode_)
	{
		// Bits 0–2 pick a base of 0.5, 1, 2 or 4 (code 0 gives 0.5, code n gives 2^(n-1)), and
		// bits 3–6 a fraction d scaling by 1/(1-d/32). For example, code 89 has base code 1 and
		// d=11, giving 32/21 ≈ 1.524.
		int adcgaincode = gaincode_&0x07;
		int digigaincode = (gaincode_>>3)&0xf;
		if (adcgaincode==0)
			return (0.5)/(1-digigaincode/32.);
		else
			return (1<<(adcgaincode-1))*1.0/(1-digigaincode/32.);
	}
	/**
	 * Index/16 goes into the base bits and index%16 into bits 3–6. For example, index 27 gives 1 |
	 * 11<<3 = 89, the inverse of codeToIndexAR1820.
	 */
	private int indexToCodeAR1820(int index_)
	{
		return (index_/16) | ((index_%16)<<3);
	}
	/**
	 * Same curve as codeToGainAR1820, indexed as 16·base+fraction. Indices 64–79 (base 8) exist
	 * here but lie beyond the 64-entry table. Anything from 80 up gives 0.
	 */
	private double indexToGainAR1820(int index_)
	{
		if (index_ < 16)
			return 0.5/(1-(index_-0)/32.);
		else
                if (index_ < 32)
			return 1/(1-(index_-16)/32.);
		else
                if (index_ < 48)
			return 2/(1-(index_-32)/32.);
		else
                if (index_ < 64)
			return 4/(1-(index_-48)/32.);
		else
                if (index_ < 80)
			return 8/(1-(index_-64)/32.);
                else
                        return 0;
	}
	/**
	 * Inverse of indexToGainAR1820 by band. For example, gain 1.5 falls in [1,2) and gives
	 * 16+round(32·0.5/1.5) = 16+11 = 27, which maps back to 32/21 ≈ 1.524. Gains of 8 and up all
	 * use the base-8 formula without an upper cap.
	 */
	private int gainToIndexAR1820(double gain_)
	{
		if (gain_ < 1.)
			return 0+IntX.round(32*(2*gain_-1)/(2*gain_));
		else
                if (gain_ < 2.)
			return 16+IntX.round(32*(gain_-1)/(gain_));
		else
                if (gain_ < 4.)
			return 32+IntX.round(32*(gain_/2-1)/(gain_/2));
		else
                if (gain_ < 8.)
			return 48+IntX.round(32*(gain_/4-1)/(gain_/4));
		else
			return 64+IntX.round(32*(gain_/8-1)/(gain_/8));
	}
	/**
	 * The base code times 16 plus the fraction bits gives the table index. For example, code 89
	 * gives 11+16 = 27.
	 */
	private int codeToIndexAR1820(int gaincode_)
	{
		int adcgaincode = gaincode_&7;
		int digigaincode = (gaincode_>>3)&0xf;
		return digigaincode+adcgaincode*16;
	}
	// 9F002 gain code conversions
	private double codeToGain9F001(int gaincode_)
	{
		// Low 7 bits over 64, times 2^bits 10–11, times 2^bits 7–8. For example, code 5168 =
		// 0x1430 has 48/64 = 0.75 with factor 2 and factor 1, so gain 1.5.
		return ((gaincode_)&127)/64.*(1<<((gaincode_>>10)&3))*(1<<((gaincode_>>7)&3));
	}
	/**
	 * Three bands of codes: 48 from 5168 (gain ×2), 48 from 6192 (×4) and the rest from 7216 (×8).
	 * Each band starts at fraction 48/64, so band starts give gains 1.5, 3.0 and 6.0.
	 */
	private int indexToCode9F001(int index_)
	{
		if (index_ < 48)
			return 5168+(index_-0);
		else
                if (index_ < 96)
			return 6192+(index_-48);
		else
                        return 7216+(index_-96);
	}
	/**
	 * Gain for a table index through its register code. For example, index 64 gives code 6208,
	 * which is 64/64·4 = 4.0.
	 */
	private double indexToGain9F001(int index_)
	{
            return codeToGain9F001(indexToCode9F001(index_));
	}
	/**
	 * The thresholds 2.96875 and 5.9375 are the top gains of the first two bands, with steps of
	 * 1/32, 1/16 and 1/8 inside them. For example, gain 4.0 gives 48+1/0.0625 = 64. Gains below
	 * 1.5 give negative indices.
	 */
	private int gainToIndex9F001(double gain_)
	{
		if (gain_ <= 2.96875)
			return (IntX.round((gain_-1.5)/0.03125));
		else
                if (gain_ <= 5.9375)
			return (IntX.round(48.+(gain_-3.)/0.0625));
		else
			return (IntX.round(96.+(gain_-6.)/0.125));
	}
	/**
	 * Inverse of indexToCode9F001 band by band. A code above 7295 returns 0, as the inline note
	 * marks.
	 */
	private int codeToIndex9F001(int gaincode_)
	{
		if (gaincode_ <= 5215)
			return gaincode_ - 5168;
		else
                if (gaincode_ <= 6239)
			return gaincode_ - 6192 + 48;
		else
                if (gaincode_ <= 7295)
			return gaincode_ - 7216 + 96;
		else
                        return 0; // out of range
	}
	/**
	 * Minimum line length in pixel clocks, as the largest of several fixed floors and
	 * AOI-dependent readout/output terms, rounded up to the line modulus. For example, a 1820 AOI
	 * width of 4000 at 1× in 4-lane 8-bit mode with clocks 120/30/30 gives readoutLong 4480 and
	 * laneOutput 4041, so minLen 4512 wins; at 10 bits tenBitLen 4536 wins.
	 */
	private int minLineLength(SiliconVideo1820State state)
	{
            if (isXX1820)
            {
                int hSub = (state.subsample&0xff00)>>8;
                int vSub = (state.subsample&0xff)>>0;
                double vtPixClk = state.sensorClks[6];
                double opPixClk = state.sensorClks[7];
                double clkPixel = state.sensorClks[8];
                int lanes = lanesForDataMode(state);
                int blankShort = 252;
                int blankLong = 480;
                int readoutShort = state.aoiWidth/hSub+blankShort;
                int readoutLong = state.aoiWidth/hSub+blankLong;
                int fourLaneMin = 4136;
                int pixels = state.aoiWidth/hSub/1;
                int fourLaneOutput = (int)((pixels*2+94+40+30+8)*vtPixClk/(opPixClk*4.0));
                // At 4× horizontal with 4 lanes, every 4-lane term gets 380 extra clocks. The
                // 8-lane case below adds 320.
                if (lanes==4 && hSub==4)
                {
                    readoutShort += 380;
                    readoutLong += 380;
                    fourLaneMin += 380;
                    fourLaneOutput += 380;
                }
                int eightLaneMin = 4188;
                int tenBitLen = (state.dataMode&0xff)==10 ? pixels+160+376 : 0;
                int laneOutput = (int)((4*(pixels/lanes)+41)*(clkPixel/opPixClk));
                int eightLaneOutput = (int)((pixels*2+94+40+30+8)*vtPixClk/(opPixClk*8.0));
                if (lanes==8 && hSub==4)
                {
                    eightLaneMin += 320;
                    tenBitLen += 320;
                    laneOutput += 320;
                    eightLaneOutput += 320;
                }
                int unusedLen = 0;
                int minLen = 4512;
                int spareLen;
                int extraLen;
                // In 8-lane modes the 4-lane floor, the 8-lane output estimate and the 10-bit term
                // are zeroed, so they cannot raise the maximum.
                if (lanes==8)
                {
                    spareLen = 0;
                    fourLaneMin = 0;
                    extraLen = 0;
                    eightLaneOutput = 0;
                    tenBitLen = 0;
                }
                else
                {
                    spareLen = 0;
                    extraLen = 0;
                }
                int max = Math.max(spareLen,
                        Math.max(readoutLong,
                        Math.max(fourLaneMin,Math.max(extraLen,Math.max(eightLaneMin,Math.max(tenBitLen,Math.max(laneOutput,Math.max(eightLaneOutput,minLen))))))));
                // Rounds up to lanes·2. For example, 4538 with lineMod 8 becomes 4544.
                int lineMod = lanesForDataMode(state)*2;
                if (max%lineMod != 0)
                    max = (max+lineMod-1)/lineMod*lineMod;
                return max;
            }
            // 9F002: the floor is 2408 when binned with vertical subsampling, else 2070. Readout
            // is the column span divided by the horizontal factor plus an overhead of 232 or 312,
            // and output is the width per factor scaled by clock ratio plus 95. For example, width
            // 4000 at 1× with clocks 160/40 gives readout 4312 and output 4095, so 4312, rounded
            // up to MODHBLANK.
            if (isXX9F002)
            {
                double vtPixClk = state.sensorClks[6];
                double opPixClk = state.sensorClks[7];
                double clkPixel = state.sensorClks[8];
                int hSub = (state.subsample&0xff00)>>8;
                int vSub = (state.subsample&0xff)>>0;
                int fixedMin = Math.max(state.subbinning!=0 && vSub!=1 ? 2408 : 1224,2070);
                int skip = hSub*2-1;
                int xEnd = state.XBORDER+state.aoiLeft+state.aoiWidth-1;
                int xStart = state.XBORDER+state.aoiLeft;
                int overhead = state.subbinning!=0 && vSub!=1 ? 232 : 312;
                int readoutLen = (xEnd-xStart+skip)/((1+skip)/2)+overhead;
                int outputLen = (int)(state.aoiWidth/hSub/1*vtPixClk/(opPixClk*4)+94.0);
                outputLen++;
                int max = Math.max(fixedMin,Math.max(readoutLen,outputLen));
                if (max%state.MODHBLANK != 0)
                    max = (max+state.MODHBLANK-1)/state.MODHBLANK*state.MODHBLANK;
                return max;
            }
            return 0;
	}
	/**
	 * Minimum frame length in lines: the output rows plus overhead rows. The 1820 adds 82 at 4
	 * lanes (77+5) or 53 at 8 lanes, with a floor of 79, so 3000 rows at 1× in base mode give
	 * 3082. The 9F002 adds 146 with a floor of 148.
	 */
	private int minFrameLength(SiliconVideo1820State state)
	{
            if (isXX1820)
            {
                int lanes = lanesForDataMode(state);
                int vSub = (state.subsample&0xff)>>0;
                int extraRows = 77;
                int minRows = 79;
                if (lanes==8)
                    extraRows = 53;
                if (lanes==4)
                    extraRows += 5;
                return Math.max(state.aoiHeight/vSub+extraRows,minRows);
            }
            if (isXX9F002)
            {
                int vSub = (state.subsample&0xff)>>0;
                return Math.max(state.aoiHeight/vSub+146,148);
            }
            return 0;
	}
	/**
	 * Solves for the line length that makes frameLength lines last framePeriod ms:
	 * round(period/lines·1000·clock). A zero min or max disables that bound. Only the 1820 rounds
	 * the result up to lanes·2.
	 */
	private int hBlankForFramePeriod(SiliconVideo1820State state, double framePeriod, int frameLength, int minLength, int maxLength)
	{
            if (isXX1820)
            {
                int lineLength = IntX.round(framePeriod/frameLength*1000.*state.sensorClks[6]);
                if (minLength != 0)
                    lineLength = Math.max(minLength,lineLength);
                if (maxLength != 0)
                    lineLength = Math.min(maxLength,lineLength);
                int lineMod = lanesForDataMode(state)*2;
                if (lineLength%lineMod != 0)
                    lineLength = (lineLength+lineMod-1)/lineMod*lineMod;
                return lineLength;
            }
            if (isXX9F002)
            {
                int lineLength = IntX.round(framePeriod/frameLength*1000.*state.sensorClks[6]);
                if (minLength != 0)
                    lineLength = Math.max(minLength,lineLength);
                if (maxLength != 0)
                    lineLength = Math.min(maxLength,lineLength);
                return lineLength;
            }
            return 0;
	}
	/**
	 * Turns a line length into a line period in ms and divides state.framePeriod by it, rounding
	 * to whole lines. A zero min or max disables that bound.
	 */
	private int vBlankForFramePeriod(SiliconVideo1820State state, double framePeriod, int lineLength, int minLength, int maxLength)
	{
            if (isXX1820)
            {
                double linePeriod = infoLinePeriod(state,lineLength)/1000.;
                int frameLength = IntX.round(state.framePeriod/linePeriod);
                if (minLength != 0)
                    frameLength = Math.max(minLength,frameLength);
                if (maxLength != 0)
                    frameLength = Math.min(maxLength,frameLength);
                return frameLength;
            }
            if (isXX9F002)
            {
                double linePeriod = infoLinePeriod(state,lineLength)/1000.;
                int frameLength = IntX.round(state.framePeriod/linePeriod);
                if (minLength != 0)
                    frameLength = Math.max(minLength,frameLength);
                if (maxLength != 0)
                    frameLength = Math.min(maxLength,frameLength);
                return frameLength;
            }
            return 0;
	}
	/**
	 * Reads the seven PLL words, derives the clock array and pixel clock from them, and in
	 * EpixMode also reads the sensor's limit registers. It builds a text report and posts an error
	 * for each PLL value outside its limits.
	 */
	protected void downloadPageID(SiliconVideoClass15CLState state_)
		throws SerialControlException
	{
            SiliconVideo1820State state = (SiliconVideo1820State) state_;
		state.camMinMaxDope = "";
		super.downloadPageID(state);
		// The words are stored in the order given by the VT_PIX_CLK_DIV…ROW_SPEED constants, which
		// pllDope indexes.
		state.pllRegs[0] = (short) querySensor22(null,0x300);
		state.pllRegs[1] = (short) querySensor22(null,0x302);
		state.pllRegs[2] = (short) querySensor22(null,0x304);
		state.pllRegs[3] = (short) querySensor22(null,0x306);
		state.pllRegs[4] = (short) querySensor22(null,0x308);
		state.pllRegs[5] = (short) querySensor22(null,0x30a);
		state.pllRegs[6] = (short) querySensor22(null,0x3016);
		// With the live words in state.pllRegs, pllDope fills sensorClks, on which every timing
		// formula depends. pixelClkFreq is taken from slot 9, clk_op.
		pllDope(state,0.,state.pllRegs,0,state.sensorClks);
		state.pixelClkFreq = state.sensorClks[9];
		if (options.indexOf("EpixMode")>=0)
		{
			// sensor limit registers, floats stored as two 16 bit halves
			float extClkMin = Float.intBitsToFloat(querySensor22(null,4352)<<16 | querySensor22(null,4354)&0xffff);
			float extClkMax = Float.intBitsToFloat(querySensor22(null,4356)<<16 | querySensor22(null,4358)&0xffff);
			float pllIpMin = Float.intBitsToFloat(querySensor22(null,4364)<<16 | querySensor22(null,4366)&0xffff);
			float pllIpMax = Float.intBitsToFloat(querySensor22(null,4368)<<16 | querySensor22(null,4370)&0xffff);
			float pllOpMin = Float.intBitsToFloat(querySensor22(null,4376)<<16 | querySensor22(null,4378)&0xffff);
			float pllOpMax = Float.intBitsToFloat(querySensor22(null,4380)<<16 | querySensor22(null,4382)&0xffff);
			float vtSysMin = Float.intBitsToFloat(querySensor22(null,4388)<<16 | querySensor22(null,4390)&0xffff);
			float vtSysMax = Float.intBitsToFloat(querySensor22(null,4392)<<16 | querySensor22(null,4394)&0xffff);
			float vtPixMin = Float.intBitsToFloat(querySensor22(null,4396)<<16 | querySensor22(null,4398)&0xffff);
			float vtPixMax = Float.intBitsToFloat(querySensor22(null,4400)<<16 | querySensor22(null,4402)&0xffff);
			float opSysMin = Float.intBitsToFloat(querySensor22(null,4452)<<16 | querySensor22(null,4454)&0xffff);
			float opSysMax = Float.intBitsToFloat(querySensor22(null,4456)<<16 | querySensor22(null,4458)&0xffff);
			float opPixMin = Float.intBitsToFloat(querySensor22(null,4464)<<16 | querySensor22(null,4466)&0xffff);
			float opPixMax = Float.intBitsToFloat(querySensor22(null,4468)<<16 | querySensor22(null,4470)&0xffff);
			// The divider, multiplier, length and address limits are single 16-bit registers,
			// unlike the float limits above.
			int preDivMin = querySensor22(null,4360);
			int preDivMax = querySensor22(null,4362);
			int multMin = querySensor22(null,4372);
			int multMax = querySensor22(null,4374);
			int vtSysDivMin = querySensor22(null,4384);
			int vtSysDivMax = querySensor22(null,4386);
			int vtPixDivMin = querySensor22(null,4404);
			int vtPixDivMax = querySensor22(null,4406);
			int opSysDivMin = querySensor22(null,4448);
			int opSysDivMax = querySensor22(null,4450);
			int opPixDivMin = querySensor22(null,4460);
			int opPixDivMax = querySensor22(null,4462);
			int frameLenMin = querySensor22(null,4416);
			int frameLenMax = querySensor22(null,4418);
			int lineLenMin = querySensor22(null,4420);
			int lineLenMax = querySensor22(null,4422);
			int lineBlankMin = querySensor22(null,4424);
			int frameBlankMin = querySensor22(null,4426);
			int xStartMin = querySensor22(null,4480);
			int yStartMin = querySensor22(null,4482);
			int xStartMax = querySensor22(null,4484);
			int yStartMax = querySensor22(null,4486);
			state.camMinMaxDope = "vt_sys_clk_freq_min="+vtSysMin+"\n"
				+"vt_sys_clk_freq_max="+vtSysMax+"\n"
				+"vt_pix_clk_freq_min="+vtPixMin+"\n"
				+"vt_pix_clk_freq_max="+vtPixMax+"\n"
				+"op_sys_clk_freq_min="+opSysMin+"\n"
				+"op_sys_clk_freq_max="+opSysMax+"\n"
				+"op_pix_clk_freq_min="+opPixMin+"\n"
				+"op_pix_clk_freq_max="+opPixMax+"\n"
				+"pll_op_freq_min="+pllOpMin+"\n"
				+"pll_op_freq_max="+pllOpMax+"\n"
				+"pll_ip_freq_min="+pllIpMin+"\n"
				+"pll_ip_freq_max="+pllIpMax+"\n"
				+"ext_clk_freq_min="+extClkMin+"\n"
				+"ext_clk_freq_max="+extClkMax+"\n"
				+"pre_pll_clk_div_min="+preDivMin+"\n"
				+"pre_pll_clk_div_max="+preDivMax+"\n"
				+"pll_multiplier_min="+multMin+"\n"
				+"pll_multiplier_max="+multMax+"\n"
				+"vt_sys_clk_div_min="+vtSysDivMin+"\n"
				+"vt_sys_clk_div_max="+vtSysDivMax+"\n"
				+"vt_pix_clk_div_min="+vtPixDivMin+"\n"
				+"vt_pix_clk_div_max="+vtPixDivMax+"\n"
				+"op_sys_clk_div_min="+opSysDivMin+"\n"
				+"op_sys_clk_div_max="+opSysDivMax+"\n"
				+"op_pix_clk_div_min="+opPixDivMin+"\n"
				+"op_pix_clk_div_max="+opPixDivMax+"\n"
				+"frame_length_min="+frameLenMin+"\n"
				+"frame_length_max="+frameLenMax+"\n"
				+"line_length_min="+lineLenMin+"\n"
				+"line_length_max="+lineLenMax+"\n"
				+"line_blanking_min="+lineBlankMin+"\n"
				+"frame_blanking_min="+frameBlankMin+"\n"
				+"x_addr_start_min="+xStartMin+"\n"
				+"y_addr_start_min="+yStartMin+"\n"
				+"x_addr_start_max="+xStartMax+"\n"
				+"y_addr_start_max="+yStartMax+"\n";
			short vtPixDiv = state.pllRegs[0];
			short vtSysDiv = state.pllRegs[1];
			short preDiv = state.pllRegs[2];
			short mult = state.pllRegs[3];
			short opPixDiv = state.pllRegs[4];
			short opSysDiv = state.pllRegs[5];
			short rowSpeed = state.pllRegs[6];
			// Each clock is recomputed alone through pllDope's extract switch. Passing null for
			// the frequency array leaves sensorClks untouched.
			double extClk = pllDope(state,0.,state.pllRegs,1,null);
			double ipClk = pllDope(state,0.,state.pllRegs,2,null);
			double opClk = pllDope(state,0.,state.pllRegs,3,null);
			double vtSysClk = pllDope(state,0.,state.pllRegs,4,null);
			double opSysClk = pllDope(state,0.,state.pllRegs,5,null);
			double vtPixClk = pllDope(state,0.,state.pllRegs,6,null);
			double opPixClk = pllDope(state,0.,state.pllRegs,7,null);
			double clkPixel = pllDope(state,0.,state.pllRegs,8,null);
			double clkOp = pllDope(state,0.,state.pllRegs,9,null);
			// Out-of-range values are only reported; the download continues, and the values are
			// appended to the dope text below.
			if (vtPixDiv < vtPixDivMin || vtPixDiv > vtPixDivMax)
				MuiSystem.theErrorLog.postError(this,new Frase("PLL vt_pix_clk_div ("+vtPixDiv+") out of bounds."));
			if (vtSysDiv < vtSysDivMin || vtSysDiv > vtSysDivMax)
				MuiSystem.theErrorLog.postError(this,new Frase("PLL vt_sys_clk_div ("+vtSysDiv+") out of bounds."));
			if (preDiv < preDivMin || preDiv > preDivMax)
				MuiSystem.theErrorLog.postError(this,new Frase("PLL pre_pll_clk_div ("+preDiv+") out of bounds."));
			if (mult < multMin || mult > multMax)
				MuiSystem.theErrorLog.postError(this,new Frase("PLL pll_multiplier ("+mult+") out of bounds."));
			if (opPixDiv < opPixDivMin || opPixDiv > opPixDivMax)
				MuiSystem.theErrorLog.postError(this,new Frase("PLL op_pix_clk_div ("+opPixDiv+") out of bounds."));
			if (opSysDiv < opSysDivMin || opSysDiv > opSysDivMax)
				MuiSystem.theErrorLog.postError(this,new Frase("PLL op_sys_clk_div ("+opSysDiv+") out of bounds."));
			if (extClk < extClkMin || extClk > extClkMax)
				MuiSystem.theErrorLog.postError(this,new Frase("PLL ext_clk_freq ("+extClk+") out of bounds."));
			if (ipClk < pllIpMin || ipClk > pllIpMax)
				MuiSystem.theErrorLog.postError(this,new Frase("PLL pll_ip_freq ("+ipClk+") out of bounds."));
			if (opClk < pllOpMin || opClk > pllOpMax)
				MuiSystem.theErrorLog.postError(this,new Frase("PLL pll_op_freq ("+opClk+") out of bounds."));
			if (vtSysClk < vtSysMin || vtSysClk > vtSysMax)
				MuiSystem.theErrorLog.postError(this,new Frase("PLL vt_sys_clk_freq ("+vtSysClk+") out of bounds."));
			if (opSysClk < opSysMin || opSysClk > opSysMax)
				MuiSystem.theErrorLog.postError(this,new Frase("PLL op_sys_clk_freq ("+opSysClk+") out of bounds."));
			if (vtPixClk < vtPixMin || vtPixClk > vtPixMax)
				MuiSystem.theErrorLog.postError(this,new Frase("PLL vt_pix_clk_freq ("+vtPixClk+") out of bounds."));
			if (opPixClk < opPixMin || opPixClk > opPixMax)
				MuiSystem.theErrorLog.postError(this,new Frase("PLL op_pix_clk_freq ("+opPixClk+") out of bounds."));
			state.camMinMaxDope = state.camMinMaxDope+"\nvt_pix_clk_div="+vtPixDiv+"\n"
				+"vt_sys_clk_div="+vtSysDiv+"\n"
				+"pre_pll_clk_div="+preDiv+"\n"
				+"pll_multiplier="+mult+"\n"
				+"op_pix_clk_div="+opPixDiv+"\n"
				+"op_sys_clk_div="+opSysDiv+"\n"
				+"ext_clk_freq="+extClk+"\n"
				+"pll_ip_freq="+ipClk+"\n"
				+"pll_op_freq="+opClk+"\n"
				+"vt_sys_clk_freq="+vtSysClk+"\n"
				+"op_sys_clk_freq="+opSysClk+"\n"
				+"vt_pix_clk_freq="+vtPixClk+"\n"
				+"op_pix_clk_freq="+opPixClk+"\n"
				+"clk_pixel="+clkPixel+"\n"
				+"clk_op="+clkOp+"\n"
				+"row_speed=0x"+Integer.toString(rowSpeed,16)+"\n";
		}
	}
	/**
	 * Slot numbers in the clock array that pllDope fills and the extractrequest codes it answers.
	 * PLL_MASTER_CLK has no case in pllDope's switch, so requesting it returns 0.
	 */
	protected final int PLL_EXT_CLK = 1;
        protected final int PLL_IP_CLK = 2;
	protected final int PLL_OP_CLK = 3;
        protected final int PLL_VT_SYS_CLK = 4;
	protected final int PLL_OP_SYS_CLK = 5;
        protected final int PLL_VT_PIX_CLK = 6;
	protected final int PLL_OP_PIX_CLK = 7;
        protected final int PLL_CLK_PIXEL = 8;
        protected final int PLL_CLK_OP = 9;
        protected final int PLL_MASTER_CLK = 10;
	/**
	 * Positions within a seven-word PLL register array. These are also the positions
	 * downloadPageID reads registers 0x300, 0x302, 0x304, 0x306, 0x308, 0x30a and 0x3016 into.
	 */
	protected final int VT_PIX_CLK_DIV = 0;
        protected final int VT_SYS_CLK_DIV = 1;
        protected final int PRE_PLL_CLK_DIV = 2;
        protected final int PLL_MULTIPLIER = 3;
        protected final int OP_PIX_CLK_DIV = 4;
        protected final int OP_SYS_CLK_DIV = 5;
        protected final int ROW_SPEED = 6;
        /**
         * Seven-word PLL sets in the slot order above. pllDope falls back to 1820_20_30_base for
         * the 1820 and 1514_40_40_base for the 9F002 when state.pllRegs[0] is 0. For the first,
         * 20/2·36 = 360 and 360/1/12 = 30 for clk_op.
         */
        protected short[] pixelClkRegs1820_20_30_base =
                { 6,1,2,36,12,1,273 };
        protected short[] pixelClkRegs1820_20_40_base =
                { 3,1,3,72,12,1,273 };
        protected short[] pixelClkRegs1820_20_40_full =
                { 3,1,3,89,12,1,273 };
        protected short[] pixelClkRegs1514_40_40_base =
                { 6,1,10,120,12,1,273 };
        protected short[] pixelClkRegs1514_40_50_full =
                { 6,1,20,300,12,1,273 };
        protected short[] pixelClkRegs1514_40_60_full =
                { 6,1,20,360,12,1,273 };
        protected short[] pixelClkRegs1514_40_64_full =
                { 6,1,5,96,12,1,273 };
        /**
         * Computes the PLL clock chain from the external clock and seven words, optionally stores
         * all clocks into iracCtlFreq, and returns the one named by extractrequest. It returns 0
         * for an unknown request or a model outside both families. The register words are copied
         * into iracCtlReg only when that array is given and extclkfreq is nonzero.
         */
        protected double pllDope(SiliconVideo1820State ypicsstate, double extclkfreq, short iracCtlReg[], int extractrequest, double iracCtlFreq[])
        {
            double  extClock = 0,   //1
                    inputClock = 0, //2
                    outputClock = 0,//3
                    vtSysClock = 0, //4
                    opSysClock = 0, //5
                    opPixelClock = 0,//7
                    divPixelClock = 0,//6
                    clockPixel = 0, //8
                    clockOp =0;     //9
            short [] pllRegs = null;
            if (isXX1820)
            {
                // A zero first word means no PLL words have been downloaded, so the model's
                // default set is used.
                if (ypicsstate.pllRegs[0] == 0)
                    pllRegs = pixelClkRegs1820_20_30_base;
                else
                    pllRegs = ypicsstate.pllRegs;
                // With the default words the 1820 gives 10 MHz input, 360 output, 30 for both
                // op_pix and clk_op, 30 for clk_pixel, and 360·4/12 = 120 for the vt_pix slot.
                // That last one is the sensorClks[6] that all line timing uses.
                extClock  = 20;
                inputClock = extClock / pllRegs[2]; // PRE_PLL_CLK_DIV
                outputClock = inputClock * pllRegs[3]; // PLL_MULTIPLIER
                opSysClock  = outputClock / pllRegs[5]; // OP_SYS_CLK_DIV
                clockOp  = opSysClock / pllRegs[4]; // OP_PIX_CLK_DIV
                // The low 3 bits of ROW_SPEED divide clk_pixel. A word with those bits zero would
                // divide by zero, giving infinity.
                clockPixel = outputClock  / (pllRegs[1] * pllRegs[0] * ((pllRegs[6] >> 0)&7) * 2); // VT_SYS_CLK_DIV, VT_PIX_CLK_DIV, ROW_SPEED
                divPixelClock = outputClock  * 4 / (pllRegs[1] * pllRegs[0] * 2); // VT_SYS_CLK_DIV, VT_PIX_CLK_DIV
                opPixelClock = opSysClock / pllRegs[4]; // OP_PIX_CLK_DIV
            }
            if (isXX9F002)
            {
                if (ypicsstate.pllRegs[0] == 0)
                    pllRegs = pixelClkRegs1514_40_40_base;
                else
                    pllRegs = ypicsstate.pllRegs;
                // With the default 9F002 words: 40/10 = 4 MHz input, 480 output, vt_sys and op_sys
                // 480, vt_pix 480/6·2 = 160, op_pix 40, and both row-speed dividers 1.
                extClock  = 40;
                inputClock = extClock / pllRegs[2]; // PRE_PLL_CLK_DIV
                outputClock = inputClock * pllRegs[3]; // PLL_MULTIPLIER
                vtSysClock  = outputClock / pllRegs[1]; // VT_SYS_CLK_DIV
                opSysClock  = outputClock / pllRegs[5]; // OP_SYS_CLK_DIV
                divPixelClock = vtSysClock / pllRegs[0] * 2.0; // VT_PIX_CLK_DIV
                opPixelClock = opSysClock / pllRegs[4]; // OP_PIX_CLK_DIV
                int pixelDiv = ((pllRegs[6] >> 0)&7);
                // Bits 8–10 of ROW_SPEED divide clk_op, while bits 0–2 divide clk_pixel.
                int opDiv = ((pllRegs[6] >> 8)&7);
                clockPixel = divPixelClock / pixelDiv; // ROW_SPEED
                clockOp = opPixelClock / opDiv; // ROW_SPEED
            }
            if (iracCtlReg != null && extclkfreq != 0)
                System.arraycopy(pllRegs,0,iracCtlReg,0,iracCtlReg.length);
            if (iracCtlFreq != null)
            {
                iracCtlFreq[PLL_EXT_CLK] = extClock;
                iracCtlFreq[PLL_IP_CLK] = inputClock;
                iracCtlFreq[PLL_OP_CLK] = outputClock;
                iracCtlFreq[PLL_VT_SYS_CLK] = vtSysClock;
                iracCtlFreq[PLL_OP_SYS_CLK] = opSysClock;
                iracCtlFreq[PLL_VT_PIX_CLK] = divPixelClock;
                iracCtlFreq[PLL_OP_PIX_CLK] = opPixelClock;
                iracCtlFreq[PLL_CLK_PIXEL] = clockPixel;
                iracCtlFreq[PLL_CLK_OP] = clockOp;
            }
            switch (extractrequest)
            {
            case PLL_EXT_CLK:  return extClock;
            case PLL_IP_CLK:   return inputClock;
            case PLL_OP_CLK:   return outputClock;
            case PLL_VT_SYS_CLK:   return vtSysClock;
            case PLL_OP_SYS_CLK:   return opSysClock;
            case PLL_VT_PIX_CLK:   return divPixelClock;
            case PLL_OP_PIX_CLK:   return opPixelClock;
            case PLL_CLK_PIXEL:   return clockPixel;
            case PLL_CLK_OP:  return clockOp;
            }
            return 0;
        }
	/**
	 * Exhaustive search for PLL settings whose vt output frequency is closest to pixFreq. A
	 * nonzero rowSpeed restricts the master divider to that value. It writes words 0–5 of pllReg
	 * (word 6 is left as is) and returns the frequency reached. For example, ext 40 with pre 10,
	 * mult 120, velocity 1, divRow 6, divPixel 1 and master 12 reaches 160, the first six words of
	 * pixelClkRegs1514_40_40_base.
	 */
	public static double pll1514(double extFreq, double pixFreq, short pllReg[], int rowSpeed)
	{
		double bestPixFreq = 0;
		int  bestDivPixel = 0, bestDivSys = 0,
				bestVelocityRow = 0, bestPreRow = 0, bestMultRow = 0, bestMaxRow = 0;
		double bestPreFreq = 0, bestRowFreq = 0;
		for (int preRow = 1; preRow <= 64; preRow++)
		for (int multRow = 32; multRow <= 384; multRow++)
		{
			// Odd multipliers must lie in 17–191 and even ones in 32–384. Because the loop starts
			// at 32, odd values actually used run 33–191.
			if (IntX.isOdd(multRow))
			{
				if (multRow < 17 || multRow > 191) continue;
			} else
			{
				if (multRow < 32 || multRow > 384) continue;
			}
			double preFreq = extFreq / preRow;
			double rowFreq = preFreq * multRow;
			// The divided input must be 2–24 and the multiplied frequency 384–768, in the units of
			// extFreq.
			if (preFreq < 2 || preFreq > 24) continue;
			if (rowFreq < 384   || rowFreq > 768) continue;
			for (int velocityRow = 1; velocityRow <= 8; velocityRow++)
			for (int divRow = 2; divRow <= 8; divRow++)
			for (int divPixel = 1; divPixel <= 8; divPixel++)
			for (int divMaster = 8; divMaster <= 12; divMaster++)
			{
				// Allowed dividers: velocity and pixel divider 1, 2, 4 or 8, and master divider 8,
				// 10 or 12.
				if (velocityRow == 3 || velocityRow == 5 || velocityRow == 6 || velocityRow == 7) continue;
				if (divPixel == 3 || divPixel == 5 || divPixel == 6 || divPixel == 7) continue;
				if (divMaster == 9 || divMaster == 11) continue;
				if (rowSpeed != 0 && rowSpeed != divMaster) continue;
				double outputRow = rowFreq / velocityRow / divRow * 2.0;
				double outputMaster = rowFreq/divPixel/divMaster;
				// Requires the master output ×4 to equal the row output exactly, as a
				// floating-point equality.
				if ((outputMaster*4.0) != outputRow)
					continue;
				// A candidate wins if it is closer to the target. On a tie it wins with a lower
				// divided input or a higher multiplied frequency. Because the best starts at 0,
				// the first candidate wins unless it is farther from the target than 0 is.
				boolean betterPixFreq = Math.abs(outputRow-pixFreq) < Math.abs(bestPixFreq-pixFreq);
				boolean equalPixFreq = Math.abs(outputRow-pixFreq) == Math.abs(bestPixFreq-pixFreq);
				if (betterPixFreq || (equalPixFreq && (preFreq < bestPreFreq || rowFreq > bestRowFreq)))
				{
					bestVelocityRow = velocityRow;
					bestDivSys = divRow;
					bestDivPixel = divPixel;
					bestMaxRow = divMaster;
					bestPreRow = preRow;
					bestMultRow = multRow;
					bestPixFreq = outputRow;
					bestPreFreq = preFreq;
					bestRowFreq = rowFreq;
				}
			}
		}
		pllReg[0] = (short)bestDivSys;      // VT_PIX_CLK_DIV
		pllReg[1] = (short)bestVelocityRow; // VT_SYS_CLK_DIV
		pllReg[2] = (short)bestPreRow;      // PRE_PLL_CLK_DIV
		pllReg[3] = (short)bestMultRow;     // PLL_MULTIPLIER
		pllReg[4] = (short)bestMaxRow;      // OP_PIX_CLK_DIV
		pllReg[5] = (short)bestDivPixel;    // OP_SYS_CLK_DIV
		return bestPixFreq;
	}
	/**
	 * Line period in microseconds when sensorClks is in MHz: line length in clocks over the vt_pix
	 * clock. For example, 4512/120 = 37.6.
	 */
	double infoLinePeriod(CameraState state_)
	{
            SiliconVideo1820State state = (SiliconVideo1820State) state_;
            return infoLinePeriod(state,state.hBlank);
	}
	double infoLinePeriod(SiliconVideo1820State state, int lineLength)
	{
            if (isXX1820)
                return lineLength/state.sensorClks[6];
            if (isXX9F002)
                return lineLength/state.sensorClks[6];
            return 0;
	}
	double infoFrameRate(CameraState state_)
	{
            SiliconVideo1820State state = (SiliconVideo1820State) state_;
            return infoFrameRate(state,state.hBlank,state.vBlank);
	}
	/**
	 * Frames per second as 10^6 over line period times lines. For example, 37.6 µs × 3082 lines
	 * gives ≈ 8.63 fps, a 115.9 ms period. The 9F002 in mode 20 adds a small constant term derived
	 * from 236 units of 512 clocks.
	 */
	double infoFrameRate(SiliconVideo1820State state, int lineLength, int frameLength)
	{
            if (isXX1820)
            {
                double linePeriod = infoLinePeriod(state,lineLength);
                double pixelClk = state.sensorClks[6];
                return 1E06/(linePeriod*frameLength);
            }
            if (isXX9F002)
            {
                double linePeriod = infoLinePeriod(state,lineLength);
                double pixelClk = state.sensorClks[6];
                int lines = frameLength;
                if (state.videoMode==20)
                    return 1E06/(linePeriod*lines) + 236.0*(512/(pixelClk*1000.))/1000.;
                return 1E06/(linePeriod*lines);
            }
            return 0;
	}
	/**
	 * These four helpers give the largest and smallest per-channel digital and analog gains in dB.
	 * getMaxState uses the spread between them.
	 */
	private double diggainmax(SiliconVideo1820State state)
	{
            return Math.max(state.diggainrgb[0],Math.max(state.diggainrgb[1],Math.max(state.diggainrgb[2],state.diggainrgb[3])));
	}
	private double diggainmin(SiliconVideo1820State state)
	{
            return Math.min(state.diggainrgb[0],Math.min(state.diggainrgb[1],Math.min(state.diggainrgb[2],state.diggainrgb[3])));
	}
	private double anagainmax(SiliconVideo1820State state)
	{
            return Math.max(state.anagainrgb[0],Math.max(state.anagainrgb[1],Math.max(state.anagainrgb[2],state.anagainrgb[3])));
	}
	private double anagainmin(SiliconVideo1820State state)
	{
            return Math.min(state.anagainrgb[0],Math.min(state.anagainrgb[1],Math.min(state.anagainrgb[2],state.anagainrgb[3])));
	}
	/**
	 * Builds a state holding the lowest exposure and gains, for callers stepping through settings.
	 * The exposure limit comes from the exposure widget, which must hold a MoiConstraintDblTime.
	 * With a mains multiple the minimum rounds up to the next half period (for example 0.0376 ms
	 * becomes 10 ms), unless that passes the maximum.
	 */
	public SiliconVideo1820State getMinState(SiliconVideo1820State state_)
	{
            SiliconVideo1820State minState = new SiliconVideo1820State("");
            MoiConstraintDblTime constraints = (MoiConstraintDblTime) ni_exposure.getConstraints();
            minState.exposure = constraints.getMinValue();
            if (state_.expMult != 0)
            {
                double period = 1000./(state_.expMult*2);
                minState.exposure = period*Math.ceil(minState.exposure/period);
                if (minState.exposure > constraints.getMaxValue())
                    minState.exposure = constraints.getMinValue();
            }
            double digGain = diggainlist[0];
            minState.diggaingang = digGain;
            minState.diggainrgb[3] = digGain;
            minState.diggainrgb[2] = digGain;
            minState.diggainrgb[1] = digGain;
            minState.diggainrgb[0] = digGain;
            double anaGain = anagainlist[0];
            minState.anagaingang = anaGain;
            minState.anagainrgb[3] = anaGain;
            minState.anagainrgb[2] = anaGain;
            minState.anagainrgb[1] = anaGain;
            minState.anagainrgb[0] = anaGain;
            return minState;
	}
	/**
	 * Highest exposure and gains. With a multiple, exposure rounds down to a whole half period.
	 * The gang values are the table top minus the current spread between channels, so channels
	 * offset above the gang still fit the table.
	 */
	public SiliconVideo1820State getMaxState(SiliconVideo1820State state_)
	{
            SiliconVideo1820State maxState = new SiliconVideo1820State("");
            MoiConstraintDblTime constraints = (MoiConstraintDblTime) ni_exposure.getConstraints();
            maxState.exposure = constraints.getMaxValue();
            if (state_.expMult != 0)
            {
                double period = 1000./(state_.expMult*2);
                maxState.exposure = period*Math.floor(maxState.exposure/period);
                if (maxState.exposure < constraints.getMinValue())
                    maxState.exposure = constraints.getMaxValue();
            }
            double digGain = diggainlist[diggainlist.length-1];
            maxState.diggainrgb[3] = digGain;
            maxState.diggainrgb[2] = digGain;
            maxState.diggainrgb[1] = digGain;
            maxState.diggainrgb[0] = digGain;
            maxState.diggaingang = diggainlist[diggainlist.length-1]-(diggainmax(state_)-diggainmin(state_));
            double anaGain = anagainlist[anagainlist.length-1];
            maxState.anagainrgb[3] = anaGain;
            maxState.anagainrgb[2] = anaGain;
            maxState.anagainrgb[1] = anaGain;
            maxState.anagainrgb[0] = anaGain;
            maxState.anagaingang = anagainlist[anagainlist.length-1]-(anagainmax(state_)-anagainmin(state_));
            return maxState;
	}
	/**
	 * One step of each control: a half mains period or one line period in ms for exposure, and the
	 * gap between the first two table entries for gains.
	 */
	public SiliconVideo1820State getAtomState(SiliconVideo1820State state_)
	{
            SiliconVideo1820State atomState = new SiliconVideo1820State("");
            int expMult = state_.expMult;
            if (expMult != 0)
                atomState.exposure = 1000./(expMult*2);
            else
                atomState.exposure = infoLinePeriod(state_)/1000.;
            double digStep = diggainlist[1]-diggainlist[0];
            atomState.diggaingang = digStep;
            atomState.diggainrgb[3] = digStep;
            atomState.diggainrgb[2] = digStep;
            atomState.diggainrgb[1] = digStep;
            atomState.diggainrgb[0] = digStep;
            double anaStep = anagainlist[1]-anagainlist[0];
            atomState.anagaingang = anaStep;
            atomState.anagainrgb[3] = anaStep;
            atomState.anagainrgb[2] = anaStep;
            atomState.anagainrgb[1] = anaStep;
            atomState.anagainrgb[0] = anaStep;
            return atomState;
	}
	/**
	 * Moves to the entry above the nearest table entry. At the top, or if the lookup throws, the
	 * input comes back unchanged.
	 */
	private double digIncGain(double gain_)
	{
            try
            {
                int index = DoubleX.indexOfNearestElement(gain_,diggainlist);
                if (index < 0 || index >= diggainlist.length-1)
                    return gain_;
                return diggainlist[index+1];
            }
            catch (IllegalArgumentException e)
            { return gain_; }
	}
	/**
	 * Moves to the entry below the nearest table entry. At the bottom, or if the lookup throws,
	 * the input comes back unchanged.
	 */
	private double digDecGain(double gain_)
	{
            try
            {
                int index = DoubleX.indexOfNearestElement(gain_,diggainlist);
                if (index < 1)
                    return gain_;
                return diggainlist[index-1];
            }
            catch (IllegalArgumentException e)
            { return gain_; }
	}
	/**
	 * Snaps the gain through the model's index mapping, then moves one entry up anagainlist. At the
	 * top, or if the lookup throws, the snapped value is returned.
	 */
	private double anaIncGain(double gain_)
	{
            // The snap passes through linear gain and the model's index, so a dB value between
            // codes first lands on a code before stepping.
            double gain = isXX9F002 ? MathX.gainToDBGain(indexToGain9F001(gainToIndex9F001(MathX.dBGainToGain(gain_))))
                                    : MathX.gainToDBGain(indexToGainAR1820(gainToIndexAR1820(MathX.dBGainToGain(gain_))));
            try
            {
                int index = DoubleX.indexOfNearestElement(gain,anagainlist);
                if (index < 0 || index >= anagainlist.length-1)
                    return gain;
                return anagainlist[index+1];
            }
            catch (IllegalArgumentException e)
            { return gain; }
	}
	/**
	 * Mirror of anaIncGain: snaps through the model's index mapping, then steps one entry down. At
	 * the bottom, or if the lookup throws, the snapped value is returned.
	 */
	private double anaDecGain(double gain_)
	{
            double gain = isXX9F002 ? MathX.gainToDBGain(indexToGain9F001(gainToIndex9F001(MathX.dBGainToGain(gain_))))
                                    : MathX.gainToDBGain(indexToGainAR1820(gainToIndexAR1820(MathX.dBGainToGain(gain_))));
            try
            {
                int index = DoubleX.indexOfNearestElement(gain,anagainlist);
                if (index < 1)
                    return gain;
                return anagainlist[index-1];
            }
            catch (IllegalArgumentException e)
            { return gain; }
	}
	/**
	 * Steps every gain value up on a clone, leaving the input state unchanged. The do-while always
	 * runs once, so steps of 0 or 1 both give a single step.
	 */
	public SiliconVideo1820State getIncState(SiliconVideo1820State state_, int steps)
	{
            SiliconVideo1820State state = (SiliconVideo1820State) state_.clone();
            do
            {
                state.anagaingang = anaIncGain(state.anagaingang);
                state.anagainrgb[0] = anaIncGain(state.anagainrgb[0]);
                state.anagainrgb[1] = anaIncGain(state.anagainrgb[1]);
                state.anagainrgb[2] = anaIncGain(state.anagainrgb[2]);
                state.anagainrgb[3] = anaIncGain(state.anagainrgb[3]);
                state.diggaingang = digIncGain(state.diggaingang);
                state.diggainrgb[0] = digIncGain(state.diggainrgb[0]);
                state.diggainrgb[1] = digIncGain(state.diggainrgb[1]);
                state.diggainrgb[2] = digIncGain(state.diggainrgb[2]);
                state.diggainrgb[3] = digIncGain(state.diggainrgb[3]);
            } while (--steps > 0);
            return state;
	}
	/**
	 * Mirror of getIncState, stepping every gain down at least once.
	 */
	public SiliconVideo1820State getDecState(SiliconVideo1820State state_, int steps)
	{
            SiliconVideo1820State state = (SiliconVideo1820State) state_.clone();
            do
            {
                state.anagaingang = anaDecGain(state.anagaingang);
                state.anagainrgb[0] = anaDecGain(state.anagainrgb[0]);
                state.anagainrgb[1] = anaDecGain(state.anagainrgb[1]);
                state.anagainrgb[2] = anaDecGain(state.anagainrgb[2]);
                state.anagainrgb[3] = anaDecGain(state.anagainrgb[3]);
                state.diggaingang = digDecGain(state.diggaingang);
                state.diggainrgb[0] = digDecGain(state.diggainrgb[0]);
                state.diggainrgb[1] = digDecGain(state.diggainrgb[1]);
                state.diggainrgb[2] = digDecGain(state.diggainrgb[2]);
                state.diggainrgb[3] = digDecGain(state.diggainrgb[3]);
            } while (--steps > 0);
            return state;
	}
	/**
	 * Text for configuring a frame grabber. For example, dataMode 522 with interfaceConfig 66 and
	 * a 2×2 AOI of 4000×3000 prints Base, 10 bits, 2 taps and 2000×1000.
	 */
	protected String buildConfigText(SiliconVideo1820State state)
	{
            String text = "CL Mode:   ";
            switch (state.interfaceConfig)
            {
            case 66: text = text + "Base\n"; break;
            case 70: text = text + "Full\n"; break;
            case 80: text = text + "80-Bit\n"; break;
            }
            // A zero interface clock prints an empty value rather than 0 MHz.
            text = text + "CL Clock:  " + (state.interfaceClkFreq != 0. ? state.interfaceClkFreq + " MHz" : "") + "\n";
            int vSub = (state.subsample&0xff)>>0;
            int hSub = (state.subsample&0xff00)>>8;
            text = text + "Bits:      " + (state.dataMode&0xff) + "\n";
            text = text + "Taps:      " + ((state.dataMode>>8)&0xff) + "\n";
            text = text + "Horz Res:  " + state.aoiWidth/hSub + "\n";
            text = text + "Vert Res:  " + state.aoiHeight/vSub + "\n";
            text = text + "Horz Skip: 0\n";
            text = text + "Vert Skip: 0\n";
            text = text + "Dval:      No\n";
            // Trigger lines are printed only outside free-run mode 99.
            if (state.videoMode != 99)
            {
                text = text + "Trigger:   " + lst_triggerSource.getSelectedItem() + "\n";
                text = text + "Trigger:   " + lst_triggerPolarity.getSelectedItem() + "\n";
            }
            if (state.isColor)
            {
                text = text + "Color:     Bayer\n";
                text = text + "Bayer:     ";
                // Bit 1 is set when the row byte is not 'T' (84) and bit 0 when the column byte is
                // 'R' (82). T/L gives Red, T/R gives Grn-Red, B/L gives Grn-Blue and B/R gives
                // Blue.
                switch (((state.scanDirection&0xff)!=84?2:0) | ((state.scanDirection>>8)==82?1:0))
                {
                case 0: text = text + "Red"; break;
                case 1: text = text + "Grn-Red"; break;
                case 2: text = text + "Grn-Blue"; break;
                case 3: text = text + "Blue"; break;
                }
                text = text + " Start\n";
            }
            else
                text = text + "Color:     Monochrome\n";
            return text;
	}
        protected void camDownloadState(CameraState state_) throws SerialControlException
        { camDownloadState(null,state_); }
	/**
	 * Rebuilds the state from the camera. A null pipe queries the port; otherwise the data stream
	 * from camDownloadDataStream is decoded. It covers data mode, test data, scan and binning,
	 * gains, AOI, subsample, video mode and trigger, blanking, strobe and exposure, then the base
	 * fields. It runs after downloadPageID has set sensorClks, since exposure and strobe
	 * conversions divide by them.
	 */
	private void camDownloadState(Object pipe, CameraState state_)
	throws SerialControlException
	{
            SiliconVideo1820State state = (SiliconVideo1820State) state_;
		// A power value of 1 becomes chipenable 0, the inverse of the idle mode camUploadState
		// sends.
		state.chipenable = queryPower(pipe,0)&1^1; // power => chipenable
                // On the port a stopped chip is not queried further; a data stream (non-null
                // pipe) is decoded regardless.
                if (pipe == null && state.chipenable==0) return;
		// FPGA codes map back to the values camUploadState writes (3→520, 4→522, 5→524, 0→2056,
		// 1→2058), plus code 2 for 5132, which is 20 taps of 12 bits. Unlisted codes leave
		// dataMode as it was.
		switch (queryFPGA11(pipe,DEV_FPGA_DATAMODE))
		{
		case 0: state.dataMode = 2056;  state.interfaceConfig = 70; break;
		case 1: state.dataMode = 2058;  state.interfaceConfig = 80; break;
		case 2: state.dataMode = 5132;  state.interfaceConfig = 80; break;
		case 3: state.dataMode = 520;   state.interfaceConfig = 66; break;
		case 4: state.dataMode = 522;   state.interfaceConfig = 66; break;
		case 5: state.dataMode = 524;   state.interfaceConfig = 66; break;
		}
		state.testData = querySensor22(pipe,0x3070);
                int readmode = querySensor22(pipe,0x3040);
                // Register 0x3040 bit 15 gives 'B' or 'T' in the low byte, and bit 14 gives 'L' or
                // 'R' in the high byte.
                state.scanDirection = (((readmode&0x8000)!=0)?'B':'T') | ((((readmode&0x4000)!=0)?'L':'R')<<8);
                if (isXX1820)
                        state.subbinning = (((readmode&0x0800)!=0)?0x100:0)|(((readmode&0x2000)!=0)?1:0);
                if (isXX9F002)
                {
                    if ((readmode&0x800)!=0)
                        state.subbinning = 0x101|(((querySensor22(pipe,0x3178)&0x10)!=0)?0x202:0);
                    else
                        state.subbinning = 0;
                }
                if (isXX1820)
                {
                    // Each channel's digital gain is the 9-bit field at bit 7 over 64, so field
                    // 128 is gain 2.0. The loop leaves the last read, from 0x3056, in diggain,
                    // whose low 7 bits give the shared analog code.
                    int diggain = 0;
                    for (int gi=0; gi<4; ++gi)
                    {
                    	diggain = querySensor22(pipe,gainregs[gi]);
                    	state.diggainrgb[gi] = MathX.gainToDBGain(((diggain>>7)&0x1ff)/64.);
                    }
                    state.anagaingang = MathX.gainToDBGain(codeToGainAR1820(diggain&0x7f));
                    state.diggaingang = DoubleX.setGangValuesAsMin(state.diggaingang,state.diggainrgb,
					diggainlist[0], diggainlist[diggainlist.length-1], false);
                }
                if (isXX9F002)
                {
                    // The 9F002 digital gain is the 4-bit field at bit 12 of 0x3056, converted to
                    // dB with 20·log10.
                    state.diggaingang = 20*MathX.log10((querySensor22(pipe,0x3056)>>12)&0xf);
                    for (int gi=0; gi<4; ++gi)
                    {
                            // The stored dB value is replaced only when its index differs from the
                            // register's, so a user's value that maps to the same code is kept
                            // rather than rounded to the table.
                            int gaincode = codeToIndex9F001(querySensor22(pipe,gainregs[gi])&0xfff);
                            if (gaincode != gainToIndex9F001(MathX.dBGainToGain(state.anagainrgb[gi])))
                                state.anagainrgb[gi] = MathX.gainToDBGain(indexToGain9F001(gaincode));
                    }
                }
		// The registers hold border-offset start and end coordinates. Width is end minus start
		// plus 1, with the borders cancelling: writing border+0 and border+3999 reads back a width
		// of 4000.
		int aoiLeft  = querySensor22(pipe,0x344);
		int aoiTop   = querySensor22(pipe,0x346);
		state.aoiLeft = aoiLeft-state.XBORDER;
		state.aoiTop = aoiTop-state.YBORDER;
		state.aoiWidth = (querySensor22(pipe,0x348)-state.XBORDER)-(aoiLeft-state.XBORDER)+1;
		state.aoiHeight = (querySensor22(pipe,0x34a)-state.YBORDER)-(aoiTop-state.YBORDER)+1;
                if (cnv_aoi!=null) cnv_aoi.update(state);
		// Undoes camUploadState's 2n-1 encoding: a field of 3 gives (3+1)/2 = 2 and 7 gives 4. A
		// zero factor falls back to 0x101.
		int subx = (readmode>>6)&7;
		int suby = (readmode>>0)&0x3f;
		subx =(subx+1)/2;
		suby =(suby+1)/2;
		state.subsample = (subx<<8)|suby;
                if (subx==0||suby==0) state.subsample = 0x101;
		// FPGA video codes 1 and 2 give mode 0x14 and codes 5 and 6 give mode 1, with the even
		// code meaning trigger source 0x74. Unlisted codes leave videoMode and triggerSource
		// unchanged.
		switch (queryFPGA11(pipe,DEV_FPGA_VIDEOMODE))
		{
		case 0:  state.videoMode = 0x63; break;
		case 1:  state.videoMode = 0x14; state.triggerSource = 0x31; break;
		case 2:  state.videoMode = 0x14; state.triggerSource = 0x74; break;
		case 5:  state.videoMode = 0x01; state.triggerSource = 0x31; break;
		case 6:  state.videoMode = 0x01; state.triggerSource = 0x74; break;
		}
                // Polarity is read only outside free run; code 0 means '+' and 1 means '-'.
                if (state.videoMode!=0x63)
                switch (queryFPGA11(pipe,DEV_FPGA_TRIGPOL))
                {
		case 0:  state.triggerPolarity = '+'; break;
		case 1:  state.triggerPolarity = '-'; break;
		}
		state.hBlank = querySensor22(pipe,0x300c);
		state.vBlank = querySensor22(pipe,0x300a);
                if (isXX1820)
                {
                    if (state.videoMode==1)
                    {
                        int strobeCount = querySensor22(pipe,0x3048);
                        int strobeFlash = querySensor22(pipe,0x3046);
                        // A count of 65535 marks an exposure-length strobe. Otherwise the period
                        // is the count times the divider unit. For example, count 37500 with
                        // divider field 2 at 120 MHz gives 37500·8/30000 = 10 ms.
                        if (strobeCount==65535)
                        {
                            state.strobeMode = 0x65|((strobeFlash&0x80)!=0?128:0);
                        }
                        else
                        {
                            double pixelClock = state.sensorClks[6];
                            state.strobeMode = 0x70|((strobeFlash&0x80)!=0?128:0);
                            state.strobePeriod = strobeCount * ((1<<((strobeFlash&0xf)+1)) / (pixelClock * 1000. / 4));
                        }
                    }
                    // Exposure is the integration time in lines times the line period, in ms. The
                    // frame period is then derived from the blanking just read.
                    double linePeriod = infoLinePeriod(state);
                    state.exposure = querySensor22(pipe,0x3012) * linePeriod / 1000.;
                    state.framePeriod = 1000./infoFrameRate(state);
                }
                if (isXX9F002)
                {
                    // For the 9F002, bit 0x100 of 0x301a overrides the FPGA reading, so only modes
                    // 0x14 and 0x63 come back for this family.
                    state.videoMode = (querySensor22(pipe,0x301a)&0x100)!=0?0x14:0x63;

                    int strobeCount = querySensor22(pipe,0x3048);
                    int strobeFlash = querySensor22(pipe,0x3046);
                    if (strobeCount==65535)
                    {
                        state.strobeMode = 0x65|((strobeFlash&0x80)!=0?128:0);
                    }
                    else
                    {
                        double pixelClock = state.sensorClks[4];
                        state.strobeMode = 0x70|((strobeFlash&0x80)!=0?128:0);
                        state.strobePeriod = strobeCount * (16 / (pixelClock * 1000.));
                    }
                    state.hBlank = querySensor22(pipe,0x300c);
                    state.vBlank = querySensor22(pipe,0x300a);
                    if (state.videoMode==20)
                    {
                        // The masked bits pick the count prescale. camUploadState writes 0 to
                        // 0x315e in mode 20, which selects 512, the unit its own conversion uses.
                        int preScale = 0;
                        switch (querySensor22(pipe,0x315e)&0x30)
                        {
                        case 0: preScale = 512; break;
                        case 1: preScale = 2048; break;
                        case 2: preScale = 128; break;
                        case 3: preScale = 32; break;
                        }
                        double exposureUnit = preScale / (state.sensorClks[6] * 1000.);
                        // Start and end counts are 32-bit values split across two registers with
                        // the high halves at 0x3164 and 0x3168. Exposure is their difference times
                        // the unit.
                        long exposeStart = (long)querySensor22(pipe,0x3164)<<16 | querySensor22(pipe,0x3162);
                        state.exposure = (((long)querySensor22(pipe,0x3168)<<16 | querySensor22(pipe,0x3166)) - exposeStart) * exposureUnit;
                    }
                    else
                    {
                    double linePeriod = infoLinePeriod(state);
                    state.exposure = querySensor22(pipe,0x3012) * linePeriod / 1000.;
                    state.framePeriod = 1000./infoFrameRate(state);
                    }
                }
		// The base class reads the shared fields after this class has filled its own.
		super.camDownloadState(state);
	}
        /**
         * Reads through the base class. If a per-channel gain register fails with code -23 on a
         * type 1 read, it rereads the shared gain register 0x305e instead. Any other failure is
         * rethrown.
         */
        protected int queryDope(Object pipe, int adrs, int type_, int len_, int base_, String fmt_)
        throws SerialControlException
        {
            try
            { return super.queryDope(pipe,adrs,type_,len_,base_,fmt_); }
            catch (SerialControlException e)
            {
                // individual gain registers may be unreadable, fall back to the global gain register
                if (e.code==-23 && type_==1)
                if (adrs==gainregs[0]||adrs==gainregs[1]||adrs==gainregs[2]||adrs==gainregs[3])
                return super.queryDope(pipe, 0x305e, type_, len_, base_, fmt_);
                throw e;
            }
        }
	/**
	 * Page switches use the model's timeout and post delay from the constructor.
	 */
	protected void sendPage(OutputStream out_, int page_)
	throws SerialControlException
	{
            super.sendPage(out_, page_, sendPageTimeout, sendPagePostDelay);
	}
	/**
	 * Power writes use the model's page timeout.
	 */
	protected void sendPower(OutputStream out_, int onoff_, int idlemode_)
	throws SerialControlException
	{
            sendPower(out_,onoff_,idlemode_,sendPageTimeout);
	}
	/**
	 * Logs every even register address from 0 to 16382, which is 8192 reads.
	 */
	protected void rawdump()
	throws SerialControlException
	{
            for (int i=0; i<16384; i+=2)
            {
                short[] data = new short[1];
                data[0] = (short) querySensor22(null,i);
                logIoctlDump((short)i,data);
            }
	}
	/**
	 * Writes the same sweep to a file, one "AAAA: DDDD" line of upper-case hex per register.
	 */
	protected void rawdump(OutputStream outfile)
	throws SerialControlException,IOException
	{
            for (int i=0; i<16384; i+=2)
            {
                short[] data = new short[1];
                data[0] = (short) querySensor22(null,i);
                outfile.write(StringX.getLowBytes(IntX.toUpperCaseHex(i,4)+": "+IntX.toUpperCaseHex(data[0],4)+"\n"));
            }
	}
	/**
	 * Reads the register at the address widget into the data widget.
	 */
	protected void rawread() throws SerialControlException
	{
            ni_rawdata.updateVar(querySensor22(null,((RefInt)ni_rawadrs.getTheVar()).get()));
	}
	/**
	 * Writes the data widget's value to the register at the address widget.
	 */
	protected void rawwrite() throws SerialControlException
	{
            sendSensor22(null,((RefInt)ni_rawadrs.getTheVar()).get(),((RefInt)ni_rawdata.getTheVar()).get());
        }
	/**
	 * Idles the sensor, sends a fixed command and compares the reply with the expected bytes. A
	 * length or content mismatch is posted through testpost.
	 */
	private void test100() throws SerialControlException
	{
            sendPower(null,0,1);
            byte[] command = { 2,-127,3,1,0,0,3 };
            byte[] expected = { 2,-122,1,2,3 };
            byte[] reply = sendtest(command,state.timeout,true);
            if (expected.length != reply.length || !MuiPeer.byteArrayEqual(expected,reply,reply.length))
                testpost(command,expected,reply);
	}

	/**
	 * Drawing of the camera's rear panel for the switches view: a 36 by 36 outline holding two
	 * connectors labelled Base and Full and one labelled Power. Positions are in the units mmrnd
	 * converts, offset by pad.
	 */
	class Switches extends Ecap
	{
		/**
		 * Sizes the drawing to 36 units plus pad on each side and places the three connector
		 * drawings. The "b" connector sits on the left under Base, and "a" on the right under
		 * Full.
		 */
		public Switches(double cellSize)
		{
                    super(cellSize);
                    setSize(mmrnd(36.)+2*pad,mmrnd(36.)+2*pad);
                    ecap_3msdr26a = new EcapSDR(null,cellSize,90,26);
                    ecap_3msdr26b = new EcapSDR(null,cellSize,270,26);
                    ecap_norcomp4 = new EcapNorComp_851_004_103R001(null,cellSize,180);
                    swingAdd(ecap_3msdr26a);
                    swingAdd(ecap_3msdr26b);
                    swingAdd(ecap_norcomp4);
                    ecap_3msdr26b.setLocation(mmrnd(7.)+pad,mmrnd(7.)+pad);
                    ecap_3msdr26a.setLocation(mmrnd(26.5)+pad,mmrnd(7.)+pad);
                    ecap_norcomp4.setLocation(mmrnd(15.5)+pad,mmrnd(28.)+pad);
                }
		/**
		 * Eight lines trace the square with each corner cut by a 0.5 diagonal, then the labels are
		 * drawn above their connectors.
		 */
		public void swingPaint(Graphics g)
		{
                    g.setColor(MuiStyle.foreColor);
                    FontMetrics fm = getFontMetrics(g.getFont());
                    double pr2 = 0.5;
                    g.drawLine(mmrnd(0.)+pad,  mmrnd(0+pr2)+pad,  mmrnd(0.)+pad,  mmrnd(36-pr2)+pad);
                    g.drawLine(mmrnd(0.)+pad,  mmrnd(36-pr2)+pad, mmrnd(0+pr2)+pad,mmrnd(36.)+pad);
                    g.drawLine(mmrnd(0+pr2)+pad,  mmrnd(36.)+pad, mmrnd(36-pr2)+pad,  mmrnd(36.)+pad);
                    g.drawLine(mmrnd(36-pr2)+pad,  mmrnd(36.)+pad, mmrnd(36.)+pad,mmrnd(36-pr2)+pad);
                    g.drawLine(mmrnd(36.)+pad,  mmrnd(36-pr2)+pad, mmrnd(36.)+pad,mmrnd(0+pr2)+pad);
                    g.drawLine(mmrnd(36.)+pad,  mmrnd(0+pr2)+pad, mmrnd(36-pr2)+pad,mmrnd(0.)+pad);
                    g.drawLine(mmrnd(36-pr2)+pad,  mmrnd(0.)+pad, mmrnd(0+pr2)+pad,mmrnd(0.)+pad);
                    g.drawLine(mmrnd(0+pr2)+pad,  mmrnd(0.)+pad, mmrnd(0.)+pad,mmrnd(0+pr2)+pad);
                    drawCenteredStringAbove(g,fm,"Base",ecap_3msdr26b,0);
                    drawCenteredStringAbove(g,fm,"Full",ecap_3msdr26a,0);
                    drawCenteredStringAbove(g,fm,"Power",ecap_norcomp4);
		}
		final int pad = 4;
		EcapSDR ecap_3msdr26a;
		EcapSDR ecap_3msdr26b;
		EcapNorComp_851_004_103R001 ecap_norcomp4;
	}
	/**
	 * The switch view uses a cell size of 5.
	 */
	protected Ecap switchesEcap()
	{ return new Switches(5.); }
	/**
	 * Fixed-font text block describing the power connector. Its size follows the longest line and
	 * the line count.
	 */
	class Description extends MuiCanvas
	{
		/**
		 * The canvas is sized from the fixed font's line height and the width of "0" before any
		 * painting, with 10 of padding on each side.
		 */
		public Description()
		{
			super();
			FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
			dy = fm.getHeight();
			dx = fm.stringWidth("0");
			setFont(MuiStyle.fixedFont());
			setSize(StringX.maxLength(text)*dx+2*xpad,text.length*dy+2*ypad);
		}
		/**
		 * Painting stops while the display is frozen. Each line is drawn at its row from the top
		 * padding.
		 */
		public void paint(Graphics g)
		{
			if (MuiAWT.isDisplayFrozen()) return;
			for (int i=0; i<text.length; ++i)
				g.drawString(text[i], xpad+0*dx, ypad+i*dy);
		}
		private void ds(Graphics g, int x, int y, String s)
		{ g.drawString(s,xpad+x*dx,ypad+y*dy); }
		protected String[] text =
		{
                    "",
                    "POWER CONNECTOR",
                    "-----------------------------",
                    "Pin 1      Power  +12VDC",
                    "Pin 2      Trigger In  5V TLL",
                    "Pin 3      Ground",
                    "Pin 4      Strobe Out  5V TLL",
                    "",
                    "Trigger & Strobe utilize",
                    "an optocoupler.",
                    "Connector orientation may",
                    "vary, observe index mark.",
                    "SN 00141 & later support",
                    "Power over Camera Link (PoCL).",
		};
		int xpad = 10,ypad = 10,dx,dy;
	}
	protected MuiCanvas descriptionCanvas()
	{ return new Description(); }
	/**
	 * Only file id 1 is handled here, as a settings export through the state. A missing field is
	 * logged, and the method still returns 0.
	 */
	protected int camExportFile(int fid_, String name_, OutputStream outfile_, CameraState state_)
	throws SerialControlException,IOException
	{
            if (fid_!=1)
                return super.camExportFile(fid_,name_,outfile_,state_);
            SiliconVideo1820State state = (SiliconVideo1820State) state_;
            try
            { state.exportStruct(name_, outfile_); }
            catch (NoSuchFieldException e)
            { MuiSystem.theErrorLog.post(this,e); }
            return 0;
	}
	/**
	 * Only file id 1 is handled here. It imports settings into the state, posts a warning when the
	 * import reports a nonzero result, and returns 117 even after a logged error.
	 */
	protected int camImportFile(int fid_, String name_, InputStream infile_, CameraState state_)
	throws SerialControlException,IOException
	{
            if (fid_!=1)
                return super.camImportFile(fid_,name_,infile_,state_);
            SiliconVideo1820State state = (SiliconVideo1820State) state_;
            try
            {
                int warning = state.importStruct(name_, infile_);
                if (warning != 0) MuiSystem.theErrorLog.postWarning(this,new Frase(errorMessage(mesgImportFormat)));
            }
            catch (NoSuchFieldException e)
            { MuiSystem.theErrorLog.post(this,e); }
            return 117;
	}
	/**
	 * Writes only what differs between state_ and oldstate_ to the camera; a null oldstate_ writes
	 * everything. With a non-null out_ the commands go to that stream, and the port-only steps are
	 * skipped: page readback, sleeps and the Video Off/Restore notices.
	 */
	protected int camUploadState(OutputStream out_, CameraState state_, CameraState oldstate_)
		throws SerialControlException
	{
            SiliconVideo1820State state = (SiliconVideo1820State) state_;
            SiliconVideo1820State oldstate = (SiliconVideo1820State) oldstate_;
		boolean opened = false, setall = false;
		// The default word 0x10c8 is replaced by 0x08 for Camera Link names, and the 1820 adds
		// 0x10, giving 0x18 for Camera Link 1820 models. Timing-related changes write this word to
		// 0x301a before anything else.
		int macram_addr = 0x301a;
		short macram_data = 0x10c8;
		RefObjectVar macstr = new RefObjectVar(null);
                if (isCamLink)
                    macram_data = (1<<3);
                if (isXX1820)
                    macram_data |= (1<<4);

		// switch the FPGA page when the data mode needs another configuration
                if (oldstate==null || state.dataMode != oldstate.dataMode)
                {
                    // A data mode on another FPGA page sends page 0 and then the new page. It then
                    // reloads the PLL words, since the clocks may differ, and re-constrains the
                    // state with them. Clearing oldstate makes every later block rewrite the
                    // sensor.
                    int ooppage = (oldstate!=null)?fpgaPageForDataMode(oldstate):-1;
                    // A null oldstate gives -1, so the first upload always switches pages.
                    int newpage = fpgaPageForDataMode(state);
                    if (ooppage != newpage)
                    {
                        if (out_ == null && notifee!=null)
                            notifee.muiAction(this,macstr,"Video Off");
                        sendPage(out_, 0);
                        sendPage(out_, newpage);
                        if (out_ == null)
                            downloadPageID(state);
                        setStateConstraints(null,state);  // constrain exposure to possibly new framerate
                        if (out_==null)
                        if ((queryPage() & 1) != 0)
                            MuiSystem.theErrorLog.postError(this,new Frase(mesgCameraTitle+xTcs+"Error switching to page: "+Integer.toString(fpgaPageForDataMode(state))));
                        oldstate = null;
                    }
                }
		try
		{
		// Stopped returns right after the power write, so no sensor register is written while
		// powered down; the finally block still sends Video Restore. Re-enabling clears oldstate
		// so the whole state is rewritten.
		if (oldstate==null || state.chipenable != oldstate.chipenable)
		{
                    // Idle mode is the inverse of chipenable: 1 to stop, 0 to run.
                    sendPower(out_,0,state.chipenable^1);
                    if (state.chipenable==0) return 0;
                    if (state.chipenable!=0)
                        oldstate = null;
		}
		// Any change touching timing, AOI, video mode, strobe or pixel clock first writes the
		// start word to 0x301a. On the port the 1820 then waits 500 ms. setall marks that the
		// closing word must be written at the end.
		if (oldstate==null
                    || state.vBlank != oldstate.vBlank
                    || state.hBlank != oldstate.hBlank
                    || state.subsample != oldstate.subsample
                    || state.subbinning != oldstate.subbinning
                    || state.videoMode != oldstate.videoMode
                    || state.aoiLeft != oldstate.aoiLeft
                    || state.aoiTop != oldstate.aoiTop
                    || state.aoiWidth != oldstate.aoiWidth
                    || state.aoiHeight != oldstate.aoiHeight
                    || state.triggerSource != oldstate.triggerSource
                    || state.strobeMode != oldstate.strobeMode
                    || state.strobePeriod != oldstate.strobePeriod
                    || state.videoMode != oldstate.videoMode
                    || state.pixelClkFreq != oldstate.pixelClkFreq)
                    {
                        sendSensor22(out_,macram_addr,macram_data);
                        if (out_ == null && isXX1820)
                            rs232.sleep(500);
                        opened = setall = true;
                    }

                if (oldstate!=null && state.pixelClkFreq != oldstate.pixelClkFreq)
                {
                }

		// FPGA data-mode codes are the inverse of the switch in camDownloadState. Any other mode
		// writes code 0.
		if (oldstate==null || state.dataMode != oldstate.dataMode)
		{
                    int fmtcode = 0;
                    switch (state.dataMode)
                    {
                        case 520: fmtcode = 3; break;
                        case 522: fmtcode = 4; break;
                        case 524: fmtcode = 5; break;
                        case 2056: fmtcode = 0; break;
                        case 2058: fmtcode = 1; break;
                    }
                    sendFPGA11(out_,DEV_FPGA_DATAMODE,fmtcode);
		}

		if (oldstate==null || state.anagaingang  != oldstate.anagaingang
                    || state.diggaingang  != oldstate.diggaingang
                    || state.diggainrgb[0]  != oldstate.diggainrgb[0]
                    || state.diggainrgb[1]  != oldstate.diggainrgb[1]
                    || state.diggainrgb[2]  != oldstate.diggainrgb[2]
                    || state.diggainrgb[3]  != oldstate.diggainrgb[3]
                    || state.anagainrgb[0]  != oldstate.anagainrgb[0]
                    || state.anagainrgb[1]  != oldstate.anagainrgb[1]
                    || state.anagainrgb[2]  != oldstate.anagainrgb[2]
                    || state.anagainrgb[3]  != oldstate.anagainrgb[3])
                    {
                        // The first sensor write in a block opens it with 0x104=1 when no earlier
                        // block has. The end closes it with 0x104=0, or with the config word when
                        // setall is set.
                        if (!opened)
                        {
                            sendSensor22(out_,0x104,1);
                            opened = true;
                        }
                        short cdirGain = 0,cdirGainb = 0,cdirGainc = 0,cdirGaind = 0;
                        if (isXX1820)
                        {
                            // The 1820 packs the shared analog code in bits 0–6 and each channel's
                            // digital gain times 64 at bit 7. For example, analog 1.524 (code 89)
                            // with digital 2.0 gives 89 | 128<<7 = 16473.
                            int cdirAna = indexToCodeAR1820(gainToIndexAR1820(MathX.dBGainToGain(state.anagaingang)))&0x7f;
                            cdirGain = (short)(cdirAna | IntX.round(MathX.dBGainToGain(state.diggainrgb[3])*64)<<7);
                            cdirGainb = (short)(cdirAna | IntX.round(MathX.dBGainToGain(state.diggainrgb[1])*64)<<7);
                            cdirGainc = (short)(cdirAna | IntX.round(MathX.dBGainToGain(state.diggainrgb[2])*64)<<7);
                            cdirGaind = (short)(cdirAna | IntX.round(MathX.dBGainToGain(state.diggainrgb[0])*64)<<7);
                        }
                        if (isXX9F002)
                        {
                            // The 9F002 packs the shared digital gain as an integer at bit 12 over
                            // each channel's 12-bit analog code. For example, 0 dB digital with
                            // analog gain 4.0 gives 1<<12 | 6208.
                            int cdirGain0 = IntX.round(MathX.pow10(state.diggaingang/20))<<12;
                            cdirGain = (short)(cdirGain0 | indexToCode9F001(gainToIndex9F001(MathX.dBGainToGain(state.anagainrgb[3])))&0xfff);
                            cdirGainb = (short)(cdirGain0 | indexToCode9F001(gainToIndex9F001(MathX.dBGainToGain(state.anagainrgb[1])))&0xfff);
                            cdirGainc = (short)(cdirGain0 | indexToCode9F001(gainToIndex9F001(MathX.dBGainToGain(state.anagainrgb[2])))&0xfff);
                            cdirGaind = (short)(cdirGain0 | indexToCode9F001(gainToIndex9F001(MathX.dBGainToGain(state.anagainrgb[0])))&0xfff);
                        }
                        // Identical words go out as one write to 0x305e. Otherwise the four
                        // addresses in gainregs take channels 3, 1, 2 and 0 in that order.
                        if (cdirGain==cdirGainb && cdirGain==cdirGainc && cdirGain==cdirGaind)
                            sendSensor22(out_,0x305e,cdirGain); // same gain for all channels
                        else
                        {
                            sendSensor22(out_,0x3056,cdirGain);
                            sendSensor22(out_,0x3058,cdirGainb);
                            sendSensor22(out_,0x305a,cdirGainc);
                            sendSensor22(out_,0x305c,cdirGaind);
                        }
                    }

                 if (oldstate==null || state.testData != oldstate.testData)
                 {
                    if (!opened)
                    {
                        sendSensor22(out_,0x104,1);
                        opened = true;
                    }
                    // Solid-color mode 1 first loads fixed values into the four registers 0x3072
                    // to 0x3078. The mode code itself is written after, so the pattern starts with
                    // those values in place.
                    if (state.testData == 1)
                    {
                        // solid color test pattern values
                        sendSensor22(out_,0x3074,1023);
                        sendSensor22(out_,0x3078,1023);
                        sendSensor22(out_,0x3072,2047);
                        sendSensor22(out_,0x3076,4095);
                    }
                    sendSensor22(out_,0x3070,(short)state.testData);
                 }

                 // AOI writes are border-offset start and inclusive end coordinates plus the
                 // output size. For example, left 0 and width 4000 at 2× horizontal write an end
                 // of border+3999 and an output width of 2000.
                 boolean change = oldstate==null || state.subsample!=oldstate.subsample
                            || state.aoiLeft!=oldstate.aoiLeft || state.aoiTop!=oldstate.aoiTop
                            || state.aoiWidth!=oldstate.aoiWidth || state.aoiHeight!=oldstate.aoiHeight;
                 if (change)
                 {
                     if (!opened)
                     {
                         sendSensor22(out_,0x104,1);
                         opened = true;
                     }
                     int ybin = ((state.subsample&0xff)>>0);
                     int xbin = ((state.subsample&0xff00)>>8);
                     int binscale = 1;
                     sendSensor22(out_,0x344, (short)(state.XBORDER + state.aoiLeft));
                     sendSensor22(out_,0x346, (short)(state.YBORDER + state.aoiTop));
                     sendSensor22(out_,0x348, (short)(state.XBORDER + state.aoiLeft + state.aoiWidth-1));
                     sendSensor22(out_,0x34a, (short)(state.YBORDER + state.aoiTop + state.aoiHeight-1));
                     sendSensor22(out_,0x34c,(short)(state.aoiWidth/xbin/binscale));
                     sendSensor22(out_,0x34e,(short)(state.aoiHeight/ybin/binscale));
                     if ( cnv_aoi != null) cnv_aoi.update(state);
                 }

		// do subsampling
		if (oldstate==null || state.subsample != oldstate.subsample
                    || state.subbinning != oldstate.subbinning)
                    {
                        if (!opened)
                        {
                            sendSensor22(out_,0x104,1);
                            opened = true;
                        }
                        // The 9F002 uses binning mode 2 with 0x306e=0x90b0 only for 2×2 with
                        // binning on. Every other case resets to mode 0 with 0x9080.
                        if (isXX9F002)
                        {
                            int binmode = 0;
                            int xxxe0 = 16;
                            int xxxe6 = 0x9080;
                            if (state.subsample==0x202 && state.subbinning!=0)
                            {
                                binmode = 2;
                                xxxe6 = 0x90b0;
                            }
                            sendSensor22(out_,0x400,(short)binmode);
                            sendSensor22(out_,0x404,(short)xxxe0);
                            sendSensor22(out_,0x306e,(short)xxxe6);
                        }
                    }
		if (oldstate==null || state.scanDirection != oldstate.scanDirection
                    || state.subsample != oldstate.subsample
                    || state.subbinning != oldstate.subbinning)
                    {
                        if (!opened)
                        {
                            sendSensor22(out_,0x104,1);
                            opened = true;
                        }
                        // Register 0x3040 takes bit 15 for 'B' rows and bit 14 for 'L' columns,
                        // the same bits camDownloadState decodes.
                        int flip = 0;
                        if ((state.scanDirection&0xff)=='B') flip |= (1<<15);
                        if ((state.scanDirection>>8)=='L') flip |= (1<<14);
                        // 1820 binning (0x800) and summing (0x2000) bits are added only when their
                        // axis subsamples by exactly 2.
                        if (isXX1820)
                        {
                            int anaBin = (state.subbinning&0xf00)!=0?0x800:0;
                            int anaSum = (state.subbinning&0xf)!=0?0x2000:0;
                            if ((state.subsample&0xf00) == 0x200)
                                flip |= anaBin;
                            if ((state.subsample&0xf) == 0x02)
                                flip |= anaSum;
                        }
                        // The 9F002 sets bit 0x800 for binning on any non-1×1 subsample. Register
                        // 0x3178 gets 112 only with both binning and summing, and 0 otherwise,
                        // which camDownloadState reads back through bit 0x10.
                        if (isXX9F002)
                        {
                            int colBin = 0;
                            if (state.subsample!=0x101)
                            {
                                if ((state.subbinning&0x100)!=0)
                                    flip |= 0x800;
                                if ((state.subbinning&0x101)==0x101 && (state.subbinning&0x202)==0x202)
                                    colBin = 112;
                            }
                            sendSensor22(out_,0x3178,(short)colBin);
                        }
                        int ybin = ((state.subsample&0xff)>>0);
                        int xbin = ((state.subsample&0xff00)>>8);
                        // Each factor is written as 2n-1, with vertical at bit 0 and horizontal at
                        // bit 6. For example, 0x202 writes 0xC3 plus the flip bits.
                        sendSensor22(out_,0x3040,(short)(flip | (((2*ybin-1)<<0)|((2*xbin-1)<<6))));
                    }

		// do exposure
		if (oldstate==null || state.aoiHeight != oldstate.aoiHeight
                    || state.aoiWidth != oldstate.aoiWidth
                    || state.videoMode != oldstate.videoMode
                    || state.vBlank != oldstate.vBlank
                    || state.pixelClkFreq != oldstate.pixelClkFreq
                    || state.dataMode != oldstate.dataMode
                    || state.hBlank != oldstate.hBlank
                    || state.subsample != oldstate.subsample
                    || state.subbinning != oldstate.subbinning
                    || state.exposure != oldstate.exposure)
		{
                    if (!opened)
                    {
                        sendSensor22(out_,0x104,1);
                        opened = true;
                    }
                    boolean writeLines = true;
                    if (isXX1820)
                        ;
                    if (isXX9F002 && state.videoMode==20)
                    {
                        // In mode 20 the 9F002 writes start 237 and an end count of exposure/unit
                        // plus 236, at least 238. For example, 10 ms at 160 MHz is 3125 units of
                        // 0.0032 ms, giving 3361, split into low and high halves.
                        double exposureUnit = 512 / (state.sensorClks[6] * 1000.);
                        int exposureCount = Math.max(IntX.round(state.exposure/exposureUnit)+236,238);
                        sendSensor22(out_,0x315e,0);
                        sendSensor22(out_,0x3160,236);
                        sendSensor22(out_,0x3162,237);
                        sendSensor22(out_,0x3164,0);
                        sendSensor22(out_,0x3166,(short)(exposureCount>>0));
                        sendSensor22(out_,0x3168,(short)(exposureCount>>16));
                        writeLines = false;
                    }
                    // Otherwise exposure is written as whole line periods. For example, 10 ms over
                    // a 0.0376 ms line gives 266.
                    if (writeLines)
                    {
                        double linePeriod = infoLinePeriod(state)/1000.;
                        sendSensor22(out_,0x3012,(short)IntX.round(state.exposure/linePeriod));
                    }
		}

		// do blankings and line length
                if (oldstate==null ||
			state.vBlank != oldstate.vBlank
                    || state.hBlank != oldstate.hBlank)
		{
                    if (!opened)
                    {
                        sendSensor22(out_,0x104,1);
                        opened = true;
                    }
                    // Line length and frame length go to the same registers camDownloadState reads
                    // back.
                    sendSensor22(out_,0x300c, (short)state.hBlank);
                    sendSensor22(out_,0x300a, (short)state.vBlank);
		}

		// do video mode, trigger and strobe
		if (oldstate==null || state.strobePeriod != oldstate.strobePeriod
                    || state.strobeMode != oldstate.strobeMode
                    || state.videoMode != oldstate.videoMode
                    || state.triggerSource != oldstate.triggerSource)
                    {
                        if (!opened)
                        {
                            sendSensor22(out_,0x104,1);
                            opened = true;
                        }
                        // Free run (0x63) writes FPGA code 0 with flags 0xc0 and resets the
                        // model's trigger-related sensor registers.
                        if (state.videoMode == 0x63)
                        {
                            sendSensor22(out_,0x3046,0x608);
                            sendFPGA11(out_,DEV_FPGA_VIDEOMODE,0xc0,0);
                            if (isXX1820)
                            {
                                sendSensor22(out_,0x3026,-1);
                                sendSensor22(out_,0x3158,0);
                                sendSensor22(out_,0x315e,0x800);
                            }
                            if (isXX9F002)
                            {
                                sendSensor22(out_,0x3046,(short)(0x400|0x200));
                                sendSensor22(out_,0x315e,0);
                                sendSensor22(out_,0x3026,-1);
                            }
                        }
                        else
                        {
                        // The FPGA code is 5 for mode 1 or 1 for mode 20, plus 1 when
                        // triggerSource is 0x74. These are the codes camDownloadState maps back.
                        int trigvid = 0x0;
                        if (state.videoMode==0x01) trigvid = 0x5;
                        if (state.videoMode==0x14) trigvid = 0x1;
                        if (state.triggerSource == 0x74) trigvid++;
                        sendFPGA11(out_,DEV_FPGA_VIDEOMODE,trigvid|0xc0,0);
                        if (isXX1820)
                        {
                            if (state.videoMode==20)
                            {
                                sendSensor22(out_,0x3046,0x608);
                                sendSensor22(out_,0x3026,-641);
                                sendSensor22(out_,0x3158,-20480);
                                sendSensor22(out_,0x315e,0x804);
                            }
                            if (state.videoMode==1)
                            {
                                // Finds the smallest divider d with 65534·2^(d+1) clocks ≥
                                // strobePeriod, then counts in those units. For example, 10 ms at
                                // 120 MHz picks d=2 (limit ≈ 17.5 ms) and count 37500.
                                // Exposure-length mode instead sends 65535 with d=8.
                                int shift = 2;
                                int clks = 65536;
                                int strobeCount = 0;
                                int clockDiv = 8;
                                if (state.strobeMode != 101)
                                {
                                    double pixelClk = state.sensorClks[6];
                                    for (clockDiv=0; clockDiv<=15; ++clockDiv)
                                    {
                                        int expdur = 1<<(clockDiv+1);
                                        if (65534.*expdur/(pixelClk*1000./4) >= state.strobePeriod)
                                        {
                                            strobeCount = IntX.round(state.strobePeriod/(expdur/(pixelClk*1000./4)));
                                            break;
                                        }
                                    }
                                }
                                else
                                    strobeCount = 65535;
                                sendSensor22(out_,0x3048,(short)strobeCount);
                                // The divider goes in the low bits of the strobe control word, and
                                // the strobe mode's 0x80 bit is copied through.
                                int strobeCtrl = 0x2610+clockDiv;
                                if ((state.strobeMode&0x80)!=0)
                                    strobeCtrl |= 0x80;
                                sendSensor22(out_,0x3046,(short)strobeCtrl);
                                sendSensor22(out_,0x3026,-641);
                                sendSensor22(out_,0x3158,-28672);
                                sendSensor22(out_,0x315e,0x804);
                            }
                        }
                        if (isXX9F002)
                        {
                            sendSensor22(out_,0x3046,(short)(0x400|0x200));
                            sendSensor22(out_,0x315e,4);
                            sendSensor22(out_,0x3026,-897);
                        }
                        }
		}
                // Polarity '+' is FPGA code 0 and anything else is 1.
                if (oldstate==null || state.triggerPolarity != oldstate.triggerPolarity)
                {
                    if (!opened)
                    {
                        sendSensor22(out_,0x104,1);
                        opened = true;
                    }
                    sendFPGA11(out_,DEV_FPGA_TRIGPOL, state.triggerPolarity=='+'?0:1, 0);
                }

                // The closing word starts at 0x10cc. Camera Link clears bits 12, 7 and 6, leaving
                // 0x0c, and the 1820 adds 0x10. Any mode other than free run adds 0x100, so a
                // triggered Camera Link 1820 gets 0x11c.
                int forcesensorconfigreg = (1<<12)|(1<<7)|(1<<6)|(1<<3)|(1<<2);
                if (isCamLink)
                {
                    forcesensorconfigreg = forcesensorconfigreg &~(1<<12) &~(1<<7) &~(1<<6);
                    if (isXX1820)
                            forcesensorconfigreg |= (1<<4);
                }
                if (state.videoMode != 0x63)
                    forcesensorconfigreg |= (1<<8);
                if (setall)
                    sendSensor22(out_,macram_addr,(short) forcesensorconfigreg);
                else
                if (opened)
                    sendSensor22(out_,0x104,0);
                } finally { if (out_ == null && notifee!=null) notifee.muiAction(this,macstr,"Video Restore"); }
		// The base class receives oldstate as it stands now, cleared to null after a page switch
		// or re-enable, so it too rewrites everything.
		return super.camUploadState(out_, state, oldstate);
	}
	/**
	 * Data-stream upload is not handled here and reports false.
	 */
	protected boolean camUploadDataStream(byte[] data)
		throws SerialControlException
	{
		return false;
	}
	/**
	 * Decodes a captured data stream with the same register logic as a port download and reports
	 * success.
	 */
	protected boolean camDownloadDataStream(byte[] data, CameraState state_)
		throws SerialControlException
	{
            camDownloadState(data,state_);
            return true;
	}
}
