import java.io.OutputStream;

class SiliconVideo9001Control extends CameraControlRS232
{
	boolean isXX9M001=false;
	boolean isXX9T001=false;
	boolean isXX9P001=false;
	boolean isXX9N001=false;
	boolean isXX9J001=false;
	boolean isXX9F002=false;
	boolean combined9T001Gains = true; // use the 9P001 gain tables for 9T001 as well

	private int dBGainToIndex9M001(double dsp_gain)
	{
		double linaer = MathX.pow10(dsp_gain/20.0);
		if (linaer<=  4)      return IntX.round((linaer-  1)/0.125);
		if (linaer<=  8)      return 25+IntX.round((linaer-4.25)/0.25);
		/*else*/              return 41+IntX.round((linaer-  9)/1   );
	}

	private int indexToCode9M001(int index)
	{
		if (index<=24) return 8+index;
		else index=index-24; // M001 has intermediate step at index 25
		// Index 25..39 maps to codes 81..95, index 40 to 96, and index 41 upward to 97 upward, as
		// codeToIndex9M001 reads back.
		if (index<=15) return 81+index-1;
		else index-=15; // M001 has intermediate step at index 16
		return 97+index-2;
	}

	private int codeToIndex9M001(int code)
	{
		if (code<=32) return code-8;
		if (code<=96) return 25+(code-81);
		/*else*/      return 41+(code-97);
	}



	private double indexToDBGain9T001(int index)
	{
		// The T001 and P001 converters hand off to each other on opposite values of this flag, so
		// each call ends in exactly one table and never loops back. gainToIndex9P001 has no such
		// check and always uses the P001 table.
		if (combined9T001Gains) return indexToDBGain9P001(index);

		double dsp_gain=0;
		if (index<=24)      dsp_gain =   1+index*0.125;
		else if (index<=39) dsp_gain = 4.25+(index-24-1)*0.25; // T001 has intermediate step at index 25
		else                dsp_gain = 8+(index-24-15-1)*8   ; // T001 has intermediate step at index 16
		return 20*MathX.log10(dsp_gain);
	}

	private int dBGainToIndex9T001(double dsp_gain)
	{
		if (combined9T001Gains) return dBGainToIndex9P001(dsp_gain);

		double linear = MathX.pow10(dsp_gain/20.0);
		if (linear<=  4)      return IntX.round((linear-  1)/0.125);
		if (linear<=  8)      return 25+IntX.round((linear-4.25)/0.25);
		/*else*/              return 40+IntX.round((linear-  8)/8);
	}

	private int indexToCode9T001(int index)
	{
		if (combined9T001Gains) return indexToCode9P001(index);

		if (index<=24) return 8+index;
		else index=index-24; // T001 has intermediate step at index 25
		if (index<=15) return 81+index-1;
		else index-=15; // T001 has intermediate step at index 16
		// Above index 39 the step is carried in the high byte in units of 8. Index 41 gives
		// 96+(8<<8) = 2144, which codeToIndex9T001 maps back to 40+8/8 = 41.
		return 96+(((index-1)*8) << 8);
	}

	private int codeToIndex9T001(int code)
	{
		if (combined9T001Gains) return codeToIndex9P001(code);

		if (code<=32) return code-8;
		if (code<=96) return 25+(code-81);
		/*else*/      return 40+((code&0xff00)>>8)/8;
	}



	private double indexToDBGain9P001(int index)
	{
		if (!combined9T001Gains) return indexToDBGain9T001(index);

		double dsp_gain=0;
		if (index<25)      dsp_gain =   1+index*0.125;
		else if (index<41) dsp_gain = 4.25+(index-25)*0.25; // P001 has intermediate step at index 25
		else               dsp_gain = 9+(index-25-16)*1   ; // P001 has intermediate step at index 41
		// Example: index 24 gives a linear gain of 4, about 12.04 dB; index 41 gives 9, about
		// 19.08 dB.
		return 20*MathX.log10(dsp_gain);
	}

	private int dBGainToIndex9P001(double dsp_gain)
	{
		if (!combined9T001Gains) return dBGainToIndex9T001(dsp_gain);
		return gainToIndex9P001(MathX.pow10(dsp_gain/20.0));
	}

	private int gainToIndex9P001(double linear)
	{
		if (linear<=  4)      return IntX.round((linear-  1)/0.125);
		if (linear<=  8)      return 25+IntX.round((linear-4.25)/0.25);
		/*else*/              return 41+IntX.round((linear-  9)/1   );
	}

	private int indexToCode9P001(int index)
	{
		if (!combined9T001Gains) return indexToCode9T001(index);

		if (index<25) return 8+index;
		/*else */       index=index-25; // P has intermediate step at index 25
		if (index<16) return 64+(index)+17;
		/*else*/        index=index-16; // P has intermediate step at index 41
		return 96+(((index+1)) << 8);
	}

	private int codeToIndex9P001(int code)
	{
		if (!combined9T001Gains) return codeToIndex9T001(code);

		// A nonzero high byte marks the top range, and bit 6 with an empty high byte marks the
		// middle one. Index 25 gives code 81 (0x51) and index 41 gives 352 (0x160).
		if ((code&0xff40)==0) return code-8;
		if ((code&0xff00)==0) return 25+(code&0x3f)-17; // got to remove extra step: 0, 2*2^3 for 2x
		/*else*/                return 40+((code&0xff00)>>8);
	}



	private double codeToGain9N001(int code)
	{
		int col=(code>>9)&1; // Column
		int row=(code>>8)&1; // Row
		// Bits 9 and 8 give a factor of 1, 2 or 3 (3 whenever bit 9 is set), bit 7 doubles it, and
		// the low 7 bits count in steps of 1/32. Example 725 (0x2D5): 3*2*85/32 = 15.9375, the
		// base of the top index range.
		return 1*(2*col+row-col*row+1)*((((code>>7)&1)+0)+1)*(code&127)/32.0;
	}

	private double codeToDBGain9N001(int code)
	{
		return 20*MathX.log10(codeToGain9N001(code));
	}

	private double indexToGain9N001(int index)
	{
		double gain=0;
		// Each range steps by the same amount as the codes it maps to (1/32, 1/16, 1/8 and 3/16),
		// matching gainToIndex9N001.
		if      (index<=  31) gain =  1+(index- 0)*0.96875/31;
		else if (index<= 127) gain =  2+(index-32)*5.9375/95;
		else if (index<= 191) gain =  8+(index-32-96)*7.875/63;
		else                  gain =  15.9375+(index-32-96-64)*7.875/42;
		return gain;
	}

	private int gainToIndex9N001(double gain)
	{
		if (gain<=1.96875) return IntX.round((gain-     1)/0.03125);
		if (gain<=7.93750) return 32+IntX.round((gain-     2)/0.0625);
		if (gain<=15.8750) return 128+IntX.round((gain-     8)/0.125);
		/*else*/             return 192+IntX.round((gain-15.9375)/0.1875);
	}



	private int indexToCode9N001(int index)
	{
		int code;
		if      (index<=31)  {code = 32+(index- 0);}
		else if (index<=127) {code = 160+(index-32);}
		else if (index<=191) {code = 448+(index-32-96);}
		else                 {code = 725+(index-32-96-64);}
		return code;
	}

	private int codeToIndex9N001(int code)
	{
		if       (code<=63  ) {return       (code- 32);}
		else if  (code<=255 ) {return 32   +(code-160);}
		else if  (code<=511 ) {return 96+32+(code-448);}
		/*else*/              {return 192 +(code-725);}
	}



	private double indexToDBGain9N001(int index)
	{
		return 20*MathX.log10(indexToGain9N001(index));
	}

	private int dBGainToIndex9N001(double dsp_gain)
	{
		double linear = MathX.pow10(dsp_gain/20.0);
		return gainToIndex9N001(linear);
	}

	private double codeToGain9F001(int code)
	{
		int digital_analog_pga = (code>>10)&3;
		int pre_gain           = (code>>7 )&3;
		// Example 0x1430: the pga field is 1, pre_gain is 0 and the low bits are 48, so the gain
		// is 2*48/64 = 1.5, the index 0 gain.
		return 1*((code&127)/64.0)*(1<<digital_analog_pga)*(1<<pre_gain);
	}

	private int indexToCode9F001(int index)
	{
		// Each range holds low bits 48..95, which is 48 steps. The pga field doubles from range to
		// range, so the step sizes go 1/32, 1/16, 1/8.
		if (index<48) return 0x1430+(index-0 ); else index=index-48;
		if (index<48) return 0x1830+(index   ); else index=index-48;
		/*else  */        return 0x1C30+(index   );
	}

	private double indexToGain9F001(int index)
	{
		return codeToGain9F001(indexToCode9F001(index));
	}

	private int gainToIndex9F001(double linear)
	{
		if (linear<=2.96875) return IntX.round((linear- 1.5)/0.03125);
		if (linear<=5.9375 ) return IntX.round( 48+(linear- 3.0)/0.0625);
		return (IntX.round( 96+(linear- 6.0)/0.125));
	}

	private int codeToIndex9F001(int code)
	{
		if (code <= (0x1430 + 48 - 1)) return code-0x1430;
		if (code <= (0x1830 + 48 - 1)) return code-0x1830 + 48;
		// Codes past the last range map to index 0. The last range allows low bits up to 127,
		// which is 80 entries.
		if (code <= (0x1C30 + 80 - 1)) return code-0x1C30 + 96;
			return 0;
	}

	private double codeToGain9J001(int code)
	{
		// The first factor uses integer division, so a bits 9-11 value k gives 8/(8-k): 0 gives 1,
		// 4 gives 2, 6 gives 4 and 7 gives 8. Since k is at most 7, the divisor never reaches 0.
		// Example 7616 (0x1DC0): k=6 and bits 8 and 7 are set, so the gain is 4*2*2*64/64 = 16.
		return 8/(8-((code>>9)&7))*(((code>>8)&1)+0+1)*(((code>>7)&1)+0+1)*((code&127)/64.0);
	}

	private int indexToCode9J001(int index)
	{
		if (index<=63 ) return 4160+(index-0  ); else index=index-64;
		if (index<=63 ) return 6208+(index    ); else index=index-64;
		if (index<=63 ) return 7232+(index    ); else index=index-64;
		if (index<=63 ) return 7360+(index    ); else index=index-64;
		/*else */         return 7616+(index    );
	}

	private double indexToGain9J001(int index)
	{
		return codeToGain9J001(indexToCode9J001(index));
	}

	private int gainToIndex9J001(double linear)
	{
		if (linear<=1.984375) return IntX.round((linear-   1)/0.015625);
		if (linear<=3.96875 ) return IntX.round( 64+(linear- 2)/0.03125);
		if (linear<=7.9375  ) return IntX.round(128+(linear- 4)/0.0625);
		if (linear<=15.875  ) return IntX.round(192+(linear- 8)/0.125);
		/*else  */              return IntX.round(256+(linear-16)/0.25);
	}


	private int codeToIndex9J001(int code)
	{
		if (code<=4223) return code-0x1040;
		if (code<=6271) return 64+(code - 0x1840);
		if (code<=7295) return 128+(code - 0x1C40);
		if (code<=7423) return 192+(code - 0x1CC0);
		if (code<=7679) return 256+(code - 0x1DC0);
		/*else*/          return 0;
	}


	private int fineIntegrationTimeMin(SiliconVideo9001State state)
	{
		// TODO: take state.subscale into account
		int subhor=(state.subsample&0xff00)>>8;
		// Binning switches to the larger value only when horizontal subsampling is not 1. Chips
		// other than 9N001, 9J001 and 9F002 get 0.
		if (isXX9N001) return (  (state.subbinning !=0) && (subhor!=1)) ? 2842 : 1386;
		if (isXX9J001) return (  (state.subbinning !=0) && (subhor!=1)) ? 1970 : 1010;
		if (isXX9F002) return (  (state.subbinning !=0) && (subhor!=1)) ? 1522 : 1316;
		return 0;
	}

	private int fineIntegrationTimeMaxMargin(SiliconVideo9001State state)
	{
		// TODO: take state.subscale into account
		int subhor=(state.subsample&0xff00)>>8;
		if (isXX9N001) return (  (state.subbinning !=0) && (subhor!=1)) ? 1766 : 934;
		if (isXX9J001) return (  (state.subbinning !=0) && (subhor!=1)) ? 1294 : 638;
		if (isXX9F002) return (  (state.subbinning !=0) && (subhor!=1)) ?  886 : 530;
		return 0;
	}

	private int fineCorrectionValue(SiliconVideo9001State state)
	{
		// TODO: take state.subscale into account
		int subhor=(state.subsample&0xff00)>>8;
		if (isXX9N001) return (  (state.subbinning !=0) && (subhor!=1)) ? 568 : 256;
		if (isXX9J001) return (  (state.subbinning !=0) && (subhor!=1)) ? 308 : 156;
		if (isXX9F002) return (  (state.subbinning !=0) && (subhor!=1)) ? 387 : 296;
		return 0;
	}

	private int min9NJF001LineLength(SiliconVideo9001State state)
	{
		if (isXX9N001) {
		int subhor=(state.subsample&0xff00)>>8;
			int aoi_width=state.aoiWidth ;
			int start_line_offset = (  (state.subbinning !=0) && (subhor!=1)) ? 4608 : 2320;
			int lines_per_frame   = (  (state.subbinning !=0) && (subhor!=1)) ?  3144 : 1764;
			int rounding = 2*subhor-1;
			double koeff=state.pixelClkFreq/state.pixelClkFreq; // koeffcient for clock frequency change
			return Math.max(
					start_line_offset,
					Math.max(
							(aoi_width-1+rounding)/(
									(1+rounding)/2)+lines_per_frame,
									(int)Math.ceil((94+aoi_width/subhor*2)*koeff)
							)
					);
		}
		if (isXX9J001){
			int subhor=(state.subsample&0xff00)>>8;
			int start_line_offset = (  (state.subbinning !=0) && (subhor!=1)) ? 3264 : 1648;
			int lines_per_frame   = (  (state.subbinning !=0) && (subhor!=1)) ?2082 : 1134;

			int rounding = 2*subhor-1;
			// XBORDER and aoiLeft cancel, so this depends only on aoiWidth and the horizontal
			// subsampling; (1+rounding)/2 equals subhor.
			int a=((int)((state.XBORDER+state.aoiLeft+state.aoiWidth-1-(state.XBORDER+state.aoiLeft)+rounding)/(2*((1+rounding)/2)))+lines_per_frame+1);
			int b=((int)((int)(state.aoiWidth/subhor/state.subscale)*clk_pixel(state)/clk_op(state)+94)+1);
			int r=Math.max(start_line_offset,Math.max(a,b));
			// round up to a multiple of MODHBLANK
			if(r%state.MODHBLANK !=0)r=(r+state.MODHBLANK-1)/state.MODHBLANK*state.MODHBLANK;
			return  r;
		}
		if (isXX9F002) {
		int subhor=(state.subsample&0xff00)>>8;
		int subver=(state.subsample&0x00ff)>>0;
		// Here the binning choice tests the vertical factor, unlike the 9N001 and 9J001 branches,
		// which test the horizontal one.
		int start_line_offset =Math.max( (  (state.subbinning !=0) && (subver!=1)) ? 2408 : 1224, 2970-900);

		int rounding = 2*subhor-1;
		int a=((int)((state.XBORDER+state.aoiLeft+state.aoiWidth-1-(state.XBORDER+state.aoiLeft)+rounding)/((1+rounding)/2))+
				((  (state.subbinning !=0) && (subver!=1)) ? 232 : 312));
		int b=((int)((int)(state.aoiWidth/subhor/state.subscale)*vt_pix_clk(state)/op_pix_clk(state)+94)+1);
		int r=Math.max(start_line_offset,Math.max(a,b));
		// round up to a multiple of MODHBLANK
		if(r%state.MODHBLANK !=0)r=(r+state.MODHBLANK-1)/state.MODHBLANK*state.MODHBLANK;

		return  r;
		}
		return 0;
	}

	private int min9NJF001FrameLength(SiliconVideo9001State state)
	{
		if (isXX9N001) {
			int subver=(state.subsample&0x00ff)>>0;
		// The low byte of subsample must be nonzero or this divides by zero.
		return (state.aoiHeight/subver+143);
		}
		if (isXX9J001) {
			int subver=(state.subsample&0x00ff)>>0;
		return Math.max(state.aoiHeight/subver+143,145);
		}
		if (isXX9F002) {
			int subver=(state.subsample&0x00ff)>>0;
		return Math.max(state.aoiHeight/subver+143+3, 145+3);
		}
		return 0;
	}

	private int code9T001Reg22(SiliconVideo9001State state)
	{
		// Binning adds 256 to the subsampling factor so one switch covers both modes. Any
		// combination not listed falls back to 0, the same as no subsampling.
		switch(((state.subsample>>0)&0xff) | (state.subbinning!=0?(1<< 8):0))
		{
			case      1:
			case 256+1: return 0;
			case      2: return 1;
			case      4: return 3;
			case      8: return 7;
			case 256+2: return 17;
			case 256+4: return 35;
			case 256+8: return 39;
			default       : return 0;
		}
	}

	private int code9P001Reg22(SiliconVideo9001State state)
	{
		switch(((state.subsample>>0)&0xff) | (state.subbinning!=0?(1<< 8):0))
		{
		case      1:
		case 256+1: return 0;
		case      2: return 1;
		case      4: return 3;
		case      8: return 7;
		case 256+2: return 17;
		case 256+4: return 51;
		case 256+8: return 55;
		default       : return 0;
		}
	}

	private int code9T001Reg23(SiliconVideo9001State state)
	{
		// Same scheme as register 22, but keyed on the high byte of subsample.
		switch(((state.subsample>>8)&0xff) | (state.subbinning!=0?(1<< 8):0))
		{
			case      1:
			case 256+1: return 0;
			case      2: return 1;
			case      4: return 3;
			case      8: return 7;
			case 256+2: return 17;
			case 256+4: return 35;
			case 256+8: return 39;
			default       : return 0;
		}
	}

	private int code9P001Reg23(SiliconVideo9001State state)
	{
		switch(((state.subsample>>8)&0xff) | (state.subbinning!=0?(1<< 8):0))
		{
		case      1:
		case 256+1: return 0;
		case      2: return 1;
		case      4: return 3;
		case 256+2: return 17;
		case 256+4: return 51;
		default       : return 0;
		}
	}

	private int code9T001Reg22P1(SiliconVideo9001State state)
	{
		switch(((state.subsample>>0)&0xff) | (state.subbinning!=0?(1<< 8):0))
		{
			case 256+1:   return 331;
			case 256+2:   return 673;
			case 256+4:   return 999;
			case 256+8:   return 999;
			default   :       return 331;
		}
	}

//////////////////////////////////////////////////////////////////
//
//	Upload/Download
//

	@Override
	protected boolean camUploadDataStream(
			byte[] destination
			) throws SerialControlException
	{
		return false;
	}

	@Override
	protected boolean camDownloadDataStream(
			byte[] source,
			CameraState state
			) throws SerialControlException
	{
		// Returns true whenever camDownloadState completes without throwing.
		camDownloadState(source,state);
		return true;
	}

	@Override
	protected int camUploadState(
			OutputStream serial_out,
			CameraState state,
			CameraState used_state
			) throws SerialControlException
	{
		// Both states must be SiliconVideo9001State or the cast throws ClassCastException.
		SiliconVideo9001State this_state = (SiliconVideo9001State)state;
		SiliconVideo9001State last_state = (SiliconVideo9001State)used_state;

		// The chip flags are checked independently, so each set flag runs its own upload. The base
		// class call follows the chip-specific writes and supplies the return value.
		if (isXX9M001) camUploadState9M001 (serial_out,this_state,last_state);
		if (isXX9T001) camUploadState9T001 (serial_out,this_state,last_state);
		if (isXX9P001) camUploadState9P001 (serial_out,this_state,last_state);
		if (isXX9N001|isXX9J001|isXX9F002) camUploadState9NJF001(serial_out,this_state,last_state);

		return super.camUploadState(
				serial_out,
				this_state,
				last_state);
	}

}
