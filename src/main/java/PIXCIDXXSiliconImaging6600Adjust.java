/*
 * Builds the capture-adjust window for one camera on one frame-grabber unit: a camera control
 * panel on the east side and tabbed cards for capture resolution, buffers, presets, color, auto
 * gain and flat field correction. The constructor restores per-unit state from the shared keeper
 * and clones it, so edits stay local until dispose writes them back. Widget edits reach adjstate
 * through getMuiInput, and the overriding translation methods convert between camera state (AOI,
 * subsample, pixel clock) and the video format (dimensions, bit depth, packing, clock ratio).
 * exportCameraToFormat and downloadFormatToCamera carry the camera's serial upload data inside the
 * format's control byte block. Two inner panels supply white-balance presets and an auto gain loop
 * that steps gain and exposure.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class	PIXCIDXXSiliconImaging6600Adjust
	extends		XCAPCaptureAdjustPanel
	implements	MuiInputee
{
	/**
	 * One shared object whose arrays, indexed by getUnitID(), hold each unit's state across
	 * instances of this window; the constructor reads from it and dispose writes back to it.
	 */
	final	PIXCIDXXSI6600Parms
		keeper=PIXCIDXXSI6600Parms.keeper;

	MuiListInput	lst_cameramodel;
	MuiListInput	lst_bits;
	MuiListInput	lst_bitpack;
	public static int 	getAdjustPanelType(){return(TYPECAMERACUSTOM);}

	//	DATA - SuperClass State Parameters
	PIXCIDXXSI6600State	adjstate;
	SiliconImaging6600Control	pan_camctrl	;

	/**
	 * model is tested by fpgaCL2E1Series and passed to the default-format lookup; submodel picks
	 * the camera name and the orient widget option.
	 */
	int submodel;
	int model;

	/**
	 * card holds the top-level tabs; card0 is nested inside card's Capt tab.
	 */
	MuiCard			card;
	MuiCard			card0;

	public	PIXCIDXXSiliconImaging6600Adjust(
		MuiFrame		i_frameparent	,
		Kpxlib			i_pxlib			,
		VideoImageObj	i_imageobj		,
		ImageVorkerVideo			i_imagevorker	,
		int					i_options		,
		int model,
		int				submodel
		,
		String i_title
	)
	{
				super(i_frameparent,i_pxlib,i_imageobj,i_imagevorker,true,
					i_options|0x100)
				;
				this.submodel=submodel;
				// Below, i_options bit 1 replaces the kept adjust state, camera state and AGC
				// parms with new defaults, and bit 4 does the same for the serial parms; otherwise
				// the kept adjust state is cloned.
				this.model=model;

		//	RESTORE PERSISTENT VALUES
				if	(
							(i_options	&	1)==0
						&&	keeper.adjstate[getUnitID()]!=null
					)
					captadjparms				=adjstate		=(PIXCIDXXSI6600State)	keeper.adjstate[getUnitID()].clone();
				else
					captadjparms				=adjstate		=new	PIXCIDXXSI6600State(submodel);
				if	(
							(i_options	&	1)==0
						&&	keeper.camstate[getUnitID()]!=null
					)
					{
					/*nop	keepers do not need to be recast*/
					}
				else
					keeper.camstate[getUnitID()]							=new	SiliconImaging6600State();
				if	(
							(i_options	&	4)==0
						&&	keeper.camlinkparm[getUnitID()]!=null
					)
					{
					// Reused serial parms are marked open only when there is an image object and
					// ctrlmode is not OFFLINE.
					if
						(
							i_imageobj!=null
							&&	keeper.camstate[getUnitID()].ctrlmode !=	CameraState.OFFLINE
						)
						keeper.camlinkparm[getUnitID()].open	=	1;
					}
				else
					keeper.camlinkparm[getUnitID()]	=	new	KxclibCamLinkSerialControlParms
					(
						i_imageobj!=null
					)
					;
				if	(
							(i_options	&	1)==0
						&&	keeper.agcparm[getUnitID()]!=null
					)
					{
					/*nop	keepers do not need to be recast*/
					}
				else
					keeper.agcparm[getUnitID()]							=new	PIXCIDXXSI6600AGCParms();

				// The camera panel works on this clone; the keeper gets the panel's state back
				// only in dispose.
				camstate	= (SiliconImaging6600State)keeper.camstate[getUnitID()].clone();

		//	CAMERA CONTROL PANEL
				camctrl=pan_camctrl		=new	SiliconImaging6600Control
				(
					this,
					(SiliconImaging6600State)camstate,
					(i_imageobj==null)
					?
					nullPxlibCameraLinkSerialControlParms()
					:
					keeper.camlinkparm[getUnitID()],
					i_title,
					cameraName(submodel),
					"",
					(i_imageobj==null)
					?
					nullPxlibCameraLinkSerialControl()
					:
					new	KxclibCamLinkSerialControl(i_pxlib,getUnitID()),
					((i_options	&	0x40)!=0)?CameraControlPanel.NOSHOWANDTELL:0
				);

		//	AUTO GAIN CONTROL PANEL
				pan_agc=new AGCPanel
				(
					this,
					(SiliconImaging6600State)camstate	,
					pan_camctrl	,
					keeper.agcparm[getUnitID()]
				);

		//	LOCALIZE
				MoiFrases	frases=new MoiFrases(this.getClass());

		//	CAPTURE RESOLUTION - BITS PER PIXEL
				Kxcdevinfo	devinfo=((Kxclib)i_pxlib).getKxcdevinfo(getUnitID());
				// Each list binds a RefIntVar seeded from adjstate; the value of the chosen item
				// (8 or 12 here) becomes the var's value, which getMuiInput copies back into
				// adjstate.
				lst_bits=new MuiListInput
				(
					this,
					new	RefIntVar(adjstate.bits),
					frases,
					"Bit Depth",
					MuiStyle.intWidth,
					true,
					32
				);
				lst_bits.addItem(frases,"8 Bits",	8	);
				lst_bits.addItem(frases,"12 Bits",12	);
				lst_bits.fixVar();
				lst_bits.setTip(frases,"Capture 12 bits per pixel value for higher dynamic range, 8 bits for smaller saved image sizes and reduced PCI bus overhead.")
				;
				// The item values matter: Off is 16 and On is 12, matching what
				// formatToCameraAndWidgets writes into bitpack (16 when unpacked, the bit depth
				// when packed).
				lst_bitpack=new MuiListInput
				(
					this,
					new	RefIntVar(adjstate.bitpack),
					frases,
					"Bit Packing",
					MuiStyle.intWidth,
					true,
					32
				);
				lst_bitpack.addItem(frases,"Off",	16	);
				//	packing needs a CL2E1 series board with fpga level 2 or later
				if	(fpgaCL2E1Series(model)&&(devinfo==null||devinfo.fpgalevel>=2))
					lst_bitpack.addItem(frases,"On",12);
				lst_bitpack.fixVar();
				lst_bitpack.setTip(frases,"With a Bit Depth of 12: Select unpacked, Off, for faster display rates and processing; select On for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files.")
				;

		//	CAMERA MODEL
				lst_cameramodel=new MuiListInput
				(
					this,
					new	RefIntVar(adjstate.cameraAndPixelFormat),
					frases,
					"Camera Model",
					MuiStyle.intWidth,
					true,
					32
				);
				// The values 1 and 67 are what setMuiDisable and widgetsToCameraAndFormat test: 67
				// (RGB) activates the color widgets, and 1 and 67 select default submodels 7175
				// and 7176.
				lst_cameramodel.addItem(frases,"Monochrome",	1	);
				lst_cameramodel.addItem(frases,"RGB",			67	);
				lst_cameramodel.fixVar();
				// Built from the kept white-balance parms; dispose stores a copy of its parms back
				// into the keeper.
				pan_whitebalance2	=new	WhiteBalance2Panel
				(
					pan_camctrl,
					i_pxlib,
					i_imageobj,
					i_imagevorker,
					keeper.wbparm[getUnitID()],
					513
				);

			addBayerSharpenWidget(frases);

			addBayerAlgWidget(frases);

			// Submodel 7176 passes false to addOrientWidget; every other submodel passes true.
			if	(submodel==7176)
				addOrientWidget(frases,false);
			else
				addOrientWidget(frases,true);

			// adjstate must reflect the widgets before setMuiDisable reads it to set the active
			// states.
			getMuiInput(null);
			setMuiDisable(camstate);

		//	STANDARD LAYOUT
				MuiBoxN	capture=new MuiBoxN(frases,"Capture - Resolution",new GridBagLayout(),3407872);
			{
				AwtX.gridBagAdd	(capture	,0	,-1	,1	,1	,GridBagConstraints.EAST	,lst_bits);
				// The bitpack row is shown only for CL2E1 series models; on others the list still
				// exists and getMuiInput still reads it.
				if(fpgaCL2E1Series(model))
				AwtX.gridBagAdd	(capture	,0	,-1	,1	,1	,GridBagConstraints.EAST	,lst_bitpack);
				AwtX.gridBagAdd	(capture	,0	,-1	,1	,1	,GridBagConstraints.EAST	,lst_cameramodel);
				if	(ni_sharpen!=null)
				AwtX.gridBagAdd	(capture	,0	,-1	,1	,1	,GridBagConstraints.EAST	,ni_sharpen	);
				if	(lst_bayeralg!=null)
				AwtX.gridBagAdd	(capture	,0	,-1	,1	,1	,GridBagConstraints.EAST	,lst_bayeralg);
				AwtX.gridBagAdd	(capture	,0	,-1	,1	,1	,GridBagConstraints.EAST	,lst_orient);
				AwtX.gridBagAdd	(capture	,0	,-1	,1	,1	,GridBagConstraints.EAST	,GridBagConstraints.HORIZONTAL,btn_aoiall,MuiStyle.getScaledVerticalInsets());
				AwtX.gridBagAdd	(capture	,0	,-1	,1	,1	,GridBagConstraints.EAST	,GridBagConstraints.HORIZONTAL,btn_aoisub);
			}

			// card0 holds the Res and Buf cards and, when pan_agc exists, the Agc card.
			card0=new MuiCard(393216);
			card0.addCard(frases,"Res","Capt Res",capture);
			card0.addCard(frases,"Buf","Capt Buf",box_bufs);

		//	TABBED LAYOUT
				card=new MuiCard(1310720);
				card.addCard(frases,"Capt",new MuiBorderPanel(null,null,new MuiInsetPanel(card0,4,0,0,0),null,box_live));
				card.addCard(frases,"Preset",pan_saved);
				if(pan_whitebalance2!=null)
				{
					card.addCard(frases,"Color","Color",new MuiBox1(frases,"Color & White Balance",pan_whitebalance2));
				}
				if(pan_agc!=null)
					card0.addCard(frases,"Agc",new MuiBox1(frases,"Auto Gain Control"	,pan_agc));
				card.addCard(frases,"Ffc","Ffc\0Norm",new MuiBox1(frases,"Flat Field Correction"	,pan_goc=new PIXCIDXXGainOffsetPanel(i_pxlib,i_imageobj,i_imagevorker,97)));

		//	STANDARD LAYOUT
			swingSetLayout(new BorderLayout());
			swingAdd("East"	,new MuiBox1(i_title,pan_camctrl));
			// The centre box is titled with the board name when there is no image object, else
			// with the model name of the unit's configured model.
			swingAdd("Center",new MuiBox1((i_imageobj==null)?i_pxlib.getBoardName():i_pxlib.modelName(i_pxlib.getConfModel(i_imageobj.getUnitID()),true),card));
			pack();
			setDefaultLocation();
			setVisible(true);
		// With option 0x40 the hooks are not set here, matching the NOSHOWANDTELL flag given to
		// the camera panel above.
		if	((i_options&0x40)==0)	setHooks();
	}

	protected	void	setHooks()
	{

		// With option 0x40 the camera panel's showAndTell runs here instead of during
		// construction.
		if	((_options&0x40)!=0)
			{
			if	(pan_camctrl instanceof SiliconImaging6600Control	)
				pan_camctrl.showAndTell();
			}
		if	(imageobj!=null)
			{
			// With an image object, the current widget state is applied before the superclass
			// hooks are set.
			updateFromMui(null);
			}
		super.setHooks();
	}

	/**
	 * Camera state and serial parms are read from the camera panel before that panel is disposed;
	 * the order matters.
	 */
	public	void	dispose	()
	{
	//	SAVE STATE & RELEASE
			if	(pan_camctrl!=null)
				{
				try
				{
				// If the panel returns a different CameraState subclass, the cast fails and the
				// keeper keeps its previous state.
				keeper.camstate[getUnitID()]	=(SiliconImaging6600State)pan_camctrl.getCameraState();
				}
				catch	(ClassCastException e){}
				//	keep the serial parms only when they are of the kept class
				if	(pan_camctrl.getRS232Parms().getClass().getName().equals(keeper.camlinkparm[getUnitID()].getClass().getName()))
					keeper.camlinkparm[getUnitID()]	=(KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();
				// A clone is stored so later changes to adjstate do not reach the keeper.
				keeper.adjstate[getUnitID()]=(PIXCIDXXSI6600State)adjstate.clone(										);
				}
			if	(pan_camctrl!=null)
				{
				pan_camctrl.dispose();
				}
			if	(pan_whitebalance2!=null)
				{
				keeper.wbparm[getUnitID()]=pan_whitebalance2.getParmsCopy();
				}
			if(pan_agc!=null)keeper.agcparm[getUnitID()]=	(PIXCIDXXSI6600AGCParms)pan_agc.getParmsCopy();
			super.dispose();
	}

	/**
	 * Copies the three list values into adjstate, then lets the superclass read its own widgets
	 * with the same origin.
	 */
	void	getMuiInput(Object origin)
	{
			adjstate.bits=lst_bits.getTheVar().get();
			adjstate.bitpack=lst_bitpack.getTheVar().get();
			adjstate.cameraAndPixelFormat=lst_cameramodel.getTheVar().get();
			super.getMuiInput(origin);
	}
	/**
	 * Opposite direction to getMuiInput: pushes adjstate values into the three lists.
	 */
	void	setMuiInput()
	{
			lst_bits.updateVar(adjstate.bits);
			lst_bitpack.updateVar(adjstate.bitpack);
			lst_cameramodel.updateVar(adjstate.cameraAndPixelFormat);
			super.setMuiInput();
	}
	/**
	 * Sets which widgets are active from adjstate and the camera panel, then lets the superclass
	 * do the same for its widgets.
	 */
	void	setMuiDisable(	CameraState camstate,Kpxvidstate ignorestate			)
	{
		SiliconImaging6600State	state=(SiliconImaging6600State)camstate;
		if
		(
			ni_sharpen!=null
		)
			{
			// 67 is the value of the RGB camera model item, so sharpening and the Bayer algorithm
			// are active only for RGB.
			boolean color=(adjstate.cameraAndPixelFormat==67);
			ni_sharpen				.setActive(color	,0	);
			}

		if
		(
			lst_bayeralg!=null
		)
			{
			boolean color=(adjstate.cameraAndPixelFormat==67);
			lst_bayeralg				.setActive(color	,0	);
			}

		{
lst_bits.setActive(true,0);
// Packing applies only above 8 bits, so choosing 8 Bits makes the packing list inactive.
lst_bitpack.setActive(adjstate.bits!=8                                               ,0);
lst_cameramodel.setActive(true                                       ,0);
		// The Color card's state follows whether RGB is selected; an IllegalArgumentException from
		// the call is ignored so the AGC and superclass steps still run.
		try	{if(card!=null)card.setDisabledAndUnset(adjstate.cameraAndPixelFormat==67,"Color");} catch(IllegalArgumentException e){}
		}
		if
			(pan_agc!=null)
			pan_agc.setActive(pan_camctrl.isChannelOpenOrOffline());
	        super	 .setMuiDisable(camstate,ignorestate);
    }

	void	setMuiConstraints(	CameraState camstate,Kpxvidstate i_kpxvidstate	)
	{
		SiliconImaging6600State	state=(SiliconImaging6600State)camstate;
		super.setMuiConstraints(camstate,i_kpxvidstate);
	}

	/**
	 * Reads a video format into camera state and adjstate. Example: subsample 0x0102 gives xsub 1
	 * and ysub 2, so yviddim[1] of 600 gives aoiHeight 1200 and xviddim[1] of 800 gives aoiWidth
	 * 800.
	 */
	void	formatToCameraAndWidgets	(CameraState camstate,Kpxvidstate i_kpxvidstate)
	{
		SiliconImaging6600State	state=(SiliconImaging6600State)camstate;
		//	subsample holds the horizontal factor in the high byte, the vertical one in the low nibble
		state.aoiHeight	=i_kpxvidstate.vidformat.yviddim[1]*(state.subsample&0xf);
		state.aoiWidth	=i_kpxvidstate.vidformat.xviddim[1]*(state.subsample>>8);
		adjstate.bits=i_kpxvidstate.vidformat.dat.pixbits[0][0][0];
		// bitpack is refreshed only above 8 bits; an 8-bit format leaves it unchanged. pixmems
		// 4099 has bit 0x1000 set, so it reads back as packed (bitpack 12); pixmems 2 reads back
		// as 16, unpacked.
		if	(adjstate.bits>8)
			adjstate.bitpack=((i_kpxvidstate.vidformat.dat.pixmems[0]&0x1000)!=0)?adjstate.bits:16;
		// Both parts of the clock ratio must be nonzero to avoid dividing by zero; for example
		// 40000/1000 gives pixelclk 40.0.
		if	(i_kpxvidstate.vidformat.is.pixelclkfreq[0]!=0&&i_kpxvidstate.vidformat.is.pixelclkfreq[1]!=0)
			state.pixelclk=(double)i_kpxvidstate.vidformat.is.pixelclkfreq[0]/i_kpxvidstate.vidformat.is.pixelclkfreq[1];
		super.formatToCameraAndWidgets		(camstate,i_kpxvidstate);
	}
	/**
	 * Inverse of formatToCameraAndWidgets: aoiHeight 1200 with ysub 2 gives yviddim[1] 600, and
	 * the pixel width and height ratios become xsub/1 and ysub/1.
	 */
	void	cameraToFormatAndWidgets	(CameraState camstate,Kpxvidstate i_kpxvidstate)
	{
		SiliconImaging6600State	state=(SiliconImaging6600State)camstate;
		i_kpxvidstate.vidformat.yviddim[1]		=state.aoiHeight/(state.subsample&0xf);
		i_kpxvidstate.vidformat.xviddim[1]		=state.aoiWidth/(state.subsample>>8);
		i_kpxvidstate.vidformat.pixelwidth[0]	=state.subsample>>8;
		i_kpxvidstate.vidformat.pixelwidth[1]	=1;
		i_kpxvidstate.vidformat.pixelheight[0]	=state.subsample&0xf;
		i_kpxvidstate.vidformat.pixelheight[1]	=1;
		// The clock is stored as rounded thousandths over 1000: 33.3333 becomes 33333/1000 and
		// reads back as 33.333.
		i_kpxvidstate.vidformat.is.pixelclkfreq[0]	=IntX.round(state.pixelclk*1000.0);
		i_kpxvidstate.vidformat.is.pixelclkfreq[1]	=1000;
		super.cameraToFormatAndWidgets		(camstate,i_kpxvidstate);
	}
	/**
	 * Writes the widget choices into the format. A camera model change first reloads defaults; the
	 * bit depth and packing are applied after that, so they override the default data format.
	 */
	void	widgetsToCameraAndFormat	(CameraState camstate,Kpxvidstate i_kpxvidstate,Object origin)
	{
		SiliconImaging6600State	state=(SiliconImaging6600State)camstate;
		//	a new camera model takes the default bayer, color space and pixel format of its submodel
		if	(origin==lst_cameramodel&&pxlib!=null)
			{
			try{
		// Looks up the default state for this model and the submodel of the chosen camera; an
		// unknown camera value leaves submodel as new Kpxdevinfo set it.
		Kpxvidstate					defvidstate	=new Kpxvidstate()				;
		Kpxdevinfo device					=new Kpxdevinfo()					;
		device	.model	=model;
		switch	(adjstate.cameraAndPixelFormat)
			{
			case							1		:
				device.submodel=7175	;					break;
			case							67		:
				device.submodel=7176;						break;
			default	:
				break;
			}
		pxlib				.initStateCopy		(
			0,
			0,
			defvidstate															,
			device,
			"default"															,
			31232
			);
			// Bayer parameters, color space, data format and offsets come from the default, and
			// captadjparms.bayeralg follows the new Bayer argument. If initStateCopy throws
			// JpxerrnoException, the error is logged and none of these copies happen, so the
			// format keeps its old values.
			i_kpxvidstate.vidimage.bp	=defvidstate.vidimage.bp	;
			captadjparms.bayeralg=i_kpxvidstate.vidimage.bp.arg[0];
			i_kpxvidstate.vidimage.cs	=defvidstate.vidimage.cs	;
			i_kpxvidstate.vidformat.dat			=defvidstate.vidformat.dat			;
			i_kpxvidstate.vidformat.xvidoffset		=			defvidstate.vidformat.xvidoffset;
			i_kpxvidstate.vidformat.yvidoffset		=			defvidstate.vidformat.yvidoffset;
		}	catch(JpxerrnoException e){ErrLog.post(this,e);}
			}

								// Both pixbits entries get the chosen depth.
								i_kpxvidstate.vidformat.dat.pixbits	[0][0][0]=adjstate.bits;
								i_kpxvidstate.vidformat.dat.pixbits	[0][0][1]=adjstate.bits;
		// Above 8 bits: pixmems 2 and a data-word dimension of 2, or pixmems 4099 when packing on
		// a CL2E1 series model. At 8 bits: pixmems 1 and dimension 4. The xdatdim[3] value later
		// sets the AOI quantum.
		if	(adjstate.bits>8)
			{
				i_kpxvidstate.vidformat.dat.pixmems	[0]=2;
				i_kpxvidstate.vidformat.xviddim		[3]=2;
				i_kpxvidstate.vidformat.xdatdim		[3]=2;
			if
				(
						fpgaCL2E1Series(model)
					&&	(adjstate.bitpack==12	)
				)
				{
				i_kpxvidstate.vidformat.dat.pixmems	[0]=4099;
				i_kpxvidstate.vidformat.xviddim		[3]=2;
				i_kpxvidstate.vidformat.xdatdim		[3]=2;
			}
		}
		else
			{
				i_kpxvidstate.vidformat.dat.pixmems	[0]=1				;
				i_kpxvidstate.vidformat.xviddim		[3]=4;
				i_kpxvidstate.vidformat.xdatdim		[3]=4;
			}

		super.widgetsToCameraAndFormat		(camstate,i_kpxvidstate,origin);
	}

	/**
	 * Converts an AOI rectangle from the image into camera AOI and format dimensions; a null
	 * rectangle selects the full MAXWIDTH by MAXHEIGHT sensor.
	 */
	protected	void	aoiToWidgetsAndCameraAndFormat	(CameraState camstate,Kpxvidstate i_kpxvidstate,Jpxywindow i_detail,Jpxywindow i_windrect2,Jpxywindow i_imagerect2)
	{
		SiliconImaging6600State	state=(SiliconImaging6600State)camstate;
		final	int		xsub	=state.subsample>>8;
		final	int		ysub	=state.subsample&0xf;
		if	(i_imagerect2==null)
			{
			state.aoiLeft=0;
			state.aoiTop=0;
			state.aoiWidth=SiliconImaging6600State.MAXWIDTH;
			state.aoiHeight=SiliconImaging6600State.MAXHEIGHT;
			}
		else
			{
		//	the aoi is quantized to the subsample, to pairs of pixels and to the data word
		int aoixquan=IntX.lcm(IntX.lcm(xsub,2), Math.max(1, i_kpxvidstate.vidformat.xdatdim[3]));
		int aoiyquan=IntX.lcm(IntX.lcm(ysub,2), Math.max(1, i_kpxvidstate.vidformat.ydatdim[3]));
			// Example: xsub 1 with 8 bits gives xdatdim[3] 4, so the quantum is lcm(lcm(1,2),4)=4;
			// nwx 103 gives aoiLeft 4*(103/4)=100 by integer division, and a width of 10 gives 8.
			state.aoiLeft	=aoixquan*(xsub*i_imagerect2.nwx/aoixquan);
			state.aoiTop	=aoiyquan*(ysub*i_imagerect2.nwy/aoiyquan);
			// The max keeps at least one quantum, so a width of 3 with quantum 4 becomes 4 rather
			// than 0.
			state.aoiWidth	=Math.max(aoixquan,aoixquan*(xsub*i_imagerect2.xdim()/aoixquan));
			state.aoiHeight	=Math.max(aoiyquan,aoiyquan*(ysub*i_imagerect2.ydim()/aoiyquan));
			}

			i_kpxvidstate.vidres.x.setmaxdatsamples = 3	;
			i_kpxvidstate.vidres.x.setmaxvidsamples = 3	;
			i_kpxvidstate.vidres.y.setmaxdatsamples = 3	;
			i_kpxvidstate.vidres.y.setmaxvidsamples = 3	;
			// Format dimensions are the AOI divided by the subsample factors, as in
			// cameraToFormatAndWidgets.
			i_kpxvidstate.vidformat.yviddim[1]	=state.aoiHeight/ysub;
			i_kpxvidstate.vidformat.xviddim[1]	=state.aoiWidth/xsub;

		// Lets the camera panel update its constraints for the new state, passing its AOI height
		// widget.
		pan_camctrl	.setStateConstraints(pan_camctrl	.ni_aoiHeight	,state)	;
	}
	/**
	 * True only when video and data samples in both axes already equal the full MAXWIDTH by
	 * MAXHEIGHT frame.
	 */
	protected	boolean	isCaptureSubEnabled(CameraState camstate,Kpxvidstate i_kpxvidstate){
		SiliconImaging6600State	state=(SiliconImaging6600State)camstate;
		return(i_kpxvidstate.vidres.x.vidsamples ==SiliconImaging6600State.MAXWIDTH	&&	i_kpxvidstate.vidres.x.datsamples==SiliconImaging6600State.MAXWIDTH	&&	i_kpxvidstate.vidres.y.vidsamples==SiliconImaging6600State.MAXHEIGHT	&&	i_kpxvidstate.vidres.y.datsamples==SiliconImaging6600State.MAXHEIGHT	);}
	/**
	 * True only when the sampled size matches the format dimensions and the capture is not already
	 * at the full frame in every video and data count.
	 */
	protected	boolean	isCaptureAllEnabled(CameraState camstate,Kpxvidstate i_kpxvidstate){
		SiliconImaging6600State	state=(SiliconImaging6600State)camstate;
		if
		(		i_kpxvidstate.vidres.x.vidsamples ==i_kpxvidstate.vidformat.xviddim	[	1]
				&&	i_kpxvidstate.vidres.y.vidsamples ==i_kpxvidstate.vidformat.yviddim	[	1]
			)	{
		if	(i_kpxvidstate.vidres.x.vidsamples==SiliconImaging6600State.MAXWIDTH	&&	i_kpxvidstate.vidres.x.datsamples==SiliconImaging6600State.MAXWIDTH	&&	i_kpxvidstate.vidres.y.vidsamples==SiliconImaging6600State.MAXHEIGHT	&&	i_kpxvidstate.vidres.y.datsamples==SiliconImaging6600State.MAXHEIGHT	)
			{
			return	(false);
			}
		else
			{
			return	(true);
			}
		}
		else
			{
			return	(false);
			}
	}

	/**
	 * Any MuiInput event refreshes adjstate first, so the handling in muiAction1 sees the new
	 * values.
	 */
	public	void	muiAction				(Object id,Object obj,Object arg)
	{
		if	(id instanceof MuiInput)
			{
			getMuiInput(id);
			}
		super.muiAction1(id,obj);
	}

	/**
	 * Rebuilds the control byte block: the existing reset, transmit-eot, receive-eot and init
	 * bytes are kept, and the camera's upload data is appended. Example: counts 2+1+1+4 give an
	 * 8-byte prefix, and 20 bytes of camera data give a 28-byte block with the camera data at
	 * offset 8.
	 */
	protected	void	exportCameraToFormat				(CameraState camstate,Kpxvidstate i_kpxvidstate){

			if	(pan_camctrl==null)
				{
				return;
				}
			try
			{
			//	the camera's upload data is appended after the reset, eot and init bytes
			{
byte cameradata[]=pan_camctrl.getUploadDataStream()	;
// The prefix length is the sum of the four counts; any bytes of the old block past that prefix are
// dropped.
byte camcntdata[]=new byte[i_kpxvidstate.camcntl.cntlcntreset+i_kpxvidstate.camcntl.cntlcntxmteot+i_kpxvidstate.camcntl.cntlcntrcveot+i_kpxvidstate.camcntl.cntlcntinit+cameradata.length];

System.arraycopy
(
i_kpxvidstate.camcntl.cntldata8,
0,
camcntdata,
0,
i_kpxvidstate.camcntl.cntlcntreset+i_kpxvidstate.camcntl.cntlcntxmteot+i_kpxvidstate.camcntl.cntlcntrcveot+i_kpxvidstate.camcntl.cntlcntinit
);
System.arraycopy
(
cameradata,
0,
camcntdata,
i_kpxvidstate.camcntl.cntlcntreset+i_kpxvidstate.camcntl.cntlcntxmteot+i_kpxvidstate.camcntl.cntlcntrcveot+i_kpxvidstate.camcntl.cntlcntinit,
cameradata.length
)
;

			i_kpxvidstate.camcntl.cntldata8		= camcntdata;

			// Records the appended length so downloadFormatToCamera can find the camera data
			// again.
			i_kpxvidstate.camcntl.cntlcntadj	=	cameradata.length    ;

				// Timeout and retries are raised to at least what the camera panel asks for,
				// retries with one extra; larger existing values are kept.
				i_kpxvidstate.camcntl.cntlrcvtout	=	Math.max	(i_kpxvidstate.camcntl.cntlrcvtout,pan_camctrl.getUploadDataTimeout()		);
				i_kpxvidstate.camcntl.cntlretries	=	Math.max	(i_kpxvidstate.camcntl.cntlretries,pan_camctrl.getUploadDataRetries()+1	);

			// A SerialControlException from any step in this block is logged and stops the
			// remaining steps.
			SerialControlParms parms=pan_camctrl.getRS232Parms();
			if	(parms!=null)
				{
				i_kpxvidstate.camcntl.cntlparms		[0]	=	parms.baud*10;
				}
			}
			}
			catch	(SerialControlException e)
			{
				ErrLog.post(this,e);
			}
	}
	/**
	 * Reverse of exportCameraToFormat: only when cntlmode is 4 and there is appended data,
	 * cntlcntadj bytes are copied from just after the prefix and handed to the camera panel. With
	 * the 8-byte prefix above, bytes 8 to 27 are read.
	 */
	void	downloadFormatToCamera	(CameraState camstate,Kpxcamcntl kpxcamcntl		){
			if
				(	kpxcamcntl.cntlmode==4
				&&	kpxcamcntl.cntlcntadj!=0
				)
				{
				try
				{
				byte uploaddata[]=new byte[kpxcamcntl.cntlcntadj];
				System.arraycopy(kpxcamcntl.cntldata8	,kpxcamcntl.cntlcntreset+kpxcamcntl.cntlcntxmteot+kpxcamcntl.cntlcntrcveot+kpxcamcntl.cntlcntinit	,uploaddata	,0,uploaddata.length)	;
				pan_camctrl.setUploadDataStream(uploaddata);
				}
				catch	(SerialControlException e)
				{
				ErrLog.post(this,e);
				}
				}
	}

	/**
	 * Maps submodel 7175 and 7176 to the panel's camera name; any other submodel gets an empty
	 * name.
	 */
	private	String	cameraName(int submodel){
		switch(submodel)
		{
		case	7175:
			return("SI6600M"	);
		case	7176:
			return("SI6600RGB"	);
		default:
			return(""			);
		}
	}

	/**
	 * White-balance panel whose presets are filled by enumModeParms; 0x1000 is added to the
	 * options passed to the superclass.
	 */
	class	WhiteBalance2Panel
		extends	PIXCIDXXWhiteBalance3Panel
	{
		public	WhiteBalance2Panel(CameraControlPanel i_cntlpanel,Kpxlib i_kpxlib,VideoImageObj i_imageobj,ImageVorkerVideo i_imagevorker,PIXCIDXXWhiteBalanceParms i_parms,int i_options
		)
		{
		super
			(
			i_cntlpanel,
			i_kpxlib,
			i_imageobj,
			i_imagevorker,
			i_parms,
			i_options|0x1000
		);
		}
		/**
		 * Returns false for an index that indexToTriplet maps to -1; otherwise it fills wbparms
		 * with a new Kpxvidimage and a preset, then returns true.
		 */
		protected	boolean	enumModeParms(int idx,PIXCIDXXWhiteBalanceParms.WBC wbparms	)
		{
			if(indexToTriplet(idx)==-1)
			return(false);
			// The triplet packs m in bits 16 to 23, l in bits 8 to 15 and c in bits 0 to 7; for
			// example 0x010203 gives m 1, l 2, c 3.
			int m=(indexToTriplet(idx)>>16)&0xff;
			int l=(indexToTriplet(idx)>> 8)&0xff;
			int c=(indexToTriplet(idx)>> 0)&0xff;
			wbparms.vidimage=new Kpxvidimage();
			// The Bayer argument is set from c only when options bit 0x200 is clear; a c outside 0
			// to 4 leaves it as new Kpxvidimage set it.
			if	((options&0x200)==0)
				{
				switch(c)
				{
				case 0:
					wbparms.vidimage.bp.arg[0]=27;
					break;
				case 1:
					wbparms.vidimage.bp.arg[0]=51;
					break;
				case 2:
					wbparms.vidimage.bp.arg[0]=15;
					break;
				case 3:
					wbparms.vidimage.bp.arg[0]=18;
					break;
				case 4:
					wbparms.vidimage.bp.arg[0]=0;
					break;
				default	:
					break;
				}
				}

			wbparms.vidimage.cs.mode	=0;
			// The case number combines m and l; each odd case sets cs.mode to 1 and then falls
			// through to the even case below it, so both use the same references, targets and
			// matrix.
			switch	(m*	_ncqmodes()+l)
				{
				case 3:
					wbparms.vidimage.cs.mode	=1;
					//	falls through
				case 2:
					wbparms.vidimage.cs.order	=1;
					wbparms.vidimage.wb.mode	=3;
					wbparms.vidimage.wb.brightreference	[0][0]=4301;
					wbparms.vidimage.wb.brightreference	[0][1]=4158;
					wbparms.vidimage.wb.brightreference	[0][2]=3136;
					wbparms.vidimage.wb.brighttarget	[0][0]=4068;
					wbparms.vidimage.wb.brighttarget	[0][1]=4100;
					wbparms.vidimage.wb.brighttarget	[0][2]=4036;
					wbparms.vidimage.wb.darkreference	[0][0]=0;
					wbparms.vidimage.wb.darkreference	[0][1]=0;
					wbparms.vidimage.wb.darkreference	[0][2]=0;
					wbparms.vidimage.wb.gamma			[0][0]=1000;
					wbparms.ccintorgb[1][1]=1.8292156862745097;
					wbparms.ccintorgb[1][2]=-0.6890196078431372;
					wbparms.ccintorgb[1][3]=-0.19058823529411764;
					wbparms.ccintorgb[1][4]=0.0;
					wbparms.ccintorgb[2][1]=-0.5172549019607843;
					wbparms.ccintorgb[2][2]=2.622156862745098;
					wbparms.ccintorgb[2][3]=-1.080392156862745;
					wbparms.ccintorgb[2][4]=0.0;
					wbparms.ccintorgb[3][1]=0.06843137254901961;
					wbparms.ccintorgb[3][2]=-1.6409803921568626;
					wbparms.ccintorgb[3][3]=2.578627450980392;
					wbparms.ccintorgb[3][4]=0.0;
					wbparms.saturation=100;
					break;
				case 5:
					wbparms.vidimage.cs.mode	=1;
					//	falls through
				case 4:
					wbparms.vidimage.cs.order	=1;
					wbparms.vidimage.wb.mode	=3;
					wbparms.vidimage.wb.brightreference	[0][0]=4528;
					wbparms.vidimage.wb.brightreference	[0][1]=4045;
					wbparms.vidimage.wb.brightreference	[0][2]=2836;
					wbparms.vidimage.wb.brighttarget	[0][0]=4068;
					wbparms.vidimage.wb.brighttarget	[0][1]=4036;
					wbparms.vidimage.wb.brighttarget	[0][2]=4100;
					wbparms.vidimage.wb.darkreference	[0][0]=0;
					wbparms.vidimage.wb.darkreference	[0][1]=0;
					wbparms.vidimage.wb.darkreference	[0][2]=0;
					wbparms.vidimage.wb.gamma			[0][0]=700;
					wbparms.ccintorgb[1][1]=1.6388235294117648;
					wbparms.ccintorgb[1][2]=-0.6831372549019608;
					wbparms.ccintorgb[1][3]=0.05764705882352941;
					wbparms.ccintorgb[1][4]=0.0;
					wbparms.ccintorgb[2][1]=-0.4772549019607843;
					wbparms.ccintorgb[2][2]=1.6641176470588235;
					wbparms.ccintorgb[2][3]=-0.19215686274509805;
					wbparms.ccintorgb[2][4]=0.0;
					wbparms.ccintorgb[3][1]=-0.1776470588235294;
					wbparms.ccintorgb[3][2]=-1.526470588235294;
					wbparms.ccintorgb[3][3]=2.696078431372549;
					wbparms.ccintorgb[3][4]=0.0;
					wbparms.saturation=100;
					break;
				case 7:
					wbparms.vidimage.cs.mode	=1;
					//	falls through
				case 6:
					wbparms.vidimage.cs.order	=1;
					wbparms.vidimage.wb.mode	=3;
					wbparms.vidimage.wb.brightreference	[0][0]=5230;
					wbparms.vidimage.wb.brightreference	[0][1]=3928;
					wbparms.vidimage.wb.brightreference	[0][2]=2359;
					wbparms.vidimage.wb.brighttarget	[0][0]=4123;
					wbparms.vidimage.wb.brighttarget	[0][1]=4155;
					wbparms.vidimage.wb.brighttarget	[0][2]=4091;
					wbparms.vidimage.wb.darkreference	[0][0]=0;
					wbparms.vidimage.wb.darkreference	[0][1]=0;
					wbparms.vidimage.wb.darkreference	[0][2]=0;
					wbparms.vidimage.wb.gamma			[0][0]=1000;
					wbparms.ccintorgb[1][1]=0.984423076923077;
					wbparms.ccintorgb[1][2]=0.4807692307692308;
					wbparms.ccintorgb[1][3]=-0.49884615384615383;
					wbparms.ccintorgb[1][4]=0.0;
					wbparms.ccintorgb[2][1]=-0.9238461538461539;
					wbparms.ccintorgb[2][2]=2.983076923076923;
					wbparms.ccintorgb[2][3]=-1.031923076923077;
					wbparms.ccintorgb[2][4]=0.0;
					wbparms.ccintorgb[3][1]=-0.20288461538461539;
					wbparms.ccintorgb[3][2]=-2.7275;
					wbparms.ccintorgb[3][3]=3.8778846153846156;
					wbparms.ccintorgb[3][4]=0.0;
					wbparms.saturation=100;
					break;
				// Any other combination gets an identity matrix, gamma 1000 and no references or
				// targets of its own.
				default	:
					wbparms.vidimage.cs.mode	=0;
					wbparms.vidimage.cs.order	=1;
					wbparms.vidimage.wb.mode	=3;
					wbparms.vidimage.wb.gamma			[0][0]=1000;
					wbparms.saturation=100;
					setIdentity(wbparms.ccintorgb);
					break;
				}
			// Every branch above sets wb.mode to 3, so the matrix is copied into csintorgb for
			// each index that reaches here.
			if	(wbparms.vidimage.wb.mode!=0)
				LinearAlgebra.copy(wbparms.ccintorgb,wbparms.csintorgb);
			//	every channel takes the first gamma; the other rows copy the references and targets of row 0
			for	(int cc=0;cc<2;cc++)
				{
				wbparms.vidimage.wb.gamma				[cc][0]=
				wbparms.vidimage.wb.gamma				[cc][1]=
				wbparms.vidimage.wb.gamma				[cc][2]=
				wbparms.vidimage.wb.gamma				[0 ][0];
				wbparms.vidimage.wb.darkreference	[cc][0]=wbparms.vidimage.wb.darkreference	[0][0];
				wbparms.vidimage.wb.darkreference	[cc][1]=wbparms.vidimage.wb.darkreference	[0][1];
				wbparms.vidimage.wb.darkreference	[cc][2]=wbparms.vidimage.wb.darkreference	[0][2];
				wbparms.vidimage.wb.brighttarget	[cc][0]=wbparms.vidimage.wb.brighttarget	[0][0];
				wbparms.vidimage.wb.brighttarget	[cc][1]=wbparms.vidimage.wb.brighttarget	[0][1];
				wbparms.vidimage.wb.brighttarget	[cc][2]=wbparms.vidimage.wb.brighttarget	[0][2];
				wbparms.vidimage.wb.brightreference[cc][0]=wbparms.vidimage.wb.brightreference[0][0];
				wbparms.vidimage.wb.brightreference[cc][1]=wbparms.vidimage.wb.brightreference[0][1];
				wbparms.vidimage.wb.brightreference[cc][2]=wbparms.vidimage.wb.brightreference[0][2];
				}
			return(true);
		}
	}

	/**
	 * AGC panel for this camera; its run1 step moves the camera's gain and exposure toward the
	 * target statistic through the camera control panel.
	 */
	class	AGCPanel
			extends				PIXCIDXXAGCPanel
	{

		//	DATA
		protected	PIXCIDXXSiliconImaging6600Adjust	adjust;
		protected	SiliconImaging6600State				cam_state;
		protected	SiliconImaging6600Control				cam_ctrl;
		protected	PIXCIDXXSI6600AGCParms	    									parms;

		//	WIDGETS
		protected	MuiFlip							flp_parms;
		protected	MuiFlip							flp_btn;
		protected	MuiButton						btn_advanced;
		protected	MuiButton						btn_standard;
		protected	MuiGOnInput						gon_control;

		public	AGCPanel
		(
			PIXCIDXXSiliconImaging6600Adjust		adjust_,
			SiliconImaging6600State					camstate_,
			SiliconImaging6600Control					camctrl_,
			PIXCIDXXSI6600AGCParms						parms_
		)
		{
			// When no parms are given, a copy of the kept AGC parms is used.
			super
			(
				adjust_.pxlib,
				adjust_.imageobj,
				adjust_.imagevorker,
				camctrl_,
				(parms_!=null)
				?
				parms_
				:
				(PIXCIDXXSI6600AGCParms)PIXCIDXXSI6600AGCParms.getKeeperCopy()
			);
			adjust=adjust_;
			// parms refers to the object the superclass holds, so gon_control writes the same
			// control bits that run1 reads.
			parms=(PIXCIDXXSI6600AGCParms)super.parms;
			cam_state=camstate_;
			cam_ctrl=camctrl_;
		//	LOCALIZE
			MoiFrases	frases=new MoiFrases(this.getClass());
		//	WIDGETS
			this.gon_control=new	MuiGOnInput
			(
				this,
				new	RefIntVar(parms.control),
				true,
				131120
			);
				// Each item sets its own bit, GAIN or EXPOSURE, in parms.control; getMuiInput
				// right after the items brings parms.control in line with the widget.
				this.gon_control.addItem(frases,"AGC Adjusts Gain"	,"AGC Adjusts Gain"			,PIXCIDXXSI6600AGCParms.GAIN,PIXCIDXXSI6600AGCParms.GAIN,true);
				this.gon_control.addItem(frases,"AGC Adjusts Exp."	,"AGC Adjusts Exposure"		,PIXCIDXXSI6600AGCParms.EXPOSURE,PIXCIDXXSI6600AGCParms.EXPOSURE,true);
				this.gon_control.setTip(frases,"AGC will operate by adjusting the camera's gain."		,PIXCIDXXSI6600AGCParms.GAIN,PIXCIDXXSI6600AGCParms.GAIN)		;
				this.gon_control.setTip(frases,"AGC will operate by adjusting the camera's exposure."	,PIXCIDXXSI6600AGCParms.EXPOSURE,PIXCIDXXSI6600AGCParms.EXPOSURE)	;
				this.getMuiInput(null);
			btn_advanced=new MuiButton(this,frases,"Advanced >>","AGC Advanced"	,MuiStyle.intWidth,64);
			btn_standard=new MuiButton(this,frases,"<< Standard","AGC Standard"	,MuiStyle.intWidth,64);
			//	PANELS
			MuiPanel pan_advanced=new MuiPanel(new GridBagLayout());
				AwtX.gridBagAdd(pan_advanced,0,-1,2,1,GridBagConstraints.CENTER,(	lst_statistic));
				AwtX.gridBagAdd(pan_advanced,0,-1,2,1,GridBagConstraints.CENTER,(	ni_target));
				AwtX.gridBagAdd(pan_advanced,0,-1,2,1,GridBagConstraints.CENTER,(	lst_hysteresis));
				AwtX.gridBagAdd(pan_advanced,0,-1,2,1,GridBagConstraints.CENTER,(	lst_aoisample));
				AwtX.gridBagAdd(pan_advanced,0,-1,2,1,GridBagConstraints.CENTER,(	ni_accelerator));
				AwtX.gridBagAdd(pan_advanced,0,-1,2,1,GridBagConstraints.CENTER,(	ni_updatetime));
				AwtX.gridBagAdd(pan_advanced,0,-1,2,1,GridBagConstraints.CENTER,(	ni_updatefield));
				AwtX.gridBagAdd(pan_advanced,0,-1,2,1,GridBagConstraints.CENTER,(	lst_ignorewhite));
				AwtX.gridBagAdd(pan_advanced,0,-1,2,1,GridBagConstraints.CENTER,(	ni_whitetint));
				AwtX.gridBagAdd(pan_advanced,1,-1,1,1,GridBagConstraints.CENTER,(on_showlaststat));
				AwtX.gridBagAdd(pan_advanced,0,-1,1,1,GridBagConstraints.CENTER,(	ni_laststat));
			MuiBoxN pan_top=new MuiBoxN(frases,"",new GridBagLayout(),3473408);
				AwtX.gridBagAdd(pan_top,0,-1,1,1,GridBagConstraints.CENTER,on_mode,MuiStyle.getScaledVerticalInsets(0,75));
			MuiBoxN pan_basic=new MuiBoxN(frases,"",new GridBagLayout(),3473408);
				AwtX.gridBagAdd(pan_basic,0,-1,1,1,GridBagConstraints.CENTER,GridBagConstraints.NONE,(lst_statistic2));
				AwtX.gridBagAdd(pan_basic,0,-1,1,1,GridBagConstraints.CENTER,GridBagConstraints.NONE,(ni_target2));
				AwtX.gridBagAdd(pan_basic,0,-1,1,1,GridBagConstraints.CENTER,this.gon_control,MuiStyle.getScaledVerticalInsets(50));
			//	BOX
			this				.flp_btn												=new MuiFlip();
			// flp_btn shows the button that switches to the other view, so it is always flipped
			// opposite to flp_parms.
			this								.flp_btn								.add("a",btn_advanced);
			this								.flp_btn								.add("s",btn_standard);
			this				.flp_parms												=new MuiFlip();
			this								.flp_parms								.add("s",pan_basic);
			this								.flp_parms								.add("a",new MuiScrollPanel(pan_advanced,0,3));
			//	LAYOUT
			swingSetLayout(new BorderLayout());
			swingAdd("North",pan_top);
			swingAdd("Center",flp_parms);
			swingAdd("South",new MuiBorderPanel(btn_aoi,null,null,null,flp_btn));
			setMuiDisable();
			// Hooks are set directly through the superclass because this class's own setHooks is
			// empty.
			super.setHooks();
		}

		public	void	showAndTell	(){super.setHooks();}
		//	hooks are set by showAndTell
		protected	void	setHooks			(){}

		public	void	dispose()
		{
			// Stores this panel's parms as the kept AGC parms before the superclass releases the
			// panel.
			PIXCIDXXSI6600AGCParms.setKeeper(parms);
			super.dispose();
		}
		protected	void	finalize() throws Throwable {super.finalize();}

		/**
		 * gon_control follows the panel's active flag; the null check covers calls made before it
		 * is built.
		 */
		public	void	setMuiDisable			()				{if(gon_control!=null)gon_control.setActive	(active	,0	);super.setMuiDisable			();}
		protected	void	getMuiInput			(Object id)		{if(gon_control!=null)parms.control	=(gon_control.getTheVar	().get());super.getMuiInput			(id);}

		/**
		 * The advanced and standard buttons swap both flips and return; turning AGC on is refused
		 * without an open or offline serial channel; other events go to the superclass with a null
		 * argument.
		 */
		public	void	muiAction	(Object id,Object obj,Object arg)
		{
		if	(id.equals(btn_advanced))
			{
		    flp_parms.setFlip("a");
		    flp_btn.setFlip("s");
			return;
			}
		if	(id.equals(btn_standard))
			{
		    flp_parms.setFlip("s");
		    flp_btn.setFlip("a");
			return;
			}
		if	(id.equals(on_mode))
			{
			//	AGC can only be turned on with an open serial channel
		    if(on_mode.getTheVar().get()==1 && !cam_ctrl.isChannelOpenOrOffline())
					{
					ErrLog.postError
					(
					this,
					Frase.format
					(
					mesgNeeds232,
					new	Frase(PIXCIDXXSiliconImaging6600Adjust.this.pan_camctrl.getRS232Parms().guiLabel())
					))
					;
					// The mode widget is reset to off, so the refused switch-on leaves no trace.
					on_mode.updateVar(0);
					return;
					}
	      	// The widget state is applied and the active states are refreshed so they match the
	      	// new mode.
	      	setOnOff(on_mode.getTheVar().get()==1,true);
	      	setMuiDisable();
			return;
			}
			super.muiAction(id,obj,null);
		}

		/**
		 * One AGC step: it does nothing when the error is within hysteresis. To darken, it lowers
		 * gain first, then exposure; to brighten, it raises exposure first, then gain, always
		 * clamped to the camera panel's min and max states.
		 */
		public	void	run1(double statistic,double target,double hysteresis,double accelerator)
		{
		// The camera only changes when the target is more than hysteresis from the measured level
		// statistic.
		if (Math.abs(target - statistic) > hysteresis)
			{
			  SiliconImaging6600State mincam_state =cam_ctrl.getMinState(cam_state);
			  SiliconImaging6600State maxcam_state =cam_ctrl.getMaxState(cam_state);
			  SiliconImaging6600State incamstate   =cam_ctrl.getAtomState(cam_state);
			  double gain = cam_state.gain;
			  double exposure = cam_state.exposure;
			  // The step multiplier doubles once per threshold passed. Example: accelerator 1 and
			  // an error of 0.3 pass all three, giving 8; with accelerator 0.4, max(1, 0.8) is 1,
			  // so the multiplier stays 1.
			  double direction = (target < statistic) ? -1.0 : 1.0;
			  //	larger errors take larger steps
			  if (Math.abs(target - statistic) > 0.0625)
			      direction *= Math.max(1.,2 * accelerator);
			  if (Math.abs(target - statistic) > 0.1250)
			      direction *= Math.max(1.,2 * accelerator);
			  if (Math.abs(target - statistic) > 0.2500)
			      direction *= Math.max(1.,2 * accelerator);
			  if (direction < 0) {
			      //	darken: lower the gain first, then the exposure
			      if ((parms.control & PIXCIDXXSI6600AGCParms.GAIN) != 0) {
			          // Gain moves down one step, clamped to the min and max states.
			          SiliconImaging6600State cur_state = cam_ctrl.getDecState(cam_state,1);
			          gain = Math.max(mincam_state.gain,Math.min(maxcam_state.gain,cur_state.gain));
			          }
			      // Exposure is lowered only when the gain did not change, for example because it
			      // is at its minimum or GAIN is not selected.
			      if (gain == cam_state.gain)
			          if ((parms.control & PIXCIDXXSI6600AGCParms.EXPOSURE) != 0)
			              {
			              // A nonzero expMult moves exposure by one atom whatever the error size.
			              if	(cam_state.expMult != 0)
			                  {
			                  exposure -= incamstate.exposure;
			                  }
			              else
			                  {
			                  // direction is negative here, so -direction is positive. Example:
			                  // exposure 40 with atom 0.1 and multiplier 2 gives max(0.1, 1.0)*2 =
			                  // 2, so exposure drops to 38 before clamping.
			                  exposure -= Math.max(incamstate.exposure,exposure*0.025)*-direction;
			                  }
			              exposure = Math.max(mincam_state.exposure,Math.min(maxcam_state.exposure,exposure));
			              }
			      }
			  else {
				      //	brighten: raise the exposure first, then the gain
				      if	((parms.control & PIXCIDXXSI6600AGCParms.EXPOSURE) != 0)
			              {
			              if	(cam_state.expMult != 0)
			                  {
			                  exposure += incamstate.exposure;
			                  }
			              else
			                  {
			                  // Example: exposure 40 with atom 0.1 and direction 8 gives max(0.1,
			                  // 1.0)*8 = 8, so exposure rises to 48 before clamping.
			                  exposure += Math.max(incamstate.exposure,exposure*0.025)*direction;
			                  }
			              exposure = Math.max(mincam_state.exposure,Math.min(maxcam_state.exposure,exposure));
			              }
		      	// Gain is raised only when exposure moved by less than one atom, for example
		      	// because it is at its maximum or EXPOSURE is not selected.
		      	if	(Math.abs(exposure - cam_state.exposure) < incamstate.exposure)
	  	              {
				      if ((parms.control & PIXCIDXXSI6600AGCParms.GAIN) != 0)
	                      {
	                      SiliconImaging6600State cur_state = cam_ctrl.getIncState(cam_state,1);
	                      gain = Math.max(mincam_state.gain,Math.min(maxcam_state.gain,cur_state.gain));
	                      }
			      }
			  }
			  // The camera is updated only when the gain changed, the exposure moved by at least
			  // one atom, or, with a nonzero expMult, the exposure changed at all.
			  if	(
			  (Math.abs(gain		- cam_state.gain)		>0)
			  ||	(Math.abs(exposure	- cam_state.exposure)	>= incamstate.exposure)
			  ||	(
			  	  cam_state.expMult != 0
				&&
			      (exposure != cam_state.exposure)
			  	  )
			  )
			    {
			  	cam_state.gain		=	gain;
			  	cam_state.exposure	=	exposure;
			    cam_ctrl.setCameraState(cam_state,102);
			    }
			}
		}
	}
}
