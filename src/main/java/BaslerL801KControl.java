/*
 * Builds a tabbed control panel for a line camera reached over a serial channel, and maps between
 * its widgets, a camera-specific state object and the camera's numbered registers. The constructor
 * creates inputs bound to state fields, lays them out on cards, copies the initial control values
 * into the state, and pops the panel up unless a flag suppresses it. getMuiInput copies widget
 * values into the state, and setStateConstraints and setMuiConstraints clamp them against the
 * limit arrays. setMuiInput pushes the state back into the widgets, and camUploadState and
 * camDownloadState move the state to and from registers. The limit arrays are shared state:
 * camDownloadID refills them from the camera, and both the constraint methods and the read-only
 * limit displays read them.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.OutputStream;

// **********************************************************************************************************************************
class BaslerL801KControl
   extends BaslerClass2Control
   {
// **********************************************************************************************************************************
// Components.

MuiCard			            card			;

/**
 * Two-sided holder built in the constructor. The false side is an empty panel and the true side is
 * the exposure and line period box. setMuiDisable selects the true side on every card except Port,
 * so the exposure controls are hidden while the communication card is showing.
 */
MuiFlip                     flp_panexp		;

/**
 * Gain and its three balance inputs, each bound to a double state field in dB. The range each one
 * accepts is replaced in setMuiConstraints by the matching limit array.
 */
MuiNumInput			        ni_gain			;
/**
 * Left/right gain balance; uploaded to the camera together with gain and the two odd/even balances
 * whenever any of the four changes.
 */
MuiNumInput			        ni_lrgainbal	;
/**
 * Left odd/even gain balance; shares the same upload block as gain.
 */
MuiNumInput			        ni_loegainbal	;
/**
 * Right odd/even gain balance; shares the same upload block as gain.
 */
MuiNumInput			        ni_roegainbal	;

/**
 * Offset input, whose accepted range depends on bit depth: the 8-bit or the 10-bit offset limits,
 * chosen by the low byte of the output mode.
 */
MuiNumInput			        ni_offset		;
/**
 * Left/right offset balance; its limits switch between the 8-bit and 10-bit arrays in the same way
 * as offset.
 */
MuiNumInput			        ni_lroffsetbal	;
/**
 * Left odd/even offset balance; limits follow the output mode's bit depth.
 */
MuiNumInput			        ni_loeoffsetbal	;
/**
 * Right odd/even offset balance; limits follow the output mode's bit depth.
 */
MuiNumInput			        ni_roeoffsetbal	;

/**
 * Exposure input, enabled only in the two programmable exposure modes. Its state value is the
 * camera register value divided by 1000.
 */
MuiNumInput			        ni_exposure		;
/**
 * Line period input, enabled only in the two free-run modes. Like exposure, it is stored as the
 * register value divided by 1000.
 */
MuiNumInput			        ni_period   	;

/**
 * AOI left edge, 0-based in the state; camUploadState adds 1 when writing it.
 */
MuiNumInput			        ni_aoiLeft		;
/**
 * AOI width. setStateConstraints keeps left plus width within 8160.
 */
MuiNumInput			        ni_aoiWidth		;

/**
 * Stamp thresholds, enabled only while the stamp list is On. Their accepted range is set per bit
 * depth.
 */
MuiNumInput			        ni_highlimit	;
/**
 * Low stamp limit; bounded by the 8-bit or the 10-bit low limit array depending on the output
 * mode.
 */
MuiNumInput			        ni_lowlimit		;

/**
 * List inputs whose chosen integer is written unchanged to a one-byte register.
 */
MuiListInput		        lst_testimage	;
MuiListInput		        lst_shading		;
MuiListInput		        lst_twolineave	;
MuiListInput		        lst_defectpixel	;
MuiListInput		        lst_darknoise	;
MuiListInput		        lst_stamp		;

/**
 * Exposure mode: holds a two-character IntX.CC code. The upload and download methods translate it
 * to and from the register value.
 */
MuiListInput 		        lst_expMode		;
/**
 * Output mode: holds a code whose low byte is the bit depth and whose high byte is the channel
 * count, for example 0x20A for 10 bits on 2 channels.
 */
MuiListInput		        lst_outputMode	;

// **********************************************************************************************************************************
// Camera Specific State.

float			            gaindope[]      = { -3f, 20f }; // dB.
/**
 * Balance limits as {min, max}. The defaults shown stay in force until camDownloadID overwrites
 * them with values read from the camera.
 */
float			            lrgainbaldope[] = { -1f, 1f }; // dB.
float			            loegainbaldope[] ={ -1f, 1f }; // dB.
float			            roegainbaldope[] ={ -1f, 1f }; // dB.

/**
 * Offset limits for each bit depth. setMuiConstraints picks one pair by testing whether the low
 * byte of outputMode equals 8.
 */
float			            offset8dope[]	= { -200, 200 }; // 8 bits.
float			            offset10dope[]	= { -800, 800 }; // 10 bits.

/**
 * Offset balance limits used while the output mode is 8 bits.
 */
float			            lroffsetbal8dope[]	= { -20, 20 }; // 8 bits.
float			            loeoffsetbal8dope[]	= { -20, 20 }; // 8 bits.
float			            roeoffsetbal8dope[]	= { -20, 20 }; // 8 bits.

/**
 * Offset balance limits used in the 10-bit modes. camDownloadID reads them after switching the
 * output register to its 10-bit code.
 */
float			            lroffsetbal10dope[]	= { -80, 80 }; // 10 bits.
float			            loeoffsetbal10dope[]= { -80, 80 }; // 10 bits.
float			            roeoffsetbal10dope[]= { -80, 80 }; // 10 bits.

/**
 * Exposure limits in state units (register value / 1000). Element 0 is the lower bound for both
 * exposure and period in the constraint methods. Element 1 bounds exposure only in camUploadState.
 */
float			            exposuredope[]	= { 50f / 1000000f, 838.8608f };
/**
 * Period limits. Element 1 is the upper bound for both exposure and period in the constraint
 * methods. Element 0 appears only in the limit display.
 */
float			            perioddope[]	= { 50f / 1000000f, 838.8608f };

/**
 * Three-element {min, max, increment} arrays, refreshed by camDownloadID and shown as slash-joined
 * text.
 */
int			                aoileftdope[]	= { 0, 8160, 0 }; //Min/Max/Inc
/**
 * Element 2 is the AOI increment. setStateConstraints rounds both left and width down to a
 * multiple of it, and setMuiConstraints uses it as the step. While it is 0, as by default,
 * rounding is skipped.
 */
int			                aoiwidthdope[]	= { 0, 8160, 0 }; //Min/Max/Inc

/**
 * Stamp threshold limits per bit depth as {min, max, increment}. Only min and max serve as bounds;
 * the increment is displayed.
 */
int			                highlimit8dope[]= { 0, 255, 1 }; //Min/Max/Inc
int			                highlimit10dope[]= { 0, 1023, 1 }; //Min/Max/Inc
int			                lowlimit8dope[]	= { 0, 255, 1 }; //Min/Max/Inc
int			                lowlimit10dope[]= { 0, 1023, 1 }; //Min/Max/Inc

// **********************************************************************************************************************************
// Limit displays.

MuiTextInput		        txt_gaindope	;
/**
 * Each of these read-only limit displays shows one limit array as text. setMuiInput writes the
 * text, for example "-3.0/20.0" for the default gain range. setMuiDisable passes false as the
 * first setActive argument for all of them.
 */
MuiTextInput		        txt_lrgainbaldope;
MuiTextInput		        txt_loegainbaldope;
MuiTextInput		        txt_roegainbaldope;

/**
 * Offset range displays for the 8-bit and 10-bit modes; both are shown at once, whatever the
 * current output mode.
 */
MuiTextInput		        txt_offset8dope	;
MuiTextInput		        txt_offset10dope;

/**
 * 8-bit offset balance limit displays.
 */
MuiTextInput		        txt_lroffsetbal8dope;
MuiTextInput		        txt_loeoffsetbal8dope;
MuiTextInput		        txt_roeoffsetbal8dope;

/**
 * 10-bit offset balance limit displays.
 */
MuiTextInput		        txt_lroffsetbal10dope;
MuiTextInput		        txt_loeoffsetbal10dope;
MuiTextInput		        txt_roeoffsetbal10dope;

/**
 * Exposure and line period limit displays, two values each.
 */
MuiTextInput		        txt_exposuredope	;
MuiTextInput		        txt_perioddope		;

/**
 * AOI limit displays, three values each, including the increment.
 */
MuiTextInput		        txt_aoileftdope	;
MuiTextInput		        txt_aoiwidthdope;

/**
 * Stamp threshold limit displays for both bit depths, three values each.
 */
MuiTextInput		        txt_highlimit8dope;
MuiTextInput		        txt_highlimit10dope;
MuiTextInput		        txt_lowlimit8dope;
MuiTextInput		        txt_lowlimit10dope;

// **********************************************************************************************************************************
// Constructor.

public BaslerL801KControl(
   MuiInputee                   inputee         ,
   BaslerL801KState             state           ,
   SerialControlParms           parms           ,
   String 			            fn_prefix       ,
   String 			            title           ,
   SerialControl                rs232           ,
   int                          flags
   )
   {
   // Must come first. It supplies the inherited members used below, such as the command buttons,
   // the serial parameter picker, the info fields and the status panel.
   super(inputee, state, parms, fn_prefix, title, rs232);

// **********************************************************************************************************************************
//    Components.

   MoiFrases                    frases = new MoiFrases(getClass());
   // tip_id goes on the limit displays. tip_mode goes on every user control. Both are joined to
   // tip_manual with two spaces.
   String                       tip_id  = "Identification, as reported by the camera.";
   String                       tip_status  = "Status, as reported by the camera.";
   String                       tip_manual  = "See the Basler camera's manual for more information.";
   String                       tip_mode = "Adjustment of the camera's operating mode.";


//    Transport Mode ************************************************************************************************************************

   lst_outputMode		            = new MuiListInput(this, new RefIntVar(state.outputMode), frases,
                                                   "Output Mode", MuiStyle.intWidth, true, 0);
   // Each output code maps to a register value in camUploadState and back in camDownloadState:
   // 0x108 to 0, 0x10A to 2, 0x208 to 1, 0x20A to 3.
   lst_outputMode.addItem(frases, "8 Bit 1 Chan."	, 0x108);
   lst_outputMode.addItem(frases, "10 Bit 1 Chan."	, 0x10A);
   lst_outputMode.addItem(frases, "8 Bit 2 Chan."	, 0x208);
   lst_outputMode.addItem(frases, "10 Bit 2 Chan."	, 0x20A);
   lst_outputMode.fixVar();
   // The same two-part tooltip is reused on every control in this panel.
   lst_outputMode.setTip(frases, tip_mode + "  " + (tip_manual));

   // Exposure Mode *****************************************************************************************************************

   lst_expMode		            = new MuiListInput(this, new RefIntVar(state.expMode), frases,
                                                   "Exposure Mode", MuiStyle.intWidth, true, 0);
   // Register codes sent by camUploadState: pf 0, ef 2, lx 4, px 5, ex 6. setMuiDisable enables
   // exposure only for pf and px, and period only for pf and ef.
   lst_expMode.addItem(frases, "Free Run Prog.", IntX.CC('p','f'));
   lst_expMode.addItem(frases, "Free Run Edge", IntX.CC('e','f'));
   lst_expMode.addItem(frases, "EXSYNC Level", IntX.CC('l','x'));
   lst_expMode.addItem(frases, "EXSYNC Prog.", IntX.CC('p','x'));
   lst_expMode.addItem(frases, "EXSYNC Edge", IntX.CC('e','x'));
   lst_expMode.fixVar();
   lst_expMode.setTip(frases, tip_mode + "  " + (tip_manual));

   // Gain Controls *****************************************************************************************************************

   ni_gain			    		   = new MuiNumInput(this, frases, "Gain", null,
                                  new RefDblVar(state.gain),
                                      new MoiConstraintDbl(-3.0f, 20f,
                                          'i', 1024),
			                      new MoiStrDbl
				                      ('f', 1, MuiStyle.intWidth),
			                      new MoiIncDecDbl(0.1),
                                                   MuiStyle.intWidth, -732889088);
   // The -3 to 20 range given at construction matches the gaindope defaults. setMuiConstraints
   // later replaces it with whatever gaindope holds after camDownloadID.
   ni_gain.setUnits(frases,"dB");
   ni_gain.setTip(frases, tip_mode + "  " + (tip_manual));

   // All three gain balances start at a ±1 range with a 0.1 step, the same as their limit array
   // defaults.
   ni_lrgainbal	    	          = new MuiNumInput(this, frases, "Left/Right Gain Balance", null,
                                 new RefDblVar(state.lrgainbal),
                                    new MoiConstraintDbl(-1.0f, 1f,
                                        'i', 1024),
		                              new MoiStrDbl
				                        ('f', 1, MuiStyle.intWidth),
		  						  new MoiIncDecDbl(0.1), MuiStyle.intWidth,
		  						  -732889088);

   ni_loegainbal	    		   = new MuiNumInput(this, frases, "Left Odd/Even Gain Balance", null,
                                 new RefDblVar(state.loegainbal),
                                    new MoiConstraintDbl(-1.0f, 1f,
                                        'i', 1024),
		                              new MoiStrDbl
				                        ('f', 1, MuiStyle.intWidth),
		  						  new MoiIncDecDbl(0.1), MuiStyle.intWidth,
		  						  -732889088);

   ni_roegainbal	    	       = new MuiNumInput(this, frases, "Right Odd/Even Gain Balance", null,
                                 new RefDblVar(state.roegainbal),
                                    new MoiConstraintDbl(-1.0f, 1f,
                                        'i', 1024),
		                              new MoiStrDbl
				                        ('f', 1, MuiStyle.intWidth),
		  						  new MoiIncDecDbl(0.1), MuiStyle.intWidth,
		  						  -732889088);

   // The balances share gain's dB unit because camUploadState sends them the same way, as 4-byte
   // float bits.
   ni_lrgainbal.setUnits(frases, "dB");
   ni_loegainbal.setUnits(frases, "dB");
   ni_roegainbal.setUnits(frases, "dB");
   ni_lrgainbal.setTip(frases, tip_mode + "  " + (tip_manual));
   ni_loegainbal.setTip(frases, tip_mode + "  " + (tip_manual));
   ni_roegainbal.setTip(frases, tip_mode + "  " + (tip_manual));

   // Offset ************************************************************************************************************************

   ni_offset	     	 	       = new MuiNumInput(this, frases, "Offset", null,
                                 new RefDblVar(state.offset),
                                    new MoiConstraintDbl(-200.0f, 200f,
                                        'i', 1024),
		                              new MoiStrDbl
				                        ('f', 1, MuiStyle.intWidth),
			                        new MoiIncDecDbl(1.0f),
                                                   MuiStyle.intWidth, -732889088);

   // The ±200 range built here equals the 8-bit offset defaults. In a 10-bit mode
   // setMuiConstraints widens it to offset10dope, ±800 by default.
   ni_offset.setTip(frases, tip_mode + "  " + (tip_manual));

   // Offset balances start at the 8-bit default of ±20 with a step of 1. setMuiConstraints
   // switches them to the 10-bit arrays when the output mode calls for it.
   ni_lroffsetbal	     	       = new MuiNumInput(this, frases, "Left/Right Offset Balance", null,
                                 new RefDblVar(state.lroffsetbal),
                                    new MoiConstraintDbl(-20f, 20f,
                                        'i', 1024),
		                              new MoiStrDbl
				                        ('f', 1, MuiStyle.intWidth),
		  						  new MoiIncDecDbl(1.0), MuiStyle.intWidth,
		  						  -1069481984);
   ni_loeoffsetbal	              = new MuiNumInput(this, frases, "Left Odd/Even Offset Balance", null,
                                 new RefDblVar(state.loeoffsetbal),
                                    new MoiConstraintDbl(-20f, 20f,
                                        'i', 1024),
		                              new MoiStrDbl
				                        ('f', 1, MuiStyle.intWidth),
		  						  new MoiIncDecDbl(1.0), MuiStyle.intWidth,
		  						  -1069481984);
   ni_roeoffsetbal	              = new MuiNumInput(this, frases, "Right Odd/Even Offset Balance", null,
                                 new RefDblVar(state.roeoffsetbal),
                                    new MoiConstraintDbl(-20f, 20f,
                                        'i', 1024),
		                              new MoiStrDbl
				                        ('f', 1, MuiStyle.intWidth),
		  						  new MoiIncDecDbl(1.0), MuiStyle.intWidth,
		  						  -1069481984);

   // The offset balances carry no units label, unlike the gain balances.
   ni_lroffsetbal.setTip(frases, tip_mode + "  " + (tip_manual));
   ni_loeoffsetbal.setTip(frases, tip_mode + "  " + (tip_manual));
   ni_roeoffsetbal.setTip(frases, tip_mode + "  " + (tip_manual));

   // Shading Correct Mode **********************************************************************************************************

   lst_shading			       = new MuiListInput(this, new RefIntVar(state.shading), frases,
                                                   "Shading Correction", MuiStyle.intWidth, true, 0);
   // Values 0 to 3 go unchanged to the shading register by camUploadState, and are read back
   // unchanged by camDownloadState.
   lst_shading		   .addItem(frases,"Off"		    , 0);
   lst_shading		     	    .addItem(frases,"DSNU"		, 1);
   lst_shading		     		    .addItem(frases,"PRNU"		, 2);
   lst_shading		     		    .addItem(frases,"DSNU+PRNU"	, 3);
   lst_shading.fixVar();
   lst_shading.setTip(frases, tip_mode + "  " + (tip_manual));


   // Two Line Averaging ************************************************************************************************************

   lst_twolineave				= new MuiListInput(this, new RefIntVar(state.twolineave), frases,
                                                   "Two Line Averaging", MuiStyle.intWidth, true, 0);
   // Off/On as 0/1, written to the two-line averaging register unchanged.
   lst_twolineave		    	    .addItem(frases,"Off"		    , 0);
   lst_twolineave		        	.addItem(frases,"On"		, 1);
   lst_twolineave.fixVar();
   lst_twolineave.setTip(frases, tip_mode + "  " + (tip_manual));

   // Dark Noise Cancellation *******************************************************************************************************

   lst_darknoise				= new MuiListInput(this, new RefIntVar(state.darknoise), frases,
                                                   "Dark Noise Cancellation", MuiStyle.intWidth, true, 0);
   // Off/On as 0/1 for the dark noise register.
   lst_darknoise		    	    .addItem(frases,"Off"		, 0);
   lst_darknoise		        	.addItem(frases,"On"		, 1);
   lst_darknoise.fixVar();
   lst_darknoise.setTip(frases, tip_mode + "  " + (tip_manual));

   // Defective Pixel Correction ****************************************************************************************************

   lst_defectpixel				= new MuiListInput(this, new RefIntVar(state.defectpixel), frases,
                                                   "Defective Pixel Correction", MuiStyle.intWidth, true, 0);
   // Off/On as 0/1 for the defective pixel register.
   lst_defectpixel		    	    .addItem(frases,"Off"		, 0);
   lst_defectpixel		        	.addItem(frases,"On"		, 1);
   lst_defectpixel.fixVar();
   lst_defectpixel.setTip(frases, tip_mode + "  " + (tip_manual));

   // Test Image ********************************************************************************************************************

   lst_testimage			    	= new MuiListInput(this, new RefIntVar(state.testimage), frases,
                                                   "Test Image" , MuiStyle.intWidth, true, 0);
   // Test image choices 0 to 4, passed straight to the test image register.
   lst_testimage		    	    .addItem(frases,"Off"		    , 0);
   lst_testimage		        	.addItem(frases,"Fixed Gradient"	, 1);
   lst_testimage		        	.addItem(frases,"Moving Gradient"	, 2);
   lst_testimage		        	.addItem(frases,"Uniform Black"	, 3);
   lst_testimage		        	.addItem(frases,"Uniform Grey"	, 4);
   lst_testimage.fixVar();
   lst_testimage.setTip(frases, tip_mode + "  " + (tip_manual));

   // Exposure **********************************************************************************************************************

   ni_exposure		    	  	   = new MuiNumInput(this, frases, "Exposure", null,
                                  new RefDblVar(state.exposure),
                                      new MoiConstraintDblTime(0.01, 100, 'i', 4096),
		                              new MoiStrDblTime
				                        ('f', 3, MuiStyle.intWidth, 7, 2, 2),
			                        new MoiIncDecDbl(1.0f),
                                                   MuiStyle.intWidth, -732889088);

   // The 0.01 to 100 range given at construction is replaced in setMuiConstraints by
   // exposuredope[0] to perioddope[1].
   ni_exposure.setTip(frases, tip_mode + "  " + (tip_manual));

   // Transfer Period ******************************************************************************************************

   ni_period		    	  	   = new MuiNumInput(this, frases, "Line Period", null,
                                 new RefDblVar(state.period),
                                      new MoiConstraintDblTime(0.01, 100, 'i', 4096),
		                              new MoiStrDblTime
				                        ('f', 3, MuiStyle.intWidth, 131079, 2, 2),
			                        new MoiIncDecDbl(1.0f),
                                                   MuiStyle.intWidth, -732889088);

   // Shares its bounds with exposure once setMuiConstraints runs. setStateConstraints then keeps
   // the period at least 0.01 above the exposure.
   ni_period.setTip(frases, tip_mode + "  " + (tip_manual));

   // Technical Specifications ******************************************************************************************************

   txt_gaindope				= new MuiTextInput(this, frases, "Gain Dope", null, new RefStringVar(""),MuiStyle.intWidth, false, 3);
   // Each display starts bound to an empty string and is non-editable. setMuiInput fills in the
   // text from the arrays.
   txt_lrgainbaldope			= new MuiTextInput(this, frases, "L/R Gain Bal. Dope", null, new RefStringVar(""),MuiStyle.intWidth, false, 3);
   txt_loegainbaldope			= new MuiTextInput(this, frases, "Left O/E Gain Bal. Dope", null, new RefStringVar(""),MuiStyle.intWidth, false, 3);
   txt_roegainbaldope			= new MuiTextInput(this, frases, "Right O/E Gain Bal. Dope", null, new RefStringVar(""),MuiStyle.intWidth, false, 3);
   txt_offset8dope			= new MuiTextInput(this, frases, "8 Bit Offset Dope", null, new RefStringVar(""),MuiStyle.intWidth, false, 3);
   txt_offset10dope			= new MuiTextInput(this, frases, "10 Bit Offset Dope", null, new RefStringVar(""),MuiStyle.intWidth, false, 3);
   txt_lroffsetbal8dope		= new MuiTextInput(this, frases, "8 Bit Left/Right Offset Bal. Dope", null, new RefStringVar(""),MuiStyle.intWidth, false, 3);
   txt_loeoffsetbal8dope		= new MuiTextInput(this, frases, "8 Bit Left Odd/Even Offset Bal. Dope", null, new RefStringVar(""),MuiStyle.intWidth, false, 3);
   txt_roeoffsetbal8dope	   = new MuiTextInput(this, frases, "8 Bit Right Odd/Even Offset Bal. Dope", null, new RefStringVar(""),MuiStyle.intWidth, false, 3);
   txt_lroffsetbal10dope	      = new MuiTextInput(this, frases, "10 Bit Left/Right Offset Bal. Dope", null, new RefStringVar(""),MuiStyle.intWidth, false, 3);
   txt_loeoffsetbal10dope	   = new MuiTextInput(this, frases, "10 Bit Left Odd/Even Offset Bal. Dope", null, new RefStringVar(""),MuiStyle.intWidth, false, 3);
   txt_roeoffsetbal10dope	   = new MuiTextInput(this, frases, "10 Bit Right Odd/Even Offset Bal. Dope", null, new RefStringVar(""),MuiStyle.intWidth, false, 3);
   txt_exposuredope			= new MuiTextInput(this, frases, "Exposure Dope", null, new RefStringVar(""),MuiStyle.intWidth, false, 3);
   txt_perioddope				= new MuiTextInput(this, frases, "Line Period Dope", null, new RefStringVar(""),MuiStyle.intWidth, false, 3);
   txt_aoileftdope			= new MuiTextInput(this, frases, "Aoi Left Dope", null, new RefStringVar(""),MuiStyle.intWidth, false, 3);
   txt_aoiwidthdope			= new MuiTextInput(this, frases, "Aoi Width Dope", null, new RefStringVar(""),MuiStyle.intWidth, false, 3);
   txt_lowlimit8dope			= new MuiTextInput(this, frases, "8 Bit Stamp Low Limit Dope", null, new RefStringVar(""),MuiStyle.intWidth, false, 3);
   txt_lowlimit10dope		= new MuiTextInput(this, frases, "10 Bit Stamp Low Limit Dope", null, new RefStringVar(""),MuiStyle.intWidth, false, 3);
   txt_highlimit8dope		= new MuiTextInput(this, frases, "8 Bit Stamp High Threshold Dope", null, new RefStringVar(""),MuiStyle.intWidth, false, 3);
   txt_highlimit10dope		= new MuiTextInput(this, frases, "10 Bit Stamp High Threshold Dope", null, new RefStringVar(""),MuiStyle.intWidth, false, 3);

   // The "min/max/inc" label marks the displays whose arrays have a third element.
   txt_gaindope.setUnits(frases, "min/max");
   txt_lrgainbaldope.setUnits(frases, "min/max");
   txt_loegainbaldope.setUnits(frases, "min/max");
   txt_roegainbaldope.setUnits(frases, "min/max");
   txt_offset8dope.setUnits(frases, "min/max");
   txt_offset10dope.setUnits(frases, "min/max");
   txt_lroffsetbal8dope.setUnits(frases, "min/max");
   txt_loeoffsetbal8dope.setUnits(frases, "min/max");
   txt_roeoffsetbal8dope.setUnits(frases, "min/max");
   txt_lroffsetbal10dope.setUnits(frases, "min/max");
   txt_loeoffsetbal10dope.setUnits(frases, "min/max");
   txt_roeoffsetbal10dope.setUnits(frases,"min/max");
   txt_exposuredope.setUnits(frases, "min/max");
   txt_perioddope.setUnits(frases,   "min/max");
   txt_aoileftdope.setUnits(frases, "min/max/inc");
   txt_aoiwidthdope.setUnits(frases, "min/max/inc");
   txt_highlimit8dope.setUnits(frases, "min/max/inc");
   txt_highlimit10dope.setUnits(frases, "min/max/inc");
   txt_lowlimit8dope.setUnits(frases, "min/max/inc");
   txt_lowlimit10dope.setUnits(frases, "min/max/inc");

   // Limit displays use the identification tip rather than the mode tip, since they show values
   // read from the camera.
   txt_gaindope.setTip(frases, tip_id + "  " + (tip_manual));
   txt_lrgainbaldope.setTip(frases, tip_id + "  " + (tip_manual));
   txt_loegainbaldope.setTip(frases, tip_id + "  " + (tip_manual));
   txt_roegainbaldope.setTip(frases, tip_id + "  " + (tip_manual));
   txt_offset8dope.setTip(frases, tip_id + "  " + (tip_manual));
   txt_offset10dope.setTip(frases, tip_id + "  " + (tip_manual));
   txt_lroffsetbal8dope.setTip(frases, tip_id + "  " + (tip_manual));
   txt_loeoffsetbal8dope.setTip(frases, tip_id + "  " + (tip_manual));
   txt_roeoffsetbal8dope.setTip(frases, tip_id + "  " + (tip_manual));
   txt_lroffsetbal10dope.setTip(frases, tip_id + "  " + (tip_manual));
   txt_loeoffsetbal10dope.setTip(frases, tip_id + "  " + (tip_manual));
   txt_roeoffsetbal10dope.setTip(frases, tip_id + "  " + (tip_manual));
   txt_exposuredope.setTip(frases, tip_id + "  " + (tip_manual));
   txt_perioddope.setTip(frases, tip_id + "  " + (tip_manual));
   txt_aoileftdope.setTip(frases, tip_id + "  " + (tip_manual));
   txt_aoiwidthdope.setTip(frases, tip_id + "  " + (tip_manual));
   txt_lowlimit8dope.setTip(frases, tip_id + "  " + (tip_manual));
   txt_lowlimit10dope.setTip(frases, tip_id + "  " + (tip_manual));
   txt_highlimit8dope.setTip(frases, tip_id + "  " + (tip_manual));
   txt_highlimit10dope.setTip(frases, tip_id + "  " + (tip_manual));

   // Camera Commands ***************************************************************************************************************

   btn_camCommand[0]				= new CamCommandButton(0, this, frases, "Generate DSNU Correction Values", 0, 32832);
   // Slots 0 to 2 of the inherited btn_camCommand array. camCommand writes a command index as one
   // byte to register 8449.
   btn_camCommand[1]				= new CamCommandButton(1, this, frases, "Generate PRNU Correction Values w/out DSNU", 0, 32832);
   btn_camCommand[2]				= new CamCommandButton(2, this, frases, "Generate PRNU Correction Values w. DSNU", 0, 32832);

   // setMuiDisable enables these buttons only when the channel is open or the panel is offline.
   btn_camCommand[0].setTip(frases, tip_mode + "  " + (tip_manual));
   btn_camCommand[1].setTip(frases, tip_mode + "  " + (tip_manual));
   btn_camCommand[2].setTip(frases, tip_mode + "  " + (tip_manual));

   // AOI (Area of Interest) ********************************************************************************************************

   ni_aoiWidth = new MuiNumInput(this, frases, "AOI Width", null, new RefIntVar(state.aoiWidth),
                                 new MoiConstraintLongMod(0, 8160, 2),
                                 new MoiStrLong(10), new MoiIncDecLong(2),
                                 MuiStyle.intWidth, -1069481984);
   // Width starts at 0 to 8160 in steps of 2. setMuiConstraints later uses aoiwidthdope[2] as the
   // step and minimum.
   ni_aoiWidth.setTip(frases, tip_mode + "  " + (tip_manual));
   // The left edge can reach 8158, which leaves room for one 2-pixel step of width.
   // setMuiConstraints replaces the 2 with the camera's increment.
   ni_aoiLeft = new MuiNumInput(this, frases, "AOI Left", null, new RefIntVar(state.aoiLeft),
                                new MoiConstraintLongMod(0, 8160 - 2, 2),
                                new MoiStrLong(10), new MoiIncDecLong(2),
                                MuiStyle.intWidth, -1069481984);
   ni_aoiLeft.setTip(frases, tip_mode + "  " + (tip_manual));


   // When the stamp is Off (0), setMuiDisable disables both threshold inputs.
   lst_stamp				= new MuiListInput(this, new RefIntVar(state.stamp), frases,
                                                   "Data Stamp", MuiStyle.intWidth, true, 0);
   lst_stamp		    	    .addItem(frases,"Off"		    , 0);
   lst_stamp		        	.addItem(frases,"On"		, 1);
   lst_stamp.fixVar();
   lst_stamp.setTip(frases, tip_mode + "  " + (tip_manual));

   // 0 to 1023 covers the 10-bit range. In an 8-bit mode setMuiConstraints narrows it to
   // highlimit8dope, 0 to 255 by default.
   ni_highlimit = new MuiNumInput(this, frases, "Stamp High Pixel Threshold", null, new RefIntVar(state.highlimit),
                                  new MoiConstraintLong(0, 1023),
                                 new MoiStrLong(10), new MoiIncDecLong(1),
                                 MuiStyle.intWidth, -1069481984);
   ni_highlimit.setTip(frases, tip_mode + "  " + (tip_manual));

   // Same construction-time range as the high threshold; narrowed per bit depth later.
   ni_lowlimit = new MuiNumInput(this, frases, "Stamp Low Pixel Limit", null, new RefIntVar(state.lowlimit),
                                  new MoiConstraintLong(0, 1023),
                                  new MoiStrLong(10), new MoiIncDecLong(1),
                                  MuiStyle.intWidth, -1069481984);
   ni_lowlimit.setTip(frases, tip_mode + "  " + (tip_manual));

// Initial state ***********************************************************************************************************

   getMuiInput(state, null); // Copy the initial control values into the state.

//    Components ********************************************************************************************************************

   MuiPanel                     pan_grid_RS232	= new MuiPanel(new GridBagLayout());
      // Every layout call passes column 0 and row -1, the value of GridBagConstraints.RELATIVE.
      AwtX.gridBagAdd(pan_grid_RS232, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
      AwtX.gridBagAdd(pan_grid_RS232, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
      // Logging and export get scaled vertical insets, 50 and 25, to space them from the rows
      // above.
      AwtX.gridBagAdd(pan_grid_RS232, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
      AwtX.gridBagAdd(pan_grid_RS232, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

   // Gain **************************************************************************************************************************
   MuiPanel                     pan_grid_Gain_Bal	= new MuiPanel(new GridBagLayout());
      // This grid holds both the gain balances and the offset balances. It is wrapped in a scroll
      // panel and combined with the gain/offset grid on the Gain card.
      AwtX.gridBagAdd(pan_grid_Gain_Bal, 0, -1, 1, 1, GridBagConstraints.EAST, ni_lrgainbal);
      AwtX.gridBagAdd(pan_grid_Gain_Bal, 0, -1, 1, 1, GridBagConstraints.EAST, ni_loegainbal);
      AwtX.gridBagAdd(pan_grid_Gain_Bal, 0, -1, 1, 1, GridBagConstraints.EAST, ni_roegainbal);

      AwtX.gridBagAdd(pan_grid_Gain_Bal, 0, -1, 1, 1, GridBagConstraints.EAST, ni_lroffsetbal);
      AwtX.gridBagAdd(pan_grid_Gain_Bal, 0, -1, 1, 1, GridBagConstraints.EAST, ni_loeoffsetbal);
      AwtX.gridBagAdd(pan_grid_Gain_Bal, 0, -1, 1, 1, GridBagConstraints.EAST, ni_roeoffsetbal);

   MuiPanel                     pan_grid_GainOffset	= new MuiPanel(new GridBagLayout());
      // Gain and offset each get a row for the input and a row for its scroll pot. The pots fill
      // horizontally with zero insets, and all four rows take x weight 1.0.
      AwtX.gridBagAdd(pan_grid_GainOffset, 0, -1, 1, 1, 1.0D, 0.0D, GridBagConstraints.EAST, ni_gain);
      AwtX.gridBagAdd(pan_grid_GainOffset, 0, -1, 1, 1, 1.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0, 0, 0, 0));
      AwtX.gridBagAdd(pan_grid_GainOffset, 0, -1, 1, 1, 1.0D, 0.0D, GridBagConstraints.EAST, ni_offset);
      AwtX.gridBagAdd(pan_grid_GainOffset, 0, -1, 1, 1, 1.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_offset.getScrollPot(), new Insets(0, 0, 0, 0));

   // Stamp *********************************************************************************************************************
   MuiPanel                     pan_grid_Stamp	   = new MuiPanel(new GridBagLayout());
      // Stamp card: the on/off list and both thresholds.
      AwtX.gridBagAdd(pan_grid_Stamp, 0, -1, 1, 1, GridBagConstraints.EAST, lst_stamp);
      AwtX.gridBagAdd(pan_grid_Stamp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_lowlimit);
      AwtX.gridBagAdd(pan_grid_Stamp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_highlimit);

   MuiPanel                     pan_grid_Status	= new MuiPanel(new GridBagLayout());
      // Status card built from inherited status inputs and the ID update button.
      AwtX.gridBagAdd(pan_grid_Status, 0, -1, 1, 1, GridBagConstraints.EAST, ni_camstatus);
      AwtX.gridBagAdd(pan_grid_Status, 0, -1, 1, 1, GridBagConstraints.EAST, ni_fpgastatus);
      AwtX.gridBagAdd(pan_grid_Status, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camUpdateID, MuiStyle.getScaledVerticalInsets());

   // Transfer Options **************************************************************************************************************

   MuiPanel                     pan_grid_TrMode	= new MuiPanel(new GridBagLayout());
      // Mode card: exposure mode, output mode and the test image list.
      AwtX.gridBagAdd(pan_grid_TrMode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_expMode);
      AwtX.gridBagAdd(pan_grid_TrMode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_outputMode);

      // Test Use  *****************************************************************************************************************
      AwtX.gridBagAdd(pan_grid_TrMode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_testimage);

   MuiPanel                     pan_grid_Shading_Corr	= new MuiPanel(new GridBagLayout());
      // Correction card. The three command buttons fill horizontally, and the first one has extra
      // top spacing of 25.
      AwtX.gridBagAdd(pan_grid_Shading_Corr, 0, -1, 1, 1, GridBagConstraints.EAST, lst_darknoise);
      AwtX.gridBagAdd(pan_grid_Shading_Corr, 0, -1, 1, 1, GridBagConstraints.EAST, lst_defectpixel);
      AwtX.gridBagAdd(pan_grid_Shading_Corr, 0, -1, 1, 1, GridBagConstraints.EAST, lst_twolineave);
      AwtX.gridBagAdd(pan_grid_Shading_Corr, 0, -1, 1, 1, GridBagConstraints.EAST, lst_shading);
      AwtX.gridBagAdd(pan_grid_Shading_Corr, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[0], MuiStyle.getScaledVerticalInsets(25));
      AwtX.gridBagAdd(pan_grid_Shading_Corr, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[1]);
      AwtX.gridBagAdd(pan_grid_Shading_Corr, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[2]);

   // Information *******************************************************************************************************************

   paninfo									= new MuiPanel(new GridBagLayout());
      // The info panel, an inherited field, lists the inherited identity fields first, then every
      // limit display. It is wrapped in a scroll panel on the Info card.
      AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_vendor);
      AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_model);
      AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_id);
      AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_serial);
      AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_ctrlFirmware);
      AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_fpgaFirmware);
      AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_fpgaConfig);
      // Gain and balance limit displays follow the identity fields.
      AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_gaindope);
      AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_lrgainbaldope);
      AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_loegainbaldope);
      AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_roegainbaldope);

      // 8-bit offset limit displays.
      AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_offset8dope);
      AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_lroffsetbal8dope);
      AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_loeoffsetbal8dope);
      AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_roeoffsetbal8dope);

      // 10-bit offset limit displays.
      AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_offset10dope);
      AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_lroffsetbal10dope);
      AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_loeoffsetbal10dope);
      AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_roeoffsetbal10dope);

      // Timing and AOI limit displays.
      AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_exposuredope);
      AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_perioddope);
      AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_aoileftdope);
      AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_aoiwidthdope);

      // Stamp limit displays for both depths.
      AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_lowlimit8dope);
      AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_lowlimit10dope);
      AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_highlimit8dope);
      AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_highlimit10dope);


// Card Panels.

   flp_panexp = new MuiFlip();
   // The false side is an empty panel, so nothing shows under the cards while the Port card is
   // current.
   flp_panexp.addFlip(false, new MuiPanel());
      MuiPanel expgain				= new MuiPanel(new GridBagLayout());

         // Exposure and period each take an input row and a scroll pot row with weight 1.0 in both
         // directions. Only the pots fill horizontally.
         AwtX.gridBagAdd(expgain, 0, -1, 1, 1, 1.0D, 1.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, MuiStyle.getScaledVerticalInsets());
         AwtX.gridBagAdd(expgain, 0, -1, 1, 1, 1.0D, 1.0D, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot());
         AwtX.gridBagAdd(expgain, 0, -1, 1, 1, 1.0D, 1.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_period);
         AwtX.gridBagAdd(expgain, 0, -1, 1, 1, 1.0D, 1.0D, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_period.getScrollPot());

   // The true side is the exposure and rate box.
   flp_panexp.addFlip(true, new MuiBox1(frases, "Exposure & Rate",expgain	, 3407872, 0.5));

   // AOI card: width first, then left.
   MuiPanel                     pan_grid_AOI = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pan_grid_AOI, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiWidth);
      AwtX.gridBagAdd(pan_grid_AOI, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiLeft);

   card = new MuiCard(this, 589824);
   // The first card names, such as "Port" and "Gain", are the strings that showAndTell and
   // setMuiDisable compare and select. Renaming a card here means changing those literals as well.
   card.addCard(frases, "Port"	, "CamPort"	, pan_grid_RS232       , "Communication");
   card.addCard(frases, "Gain"	, "CamGain"	, new MuiBorderPanel(pan_grid_GainOffset    , null, new MuiScrollPanel(pan_grid_Gain_Bal, 0, 3), null, null), "Gain & Offset");
   card.addCard(frases, "Mode"	, "CamMode"	, pan_grid_TrMode     , "Timing & Mode");
   card.addCard(frases, "Shading", "CamShade", pan_grid_Shading_Corr     , "Shading Corrections");
   card.addCard(frases, "AOI"	, "CamAOI"	, pan_grid_AOI     , "Area of Interest");
   card.addCard(frases, "Stamp", "CamStamp", pan_grid_Stamp     , "Data Stamp");
   card.addCard(frases, "Stat"	, "CamStat"	, pan_grid_Status      , "Status");
   card.addCard(frases, "Info"	, "CamInfo"	, new MuiScrollPanel    (paninfo, 0, 3), "Information");

   // Cards sit north, the exposure holder in the center and the inherited status panel south.
   swingSetLayout(new BorderLayout());
   swingAdd(BorderLayout.NORTH	, card);
   swingAdd(BorderLayout.CENTER	, flp_panexp);
   swingAdd(BorderLayout.SOUTH	, new MuiBox1(pan_status, 3407872));
   // A set NOSHOWANDTELL bit in flags skips the initial pop-up, opening of the channel and card
   // switch.
   if ((flags & NOSHOWANDTELL) == 0)
      showAndTell();
   }
// **********************************************************************************************************************************
// showAndTell().
// Momentarily pop up the panel to the user upon its initial creation.

public void showAndTell()
   {
   // Sets the initial enablement before the channel is opened, then rs232open(true) opens it.
   setMuiDisable(state);
   // Opens the serial channel; the card switch below depends on whether this leaves it open or
   // offline.
   rs232open(true);
   // Leaves Port for the Gain card and shows the exposure box only when the channel is usable and
   // the panel still shows Port. Any IllegalArgumentException from the card calls is ignored,
   // which leaves the current card as it was.
   try	{
         if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port"))
            {
            card.setCard("Gain");
            flp_panexp.setFlip(true);
            }
         }
   catch (IllegalArgumentException e)
      {
      }

   }
// **********************************************************************************************************************************
// harvestCameraSettings().

protected void harvestCameraSettings(RefString rs, Object[] params) // Harvest appearance settings.
   {
   // The exposure holder is captured first, then each card component in turn.
   snapSettings(rs, params, flp_panexp);

   // Card indexes are tried from 1 upward with no fixed count. The IllegalArgumentException thrown
   // for an index past the end is the only exit.
   for (int i = 1; ; i++)
      try	{
         // If index 1 already throws, only the exposure holder's settings are captured.
         snapSettings(rs, params, card.getCardComponent(i));
         }
      catch (IllegalArgumentException e)
         {
         break;
         }
   }
// **********************************************************************************************************************************
// setMuiDisable().
// Enable or disable user controls as appropriate.

protected void setMuiDisable(CameraState state) // Enable or disable user controls as appropriate.
   {
   // open covers both an open channel and offline use. Every user control below is tied to it.
   BaslerL801KState             L801Kstate = (BaslerL801KState) state;
   // True both for an open channel and for offline use. All user controls below key off this one
   // value.
   boolean                      open = isChannelOpenOrOffline();
   isChannelOpen();

   // The three correction command buttons follow the open state.
   btn_camCommand[0]		.setActive(open, 0);
   btn_camCommand[1]		.setActive(open, 0);
   btn_camCommand[2]		.setActive(open, 0);

   // Limit displays always get false as their first setActive argument. Only the second argument
   // follows the channel: 3 when open, 0 otherwise.
   txt_gaindope			.setActive(false, open ? 3 : 0);
   txt_lrgainbaldope			.setActive(false, open ? 3 : 0);
   txt_loegainbaldope			.setActive(false, open ? 3 : 0);
   txt_roegainbaldope			.setActive(false, open ? 3 : 0);

   txt_offset8dope			.setActive(false, open ? 3 : 0);
   txt_offset10dope			.setActive(false, open ? 3 : 0);

   txt_lroffsetbal8dope		.setActive(false, open ? 3 : 0);
   txt_loeoffsetbal8dope		.setActive(false, open ? 3 : 0);
   txt_roeoffsetbal8dope		.setActive(false, open ? 3 : 0);

   txt_lroffsetbal10dope		.setActive(false, open ? 3 : 0);
   txt_loeoffsetbal10dope	.setActive(false, open ? 3 : 0);
   txt_roeoffsetbal10dope	.setActive(false, open ? 3 : 0);

   txt_exposuredope				.setActive(false, open ? 3 : 0);
   txt_perioddope				.setActive(false, open ? 3 : 0);

   txt_aoileftdope               .setActive(false, open ? 3 : 0);
   txt_aoiwidthdope              .setActive(false, open ? 3 : 0);


   txt_lowlimit8dope			.setActive(false, open ? 3 : 0);
   txt_lowlimit10dope			.setActive(false, open ? 3 : 0);
   txt_highlimit8dope			.setActive(false, open ? 3 : 0);
   txt_highlimit10dope			.setActive(false, open ? 3 : 0);

   // Numeric and list controls are enabled exactly when the channel is open or the panel is
   // offline.
   ni_gain					.setActive(open, 0);

   ni_lrgainbal				.setActive(open, 0);
   ni_loegainbal				.setActive(open, 0);
   ni_roegainbal				.setActive(open, 0);

   ni_offset	     			.setActive(open, 0);

   ni_lroffsetbal				.setActive(open, 0);
   ni_loeoffsetbal			.setActive(open, 0);
   ni_roeoffsetbal			.setActive(open, 0);

   lst_testimage			    	.setActive(open, 0);

   lst_defectpixel			    .setActive(open, 0);
   lst_twolineave		    	.setActive(open, 0);
   lst_shading			.setActive(open, 0);
   lst_darknoise		   .setActive(open, 0);

   lst_outputMode				.setActive(open, 0);

   lst_expMode		    	.setActive(open, 0);
   lst_stamp		    	.setActive(open, 0);

   // Exposure is editable only in pf or px. Period is editable only in pf or ef. For example, in
   // lx mode with an open channel both stay disabled, while pf enables both.
   ni_exposure		    .setActive(open && (((BaslerL801KState) state).expMode == IntX.CC('p','f') || ((BaslerL801KState) state).expMode == IntX.CC('p','x')), 0);
   ni_period		    .setActive(open && (((BaslerL801KState) state).expMode == IntX.CC('p','f') || ((BaslerL801KState) state).expMode == IntX.CC('e','f')), 0);

   ni_aoiWidth          .setActive(open, 0);
   ni_aoiLeft           .setActive(open, 0);

   // Thresholds are editable only while the stamp is On, as well as open.
   ni_highlimit			.setActive(open && (((BaslerL801KState) state).stamp != 0), 0);
   ni_lowlimit			.setActive(open && (((BaslerL801KState) state).stamp != 0), 0);

   try	{
         // Shows the exposure box on every card except Port. If the card name lookup throws
         // IllegalArgumentException, the flip side is left unchanged.
         flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
         }
   catch (IllegalArgumentException e)
      {
      }

   // The superclass then applies its own enablement to the inherited controls.
   super.setMuiDisable(L801Kstate);
   }
// **********************************************************************************************************************************
// getMuiInput(state, source).

protected void getMuiInput(CameraState state, Object source) // Harvest user input.
   {
   BaslerL801KState             L801Kstate = (BaslerL801KState) state;

   // When ni_gain is still null the widgets are not built yet, so only the superclass part runs.
   // Once it is set, the constructor has assigned every widget read below.
   if (ni_gain			!= null)
      {
      // Numeric inputs hold their value in a RefDbl or RefInt reference, so getTheVar is cast to
      // the matching type before get.
      L801Kstate.gain		= ((RefDbl) ni_gain.getTheVar()).get();
      L801Kstate.lrgainbal	= ((RefDbl) ni_lrgainbal.getTheVar()).get();
      L801Kstate.loegainbal	= ((RefDbl) ni_loegainbal.getTheVar()).get();
      L801Kstate.roegainbal	= ((RefDbl) ni_roegainbal.getTheVar()).get();

      L801Kstate.offset		= ((RefDbl) ni_offset.getTheVar()).get();

      L801Kstate.lroffsetbal	= ((RefDbl) ni_lroffsetbal.getTheVar()).get();
      L801Kstate.loeoffsetbal	= ((RefDbl) ni_loeoffsetbal.getTheVar()).get();
      L801Kstate.roeoffsetbal	= ((RefDbl) ni_roeoffsetbal.getTheVar()).get();

      L801Kstate.exposure		= ((RefDbl) ni_exposure.getTheVar()).get();
      L801Kstate.period		= ((RefDbl) ni_period.getTheVar()).get();

      // The AOI and stamp inputs were built with RefIntVar, so they are read as RefInt.
      L801Kstate.aoiWidth  	= ((RefInt) ni_aoiWidth.getTheVar()).get();
      L801Kstate.aoiLeft 	    = ((RefInt) ni_aoiLeft.getTheVar()).get();
      L801Kstate.highlimit		= ((RefInt) ni_highlimit.getTheVar()).get();
      L801Kstate.lowlimit		= ((RefInt) ni_lowlimit.getTheVar()).get();

      // List inputs return an integer reference directly, so no cast is needed.
      L801Kstate.testimage		= lst_testimage.getTheVar().get();
      L801Kstate.twolineave		= lst_twolineave.getTheVar().get();
      L801Kstate.shading		= lst_shading.getTheVar().get();
      L801Kstate.defectpixel	= lst_defectpixel.getTheVar().get();
      L801Kstate.darknoise     = lst_darknoise.getTheVar().get();

      L801Kstate.outputMode	=  lst_outputMode.getTheVar().get();
      L801Kstate.expMode	=  lst_expMode.getTheVar().get();
      L801Kstate.stamp		= lst_stamp.getTheVar().get();
      }
   // The superclass harvests the inherited controls into the same state.
   super.getMuiInput(state, source);
   }
// **********************************************************************************************************************************
// setMuiInput(state).

protected void setMuiInput(CameraState state) // Install state data in user interface.
   {
   BaslerL801KState             L801Kstate      = (BaslerL801KState) state;

   // Pushes each state field into its widget, the reverse of getMuiInput.
   ni_gain					.updateVar(L801Kstate.gain);
   ni_lrgainbal				.updateVar(L801Kstate.lrgainbal);
   ni_loegainbal				.updateVar(L801Kstate.loegainbal);
   ni_roegainbal				.updateVar(L801Kstate.roegainbal);

   ni_offset	    			.updateVar(L801Kstate.offset);

   ni_lroffsetbal			.updateVar(L801Kstate.lroffsetbal);
   ni_loeoffsetbal			.updateVar(L801Kstate.loeoffsetbal);
   ni_roeoffsetbal			.updateVar(L801Kstate.roeoffsetbal);

   ni_exposure		   	.updateVar(L801Kstate.exposure);
   ni_period				.updateVar(L801Kstate.period);

   lst_testimage			.updateVar(L801Kstate.testimage);
   lst_shading	    		.updateVar(L801Kstate.shading);

   lst_twolineave			.updateVar(L801Kstate.twolineave);
   lst_defectpixel		.updateVar(L801Kstate.defectpixel);
   lst_darknoise		   .updateVar(L801Kstate.darknoise);
   lst_stamp				.updateVar(L801Kstate.stamp);
   lst_outputMode       .updateVar(L801Kstate.outputMode);
   lst_expMode	  	.updateVar(L801Kstate.expMode);

   ni_aoiWidth 			.updateVar(L801Kstate.aoiWidth);
   ni_aoiLeft	    	 	.updateVar(L801Kstate.aoiLeft);
   ni_highlimit			.updateVar(L801Kstate.highlimit);
   ni_lowlimit			.updateVar(L801Kstate.lowlimit);

   // Float concatenation gives text such as "-3.0/20.0". The camera's limits replace the defaults
   // once camDownloadID has run.
   txt_gaindope			.updateVar(gaindope[0] + "/" + gaindope[1]);
   txt_lrgainbaldope		.updateVar(lrgainbaldope[0] + "/" + lrgainbaldope[1]);
   txt_loegainbaldope	.updateVar(loegainbaldope[0] + "/" + loegainbaldope[1]);
   txt_roegainbaldope		.updateVar(roegainbaldope[0] + "/" + roegainbaldope[1]);

   txt_offset8dope			.updateVar(offset8dope[0] + "/" + offset8dope[1]);
   txt_offset10dope		.updateVar(offset10dope[0] + "/" + offset10dope[1]);

   txt_lroffsetbal8dope		.updateVar(lroffsetbal8dope[0] + "/" + lroffsetbal8dope[1]);
   txt_loeoffsetbal8dope	.updateVar(loeoffsetbal8dope[0] + "/" + loeoffsetbal8dope[1]);
   txt_roeoffsetbal8dope	.updateVar(roeoffsetbal8dope[0] + "/" + roeoffsetbal8dope[1]);

   txt_lroffsetbal10dope	.updateVar(lroffsetbal10dope[0] + "/" + lroffsetbal10dope[1]);
   txt_loeoffsetbal10dope	.updateVar(loeoffsetbal10dope[0] + "/" + loeoffsetbal10dope[1]);
   txt_roeoffsetbal10dope	.updateVar(roeoffsetbal10dope[0] + "/" + roeoffsetbal10dope[1]);

   txt_exposuredope		.updateVar(exposuredope[0] + "/" + exposuredope[1]);
   txt_perioddope			.updateVar(perioddope[0] + "/" + perioddope[1]);

   // Integer arrays print without decimals. For example the AOI default shows as "0/8160/0".
   txt_aoileftdope			.updateVar(aoileftdope[0] + "/" + aoileftdope[1] + "/" + aoileftdope[2]);
   txt_aoiwidthdope		.updateVar(aoiwidthdope[0] + "/" + aoiwidthdope[1] + "/" + aoiwidthdope[2]);

   txt_lowlimit8dope		.updateVar(lowlimit8dope[0] + "/" + lowlimit8dope[1] + "/" + lowlimit8dope[2] );
   txt_lowlimit10dope	.updateVar(lowlimit10dope[0] + "/" + lowlimit10dope[1] + "/" + lowlimit10dope[2] );
   txt_highlimit8dope	.updateVar(highlimit8dope[0] + "/" + highlimit8dope[1] + "/" + highlimit8dope[2] );
   txt_highlimit10dope	.updateVar(highlimit10dope[0] + "/" + highlimit10dope[1] + "/" + highlimit10dope[2] );

   // The superclass installs the inherited fields after these.
   super.setMuiInput(state);
   }
// **********************************************************************************************************************************
// setStateConstraints(source, state).

protected void setStateConstraints(Object source, CameraState state) // Enforce state constraints.
   {
   BaslerL801KState             L801Kstate = (BaslerL801KState) state;

   // Two passes. Pass 0 fits only the field the user did not edit, and pass 1 enforces the fit
   // whatever the source. Example with increment 0, left 8000, width 400: if the source is
   // ni_aoiLeft, width becomes 160; if it is ni_aoiWidth, left becomes 7760; if it is null, pass 1
   // sets width to 160.
   for (int iIter = 0; iIter < 2; ++iIter)
      {
      // Skipped while the increment is 0, which also keeps the integer division below from
      // dividing by zero.
      if (aoiwidthdope[2] != 0)
         {
         // Integer division rounds down to a multiple. With increment 16, width 100 becomes 16*6 =
         // 96 and left 35 becomes 32. Left uses the width increment too.
         L801Kstate.aoiWidth = aoiwidthdope[2]*( L801Kstate.aoiWidth/aoiwidthdope[2]);
         L801Kstate.aoiLeft  = aoiwidthdope[2]*( L801Kstate.aoiLeft/aoiwidthdope[2]);
         }
      // Shrinks the width so the AOI ends at 8160 when left was edited, or on the second pass.
      if ((source == ni_aoiLeft || iIter > 0) && L801Kstate.aoiLeft + L801Kstate.aoiWidth > 8160 )
         {
         L801Kstate.aoiWidth = 8160 - L801Kstate.aoiLeft;
         }
      // Moves left back so the AOI ends at 8160 when width was edited, or on the second pass.
      if ((source == ni_aoiWidth || iIter > 0) && L801Kstate.aoiLeft + L801Kstate.aoiWidth > 8160 )
         {
         L801Kstate.aoiLeft = 8160 - L801Kstate.aoiWidth;
         }
      }

   // Both values are clamped to [exposuredope[0], perioddope[1]], which is 0.00005 to 838.8608
   // with the defaults.
   L801Kstate.exposure 	= Math.max(exposuredope[0], Math.min(perioddope[1], L801Kstate.exposure));
   L801Kstate.period		= Math.max(exposuredope[0], Math.min(perioddope[1], L801Kstate.period));

   // Keep the exposure at least one step shorter than the line period.
   double                       step = 0.01;
   // Example: exposure 5.0 and period 5.005 gives 5.0 >= 4.995. If exposure was edited, the period
   // rises to 5.01. For any other source, including null, the exposure drops to 4.995.
   if (L801Kstate.exposure >= L801Kstate.period - step)
      if (source == ni_exposure)
         {
         L801Kstate.period = L801Kstate.exposure + step;
         }
      else
         {
         L801Kstate.exposure = L801Kstate.period - step;
         }
   // Passes the adjusted state on for the superclass constraints.
   super.setStateConstraints(source, L801Kstate);
   }
// **********************************************************************************************************************************
// setMuiConstraints(source, state).

protected void setMuiConstraints(Object source, CameraState state) // Set up user input limits and increments.
   {
   BaslerL801KState			L801Kstate = (BaslerL801KState) state;

   // Widget ranges are rebuilt each time from the current limit arrays, so limits read by
   // camDownloadID take effect here.
   ni_gain						.setConstraints(new MoiConstraintDbl(gaindope[0], gaindope[1], 'i', 1024));

   ni_lrgainbal					.setConstraints(new MoiConstraintDbl(lrgainbaldope[0], lrgainbaldope[1], 'i', 1024));
   ni_roegainbal					.setConstraints(new MoiConstraintDbl(roegainbaldope[0], roegainbaldope[1], 'i', 1024));
   ni_loegainbal					.setConstraints(new MoiConstraintDbl(loegainbaldope[0], loegainbaldope[1], 'i', 1024));

   // Low byte 8 selects the 8-bit limits. For example 0x208 & 0xFF is 8, while 0x10A & 0xFF is 10,
   // which falls to the else branch.
   if ((L801Kstate.outputMode & 0xFF) == 8)
      {
      ni_offset							.setConstraints(new MoiConstraintDbl(offset8dope[0], offset8dope[1], 'i', 1024));

      ni_lroffsetbal						.setConstraints(new MoiConstraintDbl(lroffsetbal8dope[0], lroffsetbal8dope[1], 'i', 1024));
      ni_loeoffsetbal		   		.setConstraints(new MoiConstraintDbl(loeoffsetbal8dope[0], loeoffsetbal8dope[1], 'i', 1024));
      ni_roeoffsetbal      			.setConstraints(new MoiConstraintDbl(roeoffsetbal8dope[0], roeoffsetbal8dope[1], 'i', 1024));

      // The threshold arrays are integers, so they take a MoiConstraintLong rather than a double
      // constraint.
      ni_lowlimit				.setConstraints(new MoiConstraintLong(lowlimit8dope[0], lowlimit8dope[1], 'i', 1024));
      ni_highlimit				.setConstraints(new MoiConstraintLong(highlimit8dope[0], highlimit8dope[1], 'i', 1024));
      }
   else
      {
      ni_offset							.setConstraints(new MoiConstraintDbl(offset10dope[0], offset10dope[1], 'i', 1024));

      ni_lroffsetbal						.setConstraints(new MoiConstraintDbl(lroffsetbal10dope[0], lroffsetbal10dope[1], 'i', 1024));
      ni_loeoffsetbal		   		.setConstraints(new MoiConstraintDbl(loeoffsetbal10dope[0], loeoffsetbal10dope[1], 'i', 1024));
      ni_roeoffsetbal      			.setConstraints(new MoiConstraintDbl(roeoffsetbal10dope[0], roeoffsetbal10dope[1], 'i', 1024));

      ni_lowlimit				.setConstraints(new MoiConstraintLong(lowlimit10dope[0], lowlimit10dope[1], 'i', 1024));
      ni_highlimit				.setConstraints(new MoiConstraintLong(highlimit10dope[0], highlimit10dope[1], 'i', 1024));
      }

   // Left may go up to 8160 minus one increment, and width starts at one increment. The
   // constraint's step falls back to 1 while the increment is 0.
   ni_aoiLeft						.setConstraints(new MoiConstraintLongMod(0, 8160 - aoiwidthdope[2], aoiwidthdope[2] > 0 ? aoiwidthdope[2] : 1));
   ni_aoiWidth   					.setConstraints(new MoiConstraintLongMod(aoiwidthdope[2], 8160, aoiwidthdope[2] > 0 ? aoiwidthdope[2] : 1));

   // The up/down step is the raw increment, with no fallback.
   ni_aoiLeft                    .setIncDec(new MoiIncDecLong(aoiwidthdope[2]));
   ni_aoiWidth                   .setIncDec(new MoiIncDecLong(aoiwidthdope[2]));

   // The state is clamped with the same bounds as the widgets, so stored values stay inside what
   // the inputs accept. Example: gain 25 with the default range becomes 20.
   L801Kstate.gain 				= Math.max(gaindope[0], Math.min(gaindope[1], L801Kstate.gain));
   L801Kstate.lrgainbal			= Math.max(lrgainbaldope[0], Math.min(lrgainbaldope[1], L801Kstate.lrgainbal));
   L801Kstate.loegainbal	    	= Math.max(loegainbaldope[0], Math.min(loegainbaldope[1], L801Kstate.loegainbal));
   L801Kstate.roegainbal	    	= Math.max(roegainbaldope[0], Math.min(roegainbaldope[1], L801Kstate.roegainbal));

   // Same bit-depth test as above. Offsets and thresholds are clamped to whichever depth is
   // active.
   if ((L801Kstate.outputMode & 0xFF) == 8)
      {
      L801Kstate.offset     		= Math.max(offset8dope[0], Math.min(offset8dope[1], L801Kstate.offset));

      L801Kstate.lroffsetbal	= Math.max(lroffsetbal8dope[0], Math.min(lroffsetbal8dope[1], L801Kstate.lroffsetbal));
      L801Kstate.loeoffsetbal	= Math.max(loeoffsetbal8dope[0], Math.min(loeoffsetbal8dope[1], L801Kstate.loeoffsetbal));
      L801Kstate.roeoffsetbal	= Math.max(roeoffsetbal8dope[0], Math.min(roeoffsetbal8dope[1], L801Kstate.roeoffsetbal));
      L801Kstate.lowlimit		= Math.max(lowlimit8dope[0], Math.min(lowlimit8dope[1], L801Kstate.lowlimit));
      L801Kstate.highlimit		= Math.max(highlimit8dope[0], Math.min(highlimit8dope[1], L801Kstate.highlimit));
      }
   else
      {
      L801Kstate.offset     		= Math.max(offset10dope[0], Math.min(offset10dope[1], L801Kstate.offset));

      L801Kstate.lroffsetbal	= Math.max(lroffsetbal10dope[0], Math.min(lroffsetbal10dope[1], L801Kstate.lroffsetbal));
      L801Kstate.loeoffsetbal	= Math.max(loeoffsetbal10dope[0], Math.min(loeoffsetbal10dope[1], L801Kstate.loeoffsetbal));
      L801Kstate.roeoffsetbal	= Math.max(roeoffsetbal10dope[0], Math.min(roeoffsetbal10dope[1], L801Kstate.roeoffsetbal));
      L801Kstate.lowlimit		= Math.max(lowlimit10dope[0], Math.min(lowlimit10dope[1], L801Kstate.lowlimit));
      L801Kstate.highlimit		= Math.max(highlimit10dope[0], Math.min(highlimit10dope[1], L801Kstate.highlimit));
      }
   // Exposure and period share one range, from exposuredope[0] up to perioddope[1], the same
   // bounds that setStateConstraints clamps to.
   ni_exposure						.setConstraints(new MoiConstraintDblTime(exposuredope[0], perioddope[1], 'i', 4096));
   ni_period		    					.setConstraints(new MoiConstraintDblTime(exposuredope[0], perioddope[1], 'i', 4096));
   L801Kstate.exposure 		      = Math.max(exposuredope[0], Math.min(perioddope[1], L801Kstate.exposure));
   L801Kstate.period					= Math.max(exposuredope[0], Math.min(perioddope[1], L801Kstate.period));

   // The superclass sets up constraints for the inherited inputs.
   super.setMuiConstraints(source, L801Kstate);
   }
// **********************************************************************************************************************************
// camCommand(stream, state, index).
// Send one camera command. Return the number of milliseconds to wait before the next command.

protected int camCommand(OutputStream stream, CameraState state, int index)
   throws SerialControlException
   {
   // Cast needed only for the timeout field.
   BaslerL801KState             L801Kstate = (BaslerL801KState) state;

   // Writes the command index as a one-byte value to register 8449. It waits up to the larger of
   // the state's timeout and 5000.
   xmt1(stream, 8449,
              index, 1,
              Math.max(L801Kstate.timeout, 5000));

   // The superclass command handling runs after the write. Its result is dropped, and this method
   // always returns 100.
   super.camCommand(stream, state, index);
   return 100;
   }
// **********************************************************************************************************************************
// camDownloadID().
// Download Camera ID from camera and update user interface with given information.

protected void camDownloadID(CameraState state) // Download Camera ID from camera.
   throws SerialControlException
   {

   // Reads the shared identification first, through the superclass.
   super.camDownloadID((BaslerClass1State) state);

   // Saves the current output mode register value so it can be restored after the limit reads.
   int                          outputCode = queryInt(5889, 1);
   // Code 0 is the 8-bit one-channel mode, per the mapping in camUploadState, so the queries below
   // return the 8-bit limits.
   xmt(null, 5889, 0, 1);

   // Float limits come in pairs whose addresses differ by 4, min then max.
   offset8dope[0]          = queryFloat(3845);//Min
   offset8dope[1]          = queryFloat(3849);//Max

   lroffsetbal8dope[0]	     = queryFloat(3877);
   lroffsetbal8dope[1]	     = queryFloat(3881);
   loeoffsetbal8dope[0]					= queryFloat(3909);
   loeoffsetbal8dope[1]					= queryFloat(3913);
   roeoffsetbal8dope[0]					= queryFloat(3941);
   roeoffsetbal8dope[1]					= queryFloat(3945);

   // Integer limits are 2-byte reads at consecutive even addresses: min, max, increment.
   highlimit8dope[0]			= queryInt(11075,2); 	//Min
   highlimit8dope[1]			= queryInt(11077,2); 	//Max
   highlimit8dope[2]			= queryInt(11079,2); 	//Inc

   lowlimit8dope[0]			= queryInt(11043,2);
   lowlimit8dope[1]			= queryInt(11045,2);
   lowlimit8dope[2]			= queryInt(11047,2);

   // Code 2 is 0x10A, so the same queries now return the 10-bit limits. The camera's own mode is
   // sent back after these queries.
   xmt(null, 5889, 2, 1);

   // Same addresses as the 8-bit block; only the selected output mode differs.
   offset10dope[0]          = queryFloat(3845);//Min
   offset10dope[1]          = queryFloat(3849);//Max

   lroffsetbal10dope[0]       = queryFloat(3877);
   lroffsetbal10dope[1]	     = queryFloat(3881);
   loeoffsetbal10dope[0]					= queryFloat(3909);
   loeoffsetbal10dope[1]					= queryFloat(3913);
   roeoffsetbal10dope[0]					= queryFloat(3941);
   roeoffsetbal10dope[1]					= queryFloat(3945);

   highlimit10dope[0]			= queryInt(11075, 2); 	//Min
   highlimit10dope[1]			= queryInt(11077, 2);	//Max
   highlimit10dope[2]			= queryInt(11079, 2);	//Inc

   lowlimit10dope[0]			= queryInt(11043, 2);
   lowlimit10dope[1]			= queryInt(11045, 2);
   lowlimit10dope[2]			= queryInt(11047, 2);
   // Restores the output mode saved before the limit reads.
   xmt(null, 5889, outputCode, 1);
   // The same variable ids serve both bit depths.

   gaindope[0]				= queryFloat(3589);	//	Min
   // Gain and balance limits are read once; they do not depend on the output mode.
   gaindope[1]				= queryFloat(3593);	//  Max

   lrgainbaldope[0]				= queryFloat(3621);
   lrgainbaldope[1]				= queryFloat(3625);

   loegainbaldope[0]				= queryFloat(3653);
   loegainbaldope[1]				= queryFloat(3657);

   roegainbaldope[0]				= queryFloat(3685);
   roegainbaldope[1]				= queryFloat(3689);

   // Divided by 1000 to match the state's scale. camUploadState multiplies by 1000 when writing
   // timing values.
   exposuredope[0]				= queryFloat(5381)/1000.0f;
   exposuredope[1]				= queryFloat(5385)/1000.0f;

   // Period limits use the same /1000 scale.
   perioddope[0]				= queryFloat(5637)/1000.0f;
   perioddope[1]				= queryFloat(5641)/1000.0f;

   // AOI limits as {min, max, increment}. Element 2 of the width array becomes the rounding step
   // used in the constraint methods.
   aoileftdope[0]				= queryInt(4099,2);
   aoileftdope[1]				= queryInt(4101,2);
   aoileftdope[2]				= queryInt(4103,2);

   aoiwidthdope[0]				= queryInt(4109,2);
   aoiwidthdope[1]				= queryInt(4111,2);
   aoiwidthdope[2]				= queryInt(4113,2);
   }
// **********************************************************************************************************************************
// camUploadState(stream, state,prev_state).
// Upload the settings that differ from the previous state.

protected int camUploadState(OutputStream stream, CameraState state, CameraState prev_state) // Upload states to the camera.
   throws SerialControlException
   {

   // A null prevstate uploads every group. Otherwise each group is written only when one of its
   // fields differs from prevstate.
   BaslerL801KState             L801Kstate = (BaslerL801KState) state;
   BaslerL801KState             prevstate = (BaslerL801KState) prev_state;

   // Exposure mode.

   if (prevstate == null || L801Kstate.expMode != prevstate.expMode)
      {
      // Only the code that matches writes the register. An expMode outside the five codes writes
      // nothing.
      if (L801Kstate.expMode == IntX.CC('p','f'))
         xmt(stream, 5121, 0, 1);

      if (L801Kstate.expMode ==  IntX.CC('e','f'))
         xmt(stream, 5121, 2, 1);

      if (L801Kstate.expMode == IntX.CC('e','x'))
         xmt(stream, 5121, 6, 1);

      if (L801Kstate.expMode == IntX.CC('l','x'))
         xmt(stream, 5121, 4, 1);

      if (L801Kstate.expMode == IntX.CC('p','x'))
         xmt(stream, 5121, 5, 1);

      // With a null stream the timing limits are read back from the camera after the mode write.
      if (stream == null)
         {
         exposuredope[0]  = queryFloat(5381)/1000.0f;
         exposuredope[1]  = queryFloat(5385)/1000.0f;

         perioddope[0]      = queryFloat(5637)/1000.0f;
         perioddope[1]      = queryFloat(5641)/1000.0f;
         }
      // Source null means, for example, an exposure of 5.0 with a period of 5.005 is cut to 4.995
      // before the timing block below.
      setStateConstraints(null, L801Kstate);
      }

   // Exposure Period.

   if (prevstate == null
       || L801Kstate.expMode != prevstate.expMode
       || L801Kstate.exposure != prevstate.exposure
       || L801Kstate.period != prevstate.period)
      {
      // Writes the lowest allowed exposure before the period, so the exposure register holds
      // exposuredope[0] at the moment the period is sent. Values are scaled by 1000 and sent as
      // 4-byte float bits, for example 2.5 becomes 2500f.
      xmt(stream, 5377, Float.floatToIntBits(exposuredope[0]*1000f), 4);
      // The period goes out at the state's value, scaled the same way.
      xmt(stream, 5633, Float.floatToIntBits((float) L801Kstate.period*1000f), 4);
      // With a null stream, the limits are refreshed again now that the period has changed.
      if (stream == null)
         {
         exposuredope[0]  = queryFloat(5381)/1000.0f;
         exposuredope[1]  = queryFloat(5385)/1000.0f;

         perioddope[0]      = queryFloat(5637)/1000.0f;
         perioddope[1]      = queryFloat(5641)/1000.0f;
         }
      // Clamped against both exposure limits before the final write.
      L801Kstate.exposure = Math.max(exposuredope[0], Math.min(exposuredope[1], L801Kstate.exposure));
      // Writes the real exposure last, over the minimum written above.
      xmt(stream, 5377, Float.floatToIntBits((float) L801Kstate.exposure*1000f), 4);
      }

   // Gain Settings

   if (prevstate == null
       || L801Kstate.gain != prevstate.gain
       || L801Kstate.lrgainbal != prevstate.lrgainbal
       || L801Kstate.loegainbal != prevstate.loegainbal
       || L801Kstate.roegainbal != prevstate.roegainbal)
      {
      // Written as IEEE float bits in 4 bytes, for example 1.0 dB becomes 0x3F800000. All four
      // values go out together when any one changes.
      xmt(stream, 3585, Float.floatToIntBits((float) L801Kstate.gain), 4);

      xmt(stream, 3617, Float.floatToIntBits((float) L801Kstate.lrgainbal), 4);
      xmt(stream, 3649, Float.floatToIntBits((float) L801Kstate.loegainbal), 4);
      xmt(stream, 3681, Float.floatToIntBits((float) L801Kstate.roegainbal), 4);
      }

   // Offset Settings

   if (prevstate == null
       || L801Kstate.offset != prevstate.offset
       || L801Kstate.lroffsetbal != prevstate.lroffsetbal
       || L801Kstate.loeoffsetbal != prevstate.loeoffsetbal
       || L801Kstate.roeoffsetbal != prevstate.roeoffsetbal
       || L801Kstate.outputMode != prevstate.outputMode)
      {
      // Also rewritten on an output mode change, because the offset ranges differ by bit depth.
      xmt(stream, 3841, Float.floatToIntBits((float) L801Kstate.offset), 4);

      xmt(stream, 3873, Float.floatToIntBits((float) L801Kstate.lroffsetbal), 4);
      xmt(stream, 3905, Float.floatToIntBits((float) L801Kstate.loeoffsetbal), 4);
      xmt(stream, 3937, Float.floatToIntBits((float) L801Kstate.roeoffsetbal), 4);
      }

   // TestImage Mode

   if (prevstate == null || L801Kstate.testimage != prevstate.testimage)
      xmt(stream, 6145, L801Kstate.testimage, 1);

   // Shading Correct Modes

   if (prevstate == null || L801Kstate.shading != prevstate.shading)
      xmt(stream, 8193, L801Kstate.shading, 1);

   // Two Line Averaging

   if (prevstate == null || L801Kstate.twolineave != prevstate.twolineave)
      xmt(stream, 6913, L801Kstate.twolineave, 1);

   // Defective pixel correction, one byte.
   if (prevstate == null || L801Kstate.defectpixel != prevstate.defectpixel)
      xmt(stream, 12545, L801Kstate.defectpixel, 1);

   // Dark noise cancellation, one byte.
   if (prevstate == null || L801Kstate.darknoise != prevstate.darknoise)
      xmt(stream, 5249, L801Kstate.darknoise, 1);

   // Output Mode.

   if (prevstate == null || L801Kstate.outputMode != prevstate.outputMode)
      switch(L801Kstate.outputMode)
         {
         // The four output codes map to register values 0 to 3. Any other code writes nothing.
         case 0x108:
            xmt(stream, 5889, 0, 1);
            break;
         case 0x10A:
            xmt(stream, 5889, 2, 1);
            break;
         case 0x208:
            xmt(stream, 5889, 1, 1);
            break;
         case 0x20A:
            xmt(stream, 5889, 3, 1);
            break;
         }

   // AOI

   if ( (prevstate == null) || (L801Kstate.aoiLeft != prevstate.aoiLeft) || (L801Kstate.aoiWidth != prevstate.aoiWidth) )
      {
      // The register is 1-based and the state is 0-based. For example, left 0 is sent as 1, and
      // camDownloadState subtracts the 1 again.
      xmt(stream, 4097, L801Kstate.aoiLeft + 1 , 2);
      // Width is sent unchanged as 2 bytes.
      xmt(stream, 4107, L801Kstate.aoiWidth , 2);
      }

   // Stamp

   if (prevstate == null || L801Kstate.stamp != prevstate.stamp
       || L801Kstate.highlimit != prevstate.highlimit
       || L801Kstate.lowlimit != prevstate.lowlimit
       || L801Kstate.outputMode != prevstate.outputMode)
      {
      // Rewritten on an output mode change too, since the threshold ranges depend on bit depth.
      xmt(stream, 11009, L801Kstate.stamp, 1);
      xmt(stream, 11073, L801Kstate.highlimit, 2);
      xmt(stream, 11041, L801Kstate.lowlimit, 2);
      }

   // The superclass uploads its own fields and supplies the return value.
   return super.camUploadState(stream, L801Kstate, prevstate);
   }
// **********************************************************************************************************************************
// camDownloadState(state).
// Download state data from the camera.

protected void camDownloadState(CameraState state) // Download states from the camera.
   throws SerialControlException
   {
   BaslerL801KState             L801Kstate = (BaslerL801KState) state;
   // Reads the float registers written by camUploadState, the reverse of its float-bit writes.
   L801Kstate.gain		= queryFloat(3585);
   L801Kstate.lrgainbal	= queryFloat(3617);
   L801Kstate.loegainbal	= queryFloat(3649);
   L801Kstate.roegainbal	= queryFloat(3681);
   L801Kstate.offset		= queryFloat(3841);
   L801Kstate.lroffsetbal	= queryFloat(3873);
   L801Kstate.loeoffsetbal= queryFloat(3905);
   L801Kstate.roeoffsetbal= queryFloat(3937);
   // Divided by 1000, the reverse of the ×1000 applied on upload.
   L801Kstate.exposure	   = queryFloat(5377)/1000.0;
   L801Kstate.period		= queryFloat(5633)/1000.0;

   // One-byte list values are read back unchanged.
   L801Kstate.testimage	= queryInt(6145, 1);
   L801Kstate.shading	= queryInt(8193, 1);
   L801Kstate.twolineave= queryInt(6913, 1);
   L801Kstate.defectpixel= queryInt(12545,1);
   L801Kstate.darknoise  = queryInt(5249, 1);

   // A register value outside 0 to 3 leaves outputMode as it was.
   switch(queryInt(5889, 1))
      {
      case 0: L801Kstate.outputMode = 0x108;
         break;
      case 1: L801Kstate.outputMode = 0x208;
         break;
      case 2: L801Kstate.outputMode = 0x10A;
         break;
      case 3: L801Kstate.outputMode = 0x20A;
         break;
      }

   // Values 1 and 3 have no case, so they leave expMode unchanged, as does any other unlisted
   // value.
   switch(queryInt(5121, 1))
      {
      case 0: L801Kstate.expMode = IntX.CC('p','f');
         break;
      case 2: L801Kstate.expMode = IntX.CC('e','f');
         break;
      case 4: L801Kstate.expMode = IntX.CC('l','x');
         break;
      case 5: L801Kstate.expMode = IntX.CC('p','x');
         break;
      case 6: L801Kstate.expMode = IntX.CC('e','x');
         break;
      }

   // Converts the 1-based register back to the 0-based state.
   L801Kstate.aoiLeft  	= queryInt(4097, 2) - 1;
   L801Kstate.aoiWidth		= queryInt(4107, 2);

   // Stamp flag and thresholds, matching the sizes used on upload.
   L801Kstate.stamp			= queryInt(11009, 1);
   L801Kstate.highlimit	= queryInt(11073, 2);
   L801Kstate.lowlimit  	= queryInt(11041, 2);

   // The superclass reads its own fields into the same state.
   super.camDownloadState(L801Kstate);
   }
// **********************************************************************************************************************************
// muiAction(source, arg).	    Respond to user actions.

public void muiAction(Object source, Object arg, Object p_state)
   {
   // A card change only refreshes enablement, which also sets the exposure holder's side, and
   // returns without harvesting input.
   if (source == card)
      {
      setMuiDisable(state);
      return;
      }
   // Input widgets trigger a harvest through the inherited one-argument overload before the common
   // handling runs.
   if (source instanceof MuiInput)
      getMuiInput(source);

   // Common handling goes through the superclass's muiAction1 with source and arg only.
   super.muiAction1(source, arg);
   }
   // *******************************************************************************************************************************
   }
