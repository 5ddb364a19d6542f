/**
 * Pixel memory format flags for XCLIB: bytes per value, bit order,
 * endianness and direction.
 */

class PXMEM

{

  /** bytes per value */
  public static final int _1BYTE     = 0x0001;
  /** bytes per value */
  public static final int _2BYTE     = 0x0002;
  /** bytes per value */
  public static final int _3BYTE     = 0x0003;
  /** bytes per value */
  public static final int _4BYTE     = 0x0004;
  /** bytes per value */
  public static final int _5BYTE     = 0x0005;
  /** bytes per value */
  public static final int _6BYTE     = 0x0006;
  /** bytes per value */
  public static final int _7BYTE     = 0x0007;
  /** bytes per value */
  public static final int _8BYTE     = 0x0008;
  /** bytes per value */
  public static final int _9BYTE     = 0x0009;
  /** bytes per value */
  public static final int _10BYTE    = 0x000A;
  /** bytes per value */
  public static final int _11BYTE    = 0x000B;
  /** bytes per value */
  public static final int _12BYTE    = 0x000C;
  /** mask of the bytes per value */
  public static final int NBYTE      = 0x000F;

  /** bit order */
  public static final int LSB = 0x0000;
  /** bit order */
  public static final int MSB = 0x0010;

  /** byte order */
  public static final int LTLEND = 0x0000;
  /** byte order */
  public static final int BIGEND = 0x0100;


  /** direction */
  public static final int LTOR = 0x0000;
  /** direction */
  public static final int RTOL = 0x0200;


  public static final int DIRTY  = 0x0800;

  public static final int PACKED = 0x0400;

  public static final int POCKED = 0x1000;


  /**
   * Describes the given flags.
   * @param input the flags to be described
   * @return a string representation of the input argument
   */
  public static String toString(
    int input
  )
  {
    // Parts are joined with "/"; for example, 0x0102 gives "2/lsb/b.end/l-r". LSB, LTLEND and LTOR
    // are zero, so they are what a clear bit prints.
    String what = "";

    // The low four bits hold the byte count per value.
    switch (input & NBYTE)
    {  case _1BYTE:
         what+="1/"; break;
       case _2BYTE:
         what+="2/"; break;
       case _3BYTE:
         what+="3/"; break;
       case _4BYTE:
         what+="4/"; break;
       case _5BYTE:
         what+="5/"; break;
       case _6BYTE:
         what+="6/"; break;
       case _7BYTE:
         what+="7/"; break;
       case _8BYTE:
         what+="8/"; break;
    }


    // 0x10 is the MSB bit.
    switch (input & 0x10)
    {  case LSB:
         what+="lsb/"; break;
       case MSB:
         what+="msb/"; break;
    }

    switch (input & BIGEND)
    {  case LTLEND:
         what+="l.end/"; break;
       case BIGEND:
         what+="b.end/"; break;
    }

    switch (input & RTOL)
    {  case LTOR:
         what+="l-r"; break;
       case RTOL:
         what+="r-l"; break;
    }

    // Of the remaining flags, only DIRTY is described.
    if ((input & DIRTY) != 0)
    {  what+="/dirty";
    }

    return what;
  }


}
