import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

/** Houses some know-how on how to change i-cis CMOS camera settings. */

class CMOSIcisControl extends CameraControlRS232
	{

	/* GUI components */

	MuiTextInput txt_id;                       // camera identification
	MuiNumInput ni_temp;                       // temperature
	MuiListInput lst_gain;                     // video gain
	MuiListInput lst_expSource;                // exposure source
	MuiListInput lst_expChannels;              // exposure channels
	MuiListInput lst_trigSource;               // trigger source
	MuiNumInput  ni_offset;                    // offset (millivolts)
	MuiNumInput[] ni_exposure = new MuiNumInput[4]; // exposure time (1-4 channels) (milliseconds)
	MuiNumInput ni_exposuregang;               // exposure time (all channels) (milliseconds)
	MuiNumInput ni_linerate;                   // line rate (Hz)
	MuiNumInput ni_lineperiod;                 // line period

	MuiCard card;
	MuiPanel panrate;                          // line-rate panel (has two n.i.'s)

	/* other stuff */

	String cameraModel;                        // Type of CMOS i-cis camera

	final double EXPRESET =   0.00325;         // preset exposure reduction (milliseconds)
	final double EXPMIN   =   0.040;           // minimum exposure time (milliseconds)
	final double EXPMAX   =  10;               // maximum exposure time (milliseconds)
	final double RATEMIN  = 100;               // minimum line rate (Hz)
	final double RATEMAX  = 18000;             // maximum line rate (Hz)

	/**
	*  Constructs a new CMOS Icis camera control panel.
	*
	*  @param host         host
	*  @param hostState    initial camera state
	*  @param parms        port parms
	*  @param logPath      passed on to the base class
	*  @param idString     camera model name
	*  @param scon         serial control
	*  @param flags     option flags
	*/
	
	public CMOSIcisControl (MuiInputee host, CMOSIcisState hostState, SerialControlParms parms,
						String logPath, String idString, SerialControl scon, int flags)
	{
		super (host, hostState, logPath, parms, 14527, "", scon);

		cameraModel = idString;
		parms.baud   = 9600;
		parms.bits   = 8;
		parms.parity = 110;
		parms.stopbits = 10;
		parms.flow = 0;

		pck_rs232parm.setParms (parms);

		MoiFrases frz = new MoiFrases (getClass());
		final String idtipstring  = "Identification, as reported by the camera.";
		final String statustipstring = "Status, as reported by the camera.";
		final String checktipstring = "See the CMOS i-cis camera's manual for more information.";
		final String settingstip  = "Adjustment of the camera's operating mode.";

		/* information */

		txt_id = new MuiTextInput (this, frz, "Scanner ID",
						new RefStringVar (hostState.id), MuiStyle.intWidth, false, 3);
		txt_id.setTip (frz, idtipstring + "  " + checktipstring);

		ni_temp = new MuiNumInput (this, frz, "Temperature",
						null,
						new RefDblVar (hostState.temp),
						null,
						new MoiStrDblTemp (1, MuiStyle.intWidth, 1),
						null,
						MuiStyle.intWidth, false, 3);
						
		ni_temp.setTip(frz, statustipstring + "  " + checktipstring);
		
		/* gain and offset */

		ni_offset = new MuiNumInput (this, frz, "Offset",
						null,
						new RefIntVar (hostState.offset),
						new MoiConstraintLong (-260L, 260L),
						new MoiStrLong (10),
						new MoiIncDecLong (1L),
						MuiStyle.intWidth,
						-732889088);
		ni_offset.            setUnits (frz, "mV");
		ni_offset.              setTip (frz, settingstip + "  " + checktipstring);

		lst_gain = new MuiListInput (this, new RefIntVar (hostState.gain), frz, "Gain", MuiStyle.intWidth, true, 0);
		lst_gain.     addItem (frz, "\u00d71", 1);        // times 1  ( \u00d7 is times sign)
		lst_gain.     addItem (frz, "\u00d72", 2);        // times 2
		lst_gain.     addItem (frz, "\u00d74", 4);        // times 4
		lst_gain.     addItem (frz, "\u00d78", 8);        // times 8
		lst_gain.       fixVar();
		lst_gain.     setTip (frz, settingstip + "  " + checktipstring);

		lst_expSource = new MuiListInput (this, new RefIntVar (hostState.expSource), frz, "Exposure Source",
											 MuiStyle.intWidth, true, 0);
		lst_expSource.      addItem (frz, "Internal", 105);	// internal exposure
		lst_expSource.      addItem (frz, "External", 101);	// external exposure
		lst_expSource.        fixVar();
		lst_expSource.      setTip (frz, settingstip + "  " + checktipstring);

		lst_trigSource = new MuiListInput (this, new RefIntVar (hostState.trigSource), frz, "Trigger Source",
											 MuiStyle.intWidth, true, 0);
		lst_trigSource.     addItem (frz, "Internal", 105);	// internal trigger
		lst_trigSource.     addItem (frz, "External", 101);	// external trigger
		lst_trigSource.       fixVar();
		lst_trigSource.     setTip (frz, settingstip + "  " + checktipstring);


		/* exposure */

		lst_expChannels = new MuiListInput (this, new RefIntVar (hostState.expChannels), frz, "Exposure Channels",
											 MuiStyle.intWidth, true, 0);
		lst_expChannels.    addItem (frz, "1 Channel",  1);	// 1 channel
		lst_expChannels.    addItem (frz, "2 Channels", 2);	// 2 channels
		lst_expChannels.    addItem (frz, "3 Channels", 3);	// 3 channels
		lst_expChannels.    addItem (frz, "4 Channels", 4);	// 4 channels
		lst_expChannels.      fixVar();
		lst_expChannels.    setTip (frz, settingstip + "  " + checktipstring);

		for (int ie = 0; ie < 4; ie++)
			{
			ni_exposure[ie] = new MuiNumInput (this, frz,
						"Exposure Chan." + (ie+1),
						null,
						new RefDblVar (hostState.exposure[ie]),
						new MoiConstraintDblTime (EXPMIN, EXPMAX, 'g'),
						new MoiStrDblTime (102, 3, MuiStyle.intWidth, 7, 1, 2),
						new MoiIncDecDbl(0.010),
						MuiStyle.intWidth,
						-732889088);
			ni_exposure[ie].setTip (frz, settingstip + "  " + checktipstring);
			}

		ni_exposuregang = new MuiNumInput (this, frz,
						"Exposure Gang",
						null,
						new RefDblVar (hostState.exposuregang),
						new MoiConstraintDblTime (EXPMIN, EXPMAX, 'g'),
						new MoiStrDblTime(102,3, MuiStyle.intWidth, 7, 1, 2),
						new MoiIncDecDbl(0.010),
						MuiStyle.intWidth,
						-732889088);
		ni_exposuregang.setTip (frz,settingstip + "  " + checktipstring);

		/* rate */

		ni_linerate = new MuiNumInput (this, frz, "Line Rate",
						null,
						new RefDblVar (hostState.linerate),
						new MoiConstraintDblTime (RATEMIN, RATEMAX),
						new MoiStrDblFreq (102,3, MuiStyle.intWidth, 131079,
							131072, 131072),
						new MoiIncDecDbl(1.0),
						MuiStyle.intWidth,
						-732889088);
		ni_linerate.    setTip (frz, settingstip + "  " + checktipstring);

		ni_lineperiod = new MuiNumInput (this, frz, "Integration Period",
						null,
						new RefDblVar (hostState.linerate),
						new MoiConstraintDblTime (RATEMIN, RATEMAX),
						new MoiStrDblFreq (102,3, MuiStyle.intWidth, 131184,
							16, 131072),
						new MoiIncDecDbl(0.010),
						MuiStyle.intWidth,
						-732889088);
		ni_lineperiod.  setTip (frz, settingstip + "  " + checktipstring);

		/* action buttons */

		btn_reset = new MuiButton (this, frz, "Reset Camera", MuiStyle.intWidth, 64);
		btn_reset.     setTip (frz, settingstip + "  " + checktipstring);

		/* setup muiconstraints */

		getMuiInput (hostState, null);

		/* Group the user-interface components together */

		MuiPanel pan2 = new MuiPanel (new GridBagLayout());
		AwtX.gridBagAdd (pan2, 0, -1, 1,1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd (pan2, 0, -1, 1,1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd (pan2, 0, -1, 1,1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd (pan2, 0, -1, 1,1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

		MuiPanel panGain = new MuiPanel (new GridBagLayout());
		AwtX.gridBagAdd (panGain, 0, -1, 2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, lst_gain);
		AwtX.gridBagAdd (panGain, 0, -1, 2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_offset, MuiStyle.getScaledVerticalInsets(100));
		AwtX.gridBagAdd (panGain, 0, -1, 2,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_offset.getScrollPot(), new Insets(0,0,0,0));

		MuiPanel panExp = new MuiPanel (new GridBagLayout());
		AwtX.gridBagAdd (panExp,  0, -1, 2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, lst_expChannels);
		AwtX.gridBagAdd (panExp,  0, -1, 2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure[0]);
		AwtX.gridBagAdd (panExp,  0, -1, 2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure[1]);
		AwtX.gridBagAdd (panExp,  0, -1, 2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure[2]);
		AwtX.gridBagAdd (panExp,  0, -1, 2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure[3]);
		AwtX.gridBagAdd (panExp,  0, -1, 2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposuregang);
		AwtX.gridBagAdd (panExp,  0, -1, 2,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposuregang.getScrollPot(), new Insets(0,0,0,0));

		panrate = new MuiPanel (new GridBagLayout());
		AwtX.gridBagAdd (panrate, 0, -1, 2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_lineperiod);
		AwtX.gridBagAdd (panrate, 0, -1, 2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_linerate);
		AwtX.gridBagAdd (panrate, 0, -1, 2,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_linerate.getScrollPot(), new Insets(0,0,0,0));

		MuiPanel panTime = new MuiPanel (new GridBagLayout());
		AwtX.gridBagAdd (panTime, 0, -1, 2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, lst_expSource);
		AwtX.gridBagAdd (panTime, 0, -1, 2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, lst_trigSource);

		MuiPanel panInfo = new MuiPanel (new GridBagLayout());
		AwtX.gridBagAdd (panInfo, 0, -1, 2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, txt_id);
		AwtX.gridBagAdd (panInfo, 0, -1, 2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_temp);

		card = new MuiCard (589824);

		card.addCard (frz, "Port",     "CamPort",   pan2,  "Communication");
		card.addCard (frz, "Gain",     "CamGain",   panGain,  "Gain & Offset");
		card.addCard (frz, "Exposure", "CamExp",    panExp,  "Exposure");
		card.addCard (frz, "Timing",   "CamTiming", panTime, "Timing & Trigger");
		card.addCard (frz, "Info",     "CamInfo",   panInfo, "Information");

		swingSetLayout (new BorderLayout());
		swingAdd ("North", card);
		swingAdd ("Center", new MuiBox1 (frz, "Rate", panrate, 3407872, 0.5));
		swingAdd ("South", new MuiBox1 (pan_status, 3407872));

		if ((flags & NOSHOWANDTELL) == 0)
			showAndTell();
		}

	/**  Define constraints, make this panel just like the display. */

	public void showAndTell()
		{
		setStateConstraints (null, state);
		setMuiDisable (state);
		rs232open (true);

		try	{
			if (isChannelOpenOrOffline() && card.getCurrentCardName().equals ("Port"))
				card.setCard ("Format");
			}
		catch (IllegalArgumentException suppressMsg) {}
		}


	/** Harvest current camera settings from the GUI, panel by panel,
	*   until the card runs out of components.
	*
	*  @param rs          value(s) will be dumped into here
	*  @param params      which parts of this state should we load?
	*/

	@Override
	protected void harvestCameraSettings (RefString rs, Object[] params)
		{
		snapSettings (rs, params, panrate);
		int ip = 1;
		for (; true; ip++)
			{
			try	{
				snapSettings (rs, params, card.getCardComponent (ip));
				}
			catch (IllegalArgumentException suppressMsg)
				{
				break;
				}
			}
		}

	/** Set constraints on the GUI controls. */

	@Override
	protected void setMuiConstraints (Object whoWhat, CameraState state)
		{
		CMOSIcisState cst = (CMOSIcisState) state;
		super.setMuiConstraints (whoWhat, cst);
		}

	/** Set constraints on parameter values.  Exposure times and the
	*   line rate limit each other; the checks are run twice so that
	*   all variables are self-consistent before we exit.
	*
	*  @param whoWhat  who changed?  (null if anybody might have)
	*  @param state    GUI state of controlled service 
	*/

	@Override
	protected void setStateConstraints (Object whoWhat, CameraState state)
		{
		CMOSIcisState cst = (CMOSIcisState) state;

		/* handle gang controls */

		if ((whoWhat == ni_exposuregang) && (whoWhat != null))
			{
			cst.exposuregang = DoubleX.setGangValuesAsMin (
					cst.exposuregang, cst.exposure, 0, cst.expChannels-1,
						EXPMIN, EXPMAX, true);
			}
		if (   (whoWhat == ni_exposure[0]) || (whoWhat == ni_exposure[1])
			|| (whoWhat == ni_exposure[2]) || (whoWhat == ni_exposure[3])
			|| (whoWhat == null))
			{
			cst.exposuregang = DoubleX.setGangValuesAsMin (
					cst.exposuregang, cst.exposure, 0, cst.expChannels-1,
						EXPMIN, EXPMAX, false);
			}

		/* second pass rechecks every value against the others */

		for (int irecurse=0; irecurse<2; irecurse++)
			{
			for (int i1 = 0; i1 < 4; i1++)
				{
				if (i1 >= cst.expChannels)
					cst.exposure[i1] = EXPMIN;

				if ((whoWhat==ni_exposure[i1]) || (whoWhat==null) || (irecurse>0))
					{
					if (cst.exposure[i1] > (1000.0 /cst.linerate - EXPRESET))
						cst.linerate = 1000.0 / (cst.exposure[i1] + EXPRESET);
					}
				if ((whoWhat==ni_exposuregang) || (whoWhat==null) || (irecurse>0))
					{
					if (cst.exposuregang > (1000.0 /cst.linerate - EXPRESET))
						cst.linerate = 1000.0 / (cst.exposuregang + EXPRESET);
					}
				if ((whoWhat==ni_linerate) || (whoWhat==ni_lineperiod) || (whoWhat==null) || (irecurse>0))
					{
					if (cst.exposure[i1] > (1000.0 /cst.linerate - EXPRESET))
						cst.exposure[i1] = (1000.0 /cst.linerate - EXPRESET);
					}
				}
			}
		cst.exposuregang = DoubleX.setGangValuesAsMin (
		cst.exposuregang, cst.exposure, 0, cst.expChannels-1,
			EXPMIN, EXPMAX, false);
			
		/* and apply inherited constraints */

		super.setStateConstraints (whoWhat, cst);
		}

	/** Enable and disable portions of the control panel, as before. */

	@Override
	protected void setMuiDisable (CameraState state)
		{
		CMOSIcisState cst = (CMOSIcisState) state;
		boolean isonline = isChannelOpenOrOffline();
		isChannelOpen();
		txt_id.        setActive (isonline, isonline ? 3 : 0);
		ni_temp.       setActive (isonline, isonline ? 3 : 0);
		ni_offset.     setActive (isonline, 0);
		lst_gain.      setActive (isonline, 0);
		lst_expSource.   setActive (isonline, 0);
		lst_expChannels.   setActive (isonline, 0);
		lst_trigSource.   setActive (isonline, 0);

		for (int i1 = 0; i1 < 4; i1++)
			ni_exposure[i1].setActive (isonline && (i1 < cst.expChannels), 0);
		ni_exposuregang.  setActive (isonline, 0);
		ni_linerate.      setActive (isonline, 0);
		ni_lineperiod.    setActive (isonline, 0);

		super.setMuiDisable (cst);
		}

	/**  Harvest new values from the displays.  See {@link #setMuiInput}
	*    (qv) for more information.
	*
	*  @param state     camera state to load values into
	*  @param source    control that changed (null for all)
	*/

	@Override
	protected void getMuiInput (CameraState state, Object source)
		{
		CMOSIcisState cst = (CMOSIcisState) state;
		cst.gain        = lst_gain.getTheVar().get();
		cst.expSource   = lst_expSource.getTheVar().get();
		cst.expChannels = lst_expChannels.getTheVar().get();
		cst.trigSource  = lst_trigSource.getTheVar().get();
		cst.offset      = ((RefInt) ni_offset.getTheVar()).get();
		cst.exposure[0] = ((RefDbl) ni_exposure[0].getTheVar()).get();
		cst.exposure[1] = ((RefDbl) ni_exposure[1].getTheVar()).get();
		cst.exposure[2] = ((RefDbl) ni_exposure[2].getTheVar()).get();
		cst.exposure[3] = ((RefDbl) ni_exposure[3].getTheVar()).get();
		cst.exposuregang  = ((RefDbl) ni_exposuregang.getTheVar()).get();
		if ((source == null) || (source == ni_linerate))
			cst.linerate      = ((RefDbl) ni_linerate.getTheVar()).get();
		if ((source == null) || (source == ni_lineperiod))
			cst.linerate      = ((RefDbl) ni_lineperiod.getTheVar()).get();
		if ((source == ni_linerate) || (source == ni_lineperiod))
			{
			ni_linerate.updateVar (cst.linerate);
			ni_lineperiod.updateVar (cst.linerate);
			}
		super.getMuiInput (cst, source);
		}

	/** Refresh the whole panel from the given state; don't change
	*   any values.
	*
	*  @param state states supposed to update; don't change values
	*/

	@Override
	protected void setMuiInput (CameraState state)
		{
		CMOSIcisState cst = (CMOSIcisState) state;
		txt_id.          updateVar (cst.id);
		ni_temp.         updateVar (cst.temp);
		ni_offset.       updateVar (cst.offset);
		lst_gain.        updateVar (cst.gain);
		lst_expSource.     updateVar (cst.expSource);
		lst_expChannels.     updateVar (cst.expChannels);
		lst_trigSource.     updateVar (cst.trigSource);
		ni_exposure[0].  updateVar (cst.exposure[0]);
		ni_exposure[1].  updateVar (cst.exposure[1]);
		ni_exposure[2].  updateVar (cst.exposure[2]);
		ni_exposure[3].  updateVar (cst.exposure[3]);
		ni_exposuregang.   updateVar (cst.exposuregang);
		ni_linerate.     updateVar (cst.linerate);
		ni_lineperiod.   updateVar (cst.linerate);   // yes, same as ni_linerate
		super.setMuiInput (cst);
		}

	/*-----------------------------------------------------------------------*/
	/*  Non-GUI operations with CMOS Icis camera service                     */
	/*-----------------------------------------------------------------------*/

	/** Set particular camera parameter values.
	*
	*  @param outs      Output stream to send characters needed
	*  @param state     New GUI settings for everything
	*  @param oldState  Old GUI settings, what's been set already
	*  @return result of the inherited upload
	*/

	@Override
	protected int camUploadState (OutputStream outs, CameraState state, CameraState oldState)
						throws SerialControlException
		{
		CMOSIcisState c = (CMOSIcisState) state;
		CMOSIcisState o  = (CMOSIcisState) oldState;

		if ((o == null) || (c.gain != o.gain))
			send (outs, "@GAN" + Integer.toString (c.gain) + ";");

		if ((o == null) || (c.offset != o.offset))
			{
			double ncounts = MathX.interpolateYtoX (c.offset, 0.0,256.0, -260.0,260.0);
			send (outs, "@OFS" + Integer.toString (IntX.round (ncounts)) + ";");
			}

		if ((o == null) || (c.expSource != o.expSource))
			{
			String v0 = ((c.expSource == 105) ?"0" :"1");   // internal or external
			send (outs, "@EXS" + v0 + ";");
			}

		if ((o == null) || (c.trigSource != o.trigSource))
			{
			String v0 = ((c.trigSource == 105) ?"0" :"1");   // internal or external
			send (outs, "@TRS" + v0 + ";");
			}

		if ((o == null) || (c.expChannels != o.expChannels))
			send (outs, "@EXC" + Integer.toString (c.expChannels) + ";");

		if ((o == null) || (c.expChannels != o.expChannels)
		  || (c.exposure[0] != o.exposure[0])||
		  (c.exposure[1] != o.exposure[1])||
		  (c.exposure[2] != o.exposure[2])||
		  (c.exposure[3] != o.exposure[3])||
		  (c.exposuregang  != o.exposuregang))
			{
			for (int ie1 = 0; ie1 < c.expChannels; ie1++)
				send (outs, "@EXP"+Integer.toString (ie1+1)+";"+Integer.toString (IntX.round (c.exposure[ie1] * 1000.0))+";");
			}

		if ((o == null) || (c.linerate != o.linerate))
			send (outs, "@TRR" + Integer.toString (IntX.round (c.linerate)) + ";");

		return super.camUploadState (outs, c, o);
		}

	/** Read current camera settings from the service. */

	@Override
	protected void camDownloadState (CameraState state)
			throws SerialControlException
		{
		CMOSIcisState cst = (CMOSIcisState) state;
		super.camDownloadState (cst);
		}

	/** Read identity information from the camera, display it. */

	@Override
	protected void camDownloadID (CameraState state)
			throws SerialControlException
		{
		CMOSIcisState cst = (CMOSIcisState) state;
		cst.id = "";
		cst.temp = 0;
		try	{
			cst.id   = queryS ("@CID?");
			cst.temp = queryN ("@TMP?");
			}
		catch (SerialControlException ignoredException) {}
		catch (NumberFormatException ignoredException) {}
		super.camDownloadID (cst);
		}

	/** Bring the camera into a known, working state.  This may involve
	*   resetting the camera, if it has forgotten everything.
	*
	* @param hard  restore echo mode?
	*/

	@Override
	protected void camReset (boolean hard) throws SerialControlException
		{
		/* flush the port with line ends and drop whatever was received */

		for (int ich=0; ich < 2; ich++)
			{
			rs232.xmt (StringX.getLowBytes ("\r\n"));
			logXmt ("\r\n");
			rs232.sleep (20);
			}
		rs232.sleep (100);
		rs232.rcvQueueRemoveAllElements();

		/* send default settings to camera; errors are ignored */

		if (!hard)
			{
			try {send (null, "@ECH0;"); } catch (SerialControlException ignoredException) {}
			try {send (null, "@NUM0;"); } catch (SerialControlException ignoredException) {}
			}
		try	{
			send (null, "@RST;");
			}
		catch (SerialControlException ignoredException) {}
		try {
			send (null, "@GAN" + Integer.toString (1) + ";");
			double ncounts = MathX.interpolateYtoX (0.0, 0.0,256.0, -260.0,260.0);
			send (null, "@OFS" + Integer.toString (IntX.round (ncounts)) + ";");
			send (null, "@CAL;");
			}
		catch (SerialControlException ignoredException) {}

		/* inherited housekeeping */

		super.camReset (hard);
		}

	/*________________________________________________________________________________________*/
	/*	INTERNAL UTILITY METHODS                                                              */
	/*----------------------------------------------------------------------------------------*/

	/** Common information query procedure. Issue a string command to
	*   camera that can be expected to return a string response.  Response
	*   is then normalized: a) removal of trailing bell character,
	*   b) removal of trailing NLCR or CRNL, c) removal of enclosing
	*   slashes if present.
	*
	*   @param strCmd   string command that will query info from camera
	*   @return string value returned by query
	*/

	private String queryS (String strCmd) throws SerialControlException
		{
		String s1 = send (null, strCmd);
		if (s1.endsWith ("\u0007"))        s1 = s1.substring (0, s1.length()-1);
		if (s1.endsWith ("\n\r"))          s1 = s1.substring (0, s1.length()-2);
		if (s1.endsWith ("\r\n"))          s1 = s1.substring (0, s1.length()-2);
		if (s1.startsWith("/")&&s1.endsWith("/")) s1=s1.substring(1, s1.length()-1);
		return s1;
		}

	/** Common information query procedure.  Issue a string command to
	*   camera that can be expected to return numeric response.
	*
	*   @param strCmd   string command that will query info from camera
	*   @return integer value returned by query
	*/

	private int queryN (String strCmd) throws SerialControlException, NumberFormatException
		{
		String s1 = queryS (strCmd);
		if (s1.indexOf("=") > 0)
			s1 = s1.substring (s1.indexOf("=")+1);
		return Integer.parseInt (s1);
		}

	/**  Send a command to the camera.  With an output stream, the command
	*    is only written to the stream; without one, it is sent over the
	*    RS232 port and the camera's response is read back.
	*
	*    @param outs  the output stream (null to talk to the port)
	*    @param strCmd  string command to send
	*    @return the camera's response, or "" when written to a stream
	*/

	private String send (OutputStream outs, String strCmd)
			throws SerialControlException
		{
		if (outs == null)
			{
			rs232.rcvPollAndQueue();
			rs232.rcvQueueRemoveAllElements();
			rs232.xmt (StringX.getLowBytes (strCmd + "\r\n"));
			logXmt (strCmd + "\r\n");

			/* read RS232 input until a bell, CRNL or NLCR arrives or the
			   timeout expires; poll finely at first, then more coarsely */

			long startTime = System.currentTimeMillis();
			while (startTime + state.timeout > System.currentTimeMillis())
				{
				rs232.rcvPollAndQueue();
				rs232.rcvMergeElements ();
				if ((rs232.rcvHasByte ((byte) 0x07))||(rs232.rcvHasCRNL())||(rs232.rcvHasNLCR()))
					break;
				rs232.sleep ((System.currentTimeMillis() - startTime < 100) ?10 :25);
				if (pan_status != null)
					pan_status.tickle();
				}

			rs232.rcvMergeElements();
			if (rs232.rcvQueueSize() == 0)
				throw new SerialControlException (-20, errorMessage (SerialControlException.mesgNoResponse, strCmd));

			byte[] rsp = rs232.rcvQueueElementAt (0);
			logRcv (rsp);
			rs232.rcvQueueRemoveElementAt (0);

			String s1 = new String (rsp);
			if (StringX.toNoSpace(s1.toUpperCase()).indexOf("COMMANDERROR") >= 0)
				{
				throw new SerialControlException(-6, errorMessage (SerialControlException.mesgNackError, strCmd, s1));
				}
			return s1;
			}
		else
			{
			/* write command string to the stream; no response is expected */

			try	{
				outs.write (StringX.getLowBytes (strCmd + "\r\n"));
				}
			catch (IOException e)
				{
				throw new SerialControlException (-22, errorMessage (SerialControlException.mesgIO, e.getMessage()));
				}
			return "";
			}
		}
		
	/*________________________________________________________________________________________*/
	/*	DOWNLOAD (AND UPLOAD) DATA STREAMS BETWEEN CAMERA AND HOST                            */
	/*----------------------------------------------------------------------------------------*/

	/** Upload data stream.  Not implemented.
	*
	*   @param newData data which would be sent to the camera
	*   @return always false
	*/

	@Override
	protected boolean camUploadDataStream (byte[] newData)
			throws SerialControlException
		{
		return false;		// this method is not implemented
		}

	/**	Parse camera settings from a downloaded data stream, one
	*    command per line, into the given state.
	*
	*   @param rrData   downloaded data
	*   @param state    camera state to load values into
	*   @return true
	*/

	@Override
	protected boolean camDownloadDataStream (byte[] rrData, CameraState state)
		 throws SerialControlException
		{
		/* split the data into lines */

		CMOSIcisState cst = (CMOSIcisState) state;
		StringTokenizer st = new StringTokenizer (new String (rrData), "\r\n", false);

		/* dissect each line by its command prefix */

		while (st.hasMoreTokens())
			{
			String s1 = st.nextToken().toUpperCase();
			try	{
				if (s1.startsWith("@GAN")) cst.gain = Integer.parseInt (StringX.removeChar (s1.substring (4), ';'));
				if (s1.startsWith("@OFS")) cst.offset = IntX.round (
									MathX.interpolateXtoY (Integer.parseInt (StringX.removeChar (s1.substring (4), ';')), 0.0,256.0, -260.0,260.0));
				if (s1.startsWith("@EXS")) cst.expSource = (Integer.parseInt (StringX.removeChar (s1.substring (4), ';'))==0) ?105 :101;
				if (s1.startsWith("@TRS")) cst.trigSource = (Integer.parseInt (StringX.removeChar (s1.substring (4), ';'))==0) ?105 :101;
				if (s1.startsWith("@EXC")) cst.expChannels = Integer.parseInt (StringX.removeChar (s1.substring (4), ';'));
				if (s1.startsWith("@EXP"))
									{
									int ich = Integer.parseInt (s1.substring(4,s1.indexOf(';')));
									int nus = Integer.parseInt (StringX.removeChar (s1.substring (s1.indexOf(';')+1), ';'));
									cst.exposure[ich -1] = nus / 1000.0;
									}
				if (s1.startsWith("@TRR")) cst.linerate = Integer.parseInt (StringX.removeChar (s1.substring (4), ';'));
				}
			catch (NumberFormatException e)
				 {
				throw new SerialControlException (
					-14, errorMessage (SerialControlException.mesgBadResponse, "fmt", s1));
				 }
			catch (IndexOutOfBoundsException e)
				 {
				throw new SerialControlException (
					-14, errorMessage (SerialControlException.mesgBadResponse, "fmt", s1));
				 }
			}
		cst.exposuregang  = DoubleX.setGangValuesAsMin (
			cst.exposuregang, cst.exposure, 0, cst.expChannels-1,
				EXPMIN, EXPMAX, false);
		return true;
		}

	/*----------------------------------------------------------------------------------*/
	/*  Basic settings for this camera                                                  */
	/*----------------------------------------------------------------------------------*/

	public void setState (CMOSIcisState newstate)
		{
		if (state.equals (newstate))
			return;

		newstate.copy (newstate, state);
		super.setCameraState (state);
		}

	public CMOSIcisState getState()
		{
		return (CMOSIcisState) state.clone();
		}

	/*----------------------------------------------------------------------------------*/
	}
