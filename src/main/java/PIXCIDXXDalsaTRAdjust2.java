import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**

The Dalsa TR Adjust panel for the PIXCIDXX.

**/

class PIXCIDXXDalsaTRAdjust2 extends XCAPCaptureAdjust2 implements MuiInputee {

MuiListInput lst_syncMode;

MuiListInput lst_speed;
MuiListInput lst_direction;

MuiNumInput  ni_linerate
            ,ni_exposure
            ,ni_clktocam
            ,ni_camsclk
            ;
MuiNumInput  ni_ydim;

MuiListInput lst_vertinput
            ,lst_triggerinput
            ,lst_cameraclock
            ,lst_binning
            ,lst_gain
            ;

PIXCIDXXDalsaTRState adjstate;
int submodel;
DalsaTR31Control pan_camctrl;
MuiCard card;
MuiCard card0;

/** Construct the Dalsa panel.
**/

public PIXCIDXXDalsaTRAdjust2 (MuiFrame frame, Kpxlib kpxlib, VideoImageObj currimageobj,
                               ImageVorkerVideo theworker, 
                               int initflags, int mod, String nm)
{
 super (frame, kpxlib, currimageobj, theworker, true, initflags);

 submodel = mod;
 
// If requested (flag bit 0), reset, else if this camera state doesn't exist, reset
 if ((initflags & 1) != 0
   ||PIXCIDXXDalsaTRParms.keeper.camstate[getUnitID()] == null)
   PIXCIDXXDalsaTRParms.keeper.camstate[getUnitID()] = new DalsaTR31State();

// Set the adjustment state: either a clone of the current adjustment
//   state, or if resetting, a new adjustment state
 if ((initflags & 1) != 0
   ||PIXCIDXXDalsaTRParms.keeper.adjstate[getUnitID()] == null)
   captadjparms = adjstate = new PIXCIDXXDalsaTRState();
 else
   captadjparms = adjstate = (PIXCIDXXDalsaTRState)
               PIXCIDXXDalsaTRParms.keeper.adjstate[getUnitID()].clone();

// Similarly for RS232 port settings (flag bit 2)
 if ((initflags & 4) != 0
   ||PIXCIDXXDalsaTRParms.keeper.rs232parm[getUnitID()] == null)
   PIXCIDXXDalsaTRParms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();

// Clone the camera state from the saved record
 camstate = (DalsaTR31State)PIXCIDXXDalsaTRParms.keeper
            .camstate[getUnitID()].clone();

// Load default values for the camera model
 switch (mod)
  {
 // These models differ only in line length (1024 or 2048) and maximum line rate. An unknown model
 // throws after the keeper entries above have already been created or reset.
 case 348:
 case 365:
 case 367:
 case 369:
   adjstate.camclock = 2.5E07;

// Default camera clock and clock to camera, in MHz
   adjstate.camsclk = adjstate.camclock/1.0E6;
   adjstate.clktocam = adjstate.camclock/1.0E6;

// Camera timing, in clocks
   adjstate.trt = 54.0;
   adjstate.tbl = 0.0;

// Number of pixels exported by camera
   adjstate.pixperchannel = 1024;
   adjstate.bitperpixel = 8;

// The number of samples per video line output by the Dalsa TR camera.
   adjstate.linevalid = 1024;

// The limits on the controlled line rate
   adjstate.lineratemin = 300/adjstate.camclock;
   adjstate.lineratemax = 21000;
   // At 25 MHz: 3.33 * 25e6 / 2000 = 41625 clocks, which is 1.665 ms.
   adjstate.expmax = 3.33*adjstate.camclock/2000;   // In clocks

// Our camera is operating with the following default characteristics:
   adjstate.bin = 1;
   adjstate.channels = 1;
   adjstate.gainop = 0;
   adjstate.speedop = 0;
   adjstate.direc = 0;
   break;

 case 349:
 case 366:
 case 368:
 case 370:
   adjstate.camclock = 2.5E07;

// Default camera clock and clock to camera, in MHz
   adjstate.camsclk = adjstate.camclock/1.0E6;
   adjstate.clktocam = adjstate.camclock/1.0E6;

// Camera timing, in clocks
   adjstate.trt = 54.0;
   adjstate.tbl = 0.0;

// Number of pixels exported by camera
   adjstate.pixperchannel = 2048;
   adjstate.bitperpixel = 8;

// The number of samples per video line output by the Dalsa TR camera.
   adjstate.linevalid = 2048;

// The limits on the controlled line rate
   adjstate.lineratemin = 300/adjstate.camclock;
   adjstate.lineratemax = 11000;

   adjstate.expmax = 3.33*adjstate.camclock/2000;   // In clocks

// Our camera is operating with the following default characteristics:
   adjstate.bin = 1;
   adjstate.channels = 1;
   adjstate.gainop = 0;
   adjstate.speedop = 0;
   adjstate.direc = 0;
   break;
 
 case 350:
   adjstate.camclock = 2.5E07;

// Default camera clock and clock to camera, in MHz
   adjstate.camsclk = adjstate.camclock/1.0E6;
   adjstate.clktocam = adjstate.camclock/1.0E6;

// Camera timing, in clocks
   adjstate.trt = 54.0;
   adjstate.tbl = 0.0;

// Number of pixels exported by camera
   adjstate.pixperchannel = 1024;
   adjstate.bitperpixel = 8;

// The number of samples per video line output by the Dalsa TR camera.
   adjstate.linevalid = 1024;

// The limits on the controlled line rate
   adjstate.lineratemin = 300/adjstate.camclock;
   adjstate.lineratemax = 21000;

   adjstate.expmax = 3.33*adjstate.camclock/2000;   // In clocks

// Our camera is operating with the following default characteristics:
   adjstate.bin = 1;
   adjstate.channels = 1;
   adjstate.gainop = 0;
   adjstate.speedop = 0;
   adjstate.direc = 0;
   break;

 case 351:
   adjstate.camclock = 2.5E07;

// Default camera clock and clock to camera, in MHz
   adjstate.camsclk = adjstate.camclock/1.0E6;
   adjstate.clktocam = adjstate.camclock/1.0E6;

// Camera timing, in clocks
   adjstate.trt = 54.0;
   adjstate.tbl = 0.0;

// Number of pixels exported by camera
   adjstate.pixperchannel = 2048;
   adjstate.bitperpixel = 8;

// The number of samples per video line output by the Dalsa TR camera.
   adjstate.linevalid = 2048;

// The limits on the controlled line rate
   adjstate.lineratemin = 300/adjstate.camclock;
   adjstate.lineratemax = 11000;

   adjstate.expmax = 3.33*adjstate.camclock/2000;   // In clocks

// Our camera is operating with the following default characteristics:
   adjstate.bin = 1;
   adjstate.channels = 1;
   adjstate.gainop = 0;
   adjstate.speedop = 0;
   adjstate.direc = 0;
   break;

 default:
   throw new IllegalArgumentException();
  }

// Create camera control
 camctrl = pan_camctrl = new DalsaTR31Control (
         this
       , (DalsaTR31State)camstate
       , PIXCIDXXDalsaTRParms.keeper.rs232parm[getUnitID()]
       , nm
       , "", (initflags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
       );

 MoiFrases frs = new MoiFrases(this.getClass());

 lst_syncMode = new MuiListInput(
   this
  ,new RefIntVar(((DalsaTR31State)camstate).syncMode)
  ,frs
  ,"Camera Sync Mode"
  ,MuiStyle1.intWidth
  ,true
   ,32
  );
 lst_syncMode.addItem(frs,"Int. w. Exp.",
  IntX.CC('i','x'));
 lst_syncMode.addItem(frs,"Int. w/o Exp.",
  IntX.CC('i','0'));
 lst_syncMode.addItem(frs,"Ext. w. Level",
  IntX.CC('x','l'));
 lst_syncMode.addItem(frs,"Ext. w. Edge",
  IntX.CC('x','e'));
 lst_syncMode.addItem(frs,"Ext. w/o Exp",
  IntX.CC('x','0'));
 lst_syncMode.addItem(frs,"Free Run",
  IntX.CC('f','r'));
 lst_syncMode.fixVar();
 lst_syncMode.setTip(frs,"Camera's operating mode; a duplicate"
+" of the Shutter Mode control for convenience."
+" See the Dalsa camera's manual for more information."
 );

 lst_triggerinput = new MuiListInput(
   this
  ,new RefIntVar(adjstate.triginput)
  ,frs
  ,"H Trigger Input"
  ,MuiStyle1.intWidth
  ,true
   ,32
  );
 lst_triggerinput.addItem(frs,"None",'n');
 lst_triggerinput.addItem(frs,"Rising Edge",'+');
 lst_triggerinput.addItem(frs,"Falling Edge",'-');
 lst_triggerinput.fixVar();
 lst_triggerinput.setTip(frs,"In camera modes where initiation of each"
+" line exposure is controlled externally (to the camera), how each"
+" single exposure is to be initiated: periodically by the imaging"
+" board, by the rising edge of an H Valid signal, or the falling edge"
+" of an H Valid signal.");

 lst_vertinput = new MuiListInput(
   this
  ,new RefIntVar(adjstate.vertinput)
  ,frs
  ,"V Drive"
  ,MuiStyle1.intWidth
  ,true
   ,32
  );
 lst_vertinput.addItem(frs,"Mastered",'m');
 lst_vertinput.addItem(frs,"Slaved",'s');
 lst_vertinput.fixVar();
 lst_vertinput.setTip(frs,"When each group of lines is captured as an"
+" image: periodically, or when the Frame Valid signal is asserted.");

 lst_cameraclock = new MuiListInput(
   this
  ,new RefIntVar(adjstate.drvcamclock)
  ,frs
  ,"Clock Source"
  ,MuiStyle1.intWidth
  ,true
   ,32
  );
 lst_cameraclock.addItem(frs,"Internal",'i');
 lst_cameraclock.addItem(frs,"ICD2053B (opt)",'c');
 lst_cameraclock.fixVar();

 lst_binning = new MuiListInput(
   this
  ,new RefIntVar(adjstate.binning)
  ,frs
  ,"Pixel Binning"
  ,MuiStyle1.intWidth
  ,true
   ,32
  );
 lst_binning.addItem(frs,"On",'n');
 lst_binning.addItem(frs,"Off",'f');
 lst_binning.fixVar();

 lst_gain = new MuiListInput(
   this
  ,new RefIntVar(adjstate.gain)
  ,frs
  ,"Gain"
  ,MuiStyle1.intWidth
  ,true
   ,32
  );
 lst_gain.addItem(frs,"1",1);
 lst_gain.addItem(frs,"2",2);
 lst_gain.addItem(frs,"4",4);
 lst_gain.addItem(frs,"8",8);
 lst_gain.fixVar();

 lst_speed = new MuiListInput(
   this
  ,new RefIntVar(adjstate.speed)
  ,frs
  ,"Divide Camera Freq. by"
  ,MuiStyle1.intWidth
  ,true
   ,32
  );
 lst_speed.addItem(frs,"1",1);
 lst_speed.addItem(frs,"2",2);
 lst_speed.fixVar();

 lst_direction = new MuiListInput(
   this
  ,new RefIntVar(adjstate.direction)
  ,frs
  ,"Bidirectional Option"
  ,MuiStyle1.intWidth
  ,true
   ,32
  );
 lst_direction.addItem(frs,"Forward",'f');
 lst_direction.addItem(frs,"Reverse",'r');
 lst_direction.fixVar();

 ni_linerate = new  MuiNumInput(
   this
  ,frs
  ,"Controlled Line Rate"
  ,null
  ,new RefDblVar(adjstate.linerate)
  ,new MoiConstraintDblFreq(adjstate.lineratemin*adjstate.camclock
  ,adjstate.lineratemax)
  ,new MoiStrDblFreq('f',3,MuiStyle1.intWidth
  ,786438
  ,262144,262144)
  ,new MoiIncDecDbl(100.0)
  ,MuiStyle1.intWidth
  ,0xc0410020
  );
 ni_linerate.setTip(frs,"In camera modes where the initiation of each"
+" exposure is controlled externally (to the camera) and where the imaging"
+" board is generating periodic exposure pulses, the"
+" period, or rate, of the exposure pulses.");

 ni_exposure = new  MuiNumInput(
   this
  ,frs
  ,"Controlled Exposure"
  ,null
  ,new RefDblVar(adjstate.exposure)
  ,new MoiConstraintDblTime(adjstate.expmin
  ,adjstate.expmax*1000/adjstate.camclock)
  ,new MoiStrDblTime('f',3,MuiStyle1.intWidth
  ,7
  ,2,2)
  ,new MoiIncDecDbl(0.1)
  ,MuiStyle1.intWidth
  ,0xc0410020
  );
 ni_exposure.setTip(frs,"In camera modes where the duration of each"
+" exposure is controlled externally (to the camera) and by the imaging"
+" board, the duration of the exposure pulses.");

 ni_clktocam = new  MuiNumInput(
   this
  ,frs
  ,"Clock to Camera"
  ,null
  ,new RefDblVar(adjstate.clktocam)
  ,new MoiConstraintDblFreq(1.0,40.0)
  ,new MoiStrDblFreq('f',3,MuiStyle1.intWidth
  ,1048576,1048576
  ,1048576)
  ,new MoiIncDecDbl(1.0)
  ,MuiStyle1.intWidth
  ,0xc0410020
  );


 ni_camsclk = new  MuiNumInput(
   this
  ,frs
  ,"Camera's Clock is:"
  ,null
  ,new RefDblVar(adjstate.camsclk)
  ,new MoiConstraintDblFreq(1.0,40.0)
  ,new MoiStrDblFreq('f',3,MuiStyle1.intWidth
  ,1048576,1048576
  ,1048576)
  ,new MoiIncDecDbl(1.0)
  ,MuiStyle1.intWidth
  ,0xc0410020
  );

 ni_ydim = new  MuiNumInput(
   this
  ,frs
  ,"Lines per Image"
  ,null
  ,new RefIntVar(adjstate.ydim)
  ,new MoiConstraintLong(1,Integer.MAX_VALUE)
  ,new MoiStrLong(10)
  ,new MoiIncDecLong(1)
  ,MuiStyle1.intWidth
  ,0x00410020
  );
 ni_ydim.setTip(frs,"The number of consecutive camera"
+" lines that are collected and thus the height of the image.");

// Set the MUI inputs to the CAPT command: calculate changed parameters
//   based on others that are unaltered
 getMuiInput(null);
 setMuiDisable(camstate);

 MuiBoxN pan_exp = new MuiBoxN(
  frs
  ,"Exposure & Rate"
  ,new GridBagLayout()
  ,0x00340000
  );
 MuiBoxN pan_clock = new MuiBoxN(
  frs
  ,"Clock"
  ,new GridBagLayout()
  ,0x00340000
  );
 AwtX.gridBagAdd(pan_exp,0,-1,1,2,GridBagConstraints.EAST
  ,lst_syncMode);
 AwtX.gridBagAdd(pan_exp,0,-1,1,1,GridBagConstraints.EAST
  ,ni_linerate);
 AwtX.gridBagAdd(pan_exp,0,-1,1,1,GridBagConstraints.EAST
  ,ni_exposure);
 AwtX.gridBagAdd(pan_exp,0,-1,1,1,GridBagConstraints.EAST
  ,lst_triggerinput);
 AwtX.gridBagAdd(pan_exp,0,-1,1,1,GridBagConstraints.EAST
  ,lst_vertinput);
 AwtX.gridBagAdd(pan_clock,0,-1,1,1,GridBagConstraints.EAST
  ,lst_cameraclock);
 AwtX.gridBagAdd(pan_clock,0,-1,1,1,GridBagConstraints.EAST
  ,ni_clktocam);
 AwtX.gridBagAdd(pan_clock,0,-1,1,1,GridBagConstraints.EAST
  ,ni_camsclk);

 MuiBoxN pan_res = new MuiBoxN(
  frs
  ,"Resolution"
  ,new GridBagLayout()
  ,0x00340000
  );
 AwtX.gridBagAdd(pan_res,0,-1,1,1,GridBagConstraints.EAST
  ,ni_ydim);

 card0 = new MuiCard(0x00060000);
 card0.addCard(frs,"Buf","Capt Buf",box_bufs);
 card0.addCard(frs,"Exp","Capt Exp",pan_exp);
 card0.addCard(frs,"Clk","Capt Clk",pan_clock);
 card0.addCard(frs,"Res","Capt Res",pan_res);

 card = new MuiCard(0x00140000);
 card.addCard(frs,"Capt",new MuiBox1(frs,"Capture",
  new MuiBorderPanel(null,null,card0,null,this.box_live)));
 card.addCard(frs,"Preset",pan_saved);

// Layout
 swingSetLayout(new BorderLayout());
 swingAdd("Center",new MuiBox1(nm,pan_camctrl));
 swingAdd("West",new MuiBox1(((currimageobj==null)
  ?kpxlib.getBoardName()
  :kpxlib.modelName(kpxlib.getConfModel(currimageobj.getUnitID()),true)
  ),card));
 pack();
 setVisible(true);
 super.setHooks();
}

/** Dispose of camera control first, then ourself.
**/

public void dispose ()
{
 // Camera state, RS232 parameters and adjustments are read from the live control before it is
 // disposed. A ClassCastException skips only the camera state, so the other two are still saved.
 if (pan_camctrl != null)   // Camera control
  {
// Cache the camera state
   try   // (For some models this will throw ClassCastException)
    {
     PIXCIDXXDalsaTRParms.keeper.camstate[getUnitID()] =
        (DalsaTR31State)pan_camctrl.getCameraState();
    } catch (ClassCastException e)
   {}

// Cache RS232 parameters
   PIXCIDXXDalsaTRParms.keeper.rs232parm[getUnitID()] =
      (RS232SerialControlParms)pan_camctrl.getRS232Parms();

// Cache adjustments
   PIXCIDXXDalsaTRParms.keeper.adjstate[getUnitID()] =
        (PIXCIDXXDalsaTRState) adjstate.clone();
  };
 if (pan_camctrl != null)
  pan_camctrl.dispose();
 super.dispose();
}

/** Panel type-identifier.
**/

static public int getAdjustPanelType()   { return TYPECAMERACUSTOM; };

/** Update MUI inputs from user input.
**/

void getMuiInput (Object obj)
{
 adjstate.ydim = ((RefInt)ni_ydim.getTheVar())
  .get();
 adjstate.linerate = ((RefDbl)ni_linerate.getTheVar())
  .get();
 adjstate.exposure = ((RefDbl)ni_exposure.getTheVar())
  .get();
 adjstate.clktocam = ((RefDbl)ni_clktocam.getTheVar())
  .get();
 adjstate.camsclk = ((RefDbl)ni_camsclk.getTheVar())
  .get();
 adjstate.triginput = lst_triggerinput
  .getTheVar().get();
 adjstate.vertinput = lst_vertinput
  .getTheVar().get();
 adjstate.drvcamclock = lst_cameraclock
  .getTheVar().get();
 adjstate.binning = lst_binning
  .getTheVar().get();
 adjstate.direction = lst_direction
  .getTheVar().get();
 adjstate.gain = lst_gain
  .getTheVar().get();
 adjstate.speed = lst_speed
  .getTheVar().get();

 super.getMuiInput(obj);
}

/** Set MUI inputs from the camera and adjustment state.
**/

void setMuiInput ()
{
 lst_syncMode.updateVar(((DalsaTR31State)camstate).syncMode);
 ni_ydim.updateVar(adjstate.ydim);
 ni_linerate.updateVar(adjstate.linerate);
 ni_exposure.updateVar(adjstate.exposure);
 ni_clktocam.updateVar(adjstate.clktocam);
 ni_camsclk.updateVar(adjstate.camsclk);
 lst_triggerinput.updateVar(adjstate.triginput);
 lst_vertinput.updateVar(adjstate.vertinput);
 lst_cameraclock.updateVar(adjstate.drvcamclock);
 lst_binning.updateVar(adjstate.binning);
 lst_direction.updateVar(adjstate.direction);
 lst_gain.updateVar(adjstate.gain);
 lst_speed.updateVar(adjstate.speed);

 super.setMuiInput();
}

/** Enable or disable ni_linerate and other inputs depending upon sync mode.
**/

void setMuiDisable (CameraState mycam, Jxcformat form, Jpxcamcard card, Jpxvidmode govid)
{
 DalsaTR31State dalsacam = (DalsaTR31State) mycam;

// The sync mode is only available with an open channel or offline
 lst_syncMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

// Save the now-active inputs
 boolean wlr = ni_linerate.getActive();
 boolean wex = ni_exposure.getActive();
 boolean wtr = lst_triggerinput.getActive();
 boolean wvd = lst_vertinput.getActive();
 boolean wcl = lst_cameraclock.getActive();

// Enable and disable the camera clock control

 ni_clktocam.setActive(
     adjstate.drvcamclock == 'c'? true: false, 0
      );

// Determine which inputs are active
 ni_linerate.setActive(
     ( dalsacam.syncMode == IntX.CC('x','l')
    || dalsacam.syncMode == IntX.CC('x','0')
    || dalsacam.syncMode == IntX.CC('x','e') )
    && adjstate.triginput  == 'n'
    , 0 );
 ni_exposure.setActive(
  dalsacam.syncMode == IntX.CC('x','l'), 0  );
 lst_triggerinput.setActive(
  dalsacam.syncMode == IntX.CC('x','e')
  ||dalsacam.syncMode == IntX.CC('x','l')
  ||dalsacam.syncMode == IntX.CC('x','0'), 0  );
 lst_binning.setActive(
     adjstate.bin == 1? true: false, 0 );
 lst_direction.setActive(
     adjstate.direc == 1? true: false, 0 );
 lst_gain.setActive(
     adjstate.gainop == 1? true: false, 0 );
 lst_speed.setActive(
     adjstate.speedop == 1? true: false, 0 );
 ni_camsclk.setActive(
     adjstate.drvcamclock != 'c'? true: false, 0
      );

// If any inputs changed from inactive to active, focus to CAPTURE panel
 if ( (!wlr && ni_linerate.getActive())
    ||(!wex && ni_exposure.getActive())
    ||(!wtr && lst_triggerinput.getActive())
    ||(!wvd && lst_vertinput.getActive())
    ||(!wcl && lst_cameraclock.getActive())
    )
  try {
   // setMuiDisable first runs from the constructor before card and card0 exist, so the card switch
   // is skipped until then.
   if (this.card != null
     && this.card0 != null
      )
    {
     this.card.setCard("Capt");
     this.card0.setCard("Exp");
    };
  } catch (IllegalArgumentException e)
  {};

 super.setMuiDisable(mycam,form,card,govid);
}

/** Constrain controls as sync-mode changes.
**/

void setMuiConstraints (CameraState mycam, Jxcformat form, Jpxcamcard card
         , Jpxvidmode govid)
{
 double expns;
 double expxs;

 // Exposure limits in ms from clock counts. With trigmode 112 the minimum is tbl clocks (0 here).
 // The maximum at 25 MHz is 41625 clocks * 1000 / 25e6 = 1.665 ms.
 if (adjstate.trigmode == 112)
  {
   expns = adjstate.tbl*1000/adjstate.camclock;
   expxs = adjstate.expmax*1000/adjstate.camclock;
  } else
  {
   expns = adjstate.expmin;
   expxs = adjstate.expmax*1000/adjstate.camclock;
  };
 ni_exposure.setConstraintsAndFix
  (new MoiConstraintDblTime(expns,expxs));

 // Keep the current exposure inside the new limits so the widget and adjstate agree.
 adjstate.exposure = Math.min(expxs,Math.max(expns,adjstate.exposure));

 card.initialargs[8] = 1;
 card.initialargs[9] = 65535;
 card.initialargs[10] = 1;
}

/** Inherited configuration currently effective in camera.
    @param mycam        Camera current configuration.
    @param form         Digitizer format corresponding to mycam.  
    @param card         Digitizer control corresponding to mycam.  
    @param govid        Frame grabber settings corresponding to mycam.  
    @param vid0         Video parameters corresponding to mycam.  
**/

void formatToCameraAndWidgets (CameraState mycam, Jxcformat form
 , Jpxcamcard card, Jpxvidmode govid, Jpxvidparm vid0)
{
// Analyze the current parameters for controlled-line-rate controls

// Create aliases for our camera state
 DalsaTR31State dalsacam = (DalsaTR31State) mycam;

// Some times
 double tx = adjstate.trt/adjstate.camclock;
 double txb = adjstate.trtb/adjstate.camclock;
 double tnb = adjstate.tblb/adjstate.camclock;
 double txv = adjstate.linevalid/adjstate.camclock;
 if (adjstate.binning == 'n')
  {
   double txvhalf = txv/2;
  }

// The minimum line rate
 double fx = adjstate.lineratemin*adjstate.camclock;

// Approximate minimun exposure time, in milliseconds
   adjstate.expmin = (1/adjstate.lineratemax - tx)*1e3;

// Find the trigger mode
 switch (card.initialargs[0] & 0x00000011)
  {
  case 0x00000000:   // Internal
  case 0x00000010:
   adjstate.triginput = 'n';
   break;
  case 0x00000001:   // External + rising
   adjstate.triginput = '+';
   break;
  case 0x00000011:   // External + falling
   adjstate.triginput = '-';
   break;
  };

// Find the vert type (mastered vs slaved)
 switch (card.initialargs[0] & 0x00008000)
  {
  case 0x00000000:
   adjstate.vertinput = 's';
   break;
  case 0x00008000:
   adjstate.vertinput = 'm';
   break;
  };

// Find the camera clock source
 switch (card.initialargs[0] & 0x00000800)
  {
  case 0x00000000:
   adjstate.drvcamclock = 'i';
   break;
  case 0x00000800:
   adjstate.drvcamclock = 'c';
   break;
  };

 switch (card.initialargs[1] & 0x00000004)
  {
  case 0x00000000:
   adjstate.trigmode = 101;
   break;
  case 0x00000004:
   adjstate.trigmode = 112;
   break;
  };

 switch (card.initialargs[0] & 0x00000400)
  {
  case 0x00000000:
   adjstate.binning = 'f';
   break;
  case 0x00000400:
   adjstate.binning = 'n';
   break;
  };
                            
 switch (card.initialargs[1] & 0x00000004)
  {
  case 0x00000000:
   adjstate.direction = 'f';
   break;
  case 0x00000004:
   adjstate.direction = 'r';
   break;
  };
  
 switch (card.initialargs[1] & 0x00000010)
  {
  case 0x00000000:
   adjstate.speed = 2;
   break; 
  case 0x00000010:
   adjstate.speed = 1;
   break;
  };
 
 // Bits 5-6 of word 1 select gain 1, 2, 4 or 8, the same coding the gain switch in
 // widgetsToCameraAndFormat writes.
 switch (card.initialargs[1] & 0x00000060)
  {
  case 0x00000000:
   adjstate.gain = 1;
   break; 
  case 0x00000020:
   adjstate.gain = 2;
   break;
  case 0x00000040:
   adjstate.gain = 4;
   break;
  case 0x00000060:
   adjstate.gain = 8;
   break;       
  };
  

// The nominal clock (Hz)
 double hz = adjstate.camclock;
 if (adjstate.drvcamclock == 'c')      // External clock
  {
   // Inverse of ratecalc: hclkfreq is kHz times channels. For example, 25000 kHz on one channel
   // gives 25e6 Hz and clktocam 25 MHz.
   hz = form.hclkfreq*1e3/adjstate.channels;
   adjstate.clktocam = form.hclkfreq/(1e3*adjstate.channels);
   if (adjstate.speed == 2)
     hz /= 2;
   if (adjstate.binning == 'n')
     hz /= 2;
  }

// The shortest clock cycle that may be exported by the control
 double lo = 2./hz;   // Seconds

// The expose rate field of the Capt command
 int expose = card.initialargs[1] >> 16 & ((1<<16)-1);

// The trigger mode extends the number of pixel clocks needed
 int extra = 4;   // Round-up trick
 if (adjstate.trigmode == 112)
   extra++;
 expose += extra;

// The line rate field of the Capt command
 int rate = card.initialargs[0] >> 16 & ((1<<16)-1);

// The sampling divisor field of the Capt command
 int shift = (card.initialargs[0] & 0x00000380)>>7;

// These parameters give durations of:
 double texp = expose*lo*Math.pow(2, shift);
 double trate = rate*lo*Math.pow(2, shift);

// Which translate to
         adjstate.exposure = texp*1e3;
         adjstate.linerate = 1/(trate +texp);

// Framemode
 framemode(mycam,form,card);
 
 adjstate.exposure =   // Attempt to prevent NaN() creep
  Math.max(0.001,adjstate.exposure); // Milliseconds

// Determine the current image size
 adjstate.ydim = vid0.y.samples;

// Outa here.
}

/** Camera settings corresponding to inherited configuration.
    @param mycam        Camera current configuration.
    @param form         Digitizer format to be set to minimum.  
    @param card         Digitizer control corresponding to mycam.  
    @param govid        Frame grabber settings corresponding to mycam.  
    @param vid0         Video parameters corresponding to mycam.  
**/

void cameraToFormatAndWidgets (CameraState mycam, Jxcformat form
 , Jpxcamcard card, Jpxvidmode govid, Jpxvidparm vid0)
{
// Create aliases for our camera state
 DalsaTR31State dalsacam = (DalsaTR31State) mycam;

// Trigger mode
 adjstate.trigmode = 112;
 
// The trigger mode and its exposure
 if ( dalsacam.syncMode == IntX.CC('x','l')
    ||dalsacam.syncMode == IntX.CC('x','0')
    ||dalsacam.syncMode == IntX.CC('x','e')
    )
  card.initialargs[0] |= 0x00000002;
 else
  {
   adjstate.triginput = 'n';
   card.initialargs[0] &= ~0x00000003;
  };

// Format fields: pixels per line
 form.pxform.xdim = adjstate.pixperchannel * adjstate.channels;
 
 // A camera binning value of 1 maps to binning off ('f'); any other value turns it on and halves
 // the line width.
 if ( dalsacam.binning == 1)
 { 
   adjstate.binning = 'f';
   card.initialargs[0] &= ~0x00000400;
 }
 else
 { 
   adjstate.binning = 'n';
   card.initialargs[0] |= 0x00000400;
   form.pxform.xdim /= 2;
   adjstate.camclock /= 2;   
 }


 ratecalc(mycam,form,card);
 
// Outa here.
}

/** Camera state corresponding to inherited configuration.
    @param mycam        Camera current configuration.
    @param form         Digitizer format corresponding to widgets.  
    @param card         Digitizer control corresponding to widgets.  
    @param govid        Frame grabber settings corresponding to widgets.  
    @param vid0         Video parameters corresponding to widgets.  
    @param source       Control that has been changed; proper value
                        dependencies are established.
**/

void widgetsToCameraAndFormat (CameraState mycam, Jxcformat form
  , Jpxcamcard card, Jpxvidmode govid, Jpxvidparm vid0, Object source)
{
// Create aliases for our camera state
 DalsaTR31State dalsacam = (DalsaTR31State) mycam;

// Start from cleared configuration words with the default bits set
 card.initialargs[0] = 0;
    card.initialargs[1] = 0;

 card.initialargs[0] |= 0x00000002;
 card.initialargs[0] |= 0x00000004;

 card.initialargs[0] |= 0x00001000;

 card.initialargs[0] |= 0x00008000;

 // Editing the exposure resets the line rate to its maximum, so ratecalc picks the shortest period
 // that still holds the new exposure. At 21000 Hz that period is about 47.6 us.
 if (source == ni_exposure)
   adjstate.linerate = adjstate.lineratemax;
 
 // In the x0 and xe modes the line rate alone sets the period. The exposure is zeroed here and
 // then raised to 0.001 ms by ratecalc.
 if (source == ni_linerate 
    && (dalsacam.syncMode == IntX.CC('x','0')
    ||dalsacam.syncMode == IntX.CC('x','e'))
    )
  adjstate.exposure = 0;

 // ratecalc clears the shift bits before it ORs the new ones in. The trigger,
 // clock and binning bits below are set afterwards in the low half, which ratecalc keeps.
 ratecalc(mycam,form,card);
                        
// The trigger mode
 switch (adjstate.triginput)
  {
  case 'n':       // Internal
   card.initialargs[0] &= 0xfffffffe;  // 0 -> clear "external"
   break;
  case '+':       // External + rising
   card.initialargs[0] |= 0x00000001;  // 1 -> set "external"
   card.initialargs[0] &= 0xffffffef;  // 0 -> clear "falling"
   break;
  case '-':       // External + falling
   card.initialargs[0] |= 0x00000001;  // 1 -> set "external"
   card.initialargs[0] |= 0x00000010;  // 1 -> set "falling"
   break;
  };

// The vert drive type; default = mastered
 switch (adjstate.vertinput)
  {
  case 'm':
   card.initialargs[0] |= 0x00008000;
   break;
  case 's':
   card.initialargs[0] &= 0xffff7fff;
   break;
  };

// The camera clock source
 switch (adjstate.drvcamclock)
  {
  case 'c':    
   card.initialargs[0] |= 0x00000800;
   break;
  case 'i':    
   card.initialargs[0] &= 0xfffff7ff;
   break;
  };  

 card.initialargs[0] &= ~0x00000008;	
 card.initialargs[1] &= ~0x00000004;

 switch (adjstate.binning)
  {
 case 'f':
  card.initialargs[0] &= ~0x00000400;
  break;
 case 'n':
  card.initialargs[0] |= 0x00000400;
  break;  
  };

 switch (adjstate.speed)
  {
  case 0:
   card.initialargs[1] &= ~0x00000010;
   break; 
  case 1:
   card.initialargs[1] |= 0x00000010;
   break;
  };


 switch  (adjstate.gain)
  {
  case 1:
   card.initialargs[1] &= ~0x00000060;
   break; 
  case 2:
   card.initialargs[1] &= ~0x00000040;
   card.initialargs[1] |= 0x00000020;
   break;
  case 4:
   card.initialargs[1] &= ~0x00000020;
   card.initialargs[1] |= 0x00000040;
   break;
  case 8:
   card.initialargs[1] |= 0x00000060;
   break;       
  };

 
// Framemode
 framemode(mycam,form,card);

// Determine the current image size
 vid0.y.samples = adjstate.ydim;

// Outa here.
}

/** Calculate the expose rate (line rate) fields and frame rate.
**/

private void ratecalc 
 (CameraState mycam, Jxcformat form, Jpxcamcard card)
{
// Create aliases for our camera state
 DalsaTR31State dalsacam = (DalsaTR31State) mycam;  

// Clear upper fields and shift bits in configuration
 card.initialargs[0] &= 0x0000fc7f;
 card.initialargs[1] &= 0x0000ffff;

 adjstate.exposure =   // Attempt to prevent NaN() creep
  Math.max(0.001,adjstate.exposure); // Milliseconds

// The clock to camera
    adjstate.camclock = adjstate.camsclk*1e6;          
     
    if (adjstate.speed == 2)   
      adjstate.camclock /= 2;

    double hz = adjstate.camclock;
 
    // hclkfreq is in kHz times the channel count: 25 MHz on one channel gives 25000.
    form.hclkfreq = (int)(adjstate.clktocam*1e3*adjstate.channels);

    // With the external clock, hz and camclock come from hclkfreq rather than camsclk, and are
    // halved again for speed 2 and for binning on.
    if (adjstate.drvcamclock == 'c')      // External clock
     {
   hz = form.hclkfreq*1e3/adjstate.channels;


      adjstate.camclock = form.hclkfreq*1e3/adjstate.channels;
      
   if (adjstate.speed == 2)   
   {
     hz /= 2;
     adjstate.camclock /= 2;
   }
     
      if (adjstate.binning == 'n')
    {
     hz /= 2;
     adjstate.camclock /= 2;
    } 

     };

// Some times
 double tx = adjstate.trt/adjstate.camclock;
 double txb = adjstate.trtb/adjstate.camclock;
 double tnb = adjstate.tblb/adjstate.camclock;
 double txv = adjstate.linevalid/adjstate.camclock;
 if (adjstate.binning == 'n')
   txv /= 2;

// The minimum line rate
 double fx = adjstate.lineratemin*adjstate.camclock;

// Approximate minimun exposure time, in milliseconds
 adjstate.expmin = (1/adjstate.lineratemax - tx)*1e3;

// The shortest clock cycle that may be exported by the control
 double lo = 2./hz;   // Seconds

// Letters
 double texp = adjstate.exposure/1e3;
 double trate = 0;

// The trigger mode extends the number of pixel clocks needed
 int extra = 4;   // Round-up trick
  
// The more complex timing modes
 if ( dalsacam.syncMode == IntX.CC('x','l')
    ||dalsacam.syncMode == IntX.CC('x','0')
    ||dalsacam.syncMode == IntX.CC('x','e')
    )
  { 
         // The rest of the line period after the exposure, but never less than the readout time
         // tx. At 25 MHz with trt 54 and linevalid 1024: tx = 2.16 us and txv = 40.96 us. With a
         // 1000 Hz line rate and 0.5 ms exposure, trate = max(2.16e-6, 1e-3 - 5e-4) = 0.5 ms.
         trate = Math.max(tx, Math.max(txv,1/adjstate.linerate)-texp);
   extra = 5;
  };

// Negatives are very bad
 texp = Math.max(1.,texp/lo);
 trate = Math.max(1.,trate/lo);

// The resulting line rate
 adjstate.linerate = 1/((trate + texp)*lo);

// Rate divisor
 int shift = 0;


// Compute expose and rate fields of Capt command
 while ( shift <= 7  &&  ((int)texp > 65535 || (int)trate > 65535) )
  {
   texp /= 2;
   trate /= 2;
   shift++;
  };

 // The shift field is bits 7-9 (mask 0x380), so 7 is the largest value it can hold; past that,
 // both counts are clamped to 65535.
 if (shift >= 8)
  {
   shift = 7;
   texp = Math.min(texp, 65535.);
   trate = Math.min(trate, 65535.);
  }; 

 // The extra pixel clocks (4, or 5 in the external sync modes) are taken off here;
 // formatToCameraAndWidgets adds the same kind of allowance back when it decodes the expose field.
 texp -= extra;

   // With an external H trigger the rate field is forced to 1, and in the x0 and xe modes the
   // expose field is as well.
   if( adjstate.triginput != 'n')
    {
      trate = 1;

      if(dalsacam.syncMode == IntX.CC('x','e')
        ||dalsacam.syncMode == IntX.CC('x','0')
        )
       texp = 1;
    }

 // Subtracting extra or forcing the trigger values can leave zero or a negative count (3 - 5 =
 // -2), so both fields are held at a minimum of 1.
 texp = Math.max(1., texp);
 trate = Math.max(1., trate);

// Fuse the controlled period fields and D-to-A shift factors into C word

 card.initialargs[1] |= (int)texp << 16;
 card.initialargs[0] |= shift << 7;
 card.initialargs[0] |= (int)trate << 16;

// Pessimistic timeout
 form.pxform.vbfields = (int)(100.*adjstate.linerate/form.pxform.ydim);
 form.pxform.vbsecs = 100;
 form.timeout =
  2*(int)Math.ceil(1000./(double)Math.max(1, form.pxform.vbfields));

// Outa here.
}

private void framemode
                (CameraState mycam, Jxcformat form, Jpxcamcard card)
{
 form.pxform.periodic = 1;

   if ((card.initialargs[0] & 0x00000001) != 0)
    form.pxform.periodic = 1;
}

/** Process UI events.
**/

public void muiAction (Object act, Object arg, Object extra)
{
// Camera synchronization
 if      ( act == lst_syncMode
          )
    {
   // This list duplicates the camera control's sync mode list. The value is copied into that list
   // and its action is fired, so the camera control handles the change.
   pan_camctrl.lst_syncMode.updateVar(
         lst_syncMode.getTheVar().get());
     pan_camctrl.muiAction(pan_camctrl.lst_syncMode,null);
    }

// Mui events
 else if (act instanceof MuiInput)
  {
   // Widget values reach adjstate before the inherited handler recomputes from it.
   getMuiInput(act);
   super.muiAction1(act,arg);
  }

// Everything else
 else     super.muiAction1(act,arg);
}
}   // PIXCIDXXDalsaTRAdjust2

// end PIXCIDXXDalsaTRAdjust2.java
