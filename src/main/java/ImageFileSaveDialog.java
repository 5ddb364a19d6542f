/*
 * Saves the open image, or a sequence of its images, to a local file, to a URL by FTP, or as an
 * e-mail attachment, depending on the dialog mode. The constructor starts from given or kept
 * ImageFileSaveParms, builds the format list, the per-format option panels and the name entries,
 * then calls getMuiInput, setMuiDisable and setNewFormat so that parms and the shown cards agree.
 * muiAction keeps parms.savefmt, the file-name suffix and the one-file versus file-per-image
 * choice in step as the user edits them. run1 does the save: it builds images, resolves the target
 * name, picks a writer and flag bits, writes, then renames, mails or uploads as needed, and
 * releases images and temp files in its finally block.
 */
import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Shares mode, parms, AOI descriptors, buttons and the abort object with ImageFileDialog; each
 * mode creates only the widgets it needs, so several fields below stay null in a given mode.
 */
class ImageFileSaveDialog
  extends ImageFileDialog
  implements MuiInputee, Runnable
{
  /**
   * Created only in e-mail mode; run1 reads the recipient and subject from its var.
   */
  MuiSMTPInput fi_smtp;
  /**
   * Created only in SAVEFILE mode and laid out with the URL entry; run1 passes its var as the
   * account settings for the FTP upload.
   */
  MuiPOPInput fi_ftp;
  /**
   * Holds USEFILE or USEURL; built in every mode but placed in the dialog only in SAVEFILE mode.
   */
  MuiDoxInput dox_fileurl;
  /**
   * Holds '1' (one file for the whole sequence) or 'N' (a file per image); setNewFormat sets it
   * from savefmt so the two choosers never disagree.
   */
  MuiDoxInput dox_filefiles;
  /**
   * Its var mirrors parms.savefmt; items are keyed by the format constants.
   */
  MuiDoxInput dox_savefmt;
  MuiScrollPanel scr_savefmt;
  /**
   * Empty card, shown so a PNG choice still has an options card.
   */
  MuiPanel pck_png;
  /**
   * TIFF and BigTIFF panels share parms.theImageTiffParms and differ only by the boolean passed to
   * the constructor.
   */
  ImageTiffSavePanel pck_tiff;
  ImageTiffSavePanel pck_bigtiff;
  /**
   * One panel serves both AVI items; setNewFormat sets its codec to tell them apart.
   */
  ImageAviSavePanel pck_avi;
  ImageBmpSavePanel pck_bmp;
  ImageTgaSavePanel pck_tga;
  ImageJPEGSavePanel pck_jpeg;
  ImagePGMSavePanel pck_pgm;
  ImagePcxSavePanel pck_pcx;
  ImageFitsSavePanel pck_fits;
  ImageAsciiSavePanel pck_asc;
  ImageXYBinSavePanel pck_bin;
  /**
   * One card per format, keyed by typeToCardName; the constructor adds them and setNewFormat flips
   * among them.
   */
  MuiFlip flp_parm;
  /**
   * Name-entry cards: "1" for a single file name (or the e-mail input), "u" for the URL, "N" for
   * the file-name pattern.
   */
  MuiFlip flp_filename;
  /**
   * Same object as super.parms, cast so the save-specific fields can be read and written.
   */
  ImageFileSaveParms parms;

  MuiOnInput on_incafter;
  MuiOnInput on_ftpToTmp;
  MuiOnInput on_saveToTmp;
  MuiNumInput ni_ftpTimeout;

/**
 * Texts loaded once in the constructor through MoiFrases and posted by run1.
 */
Frase mesgTooShort;		/* error messages */
Frase mesgAbortFTP;

  /**
   * Comma-separated suffix lists handed to the file browser and searched by setTypeFromSuffix;
   * fileTypeList1S is only filled in sequence mode and stays empty otherwise.
   */
  String fileTypeList1S = "";
  String fileTypeListN = "";

  /**
   * @param parmx ImageFileSaveParms or null if it does not exist.
   * @param dialogMode 1 single save, 2 sequence save, 4 e-mail
   */
  public ImageFileSaveDialog(
    MuiFrame frame,
    ImageObj imageobj,
    ImageObj imagelutobj,
    ImageVorker imagevorker,
    ImageFileSaveParms parmx,
    int dialogMode)
  {
    // The title follows the mode; when no parms object is given the kept copy stored by the last
    // dispose is used, and the flag word gains 0x600000 only in SAVEFILE and e-mail modes.
    super(frame,
          null,
          imageobj,
          imagelutobj,
          imagevorker,
          dialogMode,
          dialogMode==SAVEFILESEQ? "Image Save Sequence"
                       :dialogMode==SAVEEMAIL? "Image E-Mail"
                       		     :"Image Save",
          parmx!=null? parmx : ImageFileSaveParms.getKeeperCopy(),
          0x9000000|(dialogMode==SAVEFILE||dialogMode==SAVEEMAIL? 0x600000:0));

      MoiFrases frases = new MoiFrases(getClass());
mesgTooShort = frases.ferror("One or more images of sequence was not saved.\nSpecified sequence of file names is shorter than number of images in sequence.\nModify the file name pattern and index values to specify more files, or use 'Set AOI' to specify fewer images.");
mesgAbortFTP = frases.ferror("Save via FTP timed out and canceled.");

    // Must follow super, which has stored either parmx or the kept copy.
    parms = (ImageFileSaveParms)super.parms;
    // Sequence modes use the sequence AOI and the others the single-image AOI; both come from the
    // vorker, so without one neither AOI nor box_aoi is set.
    if (imagevorker != null) {
      if (dialogMode!=SAVEFILE && dialogMode!=SAVEEMAIL)
        ipaoispg = imagevorker.getDefaultAOISeqPG();
      else
        ipaoi1pg = imagevorker.getDefaultAOIPG();
    }

    // URL saving is offered only in SAVEFILE mode and only when browse-less entry is allowed;
    // otherwise the saved choice is forced back to a file.
    if (dialogMode != SAVEFILE)
      parms.fileOrUrl = USEFILE;

    if (!MuiStyle.allowFileBrowselessEntry())
      parms.fileOrUrl = USEFILE;

    // Format options kept from a different image are reset before the new id is recorded, so
    // settings tuned for one image do not carry over to another.
    if (parms.idImageObj != imageobj.getId()) {
      parms.resetFormatParms();
      parms.idImageObj = imageobj.getId();
    }

    if (imagevorker != null) {
      if (dialogMode!=SAVEFILE && dialogMode!=SAVEEMAIL)
        box_aoi = new AOIDescriptionBox(ipaoispg,"");
      else
        box_aoi = new AOIDescriptionBox(ipaoi1pg,"");
    }

    // Single-image modes cannot use a whole-sequence format, so a kept one is mapped to its
    // per-image counterpart, falling back to TIFF when typeToNS gives 0; e-mail also swaps X/Y
    // Binary for TIFF.
    if (dialogMode==SAVEFILE || dialogMode==SAVEEMAIL) {
      if (typeIs1S(parms.savefmt))
        parms.savefmt = typeToNS(parms.savefmt)!=0? typeToNS(parms.savefmt) :TIFF;
      if (dialogMode==SAVEEMAIL && parms.savefmt==XYBINARY)
        parms.savefmt = TIFF;
    }
    dox_savefmt = new MuiDoxInput(this,new RefIntVar(parms.savefmt),-1,true,0);
    if (dialogMode!=SAVEFILE && dialogMode!=SAVEEMAIL) {
      dox_savefmt.addItem(frases,"One TIFF w. Sequence",TIFF1S,true);
      dox_savefmt.addItem(frases,"One AVI/DIB w. Sequence", "{One AVI/DIB w. Sequence}{One AVI 1.0 w. Sequence}{One AVI 2.0 w. Sequence}", AVIDIB1S,true);
      dox_savefmt.addItem(frases,"One AVI/MJPG w. Sequence", AVIMJPG1S,true);
      dox_savefmt.addItem(frases,"One BigTIFF w. Sequence",BIGTIFF1S,true);
      dox_savefmt.addItem(frases,"One FITS w. Sequence",FITS1S,true);
      dox_savefmt.addItem(frases,"One Portable Map w. Sequence",NETPGM1S,true);
      dox_savefmt.addItem(frases,"One X/Y ASCII w. Sequence",XYASCII1S,true);
      dox_savefmt.addItem(frases,"One X/Y Binary w. Sequence",XYBINARY1S,true);
      dox_savefmt.addItem(frases,"Sequence of TIFF's",TIFF,true);
      dox_savefmt.addItem(frases,"Sequence of BigTIFF's",BIGTIFF,true);
      dox_savefmt.addItem(frases,"Sequence of BMP's",BMP,true);
      dox_savefmt.addItem(frases,"Sequence of FITS's",FITS,true);
      dox_savefmt.addItem(frases,"Sequence of JPEG/JFIF's",JPEGJFIF,true);
      if (XXAP.okCustomized("ShowPCXSupport"))
        dox_savefmt.addItem(frases,"Sequence of PCX's",PCX,true);
      if (XXAP.okObscureRD())
        dox_savefmt.addItem(frases,"Sequence of PNG's",PNG,true);
      dox_savefmt.addItem(frases,"Sequence of Portable Map's",NETPGM,true);
      if (XXAP.okCustomized("ShowTGASupport"))
        dox_savefmt.addItem(frases,"Sequence of Targa's (TGA)",TGA,true);
      dox_savefmt.addItem(frases,"Sequence of X/Y ASCII's",XYASCII,true);
      dox_savefmt.addItem(frases,"Sequence of X/Y Binary's",XYBINARY,true);
      dox_savefmt.fixVar();
      // Mirrors the items added above, so the PCX and TGA suffixes appear only when those formats
      // are offered.
      fileTypeListN = ".tif,.btf,.bmp,.fts,.jpg,"
      		     +(XXAP.okCustomized("ShowPCXSupport") ? ".pcx," : "")
      		     +".pbm,.pgm,.ppm,"
      		     +(XXAP.okCustomized("ShowTGASupport") ? ".tga," : "")
      		     +".bin,.asc,*.*";
      fileTypeList1S = ".tif,.avi,.btf,.fts,.pbm,.pgm,.ppm,.asc,.bin,*.*";
    } else {
      dox_savefmt.addItem(frases,"TIFF",TIFF,true);
      dox_savefmt.addItem(frases,"BigTIFF",BIGTIFF,true);
      dox_savefmt.addItem(frases,"BMP",BMP,true);
      dox_savefmt.addItem(frases,"FITS",FITS,true);
      dox_savefmt.addItem(frases,"JPEG/JFIF",JPEGJFIF,true);
      if (XXAP.okCustomized("ShowPCXSupport"))
        dox_savefmt.addItem(frases,"PCX",PCX,true);
      if (XXAP.okObscureRD())
        dox_savefmt.addItem(frases,"PNG",PNG,true);
      dox_savefmt.addItem(frases,"Portable Map",NETPGM,true);
      if (XXAP.okCustomized("ShowTGASupport"))
        dox_savefmt.addItem(frases,"Targa (TGA)",TGA,true);
      dox_savefmt.addItem(frases,"X/Y ASCII",XYASCII,true);
      dox_savefmt.addItem(frases,"X/Y Binary",XYBINARY,true);
      dox_savefmt.fixVar();

      fileTypeListN = ".tif,.btf,.bmp,.fts,.jpg,"
      		     +(XXAP.okCustomized("ShowPCXSupport") ? ".pcx," : "")
      		     +".pbm,.pgm,.ppm,"
      		     +(XXAP.okCustomized("ShowTGASupport") ? ".tga," : "")
      		     +".asc,.bin,*.*";
    }

    // Each input starts from the value in parms; getMuiInput copies the widget values back.
    dox_fileurl = new MuiDoxInput(this,new RefIntVar(parms.fileOrUrl),-1,true,0);
    dox_fileurl.addItem(frases,"File",USEFILE,true);
    dox_fileurl.addItem(frases,"URL",USEURL,true);

    // Starts at 0; setNewFormat at the end of the constructor sets it to '1' or 'N' from savefmt.
    dox_filefiles = new MuiDoxInput(this,new RefIntVar(0),-1,true,0);
    dox_filefiles.addItem(frases,"File w. Seq",(int)'1',true);
    dox_filefiles.addItem(frases,"Seq of Files",(int)'N',true);

    on_incafter = new MuiOnInput(this, new RefIntVar(parms.incafter), -1,
    				 1, frases, "Auto Inc after Save",
    				 true,true,48);

    on_ftpToTmp = new MuiOnInput(this, new RefIntVar(parms.ftpToTmp), -1,
    				 1, frases, "FTP to .tmp and Rename",
    				 true,true,48);

    on_saveToTmp = new MuiOnInput(this, new RefIntVar(parms.saveToTmp), -1,
				1, frases, "Save to .tmp and Rename",
				true,true,48);

    // Timeout is limited to 0 through Integer.MAX_VALUE and steps by 1.
    ni_ftpTimeout= new MuiNumInput(this,
                                frases,"FTP Timeout",null, new RefDblVar(parms.ftpTimeout),
                                new MoiConstraintDblTime(0., (double)Integer.MAX_VALUE),
                                new MoiStrDblTime(102,3, MuiStyle.intWidth,
				    1., 14, 4, 4),
                                new MoiIncDecDbl(1.),MuiStyle.intWidth,0x410000);

    Jpxyzwindow imdim3 = this.imageobj.getImdim3();
    Jpximagedata imagedata = this.imageobj.getImageData();
    Jpximagedata imagelutdata = this.imagelutobj.getLutData();

    // In sequence mode the single-name input serves the one-file formats and the pattern input the
    // per-image ones.
    if (dialogMode==SAVEFILE || dialogMode==SAVEFILESEQ) {
      fi_pathname = new MuiFileInput(this,this,new RefStringVar(""),
                                     frases,"File Name",null,
			             frases,"Image File Save",true,MuiStyle.strWidth,0,
			             1, 0, getMuiFileType(),MuiSystem.theDefaultDirectory);
    }
    if (dialogMode==SAVEFILE) {
      fi_urlname = new MuiUrlInput(this,getFrame(),new RefStringVar(""),
                                   frases,"Image URL",null, MuiStyle.strWidth, true,
				   0,0x30000,24);
      fi_ftp = new MuiPOPInput(this, new MoiPOP(), frases, "", "", true,
      				0,0x1C0000);
    }
    // The pattern covers indices 0 to sez-1; for example, a 10-image window gives indices 0
    // through 9.
    if (dialogMode==SAVEFILESEQ) {
      fi_pathnames = new MuiFilesInput(
                                     this,this,new MoiFiles("",'?',0,imdim3.sez-1),
                                     frases,"File Name Pattern",null,
			             frases,"Image File Sequence Save",true,0,
			             1, 0, getMuiFileType(),MuiSystem.theDefaultDirectory);
    }
    if (dialogMode==SAVEEMAIL) {
      MoiSMTP settings = XXAP.getSMTPSettings();
      // The default subject is built from the XXAP text, eTcs() and the image name.
      settings.subject = XXAP.getSoftNTV()+eTcs()+imageobj.getName();

      fi_smtp = new MuiSMTPInput(this, settings,
				frases,"","",true,0,
				0x50000);
    }

    // "FileDate" is added to every panel's option list only when saving to files and the image has
    // a first timestamp.
    String datekey = "";
    if ((dialogMode==SAVEFILE || dialogMode==SAVEFILESEQ) && imageobj.getTimeStamp(0)!=null)
      datekey += "FileDate";

    double asparatio = 0.0;
    double fps = 0;

    // A frame rate is derived for the AVI panel: with depthunits 131 and pixeldepth 0.04, fps is
    // 1/0.04 = 25; a nonzero video frame rate then overrides it.
    Jpximagehints hints = this.imageobj.getImageHints();
    if (hints.depthunits==131 && hints.pixeldepth!=0.)
      fps = 1./(double)hints.pixeldepth;

    if (imageobj instanceof VideoImageObj && ((VideoImageObj)imageobj).getFrameRate() != 0.)
      fps = ((VideoImageObj)imageobj).getFrameRate();

    // Panels edit the format sub-objects of parms directly; the aspect ratio comes from the
    // vorker, or 0 without one.
    pck_tiff = new ImageTiffSavePanel(
                        imagedata, imagelutdata, parms.theImageTiffParms,
                        "TIFF ",
                        datekey+",I/OBuffer", 
			imagevorker != null? imagevorker.getAspectRatio() : asparatio,
			false,
			this.imageobj instanceof VideoImageObj? (VideoImageObj)this.imageobj:null);
    pck_bigtiff = new ImageTiffSavePanel(
                        imagedata, imagelutdata, parms.theImageTiffParms,
                        "BigTIFF ",
                        datekey+",I/OBuffer", 
			imagevorker != null? imagevorker.getAspectRatio() : asparatio,
			true,
			this.imageobj instanceof VideoImageObj? (VideoImageObj)this.imageobj:null);
    pck_jpeg = new ImageJPEGSavePanel(
                        imagedata, imagelutdata, parms.theImageJPEGParms,
                        "JPEG ",
                        datekey+",I/OBuffer", 
			imagevorker != null? imagevorker.getAspectRatio() : asparatio,
			this.imageobj instanceof VideoImageObj? (VideoImageObj)this.imageobj:null);
    pck_avi = new ImageAviSavePanel(
                        imagedata, imagelutdata, parms.theImageBmpParms,
                        "AVI ",
                        datekey+",I/OBuffer,AVIVersion,HideCodec", 
			imagevorker != null? imagevorker.getAspectRatio() : asparatio,
			fps,
			this.imageobj instanceof VideoImageObj? (VideoImageObj)this.imageobj:null);
    pck_bmp = new ImageBmpSavePanel(
                        imagedata, imagelutdata, parms.theImageBmpParms,
                        "BMP ",
                        datekey+",I/OBuffer",
		        imagevorker != null? imagevorker.getAspectRatio() : asparatio,
			0,0.0);
    pck_pcx = new ImagePcxSavePanel(
                        imagedata, imagelutdata, parms.theImagePcxParms,
                        "PCX ",
                        datekey+",I/OBuffer");
    pck_fits = new ImageFitsSavePanel(
                        imagedata, imagelutdata, parms.theImageFitsParms,
                        "FITS ",
                        datekey+",I/OBuffer",this.imageobj);
    pck_asc = new ImageAsciiSavePanel(
                        imagedata, imagelutdata, parms.theImageAsciiParms,
                        "ASCII ",
                        datekey+",I/OBuffer",
			dialogMode==SAVEFILESEQ,
			this.imageobj instanceof VideoImageObj? (VideoImageObj)this.imageobj:null);
    pck_tga = new ImageTgaSavePanel(
                        imagedata, imagelutdata, parms.theImageTgaParms,
                        "TGA ",
                        datekey+",I/OBuffer");
    pck_bin = new ImageXYBinSavePanel(
                        imagedata, imagelutdata, parms.theImageXYBinParms,
                        "Binary ",
                        datekey+",I/OBuffer");

    pck_pgm = new ImagePGMSavePanel(
                        imagedata, imagelutdata, parms.theImagePGMParms,
                        "PGM ",
                        datekey+",I/OBuffer",
			imagevorker != null? imagevorker.getAspectRatio() : asparatio,
			this.imageobj instanceof VideoImageObj? (VideoImageObj)this.imageobj:null);

    pck_png = new MuiPanel();

    // Bit 1 is added to the button flags only when browse-less entry is allowed or in e-mail mode,
    // and bit 4 only when a vorker exists.
    if (!MuiStyle.allowFileBrowselessEntry() && dialogMode!=SAVEEMAIL)
      btn_std = new MuiStdBtn(this,
				(imagevorker != null ? 4:0)
							| 2 | 8);
    else
      btn_std = new MuiStdBtn(this,
				(imagevorker != null ? 4:0)
							| 1 | 2 | 8);

    swingSetLayout(new BorderLayout());

    flp_parm = new MuiFlip();

    // Keys must match what setNewFormat passes to setFlip, since both use typeToCardName.
    flp_parm.addFlip(typeToCardName(TIFF),pck_tiff);
    flp_parm.addFlip(typeToCardName(BIGTIFF),pck_bigtiff);
    flp_parm.addFlip(typeToCardName(JPEGJFIF),pck_jpeg);
    flp_parm.addFlip(typeToCardName(BMP),pck_bmp);
    flp_parm.addFlip(typeToCardName(AVIDIB1S),pck_avi);
    flp_parm.addFlip(typeToCardName(PCX),pck_pcx);
    flp_parm.addFlip(typeToCardName(FITS),pck_fits);
    flp_parm.addFlip(typeToCardName(PNG),pck_png);
    flp_parm.addFlip(typeToCardName(TGA),pck_tga);
    flp_parm.addFlip(typeToCardName(XYASCII),pck_asc);
    flp_parm.addFlip(typeToCardName(NETPGM),pck_pgm);
    flp_parm.addFlip(typeToCardName(XYBINARY),pck_bin);

    scr_savefmt = new MuiScrollPanel(dox_savefmt,ScrollPane.SCROLLBARS_AS_NEEDED,ScrollPane.SCROLLBARS_NEVER);

    swingAdd(BorderLayout.CENTER, new MuiBorderPanel(null,null,
				new MuiBorderPanel(null,new MuiBox1(frases,"Format",scr_savefmt),
						   null,new MuiBox1(frases,"Format Options",flp_parm),
						   null),
					null,
					box_aoi));

    flp_filename = new MuiFlip();

    // Without browse-less entry (outside e-mail mode) no name area is shown; run1 then asks for a
    // name through a file dialog because the name inputs are empty.
    if (!MuiStyle.allowFileBrowselessEntry() && dialogMode!=SAVEEMAIL) {
      swingAdd(BorderLayout.SOUTH, new MuiBorderPanel(null,null,null,null,
				new MuiFlowPanel(lst_threadN,
				btn_std, abort==null? null : abort.getComponent())));
    } else {
      // In e-mail mode fi_pathname is null, so the e-mail input below takes card "1" without a
      // clash.
      if (fi_pathname != null) {
	MuiPanel panel = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panel,0,GridBagConstraints.RELATIVE,2,1,1.,
		0., GridBagConstraints.WEST, fi_pathname);
	flp_filename.addFlip("1",panel);
      }

      // URL card: URL and account span both columns, then the tmp-rename option and the timeout
      // share one row in columns 0 and 1.
      if (fi_urlname != null) {
	MuiPanel panel = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panel,0,GridBagConstraints.RELATIVE,2,1,1.,
		0., GridBagConstraints.EAST, fi_urlname);
	AwtX.gridBagAdd(panel,0,GridBagConstraints.RELATIVE,2,1,1.,
		0., GridBagConstraints.EAST, fi_ftp);
	AwtX.gridBagAdd(panel,0,GridBagConstraints.RELATIVE,1,1,1.,
		0., GridBagConstraints.EAST, on_ftpToTmp);
	AwtX.gridBagAdd(panel,1,GridBagConstraints.RELATIVE,1,1,1.,
		0., GridBagConstraints.EAST, ni_ftpTimeout);
	flp_filename.addFlip("u",panel);
      }

      if (fi_pathnames != null) {
	// The auto-increment option is shown with the pattern; run1 applies it after a sequence save.
	fi_pathnames.addOption(on_incafter);
	flp_filename.addFlip("N",fi_pathnames);
      }

      if (fi_smtp != null) {
	flp_filename.addFlip("1",fi_smtp);
      }

      // The mode chooser sits at the left: File/URL in SAVEFILE, one-file/per-file in sequence
      // mode.
      MuiBoxN box_filename = new MuiBoxN(frases,"File",new FlowLayout());
      if (dialogMode==SAVEFILE) {
	box_filename.add(BorderLayout.WEST,dox_fileurl);
	box_filename.add(BorderLayout.CENTER,new Label(" "));
      }
      if (dialogMode==SAVEFILESEQ) {
	box_filename.add(BorderLayout.WEST,dox_filefiles);
	box_filename.add(BorderLayout.CENTER,new Label(" "));
      }
      box_filename.add(BorderLayout.EAST,flp_filename);

      swingAdd(BorderLayout.SOUTH, new MuiBorderPanel(box_filename,null,null,null,
				new MuiFlowPanel(lst_threadN,
				btn_std, abort==null? null : abort.getComponent())));
    }

    // After layout, parms are synced from the widgets, then the name card, thread choice and
    // format card are set; the PuttFit style skips showing the dialog and opens the file browser
    // at once.
    pack();
    getMuiInput();
    setMuiDisable();
    setNewFormat();
    if (!XXAP.isPuttFitStyle()) {
      setDefaultLocation();
      setVisible(true);
    }
    if (XXAP.isPuttFitStyle() && fi_pathname != null)
      fi_pathname.doBrowse(false);
  }

  /**
   * Disposes every option panel, then hands parms to the vorker and stores them as the kept copy,
   * so the next dialog built with null parms starts from these settings; super.dispose runs last.
   */
  @Override
public void dispose()
  {
    if (pck_tiff != null)
      pck_tiff.dispose();
    if (pck_bigtiff != null)
      pck_bigtiff.dispose();
    if (pck_fits != null)
      pck_fits.dispose();
    if (pck_bmp != null)
      pck_bmp.dispose();
    if (pck_jpeg != null)
      pck_jpeg.dispose();
    if (pck_avi != null)
      pck_avi.dispose();
    if (pck_pcx != null)
      pck_pcx.dispose();
    if (pck_png != null)
      pck_png.dispose();
    if (pck_tga != null)
      pck_tga.dispose();
    if (pck_asc != null)
      pck_asc.dispose();
    if (pck_pgm != null)
      pck_pgm.dispose();
    if (pck_bin != null)
      pck_bin.dispose();

    if (imagevorker != null)
      imagevorker.setImageContextParms(parms);
    ImageFileSaveParms.setKeeper(parms);
    super.dispose();
  }

  /**
   * Uses the per-image suffix list unless a one-file format is chosen in sequence mode; for
   * example TIFF1S there selects fileTypeList1S; super then combines the list with savefmt.
   */
  String getMuiFileType()
  {
    String muifiletypes = fileTypeListN;

    if (mode==SAVEFILESEQ && typeIs1S(parms.savefmt))
      muifiletypes = fileTypeList1S;
      
    return super.getMuiFileType(muifiletypes,parms.savefmt);
  }
  /**
   * Copies the current input values into the parms.
   */
  @Override
  protected void getMuiInput()
  {
    // muiAction calls this before reading parms, so every widget var must be copied here before
    // super copies its own inputs.
    parms.fileOrUrl=dox_fileurl.getTheVar().get();
    parms.savefmt=dox_savefmt.getTheVar().get();
    parms.incafter=on_incafter.getTheVar().get();
    parms.ftpToTmp=on_ftpToTmp.getTheVar().get();
    parms.saveToTmp=on_saveToTmp.getTheVar().get();
    // The timeout input holds a double, so its var is cast to RefDbl.
    parms.ftpTimeout=((RefDbl)ni_ftpTimeout.getTheVar()).get();
    super.getMuiInput();
  }

  /**
   * Shows the option card for savefmt and, in sequence mode, flips the name entry to "1" or "N"
   * and sets dox_filefiles to match.
   */
  private void setNewFormat()
  {
    flp_parm.setFlip(typeToCardName(parms.savefmt));
    // Both AVI items share pck_avi, so the codec set here is what makes the two choices differ.
    if (parms.savefmt==AVIDIB1S)
      pck_avi.setCodec(IntX.CCCC((int)' ','B','I','D'));
    if (parms.savefmt==AVIMJPG1S)
      pck_avi.setCodec(IntX.CCCC((int)'G','P','J','M'));
    if (mode==SAVEFILESEQ) {
      flp_filename.setFlip(typeIs1S(parms.savefmt)? "1":"N");
      dox_filefiles.updateVar(typeIs1S(parms.savefmt)? (int)'1':(int)'N');
    }
  }

  /**
   * Updates the displayed file name entry and thread choice for the current settings.
   */
  @Override
  protected void setMuiDisable()
  {
    // Only SAVEFILE mode has a URL card, so only it flips between "1" and "u".
    if (mode==SAVEFILE) {
      flp_filename.setFlip(parms.fileOrUrl==USEFILE? "1":"u");
    }
    // The thread choice is active only for the five formats that run1 writes with more than one
    // thread; the two lists must stay in step.
    if (lst_threadN != null)
      lst_threadN.setActive(
		parms.savefmt==JPEGJFIF
		|| parms.savefmt==TIFF
		|| parms.savefmt==BIGTIFF
		|| parms.savefmt==TIFF1S
		|| parms.savefmt==BIGTIFF1S
		,0);
    super.setMuiDisable();
  }

  /**
   * Maps a typed or browsed name's suffix to a save format, then moves the dialog to it; names
   * without a dot, or with a suffix that neither list contains, leave the format unchanged.
   */
  private void setTypeFromSuffix(String filename)
  {
    int dot = filename.lastIndexOf('.');

    if (dot < 0)
      return;

    String suffix = filename.substring(dot);

    // The check is a substring search on the lowercased suffix, so "a.JPG" passes through ".jpg",
    // while suffixToType still receives ".JPG".
    if (fileTypeList1S.indexOf(suffix.toLowerCase()) < 0
    && fileTypeListN.indexOf(suffix.toLowerCase()) < 0)
      return;

    int newtype = suffixToType(suffix);
    if (newtype == UNKNOWN)
      return;

    /* keep the current AVI variant */
    if ((newtype==AVIDIB1S || newtype==AVIMJPG1S)
    &&  (parms.savefmt==AVIDIB1S || parms.savefmt==AVIMJPG1S))
      newtype = parms.savefmt;

    // In sequence mode the new type is moved into the family of the current one (one-file or
    // per-image), keeping newtype when the mapping gives 0.
    if (mode==SAVEFILESEQ) {
      if (typeIs1S(parms.savefmt))
        newtype = typeTo1S(newtype)!=0 ? typeTo1S(newtype) : newtype;
      else
        newtype = typeToNS(newtype)!=0 ? typeToNS(newtype) : newtype;

      // If the family still changes, the name moves across: to one-file the pattern's first name
      // is used; to per-image a pattern is built from the single name covering all sez images.
      if (typeIs1S(parms.savefmt) != typeIs1S(newtype)) {
      	if (typeIs1S(newtype)) {
      	  fi_pathname.getTheVar().set(fi_pathnames.getTheVar().getName(0));
      	  fi_pathname.updateVar();
      	} else {
      	  fi_pathnames.setVar(
	    new MoiFiles(fi_pathname.getTheVar().get(),'?',0,imageobj.getImdim3().sez-1));
	}
      }
    }

    // Re-enters muiAction as if the format list changed, which refreshes cards, thread choice and
    // browser suffixes.
    parms.savefmt = newtype;
    dox_savefmt.updateVar(parms.savefmt);
    scrollToShowFmt(parms.savefmt);
    muiAction((Object)dox_savefmt,null,null);
  }

  /**
   * Widens the file-name pattern so it names at least one file per image; it acts only in sequence
   * mode with a per-image format and a non-empty pattern.
   */
  private void setToFit()
  {
     Jpximage3 pximage3 = null;

     if (mode != SAVEFILESEQ)
       return;

     if (typeIs1S(parms.savefmt))
       return;

     if (fi_pathnames.getTheVar().getName().length()==0)
       return;     

     try {
       if (imagevorker != null)
         pximage3 = ipaoispg.build3(null);
       else
	 pximage3 = imageobj.getRawPximage3(0);

       // For example, a pattern with 5 indices and a 12-image stack is widened to 12; a longer
       // pattern is left alone.
       if (fi_pathnames.getTheVar().getNIndices() < pximage3.wind.zdim()) {
	 fi_pathnames.getTheVar().setToFit(pximage3.wind.zdim());
	 fi_pathnames.updateVar();
       }
     } catch (JpxerrnoException ex) {
        ErrLog.post(this,ex);
     } finally {
       // The stack is built only to count images, so it is destroyed here whether or not fitting
       // succeeded.
       if (pximage3 != null)
         pximage3.destruct();
     }
  }

  /**
   * Scrolls the format list so the item for savefmt is visible; an IllegalArgumentException from
   * getComponent1 is swallowed and leaves the scroll position unchanged.
   */
  protected void scrollToShowFmt(int savefmt)
  {
    try {
      Panel card = dox_savefmt.getComponent1(savefmt, -1);
      scr_savefmt.scrollToShow(card.getBounds());
    } catch (IllegalArgumentException ex) {
      return;
    }
  }

  @Override
  public void muiAction(Object source, Object arg1, Object arg2)
  {
// Lock covers the dialog's own handling; super.muiAction is called after the lock is released.
synchronized (this) {

    // A File/URL switch is handled as a change of the now-shown name input, so that entry's suffix
    // sets the format.
    if (source.equals(dox_fileurl)) {
      getMuiInput();
      setMuiDisable();
      if (parms.fileOrUrl==USEFILE) {
        if (fi_pathname != null)
          source = fi_pathname;
        else
          source = fi_pathnames;
      } else {
        source = fi_urlname;
      }
    }

    // Switching to 'N' with a one-file format maps it to the per-image format (TIFF if none);
    // switching to '1' with a per-image format maps it to the one-file format (TIFF1S if none);
    // then it is handled as a format change.
    if (source.equals(dox_filefiles)) {
      getMuiInput();
      if (typeIs1S(parms.savefmt) && dox_filefiles.getTheVar().get()!=(int)'1') {
        int newfmt = typeToNS(parms.savefmt, true);
	if (newfmt == 0)
	  newfmt = TIFF;
	dox_savefmt.updateVar(parms.savefmt = newfmt);
	scrollToShowFmt(parms.savefmt);
	source = dox_savefmt;
      } else if (typeIs1S(parms.savefmt) || dox_filefiles.getTheVar().get()==(int)'N') {
	return;
      } else {
        int newfmt = typeTo1S(parms.savefmt, true);
	if (newfmt == 0)
	  newfmt = TIFF1S;
	dox_savefmt.updateVar(parms.savefmt = newfmt);
	scrollToShowFmt(parms.savefmt);
	source = dox_savefmt;
      }
    }

    // A changed name sets the format from its suffix; a changed pattern is also widened to the
    // image count.
    if (source.equals(fi_urlname)) {
      setTypeFromSuffix(fi_urlname.getTheVar().get());
    } else if (source.equals(fi_pathname)) {
      setTypeFromSuffix(fi_pathname.getTheVar().get());
      // In the PuttFit style a chosen file triggers button 8 at once through super.
      if (XXAP.isPuttFitStyle()) {
        super.muiAction(btn_std,new Integer(8),null);
        return;
      }
    } else if (source.equals(fi_pathnames)) {
      setTypeFromSuffix(fi_pathnames.getTheVar().getName());
      setToFit();
    } else if (source.equals(fi_smtp)) {
    }

    // A format change refreshes parms, thread choice, cards and the suffixes offered by both
    // browsers.
    if (source.equals(dox_savefmt)) {
      getMuiInput();
      setMuiDisable();
      setNewFormat();
      if (fi_pathname!=null)
	fi_pathname.setFileTypes(getMuiFileType());
      if (fi_pathnames!=null)
	fi_pathnames.setFileTypes(getMuiFileType());
    } else if (source instanceof MuiInput) {
      getMuiInput();
    }
}
    // arg2 is not passed on to super.
    super.muiAction(source,arg1,null);

    // A newly picked sequence AOI may change the image count, so the pattern is fitted again.
    if (source instanceof ImageAOIPickDialog && arg1 instanceof ImageAOISeqPG)
      setToFit();
  }

/**
 * Performs the save for the current mode and settings; every early return still runs the finally
 * block that releases images and deletes the temp upload file.
 */
@Override
void run1()
{
  // Outside several app styles and one customization, demo mode blocks sequence saves and lite
  // mode allows only TIFF and TIFF1S for them.
  if (mode==SAVEFILESEQ && !XXAP.isCViewStyle() && !XXAP.isICASStyle()
  	      && !XXAP.isWatchGuardStyle()
	      && !XXAP.okCustomized("hidcam@nacinc.com")) {
    if (XxapIpr.isDemoMode(true, 1))
      return;
    if (parms.savefmt != TIFF1S
    &&  parms.savefmt != TIFF
    &&  XxapIpr.isLiteMode(true, 1))
      return;
  }

  // E-mail and URL saving are blocked in demo or lite mode.
  if (mode==SAVEEMAIL && (XxapIpr.isDemoMode(true, 1) || XxapIpr.isLiteMode(true, 1)))
    return;
  if (mode==SAVEFILE && parms.fileOrUrl==USEURL
  &&  (XxapIpr.isDemoMode(true, 1) || XxapIpr.isLiteMode(true, 1)))
    return;

  // In lite mode a single save whose AOI has either option bit set and spans a buffer range
  // (buffer differs from bufend) is limited to TIFF.
  if (mode==SAVEFILE
  && (ipaoi1pg.aoioptions & (0x200000|0x400000)) != 0
  && ipaoi1pg.buffer != ipaoi1pg.bufend
  && parms.savefmt != TIFF1S
  && parms.savefmt != TIFF
  && XxapIpr.isLiteMode(true, 1))
    return;
   
  // Threads come from the thread choice but are forced to 1 for formats without multithreaded
  // writers, matching setMuiDisable.
  int nthreads = PickThreadPanel.codeToNThreads(parms.threadN);
  if (parms.savefmt==JPEGJFIF
      || parms.savefmt==TIFF
      || parms.savefmt==BIGTIFF
      || parms.savefmt==TIFF1S
      || parms.savefmt==BIGTIFF1S)
    ; /* multithreading only for TIFF and JPEG */
  else
    nthreads = 1;

    Jpximage				pxcur    = null;
    Jpximage				pxlut    = null;
    // Each thread gets its own image and AOI build result, so both arrays are sized by nthreads.
    Jpximage				pxeach[] = new Jpximage[nthreads];
    Jpximage3				pximage3 = null;

    Jpximagedata			pxidata  = imageobj.getImageData();
    String				filename = null;
    String				tmpfile = null;
    MoiFiles				moifiles = null;
    String				uploadfile = null;
    int					filetypes = 0;

    ImageFormatIO			formatio = null;
    ImageFormatSavePanel		panel = null;

    Object				seqinfo = null;

    Object				eachAOI[][] = new Object[nthreads][];
    int					bufstart = 0;

    ImageFormatParms			fmtparms = new ImageFormatParms();
    Jpximfileinfo			jpximfileinfo = new Jpximfileinfo();

    try {
      // With a vorker, single modes build one AOI image per thread using the current palette and
      // sequence modes build one 3D stack; bufstart records the first buffer for timestamp
      // lookups.
      if (imagevorker != null) {
        pxcur = imagevorker.getCurrentPalette();
	if (mode==SAVEFILE || mode==SAVEEMAIL) {
	  for (int each=0; each<nthreads; ++each) {
	    eachAOI[each] = ipaoi1pg.build(imagevorker,pxcur);
	    pxeach[each] = (Jpximage)eachAOI[each][0];
	  }
	  bufstart = ipaoi1pg.buffer;
	} else {
	  pximage3 = ipaoispg.build3(pxcur);
	  bufstart = ipaoispg.buffer;
	}
      } else {
	if (mode==SAVEFILE || mode==SAVEEMAIL) {
	  for (int each=0; each<nthreads; ++each) {
	    pxeach[each] = imageobj.getRawPximage(0,0);
	  }
	} else {
	  pximage3 = imageobj.getRawPximage3(0);
	}
      }

      // An empty area, such as a 0 x 480 AOI, is rejected before any name is asked for.
      if ((pxeach[0] != null && pxeach[0].wind.xdim()*pxeach[0].wind.ydim() == 0)
      ||  (pximage3  != null && pximage3.wind.xdim() *pximage3.wind.ydim() == 0))
      {
	ErrLog.postError(this,mesgAOISmall);
	return;
      }

      // A URL save needs a non-empty URL whose file part is neither empty nor "/"; the image is
      // written to a unique temp file that finally deletes.
      if (mode==SAVEFILE && parms.fileOrUrl==USEURL) {
	String urlstring = fi_urlname.getTheVar().get();

	if (urlstring.length()==0) {
	  ErrLog.postNoUrl(this);
	  return;
	}

	URL url = new URL(urlstring);

	if (url.getFile()==null || url.getFile().length()==0 || url.getFile().equals("/")) {
	  ErrLog.postNoUrlFile(this);
	  return;
	} else
	  uploadfile = filename = MoiFile.getUniqueTempFilename(XXAP.getTmpDir());
      } else if (mode==SAVEFILE || (mode==SAVEFILESEQ && typeIs1S(parms.savefmt))) {
	filename = fi_pathname.getTheVar().get();
	if (filename.length()==0) {
	  filename = MuiFileDialog.askFileName(
	      getFrame(),
	      fi_pathname.getBrowseTitle(),
	      MuiSystem.theDefaultDirectory,FileDialog.SAVE,getMuiFileType());
	}
      } else if (mode==SAVEFILESEQ) {
	moifiles = fi_pathnames.getTheVar();
	filename = moifiles.getName();
	if (filename.length()==0) {
	  filename = MuiFileDialog.askFileName(
	      getFrame(),
	      fi_pathnames.getBrowseTitle(),
	      MuiSystem.theDefaultDirectory,FileDialog.SAVE,getMuiFileType());
          if (filename.length()>0) {
	    moifiles = new MoiFiles(filename,'?',0,0);
	    if (!typeIs1S(parms.savefmt)) {
	      moifiles.setToFit(pximage3.wind.zdim());
	      new MuiFilesInput(null,this,moifiles,null,"",null,null,null,true,0,1,getMuiFileType()).checkAndAsk();
	    }
	    filename = moifiles.getName();
	  }
	}
      } else if (mode==SAVEEMAIL) {
        uploadfile = filename = MoiFile.getUniqueTempFilename(XXAP.getTmpDir());
      }
      // An empty name, for example after the save dialog was cancelled, ends the save.
      if (filename.length()==0) {
        ErrLog.postNoFileName(this);
        return;
      }

      // The file is written as name + ".tmp", e.g. "a.tif.tmp", and renamed onto tmpfile, which
      // holds the final name; uploadfile marks the temp file for deletion if the save fails.
      if (mode==SAVEFILE && parms.fileOrUrl!=USEURL && parms.saveToTmp!=0) {
        tmpfile = filename;
        uploadfile = filename += ".tmp";
      }

      pxlut = imagelutobj.getLut(0);

      /* filetypes bits: 1 warn of lost bits, 2 warn of export-only format,
         4 report compression, 16 saved as sequence, 32 whole 3D image at once,
         64 one image per save */
      switch (parms.savefmt) {
        // Worked flags: BMP 65 = 64+1, TGA and PCX 67 = 64+2+1, JPEG 68 = 64+4; one-file formats
        // use 16 except NETPGM1S at 32. A format with no case leaves panel and formatio null, so
        // nothing is written.
        case XYASCII1S:
	  panel = pck_asc;
	  formatio = new ImageAsciiIO();
	  filetypes = 16;
	  break;
        case BMP:
	  panel = pck_bmp;
	  formatio = new ImageBmpIO();
	  filetypes = 65;
	  break;
        case FITS:
	  panel = pck_fits;
	  formatio = new ImageFitsIO();
	  filetypes = 64;
	  break;
        case TGA:
	  panel = pck_tga;
	  formatio = new ImageTgaIO();
	  filetypes = 67;
	  break;
        case JPEGJFIF:
	  panel = pck_jpeg;
	  formatio = new ImageJpegIO();
	  filetypes = 68;
	  break;
        case NETPGM:
	  panel = pck_pgm;
	  formatio = new ImagePgmIO();
	  filetypes = 64;
	  break;
        case PCX:
	  panel = pck_pcx;
	  formatio = new ImagePcxIO();
	  filetypes = 67;
	  break;
        case TIFF:
	  panel = pck_tiff;
	  formatio = new ImageTiffIO(false);
	  filetypes = 64;
	  break;
        case BIGTIFF:
	  panel = pck_bigtiff;
	  formatio = new ImageTiffIO(true);
	  filetypes = 64;
	  break;
        case XYBINARY1S:
	  panel = pck_bin;
	  formatio = new ImageXYBinIO();
	  filetypes = 16;
	  break;
        case XYASCII:
	  panel = pck_asc;
	  formatio = new ImageAsciiIO();
	  filetypes = 64;
	  break;
        case XYBINARY:
	  panel = pck_bin;
	  formatio = new ImageXYBinIO();
	  filetypes = 64;
	  break;
        case FITS1S:
	  panel = pck_fits;
	  formatio = new ImageFitsIO();
	  filetypes = 16;
	  break;
        case AVIMJPG1S:
	  panel = pck_avi;
	  formatio = new ImageAviIO();
	  filetypes = 16;
	  break;
        case NETPGM1S:
	  panel = pck_pgm;
	  formatio = new ImagePgmIO();
	  filetypes = 32;
	  break;
        case TIFF1S:
	  panel = pck_tiff;
	  formatio = new ImageTiffIO(false);
	  filetypes = 16;
	  break;
        case BIGTIFF1S:
	  panel = pck_bigtiff;
	  formatio = new ImageTiffIO(true);
	  filetypes = 16;
	  break;
        case AVIDIB1S:
	  panel = pck_avi;
	  formatio = new ImageAviIO();
	  filetypes = 16;
	  break;
        default:
	  panel = null;
	  break;
      }

      // Writer options and file info come from the panel the user edited for this format.
      if (panel != null) {
	fmtparms = panel.getImageFormatParms();
	jpximfileinfo = panel.getJpximfileinfo();
      }

      // Bit 32 writes the whole stack in one call, stamped with the first buffer's time.
      if (panel != null && 0 != (filetypes&0x20)) {
        	long[] tstamp = imageobj.getTimeStamp(bufstart+0);
        
                formatio.saveseq(
			fmtparms,abort, pximage3,pxlut, filename,
			tstamp, jpximfileinfo);
      } else {
	// One image for single modes, otherwise one per stack plane.
	int nimages = (mode==SAVEFILE || mode==SAVEEMAIL)? 1 : pximage3.wind.zdim();
  	long[] firststamp = null;

	for (int ndx=0; ndx<nimages; ++ndx) {
	  // Per-image names come from the pattern; an empty name means the pattern ran out, so with 8
	  // names and 10 images the loop warns and stops at index 8.
	  if (mode == SAVEFILESEQ) {
	    if (!typeIs1S(parms.savefmt)) {
	      filename = moifiles.getName(ndx);
	      if (filename.length()==0) {
		ErrLog.postWarningECS(0,this,mesgTooShort);
		break;
	      }
	    }

	    // Each thread's image is rebuilt for plane ndx after releasing the previous build.
	    for (int each=0; each<nthreads; ++each) {
	      if (eachAOI[each] != null)
		ipaoispg.unbuild(eachAOI[each]);

	      eachAOI[each] = ipaoispg.build(imagevorker,pxcur,ndx);
	      pxeach[each] = (Jpximage)eachAOI[each][0];
	    }

	    if (abort != null)
	      abort.abortfunc(ndx+1,-nimages);
	  }

          // Bit 64 writes one complete file per call, passing the whole image array when several
          // threads are used.
          if (panel != null && 0 != (filetypes&0x40)) {
               	    long[] tstamp = imageobj.getTimeStamp(bufstart+ndx);
        	    if (ndx == 0)
        	      firststamp = tstamp;

               	    if (nthreads == 1)
                      formatio.save(fmtparms,abort, pxeach[0],pxlut, filename,
                                    tstamp, jpximfileinfo);
                    else
                      formatio.save(nthreads,fmtparms,abort, pxeach,pxlut, filename,
                                    tstamp, jpximfileinfo);

          } else if (panel != null && 0 != (filetypes&0x10)) {
               	    long[] tstamp = imageobj.getTimeStamp(bufstart+ndx);
        	    if (ndx == 0)
        	      firststamp = tstamp;
	    if (nthreads > 1) {
               	    if (seqinfo == null)
               	      seqinfo = formatio.saveseqinit(nthreads,fmtparms,abort, filename, pxeach,null, pxlut, nimages, tstamp, jpximfileinfo);

               	    formatio.saveseqadd(seqinfo, nthreads,fmtparms,abort, filename, pxeach,pxlut, tstamp, jpximfileinfo);

               	    if (ndx == nimages-1) {
               	      formatio.saveseqdone(seqinfo, nthreads,fmtparms,abort, filename,firststamp);
               	      seqinfo = null;
               	    }
	    } else {
               	    if (seqinfo == null)
               	      seqinfo = formatio.saveseqinit(fmtparms,abort, filename, pxeach[0],pximage3,pxlut,nimages, tstamp, jpximfileinfo);

               	    formatio.saveseqadd(seqinfo, fmtparms,abort, filename, pxeach[0],pxlut, tstamp, jpximfileinfo);

               	    if (ndx == nimages-1) {
               	      formatio.saveseqdone(seqinfo, fmtparms,abort, filename,firststamp);
               	      seqinfo = null;
               	    }
	    }
	  }
        }
      }

      /* warn when pixel bits are lost */
      if (formatio != null && 0 != (filetypes&1)
      && pxidata.i_bitsused > 8) {
	ErrLog.warnImageBitsSaved(this,formatio.savelabel(fmtparms));
      }
      /* warn of export-only formats */
      if (formatio != null && 0 != (filetypes&2)) {
	ErrLog.postWarningECS(0,this,
		Frase.format(mesgExportOnly,
				new Frase(XXAP.getSoftN()),
				new Frase(formatio.savelabel(fmtparms)))
        );
      }

      // Bit 4 reports size and bits per pixel: 76800 bytes for 640 x 480 gives 76800*8 / 307200 =
      // 2.00.
      if (formatio != null
      &&  0 != (filetypes&4)) {
        File file = new File(filename);
	long bytes = file.length();

	if (bytes != 0) {
	  double bits = (double)(bytes*8) / (double)(pxeach[0].wind.xdim()*pxeach[0].wind.ydim());

	  ErrLog.postAdvise(this,
		Frase.format(mesgCompressReport,new Frase(Long.toString(bytes)),new Frase(MuiPeer.doubleToFF(bits,2)))
	  );
        }
      }

      if (mode==SAVEFILE && parms.fileOrUrl!=USEURL && parms.saveToTmp!=0) {
        if (!(new MoiFile(filename)).renameTo(new MoiFile(tmpfile))) {
	  /* target could not be replaced: move the old file aside, then retry */
	  (new MoiFile(tmpfile+".tmp.tmp")).delete();
	  (new MoiFile(tmpfile)).renameTo(new MoiFile(tmpfile+".tmp.tmp"));
	  if ((new MoiFile(filename)).renameTo(new MoiFile(tmpfile))) {
	    (new MoiFile(tmpfile+".tmp.tmp")).delete();
	  }
        }
        // Cleared so finally does not delete the finished file.
        uploadfile = null;
      }

      // Advances the pattern by the number of images saved, so the next save does not overwrite
      // them.
      if (mode==SAVEFILESEQ && parms.incafter!=0)
        fi_pathnames.incUsed(pximage3.wind.zdim());

      // Server and sender come from global settings and the recipient from the dialog; a missing
      // value ends the save and finally deletes the temp file.
      if (mode==SAVEEMAIL) {
	MoiSMTP servparms = XXAP.getSMTPSettings();
	MoiSMTP userparms = fi_smtp.getTheVar();

	if (servparms.server.length()==0 || servparms.from.length()==0) {
	  ErrLog.postNoSMTP(this);
	  return;
	} else if (userparms.to.length()==0) {
	  ErrLog.postNoSMTPAddress(this);
	  return;
	}

        SMTP.sendMail(abort, servparms.server,
	              userparms.to, servparms.from,
		      servparms.fromname.length()>0 ? servparms.fromname : servparms.from,
		      userparms.subject, null,
		      uploadfile, typeToSMTPCode(parms.savefmt));
      }

      // Uploads the temp file; the tmp-rename option selects the overload that takes a URL object
      // and the temp directory.
      if (mode==SAVEFILE && parms.fileOrUrl == USEURL) {
	if (parms.ftpToTmp==0) {
	  NetX.ftpToURL(abort,
	                   uploadfile,
			   fi_urlname.getTheVar().get(),
			   fi_ftp.getTheVar(),
			   parms.ftpTimeout);
        } else {
	  NetX.ftpToURL(this,
	  		   abort,
	                   uploadfile,
			   new URL(fi_urlname.getTheVar().get()),
			   fi_ftp.getTheVar(),
			   parms.ftpToTmp!=0,
			   parms.ftpTimeout,
			   XXAP.getTmpDir());
	}
      }

      // Closes any one-file sequence still open, passing no abort object.
      if (formatio != null && seqinfo != null) {
	formatio.saveseqdone(seqinfo, nthreads,fmtparms,null,
				filename,null);
	seqinfo = null;
      }

    } catch (IOException ex) {
	ErrLog.post(this,ex);
        return;
    } catch (JpxerrnoException ex) {
      // The file name is attached to the error once it is known.
      if (filename == null)
	ErrLog.post(this,ex);
      else
	ErrLog.postFile(this,ex,filename);
      return;
    } finally {
      for (int each=0; each<eachAOI.length; ++each) {
        if (eachAOI[each]!=null && ipaoi1pg != null)
	  ipaoi1pg.unbuild(eachAOI[each]);
        if (eachAOI[each]!=null && ipaoispg != null)
	  ipaoispg.unbuild(eachAOI[each]);
      }
      if (pxlut    != null)  pxlut   .destruct();
      if (pxcur    != null)  pxcur   .destruct();
      if (pxeach   != null)  Jpximage.destruct(pxeach);
      if (pximage3 != null)  pximage3.destruct();
      if (uploadfile != null)
        (new File(uploadfile)).delete();
    }
} /* run1 */
} /* ImageFileSaveDialog */
