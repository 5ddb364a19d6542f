/**
 * Raw data and clock line control that I2cIO uses to bit-bang each transfer.
 */
interface I2cBitIO {
   void    i2cInit( ) throws Exception;
   int     i2cReadData( ) throws Exception;
   void    i2cWriteData(int d) throws Exception;
   void    i2cWriteClock(int c) throws Exception;
   void    i2cWrite(int d, int c) throws Exception;
   void    i2cDone( ) throws Exception;
}
