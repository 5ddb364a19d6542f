import java.io.Serializable;

/**
 * Java analog of KPXCAMCNTL struct.
 *
 */
class Kpxcamcntl implements Cloneable, Serializable {


  int fgfamily; // camera line's library family
  int fgmodel; // camera line's board model
  int fgsubmodel; // camera line's board submodel
  int fgcustomid; // camera line's custom ID
  String fgcamera = ""; // camera line's camera name

  int cntlmode; // control mode
  int cntlcntinit; // count of init data
  int cntlcntadj; // count of adjust data
  int cntlcntdeinit; // count of deinit data
  int cntlcntrcvmask; // count of receive mask data
  int[] cntlparms = new int[8]; // control parameters
  int cntlcntxmteot; // count of transmit end-of-transmission data
  int cntlcntrcveot; // count of receive end-of-transmission data
  int cntloptions; // bit-flag enables for control modes
  int cntlcntreset; // count of reset data
  int cntlrcvtout; // receive timeout
  int cntlrsttout; // receive timeout after reset
  int cntlretries; // retry count
  int cntlpause; // pause time
  int cntlthrottle; // transfer throttle
  int cntladrs; // address
  int[] rsvd2 = new int[5]; // reserved
  byte[] cntldata8 = new byte[512]; // control data


  /**
   * This overloads Object.equals rather than overriding it, so it is only chosen when the
   * argument's static type is Kpxcamcntl. A null argument, or a null fgcamera in the argument,
   * throws NullPointerException.
   */
  public boolean equals(Kpxcamcntl kpxcamcntl) {
      if (kpxcamcntl.fgfamily != fgfamily ||  kpxcamcntl.fgmodel != fgmodel || kpxcamcntl.fgsubmodel != fgsubmodel || kpxcamcntl.fgcustomid != fgcustomid) {
          return(false);
      }
      if (! kpxcamcntl.fgcamera.equals(fgcamera)) {
          return(false);
      }
      if (kpxcamcntl.cntlmode != cntlmode || kpxcamcntl.cntlcntinit != cntlcntinit || kpxcamcntl.cntlcntadj != cntlcntadj || kpxcamcntl.cntlcntdeinit != cntlcntdeinit || kpxcamcntl.cntlcntrcvmask != cntlcntrcvmask || kpxcamcntl.cntlcntxmteot != cntlcntxmteot || kpxcamcntl.cntlcntrcveot != cntlcntrcveot || kpxcamcntl.cntloptions != cntloptions || kpxcamcntl.cntlcntreset != cntlcntreset || kpxcamcntl.cntlrcvtout != cntlrcvtout  || kpxcamcntl.cntlrsttout != cntlrsttout || kpxcamcntl.cntlretries != cntlretries || kpxcamcntl.cntlpause != cntlpause  || kpxcamcntl.cntlthrottle != cntlthrottle || kpxcamcntl.cntladrs != cntladrs) {
          return(false);
      }
      // The element count comes from this object's arrays, so the argument's arrays must be at
      // least as long.
      if (! MuiPeer.intArrayEqual(kpxcamcntl.cntlparms, cntlparms, cntlparms.length)) {
          return(false);
      }
      // cntldata8 may be null on either side. Both null counts as equal and one null as unequal;
      // two arrays must match in length and in every byte.
      if (kpxcamcntl.cntldata8 == null && cntldata8 != null) {
          return(false);
      }
      if (kpxcamcntl.cntldata8 != null && cntldata8 == null) {
          return(false);
      }
      if (kpxcamcntl.cntldata8 != null && cntldata8 != null) {
          if (kpxcamcntl.cntldata8.length != cntldata8.length) {
              return(false);
          }
          if (! MuiPeer.byteArrayEqual(kpxcamcntl.cntldata8, cntldata8, cntldata8.length)) {
              return(false);
          }
      }
      // Reserved words take part in equality as well.
      if (! MuiPeer.intArrayEqual(kpxcamcntl.rsvd2, rsvd2, rsvd2.length)) {
          return(false);
      }
      return(true);
  }


  @Override
  public Object clone() {
      try {
          Kpxcamcntl kpxcamcntl = (Kpxcamcntl)super.clone();
          // All three arrays are copied so the clone can be edited on its own.
          kpxcamcntl.cntlparms = cntlparms.clone();
          kpxcamcntl.cntldata8 = cntldata8.clone();
          kpxcamcntl.rsvd2 = rsvd2.clone();
          return kpxcamcntl;
      } catch (CloneNotSupportedException e) {
          throw new InternalError();
      }
  }

}
