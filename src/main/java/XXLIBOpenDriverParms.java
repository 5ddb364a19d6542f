/**
 * Holds a fixed set of integer driver parameters, each paired with a boolean flag telling whether
 * it was given, and converts them to and from a string of " -KEY value" pairs. makeDriverParms and
 * makeMemResevoirParms write the flagged values out. parseAllParms reads such a string back by
 * calling parseParm for each key and storing the result into the named fields through reflection.
 * resetDriverParms clears everything, and subclasses supply reading, writing and defaulting
 * through the three abstract methods. Static error messages are built once when the class loads.
 */
abstract class XXLIBOpenDriverParms implements Cloneable {

    static Frase mesgCantSaveReg;
    static Frase mesgCantRemoveReg;
    static Frase mesgCantRunDriverInstaller3;
    static Frase mesgCantSaveDriverParms;

    static {
        MoiFrases mf =
            new MoiFrases("XXLIBOpenDriverParms");
        mesgCantSaveReg = mf.ferror(
"\nError modifying Windows Registry.\n" +
"Administrator privileges are required to modify the Windows Registry.");
        // The remove message reuses the very same object as the save message, so both report
        // identical text.
        mesgCantRemoveReg = mesgCantSaveReg;
        mesgCantSaveDriverParms = mf.ferror(
"Can't save driver's persistent (post-boot) parameters, although changes " +
"remain in effect until computer is rebooted.");
        mesgCantRunDriverInstaller3 = mf.ferror(
"Unable to run Windows' driver installation service.\n" +
"Administrator privileges are required to un/install/update drivers.\n");
    }

    /**
     * Each int value is paired with a boolean flag, and only the flag decides whether
     * makeDriverParms emits it, so a value of 0 with its flag set is still written. parseOneParm
     * reaches these fields by their exact name strings, so renaming one means changing its string
     * in parseAllParms too.
     */
    public int im = 0;
    public boolean imset = false;
    public int sm = 0;
    public boolean smset = false;
    public int mb = 0;
    public boolean mbset = false;
    public int mh = 0;
    public boolean mhset = false;
    public int os = 0;
    public boolean osset = false;
    public int ia = 0;
    public boolean iaset = false;
    public int dm = 0;
    public boolean dmset = false;
    public int po = 0;
    public boolean poset = false;
    public int xu = 0;
    public boolean xuset = false;
    public int xm = 0;
    public boolean xmset = false;
    public int mu = 0;
    public boolean muset = false;
    public int qu = 0;
    public boolean quset = false;
    public int qp = 0;
    public boolean qpset = false;
    public int qs = 0;
    public boolean qsset = false;
    public int mo = 0;
    public boolean moset = false;
    public int wd = 0;
    public boolean wdset = false;
    /**
     * wt and lx are written in hex with a "0x" prefix, unlike most fields, which are written in
     * decimal.
     */
    public int wt = 0;
    public boolean wtset = false;
    public int lx = 0;
    public boolean lxset = false;
    public int sv5 = 0;
    public boolean sv5set = false;
    public int sv6 = 0;
    public boolean sv6set = false;
    public int cl1 = 0;
    public boolean cl1set = false;
    public int x1 = 0;
    public boolean x1set = false;
    public int x2 = 0;
    public boolean x2set = false;
    public int x3 = 0;
    public boolean x3set = false;
    public int x4 = 0;
    public boolean x4set = false;
    /**
     * Uses the key "-I2C", not the field name.
     */
    public int i2cfreq = 0;
    public boolean i2cfreqset = false;
    public int bh = 0;
    public boolean bhset = false;
    public int bs = 0;
    public boolean bsset = false;
    public int ti = 0;
    public boolean tiset = false;
    public int cq = 0;
    public boolean cqset = false;
    public int cl = 0;
    public boolean clset = false;
    /**
     * Uses the key "-SB"; serialoptions below uses "-SX".
     */
    public int serialbufsize = 0;
    public boolean serialbufsizeset = false;
    public int serialoptions = 0;
    public boolean serialoptionsset = false;

    /**
     * Every field starts at 0 with its flag false, so a new instance produces an empty string from
     * makeDriverParms.
     */
    XXLIBOpenDriverParms() {
    }

    //--------------------------------

    public abstract boolean writeDriverParms(MuiErrorContext mec);
    public abstract void readDriverParms();
    public abstract void defaultDriverParms();

    //------------------------------------------------
    //--
    //--  RESET PARMS
    //--
    //----------

    public void resetDriverParms() {
        // Covers the same fields as makeDriverParms and parseAllParms; a new parameter must be
        // added in all three places.
        im = 0;
        imset = false;
        sm = 0;
        smset = false;
        mb = 0;
        mbset = false;
        mh = 0;
        mhset = false;
        bh = 0;
        bhset = false;
        bs = 0;
        bsset = false;
        os = 0;
        osset = false;
        ia = 0;
        iaset = false;
        dm = 0;
        dmset = false;
        po = 0;
        poset = false;
        xu = 0;
        xuset = false;
        xm = 0;
        xmset = false;
        mu = 0;
        muset = false;
        qu = 0;
        quset = false;
        qp = 0;
        qpset = false;
        qs = 0;
        qsset = false;
        mo = 0;
        moset = false;
        wd = 0;
        wdset = false;
        wt = 0;
        wtset = false;
        lx = 0;
        lxset = false;
        sv5 = 0;
        sv5set = false;
        sv6 = 0;
        sv6set = false;
        cl1 = 0;
        cl1set = false;
        x1 = 0;
        x1set = false;
        x2 = 0;
        x2set = false;
        x3 = 0;
        x3set = false;
        x4 = 0;
        x4set = false;
        i2cfreq = 0;
        i2cfreqset = false;
        ti = 0;
        tiset = false;
        cq = 0;
        cqset = false;
        cl = 0;
        clset = false;
        serialbufsize = 0;
        serialbufsizeset = false;
        serialoptions = 0;
        serialoptionsset = false;
    }


    /**
    * this routine puts together a string of the "set" parms
    * the format is (ignoring the enclosing quotes) " -XX ## -XX ## -XX ##"
    * where "XX" is the parameter and "##" is the value
    * (some values are written in hex with a "0x" prefix)
    */
    public String makeDriverParms()
    {
        // With no flag set the result is empty; otherwise each set parameter adds a leading space,
        // key and value, so im=3 and wt=255 give " -IM 3 -WT 0xff".
        String stuff = "";
        if (imset)
        {
            stuff += " -IM " + Integer.toString(im);
        }
        if (smset)
        {
            stuff += " -SM " + Integer.toString(sm);
        }
        if (mbset)
        {
            stuff += " -MB " + Integer.toString(mb);
        }
        if (bhset)
        {
            stuff += " -BH " + Integer.toString(bh);
        }
        if (bsset)
        {
            stuff += " -BS " + Integer.toString(bs);
        }
        if (mhset)
        {
            stuff += " -MH " + Integer.toString(mh);
        }
        if (osset)
        {
            stuff += " -OS " + Integer.toString(os);
        }
        if (iaset)
        {
            stuff += " -IA " + Integer.toString(ia);
        }
        if (dmset)
        {
            stuff += " -DM " + Integer.toString(dm);
        }
        if (poset)
        {
            stuff += " -PO " + Integer.toString(po);
        }
        if (xuset)
        {
            stuff += " -XU " + Integer.toString(xu);
        }
        if (xmset)
        {
            stuff += " -XM " + Integer.toString(xm);
        }
        if (muset)
        {
            stuff += " -MU " + Integer.toString(mu);
        }
        if (quset)
        {
            stuff += " -QU " + Integer.toString(qu);
        }
        if (qpset)
        {
            stuff += " -QP " + Integer.toString(qp);
        }
        if (qsset)
        {
            stuff += " -QS " + Integer.toString(qs);
        }
        if (moset)
        {
            stuff += " -MO " + Integer.toString(mo);
        }
        if (wdset)
        {
            stuff += " -WD " + Integer.toString(wd);
        }
        if (wtset)
        {
            // Radix-16 output keeps a sign for negatives: wt=-255 becomes " -WT 0x-ff", and
            // parseParm reads "-FF" back in base 16 as -255.
            stuff += " -WT 0x" + Integer.toString(wt, 16);
        }
        if (lxset)
        {
            stuff += " -LX 0x" + Integer.toString(lx, 16);
        }
        if (sv5set)
        {
            stuff += " -SV5 " + Integer.toString(sv5);
        }
        if (sv6set)
        {
            stuff += " -SV6 " + Integer.toString(sv6);
        }
        if (cl1set)
        {
            stuff += " -CL1 " + Integer.toString(cl1);
        }
        if (x1set)
        {
            stuff += " -X1 " + Integer.toString(x1);
        }
        if (x2set)
        {
            stuff += " -X2 " + Integer.toString(x2);
        }
        if (x3set)
        {
            stuff += " -X3 " + Integer.toString(x3);
        }
        if (x4set)
        {
            stuff += " -X4 " + Integer.toString(x4);
        }
        if (i2cfreqset)
        {
            stuff += " -I2C " + Integer.toString(i2cfreq);
        }
        if (tiset)
        {
            stuff += " -TI " + Integer.toString(ti);
        }
        if (cqset)
        {
            // cq and cl are also written in hex.
            stuff += " -CQ 0x" + Integer.toString(cq, 16);
        }
        if (clset)
        {
            stuff += " -CL 0x" + Integer.toString(cl, 16);
        }
        if (serialbufsizeset)
        {
            stuff += " -SB " + Integer.toString(serialbufsize);
        }
        if (serialoptionsset)
        {
            stuff += " -SX " + Integer.toString(serialoptions);
        }
        return stuff;
    }


    //------------------------------------------------
    //--
    //--  WRITE RESEVOIR PARMS
    //--
    //----------

    // only -IM, -MH, and -OS parms work for the memory resevoir
    public String makeMemResevoirParms()
    {
        // Same format as makeDriverParms but limited to three keys, in the order IM, MH, OS; with
        // only mh=2 set the result is " -MH 2".
        String stuff = "";
        if (imset)
        {
            stuff += " -IM " + Integer.toString(im);
        }
        if (mhset)
        {
            stuff += " -MH " + Integer.toString(mh);
        }
        if (osset)
        {
            stuff += " -OS " + Integer.toString(os);
        }
        return stuff;
    }

    //--------------------------------

    /**
    * parses the requested parm out of the string and stores its value
    * and "set" flag in the fields with the given names
    */
    private void parseOneParm(String openDriverParms, String keyname,
        String valueName, String setName)
    {
        // A key that is absent, has nothing after it, or carries an unreadable or out-of-range
        // value leaves value 0 and set false. The flag is then cleared rather than the old value
        // kept.
        int value = 0;
        boolean set = true;
        try
        {
            value = parseParm(openDriverParms, keyname);
        }
        catch (NumberFormatException e)
        {
            value = 0;
            set = false;
        }

        try
        {
            // getField finds only public fields. Both lookups happen before either write, so if
            // either name is missing, NoSuchFieldException goes to ErrLog.post and neither field
            // changes.
            java.lang.reflect.Field f = this.getClass().getField(valueName);
            java.lang.reflect.Field s = this.getClass().getField(setName);
            f.setInt(this, value);
            s.setBoolean(this, set);
        }
        catch (IllegalAccessException e) {
          ErrLog.post(null,e);
        }
        catch (NoSuchFieldException e) {
          ErrLog.post(null,e);
        }
    }


    public void parseAllParms(String openDriverParms)
    {
        // A null string leaves every field unchanged. An empty string instead clears every flag,
        // since no key is found in it.
        if (openDriverParms == null)
        {
            return;
        }
        // Each key is searched independently in the whole string, so the order of these calls does
        // not matter. Keys sharing a prefix, such as -CL and -CL1, are told apart inside
        // parseParm.
        parseOneParm(openDriverParms, "-IM", "im", "imset");
        parseOneParm(openDriverParms, "-SM", "sm", "smset");
        parseOneParm(openDriverParms, "-MB", "mb", "mbset");
        parseOneParm(openDriverParms, "-MH", "mh", "mhset");
        parseOneParm(openDriverParms, "-BH", "bh", "bhset");
        parseOneParm(openDriverParms, "-BS", "bs", "bsset");
        parseOneParm(openDriverParms, "-OS", "os", "osset");
        parseOneParm(openDriverParms, "-IA", "ia", "iaset");
        parseOneParm(openDriverParms, "-DM", "dm", "dmset");
        parseOneParm(openDriverParms, "-PO", "po", "poset");
        parseOneParm(openDriverParms, "-XU", "xu", "xuset");
        parseOneParm(openDriverParms, "-XM", "xm", "xmset");
        parseOneParm(openDriverParms, "-MU", "mu", "muset");
        parseOneParm(openDriverParms, "-QU", "qu", "quset");
        parseOneParm(openDriverParms, "-QP", "qp", "qpset");
        parseOneParm(openDriverParms, "-QS", "qs", "qsset");
        parseOneParm(openDriverParms, "-MO", "mo", "moset");
        parseOneParm(openDriverParms, "-WD", "wd", "wdset");
        parseOneParm(openDriverParms, "-WT", "wt", "wtset");
        parseOneParm(openDriverParms, "-LX", "lx", "lxset");
        parseOneParm(openDriverParms, "-SV5", "sv5", "sv5set");
        parseOneParm(openDriverParms, "-SV6", "sv6", "sv6set");
        parseOneParm(openDriverParms, "-CL1", "cl1", "cl1set");
        parseOneParm(openDriverParms, "-X1", "x1", "x1set");
        parseOneParm(openDriverParms, "-X2", "x2", "x2set");
        parseOneParm(openDriverParms, "-X3", "x3", "x3set");
        parseOneParm(openDriverParms, "-X4", "x4", "x4set");
        parseOneParm(openDriverParms, "-I2C", "i2cfreq", "i2cfreqset");
        parseOneParm(openDriverParms, "-SB", "serialbufsize",
                                            "serialbufsizeset");
        parseOneParm(openDriverParms, "-SX", "serialoptions",
                                            "serialoptionsset");
        parseOneParm(openDriverParms, "-TI", "ti", "tiset");
        parseOneParm(openDriverParms, "-CQ", "cq", "cqset");
        parseOneParm(openDriverParms, "-CL", "cl", "clset");
    }

    @Override
    public Object clone()
    {
        try
        {
            // Cannot fail, because the class implements Cloneable. Every instance field is a
            // primitive, so the copy is fully independent of the original.
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError();
        }

    }

    //This function is similar to, but NOT identical to
    //Integer.parseInt(). It is more complex.
    public static int parseParm(String BigString, String parmname)
        throws NumberFormatException
    {
        // Upper-casing both the string and the key makes key matching and value prefixes
        // case-insensitive: "-wt 0x1f" and "-WT 0X1F" both give 31.
        String sl = BigString.toUpperCase();
        int startIdx = 0;
        int stopIdx = 0;
        int idx = sl.indexOf(parmname.toUpperCase());
        // An occurrence glued to more characters that are followed by their own value belongs to
        // a longer key, as "-CL" inside "-CL1 5", so it is passed over.
        while (idx >= 0 && isLongerKey(sl, idx + parmname.length()))
        {
            idx = sl.indexOf(parmname.toUpperCase(), idx + 1);
        }
        // The key was missing, or every match belonged to a longer key. The exception tells
        // parseOneParm to clear the flag.
        if (idx < 0)
        {
            throw new NumberFormatException();
        }
        //let's advance to the next non-whitespace character
        startIdx = idx + parmname.length();
        // Whitespace between key and value is skipped. A value glued to the key also works, so for
        // "-CL5" the scan starts at '5'.
        while (startIdx < sl.length() &&
            Character.isWhitespace(sl.charAt(startIdx)))
        {
            startIdx++;
        }
        stopIdx = startIdx;
        // The value runs to the next whitespace or to the end of the string, so " -IM 3 -MH 4"
        // gives "3" for -IM.
        while (stopIdx < sl.length() &&
            !Character.isWhitespace(sl.charAt(stopIdx)))
        {
            stopIdx++;
        }
        if (startIdx == stopIdx)
        {
            //no string found
            throw new NumberFormatException();
        }
        // From here sl holds only the upper-case value token. A token with no prefix falls through
        // to decimal, where a sign such as "-5" is accepted and anything non-numeric or beyond int
        // range throws NumberFormatException.
        sl = sl.substring(startIdx, stopIdx);

        //let's see if this is hex
        if (sl.startsWith("X"))
        {
            // Hex: "X1F" or "0X1F" gives 31. The one-letter prefixes can be tested first because a
            // token starting with '0' never starts with a letter.
            return Integer.parseInt(sl.substring(1), 16);
        }
        if (sl.startsWith("0X"))
        {
            return Integer.parseInt(sl.substring(2), 16);
        }
        //octal
        if (sl.startsWith("O"))
        {
            // Octal: "O17" or "0O17" gives 15.
            return Integer.parseInt(sl.substring(1), 8);
        }
        if (sl.startsWith("0O"))
        {
            return Integer.parseInt(sl.substring(2), 8);
        }
        //binary
        if (sl.startsWith("B"))
        {
            // Binary: "B101" or "0B101" gives 5.
            return Integer.parseInt(sl.substring(1), 2);
        }
        if (sl.startsWith("0B"))
        {
            return Integer.parseInt(sl.substring(2), 2);
        }
        //ooooo-kay no special prefix, so this must be vanilla
        //decimal
        return Integer.parseInt(sl, 10);
    }

    /**
     * pos points just past a key match, and a true result means the match belongs to a longer key.
     * In "-CL1 5 -CL 0x10", searching -CL, the glued "1" is followed by "5", so that match is
     * skipped. In "-CL5 -IM 3" the glued "5" is followed by "-I", so that match counts as -CL with
     * value 5.
     */
    private static boolean isLongerKey(String sl, int pos)
    {
        int len = sl.length();
        // Nothing is glued to the match, which ends at a token boundary, so it is the requested
        // key itself.
        if (pos >= len || Character.isWhitespace(sl.charAt(pos)))
        {
            return false;
        }
        // Skip the rest of the glued token, then the whitespace after it, to look at the token
        // that follows.
        while (pos < len && !Character.isWhitespace(sl.charAt(pos)))
        {
            pos++;
        }
        while (pos < len && Character.isWhitespace(sl.charAt(pos)))
        {
            pos++;
        }
        // Glued text at the very end has nothing after it and is read as the key's own value.
        if (pos >= len)
        {
            return false;
        }
        // A following token of '-' plus a letter is the next key, so the glued text was this key's
        // value. Any other token, including a negative number such as "-5", marks a longer key.
        return !(sl.charAt(pos) == '-' && pos + 1 < len
            && Character.isLetter(sl.charAt(pos + 1)));
    }


}
