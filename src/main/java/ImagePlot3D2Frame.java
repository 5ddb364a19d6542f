import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Acts as its own MUI action target, image watcher and mouse/key listener on the plot canvas, so
 * all refresh paths meet in muiAction, eventFromImageObj and the listener methods below.
 */
class ImagePlot3D2Frame extends PlotLayoutFrame implements ImageVatcher, MuiInputee, MouseListener, KeyListener {
	//
	// Instance Values
	//
	 ImageObj imageobj;
	 ImageVorker imagevorker;
	 /**
	  * Private working copy of the settings, edited by the controls and only published again in
	  * dispose.
	  */
	 ImagePlot3DParms parms;
	 Plot3D2 plot3d2;
	 MuiListInput lst_mappings;
	 PickColorSpace pck_color;

	 GraphicWindowPanel pck_wind;
	 GraphicWindow gra_wind;
	/**
	 * Only one control set is built: with useNewAoi true, pck_wind, gra_wind, lst_mappings and
	 * pck_color stay null, which is why later methods null-check them.
	 */
	ImageAOIPickPanel pan_aoi;
	boolean useNewAoi = true;

	 MuiOnInput on_dispMenubar;
	 MuiCheckboxMenuItem cmi_menubar;

	//

	public ImagePlot3D2Frame(MuiFrame parent, ImageObj imageobj, ImageVorker imagevorker, ImagePlot3DParms parms) {
		super(parent, imageobj.getName() + eTcs() + "3-D Graph");
		
		MoiFrases frases = new MoiFrases(getClass());
		setNameTitleTcs(imageobj.getName(), frases, "3-D Graph");
		//
		this.imageobj = imageobj;
		this.imagevorker = imagevorker;
		// Without caller parms, a clone of the keeper is used, so edits here do not touch the
		// shared keeper until dispose.
		if (parms != null)
			this.parms = parms;
		else
			this.parms = ImagePlot3DParms.getKeeperCopy();
		//
		Jpximage z_iwtpximage = null;
		try {
			//
			if (this.parms.mapMode == 112) {
				z_iwtpximage = imagevorker.getCurrentPalette();
				if (z_iwtpximage == null)
					this.parms.mapMode = 0;
			}
			if (this.parms.mapMode == 122) {
				if (imagevorker.getMapZI() == null)
					this.parms.mapMode = 0;
			}
			//
			if (XXAP.getCompiledVersion() < 20)
				this.parms.mapMode = 0;
			
			if (this.parms.mapMode == 122 && XXAP.isCViewStyle()) {
				this.parms.mapMode = 0;
			}

		} finally { if (z_iwtpximage != null) {z_iwtpximage.destruct(); z_iwtpximage = null;}}
		//
		Jpximagedata imagedata = this.imageobj.getImageData();
		//
		if (useNewAoi) {
			// Starts from the viewer's default AOI, then adjusts option bits; 0x20 and 0x80 are
			// cleared first, so at most one of them is set below, chosen by mapMode.
			ImageAOI1 aoi_build = imagevorker.getDefaultAOIPG(
					(0x1d3e) |
					(imageobj.hasRawPximageWithHint(33) ? 513 : 0)
					, true);
			aoi_build.aoioptions = aoi_build.aoioptions |
					0x100000 |
					0x800000 |
					0x800
					;
			aoi_build.aoioptions = aoi_build.aoioptions &
					(~ 1024)
					;
			aoi_build.aoioptions = aoi_build.aoioptions &
					(~ (0x20 | 0x80))
					;
			if (this.parms.mapMode == 112)
				aoi_build.aoioptions = aoi_build.aoioptions | 0x20;
			if (this.parms.mapMode == 122)
				aoi_build.aoioptions = aoi_build.aoioptions | 0x80;
			//
			int cs_hint = imagedata.pixelhint;
			// Low nibble above 1 collapses the hint to 1; for example 0x12 becomes 1, while 33
			// (0x21) has low nibble 1 and is kept.
			if ((cs_hint & 0xf) > 1)
				cs_hint = 1;
			// The color space is rebuilt only when the image's hint differs from the one the saved
			// color space was made for, so a saved choice survives reopening on the same kind of
			// image.
			if (this.parms.cs4iwtcs != cs_hint) {
				this.parms.colorspace = new ColorSpace(cs_hint);
				this.parms.cs4iwtcs = cs_hint;
			}
			aoi_build.cs = this.parms.colorspace;

			pan_aoi = new ImageAOIPickPanel(this, this.imagevorker, aoi_build, null, "",
					15850592,
					0L);
			
		} else {

			ImageAOI1 aoi_build = imagevorker.getDefaultAOI(
					7486,
					true);
			// gra_wind is kept because the older applyPlot branch reads its origin, width and
			// height to crop the image.
			pck_wind = new GraphicWindowPanel(gra_wind = new GraphicWindow(aoi_build.wind), this, this.imageobj, this.imagevorker,
					null, 281475012036868L, "", "");

			if (XXAP.getCompiledVersion() >= 20) {	
				// The list edits a RefIntVar seeded from mapMode; getMuiInput copies it back into
				// parms.
				lst_mappings = new MuiListInput(this, new RefIntVar(this.parms.mapMode),
					frases, "Pixel Values", null, MuiStyle.intWidth, true, 32);
				//
				lst_mappings.addItem(null, "as in Image",
						0);
				lst_mappings.addItem(null, "thru Palette",
						112);
				if (XXAP.isXXAPStyle())
					lst_mappings.addItem(null, "thru Z=>I Calib.",
							122);
			}
			//

			int cs_hint = imagedata.pixelhint;
			if ((cs_hint & 0xf) > 1)
				cs_hint = 1;
			if (this.parms.cs4iwtcs != cs_hint) {
				this.parms.colorspace = new ColorSpace(cs_hint);
				this.parms.cs4iwtcs = cs_hint;
			}
			
			pck_color = new PickColorSpace(this, this.parms.colorspace,
					(0x1d3e) |
					(imageobj.hasRawPximageWithHint(33) ? 513 : 0)
					,
					frases, "Color Space", null, true, 32);
			
		}

		// The value is read back through getMuiInput, and dispMenubar treats any nonzero value as
		// showing the menu bar.
		on_dispMenubar = new MuiOnInput(this, new RefIntVar(this.parms.dispMenubar), -1, +1, frases,
				"Menu Bar", true, true, 48);
		on_dispMenubar.setTip(frases, "Remove menu bar, so as to increase available space for the graph. Use mouse right click to restore the menu bar.");
		cmi_menubar = new MuiCheckboxMenuItem(this, this, frases, "Menu Bar", null, false);
		//
		getMuiInput();
		setDisable();
		//
		MuiPanel pan_x = new MuiPanel(new GridBagLayout());
		MuiPanel pan_y = new MuiPanel(new GridBagLayout());
		if (useNewAoi) {
			AwtX.gridBagAdd(pan_x, 0, -1, 1, 1,
					GridBagConstraints.EAST,
					pan_aoi.getRegionPanel());
			AwtX.gridBagAdd(pan_y, 0, -1, 1, 1,
					GridBagConstraints.EAST,
					pan_aoi.getImagePanel());
		}
		else {
			AwtX.gridBagAdd(pan_x, 0, -1, 1, 1,
					GridBagConstraints.EAST,
					pck_wind);
			if (lst_mappings != null)
				AwtX.gridBagAdd(pan_y, 0, -1, 1, 1,
						GridBagConstraints.EAST,
						lst_mappings);
			AwtX.gridBagAdd(pan_y, 0, -1, 1, 1,
					GridBagConstraints.EAST,
					pck_color);
		}
		MuiPanel pan_menubar = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_menubar, 0, -1, 1, 1,
				GridBagConstraints.EAST,
				on_dispMenubar);
		//
		//
		//
		plot3d2 = new Plot3D2(this, "");
		super.addOptionPanel(pan_x, "Controls/Where", "East");
		super.addOptionPanel(pan_y, "Controls/What", "East");
		super.setPlotGenerator(plot3d2);
		// Adds plot3d2's own option panels by index from 0 until getPanel returns null; the label
		// is fetched before the null check.
		for (int ix = 0; ; ix++) {
			Container pan_extra = plot3d2.getPanel(ix);
			String lbl_extra = plot3d2.getPanelLabel(ix);
			if (pan_extra == null)
				break;
			super.addOptionPanel(pan_extra, lbl_extra, "East");
			}
		super.addOptionPanel(pan_menubar, "Controls/Layout", "East");
		//
		swingSetLayout(null);
		//
		//
		addDisplayPanel(plot3d2.getCanvas());
		//
		if (pan_m2bar != null)
			swingAdd(pan_m2bar);
		//
		setSize(320,240);
		// The window is shown before this frame registers as watcher and listener and draws the
		// first plot.
		setDefaultLocation(); setVisible(true);
		//
		//
		this.imageobj.addVatcher(this);
		plot3d2.getCanvas().addMouseListener(this);
		plot3d2.getCanvas().addKeyListener(this);
		//
		applyPlot(false);
		//
	}
	//

	@Override
	void setOptionPanel(Container c, String label, String bordl) {
		// keep the window picker's interaction hidden when an option panel is shown
		if (pck_wind != null)
			pck_wind.setVisibleInteract(false, false);
		// Hides the window picker's interaction before switching the visible option panel.
		super.setOptionPanel(c, label, bordl);
	}

	@Override
	protected boolean dispMenubar() {
		return (parms.dispMenubar != 0);
	}
	
	/**
	 * Copies current widget values into parms; each control is guarded because the AOI layout
	 * never creates pck_color or lst_mappings.
	 */
	protected void getMuiInput() {
		if (pck_color != null)
			parms.colorspace = pck_color.getSelectedColor();
		if (lst_mappings != null)
			parms.mapMode = lst_mappings.getTheVar().get();
		if (on_dispMenubar != null)
			parms.dispMenubar = on_dispMenubar.getTheVar().get();
		//
	}
	
	/**
	 * For color-space hints 33 and 52, mapMode is forced to 0 and the list updated, but only when
	 * the list exists; the color picker is then enabled just for modes 0 and 112.
	 */
	private void setDisable() {
		// disallow pixel value mapping for these color space hints
		if (parms.colorspace.getHint() == 33 ||
				parms.colorspace.getHint() == 52) {
			if (parms.mapMode != 0 && lst_mappings != null)
				lst_mappings.updateVar(parms.mapMode = 0);
		}
		// color picker only active for image values and palette mapping
		if (pck_color != null)
			pck_color.setActive(parms.mapMode == 0 ||
					parms.mapMode == 112, 0);
		//
	}

	/**
	 * A menu-bar checkbox click is first turned into an on_dispMenubar change and the source
	 * rewritten, so the next branch handles both the same way; that check must stay first.
	 */
	public void muiAction(Object source, Object vartype, Object userarg) {
		if (source.equals(cmi_menubar)) {
			on_dispMenubar.updateVar(cmi_menubar.getState() ? +1 : 0);
			source = on_dispMenubar;
		}

		if (source.equals(on_dispMenubar)) {
			getMuiInput();
			setMenubarPanel(parms.dispMenubar != 0);
			applyPlot(false);
			//
		} else if (pck_wind != null && source.equals(pck_wind) && vartype instanceof GraphicWindow) {
			applyPlot(false);
			
		} else if (pck_color != null && source.equals(pck_color)) {
			getMuiInput();
			applyPlot(false);

		} else if (pan_aoi != null && source.equals(pan_aoi)) {
			// Reads the AOI as now set in the panel; the demo/lite stripping below also pushes the
			// changed AOI back into the panel so it shows what is plotted.
			ImageAOI1 newaoi = pan_aoi.getAOI1PG();
			if ((newaoi.aoioptions & (0x200000 | 0x400000)) != 0) {
				// these options are cleared in demo or lite mode
				//
				if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)) {
					newaoi.aoioptions = newaoi.aoioptions &~ (0x200000 | 0x400000);
					pan_aoi.updateAOIPanel(newaoi, null);
				}
			}
			applyPlot(false);

		} else if (source instanceof MuiInput) {
			getMuiInput();
			applyPlot(false);
		}

		// Every action, handled or not, is forwarded to the base frame with a null user argument.
		super.muiAction(source, vartype, null);
	}

	/**
	 * Stops watching and destroys the plot, then, in AOI mode, recovers colorspace and mapMode
	 * from the AOI before storing parms in the viewer context and the keeper.
	 */
	public void dispose() {
		//
		if (pck_wind != null)
			pck_wind.dispose();
		if (imageobj != null)
			imageobj.removeVatcher(this);
		//
		if (plot3d2 != null)
			plot3d2.destruct();
		//
		if (pan_aoi != null) {
			ImageAOI1 newaoi = pan_aoi.getAOI1PG();
			parms.colorspace = newaoi.cs;
			// USEPALETTE is tested before USEMAPZI, so if both bits were set the mode would be
			// 112.
			parms.mapMode = (IntX.isbit(newaoi.aoioptions, ImageAOI.USEPALETTE) ? 112 :
				IntX.isbit(newaoi.aoioptions, ImageAOI.USEMAPZI) ? 122 :
					0);
		}
		imagevorker.setImageContextParms(parms);
		ImagePlot3DParms.setKeeper(parms);
		super.dispose();
		//
	}

	/**
	 * Synchronized because it is reached both from control actions and from image events; builds a
	 * fresh Plot3D2Data each call and hands it to plot3d2.setData.
	 */
	synchronized private void applyPlot(boolean scalexfz) {
		//
		Jpximage z_imagedata = null;
		Jpximage z_workimage = null;
		//
		Plot3D2Data pfd = new Plot3D2Data();
		ImageMapZI mapzi = null;
		//
		ImageMapHV mapHV;
		Jpximage z_iwtpximage = null;
		Jpximage z_palette = null;

		//
		try {
			pfd.axislabel[0] = "X";
			pfd.axislabel[1] = "Y";
			pfd.axislabel[2] = "Pixel Value";
			//
			if (useNewAoi) {
				//
				z_palette = imagevorker.getCurrentPalette();
				
				//
				ImageAOI1 newaoi = pan_aoi.getAOI1PG();
				z_imagedata = newaoi.build(z_palette, imagevorker.getCurrentBuffer());
				if (IntX.isbit(newaoi.aoioptions, ImageAOI.USEMAPZI))
					mapzi = imagevorker.getMapZI();

				//
				mapHV = imagevorker.getMapHV();
				//
			} else {
				if (parms.mapMode == 122)
					mapzi = imagevorker.getMapZI();

				//
				mapHV = imagevorker.getMapHV();
				//
				if (parms.mapMode == 112)
					z_palette = imagevorker.getCurrentPalette();
				//
				z_imagedata = ImageObj.getFilteredPximage(z_palette, parms.colorspace.getHint(),
						parms.colorspace.getSliceMap(), imagevorker.getCurrentBuffer(), imageobj);
				//
				z_imagedata.xwind(
						new Jpxywindow((int) (gra_wind.origin.xd), (int) (gra_wind.origin.yd),
								(int) (gra_wind.origin.xd + gra_wind.width), (int) (gra_wind.origin.yd + gra_wind.height)
						), 115
						);

			}
			//
			// image coordinate labels
			//
			if (mapHV == null) {
				//			
				pfd.axislabelmap[0] = new LabelMap(
						120, z_imagedata.wind, mapzi);
				// With no H/V mapping, the X and Y axes get only numeric labels offset by the
				// window origin.
				pfd.axislabelmap[1] = new LabelMap(
						121, z_imagedata.wind, mapzi);
				
			} else {
				// With an H/V mapping, numeric labels are kept and string labels plus the
				// mapping's units are added for both image axes.
				pfd.axislabelmap[0] = new LabelMap(
						120, z_imagedata.wind, mapzi);
				pfd.axislabelmap[1] = new LabelMap(
						121, z_imagedata.wind, mapzi);
				//
				pfd.axislabelstrmap[0] = new LabelStrMap(
						120, z_imagedata.wind, mapHV);
				pfd.axislabelstrmap[1] = new LabelStrMap(
						121, z_imagedata.wind, mapHV);
				//
				pfd.axislabel[0] = mapHV.getUnits();
				pfd.axislabel[1] = mapHV.getUnits();
				//
			}
			//
			// setup Value map here
			//
			if (mapzi != null) {
				pfd.axislabel[2] = mapzi.getUnits();
				pfd.axislabelmap[2] = new LabelMap(
						122, z_imagedata.wind, mapzi);
				// Value-axis label indices span IntX.mask of the image's bits used.
				pfd.axislabelindexrange2 = IntX.mask(z_imagedata.d.i_bitsused);
			}
			//
			if (mapzi == null) {
				pfd.image = z_imagedata;
				pfd.imageaspectratio = imagevorker.getAspectRatio();
				pfd.zscalemin = 0;
				// Without Z=>I, the Z scale runs from 0 to IntX.mask of the bits used by the raw
				// pixels.
				pfd.zscalemax = IntX.mask(z_imagedata.d.i_bitsused);
				//
			} else {
				// With Z=>I, a clone of the pixel description with pixietype 16 drives a
				// conversion, the map is applied into z_workimage, and the Z scale comes from
				// mapZtoIMinMax on the unconverted image.
				z_iwtpximage = new Jpximage();
				//
				// convert the image data before applying the Z=>I mapping
				//		
				Jpximagedata px_data = (Jpximagedata) z_imagedata.d.clone();
				//
				px_data.pixietype = 16;
				//
				z_iwtpximage.pximage_converter( z_imagedata, px_data, 0, 0, 0);
				//
				z_workimage = new Jpximage();
				Jpxipl.pximpxipmapi(z_workimage, z_iwtpximage,
						mapzi.getPeer(), mapzi.getPeerState(), 0);
				//
				double[] minmax = mapzi.mapZtoIMinMax(z_imagedata);
				//
				pfd.image = z_workimage;
				pfd.imageaspectratio = imagevorker.getAspectRatio();
				
				pfd.zscalemin = minmax[0];
				pfd.zscalemax = minmax[1];
				//
			}
			//
			plot3d2.setData(scalexfz, pfd);
			//
		} catch (JpxerrnoException e) {
			// On a library error, the error is posted and every intermediate image and pfd built
			// so far is destroyed, so the plot keeps its previous data.
			ErrLog.post(this, e);
			//
			if (z_iwtpximage != null) {
				z_iwtpximage.destruct();
				z_iwtpximage = null;
			}
			if (z_workimage != null) {
				z_workimage.destruct();
				z_workimage = null;
			}
			if (z_imagedata != null) {
				z_imagedata.destruct();
				z_imagedata = null;
			}
			if (pfd != null)
				pfd.destruct();
		} finally {
			// The palette is only an input to the build, so it is released on both the success and
			// error paths.
			if (z_palette != null)
				z_palette.destruct();
		}
	}

	//

	private void imageUpdated(ImageObj sdo, boolean scalexfz, ImageObjEvent e) {
		// In the older layout, color-space rules are refreshed against the possibly changed image
		// and read back before replotting.
		if (pck_color != null) {
			pck_color.setColorSpaceRules(parms.colorspace, (0x1d3e) |
					(imageobj.hasRawPximageWithHint(33) ? 513 : 0)
					);
			getMuiInput();
		}
		applyPlot(scalexfz);
	}

	public void eventFromImageObj(ImageObj sdo, ImageObjEvent e, int ks) {
		// Flags 0x100 or 0x800 close the frame; 0x40 replots and stops; 1, 2 or 4 replot and may
		// be followed by a second replot for 0x8000, so flags 0x8001 replot twice; ks 1 requests
		// rescaling.
		if ((e.flags & (0x100 | 0x800)) != 0) {
			dispose();
			return;
		}

		if ((e.flags & 0x40) != 0) {
			imageUpdated(sdo, ks == 1, e);
			return;
		} else if ((e.flags & (2 | 1
				| 4)) != 0) {
			imageUpdated(sdo, ks == 1, e);
		}
		if ((e.flags & 0x8000) != 0)
			imageUpdated(sdo, ks == 1, e);
	}

	public void eventFromImageViewer(ImageObj io, ImageVorker iv, ImageObjEvent e, int ks) {
		// Compares the whole flags word, so 8 combined with any other bit does not replot.
		switch (e.flags) {
		case 8:
			applyPlot(false);
			break;
			
		}
	}

	//

	class LabelMap implements Jpxip8plotlabelvalue {
		/**
		 * Axis codes as used in applyPlot: 120 X, 121 Y, 122 pixel value.
		 */
		int axis;
		Jpxywindow wind;
		ImageMapZI mapZI;
		//

		public LabelMap(int axis, Jpxywindow wind, ImageMapZI mapZI) {
			this.axis = axis;
			this.wind = wind;
			this.mapZI = mapZI;
		}

		public RefFlintVar indexToCoord(int index) {
			if (axis == 120)
				return new RefFlintVar(index + wind.nwx);
			else if (axis == 121)
				return new RefFlintVar(index + wind.nwy);
			else if (mapZI == null)
				return new RefFlintVar(index);
			else
				return new RefFlintVar(imagevorker.getMapZI().mapZtoI(index));
		}

	}

	class LabelStrMap implements Jpxip8plotlabelstr {
		int axis;
		Jpxywindow wind;
		ImageMapHV mapHV;
		//

		public LabelStrMap(int axis, Jpxywindow wind, ImageMapHV mapHV) {
			this.axis = axis;
			this.wind = wind;
			this.mapHV = mapHV;
		}

		/**
		 * Offsets the index by the window origin, then maps this pixel and its neighbour through
		 * H/V; if the other coordinate differs between them, both H and V are shown, otherwise
		 * only the one along this axis, each via doubleToG with 3.
		 */
		public String indexToString(int index1) {
			int index;
			if (axis == 120)
				index = index1 + wind.nwx;
			else
				index = index1 + wind.nwy;
			//
			if (mapHV == null)
				return "" + index;
			//
			if (axis == 120) {
				Jpxyd xy1 = new Jpxyd(index, wind.nwy);
				Jpxyd xy2 = new Jpxyd(index + 1, wind.nwy);
				Jpxyd hv1 = mapHV.mapXYtoHV(xy1);
				Jpxyd hv2 = mapHV.mapXYtoHV(xy2);
				if (hv1.yd != hv2.yd)
					return "(" + MuiPeer.doubleToG(hv1.xd, 3) + "," + MuiPeer.doubleToG(hv1.yd, 3) + ")";
				else
					return "" + MuiPeer.doubleToG(hv1.xd, 3);
			} else {
				Jpxyd xy1 = new Jpxyd(wind.nwx, index);
				Jpxyd xy2 = new Jpxyd(wind.nwx, index + 1);
				Jpxyd hv1 = mapHV.mapXYtoHV(xy1);
				Jpxyd hv2 = mapHV.mapXYtoHV(xy2);
				if (hv1.xd != hv2.xd)
					return "(" + MuiPeer.doubleToG(hv1.xd, 3) + "," + MuiPeer.doubleToG(hv1.yd, 3) + ")";
				else
					return "" + MuiPeer.doubleToG(hv1.yd, 3);
			}
		}
	}
	//

	void makePopup(Point xy) {
		// The popup is offered only while the menu bar is hidden, as the way to bring it back.
		if (getMenuBar() != null)
			return;
		//
		MuiPopupMenu pop = makePopupMenu(this);
		if (pop != null)
			pop.addToAndShow(this, xy.x, xy.y);
	}

	protected MuiPopupMenu makePopupMenu(Component aComponent) {
		MuiPopupMenu pop = new MuiPopupMenu(this, this, "Menu Bar");
		MoiFrases frases = new MoiFrases(getClass());
		//

		if (cmi_menubar != null) {
			// Syncs the checkbox with parms before showing it, since the setting can also change
			// from the option panel.
			cmi_menubar.setState((parms.dispMenubar != 0));
			pop.add(cmi_menubar);
		}
		pop.addSeparator();
		if (m2i_file != null)
			pop.add(m2i_file);
		if (m2i_controls != null)
			pop.add(m2i_controls);
		if (m2i_stats != null)
			pop.add(m2i_stats);
		//
		return pop;
	}

	//

	public void mouseClicked(MouseEvent e) {
		// Only a right-button click opens the popup; other clicks are ignored.
		int mdf = e.getModifiers();
		if ((mdf & MouseEvent.BUTTON3_MASK) != 0) {
			makePopup(e.getPoint());
			return;
		}
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	//

	public void keyPressed(KeyEvent e) {
		// Enter opens the popup at the canvas corner; all other keys go to plot3d2.
		int ks = e.getKeyCode();
		switch (ks) {
			case KeyEvent.VK_ENTER:
				makePopup(new Point(0, 0));
				return;
		}
		plot3d2.keyPressed(e);
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

}
