/*
 * Builds a dialog that flood-fills the region of an image connected to a seed point. The
 * constructor clamps the seed to the image, gives the four pixel values the image's bit depth and
 * colour space, and lays out four cards of widgets. Widget events reach muiAction, which calls
 * getMuiInput to copy every widget back into parms before it moves the cursor or refreshes the
 * preview. op thresholds the image into a one-plane mask, finds the region connected to the seed,
 * and paints that region with the pattern and colours. run1 applies op to the current buffer, and
 * isSubstitute applies it to a copy for preview.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class GraphicPaintFillDialog extends ImageModifyDialog
		implements MuiInputee, Runnable, ImageVatcher
{
	/**
	 * Instance field initializers run after the superclass constructor returns, so this picks up
	 * the parms object the superclass stored, which is the caller's or a keeper copy.
	 */
	GraphicPaintFillParms parms = (GraphicPaintFillParms) super.parms;
	//widgets:
	MuiDoxInput dox_wrap;
	PixelValue2Panel
			pck_tv1,
			pck_tv2,
			pck_pvfore, pck_pvback;
	MuiNumInput ni_posx;
	MuiNumInput ni_posy;
	MuiOnInput on_cursorlink;
	PickDrawPattern pck_pattern;
	//internal vars:
	Object cursortoken;

	public GraphicPaintFillDialog( MuiFrame frame,
			ImageObj picture, ImageVorker picview,
			GraphicPaintFillParms parms,
			int mode, String hlabel)
	{
		super(frame,
				picture, picview, mode, hlabel,
				parms != null ? parms : GraphicPaintFillParms.getKeeperCopy());
		// Outside mode 50, live mode is forced off and the live widget is dropped, so the bottom
		// flow panel receives null in its place.
		if ( mode != 50 )
		{
			this.parms.livemode = 0;
			on_live = null;
		}
		Jpxywindow imdim = imageobj.getImdim();
		Jpximagedata data =  imageobj.getImageData();
		// Unsigned integer data gives the pixel values the image's used bit count. Any other data
		// falls back to 8 bits, and the panels below get the "NoInt" hint.
		if( data.isUint() )
		{
			this.parms.tv1.resetPixieBits( data.i_bitsused );
			this.parms.tv2.resetPixieBits( data.i_bitsused );
			this.parms.pvfore.resetPixieBits( data.i_bitsused );
			this.parms.pvback.resetPixieBits( data.i_bitsused );
		}
		else
		{
			this.parms.tv1.resetPixieBits( 8 );
			this.parms.tv2.resetPixieBits( 8 );
			this.parms.pvfore.resetPixieBits( 8 );
			this.parms.pvback.resetPixieBits( 8 );
		}
		this.parms.tv1.colorspace
				= new ColorSpace( data.pixelhint );
		this.parms.tv2.colorspace
				= new ColorSpace( data.pixelhint );
		this.parms.pvfore.colorspace
				= new ColorSpace( data.pixelhint );
		this.parms.pvback.colorspace
				= new ColorSpace( data.pixelhint );
		// Keeps a remembered seed inside the image, for example sex=640 with saved x=900 gives
		// 639, and a negative x gives 0.
		this.parms.pos.x = Math.max( 0, Math.min( imdim.sex - 1, this.parms.pos.x ) );
		this.parms.pos.y = Math.max( 0, Math.min( imdim.sey - 1, this.parms.pos.y ) );
		MoiFrases frases = new MoiFrases( this.getClass() );
		// The input's bounds, 0 to sex-1, match the clamping above, so the user cannot type a seed
		// outside the image.
		ni_posx = new MuiNumInput( this, frases,
				"Fill from Seed at X Coord.", null, new RefIntVar( this.parms.pos.x ),
				new MoiConstraintLong( 0, (long) imdim.sex - 1 ),
				new MoiStrLong( 10 ), new MoiIncDecLong( 1 ),
				MuiStyle.intWidth, 4849664 );
		ni_posy = new MuiNumInput( this, frases,
				"Fill from Seed at Y Coord.", null, new RefIntVar( this.parms.pos.y ),
				new MoiConstraintLong( 0, (long) imdim.sey - 1 ),
				new MoiStrLong( 10 ), new MoiIncDecLong( 1 ),
				MuiStyle.intWidth, 6553600 );
		on_cursorlink = new MuiOnInput( this, new RefIntVar( this.parms.cursorlink ),
				-1, +1,
				frases, "Coord <=> Cursor",
				true, true, 56 );
		// Item values 101 and 105 are stored in parms.op and passed unchanged to
		// pxirp8_connectregionv.
		dox_op = new MuiDoxInput( this, new RefIntVar( this.parms.op ),
				-1, true, 48 );
		dox_op.addItem( frases, "Fill up to Boundary",
				101, true );
		dox_op.addItem( frases, "Fill including Boundary",
				105, true );
		pck_tv1 = new PixelValue2Panel( this, this.parms.tv1,
				0, frases.ftitle( "Lower Boundary" ),
				"Lower Boundary", data.isUint() ? "" : "NoInt" );
		pck_tv2 = new PixelValue2Panel( this, this.parms.tv2,
				0, frases.ftitle( "Upper Boundary" ),
				"Upper Boundary", data.isUint() ? "" : "NoInt" );
		pck_pvfore = new PixelValue2Panel( this, this.parms.pvfore,
				0, frases.ftitle( "Foreground" ),
				"Foreground", data.isUint() ? "" : "NoInt" );
		pck_pvback = new PixelValue2Panel( this, this.parms.pvback,
				0, frases.ftitle( "BackGround" ),
				"BackGround", data.isUint() ? "" : "NoInt" );
		// Item 0 makes op swap reversed bounds per component. Item 1 passes them to the threshold
		// as given.
		dox_wrap = new MuiDoxInput( this, new RefIntVar( this.parms.wrap ),
				-1, true, 0 );
		dox_wrap.addItem( frases, "Lower > Upper?  Use: (Upper <= value <= Lower)", 0, true );
		dox_wrap.addItem( frases, "Lower > Upper?  Use: (value <= Lower OR value >= Upper)", 1, true );
		btn_std = new MuiStdBtn( this, 11 );
		pck_pattern = new PickDrawPattern( this, this.parms.pattern );
		// Runs before layout so the background panel's enabled state already matches the pattern's
		// backopaque flag.
		this.setMuiDisable();
		MuiBoxN box_operation = new MuiBoxN( frases, "Operation",
				new GridBagLayout() );
		AwtX.gridBagAdd( box_operation, 0, -1, 1, 2,
				GridBagConstraints.WEST, dox_op );
		AwtX.gridBagAdd( box_operation, 0, -1, 1, 1,
				GridBagConstraints.EAST,
				ni_posx, MuiStyle.getScaledVerticalInsets( 100 ) );
		AwtX.gridBagAdd( box_operation, 0, -1, 1, 1,
				GridBagConstraints.EAST, ni_posy );
		AwtX.gridBagAdd( box_operation, 0, -1, 1, 1,
				GridBagConstraints.EAST, on_cursorlink );
		MuiBoxN box_boundary = new MuiBoxN( frases, "Boundary",
				new GridBagLayout() );
		AwtX.gridBagAdd( box_boundary, 0, -1, 1, 1,
				GridBagConstraints.WEST,
				new MuiBox1( frases, "Lower Boundary", pck_tv1 ) );
		AwtX.gridBagAdd( box_boundary, 0, -1, 1, 1,
				GridBagConstraints.WEST,
				new MuiBox1( frases, "Upper Boundary", pck_tv2 ) );
		AwtX.gridBagAdd( box_boundary, 0, -1, 1, 2,
				GridBagConstraints.WEST, dox_wrap );
		MuiBoxN box_pattern = new MuiBoxN( frases, "Pattern",
				new GridBagLayout() );
		AwtX.gridBagAdd( box_pattern, 0, -1, 1, 1,
				GridBagConstraints.WEST, pck_pattern );
		MuiBoxN box_color = new MuiBoxN( frases, "Color",
				new GridBagLayout() );
		AwtX.gridBagAdd( box_color, 0, -1, 1, 1,
				GridBagConstraints.WEST, new MuiBox1( frases, "Foreground", pck_pvfore ) );
		AwtX.gridBagAdd( box_color, 0, -1, 1, 1,
				GridBagConstraints.WEST,	new MuiBox1( frases, "BackGround", pck_pvback ) );
		MuiCard cards1 = new MuiCard();
		cards1.addCard( frases, "Operation", box_operation );
		cards1.addCard( frases, "Boundary", box_boundary );
		cards1.addCard( frases, "Pattern", box_pattern );
		cards1.addCard( frases, "Color", box_color );
		this.swingSetLayout( new BorderLayout() );
		this.swingAdd( BorderLayout.NORTH, cards1 );
		this.swingAdd( BorderLayout.SOUTH,
				new MuiFlowPanel( on_live, on_preview, btn_std,
						this.abort == null ? null : this.abort.getComponent() ) );
		this.pack();
		this.setDefaultLocation();
		this.setVisible( true );
		// The cursor starts only after the dialog is shown and only when linked. The token is kept
		// for endCursor in muiAction and dispose.
		if ( this.parms.cursorlink != 0 )
		{
			cursortoken = imagevorker.startCursor();
			imagevorker.setNewCursor( this.parms.pos.x, this.parms.pos.y );
		}
	}

	@Override
	public void dispose()
	{
		imagevorker.setImageContextParms( parms );
		GraphicPaintFillParms.setKeeper( parms );
		imagevorker.endCursor( cursortoken );
		cursortoken = null;
		super.dispose();
	}

	@Override
	void setMuiDisable()
	{
		// The background colour only matters for an opaque pattern, matching op, which passes 0
		// rather than -1 when backopaque is set.
		pck_pvback.setActive( parms.pattern.backopaque != 0, 0 );
		super.setMuiDisable();
	}

	@Override
	void getMuiInput()
	{
		// Pulls every widget's value into parms, then lets the superclass read its own widgets.
		// Callers run this before relying on parms.
		parms.tv1 = pck_tv1.getThePixelValue();
		parms.tv2 = pck_tv2.getThePixelValue();
		parms.pvfore = pck_pvfore.getThePixelValue();
		parms.pvback = pck_pvback.getThePixelValue();
		parms.pattern = pck_pattern.get();
		parms.pos.x = ((RefInt) ni_posx.getTheVar()).get();
		parms.pos.y = ((RefInt) ni_posy.getTheVar()).get();
		parms.cursorlink = on_cursorlink.getTheVar().get();
		parms.op = dox_op.getTheVar().get();
		parms.wrap = dox_wrap.getTheVar().get();
		super.getMuiInput();
	}

	@Override
	public void muiAction( Object that, Object arg1, Object arg2 )
	{
		// Toggling the link ends any running cursor and starts a new one at the seed only if the
		// link is now on. Both steps happen while holding this dialog's monitor.
		if ( that.equals( on_cursorlink ) )
		{
			getMuiInput();
			synchronized( this )
			{
				imagevorker.endCursor( cursortoken );
				cursortoken = null;
				if ( parms.cursorlink != 0 )
				{
					cursortoken = imagevorker.startCursor();
					imagevorker.setNewCursor( parms.pos.x, parms.pos.y );
				}
			}
			nudgePreviewMode();
			return;
		}
		// There is no return here, so position edits also fall through to super.muiAction below.
		if ( (that.equals( ni_posx ) || that.equals( ni_posy )) )
		{
			getMuiInput();
			if ( parms.cursorlink != 0 )
			{
				imagevorker.setNewCursor( parms.pos.x, parms.pos.y );
			}
		}
		// Pattern and pixel-value panels only re-read input, refresh enabled states and nudge the
		// preview. Every other widget goes to the superclass.
		if ( !(that instanceof PickDrawPattern)
				&& !(that instanceof PixelValue2Panel) )
		{
			// Standard-button codes 1 and 8 are swallowed when XxapIpr reports demo or lite mode.
			if ( that.equals( btn_std ) && arg1 instanceof Integer )
			{
				switch ( ((Integer) arg1).intValue() )
				{
					case 1:
					case 8:
						if ( XxapIpr.isDemoMode( true )
								|| XxapIpr.isLiteMode( true ) )
							return;
				}
			}
			super.muiAction( that, arg1, null );
			return;
		}
		getMuiInput();
		setMuiDisable();
		nudgePreviewMode();
	}

	@Override
	public void eventFromImageObj( ImageObj imageobj, ImageObjEvent event,
			int context )
	{
		// An event with flag bit 0x40 closes the dialog and is not passed on to the superclass.
		if ( (event.flags & 0x40) != 0 )
		{
			this.dispose();
			return;
		}
		super.eventFromImageObj( imageobj, event, context );
	}

	@Override
	public void eventFromImageViewer( ImageObj imageobj,
			ImageVorker picview, ImageObjEvent event, int context )
	{
		// Only flags equal to exactly 16 move the seed, and only while linked. The event
		// coordinates are copied unclamped into parms and the number inputs. Every event is still
		// forwarded to the superclass.
		switch ( event.flags )
		{
			case 16:
				if ( parms.cursorlink != 0 )
				{
					parms.pos.x = event.x;
					parms.pos.y = event.y;
					ni_posx.setVar( new RefIntVar( parms.pos.x ) );
					ni_posy.setVar( new RefIntVar( parms.pos.y ) );
					nudgePreviewMode();
				}
				break;
			default:
				break;
		}
		super.eventFromImageViewer( imageobj, picview, event, context );
	}

	protected void run1()
	{
		// When XxapIpr reports demo or lite mode, the method returns before fetching the image, so
		// nothing is changed.
		if ( XxapIpr.isDemoMode( true )
				|| XxapIpr.isLiteMode( true ) )
			return;
		Jpximage pximage = null;
		try
		{
			pximage = imageobj.getRawPximage( 0,
					imagevorker.getCurrentBuffer() );
			// op destructs the image it is given, so it receives a clone. The fetched original is
			// released here in finally.
			op( abort, (Jpximage) pximage.clone(), parms );
		}
		catch ( JpxerrnoException e )
		{
			ErrLog.post( this, e );
		}
		finally
		{
			if( pximage != null )
				pximage.destruct();
		}
	}

	/**
	 * Takes ownership of pximage and destructs it in finally, along with the mask, its memory and
	 * the region. Errors are logged here rather than rethrown.
	 */
	private void op( Jpxabort abort, Jpximage pximage,
			GraphicPaintFillParms parms1 )
			throws JpxerrnoException
	{
		Jpximage pxitemp = null;
		JpixelMem pixelmem = null;
		Jpximregion preg = null;
		try
		{
			if ( XxapIpr.isDemoMode( true )
					|| XxapIpr.isLiteMode( true ) )
				return;
			parms1.pvback.colorspace = new ColorSpace( pximage.d.pixelhint );
			parms1.pvfore.colorspace = new ColorSpace( pximage.d.pixelhint );
			Jpxy dims = new Jpxy( pximage.wind.xdim(), pximage.wind.ydim() );
			pxitemp = new Jpximage();
			// One pixel element per pixel, because the mask is a single plane of the image's pixel
			// type.
			pixelmem = new JpixelMem( pximage.d.pixietype,
					dims.x * dims.y * 1 );
			pxitemp.pximage_memory3( pixelmem.getAdrs(), pixelmem.getSize(),
					dims, 0, pximage.d.pixietype, pximage.d.i_bitsused, 1, 0,
					0, 0, 0, 0 );
			int v1[] = parms1.tv1.getIntValue();
			int v2[] = parms1.tv2.getIntValue();
			// With wrap 0, each component pair is ordered so that v1 <= v2, for example
			// v1={200,10} and v2={50,90} become v1={50,10} and v2={200,90}.
			if ( parms1.wrap == 0 )
			{
				//swap thresholds if v1 > v2
				for ( int i = 0; (i < v1.length) && (i < v2.length); i++ )
				{
					if ( v1[i] > v2[i] )
					{
						int a = v1[i];
						v1[i] = v2[i];
						v2[i] = a;
					}
				}
			}
			// These mask output values are passed with the bounds to pxip8_pixthreshold3.
			int dl[] = { 0 };
			int dh[] = { 1 };
			if ( abort != null )
			{
				// Stages 1, 2 and 3 are reported to the abort object in order: threshold, region
				// search, paint.
				abort.abortfunc( 1, -3 );
			}
			Jpxipl.pxip8_pixthreshold3( abort,
					pximage, pxitemp, v1, v2, dl, dh, 0 );
			if ( abort != null )
			{
				abort.abortfunc( 2, -3 );
			}
			// The region is grown in the mask from the seed, using parms1.op. A null result means
			// nothing is painted.
			preg = Jpxipl.pxirp8_connectregionv( abort, pxitemp,
					parms1.pos, 20,
					0, parms1.op );
			if ( preg != null )
			{
				// Points the region at the source image, so painting changes the image rather than
				// the mask.
				preg.image = pximage;
				if ( abort != null )
				{
					abort.abortfunc( 3, -3 );
				}
				// The background argument is 0 for an opaque pattern and -1 otherwise.
				Jpxipl.pxirp8_paintregion( abort, preg, parms1.pattern.mode,
						parms1.pattern.parm, parms1.pattern.backopaque != 0 ? 0 : -1,
						parms1.pvback.getIntValue(),
						parms1.pvfore.getIntValue(), 0 );
			}
		}
		catch ( JpxerrnoException e )
		{
			ErrLog.post( this, e );
		}
		finally
		{
			if ( pixelmem != null )
				pixelmem.free();
			if ( pximage != null )
				pximage.destruct();
			if ( pxitemp != null )
				pxitemp.destruct();
			if ( preg != null )
				preg.destruct();
		}
	}

	/**
	 * Returns null when preview is off, in demo or lite mode, or on error. Otherwise it returns
	 * the filled copy of the current buffer with its backing memory, as {image, memory}.
	 */
	public Object[] isSubstitute( Jpximage pximage )
	{
		if ( parms.previewmode == 0 )
			return null;
		if ( XxapIpr.isDemoMode( true )
				|| XxapIpr.isLiteMode( true ) )
		{
			return null;
		}
		Jpximage pxitemp = null;
		Jpximage pxioperate = null;
		JpixelMem pixelmem = null;
		try
		{
			if ( on_preview != null )
			{
				// The preview label flashes in the warning colour during the computation and is
				// cleared in finally, even on error.
				on_preview.flashLabel( MuiStyle.warnhighlightColor );
			}
			pxitemp = imageobj.getRawPximage( 0, imagevorker.getCurrentBuffer() );
			pxioperate = new Jpximage();
			// Sized for all planes, x*y*pixies, unlike the single-plane mask in op.
			pixelmem = new JpixelMem( pxitemp.d.pixietype,
					pxitemp.imdim.xdim() * pxitemp.imdim.ydim() * pxitemp.d.pixies );
			pxioperate.pximage_memory3( pixelmem.getAdrs(), pixelmem.getSize(),
					new Jpxy( pxitemp.imdim.xdim(), pxitemp.imdim.ydim() ), -0,
					pxitemp.d.pixietype, pxitemp.d.i_bitsused,
					pxitemp.d.pixies, pxitemp.d.pixelhint,
					0, 0, 0, 0 );
			Jpxipl.pxip8_copy( null, pxitemp, pxioperate );
			// op destructs its argument, so it gets a clone while pxioperate survives to be
			// returned.
			this.op( null, (Jpximage) pxioperate.clone(), this.parms );
			Object [] result = { pxioperate, pixelmem };
			// From here the returned array holds the only references, and the caller receives both
			// the image and its memory.
			pxioperate = null;
			pixelmem = null;
			return result;
		}
		catch ( JpxerrnoException e )
		{
			ErrLog.post( this, e );
			if ( pxioperate != null )
				pxioperate.destruct();
			if ( pixelmem != null )
				pixelmem.free();
			return null;
		}
		finally
		{
			// Only the fetched source image is released here. The returned copy is left alive.
			if ( pxitemp != null )
				pxitemp.destruct();
			if ( on_preview != null )
			{
				on_preview.flashLabel( null );
			}
		}
	}
}
