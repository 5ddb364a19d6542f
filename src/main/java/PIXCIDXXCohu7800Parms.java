// Settings for the Cohu 7800 cameras

class PIXCIDXXCohu7800Parms extends MuiParms implements Cloneable
{
    // instance data

    PIXCIDXXCohu7800State []    adjstate = new PIXCIDXXCohu7800State [16]; // state for adjustments
    Cohu7800State []            camstate = new Cohu7800State [16]; // state last used for camera
    RS232SerialControlParms []  rs232parm = new RS232SerialControlParms[16]; // RS-232 parms for serial port
    KxclibCamLinkSerialControlParms [] camlinkparm = new KxclibCamLinkSerialControlParms[16]; // Camera Link parms for serial port
    CamLinkCOMSerialControlParms clserparm[] = new CamLinkCOMSerialControlParms[16];
    PIXCIDXXWhiteBalanceParms [] wbparm = new PIXCIDXXWhiteBalanceParms[16]; // white balance parms

    // the keeper (defaults)

    public static PIXCIDXXCohu7800Parms keeper = new PIXCIDXXCohu7800Parms();

    // function to get the actual object to be serialized (serializer calls this just before saving, so we return keeper)

    public Object getParmsSaveee()
    {
        // Returns the shared static keeper, not this instance, so saving any instance saves the
        // same defaults.
        return keeper;
    }

    public void setParmsSaveee (Object parms)
    {
        // A parms object of any other class fails this cast with a ClassCastException.
        keeper = (PIXCIDXXCohu7800Parms)parms;
    }

    // static initializer

    static
    {
        MuiParms.parmsListAndLoad (keeper);  // list and load this class
        
        // All six arrays must hold at least 16 slots; one short array discards every loaded
        // setting for defaults.
        if ((keeper.adjstate.length < 16) ||
            (keeper.camstate.length < 16) ||
            (keeper.rs232parm.length < 16) ||
            (keeper.wbparm.length < 16) ||
            (keeper.camlinkparm.length < 16) ||
            (keeper.clserparm.length < 16)) keeper = new PIXCIDXXCohu7800Parms (); // re-allocate if wrong length
    }
}
