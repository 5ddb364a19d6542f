/**
 * Holds register values as plain fields and fixed-size arrays allocated by the constructor.
 */
class Kxcd2xregs {
  int[] Spad;
  int FieldFlip;
  int ICD2053;
  int LTC1448;
  int ToucanOpt;
  int[] ToucanCoef;
  int[] QL5232;
  byte[] MAX9526;
  
  public Kxcd2xregs() {
    Spad= new int[16];
    ToucanCoef= new int[3];
    QL5232= new int[64];
    MAX9526= new byte[16];
  }
}
