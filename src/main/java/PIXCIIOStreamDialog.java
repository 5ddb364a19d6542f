/*
 * Collects the parameters for saving a range of frame buffers to a file, or loading them back from
 * one, and then hands them to the pxlib stream calls in the threaded run1. The constructor seeds
 * parms and builds one input per field, each bound to its own RefIntVar. muiAction copies widget
 * values back into parms through getMuiInput and refreshes which inputs are enabled through
 * setMuiDisable. setSectorSize measures the target disk and stores the result in parms.aligndisk,
 * which run1 uses when disk alignment is chosen. On dispose, the final parms are published to the
 * image worker and to the static keeper.
 */
import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.GridBagConstraints;

/**
 *
 * PIXCIIOStreamDialog is an interactive dialog for
 * high speed streaming or retrieval of frames.
 * 
 *
 *
 * 
 */
class PIXCIIOStreamDialog
	extends ImageFileDialog
	implements MuiInputee, Runnable
{
	// ********************************
	//  Members
	// ********************************

	protected MuiNumInput ni_start;
	protected MuiNumInput ni_end;
	protected MuiNumInput ni_off;
	protected MuiDoxInput dox_allbuf;
	protected MuiDoxInput dox_alignuse;
	/**
	 * ni_aligndisk and ni_aligndflt are display-only: they are bound to fresh vars, always made
	 * inactive, and never read by getMuiInput, so the user cannot edit them.
	 */
	protected MuiNumInput ni_aligndisk;
    protected MuiNumInput ni_aligndflt;
	protected MuiNumInput ni_alignment;

	/**
	 * Typed view of the parent's parms; every widget value ends up here, and run1 reads only this
	 * object.
	 */
	protected PIXCIIOStreamParms parms;

    protected MuiDoxInput	dox_op;

	protected MuiOnInput  on_bufstatus;
    protected MuiOnInput  on_inifmt;

    protected VideoImageObj  imageobj;
    protected ImageVorkerVideo  imagevorker;

    protected Kpxlib pxlib;

	// ********************************
	//  Constructors
	// ********************************

	/**
	 * A constructor, which brings up a dialog for user
	 * retrieval of video streaming parameters.
	 *
	 * @param	frame	controlling Frame
	 * @param	modeSL	SaveLoad mode: 1 to save, 16 to load
	 */
	public
	PIXCIIOStreamDialog (
		MuiFrame frame,
		Kpxlib pxlib,
		VideoImageObj imo,
        ImageVorkerVideo  imagevorker,
		PIXCIIOStreamParms params,
		int modeSL )
	{
		// A null params argument means editing a clone of the keeper, so the keeper itself changes
		// only when dispose calls setKeeper.
		super(frame,imo,null,imagevorker,modeSL,"Frame Buffer Streaming",(params!=null)?params:PIXCIIOStreamParms.getKeeperCopy());

        // Initialize stuff
        this.pxlib = pxlib;
        imageobj = imo;
        this.imagevorker = imagevorker;
        parms = (PIXCIIOStreamParms)super.parms;

		MoiFrases frases = new MoiFrases(this.getClass());
        Jpxyzwindow winfo = imageobj.getImdim3();

        // With 'a' chosen, the range is forced to cover every buffer; for example, sez=8 gives
        // startbuf 0 and endbuf 7.
        if (parms.allbuf==(int)'a') {
            parms.startbuf = 0;
            parms.endbuf = winfo.sez-1;

        }
        // modeSL 1 selects save; any other value, not just 16, selects load.
        parms.op = (modeSL==1)
            				? (int)'s' : (int)'l';
		// A save always starts with a zero offset, because the offset input is enabled only for
		// loads.
		if (modeSL==1) parms.skipbuf = 0;

		// Each widget owns a new var seeded from parms, so parms does not change until getMuiInput
		// reads the var back.
		dox_op = new MuiDoxInput (this, new RefIntVar(parms.op), -1, true, 0);
		dox_op.addItem(frases,"Save Frame Buffer Stream", (int)'s', modeSL==1);
		dox_op.addItem(frases,"Load Frame Buffer Stream", (int)'l', modeSL==16);
		dox_op.fixVar();
		dox_allbuf = new MuiDoxInput ( this, new RefIntVar(parms.allbuf), -1, true, 0);
		dox_allbuf.addItem(frases,"All Buffers",'a',true);
		dox_allbuf.addItem(frases,"Selected Buffers",'s',true);
		dox_allbuf.fixVar();

		// First and last buffer are limited to the valid buffer indexes 0..sez-1.
		ni_start = new MuiNumInput( this, frases, "First Frame Buffer", null, new RefIntVar(parms.startbuf),
			new MoiConstraintLong ( (long)0, (long)winfo.sez-1 ), new MoiStrLong (10), new MoiIncDecLong((long)1),
            	MuiStyle.intWidth, 4259840 );

		ni_end = new MuiNumInput( this, frases, "Last Frame Buffer", null, new RefIntVar(parms.endbuf),
			new MoiConstraintLong ( (long)0, (long)winfo.sez-1 ), new MoiStrLong (10), new MoiIncDecLong((long)1),
            	MuiStyle.intWidth, 4259840 );

		// The offset is counted in buffers and is passed unchanged as the offset argument of the
		// stream calls.
		ni_off = new MuiNumInput( this, frases, "File Offset", null, new RefIntVar(parms.skipbuf),
			new MoiConstraintLong ( (long)0, (long)Integer.MAX_VALUE ), new MoiStrLong (10),
            new MoiIncDecLong((long)1), MuiStyle.intWidth,
                4259840 );
		ni_off.setUnits( frases, "buffers");

		ni_aligndflt = new MuiNumInput( this, frases, "Default Image Alignment", null, new RefIntVar(0),
			new MoiConstraintLong( 0L, 16777216L ), new MoiStrLongBytes(2,199,1,1),
                new MoiIncDecLong(1L), MuiStyle.intWidth, false,
                	11);
		ni_aligndisk = new MuiNumInput( this, frases, "Disk's Sector Size Image Alignment", "Disk Sector Size Image Alignment", new RefIntVar(0),
			new MoiConstraintLong( 0L, 16777216L ), new MoiStrLongBytes(2,199,1,1),
                new MoiIncDecLong(1L), MuiStyle.intWidth, false,
                	11);
		ni_alignment = new MuiNumInput( this, frases, "Sector Size Override Image Alignment", null, new RefIntVar(parms.alignment),
			new MoiConstraintLong( 0L, 16777216L ), new MoiStrLongBytes(2,199,1,1),
                new MoiIncDecLong(1L), MuiStyle.intWidth, true, 65536);

        // The 'd', 's' and 'o' choices are turned into a concrete alignment value by the switch in
        // run1.
        dox_alignuse = new MuiDoxInput ( this, new RefIntVar(parms.usealignment), -1, true, 2048);
		dox_alignuse.addItem(frases,"Use","Image Alignment: Default",'d',true);
		dox_alignuse.addItem(frases,"Use","Image Alignment: Disk Sector Size",'s',true);
		dox_alignuse.addItem(frases,"Use","Image Alignment: Override",'o',true);
		dox_alignuse.fixVar();

		on_bufstatus = new MuiOnInput( this, new RefIntVar(parms.bufstatus), -1,
			1, frases, "File Includes Frame Buffer Stamp w. Date&Time", true, true, 48);

		on_inifmt = new MuiOnInput( this, new RefIntVar(parms.inifmt), -1,
			1, frases, "Save Includes Video to Disk's .ini & .fmt Files", true, true, 48);

		// file browser input
		// return action is implemented in muiAction().
		fi_pathname=new MuiFileInput( this, this, new RefStringVar(""),
			frases,
            MuiStyle.allowFileBrowselessEntry() ? "File Name" : "", "File Name",
			frases, (modeSL==1) ? "Video Frame Save" : "Video Frame Load",
			MuiStyle.allowFileBrowselessEntry() /*hasReturn*/, MuiStyle.strWidth,
			0, modeSL==1 ?  FileDialog.SAVE:FileDialog.LOAD,
			MuiStyle.allowFileBrowselessEntry() /*hasBrowse*/ ? 0 : 65536,
            	".vif", MuiSystem.theDefaultDirectory );

        // Standard buttons
        if (MuiStyle.allowFileBrowselessEntry())
            btn_std = new MuiStdBtn ( this, 11 );
        else
            btn_std = new MuiStdBtn ( this, 10 );

		// Enabling is set from the seeded parms first; getMuiInput then copies the freshly built
		// widget values into parms.
		setMuiDisable();
		getMuiInput();

        // Pack the input objects into panels...

		MuiBoxN box1 = new MuiBoxN (	frases, "Operations", new GridBagLayout() );
		dox_op.setLayout (new GridLayout(0,1) );
		AwtX.gridBagAdd (box1, 0,0, 1,1, GridBagConstraints.CENTER, dox_op);

		dox_allbuf.setLayout (new GridLayout(0,1) );
		MuiBoxN box2 = new MuiBoxN (	frases, "Parameters", new GridBagLayout() );
        AwtX.gridBagAdd (box2, 0,0, 1,2, GridBagConstraints.WEST, dox_allbuf);
        AwtX.gridBagAdd (box2, 1,0, 1,2, GridBagConstraints.WEST, new Label(" "));
        AwtX.gridBagAdd (box2, 2,0, 1,1, GridBagConstraints.EAST, ni_start);
        AwtX.gridBagAdd (box2, 2,1, 1,1, GridBagConstraints.EAST, ni_end);
        AwtX.gridBagAdd (box2, 2,2, 1,1, GridBagConstraints.EAST, ni_off);
        AwtX.gridBagAdd (box2, 0,-1, 4,1, GridBagConstraints.EAST, new Label(""));
        AwtX.gridBagAdd (box2, 0,4, 3,1, GridBagConstraints.EAST, ni_aligndflt);
        AwtX.gridBagAdd (box2, 0,5, 3,1, GridBagConstraints.EAST, ni_aligndisk);
        AwtX.gridBagAdd (box2, 0,6, 3,1, GridBagConstraints.EAST, ni_alignment);
        AwtX.gridBagAdd (box2, 3,4, 1,3, GridBagConstraints.WEST, dox_alignuse);
        AwtX.gridBagAdd (box2, 0,-1, 3,1, GridBagConstraints.EAST, new Label(""));
        AwtX.gridBagAdd (box2, 0,-1, 3,1, GridBagConstraints.EAST, on_bufstatus);
        AwtX.gridBagAdd (box2, 0,-1, 3,1, GridBagConstraints.EAST, on_inifmt);
		// File browser input
		if (modeSL!=1 || MuiStyle.allowFileBrowselessEntry())
		{
			AwtX.gridBagAdd ( box2, 0,-1, 4,1, GridBagConstraints.WEST, fi_pathname,
                MuiStyle.getScaledVerticalInsets(100));
		}

		// Assemble final result...

		swingSetLayout( new BorderLayout() );
		swingAdd("West", box1);
		swingAdd("Center", box2);
        swingAdd("South", new MuiFlowPanel( btn_std, (abort==null) ? null : abort.getComponent() ));

        pack();
		setDefaultLocation();
		setVisible(true);

		// In load mode without browseless entry, the file browser opens as soon as the dialog is
		// shown; its result comes back through muiAction.
		if (modeSL!=1 && !MuiStyle.allowFileBrowselessEntry())
		{
			fi_pathname.doBrowse();
		}

	} // Constructor


	// ********************************
	//  Methods
	// ********************************

	/**
	 * dispose of object.
	 * Set imageContextParms and then MuiParms keeper to the results.
	 */
	@Override
	public void
	dispose ()
	{
		// parms must be published before super.dispose() runs, so the next dialog and the image
		// context both see the last settings.
		imagevorker.setImageContextParms( parms );
	    PIXCIIOStreamParms.setKeeper(parms);
		super.dispose();
	}

	/**
	 * get GUI Input.
	 */
	@Override
	protected void
	getMuiInput ()
	{
		// aligndisk is not read here; only setSectorSize writes it.
		parms.op                          = dox_op.getTheVar().get();
		parms.allbuf                      = dox_allbuf.getTheVar().get();
		parms.usealignment               = dox_alignuse.getTheVar().get();
		parms.bufstatus                   = on_bufstatus.getTheVar().get();
		parms.inifmt			  = on_inifmt.getTheVar().get();
		parms.startbuf                    = ((RefInt)ni_start.getTheVar()).get();
		parms.endbuf                      = ((RefInt)ni_end.getTheVar()).get();
		parms.skipbuf                     = ((RefInt)ni_off.getTheVar()).get();
		parms.alignment                   = ((RefInt)ni_alignment.getTheVar()).get();

		// Swap start and end fields if they are reversed.
        if ( parms.startbuf > parms.endbuf )
        {
        	int temp           = parms.startbuf;
            parms.startbuf = parms.endbuf;
            parms.endbuf   = temp;
			ni_start.setVar(new RefIntVar(parms.startbuf));
			ni_end.setVar(new RefIntVar(parms.endbuf));
        }
    }


	/**
	 * dialog fields enabled and disabled by context.
	 */
	@Override
	protected void
	setMuiDisable ()
	{
        // The offset applies only when loading a selected range of buffers.
        ni_off.setActive( parms .op==(int)'l'
                       && parms .allbuf==(int)'s' , 4 );

        ni_start.setActive( parms .allbuf==(int)'s' , 4 );
        ni_end  .setActive( parms .allbuf==(int)'s' , 4 );

		// The disk and default alignment fields are never editable; only their second argument
		// changes, 3 for the selected mode and 0 otherwise.
		ni_aligndisk.setActive( false,
		parms .usealignment==(int)'s' ? 3 : 0 );
		ni_aligndflt.setActive( false,
		parms .usealignment==(int)'d' ? 3 : 0 );
		ni_alignment.setActive( parms .usealignment==(int)'o',0 );

		on_bufstatus.setActive(true,0);
		// The .ini/.fmt option is active only for save, matching run1, which writes those files
		// only in its save branch.
		on_inifmt.setActive(parms .op==(int)'s',0);

		// Also do the same for parent class inputs
		super.setMuiDisable();

    } //setMuiDisable()


	/**
	 * handle an action from a GUI component
	 */
	@Override
	public void
	muiAction ( Object source, Object arg1, Object arg2 )
	{
        // A change to the all/selected choice is handled separately, because choosing 'a' must
        // also reset the range to every buffer.
        synchronized ( this )
        {
            if ( source.equals(dox_allbuf) )
            {
				getMuiInput();
				setMuiDisable();
                if ( parms.allbuf==(int)'a' )
                {
                    ni_start.setVar(new RefIntVar(parms.startbuf=0));
                    ni_end.setVar(
						new RefIntVar(parms.endbuf=imageobj.getImdim3().sez-1));
                }
                return;
            }
        }

		// In load mode without browseless entry, an empty name from the file input closes the
		// dialog; any other name triggers a new sector-size measurement.
		if (source==fi_pathname )
		{
	        if( mode!=1 && !MuiStyle.allowFileBrowselessEntry()
		 && fi_pathname.getTheVar().get().length()==0)
			{
				setSectorSize("");
				dispose();
				return;
			}
			else
			{
				setSectorSize(fi_pathname.getTheVar().get());
			}
		}

        // Update Parameters from GUI input
        synchronized ( this )
        {
            // Any other input just syncs parms and enabling; sources that are not inputs, such as
            // the standard buttons, fall through to the superclass.
            if ( source instanceof MuiInput )
            {
                getMuiInput();
            	setMuiDisable();
            	return;
            }
        }

		// process the rest of request with super class.
        super.muiAction(source,arg1,null);

    } // muiAction()


    /**
     * Task for threaded operation
     */
	@Override
	void
	run1 ()
	{
        try
        {
			// If no name was entered, one is requested here, with ".bin" as the extension instead
			// of the ".vif" used by the file input, and the disk is measured before alignment is
			// chosen.
			String pathName = fi_pathname.getTheVar().get();
    		if (pathName.length()==0)
    		{
    			pathName = MuiFileDialog.askFileName(getFrame(),
    				fi_pathname.getBrowseTitle(),
	    			MuiSystem.theDefaultDirectory,
    				(parms.op==(int)'l' ? FileDialog.LOAD:FileDialog.SAVE),".bin");

				setSectorSize(pathName);
			}

    		// An empty name at this point, for example after the prompt returns nothing, ends the
    		// task with an error and no stream call.
    		if (pathName.length()==0)
    		{
    			ErrLog.postNoFileName(this);
    			return;
    		}

            // The stream calls take one-based buffer numbers; for example, startbuf 0 and endbuf 7
            // become 1..8.
            int startbuf1 = parms.startbuf+1;
            int endbuf1   = parms.endbuf+1;
            int offset    = parms.skipbuf;
            // The value -1 is passed through unchanged if usealignment is none of 'd', 'o' or 's'.
            int alignment = -1;

			switch (parms.usealignment)
			{
				case (int)'d': { alignment = 0; break; }
				case (int)'o': { alignment = parms.alignment; break; }
				// Disk alignment is 0 whenever setSectorSize could not measure the disk.
				case (int)'s': { alignment = parms.aligndisk; break; }
			}


            switch ( parms.op )
            {
                case (int)'l':
                {
                    pxlib.bufferLoadStream(
		                abort, parms.bufstatus!=0 ? 1:0, imageobj.getUnitBit(),
                	    31232+imageobj.getDefineState(),
			            startbuf1, endbuf1, pathName, 0L, offset,
                        alignment);
                    break;
                }

                case (int)'s':
                {
                    // Any existing file is deleted first, so the save does not start from its old
                    // contents.
                    MoiFile f = new MoiFile ( pathName );
                    if (f.exists())
                        f.delete();
                    pxlib.bufferSaveStream (
		                abort, parms.bufstatus!=0 ? 1:0, imageobj.getUnitBit(),
                	    31232+imageobj.getDefineState(),
			            startbuf1, endbuf1, pathName, 0L, offset,
                        alignment);

		    // The frame count given to saveFmtIni is inclusive; for example, buffers 1..8 give 8.
		    if (parms.inifmt!=0) {
			Kpxvidstate ps = new Kpxvidstate();
			pxlib.getState( 0, 31232+imageobj.getDefineState(), ps );
			PIXCISeqDiskVImageObj.saveFmtIni( MuiDialog.parentMuiFrameOf(this), pathName, "Frame Buffer Streaming", pxlib, ps, parms.bufstatus!=0 ? 1:0, alignment, endbuf1-startbuf1+1, 0.0 );
		     }


                    break;
                }

            } // switch (...parms.op)

        } // try
        catch(JpxerrnoException ee)
        {
    	    // Stream errors are only posted to the log, and the dialog stays open.
    	    ErrLog.post(this,ee);

        } // catch

        return;

    } // run1()

	/**
	 * Measures the alignment unit of the disk holding pathName and stores it in both
	 * parms.aligndisk and the display field. On Windows it queries the path's first three
	 * characters; on Linux it queries the parent directory. In both cases it takes element 1 of
	 * the returned array. An empty path, another platform, or a failed query leaves the value at
	 * 0.
	 */
	protected void
	setSectorSize(String pathName)
	{
	    int aligndisk=0;

		if (pathName.length()==0) {
			aligndisk = 0;
		}
		else {

			if (WinPeer.isWindows() && pathName.length()>=3) {
				int[] sizes = new int[4];
				if (WinPeer.GetDiskFreeSpace(pathName.substring(0,3), sizes)) {
					aligndisk = sizes[1];
				}
			}

			if (WinPeer.isLinux()) {
				int[] sizes = new int[14];
				if (WinPeer.statfs(new MoiFile(pathName).getParent(), sizes)) {
					aligndisk = sizes[1];
				}
			}

		}

		ni_aligndisk.setVar(new RefIntVar(parms.aligndisk=aligndisk));
	}

}
