import java.io.OutputStream;

//----------------------------------------------------------------------------
// Control of SiliconVideo9001 camera over RS232
//----------------------------------------------------------------------------

class SiliconVideo9001Control extends CameraControlRS232 {

  boolean isMT9M001 = false, isXX9M001 = false;
  boolean isMT9T001 = false, isXX9T001 = false;
  boolean isMT9P001 = false, isXX9P001 = false;
  boolean isSV9N001 = false, isMT9N001 = false, isXX9N001 = false;
  boolean isSV9J001 = false, isMT9J001 = false, isXX9J001 = false;
  boolean isSV9F002 = false, isMT9F002 = false, isXX9F002 = false;
  boolean isMasterSlave = false;

  SerialControl rs232;

  String mesgBadChipVersion;

  // Reads the chip ID and, for the 9N001/9J001/9F002 sensors, the PLL limits
  // and the current PLL settings into camMinMaxDope.
  @Override
  protected void camDownloadID(CameraState state) throws SerialControlException {
    SiliconVideo9001State siState = (SiliconVideo9001State) state;
    siState.ID = 0;
    siState.revision = 0;
    siState.camModel = "";
    siState.camVersion = "";
    siState.camSerial = "";
    siState.camFpgaVers = "";
    siState.camFpgaInfo = "";
    siState.camMinMaxDope = "";

    try		{
      siState.ID = querySensor(0);
      if ( isXX9N001 | isXX9J001 | isXX9F002 )
        siState.revision = querySensor(2);

      if ( (isXX9M001 && ((siState.ID & 0xff00) != 0x8400)) ||
           (isXX9T001 && ((siState.ID & 0xff00) != 0x1600)) ||
           (isXX9P001 && ((siState.ID & 0xff00) != 0x1800)) ||
           (isXX9N001 && ((siState.ID & 0xff00) != 0x2b00)) ||
           (isXX9J001 && ((siState.ID & 0xff00) != 0x2c00)) ||
           (isXX9F002 && ((siState.ID & 0xff00) != 0x2e00)) ) {
        if ( siState.ID == 0 )
          MuiSystem.theErrorLog.post(this,
          new SerialControlException(-15,
          errorMessage(mesgBadChipVersion, Integer.toString(siState.ID, 16))));
        else
          MuiSystem.theErrorLog.post(this,
          new SerialControlException(-15,
          errorMessage(SerialControlException.mesgBadResponse,
            "Chip Version", Integer.toString(siState.ID, 16))));
      }
    } catch (SerialControlException e) {}

    if ( isMT9F002 | isMT9J001 | isMT9N001 ||
         isSV9F002 | isSV9J001 | isSV9N001 &&
         options.indexOf("EpixMode")>=0 ) {
      // float limits are held in two 16 bit registers, high word first
      float pll_freq_min =
        Float.intBitsToFloat( (querySensor(4352) << 16) |
        (querySensor(4354) & 0xffff) );
      float pll_freq_max =
        Float.intBitsToFloat( (querySensor(4356) << 16) |
        (querySensor(4358) & 0xffff) );
      float pll_ip_freq_min =
        Float.intBitsToFloat( (querySensor(4364) << 16) |
        (querySensor(4366) & 0xffff) );
      float pll_ip_freq_max =
        Float.intBitsToFloat( (querySensor(4368) << 16) |
        (querySensor(4370) & 0xffff) );
      float pll_nom_freq_min =
        Float.intBitsToFloat( (querySensor(4376) << 16) |
        (querySensor(4378) & 0xffff) );
      float pll_nom_freq_max =
        Float.intBitsToFloat( (querySensor(4380) << 16) |
        (querySensor(4382) & 0xffff) );
      float vt_sys_clk_min =
        Float.intBitsToFloat( (querySensor(4388) << 16) |
        (querySensor(4390) & 0xffff) );
      float vt_sys_clk_max =
        Float.intBitsToFloat( (querySensor(4392) << 16) |
        (querySensor(4394) & 0xffff) );
      float vt_pix_clk_min =
        Float.intBitsToFloat( (querySensor(4396) << 16) |
        (querySensor(4398) & 0xffff) );
      float vt_pix_clk_max =
        Float.intBitsToFloat( (querySensor(4400) << 16) |
        (querySensor(4402) & 0xffff) );
      float op_sys_clk_min =
        Float.intBitsToFloat( (querySensor(4452) << 16) |
        (querySensor(4454) & 0xffff) );
      float op_sys_clk_max =
        Float.intBitsToFloat( (querySensor(4456) << 16) |
        (querySensor(4458) & 0xffff) );
      float op_pix_clk_min =
        Float.intBitsToFloat( (querySensor(4464) << 16) |
        (querySensor(4466) & 0xffff) );
      float op_pix_clk_max =
        Float.intBitsToFloat( (querySensor(4468) << 16) |
        (querySensor(4470) & 0xffff) );
      int pre_pll_clk_div_min = querySensor(4360);
      int pre_pll_clk_div_max = querySensor(4362);
      int pll_multiplier_min = querySensor(4372);
      int pll_multiplier_max = querySensor(4374);
      int vt_sys_clk_div_min = querySensor(4384);
      int vt_sys_clk_div_max = querySensor(4386);
      int vt_pix_clk_div_min = querySensor(4404);
      int vt_pix_clk_div_max = querySensor(4406);
      int op_sys_clk_div_min = querySensor(4448);
      int op_sys_clk_div_max = querySensor(4450);
      int op_pix_clk_div_min = querySensor(4460);
      int op_pix_clk_div_max = querySensor(4462);
      int frame_length_min = querySensor(4416);
      int frame_length_max = querySensor(4418);
      int line_length_min = querySensor(4420);
      int line_length_max = querySensor(4422);
      int line_blanking_min = querySensor(4424);
      int frame_blanking_min = querySensor(4426);
      int x_addr_start_min = querySensor(4480);
      int y_addr_start_min = querySensor(4482);
      int x_addr_start_max = querySensor(4484);
      int y_addr_start_max = querySensor(4486);

      siState.camMinMaxDope =
        "" + vt_sys_clk_min + "\n" +
        "" + vt_sys_clk_max + "\n" +
        "" + vt_pix_clk_min + "\n" +
        "" + vt_pix_clk_max + "\n" +
        "" + op_sys_clk_min + "\n" +
        "" + op_sys_clk_max + "\n" +
        "" + op_pix_clk_min + "\n" +
        "" + op_pix_clk_max + "\n" +
        "" + pll_nom_freq_min + "\n" +
        "" + pll_nom_freq_max + "\n" +
        "" + pll_ip_freq_min + "\n" +
        "" + pll_ip_freq_max + "\n" +
        "" + pll_freq_min + "\n" +
        "" + pll_freq_max + "\n" +
        "" + pre_pll_clk_div_min + "\n" +
        "" + pre_pll_clk_div_max + "\n" +
        "pll_multiplier_min=" + pll_multiplier_min + "\n" +
        "pll_multiplier_max=" + pll_multiplier_max + "\n" +
        "" + vt_sys_clk_div_min + "\n" +
        "" + vt_sys_clk_div_max + "\n" +
        "" + vt_pix_clk_div_min + "\n" +
        "" + vt_pix_clk_div_max + "\n" +
        "" + op_sys_clk_div_min + "\n" +
        "" + op_sys_clk_div_max + "\n" +
        "" + op_pix_clk_div_min + "\n" +
        "" + op_pix_clk_div_max + "\n" +
        "frame_length_min=" + frame_length_min + "\n" +
        "frame_length_max=" + frame_length_max + "\n" +
        "line_length_min=" + line_length_min + "\n" +
        "line_length_max=" + line_length_max + "\n" +
        "line_blanking_min=" + line_blanking_min + "\n" +
        "frame_blanking_min=" + frame_blanking_min + "\n" +
        "x_addr_start_min=" + x_addr_start_min + "\n" +
        "y_addr_start_min=" + y_addr_start_min + "\n" +
        "x_addr_start_max=" + x_addr_start_max + "\n" +
        "y_addr_start_max=" + y_addr_start_max + "\n";

      short[] dopeArray = new short[7];

      pllDope( siState, siState.pixelClkFreq, dopeArray, 0 );
      short vt_pix_clk_div  = dopeArray[0];
      short vt_sys_clk_div  = dopeArray[1];
      short pre_pll_clk_div = dopeArray[2];
      short pll_multiplier  = dopeArray[3];
      short op_pix_clk_div  = dopeArray[4];
      short op_sys_clk_div  = dopeArray[5];
      short row_speed       = dopeArray[6];

      double pll_freq     = pllDope(siState,siState.pixelClkFreq, null, 1);
      double pll_ip_freq  = pllDope(siState,siState.pixelClkFreq, null, 2);
      double pll_nom_freq = pllDope(siState,siState.pixelClkFreq, null, 3);
      double vt_sys_clk = pllDope(siState,siState.pixelClkFreq, null, 4);
      double op_sys_clk = pllDope(siState,siState.pixelClkFreq, null, 5);
      double vt_pix_clk = pllDope(siState,siState.pixelClkFreq, null, 6);
      double op_pix_clk = pllDope(siState,siState.pixelClkFreq, null, 7);
      double clk_pixel  = pllDope(siState,siState.pixelClkFreq, null, 8);
      double clk_op     = pllDope(siState,siState.pixelClkFreq, null, 9);

      if ( (vt_pix_clk_div  < vt_pix_clk_div_min)  | (vt_pix_clk_div  > vt_pix_clk_div_max) )
        MuiSystem.theErrorLog.postError(this,
          new Frase("" + vt_pix_clk_div + ") out of bounds."));
      if ( (vt_sys_clk_div  < vt_sys_clk_div_min)  | (vt_sys_clk_div  > vt_sys_clk_div_max) )
        MuiSystem.theErrorLog.postError(this,
          new Frase("" + vt_sys_clk_div + ") out of bounds."));
      if ( (pre_pll_clk_div < pre_pll_clk_div_min) | (pre_pll_clk_div > pre_pll_clk_div_max) )
        MuiSystem.theErrorLog.postError(this,
          new Frase("" + pre_pll_clk_div + ") out of bounds."));
      if ( (pll_multiplier  < pll_multiplier_min)  | (pll_multiplier  > pll_multiplier_max) )
        MuiSystem.theErrorLog.postError(this,
          new Frase("PLL pll_multiplier (" + pll_multiplier + ") out of bounds."));
      if ( (op_pix_clk_div  < op_pix_clk_div_min)  | (op_pix_clk_div  > op_pix_clk_div_max) )
        MuiSystem.theErrorLog.postError(this,
          new Frase("" + op_pix_clk_div + ") out of bounds."));
      if ( (op_sys_clk_div  < op_sys_clk_div_min)  | (op_sys_clk_div  > op_sys_clk_div_max) )
        MuiSystem.theErrorLog.postError(this,
          new Frase("" + op_sys_clk_div + ") out of bounds."));
      if ( (pll_freq        < pll_freq_min)        | (pll_freq        > pll_freq_max) )
        MuiSystem.theErrorLog.postError(this,
          new Frase("" + pll_freq + ") out of bounds."));
      if ( (pll_ip_freq     < pll_ip_freq_min)     | (pll_ip_freq     > pll_ip_freq_max) )
        MuiSystem.theErrorLog.postError(this,
          new Frase("" + pll_ip_freq + ") out of bounds."));
      if ( (pll_nom_freq    < pll_nom_freq_min)    | (pll_nom_freq    > pll_nom_freq_max) )
        MuiSystem.theErrorLog.postError(this,
          new Frase("" + pll_nom_freq + ") out of bounds."));
      if ( (vt_sys_clk      < vt_sys_clk_min)      | (vt_sys_clk      > vt_sys_clk_max) )
        MuiSystem.theErrorLog.postError(this,
          new Frase("" + vt_sys_clk + ") out of bounds."));
      if ( (op_sys_clk      < op_sys_clk_min)      | (op_sys_clk      > op_sys_clk_max) )
        MuiSystem.theErrorLog.postError(this,
          new Frase("" + op_sys_clk + ") out of bounds."));
      if ( (vt_pix_clk      < vt_pix_clk_min)      | (vt_pix_clk      > vt_pix_clk_max) )
        MuiSystem.theErrorLog.postError(this,
          new Frase("" + vt_pix_clk + ") out of bounds."));
      if ( (op_pix_clk      < op_pix_clk_min)      | (op_pix_clk      > op_pix_clk_max) )
        MuiSystem.theErrorLog.postError(this,
          new Frase("" + op_pix_clk + ") out of bounds."));

      siState.camMinMaxDope +=
        "" + vt_pix_clk_div + "\n" +
        "" + vt_sys_clk_div + "\n" +
        "" + pre_pll_clk_div + "\n" +
        "pll_multiplier=" + pll_multiplier + "\n" +
        "" + op_pix_clk_div + "\n" +
        "" + op_sys_clk_div + "\n" +
        "" + pll_freq + "\n" +
        "" + pll_ip_freq + "\n" +
        "" + pll_nom_freq + "\n" +
        "" + vt_sys_clk + "\n" +
        "" + op_sys_clk + "\n" +
        "" + vt_pix_clk + "\n" +
        "" + op_pix_clk + "\n" +
        "clk_pixel=" + clk_pixel + "\n" +
        "" + clk_op + "\n" +
        "row_speed=0x" + Integer.toString(row_speed, 16) + "\n";
    }

    if ( isXX9F002 )   {
      int softReset = querySensor(12314);
      send(null, 12314, (short)(softReset | 32));
      siState.craCode = (querySensor(12794) >> 9) & 7;
      send(null, 12314, (short)(softReset));
    }
    super.camDownloadID(siState);
  }

  @Override
  protected int camCommand(OutputStream dvip, CameraState state, int cmd) throws SerialControlException
  {
    SiliconVideo9001State siState = (SiliconVideo9001State)state;

    if ( cmd == 0 )
    {
      if ( isMT9M001 ) {}
      if ( isMT9T001 )	{
        send(dvip, 11, (short)2);
      }
      if ( isMT9P001 )		{
        send(dvip, 11, (short)4);
      }
      if ( isMT9N001 )		{
      }
      if ( isMT9J001 )		{
      }
      if ( isMT9F002 )		{
      }
    }
    return 100;
  } // END: camCommand

  @Override
  protected void camReset(boolean normal) throws SerialControlException
  {
    if ( isXX9M001 | isXX9T001 ) {
      try	{
        short reset[] = { (short)0x0001 };
        logIoctlWrite((byte)13, reset);
        rs232.ioctlwrite(13, reset);
        short unreset[] = { (short)0x0000 };
        logIoctlWrite((byte)13, unreset);
        rs232.ioctlwrite(13, unreset);
      } catch (SerialControlException e)  {
        throw new SerialControlException(e.code,
          errorMessage(e.getMessage(), ""));
      }
    } else if ( !isXX9P001 &&
                isXX9N001 | isXX9J001 | isXX9F002 ) {
      if ( normal ) { // write bit 1 set, then cleared
        try	{
          int i = 2;
          while ( i-- != 0 )			{
            if ( ((SiliconVideo9001State)state).isCamLink ) {
              send(null, 12314, (short)(0xc | ((i & 1) << 1)));
            } else {
              short trigCntl[] = { (short)(0x10cc | ((i & 1) << 1)) };
              logIoctlWrite((short)12314, trigCntl);
              rs232.ioctlwrite(12314, trigCntl);
            }
          }
        } catch (SerialControlException e)   {}
      }
    }
    super.camReset(normal);
  } // END: camReset

  @Override
  protected void camInit(OutputStream dvip, boolean normal) throws SerialControlException
  {
    SiliconVideo9001State state = (SiliconVideo9001State)this.state;
    if ( state.isCamLink &&  isXX9J001 ) {
      rs232.xmt( StringX.getLowBytes("") );
      rs232.xmt( StringX.getLowBytes("") );
      rs232.xmt( StringX.getLowBytes("") );
      rs232.xmt( StringX.getLowBytes("") );
      rs232.xmt( StringX.getLowBytes("") );
      rs232.xmt( StringX.getLowBytes("") );
      rs232.xmt( StringX.getLowBytes("") );
    }

    if ( isXX9M001 )   {
      if ( isMasterSlave )
        send( dvip, 11, (short)1 );
    } if ( isXX9P001 )   {
      send( dvip, 0x35, (short)0x10 );
      send( dvip, 11, (short)1 );
    } if ( isXX9N001 )   {  // sensor register setup for 9N001
      send( dvip, 12314, (short)4304 );
      send( dvip, 8, (short)336 );
      send( dvip, 12314, (short)4312 );

      send( dvip, 12652, (short)-19352 );
      send( dvip, 12356, (short)1428 );
      int tmp=querySensor(12416);
      send( dvip, 12416, (short)(tmp|128) );

      send( dvip, 12430, (short)-10646 );
      send( dvip, 12440, (short)-4956 );
      send( dvip, 12442, (short)-23132 );
      send( dvip, 12444, (short)-26368 );
      send( dvip, 12466, (short)-16384 );
      send( dvip, 12514, (short)255 );
      send( dvip, 12518, (short)255 );

      send( dvip, 12522, (short)-23548 );
      send( dvip, 12526, (short)-23540 );
      send( dvip, 12530, (short)-23548 );

      send( dvip, 12542, (short)28762 );
      send( dvip, 12544, (short)27740 );
      send( dvip, 12546, (short)-23974 );
      send( dvip, 12550, (short)22556 );

      send( dvip, 12570, (short)28188 );
      send( dvip, 12584, (short)-23550 );
      send( dvip, 12586, (short)-23038 );

      send( dvip, 12656, (short)2068 );
      send( dvip, 12666, (short)-32766 );
      send( dvip, 12668, (short)-32766 );
      send( dvip, 12736, (short)255 );
      send( dvip, 12744, (short)-23032 );
      send( dvip, 12746, (short)255 );
      send( dvip, 12748, (short)255 );
      send( dvip, 12750, (short)-23294 );
      send( dvip, 12752, (short)255 );
      send( dvip, 12424, (short)24824 );
      send( dvip, 12314, (short)4296 );
      send( dvip, 0x0304, (short)0x0008 );
      send( dvip, 12314, (short)(0 | (1<<12) | (1<<7) | (1<<6) | (1<<3) | (1<<2)) );
    }
    if ( isXX9J001 )   {  // sensor register setup for 9J001
      send( dvip, 12314, (short)4296 );
      short dope[] = new short[7];
      pllDope( state, state.pixelClkFreq, dope, 0 );
      // PLL settings
      send( dvip,  768, dope[0] );
      send( dvip,  770, dope[1] );
      send( dvip,  772, dope[2] );
      send( dvip,  774, dope[3] );
      send( dvip,  776, dope[4] );
      send( dvip,  778, dope[5] );

      send( dvip, 12310, (short)(dope[6]) );

      rs232.sleep( 2 );

      send( dvip, 0x316c, (short)0x0429 );
      send( dvip, 0x3174, (short)0x8000 );
      send( dvip, 0x3e40, (short)0xdc05 );
      send( dvip, 0x3e42, (short)0x6e22 );
      send( dvip, 0x3e44, (short)0xdc22 );
      send( dvip, 0x3e46, (short)0xff00 );
      send( dvip, 0x3ed4, (short)0xf998 );
      send( dvip, 0x3ed6, (short)0x9789 );
      send( dvip, 0x3ede, (short)0xe41a );
      send( dvip, 0x3ee0, (short)0xa43f );
      send( dvip, 0x3ee2, (short)0xa4bf );
      send( dvip, 0x3eec, (short)0x1221 );
      send( dvip, 0x3eee, (short)0x1224 );

      send( dvip, 0x31ae,  (short)769 );

      send( dvip, 12310,  (short)(0x0121) );

      send( dvip, 12314, (short)(0 | (1<<12) | (1<<7) | (1<<6) | (1<<3) | (1<<2)) );

      if ( !state.isCamLink )
      {
        send( dvip, 0, (short)0x01c9, false );
        send( dvip, 0, (short)0x9c10, false );
      }
    }
    if ( isXX9F002 )		{  // sensor register setup for 9F002
      if ( state.isCamLink )
        send( dvip, 12314, (short)(8) );
      else		{
        send( dvip, 12314, (short)4296 );

        short dope[] = new short[7];
        pllDope( state, state.pixelClkFreq, dope, 0 );
        // PLL settings
        send( dvip,  768, dope[0] );
        send( dvip,  770, dope[1] );
        send( dvip,  772, dope[2] );
        send( dvip,  774, dope[3] );
        send( dvip,  776, dope[4] );
        send( dvip,  778, dope[5] );

        send( dvip, 12310,  (short)( dope[6]) );
        rs232.sleep( 2 );
        send( dvip, 12718,  (short)769 );
      }

      int tmp = (0 | (1<<12) | (1<<7) | (1<<6) | (1<<3) | (1<<2));
      if (state.isCamLink )
        tmp &=  ~((1<<12) | (1<<7) | (1<<6));
      send( dvip, 12314, (short)tmp  );
    }
    super.camInit(dvip, normal);
  } // END: camInit

  private final double clk_pixel(SiliconVideo9001State state)
  {
    return pllDope(state, state.pixelClkFreq, null, 8);
  }

  private final double vt_pix_clk(SiliconVideo9001State state)
  {
    double clk = 0.0;
    if ( true | isXX9F002 ) {
      clk = pllDope(state, state.pixelClkFreq, null, 6);
    } else if ( isXX9N001 ) {
      clk = vt_sys_clk(state) / 4.0;
    } else if ( isXX9J001 ) {
      clk = vt_sys_clk(state) / 6.0;
    }
    return clk;
  }

  private final double vt_sys_clk(SiliconVideo9001State state)
  {
    double clk = 0.0;
    if ( true | isXX9F002 ) {
      clk = pllDope(state, state.pixelClkFreq, null, 4);
    } else if ( isXX9N001 ) {
      clk = state.pixelClkFreq / 8.0 * 64.0 / 1.0;
    } else if ( isXX9J001 ) {}
    return clk;
  }

  private final double op_sys_clk(SiliconVideo9001State state)
  {
    double clk = 0.0;
    if ( true | isXX9F002 ) {
      clk = pllDope(state, state.pixelClkFreq, null, 5);
    } else if ( isXX9N001 ) {
      clk = state.pixelClkFreq / 8.0 * 64.0 / 1.0;
    } else if ( isXX9J001 ) {}
    return clk;
  }

  private final double op_pix_clk(SiliconVideo9001State state)
  {
    double clk = 0.0;
    if ( true | isXX9F002 ) {
      clk = pllDope(state, state.pixelClkFreq, null, 7);
    } else if ( isXX9N001 ) {
      clk = op_sys_clk(state) / 8.0;
    } else if ( isXX9J001 ) {
      clk = op_sys_clk(state) / 12.0;
    }
    return clk;
  }

  private final double clk_op(SiliconVideo9001State state)
  {
    return pllDope(state, state.pixelClkFreq, null, 9);
  }

  // gain index to dB
  private double indexToDBGain9M001(int gainIndex)
  {
    double Vcvg= 1.0;
    if  (gainIndex <= 24)    // max 4
      Vcvg = 1.000 + 0.125 * gainIndex;
    else if (gainIndex <= 39)    // max 7.75
      Vcvg = 4.25 + 0.25 * (gainIndex  - 24 - 1);
    else
      Vcvg = 9 + 1 * (gainIndex - 24 -15 - 2);
    return 20.0 * MathX.log10( Vcvg );
  } // END: indexToDBGain9M001

} // END: SiliconVideo9001Control
