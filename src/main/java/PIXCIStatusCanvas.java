/**
** Canvas for PIXCIImageViewer to show bottom status line of information.
**/


class PIXCIStatusCanvas
	extends ImageViewer1StatusCanvas
	implements ImageVatcher
{


// ----------------------------------------------------------------------

/**
** Make object.
**/
protected Kpxlib pxlib;
protected PIXCIImageViewer iv;
protected VideoImageObj io;

/**
 * Each pattern is looked up once through MoiFrases and filled in later by makeMesg, where {0}
 * takes the number and {1} the units text.
 */
protected String mesgFps;
protected String mesgVideoRate;
protected String mesgVideoCount;
protected String mesgCaptureRate;
protected String mesgCaptureCount;
protected String mesgDisplayRate;

public PIXCIStatusCanvas(
	Kpxlib pxlib,
	VideoImageObj io,
	PIXCIImageViewer iv)
{
	super(io, iv, true);

	this.iv = iv;
	this.io = io;
	this.pxlib = pxlib;

	// frases
	MoiFrases frases = new MoiFrases(getClass());
	mesgFps = frases.hint("fps");
	mesgVideoRate = frases.hint("  Video: {0} {1}");
	mesgVideoCount = frases.hint("  Video: {0} fields");
	mesgDisplayRate = frases.hint("  Display: {0} {1}");
	mesgCaptureRate = frases.hint("  Capture: {0} {1}");
	mesgCaptureCount = frases.hint("  Capture: {0} fields");
	// For a video generator, the capture patterns are swapped for "Stream" patterns, so the same
	// capture rate and count values appear under that label instead.
	if (io.isVideoGenerator())
	{
		mesgCaptureRate = frases.hint("  Stream: {0} {1}");
		mesgCaptureCount = frases.hint("  Stream: {0} fields");
	}

	lutUpdated();
}

// ----------------------------------------------------------------------

public void dispose()
{
	stopp();
	super.dispose();
}

protected void finalize()
	throws Throwable
{
	stopp();
	super.finalize();
}


// --------------------------------------------------------------------

/**
** Callback setups.
**/

protected String disprate = "0.0";
/**
 * These strings start at placeholder values and are overwritten on each updateRates call; makeMesg
 * only reads them, so a segment shows these defaults until the first update.
 */
protected String videorate = "0.0";
protected String captrate = "0.0";
protected String disprateunits = "";
protected String videorateunits = "";
protected String captrateunits = "";
protected String captcount = "0.0";
protected String videocount = "0";

private void stopp()
{
}

// ----------------------------------------------------------------------

protected String makeMesg()
{
	// Each statusFormat bit appends one segment after the base class message, in a fixed order:
	// video rate (0x80000), video count (0x40000), capture rate (0x10000), capture count
	// (0x20000), then display rate (0x100000). Display rate is added only for a video grabber,
	// even when its bit is set.
	String mesg = super.makeMesg();

	if ((iv.parms.statusFormat & 0x80000) != 0)
		{ mesg += StringX.format(mesgVideoRate,videorate,videorateunits); }
	if ((iv.parms.statusFormat & 0x40000) != 0)
		{ mesg += StringX.format(mesgVideoCount,videocount); }
	if ((iv.parms.statusFormat & 0x10000) != 0)
		{ mesg += StringX.format(mesgCaptureRate,captrate,captrateunits); }
	if ((iv.parms.statusFormat & 0x20000) != 0)
		{ mesg += StringX.format(mesgCaptureCount,captcount); }
	if (io.isVideoGrabber()
	 && (iv.parms.statusFormat & 0x100000) != 0)
		{ mesg += StringX.format(mesgDisplayRate,disprate,disprateunits); }

	// optional capture parms
	{
		// Bits 0x200000 through 0x8000000 of statusFormat are remapped into the flag word passed
		// to getCaptureParameters. For example, 0x200000 and 0x1000000 together give extra = 1|2 =
		// 3, and 0x8000000 adds 3840. When none of these bits is set, the call is skipped.
		int extra = 0;
		if ((iv.parms.statusFormat & 0x200000 ) != 0)
			{ extra |= 1; }
		if ((iv.parms.statusFormat & 0x400000 ) != 0)
			{ extra |= 16; }
		if ((iv.parms.statusFormat & 0x800000 ) != 0)
			{ extra |= 32; }
		if ((iv.parms.statusFormat & 0x1000000 ) != 0)
			{ extra |= 2; }
		if ((iv.parms.statusFormat & 0x2000000 ) != 0)
			{ extra |= 4; }
		if ((iv.parms.statusFormat & 0x4000000 ) != 0)
			{ extra |= 8; }
		if ((iv.parms.statusFormat & 0x8000000 ) != 0)
			{ extra |= 3840; }
		if (extra != 0)
		{
			String captureParameters = io.getCaptureParameters(
			extra,
			(MuiScriptSnapper.TICKERFORMAT1
			|MuiScriptSnapper.USELABEL));
			// A null result appends nothing, so no trailing separator is left in the message.
			if (captureParameters != null)
			{
				mesg += "  "+captureParameters;
			}
		}
	}

	return mesg;
}

// ----------------------------------------------------------------------

public void eventFromImageObj(
	ImageObj obj,
	ImageObjEvent event,
	int index)
{
	if ((event.flags & 0x40) != 0)
	{
	}

	super.eventFromImageObj(obj, event, index);
}

/**
** Refresh frame rates.
**/

public void updateRates(
	double dispRate,
	double videoRate,
	int videoFields,
	double captRate,
	int captureFields)
{
	// Each of the three rates is reformatted only when the viewer's matching field is non-null and
	// its string form is a MoiStrDblFreq; otherwise the previous text is kept. Units of 131072 or
	// 262144 show the localized fps label instead of the string's own base units.
	if (iv.ni_videorate != null)
	{
		MoiStr rate = iv.ni_videorate.getStr();
		RefDblVar value = new RefDblVar(videoRate);
		if (rate instanceof MoiStrDblFreq)
		{
			if (((MoiStrDblFreq)rate).getUnits() ==
				131072
			|| ((MoiStrDblFreq)rate).getUnits() ==
				262144)
				{ videorateunits = mesgFps; }
			else
				{ videorateunits = rate.baseStr(value); }
			videorate = rate.valueStr(value);
		}
	}

	if (iv.ni_capturerate != null)
	{
		MoiStr rate = iv.ni_capturerate.getStr();
		RefDblVar value = new RefDblVar(captRate);
		if (rate instanceof MoiStrDblFreq)
		{
			if (((MoiStrDblFreq)rate).getUnits() ==
				131072
			|| ((MoiStrDblFreq)rate).getUnits() ==
				262144)
				{ captrateunits = mesgFps; }
			else
				{ captrateunits = rate.baseStr(value); }
			captrate = rate.valueStr(value);
		}
	}

	if (iv.ni_disprate != null)
	{
		MoiStr rate = iv.ni_disprate.getStr();
		RefDblVar value = new RefDblVar(dispRate);
		if (rate instanceof MoiStrDblFreq)
		{
			if (((MoiStrDblFreq)rate).getUnits() ==
				131072
			|| ((MoiStrDblFreq)rate).getUnits() ==
				262144)
				{ disprateunits = mesgFps; }
			else
				{ disprateunits = rate.baseStr(value); }
			disprate = rate.valueStr(value);
		}
	}

	// The two counts are refreshed on every call. The whole message is then rebuilt and set, so
	// all segments reflect the values passed in this call.
	videocount = Integer.toString(videoFields);
	captcount = Integer.toString(captureFields);

	setMesg(makeMesg());
}

// ----------------------------------------------------------------------

}

// eof
