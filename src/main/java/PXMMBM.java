/**
 * Index constants for minimum, maximum and mask bits.
 */
class PXMMBM
{
  /**
   * These are consecutive indices 0 to 3: minimum, maximum and mask bits, plus a reserved slot.
   */
  public static final int MINBITS = 0x0000;

  public static final int MAXBITS = 0x0001;

  public static final int MASKBITS= 0x0002;

  public static final int RSVD = 0x0003;

}
