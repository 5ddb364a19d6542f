/*
 * Builds the capture-adjust window for a Basler A400k-family camera on a PIXCI board. It keeps
 * three views in step: the camera's state (BaslerA400kState, edited through the BaslerA400kControl
 * panel), this window's board-side settings (adjstate) and the board's video format (Kpxvidstate).
 * Widget edits pass through muiAction and getMuiInput into widgetsToCameraAndFormat, which
 * rebuilds PRINC, exsync and prin through ratecalc and framemode; formatToCameraAndWidgets and
 * cameraToFormatAndWidgets convert in the other directions, and each ends with
 * uploadCameraToFormat copying the camera's command stream into the format's control data.
 * Per-unit state lives in PIXCIDXXBaslerA400kParms.keeper, is cloned on construction and is
 * written back in dispose.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Works on clones of the per-unit state kept in PIXCIDXXBaslerA400kParms.keeper; the superclass
 * fields camstate and captadjparms point at those same clones, so the base class and this subclass
 * edit one set of objects.
 */
class PIXCIDXXBaslerA400kAdjust2 extends XCAPCaptureAdjustPanel implements
		MuiInputee {

	/**
	 * Camera submodel code: 2373 and 2377 get the color widgets and white balance panel, and 2371
	 * and 2377 get the tap and offset handling in cameraToFormatAndWidgets.
	 */
	int submodel;
	int model;// board model
	/**
	 * Board-side settings for bit packing, trigger mode and input, frame rate and exposure; the
	 * same object as captadjparms, and cloned back into the keeper on dispose.
	 */
	PIXCIDXXBaslerA400kState adjstate = null;

	/**
	 * Also assigned to the superclass camctrl field; supplies the maximum frame rate, the AOI
	 * limits and the serial command stream used by the conversions below.
	 */
	BaslerA400kControl pan_camctrl;

	/**
	 * Read-only display of the data stamp the camera writes into the image; it registers as a
	 * watcher on the image object and rereads the stamp when the image or the viewed buffer
	 * changes.
	 */
	class AoiStampPanel extends MuiPanel implements MuiInputee, ImageVatcher {
		ImageVorker iv;
		VideoImageObj io;
		MuiNumInput ni_aoiseqPos, ni_aoiseqCounter, ni_frameCounter;
		MuiNumInput ni_aoiLeft, ni_aoiWidth, ni_aoiTop, ni_aoiHeight;
		PIXCIDXXBaslerA400kAdjust2 s;

		public AoiStampPanel(PIXCIDXXBaslerA400kAdjust2 s,
				VideoImageObj io, ImageVorker iv) {
			super();
			this.iv = iv;
			this.io = io;
			this.s = s;

			String msg1 = "Status, as reported by the camera.";
			String msg2 = "See the Basler A400k User's Manual for more information.";
			MoiFrases tip = new MoiFrases(this.getClass());

			ni_frameCounter = new MuiNumInput(this, tip, "Frame Counter", null,
					new RefIntVar(0), null, new MoiStrLong(10), null,
					MuiStyle1.intWidth, 35);
			ni_aoiLeft = new MuiNumInput(this, tip, "AOI Left", null,
					new RefIntVar(0), null, new MoiStrLong(10), null,
					MuiStyle1.intWidth, 35);
			ni_aoiTop = new MuiNumInput(this, tip, "AOI Top", null,
					new RefIntVar(0), null, new MoiStrLong(10), null,
					MuiStyle1.intWidth, 35);
			ni_aoiWidth = new MuiNumInput(this, tip, "AOI Width", null,
					new RefIntVar(0), null, new MoiStrLong(10), null,
					MuiStyle1.intWidth, 35);
			ni_aoiHeight = new MuiNumInput(this, tip, "AOI Height", null,
					new RefIntVar(0), null, new MoiStrLong(10), null,
					MuiStyle1.intWidth, 35);
			ni_aoiseqPos = new MuiNumInput(this, tip, "AOI Sequence Position",
					null, new RefIntVar(0), null, new MoiStrLong(10), null,
					MuiStyle1.intWidth, 35);
			ni_aoiseqCounter = new MuiNumInput(this, tip,
					"AOI Sequence Counter", null, new RefIntVar(0), null,
					new MoiStrLong(10), null, MuiStyle1.intWidth, 35);

			ni_aoiseqPos.setTip(tip, msg1 + " " + msg2);
			ni_aoiseqCounter.setTip(tip, msg1 + " " + msg2);
			ni_frameCounter.setTip(tip, msg1 + " " + msg2);
			ni_aoiLeft.setTip(tip, msg1 + " " + msg2);
			ni_aoiWidth.setTip(tip, msg1 + " " + msg2);
			ni_aoiTop.setTip(tip, msg1 + " " + msg2);
			ni_aoiHeight.setTip(tip, msg1 + " " + msg2);

			swingSetLayout(new GridBagLayout());

			AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
					GridBagConstraints.EAST, ni_aoiseqPos);
			AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
					GridBagConstraints.EAST, ni_aoiseqCounter);
			AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
					GridBagConstraints.EAST, ni_frameCounter);
			AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
					GridBagConstraints.EAST, ni_aoiLeft);
			AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
					GridBagConstraints.EAST, ni_aoiWidth);
			AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
					GridBagConstraints.EAST, ni_aoiTop);
			AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
					GridBagConstraints.EAST, ni_aoiHeight);

			// Without an image object nothing is watched and the fields keep their initial zero.
			if (io != null) {
				io.addVatcher(this);
				imageUpdated();
			}
		}

		/**
		 * Unregisters first so the image object stops calling back into a disposed panel.
		 */
		public void dispose() {
			if (io != null)
				io.removeVatcher(this);
			super.dispose();
		}

		protected void imageUpdated() {
			// Reads the stamp only while the camera state has stamping on; every path that does
			// not return early ends at the zeroing below.
			if (((BaslerA400kState) s.camstate).stamp != 0) {
				Jpximage jpx = null;
				try {
					// Described by initPximage for the viewer's current buffer; the finally block
					// releases it on every path, including both early returns.
					jpx = new Jpximage(8);
					PIXCIDXXBaslerA400kAdjust2.this.pxlib.initPximage(io.getUnitBit(), jpx, 0, 0,
							31232 + io.getDefineState(),
							iv.getCurrentBuffer() + 1, 0);
					if (jpx.imdim.sex >= 16) {
						if (jpx.d.pixietype == 1) { // 8-bit stamp
							// last 11 pixels of the last line:
							// 0: sequence position, 1: sequence counter,
							// 2: frame counter, 3..10: AOI left, width, top
							// and height, each high byte first
							byte buf[] = new byte[11];
							jpx.ioset(0, 1, 1);
							jpx.ioread_byte(0, buf, buf.length,
									jpx.imdim.sex - buf.length,
									jpx.imdim.sey - 1);

							ni_aoiseqPos.setVar(new RefIntVar(buf[0] & 0xff));
							ni_aoiseqCounter.setVar(new RefIntVar(buf[1] & 0xff));
							ni_frameCounter.setVar(new RefIntVar(buf[2] & 0xff));
							// Two-byte fields combine high byte first: buf[3] 0x01 and buf[4] 0x40
							// give 0x0140, which is 320. The & 0xff stops Java's signed bytes from
							// sign-extending, so 0xF0 reads as 240, not -16.
							ni_aoiLeft
									.setVar(new RefIntVar((buf[4] & 0xff)
											| ((buf[3] & 0xff) << 8)));
							ni_aoiWidth.setVar(new RefIntVar((buf[6] & 0xff)
									| ((buf[5] & 0xff) << 8)));
							ni_aoiTop
									.setVar(new RefIntVar((buf[8] & 0xff)
											| ((buf[7] & 0xff) << 8)));
							ni_aoiHeight.setVar(new RefIntVar((buf[10] & 0xff)
									| ((buf[9] & 0xff) << 8)));
							return;
						} else if (jpx.d.pixietype == 2) { // 10-bit stamp
							short buf[] = new short[11];
							// Each stamp byte sits in the top 8 bits of a 10-bit sample, so
							// samples are read as shorts and shifted right by 2: 0x3FC >> 2 is
							// 0xFF.
							jpx.ioset(0, 2, 1);
							jpx.ioread_short(0, buf, buf.length,
									jpx.imdim.sex - buf.length,
									jpx.imdim.sey - 1);

							ni_aoiseqPos
									.setVar(new RefIntVar((buf[0] >> 2) & 0xff));
							ni_aoiseqCounter.setVar(new RefIntVar(
									(buf[1] >> 2) & 0xff));
							ni_frameCounter.setVar(new RefIntVar((buf[2] >> 2)
									& 0xff));
							// Same high-then-low pairing as the 8-bit case, applied after dropping
							// the two low bits of each sample.
							ni_aoiLeft.setVar(new RefIntVar(
									((buf[4] >> 2) & 0xff)
											| (((buf[3] >> 2) & 0xff) << 8)));
							ni_aoiWidth.setVar(new RefIntVar(
									((buf[6] >> 2) & 0xff)
											| (((buf[5] >> 2) & 0xff) << 8)));
							ni_aoiTop.setVar(new RefIntVar(((buf[8] >> 2) & 0xff)
									| (((buf[7] >> 2) & 0xff) << 8)));
							ni_aoiHeight.setVar(new RefIntVar(
									((buf[10] >> 2) & 0xff)
											| (((buf[9] >> 2) & 0xff) << 8)));
							return;
						}
					}
				} catch (JpxerrnoException px) {
					ErrLog.post(this, px);
				} finally {
					if (jpx != null)
						jpx.destruct();
				}
			}

			// Reached when stamping is off, the image is narrower than 16 pixels, the pixel type
			// is neither 1 nor 2, or the read threw; all fields are cleared so no old values
			// remain on screen.
			ni_aoiseqPos.setVar(new RefIntVar(0));
			ni_aoiseqCounter.setVar(new RefIntVar(0));
			ni_frameCounter.setVar(new RefIntVar(0));
			ni_aoiLeft.setVar(new RefIntVar(0));
			ni_aoiWidth.setVar(new RefIntVar(0));
			ni_aoiTop.setVar(new RefIntVar(0));
			ni_aoiHeight.setVar(new RefIntVar(0));
		}

		/**
		 * The fields are display-only, so input events are ignored.
		 */
		public void muiAction(Object source, Object event) {
		}

		public void eventFromImageObj(ImageObj obj, ImageObjEvent event,
				int rev) {
			// Flags 0x100 or 0x800 dispose the panel; 0x40, or any of 1, 2 and 4, rereads the
			// stamp. Dispose is tested first, so an event carrying both kinds only disposes.
			if ((event.flags & (0x100 | 0x800)) != 0)
				dispose();
			else if ((event.flags & 0x40) != 0)
				imageUpdated();
			else if ((event.flags & (2 | 1 | 4)) != 0)
				imageUpdated();
		}

		/**
		 * Viewer flag 8 rereads the stamp; since imageUpdated reads iv.getCurrentBuffer(), the
		 * display follows the buffer the viewer shows.
		 */
		public void eventFromImageViewer(ImageObj obj, ImageVorker iv,
				ImageObjEvent event, int rev) {
			if ((event.flags & 8) != 0)
				imageUpdated();
		}
	}

	MuiDoxInput dox_mode;
	MuiNumInput ni_framerate, ni_exposure, ni_trigerate;
	MuiListInput lst_triggerinput, lst_expMode, lst_bitpack;

	/**
	 * Shows either the frame rate input (key 102) or the retrigger period input (key 116) in one
	 * slot; setMuiDisable chooses which.
	 */
	MuiFlip flp_framerate;

	/**
	 * Outer tabs and inner capture tabs; setMuiDisable switches them to reveal trigger controls,
	 * and null-checks them because it first runs during construction, before they are created.
	 */
	MuiCard card;
	MuiCard card0;

	/**
	 * Order matters: keeper entries must exist before they are cloned or handed to
	 * BaslerA400kControl, widgets are built from adjstate and camstate before getMuiInput(null)
	 * reads them back, and layout, pack and setVisible come before super.setHooks().
	 */
	public PIXCIDXXBaslerA400kAdjust2(MuiFrame fr, Kpxlib pxlib,
			VideoImageObj io, ImageVorkerVideo iv, int options, int model,
			int submodel, String boxname) {
		super(fr, pxlib, io, iv, true, options);

		this.submodel = submodel;
		this.model = model;

		// Options bit 1 discards this unit's stored camera and adjust state; without it, stored
		// state is reused whenever present.
		if ((options & 1) != 0
				|| PIXCIDXXBaslerA400kParms.keeper.camstate[getUnitID()] == null)
			PIXCIDXXBaslerA400kParms.keeper.camstate[getUnitID()] = new BaslerA400kState(cameraName(submodel));
		if ((options & 1) != 0
				|| PIXCIDXXBaslerA400kParms.keeper.adjstate[getUnitID()] == null) {
			captadjparms = adjstate = new PIXCIDXXBaslerA400kState();
		} else {
			// Cloned so edits stay local until dispose stores a new clone back.
			captadjparms = adjstate = (PIXCIDXXBaslerA400kState) PIXCIDXXBaslerA400kParms.keeper.adjstate[getUnitID()]
					.clone();
		}
		// Options bit 4 likewise resets the three serial parameter sets; the Camera Link set is
		// told whether an image object exists.
		if ((options & 4) != 0
				|| PIXCIDXXBaslerA400kParms.keeper.rs232parm[getUnitID()] == null)
			PIXCIDXXBaslerA400kParms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
		if ((options & 4) != 0
				|| PIXCIDXXBaslerA400kParms.keeper.camlinkparm[getUnitID()] == null)
			PIXCIDXXBaslerA400kParms.keeper.camlinkparm[getUnitID()] = new KxclibCamLinkCOMSerialControlParms(
					io != null);
		if ((options & 4) != 0
				|| PIXCIDXXBaslerA400kParms.keeper.clserparm[getUnitID()] == null)
			PIXCIDXXBaslerA400kParms.keeper.clserparm[getUnitID()] = new CamLinkCOMSerialControlParms(
					"EPX", 8);

		// The window edits a clone of the stored camera state, which dispose replaces with the
		// control panel's state.
		camstate = (BaslerA400kState) PIXCIDXXBaslerA400kParms.keeper.camstate[getUnitID()]
				.clone();

		// Options bit 0x40 selects the NOSHOWANDTELL style of the control panel; the serial link
		// uses the image object's unit, or unit 0 without one.
		camctrl = pan_camctrl = new BaslerA400kControl(this,
				(BaslerA400kState) camstate,
				PIXCIDXXBaslerA400kParms.keeper.camlinkparm[getUnitID()],
				boxname, cameraName(submodel),
				new KxclibCamLinkCOMSerialControl(
						pxlib,
						io != null ? io.getUnitID() : 0),
				(options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

		MoiFrases tip = new MoiFrases(getClass());

		// May be null; the bit packing check below treats missing device info as capable.
		Kxcdevinfo kxcdevinfo = ((Kxclib) pxlib).getKxcdevinfo(getUnitID());

		// Mirrors the camera control's exposure mode list: a choice here is forwarded in
		// muiAction, and setMuiInput copies the camera's mode back into it.
		lst_expMode = new MuiListInput(this, new RefIntVar(
				((BaslerA400kState) camstate).expMode), tip,
				"Camera Exp. Mode", MuiStyle1.intWidth, true, 32);
		lst_expMode.addItem(tip, "Free Run Prog.", IntX.CC(112, 102));
		lst_expMode.addItem(tip, "Free Run Edge", IntX.CC(108, 102));
		lst_expMode.addItem(tip, "EXSYNC Edge", IntX.CC(101, 120));
		lst_expMode.addItem(tip, "EXSYNC Level", IntX.CC(108, 120));
		lst_expMode.addItem(tip, "EXSYNC Prog.", IntX.CC(112, 120));
		lst_expMode.fixVar();

		lst_expMode.setTip(
				tip,
				"Camera's operating mode; a duplicate of the Exposure Mode control for convenience. See the Basler camera's manual for more information.");

		lst_bitpack = new MuiListInput(this, new RefIntVar(adjstate.bitpack),
				tip, "Bit Packing", MuiStyle1.intWidth, true, 32);
		lst_bitpack.addItem(tip, "16 Bits", 16);
		// The 10-bit packing choice is offered only on CL2E1-series boards with FPGA level 2 or
		// higher, or with no device info; otherwise 16 bits is the only entry.
		if ((fpgaCL2E1Series(model))
				&& (kxcdevinfo == null || kxcdevinfo.fpgalevel >= 2)) {
			lst_bitpack.addItem(tip, "10 Bits", 10);
		}
		lst_bitpack.fixVar();
		lst_bitpack
				.setTip(
						tip,
						"With a Bit Depth of 12: Select unpacked, 16 bits, for faster display rates and processing; select 12 bits for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files.");

		dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1,
				true, 131072);
		dox_mode.add(tip, "Single Shot", 's', true);
		dox_mode.add(tip, "Continuous", 'c', true);
		dox_mode.fixVar();

		dox_mode.setTip(
				tip,
				"In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses.");

		lst_triggerinput = new MuiListInput(this, new RefIntVar(
				adjstate.triginput), tip, "Trigger Input", MuiStyle1.intWidth,
				true, 32);
		lst_triggerinput.addItem(tip, "None", 'n');
		lst_triggerinput.addItem(tip, "Rising Edge", '+');
		lst_triggerinput.addItem(tip, "Falling Edge", '-');
		lst_triggerinput.addItem(tip, "Snap Button", "Button", 'b');
		lst_triggerinput.fixVar();

		lst_triggerinput
				.setTip(
						tip,
						"In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");

		// The 0.003 to 58000 range holds only until setMuiConstraints replaces it with 0.001 up to
		// the camera's current maximum rate.
		ni_framerate = new MuiNumInput(this,
				tip, "Controlled Frame Rate", null,
				new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(0.003, 58000.0),
				new MoiStrDblFreq(0x66/* f */, 3, MuiStyle1.intWidth,
						786438,
						262144,
						262144),
				new MoiIncDecDbl(1.),
				MuiStyle1.intWidth,
				-1069481952
		);

		ni_framerate
				.setTip(
						tip,
						"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

		// Bound to the same adjstate.framerate as ni_framerate, so it shows the minimum retrigger
		// period as a rate; flp_framerate shows only one of the two at a time.
		ni_trigerate = new MuiNumInput(this,
				tip, "Min. Retrigger Period", null,
				new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(0.003, 58000.0),
				new MoiStrDblFreq(0x66/* f */, 3, MuiStyle1.intWidth,
						786528,
						64,
						262144),
				new MoiIncDecDbl(0.1),
				MuiStyle1.intWidth,
				-1069481952
		);

		ni_trigerate
				.setTip(
						tip,
						"The minimum period after application of one trigger during which any additional triggers are ignored.");

		// Exposure is in microseconds, as ratecalc divides it by 1e6; the upper bound works out to
		// 4 × 128 × 65536 / 62.5, which is 536870.912.
		ni_exposure = new MuiNumInput(this,
				tip, "Controlled Exposure", null,
				new RefDblVar(adjstate.exposure),
				new MoiConstraintDblTime(0.064,
						4.0 * Math.pow(2.0, 7.0) * Math.pow(2.0, 16.0) / 62.5),
				new MoiStrDblTime(
						0x66/* f */,
						3,
						MuiStyle1.intWidth,
						7,
						2,
						1),
				new MoiIncDecDbl(10.),
				MuiStyle1.intWidth,
				-1069481952
		);
		ni_exposure
				.setTip(
						tip,
						"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses.");

		// color models
		if (submodel == 2373 || submodel == 2377)
			pan_whitebalance2 = new WhiteBalance2Panel(
					pan_camctrl,
					pxlib,
					io,
					iv,
					PIXCIDXXBaslerA400kParms.keeper.wbparm[getUnitID()],
					513);

		// Only the color submodels get the Bayer sharpen and algorithm widgets, leaving ni_sharpen
		// and lst_bayeralg null for the layout checks below.
		if (submodel == 2373 || submodel == 2377) {
			addBayerSharpenWidget(tip);
			addBayerAlgWidget(tip);
		}

		flp_framerate = new MuiFlip();
		flp_framerate.addFlip(102, ni_framerate);
		flp_framerate.addFlip(116, ni_trigerate);

		// Pulls the initial widget values into adjstate, then sets each control's enabled state
		// from the cloned camera state.
		getMuiInput(null);
		setMuiDisable(camstate);

		MuiBoxN box_trigger = new MuiBoxN(
				tip, "Trigger", new GridBagLayout(),
				3407872);
		AwtX.gridBagAdd(box_trigger, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, lst_expMode);
		AwtX.gridBagAdd(box_trigger, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, flp_framerate);
		AwtX.gridBagAdd(box_trigger, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd(box_trigger, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, lst_triggerinput);
		AwtX.gridBagAdd(box_trigger, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, dox_mode, MuiStyle.getScaledVerticalInsets(50));

		MuiBoxN box_video = new MuiBoxN(tip, "Resolution",
				new GridBagLayout(), 3407872);

		// Slots for widgets that were never created are skipped; bit packing appears only on
		// CL2E1-series boards.
		if (ni_sharpen != null) {
			AwtX.gridBagAdd(box_video, 0, GridBagConstraints.RELATIVE, 1, 1,
					GridBagConstraints.EAST, ni_sharpen);
		}
		if (lst_bayeralg != null) {
			AwtX.gridBagAdd(box_video, 0, GridBagConstraints.RELATIVE, 1, 1,
					GridBagConstraints.EAST, lst_bayeralg);
		}
		if ((fpgaCL2E1Series(model))) {
			AwtX.gridBagAdd(box_video, 0, GridBagConstraints.RELATIVE, 1, 1,
					GridBagConstraints.EAST, lst_bitpack);
		}
		AwtX.gridBagAdd(box_video, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				btn_aoiall, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box_video, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				btn_aoisub);

		card0 = new MuiCard(393216);
		card0.addCard(tip, "Buf", "Capt Buf", box_bufs);
		card0.addCard(tip, "Res", "Capt Res", box_video);
		card0.addCard(tip, "Trig", "Capt Trig", box_trigger);

		card = new MuiCard(1310720);
		card.addCard(tip, "Capt",
				new MuiBox1(tip, "Capture", new MuiBorderPanel(
						null,
						null,
						card0, null, box_live)));
		// The stamp tab holds its own watcher panel, which disposes itself on image object events.
		card.addCard(tip, "Stamp", new MuiBox1(tip, "Data Stamp",
				new AoiStampPanel(this, io, iv)));

		card.addCard(tip, "Preset", pan_saved);

		if (pan_whitebalance2 != null)
			card.addCard(tip, "Color", new MuiBox1(tip, "White Balance",
					pan_whitebalance2));

		this.swingSetLayout(new BorderLayout());
		// Camera control on the right; tabs in the center, titled with the board name or, with an
		// image object, the configured model name.
		this.swingAdd(BorderLayout.EAST, new MuiBox1(boxname, pan_camctrl));
		this.swingAdd(
				BorderLayout.CENTER,
				new MuiBox1(
						io == null ? pxlib.getBoardName() : pxlib
								.modelName(pxlib.getConfModel(io.getUnitID()),
										true), card));

		pack();
		setVisible(true);

		super.setHooks();
	}

	/**
	 * Stores this window's state in the keeper so the next window for this unit starts from it. A
	 * camera state of another type is skipped through the caught ClassCastException. Each serial
	 * slot is replaced only when the control panel's current parameter object has the same class
	 * as what that slot holds, so only the matching link type's slot changes.
	 */
	public void dispose() {
		if (pan_camctrl != null) {
			try {
				PIXCIDXXBaslerA400kParms.keeper.camstate[this.getUnitID()] = (BaslerA400kState) pan_camctrl
						.getCameraState();
			} catch (ClassCastException cc) {
			}
			if (pan_camctrl.getRS232Parms().getClass().getName()
					.equals(PIXCIDXXBaslerA400kParms.keeper.rs232parm[this.getUnitID()].getClass().getName())) {
				PIXCIDXXBaslerA400kParms.keeper.rs232parm[this.getUnitID()] = (RS232SerialControlParms) pan_camctrl
						.getRS232Parms();
			}
			if (pan_camctrl.getRS232Parms().getClass().getName()
					.equals(PIXCIDXXBaslerA400kParms.keeper.camlinkparm[this.getUnitID()].getClass().getName())) {
				PIXCIDXXBaslerA400kParms.keeper.camlinkparm[this.getUnitID()] = (KxclibCamLinkCOMSerialControlParms) pan_camctrl
						.getRS232Parms();
			}
			if (pan_camctrl.getRS232Parms().getClass().getName()
					.equals(PIXCIDXXBaslerA400kParms.keeper.clserparm[this.getUnitID()].getClass().getName())) {
				PIXCIDXXBaslerA400kParms.keeper.clserparm[this.getUnitID()] = (CamLinkCOMSerialControlParms) pan_camctrl
						.getRS232Parms();
			}
			PIXCIDXXBaslerA400kParms.keeper.adjstate[this.getUnitID()] = (PIXCIDXXBaslerA400kState) adjstate
					.clone();
		}
		// The control panel is disposed only after its state and parameters have been read.
		if (pan_camctrl != null)
			pan_camctrl.dispose();
		if (pan_whitebalance2 != null)
			PIXCIDXXBaslerA400kParms.keeper.wbparm[this.getUnitID()] = pan_whitebalance2
					.getParmsCopy();
		super.dispose();
	}

	public static int getAdjustPanelType() {
		return (8);
	}

	/**
	 * Copies widget values into adjstate. Both rate inputs write adjstate.framerate, so with a
	 * given source only that input is read; with a null source both are read and the retrigger
	 * input, read last, sets the value.
	 */
	void getMuiInput(Object source) {
		adjstate.bitpack = lst_bitpack.getTheVar().get();
		adjstate.trigmode = dox_mode.getTheVar().get();
		adjstate.triginput = lst_triggerinput.getTheVar().get();
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();

		if (source == null || source == ni_framerate)
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();

		if (source == null || source == ni_trigerate)
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();

		super.getMuiInput(source);
	}

	/**
	 * Reverse of getMuiInput: both rate inputs show the same framerate, and the mode list shows
	 * the camera's mode rather than an adjstate field.
	 */
	void setMuiInput() {
		lst_bitpack.updateVar(adjstate.bitpack);
		lst_expMode.updateVar(((BaslerA400kState) camstate).expMode);
		dox_mode.updateVar(adjstate.trigmode);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		ni_exposure.updateVar(adjstate.exposure);
		lst_triggerinput.updateVar(adjstate.triginput);
		super.setMuiInput();
	}

	/**
	 * Records which trigger controls were active, recomputes enabling from the camera mode,
	 * trigger input and trigger mode, and if any of them turned on, switches to the Capt and Trig
	 * tabs so it is in view.
	 */
	void setMuiDisable(CameraState icamstate, Kpxvidstate vidstate) {
		BaslerA400kState camstate = (BaslerA400kState) icamstate;

		lst_expMode.setActive(((PIXCIDXXBaslerA400kAdjust2.this).pan_camctrl
				.isChannelOpenOrOffline()), 0);

		// Bit packing is disabled when the output is 8 bits; the low nibble of outputMode is the
		// bit depth, e.g. 1034 & 0xf is 10.
		lst_bitpack
				.setActive(((camstate.outputMode & 0xf) != 8), 0);

		boolean ropt1 = dox_mode.getActive();
		boolean ropt2 = ni_framerate.getActive();
		boolean ropt3 = ni_exposure.getActive();
		boolean ropt4 = lst_triggerinput.getActive();
		boolean ropt5 = ni_trigerate.getActive();

		boolean channel = ((PIXCIDXXBaslerA400kAdjust2.this).pan_camctrl.isChannelOpenOrOffline());

		// In the two Free Run modes single shot or continuous, and the trigger input, are
		// disabled.
		dox_mode.setActive(channel
				&& (camstate.expMode != IntX.CC(112, 102)
						&& camstate.expMode != IntX.CC(108, 102)), 0);

		// Frame rate is editable only when the board paces exposures itself: continuous, no
		// trigger input, and not free run.
		ni_framerate.setActive(channel && adjstate.triginput == ('n')
				&& adjstate.trigmode == ('c')
				&& (camstate.expMode != IntX.CC(112, 102)
						&& camstate.expMode != IntX.CC(108, 102)), 0);

		// Exposure is editable only in the mode listed as EXSYNC Level.
		ni_exposure
				.setActive((channel && camstate.expMode == IntX.CC(108, 120)), 0);

		lst_triggerinput.setActive((channel
				&& camstate.expMode != IntX.CC(112, 102)
				&& camstate.expMode != IntX.CC(108, 102)), 0);

		// Retrigger period applies only to edge triggers and, unlike the others, does not depend
		// on the serial channel being open.
		ni_trigerate
				.setActive((adjstate.triginput == ('+') || adjstate.triginput == ('-')), 0);

		flp_framerate
				.setFlip((adjstate.triginput == ('+') || adjstate.triginput == ('-')) ? 116
						: 102);

		// bring the trigger controls into view when one of them becomes active
		if ((!ropt1 && dox_mode.getActive()) ||
		   (!ropt2 && ni_framerate.getActive()) ||
		   (!ropt3 && ni_exposure.getActive()) ||
		   (!ropt4 && lst_triggerinput.getActive()) ||
		   (!ropt5 && ni_trigerate.getActive())) {
				// Any IllegalArgumentException from setCard is ignored, so enabling still
				// finishes.
				try {
					if (card != null && card0 != null) {
						card.setCard("Capt");
						card0.setCard("Trig");
					}
				} catch (IllegalArgumentException e) {
				}
		}
		super.setMuiDisable(camstate, vidstate);
	}

	/**
	 * Caps both rate inputs at the camera's current maximum and clamps the stored rate into range:
	 * with a maximum of 1000, a stored 2000 becomes 1000 and 0.0005 becomes 0.001.
	 */
	void setMuiConstraints(CameraState icamstate, Kpxvidstate vidstate) {
		BaslerA400kState camstate = (BaslerA400kState) icamstate;
		double minRate = 0.001;
		double maxRate = pan_camctrl.infoMaxFrameRate(camstate);
		ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(minRate,
				maxRate));

		ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(minRate,
				maxRate));
		adjstate.framerate = Math.min(maxRate, Math.max(minRate,
				adjstate.framerate));

		super.setMuiConstraints(camstate, vidstate);
	}

	/**
	 * Exposure mode changes go to the camera control's own list and action handler, so the camera
	 * panel applies them; all other inputs update adjstate first and then go to muiAction1.
	 */
	public void muiAction(Object source, Object command, Object extra) {
		if (source == lst_expMode) {
			pan_camctrl.lst_expMode.updateVar(lst_expMode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_expMode, null);
		} else {
			if (source instanceof MuiInput)
				getMuiInput(source);
			super.muiAction1(source, command);
		}
	}

	/**
	 * Derives exposure and rate from the format's counters. If camclock is 102.4e6, clockperiod is
	 * 1e-5 s; with exsync 101, prin 9901 and prescale 0, exposure is 1010 µs and rate is
	 * 1/(0.00101 + 0.09901 + trt). Camera values then override for the programmable and free-run
	 * modes, and the PRINC bits set trigger input and mode.
	 */
	void formatToCameraAndWidgets(CameraState icamstate, Kpxvidstate vidstate) {
		BaslerA400kState camstate = (BaslerA400kState) icamstate;

		double clockperiod = 1024.0 / adjstate.camclock;
		int exp = (vidstate.xcdxxformat.exsync & 0xffff);
		int trig = (vidstate.xcdxxformat.prin & 0xffff);
		// Bits 7 to 9 of PRINC hold the power-of-two prescale chosen in ratecalc.
		int scale = (vidstate.xcdxxformat.PRINC & 0x00000380) >> 7;

		double expsec = exp * clockperiod * Math.pow(2, scale);
		double trigsec = trig * clockperiod * Math.pow(2, scale);

		adjstate.exposure = expsec * 1e6;
		adjstate.framerate = 1 / (expsec + trigsec + adjstate.trt);

		// In the programmable modes the camera's exposure governs; it is scaled by 1000 into
		// adjstate's microseconds.
		if (camstate.expMode == IntX.CC(112, 120)) {
			adjstate.exposure = (camstate.exposure * 1000.);
		}
		if (camstate.expMode == IntX.CC(112, 102)
				|| camstate.expMode == IntX.CC(108, 102)) {
			adjstate.exposure = (camstate.exposure * 1000.);
			// A zero frame period leaves the rate derived from the counters instead of dividing by
			// zero.
			if (camstate.framePeriod != 0)
				adjstate.framerate = (1 / (camstate.framePeriod));
			adjstate.triginput = 'n';
		}

		// Bit 0x2 means continuous pulses, 0x1 external trigger and 0x10 the falling edge,
		// matching how widgetsToCameraAndFormat writes them. All eight combinations are listed.
		switch (vidstate.xcdxxformat.PRINC & 0x13) {
		case 0x2:
		case 0x12:
			adjstate.triginput = 'n';
			adjstate.trigmode = 'c';
			break;
		case 0x3:
		case 0x1:
			adjstate.triginput = '+';
			adjstate.trigmode = 's';
			break;
		case 0x13:
		case 0x11:
			adjstate.triginput = '-';
			adjstate.trigmode = 's';
			break;
		case 0x0:
		case 0x10:
			adjstate.triginput = 'b';
			adjstate.trigmode = 's';
			break;
		}

		// The upload runs last so the control data reflects the finished camera state.
		framemode(vidstate);
		super.formatToCameraAndWidgets(camstate, vidstate);
		uploadCameraToFormat(camstate, vidstate);
	}

	/**
	 * Sets the format's pixel depth, storage, size and trigger counters from the camera state.
	 */
	void cameraToFormatAndWidgets(CameraState icamstate, Kpxvidstate vidstate) {
		BaslerA400kState camstate = (BaslerA400kState) icamstate;

		// For submodels 2371 and 2377 the tap layout follows outputMode: 4 pixels per clock with
		// no offset by default, offset 1 for 1034, and 8 pixels per clock with offset 1 for 2056.
		if (submodel == 2371
				|| submodel == 2377) {
			vidstate.vidformat.is.hoffset = 0;
			vidstate.vidformat.is.pixelsperclock = 4;
			if (camstate.outputMode == 1034) {
				vidstate.vidformat.is.hoffset = 1;
			}
			if (camstate.outputMode == 2056) {
				vidstate.vidformat.is.hoffset = 1;
				vidstate.vidformat.is.pixelsperclock = 8;
			}
		}

		vidstate.vidformat.dat.pixbits[0][0][0] = camstate.outputMode
				& 0xf;
		vidstate.vidformat.dat.pixbits[0][0][1] = camstate.outputMode
				& 0xf;

		// The low nibble selects storage: 8-bit pixels take 1 byte, 10-bit take 2, or the packed
		// layout 4101 on CL2E1 boards with 10-bit packing chosen. Other depths leave those format
		// fields unchanged.
		switch (camstate.outputMode & 0xf) {
		case 8: {
			vidstate.vidformat.dat.pixmems[0] = 1;
			vidstate.vidformat.xviddim[3] = 4;
			vidstate.vidformat.xdatdim[3] = 4;
			break;
		}
		case 10: {
			vidstate.vidformat.dat.pixmems[0] = 2;
			vidstate.vidformat.xviddim[3] = 2;
			vidstate.vidformat.xdatdim[3] = 2;
			if ((fpgaCL2E1Series(model)) && adjstate.bitpack == 10) {
				vidstate.vidformat.dat.pixmems[0] = 4101;
				vidstate.vidformat.xviddim[3] = 2;
				vidstate.vidformat.xdatdim[3] = 2;
			}
			break;
		}
		default:
			break;
		}

		// The video size follows the camera's AOI.
		vidstate.vidformat.yviddim[1] = camstate.aoiHeight;
		vidstate.vidformat.xviddim[1] = camstate.aoiWidth;

		vidstate.vidformat.pixelwidth[0] = vidstate.vidformat.pixelheight[0] = 1;
		vidstate.vidformat.pixelwidth[1] = vidstate.vidformat.pixelheight[1] = 1;

		if (camstate.expMode == IntX.CC(112, 120)) {
			adjstate.exposure = ((BaslerA400kState) icamstate).exposure * 1000.0;
		}
		// Outside free run the counters are computed and PRINC bit 0x4 set; in free run trigger
		// input becomes none, mode single shot, and both counts 1.
		if (camstate.expMode != IntX.CC(112, 102)
				&& camstate.expMode != IntX.CC(108, 102)) {
			ratecalc(camstate, vidstate);
			vidstate.xcdxxformat.PRINC |= 0x00000004;
		} else {
			// free run: the board does not generate exposure pulses
			adjstate.trigmode = 's';
			adjstate.triginput = 'n';
			vidstate.xcdxxformat.PRINC &= ~0x00000001;
			vidstate.xcdxxformat.PRINC &= ~0x00000002;
			vidstate.xcdxxformat.exsync = 1;
			vidstate.xcdxxformat.prin = 1;
		}

		// Bit 0x40 is cleared in every mode.
		vidstate.xcdxxformat.PRINC &= ~0x00000040;

		framemode(vidstate);

		uploadCameraToFormat(camstate, vidstate);
	}

	/**
	 * Rebuilds PRINC on each call: cleared, bit 0x4 set, then continuous (0x2), external trigger
	 * (0x1) and falling edge (0x10) added as chosen, before ratecalc fills the counters and
	 * prescale.
	 */
	void widgetsToCameraAndFormat(CameraState icamstate, Kpxvidstate vidstate,
			Object source) {
		BaslerA400kState camstate = (BaslerA400kState) icamstate;

		vidstate.vidformat.dat.pixbits[0][0][0] = camstate.outputMode
				& 0xf;
		vidstate.vidformat.dat.pixbits[0][0][1] = camstate.outputMode
				& 0xf;
		switch (camstate.outputMode & 0xf) {
		case 8: {
			vidstate.vidformat.dat.pixmems[0] = 1;
			vidstate.vidformat.xviddim[3] = 4;
			vidstate.vidformat.xdatdim[3] = 4;
			break;
		}
		case 10: {
			vidstate.vidformat.dat.pixmems[0] = 2;
			vidstate.vidformat.xviddim[3] = 2;
			vidstate.vidformat.xdatdim[3] = 2;
			if ((fpgaCL2E1Series(model)) && adjstate.bitpack == 10) {
				vidstate.vidformat.dat.pixmems[0] = 4101;
				vidstate.vidformat.xviddim[3] = 2;
				vidstate.vidformat.xdatdim[3] = 2;
			}
			break;
		}
		default:
			break;
		}

		vidstate.xcdxxformat.PRINC = 0;
		vidstate.xcdxxformat.EXSYNC = 0;

		vidstate.xcdxxformat.PRINC |= 0x00000004;

		// Keeps the two controls consistent: choosing an external trigger forces single shot, and
		// choosing continuous forces trigger input none. Neither applies without a library.
		if (source == lst_triggerinput && pxlib != null
				&& adjstate.triginput != 'n')
			adjstate.trigmode = 's';
		if (source == dox_mode && pxlib != null && adjstate.trigmode == 'c')
			adjstate.triginput = 'n';
		if (adjstate.trigmode == 'c') {
			vidstate.xcdxxformat.PRINC |= 0x00000002;
		}

		// Changing exposure resets the rate to the camera's maximum; changing rate in the EXSYNC
		// Edge mode sets exposure to the whole period, e.g. 100 Hz gives 1e6/100, which is 10000
		// µs.
		if (source == ni_exposure) {
			double maxRate = pan_camctrl.infoMaxFrameRate(camstate);
			adjstate.framerate = maxRate;
		}
		if (source == ni_framerate) {
			if (camstate.expMode == IntX.CC(101, 120)) {
				adjstate.exposure = 1e6 / adjstate.framerate;
			}
		}

		// Edge triggers set 0x2 as well as 0x1; the button clears both, even when trigmode is
		// continuous; none clears only 0x1, keeping 0x2 as trigmode set it.
		switch (adjstate.triginput) {
		case '+': { // rising edge
			vidstate.xcdxxformat.PRINC |= 0x00000002;
			vidstate.xcdxxformat.PRINC |= 0x00000001;
			vidstate.xcdxxformat.PRINC &= ~0x00000010;
			break;
		}
		case '-': { // falling edge
			vidstate.xcdxxformat.PRINC |= 0x00000002;
			vidstate.xcdxxformat.PRINC |= 0x00000001;
			vidstate.xcdxxformat.PRINC |= 0x00000010;

			break;
		}
		case 'b': {// button
			vidstate.xcdxxformat.PRINC &= ~0x00000001;
			vidstate.xcdxxformat.PRINC &= ~0x00000002;
			break;
		}
		case 'n': {// none
			vidstate.xcdxxformat.PRINC &= ~0x00000001;
			break;
		}
		}

		// Counters first, then field periodicity from the PRINC bits, then the superclass step,
		// with the upload last.
		ratecalc(camstate, vidstate);
		framemode(vidstate);
		super.widgetsToCameraAndFormat(camstate, vidstate, source);

		uploadCameraToFormat(camstate, vidstate);
	}

	/**
	 * Converts exposure (µs) and rate (Hz) into 16-bit clock counts. With clockperiod 1e-5 s,
	 * exposure 1000 µs, rate 10 Hz and trt 0: exp is 0.001 s and the gap 0.1 - 0.001, 0.099 s,
	 * giving counts 100 and 9900 with no prescale, stored as 101 and 9901. The gap is floored at 0
	 * when exposure and trt exceed the period.
	 */
	private void ratecalc(BaslerA400kState camstate, Kpxvidstate vidstate) {
		vidstate.xcdxxformat.prin = 0;
		vidstate.xcdxxformat.exsync = 0;
		double clockperiod = 1024.0 / adjstate.camclock;

		double exp = adjstate.exposure / 1e6; // this is in usec so convert to
												// secs
		double trig = Math.max(0, 1 / adjstate.framerate - adjstate.trt - exp);
		double exptime = exp / clockperiod;
		double reptime = trig / clockperiod;

		int val = 0x0000;

		// prescale by powers of 2 until both counts fit in 16 bits
		while (val < 0x7 && ((int) exptime > 0xffff || (int) reptime > 0xffff)) {
			// Each halving doubles the tick length: a 1 s exposure gives 100000 counts, halved
			// once to 50000 with prescale 1.
			exptime /= 2;
			reptime /= 2;
			val++;
		}
		// The loop stops at prescale 7, and counts still too large are clamped to 0xffff.
		if (val >= 7) {
			val = 7;
			exptime = Math.min(exptime, 0xffff);
			reptime = Math.min(reptime, 0xffff);
		}

		// With any trigger input other than none, the repeat count is fixed at 1, which becomes 2
		// after the increment below.
		if (adjstate.triginput != 'n') {
			reptime = 1;
		}
		// Both counts are stored one higher than computed and never below 1.
		exptime++;
		reptime++;
		exptime = Math.max(1, exptime);
		reptime = Math.max(1, reptime);

		// The prescale replaces PRINC bits 7 to 9: a val of 1 gives 0x80.
		vidstate.xcdxxformat.PRINC &= ~0x00000380;
		vidstate.xcdxxformat.PRINC |= val << 7;
		vidstate.xcdxxformat.exsync = (short) (int) exptime;
		vidstate.xcdxxformat.prin = (short) (int) reptime;
	}

	/**
	 * Sets field periodicity: 1 in free run; with the external trigger bit 0x1, 8 when continuous
	 * and 2 when single shot; with continuous only (bits 1 to 0 equal 2) 1; with neither (0) 4. An
	 * external trigger with another trigmode leaves the value unchanged.
	 */
	private void framemode(Kpxvidstate vidstate) {
		// Reads the window's camstate field, not a state passed by the caller.
		BaslerA400kState camstate = (BaslerA400kState) this.camstate;

		if (camstate.expMode == IntX.CC(112, 102)
				|| camstate.expMode == IntX.CC(108, 102)) {
			vidstate.vidformat.is.fieldperiodicity = 1;
		} else {
			if (((vidstate.xcdxxformat.PRINC & 0x00000001) == 1)
					&& adjstate.trigmode == 'c'
					&& (camstate.expMode != IntX.CC(112, 102)
							&& camstate.expMode != IntX.CC(108, 102))) {
				vidstate.vidformat.is.fieldperiodicity = 8;
			}
			else if (((vidstate.xcdxxformat.PRINC & 0x00000001) == 1)
					&& adjstate.trigmode == 's'
					&& (camstate.expMode != IntX.CC(112, 102)
							&& camstate.expMode != IntX.CC(108, 102))) {
				vidstate.vidformat.is.fieldperiodicity = 2;
			}
			else if (((vidstate.xcdxxformat.PRINC & 0x00000003) == 2)
					&& (camstate.expMode != IntX.CC(112, 102)
							&& camstate.expMode != IntX.CC(108, 102))) {
				vidstate.vidformat.is.fieldperiodicity = 1;
			} else if (((vidstate.xcdxxformat.PRINC & 0x00000003) == 0)
					&& (camstate.expMode != IntX.CC(112, 102)
							&& camstate.expMode != IntX.CC(108, 102))) {
				vidstate.vidformat.is.fieldperiodicity = 4;
			}
		}
	}

	/**
	 * Maps the submodel to the camera name given to the state and control panel; the color
	 * submodels 2373 and 2377 share names with 2370 and 2371, and unknown codes give an empty
	 * name.
	 */
	private String cameraName(int i) {
		switch (i) {
		case 2369:
			return ("A402k");
		case 2370:
			return ("A403k");
		case 2371:
			return ("A404k");
		case 2373:
			return ("A403k");
		case 2377:
			return ("A404k");
		default:
			return ("");
		}
	}

	private void uploadCameraToFormat(BaslerA400kState camstate,
			Kpxvidstate vidstate) {
		try {
			byte[] b = pan_camctrl
					.getUploadDataStream(CameraControlPanel.STREAMFORMAT_LENGTHDATA);
			// Camera commands go after the reset, transmit-EOT, receive-EOT and init sections of
			// cntldata8; with sections of 4, 2, 2 and 10 bytes they start at offset 18. cntlcntadj
			// records their length for downloadFormatToCamera.
			System.arraycopy(
					b,
					0,
					vidstate.camcntl.cntldata8,
					vidstate.camcntl.cntlcntreset + vidstate.camcntl.cntlcntxmteot
							+ vidstate.camcntl.cntlcntrcveot
							+ vidstate.camcntl.cntlcntinit, b.length);
			vidstate.camcntl.cntlcntadj = b.length;
			// Timeout and retries are raised but never lowered; retries gets one more than the
			// camera asks for.
			vidstate.camcntl.cntlrcvtout = Math.max(vidstate.camcntl.cntlrcvtout,
					pan_camctrl.getUploadDataTimeout());
			vidstate.camcntl.cntlretries = Math.max(vidstate.camcntl.cntlretries,
					pan_camctrl.getUploadDataRetries() + 1);
		} catch (ArrayIndexOutOfBoundsException aie) {
			ErrLog.postError(this, mesgCamDataNotFit);
		} catch (SerialControlException sce) {
			ErrLog.post(this, sce);
		}
	}

	/**
	 * Reverse of the upload: only in control mode 4 with stored adjust bytes, the same slice of
	 * cntldata8 is handed back to the camera control.
	 */
	void downloadFormatToCamera(CameraState icamstate, Kpxcamcntl camcntl) {
		if (camcntl.cntlmode == 4 && camcntl.cntlcntadj != 0) {
			try {
				byte[] b = new byte[camcntl.cntlcntadj];
				System.arraycopy(camcntl.cntldata8, camcntl.cntlcntreset
						+ camcntl.cntlcntxmteot + camcntl.cntlcntrcveot
						+ camcntl.cntlcntinit, b, 0, b.length);
				pan_camctrl.setUploadDataStream(b);
			} catch (SerialControlException sce) {
				ErrLog.post(this, sce);
			}
		}
	}

	/**
	 * A null snap area means full frame: origin 0,0, the camera's maximum size and the setmax
	 * flags. Otherwise position and size are rounded down to a step suiting both camera and
	 * format: camera step 4 and format step 2 give lcm 4, so nwx 10 gives left 8, width 101 gives
	 * 100, and any width under 4 becomes 4.
	 */
	protected void aoiToWidgetsAndCameraAndFormat(CameraState icamstate,
			Kpxvidstate vidstate, Jpxywindow aoiarea, Jpxywindow conarea,
			Jpxywindow snaparea) {
		BaslerA400kState camstate = (BaslerA400kState) icamstate;
		pan_camctrl.getMinState(camstate);
		BaslerA400kState cmax = pan_camctrl.getMaxState(camstate);
		BaslerA400kState catom = pan_camctrl.getAtomState(camstate);

		if (snaparea == null) {
			camstate.aoiLeft = (0);
			camstate.aoiTop = (0);
			camstate.aoiWidth = (cmax.aoiWidth);
			camstate.aoiHeight = (cmax.aoiHeight);
			vidstate.vidres.x.setmaxdatsamples = 1;
			vidstate.vidres.x.setmaxvidsamples = 1;
			vidstate.vidres.y.setmaxdatsamples = 1;
			vidstate.vidres.y.setmaxvidsamples = 1;
		} else {
			int xatom = IntX.lcm(catom.aoiLeft,
					Math.max(1, vidstate.vidformat.xdatdim[3]));
			int yatom = IntX.lcm(catom.aoiTop,
					Math.max(1, vidstate.vidformat.ydatdim[3]));
			camstate.aoiLeft = (xatom * (snaparea.nwx / xatom));
			camstate.aoiTop = (yatom * (snaparea.nwy / yatom));
			camstate.aoiWidth = (Math.max(xatom, xatom * (snaparea.xdim() / xatom)));
			camstate.aoiHeight = (Math.max(yatom, yatom * (snaparea.ydim() / yatom)));
		}

		// Constraints are applied first, then the format is rebuilt from the adjusted AOI, then
		// the upload runs.
		pan_camctrl.setStateConstraints(null, camstate);
		cameraToFormatAndWidgets(camstate, vidstate);
		uploadCameraToFormat(camstate, vidstate);
	}

	/**
	 * True only when the AOI already equals the camera's maximum size; isCaptureAllEnabled returns
	 * the opposite.
	 */
	protected boolean isCaptureSubEnabled(CameraState icamstate,
			Kpxvidstate vidstate) {
		BaslerA400kState camstate = (BaslerA400kState) icamstate;
		BaslerA400kState cmax = pan_camctrl.getMaxState(camstate);
		if (camstate.aoiWidth == cmax.aoiWidth
				&& camstate.aoiHeight == cmax.aoiHeight)
			return (true);
		else
			return (false);
	}

	protected boolean isCaptureAllEnabled(CameraState icamstate,
			Kpxvidstate vidstate) {
		BaslerA400kState camstate = (BaslerA400kState) icamstate;
		BaslerA400kState cmax = pan_camctrl.getMaxState(camstate);
		if (camstate.aoiWidth == cmax.aoiWidth
				&& camstate.aoiHeight == cmax.aoiHeight)
			return (false);
		else
			return (true);
	}

	/**
	 * Supplies the color preset table used for the color submodels.
	 */
	class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {
		public WhiteBalance2Panel(CameraControlPanel camctrl, Kpxlib pxdev,
				VideoImageObj pxvb, ImageVorkerVideo imagevorker,
				PIXCIDXXWhiteBalanceParms parms, int x) {
			super(camctrl, pxdev, pxvb, imagevorker, parms, x);
		}

		protected String nameOfStdFilter() {
			return "B&W 486";
		}

		/**
		 * Returns false when index x has no triplet, which ends the enumeration; otherwise fills
		 * wbc. The triplet packs three 8-bit modes: 0x010203 gives mode0 1, mode1 2 and mode2 3.
		 */
		protected boolean enumModeParms(int x, PIXCIDXXWhiteBalanceParms.WBC wbc) {
			if (indexToTriplet(x) == (-1))
				return (false);
			int mode0 = (indexToTriplet(x) >> 16) & 0xff;
			int mode1 = (indexToTriplet(x) >> 8) & 0xff;
			int mode2 = (indexToTriplet(x) >> 0) & 0xff;
			wbc.vidimage = new Kpxvidimage();
			// Unless options bit 0x200 is set, mode2 chooses bp.arg[0]; a mode2 outside 0 to 4
			// leaves it as created.
			if ((options & 0x200) == 0x0) {
				switch (mode2) {
				case 0:
					wbc.vidimage.bp.arg[0] = 27;
					break;
				case 1:
					wbc.vidimage.bp.arg[0] = 51;
					break;
				case 2:
					wbc.vidimage.bp.arg[0] = 15;
					break;
				case 3:
					wbc.vidimage.bp.arg[0] = 18;
					break;
				case 4:
					wbc.vidimage.bp.arg[0] = 0;
					break;
				}
			}

			// mode0 and mode1 combine into one preset number; if _ncqmodes() returned 2, mode0 1
			// and mode1 1 would give 3. Presets come in pairs sharing references, the odd one of
			// each pair adding 1.1 saturation and color-space mode 1.
			switch (mode0 * _ncqmodes() + mode1) {
			case 2:
				wbc.vidimage.wb.brightreference[0][0] = 180;
				wbc.vidimage.wb.brightreference[0][1] = 141;
				wbc.vidimage.wb.brightreference[0][2] = 95;
				wbc.vidimage.wb.brighttarget[0][0] = 180;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.saturation = 100;
				wbc.vidimage.cs.mode = 0;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				break;
			case 3:
				wbc.vidimage.wb.brightreference[0][0] = 180;
				wbc.vidimage.wb.brightreference[0][1] = 141;
				wbc.vidimage.wb.brightreference[0][2] = 95;
				wbc.vidimage.wb.brighttarget[0][0] = 180;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(wbc.csintorgb, 1.1, 1.0);
				wbc.saturation = 110;
				wbc.vidimage.cs.mode = 1;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				break;
			case 4:
				wbc.vidimage.wb.brightreference[0][0] = 191;
				wbc.vidimage.wb.brightreference[0][1] = 220;
				wbc.vidimage.wb.brightreference[0][2] = 112;
				wbc.vidimage.wb.brighttarget[0][0] = 220;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.saturation = 100;
				wbc.vidimage.cs.mode = 0;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				break;
			case 5:
				wbc.vidimage.wb.brightreference[0][0] = 191;
				wbc.vidimage.wb.brightreference[0][1] = 220;
				wbc.vidimage.wb.brightreference[0][2] = 112;
				wbc.vidimage.wb.brighttarget[0][0] = 220;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(wbc.csintorgb, 1.1, 1.0);
				wbc.saturation = 110;
				wbc.vidimage.cs.mode = 1;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				break;
			case 6:
				wbc.vidimage.wb.brightreference[0][0] = 222;
				wbc.vidimage.wb.brightreference[0][1] = 127;
				wbc.vidimage.wb.brightreference[0][2] = 80;
				wbc.vidimage.wb.brighttarget[0][0] = 222;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.saturation = 100;
				wbc.vidimage.cs.mode = 0;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				break;
			case 7:
				wbc.vidimage.wb.brightreference[0][0] = 222;
				wbc.vidimage.wb.brightreference[0][1] = 127;
				wbc.vidimage.wb.brightreference[0][2] = 80;
				wbc.vidimage.wb.brighttarget[0][0] = 222;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(wbc.csintorgb, 1.1, 1.0);
				wbc.saturation = 110;
				wbc.vidimage.cs.mode = 1;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				break;
			// Presets 0 and 1, and any unlisted number, turn white balance off with wb.mode 0.
			case 0:
			case 1:
			default:
				wbc.vidimage.cs.mode = 0;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.saturation = 100;
				break;
			}

			// ccintorgb is the identity when color-space mode is 0 or saturation differs from 100,
			// and a copy of csintorgb otherwise.
			if (wbc.vidimage.cs.mode == 0) {
				PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);

			} else if (wbc.saturation != 100) {
				PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);

			} else
				LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);

			// replicate the first entry to all colors of both buffers
			for (int i = 0; i < 2; i++) {
				wbc.vidimage.wb.gamma[i][2] = wbc.vidimage.wb.gamma[i][1] = wbc.vidimage.wb.gamma[i][0] = wbc.vidimage.wb.gamma[0][0];
				wbc.vidimage.wb.darkreference[i][2] = wbc.vidimage.wb.darkreference[i][1] = wbc.vidimage.wb.darkreference[i][0] = wbc.vidimage.wb.darkreference[0][0];
				wbc.vidimage.wb.brighttarget[i][2] = wbc.vidimage.wb.brighttarget[i][1] = wbc.vidimage.wb.brighttarget[i][0] = wbc.vidimage.wb.brighttarget[0][0];

				// Bright reference keeps three separate channel values, copied channel by channel
				// from row 0 into row 1 rather than spread from one entry.
				wbc.vidimage.wb.brightreference[i][0] = wbc.vidimage.wb.brightreference[0][0];
				wbc.vidimage.wb.brightreference[i][1] = wbc.vidimage.wb.brightreference[0][1];
				wbc.vidimage.wb.brightreference[i][2] = wbc.vidimage.wb.brightreference[0][2];
			}

			return (true);
		}

	}
}
