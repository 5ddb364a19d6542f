/**
 * Holds the limits, identity strings and current settings of one camera model as a serializable
 * CameraState subclass. The constructor picks sensor limits and clock figures from its flag
 * arguments, then sizes the area of interest to the full sensor and sets the inherited upload mode
 * and retry count. equals and copy each walk a long list of fields and then hand the inherited
 * part to the superclass, and clone gives the copy its own arrays, so a new field must be added to
 * equals and copy, and a new array field to clone as well. The inner struct class lists a subset
 * of fields in a fixed order, and exportStruct and importStruct write or read that list through
 * CStruct.
 */
class SiliconVideo9001State extends CameraState
				implements java.io.Serializable
{
	/**
	 * Per-model limits are instance fields rather than constants because the constructor
	 * overwrites them; the values here are the defaults that a model block leaves alone, e.g.
	 * MODWIDTH stays 2 for the isB model, which never sets it.
	 */
	public int MAXWIDTH = 1280, MAXHEIGHT = 1024;
	public int MODWIDTH = 2, MODHEIGHT = 2;
	public int MINWIDTH = 4, MINHEIGHT = 4;
	public int MINHBLANK = 19, MINVBLANK = 25;
	public int MAXHBLANK = 2047;
	public int MODHBLANK = 1;
	public int MAXVBLANK = 2047;
	/**
	 * Stays 0 unless the isA block sets it to 16383.
	 */
	public int MAXINTEG = 0;
	public double MINCLOCK = 25.0, MAXCLOCK = 70.0;
	public int XBORDER = 0, YBORDER = 0;
	
	public String	camModel	= "";
	public String	camVersion	= "";
	public String	camSerial	= "";
	public String	camFpgaVers	= "";
	public String	camFpgaInfo	= "";
	public String	camMinMaxDope	= "";

	public double sensorTemp = 0.0;

	public int		ID = 0x0000;
	public int		revision = 0x0000;
	public int		craCode = 0x0000;
	public int		autoReadReg = 1;
	public int		autoRiteReg = 1;
	
	public double	pixelClkFreq = 48.0;	//  Pixclock Freq
	public double	finalClkFreq = 48.0;	//  Readout Freq
	public boolean	isColor = false;
	public boolean	isCamLink = false;

	public int		aoiLeft = 0, aoiTop = 0;
	/**
	 * Field initializers run before the constructor body, so this captures the default 1280 x
	 * 1024; the constructor reassigns both once the model limits are known.
	 */
	public int		aoiWidth = MAXWIDTH, aoiHeight = MAXHEIGHT;
	public int		subsample = 0x0101;
	public int		subbinning = 0x0000;
	public int		subbinsum	= 0x0000;
	public int		subresample = 0x0000;
	public int		scanDirection	= IntX.CC('R','T');
	
	public double	anagaingang = 0.0;
	public double [] anagainrgb = {0, 0, 0, 0};
	public int		enableColorGain = 0x0001;
	public int		testdata = 0x0000;
	public int		chipenable = 0x0001;
	public int		videoMode = 0x0063;
	/**
	 * These take the default MINHBLANK and MINVBLANK at initialization, i.e. 19 and 25, and the
	 * constructor does not reassign hBlank or vBlank.
	 */
	public int		hBlank = MINHBLANK, vBlank = MINVBLANK;
	public int		microExposure = 0, macroExposure = 0;
	public int		resetFramePeriod = 0;
	/**
	 * 100.0 is a double literal, so this is about 33.333 and not the integer 33.
	 */
	public double	exposure = 100.0 / 3.0;
	public double	framePeriod = 100.0 / 3.0;

	public int		expMult = 0, perMult = 0;
	
	public int		blackLevelMode = 0x006E;
	public int		strobeMode = 0x0031;
	public int []	blackrgb = {0,0,0,0};
	
	public double	diggaingang = 0.0;
	public int		blacklevel = 0;
	
	/**
	 * 128 values; copy moves b's length worth and equals compares this object's length, so both
	 * objects are expected to keep 128 entries.
	 */
	public short []	lastReg = new short[128];
	
	public int		strobeStart = 0x0001;
	public int		strobeEnd = 0x0002;
	public int		strobeStartEnd = 0;
	
	public int		outputSlewRate = 0x07;
	public int		pixclkSlewRate = 0x07;
	public double	strobePeriod = 1.0;
	public double	subscale = 1.0;
	
	public int		aoiLeftCenter	= 0x0001;	//center = 0x01  or left   = 0x00
	public int		aoiTopCenter	= 0x0001;
	public int		dataMode		= 0x020C;
	public int		triggerSource	= 0x0031;
	public int		frameRateMax	= 0x0000;

	/**
	 * The flags are tested in order A to F, so if several are true the later block wins for each
	 * field it sets, and any field a block does not set keeps its field default.
	 */
	public SiliconVideo9001State(boolean isA,boolean isB,boolean isC,boolean isD,boolean isE,boolean isF,boolean isG, boolean overclock)
		{
		if(isA)
		{
			pixelClkFreq = 48.0;
			MAXWIDTH = 1280;
			MAXHEIGHT = 1024;
			MINHBLANK = 19;
			MAXHBLANK = 2047;
			MINVBLANK = 25;
			MAXVBLANK = 2047;
			MAXCLOCK = 70.0;
			MAXINTEG = 16383;
		}
		if(isB)
		{
			pixelClkFreq = 48.0;
			MAXWIDTH = 2048;
			MAXHEIGHT = 1536;
			MINHBLANK = 21;
			MINVBLANK = 3;
			MAXVBLANK = 2046;
			MAXHBLANK = 2047;
			MAXCLOCK = 70.0;
		}
		if(isC)
		{
			pixelClkFreq = 50.0;
			MAXWIDTH = 2592;
			MAXHEIGHT = 1944;
			MODWIDTH = 2;
			MODHEIGHT = 2;
			MINWIDTH = 2;
			MINHEIGHT = 2;
			MINHBLANK = 0;
			MINVBLANK = 8;
			MAXHBLANK = 4095;
			MAXVBLANK = 2047;
			strobeMode = 0x65;
			blacklevel = 0x28;
			MAXCLOCK = 70.0;
			}
		if(isD)
		{
			pixelClkFreq = 48.0;
			MAXWIDTH = 3488;
			MAXHEIGHT = 2616;
			MODWIDTH = 2;
			MODHEIGHT = 2;
			MINWIDTH = 2;
			MINHEIGHT = 2;
			MINHBLANK = 0;
			MINVBLANK = 0;
			MAXHBLANK = 65534;
			MAXVBLANK = 65535;
			strobeMode = 0x65;
			blacklevel = 0x28;
			MAXCLOCK = 64.0;
			XBORDER = 8;
			YBORDER = 8;
		}
		if(isE)
		{
			pixelClkFreq = 48.0;
			MAXWIDTH = 3840;
			MAXHEIGHT = 2764;
			MODWIDTH = 2;
			MODHEIGHT = 2;
			MINWIDTH = 2;
			MINHEIGHT = 2;
			MINHBLANK = 0;
			MINVBLANK = 0;
			MAXHBLANK = 65534;
			MAXVBLANK = 65535;
			strobeMode = 0x65;
			blacklevel = 0x28;
			MAXCLOCK = 80.0;
			MAXCLOCK = 70.0;
			// With overclock this model gets a fixed 48.0 range for MINCLOCK and MAXCLOCK, a
			// separate 80.0 finalClkFreq, and a horizontal blank step of 2.
			if(overclock)
			{
				pixelClkFreq = 48.0;
				finalClkFreq = 80.0;
				MINCLOCK = 48.0;
				MAXCLOCK = 48.0;
				MODHBLANK = 2;
				// Integer division rounds down to a multiple of MODHBLANK: 0 / 2 * 2 = 0 and 65534
				// / 2 * 2 = 65534, so both bounds land on the step.
				MINHBLANK = MINHBLANK / MODHBLANK * MODHBLANK;
				MAXHBLANK = MAXHBLANK / MODHBLANK * MODHBLANK;
			}
			XBORDER = 32;
			YBORDER = 8;
			anagaingang = 4.0;
			anagainrgb[0] = anagainrgb[1] = anagainrgb[2] = anagainrgb[3] = 4.0;
		}
		if(isF)
		{
			pixelClkFreq = 48.0;
			MAXWIDTH = 4608;
			MAXHEIGHT = 3288;
			MODWIDTH = 2;
			MODHEIGHT = 2;
			MINWIDTH = 2;
			MINHEIGHT = 2;
			MINHBLANK = 0;
			MINVBLANK = 0;
			MAXHBLANK = 65534;
			MAXVBLANK = 65535;
			strobeMode = 0x65;
			blacklevel = 0x28;
			MAXCLOCK = 70.0;
			// With overclock both clocks and the clock range are fixed at 40.0 and the horizontal
			// blank step becomes 4.
			if(overclock)
			{
				pixelClkFreq = 40.0;
				finalClkFreq = 40.0;
				MINCLOCK = 40.0;
				MAXCLOCK = 40.0;
				MODHBLANK = 4;
			}
			XBORDER = 24;
			YBORDER = 16;
		}
		// Runs after all model blocks, so the area of interest always starts as the full sensor of
		// the last model applied, e.g. 4608 x 3288 for isF.
		aoiWidth = MAXWIDTH;
		aoiHeight = MAXHEIGHT;
		ctrlmode = MINUPLOAD;
		retries = 5;
		// Gives 8 retries with overclock and 5 without, whichever model flag is set.
		if(overclock)
			retries += 3;
		}


	@Override
	public boolean equals(CameraState b)
		{
		// A null argument or another CameraState subclass fails instanceof, so the result is false
		// rather than an exception.
		if(b instanceof SiliconVideo9001State)
			return this.equals((SiliconVideo9001State)b);
		return false;
		}
	
	public boolean equals(SiliconVideo9001State b)
		{
		// Strings are compared with equals, so a null b or a null string field on this object
		// throws NullPointerException; doubles use ==, so a NaN field never matches itself.
		if(	camModel.equals(b.camModel) &&
				camVersion.equals(b.camVersion) &&
				camSerial.equals(b.camSerial) &&
				camFpgaVers.equals(b.camFpgaVers)&&
				camFpgaInfo.equals(b.camFpgaInfo)&&
				camMinMaxDope.equals(b.camMinMaxDope) &&
				autoReadReg == b.autoReadReg &&
				autoRiteReg == b.autoRiteReg &&
				anagaingang == b.anagaingang &&
				anagainrgb[0] == b.anagainrgb[0] &&
				anagainrgb[1] == b.anagainrgb[1] &&
				anagainrgb[2] == b.anagainrgb[2] &&
				anagainrgb[3] == b.anagainrgb[3] && 
				pixelClkFreq == b.pixelClkFreq &&
				finalClkFreq == b.finalClkFreq &&
				isColor == b.isColor &&
				isCamLink == b.isCamLink &&
				aoiLeft == b.aoiLeft &&
				aoiWidth == b.aoiWidth &&
				aoiTop == b.aoiTop &&
				aoiHeight == b.aoiHeight &&
				subsample == b.subsample &&
				subbinning == b.subbinning &&
				subresample	== b.subresample &&
				subbinsum == b.subbinsum &&
				scanDirection	== b.scanDirection &&
				enableColorGain == b.enableColorGain &&
				testdata == b.testdata &&
				chipenable == b.chipenable &&
				videoMode == b.videoMode &&
				ID == b.ID &&
				revision == b.revision &&
				craCode == b.craCode &&
				exposure == b.exposure &&
				dataMode == b.dataMode &&
				hBlank == b.hBlank &&
				vBlank == b.vBlank &&
				microExposure == b.microExposure &&
				macroExposure == b.macroExposure &&
				resetFramePeriod == b.resetFramePeriod &&
				framePeriod == b.framePeriod &&
				expMult == b.expMult &&
				perMult == b.perMult &&
				blackLevelMode == b.blackLevelMode &&
				blackrgb[0] == b.blackrgb[0] &&
				blackrgb[1] == b.blackrgb[1] &&
				blackrgb[2] == b.blackrgb[2] &&
				blackrgb[3] == b.blackrgb[3] &&
				diggaingang == b.diggaingang &&
				blacklevel == b.blacklevel &&
				strobeMode == b.strobeMode &&

				MAXWIDTH == b.MAXWIDTH &&
				MAXHEIGHT == b.MAXHEIGHT &&
				MODWIDTH == b.MODWIDTH &&
				MODHEIGHT == b.MODHEIGHT &&
				MINWIDTH == b.MINWIDTH &&
				MINHEIGHT == b.MINHEIGHT &&
				MINHBLANK == b.MINHBLANK &&
				MINVBLANK == b.MINVBLANK &&
				MAXHBLANK == b.MAXHBLANK &&
				MODHBLANK == b.MODHBLANK &&
				MAXVBLANK == b.MAXVBLANK &&
				MAXINTEG == b.MAXINTEG &&
				MINCLOCK == b.MINCLOCK &&
				MAXCLOCK == b.MAXCLOCK &&
				XBORDER == b.XBORDER &&
				YBORDER == b.YBORDER &&
				sensorTemp == b.sensorTemp &&
				outputSlewRate == b.outputSlewRate &&
				pixclkSlewRate == b.pixclkSlewRate &&
				subscale == b.subscale &&
				strobePeriod == b.strobePeriod &&
				strobeStart == b.strobeStart &&
				strobeEnd == b.strobeEnd &&
				strobeStartEnd == b.strobeStartEnd &&
				aoiLeftCenter == b.aoiLeftCenter &&
				aoiTopCenter == b.aoiTopCenter &&
				triggerSource == b.triggerSource &&
				frameRateMax == b.frameRateMax)
			{
			// The register array is checked only after every scalar field matches, and the
			// inherited fields decide last through the superclass.
			if(MuiPeer.shortArrayEqual(lastReg,b.lastReg,lastReg.length) != true)return(false);
			return(super.equals(b));
			}
		return(false);
		}
	
	@Override
	public Object clone()
		{
		SiliconVideo9001State c = null;
		// The cast holds because super.clone is called on this object, whose runtime class is this
		// one.
		c = (SiliconVideo9001State)super.clone();
		// Each array is replaced with its own copy so that changing gains, black levels or
		// registers on the clone leaves the original untouched.
		c.anagainrgb = anagainrgb.clone();
		c.blackrgb = blackrgb.clone();
		c.lastReg = lastReg.clone();
		return(c);
		}

	@Override
	public void copy(CameraState a,CameraState b)
		{
		// Both arguments must be this class; null or any other subclass gets
		// IllegalArgumentException.
		if(a instanceof SiliconVideo9001State && b instanceof SiliconVideo9001State)
			copy((SiliconVideo9001State)a,(SiliconVideo9001State)b);
		else
			throw new IllegalArgumentException();
		}
		
	/**
	 * This copies a into b. The arrays are filled element by element, so b keeps its own array
	 * objects. The inherited fields are copied by CameraState.copy.
	 */
	public void copy(SiliconVideo9001State a,SiliconVideo9001State b)
		{
		super.copy(a, b);
		// Strings are immutable, so sharing the same objects between a and b is enough.
		b.camModel = a.camModel;
		b.camVersion = a.camVersion;
		b.camSerial = a.camSerial;
		b.camFpgaVers = a.camFpgaVers;
		b.camFpgaInfo = a.camFpgaInfo;
		b.camMinMaxDope = a.camMinMaxDope;

		b.autoReadReg = a.autoReadReg;
		b.autoRiteReg = a.autoRiteReg;
		b.anagaingang = a.anagaingang;
		b.anagainrgb[0] = a.anagainrgb[0];
		b.anagainrgb[1] = a.anagainrgb[1];
		b.anagainrgb[2] = a.anagainrgb[2];
		b.anagainrgb[3] = a.anagainrgb[3];
		b.pixelClkFreq = a.pixelClkFreq;
		b.finalClkFreq = a.finalClkFreq;
		b.scanDirection = a.scanDirection;
		b.isColor = a.isColor;
		b.isCamLink = a.isCamLink;
		b.aoiLeft = a.aoiLeft;
		b.aoiWidth = a.aoiWidth;
		b.aoiTop = a.aoiTop;
		b.aoiHeight = a.aoiHeight;
		b.subsample = a.subsample;
		b.subbinning = a.subbinning;
		b.subresample = a.subresample;
		b.subbinsum = a.subbinsum;
		b.enableColorGain = a.enableColorGain;
		b.testdata = a.testdata;
		b.chipenable = a.chipenable;
		b.videoMode = a.videoMode;
		b.ID = a.ID;
		b.revision = a.revision;
		b.craCode = a.craCode;
		b.exposure = a.exposure;
		b.hBlank = a.hBlank;
		b.vBlank = a.vBlank;
		b.microExposure = a.microExposure;
		b.macroExposure = a.macroExposure;
		b.resetFramePeriod = a.resetFramePeriod;
		b.framePeriod = a.framePeriod;
		b.expMult = a.expMult;
		b.perMult = a.perMult;
		b.blackLevelMode = a.blackLevelMode;
		b.blackrgb[0] = a.blackrgb[0];
		b.blackrgb[1] = a.blackrgb[1];
		b.blackrgb[2] = a.blackrgb[2];
		b.blackrgb[3] = a.blackrgb[3];
		b.strobeMode = a.strobeMode;
		b.diggaingang = a.diggaingang;
		b.blacklevel = a.blacklevel;
		b.dataMode = a.dataMode;

		b.MAXWIDTH = a.MAXWIDTH;
		b.MAXHEIGHT = a.MAXHEIGHT;
		b.MODWIDTH = a.MODWIDTH;
		b.MODHEIGHT = a.MODHEIGHT;
		b.MINWIDTH = a.MINWIDTH;
		b.MINHEIGHT = a.MINHEIGHT;
		b.MINHBLANK = a.MINHBLANK;
		b.MINVBLANK = a.MINVBLANK;
		b.MAXHBLANK = a.MAXHBLANK;
		b.MODHBLANK = a.MODHBLANK;
		b.MAXVBLANK = a.MAXVBLANK;
		b.MAXINTEG = a.MAXINTEG;
		b.MINCLOCK = a.MINCLOCK;
		b.MAXCLOCK = a.MAXCLOCK;
		b.XBORDER = a.XBORDER;
		b.YBORDER = a.YBORDER;

		b.strobePeriod = a.strobePeriod;
		b.strobeStartEnd = a.strobeStartEnd;
		b.strobeStart = a.strobeStart;
		b.strobeEnd = a.strobeEnd;
		b.outputSlewRate = a.outputSlewRate;
		b.pixclkSlewRate = a.pixclkSlewRate;
		b.subscale = a.subscale;
		b.aoiLeftCenter = a.aoiLeftCenter;
		b.aoiTopCenter = a.aoiTopCenter;
		b.triggerSource = a.triggerSource;
		b.sensorTemp = a.sensorTemp;
		b.frameRateMax = a.frameRateMax;
		// The length comes from b.lastReg, so a source array shorter than the target throws
		// IndexOutOfBoundsException.
		System.arraycopy(a.lastReg,0,b.lastReg,0,b.lastReg.length);
		}

	/**
	 * An inner, non-static class, so each instance is created from an enclosing state object, as
	 * exportStruct and importStruct do.
	 */
	class SV9001CStruct extends CStruct
		{
		@Override
		int CSlist(Object cs,Object o,int format) throws java.io.IOException, NoSuchFieldException
			{
			int size = 0,id = 0;

			SiliconVideo9001State state = (SiliconVideo9001State)o;

			// id counts the entries listed, size sums what each entry reports
			if(format == 101)
				{
				// Only format 101 gets these eight fixed ddch entries, listed before anything
				// else.
				size += CScons(cs, o, 0, "ddch.len", 0x0000); id++;
				size += CScons(cs, o, 0, "ddch.mos", 0x0000); id++;
				size += CScons(cs, o, 0, "ddch.id", 0x901F); id++;
				size += CScons(cs, o, 0, "ddch.op", 0x0000); id++;
				size += CScons(cs, o, 0, "ddch.un", 0x0000); id++;
				size += CScons(cs, o, 0, "ddch.rw", 0x0000); id++;
				size += CScons(cs, o, 0, "ddch.fu", 0x0000); id++;
				size += CScons(cs, o, 0, "ddch.rs", 0x0000); id++;
				}

			if(format == 101)
				{
				// The constant 99 is listed just before the live ID field.
				size += CScons(cs, o, 0, "ID2", 99); id++;	// Make sure these match
				size += CSitem(cs, o, 3, "ID"); id++;
				}

			// The entries from here down are listed for every format, in this order, which fixes
			// the layout that export and import share.
			size += CSitem(cs, o, 0, "aoiLeft"); id++;
			size += CSitem(cs, o, 0, "aoiTop"); id++;
			size += CSitem(cs, o, 0, "aoiWidth"); id++;
			size += CSitem(cs, o, 0, "aoiHeight"); id++;
			size += CSitem(cs, o, 3, "subsample"); id++;
			size += CSitem(cs, o, 3, "subbinning"); id++;
			size += CSitem(cs, o, 3, "scanDirection"); id++;
			size += CSitem(cs, o, 0, "testdata"); id++;
			size += CSitem(cs, o, 0, "chipenable"); id++;
			size += CSitem(cs, o, 3, "videoMode"); id++;
			size += CSitem(cs, o, 0, "hBlank"); id++;
			size += CSitem(cs, o, 0, "vBlank"); id++;
			size += CSitem(cs, o, 3, "blackLevelMode"); id++;
			size += CSitem(cs, o, 3, "strobeMode"); id++;
			size += CSitem(cs, o, 0, "microExposure"); id++;
			size += CSitem(cs, o, 0, "macroExposure"); id++;
			size += CSary1(cs, o, 1, "blackrgb"); id++;
			size += CSitem(cs, o, 1, "blacklevel"); id++;
			size += CSitem(cs, o, 0, "strobeStart"); id++;
			size += CSitem(cs, o, 0, "strobeEnd"); id++;
			// The two-name form pairs a listed name with the Java field it maps to, here lastreg
			// with lastReg; gainrgb and digitalgain below work the same way.
			size += CSary1(cs, o, 0, "lastreg", "lastReg"); id++;

			size += CSary1(cs, o, 5, "gainrgb", "anagainrgb"); id++;
			size += CSitem(cs, o, 5, "exposure"); id++;		// A 32 bit float
			size += CScons(cs, o, 5, "shutterDelay",0); id++;
			size += CSitem(cs, o, 5, "framePeriod"); id++;	// A 32 bit float
			size += CSitem(cs, o, 5, "pixelClkFreq"); id++;	// A 32 bit float
			size += CSitem(cs, o, 5, "digitalgain", "diggaingang"); id++;
			size += CSitem(cs, o, 5, "strobePeriod"); id++;
			size += CSitem(cs, o, 5, "subscale"); id++;
			// With format 105 the 101 blocks are skipped, so id ends at 29 (21 entries above plus
			// 8 here) and the result is the summed sizes minus 29; any other format returns 0.
			if(format == 105)return(size - id);
			return(0);
			}
		}

	public int exportStruct(String filename, java.io.OutputStream fos)
			throws java.io.IOException, NoSuchFieldException
		{
		// A new struct lister is built on each call, and the count comes back unchanged from
		// exportFile.
		return(new SV9001CStruct().exportFile(filename, fos, this));
		}
	
	public int importStruct(String filename, java.io.InputStream fis)
			throws java.io.IOException, NoSuchFieldException
		{
		// Reads the named struct data into this object through a fresh lister, returning what
		// importFile reports.
		return(new SV9001CStruct().importFile(filename, fis, this));
		}
    };
