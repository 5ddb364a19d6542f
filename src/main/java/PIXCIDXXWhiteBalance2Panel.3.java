import java.awt.GridBagLayout;
import java.awt.Panel;
import java.util.Observer;

//****************************************************************************
//Class PIXCIDXXWhiteBalance2Panel extends MuiPanel
//****************************************************************************
class PIXCIDXXWhiteBalance2Panel extends MuiPanel implements MuiInputee, ImageVatcher, Observer, Runnable {

  protected MuiListInput lst_wbmode;
  protected MuiButton btn_autoaoi;
  protected MuiListInput lst_aoisample;
  protected MuiListInput lst_hysteresis;
  protected MuiNumInput ni_updatetime;
  protected MuiNumInput ni_updatefield;
  protected MuiFlip flp_body;
  protected MuiPanel pan_mode;
  protected MuiPanel pan_std;

  protected String nounAWB;
  protected PIXCIDXXWhiteBalanceParms parms;
  //**************************************************************************
  //protected void finalize()
  //**************************************************************************
  @Override
  protected void finalize() throws Throwable {
    // Auto is stopped before the superclass finalizer runs.
    stopauto();
    super.finalize();
    }
  //**************************************************************************
  //protected Panel buildIntroNotePanel()
  //**************************************************************************
  protected Panel buildIntroNotePanel() {
    // No intro note panel is supplied, so callers receive null.
    return null;
    }
  //**************************************************************************
  //protected void buildModePanel()
  //**************************************************************************
  protected void buildModePanel() {
    pan_mode = new MuiPanel( new GridBagLayout() );
    pan_std = new MuiPanel( new GridBagLayout() );
    // lst_wbmode must be built before this method runs. pan_std is created empty here.
    AwtX.gridBagAdd( pan_mode, 0,-1,1,1, 13, lst_wbmode);
    }
  //****************************************************************************
  //private void buildCustomAuto()
  //
  // Builds the auto white balance controls once and adds them as flip "a".
  //****************************************************************************
  private void buildCustomAuto() {

    MoiFrases frases = new MoiFrases(getClass());

    synchronized(this) {
      // Checking inside the lock means only the first call builds the controls and adds flip "a".
      // Later calls return here, so they skip setMuiDisable and setMuiInput as well.
      if(lst_aoisample!=null) return;

      // parms and flp_body must already be set before the first call, since both are used here.
      lst_aoisample = new MuiListInput(this, new RefIntVar(parms.aoisample),frases,"Auto Sample",
          nounAWB +" Auto Sample","WB: Auto Sample",MuiStyle.intWidth,true,32);
      // Item values are the share of AOI lines analyzed, per hundred: 100 means every line, 20
      // means one line in five, and 1 means one in a hundred.
      lst_aoisample.addItem(frases,"All AOI Lines",100);
      lst_aoisample.addItem(frases,"1/2 AOI Lines",50);
      lst_aoisample.addItem(frases,"1/5 AOI Lines",20);
      lst_aoisample.addItem(frases,"1/10 AOI Lines",10);
      lst_aoisample.addItem(frases,"1/20 AOI Lines",5);
      lst_aoisample.addItem(frases,"1/50 AOI Lines",2);
      lst_aoisample.addItem(frases,"1/100 AOI Lines",1);

      lst_hysteresis = new MuiListInput(this, new RefIntVar(parms.hysteresis),frases,"Auto Hysteresis",
          nounAWB +" Auto Hysteresis","WB: Auto Hysteresis",MuiStyle.intWidth,true,32);
      // Item values are in tenths of a percent: 5 shows as 0.5%, and 50 shows as 5.0%.
      lst_hysteresis.addItem(frases,"0.1%",1);
      lst_hysteresis.addItem(frases,"0.2%",2);
      lst_hysteresis.addItem(frases,"0.5%",5);
      lst_hysteresis.addItem(frases,"1.0%",10);
      lst_hysteresis.addItem(frases,"2.0%",20);
      lst_hysteresis.addItem(frases,"5.0%",50);

      ni_updatetime = new MuiNumInput(this, frases,"Auto Update Period",nounAWB +" Auto Update Period",
        "WB: Auto Update Period", new RefDblVar(parms.updateperiod),
        new MoiConstraintDblTime(1.0,10000.0),
        new MoiStrDblTime(102,3,MuiStyle.intWidth,1.0,131086,4,2),
        new MoiIncDecDbl(0.1),
        MuiStyle.intWidth,true,4259872);

			ni_updatefield = new MuiNumInput(this, frases,"Auto Update Interval",nounAWB +" Auto Update Interval",
        "WB: Auto Update Interval", new RefIntVar(parms.updatefields),
        new MoiConstraintLong(1L,100L),
        new MoiStrLong(10),new MoiIncDecLong(5L),MuiStyle.intWidth,true,4259872);
      ni_updatefield.setUnits(frases,"fields");

      btn_autoaoi = new MuiButton(this,null,"Set Auto AOI", "WB: Set Auto White balance AOI",MuiStyle.intWidth,32768);

      lst_aoisample.setTip(frases,"How much of the selected image AOI the auto white balance analyzes.  Analyzing fewer lines is quicker, but might miss small spots of unique color.");
      lst_hysteresis.setTip(frases,"The difference between the current and optimal auto white balance settings which is to actionable, ignoring small changes so as to eliminate 'hunting'.");
			ni_updatetime.setTip(frases,"How often the software driven auto white balance analyzes the newest captured images, in seconds.  Longer periods require less overhead, shorter periods adapt quicker.");
			ni_updatefield.setTip(frases,"How often the software driven auto white balance analyzes the newest captured image, in video fields.  Longer intervals require less overhead, shorter intervals adapt quicker.");
      btn_autoaoi.setTip(frases,"The image AOI to be analyzed by the automatic white balance.");

      MuiPanel panel = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, 13, lst_aoisample);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, 13, lst_hysteresis);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, 13, ni_updatetime);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, 13, ni_updatefield);
      AwtX.gridBagAdd(panel, 0, -1, 1, 1, 13, btn_autoaoi, MuiStyle.getScaledVerticalInsets(50));
      // This is added while still holding the lock, so flp_body never gets a second panel under
      // "a".
      flp_body.addFlip("a", panel);
      }
    // This runs only on the call that built the controls. Without it, the new inputs would not
    // reflect the current state and parms.
    setMuiDisable();
    setMuiInput();
    }

}
//****************************************************************************
//End Class PIXCIDXXWhiteBalance2Panel
//****************************************************************************
