/*
 * Builds the control panel for a serial-attached camera and keeps it in step with a DVC340State.
 * The constructor fixes the serial parameters, creates read-only identity inputs and editable
 * gain, offset and area-of-interest (AOI) inputs, and places them on four tabbed cards. An edit
 * reaches muiAction, which calls getMuiInput to copy widget values into the state;
 * setStateConstraints clamps the AOI, and setMuiInput pushes state values back to the widgets.
 * camDownloadID reads the camera's identity through CamPeer calls that receive this control, and
 * dvcSerialRead and dvcSerialWrite move the peer's bytes over the rs232 channel.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;
import java.io.OutputStream;

/**
 * Uses the superclass for the rs232 channel, the shared state field, the status panel and the
 * port, mode, logging, export, save and load widgets placed on the Port and Info cards.
 */
class DVC340Control extends CameraControlRS232 {
  /**
   * Order matters here: every input must exist before getMuiInput reads it, and card must exist
   * before showAndTell, which may switch cards.
   */
  public DVC340Control(MuiInputee inputee, DVC340State state, SerialControlParms parms,
      String cpt, String cmode, String cmodelist,
      SerialControl serialCtrl, int flags) {

    // Initialize

    super(inputee, state, cpt, parms, 14527,
      "", serialCtrl);

    // These writes change the caller's parms object. They must come before setParms so the port
    // panel shows these values.
    parms.baud=9600;
    parms.bits=8;
    parms.parity=110;
    parms.stopbits=10;
    parms.flow=0;

    // Runs after the writes above, so the port panel is given the fixed values and not whatever
    // the caller passed in.
    pck_rs232parm.setParms(parms);
    // g goes to every widget constructor and every setTip call together with the label or tip
    // text.
    MoiFrases g=new MoiFrases(getClass());
    // Identity fields get the tip c1 plus c1b and settings get c2 plus c1b, joined by two spaces.
    final String c1="Identification, as reported by the camera.",
        c1a="Status, as reported by the camera.",
        c1b="See the DVC camera's manual for more information.",
        c2="Adjustment of the camera's operating mode.";

    // Build read-only inputs

    ni_serialNumber=new MuiNumInput(this,g,
        "Serial Number",null,new RefIntVar(state.serialNumber),
        null,new MoiStrLong(10),null,
        MuiStyle.intWidth,false,3);

    // Like the serial number, this input has no constraint and no increment stepper, and
    // setMuiDisable never makes it editable.
    ni_firmware=new MuiNumInput(this,g,
        "Firmware",null,new RefIntVar(state.firmware),
        null,new MoiStrLong(16),null,
        MuiStyle.intWidth,false,3);

    // CCDType is a string, so it uses a text input bound to a RefStringVar instead of a numeric
    // input.
    txt_CCDType=new MuiTextInput(this,g,
        "CCD Type",new RefStringVar(state.CCDType),
        MuiStyle.intWidth, false, 3);

    ni_version=new MuiNumInput(this,g,
        "Software Version",null,new RefIntVar(state.version),
        null,new MoiStrLong(16),null,
        MuiStyle.intWidth,false,3);

    ni_XDim=new MuiNumInput(this,g,
        "Image Width",null,new RefIntVar(state.XDim),
        null,new MoiStrLong(10),null,
        MuiStyle.intWidth,false,3);

    ni_YDim=new MuiNumInput(this,g,
        "Image Height",null,new RefIntVar(state.YDim),
        null,new MoiStrLong(10),null,
        MuiStyle.intWidth,false,3);

    ni_port=new MuiNumInput(this,g,
        "Port",null,new RefIntVar(state.port),
        null,new MoiStrLong(10),null,
        MuiStyle.intWidth,false,3);

    ni_grayCode=new MuiNumInput(this,g,
        "Gray Code Enabled",null,new RefIntVar(state.grayCode),
        null,new MoiStrLong(10),null,
        MuiStyle.intWidth,false,3);

    ni_serialNumber.setTip(g,c1+"  "+c1b);
    ni_firmware.setTip(g,c1+"  "+c1b);  
    txt_CCDType.setTip(g,c1+"  "+c1b);
    ni_version.setTip(g,c1+"  "+c1b);
    ni_XDim.setTip(g,c1+"  "+c1b);
    ni_YDim.setTip(g,c1+"  "+c1b);
    ni_port.setTip(g,c1+"  "+c1b);
    ni_grayCode.setTip(g,c1+"  "+c1b);

    // Build settings
    
    ni_gain=new MuiNumInput(this,g,
        "Gain",null,
        new RefIntVar(state.gain),
        null,
        new MoiStrLong(10),new MoiIncDecLong(1L),
        MuiStyle.intWidth,
        -1069481952);
    // Gain and offset have a unit stepper but no range constraint, so any integer the input
    // accepts reaches the state.
    ni_gain.setTip(g,c2+"  "+c1b);

    ni_offset=new MuiNumInput(this,g,
        "Offset",null,
        new RefIntVar(state.offset),
        null,
        new MoiStrLong(10),new MoiIncDecLong(1L),
        MuiStyle.intWidth,
        -1069481952);
    ni_offset.setTip(g,c2+"  "+c1b);

    // The upper bound is XDim's value when the constructor runs, passed as a number;
    // setStateConstraints clamps separately against the current XDim.
    ni_aoiLeft=new MuiNumInput(this,g,
        "AOI Left",null,
        new RefIntVar(state.aoiLeft),
        new MoiConstraintLong(0L,(long)state.XDim),
        new MoiStrLong(10),new MoiIncDecLong(1L),
        MuiStyle.intWidth,
        -1069481984);

    // Width and height have a minimum of 1, while left and top may be 0.
    ni_aoiWidth=new MuiNumInput(this,g,
        "AOI Width",null,
        new RefIntVar(state.aoiWidth),
        new MoiConstraintLong(1L,(long)state.XDim),
        new MoiStrLong(10),new MoiIncDecLong(1L),
        MuiStyle.intWidth,
        -1069481984);

    ni_aoiTop=new MuiNumInput(this,g,
        "AOI Top",null,
        new RefIntVar(state.aoiTop),
        new MoiConstraintLong(0L,(long)state.YDim),
        new MoiStrLong(10),new MoiIncDecLong(1L),
        MuiStyle.intWidth,
        -1069481984);

    ni_aoiHeight=new MuiNumInput(this,g,
        "AOI Height",null,
        new RefIntVar(state.aoiHeight),
        new MoiConstraintLong(1L,(long)state.YDim),
        new MoiStrLong(10),new MoiIncDecLong(1L),
        MuiStyle.intWidth,
        -1069481984);

    // on_aoi is bound to state.aoi, which setMuiDisable and setStateConstraints treat as off when
    // zero and on when nonzero.
    on_aoi=new MuiOnInput(this,
        new RefIntVar(state.aoi),-1,1,
        g,"Use AOI",true,true,48);

    ni_aoiLeft.setTip(g,  c2+"  "+c1b);
    ni_aoiTop.setTip(g,    c2+"  "+c1b);
    ni_aoiWidth.setTip(g, c2+"  "+c1b);
    ni_aoiHeight.setTip(g,  c2+"  "+c1b);
    on_aoi.setTip(g,       c2+"  "+c1b);
    // Copies the starting widget values into state with src null, before any panel is built.
    getMuiInput(state,null);  
    
    // Create panels
    
    MuiPanel cmodepan,gainpan,idpan,outpan;

    cmodepan=new MuiPanel(new GridBagLayout());
    // The Port card holds only superclass widgets: port parameters, control mode, logging and
    // command export.
    AwtX.gridBagAdd(cmodepan,0,-1,1,1,GridBagConstraints.EAST,pck_rs232parm);
    AwtX.gridBagAdd(cmodepan,0,-1,1,1,GridBagConstraints.EAST,lst_ctrlmode);
    AwtX.gridBagAdd(cmodepan,0,-1,1,1,GridBagConstraints.EAST,lst_logging,MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(cmodepan,0,-1,1,1,GridBagConstraints.EAST,btn_exportCommands,MuiStyle.getScaledVerticalInsets(25));

    gainpan=new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(gainpan,0,-1,1,1,GridBagConstraints.EAST,ni_gain);
    AwtX.gridBagAdd(gainpan,0,-1,1,1,GridBagConstraints.EAST,ni_offset);

    idpan=new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(idpan,0,-1,2,1,GridBagConstraints.EAST,ni_aoiLeft);
    AwtX.gridBagAdd(idpan,0,-1,2,1,GridBagConstraints.EAST,ni_aoiTop);
    AwtX.gridBagAdd(idpan,0,-1,2,1,GridBagConstraints.EAST,ni_aoiWidth);
    AwtX.gridBagAdd(idpan,0,-1,2,1,GridBagConstraints.EAST,ni_aoiHeight);
    AwtX.gridBagAdd(idpan,0,-1,2,1,GridBagConstraints.EAST,on_aoi);

    outpan=new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(outpan,0,-1,1,1,GridBagConstraints.EAST,ni_serialNumber);
    AwtX.gridBagAdd(outpan,0,-1,1,1,GridBagConstraints.EAST,ni_firmware);
    AwtX.gridBagAdd(outpan,0,-1,1,1,GridBagConstraints.EAST,txt_CCDType);
    AwtX.gridBagAdd(outpan,0,-1,1,1,GridBagConstraints.EAST,ni_version);
    AwtX.gridBagAdd(outpan,0,-1,1,1,GridBagConstraints.EAST,ni_XDim);
    AwtX.gridBagAdd(outpan,0,-1,1,1,GridBagConstraints.EAST,ni_YDim);
    AwtX.gridBagAdd(outpan,0,-1,1,1,GridBagConstraints.EAST,ni_port);
    AwtX.gridBagAdd(outpan,0,-1,1,1,GridBagConstraints.EAST,ni_grayCode);
    // The save and load buttons come from the superclass and may be null, so each is placed only
    // when present.
    if (btn_save!=null) {
      AwtX.gridBagAdd(outpan,0,-1,1,1,GridBagConstraints.EAST,btn_save);
    }
    if (btn_load!=null) {
      AwtX.gridBagAdd(outpan,0,-1,1,1,GridBagConstraints.EAST,btn_load);
    }      

    // Create tabbed cards
    
    card=new MuiCard(589824);
    // Port is added first; harvestCameraSettings skips the first card, and showAndTell checks for
    // the name "Port".
    card.addCard(g,"Port","CamPort",cmodepan,"Communication");
    card.addCard(g,"Gain","CamGain",gainpan,"Gain");
    card.addCard(g,"AOI","CamAOI",idpan,"Area of Interest");
    card.addCard(g,"Info","CamInfo",outpan,"Information");

    // Overall layout

    swingSetLayout(new BorderLayout());
    swingAdd(BorderLayout.NORTH,card);
    // The cards fill the top of the panel and the superclass status panel, wrapped in a MuiBox1,
    // sits at the bottom.
    swingAdd(BorderLayout.SOUTH,
        new MuiBox1(pan_status,3407872));
    // showAndTell runs here unless bit 0x2000 of flags is set.
    if ((flags&NOSHOWANDTELL)==0) showAndTell();
  }

  // Housekeeping etc.

  public void showAndTell() {
    // Refreshes which inputs are editable, opens the port, and then, if the channel is usable and
    // the Port card is showing, moves the user to the Gain card. An IllegalArgumentException
    // raised inside the try is ignored and the current card stays.
    setMuiDisable(state);
    rs232open(true);
    try {
      if (isChannelOpenOrOffline()&&card.getCurrentCardName().equals("Port"))
        card.setCard("Gain");
    } catch (IllegalArgumentException ex) {
    }
  }

  /**
   * The Mui widgets are built in the constructor, so these fields are non-null once it returns.
   */
  MuiCard card;  
  MuiNumInput ni_serialNumber,ni_firmware,ni_version,
      ni_XDim,ni_YDim,ni_port,ni_grayCode,
      ni_gain,ni_offset,
      ni_aoiTop,ni_aoiWidth,ni_aoiLeft,ni_aoiHeight;
  MuiTextInput txt_CCDType;
  MuiOnInput on_aoi;

  /**
   * The loop's only exit is an IllegalArgumentException from getCardComponent; with the four cards
   * added in the constructor, indices 1 to 3 (Gain, AOI, Info) are snapped before index 4 ends the
   * loop.
   */
  protected void harvestCameraSettings(RefString rs, Object[] params) {
    // Harvest settings from every card after the first
    for (int i=1 ; ; ++i) {
      try {
        snapSettings(rs,params,card.getCardComponent(i));
      } catch (IllegalArgumentException ex) {
        break;
      }
    }
  }

  protected void setMuiDisable(CameraState s) {
    DVC340State sta=(DVC340State)s;

    // open is true when the channel is open or offline, and that is when settings
    // are editable. Identity fields are never editable. Only their display mode depends on open.
    boolean open=isChannelOpenOrOffline();
    isChannelOpen();
    ni_serialNumber.setActive(false, open?3:0);
    ni_firmware.setActive(false, open?3:0); 
    txt_CCDType.setActive(false, open?3:0);
    ni_version.setActive(false, open?3:0);
    ni_XDim.setActive(false, open?3:0);
    ni_YDim.setActive(false, open?3:0);
    ni_port.setActive(false, open?3:0);
    ni_grayCode.setActive(false, open?3:0);

    // Gain and offset have no further condition and follow open alone.
    ni_gain.setActive(open,0);
    ni_offset.setActive(open,0);

    // AOI fields are editable only when open holds and aoi is nonzero. The on_aoi switch itself
    // follows open alone.
    ni_aoiTop.setActive(open && sta.aoi!=0,0);
    ni_aoiWidth.setActive(open && sta.aoi!=0,0);
    ni_aoiLeft.setActive(open && sta.aoi!=0,0);
    ni_aoiHeight.setActive (open && sta.aoi!=0,0);
    on_aoi.setActive(open,0);

    // Subclass widgets are set first, then the superclass handles its own controls.
    super.setMuiDisable(sta);
  }

  /**
   * Reads back only the editable inputs; identity values in the state change only through
   * camDownloadID or setState, never from the widgets.
   */
  protected void getMuiInput(CameraState s, Object src) {
    DVC340State st=(DVC340State)s;

    st.gain=((RefInt)ni_gain.getTheVar()).get();
    st.offset=((RefInt)ni_offset.getTheVar()).get();
    st.aoiLeft=((RefInt)ni_aoiLeft.getTheVar()).get();
    st.aoiWidth=((RefInt)ni_aoiWidth.getTheVar()).get();
    st.aoiTop=((RefInt)ni_aoiTop.getTheVar()).get();
    st.aoiHeight=((RefInt)ni_aoiHeight.getTheVar()).get();
    // The on_aoi variable is used without a cast, unlike the numeric inputs, whose variables are
    // cast to RefInt.
    st.aoi=on_aoi.getTheVar().get();
    super.getMuiInput(st,src);
  }

  /**
   * Pushes every field, identity values included, into the widgets, so a fresh camDownloadID
   * becomes visible after this runs.
   */
  protected void setMuiInput(CameraState s) {
    DVC340State st=(DVC340State)s;
    ni_serialNumber.updateVar(st.serialNumber);
    ni_firmware.updateVar(st.firmware);    
    txt_CCDType.updateVar(st.CCDType);
    ni_version.updateVar(st.version);
    ni_XDim.updateVar(st.XDim);
    ni_YDim.updateVar(st.YDim);
    ni_port.updateVar(st.port);
    ni_grayCode.updateVar(st.grayCode);
    ni_gain.updateVar(st.gain);
    ni_offset.updateVar(st.offset);
    ni_aoiTop.updateVar(st.aoiTop);
    ni_aoiWidth.updateVar(st.aoiWidth);
    ni_aoiLeft.updateVar(st.aoiLeft);
    ni_aoiHeight.updateVar(st.aoiHeight);
    on_aoi.updateVar(st.aoi);
    super.setMuiInput(st);
  }

  /**
   * When aoi is nonzero the AOI is forced to the full frame at offset 0. Otherwise each value is
   * first clamped to the frame, then the edited field wins: changing top or left shrinks height or
   * width, changing height or width moves top or left. Example with YDim 480, top 400, height 200:
   * an edit of top sets height to 80, an edit of height sets top to 280.
   */
  protected void setStateConstraints(Object src, CameraState s) {
    DVC340State st=(DVC340State)state;

    if (st.aoi!=0) {
      st.aoiWidth=st.XDim;
      st.aoiHeight=st.YDim;
      st.aoiLeft=0; st.aoiTop=0;

    } else {
      // Lower values of AOI

      st.aoiWidth=Math.min(st.aoiWidth,st.XDim);
      st.aoiHeight=Math.min(st.aoiHeight,st.YDim);
      st.aoiLeft=Math.min(st.aoiLeft,st.XDim);
      st.aoiTop=Math.min(st.aoiTop,st.YDim);

      // Keep AOI within bounds

      if (src==ni_aoiTop&&(st.aoiTop+st.aoiHeight>st.YDim))
        st.aoiHeight=st.YDim-st.aoiTop;
      if (src==ni_aoiHeight&&(st.aoiTop+st.aoiHeight>st.YDim))
        st.aoiTop=st.YDim-st.aoiHeight;
      if (src==ni_aoiLeft&&(st.aoiLeft+st.aoiWidth>st.XDim))
        st.aoiWidth=st.XDim-st.aoiLeft;
      if (src==ni_aoiWidth&&(st.aoiLeft+st.aoiWidth>st.XDim))
        st.aoiLeft=st.XDim-st.aoiWidth;
    }
    super.setStateConstraints(src,s);
  }

  /**
   * Casting a null pres gives a null ps without an exception; each comparison with ps sits behind
   * a pres!=null test. The result is whatever the superclass upload returns.
   */
  protected int camUploadState(OutputStream strm, CameraState s, CameraState pres) throws SerialControlException {
    DVC340State st=(DVC340State)s, ps=(DVC340State)pres;

    if (pres!=null &&
        (st.aoi!=ps.aoi ||
        st.aoiTop!=ps.aoiTop ||
        st.aoiLeft!=ps.aoiLeft ||
        st.aoiWidth!=ps.aoiWidth ||
        st.aoiHeight!=ps.aoiHeight)) {
    }
    if (pres!=null && (st.gain!=ps.gain)) {
    }
    if (pres!=null && (st.offset!=ps.offset)) {
    }
    return(super.camUploadState(strm,st,ps));
  }
  protected void camDownloadID(CameraState s) throws SerialControlException {
    DVC340State st=(DVC340State)s;

    // Clearing first means that if any CamPeer call throws, the fields not yet assigned hold zero
    // or the empty string, not values from an earlier camera.
    st.serialNumber=0;
    st.firmware=0;
    st.CCDType="";
    st.version=0;
    st.XDim=0;
    st.YDim=0;
    st.port=0;
    st.grayCode=0;

    // camera is filled by dvcSC_NewDevice and then passed to every later call; the one-element
    // arrays are output slots the peer writes into.
    long[] camera=new long[4];
    int[] sn=new int[1];
    int[] ccd=new int[1];
    int[] version=new int[1];
    int[] firmware=new int[1];
    int[] port=new int[1];
    int[] grayCode=new int[1];

    // The device must be created and opened before any getter below is called.
    CamPeer.dvcSC_NewDevice(this,camera);
    CamPeer.dvcSC_OpenCamera(this,camera);

    CamPeer.dvcSC_GetSerialNumber(this,camera,sn);
    CamPeer.dvcSC_GetVersion(this,camera,version);
    CamPeer.dvcSC_GetFirmware(this,camera,firmware);
    CamPeer.dvcSC_GetCCDType(this,camera,ccd);
    CamPeer.dvcSC_ReadPort(this,camera,port);
    CamPeer.dvcSC_GetGrayCodeEnabled(this,camera,grayCode);

    st.serialNumber=sn[0];
    st.version=version[0];
    st.firmware=firmware[0];
    st.port=port[0];
    st.grayCode=grayCode[0];
    st.XDim=CamPeer.dvcSC_GetXDim(this,camera);
    st.YDim=CamPeer.dvcSC_GetYDim(this,camera);

    // Known codes map to names, for example 13 gives "CCD_0340M"; an unlisted code such as 42
    // gives "Type 42".
    switch (ccd[0]) {
    case 9:
      st.CCDType="CCD_2000M"; break;
    case 10:
      st.CCDType="CCD_2000C"; break;
    case 11:
      st.CCDType="CCD_4000M"; break;
    case 12:
      st.CCDType="CCD_4000C"; break;
    case 13:
      st.CCDType="CCD_0340M"; break;
    case 14:
      st.CCDType="CCD_0340C"; break;
    case 15:
      st.CCDType="CCD_1500M"; break;
    case 16:
      st.CCDType="CCD_1500C"; break;
    case 0:
      st.CCDType="CCD_UNKNOWN"; break;
    default:
      st.CCDType="Type "+Integer.toString(ccd[0]);
    }
    super.camDownloadID(st);
  }
  // Event handler  

  public void muiAction(Object src, Object arg1, Object arg2) {
    if (src instanceof MuiInput) {
      getMuiInput(src);
    }
    muiAction1(src,arg1);
  }

  /**
   * Does nothing when n already equals the current state; otherwise copies n's fields into this
   * control's own state object, so the caller's object is not kept.
   */
  public void setState(final DVC340State n) {
    if (state.equals(n)) return;
    n.copy(n,state);
    super.setCameraState(state);
  }

  /**
   * Callers get a clone, not the internal state object.
   */
  public DVC340State getState() {
    return ((DVC340State)state.clone());
  }

  /**
   * Holds the unread tail of a queue element that was longer than the last request; the next read
   * takes it before touching the queue.
   */
  private byte[] pushbackbuf=null;

  /**
   * Serial read callback for the camera peer
   *
   */
  public synchronized int dvcSerialRead(byte[] bytesToReadBuffer, int numBytesToRead) {
    // Get the newly available bytes and merge them into the
    // queue of 'frames'
    //
    rs232.rcvPollAndQueue();
    // Merging after polling leaves newly received bytes in the queue before the loop below drains
    // it.
    rs232.rcvMergeElements();

    // Pull bytes off the front of the elements of the queue until we
    // reach the requested length or all subsequent reads will not
    // succeed
    //
    int bytesRead;
    byte[] srcbytes;

    // Example: a request for 5 with queued elements of 3 and 4 bytes copies 3, then 2 of the 4,
    // saves the last 2 in pushbackbuf and returns 5; if the queue empties first, the shorter count
    // is returned.
    for(bytesRead=0;bytesRead<numBytesToRead&&(pushbackbuf!=null||rs232.rcvQueueSize()>0);bytesRead+=srcbytes.length) {
      // Get the first byte array and remove it from the queue
      srcbytes=pushbackbuf;
      pushbackbuf=null;

      // Only bytes taken from the queue are logged, so a pushed-back tail is not logged a second
      // time.
      if (srcbytes==null) {
        srcbytes=rs232.rcvQueueElementAt(0);
        rs232.rcvQueueRemoveElementAt(0);
        logRcv(srcbytes);
      }

      // Extract what we need and put into the return buffer
      System.arraycopy(srcbytes,0,bytesToReadBuffer,bytesRead,Math.min(srcbytes.length,numBytesToRead-bytesRead));

      // Decide if this element has any bytes left over that we
      // need to save and put back onto the queue
      if (srcbytes.length==numBytesToRead-bytesRead) {
        // Just right --- no bytes left over
        return(numBytesToRead);
      } else if (srcbytes.length>numBytesToRead-bytesRead) {
        // We have some bytes left over
        byte[] remainder=new byte[srcbytes.length-(numBytesToRead-bytesRead)];
        System.arraycopy(srcbytes,numBytesToRead-bytesRead,remainder,0,remainder.length);

        // Shove the remainder back on the front of the queue
        //
        pushbackbuf=remainder;
        return(numBytesToRead);
      }
    }
    // This is how we know that we fell short of the goal
    //
    return(bytesRead);
  }

  /**
   * Serial write callback for the camera peer
   *
   */
  public synchronized int dvcSerialWrite(final byte[] bytesToWriteBuffer, final int numBytesToWrite) {
    // When the buffer length matches the count, the buffer is sent as is and its full length is
    // returned.
    if (bytesToWriteBuffer.length==numBytesToWrite) {
      rs232.xmt(bytesToWriteBuffer);
      logXmt(bytesToWriteBuffer);
      return(bytesToWriteBuffer.length);
    }

    // Sizes differ: send a copy of exactly the requested length
    final byte[] tmp=new byte[numBytesToWrite];

    // A longer buffer is cut to numBytesToWrite; a shorter one is padded with zero bytes, since a
    // new Java array starts zeroed. For example, 3 bytes with a count of 5 sends those 3 plus 2
    // zeros.
    System.arraycopy(bytesToWriteBuffer,0,tmp,0,Math.min(tmp.length,bytesToWriteBuffer.length));

    rs232.xmt(tmp);
    logXmt(tmp);
    return(tmp.length);
  }
}
