// Settings for the Cohu 7900 cameras

class PIXCIDXXCohu7900Parms extends MuiParms implements Cloneable
{
    // instance data

    PIXCIDXXCohu7900State []    adjstate = new PIXCIDXXCohu7900State [16]; // state for adjustments
    Cohu7900State []            camstate = new Cohu7900State [16]; // state last used for camera
    RS232SerialControlParms []  rs232parm = new RS232SerialControlParms[16]; // RS-232 parms for serial port
    KxclibCamLinkSerialControlParms [] camlinkparm = new KxclibCamLinkSerialControlParms[16]; // Camera Link parms for serial port
    CamLinkCOMSerialControlParms clserparm[] = new CamLinkCOMSerialControlParms[16];
    PIXCIDXXWhiteBalanceParms [] wbparm = new PIXCIDXXWhiteBalanceParms[16]; // white balance parms

    // the keeper (defaults)

    public static PIXCIDXXCohu7900Parms keeper = new PIXCIDXXCohu7900Parms();

    // function to get the actual object to be serialized (serializer calls this just before saving, so we return keeper)

    public Object getParmsSaveee()
    {
        // Returns the shared static keeper, not this instance, so saving any instance saves the
        // same defaults.
        return keeper;
    }

    public void setParmsSaveee (Object parms)
    {
        keeper = (PIXCIDXXCohu7900Parms)parms;
    }

    // static initializer

    static
    {
        // Runs after keeper's field initializer, since static initializers run in textual order,
        // so keeper is already built when passed.
        MuiParms.parmsListAndLoad (keeper);  // list and load this class
        
        // One array shorter than 16 discards all loaded settings; longer arrays pass.
        if ((keeper.adjstate.length < 16) ||
            (keeper.camstate.length < 16) ||
            (keeper.rs232parm.length < 16) ||
            (keeper.wbparm.length < 16)  ||
            (keeper.camlinkparm.length < 16) ||
            (keeper.clserparm.length < 16)) keeper = new PIXCIDXXCohu7900Parms (); // re-allocate if wrong length
    }
}
