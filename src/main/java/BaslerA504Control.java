/*
 * Builds the control panel for one Basler A500k-series camera (an A501, an A504 or an A504 "-NAC"
 * model, chosen from the model string) and moves settings between the widgets, a BaslerA504State
 * object and the camera's serial link. Widget edits flow through getMuiInput into the state, and
 * setStateConstraints then clamps and links those values: AOI box, exposure versus frame period,
 * and height versus frame period. setMuiConstraints retunes widget limits, and setMuiDisable greys
 * out controls that the mode or an auto option makes moot. camUploadState writes only the fields
 * that differ from the previous state, and camDownloadState reads the same numbered codes back.
 * The constructor runs getMuiInput, setStateConstraints and setMuiConstraints in that order, so
 * the state is clamped before the widget limits are fixed.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.io.OutputStream;

/**
 * Subclass of BaslerClass1Control that adds the A500k-specific widgets, limits and register
 * traffic, and defers shared behaviour to super at the end of each override.
 */
class BaslerA504Control extends BaslerClass1Control {

	MuiCard card;
	MuiFlip flp_panexp;

	MuiNumInput ni_camtemp;

	MuiListInput lst_expmode;
	MuiListInput lst_power;
	MuiListInput lst_testimage;
	MuiListInput lst_digitalshift;
	MuiListInput lst_flashOut;
	MuiListInput lst_flashOutSignal;

	MuiNumInput ni_gain;
	MuiNumInput ni_offset;
	MuiNumInput ni_aoiWidth;
	MuiNumInput ni_aoiHeight;
	MuiNumInput ni_aoiLeft;
	MuiNumInput ni_aoiTop;

	MuiNumInput ni_exposure;
	MuiNumInput ni_exposureVGA;
	MuiNumInput ni_framePeriod;
	MuiNumInput ni_framePeriodVGA;
	MuiNumInput ni_expCompensation;

	MuiOnInput on_aoiLeftCenter;
	MuiOnInput on_aoiTopCenter;
	MuiOnInput on_aoiHeightMax;
	MuiOnInput on_aoiWidthMax;
	MuiOnInput on_aoiExposureMax;
	MuiOnInput on_aoiHeightMaxMinus1;
	MuiOnInput on_autoExpCompensation;
	MuiOnInput on_aoiStamp;
	MuiOnInput on_aoiDynamic;

	MuiTextInput txt_colorType;

	MuiFlip flp_c12;

	/**
	 * Exactly one of these three flags is set by the constructor; A501 is tested first, so a model
	 * string containing "A501" counts as A501 even if it ends in "-NAC".
	 */
	boolean isA504 = false;
	boolean isA504NAC = false;
	boolean isA501 = false;

	/**
	 * Set from the "GUI2"/"GUI3" option substrings; they change labels, tips and widget widths,
	 * and either one drops the status box at the bottom.
	 */
	boolean guiStyle2 = false;
	boolean guiStyle3 = false;

	/**
	 * Sensor limits in pixels; MINWIDTH and WIDTHMOD are raised to 20 for the A501, and the AOI
	 * widgets and the quantizing steps in setStateConstraints use these values.
	 */
	int MAXWIDTH = 1280;
	int MAXHEIGHT = 1024;
	int TOPMOD = 2;
	int HEIGHTMOD = 1;
	int WIDTHMOD = 10;
	int MINWIDTH = 10;
	int MINHEIGHT = 2;

	/**
	 * Upper bounds in the same time unit as exposure and framePeriod; MAXFRAMEPERIOD caps the gap
	 * framePeriod minus exposure, not the frame period alone, in setStateConstraints.
	 */
	double MAXFRAMEPERIOD = 100.0;
	double MAXEXPOSURE = 33.0;

	/**
	 * Minimum gaps: the frame period must exceed exposure by at least MINDISCHARGE, and exposure
	 * may not go below MINCHARGE.
	 */
	double MINDISCHARGE = 0.003;
	double MINCHARGE = 0.01;

	/**
	 * Time per sensor line (1/512 here); framePeriod / LINEPERIOD gives the tallest AOI a frame
	 * can hold, so a frame period of 1.0 allows 512 lines and the full 1024 needs 2.0.
	 */
	double LINEPERIOD = 0.001953125;
	/**
	 * Evaluated from the default LINEPERIOD before the constructor body runs, giving 0.0625, so
	 * the A501 branch must recompute it after changing LINEPERIOD.
	 */
	double MINFRAMEPERIOD = LINEPERIOD * 32;

	/**
	 * Creates every widget with limits derived from the model fields, seeds and clamps the state,
	 * lays the widgets out on tabbed cards, and shows the panel unless flags contains
	 * NOSHOWANDTELL.
	 */
	public BaslerA504Control(MuiInputee mui, BaslerA504State s, SerialControlParms p, String port, String model,
			SerialControl rs232, String options, int flags) {

		// The last superclass argument depends only on whether a GUI2 or GUI3 option is present;
		// it is chosen inline because nothing may run before super().
		super(mui, s, p, port, model, rs232, options.indexOf("GUI2") < 0 && options.indexOf("GUI3") < 0 ? 14525 : 6333);

		// For the A501, width moves in 20-pixel steps and a line takes about 0.0132 time units, so
		// MINFRAMEPERIOD becomes about 0.4223 instead of 0.0625.
		if (model.indexOf("A501") >= 0) {
			isA501 = true;
			MINWIDTH = 20;
			WIDTHMOD = 20;
			LINEPERIOD = 0.013196790540540541;
			MINFRAMEPERIOD = LINEPERIOD * 32;
		} else if (model.endsWith("-NAC"))
			isA504NAC = true;
		else
			isA504 = true;

		if (options.indexOf("GUI2") >= 0)
			guiStyle2 = true;
		if (options.indexOf("GUI3") >= 0)
			guiStyle3 = true;

		MoiFrases f = new MoiFrases(getClass());

		String manual = "See the Basler A500k User's Manual for more information.";
		String status = "Status, as reported by the camera.";
		String code = "Information as reported by the camera -  primarily of interest to Technical Support.";
		txt_ctrlFirmware.setTip(f, code);
		txt_fpgaFirmware.setTip(f, code);
		txt_eepromFirmware.setTip(f, code);
		txt_vendor.setTip(f, code);
		txt_model.setTip(f, code);
		txt_id.setTip(f, code);
		txt_serial.setTip(f, code);
		txt_version.setTip(f, code);
		ni_camstatus.setTip(f, status + "  " + manual);

		// Read-only display of the camera's colour type, filled in by camDownloadID.
		txt_colorType = new MuiTextInput(this, f, "Color Space", new RefStringVar(s.colorType), MuiStyle.intWidth, false, 3);
		txt_colorType.setTip(f, code);

		ni_camtemp = new MuiNumInput(this, f, "Camera Temp.", null, new RefDblVar(s.camtemp), null, new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, 3);
		ni_camtemp.setTip(f, status + "  " + manual);

		// The four AOI toggles store -1/1-style values in the state fields; setStateConstraints
		// and setMuiDisable treat any nonzero value as on.
		on_aoiLeftCenter = new MuiOnInput(this, new RefIntVar(s.aoiLeftCenter), -1, 1, f, "Center Aoi Width/Left", true, true, 48);
		on_aoiLeftCenter.setTip(f, "Whenever the AOI Width is set to less than maximum, automatically center the AOI within the camera's field of view.");

		on_aoiTopCenter = new MuiOnInput(this, new RefIntVar(s.aoiTopCenter), -1, 1, f, "Center Aoi Height/Top", true, true, 48);
		on_aoiTopCenter.setTip(f, "Whenever the AOI Height is set to less than maximum, automatically center the AOI within the camera's field of view.");

		on_aoiHeightMax = new MuiOnInput(this, new RefIntVar(s.aoiHeightMax), -1, 1, f, "Max Aoi Height per Frame Period", true, true, 48);
		on_aoiHeightMax.setTip(
				f,
				"As the Frame Period (Frame Rate) is adjusted, automatically increase the AOI Height to be the maximum allowable (automatically decreasing the AOI Height when necessary is always enabled).");

		on_aoiWidthMax = new MuiOnInput(this, new RefIntVar(s.aoiWidthMax), -1, 1, f, "Max Aoi Width", true, true, 48);
		on_aoiWidthMax.setTip(f, "Force AOI Width to maximum.");

		// The default GUI labels the option per Frame Period, while GUI2/GUI3 label it per Frame
		// Rate; the state field aoiExposureMax is the same in both.
		if (!guiStyle2 && !guiStyle3) {
			on_aoiExposureMax = new MuiOnInput(this, new RefIntVar(s.aoiExposureMax), -1, 1, f, "Max Exposure per Frame Period", true, true, 48);
			on_aoiExposureMax.setTip(
					f,
					"As the Frame Period (Frame Rate) is adjusted, automatically increase the Exposure to be the maximum allowable (automatically decreasing the Exposure when necessary is always enabled).");
		} else {
			on_aoiExposureMax = new MuiOnInput(this, new RefIntVar(s.aoiExposureMax), -1, 1, f, "Max Exposure per Frame Rate", true, true, 48);
			if (guiStyle2) {
				on_aoiExposureMax
						.setTip(f,
								"If this function is enabled, the camera automatically sets the exposure time to the maximum allowed by the current frame rate. If this function is disabled, the exposure time setting made with the exposure slider is active.");
			} else {
				on_aoiExposureMax.setTip(f,
						"As the Frame Rate is adjusted, automatically increase the Exposure to be the maximum allowable (automatically decreasing the Exposure when necessary is always enabled).");
			}
		}

		on_aoiHeightMaxMinus1 = new MuiOnInput(this, new RefIntVar(s.aoiHeightMaxMinus1), -1, 1, f, "Max AOI Height Limited (-1)", true, true, 48);
		on_aoiHeightMaxMinus1.setTip(f, "For early versions of camera, keep the AOI Height one less than the maximum to ensure proper operation.");

		// Each AOI widget is built from the MIN/MAX/MOD fields as they stand after the A501 check,
		// so for the A501 width and left snap to multiples of 20.
		ni_aoiWidth = new MuiNumInput(this, f, "AOI Width",
				null, new RefIntVar(s.aoiWidth),
				new MoiConstraintLongMod(MINWIDTH, MAXWIDTH, WIDTHMOD),
				new MoiStrLong(10),
				new MoiIncDecLong(WIDTHMOD),
				guiStyle2 || guiStyle3 ? MuiStyle.intWidth / 2 : MuiStyle.intWidth, 0xc0410000
						| (guiStyle2 || guiStyle3 ? 32 : 0));
		ni_aoiWidth.setTip(
				f,
				"The width of the camera AOI. Capturing fewer columns decreases the image size and allows more images in a given amount of memory. "
						+ manual);

		ni_aoiHeight = new MuiNumInput(this, f, "AOI Height",
				null, new RefIntVar(s.aoiHeight),
				new MoiConstraintLongMod(MINHEIGHT, MAXHEIGHT, HEIGHTMOD),
				new MoiStrLong(10),
				new MoiIncDecLong(10),
				guiStyle2 || guiStyle3 ? MuiStyle.intWidth / 2 : MuiStyle.intWidth,
				0xc0410000 | (guiStyle2 || guiStyle3 ? 32 : 0));

		ni_aoiHeight.setTip(
				f,
				"The height of the camera AOI. Capturing fewer lines increases the allowable Frame Rate, decreases the image size, and allows more images in a given amount of memory. "
						+ manual);
		// Top can range from 0 to MAXHEIGHT - MINHEIGHT = 1022 in steps of TOPMOD, which leaves
		// room for the minimum 2-line height.
		ni_aoiTop = new MuiNumInput(this, f, "AOI Top",
				null, new RefIntVar(s.aoiTop),
				new MoiConstraintLongMod(0, MAXHEIGHT - MINHEIGHT, TOPMOD),
				new MoiStrLong(10), new MoiIncDecLong(10),
				guiStyle2 || guiStyle3 ? MuiStyle.intWidth / 2 : MuiStyle.intWidth, 0xc0410000
						| (guiStyle2 || guiStyle3 ? 32 : 0));
		ni_aoiTop.setTip(f, "The top edge of the camera AOI, relative to full resolution. " + manual);
		ni_aoiLeft = new MuiNumInput(this, f, "AOI Left",
				null, new RefIntVar(s.aoiLeft),
				new MoiConstraintLongMod(0, MAXWIDTH - MINWIDTH, WIDTHMOD),
				new MoiStrLong(10),
				new MoiIncDecLong(WIDTHMOD),
				guiStyle2 || guiStyle3 ? MuiStyle.intWidth / 2 : MuiStyle.intWidth,
				0xc0410000 | (guiStyle2 || guiStyle3 ? 32 : 0));
		ni_aoiLeft.setTip(f, "The left edge of the camera AOI, relative to full resolution. " + manual);

		// Gain limits come from dnToGain at the 0 and 255 ends of the camera's code range, about
		// 266.7 to 1950.5.
		ni_gain = new MuiNumInput( this, f, "Gain",
				null, new RefDblVar(s.gain),
				new MoiConstraintDbl(dnToGain(0), dnToGain(255)),
				new MoiStrDbl(0x66, 0, MuiStyle.intWidth),
				new MoiIncDecDbl(10),
				MuiStyle.intWidth, 0xc0410000);
		ni_gain.setUnits(f, "LSB Lux-Sec");
		// The tip shows dnToGain(98), about 399, as the default and dnToGain(196), about 798, as
		// the recommended maximum.
		ni_gain.setTip(f, "Adjust contrast (gain) at the expense of image quality. Use of the default value of "
				+ MuiPeer.doubleToFF(dnToGain(98), 0) + " is strongly recommended. "
				+ "The maximum recommended value is " + MuiPeer.doubleToFF(dnToGain(196), 0) + ". " + manual);

		// The upper bound is MAXEXPOSURE - MINDISCHARGE, so the longest exposure still leaves the
		// minimum discharge gap.
		if (!guiStyle2 && !guiStyle3) {
			ni_exposure = new MuiNumInput( this, f, "Exposure",
					"Exposure", new RefDblVar(s.exposure),
					new MoiConstraintDblTime( MINCHARGE, MAXEXPOSURE - MINDISCHARGE,'i',2000),
					new MoiStrDblTime(0x66,3,MuiStyle.intWidth,3,2,2), 
					new MoiIncDecDbl(1),
					MuiStyle.intWidth, 0xd4510000);
			ni_exposure
			.setTip(f, "The camera's exposure period (shutter speed) in Free-Run Prog. and EXSYNC Prog. modes. "
					+ manual);
		} else {
			ni_exposure = new MuiNumInput( this, f, "Exposure",
					"Exposure", new RefDblVar(s.exposure),
					new MoiConstraintDblTime(  MINCHARGE, MAXEXPOSURE - MINDISCHARGE,'i',2000), 
					new MoiStrDblTime(0x66,1,MuiStyle.intWidth,3,2,2), 
					new MoiIncDecDbl(1),
					MuiStyle.intWidth, 0xd4510000);

			if (guiStyle2) {
				ni_exposure
						.setTip(f,
								"Use this slider to set the camera's exposure time (shutter speed). Moving objects may be blurred, if the exposure time is too long.");
			} else {
				ni_exposure.setTip(f, "The camera's exposure period (shutter speed). " + manual);
			}

		}

		// VGA exposure is capped at 1/0.060, about 16.667, which is also the fixed frame period
		// used for the S/XGA mode.
		ni_exposureVGA = new MuiNumInput(this, f, "Exposure",
				"Exposure, VGA Mode", new RefDblVar(s.exposureVGA),
				new MoiConstraintDblTime( MINCHARGE, 1 / 0.060,'i',2000), 
				new MoiStrDblTime(0x66,3,MuiStyle.intWidth,3,2,2), 
				new MoiIncDecDbl(1),
				MuiStyle.intWidth, 0xd4510000);
		ni_exposureVGA.setTip(
				f,
				"The camera's exposure period (shutter speed) in Free-Run S/XGA mode. "
						+ manual);

		// In GUI2/GUI3 the same framePeriod state field is presented as "Frame Rate" with
		// different formatting arguments; the stored value is the same in both layouts.
		if (!guiStyle2 && !guiStyle3) {
			ni_framePeriod = new MuiNumInput(this, f, "Frame Period", null,
					new RefDblVar(s.framePeriod), new MoiConstraintDblTime(
							MINFRAMEPERIOD, MAXFRAMEPERIOD,'i',2000),
					new MoiStrDblTime(0x66,3,MuiStyle.intWidth,0x20007,
							isA504NAC ? 0x20000 : 2,2),
					new MoiIncDecDbl(1),
					MuiStyle.intWidth, 0xd4510000);
			ni_framePeriod
			.setTip(f, "The camera's frame period (or frame rate) Free-Run Prog. mode. "
					+ manual.replace('.', ',')
					+ " in which this is described as Timer1+Timer2.");
		} else {
			ni_framePeriod = new MuiNumInput(this, f, "Frame Rate", null,
					new RefDblVar(s.framePeriod), new MoiConstraintDblTime(
							MINFRAMEPERIOD, MAXFRAMEPERIOD,'i',2000),
					new MoiStrDblTime(0x66,0,MuiStyle.intWidth,0x20003,
							0x20000, 2),
					new MoiIncDecDbl(1),
					MuiStyle.intWidth, 0xd4510000);

			if (guiStyle2) {
				ni_framePeriod.setTip(f,
						"Use this slider to set the camera's frame rate.");
			} else {
				ni_framePeriod.setTip(f, "The camera's frame rate in Free-Run mode. "
						+ manual);
			}

		}
		// Min and max are both 1/0.060, so this widget can show only that one value, and
		// setMuiDisable always keeps it inactive.
		ni_framePeriodVGA = new MuiNumInput(this, f, "Frame Period",
				"Frame Period, VGA Mode", new RefDblVar(s.framePeriodVGA),
				new MoiConstraintDblTime( 1 / 0.060,1 / 0.060,'i',2000), 
				new MoiStrDblTime(0x66,3,MuiStyle.intWidth,0x20007,0x20000,2),
				new MoiIncDecDbl(1),
				MuiStyle.intWidth, 0xc0410000);
		ni_framePeriodVGA
		.setTip(f, "The camera's frame period (or frame rate) in Free-Run S/XGA mode. "
				+ manual);

		// setup list choices for the exposure modes
		lst_expmode = new MuiListInput(this, new RefIntVar(s.expMode), f,
				"Exposure Mode", MuiStyle.intWidth * 3 / 2, true, 0x20);
		// The list stores two-character mode codes; the same codes drive setMuiDisable,
		// setMuiConstraints, and the numeric mode values in camUploadState and camDownloadState.
		lst_expmode.addItem(f, "Free Run Prog.", IntX.CC('p', 'f'));

		// Free Run S/XGA is offered only on the A504 models, so an A501 never selects the 'x','f'
		// mode from this list.
		if (isA504 || isA504NAC) {
			lst_expmode.addItem(f, "Free Run S/XGA", IntX.CC('x', 'f'));
		}
		lst_expmode.addItem(f, "EXSYNC Edge", IntX.CC('e', 'x'));
		lst_expmode.addItem(f, "EXSYNC Level", IntX.CC('l', 'x'));
		lst_expmode.addItem(f, "EXSYNC Prog.", IntX.CC('p', 'x'));
		lst_expmode.fixVar();
		lst_expmode
				.setTip(f,
						"Camera's operating mode. In Free-Run modes the camera's exposure and frame rate are controlled directly by the camera. In EXSYNC modes, the camera is controlled by the frame grabber, with the option of triggering (in EXSYNC Prog. the camera's exposure is still controlled directly by the camera). "
								+ manual);

		// Both layouts store 0 to 3; GUI2/GUI3 label the same values as multipliers ×1 to ×8, that
		// is 2 to the stored value.
		if (!guiStyle2 && !guiStyle3) {
			lst_digitalshift = new MuiListInput(this, new RefIntVar(s.digitalShift), f,
					"Digital Shift", MuiStyle.intWidth, true, 0);
			lst_digitalshift.addItem(f, "0 Bits", 0);
			lst_digitalshift.addItem(f, "1 Bit", 1);
			lst_digitalshift.addItem(f, "2 Bits", 2);
			lst_digitalshift.addItem(f, "3 Bits", 3);
			lst_digitalshift.fixVar();
		} else {
			lst_digitalshift = new MuiListInput(this, new RefIntVar(s.digitalShift), f,
					guiStyle2 ? "Sensitivity": "Dig. Gain", MuiStyle.intWidth / 2, true, 0x20);
			lst_digitalshift.addItem(f, "\u00d71", 0);
			lst_digitalshift.addItem(f, "\u00d72", 1);
			lst_digitalshift.addItem(f, "\u00d74", 2);
			lst_digitalshift.addItem(f, "\u00d78", 3);
			lst_digitalshift.fixVar();
		}
		lst_digitalshift.setTip(f, "Adjust contrast (gain) by multiplying pixel values by 1, 2, 4, or 8. "
				+ manual);
		// Offset is an integer from 0 to 255, written to the camera unchanged by camUploadState.
		ni_offset = new MuiNumInput(this, f, "Offset",
				null, new RefIntVar(s.offset),
				new MoiConstraintLong(0, 255,'i',256),
				new MoiStrLong(10),
				new MoiIncDecLong(1),
				guiStyle2 || guiStyle3 ? MuiStyle.intWidth / 2 : MuiStyle.intWidth, 0xd4510000
						| (guiStyle2 || guiStyle3 ? 32 : 0));
		ni_offset.setTip(f, "Adjust brightness by adding/subtracting offset value. " + manual);

		// setup list choices for different test images
		lst_testimage = new MuiListInput(this, new RefIntVar(s.testimage), f,
				"Test Image", MuiStyle.intWidth, true, 0);
		lst_testimage.addItem(f, "Off", 0);
		lst_testimage.addItem(f, "Grey Gradient", 1);
		lst_testimage.addItem(f, "Color Gradient", 2);
		lst_testimage.addItem(f, "Running Line", 3);
		lst_testimage.addItem(f, "White Screen", 4);
		lst_testimage.fixVar();
		lst_testimage
				.setTip(f,
						"Activate synthetic image data to verify proper image capture. If synthetic images are captured but not real images, check the exposure setting, the lens (iris) setting, and whether there is sufficient illumination. "
								+ manual);

		lst_power = new MuiListInput(this, new RefIntVar(s.power), f, "Power",
				MuiStyle.intWidth, true, 0);
		lst_power.addItem(f, "Standby", 0);
		lst_power.addItem(f, "Operational", 1);
		lst_power.fixVar();
		lst_power.setTip(f, "Put the camera in standby mode to reduce power consumption. "
				+ manual);

		// setup list choices for the flash trigger mode and signal
		lst_flashOut = new MuiListInput(this, new RefIntVar(s.flashOut), f,
				"Flash Trigger Mode", MuiStyle.intWidth * 3 / 2, true, 0x20);
		// Mode values use the low four bits (0 to 6) and the signal values below use 16 or 32, so
		// camUploadState can OR them into one byte and camDownloadState can split them with 0xf
		// and 0xf0.
		lst_flashOut.addItem(f, "Always Low", 0);
		lst_flashOut.addItem(f, "High during Internal Exp.", 1);
		lst_flashOut.addItem(f, "High during ExFlash", 2);
		lst_flashOut.addItem(f, "Always High", 4);
		lst_flashOut.addItem(f, "Low during Internal Exp.", 5);
		lst_flashOut.addItem(f, "Low during ExFlash", 6);
		lst_flashOut.fixVar();
		lst_flashOut.setTip(f, "Select mode of Flash trigger. " + manual);
		// The state field flashOutSignal is combined with flashOut into a single camera write.
		lst_flashOutSignal = new MuiListInput(this, new RefIntVar(s.flashOutSignal),
				f, "Flash Trigger Signal", MuiStyle.intWidth * 3 / 2, true, 0x20);
		lst_flashOutSignal.addItem(f, "TTL", 0);
		lst_flashOutSignal.addItem(f, "Low Side Switch (O.C.)", 16);
		lst_flashOutSignal.addItem(f, "High Side Switch", 32);
		lst_flashOutSignal.fixVar();
		lst_flashOut.setTip(f, "Select mode of Flash trigger. " + manual);

		// Range 60 to 220; when auto compensation is on, setStateConstraints overwrites this from
		// infoFactoryExpComp, which only yields 70 to 160.
		ni_expCompensation = new MuiNumInput(this, f,
				"Long Exp. Compensation", null,
				new RefIntVar(s.expCompensation),
				new MoiConstraintLong(60, 220),
				new MoiStrLong(10),
				new MoiIncDecLong(1),
				MuiStyle.intWidth, 0xc0410020
						| (guiStyle2 || guiStyle3 ? 32 : 0));
		ni_expCompensation.setTip(
				f,
				"A compensation value for long exposures. Use Auto Long Exp. Compensation, except as instructed by Technical Support."
						+ manual);

		on_autoExpCompensation = new MuiOnInput(this, new RefIntVar(
				s.autoExpCompensation), -1, 1, f, "Auto Long Exp. Compensation",
				true, true, 0x30);
		on_autoExpCompensation
				.setTip(
						f,
						"Automatically set the Long Exp. Compensation according the current exposure. Use Auto Long Exp. Compensation, except as instructed by Technical Support."
								+ manual);

		on_aoiStamp = new MuiOnInput(this, new RefIntVar(s.aoiStamp), -1, 1, f,
				"AOI Data Stamp", true, true, 0x30);
		on_aoiStamp
				.setTip(f,
						"Replace the last 10 pixels on the last line with AOI status information. "
								+ manual);

		on_aoiDynamic = new MuiOnInput(this, new RefIntVar(s.aoiDynamic), -1, 1, f,
				"AOI Dynamic Updates", true, true, 0x30);
		on_aoiDynamic
				.setTip(f,
						"The camera accepts, but does not implement the AOI Top command until an AOI Left command is received, allowing both to be applied to the same frame. "
								+ manual);

		// Order matters: widget values are copied into the state, then clamped against each other,
		// and only then are widget limits set from the clamped state.
		getMuiInput(s, null);
		setStateConstraints(null, s);
		setMuiConstraints(null, s);

		// construct the port tab panel
		MuiPanel panport = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panport, 0, -1, 1, 1, GridBagConstraints.EAST,
				pck_rs232parm);
		AwtX.gridBagAdd(panport, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_ctrlmode);
		AwtX.gridBagAdd(panport, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_logging, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panport, 0, -1, 1, 1, GridBagConstraints.EAST,
				btn_exportCommands,
				MuiStyle.getScaledVerticalInsets(25));

		// construct the exposure & frame period panels
		MuiPanel panc1 = new MuiPanel(new GridBagLayout());
		MuiPanel panc2 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panc2, 0, -1, 1, 1, 1.0D, 0D, GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE, ni_exposure,
				MuiStyle.getScaledVerticalInsets(25));
		AwtX.gridBagAdd(panc2, 0, -1, 1, 1, 1.0D, 0D, GridBagConstraints.NORTHEAST,
				GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot());
		AwtX.gridBagAdd(panc2, 0, -1, 1, 1, 1.0D, 0D, GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE, ni_framePeriod);
		AwtX.gridBagAdd(panc2, 0, -1, 1, 1, 1.0D, 0D, GridBagConstraints.NORTHEAST,
				GridBagConstraints.HORIZONTAL, ni_framePeriod.getScrollPot());

		MuiPanel panc3 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panc3, 0, -1, 1, 1, 1.0D, 0D, GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE, ni_exposureVGA,
				MuiStyle.getScaledVerticalInsets(25));
		AwtX.gridBagAdd(panc3, 0, -1, 1, 1, 1.0D, 0D, GridBagConstraints.NORTHEAST,
				GridBagConstraints.HORIZONTAL, ni_exposureVGA.getScrollPot());
		AwtX.gridBagAdd(panc3, 0, -1, 1, 1, 1.0D, 0D, GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE, ni_framePeriodVGA);
		AwtX.gridBagAdd(panc3, 0, -1, 1, 1, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Label(""));

		// Holds two exposure/frame-period layouts, "S" for normal modes and "V" for Free Run
		// S/XGA; setMuiConstraints picks one from expMode.
		flp_c12 = new MuiFlip();
		flp_c12.addFlip("S", panc2);
		flp_c12.addFlip("V", panc3);
		AwtX.gridBagAdd(panc1, 0, -1, 1, 4, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, flp_c12, new Insets(0, 0, 0, 0));

		MuiPanel panGen = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panGen, 0, -1, 1, 1, GridBagConstraints.EAST, lst_expmode);
		AwtX.gridBagAdd(panGen, 0, -1, 1, 1, GridBagConstraints.EAST, lst_flashOut);
		AwtX.gridBagAdd(panGen, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_flashOutSignal);

		MuiPanel panAoi = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panAoi, 0, -1, 1, 1, GridBagConstraints.EAST, lst_digitalshift);
		AwtX.gridBagAdd(panAoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gain);
		AwtX.gridBagAdd(panAoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_offset);
		AwtX.gridBagAdd(panAoi, 0, -1, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, ni_offset.getScrollPot(), new Insets(0, 0, 0, 0));

		MuiPanel panAoi2 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panAoi2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiWidth);
		AwtX.gridBagAdd(panAoi2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiLeft);
		AwtX.gridBagAdd(panAoi2, 0, -1, 1, 1, GridBagConstraints.EAST, on_aoiLeftCenter,
				MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panAoi2, 0, -1, 1, 1, GridBagConstraints.EAST, on_aoiWidthMax);

		MuiPanel panExp = new MuiPanel(new GridBagLayout());
		// The A501 has no long-exposure compensation panel entries, matching the skipped code-189
		// traffic in camUploadState and camDownloadState.
		if (!isA501) {
			AwtX.gridBagAdd(panExp, 0, -1, 1, 1, GridBagConstraints.EAST,
					ni_expCompensation);

			AwtX.gridBagAdd(panExp, 0, -1, 1, 1, GridBagConstraints.EAST,
					on_autoExpCompensation, MuiStyle.getScaledVerticalInsets());
		}
		AwtX.gridBagAdd(panExp, 0, -1, 1, 1, GridBagConstraints.EAST, on_aoiExposureMax);

		MuiPanel panAoi3 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panAoi3, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiHeight);
		AwtX.gridBagAdd(panAoi3, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiTop);
		AwtX.gridBagAdd(panAoi3, 0, -1, 1, 1, GridBagConstraints.EAST, on_aoiTopCenter,
				MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panAoi3, 0, -1, 1, 1, GridBagConstraints.EAST, on_aoiHeightMax);
		// The height-minus-one option is added only for the A504 models, the only ones whose
		// constraints read aoiHeightMaxMinus1.
		if (isA504 || isA504NAC) {
			AwtX.gridBagAdd(panAoi3, 0, -1, 1, 1, GridBagConstraints.EAST,
					on_aoiHeightMaxMinus1);
		}

		MuiPanel panMisc = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panMisc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_power);
		AwtX.gridBagAdd(panMisc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_testimage);
		// AOI stamp and dynamic toggles appear only on the plain A504, the only model for which
		// camUploadState sends their register.
		if (isA504) {
			AwtX.gridBagAdd(panMisc, 0, -1, 1, 1, GridBagConstraints.EAST, on_aoiStamp);
			AwtX.gridBagAdd(panMisc, 0, -1, 1, 1, GridBagConstraints.EAST, on_aoiDynamic);
		}
		AwtX.gridBagAdd(panMisc, 0, -1, 1, 1, GridBagConstraints.EAST, btn_reset,
				MuiStyle.getScaledVerticalInsets(50));
		// Save and load buttons come from the superclass and may be null, so each is added only
		// when present.
		if (btn_save != null) {
			AwtX.gridBagAdd(panMisc, 0, -1, 1, 1, GridBagConstraints.EAST, btn_save);
		}
		if (btn_load != null) {
			AwtX.gridBagAdd(panMisc, 0, -1, 1, 1, GridBagConstraints.EAST, btn_load);
		}

		MuiPanel panStat = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panStat, 0, -1, 1, 1, GridBagConstraints.EAST, ni_camstatus);
		AwtX.gridBagAdd(panStat, 0, -1, 1, 1, GridBagConstraints.EAST, ni_camtemp);
		AwtX.gridBagAdd(panStat, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camUpdateID,
				MuiStyle.getScaledVerticalInsets());

		paninfo = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_vendor);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_model);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_id);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_serial);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_version);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_eepromFirmware);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_ctrlFirmware);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_fpgaFirmware);
		AwtX.gridBagAdd(paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_colorType);

		// Card names given here ("Port", "Gain", …) are the strings that showAndTell and
		// setMuiDisable compare against the current card.
		card = new MuiCard(this, 0x90000);
		card.addCard(f, "Port", "CamPort", panport, "Communication");
		card.addCard(f, "Gain", "CamGain", panAoi, "Gain & Offset");
		card.addCard(f, "Timing", "CamTiming", panGen, "Timing & Strobe");
		card.addCard(f, "AoiH", "CamAOIH", panAoi2, "Area of Interest Horizontal");
		card.addCard(f, "AoiV", "CamAOIV", panAoi3, "Area of Interest Vertical");
		card.addCard(f, "Exp2", "CamExp2", panExp, "Exposure Options");
		card.addCard(f, "Misc", "CamMisc", panMisc, "Miscellaneous");
		card.addCard(f, "Stat", "CamStat", panStat, "Status");
		card.addCard(f, "Info", "CamInfo", new MuiScrollPanel(paninfo,
				0,3), "Information");

		// The exposure box is hidden (the false page) while the Port card is shown and revealed
		// otherwise, via setFlip calls in showAndTell and setMuiDisable.
		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false,new MuiPanel());
		flp_panexp.addFlip(true,new MuiBox1(f,"Exposure & Rate",panc1,0x340000,0.5));

		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.NORTH, card);
		swingAdd(BorderLayout.CENTER, flp_panexp);
		if (!guiStyle2 && !guiStyle3) {
			swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 0x340000));
		}

		// Callers that pass NOSHOWANDTELL in flags get a built but unopened panel and must call
		// showAndTell themselves.
		if ((flags & NOSHOWANDTELL) == 0)
			showAndTell();

	}//end constructor


	/**
	 * Refreshes enable states, opens the serial link, and if the link is usable while the Port tab
	 * is showing, moves to the Gain tab and reveals the exposure box; a card-name lookup failure
	 * is ignored.
	 */
	public void showAndTell() {

		setMuiDisable(state);
		rs232open(true);

		try {
			if ((isChannelOpenOrOffline()) && (card.getCurrentCardName().equals("Port"))) {
				card.setCard("Gain");
				flp_panexp.setFlip(true);
			}
		} catch (IllegalArgumentException e) {
		}

	}

	/**
	 * Collects settings text from the exposure box and then from each card component in turn,
	 * starting at index 1 and ending at the first index for which getCardComponent throws
	 * IllegalArgumentException.
	 */
	protected void harvestCameraSettings(RefString rs, Object[] params) {

		snapSettings(rs, params, flp_panexp);

		int i;
		for (i = 1; true; i++) {

			try {
				snapSettings(rs, params, card.getCardComponent(i));
			} catch (IllegalArgumentException e) {
				break;
			}

		}

	}

	/**
	 * Sets each widget's enabled state from the link status, uiActive, the exposure mode and the
	 * auto toggles; controls that an auto option drives are disabled so the user cannot fight the
	 * constraint code.
	 */
	protected void setMuiDisable(CameraState s) {

		BaslerA504State bs = (BaslerA504State) s;

		boolean open = isChannelOpenOrOffline();
		// Read-only status widgets are passed false for the first argument regardless, while
		// editable ones follow en; the second argument only depends on whether the link is open.
		boolean en = isChannelOpenOrOffline() && uiActive;

		ni_camtemp.setActive(false,open ? 3 : 0);
		txt_colorType.setActive(false,open ? 3 : 0);
		ni_gain.setActive(en,open ? 4 : 0);
		ni_offset.setActive(en,open ? 4 : 0);
		lst_expmode.setActive(en,open ? 4 : 0);
		lst_testimage.setActive(en,open ? 4 : 0);
		lst_power.setActive(en,open ? 4 : 0);
		lst_digitalshift.setActive(en,open ? 4 : 0);

		on_aoiLeftCenter.setActive(en,open ? 4 : 0);
		on_aoiTopCenter.setActive(en,open ? 4 : 0);
		on_aoiHeightMax.setActive(en,open ? 4 : 0);
		on_aoiWidthMax.setActive(en,open ? 4 : 0);
		on_aoiHeightMaxMinus1.setActive(en,open ? 4 : 0);
		on_autoExpCompensation.setActive(en,open ? 4 : 0);
		lst_flashOut.setActive(en,open ? 4 : 0);
		lst_flashOutSignal.setActive(en,open ? 4 : 0);

		// Left is disabled when either centering or max width is on, since both overwrite aoiLeft
		// in setStateConstraints.
		ni_aoiWidth.setActive((en && bs.aoiWidthMax==0),open ? 4 : 0);
		ni_aoiLeft.setActive((en && bs.aoiLeftCenter==0 && bs.aoiWidthMax==0),open ? 4 : 0);
		ni_aoiHeight.setActive((en && bs.aoiHeightMax==0),open ? 4 : 0);
		ni_aoiTop.setActive((en && bs.aoiTopCenter==0),open ? 4 : 0);
		ni_expCompensation.setActive((en && bs.autoExpCompensation==0),open ? 4 : 0);

		// Exposure is editable only in Free Run Prog., Free Run S/XGA and EXSYNC Prog., and not
		// while max exposure is on; in EXSYNC Edge/Level the camera does not use this setting.
		final boolean tv = bs.expMode==IntX.CC('p','f') || bs.expMode==IntX.CC('x','f') || bs.expMode==IntX.CC('p','x');
		ni_exposure.setActive(
				(en && bs.aoiExposureMax==0 && tv),
				open && tv ? 4 : 0);

		final boolean xv = bs.expMode==IntX.CC('x','f');
		ni_exposureVGA.setActive(
				(en && bs.aoiExposureMax==0 && xv),
				open && xv ? 4 : 0);

		// Frame period is editable only in Free Run Prog.; the S/XGA mode uses the fixed VGA
		// period.
		final boolean ff = bs.expMode==IntX.CC('p','f');
		ni_framePeriod.setActive(
				(en && ff),
				open && ff ? 4 : 0);

		on_aoiExposureMax.setActive(
				(en && (bs.expMode==IntX.CC('p','f') || bs.expMode==IntX.CC('x','f') || bs.expMode==IntX.CC('p','x'))),
				open && (bs.expMode==IntX.CC('p','f') || bs.expMode==IntX.CC('x','f') || bs.expMode==IntX.CC('p','x')) ? 4 : 0);

		// After a failed write or read of code 153 sets noReg99, these two toggles stay disabled.
		on_aoiStamp.setActive((en && bs.noReg99 == 0),open && bs.noReg99 == 0 ? 4 : 0);
		on_aoiDynamic.setActive((en && bs.noReg99 == 0),open && bs.noReg99 == 0 ? 4 : 0);

		ni_framePeriodVGA.setActive(false,
				open && bs.expMode==IntX.CC('x','f') ? 3 : 0);

		// Tab changes reach here through muiAction, so this keeps the exposure box hidden on the
		// Port tab and shown on all others.
		try {
			flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
		} catch (IllegalArgumentException e) {
		}

		super.setMuiDisable(bs);

	}

	/**
	 * Copies every widget's current value into the state fields, then lets the superclass copy its
	 * own.
	 */
	protected void getMuiInput(CameraState s, Object source) {

		BaslerA504State bs = (BaslerA504State) s;

		// Java assigns these fields only after the superclass constructor returns, so the null
		// check lets this method run before the widgets exist.
		if (lst_expmode != null) {

			bs.aoiLeftCenter = on_aoiLeftCenter.getTheVar().get();
			bs.aoiTopCenter = on_aoiTopCenter.getTheVar().get();
			bs.aoiHeightMax = on_aoiHeightMax.getTheVar().get();
			bs.aoiWidthMax = on_aoiWidthMax.getTheVar().get();
			bs.aoiExposureMax = on_aoiExposureMax.getTheVar().get();
			bs.aoiHeightMaxMinus1 = on_aoiHeightMaxMinus1.getTheVar().get();

			bs.digitalShift = lst_digitalshift.getTheVar().get();
			bs.testimage = lst_testimage.getTheVar().get();
			bs.power = lst_power.getTheVar().get();

			bs.flashOut = lst_flashOut.getTheVar().get();
			bs.flashOutSignal = lst_flashOutSignal.getTheVar().get();
			bs.expMode = lst_expmode.getTheVar().get();
			bs.autoExpCompensation = on_autoExpCompensation.getTheVar().get();

			bs.aoiStamp = on_aoiStamp.getTheVar().get();
			bs.aoiDynamic = on_aoiDynamic.getTheVar().get();

			bs.offset = ((RefInt) ni_offset.getTheVar()).get();
			bs.aoiWidth = ((RefInt) ni_aoiWidth.getTheVar()).get();
			bs.aoiHeight = ((RefInt) ni_aoiHeight.getTheVar()).get();
			bs.aoiTop = ((RefInt) ni_aoiTop.getTheVar()).get();
			bs.aoiLeft = ((RefInt) ni_aoiLeft.getTheVar()).get();
			bs.gain = ((RefDbl) ni_gain.getTheVar()).get();

			bs.exposureVGA = ((RefDbl) ni_exposureVGA.getTheVar()).get();
			bs.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
			bs.framePeriod = ((RefDbl) ni_framePeriod.getTheVar()).get();
			bs.framePeriodVGA = ((RefDbl) ni_framePeriodVGA.getTheVar()).get();

			bs.expCompensation = ((RefInt) ni_expCompensation.getTheVar()).get();

		}
		super.getMuiInput(bs, source);

	}

	/**
	 * Reverse of getMuiInput: pushes each state field into its widget, usually after clamping or
	 * after a download from the camera.
	 */
	protected void setMuiInput(CameraState s) {

		BaslerA504State bs = (BaslerA504State) s;

		ni_camtemp.updateVar(bs.camtemp);
		ni_gain.updateVar(bs.gain);
		ni_expCompensation.updateVar(bs.expCompensation);
		ni_offset.updateVar(bs.offset);
		ni_aoiWidth.updateVar(bs.aoiWidth);
		ni_aoiHeight.updateVar(bs.aoiHeight);
		ni_aoiLeft.updateVar(bs.aoiLeft);
		ni_aoiTop.updateVar(bs.aoiTop);

		lst_expmode.updateVar(bs.expMode);
		lst_testimage.updateVar(bs.testimage);
		lst_power.updateVar(bs.power);
		lst_digitalshift.updateVar(bs.digitalShift);

		ni_exposure.updateVar(bs.exposure);
		ni_exposureVGA.updateVar(bs.exposureVGA);
		ni_framePeriod.updateVar(bs.framePeriod);
		ni_framePeriodVGA.updateVar(bs.framePeriodVGA);

		on_aoiLeftCenter.updateVar(bs.aoiLeftCenter);
		on_aoiTopCenter.updateVar(bs.aoiTopCenter);
		on_aoiHeightMax.updateVar(bs.aoiHeightMax);
		on_aoiWidthMax.updateVar(bs.aoiWidthMax);
		on_aoiExposureMax.updateVar(bs.aoiExposureMax);
		on_aoiHeightMaxMinus1.updateVar(bs.aoiHeightMaxMinus1);
		on_autoExpCompensation.updateVar(bs.autoExpCompensation);
		txt_colorType.updateVar(bs.colorType);
		lst_flashOut.updateVar(bs.flashOut);
		lst_flashOutSignal.updateVar(bs.flashOutSignal);
		on_aoiStamp.updateVar(bs.aoiStamp);
		on_aoiDynamic.updateVar(bs.aoiDynamic);

		super.setMuiInput(bs);

	}

	/**
	 * Clamps and links the state after an edit; source is the widget that changed, or null to
	 * apply every rule, and several early rules depend on which widget changed so that the edited
	 * value wins.
	 */
	protected void setStateConstraints(Object source, CameraState s) {

		BaslerA504State bs = (BaslerA504State) s;

		// keeps us in the box
		if ((source == null) || (source == ni_aoiTop)) {
			// Editing top shrinks height to fit: top 1000 with height 100 gives height 24; editing
			// left shrinks width likewise unless max width is on.
			if (bs.aoiTop + bs.aoiHeight > MAXHEIGHT)
				bs.aoiHeight = MAXHEIGHT - bs.aoiTop;
		}
		if ((source == null) || (source == ni_aoiLeft)) {
			if ((bs.aoiWidthMax == 0) && (bs.aoiLeft + bs.aoiWidth > MAXWIDTH))
				bs.aoiWidth = MAXWIDTH - bs.aoiLeft;
		}

		// For any other source the box is kept inside the sensor by moving the origin instead:
		// height 200 with top 900 moves top to 824.
		if (bs.aoiTop + bs.aoiHeight > MAXHEIGHT)
			bs.aoiTop = MAXHEIGHT - bs.aoiHeight;
		if (bs.aoiLeft + bs.aoiWidth > MAXWIDTH)
			bs.aoiLeft = MAXWIDTH - bs.aoiWidth;

		// An exposure edit pushes the frame period out: exposure 5 with frame period 3 gives
		// 5.003, and a gap over MAXFRAMEPERIOD pulls it back to exposure + 100.
		if ((source == null) || (source == ni_exposure)) {
			bs.framePeriod = Math.max(bs.exposure + MINDISCHARGE, bs.framePeriod);
			if (bs.framePeriod - bs.exposure > MAXFRAMEPERIOD)
				bs.framePeriod = bs.exposure + MAXFRAMEPERIOD;
		}

		// A taller AOI needs a longer frame: height 1024 with LINEPERIOD 1/512 raises the frame
		// period to at least 2.0.
		if ((source == null) || (source == ni_aoiHeight)) {
			bs.framePeriod = Math.max(bs.framePeriod, bs.aoiHeight
							* LINEPERIOD);
			if (bs.framePeriod - bs.exposure > MAXFRAMEPERIOD)
				bs.framePeriod = bs.exposure + MAXFRAMEPERIOD;
		}

		// A frame-period edit instead shrinks exposure and AOI height: frame period 1.0 caps
		// height at 512 lines and exposure at 0.997.
		if ((source == null) || (source == ni_framePeriod)) {
			bs.exposure = Math.min(bs.exposure, bs.framePeriod - MINDISCHARGE);
			bs.aoiHeight = (int) Math.min(bs.aoiHeight, bs.framePeriod / LINEPERIOD);
		}

		// The max toggles run after the edit-specific rules, so they override any user value for
		// these fields.
		if (bs.aoiHeightMax != 0) {
			bs.aoiHeight = MAXHEIGHT;
			bs.aoiTop = 0;
		}
		if (bs.aoiWidthMax != 0) {
			bs.aoiWidth = MAXWIDTH;
			bs.aoiLeft = 0;
		}
		// Max exposure fills the frame minus the discharge gap, and sets VGA exposure to 1/0.060,
		// about 16.667, the fixed S/XGA frame period.
		if (bs.aoiExposureMax != 0) {
			bs.exposure = bs.framePeriod - MINDISCHARGE;
			bs.exposureVGA = 1 / 0.060;
		}

		// quantize to the granularity allowed by MUI
		bs.aoiWidth = WIDTHMOD * (bs.aoiWidth / WIDTHMOD);
		bs.aoiLeft = WIDTHMOD * (bs.aoiLeft / WIDTHMOD);
		bs.aoiHeight = HEIGHTMOD * (bs.aoiHeight / HEIGHTMOD);
		bs.aoiTop = TOPMOD * (bs.aoiTop / TOPMOD);

		// Final pass applied whatever the source: gap cap, frame-period floor of MINFRAMEPERIOD,
		// then exposure and height recomputed against the final frame period.
		if (bs.framePeriod - bs.exposure > MAXFRAMEPERIOD)
			bs.framePeriod = bs.exposure + MAXFRAMEPERIOD;
		bs.framePeriod = Math.max(MINFRAMEPERIOD, bs.framePeriod);
		bs.exposure = Math.min(bs.exposure, bs.framePeriod - MINDISCHARGE);
		bs.aoiHeight = (int) Math.min(bs.aoiHeight, bs.framePeriod / LINEPERIOD);

		// With the minus-one option on an A504 model, heights above 3 lose one line against both
		// the frame limit and the sensor (frame period 1.0 gives 511, full height gives 1023);
		// heights of 3 or less raise the frame period instead.
		if ((isA504 || isA504NAC) && (bs.aoiHeightMaxMinus1 != 0)) {
			if (bs.aoiHeight > MINHEIGHT + HEIGHTMOD) {
				bs.aoiHeight = (int) Math.min(bs.aoiHeight, bs.framePeriod
						/ LINEPERIOD - bs.aoiHeightMaxMinus1 * HEIGHTMOD);
				bs.aoiHeight = Math.min(bs.aoiHeight, MAXHEIGHT - bs.aoiHeightMaxMinus1
						* HEIGHTMOD);
				bs.aoiHeight = Math.max(bs.aoiHeight, HEIGHTMOD);
			} else {
				bs.framePeriod = Math.max(bs.framePeriod, (bs.aoiHeight + bs.aoiHeightMaxMinus1 * HEIGHTMOD) * LINEPERIOD);
				bs.framePeriod = Math.min(bs.framePeriod, MAXFRAMEPERIOD);
			}
		}

		// Centering uses the current width: width 640 on a 1280 sensor puts left at 320, then it
		// is snapped to WIDTHMOD.
		if (bs.aoiLeftCenter != 0) {
			bs.aoiLeft = (MAXWIDTH - bs.aoiWidth) / 2;
			bs.aoiLeft = WIDTHMOD * (bs.aoiLeft / WIDTHMOD);
		}

		// On A504 models the centering span excludes the reserved last line: height 100 with the
		// option on gives (1023 - 100) / 2 = 461, snapped to 460.
		if (bs.aoiTopCenter != 0) {
			if (!isA504 && !isA504NAC)
				bs.aoiTop = (MAXHEIGHT - bs.aoiHeight) / 2;
			else
				bs.aoiTop = (MAXHEIGHT - bs.aoiHeightMaxMinus1 * HEIGHTMOD - bs.aoiHeight)
						/ 2;
			bs.aoiTop = TOPMOD * (bs.aoiTop / TOPMOD);
		}

		// Auto compensation follows the exposure that is active in the current mode: VGA exposure
		// for S/XGA, the programmed exposure for the Prog. modes, and the state's
		// exposureControlled otherwise.
		if (!isA501 && (bs.autoExpCompensation != 0)) {

			if (bs.expMode == IntX.CC('x','f'))
				bs.expCompensation = infoFactoryExpComp(bs.exposureVGA);
			else if (bs.expMode == IntX.CC('p','f')||bs.expMode == IntX.CC('p','x'))
				bs.expCompensation = infoFactoryExpComp(bs.exposure);
			else
				bs.expCompensation = infoFactoryExpComp(bs.exposureControlled);

		}

		super.setStateConstraints(source, bs);

	}

	/**
	 * Updates widget limits that depend on state, but only when source is the widget that affects
	 * them or null, then clamps the matching state values to the new limits.
	 */
	protected void setMuiConstraints(Object source, CameraState s) {

		BaslerA504State bs = (BaslerA504State) s;

		// do some relatively efficient on-demand constraint setting for the mui widgets
		if ((source == on_aoiHeightMaxMinus1) || (source == null)) {
			// With the minus-one option on, the height widget's maximum becomes 1023 on A504
			// models; the A501 keeps 1024.
			int mn = MINHEIGHT;
			int mx = MAXHEIGHT;
			if (isA504 || isA504NAC)
				mx = MAXHEIGHT - bs.aoiHeightMaxMinus1 * HEIGHTMOD;
			ni_aoiHeight.setConstraintsAndFix(new MoiConstraintLongMod(mn, mx, HEIGHTMOD));
			bs.aoiHeight = Math.min(mx, Math.max(mn, bs.aoiHeight));
		}
		// Only Free Run Prog. and EXSYNC Prog. set new exposure and frame-period limits; for other
		// modes mn and mx stay 0, the mn<mx test fails, and the earlier limits are left in place.
		if ((source == lst_expmode) || (source == null)) {
			double mn = 0;
			double mx = 0;
			double mnFF = 0;
			double mxFF = 0;
			if (bs.expMode != IntX.CC('x','f')
					&& ((bs.expMode == IntX.CC('p','f'))||(bs.expMode == IntX.CC('p','x')))) {
				mn = MINCHARGE;
				mx = MAXEXPOSURE;
				mnFF = MINFRAMEPERIOD;
				mxFF = MAXFRAMEPERIOD;
			}
			if (mn<mx) {
				ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(mn,mx,'i',2000));
				ni_framePeriod.setConstraintsAndFix(new MoiConstraintDblTime(mnFF,mxFF,'i',2000));
				bs.exposure = Math.min(mx,Math.max(mn,bs.exposure));
				bs.framePeriod = Math.min(mxFF,Math.max(mnFF,bs.framePeriod));
			}
		}

		// flp_c12 is null while the constructor first calls this method before building the
		// layout, hence the check.
		if(flp_c12!=null)
			flp_c12.setFlip(bs.expMode==IntX.CC('x','f') ? "V" : "S");
	
		super.setMuiConstraints(source,bs);

	}

	protected void camReset(boolean hard) throws SerialControlException {

		super.camReset(hard);

	}

	protected void camInit(OutputStream tty, boolean power) throws SerialControlException {

		super.camInit(tty, power);

	}

	/**
	 * Reads identity through the superclass, then this camera's temperature and colour type; the
	 * defaults for the minus-one option are reset only when a different serial number appears, so
	 * a user's choice survives reconnecting the same camera.
	 */
	protected void camDownloadID(CameraState s) throws SerialControlException {

		BaslerA504State bs = (BaslerA504State) s;

		super.camDownloadID(s);

		if (!bs.defaultForID.equals(bs.serial)) {
			bs.defaultForID = bs.serial;
			// A model string containing "prototype" in any case turns the one-line height
			// reduction on by default.
			if (bs.model.toLowerCase().indexOf("prototype") >= 0)
				bs.aoiHeightMaxMinus1 = 1;
			else
				bs.aoiHeightMaxMinus1 = 0;
		}

		bs.camtemp = 0;
		bs.colorType = "";

		try {

			// The byte cast reads the one-byte reply as signed, so a reply of 250 is stored as -6.
			bs.camtemp = (byte) queryInt(112, 1);

			// Only bit 7 of the code-144 reply is tested; set means Bayer RGB, clear means grey
			// level.
			if ((queryInt(144, 1) & 128) != 0)
				bs.colorType = "Bayer RGB";
			else
				bs.colorType = "Grey Level";

		} catch (SerialControlException e) {
			// Errors with code -15 or below are rethrown to the caller; milder ones are only
			// logged, leaving camtemp at 0 and colorType empty.
			if (e.code <= -15)
				throw e;
			MuiSystem.theErrorLog.post(this, e);
		}

	}

	/**
	 * Writes settings to the camera; when sold is null every setting is sent, otherwise only the
	 * groups whose fields differ, and super's return value is passed through.
	 */
	protected int camUploadState(OutputStream tty, CameraState snew, CameraState sold) throws SerialControlException {

		BaslerA504State snw = (BaslerA504State) snew;
		BaslerA504State s = (BaslerA504State) sold;

		if ((s == null) || (snw.testimage != s.testimage))
			xmt(tty, 161, snw.testimage, 1);
		if ((s == null) || (snw.power != s.power))
			xmt(tty, 162, snw.power, 1);

		// Gain is converted back to a camera code and rounded: a gain of about 399.06 gives
		// gainToDN ≈ 97.99, sent as 98.
		if ((s == null) || (snw.gain != s.gain))
			xmt(tty, 128, IntX.round(gainToDN(snw.gain)), 1);
		// Every offset write is followed by a write of 0 to code 134; camDownloadState reads 134
		// and discards it.
		if ((s == null) || (snw.offset != s.offset)) {
			xmt(tty, 132, snw.offset, 1);
			xmt(tty, 134, 0, 1);
		}

		// All four AOI values are resent when any one changes, with left last, which fits the AOI
		// Dynamic Updates tip where Top waits for a Left command.
		if ((s == null) || (snw.aoiWidth != s.aoiWidth)
				|| (snw.aoiHeight != s.aoiHeight)
				|| (snw.aoiLeft != s.aoiLeft) || (snw.aoiTop != s.aoiTop)) {
			xmt(tty, 171, snw.aoiWidth, 2);
			xmt(tty, 170, snw.aoiHeight, 2);
			xmt(tty, 168, snw.aoiTop, 2);
			xmt(tty, 169, snw.aoiLeft, 2);
		}

		// Mode codes sent: Free Run Prog. 0, S/XGA 8, EXSYNC Edge 6, Level 4, Prog. 5;
		// camDownloadState maps the same numbers back.
		if ((s == null) || (snw.expMode != s.expMode)) {
			if (snw.expMode == IntX.CC('p','f'))
				xmt(tty, 160, 0, 1);
			if (snw.expMode == IntX.CC('x','f'))
				xmt(tty, 160, 8, 1);
			if (snw.expMode == IntX.CC('e','x'))
				xmt(tty, 160, 6, 1);
			if (snw.expMode == IntX.CC('l','x'))
				xmt(tty, 160, 4, 1);
			if (snw.expMode == IntX.CC('p','x'))
				xmt(tty, 160, 5, 1);
		}
		if ((s == null) || (snw.expMode != s.expMode)
				|| (snw.exposure != s.exposure)
				|| (snw.exposureVGA != s.exposureVGA)
				|| (snw.framePeriod != s.framePeriod)) {
			// Outside S/XGA the camera gets exposure and the remaining frame time as integers
			// scaled by 1000, so exposure 5.0 with frame period 20.0 sends 5000 and 15000; the
			// cast truncates fractions below 0.001.
			if (snw.expMode != IntX.CC('x','f')) {
				xmt(tty, 166, (int) (snw.exposure * 1000.0), 3);
				xmt(tty, 167,
						(int) (snw.framePeriod * 1000.0 - snw.exposure * 1000.0),
						3);
			} else
				xmt(tty, 166, (int) (snw.exposureVGA * 1000.0), 3);
		}

		if ((s == null) || (snw.digitalShift != s.digitalShift))
			xmt(tty, 165, snw.digitalShift, 1);

		if ((s == null) || (snw.flashOut != s.flashOut)
				|| (snw.flashOutSignal != s.flashOutSignal)) {
			// One byte carries both flash fields: High during ExFlash (2) with High Side Switch
			// (32) sends 34.
			xmt(tty, 172, snw.flashOut | snw.flashOutSignal, 1);
		}

		// Code 189 is never sent to an A501.
		if (!isA501)
			if ((s == null) || (snw.expCompensation != s.expCompensation))
				xmt(tty, 189, snw.expCompensation, 1);

		if ((s == null) || (snw.aoiStamp != s.aoiStamp)
				|| (snw.aoiDynamic != s.aoiDynamic)) {
			try {
				// Bit 7 carries the stamp and bit 6 the dynamic flag, so both on sends 192.
				if (isA504) {
					if (snw.noReg99 == 0)
						xmt1(tty, 153, (snw.aoiStamp << 7) | (snw.aoiDynamic << 6), 1);
				}
			} catch (SerialControlException e) {
				// Error codes -8 or -15 mark the camera as lacking this register: noReg99 is set
				// and both flags are cleared, so later uploads skip it and setMuiDisable greys the
				// toggles; other errors propagate.
				if ((e.code == -8) || (e.code == -15)) {
					snw.noReg99 = 1;
					snw.aoiStamp = 0;
					snw.aoiDynamic = 0;
				} else
					throw e;
			}
		}

		return super.camUploadState(tty, snw, s);

	}

	/**
	 * Reads the camera's settings into the state using the same codes and scalings as
	 * camUploadState, then lets the superclass read its own part.
	 */
	protected void camDownloadState(CameraState s) throws SerialControlException {

		BaslerA504State bs = (BaslerA504State) s;

		try {

			bs.testimage = queryInt(161, 1);
			bs.power = queryInt(162, 1);

			// A mode number not in this list matches no case and leaves expMode unchanged.
			switch (queryInt(160, 1)) {
			case 0:
				bs.expMode = IntX.CC('p','f');
				break;
			case 8:
				bs.expMode = IntX.CC('x','f');
				break;
			case 6:
				bs.expMode = IntX.CC('e','x');
				break;
			case 4:
				bs.expMode = IntX.CC('l','x');
				break;
			case 5:
				bs.expMode = IntX.CC('p','x');
			}

			bs.digitalShift = queryInt(165, 1);

			// The raw gain code is converted to display units, so 98 reads back as about 399.06.
			bs.gain = dnToGain(queryInt(128, 1));
			final int xx = queryInt(132, 1);
			queryInt(134, 1);
			bs.offset = xx;

			bs.aoiWidth = queryInt(171, 2);
			bs.aoiHeight = queryInt(170, 2);
			bs.aoiLeft = queryInt(169, 2);
			bs.aoiTop = queryInt(168, 2);

			// In S/XGA only the VGA exposure is read and framePeriod keeps its previous value; in
			// other modes the frame period is rebuilt as exposure plus the separately stored
			// remainder.
			if (bs.expMode != IntX.CC('x','f')) {
				bs.exposure = queryInt(166, 3) / 1000.0;
				bs.framePeriod = bs.exposure + queryInt(167, 3) / 1000.0;
			} else {
				bs.exposureVGA = queryInt(166, 3) / 1000.0;
			}

			// The low nibble holds the flash mode and the high nibble the signal type, undoing the
			// OR done on upload.
			final int ff = queryInt(172, 1);
			bs.flashOut = ff & 0xf;
			bs.flashOutSignal = ff & 0xf0;

			if (!isA501)
				bs.expCompensation = queryInt(189, 1);

			// Code 153 is read only on the plain A504 and only until a -8 or -15 error marks it
			// absent; the same fallback as in camUploadState then clears both flags.
			if (isA504)
				if (bs.noReg99 == 0)
					try {
						final int cc = queryInt1(153, 1);
						bs.aoiStamp = (cc & 128) != 0 ? 1 : 0;
						bs.aoiDynamic = (cc & 64) != 0 ? 1 : 0;
					} catch (SerialControlException e) {
						if ((e.code == -8) || (e.code == -15)) {
							bs.noReg99 = 1;
							bs.aoiStamp = 0;
							bs.aoiDynamic = 0;
						} else
							throw e;
					}

		} catch (SerialControlException e) {
			throw e;
		}

		super.camDownloadState(bs);

	}

	/**
	 * Tab switches only refresh enable states; any other input is read into the state before the
	 * superclass action handling runs.
	 */
	public void muiAction(Object ee, Object e0, Object e1) {

		if (ee == card) {
			setMuiDisable(state);
			return;
		}

		if (ee instanceof MuiInput)
			getMuiInput(ee);
		super.muiAction1(ee, e0);

	}

	/**
	 * Builds a state holding the largest AOI size and origin: on an A504 with the minus-one
	 * option, height 1023 and top 1022; width 1280 and left 1270, or 1260 on the A501.
	 */
	public BaslerA504State getMaxState() {

		BaslerA504State s = (BaslerA504State) state;
		BaslerA504State ss = new BaslerA504State();

		if (!isA504&&!isA504NAC)
			ss.aoiHeight = MAXHEIGHT;
		else
			ss.aoiHeight = MAXHEIGHT - s.aoiHeightMaxMinus1 * HEIGHTMOD;
		ss.aoiWidth = MAXWIDTH;
		// The maximum origin is one step inside the maximum size, not a position at which a
		// full-size AOI would fit.
		ss.aoiTop = ss.aoiHeight - HEIGHTMOD;
		ss.aoiLeft = ss.aoiWidth - WIDTHMOD;

		return ss;

	}

	/**
	 * Only height and width are set (2 and MINWIDTH); every other field keeps the default from a
	 * new BaslerA504State.
	 */
	public BaslerA504State getMinState() {

		BaslerA504State s = (BaslerA504State) state;
		BaslerA504State ss = new BaslerA504State();

		ss.aoiHeight = MINHEIGHT;
		ss.aoiWidth = MINWIDTH;

		return ss;

	}

	/**
	 * Returns the step size of each AOI field: height 1, width and left WIDTHMOD, top 2.
	 */
	public BaslerA504State getAtomState() {

		BaslerA504State s = (BaslerA504State) state;
		BaslerA504State ss = new BaslerA504State();

		ss.aoiHeight = HEIGHTMOD;
		ss.aoiWidth = WIDTHMOD;
		ss.aoiTop = TOPMOD;
		ss.aoiLeft = WIDTHMOD;

		return ss;

	}

	/**
	 * Takes an exposure value and scales it by 1000 into the same units written to code 166; the
	 * ramp's slope is 90/18003, so 10.0 gives (10000 - 1997) × 0.0049992 + 70 ≈ 110.
	 */
	public int infoFactoryExpComp(double e) {
		// linear ramp from 70 at 1997 up to 160 at 20000
		if (1000 * e <= 1997)
			return 70;
		if (1000 * e >= 20000.0)
			return 160;
		return IntX.round((1000 * e - 1997) * 0.004999166805532411 + 70);
	}

	/**
	 * Maps a camera gain code to the displayed gain: 0 gives about 266.7, 98 about 399.1, and 255
	 * about 1950.5; the divisor reaches zero just above code 295, which lies outside the 0 to 255
	 * range used here.
	 */
	public final static double dnToGain(int v) {

		return 1.6 / (0.006 - 2.03125e-5 * v);

	}

	/**
	 * Algebraic inverse of dnToGain, since 0.006 / 2.03125e-5 ≈ 295.38; the result is fractional,
	 * and callers round it, as camUploadState does.
	 */
	public final static double gainToDN(double g) {
			return  295.38 - 1.6 / (2.03125e-5 * g);
	}

}//end BaslerA504Control
