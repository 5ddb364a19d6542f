/*
 * Runs a dialog that combines two image regions pixel by pixel, for example by adding,
 * subtracting, averaging, taking the min or max, bitwise logic, a coefficient product or ratio, or
 * a user-typed expression. The constructor picks one of three region layouts from aoimode, fills
 * the operation list and the coefficient inputs, and shows the window. Widget values are copied
 * into the shared parms object by getMuiInput, and setMuiDisable enables only the inputs the
 * chosen operation reads. run1 does the full processing and isSubstitute builds a preview copy.
 * Both hand their images to op, which maps the operation code to a library call.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.WindowEvent;
import java.awt.GridBagConstraints;

class ImagePairArithmeticDialog
		extends ImageModifyDialog
		implements MuiInputee, Runnable
{

	/**
	 * Five integer coefficients, c0 to c4, for the product formula. They are shown only for
	 * unsigned-integer images.
	 */
	MuiNumInput ni_prod[] = new MuiNumInput[5];
	/**
	 * Floating-point counterparts of ni_prod, shown instead of it when the image data is not
	 * unsigned integer.
	 */
	MuiNumInput ni_prodf[] = new MuiNumInput[5];
	/**
	 * Four integer coefficients, c0 to c3, for the ratio formula.
	 */
	MuiNumInput ni_ratio[] = new MuiNumInput[4];
	/**
	 * Floating-point counterparts of ni_ratio, shown for images that are not unsigned integer.
	 */
	MuiNumInput ni_ratiof[] = new MuiNumInput[4];
	MuiOnInput on_dupLine1;
	MuiTextInput txt_userexp;

	/**
	 * The same object as super.parms, cast to this dialog's parameter type. getMuiInput and the
	 * constructor's widgets read and write it.
	 */
	ImagePairArithmeticParms parms;
	/**
	 * Operand names used only inside the operation labels. The constructor changes them to
	 * SrcA/SrcB when there are three regions.
	 */
	String srcA = "Src";
	String srcB = "Dst";

	public ImagePairArithmeticDialog(
		MuiFrame mui_f,
		ImageObj imageobj,
		ImageVorker imagevorker,
		ImagePairArithmeticParms parms,
		int aoimode,
		String title
	)
	{
		// A null parms falls back to a copy of the kept parameters, so the dialog always starts
		// from a usable set.
		super( mui_f, imageobj, imagevorker, aoimode, title, (parms != null) ? parms : ImagePairArithmeticParms.getKeeperCopy() );
		this.parms = (ImagePairArithmeticParms) super.parms;
		// Only mode 51 (three regions) keeps live mode and only mode 50 (two regions) keeps
		// preview. Every other mode clears the flag and drops the matching toggle, which the
		// layout and isSubstitute then see as null.
		if( aoimode != 51 )
		{
			this.parms.livemode = 0;
			on_live = null;
		}
		if( aoimode != 50 )
		{
			this.parms.previewmode = 0;
			on_preview = null;
		}

		MoiFrases frases = new MoiFrases( this.getClass() );
		// Exactly one of ipaoi1s, ipaoi2 or ipaoi3 is created here, or none if aoimode is none of
		// 115, 50 and 51. run1, muiAction and isSubstitute branch on which of the three is
		// non-null.
		if( aoimode == 115 )
		{
			ipaoi1s = new ImageAOI1SeqPair( imagevorker.getDefaultAOI(), imagevorker.getDefaultAOISeq(), 3 );
			box_aoi = new AOIDescriptionBox( ipaoi1s, "" );
			srcA = "Src";
			srcB = "Dst";
		}
		else if( aoimode == 50 )
		{
			ipaoi2 = new ImageAOIPair( imagevorker.getDefaultAOI(), imagevorker.getDefaultAOI(), 3 );
			box_aoi = new AOIDescriptionBox( ipaoi2, "" );
			srcA = "Src";
			srcB = "Dst";
		}
		else if( aoimode == 51 )
		{
			ipaoi3 = new ImageAOITriplet( imagevorker.getDefaultAOI(), imagevorker.getDefaultAOI(), imagevorker.getDefaultAOI(), 3 );
			box_aoi = new AOIDescriptionBox( ipaoi3, "" );
			srcA = "SrcA";
			srcB = "SrcB";
		}

		Jpximagedata imagedata = this.imageobj.getImageData();
		String times = "\u00D7";
		// The operation list is bound to parms.op. Each item carries an integer code, and op later
		// dispatches on that code.
		dox_op = new MuiDoxInput( this, new RefIntVar( this.parms.op ), -1, true, 0 );
		// Unsigned-integer images get modulo and saturating variants plus the bitwise operations.
		// Other images get plain add and subtract forms under the same codes, except code 97,
		// which is offered only here.
		if( imagedata.isUint() )
		{
			dox_op.addItem( frases, "Add: " + srcB + " + " + srcA + " Modulo PixelSize", 97, true );
			dox_op.addItem( frases, "Add: Min(" + srcB + " + " + srcA + ", MaxPixValue)", 65, true );
			dox_op.addItem( frases, "Subtract: (MaxPixValue+(" + srcB + " - " + srcA + "))/2", 1115, true );
			dox_op.addItem( frases, "Subtract: (MaxPixValue+(" + srcA + " - " + srcB + "))/2", 1116, true );

			// This overload takes two texts, a short one and a longer one spelling out the
			// clamping to 0..MaxPixValue.
			dox_op.addItem( frases, "Subtract: (MaxPixValue/2 + (" + srcB + " - " + srcA + "))", "Subtract: Max(0, Min(MaxPixValue, MaxPixValue/2 + (" + srcB + " - " + srcA + ")))", 1124, true );
			dox_op.addItem( frases, "Subtract: (MaxPixValue/2 + (" + srcA + " - " + srcB + "))", "Subtract: Max(0, Min(MaxPixValue, MaxPixValue/2 + (" + srcA + " - " + srcB + ")))", 1126, true );

			dox_op.addItem( frases, "Subtract: (MaxPixValue/2 + (" + srcB + " - " + srcA + ") " + times + " 2)", "Subtract: Max(0, Min(MaxPixValue, MaxPixValue/2 + (" + srcB + " - " + srcA + ") " + times + " 2))", 1125, true );
			dox_op.addItem( frases, "Subtract: (MaxPixValue/2 + (" + srcA + " - " + srcB + ") " + times + " 2)", "Subtract: Max(0, Min(MaxPixValue, MaxPixValue/2 + (" + srcA + " - " + srcB + ") " + times + " 2))", 1127, true );

			dox_op.addItem( frases, "Subtract: (" + srcB + " - " + srcA + ") Modulo PixelSize", 1117, true );
			dox_op.addItem( frases, "Subtract: (" + srcA + " - " + srcB + ") Modulo PixelSize", 1118, true );
			dox_op.addItem( frases, "Subtract: Max(" + srcB + " - " + srcA + ", 0)", 1119, true );
			dox_op.addItem( frases, "Subtract: Max(" + srcA + " - " + srcB + ", 0)", 1120, true );
			dox_op.addItem( frases, "Subtract: Abs(" + srcB + " - " + srcA + ")", 1121, true );

			dox_op.addItem( frases, "Bit-Wise AND: " + srcB + " & " + srcA + "", 38, imagedata.isUint() );
			dox_op.addItem( frases, "Bit-Wise XOR: " + srcB + " ^ " + srcA + "", 94, imagedata.isUint() );
			dox_op.addItem( frases, "Bit-Wise OR: " + srcB + " | " + srcA + "", 124, imagedata.isUint() );
		}
		else
		{
			dox_op.addItem( frases, "Add: " + srcB + " + " + srcA + "", 65, true );
			dox_op.addItem( frases, "Subtract: (MaxPixValue+(" + srcB + " - " + srcA + "))/2", 1115, true );
			dox_op.addItem( frases, "Subtract: (MaxPixValue+(" + srcA + " - " + srcB + "))/2", 1116, true );
			dox_op.addItem( frases, "Subtract: (MaxPixValue/2 + (" + srcB + " - " + srcA + "))", "Subtract: Max(0, Min(MaxPixValue, MaxPixValue/2 + (" + srcB + " - " + srcA + ")))", 1124, true );
			dox_op.addItem( frases, "Subtract: (MaxPixValue/2 + (" + srcA + " - " + srcB + "))", "Subtract: Max(0, Min(MaxPixValue, MaxPixValue/2 + (" + srcA + " - " + srcB + ")))", 1126, true );
			dox_op.addItem( frases, "Subtract: (MaxPixValue/2 + (" + srcB + " - " + srcA + ") " + times + " 2)", "Subtract: Max(0, Min(MaxPixValue, MaxPixValue/2 + (" + srcB + " - " + srcA + ") " + times + " 2))", 1125, true );
			dox_op.addItem( frases, "Subtract: (MaxPixValue/2 + (" + srcA + " - " + srcB + ") " + times + " 2)", "Subtract: Max(0, Min(MaxPixValue, MaxPixValue/2 + (" + srcA + " - " + srcB + ") " + times + " 2))", 1127, true );
			dox_op.addItem( frases, "Subtract: (" + srcB + " - " + srcA + ")", 1117, true );
			dox_op.addItem( frases, "Subtract: (" + srcA + " - " + srcB + ")", 1118, true );
			dox_op.addItem( frases, "Subtract: Max(" + srcB + " - " + srcA + ", 0)", 1119, true );
			dox_op.addItem( frases, "Subtract: Max(" + srcA + " - " + srcB + ", 0)", 1120, true );
			dox_op.addItem( frases, "Subtract: Abs(" + srcB + " - " + srcA + ")", 1121, true );
		}
		// Average, max and min are offered for every pixel type.
		dox_op.addItem( frases, "Average: (" + srcA + "+" + srcB + ") / 2", 50, true );
		dox_op.addItem( frases, "Maximum: Max(" + srcA + ", " + srcB + ")", 77, true );
		dox_op.addItem( frases, "Minimum: Min(" + srcA + ", " + srcB + ")", 109, true );
		if( imagedata.isUint() )
		{
			// Codes 197 to 199 extrapolate the second operand away from the first by a factor of
			// 1, 2 or 4. On unsigned data the labels state the result is clamped to
			// 0..MaxPixValue.
			dox_op.addItem( frases, "Add: Max(0, Min(MaxPixValue, " + srcB + " + (" + srcB + " - " + srcA + ")))", 197, true );
			dox_op.addItem( frases, "Add: Max(0, Min(MaxPixValue, " + srcB + " + (" + srcB + " - " + srcA + ") " + times + " 2))", 198, true );
			dox_op.addItem( frases, "Add: Max(0, Min(MaxPixValue, " + srcB + " + (" + srcB + " - " + srcA + ") " + times + " 4))", 199, true );
		}
		else
		{
			dox_op.addItem( frases, "Add: " + srcB + " + (" + srcB + " - " + srcA + ")", 197, true );
			dox_op.addItem( frases, "Add: " + srcB + " + (" + srcB + " - " + srcA + ") " + times + " 2", 198, true );
			dox_op.addItem( frases, "Add: " + srcB + " + (" + srcB + " - " + srcA + ") " + times + " 4", 199, true );
		}

		// Product and ratio read their coefficients from the Parameters panel. The user-defined
		// entry reads the expression text field.
		dox_op.addItem( frases, "Product: (c0 " + times + " " + srcA + " + c1) " + times + " (c2 " + times + " " + srcB + " + c3) / c4", "Product: (c0*" + srcA + "+c1) * (c2*" + srcB + "+c3) / c4", 112, true );
		dox_op.addItem( frases, "Ratio: (c0 " + times + " " + srcB + " + c1) / (c2 " + times + " " + srcA + " + c3)", "Ratio: (c0*" + srcB + "+c1) / (c2*" + srcA + "+c3)", 114, true );
		dox_op.addItem( frases, "User-Defined f(A(" + srcA + "), B(" + srcB + "))", 117, true );

		dox_op.fixVarActive();
		for( int ict = 0; ict < ni_prod.length; ict++ )
		{
			// The range starts at Integer.MIN_VALUE + 1, so the most negative int cannot be
			// entered.
			ni_prod[ ict ] = new MuiNumInput( this, frases, "Product Coef. " + ict, (String) null, new RefIntVar( this.parms.prod[ ict ] ), new MoiConstraintLong( Integer.MIN_VALUE + 1, Integer.MAX_VALUE ), new MoiStrLong( 10 ), new MoiIncDecLong( 1L ), MuiStyle.intWidth, 4259840 );
		}
		for( int ict = 0; ict < ni_ratio.length; ict++ )
		{
			ni_ratio[ ict ] = new MuiNumInput( this, frases, "Ratio Coef. " + ict, (String) null, new RefIntVar( this.parms.ratio[ ict ] ), new MoiConstraintLong( Integer.MIN_VALUE + 1, Integer.MAX_VALUE ), new MoiStrLong( 10 ), new MoiIncDecLong( 1L ), MuiStyle.intWidth, 4259840 );
		}
		for( int ict = 0; ict < ni_prodf.length; ict++ )
		{
			// Only this group passes a second, longer label, naming the coefficients as float.
			ni_prodf[ ict ] = new MuiNumInput( this, frases, "Product Coef. " + ict, "Float Product Coef. " + ict, new RefDblVar( this.parms.prodf[ ict ] ), new MoiConstraintDbl( -Double.MAX_VALUE, Double.MAX_VALUE ), new MoiStrDbl( 102, 3, MuiStyle.intWidth ), new MoiIncDecDbl( 1.0 ), MuiStyle.intWidth, 4259840 );
		}
		for( int ict = 0; ict < ni_ratiof.length; ict++ )
		{
			ni_ratiof[ ict ] = new MuiNumInput( this, frases, "Ratio Coef. " + ict, (String) null, new RefDblVar( this.parms.ratiof[ ict ] ), new MoiConstraintDbl( -Double.MAX_VALUE, Double.MAX_VALUE ), new MoiStrDbl( 102, 3, MuiStyle.intWidth ), new MoiIncDecDbl( 1.0 ), MuiStyle.intWidth, 4259840 );
		}
		txt_userexp = new MuiTextInput( this, frases, "f(A, B)", new RefStringVar( this.parms.userexp ), MuiStyle.strWidth, true, 8 );
		on_dupLine1 = new MuiOnInput(
			this,
			new RefIntVar( this.parms.dupLine1 ),
			-1,
			32768,
			frases,
			"Src: Use Replicated Top Line Throughout",
			true,
			true,
			0
		);
		// These calls copy the initial widget values into parms and then set which inputs are
		// enabled, before the panels are laid out.
		getMuiInput();
		setMuiDisable();

		MuiBoxN panel_ops = new MuiBoxN( frases, "Parameters", new GridBagLayout() );
		// Column 0 holds the product coefficients and column 1 the ratio coefficients, using the
		// integer or the float set to match the pixel type.
		if( imagedata.isUint() )
		{
			AwtX.gridBagAdd( panel_ops, 0, -1, 1, 1, GridBagConstraints.EAST, ni_prod[ 0 ] );
			AwtX.gridBagAdd( panel_ops, 0, -1, 1, 1, GridBagConstraints.EAST, ni_prod[ 1 ] );
			AwtX.gridBagAdd( panel_ops, 0, -1, 1, 1, GridBagConstraints.EAST, ni_prod[ 2 ] );
			AwtX.gridBagAdd( panel_ops, 0, -1, 1, 1, GridBagConstraints.EAST, ni_prod[ 3 ] );
			AwtX.gridBagAdd( panel_ops, 0, -1, 1, 1, GridBagConstraints.EAST, ni_prod[ 4 ] );
			AwtX.gridBagAdd( panel_ops, 1, -1, 1, 1, GridBagConstraints.EAST, ni_ratio[ 0 ] );
			AwtX.gridBagAdd( panel_ops, 1, -1, 1, 1, GridBagConstraints.EAST, ni_ratio[ 1 ] );
			AwtX.gridBagAdd( panel_ops, 1, -1, 1, 1, GridBagConstraints.EAST, ni_ratio[ 2 ] );
			AwtX.gridBagAdd( panel_ops, 1, -1, 1, 1, GridBagConstraints.EAST, ni_ratio[ 3 ] );
		}
		else
		{
			AwtX.gridBagAdd( panel_ops, 0, -1, 1, 1, GridBagConstraints.EAST, ni_prodf[ 0 ] );
			AwtX.gridBagAdd( panel_ops, 0, -1, 1, 1, GridBagConstraints.EAST, ni_prodf[ 1 ] );
			AwtX.gridBagAdd( panel_ops, 0, -1, 1, 1, GridBagConstraints.EAST, ni_prodf[ 2 ] );
			AwtX.gridBagAdd( panel_ops, 0, -1, 1, 1, GridBagConstraints.EAST, ni_prodf[ 3 ] );
			AwtX.gridBagAdd( panel_ops, 0, -1, 1, 1, GridBagConstraints.EAST, ni_prodf[ 4 ] );
			AwtX.gridBagAdd( panel_ops, 1, -1, 1, 1, GridBagConstraints.EAST, ni_ratiof[ 0 ] );
			AwtX.gridBagAdd( panel_ops, 1, -1, 1, 1, GridBagConstraints.EAST, ni_ratiof[ 1 ] );
			AwtX.gridBagAdd( panel_ops, 1, -1, 1, 1, GridBagConstraints.EAST, ni_ratiof[ 2 ] );
			AwtX.gridBagAdd( panel_ops, 1, -1, 1, 1, GridBagConstraints.EAST, ni_ratiof[ 3 ] );
		}
		// The expression field and the replicated-top-line toggle each span both columns below the
		// coefficients.
		AwtX.gridBagAdd( panel_ops, 0, -1, 2, 1, GridBagConstraints.EAST, txt_userexp, MuiStyle.getScaledVerticalInsets() );
		AwtX.gridBagAdd( panel_ops, 0, -1, 2, 1, GridBagConstraints.EAST, on_dupLine1, MuiStyle.getScaledVerticalInsets() );

		swingSetLayout( new BorderLayout() );
		swingAdd(
			"West",
			new MuiBox1(
				frases,
				"Operations",
				new MuiScrollPanel( dox_op, 0 )
			)
		);
		swingAdd(
			"Center",
			new MuiBorderPanel( null, null, panel_ops, null, box_aoi )
		);
		// on_live, on_preview or the abort component may be null here, depending on the mode
		// checks above.
		swingAdd(
			"South",
			new MuiFlowPanel(
				on_live,
				on_preview,
				btn_std,
				(abort == null) ? null : abort.getComponent()
			)
		);
		pack();
		setDefaultLocation();
		setVisible( true );

		// The first two regions of a triplet, or the single region of the 1-plus-sequence layout,
		// are passed to the superclass's setVatcher1/setVatcher2 after the window is shown.
		if( ipaoi3 != null )
		{
			super.setVatcher1( ipaoi3.aoi1.io );
			super.setVatcher2( ipaoi3.aoi2.io );
		}
		if( ipaoi1s != null )
		{
			super.setVatcher1( ipaoi1s.aoi1.io );
		}
	}	// initializer

	@Override
	public void dispose()
	{
		// The final parameters are stored both in the image context and as the kept copy, which
		// the constructor reuses when it is given null parms.
		imagevorker.setImageContextParms( parms );
		ImagePairArithmeticParms.setKeeper( parms );
		super.dispose();
	}	// dispose

	@Override
	void getMuiInput()
	{
		// Reads all four coefficient arrays back from their widgets, including the set that is
		// hidden for this pixel type.
		for( int ict = 0; ict < ni_prod.length; ict++ )
		{
			parms.prod[ ict ] = ((RefInt) (ni_prod[ ict ].getTheVar())).get();
		}
		for( int ict = 0; ict < ni_prodf.length; ict++ )
		{
			parms.prodf[ ict ] = ((RefDbl) (ni_prodf[ ict ].getTheVar())).get();
		}
		for( int ict = 0; ict < ni_ratio.length; ict++ )
		{
			parms.ratio[ ict ] = ((RefInt) (ni_ratio[ ict ].getTheVar())).get();
		}
		for( int ict = 0; ict < ni_ratiof.length; ict++ )
		{
			parms.ratiof[ ict ] = ((RefDbl) (ni_ratiof[ ict ].getTheVar())).get();
		}
		parms.userexp = ((RefString) (txt_userexp.getTheVar())).get();
		parms.op = dox_op.getTheVar().get();
		parms.dupLine1 = on_dupLine1.getTheVar().get();

		// The superclass call comes last so it can collect its own inputs after this class's
		// fields are filled.
		super.getMuiInput();
	}	// getMuiInput

	@Override
	void setMuiDisable()
	{
		for( int ict = 0; ict < ni_prod.length; ict++ )
		{
			// The product inputs are enabled only for code 112 and the ratio inputs only for code
			// 114, whichever set is on screen.
			ni_prod[ ict ].setActive( parms.op == 112, 0 );
		}
		for( int ict = 0; ict < ni_prodf.length; ict++ )
		{
			ni_prodf[ ict ].setActive( parms.op == 112, 0 );
		}
		for( int ict = 0; ict < ni_ratio.length; ict++ )
		{
			ni_ratio[ ict ].setActive( parms.op == 114, 0 );
		}
		for( int ict = 0; ict < ni_ratiof.length; ict++ )
		{
			ni_ratiof[ ict ].setActive( parms.op == 114, 0 );
		}
		txt_userexp.setActive( parms.op == 117, 0 );
		// The replicated-top-line toggle applies to the subtract family (1115 to 1127), the
		// extrapolating adds (197 to 199) and both adds (97, 65). In op these are the cases that
		// OR parms.dupLine1 into the mode argument.
		on_dupLine1.setActive(
			(parms.op >= 1115)
			&&
			(parms.op <= 1127)
			||
			(parms.op >= 197)
			&&
			(parms.op <= 199)
			||
			(parms.op == 97)
			||
			(parms.op == 65),
			0
		);
		super.setMuiDisable();
	}	// setMuiDisable

	@Override
	public void muiAction( Object source, Object value, Object moreinfo )
	{
		// Results from the region-picking dialog are handled under this object's lock, the same
		// lock case 4 below holds while it reads or creates dlg_aoi.
		synchronized( this )
		{
			if( source instanceof ImageAOIPickDialog )
			{
				// A window event from the pick dialog drops the reference, so the next request for
				// it builds a new one.
				if( value instanceof WindowEvent )
				{
					dlg_aoi = null;
					return;
				}
				if( value instanceof ImageAOIPair )
				{
					ipaoi2 = (ImageAOIPair) value;
					box_aoi.setNewAOI( ipaoi2 );
					// A plain pair passes null to both setVatcher calls, while a triplet passes
					// its first two regions.
					super.setVatcher1( null );
					super.setVatcher2( null );
					nudgePreviewMode();
					return;
				}
				if( value instanceof ImageAOITriplet )
				{
					ipaoi3 = (ImageAOITriplet) value;
					box_aoi.setNewAOI( ipaoi3 );
					super.setVatcher1( ipaoi3.aoi1.io );
					super.setVatcher2( ipaoi3.aoi2.io );
					nudgePreviewMode();
					return;
				}
				// A 1-plus-sequence result is accepted only when the dialog was opened in that
				// layout.
				if( (value instanceof ImageAOI1SeqPair) && (ipaoi1s != null) )
				{
					ipaoi1s = (ImageAOI1SeqPair) value;
					box_aoi.setNewAOI( ipaoi1s );
					super.setVatcher1( ipaoi1s.aoi1.io );
					nudgePreviewMode();
					return;
				}
			}
		}
		if( source.equals( btn_std ) )
		{
			if( (value instanceof Integer) )
			{
				int val = ((Integer) value).intValue();
				switch( val )
				{
				// Buttons 1 and 8 stop here if any of the three restricted modes reports true.
				// Otherwise they fall through to the superclass handler.
				case 1:
				case 8:
					if( XxapIpr.isDemoMode( true ) )
					{
						return;
					}
					if( XxapIpr.isLiteMode( true ) )
					{
						return;
					}
					if( XxapIpr.isLtdMode( true ) )
					{
						return;
					}
					break;
				// Button 4 reuses an open pick dialog if there is one. Otherwise it creates a
				// dialog for whichever layout is active, and it never passes the event to the
				// superclass.
				case 4:
					synchronized( this )
					{
						if( dlg_aoi != null )
						{
							dlg_aoi.setVisible( true );
							return;
						}
						else if( ipaoi2 != null )
						{
							dlg_aoi =
								new ImageAOIPickDialog(
									this,
									this,
									imagevorker,
									ipaoi2,
									150995072
								)
							;
						}
						else if( ipaoi3 != null )
						{
							dlg_aoi =
								new ImageAOIPickDialog(
									this,
									this,
									imagevorker,
									ipaoi3,
									150995072
								)
							;
						}
						else if( ipaoi1s != null )
						{
							dlg_aoi =
								new ImageAOIPickDialog(
									this,
									this,
									imagevorker,
									ipaoi1s,
									150995072
								)
							;
						}
					}
					return;
				}
			}
		}
		// Events not consumed above reach the superclass with moreinfo replaced by null.
		super.muiAction( source, value, null );
	}	// muiAction

	@Override
	protected void run1()
	{
		// Processing is skipped entirely when any restricted mode reports true.
		if( XxapIpr.isDemoMode( true ) )
		{
			return;
		}
		else if( XxapIpr.isLiteMode( true ) )
		{
			return;
		}
		else if( XxapIpr.isLtdMode( true ) )
		{
			return;
		}
		Jpximage imagea = null;
		Jpximage imageb = null;
		Jpximage imagec = null;
		Jpximage3 image3 = null;
		Jpximage image1of3 = null;
		JpixelMem mem = null;
		try
		{
			if( ipaoi2 != null )
			{
				imagea = ipaoi2.build1();
				// With two regions, the second region is both an operand and the destination, so
				// the result overwrites it.
				imageb = imagec = ipaoi2.build2();
				op(
					abort,
					imagea,
					imageb,
					imagec,
					parms,
					imagea.d
				);
			}
			else if( ipaoi3 != null )
			{
				// With three regions, the first two are operands and the third receives the
				// result.
				imagea = ipaoi3.build1of3();
				imageb = ipaoi3.build2of3();
				imagec = ipaoi3.build3of3();
				op(
					abort,
					imagea,
					imageb,
					imagec,
					parms,
					imagea.d
				);
			}
			else if( ipaoi1s != null )
			{
				imagea = ipaoi1s.build1();
				// The first region is copied into newly allocated pixel memory, sized as sex × sey
				// × pixies elements of the first region's pixel type.
				mem = new JpixelMem(
					imagea.d.pixietype,
					imagea.imdim.sex * imagea.imdim.sey * imagea.d.pixies
				);
				imageb = new Jpximage();
				imageb.pximage_memory3(
					mem.getAdrs(),
					mem.getSize(),
					new Jpxy( imagea.imdim.xdim(), imagea.imdim.ydim() ),
					0,
					imagea.d.pixietype,
					imagea.d.i_bitsused,
					imagea.d.pixies,
					0,
					0,
					0.0F,
					0.0F,
					0
				);
				// Each plane below is combined with this copy, which serves as the first operand
				// and is never written to.
				Jpxipl.pxip8_copy( abort, imagea, imageb );
				image3 = ipaoi1s.build2();
				image1of3 = new Jpximage();
				// apply the operation against each plane of the sequence
				for( int ict = 0; ict < image3.wind.sez - image3.wind.nwz; ict++ )
				{
					image1of3.pximage_def2from3( image3, 0, 2, ict, 0 );
					op(
						abort,
						imageb,
						image1of3,
						image1of3,
						parms,
						imageb.d
					);
				}
			}
		}
		catch( JpxerrnoException ex )
		{
			ErrLog.post( this, ex );
		}
		finally
		{
			if( imageb != null )
			{
				imageb.destruct();
			}
			if( imagea != null )
			{
				imagea.destruct();
			}
			if( imagec != null )
			{
				imagec.destruct();
			}
			if( image3 != null )
			{
				image3.destruct();
			}
			if( image1of3 != null )
			{
				image1of3.destruct();
			}
			if( mem != null )
			{
				mem.free();
			}
			// After a live run with three regions, the image object is set to notify-default mode
			// 1.
			if( (ipaoi3 != null) && (parms.livemode != 0) )
			{
				imageobj.setNotifyDefaultMode( 1 );
			}
		}
	}	// run1

	private void op(
		Jpxabort job,
		Jpximage image1,
		Jpximage image2,
		Jpximage imageDST,
		ImagePairArithmeticParms parms,
		Jpximagedata imagedata
	)
		throws JpxerrnoException
	{
		// If any of the three windows has zero width or height, an error is posted and nothing is
		// processed.
		if(	(image1.wind.xdim() == 0) || (image1.wind.ydim() == 0) ||
			(image2.wind.xdim() == 0) || (image2.wind.ydim() == 0) ||
			(imageDST.wind.xdim() == 0) || (imageDST.wind.ydim() == 0)
		)
		{
			ErrLog.postError( this, mesgAOISmall );
			return;
		}
		// real-valued pixel data selects the 131072 variants
		switch( parms.op | ((imagedata.isReal()) ? 131072 : 0) )
		{
		case 38:
			{
				Jpxipl.pxip8_pairand(
					job,
					image1,
					image2,
					imageDST
				);
			}
			break;
		case 50:
		case 131122:
			{
				Jpxipl.pxip8_pairave(
					job,
					image1,
					image2,
					imageDST
				);
			}
			break;
		case 65:
		case 131137:
			{
				Jpxipl.pxip8_pairadd(
					job,
					image1,
					image2,
					imageDST,
					2 | parms.dupLine1
				);
			}
			break;
		case 77:
		case 131149:
			{
				Jpxipl.pxip8_pairmax(
					job,
					image1,
					image2,
					imageDST
				);
			}
			break;
		case 94:
			{
				Jpxipl.pxip8_pairxor(
					job,
					image1,
					image2,
					imageDST
				);
			}
			break;
		case 97:
		case 131169:
			{
				Jpxipl.pxip8_pairadd(
					job,
					image1,
					image2,
					imageDST,
					1 | parms.dupLine1
				);
			}
			break;
		case 109:
		case 131181:
			{
				Jpxipl.pxip8_pairmin(
					job,
					image1,
					image2,
					imageDST
				);
			}
			break;
		// The integer product and ratio exist only without the real bit. Real data reaches 131184
		// and 131186 further down, which use the floating-point coefficient arrays.
		case 112:
			{
				Jpxipl.pxip8_pairprod(
					job,
					image1,
					image2,
					imageDST,
					0,
					parms.prod
				);
			}
			break;
		case 114:
			{
				Jpxipl.pxip8_pairratio(
					job,
					image1,
					image2,
					imageDST,
					0,
					parms.ratio
				);
			}
			break;
		case 117:
		case 131189:
			{
				Jpxipl2.pxip8_pairexp(
					job,
					image1,
					image2,
					imageDST,
					parms.userexp
				);
				// The expression is added to the text field's history only after evaluation
				// returns without an exception.
				txt_userexp.addHistory( parms.userexp );
			}
			break;
		case 124:
			{
				Jpxipl.pxip8_pairor(
					job,
					image1,
					image2,
					imageDST
				);
			}
			break;
		case 197:
		case 131269:
			{
				// Codes 197 to 199 use subtract modes 0x64 to 0x66, which match the ×1, ×2 and ×4
				// extrapolation entries in the list.
				Jpxipl.pxip8_pairsub(
					job,
					image1,
					image2,
					imageDST,
					0x64 | parms.dupLine1
				);
			}
			break;
		case 198:
		case 131270:
			{
				Jpxipl.pxip8_pairsub(
					job,
					image1,
					image2,
					imageDST,
					0x65 | parms.dupLine1
				);
			}
			break;
		case 199:
		case 131271:
			{
				Jpxipl.pxip8_pairsub(
					job,
					image1,
					image2,
					imageDST,
					0x66 | parms.dupLine1
				);
			}
			break;
		case 1115:
		case 132187:
			{
				// The subtract family maps each list code to its own pairsub mode, from 1 to 0xc,
				// always ORed with the replication flag.
				Jpxipl.pxip8_pairsub(
					job,
					image1,
					image2,
					imageDST,
					4 | parms.dupLine1
				);
			}
			break;
		case 1116:
		case 132188:
			{
				Jpxipl.pxip8_pairsub(
					job,
					image1,
					image2,
					imageDST,
					8 | parms.dupLine1
				);
			}
			break;
		case 1117:
		case 132189:
			{
				Jpxipl.pxip8_pairsub(
					job,
					image1,
					image2,
					imageDST,
					1 | parms.dupLine1
				);
			}
			break;
		case 1118:
		case 132190:
			{
				Jpxipl.pxip8_pairsub(
					job,
					image1,
					image2,
					imageDST,
					5 | parms.dupLine1
				);
			}
			break;
		case 1119:
		case 132191:
			{
				Jpxipl.pxip8_pairsub(
					job,
					image1,
					image2,
					imageDST,
					2 | parms.dupLine1
				);
			}
			break;
		case 1120:
		case 132192:
			{
				Jpxipl.pxip8_pairsub(
					job,
					image1,
					image2,
					imageDST,
					6 | parms.dupLine1
				);
			}
			break;
		case 1121:
		case 132193:
			{
				Jpxipl.pxip8_pairsub(
					job,
					image1,
					image2,
					imageDST,
					3 | parms.dupLine1
				);
			}
			break;
		case 1124:
		case 132196:
			{
				Jpxipl.pxip8_pairsub(
					job,
					image1,
					image2,
					imageDST,
					9 | parms.dupLine1
				);
			}
			break;
		case 1125:
		case 132197:
			{
				Jpxipl.pxip8_pairsub(
					job,
					image1,
					image2,
					imageDST,
					0xa | parms.dupLine1
				);
			}
			break;
		case 1126:
		case 132198:
			{
				Jpxipl.pxip8_pairsub(
					job,
					image1,
					image2,
					imageDST,
					0xb | parms.dupLine1
				);
			}
			break;
		case 1127:
		case 132199:
			{
				Jpxipl.pxip8_pairsub(
					job,
					image1,
					image2,
					imageDST,
					0xc | parms.dupLine1
				);
			}
			break;
		case 131184:
			{
				Jpxipl.pxipf_pairprod(
					job,
					image1,
					image2,
					imageDST,
					0,
					parms.prodf
				);
			}
			break;
		case 131186:
			{
				Jpxipl.pxipf_pairratio(
					job,
					image1,
					image2,
					imageDST,
					0,
					parms.ratiof
				);
			}
			break;
		default:
			break;
		}
	}	// op

	@Override
	public Object[] isSubstitute( Jpximage imagesource )
	{
		// A preview is built only when preview mode is on, no restricted mode reports true, and a
		// two-region pair exists. In every other case null is returned.
		if( parms.previewmode == 0 )
		{
			return null;
		}
		if( XxapIpr.isDemoMode( true ) )
		{
			return null;
		}
		if( XxapIpr.isLiteMode( true ) )
		{
			return null;
		}
		if( XxapIpr.isLtdMode( true ) )
		{
			return null;
		}
		Jpximage imagea = null;
		Jpximage imageb = null;
		Jpximage imaged = null;
		Jpximage sliceb = null;
		Jpximage slicea = null;
		JpixelMem mem = null;
		try
		{
			if( on_preview != null )
			{
				// The preview toggle's label is highlighted while the preview is computed, and the
				// finally block clears the highlight.
				on_preview.flashLabel( MuiStyle.warnhighlightColor );
			}
			if( ipaoi2 == null )
			{
				return null;
			}
			// The work is done on a clone of the pair whose two color spaces are rebuilt from
			// their hints.
			ImageAOIPair tempPair = (ImageAOIPair) ipaoi2.clone();
			tempPair.aoi1.cs = new ColorSpace( tempPair.aoi1.cs.getHint() );
			tempPair.aoi2.cs = new ColorSpace( tempPair.aoi2.cs.getHint() );
			try
			{
				imagea = tempPair.build1();
				imageb = tempPair.build2();
			}
			catch( IllegalArgumentException ex )
			{
				// If either region cannot be built, the preview is silently skipped.
				return null;
			}
			// work on a private copy of the destination so the original stays untouched
			imaged = new Jpximage();
			// A private buffer the full size of the destination image (xdim × ydim × pixies)
			// receives a copy of it, so the operation writes into the copy.
			mem = new JpixelMem(
				imageb.d.pixietype,
				imageb.imdim.xdim() * imageb.imdim.ydim() * imageb.d.pixies
			);
			imaged.pximage_memory3(
				mem.getAdrs(),
				mem.getSize(),
				new Jpxy( imageb.imdim.xdim(), imageb.imdim.ydim() ),
				0,
				imageb.d.pixietype,
				imageb.d.i_bitsused,
				imageb.d.pixies,
				imageb.d.pixelhint,
				0,
				0.0F,
				0.0F,
				0
			);
			// The destination's window is saved and replaced through xwind(null, 115) so the whole
			// image is copied. The saved window is then put on the copy, and the operation covers
			// only the chosen region.
			Jpxywindow wind = (Jpxywindow) imageb.wind.clone();
			imageb.xwind( null, 115 );
			Jpxipl.pxip8_copy( null, imageb, imaged );
			imaged.xwind( wind, 115 );
			Jpximage tempb = imaged;
			Jpximage tempa = imagea;
			// If the second region uses a single color slice, the operation works on that slice
			// alone, selected by the mask 1 << index (index 2 gives mask 4). The first region is
			// handled the same way just below.
			if( !(ipaoi2.aoi2.cs.isAllSlices()) )
			{
				sliceb = new Jpximage();
				sliceb.pximage_colorslice(
					(Jpximage) imaged.clone(),
					0,
					1 << ipaoi2.aoi2.cs.getSliceIndex(),
					0
				);
				tempb = sliceb;
			}
			if( !(ipaoi2.aoi1.cs.isAllSlices()) )
			{
				slicea = new Jpximage();
				slicea.pximage_colorslice(
					(Jpximage) imagea.clone(),
					0,
					1 << ipaoi2.aoi1.cs.getSliceIndex(),
					0
				);
				tempa = slicea;
			}
			// The possibly sliced copy is both the second operand and the destination, and the
			// first operand's pixel data decides the real-valued dispatch.
			op(
				null,
				tempa,
				tempb,
				tempb,
				parms,
				tempa.d
			);
			// The result takes the caller's source window before it is returned.
			imaged.xwind(
				(Jpxywindow) imagesource.wind.clone(),
				115
			);
			// The caller receives the image and its backing memory and must release both. The
			// finally block frees only the temporary images, and on an error the catch frees these
			// two before returning null.
			return new Object[]{ imaged, mem };
		}
		catch( JpxerrnoException ex )
		{
			ErrLog.post( this, ex );
			if( imaged != null )
			{
				imaged.destruct();
			}
			if( mem != null )
			{
				mem.free();
			}
			return null;
		}
		finally
		{
			if( imagea != null )
			{
				imagea.destruct();
			}
			if( imageb != null )
			{
				imageb.destruct();
			}
			if( sliceb != null )
			{
				sliceb.destruct();
			}
			if( slicea != null )
			{
				slicea.destruct();
			}
			if( on_preview != null )
			{
				on_preview.flashLabel( null );
			}
		}
	}	// isSubstitute
}	// class ImagePairArithmeticDialog
