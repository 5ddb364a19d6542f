/*
 * Builds a two-tab panel, Capture and Options, that edits a merge parameter object shared with the
 * merge image object and its dialog, and drives snap, live and unlive on a PIXCI viewer. Every
 * control reports through muiAction. Input values are first copied into parms by getMuiInput, and
 * then the merge dialog or object is told to act through disconnect, reconnect, setNewStyle or
 * updateFromParms. Button enabling is recomputed from parms and from the viewer's video-control
 * state, which arrives as 0x400 events because the panel watches xcio. dispose() removes that
 * watcher.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
*	Panel to adjust PIXCI images multi-exposure
*	merge parameters.
**/

class PIXCIHitKPF100PZMergeAdjustPanel
		extends MuiPanel
		implements MuiInputee, ImageVatcherVideo
	{
	PIXCIHitKPF100PZMergeImageViewer
				mrgiv;
	PIXCIHitKPF100PZMergeImageObj	mrgio;
	VideoImageObj			xcio;
	ImageVorkerVideo		xciv;
	MuiButton			btn_snap;
	MuiButton			btn_live;
	MuiButton			btn_unlive;
	MuiButton			btn_style1;
	MuiButton			btn_style2;
	MuiListInput			lst_order;
	PIXCIImageQPMMergeParms		parms;
	MuiOnBtnInput			on_on;

/**
*	Constructs panel.
*
*	@param	inputee		MuiInputee
*	@param	xcio		PIXCI image object.
*	@param	xciv		PIXCI image object viewer.
*	@param	parms		parameters.
**/
	public PIXCIHitKPF100PZMergeAdjustPanel(
			MuiInputee inputee,
			PIXCIHitKPF100PZMergeImageObj	mrgio,
			PIXCIHitKPF100PZMergeImageViewer
							mrgiv,
			VideoImageObj			xcio,
			ImageVorkerVideo		xciv,
			PIXCIImageQPMMergeParms		parms,
			boolean				hasMergeOn)
		{
		this.xcio		= xcio;
		this.xciv		= xciv;
		this.mrgiv		= mrgiv;
		this.mrgio		= mrgio;
		this.parms		= parms;
		// Both calls are made for their effect alone; their return values are unused.
		mrgio.getImageData();
		mrgio.getImdim();
		MoiFrases frases = new MoiFrases(getClass());

		lst_order	= new MuiListInput(this,
					new RefIntVar(parms.order),
					frases,
					"Merge Mode",
					MuiStyle.intWidth,
					true,
					32);

		// The four nested loops enumerate the 24 permutations of 1..4 over the four quadrants, and
		// each is stored as decimal digits UL UR LL LR. For example, UL=2 UR=1 LL=4 LR=3 is stored
		// as 2143.
		for (int  ul = 1;  ul <= 4;  ul++)
		for (int  ur = 1;  ur <= 4;  ur++)
		for (int  ll = 1;  ll <= 4;  ll++)
		for (int  lr = 1;  lr <= 4;  lr++)
			{
					// all must be different
			if ((ul == ur) ||
				(ul == ll) ||
				(ul == lr) ||
				(ur == ll) ||
				(ur == lr) ||
				(ll == lr))
			continue;
			lst_order.addItem(frases,
				new String(
				  "UL=" + ul + " UR=" + ur +
				  " LL=" + ll + " LR=" + lr),
						// add encoded order
				ul * 1000 + ur * 100 + ll * 10 + lr);
			}
	lst_order.fixVar();

	btn_snap	= new MuiButton(
				this,
				frases,
				"Snap");
	btn_live	= new MuiButton(
				this,
				frases,
				"Live");
	btn_unlive	= new MuiButton(
				this,
				frases,
				"UnLive");

	btn_style1		= new MuiButton(
			this,
			frases, 
			"Single Image Viewer Style");
	btn_style2		= new MuiButton(
			this,
			frases, 
			"Dual Image Viewer Style");
	// on_on exists only when hasMergeOn is true; elsewhere a null on_on makes the merge count as
	// always active.
	if (hasMergeOn)
		{
		on_on = new MuiOnBtnInput(this,
			new RefIntVar(parms.on),
			-1, 1, frases, "Merge On",
			null,
			true,
			true, 0);
		}
					// evaluate initial settings; handle
					// warnings
	getMuiInput();
					// set constraints
	setDisable();

	MuiBoxN  box2 = new MuiBoxN(frases,
			"Capture",
			new GridBagLayout());

	if (hasMergeOn)
		AwtX.gridBagAdd(box2,
			0, -1, 2,  1,
			GridBagConstraints.EAST, 
			GridBagConstraints.HORIZONTAL,
			on_on);
	AwtX.gridBagAdd(box2,
			0, -1, 1,  1, 
			0.0, 0.0,
			GridBagConstraints.EAST, 
			GridBagConstraints.HORIZONTAL,
			btn_snap, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(box2,
			1, -1, 1,  1, 
			0.0, 0.0,
			GridBagConstraints.EAST, 
			GridBagConstraints.HORIZONTAL,
			btn_live, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(box2,
			0, -1, 2,  1,
			GridBagConstraints.EAST, 
			GridBagConstraints.HORIZONTAL,
			btn_unlive);
	AwtX.gridBagAdd(box2,
			0, -1, 2,  1, 
			GridBagConstraints.EAST, 
			GridBagConstraints.HORIZONTAL,
			lst_order, MuiStyle.getScaledVerticalInsets());

	MuiBoxN box3 = new MuiBoxN(frases, 
					"Options", 
					new GridBagLayout()
				);

	AwtX.gridBagAdd(box3, 0, -1, 1,  1,
			GridBagConstraints.EAST, 
			GridBagConstraints.HORIZONTAL,
			btn_style1);
	AwtX.gridBagAdd(box3, 0, -1, 1,  1, 
			GridBagConstraints.EAST, 
			GridBagConstraints.HORIZONTAL,
			btn_style2);
	MuiCard card = new MuiCard();
	card.addCard(frases, "Capture", box2);
	card.addCard(frases, "Options", box3);

	this.swingSetLayout(new BorderLayout());
	this.swingAdd(BorderLayout.CENTER, card);
	// The panel registers before the initial sync, so the buttons start from the current control
	// state and then follow events.
	xcio.addVatcher(this);
	videoControlStateChanged();
	}	
/**
*	Disconnect itself.
**/
	public void dispose()
		{
		if (xcio != null)
			{
			xcio.removeVatcher(this);
			}
		super.dispose();
		}
/**
*	Gets MuiInput values.
**/
		void getMuiInput()
	{
	parms.order		= lst_order		.getTheVar().get();
	if (on_on != null)
		parms.on	= on_on		.getTheVar().get();
	}
/**
*	Sets MuiInput values.
**/
		void setMuiInput()
	{
	if (on_on != null)
		on_on		.setVar(new RefIntVar(parms.on));
	}
/**
*	Sets enable/disable of components.
**/
		void setDisable()
	{
	boolean	active;
	// The order list is usable only while merge is on, or when there is no on/off control.
	active	= on_on == null ||
				parms.on != 0;
	lst_order	.setActive(active, 0);

	// Each style button is active only under the other style. btn_style1 is enabled at windowStyle
	// 50 and sets 49, while btn_style2 is enabled at 49 and sets 50.
	btn_style1	.setActive((parms.windowStyle == 50), 0);
	btn_style2	.setActive((parms.windowStyle == 49), 0);
	}
/**
*	Responds to controls.
**/
	public void muiAction(Object muiobj, 
					Object action, Object extra)
		{
					// must be event from
					// muiinputs
		if (muiobj	instanceof MuiInput)
			getMuiInput();
		// When on_on is null, equals(null) is false, so the branch is never taken.
		if (muiobj.equals(on_on))
			{
			// Turning merge off disconnects the merge dialog, and turning it on reconnects it; the
			// buttons are then re-derived for the new state.
			if (parms.on	== 0)
				mrgio.mrgdlg.disconnect();
			else
				mrgio.mrgdlg.reconnect();
			videoControlStateChanged();
			setDisable();
			}
		else
		if (muiobj.equals(btn_style1))
			{
			mrgio.mrgdlg.setNewStyle(
					49);
			}
		else
		if (muiobj.equals(btn_style2))
			{
			mrgio.mrgdlg.setNewStyle(
					50);
			}
		else if (muiobj instanceof MuiListInput)
			{
			if (muiobj.equals(lst_order))
				{
				setDisable();
				mrgio.updateFromParms();
				}
			}
		else
		if (muiobj	instanceof MuiButton)
			{
			ImageVorkerVideoControl
				vcon	=
					xciv.getVideoControl();
			if (muiobj.equals(btn_live))
				{
				vcon.goLiveBuf(false, 0);
				}
			else
			if (muiobj.equals(btn_snap))
				{
				vcon.goSnapBuf(true, 0);
				}
			else
			if (muiobj.equals(btn_unlive))
				{
				vcon.goUnLive(false);
				}
			}
		}
/**
*	Response to image object events.
**/
	public void eventFromImageObj(ImageObj imageobj, 
				ImageObjEvent e, int level)
		{
		// Event flag 0x100 destructs the merge image object if one is present.
		if ((e.flags & 0x100)
					!= 0)
			{
			if (mrgio != null)
				mrgio		. destruct();
			}
		}
/**
*	Response to image viewer errors, events.
**/
	public void eventFromImageViewer(ImageObj imageobj,
					ImageVorker imagevorker, 
					ImageObjEvent e, int level)
		{
		if ((e.flags & 0x400)
					!= 0)
			{
			// Bits 0, 1, 2, 8, 9, 10, 4 and 5 of controlstate are unpacked, in that order, into
			// the eight flags taken by the overload.
			videoControlStateChanged(
				(e.controlstate & (1 << 0))	!= 0,
				(e.controlstate & (1 << 1))	!= 0,
				(e.controlstate & (1 << 2))	!= 0,
				(e.controlstate & (1 << 8))	!= 0,
				(e.controlstate & (1 << 9))	!= 0,
				(e.controlstate & (1 << 10))	!= 0,
				(e.controlstate & (1 << 4))	!= 0,
				(e.controlstate & (1 << 5))	!= 0);
			}
		}
/**
*	Response to image viewer errors, events.
**/
	void videoControlStateChanged()
		{
		ImageVorkerVideoControl
				vcon		= xciv.
						getVideoControl();
		// Without a video control the buttons keep their current state.
		if (vcon == null)
			return;
		videoControlStateChanged(
				vcon.areSnapButtonsActive(),
				vcon.areLiveButtonsActive(),
				vcon.areBufferButtonsActive(),
				vcon.isCapturing(),
				vcon.isCaptureQueued(),
				vcon.isLive(),
				vcon.areSnapModesSupported(),
				vcon.areLiveModesSupported());
		}
/**
*	Response to image viewer errors, events.
**/
	void videoControlStateChanged(
				boolean 	snapbs_active,
				boolean 	livebs_active,
				boolean 	buffbs_active,
				boolean 	iscapturing,
				boolean 	iscapturingqueued,
				boolean 	islive,
				boolean 	allows_snapmodes_sws,
				boolean		allows_livemodes_sws )
		{
		boolean snapbs_active_sws = snapbs_active;
		boolean livebs_active_sws = livebs_active;
		boolean buffbs_active_sws = buffbs_active;
		boolean	active;
		// Live, unlive and snap all require merge to be on, or no on/off control. Live also needs
		// the live buttons active, and either the viewer not live or a current buffer other than
		// 0. Unlive needs the viewer live. Snap needs the snap buttons active.
		active	= (on_on == null ||
				parms.on	!= 0) &&
			livebs_active_sws;
		btn_live	.setActive(
					active && (!islive
				|| xciv.getCurrentBuffer() != 0)
			, 0);
		btn_unlive	.setActive(
			active && islive,
			0);
		btn_snap	.setActive(
			(on_on == null ||
				parms.on	!= 0)
			&& snapbs_active_sws
			, 0);
		}
	}
