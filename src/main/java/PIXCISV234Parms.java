class PIXCISV234Parms extends MuiParms implements Cloneable
{
  // the single state array for SV2, 3, and 4...
  PIXCISV234State[] adjstate = new PIXCISV234State[16];
  
  // make these static...
  public static PIXCISV234Parms keeper = new PIXCISV234Parms();

  // parameter management...
  static
  {
    MuiParms.parmsListAndLoad(keeper);
    // A loaded keeper holding fewer than 16 states is discarded and replaced with fresh defaults.
    if(keeper.adjstate.length < 16)
      keeper = new PIXCISV234Parms();
  }
  
  public Object getParmsSaveee()
  {
    return keeper;
  }
  
  public void setParmsSaveee(Object parms)
  {
    keeper = (PIXCISV234Parms)parms;
  }

}
