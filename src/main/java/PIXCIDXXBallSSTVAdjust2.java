/*
 * Shows capture-adjust controls for the Ball SSTV camera: lst_mode chooses Stare or Scan and
 * lst_linemode chooses Continuous or Trigger, beside the inherited buffer, resolution, live and
 * preset widgets. Selections flow into adjstate through getMuiInput and out to the video state
 * through widgetsToCameraAndFormat; formatToCameraAndWidgets maps a video state back. adjstate is
 * a per-unit copy loaded from and saved to PIXCIDXXBallSSTVParms.keeper.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXBallSSTVAdjust2 extends XCAPCaptureAdjustPanel
                              implements MuiInputee {

MuiListInput lst_mode, lst_linemode;
PIXCIDXXBallSSTVState adjstate;

MuiCard card;
MuiCard card0;


public
 PIXCIDXXBallSSTVAdjust2(MuiFrame parent, Kpxlib pxlib, VideoImageObj obj, ImageVorkerVideo thrdworker
   , int mccntl, int mccnt0, String tt)
  {
    super(parent,pxlib,obj,thrdworker,true,mccntl);

    // A stored state is reused only if mccntl bit 0 is clear and the unit's slot is non-null;
    // editing the clone leaves the stored copy unchanged.
    if((mccntl & 1) == 0 && PIXCIDXXBallSSTVParms.keeper.adjstate[getUnitID()] != null)
      captadjparms = adjstate =
        (PIXCIDXXBallSSTVState)PIXCIDXXBallSSTVParms.keeper.adjstate[getUnitID()].clone();
    else
      captadjparms = adjstate = new PIXCIDXXBallSSTVState(); 


    MoiFrases frases = new MoiFrases(getClass());


    // The list is seeded from adjstate.videomode, and choosing an item stores 97 or 108 in the
    // list's variable.
    lst_mode = new MuiListInput(this, 			
      new RefIntVar(adjstate.videomode), frases, "Camera Mode"
      , MuiStyle1.intWidth, true, 32);
      lst_mode.addItem(frases, "Stare (Area)", 97);
      lst_mode.addItem(frases, "Scan (Line)", 108);
      lst_mode.fixVar();

    lst_linemode = new MuiListInput(this, 			
      new RefIntVar(adjstate.linemode), frases, "Scan (Line) Mode"
      , MuiStyle1.intWidth, true, 32);
      lst_linemode.addItem(frases, "Continuous", 99);
      lst_linemode.addItem(frases, "Trigger", 116);
      lst_linemode.fixVar();

    // update the format and state
    getMuiInput(null); setMuiDisable(camstate);

    MuiBoxN box_trig = new MuiBoxN(frases, "Mode & Trigger", new GridBagLayout(), 3407872);
    AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST, lst_mode);
    AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST, lst_linemode);

    MuiBoxN box_res = new MuiBoxN(frases, "Resolution", new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall
		  , MuiStyle.getScaledVerticalInsets());

    AwtX.gridBagAdd(box_res,0,-1,1,1,GridBagConstraints.EAST, 
      GridBagConstraints.HORIZONTAL, btn_aoisub);

    // The buffer, resolution and trigger tabs sit inside the Capture box, and the outer card adds
    // the preset panel.
    card0 = new MuiCard(393216);
    card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
    card0.addCard(frases, "Res", "Capt Res", box_res);
    card0.addCard(frases, "Trig", "Capt Trig", box_trig);

    card = new MuiCard(1310720);
    card.addCard(frases, "Capt", 
			new MuiBox1(frases, "Capture", new MuiBorderPanel(null,null,card0,null,box_live)));
    card.addCard(frases, "Preset", pan_saved);

    swingSetLayout(new BorderLayout());
    swingAdd("West", new MuiBox1( (obj == null) ? pxlib.getBoardName()
       : pxlib.modelName(pxlib.getConfModel(obj.getUnitID()),true), card));
    pack();
    setVisible(true);

    // Hooks are installed last, after the window is built and shown.
    super.setHooks();
  }
  
public void 
  dispose()
  { if(adjstate != null) PIXCIDXXBallSSTVParms.keeper.adjstate[getUnitID()] = (PIXCIDXXBallSSTVState)adjstate.clone();
    super.dispose();
  }

public static
  int getAdjustPanelType()
    { return TYPECAMERACUSTOM; }


void 
  getMuiInput(Object src)
  { adjstate.videomode = lst_mode.getTheVar().get();
    adjstate.linemode = lst_linemode.getTheVar().get();
    super.getMuiInput(src);
  }

void 
  setMuiInput()
  { lst_mode.updateVar(adjstate.videomode);
    lst_linemode.updateVar(adjstate.linemode);
    super.setMuiInput();
  }
  
void
  widgetsToCameraAndFormat(CameraState cs, Kpxvidstate vs, Object src)
	{ if(pxlib != null) try
      { Kpxdevinfo di = new Kpxdevinfo();
        di.model = 5;
        // The submodel follows the camera mode: 65025 for Stare (97) and 65026 otherwise. With
        // pxlib null, no device info is applied and only the PRINC step below changes vs.
        if(adjstate.videomode == 97) di.submodel = 65025;
        else di.submodel = 65026;
    		pxlib.initStateCopy(0,0, vs, di, "default", 31232);
      }
      catch (JpxerrnoException e) { ErrLog.post(this,e); }

    // For example, Scan (108) with Continuous (99) sets bit 0x8000, while Scan with Trigger (116),
    // or Stare, clears it.
    if(adjstate.linemode == 99 && adjstate.videomode == 108)
      vs.xcdxxformat.PRINC |= 0x8000;
    else vs.xcdxxformat.PRINC &= ~0x8000;

	super.widgetsToCameraAndFormat(cs,vs, src);
	}

void
  formatToCameraAndWidgets(CameraState cs, Kpxvidstate vs)
  { if(vs.vidformat.is.scanclass == 1) 
			adjstate.videomode = 108;
		else adjstate.videomode = 97;

		if((vs.xcdxxformat.PRINC & 0x8000) != 0)
			adjstate.linemode = 99;
		else adjstate.linemode = 116;
    super.formatToCameraAndWidgets(cs,vs);
  }

void
  cameraToFormatAndWidgets(CameraState cs, Kpxvidstate vs)
	{ super.cameraToFormatAndWidgets(cs,vs); }

void 
  setMuiDisable(CameraState cs, Kpxvidstate vs) 
  {  lst_linemode.setActive(adjstate.videomode == 108,0);
		super.setMuiDisable(cs,vs);
  }

void
  setMuiConstraints(CameraState cs, Kpxvidstate vs)
	{ super.setMuiConstraints(cs,vs); }
 
public void 
  muiAction(Object src, Object arg, Object extra)
  { if(src instanceof MuiInput) getMuiInput(src);
    super.muiAction1(src,arg);
  }
}
