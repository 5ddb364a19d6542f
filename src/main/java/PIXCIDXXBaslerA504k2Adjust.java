/*
 * Builds the operator panel for an A504k2-family camera on top of the parent adjust panel, adding
 * sequence capture: a trigger-mode list, paged camera and buffer option panels, play and record
 * icons, and save and load dialogs. The constructor creates the controls, lays them out, and then
 * pushes the initial opmode into the trigger flip and into the inner SequenceBufferPanel. Operator
 * events arrive in muiAction, which handles the page, dialog, live and trigger controls and passes
 * everything else to the parent. The inner panel's seqstate is shared state: setDisable uses it to
 * enable or block the outer buttons, and the isXXXEnabled overrides use it to block capture and
 * clearing. FileSaveDialog.run1 writes a buffer range to one TIFF or AVI file, and
 * FileLoadDialog.run1 reads such a file back, resizing the AOI and resetting the play range. An
 * XXAP style check chooses between two sets of labels, tips and button layouts throughout.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.awt.image.ImageProducer;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

/**
 *  Interacts with operator to control Adjust features of Basler A504k2 CL image source.
 * <P>
 * Subclass of {@link PIXCIDXXBaslerA504kAdjust}
 * which adds controls to arm and record sequence captures and
 * save or display sequence captures. 
 */
class PIXCIDXXBaslerA504k2Adjust 
extends PIXCIDXXBaslerA504kAdjust 
implements MuiInputee {

	/**
	 * Sequence panel created in the constructor and shared with both file dialogs; its seqstate,
	 * which is 0 when idle, drives the enable rules in SequenceBufferPanel.setDisable and in the
	 * isXXXEnabled overrides.
	 */
	SequenceBufferPanel pan_seq;
	/**
	 * Bound to a RefIntVar that starts at opmode; getMuiInput copies the chosen value back into
	 * opmode, which the inner panel then reads.
	 */
	MuiListInput lst_opmode;

	// refinement buttons: white balance and sequence operations
	MuiButton btn_whitebalance;
	/**
	 * Save and load open or reuse the cached dialogs; SequenceBufferPanel.setDisable enables them
	 * only while seqstate is 0.
	 */
	MuiButton btn_save;
	/**
	 * Enabled only while the sequence panel is idle; clicking it also clears the overlay-date
	 * option before the load dialog opens.
	 */
	MuiButton btn_load;
	/**
	 * Switches to the advanced adjustment GUI; active only while seqstate is 0.
	 */
	MuiButton btn_advanced;

	/**
	 * Sits on the port-closed page (key -1); clicking it reopens page 0 only when the RS232 port
	 * reports open.
	 */
	MuiButton btn_camoptions0;
	/**
	 * Buttons 1 to 4 sit on camera pages 0 to 3, and each one advances the flip to the next page
	 * modulo 4.
	 */
	MuiButton btn_camoptions1;
	MuiButton btn_camoptions2;
	MuiButton btn_camoptions3;
	MuiButton btn_camoptions4;

	/**
	 * Buttons 1 to 3 sit on buffer pages 0 to 2, and each one advances modulo
	 * flp_bufoptions.getNKeys().
	 */
	MuiButton btn_bufoptions1;
	MuiButton btn_bufoptions2;
	MuiButton btn_bufoptions3;

	/**
	 * In the alternate style this uses states 0 and 1 alongside a separate Preview button;
	 * otherwise it is one toggle whose state is 108 while video is live and 112 when it is not, as
	 * set in videoControlStateChanged.
	 */
	MuiAltButton btn_live;
	/**
	 * Created only in the alternate style and null otherwise; the layout and
	 * videoControlStateChanged depend on that.
	 */
	MuiAltButton btn_preview;

	/**
	 * Created only in the alternate style, so a non-null value also selects the two-column row in
	 * the save panel.
	 */
	MuiButton btn_help;
	
	/**
	 * Camera option pages keyed 0 to 3, plus key -1 for the page shown while the camera port is
	 * closed.
	 */
	MuiFlip flp_camoptions;
	/**
	 * Buffer navigation pages keyed 0 to 2, one each for the current buffer, display start and
	 * display end.
	 */
	MuiFlip flp_bufoptions;
	/**
	 * Holds only keys 84 (delay percentage) and 116 (pretrigger percentage), matching the two
	 * external-event trigger modes.
	 */
	MuiFlip flp_trig;

	/**
	 * Cached so a second click reshows the dialog; muiAction sets it back to null when the dialog
	 * reports it has closed.
	 */
	FileLoadDialog dlg_load;
	FileSaveDialog dlg_save;

	/**
	 * Starts at 102, the value of the first list item in either style; the value 105 (image
	 * trigger) makes record and stop switch the exposure mode.
	 */
	int opmode = 102;
	/**
	 * Bold copy of the button font, used as the second font of the alternate-style buttons; it
	 * must exist before pan_seq is built, because the inner constructor reads it.
	 */
	Font btnBoldFont;

	/**
	 * Runs the parent constructor, builds the extra controls, discards the parent's layout and
	 * replaces it, then applies the default exposure mode and trigger mode.
	 */
	public PIXCIDXXBaslerA504k2Adjust(MuiFrame xframe,
	Kpxlib pxlib,
	VideoImageObj imageobj,
	ImageVorkerVideo imagevorker,
	int options, int model, int submodel, String title) {
		// The options value gains bit 4 for the parent, and the last argument picks the parent's
		// GUI variant from the same style check used below.
		super(true, xframe, pxlib, imageobj, imagevorker,
		options | 4,
		model, submodel, title,
		XXAP.isWatchGuardStyle() ? "GUI2" : "GUI3");
		
		///// SETUP

		MoiFrases frses = new MoiFrases(this.getClass());
		
		String manualNote = "See the Basler A500k User's Manual for more information.";
		
		// trigger modes
		lst_opmode = new MuiListInput(this, new RefIntVar(opmode), null,
		"Trigger Mode", MuiStyle.intWidth, true, 0);
		// The two styles label the same two values differently, so opmode logic elsewhere never
		// depends on the style.
		if (XXAP.isWatchGuardStyle()) {
			lst_opmode.addItem(frses, "Mouse Start", 102);
			lst_opmode.addItem(frses, "Mouse Stop", 70);
		} else {
			lst_opmode.addItem(frses, "Free Run", 102);
			lst_opmode.addItem(frses, "Continuous Run", 70);
		}
		lst_opmode.addItem(frses, "Ext. Start Event", 84);
		lst_opmode.addItem(frses, "Ext. Stop Event", 116);
		// The image trigger item (105) is only offered when XXAP.okObscureRD() allows it.
		if (XXAP.okObscureRD())
			lst_opmode.addItem(frses, "Ext. Image Trigger",
			105);
		if (XXAP.isWatchGuardStyle()) {
			lst_opmode.setTip(frses,
			"Select a trigger mode.\n" +
			"Mouse Start Mode: Click RECORD to start sequence capture  -  sequence capture stops automatically.\n" +
			"Mouse Stop Mode:  Click RECORD to start sequence capture  -  click CANCEL to stop sequence capture.\n" +
			"Ext. Start Event: Click RECORD to arm the sequence capture  -  the external trigger starts the sequence capture.\n" +
			"Ext. Stop Event:  Click RECORD to start the sequence capture  -  the external trigger stops the sequence capture."
			);
		} else {
			lst_opmode.setTip(frses,
			"Operating and trigger mode.\n" +
			"In " + "Free Run mode, the sequence capture is initiated by the Record button and the external trigger ignored.\n" +
			"In " + "Continuous Run mode, the sequence capture is initiated by the Record button and runs continuously until Cancel is clicked; the external trigger ignored.\n" +
			"In " + "Ext. Start Event mode, the sequence capture is armed by the Record button and initiated by the external trigger.\n" +
			"In " + "Ext. Stop Event mode, the sequence capture is initiated by the Record button and terminated by the external trigger.");
		}

		// Same family and size as the normal button font, with only the weight changed.
		btnBoldFont =
		new Font(MuiStyle.btnFont().getName(),
		Font.BOLD,
		MuiStyle.btnFont().getSize());

		btn_whitebalance =
		new MuiButton(this, frses, "White Balance",
		0, 64);
		// Active when there is no image object, or when the image data's pixies is not 1;
		// setMuiDisable and eventFromImageObj reapply the same rule.
		btn_whitebalance.setActive(
		this.imageobj == null
		|| this.imageobj.getImageData().pixies != 1, 0);
		
		// need to override parents' setting of these
		btn_aoiall =
		new MuiButton(this, frses, "Max Video AOI",
		0, 64);
		btn_aoisub =
		new MuiButton(this, frses, "Set Video AOI",
		0, 64);

		// In the alternate style, Live and Preview are separate buttons with the same label in
		// both states and different highlight colours.
		if (XXAP.isWatchGuardStyle()) {
			btn_live =
			new MuiAltButton(this, frses,
			"Live", "Live", 0,
			1, MuiStyle.btnFont(), btnBoldFont,
			Color.black, Color.white, Color.green,
			Color.green,
			"Live/Live", 0,				//tabcount, width
			64);
		
			btn_preview =
			new MuiAltButton(this, frses,
			"Preview", "Preview", 0,
			1, MuiStyle.btnFont(), btnBoldFont,
			Color.black, Color.white, Color.blue.brighter(),
			Color.blue.brighter(), "Preview/Preview", 0,		//tabcount, width
			64);
			
			btn_live.setTip(frses,
			"Use this mode to view live video data from the camera. " +
			"Adjust camera position, focus, AOI and exposure time in this mode."
			);

			btn_preview.setTip(frses,
			"Use this mode to view a recorded video sequence and to trim the sequence "+
			"before storing the data to the hard disk."
			);


			btn_whitebalance.setTip(frses,
			"Click this button to correct image coloration. " +
			"For proper results, press this button when the indicated rectangle " +
			"contains only white or grey objects."
			);

			btn_aoiall.setTip(frses,
			"Click this button to set the camera's image resolution to the maximum " +
			"(1280 x 1024 pixels). " +
			"Use the *Set Video AOI* button to reduce the camera's image resolution."
			);

			btn_aoisub.setTip(frses,
			"Click this button to reduce the camera's image resolution."
			);
			// The help button opens a PDF manual in muiAction.
			btn_help =
			new MuiButton(this, frses, "Help",
			0, 64);
		} else {
			// A single toggle whose two states 108 and 112 show "Live" and "Preview"; muiAction
			// reads state 112 to decide to go live.
			btn_live =
			new MuiAltButton(this, frses,
			"Live", "Preview", 108,
			112, null, null, null, null,
			Color.green.brighter(), Color.green.darker(),
			"Live/Preview", 0,				//tabcount, width
			64);
			btn_live.setTip(frses,
			"Preview live video, " +
			"for focusing and exposure adjustments.");
			btn_whitebalance.setTip(frses,
			"Adjust white balance with the camera pointed at a white target.");
			btn_aoiall.setTip(frses,
			"Set video capture area of interest to maximum.");
			btn_aoisub.setTip(frses,
			"Set video capture area of interest to less than maximum. To set a different video capture AOI when one is already set, first click " + "Max Video AOI, then Set Video AOI.");
		}

		// refinement buttons: buffer clearing and sequence operations
		btn_clearbufs =
		new MuiButton(this, frses,
		"Clear Buffers", 0, 64);
		// Advanced Controls rebuilds the viewer's adjustments in muiAction and is blocked during
		// any sequence activity.
		btn_advanced =
		new MuiButton(this, frses,
		"Advanced Controls", 0, 64);
		btn_save =
		new MuiButton(this, frses, "Save Seq.",
		0, 64);
		btn_load =
		new MuiButton(this, frses, "Load Seq.",
		0, 64);

		if (XXAP.isWatchGuardStyle()) {
			btn_clearbufs.setTip(frses, "Click this button to clear the recorded data in the video memory."
			);
			btn_advanced.setTip(frses,
			"Click this button to switch to the advanced camera and frame grabber controls. " +
			"The advanced controls are intended for use with a separate Sequence Capture and Video " +
			"to Frame Buffers dialog."
			);
			btn_save.setTip(frses,
			"Click this button to save the recorded data as a TIF or an AVI file on the hard disk."
			);
			btn_load.setTip(frses,
			"Click this button to load stored TIF or AVI files from the hard disk."
			);
		} else {
			btn_clearbufs.setTip(frses, "Clear all frame buffers.");
			btn_advanced.setTip(frses,
			"Switch to advanced camera and frame grabber controls, intended to be used with a separate " + "Sequence Capture, " + "Video to Frame Buffers dialog.");
			btn_save.setTip(frses,
			"Access dialog to save the image sequence.");
			btn_load.setTip(frses,
			"Access dialog to load the image sequence.");
		}

		{
			btn_camoptions0 =
			new MuiButton(this, frses, "\u00bb",
			"Camera Options", 0, 64);
			btn_camoptions1 =
			new MuiButton(this, frses, "\u00bb",
			"Camera Options", 0, 64);
			btn_camoptions2 =
			new MuiButton(this, frses, "\u00bb",
			"Camera Options", 0, 64);
			btn_camoptions3 =
			new MuiButton(this, frses, "\u00bb",
			"Camera Options", 0, 64);
			btn_camoptions4 =
			new MuiButton(this, frses, "\u00bb",
			"Camera Options", 0, 64);
		
			btn_bufoptions1 =
			new MuiButton(this, frses, "\u00bb",
			"Buffer Options", 0, 64);
			btn_bufoptions2 =
			new MuiButton(this, frses, "\u00bb",
			"Buffer Options", 0, 64);
			btn_bufoptions3 =
			new MuiButton(this, frses, "\u00bb",
			"Buffer Options", 0, 64);
		}
		
		// Retips a control owned by the parent's camera control panel, so that panel must already
		// exist after the super call.
		pan_camctrl.ni_framePeriod.setTip(frses,
		"The camera's frame rate in any but " +
		"Ext. Image Trigger mode.");

		// sequence buffer panel
		PIXCISeqBufferParms seqstate = new PIXCISeqBufferParms();
		// Capture defaults: capture into all remaining buffers at the fastest rate, with buffer
		// remapping and AOI setting enabled.
		seqstate.captmode = 1;
		seqstate.captbufall = 1; // capture all remaining buffers
		seqstate.captfastest =  1; // capture at fastest rate
		seqstate.captcircremap = 1; // enable buffer remapping
		seqstate.captsetaoi = 1; // set AOI

		// Playback period; the load dialog later sets this field in milliseconds per frame, as
		// 1000 times seconds divided by frames.
		seqstate.playseqperiod = 2;
		seqstate.playseqreverse = 0; // play in forward order
		seqstate.playseqrepeat = 0; 
		seqstate.playslowmode = 105; 
		seqstate.playctrlstyle = 1;
		// The inner panel's constructor replaces several parent controls (record button, buffer
		// inputs, trigger percentages), so the tips below must be set after this line.
		pan_seq = new SequenceBufferPanel(this, pxlib, imageobj, imagevorker, seqstate);
		// Also sets the style on the panel's own parms object after construction.
		pan_seq.parms.playctrlstyle = 1; 
		
		// These tips target controls the inner constructor just created, such as the pretrigger
		// and delay percentage inputs.
		if (XXAP.isWatchGuardStyle()) {
			pan_seq.pik_trigger1.ni_pretrigimages.setTip(frses,
			"Use this function to delay a sequence capture made with an external " +
			"trigger. The delay time is set as a percentage of the maximum " +
			"acquisition time."
			);
			
			pan_seq.pik_trigger0.ni_delayimages.setTip(frses,
			"Use this function to delay a sequence capture made with an external " +
			"trigger. The delay time is set as a percentage of the maximum " +
			"acquisition time."
			);
			
			pan_seq.ni_playbuffer.setTip(frses,
			"Indicates the current frame buffer being captured into video memory " +
			"or being displayed."
			);
			pan_seq.ni_playseqstart.setTip(frses,
			"Selects the first frame buffer to be displayed."
			);
			pan_seq.ni_playseqend.setTip(frses,
			"Selects the last frame buffer to be displayed."
			);
			pan_seq.btn_record.setTip(frses,
			"Click this button to start recording in the Mouse Start, Mouse Stop, or " +
			"Ext. Stop trigger modes. Click this button to arm recording in the Ext. " +
			"Start Event trigger mode."
			);
		} else {
			pan_seq.pik_trigger1.ni_pretrigimages.setTip(frses,
			"In " + "Ext. Stop Event mode, the percentage of the total " +
			"number of capturable images that are captured preceding the trigger.");
			
			pan_seq.pik_trigger0.ni_delayimages.setTip(frses,
			"In " + "Ext. Start Event mode, the percentage of " +
			"the total number of capturable images by " +
			"which recording is delayed following the trigger.");
			
			pan_seq.ni_playbuffer.setTip(frses,
			"The current frame buffer being captured into or being displayed.");
			pan_seq.ni_playseqstart.setTip(frses,
			"The first frame buffer of a sequence display.");
			pan_seq.ni_playseqend.setTip(frses,
			"The last frame buffer of a sequence display.");
			
			pan_seq.btn_record.setTip(frses,
			"In " + "Free Run and Ext. Stop Event modes, initiate recording. In " +
			"Ext. Start Event and Ext. Image Trigger modes, arm recording.");
		}

		// Only applies when the viewer is an ImageViewer1; other viewers keep their status format.
		if (imagevorker instanceof ImageViewer1) {

			ImageViewer1 viewer = (ImageViewer1) imagevorker;
			viewer.setStatusFormat(524298);
			
		}

		// forceAutoLiveMode is set to 115 here and put back to 0 in dispose.
		if (imagevorker instanceof PIXCIImageViewer) {

			PIXCIImageViewer viewer = (PIXCIImageViewer) imagevorker;

			viewer.xcparms.forceAutoLiveMode = 115;
			
			// causes ImageViewer to get its defaults for embellishments, etc.
			viewer.resetDefaultVideoControl();
			
			// copy the live buffer only for RGB color types
			if (((BaslerA504State) camstate).colorType.indexOf("RGB") < 0)
				((PIXCIImageViewer) this.imagevorker).xcparms.liveCopyBuf = 0;
			else ((PIXCIImageViewer) this.imagevorker).xcparms.liveCopyBuf = 1;

		}

		// layout and wiring
		removeAll();

		// Page shown while the camera port is closed: the RS232 parameter picker, the activity
		// canvas, and the button that returns to page 0.
		MuiPanel pan_left = new MuiPanel(new GridBagLayout());
		{
			AwtX.gridBagAdd(pan_left, 0, -1, 3, 1, 0.0, 1.0, GridBagConstraints.EAST, pan_camctrl.pck_rs232parm);
			
			AwtX.gridBagAdd(pan_left, 0, -1, 2, 1, 1.0, 1.0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new MuiBox1(pan_camctrl.getActivityCanvas()));
			
			AwtX.gridBagAdd(pan_left, 2, -1, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTHEAST, btn_camoptions0);

			// Page 0: exposure and frame period with their scroll bars, the AOI exposure option,
			// digital shift and offset.
			MuiPanel pan_camoptions0 = new MuiPanel(new GridBagLayout());
			{
				AwtX.gridBagAdd(pan_camoptions0, 0, -1, 3, 1, GridBagConstraints.EAST, pan_camctrl.ni_exposure);
				AwtX.gridBagAdd(pan_camoptions0, 0, -1, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, pan_camctrl.ni_exposure.getScrollPot());
				
				AwtX.gridBagAdd(pan_camoptions0, 0, -1, 3, 1, GridBagConstraints.EAST, pan_camctrl.ni_framePeriod);
				AwtX.gridBagAdd(pan_camoptions0, 0, -1, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, pan_camctrl.ni_framePeriod.getScrollPot());
				
				AwtX.gridBagAdd(pan_camoptions0, 0, -1, 3, 1, GridBagConstraints.EAST, pan_camctrl.on_aoiExposureMax);
				
				AwtX.gridBagAdd(pan_camoptions0, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, pan_camctrl.lst_digitalshift);
				
				AwtX.gridBagAdd(pan_camoptions0, 1, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, pan_camctrl.ni_offset);
				
				AwtX.gridBagAdd(pan_camoptions0, 2, -1, 1, 1, GridBagConstraints.SOUTHEAST, btn_camoptions1);
				
			}
		
			// Page 1: flash output, flash signal and exposure compensation.
			MuiPanel pan_camoptions1 = new MuiPanel(new GridBagLayout());
			{
				AwtX.gridBagAdd(pan_camoptions1, 0, -1, 3, 1, GridBagConstraints.EAST, pan_camctrl.lst_flashOut);
				AwtX.gridBagAdd(pan_camoptions1, 0, -1, 3, 1, GridBagConstraints.EAST, pan_camctrl.lst_flashOutSignal);
				
				AwtX.gridBagAdd(pan_camoptions1, 0, -1, 3, 1, GridBagConstraints.EAST, pan_camctrl.ni_expCompensation);
				AwtX.gridBagAdd(pan_camoptions1, 0, -1, 3, 1, GridBagConstraints.EAST, pan_camctrl.on_autoExpCompensation, MuiStyle.getScaledVerticalInsets());
				
				AwtX.gridBagAdd(pan_camoptions1, 2, -1, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTHEAST, btn_camoptions2);
				
			}
		
			// Page 2: AOI placement, maximum-size options and the AOI left, top, width and height
			// inputs.
			MuiPanel pan_camoptions2 = new MuiPanel(new GridBagLayout());
			{
				AwtX.gridBagAdd(pan_camoptions2, 0, -1, 3, 1, GridBagConstraints.EAST, pan_camctrl.on_aoiTopCenter);
				AwtX.gridBagAdd(pan_camoptions2, 0, -1, 3, 1, GridBagConstraints.EAST, pan_camctrl.on_aoiLeftCenter);
			
				AwtX.gridBagAdd(pan_camoptions2, 0, -1, 3, 1, GridBagConstraints.EAST, pan_camctrl.on_aoiHeightMax);
				AwtX.gridBagAdd(pan_camoptions2, 0, -1, 3, 1, GridBagConstraints.EAST, pan_camctrl.on_aoiWidthMax);
						
				// The extra height option is only added when the camera control panel flags an
				// A504 or A504NAC model.
				if (pan_camctrl.isA504 || pan_camctrl.isA504NAC) 
					AwtX.gridBagAdd(pan_camoptions2, 0, -1, 3, 1, GridBagConstraints.EAST, pan_camctrl.on_aoiHeightMaxMinus1);

				AwtX.gridBagAdd(pan_camoptions2, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, pan_camctrl.ni_aoiLeft);
				AwtX.gridBagAdd(pan_camoptions2, 1, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, pan_camctrl.ni_aoiTop);
				AwtX.gridBagAdd(pan_camoptions2, 2, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, new Label(""));
				
				AwtX.gridBagAdd(pan_camoptions2, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, pan_camctrl.ni_aoiWidth);
				AwtX.gridBagAdd(pan_camoptions2, 1, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, pan_camctrl.ni_aoiHeight);
				
				AwtX.gridBagAdd(pan_camoptions2, 2, -1, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTHEAST, btn_camoptions3);
				
			}
		
			// Page 3: power, test image and gain; its button wraps back to page 0 because the page
			// step is modulo 4.
			MuiPanel pan_camoptions3 = new MuiPanel(new GridBagLayout());
			{
				AwtX.gridBagAdd(pan_camoptions3, 0, -1, 3, 1, GridBagConstraints.EAST, pan_camctrl.lst_power);
				AwtX.gridBagAdd(pan_camoptions3, 0, -1, 3, 1, GridBagConstraints.EAST, pan_camctrl.lst_testimage);
				AwtX.gridBagAdd(pan_camoptions3, 0, -1, 3, 1, GridBagConstraints.EAST, pan_camctrl.ni_gain);
				
				AwtX.gridBagAdd(pan_camoptions3, 2, -1, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTHEAST, btn_camoptions4);
				
			}

			// Keys must match muiAction's page arithmetic: 0 to 3 for the step buttons and -1 for
			// the closed-port case.
			flp_camoptions = new MuiFlip();
			flp_camoptions.addFlip(0, pan_camoptions0);
			flp_camoptions.addFlip(1, pan_camoptions1);
			flp_camoptions.addFlip(2, pan_camoptions2);
			flp_camoptions.addFlip(3, pan_camoptions3);
		
			// shown while the camera's port is closed
			flp_camoptions.addFlip(-1, pan_left);
		
			// trigger flip
			flp_trig = new MuiFlip();
			{
				// Shown for opmode 84 (Ext. Start Event) and holds the delayed-trigger percentage.
				MuiPanel pan_freeRun = new MuiPanel(new GridBagLayout());
				{
					AwtX.gridBagAdd(pan_freeRun, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, pan_seq.pik_trigger0.ni_delayimages);
				}
				flp_trig.addFlip(84, pan_freeRun);

				// Shown for opmode 116 (Ext. Stop Event) and holds the pretrigger percentage.
				MuiPanel pan_contTrig = new MuiPanel(new GridBagLayout());
				{
					AwtX.gridBagAdd(pan_contTrig, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, pan_seq.pik_trigger1.ni_pretrigimages);
				}
				flp_trig.addFlip(116, pan_contTrig);
			}
			
			// camera-buffer interface
			MuiBoxN boxn = new MuiBoxN(frses, "", new GridBagLayout());
			{
				// When getUnitBit() is not 1, only Clear Buffers and White Balance appear;
				// otherwise the AOI buttons, trigger list and trigger flip are added as well.
				if (this.imageobj != null && 
				this.imageobj.getUnitBit() != 1) {
					AwtX.gridBagAdd(boxn, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_clearbufs);
					AwtX.gridBagAdd(boxn, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_whitebalance);

				} else {
					AwtX.gridBagAdd(boxn, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_clearbufs);
					AwtX.gridBagAdd(boxn, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_whitebalance);
					AwtX.gridBagAdd(boxn, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall);
					AwtX.gridBagAdd(boxn, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);
				
					AwtX.gridBagAdd(boxn, 0, -1, 2, 1, GridBagConstraints.EAST, lst_opmode);
					AwtX.gridBagAdd(boxn, 0, -1, 2, 1, GridBagConstraints.EAST, flp_trig);
				}
			}

			// Each buffer page has one row with the number input, a spacer and the next-page
			// button, and below it the input's scroll bar spanning all five columns with no
			// insets.
			MuiPanel pan_buffoptions0 = new MuiPanel(new GridBagLayout());
			{
				AwtX.gridBagAdd(pan_buffoptions0, 0, -1, 3, 1, 1.0, 1.0, GridBagConstraints.EAST, pan_seq.ni_playbuffer);
				AwtX.gridBagAdd(pan_buffoptions0, 3, -1, 1, 1, 0.0, 1.0, GridBagConstraints.EAST, new Label("  "));
				AwtX.gridBagAdd(pan_buffoptions0, 4, -1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHEAST, btn_bufoptions1);
				
				//// set scrollbar at zero insets 
				AwtX.gridBagAdd(pan_buffoptions0, 0, -1, 5, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, 
				pan_seq.ni_playbuffer.getScrollPot(), 
				new Insets(0, 0, 0, 0));
				
			}

			MuiPanel pan_buffoptions1 = new MuiPanel(new GridBagLayout());
			{
				AwtX.gridBagAdd(pan_buffoptions1, 0, -1, 3, 1, 1.0, 1.0, GridBagConstraints.EAST, pan_seq.ni_playseqstart);
				AwtX.gridBagAdd(pan_buffoptions1, 3, -1, 1, 1, 0.0, 1.0, GridBagConstraints.EAST, new Label("  "));
				AwtX.gridBagAdd(pan_buffoptions1, 4, -1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHEAST, btn_bufoptions2);
				
				//// set scrollbar at zero insets 
				AwtX.gridBagAdd(pan_buffoptions1, 0, -1, 5, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, 
				pan_seq.ni_playseqstart.getScrollPot(), 
				new Insets(0, 0, 0, 0));
				
			}
			
			MuiPanel pan_buffoptions2 = new MuiPanel(new GridBagLayout());
			{
				AwtX.gridBagAdd(pan_buffoptions2, 0, -1, 3, 1, 1.0, 1.0, GridBagConstraints.EAST, pan_seq.ni_playseqend);
				AwtX.gridBagAdd(pan_buffoptions2, 3, -1, 1, 1, 0.0, 1.0, GridBagConstraints.EAST, new Label("  "));
				AwtX.gridBagAdd(pan_buffoptions2, 4, -1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHEAST, btn_bufoptions3);
				
				//// set scrollbar at zero insets 
				AwtX.gridBagAdd(pan_buffoptions2, 0, -1, 5, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, 
				pan_seq.ni_playseqend.getScrollPot(), 
				new Insets(0, 0, 0, 0));
				
			}

			// Keys 0 to 2 match the modulo stepping in muiAction.
			flp_bufoptions = new MuiFlip();
			flp_bufoptions.addFlip(0, pan_buffoptions0);
			flp_bufoptions.addFlip(1, pan_buffoptions1);
			flp_bufoptions.addFlip(2, pan_buffoptions2);
			
			///////////////////////

			MuiBoxN pan_playback = new MuiBoxN(frses, "", new GridBagLayout());
			{
				// Icons are placed left to right: fast reverse, reverse, stop, play, fast play.
				AwtX.gridBagAdd(pan_playback, 0, -1, 2, 1, GridBagConstraints.WEST, pan_seq.icon_fyalp);
				AwtX.gridBagAdd(pan_playback, 2, -1, 2, 1, GridBagConstraints.WEST, pan_seq.icon_yalp);
				AwtX.gridBagAdd(pan_playback, 4, -1, 2, 1, GridBagConstraints.WEST, pan_seq.icon_stop);
				AwtX.gridBagAdd(pan_playback, 6, -1, 2, 1, GridBagConstraints.WEST, pan_seq.icon_play);
				AwtX.gridBagAdd(pan_playback, 8, -1, 2, 1, GridBagConstraints.WEST, pan_seq.icon_fplay);
				
				// With a Preview button (alternate style) Preview and Live share one row;
				// otherwise Live spans all ten columns.
				if (btn_preview != null) {
					AwtX.gridBagAdd(pan_playback, 5, -1, 5, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_live);
					AwtX.gridBagAdd(pan_playback, 0, -1, 5, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_preview);
				} else {
					AwtX.gridBagAdd(pan_playback, 0, -1, 10, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_live);
				}

				// The record button belongs to the inner panel but is laid out here, below the
				// play icons.
				AwtX.gridBagAdd(pan_playback, 0, -1, 10, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, pan_seq.btn_record);

			}

			// The overlay-date toggle is added only when there is no image object or getUnitBit()
			// is 1.
			MuiBoxN pan_save = new MuiBoxN(frses, "", new GridBagLayout());
			{
				if (this.imageobj == null || 
				this.imageobj.getUnitBit() == 1)
					AwtX.gridBagAdd(pan_save, 0, -1, 6, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, pan_seq.bon_overlaydate);

				AwtX.gridBagAdd(pan_save, 0, -1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
				AwtX.gridBagAdd(pan_save, 3, -1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);
				
				// btn_help is non-null only in the alternate style, so here it selects the
				// Advanced plus Help row with the larger top inset.
				if (btn_help != null) {
					AwtX.gridBagAdd(pan_save, 0, -1, 4, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_advanced, MuiStyle.getScaledVerticalInsets(25));
					AwtX.gridBagAdd(pan_save, 4, -1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_help, MuiStyle.getScaledVerticalInsets(25));
				} else
					AwtX.gridBagAdd(pan_save, 0, -1, 6, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_advanced);

			}

			swingSetLayout(new GridBagLayout());
		
			// When getUnitBit() is not 1, the buffer navigation and playback panels are left out,
			// so only camera options, the interface box and save/load are shown.
			if (this.imageobj != null && 
			this.imageobj.getUnitBit() != 1) {
				
				AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new MuiBox1(frses, "", flp_camoptions));

				AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, boxn);

				// save/load
				AwtX.gridBagAdd(this, 0, -1, 1, 1, 
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, 
				pan_save);
			} else {

				AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new MuiBox1(frses, "", flp_camoptions));
			
				AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, boxn);
				
				// Sequence DVR navigation here
				
				AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new MuiBox1(frses, "", flp_bufoptions));

				AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, pan_playback);
				
				// save/load
				AwtX.gridBagAdd(this, 0, -1, 1, 1, 
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, 
				pan_save);
			}
		}

		// Shows the rebuilt layout before the exposure and trigger settings below are sent.
		showAndTell();

		///// SETUP Configuration and other, as needed
		((BaslerA504State) camstate).expMode =
		IntX.CC(112, 102);

		// Pushes the exposure mode just written into camstate as if the operator had chosen it;
		// stopCapture restores this same IntX.CC(112, 102) value after an image-trigger capture.
		pan_camctrl.muiAction1(lst_expmode, null);

		// The trigger flip is switched only in the default style; both styles still configure the
		// sequence panel.
		if (! XXAP.isWatchGuardStyle())
			flp_trig.setFlip(opmode); // needs opmode init'd
		
		// Configures the sequence panel's capture operation and trigger pickers to match the
		// initial opmode.
		pan_seq.setTrigger(opmode);

	}

	/**
	 * Disposes the sequence panel and any open dialog, clears the forced auto-live mode set in the
	 * constructor, then lets the parent dispose.
	 */
	@Override
	public void dispose() {
		if (pan_seq != null) pan_seq.dispose();
		if (dlg_load != null) dlg_load.dispose();
		if (dlg_save != null) dlg_save.dispose();
	    if(imagevorker instanceof PIXCIImageViewer) {
	    	((PIXCIImageViewer)imagevorker).xcparms.forceAutoLiveMode = 0;
	    }
		super.dispose();
	}

	/**
	 * lst_opmode stays null until the constructor creates it, so the copy into opmode is skipped
	 * before that; the parent then reads its own inputs.
	 */
	@Override
	protected void getMuiInput(java.lang.Object inputobj) {
		if (lst_opmode != null) {
			opmode = lst_opmode.getTheVar().get(); 
		}

		super.getMuiInput(inputobj);
	}
	
	/**
	 * Reapplies the white-balance rule (active unless pixies is 1) before the parent updates its
	 * own controls.
	 */
	@Override
	void setMuiDisable(CameraState camstate, Kpxvidstate state)
{
		if (btn_whitebalance != null)
			btn_whitebalance.setActive(
			imageobj == null
			|| imageobj.getImageData().pixies != 1, 0);

		super.setMuiDisable(camstate, state);

	}

	/**
	 * Mirrors the viewer's live state onto the buttons: in the alternate style Live lights when
	 * autoVideo is true and Preview when it is false; otherwise the toggle shows 108 or 112.
	 */
	@Override
	protected void videoControlStateChanged(boolean autoRefresh,
		boolean autoBlend, boolean autoFade,
		boolean autoPalette, boolean autoVideo,
		boolean limitedLimbo, boolean selectedLimbo,
		boolean doRepaint){
		
		if (pxlib != null) {
			if (XXAP.isWatchGuardStyle()) {
				btn_live.setState(autoVideo ? 1 : 0);
				btn_preview.setState(autoVideo ? 0 : 1);
			} else {
				btn_live.setState(autoVideo ? 
				108 : 
				112);
			}
		}
		super.videoControlStateChanged(autoRefresh, autoBlend, autoFade, autoPalette, autoVideo, 
		limitedLimbo, selectedLimbo, doRepaint);
	}

	//--------------------------------------------------- eventFromImageObj
	@Override
	public void eventFromImageObj(ImageObj obj, ImageObjEvent evt, int phase) {


		// Flag 0x40 is the value the sequence panel sends itself once at construction; on it,
		// white balance and the live-copy setting follow the image data's pixies (1 gives
		// liveCopyBuf 0, anything else gives 1).
		if ((evt.flags & 0x40) != 0) {
			btn_whitebalance.setActive(
			obj.getImageData().pixies != 1, 0);
			
		    if(imagevorker instanceof PIXCIImageViewer) {
		    	if (obj.getImageData().pixies == 1)
		    		((PIXCIImageViewer) imagevorker).xcparms.liveCopyBuf = 0; // mono scale image
		    	else ((PIXCIImageViewer) imagevorker).xcparms.liveCopyBuf = 1; // RGB Image
		    }
		}

		super.eventFromImageObj(obj, evt, phase);
	}
	//--------------------------------------------------- muiAction
	@Override
	public void muiAction(java.lang.Object inputobj, Object arg1, Object arg2) {

		// The help button opens the manual and consumes the event.
		if (btn_help != null &&
		inputobj == btn_help) {
			JEditorX.browsePDF(this, XXAP.theMainFrameApparent, 
				XXAP.getHelpPath("WatchGuard\\DA00061601_WatchGuard Users Manual.pdf"));
			return;
		}
		// camera ctrl, to see if a camera supports power, etc
		if (inputobj == pan_camctrl) {
			// A notice from the camera control panel shows the closed-port page when the port is
			// closed, and leaves it for page 0 once the port opens; there is no return, so the
			// notice also reaches the parent at the end.
			if (pan_camctrl.getRS232Parms().open == 0){
				flp_camoptions.setFlip(-1);
			} else if (Integer.parseInt(flp_camoptions.getLastKey()) == -1) {
				flp_camoptions.setFlip(0);
			}
		}
		// Closed port gives page -1 and open port gives page 0, so this button cannot leave the
		// closed-port page while the port is closed.
		if (inputobj == btn_camoptions0) {
			
			if (pan_camctrl.getRS232Parms().open == 0) // if port closed
				flp_camoptions.setFlip(-1);
			else flp_camoptions.setFlip(0);
		
			return;
		}
		
		if (inputobj == btn_camoptions1 || 
		inputobj == btn_camoptions2 || 
		inputobj == btn_camoptions3 || 
		inputobj == btn_camoptions4) {
			
			// Steps through pages 0 to 3, for example from the last key "3" to (3+1)%4 = 0; these
			// buttons only sit on pages 0 to 3, so the key is never -1 here.
			int nextFlip = (Integer.parseInt(flp_camoptions.getLastKey())+1)%4;
			flp_camoptions.setFlip(nextFlip);
			
			return;
		}

		if (inputobj == btn_bufoptions1 || 
		inputobj == btn_bufoptions2 || 
		inputobj == btn_bufoptions3) {
			
			// Wraps using the page count: with three pages, key "2" goes to (2+1)%3 = 0.
			int nextFlip = (Integer.parseInt(flp_bufoptions.getLastKey())+1)%flp_bufoptions.getNKeys();
			flp_bufoptions.setFlip(nextFlip);
			
			return;
		}

		// Dialog creation and clearing are synchronized on this panel, so a close notice and a
		// reopen click cannot overlap.
		synchronized (this) {

			// A dialog reports closing with a null or WindowEvent argument; dropping the reference
			// makes the next click build a new dialog.
			if (inputobj instanceof ImageFileDialog
			&& (arg1 == null || arg1 instanceof WindowEvent)) { // dialog closed
				if (inputobj == dlg_load) dlg_load = null;
				if (inputobj == dlg_save) dlg_save = null;
				return;
			}

			// 'Save Seq.' => open save dialog
			if (inputobj == btn_save) {
				
				// An existing dialog is only made visible again, which keeps its current settings.
				if (dlg_save != null) {
					dlg_save.setVisible(true);
				} else {
					// The dialog constructor lays itself out and calls setVisible(true), so
					// nothing else is needed to show it.
					dlg_save = new FileSaveDialog(
					this, pan_seq,
					MuiDialog.parentMuiFrameOf(this),
					imageobj, imagevorker,
					null,
					2);
				}
			
				return;
			}

			// 'Load Seq.' => open load dialog

			if (inputobj == btn_load) {

				// Loading turns the time-stamp overlay off in parms and resyncs both the checkbox
				// and the button version to 0.
				pan_seq.parms.overlaydate = 0;
				pan_seq.on_overlaydate.setVar(
				new RefIntVar(pan_seq.parms.overlaydate));
				pan_seq.bon_overlaydate.setVar(
				new RefIntVar(pan_seq.parms.overlaydate));

				if (dlg_load != null) {
					dlg_load.setVisible(true);
				} else {
					dlg_load = new FileLoadDialog(
					this, pan_seq,
					MuiDialog.parentMuiFrameOf(this),
					imageobj, imagevorker,
					null,
					32);
				}
				
				return;
			}
		}

		// 'Advanced Controls' => switch to the advanced adjustment dialog
		if (inputobj == btn_advanced) {

			// Sets the kept GUI style to 97, then removes the adjustments, disposes this panel,
			// and asks the viewer to add adjustments again; dispose must come before
			// addAdjustments so the old panel is released first.
			keeper.guistyle = 97;
			
			if (imagevorker instanceof ImageViewer1) {
				
				((ImageViewer1) imagevorker).removeAdjustments();
				dispose();
				
				((ImageViewer1) imagevorker).addAdjustments("");
				
			} else if (imagevorker == null) {
			}
			return;
		}

		// In the alternate style Live always goes live; the default toggle goes live from state
		// 112 and goes unlive from 108.
		if (inputobj == btn_live) {
			
			if (pxlib != null) {
				
				if (XXAP.isWatchGuardStyle()) {
					
					imagevorker.getVideoControl().goLive(false);
					
				} else {
					if (btn_live.getState() == 112) { 

						imagevorker.getVideoControl().goLive(false);
					} else {

						imagevorker.getVideoControl().goUnLive(false);
					}
				}
			}
			return;
		}
		
		// Preview leaves live video so recorded buffers can be viewed.
		if (inputobj == btn_preview) {			

			if (pxlib != null) {

				imagevorker.getVideoControl().goUnLive(false);
			}
		}

		// Runs the parent's white-balance panel with this button's label, if that panel exists.
		if (inputobj == btn_whitebalance) {

			if (pan_whitebalance2 != null)
				pan_whitebalance2.doLightBalance(
				((MuiButton) inputobj).getLabel());
			return;
		}

		// flip over trigger mode settings
		if (inputobj == lst_opmode) {

			// just get the var
			getMuiInput(inputobj);
			
			// Switches the visible trigger page (default style only) and reconfigures the sequence
			// panel for the new opmode.
			if (! XXAP.isWatchGuardStyle())
				flp_trig.setFlip(opmode);
			pan_seq.setTrigger(opmode);
			
			return;		
		} 

		// Everything not handled above goes to the parent, with arg2 passed as null.
		super.muiAction(inputobj, arg1, null);
		
	}

	// go live instead of clearing the buffers
	@Override
	protected void formatToClearBuffer(int seqformat, int zdim) {

		// Instead of clearing buffers for a format change, the video simply goes live; without a
		// video control nothing happens.
		ImageVorkerVideoControl videoControl =
		imagevorker.getVideoControl();
		
		if (videoControl != null)
			videoControl.goLive(false);
	}

	// go live instead of showing the AOI warning
	@Override
	protected void aoiWarningMessage() {

		// Instead of a warning, an AOI change just puts the video back into live mode.
		ImageVorkerVideoControl videoControl =
		imagevorker.getVideoControl();
		
		if (videoControl != null)
			videoControl.goLive(false);
	}
	
	/**
	 * Any sequence activity (seqstate not 0) blocks AOI sub-capture before the parent's own checks
	 * run; FileLoadDialog also calls the capture-all check.
	 */
	@Override
	protected boolean isCaptureSubEnabled(CameraState newstate, Kpxvidstate vidstate) {
		
		if (pan_seq != null && pan_seq.seqstate != 0)
			return false;
		return super.isCaptureSubEnabled(newstate, vidstate);
	}
	
	@Override
	protected boolean isCaptureAllEnabled(CameraState newstate, Kpxvidstate vidstate) {
		
		if (pan_seq != null && pan_seq.seqstate != 0)
			return false;
		return super.isCaptureAllEnabled(newstate, vidstate);
	}
	
	/**
	 * Clearing buffers is blocked while the sequence panel is recording or playing.
	 */
	@Override
	protected boolean isClearBufsEnabled(CameraState newstate) {
		
		if (pan_seq != null && pan_seq.seqstate != 0)
			return false;
		return super.isClearBufsEnabled(newstate);
	}

	//////////////////// SEQUENCE PANEL
	class SequenceBufferPanel extends PIXCISequenceBufferPanel {

		// parent panel
		PIXCIDXXBaslerA504k2Adjust adjust;

		// play controls
		MuiAltButton btn_record;
		/**
		 * Playback icons created by makeIcon; their on/off states are set together by each play
		 * action and reset by stopPlay.
		 */
		MuiIconN icon_play;
		MuiIconN icon_yalp;
		MuiIconN icon_stop;
		MuiIconN icon_fplay;
		MuiIconN icon_fyalp;

		/**
		 * Button form of the overlay-date option; it shares parms.overlaydate with on_overlaydate,
		 * and muiAction1 treats it as the checkbox.
		 */
		MuiOnBtnInput bon_overlaydate;

		//////////////////// CONSTRUCTOR
		public SequenceBufferPanel(PIXCIDXXBaslerA504k2Adjust adjust,
		Kpxlib pxlib, VideoImageObj imageobj, 
		ImageVorkerVideo imagevorker,
		PIXCISeqBufferParms seqstate) {

			// After the parent constructor, this class replaces several parent controls, sends
			// itself an initial 0x40 event, and removes the parent's layout so the outer panel can
			// place the pieces.
			super(pxlib, imageobj, imagevorker, seqstate);

			this.adjust = adjust;
			MoiFrases frases = new MoiFrases(this.getClass());

			// The alternate style uses the outer panel's fonts and white/red colours; the default
			// style only sets the red normal and focus colours.
			if (XXAP.isWatchGuardStyle()) {
				btn_record =
				new MuiAltButton(this, frases,
				"Record", "Record", 0, 1, 
				MuiStyle.btnFont(), PIXCIDXXBaslerA504k2Adjust.this.btnBoldFont, 
				Color.black, Color.white, Color.red.darker(),
				Color.red.darker(),	"Record/Record", 0,	64);			
			} else {
				btn_record =
				new MuiAltButton(this, frases,
				"Record", "Record", 0, 1, 
				null, null, null, null,
				Color.red.darker(),// normal,
				Color.red.brighter(), // focus
				"Record/Record", 0,	64);			
			}

			// Buffer inputs accept 0 to sez-1 of this z window, which is one value per frame
			// buffer.
			Jpxyzwindow imdim3 = playio.getImdim3();

			// The current-buffer input is bound to playbuffer and shown with the offset from
			// XXAP.guiImageZIndex().
			ni_playbuffer =
			new MuiNumInput(this, frases,
			"Buffer", null,
			new RefIntVar(playbuffer),
			new MoiConstraintLong(0, imdim3.sez-1, 'i', imdim3.sez),
			new MoiStrLongOffset(XXAP.guiImageZIndex(), 10),
			new MoiIncDecLong(1),
			MuiStyle.intWidth*2/3 /*width*/,
			273743872); //flag

			ni_playseqstart =
			new MuiNumInput(this, frases,
			"Start Display", null,
			new RefIntVar(parms.playseqstart),
			new MoiConstraintLong(0, imdim3.sez-1, 'i', imdim3.sez),
			new MoiStrLongOffset(XXAP.guiImageZIndex(), 10),
			new MoiIncDecLong(1),
			MuiStyle.intWidth*2/3 /*width*/,
			273743872); //flag

			ni_playseqend =
			new MuiNumInput(this, frases,
			"End Display", null,
			new RefIntVar(parms.playseqend),
			new MoiConstraintLong(0, imdim3.sez-1, 'i', imdim3.sez),
			new MoiStrLongOffset(XXAP.guiImageZIndex(), 10),
			new MoiIncDecLong(1),
			MuiStyle.intWidth*2/3 /*width*/,
			273743872); //flag


			// Pretrigger share as a whole percentage from 0 to 100, stored in the trigger picker's
			// parms.
			pik_trigger1.ni_pretrigimages =
			new MuiNumInput(pik_trigger1, frases,
			"Pretrigger",
			"Pretrigged by Percent of Saved Images",
			new RefIntVar(pik_trigger1.parms.pretrigimages),
			new MoiConstraintLong(0, 100), new MoiStrLong(10),
			new MoiIncDecLong(1),
			MuiStyle.intWidth,
			4259840);
			pik_trigger1.ni_pretrigimages.setUnits(frases,
			"%");

			// Delay share as a whole percentage from 0 to 100, used with the Ext. Start Event
			// trigger.
			pik_trigger0.ni_delayimages =
			new MuiNumInput(pik_trigger0, frases,
			"Delayed Trigger",
			"Delayed by Percent of Saved Images",
			new RefIntVar(pik_trigger0.parms.delayimages),
			new MoiConstraintLong(0, 100), new MoiStrLong(10),
			new MoiIncDecLong(1),
			MuiStyle.intWidth,
			4259840);
			pik_trigger0.ni_delayimages.setUnits(frases,
			"%");
			
			// Checkbox and button forms of the same overlay setting both start from
			// parms.overlaydate.
			on_overlaydate =
			new MuiOnInput(this, new RefIntVar(parms.overlaydate),
			-1, 1, frases,
			"Overlay Capture Time Stamp", true, true,
			48);

			bon_overlaydate =
			new MuiOnBtnInput(this, new RefIntVar(parms.overlaydate),
			-1, 1, frases,
			"Overlay Capture Time Stamp", true, true,
			48);

			// All five icons use mode values 0 and 0; the on and off look comes from the two
			// images and from setState.
			icon_play = makeIcon("icon.dvr.play0", "icon.dvr.play1", 
			"Play", "Play", 
			0, 0);
			icon_stop = makeIcon("icon.dvr.stop0", "icon.dvr.stop1", 
			"Stop Play or Record", "Stop Play or Record", 
			0, 0);
			icon_yalp = makeIcon("icon.dvr.yalp0", "icon.dvr.yalp1", 
			"Play Reverse", "Play Reverse", 
			0, 0);
			icon_fplay = makeIcon("icon.dvr.fplay0", "icon.dvr.fplay1", 
			"Faster Play", "Faster Play", 
			0, 0);
			icon_fyalp = makeIcon("icon.dvr.fyalp0", "icon.dvr.fyalp1", 
			"Faster Play Reverse", "Faster Play Reverse", 
			0, 0);
			
			//// should be called after any imageobj initialization
			this.eventFromImageObj(xcio, 
			new ImageObjEvent(64, 0, 0, 0, 0),
			0);

			
			// take these off
			swingRemoveAll();
			// Leaves the panel empty with a fresh layout, because the outer panel places these
			// controls itself.
			swingSetLayout(new GridBagLayout());
		}

		/**
		 * Builds a two-state 32x16 icon from two image properties; if loading throws, the
		 * exception is swallowed and the remaining images stay null.
		 */
		private MuiIconN makeIcon(String icon0,
		String icon1,
		String tip0,
		String tip1,
		int mode0,
		int mode1){
			
			ImageProducer[] images = {null, null};
			String[] tips = {tip0, tip1};
			Object[] modes = {new Integer(mode0), new Integer(mode1)};

			try {
				images[0] = MuiIcon.MuiIconLoad(
				XXAP.propToHomePath(icon0),
				32, 16);
				images[1] = MuiIcon.MuiIconLoad(
				XXAP.propToHomePath(icon1),
				32, 16);
			} catch (JpxerrnoException e) {
			}

			return new MuiIconN(
			this,
			modes, images,
			32,	16,
			tips,
			0,
			true,
			null);

		}

		// controls enabling of the play, record and sequence buttons
		void setDisable(boolean autoEnable) {

			// Record is enabled while idle (0) or in state 114, and shows state 1 only in 114; for
			// example, during state 112 record is disabled but the play icons stay active.
			if (btn_record != null) 
				btn_record.setEnabled(seqstate == 0 ||
				seqstate == 114);
			
			if (btn_record != null) 
				btn_record.setState(seqstate == 114 ? 1 : 0);

			// Play icons are active while idle or in state 112, so play speed and direction can be
			// changed during playback.
			if (icon_play != null) 
				icon_play.setActive(seqstate == 0 ||
				seqstate == 112, 0);
			
			if (icon_yalp != null)
				icon_yalp.setActive(seqstate == 0 ||
				seqstate == 112, 0);
			
			if (icon_fplay != null)
				icon_fplay.setActive(seqstate == 0 ||
				seqstate == 112, 0);
			
			if (icon_fyalp != null)
				icon_fyalp.setActive(seqstate == 0 ||
				seqstate == 112, 0);
			
			// Outer buttons: Advanced, Load, Live and Preview need seqstate 0; Save also needs
			// imagessaved above 0 unless okObscureRD; the trigger list is made inactive (mode 3)
			// only during state 114.
			if (adjust != null) {

				if (adjust.btn_advanced != null) 
					adjust.btn_advanced.setActive(seqstate == 0, 0);

				if (adjust.btn_save != null) 
					adjust.btn_save.setEnabled(
					seqstate == 0
					&& (imagessaved > 0 
					|| XXAP.okObscureRD()));

				if (adjust.btn_load != null) 
					adjust.btn_load.setEnabled(seqstate == 0);

				if (adjust.btn_live != null) 
					adjust.btn_live.setEnabled(seqstate == 0);

				if (adjust.btn_preview != null) 
					adjust.btn_preview.setEnabled(seqstate == 0);

				if (adjust.lst_opmode != null) 
					adjust.lst_opmode.setActive(seqstate != 114,
					seqstate != 114 ? 0 : 3);
			}

			// The overlay-date button stays active in every state.
			if (bon_overlaydate != null)
				bon_overlaydate.setActive(true, 0);

			// call super for its own controls
			super.setMuiDisable(autoEnable);

		}
		
		/**
		 * After the parent starts playback, the outer panel recomputes its enabled controls, which
		 * runs setDisable's rules again.
		 */
		@Override
		protected void startPlay() {

			super.startPlay();

			adjust.setMuiDisable(adjust.camstate);
		
		}
		
		/**
		 * After stopping, enable states are refreshed and all four play icons go back to their off
		 * state.
		 */
		@Override
		protected void stopPlay() {

			super.stopPlay();

			adjust.setMuiDisable(adjust.camstate);
			
			//// reset the play icons
			icon_fplay.setState(0);
			icon_play.setState(0);
			icon_fyalp.setState(0);
			icon_yalp.setState(0);
		
		}
		
		/**
		 * The outer panel's controls are refreshed once capture has started, so the buttons lock
		 * as seqstate dictates.
		 */
		@Override
		protected void startCapture(int command) {			
			super.startCapture(command);

			adjust.setMuiDisable(adjust.camstate);
		
		}
		
		/**
		 * After an image-trigger capture (opmode 105), the exposure mode goes back to IntX.CC(112,
		 * 102), undoing the IntX.CC(112, 120) set by record.
		 */
		@Override
		protected void stopCapture() {
			super.stopCapture();

			// restore the exposure mode after image trigger capture
			if (PIXCIDXXBaslerA504k2Adjust.this.opmode == 105) {
		
				((BaslerA504State) adjust.camstate).expMode =
				IntX.CC(112, 102);
		
				adjust.pan_camctrl.muiAction1(PIXCIDXXBaslerA504k2Adjust.this.lst_expmode, null);
			} 
			adjust.setMuiDisable(adjust.camstate);
		
		}

		// will set some variables and then act as though the 
		// setting were input at MUI level.
		void setTrigger(int trigmode) {

			// Maps opmode to settings: 116 sets capture op 66 and picker 1 to mode 99 with delay
			// mode 112 (default style) or 37; 84 sets op 17 and picker 0 to 99 with delay mode 37;
			// 70 sets op 2 and leaves the pickers as they are; any other value sets op 1 and both
			// pickers to 0.
			if (trigmode == 116) {
				// capture top
				dox_captop.setVar(new RefIntVar(66));
				// Each value is written into its control and the matching handler is called, so
				// the change is processed as if it were operator input.
				super.muiAction(dox_captop, null, null);

				pik_trigger1.dox_mode.setVar(
				new RefIntVar(99));
				pik_trigger1.muiAction(pik_trigger1.dox_mode, null, null);

				if (!XXAP.isWatchGuardStyle()) { 
					pik_trigger1.dox_delaymode.setVar(
					new RefIntVar(112));
				} else {
					pik_trigger1.dox_delaymode.setVar(
					new RefIntVar(37));
				}
				pik_trigger1.muiAction(pik_trigger1.dox_delaymode, null, null);

			} else if (trigmode == 84) {

				// capture top
				dox_captop.setVar(new RefIntVar(17));
				super.muiAction(dox_captop, null, null);

				pik_trigger0.dox_mode.setVar(
				new RefIntVar(99));
				pik_trigger0.muiAction(pik_trigger0.dox_mode, null, null);

				pik_trigger0.dox_delaymode.setVar(
				new RefIntVar(37));
				pik_trigger0.muiAction(pik_trigger0.dox_delaymode, null, null);

			} else if (trigmode == 70) {
				// capture top
				dox_captop.setVar(new RefIntVar(2));
				super.muiAction(dox_captop, null, null);

			} else {

				// capture top
				dox_captop.setVar(new RefIntVar(1));
				super.muiAction(dox_captop, null, null);

				pik_trigger0.dox_mode.setVar(new RefIntVar(0));
				pik_trigger1.dox_mode.setVar(new RefIntVar(0));

				pik_trigger0.muiAction(pik_trigger0.dox_mode, null, null);
				pik_trigger1.muiAction(pik_trigger1.dox_mode, null, null);

			}

		}

		/**
		 * After the parent reads its inputs, the button form of the overlay option is copied into
		 * parms.overlaydate.
		 */
		@Override
		protected void getMuiInput(Object inputobj) {

			super.getMuiInput(inputobj);

			if (bon_overlaydate != null)
				parms.overlaydate = bon_overlaydate.getTheVar().get();

		}

		/**
		 * Input controls are read into parms before dispatch, so muiAction1 always sees current
		 * values.
		 */
		@Override
		public void muiAction(Object inputobj, Object arg1, Object arg2) {

			if (inputobj instanceof MuiInput) getMuiInput(inputobj);

			muiAction1(inputobj, arg1);
		}
		
		@Override
		public void muiAction1(Object inputobj, Object arg1) {

			
			// the button version stands for the checkbox
			if (inputobj == this.bon_overlaydate) inputobj = on_overlaydate;
			
			// Changing the display start or end jumps the viewer to that buffer; both then
			// continue to the parent's handling.
			if (inputobj == ni_playseqstart) setCurrentBuffer(parms.playseqstart, 2);

			if (inputobj == ni_playseqend) setCurrentBuffer(parms.playseqend, 2);

			// The outer AOI buttons, when they reach this panel, take the video out of live mode
			// and then continue to the parent.
			if (inputobj == PIXCIDXXBaslerA504k2Adjust.this.btn_aoiall ||
			inputobj == PIXCIDXXBaslerA504k2Adjust.this.btn_aoisub) {

				ImageVorkerVideoControl videoControl =
				PIXCIDXXBaslerA504k2Adjust.this.imagevorker.getVideoControl();

				if (videoControl != null)
					videoControl.goUnLive(false);
			}

			// Record is ignored unless idle; in image-trigger mode (105) it first selects buffer
			// 0, switches exposure mode, and sets the outer trigger mode to 115 and input to 45,
			// each applied through its handler.
			if (inputobj == btn_record) {

				if (seqstate != 0) return;
				
				if (PIXCIDXXBaslerA504k2Adjust.this.opmode == 105) {
					setCurrentBuffer(0, 1);
					ni_playbuffer.setVar(new RefIntVar(
					playbuffer = 0));
					
					((BaslerA504State) adjust.camstate).expMode =
					IntX.CC(112, 120);
		
					adjust.pan_camctrl.muiAction1(PIXCIDXXBaslerA504k2Adjust.this.lst_expmode, null);
					
					PIXCIDXXBaslerA504k2Adjust.this.adjstate.trigmode = 115;
					adjust.muiAction1(PIXCIDXXBaslerA504k2Adjust.this.dox_trigmode, null);
					
					PIXCIDXXBaslerA504k2Adjust.this.adjstate.triginput = 45;
					adjust.muiAction1(PIXCIDXXBaslerA504k2Adjust.this.lst_triginput, null);					
				}
				
				// super.btn_record is the parent's own record button, which this class's field of
				// the same name hides; passing it starts the parent's record logic.
				super.muiAction1(super.btn_record, arg1);
				
				return;
			}
			
			// Fast forward: the first click while idle starts playback with skip 1, and each later
			// click doubles the skip; max(1, ...) turns a 0 left by normal play into 1, so the
			// sequence is 1, 2, 4, 8.
			if (inputobj == icon_fplay) {

				parms.playseqreverse = 0;
				super.muiAction1(this.on_playseqreverse, null);
				
				if (seqstate == 0) {
					parms.playskip = 1;
					// The same btn_std request starts playback for all four play icons; it is only
					// sent while the panel is idle.
					super.muiAction1(this.btn_std, new Integer(33554432));
				} else parms.playskip = Math.max(1, parms.playskip*2);
				
				icon_fplay.setState(1);
				icon_play.setState(1);
				icon_fyalp.setState(0);
				icon_yalp.setState(0);
				
				return;
			}
			
			// Fast reverse follows the same skip rule as fast forward, with the reverse flag set
			// to 1.
			if (inputobj == icon_fyalp) {
				parms.playseqreverse = 1;
				super.muiAction1(this.on_playseqreverse, null);
				
				if (seqstate == 0) {
					parms.playskip = 1;
					super.muiAction1(this.btn_std, new Integer(33554432));
				} else parms.playskip = Math.max(1, parms.playskip*2);
				icon_fyalp.setState(1);
				icon_yalp.setState(1);
				
				icon_fplay.setState(0);
				icon_play.setState(0);
				
				return;
			}
			
			// Normal play sets skip 0 and direction forward; during playback only those settings
			// change, and no new start is sent.
			if (inputobj == icon_play) {
				
				// single play is forward
				parms.playseqreverse = 0;
				super.muiAction1(this.on_playseqreverse, null);
					
				parms.playskip = 0;
				if (seqstate == 0) {
					super.muiAction1(this.btn_std, new Integer(33554432));
				}
				
				icon_fplay.setState(0);
				icon_play.setState(1);
				icon_fyalp.setState(0);
				icon_yalp.setState(0);
				
				return;
			}
			
			// Reverse play: skip 0, reverse flag set, and playback started only when idle.
			if (inputobj == icon_yalp) {
				
				// single play in reverse
				parms.playseqreverse = 1;
				super.muiAction1(this.on_playseqreverse, null);
					
				parms.playskip = 0;
				if (seqstate == 0) {
					super.muiAction1(this.btn_std, new Integer(33554432));
				}
				icon_fyalp.setState(0);
				icon_yalp.setState(1);
				
				icon_fplay.setState(0);
				icon_play.setState(0);
				
				return;
			}
			
			// Stop in image-trigger mode during state 114 first aborts the live capture through
			// pxlib, ignoring errors, then sends the standard stop request and clears all play
			// icons.
			if (inputobj == icon_stop) {
				
				if (PIXCIDXXBaslerA504k2Adjust.this.opmode == 105 && 
					seqstate == 114) {
					
					try {
						pxlib.setAbortLive(xcio.getVideoControlMap(), 0, 31232+xcio.getDefineState(), null);
						
					} catch (JpxerrnoException e){
					}

				}

				super.muiAction1(this.btn_std, new Integer(32));
				
				icon_fyalp.setState(0);
				icon_yalp.setState(0);
				
				icon_fplay.setState(0);
				icon_play.setState(0);
				
				return; 
			}
			
			super.muiAction1(inputobj, arg1);
		}

		/**
		 * On flag 0x40 every text overlay style gets an 8x8 white-on-black font and is placed near
		 * the bottom left; for example, with width 8 and hlead 1 the x origin is 2*(8+2) = 20, and
		 * for sey 1023 the y origin is 1023-16 = 1007.
		 */
		@Override
		public void eventFromImageObj(ImageObj obj,
		ImageObjEvent evt, int phase) {
		
			if ((evt.flags & 0x40) != 0) {

				Jpxywindow imdim = obj.getImdim();

				String overlaydate =
				MuiStyle.dateFormat.format(new Date(
				1999, 11, 31, 23, 59, 59));

				for(int tx=0; tx<parms.textstyle.length; tx++) {

					parms.textstyle[tx].width = 8;
					parms.textstyle[tx].height = 8;
					
					parms.textstyle[tx].hlead = 1;
					parms.textstyle[tx].vlead = 1;
					parms.textstyle[tx].angle = 0;
					parms.textstyle[tx].sizetodisplay = true;
					parms.textstyle[tx].useback = true;
					parms.textstyle[tx].backcolor = Color.black;
					parms.textstyle[tx].color = Color.white;

					// place the text near the bottom left
					parms.textstyle[tx].setOrigin(
					2*(parms.textstyle[tx].width+(2*parms.textstyle[tx].hlead)),
					Math.max(0,imdim.sey-(2*parms.textstyle[tx].height)));

					// Existing text panels are resynced with their updated styles.
					if (pan_text[tx] != null) pan_text[tx].syncToGraphicObj(
							4);
				}
			}

			super.eventFromImageObj(obj, evt, phase);
		} 
		
	} /* inner class */

	////////////////////////////////// FILE SAVE DIALOG
	class FileSaveDialog 
	extends ImageFileDialog
	implements MuiInputee, Runnable {
			
		/**
		 * Supplies the play range that sets the default start and end, and moves the viewer when a
		 * range end is linked.
		 */
		SequenceBufferPanel seqPanel;

		MuiDoxInput dox_savefmt;
		ImageFileSaveParms parms;

		/**
		 * The suffix list is used both as the file-type filter and by the substring check in
		 * setTypeFromSuffix.
		 */
		String fileTypeList1S = new String("");

		MuiNumInput ni_startbuf;
		MuiNumInput ni_endbuf;
		MuiOnInput on_startshow;
		MuiOnInput on_endshow;
		ImageCanvas cnv_start;
		ImageCanvas cnv_end;

		/**
		 * Bounds of the range to save, taken from the current play range; they may be entered in
		 * either order, because run1 swaps them.
		 */
		int startbuf, endbuf;

		public FileSaveDialog(MuiInputee opener,
			SequenceBufferPanel seqPanel, 
			MuiFrame mom,
			ImageObj imageobj, ImageVorker imagevorker,
			ImageFileSaveParms parms, int modecode) {

			// A null parms argument makes the dialog use a copy of the kept save settings.
			super(mom, opener, imageobj, null,
			imagevorker, modecode, "Save Sequence",
			parms != null ? parms : ImageFileSaveParms.getKeeperCopy());

			this.seqPanel = seqPanel;
			this.parms = (ImageFileSaveParms) super.parms;
			
			startbuf = seqPanel.parms.playseqstart;
			endbuf = seqPanel.parms.playseqend;

			////// RESET ANY DEFAULTS IF THE IMAGE OBJECT CHANGED
			if (this.parms.idImageObj != imageobj.getId()) {
				// Kept settings from another image object are reset, and the new object's id is
				// stored.
				this.parms.resetFormatParms();
				this.parms.idImageObj = imageobj.getId();
			}

			MoiFrases frses = new MoiFrases(this.getClass());
			Jpxyzwindow imdim3 = this.imageobj.getImdim3();

			// Format choice between 116 (one TIFF with the sequence) and 118 (one AVI); run1
			// branches on these same values.
			dox_savefmt =
			new MuiDoxInput(this,
			new RefIntVar(this.parms.savefmt),
			-1, true, 0);
			
			dox_savefmt.addItem(frses, "TIFF",
			"One TIFF w. Sequence", 116, true);
			dox_savefmt.addItem(frses, "AVI",
			"One AVI w. Sequence", 118, true);

			dox_savefmt.fixVar();

			fileTypeList1S = ".tif,.avi,#.#"; 

			// Both range inputs are limited to 0 to sez-1 and show the GUI z-index offset.
			ni_startbuf =
			new MuiNumInput(this, frses, "Starting with Buffer", null,
			new RefIntVar(startbuf),
			new MoiConstraintLong(0, imdim3.sez-1),
			new MoiStrLongOffset(XXAP.guiImageZIndex(), 10),
			new MoiIncDecLong(1), MuiStyle.intWidth,
			4259872); 			

			ni_endbuf =
			new MuiNumInput(this, frses, "Ending with Buffer", null,
			new RefIntVar(endbuf),
			new MoiConstraintLong(0, imdim3.sez-1),
			new MoiStrLongOffset(XXAP.guiImageZIndex(), 10),
			new MoiIncDecLong(1), MuiStyle.intWidth,
			4259872); 			

			ni_startbuf.setTip(frses, 
			"Select first buffer of sequence to be saved.");

			ni_endbuf.setTip(frses, 
			"Select last buffer of sequence to be saved.");

			// When a link is on, its range end follows the viewer's buffer and moves the viewer;
			// muiAction1 makes sure at most one link is on.
			on_startshow =
			new MuiOnInput(this,
			new RefIntVar(this.parms.showSeqBufferStart), -1, 1,
			frses, "As Viewer",
			"Viewer <=> Start Buffer",
			true, true, 32);

			on_endshow =
			new MuiOnInput(this,
			new RefIntVar(this.parms.showSeqBufferEnd), -1, 1,
			frses, "As Viewer",
			"Viewer <=> End Buffer",
			true, true, 32);

			on_startshow.setTip(frses,
			"Show this selection as the image viewer's displayed buffer, " +
			"and set this selection as per the image viewer's displayed buffer."
			);

			on_endshow.setTip(frses,
			"Show this selection as the image viewer's displayed buffer, " +
			"and set this selection as per the image viewer's displayed buffer."
			);


			// The filter comes from the current format, and changing the format refreshes it.
			fi_pathname =
			new MuiFileInput(this, this, new RefStringVar(""), frses,
			"File Name", null, frses,
			//Browse title
			"Image File Sequence Save",
			true,
			MuiStyle.strWidth, 0,
			1,
			0,
			getMuiFileType(), // filter
			MuiSystem.theDefaultDirectory);

			// Thumbnails are one tenth of the image size and at least 1 pixel, for example 128x102
			// for a 1280x1024 frame.
			cnv_start = new ImageCanvas(this, 
					Math.max(1,imdim3.sex/10), 
					Math.max(1,imdim3.sey/10),
					startbuf);

			cnv_end = new ImageCanvas(this, 
					Math.max(1,imdim3.sex/10), 
					Math.max(1,imdim3.sey/10),
					endbuf);

			btn_std =
			new MuiStdBtn(this, 10);
			
			//////////////////// AOI

			MuiPanel pan_aoi = new MuiPanel(new GridBagLayout());

			// The start column holds the start input, its link option and its thumbnail; the end
			// column, from grid x 4, holds the same for the end.
			AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 2, GridBagConstraints.EAST,
			ni_startbuf);

			AwtX.gridBagAdd(pan_aoi, 1, -1, 1, 1, GridBagConstraints.EAST,
			new Label(""));

			AwtX.gridBagAdd(pan_aoi, 2, -1, 1, 2, GridBagConstraints.EAST,
			on_startshow);

			AwtX.gridBagAdd(pan_aoi, 0, -1, 3, 3, GridBagConstraints.WEST,
			cnv_start, MuiStyle.getScaledVerticalInsets());

			AwtX.gridBagAdd(pan_aoi, 3, -1, 1, 1, GridBagConstraints.EAST,
			new Label(""));

			AwtX.gridBagAdd(pan_aoi, 4, -1, 1, 2, GridBagConstraints.EAST,
			ni_endbuf);

			AwtX.gridBagAdd(pan_aoi, 5, -1, 1, 1, GridBagConstraints.EAST,
			new Label(""));

			AwtX.gridBagAdd(pan_aoi, 6, -1, 1, 2, GridBagConstraints.EAST,
			on_endshow);

			AwtX.gridBagAdd(pan_aoi, 4, -1, 3, 3, GridBagConstraints.WEST,
			cnv_end, MuiStyle.getScaledVerticalInsets());

			//////////////////// OPTIONS

			dox_savefmt.setLayout(new GridLayout(1, 0));

			MuiPanel pan_options = new MuiPanel(new GridBagLayout());

			AwtX.gridBagAdd(pan_options, 0, -1, 1, 1, 1.0, 1.0, 
					GridBagConstraints.WEST, dox_savefmt);

			//// GENERAL LAYOUT

			swingSetLayout(new BorderLayout());

			swingAdd(BorderLayout.CENTER,
			new MuiBox1(frses, "Format", pan_options));
			
			swingAdd(BorderLayout.NORTH,
			new MuiBox1(frses, "AOI", pan_aoi));
			
			// The typed file-name field only appears when browseless entry is allowed; otherwise
			// run1 asks for a name.
			if (MuiStyle.allowFileBrowselessEntry())
				swingAdd(BorderLayout.SOUTH, 
				new MuiBorderPanel(
				new MuiBox1("", fi_pathname), null,
				null, null,
				new MuiFlowPanel( btn_std, (abort == null ? null : abort.getComponent()))));
			else swingAdd(BorderLayout.SOUTH, 
			new MuiBorderPanel(
			null, null,
			null, null,
			new MuiFlowPanel( btn_std, (abort == null ? null : abort.getComponent()))));

			//// WIRING MUST BE LAST
			setHooks();

			// Layout, then sizing, location and display all happen inside the constructor.
			pack();

			setDisable();
			setDefaultLocation();

			setVisible(true);

		}

		/**
		 * Skips wiring while cnv_end is still null, which is the last field set before the
		 * constructor calls setHooks itself.
		 */
		@Override
		protected void setHooks() {

			if (cnv_end == null) return;

			super.setHooks();
		}

		/**
		 * The last settings go to the viewer and become the kept default for the next save dialog.
		 */
		@Override
		public void dispose() {
			
			// hand over last parms to the image viewer
			imagevorker.setImageContextParms(parms);

			// make this the system's default setting for the next save
			ImageFileSaveParms.setKeeper(parms);

			super.dispose();
		}
		
		/**
		 * Filter string built from the suffix list and the current format.
		 */
		String getMuiFileType() {
			return getMuiFileType(fileTypeList1S, parms.savefmt);
		}

		/**
		 * Copies format, link flags and range ends from the controls; each is skipped while its
		 * control has not been built.
		 */
		@Override
		protected void getMuiInput() {

			if (dox_savefmt != null)
				parms.savefmt = dox_savefmt.getTheVar().get();
			
			if (on_startshow != null)
				parms.showSeqBufferStart = on_startshow.getTheVar().get();

			if (on_endshow != null)
				parms.showSeqBufferEnd = on_endshow.getTheVar().get();

			if (ni_startbuf != null)
				startbuf = ((RefInt) ni_startbuf.getTheVar()).get();

			if (ni_endbuf != null)
				endbuf = ((RefInt) ni_endbuf.getTheVar()).get();
		}

		/**
		 * Writes parms and the range ends back into the controls, used after a link toggle or a
		 * viewer buffer change.
		 */
		@Override
		protected void setMuiInput() {

			if (dox_savefmt != null)
				dox_savefmt.setVar(new RefIntVar(parms.savefmt));

			if (on_startshow != null)
				on_startshow.setVar(new RefIntVar(parms.showSeqBufferStart));

			if (on_endshow != null)
				on_endshow.setVar(new RefIntVar(parms.showSeqBufferEnd));

			if (ni_startbuf != null)
				ni_startbuf.setVar(new RefIntVar(startbuf));

			if (ni_endbuf != null)
				ni_endbuf.setVar(new RefIntVar(endbuf));
		}

		//------------------------------------------------- setDisables
		private void setDisable() {
		}

		//--------------------------------------------------- setTypeFromSuffix
		private void setTypeFromSuffix(String namex) {

			// For example "run.AVI" gives ".AVI", and ".avi" is in the list, so the format is
			// looked up; names with no dot, an unlisted suffix or type 0 leave the format
			// unchanged.
			int dotx;
			if ((dotx = namex.lastIndexOf('.')) < 0) return;  
			String suffix = namex.substring(dotx);  
			if (fileTypeList1S.indexOf(suffix.toLowerCase()) < 0) return;  

			int type = suffixToType(suffix);  
			if (type == 0) return;  

			// Type 84 is stored as 116, the TIFF item of this dialog's format list.
			if (type == 84) type = 116; 

			MuiDoxInput dox_savefmt = this.dox_savefmt;
			parms.savefmt = type;
			// The control and parms are updated, and muiAction1 then refreshes the file filter for
			// the new format.
			dox_savefmt.updateVar(type);

			muiAction1(this.dox_savefmt, null);			  
		}

		//---------------------------------------------------- muiAction
		@Override
		public void muiAction(Object inputobj, Object arg1, Object arg2) {
			
			// Controls are read into parms and the range fields first, so the handlers work on
			// current values.
			if (inputobj instanceof MuiInput) getMuiInput();
			
			muiAction1(inputobj, arg1);
		}
		public void muiAction1(Object inputobj, Object arg1) {

			// With the start link on, a new start buffer moves the viewer; without it, only the
			// start thumbnail changes.
			if (inputobj == ni_startbuf) {

				if (imageobj == null) return;

				if (parms.showSeqBufferStart != 0)
					seqPanel.setCurrentBuffer(startbuf, 2);
				else cnv_start.setBuffer(startbuf);
				
				return;
			}
			
			if (inputobj == ni_endbuf) {

				if (imageobj == null) return;

				if (parms.showSeqBufferEnd != 0)
					seqPanel.setCurrentBuffer(endbuf, 2);
				else cnv_end.setBuffer(endbuf);

				return;
			}

			// Turning the start link on turns the end link off and shows the start buffer;
			// setMuiInput then updates both checkboxes.
			if (inputobj == on_startshow) {

				if (imageobj == null) return;
				if (parms.showSeqBufferStart != 0) {
					parms.showSeqBufferEnd = 0;
					seqPanel.setCurrentBuffer(startbuf, 2);
				}
				
				setMuiInput();
				
				return;
			}

			if (inputobj == on_endshow) {

				if (imageobj == null) return;

				if (parms.showSeqBufferEnd != 0) {
					parms.showSeqBufferStart = 0;
					seqPanel.setCurrentBuffer(endbuf, 2);
				}
				
				setMuiInput();

				return;
			}

			// Typing or browsing a file name can switch the format to match its suffix.
			if (inputobj.equals(fi_pathname)) {
				setTypeFromSuffix(fi_pathname.getTheVar().get());
				return;
			}

			// A format change updates the file filter.
			if (inputobj.equals(dox_savefmt)) {
				
				setDisable();
				
				fi_pathname.setFileTypes(getMuiFileType());
				return;
			}
			
			super.muiAction(inputobj, arg1, null);

		}

		//---------------------------------------------------- run1
		@Override
		void run1() {

			// In the default style without the customization check, demo or lite mode stops the
			// save before any file work.
			if (! XXAP.isCViewStyle() &&
			 ! XXAP.isICASStyle() &&
			 ! XXAP.isWatchGuardStyle() &&
			 ! XXAP.okCustomized("hidcam@nacinc.com")) {
				if (XxapIpr.isDemoMode(true, 1))
					return;
				if (XxapIpr.isLiteMode(true, 1))
					return;
			}
			
			String pathname = null;
			Jpximage3 pximage3 = null;
			Jpximage pximage2 = null;

			Jpximfileinfo fileinfo = new Jpximfileinfo();

			Jpximagedata data = imageobj.getImageData();

			ImageObj liveobj = null;
			Jpximage livepixptr = null;
			try {

				// Z window from the inputs; for start 7 and end 3 the values are swapped to 3 and
				// 7, and sez becomes 8 because the end is exclusive, giving zdim 5 buffers (3 to
				// 7).
				pximage3 = imageobj.getRawPximage3(0);
				pximage3.wind.nwz = ((RefInt) ni_startbuf.getTheVar()).get();
				pximage3.wind.sez = ((RefInt) ni_endbuf.getTheVar()).get();

				if (pximage3.wind.nwz > pximage3.wind.sez) {
					int nwz = pximage3.wind.nwz;
					pximage3.wind.nwz = pximage3.wind.sez; 
					pximage3.wind.sez = nwz;
				}

				// end buffer is inclusive
				pximage3.wind.sez++;

				pximage3.xwind(pximage3.wind, 115);

				// An empty name opens a file chooser; if it is still empty afterwards, an error is
				// posted and nothing is written.
				pathname = fi_pathname.getTheVar().get();
				
				if (pathname.length() == 0) {
					pathname =
					MuiFileDialog.askFileName(getFrame(),
					fi_pathname.getBrowseTitle(),
					MuiSystem.theDefaultDirectory,
					1,
					getMuiFileType());
					
					fi_pathname.setVar(new RefStringVar(pathname));
				}

				if (pathname.length() == 0) {
					
					ErrLog.postNoFileName(this);
					return;
				}

				// with painters, save the displayed image (with overlays) via a work image
				int nCount = this.imagevorker.nPainters();
				// With painters, each frame is copied from the displayed image, including
				// overlays, into a one-frame memory image of the same width and height.
				if ( nCount > 0) {

					liveobj = new MemImageObj("", "",
					0, new Jpxyz(pximage3.imdim.sex, pximage3.imdim.sey, 1),
					data.i_bitsused, 67, 3,
					this.imagevorker.getDefaultAspectRatio());

					livepixptr = liveobj.getRawPximage(0, 0);

				}

				pximage2 = new Jpximage();

				// A writer handle of 0 means it was not opened; the inner finally only closes
				// handles that are not 0, even when a write throws.
				long tifwriteseqhandle[] = {0};
				long aviwriteseqhandle[] = {0};
				
				// TIFF time stamps are formatted from the millisecond and sub-millisecond parts
				// returned by getTimeStamp.
				SimpleDateFormatX sdf = new SimpleDateFormatX(
				"yyyy:MM:dd HH:mm:ss.SSS", 
				".UUU",
				Locale.US);
				
				try {

					// TIFF writing is started once here, and each frame is added in the loop.
					if (parms.savefmt == 116) {

						fileinfo.tiff_software = "Acme(R) " + XXAP.getSoftNTV();

						Jpxipl.pxio8_tifwriteseqinit(
						null, tifwriteseqhandle,
						pathname, null, null, 0,
						0, null,
						0);

					} else if (parms.savefmt == 118) {

						// The cast applies before the multiplication, so a rate of 29.97 becomes
						// 29 and gives 290 frames per 10 seconds.
						fileinfo.bmp_framecnt = (int) seqPanel.imagescaptrate1 * 10;
						fileinfo.bmp_framesecs = 10;
						fileinfo.bmp_biXPelsPerMeter = 1000;
						fileinfo.bmp_biYPelsPerMeter = 1000;

						// Frame 0 of the window gives the AVI writer its frame geometry before the
						// loop starts.
						pximage2.pximage_def2from3(pximage3, 0, 2, 0, 0);

						Jpxipl.pxio8_aviwriteseqinit(
						null, aviwriteseqhandle, pathname, pximage2, null,
						data.i_bitsused, fileinfo, pximage3.wind.zdim());
					}

					// Progress is reported as buf+1 out of zdim.
					for(int buf=0; buf < pximage3.wind.zdim(); buf++) {

						Jpximage pximage;

						if (abort != null)
							abort.abortfunc(buf+1, -pximage3.wind.zdim());

						// The viewer is moved to each absolute buffer (offset by nwz) so that its
						// displayed image, overlays included, can be copied; when pixies is 1 the
						// copy is colour-converted into pximage2.
						if (nCount > 0) {

							PIXCIDXXBaslerA504k2Adjust.this.pan_seq.setCurrentBuffer(buf+pximage3.wind.nwz,
							1);

							PIXCIDXXBaslerA504k2Adjust.this.pan_seq.ni_playbuffer.setVar(new RefIntVar(buf+pximage3.wind.nwz));

							imagevorker.copyDisplayedImage(livepixptr, buf+pximage3.wind.nwz, false, true,
							null);

							if (pximage3.d.pixies == 1) {
								pximage =
								pximage2;

								pximage2.pximage_colorconverter(
								livepixptr, 1, 0);
							} else pximage = livepixptr;
							
						} else {
							// Without painters, pximage2 is redefined as each raw buffer in turn.
							pximage = pximage2;
							pximage2.pximage_def2from3(pximage3, 0, 2, buf, 0);
						}

						// A time stamp of 0 from the sequence panel means no capture time, and the
						// TIFF date is left null.
						if (this.parms.savefmt == 116) {

							long[] what =
							seqPanel.getTimeStamp(buf + pximage3.wind.nwz,
							 seqPanel.xcio.getUnitID());

							if (what[0] != 0)
								fileinfo.tiff_datetime =
								sdf.format(what[0], what[1]);
							else
								fileinfo.tiff_datetime = null;

							Jpxipl.pxio8_tifwriteseqadd(abort, tifwriteseqhandle,
							pathname, pximage, null, data.i_bitsused, 0, fileinfo);

						} else if (this.parms.savefmt == 118) {
							
							Jpxipl.pxio8_aviwriteseqadd(abort, aviwriteseqhandle,
							pathname, pximage, null, data.i_bitsused, fileinfo);
						}

					}

				} finally {

					if (tifwriteseqhandle[0] != 0)
						Jpxipl.pxio8_tifwriteseqdone(null, tifwriteseqhandle, pathname);

					if (aviwriteseqhandle[0] != 0)
						Jpxipl.pxio8_aviwriteseqdone(null, aviwriteseqhandle, pathname);

				}
				
			} catch (JpxerrnoException e) {

				// Errors are reported with the file name when one is known.
				if (pathname == null)
					ErrLog.post(this, e);
				else ErrLog.postFile(this, e, pathname);

			} finally {

				// Each native image is destructed whether the save finished, failed or returned
				// early.
				if (pximage3 != null) {
					pximage3.destruct();
				}

				if (pximage2 != null) {
					pximage2.destruct();
				}

				if (liveobj != null) {
					liveobj.destruct();
				}

				if (livepixptr != null) {
					livepixptr.destruct();
				}
			}
		} // run1

	   //--------------------------------------------------- eventFromImageObj
		@Override
		public void eventFromImageObj(ImageObj obj, ImageObjEvent evt, int phase) {

	        // Flag 1 makes whichever range end is linked follow the viewer's current buffer,
	        // updating its thumbnail and input.
	        if ((evt.flags & 1) != 0) {

				if (parms.showSeqBufferStart != 0) {
					startbuf = imagevorker.getCurrentBuffer(); 
					cnv_start.setBuffer(startbuf);
					setMuiInput();
				}
				
				if (parms.showSeqBufferEnd != 0) {
					endbuf = imagevorker.getCurrentBuffer(); 
					cnv_end.setBuffer(endbuf);
					setMuiInput();
				}
	        	return;
	        }

	        // Flags 2 or 4 repaint the thumbnails whose buffer lies in sbuf to ebuf; for sbuf 3
	        // and ebuf 5 a thumbnail on buffer 4 is repainted and one on 6 is not; phase 1 paints
	        // at once from evt.ip.
	        if ((evt.flags & (2 | 4)) != 0) {

	        	// if viewing one of these, need paint it
				if (!(cnv_start.getBuffer() < evt.sbuf || cnv_start.getBuffer() > evt.ebuf)) {

					if (phase == 1) 
						cnv_start.syncPaint(null, evt.ip);
					else cnv_start.repaint();
				}

				if (!(cnv_end.getBuffer() < evt.sbuf || cnv_end.getBuffer() > evt.ebuf)) {

					if (phase == 1) 
						cnv_end.syncPaint(null, evt.ip);
					else cnv_end.repaint();
				}

	        	return;
	        }

			super.eventFromImageObj(obj, evt, phase);
		}

	   //--------------------------------------------------- eventFromImageViewer
		@Override
		public void eventFromImageViewer(ImageObj obj, ImageVorker imagevorker, 
			ImageObjEvent evt, int phase) {

			super.eventFromImageViewer(obj, imagevorker, evt, phase);
		}

		//////// INNER CLASS ... thumbnail of one buffer
		class ImageCanvas 
		extends MuiCanvas {

			/**
			 * Thumbnail of one buffer of the dialog's image object; the buffer number changes
			 * through setBuffer.
			 */
			FileSaveDialog dialog;
			int buffer;

			public ImageCanvas(FileSaveDialog dialog, int xlen, int ylen, int buffer) {
				super(xlen, ylen);
				this.dialog = dialog;
				this.buffer = buffer;
			}

			/**
			 * Stores the buffer and schedules a repaint.
			 */
			void setBuffer(int buffer) {
				this.buffer =
				buffer;
				this.repaint();
			}

			int getBuffer() {
				return buffer;
			}

			/**
			 * Paints directly, skipping the background clear done by AWT's default update, unless
			 * the display is frozen.
			 */
			@Override
			public void update(Graphics g) {

				if (MuiAWT.isDisplayFrozen())
					return;
				
				paint(g);
			}
						
			@Override
			public void paint(Graphics gg) {

				if (MuiAWT.isDisplayFrozen())
					return;
				
				syncPaint(gg, null);
			}
			
			/**
			 * Without a given image, buffer this.buffer is fetched and destructed in finally; an
			 * image passed by the caller is not destructed here.
			 */
			public void syncPaint(Graphics g, Jpximage pximage) {

				if (MuiAWT.isDisplayFrozen())
					return;

				WinHDC hdc = null;

				Jpximage livepixptr = null;

				Graphics gg = null;

				try {

					Dimension size = getSize();
					
					// A canvas with zero or negative size draws nothing.
					if (size.width <= 0 || size.height <= 0)
						return;

					if (XXAP.isShutDown())
						return;

					if (pximage == null) {
						livepixptr = 
						pximage = dialog.imageobj.getRawPximage(0, this.buffer);
					}

					// When the API vector's first entry is 97, or the system is not Windows, the
					// image is scaled into the canvas through AWT; Graphics objects created here
					// are disposed in finally.
					if (XXAP.getAPIVector()[0] == 97 ||
					! WinPeer.isWindows()) {

						if (g == null) g = gg = getGraphics(); // need to remember to dispose of this
						
						if (g != null) {
							g.drawImage(createImage(
							JpximageAwtGlue.createMemoryImageSource(pximage)),
							0, 0,
							size.width, size.height,
							null); // observer
						}
						
						return;
					}
					
					// On Windows nothing is drawn while the dialog is minimized or hidden;
					// otherwise the image goes into the window's device context at the canvas
					// position and size.
					if (WinPeer.IsIconic(dialog.gethWnd())) return;

					if (WinPeer.IsVisible(dialog.gethWnd())) {

						hdc = new WinHDC(dialog.gethWnd(), 
								2,
								true);

						Point xy = AwtX.getLocationOnWindow(dialog.gethWnd(), this);

						Jpxipl.pxio8_GDIDisplay(null,
							pximage,
							null,
							0,
							110,
							0,
							0,
							hdc.getHDC(),
							new Jpxywindow(xy.x, xy.y, size.width+xy.x, size.height+xy.y),
							null,
							null);

						return;
					}
					
				} catch (JpxerrnoException e) {
					ErrLog.post(this, e);
					return;
				} catch (WinPeerException e) {
					ErrLog.post(this, e);
					return;
				} catch (IllegalComponentStateException ee) {
					return;
				} finally {

					if (hdc != null)
						hdc.free();

					if (livepixptr != null) livepixptr.destruct();
					
					if (gg != null) gg.dispose();
				}

			}

		} /* inner class */

	}

	////////////////////////////////// FILE LOAD DIALOG
	class FileLoadDialog 
	extends ImageFileDialog
	implements MuiInputee, Runnable, ImageVatcher {
			
		/**
		 * Receives the loaded frames; run1 resets its play range and period after a load.
		 */
		SequenceBufferPanel seqPanel;

		/**
		 * Typed view of the parent's parms, kept as the default for the next load in dispose.
		 */
		ImageFileLoadParms parms;

		public FileLoadDialog(MuiInputee opener,
			SequenceBufferPanel seqPanel, 
			MuiFrame mom,
			ImageObj imageobj, ImageVorker imagevorker,
			ImageFileLoadParms parms, int modecode) {

			super(mom, opener, imageobj, null,
			imagevorker, modecode, "Image Load Sequence",
			parms != null ? parms : ImageFileLoadParms.getKeeperCopy());

			this.seqPanel = seqPanel;
			MoiFrases frases = new MoiFrases(this.getClass());
	
			this.parms = (ImageFileLoadParms) super.parms;
			
			// The load is always set to fileOrUrl value 102.
			this.parms.fileOrUrl = 102;

			// Two format items plus "Unknown" (0); loadPathInfo picks one from the file, and run1
			// refuses a 0.
			dox_loadfmt =
			new MuiDoxInput(this,
			new RefIntVar(loadfmt),
			-1, true, 0);

			dox_loadfmt.addItem(frases,
			"One TIFF w. Sequence", TIFF1S, false);
			dox_loadfmt.addItem(frases,
			"One AVI w. Sequence", AVIDIB1S, false);
			dox_loadfmt.addItem(frases, "Unknown", 0, true);
			
			btn_std = new MuiStdBtn(this, 10);
			// Button 9 stays disabled until a file name is entered or chosen.
			btn_std.setEnabled(9, false);
			
			// Without browseless entry there is no typed field, and the browser opens at the end
			// of the constructor.
			fi_pathname =
			new MuiFileInput(this, this, new RefStringVar(""), frases,
			(MuiStyle.allowFileBrowselessEntry() ? "Image File" : ""),
			"Image File", 
			frases,
			//Browse title
			"Image File Sequence Load",
			MuiStyle.allowFileBrowselessEntry(),
			MuiStyle.strWidth, 0,
			0,
			MuiStyle.allowFileBrowselessEntry() ?
			0
			: 65536, 
			".tif,.avi,#.#", // filter
			MuiSystem.theDefaultDirectory); // default

			dox_loadfmt.setLayout(new GridLayout(1,0));
			MuiBoxN file_section = new MuiBoxN(frases, "File", new BorderLayout()); 
			
			file_section.add("Center", fi_pathname);

			MuiBoxN format_section = new MuiBoxN(frases, "Format", new BorderLayout());
			format_section.add("Center", dox_loadfmt);
	
			swingSetLayout(new BorderLayout());

			swingAdd("North", file_section);
			swingAdd("Center", format_section);
			swingAdd("South",
			new MuiFlowPanel(this.btn_std, (this.abort == null ? null : this.abort.getComponent())));

			setMuiDisable();
			pack();

			setDefaultLocation();
			setVisible(true);

			// Listens to the image object so it can close itself on the events handled in
			// eventFromImageObj; dispose removes the listener.
			if (this.imageobj != null) this.imageobj.addVatcher(this);

			// The browse result comes back through muiAction on fi_pathname; an empty choice
			// closes the dialog.
			if (!MuiStyle.allowFileBrowselessEntry() && fi_pathname != null) {
				fi_pathname.doBrowse();
			}

		}

		/**
		 * Stops listening, hands the settings to the viewer, and keeps them for the next load
		 * dialog.
		 */
		@Override
		public void dispose() {
			if (imageobj != null) imageobj.removeVatcher(this);
			
			imagevorker.setImageContextParms(parms);

			// make this the system's default setting for the next load
			ImageFileLoadParms.setKeeper(parms);
			super.dispose();
		}
		
		@Override
		protected void setMuiDisable() {

			dox_loadfmt.setActive1Of(true, loadfmt);
		}

		@Override
		protected void getMuiInput() {

			loadfmt = dox_loadfmt.getTheVar().get();
		}

		/**
		 * After the parent detects the file's format, only one-file TIFF and AVI sequences are
		 * kept, and an empty path leaves loadfmt as it is.
		 */
		@Override
		void loadPathInfo(String pathname, boolean fromParent) {

			super.loadPathInfo(pathname, fromParent);

			if (pathname.length() == 0) return;

			// TIFF is treated as the TIFF item TIFF1S, TIFF1S and AVIDIB1S are kept, and anything
			// else becomes 0, "Unknown".
			switch (loadfmt) {
				case TIFF:
					dox_loadfmt.setVar(new RefIntVar(
					loadfmt = TIFF1S));

					break;
					
				case TIFF1S:
				case AVIDIB1S:
					break;
										
				default :
					dox_loadfmt.setVar(new RefIntVar(
					loadfmt = 0));

					break;
			}
		}

		//---------------------------------------------------- muiAction
		@Override
		public void muiAction(java.lang.Object inputobj, Object arg1, Object arg2) {

			// Format changes are read under the dialog's lock.
			synchronized (this) {

				if (inputobj.equals(dox_loadfmt)) {
					getMuiInput();
					return;
				}
			}

			if (inputobj.equals(fi_pathname)) {

				// close dialog if no pathname was chosen
				if (!MuiStyle.allowFileBrowselessEntry() && fi_pathname.getTheVar()
				.get().length() == 0) {
					dispose();
					return;
				}
				synchronized (this) {

					// The load button is enabled only for a non-empty path, and the format is then
					// detected from it.
					btn_std.setEnabled(9,
					fi_pathname.getTheVar().get().length() > 0);
					loadPathInfo(fi_pathname.getTheVar().get(), false);
					setMuiDisable();
				}
			} else {
				// Other input controls are only read; commands such as the standard buttons go to
				// the parent.
				if (inputobj instanceof MuiInput) {
					getMuiInput();
					return;
				}
				super.muiAction(inputobj, arg1, null);
			}
		}

		//---------------------------------------------------- run1
		@Override
		void run1() {
			
			// Only for mode 32, and outside the listed styles and customization, demo or lite mode
			// stops the load.
			if (mode == 32 && ! XXAP.isCViewStyle() &&
			 ! XXAP.isICASStyle() &&
			 ! XXAP.isWatchGuardStyle() &&
			 ! XXAP.okCustomized("hidcam@nacinc.com")) {
				if (XxapIpr.isDemoMode(true, 1))
					return;
				if (XxapIpr.isLiteMode(true, 1))
					return;
			}
			

			String pathname = null;

			Jpximage3 pximage3 = null;

			try {
				
				pathname = fi_pathname.getTheVar().get();

				if (pathname.length() == 0) {
					ErrLog.postNoFileName(this);
					return;
				}

				// A file of unknown format is logged and shown in a message dialog, and no buffers
				// are changed.
				if (loadfmt == 0) {
					
					ErrLog.postError(this,
					Frase.format(new Frase(MuiFileInput.mesgFileUnknown),
					new Frase(pathname)));

					new MuiMesgDialog(getFrame(),
					MuiDialog.xMesgErrorExcla,
					MuiDialog.eMesgErrorExcla,
					new Frase(StringX.format(
					MuiFileInput.mesgFileUnknown,
					pathname)));

					return;
				}
				// Live video is stopped and the code sleeps for 100 before the buffers are
				// written.
				this.seqPanel.adjust.imagevorker.getVideoControl().goUnLive(false);
				this.seqPanel.adjust.imagevorker.getVideoControl().sleep(100);

				Jpximfileinfo fileinfo =
				new Jpximfileinfo();

				// File information for the first image gives the size, frame counts and first time
				// stamp.
				Jpxipl.pxio8_fileinfo(pathname, fileinfo, 0, 0);
	
				// set the capture AOI to fit the file's image dimensions
				Jpxywindow maxvectorAOI = (Jpxywindow) fileinfo.imdim.clone();
				// When the file's size differs from the buffers, the AOI is first refreshed if
				// capture-all is blocked, then set to the file size rounded with IntX.multup
				// against the atom size and capped at the camera maximum.
				if (!imageobj.getImdim().equals(fileinfo.imdim)) {

				if (!seqPanel.adjust.isCaptureAllEnabled(seqPanel.adjust.camstate, null)) {
					seqPanel.adjust.updateFromAoi(null, null, null);
				}

					BaslerA504State atomstate = seqPanel.adjust.pan_camctrl.getAtomState();
					BaslerA504State maxstate = seqPanel.adjust.pan_camctrl.getMaxState();
	
					maxvectorAOI.sex = Math.min(maxstate.aoiWidth,
					IntX.multup(maxvectorAOI.sex, atomstate.aoiWidth));
	
					maxvectorAOI.sey = Math.min(maxstate.aoiHeight,
					IntX.multup(maxvectorAOI.sey, atomstate.aoiHeight));
	
					seqPanel.adjust.updateFromAoi(maxvectorAOI, maxvectorAOI, maxvectorAOI);
				}

				// Progress is reported in two steps: after AOI setup and before reading.
				if (abort != null)
					abort.abortfunc(1, -2);


				// The frame count comes from the TIFF subfile count or the AVI frame total, and is
				// capped at the buffer count; for example 500 AVI frames into 300 buffers loads
				// 300; other types give 0.
				int nframes = 0;
				if(fileinfo.type.equalsIgnoreCase("TIF")){
					nframes = fileinfo.tiff_subfiles;
				}
				if(fileinfo.type.equalsIgnoreCase("AVI")){
					nframes = fileinfo.bmp_aviTotalFrames;
				}
				nframes = Math.min(nframes, imageobj.getImdim3().zdim());
				// clear the buffers if the file's images are smaller than the buffers
				if( imageobj.getImdim().xdim() > fileinfo.imdim.sex ||
				imageobj.getImdim().ydim() > fileinfo.imdim.sey){
						// When the buffers are wider or taller than the file's images, the first
						// nframes buffers are zeroed so no old pixels remain around the loaded
						// area; errors on single buffers are skipped.
						for(int i=0; i<nframes; i++){
							Jpximage pximage = null;
							try{
								if (abort != null)
									abort.abortfunc(i+1, -nframes);
								pximage =
								imageobj.getRawPximage(0, i);
								Jpxipl.pxip8_pixset(abort, pximage, 0);
							} catch (JpxerrnoException e){				
							}finally{
								if (pximage != null) pximage.destruct();
							}
						}
				}
				
				pximage3 =
				imageobj.getRawPximage3(0);
				
				// The read window is clipped to the file's width and height and starts at (0, 0).
				pximage3.wind.sex =
				Math.min(pximage3.wind.sex, fileinfo.imdim.sex);
				pximage3.wind.sey =
				Math.min(pximage3.wind.sey, fileinfo.imdim.sey);
				pximage3.xwind(pximage3.wind, 115);

				Jpxywindow readwind =
				new Jpxywindow(0, 0, pximage3.wind.sex, pximage3.wind.sey);

				if (abort != null)
					abort.abortfunc(2, -2);

				// A TIFF sequence is read, then the play period is taken from the first and last
				// time stamps.
				if (loadfmt == TIFF1S) {

					Jpxipl.pxio8_tifreadseq(abort, pximage3, null,
					pathname, 0, readwind, 366);

					// playback period from the time stamps of the first and last images
					Jpximfileinfo info1 = new Jpximfileinfo();
					// File information for the last loaded image (index nframes-1) gives the end
					// time stamp.
					Jpxipl.pxio8_fileinfo(pathname, info1, nframes-1, 0);
					try {

						SimpleDateFormatX simpledate = 
						new SimpleDateFormatX("yyyy:MM:dd HH:mm:ss.SSS", 
						".UUU",
						Locale.US);
		
						Date d1 = simpledate.parse(fileinfo.tiff_datetime);
						Date d2 = simpledate.parse(info1.tiff_datetime);
		
						long nanox1 = simpledate.parse2(fileinfo.tiff_datetime);
						long nanox2 = simpledate.parse2(info1.tiff_datetime);
		
						// Elapsed seconds add the parse2 part to the millisecond difference; for
						// first 12:00:00.000 and last 12:00:01.000 over 11 frames the period is
						// 1000*1/10 = 100 ms; with fewer than 2 frames or an unparsable stamp the
						// period is not changed.
						double seconds = ((d2.getTime() - d1.getTime())/1000.0 + (nanox2-nanox1)/1.0E12);
						if (nframes > 1)
						{
						seqPanel.parms.playseqperiod = (1000.0*seconds)/(nframes-1);
						seqPanel.ni_playseqperiod.setVar(new RefDblVar(seqPanel.parms.playseqperiod));
						}
							
					}catch(ParseException e){
					} 
			
				}else if (loadfmt == AVIDIB1S) {
					
					Jpxipl.pxio8_avireadseq(abort, pximage3,
					null, pathname, 0, readwind, 366);

					// AVI period is 1000*framesecs/framecnt; the values written by the save
					// dialog, 300 frames per 10 seconds, give 33.3 ms; a zero count leaves the
					// period unchanged.
					if(fileinfo.bmp_framecnt != 0){
						seqPanel.parms.playseqperiod = 1000.0*fileinfo.bmp_framesecs/fileinfo.bmp_framecnt;
						seqPanel.ni_playseqperiod.setVar(new RefDblVar(seqPanel.parms.playseqperiod));
					}
				}
				
				// After a load, display starts at buffer 0 and playseqend is set to the last loaded buffer.
				this.seqPanel.parms.playseqstart = 0;
				// The display range covers the loaded frames, and no frames gives end 0 rather
				// than -1.
				this.seqPanel.parms.playseqend = Math.max(0, nframes - 1);
				this.seqPanel.playbuffer = 0;
				
				this.seqPanel.ni_playseqstart.setVar(new RefIntVar(this.seqPanel.parms.playseqstart));
				this.seqPanel.ni_playseqend.setVar(new RefIntVar(this.seqPanel.parms.playseqend));
				this.seqPanel.ni_playbuffer.setVar(new RefIntVar(this.seqPanel.playbuffer));
				
				// The viewer shows buffer 0 after the load.
				this.seqPanel.setCurrentBuffer(0, 1);

			} catch (JpxerrnoException e) {
				ErrLog.postFile(this, e, pathname);
			} finally {
				if (pximage3 != null) {
					pximage3.destruct();
				}
			}
		}
		
		@Override
		public void eventFromImageObj(ImageObj obj, ImageObjEvent evt, int phase) {

			// Either of these event flags closes the dialog at once.
			if ((evt.flags & (0x100 | 0x800)) != 0) {
				dispose();
				return;
			}

			if ((evt.flags & 0x40) != 0) {
				return;
			}
		}

		/**
		 * Viewer events are ignored by the load dialog.
		 */
		@Override
		public void eventFromImageViewer(ImageObj obj, ImageVorker imagevorker, 
			ImageObjEvent evt, int phase) {
		}
	}

}
