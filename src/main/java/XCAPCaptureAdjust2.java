// -------------------------------------------------------------------------
abstract class XCAPCaptureAdjust2 extends XCAPCaptureAdjustPanel
{
	// ********************************************************************************
	//	Constructor
	// ********************************************************************************

	public XCAPCaptureAdjust2(MuiFrame muifr, Kpxlib pxlib, VideoImageObj video, ImageVorkerVideo vorker, boolean callback, int frameheight)
		{
		// The panel work is done by the superclass; this class adds no fields and only converts
		// between the library state and the format objects its subclasses handle.
		super(muifr, pxlib, video, vorker, callback, frameheight);
		}
	
	// ********************************************************************************
	//	Abstract methods
	// ********************************************************************************

	abstract void formatToCameraAndWidgets(CameraState pxstate, 
						Jxcformat jxcformat,
						Jpxcamcard camparms, Jpxvidmode vidmode, Jpxvidparm vidparm);

	/**
	 * Subclasses receive objects that libToObj has freshly filled from the shared Kpxvidstate.
	 * Anything they change in those objects is written back by objToLib once the call returns, so
	 * edits persist only through the fields that the two mappers carry.
	 */
	abstract void cameraToFormatAndWidgets(CameraState pxstate, 
						Jxcformat jxcformat,
						Jpxcamcard camparms, Jpxvidmode vidmode, Jpxvidparm vidparm);

	/**
	 * The parent object is passed through unchanged from the generic widgetsToCameraAndFormat,
	 * along with the same four freshly filled objects.
	 */
	abstract void widgetsToCameraAndFormat(CameraState pxstate, 
						Jxcformat jxcformat,
						Jpxcamcard camparms, Jpxvidmode vidmode, Jpxvidparm vidparm,
						Object parent);

	// ********************************************************************************
	//	Data methods
	// ********************************************************************************
	
	void setMuiConstraints(CameraState pxstate, 
						Jxcformat jxcformat,
						Jpxcamcard camparms, Jpxvidmode vidmode)
		{
		}

	/**
	 * Both this method and setMuiConstraints above are empty hooks that a subclass may override.
	 * Unlike the three abstract methods, they take no Jpxvidparm, although objToLib still writes
	 * vidparm back afterwards.
	 */
	void setMuiDisable(CameraState pxstate, 
						Jxcformat jxcformat,
						Jpxcamcard camparms, Jpxvidmode vidmode)
		{
		}

	// ********************************************************************************
	//	CameraState generic methods
	// ********************************************************************************

	@Override
	void formatToCameraAndWidgets(CameraState pxstate, Kpxvidstate vidstate)
		{	
		// New objects are built on every call, so nothing is kept between calls. All lasting state
		// lives in vidstate.
		Jxcformat jxcformat = new Jxcformat();
		Jpxcamcard camparms = new Jpxcamcard();
		Jpxvidmode vidmode = new Jpxvidmode();
		Jpxvidparm vidparm = new Jpxvidparm();

		// The order matters: the objects are loaded from vidstate, the subclass works on them, and
		// they are copied back before super runs. The superclass therefore sees the subclass's
		// changes.
		libToObj(vidstate, jxcformat, camparms, vidmode, vidparm);
		formatToCameraAndWidgets(pxstate, jxcformat, camparms, vidmode, vidparm);
		objToLib(vidstate, jxcformat, camparms, vidmode, vidparm);
		super.formatToCameraAndWidgets(pxstate, vidstate);
		}

	@Override
	void cameraToFormatAndWidgets(CameraState pxstate, Kpxvidstate vidstate)
		{	
		// This path has the same load, subclass and write-back sequence, but it does not call the
		// superclass afterwards.
		Jxcformat jxcformat = new Jxcformat();
		Jpxcamcard camparms = new Jpxcamcard();
		Jpxvidmode vidmode = new Jpxvidmode();
		Jpxvidparm vidparm = new Jpxvidparm();

		libToObj(vidstate, jxcformat, camparms, vidmode, vidparm);
		cameraToFormatAndWidgets(pxstate, jxcformat, camparms, vidmode, vidparm);
		objToLib(vidstate, jxcformat, camparms, vidmode, vidparm);
		}

	@Override
	void widgetsToCameraAndFormat(CameraState pxstate, Kpxvidstate vidstate, Object parent)
		{	
		Jxcformat jxcformat = new Jxcformat();
		Jpxcamcard camparms = new Jpxcamcard();
		Jpxvidmode vidmode = new Jpxvidmode();
		Jpxvidparm vidparm = new Jpxvidparm();

		// The subclass reads widget values into the loaded objects, and objToLib stores them
		// before super.widgetsToCameraAndFormat is handed the updated vidstate.
		libToObj(vidstate, jxcformat, camparms, vidmode, vidparm);
		widgetsToCameraAndFormat(pxstate, jxcformat, camparms, vidmode, vidparm, parent);
		objToLib(vidstate, jxcformat, camparms, vidmode, vidparm);
		super.widgetsToCameraAndFormat(pxstate, vidstate, parent);
		}

	@Override
	void setMuiDisable(CameraState pxstate, Kpxvidstate vidstate)
		{	
		// Here the superclass runs first, so the subclass hook sees vidstate after any changes the
		// superclass made to it.
		super.setMuiDisable(pxstate, vidstate);

		Jxcformat jxcformat = new Jxcformat();
		Jpxcamcard camparms = new Jpxcamcard();
		Jpxvidmode vidmode = new Jpxvidmode();
		Jpxvidparm vidparm = new Jpxvidparm();

		libToObj(vidstate, jxcformat, camparms, vidmode, vidparm);
		setMuiDisable(pxstate, jxcformat, camparms, vidmode);
		objToLib(vidstate, jxcformat, camparms, vidmode, vidparm);
		}

	@Override
	void setMuiConstraints(CameraState pxstate, Kpxvidstate vidstate)
		{	
		Jxcformat jxcformat = new Jxcformat();
		Jpxcamcard camparms = new Jpxcamcard();
		Jpxvidmode vidmode = new Jpxvidmode();
		Jpxvidparm vidparm = new Jpxvidparm();

		libToObj(vidstate, jxcformat, camparms, vidmode, vidparm);
		// vidparm is loaded and written back even though the hook does not receive it. Its samples
		// value therefore makes the full round trip.
		setMuiConstraints(pxstate, jxcformat, camparms, vidmode);
		objToLib(vidstate, jxcformat, camparms, vidmode, vidparm);
		}

	// ********************************************************************************
	//	Library to Object methods
	// ********************************************************************************

	void libToObj(Kpxvidstate state, Jxcformat jxcformat,
				Jpxcamcard camparms, Jpxvidmode vidmode, Jpxvidparm vidparm)
		{
		// Two 16-bit fields are packed into one int, with the uppercase field in the low half and
		// the lowercase field in the high half. For example, PRINC 0x0012 and prin 0x0003 give
		// 0x00030012. The 0xFFFF mask keeps a negative short from sign-extending over the high
		// half. objToLib splits the value again.
		camparms.initialargs[0]   = ((state.xcdxxformat.PRINC & 0xFFFF)) | ((state.xcdxxformat.prin & 0xFFFF) << 16);
		camparms.initialargs[1]   = ((state.xcdxxformat.EXSYNC & 0xFFFF)) | ((state.xcdxxformat.exsync & 0xFFFF) << 16);
		// These three slots hold a single 16-bit value each, so their high half is zero. objToLib
		// casts them straight back to short.
		camparms.initialargs[2]   = ((state.xcdxxformat.MWETS & 0xFFFF));
		camparms.initialargs[3]   = ((state.xcdxxformat.LCD & 0xFFFF));
		camparms.initialargs[4]   = ((state.xcdxxformat.PLLMX & 0xFFFF));
		camparms.initialargs[5]   = ((state.xcdxxformat.clampreference & 0xFFFF)) | ((state.xcdxxformat.pixelclkreference & 0xFFFF) << 16);

		// The four Toucan values are copied whole into slots 12 to 15, with no packing.
		camparms.initialargs[12] = state.xcdxxformat.ToucanOpt;
		camparms.initialargs[13] = state.xcdxxformat.ToucanCoef1;
		camparms.initialargs[14] = state.xcdxxformat.ToucanCoef2;
		camparms.initialargs[15] = state.xcdxxformat.ToucanCoef3;

		// Only one entry of each white-balance table is carried, plus row 1 of brightreference and
		// brighttarget. On the way back, objToLib copies gamma, darktarget and the row-0
		// brighttarget into every channel, and darkreference row 0 into both rows.
		camparms.rsvdargs[6] = state.vidimage.wb.gamma[0][0];
		camparms.rsvdargs[0] = state.vidimage.wb.darkreference[0][0];
		camparms.rsvdargs[1] = state.vidimage.wb.darkreference[0][1];
		camparms.rsvdargs[2] = state.vidimage.wb.darkreference[0][2];
		camparms.rsvdargs[3] = state.vidimage.wb.brightreference[0][0];
		camparms.rsvdargs[4] = state.vidimage.wb.brightreference[0][1];
		camparms.rsvdargs[5] = state.vidimage.wb.brightreference[0][2];
		camparms.rsvdargs[9] = state.vidimage.wb.brightreference[1][0];
		camparms.rsvdargs[10] = state.vidimage.wb.brightreference[1][1];
		camparms.rsvdargs[11] = state.vidimage.wb.brightreference[1][2];
		camparms.rsvdargs[7] = state.vidimage.wb.darktarget[0][0];
		camparms.rsvdargs[8] = state.vidimage.wb.brighttarget[0][0];
		camparms.rsvdargs[12] = state.vidimage.wb.brighttarget[1][0];


		// The byte casts keep only the low 8 bits, so a value outside -128..127 wraps. objToLib
		// widens the byte back without restoring the lost bits.
		jxcformat.rsvd1[0] = (byte) state.vidimage.mt.arg[0];
		jxcformat.rsvd1[1] = (byte) state.vidformat.is.pixelsperclock;
		jxcformat.rsvd1[2] = (byte) state.vidformat.is.pixiesperclock;
		// For data formats 0x70C3 and 0x70A4, slot 3 carries sc.arg[1]; for any other format it
		// carries bp.arg[0]. objToLib writes slot 3 into both fields, whichever format is set.
		if ((state.vidformat.dat.pixhints[0] == 0x70C3) || (state.vidformat.dat.pixhints[0] == 0x70A4))
			jxcformat.rsvd1[3] = (byte) state.vidimage.sc.arg[1];
		else jxcformat.rsvd1[3] = (byte) state.vidimage.bp.arg[0];

		jxcformat.pxform.xdim = state.vidformat.xviddim[1];
		jxcformat.pxform.ydim = state.vidformat.yviddim[1];
		jxcformat.hoffset = state.vidformat.is.hoffset;
		jxcformat.voffset = state.vidformat.is.voffset;
		// A zero denominator in either pixel ratio sets both aspects to 0, which avoids dividing
		// by zero.
		if ((state.vidformat.pixelwidth[1] == 0) || (state.vidformat.pixelheight[1] == 0))
			{
			jxcformat.pxform.xaspect = 0;
			jxcformat.pxform.yaspect = 0;
			}
		else
			{
			// Each aspect is the ratio scaled by 1000 and truncated. For example, width 4/3 and
			// height 1/1 give 1333 and 1000. 1333 is not divisible by 10, so the values stay as
			// they are.
			jxcformat.pxform.xaspect = (int)(1000 * ((double)state.vidformat.pixelwidth[0] / state.vidformat.pixelwidth[1]));
			jxcformat.pxform.yaspect = (int)(1000 * ((double)state.vidformat.pixelheight[0] / state.vidformat.pixelheight[1]));

			// Both values are divided by 10 while both are multiples of 10. For example, 1000 and
			// 2000 become 1 and 2. The non-zero test stops the loop, since 0 % 10 is 0 and would
			// otherwise loop forever.
			for (;(jxcformat.pxform.xaspect != 0) && (jxcformat.pxform.yaspect != 0) && (jxcformat.pxform.xaspect % 10 == 0) && (jxcformat.pxform.yaspect % 10 == 0);)
				{
				jxcformat.pxform.xaspect /= 10;
				jxcformat.pxform.yaspect /= 10;
				}
			}
		// framespertrigger is stored minus one in a byte, and objToLib adds the one back. A
		// boardspercamera of 0 comes back as 1.
		jxcformat.pxform.rsvd[0] = (byte) (state.vidformat.is.framespertrigger - 1);
		jxcformat.pxform.rsvd[2] = (byte) (state.vidformat.boardspercamera);

		// The listed periodicities pass through unchanged. 16 is stored as 0 and 272 as 256, and
		// objToLib maps 0 back to 16 and 256 back to 272. Any other value becomes 0 here and
		// therefore 16 after a round trip.
		switch (state.vidformat.is.fieldperiodicity)
			{
			case 1:
			case 2:
			case 4:
			case 8:
			case 257:
			case 258:
			case 260:
			case 264:
				jxcformat.pxform.periodic = state.vidformat.is.fieldperiodicity;
				break;
			case 16:
				jxcformat.pxform.periodic = 0;
				break;
			case 272:
				jxcformat.pxform.periodic = (short) 256;
				break;
			default:
				jxcformat.pxform.periodic = 0;
				break;
			}

		// Integer division truncates. For example, 250 becomes 2, and objToLib restores it as 200.
		jxcformat.timeout = state.vidformat.nosynctimeout / 100;

		jxcformat.pxform.vbsecs = state.vidformat.is.framerate[1];
		jxcformat.pxform.vbfields = state.vidformat.is.framerate[0];
		// The clock comes from the as ratio if its denominator is non-zero, otherwise from the is
		// ratio, otherwise it is 0. For example, 40/1 gives 40000. A zero denominator is never
		// divided by.
		if (state.vidformat.as.pixelclkfreq[1] != 0)
			{
			double hclkfreq = state.vidformat.as.pixelclkfreq[0] * 1000.0;
			jxcformat.hclkfreq = (int) (hclkfreq / state.vidformat.as.pixelclkfreq[1]);
			} 
		else if (state.vidformat.is.pixelclkfreq[1] != 0)
			{
			double hclkfreq = state.vidformat.is.pixelclkfreq[0] * 1000.0;
			jxcformat.hclkfreq = (int) (hclkfreq / state.vidformat.is.pixelclkfreq[1]);
			}
		else
			{
			jxcformat.hclkfreq = 0;
			}

		jxcformat.dataformat = state.vidformat.dat.pixhints[0];
		// Only the second entry of plane 0 is carried. objToLib repeats it into both entries of
		// every active plane.
		jxcformat.pxform.pixbits[0] = state.vidformat.dat.pixbits[0][0][1];

		jxcformat.pxform.interlace = state.vidformat.is.fieldsperframe;

		// The low nibble values 1 to 4 become 0 to 3 in bits 0–1, and other nibble values add
		// nothing. Bits 0x10, 0x100 and 0x800 are copied, and 0x400 moves to 0x1000. For example,
		// pixmems 0x0412 gives zmemcfg 0x1011.
		jxcformat.zmemcfg = 0;
		if ((state.vidformat.dat.pixmems[0] & 0xF) == 1) jxcformat.zmemcfg |= 0;
		if ((state.vidformat.dat.pixmems[0] & 0xF) == 2) jxcformat.zmemcfg |= 1;
		if ((state.vidformat.dat.pixmems[0] & 0xF) == 3) jxcformat.zmemcfg |= 2;
		if ((state.vidformat.dat.pixmems[0] & 0xF) == 4) jxcformat.zmemcfg |= 3;
		if ((state.vidformat.dat.pixmems[0] & 0x0010) == 0x0000) jxcformat.zmemcfg |= 0;
		if ((state.vidformat.dat.pixmems[0] & 0x0010) == 0x0010) jxcformat.zmemcfg |= 0x0010;
		if ((state.vidformat.dat.pixmems[0] & 0x0100) == 0x0000) jxcformat.zmemcfg |= 0;
		if ((state.vidformat.dat.pixmems[0] & 0x0100) == 0x0100) jxcformat.zmemcfg |= 0x0100;
		if ((state.vidformat.dat.pixmems[0] & 0x0800) == 0x0800) jxcformat.zmemcfg |= 0x0800;
		if ((state.vidformat.dat.pixmems[0] & 0x0400) == 0x0400) jxcformat.zmemcfg |= 0x1000;

		// The colour adjustments are copied directly. objToLib casts the three gains back to
		// short.
		jxcformat.brightness = state.xcsv2mode.brightness;
		jxcformat.hue = state.xcsv2mode.hue;
		jxcformat.lumagain = state.xcsv2mode.lumagain;
		jxcformat.chromaUgain = state.xcsv2mode.chromaUgain;
		jxcformat.chromaVgain = state.xcsv2mode.chromaVgain;

		// Both statements assign the same field, so only the second value is kept.
		vidparm.y.samples = state.vidres.y.datsamples;
		vidparm.y.samples = state.vidres.y.vidsamples;
		}

	// ********************************************************************************
	//	Object to Library methods
	// ********************************************************************************

	void objToLib(Kpxvidstate state, Jxcformat jxcformat,
				Jpxcamcard camparms, Jpxvidmode vidmode, Jpxvidparm vidparm)
		{
		// This reverses the packing in libToObj. The shift and mask recover the high half, which
		// the cast then stores as a signed short.
		state.xcdxxformat.PRINC = (short) (camparms.initialargs[0] & 0xFFFF);
		state.xcdxxformat.prin = (short) ((camparms.initialargs[0] >> 16) & 0xFFFF);
		state.xcdxxformat.EXSYNC = (short) (camparms.initialargs[1] & 0xFFFF);
		state.xcdxxformat.exsync = (short) ((camparms.initialargs[1] >> 16) & 0xFFFF);
		state.xcdxxformat.MWETS = (short) camparms.initialargs[2];
		state.xcdxxformat.LCD = (short) camparms.initialargs[3];
		state.xcdxxformat.PLLMX = (short) camparms.initialargs[4];
		state.xcdxxformat.clampreference = (short) (camparms.initialargs[5] & 0xFFFF);
		state.xcdxxformat.pixelclkreference = (short) ((camparms.initialargs[5] >> 16) & 0xFFFF);

		state.xcdxxformat.ToucanOpt = camparms.initialargs[12];
		state.xcdxxformat.ToucanCoef1 = camparms.initialargs[13];
		state.xcdxxformat.ToucanCoef2 = camparms.initialargs[14];
		state.xcdxxformat.ToucanCoef3 = camparms.initialargs[15];

		state.vidimage.wb.gamma[0][0] = camparms.rsvdargs[6];
		state.vidimage.wb.gamma[0][1] = camparms.rsvdargs[6];
		state.vidimage.wb.gamma[0][2] = camparms.rsvdargs[6];
		state.vidimage.wb.gamma[1][0] = camparms.rsvdargs[6];
		state.vidimage.wb.gamma[1][1] = camparms.rsvdargs[6];
		state.vidimage.wb.gamma[1][2] = camparms.rsvdargs[6];
		state.vidimage.wb.darkreference[0][0] = camparms.rsvdargs[0];
		state.vidimage.wb.darkreference[0][1] = camparms.rsvdargs[1];
		state.vidimage.wb.darkreference[0][2] = camparms.rsvdargs[2];
		state.vidimage.wb.darkreference[1][0] = camparms.rsvdargs[0];
		state.vidimage.wb.darkreference[1][1] = camparms.rsvdargs[1];
		state.vidimage.wb.darkreference[1][2] = camparms.rsvdargs[2];
		state.vidimage.wb.brightreference[0][0] = camparms.rsvdargs[3];
		state.vidimage.wb.brightreference[0][1] = camparms.rsvdargs[4];
		state.vidimage.wb.brightreference[0][2] = camparms.rsvdargs[5];
		state.vidimage.wb.brightreference[1][0] = camparms.rsvdargs[9];
		state.vidimage.wb.brightreference[1][1] = camparms.rsvdargs[10];
		state.vidimage.wb.brightreference[1][2] = camparms.rsvdargs[11];
		state.vidimage.wb.darktarget[0][0] = camparms.rsvdargs[7];
		state.vidimage.wb.darktarget[0][1] = camparms.rsvdargs[7];
		state.vidimage.wb.darktarget[0][2] = camparms.rsvdargs[7];
		state.vidimage.wb.darktarget[1][0] = camparms.rsvdargs[7];
		state.vidimage.wb.darktarget[1][1] = camparms.rsvdargs[7];
		state.vidimage.wb.darktarget[1][2] = camparms.rsvdargs[7];
		state.vidimage.wb.brighttarget[0][0] = camparms.rsvdargs[8];
		state.vidimage.wb.brighttarget[0][1] = camparms.rsvdargs[8];
		state.vidimage.wb.brighttarget[0][2] = camparms.rsvdargs[8];
		state.vidimage.wb.brighttarget[1][0] = camparms.rsvdargs[12];
		state.vidimage.wb.brighttarget[1][1] = camparms.rsvdargs[12];
		state.vidimage.wb.brighttarget[1][2] = camparms.rsvdargs[12];

		
		// Slot 3 goes to both sc.arg[1] and bp.arg[0], whichever one libToObj read it from.
		state.vidimage.mt.arg[0] = jxcformat.rsvd1[0];
		state.vidformat.is.pixelsperclock = jxcformat.rsvd1[1];
		state.vidformat.is.pixiesperclock = jxcformat.rsvd1[2];
		state.vidimage.sc.arg[1] = jxcformat.rsvd1[3];
		state.vidimage.bp.arg[0] = jxcformat.rsvd1[3];

		state.vidformat.xviddim[1] = jxcformat.pxform.xdim;
		state.vidformat.yviddim[1] = jxcformat.pxform.ydim;
		// The [0] dimensions are clamped so they never exceed the new full size in [1]. For
		// example, 1024 with a new 640 becomes 640.
		state.vidformat.xviddim[0] = Math.min(state.vidformat.xviddim[0], state.vidformat.xviddim[1]);
		state.vidformat.yviddim[0] = Math.min(state.vidformat.yviddim[0], state.vidformat.yviddim[1]);
		state.vidformat.is.hoffset = jxcformat.hoffset;
		state.vidformat.is.voffset = jxcformat.voffset;
		// The reduced aspects are stored as ratios over 1. For example, aspects 1 and 2 become
		// pixelwidth 1/1 and pixelheight 2/1, not the original fractions.
		state.vidformat.pixelwidth[0] = jxcformat.pxform.xaspect;
		state.vidformat.pixelwidth[1] = 1;
		state.vidformat.pixelheight[0] = jxcformat.pxform.yaspect;
		state.vidformat.pixelheight[1] = 1;

		// Both unit fields are overwritten with the same fixed code on every write-back, whatever
		// they held before.
		state.vidformat.widthunits = 114;
		state.vidformat.heightunits = 114;

		state.vidformat.is.framespertrigger = (jxcformat.pxform.rsvd[0] + 1);
		// A stored 0 is treated as one board per camera.
		state.vidformat.boardspercamera = (jxcformat.pxform.rsvd[2] == 0) ? 1 : jxcformat.pxform.rsvd[2];

		// This is the inverse of the mapping in libToObj. A periodic value outside the listed
		// cases becomes 0.
		switch (jxcformat.pxform.periodic)
			{
			case 1:
			case 2:
			case 4:
			case 8:
			case 257:
			case 258:
			case 260:
			case 264:
				state.vidformat.is.fieldperiodicity = jxcformat.pxform.periodic;
				break;
			case 0:
				state.vidformat.is.fieldperiodicity = 16;
				break;
			case 256:
				state.vidformat.is.fieldperiodicity = 272;
				break;
			default:
				state.vidformat.is.fieldperiodicity = 0;
				break;
			}

		state.vidformat.nosynctimeout = jxcformat.timeout * 100;
		state.vidformat.is.framerate[1] = jxcformat.pxform.vbsecs;
		state.vidformat.is.framerate[0] = jxcformat.pxform.vbfields;
		
		// The clock is converted back from the scaled integer and written into both the is and the
		// as ratio, so the two agree after any write-back.
		state.vidformat.is.pixelclkfreq = IntX.doubleToRatio(jxcformat.hclkfreq / 1000.0, 1000000, 0);
		state.vidformat.as.pixelclkfreq = IntX.doubleToRatio(jxcformat.hclkfreq / 1000.0, 1000000, 0);

		state.vidformat.dat.pixhints[0] = jxcformat.dataformat;

		// The plane count comes from the low nibble of the data format, except that formats 0x7223
		// and 0x71E3 are forced to 3 planes.
		int planes = state.vidformat.dat.pixhints[0] & 0xF;
		if ((state.vidformat.dat.pixhints[0] == 0x7223) || (state.vidformat.dat.pixhints[0] == 0x71E3)) planes = 3;

		// All four planes are written. Planes beyond the count are zeroed, so stale bit depths
		// from an earlier format do not remain.
		for (int plane = 0; plane < 4; plane++)
			{
			if (plane < planes)
				{
				state.vidformat.dat.pixbits[0][plane][0] = jxcformat.pxform.pixbits[0];
				state.vidformat.dat.pixbits[0][plane][1] = jxcformat.pxform.pixbits[0];
				} 
			else
				{
				state.vidformat.dat.pixbits[0][plane][0] = 0;
				state.vidformat.dat.pixbits[0][plane][1] = 0;
				}
			}

		state.vidformat.is.fieldsperframe = jxcformat.pxform.interlace;

		// pixmems is cleared first so that only the bits rebuilt below remain.
		state.vidformat.dat.pixmems[0] = 0;
		// Bits 0–1 always give 0 to 3, so exactly one of the values 1 to 4 is set. For example,
		// zmemcfg 0x1011 becomes 0x0412 again.
		if ((jxcformat.zmemcfg & 0x0003) == 0) state.vidformat.dat.pixmems[0] |= 1;
		if ((jxcformat.zmemcfg & 0x0003) == 1) state.vidformat.dat.pixmems[0] |= 2;
		if ((jxcformat.zmemcfg & 0x0003) == 2) state.vidformat.dat.pixmems[0] |= 3;
		if ((jxcformat.zmemcfg & 0x0003) == 3) state.vidformat.dat.pixmems[0] |= 4;
		if ((jxcformat.zmemcfg & 0x0010) == 0x0000) state.vidformat.dat.pixmems[0] |= 0;
		if ((jxcformat.zmemcfg & 0x0010) == 0x0010) state.vidformat.dat.pixmems[0] |= 0x0010;
		if ((jxcformat.zmemcfg & 0x0100) == 0x0000) state.vidformat.dat.pixmems[0] |= 0;
		if ((jxcformat.zmemcfg & 0x0100) == 0x0100) state.vidformat.dat.pixmems[0] |= 0x0100;
		if ((jxcformat.zmemcfg & 0x0800) == 0x0800) state.vidformat.dat.pixmems[0] |= 0x0800;
		if ((jxcformat.zmemcfg & 0x1000) == 0x1000) state.vidformat.dat.pixmems[0] |= 0x0400;

		state.xcsv2mode.brightness = jxcformat.brightness;
		state.xcsv2mode.hue = jxcformat.hue;
		state.xcsv2mode.lumagain = (short) jxcformat.lumagain;
		state.xcsv2mode.chromaUgain = (short) jxcformat.chromaUgain;
		state.xcsv2mode.chromaVgain = (short) jxcformat.chromaVgain;

		// Both sample counts receive the same single value carried in vidparm.
		state.vidres.y.datsamples = vidparm.y.samples;
		state.vidres.y.vidsamples = vidparm.y.samples;
		}	

	}
// -------------------------------------------------------------------------
