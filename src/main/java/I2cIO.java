/**
 * Bit-bangs I2C write and read transactions over an I2cBitIO, taking the upper seven bits of the
 * device address and putting the read/write bit in bit 0. Every transfer calls i2cInit, sends a
 * start, and clocks MSB-first frames built as ints, in which a parallel mask marks the acknowledge
 * slots to check. It then sends a stop and calls i2cDone. Reads first write the address and
 * subaddress, then stop, start again and send the address with the read bit.
 */
class I2cIO {
  I2cBitIO bitio;
  int      clockrate;
  /**
   * Bus address in 8-bit form; each frame drops bit 0 and puts the read/write bit there.
   */
  int      deviceadrs;
  int      options;

  /**
   * Zero, so it only names the default: options without ADRS16BITS send a single subaddress byte.
   */
  public final static int ADRS08BITS=0x00;
  public final static int ADRS16BITS=0x01;
  public final static int IGNOREACKS=0x02;

  public I2cIO(I2cBitIO bio, int deviceaddress, int clockRate, int options) {
    this.bitio=bio;
    this.clockrate=clockRate;
    this.deviceadrs=deviceaddress;
    this.options=options;
  }
  public int write1(int subAddress, byte data) throws Exception {
    return writeN(subAddress, new byte[] { data }) ;
  } 

  /**
   * Sends the address with W, the subaddress and every byte of data in one transaction; an empty
   * array writes only the address phase. A failed acknowledge sets -1, but the sequence still runs
   * through to the stop.
   */
  public int writeN(int subAddress, byte[] data) throws Exception {
    int i,retval=0;
    int adrswithoutRW, zerobyte, pattern, nullpat;
    int nbits;

    bitio.i2cInit( ) ;
    setData(1) ;
    setClock(1) ;
    setData(0) ;                /* start condition */
  
    adrswithoutRW = (deviceadrs>>1);
    zerobyte=0;

    /* write deviceadrs and W */
    adrswithoutRW = ((adrswithoutRW << 1) | 0x00);
    zerobyte = ((zerobyte << 1) | 0x00);
    // Appends a released 1 for the device's acknowledge; nullpat holds a 1 only at such slots, so
    // the bit loop knows where to check.
    pattern = ((adrswithoutRW << 1) | 0x01);
    nullpat = ((zerobyte << 1) | 0x01) ;
    nbits=9 ;

    // Two subaddress bytes, MSB first, each with its acknowledge slot, give a 27-bit frame, which
    // still fits in an int.
    if ((options&ADRS16BITS) !=0 ) {
      /* write MSB of subaddress */
      pattern = (pattern << 8) | (subAddress >> 8 & 0xff) ;
      nullpat = (nullpat << 8) | (0 & 0xff) ;
      pattern = (pattern << 1) | 0x01 ;
      nullpat = (nullpat << 1) | 0x01;
            
      pattern = ((pattern << 8) | (subAddress & 0xff)); /* LSB */
      nullpat = ((nullpat << 8) | (0 & 0xff));
            
      pattern = ((pattern << 1) | 0x01) ;
      nullpat = ((nullpat << 1) | 0x01) ;
            
      /* write LSB of subaddress */
      nbits += 18;
            
    } else {
      // Example with deviceadrs 0x42 and subaddress 0x10: pattern goes 0x85, 0x8510, then 0x10A21
      // over 18 bits, and nullpat ends as 0x201, marking bits 9 and 0.
      pattern = ((pattern << 8) | (subAddress & 0xff));
      nullpat = ((nullpat << 8) | (0 & 0xff)) ;
            
      pattern = ((pattern << 1) | 0x01) ;
      nullpat = ((nullpat << 1) | 0x01) ;
            
      /* write LSB of subaddress */
      nbits += 9;
    }
    
    // Post-decrement sends bit nbits-1 first, so frames go out MSB first; data changes only while
    // the clock is low, and the acknowledge is read after the clock rises.
    while (nbits-- != 0) {
      setClock(0) ;
      setData(pattern & (1 << nbits)) ;
      setClock(1) ;
      if ((nullpat & (1 << nbits)) != 0) {
	// A nonzero read means the device left the line high; the error is recorded and the transfer
	// continues.
	if (getData()!=0) {
	  retval = -1 ; /* Bus Error */
	}
      }
    }

    for (i = 0; i < data.length; i++) {
      int udata = (int)data[i]&0xff;
      /* data byte, then ack */
      zerobyte = 0;
      // Each data byte is 9 bits: 8 data bits and a released acknowledge slot, which zerobyte
      // (here 1) marks for checking.
      pattern = ((udata << 1) | 0x01);
      zerobyte = ((zerobyte << 1) | 0x01) ;
      nbits = 9 ;
      
      while (nbits-- != 0) {
	setClock(0) ;
	setData(pattern & (1 << nbits)) ;
	setClock(1) ;
	if ((zerobyte & (1 << nbits)) != 0) {
	  if (getData()!=0) {
	    retval = -1 ; /* Bus Error */
	  }
	}
      }
    }

    /* stop bit */ 
    setClock(0) ;
    // Stop condition: data falls while the clock is low, then rises while the clock is high.
    setData(0) ;
    setClock(1) ;
    setData(1) ;

    bitio.i2cDone( ) ;
    
    if ((options&I2cIO.IGNOREACKS)==0) {
      return retval ;
    } else {
      return 0;
    }
  }

  /**
   * Sets subAddress, then reads data.length bytes in one read phase. Returns 0, or -1 after a
   * missing acknowledge without IGNOREACKS. An empty array sends only the address phase and the
   * stop.
   */
  public int readN(int subAddress, byte[] data) throws Exception {
    int retval=0;
    int adrswithoutRW, zerobyte, pattern, nullpat, readpat;
    int nbits,bytes;
    int tmp=0;

    bitio.i2cInit( ) ;

    setData(1) ;
    setClock(1) ;
    setData(0) ;                /* start condition */

    adrswithoutRW = (deviceadrs>>1);
    zerobyte=0;

    /* write deviceadrs and W */
    adrswithoutRW = ((adrswithoutRW << 1) | 0x00);
    zerobyte = ((zerobyte << 1) | 0x00);
            
    pattern = ((adrswithoutRW << 1) | 0x01) ; 
    nullpat = ((zerobyte << 1) | 0x01) ; 
    nbits = 9 ;
    
    if ((options&I2cIO.ADRS16BITS) != 0) {
      /* write MSB of subaddress */
      pattern = ((pattern << 8) | (subAddress >> 8 & 0xff));
      nullpat = ((nullpat << 8) | (0 & 0xff));
      pattern = ((pattern << 1) | 0x01);
      nullpat = ((nullpat << 1) | 0x01);
      
      pattern = ((pattern << 8) | (subAddress & 0xff)); /* LSB */
      nullpat = ((nullpat << 8) | (0 & 0xff));
      
      pattern = ((pattern << 1) | 0x01);
      nullpat = ((nullpat << 1) | 0x01);
      
      /* write LSB of subaddress */
      nbits += 18;
    } else {
      pattern = ((pattern << 8) | (subAddress & 0xff));
      nullpat = ((nullpat << 8) | (0 & 0xff));
            
      pattern = ((pattern << 1) | 0x01);
      nullpat = ((nullpat << 1) | 0x01);
            
      /* write LSB of subaddress */
      nbits += 9;
    }
    
    while (nbits-- != 0) {
      setClock(0);
      setData(pattern & (1 << nbits));
      setClock(1);
      tmp = getData();
      if ((nullpat & (1 << nbits)) != 0) {
	if ((tmp&1)!=0) {
	  retval = -1;	      /* Bus Error */
	}
      } 
    }

    // Ends the address phase with a stop; the start that follows begins a separate read
    // transaction.
    setClock(0);
    setData(0);
    setClock(1);
    setData(1);

    /* repeated start */
    setData(1);
    setClock(1);
    setData(0);
    
    for (bytes = 0; bytes < data.length; bytes++) {
      if (bytes == 0) {   /* first byte: device address and R, then the data */
	adrswithoutRW = (deviceadrs >> 1);
	zerobyte = 0;
	readpat = 0;
	// 18 bits: address with R bit 1, released ACK slot (checked), 8 released bits driven by the
	// device, then 0 as the master ACK, or 1 (NACK) when this is the last byte.
	pattern = ((adrswithoutRW << 1) | 0x01);
	nullpat = ((zerobyte << 1) | 0x00);
	readpat = ((readpat << 1) | 0x00);
	pattern = ((pattern << 1) | 0x01);
	nullpat = ((nullpat << 1) | 0x01);
	readpat = ((readpat << 1) | 0x00);
	pattern = ((pattern << 8) | (0xff & 0xff));
	nullpat = ((nullpat << 8) | (0 & 0xff));
	readpat = ((readpat << 8) | (0xff & 0xff));
	pattern = ((pattern << 1) | ((bytes == data.length - 1) ? 0x01 : 0x00));
	nullpat = ((nullpat << 1) | 0x00);
	readpat = ((readpat << 1) | 0x00);
	nbits = 18;
	
      } else {
	// Later bytes: 8 released bits, then the master ACK 0, or 1 (NACK) after the last byte.
	pattern = (0xff << 1) | ((bytes == data.length - 1) ? 0x01 : 0x00);
	nullpat = (0x00 << 1) | 0x00;
	readpat = (0xff << 1) | 0x00;
	nbits = 9;
      }
      while (nbits-- != 0) {
	setClock(0);
	setData(pattern & (1 << nbits));
	setClock(1);
	// Every clocked bit is shifted into tmp, including the master's own acknowledge bit, so
	// afterwards bits 8..1 hold the byte and bit 0 holds that acknowledge; older bits sit above
	// bit 8 and the byte cast drops them.
	tmp = (tmp << 1) | getData();
	if ((nullpat & (1 << nbits)) != 0) {
	  if ((tmp&1)!=0) {
	    retval = -1;	/* Bus Error */
	  }
	}
      }
      data[bytes] = (byte)(tmp>>1);
    }

    /* stop bit */ 
    setClock(0);
    setData(0);
    setClock(1);
    setData(1);

    bitio.i2cDone( ) ;
    
    if ((options&I2cIO.IGNOREACKS)==0 && retval<0) {
      return retval ;
    } else {
      return 0 ;
    }
  }

  /**
   * Returns the byte as 0..255, or -1 after a missing acknowledge without IGNOREACKS, so the two
   * results never overlap.
   */
  public int read1(int subAddress) throws Exception {
    int retval=0;
    int adrswithoutRW, zerobyte, pattern, nullpat, readpat;
    int nbits;
    int tmp=0;

    bitio.i2cInit( ) ;

    setData(1) ;
    setClock(1) ;
    setData(0) ;                /* start condition */

    adrswithoutRW = (deviceadrs>>1);
    zerobyte=0;

    /* write deviceadrs and W */
    adrswithoutRW = ((adrswithoutRW << 1) | 0x00);
    zerobyte = ((zerobyte << 1) | 0x00);
            
    pattern = ((adrswithoutRW << 1) | 0x01) ; 
    nullpat = ((zerobyte << 1) | 0x01) ; 
    nbits = 9 ;
    
    if ((options&I2cIO.ADRS16BITS) != 0) {
      /* write MSB of subaddress */
      pattern = ((pattern << 8) | (subAddress >> 8 & 0xff));
      nullpat = ((nullpat << 8) | (0 & 0xff));
      pattern = ((pattern << 1) | 0x01);
      nullpat = ((nullpat << 1) | 0x01);
      
      pattern = ((pattern << 8) | (subAddress & 0xff)); /* LSB */
      nullpat = ((nullpat << 8) | (0 & 0xff));
      
      pattern = ((pattern << 1) | 0x01);
      nullpat = ((nullpat << 1) | 0x01);
      
      /* write LSB of subaddress */
      nbits += 18;
    } else {
      pattern = ((pattern << 8) | (subAddress & 0xff));
      nullpat = ((nullpat << 8) | (0 & 0xff));
            
      pattern = ((pattern << 1) | 0x01);
      nullpat = ((nullpat << 1) | 0x01);
            
      /* write LSB of subaddress */
      nbits += 9;
    }
    
    while (nbits-- != 0) {
      setClock(0);
      setData(pattern & (1 << nbits));
      setClock(1);
      tmp = getData();
      if ((nullpat & (1 << nbits)) != 0) {
	if ((tmp&1)!=0) {
	  retval = -1 ;	      /* Bus Error */
	}
      } 
    }

    setClock(0);
    setData(0);
    setClock(1);
    setData(1);

    /* repeated start */
    setData(1);
    setClock(1);
    setData(0);
    
    // read command and address
    adrswithoutRW = (deviceadrs >> 1);
    zerobyte = 0;
    readpat = 0;
    pattern = ((adrswithoutRW << 1) | 0x01);
    nullpat = ((zerobyte << 1) | 0x00);
    readpat = ((readpat << 1) | 0x00);
    pattern = ((pattern << 1) | 0x01);
    nullpat = ((nullpat << 1) | 0x01);
    readpat = ((readpat << 1) | 0x00);
    pattern = ((pattern << 8) | (0xff & 0xff));
    nullpat = ((nullpat << 8) | (0 & 0xff));
    readpat = ((readpat << 8) | (0xff & 0xff));
    pattern = ((pattern << 1) | 0x01);
    nullpat = ((nullpat << 1) | 0x00);
    readpat = ((readpat << 1) | 0x00);
    nbits = 18;
	
    for (; nbits-- != 0; ) {
      setClock(0);
      setData(pattern & (1 << nbits));
      setClock(1);
      // Only the address acknowledge (bit 9) and the 8 data bits are shifted in, 9 samples in all,
      // leaving the byte in tmp's low 8 bits.
      if (((nullpat|readpat) & (1 << nbits)) != 0) {
	tmp = (tmp << 1) | getData();
	if ((nullpat & (1 << nbits)) != 0) {
	  if ((tmp&1)!=0) {
	    retval = -1 ;	/* Bus Error */
	  }
	}
      }
    }

    /* stop bit */ 
    setClock(0);
    setData(0);
    setClock(1);
    setData(1);

    bitio.i2cDone( ) ;
    
    if ((options&I2cIO.IGNOREACKS)==0 && retval<0) {
      return retval ;
    } else {
      return tmp>>0 & 0xff;		// select LSB
    }
  }

  /**
   * Each line change is followed by clockRateWait, so bit timing comes only from how long the
   * I2cBitIO calls take.
   */
  private void setClock(int val) throws Exception {
    bitio.i2cWriteClock(val);
    clockRateWait();
  }

  // no delay between bit changes
  private void clockRateWait() {
  }

  private void setData(int val) throws Exception {
    // Turns any nonzero argument into 1, so callers can pass masked bits such as pattern & (1 <<
    // nbits) directly.
    bitio.i2cWriteData((val!=0)?1:0);
    clockRateWait();
  }

  private void setDataClock(int datacontrol, int clockcontrol) throws Exception {
    bitio.i2cWrite((datacontrol!=0)?1:0, clockcontrol);
    clockRateWait();
  }

  /**
   * The value is not masked; the read loops OR it into tmp's low bit, so they rely on it being 0
   * or 1.
   */
  private int getData() throws Exception {
    return bitio.i2cReadData( );
  }
  
}
