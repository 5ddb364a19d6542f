import java.awt.Component;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;

class ImageViewer1
	extends MuiFrame
	implements ImageVorker,
		MuiInputee,
		ComponentListener,
		ImageMapVGA,
		MouseListener,
		Runnable
{
		protected ImageViewerAwtCanvas canvas;
		protected MuiNumInput ni_panpos1x, ni_panpos1y, ni_panpos2x, ni_panpos2y, ni_buffer;

	protected ImageObj imageobj;
	protected ImageViewer1Parms parms;
	protected ImageViewer1CursorDialog dlg_cursor;

	protected Jpxywindow imdim;
	protected Jpxyzwindow imdim3;
	protected Jpximagedata imdata;
	protected ImageObj lutimageobj;
	protected ImageAOISeqPG ipaois;
	protected ImageROI1 iproi1;
		protected int defaultAoiSpaceBayer = 0;

		protected AdaptNML ada_NML;

	protected boolean fullscreen = false;
	protected MuiCheckboxMenuItem cmi_fullscreen1, cmi_fullscreen3;
	protected MuiCheckboxMenuItem cmi_ontop1;
	protected MuiCheckboxMenuItem cmi_shortcuts1, cmi_statusbar1, cmi_menubar1;
	protected MuiCheckboxMenuItem cmi_ontop3, cmi_shortcuts3, cmi_statusbar3, cmi_menubar3;
	protected MuiMenuItem mi_seqplay, mi_seqshow;
	protected MuiMenuItem mi_palette;
	protected MuiMenuItem mi_cancel;
	protected MuiMenu m_file, m_view, m_exam, m_modi, m_meas, m_grap, m_capt, m_aoi;
	protected MuiMenu m_help;

		protected MuiCanvas pan_statusbar;
		protected int displayPixelHint;

		protected MuiMenuBar makeMenuBar()
			{
			MuiMenuBar mb = new MuiMenuBar();
			if (m_file != null)
				mb.add(m_file);
			if (m_view != null)
				mb.add(m_view);
			if (m_exam != null)
				mb.add(m_exam);
			if (m_modi != null)
				mb.add(m_modi);
			if (m_meas != null)
				mb.add(m_meas);
			if (m_grap != null)
				mb.add(m_grap);
			if (m_aoi != null)
				mb.add(m_aoi);
			if (m_capt != null)
				mb.add(m_capt);
			if (m_help != null)
				mb.setHelpMenu(m_help);
			return(mb);
			}

		protected MuiPopupMenu makePopupMenu(Component comp)
			{
			MuiPopupMenu pm = new MuiPopupMenu(this, this, "Menu Bar");
			MoiFrases frases = new MoiFrases(getClass());
			if (XXAP.isPuttFitStyle())
				{
				pm.add(cmi_fullscreen1);
				pm.addSeparator();
				pm.add(new MuiMenuItem(frases, "Save Image"));
				pm.add(new MuiMenuItem(frases, "Load Image"));
				pm.add(new MuiMenuItem(frases, "Print Image"));
				pm.addSeparator();
				pm.add(new MuiMenuItem(frases, "Zoom"));
				pm.add(new MuiMenuItem(frases, "Palette"));
				pm.addSeparator();
				pm.add(new MuiMenuItem(frases, "Line Overlay"));
				pm.add(new MuiMenuItem(frases, "Box Overlay"));
				pm.addSeparator();
				MuiMenu mm = new MuiMenu(this, this, frases, "Advanced ...");
				pm.add(mm);
				mm.add(new MuiMenuItem(frases, "Image Attributes"));
				mm.add(new MuiMenuItem(frases, "Display Options"));
				}
			else
				{
				if (cmi_menubar3 != null)
					{
					if (fullscreen)
						{
						cmi_menubar3.setEnabled(false);
						}
					// Popup checkboxes are separate items from the menu-bar ones, so their state
					// is copied from the menu-bar copies each time the popup is built.
					cmi_menubar3.setState(cmi_menubar1.getState());
					pm.add(cmi_menubar3);
					}

				if (cmi_shortcuts3 != null)
					{
					cmi_shortcuts3.setState(cmi_shortcuts1.getState());
					pm.add(cmi_shortcuts3);
					}

				if (cmi_statusbar3 != null)
					{
					cmi_statusbar3.setState(cmi_statusbar1.getState());
					pm.add(cmi_statusbar3);
					}

				if (cmi_fullscreen3 != null)
					{
					cmi_fullscreen3.setState(cmi_fullscreen1.getState());
					cmi_fullscreen3.setEnabled(cmi_fullscreen1.isEnabled());
					pm.add(cmi_fullscreen3);
					}

				if (cmi_ontop3 != null)
					{
					cmi_ontop3.setState(cmi_ontop1.getState());
					pm.add(cmi_ontop3);
					}

				pm.insertSeparator(5);		// arbitrary but enough for items above until updated

				if (m_file != null)
					pm.add(m_file);

				if (m_view != null)
					pm.add(m_view);

				if (m_exam != null)
					pm.add(m_exam);

				if (m_modi != null)
					pm.add(m_modi);

				if (m_meas != null)
					pm.add(m_meas);

				if (m_grap != null)
					pm.add(m_grap);

				if (m_aoi != null)
					pm.add(m_aoi);

				if (m_capt != null)
					pm.add(m_capt);

				if (m_help != null)
					pm.add(m_help);
				}

			if (mi_cancel != null)
				pm.insert(mi_cancel, 0);

			// The separator at index 1 follows the cancel item when it was inserted at the top.
			pm.insertSeparator(1);
			return(pm);
			}

		protected void updateMenuBar()
			{
			if (cmi_menubar1.getState())
				{
				super.setMuiMenuBar(makeMenuBar());
				}
			else
				{
				// The menus are still built and handed to setScriptMenuBar when the visible menu
				// bar is removed.
				setScriptMenuBar(makeMenuBar());
				super.setMuiMenuBar(null);
				}
			}
		protected volatile boolean thrdflag = false;
		protected volatile Thread thrd;

		protected void startRunnable()
			{
			thrd = new Thread(
				MuiSystem.theDaemonThreadGroup,
				this, 
				MuiSystem.theThreadNamePrefix+"-ImageViewer1");
			// Daemon so the thread does not keep the JVM alive.
			thrd.setDaemon(true); 
			thrd.start();
			}

		private void stopp()
			{
			Thread lwt = thrd;
			// Stopping is skipped when called from the worker thread itself, since joining the
			// current thread would never return.
			if ((lwt != null) && (lwt != Thread.currentThread()))
				{
				try
					{
					// The flag is set before the interrupt so the worker sees the stop request
					// when it wakes; an interrupt of this thread during join just abandons the
					// wait.
					thrdflag = true;
						{
						lwt.interrupt();
						lwt.join();
						}
					}
				catch (InterruptedException iie)
					{}
				lwt = null;
				}
			}

		public void dispose()
			{
			// Image-specific parms are saved before the canvas and viewer registration are torn
			// down, and the worker is stopped before the frame itself is disposed.
			ImageViewer0Parms.setImageSpecificParms(imageobj,this,parms);
			if (canvas != null)
				{
				canvas.dispose();
				}
			if (imageobj != null)
				imageobj.removeViewer(this);
			MuiStyle.removeMovementListener(ada_NML);
			stopp();
			super.dispose();
			}

		protected void finalize() throws Throwable
			{
			// Stops the worker if dispose was never called; stopp ignores a missing thread.
			stopp();
			super.finalize();
			}


		public Object getParms()
			{
			// A clone is returned so callers cannot change the live parms.
			return((ImageViewer1Parms) parms.clone());
			}

		protected void configureResolution(int buffer)
			{
			imdim    = imageobj.getImdim();
			imdim3   = imageobj.getImdim3();
			imdata  = imageobj.getImageData();
			iproi1 = new ImageROI1(imageobj,
				new ColorSpace(imdata.pixelhint),
				new GraphicWindow(new Jpxyd(0, 0), imdim.sex, imdim.sey));
			int tmpdispparam = (XXAP.getCompiledVersion() >= 20)? 1632: 0;
			ipaois = new ImageAOISeqPG(imageobj,
				new ColorSpace(imdata.pixelhint),tmpdispparam,
				(Jpxywindow) imdim.clone(),
				0, imdim3.sez-1
				);

			// A negative buffer keeps the current parms.buffer; either way the result is capped at
			// the last plane index, e.g. sez=10 and buffer=12 gives 9, and buffer=-1 with
			// parms.buffer=4 gives 4.
			parms.buffer = Math.min((buffer >= 0)? buffer : parms.buffer, imdim3.sez-1);

			ni_buffer.setConstraints(new MoiConstraintLong(0, imdim3.sez-1));
			ni_panpos1x.setConstraints(new MoiConstraintLong(0, imdim.sex-1));
			ni_panpos2x.setConstraints(new MoiConstraintLong(0, imdim.sex-1));
			ni_panpos1y.setConstraints(new MoiConstraintLong(0, imdim.sey-1));
			ni_panpos2y.setConstraints(new MoiConstraintLong(0, imdim.sey-1));

			// Both x inputs share panpos.x and both y inputs share panpos.y.
			ni_panpos1x.setVar(new RefIntVar(parms.panpos.x));
			ni_panpos2x.setVar(new RefIntVar(parms.panpos.x));
			ni_panpos1y.setVar(new RefIntVar(parms.panpos.y));
			ni_panpos2y.setVar(new RefIntVar(parms.panpos.y));
			ni_buffer.setVar(new RefIntVar(parms.buffer));

			// The cursor is only capped at the upper end to fit the new image size.
			parms.cursorpos.x = Math.min(parms.cursorpos.x, imdim.sex-1);
			parms.cursorpos.y = Math.min(parms.cursorpos.y, imdim.sey-1);

			setCursorXYHV();
			setNewCursor(parms.cursorpos.x, parms.cursorpos.y);

			if (dlg_cursor != null)
				{
				dlg_cursor.updateXYConstraints();
				dlg_cursor.updateHVConstraints();
				dlg_cursor.updateXY();
				dlg_cursor.updateHV();
				}

			if (mi_palette != null)
				mi_palette.setEnabled(imageobj.hasLut());

			if (mi_seqplay != null)
				mi_seqplay.setEnabled(imdim3.sez > 1);
			if (mi_seqshow != null)
				mi_seqshow.setEnabled(imdim3.sez > 1);

			// Zoom is forced off on every resolution change, so setZoom always gets ratio 1.0 and
			// button 0 here.
			parms.zoomonoff = 0;
			canvas.setZoom(
				(parms.zoomonoff == 0)? 1.0: parms.zoomratio,
				parms.panpos.x,
				parms.panpos.y,
				(parms.zoomonoff == 0)? 0: ((parms.zoomclick == 0)? 0: parms.zoombutton));
			// The LUT image is rebuilt only when its bit depth differs from the image; stored LUT
			// parms are then reapplied.
			if ((lutimageobj != null) && (lutimageobj.getImageData().i_bitsused != imdata.i_bitsused))
				{
				lutimageobj.removeViewer(this);
				lutimageobj.destruct();
				try
					{
					lutimageobj = new MemImageObj(getTitle(), "", 0, new Jpxyz(1, 1, 1),
						imdata.i_bitsused, 0, 67, 3, imdata.i_bitsused, 1, 0, 0, 0);
					if (lutimageobj != null)
						{
						lutimageobj.addViewer(this);
						if (parms.theImageLutParms4 != null)
							ImageLutFrame.setLutFromParms(lutimageobj,this,parms.theImageLutParms4);
						}
					}
				catch (JpxerrnoException jpxe) {}
				}
			// pixel hints shown as they are; all others are displayed with hint 3
			switch (imdata.pixelhint)
				{
			case 1:
			case 3:
			case 4:
			case 36:
			case 67:
				{
				displayPixelHint = imdata.pixelhint;
				break;
				}
			default:
				{
				displayPixelHint = 3;
				break;
				}
				}
			defaultAoiSpaceBayer = (imageobj.hasRawPximageWithHint(33))?
				512: 0;

			double dimxy = imageobj.getImageAspectRatio();
			// A reported aspect ratio of 0 falls back to 1.0.
			parms.resizeAspectDflt = (dimxy != 0.0)? dimxy: 1.0;

			MuiMenuBar mb;
			if ((mb = super.getMuiMenuBar()) != null)
				{
				MuiMenu m;
				if ((m = MuiMenu.getLabeledMuiMenu(mb, "Modify")) != null)
					{
					// Modify and the load items are enabled only for read-write images.
					m.setEnabled(imageobj.isReadWrite());
					}
				if ((m = MuiMenu.getLabeledMuiMenu(mb, "File")) != null)
					{
					MuiMenuItem mi;
					if ((mi = MuiMenu.getLabeledMuiMenuItem(mb, "Load Image")) != null)
						{
						mi.setEnabled(imageobj.isReadWrite());
						}
					if ((mi = MuiMenu.getLabeledMuiMenuItem(mb, "Load Image Sequence")) != null)
						{
						mi.setEnabled(imageobj.isReadWrite());
						}
					}
				}
			invalidate();
			doLayout();
			canvas.resetupAndRepaint();
			}

		public int getDisplayPixelHint()
			{
			return(displayPixelHint);
			}

		public int getStatusFormat()
			{
			return(this.parms.statusFormat);
			}

		public void setStatusFormat(int tmpFormat)
			{
			this.parms.statusFormat = tmpFormat;
			// The status text is regenerated only when the status bar is an
			// ImageViewer1StatusCanvas.
			if ((this.pan_statusbar != null) && (this.pan_statusbar instanceof ImageViewer1StatusCanvas))
				{
				String sta = ((ImageViewer1StatusCanvas) this.pan_statusbar).makeMesg();
				((ImageViewer1StatusCanvas) this.pan_statusbar).setMesg(sta);
				}
			}

		protected void setInitialSize(int sp)
			{
			// windowSizing0 is used only when both values match; otherwise windowSizing applies.
			if ((parms.windowSizing == 115) &&
				(sp == 99))
				{
				setInitialSize(sp, parms.windowSizing0);
				}
			else
				{
				setInitialSize(sp, parms.windowSizing);
				}
			}
	} // class ImageViewer1
