/*
 * Serial control panel for a camera: it builds input widgets bound to a DuncanTechClass1State and
 * talks to the camera over RS-232. getMuiInput copies widget values into a state, setMuiInput
 * copies a state back into the widgets, setMuiDisable decides which widgets are editable, and
 * setStateConstraints recomputes the gang values whenever a gang or member input changes.
 * camUploadState compares the new state with the previous one and sends only the groups that
 * changed, each through xmt. camDownloadID and camDownloadState read the camera back through
 * query, which uses the same frame layout: STX, a length, a zero byte, the command, an optional
 * sub-address, then a checksum. The retry counts and timeouts for both paths come from the
 * inherited state field.
 */
import java.io.OutputStream;

//==============================================================================  
// DuncanTechClass1Control                                                        
//==============================================================================  

class DuncanTechClass1Control extends CameraControlRS232 {

 //-------------------------------------------------------------------------------
  MuiNumInput ni_idFirmware;
  MuiNumInput ni_idTimingFPGA;
  MuiNumInput ni_idSignalFPGA;
  MuiNumInput ni_idVideoFPGA;
  MuiNumInput ni_idMemoryFPGA;
  MuiNumInput ni_idClockType;
  MuiNumInput ni_idClockRate;
  /**
   * Five read-only inputs, one for each configuration byte, filled from bytes 14 to 18 of the
   * identification reply.
   */
  MuiNumInput ni_idConfig[] = new MuiNumInput[5];

  /**
   * One list per array, with values 1, 2 and 4; each becomes a 2-bit field at bit 16, 18 or 20 of
   * the command 0x1a data word.
   */
  MuiListInput lst_digitalGain[] = new MuiListInput[3];
  /**
   * One list per output port; each becomes a 3-bit field at bit 0, 3, 8 or 11 of the command 0x1a
   * data word.
   */
  MuiListInput lst_portSelect[] = new MuiListInput[4];
  MuiListInput lst_triggerMode;
  MuiListInput lst_triggerSource;
  MuiListInput lst_triggerPolarity;

  /**
   * Per-array gain, offset and exposure inputs. Every use in this class checks for null first, so
   * empty slots are skipped both in the UI and in the constraint code.
   */
  MuiNumInput ni_gain[] = new MuiNumInput[3];
  MuiNumInput ni_offset[] = new MuiNumInput[3];
  MuiNumInput ni_exposure[] = new MuiNumInput[3];

  /**
   * The gang inputs hold one value tied to the three per-array values. setStateConstraints and
   * camDownloadState recompute them through setGangValuesAsMin, bounded by the gang input's own
   * constraint range.
   */
  MuiNumInput ni_gaingang;
  MuiNumInput ni_offsetgang;
  MuiNumInput ni_exposuregang;

  /**
   * Holds 8 or 10; a value of 10 sets bit 0x8000 of the command 0x1a data word.
   */
  MuiListInput lst_resolution;

  String cameraModel;

  /**
   * First byte of every frame that is sent, and the byte every reply must start with.
   */
  static final int STX = 2;

 //===============================================================================
  public DuncanTechClass1Control(MuiInputee inputee, 
                                 DuncanTechClass1State initstate, 
                                 SerialControlParms initparms, 
                                 String portpref,
                                 String camera,
                                 SerialControl serialpanel) 
 //===============================================================================
  {
    super(inputee,initstate,portpref,initparms,0x38bf,"",serialpanel);
    cameraModel = camera;
    // These settings overwrite whatever the caller put in initparms, so the caller's object is
    // changed too. pck_rs232parm.setParms then shows the forced values in the parameter panel.
    initparms.baud = 9600;
    initparms.bits = 8;
    initparms.parity = 'n';
    initparms.stopbits = 10;
    initparms.flow = 0;
    pck_rs232parm.setParms(initparms);
    MoiFrases loc = new MoiFrases(getClass());

    // Tip fragments: each tooltip joins one purpose sentence and the manual reference with two
    // spaces.
    String sid = "Identification, as reported by the camera.";
    String sst = "Status, as reported by the camera.";
    String sse = "See the Redlake (DuncanTech) camera's manual for more information.";
    String sad = "Adjustment of the camera's operating mode.";

    // The identification inputs are each bound to a new variable seeded from initstate.
    // setMuiDisable never makes them editable, so they only display what camDownloadID reports.
    ni_idFirmware = new MuiNumInput(this,loc,"Firmware Vers.",null,
                                    new RefIntVar(initstate.idFirmware), null, 
                                    new MoiStrLongScale(2), null, 
                                    MuiStyle.intWidth, false, 3);
    ni_idFirmware.setTip(loc,sid+"  "+sse);

    ni_idTimingFPGA = new MuiNumInput(this,loc,"Timing FPGA Vers.",null,
                                      new RefIntVar(initstate.idTimingFPGA), null, 
                                      new MoiStrLongScale(2), null, 
                                      MuiStyle.intWidth, false, 3);
    ni_idTimingFPGA.setTip(loc,sid+"  "+sse);

    ni_idSignalFPGA = new MuiNumInput(this,loc,"Signal FPGA Vers.",null,
                                      new RefIntVar(initstate.idSignalFPGA), null, 
                                      new MoiStrLongScale(2), null, 
                                      MuiStyle.intWidth, false, 3);
    ni_idSignalFPGA.setTip(loc,sid+"  "+sse);

    ni_idVideoFPGA = new MuiNumInput(this,loc,"Video FPGA Vers.",null,
                                     new RefIntVar(initstate.idVideoFPGA), null, 
                                     new MoiStrLongScale(2), null, 
                                     MuiStyle.intWidth, false, 3);
    ni_idVideoFPGA.setTip(loc,sid+"  "+sse);

    ni_idMemoryFPGA = new MuiNumInput(this,loc,"Memory FPGA Vers.",null,
                                      new RefIntVar(initstate.idMemoryFPGA), null, 
                                      new MoiStrLongScale(2), null, 
                                      MuiStyle.intWidth, false, 3);
    ni_idMemoryFPGA.setTip(loc,sid+"  "+sse);

    ni_idClockType = new MuiNumInput(this,loc,"Clock Type",null,
                                     new RefIntVar(initstate.idClockType), null, 
                                     new MoiStrLong(10), null, 
                                     MuiStyle.intWidth, false, 3);
    ni_idClockType.setTip(loc,sid+"  "+sse);

    ni_idClockRate = new MuiNumInput(this,loc,"Pixel Clock",null,
                                     new RefDblVar(initstate.idClockRate), null, 
                                     new MoiStrDblFreq(102,3,MuiStyle.intWidth,(int)(1.5*0x100000),0x100000,0x100000), 
                                     null, MuiStyle.intWidth, 0x410000);
    ni_idClockRate.setTip(loc,sid+"  "+sse);

    // Labels run from "Config Byte 0" to "Config Byte 4". They line up with idConfig[0..4], which
    // camDownloadID fills.
    for (int i=0; i<ni_idConfig.length; i++)
    {
      ni_idConfig[i] = new MuiNumInput(this,loc,"Config Byte "+i,null,
                                       new RefIntVar(initstate.idConfig[i]), null, 
                                       new MoiStrLong(16), null, 
                                       MuiStyle.intWidth, false, 3);
      ni_idConfig[i].setTip(loc,sid+"  "+sse);
    }

    // Only the video entry is offered here. Item values are character codes ('v' is 118);
    // camUploadState and camDownloadState translate them to and from the 2-bit mode field.
    lst_triggerMode = new MuiListInput(this,new RefIntVar(initstate.triggerMode),loc,
                                       "Trigger Mode",MuiStyle.intWidth,true,0);
    lst_triggerMode.addItem(loc,"Video",'v');
    lst_triggerMode.fixVar();
    lst_triggerMode.setTip(loc,sad+"  "+sse);

    // 'b' leaves bit 2 of the trigger word clear and 'f' sets it.
    lst_triggerSource = new MuiListInput(this,new RefIntVar(initstate.triggerSource),loc,
                                         "Trigger Source",MuiStyle.intWidth,true,0);
    lst_triggerSource.addItem(loc,"Camera BNC",'b');
    lst_triggerSource.addItem(loc,"Frame Grabber",'f');
    lst_triggerSource.fixVar();
    lst_triggerSource.setTip(loc,sad+"  "+sse);

    // 'p' sets bit 3 of the trigger word and 'n' leaves it clear.
    lst_triggerPolarity = new MuiListInput(this,new RefIntVar(initstate.triggerPolarity),loc,
                                           "Trigger Polarity",MuiStyle.intWidth,true,0);
    lst_triggerPolarity.addItem(loc,"Positive",'p');
    lst_triggerPolarity.addItem(loc,"Negative",'n');
    lst_triggerPolarity.fixVar();
    lst_triggerPolarity.setTip(loc,sad+"  "+sse);

    for (int i=0; i<lst_digitalGain.length; i++)
    {
      // The item values 1, 2 and 4 are the multiplier itself, not the wire code; camUploadState
      // maps them to 0, 1 and 2.
      lst_digitalGain[i] = new MuiListInput(this,new RefIntVar(initstate.digitalGain[i]),loc,
                                             "Multiplier, Array "+i,MuiStyle.intWidth,true,0);
      lst_digitalGain[i].addItem(loc,"\u00d7 1",1);
      lst_digitalGain[i].addItem(loc,"\u00d7 2",2);
      lst_digitalGain[i].addItem(loc,"\u00d7 4",4);
      lst_digitalGain[i].fixVar();
      lst_digitalGain[i].setTip(loc,sad+"  "+sse);
    }

    lst_resolution = new MuiListInput(this,new RefIntVar(initstate.resolution),loc,
                                      "Resolution",MuiStyle.intWidth,true,0);
    lst_resolution.addItem(loc,"8 bits",8);
    lst_resolution.addItem(loc,"10 bits",10);
    lst_resolution.fixVar();
    lst_resolution.setTip(loc,sad+"  "+sse);

    for (int i=0; i<lst_portSelect.length; i++)
    {
      // The item values mix plain numbers (1 to 3 for arrays, 0 for off) with character codes.
      // They must stay distinct, because the upload and download switches map by value.
      lst_portSelect[i] = new MuiListInput(this,new RefIntVar(initstate.portSelect[i]),loc,
                                            "Output, Port "+i,MuiStyle.intWidth,true,0);
      lst_portSelect[i].addItem(loc,"Array 1",1);
      lst_portSelect[i].addItem(loc,"Array 2",2);
      lst_portSelect[i].addItem(loc,"Array 3",3);
      lst_portSelect[i].addItem(loc,"Proc. Red",'r');
      lst_portSelect[i].addItem(loc,"Proc. Green",'g');
      lst_portSelect[i].addItem(loc,"Proc. Blue",'b');
      lst_portSelect[i].addItem(loc,"Monochrome",'m');
      lst_portSelect[i].addItem(loc,"Off",0);
      lst_portSelect[i].fixVar();
      lst_portSelect[i].setTip(loc,sad+"  "+sse);
    }

    // Reads the freshly built widgets back into initstate with a null trigger, the same trigger
    // value that setStateConstraints treats as a full check.
    getMuiInput(initstate,null);
  }

 //===============================================================================
  protected void setMuiDisable(CameraState newstate) 
 //===============================================================================
  {
    DuncanTechClass1State cstate = (DuncanTechClass1State)newstate;
    // True when the channel is open or the panel is offline. It gates every editable input below.
    boolean offonline = isChannelOpenOrOffline();
    isChannelOpen();

    // Identification inputs always get false for editing; only the second argument changes with
    // offonline.
    ni_idFirmware.setActive(false,offonline?3:0);
    ni_idTimingFPGA.setActive(false,offonline?3:0);
    ni_idSignalFPGA.setActive(false,offonline?3:0);
    ni_idVideoFPGA.setActive(false,offonline?3:0);
    ni_idMemoryFPGA.setActive(false,offonline?3:0);
    ni_idClockType.setActive(false,offonline?3:0);
    ni_idClockRate.setActive(false,offonline?3:0);
    for (int i=0; i<ni_idConfig.length; i++)
    {
      ni_idConfig[i].setActive(false,offonline?3:0);
    }

    // Loops to 3 to match the three per-array slots. Null slots are skipped.
    for (int i=0; i<3; i++)
    {
      if (ni_gain[i] != null) ni_gain[i].setActive(offonline,0);
      if (ni_offset[i] != null) ni_offset[i].setActive(offonline,0);
      if (ni_exposure[i] != null) ni_exposure[i].setActive(offonline,0);
    }

    if (ni_gaingang != null) ni_gaingang.setActive(offonline,0);
    if (ni_offsetgang != null) ni_offsetgang.setActive(offonline,0);
    if (ni_exposuregang != null) ni_exposuregang.setActive(offonline,0);

    lst_resolution.setActive(offonline,0);
    lst_triggerMode.setActive(offonline,0);
    // Source and polarity are editable only when the mode is not video (118). This matches
    // camUploadState, where the video mode adds no bits.
    lst_triggerSource.setActive(offonline && cstate.triggerMode != 118,0);
    lst_triggerPolarity.setActive(offonline && cstate.triggerMode != 118,0);

    for (int i=0; i<lst_digitalGain.length; i++)
    {
      lst_digitalGain[i].setActive(offonline,0);  
    }

    for (int i=0; i<lst_portSelect.length; i++)
    {
      lst_portSelect[i].setActive(offonline,0);
    }

    // The superclass is called last, so it sees the enable decisions already made here.
    super.setMuiDisable(cstate);
  }

 //===============================================================================
  protected void getMuiInput(CameraState talkstate, Object trigger) 
 //===============================================================================
  {
    // Widget-to-state direction: each input's bound variable is copied into cstate. Gain and
    // exposure use double variables and offset uses an int variable, matching the state field
    // types.
    DuncanTechClass1State cstate = (DuncanTechClass1State)talkstate;

    for (int i=0; i<3; i++)
    {
      if (ni_gain[i] != null) cstate.gain[i] = ((RefDbl)ni_gain[i].getTheVar()).get();
      if (ni_offset[i] != null) cstate.offset[i] = ((RefInt)ni_offset[i].getTheVar()).get();
      if (ni_exposure[i] != null) cstate.exposure[i] = ((RefDbl)ni_exposure[i].getTheVar()).get();
    }

    if (ni_gaingang != null) cstate.gaingang = ((RefDbl)ni_gaingang.getTheVar()).get();
    if (ni_offsetgang != null) cstate.offsetgang = ((RefInt)ni_offsetgang.getTheVar()).get();
    if (ni_exposuregang != null) cstate.exposuregang = ((RefDbl)ni_exposuregang.getTheVar()).get();

    // A list variable holds the selected item's value, such as 10 for "10 bits", so it can be
    // stored directly.
    cstate.resolution = lst_resolution.getTheVar().get();

    cstate.triggerMode = lst_triggerMode.getTheVar().get();
    cstate.triggerSource = lst_triggerSource.getTheVar().get();
    cstate.triggerPolarity = lst_triggerPolarity.getTheVar().get();

    for (int i=0; i<lst_digitalGain.length; i++)
    {
      cstate.digitalGain[i] = lst_digitalGain[i].getTheVar().get();
    }

    for (int i=0; i<lst_portSelect.length; i++)
    {
      cstate.portSelect[i] = lst_portSelect[i].getTheVar().get();
    }

    // The superclass receives cstate after all camera-specific fields are filled.
    super.getMuiInput(cstate,trigger);
  }

 //===============================================================================
  protected void setMuiInput(CameraState inpstate) 
 //===============================================================================
  {
    // State-to-widget direction, the reverse of getMuiInput. It also refreshes the read-only
    // identification inputs, which getMuiInput never reads.
    DuncanTechClass1State cstate = (DuncanTechClass1State)inpstate;
    ni_idFirmware.updateVar(cstate.idFirmware);
    ni_idTimingFPGA.updateVar(cstate.idTimingFPGA);
    ni_idSignalFPGA.updateVar(cstate.idSignalFPGA);
    ni_idVideoFPGA.updateVar(cstate.idVideoFPGA);
    ni_idMemoryFPGA.updateVar(cstate.idMemoryFPGA);
    ni_idClockType.updateVar(cstate.idClockType);
    ni_idClockRate.updateVar(cstate.idClockRate);
    for (int i=0; i<ni_idConfig.length; i++)
    {
      ni_idConfig[i].updateVar(cstate.idConfig[i]);
    }

    for (int i=0; i<3; i++)
    {
      if (ni_gain[i] != null) ni_gain[i].updateVar(cstate.gain[i]);
      if (ni_offset[i] != null) ni_offset[i].updateVar(cstate.offset[i]);
      if (ni_exposure[i] != null) ni_exposure[i].updateVar(cstate.exposure[i]);
    }

    if (ni_gaingang != null) ni_gaingang.updateVar(cstate.gaingang);
    if (ni_offsetgang != null) ni_offsetgang.updateVar(cstate.offsetgang);
    if (ni_exposuregang != null) ni_exposuregang.updateVar(cstate.exposuregang);

    // Lists are updated with item values; the value decides which entry is shown.
    lst_resolution.updateVar(cstate.resolution);

    lst_triggerMode.updateVar(cstate.triggerMode);
    lst_triggerSource.updateVar(cstate.triggerSource);
    lst_triggerPolarity.updateVar(cstate.triggerPolarity);

    for (int i=0; i<lst_digitalGain.length; i++)
    {
      lst_digitalGain[i].updateVar(cstate.digitalGain[i]);
    }

    for (int i=0; i<lst_portSelect.length; i++)
    {
      lst_portSelect[i].updateVar(cstate.portSelect[i]);
    }

    // Called after this class has updated its own widgets.
    super.setMuiInput(cstate);
  }

 //===============================================================================
  protected void setStateConstraints(Object trigger, CameraState inpstate) 
 //===============================================================================
  {
    DuncanTechClass1State cstate = (DuncanTechClass1State)inpstate;

    // When a gang control itself changed, the call passes true. When a member changed, or on a
    // full check with a null trigger, it passes false. The gang branch is tested before the member
    // branch. A camera without gang inputs skips both.
    if (trigger == ni_gaingang && ni_gaingang != null)
    {
      // The true flag marks the call where the gang value itself changed. The gang input's
      // constraint range bounds the result.
      MoiConstraintDbl mc = (MoiConstraintDbl)ni_gaingang.getConstraints();
      cstate.gaingang = DoubleX.setGangValuesAsMin(cstate.gaingang,
                                                       cstate.gain,
                                                       mc.getMinValue(),mc.getMaxValue(),true);
    }

    // The null check before the trigger tests matters: with no gang input and a null trigger,
    // trigger == ni_gaingang alone would be true. A change to ni_gaingang itself reaches only the
    // first branch, because this branch needs a member or null trigger.
    if (ni_gaingang != null &&
        (trigger == ni_gain[0] || 
        trigger == ni_gain[1] || 
        trigger == ni_gain[2] || 
        trigger == null))
    {
      MoiConstraintDbl mc = (MoiConstraintDbl)ni_gaingang.getConstraints();
      cstate.gaingang = DoubleX.setGangValuesAsMin(cstate.gaingang,
                                                       cstate.gain,
                                                       mc.getMinValue(),mc.getMaxValue(),false);
    }

    if (trigger == ni_offsetgang && ni_offsetgang != null)
    {
      // Offset constraints are long-valued and are cast to int for IntX.
      MoiConstraintLong mc = (MoiConstraintLong)ni_offsetgang.getConstraints();
      cstate.offsetgang = IntX.setGangValuesAsMin(cstate.offsetgang,
                                                      cstate.offset,
                                                      (int)mc.getMinValue(),(int)mc.getMaxValue(),true);
    }

    if (ni_offsetgang != null &&
        (trigger == ni_offset[0] || 
        trigger == ni_offset[1] || 
        trigger == ni_offset[2] || 
        trigger == null))
    {
      MoiConstraintLong mc = (MoiConstraintLong)ni_offsetgang.getConstraints();
      cstate.offsetgang = IntX.setGangValuesAsMin(cstate.offsetgang,
                                                      cstate.offset,
                                                      (int)mc.getMinValue(),(int)mc.getMaxValue(),false);
    }

    if (trigger == ni_exposuregang && ni_exposuregang != null)
    {
      MoiConstraintDbl mc = (MoiConstraintDbl)ni_exposuregang.getConstraints();
      cstate.exposuregang = DoubleX.setGangValuesAsMin(cstate.exposuregang,
                                                         cstate.exposure,
                                                         mc.getMinValue(),mc.getMaxValue(),true);
    }

    if (ni_exposuregang != null &&
        (trigger == ni_exposure[0] || 
        trigger == ni_exposure[1] || 
        trigger == ni_exposure[2] || 
        trigger == null))
    {
      MoiConstraintDbl mc = (MoiConstraintDbl)ni_exposuregang.getConstraints();
      cstate.exposuregang = DoubleX.setGangValuesAsMin(cstate.exposuregang,
                                                           cstate.exposure,
                                                           mc.getMinValue(),mc.getMaxValue(),false);
    }

    // The superclass applies its own constraints after the gang values have been settled.
    super.setStateConstraints(trigger,cstate);
  }

 //===============================================================================
  protected void camReset(boolean hard) throws SerialControlException
 //===============================================================================
  {
    // Adds nothing to the inherited reset; it is kept as a point to extend.
    super.camReset(hard);
  }

 //===============================================================================
  protected int camUploadState(OutputStream tmpOutputStream, CameraState newstate, CameraState prevstate) throws SerialControlException
 //===============================================================================
  {
    // Both states are cast to this camera's type; prevstate may be null, as the group checks below
    // show.
    DuncanTechClass1State cstate = (DuncanTechClass1State)newstate;
    DuncanTechClass1State pstate = (DuncanTechClass1State)prevstate;

    // Each group is sent only when it differs from prevstate. A null prevstate sends every group.
    if (pstate == null || 
        cstate.offsetgang != pstate.offsetgang ||
        cstate.offset[0] != pstate.offset[0] || 
        cstate.offset[1] != pstate.offset[1] || 
        cstate.offset[2] != pstate.offset[2])
    {
      // Command 0x04 is sent once per array, with sub-addresses 1 to 3 and one data byte, so only
      // the low 8 bits of each offset reach the camera.
      xmt(tmpOutputStream,0x04,1,cstate.offset[0],1);
      xmt(tmpOutputStream,0x04,2,cstate.offset[1],1);
      xmt(tmpOutputStream,0x04,3,cstate.offset[2],1);
    }

    if (pstate == null || 
        cstate.triggerMode != pstate.triggerMode ||
        cstate.triggerSource != pstate.triggerSource ||
        cstate.triggerPolarity != pstate.triggerPolarity)
    {
      // Word layout: bits 0 and 1 hold the mode, bit 2 the source, bit 3 the polarity. Example:
      // mode 'v', source 'f', polarity 'p' gives 0x00|0x04|0x08 = 0x0C. A value that matches no
      // case adds no bits.
      int data = 0x00;
      switch (cstate.triggerMode)
      {
        case 118:  data |= 0x00; break;    //... 'v'   video ...
        case 101:  data |= 0x01; break;    //... 'e' ...
        case 108:  data |= 0x02; break;    //... 'l' ...
        case 112:  data |= 0x03; break;    //... 'p' ...
      }
      switch (cstate.triggerSource)
      {
        case 98:   data |= 0x00; break;    //... 'b'   Camera BNC ...
        case 102:  data |= 0x04; break;    //... 'f'   Frame Grabber ...
      }
      switch (cstate.triggerPolarity)
      {
        case 110:  data |= 0x00; break;    //... 'n'   negative ...
        case 112:  data |= 0x08; break;    //... 'p'   positive ...
      }
      // A sub-address of -1 means none is sent; the two data bytes go out low byte first, 0x0C
      // then 0x00.
      xmt(tmpOutputStream,0x16,-1,data,2);
    }

    if (pstate == null || 
        cstate.digitalGain[0] != pstate.digitalGain[0] ||
        cstate.digitalGain[1] != pstate.digitalGain[1] ||
        cstate.digitalGain[2] != pstate.digitalGain[2] ||
        cstate.resolution != pstate.resolution ||
        cstate.portSelect[0] != pstate.portSelect[0] ||
        cstate.portSelect[1] != pstate.portSelect[1] ||
        cstate.portSelect[2] != pstate.portSelect[2] ||
        cstate.portSelect[3] != pstate.portSelect[3])
    {
      // Word layout: port fields at bits 0, 3, 8 and 11, bit 15 for 10-bit resolution, and gain
      // fields at bits 16, 18 and 20. Example: ports 1, 'r', 'm', 0, resolution 10 and gains 1, 2,
      // 4 give 0x18 + 0x600 + 0x3800 + 0x8000 + 0x40000 + 0x200000 = 0x24BE18.
      int data = 0;
      if (cstate.resolution == 10) data |= 0x8000;
      for (int po=0; po<4; po++)
      {
        int s = 0;
        // A value that matches no case leaves s at 0, which is the code for Array 1.
        switch (cstate.portSelect[po])
        {
          case 0:    s = 0x07; break;     //... Off ...
          case 1:    s = 0x00; break;     //... Array 1 ...
          case 2:    s = 0x01; break;     //... Array 2 ...
          case 3:    s = 0x02; break;     //... Array 3 ...
          case 114:  s = 0x03; break;     //... 'r'   Proc. Red ...
          case 103:  s = 0x04; break;     //... 'g'   Proc. Green ...
          case 98:   s = 0x05; break;     //... 'b'   Proc. Blue ...
          case 109:  s = 0x06; break;     //... 'm'   Monochrome  ...
        }
        // The gap between bit 5 and bit 8 means the fields are not evenly spaced, so the shift is
        // picked per port rather than computed.
        switch (po)
        {
          case 0:   s <<= 0; break;
          case 1:   s <<= 3; break;
          case 2:   s <<= 8; break;
          case 3:   s <<= 11; break;
        }
        data |= s;
      }

      for (int ar=0; ar<3; ar++)
      {
        int s = 0;
        // Multipliers 1, 2 and 4 map to codes 0, 1 and 2. An unknown value leaves 0, which is the
        // code for ×1.
        switch (cstate.digitalGain[ar])
        {
          case 1:   s = 0x00; break;
          case 2:   s = 0x01; break;
          case 4:   s = 0x02; break;
        }
        s <<= 16+ar*2;
        data |= s;
      }

      // Three data bytes carry the 24-bit word, low byte first; camDownloadState reads the same
      // layout back with command 0x1b.
      xmt(tmpOutputStream,0x1a,-1,data,3);
    }

    if (pstate == null || 
        cstate.gaingang != pstate.gaingang ||
        cstate.gain[0] != pstate.gain[0] || 
        cstate.gain[1] != pstate.gain[1] || 
        cstate.gain[2] != pstate.gain[2])
    {
      // Each gain is mapped back to a raw count with gainInterpolation1, over the same ranges
      // gainInterpolation uses, then rounded and sent as two bytes.
      xmt(tmpOutputStream,0x02,1,IntX.round(gainInterpolation1(cstate.gain[0])),2);
      xmt(tmpOutputStream,0x02,2,IntX.round(gainInterpolation1(cstate.gain[1])),2);
      xmt(tmpOutputStream,0x02,3,IntX.round(gainInterpolation1(cstate.gain[2])),2);
    }

    if (pstate == null || 
        cstate.exposuregang != pstate.exposuregang ||
        cstate.exposure[0] != pstate.exposure[0] || 
        cstate.exposure[1] != pstate.exposure[1] || 
        cstate.exposure[2] != pstate.exposure[2])
    {
      // Seconds become raw counts by dividing by expUnit. Example: 2.5 / 0.125 = 20 counts, sent
      // as 0x14 0x00.
      xmt(tmpOutputStream,0x14,1,IntX.round(cstate.exposure[0]/expUnit(cstate)),2);
      xmt(tmpOutputStream,0x14,2,IntX.round(cstate.exposure[1]/expUnit(cstate)),2);
      xmt(tmpOutputStream,0x14,3,IntX.round(cstate.exposure[2]/expUnit(cstate)),2);
    }

    // The superclass gets the same streams and states, and its result is returned.
    return super.camUploadState(tmpOutputStream,cstate,pstate);
  }

 //===============================================================================
  protected void xmt(OutputStream os, int cmd, int sub, int lng, int snd) 
                                                            throws SerialControlException
 //===============================================================================
  {
    // Total attempts are state.retries + 1, but a retry happens only when os is null. With a
    // stream given, the first failure goes straight to the code check below.
    int retry = state.retries;
    while (true) 
    {
      try
      {
        xmt1(os,cmd,sub,lng,snd);
        break;
      }
      catch (SerialControlException e)
      {
        if (os == null && retry > 0) 
        {
          retry--;
        }
        else if (e.code <= -0xf) 
        {
          throw e;
        }
        else
        {
          MuiSystem.theErrorLog.post(this,e);
          break;
        }
      }
    }
  }

 //===============================================================================
  protected void xmt1(OutputStream os, int cmd, int sub, int lng, int snd) 
                                                            throws SerialControlException
 //===============================================================================
  {
    // Size: 4 header bytes, 1 sub-address byte if sub >= 0, snd data bytes, 1 checksum byte.
    // Example: cmd 0x04, sub 1, snd 1 gives 7 bytes.
    byte bfr[] = new byte[4+((sub >= 0) ? 1 : 0)+snd+1];
    int job = 0;
    bfr[job++] = (byte)STX;
    // The length byte counts the command, sub-address and data bytes; for the example above it is
    // 3.
    bfr[job++] = (byte)(1+((sub >= 0) ? 1 : 0)+snd);
    bfr[job++] = 0;
    bfr[job++] = (byte)cmd;
    if (sub >= 0) bfr[job++] = (byte)sub;
    for (int i=0; i<snd; i++)
    {
      // The value is sent little-endian, with bits beyond snd bytes dropped. Example: 0x0C with
      // snd 2 goes out as 0x0C, 0x00.
      bfr[job++] = (byte)lng;
      lng >>= 8;
    }

    //... checksum: two's complement of the sum of command, sub-address and data bytes ...
    for (int i=3; i<bfr.length-1; i++) bfr[bfr.length-1] += bfr[i];
    // The sum wraps within a byte before negation. Example: 0x04 + 0x01 + 0x20 = 0x25, and its
    // negation is 0xDB.
    bfr[bfr.length-1] = (byte)(~bfr[bfr.length-1]+1);

    // Pending input is polled and discarded before sending, so the reply examined below belongs to
    // this command.
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();
    rs232.xmt(bfr);
    logXmt(bfr);

    // The poll loop waits up to state.timeout milliseconds for 6 bytes, the size of an
    // acknowledgement frame. It sleeps 10 ms during the first 100 ms and 25 ms after that, and
    // tickles the status panel to show activity.
    long ticked = System.currentTimeMillis();
    while (ticked+state.timeout > System.currentTimeMillis()) 
    {
      rs232.rcvPollAndQueue();
      rs232.rcvMergeElements();
      if (rs232.rcvHasData() >= 5+1) break;
      rs232.sleep((System.currentTimeMillis()-ticked < 100) ? 10 : 25);
      if (pan_status != null) pan_status.tickle();
    }

    // One more merge after the loop, so fragments that arrived on the final pass are joined before
    // the checks.
    rs232.rcvMergeElements();

    if (rs232.rcvQueueSize() == 0x00)
    {
      throw new SerialControlException(
                     -20,
                     errorMessage(SerialControlException.mesgNoResponse,Integer.toString(cmd,0x10)));
    }

    // An acknowledgement must be STX, length 2, zero, the command echo, a status byte and a
    // checksum. Only the first queued element is examined.
    byte[] bfr1 = rs232.rcvQueueElementAt(0);
    logRcv(bfr1);
    if (bfr1.length < 5+1 || bfr1[0] != STX || bfr1[1] != 2 || bfr1[2] != 0 || bfr1[3] != cmd)
    {
      throw new SerialControlException(
                     -15,
                     errorMessage(SerialControlException.mesgBadResponse,Integer.toString(cmd,0x10),bfr1));
    }

    // The status sits in the second-to-last byte. Its value picks the error code, and the code
    // decides whether xmt rethrows or only logs.
    switch (bfr1[bfr1.length-2])
    {
      case 0:    break;    //... ACK ...
      case 1:    throw new SerialControlException(
                         -8,
                         errorMessage(SerialControlException.mesgNackBadUse,Integer.toString(cmd,0x10),bfr1));
      case 2:    throw new SerialControlException(
                         -10,
                         errorMessage(SerialControlException.mesgNackFraming,Integer.toString(cmd,0x10),bfr1));
      case 3:    throw new SerialControlException(
                         -9,
                          errorMessage(SerialControlException.mesgNackBadCmnd,Integer.toString(cmd,0x10),bfr1));
      default:   throw new SerialControlException(
                         -15,
                         errorMessage(SerialControlException.mesgBadResponse,Integer.toString(cmd,0x10),bfr1));
    }
  }

 //===============================================================================
  protected void camDownloadID(CameraState talkstate) throws SerialControlException
 //===============================================================================
  {
    DuncanTechClass1State cstate = (DuncanTechClass1State)talkstate;
    // Every identification field is zeroed first, so a query that fails with a logged NACK leaves
    // zeros rather than the values from an earlier camera.
    cstate.idFirmware = 0;
    cstate.idTimingFPGA = 0;
    cstate.idSignalFPGA = 0;
    cstate.idVideoFPGA = 0;
    cstate.idMemoryFPGA = 0;
    cstate.idConfig[0] = 0;
    cstate.idConfig[1] = 0;
    cstate.idConfig[2] = 0;
    cstate.idConfig[3] = 0;
    cstate.idConfig[4] = 0;
    cstate.idClockType = 0;
    try
    {
      // Command 0x1e returns 15 data bytes at offsets 4 to 18. Each version is 16 bits, low byte
      // first. Example: bytes 0x10 and 0x02 give 0x0210 = 528.
      byte[] iddata = query(0x1e,-1,15);
      cstate.idFirmware = (iddata[5] << 8) | (iddata[4] & 0xff);
      cstate.idTimingFPGA = (iddata[7] << 8) | (iddata[6] & 0xff);
      cstate.idSignalFPGA = (iddata[9] << 8) | (iddata[8] & 0xff);
      cstate.idVideoFPGA = (iddata[11] << 8) | (iddata[10] & 0xff);
      cstate.idMemoryFPGA = (iddata[13] << 8) | (iddata[12] & 0xff);
      // Configuration bytes are masked to 0..255.
      cstate.idConfig[0] = (iddata[14] & 0xff);
      cstate.idConfig[1] = (iddata[15] & 0xff);
      cstate.idConfig[2] = (iddata[16] & 0xff);
      cstate.idConfig[3] = (iddata[17] & 0xff);
      cstate.idConfig[4] = (iddata[18] & 0xff);
      // The clock type is one byte at offset 4 of the command 0x0b reply.
      byte[] clockdata = query(0x0b,-1,1);
      cstate.idClockType = (clockdata[4] & 0xff);
    }
    catch (SerialControlException e)
    {
      // As in xmt, codes of -15 and below propagate, while NACKs are logged and leave the
      // remaining fields at zero.
      if (e.code <= -0xf) 
      {
        throw e;
      }
      else
      {
        MuiSystem.theErrorLog.post(this,e);
      }
    }
    super.camDownloadID(cstate);
  }

 //===============================================================================
  protected void camDownloadState(CameraState talkstate) throws SerialControlException
 //===============================================================================
  {
    // Unlike camDownloadID, nothing is caught here, so a query that still fails after its retries
    // aborts the whole download.
    DuncanTechClass1State cstate = (DuncanTechClass1State)talkstate;

    // Command 0x03 with sub-addresses 1 to 3 returns the raw gain in bytes 5 and 6, low byte
    // first. Raw 0 maps to -4.0 and raw 384 to 32.096.
    byte gain[] = query(0x03,1,3);
    cstate.gain[0] = gainInterpolation((gain[6] << 8) | (gain[5] & 0xff));

    gain = query(0x03,2,3);
    cstate.gain[1] = gainInterpolation((gain[6] << 8) | (gain[5] & 0xff));

    gain = query(0x03,3,3);
    cstate.gain[2] = gainInterpolation((gain[6] << 8) | (gain[5] & 0xff));

    // The gang value is recomputed with false, just as when a member input changes, so it agrees
    // with the three gains just read.
    if (ni_gaingang != null)
    {
      MoiConstraintDbl mc = (MoiConstraintDbl)ni_gaingang.getConstraints();
      cstate.gaingang = DoubleX.setGangValuesAsMin(cstate.gaingang,
                                                  cstate.gain,
                                                  mc.getMinValue(),mc.getMaxValue(),false);
    }

    // Command 0x05 reports two data bytes, but only byte 5 is used, masked to 0..255; this matches
    // the single byte that camUploadState sends.
    byte off[] = query(0x05,1,2);
    cstate.offset[0] = ((off[5] & 0xff));

    off = query(0x05,2,2);
    cstate.offset[1] = ((off[5] & 0xff));

    off = query(0x05,3,2);
    cstate.offset[2] = ((off[5] & 0xff));

    if (ni_offsetgang != null)
    {
      MoiConstraintLong mc1 = (MoiConstraintLong)ni_offsetgang.getConstraints();
      cstate.offsetgang = IntX.setGangValuesAsMin(cstate.offsetgang,
                                                  cstate.offset,
                                                  (int)mc1.getMinValue(),(int)mc1.getMaxValue(),false);
    }

    byte exp[] = query(0x15,1,3);
    // Raw counts times expUnit give the exposure. Example: raw 20 gives 2.5.
    cstate.exposure[0] = expUnit(cstate)*((exp[6] << 8) | (exp[5] & 0xff));

    exp = query(0x15,2,3);
    cstate.exposure[1] = expUnit(cstate)*((exp[6] << 8) | (exp[5] & 0xff));

    exp = query(0x15,3,3);
    cstate.exposure[2] = expUnit(cstate)*((exp[6] << 8) | (exp[5] & 0xff));

    if (ni_exposuregang != null)
    {
      MoiConstraintDbl mc2 = (MoiConstraintDbl)ni_exposuregang.getConstraints();
      cstate.exposuregang = DoubleX.setGangValuesAsMin(cstate.exposuregang,
                                                      cstate.exposure,
                                                      mc2.getMinValue(),mc2.getMaxValue(),false);
    }

    byte trig[] = query(0x17,3,2);
    // Byte 4 echoes the sub-address and byte 5 holds the trigger bits. Bits 0 and 1 give the
    // trigger mode, bit 2 the source (set means frame grabber) and bit 3 the polarity (set means
    // positive). This is the same layout camUploadState writes.
    int trv = (trig[5] & 0xff);
    // The reverse of the mode switch in camUploadState. Every 2-bit value has a case, so the mode
    // is always set.
    switch (trv & 0x03)
    {
      case 0x00:  cstate.triggerMode = 118; break;    //... 'v'   video ...
      case 0x01:  cstate.triggerMode = 101; break;    //... 'e' ...
      case 0x02:  cstate.triggerMode = 108; break;    //... 'l' ...
      case 0x03:  cstate.triggerMode = 112; break;    //... 'p' ...
    }
    cstate.triggerSource = (trv & 0x04) != 0 ? 102 : 98;    //... 'f'  Frame Grabber; 'b'   Camera BNC ...
    cstate.triggerPolarity = (trv & 0x08) != 0 ? 112 : 110;    //... 'p'  positive; 'n'  negative ...

    // Command 0x1b returns three bytes at offsets 4 to 6; they are assembled low byte first into
    // the same 24-bit layout sent with command 0x1a.
    byte dagain[] = query(0x1b,-1,3);
    int dg = ((dagain[6] & 0xff) << 16) | ((dagain[5] & 0xff) << 8) | (dagain[4] & 0xff);
    cstate.resolution = (dg & 0x8000) != 0 ? 10 : 8;

    for (int po=0; po<4; po++)
    {
      // Port p's field is moved down to bits 0 to 2 using the same shifts as the upload.
      int p = dg;
      switch (po)
      {
        case 0:   p >>= 0; break;
        case 1:   p >>= 3; break;
        case 2:   p >>= 8; break;
        case 3:   p >>= 11; break;
      }
      // All eight 3-bit codes have a case, so every port gets a list value; code 7 becomes 0
      // (off).
      switch (p & 0x07)
      {
        case 0:   cstate.portSelect[po] = 1; break;    //... Array 1 ...
        case 1:   cstate.portSelect[po] = 2; break;    //... Array 2 ...
        case 2:   cstate.portSelect[po] = 3; break;    //... Array 3 ...
        case 3:   cstate.portSelect[po] = 114; break;    //... 'r'   Proc. Red ...
        case 4:   cstate.portSelect[po] = 103; break;    //... 'g'   Proc. Green ...
        case 5:   cstate.portSelect[po] = 98; break;    //... 'b'   Proc. Blue ...
        case 6:   cstate.portSelect[po] = 109; break;    //... 'm'   Monochrome  ...
        case 7:   cstate.portSelect[po] = 0; break;    //... Off ...
      }
    }

    for (int ga=0; ga<3; ga++)
    {
      // Codes 0 to 2 map to ×1, ×2 and ×4. Code 3 matches no case and leaves the previous
      // multiplier unchanged.
      switch ((dg >> (16+ga*2)) & 0x03)
      {
        case 0:   cstate.digitalGain[ga] = 1; break;
        case 1:   cstate.digitalGain[ga] = 2; break;
        case 2:   cstate.digitalGain[ga] = 4; break;
      }
    }

    // The superclass finishes the download once all camera-specific fields are set.
    super.camDownloadState(cstate);
  }

 //===============================================================================
  protected byte[] query(int cmd, int sub, int snd) throws SerialControlException
 //===============================================================================
  {
    // Any failure is retried up to state.retries more times. After that the last exception is
    // rethrown; unlike xmt, nothing is logged here.
    int retry = state.retries;
    while (true) 
    {
      try
      {
        return query1(cmd,sub,snd);
      }
      catch (SerialControlException e)
      {
        if (retry > 0) 
        {
          retry--;
        }
        else
        {
          throw e;
        }
      }
    }
  }

 //===============================================================================
  protected byte[] query1(int cmd, int sub, int rcv) throws SerialControlException
 //===============================================================================
  {
    // Size: STX, length, zero, command, an optional sub-address, and a checksum. Example: cmd
    // 0x03, sub 2 gives 02 02 00 03 02 FB, since 0x03 + 0x02 = 0x05 and its negation is 0xFB.
    byte bfr[] = new byte[3+((sub >=0) ? 1 : 0)+1+1];
    int job = 0;
    bfr[job++] = (byte)STX;
    bfr[job++] = (byte)(1+((sub >=0) ? 1 : 0));
    bfr[job++] = 0;
    bfr[job++] = (byte)cmd;
    if (sub >= 0) bfr[job++] = (byte)sub;

    //... checksum: two's complement of the sum of command and sub-address bytes ...
    for (int i=3; i<bfr.length-1; i++) bfr[bfr.length-1] += bfr[i];
    bfr[bfr.length-1] = (byte)(~bfr[bfr.length-1]+1);

    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();
    rs232.xmt(bfr);
    logXmt(bfr);

    long ticked = System.currentTimeMillis();
    while (ticked+state.timeout > System.currentTimeMillis()) 
    {
      rs232.rcvPollAndQueue();
      rs232.rcvMergeElements();
      // A full reply is 4 header bytes, rcv data bytes, a status byte and a checksum, which is 6 +
      // rcv bytes.
      if (rs232.rcvHasData() >= 6+rcv) break;
      rs232.sleep((System.currentTimeMillis()-ticked < 100) ? 10 : 25);
      if (pan_status != null) pan_status.tickle();
    }

    rs232.rcvMergeElements();

    if (rs232.rcvQueueSize() == 0x00)
    {
      throw new SerialControlException(
                     -20,
                     errorMessage(SerialControlException.mesgNoResponse,Integer.toString(cmd,0x10)));
    }

    byte[] bfr1 = rs232.rcvQueueElementAt(0);
    logRcv(bfr1);
    // The length byte must be 2 + rcv, counting the command echo, the data and the status.
    if (bfr1.length < 6+rcv || bfr1[0] != STX || bfr1[1] != 2+rcv || bfr1[2] != 0 || bfr1[3] != cmd)
    {
      throw new SerialControlException(
                     -15,
                     errorMessage(SerialControlException.mesgBadResponse,Integer.toString(cmd,0x10),bfr1));
    }

    switch (bfr1[bfr1.length-2])
    {
      case 0:    break;    //... ACK ...
      case 1:    throw new SerialControlException(
                         -8,
                         errorMessage(SerialControlException.mesgNackBadUse,Integer.toString(cmd,0x10),bfr1));
      case 2:    throw new SerialControlException(
                         -10,
                         errorMessage(SerialControlException.mesgNackFraming,Integer.toString(cmd,0x10),bfr1));
      case 3:    throw new SerialControlException(
                         -9,
                          errorMessage(SerialControlException.mesgNackBadCmnd,Integer.toString(cmd,0x10),bfr1));
      default:   throw new SerialControlException(
                         -15,
                         errorMessage(SerialControlException.mesgBadResponse,Integer.toString(cmd,0x10),bfr1));
    }

    // The whole frame is returned, so callers index data from offset 4; for sub-addressed queries,
    // offset 4 holds the echo and values start at offset 5.
    return bfr1;
  }

 //===============================================================================
  protected double expUnit(DuncanTechClass1State cstate) 
 //===============================================================================
  {
    // One raw exposure count is 0.125. The method is protected, so a subclass can change the unit,
    // and both directions of exposure conversion follow it.
    return (0x01/8.0);
  }

 //===============================================================================
  protected double gainMin() { return -4.0; }
 //===============================================================================

 //===============================================================================
  protected double gainMax() { return 32.096000000000004; }
 //===============================================================================

 //===============================================================================
  protected double gainInterpolation(double lng) 
 //===============================================================================
  {
    // Maps a raw gain count in 0..384 onto -4.0..32.096 using MathX.
    return MathX.interpolateXtoY(lng,0,384,-4.0,32.096000000000004);
  }

 //===============================================================================
  protected double gainInterpolation1(double lng) 
 //===============================================================================
  {
    // Maps in the reverse direction, from a gain value to a raw count, over the same two ranges as
    // gainInterpolation.
    return MathX.interpolateYtoX(lng,0,384,-4.0,32.096000000000004);
  }

 //===============================================================================
  public void muiAction(Object trigger, Object packet, Object detail)
 //===============================================================================
  {
    // Widget events first refresh the state through the single-argument getMuiInput; every event
    // then goes on to muiAction1.
    if (trigger instanceof MuiInput) getMuiInput(trigger);
    muiAction1(trigger,packet);
  }

 //===============================================================================
  public void muiAction1(Object trigger, Object packet) 
 //===============================================================================
  {
    // Adds nothing to the inherited handling.
    super.muiAction1(trigger,packet);
  }

 //===============================================================================
  public void setState(DuncanTechClass1State newstate)
 //===============================================================================
  {
    // Returns early when nothing differs, so an unchanged state never reaches setCameraState.
    if (state.equals(newstate)) return;

    // newstate is passed as the first argument and the held state as the second; the held state
    // object is then handed to setCameraState.
    newstate.copy(newstate,state);
    super.setCameraState(state);
  }

 //===============================================================================
  public DuncanTechClass1State getState() { return((DuncanTechClass1State)state.clone()); }
 //===============================================================================

} // class DuncanTechClass1Control
