/*
 * Constraint for a value that can hold either an integer or a double, delegating every check and
 * scroll calculation to one of two inner constraints chosen by the value's current kind. Each
 * method copies the value into a fresh long or double holder and passes that holder to the chosen
 * constraint. For fix and scrollDomainToRange it then writes the holder's result back into the
 * original. The methods that inspect the value reject anything but a RefFlint with
 * IllegalArgumentException.
 */
import java.io.Serializable;

class MoiConstraintFlint extends MoiConstraint
  implements Serializable {

  /**
   * Applied when the value currently holds an integer, seen as a long.
   */
  MoiConstraint forint;
  /**
   * Applied when the value currently holds a double.
   */
  MoiConstraint fordbl;
 
  public MoiConstraintFlint(MoiConstraint forint, MoiConstraint fordbl) {
    this.forint = forint;
    this.fordbl = fordbl;
  }

  public boolean OK(Object obj) {
    if (!(obj instanceof RefFlint)) throw new IllegalArgumentException();

    if (((RefFlint)obj).isInt()) 
      return forint.OK(new RefLongVar(((RefFlint)obj).getLong()));
    else 
      return fordbl.OK(new RefDblVar(((RefFlint)obj).getDbl()));
  }

  public boolean fix(MoiStr str, Object obj) {
    if (!(obj instanceof RefFlint)) throw new IllegalArgumentException();

    if (((RefFlint)obj).isInt()) {
      RefLong theLong = new RefLongVar(((RefFlint)obj).getLong());
      // The inner constraint may clamp the temporary holder, so its result is copied back; without
      // the set call the original would keep its unclamped value.
      boolean res = forint.fix(str, theLong);
      ((RefFlint)obj).set(theLong.get());
      return res;
    } else {
      RefDbl theDbl = new RefDblVar(((RefFlint)obj).getDbl());
      boolean res = fordbl.fix(str, theDbl);
      ((RefFlint)obj).set(theDbl.get());
      return res;
    }
  }

  public int compare(Object anObject1, Object anObject2) {
    return 0;   // dummy
  }

  public void setHigher(Object anObject1, Object anObject2) {
    // dummy
  }

  public void setLower(Object anObject1, Object anObject2) {
    // dummy
  }

  
  /**
   * The description comes from the inner constraint matching the value's current kind, so it
   * changes when the value switches between integer and double.
   */
  public String getDescription(Object obj, MoiStr str) {
    if (!(obj instanceof RefFlint)) throw new IllegalArgumentException();

    if (((RefFlint)obj).isInt())              
      return forint.getDescription(new RefLongVar(((RefFlint)obj).getLong()), str);
    else
      return fordbl.getDescription(new RefDblVar(((RefFlint)obj).getDbl()), str);
  }

  public int scrollRangeToDomain(MoiStr str, Object upperObj) {
    if (!(upperObj instanceof RefFlint)) throw new IllegalArgumentException();
    
    // Read-only queries hand the delegate a copy, so nothing it does to the holder reaches the
    // original.
    if (((RefFlint)upperObj).isInt())
      return forint.scrollRangeToDomain(str, new RefLongVar(((RefFlint)upperObj).getLong()));
    else
      return fordbl.scrollRangeToDomain(str, new RefDblVar(((RefFlint)upperObj).getDbl()));
  }

  public int getScrollDomainMin(MoiStr str, Object upperObj) {
    if (!(upperObj instanceof RefFlint)) throw new IllegalArgumentException();

    if (((RefFlint)upperObj).isInt())
      return forint.getScrollDomainMin(str, new RefLongVar(((RefFlint)upperObj).getLong()));
    else
      return fordbl.getScrollDomainMin(str, new RefDblVar(((RefFlint)upperObj).getDbl()));
  }

  public int getScrollDomainMax(MoiStr str, Object upperObj) {
    if (!(upperObj instanceof RefFlint)) throw new IllegalArgumentException();
        
    if (((RefFlint)upperObj).isInt())
      return forint.getScrollDomainMax(str, new RefLongVar(((RefFlint)upperObj).getLong()));
    else
      return fordbl.getScrollDomainMax(str, new RefDblVar(((RefFlint)upperObj).getDbl()));
  }

  public void scrollDomainToRange(MoiStr str, Object upperObj, int value) {
    if (!(upperObj instanceof RefFlint)) throw new IllegalArgumentException();
    
    if (((RefFlint)upperObj).isInt()) {
      RefLong theLong = new RefLongVar(((RefFlint)upperObj).getLong());
      // The delegate stores the value for the new scroll position in the holder, and that value is
      // then written back.
      forint.scrollDomainToRange(str, theLong, value);
      ((RefFlint)upperObj).set(theLong.get());
    } else {
      RefDbl theDbl = new RefDblVar(((RefFlint)upperObj).getDbl());
      fordbl.scrollDomainToRange(str, theDbl, value);
      ((RefFlint)upperObj).set(theDbl.get());
    }
  }

  public boolean isScrollRange(MoiStr str, Object upperObj) {
    if (!(upperObj instanceof RefFlint)) throw new IllegalArgumentException();

    if (((RefFlint)upperObj).isInt())
      return forint.isScrollRange(str, new RefLongVar(((RefFlint)upperObj).getLong()));
    else
      return fordbl.isScrollRange(str, new RefDblVar(((RefFlint)upperObj).getDbl()));
  }
  
  
  /**
   * Equal when both inner constraints compare equal to the other's in turn.
   */
  public boolean equals(Object anObject) {
    if (!(anObject instanceof MoiConstraintFlint)) return false;
    if (forint.equals(((MoiConstraintFlint)anObject).forint)
      && fordbl.equals(((MoiConstraintFlint)anObject).fordbl)) 
      return true;
    return false;
  }    
}
