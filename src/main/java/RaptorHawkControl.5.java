import java.io.OutputStream;

/**
 * Each model flag guards its own if statement rather than an else-if chain, so every flag that is
 * set runs its own block in each method.
 */
class RaptorHawkControl extends CameraControlRS232
{
  double EXPCLK=25e6, FPSCLK=0;

  boolean isHawk=false,isOwlCL320=false,isOwlCL640=false,isOwlCL640Mini=false;
  boolean isNinox640=false,isOwl1280COTS=false,isNinox1280=false,isFalconIII=false;

  /**
   * Exposure and period are 40-bit values over five registers: reg-1 holds bits 32-39 and reg+0 to
   * reg+3 the lower bytes, e.g. periodReg 221 uses registers 220 to 224.
   */
  int exposureReg=238, periodReg=221;

  @Override
  protected void camStatus(OutputStream serial, CameraState state, int level) throws SerialControlException
  {
    RaptorHawkState st=(RaptorHawkState)state;
    // Level 0 refreshes only the CCD temperature and level 1 refreshes both temperatures. Other
    // levels go straight to the base class.
    if (level==0) updateCCDTemp(st,true);
    if (level==1) { updateCCDTemp(st,true); updatePCBTemp(st,true); }
    super.camStatus(serial,state,level);
  }

  private void updatePCBTemp(RaptorHawkState st, boolean extCom) throws SerialControlException
  {
    byte[] buf;

    if (isHawk) ;
    if (isOwlCL320)
    {
      // Makes st.retries+1 attempts. If all of them fail, pcbTemp keeps its previous value and no
      // exception escapes.
      for (int retries=st.retries; ; retries--)
      {
        try
        {
          buf=query(new byte[] { 0x53, (byte)0x97, 0x02, 0x50 },2);
          // Whole degrees plus a fraction in 1/256 steps, e.g. 0x1A,0x80 gives 26.5.
          st.pcbTemp=(buf[0]&0xFF)+(buf[1]&0xFF)/256.0;
          break;
        }
        catch (SerialControlException e) { if (retries>0) continue; break; }
      }
    }
    if (isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 || isFalconIII)
    {
      for (int retries=st.retries; ; retries--)
      {
        try
        {
          if (isFalconIII) query(0);  // dummy query
          // Big-endian 16-bit value in 1/16 steps, e.g. 0x01,0x90 gives 400/16 = 25.0.
          st.pcbTemp=((query(0x70)&0xFF)*256+(query(0x71)&0xFF))/16.0;
          if (isFalconIII) st.pcbTemp=((query(0x70)&0xFF)*256+(query(0x71)&0xFF))/16.0;
          break;
        }
        catch (SerialControlException e) { if (retries>0) continue; break; }
      }
    }
  }

  private void updateCCDTemp(RaptorHawkState st, boolean extCom) throws SerialControlException
  {
    int adc;
    byte[] buf;

    // With extCom false the caller must already have disabled external commands and re-enable them
    // itself, as camDownloadID does.
    if (extCom) sendDisableExtCom(null);
    if (isOwlCL320)
    {
      for (int retries=st.retries; ; retries--)
      {
        try
        {
          buf=query(new byte[] { 0x53, (byte)0x91, 0x02, 0x50 },2);
          // 12-bit reading in which only the low nibble of the first byte counts, e.g. 0x0A,0x34
          // gives 2612.
          adc=((buf[0]&0xF)<<8)|(buf[1]&0xFF);
          // Maps linearly from the calibration counts adcCal0 to 0 and adcCal40 to 40. These
          // counts stay 0 until camDownloadID has read them.
          st.ccdTemp=MathX.interpolateXtoY(adc,st.adcCal0,st.adcCal40,0,40);
          break;
        }
        catch (SerialControlException e) { if (retries>0) continue; break; }
      }
    }
    if (isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 || isFalconIII)
    {
      for (int retries=st.retries; ; retries--)
      {
        try
        {
          if (isFalconIII) query(0);  // dummy query
          adc=((query(0x6E)&0xF)<<8)|(query(0x6F)&0xFF);
          if (isFalconIII) adc=((query(0x6E)&0xF)<<8)|(query(0x6F)&0xFF);
          st.ccdTemp=MathX.interpolateXtoY(adc,st.adcCal0,st.adcCal40,0,40);
          break;
        }
        catch (SerialControlException e) { if (retries>0) continue; break; }
      }
    }
    if (isHawk)
    {
      for (int retries=st.retries; ; retries--)
      {
        try
        {
          buf=query(new byte[] { 0x53, (byte)0x91, 0x02, 0x50 },2);
          adc=((buf[0]&0xF)<<8)|(buf[1]&0xFF);
          // 2048 counts equal 5 V, e.g. adc 1024 gives 2.5 V. The 12-bit maximum of 4095 stays
          // just under 10 V.
          double vadc=(double)(adc)*5/2048;
          // For example, 2.5 V gives ln(33.33/27.404)/-0.0446, about -4.4. An adc of 0 takes the
          // log of 0, which yields positive infinity.
          st.ccdTemp=Math.log(vadc*100/(10-vadc)/27.404)/-0.0446;
          break;
        }
        catch (SerialControlException e) { if (retries>0) continue; break; }
      }
    }
    if (extCom) sendEnableExtCom(null);
  }

  @Override
  protected void camInit(OutputStream serial, boolean factory) throws SerialControlException
  {
    RaptorHawkState st=(RaptorHawkState)state;

    if (isHawk)
    {
      sendEnableExtCom(serial);
    }
    if (isOwlCL320)
    {
      send320(serial,new byte[] { 0x4F, 0x12, 0x50 });
    }
    if (isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 || isFalconIII)
    {
      try
      {
      // Bit 0x40 asks for checksums when st.chksum is set. A failure here is swallowed, and the
      // 100 ms pause runs either way.
      send640(serial,new byte[] { 0x4F, (byte)(0x12|(st.chksum?0x40:0)), 0x50 }, st.timeout, true);
      }
      catch (SerialControlException e){}
      rs232.sleep(100);
    }
  }

  @Override
  protected void camDownloadID(CameraState state) throws SerialControlException
  {
    RaptorHawkState st=(RaptorHawkState)state;

    byte[] buf;
    int major,minor;

    // Fields are cleared first, so a throw from a later step leaves them blank rather than holding
    // the old values.
    st.serial="";
    st.microVersion="";
    st.fpgaVersion="";
    st.fpgaVersions[0]=0;
    st.fpgaVersions[1]=0;
    st.buildDate="";
    st.buildCode="";
    st.pcbTemp=0;
    st.ccdTemp=0;
    st.adcCal0=0;
    st.adcCal40=0;
    st.dacCal0=0;
    st.dacCal40=0;

    for (int retries=st.retries; ; retries--)
    {
      try
      {
        buf=query(new byte[] { 0x56, 0x50 },2);
        major=buf[0]&0xFF;
        minor=buf[1]&0xFF;
        st.microVersion="V"+Integer.toString(major)+"."+Integer.toString(minor);
      }
      catch (SerialControlException e) { if (retries>0) continue; throw e; }
      break;
    }
    if (isHawk)
    {
      for (int retries=st.retries; ; retries--)
      {
        try
        {
          byte[] oeprom=new byte[] { 0x53, (byte)0xAE, 0x05, 0x01, 0x00, 0x00, 0x02, 0x00, 0x50 };
          byte[] ser=new byte[] { 0x53, (byte)0xaf, 0x02, 0x50 };
          sendEnableEprom(null);
          query(oeprom,0);
          buf=query320(ser,2);
          major=buf[0]&0xFF;
          minor=buf[1]&0xFF;
          // Little-endian 16-bit, e.g. 0x39,0x30 gives 12345.
          st.serial=Integer.toString(major|(minor<<8));
          break;
        }
        catch (SerialControlException e) { if (retries>0) continue; throw e; }
      }
    }
    if (isOwlCL320 || isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 || isFalconIII)
    {
      for (int retries=st.retries; ; retries--)
      {
        try
        {
          byte[] oeprom=new byte[] { 0x53, (byte)0xAE, 0x05, 0x01, 0x00, 0x00, 0x02, 0x00, 0x50 };
          byte[] id=new byte[] { 0x53, (byte)0xAF, 0x12, 0x50 };
          byte[] id1280=new byte[] { 0x53, 0x05, 0x05, 0x12, 0x03, 0x00, 0x00, 0x00, 0x50 };
          byte[] idIII=new byte[] { 0x53, 0x03, 0x05, 0x12, 0x03, 0x41, 0x00, 0x00, 0x50 };
          sendEnableEprom(null);
          // The 18-byte block holds the serial in [0..1], three date fields in [2..4], a
          // 5-character build code in [5..9] and four little-endian calibration words in [10..17].
          if (isOwl1280COTS || isNinox1280) buf=query(id1280,18);
          else if (isFalconIII) buf=query(idIII,18);
          else { query(oeprom,0); buf=query(id,18); }
          major=buf[0]&0xFF;
          minor=buf[1]&0xFF;
          st.serial=Integer.toString(major|(minor<<8));
          st.buildCode=new String(buf,5,5);
          major=buf[2]&0xFF; minor=buf[3]&0xFF;
          // Each field is zero-padded to two digits, e.g. 3,7,21 gives "03/07/21".
          st.buildDate=StringX.padLeft(Integer.toString(major),2,'0')+"/"+StringX.padLeft(Integer.toString(minor),2,'0')+"/"+StringX.padLeft(Integer.toString(buf[4]&0xFF),2,'0');
          st.adcCal0=(buf[11]&0xFF)*256+(buf[10]&0xFF);
          st.adcCal40=(buf[13]&0xFF)*256+(buf[12]&0xFF);
          st.dacCal0=(buf[15]&0xFF)*256+(buf[14]&0xFF);
          st.dacCal40=(buf[17]&0xFF)*256+(buf[16]&0xFF);
          break;
        }
        catch (SerialControlException e) { if (retries>0) continue; throw e; }
      }
    }
    // The temperature updates run with extCom false because external commands are already disabled
    // here until the enable below.
    sendDisableExtCom(null);
    major=(query(0x7E)&0xFF);
    minor=(query(0x7F)&0xFF);
    st.fpgaVersions[0]=major;
    st.fpgaVersions[1]=minor;
    st.fpgaVersion="V"+Integer.toString(major)+"."+Integer.toString(minor);
    updatePCBTemp(st,false);
    updateCCDTemp(st,false);
    sendEnableExtCom(null);
    super.camDownloadID(st);
  }

  private double fpsClk(RaptorHawkState st)
  {
    return FPSCLK;
  }

  private double expClk(RaptorHawkState st)
  {
    if (isOwl1280COTS || isNinox1280) return (st.roicGain==1)?100e3:1e6;
    else return EXPCLK;
  }
  
  private double expLongClk(RaptorHawkState st)
  {
    if (isNinox1280) return 70e6;
    else return EXPCLK;
  }
  
  private double trigClk(RaptorHawkState st)
  {
    if (isOwl1280COTS || isNinox1280) return FPSCLK;
    else return EXPCLK;
  }

  private double FOT(RaptorHawkState st)
  {
    if (isOwl1280COTS || isNinox1280)
    {
      // maxExposure returns 0 for any other model, AEC state or frame rate.
      if (isNinox1280 && st.longExpMode!=0) return (st.roicGain==1)?10.418:7.52;
      else  return (st.roicGain==1)?13.54:7.52;
    }
    else return 0;
  }
  
  private double FOT2(RaptorHawkState st)
  {
    if (isNinox640 || isOwlCL640 || isOwlCL640Mini) return (st.roicGain==1)?10.0:7.0;
    else return 0;
  }

  private double maxExposure(RaptorHawkState st)
  {
    if (isNinox1280 && st.aecState==1)
    {
      switch (st.frameRate)
      {
      case 1000: return 86.46;
      case 2500: return 26.46;
      case 2997: return 19.82;
      case 3000: return 19.79;
      case 5000: return 6.46;
      case 5994: return 3.14;
      case 6000: return 3.12;
      default: break;
      }
    }
    return 0;
  }

  protected int camUploadStateFalconIII(OutputStream serial, CameraState state, CameraState ref) throws SerialControlException
  {
    RaptorHawkState st=(RaptorHawkState)state;
    RaptorHawkState ref2=(RaptorHawkState)ref;

    int changed=0;
    if (ref2==null || st.pixelClk!=ref2.pixelClk)
    {
      // Disable is sent only before the first write. The TEC setpoint and emGain blocks do not
      // count toward changed.
      if (changed++==0) sendDisableExtCom(serial);
      byte pclk=0;
      // Any other pixelClk writes 0x00, which is read back as 40.
      if (st.pixelClk==10) pclk=0x06;
      else if (st.pixelClk==20) pclk=0x02;
      send(serial,0xA3,pclk);
    }
    if (ref2==null || st.patternProc!=ref2.patternProc)
    {
      if (changed++==0) sendDisableExtCom(serial);
      send(serial,0xF7,(byte)((st.patternProc!=0)?0x04:0x01));
    }
    if (ref2==null || st.frameRate!=ref2.frameRate || st.framePeriod!=ref2.framePeriod)
    {
      if (changed++==0) sendDisableExtCom(serial);
      long fpsi=LongX.round(st.framePeriod/1e3*FPSCLK);
      send(serial,periodReg-1,(byte)(fpsi>>32));
      send(serial,periodReg+0,(byte)(fpsi>>24));
      send(serial,periodReg+1,(byte)(fpsi>>16));
      send(serial,periodReg+2,(byte)(fpsi>> 8));
      send(serial,periodReg+3,(byte)(fpsi>> 0));
    }
    if (ref2==null || st.exposure!=ref2.exposure)
    {
      if (changed++==0) sendDisableExtCom(serial);
      // For example, exposure 10 at 25e6 gives 250000 ticks, sent as bytes 00,00,03,D0,90.
      long expi=LongX.round(st.exposure/1e3*expClk(st));
      send(serial,exposureReg-1,(byte)(expi>>32));
      send(serial,exposureReg+0,(byte)(expi>>24));
      send(serial,exposureReg+1,(byte)(expi>>16));
      send(serial,exposureReg+2,(byte)(expi>> 8));
      send(serial,exposureReg+3,(byte)(expi>> 0));
    }
    if ((ref2==null || st.tecState!=ref2.tecState || st.tecSetpoint!=ref2.tecSetpoint) && st.tecState!=0)
    {
      // Inverse calibration turns degrees into DAC counts. Written only while the TEC is on.
      int val=IntX.round(MathX.interpolateYtoX(st.tecSetpoint,st.dacCal0,st.dacCal40,0,40));
      send(serial,0x03,(byte)(val>>8));
      send(serial,0x04,(byte)val);
    }
    if (ref2==null || st.emGain!=ref2.emGain)
    {
      send(serial,0x01,(byte)(st.emGain>>8));
      send(serial,0x02,(byte)(st.emGain));
    }
    if (ref2==null || st.tecState!=ref2.tecState || st.tecSetpoint!=ref2.tecSetpoint || st.fanControl!=ref2.fanControl)
    {
      if (changed++==0) sendDisableExtCom(serial);
      int val=0;
      if (st.tecState!=0) val|=0x01;
      // Bit 4 is inverted relative to fanControl, and bit 7 is always set. Download undoes the
      // inversion.
      if (st.fanControl==0) val|=0x10;
      send(serial,0x00,(byte)(0x80|val));
    }
    if (ref2==null || st.videoMode!=ref2.videoMode || st.trigPolarity!=ref2.trigPolarity)
    {
      if (changed++==0) sendDisableExtCom(serial);
      int val=0;
      if (st.videoMode==99) val|=0x06;
      // Bit 0x80 is set for trigPolarity 0, only in this mode. Any other videoMode reads back as
      // 99.
      if (st.videoMode==IntX.CC(120,115)) val|=0x40|((st.trigPolarity==0)?0x80:0x00);
      send(serial,0xD4,(byte)(val));
    }
    if (changed>0) sendEnableExtCom(serial);
    // Returns the base class result, not changed.
    return super.camUploadState(serial,st,ref2);
  }

  protected void camDownloadStateFalconIII(CameraState state) throws SerialControlException
  {
    RaptorHawkState st=(RaptorHawkState)state;

    sendDisableExtCom(null);
    // Unknown codes leave pixelClk as it was.
    switch(query(0xA3))
    {
    case 0x00: st.pixelClk=40; break;
    case 0x02: st.pixelClk=20; break;
    case 0x06: st.pixelClk=10; break;
    }
    // Masking with 0xFFL makes each byte a long, so the 32-bit shift and sign are right.
    long period=(query(periodReg-1)&0xFFL)<<32|(query(periodReg+0)&0xFFL)<<24|(query(periodReg+1)&0xFFL)<<16|(query(periodReg+2)&0xFFL)<<8|(query(periodReg+3)&0xFFL)<<0;
    st.framePeriod=period/FPSCLK*1e3;
    st.frameRate=IntX.round(period/FPSCLK*1e3);
    long exposure=(query(exposureReg-1)&0xFFL)<<32|(query(exposureReg+0)&0xFFL)<<24|(query(exposureReg+1)&0xFFL)<<16|(query(exposureReg+2)&0xFFL)<<8|(query(exposureReg+3)&0xFFL)<<0;
    st.exposure=exposure/expClk(st)*1e3;
    st.emGain=((query(1)&0xFF)<<8)|(query(2)&0xFF);
    int b0=query(0);
    st.tecState=b0&0x01;
    st.fanControl=((b0&0x10)!=0)?0:1;
    // Reads back as 4 or 0, while upload only tests for nonzero.
    st.patternProc=(query(0xF7)==0x04)?4:0;
    st.tecSetpoint=IntX.round(MathX.interpolateXtoY(((query(3)&0xFF)<<8)|(query(4)&0xFF),st.dacCal0,st.dacCal40,0,40));
    b0=query(0xD4);
    if ((b0&0x40)!=0) st.videoMode=IntX.CC(120,115);
    else st.videoMode=99;
    st.trigPolarity=((b0&0x80)!=0)?0:1;
    sendEnableExtCom(null);
    super.camDownloadState(st);
  }

}
