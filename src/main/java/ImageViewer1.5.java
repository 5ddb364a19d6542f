import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;

class ImageViewer1 extends MuiFrame
	implements ImageVorker, MuiInputee, ComponentListener, ImageMapVGA, MouseListener, Runnable
{
	protected ImageViewerAwtCanvas canvas;
	protected MuiNumInput ni_panpos1x;
	protected MuiNumInput ni_panpos1y;
	protected Scrollbar panxscroll;
	protected Scrollbar panyscroll;
	protected MuiNumInput ni_panpos2x;
	protected MuiNumInput ni_panpos2y;
	protected MuiNumInput ni_buffer;
	protected ImageObj imageobj;
	protected ImageViewer1Parms parms;
	protected ImageViewer1ZoomDialog dlg_zoom;
	protected ImageViewer1FlipDialog dlg_flip;
	protected ImageViewer1DisplayDialog dlg_display;
	protected ImageViewer1CursorDialog dlg_cursor;
	protected ImageViewer1AttribDialog dlg_attrib;
	protected ImageLutFrame frm_viewlut;
	protected ImageAOISeqPG ipaois;
	protected ImageROI1 iproi1;
	protected MuiCheckboxMenuItem cmi_fullscreen1;
	protected MuiCheckboxMenuItem cmi_fullscreen3;
	protected MuiCheckboxMenuItem cmi_ontop1;
	protected MuiCheckboxMenuItem cmi_ontop3;
	protected MuiCheckboxMenuItem cmi_shortcuts1;
	protected MuiCheckboxMenuItem cmi_shortcuts3;
	protected MuiCheckboxMenuItem cmi_adjustments1;
	protected MuiCheckboxMenuItem cmi_statusbar1;
	protected MuiCheckboxMenuItem cmi_statusbar3;
	protected MuiCheckboxMenuItem cmi_menubar1;
	protected MuiCheckboxMenuItem cmi_menubar3;
	protected MuiDialog dlg_adjustments;
	protected ImageViewer1ShortcutDialog dlg_shortcuts;
	protected MuiIconPanel pan_shortcuts;
	protected MuiPanel pan_adjustments;
	protected MuiCanvas pan_statusbar;
	protected ImageAOIPickDialog dlg_aoi;
	protected ImageAOIPickDialog dlg_roi;
	protected MuiNumInput ni_timebase;
	protected MuiOnInput on_timeave;
	protected volatile Thread thrd;

	boolean firstshow = true;

	public void show()
	{
		super.show();

		// Runs only once, after the first show.
		if(firstshow)
		{
			firstshow = false;
			// set up the initial ImageViewer size on first show
			setInitialSize(115);
		}
	}

	void makePopup(Point pnt)
	{
		// The popup menu is offered only when the frame has no menu bar.
		if(getMenuBar() != null)
		{
			return;
		}
		MuiPopupMenu popupMenu = makePopupMenu(this);
		if(popupMenu != null)
		{
			popupMenu.addToAndShow(this, pnt.x, pnt.y);
		}
	}

	private boolean gothWnd = false;

	public long gethWnd() throws WinPeerException
	{
		// Later calls return the handle and do nothing else.
		if(gothWnd)
		{
			return(super.gethWnd());
		}
		else
		{
			// Set before asking for the handle, so the repaint and style change happen on the
			// first call only.
			gothWnd = true;
			if(canvas != null)
			{
				canvas.resetupAndRepaint();
			}

			long hWnd = super.gethWnd();

			// on first retrieval, add class style bits 1 and 2 to the window class
			long style;
			style = WinPeer.GetClassWindowStyle(hWnd);

			style |= (1L | 2L);

			WinPeer.SetClassWindowStyle(hWnd, style);

			return(hWnd);
		}
	}

	/**
	 * Lays out the canvas, the pan scrollbars and the adjustments, shortcuts
	 * and status bar panels inside the content pane.
	 */
	protected void layout1()
	{
		Jpxy tmppoff1 = new Jpxy();
		Jpxywindow tmprect1 = new Jpxywindow();
		Jpxywindow tmprect2 = new Jpxywindow();
		Jpxy tmppoff2 = new Jpxy();
		Jpxy panposoffset = new Jpxy(parms.panpos.x, parms.panpos.y);

		// Sizes and positions are read and set under the AWT tree lock, so they stay consistent
		// during layout.
		synchronized(this.getTreeLock())
		{
			Dimension frmdim =
				getContentPane().getSize();
			Dimension tmpd0 =
				getContentPane().getSize();
			Insets insets =
				getContentPane().getInsets();
			int availableX = tmpd0.width - insets.left - insets.right;
			int availableY = tmpd0.height - insets.top - insets.bottom;
			MuiPanel tmppan1 =
				pan_adjustments;
			MuiIconPanel tmppan2 =
				(dlg_shortcuts != null) ? null : pan_shortcuts;
			MuiCanvas tmppan3 =
				pan_statusbar;
			Dimension tmpdim1 =
				new Dimension(0, 0);
			Dimension tmpdim2 =
				new Dimension(0, 0);
			Dimension tmpdim3 =
				new Dimension(0, 0);
			Dimension tmpdim4 =
				new Dimension(0, 0);

			if((tmppan1 != null) && tmppan1.isVisible())
			{
				tmpdim1 = tmppan1.getPreferredSize();
				// A panel at least twice as wide as it is tall goes along the bottom and takes
				// height; any other goes on the right and takes width. For example, 400x150 goes
				// to the bottom and 300x200 goes to the right.
				if((tmpdim1.width / 2) >= tmpdim1.height)
				{
					tmpdim2 = tmpdim1;
					tmpdim1 = new Dimension(0, 0);
					availableY = java.lang.Math.max(0, availableY - tmpdim2.height);
				}
				else
				{
					availableX = java.lang.Math.max(0, availableX - tmpdim1.width);
				}
			}
			if((tmppan3 != null) && tmppan3.isVisible())
			{
				tmpdim3 = tmppan3.getPreferredSize();
				availableY = java.lang.Math.max(0, availableY - tmpdim3.height);
			}
			if((tmppan2 != null) && tmppan2.isVisible())
			{
				int xcnt;
				// Try one to three columns of shortcuts and keep the first that fits the height
				// above a bottom adjustments panel. If none fits, the three-column size is kept.
				for(xcnt = 1; xcnt < 4; ++xcnt)
				{
					tmpdim4 = tmppan2.getPreferredSizeForXcnt(xcnt);
					if(tmpdim4.height <= ((frmdim.height - insets.top - insets.bottom) - tmpdim2.height))
					{
						break;
					}
				}
				availableX = java.lang.Math.max(0, availableX - tmpdim4.width);
			}
			int vertflip_corner = 0;
			int scrollcorner = 0;
			// These orientation codes swap the axes, so the scroll bar orientations and the corner
			// sizes swap with them.
			int vertflip = ((parms.orient & 0xff) == 114) || ((parms.orient & 0xff) == 108) ? 1 : 0;
			int tmpi1 = 1; // always will execute once

			// Fitting the canvas can need a scroll bar on one axis, and its width shrinks the
			// other axis enough to need a second. Each corner flag only rises once, so this runs
			// at most three times and then stops.
			while(tmpi1 != 0)
			{
				if(vertflip == 0)
				{
					tmpd0.width = availableX - (vertflip_corner * WinPeer.scrollCornerDim.width);
					tmpd0.height = availableY - (scrollcorner * WinPeer.scrollCornerDim.height);
				}
				else
				{
					tmpd0.width = availableX - (scrollcorner * WinPeer.scrollCornerDim.width);
					tmpd0.height = availableY - (vertflip_corner * WinPeer.scrollCornerDim.height);
				}

				canvas.computeSizing(tmpd0, // in suggested dim
					imageobj.getImdim(),		// in imagedim
					tmppoff1,			// in/out panpos
					tmprect1,			// out viewRect
					tmprect2,			// out canvasRect
					panposoffset,	        // in  panposoffset
					tmppoff2,			// out offscroll
					parms.resizemode,	// in resizemode
					ImageViewer1FlipDialog.mapOrientCodes(parms.orient)); // in orientation
				tmpi1 = 0;

				if((vertflip_corner == 0) && (tmppoff2.y != 0))
				{
					vertflip_corner++;
					tmpi1++;
				}

				if((scrollcorner == 0) && (tmppoff2.x != 0))
				{
					scrollcorner++;
					tmpi1++;
				}
			}
			if((tmppan2 != null) && tmppan2.isVisible())
			{
				int xcnt;
				Dimension newdim4;
				// Once the canvas width is known, add columns while the panel is still too tall.
				// Stop before the panel grows wider than the room left beside the canvas and a
				// side adjustments panel.
				for(xcnt = 1; (xcnt < 4) && (tmpdim4.height > ((frmdim.height - insets.top - insets.bottom) - tmpdim2.height)); ++xcnt)
				{
					newdim4 = tmppan2.getPreferredSizeForXcnt(xcnt);
					if(newdim4.width > ((frmdim.width - tmprect2.sex - insets.left - insets.right) - tmpdim1.width))
					{
						break;
					}
					tmpdim4 = newdim4;
				}
			}
			// Each bar's thickness is zero unless the sizing loop found that axis scrolls.
			int cornerDimX = vertflip_corner * ((vertflip == 0) ? WinPeer.scrollCornerDim.width : WinPeer.scrollCornerDim.height);
			int cornerDimY = scrollcorner * ((vertflip == 0) ? WinPeer.scrollCornerDim.height : WinPeer.scrollCornerDim.width);

			panxscroll.setOrientation((vertflip == 0) ? Scrollbar.HORIZONTAL : Scrollbar.VERTICAL);
			panyscroll.setOrientation((vertflip == 0) ? Scrollbar.VERTICAL : Scrollbar.HORIZONTAL);

			// A scroll bar is shown only when its axis has a nonzero thickness.
			panxscroll.show(cornerDimY != 0);
			panyscroll.show(cornerDimX != 0);
			if(vertflip == 0)
			{
				panxscroll.reshape(insets.left + tmpdim4.width, insets.top + tmprect2.sey, tmprect2.sex, cornerDimY);
				panyscroll.reshape(insets.left + tmpdim4.width + tmprect2.sex, insets.top, cornerDimX, tmprect2.sey);
			}
			else
			{
				panyscroll.reshape(insets.left + tmpdim4.width, insets.top + tmprect2.sey, tmprect2.sex, cornerDimX);
				panxscroll.reshape(insets.left + tmpdim4.width + tmprect2.sex, insets.top, cornerDimY, tmprect2.sey);
			}
			if(parms.windowSizing == 115)
			{
				// Centers the canvas in the free area. For example, availableX 800 and a canvas
				// width of 640 give a left offset of 80 past the shortcuts.
				canvas.reshape(insets.left + tmpdim4.width + ((availableX - tmprect2.sex) / 2), insets.top + ((availableY - tmprect2.sey) / 2), tmprect2.sex, tmprect2.sey);
			}
			else
			{
				canvas.reshape(insets.left + tmpdim4.width, insets.top, tmprect2.sex, tmprect2.sey);
			}
			if((tmppan1 != null) && tmppan1.isVisible())
			{
				if(tmpdim2.height != 0)
				{
					tmppan1.reshape(insets.left, Math.max(0, frmdim.height - tmpdim2.height - insets.bottom), tmpdim2.width, tmpdim2.height);
				}
				else
				{
					tmppan1.reshape(Math.max(0, frmdim.width - tmpdim1.width - insets.right), insets.top, tmpdim1.width, tmpdim1.height);
				}
			}
			if((tmppan2 != null) && tmppan2.isVisible())
			{
				tmppan2.reshape(insets.left, insets.top, tmpdim4.width, Math.min(tmpdim4.height, frmdim.height - insets.top - insets.bottom));
			}
			if((tmppan3 != null) && tmppan3.isVisible())
			{
				// The status bar sits directly above a bottom adjustments panel and matches the
				// canvas width.
				tmppan3.reshape(insets.left + tmpdim4.width, frmdim.height - insets.bottom - tmpdim3.height - tmpdim2.height, tmprect2.sex, tmpdim3.height);
			}

		}
	}

	/**
	 * Gives no size of its own and hands all placement to layout1.
	 */
	class Layout implements LayoutManager2
	{
		public void addLayoutComponent(String s, Component c)
		{
		}

		public void removeLayoutComponent(Component c)
		{
		}

		public Dimension preferredLayoutSize(Container c)
		{
			final Dimension dim = new Dimension(0, 0);
			return(dim);
		}

		public Dimension minimumLayoutSize(Container c)
		{
			final Dimension dim = new Dimension(0, 0);
			return(dim);
		}

		public Dimension maximumLayoutSize(Container c)
		{
			final Dimension dim = new Dimension(java.lang.Short.MAX_VALUE, java.lang.Short.MAX_VALUE);
			return(dim);
		}

		public void addLayoutComponent(Component c, Object o)
		{
		}

		public float getLayoutAlignmentX(Container c)
		{
			return(0.5f);
		}

		public float getLayoutAlignmentY(Container c)
		{
			return(0.5f);
		}

		public void invalidateLayout(Container c)
		{
		}

		public void layoutContainer(Container c)
		{
			layout1();
		}
	}

	private void setDisable()
	{
	}

	class AdaptNML implements MuiInputee
	{
		ImageViewer1 iv;

		public AdaptNML(ImageViewer1 iv)
		{
			this.iv = iv;
		}

		public void muiAction(Object source, Object dest, Object dest_sup)
		{
			// Repaints only when this drawing mode is active and the movement value has one of the
			// bits in 0x38 set.
			if((source.equals(MuiStyle.notifyMovementList)) &&           (dest instanceof Integer) &&
				    (canvas.getApiDrawn() == 120) &&
				    ((((Integer)dest).intValue() & 0x38) != 0))
			{
				canvas.repaint();
			}
		}
	}

	class AdaptIVAC implements MuiInputee
	{
		ImageViewer1 iv;

		public AdaptIVAC(ImageViewer1 iv)
		{
			this.iv = iv;
		}

		public void muiAction(Object source, Object dest, Object dest_sup)
		{
			iv.IVACMuiAction(source, dest);
		}
	}

	protected void IVACMuiAction(Object source, Object dest)
	{
		if(source.equals(canvas))
		{
			// A null detail only refreshes the drawing mode shown in the display dialog.
			if((dest == null))
			{
				// The dialog field is copied first because closing the dialog sets it to null.
				ImageViewer1DisplayDialog displayDlg = dlg_display;
				if(displayDlg != null)
				{
					displayDlg.setApiModeUsed(canvas.getApiDrawn(), canvas.getThrdDrawn());
				}
				return;
			}
			if(dest instanceof java.lang.String)
			{
				String str = (String)dest;
				Jpxy apan = canvas.getPanScroll();
				Jpxy apmax = canvas.getMaxPanScroll();

				parms.panpos.x = apan.x;
				parms.panpos.y = apan.y;
				if(parms.zoomonoff != 0)
				{
					// The zoom ratio is stored only while zoom is on; otherwise 1.0 is reported
					// below.
					parms.zoomratio = canvas.getZoomRatio();
				}
				// Range limits are set before the values, so each field accepts pan positions from
				// 0 to the current maximum.
				this.ni_panpos1x.setConstraints(new MoiConstraintLong(0, apmax.x));
				this.ni_panpos2x.setConstraints(new MoiConstraintLong(0, apmax.x));
				this.ni_panpos1y.setConstraints(new MoiConstraintLong(0, apmax.y));
				this.ni_panpos2y.setConstraints(new MoiConstraintLong(0, apmax.y));
				this.ni_panpos1x.setVar(new RefIntVar(apan.x));
				this.ni_panpos2x.setVar(new RefIntVar(apan.x));
				this.ni_panpos1y.setVar(new RefIntVar(apan.y));
				this.ni_panpos2y.setVar(new RefIntVar(apan.y));

				Jpxywindow vgaaoi = canvas.getVgaAoi();
				Jpxywindow vvgaaoi = canvas.getViewAOI();

				ImageViewer1DisplayDialog displayDlg = dlg_display;
				if((displayDlg != null) && (vgaaoi != null))
				{
					displayDlg.setDisplaySize(vgaaoi.xdim(), vgaaoi.ydim());
				}

				ImageViewer1ZoomDialog zoomDlg = dlg_zoom;
				if(zoomDlg != null)
				{
					zoomDlg.updateZoomPanScroll();
				}
				ImageViewer1DisplayDialog displayDlg1 = dlg_display;
				if(displayDlg1 != null)
				{
					displayDlg1.updateZoomPanScroll();
				}
				// Zero sizes send zero ratios and avoid dividing by zero. For example, a view 320
				// wide on a display area 640 wide gives 0.5.
				if((vgaaoi != null) && (vgaaoi.xdim() != 0) &&           (vgaaoi.ydim() != 0))
				{
					this.imageobj.notifyImageViewerUpdate(this,           new ImageObjEvent(16384,
							0, 0,           (double)vvgaaoi.xdim() / (double)vgaaoi.xdim(),           (double)vvgaaoi.ydim() / (double)vgaaoi.ydim(),           0), 0);
				}
				else
				{
					this.imageobj.notifyImageViewerUpdate(this,           new ImageObjEvent(16384, 0, 0, 0, 0, 0.0), 0);
				}
				this.imageobj.notifyImageViewerUpdate(this,           new ImageObjEvent(4096,
						0, 0,           parms.panpos.x, parms.panpos.y,           (parms.zoomonoff == 0) ? 1.0 :           parms.zoomratio), 0);

				// Only this message forces a new layout. Other strings just sync the pan and zoom
				// state.
				if(str.equals("NeedsSetup"))
				{
					invalidate();
					doLayout();
				}
			}
		}
	}

    /**
     * Handles actions from the viewer's inputs, menu items and dialogs.
     *
     * @param source the object that raised the action
     * @param dest the action's detail object
     * @param dest_sup supplementary detail
     */
	public void muiAction(Object source, Object dest, Object dest_sup)
	{
		ImageAOISeqPG tmpaois;

		if(source instanceof ImageAOIPickDialog)
		{
			// A window event from a pick dialog means it closed, so its reference is dropped.
			if((source == dlg_aoi) && dest instanceof WindowEvent)
			{
				dlg_aoi = null;
				return;
			}
			else if((source == dlg_roi) && dest instanceof WindowEvent)
			{
				dlg_roi = null;
				return;
			}
			else if(dest instanceof ImageROI1)
			{
				this.iproi1 = (ImageROI1)dest;
			}
			// This is tested on its own, not in the else chain, so it still runs after an ROI
			// detail.
			if(dest instanceof ImageAOISeqPG)
			{
				tmpaois = (ImageAOISeqPG)dest;
				this.ipaois = tmpaois;
				this.imageobj.notifyImageObjUpdate(new
					ImageObjEvent(32768, tmpaois.
						buffer, tmpaois.bufend), 2);
			}
		}

		if(source.equals(ni_panpos1x) || source.equals(ni_panpos1y))
		{
			parms.panpos.x = ((RefInt)ni_panpos1x.getTheVar()).get();
			parms.panpos.y = ((RefInt)ni_panpos1y.getTheVar()).get();
			setPanScroll(parms.panpos.x, parms.panpos.y);
		}
		if(source.equals(ni_panpos2x) || source.equals(ni_panpos2y))
		{
			parms.panpos.x = ((RefInt)ni_panpos2x.getTheVar()).get();
			parms.panpos.y = ((RefInt)ni_panpos2y.getTheVar()).get();
			setPanScroll(parms.panpos.x, parms.panpos.y);
		}
		if(source.equals(ni_timebase))
		{
			parms.statstimebase = ((RefDbl)ni_timebase.getTheVar()).get();
			// The thread is interrupted only if it exists, after the new setting is stored.
			if(thrd != null)
			{
				thrd.interrupt();
			}
		}
		if(source.equals(on_timeave))
		{
			parms.statsrecursiveave = on_timeave.getTheVar().get();
			if(thrd != null)
			{
				thrd.interrupt();
			}
		}
		if(source.equals(ni_buffer))
		{
			parms.buffer = ((RefInt)ni_buffer.getTheVar()).get();
			this.imageobj.notifyImageObjUpdate(new
				ImageObjEvent(1, parms.buffer, 0), 2);
		}

		if(source instanceof MuiFrame)
		{
			synchronized(this)
			{
				// The LUT view can report closing as either a frame or a dialog, so both branches
				// check it.
				if(source.equals(this.frm_viewlut))
				{
					this.frm_viewlut = null;
					return;
				}
			}
		}

		if(source instanceof MuiDialog)
		{
			synchronized(this)
			{
				if(source.equals(this.frm_viewlut))
				{
					this.frm_viewlut = null;
					return;
				}
				else if(source.equals(this.dlg_shortcuts))
				{
					// Closing the shortcuts dialog also drops its panel and unchecks the menu
					// item.
					this.dlg_shortcuts = null;
					this.pan_shortcuts = null;
					this.cmi_shortcuts1.setState(false);
					return;
				}
				else if(source.equals(this.dlg_adjustments))
				{
					this.dlg_adjustments = null;
					this.cmi_adjustments1.setState(false);
					return;
				}
				else if(source.equals(this.dlg_display))
				{
					this.dlg_display = null;
					return;
				}
				else if(source.equals(this.dlg_cursor))
				{
					this.dlg_cursor = null;
					return;
				}
				else if(source.equals(this.dlg_zoom))
				{
					this.dlg_zoom = null;
					return;
				}
				else if(source.equals(this.dlg_flip))
				{
					this.dlg_flip = null;
					return;
				}
				else if(source.equals(this.dlg_attrib))
				{
					this.dlg_attrib = null;
					return;
				}
			}
		}

		// Items ending in 3 copy their state to the matching item ending in 1 and are then handled
		// as that item, so both menus stay in step.
		if(source.equals(cmi_fullscreen3))
		{
			cmi_fullscreen1.setState(cmi_fullscreen3.getState());
			source = cmi_fullscreen1;
		}
		if(source.equals(cmi_fullscreen1))
		{
			if(!XXAP.isXXAPStyle() && !XXAP.isICASStyle() &&           !XXAP.isWatchGuardStyle() && XXAP.isROSFidsStyle())
			{
			}
			setFullScreen(cmi_fullscreen1.getState(), false);

			return;
		}

		if(source.equals(cmi_ontop3))
		{
			cmi_ontop1.setState(cmi_ontop3.getState());
			source = cmi_ontop1;
		}
		if(source.equals(cmi_ontop1))
		{
			try
			{
				if(cmi_ontop1.getState())
				{
					WinPeer.SetTopMost(gethWnd());
				}
				else
				{
					WinPeer.SetNoTopMost(gethWnd());
				}
			}
			catch(WinPeerException wpe)
			{
			}
			return;
		}

		if(source.equals(cmi_shortcuts3))
		{
			cmi_shortcuts1.setState(cmi_shortcuts3.getState());
			source = cmi_shortcuts1;
		}
		if(source.equals(cmi_shortcuts1))
		{
			// If the shortcuts cannot be added, the item is unchecked before visibility is set.
			if(addShortcuts(0) == false)
			{
				cmi_shortcuts1.setState(false);
			}
			setShortcutsVisible(cmi_shortcuts1.getState());
			return;
		}

		if(source.equals(cmi_statusbar3))
		{
			cmi_statusbar1.setState(cmi_statusbar3.getState());
			source = cmi_statusbar1;
		}
		if(source.equals(cmi_statusbar1))
		{
			if(cmi_statusbar1.getState())
			{
				addStatusbar(0);
			}
			else
			{
				removeStatusbar();
			}
			// The check mark follows whether a status bar now exists, not the request.
			cmi_statusbar1.setState(pan_statusbar != null);
			setStatusbarVisible(true);
			return;
		}

		if(source.equals(cmi_menubar3))
		{
			cmi_menubar1.setState(cmi_menubar3.getState());
			source = cmi_menubar1;
		}
		if(source.equals(cmi_menubar1))
		{
			updateMenuBar();
			invalidate();
			validate();
			return;
		}

		if(source.equals(cmi_adjustments1))
		{
			if(!addAdjustments(""))
			{
				cmi_adjustments1.setState(false);
			}
			setAdjustmentsVisible(cmi_adjustments1.getState());
			return;
		}

		if(source instanceof MuiMenu ||
			 source instanceof MuiPopupMenu ||
			 source instanceof MuiMenuItem)
		{
			MuiWaitCursor wc = null;

			try
			{
				// Script threads get no wait cursor.
				if(!MuiSystem.currentThreadIsScript())
				{
					wc = new MuiWaitCursor(this, 100);
				}
				action1(source, dest);
			}
			finally
			{
				// The cursor is disposed even when action1 throws.
				if(wc != null)
				{
					wc.dispose();
				}
			}
		}
		else
		{
			// Sources not matched above are ignored.
			return;
		}
	}
}
