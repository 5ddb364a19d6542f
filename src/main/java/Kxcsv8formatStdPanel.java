/*
 * Shows the name of the video format that the current state matches and offers one button per
 * built-in preset that resets the state to that preset. Presets come from enumerate, which fills a
 * fresh state through pxlib for indices 0 to 11 and returns false past the end or on a library
 * error. The constructor and matchCurrentFormat both walk those indices in order. Button presses
 * and setVar replace vidstate, then rerun the match and refresh the text; handled inputs also
 * notify the notifee.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

//******************************************************************************
class Kxcsv8formatStdPanel extends MuiPanel
    implements MuiInputee
{
    /**
     * Receives two muiAction calls after each handled input: one with the whole state and one with
     * its vidimage.
     */
    MuiInputee notifee;
    /**
     * Replaced as a whole by setVar or a preset button, never edited in place here.
     */
    Kpxvidstate vidstate;
    MuiDoxInput dox_format;
    /**
     * Index of the matched preset, or 9999 when none matches.
     */
    int formatindex;
    String formatname = "";
    int model;
    Kpxlib pxlib;
    MuiTextInput txt_format;
    /**
     * Starts empty and grows by one per preset, so button i always corresponds to enumerate index
     * i.
     */
    MuiButton btn_format[] = new MuiButton[0];
    final boolean newStyle = true;

    //--------------------------------------------------------------------------
    public Kxcsv8formatStdPanel(
		MuiInputee notifee,
		Kpxvidstate vidstate,
		Kpxlib pxlib,
		int model)
    {
	this.notifee = notifee;
	this.vidstate = vidstate;
	this.model = model;
	this.pxlib = pxlib;
	MoiFrases frases = new MoiFrases(getClass());

	// Stops at the first index enumerate rejects, so a library failure on one preset leaves that
	// preset and every later one without a button.
	for(int i = 0; ; i++)
	{
	    RefString name = new RefStringVar();

	    if(!enumerate(
			    i,
			    new Kpxvidstate(),
			    name))
		break;

	    // Grows the array by one with a copy each time, keeping earlier buttons at their indices.
	    MuiButton bnew[] = new MuiButton[btn_format.length + 1];
	    System.arraycopy(btn_format, 0, bnew, 0, btn_format.length);

	    btn_format = bnew;

	    btn_format[btn_format.length - 1] =
			new MuiButton(this, null, "Reset to default format: " +
				name.get(),
			    0, 64);
	}

	txt_format = new MuiTextInput(this,
		frases,
		"Current Format",
		null,
		new RefStringVar(""),
		MuiStyle.strWidth, false,
		3);

	// Must come after txt_format is created, since setMuiInput writes the matched name into it.
	matchCurrentFormat();
	setMuiInput();

	MuiPanel group_btns = new MuiPanel(new GridBagLayout());

	// Each button goes on its own row of a single column, in preset order.
	for(int i = 0; i < btn_format.length; i++)
	    AwtX.gridBagAdd(group_btns , 0, GridBagConstraints.RELATIVE,
		    1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
		    btn_format[i], MuiStyle.getScaledVerticalInsets(25));


	// Text field on top, button column below, both centred with equal weight.
	swingSetLayout(new GridBagLayout());
	AwtX.gridBagAdd(this , 0, GridBagConstraints.RELATIVE,
	    1, 1, 1.0, 1.0, GridBagConstraints.CENTER, txt_format);
	AwtX.gridBagAdd(this , 0, GridBagConstraints.RELATIVE,
	    1, 1, 1.0, 1.0, GridBagConstraints.CENTER, group_btns);

    }

    //--------------------------------------------------------------------------
    private int matchCurrentFormat()
    {
	// Rebuilds every candidate preset from the library on each call instead of caching them.
	for(int i = 0; ; i++)
	{
	    RefString name = new RefStringVar();

	    Kpxvidstate vid = new Kpxvidstate();

	    if(!enumerate(i, vid, name))
		break;

	    // Copying the current submodel into the candidate keeps that field from deciding the
	    // match.
	    vid.vidformat.fgsubmodel = vidstate.vidformat.fgsubmodel;

	    // Carry over pixel settings and the fourth dimension so they don't affect the match
	    for(int j = 0; j < vid.vidformat.img.pixdopes.length; j++)
	    {
		// The loop bound comes from img.pixdopes, so the dat and vid pixdopes and both pixmems
		// arrays must be at least that long.
		vid.vidformat.img.pixdopes[j] = vidstate.vidformat.img.pixdopes[j];
		vid.vidformat.dat.pixdopes[j] = vidstate.vidformat.dat.pixdopes[j];
		vid.vidformat.vid.pixdopes[j] = vidstate.vidformat.vid.pixdopes[j];

		vid.vidformat.vid.pixmems[j] = vidstate.vidformat.vid.pixmems[j];
		vid.vidformat.img.pixmems[j] = vidstate.vidformat.img.pixmems[j];
	    }

	    vid.vidformat.xviddim[3] = vidstate.vidformat.xviddim[3];
	    vid.vidformat.xdatdim[3] = vidstate.vidformat.xdatdim[3];

	    // Non-short-circuit & runs all three equals calls even after one fails; the first preset
	    // whose format, settings and resize data all match wins.
	    if(vidstate.vidformat.equals(vid.vidformat) &
		    vidstate.xcsv8format.equals(vid.xcsv8format) &
		    vidstate.vidimage.rz.equals(vid.vidimage.rz))
	    {
		formatname = name.get();
		return(formatindex = i);
	    }
	}

	// No preset matched; the sentinel and the "Customized" label stand until the next match.
	formatindex = 9999;
	formatname = "Customized";
	return (formatindex);
    }

    //--------------------------------------------------------------------------
    private void setMuiInput()
    {
	// Only pushes formatname into the text field, so matchCurrentFormat must run first for the
	// name to be current.
	txt_format.updateVar(formatname);
    }
    //--------------------------------------------------------------------------
    private void getMuiInput(Object src)
    {
	// Only buttons change the state; any other source leaves vidstate untouched.
	if(src instanceof MuiButton)
	{
	    for(int i = 0; i < btn_format.length; i++)
	    {
		// Reference comparison suffices because each button was created once and kept in
		// btn_format.
		if(btn_format[i] == (MuiButton)src)
		{
		    RefStringVar name = new RefStringVar();
		    Kpxvidstate tmp = new Kpxvidstate();

		    enumerate(i, tmp, name);

		    // The preset replaces the whole state, discarding any earlier edits.
		    vidstate = tmp;
		    return;
		}
	    }
	}
    }

    //--------------------------------------------------------------------------
    public void setVar(Kpxvidstate var)
    {
	// Keeps the caller's object itself, so changes the caller makes later are seen at the next
	// match.
	vidstate = var;
	matchCurrentFormat();
	setMuiInput();
    }

    //--------------------------------------------------------------------------
    public Kpxvidstate getTheVar()
    {
	return(vidstate);
    }
    //--------------------------------------------------------------------------
    @Override
    public void muiAction(Object source, Object saction, Object extra)
    {
	if(source instanceof MuiInput || source instanceof MuiButton)
	{
	    // Apply the input, rematch so the name reflects the new state, refresh the text, and only
	    // then notify.
	    getMuiInput(source);
	    matchCurrentFormat();
	    setMuiInput();

	    if(notifee != null)
	    {
		notifee.muiAction(this, vidstate, null);
		notifee.muiAction(this, vidstate.vidimage, null);
	    }
	}

    }
    //--------------------------------------------------------------------------
    private boolean enumerate(
		    int index,
		    Kpxvidstate var,
		    RefString name)
    {
	String prefix = "";

	try
	{
	    Kpxdevinfo dev_info = new Kpxdevinfo();

	    // Every preset is built for the panel's model with submodel fixed at 0.
	    dev_info.model = model;
	    dev_info.submodel = 0;

	    switch(index)
	    {
	    default:
		// Any index past 11 ends enumeration.
		return false;

	    case 0:
		pxlib.initStateCopy(0, 0,
		    var,
		    dev_info,
		    "Video 720x480i 60Hz", 31232);

		// prefix stays empty, so each label is exactly the string given.
		name.set(prefix + "Video 720x480i 60Hz  (RS-170)");
		break;

	    case 1:
		pxlib.initStateCopy(0, 0,
		    var,
		    dev_info,
		    "Video 720x480i 60Hz Color", 31232);

		name.set(prefix + "Video 720x480i 60Hz Color  (NTSC)");
		break;

	    case 2:
		pxlib.initStateCopy(0, 0,
		    var,
		    dev_info,
		    "Video 720x480i 60Hz Y/Color", 31232);

		name.set(prefix + "Video 720x480i 60Hz Y/Color  (NTSC/YC)");
		break;

	    case 3:
		pxlib.initStateCopy(0, 0,
		    var,
		    dev_info,
		    "Video 720x576i 50Hz", 31232);

		name.set(prefix + "Video 720x576i 50Hz  (CCIR)");
		break;

	    case 4:
		pxlib.initStateCopy(0, 0,
		    var,
		    dev_info,
		    "Video 720x576i 50Hz Color", 31232);

		name.set(prefix + "Video 720x576i 50Hz Color  (PAL)");
		break;

	    case 5:
		pxlib.initStateCopy(0, 0,
		    var,
		    dev_info,
		    "Video 720x576i 50Hz Y/Color", 31232);

		name.set(prefix + "Video 720x576i 50Hz Y/Color  (PAL/YC)");
		break;

	    case 6:
		pxlib.initStateCopy(0, 0,
		    var,
		    dev_info,
		    "RS-170(SQR)", 31232);
		name.set(prefix + "Video 640x480i 60Hz  (RS-170 Sqr)");
		break;

	    case 7:
		pxlib.initStateCopy(0, 0,
		    var,
		    dev_info,
		    "NTSC(SQR)", 31232);
		name.set(prefix + "Video 640x480i 60Hz Color  (NTSC Sqr)");
		break;

	    case 8:
		pxlib.initStateCopy(0, 0,
		    var,
		    dev_info,
		    "NTSC/YC(SQR)", 31232);
		name.set(prefix + "Video 640x480i 60Hz Y/Color  (NTSC/YC Sqr)");
		break;

	    case 9:
		pxlib.initStateCopy(0, 0,
		    var,
		    dev_info,
		    "CCIR(SQR)", 31232);
		name.set(prefix + "Video 768x576i 50Hz  (CCIR Sqr)");
		break;

	    case 10:
		pxlib.initStateCopy(0, 0,
		    var,
		    dev_info,
		    "PAL(SQR)", 31232);

		name.set(prefix + "Video 768x576i 50Hz Color  (PAL Sqr)");
		break;

	    case 11:

		pxlib.initStateCopy(0, 0,
		    var,
		    dev_info,
		    "PAL/YC(SQR)", 31232);

		name.set(prefix + "Video 768x576i 50Hz Y/Color  (PAL/YC Sqr)");
		break;

	    }
	    return true;
	}

	catch(JpxerrnoException e)
	{
	    // A library error is treated as the end of the preset list at this index.
	    return false;
	}
    }
}
