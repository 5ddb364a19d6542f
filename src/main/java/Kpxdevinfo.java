/**
 * Java analog of KPXDEVINFO struct.
 *
 */
class Kpxdevinfo implements Cloneable {


  int family; // library family
  int model; // board model
  int submodel; // board submodel
  int customid; // custom ID
  /**
   * Kpxlib.nUnits reads this value from unit 0's entry only.
   */
  int nunits; // how many separate units
  int physunitid; // physical unit ID
  int nclients; // number of clients
  long memsize; // memory size
  String driverid = ""; // driver ID
  String libraryid = ""; // library ID


 @Override
 public Object clone() {
      try {
          // A shallow copy is enough because the fields are primitives or immutable Strings.
          return (Kpxdevinfo)super.clone();
      } catch (CloneNotSupportedException e) {
          throw new InternalError();
      }
  }

}
