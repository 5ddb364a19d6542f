/*
 * Holds the settings shared by image loading and saving, with defaults set in the constructor.
 * clone deep-copies only the file-info object s. A single static keeper, shared by every instance,
 * holds the saved settings object.
 */
import java.io.Serializable;
import java.text.DateFormat;

class ImageFormatParms extends MuiParms implements Cloneable, Serializable
{
    Jpximfileinfo             s;
    public int                loadresizemode;
    public int                loadsubfile;
    public int                dateSource;
    public int                addSettings;
    public int                fileDate;
    public int                setDate;
    public int                iniAdd;
    public long               idXXAP;
    public int                saveData;
    public int                loadData;
    public int                bufiosize;
    public int                bufiodefault;
    public int                dateStyle;
    public DateFormat         dateFormat;

    public int                threadN;

    private static ImageFormatParms keeper;

    public ImageFormatParms()
    {
        s = new Jpximfileinfo();
        loadresizemode = 110;
        loadsubfile = 1;
        dateSource = 100;
        addSettings = 0;
        iniAdd = 0;
        fileDate = 119;
        setDate = 102;
        idXXAP = 0;
        saveData = 0;
        loadData = 0;
        // The default of 16384 lies inside the 256 to 67108864 range allowed by the load panel's
        // buffer-size input.
        bufiosize = 16 * 1024;
        bufiodefault = 1;
        dateStyle = 0;
        dateFormat = MuiStyle.dateFormat;

        threadN = 1;
    }

    public Object clone()
    {
        ImageFormatParms copy = (ImageFormatParms)super.clone();
        // Copying s keeps a clone and its original from sharing one Jpximfileinfo.
        copy.s = (Jpximfileinfo)s.clone();
        return copy;
    }

    public Object getParmsSaveee()
    {
        // keeper is static, so every instance returns the same stored object, which may be null
        // until setParmsSaveee is called.
        return keeper;
    }

    public void setParmsSaveee(Object saveee)
    {
        // Any instance replaces the shared value for all of them; an object that is not an
        // ImageFormatParms fails the cast with ClassCastException.
        keeper = (ImageFormatParms)saveee;
    }
}
