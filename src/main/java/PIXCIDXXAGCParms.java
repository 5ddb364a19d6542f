import java.io.Serializable;

/*****************************************************************************

PIXCIDXXAGCParms.java - Saved parameters for AGC adjustments

*****************************************************************************/
class PIXCIDXXAGCParms extends MuiParms implements Cloneable, Serializable
{
  /**
   * The "Saveee" accessors and getKeeperCopy below use one shared keeper block for the whole
   * class, not one per instance.
   */
  public double updateperiod = 50.0;	// AGC update period
  public int target = 85;		// Preferred AGC signal level target
  public int aoisample = 10;		// Input sample as portion of full AOI
  public int statistic = 120;		// AGC controlling statistic
  public int history = 1;		// Field history used in processing
  public int histmode = 97;		// Mode in which two hist. stats are combined
  public int hysteresis = 5;		// Hysteresis
  public int accelerator = 100;		// Convergence accelerator
  public int updatefields = 2;		// Field rate
  public int ignorewhite = 0;		// Ignore white-balance offset in gain estimate
  public int whitetint = 10;		// Temperature/tint change compensation efficiency 
  public int showlaststat = 0;		// Show latest AGC statistic level
  public int lastmode = 0;		// Input mode of latest AGC statistic level
  
  // Copy from given source to given destination parameter block.
  
  public void copy(PIXCIDXXAGCParms s, PIXCIDXXAGCParms d)
  {
    // Every field except lastmode is copied, so d keeps its own lastmode.
    d.updateperiod = s.updateperiod;
    d.target = s.target;
    d.aoisample = s.aoisample;
    d.statistic = s.statistic;
    d.history = s.history;
    d.histmode = s.histmode;
    d.hysteresis = s.hysteresis;
    d.accelerator = s.accelerator;
    d.updatefields = s.updatefields;
    d.ignorewhite = s.ignorewhite;
    d.whitetint = s.whitetint;
    d.showlaststat = s.showlaststat;
  }

  // Return a copy of the current values.
  
  public Object clone()
  {
    // The fields declared here are all primitives, so the clone shares none of them with this
    // block.
    return ((PIXCIDXXAGCParms) super.clone());
  }
  
/*****************************************************************************

Internal globals

*****************************************************************************/  

  private static PIXCIDXXAGCParms keeper = new PIXCIDXXAGCParms();
  static
  {
    // Runs once, when the class is initialised, on the freshly built default keeper.
    parmsListAndLoad(keeper);
  }

  public Object getParmsSaveee() { return keeper; }
  /**
   * Any object other than a PIXCIDXXAGCParms fails the cast with ClassCastException.
   */
  public void setParmsSaveee(Object pobjs) { keeper = (PIXCIDXXAGCParms) pobjs; }
  public static void setKeeper(PIXCIDXXAGCParms pobjs) { keeper = pobjs; }
  /**
   * Callers get a clone, so changing it does not alter the shared keeper until it is passed back
   * through setKeeper.
   */
  public static PIXCIDXXAGCParms getKeeperCopy() { return (PIXCIDXXAGCParms) keeper.clone(); }

}
