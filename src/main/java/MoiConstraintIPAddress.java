/**
 * Constraint for a value in an integer holder that accepts every value and never changes it. It
 * offers no scrollbar and always describes itself with the localised address-format message.
 */
class MoiConstraintIPAddress extends MoiConstraint {
  private static String mesgErr = 
    "Format should be a valid IP address, between 0.0.0.0 and 255.255.255.255";
  static {
    // Replaced at class load by whatever MoiFrases returns for this class's error text, with the
    // English text passed in as input.
    mesgErr = new MoiFrases("MoiConstraintIPAddress").error(mesgErr);
  } 

 public MoiConstraintIPAddress() {
  }

  /**
   * Anything other than an integer holder is rejected with IllegalArgumentException before the
   * always-true check.
   */
  public boolean OK(Object anObject) {
    if (!(anObject instanceof RefInt)) throw new IllegalArgumentException();
    return OK((RefInt)anObject);
  }

  public boolean OK(RefObj longObj) {
    return true;
  }

  public boolean fix(MoiStr str, Object obj) {
    return true;
  }

  public String getDescription(Object obj, MoiStr str) {
    return mesgErr;
  }

  public int scrollRangeToDomain(MoiStr str, Object upperObj) {
    return 0;
  }

  public int getScrollDomainMin(MoiStr str, Object upperObj) {
    return 0;
  }

  public int getScrollDomainMax(MoiStr str, Object upperObj) {
    return 0;
  }

  public void scrollDomainToRange(MoiStr str, Object upperObj, int value) {  
  }

  public boolean isScrollRange(MoiStr str, Object upperObj) {
    return false;
  }

  public int compare(Object anObject1, Object anObject2) {
    return 0;   
  }

  public void setHigher(Object obj1, Object obj2) {
  }

  public void setLower(Object obj1, Object obj2) {
  }

  public boolean equals(Object anObject) {
    if (!(anObject instanceof MoiConstraintIPAddress)) return false;
    return true;
  }
}
