/*
 * Builds and drives the Swing-based panel that records video frames to image files (TIFF, BigTIFF,
 * BMP, JPEG, FITS, portable maps or AVI), either one file per frame or one file holding the whole
 * sequence. The constructor creates the inputs, lays them out on cards and reads their values into
 * the shared PIXCISeqFileParms returned by parms(). When a file pattern, count, format or path
 * style changes, muiAction validates the patterns, resizes them and reconfigures every active
 * slave image object in seqio.slaveio. The capture hooks then read each unit's frame buffer into
 * captbuf/captimage, save it through its slave, gather timing and queue statistics, and optionally
 * copy each file by FTP. An optional HTTP thread serves saved files until stopHttp sets
 * httpthrdflag and joins it.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.GridBagConstraints;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Date;

/**
 * Capture, allocation and playback flow through the superclass hooks that this class overrides.
 * seqstate drives enabling in setMuiDisable: -1 reset, -2 restart, 0 standby, and the values
 * tested there for pause, record, allocate and preview.
 */
class PIXCISeqFileAdjustPanel extends PIXCISequencePanel implements MuiInputee {

	// the PIXCISeqFileImageObjs
	protected PIXCISeqFileImageObj		seqio;
	/**
	 * Viewer of the sequence image object; when it is the same object as xciv, buffer selection is
	 * left to the superclass and preview is offered.
	 */
	protected ImageVorker		seqiv;

	// parameters
	protected MuiButton			btn_driverassist;
	protected MuiFilesInput			fi_pathnames;
	/**
	 * One file pattern input per camera (video units divided by units per camera); they are used
	 * instead of fi_pathnames when pathstyle contains PATHMULTIPLEPATTERN.
	 */
	protected MuiFilesInput			fi_pathnamess[];
	protected MuiDoxInput			dox_filefiles;
	protected MuiDoxInput			dox_pathstyle;
	protected MuiOnInput			on_ftpToTmp;
	protected MuiOnInput			on_cpyToTmp;
	protected MuiOnInput			on_ftpLog;
	protected MuiOnInput			on_httpLog;
	protected MuiOnInput			on_updatediskstats;
	protected MuiOnInput			on_captStartWithOldest;
	protected MuiNumInput			ni_ftpTimeout;
	protected MuiNumInput			ni_httpPort;
	protected MuiUrlsInput			fi_urlnames;
	protected MuiPOPInput			fi_ftp;
	protected MuiFileInput			fi_cpyname;
	protected Frase			mesgSlow;
	protected Frase			mesgRes1;
	protected Frase			mesgRes2;
	protected Frase			mesgNames2;
	protected Frase			mesgNoCont;
	protected Frase			mesgNoMark;
	protected Frase                 mesgAbortFTP;
	protected String		mesgVideoToFile;
	protected String		mesgErrHttp;
	protected String		mesgErrFTP;
	protected Frase			mesgTransferred;
	protected MuiDoxInput			dox_fileop;
	protected MuiDoxInput			dox_ftpMode;
	protected MuiOnBtnInput			bon_ftpOn;
	protected MuiOnBtnInput			bon_httpOn;
	protected MuiButton			btn_alloc;
	protected ImageTiffSavePanel	pck_tiff;
	protected ImageTiffSavePanel	pck_bigtiff;
	protected ImageBmpSavePanel	pck_bmp;
	protected ImageAviSavePanel	pck_avi;
	protected ImageJPEGSavePanel	pck_jpeg;
	protected ImagePGMSavePanel pck_pgm;
	protected ImageFitsSavePanel	pck_fits;
	protected MuiBoxN			box_fileparm;
	/**
	 * Capture buffer per video unit, indexed by bit position in the video control map; allocated
	 * in startCapture and freed in stopCapture.
	 */
	protected JpixelMem			captbuf[] = new JpixelMem[16];
	/**
	 * Eight image descriptors per unit, all built over the same captbuf memory; the read and save
	 * code uses only element [i][0].
	 */
	protected Jpximage			captimage[][] = new Jpximage[16][8];
	protected MuiButton			btn_style1;
	protected MuiButton			btn_style2;
	protected MuiButton			btn_preview;
	/**
	 * Set by startHttp and cleared by stopHttp; volatile so the clearing thread and the checking
	 * threads see the same value.
	 */
	protected volatile Thread			httpthrd;
	/**
	 * Polled by the HTTP thread's accept loop, which ends within about one accept timeout after
	 * stopHttp sets it.
	 */
	protected volatile boolean			httpthrdflag = false;

	/**
	 * Buffer read timings in milliseconds: sample count, sum, sum of squares and maximum, reset in
	 * startCapture and turned into mean and variance by captUpdateGUI.
	 */
	protected long		readbufstatN;
	protected long		readbufstatS;
	protected long		readbufstatS2;
	protected long readbufstatMax;
	/**
	 * Same four sums for the time spent in saveImage, filled by statIO.
	 */
	protected long		iostatN;
	protected long		iostatS;
	protected long		iostatS2;
	protected long iostatMax;
	/**
	 * Per-unit queue-distance sums from statXCqueue, indexed by unit bit position like
	 * txt_xcqueuestats.
	 */
	protected long			xcqueuestatN[] = new long[16];
	protected long			xcqueuestatS[] = new long[16];
	protected long xcqueuestatMax[] = new long[16];
	
	protected MuiTextInput			txt_readbufstats;
	protected MuiTextInput			txt_iostats;
	/**
	 * Indexed by unit bit position; entries for units absent from the video control map stay null,
	 * which the layout and reset loops check.
	 */
	protected MuiTextInput			txt_xcqueuestats[] = new MuiTextInput[16];
	protected MuiNumInput			ni_xcqueueN;
	protected MuiCard               cardcapt;
	protected MuiCard               cardpause;
	protected MuiFlip			flp_file;
	protected MuiOnInput			on_autoname;

	/**
	 * Default end index of a fresh, empty image file pattern; video file formats use 0 instead.
	 */
	protected int			filesEndNumber = 9;
	/**
	 * File format codes kept in parms().fileop and offered by dox_fileop; typeTo1S and typeToNS
	 * pair each per-image form with its single-file form.
	 */
	public static final int TYPE_TIF		= 84;
	public static final int TYPE_BTF		= 85;
	public static final int TYPE_TIF1		= 116;
	public static final int TYPE_BTF1		= 117;
	public static final int TYPE_BMP		= 66;
	public static final int TYPE_FTS1		= 102;
	public static final int TYPE_FTS		= 70;
	public static final int TYPE_JPG		= 74;
	public static final int TYPE_AVI1		= 118;
	public static final int TYPE_PGM		= 80;
	public static final int TYPE_PGM1		= 112;
	final  boolean newNoCreateFileOnEntry = true;
	
	/**
	 * Construction order matters: the inputs must exist before setMuiConstraints and getMuiInput
	 * run at the end of initialization, and the layout must exist before setMuiDisable,
	 * setFileFormatPanel and the HTTP start at the end.
	 */
	public PIXCISeqFileAdjustPanel(
		MuiInputee		inputee,
		Kpxlib			objlib,
		PIXCISeqFileImageObj	seqio,
		ImageVorker		seqiv,
		VideoImageObj	xcio,
		ImageVorkerVideo	xciv,
		PIXCISeqFileParms	xcParms
	)
	{
		// The superclass receives both the live video object and the sequence object, and owns the
		// shared parms plus the common capture and display inputs used in the layout below.
		super(objlib, xcio, xciv, seqio, seqiv, xcParms);

		this.seqio = seqio;
		this.seqiv = seqiv;

		// Localized messages are built once here and later posted by capture, marking, naming and
		// FTP code.
		MoiFrases mf = new MoiFrases(getClass());

		mesgSlow = mf.ferror(
			"A captured image could not be saved.\n"
			+ "Previous image is still being saved.\n"
			+ "Use a faster disk or a slower capture rate."
		);

		mesgRes1 = mf.ferror(
			"The previously captured sequence can't be viewed.\n"
			+ "The previously captured images have different "
			+ "resolution or color space than the current frame grabber.\n" 
		);

		mesgRes2 = mf.ferror(
			"The previously captured sequence can't be viewed.\n"
			+ "This feature only supports .tif, .btf, .bmp, .avi, .jpg, .pbm, .pgm, .ppm, or .fts file formats.\n" 
		);

		mesgNoCont = mf.ferror(
			"A Circular Sequence can't be captured.\n"
			+ "The Circular Sequence feature is not available in conjunction "
			+ "with 'multiple images per file' file format.\n"
		);

		mesgNoMark = mf.ferror(
			"The images can't be marked.\n"
			+ "Marking images after capture is not available in conjunction "
			+ "with 'multiple images per file' file format.\n"
		);

		mesgNames2 = mf.ferror(
			"The specified image files can't be viewed or captured.\n"
			+ "Two or more of the specified path & file names are identical.\n"
		);

		mesgAbortFTP = mf.ferror(
			"Copy via FTP timed out and canceled."
		);

		mesgVideoToFile = mf.error(
			"Video to file"
		);

		mesgErrHttp = mf.error(
			"HTTP Server"
		);

		mesgErrFTP = mf.error(
			"FTP Copy"
		);

		mesgTransferred = mf.ftext(
			"Copy via FTP: "
		);
		
		// default time stamp
		setStampText(playbuffer, 0);
		
		// Playback starts from whichever buffer the sequence viewer currently shows.
		playbuffer = seqiv.getCurrentBuffer();
		// adjust to new class instances if needed
		if (parms().idImageObj != seqio.getId()) {

			// default file parameters
			parms().theImageBmpParms = new ImageBmpParms();
			// The AVI settings are held in an ImageBmpParms, which pck_avi later returns through
			// getImageBmpParms in getFormatParms.
			parms().theImageAviParms = new ImageBmpParms();
			parms().theImageJPEGParms = new ImageJPEGParms();
			parms().theImageTiffParms = new ImageTiffParms();
			parms().theImagePGMParms = new ImagePGMParms();
			parms().theImageFitsParms = new ImageFitsParms();
			// Remembering the object id keeps these format settings when the panel is rebuilt for
			// the same sequence object.
			parms().idImageObj = seqio.getId();
		}

		// Image and LUT descriptions of the live video are handed to every format panel so they
		// can offer matching bit depths and palettes.
		Jpximagedata		theData = xcio.getImageData();
		xcio.getImdim3();
		Jpximagedata		theLutData = xcio.getLutData();

		// Pattern end index: 0 for single-file video formats, else filesEndNumber; with one common
		// pattern a video format gets one file per camera, e.g. 4 control units at 2 units per
		// camera give 2.
		int	maxpaths = videoType(parms().fileop) ? 0 : filesEndNumber; 
		if ((parms().pathstyle & PIXCISeqFileParms.PATHCOMMONPATTERN) != 0)
			maxpaths = videoType(parms().fileop) ? xcio.getVideoControlUnitCount() / xcio.getUnitsPerCamera() : filesEndNumber; 

		// Starts from the sequence object's current file names when it has any, otherwise from an
		// empty pattern whose index range ends at maxpaths.
		fi_pathnames = new MuiFilesInput(
			this,
			null,
			(seqio.dope.filenames != null)
				? (MoiFiles)seqio.dope.filenames.clone()
				: new MoiFiles("",'?',0,maxpaths), 
			mf, "Video to Image File Pattern",
			"Image File Pattern",
			mf, "Video to Image Files",
			true,
			32,
			6,
			39845888,
			getMuiFileTypeList(),
			MuiSystem.theDefaultDirectory);
		// The selected item is the format code; each item's value is one of the TYPE_ constants,
		// and getItemLabel later fetches its label for licensing messages.
		dox_fileop = new MuiDoxInput(
			this,
			new RefIntVar(parms().fileop),
			-1, true,
			131072);
		dox_fileop.addItem(mf,
			"Sequence of TIFF's",
			TYPE_TIF,
			true);
		dox_fileop.addItem(mf,	
			"Sequence of BMP's",
			TYPE_BMP,
			true);
		dox_fileop.addItem(mf,	
			"Sequence of FITS's",
			TYPE_FTS,
			true);
		dox_fileop.addItem(mf,
			"Sequence of JPEG/JFIF's",
			TYPE_JPG, 
			true);
		dox_fileop.addItem(mf,
			"Sequence of Portable Map's",
			TYPE_PGM, 
			true);
		dox_fileop.addItem(mf,
			"One TIFF w. Sequence",
			TYPE_TIF1, 
			true);
		// This entry carries an extra label string alongside the standard one.
		dox_fileop.addItem(mf,
			"One AVI w. Sequence",
			"{One AVI w. Sequence}{One AVI 2.0 w. Sequence}",
			TYPE_AVI1, 
			true);
		dox_fileop.addItem(mf,
			"One BigTIFF w. Sequence",
			TYPE_BTF1, 
			true);
		dox_fileop.addItem(mf,
			"One FITS w. Seqeunce",
			TYPE_FTS1, 
			true);
		// Snaps the stored value to one of the listed items.
		dox_fileop.fixVar();
		dox_fileop.setTip(mf, 
			"Capture sequence, saving each image as an individual TIFF format file, with optional lossless compression.",
			TYPE_TIF);
		dox_fileop.setTip(mf, 
			"Capture sequence, saving each image as an individual JPEG/JFIF format file, with lossy compression.",
			TYPE_JPG);
		dox_fileop.setTip(mf, 
			"Capture sequence, saving each image as an individual BMP format file.",
			TYPE_BMP);
		dox_fileop.setTip(mf, 
			"Capture sequence, saving each image as an individual FITS format file.",
			TYPE_FTS);
		dox_fileop.setTip(mf, 
			"Capture sequence, saving each image as an individual Portable Bit Map, Portable Gray Map, or Portable Pixel Map file.",
			TYPE_PGM);
		dox_fileop.setTip(mf, 
			"Capture sequence, saving all images in a single AVI w. DIB codec format file uncompressed,  or with MJPG codec format file lossy compression. The Circular Sequence and several other features are not available when using a single AVI format file.",
			TYPE_AVI1);
		dox_fileop.setTip(mf, 
			"Capture sequence, saving all images in a single FITS file.  The Circular Sequence and several other features are not available when using a single FITS file.",
			TYPE_FTS1);
		dox_fileop.setTip(mf, 
			"Capture sequence, saving all images in a single TIFF file.  The Circular Sequence and several other features are not available when using a single TIFF file.",
			TYPE_TIF1);
		dox_fileop.setTip(mf, 
			"Capture sequence, saving all images in a single BigTIFF file.  The Circular Sequence and several other features are not available when using a single BigTIFF file.",
			TYPE_BTF1);

		// path styles: 1 = one pattern, 2 = one pattern for all units, 8 = one pattern per unit
		dox_pathstyle = new MuiDoxInput(
			this,
			new RefIntVar(parms().pathstyle),
			-1, true,
			131072);
		// Simple style is offered only with exactly one camera; the common and per-unit styles
		// only with more than one.
		dox_pathstyle.addItem(mf,
			"1 Pattern", "One File Pattern",
			PIXCISeqFileParms.PATHSIMPLEPATTERN,
			xcio.getVideoControlUnitCount() / xcio.getUnitsPerCamera() == 1);
		dox_pathstyle.addItem(mf,
			"1 for All", "One File Pattern all Units",
			PIXCISeqFileParms.PATHCOMMONPATTERN,
			xcio.getVideoControlUnitCount() / xcio.getUnitsPerCamera() > 1);
		dox_pathstyle.addItem(mf,
			"1 for Each", "One File Pattern per Unit",
			PIXCISeqFileParms.PATHMULTIPLEPATTERN,
			xcio.getVideoControlUnitCount() / xcio.getUnitsPerCamera() > 1);
		// Moves the selection onto an item that is enabled for the current camera count.
		dox_pathstyle.fixVarActive();
		dox_pathstyle.setTip(mf,
			"With a single unit, a single file name pattern is always used.",
			PIXCISeqFileParms.PATHSIMPLEPATTERN);
		dox_pathstyle.setTip(mf,
			"With multiple units under common controls, use a single file pattern indexed for each unit as well as indexed for all of the files.",
			PIXCISeqFileParms.PATHCOMMONPATTERN);
		dox_pathstyle.setTip(mf,
			"With multiple units under common controls, use one file name pattern for each unit, indexed for the unit's files.",
			PIXCISeqFileParms.PATHMULTIPLEPATTERN);

		// Values are the characters '1' (single file holding the sequence) and 'N' (one file per
		// image); adjustFilefilesFromFileop and adjustFileTypeFromFilefiles keep this choice and
		// dox_fileop in step.
		dox_filefiles = new MuiDoxInput(
			this,
			new RefIntVar(parms().filefiles),
			-1, true,
			0); 
		dox_filefiles.addItem(mf,
			"File w. Seq", (int)'1',
			true);
		dox_filefiles.addItem(mf,
			"Seq of Files", (int)'N',
			true);

		// One slot per camera, filled in the loop below from the bit map of active video units.
		fi_pathnamess = new MuiFilesInput[xcio.getVideoControlUnitCount() / xcio.getUnitsPerCamera()];
		// unit walks every bit position while i counts only set bits, so slot i / units-per-camera
		// is used; with two units per camera both units write the same slot and the later unit's
		// input remains.
		for (int i = 0, unit = 0, dev = xcio.getVideoControlMap(); dev != 0; dev >>= 1, unit++) {
			if ((dev&1) != 0)
				fi_pathnamess[i / xcio.getUnitsPerCamera()] = new MuiFilesInput(
					this,
					null,
					(seqio.dope.filenames != null)
					? (MoiFiles)seqio.dope.filenames.clone()
					: new MoiFiles("",'?',0,videoType(parms().fileop) ? 0 : filesEndNumber), 
					mf, "Video to Image File Pattern, Unit "
						+ Integer.toString(unit),
					"Image File Pattern, Unit "
						+ Integer.toString(unit),
					mf, "Video to Image Files, Unit "
						+ Integer.toString(unit),
					true,
					32,
					6,
					0x600000
					| ((i/xcio.getUnitsPerCamera()==0)
					? 33554432 : 0),
					getMuiFileTypeList(),
					MuiSystem.theDefaultDirectory);
			// Advances the active-unit counter only for units present in the map.
			i += dev & 1;
		}

		btn_style1 = new MuiButton(this, mf, "Single Image Viewer Style"); 
		btn_style2 = new MuiButton(this, mf, "Dual Image Viewer Style"); 

		// When on, disk statistics refresh during recording and allocation, and after each toggle.
		on_updatediskstats  = new MuiOnInput(
			this, new RefIntVar(parms().updatediskstats),
			1, 1, mf,
			"Update Disk Space Statistics during Recording",			
			true, true, 48);
		
		// When on, startCapture begins at the oldest existing file of the pattern instead of at
		// the passed start index.
		on_captStartWithOldest	= new MuiOnInput(
			this, new RefIntVar(parms().captStartWithOldest),
			1, 1, mf,
			"Record Restart w. Oldest Existing Image File",
			true, true, 16);

		// configure
		if (!objlib.hasOnBoardFrameBuffers(xcio.getUnitID())) {
			// A setup button is created only for boards without on-board frame buffers; its label
			// depends on the application style, and startCapture reuses that label in the
			// too-few-buffers message.
			if (XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle())
				btn_driverassist = new MuiButton(
					this, mf, "Driver Assistant",
					0, 64);

			if (XXAP.isCViewStyle())
				btn_driverassist = new MuiButton(
					this, mf, "Buffer Setup",
					0, 64);
		}
		
		// Preview is possible only when this panel's viewer is the sequence viewer itself.
		if (xciv == seqiv)
			btn_preview = new MuiButton(this, mf, "Preview");
		btn_alloc = new MuiButton(this, mf, "Allocate");

		// Read-only text fields showing count/mean/variance/max, updated by captUpdateGUI.
		txt_readbufstats = new MuiTextInput(
			this, mf, "Read Buffer Time Stats", null,
			new RefStringVar("0/0/0/0"), MuiStyle.strWidth, false, 3);
		txt_iostats = new MuiTextInput(
			this, mf, "I/O Time Stats", null,
			new RefStringVar("0/0/0/0"), MuiStyle.strWidth, false, 3);
		txt_readbufstats.setUnits(mf, "N/Mean/Variance/Max " + MoiStrDblTime.xMesgMilliSec);
		txt_iostats.setUnits(mf, "N/Mean/Variance/Max " + MoiStrDblTime.xMesgMilliSec);

		// One queue statistic per active unit; the unit suffix is added only when there is more
		// than one camera.
		for (int unit = 0, dev = xcio.getVideoControlMap(); dev != 0; dev >>= 1, unit++)
			if ((dev&1) != 0) {
				String str_unit = (xcio.getVideoControlUnitCount() / xcio.getUnitsPerCamera() == 1)
					? ""
					: " Unit " + Integer.toString(unit);
				txt_xcqueuestats[unit] = new MuiTextInput(
					this, mf, objlib.getBoardName() + str_unit + " Queue Used Stats", null,
					new RefStringVar("0/0/0"), MuiStyle.strWidth, false, 3);
				txt_xcqueuestats[unit].setUnits(mf, "N/Mean/Max");
			}

		// Shows the frame buffer count minus one; setMuiDisable keeps it inactive, so it is
		// display only.
		ni_xcqueueN  = new MuiNumInput(
			this, mf, objlib.getBoardName() + " Queue Size", null, 
			new RefIntVar(xcio.getImdim3().sez - 1),
			null, new MoiStrLong(10), 
			null,
			MuiStyle.strWidth, false, 3);

		// file
		on_autoname = new MuiOnInput(this,
			new RefIntVar(parms().captautoname), -1, 1, mf,
			"Auto File Name upon Record", true, true,
			48);
			
		// Turning this on goes through the demo and lite checks in muiAction, which reset it to 0
		// when refused.
		bon_ftpOn	= new MuiOnBtnInput(this,
			new RefIntVar(parms().ftpOn), -1, 1, mf,
			"FTP Captured Image Copy Enabled",
			true, true, 48);
		// 'u' copies every image to one URL per unit; 'U' copies to a sequence of URLs indexed by
		// image number, as chosen in captIOSaveBuffer.
		dox_ftpMode = new MuiDoxInput(
			this,
			new RefIntVar(parms().ftpMode),
			-1, true,
			0); 
		dox_ftpMode.addItem(mf,
			"Copy to Single URL", "Copy to Single URL",
			(int)'u',
			true);
		dox_ftpMode.addItem(mf,
			 "to Sequence of URL's", "Copy to Sequence of URL's",
			(int)'U',
			true);
		dox_ftpMode.fixVar();

		on_ftpToTmp = new MuiOnInput(this,
			new RefIntVar(parms().ftpToTmp), -1, 1, mf,
			"FTP to .tmp and Rename",
			true, true, 48);
		on_ftpLog = new MuiOnInput(this,
			new RefIntVar(parms().ftpLog), -1, 1, mf,
			"FTP Log",
			true, true, 48);
		// Timeout passed to NetX.ftpToURL, constrained to 0 through Integer.MAX_VALUE.
		ni_ftpTimeout = new MuiNumInput(this,
			mf, "FTP Timeout", null,
			new RefDblVar(parms().ftpTimeout),
			new MoiConstraintDblTime(0,Integer.MAX_VALUE),
			new MoiStrDblTime(102,1,
				MuiStyle.intWidth,1.0,14,4,4),
			new MoiIncDecDbl(1),
			MuiStyle.intWidth*2/4,4259840);
		// Holds the FTP login settings handed to every NetX.ftpToURL call.
		fi_ftp = new MuiPOPInput(this, new MoiPOP(),
			mf, "", "",
			true, 0, 1835008);
		// Starts empty with index range 0..0; muiAction resizes it to the capture count whenever
		// the file patterns change.
		fi_urlnames = new MuiUrlsInput(
			this, null,
			new MoiURLs("", '?', 0, 0),
			mf, "Image URL Pattern",
			null,
			MuiStyle.strWidth,
			true, 0,
			24, 
			1245184,
			null);
		// Selects the copy-to-.tmp-then-rename path in captcpy.
		on_cpyToTmp = new MuiOnInput(this,
			new RefIntVar(parms().cpyToTmp), -1, 1, mf,
			"Copy to .tmp and Rename",
			true, true, 48);
		fi_cpyname = new MuiFileInput(this,
			null,
			new RefStringVar(""),
			mf, "Copy File Name",
			null,
			mf, "Copy Image Name",
			true,
			MuiStyle.strWidth,0,
			1, 0,
			getMuiFileTypeList(),
			MuiSystem.theDefaultDirectory);

		// Toggling this or changing the port starts or stops the HTTP thread in muiAction.
		bon_httpOn	= new MuiOnBtnInput(this,
			new RefIntVar(parms().httpOn), -1, 1, mf,
			"HTTP Image Sequence Server Enabled",
			true, true, 48);
		// Port for the server socket, limited to 0..65535.
		ni_httpPort = new MuiNumInput(this,
			mf, "HTTP Port", null,
			new RefIntVar(parms().httpPort), 
			new MoiConstraintLong(0,(1 << 16)-1),
			new MoiStrLong(10), new MoiIncDecLong(1),
			MuiStyle.intWidth*3/4,4259840);

		on_httpLog = new MuiOnInput(this,
			new RefIntVar(parms().httpLog), -1, 1, mf,
			"HTTP Log",
			true, true, 48);

		// File Save Parameters Panels
		pck_tiff = new ImageTiffSavePanel(
			theData,
			theLutData,
			parms().theImageTiffParms,
			"TIFF ",
			"Narrow,Short,HideDisabledPallete,FileDate,I/OBuffer,ThreadSelect",
			(seqiv != null) ? seqiv.getAspectRatio() : 0,
			false,
			(xcio instanceof VideoImageObj) ? xcio : null);
		// Same TIFF settings object as pck_tiff, constructed with the BigTIFF flag set.
		pck_bigtiff = new ImageTiffSavePanel(
			theData,
			theLutData,
			parms().theImageTiffParms,
			"BigTIFF ",
			"Narrow,Short,HideDisabledPallete,FileDate,I/OBuffer,ThreadSelect",
			(seqiv != null) ? seqiv.getAspectRatio() : 0,
			true,
			(xcio instanceof VideoImageObj) ? xcio : null);
		pck_jpeg = new ImageJPEGSavePanel(
		    theData,
		    theLutData,
		    parms().theImageJPEGParms,
		    "JPEG ",
		    "Narrow,FileDate,I/OBuffer,ThreadSelect",
		    (seqiv != null) ? seqiv.getAspectRatio() : 0,
		    (xcio instanceof VideoImageObj) ? xcio : null);
		// BMP panel takes no video object and two zero arguments instead.
		pck_bmp = new ImageBmpSavePanel(
			theData,
			theLutData,
			parms().theImageBmpParms,
			"BMP ",
			"FileDate,I/OBuffer",
			(seqiv != null) ? seqiv.getAspectRatio() : 0,
			0, 0);
		// The AVI panel edits theImageAviParms.
		pck_avi = new ImageAviSavePanel(
			theData,
			theLutData,
			parms().theImageAviParms,
			"AVI ",
			"Narrow,FileDate,I/OBuffer",
			(seqiv != null) ? seqiv.getAspectRatio() : 0,
			0,
			(xcio instanceof VideoImageObj) ? xcio : null);
		// Portable map panel, given 0 for the aspect ratio instead of the viewer's value.
		pck_pgm = new ImagePGMSavePanel(
			theData,
			theLutData,
			parms().theImagePGMParms,
			"PGM ",
			"Narrow,FileDate,I/OBuffer",
			0,
			(xcio instanceof VideoImageObj) ? xcio : null);

		// FITS panel, built without an aspect ratio.
		pck_fits = new ImageFitsSavePanel(
			theData,
			theLutData,
			parms().theImageFitsParms,
			"FTS ",
			"Narrow,FileDate,I/OBuffer",
			(xcio instanceof VideoImageObj) ? xcio : null);

		// initialization
		seqstate = (seqio.dope.filenames == null) ? -1 : 0;
		// Applies the count-dependent limits and the fastest-capture mode before the inputs are
		// read back.
		setMuiConstraints(null);
		// Copies every input value into parms() now that all inputs exist.
		getMuiInput(null);

		// capture buffers container
		MuiBoxN btn_container = new MuiBoxN(mf, "Capture Buffers", new GridBagLayout());
		// Each MuiBoxN below groups inputs by grid position; the boxes are later placed on the
		// Capture, File and Display cards.
		AwtX.gridBagAdd(btn_container, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_captmaximages);

		// container interface timing  
		MuiBoxN linespace_container = new MuiBoxN(mf, "Capture Timing", new GridBagLayout());
		AwtX.gridBagAdd(linespace_container, 0, -1, 1, 3, GridBagConstraints.WEST, dox_captmode);
		AwtX.gridBagAdd(linespace_container, 1, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Label(""));
		AwtX.gridBagAdd(linespace_container, 2, -1, 1, 1, GridBagConstraints.EAST, ni_captfieldint);
		AwtX.gridBagAdd(linespace_container, 2, -1, 1, 1, GridBagConstraints.EAST, ni_capttimeint);

		// container capture parameters
		MuiBoxN capop_container = new MuiBoxN(mf, "Capture Mode", new GridBagLayout());
		dox_captop0.setLayout(new GridLayout(0,1));
		dox_captop1.setLayout(new GridLayout(-1,2,0,0));
		AwtX.gridBagAdd(capop_container, 0, -1, 1, 2, GridBagConstraints.WEST, dox_captop0);
		AwtX.gridBagAdd(capop_container, 1, -1, 1, 2, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Label(""));
		AwtX.gridBagAdd(capop_container, 2, -1, 2, 2, GridBagConstraints.EAST, dox_captop1);

		// container capture status
		MuiBoxN status_container = new MuiBoxN(mf, "Status", new GridBagLayout());
		AwtX.gridBagAdd(status_container, 1, -1, 1, 1, GridBagConstraints.EAST, ni_captrate2);
		AwtX.gridBagAdd(status_container, 1, -1, 1, 1, GridBagConstraints.EAST, ni_captrate1);
		AwtX.gridBagAdd(status_container, 1, -1, 1, 1, GridBagConstraints.EAST, ni_captsaved);
		AwtX.gridBagAdd(status_container, 1, -1, 1, 1, GridBagConstraints.EAST, ni_captured);

		// container capture advanced
		MuiBoxN advanced_container = new MuiBoxN(
			mf, "Capture Advanced", new GridBagLayout());
		AwtX.gridBagAdd(advanced_container, 0, -1, 2, 1, GridBagConstraints.WEST, on_captStartWithOldest);
		AwtX.gridBagAdd(advanced_container, 0, -1, 2, 1, GridBagConstraints.WEST, on_captnoautoplay);
		// Extra vertical insets separate the FIFO mode choice from the toggles above it.
		AwtX.gridBagAdd(advanced_container, 0, -1, 2, 3, GridBagConstraints.WEST, dox_captfifomode,
			MuiStyle.getScaledVerticalInsets(200));
		
		// container capture stats 
		MuiBoxN twod_stats_container = new MuiBoxN(mf, "Capture Stats", new GridBagLayout());
		AwtX.gridBagAdd(twod_stats_container, 1, -1, 1, 1, GridBagConstraints.EAST, txt_readbufstats);
		AwtX.gridBagAdd(twod_stats_container, 1, -1, 1, 1, GridBagConstraints.EAST, txt_iostats);
		// Only active units have a queue statistic field.
		for (int k = 0; k < txt_xcqueuestats.length; k++)
			if (txt_xcqueuestats[k] != null)
				AwtX.gridBagAdd(twod_stats_container, 1, -1, 1, 1, GridBagConstraints.EAST, txt_xcqueuestats[k]);
		AwtX.gridBagAdd(twod_stats_container, 1, -1, 1, 1, GridBagConstraints.EAST, ni_xcqueueN);
		AwtX.gridBagAdd(twod_stats_container, 1, -1, 1, 1, GridBagConstraints.EAST, on_skipperformancestats,
			MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(twod_stats_container, 1, -1, 1, 1, GridBagConstraints.EAST, on_updatediskstats);
				
		// container disk info
		MuiBoxN diskinfo_container = new MuiBoxN(mf, "Disk Info", new GridBagLayout());
		AwtX.gridBagAdd(diskinfo_container, 1, -1, 1, 1, GridBagConstraints.EAST, ni_diskspace);
		AwtX.gridBagAdd(diskinfo_container, 1, -1, 1, 1, GridBagConstraints.EAST, ni_freespace);

		// configure container
		MuiBoxN configure_container = null;
		// The Configure box exists only when the setup button was created; a null box is passed on
		// to the border panel below.
		if (btn_driverassist != null) {
			configure_container = new MuiBoxN(mf, "Configure", new GridBagLayout());
			AwtX.gridBagAdd(configure_container, 0, 0, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_driverassist);
		}

		// file container
		MuiBoxN twod_file_container = new MuiBoxN(mf, "File", new GridBagLayout());
		MuiPanel fi_pathnames_container = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(fi_pathnames_container, 0, -1, 4, 1, GridBagConstraints.WEST, fi_pathnames);
		MuiPanel fi_pathnamess_container = new MuiPanel(new GridBagLayout());
		for (int i = 0; i < fi_pathnamess.length; i++)
			AwtX.gridBagAdd(fi_pathnamess_container, 0, -1, 4, 1, GridBagConstraints.WEST, fi_pathnamess[i]);
		// Flip 0 shows the single pattern and flip 8 the per-unit patterns; setMuiDisable selects
		// it with pathstyle masked by PATHMULTIPLEPATTERN.
		flp_file = new MuiFlip();
		flp_file.addFlip(0, fi_pathnames_container);	// single file pattern viewer
		flp_file.addFlip(8,
			new MuiScrollPanel(fi_pathnamess_container, 0, 3));	// file pattern per unit
		AwtX.gridBagAdd(twod_file_container, 0, -1, 1, 2, GridBagConstraints.EAST, dox_filefiles);
		AwtX.gridBagAdd(twod_file_container, 1, -1, 1, 2, GridBagConstraints.EAST, new Label(" "));
		AwtX.gridBagAdd(twod_file_container, 2, -1, 3, 2, GridBagConstraints.CENTER, GridBagConstraints.BOTH, flp_file);
		AwtX.gridBagAdd(twod_file_container, 5, -1, 1, 2, GridBagConstraints.EAST, new Label("  "));
		AwtX.gridBagAdd(twod_file_container, 6, -1, 1, 2, GridBagConstraints.EAST, dox_pathstyle);
		// Write protection, automatic protection and automatic naming sit in one row under the
		// patterns.
		AwtX.gridBagAdd(twod_file_container, 0, -1, 7, 1, GridBagConstraints.CENTER,
			new MuiFlowPanel(0, 0,
			on_writeprotect,
			on_autoprotect, on_autoname));

		MuiPanel super_file_container = new MuiPanel(new BorderLayout());
		MuiPanel file_container = new MuiPanel(new BorderLayout());
		// File patterns and disk info are placed at the top of the panel, outside the cards.
		MuiBorderPanel file_super_file_swap = new MuiBorderPanel(null,null,
			twod_file_container, diskinfo_container, null);
		super_file_container.add("North", file_super_file_swap);

		// file parameters container
		box_fileparm = new MuiBoxN(mf, "File Format Options", new CardLayout());
		// These card names must match the ones setFileFormatPanel shows for each format code.
		box_fileparm.add("TIFF", pck_tiff);
		box_fileparm.add("BIGTIFF", pck_bigtiff);
		box_fileparm.add("JPEG", pck_jpeg);
		box_fileparm.add("BMP", pck_bmp);
		box_fileparm.add("FTS", pck_fits);
		box_fileparm.add("AVI", pck_avi);
		box_fileparm.add("PGM", pck_pgm);

	        // One format choice per row.
	        dox_fileop.setLayout(new GridLayout(0, 1));
		file_container.add("West", new MuiBox1(mf, "File Format", dox_fileop));
		file_container.add("Center", box_fileparm);

		// container playback rate
		MuiBoxN play_container = new MuiBoxN(mf, "Display Rate", new GridBagLayout());
		dox_playslowmode.setLayout(new GridLayout(1, 0));
		AwtX.gridBagAdd(play_container, 0, -1, 1, 1, GridBagConstraints.WEST, on_playseqrepeat);
		AwtX.gridBagAdd(play_container, 0, -1, 1, 1, GridBagConstraints.WEST, on_playseqreverse);
		AwtX.gridBagAdd(play_container, 0, -1, 1, 1, GridBagConstraints.WEST, on_playaoilink);
		AwtX.gridBagAdd(play_container, 1, -1, 1, 1, GridBagConstraints.EAST, new Label("  "));
		AwtX.gridBagAdd(play_container, 2, -1, 1, 1, GridBagConstraints.EAST, ni_playseqstart);
		AwtX.gridBagAdd(play_container, 3, -1, 1, 1, GridBagConstraints.EAST, btn_playstarthere);
		AwtX.gridBagAdd(play_container, 4, -1, 1, 1, GridBagConstraints.EAST, btn_playstartrst);
		AwtX.gridBagAdd(play_container, 2, -1, 1, 1, GridBagConstraints.EAST, ni_playseqend);
		AwtX.gridBagAdd(play_container, 3, -1, 1, 1, GridBagConstraints.EAST, btn_playendhere);
		AwtX.gridBagAdd(play_container, 4, -1, 1, 1, GridBagConstraints.EAST, btn_playendrst);
		AwtX.gridBagAdd(play_container, 2, -1, 1, 1, GridBagConstraints.EAST, ni_playseqperiod);
		AwtX.gridBagAdd(play_container, 0, -1, 4, 1, GridBagConstraints.WEST, dox_playslowmode);

		// container buffer display
		MuiBoxN buffer_container = new MuiBoxN(mf, "Display Buffer", new GridBagLayout());
		AwtX.gridBagAdd(buffer_container, 0, -1, 3, 1, GridBagConstraints.EAST, ni_playbuffer);
		AwtX.gridBagAdd(buffer_container, 0, -1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			ni_playbuffer.getScrollPot(), new Insets(0,0,0,0));

		MuiBoxN stamp_container = new MuiBoxN(mf, "Display Stamp", new GridBagLayout());
		if (XXAP.isXXAPStyle() || XXAP.isCViewStyle()) {
			for (int unit = 0, j = 0, dev = xcio.getVideoControlMap(); dev != 0; dev >>= 1, unit++) {
				if ((dev&1) != 0
					&& ((xcio.getUnitsPerCamera() <= 1) || ((unit % xcio.getUnitsPerCamera()) == 0)))
					AwtX.gridBagAdd(stamp_container, 0, -1, 3, 1, GridBagConstraints.EAST, ni_dates[unit]);
				j += dev&1;
			}
		}
		MuiBoxN overlay_container = new MuiBoxN(mf, "Display Overlay", new GridBagLayout());
		AwtX.gridBagAdd(overlay_container, 0, -1, 1, 1, GridBagConstraints.EAST, on_overlaydate);
		AwtX.gridBagAdd(overlay_container, 0, -1, 1, 1, GridBagConstraints.EAST, on_overlaybufn);
		AwtX.gridBagAdd(overlay_container, 0, -1, 1, 1, GridBagConstraints.EAST, on_stampdate);
		AwtX.gridBagAdd(overlay_container, 0, -1, 1, 1, GridBagConstraints.EAST, on_stampbufn);
		AwtX.gridBagAdd(overlay_container, 1, -1, 1, 1, GridBagConstraints.EAST, new Label(" "));
		AwtX.gridBagAdd(overlay_container, 2, 0, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_textstyle);
		AwtX.gridBagAdd(overlay_container, 2, 2, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_marktext);

		// style container
		MuiBoxN style_container = new MuiBoxN(mf, "Style", new GridBagLayout());
		AwtX.gridBagAdd(style_container, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_style1);
		AwtX.gridBagAdd(style_container, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_style2);

		// ftp container
		MuiBoxN ftp_main_container = new MuiBoxN(mf, "FTP Copy", new GridBagLayout());
		dox_ftpMode.setLayout(new GridLayout(1, 0));

		MuiBoxN url_options_container = new MuiBoxN(mf, "URL", new GridBagLayout());
		MuiBoxN ftp_options_container = new MuiBoxN(mf, "FTP", new GridBagLayout());
		MuiBoxN cpy_options_container = new MuiBoxN(mf, "", new GridBagLayout()); 
		AwtX.gridBagAdd(url_options_container, 0, -1, 3, 1, GridBagConstraints.EAST, fi_urlnames,
			MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(url_options_container, 0, -1, 3, 1, GridBagConstraints.EAST, dox_ftpMode);
		
		AwtX.gridBagAdd(ftp_options_container, 0, -1, 3, 1, GridBagConstraints.EAST, fi_ftp,
			MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(ftp_options_container, 0, -1, 1, 1, GridBagConstraints.EAST, on_ftpToTmp);
		AwtX.gridBagAdd(ftp_options_container, 1, -1, 1, 1, GridBagConstraints.EAST, on_ftpLog);
		AwtX.gridBagAdd(ftp_options_container, 2, -1, 1, 1, GridBagConstraints.EAST, ni_ftpTimeout);

		AwtX.gridBagAdd(ftp_main_container, 0, -1, 1, 3, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, url_options_container);
		AwtX.gridBagAdd(ftp_main_container, 0, -1, 1, 4, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, ftp_options_container);
		AwtX.gridBagAdd(ftp_main_container, 0, -1, 3, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, bon_ftpOn,
			MuiStyle.getScaledVerticalInsets(100));

		MuiBoxN http_main_container = new MuiBoxN(mf, "HTTP Server", new GridBagLayout());
		MuiBoxN http_options_container = new MuiBoxN(mf, "HTTP", new GridBagLayout());
		AwtX.gridBagAdd(http_options_container, 0, -1, 1, 1, GridBagConstraints.CENTER, ni_httpPort,
			MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(http_options_container, 1, -1, 1, 1, GridBagConstraints.CENTER, new Label("  "),
			MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(http_options_container, 2, -1, 1, 1, GridBagConstraints.CENTER, on_httpLog,
			MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(http_main_container, 0, -1, 3, 3, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, http_options_container);
		AwtX.gridBagAdd(http_main_container, 0, -1, 3, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, bon_httpOn,
			MuiStyle.getScaledVerticalInsets(100));

		// file main card
		cardpause =  new MuiCard(131072);
		// Pause on and off settings come from the superclass panels.
		cardpause.addCard(mf, "Pause On", "Capture Pause On", pik_pause1);
		cardpause.addCard(mf, "Pause Off", "Capture Pause Off", pik_pause0);
		cardcapt =  new MuiCard(131072);
		// Capture tab: buffer count, timing and mode.
		cardcapt.addCard(mf, "Capture Rate & Mode", new MuiBorderPanel(btn_container, null, linespace_container, null, capop_container));
		cardcapt.addCard(mf, "Event Start", "Capture Event Start", pik_trigger0);
		cardcapt.addCard(mf, "Event Stop", "Capture Event Stop", pik_trigger1);
		cardcapt.addCard(mf, "Pause", "Capture Pause", cardpause);
		cardcapt.addCard(mf, "Advanced", "Capture Advanced", advanced_container);
		cardcapt.addCard(mf, "Stats", "Capture Stats", twod_stats_container);

		MuiCard display_main_card = new MuiCard(131072);
		display_main_card.addCard(mf, "Display Rate", play_container);
		display_main_card.addCard(mf, "Display Stamp", stamp_container);
		display_main_card.addCard(mf, "Display Overlay", overlay_container);
		// Top-level tabs: capture, file formats, display, FTP and HTTP; the style tab is added
		// only when XXAP.okObscureRD allows.
		MuiCard main_card = new MuiCard();
		main_card.addCard(mf, "Capture", 
			new MuiBorderPanel(null, null, cardcapt,
				new MuiBorderPanel(null, null, status_container, null, configure_container), null)); 
		main_card.addCard(mf, "File", file_container);
		main_card.addCard(mf, "Display",
			new MuiBorderPanel(null, null,
				display_main_card, null,
				buffer_container));
		main_card.addCard(mf, "FTP Copy", ftp_main_container);
		main_card.addCard(mf, "HTTP Server", http_main_container);
		if (XXAP.okObscureRD())
			main_card.addCard(mf, "Style", style_container);

		// other
		swingSetLayout(new BorderLayout());
		swingAdd("Center", main_card);

		MuiFlowPanel flp_btncollection = new MuiFlowPanel(
			btn_preview,
			btn_record, new Label("  "),
			btn_std, new Label("  "),
			btn_alloc);
		swingAdd("South", flp_btncollection);
		swingAdd("North",  super_file_container);

		// Enables and disables inputs for the initial seqstate.
		setMuiDisable();
		// Shows the options card for the stored format.
		setFileFormatPanel();

		// Registers for notifications from the live video object only in the preview-capable
		// setup, matching the removal in dispose.
		if (xciv == seqiv)
			xcio.addVatcher(this);

		// Replays the HTTP toggle so a saved enabled setting starts the server at once.
		muiAction(bon_httpOn, null, null);
	}

	/**
	 * The superclass parms field is cast to the file-specific parameter type.
	 */
	protected final PIXCISeqFileParms parms() {
	    return (PIXCISeqFileParms)parms;
	}

	/**
	 * Disposes the format panels, hands the current settings to the viewer context and the keeper
	 * for the next panel, and stops the server before the superclass tears down.
	 */
	public void dispose() {
		if (pck_tiff != null) pck_tiff.dispose();
		if (pck_bigtiff != null) pck_bigtiff.dispose();
		if (pck_jpeg != null) pck_jpeg.dispose();
		if (pck_bmp != null) pck_bmp.dispose();
		if (pck_avi != null) pck_avi.dispose();
		if (pck_pgm != null) pck_pgm.dispose();
		if (pck_fits != null) pck_fits.dispose();
		// Mirrors the addVatcher condition in the constructor.
		if ((xciv == seqiv) && (xcio != null))
			xcio.removeVatcher(this);
		// copy local settings to the object
		if (xciv != null)
				xciv.setImageContextParms(parms);
		// Stores the settings so a later panel can start from them.
		PIXCISeqFileParms.setKeeper(parms);
		// Stopped before super.dispose so the thread no longer reads parms or seqio.
		stopHttp();
		super.dispose();
	}

	/**
	 * Stops the HTTP thread if the panel is collected without dispose; stopHttp copes with a null
	 * thread.
	 */
	protected void finalize()
		throws Throwable
	{
		stopHttp();
		super.finalize();
	}

	// returns the viewer of the image object that is used for camera unit index
	protected ImageVorker getPlayIV(ImageObj io, int index) {
		// Only sequence file objects have slaves; any other object yields null.
		if (io instanceof PIXCISeqFileImageObj) {
			PIXCISeqFileImageObj io_seqfile = (PIXCISeqFileImageObj)io; 
			return io_seqfile.slaveio[index].findAVorker(null, false);
		} else
			return null;
	}

	// returns the image object that is used for camera unit index
	protected ImageObj getPlayIO(ImageObj io, int index) {
		// Same slave lookup as getPlayIV but returns the object itself.
		if (io instanceof PIXCISeqFileImageObj) {
			PIXCISeqFileImageObj io_seqfile = (PIXCISeqFileImageObj)io; 
			return io_seqfile.slaveio[index];
		} else
			return null;
	}

	/**
	 * Builds the file dialog's type list with the current format's extension moved to the front.
	 */
	private String getMuiFileTypeList() {
		String muifiletypes = ".avi,.bmp,.btf,.fts,.jpg,.ppm,.pgm,.pbm,.tif,*.*"; 
		String addfiletype = "";
		// get add file type for dialog
		switch (parms().fileop) {
		case TYPE_FTS1:
		case TYPE_FTS:
			addfiletype = ".fts,";
			break;
		case TYPE_JPG:
			addfiletype = ".jpg,";
			break;
		case TYPE_TIF1:
		case TYPE_TIF:
			addfiletype = ".tif,";
			break;
		case TYPE_BTF1:
		case TYPE_BTF:
			addfiletype = ".btf,";
			break;
		case TYPE_PGM1:
		case TYPE_PGM:
			addfiletype = ".ppm,.pgm,.pbm,";
			break;
		case TYPE_BMP:
			addfiletype = ".bmp,";
			break;
		case TYPE_AVI1:
			addfiletype = ".avi,";
			break;
		}
		// For TYPE_JPG the list becomes ".jpg,.avi,.bmp,.btf,.fts,.ppm,.pgm,.pbm,.tif,*.*".
		int addfiletypeindex = muifiletypes.indexOf(addfiletype);
		// An index of 0 means the type is already first (".avi") or no extension was chosen (empty
		// string matches at 0), so the list stays as is.
		if (addfiletypeindex > 0) {
			muifiletypes = 
				addfiletype
				+ muifiletypes.substring(0, addfiletypeindex)
				+ muifiletypes.substring(addfiletypeindex + addfiletype.length());
		}
		return muifiletypes;
	}

	/**
	 * Extension used as the suffix when automatic names are stamped; the portable map formats
	 * yield all three extensions.
	 */
	private String getMuiFileType(int type) {
		switch (type) {
		case TYPE_TIF1:
		case TYPE_TIF:
			return ".tif";
		case TYPE_BTF1:
		case TYPE_BTF:
			return ".btf";
		case TYPE_BMP:
			return ".bmp";
		case TYPE_FTS1:
		case TYPE_FTS:
			return ".fts";
		case TYPE_JPG:
			return ".jpg";
		case TYPE_AVI1:
			return ".avi";
		case TYPE_PGM1:
		case TYPE_PGM:
			return ".ppm,.pgm,.pbm";
		default:
			return "";
		}
	}
	
	/**
	 * Format key string handed to the slave objects together with the format settings; TYPE_AVI1
	 * maps to "AVI".
	 */
	private String getFileInfoType() {
		switch (parms().fileop) {
		case TYPE_TIF:
			return "TIF";
		case TYPE_TIF1:
			return "TIF1";
		case TYPE_BTF:
			return "BTF";
		case TYPE_BTF1:
			return "BTF1";
		case TYPE_BMP:
			return "BMP";
		case TYPE_FTS1:
			return "FTS1";
		case TYPE_FTS:
			return "FTS";
		case TYPE_JPG:
			return "JPG";
		case TYPE_PGM1:
			return "PGM1";
		case TYPE_PGM:
			return "PGM";
		case TYPE_AVI1:
			return "AVI";
		default:
			return "";
		}
	}
	
	/**
	 * Delegates to the sequence object's own test of whether a code is a single-file (video)
	 * format.
	 */
	private boolean videoType(int type)
	{
		return PIXCISeqFileImageObj.filetypeIsVideoFile(type);
	}

	/**
	 * Takes the settings from the format panel matching parms().fileop, fresh on each call, and
	 * null for an unknown code.
	 */
	private ImageFormatParms getFormatParms() {
		
		ImageFormatParms parms = null;
		
		switch (parms().fileop) {
			case TYPE_TIF:
				parms = pck_tiff.getImageTiffParms();
				// Bits used are copied from the first bits-per-sample entry; the JPEG and portable
				// map cases skip this step.
				parms.s.d.i_bitsused = parms.s.tiff_bitspersample[0];
				break;
			case TYPE_BTF1:
			case TYPE_BTF:
				parms = pck_bigtiff.getImageTiffParms();
				parms.s.d.i_bitsused = parms.s.tiff_bitspersample[0];
				break;
			case TYPE_TIF1:
				parms = pck_tiff.getImageTiffParms();
				parms.s.d.i_bitsused = parms.s.tiff_bitspersample[0];
				break;
			case TYPE_BMP:
				parms = pck_bmp.getImageBmpParms();
				parms.s.d.i_bitsused = parms.s.tiff_bitspersample[0];
				break;
			case TYPE_FTS1:
				parms = pck_fits.getImageFitsParms();
				parms.s.d.i_bitsused = parms.s.tiff_bitspersample[0];
				break;
			case TYPE_FTS:
				parms = pck_fits.getImageFitsParms();
				parms.s.d.i_bitsused = parms.s.tiff_bitspersample[0];
				break;
			case TYPE_JPG:
				parms = pck_jpeg.getImageJPEGParms();
				break;
			case TYPE_PGM1:
				parms = pck_pgm.getImagePGMParms();
				break;
			case TYPE_PGM:
				parms = pck_pgm.getImagePGMParms();
				break;
			case TYPE_AVI1:
				parms = pck_avi.getImageBmpParms();
				parms.s.d.i_bitsused = parms.s.tiff_bitspersample[0];
				break;
			default:
				break;
		}
		return parms;
	}

	/**
	 * Returns the file description from the matching format panel, with bits used taken from the
	 * first bits-per-sample entry except for JPEG; unknown codes return null.
	 */
	private Jpximfileinfo getFileInfo()
	{
		Jpximfileinfo info = null;

		switch (parms().fileop) {
			case TYPE_TIF:
				info = pck_tiff.getJpximfileinfo();
				info.d.i_bitsused = info.tiff_bitspersample[0];
				break;
			case TYPE_BTF1:
			case TYPE_BTF:
				info = pck_bigtiff.getJpximfileinfo();
				info.d.i_bitsused = info.tiff_bitspersample[0];
				break;
			case TYPE_TIF1:
				info = pck_tiff.getJpximfileinfo();
				info.d.i_bitsused = info.tiff_bitspersample[0];
				break;
			case TYPE_BMP:
				info = pck_bmp.getJpximfileinfo();
				info.d.i_bitsused = info.tiff_bitspersample[0];
				break;
			case TYPE_FTS1:
				info = pck_fits.getJpximfileinfo();
				info.d.i_bitsused = info.tiff_bitspersample[0];
				break;
			case TYPE_FTS:
				info = pck_fits.getJpximfileinfo();
				info.d.i_bitsused = info.tiff_bitspersample[0];
				break;
			case TYPE_JPG:
				info = pck_jpeg.getJpximfileinfo();
				break;
			case TYPE_PGM1:
				info = pck_pgm.getJpximfileinfo();
				info.d.i_bitsused = info.tiff_bitspersample[0];
				break;
			case TYPE_PGM:
				info = pck_pgm.getJpximfileinfo();
				info.d.i_bitsused = info.tiff_bitspersample[0];
				break;
			case TYPE_AVI1:
				info = pck_avi.getJpximfileinfo();
				info.d.i_bitsused = info.tiff_bitspersample[0];
				break;
		}

		return info;
	}

	/**
	 * Switches the options card by format code; the single and multi forms of each format share
	 * one card.
	 */
	private void setFileFormatPanel()
	{
		switch (parms().fileop) {
			case TYPE_TIF:
				((CardLayout)box_fileparm.getLayout()).show(box_fileparm, "TIFF");
				break;
			case TYPE_BTF1:
			case TYPE_BTF:
				((CardLayout)box_fileparm.getLayout()).show(box_fileparm, "BIGTIFF");
				break;
			case TYPE_TIF1:
				((CardLayout)box_fileparm.getLayout()).show(box_fileparm, "TIFF");
				break;
			case TYPE_BMP:
				((CardLayout)box_fileparm.getLayout()).show(box_fileparm, "BMP");
				break;
			case TYPE_FTS1:
				((CardLayout)box_fileparm.getLayout()).show(box_fileparm, "FTS");
				break;
			case TYPE_FTS:
				((CardLayout)box_fileparm.getLayout()).show(box_fileparm, "FTS");
				break;
			case TYPE_JPG:
				((CardLayout)box_fileparm.getLayout()).show(box_fileparm, "JPEG");
				break;
			case TYPE_PGM1:
				((CardLayout)box_fileparm.getLayout()).show(box_fileparm, "PGM");
				break;
			case TYPE_PGM:
				((CardLayout)box_fileparm.getLayout()).show(box_fileparm, "PGM");
				break;
			case TYPE_AVI1:
				((CardLayout)box_fileparm.getLayout()).show(box_fileparm, "AVI");
				break;
		}
	}

	/**
	 * Copies every panel-owned input into parms(), then lets the superclass read its own inputs.
	 */
	protected void getMuiInput(Object source) {
		// Skipped until the panel's own inputs have been created, while still calling the
		// superclass.
		if (dox_fileop != null) {
			parms().fileop = dox_fileop.getTheVar().get();
			parms().filefiles = dox_filefiles.getTheVar().get();
			parms().ftpToTmp  = on_ftpToTmp.getTheVar().get();
			parms().cpyToTmp  = on_cpyToTmp.getTheVar().get();
			parms().ftpLog  = on_ftpLog.getTheVar().get();
			parms().httpLog  = on_httpLog.getTheVar().get();
			parms().captautoname  = on_autoname.getTheVar().get();
			parms().ftpMode  = dox_ftpMode.getTheVar().get();
			parms().ftpOn  = bon_ftpOn.getTheVar().get();
			parms().httpOn  = bon_httpOn.getTheVar().get();			
			parms().pathstyle = dox_pathstyle.getTheVar().get();
			parms().updatediskstats = on_updatediskstats.getTheVar().get();
			parms().captStartWithOldest = on_captStartWithOldest.getTheVar().get();
			parms().ftpTimeout = ((RefDbl)ni_ftpTimeout.getTheVar()).get();
			parms().httpPort = ((RefInt)ni_httpPort.getTheVar()).get();
		}
		// Runs for all callers so the shared capture inputs are read as well.
		super.getMuiInput(source);
	}

	protected void setMuiDisable() {
		setMuiDisable(false);
	}

	/**
	 * Sets each input's active state and disable code from seqstate; returns early until the file
	 * pattern inputs exist.
	 */
	protected void setMuiDisable(boolean cliponly) {
		super.setMuiDisable(cliponly);

		if (fi_pathnames == null)
			return;

		// state
		boolean statuspause = seqstate == 112;
		// The status flags below are compared against the seqstate values that muiAction,
		// startAlloc and the superclass assign.
		boolean statusrecord = seqstate == 114;
		boolean statusallocating = seqstate == 97;
		boolean statusreset = seqstate < 0;
		boolean statuspreview = seqstate == 108;
		boolean statusstdby	= seqstate == 0;
		boolean statusrestart = seqstate == -2;
		// Reset with automatic naming on still counts as ready, because startCapture will create
		// new names.
		boolean taskautoPending = statusreset 
			&& (parms().captautoname != 0);
		// Options usable in standby or while recording.
		boolean taskdurable0 = (statusstdby == true) || (statusrecord == true);
		// Allocation is possible in standby and stays lit while allocating.
		boolean taskdurable1 = statusstdby || statusallocating;
		// Hardware-related choices such as format and pattern are editable only in standby or
		// reset.
		boolean taskhweditable	= statusstdby || statusreset;
		boolean taskreadable = statusstdby || statuspreview;
		// FTP, HTTP and related options stay changeable in standby, recording, pending automatic
		// naming and restart.
		boolean taskftpPending = statusstdby || statusrecord || taskautoPending || statusrestart;

		// Allocation also needs the write protection to be off.
		btn_alloc.setEnabled(taskdurable1 && writeprotect == 0);
		btn_alloc.setForeground(statusallocating ? MuiStyle.activityhighlightColor : MuiStyle.foreColor);

		// files
		{
			// Patterns remain shown while pausing, allocating or recording, but with a nonzero
			// disable code unless editable.
			boolean fi_pathnames_active =
				taskhweditable
				| statuspause | statusallocating | statusrecord;
			// Disable code 0 when editable, otherwise 5.
			int fi_pathnames_disable = taskhweditable ? 0 : 5; 

			// Only the set of inputs matching the path style is active; the other set is switched
			// off entirely.
			if ((parms().pathstyle & (PIXCISeqFileParms.PATHCOMMONPATTERN | PIXCISeqFileParms.PATHSIMPLEPATTERN)) != 0) { 
				fi_pathnames.setActive(
					fi_pathnames_active
					| statuspause | statusallocating | statusrecord, fi_pathnames_disable);
				for (int i = 0; i < fi_pathnamess.length; i++)
					fi_pathnamess[i].setActive(false, 0);
			} else {
				fi_pathnames.setActive(false, 0);
				for (int i = 0; i < fi_pathnamess.length; i++) {
					fi_pathnamess[i].setActive(
						fi_pathnames_active
						| statuspause | statusallocating | statusrecord, fi_pathnames_disable);
				}
			}
			// The format list keeps disable code 0 only in reset.
			dox_fileop.setActive(taskhweditable | statusallocating | statusrecord,
				statusreset ? 0 : 5);
			dox_pathstyle.setActive(
				fi_pathnames_active
				| statuspause | statusallocating | statusrecord,
				fi_pathnames_disable);
			// Each path style item is enabled by the unit count; the disable code 5 is given only
			// when not editable and the style fits the camera count.
			dox_pathstyle.setActive1(PIXCISeqFileParms.PATHSIMPLEPATTERN,
				taskhweditable
				| statuspause | statusallocating | statusrecord && xcio.getVideoControlUnitCount() == 1,
				!taskhweditable
				&& (xcio.getVideoControlUnitCount() / xcio.getUnitsPerCamera() == 1)
				? 5 : 0);
			dox_pathstyle.setActive1(PIXCISeqFileParms.PATHCOMMONPATTERN,
				taskhweditable
				| statuspause | statusallocating | statusrecord && xcio.getVideoControlUnitCount() > 1,
				!taskhweditable
				&& (xcio.getVideoControlUnitCount() / xcio.getUnitsPerCamera() > 1)
				? 5 : 0);
			dox_pathstyle.setActive1(PIXCISeqFileParms.PATHMULTIPLEPATTERN,
				taskhweditable
				| statuspause | statusallocating | statusrecord && xcio.getVideoControlUnitCount() > 1,
				!taskhweditable
				&& (xcio.getVideoControlUnitCount() / xcio.getUnitsPerCamera() > 1)
				? 5 : 0);
			// The format panels follow the same editability; the AVI panel also takes the disable
			// code for its extra argument.
			pck_tiff.setActive(taskhweditable | statusallocating | statusrecord, taskhweditable ? 0 : 5, 0); 
			pck_bigtiff.setActive(taskhweditable | statusallocating | statusrecord, taskhweditable ? 0 : 5, 0); 
			pck_jpeg.setActive(taskhweditable | statusallocating | statusrecord, taskhweditable ? 0 : 5, 0); 
			pck_bmp.setActive(taskhweditable | statusallocating | statusrecord, taskhweditable ? 0 : 5, 0); 
			pck_fits.setActive(taskhweditable | statusallocating | statusrecord, taskhweditable ? 0 : 5, 0); 
			pck_avi.setActive(taskhweditable | statusallocating | statusrecord, taskhweditable ? 0 : 5, taskhweditable ? 0 : 5); 
			pck_pgm.setActive(taskhweditable | statusallocating | statusrecord, taskhweditable ? 0 : 5, 0); 
			on_stampdate.setActive(
				true,
				0);
			on_stampbufn.setActive(
				true,
				0);
			// Queue size is never editable.
			ni_xcqueueN.setActive(
				false,
				statusreset ? 0 : 3);
			// Disk statistics can also be toggled while allocating.
			on_updatediskstats.setActive(
				taskftpPending
				|| taskdurable1,
				0);
			// Copy, log and server options follow taskftpPending.
			on_ftpToTmp.setActive(taskftpPending, 0);
			on_cpyToTmp.setActive(taskftpPending, 0);
			on_ftpLog.setActive(taskftpPending, 0);
			on_httpLog.setActive(taskftpPending, 0);
			on_captStartWithOldest.setActive(
				taskftpPending
				, 0);
			ni_ftpTimeout.setActive(taskftpPending, 0);
			fi_urlnames.setActive(taskftpPending, 0);
			fi_ftp.setActive(taskftpPending, 0);
			fi_cpyname.setActive(taskftpPending, 0);
			dox_ftpMode.setActive(taskftpPending, 0);
			bon_ftpOn.setActive(taskftpPending, 0);
			bon_httpOn.setActive(taskftpPending, 0);
			// Automatic naming is shown in standby, recording and reset, with disable code 5 while
			// recording.
			on_autoname.setActive(
				taskdurable0 || statusreset,
				statusrecord ? 5 : 0);
			if (btn_driverassist != null) {
				// The setup button works only in standby.
				btn_driverassist.setEnabled((seqstate == 0));
			}
			if (btn_style1 != null) {
				// Each style button is enabled only when the other style is active and settings
				// are editable.
				btn_style1.setEnabled(taskhweditable && parms().windowStyle == 50);
				btn_style2.setEnabled(taskhweditable && parms().windowStyle == 49);
			}

			if (btn_preview != null) {
				// Preview needs standby or preview and live-mode support of the real video
				// control.
				btn_preview.setEnabled(
					taskreadable
						&& xcivgetVideoControlareLiveModesSupported(xciv)
					);
				btn_preview.setForeground(statuspreview ? MuiStyle.activityhighlightColor : MuiStyle.foreColor); 
			}

			if (cardcapt != null) {
				// Trigger cards are enabled from the capture operation bits, so they appear only
				// for triggered modes.
				this.cardcapt.setEnabled((parms.captop & 0x30) != 0, "Event Start");
				this.cardcapt.setEnabled((parms.captop & PIXCISeqCaptureParms.ISTRIGSTOP) != 0, "Event Stop");
			} 
			// Shows the per-unit patterns when PATHMULTIPLEPATTERN is set, otherwise the single
			// pattern.
			this.flp_file.setFlip(parms().pathstyle & PIXCISeqFileParms.PATHMULTIPLEPATTERN);
		}
	}

	// update input
	protected void setMuiConstraints(Object source) {
		// Playback limits span 0..imagessaved-1 and collapse to 0..0 when nothing is saved.
		ni_playseqstart.setConstraints(new MoiConstraintLong(
				0,
				Math.max(0, imagessaved - 1)));
		ni_playbuffer.setConstraints(new MoiConstraintLong(
				0,
				Math.max(0, imagessaved - 1),
				'i',
				imagessaved));
		ni_playseqend.setConstraints(new MoiConstraintLong(
				0,
				Math.max(0, imagessaved - 1)));
		// With fastest capture, live-capable hardware uses library live mode every field;
		// otherwise snaps every two frames' worth of fields, e.g. 1 frame per snap gives
		// captfieldint 2.
		if (parms.captfastest != 0)
			if (xciv.getVideoControl().areLiveModesSupported()) {
				parms.captfieldint = 1;
				parms.captmode = PIXCISeqCaptureParms.LIVELIB;
			} else {
				parms.captfieldint = xciv.getVideoControl().getFramesPerSnap() * 2;
				parms.captmode = PIXCISeqCaptureParms.SNAPFIELD;
			}
		// The superclass applies its own limits after these values are set.
		super.setMuiConstraints(source);
	}

	/**
	 * Disk statistics are taken from the first file name of the first active pattern.
	 */
	protected void updateFreeSpaceGUI() {
		// disk statistics of the first file pattern
		if ((parms().pathstyle & (PIXCISeqFileParms.PATHCOMMONPATTERN | PIXCISeqFileParms.PATHSIMPLEPATTERN)) != 0)
			super.updateFreeSpaceGUI(fi_pathnames.getTheVar().getName(0));
		else
			super.updateFreeSpaceGUI(fi_pathnamess[0].getTheVar().getName(0));
	}

	/**
	 * Infers the format code from the pattern's extension (case-insensitive) and the single/multi
	 * choice; returns true after storing a changed code in parms and dox_fileop.
	 */
	private boolean setFileTypeFromSuffix(String name, int filefiles) {

		int newtype = 0;
		String name_lc = name.toLowerCase();
		// '.tif' with '1' selects TYPE_TIF1 and with 'N' TYPE_TIF; when the current code already
		// matches, newtype stays 0 and nothing changes; otherwise any other format becomes
		// TYPE_TIF.
		if (name_lc.endsWith(".tif")) {
			if ((filefiles == '1') && parms().fileop != TYPE_TIF1)
				newtype = TYPE_TIF1;
			else if ((filefiles == 'N') && parms().fileop != TYPE_TIF)
				newtype = TYPE_TIF;
			else if (parms().fileop == TYPE_TIF1) {
			} else if (parms().fileop == TYPE_TIF) {
			} else if (parms().fileop != TYPE_TIF)
				newtype = TYPE_TIF;
		}
		if (name_lc.endsWith(".bmp"))
			if (parms().fileop != TYPE_BMP)
				newtype = TYPE_BMP;
		if (name_lc.endsWith(".jpg"))
			if (parms().fileop != TYPE_JPG)
				newtype = TYPE_JPG;
		if (name_lc.endsWith(".avi"))
			if (parms().fileop != TYPE_AVI1)
				newtype = TYPE_AVI1;
		// The three portable map extensions share one code pair.
		if (name_lc.endsWith(".pbm") || name_lc.endsWith(".pgm") || name_lc.endsWith(".ppm")) {
			if ((filefiles == '1') && parms().fileop != TYPE_PGM1)
				newtype = TYPE_PGM1;
			else if ((filefiles == 'N') && parms().fileop != TYPE_PGM)
				newtype = TYPE_PGM;
			else if (parms().fileop == TYPE_PGM1) {
			} else if (parms().fileop == TYPE_PGM) {
			} else if (parms().fileop != TYPE_PGM)
				newtype = TYPE_PGM;
			// The single-file portable map form is folded back to the per-image form, so e.g.
			// '.pgm' with '1' yields TYPE_PGM.
			if (newtype == TYPE_PGM1)
				newtype = TYPE_PGM;			// for now there is no single file format
		}
		if (name_lc.endsWith(".fts")) {
			if ((filefiles == '1') && parms().fileop != TYPE_FTS1)
				newtype = TYPE_FTS1;
			else if ((filefiles == 'N') && parms().fileop != TYPE_FTS)
				newtype = TYPE_FTS;
			else if (parms().fileop == TYPE_FTS1) {
			} else if (parms().fileop == TYPE_FTS) {
			} else if (parms().fileop != TYPE_FTS)
				newtype = TYPE_FTS;
		}
		// Here the per-image BigTIFF form is folded to the single-file form, so '.btf' with 'N'
		// yields TYPE_BTF1.
		if (name_lc.endsWith(".btf")) { 
			if ((filefiles == '1') && parms().fileop != TYPE_BTF1)
				newtype = TYPE_BTF1;
			else if ((filefiles == 'N') && parms().fileop != TYPE_BTF)
				newtype = TYPE_BTF;
			else if (parms().fileop == TYPE_BTF1) {
			} else if (parms().fileop == TYPE_BTF) {
			} else if (parms().fileop != TYPE_BTF)
				newtype = TYPE_BTF1;
			if (newtype == TYPE_BTF)
				newtype = TYPE_BTF1;			// for now there is no multiple file format
		}
		// Zero means the extension was unknown or already matched the current format.
		if (newtype != 0) {
			dox_fileop.setVar(new RefIntVar(parms().fileop = newtype));
			return true;
		}
		return false;
	}

	/**
	 * Maps the current format to its single-file or per-image twin when filefiles asks for it and
	 * the twin is supported; returns true only after a change.
	 */
	private boolean adjustFileTypeFromFilefiles(int filefiles) {

		int newtype = 0;

		if (filefiles == '1')
			if (typeTo1S(parms().fileop) != 0)
				newtype = typeTo1S(parms().fileop);
		if (filefiles == 'N')
			if (typeToNS(parms().fileop) != 0)
				newtype = typeToNS(parms().fileop);
		// Example: TYPE_PGM with '1' gives TYPE_PGM1, which typeSupported rejects, so the format
		// stays; BMP, JPEG and AVI have no twin and map to 0.
		if (newtype != 0)
			if (typeSupported(newtype)) {
				dox_fileop.setVar(new RefIntVar(parms().fileop = newtype));
				return true;
			}
		return false;
	}
	
	/**
	 * Sets the single/multi choice to '1' for video formats and 'N' for per-image formats,
	 * updating parms and the input together.
	 */
	private void adjustFilefilesFromFileop(int FileOperation) {
		if (PIXCISeqFileImageObj.filetypeIsVideoFile(FileOperation))
			dox_filefiles.updateVar(parms().filefiles = '1');
		if (PIXCISeqFileImageObj.filetypeIsImageFiles(FileOperation))
			dox_filefiles.updateVar(parms().filefiles = 'N');
	}

	/**
	 * Returns 0 when no checked pattern has a name, 1 when every checked pattern has one, and -1
	 * for a mix; force checks both pattern sets regardless of path style.
	 */
	private int chkPathnamesSet(boolean force) {
		boolean tmp_pathregistered = true;
		boolean tmp_pathempty = true;

		// A non-empty name clears tmp_pathregistered and an empty one clears tmp_pathempty, so the
		// two flags together tell none, all or some.
		if (((parms().pathstyle & (PIXCISeqFileParms.PATHCOMMONPATTERN | PIXCISeqFileParms.PATHSIMPLEPATTERN)) != 0) || force) {
			if (fi_pathnames.getTheVar().getName().length() > 0) {
				tmp_pathregistered = false;
			} else {
				tmp_pathempty = false;
			}
		}

		if (((parms().pathstyle & PIXCISeqFileParms.PATHMULTIPLEPATTERN) != 0) || force) {
			for (int i = 0; i < fi_pathnamess.length; i++) {
				if (fi_pathnamess[i].getTheVar().getName().length() > 0) {
					tmp_pathregistered = false;
				} else {
					tmp_pathempty = false;
				}
			}
		}

		// With no patterns checked both flags stay true and the result is 0.
		return  tmp_pathregistered ? 0 : tmp_pathempty ? 1 : -1;
	}

	/**
	 * Returns 0 when no active slave is in the given state, 1 when all are, and -1 for a mix.
	 */
	private int chkSeqioStates(int state) {
		boolean only = true;
		boolean neither = true;

		// Synchronized on the panel, the same lock muiAction holds while resizing patterns.
		synchronized (this) {
			for (int i = 0, dev = xcio.getVideoControlMap(); dev != 0; dev >>= 1, i++)
				if ((dev & 1) != 0) {
					if (seqio.slaveio[i].dopeState() != state) {
						neither = false;
					} else {
						only = false;
					}
				}
			// With no active units both flags stay true and the result is 0.
			return  only ? 0 : neither ? 1 : -1;
		}
	}

	/**
	 * Returns 0 when no files of any named pattern exist, 1 when every named pattern has files up
	 * to its end index, and -1 otherwise; throws error -4 when a scan fails.
	 */
	private int chkPathnamesExist(boolean force)
		throws JpxerrnoException
	{
		boolean tmp_pathexist = true;
		boolean tmp_pathnotexist = true;
		int maxIndex = 0;

		if (((parms().pathstyle & (PIXCISeqFileParms.PATHCOMMONPATTERN | PIXCISeqFileParms.PATHSIMPLEPATTERN)) != 0) || force)
			if (fi_pathnames.getTheVar().getName().length() > 0) {
				// The summary reports the highest existing index, below -1 for none, or
				// Integer.MIN_VALUE on failure.
				maxIndex = fi_pathnames.askExistingFileSummary(fi_pathnames.getTheVar());
				tmp_pathexist &= (maxIndex == fi_pathnames.getTheVar().getEnd());
				tmp_pathnotexist &= maxIndex < -1;
				// Failure is reported as error -4, which makes muiAction clear the patterns.
				if (maxIndex == Integer.MIN_VALUE)
					throw new JpxerrnoException(-4, "");
			}
		if (((parms().pathstyle & PIXCISeqFileParms.PATHMULTIPLEPATTERN) != 0) || force)
			for (int i = 0; i < fi_pathnamess.length; i++)
				if (fi_pathnamess[i].getTheVar().getName().length() > 0) {
					maxIndex = fi_pathnamess[i].askExistingFileSummary(fi_pathnamess[i].getTheVar());
					tmp_pathexist &= (maxIndex == fi_pathnamess[i].getTheVar().getEnd());
					tmp_pathnotexist &= maxIndex < -1;
					if (maxIndex == Integer.MIN_VALUE)
						throw new JpxerrnoException(-4, "");
				}
		
		// With no named patterns both flags stay true, so the result is 0.
		return  tmp_pathnotexist ? 0 : tmp_pathexist ? 1 : -1;
	}

	/**
	 * Smallest power of ten at least the count: 250 gives 10^ceil(2.398) = 1000, 100 gives 100, 1
	 * gives 1.
	 */
	private int stdUnitIndexIncrement(int captmaximages) {
		return (int)Math.pow(10, (int)Math.ceil(MathX.log10(captmaximages)));
	}

	/**
	 * Chooses the index step between units sharing one common pattern and the image count per
	 * unit, from files already on disk; results go to retval[0] (step) and retval[1] (count).
	 */
	private void findUnitIndexIncrement(int retval[], MuiFilesInput tmp_fi_pathnames, MoiFiles tmp_files, int n, int ii)
		throws JpxerrnoException
	{
		boolean r1 = true;
		// Candidate one: the standard power-of-ten step; every camera's shifted range must fit the
		// pattern, have its first and n-th file present, and contiguous files through n-1.
		for (int i = 0; i < (xcio.getVideoControlUnitCount() / xcio.getUnitsPerCamera()) && r1; i++) {
			MoiFiles tmp_files1 = new MoiFiles(
				tmp_files.getName(),
				tmp_files.getRC(),
				tmp_files.getStart() + stdUnitIndexIncrement(n) * i,
				tmp_files.getEnd() + stdUnitIndexIncrement(n) * i);
			// Example: n 250, step 1000, second camera needs indices 1000..1249 to lie within the
			// pattern's index count.
			if (stdUnitIndexIncrement(n) * i + n - 1 >= tmp_files.getRCIndices())
				r1 = false;
			if (! new MoiFile(tmp_files1.getName(0)).exists())
				r1 = false;
			if (! new MoiFile(tmp_files1.getName(n-1)).exists())
				r1 = false;
			// A scan failure aborts the whole search with error -4.
			int z = tmp_fi_pathnames.askLastExistingFile(tmp_files1);
			if (z == Integer.MIN_VALUE)
				throw new JpxerrnoException(-4, "");
			if (z + 1 < n)
				r1 = false; 
		}
		// Candidate two: the step ii passed in, tested the same way; a step below 1 is rejected at
		// once.
		boolean r2 = true;
		if (ii < 1)
			r2 = false;
		for (int i = 0; i < (xcio.getVideoControlUnitCount() / xcio.getUnitsPerCamera()) && r2; i++) {
			MoiFiles tmp_files1 = new MoiFiles(
				tmp_files.getName(),
				tmp_files.getRC(),
				tmp_files.getStart() + ii * i,
				tmp_files.getEnd() + ii * i);
			if (ii * i + n - 1 >= tmp_files.getRCIndices())
				r2 = false;
			if (! new MoiFile(tmp_files1.getName(0)).exists())
				r2 = false;
			if (! new MoiFile(tmp_files1.getName(n-1)).exists())
				r2 = false;
			int z = tmp_fi_pathnames.askLastExistingFile(tmp_files1);
			if (z == Integer.MIN_VALUE)
				throw new JpxerrnoException(-4, "");
			if (z + 1 < n)
				r2 = false; 
		}
		// If only one candidate fits, its step is used with count n.
		if (!r1 || !r2) {
			if (r1) {
				retval[0] = stdUnitIndexIncrement(n);
				retval[1] = n;
			} else if (r2) {
				retval[0] = ii;
				retval[1] = n;
			} else {
				// If neither fits, n is divided by the unit count and then by units per camera;
				// e.g. n 250 with 2 units and 1 per camera gives step 125 and count 125, the step
				// kept at least 1.
				retval[0] = Math.max(1, n/xcio.getVideoControlUnitCount()/xcio.getUnitsPerCamera());
				retval[1] = n/xcio.getVideoControlUnitCount()/xcio.getUnitsPerCamera(); 
			}
		} else {
			// When both fit, the larger step wins with count n.
			retval[0] = Math.max(ii, stdUnitIndexIncrement(n));
			retval[1] = n;
		}
	}
	
	/**
	 * Wraps askLastExistingFile, turning its failure value Integer.MIN_VALUE into error -4.
	 */
	private int findLastExist(MuiFilesInput fi_panthmames, MoiFiles tmp_files)
		throws JpxerrnoException
	{
		int z = fi_panthmames.askLastExistingFile(tmp_files);
		if (z == Integer.MIN_VALUE)
			throw new JpxerrnoException(-4, "");
		return z;
	}

	/**
	 * Per-image format to its single-file twin, or 0 if none.
	 */
	private int typeTo1S(int type) {
		switch(type) {
		case TYPE_FTS:
			return TYPE_FTS1;
		case TYPE_PGM:
			return TYPE_PGM1;
		case TYPE_TIF:
			return TYPE_TIF1;
		case TYPE_BTF:
			return TYPE_BTF1;
		default:
			return 0;
		}
	}
	
	/**
	 * Single-file format to its per-image twin, or 0 if none.
	 */
	private int typeToNS(int type) {
		switch(type) {
		case TYPE_FTS1:
			return TYPE_FTS;
		case TYPE_PGM1:
			return TYPE_PGM;
		case TYPE_TIF1:
			return TYPE_TIF;
		case TYPE_BTF1:
			return TYPE_BTF;
		default:
			return 0;
		}		
	}

	/**
	 * Of the paired forms, only single-file portable map and per-image BigTIFF are refused; other
	 * codes are allowed.
	 */
	private boolean typeSupported(int type) {
		switch(type) {
		case TYPE_FTS1:
			return true;
		case TYPE_PGM1:
			return false;
		case TYPE_TIF1:
			return true;
		case TYPE_BTF1:
			return true;
		case TYPE_FTS:
			return true;
		case TYPE_PGM:
			return true;
		case TYPE_TIF:
			return true;
		case TYPE_BTF:
			return false;
		default:
			return true;
		}
	}

	// set fileTypes for pathname creation
	private void setPathnamesFileTypes(String fileTypes) {
		// Gives all pattern inputs the dialog type list under the panel lock, skipping inputs not
		// yet created.
		synchronized (this) {
			if (fi_pathnames!= null)
				fi_pathnames.setFileTypes(fileTypes);
			if (fi_pathnamess!=null) {
				for (int i = 0; i < fi_pathnamess.length; i++)
					if (fi_pathnamess[i] != null)
						fi_pathnamess[i].setFileTypes(fileTypes);
			}
		}
	}

	// input
	public void muiAction(Object source, Object destination, Object data) {
		// Check configuration of capture object for FTP copy
		if (source.equals(bon_ftpOn)) {
			// FTP copying is refused in demo and lite modes; the toggle is set back to 0 and
			// nothing else runs.
			if (XxapIpr.isDemoMode(true, mesgErrFTP)) {
				bon_ftpOn.updateVar(0); 
				return;
			} else if (XxapIpr.isLiteMode(true, mesgErrFTP)) {
				bon_ftpOn.updateVar(0); 
				return;
			}
		}
		// no support for marktext in case of multiple images per file
		if (source.equals(btn_marktext)) {
			// Marking works per file, so it is refused for formats holding the whole sequence in
			// one file.
			if (seqio.filetypeIsVideoFile()) {
				ErrLog.postErrorECS(0, this, mesgNoMark);
				return;
			}
		}
		// update eventually free disk
		if (source.equals(on_updatediskstats)) {
			// Reads inputs first so the new toggle value decides the refresh; the superclass is
			// not called for this input.
			getMuiInput(source);
			if (parms().updatediskstats != 0)
				updateFreeSpaceGUI();
			return ;
		}
		if (source instanceof MuiInput)
			getMuiInput(source);
		if (source.equals(bon_httpOn) || source.equals(ni_httpPort)) {
			// A port change stops the running server first, so the restart binds the new port.
			if (source.equals(ni_httpPort))
				stopHttp();
			if (parms().httpOn != 0) {
				startHttp();
			} else
				stopHttp(); 
			return;
		}
		if (source.equals(btn_style1)) {
			// Style changes are passed to the sequence dialog and end handling here.
			seqio.seqdlg.setNewStyle(49);
			return ;
		}
		if (source.equals(btn_style2)) {
			seqio.seqdlg.setNewStyle(50); 
			return ;
		}
		if (source.equals(btn_preview)) {
			// Preview disconnects the sequence dialog, marks the preview state and starts live
			// display.
			seqio.seqdlg.disconnect();
			seqstate = 108;
			setMuiDisable();
			xciv.getVideoControl().goLive(false);
			return;
		}
		
		if (btn_driverassist != null) {
			if (source == btn_driverassist) {
				captureDriverAssistant(pxlib, "");
				return;
			}
		}
		if (source.equals(btn_std) && destination instanceof Integer) {
			// Only this destination code while previewing reconnects and returns to standby; other
			// codes fall through to the checks below.
			switch(((Integer)destination).intValue()) {
			case 32:
				if (seqstate == 108) {
					seqio.seqdlg.reconnect();
					seqstate = 0;
					setMuiDisable();
					return;
				}
				break;
			}
		}
		if (
			source.equals(fi_pathnames)
			|| source instanceof MuiFilesInput
			|| source.equals(ni_captmaximages)
			|| source.equals(dox_fileop)
			|| source.equals(dox_filefiles)
			|| source.equals(dox_pathstyle)
			) {
			// Reference name for format detection: the first name of the single pattern, or of the
			// first per-unit pattern with PATHMULTIPLEPATTERN.
			String name = fi_pathnames.getTheVar().getName(0); 
			//	pathstyle extension
			if ((parms().pathstyle & PIXCISeqFileParms.PATHMULTIPLEPATTERN) != 0) {
				name = fi_pathnamess[0].getTheVar().getName(0); 
			}
			if (source.equals(dox_fileop)) {
				// A format change updates the options card, the dialog type list and the
				// single/multi choice.
				setFileFormatPanel();
				setPathnamesFileTypes(getMuiFileTypeList());
				adjustFilefilesFromFileop(parms().fileop);
			}
					
			if (source.equals(fi_pathnames) || source instanceof MuiFilesInput)
				if (setFileTypeFromSuffix(name, parms().filefiles)) {
					setFileFormatPanel();
					setPathnamesFileTypes(getMuiFileTypeList());
					adjustFilefilesFromFileop(parms().fileop);
				}

			if (source.equals(dox_filefiles)) {
				// A single/multi change may switch the format to its twin.
				if (adjustFileTypeFromFilefiles(parms().filefiles)) {
					setFileFormatPanel();
					setPathnamesFileTypes(getMuiFileTypeList());
				}
			}
					
			try {
				// Cleared first so any failure below leaves no images reported.
				imagessaved = 0;
				boolean updateFstImagesMax = false;
				boolean b = true;
				// b reports whether the pattern's indices could be set from existing files; it
				// later decides whether numbering continues after them.
				if (((parms().pathstyle
					& (PIXCISeqFileParms.PATHCOMMONPATTERN | PIXCISeqFileParms.PATHSIMPLEPATTERN)) != 0))
					b = fi_pathnames.optionSetIndicesAsPerScanOfExistingFiles();
				else
					b = fi_pathnamess[0].optionSetIndicesAsPerScanOfExistingFiles();

				int c = chkPathnamesSet(false);
				int d = chkPathnamesExist(false);
				
				// Write protection is recomputed only when a pattern or path style changed: on
				// when names are set and some or all files already exist.
				if ((source == fi_pathnames) || (source instanceof MuiFilesInput) || source.equals(dox_pathstyle)) {
					writeprotect = 0;
					if (c == 0)
						writeprotect = 0;
					else if (d != 0)
						writeprotect = 1;
					on_writeprotect.setVar(new RefIntVar(writeprotect));
				}
				// No names at all raises error -4, which clears the patterns; a mix of set and
				// empty names raises error 0, which leaves them.
				if (c == 0)
					throw new JpxerrnoException(-4, "");
				else if (c == -1) {
					throw new JpxerrnoException(0, "");
				}

				// filename check
				if ((parms().pathstyle & PIXCISeqFileParms.PATHMULTIPLEPATTERN) != 0) 
					for (int i = 0; i < fi_pathnamess.length; i++)
						for (int j = i + 1; j < fi_pathnamess.length; j++) {
							// Identical first names in two per-unit patterns are refused, since
							// they would overwrite each other's files.
							String n1 = fi_pathnamess[i].getTheVar().getName(0);
							String n2 = fi_pathnamess[j].getTheVar().getName(0);
							if ((n1.length() > 0) && (n1.equals(n2))) {
								ErrLog.postErrorECS(0,
										this,
										mesgNames2);
								throw new JpxerrnoException(0, "");
							}
						}
				boolean somechange = false;
				int _firstIndInc = 0;
				// Pattern resizing runs under the panel lock, shared with chkSeqioStates and
				// setPathnamesFileTypes.
				synchronized (this) {
					updateFstImagesMax = true;
					
					// keep the file patterns if all files exist and neither count, format nor style changed
					if (!source.equals(ni_captmaximages)
						&& (d == 1)
						&& !source.equals(dox_fileop)
					    && !source.equals(dox_pathstyle)
					    ) {
						// Patterns are kept unchanged when all files exist and neither count,
						// format nor style triggered this call.
						updateFstImagesMax = false;
					}
					
					if (updateFstImagesMax) {
						// Needed index count: with the mask 2|1 (the single-pattern styles per the
						// path style comment) and several cameras, each camera gets a power-of-ten
						// block, e.g. 250 images and 2 cameras need 1000*2 = 2000 indices with a
						// step of 1000.
						int imdim3 = parms.captmaximages;
						if (((parms().pathstyle
							& (2 | 1)) != 0))
						{	
							if (xcio.getVideoControlUnitCount()/xcio.getUnitsPerCamera() > 1) {
								imdim3 = stdUnitIndexIncrement(imdim3) * xcio.getVideoControlUnitCount() / xcio.getUnitsPerCamera(); 
								_firstIndInc = stdUnitIndexIncrement(parms.captmaximages);
							}
						}
						// Single-file formats need one file per camera with step 1 on a shared
						// pattern, or one file and no step per unit.
						if (videoType(parms().fileop)) {
							if (((parms().pathstyle
								& (2 | 1)) != 0))
							{
								imdim3 = 1 * xcio.getVideoControlUnitCount() / xcio.getUnitsPerCamera();
								_firstIndInc = 1;
							} else {
								imdim3 = 1;
								_firstIndInc = 0;
							}
						}

						// increase filenames if needed 
						if (((parms().pathstyle
							& (2 | 1)) != 0)) {
							// Patterns only grow here; setToFit is told whether the first file
							// already exists.
							if (fi_pathnames.getTheVar().getNIndices() < imdim3) 
							{
								somechange = true;
								fi_pathnames.getTheVar().setToFit(imdim3, new MoiFile(name).exists()); 
								fi_pathnames.updateVar();
							}
						} else {
							for (int i = 0; i < fi_pathnamess.length; i++)
								if (fi_pathnamess[i].getTheVar().getNIndices()
									< imdim3) {
									somechange = true;
									fi_pathnamess[i].getTheVar().setToFit(imdim3, new MoiFile(fi_pathnamess[i].getTheVar().getName(0)).exists());
									fi_pathnamess[i].updateVar();
								}
						}
					}
				}
				
				// Any pattern, style or single/multi change, or a resize, reconfigures every
				// active slave from the patterns.
				if (source.equals(fi_pathnames)
					|| (source instanceof MuiFilesInput) || 	source.equals(dox_pathstyle)
					|| source.equals(dox_filefiles) 
					|| somechange
					)
				{

					// start filename or pathstyle or filetype 
					seqstate = 0;
					// Starts at the largest value so the minimum over all slaves below gives the
					// common saved count.
					imagessaved = Integer.MAX_VALUE;
					
					// n: unit index, i: index of the used units
					for (int i = 0, dev = xcio.getVideoControlMap(), n = 0; dev != 0; dev >>= 1, n++) {
						if ((dev & 1) != 0) {
							MoiFiles files;
							MuiFilesInput tmp_fi_pathnames;
							int _firstInd = 1;
							// Each unit's range is shifted by the step times its slave index; e.g.
							// pattern 0..249, step 1000, slave index 1 gives 1000..1249.
							int _unitIndInc = _firstIndInc;
							// initialize multiple filenames
							if (((parms().pathstyle
								& (2 | 1)) != 0)) {
								tmp_fi_pathnames = fi_pathnames;
							} else {
								tmp_fi_pathnames = fi_pathnamess[i/xcio.getUnitsPerCamera()];
							}
							{
								 MoiFiles tmp_files = tmp_fi_pathnames.getTheVar();
								 files = new MoiFiles(tmp_files.getName(),
									 tmp_files.getRC(),
								tmp_files.getStart()
								+ _firstIndInc * seqio.slaveio[n].slaveindex,
								tmp_files.getEnd()
								+ _firstIndInc * seqio.slaveio[n].slaveindex);
							}
							
							// first unit: continue after the last existing file
							if (((i/xcio.getUnitsPerCamera()==0) 
									&& (b)
								)) {
								// find last existing index
								int z = findLastExist(tmp_fi_pathnames, files);
								// First camera only: numbering continues after the last existing
								// file, clamped to the index count; a missing scan result counts
								// as 0.
								if (z < 0)
									z = 0;
								_firstInd = Math.min(z + 1,
										files.getRCIndices());

								if (xcio.getVideoControlUnitCount()
									/ xcio.getUnitsPerCamera() > 1) {
									// For a shared common pattern with several cameras, the step
									// and count are re-derived from files already on disk.
									if (parms().pathstyle == PIXCISeqFileParms.PATHCOMMONPATTERN) {
										int[] retval = new int[] {0,0};
										findUnitIndexIncrement(retval, tmp_fi_pathnames, files, _firstInd, _firstIndInc);
										_unitIndInc = retval[0];
										_firstInd = retval[1];
									}
								}
							}
							
							// image file initialization
							try {
								// Gives the slave its names, format key, file description and
								// settings; the first index is used only when the indices came
								// from existing files, otherwise 1.
								seqio.slaveio[n].setFileNameAndFormatAndFormatParms(
									files,
									getFileInfoType(),
									getFileInfo(),
									getFormatParms(),
									_firstIndInc,
									true,
									(b) ?_firstInd : 1,
									_unitIndInc);
							} catch (JpxerrnoException jpxE) {
								// An unsupported existing file gets the resolution/format message;
								// other failures are reported against the pattern; both then clear
								// the patterns through error -4.
								if (jpxE.getMessage()
									.equals(seqio.mesgUnsupported)) {
									ErrLog.postErrorECS(
										0,
										this,
										mesgRes2);
								} else {
									ErrLog.postFile(
										this,
										jpxE,
										fi_pathnames.getTheVar().getName());
								}
								throw new JpxerrnoException(-4, "");
							}

							// The master slave may report a different step and format after
							// scanning, and later units use that step.
							if (seqio.slaveio[n].isMaster) {
								if (((parms().pathstyle
									& (2 | 1)) != 0))
									_firstIndInc
										= seqio.slaveio[n].dopeUnitIndexInc();
								// update file type
								if (seqio.slaveio[n].dopeFiletype() != 0) {
									adjustFilefilesFromFileop(seqio.slaveio[n].dopeFiletype());
									dox_fileop.updateVar(
										parms().fileop =
											seqio.slaveio[n].dopeFiletype());
								}
							}
							{
								// A slave without file names after setup counts as failure -4.
								files = seqio.slaveio[n].dopeFilenames();
								if (files == null)
									throw new JpxerrnoException(-4, "");
								
								// The saved count is the smallest among active slaves, so playback
								// never addresses a missing image.
								imagessaved = Math.min(
									imagessaved,
										seqio.slaveio[n].dopeImdim3().sez);
							}
						}
						i += dev & 1;
					}
				}

				// When every active slave reports state 1, the panel enters restart and shows no
				// saved images.
				if (chkSeqioStates(1) == 1)
				{
					seqstate = -2;
					imagessaved = 0;
				} 
				
				if (name.length() > 0
					&& (source.equals(fi_pathnames)
						|| (source instanceof MuiFilesInput)
						|| source.equals(dox_fileop))
					&& (d == 1)
					&& b
					&& (imagessaved > 0)) {
					// When a new pattern or format points at fully existing files, the capture
					// count adopts the number found.
					parms.captmaximages = imagessaved;
					ni_captmaximages.setVar(
						new RefIntVar(parms.captmaximages));
				}
			} catch (JpxerrnoException jpxe) {
				// Error -4 empties the patterns of the current style; every error leaves the reset
				// state with nothing saved.
				if (jpxe.errcode == -4) {
					if ((parms().pathstyle & PIXCISeqFileParms.PATHMULTIPLEPATTERN) != 0)
						for (int i = 0; i < fi_pathnamess.length; i++)
							fi_pathnamess[i].setVar(
								new MoiFiles("",'?',0, videoType(parms().fileop) ? 0 : filesEndNumber));
					else if ((parms().pathstyle & PIXCISeqFileParms.PATHSIMPLEPATTERN) != 0)
						fi_pathnames.setVar(
							new MoiFiles("",'?',0, videoType(parms().fileop) ? 0 : filesEndNumber));
					else
						fi_pathnames.setVar(
							new MoiFiles("",'?',0, videoType(parms().fileop) ? xcio.getVideoControlUnitCount() / xcio.getUnitsPerCamera() : filesEndNumber));
				}
				seqstate = -1;
				imagessaved = 0;
			} finally {
			    	// Whatever happened, limits, enabling, playback range and display return to
			    	// the first buffer of the new saved count.
			    	setMuiConstraints(source);
				setMuiDisable();
				playbuffer = 0;

				parms.playseqstart = 0;
				// The end index is at least 0, e.g. 0 saved gives 0..0.
				parms.playseqend = Math.max(imagessaved - 1, 0);
				ni_captsaved.setVar(new RefIntVar(imagessaved));
				ni_playseqstart.setVar(new RefIntVar(parms.playseqstart));
				ni_playseqend.setVar(new RefIntVar(parms.playseqend));
				ni_playbuffer.setVar(new RefIntVar(playbuffer));
				setCurrentBuffer(0, 2, true);
				updateFreeSpaceGUI();
			}
			// continue with the update of the URL pattern
			source = fi_urlnames;
		}


		if (source.equals(fi_urlnames)) {
			if (fi_urlnames.getTheVar().getName().length() > 0) {
				// The URL pattern is sized like the file patterns, power-of-ten blocks per camera
				// when there are several; an empty name resets it to 0..0.
				int imdim3 = parms.captmaximages;
					if (xcio.getVideoControlUnitCount()/xcio.getUnitsPerCamera() > 1) {
						imdim3 = stdUnitIndexIncrement(imdim3)
							* xcio.getVideoControlUnitCount() / xcio.getUnitsPerCamera(); 
					}
				fi_urlnames.getTheVar().setToFit(imdim3, true);
			} else {
				fi_urlnames.setVar(new MoiURLs("", '?', 0, 0));
			}
			fi_urlnames.updateVar();
		}
		if (source.equals(btn_alloc)) {
			// Allocation is refused in demo mode; otherwise it is allowed when the okCustomized
			// check passes, the format is per-image TIFF, or lite mode does not refuse the format.
			if (XxapIpr.isDemoMode(true, 8, mesgVideoToFile))
				return;
			else if (
				XXAP.okCustomized("user@licensee.example")
				|| (parms().fileop == TYPE_TIF)
				|| !(XxapIpr.isLiteMode(
					true,
					8,
					dox_fileop.getItemLabel(parms().fileop)))) {
				synchronized (this) {
					// Starts only from standby with no capture thread running.
					if ((captthrd == null) && (seqstate == 0))
						startAlloc(); 
				}
			}
		} else {
			// Every source except the allocate button also reaches the superclass, with the data
			// argument dropped.
			super.muiAction(source, destination, null);
		}
	}

	protected ImageVorkerVideoControl
	xcivgetVideoControl(ImageVorkerVideo xciv) {
		return xciv.getVideoControl();
	}

	protected boolean
	xcivgetVideoControlareLiveModesSupported(ImageVorkerVideo xciv) {
		// For the sequence memory control, the real hardware's live-mode support is asked instead
		// of the wrapper's.
		ImageVorkerVideoControl xcivc = xciv.getVideoControl();
		if (xcivc instanceof PIXCISeqMemVideoControl)
			return ((PIXCISeqMemVideoControl)xcivc).realAreLiveModesSupported();
		else
			return xcivc.areLiveModesSupported();
	}

	protected boolean
	xcivgetVideoControlareSnapModesSupported(ImageVorkerVideo xciv) {
		// Same unwrapping for snap-mode support.
		ImageVorkerVideoControl xcivc = xciv.getVideoControl();
		if (xcivc instanceof PIXCISeqMemVideoControl)
			return ((PIXCISeqMemVideoControl)xcivc).realAreSnapModesSupported();
		else
			return xcivc.areSnapModesSupported();
	}

	/**
	 * Playback is blocked in demo mode and, in lite mode, for formats other than those allowed;
	 * the lite check runs only when the format is not already allowed.
	 */
	protected void startPlay() {
		if (XxapIpr.isDemoMode(true, 8, mesgVideoToFile))
			return;

		// in lite mode only TIFF, or customized TIFF and single file PGM
		if (!(XXAP.okCustomized("user@licensee.example")
		&& (parms().fileop == TYPE_TIF || parms().fileop == TYPE_PGM1)) 

		&& (parms().fileop != TYPE_TIF)
		&&	XxapIpr.isLiteMode(	
				true,
				8,
				dox_fileop.getItemLabel(parms().fileop)))
		{
				return;
		}
		super.startPlay();
	}

	/**
	 * Resets the counters and displays, enters the allocate state and starts the Allocate thread
	 * as captthrd; synchronized with startCapture.
	 */
	protected synchronized void startAlloc() {
		if (captthrd == null) {
			imagessaved = 0;
			ni_captsaved.setVar(new RefIntVar(imagessaved));
			imagescaptrate1 = 0;
			ni_captrate1.setVar(new RefDblVar(imagescaptrate1));
			imagescaptrate2 = 0;
			ni_captrate2.setVar(new RefDblVar(imagescaptrate2));
			imagescaptured = 0;
			ni_captured.setVar(new RefLongVar(imagescaptured));
			stopflag = false;
			captthrdflag = false;
			seqstate = 97;
			setMuiDisable();
			captthrd = new Allocate(this); 
			captthrd.start();
		}
	}
	
	// (re)start capture
	protected synchronized void startCapture(int captfirst) {
		// Same demo and lite gating as startPlay, checked before any buffers or names change.
		if (XxapIpr.isDemoMode(true, 8, mesgVideoToFile))
			return;

		// in lite mode only TIFF, or customized TIFF and single file PGM
		if (!(XXAP.okCustomized("user@licensee.example")
		&& (parms().fileop == TYPE_TIF || parms().fileop == TYPE_PGM1)) 

		&& (parms().fileop != TYPE_TIF)
		&&	XxapIpr.isLiteMode(	
				true,
				8,
				dox_fileop.getItemLabel(parms().fileop)))
		{
				return;
		}
		// check filetype and capop circular and mark
		else if (seqio.filetypeIsVideoFile()) {
			// Circular recording rewrites files by index, which a single-file format cannot do.
			if ((parms.captop & PIXCISeqCaptureParms.ISCONTSEQ) != 0) {
				ErrLog.postErrorECS(0, this, mesgNoCont);
				return;
			}
		}

		// Check configuration of capture object for SW trigger
		if ((parms.captop & 0x70) != 0)
			if (XxapIpr.isDemoMode(true, mesgErrEvent))
				return; 
			else if (XxapIpr.isLiteMode(true, mesgErrEvent))
				return; 

		// update fi_pathnames with current date incl. seconds
		if ((parms().captautoname != 0)) {

			// Automatic names are stamped into the shared pattern and muiAction is replayed to
			// reconfigure the slaves; a reset state afterwards aborts the start.
			if ((parms().pathstyle
				& (1 | 2)) != 0) 
			{
				String sname = getMuiFileType(parms().fileop);
				fi_pathnames.dateTimeStamp(null, "", sname);
				muiAction(fi_pathnames, null, null);
				if (seqstate == -1)
					return;
			}
		
			if ((parms().pathstyle & PIXCISeqFileParms.PATHMULTIPLEPATTERN) != 0) {
				Date date = new Date();
				String sname = getMuiFileType(parms().fileop);
				// Per-unit patterns get a "_" suffix padded to nhex digits: 4 patterns give
				// ceil(log10 5) = 1 digit, 10 patterns ceil(log10 11) = 2 digits.
				int nhex = (int)Math.ceil(MathX.log10(fi_pathnamess.length+1));
				for (int i = 0; i < fi_pathnamess.length; i++)
					fi_pathnamess[i].dateTimeStamp(date, "_"
						+ IntX.toString(i, 10, nhex), sname);
				muiAction(fi_pathnamess[0], null, null);
				if (seqstate == -1)
					return;
			}
		}
		
		// Only starts when no capture thread is running.
		if (captthrd == null) {
			// check enough buffers in case of software loops
			if ((parms.captmode == PIXCISeqCaptureParms.LIVELIB)
				&& (xcio.getImdim3().sez < 2)) {
				String n1 = "2";
				String n2 = (btn_driverassist != null)
					? btn_driverassist.getLabel()
					: pxlib.getBoardName() + " Video Setup"; 
				ErrLog.postErrorECS(0, this,
					Frase.format(mesgNeedNBufs,
					new Frase(n1), new Frase(n2))); 
				return;
			}

			// allocate mem image
			try {
				Jpxywindow theImdim = xcio.getImdim();
				Jpximagedata imageData = xcio.getImageData(); 
				// (re)allocate capture buffers
				for (int i = 0, dev = xcio.getVideoControlMap(); dev != 0; dev >>= 1, i++) {
					if ((dev & 1) != 0) {
						// Each active unit gets one buffer of width * height * pixies elements in
						// the default type for the bit depth.
						captbuf[i] = new JpixelMem(
							Jpximage.defaultDatatype(imageData.i_bitsused),
							theImdim.sex*theImdim.sey*imageData.pixies);

						// All descriptors of a unit map the same buffer with identical geometry.
						for (int j = 0; j < captimage[i].length; j++) {
							captimage[i][j] = new Jpximage();
							captimage[i][j].pximage_memory3(
								captbuf[i].getAdrs(),
								captbuf[i].getSize(), 
								new Jpxy(theImdim.sex,theImdim.sey), 0,
								Jpximage.defaultDatatype(imageData.i_bitsused),
								imageData.i_bitsused,
								imageData.pixies,
								imageData.pixelhint,
								0,
								0.0F,
								0.0F,
								0);
						}
					}
				}

				// warning in case of BMP and 16 bits
				if ((parms().fileop == TYPE_BMP) && (xcio.getImageData().i_bitsused > 8))
					ErrLog.warnImageBitsSaved(this, "BMP");
				// BMP and AVI output warn when the video has more than 8 bits, as for BMP above.
				if ((parms().fileop == TYPE_AVI1) && (xcio.getImageData().i_bitsused > 8))
					ErrLog.warnImageBitsSaved(this, "AVI");

				// init all capture image objects
				for (int i = 0, dev = xcio.getVideoControlMap(); dev != 0; dev >>= 1, i++) {
					if ((dev & 1) != 0) {
						// Every active slave is prepared for the capture count with the current
						// format key, file description and settings.
						seqio.slaveio[i].initCapture(
								parms.captmaximages,
								getFileInfoType(),
								getFileInfo(),
								getFormatParms()
								);
					}
				}

			} catch (JpxerrnoException jpxE) {
				// Any setup failure releases what was allocated through stopCapture.
				ErrLog.post(this, jpxE);
				stopCapture();
				return;
			}
			// Statistics restart from zero for each capture.
			readbufstatMax =
			readbufstatS2 = 
			readbufstatS = 
			readbufstatN = 
			iostatMax =
			iostatS2 = 
			iostatS = 
			iostatN = 0;
			for (int i = 0; i < xcqueuestatN.length; i++)
				xcqueuestatMax[i] = xcqueuestatS[i] = xcqueuestatN[i] = 0;
			// Displays are reset only when statistics are collected.
			if (parms.skipperformancestats == 0) {
				txt_readbufstats.setVar(new RefStringVar("0/0/0/0"));
				txt_iostats.setVar(new RefStringVar("0/0/0/0"));
				for (int ii = 0; ii < txt_xcqueuestats.length; ii++)
					if (txt_xcqueuestats[ii] != null)
						txt_xcqueuestats[ii].setVar(new RefStringVar("0/0/0"));
			}
			if (parms.captStartWithOldest != 0) {
				// The clone's end is clamped to captmaximages-1 (at least 0), and the oldest
				// existing file there becomes the start, at least 0.
				MoiFiles tmpFiles = (MoiFiles)seqio.dope.filenames.clone();
				tmpFiles.setEnd(Math.min(tmpFiles.getEnd(),
					Math.max(0, parms.captmaximages - 1)));
				captfirst = Math.max(0, tmpFiles.findOldestExistingFileB(null, false)); 
			}	
			// (re)start capture thread
			if (parms().autoprotect != 0) {
				writeprotect = 1;
				on_writeprotect.setVar(new RefIntVar(writeprotect));
			}
			super.startCapture(captfirst);
		}
	}
	
	protected void stopCapture() {
		// The superclass stops the capture thread before slaves are closed and buffers freed.
		super.stopCapture();

		for (int i = 0, dev = xcio.getVideoControlMap(); dev != 0; dev >>= 1, i++)
			if ((dev & 1) != 0) 
					try {
						// Errors closing one slave are posted and the loop continues with the
						// others.
						seqio.slaveio[i].endCapture();
					} catch (JpxerrnoException jpxe) {
							ErrLog.post(this, jpxe);
				}

		// release the capture buffers
		int dev = xcio.getVideoControlMap();
		// Buffers and descriptors are released and nulled, so a later startCapture builds new
		// ones.
		for (int i = 0; dev != 0; dev >>= 1, i++) {
			if ((dev & 1) != 0) {
				if (captbuf[i] != null) {
					captbuf[i].free();
					captbuf[i] = null;
				}
				for (int j = 0; j < captimage[i].length; j++) {
					if (captimage[i][j] != null) {
						captimage[i][j].destruct();
						captimage[i][j] = null;
					}
				}
			}
		}

		updateFreeSpaceGUI();

		// Clear filenames and all objects if not after capture auto play
		if (parms().captnoautoplay != 0) {
			// With automatic playback off, patterns are emptied as after an error and slaves are
			// detached with null names; detach errors are ignored.
			if ((parms().pathstyle & PIXCISeqFileParms.PATHMULTIPLEPATTERN) != 0)
				for (int i = 0; i < fi_pathnamess.length; i++)
					fi_pathnamess[i].setVar(
						new MoiFiles("",'?',0, videoType(parms().fileop) ? 0 : filesEndNumber)); 
			else if ((parms().pathstyle & PIXCISeqFileParms.PATHSIMPLEPATTERN) != 0)
				fi_pathnames.setVar(
					new MoiFiles("",'?',0, videoType(parms().fileop) ? 0 : filesEndNumber)); 
			else
				fi_pathnames.setVar(
					new MoiFiles("",'?',0, videoType(parms().fileop) ? xcio.getVideoControlUnitCount() / xcio.getUnitsPerCamera() : filesEndNumber));

			dev = xcio.getVideoControlMap();
			for (int n = 0; dev != 0; dev >>= 1, n++)
				if ((dev&1) != 0) {
				try {
					seqio.slaveio[n].setFileNameAndFormatAndFormatParms(null, null, null, null, 0, false, 0, 0);
				} catch (JpxerrnoException jpxE) {
				}
			}

			updateFreeSpaceGUI();			
		}
	}
	
	private int vbTime() {
		return pxlib.getVidStatusTimeVcnt(xcio.getUnitBit(), 16384);
	}

	// set which buffer is displayed
	protected void setCurrentBuffer(int buffer, int advancemode) {

		// When the panel's viewer is the sequence viewer the superclass handles it; otherwise
		// every active slave viewer moves to the same buffer.
		if (xciv == seqiv) {
			super.setCurrentBuffer(buffer, advancemode);
		} else {
			for (int i = 0, dev = xcio.getVideoControlMap(); dev != 0; dev >>= 1, i++)
				if ((dev & 1) != 0) {
					if (seqio.slaveio[i] != null) {
						ImageVorker xciv = seqio.slaveio[i].findAVorker(null, false);
						if (xciv != null) {
							xciv.setCurrentBuffer(buffer, advancemode);
						}
					}
				}
		}	
	}
		
	// get which buffer is displayed
	protected int getCurrentBuffer() {
		// Returns the buffer shown by the first active slave that has a viewer, or 0 if none.
		if (xciv == seqiv) {
			return super.getCurrentBuffer();
		} else {
			for (int i = 0, dev = xcio.getVideoControlMap(); dev != 0; dev >>= 1, i++)
				if ((dev & 1) != 0) {
					if (seqio.slaveio[i] != null) {
						ImageVorker xciv = seqio.slaveio[i].findAVorker(null, false);
						if (xciv != null) {
							return xciv.getCurrentBuffer();
						}
					}
				}
		return 0;		
		}	
	}

	
	// running capture thread
	protected void captureRun(boolean			btnstop,
		    		boolean waitlive) {
		// Refreshes constraints so fastest-capture settings are applied before the loop starts.
		setMuiConstraints(null);
		// A single software-triggered start in library live mode is flagged for the superclass
		// loop.
		boolean captsinglesoft =
			(parms.captmode == PIXCISeqCaptureParms.LIVELIB)
			&& (parms.captop == PIXCISeqCaptureParms.SINGSEQTRIGSTART);
		// The window style set by btn_style2 selects the superclass stop-button behaviour.
		super.captureRun(parms().windowStyle == 49, captsinglesoft);
	}

	protected void captureRunInitTrigLive(
		Trigger		trigger,
		PIXCISeqCaptureParms p
	) throws JpxerrnoException
	{
		// A single triggered sequence with an interrupt trigger programs the library to fill all
		// frame buffers itself, at the set field interval.
		if (((p.captop & PIXCISeqCaptureParms.ISSINGSEQ) != 0)
			&& ((p.captop & PIXCISeqCaptureParms.ISTRIGGER) != 0)
			&& (trigger instanceof PIXCITrigger)
			&& ((PIXCITrigger)trigger).isTrigIrq()) {
			int nDev = xcio.getImdim3().sez;
			pxlib.setLiveSeqBuf(
				xcio.getVideoControlMap(),
				((PIXCIGpTrigTrigger)trigger).getEncoding(115),
				31232 + xcio.getDefineState(),
				null,
				1,
				nDev,
				1,
				0,
				p.captfieldint,
				97);
		} else {
			super.captureRunInitTrigLive(trigger, p);
		}
	}

	protected void
	captureRunLibLoopInitLiveSeq(
		Trigger trigger,
		int captfieldint
	) throws JpxerrnoException {
		// The live sequence is set up only when captureRunInitTrigLive did not already do so,
		// using the negation of its condition.
		if (((parms.captop & PIXCISeqCaptureParms.ISSINGSEQ) == 0)
			|| ((parms.captop & PIXCISeqCaptureParms.ISTRIGGER) == 0)
			|| !(trigger instanceof PIXCITrigger)
			|| !((PIXCITrigger)trigger).isTrigIrq())
			super.captureRunLibLoopInitLiveSeq(trigger, captfieldint);
	}

	protected void captureRunBody(
		Trigger			captStart,
		Trigger			captStop,
		Trigger			captPause,
		Trigger			captResume
	) {
		try {
			// Dispatches on capture mode; library live and snap modes have separate loops.
			if (parms.captmode == PIXCISeqCaptureParms.LIVELIB)
				captureRunLibLoop(
					captStart, captStop, captPause, captResume, 0);
			if (parms.captmode == PIXCISeqCaptureParms.SNAPTIMED
					|| parms.captmode == PIXCISeqCaptureParms.SNAPFIELD)
				captureRunSnapLoop(
					captStart, captStop, captPause, captResume, seqiv);
		} finally {
			// The GUI is put into the not-acquiring state even if a loop throws.
			captUpdateGUI(false, true, true);		//not acquiring
		}
	}

	// for I/O images
	protected void captReportOverrun() {	
		// Called when a frame arrives while the previous one is still being saved.
		ErrLog.postErrorECS(0, this, mesgSlow);
	}

	protected void captIOSaveBuffer(int i, long vt[], int tims)
		throws JpxerrnoException
	{
		// Missing slaves and all but the first unit of a multi-unit camera are skipped.
		if (seqio.slaveio[i] == null)
			return;
		if ((xcio.getUnitsPerCamera() > 1) && ((i % xcio.getUnitsPerCamera()) != 0))
			return;

		// save image to file
		long tim1 = 0;
		long tim2 = 0;
		// Target index wraps at the capture count, e.g. 25 captured with 10 maximum gives index 5.
		int nIm = (int)(imagescaptured % parms.captmaximages);

		String stampext1 = getMarkStampText(vt, i);
		// add time stamp
		markStampText(captimage[i][0], stampext1);

		// circular mode
		if ((parms.captop & PIXCISeqCaptureParms.ISCONTSEQ) != 0) {
			
			// Circular mode saves with index -1 and passes nIm as the second addNewBuffer
			// argument, unlike the sequence branch which passes -1.
			if (parms.skipperformancestats == 0) 
				tim1 = WinPeer.QueryPerformanceMillis();

			seqio.slaveio[i].saveImage(captimage[i], -1, vt, getFileInfo());
			
			if (parms.skipperformancestats == 0)
				tim2 = WinPeer.QueryPerformanceMillis();
			// When addNewBuffer returns false, the slave's viewer is moved to the new image.
			if (!seqio.slaveio[i].addNewBuffer(nIm, nIm, vt, nIm, captimage[i][0].peeradrs, captbuf[i])) {
				ImageVorker xciv = seqio.slaveio[i].findAVorker(null, false);
				if (xciv != null)
					xciv.setCurrentBuffer(nIm, 2, true);
			}
		} else {
			if (parms.skipperformancestats == 0)
				tim1 = WinPeer.QueryPerformanceMillis();

			seqio.slaveio[i].saveImage(captimage[i], nIm, vt, getFileInfo());

			if (parms.skipperformancestats == 0)
				tim2 = WinPeer.QueryPerformanceMillis();

			if (!seqio.slaveio[i].addNewBuffer(nIm, -1, vt, nIm, captimage[i][0].peeradrs, captbuf[i])) {
				ImageVorker xciv = seqio.slaveio[i].findAVorker(null, false);
				if (xciv != null)
					xciv.setCurrentBuffer(nIm, 2, true);
			}
		}

		// Update I/O Queue Stat
		statIO(tim1, tim2);
	    
		// copy FTP 
		if (
			(parms().ftpOn != 0)
			&& ! seqio.filetypeIsVideoFile()
		) {
			// Single-URL mode picks the URL by slave index; sequence mode adds image index and
			// step times slave index, e.g. 5 + 1000*1 = 1005.
			if (parms().ftpMode == (int)'u')
				capturl(fi_urlnames.getTheVar().getName(seqio.slaveio[i].slaveindex),
					seqio.slaveio[i].getSaveFileName((int)(imagescaptured % parms.captmaximages)));
			else
				capturl(fi_urlnames.getTheVar().getName((int)(imagescaptured % parms.captmaximages)+seqio.slaveio[i].dopeUnitIndexInc() * seqio.slaveio[i].slaveindex),
					seqio.slaveio[i].getSaveFileName((int)(imagescaptured % parms.captmaximages)));
		}
	}

	// read image from frame buffer
	protected long[] captIOReadBuffer(
		int i, int j, int k, int b
	) throws JpxerrnoException
	{
		// Returns null for missing slaves and secondary units of a camera, so callers must accept
		// no time stamp.
		if (seqio.slaveio[i] == null) {
			return null;
		}

		if ((xcio.getUnitsPerCamera() > 1) && ((i % xcio.getUnitsPerCamera()) != 0)) {
			return null;
		}

		// read image from buffer
		Jpximage src = null;
		// j is 1-based here; the time stamp and frame buffer use j-1.
		long vt[] = captBufferStatTimeStamp0(j-1, i);
		long tim1 = 0;
		long tim2 = 0;

		if (parms.skipperformancestats == 0)
			tim1 = WinPeer.QueryPerformanceMillis();
		try {
			// The raw frame is copied into the unit's capture buffer through descriptor [i][0].
			src = pxlib.getImageObj(i).getRawPximage(captimage[i][0].d.pixelhint, j-1);
			try {
				Jpxipl.pxip8_copy(null, src, captimage[i][0]);
			} catch(JpxerrnoException e) {
			    throw e;
			}
		} finally {
			// The raw descriptor is destroyed even if the copy fails.
			if (src != null)
				src.destruct();
		}
		if (parms.skipperformancestats == 0)
			tim2 = WinPeer.QueryPerformanceMillis();
		statBuf(tim1, tim2);
		return vt;
	}

	/**
	 * Accumulates count, sum, sum of squares and maximum of the read time in milliseconds.
	 */
	private void statBuf(long tim1, long tim2) {
		if (parms.skipperformancestats == 0) {
			readbufstatN++;
			readbufstatS += tim2 - tim1;
			readbufstatS2 += (tim2 - tim1) * (tim2 - tim1);
			readbufstatMax = Math.max(readbufstatMax, tim2 - tim1);
		}
	}

	/**
	 * Same accumulation for save time.
	 */
	private void statIO(long tim1, long tim2) {
		if (parms.skipperformancestats == 0) {
			iostatN++;
			iostatS += tim2 - tim1;
			iostatS2 += (tim2 - tim1) * (tim2 - tim1);
			iostatMax = Math.max(iostatMax, tim2 - tim1);
		}
	}
	
	// read and save image
	protected void captIOReadSaveBuffer(
		int i, int j, long vt[], int k, int b
	) throws JpxerrnoException
	{
	    // Skips secondary units, stamps the mark text into the unit's frame, then reads 0-based
	    // buffer j (passed as j+1) and saves it.
	    if ((xcio.getUnitsPerCamera() > 1) && ((i % xcio.getUnitsPerCamera()) != 0))
	    return;
		markStampText0(pxlib.getImageObj(i), getMarkStampText(vt, i), j);
		captIOReadBuffer(i, j+1, 0, b);
		captIOSaveBuffer(i, vt, 0);
	}

	// queue statistics
	protected void
	statXCqueue(
		int x_current,
		int x_current_dev[],
		int x_sz
	) {
		// Distance between a unit's queue position and the current one on a ring of x_sz, e.g. 2 -
		// 14 + 16 = 4; zero distances are not counted.
		if (parms.skipperformancestats == 0)
			for (int i = 0, dev = xcio.getVideoControlMap();
				dev != 0;
				dev >>= 1, i++)
				if ((dev & 1) != 0) {
					int y_current_dev =
						x_current_dev[i];
					y_current_dev -= x_current;
					if (y_current_dev < 0)	
						y_current_dev += x_sz;
					if (y_current_dev != 0) {
						xcqueuestatN[i]++;
						xcqueuestatS[i] += y_current_dev;
						xcqueuestatMax[i] =
							Math.max(xcqueuestatMax[i], y_current_dev);
					}
				}
	}

	/**
	 * Returns the slave's stamp for the index, or a zero pair when there is no slave or the index
	 * is out of range.
	 */
	protected long[] getTimeStamp(int index, int iv) {
		try {
			if ((seqio != null) && (seqio.slaveio[iv] != null))
				return seqio.slaveio[iv].getTimeStamp(index);
		} catch(ArrayIndexOutOfBoundsException e) {
		}
		return new long[2];
	}

	/**
	 * Background thread that pre-creates the recording files by copying each unit's first file to
	 * every missing index.
	 */
	class Allocate extends Thread {

		PIXCISeqFileAdjustPanel	seqcapt;

		public Allocate(PIXCISeqFileAdjustPanel seqcapt) {

			super(MuiSystem.theProcessThreadGroup(),
				null, MuiSystem.theThreadNamePrefix + "-PIXCISeqFileAdjust.Allocate");
			this.seqcapt = seqcapt; 
		}

		public void run() {
			// Runs one step below normal priority.
			Thread.currentThread().setPriority(Math.max(Thread.MIN_PRIORITY, Thread.NORM_PRIORITY-1));

			String sourcefile = "";
			String destfile = "";
			try {
				// Stops early when the capture, cancel or stop flag is set.
				for (int i = 0; (i < parms.captmaximages)
					&& !captthrdflag && !cancelflag && !stopflag; i++) {
					for (int j = 0, dev = xcio.getVideoControlMap();
					dev != 0;
					dev >>= 1, j++)
						if ((dev&1) != 0) {	
							sourcefile = seqio.slaveio[j].getSaveFileName(0);
							destfile = seqio.slaveio[j].getSaveFileName(i); 
							// Existing files are left untouched, so a repeated allocation only
							// fills gaps.
							if (!(new MoiFile(destfile)).exists())
								MoiFile.filecopy(sourcefile, destfile);
						}
					// Each index counts as one saved image for the progress display.
					captUpdateImageSaved(1, true);
					captUpdateGUI(true, true, false);
					if (parms().updatediskstats != 0)
						updateFreeSpaceGUI();
				}
			} catch(FileNotCreatableException fnce) {
				// Creation, open and other I/O failures are reported with the file involved, then
				// the thread ends.
				ErrLog.postFileCreate(seqcapt, fnce, destfile);
				return;
			} catch(FileNotFoundException fnfe) {
				ErrLog.postFileOpen(seqcapt, fnfe, sourcefile);
				return;
			} catch(IOException ioe) {
				ErrLog.post(seqcapt, ioe);
				return;
			} finally {
				// stopCapture runs on every exit, releasing state and returning the panel from
				// allocating.
				stopCapture();
			}
		}
	}

	/**
	 * Adds disk and timing statistics to the superclass update, only when that update reports it
	 * ran.
	 */
	protected boolean captUpdateGUI(boolean updatebtn_stdby, boolean updatebtn_espend, boolean updateCaptrate) {
		if (super.captUpdateGUI(updatebtn_stdby, updatebtn_espend, updateCaptrate)) {
			if (parms().updatediskstats != 0) 
				updateFreeSpaceGUI();
			if (parms.skipperformancestats == 0) {
				if (readbufstatN != 0) {
					// Variance is mean of squares minus squared mean: samples 2 and 4 ms give N 2,
					// mean 3, variance 20/2 - 9 = 1.
					double tim = (double)readbufstatS / readbufstatN;
					double vari = (double)readbufstatS2 / readbufstatN - tim * tim;
					txt_readbufstats.setVar(new RefStringVar(Long.toString(readbufstatN) + "/" + MuiPeer.doubleToFF(tim, 2) + "/" + MuiPeer.doubleToFF(vari, 2) + "/" + MuiPeer.doubleToFF(readbufstatMax, 2))); 
				}
				if (iostatN != 0) {
					double tim = (double)iostatS / iostatN;
					double vari = (double)iostatS2 / iostatN - tim * tim;
					txt_iostats.setVar(new RefStringVar(Long.toString(iostatN) + "/" + MuiPeer.doubleToFF(tim, 2) + "/" + MuiPeer.doubleToFF(vari, 2) + "/" + MuiPeer.doubleToFF(iostatMax, 2))); 
				}
				for (int i = 0, dev = xcio.getVideoControlMap();
					dev != 0; dev >>= 1, i++)
					if ((dev & 1) != 0) {
						if (xcqueuestatN[i] != 0) {
							// Queue display shows count, mean nonzero distance and maximum.
							double vs = (double)xcqueuestatS[i] / xcqueuestatN[i];
							txt_xcqueuestats[i].setVar(new RefStringVar(Long.toString(xcqueuestatN[i]) + "/" + MuiPeer.doubleToFF(vs, 2) + "/" + MuiPeer.doubleToFF(xcqueuestatMax[i], 2))); 
						    }
					}

			}
			return true;
		} else
			return false;
	}

	
	// copy an image file to the given destination,
	// using set up settings
	protected void captcpy(String url, String cpyname)	{
		// Nothing is copied for an empty source, target or URL.
		if ((cpyname == null) || (cpyname.length() == 0) || (url.length() == 0))
			return;

		try {
			// With the tmp option the copy goes to url + ".tmp", then the target is deleted and
			// the tmp file renamed onto it.
			if (parms().cpyToTmp == 0) {
				MoiFile.filecopy(cpyname, url);
			} else {
				// first to .tmp, then rename
				MoiFile.filecopy(cpyname, url + ".tmp");
				(new MoiFile(url)).delete();
				(new MoiFile(url + ".tmp")).renameTo(new MoiFile(url)); 
			}
		} catch(IOException e) {
			ErrLog.post(this, e);
		}
	}

	// copy a image via ftp from file to url, using set up settings for FTP
	protected void capturl(String urlname, String ftpname) {
		// Nothing is sent for an empty file name or URL.
		if ((ftpname == null) || (ftpname.length() == 0) || (urlname.length() == 0))
			return;

		URL url = null;

		try {
			// Parsing first reports a malformed URL before any transfer.
			url = new URL(urlname);
		} catch(IOException e) {
			ErrLog.post(this, e);
			return;
		}

		try {
			// Without the tmp option the URL string goes to the overload taking a string;
			// otherwise the parsed URL, tmp flag and tmp directory go to the other overload.
			if (parms().ftpToTmp == 0) {
				NetX.ftpToURL(
					null,
					ftpname,
					urlname,
					fi_ftp.getTheVar(), 
					parms().ftpTimeout);
			} else {
				NetX.ftpToURL(
					this,
					null,
					ftpname,
					url,
					fi_ftp.getTheVar(), 
					parms().ftpToTmp != 0,
					parms().ftpTimeout,
					XXAP.getTmpDir());
			}
			// Success is logged only when FTP logging is on.
			if (parms().ftpLog != 0)
				ErrLog.postLog(this, mesgTransferred.string() + urlname);
		} catch(JpxerrnoException e) {
			ErrLog.post(this, e);
		} catch(IOException e) {
			ErrLog.post(this, e);
		} 
	}

	/**
	 * Daemon thread serving saved files by HTTP GET on the configured port until httpthrdflag is
	 * set.
	 */
	class HTTP	extends Thread {

		int						port;	
		PIXCISeqFileImageObj	seqio;
		ImageVorker				seqiv;
		PIXCISeqFileAdjustPanel seqcapt;

		public HTTP(
			PIXCISeqFileAdjustPanel		seqcapt,
			PIXCISeqFileImageObj		seqio,
			ImageVorker			seqiv,
			int						port
		) {
			super(MuiSystem.theDaemonThreadGroup,
				null, MuiSystem.theThreadNamePrefix + "-PIXCISeqFileAdjust.HTTP");
			this.port = port;
			this.seqio = seqio;
			this.seqiv = seqiv;
			this.seqcapt = seqcapt; 
		}

		public void run() {
			// Runs two steps below normal priority.
			Thread.currentThread().setPriority(Math.max(Thread.MIN_PRIORITY, Thread.NORM_PRIORITY-2));

			ServerSocket server = null;
			try {
				server = new ServerSocket(port);
				// A one-second accept timeout lets the loop check httpthrdflag regularly.
				server.setSoTimeout(1000);
				while (!httpthrdflag) {
	
					Socket connection = null;
					FileInputStream fis = null;
					OutputStream out = null;
					InputStream	in = null;
					try {
						try {
							connection = server.accept();
						} catch (InterruptedIOException e) {
							// just wait for connection
							continue;
						}
						// A connected client gets ten seconds per read.
						connection.setSoTimeout(10000);
						out = new BufferedOutputStream(connection.getOutputStream());
						in = new BufferedInputStream(connection.getInputStream());
						StringBuffer inbuffer = new StringBuffer(80);
						// Reads one request line, ending at CR, LF or end of stream, and at most
						// 8192 characters.
						while (inbuffer.length() < 8192) {
							int c = in.read();
							if (c == '\r' || c == '\n' || c == -1) {
								break;
							}
							inbuffer.append((char)c);
						}
						String inbufferStr = (new String(inbuffer)).trim();
						// Requests are logged only when HTTP logging is on.
						if (parms().httpLog != 0)
							ErrLog.postLog(seqcapt, inbufferStr.replace('\n',' ').trim()); 
						// only GET requests are answered
						if (inbufferStr.toUpperCase().startsWith("GET")) {
							// The path is the text after "GET" up to the first space.
							String path = inbufferStr.substring(3).trim();
							if (path.indexOf(' ') > 0)
								path = path.substring(0, path.indexOf(' '));
							// Only paths starting with "/" plus the board name (after
							// removeNonDigitLetters) plus "." are answered, compared without case.
							String s = StringX.removeNonDigitLetters(
								pxlib.getBoardName());
							// only paths named after the board are answered
							if (path.toUpperCase().startsWith('/'
								+ s.toUpperCase() + '.')) {

								// Extract unit and buffer number
								int unit = parseFlag(path.toLowerCase(), "&unit=");
								// Missing parameters come back as Integer.MIN_VALUE, so a missing
								// unit selects the sequence object itself.
								int buffer = parseFlag(path.toLowerCase(), "&buffer=");

								PIXCISeqFileImageObj io = null;

								if (unit < 0)
									io = seqio;
								else if ((unit >= 0) && (unit < seqio.slaveio.length))
									io = seqio.slaveio[unit];

								if (io != null) {
									// negative buffer numbers count back from the last captured image
									if (buffer < 0) {
										// Negative buffers count back from the last captured
										// image: with 23 captured and 10 maximum the current index
										// is 2, -1 gives 2 and -3 gives 0.
										if (buffer == Integer.MIN_VALUE)
											buffer = -1;
										int currentnr = (int)((imagescaptured-1) % parms.captmaximages);
										buffer = currentnr
											  -(-buffer-1);
									}
								
									byte buf[] = null;
									// A buffer still negative after this yields no data and a 404
									// status.
									if (buffer >= 0)
										buf = io.getFileData(buffer);
								
									// size header
									String outbufferStr = "";
									String mime = "";
									// Content type is chosen from the first byte of the returned
									// data.
									if ((buf != null) && (buf.length > 0))
										switch (buf[0]) {
										case 'B':
											mime = "image/bmp";
											break;
										case 'J':
											mime = "image/jpeg";
											break;
										case 'T':
										case 'U':
										case 't':
										case 'u':
											mime = "image/tiff";
											break;
										case 'P':
										case 'p':
											mime = "image/x-portable-anymap";
											break;
										}
									if ((buf != null) && (buf.length != 0))
										outbufferStr =
											"HTTP/1.0 200 OK\r\n"
											+ "Server: " + XXAP.getSoftNTVR() + "\r\n"
											+ "Content-length: " + Integer.toString(buf.length - 4) + "\r\n"
											+ "Content-type: " + mime
											+ "\r\n\r\n";
									else
										// cannot locate the file
										outbufferStr = "HTTP/1.0 404 File Not Found\r\n";

									// Only request lines naming an HTTP version receive a status
									// line and headers; the body is sent either way.
									if (parms().httpLog != 0)
										ErrLog.postLog(seqcapt, outbufferStr.replace('\n',' ')
											.replace('\r',' ').trim()); 
									// send file
									if (inbufferStr.indexOf("HTTP/")!=-1)
										out.write(outbufferStr.getBytes("ASCII"));
										
									// The body is written from offset 4 of the returned data.
									if ((buf != null) && (buf.length > 0))
										// skip the 4 byte header
										out.write(buf, 4, buf.length - 4);

									out.flush();
								}
							}
						}
					} catch (IOException ioe) {
						// Errors on one connection are posted and the loop goes on with the next.
						ErrLog.post(seqcapt, ioe);
					} finally {
						// Each resource is closed separately so one failure does not skip the
						// rest.
						try { if (out != null) out.close(); } catch(IOException e) {} 
						try { if (in != null) in.close(); } catch(IOException e) {} 
						try { if (connection != null) connection.close(); } catch(IOException e) {} 
						try { if (fis != null) fis.close(); } catch(IOException e) {} 
					}
				}
			} catch (IOException ioe) {
				ErrLog.post(seqcapt, ioe);
			} finally {
				// The server socket is closed when the loop ends or binding fails.
				try { if (server != null) server.close(); } catch(IOException e) {}
			} 
		}

		// Helper for HTTP Server - extract a number following startstr
		int parseFlag(String str, String startstr)	{
			// Collects digits, '+' and '-' after the key and parses them; e.g. "&buffer=-2" gives
			// -2, while a missing key, an empty number or a parse failure gives Integer.MIN_VALUE.
			int unit = Integer.MIN_VALUE; 
			try {
				int nbegin = str.indexOf(startstr);
				if (nbegin >= 0)
				{
					int nend = nbegin + startstr.length();
					while ((nend < str.length())
						&& (Character.isDigit(str.charAt(nend))
							|| (str.charAt(nend) == '+')
							|| (str.charAt(nend) == '-')))
						nend++;
					if (nend > nbegin + startstr.length()) 
						unit = Integer.parseInt(str.substring(nbegin + startstr.length(), nend));
				}
			} catch (NumberFormatException nfe) {
			}
			return unit;
		}
	}

	protected void startHttp()
	{
		// The server is refused in demo and lite modes.
		if (XxapIpr.isDemoMode(true, 8, mesgErrHttp))
			return;
		else if (XxapIpr.isLiteMode(true, 8, mesgErrHttp))
			return;
		synchronized(this) {
			// A running server is kept; muiAction stops it first when the port changes.
			if (httpthrd == null) {
				httpthrdflag = false;
				httpthrd = new HTTP(this, seqio, seqiv, parms().httpPort);
				httpthrd.setDaemon(true);
				httpthrd.start();
			}
		}
	}

	protected void stopHttp() {
	    	Thread thr = httpthrd;
		// The HTTP thread itself is not joined, which would never return; the field is cleared in
		// every case.
		if (thr != null && thr != Thread.currentThread()) {
			try {
				httpthrdflag = true;
				thr.interrupt();
				// Waits until the accept loop sees the flag and the server socket is closed.
				thr.join();
	    		} catch(InterruptedException e) {
			}
		}
		httpthrd = null;
	}
}
