/*
 * Extends the base camera control with a speed selector and four shutter-speed lists, one for each
 * pairing of mode (110 or 97) with speed (1 or 2). The constructor fills each list from a 16-entry
 * code table, then pulls the list values into the state and enables lists by mode. getMuiInput and
 * setMuiInput copy values between the lists and the state. setStateConstraints moves the other
 * shutters to the nearest table entry when one list changes. camUploadState and parseRP translate
 * between stored speeds and the 4-bit codes exchanged with the camera.
 */
import java.io.OutputStream;
import java.util.StringTokenizer;

class UniqClass1Control extends UniqClass0Control
{ MuiListInput lst_NMNSshutter;	// NM NS shutter
  MuiListInput lst_AMNSshutter;	// AM NS shutter
  MuiListInput lst_NMDSshutter;	// NM DS shutter
  MuiListInput lst_AMDSshutter;	// AM DS shutter
  /**
   * Item values 1 and 2 are stored directly in state.speed; camUploadState and parseRP treat 1 as
   * NS and any other value as DS.
   */
  MuiListInput lst_speed;	// NS- or DS- style switch
  MuiFlip flp_exp;		// exposure format flip

  /**
   * The state argument gives the starting value of every list, through the RefIntVar each list
   * wraps.
   */
  public UniqClass1Control(MuiInputee notifee, UniqClass1State state, SerialControlParms parms, String cameraTitle, String cameraModel, SerialControl serport, int channelNumber)
  { super(notifee, state, parms, cameraTitle, cameraModel, serport, channelNumber);
    
    MoiFrases fra = new MoiFrases(getClass());
    String iden = "Identification, as reported by the camera.";
    String stat = "Status, as reported by the camera.";
    String more = "See the Uniq camera's manual for more information.";
    String cont = "Adjustment of the camera's operating mode.";

    // speed list
    lst_speed = new MuiListInput(this, new RefIntVar(state.speed), fra, "Speed", MuiStyle.intWidth, true, 0);
    // A speed choice is offered only when its table method returns non-null.
    if( NMNSShutter()!=null ) lst_speed.addItem(fra, "Normal", 1);
    if( NMDSShutter()!=null ) lst_speed.addItem(fra, "Double", 2);
    lst_speed.setTip(fra, cont+"  "+more);
    lst_speed.fixVar();
    
    // When there is no NM DS table, the DS list fields stay null, so every later use of them is
    // guarded by a null check.
    if( NMDSShutter()!=null )
    { // DS shutter lists
      // NM shutter
      lst_NMDSshutter = new MuiListInput(this, new RefIntVar(state.NMDSshutter), fra, "Shutter", "Normal Double-Speed Shutter", MuiStyle.intWidth, true, 0);
      // Item values are speeds, not codes; code 3, for example, yields the item "1/120" with value
      // 120.
      for(int i=0; i<16; i++)
          lst_NMDSshutter.addItem(fra, "1/"+IntX.toStringWithCommas(codeToNMDSShutter(i)), codeToNMDSShutter(i));
      lst_NMDSshutter.setTip(fra, cont+"  "+more);
      lst_NMDSshutter.fixVar();

      // AM shutter
      lst_AMDSshutter = new MuiListInput(this, new RefIntVar(state.AMDSshutter), fra, "Shutter", "Async Double-Speed Shutter", MuiStyle.intWidth, true, 0);
      for(int i=0; i<16; i++)
      { if( codeToAMDSShutter(i)==0 )
          lst_AMDSshutter.addItem(fra, "None", 0);
        else if( codeToAMDSShutter(i)!=-1 ) // skip unused code
          lst_AMDSshutter.addItem(fra, "1/"+IntX.toStringWithCommas(codeToAMDSShutter(i)), codeToAMDSShutter(i));
      }
      lst_AMDSshutter.setTip(fra, cont+"  "+more);
      lst_AMDSshutter.fixVar();
    }
    
    // NS shutter lists
    // NM NS shutter
    lst_NMNSshutter = new MuiListInput(this, new RefIntVar(state.NMNSshutter), fra, "Shutter", "Normal Shutter", MuiStyle.intWidth, true, 0);
    for(int i=0; i<16; i++)
          lst_NMNSshutter.addItem(fra, "1/"+IntX.toStringWithCommas(codeToNMNSShutter(i)), codeToNMNSShutter(i));
    lst_NMNSshutter.setTip(fra, cont+"  "+more);
    lst_NMNSshutter.fixVar();

    // AM NS shutter
    lst_AMNSshutter = new MuiListInput(this, new RefIntVar(state.AMNSshutter), fra, "Shutter", "Async Shutter", MuiStyle.intWidth, true, 0);
    for(int i=0; i<16; i++)
    { if( codeToAMNSShutter(i)==0 )
        lst_AMNSshutter.addItem(fra, "None", 0);
      else if( codeToAMNSShutter(i)!=-1 )	// skip unused code
        lst_AMNSshutter.addItem(fra, "1/"+IntX.toStringWithCommas(codeToAMNSShutter(i)), codeToAMNSShutter(i));
    }
    lst_AMNSshutter.setTip(fra, cont+"  "+more);
    lst_AMNSshutter.fixVar();
    
    // initialize
    getMuiInput(state, null);
    setMuiDisable(state);
  }

  public void showAndTell()
  { super.showAndTell();
  }
  
  protected void setMuiConstraints(Object source, CameraState st)
  { UniqClass1State state = (UniqClass1State) st;

    // select the exposure format from mode and speed
    if (flp_exp != null)
    {  String format = null;
       // The tag is the mode's two letters plus NS for speed 1 or DS for anything else; mode 97
       // with speed 2 gives "AMDS". Mode 112, or any other mode, leaves the flip unchanged.
       if( state.mode==110 ) format = "NM";
       if( state.mode==97 ) format = "AM";
       if( format!=null) format += (state.speed==1 ? "NS" : "DS");
       if( format!=null ) flp_exp.setFlip(format);
    }
    
    super.setMuiConstraints(source, state);
  }

  protected void setMuiDisable(CameraState st)
  { UniqClass1State state = (UniqClass1State) st;
    boolean channelReady = isChannelOpenOrOffline();
    isChannelOpen();

    // shutter lists are active only in their own mode
    if( lst_NMDSshutter!= null ) lst_NMDSshutter.setActive(channelReady && state.mode==110, 0);
    if( lst_AMDSshutter!= null ) lst_AMDSshutter.setActive(channelReady && state.mode==97, 0);
    if( lst_NMNSshutter!= null ) lst_NMNSshutter.setActive(channelReady && state.mode==110, 0);
    if( lst_AMNSshutter!= null ) lst_AMNSshutter.setActive(channelReady && state.mode==97, 0);
    if( lst_speed!=null ) lst_speed.setActive(channelReady, 0);

    super.setMuiDisable(state);
  }
  
  protected void getMuiInput(CameraState st, Object source)
  { UniqClass1State state = (UniqClass1State) st;
    
    // visible list components to state
    if( lst_NMDSshutter!=null ) state.NMDSshutter = lst_NMDSshutter.getTheVar().get();
    if( lst_AMDSshutter!=null ) state.AMDSshutter = lst_AMDSshutter.getTheVar().get();
    if( lst_NMNSshutter!=null ) state.NMNSshutter = lst_NMNSshutter.getTheVar().get();
    if( lst_AMNSshutter!=null ) state.AMNSshutter = lst_AMNSshutter.getTheVar().get();
    if( lst_speed!=null ) state.speed = lst_speed.getTheVar().get();
    
    super.getMuiInput(state, source);
  }
  
  protected void setMuiInput(CameraState st)
  { UniqClass1State state = (UniqClass1State) st;

    // state to visible list components
    if( lst_NMDSshutter!=null ) lst_NMDSshutter.updateVar(state.NMDSshutter);
    if( lst_AMDSshutter!=null ) lst_AMDSshutter.updateVar(state.AMDSshutter);
    if( lst_NMNSshutter!=null ) lst_NMNSshutter.updateVar(state.NMNSshutter);
    if( lst_AMNSshutter!=null ) lst_AMNSshutter.updateVar(state.AMNSshutter);
    if( lst_speed!=null ) lst_speed.updateVar(state.speed);
    
    super.setMuiInput(state);
  }
 
  /** Constraints between elements of the UniqClass1State.
   *  When one shutter list changes, the other shutters are set to their nearest values.
   */
  protected void setStateConstraints(Object source, CameraState st)
  { UniqClass1State state = (UniqClass1State) st;

    // if chosen source is NM NS
    if( source==lst_NMNSshutter )
    { // update all other shutters
    // Each other shutter becomes the nearest entry in its own table. Choosing NM NS 3000, for
    // example, is 1000 away from both 2000 and 4000 in the AM NS table, so the lower code wins and
    // AM NS becomes 2000.
    if( NMDSShutter()!=null ) state.NMDSshutter = codeToNMDSShutter(NMDSshutterToCode(state.NMNSshutter));
      if( AMDSShutter()!=null ) state.AMDSshutter = codeToAMDSShutter(AMDSshutterToCode(state.NMNSshutter));
      state.AMNSshutter = codeToAMNSShutter(AMNSshutterToCode(state.NMNSshutter));
    }
    
    // if chosen source is DS
    if ((lst_NMDSshutter != null) && ( source == lst_NMDSshutter))
    { // all other shutters changed
      // The null test keeps a null source from matching a list that was never built.
      state.NMNSshutter = codeToNMNSShutter( NMNSshutterToCode(state.NMDSshutter) );
      state.AMDSshutter = codeToAMDSShutter( AMDSshutterToCode(state.NMDSshutter) );
      state.AMNSshutter = codeToAMNSShutter( AMNSshutterToCode(state.NMDSshutter) );
    }
    if ((lst_AMDSshutter != null) && ( source == lst_AMDSshutter))
    { // all other shutters changed
      state.NMNSshutter = codeToNMNSShutter( NMNSshutterToCode(state.AMDSshutter) );
      state.NMDSshutter = codeToNMDSShutter( NMDSshutterToCode(state.AMDSshutter) );
      state.AMNSshutter = codeToAMNSShutter( AMNSshutterToCode(state.AMDSshutter) );
    }

    // if chosen source is AM NS
    if( source==lst_AMNSshutter )
    { // all other shutters changed
      state.NMNSshutter = codeToNMNSShutter( NMNSshutterToCode(state.AMNSshutter) );
      if( NMDSShutter()!=null ) state.NMDSshutter = codeToNMDSShutter( NMDSshutterToCode(state.AMNSshutter) );
      if( AMDSShutter()!=null ) state.AMDSshutter = codeToAMDSShutter( AMDSshutterToCode(state.AMNSshutter) );
    }

    super.setStateConstraints(source, state);
  }
  
  /** Shutter speed tables, indexed by code */
  int[] NMNSShutter() { return new int[]{15,30, 60, 120, 250, 500, 1000,  2000, 3000, 4000, 5000, 6000, 7500, 10000, 15000, 32000}; }	// speeds for NS NM
  int[] NMDSShutter() { return new int[]{15, 30, 60, 120, 250, 500, 1000,  2000, 3000, 4000, 5000, 6000, 7500, 10000, 15000, 32000}; }	// speeds for DS NM
  int[] AMNSShutter() { return new int[]{0, 120, 240, 500, 1000, 2000, 4000, 6000, 8000, 10000, 12000, 15000, 20000, 31000, 32000, -1}; } // speeds for NS AM
  int[] AMDSShutter() { return new int[]{0, 120, 240, 500, 1000, 2000, 4000, 6000, 8000, 10000, 12000, 15000, 20000,  31000, 32000, -1}; } // speeds for DS AM

  /** Shutter values */
  int codeToNMNSShutter(int code)	// maps 4-bit code to shutter speed
  { if (code<0 || code>=16) return 0; if(NMNSShutter()==null) return 0; else return NMNSShutter()[code]; }
  int codeToNMDSShutter(int code)	// maps 4-bit code to shutter speed
  { if (code<0 || code>=16) return 0; if(NMDSShutter()==null) return 0; else return NMDSShutter()[code]; }
  int codeToAMNSShutter(int code)	// maps 4-bit code to shutter speed
  { if (code<0 || code>=16) return 0; if(AMNSShutter()==null) return 0; else return AMNSShutter()[code]; }
  int codeToAMDSShutter(int code)	// maps 4-bit code to shutter speed
  { if (code<0 || code>=16) return 0; if(AMDSShutter()==null) return 0; else return AMDSShutter()[code]; }
  int NMNSshutterToCode(int shutr) { return shutterToCode(NMNSShutter(), shutr); }
  int NMDSshutterToCode(int shutr) { return shutterToCode(NMDSShutter(), shutr); }
  int AMNSshutterToCode(int shutr) { return shutterToCode(AMNSShutter(), shutr); }
  int AMDSshutterToCode(int shutr) { return shutterToCode(AMDSShutter(), shutr); }
  /**
   * Returns the index of an exact match, or else of the nearest value. Only a strictly smaller
   * difference replaces best, so ties go to the lower index; 90 in the NM table, for example, is
   * 30 from both 60 and 120, giving code 2. An empty table returns 0.
   */
  int shutterToCode(int[] shutr, int value)
  { int best = 0, bestMatch = Integer.MAX_VALUE;
    for(int i=0; i<shutr.length; i++)
    { if (shutr[i] == value) return i;
      else { int diff = Math.abs(shutr[i]-value); if (diff<bestMatch) { best = i; bestMatch = diff; } }
    }
    return best;
  }

  /** Upload new state values to the camera that are different from previous state values.
   */
  protected int camUploadState(OutputStream tty, CameraState st, CameraState prev) throws SerialControlException
  { UniqClass1State state = (UniqClass1State) st;
    UniqClass1State was = (UniqClass1State) prev;
    // The speed, mode and shutter commands are sent when there is no previous state, or when the
    // speed, the mode or either NS shutter differs.
    if (was==null || (state.speed != was.speed) || (state.mode != was.mode)
    		 || (state.NMNSshutter != was.NMNSshutter) || (state.AMNSshutter != was.AMNSshutter))
    { xmt(tty, (state.speed==1 ? "ns" : "ds"), -1, -1);
    if( state.mode==110 ) { xmt(tty, "nm", -1, -1); xmt(tty, "sm", state.speed==1 ? NMNSshutterToCode(state.NMNSshutter) : NMDSshutterToCode(state.NMDSshutter), 1); }
      if( state.mode==97 ) { xmt(tty, "am", -1, -1); xmt(tty, "sm", state.speed==1 ? AMNSshutterToCode(state.AMNSshutter) : AMDSshutterToCode(state.AMDSshutter), 1); }
      // Mode 112 sends the async mode command and then "smf" instead of a code, which mirrors
      // parseRP reading code 15 in async mode as mode 112.
      if( state.mode==112 ) { xmt(tty, "am", -1, -1); xmt(tty, "smf", -1, -1); }
    }
    // The superclass uploads its own fields after these commands.
    return super.camUploadState(tty, state, was);
  }

  /** Parse "rp" command response.
   */
  void parseRP(UniqClass0State st, String response)
  { UniqClass1State state = (UniqClass1State) st;
    // The superclass parses its own fields first. Two passes follow over the same tokens: the
    // first sets speed and mode, so the second can choose the right shutter field whatever the
    // token order.
    super.parseRP(state, response);

    String key;

    StringTokenizer params = new StringTokenizer(response);
    while (params.hasMoreTokens())
    { key = params.nextToken();
      if (key.equals("NS")) state.speed =1;
      // DS falls back to speed 1 when there is no NM DS table.
      if (key.equals("DS")) { state.speed=2; if(NMDSShutter()==null) state.speed=1; }
      if (key.equals("NM")) state.mode = 110;
      if (key.equals("AM")) state.mode = 97;
    }
    
    try
    { StringTokenizer params2 = new StringTokenizer(response);
      while (params2.hasMoreTokens())
      { key = params2.nextToken();
        if (key.equals("S"))
        { if (!params2.hasMoreTokens()) continue;
          key = params2.nextToken();
          // The value after "S" is read as hex; "A" gives 10, which in mode 110 with speed 1 maps
          // to 5000.
          int shutcode = Integer.parseInt(key, 16);
          if( state.mode==110 )
          { if( state.speed==1 ) state.NMNSshutter= codeToNMNSShutter(shutcode);
            else state.NMDSshutter= codeToNMDSShutter(shutcode); }
          if( state.mode==97 )
          { if( shutcode==15 ) state.mode=112;	// code 15 in async mode switches to mode 112
          else if( state.speed==1 ) state.AMNSshutter= codeToAMNSShutter(shutcode);
            else state.AMDSshutter= codeToAMDSShutter(shutcode); }
        }
      }
    }
    catch (NumberFormatException e)
    { MuiSystem.theErrorLog.post(this, new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, "", response))); }
  }


} // UniqClass1Control class
