/**
 * Holds an int total and a 256-entry count array, all starting at zero.
 */
class JpxiplPxip8histab {
  int histpix = 0;
  int[] count = new int[256];
}
