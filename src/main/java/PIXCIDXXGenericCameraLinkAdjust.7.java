class PIXCIDXXGenericCameraLinkAdjust
	extends XCAPCaptureAdjustPanel
	implements MuiInputee
{
	MuiStdBtn btn_std;
	MuiButton btn_driverassist;
	MuiButton btn_tapanimate1;
	MuiButton btn_tapanimate2;
	MuiButton btn_tapdescribe;
	MuiCard camcard;
	PIXCIDXXGenericCameraLinkState adjstate;
	MultiTapAnimationPanel cnv_tap;
	MuiDialog dlg_tip;

	Frase mesgTipHelp;
	int submodel;
	int model;

	class WhiteBalancePanel
		extends
			PIXCIDXXWhiteBalance3Panel
	{

	public WhiteBalancePanel(
		CameraControlPanel root,
		Kpxlib kpxlib,
		VideoImageObj vidimobj,
		ImageVorkerVideo vidimwork,
	    PIXCIDXXWhiteBalanceParms parms, 
		int options)
	{
		super(root, kpxlib, vidimobj, vidimwork, parms, options | 0x1000);
	}

	// Defined to provide corrections modes for the camera.
	@Override
	protected String[]
		_ctmodes()
	{
		return new String[]
		{
			"Uncorrected",
		};
	}

	// Defined to provide number of corrections modes for the camera.
	@Override
	protected int
		_nctmodes()
	{
		return 1;
	}

	// Defined to provide name of filter.
	@Override
	protected String
		nameOfStdFilter()
	{
		return null;
	}

	// Returns true if at supported combination of rgb, color mode, filter rgb.
	@Override
	protected boolean
		enumModeParms(
			int	indx,
			PIXCIDXXWhiteBalanceParms.WBC wbc)
	{
		// The triplet packs filtermin in bits 16..23, filtermaj in bits 8..15 and bayermaj in bits
		// 0..7; -1 marks an index outside the family.
		if (indexToTriplet(indx) == -1) // outside family
		{
			return false;
		}

		int filtermin = (indexToTriplet(indx) >> 16) & 0XFF;
		int filtermaj = (indexToTriplet(indx) >> 8) & 0XFF;
		int bayermaj = (indexToTriplet(indx) >> 0) & 0XFF;

		wbc.vidimage = new Kpxvidimage();

		// With option bit 0x200 set, the Bayer arrangement is left as constructed.
		if ((options & 0x200) == 0)
		{
			// Bayer pattern arrangement
			switch (bayermaj)
			{
				case 0: wbc.vidimage.bp.arg[0] = 27;
					break;

				case 1: wbc.vidimage.bp.arg[0] = 51;
					break;

				case 2: wbc.vidimage.bp.arg[0] = 15;
					break;

				case 3: wbc.vidimage.bp.arg[0] = 18;
					break;

				case 4: wbc.vidimage.bp.arg[0] = 0;
					break;
			}
		}
		
		wbc.vidimage.cs.mode = 0;
			
		// Every combination falls through to default, so all get the same settings.
		switch (filtermin * _ncqmodes() + filtermaj)
		{
			case 0: // RGB
			case 1:
			case 2:

			default:
				wbc.vidimage.cs.mode = 0;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 0;
				wbc.vidimage.wb.gamma[0][0] = 1 * 1000;
				wbc.saturation = 100;

				setIdentity(wbc.ccintorgb);
				if (wbc.vidimage.wb.mode != 0)
					LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);

				// Copy the channel 0 values into rows 0 and 1; row 0 copies onto itself.
				for (int i = 0; i < 2; i += 1)
				{
					wbc.vidimage.wb.gamma[i][0] =
					wbc.vidimage.wb.gamma[i][1] =
					wbc.vidimage.wb.gamma[i][2] =
						wbc.vidimage.wb.gamma[0][0];

					wbc.vidimage.wb.darkreference[i][0] =
					wbc.vidimage.wb.darkreference[i][1] =
					wbc.vidimage.wb.darkreference[i][2] =
						wbc.vidimage.wb.darkreference[0][0];

					wbc.vidimage.wb.brighttarget[i][0] =
						wbc.vidimage.wb.brighttarget[0][0];
					wbc.vidimage.wb.brighttarget[i][1] =
						wbc.vidimage.wb.brighttarget[0][1];
					wbc.vidimage.wb.brighttarget[i][2] =
						wbc.vidimage.wb.brighttarget[0][2];

					wbc.vidimage.wb.brightreference[i][0] =
						wbc.vidimage.wb.brightreference[0][0];
					wbc.vidimage.wb.brightreference[i][1] =
						wbc.vidimage.wb.brightreference[0][1];
					wbc.vidimage.wb.brightreference[i][2] =
						wbc.vidimage.wb.brightreference[0][2];
				}
		}

		return true;
	}

	} // WhiteBalancePanel

	private void
		framemode(
			Kpxvidstate	vidstate)
	{
		// First matching branch wins; videomode 102 forces periodicity 1 whatever PRINC holds.
		// When no branch matches, the periodicity is left unchanged.
		if (adjstate.videomode == 102)
		{
			vidstate.vidformat.is.fieldperiodicity = 1;
		}
		else if (((vidstate.xcdxxformat.PRINC & 1) == 1) &&
			(adjstate.areamode == 99 ||
			adjstate.areamode == 23
			) &&
			adjstate.videomode == 99)
		{
			vidstate.vidformat.is.fieldperiodicity = 8;
		}
		else if (
			((vidstate.xcdxxformat.PRINC & 1) == 1)
			 &&
			adjstate.areamode == 115 &&
			adjstate.videomode == 99)
		{
			vidstate.vidformat.is.fieldperiodicity = 2;
		}
		else if (
			((vidstate.xcdxxformat.PRINC & 3) == 2)
			 &&
			adjstate.videomode == 99)
		{
			vidstate.vidformat.is.fieldperiodicity = 1;
		}
		else if (
			((vidstate.xcdxxformat.PRINC & 3) == 0)
			 &&
			adjstate.videomode == 99)
		{
			vidstate.vidformat.is.fieldperiodicity = 4;
		}
	}

	/* Calculate exposure timing. */
	private void
		ratecalc(
			CameraState		camstate,
			Kpxvidstate		vidstate)
	{
		double t;
		double dt;
		double e;
		double efac;
		double fac;
		double tfp;
		int i;

		vidstate.xcdxxformat.prin = 0;
		vidstate.xcdxxformat.exsync = 0;
		// Clear the 3-bit prescale field (bits 7..9) so the count stored at the end does not merge
		// with an earlier one.
		vidstate.xcdxxformat.PRINC &= ~(7 << 7);


		/* Pixel clock period in seconds. */
		t = adjstate.pixcistepfactor / (adjstate.camclock * 1.0e6);

		/* Total Frame Period in seconds. */
		tfp = 1.0 / adjstate.framerate;
		if (adjstate.scanclass == 1)
		{
			// Line Period in seconds.
			tfp = 1.0 / adjstate.linerate;
		}

		/* Interval Available for Integration in seconds. */
		dt = tfp;
		if (dt < 0.0)
			dt = 0.0;

		/* Integration Period in Seconds. */
		e = adjstate.exposure / 1.0e3; 
		
		/* Frame-limited Exposure Count. */
		efac = (dt - e) / t; 

		/* Exposure Count. */
		fac = e / t; 

		/* Adjust to Fit 16 Bit */
		for (i = 0; i < 7; i += 1)
		{
			if ((int) fac > 65535 || (int) efac > 65535)
			{
				fac = fac / 2;
				efac = efac / 2;
			}
			else
			{
				break;
			}
		}
		// After 7 halvings the counts may still be too large, so clamp rather than overflow the
		// short.
		if (efac > 65535)
			efac = 65535;
		if (fac > 65535)
			fac = 65535;

		if (fac < 1)
			fac = 1;
		if (efac < 1)
			efac = 1;

		// The halving count goes into the field cleared above; i = 3 adds 3 << 7 = 384.
		vidstate.xcdxxformat.PRINC |= i << 7;
		vidstate.xcdxxformat.exsync = (short) IntX.round( fac);
		vidstate.xcdxxformat.prin = (short) IntX.round( efac);
	}

	/* Calculate camera FSM divisor. */
	private int
		fsmDivisor()
	{
		if (fpgaCL2E1Series( model))
		{
			int div = 1024;
			if (adjstate.scanclass == 1)
				div = 4;
			return div;
		}
		
		if (fpgaD2XCL1Series( model))
		{
			String fpgacode = PIXCI.fpgaCode( model, submodel);
			if (fpgacode == null || fpgacode.length() == 0)
				return 0;

			if (fpgacode.equals( "CL1BSLR"))
			{
				int div = 1024;
				if (adjstate.scanclass == 1)
					div = 4;
				return div;
			}
		}

		return 0;
	}

	@Override
	public void
		muiAction(
			Object	object,
			Object	p,
			Object	v)
	{
		if (object == this.btn_driverassist)
		{
			if (WinPeer.isWindows())
				new XCLIBOpenDriverAssist(MuiDialog.parentMuiFrameOf( this), null, pxlib, 320, true);
			if (WinPeer.isLinux())
				new XCLIBOpenDriverAssist(MuiDialog.parentMuiFrameOf( this), null, pxlib, 384, true);
			return;
		}
		/* Tip dialog closed. */
		synchronized( this)
		{
			if (object instanceof MuiDialog && object == this.dlg_tip)
			{
				this.dlg_tip = null;
				return;
			}
		}
		if (object.equals( this.camcard))
		{
			setMuiDisable( camstate);
			return;
		}
		if (object.equals( this.btn_tapanimate1))
		{
			this.cnv_tap.animate( 1);
			return;
		}
		if (object.equals( this.btn_tapanimate2))
		{
			this.cnv_tap.animate( 2);
			return;
		}
		if (object.equals( this.btn_tapdescribe))
		{
			this.cnv_tap.describe();
			return;
		}
		if (object.equals( this.btn_std) && p instanceof Integer)
		{
			switch (((Integer) p).intValue())
			{
				case 512: // help
					synchronized( this)
					{
						// Reuse the open tip dialog instead of creating a second one.
						if (this.dlg_tip != null)
							this.dlg_tip.setVisible( true);
						else
						{
							Frase frases[] = Frase.roff( MuiStyle.largeLabelFont(),
								MuiAWT.getScreenWorkWidth() / 2, 
								Frase.format( this.mesgTipHelp,
								new Frase( pxlib.getBoardNameAndNoun()),
								new Frase( pxlib.getBoardName()),
								new Frase( XXAP.getSoftN())
								));

							this.dlg_tip = 
								MuiMesgDialog.makeMuiMesgDialog(
								MuiWindowX.parentMuiWindowOf( this), // MuiFrame
								this, // MuiEvents
								false, // block
								new Frase( MuiWindowX.parentMuiWindowOf( this).getTitle()), // headline frase
								MuiWindowX.parentMuiWindowOf( this).getScriptTitle(), // headline str
								frases,
								MuiStyle.largeLabelFont() // font
								);
						}
					}
					return;
			}
		}
		// Input widgets are read here and then still passed on to the superclass.
		if (object instanceof MuiInput)
			getMuiInput( object);

		/* Not Matched => Not Us. */
		super.muiAction1( object, p);
	}



}
