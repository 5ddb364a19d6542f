/**
 * Java analog to KPXDEVFAULT
 * struct.
 *
 */
 class Kpxdevfault {


  Kpxtimestamp time = new Kpxtimestamp(); // timestamp of the fault
  int level;
  int model;
  int submodel;
  int unitmap;
  int faultcnt;
  int mesgcode;
  /**
   * There are always four message lines, and each entry starts non-null.
   */
  String[] formattedmesg = {"","","",""}; // formatted message lines
}
