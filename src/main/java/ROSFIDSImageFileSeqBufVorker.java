/*
 * Shows a window for a sequence of image files, with the inherited menu bar cut down to File,
 * View, Modify and Measure items. Menu choices open dialogs: file choosers, play, zoom, ruler,
 * calibration or text annotation. The file choosers report back through muiAction with a label and
 * a filename. Those results write the current buffer to TIFF or read it from TIFF, inside the
 * image object's access or modify bracket. An optional audio dialog plays the sound for the
 * current buffer's file at construction and after image object events.
 */
import java.awt.BorderLayout;

class ROSFIDSImageFileSeqBufVorker extends ImageViewer1 {
	ROSFIDSFileSeqBufImageObj imageobj;
	ROSFIDSAudioDialog dlg_audio;

	/**
	 * Each Mark press or text entry draws the text into the current buffer's raw image and
	 * notifies the image object so that views redraw.
	 */
	class TextDialog extends MuiDialog implements MuiInputee {
		MuiTextInput txt_text;
		MuiButton btn_write;
		ImageObj io; ImageVorker iv;
		public TextDialog(MuiFrame frame, ImageObj io, ImageVorker iv) {
			super(frame, "Text Annotate", false, 100);
			this.io = io;
			this.iv = iv;
			txt_text = new MuiTextInput(this, null, "Text", new RefStringVar(""),
				MuiStyle.strWidth, true, 8);
			btn_write = new MuiButton(this, null, "Mark");
			swingSetLayout(new BorderLayout());
			swingAdd("Center", txt_text);
			swingAdd("South", new MuiFlowPanel(btn_write));
			pack();
			setDefaultLocation();
			setVisible(true);
		}
		private void write() {
			Jpximage pxip = null;
			try {
				pxip = io.getRawPximage(0, iv.getCurrentBuffer());
				String text = ((RefString) txt_text.getTheVar()).get();
				// The text starts two text lines below posy: with posy 10, charvlead 2 and
				// charheight 16, y is 10 + 2 * 18 = 46. A background colour is passed only when
				// useback is positive; otherwise it is null.
				Jpxipl.pxip8_drawchars3(null, pxip,
					new Jpxy(ROSFIDSTextParms.keeper.posx,
					ROSFIDSTextParms.keeper.posy + 2 *
					(ROSFIDSTextParms.keeper.charvlead +
					ROSFIDSTextParms.keeper.charheight)), 0.0,
					text, text.length(),
					ROSFIDSTextParms.keeper.charwidth,
					ROSFIDSTextParms.keeper.charheight,
					ROSFIDSTextParms.keeper.charwidth, 0, 115,
					AwtX.toBGR(ROSFIDSTextParms.keeper.forecolor, 8),
					(ROSFIDSTextParms.keeper.useback>0)?
					AwtX.toBGR(ROSFIDSTextParms.keeper.backcolor, 8):null,
					null, null);
				// Flag 2 here also triggers eventFromImageObj below, which replays the buffer's
				// audio.
				io.notifyImageObjUpdate(new ImageObjEvent(2,
					iv.getCurrentBuffer(), iv.getCurrentBuffer()));
			} catch (JpxerrnoException jpxerr) {
			} finally {
				// The raw image is released whether or not the drawing succeeded.
				if (pxip != null) { pxip.destruct(); }
			}
		}
	public synchronized void muiAction(Object source, Object object, Object extra) {
if(source.equals(txt_text)||source.equals(btn_write)){
	write();
	return;
}
	}
	}
public ROSFIDSImageFileSeqBufVorker(
	ROSFIDSFileSeqBufImageObj imageobj, boolean allowmod,
	ROSFIDSAudioDialog dlg_audio
	) {
	super(imageobj, new Frase(imageobj.getName()), imageobj.getName(), null, "");
	this.imageobj = imageobj;
	this.dlg_audio = dlg_audio;
	// Each menu is looked up by its label, and each block below does nothing if that menu is
	// absent.
	MuiMenuBar menubar = super.getMuiMenuBar();
	MuiMenu m_file = MuiMenu.getLabeledMuiMenu(menubar, "File");
	if (m_file != null) {
		m_file.removeAll();
		m_file.add(new MuiMenuItem("Save"));
		m_file.add(new MuiMenuItem("Load"));
		m_file.addSeparator();
		m_file.add(new MuiMenuItem("Print"));
		m_file.addSeparator();
		m_file.add(new MuiMenuItem("Attributes"));
		m_file.addSeparator();
		m_file.add(new MuiMenuItem("Exit"));
	}
	MuiMenu m_view = MuiMenu.getLabeledMuiMenu(menubar, "View");
	if (m_view != null) {
		m_view.removeAll();
        MuiMenuItem mi;
		m_view.add(mi = new MuiMenuItem("Palette"));
        // Palette stays disabled when the image object has no lookup table.
        if (!this.imageobj.hasLut()) {
            mi.setEnabled(false);
        }
		m_view.add(new MuiMenuItem("Zoom"));
		m_view.add(new MuiMenuItem("Play"));
		m_view.add(new MuiMenuItem("Display"));
	}
	MuiMenu m_modify = MuiMenu.getLabeledMuiMenu(menubar, "Modify");
	if (m_modify != null) {
		m_modify.removeAll();
        MuiMenuItem mi;
		m_modify.add(mi = new MuiMenuItem("Text"));
        // Text needs allowmod; Record Audio also needs an audio dialog.
        mi.setEnabled(allowmod);
		m_modify.add(mi = new MuiMenuItem("Record Audio"));
        mi.setEnabled(allowmod && dlg_audio != null);
	}
	MuiMenu m_measure = MuiMenu.getLabeledMuiMenu(menubar, "Measure");
	if (m_measure != null) {
		m_measure.removeAll();
		m_measure.add(new MuiMenuItem("Ruler"));
		m_measure.add(new MuiMenuItem("Calibration"));
	}
	// These menus are removed entirely rather than emptied.
	MuiMenu m_help =
		MuiMenu.getLabeledMuiMenu(menubar, "Help");
	if (m_help != null) {
		menubar.remove(m_help);
	}
	MuiMenu m_draw =
		MuiMenu.getLabeledMuiMenu(menubar, "Draw");
	if (m_draw != null) {
		menubar.remove(m_draw);
	}
	MuiMenu m_aoi =
		MuiMenu.getLabeledMuiMenu(menubar, "Aoi");
	if (m_aoi != null) {
		menubar.remove(m_aoi);
	}
	MuiMenu m_scripts =
		MuiMenu.getLabeledMuiMenu(menubar, "Scripts");
	if (m_scripts != null) {
		menubar.remove(m_scripts);
	}
	MuiMenu m_examine =
		MuiMenu.getLabeledMuiMenu(menubar, "Examine");
	if (m_examine != null) {
		menubar.remove(m_examine);
	}
	MuiMenu m_capture =
		MuiMenu.getLabeledMuiMenu(menubar, "Capture");
	if (m_capture != null) {
		menubar.remove(m_capture);
	}
	MuiMenu m_utility =
		MuiMenu.getLabeledMuiMenu(menubar, "Utility");
	if (m_utility != null) {
		menubar.remove(m_utility);
	}
	parms.resizemode = 49;
	parms.lutmode = 0;
	parms.lutiomode = 0;
	// The window is 7/8 of the screen and offset by 1/16, which centres it: on a 1920-wide screen
	// it is 1680 wide at x 120, leaving 120 on the right.
	setSize(MuiAWT.screenSize.width * 7 / 8, MuiAWT.screenSize.height * 7 / 8);
	setLocation(MuiAWT.screenSize.width / 16, MuiAWT.screenSize.height / 16);
	setVisible(true);
	// Plays the audio for the file of the buffer shown first.
	if(dlg_audio!=null){
		dlg_audio.play(this.imageobj.filenames.getName(
		getCurrentBuffer()));
	}
}
public synchronized void muiAction(
	Object source, Object object, Object extra
	) {
	// Results from the file choosers opened below; the label in array[0] matches the one passed
	// when the chooser was created.
	if (source instanceof MuiFileNoInputDialog) {
		Object[] array = (Object[]) object;
		// labeled dialog: array[0]=label
		if (((String) array[0]).equals("Save Image")) {
			// array[1]=filename
			Jpximage pxip = null, lut = null;
			Object seq = null;
			try {
				pxip = imageobj.getRawPximage(0, super.getCurrentBuffer());
				lut = imageobj.getLut(super.getCurrentBuffer());
				// The access token is handed back in the finally block, so the bracket is closed
				// even when the write fails.
				seq = imageobj.startAccess();
				Jpximfileinfo created = new Jpximfileinfo();
				// The bit depth comes from the image; 0 is passed for the LUT depth when there is
				// no LUT.
				Jpxipl.pxio8_tifwrite(null, pxip, lut, (String) array[1],
					pxip.d.i_bitsused, lut!=null?
					lut.d.i_bitsused:0, 0, null);
				if(dlg_audio!=null){
					dlg_audio.recordSave((String) array[1]);
				}
			} catch (JpxerrnoException jpxerr) {
				ErrLog.postFile(this, jpxerr, (String) array[1]);
			} finally {
				if (pxip != null) { pxip.destruct(); }
				if (lut != null) { lut.destruct(); }
				imageobj.endAccess(seq);
			}
			return;
		} else if (((String) array[0]).equals("Load Image")) {
			// array[1]=filename
			Jpximage pxip = null, lut = null;
			Object seq = null;
			try {
				// The modify bracket is opened before reading, so endModifyAndNotify tells views
				// that the buffer changed once the TIFF has replaced it.
				seq = imageobj.startModify();
				pxip = imageobj.getRawPximage(0, super.getCurrentBuffer());
				lut = imageobj.getLut(super.getCurrentBuffer());
				Jpxipl.pxio8_tifread(null, pxip, lut, (String) array[1], 0, null, 0);
				if(dlg_audio!=null){
					dlg_audio.play((String) array[1]);
				}
			} catch (JpxerrnoException jpxerr) {
				ErrLog.postFile(this, jpxerr, (String) array[1]);
			} finally {
				if (pxip != null) { pxip.destruct(); }
				if (lut != null) { lut.destruct(); }
				imageobj.endModifyAndNotify(seq);
			}
			return;
		}
	}
	if ((source instanceof MuiMenu ||
	    source instanceof MuiMenuItem) && object instanceof String) {
		String s = (String) object;
		if (s.equals("Play")) {
			ImageSequencePlayDialog man = 
				new ImageSequencePlayDialog(this,
				imageobj,
				this,
				null, "ROS");
			return;
		} else if (s.equals("Record Audio")) {
			if(dlg_audio!=null) {
				dlg_audio.record(imageobj.filenames.getName(
				super.getCurrentBuffer()));
			}
			return;
		} else if (s.equals("Text")) {
			new TextDialog(this, imageobj, this);
			return;
		} else if (s.equals("Zoom")) {
			// The zoom dialog is created once and only shown again on later requests.
			synchronized (this) {
				if (dlg_zoom != null) {
					dlg_zoom.setVisible(true);
                } else {
					dlg_zoom = new ImageViewer1ZoomDialog(this,
						this, this, imageobj, "OneCol");
                }
			}
	       		return;
		} else if (s.equals("Save")) {
			new MuiFileNoInputDialog(this, getFrame(),
				"Save Image", 1,
				".tif", "Save Image", null, "image.tif");
			return;
		} else if (s.equals("Ruler")) {
			// The new ruler starts at fixed positions near the image's top-left corner.
			GraphicRuler ruler = new GraphicRuler(
				new Jpxyd(10.0, 10.0),
				new Jpxyd(20.0, 20.0),
				20.0, 20.0, 1);
			new ImageGraphicDrawDialog(this, imageobj,
				this, ruler, ": Ruler", "",0L);
			return;
		} else if (s.equals("Calibration")) {
			new AnalyzeMapHVDialog(this, imageobj, this, null, "Spatial Calibration");
			return;
		} else if (s.equals("Load")) {
			new MuiFileNoInputDialog(this, getFrame(),
				"Load Image", 0,
				".tif", "Load Image", null, "image.tif");
			return;
		} else if (s.equals("Exit")) {
			dispose(); if (imageobj != null) { imageobj.destruct(); }
			return;
		}
	}
	super.muiAction(source, object, null);
}
    /**
     * The image object is released before the window closes.
     */
    public void dispose() {
	imageobj.destruct();
        super.dispose();
    }
	public void eventFromImageObj(ImageObj io, ImageObjEvent ioe, int ch) {
		// Any of flag bits 1, 2 or 4 replays the audio for the current buffer's file; the text
		// dialog's flag 2 event is one such case.
		if ((ioe.flags & (2 | 1 | 4)) != 0 && dlg_audio != null) {
			dlg_audio.play(imageobj.filenames.getName(getCurrentBuffer()));
		}
		super.eventFromImageObj(io, ioe, ch);
	}
}
