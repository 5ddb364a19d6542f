/*
 * Builds the capture-adjust dialog for one camera unit and keeps its settings in the static keeper
 * arrays, indexed by getUnitID(), between dialog sessions. The constructor loads or creates
 * camera, serial-link and adjust state, works on clones of them, and lays out the lines-per-image
 * and bit-packing widgets beside a camera control panel and a white balance panel. The overridden
 * hooks move values between the camera state (scan mode, binning, AOI, camlink mode), adjstate and
 * the Kpxvidstate video format, so each direction must stay the inverse of the other. dispose
 * writes the edited copies back to the keeper.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXFoveonF13Adjust
	extends XCAPCaptureAdjustPanel
	implements MuiInputee
{
	/**
	 * Shared by every instance. Each per-unit array slot outlives this dialog, which is how
	 * settings persist from one opening to the next.
	 */
	final PIXCIDXXFoveonF13Parms keeper = PIXCIDXXFoveonF13Parms.keeper;

	MuiCard card, card0;

	MuiFlip flp_arealinemode;

	/**
	 * The dialog's private working copy, also exposed as captadjparms. It reaches the keeper only
	 * through the clone made in dispose.
	 */
	PIXCIDXXFoveonF13State adjstate = null;
	FomosF13Control pan_camctrl;

	/**
	 * Passed unchanged to the white balance panel.
	 */
	int submodel;
	/**
	 * Tested through fpgaCL2E1Series and fgCLMode to decide whether bit packing is offered and
	 * which camlink mode is forced.
	 */
	int model;

	MuiNumInput ni_ydim;
	MuiListInput
		lst_bitpack;

	/**
	 * Option bits read here: 1 discards saved camera and adjust state, 4 discards saved serial
	 * parameters, and 0x40 passes NOSHOWANDTELL and skips the closing super.setHooks call.
	 */
	public PIXCIDXXFoveonF13Adjust(MuiFrame frame,Kpxlib k,VideoImageObj vio,ImageVorkerVideo viv,int options,int model,int submodel,
								   String campres)
	{
		super(frame,k,vio,viv,/*cm*/true,options);
		this.submodel = submodel;
		this.model = model;
		//
		// Model factory-specific restore. First: the camera state.
		// Force factory restore if one has _not_ been made so the following
		// stuff initializes properly.
		//
		if(
			(0 !=(options & 1))
			||
			null ==keeper.camstate[getUnitID()]
		)
			keeper.camstate[getUnitID()]
			= new FomosF13State()
		;

		//
		// Adjust. State and parameters.
		//
		if(
			(0 == (options & 1))
			&& keeper.adjstate[getUnitID()] != null
		)
			this.captadjparms = adjstate =
				(PIXCIDXXFoveonF13State)
				keeper.adjstate[getUnitID()]
				.clone()
			;
		else
			this.captadjparms = adjstate = new PIXCIDXXFoveonF13State();

		//
		// Camera interface parameters.
		//
		if(
			0 !=(options & 4)
			|| keeper.camlinkparm[getUnitID()] == null
		)
			keeper.camlinkparm[getUnitID()]
			= new KxclibCamLinkSerialControlParms(null != vio)
		;
		else if(
			vio != null
			&& keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE
		)
			keeper.camlinkparm[getUnitID()].open = 1
		;

		// The keeper's camera state is created first because the serial-parameter branch above
		// reads its ctrlmode. The dialog then edits only this clone, and dispose is what saves it
		// back.
		this.camstate = (FomosF13State)
			keeper.camstate[getUnitID()].clone()
		;
		// With a video object, the keeper's serial parameter object itself is handed to the panel,
		// not a copy. Without one, null control objects are used, so the panel can be built
		// without hardware.
		this.camctrl =
			pan_camctrl =
			new FomosF13Control( // Camera interface panel.
				this,
				(FomosF13State)this.camstate,
				null==vio
				? nullPxlibCameraLinkSerialControlParms()
				: keeper.camlinkparm[getUnitID()]
				,
				campres,"","",
				null==vio
				? nullPxlibCameraLinkSerialControl()
				: new KxclibCamLinkSerialControl(k,getUnitID())
				,
				(0!=(options & 0x40))
				? CameraControlPanel.NOSHOWANDTELL
				: 0
			)
		;

		final MoiFrases ldefs = new MoiFrases(getClass());

		//---------------------------------------------------------------------------------------+
		// The capture inputs.                                                                   |
		//---------------------------------------------------------------------------------------+

		final Kxcdevinfo kxcinfo =
			((Kxclib)k).getKxcdevinfo(getUnitID())
		;

		// The field starts from adjstate.ydim and accepts 1 to Integer.MAX_VALUE in steps of 1.
		// getMuiInput copies its value back into adjstate.ydim.
		ni_ydim = new MuiNumInput(this,ldefs,
			"Lines per Image",null,new RefIntVar(adjstate.ydim),
			new MoiConstraintLong((long)1,(long)Integer.MAX_VALUE),new MoiStrLong(10),new MoiIncDecLong((long)1),MuiStyle.intWidth,
			4259872
		);
		ni_ydim.setTip(ldefs,
			"The number of consecutive camera lines that are collected and thus the height of the image."
		);
		
		// Item values are the numbers stored in adjstate.bitpack: 16 means unpacked and 12 means
		// packed. bitdepthToFormat tests for 12.
		lst_bitpack =
			new MuiListInput(this,
				new RefIntVar(adjstate.bitpack),ldefs,"Bit Packing",
				MuiStyle.intWidth,true, 32
			)
		;
		lst_bitpack.addItem(ldefs,
			"Off", 16
		);

		// "On" is offered only on CL2E1-series boards whose FPGA level is at least 2, or whose
		// device info is unavailable.
		if(
			fpgaCL2E1Series(model)
			&&(
				null == kxcinfo
				|| kxcinfo.fpgalevel >= 2
			)
		)
			lst_bitpack.addItem(ldefs,
				"On",12
			)
		;

		lst_bitpack.fixVar();
		lst_bitpack.setTip(ldefs,
			"With a bit depth of 12: Select unpacked, Off, for faster display rates and processing; select On for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files."
		);

		// Loads the initial widget values into adjstate before the first enable/disable pass runs
		// against the camera state.
		getMuiInput((Object)null);
		setMuiDisable(camstate);

		//---------------------------------------------------------------------------------------+
		// The capture panel.                                                                    |
		//---------------------------------------------------------------------------------------+

		new MuiBoxN(ldefs,"Exposure & Rate",new GridBagLayout());

		MuiBoxN capp_res =
			new MuiBoxN(ldefs,"Resolution",new GridBagLayout(),3407872)
		;
		// Uses the same series test as the "On" item, so the list is not placed in the layout on
		// other models.
		if(
			fpgaCL2E1Series(model)
		)
			AwtX.gridBagAdd(
				capp_res,0,-1,
				1,1,
				GridBagConstraints.EAST,
				lst_bitpack
			)
		;
		AwtX.gridBagAdd(
			capp_res,0,-1,
			1,1,
			GridBagConstraints.EAST,
			pan_camctrl.lst_scanmode
		);

		final MuiPanel
			swAoiGroup	= new MuiPanel(new GridBagLayout()),
			aoi2Group	= new MuiPanel(new GridBagLayout())
		;

		AwtX.gridBagAdd(
			swAoiGroup,0,-1,
			1,1,
			GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,
			btn_aoiall,
			MuiStyle.getScaledVerticalInsets()
		);
		AwtX.gridBagAdd(
			swAoiGroup,0,-1,
			1,1,
			GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,
			btn_aoisub
		);

		AwtX.gridBagAdd(
			aoi2Group,0,-1,
			1,1,
			GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,
			ni_ydim
		);

		// Keyed by the scan-mode characters. setMuiConstraints selects 'a' (area) to show the AOI
		// buttons, or 'l' (line) to show the lines-per-image field.
		flp_arealinemode =
			new MuiFlip()
		;
		flp_arealinemode.addFlip('a',swAoiGroup);
		flp_arealinemode.addFlip('l',aoi2Group);

		AwtX.gridBagAdd(
			capp_res,0,-1,
			1,2,
			GridBagConstraints.EAST,
			flp_arealinemode
		);

		card0 = new MuiCard(393216);

		card0.addCard(ldefs,"Buf","Capt Buf",
			box_bufs
		);
		card0.addCard(ldefs,"Res","Capt Res",
			capp_res
		);

		card = new MuiCard(1310720);

		card.addCard(ldefs,"Capt",
			new MuiBox1(ldefs,"Capture",
				new MuiBorderPanel(
					null,
					null,
					card0,
					null,
					box_live
				)
			)
		);

		card.addCard(ldefs,"Ffc","Ffc\0Norm",
			new MuiBox1(ldefs,"Flat Field Correction"
				,pan_goc = new PIXCIDXXGainOffsetPanel(k,vio,viv)
			)
		);

		card.addCard(ldefs,"Preset",pan_saved);

		// Starts from the keeper's white balance parameters for this unit. dispose stores
		// getParmsCopy() back into that slot.
		pan_whitebalance2 =
			new WhiteBalancePanel(
				pan_camctrl,
				k,vio,viv,
				submodel,keeper.wbparm[getUnitID()],
				277
			)
		;
		card.addCard(ldefs,"Clr","Color",
			new MuiBox1(ldefs,"Color & White Balance"
				,pan_whitebalance2

			)
		);

		this.swingSetLayout(new BorderLayout());
		this.swingAdd("Center",new MuiBox1(
			(null==vio)
			? k.getBoardName()
			: k.modelName(k.getConfModel(vio.getUnitID()),true),
			card
		));

		this.swingAdd("East",new MuiBox1(
			campres,pan_camctrl
		));

		// Layout is packed and positioned before the window is shown.
		this.pack();
		setDefaultLocation();
		this.setVisible(true);

		// When bit 0x40 is set, hook installation is left to the overriding setHooks, which first
		// calls showAndTell.
		if((options & 0x40) == 0)
			super.setHooks();

	}

	/**
	 * Runs showAndTell on the camera panel only when bit 0x40 was given, then installs the
	 * inherited hooks.
	 */
	protected void setHooks()
	{
		if(
			(_options & 0x40) != 0
			&& pan_camctrl != null
			&& pan_camctrl instanceof FomosF13Control
		)
			pan_camctrl.showAndTell();

		super.setHooks();
	}

	public void dispose()
	{

		if(pan_camctrl != null)
		{
			try{
				keeper.camstate[getUnitID()]
				= (FomosF13State)pan_camctrl.getCameraState();
			}catch(ClassCastException cce){
			}

			//
			// Camera interface parameters.
			//
			if(pan_camctrl.getRS232Parms().getClass().getName().equals(
				keeper.camlinkparm[getUnitID()].getClass().getName()
			))
				keeper.camlinkparm[getUnitID()] =
					(KxclibCamLinkSerialControlParms)
					pan_camctrl.getRS232Parms()
				;

			//
			// Adjust. State.
			//
			keeper.adjstate[getUnitID()]
			= (PIXCIDXXFoveonF13State)
				adjstate.clone()
			;
		}

		//
		// Dispose of the RS-232 control panel.
		//
		if(pan_camctrl != null)
			pan_camctrl.dispose()
		;

		if(pan_whitebalance2 != null)
			keeper.wbparm[getUnitID()] =
				pan_whitebalance2.getParmsCopy()
			;

		super.dispose();
	}
	
	/**
	 * Reports the custom camera adjust panel type.
	 */
	public static int
	getAdjustPanelType()
	{ return TYPECAMERACUSTOM;}

	/**
	 * Copies widget values into adjstate before the superclass reads its own inputs. The
	 * superclass hooks that run later see the values just entered.
	 */
	void getMuiInput(final Object from)
	{
		adjstate.ydim	= ((RefInt)ni_ydim.getTheVar()).get();
		adjstate.bitpack	= lst_bitpack.getTheVar().get();
		
		super.getMuiInput(from);
	}			

	/**
	 * Reverse of getMuiInput: pushes adjstate into the widgets, then lets the superclass refresh
	 * its own.
	 */
	void setMuiInput()
	{
		ni_ydim.updateVar(adjstate.ydim);
		lst_bitpack.updateVar(adjstate.bitpack);
		super.setMuiInput();
	}

	void setMuiDisable(final CameraState cs,final Kpxvidstate avvs)
	{
		// Packing is active only when the format's first pixel depth is not 8. By
		// bitdepthToFormat, that means the 12-bit mode.
		lst_bitpack.setActive(avvs.vidformat.dat.pixbits[0][0][0] != 8, 0);
		super.setMuiDisable(cs,avvs);
	}

	void setMuiConstraints(CameraState lcs,Kpxvidstate lvvs)
	{
		FomosF13State cs =
			(FomosF13State)lcs
		;
		// Shows the AOI or lines-per-image group to match the camera's current scan mode.
		flp_arealinemode.setFlip(cs.scanmode);

		super.setMuiConstraints(cs,lvvs);
	}

	/**
	 * Derives the pixel layout from camlinkMode. 'b' gives 8 bits, pixmems 1 and a dimension step
	 * of 4. Any other mode gives 12 bits, pixmems 2 and a step of 2. Packing on a CL2E1 board
	 * changes pixmems to 4099 (0x1003). That value carries the 0x1000 bit, which
	 * formatToCameraAndWidgets tests to restore bitpack 12.
	 */
	private void bitdepthToFormat(final FomosF13State cs,final Kpxvidstate vvs)
	{

		if(cs.camlinkMode == 'b')
		{
			vvs.vidformat.dat.pixbits[0][0][0] =
			vvs.vidformat.dat.pixbits[0][0][1] = 8;

			vvs.vidformat.dat.pixmems[0] = 
				1
			;
			vvs.vidformat.xviddim[3] =
			vvs.vidformat.xdatdim[3] = 4;
		}
		else // 12 bit
		{
			vvs.vidformat.dat.pixbits[0][0][0] =
			vvs.vidformat.dat.pixbits[0][0][1] = 12;

			vvs.vidformat.dat.pixmems[0] = 
				2
			;
			vvs.vidformat.xviddim[3] =
			vvs.vidformat.xdatdim[3] = 2;

			if(
				fpgaCL2E1Series(model)
				&& adjstate.bitpack == 12
			)
			{
				vvs.vidformat.dat.pixmems[0] = 
					4099
				;
				vvs.vidformat.xviddim[3] = 2;
				vvs.vidformat.xdatdim[3] = 2;
			}
	  }
	}

	void widgetsToCameraAndFormat(CameraState lcs,Kpxvidstate lvvs,Object src)
	{
		FomosF13State cs = (FomosF13State)lcs;

		// In line-scan mode the image height comes from lines per image, not from the camera AOI.
		if(cs.scanmode != 'a')
		{
			lvvs.vidformat.yviddim[1] = adjstate.ydim;
			lvvs.vidres.y.setmaxdatsamples =
			lvvs.vidres.y.setmaxvidsamples =
				3
			;
		}

		// Pixel layout is rederived on every widget change, so a new bitpack choice takes effect
		// at once.
		bitdepthToFormat(cs,lvvs);

		super.widgetsToCameraAndFormat(lcs,lvvs,src);
	}

	void cameraToFormatAndWidgets(CameraState lcs,Kpxvidstate lvvs)
	{
		FomosF13State cs = (FomosF13State)lcs;

		// binning packs the horizontal factor in the high byte and the vertical factor in the low
		// 4 bits. Example: binning 0x0202 with aoiWidth 1024 gives xviddim 1024/2 = 512.
		lvvs.vidformat.xviddim[1] = cs.aoiWidth   / (cs.binning >> 8);
		if(cs.scanmode == 'a')
			lvvs.vidformat.yviddim[1] = cs.aoiHeight / (cs.binning & 15);
		else
		{
			//
			// Line scan mode.
			//
			lvvs.vidformat.yviddim[1] = adjstate.ydim;
			lvvs.vidres.y.setmaxdatsamples =
				lvvs.vidres.y.setmaxvidsamples =
				3
			;
		}

		lvvs.vidformat.pixelwidth[0] = (cs.binning >> 8);
		lvvs.vidformat.pixelwidth[1] = 1;
		lvvs.vidformat.pixelheight[0] = (cs.binning & 15);
		lvvs.vidformat.pixelheight[1] = 1;
	
		bitdepthToFormat(cs,lvvs);

		// scanclass 2 marks area scan and 1 marks line scan. formatToCameraAndWidgets reads it
		// back to choose the scan mode. Both branches clear all four sync fields first; line mode
		// then sets the 0x8000, 0x1000 and 0x40 bits of PRINC and clears the 2 bit.
		if(cs.scanmode == 'a')
		{
			lvvs.xcdxxformat.PRINC = 0;
			lvvs.xcdxxformat.EXSYNC = 0;
			lvvs.xcdxxformat.exsync = 0;
			lvvs.xcdxxformat.prin = 0;

			lvvs.vidformat.is.scanclass = 2;
		}
		else
		{
			lvvs.xcdxxformat.PRINC = 0;
			lvvs.xcdxxformat.EXSYNC = 0;
			lvvs.xcdxxformat.exsync = 0;
			lvvs.xcdxxformat.prin = 0;

			lvvs.xcdxxformat.PRINC |= 0x8000;
			lvvs.xcdxxformat.PRINC |= 0x1000;
			lvvs.xcdxxformat.PRINC |= 0x40;

			lvvs.xcdxxformat.PRINC &= ~2;

			lvvs.vidformat.is.scanclass = 1;
		}

		super.cameraToFormatAndWidgets(lcs,lvvs);
	}

	/**
	 * Rebuilds camera state and adjstate from a video format, for example a loaded one. Boards
	 * without the 2 bit in fgCLMode start in camlink mode 'b', and the pixel-depth tests below
	 * then override that: 8 gives 'b' and 12 gives 'm'.
	 */
	void formatToCameraAndWidgets(CameraState lcs,Kpxvidstate lvvs)
	{
		FomosF13State cs = (FomosF13State)lcs;

		//
		// The CamLink I/F mode.
		//
		if(0==(fgCLMode(model) & 2))
			cs.camlinkMode = 'b';


		// Inverse of cameraToFormatAndWidgets. Example: xviddim 512 with horizontal binning 2
		// restores aoiWidth 1024.
		cs.aoiWidth = lvvs.vidformat.xviddim[1] * (cs.binning >> 8);
		if(lvvs.vidformat.is.scanclass == 2)
		{
			cs.aoiHeight = lvvs.vidformat.yviddim[1] * (cs.binning & 15);
			cs.scanmode = 'a';
		}
		else
		{
			// In line mode the AOI height uses the low byte of binning, and the format's height
			// goes into lines per image.
			cs.aoiHeight = (cs.binning & 255);
			adjstate.ydim = lvvs.vidformat.yviddim[1];
			cs.scanmode = 'l';
		}

		if(lvvs.vidformat.dat.pixbits[0][0][0] == 8)
			cs.camlinkMode = 'b';
		if(lvvs.vidformat.dat.pixbits[0][0][0] == 12)
			cs.camlinkMode = 'm';
		// Deeper than 8 bits, pixmems 4099 (0x1000 set) maps back to bitpack 12, and pixmems 2
		// maps back to 16.
		if(lvvs.vidformat.dat.pixbits[0][0][0] > 8)
			adjstate.bitpack =
				(lvvs.vidformat.dat.pixmems[0] & 0x1000) != 0 ? 12 : 16
			;

		super.formatToCameraAndWidgets(lcs,lvvs);
	}

	/**
	* Concatenate the camera control data stream to
	* the format parameters.
	*/
	protected void exportCameraToFormat(CameraState cs,Kpxvidstate vvs)
	{
		// Finds the length of the existing control data as the sum of four counters, and appends
		// the panel's upload stream after it. cntlcntadj records how many bytes were added. If
		// getUploadDataStream throws, vvs is left unchanged and the error is logged.
		if(pan_camctrl == null)
			return;

		try
		{
			int orgl = 
			vvs.camcntl.cntlcntreset + vvs.camcntl.cntlcntxmteot
			+ vvs.camcntl.cntlcntrcveot + vvs.camcntl.cntlcntinit;
			byte[]
			uplddat = pan_camctrl.getUploadDataStream();

			byte[] catdata8 =
				new byte[orgl + uplddat.length]
			;
			System.arraycopy(
				vvs.camcntl.cntldata8,0,
				catdata8,0,
				orgl
			);
			System.arraycopy(
				uplddat,0,
				catdata8, orgl,
				uplddat.length
			);
			vvs.camcntl.cntldata8 =
				catdata8
			;
			vvs.camcntl.cntlcntadj =
				uplddat.length
			;
			vvs.camcntl.cntlrcvtout =
				pan_camctrl.getUploadDataTimeout()
			;

		}catch(SerialControlException serialcontrolexception)
		{
			ErrLog.post(this,serialcontrolexception);
		}
	}

	protected void aoiToWidgetsAndCameraAndFormat(CameraState lcs,Kpxvidstate lvvs,Jpxywindow vr,Jpxywindow nw,Jpxywindow rw)
	{
		// Maps a requested window, in binned pixels, to a sensor AOI. A null window selects the
		// full sensor. Otherwise each edge is scaled by the bin factor and rounded down to a
		// multiple of the LCM of the binning, the camera modulus and the format step. Example:
		// binx 2, MODWIDTH 4 and step 2 give xmod 4; nwx 101 gives 2*101 = 202, rounded down to
		// 200. The width is never below xmod.
		FomosF13State cs
			= (FomosF13State)lcs;

		int
			binx = (cs.binning >> 8),
			biny = (cs.binning & 15)
		;
	
		if(rw == null)
		{
			cs.aoiLeft = 0;
			cs.aoiTop  = 0;
			cs.aoiWidth = cs.MAXWIDTH;
			cs.aoiHeight = cs.MAXHEIGHT;
		}
		else
		{

			int
				xmod = IntX.lcm(
					IntX.lcm(
						binx,
						cs.MODWIDTH
					),
					Math.max(1,lvvs.vidformat.xdatdim[3])
				),
				ymod = IntX.lcm(
					IntX.lcm(
						biny,
						cs.MODHEIGHT
					),
					Math.max(1,lvvs.vidformat.ydatdim[3])
				)
			;
				
			cs.aoiLeft = xmod * (binx * rw.nwx/ xmod);
			cs.aoiTop  = ymod * (biny * rw.nwy/ ymod);

			cs.aoiWidth  = Math.max(
				xmod,
				xmod * (binx* rw.xdim()/ xmod)
			);
			cs.aoiHeight = Math.max(
				ymod,
				ymod * (biny* rw.ydim()/ ymod)
			);
		}
		lvvs.vidres.x.setmaxdatsamples =
			lvvs.vidres.x.setmaxvidsamples =
			3
		;
		lvvs.vidres.y.setmaxdatsamples =
			lvvs.vidres.y.setmaxvidsamples =
			3
		;

		// The format dimensions are set back to the AOI divided by binning, so they match the
		// snapped AOI rather than the requested window.
		lvvs.vidformat.yviddim[1] = cs.aoiHeight / biny;
		lvvs.vidformat.xviddim[1] = cs.aoiWidth  / binx;
	}

	protected boolean
	isCaptureSubEnabled(CameraState lcs,Kpxvidstate lvvs)
	{
		// Returns true only when both the video and data samples equal the full sensor size
		// divided by binning in both axes. In that case the capture is currently full-frame.
		FomosF13State cs
			= (FomosF13State)lcs;

		int
			binx = (cs.binning >> 8),
			biny = (cs.binning & 15)
		;

		if(
			lvvs.vidres.x.vidsamples   == cs.MAXWIDTH/binx
			&& lvvs.vidres.x.datsamples == cs.MAXWIDTH/binx
			&& lvvs.vidres.y.vidsamples == cs.MAXHEIGHT/biny
			&& lvvs.vidres.y.datsamples == cs.MAXHEIGHT/biny
		)
			return true;

		return false;
	}

	protected boolean
	isCaptureAllEnabled(CameraState lcs,Kpxvidstate lvvs)
	{
		FomosF13State cs
			= (FomosF13State)lcs;

		int
			binx = (cs.binning >> 8),
			biny = (cs.binning & 15)
		;

		// Returns true when the current resolution fills the format but is not the full binned
		// sensor, which means a sub-AOI is in use.
		if(
			lvvs.vidres.x.vidsamples == lvvs.vidformat.xviddim[1]
			&& lvvs.vidres.y.vidsamples == lvvs.vidformat.yviddim[1]
		)
		{
			if(
				lvvs.vidres.x.vidsamples   == cs.MAXWIDTH/binx
				&& lvvs.vidres.x.datsamples == cs.MAXWIDTH/binx
				&& lvvs.vidres.y.vidsamples == cs.MAXHEIGHT/biny
				&& lvvs.vidres.y.datsamples == cs.MAXHEIGHT/biny
			)
				return false;
			else
				return true;
		}
		else
			return false;
	}

	public void muiAction(Object source,Object arg,Object arg2)
	{
		// Input widgets refresh adjstate before the generic action handling runs. arg2 is not
		// forwarded.
		if(source instanceof MuiInput)
			getMuiInput(source);

		super.muiAction1(source,arg);
	}

	/**
	* Custom White Balance panel for the Foveon camera.
	*/
	class WhiteBalancePanel
		extends PIXCIDXXWhiteBalance3Panel
	{
		protected int submodel;

		/**
		* Constructs the panel.
		*	@param k The device driver library handle.
		*/
		public WhiteBalancePanel(
			CameraControlPanel	controlpanel,
			Kpxlib k,
			VideoImageObj			vio,
			ImageVorkerVideo viv,
			int submodel,
			PIXCIDXXWhiteBalanceParms aps,
			int options
		)
		{
			super(
				controlpanel,
				k,
				vio,viv,
				aps,
				options
			);

			this.submodel = submodel;

		}

		protected String nameOfStdFilter()
		{ return null; }

		/**
		 * A single "N/A" entry, so _nsqmodes returns 1.
		 */
		protected String[] _sqmodes()
		{
			final String[] sqmodes = {
				"N/A"
			};

			return sqmodes;
		}

		protected int _nsqmodes()
		{  return _sqmodes().length; }

		/**
		 * Shows two help paragraphs, each wrapped to half the screen work width in the large label
		 * font, joined by Frase.build.
		 */
		protected void colorBalanceHelp(MuiFrame parent,Frase title,String identity)
		{
			final MoiFrases moi
				= new MoiFrases(getClass())
			;

			Frase[] lmessage =
				Frase.roff(
					MuiStyle.largeLabelFont(),
					MuiAWT.getScreenWorkWidth() / 2,
					moi.ftext(
						"For most common illumination conditions:\n"
						+ "a) Select a one of the pre-defined correlated color temperatures, either based on best appearance, or matching the color temperature of the current illumination,\n"
						+ "b) Point camera at white target, but preferably a target not using fluorescent brighteners, and do 'Adjust White Balance'.\n"
						+ "c) Optionally adjust the Saturation and/or Brightness.The 'Advanced Color Space Calibration' is not needed."
					)
				)
			;
			Frase[] lmessage2 =
				Frase.roff(
					MuiStyle.largeLabelFont(),
					MuiAWT.getScreenWorkWidth() / 2,
					moi.ftext(new StringBuilder()
						.append("For special illumination condition: ")
						.append("Do 'Advanced Color Space Calibration' and then 'Adjust White Balance'.")
						.toString()
					)
				)
			;

			new MuiMesgDialog(
				parent,
				title,
				identity,
				Frase.build(
					lmessage,
					1,
					lmessage2
				),
				MuiStyle.largeLabelFont()
			);
		}

		protected boolean
		enumModeParms(int mni,PIXCIDXXWhiteBalanceParms.WBC wbc)
		{
			// indexToTriplet packs three byte-wide indices into one int, or returns -1, in which
			// case the mode does not exist and false is returned. Only si and ci choose the
			// preset, through si * _ncqmodes() + ci.
			int ni = indexToTriplet(mni);
			if(ni == -1)
				return false;

			int
				si = (ni >> 16) & 255,
				ci = (ni >> 8)  & 255,
				vi = (ni >> 0)  & 255;

			// A fresh Kpxvidimage per call keeps values from an earlier preset out of this one.
			wbc.vidimage = new Kpxvidimage();

			switch(si * _ncqmodes() + ci)
			{
				// Any unlisted index gets white balance mode 0 with gamma 1000 and no reference
				// values.
				default:
					wbc.vidimage.cs.mode = 0;
					wbc.vidimage.cs.order = 1;

					wbc.vidimage.wb.mode = 0;
					wbc.vidimage.wb.gamma[0][0]   = 1000;
					wbc.saturation = 100;
					break;

				case 2:
					wbc.vidimage.wb.brightreference[0][0] = 3561;
					wbc.vidimage.wb.brightreference[0][1] = 4345;
					wbc.vidimage.wb.brightreference[0][2] = 4001;
					wbc.vidimage.wb.brighttarget[0][0] = 4088;
					wbc.vidimage.wb.brighttarget[0][1] = 4056;
					wbc.vidimage.wb.brighttarget[0][2] = 4120;
					wbc.vidimage.wb.darkreference[0][0] = 0;
					wbc.vidimage.wb.gamma[0][0] = 1000;

					wbc.saturation = 100;

					wbc.vidimage.cs.mode = 0;
					wbc.vidimage.cs.order = 1;

					wbc.vidimage.wb.mode = 3;
					break;

				// Cases 3, 5 and 7 set cs.mode 1 and fill a color matrix. The other cases keep
				// cs.mode 0, so the step after the switch resets their matrix to identity.
				case 3:
					wbc.vidimage.wb.brightreference[0][0] = 3752;
					wbc.vidimage.wb.brightreference[0][1] = 4249;
					wbc.vidimage.wb.brightreference[0][2] = 4552;
					wbc.vidimage.wb.brighttarget[0][0] = 4104;
					wbc.vidimage.wb.brighttarget[0][1] = 4136;
					wbc.vidimage.wb.brighttarget[0][2] = 4200;
					wbc.vidimage.wb.darkreference[0][0] = 0;
					wbc.vidimage.wb.gamma[0][0] = 1000;

					wbc.ccintorgb[ 1][1] = 0.913060188293457;
					wbc.ccintorgb[ 1][2] = 0.16481414437294006;
					wbc.ccintorgb[ 1][3] = -0.09871100634336472;
					wbc.ccintorgb[ 1][4] = 0.0;
					wbc.ccintorgb[ 2][1] = -0.2909007668495178;
					wbc.ccintorgb[ 2][2] = 1.5897233486175537;
					wbc.ccintorgb[ 2][3] = -0.29103735089302063;
					wbc.ccintorgb[ 2][4] = 0.0;
					wbc.ccintorgb[ 3][1] = 0.014785661362111568;
					wbc.ccintorgb[ 3][2] = -0.5673654675483704;
					wbc.ccintorgb[ 3][3] = 1.5671429634094238;
					wbc.ccintorgb[ 3][4] = 0.0;

					wbc.saturation = 100;

					wbc.vidimage.cs.mode = 1;
					wbc.vidimage.cs.order = 1;

					wbc.vidimage.wb.mode = 3;
					break;
					
				case 4: 
					wbc.vidimage.wb.brightreference[0][0] = 3486;
					wbc.vidimage.wb.brightreference[0][1] = 4500;
					wbc.vidimage.wb.brightreference[0][2] = 3687;
					wbc.vidimage.wb.brighttarget[0][0] = 4074;
					wbc.vidimage.wb.brighttarget[0][1] = 4106;
					wbc.vidimage.wb.brighttarget[0][2] = 4170;
					wbc.vidimage.wb.darkreference[0][0] = 0;
					wbc.vidimage.wb.gamma[0][0] = 700;

					wbc.saturation = 100;

					wbc.vidimage.cs.mode = 0;
					wbc.vidimage.cs.order = 1;

					wbc.vidimage.wb.mode = 3;
					break;

				case 5: 
					wbc.vidimage.wb.brightreference[0][0] = 3976;
					wbc.vidimage.wb.brightreference[0][1] = 4172;
					wbc.vidimage.wb.brightreference[0][2] = 4265;
					wbc.vidimage.wb.brighttarget[0][0] = 4094;
					wbc.vidimage.wb.brighttarget[0][1] = 4126;
					wbc.vidimage.wb.brighttarget[0][2] = 4190;
					wbc.vidimage.wb.darkreference[0][0] = 0;
					wbc.vidimage.wb.gamma[0][0] = 1000;

					wbc.ccintorgb[ 1][1] = 1.1536431312561035;
					wbc.ccintorgb[ 1][2] = -0.14004488289356232;
					wbc.ccintorgb[ 1][3] = -0.03464061766862869;
					wbc.ccintorgb[ 1][4] = 0.0;
					wbc.ccintorgb[ 2][1] = -0.40494588017463684;
					wbc.ccintorgb[ 2][2] = 1.5862089395523071;
					wbc.ccintorgb[ 2][3] = -0.17413128912448883;
					wbc.ccintorgb[ 2][4] = 0.0;
					wbc.ccintorgb[ 3][1] = -0.014523418620228767;
					wbc.ccintorgb[ 3][2] = -0.585588812828064;
					wbc.ccintorgb[ 3][3] = 1.6185801029205322;
					wbc.ccintorgb[ 3][4] = 0.0;

					wbc.saturation = 100;

					wbc.vidimage.cs.mode = 1;
					wbc.vidimage.cs.order = 1;

					wbc.vidimage.wb.mode = 3;
					break;

				case 6: 
					wbc.vidimage.wb.brightreference[0][0] = 4192;
					wbc.vidimage.wb.brightreference[0][1] = 4131;
					wbc.vidimage.wb.brightreference[0][2] = 3658;
					wbc.vidimage.wb.brighttarget[0][0] = 4080;
					wbc.vidimage.wb.brighttarget[0][1] = 4112;
					wbc.vidimage.wb.brighttarget[0][2] = 4048;
					wbc.vidimage.wb.darkreference[0][0] = 0;
					wbc.vidimage.wb.gamma[0][0] = 1000;

					wbc.saturation = 100;

					wbc.vidimage.cs.mode = 0;
					wbc.vidimage.cs.order = 1;

					wbc.vidimage.wb.mode = 3;
					break;

				case 7:
					wbc.vidimage.wb.brightreference[0][0] = 4162;
					wbc.vidimage.wb.brightreference[0][1] = 4154;
					wbc.vidimage.wb.brightreference[0][2] = 3969;
					wbc.vidimage.wb.brighttarget[0][0] = 4120;
					wbc.vidimage.wb.brighttarget[0][1] = 4152;
					wbc.vidimage.wb.brighttarget[0][2] = 4088;
					wbc.vidimage.wb.darkreference[0][0] = 0;
					wbc.vidimage.wb.gamma[0][0] = 1000;

					wbc.ccintorgb[ 1][1] = 0.8476073145866394;
					wbc.ccintorgb[ 1][2] = 0.3286302983760834;
					wbc.ccintorgb[ 1][3] = -0.18174847960472107;
					wbc.ccintorgb[ 1][4] = 0.0;
					wbc.ccintorgb[ 2][1] = -0.46130868792533875;
					wbc.ccintorgb[ 2][2] = 1.7701343297958374;
					wbc.ccintorgb[ 2][3] = -0.2898292541503906;
					wbc.ccintorgb[ 2][4] = 0.0;
					wbc.ccintorgb[ 3][1] = -0.09669580310583115;
					wbc.ccintorgb[ 3][2] = -1.0197705030441284;
					wbc.ccintorgb[ 3][3] = 2.0331051349639893;
					wbc.ccintorgb[ 3][4] = 0.0;

					wbc.saturation = 100;

					wbc.vidimage.cs.mode = 1;
					wbc.vidimage.cs.order = 1;

					wbc.vidimage.wb.mode = 3;
					break;
			}

			// The matrix is kept only when cs.mode is nonzero and saturation is exactly 100.
			// Otherwise ccintorgb is reset to identity.
			if(wbc.vidimage.cs.mode == 0)
				setIdentity(wbc.ccintorgb)
			;
			else if(wbc.saturation != 100)
				setIdentity(wbc.ccintorgb)
			;
			else
				LinearAlgebra.copy(
					wbc.ccintorgb,
					wbc.csintorgb
				);

			// Copy the first row's values to each row.
			for(int rgt = 0; rgt < 2; rgt++)
			{
				// The loop covers rows 0 and 1, copying the row 0 values across. Example: case 4
				// sets gamma[0][0] to 700, so all six gamma entries become 700.
				wbc.vidimage.wb.gamma[rgt][2] =
				wbc.vidimage.wb.gamma[rgt][1] =
				wbc.vidimage.wb.gamma[rgt][0] =
					wbc.vidimage.wb.gamma[0][0]
				;

				wbc.vidimage.wb.darkreference[rgt][2] =
				wbc.vidimage.wb.darkreference[rgt][1] =
				wbc.vidimage.wb.darkreference[rgt][0] =
					wbc.vidimage.wb.darkreference[0][0]
				;

				wbc.vidimage.wb.brighttarget[rgt][0] = wbc.vidimage.wb.brighttarget[0][0];
				wbc.vidimage.wb.brighttarget[rgt][1] = wbc.vidimage.wb.brighttarget[0][1];
				wbc.vidimage.wb.brighttarget[rgt][2] = wbc.vidimage.wb.brighttarget[0][2];
				wbc.vidimage.wb.brightreference[rgt][0] = wbc.vidimage.wb.brightreference[0][0];
				wbc.vidimage.wb.brightreference[rgt][1] = wbc.vidimage.wb.brightreference[0][1];
				wbc.vidimage.wb.brightreference[rgt][2] = wbc.vidimage.wb.brightreference[0][2];
			}

			return true;
		}
	}

}
