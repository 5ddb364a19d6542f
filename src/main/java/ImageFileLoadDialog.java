/*
 * Runs a modal dialog that loads one image buffer or a sequence of buffers from image files, a
 * file-name pattern, or a URL, with optional time stamps per buffer. The constructor builds the
 * format list, the file or URL inputs, the AOI box and the buttons, then reads the initial control
 * values. Each user action goes to muiAction, which re-reads inputs through getMuiInput, inspects
 * a chosen path with loadPathInfo or loadURLInfo and swaps in a matching format panel and format
 * I/O pair. run1 performs the load: it downloads a URL to a temporary file if needed, builds the
 * target images from the AOI, picks load flags from the format and calls the format I/O once per
 * buffer or once for a whole sequence. The static helpers then stamp buffers with times from file
 * headers, ASCII lines or file modification dates.
 */
import java.awt.BorderLayout;
import java.awt.Label;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;

/**
 * The dialog keeps its state in inherited fields such as loadfmt, loadinfo, mode, abort and the
 * AOI descriptors, plus the format panel and I/O pair below; the UI thread updates them and run1
 * reads them during a load.
 */
class ImageFileLoadDialog
    extends ImageFileDialog implements MuiInputee, Runnable
{
    /**
     * The same object as super.parms, cast to the load type; its fileOrUrl and incafter fields are
     * refreshed from the controls by getMuiInput and saved by dispose.
     */
    ImageFileLoadParms parms;
    /**
     * The File/URL choice bound to parms.fileOrUrl; it is placed in the dialog only in single-file
     * mode when the File/URL flip is used.
     */
    MuiDoxInput    dox_fileurl;
    /**
     * Shows the file-name input or the URL input, whichever matches parms.fileOrUrl, as set in
     * setMuiDisable.
     */
    MuiFlip        flp_fileurl;
    /**
     * The Options box; its center holds the current format panel, if there is one.
     */
    MuiBoxN        box3;
    /**
     * Always set or cleared together with formatIO by replaceFormatPanel; run1 takes the load
     * parameters from this panel and loads through formatIO, so the two must describe the same
     * format.
     */
    ImageFormatLoadPanel formatPanel;
    ImageFormatIO  formatIO;
    /**
     * Bound to parms.incafter; when nonzero, run1 advances the file-name pattern by the number of
     * buffers loaded.
     */
    MuiOnInput     on_incafter;

    /**
     * The three messages are built once in the constructor and formatted with the path when a
     * warning or error is posted.
     */
    Frase mesgSeqShort;
    Frase mesgTooLarge;
    Frase mesgTooSmall;
    /**
     * Only one of the two filter lists is filled: fileTypeList in single-file mode, fileTypeListN
     * in sequence mode.
     */
    String fileTypeList = "";
    String fileTypeListN = "";

    // mode 16: load one buffer, mode 32: load a sequence of buffers
    public ImageFileLoadDialog(MuiFrame frame, ImageObj imageobj,
        ImageVorker vorker, ImageFileLoadParms parms, int mode)
    {
        // Uses the image object itself as the LUT source.
        this(frame, imageobj, imageobj, vorker, parms, mode);
    }
    public ImageFileLoadDialog(MuiFrame frame, ImageObj imageobj,
        ImageObj imagelutobj,
        ImageVorker vorker, ImageFileLoadParms parms, int mode)
    {
        // The title depends on the mode; parms falls back to the keeper copy when null, and the
        // flag word gains the extra 2097152 bit only in single-file mode.
        super(frame, null, imageobj, imagelutobj, vorker, mode,
               (mode == LOADFILESEQ
                ? "Image Load Sequence"
                : "Image Load"),
               (parms != null)
               ? parms
               : ImageFileLoadParms.getKeeperCopy(),
               0x9000000
               | (mode == LOADFILE
                  ? 2097152
                  : 0));

        MoiFrases msgs = new MoiFrases(this.getClass());
        mesgTooLarge = msgs.ferror("File '{0}' larger than expected.");
        mesgTooSmall = msgs.ferror("File '{0}' smaller than expected.");
        mesgSeqShort = msgs.ferror("One or more image buffers was not loaded.\n"+
                 "Specified sequence of file names is shorter than"+
                 " number of image buffers.\n"+
                 "Modify the file name pattern and index values to"+
                 " specify more files,"+
                 " or use 'Set AOI' to specify fewer image buffers.");

        // Caches the cast once so the rest of the class reads load-specific fields without casting
        // each time.
        this.parms = (ImageFileLoadParms)super.parms; // cnvrt ImageFileLoadParms

        // fileOrUrl: 102 = file, 117 = URL
        if (mode == LOADFILESEQ)
            this.parms.fileOrUrl = USEFILE;
        if (XXAP.getCompiledVersion() < 20)
            this.parms.fileOrUrl = USEFILE;
        if (!MuiStyle.allowFileBrowselessEntry())
            this.parms.fileOrUrl = USEFILE;

        // define AOI box
        if (mode == LOADFILE)
        {
            // Single-file mode uses a 2-D AOI (ipaoi1), sequence mode a 3-D AOI (ipaois); run1
            // builds its target images from whichever one the mode set.
            this.ipaoi1 = vorker.getDefaultAOI();
            this.box_aoi = new AOIDescriptionBox(this.ipaoi1, "");
        }
        else
        {
            this.ipaois = vorker.getDefaultAOISeq();
            this.box_aoi = new AOIDescriptionBox(this.ipaois, "");
        }

        // define format box
        this.dox_loadfmt = new MuiDoxInput(this,
            new RefIntVar(this.loadfmt), -1, true, 0);
        if (mode == LOADFILE)
        {
            this.dox_loadfmt.addItem(msgs,
                "TIFF",       TIFF,    false);
            this.dox_loadfmt.addItem(msgs,
                "AVI",        AVIDIB1S,   false);
            this.dox_loadfmt.addItem(msgs,
                "BigTIFF",    BIGTIFF,    false);
            this.dox_loadfmt.addItem(msgs,
                "BMP",        BMP,    false);
            this.dox_loadfmt.addItem(msgs,
                "FITS",       FITS,    false);
            this.dox_loadfmt.addItem(msgs,
                "JPEG/JFIF",  JPEGJFIF,    false);
            this.dox_loadfmt.addItem(msgs,
                "Portable Map",   NETPGM,    false);
            this.dox_loadfmt.addItem(msgs,
                "X/Y ASCII",  XYASCII,    false);
            this.dox_loadfmt.addItem(msgs,
                "X/Y Binary", XYBINARY,    false);
            this.dox_loadfmt.addItem(msgs,
                "Unknown",    0,     true);

            // Passed as the file filter to the single-file input below.
            this.fileTypeList =
                ".tif,.avi,.btf,.bmp,.fts,.jpg,.pbm,.pgm,.ppm,.asc,.bin";
        }
        else
        {
            // Entries fall into two groups: the "One ... w. Sequence" entries load every buffer
            // from a single file using the 1S codes, and the "Sequence of ..." entries load one
            // file per buffer using the plain codes.
            this.dox_loadfmt.addItem(msgs,
                "One TIFF w. Sequence",
                                 TIFF1S, false);
            // AVI uses the AVIDIB1S code in both modes; run1 and setFormatPanel tell the cases
            // apart by mode.
            this.dox_loadfmt.addItem(msgs,
                "One AVI w. Sequence",
                                 AVIDIB1S, false);
            this.dox_loadfmt.addItem(msgs,
                "One BigTIFF w. Sequence",
                                 BIGTIFF1S, false);
            this.dox_loadfmt.addItem(msgs,
                "One FITS w. Sequence",
                                 FITS1S, false);
            this.dox_loadfmt.addItem(msgs,
                "One Portable Map w. Sequence",
                                 NETPGM1S, false);
            this.dox_loadfmt.addItem(msgs,
                "One X/Y ASCII w. Sequence",
                                 XYASCII1S, false);
            this.dox_loadfmt.addItem(msgs,
                "One X/Y Binary w. Sequence",
                                 XYBINARY1S, false);
            this.dox_loadfmt.addItem(msgs,
                "Sequence of TIFF's", TIFF,   false);
            this.dox_loadfmt.addItem(msgs,
                "Sequence of BMP's",  BMP,   false);
            this.dox_loadfmt.addItem(msgs,
                "Sequence of BigTIFF's", BIGTIFF,   false);
            this.dox_loadfmt.addItem(msgs,
                "Sequence of FITS's", FITS,   false);
            this.dox_loadfmt.addItem(msgs,
                "Sequence of JPEG/JFIF's", JPEGJFIF, false);
            this.dox_loadfmt.addItem(msgs,
                "Sequence of Portable Map's", NETPGM, false);
            this.dox_loadfmt.addItem(msgs,
                "Sequence of X/Y ASCII's", XYASCII, false);
            this.dox_loadfmt.addItem(msgs,
                "Sequence of X/Y Binary's", XYBINARY, false);
            this.dox_loadfmt.addItem(msgs,
                "Unknown",            0,    true);

            this.fileTypeListN =
                ".tif,.avi,.btf,.bmp,.jpg,.fts,.pbm,.pgm,.ppm,.asc,.bin";
        }

        // URL DIALOG //
        this.dox_fileurl = new MuiDoxInput(this,
             new RefIntVar(this.parms.fileOrUrl), -1, true, 0);
        this.dox_fileurl.addItem(msgs, "File",
                             USEFILE,  true);
        this.dox_fileurl.addItem(msgs, "URL",
                             USEURL,  true);

        // The button set depends on whether browse-less entry is allowed.
        if (MuiStyle.allowFileBrowselessEntry())
            this.btn_std = new MuiStdBtn(this, 15);
        else
            this.btn_std = new MuiStdBtn(this, 14);

        // Button 9 stays disabled until a non-empty name or URL arrives; muiAction enables it from
        // the input's length.
        this.btn_std.setEnabled(9, false);

        if (mode == LOADFILE)
        {
            // When browse-less entry is not allowed, the field label is empty and an extra option
            // flag is passed, so the name can only come from the browser opened at the end of the
            // constructor.
            this.fi_pathname = new MuiFileInput(this,
                this, new RefStringVar(""),
                msgs, 
                (MuiStyle.allowFileBrowselessEntry() ? "Image File" : ""),
                "Image File",
                msgs, 
                "Image File Load",
                MuiStyle.allowFileBrowselessEntry(),
                MuiStyle.strWidth,
                0, 0,
                MuiStyle.allowFileBrowselessEntry() ? 0 :
                               65536,
                fileTypeList, MuiSystem.theDefaultDirectory);
            this.fi_urlname = new MuiUrlInput(this,
                getFrame(), new RefStringVar(""),
                msgs, 
                "Image URL",
                null,
                MuiStyle.strWidth, true,
                0,
                720904,
                20);

        }
        else
        {
            // The pattern input's index range runs from 0 to the image's last Z index, sez-1, so
            // by default the pattern names one file per buffer.
            this.fi_pathnames = new MuiFilesInput(this, this,
                new MoiFiles("", '?', 0, this.imageobj.getImdim3().sez-1),
                msgs,
                (MuiStyle.allowFileBrowselessEntry() ?
                  "File Name Pattern" : ""),
                "File Name Pattern",
                msgs, 
                "Image File Sequence Load",
                MuiStyle.allowFileBrowselessEntry(),
                 0, 0,
                MuiStyle.allowFileBrowselessEntry()
                  ? 0 : 3211264,
                fileTypeListN, MuiSystem.theDefaultDirectory);
            // A URL input is built in sequence mode too, but parms.fileOrUrl is forced to USEFILE
            // there and the input is never added to the layout.
            this.fi_urlname = new MuiUrlInput(this,
                getFrame(), new RefStringVar(""),
                msgs, 
                "Image URL",
                null,
                MuiStyle.strWidth, true,
                0,
                720904,
                20);
        }

        // The auto-increment switch is always created, but it is shown only as an option of the
        // pattern input in sequence mode with browse-less entry.
        this.on_incafter = new MuiOnInput(this,
                 new RefIntVar(this.parms.incafter),
                 -1, 1,
                 msgs, "Auto Inc after Load",
                 true, true, 48);

        MuiBoxN box1 = new MuiBoxN(msgs, "File",
            new BorderLayout());
        this.flp_fileurl = new MuiFlip();
        if (mode == LOADFILE)
        {
            // These conditions match those that forced USEFILE in the constructor, so the flip and
            // the File/URL chooser appear only when URL loading is possible.
            if (XXAP.getCompiledVersion() < 20
           ||  !MuiStyle.allowFileBrowselessEntry()
               )
                box1.add("Center", this.fi_pathname);
            else
            {
                this.flp_fileurl.addFlip(USEFILE,
                                    this.fi_pathname);
                this.flp_fileurl.addFlip(USEURL,
                                    this.fi_urlname);
                box1.add("West",   this.flp_fileurl);
                // The label occupies the Center slot only so the flip and the chooser stay apart.
                box1.add("Center", new Label(" ")); // for spacing only!
                box1.add("East",   this.dox_fileurl);
            }
        }
        else
        {
            box1.add("Center", this.fi_pathnames);
            // The option exists only when names can be typed, since only then can the pattern be
            // advanced and reused.
            if (MuiStyle.allowFileBrowselessEntry())
                this.fi_pathnames.addOption(this.on_incafter);
        }
        this.scr_loadfmt =
           new MuiScrollPanel(this.dox_loadfmt, 0, 0);
        this.box3 = new MuiBoxN(msgs, "Options",
                                new BorderLayout());
        // build GUI
        swingSetLayout(new BorderLayout());
        swingAdd("North", box1);
        swingAdd("West", new MuiBox1(
                msgs, "Format", scr_loadfmt));
        swingAdd("Center", new MuiBorderPanel(
            null, null,
            this.box3,
            null,
            this.box_aoi));
        // The abort component is added only when the base class created one.
        swingAdd("South", new MuiFlowPanel(this.btn_std,
                (this.abort == null)
                ? null
                : this.abort.getComponent()));

        // getMuiInput must run before setMuiDisable, because setMuiDisable reads parms.fileOrUrl
        // and loadfmt, which getMuiInput fills from the controls.
        getMuiInput();
        this.setMuiDisable();
        this.pack();
        this.setDefaultLocation();
        this.setVisible(true);

        // In browse-only style the dialog is already visible, and the file browser opens at once;
        // its result arrives through muiAction, where an empty name closes the dialog.
        if (!MuiStyle.allowFileBrowselessEntry())
        {
            if (this.fi_pathname != null)
                this.fi_pathname.doBrowse();
            else if (this.fi_pathnames != null)
                this.fi_pathnames.doBrowse();
        }
    }
    /**
     * Saves the parameters to the vorker context and to the keeper before the base class disposes
     * the dialog, so a later dialog built with null parms starts from these values.
     */
    @Override
    public void dispose()
    {
        // File load parms
        this.imagevorker.setImageContextParms(this.parms);
        ImageFileLoadParms.setKeeper(this.parms);

        super.dispose();
    }

    @Override
    protected void setMuiDisable()
    {
        // Shows the input matching the File/URL choice before the format checks below.
        this.flp_fileurl.setFlip(this.parms.fileOrUrl);

        // For X/Y formats the binary entry goes to setActive1Of and the ASCII entry to setActive1;
        // in sequence mode the one-file X/Y variants are added too, so the X/Y entries are handled
        // as a group. Any other format passes only itself.
        if (this.loadfmt == XYBINARY
        ||  this.loadfmt == XYASCII
        ||  this.loadfmt == XYBINARY1S
        ||  this.loadfmt == XYASCII1S
            )
        { // X/Y formats
            this.dox_loadfmt.setActive1Of(true,
                XYBINARY);
            this.dox_loadfmt.setActive1  (true,
                XYASCII);
            if (this.mode == LOADFILESEQ)
            {
                this.dox_loadfmt.setActive1  (true,
                    XYBINARY1S);
                this.dox_loadfmt.setActive1  (true,
                    XYASCII1S);
            }
        }
        else
            this.dox_loadfmt.setActive1Of(true, this.loadfmt);

        // The base class runs last so its own enabling works on the updated list state.
        super.setMuiDisable();
    }
    /**
     * Removes the current panel and clears formatIO first, so passing a null panel leaves the
     * dialog with none; pack then resizes the dialog to the new panel.
     */
    private void replaceFormatPanel(ImageFormatLoadPanel formatPanel,
                                    ImageFormatIO formatIO)
    {
        if(this.formatPanel!=null)
        {
            this.box3.remove(this.formatPanel);
            this.formatPanel=null;
            this.formatIO=null;
        }
        if(formatPanel!=null)
        {
            MuiBoxN box3=this.box3;
            this.formatPanel=formatPanel;
            box3.add("Center",formatPanel);
            this.formatIO=formatIO;
        }

        this.box3.validate();
        this.box3.setVisible(true);
        this.pack();
    }
    /**
     * Copies the File/URL, format and auto-increment controls into parms and loadfmt. For X/Y
     * formats it also builds a fresh format panel on every call; other formats get their panel
     * only from setFormatPanel after a path is inspected.
     */
    @Override
    protected void getMuiInput()
    {
        this.parms.fileOrUrl = this.dox_fileurl .getTheVar().get();
        this.loadfmt        = this.dox_loadfmt.getTheVar().get();
        this.parms.incafter = this.on_incafter.getTheVar().get();

        // Update format panels
        String idImageLut= "TimeStamp";
        if (this.loadfmt == XYASCII
        ||  this.loadfmt == XYASCII1S
            )
            this.replaceFormatPanel(
              new ImageAsciiLoadPanel(this.imageobj.getImageData(),
                  this.imagelutobj.getLutData(),
                  this.parms.theImageAsciiParms,
                  "ASCII ", idImageLut + ",I/OBuffer",
                  this.loadfmt == XYASCII1S),
              new ImageAsciiIO());
        if (this.loadfmt == XYBINARY
        ||  this.loadfmt == XYBINARY1S
            )
            this.replaceFormatPanel(
              new ImageXYBinLoadPanel(this.imageobj.getImageData(),
                  this.imagelutobj.getLutData(),
                  this.parms.theImageXYBinParms,
                  "Binary ", idImageLut + ",I/OBuffer",
                  this.loadfmt == XYBINARY1S),
              new ImageXYBinIO());
        // The base class reads its own inputs after the fields here are updated.
        super.getMuiInput();
    }

    /**
     * After the base class inspects the path, a non-empty path rebuilds the format panel for
     * loadfmt using the time-stamp and I/O buffer identifiers; an empty path leaves the panel as
     * it was.
     */
    @Override
    void loadPathInfo(String pathname, boolean appkeys)
    {
        super.loadPathInfo(pathname, appkeys);
        if (pathname.length() == 0)
            return;
    
        String idImageLut= "TimeStamp"+","+"I/OBuffer";

        this.setFormatPanel(this.loadfmt, idImageLut);
    }

    /**
     * Builds the load panel and matching I/O object for a format code and installs both through
     * replaceFormatPanel. Single-file codes pass false as the sequence flag, while 1S codes pass
     * true; AVI takes the flag from the dialog mode.
     */
    private void setFormatPanel(int format, String idImageLut)
    {
        ImageFormatLoadPanel formatPanel=null;
        ImageFormatIO formatIO=null;

        switch(format)
        {
        case AVIDIB1S:
            formatPanel=new ImageAviLoadPanel(
                this.imageobj.getImageData(),
                this.imagelutobj.getLutData(),
                this.parms.theImageBmpParms,
                "AVI ", this.loadinfo, idImageLut,
                this.mode == LOADFILESEQ);
            formatIO=new ImageAviIO();
            break;
        case BMP:
            formatPanel=new ImageBmpLoadPanel(
                this.imageobj.getImageData(),
                this.imagelutobj.getLutData(),
                this.parms.theImageBmpParms,
                "BMP ", this.loadinfo, idImageLut, false);
            formatIO=new ImageBmpIO();
            break;
        // BigTIFF and TIFF share one panel and one I/O class, which are told which variant to use
        // by a boolean.
        case BIGTIFF:
        case TIFF:
            formatPanel=new ImageTiffLoadPanel(
                this.imageobj.getImageData(),
                this.imagelutobj.getLutData(),
                this.parms.theImageTiffParms,
                (format==BIGTIFF?"BigTIFF ":"TIFF "),
                this.loadinfo, idImageLut, false,
                format==BIGTIFF);
            formatIO=new ImageTiffIO(format==BIGTIFF);
            break;
        case FITS:
            formatPanel=new ImageFITSLoadPanel(
                this.imageobj.getImageData(),
                this.imagelutobj.getLutData(),
                this.loadinfo,
                this.parms.theImageFITSParms,
                "FITS ", idImageLut, false);
            formatIO=new ImageFitsIO();
            break;
        case JPEGJFIF:
            formatPanel=new ImageJPEGLoadPanel(
                this.imageobj.getImageData(),
                this.imagelutobj.getLutData(),
                this.loadinfo,
                this.parms.theImageJPEGParms,
                "JPEG ", idImageLut);
            formatIO=new ImageJpegIO();
            break;
        case NETPGM:
            formatPanel=new ImagePGMLoadPanel(
                this.imageobj.getImageData(),
                this.imagelutobj.getLutData(),
                this.loadinfo,
                this.parms.theImagePGMParms,
                "PBM/PGM/PPM ", idImageLut, false);
            formatIO=new ImagePgmIO();
            break;
        case XYASCII:
        case XYASCII1S:
          {
            formatPanel=new ImageAsciiLoadPanel(
                this.imageobj.getImageData(),
                this.imagelutobj.getLutData(),
                this.parms.theImageAsciiParms,
                "ASCII ", idImageLut,
                format == XYASCII1S);
            formatIO=new ImageAsciiIO();
            break;
          }
        case XYBINARY:
        case XYBINARY1S:
        // Unlike the other cases, this branch also writes loadfmt and updates the list, so the
        // value stored in loadfmt can differ from the code passed in.
        default:
            formatPanel=new ImageXYBinLoadPanel(
                this.imageobj.getImageData(),
                this.imagelutobj.getLutData(),
                this.parms.theImageXYBinParms,
                "Binary ", idImageLut,
                format == XYBINARY1S);
            formatIO=new ImageXYBinIO();
            // Codes 98, 88 and any unlisted code, including 0, end up here. A file of no known
            // format is loaded as X/Y binary: the format is forced to 98, and the list is updated
            // so the selection matches the panel shown.
            if (format != XYBINARY && format != XYBINARY1S)
                format      = XYBINARY;
            this.loadfmt = format;
            this.loadfmtUpdateAndScroll(format);
            break;
        // Cases listed after default still match their own codes, because a switch picks a
        // labelled case before default no matter where default appears.
        case FITS1S:
            formatPanel=new ImageFITSLoadPanel(
                this.imageobj.getImageData(),
                this.imagelutobj.getLutData(),
                this.loadinfo,
                this.parms.theImageFITSParms,
                "FITS ", idImageLut, true);
            formatIO=new ImageFitsIO();
            break;
        case NETPGM1S:
            formatPanel=new ImagePGMLoadPanel(
                this.imageobj.getImageData(),
                this.imagelutobj.getLutData(),
                this.loadinfo,
                this.parms.theImagePGMParms,
                "PBM/PGM/PPM ", idImageLut, true);
            formatIO=new ImagePgmIO();
            break;
        case BIGTIFF1S:
        case TIFF1S:
            formatPanel=new ImageTiffLoadPanel(
                this.imageobj.getImageData(),
                this.imagelutobj.getLutData(),
                this.parms.theImageTiffParms,
                (format==BIGTIFF1S?"BigTIFF ":"TIFF "),
                this.loadinfo, idImageLut, true,
                format==BIGTIFF1S);
            formatIO=new ImageTiffIO(format==BIGTIFF1S);
            break;
        }

        // Runs even when the switch produced no panel, which removes the old panel.
        this.replaceFormatPanel(formatPanel,formatIO);

    }

    /**
     * Same as loadPathInfo, except that the identifier string passed to the panel is empty for
     * URLs.
     */
    @Override
    void loadURLInfo(String pathname, boolean appkeys)
    {
        super.loadURLInfo(pathname, appkeys);
        if (pathname.length() == 0)
            return;
    
        String idImageLut= "";
    
        this.setFormatPanel(this.loadfmt, idImageLut);
    }

    /**
     * Dispatches control events by comparing ref with each input. The File/URL branch may replace
     * ref so that the checks below handle it. Changes to the UI state take the dialog's lock; the
     * file-name branches check for an empty name before taking it.
     */
    @Override
    public void muiAction(Object ref, Object event, Object arg)
    {
        synchronized (this) {

        // INPUT //
        if (ref.equals(this.dox_fileurl))
        {
            this.getMuiInput();
            this.setMuiDisable();

            Object _ref;
            if (this.parms.fileOrUrl == USEFILE)
            {
              if (this.fi_pathname != null)
                _ref = this.fi_pathname;
              else _ref = this.fi_pathnames;
            }
            else
                 _ref = this.fi_urlname;
            ref=_ref; // continue with the newly shown input
        }
        // A URL change enables the load button only when the URL is non-empty, inspects the URL,
        // then refreshes the enabled state.
        if (ref.equals(this.fi_urlname))
        {
            this.btn_std.setEnabled(9,
                this.fi_urlname.getTheVar().get().length() > 0);
            this.loadURLInfo(this.fi_urlname.getTheVar().get(), false);
            this.setMuiDisable();
            return;
        }

        // A new format selection only re-reads inputs; getMuiInput installs a panel at once for
        // X/Y formats.
        if (ref.equals(this.dox_loadfmt))
        {
            this.getMuiInput();
            return;
        }
        }

        // In browse-only style an empty name means no file was chosen, so the dialog closes
        // instead of waiting.
        if (ref.equals(this.fi_pathname)) // single file name
        {
            if (!MuiStyle.allowFileBrowselessEntry())
            if (this.fi_pathname.getTheVar().get().length() == 0)
            {
                this.dispose();
                return;
            }
            synchronized(this) {
            this.btn_std.setEnabled(9,
                this.fi_pathname.getTheVar().get().length() > 0);
            this.loadPathInfo(this.fi_pathname.getTheVar().get(), false);
            this.setMuiDisable();
            }
            return;
        }
        else
        if (ref.equals(this.fi_pathnames)) // eg name pattern
        {
            if (!MuiStyle.allowFileBrowselessEntry())
            if (this.fi_pathnames.getTheVar().getName().length() == 0)
            {
                this.dispose();
                return;
            }
            synchronized(this) {
            this.btn_std.setEnabled(9,
                this.fi_pathnames.getTheVar().getName().length() > 0);
            // format info is taken from the first file of the pattern
            this.loadPathInfo(this.fi_pathnames.getTheVar().getName(0),false);
            this.setMuiDisable();
            }
            return;
        }

        // PARMS //
        synchronized (this) {
        // Any other input only refreshes the stored values; only events that are not MuiInput
        // reach the base class.
        if (ref instanceof MuiInput)
        {
            this.getMuiInput();
            return;
        }
        }

        // The event argument is dropped when passed to the base class.
        super.muiAction(ref, event, null);
    }


    /**
     * Performs the load: mode and licence checks, fetching or naming the file, AOI checks,
     * choosing load flags, loading, applying time stamps, and finally freeing images and deleting
     * any temporary file. Every error posts a message and returns, so partial loads can remain.
     */
    @Override
    void run1()
    {
        // Sequence loading is checked against demo and lite modes unless one of the XXAP style
        // checks or the customization check passes; in lite mode only TIFF formats are allowed.
        if (this.mode == LOADFILESEQ
        &&  !XXAP.isCViewStyle()
        &&  !XXAP.isICASStyle()
        &&  !XXAP.isWatchGuardStyle()
        && !XXAP.okCustomized("hidcam@nacinc.com")
            )
            if (XxapIpr.isDemoMode(true, 1))
                return;
            else
            if ((this.loadfmt      != TIFF1S
             &&  this.loadfmt      != TIFF)
            &&  XxapIpr.isLiteMode(true, 1))
                return;
        // URL loads are refused in demo or lite mode.
        if (this.parms.fileOrUrl == USEURL
        )
            if (XxapIpr.isDemoMode(true, 1))
                return;
            else
            if (XxapIpr.isLiteMode(true, 1))
                return;
        // A single-file load whose AOI has one of the 0x200000 or 0x400000 options set and spans
        // more than one buffer is refused in lite mode unless the format is TIFF.
        if (this.mode == LOADFILE
        && (((this.ipaoi1.aoioptions & (0x200000 | 0x400000)) != 0
             && this.ipaoi1.buffer != this.ipaoi1.bufend)
            )
        &&  this.loadfmt      != TIFF1S
        &&  this.loadfmt      != TIFF
            )
            if (XxapIpr.isLiteMode(true, 1))
                return;

        FileOutputStream fout   = null;
        InputStream in  = null;
        String path    = null;
        String fileName    = null; // may be the downloaded temp file
        String tmpfilename = null;
        Jpximage     imlut    = null;
        Jpximage     im1      = null; // local AOI or 2D part of imdim3 request
        Jpximage3    im3aoi   = null;
        Jpximage3    imagemgr = null;
        this.imageobj.getImageData();
        int    count      = 0;
        new ImageFormatParms();
        int    test;

        try {

        // A URL is first copied to a uniquely named temporary file, which is then treated like a
        // local file; the outer finally deletes it on every exit path.
        if (this.parms.fileOrUrl == USEURL)
        {
            path    = this.fi_urlname.getTheVar().get();
            if (path.length() == 0)
            {
                ErrLog.postNoUrl(this);
                return;
            }
            // Download the file from the URL to a local temporary file.
            try
            {
                tmpfilename = MoiFile.getUniqueTempFilename(XXAP.getTmpDir());
            }
            catch(IOException e)
            {
                ErrLog.post(this, e);
                return;
            }
            try
            {
                URLConnection urlc= new URL(path).openConnection();
                // URLConnection returns -1 here when the server gives no length; the value is only
                // passed on as the progress total.
                int length=urlc.getContentLength();
                in=urlc.getInputStream();             // read from the URL.

                byte buf[]= new byte [1024];
                int cnt=0;
                int s = 0;
                try
                {
                    fout = new FileOutputStream(tmpfilename); // open the file
                }
                catch(FileNotFoundException ex)
                {
                    ErrLog.postFileCreate(this, ex, tmpfilename);
                    return;
                }
                catch(IOException ex)
                {
                    ErrLog.postFile(this, ex, tmpfilename);
                    return;
                }

                int bytes_read;
                // InputStream.read returns -1 at end of stream, so the loop stops there and also
                // on a zero-byte read.
                while ((bytes_read= in.read(buf, 0, buf.length)) > 0)
                {
                    try
                    {
                        fout.write(buf, 0, bytes_read);
                    }
                    catch(FileNotFoundException ex)
                    {
                        ErrLog.postFileCreate(this, ex, tmpfilename);
                        return;
                    }
                    catch(IOException ex)
                    {
                        ErrLog.postFile(this, ex, tmpfilename);
                        return;
                    }
                    cnt+=bytes_read;

                    // The abort is checked on every eighth chunk: s is 0, 8, 16 before chunks 1,
                    // 9, 17, so roughly every 8 KB with the 1024-byte buffer.
                    if ((s++ & 7) == 0 && this.abort != null)
                        if (this.abort.abortfunc(cnt,length) != 0)
                        {
                            ErrLog.post(this, new JpxerrnoException(-4, path));
                            return;
                        }

                }

                // deduce format type after downloading to tmp file
                int savloade = this.loadfmt;
                // The format is deduced from the downloaded file; if it cannot be recognized, the
                // user's earlier selection is restored in loadfmt, the list and the inputs.
                this.loadPathInfo(tmpfilename, false);
                if (this.loadfmt == UNKNOWN)
                {
                    this.loadfmt=savloade;
                    this.loadfmtUpdateAndScroll(this.loadfmt);
                    this.getMuiInput();
                }

            } // file read
            catch(IOException e)
            {
                ErrLog.postFile(this, e, path);
                return;
            }
            finally
            {
                if (fout != null)
                try { fout.close(); } catch (IOException e) { }
                if (in != null)
                try { in.close(); } catch (IOException e) { }
            }
            // From here on, fileName points to the temporary copy, while path keeps the URL for
            // messages.
            fileName    = tmpfilename;
        }
        else
        {
            if (this.mode == LOADFILE)
            {
                path       = this.fi_pathname.getTheVar().get();
                fileName    = path;
            }
            else
            {
                // In sequence mode this is the pattern itself; the names of single files are taken
                // later with getName(i).
                path       = this.fi_pathnames.getTheVar().getName();
                fileName    = path;
            }
            if (fileName.length() == 0)
            {
                ErrLog.postNoFileName(this);
                return;
            }
        }

        // Posts the error to the log and also shows it in a message box.
        if (this.loadfmt == UNKNOWN)
        {
            ErrLog.postError(this,
                Frase.format(
                    new Frase(MuiFileInput.mesgFileUnknown),
                    new Frase(path)));
            new MuiMesgDialog(this.getFrame(),
                MuiDialog.xMesgErrorExcla,
                MuiDialog.eMesgErrorExcla,
                new Frase(StringX.format(MuiFileInput.mesgFileUnknown, path)));
            return;
        }

        // Gets the first LUT of the LUT object; it is destructed in finally.
        imlut=this.imagelutobj.getLut(0);
    
        // aoindex is the first buffer of the AOI, used as the base index when stamping buffers.
        int aoindex;
        if (this.mode == LOADFILE)
        {
            im1 = this.ipaoi1.build();
            aoindex=this.ipaoi1.buffer;
        }
        else
        {
            im3aoi = this.ipaois.build3();
            aoindex=this.ipaois.buffer;
        }

        // Check AOI region size

        if ((im1      != null && im1.wind.xdim() * im1.wind.ydim() == 0)
        ||  (im3aoi   != null && im3aoi.wind.xdim() * im3aoi.wind.ydim() == 0)
            )
        {
            // Only the X*Y area is checked here, so a zero width or height stops the load before
            // any I/O.
            ErrLog.postError(this, mesgAOISmall);
            return;
        }

        // This expects a format panel to have been installed by getMuiInput or setFormatPanel
        // before the load starts.
        ImageFormatParms formatIO_parms=this.formatPanel.getImageFormatParms();

        // Load flags: 1 = load per buffer, 2 = load whole sequence,
        // 8 = limit sequence to file's page count, 0x10 = warn if file too large,
        // 0x100/0x200/0x400 = time stamps from file header(s)
        test=0;
        // Flags combine as hex bits: TIFF 1025 is 0x401, one load per buffer with a header time
        // stamp per file; TIFF1S 266 is 0x10A, a whole sequence limited to the file's pages with
        // page-by-page header stamps; NETPGM1S 522 is 0x20A, with one header stamp for all pages;
        // XYBINARY1S 18 is 0x12, a sequence that warns when the file is too large. When loadData
        // is 116, XYASCII and XYASCII1S keep 0 and only get time stamps.
        switch (this.loadfmt)
        {
        case XYASCII1S:
            if (formatIO_parms.loadData != 116)
                test = 2;
            break;
        case BMP:
            test = 1;
            break;
        case FITS:
            test = 1025;
            break;
        case JPEGJFIF:
            test = 1025;
            break;
        case NETPGM:
            test = 1025;
            break;
        case TIFF:
            test = 1025;
            break;
        case BIGTIFF:
            test = 1025;
            break;
        case XYBINARY1S:
            test = 18;
            break;
        case XYASCII:
            if (formatIO_parms.loadData != 116)
                test = 1;
            break;
        case XYBINARY:
            test = 17;
            break;
        case FITS1S:
            test = 266;
            break;
        case NETPGM1S:
            test = 522;
            break;
        case TIFF1S:
            test = 266;
            break;
        case BIGTIFF1S:
            test = 266;
            break;
        case AVIDIB1S:
            // AVI loads its pages as a sequence only in sequence mode; in single-file mode it
            // loads like a single-image format.
            if (this.mode == LOADFILESEQ)
            {
                test = 522;
                break;
            }
            test = 1025;
            break;
        default: break;
        }
        if ((test & 2) != 0) // load the sequence from one file
        {
            String intname;
            // The whole sequence comes from the first name the pattern produces.
            intname= this.fi_pathnames.getTheVar().getName(0);
            path = intname;

            // This compares against the Z size of the window, not of the whole image. Example: a
            // 100-page file with loadsubfile 91 leaves 100 - 90 = 10 pages, so a 20-buffer request
            // is cut to 10.
            if ((test & 8) != 0
            &&  (this.loadinfo.imdim3.zdim()
                  - (formatIO_parms.loadsubfile - 1))
                  < im3aoi.wind.zdim()
                )
            // Limit Z/page dimension to the pages available in the file
            {
                // The window's Z end becomes its start plus the pages left in the file, and xwind
                // applies the trimmed window to im3aoi before loading.
                im3aoi.wind.sez = im3aoi.wind.nwz
                    + this.loadinfo.imdim3.zdim()
                      - (formatIO_parms.loadsubfile - 1);
                im3aoi.xwind(im3aoi.wind, 115);
            }

            int result = this.formatIO.loadseq(formatIO_parms,
                this.abort,
                im3aoi, imlut, intname);
            // A zero result with the 0x10 flag posts a too-large warning naming the file.
            if ((test & 0x10) != 0
            &&  result == 0)
                ErrLog.postWarning(this, Frase.format(this.mesgTooLarge, new Frase(path)));
            // Time stamps are read from each page header, starting at page loadsubfile-1, in
            // batches; this applies only to local files when setDate is 116 or 84.
            if ((test & 0x100) != 0
            &&  this.parms.fileOrUrl == USEFILE
            &&  formatIO_parms != null
            && (formatIO_parms.setDate == 116
                ||
                formatIO_parms.setDate == 84
               )
               )
            {
                setTSFrominfoNN(formatIO_parms,
                    this.imageobj,
                    aoindex,
                    im3aoi.wind.zdim(),
                    intname,
                    formatIO_parms.loadsubfile - 1,
                    this.formatIO,
                    formatIO_parms.setDate);
            }
            // Every buffer gets a copy of the same time stamp, read from the header of page 0.
            if ((test & 0x200) != 0
            &&  this.parms.fileOrUrl == USEFILE
            &&  formatIO_parms != null
            && (formatIO_parms.setDate == 116
                ||
                formatIO_parms.setDate == 84
               )
               )
            {
                setTSFrominfo(formatIO_parms,
                    this.imageobj, aoindex, im3aoi.wind.zdim(),
                    intname, 0,
                    this.formatIO, formatIO_parms.setDate);
            }
            // With setDate 102, the stamps come from the file's modification time, spaced by
            // loadfps.
            if (this.parms.fileOrUrl == USEFILE
            &&  formatIO_parms != null
            &&  formatIO_parms.setDate == 102
               )
            {
                setTSFromFileDate(this.imageobj, aoindex,
                    im3aoi.wind.zdim(), intname,
                    this.loadfps,
                    this.formatIO);
            }
        }
        else if (this.loadfmt == XYASCII1S)
        {
            // time stamps only, one per line of the ASCII file
            if (formatIO_parms.loadData == 116)
            {
                setTSFromAsciiFile(formatIO_parms, this.imageobj,
                    im3aoi.wind.nwz, im3aoi.wind.zdim(), fileName,
                    this.formatIO);
                formatIO_parms.setDate = 0;
            }
        }
        else // one file per buffer
        {
            // One pass in single-file mode; otherwise one file per buffer in the window, for
            // example 20 files for a 20-deep AOI.
            count       = this.mode == LOADFILE?1:
                           im3aoi.wind.zdim();
            for (int i = 0; i < count; i += 1)
            {
                if (this.mode == LOADFILESEQ)
                {
                    fileName= this.fi_pathnames.getTheVar()
                                        .getName(i);
                    path = fileName;

                    // An empty name means the pattern ran out before the buffers did; the
                    // remaining buffers are not loaded, and a warning is posted.
                    if (fileName.length() == 0)
                    {
                        ErrLog.postWarningECS(0, this, this.mesgSeqShort);
                        break;
                    }
                    if (im1 == null)
                        im1 = new Jpximage();
                    // Points im1 at slice i of the 3-D AOI, so each file loads into its own
                    // buffer; one Jpximage object is reused across the passes.
                    im1.pximage_def2from3(im3aoi,
                        0,
                        2,
                        i,
                        0
                        );

                    // Progress is reported as i+1 with the negative count as total.
                    if (this.abort != null)
                        this.abort.abortfunc(i + 1, -count);
                }
                if ((test & 1) != 0)
                {
                    int result = this.formatIO.load(
                        formatIO_parms,
                        this.abort,
                        im1, imlut, fileName);
                    if ((test & 0x10) != 0
                    &&  result == 0)
                        ErrLog.postWarning(this, Frase.format(this.mesgTooLarge, new Frase(path)));
                    // Header time stamps for each file, for local files when setDate is 116 or 84.
                    if ((test & 0x400) != 0
                    &&  this.parms.fileOrUrl == USEFILE
                    &&  formatIO_parms != null
                    && (formatIO_parms.setDate == 116
                        ||
                        formatIO_parms.setDate == 84
                       )
                    )
                    {
                        if (i == 0)
                            setTSFrominfo(formatIO_parms,
                                this.imageobj, aoindex+i, 1,
                                this.loadinfo,
                                this.formatIO, formatIO_parms.setDate);
                        else
                        {
                            // each file may have its own date
                            Jpximfileinfo finfo=new Jpximfileinfo();
                            // Reads header info of subfile 0 of this file.
                            Jpxipl.pxio8_fileinfo(fileName,finfo,0,0);
                            setTSFrominfo(formatIO_parms,
                                this.imageobj, aoindex+i, 1,
                                finfo,
                                this.formatIO, formatIO_parms.setDate);
                        }
                    }
                }
                else
                {
                    if (this.loadfmt == XYASCII)
                    {
                        // An ASCII file with loadData 116 supplies only its time stamp, which is
                        // read from its first line; setDate is cleared so the file-date step below
                        // does not replace it.
                        if (formatIO_parms.loadData == 116)
                        {
                            setTSFromAsciiFile(formatIO_parms,
                                this.imageobj, aoindex+i, 1,
                                fileName, this.formatIO);
                            formatIO_parms.setDate = 0;
                        }
                    }
                }
                // Uses the modification time of each file, without spacing, one buffer per pass.
                if (this.parms.fileOrUrl == USEFILE
                &&  formatIO_parms != null
                && formatIO_parms.setDate == 102)
                {
                    setTSFromFileDate(this.imageobj, aoindex+i,
                        1,
                        fileName);
                }
            } // for i < count
        }

        // Advances the pattern by the number of buffers in the window, after any trimming to the
        // file's pages.
        if ((this.mode == LOADFILESEQ)
        &&  this.parms.incafter != 0)
            this.fi_pathnames.incUsed(im3aoi.wind.zdim());
    }
    catch (JpxerrnoException jpxexception)
    {
        // Error code -10 on X/Y binary formats means the file held too little data, so it gets the
        // too-small message; every other error is posted as a file error.
        if  (jpxexception.errcode == -10
        &&  (this.loadfmt == XYBINARY1S
         ||  this.loadfmt == XYBINARY))
            ErrLog.postError(this, Frase.format(this.mesgTooSmall, new Frase(path)));
        else
            ErrLog.postFile(this, jpxexception, path);
        return;
    }
    finally
    {
        // Releases every native image built during the load, whether it succeeded or failed.
        if(imlut != null)
        {
            imlut.destruct();
            imlut= null;
        }
        if(im1   != null)
        {
            im1  .destruct();
            im1  = null;
        }

        if(im3aoi != null)
        {
            im3aoi .destruct();
            im3aoi = null;
        }

        if(imagemgr != null)
        {
            imagemgr.destruct();
            imagemgr = null;
        }

        // Removes the downloaded copy of a URL; in file mode tmpfilename stays null.
        if (tmpfilename != null)
            new File(tmpfilename).delete();
    }

    }

    // Static methods

    // Set the date(s) associated with buffer(s) from the lines
    //  of an ASCII file, one line per buffer.
    protected static void setTSFromAsciiFile
      (ImageFormatParms iofilemem,
       ImageObj imageobj,
       int    ibuffer,
       int    zdim,
       String path,
       ImageFormatIO formatIO)
      throws JpxerrnoException
    {
        // Reads zdim lines, one per buffer from ibuffer on; a missing line or an unparseable stamp
        // throws -10, a missing file -13, any other read error -7.
        FileReader       fin   = null;
        BufferedReader   br    = null;
        Jpximfileinfo finfo= new Jpximfileinfo();

        try
        {
            String line;

            fin   = new FileReader(path);
            br  = new BufferedReader(fin);

            for (int i = 0; i < zdim; i++)
            {
                line=br.readLine();
                if (line == null)
                    throw new JpxerrnoException(-10, "");
                // The line is placed in the info's asc_datetime so the format's own parser reads
                // it; format 0 is passed as the date format.
                finfo.asc_datetime=line;
                long[] ts=formatIO.parseTimeStamp(iofilemem,finfo,0);
                if (ts == null)
                    throw new JpxerrnoException(-10, "");
                imageobj.setTimeStamp(ibuffer+i, ts);
            }
        }
        catch (FileNotFoundException e)
            { throw new JpxerrnoException(-13, ""); }
        catch (IOException e)
            { throw new JpxerrnoException(-7, ""); }
        finally
        {
            try {
            // Only the FileReader is closed; the BufferedReader wraps it and holds no other
            // resource.
            if (fin!= null)
                fin.close();
            } catch (IOException e) { }
        }
    }
    // Set date(s) associated with buffer(s) from a possibly formatted date/time
    protected static void setTSFrominfo(ImageFormatParms iofilemem,
        ImageObj imageobj,
        int    ibuffer,
        int    zdim,
        Jpximfileinfo finfo1,
        ImageFormatIO formatIO,
        int format)
    {
        // One parse and one array for all zdim buffers, even when the parse returns null.
        long[] dt=formatIO.parseTimeStamp(iofilemem,finfo1,format);

        for (int i = 0; i < zdim; i++)
            imageobj.setTimeStamp(ibuffer+i, dt); // share dt
    }
    // Set date(s) associated with buffer(s) from a possibly formatted date/time
    //  and an implied sequence of such dates (varying by page number viewed as a time step)
    protected static void setTSFrominfo(ImageFormatParms iofilemem,
        ImageObj imageobj,
        int    ibuffer,
        int    zdim,
        Jpximfileinfo finfo1,
        double  totalfps,
        ImageFormatIO formatIO,
        int format)
    {
        // A null parse leaves all buffers unchanged. With totalfps 30 and ibuffer 0, buffer 3 gets
        // the parsed time plus 3/30 = 0.1; the offset uses the absolute buffer index, not i.
        long[] dt=formatIO.parseTimeStamp(iofilemem,finfo1,format);
        if (dt != null)
        for (int i = 0; i < zdim; i++)
        {
            long[] dti=dt.clone(); // each buffer gets its own copy
            if (totalfps != 0)
            {
                dti=formatIO.bigTimeStamp(formatIO.bigTimeStamp(dti)
                    .add(new BigDecimal((double)(ibuffer+i)/totalfps)));
            }
            imageobj.setTimeStamp(ibuffer+i, dti);
        }
    }
    // Set date(s) associated with buffer(s) from a possibly formatted date/time
    //  from the file header.
    protected static void setTSFrominfo(ImageFormatParms iofilemem,
        ImageObj imageobj,
        int    ibuffer,
        int    zdim,
        String pathname1,
        int fileIndex,
        ImageFormatIO formatIO,
        int format)
        throws JpxerrnoException
    {
        // A rate of 0.0 disables the offset, so each buffer gets its own copy of the same header
        // stamp.
        setTSFrominfo(iofilemem,
            imageobj,
            ibuffer,
            zdim,
            pathname1,
            fileIndex,
            0.0D,
            formatIO,
            format);
    }
    // Set date(s) associated with buffer(s) from a possibly formatted date/time
    //  and an implied sequence of such dates (varying by page number viewed as a time step)
    //  from the file header.
    protected static void setTSFrominfo(ImageFormatParms iofilemem,
        ImageObj imageobj,
        int    ibuffer,
        int    zdim,
        String pathname1,
        int fileIndex,
        double  totalfps,
        ImageFormatIO formatIO,
        int format)
        throws JpxerrnoException
    {
        Jpximfileinfo finfo = new Jpximfileinfo();

        // Reads the header of subfile fileIndex before parsing.
        Jpxipl.pxio8_fileinfo(pathname1, finfo, fileIndex,
            0);

        setTSFrominfo(iofilemem,
            imageobj,
            ibuffer,
            zdim,
            finfo,
            totalfps,
            formatIO,
            format);
    }

    // Set date(s) associated with buffer(s) from the headers of
    //  consecutive pages of a file, reading the page infos in batches.
    protected static void setTSFrominfoNN(ImageFormatParms iofilemem,
        ImageObj imageobj,
        int    ibuffer,
        int    zdim,
        String pathname1,
        int fileIndex,
        ImageFormatIO formatIO,
        int format)
        throws JpxerrnoException
    {
        // Reads at most 1000 page headers at a time, so the array is never larger than zdim or
        // 1000.
        final int nfiles=1000; // maximum batch size
        Jpximfileinfo[] finfos = new Jpximfileinfo[Math.min(nfiles, zdim)];

        for (int i = 0; i < finfos.length; i++)
            finfos[i] = new Jpximfileinfo();

        // With zdim 2500, the batches are 1000, 1000 and 500 pages starting at pages fileIndex,
        // fileIndex+1000 and fileIndex+2000.
        for (int i = 0; i < zdim; i += Math.min(finfos.length, zdim - i))
        {
            int nread = Jpxipl.pxio8_fileinfoN(pathname1, finfos,
                Math.min(finfos.length, zdim - i),
                fileIndex + i, 0);

            // Only the nread infos actually returned are used; pages whose stamp cannot be parsed
            // leave their buffer's stamp as it was.
            for (int j = 0; j < nread; j++)
            {
                long[] dt=formatIO.parseTimeStamp(iofilemem,finfos[j],format);
                if (dt!= null)
                    imageobj.setTimeStamp(ibuffer + i + j, dt);
            }
        }
    }
    // Set date(s) associated with buffer(s) from the file's last modified time,
    //  optionally with an implied sequence of such dates
    //  (varying by page number viewed as a time step).

    protected static void setTSFromFileDate(ImageObj imageobj,
        int    ibuffer,
        int    zdim,
        String pathname1)
    {
        // No rate and no format I/O, so every buffer gets the same unspaced file time.
        setTSFromFileDate(imageobj, ibuffer, zdim, pathname1, 0.0, null);
    }
    protected static void setTSFromFileDate(ImageObj imageobj,
        int    ibuffer,
        int    zdim,
        String pathname1,
        double totalfps,
        ImageFormatIO formatIO)
    {
        // A non-positive count returns before the file is touched.
        if (zdim <= 0)
            return;
        // A zero result skips every buffer, so no buffer gets a stamp of zero.
        long lastModified = new MoiFile(pathname1).lastModified();
        if (lastModified != 0L)
        for (int i = 0; i < zdim; i++)
        {
            // Each buffer gets a new array, with the second element zero.
            long[] dt = {lastModified, 0L};
            if (formatIO != null && totalfps != 0.0)
            {
                // Spacing needs both a format I/O for the conversions and a nonzero rate; the
                // offset is (ibuffer+i)/totalfps, as in setTSFrominfo.
                dt=formatIO.bigTimeStamp(formatIO.bigTimeStamp(dt)
                    .add(new BigDecimal((ibuffer+i)/totalfps)));
            }
            imageobj.setTimeStamp(ibuffer+i, dt);
        }
    }

}
