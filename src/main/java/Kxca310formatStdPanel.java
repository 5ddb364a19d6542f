/*
 * Builds a panel with one button per standard video format for the camera model, plus a text field
 * naming the standard format that the current state matches, if any. The constructor calls
 * enumerate with rising indices until it returns false and makes one button per success, then runs
 * matchCurrentFormat and setMuiInput to fill the field. enumerate picks one of two fixed format
 * tables by model number and fills a fresh Kpxvidstate through pxlib. A button press replaces
 * vidstate with that table entry, rematches it, refreshes the field and passes the new state to
 * notifee; setVar rematches states set from outside.
 */
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.GridBagConstraints;

class Kxca310formatStdPanel
    extends MuiPanel
    implements MuiInputee
{
    /**
     * Gets muiAction callbacks with this panel as target and the updated vidstate as selection;
     * when null, changes are not reported anywhere.
     */
    MuiInputee notifee;
    /**
     * The state the panel shows. A button press or setVar replaces it as a whole, and getTheVar
     * returns it.
     */
    Kpxvidstate vidstate;
    MuiDoxInput dox_format;
    MuiTextInput txt_format;
    
    /**
     * Decides in enumerate which format table applies, so it also fixes the number of buttons.
     */
    int model;
    Kpxlib pxlib;
    
    /**
     * Index of the table entry that matches vidstate, or 9999 when none matches; only
     * matchCurrentFormat sets it.
     */
    int formatindex;
    String formatname = "";
    
    /**
     * Grows by one slot per format in the constructor, so button t always stands for enumerate
     * index t, which getMuiInput relies on.
     */
    MuiButton btn_format[] = new MuiButton[0];

    final boolean newStyle = true;
    public Kxca310formatStdPanel( MuiInputee notifee, Kpxvidstate vidstate, Kpxlib pxlib, int model )
    {
	this.notifee = notifee;
	this.vidstate = vidstate;
	this.model = model;
	this.pxlib = pxlib;
	    
	MoiFrases frases = new MoiFrases(this.getClass());
	int index = 0;
	// The array is copied one slot larger on each pass; for model 59 the 16-entry table gives 16
	// buttons. The loop stops at the first index enumerate rejects, including one where pxlib
	// throws.
	while (true){
	    RefString sarr = new RefStringVar();
	    Kpxvidstate varr = new Kpxvidstate();
	    if (!enumerate(index,varr,sarr)) break;
	    MuiButton btn_g[] = new MuiButton[btn_format.length+1];
	    System.arraycopy(btn_format, 0, btn_g, 0, btn_format.length);
	    btn_format = btn_g;
	    btn_format[btn_format.length-1] = new MuiButton( this, null, "Reset to default format: "+sarr.get(), 0, 64 );
	    index++;
	}
	// Starts empty; setMuiInput below writes the matched name into it.
	txt_format = new MuiTextInput(this, frases, "Current Format", null, new RefStringVar(""), MuiStyle.strWidth/2, false, 3);
	    
	//build an ui for it
	matchCurrentFormat();
	// Must run after matchCurrentFormat, because it only copies formatname into the field.
	setMuiInput();
	
	MuiPanel pnl_g = new MuiPanel( new GridBagLayout() );
	if (newStyle){		
	    // buttons in two columns, separated by a spacer label
	    for( int t = 0; t < btn_format.length; t++) {
		// (t & 1) * 2 puts even-indexed buttons in column 0 and odd ones in column 2, with spacer
		// labels in columns 1 and 3; for example, button 5 lands in column 2 next to button 4.
		AwtX.gridBagAdd( pnl_g, ((t & 1) * 2), -1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, btn_format[t], MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd( pnl_g, ((t & 1) * 2)+1, -1, 1, 1, GridBagConstraints.CENTER, new Label(" ") );
	    }
	}

	// The outer layout stacks the text field above the button grid.
	swingSetLayout( new GridBagLayout() );	
	AwtX.gridBagAdd( this, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, txt_format);
	AwtX.gridBagAdd( this, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, pnl_g);
    }
    

    // reverse lookup which format matches the current format
    //
    // returns 9999 ("Customized") if no format matches
    private int matchCurrentFormat() {
	// Walks the table in index order and returns the first match, so an earlier entry wins if two
	// entries are equal.
	int index = 0;
		
	while(true){
	    RefString sarr = new RefStringVar();
	    Kpxvidstate varr = new Kpxvidstate();
	    if (!enumerate(index,varr,sarr)){
		formatindex = 9999;
		formatname = "Customized";
		return formatindex;
	    }
	    // Copies fgsubmodel from the current state so that it never affects the comparison below.
	    varr.vidformat.fgsubmodel = vidstate.vidformat.fgsubmodel;

	    // fields not part of the format comparison are taken from the current state
	    for (int i = 0; i < varr.vidformat.img.pixdopes.length; i++){
		varr.vidformat.img.pixdopes[i] = vidstate.vidformat.img.pixdopes[i];
		varr.vidformat.dat.pixdopes[i] = vidstate.vidformat.dat.pixdopes[i];
		varr.vidformat.vid.pixdopes[i] = vidstate.vidformat.vid.pixdopes[i];
		varr.vidformat.vid.pixmems[i] = vidstate.vidformat.vid.pixmems[i];
		varr.vidformat.img.pixmems[i] = vidstate.vidformat.img.pixmems[i];
	    }
	    // A match needs all three parts to be equal.
	    boolean okFormat = (vidstate.vidformat.equals(varr.vidformat));
	    boolean okXca = (vidstate.xca310format.equals(varr.xca310format));
	    boolean okResize = (vidstate.vidimage.rz.equals(varr.vidimage.rz));
	    if (okFormat && okXca && okResize) {
		formatname = sarr.get();
		formatindex = index;
		return index;
	    }
	    index++;
	}
    }
	
    private void setMuiInput()
    {
	// Only refreshes the display; vidstate is unchanged.
	txt_format.updateVar(formatname);
    }

    private void getMuiInput( Object target )
    {
	// Only button targets change the state. Other inputs, such as the text field, leave vidstate
	// as it is, but muiAction still rematches and notifies.
	if( target instanceof MuiButton ) {
	    for( int t = 0; t < btn_format.length; t++ )
	    {
		if( btn_format[t] == (MuiButton)target ){
		    RefStringVar sarr = new RefStringVar();
		    Kpxvidstate varr = new Kpxvidstate(); ;
		    // The return value is not checked; index t was already accepted by enumerate in the
		    // constructor.
		    enumerate(t,varr,sarr);
		    // Replaces the reference instead of writing into the old object, so a state passed
		    // earlier to setVar is left unmodified.
		    vidstate = varr;
		    break;
		}
	    }
	    return;
	}		

    }

    /**
     * Unlike muiAction, this does not call notifee.
     */
    public void setVar( Kpxvidstate vidstate )
    {
	this.vidstate = vidstate;
	matchCurrentFormat();	// updates variables
	setMuiInput();		// propagates to ui
    }
	
	
    public Kpxvidstate getTheVar(){
	return vidstate;
    }

    @Override
    public void muiAction( Object target,
			   Object selection,
			   Object user )
    {
	// The order matters: apply the button, rematch, refresh the field, and only then report the
	// updated state.
	if( target instanceof MuiInput || target instanceof MuiButton) {
	    getMuiInput( target );
	    matchCurrentFormat();
	    setMuiInput();
	    if( notifee != null ) {
		notifee.muiAction( this, (Object)vidstate, null );
	    }
	}
	    
    }
	
    private boolean enumerate( int i, Kpxvidstate varr, RefString sarr) {
	// Models 59 and 70 use the shorter table; every other model uses the longer one.
	if ((model == 59)||(model == 70)) return enumerateA110(i,varr,sarr);
	return enumerateA310(i,varr,sarr);
    }

    // fills the state and display name of the i-th standard format; false past the last one
    private boolean enumerateA310( int i, Kpxvidstate varr, RefString sarr) {
	// s is empty, so each display name is exactly its literal.
	String s="";
	
	try {
	    Kpxdevinfo info = new Kpxdevinfo();
	    info.model = model;
	    info.submodel = 0;

	    // Each case loads a named format into varr through initStateCopy and sets a display name,
	    // which may add text in parentheses. matchCurrentFormat copies that display name into
	    // formatname. Indices 0 to 30 give 31 entries, in button order.
	    switch(i)
	    {
		case     0: pxlib.initStateCopy(0, 0, varr, info, "Video 720x480i 60Hz", 31232);    sarr.set(s+"Video 720x480i 60Hz  (RS-170)");        break;
		case     1: pxlib.initStateCopy(0, 0, varr, info, "Video 720x480i 60Hz RGB", 31232);sarr.set(s+"Video 720x480i 60Hz RGB");   break;
		case     2: pxlib.initStateCopy(0, 0, varr, info, "Video 720x576i 50Hz", 31232);    sarr.set(s+"Video 720x576i 50Hz  (CCIR)");          break;
		case     3: pxlib.initStateCopy(0, 0, varr, info, "Video 720x576i 50Hz RGB", 31232);sarr.set(s+"Video 720x576i 50Hz RGB");     break;
		case     4: pxlib.initStateCopy(0, 0, varr, info, "Video 640x480i 60Hz", 31232);    sarr.set(s+"Video 640x480i 60Hz  (RS-170 Sqr)");    break;
		case     5: pxlib.initStateCopy(0, 0, varr, info, "Video 640x480i 60Hz RGB", 31232);sarr.set(s+"Video 640x480i 60Hz RGB  (Sqr)"); break;
		case     6: pxlib.initStateCopy(0, 0, varr, info, "Video 768x576i 50Hz", 31232);    sarr.set(s+"Video 768x576i 50Hz  (CCIR Sqr)");      break;
		case     7: pxlib.initStateCopy(0, 0, varr, info, "Video 768x576i 50Hz RGB", 31232);sarr.set(s+"Video 768x576i 50Hz RGB  (Sqr)"); break;
		case     8: pxlib.initStateCopy(0, 0, varr, info, "Video 1920x1080i 60Hz", 31232);  sarr.set(s+"Video 1920x1080i 60Hz");               break;
		case     9: pxlib.initStateCopy(0, 0, varr, info, "Video 1920x1080i 60Hz RGB", 31232);sarr.set(s+"Video 1920x1080i 60Hz RGB");       break;
		case    10: pxlib.initStateCopy(0, 0, varr, info, "Video 1920x1080i 50Hz", 31232);  sarr.set(s+"Video 1920x1080i 50Hz");               break;
		case    11: pxlib.initStateCopy(0, 0, varr, info, "Video 1920x1080i 50Hz RGB", 31232);sarr.set(s+"Video 1920x1080i 50Hz RGB");       break;
		case    12: pxlib.initStateCopy(0, 0, varr, info, "Video 1920x1080p 60Hz", 31232);  sarr.set(s+"Video 1920x1080p 60Hz");               break;
		case    13: pxlib.initStateCopy(0, 0, varr, info, "Video 1920x1080p 60Hz RGB", 31232);sarr.set(s+"Video 1920x1080p 60Hz RGB");       break;
		case    14: pxlib.initStateCopy(0, 0, varr, info, "Video 1920x1080p 50Hz", 31232);  sarr.set(s+"Video 1920x1080p 50Hz");               break;
		case    15: pxlib.initStateCopy(0, 0, varr, info, "Video 1920x1080p 50Hz RGB", 31232);sarr.set(s+"Video 1920x1080p 50Hz RGB");       break;
		case    16: pxlib.initStateCopy(0, 0, varr, info, "Video 1280x720p 50Hz", 31232);	    sarr.set(s+"Video 1280x720p 50Hz");        break;
		case    17: pxlib.initStateCopy(0, 0, varr, info, "Video 1280x720p 50Hz RGB", 31232); sarr.set(s+"Video 1280x720p 50Hz RGB"); break;
		case    18: pxlib.initStateCopy(0, 0, varr, info, "Video 1280x720p 60Hz", 31232);	    sarr.set(s+"Video 1280x720p 60Hz");        break;
		case    19: pxlib.initStateCopy(0, 0, varr, info, "Video 1280x720p 60Hz RGB", 31232); sarr.set(s+"Video 1280x720p 60Hz RGB"); break;
		case    20: pxlib.initStateCopy(0, 0, varr, info, "RS343 875i 60Hz", 31232);       sarr.set(s+"RS343 875i 60Hz");               break;
		case    21: pxlib.initStateCopy(0, 0, varr, info, "RS343 875i 60Hz RGB", 31232);   sarr.set(s+"RS343 875i 60Hz RGB");           break;
		case    22: pxlib.initStateCopy(0, 0, varr, info, "VGA 640x480 60Hz", 31232);sarr.set(s+"VGA 640x480 60Hz");               break;
		case    23: pxlib.initStateCopy(0, 0, varr, info, "VGA 640x480 60Hz RGB", 31232);sarr.set(s+"VGA 640x480 60Hz RGB");           break;
		case    24: pxlib.initStateCopy(0, 0, varr, info, "SVGA 800x600 60Hz", 31232);sarr.set(s+"SVGA 800x600 60Hz");             break;
		case    25: pxlib.initStateCopy(0, 0, varr, info, "SVGA 800x600 60Hz RGB", 31232);sarr.set(s+"SVGA 800x600 60Hz RGB");         break;
		case    26: pxlib.initStateCopy(0, 0, varr, info, "XGA 1024x768 60Hz", 31232);sarr.set(s+"XGA 1024x768 60Hz");             break;
		case    27: pxlib.initStateCopy(0, 0, varr, info, "XGA 1024x768 60Hz RGB", 31232);sarr.set(s+"XGA 1024x768 60Hz RGB");         break;
		case    28: pxlib.initStateCopy(0, 0, varr, info, "SXGA 1280x1024 60Hz", 31232);sarr.set(s+"SXGA 1280x1024 60Hz");           break;
		case    29: pxlib.initStateCopy(0, 0, varr, info, "SXGA 1280x1024 60Hz RGB", 31232);sarr.set(s+"SXGA 1280x1024 60Hz RGB");       break;
		case    30: pxlib.initStateCopy(0, 0, varr, info, "RS330 720x480i 60Hz", 31232);  sarr.set(s+"RS330 720x480i 60Hz");             break;
		// An index past the last entry ends the enumeration.
		default: return false;
	    }
	    return true;
	} catch (JpxerrnoException e) {
	    return false;
	}
    }


    
    // same as enumerateA310, without the RGB variants
    private boolean enumerateA110( int i, Kpxvidstate varr, RefString sarr) {
	String s="";

	try {
	    Kpxdevinfo info = new Kpxdevinfo();
	    info.model = model;
	    info.submodel = 0;
	    
	// Indices 0 to 15 give 16 entries.
	switch(i)
	{
		case     0: pxlib.initStateCopy(0, 0, varr, info, "Video 720x480i 60Hz", 31232);    sarr.set(s+"Video 720x480i 60Hz  (RS-170)");        break;
		case     1: pxlib.initStateCopy(0, 0, varr, info, "Video 720x576i 50Hz", 31232);    sarr.set(s+"Video 720x576i 50Hz  (CCIR)");          break;
		case     2: pxlib.initStateCopy(0, 0, varr, info, "Video 640x480i 60Hz", 31232);    sarr.set(s+"Video 640x480i 60Hz  (RS-170 Sqr)");    break;
		case     3: pxlib.initStateCopy(0, 0, varr, info, "Video 768x576i 50Hz", 31232);    sarr.set(s+"Video 768x576i 50Hz  (CCIR Sqr)");      break;
		case     4: pxlib.initStateCopy(0, 0, varr, info, "Video 1920x1080i 60Hz", 31232);  sarr.set(s+"Video 1920x1080i 60Hz");               break;
		case     5: pxlib.initStateCopy(0, 0, varr, info, "Video 1920x1080i 50Hz", 31232);  sarr.set(s+"Video 1920x1080i 50Hz");               break;
		case     6: pxlib.initStateCopy(0, 0, varr, info, "Video 1920x1080p 60Hz", 31232);  sarr.set(s+"Video 1920x1080p 60Hz");               break;
		case     7: pxlib.initStateCopy(0, 0, varr, info, "Video 1920x1080p 50Hz", 31232);  sarr.set(s+"Video 1920x1080p 50Hz");               break;
		case     8: pxlib.initStateCopy(0, 0, varr, info, "Video 1280x720p 50Hz", 31232);	    sarr.set(s+"Video 1280x720p 50Hz");        break;
		case     9: pxlib.initStateCopy(0, 0, varr, info, "Video 1280x720p 60Hz", 31232);	    sarr.set(s+"Video 1280x720p 60Hz");        break;
		case 10: pxlib.initStateCopy(0, 0, varr, info, "RS343 875i 60Hz", 31232);	sarr.set(s+"RS343 875i 60Hz");               break;
		case 11: pxlib.initStateCopy(0, 0, varr, info, "VGA 640x480 60Hz", 31232);sarr.set(s+"VGA 640x480 60Hz");               break;
		case 12: pxlib.initStateCopy(0, 0, varr, info, "SVGA 800x600 60Hz", 31232);sarr.set(s+"SVGA 800x600 60Hz");             break;
		case 13: pxlib.initStateCopy(0, 0, varr, info, "XGA 1024x768 60Hz", 31232);sarr.set(s+"XGA 1024x768 60Hz");             break;
		case 14: pxlib.initStateCopy(0, 0, varr, info, "SXGA 1280x1024 60Hz", 31232);sarr.set(s+"SXGA 1280x1024 60Hz");           break;
		case 15: pxlib.initStateCopy(0, 0, varr, info, "RS330 720x480i 60Hz", 31232);  sarr.set(s+"RS330 720x480i 60Hz");             break;
		default: return false;
	}
	return true;
	} catch (JpxerrnoException e) {
	    return false;
	}
    }
}
