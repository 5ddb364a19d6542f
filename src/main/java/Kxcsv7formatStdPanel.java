/*
 * Offers one reset button for each standard video format that pxlib can build for this model, and
 * shows the name of the standard the current Kpxvidstate matches. The constructor,
 * matchCurrentFormat and getMuiInput all get their formats from enumerate, using the same index
 * for the same standard. A button press replaces vidstate with a freshly built state; the name is
 * then recomputed and the notifee receives the new state.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;

class Kxcsv7formatStdPanel
	extends			MuiPanel
	implements		MuiInputee
		{

	MuiInputee notifee;
	Kpxvidstate vidstate;
	MuiDoxInput dox_format;

	int formatindex;
	String formatname = "";
	int model;
	Kpxlib pxlib;

	MuiTextInput txt_format;
	MuiButton[] btn_format = new MuiButton [ 0 ];
	final boolean newStyle = true;


public				Kxcsv7formatStdPanel (
						MuiInputee notifee,
						Kpxvidstate vidstate,
						Kpxlib pxlib,
						int model )
		{ super ();
		this.notifee = notifee;
		this.vidstate = vidstate;
		this.pxlib = pxlib;
		this.model = model;
		MoiFrases frases = new MoiFrases ( getClass () );
		// Builds buttons until enumerate first returns false, so button index nx equals the
		// enumerate case used later in getMuiInput; a failing case ends the list early.
		for ( int nx = 0; ; nx++ )
			{
			RefString namesrv = new RefStringVar ();
			if ( ! enumerate ( nx, new Kpxvidstate (), namesrv ) )
				break;
			MuiButton [] ba = new MuiButton [ btn_format.length + 1 ];
			System.arraycopy ( btn_format, 0, ba, 0, btn_format.length );
			btn_format = ba;
			btn_format [ btn_format.length - 1 ] =
				new MuiButton ( this,
					null, "Reset to default format: " +
					namesrv.get (), 0, 64 );
			}

		txt_format = new MuiTextInput ( this, frases,
				"Current Format", null,
				new RefStringVar ( "" ),
				MuiStyle.strWidth/2, false, 3 );

		// formatname has to be computed before setMuiInput copies it into the text field.
		matchCurrentFormat ();
		setMuiInput ();

		MuiPanel panbuttons = new MuiPanel ( new GridBagLayout () );
		// Even-indexed buttons go in column 0 and odd ones in column 2, each followed by a blank
		// label; e.g. button 3 lands in column 2 with its spacer in column 3.
		for ( int nx = 0; nx < btn_format.length; nx++ )
			{ AwtX.gridBagAdd ( panbuttons, ( ( nx & 1 ) * 2 ), -1, 1, 1,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					btn_format [ nx ],
					MuiStyle.getScaledVerticalInsets ( 50 ) );
			AwtX.gridBagAdd ( panbuttons, ( ( nx & 1 ) * 2 ) + 1, -1, 1, 1,
					GridBagConstraints.CENTER, new Label ( " " ) );
			}

		swingSetLayout ( new GridBagLayout () );
		AwtX.gridBagAdd ( this, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, txt_format );
		AwtX.gridBagAdd ( this, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, panbuttons );
		}

	/**
	 * Returns the index of the first standard equal to the current state, or 9999 with the name
	 * Customized when none is. The submodel, the pixdopes and pixmems entries, and element 3 of
	 * xviddim and xdatdim are first copied from the current state into the candidate, so
	 * differences there do not prevent a match; vidformat and xcsv7format must both then be equal.
	 */
	private int matchCurrentFormat ()
		{
		for ( int nx = 0; ; nx++ )
			{
			RefString namesrv = new RefStringVar ();
			Kpxvidstate vds = new Kpxvidstate ();
			if ( ! enumerate ( nx, vds, namesrv ) )
				break;
			vds.vidformat.fgsubmodel = vidstate.vidformat.fgsubmodel;
			for ( int px = 0; px < vds.vidformat.img.pixdopes.length; px++ )
				{ vds.vidformat.img.pixdopes [ px ] = vidstate.vidformat.img.pixdopes [ px ];
				vds.vidformat.dat.pixdopes [ px ] = vidstate.vidformat.dat.pixdopes [ px ];
				vds.vidformat.vid.pixdopes [ px ] = vidstate.vidformat.vid.pixdopes [ px ];
				vds.vidformat.vid.pixmems [ px ] = vidstate.vidformat.vid.pixmems [ px ];
				vds.vidformat.img.pixmems [ px ] = vidstate.vidformat.img.pixmems [ px ];
				}
			vds.vidformat.xviddim[ 3 ] = vidstate.vidformat.xviddim[ 3 ];
			vds.vidformat.xdatdim[ 3 ] = vidstate.vidformat.xdatdim[ 3 ];
			if ( vidstate.vidformat.equals ( vds.vidformat ) )
				if ( vidstate.xcsv7format.equals ( vds.xcsv7format ) )
					{
					formatname = namesrv.get ();
					formatindex = nx;
					return nx;
					}
			}
		formatindex = 9999;
		formatname = "Customized";
		return 9999;
		}

	private void		setMuiInput ()
		{
		txt_format.updateVar ( formatname );
		}
	private void		getMuiInput ( Object obj )
		{
		// Only a button press changes vidstate: it becomes a new state built by the enumerate case
		// with that button's index, not a change to the old object.
		if ( obj instanceof MuiButton )
			for ( int nx = 0; nx < btn_format.length; nx++ )
				if ( btn_format [ nx ] == (MuiButton) obj )
					{ RefStringVar namesrv = new RefStringVar ();
					Kpxvidstate vds = new Kpxvidstate ();
					enumerate ( nx, vds, namesrv );
					vidstate = vds;
					}
		return;
		}
public	void			setVar ( Kpxvidstate vidstate )
		{
		this.vidstate = vidstate;
		matchCurrentFormat ();
		setMuiInput ();
		}
public	Kpxvidstate	getTheVar ()
		{ return vidstate;
		}
/**
 * Events from sources other than inputs and buttons are ignored; otherwise the name is matched
 * again from the possibly new state before the notifee sees it.
 */
public synchronized void muiAction ( Object obj, Object old, Object req )
		{
		if ( ( obj instanceof MuiInput ) ||
				( obj instanceof MuiButton ) )
			{
			getMuiInput ( obj );
			matchCurrentFormat ();
			setMuiInput ();
			if ( notifee != null )
				notifee.muiAction ( this, vidstate, null );
			}
		}
/**
 * Fills vidstate and namesrv for standard nx and returns true; returns false for nx outside 0 to 8
 * or when initStateCopy throws JpxerrnoException. The name given to initStateCopy can differ from
 * the displayed one, e.g. PAL(M) is shown as PAL/M.
 */
private			boolean enumerate ( int nx,
						Kpxvidstate vidstate, RefString namesrv )
		{
		String prefix = "";
		try { Kpxdevinfo devinfo = new Kpxdevinfo ();
			devinfo.model = model;
			// Always asks for submodel 0; matchCurrentFormat copies the current fgsubmodel into
			// the candidate before comparing.
			devinfo.submodel = 0;
			switch ( nx )
				{
				case 0:
					pxlib.initStateCopy ( 0, 0, vidstate, devinfo,
							"RS-170", 31232 );
					namesrv.set ( prefix + "RS-170" );
					break;
				case 1:
					pxlib.initStateCopy ( 0, 0, vidstate, devinfo,
							"NTSC", 31232 );
					namesrv.set ( prefix + "NTSC" );
					break;
				case 2:
					pxlib.initStateCopy ( 0, 0, vidstate, devinfo,
							"CCIR", 31232 );
					namesrv.set ( prefix + "CCIR" );
					break;
				case 3:
					pxlib.initStateCopy ( 0, 0, vidstate, devinfo,
							"PAL", 31232 );
					namesrv.set ( prefix + "PAL" );
					break;
				case 4:
					pxlib.initStateCopy ( 0, 0, vidstate, devinfo,
							"PAL(M)", 31232 );
					namesrv.set ( prefix + "PAL/M" );
					break;
				case 5:
					pxlib.initStateCopy ( 0, 0, vidstate, devinfo,
							"PAL(N)", 31232 );
					namesrv.set ( prefix + "PAL/N" );
					break;
				case 6:
					pxlib.initStateCopy ( 0, 0, vidstate, devinfo,
							"PAL(60)", 31232 );
					namesrv.set ( prefix + "PAL/60" );
					break;
				case 7:
					pxlib.initStateCopy ( 0, 0, vidstate, devinfo,
							"NTSC(J)", 31232 );
					namesrv.set ( prefix + "NTSC/J" );
					break;
				case 8:
					pxlib.initStateCopy ( 0, 0, vidstate, devinfo,
							"NTSC(4.43)", 31232 );
					namesrv.set ( prefix + "NTSC/4.43" );
					break;
				default:
					return false;
				}
			return true;
			}
		catch ( JpxerrnoException excread ) { return false; }
		}
	}
