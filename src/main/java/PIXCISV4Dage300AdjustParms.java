/*
these parms are used by the DAGE300 camera...
*/

class PIXCISV4Dage300AdjustParms extends MuiParms implements Cloneable
{
  public int videoMode = 110;
  public int ttloutbit = 1;
  public int ttloutpolarity = 1;
  public int ttlinbit = 1;
  public int ttlinedge = 1;
  public double integration = 133.33333333333334;
  public int integrationrange = 108;
  public int ctrlMode = 115;
  public int trigMode = 102;

  public PIXCISV4Dage300AdjustParms() {}

  // clone...
  public Object clone()
  {
    // A shallow copy is complete here because every field is a primitive.
    return (PIXCISV4Dage300AdjustParms)super.clone();
  }

  // singleton (put this here if you don't save multiple states)...
  private static PIXCISV4Dage300AdjustParms keeper = new PIXCISV4Dage300AdjustParms();

  // parameter management...
  static
  {
    MuiParms.parmsListAndLoad(keeper);
  }
  
  //
  // singleton methods...
  //
  
  // persistance handling (if needed)...
  public Object getParmsSaveee() { return keeper;}
  public void setParmsSaveee(Object parms) { keeper = (PIXCISV4Dage300AdjustParms)parms; }
  /**
   * Replaces the shared instance, as setParmsSaveee does when an object is loaded.
   */
  public static void setKeeper(PIXCISV4Dage300AdjustParms keeper) { PIXCISV4Dage300AdjustParms.keeper = keeper; }
  /**
   * Callers get a copy, so their edits reach the keeper only through setKeeper.
   */
  public static PIXCISV4Dage300AdjustParms getKeeperCopy() { return (PIXCISV4Dage300AdjustParms)keeper.clone(); }
  
}
