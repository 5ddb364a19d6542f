/*
 * Builds the Swing adjustment panel for a Pulnix camera on a PIXCI frame grabber, and converts
 * between camera settings, the grabber's video format registers and the panel's widgets. The
 * constructor takes clones of per-unit state from the shared keeper, creates a camera control
 * panel chosen by submodel, builds the widgets, and lays out card pages. The superclass drives the
 * conversion hooks: widgetsToCameraAndFormat packs widget values into the PRINC/EXSYNC flag words
 * and the exsync/prin counters, while cameraToFormatAndWidgets and formatToCameraAndWidgets turn
 * them back into widget values. ratecalc turns the millisecond exposure and the frame rate into
 * counter values and a prescaler. dispose writes the edited state back to the keeper so the next
 * panel for the same unit starts from it.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXPulnixTM1020Adjust
			extends XCAPCaptureAdjustPanel
			implements MuiInputee
{
	/**
	 * Shared per-unit store, indexed by getUnitID(); the constructor reads clones from it and
	 * dispose writes results back.
	 */
	final PIXCIDXXPulnixTM1020Parms keeper = PIXCIDXXPulnixTM1020Parms.keeper;
	MuiListInput	lst_shutterMode;
	MuiListInput	lst_bits;
	MuiListInput	lst_bitpack;
	MuiNumInput		ni_exposure;
	MuiNumInput		ni_framerate;
	MuiNumInput		ni_trigerate;
	MuiListInput	lst_triginput;
	MuiListInput	lst_videomode;
	MuiDoxInput		dox_trigmode;
	MuiFlip			flp_framerate;

	/**
	 * Capture settings edited by this panel; the constructor also hands the same object to the
	 * superclass as captadjparms, so both see one copy.
	 */
	PIXCIDXXPulnixTM1020State adjstate = null;
	PulnixClass1Control pan_camctrl;
	/**
	 * model selects the clock period through fpgaCL2E1Series; submodel selects the control panel
	 * class, image heights, rate limits and which widgets appear.
	 */
	int					model;
	int					submodel;

	/**
	 * card and card0 stay null until the layout step of the constructor, so setMuiDisable checks
	 * them before switching pages.
	 */
	MuiCard card;
	MuiCard card0;

	MuiStdBtn btn_std;
	String camtitle;
	/**
	 * Info dialog opened from the standard button; muiAction sets it back to null when it closes,
	 * so the next click builds a new one.
	 */
	MuiDialog dlg_info;
	MuiBoxN box_trig;

	public PIXCIDXXPulnixTM1020Adjust(
				MuiFrame frame,
				Kpxlib kpxlib,
				VideoImageObj vidobj,
				ImageVorkerVideo imgwork,
				int options,
				int model,
				int submodel, 
                String camtitle)
	{
			super(frame, kpxlib, vidobj, imgwork, true, options);
			this.camtitle = camtitle;
			this.submodel = submodel;
			this.model = model;
			
			// Options bit 1 discards the saved camera state, and a unit with no saved state also
			// starts fresh; either way camstate is non-null before it is cloned below.
			if ((options & 1) != 0
					|| keeper.camstate[getUnitID()] == null)
					{
					keeper.camstate[getUnitID()] = new PulnixTM1020State();
					}
			
			// Unless bit 1 asks for a reset, the panel edits a clone of the saved adjustment
			// state, so the stored copy changes only when dispose writes it back.
			if ((options & 1) == 0
					&& keeper.adjstate[getUnitID()] != null)
					{
					super.captadjparms = adjstate = (PIXCIDXXPulnixTM1020State)
							keeper.adjstate[getUnitID()].clone();
					}
			else
				{
					adjstate = new PIXCIDXXPulnixTM1020State();
					super.captadjparms = adjstate;
				} 

			// Options bit 4 resets the serial parameters in the same way that bit 1 resets the
			// states.
			if ((options & 4) != 0
					|| keeper.rs232parm[getUnitID()] == null)
					{
					keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
					}
			
			if ((options & 4) == 0
					&& keeper.camlinkparm[getUnitID()] != null)
					{
					// The saved Camera Link channel is marked open again only with a video object
					// and a saved ctrlmode other than OFFLINE.
					if (vidobj != null && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
						keeper.camlinkparm[getUnitID()].open = 1;
					}
			else
				{
					keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(vidobj!=null);
				}						

			// The panel edits a clone of the stored camera state; dispose stores the control
			// panel's state back.
			camstate = (PulnixTM1020State) keeper.camstate[getUnitID()].clone();

			// Submodels 1544 and 1548 get the TM1020 control with RS-232 parameters and no serial
			// control object, 1553 gets the TM2016 control, 1555, 1558 and 1565 get the TM1325
			// control, and any other value gets the TM1020 control over Camera Link. Without a
			// video object the Camera Link forms receive the results of the nullPxlib factory
			// methods instead of a KxclibCamLinkSerialControl.
			if (submodel == 1544
					|| submodel == 1548)
			{
				camctrl = pan_camctrl = new PulnixTM1020Control(this,
						(PulnixTM1020State) camstate,
						keeper.rs232parm[getUnitID()],
						camtitle, "TM1020", null,
						(((options & 0x40) != 0)? CameraControlPanel.NOSHOWANDTELL: 0)
							| 0x4000);
			}
			else if (submodel == 1553)
			{
				camctrl = pan_camctrl = new PulnixTM2016Control(this,
						(PulnixTM1020State) camstate,
						((vidobj == null)? nullPxlibCameraLinkSerialControlParms():
							keeper.camlinkparm[getUnitID()]),
						camtitle, "TM1020",
						((vidobj == null)? nullPxlibCameraLinkSerialControl():
						new KxclibCamLinkSerialControl(kpxlib, getUnitID())),
						((options & 0x40) != 0)? CameraControlPanel.NOSHOWANDTELL: 0);
			}
			else if (submodel == 1555
					|| submodel == 1558
					|| submodel == 1565)
			{
				camctrl = pan_camctrl = new PulnixTM1325Control(this,
						(PulnixTM1020State) camstate,
						((vidobj == null)? nullPxlibCameraLinkSerialControlParms():
							keeper.camlinkparm[getUnitID()]),
						camtitle, "TM1020",
						((vidobj == null)? nullPxlibCameraLinkSerialControl():
							new KxclibCamLinkSerialControl(kpxlib, getUnitID())),
						(((options & 0x40) != 0)? CameraControlPanel.NOSHOWANDTELL: 0));
			}
			else
			{
				camctrl = pan_camctrl = new PulnixTM1020Control(this,
						(PulnixTM1020State) camstate,
						((vidobj == null)? nullPxlibCameraLinkSerialControlParms():
							keeper.camlinkparm[getUnitID()]),
						camtitle, "TM1020",
						((vidobj == null)? nullPxlibCameraLinkSerialControl():
							new KxclibCamLinkSerialControl(kpxlib, getUnitID())),
						(((options & 0x40) != 0)? CameraControlPanel.NOSHOWANDTELL: 0)
							| 0x4000);	
			}

			MoiFrases frases = new MoiFrases(getClass());
			// kxcdevinfo may be null; the bit-packing list below then still offers On for
			// fpgaCL2E1Series models.
			Kxcdevinfo kxcdevinfo = ((Kxclib)kpxlib).getKxcdevinfo(getUnitID());

			// Mirrors the control panel's shutter mode; muiAction forwards each change to
			// pan_camctrl instead of keeping it here.
			lst_shutterMode =  new MuiListInput(this, 
										new RefIntVar(((PulnixTM1020State) camstate).shutterMode), 
										frases,
										"Camera Shutter Mode", MuiStyle.intWidth, true, 
										32);
			lst_shutterMode.addItem(frases, "Manual Shutter",
											  'M');
			lst_shutterMode.addItem(frases, "Async Shutter",
											  'A');
			lst_shutterMode.addItem(frases, "Pulse Width",
											  'P');
			lst_shutterMode.fixVar();
			lst_shutterMode.setTip(frases,
					"Camera's operating mode; a duplicate of the Shutter Mode control for convenience. See the Pulnix camera's manual for more information."
						);  

			lst_bits = new MuiListInput(this, 
										new RefIntVar(adjstate.bits), 
										frases,
										"Bit Depth", 
										MuiStyle.intWidth, true, 
										32);
			lst_bits.addItem(frases, "8 Bits",
											  8);
			lst_bits.addItem(frases, "10 Bits",
											  10);
			lst_bits.fixVar();
			lst_bits.setTip(frases,
				"Capture 10 bits per pixel value for higher dynamic range, 8 bits for smaller saved image sizes and reduced PCI bus overhead."
						);  

			lst_bitpack = new MuiListInput(this, 
										new RefIntVar(adjstate.bitpack), 
										frases,
										"Bit Packing", 
										MuiStyle.intWidth, true, 
										32);
			// Off stores 16 and On stores 10; formatToCameraAndWidgets and
			// widgetsToCameraAndFormat use the same two values.
			lst_bitpack.addItem(frases, "Off", 16);
			if (fpgaCL2E1Series(model) && (kxcdevinfo == null
					|| kxcdevinfo.fpgalevel >= 2))
			{
				lst_bitpack.addItem(frases, "On",
													10);
			}
			lst_bitpack.fixVar();
			lst_bitpack.setTip(frases,
				"With a Bit Depth of 10: Select unpacked, Off, for faster display rates and processing; select On for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files."
						);  

			lst_videomode = new MuiListInput(this, 
										new RefIntVar(adjstate.videomode), 
										frases,
										"Trigger Mode", MuiStyle.intWidth, true, 
										32);
			lst_videomode.addItem(frases, "Normal",
											  'n');
			lst_videomode.addItem(frases, "Asynchronous",
											  'a');
			lst_videomode.addItem(frases, "Integrating", 
											  'i');
			lst_videomode.fixVar();
			
			dox_trigmode = new MuiDoxInput(this,
						new RefIntVar(adjstate.trigmode),
						-1,
						true, 
						131072);
			dox_trigmode.addItem(frases, "Single Shot", 's', true);			 
			dox_trigmode.addItem(frases, "Continuous", 'c', true);		
			dox_trigmode.fixVar();
			dox_trigmode.setTip(frases,
				"In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses."
						);  
		
			lst_triginput = new MuiListInput(this, 
										new RefIntVar(adjstate.triginput), 
										frases,
										"Trigger Input", MuiStyle.intWidth, true, 
										32);
			lst_triginput.addItem(frases, "None",
												  'n');
			lst_triginput.addItem(frases, "Rising Edge", 
											  '+');
			lst_triginput.addItem(frases, "Falling Edge", 
											  '-');
			lst_triginput.fixVar();  
			lst_triginput.setTip(frases,
				"In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger."
						);  
 
			// These bounds hold only until setMuiConstraints replaces them with bounds derived
			// from the clock period of the actual model.
			ni_exposure = new MuiNumInput(this,
						frases,
						"Controlled Exposure",
						null,
						new RefDblVar(adjstate.exposure),
						new MoiConstraintDblTime(0.03279763857002296,
									 Math.pow(2.0, 16.0)*Math.pow(2.0, 7.0)*1.0/30.49), 
						new MoiStrDblTime(
									102,
									3, MuiStyle.intWidth, 
									15,
									2,
									2), /* milliseconds */
						new MoiIncDecDbl(1.0),
						MuiStyle.intWidth,
						-1069481952);
			ni_exposure.setTip(frases,
							"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses."
							);  
 
			ni_framerate = new MuiNumInput(this,
						frases,
						"Controlled Frame Rate",
						null,
						new RefDblVar(adjstate.framerate),
						new MoiConstraintDblFreq(
									0.005, 
									15.0), 
						new MoiStrDblFreq(
											102,
											3,
											MuiStyle.intWidth,
											786438,
											262144,
											262144),
						new MoiIncDecDbl(1.0, 1.0, 5, 4),
						MuiStyle.intWidth,
						-1069481952);
			ni_framerate.setTip(frases,
							"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses."
							); 
 
			// Bound to adjstate.framerate like ni_framerate, so both widgets edit a single value;
			// only one of them is shown at a time through flp_framerate.
			ni_trigerate = new MuiNumInput(this,
						frases,
						"Min. Retrigger Period",
						null,
						new RefDblVar(adjstate.framerate),
						new MoiConstraintDblFreq(
									0.005, 
									15.0), 
						new MoiStrDblFreq(
											102,
											3,
											MuiStyle.intWidth,
											786528,
											32,
											262144),
						new MoiIncDecDbl(1.0, 1.0, 5, 4),
						MuiStyle.intWidth,
						-1069481952);
			ni_trigerate.setTip(frases,
							"The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored."
							); 

			/*...............buttons.................................................*/
			btn_std= new MuiStdBtn(this, 
					4194304,
					64);	

			// Only these submodels get the white balance panel and the Bayer widgets; later layout
			// code tests pan_whitebalance2, ni_sharpen and lst_bayeralg for null to decide whether
			// to show them.
			if (submodel == 1547
					|| submodel == 1548
					|| submodel == 1558
					|| submodel == 1554)
			{
				pan_whitebalance2 = new WhiteBalance2Panel(
					pan_camctrl, kpxlib, vidobj, imgwork,
					keeper.wbparm[getUnitID()], 513);
				addBayerSharpenWidget(frases);
				addBayerAlgWidget(frases);
			} 

			// Both rate widgets share one slot; setMuiDisable shows 't' (retrigger period) when an
			// edge trigger is selected and 'f' (frame rate) otherwise.
			flp_framerate = new MuiFlip();
			flp_framerate.addFlip('f', ni_framerate);  
			flp_framerate.addFlip('t', ni_trigerate);	
					
			// Loads widget values into adjstate and sets widget activity before layout, while card
			// and card0 are still null.
			getMuiInput(null);
			setMuiDisable(camstate);

			/*................layout.................................................*/
			box_trig = new MuiBoxN(frases,"Trigger", new GridBagLayout(),
							3407872);
			AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
						lst_shutterMode);
			AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
						ni_exposure);
			AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
						flp_framerate);
			AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
						lst_triginput);
			// The video mode list is added only when XXAP.okObscureEPIX() returns true;
			// setMuiDisable keeps it inactive in every case.
			if (XXAP.okObscureEPIX())
				AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
							lst_videomode);
			AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
					dox_trigmode, 
					MuiStyle.getScaledVerticalInsets(50)); 

			MuiBoxN box_res = new MuiBoxN(frases,"Resolution", new GridBagLayout(),
							3407872);	
			// Bit depth is offered only for submodel 1565, the only submodel for which the format
			// code reads or writes pixbits.
			if (submodel == 1565)
			{
				AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bits);
				if (fpgaCL2E1Series(model))
					AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bitpack);
			}
			if (ni_sharpen != null) 
				AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
						GridBagConstraints.EAST,
						ni_sharpen);
			if (lst_bayeralg != null) 
				AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
						GridBagConstraints.EAST,
						lst_bayeralg);
			AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, btn_aoiall, 
				MuiStyle.getScaledVerticalInsets()); 
			AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, btn_aoisub); 

			card0 = new MuiCard(393216);
			card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
			card0.addCard(frases, "Res", "Capt Res", box_res);
			card0.addCard(frases, "Trig", "Capt Trig", box_trig);
			
			card= new MuiCard(1310720);
			card.addCard(frases, "Capt",
					new MuiBox1(frases, "Capture", new MuiBorderPanel(
					null,null, card0,
					null,box_live)));
			card.addCard(frases, "Preset",pan_saved);

			if (pan_whitebalance2 != null) 
				card.addCard(frases, "Color",
					new MuiBox1(frases, "Color & White Balance", pan_whitebalance2));
			
			swingSetLayout(new java.awt.BorderLayout());

			swingAdd(BorderLayout.CENTER,
					new MuiBox1(
							vidobj == null?
								kpxlib.getBoardName():
								kpxlib.modelName(kpxlib.getConfModel(vidobj.getUnitID()), true),
								card));

			// For these submodels the control panel fills the east side alone; the others add the
			// control's activity canvas and the standard button below it.
			if (submodel == 1553
					|| submodel == 1555
					|| submodel == 1558
					|| submodel == 1565)
				swingAdd(BorderLayout.EAST, 
						new MuiBox1(camtitle, pan_camctrl));
			else
				swingAdd(BorderLayout.EAST,
						new MuiBox1(camtitle, 
							new MuiBorderPanel(null,null,pan_camctrl,null,
							new MuiBorderPanel(null,null,
								new MuiBox1(pan_camctrl.getActivityCanvas()),
								new MuiBox1(btn_std),
								null))));

			/*................commit.................................................*/
			pack();
			setDefaultLocation();
			setVisible(true);
			// Hooks are installed here only when bit 0x40 is clear, and through the superclass
			// method, so the showAndTell step of this class's setHooks does not run from the
			// constructor.
			if ((options & 0x40) == 0)
			{
				super.setHooks();
			}
	}

	/**
	 * When options bit 0x40 is set, runs showAndTell on whichever of the three control panel types
	 * was built, then installs the superclass hooks.
	 */
	protected void setHooks()
	{
		if ((this._options & 0x40) != 0)
		{
			if (pan_camctrl instanceof PulnixTM1020Control)
			{
				((PulnixTM1020Control) pan_camctrl).showAndTell();
			}
			if (pan_camctrl instanceof PulnixTM2016Control)
			{
				((PulnixTM2016Control) pan_camctrl).showAndTell();
			}
			if (pan_camctrl instanceof PulnixTM1325Control)
			{
				((PulnixTM1325Control) pan_camctrl).showAndTell();
			}     
		}
		super.setHooks();
	}

	/**
	 * Saves state back to the keeper before disposing the control panel, because the states and
	 * parameters are read from pan_camctrl.
	 */
	public void dispose()
	{
		if (pan_camctrl != null)
		{
			// A control that returns a state of another type leaves the stored camera state
			// unchanged.
			try {
				keeper.camstate[getUnitID()] = (PulnixTM1020State)
						pan_camctrl.getCameraState();
			} catch (ClassCastException e) {;};
			
			// The control's serial parameters go into whichever keeper slot holds an object of the
			// same class: rs232parm for the RS-232 form, camlinkparm for the Camera Link form.
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
					keeper.rs232parm[getUnitID()].getClass().getName()))
			{
				keeper.rs232parm[getUnitID()] = (RS232SerialControlParms)
						pan_camctrl.getRS232Parms();
				
			}
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
					keeper.camlinkparm[getUnitID()].getClass().getName()))
			{
				keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms)
						pan_camctrl.getRS232Parms();
				
			}

				keeper.adjstate[getUnitID()] =(PIXCIDXXPulnixTM1020State)adjstate.clone();
		}
		if (pan_camctrl != null)
				pan_camctrl.dispose();

			if (pan_whitebalance2 != null)
				keeper.wbparm[getUnitID()] =
				pan_whitebalance2.getParmsCopy();    
			super.dispose();
	}

	public static int getAdjustPanelType()
	{
			return TYPECAMERACUSTOM; 
	}

	protected void snapExsyncParameters(RefString ret, Object[] args)
	{
		snapParameters(ret, args, box_trig, lst_shutterMode);
	}

	/**
	 * Copies widget values into adjstate. The two frame-rate widgets share adjstate.framerate, so
	 * only the widget named by input is read; with a null input both are read and ni_trigerate's
	 * value, read last, wins.
	 */
	void getMuiInput(Object input)
	{
			adjstate.bits = lst_bits.getTheVar().get();
			adjstate.bitpack = lst_bitpack.getTheVar().get();
			adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
			adjstate.triginput = lst_triginput.getTheVar().get();
			adjstate.videomode = lst_videomode.getTheVar().get();
			adjstate.trigmode = dox_trigmode.getTheVar().get();
			if (input == null || input == this.ni_framerate)
					adjstate.framerate =
							((RefDbl) ni_framerate.getTheVar()).get();
			if (input == null || input == this.ni_trigerate)
					adjstate.framerate =
							((RefDbl) ni_trigerate.getTheVar()).get();

			super.getMuiInput(input);
	}

	/**
	 * Pushes adjstate into the widgets; both rate widgets receive the same framerate, so switching
	 * the flip shows a consistent value.
	 */
	void setMuiInput()
	{
			this.lst_bits.updateVar(adjstate.bits);
			this.lst_bitpack.updateVar(adjstate.bitpack);
			this.ni_exposure.updateVar(adjstate.exposure);
			this.ni_framerate.updateVar(adjstate.framerate);
			this.ni_trigerate.updateVar(adjstate.framerate);
			this.lst_triginput.updateVar(adjstate.triginput);
			this.lst_videomode.updateVar(adjstate.videomode);
			this.dox_trigmode.updateVar(adjstate.trigmode);
			this.lst_shutterMode.updateVar(((PulnixTM1020State) camstate).shutterMode);
			super.setMuiInput();
	}

	/**
	 * Recomputes the exposure and frame-rate bounds from the clock period. Example with usec
	 * 5.12e-05: minexpose = 2000 × 5.12e-05 = 0.1024 ms (two counts, the minimum ratecalc keeps
	 * for async shutter), and maxexpose = 2^23 × 1000 × 5.12e-05 ≈ 429,497 ms, the largest count
	 * times the largest prescale.
	 */
	void setMuiConstraints(
				CameraState camerastate,
				Kpxvidstate kpxvidstate)
	{
			PulnixTM1020State pstate = (PulnixTM1020State) camerastate; 

			// The same usec selection by model and submodel appears in formatToCameraAndWidgets,
			// cameraToFormatAndWidgets, ratecalc and minfps; a change must be made in all five
			// places.
			double usec = 6.355662895640016e-05; /* counter clock period, seconds */

			if (fpgaCL2E1Series(model))
					usec = 5.12e-05;
			
			if (submodel == 1553)
			{
					usec = 0.00011001100110011001;
					if (fpgaCL2E1Series(model))
							usec = 5.12e-05;
			}

			if (submodel == 1558
					|| submodel == 1555
					|| submodel == 1565)
			{
			   usec = 3.1269543464665416e-05;
			   
			   if (fpgaCL2E1Series(model))
						usec = 1.8618181818181818e-05;
			}

			double minexpose = 2000 * usec;
			double maxexpose = Math.pow(2,16)*Math.pow(2,7)	
						*1000*usec;
			
			double minfps = minfps(kpxvidstate);
			double maxfps = maxfps(kpxvidstate);
			ni_exposure.setConstraintsAndFix(
							new MoiConstraintDblTime(minexpose, maxexpose));
			ni_framerate.setConstraintsAndFix(
							new MoiConstraintDblFreq(minfps, maxfps));
			ni_trigerate.setConstraintsAndFix(
							new MoiConstraintDblFreq(minfps, maxfps));

			// Clamps the stored values into the new bounds so a model change cannot leave an
			// exposure or rate outside them.
			adjstate.exposure = Math.min(maxexpose,
							Math.max(minexpose, adjstate.exposure));
			adjstate.framerate = Math.min(maxfps,
							Math.max(minfps, adjstate.framerate));
		
			super.setMuiConstraints(camerastate, kpxvidstate);

	}

	/**
	 * Activates widgets by shutter mode and trigger input. Manual shutter ('M') disables the
	 * trigger controls, exposure is editable only in pulse-width mode ('P'), the frame rate needs
	 * no trigger input and PRINC bit 2, and bit packing needs more than 8 bits.
	 */
	void setMuiDisable(
				CameraState camerastate,
				Kpxvidstate kpxvidstate)
	{
			PulnixTM1020State pstate = (PulnixTM1020State) camerastate; 

			lst_shutterMode.setActive(pan_camctrl.isChannelOpenOrOffline(),0);
			boolean oldtrig = lst_triginput.getActive();
			boolean oldrate = ni_framerate.getActive();
			boolean oldexpo = ni_exposure.getActive();
			boolean oldcont = dox_trigmode.getActive();
			boolean oldretr = ni_trigerate.getActive();

			boolean chanopen = pan_camctrl.isChannelOpenOrOffline();
			lst_bits.setActive(true,0);
			lst_bitpack.setActive(adjstate.bits != 8,0);
			lst_triginput.setActive(chanopen
						&& pstate.shutterMode != 'M',0);
			ni_framerate.setActive(chanopen
						&& pstate.shutterMode != 'M'
						&& adjstate.triginput == 'n'
						&& (kpxvidstate.xcdxxformat.PRINC&
							2)!= 0,0);
			ni_exposure.setActive(chanopen
						&& pstate.shutterMode == 'P',0);
			dox_trigmode.setActive(chanopen
						&& pstate.shutterMode != 'M',0);
			lst_videomode.setActive(false,0);
			ni_trigerate.setActive(adjstate.triginput == '+'
						|| adjstate.triginput == '-',0);

			this.flp_framerate.setFlip(
						(adjstate.triginput == '+'
							|| adjstate.triginput == '-'
							)?'t':'f');

			// If any trigger-related control has just become active, the Capt page and its Trig
			// sub-page are shown so the user sees it; an IllegalArgumentException from setCard is
			// ignored.
			if ((!oldtrig && lst_triginput.getActive())
						|| (!oldrate && ni_framerate.getActive())
						|| (!oldexpo && ni_exposure.getActive())
						|| (!oldcont && dox_trigmode.getActive())
						|| (!oldretr && ni_trigerate.getActive())
				) 
			{
				try
				{
					if (card != null && card0 != null)
					{
						card.setCard("Capt");
						card0.setCard("Trig");
					}
				}
				catch (IllegalArgumentException e)
				{
				}  
			}
		
			super.setMuiDisable(camerastate,kpxvidstate);

	}

	/**
	 * Decodes the grabber's format into adjstate. PRINC bit 2 gives continuous or single, bit 8
	 * gives normal or async, and bit 0x4000 overrides the video mode with integrating; these are
	 * the bits widgetsToCameraAndFormat writes.
	 */
	void formatToCameraAndWidgets(
				CameraState camerastate,
				Kpxvidstate kpxvidstate)
	{
			PulnixTM1020State pstate = (PulnixTM1020State) camerastate; 
	 
			double usec = 6.355662895640016e-05;
			if (fpgaCL2E1Series(model))
					usec = 5.12e-05;
			if (submodel == 1553)
			{
					usec = 0.00011001100110011001;      
					if (fpgaCL2E1Series(model))
							usec = 5.12e-05;
			}
			if (submodel == 1558
					|| submodel == 1555
					|| submodel == 1565)
			{
					usec = 3.1269543464665416e-05;
					if (fpgaCL2E1Series(model))
							usec = 1.8618181818181818e-05;
			}

			if ((kpxvidstate.xcdxxformat.PRINC&2)
					== 0)  
					adjstate.trigmode = 's';
			else
					adjstate.trigmode = 'c';  

			if ((kpxvidstate.xcdxxformat.PRINC&8)
					== 0)  
					adjstate.videomode = 'a';
			else
					adjstate.videomode = 'n';

			if ((kpxvidstate.xcdxxformat.PRINC&0x4000)
					!= 0)  
					adjstate.videomode = 'i';


			// Each period is count × usec × 2^prescaler. Example with usec 5.12e-05, prescaler 2,
			// exsync 48 and prin 48779: period1 ≈ 0.0098 s and period2 ≈ 9.99 s, so framerate ≈
			// 0.1 fps.
			int counter1 = kpxvidstate.xcdxxformat.exsync & 0x0ffff;
			int counter2 = kpxvidstate.xcdxxformat.prin & 0x0ffff;
			int prescaler = (kpxvidstate.xcdxxformat.PRINC
						&0x380)>>7;
			double period1 = counter1 * usec * Math.pow(2.0,prescaler);
			double period2 = counter2 * usec * Math.pow(2.0,prescaler);
			adjstate.framerate = 1/(period1+period2); 
			// Default exposure is one clock count in milliseconds; a shutter speed, where present,
			// is read as per second, so a speed of 500 gives 1000/500 = 2 ms.
			adjstate.exposure = 1000*usec;
			if (pstate.shutterMode == 'A'
					|| pstate.shutterMode == 'M')  
			{  
					if (shutterSpeed(pstate) != 0)  
							adjstate.exposure = 1000.0/shutterSpeed(pstate);
			}
			if (pstate.shutterMode == 'P')
					adjstate.exposure = period1*1000;


			if ((kpxvidstate.xcdxxformat.PRINC
						&0x4000)
						!= 0
						&& shutterSpeed(pstate) == 0)
			{  
					adjstate.exposure = period1*1000;
			}


			// PRINC bit 0x01 enables the external trigger and bit 0x10 selects the falling edge;
			// with bit 0x01 clear the input is 'n' whatever bit 0x10 holds.
			switch (kpxvidstate.xcdxxformat.PRINC
							&(0x01
							|0x10))
			{
			case 0x01:
					adjstate.triginput = '+';
					break;
			case (0x01
							|0x10):
					adjstate.triginput = '-';
					break;
			case 0x10:
			case 0:
					adjstate.triginput = 'n';
					break;
			default:
					break; 
			}
			
			// Bit 0x1000 in pixmems marks packed pixels, which show as bitpack equal to the bit
			// depth (10); unpacked shows as 16. The 4101 written in widgetsToCameraAndFormat
			// includes that bit.
			if (submodel == 1565)
			{
				adjstate.bits = kpxvidstate.vidformat.dat.pixbits[0][0][0];   
				if (adjstate.bits > 8)
				{
					adjstate.bitpack = ((kpxvidstate.vidformat.dat.pixmems[0]&0x1000) != 0)?
							adjstate.bits: 16;
				}
			}

			super.formatToCameraAndWidgets(camerastate, kpxvidstate);
	}

	/**
	 * Applies a camera state change to the format: image height and maximum rate by binning and
	 * submodel, mode bits by shutter mode, then counters through ratecalc and field periodicity
	 * through framemode.
	 */
	void cameraToFormatAndWidgets(
				CameraState camerastate,
				Kpxvidstate kpxvidstate)
	{
			PulnixTM1020State pstate = (PulnixTM1020State) camerastate; 

			// Submodel 1554 does not keep async shutter; it is turned into pulse-width mode before
			// anything else is derived.
			if (pstate.shutterMode == 'A'
						&& submodel == 1554)
					pstate.shutterMode = 'P';
			
			double usec = 6.355662895640016e-05;
			if (fpgaCL2E1Series(model))
					usec = 5.12e-05;
			if (submodel == 1553)
			{
					usec = 0.00011001100110011001;      
					if (fpgaCL2E1Series(model))
							usec = 5.12e-05;
			}
			if (submodel == 1558
					|| submodel == 1555
					|| submodel == 1565)
			{
					usec = 3.1269543464665416e-05;
					if (fpgaCL2E1Series(model))
							usec = 1.8618181818181818e-05;
			}

			/* pixel size, aspect ratio of full frame */
			kpxvidstate.vidformat.pixelwidth[0] = 30;
			kpxvidstate.vidformat.pixelwidth[1] = 1;
			kpxvidstate.vidformat.pixelheight[0] = 30;
			kpxvidstate.vidformat.pixelheight[1] = 1;
			// binning values not listed here leave yviddim and maxframerate unchanged; 4x1 changes
			// them only for submodels 1555, 1558 and 1565.
			switch (pstate.binning)
			{
			case 257:  /* 1x1 */
					kpxvidstate.vidformat.yviddim[1] = 1018;
					adjstate.maxframerate = 15;
					if (pstate.shutterMode == 'A')
							adjstate.maxframerate = 14.9;  
					if (submodel == 1553)
					{
							kpxvidstate.vidformat.yviddim[1] = 1080;
							adjstate.maxframerate = 8; 
					}
					if (submodel == 1558
							|| submodel == 1555
							|| submodel == 1565)
					{
							kpxvidstate.vidformat.yviddim[1] = 1040;
							adjstate.maxframerate = 30;
					}
					break;
			case 258:  /* 2x1 */
					kpxvidstate.vidformat.yviddim[1] = 507;
					adjstate.maxframerate = 29;
					if (pstate.shutterMode == 'A')
							adjstate.maxframerate = 14.9;  
					kpxvidstate.vidformat.pixelwidth[0] = 30;
					kpxvidstate.vidformat.pixelwidth[1] = 1;
					kpxvidstate.vidformat.pixelheight[0] = 60;
					if (submodel == 1553)
					{
							kpxvidstate.vidformat.yviddim[1] = 540;
							adjstate.maxframerate = 16; 
					}
					if (submodel == 1558
							|| submodel == 1555
							|| submodel == 1565)
					{
							kpxvidstate.vidformat.pixelheight[0] = 30;
							kpxvidstate.vidformat.yviddim[1] = 500;
							adjstate.maxframerate = 58;
					}
					break;
			case 260:  /* 4x1 */
					if (submodel == 1558
							|| submodel == 1555
							|| submodel == 1565)
					{
							kpxvidstate.vidformat.pixelwidth[0] = 30;
							kpxvidstate.vidformat.pixelwidth[1] = 1;
							kpxvidstate.vidformat.yviddim[1] = 250;
							adjstate.maxframerate = 100;
					}
					break;
			default:
					break; 
			}

			kpxvidstate.xcdxxformat.EXSYNC |= 2;
			// Manual shutter forces normal video, no trigger input and single shot, and clears
			// trigger bits 1 and 2.
			if (pstate.shutterMode == 'M')
			{
					adjstate.videomode = 'n';  
					kpxvidstate.xcdxxformat.PRINC |= 8;
					adjstate.triginput = 'n';
					adjstate.trigmode = 's';
					kpxvidstate.xcdxxformat.PRINC &= ~3; 
			}
			kpxvidstate.xcdxxformat.PRINC |= 4; 

			if (pstate.shutterMode == 'A'
						|| pstate.shutterMode == 'P')
			{
					adjstate.videomode = 'a';	
					kpxvidstate.xcdxxformat.PRINC &= ~8;
			}

			// Integrating mode is dropped whenever the camera has its own shutter speed.
			if (adjstate.videomode == 'i'
						&& shutterSpeed(pstate) != 0) 		
			{ 
					adjstate.videomode = 'n';				
			}

			if ((pstate.shutterMode == 'A'
						|| pstate.shutterMode == 'M')
						&& shutterSpeed(pstate) != 0) 
			{
					adjstate.exposure = 1000.0/shutterSpeed(pstate);
			}

			this.ratecalc(camerastate, kpxvidstate);

			framemode(kpxvidstate);

			super.cameraToFormatAndWidgets(camerastate, kpxvidstate);
	}
    
	/**
	 * Builds the format from the widgets. PRINC and EXSYNC are cleared first so no bit from an
	 * earlier format survives; ratecalc then fills the prescaler and the counters.
	 */
	void widgetsToCameraAndFormat(
				CameraState camerastate,
				Kpxvidstate kpxvidstate,
				Object input)
	{
			PulnixTM1020State pstate = (PulnixTM1020State) camerastate; 

			kpxvidstate.xcdxxformat.PRINC = 0; /* cleanout */
			kpxvidstate.xcdxxformat.EXSYNC = 0;
			kpxvidstate.xcdxxformat.PRINC |= 4;
			kpxvidstate.xcdxxformat.EXSYNC |= 2;
			kpxvidstate.xcdxxformat.PRINC |= 0x40; 

			if (pstate.shutterMode == 'M')
			{
					adjstate.videomode = 'n';	
					kpxvidstate.xcdxxformat.PRINC |= 8;
					adjstate.triginput = 'n';
					adjstate.trigmode = 's';
					kpxvidstate.xcdxxformat.PRINC &= ~3; 
			}

			// Any external trigger input forces continuous mode, which sets PRINC bit 2, and
			// formatToCameraAndWidgets later reads that bit back as 'c'.
			if (adjstate.triginput != 'n')
							adjstate.trigmode = 'c';
			
			if (adjstate.trigmode == 'c')
					kpxvidstate.xcdxxformat.PRINC |= 2;

			if (adjstate.videomode == 'i'
						&& shutterSpeed(pstate) != 0)   
			{
					adjstate.videomode = 'n';	
			}

			if (adjstate.videomode == 'i')
			{
					kpxvidstate.xcdxxformat.PRINC |= 8;
					kpxvidstate.xcdxxformat.PRINC |= 0x4000; 
			}

			// Editing the exposure asks for the maximum rate; ratecalc then clamps it to maxfps,
			// so the rate follows the new exposure to the fastest rate it allows.
			if (input == this.ni_exposure)
					adjstate.framerate = adjstate.maxframerate; 

			this.ratecalc(camerastate, kpxvidstate);

			// For submodel 1565 the bit depth sets pixbits for both entries plus the memory
			// layout: 8 bits uses one byte per pixel, more bits use two, or the packed layout when
			// bitpack is 10 on fpgaCL2E1Series models.
			if (submodel == 1565)
			{
				kpxvidstate.vidformat.dat.pixbits[0][0][0] = adjstate.bits;   
				kpxvidstate.vidformat.dat.pixbits[0][0][1] = adjstate.bits;   
				if (adjstate.bits > 8)
				{
					kpxvidstate.vidformat.dat.pixmems[0] = 2;
					kpxvidstate.vidformat.xviddim[3] = 2;
					kpxvidstate.vidformat.xdatdim[3] = 2;
					if (fpgaCL2E1Series(model) && adjstate.bitpack == 10)
					{
						kpxvidstate.vidformat.dat.pixmems[0] = 4101;
						kpxvidstate.vidformat.xviddim[3] = 4;
						kpxvidstate.vidformat.xdatdim[3] = 4;
					}
				}
				else
				{
					kpxvidstate.vidformat.dat.pixmems[0] = 1;
					kpxvidstate.vidformat.xviddim[3] = 4;
					kpxvidstate.vidformat.xdatdim[3] = 4;
				}
			}

			switch (adjstate.triginput)
			{
			case '+':
					kpxvidstate.xcdxxformat.PRINC |= 1;
					kpxvidstate.xcdxxformat.PRINC &= ~0x10;
					break;
			case '-':
					kpxvidstate.xcdxxformat.PRINC |= 1;
					kpxvidstate.xcdxxformat.PRINC |= 0x10;
					break;
			case 'n':
					kpxvidstate.xcdxxformat.PRINC &= ~1;
					break;
			}

			// Stores the adjusted rate in the format as a ratio built by IntX.doubleToRatio, after
			// ratecalc has made it an achievable value.
			kpxvidstate.vidformat.is.framerate = 
							IntX.doubleToRatio(
								adjstate.framerate, 1<<30, 0);
			framemode(kpxvidstate);
			super.widgetsToCameraAndFormat(camerastate, kpxvidstate, input);
	}

	/**
	 * Turns adjstate.exposure (ms) and adjstate.framerate into the exsync and prin counters.
	 * Example with usec 5.12e-05, exposure 10 ms and 10 fps: counter1 = 0.01/5.12e-05 ≈ 195.3 and
	 * counter2 = 1/(5.12e-05 × 10) − 195.3 ≈ 1757.8, both within 0xffff, so the prescaler stays 0.
	 */
	private void ratecalc(
				CameraState camerastate,
				Kpxvidstate kpxvidstate)
	{
			PulnixTM1020State pstate = (PulnixTM1020State) camerastate; 

			double usec = 6.355662895640016e-05;
			if (fpgaCL2E1Series(model))
					usec = 5.12e-05;
			double minperiod = 255;
			if (submodel == 1553)
			{
					usec = 0.00011001100110011001;      
					minperiod = 1170;
					if (fpgaCL2E1Series(model))
							usec = 5.12e-05;
			}
			if (submodel == 1558
					|| submodel == 1555
					|| submodel == 1565)
			{
					usec = 3.1269543464665416e-05;
					minperiod = 1;
					if (fpgaCL2E1Series(model))
							usec = 1.8618181818181818e-05;
			}

			int prescaler = 0;  /* counters are scaled by 2^prescaler */ 
			// Clears the prescaler field, bits 7 to 9, which formatToCameraAndWidgets and minfps
			// read with mask 0x380.
			kpxvidstate.xcdxxformat.PRINC &= ~(7<<7); /* clear prescaler */
			kpxvidstate.xcdxxformat.prin &= ~(0xffff);
			kpxvidstate.xcdxxformat.EXSYNC &= ~(0);
			kpxvidstate.xcdxxformat.exsync &= ~(0xffff);

			double counter1 = 1; 
			double counter2 = 1; 

			// With manual shutter both counters stay at 1 and the prescaler at 0; the camera times
			// itself.
			if (pstate.shutterMode != 'M')
			{
					double maxframerate = maxfps(kpxvidstate);
					adjstate.framerate = Math.min(adjstate.framerate,
								maxframerate);

					double exposuresec = adjstate.exposure/1000;
					double clockperiod = usec;
					// Integrating mode rounds the exposure up to whole clock periods, with one
					// period as the minimum.
					if (adjstate.videomode == 'i')
					{
							exposuresec = Math.ceil(exposuresec/clockperiod)*clockperiod; 
							if (exposuresec < clockperiod)
									exposuresec = clockperiod;
					}

					counter1 = Math.max(exposuresec, 0)/clockperiod;
					// minperiod keeps the gap count above a floor that depends on submodel: 255 by
					// default, 1170 for 1553 and 1 for 1555, 1558 and 1565.
					counter2 = Math.max(1.0/(clockperiod * adjstate.framerate)
								-counter1, minperiod);
					if (pstate.shutterMode == 'A')
							counter1 = Math.max(counter1, 2);
					// The rate is recomputed from the counters so the widget shows what the
					// counters give, including any raise from minperiod or the two-count minimum.
					adjstate.framerate = 1.0/((counter1+counter2)*clockperiod);

					// Halves both counters until they fit 16 bits. Example at 0.1 fps with usec
					// 5.12e-05: counter2 ≈ 195117 becomes 97559 and then 48779, giving prescaler
					// 2; each count then spans 4 clock periods.
					while (prescaler < 7
							&& (((int)counter1) > 0xffff || ((int)counter2) > 0xffff))
					{
							counter1 /= 2;
							counter2 /= 2;
							prescaler++;
					}
					// After 7 halvings the prescaler is held at 7 and counters still too large are
					// capped at 0xffff.
					if (prescaler>=7)
					{
							prescaler = 7;
							counter1 = Math.min(counter1, 0xffff);
							counter2 = Math.min(counter2, 0xffff);	
					}
			}

			// With an external trigger the gap counter is set to its minimum.
			if (adjstate.triginput != 'n')
					counter2 = 1;

			counter1 = Math.max(counter1, 1);
			counter2 = Math.max(counter2, 1);

			// Values up to 0xffff wrap to negative shorts here; readers mask with 0x0ffff to
			// recover them.
			kpxvidstate.xcdxxformat.exsync = (short) IntX.round(counter1);
			kpxvidstate.xcdxxformat.prin = (short) IntX.round(counter2);
			kpxvidstate.xcdxxformat.PRINC |= prescaler<<7;

	}

	/**
	 * Returns the camera's async or manual shutter speed; any other mode gives 0, which callers
	 * treat as no shutter speed and never divide by.
	 */
	private int shutterSpeed(PulnixTM1020State pstate)
	{
			if (pstate.shutterMode == 'A')
					return pstate.AShutter;
			else
			if (pstate.shutterMode == 'M')
					return pstate.MShutter;
			else
					return 0;
	}

	/**
	 * For submodels 1555, 1558 and 1565 the exposure does not lower the maximum rate; for the
	 * others the exposure adds to the frame time. Example: maxframerate 15 and exposure 10 ms give
	 * 1/(1/15 + 0.01) ≈ 13.04 fps.
	 */
	private double maxfps(Kpxvidstate kpxvidstate)
	{
			PulnixTM1020State pstate = (PulnixTM1020State) super.camstate;
		
			if (submodel == 1558
						|| submodel == 1555
						|| submodel == 1565)
					return adjstate.maxframerate;
			else
					return 1.0/(1.0/adjstate.maxframerate
						+ adjstate.exposure/1000);
	}

	/**
	 * The slowest rate is the current exposure count plus the largest gap count at the largest
	 * prescale. Example with usec 5.12e-05: the gap term is 65535 × 5.12e-05 × 128 ≈ 429.5 s, so
	 * minfps is at most about 0.0023 fps.
	 */
	private double minfps(Kpxvidstate kpxvidstate)
	{
			PulnixTM1020State pstate = (PulnixTM1020State) super.camstate;

			double usec = 6.355662895640016e-05;
			if (fpgaCL2E1Series(model))
					usec = 5.12e-05;
			if (submodel == 1553)
			{
					usec = 0.00011001100110011001;      
					if (fpgaCL2E1Series(model))
							usec = 5.12e-05;
			}
			if (submodel == 1558
					|| submodel == 1555
					|| submodel == 1565)
			{
					usec = 3.1269543464665416e-05;
					if (fpgaCL2E1Series(model))
							usec = 1.8618181818181818e-05;
			}

			double period = (kpxvidstate.xcdxxformat.exsync & 0x0ffff)
					* usec 
					* Math.pow(2.0, (kpxvidstate.xcdxxformat.PRINC
						&0x380)>>7)
					+ (Math.pow(2.0, 16) -1)
					* usec 
					* Math.pow(2.0, 7);

			return 1.0/period;
	}

	/**
	 * Chooses fieldperiodicity from PRINC bits 8, 2 and 1: bit 8 set gives 1; trigger bit 1 with
	 * bits 2 and 8 clear gives 8 for continuous or 2 for single shot; bit 2 with bit 8 clear gives
	 * 1; bits 2 and 8 both clear gives 4. Any other combination leaves the value unchanged.
	 */
	private void framemode(Kpxvidstate kpxvidstate)
	{
			if ((kpxvidstate.xcdxxformat.PRINC
						&8)==8)  
					kpxvidstate.vidformat.is.fieldperiodicity = 1;
			else
			if ((kpxvidstate.xcdxxformat.PRINC
						&0xb)==1
					&& adjstate.trigmode == 'c') 
					kpxvidstate.vidformat.is.fieldperiodicity = 8;
			else
			if ((kpxvidstate.xcdxxformat.PRINC
						&0xb)==1
					&& adjstate.trigmode == 's') 
					kpxvidstate.vidformat.is.fieldperiodicity = 2;
			else
			if ((kpxvidstate.xcdxxformat.PRINC
						&0xa)==2)
					kpxvidstate.vidformat.is.fieldperiodicity = 1;
			else
			if ((kpxvidstate.xcdxxformat.PRINC
						&0xa)==0)
					kpxvidstate.vidformat.is.fieldperiodicity = 4;
	}

	public void muiAction(Object source, Object arg1, Object arg2)
	{
			// The shutter mode belongs to the camera control panel, so the value is copied into
			// its list and its action handler runs; this panel's own processing is skipped.
			if (source == lst_shutterMode)
			{
					pan_camctrl.lst_shutterMode.updateVar(lst_shutterMode.getTheVar().get());
					pan_camctrl.muiAction(pan_camctrl.lst_shutterMode, null, null);
					return;
			}
			synchronized (this)
			{
					if (source instanceof MuiDialog && source == dlg_info)
					{
							dlg_info = null;
							return;
					}
			}
			// Standard button code 4194304 shows the existing info dialog or creates one; the lock
			// keeps that check and the dialog-closed reset in muiAction from interleaving.
			if (source.equals(btn_std) && arg1 instanceof Integer)
			{
					switch ((Integer) arg1)
					{
					case 4194304:
							synchronized (this)
							{
									if (dlg_info != null)
											dlg_info.setVisible(true);
									else
											dlg_info = MuiDialog.makeMuiDialog(getMuiWindow(), this, camtitle, false,
													0x64 | (XXAP.guiExplicitCloseButton()? 512: 0),
													new MuiScrollPanel(new PulnixTM1020Description()));
							}
							return;
					default:
							break;
					}
			}
			// Other widget changes refresh adjstate, passing the source so getMuiInput reads only
			// the frame-rate widget that changed, before the superclass applies them.
			if (source instanceof MuiInput)
					getMuiInput(source);
			super.muiAction1(source, arg1);
	}

	/**
	 * White balance panel whose enumModeParms gives preset color settings for each mode index.
	 */
	class WhiteBalance2Panel
				extends PIXCIDXXWhiteBalance3Panel

	{
	public		WhiteBalance2Panel(
						CameraControlPanel camctrl,
						Kpxlib		kpxlib,
						VideoImageObj vidobj,
						ImageVorkerVideo	imagevorker,
						PIXCIDXXWhiteBalanceParms parms,
						int	options)
	{
		super(camctrl, kpxlib, vidobj, imagevorker,
				parms, options
					| 0);
	}

	protected boolean enumModeParms(int modeidx, PIXCIDXXWhiteBalanceParms.WBC wbc)
	{
		// indexToTriplet packs the output color in bits 16 to 23, the order in bits 8 to 15 and
		// the mono type in bits 0 to 7; -1 means there is no such mode.
		if (indexToTriplet(modeidx) == -1)
			return false;

		int    outpscol  = (indexToTriplet(modeidx) >> 16)&255;
		int    outpsord  = (indexToTriplet(modeidx) >>  8)&255;
		int    otypmono  = (indexToTriplet(modeidx) >>  0)&255;

		wbc.vidimage = new Kpxvidimage(); 

		// The constructor passes options 513, which has bit 0x200 set, so this instance skips the
		// mono-type switch.
		if ((options&0x200) == 0)
		{
			switch (otypmono)
			{
			case 0: wbc.vidimage.bp.arg[0] = 0x1b;
				break;
			case 1: wbc.vidimage.bp.arg[0] = 0x33;
				break;
			case 2: wbc.vidimage.bp.arg[0] = 0xf;
				break;
			case 3: wbc.vidimage.bp.arg[0] = 0x12;
				break;
			case 4: wbc.vidimage.bp.arg[0] = 0x00;
				break;
			}
		}

		/* eval modeidx */
		switch (outpscol*_ncqmodes()+outpsord)
		{
		case 2:
			wbc.vidimage.wb.brightreference[0][0] = 222;
			wbc.vidimage.wb.brightreference[0][1] = 505;
			wbc.vidimage.wb.brightreference[0][2] = 531;
			wbc.vidimage.wb.brighttarget[0][0] = 531;
			wbc.vidimage.wb.darkreference[0][0] = 0;
			wbc.vidimage.wb.gamma[0][0] = 1000;
			wbc.saturation = 100;
			wbc.vidimage.cs.mode = 0;
			wbc.vidimage.cs.order = 1;
			wbc.vidimage.wb.mode = 3;
			break;
		case 3:
			wbc.vidimage.wb.brightreference[0][0] = 222;
			wbc.vidimage.wb.brightreference[0][1] = 505;
			wbc.vidimage.wb.brightreference[0][2] = 531;
			wbc.vidimage.wb.brighttarget[0][0] = 531;
			wbc.vidimage.wb.darkreference[0][0] = 0;
			wbc.vidimage.wb.gamma[0][0] = 1000;
			setSaturationAndBrightness(wbc.csintorgb, 1.1, 1.0);
			wbc.saturation = 110;
			wbc.vidimage.cs.mode = 1;
			wbc.vidimage.cs.order = 1;
			wbc.vidimage.wb.mode = 3;
			break;
		case 4:
			wbc.vidimage.wb.brightreference[0][0] = 496;
			wbc.vidimage.wb.brightreference[0][1] = 818;
			wbc.vidimage.wb.brightreference[0][2] = 450;
			wbc.vidimage.wb.brighttarget[0][0] = 818;
			wbc.vidimage.wb.gamma[0][0] = 1000;
			wbc.saturation = 100;
			wbc.vidimage.cs.mode = 0;
			wbc.vidimage.cs.order = 1;
			wbc.vidimage.wb.mode = 3;
			break;
		case 5:
			wbc.vidimage.wb.brightreference[0][0] = 496;
			wbc.vidimage.wb.brightreference[0][1] = 818;
			wbc.vidimage.wb.brightreference[0][2] = 450;
			wbc.vidimage.wb.brighttarget[0][0] = 818;
			wbc.vidimage.wb.gamma[0][0] = 1000;
			setSaturationAndBrightness(wbc.csintorgb, 1.1, 1.0);
			wbc.saturation = 110;
			wbc.vidimage.cs.mode = 1;
			wbc.vidimage.cs.order = 1;
			wbc.vidimage.wb.mode = 3;
			break;
		case 6:
			wbc.vidimage.wb.brightreference[0][0] = 1005;
			wbc.vidimage.wb.brightreference[0][1] = 967;
			wbc.vidimage.wb.brightreference[0][2] = 425;
			wbc.vidimage.wb.brighttarget[0][0] = 1006;
			wbc.vidimage.wb.darkreference[0][0] = 0;
			wbc.vidimage.wb.gamma[0][0] = 1000;
			wbc.saturation = 100;
			wbc.vidimage.cs.mode = 0;
			wbc.vidimage.cs.order = 1;
			wbc.vidimage.wb.mode = 3;
			break;
		case 7:
			wbc.vidimage.wb.brightreference[0][0] = 1005;
			wbc.vidimage.wb.brightreference[0][1] = 967;
			wbc.vidimage.wb.brightreference[0][2] = 425;
			wbc.vidimage.wb.brighttarget[0][0] = 1006;
			wbc.vidimage.wb.darkreference[0][0] = 0;
			wbc.vidimage.wb.gamma[0][0] = 1000;
			setSaturationAndBrightness(wbc.csintorgb, 1.1, 1.0);
			wbc.saturation = 110;
			wbc.vidimage.cs.mode = 1;
			wbc.vidimage.cs.order = 1;
			wbc.vidimage.wb.mode = 3;
			break;
		default:
			wbc.vidimage.cs.mode = 0;
			wbc.vidimage.cs.order = 1;
			wbc.vidimage.wb.mode = 0;
			wbc.vidimage.wb.gamma[0][0] = 1000;
			wbc.saturation = 100;
		break;
		}

		// The correction matrix takes the saturation matrix only when the color space mode is on
		// and saturation is 100; for every other combination it is the identity.
		if (wbc.vidimage.cs.mode == 0)
		{
			setIdentity(wbc.ccintorgb);
		}
		else if (wbc.saturation != 100)
		{
			setIdentity(wbc.ccintorgb);
		}
		else
		{
			LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
		}

		// Copies the first row into rows 0 and 1; gamma, dark reference and bright target spread
		// channel 0 to all three channels, while bright references keep their own value for each
		// channel.
		for (int i = 0; i < 2; i++)
		{
			wbc.vidimage.wb.gamma[i][2] = 
			wbc.vidimage.wb.gamma[i][1] = 
			wbc.vidimage.wb.gamma[i][0] = wbc.vidimage.wb.gamma[0][0];
			wbc.vidimage.wb.darkreference[i][2] = 
			wbc.vidimage.wb.darkreference[i][1] = 
			wbc.vidimage.wb.darkreference[i][0] = wbc.vidimage.wb.darkreference[0][0];
			wbc.vidimage.wb.brighttarget[i][2] = 
			wbc.vidimage.wb.brighttarget[i][1] = 
			wbc.vidimage.wb.brighttarget[i][0] = wbc.vidimage.wb.brighttarget[0][0];
			wbc.vidimage.wb.brightreference[i][0] = wbc.vidimage.wb.brightreference[0][0];
			wbc.vidimage.wb.brightreference[i][1] = wbc.vidimage.wb.brightreference[0][1];
			wbc.vidimage.wb.brightreference[i][2] = wbc.vidimage.wb.brightreference[0][2];
		}

		return true;
	}
	}
}
