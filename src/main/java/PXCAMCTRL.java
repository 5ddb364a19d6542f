//----------------------------------------------------------------------------
// Camera control methods
//----------------------------------------------------------------------------

class PXCAMCTRL 
{
   /**
    * These are sequential codes, not bits: REGVALUE (3) equals SERIAL|I2C, so values must be
    * compared whole rather than masked.
    */
   public static final int     SERIAL          = 0x0001;
   public static final int     I2C             = 0x0002;
   public static final int     REGVALUE        = 0x0003;
   public static final int     CAMLINK         = 0x0004;
   public static final int     SPI             = 0x0005;
}
