/*
 * A base dialog that loads or saves images through an ImageObj, holding shared state for format
 * codes, mode flags, the last probed load format, aspect ratio and frame rate. Button presses
 * reach muiAction, which starts a worker thread whose run() wraps run1() with abort handling and
 * an image token: a modify token when the mode has a load flag, an access token otherwise.
 * loadPathInfo and loadURLInfo probe a source to set loadfmt and its related values, falling back
 * to the AWT toolkit for other images, and imageUpdate finishes that fallback asynchronously. The
 * nested MultiMediaLoader copies AWT-produced pixels into an image buffer, and some image-object
 * events close the dialog.
 */
import java.awt.Image;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.io.File;
import java.util.Hashtable;

class ImageFileDialog
    extends MuiDialog implements Runnable,MuiInputee,ImageObserver,ImageVatcher
{

/**
 * Format codes are the int values of single characters, so each is distinct, and UNKNOWN (0) lies
 * below every letter. Codes named with 1S are the ones typeTo1S and typeToNS map to and from.
 */
static final int FITS = 'F';
static final int TIFF = 'T';
static final int BIGTIFF = 'U';
static final int JPEGJFIF = 'J';
static final int BMP = 'B';
static final int ICO = 'I';
static final int PCX = 'P';
static final int TGA = 'G';
static final int XYBINARY = 'b';
static final int XYASCII = 'a';
static final int MULTIMEDIA = 'M';
static final int NETPGM = 'N';
static final int UNKNOWN = 0;
static final int XYBINARY1S = 'X';
static final int TIFF1S = 't';
static final int BIGTIFF1S = 'u';
static final int AVIDIB1S = 'v';
static final int AVIMJPG1S = 'j';
static final int PNG = 'p';
static final int VIF1S = 'D';
static final int VIF2S = 'd';
static final int XYASCII1S = 'A';
static final int NETPGM1S = 'n';
static final int FITS1S = 'f';

/**
 * Source selectors. Their values equal FITS1S ('f') and BIGTIFF1S ('u'), so they form a separate
 * set and must never be compared with format codes.
 */
static final int USEFILE = 'f';
static final int USEURL = 'u';

/**
 * Mode flags are separate bits so they can be combined, with SAVEALL and LOADALL as unions. run0
 * tests bits with a mask, but loadPathInfo compares mode with == LOADFILE or == LOADFILESEQ, so a
 * combined value never takes those branches.
 */
public static final int SAVEFILE = 0x0001;
public static final int SAVEFILESEQ = 0x0002;
public static final int SAVEEMAIL = 0x0004;
public static final int LOADFILE = 0x0010;
public static final int LOADFILESEQ = 0x0020;
public static final int SAVEALL = SAVEFILE|SAVEFILESEQ|SAVEEMAIL;
public static final int LOADALL = LOADFILE|LOADFILESEQ;

MuiUrlInput fi_urlname;
MuiFileInput fi_pathname;
MuiFilesInput fi_pathnamew;
MuiFilesInput fi_pathnames;
ImageObj imageobj;
ImageObj imagelutobj;
ImageVorker imagevorker;
ImageFileParms parms;

/**
 * Non-null while a worker run is in progress. muiAction uses it to refuse a second start and to
 * turn cancel into an abort, and run() clears it when finished.
 */
Thread thrd = null;
/**
 * Created in the constructor. dispose() calls abortAndDestruct on it, which stops any running work
 * before the window goes away.
 */
Jpxabort abort = null;

AOIDescriptionBox box_aoi;
ImageAOIPickDialog dlg_aoi;
/**
 * Set only by the run-then-close button, so run() disposes the dialog once run0 returns.
 */
boolean disposeAfterRun = false;
int mode;

Frase mesgCompressReport;
Frase mesgAOISmall;
Frase mesgExportOnly;

/**
 * Result of the last probe by loadPathInfo or loadURLInfo; imageUpdate also writes it from the AWT
 * image thread.
 */
int loadfmt = 0;
MuiDoxInput dox_loadfmt;
MuiScrollPanel scr_loadfmt;
Image loadimg;
/**
 * Pixel aspect ratio of the probed source; 1.0 is the fallback for missing or non-positive values.
 */
double loadaspect = 1.0;
/**
 * Frames per second; only AVI sources set it, and everything else leaves 0.0.
 */
double loadfps = 0.0;
Jpximfileinfo loadinfo = new Jpximfileinfo();
MuiStdBtn btn_std;
/**
 * Whichever AOI field is non-null decides which AOI type the pick dialog edits, and muiAction
 * adopts a picked AOI only when its field of the same type is already non-null.
 */
ImageAOI1 ipaoi1;
ImageAOISeq ipaois;
ImageAOI1PG ipaoi1pg;
ImageAOISeqPG ipaoispg;

/**
 * ORed with 0x80 whenever a pick dialog is created.
 */
int aoipickOptions;

PickThreadPanel lst_threadN;
final boolean doThreads = true;

public ImageFileDialog(MuiFrame frame,ImageObj imageobj,ImageObj imagelutobj,ImageVorker imagevorker,
    int mode,String title,ImageFileParms parms)
{
    // Passes no inputee; the next constructor then supplies aoipickOptions of 0.
    this(frame,null,imageobj,imagelutobj,imagevorker,mode,title,parms);
}

public ImageFileDialog(MuiFrame frame,MuiInputee inputee,ImageObj imageobj,ImageObj imagelutobj,
    ImageVorker imagevorker,int mode,String title,ImageFileParms parms)
{
    this(frame,inputee,imageobj,imagelutobj,imagevorker,mode,title,parms,0);
}

public ImageFileDialog(MuiFrame frame,MuiInputee inputee,ImageObj imageobj,ImageObj imagelutobj,
    ImageVorker imagevorker,int mode,String title,ImageFileParms parms,int aoipickOptions)
{
    // The title must be built before the fields are set, from the image name if there is an image
    // or else from the frame title. setNameTitleTcs or setTitle then sets it again from the phrase
    // table.
    super(frame,inputee,
        imageobj!=null ? imageobj.getName()+eTcs()+title : frame.getTitle()+eTcs()+title,
        false,100);

    MoiFrases fr = new MoiFrases(getClass());
    if (imageobj!=null)
        setNameTitleTcs(imageobj.getName(),fr,title);
    else
        setTitle(fr,title);
    this.imageobj = imageobj;
    this.imagelutobj = imagelutobj;
    this.imagevorker = imagevorker;
    this.parms = parms;
    this.mode = mode;
    this.aoipickOptions = aoipickOptions;
    abort = XxapIpr.aJpxabort(this);
    mesgCompressReport = fr.fxyz("File size: {0}. Compression: {1} bits per pixel.");
    mesgAOISmall = fr.ferror("Selected AOI is too small.");
    mesgExportOnly = fr.ferror(
        "The saved image(s) can not be re-loaded into {0}.\n"+
        "{0} only support saving in {1} format, not loading.\n"+
        "If reloading is desired, save the images in a different format."
        );

    // In limited or lite mode the thread count is forced to 1, and the pick panel below is
    // disabled, so the user cannot raise it.
    if (XxapIpr.isLtdMode(false) || XxapIpr.isLiteMode(false)) {
        this.parms.threadN = 1;
    }
    // Caps the count after any forcing, e.g. a stored 12 becomes 8 and 3 stays 3.
    this.parms.threadN = Math.min(this.parms.threadN,8); // limit to 8 threads
    lst_threadN = new PickThreadPanel(
        this,new RefIntVar(parms.threadN),fr,"","Process Threads",
        MuiStyle.intWidth/10, !XxapIpr.isLtdMode(false) && !XxapIpr.isLiteMode(false),0x4000,7);
    // Brings the panel's variable in line with the value just clamped.
    lst_threadN.fixVar();
    // Registers with the image so eventFromImageObj receives its events; dispose() removes the
    // registration.
    setHooks();
}

protected void setHooks()
{
    if (imageobj != null)
        imageobj.addVatcher(this);
}

/**
 * Unregisters first, so no image event reaches a dialog that is being torn down.
 */
public void dispose()
{
    if (imageobj != null)
        imageobj.removeVatcher(this);
    if (abort != null) abort.abortAndDestruct();
    super.dispose();
}

/**
 * Pushes parms.threadN into the panel; getMuiInput does the reverse.
 */
protected void setMuiInput()
{
    if (lst_threadN != null)
        lst_threadN.updateVar(parms.threadN);
}

protected void getMuiInput()
{
    if (lst_threadN != null)
        parms.threadN = lst_threadN.getTheVar().get();
}

protected void setMuiDisable()
{
}

/**
 * The first locked block handles messages from the AOI pick dialog. The second part handles codes
 * from the standard buttons: 1 runs, 2 cancels, 4 picks an AOI, 8 runs then closes, and any other
 * code is ignored.
 */
public void muiAction(Object src,Object evt,Object dat)
{
    synchronized(this)
    {
    if (src instanceof ImageAOIPickDialog)
    {
        if (evt instanceof WindowEvent)
        {
            // user closed the AOI dialog; forget it
            dlg_aoi = null;
            return;
        }
        else if (evt instanceof ImageAOI1 && ipaoi1 != null)  // adopt the AOI picked in the dialog
            {ipaoi1 = (ImageAOI1)evt;box_aoi.setNewAOI(ipaoi1);return;}
        else if (evt instanceof ImageAOISeq && ipaois != null) // adopt the AOI picked in the dialog
            {ipaois = (ImageAOISeq)evt;box_aoi.setNewAOI(ipaois);return;}
        else if (evt instanceof ImageAOI1PG && ipaoi1pg != null)   // adopt the AOI picked in the dialog
            {ipaoi1pg = (ImageAOI1PG)evt;box_aoi.setNewAOI(ipaoi1pg);return;}
        else if (evt instanceof ImageAOISeqPG && ipaoispg != null) // adopt the AOI picked in the dialog
            {ipaoispg = (ImageAOISeqPG)evt;box_aoi.setNewAOI(ipaoispg);return;}
    }
    }
    // src must be non-null here because equals is called on it.
    if (src.equals(btn_std) && evt instanceof Integer)
    {
        switch (((Integer)evt).intValue())
        {
            default:
            break;
            case 2: // cancel
                // While a run is active, cancel only sets the abort flag and the dialog stays
                // open; the finally block in run0 restores the buttons. With no run active, cancel
                // closes the dialog.
                if (thrd != null && abort != null)
                {
                    abort.setAbort();
                }
                else
                {
                    dispose();
                }
            break;
            case 8: // run, then close
                synchronized(this)
                {
                    // The check and the start happen under the same lock, so two quick presses can
                    // never start two threads.
                    if (thrd != null) break;
                    disposeAfterRun = true;
                    (thrd = new Thread(MuiSystem.theProcessThreadGroup(),this)).start();
                }
            break;
            case 1: // run
                synchronized(this)
                {
                    if (thrd != null) break;
                    (thrd = new Thread(MuiSystem.theProcessThreadGroup(),this)).start();
                }
            break;
            case 4: // pick AOI
                synchronized(this)
                {

                    // An existing pick dialog is reshown rather than rebuilt, so its state is
                    // kept.
                    if (dlg_aoi != null)
                    {
                        dlg_aoi.setVisible(true); // just open window
                    }
                    else
                    {
                        // Each check overwrites dlg_aoi, so if several AOI fields were non-null
                        // the last one (ipaoispg) would win. If none is set, dlg_aoi stays null
                        // and nothing opens.
                        if (ipaoi1 != null)
                        {
                            dlg_aoi = new ImageAOIPickDialog(this,this,imagevorker,ipaoi1,0x80|aoipickOptions);
                        }
                        if (ipaois != null)
                        {
                            dlg_aoi = new ImageAOIPickDialog(this,this,imagevorker,ipaois,0x80|aoipickOptions);
                        }
                        if (ipaoi1pg != null)
                        {
                            dlg_aoi = new ImageAOIPickDialog(this,this,imagevorker,ipaoi1pg,0x80|aoipickOptions);
                        }
                        if (ipaoispg != null)
                        {
                            dlg_aoi = new ImageAOIPickDialog(this,this,imagevorker,ipaoispg,0x80|aoipickOptions);
                        }
                    }
                }
            break;

        }
    }
}

/**
 * Runs on the worker thread. Disposal happens before thrd is cleared, so a run-then-close can
 * never be followed by a second run.
 */
public void run()
{
    run0();
    if (disposeAfterRun) dispose();
    // Clearing thrd allows the run and cancel buttons to act again.
    thrd = null; // guards against repetition
}

/**
 * The try/finally makes sure the abort processing ends, the image token is released and the
 * buttons are restored, even if run1 throws.
 */
void run0()
{
    Object token = null;
    try
    {
        if (parms.livemode == 0)
        {
            // Outside live mode the buttons selected by -3 are disabled, and cancel (code 2) stays
            // enabled only when there is an abort object to signal.
            btn_std.setEnabled(-3,false);
            btn_std.setEnabled(2,abort != null);
        }
        if (abort != null) abort.startProcessing(getTitle());
        if (imageobj != null)
        {
            // Load modes take a modify token so that endModifyAndNotify can tell watchers the
            // pixels changed; save modes only read, so they take an access token.
            if ((mode & (LOADFILE|LOADFILESEQ)) != 0)
                token = imageobj.startModify();
            else
                token = imageobj.startAccess();
        }
        run1();
    }
    finally
    {
        if (abort != null) abort.endProcessing();
        // The token is null when there is no image, so no release is attempted.
        if (token != null)
        {
            if ((mode & (LOADFILE|LOADFILESEQ)) != 0)
                imageobj.endModifyAndNotify(token);
            else
                imageobj.endAccess(token);
        }
        // In live mode the buttons stay in their running state, with cancel enabled, instead of
        // returning to idle.
        if (parms.livemode == 0)
        {
            btn_std.setActive(true,0);
        }
        else
        {
            btn_std.setEnabled(-3,false);
            btn_std.setEnabled(2,true);
        }
    }
}

void run1()
{
}

//----------------------------------------
String typeToSMTPCode(int fmt)
{
    switch (fmt)
    {
        default :
        break;
        case FITS:
        case FITS1S:
            return "image/fits";
        case TIFF:
        case TIFF1S:
            return "image/tiff";
        case BIGTIFF:
        case BIGTIFF1S:
            return "image/tiff";
        case JPEGJFIF:
            return "image/jpeg";
        case BMP:
            return "image/bmp";
        case PNG:
            return "image/png";
        case NETPGM:
        case NETPGM1S:
            return "image/x-portable-anymap";
        case XYASCII:
        case XYASCII1S:
            return "image/ascii";
        case XYBINARY:
        case XYBINARY1S:
            return "image/binary";
        case AVIDIB1S :
        case AVIMJPG1S :
            return "image/avi";
        case PCX :
            return "image/pcx";
    }
    return "image/unknown";
}

/**
 * Matching is case-insensitive and checks only the end, so a full path works, e.g. "C:/x/B.TIF"
 * gives TIFF. .avi and .vif give their 1S codes, while ".jpeg" or ".tiff" give UNKNOWN; a null
 * argument throws.
 */
int suffixToType(String sfx)
{
    String sfx0 = sfx.toLowerCase();
    if (sfx0.endsWith(".fts")) return FITS;
    if (sfx0.endsWith(".png")) return PNG;
    if (sfx0.endsWith(".tif")) return TIFF;
    if (sfx0.endsWith(".btf")) return BIGTIFF;
    if (sfx0.endsWith(".pgm")) return NETPGM;
    if (sfx0.endsWith(".ppm")) return NETPGM;
    if (sfx0.endsWith(".pbm")) return NETPGM;
    if (sfx0.endsWith(".bmp")) return BMP;
    if (sfx0.endsWith(".ico")) return ICO;
    if (sfx0.endsWith(".pcx")) return PCX;
    if (sfx0.endsWith(".tga")) return TGA;
    if (sfx0.endsWith(".bin")) return XYBINARY;
    if (sfx0.endsWith(".asc")) return XYASCII;
    if (sfx0.endsWith(".avi")) return AVIDIB1S;
    if (sfx0.endsWith(".jpg")) return JPEGJFIF;
    if (sfx0.endsWith(".vif")) return VIF1S;
    return UNKNOWN;
}

/**
 * Returns null for UNKNOWN and MULTIMEDIA. NETPGM always gives ".pgm", even though ".ppm" and
 * ".pbm" also map to NETPGM, so a suffix does not always round-trip.
 */
String typeToSuffix(int fmt)
{
    switch (fmt)
    {
        default :
        break;
        case FITS:
        case FITS1S:
            return ".fts";
        case TIFF:
        case TIFF1S:
            return ".tif";
        case BIGTIFF:
        case BIGTIFF1S:
            return ".btf";
        case JPEGJFIF:
            return ".jpg";
        case BMP:
            return ".bmp";
        case ICO:
            return ".ico";
        case TGA:
            return ".tga";
        case NETPGM:
        case NETPGM1S:
            return ".pgm";
        case PNG:
            return ".png";
        case VIF1S:
        case VIF2S:
            return ".vif";
        case XYASCII:
        case XYASCII1S:
            return ".asc";
        case XYBINARY:
        case XYBINARY1S:
            return ".bin";
        case AVIDIB1S:
            return ".avi";
        case AVIMJPG1S:
            return ".avi";
        case PCX:
            return ".pcx";
    }
    return null;
}

String typeToCardName(int fmt)
{
    return typeToSuffix(fmt);
}

/**
 * True for the nine 1S codes; VIF2S is not among them.
 */
boolean typeIs1S(int fmt)
{
    switch (fmt)
    {
        default :
        break;
        case XYASCII1S : case VIF1S : case XYBINARY1S : case FITS1S : case AVIMJPG1S :
        case NETPGM1S : case TIFF1S : case BIGTIFF1S : case AVIDIB1S :
            return true;
    }
    return false;
}

/**
 * Only six formats have a 1S form. Any other code, including codes that are already 1S, gives
 * UNKNOWN.
 */
int typeTo1S(int fmt)
{
    switch (fmt)
    {
        default :
        break;
        case TIFF:       return TIFF1S;
        case BIGTIFF:    return BIGTIFF1S;
        case NETPGM:     return NETPGM1S;
        case FITS:       return FITS1S;
        case XYASCII:    return XYASCII1S;
        case XYBINARY:   return XYBINARY1S;
    }
    return UNKNOWN;
}

/**
 * The inverse of typeTo1S(int) over the same six pairs; anything else gives UNKNOWN.
 */
int typeToNS(int fmt)
{
    switch (fmt)
    {
        default :
        break;
        case TIFF1S:      return TIFF;
        case BIGTIFF1S:   return BIGTIFF;
        case FITS1S:      return FITS;
        case NETPGM1S:    return NETPGM;
        case XYASCII1S:   return XYASCII;
        case XYBINARY1S:  return XYBINARY;
    }
    return UNKNOWN;
}

/**
 * Tries the plain mapping first, then, if allowAvi is set, maps JPEG to MJPEG AVI and BMP to DIB
 * AVI. For example, typeTo1S(BMP,false) is UNKNOWN and typeTo1S(BMP,true) is AVIDIB1S.
 */
int typeTo1S(int fmt,boolean allowAvi)
{
    int fmt1s = typeTo1S(fmt);
    if (fmt1s != UNKNOWN) return fmt1s;
    if (allowAvi)
    {
        switch (fmt)
        {
            default :
            break;
            case JPEGJFIF: return AVIMJPG1S;
            case BMP:      return AVIDIB1S;
        }
    }
    return UNKNOWN;
}

int typeToNS(int fmt,boolean allowAvi)
{
    int fmtns = typeToNS(fmt);
    if (fmtns != UNKNOWN) return fmtns;
    if (allowAvi)
    {
        switch (fmt)
        {
            default :
            break;
            case AVIMJPG1S: return JPEGJFIF;
            case AVIDIB1S:  return BMP;
        }
    }
    return UNKNOWN;
}

/**
 * Moves the entry for fmt to the front of a comma-separated list. For example, ".bmp,.tif,.jpg,"
 * with TIFF finds ".tif," at index 5 and gives ".tif,.bmp,.jpg,". An entry already first (index
 * 0), or absent, or last without a trailing comma, leaves the list unchanged.
 */
String getMuiFileType(String mft,int fmt)
{
    String temp = typeToSuffix(fmt)+",";
    int i = mft.indexOf(temp);
    if (i > 0)
    {
        // where ".xxx," occurs not at beginning, move to beginning
        mft = temp+mft.substring(0,i)+mft.substring(i+temp.length());
    }
    return mft;
}

/**
 * Resets the results first, so a failed probe never leaves values from the previous file.
 */
void loadPathInfo(String pathname,boolean updateImage)
{
    loadfmt = 0;
    loadaspect = 1.0;
    loadfps = 0.0;
    loadimg = null;
    // An empty path clears the info and shows no format, without calling the library.
    if (pathname.length() == 0)
    {
        loadfmt = 0;
        loadfmtUpdateAndScroll(loadfmt);
        loadinfo = new Jpximfileinfo();
        return;
    }
    try
    {
        // Fills loadinfo from up to 256 bytes of header, or throws JpxerrnoException for files the
        // library cannot read. The type string then selects the branch below.
        Jpxipl.pxio8_fileinfo(pathname,loadinfo,0,256);
        if (loadinfo.type.equalsIgnoreCase("TIF"))
        {
            loadfmt = TIFF;
            // The 1S form is chosen only for a sequence load of a file holding more than one
            // subfile.
            if (mode == LOADFILESEQ && loadinfo.tiff_subfiles > 1) loadfmt = TIFF1S;
            if (loadinfo.tiff_resolutionunit != 0 &&
                loadinfo.tiff_xresolution[1] != 0 &&
                loadinfo.tiff_yresolution[1] != 0)
            {
                // Aspect is the x resolution ratio divided by the y ratio, e.g. 300/1 over 150/1
                // gives 2.0. Results that are not positive fall back to 1.0.
                loadaspect = 1.0*loadinfo.tiff_xresolution[0]/loadinfo.tiff_xresolution[1];
                loadaspect /= 1.0*loadinfo.tiff_yresolution[0]/loadinfo.tiff_yresolution[1];
                if (loadaspect <= 0.0) loadaspect = 1.0;
            }
        }
        if (loadinfo.type.equalsIgnoreCase("BTF"))
        {
            loadfmt = BIGTIFF;
            if (mode == LOADFILESEQ && loadinfo.tiff_subfiles > 1) loadfmt = BIGTIFF1S;
            if (loadinfo.tiff_resolutionunit != 0 &&
                loadinfo.tiff_xresolution[1] != 0 &&
                loadinfo.tiff_yresolution[1] != 0)
            {
                loadaspect = 1.0*loadinfo.tiff_xresolution[0]/loadinfo.tiff_xresolution[1];
                loadaspect /= 1.0*loadinfo.tiff_yresolution[0]/loadinfo.tiff_yresolution[1];
                if (loadaspect <= 0.0) loadaspect = 1.0;
            }
        }
        if (loadinfo.type.equalsIgnoreCase("JPG"))
        {
            loadfmt = JPEGJFIF;
            if (loadinfo.jpeg_dotsPerHUnit != 0 &&
                loadinfo.jpeg_dotsPerVUnit != 0)
            {
                // Ratio of horizontal to vertical density, e.g. 2 and 1 give 2.0.
                loadaspect = 1.0*loadinfo.jpeg_dotsPerHUnit/loadinfo.jpeg_dotsPerVUnit;
                if (loadaspect <= 0.0) loadaspect = 1.0;
            }
        }
        if (loadinfo.type.equalsIgnoreCase("PGM") ||
            loadinfo.type.equalsIgnoreCase("PPM") ||
            loadinfo.type.equalsIgnoreCase("PBM") )
        {
            loadfmt = NETPGM;
            if (mode == LOADFILESEQ && loadinfo.pgm_subfiles > 1) loadfmt = NETPGM1S;
            loadaspect = 1.0;
        }
        if (loadinfo.type.equalsIgnoreCase("AVI"))
        {
            loadfmt = AVIDIB1S;
            // Copies the palette flag into tiff_palette, so both fields agree for BMP-style
            // sources.
            loadinfo.tiff_palette = loadinfo.bmp_palette;
            if (loadinfo.bmp_biYPelsPerMeter != 0)
            {
                loadaspect = 1.0*loadinfo.bmp_biXPelsPerMeter/loadinfo.bmp_biYPelsPerMeter;
            }
            if (loadaspect <= 0.0) loadaspect = 1.0;
            if (loadinfo.bmp_framesecs != 0)
            {
                // For example, 250 frames over 10 seconds gives 25.0 fps.
                loadfps = 1.0*loadinfo.bmp_framecnt/loadinfo.bmp_framesecs;
            }
        }
        if (loadinfo.type.equalsIgnoreCase("BMP"))
        {
            loadfmt = BMP;
            loadinfo.tiff_palette = loadinfo.bmp_palette;
            if (loadinfo.bmp_biYPelsPerMeter != 0)
            {
                loadaspect = 1.0*loadinfo.bmp_biXPelsPerMeter/loadinfo.bmp_biYPelsPerMeter;
            }
            if (loadaspect <= 0.0) loadaspect = 1.0;
        }
        if (loadinfo.type.equalsIgnoreCase("ICO"))
        {
            loadfmt = ICO;
            loadinfo.tiff_palette = loadinfo.bmp_palette;
            if (loadinfo.bmp_biYPelsPerMeter != 0)
            {
                loadaspect = 1.0*loadinfo.bmp_biXPelsPerMeter/loadinfo.bmp_biYPelsPerMeter;
            }
            if (loadaspect <= 0.0) loadaspect = 1.0;
        }
        if (loadinfo.type.equalsIgnoreCase("FTS"))
        {
            loadfmt = FITS;
            if (mode == LOADFILESEQ && loadinfo.fits_subfiles > 1) loadfmt = FITS1S;
            loadaspect = 1.0;
        }
        if (loadinfo.type.equalsIgnoreCase("ASC"))
        {
            loadfmt = XYASCII;
            if (mode == LOADFILESEQ && loadinfo.asc_subfiles > 1) loadfmt = XYASCII1S;
        }
        loadfmtUpdateAndScroll(loadfmt);
    }
    catch (JpxerrnoException e)
    {
        // The library could not read the file. The format shows as unknown unless the AWT fallback
        // below succeeds.
        loadfmt = UNKNOWN;
        loadfmtUpdateAndScroll(loadfmt);
        if ((mode == LOADFILE || mode == LOADFILESEQ) && updateImage)
        {
            // not a format known to the library; try the AWT toolkit
            loadimg = Toolkit.getDefaultToolkit().getImage(pathname);
            // Passing this as the observer makes AWT call imageUpdate as loading proceeds. A size
            // that is known at once means the image is already decoded.
            if (loadimg.getWidth(this) > 0 && loadimg.getHeight(this) > 0)
            {
                loadfmt = MULTIMEDIA;
                loadfmtUpdateAndScroll(loadfmt);
            }
            else
            {
                // wait up to a second for imageUpdate() to report the result
                try
                {
                    // Polls every 50 ms for at most a second, stopping early once imageUpdate sets
                    // MULTIMEDIA or clears loadimg on failure.
                    long t = System.currentTimeMillis()+1000;
                    while (t > System.currentTimeMillis() && loadfmt != MULTIMEDIA && loadimg != null)
                    {
                        Thread.sleep(50);
                    }
                }
                catch (InterruptedException ex)
                {
                }
            }
        }
        else if (e.errcode == -11 || e.errcode == -10)
        {
            // no message, it's too eager
        }
        else
        {
            // Other error codes are reported together with the path.
            ErrLog.postFile(this,e,pathname);
        }
    }
    return;
}

/**
 * Guesses the format from the URL's extension alone, without reading any data. Extensions not
 * listed leave UNKNOWN, and loadimg is left untouched.
 */
void loadURLInfo(String urlname,boolean updateImage)
{
    loadfmt = UNKNOWN;
    loadaspect = 1.0;
    loadfps = 0.0;
    loadinfo.bmp_palette = loadinfo.tiff_palette = 0;
    if (urlname.length() > 0)
    {
        if (urlname.toUpperCase().endsWith(".TIF")) loadfmt = TIFF;
        if (urlname.toUpperCase().endsWith(".BTF")) loadfmt = BIGTIFF;
        if (urlname.toUpperCase().endsWith(".JPG")) loadfmt = JPEGJFIF;
        if (urlname.toUpperCase().endsWith(".PGM")) loadfmt = NETPGM;
        if (urlname.toUpperCase().endsWith(".PPM")) loadfmt = NETPGM;
        if (urlname.toUpperCase().endsWith(".PBM")) loadfmt = NETPGM;
        if (urlname.toUpperCase().endsWith(".BMP")) loadfmt = BMP;
        if (urlname.toUpperCase().endsWith(".ICO")) loadfmt = ICO;
        if (urlname.toUpperCase().endsWith(".AVI")) loadfmt = AVIDIB1S;
        if (urlname.toUpperCase().endsWith(".VIF")) loadfmt = VIF1S;
        if (urlname.toUpperCase().endsWith(".GIF")) loadfmt = MULTIMEDIA;
        // Marks the palette as present and sets one subfile for the formats that can carry one.
        // Other formats keep the palette flags cleared above.
        if (loadfmt == TIFF || loadfmt == BIGTIFF || loadfmt == BMP || loadfmt == ICO || loadfmt == AVIDIB1S)
            loadinfo.bmp_palette = loadinfo.tiff_palette = 1;
        if (loadfmt == TIFF || loadfmt == BIGTIFF || loadfmt == BMP || loadfmt == ICO || loadfmt == AVIDIB1S)
            loadinfo.tiff_subfiles = 1;
    }
    loadfmtUpdateAndScroll(loadfmt);
}

/**
 * Sets the format choice and scrolls it into view. dox_loadfmt must already exist; scr_loadfmt may
 * be null, and then no scroll is done.
 */
public void loadfmtUpdateAndScroll(int fmt)
{
    dox_loadfmt.updateVar(fmt);
    try
    {
        if (scr_loadfmt != null)
        {
            Panel comp = dox_loadfmt.getComponent1(fmt,-1);
            scr_loadfmt.scrollToShow(comp.getBounds());
        }
    }
    catch (IllegalArgumentException e)
    {
        // ignored, scrolling is optional
    }
}

/**
 * Consumes an AWT image producer's pixels into buffer of imageobj, then deletes tempfile once
 * complete. Production starts in the constructor, so every field is assigned before that call.
 */
class MultiMediaLoader implements ImageConsumer
{

    Image image;
    ImageObj imageobj;
    int buffer;
    String tempfile;
    ImageFileDialog dialog;
    boolean completed = false;
    int completionStatus = 0;

    public MultiMediaLoader(ImageFileDialog dialog,Image image,ImageObj imageobj,int buffer,String tempfile)
    {
        this.image = image;
        this.imageobj = imageobj;
        this.tempfile = tempfile;
        this.buffer = buffer;
        this.dialog = dialog;
        image.getSource().startProduction(this);
    }

    public void setDimensions(int width,int height)
    {
    }

    public void setProperties(Hashtable props)
    {
    }

    public void setColorModel(ColorModel model)
    {
    }

    public void setHints(int hintflags)
    {
    }

    /**
     * Each call gets a filtered image object, writes h rows starting at row y, and destructs that
     * object in finally, even if an error is posted.
     */
    public void setPixels(
        int x,int y,int w,int h,ColorModel model,byte[] pixels,int offset,int scansize)
    {
        Jpximage q = null;
        try
        {
            q = imageobj.getFilteredPximage(3,7,buffer);
            byte[] bbuf = new byte[3*w];
            for (int y0 = 0; y0 < h; ++y0,++y)
            {
                // When there is no colour model, each byte is copied into all three
                // channels as grey. Otherwise each byte is masked with 0xff to a 0..255
                // colour-model index.
                if (model == null)
                {
                    for (int x0 = 0; x0 < w; ++x0)
                    {
                        bbuf[x0*3+0] = (pixels[y0*w+x0+offset]);
                        bbuf[x0*3+1] = (pixels[y0*w+x0+offset]);
                        bbuf[x0*3+2] = (pixels[y0*w+x0+offset]);
                    }
                }
                else // look up colors through the color model
                {
                    for (int x0 = 0; x0 < w; ++x0)
                    {
                        // Channels are written blue, green, red, and each value from 0 to 255 is
                        // narrowed to a byte.
                        bbuf[x0*3+0] = (byte)model.getBlue(pixels[y0*w+x0+offset] & 0xff);
                        bbuf[x0*3+1] = (byte)model.getGreen(pixels[y0*w+x0+offset] & 0xff);
                        bbuf[x0*3+2] = (byte)model.getRed(pixels[y0*w+x0+offset] & 0xff);
                    }
                }
                // The ioset call comes before each row write.
                q.ioset(0,1,7);
                q.iorite_byte(0,bbuf,w,x,y);
            }
        }
        catch (JpxerrnoException e)
        {
            ErrLog.post(dialog,e);
        }
        finally
        {
            if (q != null) q.destruct();
        }
    }

    /**
     * Same as the byte version, but each int is passed to the colour model unmasked.
     */
    public void setPixels(
        int x,int y,int w,int h,ColorModel model,int[] pixels,int offset,int scansize)
    {
        Jpximage q = null;
        try
        {
            q = imageobj.getFilteredPximage(3,7,buffer);
            byte[] bbuf = new byte[3*w];
            for (int y0 = 0; y0 < h; ++y0,++y)
            {
                for (int x0 = 0; x0 < w; ++x0)
                {
                    bbuf[x0*3+0] = (byte)model.getBlue(pixels[y0*w+x0+offset]);
                    bbuf[x0*3+1] = (byte)model.getGreen(pixels[y0*w+x0+offset]);
                    bbuf[x0*3+2] = (byte)model.getRed(pixels[y0*w+x0+offset]);
                }
                q.ioset(0,1,7);
                q.iorite_byte(0,bbuf,w,x,y);
            }
        }
        catch (JpxerrnoException e)
        {
            ErrLog.post(dialog,e);
        }
        finally
        {
            if (q != null) q.destruct();
        }
    }

    /**
     * Notifies watchers with event code 2 so views can refresh, deletes the temporary file if one
     * was given, and records the status for callers polling isComplete.
     */
    public void imageComplete(int status)
    {
        imageobj.notifyImageObjUpdate(new ImageObjEvent(2,0,0));
        if (tempfile != null) new File(tempfile).delete();
        completed = true;
        completionStatus = status;
    }

    public boolean isComplete()
    {
        return completed;
    }

}

/**
 * Observer callback for the image fetched in loadPathInfo. Both outcomes change loadfmt or
 * loadimg, which ends that method's wait loop. Returning true asks for further updates.
 */
public boolean imageUpdate(Image img,int infoflags,int x,int y,int width,int height)
{
    if ((infoflags & ALLBITS) != 0)
    {
        loadfmt = MULTIMEDIA;
        loadfmtUpdateAndScroll(loadfmt);
        setMuiDisable();
    }
    if ((infoflags & ABORT) != 0 || (infoflags & ERROR) != 0)
    {
        loadfmt = UNKNOWN;
        loadfmtUpdateAndScroll(loadfmt);
        loadimg = null;
        setMuiDisable();
    }
    return true;
}

/**
 * Any of the flag bits 0x100, 0x800 or 0x40 closes the dialog; all other events are ignored.
 */
public void eventFromImageObj(ImageObj imageobj,ImageObjEvent evt,int muiaction)
{
    if ((evt.flags & (0x100|0x800|0x40)) != 0)
    {
        dispose();
        return;
    }
}

/**
 * Viewer events need no action here.
 */
public void eventFromImageViewer(ImageObj sender,ImageVorker vorker,ImageObjEvent evt,int muiaction)
{
}
}
