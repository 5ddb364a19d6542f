/*
 * Builds and runs the dialog for loading one image, a wildcard set of images, or an image sequence
 * from a file or URL, then creates the matching image object and makes it public. The constructor
 * creates the option controls, the format list and the file and URL inputs, lays them out, shows
 * the window, and may open a file browser at once. Each user edit arrives in muiAction. It reads
 * the controls into parms, probes the chosen path with loadPathInfo to set loadfmt and loadinfo,
 * then calls setStateConstraints, setMuiDisable and setMuiInput in that order, so forced values
 * are settled before controls are enabled and refreshed. run1 does the load: it checks license
 * modes, resolves the path (downloading a URL into a temp file), picks an image object class from
 * loadfmt, mode and parms.loadSeqMode, and records input history.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

// ~~~ Load New Image Dialog.  Handles single Image loading, and image sequence loading.
//     This dialog determines which format of image is to be loaded.  It determines whether
//     the loading is from a file or a URL.  It also determines various information the user
//     has to provide for the sequence construction.
//
//     This dialog handles the case of multiple selected files as well.  The first file is used
//     for 'info' purposes, but all the files are used for 'do it' purposes.
//
class ImageLoadNewDialog extends ImageFileDialog implements MuiInputee, Runnable, ImageObserver {
    /**
     * Palette handling choice copied into parms.loadNewPalette by getMuiInput; setMuiDisable
     * enables it only when the probed file reports a palette and the format is neither UNKNOWN nor
     * MULTIMEDIA.
     */
    protected MuiDoxInput       dox_pal;                // Pixels: Index + Palette?
    /**
     * Sequence load mode chooser; it is placed in the options panel only in LOADFILESEQ mode, and
     * setMuiDisable enables each of its three modes per format.
     */
    protected MuiDoxInput       dox_seqmode;            // Load Sequence Mode
    /**
     * Filled by setImageName with the last path segment of the chosen file or URL; the user may
     * edit it before run1 reads it.
     */
    protected MuiTextInput      txt_name;               // Image name
    protected MuiTextInput      txt_desc;               // Image Description
    /**
     * Source selector whose value is USEFILE, USEURL or, in LOADFILE mode only, 70 for the
     * wildcard file list; flp_fileurl shows the input matching the value.
     */
    protected MuiDoxInput       dox_fileurl;            // File or URL?
    /**
     * Date stamp choice with item values 102 (file's date and time), 116 (image's tag) and 48
     * (don't set), stored in parms.setDate.
     */
    protected MuiDoxInput       dox_setDate;            // Set Date Timestamp?
    /**
     * Drives parms.promptSave, which becomes the boolean save-prompt argument of FileImageObj;
     * setStateConstraints may override the user's choice.
     */
    protected MuiOnInput        on_promptSave;          // Prompt for Save on exit

    /**
     * Same object as the superclass parms, downcast once in the constructor so the load-specific
     * fields can be used without casts.
     */
    protected ImageLoadNewParms parms;

    /**
     * Switches between the file, wildcard and URL inputs, keyed by the same values that
     * parms.fileOrUrl holds.
     */
    protected MuiFlip           flp_fileurl;            // File or URL choiceinput
    /**
     * Reported by run1 when an OutOfMemoryError occurs while parms.loadSeqMode is
     * LOADMODE_PRELOAD.
     */
    protected Frase             mesgMemError;           // Preload memory error

    /**
     * Extension filter for the single-file input; only the LOADFILE branch of the constructor
     * fills it.
     */
    protected String            fileTypeList = "";
    /**
     * Extension filter passed to the multi-file inputs; only the sequence branch of the
     * constructor fills it.
     */
    protected String            fileTypeListN = "";


    // === Constructor ===

    public ImageLoadNewDialog(MuiFrame parent, ImageLoadNewParms pparms, int pmode) {
        // The title depends on mode. When the caller passes null parms,
        // ImageLoadNewParms.getKeeperCopy() supplies them. setMuiInput and getMuiInput store parms
        // back through setKeeper, so the next dialog opens with these settings.
        super(
            parent,
            null,
            null,
            null,
            pmode,
            ((pmode == LOADFILESEQ) ? "Load New Image Sequence" : "Load New Image"),
            ((pparms != null) ? pparms : ImageLoadNewParms.getKeeperCopy())
        );
        
        // Message wrapper bound to this class; it is passed to every control below so their labels
        // and tips use it.
        MoiFrases frases = new MoiFrases(getClass());
        mesgMemError = frases.ferror(
            "The image sequence could not be preloaded.\n"
            +"There is insufficient application program memory to contain the image sequence.\n"
            +"Use the Load on Demand option to allow 'loading' the sequence with minimal usage of memory."
        );
        // super.parms is the object handed to the superclass above, so this cast holds whichever
        // way parms was obtained.
        parms = ((ImageLoadNewParms) super.parms);

        // Force parms if load sequence
        if (pmode == LOADFILESEQ) parms.fileOrUrl = USEFILE;
        // The File/URL selector is laid out only when the compiled version is at least 20, mode is
        // LOADFILE and browseless entry is allowed. Each forcing test here covers one way the
        // selector can be missing, so fileOrUrl is never left on a source the user cannot switch
        // away from.
        if (XXAP.getCompiledVersion() < 20) {
            parms.fileOrUrl = USEFILE;
        }
        // Without browseless entry the constructor ends by opening the file browser, which serves
        // only the file inputs.
        if (!MuiStyle.allowFileBrowselessEntry()) {
            parms.fileOrUrl = USEFILE;
        }

        // Create controls
        dox_pal = new MuiDoxInput(
            this,
            new RefIntVar(parms.loadNewPalette),
            -1,
            false,
            16400
        );
        // Each item pairs a label and tip with the value stored in parms.loadNewPalette; the
        // RefIntVar above seeds the selection from parms.
        dox_pal.addHead(frases, "Pixels are Index + Palette?", "", "", 0, true);
        dox_pal.addItem(frases, "Load Pixels+Palette", "Palette? Load Pixels+Palette", 0, true);
        dox_pal.addItem(frases, "Load Pixels as Grey Level", "Palette? Load Pixels as Grey Level", 103, true);
        dox_pal.addItem(frases, "Load Pixels as True Color", "Palette? Load Pixels as True Color", 99, true);
        // Seeded from parms.fileOrUrl after the forcing above, so a forced USEFILE is what the
        // selector first shows.
        dox_fileurl = new MuiDoxInput(
            this,
            new RefIntVar(parms.fileOrUrl),
            -1,
            true,
            0
        );
        dox_fileurl.addItem(frases, "File", USEFILE, true);
        dox_fileurl.addItem(frases, "URL", USEURL, true);
        // The wildcard 'Files' choice, value 70, exists only in single-image mode; muiAction and
        // run1 load every file it matches as a separate image.
        if (pmode == LOADFILE) {
            dox_fileurl.addItem(frases, "Files", "Files, Wild Card", 70, true);
        }

        // loadfmt is inherited state set by the path probe. The list only reports the format:
        // setMuiDisable activates just the entry equal to loadfmt.
        dox_loadfmt = new MuiDoxInput(
            this,
            new RefIntVar(loadfmt),
            -1,
            true,
            131072
        );
        // Single-image formats; here AVIDIB1S is shown as plain AVI, while the sequence list
        // labels the same value as a one-file sequence.
        if (pmode == LOADFILE) {
            dox_loadfmt.addItem(frases, "AVI", AVIDIB1S, false);
            dox_loadfmt.addItem(frases, "BigTIFF", BIGTIFF, false);
            dox_loadfmt.addItem(frases, "BMP", BMP, false);
            dox_loadfmt.addItem(frases, "FITS", FITS, false);
            dox_loadfmt.addItem(frases, "JPEG/JFIF", JPEGJFIF, false);
            // ICO is listed only when XXAP.okObscureRD() allows it; setMuiDisable still sets its
            // active state in LOADFILE mode either way.
            if (XXAP.okObscureRD()) dox_loadfmt.addItem(frases, "ICO", ICO, false);
            dox_loadfmt.addItem(frases, "Multimedia", MULTIMEDIA, false);
            dox_loadfmt.addItem(frases, "Portable Map", NETPGM, false);
            dox_loadfmt.addItem(frases, "TIFF", TIFF, false);
            // Used as the filter for fi_pathname in this mode.
            fileTypeList = ".avi,.btf,.bmp,.fts,.jpg,.gif,.pbm,.pgm,.ppm,.png,.tif";
        } else {
            // Entries named 'One ... w. Sequence' read a whole sequence from one file and
            // fileIndicesUsed trims them to one index; VIF2S uses two. The 'Sequence of' entries
            // read one file per image.
            dox_loadfmt.addItem(frases, "One AVI w. Sequence", AVIDIB1S, false);
            dox_loadfmt.addItem(frases, "One BigTIFF w. Sequence", BIGTIFF1S, false);
            dox_loadfmt.addItem(frases, "One FITS w. Sequence", FITS1S, false);
            dox_loadfmt.addItem(frases, "One Portable Map w. Sequence", NETPGM1S, false);
            dox_loadfmt.addItem(frases, "One TIFF w. Sequence", TIFF1S, false);
            dox_loadfmt.addItem(frases, "One VIF w. Sequence", VIF1S, false);
            dox_loadfmt.addItem(frases, "Two VIF Slices w. Sequence", VIF2S, false);
            dox_loadfmt.addItem(frases, "Sequence of BigTIFF's", BIGTIFF, false);
            dox_loadfmt.addItem(frases, "Sequence of BMP's", BMP, false);
            dox_loadfmt.addItem(frases, "Sequence of FITS's", FITS, false);
            dox_loadfmt.addItem(frases, "Sequence of JPEG/JFIF's", JPEGJFIF, false);
            dox_loadfmt.addItem(frases, "Sequence of Multimedia's", MULTIMEDIA, false);
            dox_loadfmt.addItem(frases, "Sequence of Portable Map's", NETPGM, false);
            dox_loadfmt.addItem(frases, "Sequence of TIFF's", TIFF, false);
            fileTypeListN = ".avi,.bmp,.btf,.fts,.gif,.jpg,.pbm,.pgm,.ppm,.png,.tif,.vif";
        }
        // UNKNOWN is listed in both modes so a failed probe still has an entry to show, and
        // setMuiDisable disables most options for it.
        dox_loadfmt.addItem(frases, "Unknown", UNKNOWN, false);
        // Tips are attached by format value, so each tip shows in whichever mode lists that value,
        // worded for the sequence case.
        dox_loadfmt.setTip(
            frases,
            "Load sequence of images from a single TIFF file.",
            TIFF1S
        );
        dox_loadfmt.setTip(
            frases,
            "Load sequence of images from a single BigTIFF file.",
            BIGTIFF1S
        );
        dox_loadfmt.setTip(
            frases,
            "Load sequence of images from a single AVI file.",
            AVIDIB1S
        );
        dox_loadfmt.setTip(
            frases,
            "Load sequence of images from a single Portable Bit Map, Portable Gray Map, or Portable Pixel Map file.",
            NETPGM
        );
        dox_loadfmt.setTip(
            frases,
            "Load sequence of images from a single FITS file.",
            FITS1S
        );
        dox_loadfmt.setTip(
            frases,
            "Load sequence of images from a sequence of TIFF files, one file per image.",
            TIFF
        );
        dox_loadfmt.setTip(
            frases,
            "Load sequence of images from a sequence of BigTIFF files, one file per image.",
            BIGTIFF
        );
        dox_loadfmt.setTip(
            frases,
            "Load sequence of images from a sequence of JPEG/JFIF files, one file per image.",
            JPEGJFIF
        );
        dox_loadfmt.setTip(
            frases,
            "Load sequence of images from a sequence of BMP files, one file per image.",
            BMP
        );
        dox_loadfmt.setTip(
            frases,
            "Load sequence of images from a sequence of FITS files, one file per image.",
            FITS
        );
        dox_loadfmt.setTip(
            frases,
            "Load sequence of images from a sequence of Portable Bit Map, Portable Gray Map, or Portable Pixel Map files, one file per image.",
            NETPGM
        );
        dox_loadfmt.setTip(
            frases,
            "Load sequence of images from a sequence of Multimedia files, one file per image.  Multimedia files are those supported by the host operating system and host Java system,"
            +"typically GIF, PNG, and some variants of JPEG.",
            MULTIMEDIA
        );
        dox_loadfmt.setTip(
            frases,
            "Load sequence of images from a single Video to Disk file, also called a Video Frame File."
            +"  In addition to the .vif file, the auxiliary .fmt and .ini files must be present.",
            VIF1S
        );
        dox_loadfmt.setTip(
            frases,
            "Load sequence of images from a pair of Video to Disk files, one file per capture board,"
            +" each file containing half of every image in the sequence.  In addition to the .vif files,"
            +" the auxiliary .fmt and .ini files must be present.",
            VIF2S
        );

        // Seeded from parms.loadSeqMode; setStateConstraints may change that value when the format
        // changes.
        dox_seqmode = new MuiDoxInput(
            this,
            new RefIntVar(parms.loadSeqMode),
            -1,
            false,
            0
        );
        // Three load modes. setStateConstraints and setMuiDisable restrict which of them each
        // sequence format can use.
        dox_seqmode.addItem(frases, "Load on Demand - View Only", "Load as Required, Read Only (minimal memory)", ImageLoadNewParms.LOADMODE_DEMANDRO, true);
        dox_seqmode.addItem(frases, "Load on Demand - View & Modify", "Load as Required, Read/Write (minimal memory)", ImageLoadNewParms.LOADMODE_DEMANDRW, true);
        dox_seqmode.addItem(frases, "Preload into Memory", "PreLoad (max speed, after loading)", ImageLoadNewParms.LOADMODE_PRELOAD, true);

        // Seeded from parms.setDate; setMuiDisable later copies the chooser's value back after
        // enabling items per format.
        dox_setDate = new MuiDoxInput(
            this,
            new RefIntVar(parms.setDate),
            -1,
            true,
            16384
        );
        dox_setDate.addHead(frases, "Date&Time Stamp:", null, "Date&Time Stamp: ", 0, true);
        // Item values 102, 116 and 48 are the ones run1, run_loadfile and setMuiDisable compare
        // parms.setDate against.
        dox_setDate.addItem(frases, "Set from File's Date&Time", 102, true);
        dox_setDate.addItem(frases, "Set from Image's Tag", 116, true);
        dox_setDate.addItem(frases, "Don't Set", 48, true);

        // Starts empty; setImageName fills it whenever a file or URL is chosen, and run1 adds it
        // to history after a successful load.
        txt_name = new MuiTextInput(
            this,
            frases,
            "Image Name",
            new RefStringVar(""),
            MuiStyle.strWidth,
            true,
            524288
        );
        // The description is passed unchanged to every image object run1 creates, including each
        // file of a wildcard load.
        txt_desc = new MuiTextInput(
            this,
            frases,
            "Description",
            new RefStringVar(""),
            MuiStyle.strWidth,
            true,
            524288
        );

        // Seeded from parms.promptSave, which setStateConstraints forces for sequences and for
        // formats without auto-save.
        on_promptSave = new MuiOnInput(
            this,
            new RefIntVar(parms.promptSave),
            -1,
            1,
            frases,
            "Exit 'Save' Prompt, if Modified",
            true,
            true,
            0
        );

        // Buttons
        if (MuiStyle.allowFileBrowselessEntry()) {
            // The button set depends on whether typed entry is allowed. Either way button 9 starts
            // disabled, and muiAction enables it once a non-empty path or URL is chosen.
            btn_std = new MuiStdBtn(this, 11);
        } else {
            btn_std = new MuiStdBtn(this, 10);
        }
        btn_std.setEnabled(9, false);

        // File/URL Input
        if (pmode == LOADFILE) {
            // Single-file input. Without browseless entry it gets no label and an extra flag, and
            // the constructor's last step opens its browser directly.
            fi_pathname = new MuiFileInput(
                this,
                this,
                new RefStringVar(""),
                frases,
                MuiStyle.allowFileBrowselessEntry() ? "Image File" : "",
                "Image File",
                frases,
                "Image File Load",
                MuiStyle.allowFileBrowselessEntry(),
                MuiStyle.strWidth,
                0,
                0,
                (MuiStyle.allowFileBrowselessEntry() ? 0 : 65536),
                fileTypeList,
                MuiSystem.theDefaultDirectory
            );
            // Created in both modes, so flp_fileurl and muiAction can always reference fi_urlname.
            fi_urlname = new MuiUrlInput(
                this,
                getFrame(),
                new RefStringVar(""),
                frases,
                "Image URL",
                null,
                MuiStyle.strWidth,
                true,
                0,
                720904,
                20
            );
            // Wildcard input, built only in LOADFILE mode; run1 expands it with buildFileList and
            // loads each match separately.
            fi_pathnamew = new MuiFilesInput(
                this,
                this,
                new MoiFiles("", '?', 0, 9),
                frases,
                MuiStyle.allowFileBrowselessEntry() ? "Image Files" : "",
                "File Names Wild",
                frases,
                "Image File Load",
                MuiStyle.allowFileBrowselessEntry(),
                0,
                0,
                0x4000000 | (MuiStyle.allowFileBrowselessEntry() ? 0 : 65536),
                fileTypeListN,
                MuiSystem.theDefaultDirectory
            );
        } else {
            // Pattern input for sequences; its MoiFiles holds the name pattern and index range
            // that muiAction trims with fileIndicesUsed.
            fi_pathnames = new MuiFilesInput(
                this,
                this,
                new MoiFiles("", '?', 0, 9),
                frases,
                MuiStyle.allowFileBrowselessEntry() ? "File Name Pattern" : "",
                "File Name Pattern",
                frases,
                "Image File Load Sequence",
                MuiStyle.allowFileBrowselessEntry(),
                0,
                0,
                (MuiStyle.allowFileBrowselessEntry() ? 0 : 3211264),
                fileTypeListN,
                MuiSystem.theDefaultDirectory
            );
            fi_urlname = new MuiUrlInput(
                this,
                getFrame(),
                new RefStringVar(""),
                frases,
                "Image URL",
                null,
                MuiStyle.strWidth,
                true,
                0,
                720904,
                20
            );
        }
        // Each mode builds only one of fi_pathname and fi_pathnames, so the USEFILE page takes
        // whichever exists; the wildcard page is added only when fi_pathnamew exists.
        flp_fileurl = new MuiFlip();
        if (fi_pathname != null) {
            flp_fileurl.addFlip(USEFILE, fi_pathname);
        } else {
            flp_fileurl.addFlip(USEFILE, fi_pathnames);
        }
        if (fi_pathnamew != null) {
            flp_fileurl.addFlip(70, fi_pathnamew);
        }
        flp_fileurl.addFlip(USEURL, fi_urlname);

        // Applies enable states and picks the flip page for parms.fileOrUrl before layout and
        // before any file has been probed, so the first shown window is consistent.
        setMuiDisable();

        // Panel: options
        MuiBoxN top = new MuiBoxN(frases, "Options", new GridBagLayout());
        // dox_pal and dox_setDate go in columns 0 and 1; the name and description later span both
        // columns.
        AwtX.gridBagAdd(
            top,
            0, -1,
            1, 3,
            GridBagConstraints.WEST,
            dox_pal,
            MuiStyle.getScaledVerticalInsets(50)
        );
        AwtX.gridBagAdd(
            top,
            1, -1,
            1, 3,
            GridBagConstraints.WEST,
            dox_setDate,
            MuiStyle.getScaledVerticalInsets(50)
        );
        // Only sequence dialogs show the load mode chooser; for single images parms.loadSeqMode is
        // never edited here.
        if (pmode == LOADFILESEQ) {
                AwtX.gridBagAdd(
                top,
                0, -1,
                1, 3,
                GridBagConstraints.WEST,
                dox_seqmode,
                MuiStyle.getScaledVerticalInsets()
            );
        }
        AwtX.gridBagAdd(
            top,
            0, -1,
            1, 1,
            GridBagConstraints.WEST,
            on_promptSave,
            MuiStyle.getScaledVerticalInsets(50)
        );
        AwtX.gridBagAdd(
            top,
            0, -1,
            2, 1,
            GridBagConstraints.EAST,
            txt_name,
            MuiStyle.getScaledVerticalInsets()
        );
        AwtX.gridBagAdd(
            top,
            0, -1,
            2, 1,
            GridBagConstraints.EAST,
            txt_desc
        );

        // Assemble
        super.swingSetLayout(new BorderLayout());
        // The source selector sits beside the input only when all three conditions hold, the same
        // cases the constructor left fileOrUrl unforced; otherwise the panel holds just the flip.
        if (XXAP.getCompiledVersion() >= 20 && pmode == LOADFILE && MuiStyle.allowFileBrowselessEntry()) {
            super.swingAdd(
                "North",
                new MuiBox1(
                    frases,
                    "File",
                    new MuiBorderPanel(
                        null,
                        flp_fileurl,
                        new Label(" "),
                        dox_fileurl,
                        null
                    )
                )
            );
        } else {
            super.swingAdd(
                "North",
                new MuiBox1(
                    frases,
                    "File",
                    flp_fileurl
                )
            );
        }
        super.swingAdd(
            "West",
            new MuiBox1(
                frases,
                "Format",
                dox_loadfmt
            )
        );
        super.swingAdd("Center", top);
        // abort is inherited; when present its component sits beside the buttons, and run1 polls
        // it during URL downloads.
        super.swingAdd(
            "South",
            new MuiFlowPanel(
                btn_std,
                abort == null ? null : abort.getComponent()
            )
        );

        // Prepare
        super.pack();
        // The window is placed and shown before any browsing, so the browser opens over a visible
        // dialog.
        super.setDefaultLocation();
        super.setVisible(true);
        // Without typed entry the browser opens right away; muiAction disposes the dialog when the
        // input then reports an empty name.
        if (!MuiStyle.allowFileBrowselessEntry()) {
            if (fi_pathname != null) {
                fi_pathname.doBrowse();
            } else if (fi_pathnames != null) {
                fi_pathnames.doBrowse();
            }
        }
    }

    // ~~ Load from a URL or file path given as a string
    public ImageLoadNewDialog(MuiFrame parent, ImageLoadNewParms parms, String url) {
        // Builds the full single-image dialog first, including showing it and possibly opening a
        // browser when typed entry is not allowed, before the string is applied.
        this(parent, parms, LOADFILE);
        try {
            // Only a parse failure routes the string to the file input. For example, a Windows
            // path like C:\img.tif parses with an unknown protocol, throws MalformedURLException
            // and goes to the file input; a file: URL takes the URL path.
            new URL(url);  // Just for validation
            this.parms.fileOrUrl = USEURL;
            fi_urlname.setVar(new RefStringVar(url));
            // Calling muiAction directly runs the same probing and state updates as a user edit,
            // so loadfmt and the image name are set before run1.
            muiAction(fi_urlname, null, null);
        } catch (MalformedURLException e) {
            this.parms.fileOrUrl = USEFILE;
            // fi_pathname exists because this constructor always uses LOADFILE mode.
            fi_pathname.setVar(new RefStringVar(url));
            muiAction(fi_pathname, null, null);
        }
        // Loads immediately and then disposes the dialog; run1 reports most failures through
        // ErrLog rather than throwing them here.
        run1();
        super.dispose();
    }
    

    // === Get File Parameters ===

    void loadPathInfo(String pathname, boolean printMesg) {
        // loadfmt and loadinfo, as the superclass call leaves them, are adjusted by the steps
        // below.
        super.loadPathInfo(pathname, printMesg);

        // For unknown format, try VIF
        if (pathname.length() > 0 && loadfmt == UNKNOWN) {
            // Only the sequence input exists in LOADFILESEQ mode, so the VIF retry applies to
            // sequences only; a failed VIF probe is ignored and loadfmt stays UNKNOWN.
            if (fi_pathnames != null) {
                try {
                    Jpximfileinfo vfinfo = new Jpximfileinfo();
                    PIXCISeqDiskVImageObj.fileinfo(pathname, vfinfo);
                    // Two VIF slices need at least two file indices and vif_bpc equal to 2. For
                    // example, a pattern with two indices and vif_bpc 2 picks VIF2S, while one
                    // index or any other vif_bpc picks VIF1S; setVar keeps the chooser in step.
                    if (fi_pathnames.getTheVar().getNIndices() >= 2 && vfinfo.vif_bpc == 2) {
                        dox_loadfmt.setVar(new RefIntVar(loadfmt = VIF2S));
                    } else {
                        dox_loadfmt.setVar(new RefIntVar(loadfmt = VIF1S));
                    }
                } catch (JpxerrnoException e) {
                }
            }
        }

        // Palette handling depends on format
        switch (loadfmt) {
        case BMP:                            // BMP and AVI: use the BMP palette info
        case AVIDIB1S:
            loadinfo.tiff_palette = loadinfo.bmp_palette;
            break;
        case TIFF:                            // TIFF variants: keep palette as is
        case BIGTIFF:
        case TIFF1S:
        case BIGTIFF1S:
            break;
        default:                            // Others: no palette
            // Zeroing tiff_palette is what makes setMuiDisable disable the palette choice for
            // every format outside the BMP, AVI and TIFF groups.
            loadinfo.tiff_palette = 0;
            break;
        }
    }

    /**
     * Returns how many file indices a format consumes: 1 for VIF1S and the other one-file
     * sequences, 2 for VIF2S, otherwise hasZ unchanged. For example, muiAction with start 5 and
     * VIF2S sets the end index to 6.
     */
    private int fileIndicesUsed(int hasZ) {
        switch (loadfmt) {
        case VIF1S:
            return 1;
        case VIF2S:
            return 2;
        default:
            if (typeIs1S(loadfmt)) return 1;
            return hasZ;
        }
    }

    /**
     * Keeps the text after whichever separator, '/' or '\', comes last, so mixed separators work:
     * 'd:\pics/a.tif' gives 'a.tif'. A name without separators is used whole, and a trailing
     * separator gives an empty name.
     */
    private void setImageName(String pathname) {
        // Begin at final path name separator
        int p1 = pathname.lastIndexOf('/');
        int p2 = pathname.lastIndexOf('\\');
        if (p1 >= 0 || p2 >= 0) {
            pathname = pathname.substring(Math.max(p1, p2)+1);
        }

        // Image name as filename
        txt_name.setVar(new RefStringVar(pathname));
    }

    /**
     * Adds nothing to the superclass probe. The VIF retry and palette rules of loadPathInfo reach
     * URLs only when run1 probes the downloaded temp file.
     */
    void loadURLInfo(String pathname, boolean printMesg) {
        super.loadURLInfo(pathname, printMesg);
    }
    
    // === Menu driver section ===

    // Set up the MUI
    protected void setMuiDisable() {
        // Enables the chooser as a whole; each setActive1 below then enables only the item equal
        // to loadfmt, so the list shows the probed format rather than offering a choice.
        dox_loadfmt.setActive(true, 0);
        if (mode == LOADFILE) {
            dox_loadfmt.setActive1(TIFF, loadfmt == TIFF);
            dox_loadfmt.setActive1(BIGTIFF, loadfmt == BIGTIFF);
            dox_loadfmt.setActive1(AVIDIB1S, loadfmt == AVIDIB1S);
            dox_loadfmt.setActive1(JPEGJFIF, loadfmt == JPEGJFIF);
            dox_loadfmt.setActive1(BMP, loadfmt == BMP);
            dox_loadfmt.setActive1(ICO, loadfmt == ICO);
            dox_loadfmt.setActive1(FITS, loadfmt == FITS);
            dox_loadfmt.setActive1(NETPGM, loadfmt == NETPGM);
            dox_loadfmt.setActive1(MULTIMEDIA, loadfmt == MULTIMEDIA);
        } else {
            // The sequence list also covers the one-file and VIF values, and ICO is not among them
            // here.
            dox_loadfmt.setActive1(NETPGM1S, loadfmt == NETPGM1S);
            dox_loadfmt.setActive1(FITS1S, loadfmt == FITS1S);
            dox_loadfmt.setActive1(TIFF1S, loadfmt == TIFF1S);
            dox_loadfmt.setActive1(BIGTIFF1S, loadfmt == BIGTIFF1S);
            dox_loadfmt.setActive1(AVIDIB1S, loadfmt == AVIDIB1S);
            dox_loadfmt.setActive1(VIF1S, loadfmt == VIF1S);
            dox_loadfmt.setActive1(VIF2S, loadfmt == VIF2S);
            dox_loadfmt.setActive1(TIFF, loadfmt == TIFF);
            dox_loadfmt.setActive1(BIGTIFF, loadfmt == BIGTIFF);
            dox_loadfmt.setActive1(JPEGJFIF, loadfmt == JPEGJFIF);
            dox_loadfmt.setActive1(BMP, loadfmt == BMP);
            dox_loadfmt.setActive1(FITS, loadfmt == FITS);
            dox_loadfmt.setActive1(NETPGM, loadfmt == NETPGM);
            dox_loadfmt.setActive1(MULTIMEDIA, loadfmt == MULTIMEDIA);
        }

        // Disable palette choice if unknown format, multimedia, or no palette
        dox_pal.setActive(loadfmt != UNKNOWN
            && loadfmt != MULTIMEDIA
            && loadinfo.tiff_palette != 0,
            0
        );

        // Disable name and description if no format is specified
        txt_name.setActive(loadfmt != UNKNOWN && parms.fileOrUrl != 70, 0);
        // The name stays disabled for the wildcard source (70) because run1 names each image after
        // its own file; the shared description stays editable.
        txt_desc.setActive(loadfmt != UNKNOWN, 0);

        // Disable sequence mode if unknown format, or multimedia
        dox_seqmode.setActive(loadfmt != UNKNOWN && loadfmt != MULTIMEDIA, 0);
        // Each of these option groups is disabled while the format is UNKNOWN, since run1 refuses
        // to load that format anyway.
        dox_setDate.setActive(loadfmt != UNKNOWN, 0);
        on_promptSave.setActive(loadfmt != UNKNOWN && loadfmt != MULTIMEDIA, 0);  // Also setStateConstraints()
        // Mode availability here matches setStateConstraints. Per-file formats allow all three
        // modes, one-file sequences and FITS allow read-only on demand or preload, VIF allows both
        // on-demand modes but not preload, and any other format, such as MULTIMEDIA, allows only
        // preload.
        if (mode == LOADFILESEQ) {
            boolean multiImgSeq =
                   loadfmt == TIFF
                || loadfmt == BIGTIFF
                || loadfmt == BMP
                || loadfmt == ICO
                || loadfmt == JPEGJFIF
                || loadfmt == NETPGM;
            dox_seqmode.setActive1(multiImgSeq || loadfmt == VIF1S || loadfmt == VIF2S, ImageLoadNewParms.LOADMODE_DEMANDRW);
            dox_seqmode.setActive1(multiImgSeq || loadfmt == VIF1S || loadfmt == VIF2S
                || loadfmt == AVIDIB1S
                || loadfmt == TIFF1S
                || loadfmt == BIGTIFF1S
                || loadfmt == NETPGM1S
                || loadfmt == FITS
                || loadfmt == FITS1S, ImageLoadNewParms.LOADMODE_DEMANDRO);
            dox_seqmode.setActive1(loadfmt != VIF1S && loadfmt != VIF2S, ImageLoadNewParms.LOADMODE_PRELOAD);
        }
        on_promptSave.setActive(loadfmt != UNKNOWN, 0);

        // Image's tag (116) is allowed only for file sources in the listed formats. File date
        // (102) is allowed for file sources except VIF and read/write on demand. 'Don't Set' (48)
        // is allowed for all but VIF, so VIF file sources can use only the tag.
        if (loadfmt != UNKNOWN) {
            dox_setDate.setActive1(
                parms.fileOrUrl == USEFILE &&
                (
                    loadfmt == TIFF
                    || loadfmt == TIFF1S
                    || loadfmt == BIGTIFF
                    || loadfmt == BIGTIFF1S
                    || loadfmt == NETPGM1S
                    || loadfmt == FITS1S
                    || loadfmt == FITS
                    || loadfmt == JPEGJFIF
                    || loadfmt == NETPGM
                    || loadfmt == AVIDIB1S
                    || loadfmt == VIF1S
                    || loadfmt == VIF2S
                ),
                116
            );
            dox_setDate.setActive1(
                parms.fileOrUrl == USEFILE
                && loadfmt != VIF1S 
                && loadfmt != VIF2S
                && parms.loadSeqMode != ImageLoadNewParms.LOADMODE_DEMANDRW,
                102 
            );
            dox_setDate.setActive1(
                loadfmt != VIF1S && loadfmt != VIF2S,
                48
            );
            dox_setDate.fixVarActive();
            // Copies the chooser value back so parms.setDate agrees with whatever selection the
            // chooser holds after its enabled items changed.
            parms.setDate = dox_setDate.getTheVar().get();
        }

        // Choose File or URL user interface
        flp_fileurl.setFlip(parms.fileOrUrl);
        
        // The superclass applies its own enable rules last, after this class has set every
        // loadfmt-dependent state.
        super.setMuiDisable();
    }

    /**
     * Adjusts parms before setMuiDisable runs, so a load mode or prompt value the new format
     * cannot use is replaced rather than left selected on a disabled item; item is not read.
     */
    private void setStateConstraints(Object item) {
        if (loadfmt != UNKNOWN) {            
            // When choosing a Lazy Load mode, may need to change to allow choice
            if (mode == LOADFILESEQ) {
                if (
                    loadfmt == TIFF
                    || loadfmt == BIGTIFF
                    || loadfmt == BMP
                    || loadfmt == ICO
                    || loadfmt == JPEGJFIF
                    || loadfmt == NETPGM
                ) {
                    // All will work
                } else if (
                    loadfmt == AVIDIB1S
                    || loadfmt == TIFF1S
                    || loadfmt == BIGTIFF1S
                    || loadfmt == NETPGM1S
                    || loadfmt == FITS
                    || loadfmt == FITS1S
                ) {
                    // ReadOnly or Preload
                    if (parms.loadSeqMode == ImageLoadNewParms.LOADMODE_DEMANDRW) parms.loadSeqMode = ImageLoadNewParms.LOADMODE_DEMANDRO;
                } else if (
                    loadfmt == VIF1S
                    || loadfmt == VIF2S
                ) {
                    // On demand only, Preload not available
                    if (parms.loadSeqMode == ImageLoadNewParms.LOADMODE_PRELOAD) parms.loadSeqMode = ImageLoadNewParms.LOADMODE_DEMANDRO;
                } else {
                    // Preload only
                    parms.loadSeqMode = ImageLoadNewParms.LOADMODE_PRELOAD;
                }
                // In sequence mode the prompt follows the load mode: on for read/write on demand,
                // off for read-only on demand, left as chosen for preload.
                if (parms.loadSeqMode == ImageLoadNewParms.LOADMODE_DEMANDRW) parms.promptSave = 1;  // yes
                if (parms.loadSeqMode == ImageLoadNewParms.LOADMODE_DEMANDRO) parms.promptSave = 0;   // no
            } else {
                // Single images keep the save prompt only when FileImageObj.supportsAutoSave
                // accepts the probed format.
                if (!FileImageObj.supportsAutoSave(loadfmt)) parms.promptSave = 0;  // no
            }
        }
    }

    // Set up the MUI drivers
    protected void setMuiInput() {
        // Pushes parms into the controls after setStateConstraints may have changed them, then
        // stores parms as the kept copy for the next dialog.
        dox_pal.updateVar(parms.loadNewPalette);
        dox_setDate.updateVar(parms.setDate);
        dox_seqmode.updateVar(parms.loadSeqMode);
        dox_fileurl.updateVar(parms.fileOrUrl);
        on_promptSave.updateVar(parms.promptSave);
        ImageLoadNewParms.setKeeper(parms);
    }

    /**
     * Reads every control into parms; muiAction calls it before setStateConstraints, so the
     * constraints act on the user's latest choices.
     */
    protected void getMuiInput() {
        parms.setDate = dox_setDate.getTheVar().get();
        parms.loadNewPalette = dox_pal.getTheVar().get();
        parms.loadSeqMode = dox_seqmode.getTheVar().get();
        parms.fileOrUrl = dox_fileurl.getTheVar().get();
        parms.promptSave = on_promptSave.getTheVar().get();
        ImageLoadNewParms.setKeeper(parms);
    }

    /**
     * A change of source is redirected to the input it selects, so switching between File, Files
     * and URL immediately re-probes that input's current contents.
     */
    public void muiAction(Object source, Object dat1, Object dat2) {
        if (source.equals(dox_fileurl)) {
            getMuiInput();
            if (parms.fileOrUrl == USEFILE) {
                // The casts give the conditional one type; only one of the two file inputs exists
                // in each mode.
                source = (fi_pathname != null) ? (Object) fi_pathname : (Object) fi_pathnames;
            } else if (parms.fileOrUrl == 70) {
                source = fi_pathnamew;
            } else {
                source = fi_urlname;
            }
        }

        if (source.equals(fi_urlname)) {
            // Disable std button according to present entry
            btn_std.setEnabled(9, fi_urlname.getTheVar().get().length() > 0);
            // Probes the URL text so loadfmt reflects it before the name, constraints and enable
            // states are updated below.
            loadURLInfo(fi_urlname.getTheVar().get(), true);

            // Set name parameter into dialog and allow processing
            setImageName(fi_urlname.getTheVar().get());
            setStateConstraints(source);
            setMuiDisable();
            setMuiInput();

        } else if (source.equals(fi_pathname)) {
            // If no file was chosen, close the dialog
            if (!MuiStyle.allowFileBrowselessEntry() && fi_pathname.getTheVar().get().length() == 0) {
                // Returns right after disposing so an empty path is never probed.
                super.dispose();
                return;
            }	

            // Disable std button according to present entry
            btn_std.setEnabled(9, fi_pathname.getTheVar().get().length() > 0);
            // Must run before setStateConstraints and setMuiDisable, which both read the loadfmt
            // it sets.
            loadPathInfo(fi_pathname.getTheVar().get(), true);

            // Set default name parameter into dialog and allow processing
            setImageName(fi_pathname.getTheVar().get());
            setStateConstraints(source);
            setMuiDisable();
            setMuiInput();

        } else if (source.equals(fi_pathnamew)) {
            // Only the first match is probed for the dialog's state; run_loadfile probes each file
            // again when run1 loads it. No matches gives an empty path and leaves button 9
            // disabled.
            String paths[] = fi_pathnamew.buildFileList(fi_pathnamew.getTheVar());
            String path = (paths.length > 0) ? paths[0] : "";

            // Disable std button according to present entry
            btn_std.setEnabled(9, path.length() > 0);
            loadPathInfo(path, true);

            // Set default name parameter into dialog and allow processing
            setImageName(fi_pathnamew.getTheVar().getName());
            setStateConstraints(source);
            setMuiDisable();
            setMuiInput();

        } else if (source.equals(fi_pathnames)) {
            // If no file was chosen, close the dialog
            if (!MuiStyle.allowFileBrowselessEntry() && fi_pathnames.getTheVar().getName().length() == 0) {
                super.dispose();
                return;
            }	

            // Disable std button according to present entry
            btn_std.setEnabled(9, fi_pathnames.getTheVar().getName().length() > 0);
            // The whole pattern decides the button, while the first index's file name is what gets
            // probed and named.
            loadPathInfo(fi_pathnames.getTheVar().getName(0), true);

            // Set default name parameter into dialog and allow processing
            setImageName(fi_pathnames.getTheVar().getName(0));
            setStateConstraints(source);
            setMuiDisable();
            setMuiInput();

            // Limit file indices to those the chosen format uses
            MoiFiles files = fi_pathnames.getTheVar();
            // Trims the range to the indices the format uses. For example, start 0 with TIFF1S
            // gives end 0, so only the first name is kept; per-file formats keep start plus the
            // current index count minus one.
            files.setEnd(files.getStart() + fileIndicesUsed(files.getNIndices()) - 1);
            fi_pathnames.setVar(files);

        } else if (source instanceof MuiInput) {
            getMuiInput();
            setStateConstraints(source);
            setMuiDisable();
            setMuiInput();

        } else {
            // Sources that are not inputs go to ImageFileDialog; dat2 is not passed on.
            super.muiAction(source, dat1, null);  // move up to ImageFileDialog
        }
    }

    // === Exceptional Logic ===

    // Returns true if the chosen file is a special (demo) file
    private boolean isDemoFile() {
        // URL sources never count as special; otherwise the first file of the single or sequence
        // input is checked with FileImageObj.isSpecialFile.
        if (parms.fileOrUrl == USEURL) {
            return false;
        } if (mode == LOADFILE) {
            return FileImageObj.isSpecialFile(fi_pathname.getTheVar().get());
        } else {
            return FileImageObj.isSpecialFile(fi_pathnames.getTheVar().getName(0));
        }
    }

    /**
     * Loads one file of a wildcard selection and returns 1 when an image object was created, 0
     * otherwise, so run1 can count successes. A JpxerrnoException is reported against siteOrigin
     * and yields 0.
     */
    int run_loadfile(String pathnameParm, String siteOrigin, String siteLoad, String imgName, String imgDesc) {
        try {
            // Determine format of this file
            loadPathInfo(pathnameParm, true);

            // Create image object, also reads file
            Image newImg = super.loadimg;
            ImageObj siteObj;
            // A multimedia file with no decoded image is skipped with 0 and no error message.
            if (loadfmt == MULTIMEDIA) {
                if (newImg == null) {
                    return 0;
                }

                // The memory image is sized from the decoded AWT image, and MultiMediaLoader then
                // fills its pixels from that image.
                Jpxy panOri = new Jpxy(newImg.getWidth(this), newImg.getHeight(this));
                siteObj = new MemImageObj(
                    imgName,
                    imgDesc,
                    1,
                    panOri,
                    8,
                    3,
                    3,
                    loadaspect
                );

                // Prepare for multimedia load to fill image object
                new MultiMediaLoader(this, newImg, siteObj, 0, pathnameParm);
            } else {
                // Other formats use a one-entry MoiFiles with indices 0 to 0, so FileImageObj
                // reads just this path.
                siteObj = new FileImageObj(
                    imgName,
                    imgDesc,
                    new MoiFiles(pathnameParm, '?', 0, 0),
                    parms.loadNewPalette,
                    parms.setDate,
                    (parms.promptSave != 0) // boolean parm
                );
            }

            if (siteLoad != null && !siteLoad.equals(pathnameParm)) {
                if (parms.setDate == 102) {
                    siteObj.setTimeStamp(
                        0,
                        new long[] {
                            new MoiFile(siteLoad).lastModified(),
                            0
                        }
                    );
                }            
            }
            // Every image object created in this class gets makeVorker and then setAsPublic, in
            // that order.
            siteObj.makeVorker(XXAP.theMainFrameApparent, null, "");
            siteObj.setAsPublic();
            
        } catch (JpxerrnoException e) {
            ErrLog.postFile(this, e, siteOrigin);
            return 0;
        }
        return 1;
    }

    /**
     * Performs the load chosen in the dialog. Failures are reported through ErrLog and end the
     * call, except an OutOfMemoryError outside preload mode, which is rethrown.
     */
    void run1() {
        // Check license mode restrictions
        if (parms.fileOrUrl == USEURL) {
            // URL loads return without loading in demo or lite mode. File loads in lite mode
            // proceed only for special files, unless allowDemoAsViewer holds.
            if (XxapIpr.isDemoMode(true, 1) || XxapIpr.isLiteMode(true, 1)) return;
        } else if (!XXAP.allowDemoAsViewer()) {
            if (XxapIpr.isLiteMode(false)) {
                if (!isDemoFile()) {
                    if (XxapIpr.isLiteMode(true, 1)) return;
                }
            }
        }
        // VIF sequences have their own limited-mode check, also waived by allowDemoAsViewer.
        if (
            (loadfmt == VIF1S || loadfmt == VIF2S)
            && !XXAP.allowDemoAsViewer()
            && XxapIpr.isLtdMode(true, 1)
        ) {
            return;
        }

        // Get name/format, and add to history if able
        String sitePath = null, siteLoad = null;

        // Temp file of a URL download, deleted when done
        String tmpFile = null;
        try {
            // Wildcard load: each matched file becomes its own image named after its file, sharing
            // only the description. History is added only when at least one load returned 1.
            if (mode == LOADFILE && parms.fileOrUrl == 70) {
                // Must be valid selection
                if (loadfmt == UNKNOWN) {
                    ErrLog.postError(this, Frase.format(new Frase(MuiFileInput.mesgFileUnknown), new Frase(siteLoad)));
                    return;
                }
                // Do each file
                String names[] = fi_pathnamew.buildFileList(fi_pathnamew.getTheVar());
                int nadd = 0;
                for (int i = 0; i < names.length; i++) {
                    nadd += run_loadfile(names[i], names[i], names[i], new MoiFile(names[i]).getName(), ((RefString)txt_desc.getTheVar()).get());
                }
                if (nadd > 0) {
                    fi_pathnamew.addHistory();
                    txt_desc.addHistory();
                }
                return;
            }
            // URL source: the content is copied into a unique temp file and probed there, because
            // the format probe and the image objects work on local paths.
            if (parms.fileOrUrl == USEURL) {
                sitePath = fi_urlname.getTheVar().get();
                if (sitePath.length() == 0) {
                    ErrLog.postNoUrl(this);
                    return;
                }

                // Download into a temp file
                try {
                    tmpFile = MoiFile.getUniqueTempFilename(XXAP.getTmpDir());
                } catch (IOException e) {
                    ErrLog.post(this, e);
                    return;
                }

                FileOutputStream fos = null;
                InputStream is = null;
                try {
                    URL url = new URL(sitePath);
                    URLConnection uc = url.openConnection();
                    // getContentLength may be -1; the value is passed to the abort callback as the
                    // expected total.
                    int n = uc.getContentLength();  // may be -1 if unknown
                    is = uc.getInputStream();
                    byte[] b = new byte[1024];
                    int ntot = 0;
                    try {
                        fos = new FileOutputStream(tmpFile);
                    } catch (FileNotFoundException e) {
                        ErrLog.postFileCreate(this, e, tmpFile);
                        return;
                    } catch (IOException e) {
                        ErrLog.postFile(this, e, tmpFile);
                        return;
                    }
                    int nread;
                    // npark counts 1024-byte blocks, and (npark & 7) == 0 polls abort after the
                    // 1st, 9th, 17th block and so on, passing bytes written so far and the
                    // reported length.
                    for (int npark = 0; (nread = is.read(b, 0, b.length)) > 0; npark++) {
                        try {
                            fos.write(b, 0, nread);
                        } catch (FileNotFoundException e) {
                            ErrLog.postFileCreate(this, e, tmpFile);
                            return;
                        } catch (IOException e) {
                            ErrLog.postFile(this, e, tmpFile);
                            return;
                        }
                        ntot += nread;
                        if ((npark & 7) == 0 && abort != null && abort.abortfunc(ntot, n) != 0) {
                            // A non-zero abort result ends the download; the finally block below
                            // closes the streams and the outer finally deletes the partial temp
                            // file.
                            ErrLog.post(this, new JpxerrnoException(-4, sitePath));
                            return;
                        }
                    }

                    // Determine format from the downloaded file
                    loadPathInfo(tmpFile, true);
                } catch (IOException e) {
                    ErrLog.postFile(this, e, sitePath);
                    return;
                } finally {
                    // Both streams are closed on every path out of the download, including the
                    // early returns inside the loop.
                    if (fos != null) try {fos.close();} catch (IOException e2) {}
                    if (is != null) try {is.close();} catch (IOException e2) {}
                }
                // siteLoad now names the local copy, while sitePath keeps the URL so error
                // messages show what the user entered.
                siteLoad = tmpFile;

            } else {
                if (mode == LOADFILE) {
                    sitePath = fi_pathname.getTheVar().get();
                } else {
                    // For sequences the pattern name is checked and kept as the path, not a single
                    // expanded file.
                    sitePath = fi_pathnames.getTheVar().getName();
                }
                if (sitePath.length() == 0) {
                    ErrLog.postNoFileName(this);
                    return;
                }
                siteLoad = sitePath;
            }
            
            // Must be valid selection
            if (loadfmt == UNKNOWN) {
                // Refuses to build any image object for a format the probe could not identify.
                ErrLog.postError(this, Frase.format(new Frase(MuiFileInput.mesgFileUnknown), new Frase(sitePath)));
                return;
            }

            // Prepare for special multimedia loader if have multimedia type
            Image newImg = super.loadimg;

            // Create image object, also reads file back in
            ImageObj siteObj;
            // Multimedia sequence: a memory image with one frame per file index is created and
            // made public first. Each frame file is then decoded by its own AWT image and loader
            // into slot i, sized by the first image.
            if (loadfmt == MULTIMEDIA && newImg != null) {
                if (mode == LOADFILESEQ) {
                    // Create 'blank' memory image for target image sequence
                    Jpxyz vsiz = new Jpxyz(newImg.getWidth(this), newImg.getHeight(this), fi_pathnames.getTheVar().getNIndices());
                    siteObj = new MemImageObj(
                        ((RefString) txt_name.getTheVar()).get(),
                        ((RefString) txt_desc.getTheVar()).get(),
                        1,
                        vsiz,
                        8,
                        3,
                        3,
                        loadaspect
                    );
                    siteObj.makeVorker(XXAP.theMainFrameApparent, null, "");
                    siteObj.setAsPublic();

                    // Create an image loader for each frame, attach it to image object.
                    for (int i = 0; i < vsiz.z; i++) {
                        // Frame i reads the i-th name produced by the pattern, matching the
                        // sequence depth taken from getNIndices.
                        String filei = fi_pathnames.getTheVar().getName(i);
                        Image loadimg1 = Toolkit.getDefaultToolkit().getImage(filei);
                        MultiMediaLoader loadi = new MultiMediaLoader(this, loadimg1, siteObj, i, null);
                        if (parms.fileOrUrl == USEFILE && parms.setDate == 102) {
                            siteObj.setTimeStamp(0, new long[] {new MoiFile(filei).lastModified(), 0});
                        }
                        
                        // Polls isComplete every 10 ms and gives up after 10000 ms; an interrupt
                        // ends the wait for this frame, and the loop moves on.
                        try {
                            // Wait for image data to be read, at most 10 seconds
                            for (
                                long toutAt = System.currentTimeMillis() + 10000L;
                                System.currentTimeMillis() < toutAt && !loadi.isComplete();
                                Thread.sleep(10L)
                            ) {
                                /* empty */
                            }
                        } catch (InterruptedException e) {
                        }
                    }
                } else {                
                    // Create image object then fill pixels from multimedia image
                    MemImageObj simgo = new MemImageObj(
                        ((RefString) txt_name.getTheVar()).get(),
                        ((RefString) txt_desc.getTheVar()).get(),
                        1,
                        new Jpxy(newImg.getWidth(this), newImg.getHeight(this)),
                        8,
                        3,
                        3,
                        loadaspect
                    );
                    // Prepare for multimedia load to fill image object
                    new MultiMediaLoader(this, newImg, simgo, 0, tmpFile);
                    // The file date is taken from siteLoad, the user's path, since the timestamp
                    // is set only for file sources.
                    if (parms.fileOrUrl == USEFILE && parms.setDate == 102) {
                        simgo.setTimeStamp(0, new long[] {new MoiFile(siteLoad).lastModified(), 0});
                    }
                    // The loader keeps using the temp file, so don't delete it
                    tmpFile = null;
                    simgo.makeVorker(XXAP.theMainFrameApparent, null, "");
                    simgo.setAsPublic();
                }
            } else if (mode == LOADFILESEQ) {
                // Create lazy loader image sequence.
                if (
                    (parms.loadSeqMode == ImageLoadNewParms.LOADMODE_DEMANDRO || parms.loadSeqMode == ImageLoadNewParms.LOADMODE_DEMANDRW)
                    && !(loadfmt == VIF1S || loadfmt == VIF2S)
                ) {
                    // The extension string encodes the format for FileSeqBufferedImageObj, with a
                    // trailing '1' for the one-file variants: TIFF1S gives '.tif1', TIFF gives
                    // '.tif', and unlisted formats get an empty string. The pattern is cloned so
                    // the object does not hold the input's own MoiFiles.
                    siteObj = new FileSeqBufferedImageObj(
                        ((RefString)txt_name.getTheVar()).get(),
                        ((RefString)txt_desc.getTheVar()).get(),
                        (MoiFiles)fi_pathnames.getTheVar().clone(),
                        loadfmt == AVIDIB1S
                            ? ".avi1"
                            : loadfmt == TIFF1S
                            ? ".tif1"
                            : loadfmt == TIFF
                            ? ".tif"
                            : loadfmt == BIGTIFF1S
                            ? ".btf1"
                            : loadfmt == BIGTIFF
                            ? ".btf"
                            : loadfmt == NETPGM1S
                            ? ".pgm1"
                            : loadfmt == NETPGM
                            ? ".pgm"
                            : loadfmt == FITS1S
                            ? ".fts1"
                            : loadfmt == FITS
                            ? ".fts"
                            : loadfmt == BMP
                            ? ".bmp"
                            : loadfmt == ICO
                            ? ".ico"
                            : loadfmt == JPEGJFIF
                            ? ".jpg"
                            : "",
                        parms.loadSeqMode == ImageLoadNewParms.LOADMODE_DEMANDRW,
                        parms.setDate
                    );
                    siteObj.makeVorker(XXAP.theMainFrameApparent, null, "");
                    siteObj.setAsPublic();                          // Let user access image
                } else if (parms.loadSeqMode == ImageLoadNewParms.LOADMODE_DEMANDRO || parms.loadSeqMode == ImageLoadNewParms.LOADMODE_DEMANDRW) {
                    // Reached only for VIF formats in an on-demand mode, since the branch above
                    // takes every other on-demand format.
                    siteObj = new PIXCISeqDiskVImageObj(
                        ((RefString)txt_name.getTheVar()).get(),
                        ((RefString)txt_desc.getTheVar()).get(),
                        fi_pathnames.getTheVar(),
                        parms.loadSeqMode == ImageLoadNewParms.LOADMODE_DEMANDRW,
                        parms.setDate
                    );
                    siteObj.makeVorker(XXAP.theMainFrameApparent, null, "");
                    siteObj.setAsPublic();                          // Let user access image
                } else {
                    // Preload reads the whole sequence into a FileImageObj; an OutOfMemoryError
                    // here is reported with mesgMemError by the handler below.
                    siteObj = new FileImageObj(
                        ((RefString)txt_name.getTheVar()).get(),
                        ((RefString)txt_desc.getTheVar()).get(),
                        (MoiFiles)fi_pathnames.getTheVar().clone(),
                        parms.loadNewPalette,
                        parms.setDate,
                        (parms.promptSave != 0)
                    );
                    siteObj.makeVorker(XXAP.theMainFrameApparent, null, "");
                    siteObj.setAsPublic();
                }
            } else {
                // Create ordinary image.
                siteObj = new FileImageObj(
                    ((RefString)txt_name.getTheVar()).get(),
                    ((RefString)txt_desc.getTheVar()).get(),
                    new MoiFiles(siteLoad, '?', 0, 0),
                    parms.loadNewPalette,
                    parms.setDate,
                    (parms.promptSave != 0)
                );
                // A single file or URL download is loaded through a one-entry MoiFiles on
                // siteLoad, which is the temp file for URLs.
                siteObj.makeVorker(XXAP.theMainFrameApparent, null, "");
                siteObj.setAsPublic();
            }

            // Add to history if able.
            if (mode == LOADFILE) {
                // History is recorded only after an image object was created; every early return
                // and exception above skips it.
                fi_pathname.addHistory();
            } else {
                fi_pathnames.addHistory();
            }
            txt_name.addHistory();
            txt_desc.addHistory();
        } catch (JpxerrnoException e) {
            // sitePath is the URL or path the user entered, not the temp file.
            ErrLog.postFile(this, e, sitePath);
        } catch (OutOfMemoryError e) {
            // Report memory error on preload
            if (parms.loadSeqMode == ImageLoadNewParms.LOADMODE_PRELOAD) {
                ErrLog.postErrorECS(0, this, mesgMemError);
            } else {
                throw e;
            }
        } finally {
            // Removes the temp file on every exit path, including early returns and errors, unless
            // the single multimedia branch cleared tmpFile for its loader.
            if (tmpFile != null) new File(tmpFile).delete();
        }
    }
}
