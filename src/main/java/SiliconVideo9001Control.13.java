import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class SiliconVideo9001Control extends CameraControlRS232 {

	MuiNumInput ni_pixelClkFreq;
	MuiNumInput ni_exposure;
	boolean isXX9M001 = false;
	boolean isXX9T001 = false;
	boolean isXX9P001 = false;
	boolean isXX9N001 = false;
	boolean isXX9J001 = false;
	boolean isXX9F002 = false;
	/**
	 * Must hold the selectable analog gains in dB in ascending order: the first entry is taken as
	 * the minimum, the last as the maximum, and the first two give the step size.
	 */
	double[] anagainrgblist = new double[48];
	/**
	 * Empty by default, so digital gain stepping returns its input unchanged until a list is
	 * assigned.
	 */
	double[] diggainganglist = new double[0];

	//------------------------------------------------------------------------
	// Finds the frame rate from the line period and the number of
	//  unexposed lines.
	//------------------------------------------------------------------------
	double infoFrameRate(SiliconVideo9001State ttFields, int min_frametime, int darklines)
	{
		if (this.isXX9M001)
		{
		    double lplen;
		    // subsample packs the x factor in the low byte and the y factor in the next; 0x0201
		    // gives xsamp 1, ysamp 2.
		    int xsamp = (ttFields.subsample & 0x000000FF) >> 0;
		    int ysamp = (ttFields.subsample & 0x0000FF00) >> 8;
		    lplen = this.infoLinePeriod(ttFields, min_frametime);
			// The subsampled branch rounds to an even row count. Example: aoiHeight 482, xsamp 2:
			// (484/4)*2 = 242 rows plus darklines + 1.
			if (xsamp == 1)
			{
				//	If no subsample was chosen
			    return  1000000.0 / (lplen * (ttFields.aoiHeight + darklines + 1));
			}
			else
			{
				//	Note - with subsample round up to next even number
			    return  1000000.0 / (lplen * ((2 * ((ttFields.aoiHeight + xsamp)/(2 * xsamp))) + darklines + 1));
			}
		}
		else if (this.isXX9T001)
		{
		    int xsamp = (ttFields.subsample & 0x000000FF) >> 0;
		    int rtnval = 0;
		    // The subsampled row count is rounded up to even: 481/1 gives 482, 480/2 stays 240.
		    if (IntX.isOdd(ttFields.aoiHeight / xsamp))
		    {
		    	rtnval = ttFields.aoiHeight/xsamp + 1;
		    }
		    else
		    {
		    	rtnval = ttFields.aoiHeight/xsamp;
		    }
		    double period = this.infoLinePeriod(ttFields, min_frametime);
		    // Same as 1e6 / ((rows + darklines + 1) * period).
		    double lplen = 1000000.0 / (rtnval * period + (darklines + 1) * period);
		    return lplen;
		}
		else if (this.isXX9P001)
		{
			double period = 0.0;

			period = this.infoLinePeriod(ttFields, min_frametime);

			//	One blank row more than the dark lines
			darklines++;

			//	Row skip taken from the register 0x22 setting
			int xsamp = 1 + (code9P001Reg22(ttFields) & 0x7);
			// Rounds the skipped row count up to an even number. Example: 481 rows with xsamp 2
			// gives ceil(120.25) = 121, so 242.
			double exptime = 2*Math.ceil( (ttFields.aoiHeight-1+1)/(2.0*xsamp) );

			//	The minimum blank rows
			double blankrows = 8;

			//	The maximum of suggestions
			blankrows = Math.max(darklines,  Math.max(blankrows,  1-exptime) + 1);

			// blankrows is at least 9, because 1 - exptime never exceeds 1 for a non-negative
			// height, so 8 wins the inner max; darklines+1 wins only above 9. Example: 481 rows,
			// row skip 1: exptime 482, darklines 4 gives 5, blankrows 9, divisor 491 line periods.
			return	1000000.0 / ((exptime+blankrows)*period);
		}
		else if (this.isXX9N001 | this.isXX9J001)
		{
		    double lplen = this.infoLinePeriod(ttFields, min_frametime);
		    int xsamp;
		    // For these models the darklines argument is the whole line count of the frame;
		    // aoiHeight is not added.
		    xsamp = darklines;
		    if (ttFields.videoMode == 20)
		    {
	            // In video mode 20 a trigger skew term is added to the rate. Example: vt_pix_clk
	            // 64 gives 512/64000 = 0.008, times 152, over 1000, about 0.0012.
	            double trigskew = 152 * ((512.0) / (vt_pix_clk(ttFields) * 1000.0)) / 1000.0;
		    	return 1000000.0/((lplen) * xsamp) + trigskew;
		    }
		    else
		    {
		        return 1000000.0/(lplen * xsamp);
		    }
		}
		else if (this.isXX9F002)
		{
		    double lplen = this.infoLinePeriod(ttFields, min_frametime);
		    int xsamp;
		    xsamp = darklines ;
		    if (ttFields.videoMode == 20)
		    {
		    	// Same as the branch above but with a factor of 236.
		    	double triglength = ((512.0) / (vt_pix_clk(ttFields) * 1000.0));
		        double trigskew = 236 * triglength / 1000.0;
		    	return 1000000.0/((lplen) * xsamp) + trigskew;
		    }
		    else
		    {
		        return 1000000.0/(lplen * xsamp);
		    }
		}
		// With no model flag set the rate is 0.0.
		return	0.0;
	}

	//------------------------------------------------------------------------
	//	Constraint creation.
	//------------------------------------------------------------------------
	public SiliconVideo9001State getMinState(SiliconVideo9001State ttFields)
	{
		SiliconVideo9001State tempState = new SiliconVideo9001State
		(
			this.isXX9M001,
			this.isXX9T001,
			this.isXX9P001,
			this.isXX9N001,
			this.isXX9J001,
			this.isXX9F002,
			ttFields.isColor,
			ttFields.isCamLink
		);

		MoiConstraintDblTime	expcon =  (MoiConstraintDblTime) this.ni_exposure.getConstraints();

		tempState.exposure		=	expcon.getMinValue();
		if (ttFields.expMult!=0)
		{
			double	min_expmult	=	1000.0/(2*ttFields.expMult);
			// Rounds the minimum exposure up to a multiple of 1000/(2*expMult); expMult 50 gives a
			// step of 10, so 3.2 becomes 10. If that passes the maximum, the unaligned minimum is
			// kept.
			tempState.exposure	=	min_expmult*Math.ceil(tempState.exposure/min_expmult);
			if (tempState.exposure > expcon.getMaxValue())
			{
				tempState.exposure	=	expcon.getMinValue();
			}
		}

		tempState.anagainrgb[3]
		=	tempState.anagainrgb[2]
		=	tempState.anagainrgb[1]
		=	tempState.anagainrgb[0]
		=	tempState.anagaingang
		=	anagainrgblist[0];

		// 9M001 sets no digital gain here, so the constructor value stays.
		if (this.isXX9T001)
		{
			tempState.diggaingang = 0.0;
		}
        if (this.isXX9P001)
        {
			tempState.diggaingang = 0.0;
        }
        if (this.isXX9N001)
        {
        	tempState.diggaingang = MathX.gainToDBGain(1.0);
        }
        if (this.isXX9J001)
        {
        	tempState.diggaingang = MathX.gainToDBGain(1.0);
        }
        if (this.isXX9F002)
        {
        	tempState.diggaingang = MathX.gainToDBGain(1.0);
        }

		MoiConstraintDblFreq	pixclkcon =  (MoiConstraintDblFreq) this.ni_pixelClkFreq.getConstraints();
		tempState.pixelClkFreq	=	pixclkcon.getMinValue();

		return	tempState;
	}
	public SiliconVideo9001State getMaxState(SiliconVideo9001State ttFields)
	{
		SiliconVideo9001State tempState = new SiliconVideo9001State
		(
			this.isXX9M001,
			this.isXX9T001,
			this.isXX9P001,
			this.isXX9N001,
			this.isXX9J001,
			this.isXX9F002,
			ttFields.isColor,
			ttFields.isCamLink
		);

		MoiConstraintDblTime expcon =  (MoiConstraintDblTime) this.ni_exposure.getConstraints();
		tempState.exposure = expcon.getMaxValue();
		if (ttFields.expMult!=0)
		{
			double	min_expmult	=	1000.0/(2*ttFields.expMult);
			// Rounds the maximum down to the same step; if that falls below the minimum, the
			// unaligned maximum is kept.
			tempState.exposure	=	min_expmult*Math.floor(tempState.exposure/min_expmult);
			if (tempState.exposure < expcon.getMinValue())
			{
				tempState.exposure	=	expcon.getMaxValue();
			}
		}

		tempState.anagainrgb[3]
		=	tempState.anagainrgb[2]
		=	tempState.anagainrgb[1]
		=	tempState.anagainrgb[0]
		=	anagainrgblist[anagainrgblist.length-1];

		// The gang gain tops out below the largest list gain by the spread gainmax - gainmin.
		// Example: 24 with a spread of 6 gives 18.
		tempState.anagaingang = anagainrgblist[anagainrgblist.length - 1] - (gainmax(ttFields) - gainmin(ttFields));
 
        // Maximum digital gains are linear factors converted to dB: 16.875, 7 or 15 depending on
        // model.
        if (this.isXX9T001)
        {
            tempState.diggaingang = MathX.gainToDBGain(16.875);
        }
        if (this.isXX9P001)
        {
            tempState.diggaingang = MathX.gainToDBGain(16.875);
        }
        if (this.isXX9N001)
        {
            tempState.diggaingang = MathX.gainToDBGain(7.0);
        }
        if (this.isXX9J001)
        {
            tempState.diggaingang = MathX.gainToDBGain(7.0);
        }
        if (this.isXX9F002)
        {
            tempState.diggaingang = MathX.gainToDBGain(15.0);
        }

		MoiConstraintDblFreq pixclkcon =  (MoiConstraintDblFreq) this.ni_pixelClkFreq.getConstraints();
		tempState.pixelClkFreq	=	pixclkcon.getMaxValue();

		return	tempState;
	}

	public SiliconVideo9001State getAtomState(SiliconVideo9001State ttFields)
	{
		SiliconVideo9001State tempState = new SiliconVideo9001State
		(
			this.isXX9M001,
			this.isXX9T001,
			this.isXX9P001,
			this.isXX9N001,
			this.isXX9J001,
			this.isXX9F002,
			ttFields.isColor,
			ttFields.isCamLink
		);

		if (ttFields.expMult != 0)
		{
			double	expInterval = 1000.0/(2*ttFields.expMult);
			tempState.exposure = expInterval;
		}
		else
		{
			// Without an exposure multiplier the step is one line period, divided by 1000.
			tempState.exposure	=	infoLinePeriod(ttFields)/1000.0;
		}

		// The analog step is the gap between the first two list entries, so the list needs at
		// least two entries.
		tempState.anagainrgb[3]
		=	tempState.anagainrgb[2]
		=	tempState.anagainrgb[1]
		=	tempState.anagainrgb[0]
		=	tempState.anagaingang
		=	anagainrgblist[1]
		-	anagainrgblist[0]
		;

 
		if (this.isXX9T001)
		{
			// The digital step is a gain ratio in dB: 1.125 or 2.0 over unity.
			tempState.diggaingang = MathX.gainToDBGain(1.125) - MathX.gainToDBGain(1.0);
		}
        if (this.isXX9P001)
        {
			tempState.diggaingang = MathX.gainToDBGain(1.125) - MathX.gainToDBGain(1.0);
        }
        if (this.isXX9N001)
        {
            tempState.diggaingang = MathX.gainToDBGain(2.0) - MathX.gainToDBGain(1.0);
        }
        if (this.isXX9J001)
        {
            tempState.diggaingang = MathX.gainToDBGain(2.0) - MathX.gainToDBGain(1.0);
        }
        if (this.isXX9F002)
        {
            tempState.diggaingang = MathX.gainToDBGain(2.0) - MathX.gainToDBGain(1.0);
        }

		return	tempState;
	}

	private double incGain(double currentgain)
	{
		//	The gains that can be used with this value
		double	requestedgain;

		//	Make it an analog gain suitable for setting into the registers
		requestedgain = this.indexToDBGain(this.dBGainToIndex(currentgain));

	    //	Which analog gain in the list matches this value?
	    int i = -1;
	    double	me = 99999;
	    for (int j=0; j<anagainrgblist.length; j++)
	    {
	        if (	Math.abs(anagainrgblist[j]-requestedgain) < me	)
	        {
	        	i	=	j;
	        	me = 	Math.abs(anagainrgblist[j]-requestedgain);
	        }
	    }

	    //	Access the next one up
	    if ( i != -1 && (i < (anagainrgblist.length - 1)) )
	    {
	    	requestedgain = anagainrgblist[i+1];
	    }

	    return requestedgain;
	}


	private double decGain(double currentgain)
	{
		//	The gains that can be used with this value
		double	requestedgain;

		//	Make it an analog gain suitable for setting into the registers
		requestedgain = this.indexToDBGain(this.dBGainToIndex(currentgain));

	    //	Which analog gain in the list matches this value?
	    int i = -1;
	    double	me = 99999;
	    for (int j=0; j<anagainrgblist.length; j++)
	    {
	        if (	Math.abs(anagainrgblist[j]-requestedgain) < me	)
	        {
	        	i	=	j;
	        	me 	=		Math.abs(anagainrgblist[j]-requestedgain);
	        }
	    }

	    //	Access the previous one down
	    if ( i != -1 && i >= 1 )
	    {
	    	requestedgain = anagainrgblist[i-1];
	    }

	    return requestedgain;
	}

	private double incDigitalGain(double currentgain)
	{
		//	The gains that can be used with this value
		double	requestedgain;

		//	Start from the current digital gain
		requestedgain = currentgain;

	    //	Which digital gain in the list matches this value?
	    int i = -1;
	    double	me = 99999;
	    for (int j=0; j<diggainganglist.length; j++)
	    {
	        if (	Math.abs(diggainganglist[j]-requestedgain) < me	)
	        {
	        	i	=	j;
	        	me = 	Math.abs(diggainganglist[j]-requestedgain);
	        }
	    }

	    //	Access the next one up
	    if ( i != -1 && (i < (diggainganglist.length - 1)) )
	    {
	    	requestedgain = diggainganglist[i+1];
	    }

	    return requestedgain;
	}


	private double decDigitalGain(double currentgain)
	{
		//	The gains that can be used with this value
		double	requestedgain;

		//	Start from the current digital gain
		requestedgain = currentgain;

	    //	Which digital gain in the list matches this value?
	    int i = -1;
	    double	me = 99999;
	    for (int j=0; j<diggainganglist.length; j++)
	    {
	        if (	Math.abs(diggainganglist[j]-requestedgain) < me	)
	        {
	        	i	=	j;
	        	me 	=		Math.abs(diggainganglist[j]-requestedgain);
	        }
	    }

	    //	Access the previous one down
	    if ( i != -1 && i >= 1 )
	    {
	    	requestedgain = diggainganglist[i-1];
	    }

	    return requestedgain;
	}


   public SiliconVideo9001State getIncState(SiliconVideo9001State current_ttFields, int factor)
    {
        SiliconVideo9001State tempState = (SiliconVideo9001State) current_ttFields.clone();
        // do-while steps at least once, so a factor of 0 or less still moves one step; factor 3
        // moves three. Each channel is stepped from its own value.
        do
        {
            tempState.anagaingang 		= incGain(tempState.anagaingang);
            tempState.anagainrgb[0] 	= incGain(tempState.anagainrgb[0]);
            tempState.anagainrgb[1] 	= incGain(tempState.anagainrgb[1]);
            tempState.anagainrgb[2] 	= incGain(tempState.anagainrgb[2]);
            tempState.anagainrgb[3] 	= incGain(tempState.anagainrgb[3]);
            // diggainganglist starts as an empty array, so null here arises only if it is
            // reassigned.
            if (this.diggainganglist != null)
            {
            	tempState.diggaingang 	= incDigitalGain(tempState.diggaingang);
            }
        } while ((--factor) > 0);
   
        return tempState;
    }
   
   public SiliconVideo9001State getDecState(SiliconVideo9001State current_ttFields, int factor)
    {
        SiliconVideo9001State tempState = (SiliconVideo9001State) current_ttFields.clone();
        do
        {
            tempState.anagaingang 		= decGain(tempState.anagaingang);
            tempState.anagainrgb[0] 	= decGain(tempState.anagainrgb[0]);
            tempState.anagainrgb[1] 	= decGain(tempState.anagainrgb[1]);
            tempState.anagainrgb[2] 	= decGain(tempState.anagainrgb[2]);
            tempState.anagainrgb[3] 	= decGain(tempState.anagainrgb[3]);
            if (this.diggainganglist != null)
            {
            	tempState.diggaingang 	= decDigitalGain(tempState.diggaingang);
            }
        } while ((--factor) > 0);
   
        return tempState;
    }

	//------------------------------------------------------------------------
	//	Takes an array containing the rgb gain VALUES (in dB), extracted from the
	//	field of the SiliconVideo9001State structure and converts them to
	//	a corresponding array of raw values that may be loaded down to the
	//	SiliconVideo9001 hardware.
	//------------------------------------------------------------------------
    public int[] anagainrgbToIndices(double[] anagainrgb)
    {
    	// The result matches the input length; with no model flag set it stays all zeros. If
    	// several flags are set, the last matching loop wins.
    	int[]indices = new int [anagainrgb.length];
    	if (this.isXX9M001)
    	{
			for (int i=0; i<anagainrgb.length; i++)
			{
				indices[i] = dBGainToIndex9M001(anagainrgb[i]);
			}
		
    	}
		if (this.isXX9T001)
		{
			for (int i=0; i<anagainrgb.length; i++)
			{
				indices[i] = dBGainToIndex9T001(anagainrgb[i]);
			}
		}
        if (this.isXX9P001)
        {
			for (int i=0; i<anagainrgb.length; i++)
			{
				indices[i] = dBGainToIndex9P001(anagainrgb[i]);
			}
        }
        if (this.isXX9N001)
        {
			for (int i=0; i<anagainrgb.length; i++)
			{
				indices[i] = dBGainToIndex9N001(anagainrgb[i]);
			}
        }
        if (this.isXX9J001)
        {
			for (int i=0; i<anagainrgb.length; i++)
			{
		    	// These models index by linear gain, so dB is converted first; 9F002 uses the
		    	// 9F001 index tables.
		    	indices[i] = gainToIndex9J001(MathX.dBGainToGain(anagainrgb[i]));
			}
        }
        if (this.isXX9F002)
        {
			for (int i=0; i<anagainrgb.length; i++)
			{
		    	indices[i] = gainToIndex9F001(MathX.dBGainToGain(anagainrgb[i]));
			}
        }
		return	indices;
    }
    
    public  int dBGainToIndex(double gainval)
    {
    	// The first matching model flag wins; with none set the index is 0.
    	if (this.isXX9M001)
    	{
			return dBGainToIndex9M001(gainval);
    	}
    	if (this.isXX9T001)
    	{
   			return dBGainToIndex9T001(gainval);
    	}
        if (this.isXX9P001)
        {
			return dBGainToIndex9P001(gainval);
        }
        if (this.isXX9N001)
        {
			return dBGainToIndex9N001(gainval);
        }
        if (this.isXX9J001)
        {
        	return gainToIndex9J001(MathX.dBGainToGain(gainval));
        }
        if (this.isXX9F002)
        {
        	return gainToIndex9F001(MathX.dBGainToGain(gainval));
        }
        return 0;
    }

    public  double indexToDBGain(int index)
    {
    	if (this.isXX9M001)
    	{
			return indexToDBGain9M001(index);
    	}
    	if (this.isXX9T001)
    	{
			return indexToDBGain9T001(index);
    	}
        if (this.isXX9P001)
        {
			return indexToDBGain9P001(index);
        }
         if (this.isXX9N001)
        {
			return indexToDBGain9N001(index);
        }
        if (this.isXX9J001)
        {
        	return MathX.gainToDBGain(indexToGain9J001(index));
        }
        if (this.isXX9F002)
        {
        	return MathX.gainToDBGain(indexToGain9F001(index));
        }
        return 0.0;
    }

    //------------------------------------------------------------------------
    //	The attached PLL clocks
    //------------------------------------------------------------------------
    protected final int	PLL_EXT_CLK			=	1;
    protected final int	PLL_IP_CLK			=	2;
    protected final int	PLL_OP_CLK			=	3;
    protected final int	PLL_VT_SYS_CLK		=	4;
    protected final int	PLL_OP_SYS_CLK		=	5;
    protected final int	PLL_VT_PIX_CLK		=	6;
    protected final int	PLL_OP_PIX_CLK		=	7;
    protected final int	PLL_CLK_PIXEL		=	8;
    protected final int	PLL_CLK_OP			=	9;
    protected final int	PLL_MASTER_CLK      = 	10;

	//------------------------------------------------------------------------
	//	Derives the PLL divider settings for the requested input clock and
	//	returns the frequency at the requested PLL location. The settings are
	//	stored into registerarray when one is given.
	//------------------------------------------------------------------------
	protected	double		pllDope
	(
    SiliconVideo9001State ttFields,
	double				cldynclkreq,		// Requested frequency
	short[]				registerarray,		// Array to load hardware registers with
	int					lochclkreq			// One of the PLL_ clock locations
	)
	{
		//	Dividers and multiplier
		int vt_pix_div = 0;
		int vt_sys_div = 0;
		int pre_pll_div = 0;
		int pll_multiplier = 0;
		int op_pix_div = 0;
		int op_sys_div = 0;
		//	Packed clk_pixel and clk_op divides
		int clk_divides = 0;
		int clk_pixel_div = 0;
		int clk_op_div = 0;
		//	Clock rates for all locations
		double freq_ext = 0.0;
		double freq_ip = 0.0;
		double freq_op = 0.0;
		double freq_vt_sys = 0.0;
		double freq_op_sys = 0.0;
		double freq_vt_pix = 0.0;
		double freq_op_pix = 0.0;
		double freq_pixel = 0.0;
		double freq_clk_op = 0.0;

		if (this.isXX9F002)
		{
			if (cldynclkreq >= 48 && cldynclkreq <= 80)
			{
				vt_pix_div = 1;
				vt_sys_div = 1;
				pre_pll_div = 2;
				pll_multiplier = 32;
				op_pix_div = 8;
				op_sys_div = 1;
			}
			else if (cldynclkreq >= 24 && cldynclkreq <= 48)
			{
				vt_pix_div = 1;
				vt_sys_div = 2;
				pre_pll_div = 2;
				pll_multiplier = 64;
				op_pix_div = 8;
				op_sys_div = 2;
			}
			else if (cldynclkreq >= 12 && cldynclkreq <= 24)
			{
				vt_pix_div = 1;
				vt_sys_div = 4;
				pre_pll_div = 2;
				pll_multiplier = 128;
				op_pix_div = 8;
				op_sys_div = 4;
			}

		    if (cldynclkreq >= 48 && cldynclkreq <= 80)
		    {
				vt_pix_div = 8;
				vt_sys_div = 2;
				pre_pll_div = 2;
				pll_multiplier = 32;
				op_pix_div = 8;
				op_sys_div = 1;
		    }
		    else
		    {
				vt_pix_div = 8;
				vt_sys_div = 2;
				pre_pll_div = 1;
				pll_multiplier = 32;
				op_pix_div = 8;
				op_sys_div = 2;
		    }
		
		    if (ttFields.isCamLink) { }
		    clk_divides = 273;
		}

		if (this.isXX9N001)
		{
			vt_pix_div = 4;
			vt_sys_div = 1;
			pre_pll_div = 8;
			pll_multiplier = 64;
			op_pix_div = 8;
			op_sys_div = 1;
			clk_divides = 273;
		}

		if (this.isXX9J001)
		{
			vt_pix_div = 6;
			vt_sys_div = 1;
            if (ttFields.isCamLink)
            {
				pre_pll_div = 2;
				pll_multiplier = 40;
            }
            else
            {
				pre_pll_div = 4;
				pll_multiplier = 48;
            }
			op_pix_div = 12;
			op_sys_div = 1;
			clk_divides = 289;
		}

		// clk_divides packs three 3-bit fields at bits 0, 4 and 8. 273 (0x111) gives 1, 1, 1; 289
		// (0x121) gives pixel 1, middle 2, op 1.
		clk_pixel_div = clk_divides >> 0 & 7;
		int single_divide = clk_divides >> 4 & 7;
		clk_op_div = clk_divides >> 8 & 7;

		//	Fill out the clock rates
		freq_ext = cldynclkreq;
		if (this.isXX9F002)
		{
			// This model halves the external clock before the pre-divider and doubles vt_pix after
			// it. For a request of 64: ext 32, ip 32/2 = 16, op 16*32 = 512, vt_sys 256, vt_pix
			// 256/8*2 = 64; with clk_divides 273 the pixel clock is 64 and the master clock 32.
			freq_ext /= 2.0;
		}
		// With no model flag set every divisor is still zero; double division then gives infinity
		// or NaN rather than an exception.
		freq_ip = freq_ext / pre_pll_div;
		freq_op = freq_ip * pll_multiplier;
		freq_vt_sys = freq_op / vt_sys_div;
		freq_op_sys = freq_op / op_sys_div;
		freq_vt_pix = freq_vt_sys / vt_pix_div;
		if (this.isXX9F002)
		{
			freq_vt_pix *= 2.0;
		}
		freq_op_pix = freq_op_sys / op_pix_div;
		freq_pixel = freq_vt_pix / clk_pixel_div;
		freq_clk_op = freq_op_pix / clk_op_div;

		// Registers are written only when an array is given and the request is non-zero, in the
		// fixed order 0 to 6: vt_pix, vt_sys, pre_pll, multiplier, op_pix, op_sys, packed divides.
		if (registerarray != null && cldynclkreq != 0)
		{
			registerarray[0] = (short) vt_pix_div;
			registerarray[1] = (short) vt_sys_div;
			registerarray[2] = (short) pre_pll_div;
			registerarray[3] = (short) pll_multiplier;
			registerarray[4] = (short) op_pix_div;
			registerarray[5] = (short) op_sys_div;
			registerarray[6] = (short) clk_divides;
		}

		switch (lochclkreq)
		{
			case	PLL_EXT_CLK:
				return	freq_ext;
			case	PLL_IP_CLK:
				return	freq_ip;
			case	PLL_OP_CLK:
				return	freq_op;
			case	PLL_VT_SYS_CLK:
				return	freq_vt_sys;
			case	PLL_OP_SYS_CLK:
				return	freq_op_sys;
			case	PLL_VT_PIX_CLK:
				return	freq_vt_pix;
			case	PLL_OP_PIX_CLK:
				return	freq_op_pix;
			case	PLL_CLK_PIXEL:
				return	freq_pixel;
			case	PLL_CLK_OP:
				return	freq_clk_op;
			case	PLL_MASTER_CLK:
				return	freq_vt_pix / 2.0;
		}
		// An unknown clock location yields 0.
		return	0;
	}

	protected	String buildConfigText(SiliconVideo9001State ttFields)
	{
		String	retstr = "";

		retstr += "CL Mode:   ";
		int	cldclmode	=	0x42;
		switch (cldclmode)
		{
			case 0x42:
			retstr += "Base\n";
			break;
			case 0x46:
			retstr += "Full\n";
			break;
			case 0x50:
			retstr += "80-Bit\n";
			break;
		}

		// dataMode holds the bit depth in the low byte and the tap count in the next; 0x020A gives
		// 10 bits and 2 taps, and the clock line shows finalClkFreq/2.
		int	clk_pixel_div	 = (ttFields.dataMode & 0x0000FF00) >> 8;

		retstr += "CL Clock:  ";
		if (clk_pixel_div != 0)
		{
			retstr += ttFields.finalClkFreq/clk_pixel_div;
			retstr += " MHz";
		}
		retstr += "\n";

		int	xssamp	= (ttFields.subsample & 0x000000FF) >> 0;
		int	yssamp	= (ttFields.subsample & 0x0000FF00) >> 8;

		retstr += "Bits:      " + (ttFields.dataMode & 0x0000FF) + "\n";

		retstr += "Taps:      " + ((ttFields.dataMode	&	0x0000FF00) >> 8) + "\n";
		retstr += "Horz Res:  " + (ttFields.aoiWidth / yssamp) + "\n";
		retstr += "Vert Res:  " + (ttFields.aoiHeight / xssamp) + "\n";

		retstr += "Horz Skip: " + "0" + "\n";

		retstr += "Vert Skip: " + "2" + "\n";

		retstr += "Dval:      No\n";

		if (ttFields.videoMode != 99)
		{
			retstr += "Trigger:   CameraLink CC1" + "\n";
		}

		if (ttFields.isColor)
		{
			retstr += "Color:     Bayer" + "\n";

			int	scanndir = 0x0000;
			retstr += "Bayer:     ";
			// Bit 1 is set unless the low byte of scanDirection is 'T', bit 0 unless the rest is
			// 'R'. The upper part is compared unmasked, so it must equal 'R' exactly.
			scanndir |= ((ttFields.scanDirection & 0xFF) == 'T') ? 0 : 2;
			scanndir |= ((ttFields.scanDirection >> 8) == 'R') ? 0 : 1;
			switch (scanndir)
			{
				case 0:
				retstr += "Red";
				break;
				case 1:
				retstr += "Grn-Red";
				break;
				case 2:
				retstr += "Grn-Blue";
				break;
				case 3:
				retstr += "Blue";
				break;
			}
			retstr += " Start\n";
		}
		else
		{
			retstr += "Color:     Monochrome\n";
		}
		return	retstr;
	}

    @Override
    protected int camExportFile(int exportformat, String filename, OutputStream fs, CameraState tt)
    throws SerialControlException, IOException
    {

        //  Text, with all relevant camera registers
        if (exportformat == 0)
        {
        	// Dumps sensor registers 0x0000 to 0x3FFE in steps of 2, one "AAAA: VVVV" line each,
        	// for these three models only; others write nothing but still return 0.
        	if (this.isXX9N001 | this.isXX9J001 | this.isXX9F002)
        	{
				for (int i=0; i<0x4000; i+=2)
				{
		            short returnvalue[] = new short[1];

		            // The query result is truncated to 16 bits.
		            returnvalue[0] = (short) querySensor(i);
					fs.write(StringX.getLowBytes(IntX.toUpperCaseHex(i, 4) + ": " + IntX.toUpperCaseHex(returnvalue[0], 4) + "\n"));
				}
        	}
			return 0;
	    }

        //  Compressed
        if (exportformat == 1)
        {
            try
            {
              ((SiliconVideo9001State)tt).exportStruct(filename, fs);
            }
            catch (NoSuchFieldException e)
            {
                // A missing field is logged, and the export still returns 0.
                MuiSystem.theErrorLog.post(this, e);
            }
            return 0;
        }
        return super.camExportFile(exportformat, filename, fs, tt);
    }

    @Override
    protected int camImportFile(int importformat, String filename, InputStream fs, CameraState tt)
    throws SerialControlException, IOException
    {
        if (importformat==1)
        {
            //  Compressed
            try
            {
                // A non-zero import result only posts a warning; format 1 returns 0x75 either way,
                // while IOException still propagates.
                if (((SiliconVideo9001State)tt).importStruct(filename, fs) != 0)
                {
	    			MuiSystem.theErrorLog.postWarning(this, new Frase(errorMessage(mesgImportFormat)));
                }
            }
            catch (NoSuchFieldException e)
            {
	            MuiSystem.theErrorLog.post(this, e);
            }
            return 0x75;
        }
        return super.camImportFile(importformat, filename, fs, tt);
    }
}
