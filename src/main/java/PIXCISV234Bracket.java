/*
 * Draws a capture board's front-panel bracket as connector widgets and ties them to one shared
 * video input number held in a RefInt. The constructor picks connectors from model and submodel,
 * adds them under manual layout and places them at positions in mm passed through mmrnd; model 10
 * submodels 66 and 76 get their own connector sets and positions. An action from a connector
 * arrives in muiAction, which writes that connector's input number into the RefInt, refreshes
 * highlights and forwards to notifee. setMuxInput updates the selection from outside, and
 * highlights change only when inputHighlight is true.
 */
import java.awt.Graphics;

/**
 * Bracket (i.e., front panel side representation) for Pixci SV2, 3, and 4.
 */

class PIXCISV234Bracket extends EcapPCBracket implements MuiInputee {
  // field members...
  EcapBNC bnc0;
  EcapBNC bnc1;
  EcapBNC bnc2;
  EcapSMB smb1;
  EcapSMB smb2;
  EcapSVideo svideo;
  EcapDB3N db15;
  MuiInputee notifee;
  RefInt muxinput;
  boolean inputHighlight;
  int model;
  int submodel;

  public PIXCISV234Bracket(RefInt input, int model, int submodel)
  {
    // Passes no notifee and turns highlighting off, so this bracket only displays connectors.
    this(null, input, false, model, submodel);
  }
  
  public PIXCISV234Bracket(MuiInputee notifee, RefInt muxinput, boolean inputHighlight, int model, int submodel)
  {
    // The third argument is true only for model 10 submodels 66 and 76.
    super
      (null /*tooltip*/, 2.0 /*scale*/, 
       (model==10 && (submodel == 66 || submodel == 76)));

    // save stuff...
    this.notifee = notifee;
    this.muxinput = muxinput;
    this.inputHighlight = inputHighlight;
    this.model = model;
    this.submodel = submodel;
  
    // create components...
    svideo = new EcapSVideo(this, "Video 0", 2.0);
    db15 = new EcapDB3N(this, 15, 2.0);
    bnc1 = new EcapBNC(this, "Video 1", 2.0);
    // Other models leave bnc2 null, so every later use outside model 10 checks it.
    if(model==2 || model==4 || model==10 || model==19)
      bnc2 = new EcapBNC(this, "Video 2", 2.0);

    // replace S-Video with a BNC for video 0...
    if(model==10 && submodel==65)
    {
      // Submodel 65 swaps S-Video for a BNC; it is placed at the same spot (8, 17) and also maps
      // to input 0.
      bnc0 = new EcapBNC(this, "Video 0", 2.0);
      svideo = null;
    }
    
    // change components for SV5B...
    if(model==10 && submodel==66)
    {
      svideo = null;
      db15 = null;
    }

    // change components for SV5L...
    if(model==10 && submodel==76)
    {
      smb1 = new EcapSMB(this, 2.0);
      smb2 = new EcapSMB(this, 2.0);
      db15 = null;
      // SV5L replaces the earlier BNCs with 1.5-scale ones; nothing has been added yet, so the
      // earlier objects are simply dropped.
      bnc1 = new EcapBNC(this, "Video 1", 1.5);
      bnc2 = new EcapBNC(this, "Video 2", 1.5);
    }

    // position components...
    swingSetLayout(null /*manual*/);
    if(svideo != null) swingAdd(svideo);
    if(bnc0 != null) swingAdd(bnc0);
    if(bnc1 != null) swingAdd(bnc1);
    if(bnc2 != null) swingAdd(bnc2);
    if(db15 != null) swingAdd(db15);
    if(smb1 != null) swingAdd(smb1);
    if(smb2 != null) swingAdd(smb2);
    
    // position components for SV5B...
    if (model==10 && submodel == 66)
    {
      bnc1.setLocation(mmrnd(5), mmrnd(19));
      if (bnc2 != null)
        bnc2.setLocation(mmrnd(5), mmrnd(38));
    }
    // position components for SV5L...
    else if (model==10 && submodel == 76)
    {
      if (svideo != null)
        svideo.setLocation(mmrnd(5), mmrnd(15));
      if (bnc1 != null)
        bnc1.setLocation(mmrnd(6), mmrnd(30));
      if (bnc2 != null)
        bnc2.setLocation(mmrnd(6), mmrnd(43));
      if (smb1 != null)
        smb1.setLocation(mmrnd(2.5), mmrnd(54));
      if (smb2 != null)
        smb2.setLocation(mmrnd(2.5), mmrnd(59));
    }
    else
    {
      if(svideo != null) svideo.setLocation(mmrnd(8), mmrnd(17));
      // Not null-checked because bnc1 is created for every model.
      bnc1.setLocation(mmrnd(8), mmrnd(33));
      if(bnc2 != null) bnc2.setLocation(mmrnd(8), mmrnd(48));
      if(bnc0 != null) bnc0.setLocation(mmrnd(8), mmrnd(17));
      if(db15 != null) db15.setLocation(mmrnd(6), mmrnd(64));
    }

    // set highlighting...
    highlight();
  }
  
  public void paint(Graphics graphics)
  {
    // Skips drawing while the display is frozen.
    if(MuiAWT.isDisplayFrozen()) return;
    super.paint(graphics);
  }
  
  private void highlight()
  {
    if(!inputHighlight) return;

    // highlight components...
    if (model==10 && submodel == 66)
    {
      // For SV5B, input 1 or 2 lights both BNCs together; inputs 0 and others light neither.
      bnc1.setHighlighted(muxinput.get()==1 || muxinput.get()==2);
      bnc2.setHighlighted(muxinput.get()==1 || muxinput.get()==2);
    }
    else
    {
      if(svideo != null) svideo.setHighlighted(muxinput.get()==0);
      if(bnc1 != null) bnc1.setHighlighted(muxinput.get()==1);
      if(bnc2 != null) bnc2.setHighlighted(muxinput.get()==2);
      if(bnc0 != null) bnc0.setHighlighted(muxinput.get()==0);
    }
  }
  
  public void muiAction(Object source, Object event, Object extra)
  {
    // S-Video and bnc0 both select input 0, and at most one of them exists at a time.
    if(source.equals(svideo)) muxinput.set(0);
    if(source.equals(bnc1)) muxinput.set(1);
    if(source.equals(bnc2)) muxinput.set(2);
    if(source.equals(bnc0)) muxinput.set(0);

    // highlight and notify...
    highlight();
    // The listener receives this bracket as source and the shared RefInt as event.
    if(notifee!=null) notifee.muiAction(this, muxinput, null);
  }
  
  public void setMuxInput(RefInt input)
  {
    // Copies the value into the existing RefInt instead of keeping the caller's object; an
    // unchanged value returns early and skips re-highlighting.
    if(input.get()==muxinput.get()) return;
    muxinput.set(input.get());

    // highlight...
    highlight();
  }
  
  /**
   * Returns the shared object itself, so writes through it change this bracket's selection without
   * refreshing highlights.
   */
  public RefInt getMuxInput() { return muxinput; }
}
