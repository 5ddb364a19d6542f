/**
 * Java analog to KPXIMAGEBUF struct.
 *
 */
class Kpximagebuf {


  Jpximage image = new Jpximage(14); // image view in buffer as Pximage
  /**
   * Each peer array holds eight entries, and addresses and lengths are stored as 64-bit values.
   */
  long[] peerbuf = new long[8]; // peer buffer addresses
  long[] peerlen = new long[8]; // peer buffer lengths
  long[] peerfad = new long[8]; // peer field addresses
}
