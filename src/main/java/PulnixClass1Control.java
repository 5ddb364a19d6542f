import java.io.IOException;
import java.io.OutputStream;

class PulnixClass1Control extends CameraControlRS232 {

	MuiCard         card;
	MuiFlip         flp_panexp;
	MuiTextInput    txt_id;
	MuiNumInput     ni_vtop;
	MuiNumInput     ni_vbot;
	MuiNumInput     ni_gain;
	MuiNumInput     ni_lutKneeLeftX;
	MuiNumInput     ni_lutKneeLeftY;
	MuiNumInput     ni_lutKneeRightX;
	MuiNumInput     ni_lutKneeRightY;
	MuiListInput    lst_bin;
	MuiListInput    lst_lut;
	MuiListInput    lst_lutN;
	MuiListInput    lst_MShutter;
	MuiListInput    lst_AShutter;
	MuiListInput    lst_shutterMode;
	MuiFlip         flp_exp;


	static final String STX = ":" ;
	static final String ETX = "\r" ;
	static final String ACK = "\u0006" ;
	static final String NAK = "\u0015" ;
	
	public PulnixClass1Control (MuiInputee inputee, PulnixClass1State initstate, SerialControlParms initparms, String label, String sMask, SerialControl rs232, int flags )
	{
		super (inputee, initstate, label, initparms, 0x38bf, "", rs232);
		initparms.baud = 9600;
		initparms.bits = 8;
		initparms.parity = 'n';
		initparms.stopbits = 10;
		initparms.flow = 0;
		pck_rs232parm.setParms (initparms);
		
		MoiFrases fr = new MoiFrases( getClass() );

		String idTip = "Identification, as reported by the camera.";
		String statusTip = "Status, as reported by the camera.";
		String manualTip = "See the Pulnix camera's manual for more information.";
		String setupTip = "Adjustment of the camera's operating mode.";
		
		// Shutter
		lst_MShutter = new MuiListInput (this, new RefIntVar( initstate.MShutter ), 
										fr, "Shutter Speed", "Manual Shutter Speed",
										MuiStyle.intWidth, true, 0 );
		for  (int i = 0; i < MShutter().length; i++) {
			if (codeToMShutter(i) == 0)
				lst_MShutter.addItem( fr, "None", 0 );
			else
				lst_MShutter.addItem( 
					fr, "1/" + IntX.toStringWithCommas( codeToMShutter(i) ), 
					codeToMShutter(i)
				);
		}
		lst_MShutter.fixVar();
		lst_MShutter.setTip( fr, setupTip + "  " + manualTip );
		
		lst_AShutter = new MuiListInput (this, new RefIntVar( initstate.AShutter ), 
										fr, "Shutter Speed", "Async Shutter Speed",
										MuiStyle.intWidth, true, 0 );
		for  (int i = 0; i < AShutter().length; i++) {
			if (codeToAShutter(i) == 0)
				lst_AShutter.addItem( fr, "None", 0 );
			else
				lst_AShutter.addItem( 
					fr, "1/" + IntX.toStringWithCommas( codeToAShutter(i) ), 
					codeToAShutter(i)
				);
		}
		lst_AShutter.fixVar();
		lst_AShutter.setTip( fr, setupTip + "  " + manualTip );
		
		lst_shutterMode = new MuiListInput (this, new RefIntVar( initstate.shutterMode ), 
										fr, "Shutter Mode", MuiStyle.intWidth, true, 0 );
		lst_shutterMode.addItem( fr, "Manual Shutter", 'M' );
		lst_shutterMode.addItem( fr, "Async Shutter", 'A' );
		lst_shutterMode.addItem( fr, "Async Pulse Width", 'P' );
		lst_shutterMode.fixVar();
		lst_shutterMode.setTip( fr, setupTip + "  " + manualTip );
				
		// ID
		txt_id = new MuiTextInput (this, fr, "Identification", new RefStringVar( initstate.id ),
										MuiStyle.intWidth, false, 3);
		txt_id.setTip( fr, idTip + "  " + manualTip );
		
		// Gain
		ni_gain = new MuiNumInput (this, fr, "Gain", null, new RefIntVar( initstate.gain ) , 
									new MoiConstraintLong( 0, 255, 'i', 256 ), new MoiStrLong( 10 ), new MoiIncDecLong( 1 ), 
									MuiStyle.intWidth, -732889088 );	
		ni_gain.setTip( fr, setupTip + "  " + manualTip );
		
		// V
		ni_vtop = new MuiNumInput (this, fr, "V(top)", null, new RefIntVar( initstate.vtop ) , 
									new MoiConstraintLong( 0, 255 ), new MoiStrLong( 10 ), new MoiIncDecLong( 1 ), 
									MuiStyle.intWidth, -1069481984 );	
		ni_vtop.setTip( fr, setupTip + "  " + manualTip );		
		ni_vbot = new MuiNumInput (this, fr, "V(bottom)", null, new RefIntVar( initstate.vbot ) , 
									new MoiConstraintLong( 0, 255 ), new MoiStrLong( 10 ), new MoiIncDecLong( 1 ), 
									MuiStyle.intWidth, -1069481984 );	
		ni_vbot.setTip( fr, setupTip + "  " + manualTip );		
		
		// Binning
		lst_bin = new MuiListInput (this, new RefIntVar( initstate.binning ), 
									fr, "Binning", MuiStyle.intWidth, true, 0 );
		lst_bin.addItem( fr, "1 \u00D7 1", '\u0101' );
		lst_bin.addItem( fr, "1 \u00D7 2", '\u0102' );
		lst_bin.fixVar();
		lst_bin.setTip( fr, setupTip + "  " + manualTip );		
                          
		// LUT
		lst_lut = new MuiListInput (this, new RefIntVar( initstate.lut ), 
									fr, "LUT Mode", MuiStyle.intWidth, true, 0 );
		lst_lut.addItem( fr, "Linear", 'l' );
		lst_lut.addItem( fr, "Gamma", 'g' );
		lst_lut.addItem( fr, "Knee", 'k' );
		lst_lut.fixVar();
		lst_lut.setTip( fr, setupTip + "  " + manualTip );		

		// LUT
		lst_lutN = new MuiListInput (this, new RefIntVar( initstate.lutN ), 
									fr, "LUT", MuiStyle.intWidth, true, 0 );
		lst_lutN.addItem( fr, "Table 1", 0 );
		lst_lutN.addItem( fr, "Table 2", 1 );
		lst_lutN.fixVar();
		lst_lutN.setTip( fr, setupTip + "  " + manualTip );		

		// Knees
		ni_lutKneeLeftX = new MuiNumInput (this, fr, "Left Knee, X", null, new RefIntVar( initstate.lutKneeLeftX ) , 
				new MoiConstraintLong( 0, 255 ), new MoiStrLong( 10 ), new MoiIncDecLong( 1 ), 
				MuiStyle.intWidth, -1069481984 );	

		ni_lutKneeLeftY = new MuiNumInput (this, fr, "Left Knee, Y", null, new RefIntVar( initstate.lutKneeLeftY ) , 
				new MoiConstraintLong( 0, 255 ), new MoiStrLong( 10 ), new MoiIncDecLong( 1 ), 
				MuiStyle.intWidth, -1069481984 );	

		ni_lutKneeRightX = new MuiNumInput (this, fr, "Right Knee, X", null, new RefIntVar( initstate.lutKneeRightX ) , 
				new MoiConstraintLong( 0, 255 ), new MoiStrLong( 10 ), new MoiIncDecLong( 1 ), 
				MuiStyle.intWidth, -1069481984 );	

		ni_lutKneeRightY = new MuiNumInput (this, fr, "Right Knee, Y", null, new RefIntVar( initstate.lutKneeRightY ) , 
				new MoiConstraintLong( 0, 255 ), new MoiStrLong( 10 ), new MoiIncDecLong( 1 ), 
				MuiStyle.intWidth, -1069481984 );	

		
		ni_lutKneeLeftX.setTip( fr, setupTip + "  " + manualTip );		
		ni_lutKneeLeftY.setTip( fr, setupTip + "  " + manualTip );		
		ni_lutKneeRightX.setTip( fr, setupTip + "  " + manualTip );		
		ni_lutKneeRightY.setTip( fr, setupTip + "  " + manualTip );		

		getMuiInput( initstate, null );
	}
	
	public void showAndTell ()
	{
		setMuiDisable( state );
		rs232open( true );
		try {
			if  ( isChannelOpenOrOffline() && card.getCurrentCardName().equals( "Port" ) ) {
				card.setCard( "Gain" );
				if  ( flp_panexp != null )
					flp_panexp.setFlip( true );
			}
		} catch  ( IllegalArgumentException e ) {
			 //  No card
		}
	}
	protected void harvestCameraSettings (RefString rs, Object[] params)
	{
		snapSettings( rs, params, flp_panexp );
		try {
			int     j = 1;
			while  ( true ) {
				snapSettings( rs, params, card.getCardComponent( j++ )  );
			}
		} catch  ( IllegalArgumentException e ) {
			 //  Done.
		}
	}
	protected void setMuiDisable (CameraState refState)
	{
		PulnixClass1State      state = (PulnixClass1State)refState;
		boolean isOn = isChannelOpenOrOffline();
		boolean isOpen = isChannelOpen();
		txt_id.setActive( false, isOn ? 3 : 0 );
		ni_gain.setActive( isOn, 0 );
		ni_vtop.setActive( isOn, 0 );
		ni_vbot.setActive( isOn, 0 );
		lst_bin.setActive( isOn, 0 );
		lst_lut.setActive( isOn, 0 );
		lst_lutN.setActive( isOn, 0 );
		lst_shutterMode.setActive( isOn, 0 );
		lst_MShutter.setActive( isOn && state.shutterMode == 'M'  , 0 );
		lst_AShutter.setActive( isOn && state.shutterMode == 'A' , 0 );		
		ni_lutKneeLeftX.setActive( isOn && state.lut == 'k'  , 0 );
		ni_lutKneeLeftY.setActive( isOn && state.lut == 'k'  , 0 );
		ni_lutKneeRightX.setActive( isOn && state.lut == 'k'  , 0 );
		ni_lutKneeRightY.setActive( isOn && state.lut == 'k'  , 0 );
		try {
			if ( flp_panexp != null )
					flp_panexp.setFlip( !card.getCurrentCardName().equals( "Port" ) );
		} catch  ( IllegalArgumentException e ) {
			 //  No card
		}		
		super.setMuiDisable( state );
	}
	protected void setMuiConstraints (Object source, CameraState refState) {
		PulnixClass1State      state = (PulnixClass1State)refState;
		 //  Changes the "Exposure" box depending on the shutter mode.
		if  ( flp_exp != null ) {
			String      p = null;
			if  ( state.shutterMode == 'M'  ) p = "M";
			if  ( state.shutterMode == 'A'  ) p = "A";
			if  ( p != null ) flp_exp.setFlip( p );
		}		
		super.setMuiConstraints( source, state );
	}
	protected void getMuiInput (CameraState refState, Object sender) {
		PulnixClass1State      state = (PulnixClass1State)refState;
		state.binning     = lst_bin.getTheVar().get();
		state.lut = lst_lut.getTheVar().get();
		state.lutN = lst_lutN.getTheVar().get();
		state.MShutter     = lst_MShutter.getTheVar().get();
		state.AShutter     = lst_AShutter.getTheVar().get();
		state.shutterMode     = lst_shutterMode.getTheVar().get();
		state.gain     = ((RefInt)ni_gain.getTheVar()).get();
		state.vtop     = ((RefInt)ni_vtop.getTheVar()).get();
		state.vbot     = ((RefInt)ni_vbot.getTheVar()).get();
		state.lutKneeLeftX     = ((RefInt)ni_lutKneeLeftX.getTheVar()).get();
		state.lutKneeLeftY     = ((RefInt)ni_lutKneeLeftY.getTheVar()).get();
		state.lutKneeRightX     = ((RefInt)ni_lutKneeRightX.getTheVar()).get();
		state.lutKneeRightY		= ((RefInt)ni_lutKneeRightY.getTheVar()).get();
		super.getMuiInput( state, sender );
	}
	protected void setMuiInput (CameraState refState) {
		PulnixClass1State      state = (PulnixClass1State)refState;
		txt_id.updateVar( state.id );
		ni_gain.updateVar( state.gain );
		ni_vtop.updateVar( state.vtop );
		ni_vbot.updateVar( state.vbot );
		lst_bin.updateVar( state.binning );
		lst_lut.updateVar( state.lut );
		lst_lutN.updateVar( state.lutN );
		lst_MShutter.updateVar( state.MShutter );
		lst_AShutter.updateVar( state.AShutter );
		lst_shutterMode.updateVar( state.shutterMode );
		ni_lutKneeLeftX.updateVar( state.lutKneeLeftX );
		ni_lutKneeLeftY.updateVar( state.lutKneeLeftY );
		ni_lutKneeRightX.updateVar( state.lutKneeRightX );
		ni_lutKneeRightY.updateVar( state.lutKneeRightY );
		super.setMuiInput( state );
	}
	protected void setStateConstraints (Object source, CameraState refState)
	{
		PulnixClass1State      state = (PulnixClass1State)refState;
		 //  Keep the manual and async shutter speeds in sync.
		if  ( source == lst_MShutter )
			state.AShutter = codeToAShutter( AShutterToCode( state.MShutter ) );
		if  ( source == lst_AShutter )
			state.MShutter = codeToMShutter( MShutterToCode( state.AShutter ) );
		super.setStateConstraints( source, state );
	}
	
	protected void stupidpause() {
		super.stupidpause(state.pause);
	}
	protected void camReset (boolean hard)
		throws SerialControlException
	{
		super.camReset( hard );
	}
	protected int camUploadState (OutputStream txs, CameraState curState_, CameraState prevState_)
		throws SerialControlException
	{
		PulnixClass1State      curState = (PulnixClass1State)curState_;
		PulnixClass1State      prevState = (PulnixClass1State)prevState_;
		if  ( prevState == null || curState.gain != prevState.gain )
			send( txs, "GM" + IntX.toUpperCaseHex( curState.gain, 2 ) );
		if  ( prevState == null || curState.vtop != prevState.vtop )
			send( txs, "VT" + IntX.toUpperCaseHex( curState.vtop, 2 ) );
		if  ( prevState == null || curState.vbot != prevState.vbot )
			send( txs, "VB" + IntX.toUpperCaseHex( curState.vbot, 2 ) );
		if  ( 
			prevState == null || 
			curState.lutN != prevState.lutN || 
			curState.lut != prevState.lut || 
			curState.lutKneeLeftX != prevState.lutKneeLeftX || 
			curState.lutKneeLeftY != prevState.lutKneeLeftY || 
			curState.lutKneeRightX != prevState.lutKneeRightX || 
			curState.lutKneeRightY != prevState.lutKneeRightY 
		) {
			
			send (txs, curState.lutN == 0 ? "TC0" : "TC1");
			switch (curState.lut) {
				case 'l': send (txs, "TL"); break;
				case 'g': send (txs, "TM"); break;
				case 'k': 
					send ( 
						txs, 
						"TN" + 
						IntX.toUpperCaseHex( curState.lutKneeLeftX, 2 ) + 
						IntX.toUpperCaseHex( curState.lutKneeLeftY, 2 ) +
						IntX.toUpperCaseHex( curState.lutKneeRightX, 2 ) +  
						IntX.toUpperCaseHex( curState.lutKneeRightY, 2 ),
						4000
					);
					
				break;
			}
		}
		return  super.camUploadState( txs, curState, prevState );
	}
	void send (OutputStream txs, String msg)
		throws SerialControlException
	{
		send( txs, msg, 0 );
	}

	void send (OutputStream txs, String msg, long wdelay)
			throws SerialControlException
	{
			int     k = state.retries;
			while  ( true ) {
					try {
							send1( txs, msg, wdelay );
							return;
					}
					catch  ( SerialControlException e ) {
							if  ( e.code == -18 ) {
									stupidpause( Math.max( 100, state.pause ) );
									try {
											send1( txs, msg, wdelay );
									}
									catch  ( SerialControlException e1 ) {}
							}
							if  ( txs != null || k <= 0 ) {
									if  ( e.code <= -15 ) throw  e;
									MuiSystem.theErrorLog.post( this, e );
									return;
							}
							k--;
					}
			}
	}


	private void send1 (OutputStream txs, String msg, long wdelay)
			throws SerialControlException
	{
			if  ( txs != null ) {
					try {
							txs.write( StringX.getLowBytes( STX + msg + ETX ) );
							return;
					}
					catch  ( IOException e ) {
							throw  new SerialControlException( -22, 
									errorMessage( SerialControlException.mesgIO, e.getMessage() ) );
					}
			}
			rs232.rcvPollAndQueue();
			rs232.rcvQueueRemoveAllElements();
			rs232.xmt( StringX.getLowBytes( STX + msg + ETX ) );
			logXmt (STX+msg+ETX);
			long t0 = System.currentTimeMillis();
			long dt0 = Math.max( wdelay, (long)state.timeout );
			while  ( t0 + dt0 > System.currentTimeMillis() ) {
					rs232.rcvPollAndQueue();
					rs232.rcvMergeElements();
					if  ( rs232.rcvHasByte( StringX.getLowBytes( ETX )[0] ) ) break;
								rs232.sleep( System.currentTimeMillis() - t0 < 100 ? 10 : 25 );
								if (pan_status != null)
									pan_status.tickle();
			}
			stupidpause();
			rs232.rcvMergeElements();
			if  ( rs232.rcvQueueSize() == 0 ) throw  new SerialControlException( -20, 
					errorMessage( SerialControlException.mesgNoResponse, msg ) );
			byte[]  bytes = rs232.rcvQueueElementAt( 0 );
			logRcv (bytes);
			rs232.rcvQueueRemoveElementAt( 0 );
			if  ( bytes.length == 1 && bytes[0] == 0 ) throw  new SerialControlException( -18, 
					errorMessage( SerialControlException.mesgBusyResponse, msg, bytes ) );
			String  rmsg = new String( bytes );
			if  ( bytes.length > 1 && bytes[0] == 0 ) rmsg = new String( bytes, 1, bytes.length - 1 );
			if  ( rmsg.length() < 3 || !rmsg.substring( 0, 1 ).equals( STX ) || !rmsg.endsWith( ETX ) || 
					!rmsg.substring( 1, 2 ).equals( ACK ) && !rmsg.substring( 1, 2 ).equals( NAK ) ) throw  new SerialControlException( -15, 
					errorMessage( SerialControlException.mesgBadResponse, msg, rmsg ) );
			if  ( rmsg.substring( 1, 2 ).equals( NAK ) ) throw  new SerialControlException( -8, 
					errorMessage( SerialControlException.mesgNackBadUse, msg, rmsg ) );
	}


	protected void camDownloadID ( CameraState refState)
		throws SerialControlException
	{
		PulnixClass1State      state = (PulnixClass1State)refState;
		state.id = "";
		try {
				state.id = query( "RD" );
		}
		catch  ( SerialControlException e ) {
				try {
						state.id = query( "RD" );
				}
				catch  ( SerialControlException e1 ) {
						throw  e1;
				}
		}
		super.camDownloadID( state );
	}

	protected void camDownloadState ( CameraState refState)
		throws SerialControlException
	{
		PulnixClass1State      state = (PulnixClass1State)refState;
		String context = "RR";
		String msg = query( context );
		if  ( !msg.startsWith( ACK + "RR" ) || msg.length() != 3 + 32 ) throw  new SerialControlException( -15, 
				errorMessage( SerialControlException.mesgBadResponse, context, msg ) );
		parsegain( context, msg.substring( 3, msg.length() ), state );
		parseknee( context, msg.substring( 3, msg.length() ), state );
		parsemodes( context, msg.substring( 3, msg.length() ), state );
		super.camDownloadState( state );
	}
	void parsegain (String context, String dat, PulnixClass1State state)
			throws SerialControlException
	{
			try {
					state.gain = Integer.parseInt( dat.substring( 0, 0 + 2 ), 16 );
					state.vtop = Integer.parseInt( dat.substring( 2, 2 + 2 ), 16 );
					state.vbot = Integer.parseInt( dat.substring( 4, 4 + 2 ), 16 );
			}
			catch  ( NumberFormatException e ) {
					throw  new SerialControlException( -13, 
							errorMessage( SerialControlException.mesgUnknown, context + "=" + dat ) );
			}
	}

	void parseknee (String context, String dat, PulnixClass1State state)
			throws SerialControlException
	{
			int     k;
			try {
					k = Integer.parseInt( dat.substring( 24, 24 + 2 ), 16 );
					if  ( ( k & 0x10 ) != 0 ) {
							state.lutN = 1;
							state.lutKneeLeftX = Integer.parseInt( dat.substring( 14, 14 + 2 ), 16 );
							state.lutKneeLeftY = Integer.parseInt( dat.substring( 16, 16 + 2 ), 16 );
							state.lutKneeRightX = Integer.parseInt( dat.substring( 18, 18 + 2 ), 16 );
							state.lutKneeRightY = Integer.parseInt( dat.substring( 20, 20 + 2 ), 16 );

					}
					else {
							state.lutN = 0;
							state.lutKneeLeftX = Integer.parseInt( dat.substring( 6, 6 + 2 ), 16 );
							state.lutKneeLeftY = Integer.parseInt( dat.substring( 8, 8 + 2 ), 16 );
							state.lutKneeRightX = Integer.parseInt( dat.substring( 10, 10 + 2 ), 16 );
							state.lutKneeRightY = Integer.parseInt( dat.substring( 12, 12 + 2 ), 16 );
							k = k << 2;
					}
					switch  ( k & 0xc ) {
							case  0:
								state.lut = 'l';
								break;
							case  0x4:
								state.lut = 'k';
								break;
							case  0x8:
								state.lut = 'g';
								break;
							default:
									MuiSystem.theErrorLog.postWarning( this, new 
											Frase( errorMessage( mesgUnexpectedResponse, lst_lut.getLabel(), dat.substring( 24, 24 + 2 ) ) ) );
									break;
					}
			}
			catch  ( NumberFormatException e ) {
					throw  new SerialControlException( -13, 
							errorMessage( SerialControlException.mesgUnknown, context + "=" + dat ) );
			}
	}

	protected void parsebinningmode (String context, String dat, PulnixClass1State state)
			throws SerialControlException
	{
			int     k;
			try {
					k = Integer.parseInt( dat.substring( 22, 22 + 2 ), 16 );
					switch  ( k & 0x3 ) {
							case  0:
								state.binning = '\u0101';
								break;
							case  0x3:
								state.binning = '\u0102';
								break;
							default:
									MuiSystem.theErrorLog.postWarning( this, new 
											Frase( errorMessage( mesgUnexpectedResponse, lst_bin.getLabel(), dat.substring( 22, 22 + 2 ) ) ) );
									break;
					}
			}
			catch  ( NumberFormatException e ) {
					throw  new SerialControlException( -13, 
							errorMessage( SerialControlException.mesgUnknown, context + "=" + dat ) );
			}
	}

	protected void parseshuttermode (String context, String dat, PulnixClass1State state)
			throws SerialControlException
	{
			int     k;
			int     shtAsyncCode;
			try {
					k = Integer.parseInt( dat.substring( 22, 22 + 2 ), 16 );
					shtAsyncCode = Integer.parseInt( dat.substring( 26, 26 + 2 ), 16 );
					switch  ( k & 0xc ) {
							case  0:
								state.shutterMode = 'M';
								state.MShutter = '\u0000';
								break;
							case  0x4:
								state.shutterMode = 'M';
								state.MShutter = codeToMShutter( shtAsyncCode );
								break;
							case  0x8:
									MuiSystem.theErrorLog.postWarning( this, new 
											Frase( errorMessage( mesgUnexpectedResponse, lst_shutterMode.getLabel(), dat.substring( 22, 22 + 2 ) ) ) );
									break;
							case  0xc:
								if  ( shtAsyncCode == 9 ) state.shutterMode = 'P';
								 else  {
										state.shutterMode = 'A';
										state.AShutter = codeToAShutter( shtAsyncCode );
								}
								break;
					}
			}
			catch  ( NumberFormatException e ) {
					throw  new SerialControlException( -13, 
							errorMessage( SerialControlException.mesgUnknown, context + "=" + dat ) );
			}
	}

	protected void parsemodes (String context, String dat, PulnixClass1State state)
			throws SerialControlException
	{
			parsebinningmode( context, dat, state );
			parseshuttermode( context, dat, state );
	}

	private String query (String msg)
			throws SerialControlException
	{
			int     k = state.retries;
			while  ( true ) {
					try {
							return  query1( msg );
					}
					catch  ( SerialControlException e ) {
							if  ( e.code == -18 ) {
									stupidpause( Math.max( 100, state.pause ) );
									try {
											query1( msg );
									}
									catch  ( SerialControlException e1 ) {}
							}
							if  ( k > 0 ) {
									k--;
							}
							else  {
									throw  e;
							}
					}
			}
	}

	private String query1 (String msg)
			throws SerialControlException
	{
			rs232.rcvPollAndQueue();
			rs232.rcvQueueRemoveAllElements();
			rs232.xmt( StringX.getLowBytes( STX + msg + ETX ) );
			logXmt (STX+msg+ETX);
			long t0 = System.currentTimeMillis();
			while  ( t0 + state.timeout > System.currentTimeMillis() ) {
					rs232.rcvPollAndQueue();
					rs232.rcvMergeElements();
					if  ( rs232.rcvHasByte( StringX.getLowBytes( ETX )[0] ) ) break;
								rs232.sleep( System.currentTimeMillis() - t0 < 100 ? 10 : 25 );
								if (pan_status != null)
									pan_status.tickle();
			}
			stupidpause();
			rs232.rcvMergeElements();
			if  ( rs232.rcvQueueSize() == 0 ) throw  new SerialControlException( -20, 
					errorMessage( SerialControlException.mesgNoResponse, msg ) );
			byte[]  bytes = rs232.rcvQueueElementAt( 0 );
			logRcv (bytes);
			rs232.rcvQueueRemoveElementAt( 0 );
			if  ( bytes.length == 1 && bytes[0] == 0 ) throw  new SerialControlException( -18, 
					errorMessage( SerialControlException.mesgBusyResponse, msg, bytes ) );
			String  rmsg = new String( bytes );
			if  ( bytes.length > 1 && bytes[0] == 0 ) rmsg = new String( bytes, 1, bytes.length - 1 );
			if  ( rmsg.length() < 2 || !rmsg.substring( 0, 1 ).equals( STX ) || !rmsg.endsWith( ETX ) ) throw  new SerialControlException( -15, 
					errorMessage( SerialControlException.mesgBadResponse, msg, rmsg ) );
			return  rmsg.substring( 1, rmsg.length() - 1 );
	}

			public void     muiAction  (Object trigger, Object o1, Object o2)
			{
					if  ( trigger == card ) {
							setMuiDisable( state );
							return;
					}
					else if  ( trigger instanceof MuiInput ) {
							getMuiInput( trigger );
					}
					muiAction1( trigger, o1 );
			}

			public void     muiAction1  (Object trigger, Object o1)
			{
					super.muiAction1( trigger, o1 );
			}


			public void     setState  (PulnixClass1State state_)
			{
					if  ( state.equals( state_ ) == true ) return ;
					state_.copy( state_, state );
					super.setCameraState( state );
			}

	public PulnixClass1State  getState  ()
	{
		return (PulnixClass1State ) state.clone();
	}

	 //  Shutter speeds (as 1/x s), indexed by the camera's shutter code.
	int[]  MShutter () {
		return new int[] {0, 60, 125, 250, 500, 1000, 2000, 4000, 8000, 16000 };
	}
	int[]  AShutter () {
		return new int[] {0, 16000, 8000, 4000, 2000, 1000, 500, 250, 125 };
	}

	int codeToMShutter (int code)
	{
		if  ( code >= 0 && code < MShutter().length ) return  MShutter()[code];
		return 0;
	}

	int codeToAShutter (int code)
	{
		if  ( code >= 0 && code < AShutter().length ) return  AShutter()[code];
		return 0;
	}

	int MShutterToCode (int msht)
	{
		return shutterToCode( MShutter(), msht );
	}

	int AShutterToCode (int msht)
	{
		return shutterToCode( AShutter(), msht );
	}

	int shutterToCode (int[] iSht, int msht)
	{
		int     code = 0;
		int     minDiff = Integer.MAX_VALUE;
		for  ( int j = 0; j < iSht.length; j++ ) {
			if  ( iSht[j] == msht ) return  j;
			int     diff = Math.abs( iSht[j] - msht );
			if  ( diff < minDiff ) {
				minDiff = diff;
				code = j;
			}
		}
		return code;
	}
}
