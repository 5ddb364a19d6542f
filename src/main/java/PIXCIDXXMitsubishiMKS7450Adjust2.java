/*
 * Builds and runs a capture adjust panel for one of five camera submodels, keeping every setting
 * in an adjstate object that is shared with the superclass as captadjparms. That object is a copy
 * of the unit's saved state in PIXCIDXXMitsubishiMKS7450Parms.keeper when one exists, and a copy
 * is saved back there on dispose. Widget edits reach adjstate through muiAction and getMuiInput.
 * widgetsToCameraAndFormat then encodes adjstate into PRINC bits and two 16-bit clock counts
 * through ratecalc, and formatToCameraAndWidgets decodes those fields back into adjstate. The
 * constructor must create the widgets before initModelAndWidgets and getMuiInput use them.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

// Adjust panel for digital capture cards.
class PIXCIDXXMitsubishiMKS7450Adjust2 extends XCAPCaptureAdjustPanel
	implements MuiInputee
{

MuiNumInput ni_ydim;
MuiNumInput ni_linerate;
MuiNumInput ni_exposure;
MuiNumInput ni_camclock;
MuiListInput lst_triggerinput;
MuiListInput lst_vertinput;
MuiListInput lst_expcontrol;
/**
 * Submodel code, 9985 to 9989; any other value throws IllegalArgumentException in both the
 * constructor and initModelAndWidgets.
 */
int submodel;
/**
 * Same object as the superclass's captadjparms, so edits made here are seen by the superclass.
 */
PIXCIDXXMitsubishiMKS7450State adjstate = null;
/**
 * Outer tabs holding Capture and Preset; null until late in the constructor, which setMuiDisable
 * must allow for.
 */
MuiCard card;
/**
 * Inner tabs under Capture: Buf, Exp and Res.
 */
MuiCard card0;

public PIXCIDXXMitsubishiMKS7450Adjust2(MuiFrame parentframe, Kpxlib kpxlib,
			VideoImageObj kipobj, ImageVorkerVideo incvw,
			int inuopts, int ssmodel, String title)
{
    super(parentframe, kpxlib, kipobj, incvw, true, inuopts);
    submodel= ssmodel;

    // A saved state is reused only when bit 0 of inuopts is clear and this unit already has one;
    // it is cloned so that panel edits don't change the saved copy until dispose.
    if ((inuopts & 1) == 0 && PIXCIDXXMitsubishiMKS7450Parms.keeper.adjstate[getUnitID()] != null)
	{ captadjparms = adjstate = (PIXCIDXXMitsubishiMKS7450State)PIXCIDXXMitsubishiMKS7450Parms.keeper.adjstate[getUnitID()].clone(); }
     else captadjparms = adjstate = new PIXCIDXXMitsubishiMKS7450State();

    // Sets per-submodel ceilings; setMuiConstraints scales the line-rate ceiling by
    // camclock/maxcamclock, so both values must be set for every accepted submodel.
    switch(ssmodel)
	{ case 9985: adjstate.maxlinerate= 9430; adjstate.maxcamclock= 20; break;
	  case 9986: adjstate.maxlinerate= 3830; adjstate.maxcamclock= 20; break;
	  case 9987: adjstate.maxlinerate= 7630; adjstate.maxcamclock= 40; break;
	  case 9988: adjstate.maxlinerate= 2610; adjstate.maxcamclock= 20; break;
	  case 9989: adjstate.maxlinerate= 5200; adjstate.maxcamclock= 40; break;
	  default: throw new IllegalArgumentException();
	}

    MoiFrases muifrases= new MoiFrases(this.getClass());

    lst_triggerinput= new MuiListInput(this, new RefIntVar(adjstate.triginput), muifrases, "H Trigger Input", MuiStyle1.intWidth, true, 32);
    lst_triggerinput.addItem(muifrases, "None", 110);
    lst_triggerinput.addItem(muifrases, "Rising Edge", 43);
    lst_triggerinput.addItem(muifrases, "Falling Edge", 45);
    lst_triggerinput.fixVar();
    lst_triggerinput.setTip(muifrases, "In camera modes where initiation of each line exposure is controlled externally (to the camera), how each single exposure is to be initiated: periodically by the imaging board, by the rising edge of an H Valid signal, or the falling edge of an H Valid signal.");

    lst_vertinput= new MuiListInput(this, new RefIntVar(adjstate.vertinput), muifrases, "V Drive", MuiStyle1.intWidth, true, 32);
    lst_vertinput.addItem(muifrases, "Mastered", 109);
    lst_vertinput.addItem(muifrases, "Slaved", 115);
    lst_vertinput.fixVar();
    lst_vertinput.setTip(muifrases, "Whether each group of lines is captured as an image: periodically, or only when the Frame Valid signal is asserted.");

    // Pixel clock is bounded from 1.0 up to the submodel's maxcamclock, e.g. 40 for 9987.
    ni_camclock= new MuiNumInput(this, muifrases, "Pixel Clock", null, new RefDblVar(adjstate.camclock),
					new MoiConstraintDblFreq(1.0, adjstate.maxcamclock),
					new MoiStrDblFreq(102, 3, MuiStyle1.intWidth, 1048576, 1048576, 1048576),
					new MoiIncDecDbl(20.0), MuiStyle1.intWidth, -1069481952);
    ni_camclock.setTip(muifrases, "A faster pixel clock increases the line rate. A slower pixel clock increases the allowable exposure periods for longer integration and greater sensitivity.");


    ni_linerate= new MuiNumInput(this, muifrases, "Controlled Line Rate", null, new RefDblVar(adjstate.linerate),
					new MoiConstraintDblFreq(0.003, adjstate.maxlinerate),
					new MoiStrDblFreq(102, 3, MuiStyle1.intWidth, 786438, 262144, 262144),
					new MoiIncDecDbl(10.0), MuiStyle1.intWidth, -1069481952);
    ni_linerate.setTip(muifrases, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");


    // Image height accepts any positive int, 1 to 2147483647.
    ni_ydim= new MuiNumInput(this, muifrases, "Lines per Image", null, new RefIntVar(adjstate.ydim),
					new MoiConstraintLong(1L, 2147483647L),
					new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle1.intWidth, 4259872);
    ni_ydim.setTip(muifrases, "The number of consecutive camera lines that are collected and thus the height of the image.");

    initModelAndWidgets();


    // Reads the widget values into adjstate before setMuiDisable, which tests adjstate.triginput.
    getMuiInput(null);

    // Runs before card and card0 exist, which is why setMuiDisable checks them for null.
    setMuiDisable(camstate);

    MuiBoxN exposurebox= new MuiBoxN(muifrases, "Exposure & Rate", new GridBagLayout(), 3407872);
    AwtX.gridBagAdd(exposurebox, 0, -1, 1,1, GridBagConstraints.EAST, ni_linerate);
    AwtX.gridBagAdd(exposurebox, 0, -1, 1,1, GridBagConstraints.EAST, lst_triggerinput);
    AwtX.gridBagAdd(exposurebox, 0, -1, 1,1, GridBagConstraints.EAST, lst_vertinput);
    AwtX.gridBagAdd(exposurebox, 0, -1, 1,1, GridBagConstraints.EAST, ni_camclock);

    MuiBoxN resolutionbox= new MuiBoxN(muifrases, "Resolution", new GridBagLayout(), 3407872);
    AwtX.gridBagAdd(resolutionbox, 0, -1, 1,1, GridBagConstraints.EAST, ni_ydim);

    card0= new MuiCard(393216);
    card0.addCard(muifrases, "Buf", "Capt Buf", box_bufs);  
    card0.addCard(muifrases, "Exp", "Capt Exp", exposurebox);  
    card0.addCard(muifrases, "Res", "Capt Res", resolutionbox);  


    card= new MuiCard(1310720);
    card.addCard(muifrases, "Capt", new MuiBox1(muifrases, "Capture", new MuiBorderPanel(null, null, card0, null, box_live)));
    card.addCard(muifrases, "Preset", pan_saved);

    swingSetLayout(new BorderLayout());
    swingAdd("West", new MuiBox1((kipobj == null ? kpxlib.getBoardName() : kpxlib.modelName(kpxlib.getConfModel(kipobj.getUnitID()), true)), card));

    pack();
    setVisible(true);

    super.setHooks();
}   // constructor

/**
 * Saves a clone rather than adjstate itself, so the next panel opened for this unit starts from
 * these values without sharing the object.
 */
public void dispose()
	{ PIXCIDXXMitsubishiMKS7450Parms.keeper.adjstate[getUnitID()]= (PIXCIDXXMitsubishiMKS7450State)adjstate.clone();
	    super.dispose();
	}

public static int getAdjustPanelType()
	{ return TYPECAMERACUSTOM;
	}   // getAdjustPanelType


// Copy widget values into the adjust state.
void getMuiInput(Object src)
{
    // Each widget holds its value in a RefInt or RefDbl; the casts match the variable types given
    // when the widgets were built.
    adjstate.ydim= ((RefInt)ni_ydim.getTheVar()).get();
    adjstate.linerate= ((RefDbl)ni_linerate.getTheVar()).get();
    adjstate.camclock= ((RefDbl)ni_camclock.getTheVar()).get();
    adjstate.triginput= lst_triggerinput.getTheVar().get();
    adjstate.vertinput= lst_vertinput.getTheVar().get();

    super.getMuiInput(src);
}   // getMuiInput

void setMuiInput()
{
    ni_ydim.updateVar(adjstate.ydim);
    ni_linerate.updateVar(adjstate.linerate);
    lst_triggerinput.updateVar(adjstate.triginput);
    lst_vertinput.updateVar(adjstate.vertinput);
    ni_camclock.updateVar(adjstate.camclock);

    super.setMuiInput();
}   // setMuiInput


/**
 * Replaces the line-rate constraint with 250 to about 7518.8 for every submodel, and sets
 * pixperchanel, camclock and rnl per model; 9986 and 9987 differ only in camclock, 20 against 40.
 */
private void initModelAndWidgets()
{

    switch(submodel)
	{ case 9985:
		ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(250.0, 7518.796992481202));
		adjstate.pixperchanel= 2048;
		adjstate.camclock= 20;
		adjstate.rnl= 565;
		break;
	  case 9986:
		ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(250.0, 7518.796992481202));
		adjstate.pixperchanel= 5000;
		adjstate.camclock= 20;
		adjstate.rnl= 1341;
		break;
	  case 9987:
		ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(250.0, 7518.796992481202));
		adjstate.pixperchanel= 5000;
		adjstate.camclock= 40;
		adjstate.rnl= 1341;
		break;
	  case 9988:
		ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(250.0, 7518.796992481202));
		adjstate.pixperchanel= 7450;
		adjstate.camclock= 20;
		adjstate.rnl= 1916;
		break;
	  case 9989:
		ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(250.0, 7518.796992481202));
		adjstate.pixperchanel= 7450;
		adjstate.camclock= 40;
		adjstate.rnl= 1916;
		break;
	  default: throw new IllegalArgumentException();
	}
}   // initModelAndWidgets()


void setMuiDisable(CameraState incs, Kpxvidstate kpxvidstate)
{
    // Records the earlier active states so that the exposure tab is brought forward only when a
    // widget changes from inactive to active, not on every call.
    boolean wasnlra= ni_linerate.getActive();
    boolean wastriglnp= lst_triggerinput.getActive();

    // Line rate can be edited only while triginput is 110 ("None"), when the board produces
    // periodic exposure pulses; with an edge trigger the rate is set by the external signal.
    ni_linerate.setActive(adjstate.triginput == 110, 0);
    lst_triggerinput.setActive(true, 0);

    // Show the exposure card when one of its widgets becomes active.
    if (    (!wasnlra && ni_linerate.getActive()) ||
	    (!wastriglnp && lst_triggerinput.getActive()) )
	{ 
	  // Any IllegalArgumentException from setCard is caught and ignored, so the enable logic still
	  // reaches super.setMuiDisable.
	  try { if (card != null && card0 != null)
		{ card.setCard("Capt");
		  card0.setCard("Exp");
		}
	    }
	  catch (IllegalArgumentException iaexx)
		{
		}
	}
    super.setMuiDisable(incs, kpxvidstate);
}   // setMuiDisable

void setMuiConstraints(CameraState incs, Kpxvidstate kpxvidstate)
{
    // Scales the ceiling by clock ratio, e.g. 9987 has maxlinerate 7630 and maxcamclock 40, so
    // camclock 20 gives 7630*20/40 = 3815.
    double maxlinerate= (adjstate.camclock*adjstate.maxlinerate)/adjstate.maxcamclock;

    ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.003, maxlinerate));
    // Clamps the stored rate into range before super.setMuiConstraints runs.
    adjstate.linerate= Math.min(maxlinerate, Math.max(0.0003, adjstate.linerate));
    super.setMuiConstraints(incs, kpxvidstate);
}   // setConstraints


void formatToCameraAndWidgets(CameraState incs, Kpxvidstate kpxvidstate)
{   double camclockperiod= 4.0/(adjstate.camclock*1E06);
    // The mask reads the counts as unsigned 16-bit values, matching the (short) casts in ratecalc.
    int clks_XCR= kpxvidstate.xcdxxformat.exsync & 0xFFFF;
    int clks_XCR2= kpxvidstate.xcdxxformat.prin & 0xFFFF;
    // Bits 7–9 hold the power-of-two prescale that ratecalc writes.
    int exponent= (kpxvidstate.xcdxxformat.PRINC & 0x380) >> 7;

    // Example: exsync 500, prin 500, exponent 0 and camclock 20 give texp = tblank = 1e-4 s, so
    // exposure becomes 100 µs and linerate becomes 1/2e-4 = 5000.
    double texp= clks_XCR*camclockperiod*Math.pow(2,exponent);
    double tblank= clks_XCR2*camclockperiod*Math.pow(2, exponent);

    adjstate.exposure= texp*1000*1000;

    adjstate.linerate= 1/(texp+tblank);

    adjstate.expcontrol= 100;

    kpxvidstate.xcdxxformat.PRINC &= ~0x2000;
    framemode(kpxvidstate);

    // Bit 15 set decodes to 109 (Mastered) and clear to 115 (Slaved); this is the inverse of the
    // vertinput switch in widgetsToCameraAndFormat.
    switch(kpxvidstate.xcdxxformat.PRINC & 0x8000)
	{ case 0: adjstate.vertinput= 115; break;
	  case 0x8000: adjstate.vertinput= 109; break;
	}
    // Bit 0 clear decodes to None whatever bit 4 holds; with bit 0 set, bit 4 chooses Rising
    // (clear) or Falling (set).
    switch(kpxvidstate.xcdxxformat.PRINC & 0x11)
	{ case 0: case 0x10: adjstate.triginput= 110; break;
	  case 1: adjstate.triginput= 43; break;
	  case 0x11: adjstate.triginput= 45; break;
	}

    adjstate.ydim= kpxvidstate.vidres.y.datsamples;

    super.formatToCameraAndWidgets(incs, kpxvidstate);
}   // formatToCameraAndWidgets

void cameraToFormatAndWidgets(CameraState incs, Kpxvidstate kpxvidstate)
{
    super.cameraToFormatAndWidgets(incs, kpxvidstate);
}   // cameraToFormatAndWidgets

void widgetsToCameraAndFormat(CameraState cs, Kpxvidstate kpxvidstate, Object src)
{
    // PRINC is rebuilt from zero on each call so that no bits from earlier settings remain;
    // ratecalc must run after this, because it ORs the prescale into bits 7–9.
    kpxvidstate.xcdxxformat.PRINC= 0;
    kpxvidstate.xcdxxformat.EXSYNC= 0;

    kpxvidstate.xcdxxformat.PRINC |= (1<<1);
    kpxvidstate.xcdxxformat.PRINC |= (1<<2);
    kpxvidstate.xcdxxformat.PRINC |= (1<<3);
    kpxvidstate.xcdxxformat.PRINC |= (1<<6);
    kpxvidstate.xcdxxformat.PRINC |= (1<<11);
    kpxvidstate.xcdxxformat.PRINC |= (1<<12);
    kpxvidstate.xcdxxformat.PRINC |= (1<<15);
    kpxvidstate.xcdxxformat.PRINC &= ~(1<<14);

    kpxvidstate.xcdxxformat.EXSYNC |= (1<<4);

    // Truncates to int, so a clock of 20.7 is stored as 20.
    kpxvidstate.vidformat.as.pixelclkfreq[0]= (int)adjstate.camclock;
    kpxvidstate.vidformat.as.pixelclkfreq[1]= 1;
    kpxvidstate.vidformat.is.pixelclkfreq[0]= (int)adjstate.camclock;
    kpxvidstate.vidformat.is.pixelclkfreq[1]= 1;

    adjstate.expcontrol= 100;

    if (adjstate.expcontrol == 101)
	{ kpxvidstate.xcdxxformat.PRINC |= 1<<13; }

    if (src == ni_linerate && adjstate.expcontrol == 100)
	adjstate.exposure= (1000*1000)/adjstate.linerate/2.0;

    ratecalc(cs, kpxvidstate);
    framemode(kpxvidstate);

    switch(adjstate.triginput)
	{ case 110: kpxvidstate.xcdxxformat.PRINC &= ~(1<<0); break;
	  case 43: kpxvidstate.xcdxxformat.PRINC |= (1<<0); kpxvidstate.xcdxxformat.PRINC &= ~(1<<4); break;
	  case 45: kpxvidstate.xcdxxformat.PRINC |= (1<<0); kpxvidstate.xcdxxformat.PRINC |= (1<<4); break;
	}		
    switch(adjstate.vertinput)
	{ case 109:kpxvidstate.xcdxxformat.PRINC  |= (1<<15); break;
	  case 115:kpxvidstate.xcdxxformat.PRINC  &= ~(1<<15); break;
	}

    kpxvidstate.vidres.y.datsamples= adjstate.ydim;
    kpxvidstate.vidres.y.vidsamples= adjstate.ydim;

    super.widgetsToCameraAndFormat(cs, kpxvidstate, src);
}   // widgetsToCameraAndFormat

// Convert exposure and line rate into 16 bit clock counts with a shared power of two prescale.
private void ratecalc(CameraState cs, Kpxvidstate kpxvidstate)
{
    // With camclock 20, exposure 20000 µs gives rclks = 0.02/2e-7 = 100000, which is above 0xFFFF.
    // One halving gives 50000, so s = 1 and 1 is written into bits 7–9. Both counts are halved
    // together so that they keep the same prescale.
    kpxvidstate.xcdxxformat.prin= 0;
    kpxvidstate.xcdxxformat.exsync= 0;

    double camclockperiod= 4.0/(adjstate.camclock*1E06);
    double denval= adjstate.rnl/(adjstate.camclock*1E06);
    double texp= adjstate.exposure/1E06;
    double tblank=  1/adjstate.linerate - texp;

    double rclks= texp/camclockperiod;
    double r2clks= tblank/camclockperiod;

    int s;

	for (s= 0; s < 7; s++)
	    { if ((int)rclks > 0xFFFF || (int)r2clks > 0xFFFF)
		{ rclks /= 2; r2clks /= 2;}
	      else
		break;
	    }
	// s reaches 7 only when seven halvings were not enough; the counts are then clamped to 0xFFFF,
	// and 7 is the largest value the 3-bit field can hold.
	if (s >= 7)
	    { rclks= Math.min(rclks, 0xFFFF); r2clks= Math.min(r2clks, 0xFFFF); }

	// With an edge trigger the blanking count is ignored and set to its minimum.
	if (adjstate.triginput != 110)
	    r2clks= 1;

	// A negative tblank, from an exposure longer than the line period, or a very short exposure
	// both end up as 1 count.
	rclks= Math.max(1, rclks);
	r2clks= Math.max(1, r2clks);

	kpxvidstate.xcdxxformat.PRINC |= s << 7;
	kpxvidstate.xcdxxformat.exsync= (short)rclks;
	kpxvidstate.xcdxxformat.prin= (short)r2clks;
}   // ratecalc


/**
 * Leaves fieldperiodicity at 1 whatever PRINC bit 0 holds.
 */
private void framemode(Kpxvidstate kpxvidstate)
{
    kpxvidstate.vidformat.is.fieldperiodicity=1;

	if ((kpxvidstate.xcdxxformat.PRINC & 1) != 0)
	    kpxvidstate.vidformat.is.fieldperiodicity= 1;
}   // framemode


//------------------------------------------------------------------------------
public void muiAction(Object src, Object ss, Object extra)
{
    // Only input widgets update adjstate; other sources such as buttons go straight to muiAction1.
    if (src instanceof MuiInput)
	getMuiInput(src);

    super.muiAction1(src, ss);
}   // muiAction


}   // PIXCIDXXMitsubishiMKS7450Adjust2
