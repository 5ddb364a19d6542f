/*
 * Builds the Ball SSTV capture-adjust window, adding a camera-mode list (Stare or Scan) and a
 * line-mode list (Continuous or Trigger) to the base panel's buffer, resolution, live and preset
 * controls. getMuiInput copies the lists into adjstate. widgetsToCameraAndFormat turns adjstate
 * into a device submodel and a PRINC bit, and formatToCameraAndWidgets reads them back. adjstate
 * is cloned from the unit's slot in PIXCIDXXBallSSTVParms.keeper and cloned back on dispose.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXBallSSTVAdjust extends XCAPCaptureAdjustPanel
                              implements MuiInputee {
final PIXCIDXXBallSSTVParms keeper = PIXCIDXXBallSSTVParms.keeper;

MuiListInput lst_videomode, lst_linemode;
PIXCIDXXBallSSTVState adjstate;

MuiCard card;
MuiCard card0;
MuiBoxN box_trig;

public
 PIXCIDXXBallSSTVAdjust(MuiFrame parent, Kpxlib pxlib, VideoImageObj obj, ImageVorkerVideo thrdworker
   , int mccntl, int mccnt0, String tt)
  {
    super(parent,pxlib,obj,thrdworker,true,mccntl);

    // With mccntl bit 0 clear and a saved state present, the panel resumes that state; otherwise
    // it starts from defaults.
    if((mccntl & 1) == 0 && keeper.adjstate[getUnitID()] != null)
      captadjparms = adjstate = (PIXCIDXXBallSSTVState)keeper.adjstate[getUnitID()].clone();
    else
      captadjparms = adjstate = new PIXCIDXXBallSSTVState(); 


    MoiFrases frases = new MoiFrases(getClass());


    // The item values 97/108 and 99/116 are the codes that adjstate stores and that the mapping
    // methods test.
    lst_videomode = new MuiListInput(this, 			
      new RefIntVar(adjstate.videomode), frases, "Camera Mode"
      , MuiStyle.intWidth, true, 32);
      lst_videomode.addItem(frases, "Stare (Area)", 97);
      lst_videomode.addItem(frases, "Scan (Line)", 108);
      lst_videomode.fixVar();

    lst_linemode = new MuiListInput(this, 			
      new RefIntVar(adjstate.linemode), frases, "Scan (Line) Mode"
      , MuiStyle.intWidth, true, 32);
      lst_linemode.addItem(frases, "Continuous", 99);
      lst_linemode.addItem(frases, "Trigger", 116);
      lst_linemode.fixVar();

    // update the format and state
    getMuiInput(null); setMuiDisable(camstate);

    box_trig = new MuiBoxN(frases, "Mode & Trigger", new GridBagLayout(), 3407872);
    AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST, lst_videomode);
    AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST, lst_linemode);

    MuiBoxN box_res = new MuiBoxN(frases, "Resolution", new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall
		  , MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(box_res,0,-1,1,1,GridBagConstraints.EAST, 
      GridBagConstraints.HORIZONTAL, btn_aoisub);

    card0 = new MuiCard(393216);
    card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
    card0.addCard(frases, "Res", "Capt Res", box_res);
    card0.addCard(frases, "Trig", "Capt Trig", box_trig);

    card = new MuiCard(1310720);
    card.addCard(frases, "Capt", 
			new MuiBox1(frases, "Capture", new MuiBorderPanel(null,null,card0,null,box_live)));
    card.addCard(frases, "Preset", pan_saved);

    swingSetLayout(new BorderLayout());
    // The outer box is titled with the board name when obj is null, and otherwise with the
    // configured model name of obj's unit.
    swingAdd("West", new MuiBox1( ((obj == null) ? pxlib.getBoardName()
       : pxlib.modelName(pxlib.getConfModel(obj.getUnitID()),true)), card));
    pack();
    setDefaultLocation();
    setVisible(true);

		// Base hooks are set only when mccntl bit 0x40 is clear.
		if((mccntl & 0x40) == 0) super.setHooks();
  }
  
protected
  void setHooks()
  { if((_options & 0x40) != 0) ;
    super.setHooks();
  }
 
public void 
  dispose()
  { if(adjstate != null) keeper.adjstate[getUnitID()] = (PIXCIDXXBallSSTVState)adjstate.clone();
    super.dispose();
  }

public static
  int getAdjustPanelType()
    { return TYPECAMERACUSTOM; }


void 
  getMuiInput(Object src)
  { adjstate.videomode = lst_videomode.getTheVar().get();
    adjstate.linemode = lst_linemode.getTheVar().get();
    super.getMuiInput(src);
  }

void 
  setMuiInput()
  { lst_videomode.updateVar(adjstate.videomode);
    lst_linemode.updateVar(adjstate.linemode);
    super.setMuiInput();
  }
  
void
  widgetsToCameraAndFormat(CameraState cs, Kpxvidstate vs, Object src)
	{ if(pxlib != null) try
      { Kpxdevinfo di = new Kpxdevinfo();
        di.model = 5;
        // Stare (97) gives submodel 65025 and any other mode gives 65026; a pxlib error is logged
        // and the PRINC step still runs.
        if(adjstate.videomode == 97) di.submodel = 65025;
        else di.submodel = 65026;
    		pxlib.initStateCopy(0,0, vs, di, "default", 31232);
      }
      catch (JpxerrnoException e) { ErrLog.post(this,e); }

    // Bit 0x8000 is set only for Scan plus Continuous; Scan plus Trigger, or any Stare state,
    // clears it.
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
  muiAction(Object src, Object arg, Object src2)
  { if(src instanceof MuiInput) getMuiInput(src);
    super.muiAction1(src,arg);
  }
}
