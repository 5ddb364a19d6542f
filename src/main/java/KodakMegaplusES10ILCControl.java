class KodakMegaplusES10ILCControl extends KodakMegaplusControl2
    {
    public KodakMegaplusES10ILCControl(MuiInputee inputee, KodakMegaplusState state, RS232SerialControlParms parms, int formFlags)
    	{
    	super(inputee, state,parms, "ES-1.0/8bit/1chan",formFlags);

	cameraModel = "ES-1.0/8bit/1chan w. ILC";
	
	state.factoryBalance = false;
	state.factoryBlack = false;
	
	xmtCmndEol = "\n";
	
	queryWaitForMoreCharsTime = 150;
    	}
    
    /*
     * Closes the channel and resets the command line ending to \n.
     */
    public void closeChannel(){
        super.closeChannel();
        xmtCmndEol = "\n";
    }	
	
    /*
     * Searches for the camera with \n command endings first and then
     * with \r\n.  If neither opens the port, the ending is reset to \n.
     */
    synchronized void rs232search(){

        // The first search may change the port parameters, so they are saved here and restored
        // before the second search with the other line ending.
        SerialControlParms orgParms = pck_rs232parm.getParms();

        xmtCmndEol = "\n";
        super.rs232search();
        if(rs232.isOpen()) return;
        
        pck_rs232parm.setParms(orgParms);
        xmtCmndEol = "\r\n";
        super.rs232search();
        if(rs232.isOpen()) return;

        // Neither ending opened the port, so go back to "\n", the ending the constructor and
        // closeChannel also use.
        xmtCmndEol = "\n";

    }

    protected void setMuiDisable(CameraState state)
    	{
    	super.setMuiDisable(state);
	KodakMegaplusState megaState = (KodakMegaplusState)state;

	boolean isOpenOrOffline = isChannelOpenOrOffline();
	boolean isOpen = isChannelOpen();

	// These three controls stay disabled for this model whatever the channel state, and they are
	// set after the superclass so nothing re-enables them.
	if (on_factorybalance != null) on_factorybalance.setActive(false,0);
	if (on_factoryblack != null) on_factoryblack.setActive(false,0);
	if (lst_bitdepth != null) lst_bitdepth.setActive(false,0);
    	}
    }
