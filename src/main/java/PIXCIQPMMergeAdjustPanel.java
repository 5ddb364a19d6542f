/*
 * Builds the control panel for quad pixel merge: a merge-order list of quadrant assignments,
 * per-buffer snap and live buttons, an unlive button, two style buttons and, when hasOn is true,
 * an on/off toggle. muiAction first copies widget values into the shared parms object through
 * getMuiInput, then passes the change to the merge image object, to its dialog or to the video
 * control of xciv. The panel watches xcio, and destructs the merge image when an event carries
 * flag 0x100. When parms.windowStyle is 50, it refreshes its buttons from the video control or
 * from control-state bits carried in viewer events.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIQPMMergeAdjustPanel
	extends MuiPanel
	implements MuiInputee,
			ImageVatcherVideo
{

	PIXCIQPMMergeImageViewer mrgiv;

	PIXCIQPMMergeImageObj mrgio;

	VideoImageObj xcio;
	ImageVorkerVideo xciv;

	/**
	 * Index 0..3 is the buffer number passed to the video control; the button label is index+1.
	 */
	MuiButton[] btn_snap = new MuiButton[4];
	MuiButton[] btn_live = new MuiButton[4];
	MuiButton btn_unlive;

	MuiButton btn_style1;
	MuiButton btn_style2;

	MuiListInput lst_order;

	PIXCIImageQPMMergeParms parms;

	/**
	 * Null when built with hasOn false; every use checks for null, and in that case merging counts
	 * as always on.
	 */
	MuiOnBtnInput on_on;


	public PIXCIQPMMergeAdjustPanel (MuiInputee muiinputeeviewer,
							PIXCIQPMMergeImageObj mrgio,
							PIXCIQPMMergeImageViewer mrgiv,
							VideoImageObj xcio,
							ImageVorkerVideo xciv,
							PIXCIImageQPMMergeParms parms,
							boolean hasOn)
	{
		super ();
		int num;

		this.xcio = xcio;
		this.xciv = xciv;

		this.mrgiv = mrgiv;
		this.mrgio = mrgio;

		this.parms = parms;

		MoiFrases frases = new MoiFrases (getClass());

		mrgio.getImageData ();
		mrgio.getImdim ();

		// Bound to a new variable holding parms.order, so the list starts on the current order;
		// each item's value packs the four quadrant buffers as decimal digits.
		lst_order = new MuiListInput (this, new RefIntVar(parms.order), frases,
											"Merge Mode", MuiStyle.intWidth, true, 32);
		// list every assignment of the four buffers to the four quadrants
		for (int ul = 1; ul <= 4; ul++)
		{
			for (int ur = 1; ur <= 4; ur++)
			{
				for (int ll = 1; ll <= 4; ll++)
				{
					for (int lr = 1; lr <= 4; lr++)
					{
						// Keeps only the orders where all four quadrants differ, so the list holds
						// 24 items; for example UL=2 UR=1 LL=4 LR=3 gives value 2143.
						if (ul != ur && ul != ll && ul != lr && ur != ll && ur != lr && ll != lr)
							lst_order.addItem (frases, "UL=" + ul + " UR=" + ur + " LL=" + ll + " LR=" + lr,
								ul * 1000 + ur * 100 + ll * 10 + lr);
					}
				}
			}
		}
		lst_order.fixVar ();

		for (num = 1; num <= 4; num++)
		{
			btn_snap[num-1] = new MuiButton (this, frases, "Snap " + num);
			btn_live[num-1] = new MuiButton (this, frases, "Live " + num);
		}
		btn_unlive = new MuiButton (this, frases, "UnLive");

		btn_style1 = new MuiButton (this, frases, "Single Image Viewer Style");
		btn_style2 = new MuiButton (this, frases, "Dual Image Viewer Style");

		if (hasOn)
			on_on = new MuiOnBtnInput (this, new RefIntVar(parms.on),
					-1, 1, frases, "Merge On", null, true, true, 0);

		// Loads the initial widget values into parms before setDisable reads parms.on.
		getMuiInput ();
		setDisable ();

		// setup the layout of widget in this container

		MuiBoxN box_capture = new MuiBoxN (frases, "Capture", new GridBagLayout ());
		if (hasOn)
			AwtX.gridBagAdd (box_capture, 0,-1, 4,1, GridBagConstraints.EAST,
											GridBagConstraints.HORIZONTAL, on_on);
		AwtX.gridBagAdd (box_capture, 0,-1, 2,1, GridBagConstraints.WEST,
										GridBagConstraints.HORIZONTAL, btn_snap[0], MuiStyle.getScaledVerticalInsets ());
		AwtX.gridBagAdd (box_capture, 0,-1, 2,1, GridBagConstraints.WEST,
										GridBagConstraints.HORIZONTAL, btn_snap[1]);
		AwtX.gridBagAdd (box_capture, 0,-1, 2,1, GridBagConstraints.WEST,
										GridBagConstraints.HORIZONTAL, btn_snap[2]);
		AwtX.gridBagAdd (box_capture, 0,-1, 2,1, GridBagConstraints.WEST,
										GridBagConstraints.HORIZONTAL, btn_snap[3]);
		AwtX.gridBagAdd (box_capture, 2,-1, 2,1, GridBagConstraints.EAST,
										GridBagConstraints.HORIZONTAL, btn_live[0], MuiStyle.getScaledVerticalInsets ());
		AwtX.gridBagAdd (box_capture, 2,-1, 2,1, GridBagConstraints.EAST,
										GridBagConstraints.HORIZONTAL, btn_live[1]);
		AwtX.gridBagAdd (box_capture, 2,-1, 2,1, GridBagConstraints.EAST,
										GridBagConstraints.HORIZONTAL, btn_live[2]);
		AwtX.gridBagAdd (box_capture, 2,-1, 2,1, GridBagConstraints.EAST,
										GridBagConstraints.HORIZONTAL, btn_live[3]);
		AwtX.gridBagAdd (box_capture, 0,-1, 4,1, GridBagConstraints.EAST,
										GridBagConstraints.HORIZONTAL, btn_unlive);
		AwtX.gridBagAdd (box_capture, 0,-1, 4,1, GridBagConstraints.EAST,
										GridBagConstraints.HORIZONTAL, lst_order, MuiStyle.getScaledVerticalInsets ());

		MuiBoxN box_style = new MuiBoxN (frases, "Style", new GridBagLayout ());
		AwtX.gridBagAdd (box_style, 0,-1, 1,1, GridBagConstraints.EAST,
							GridBagConstraints.HORIZONTAL, btn_style1);
		AwtX.gridBagAdd (box_style, 0,-1, 1,1, GridBagConstraints.EAST,
							GridBagConstraints.HORIZONTAL, btn_style2);

		MuiCard card = new MuiCard();
		card.addCard (frases, "Capture", box_capture);
		card.addCard (frases, "Style", box_style);

		swingSetLayout (new BorderLayout ());
		swingAdd (BorderLayout.CENTER, card);

		// The constructor registers this watcher and dispose removes it; the refresh below then
		// syncs the buttons with the current video state.
		xcio.addVatcher (this);

		videoControlStateChanged ();
	}

	public void dispose ()
	{
		if (xcio != null)
			xcio.removeVatcher (this);

		super.dispose ();
	}

	void getMuiInput ()
	{
		parms.order = lst_order.getTheVar ().get ();
		if (on_on != null)
			parms.on = on_on.getTheVar ().get ();
	}

	void setMuiInput ()
	{
		if (on_on != null)
			on_on.setVar (new RefIntVar (parms.on));
	}

	// disable/enable system components
	void setDisable ()
	{
		boolean state;

		// Merge settings are editable when there is no toggle or the toggle is on.
		state = on_on == null  ||  parms.on != 0;

		lst_order.setActive (state, 0);

		// Each style button is enabled only while the other style is in effect, so the button for
		// the current style is greyed out.
		btn_style1.setActive (parms.windowStyle == 50, 0);
		btn_style2.setActive (parms.windowStyle == 49, 0);
	}


	public void muiAction (Object source, Object arg1, Object arg2)
	{
		// Any input widget refreshes parms first, so the branches below see the new order or on
		// value.
		if (source instanceof MuiInput)
		{
			getMuiInput ();
		}

		if (source.equals (on_on))
		{
			// Turning the toggle off releases the dialog's image and video-control tokens, and
			// turning it on takes them again; the button refresh follows because the enabled state
			// depends on parms.on.
			if (parms.on == 0)
				mrgio.mrgdlg.disconnect ();
			else
				mrgio.mrgdlg.reconnect ();

			videoControlStateChanged ();
			setDisable ();
			return;
		}

		if (source.equals (btn_style1))
		{
			mrgio.mrgdlg.setNewStyle (49);
			return;
		}
		if (source.equals (btn_style2))
		{
			mrgio.mrgdlg.setNewStyle (50);
			return;
		}

		if (source.equals (lst_order))
		{
			// mrgio reads the new order from the parms object it shares with this panel.
			setDisable ();
			mrgio.updateFromParms ();
		}

		if (source instanceof MuiButton)
		{
			int num;

			ImageVorkerVideoControl xcivc = xciv.getVideoControl ();

			// The loop index is 0-based, so "Snap 1" snaps into buffer 0.
			for (num = 0;  num < 4;  num++)
			{
				if (source.equals (btn_snap[num]))
				{
					xcivc.goSnapBuf (true, num);
					return;
				}
				else if (source.equals (btn_live[num]))
				{
					// Highlights only the chosen live button and resets the other three.
					xcivc.goLiveBuf (false, num);
					btn_live[num].setForeground (MuiStyle.activityhighlightColor);
					for (int not = 0;  not < 4;  not++)
					{
						if (not != num)
							btn_live[not].setForeground (MuiStyle.foreColor);
					}
					return;
				}
			}
			if (source.equals (btn_unlive))
			{
				xcivc.goUnLive (false);
				for (num = 0;  num < 4;  num++)
					btn_live[num].setForeground (MuiStyle.foreColor);
				return;
			}
		}
	}


/*************************************************************************************
**	implement ImageVatcher interface
*************************************************************************************/

	public void eventFromImageObj (ImageObj imgobj, ImageObjEvent info, int from)
	{
		if ((info.flags & 0x100) != 0)
		{
			if (mrgio != null)
				mrgio.destruct ();
			return;
		}
	}

	public void eventFromImageViewer (ImageObj imgobj, ImageVorker imgwndo, ImageObjEvent info, int from)
	{
		// Only in style 50: an event with flag 0x400 carries the control state as bits, unpacked
		// here in the same parameter order as the no-argument refresh. The dialog's VideoControl
		// sends event code 1024, which equals 0x400.
		if (parms.windowStyle == 50
		  &&  (info.flags & 0x400) != 0)
		{
			videoControlStateChanged ((info.controlstate & 1) != 0,
										(info.controlstate & 2) != 0,
										(info.controlstate & 4) != 0,
										(info.controlstate & 0x100) != 0,
										(info.controlstate & 0x200) != 0,
										(info.controlstate & 0x400) != 0,
										(info.controlstate & 0x10) != 0,
										(info.controlstate & 0x20) != 0);
		}
	}


	//////////////////////////////////////////////////////////////////////////
    //////////////////////  MAIN VIDEO-CONTROL UPDATE   ////////////////////////
    //////////////////////////////////////////////////////////////////////////

    private void videoControlStateChanged ()
    {
		ImageVorkerVideoControl videoControl = xciv.getVideoControl ();

		// paranoia
		if (videoControl == null)
			return;

		// In style 49 this does nothing, because the dialog's VideoControl calls the
		// eight-argument version directly.
		if (parms.windowStyle == 50)
			videoControlStateChanged (
				videoControl.areSnapButtonsActive (),
				videoControl.areLiveButtonsActive (),
				videoControl.areBufferButtonsActive (),
				videoControl.isCapturing (),
				videoControl.isCaptureQueued (),
				videoControl.isLive (),
				videoControl.areSnapModesSupported (),
				videoControl.areLiveModesSupported ());
    }

	/**
	 * Applies one video-control state to the buttons; capturing, capturequeued, bufb, snapmodes
	 * and livemodes are accepted but not read.
	 */
	void videoControlStateChanged (boolean snapb, boolean liveb, boolean bufb,
									boolean capturing, boolean capturequeued, boolean live,
									boolean snapmodes, boolean livemodes)
	{
		boolean isinfoenabled = on_on == null  ||  parms.on != 0;
		int num;

		// Snap and live stay disabled while merge is off, whatever the video control reports.
		snapb = isinfoenabled && snapb;
		liveb = isinfoenabled && liveb;

		for (num = 0;  num < 4;  num++)
		{
			btn_snap[num].setActive (snapb, 0);
			btn_live[num].setActive (liveb, 0);
			if (parms.windowStyle == 50)
			{
				// For example, when buffer 2 is live, "Live 3" is highlighted and the rest use the
				// normal colour.
				if (liveb && live && xciv.getCurrentBuffer () == num)
					btn_live[num].setForeground (MuiStyle.activityhighlightColor);
				else
					btn_live[num].setForeground (MuiStyle.foreColor);
			}
		}
		btn_unlive.setActive (liveb && live, 0);
	}
}
