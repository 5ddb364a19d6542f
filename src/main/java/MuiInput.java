/**
 * Declares the style constants and state methods shared by controls. The low three bits, masked by
 * STYLEBITS, hold one style value from 0 to 5. Bits 0x10 and 0x20 hold label placement: LABELLEFT
 * sets both, and LABELBITS masks them. The remaining constants are independent flags, and NOBB
 * combines NOBBXMT with NOBBRCV. STYLEONVIEW and STYLEONDEFAULTVIEW both equal STYLEDEFAULT.
 */
interface MuiInput {
    public static final int STYLEBITS = 0x07;
    public static final int STYLEDEFAULT = 0x00;
    public static final int STYLEINACTIVE = 0x01;
    public static final int STYLEACTIVE = 0x02;
    public static final int STYLEVIEW = 0x03;
    public static final int STYLEDEFAULTVIEW = 0x04;
    public static final int STYLEACTIVEREJECT = 0x05;
    public static final int STYLEONVIEW = STYLEDEFAULT;
    public static final int STYLEONDEFAULTVIEW = STYLEDEFAULT;
    public static final int LABELRIGHT = 0x10;
    public static final int LABELOVER = 0x20;
    public static final int LABELLEFT = 0x30;
    public static final int LABELDEFAULT = 0x00;
    public static final int LABELBITS = LABELRIGHT|LABELOVER;
    public static final int PADINCDEC = 0x0008;
    public static final int SMALLFONT = 0x0040;
    public static final int PADFIELDHEIGHT = 0x0800;
    public static final int LAYOUTTOSIZE = 0x1000;
    public static final int SUBINCDEC = 0x2000;
    public static final int EXTENDINCDEC = 0x8000;
    public static final int RAWPOPUP = 0x0080;
    public static final int NOBBXMT = 0x0100;
    public static final int NOBBRCV = 0x0200;
    public static final int NOBB = NOBBXMT|NOBBRCV;
    public static final int NOSCRIPTRECORD = 0x0400;
    public static final int SCRIPTASLONGLABEL = 0x4000;
    void updateVar();
    void setVar(Object o);
    void updateVar(Object o);
    void setActive(boolean active, int appear);
    void setActive(boolean active, int apparent, int defapparent);
    boolean getActive();
    int getAppear();
    boolean isInfocus();
}
