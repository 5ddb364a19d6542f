import java.io.Serializable;

/** Adimec 1000M state
*/
class Adimec1000MState extends AdimecClass1State implements Serializable {
//constructors

  public Adimec1000MState ()
  {
    // The only thing this class adds is setting initmode to 1.
    this.initmode = 1;
  }
}
