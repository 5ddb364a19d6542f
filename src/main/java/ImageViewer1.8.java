import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.util.Random;
import java.util.Vector;

class ImageViewer1 extends MuiFrame implements ImageVorker, MuiInputee, ComponentListener, ImageMapVGA, MouseListener,
		Runnable {
	protected ImageViewerAwtCanvas canvas;
	protected MuiNumInput ni_panpos1x;
	protected MuiNumInput ni_panpos1y;
	protected MuiNumInput ni_panpos2x;
	protected MuiNumInput ni_panpos2y;
	protected MuiNumInput ni_buffer;
	protected ImageObj imageobj;
	protected ImageViewer1Parms parms;
	protected ImageViewer1ZoomDialog dlg_zoom;
	protected ImageViewer1DisplayDialog dlg_display;
	protected ImageViewer1CursorDialog dlg_cursor;
	protected ImageLutFrame frm_viewlut;
	protected Jpxywindow imdim;
	protected Jpxyzwindow imdim3;

	/**
	 * Holds the unbounded range until setMapHV replaces it.
	 */
	protected double HVminmax[]= {
			-Float.MAX_VALUE,Float.MAX_VALUE
			};
	protected ImageObj lutimageobj;
	protected MuiCheckboxMenuItem cmi_ontop1;
	protected MuiIconPanel pan_shortcuts;
	
	public void applyPanScrollKey(KeyEvent ev) {
		switch (ev.getKeyCode()) {
		case KeyEvent.VK_LEFT:
		// Both pan inputs for an axis receive the key; keys other than the arrow keys are ignored.
		case KeyEvent.VK_RIGHT:
		case KeyEvent.VK_KP_LEFT:
		case KeyEvent.VK_KP_RIGHT:
			ni_panpos1x.applyScrollbarKey(ev.getKeyCode(),ev.getModifiers());
			ni_panpos2x.applyScrollbarKey(ev.getKeyCode(),ev.getModifiers());
			break;
		case KeyEvent.VK_UP:
		case KeyEvent.VK_DOWN:
		case KeyEvent.VK_KP_UP:
		case KeyEvent.VK_KP_DOWN:
			ni_panpos1y.applyScrollbarKey(ev.getKeyCode(),ev.getModifiers());
			ni_panpos2y.applyScrollbarKey(ev.getKeyCode(),ev.getModifiers());
			break;
		}
	}

	void setAspectRatioAndResizeMode() {
		if (dlg_display != null) {
			dlg_display.ni_aspectdflt.setVar(
					new RefDblVar(
							parms.resizeAspectDflt
							));
			dlg_display.ni_aspectspec.setVar(
					new RefDblVar(
							parms.resizeAspectSpec
							));
			dlg_display.dox_resizemode.setVar(
					new RefIntVar(
							parms.resizemode
							));
		}
		if (pan_shortcuts != null) {
			pan_shortcuts.updateState();
		}
		// The dialog fields are refreshed from parms before the canvas gets the new mode. Layout
		// is then redone so listeners are notified of the new geometry.
		ImageViewer0Parms.setImageSpecificParms(imageobj,this,parms);
		canvas.setDisplayMode(
				parms.resizemode,
				parms.resizealg,
				parms.yignore
				);
		invalidate();
		doLayout();
		imageobj.notifyImageViewerUpdate(
				this,
				new ImageObjEvent(
						32,
						0,
						0,
						0,
						0
						),
				0
				);
	}
	
	public int	getCurrentBuffer() {return parms.buffer;}
	public void	setCurrentBuffer(int newbuf, int iniciatrix, boolean callall)
	{
		// Clamps the buffer into 0..sez-1, so with sez=4 a request of 7 becomes 3 and -2 becomes
		// 0. When sez is 0 the result is -1.
		newbuf=Math.min(imdim3.sez-1,Math.max(0,newbuf));
		// Event 128 goes out while parms.buffer still holds the old buffer, and event 1 only after
		// it and ni_buffer are updated. Keep this order. With callall true both events are sent
		// even when the buffer does not change.
		if (newbuf != parms.buffer || callall) {
			imageobj.notifyImageObjUpdate(
					new ImageObjEvent(
							128,
							newbuf,
							0
							),
							iniciatrix
							);
			parms.buffer=newbuf;
			ni_buffer.setVar(new RefIntVar(parms.buffer));
			imageobj.notifyImageObjUpdate(
					new ImageObjEvent(
							1,
							newbuf,
							0
							),
							iniciatrix
							);
		}
	}
	public void	setCurrentBuffer(int newbuf, int iniciatrix)
	{
		setCurrentBuffer(newbuf,iniciatrix,false);
	}
	public void	setCurrentBuffer(int newbuf)
	{
		setCurrentBuffer(newbuf,2,false);
	}
	public void	superSetCurrentBuffer(int newbuf)
	{
		setCurrentBuffer(newbuf,2,false);
	}
	public void
	prepareReinit()
	{
		ImageViewer0Parms.setImageSpecificParms(imageobj,this,parms);
	}

	public int	getDisplayUpdateCount() {return canvas.getUpdateCount();}
	public void getDisplayUpdateDope(long dope[]) {canvas.getUpdateDope(dope);}
	
	void setCursorHV(int x, int y) {
		parms.cursorpos.x = x;
		parms.cursorpos.y = y;
		canvas.setCursor(
				(parms.cursoron>0)||cursorcount>0,
				x,y,
				parms.cursorcolor,
				parms.cursorclick
				);
		if (dlg_cursor != null)
			dlg_cursor.updateXY();
		if ((parms.cursoron > 0) || cursorcount > 0)
			imageobj.notifyImageViewerUpdate(
					this,
					new ImageObjEvent(
							16,
							0,
							0,
							parms.cursorpos.x,
							parms.cursorpos.y
							),
					0
					);
	}
	public void setNewCursor(int x, int y) {
		parms.cursorpos.x = x;
		parms.cursorpos.y = y;
		canvas.setCursor(
				(parms.cursoron>0)||cursorcount>0,
				x,y,
				parms.cursorcolor,
				parms.cursorclick
				);
		if (dlg_cursor != null)
			dlg_cursor.updateXY();
		if ((parms.cursoron > 0) || cursorcount > 0)
			imageobj.notifyImageViewerUpdate(
					this,
					new ImageObjEvent(
							16,
							0,
							0,
							parms.cursorpos.x,
							parms.cursorpos.y
							),
					0
					);
		// Keeps the HV position in step with the new pixel position; setCursorHV does not do this.
		setCursorXYHV();
	}
	public void setNewCursorHV(double xd, double yd) {
		parms.cursorposhv.xd = xd;
		parms.cursorposhv.yd = yd;
		// HV is converted to pixel coordinates first because canvas.setCursor takes the pixel
		// position.
		setCursorHVXY();
		canvas.setCursor(
				(parms.cursoron>0)||cursorcount>0,
				parms.cursorpos.x,parms.cursorpos.y,
				parms.cursorcolor,
				parms.cursorclick
				);
		if (dlg_cursor != null)
			dlg_cursor.updateHV();
		if ((parms.cursoron > 0) || cursorcount > 0)
			imageobj.notifyImageViewerUpdate(
					this,
					new ImageObjEvent(
							16,
							0,
							0,
							parms.cursorpos.x,
							parms.cursorpos.y
							),
					0
					);
	}

	protected int cursorcount=0;
	
	/**
	 * The cursor is drawn while cursoron is set or any startCursor is outstanding. The returned
	 * non-null token must be handed back to endCursor to release it.
	 */
	public Object startCursor() {
		cursorcount++;
		canvas.setCursor(
				(parms.cursoron>0)||cursorcount>0,
				parms.cursorpos.x, parms.cursorpos.y,
				parms.cursorcolor,
				parms.cursorclick
				);
		return "";
	}
	public void   endCursor(Object dummy) {
		// A null token only refreshes the canvas cursor without releasing a startCursor.
		if (dummy != null)
			cursorcount--;
		canvas.setCursor(
				(parms.cursoron>0)||cursorcount>0,
				parms.cursorpos.x, parms.cursorpos.y,
				parms.cursorcolor,
				parms.cursorclick
				);
	}

	public void setNewZoom(double zoomval, int zpx, int zpy) {
		parms.panpos.x=zpx;
		parms.panpos.y=zpy;
		parms.zoomratio=zoomval;
		// With zoom off the canvas gets ratio 1.0 and button 0, but parms.zoomratio keeps the
		// requested value for when zoom is turned back on. The zoom button is passed only when
		// zoomclick is nonzero.
		canvas.setZoom(
				parms.zoomonoff==0 ? 1.0      : parms.zoomratio,
				parms.panpos.x,
				parms.panpos.y,
				parms.zoomonoff==0 ? 0        : (
						parms.zoomclick==0 ? 0        : parms.zoombutton
						)
				);
		imageobj.notifyImageViewerUpdate(
				this,
				new ImageObjEvent(
						4096,
						0,
						0,
						parms.panpos.x, parms.panpos.y,
						parms.zoomonoff==0 ? 1 : parms.zoomratio
						),
				0
				);
		invalidate();
		doLayout();
		if (dlg_zoom != null)
			dlg_zoom.updateZoomPanScroll();
		if (dlg_display != null)
			dlg_display.updateZoomPanScroll();
	}

	private Random XORrand = new Random();
	
	/**
	 * Picks a random overlay colour with each channel limited to multiples of 16 (0..240), then
	 * forces a mix of bright and dark channels. If all three are at least 128, one channel chosen
	 * by xor[0] is masked with 0x70 to drop below 128. If all are below 128, one channel chosen by
	 * xor[1] gets 0x80. For example, bytes 0xF3,0xA1,0x9C give 240,160,144; xor[0] is -13, 13 % 3
	 * = 1, so ret[1] becomes 160 & 0x70 = 32.
	 */
	public int[] getDrawerPixel() {
		byte xor[] = new byte[3];
		XORrand.nextBytes(xor);
		
		int ret[] = new int[3];
		ret[0] = xor[0] & 0xf0;
		ret[1] = xor[1] & 0xf0;
		ret[2] = xor[2] & 0xf0;
		
		if ((ret[0] >= 128) && (ret[1] >= 128) && (ret[2] >= 128))
			ret[Math.abs(xor[0]) % 3] = ret[Math.abs(xor[0]) % 3] & 0x70;
		if ((ret[0] <  128) && (ret[1] <  128) && (ret[2] <  128))
			ret[Math.abs(xor[1]) % 3] = ret[Math.abs(xor[1]) % 3] | 0x80;
		
		return ret;
	}
		
	protected Vector imagedrawer=new Vector();

	/**
	 * Add to the list of ImageDrawers
	 * @param drawer
	 */
	public void addDrawer(ImageDrawer drawer) {
		imagedrawer.addElement(drawer);
		canvas.setImageDrawers(imagedrawer);
		// The canvas is only asked to redraw when it has a VGA AOI.
		if (canvas.getVgaAoi() != null)
			canvas.doID0(
					false,
					false,
					null,
					0,
					drawer,
					null
					);
	}
	/**
	 * Test if the ImageDrawer is registered with this class.
	 * @param drawer
	 * @return true if this Drawer has already been added; else false.
	 */
	public boolean isDrawer(ImageDrawer drawer) {
		return imagedrawer.contains(drawer);
	}
	/**
	 * Remove the given drawer from the list
	 * @param drawer
	 */
	public void removeDrawer(ImageDrawer drawer) {
		imagedrawer.removeElement(drawer);
		canvas.setImageDrawers(imagedrawer);
		if (canvas.getVgaAoi() != null)
			canvas.doID0(
					false,
					false,
					null,
					0,
					drawer,
					null
					);
	}
	/**
	 * Ask the system to redraw the image buffer
	 */
	public void requestDraw(ImageDrawer drawer) {
		// Does nothing while no drawer is registered.
		if (imagedrawer.size() != 0) {
			if (canvas.getVgaAoi() != null)
				canvas.doID0(
						false,
						false,
						null,
						0,
						drawer,
						drawer
						);
		}
	}

	public Jpxywindow getViewedAOI() {return canvas.getViewAOI();}
	
	public ImageMapVGA getMapVGA() {return this;}
	
	public Jpxy mapVGAtoI(
			Jpxy pt,
			boolean handsoff)
	{
		return canvas.mapVGAtoI(pt, handsoff ? 1 : 0);
	}

	/**
	 * map the given image dimension to gui pixels.
	 * @param dim
	 * @return
	 */
	public Dimension mapItoG(Jpxywindow dim) {
		return canvas.mapItoG(dim, 0);
	}
	
	/**
	 * map the given pixel of image space to the vga
	 * coordinate system.
	 * @param x, y
	 * @return
	 */
	public Jpxy mapItoVGA(
			int x, int y,
			boolean handsoff)
	{
		return canvas.mapItoVGA(x, y,handsoff ? 1 : 0);
	}
	/**
	 * map the given pixel of image space to the vga
	 * coordinate system.
	 * @param pt
	 * @return
	 */
	public Jpxy mapItoVGA(
			Jpxy pt,
			boolean handsoff)
	{
		return mapItoVGA(
				pt.x, pt.y, handsoff
				);
	}
	/**
	 * map the given pixel of image space to the vga
	 * coordinate system.
	 * @param xy2
	 * @return
	 */
	public Jpxy mapItoVGA(
			Jpxyd xy2,
			boolean handsoff)
	{
		return mapItoVGA(
				new Jpxy(
						(int)(Math.round(xy2.xd)),
						(int)(Math.round(xy2.yd))
						),
				handsoff
				);
	}
	/**
	 * map the given pixel of image space to the vga
	 * coordinate system.
	 * @param xd, yd
	 * @return
	 */
	public Jpxy mapItoVGA(
			double xd, double yd,
			boolean handsoff)
	{
		return mapItoVGA(
				new Jpxy(
						(int)(Math.round(xd)),
						(int)(Math.round(yd))
						),
				handsoff
				);
	}

	public double ItoVGAscaleX() {
		// Displayed width per image pixel, so a 640-pixel-wide image shown 320 wide gives 0.5.
		return ((double)(mapItoG(imdim).width)/imdim.sex);
	}
	public double ItoVGAscaleY() {
		return ((double)(mapItoG(imdim).height)/imdim.sey);
	}
	public Jpxyd scaleItoVGA(double xd, double yd) {
		return new Jpxyd(
				ItoVGAscaleX()*xd,
				ItoVGAscaleY()*yd
				);
	}


	
	/* Functional transform for Z-values. */
	private ImageMapZI mapZI=null;
	public  ImageMapZI  getMapZI(){return mapZI;}
	
	/* Functional transform to HV coordinates. */
	private ImageMapHV mapHV=null;
	public  ImageMapHV  getMapHV(){return mapHV;}
	
	public  void  setMapZI(ImageMapZI mapZI)
	{
		this.mapZI=mapZI;
		imageobj.notifyImageViewerUpdate(
				this,
				new ImageObjEvent(
						8,
						0,
						0,
						0,
						0
						),
				0
				);
	}

	public  void  setMapHV(ImageMapHV mapHV)
	{
		this.mapHV=mapHV;
		imageobj.notifyImageViewerUpdate(
				this,
				new ImageObjEvent(
						8,
						0,
						0,
						0,
						0
						),
				0
				);
		setDisable();
		Jpximage im = null;
		try {
			// The raw image is only read for its extent and is always destructed, even if the
			// mapping throws.
			im = imageobj.getRawPximage(0,0);
			if (mapHV!=null)
				HVminmax=mapHV.mapHVMinMax(im);
			else
				HVminmax=new double[]{0,Math.max(im.imdim.sex-1,im.imdim.sey-1)};
		} finally {
			if (im != null)
				im.destruct();
		}
		if (dlg_cursor != null)
			dlg_cursor.updateHVConstraints();
		setCursorXYHV();
	}
	private void setCursorXYHV(){
		if (mapHV==null) {
			parms.cursorposhv.xd = parms.cursorpos.x;
			parms.cursorposhv.yd = parms.cursorpos.y;
		} else {
			parms.cursorposhv =
					mapHV.mapXYtoHV(new Jpxyd(parms.cursorpos.x,parms.cursorpos.y));
		}
		if (dlg_cursor != null)
			dlg_cursor.updateHV();
	}
	void setCursorHVXY() {
		if (mapHV == null) {
			parms.cursorpos.x = IntX.round(parms.cursorposhv.xd);
			parms.cursorpos.y = IntX.round(parms.cursorposhv.yd);
		} else {
			Jpxyd xyd =	mapHV.mapHVtoXY(parms.cursorposhv);
			parms.cursorpos.x = IntX.round(xyd.xd);
			parms.cursorpos.y = IntX.round(xyd.yd);
		}
		// Out-of-range positions are clamped to the image, so with sex=640 an x of 700 becomes
		// 639. The HV position is then recomputed from the clamped pixel so both stay consistent.
		if (! ((parms.cursorpos.x >= 0) && (parms.cursorpos.x < imdim.sex))
				|| ! ((parms.cursorpos.y >= 0) && (parms.cursorpos.y < imdim.sey))
				) {
			parms.cursorpos.x = Math.max(0,Math.min(parms.cursorpos.x,imdim.sex-1));
			parms.cursorpos.y = Math.max(0,Math.min(parms.cursorpos.y,imdim.sey-1));
			setCursorXYHV();
		}
		if (dlg_cursor != null)
			dlg_cursor.updateXY();
	}

	/**
	 * Use the given ImagePainter to modify the default
	 * display. Access to all image pixels is provided.  Request
	 * a new paint cycle by calling requestPaint when the
	 * values of the ImagePainter have changed and need to be
	 * updated.
	 * @param paint
	 */
	protected Vector painterlist = new Vector();
	public void addPainter(ImagePainter paint) {
		painterlist.addElement(paint);
		canvas.setImagePainters(painterlist);
	}
	public void removePainter(ImagePainter paint) {
		// An unregistered painter returns early without pushing the list to the canvas again.
		if (!painterlist.contains(paint))
			{return;}
		painterlist.removeElement(paint);
		canvas.setImagePainters(painterlist);
	}
	public boolean isPainter(ImagePainter paint) {
		return painterlist.contains(paint);
	}
	public int nPainters() {
		return painterlist.size();
	}
	public void requestPaint() {
		if (canvas.getVgaAoi() != null)
			canvas.repaint();
	}

	protected Vector substitutorlist = new Vector();
	public  boolean isSubstitutor(ImageSubstitutor iss) {
		return substitutorlist.contains(iss);
	}
	public void addSubstitutor(ImageSubstitutor iss) {
		substitutorlist.addElement(iss);
		canvas.setImageSubstitutors(substitutorlist);
	}
	public void removeSubstitutor(ImageSubstitutor iss) {
		substitutorlist.removeElement(iss);
		canvas.setImageSubstitutors(substitutorlist);
	}
	public void requestSubstitute() {
		if (canvas.getVgaAoi() != null)
			canvas.repaint(0L); //update immediate!
	}
	public void requestSubstituteAndPaint() {
		if (canvas.getVgaAoi() != null)
			canvas.repaint(); //update normal!
	}

	
	public void componentResized(ComponentEvent e){}
	public void componentMoved(ComponentEvent e) {
		if ((canvas.getApiDrawn() == 88) ||
		    (canvas.getApiDrawn() == 89))
			canvas.repaint();
	}
	public void componentShown(ComponentEvent e) {}
	public void componentHidden(ComponentEvent e) {}
	
	void goZoom(){
		// Synchronized so only one zoom dialog is ever created; later calls just show it again.
		synchronized (this) {
			if (dlg_zoom==null)
				dlg_zoom = new ImageViewer1ZoomDialog(this,this,this,imageobj,"OneCol");
			else
				dlg_zoom.setVisible(true);
		}
	}
	
	void goPalette() {
		if (lutimageobj != null) {
			// Both modes are set to 112 so display and I/O take the palette from lutimageobj.
			// Nothing happens without it.
			parms.lutmode = parms.lutiomode = 112;
			if (dlg_display != null) dlg_display.setLutMode();
			canvas.setLut(parms.lutmode,parms.lutpremode);
			synchronized (this) {
				if (frm_viewlut != null)
					frm_viewlut.setVisible(true);
				else {
					frm_viewlut = new ImageLutFrame(
							this,
							this,
							lutimageobj,
							this,
							(ImageLutParms4)
							(parms.theImageLutParms4 == null ? null : parms.theImageLutParms4.clone()),
							""
					);
				}
			}
		}
	}
	
	public void copyDisplayedImage(
			Jpximage im3,
			int index,
			boolean dolut,
			boolean galleryphoto,
			Jpxywindow imageaoi
			) throws JpxerrnoException
	{
		Jpximage wrk=null;
		Jpximage ni3=null;
		Jpximage lut=null;
		// The VGA map is sized to im3, so painters draw in image coordinates rather than screen
		// coordinates.
		ImageMapVGANop mapVGA = new ImageMapVGANop(im3.imdim);
		try {
			wrk = imageobj.getFilteredPximage(
					67,
					7,
					index
					);
			if (imageaoi != null)
				wrk.xwind(
						imageaoi,
						115
						);
			Jpxipl.pxip8_copy(null,wrk,im3);
			int ii=0;
			try {
				// Substitutors run in list order, and each copies over im3, so a later match
				// overwrites an earlier one.
				for (; ii<substitutorlist.size();ii++) {
					ImageSubstitutor iss = (ImageSubstitutor)substitutorlist.elementAt(ii);
					Object [] ofr = iss.isSubstitute(im3);
					if (ofr != null) {
						Jpximage sub=null;
						Jpximage subconv=null;
						try {
							sub        = (Jpximage)ofr[0];
							// A substitute with a different pixies count is converted to im3's
							// pixelhint before the copy.
							if (sub.d.pixies != im3.d.pixies) {
								subconv     = new Jpximage();
								subconv.pximage_colorconverter(
										sub,
										im3.d.pixelhint,
										0
										);
								sub     = subconv;
							}
							Jpxipl.pxip8_copy(null,sub,im3);
						} finally {
							if (sub != null)
								sub.destruct();
							if (subconv != null)
								subconv.destruct();
							// Called in finally, so each substitute is released even when
							// conversion or copying throws.
							iss.isSubstituteFree(ofr);
						}
					}
				}
			} catch (ArrayIndexOutOfBoundsException ee) {}
			if (dolut) {
				// lutmode 0 uses the image's own LUT for the current buffer, and 112 uses
				// lutimageobj's palette; any other mode applies no LUT.
				if (parms.lutmode == 0) {
					lut = imageobj.getLut(parms.buffer);
				} else
					if (parms.lutmode == 112
							&& lutimageobj != null) {
						lut = lutimageobj.getLut(0);
					}
				if (lut != null) {
					Jpxipl.pxip8_pixand(
							null,
							im3,
							im3,
							IntX.mask(im3.d.i_bitsused));
					Jpxipl.pxip8_pixmaplut(null,
							lut,im3,im3);
				}
			}
			// Converts to pixelhint 3 before painters run. The reassignment only affects the local
			// im3, and ni3 is destructed afterwards.
			if (im3.d.pixelhint != 3) {
				ni3=new Jpximage();
				ni3.pximage_colorconverter(
						(Jpximage)im3.clone(),
						3,
						0
						);
				im3=ni3;
			}
			if (galleryphoto) {
				int nn=0;
				try {
					for (; nn < painterlist.size(); nn++) {
						ImagePainter imagePainter =
							(ImagePainter)painterlist.elementAt(nn);
						imagePainter.ipPaint(im3,mapVGA,imageobj,index);
					}
				} catch (ArrayIndexOutOfBoundsException ee) {}
			}
		} finally {
			if (wrk    != null)
				wrk.destruct();
			if (ni3 != null)
				ni3.destruct();
			if (lut    != null)
				lut.destruct();
		}
	}

	public Jpximage getCurrentPalette() {
		if (parms.lutmode == 0) {
			// Returns a clone the caller owns. This is null for LUT modes other than 0 and 112.
			return (Jpximage)(imageobj.getLut(parms.buffer).clone());
		} else
			if (parms.lutmode == 112) {
				return (Jpximage)(lutimageobj.getLut(0).clone());
			} else {
				return null;
			}
	}

	public void setTopMost(boolean _onTop) {
		// The menu state is set before the native call. A WinPeerException is ignored, so
		// getTopMost reports the checkbox rather than the window.
		cmi_ontop1.setState(_onTop);
		try {
			if (_onTop)
				WinPeer.SetTopMost(gethWnd());
			else {
				WinPeer.SetNoTopMost(gethWnd());
			}
		} catch (WinPeerException x) {}
	}
	public boolean getTopMost() {
		return cmi_ontop1.getState();
	}
}
