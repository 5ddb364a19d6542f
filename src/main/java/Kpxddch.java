/*
 * Holds eight short header fields. equals compares them one by one, and clone makes a shallow
 * copy, which is enough because every field is a primitive.
 */
import java.io.Serializable;

/**
 * Java analog to KPXDDCH struct.
 *
 */
 class Kpxddch implements Cloneable, Serializable {


  short len; // header length
  short mos; // byte order marker
  short id;
  short op;
  short un;
  short rw;
  short fu;
  short rs;


  @Override
  public Object clone() {
      try {
          return super.clone();
      } catch (CloneNotSupportedException e) {
          throw new InternalError();
      }
  }


  /**
   * This overloads Object.equals rather than overriding it, so collections and hash-based lookups
   * do not use it.
   */
  public boolean equals(Kpxddch kpxddch) {
      if (kpxddch.len == len && kpxddch.mos ==  mos && kpxddch.id == id && kpxddch.op == op && kpxddch.un == un && kpxddch.rw == rw ) {
          if (kpxddch.fu == fu && kpxddch.rs == rs) {
              return(true);
          }
      }
      return(false);
  }

}
