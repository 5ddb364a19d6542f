import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.io.OutputStream;

class SiliconVideo5642Control extends CameraControlRS232
{
	// Components

	MuiCard			card;
	MuiButton       btn_rawread, btn_rawwrite;
	MuiNumInput     ni_ID, ni_pixelClkFreq, ni_rawadrs, ni_rawdata;
	MuiListInput	lst_testpattern, lst_scanDirection;
	MuiNumInput		ni_aoiTop, ni_aoiLeft, ni_aoiWidth, ni_aoiHeight;
	MuiNumInput[]	ni_wbGain = new MuiNumInput[3];
	MuiOnInput      on_wbActive, on_wbAuto, on_wbManual, on_aoiLeftCenter, on_aoiTopCenter, on_autoReadReg, on_autoRiteReg;
	MuiPanel        panregs, panport;

	// Message strings

	String mesgBadChipVersion;

	// Other fields

	boolean			isSV5642 = false, isOV5642 = false;

/**
* Constructor
*/

public SiliconVideo5642Control(MuiInputee actor, SiliconVideo5642State myState, SerialControlParms parms, String name, String banner, SerialControl rs232, int opts)
{
	super(actor, myState, name, parms, 14399,
		"NotifyBeforeUpdate,SiliconVideoActivityStyle,NoHexLog,NoAsciiLog,YaI2cLog",
		rs232);
	this.rs232 = rs232;
	// The banner text decides the chip flags. Only isOV5642 is used below, to add the Regs tab.
	isSV5642 = (banner.indexOf("SV5642") >= 0);
	isOV5642 = (banner.indexOf("OV5642") >= 0);
	MoiFrases f = new MoiFrases(getClass());

// Message strings

	mesgBadChipVersion = f.error("Invalid sensor ID ({0}). Camera head connected?");

// ID field

	ni_ID = new MuiNumInput(this, f, "Sensor Version", null,
		new RefIntVar(myState.ID), null,
		new MoiStrLong(16),
		null, MuiStyle.intWidth, false, 11);
	ni_ID.setTip(f, "A sensor chip version ID code, of interest to Technical Support.");

// Pixel clock (frame rate)

	ni_pixelClkFreq = new MuiNumInput(this, f, "Pixel Clock", null,
		new RefDblVar(myState.pixelClkFreq),
		new MoiConstraintDblFreq(1.0, 100.0),
		new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
			1024*1024*3/2, 1024*1024, 1024*1024),
		new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
	ni_pixelClkFreq.setTip(f, "A faster pixel clock increases the frame rate, but with reduced image quality (fixed pattern noise)."
		+ " A slower pixel clock increases the allowable exposure periods for longer integration and greater sensitivity.");

// Registers only

	btn_rawread = new MuiButton(this, f, "Read Register", MuiStyle.intWidth, 32768);
	btn_rawwrite = new MuiButton(this, f, "Write Register", MuiStyle.intWidth, 32768);
	// The 16-bit address range matches the two address bytes sent by send1.
	ni_rawadrs = new MuiNumInput(this, f, "Register Adrs", null,
		new RefIntVar(0),
		new MoiConstraintLong(0L, 0x0000ffffL),
		new MoiStrLong(16, 0x0000ffffL, true),
		new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	ni_rawdata = new MuiNumInput(this, f, "Register Data", null,
		new RefIntVar(0),
		new MoiConstraintLong(0L, 255L),
		new MoiStrLong(16, 255L, true),
		new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
	on_autoReadReg = new MuiOnInput(this, new RefIntVar(myState.autoReadReg),
		-1, 1, f, "Auto Read upon Adrs Entry", true, true, 48);
	on_autoRiteReg = new MuiOnInput(this, new RefIntVar(myState.autoRiteReg),
		-1, 1, f, "Auto Write upon Data Entry", true, true, 48);

// Rest of the state variables

	lst_testpattern = new MuiListInput(this, new RefIntVar(myState.testpattern), f, "Test Data", MuiStyle.intWidth, true, 0);
	lst_testpattern.addItem(f, "Disabled", 0);
	lst_testpattern.addItem(f, "Enabled", 0x80);
	lst_testpattern.fixVar();
	lst_testpattern.setTip(f, "Set camera to generate a synthetic test image, instead of a real image."
		+ "  If the test image can be captured and displayed but real images are always black, check the exposure setting, the lens (iris) setting,"
		+ " and whether there is sufficient illumination.");

	lst_scanDirection = new MuiListInput(this, new RefIntVar(myState.scanDirection), f, "Scan Direction", MuiStyle.intWidth, true, 0);
	lst_scanDirection.addItem(f, "L-R/T-B", IntX.CC('R', 'T'));
	lst_scanDirection.addItem(f, "L-R/B-T", IntX.CC('R', 'B'));
	lst_scanDirection.fixVar();
	lst_scanDirection.setTip(f, "Change orientation of the captured image.  L-R/T-B is the normal default.");
	
	ni_aoiLeft = new MuiNumInput(this, f, "AOI Left", null,
		new RefIntVar(myState.aoiLeft),
		new MoiConstraintLongMod(0L, (myState.MAXWIDTH-myState.MINWIDTH), 1L),
		new MoiStrLong(10),
		new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);

	ni_aoiWidth = new MuiNumInput(this, f, "AOI Width", null,
		new RefIntVar(myState.aoiWidth),
		new MoiConstraintLongMod(myState.MINWIDTH, myState.MAXWIDTH, 1L),
		new MoiStrLong(10),
		new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);

	ni_aoiTop = new MuiNumInput(this, f, "AOI Top", null,
		new RefIntVar(myState.aoiTop),
		new MoiConstraintLongMod(0L, (myState.MAXHEIGHT-myState.MINHEIGHT), 1L),
		new MoiStrLong(10),
		new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);

	ni_aoiHeight = new MuiNumInput(this, f, "AOI Height", null,
		new RefIntVar(myState.aoiHeight),
		new MoiConstraintLongMod(myState.MINHEIGHT, myState.MAXHEIGHT, 1L),
		new MoiStrLong(10),
		new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);

	on_aoiLeftCenter = new MuiOnInput(this, new RefIntVar(myState.aoiLeftCenter),
		-1, 1, f, "Center Aoi L-R", "Center Aoi Width/Left", true, true, 48);
	on_aoiLeftCenter.setTip(f, "Whenever the AOI Width is set to less than maximum, automatically center the AOI within the camera's field of view.");
	on_aoiTopCenter = new MuiOnInput(this, new RefIntVar(myState.aoiTopCenter),
		-1, 1, f, "Aoi T-B", "Center Aoi Height/Top", true, true, 48);
	on_aoiTopCenter.setTip(f, "Whenever the AOI Height is set to less than maximum, automatically center the AOI within the camera's field of view.");

	for (int ic = 0; ic < 3; ++ic)
		{
		// Index order red, green, blue matches the register pairs 0x3400/01, 0x3402/03 and
		// 0x3404/05.
		String[] cols = { "Red", "Green", "Blue" };
		ni_wbGain[ic] = new MuiNumInput(this, f, cols[ic] + " WB Gain", null,
			new RefDblVar(myState.wbGain[ic]),
			new MoiConstraintDbl(MathX.gainToDBGain(1./1024), MathX.gainToDBGain(IntX.mask(12)/1024.0)),
			new MoiStrDbl(102, 1, MuiStyle.intWidth),
			new MoiIncDecDbl(1.0), MuiStyle.intWidth, -532611072);
		ni_wbGain[ic].setUnits(f, "dB");
		}

	on_wbActive = new MuiOnInput(this, new RefIntVar(myState.wbActive),
		-1, 1, f, "White Balance Enable", true, true, 48);
	on_wbAuto = new MuiOnInput(this, new RefIntVar(myState.wbAuto),
		-1, 1, f, "Auto White Balance", true, true, 48);
	on_wbManual = new MuiOnInput(this, new RefIntVar(myState.wbManual),
		-1, 1, f, "Set White Balance Gains", true, true, 48);
	btn_camCommand[0] = new CameraControlPanel.CamCommandButton(0, this, f, "Dnload Setting", "Download AWB Setting", 0, 64);

// Set constraints

	getMuiInput(myState, null);
	setStateConstraints(null, myState);

// Assemble the GUI

	panport = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panport, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
	AwtX.gridBagAdd(panport, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
	AwtX.gridBagAdd(panport, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_logging);

	MuiPanel potGain = new MuiPanel(new GridBagLayout());

	MuiPanel potWB = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(potWB, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, on_wbActive);
	AwtX.gridBagAdd(potWB, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, on_wbAuto);
	AwtX.gridBagAdd(potWB, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, on_wbManual);
	AwtX.gridBagAdd(potWB, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_wbGain[0]);
	AwtX.gridBagAdd(potWB, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_wbGain[1]);
	AwtX.gridBagAdd(potWB, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_wbGain[2]);
	AwtX.gridBagAdd(potWB, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, btn_camCommand[0]);

	MuiPanel potAOI = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(potAOI, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_scanDirection);
	AwtX.gridBagAdd(potAOI, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_aoiLeft);
	AwtX.gridBagAdd(potAOI, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_aoiTop);
	AwtX.gridBagAdd(potAOI, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_aoiWidth);
	AwtX.gridBagAdd(potAOI, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_aoiHeight);
	AwtX.gridBagAdd(potAOI, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST, on_aoiLeftCenter);
	AwtX.gridBagAdd(potAOI, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST, on_aoiTopCenter);

	MuiPanel potXT = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(potXT, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_pixelClkFreq);

	panregs = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panregs, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_rawadrs);
	AwtX.gridBagAdd(panregs, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_rawdata);
	AwtX.gridBagAdd(panregs, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_rawread, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(panregs, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_rawwrite);
	AwtX.gridBagAdd(panregs, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, on_autoReadReg, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(panregs, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, on_autoRiteReg);

	MuiPanel potMisc = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(potMisc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_testpattern);
	AwtX.gridBagAdd(potMisc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_ID);

	String[] tabs = { "Chan.", "Gain", "WB", "AOI", "Timing", "Misc" };
	card = new MuiCard(this, 589824);
	card.addCard(f, tabs[0], "CamChan", panport, "Communication");
	card.addCard(f, tabs[1], "CamGain", potGain, "Gain");
	card.addCard(f, tabs[2], "CamWB", potWB, "White Balance");
	card.addCard(f, tabs[3], "CamAOI", potAOI, "Area of Interest");
	card.addCard(f, tabs[4], "CamTiming", potXT, "Timing");
	card.addCard(f, tabs[5], "CamMisc", potMisc, "Miscellaneous");
	if (isOV5642)
		card.addCard(f, "Regs", "CamRegs", panregs, "Chip Registers");

	swingSetLayout(new BorderLayout());
	swingAdd("North", card);
	swingAdd("South", new MuiBox1(pan_status, 3407872));

// If not a headless application, show the GUI

    if (0 == (opts & NOSHOWANDTELL))
        showAndTell();
	}

/**
* Turn this visible (foreground).
*/

public void showAndTell()
{
// Set initial GUI state

	setMuiDisable(state);

// Open communications if possible

	openChannel();

// Jump over the "Chan" tab if we were able to open the port

	try
		{
		// If the tab switch throws IllegalArgumentException, the exception is ignored and start-up
		// continues on the current tab.
		if (isChannelOpenOrOffline())
    		if (card.getCurrentCardName().equals("Chan."))
        		card.setCard("Gain");
		}
	catch (IllegalArgumentException e) { }
	}

/**
* Collect the camera settings from each card in turn, until there are no more cards.
* @param str The string to receive the settings.
* @param args Auxiliary context data.
*/

protected void harvestCameraSettings(RefString str, Object[] args)
{
	Component[] components = { on_aoiLeftCenter, on_aoiTopCenter, panport, panregs };
	try
		{
		// The loop has no end test. It stops when getCardComponent throws IllegalArgumentException
		// past the last card.
		for (int i = 0; ; ++i)
			snapSettings(str, args, card.getCardComponent(i), components);
		}
	catch (IllegalArgumentException e) { }
	}

/**
* Compute the state of all user interface (MUI) widgets.
* Including on or off, enabled or disabled.
* @param state The camera state to use for this system state computation.
*/

protected void setMuiDisable(CameraState state)
{
	SiliconVideo5642State myState = (SiliconVideo5642State) state;

	boolean isport = isChannelOpenOrOffline();
	isChannelOpen();
	ni_ID.setActive(false, (isport) ? 3 : 0);
	lst_scanDirection.setActive(isport, 0);
	ni_pixelClkFreq.setActive(isport, 0);
	btn_rawread.setActive(isport, 0);
	btn_rawwrite.setActive(isport, 0);
	ni_rawdata.setActive(isport, 0);
	ni_rawadrs.setActive(isport, 0);
	on_autoReadReg.setActive(isport, 0);
	on_autoRiteReg.setActive(isport, 0);
	lst_testpattern.setActive(isport, 0);
	// Top is greyed out while centering is on, because setStateConstraints overwrites it.
	ni_aoiTop.setActive(isport && (myState.aoiTopCenter == 0), (isport) ? 4 : 0);
	ni_aoiWidth.setActive(isport, 0);
	// Left is greyed out while centering is on, for the same reason as Top.
	ni_aoiLeft.setActive(isport && (myState.aoiLeftCenter == 0), (isport) ? 4 : 0);
	ni_aoiHeight.setActive(isport, 0);
	on_aoiLeftCenter.setActive(isport, 0);
	on_aoiTopCenter.setActive(isport, 0);
	// The gain inputs are enabled only when white balance is on, auto is off and manual is set,
	// matching the upload condition in camUploadState.
	ni_wbGain[0].setActive(isport && (myState.wbActive != 0) && (myState.wbAuto == 0) && (myState.wbManual != 0), 0);
	ni_wbGain[1].setActive(isport && (myState.wbActive != 0) && (myState.wbAuto == 0) && (myState.wbManual != 0), 0);
	ni_wbGain[2].setActive(isport && (myState.wbActive != 0) && (myState.wbAuto == 0) && (myState.wbManual != 0), 0);
	on_wbManual.setActive(isport && (myState.wbActive != 0) && (myState.wbAuto == 0), 0);
	on_wbAuto.setActive(isport && (myState.wbActive != 0), 0);
	on_wbActive.setActive(isport, 0);
	btn_camCommand[0].setActive(isport && (myState.wbActive != 0), 0);
	super.setMuiDisable(myState);
}

/**
* Get the state of the user interface (MUI) widgets.
* @param arg2 Auxiliary context data passed to MUI.
* @param state The camera state object to receive UI parameters.
*/

protected void getMuiInput(CameraState state, Object arg2)
{
	SiliconVideo5642State myState = (SiliconVideo5642State) state;
	myState.ID = ((RefInt) ni_ID.getTheVar()).get();
	myState.autoReadReg = on_autoReadReg.getTheVar().get();
	myState.autoRiteReg = on_autoRiteReg.getTheVar().get();
	myState.testpattern = lst_testpattern.getTheVar().get();
	myState.scanDirection = lst_scanDirection.getTheVar().get();
	myState.pixelClkFreq = ((RefDbl) ni_pixelClkFreq.getTheVar()).get();
	myState.aoiLeft = ((RefInt) ni_aoiLeft.getTheVar()).get();
	myState.aoiWidth = ((RefInt) ni_aoiWidth.getTheVar()).get();
	myState.aoiTop = ((RefInt) ni_aoiTop.getTheVar()).get();
	myState.aoiHeight = ((RefInt) ni_aoiHeight.getTheVar()).get();
	myState.aoiLeftCenter = on_aoiLeftCenter.getTheVar().get();
	myState.aoiTopCenter = on_aoiTopCenter.getTheVar().get();
	myState.wbGain[0] = ((RefDbl) ni_wbGain[0].getTheVar()).get();
	myState.wbGain[1] = ((RefDbl) ni_wbGain[1].getTheVar()).get();
	myState.wbGain[2] = ((RefDbl) ni_wbGain[2].getTheVar()).get();
	myState.wbActive = on_wbActive.getTheVar().get();
	myState.wbAuto = on_wbAuto.getTheVar().get();
	myState.wbManual = on_wbManual.getTheVar().get();
	super.getMuiInput(state, arg2);
}

/**
* Set the user interface (MUI) widgets.
* @param state The camera state object that has UI parameters.
*/

protected void setMuiInput(CameraState state)
{
	SiliconVideo5642State myState = (SiliconVideo5642State) state;
	ni_ID.updateVar(myState.ID);
	ni_pixelClkFreq.updateVar(myState.pixelClkFreq);
	lst_testpattern.updateVar(myState.testpattern);
	lst_scanDirection.updateVar(myState.scanDirection);
	ni_aoiTop.updateVar(myState.aoiTop);
	ni_aoiWidth.updateVar(myState.aoiWidth);
	ni_aoiLeft.updateVar(myState.aoiLeft);
	ni_aoiHeight.updateVar(myState.aoiHeight);
	on_aoiLeftCenter.updateVar(myState.aoiLeftCenter);
	on_aoiTopCenter.updateVar(myState.aoiTopCenter);
	ni_wbGain[0].updateVar(myState.wbGain[0]);
	ni_wbGain[1].updateVar(myState.wbGain[1]);
	ni_wbGain[2].updateVar(myState.wbGain[2]);
	on_wbActive.updateVar(myState.wbActive);
	on_wbAuto.updateVar(myState.wbAuto);
	on_wbManual.updateVar(myState.wbManual);
	super.setMuiInput(state);
}

/**
* Housekeeper command for the camera.
* @param serial A serial port to use, null otherwise.
* @param state A working state to use because this call might be for a proposed set of parameters.
* @param cmd The command to be processed.
*/

protected int camCommand(OutputStream serial, CameraState state, int cmd)
	throws SerialControlException
{
	SiliconVideo5642State myState = (SiliconVideo5642State) state;
	// Command 0, behind the "Download AWB Setting" button, copies the sensor's current white
	// balance gains into the working state. serial is not used, and every command returns 0.
	if (cmd == 0)
		{
		myState.wbGain[0] = MathX.gainToDBGain(((query(0x3400) & 0x0f) << 8 | (query(0x3401) & 0xff))/1024.);
		myState.wbGain[1] = MathX.gainToDBGain(((query(0x3402) & 0x0f) << 8 | (query(0x3403) & 0xff))/1024.);
		myState.wbGain[2] = MathX.gainToDBGain(((query(0x3404) & 0x0f) << 8 | (query(0x3405) & 0xff))/1024.);
		}
	return 0;
	}

/**
* Set the constraints on this state.
* @param source The user interface component that changed.
*	If source is null, then set all components to be consistent.
* @param state The state that wants fixing.
*/

protected void setStateConstraints(Object source, CameraState state)
{
	SiliconVideo5642State myState = (SiliconVideo5642State) state;

// Constrain the state, in two passes.

	int modulox = 1, moduley = 1;
	// The first pass adjusts only the partner of the field the user edited, so the edited value is
	// kept. Raising AOI Top shrinks the height, and raising AOI Height moves the top up. The
	// second pass applies all four clamps, which catches anything still out of range. With a null
	// source, only the second pass clamps.
	for (int pass = 0; pass < 2; ++pass)
		{
		// Width and height never drop below MINWIDTH/MINHEIGHT or below the modulus.
		myState.aoiWidth = Math.max(myState.aoiWidth, Math.max(modulox, myState.MINWIDTH));
		myState.aoiHeight = Math.max(myState.aoiHeight, Math.max(moduley, myState.MINHEIGHT));
		if ((source == ni_aoiTop) || (pass > 0))
			if (myState.aoiTop + myState.aoiHeight > myState.MAXHEIGHT)
				myState.aoiHeight = myState.MAXHEIGHT - myState.aoiTop;
		if ((source == ni_aoiHeight) || (pass > 0))
			if (myState.aoiTop + myState.aoiHeight > myState.MAXHEIGHT)
				myState.aoiTop = myState.MAXHEIGHT - myState.aoiHeight;
		if ((source == ni_aoiLeft) || (pass > 0))
			if (myState.aoiLeft + myState.aoiWidth > myState.MAXWIDTH)
				myState.aoiWidth = myState.MAXWIDTH - myState.aoiLeft;
		if ((source == ni_aoiWidth) || (pass > 0))
			if (myState.aoiLeft + myState.aoiWidth > myState.MAXWIDTH)
				myState.aoiLeft = myState.MAXWIDTH - myState.aoiWidth;
		// With modulox and moduley both 1 this rounding leaves the sizes unchanged. A larger
		// modulus would round down to a multiple of it, but never below one modulus.
		myState.aoiWidth = Math.max(modulox, (myState.aoiWidth/modulox)*modulox);
		myState.aoiHeight = Math.max(moduley, (myState.aoiHeight/moduley)*moduley);  
		}

// Snap to center (crosshairs)

	if (myState.aoiLeftCenter != 0)
		{
		// Centering runs after the clamps and overrides any left edge the user entered. Rounding
		// down to a multiple of MODWIDTH keeps left+width within MAXWIDTH. For example, a spare
		// width of 1000 with a MODWIDTH of 8 gives 500, rounded to 496.
		myState.aoiLeft = (myState.MAXWIDTH - myState.aoiWidth)/2;
		myState.aoiLeft = myState.MODWIDTH*(myState.aoiLeft/myState.MODWIDTH);
		}
	if (myState.aoiTopCenter != 0)
		{
		// Same rule as the horizontal centering: the top is rounded down to a multiple of
		// MODHEIGHT, so top+height stays within MAXHEIGHT.
		myState.aoiTop = (myState.MAXHEIGHT - myState.aoiHeight)/2;
		myState.aoiTop = myState.MODHEIGHT*(myState.aoiTop/myState.MODHEIGHT);
		}

// If auto-wb set, then deactivate manual

	if (myState.wbAuto == 1)
		myState.wbManual = 0;

// Run the base constraints

	super.setStateConstraints(source, myState);
	}

/**
* Set the constraints for the user interface (MUI) widgets.
* @param source Action source.
* @param state The identity of the state object for these constraints.
*/

protected void setMuiConstraints(Object source, CameraState state)
{
	super.setMuiConstraints(source, (SiliconVideo5642State) state);
	}

/**
* Initialize the camera.
* @param serial A serial port to use for a software trigger command, null otherwise.
* @param power TRUE if we have to initialize the serial port.
*/

protected void camInit(OutputStream serial, boolean power)
	throws SerialControlException
{
	send(serial, 0x3017, (byte)0xff, (byte)0xff);
	send(serial, 0x3018, (byte)0xff, (byte)0xff);
	send(serial, 0x460c, (byte)0xff, (byte)0x22);
	send(serial, 0x4740, (byte)0xff, (byte)0x21);
	send(serial, 0x3012, (byte)0xff, (byte)0x05);
	send(serial, 0x3103, (byte)0xff, (byte)0x02);

	super.camInit(serial, power);
	}

/**
* Download the camera ID from the camera.
* @param cs The properties object to receive the camera ID.
*/

protected void camDownloadID(CameraState cs)
	throws SerialControlException
{
	SiliconVideo5642State myState = (SiliconVideo5642State) cs;

// Get sensor ID from the sensor (head).

	myState.ID = 0;
	try
		{
		myState.ID = (query(0x300a) << 8) | query(0x300b);
		// Both mismatch cases only post an error; the read ID is kept and the download continues.
		// A zero ID gets the message asking whether the head is connected.
		if (myState.ID != 0x5642)
			{
			if (myState.ID == 0)
				MuiSystem.theErrorLog.post(this, new SerialControlException(-15,
					errorMessage(mesgBadChipVersion, Integer.toString(myState.ID, 16))));
			else MuiSystem.theErrorLog.post(this, new SerialControlException(-15,
				errorMessage(SerialControlException.mesgBadResponse, "Chip Version", Integer.toString(myState.ID, 16))));
			}
		}
	catch (SerialControlException e)
		{
		// don't stop downloading ID on account of this error
	    }

// Finish with default

	super.camDownloadID(myState);
	}

/**
* Upload settings to the camera.
* @param serial A serial port to use for a software trigger command, null otherwise.
* @param state The properties object to use for this configuration.
* @param prev The previous state layout which may be null.
*/

protected int camUploadState(OutputStream serial, CameraState state, CameraState prev)
	throws SerialControlException
{
	SiliconVideo5642State ns = (SiliconVideo5642State) state;
	SiliconVideo5642State os = (SiliconVideo5642State) prev;

// If the pixel clock changed, then re-initialize the camera and set all registers below.

	if ((os != null) && (os.pixelClkFreq != ns.pixelClkFreq))
		{
		os = null;
		camInit(null, false);
		}

	// The list values 0 and 0x80 line up with the 0x80 mask, so only that bit of the register is
	// touched.
	if ((os == null) || (ns.testpattern != os.testpattern))
		send(serial, 0x503d, (byte)0x80, (byte)ns.testpattern);

	if ((os == null)
		|| (ns.scanDirection != os.scanDirection)
		|| (ns.aoiLeft != os.aoiLeft)
		|| (ns.aoiTop != os.aoiTop)
		|| (ns.aoiWidth != os.aoiWidth)
		|| (ns.aoiHeight != os.aoiHeight))
		{
        // Bit 0x20 is set for bottom-to-top and bit 0x40 for right-to-left. Register 0x3818 is
        // written with mask 0x60, so on the read-modify-write path only those two bits change.
        int mirmod = 0x80;
		// scanDirection packs the vertical letter ('T' or 'B') in the low byte and the horizontal
		// letter ('R' or 'L') in the high byte. camDownloadState builds the same layout from this
		// register.
		if ((ns.scanDirection & 0xff) == 'B')  mirmod |= 0x20;
		if ((ns.scanDirection >> 8) == 'L')  mirmod |= 0x40;
		send(serial, 0x3818, (byte)0x60, (byte)mirmod);
		// When mirrored horizontally, the start register takes the right edge of the AOI instead
		// of the left. For example, aoiLeft 100 and aoiWidth 640 give 100+640+436 = 1176 = 0x498,
		// sent as 0x04 and 0x98.
		if ((ns.scanDirection >> 8) == 'L')
			{
			// Each window register pair holds a 12-bit value. The high byte is masked to 0x0f, so
			// any sum above 4095 loses its upper bits.
			send(serial, 0x3800, (byte)0x0f, (byte)((ns.aoiLeft+ns.aoiWidth+436) >> 8));
			send(serial, 0x3801, (byte)0xff, (byte)((ns.aoiLeft+ns.aoiWidth+436) >> 0));
			}
		else
			{
			send(serial, 0x3800, (byte)0x0f, (byte)((ns.aoiLeft+436) >> 8));
			send(serial, 0x3801, (byte)0xff, (byte)((ns.aoiLeft+436) >> 0));
			}
		// Vertical start is aoiTop offset by 10, so aoiTop 0 is sent as 0x000a.
		send(serial, 0x3802, (byte)0x0f, (byte)((ns.aoiTop+10) >> 8));
		send(serial, 0x3803, (byte)0xff, (byte)((ns.aoiTop+10) >> 0));
		send(serial, 0x3804, (byte)0x0f, (byte)(ns.aoiWidth >> 8));
		send(serial, 0x3805, (byte)0xff, (byte)(ns.aoiWidth >> 0));
		send(serial, 0x3806, (byte)0x0f, (byte)(ns.aoiHeight >> 8));
		send(serial, 0x3807, (byte)0xff, (byte)(ns.aoiHeight >> 0));
		}
		
	if ((os == null)
		|| (ns.wbAuto != os.wbAuto)
		|| (ns.wbManual != os.wbManual)
		|| (ns.wbActive != os.wbActive)
		|| ((ns.wbGain[0] != os.wbGain[0]) || (ns.wbGain[1] != os.wbGain[1]) || (ns.wbGain[2] != os.wbGain[2])))
		{
		// Bit 0 of register 0x3406 is the inverse of wbAuto, and camDownloadState inverts it back.
		// Both sides assume wbAuto is 0 or 1.
		send(serial, 0x5001, (byte)0x01, (byte)ns.wbActive);
		send(serial, 0x3406, (byte)0x01, (byte)(ns.wbAuto^1));
		// The gain registers are written only under the same condition that enables the gain
		// inputs in setMuiDisable.
		if ((ns.wbAuto == 0) && (ns.wbManual != 0))
			{
			// Each gain is converted from dB to a linear gain scaled so that 1024 means 1.0, then
			// split into a 4-bit high part and an 8-bit low part. For example, a linear gain of
			// 1.5 gives 1536 = 0x600, sent as 0x06 and 0x00.
			send(serial, 0x3400, (byte)0x0f, (byte)(IntX.round(1024.*MathX.dBGainToGain(ns.wbGain[0])) >> 8));
			send(serial, 0x3401, (byte)0xff, (byte)(IntX.round(1024.*MathX.dBGainToGain(ns.wbGain[0])) >> 0));
			send(serial, 0x3402, (byte)0x0f, (byte)(IntX.round(1024.*MathX.dBGainToGain(ns.wbGain[1])) >> 8));
			send(serial, 0x3403, (byte)0xff, (byte)(IntX.round(1024.*MathX.dBGainToGain(ns.wbGain[1])) >> 0));
			send(serial, 0x3404, (byte)0x0f, (byte)(IntX.round(1024.*MathX.dBGainToGain(ns.wbGain[2])) >> 8));
			send(serial, 0x3405, (byte)0xff, (byte)(IntX.round(1024.*MathX.dBGainToGain(ns.wbGain[2])) >> 0));
			}
		}

// Finish with default

	return(super.camUploadState(serial, ns, os));
	}

/**
* Send command to the camera which is a (register, value) pair with optional bit mask.
* Retry upon failure with delays between.
* @param port The output port to use.
* @param adrs The register address to which to send.
* @param mask Bit mask of salient bits in the value byte.
* @param dat Data word to send.
*/

private void send(OutputStream port, int adrs, byte mask, byte dat)
	throws SerialControlException
{
	// Retries happen only on the ioctl path, where port is null; a failure writing to a stream is
	// rethrown at once. With retries = 2, a write is attempted up to three times, with a 10 sleep
	// between attempts.
	int ntries = state.retries;
	for (;;)
		{
		try
			{
			send1(port, adrs, mask, dat);
			return;
			}
		catch (SerialControlException e)
			{
			if ((port != null) || (ntries <= 0))
				throw new SerialControlException(e.code, errorMessage(e.getMessage(), ""));
			rs232.sleep(10);
			--ntries;
			}
		}
	}

/**
* Send command to the camera which is a (register, value) pair with optional bit mask.
* @param port The output port to use.
* @param adrs The register address to which to send.
* @param mask Bit mask of salient bits in the value byte.
* @param dat Data word to send.
*/

private void send1(OutputStream port, int adrs, byte mask, byte dat)
	throws SerialControlException
{
	if (port != null)
		try
			{
			// A stream record is four bytes: address high, address low, mask, data.
			// camUploadDataStream parses the same layout.
			port.write((byte)(adrs >> 8));
			port.write((byte)(adrs >> 0));
			port.write((byte)(mask >> 0));
			port.write((byte)(dat >> 0));
			}
		catch (IOException e)
			{ throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, e.getMessage(), "")); }
	else if (mask == 0xff)
		{
		byte[] ioctl = { dat };
		logIoctlWrite((short) adrs, ioctl);
		rs232.ioctlwrite(adrs, ioctl);
		}
	else
		{
		// Read-modify-write: only the bits set in mask take the new value, and the others keep
		// what the register held.
		byte[] ioctl = { 0 };
		rs232.ioctlread(adrs, ioctl);
		logIoctlRead((short) adrs, ioctl);
		ioctl[0] &= ~mask;
		ioctl[0] |= (dat & mask);
		logIoctlWrite((short) adrs, ioctl);
		rs232.ioctlwrite(adrs, ioctl);
		}
	}

/**
* Download camera settings without destroying the sensor version ID.
* @param state The state object to use for this configuration.
*/

protected void camDownloadState(CameraState state)
	throws SerialControlException
{
	SiliconVideo5642State myState = (SiliconVideo5642State) state;

// Get menu state from the sensor (head).

	myState.testpattern = query(0x503d) & 0x80;

	// Rebuilds scanDirection in the layout camUploadState decodes: the vertical letter in the low
	// byte, the horizontal letter in the high byte.
	int tem = query(0x3818);
	myState.scanDirection = (((tem & 0x20) != 0) ? 'B' : 'T')
		| (((tem & 0x40) != 0) ? 'L' : 'R') << 8;

	// Only bit 0 of the register counts.
	myState.wbActive = query(0x5001) & 1;
	myState.wbAuto = (query(0x3406)&1)^1;
	// Gain registers are read as 12-bit values, 4 high bits plus the low byte, divided by 1024, so
	// 0x400 reads as a gain of 1.0. camCommand uses the same decoding.
	myState.wbGain[0] = MathX.gainToDBGain(((query(0x3400) & 0x0f) << 8 | (query(0x3401) & 0xff))/1024.);
	myState.wbGain[1] = MathX.gainToDBGain(((query(0x3402) & 0x0f) << 8 | (query(0x3403) & 0xff))/1024.);
	myState.wbGain[2] = MathX.gainToDBGain(((query(0x3404) & 0x0f) << 8 | (query(0x3405) & 0xff))/1024.);

// Finish with default

	super.camDownloadState(myState);
	}

/**
* Query a register from the chip upon the serial line.
* The response will be a single hex byte.
* Retry upon failure with delays between.
* @param adrs The register address to read.
* @return The abbreviated response from the camera.
*/

private int query(int adrs)
	throws SerialControlException
{
	// Up to retries+1 attempts are made, with a 10 sleep between them. The last failure is
	// rethrown.
	int ntries = state.retries;
	for (;;)
		try { return(query1(adrs)); }
		catch (SerialControlException e)
			{
			if (ntries <= 0)
				throw new SerialControlException(e.code, errorMessage(e.getMessage(), "", ""));
			rs232.sleep(10);
			--ntries;
			}
	}

/**
* Query a register from the chip upon the serial line.
* The response will be a single byte.
* @param adrs The register address to read.
* @return The abbreviated response from the camera.
*/

private int query1(int adrs)
	throws SerialControlException
{
	byte[] ioctl = { 0 };
	rs232.ioctlread(adrs, ioctl);
	logIoctlRead((short) adrs, ioctl);
	// Masking with 0xff returns 0..255 rather than a sign-extended byte.
	return(ioctl[0] & 0xff);
	}

/**
* Send a data stream of 4-byte (address high, address low, mask, data) register records to the camera.
* @param buf Data to be sent.
* @return Always true.
*/

protected boolean camUploadDataStream(byte[] buf)
	throws SerialControlException
{
	// A trailing record shorter than four bytes is ignored, and an empty buffer sends nothing.
	// Every record goes through the ioctl path with retries.
	for (int i = 0; i + 3 < buf.length; i += 4)
		send(null,
			((buf[i+0] & 0xff) << 8) | (buf[i+1] & 0xff),
			(byte)(buf[i+2] & 0xff), (byte)(buf[i+3] & 0xff));
	return(true);
	}

/**
* Handle GUI actions in the implementing class.
* @param source The source of this action.
* @param arg1 GUI specific information.
* @param arg2 Other context data (as a hint).
*/

public void muiAction(Object source, Object arg1, Object arg2)
{
    SiliconVideo5642State myState = (SiliconVideo5642State) state;
    // Switching cards only refreshes which widgets are enabled.
    if (source == card)
		{
		setMuiDisable(myState);
		return;
		}

// Do manual register operations

	if ((source == btn_rawread)
		|| ((source == ni_rawadrs) && (myState.autoReadReg != 0)))
		{
		// The read value is shown in Register Data. A failure is posted to the error log rather
		// than thrown.
		try { ni_rawdata.updateVar(query(((RefInt) ni_rawadrs.getTheVar()).get())); }
		catch (SerialControlException e) { MuiSystem.theErrorLog.post(this, e); }
		return;
		}
	else if ((source == btn_rawwrite)
		|| ((source == ni_rawdata) && (myState.autoRiteReg != 0)))
		{
		// A raw write always uses the full mask and sends only the low byte of the data, which the
		// input constrains to 0..255.
		try { send(null, ((RefInt) ni_rawadrs.getTheVar()).get(), (byte)0xff, (byte)((RefInt) ni_rawdata.getTheVar()).get()); }
		catch (SerialControlException e) { MuiSystem.theErrorLog.post(this, e); }
		return;
		}
	else if ((source == ni_rawdata) || (source == ni_rawadrs))
		return;
		
// Use the default handler for the rest.

	else if (source instanceof MuiInput)
    	getMuiInput(source);

// Synchronous path

	super.muiAction1(source, arg1);
    }

/**
* Set state from the outside.
*/

public void setState(SiliconVideo5642State newState)
{
	// An equal state returns at once, without touching the camera or the widgets.
	if (state.equals(newState))
		return;

// Set the state directly

	newState.copy(newState, state);

// Perform outside limit constraints before UI update

	super.setCameraState(state);
	}

/**
* Get state from the outside.
*/

public SiliconVideo5642State getState()
	{ return((SiliconVideo5642State) state.clone()); }
}
