/*
 * Builds an attributes dialog for a capture-board image window that shows per-buffer capture
 * stamps: field count, field flag, general purpose inputs and trigger count, capture time, an
 * optional data stamp read from the frame buffer, and the buffer's mapping into the application.
 * The constructor creates all inputs, lays out only some of them depending on XXAP style checks,
 * shows the dialog, registers with IO as a watcher and calls imageUpdated once to fill the first
 * values. imageUpdated turns the current buffer into a 1-based physical buffer number, reads that
 * buffer's status and the previous buffer's, and fills each value and its delta. The Refresh and
 * Clear Stamps buttons rerun it, and clearing resets every buffer inside a startModify and
 * endModifyAndNotify pair. run refreshes the settings text once a second while thrdflag is set,
 * and stoprun, called from dispose and finalize, clears the flag and waits for that thread.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;

/**
  *	PIXCIImageAttribDialog provides a dialog interface to the frame buffer
  * attributes and capture stamps of the image window.
  * <p>
  */
class PIXCIImageAttribDialog
	extends ImageViewer1AttribDialog
	implements Runnable
{
	/*
	 *	Variables
	 */
	protected Kpxlib pxlib;
	protected VideoImageObj vio;

	/**
	 * Stays null unless the board model reports field stamping, and every later use checks it for
	 * null; ni_PIXCIstampd is created and used together with it.
	 */
	protected MuiNumInput ni_PIXCIstamp;
	protected MuiNumInput ni_PIXCIstampd;

	/**
	 * These R&D fields are created only when XXAP.okObscureEPIX() holds, and are null otherwise.
	 */
	protected MuiNumInput ni_multmode;
	protected MuiNumInput ni_videocontrolmap;
	protected MuiNumInput ni_unit;
	protected MuiTextInput txt_videocontrolclass;
	protected MuiTextInput txt_pxlib;

	protected MuiNumInput ni_stateid;
	protected MuiNumInput ni_tracker;
	protected MuiNumInput ni_timevcnt;
	protected MuiNumInput ni_timevcntd;
	protected MuiNumInput ni_GPin;
	protected MuiNumInput ni_GPind;
	protected MuiNumInput ni_GPtrig;
	protected MuiNumInput ni_GPtrigd;
		protected MuiNumInput ni_vfield;
		protected MuiNumInput ni_vfieldd;

	protected MuiNumInput ni_timeticks;
	protected MuiButton btn_refresh;
	protected MuiButton btn_clearstamps;

	protected MuiTextAreaInput txt_settings;
	protected MuiTextInput txt_imapdope;

	/**
	 * Volatile because stoprun reads and clears it from a thread other than the one running run.
	 */
	protected volatile Thread thrd = null;
	/**
	 * Loop condition for run; stoprun sets it false so the loop ends after its current pass.
	 */
	protected volatile boolean thrdflag = false;


	/**
	  *	public PIXCIImageAttribDialog constructor builds the dialog.
	  *
	  * @param w_parent MuiFrame parent window for dialog.
	  * @param mui MuiInputee for the dialog.
	  * @param pxlib Kpxlib that the viewer is based on.
	  * @param iv Image viewer (really, an ImageViewer object).
	  * @param vio VideoImageObj for frame buffer (pixel window) dope.
	  */
	public PIXCIImageAttribDialog(
		MuiFrame w_parent,
		MuiInputee mui,
		Kpxlib pxlib,
		PIXCIImageViewer iv,
		VideoImageObj vio )
	{
		super( w_parent, mui, iv, vio, false );
		// Phrase source keyed by this class, passed to every input so labels and tips are looked
		// up through it.
		MoiFrases fr = new MoiFrases( getClass() );

		this.pxlib = pxlib;
		this.vio = vio;

		/*
		 *	Fieldstamp
		 */

		if( PIXCI_DOPE.HAS_FIELDSTAMPING(pxlib.
				getRealModel(vio.getUnitID())) )
		{
			// Created only for field stamping models; without it the stamp rows are never laid out
			// and imageUpdated skips the frame buffer read.
			ni_PIXCIstamp = new MuiNumInput( this, fr, "PIXCI\u00ae Field Count Data Stamp",
				new RefLongVar(0L),
				new MoiStrLong( 10 ),
				MuiStyle.strWidth*5/10, 3 );

			ni_PIXCIstampd = new MuiNumInput( this, fr, "\u0394", "\u0394 PIXCI\u00ae Field Count Data Stamp",
				new RefLongVar(0L),
				new MoiStrLong( 10 ),
				MuiStyle.intWidth*4/8, 3 );
			ni_PIXCIstampd.setTip( fr, "For image sequences, difference relative to previous image of sequence." );
		}

		// im is the number of external input bits and sets the largest value the G.P. input fields
		// accept, (1<<im)-1, shown in base 2; for example 4 bits gives 15, written as 1111.
		int im = pxlib.getExtinbitCount(vio.getUnitID());

		ni_GPin = new MuiNumInput( this, fr, "G.P. Inputs Capture Stamp",
			null,
			new RefIntVar(0),
			null,
			new MoiStrLong(2, (1<<im)-1, true),
			null,
			MuiStyle.strWidth*5/10, false, 3 );

		// Its tip describes an XOR delta, and imageUpdated does fill it with the XOR of the two
		// buffers' input bits rather than a difference.
		ni_GPind = new MuiNumInput( this, fr, "\u0394", "\u0394 G.P. Inputs Capture Stamp",
			new RefIntVar(0),
			null,
			new MoiStrLong(2, (1<<im)-1, true),
			null,
			MuiStyle.intWidth*4/8, false, 3 );
		ni_GPind.setTip( fr, "For image sequences, logical XOR relative to previous image of sequence." );

		ni_GPtrig = new MuiNumInput( this, fr, "G.P. Trigger Count Capture Stamp",
			null,
			new RefIntVar(0),
			null,
			new MoiStrLong(10),
			null,
			MuiStyle.strWidth*5/10, false, 3 );

		ni_GPtrigd = new MuiNumInput( this, fr, "\u0394", "\u0394 G.P. Trigger Count Capture Stamp",
			new RefIntVar(0),
			null,
			new MoiStrLong(10),
			null,
			MuiStyle.intWidth*4/8, false, 3 );
		ni_GPtrigd.setTip( fr, "For image sequences, difference relative to previous image of sequence." );

		// Filled by imageUpdated with the tick rate divided by one million.
		ni_timeticks = new MuiNumInput( this, fr, "System Time Granularity",
			new RefDblVar(0.),
			new MoiStrDblTime(
				102,
				3,
				MuiStyle.intWidth, 1.0,
				15,
				2,
				4 ),
			MuiStyle.strWidth*5/10, 3 );

		ni_stateid = new MuiNumInput( this, fr, "State ID Capture Stamp",
			new RefIntVar(0),
			new MoiStrLong( 10 ),
			MuiStyle.strWidth*5/10, 3 );

		ni_tracker = new MuiNumInput( this, fr, "Track ID Capture Stamp",
			new RefIntVar(0),
			new MoiStrLong( 10 ),
			MuiStyle.strWidth*5/10, 3 );

		ni_timevcnt = new MuiNumInput( this, fr, "Field Count Capture Stamp",
			new RefIntVar(0),
			new MoiStrLong( 10 ),
			MuiStyle.strWidth*5/10, 3 );

		ni_timevcntd = new MuiNumInput( this, fr, "\u0394", "\u0394 Field Count Capture Stamp",
			new RefIntVar(0),
			new MoiStrLong( 10 ),
			MuiStyle.intWidth*4/8, 3 );
		ni_timevcntd.setTip( fr, "For image sequences, difference relative to previous image of sequence." );

		ni_vfield = new MuiNumInput( this, fr, "Field Flag Capture Stamp",
			new RefIntVar(0),
			new MoiStrLong( 10 ),
			MuiStyle.strWidth*5/10, 3 );

		ni_vfieldd = new MuiNumInput( this, fr, "\u0394", "\u0394 Field Flag Capture Stamp",
			new RefIntVar(0),
			new MoiStrLong( 10 ),
			MuiStyle.intWidth*4/8, 3 );
		ni_vfieldd.setTip( fr, "For image sequences, logical XOR relative to previous image of sequence." );

		btn_refresh = new MuiButton( this, fr, "Refresh",
			0, 64 );

		btn_clearstamps = new MuiButton( this, fr, "Clear Stamps",
			0, 64 );

		txt_imapdope = new MuiTextInput( this, fr, "Frame Buffer Mapping into App",
			null,
			new RefStringVar(),
			MuiStyle.strWidth*5/10, false, 3 );

		// Only these styles get the stamp rows laid out; otherwise the inputs still exist and
		// imageUpdated still sets them, but they are not shown.
		if( XXAP.isXXAPStyle() || XXAP.isICASStyle()
			|| XXAP.isPuttFitStyle()
			|| XXAP.isWatchGuardStyle()
			 || XXAP.isROSFidsStyle() )
		{
			/*
			 * Time granularity only in selected configurations
			 */
			if( XXAP.okObscureEPIX()
				|| XXAP.okCustomized("customer@site.example") )
			{
				// Each row puts a value in column 0 and either its delta or an empty Label in
				// column 1, so the two columns stay paired.
				AwtX.gridBagAdd( box_frame, 0, -1, 1, 1,
					GridBagConstraints.EAST, ni_timeticks );
				AwtX.gridBagAdd( box_frame, 1, -1, 1, 1,
					GridBagConstraints.EAST, new Label("") );
			}

			/*
			 * State and tracker only in selected configurations
			 */
			if( XXAP.okObscureEPIX() )
			{
				AwtX.gridBagAdd( box_frame, 0, -1, 1, 1,
					GridBagConstraints.EAST, ni_stateid );
				AwtX.gridBagAdd( box_frame, 1, -1, 1, 1,
					GridBagConstraints.EAST, new Label("") );
				AwtX.gridBagAdd( box_frame, 0, -1, 1, 1,
					GridBagConstraints.EAST, ni_tracker );
				AwtX.gridBagAdd( box_frame, 1, -1, 1, 1,
					GridBagConstraints.EAST, new Label("") );
			}

			AwtX.gridBagAdd( box_frame, 0, -1, 1, 1,
				GridBagConstraints.EAST, ni_timevcnt );
			AwtX.gridBagAdd( box_frame, 1, -1, 1, 1,
				GridBagConstraints.EAST, ni_timevcntd );
			AwtX.gridBagAdd( box_frame, 0, -1, 1, 1,
				GridBagConstraints.EAST, ni_vfield );
			AwtX.gridBagAdd( box_frame, 1, -1, 1, 1,
				GridBagConstraints.EAST, ni_vfieldd );
			AwtX.gridBagAdd( box_frame, 0, -1, 1, 1,
				GridBagConstraints.EAST, ni_GPin );
			AwtX.gridBagAdd( box_frame, 1, -1, 1, 1,
				GridBagConstraints.EAST, ni_GPind );
			AwtX.gridBagAdd( box_frame, 0, -1, 1, 1,
				GridBagConstraints.EAST, ni_GPtrig );
			AwtX.gridBagAdd( box_frame, 1, -1, 1, 1,
				GridBagConstraints.EAST, ni_GPtrigd );

			// The field count data stamp row exists only when the constructor created it for a
			// field stamping model.
			if( ni_PIXCIstamp != null )
			{
				AwtX.gridBagAdd( box_frame, 0, -1, 1, 1,
					GridBagConstraints.EAST, ni_PIXCIstamp );
				AwtX.gridBagAdd( box_frame, 1, -1, 1, 1,
					GridBagConstraints.EAST, ni_PIXCIstampd );
			}

			AwtX.gridBagAdd( box_frame, 0, -1, 1, 1,
				GridBagConstraints.EAST, txt_imapdope );
			AwtX.gridBagAdd( box_frame, 1, -1, 1, 1,
				GridBagConstraints.EAST, new Label("") );

			if( XXAP.okObscureEPIX() )
			{
				AwtX.gridBagAdd( box_frame, 0, -1, 1, 1,
					GridBagConstraints.EAST, btn_refresh,
					MuiStyle.getScaledVerticalInsets(100) );
				AwtX.gridBagAdd( box_frame, 1, -1, 1, 1,
					GridBagConstraints.EAST, new Label("") );

				AwtX.gridBagAdd( box_frame, 0, -1, 1, 1,
					GridBagConstraints.EAST, btn_clearstamps,
					MuiStyle.getScaledVerticalInsets(100) );
				AwtX.gridBagAdd( box_frame, 1, -1, 1, 1,
					GridBagConstraints.EAST, new Label("") );
			}
		}

		if( XXAP.okObscureEPIX() )
		{

			// The R&D values are taken once here from vio, the viewer and pxlib, and imageUpdated
			// never refreshes them.
			ni_multmode = new MuiNumInput( this, fr, "Multiple Mode",
				new RefIntVar( vio.getMultipleMode() ),
				new MoiStrLong( 10 ),
				MuiStyle.strWidth, 3 );
			ni_unit = new MuiNumInput( this, fr, "Unit",
				new RefIntVar( vio.getUnitID() ),
				new MoiStrLong( 10 ),
				MuiStyle.strWidth, 3 );
			ni_videocontrolmap = new MuiNumInput( this, fr, "Video Control Map",
				new RefIntVar( vio.getVideoControlMap() ),
				new MoiStrLong( 16 ),
				MuiStyle.strWidth, 3 );
			txt_videocontrolclass = new MuiTextInput( this, fr, "Video Control",
				null,
				new RefStringVar( iv.getVideoControl().
					getClass().getName() ),
				MuiStyle.strWidth, false, 3 );
			txt_pxlib = new MuiTextInput( this, fr, "PXLIB",
				null,
				new RefStringVar( pxlib.toString() ),
				MuiStyle.strWidth, false, 3 );

			MuiBoxN boxn_rd = new MuiBoxN( fr, "R&D", new GridBagLayout() );
			AwtX.gridBagAdd( boxn_rd, 0, -1, 1, 1,
				GridBagConstraints.EAST, ni_unit );
			AwtX.gridBagAdd( boxn_rd, 0, -1, 1, 1,
				GridBagConstraints.EAST, ni_multmode );
			AwtX.gridBagAdd( boxn_rd, 0, -1, 1, 1,
				GridBagConstraints.EAST, ni_videocontrolmap );
			AwtX.gridBagAdd( boxn_rd, 0, -1, 1, 1,
				GridBagConstraints.EAST, txt_videocontrolclass );
			AwtX.gridBagAdd( boxn_rd, 0, -1, 1, 1,
				GridBagConstraints.EAST, txt_pxlib );

			card.addCard( fr, "R&D", boxn_rd );
		}

		// Packing before setDefaultLocation lets placement use the final dialog size.
		pack();
		setDefaultLocation();
		setVisible(true);

		// Registering before the first imageUpdated call means later image changes keep the fields
		// current, while this call fills them right away.
		IO.addVatcher( this );
		imageUpdated( IO, true );
	}


	/**
	  *	Get unsigned byte
	  *
	  * @param b byte
	  */
	private long toUnsignedLong( byte b )
	{
		// Masks to 0..255 so a negative byte does not sign-extend; byte -1 gives 255, not -1,
		// which would set every high bit when the stamp bytes are ORed together.
		return( ((long)((int)(b)&0xff)) );
	}

	/**
	  * Respond to ImageVatcher updates to object.
	  *
	  * @param obj Object that has changed.
	  * @param redraw Flag indicating what should be redisplayed.
	  */
	@Override
	protected void imageUpdated( ImageObj obj, boolean redraw )
	{
		// Returns without touching any field when there is no VideoImageObj.
		if( vio == null )
		{
			return;
		}

		// The current buffer is mapped from logical to physical when a map exists and then made
		// 1-based, which is the numbering the pxlib calls here use (clearStamps also passes i+1);
		// for example, current buffer 0 mapped to physical 2 gives bufnum 3.
		int bufnum = im.getCurrentBuffer();
		ImageMapBf map = vio.getMapBf();

		if( map != null )
		{
			bufnum = map.mapLogicalToPhysical( bufnum );
		}
		bufnum += 1;

		Jpximage	pximage = null;
		try
		{
			if( ni_PIXCIstamp != null )
			{
				pximage = new Jpximage( 14 );
				pxlib.initPximage( vio.getUnitBit(), pximage, 0,
					IntX.CC('t','s'),
					31232+vio.getDefineState(),
					bufnum, 0 );
				// Sets the image's I/O access before the 4-byte read of the stamp.
				pximage.ioset( 0, 1, 1 );
				byte dope[] = new byte[ 4 ];
				int idope = 0;

				pximage.ioread_byte( 0, dope, 4, idope, 0 );
				// The four stamp bytes are combined low byte first: bytes 0x01, 0x02, 0x00, 0x00
				// give 0x0201, that is 513.
				long stamp = (toUnsignedLong(dope[3]) << 24)
					| (toUnsignedLong(dope[2]) << 16)
					| (toUnsignedLong(dope[1]) << 8)
					| toUnsignedLong(dope[0]);
				ni_PIXCIstamp.setVar( new RefLongVar(stamp) );

				// Only a buffer after the first has a previous buffer to compare with; for buffer
				// 1 the delta is shown as 0.
				if( bufnum > 1 )
				{
					pxlib.initPximage( vio.getUnitBit(), pximage, 0,
						IntX.CC('t','s'),
						31232+vio.getDefineState(),
						bufnum-1, 0 );
					pximage.ioset( 0, 1, 1 );
					byte dope2[] = new byte[ 4 ];
					pximage.ioread_byte( 0, dope2, 4, idope, 0 );
					long stampb = (toUnsignedLong(dope2[3]) << 24)
						| (toUnsignedLong(dope2[2]) << 16)
						| (toUnsignedLong(dope2[1]) << 8)
						| toUnsignedLong(dope2[0]);
					ni_PIXCIstampd.setVar( new RefLongVar(stamp-stampb) );
				}
				else
				{
					ni_PIXCIstampd.setVar( new RefLongVar(0L) );
				}
			}
		}
		catch( JpxerrnoException e )
		{
			// The error is logged, and the finally block still releases the Jpximage whether or
			// not the read succeeded.
			ErrLog.post( this, e );
		}
		finally
		{
			if( pximage != null )
			{
				pximage.destruct();
			}
		}

		// Each of the three status reads is guarded on its own; a failed read is ignored and only
		// leaves its ok flag false, so later steps fall back to zeros.
		Kpxvidstatus vidstatus = new Kpxvidstatus();
		Kpxbufstatus bufstatus = new Kpxbufstatus();
		Kpxbufstatus bufstatusb = new Kpxbufstatus();
		boolean okv = false;
		boolean okb = false;
		boolean okb2 = false;
		try
		{
			pxlib.goingBufStatus( 0, vio.getUnitBit(), bufnum, bufstatus );
			okb = true;
		}
		catch( JpxerrnoException e )
		{
		}
		try
		{
			if( bufnum > 1 )
			{
				pxlib.goingBufStatus( 0, vio.getUnitBit(), bufnum-1,
					bufstatusb );
				okb2 = true;
			}
		}
		catch( JpxerrnoException e )
		{
		}
		try
		{
			pxlib.getVidStatus( vio.getUnitBit(), 0, vidstatus,
				32768 );
			okv = true;
		}
		catch( JpxerrnoException e )
		{
		}

		// A zero second word would divide by zero, so the granularity is shown as 0 then;
		// otherwise both words are read as unsigned 32-bit values, for example 10000000 / 1 / 1e6
		// gives 10.0.
		if( okv && (vidstatus.time.ticku[ 1 ] != 0) )
		{
			double tfreq = (double) (0x00000000FFFFFFFFL & (long) vidstatus.time.ticku[ 0 ])
				/ (0x00000000FFFFFFFFL & (long) vidstatus.time.ticku[ 1 ]);
			ni_timeticks.setVar( new RefDblVar(tfreq / (1000. * 1000.)) );
		}
		else
		{
			ni_timeticks.setVar( new RefDblVar(0.) );
		}

		long bt = 0;
		long btb = 0;
		{
			long lt0,lt1;
			// Two 32-bit words are joined low word first into a 64-bit tick count, each masked so
			// a negative int does not fill the upper bits; captticks {5, 1} gives 0x100000005.
			lt0 = 0x00000000FFFFFFFFL & ((long) bufstatus.captticks[0]);
			lt1 = 0x00000000FFFFFFFFL & ((long) bufstatus.captticks[1]);
			bt = lt0 | (lt1<<32);
		
			lt0 = 0x00000000FFFFFFFFL & ((long) bufstatusb.captticks[0]);
			lt1 = 0x00000000FFFFFFFFL & ((long) bufstatusb.captticks[1]);
			btb = lt0 | (lt1<<32);
		}
		// A zero tick count is treated as no timestamp, and all three time fields are cleared
		// instead.
		if( okb && (bt != 0) )
		{
			// Time in seconds is millis*0.001 plus picos*1e-12; for example 1500 ms and 250000000
			// ps give 1.50025 s.
			long ltime[] =
			{
				pxlib.getEquivalentTimeMillis(bt),
				pxlib.getEquivalentPicos(bt)
			};
			ni_date2.setVar( new RefLongsVar( ltime ) );
			ni_time2.setVar( new RefDblVar(
				ltime[0]*.001 + ltime[1]*.000000000001 ) );

			if( okb2 && (btb != 0) )
			{
				long ltimeb[] =
				{
					pxlib.getEquivalentTimeMillis(btb),
					pxlib.getEquivalentPicos(btb)
				};
				// The delta is the difference in seconds between this buffer's capture time and
				// the previous buffer's, computed the same way.
				ni_time2d.setVar( new RefDblVar(
					(ltime[0]*.001 + ltime[1]*.000000000001) -
					(ltimeb[0]*.001 + ltimeb[1]*.000000000001) ) );
			}
			else
			{
				ni_time2d.setVar( new RefDblVar(0.) );
			}
		}
		else
		{
			ni_time2.setVar( new RefDblVar(0.) );
			ni_date2.setVar( new RefLongsVar( new long[2] ) );
			ni_time2d.setVar( new RefDblVar(0.) );
		}

		// Count deltas are differences, while input and field flag deltas are XORs that mark bits
		// that changed; inputs 0101 against 0100 give 0001.
		if( okb )
		{
			ni_stateid.setVar( new RefIntVar(bufstatus.stateid) );
			ni_tracker.setVar( new RefIntVar(bufstatus.tracker) );
			ni_timevcnt.setVar( new RefIntVar(bufstatus.captvcnt) );
			ni_GPin.setVar( new RefIntVar(bufstatus.captgpin) );
			ni_GPtrig.setVar( new RefIntVar(bufstatus.captgptrig) );
			ni_vfield.setVar( new RefIntVar(bufstatus.captfield) );

			// Without the previous buffer's status every delta is zero, even though the current
			// values are shown.
			if( okb2 )
			{
				ni_timevcntd.setVar( new RefIntVar(
					bufstatus.captvcnt - bufstatusb.captvcnt) );
				ni_GPind.setVar( new RefIntVar(
					bufstatus.captgpin ^ bufstatusb.captgpin) );
				ni_GPtrigd.setVar( new RefIntVar(
					bufstatus.captgptrig - bufstatusb.captgptrig) );
				ni_vfieldd.setVar( new RefIntVar(
					bufstatus.captfield ^ bufstatusb.captfield) );
			}
			else
			{
				ni_timevcntd.setVar( new RefIntVar(0) );
				ni_GPind.setVar( new RefIntVar(0) );
				ni_GPtrigd.setVar( new RefIntVar(0) );
				ni_vfieldd.setVar( new RefIntVar(0) );
			}
		}
		else
		{
			ni_stateid.setVar( new RefIntVar(0) );
			ni_tracker.setVar( new RefIntVar(0) );
			ni_timevcnt.setVar( new RefIntVar(0) );
			ni_timevcntd.setVar( new RefIntVar(0) );
			ni_vfield.setVar( new RefIntVar(0) );
			ni_vfieldd.setVar( new RefIntVar(0) );
			ni_GPin.setVar( new RefIntVar(0) );
			ni_GPtrig.setVar( new RefIntVar(0) );
			ni_GPind.setVar( new RefIntVar(0) );
			ni_GPtrigd.setVar( new RefIntVar(0) );
		}

		try
		{
			long imap_imap[] = new long[2];
			// The two longs that imap fills are shown as uppercase hex, each with a digit width of
			// twice Jpximage.pixelptrsize(), joined by a slash; on failure the field is left
			// empty.
			pxlib.imap( 0, vio.getUnitBit(), 0L, imap_imap );
			txt_imapdope.setVar( new RefStringVar(
				LongX.toUpperCaseHex(imap_imap[0],Jpximage.pixelptrsize()*2)
				+ "/" +
				LongX.toUpperCaseHex(imap_imap[1],Jpximage.pixelptrsize()*2) ));
		}
		catch( JpxerrnoException e )
		{
			txt_imapdope.setVar( new RefStringVar("") );
		}

		// The superclass update runs last, after this class has set its own fields.
		super.imageUpdated( obj, false );
	}

	/**
	  * Respond to a user generated action on the MUI component.
	  *
	  * @param source Widget that initiated the action.
	  * @param cbinfo Reference to information related to MUI-defined action.
	  * @param atinfo Reference to information related to user-defined action.
	  */
	@Override
	public void muiAction( Object source, Object cbinfo, Object atinfo )
	{
		if( source == btn_refresh )
		{
			// Refresh simply rereads the stamps of the current buffer.
			imageUpdated( IO, true );
		}
		else if( source == btn_clearstamps )
		{
			// Stamps are cleared first and then reread, so the fields show the cleared values.
			clearStamps();
			imageUpdated( IO, true );
		}
		else
		{
			// Any other source goes to the superclass, with atinfo replaced by null.
			super.muiAction( source, cbinfo, null );
		}
	}

	/**
	  * Clear stamps in associated frame buffer.
	  */
	protected void clearStamps( )
	{
		Jpximage pximage = null;
		Jpxyzwindow xyz = vio.getImdim3();
		Object token = null;

		try
		{
			pximage = new Jpximage( 14 );
			// The token from startModify is handed back in the finally block, so
			// endModifyAndNotify runs even if the loop throws.
			token = vio.startModify();

			// Each of the xyz.sez buffers is processed by its 1-based number, and a failure on one
			// buffer is ignored so the rest are still cleared.
			for( int i = 0; i < xyz.sez; i++ )
			{
				try
				{
					Kpxbufstatus bufstatus = new Kpxbufstatus();
					// Same status call as the reads in imageUpdated, but with first argument 1
					// where they pass 0.
					pxlib.goingBufStatus(
						1, vio.getUnitBit(), i+1, bufstatus );
				}
				catch( JpxerrnoException e )
				{
				}
				try
				{
					if( ni_PIXCIstamp != null )
					{
						pxlib.initPximage( vio.getUnitBit(), pximage, 0,
							IntX.CC('t','s'),
							31232+vio.getDefineState(),
							i+1, 0 );
						// A new byte array is all zeros, so writing it over the 4-byte stamp makes
						// the next read in imageUpdated give 0.
						byte dope[] = new byte[4];
						pximage.ioset( 0, 1, 1 );
						pximage.iorite_byte( 0, dope, 4, 0, 0 );
					}
				}
				catch( JpxerrnoException e )
				{
				}
			}
		}
		finally
		{
			if( pximage != null )
			{
				pximage.destruct();
			}
			vio.endModifyAndNotify( token );
		}
	}


	/**
	  * Delete dialog.
	  */
	@Override
	protected void finalize()
		throws Throwable
	{
		stoprun();
		super.finalize();
	}

	/**
	  * Delete dialog.
	  */
	@Override
	public void dispose()
	{
		stoprun();
		super.dispose();
	}

	/**
	  * Stop display thread.
	  */
	private void stoprun()
	{
		// The flag is cleared first so the run loop will not start another pass.
		thrdflag = false;
		// A local copy is used because the volatile field may be changed while this method runs.
		Thread thrd = this.thrd;
		if( thrd != null )
		{
			// Joining the current thread would wait forever, so that case only clears the flag and
			// leaves the field set.
			if( thrd != Thread.currentThread() )
			{
				try
				{
					// interrupt wakes the one-second sleep in run, which then breaks out, so join
					// does not wait out the sleep.
					thrd.interrupt();
					thrd.join();
				}
				catch( InterruptedException e )
				{
				}
				this.thrd = null;
			}
		}
	}


	/**
	  *	Setup and run frame buffer textual display.
	  */
	@Override
	public void run()
	{
		// Minimum priority keeps this once-a-second refresh behind the dialog's other work.
		Thread.currentThread().setPriority( Thread.MIN_PRIORITY );

		while( thrdflag )
		{
			try
			{
				updateSettings();
				Thread.sleep( 1000 );
			}
			catch( InterruptedException e )
			{
				break;
			}
		}
	}

	/**
	  *	Update frame buffer textual display.
	  */
	private void updateSettings()
	{
		// The capture parameters are formatted for display; a null result is replaced by an empty
		// string before updateVar.
		String settings = vio.getCaptureParameters(
			8,
			MuiScriptSnapper.DISPLAYFORMAT );

		if( settings == null )
		{
			settings = "";
		}
		txt_settings.updateVar( settings );
	}
} // PIXCIImageAttribDialog
