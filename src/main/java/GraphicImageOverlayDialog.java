/*
 * Builds a non-modal dialog whose inputs place and size a graphic overlay taken from a chosen AOI,
 * and paints that overlay onto the on-screen image as a viewer painter. Input changes go through
 * muiAction into getMuiInput, which copies widget values into mode and parms and stores parms as
 * the shared keeper. hook then registers or removes this object as drawer and painter on
 * imagevorker, and as watcher on the overlay's source image. ipPaint converts the AOI image, clips
 * both windows to their overlap, and merges them either through a cached mask or by chroma-key
 * graphics. Dragging in the image moves the origin, and events from either watched image can close
 * the dialog or hide the overlay.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

/**
 * Widget to overlay a graphic image on an image as an overlay.
 */
class GraphicImageOverlayDialog 
extends MuiDialog 
implements MuiInputee, ImagePainter, ImageDrawer, ImageVatcher {
	
  /**
   * Image the dialog is attached to; when it reports any of the flags 0x100, 0x800 or 0x40, the
   * dialog disposes itself.
   */
  ImageObj imageobj;
  /**
   * Viewer that supplies the default AOI and the painter, drawer and repaint calls used by hook
   * and ipPaint.
   */
  ImageVorker imagevorker;
  
  MuiDoxInput dox_op;					//Operater
  MuiDoxInput dox_density;				//Density
  MuiDoxInput dox_ckey;
 
  MuiNumInput ni_origx, ni_origy;       //Origin
  MuiNumInput ni_resizex, ni_resizey;   //resize to
  
  MuiOnInput on_visible;
  MuiDoxInput dox_resizemode;
  MuiOnBtnInput on_interact;
  
  MuiButton btn_aoi;
  ImageAOIPickDialog dlg_aoi;
  /**
   * AOI whose built image is the overlay source; it is replaced by a pick dialog result, or by the
   * viewer default when its image reports a closing flag.
   */
  ImageAOI1 ipaoi1;
  
  MuiStdBtn btn_std;
  AOIDescriptionCanvas can_aoi;

  /**
   * Working copy of the parameters; getMuiInput refills it from the widgets and stores it as the
   * keeper.
   */
  GraphicImageOverlayParms parms;
  
  @SuppressWarnings("nullness")
  public GraphicImageOverlayDialog(MuiFrame frame, ImageObj imageobj, ImageVorker imagevorker) {
    super(frame, imageobj.getName() + eTcs() + "Graphic Image Overlay", false, 100);
    MoiFrases frases = new MoiFrases(getClass());
    setNameTitleTcs(imageobj.getName(), frases, "Graphic Image Overlay");
    this.imageobj = imageobj;
    this.imagevorker = imagevorker;      
   
    // Cloned so the shared keeper is untouched until getMuiInput passes this object to setKeeper;
    // from then on both are the same object.
    parms = GraphicImageOverlayParms.getKeeperCopy();

    ipaoi1 = imagevorker.getDefaultAOI();
    can_aoi = new AOIDescriptionCanvas(ipaoi1,"");
       
    // Its only choice is 109, which is also mode.op's default; hook installs the drawer only while
    // op is 109 and interact is on.
    dox_op = new MuiDoxInput(
        this,
        new RefIntVar(mode.op),
        -1,
        true, 0);
    dox_op.addItem(frases, "Click & Move", 109, true);
    dox_op.fixVar();
    
    on_interact = new MuiOnBtnInput(
            this,
            new RefIntVar(mode.interact),
            -1,
            1,frases, "Interact", true, true, 0);

    // The chosen value, 0 or 1, is passed unchanged as the density argument of pxip8_ckeygraphics.
    dox_density = new MuiDoxInput(
        this,
        new RefIntVar(parms.density),
        -1,
        true, 0);
    
    dox_density.addItem(frases, "Resize w. Low Density", 0, true);
    dox_density.addItem(frases, "Resize w. High Density", 1, true);
    
    dox_ckey = new MuiDoxInput(
            this,
            new RefIntVar(0),
            -1,
            true,
            0);
     dox_ckey.addItem(frases, "Chroma Key: Pixel Value 0", 0, true);
    
    // The limits span plus and minus Float.MAX_VALUE, so a negative origin is accepted and the
    // overlay may start left of or above the image.
    ni_origx = new MuiNumInput(
    		this, frases, 
    		"Origin, X",
    		null,
    		new RefDblVar(parms.origin.xd),
    		new MoiConstraintDbl(-3.4028234663852886E38, 3.4028234663852886E38),
    		new MoiStrDbl(102,2,MuiStyle.intWidth),
    		new MoiIncDecDbl(1d),
    		MuiStyle.intWidth, 
    		4325376);
    
    ni_origy = new MuiNumInput(
    		this, frases, 
    		"Origin, Y",
    		null,
    		new RefDblVar(parms.origin.yd),
    		new MoiConstraintDbl(-3.4028234663852886E38, 3.4028234663852886E38),
    		new MoiStrDbl(102,2,MuiStyle.intWidth),
    		new MoiIncDecDbl(1d),
    		MuiStyle.intWidth, 
    		4259840);
    
    // The lower bound of 0 keeps the size non-negative; it is used only when resizemode is not 0,
    // and in mode 100 it is divided by the display scale.
    ni_resizex = new MuiNumInput(
    		this, frases, 
    		"Resize Overlay to, X",
    		null,
    		new RefDblVar(parms.resize.xd),
    		new MoiConstraintDbl(0d, 3.4028234663852886E38),
    		new MoiStrDbl(102,2,MuiStyle.intWidth),
    		new MoiIncDecDbl(1d),
    		MuiStyle.intWidth, 
    		4259872);
    
    ni_resizey = new MuiNumInput(
    		this, frases, 
    		"Resize Overlay to, Y",
    		null,
    		new RefDblVar(parms.resize.yd),
    		new MoiConstraintDbl(0d, 3.4028234663852886E38),
    		new MoiStrDbl(102,2,MuiStyle.intWidth),
    		new MoiIncDecDbl(1d),
    		MuiStyle.intWidth, 
    		4259872);
     
    on_visible = new MuiOnInput(
                this,
                new RefIntVar(mode.visible),
                -1,
                1,
                frases, "Overlay Visible", "Visible", 
                true, true, 16);
    
    // Values 0, 100 and 105 select the branches in ipPaint; whenever 0 is chosen, setDisable
    // deactivates the resize inputs and density.
    dox_resizemode = new MuiDoxInput(
        this,
        new RefIntVar(parms.resizemode),
        -1,
        true, 0);
    dox_resizemode.addItem(frases, "Overlay Source Pixel = Display Pixel", 0, true);
    dox_resizemode.addItem(frases, "Resize to Display Dimensions", 100, true);
    dox_resizemode.addItem(frases, "Resize to Image Dimensions", 105, true);
    dox_resizemode.fixVar();

    // muiAction handles codes 2 (dispose) and 4 (open or re-show the AOI pick dialog) from this
    // button bar.
    btn_std = new MuiStdBtn(this, 6); 
    // Sets the initial active states, since the keeper copy may already hold a nonzero resizemode.
    setDisable();
    
    MuiPanel pan_r = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_r, 1,-1,1,2,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, on_interact ); 
    AwtX.gridBagAdd(pan_r, 1,-1,1,1,GridBagConstraints.WEST, on_visible );    
    AwtX.gridBagAdd(pan_r, 1,-1,1,2,GridBagConstraints.WEST, dox_op );
    AwtX.gridBagAdd(pan_r, 1,-1,1,1,GridBagConstraints.EAST, ni_origx, MuiStyle.getScaledVerticalInsets(50) );
    AwtX.gridBagAdd(pan_r, 1,-1,1,1,GridBagConstraints.EAST, ni_origy );
    AwtX.gridBagAdd(pan_r, 1,-1,1,1,GridBagConstraints.WEST, dox_ckey, MuiStyle.getScaledVerticalInsets(50) );
    
    MuiBoxN pan_l = new MuiBoxN(null, "", new GridBagLayout() );
    AwtX.gridBagAdd(pan_l, 0,-1,3,3,GridBagConstraints.CENTER, dox_resizemode );
    AwtX.gridBagAdd(pan_l, 0,-1,1,1,GridBagConstraints.WEST, ni_resizex );
    AwtX.gridBagAdd(pan_l, 0,-1,1,1,GridBagConstraints.WEST, ni_resizey );
    AwtX.gridBagAdd(pan_l, 1,-1,1,1,GridBagConstraints.EAST, new Label("  ") );
    AwtX.gridBagAdd(pan_l, 2,-1,1,2,GridBagConstraints.EAST, dox_density );
   
    
    swingSetLayout(new BorderLayout());
    swingAdd(BorderLayout.EAST, new MuiBox1(frases,"Overlay Destination", pan_r) );
    swingAdd(BorderLayout.WEST, 
    		  new MuiBox1(frases,"Overlay Source",
    		          new MuiBorderPanel(null, null, pan_l, null,
    		                  new MuiBorderPanel(
    		          		new MuiBox1(
    		          				frases,"AOI",
    		          				can_aoi),
    		          		null,null,null,
    		          		btn_std
    		          		)
    		          	)
    		          )
    		  );
    
    pack();
    setDefaultLocation();
    setVisible(true);
    // The target image stays watched until dispose; hook then paints the overlay at once if
    // mode.visible is on.
    imageobj.addVatcher(this);
    hook();
  }
  
  /**
   * In demo, lite or limited mode it returns before registering anything, so no overlay is painted
   * or dragged.
   */
  private void hook() {
	  if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true)) return;  
	  
	    if (mode.interact !=0 && mode.op == 109) {
	    	if (!imagevorker.isDrawer( this )) {        		 
    		  imagevorker.addDrawer( this );
	    	}
	    } else {
    		imagevorker.removeDrawer( this );
	    }
  
	    if (mode.visible !=0) {
	      if (!imagevorker.isPainter( this )) imagevorker.addPainter( this );
	      // Repainting in both branches makes the overlay appear or vanish right away.
	      imagevorker.requestPaint();
	    } else {
	      imagevorker.removePainter( this );
	      imagevorker.requestPaint();
	    }
  
	    ImageObj io = ipaoi1.io;
	    // The target image is watched from the constructor onward, so only a separate source image
	    // is toggled here with visibility.
	    if (io != imageobj) {
		    if (mode.visible != 0) io.addVatcher(this);
		     else io.removeVatcher( this );
	    }
  }
  
  /**
   * Removes this from both watched images and the viewer, repaints only if it was painting, then
   * frees the cached overlay and mask buffers.
   */
  @Override
  public void dispose() {
	  if (imageobj != null) {
		  imageobj.removeVatcher( this );
	  }
	  if (ipaoi1 !=null && ipaoi1.io != null) {
		  ipaoi1.io.removeVatcher(this);
	  }
	  if (imagevorker != null) {
		  imagevorker.removeDrawer(this);
		  if (imagevorker.isPainter(this)) {
			  imagevorker.removePainter(this);
			  imagevorker.requestPaint();
		  }	  
	  }
	  if (maskip != null) maskip.destruct();
	  if (ovlip != null) ovlip.destruct();
	  if (maskmem != null) maskmem.free();
	  if (ovlmem != null) ovlmem.free();
	  super.dispose();
  }

  private void setDisable() {
	  	ni_resizex.setActive(parms.resizemode != 0, 0);
	  	ni_resizey.setActive(parms.resizemode != 0, 0);
	  	dox_density.setActive(parms.resizemode != 0, 0);
	  	dox_op.setActive(mode.interact != 0, 0);
  }
  
  /**
   * Also stores parms as the keeper, so the next dialog's getKeeperCopy starts from these
   * settings.
   */
  private void getMuiInput() {
    mode.op = dox_op.getTheVar().get();
    mode.visible = on_visible.getTheVar().get(); 
    mode.interact = on_interact.getTheVar().get();
    
    parms.density = dox_density.getTheVar().get();

    parms.resizemode = dox_resizemode.getTheVar().get();
    
    parms.origin.xd = ((RefDbl)ni_origx.getTheVar()).get();
    parms.origin.yd = ((RefDbl)ni_origy.getTheVar()).get();
    
    parms.resize.xd = ((RefDbl)ni_resizex.getTheVar()).get();
    parms.resize.yd = ((RefDbl)ni_resizey.getTheVar()).get();
    GraphicImageOverlayParms.setKeeper(parms);

  }
  
  @Override
  public void muiAction(Object source, Object arg1, Object arg2) {
    synchronized(this) {
	    if (source instanceof MuiInput) {
	      getMuiInput();
	      setDisable();
	      // Geometry and density inputs only need a repaint; the op, visible and interact switches
	      // change registrations and so go through hook.
	      if ( !(
	    		   source.equals(dox_op) ||
	    		   source.equals(on_visible) 	    		   ||
	    		   source.equals(on_interact) 
	    		   ) )	    	  
	    	  { 
	    	  if (imagevorker.isPainter( this )) { 
	    		  imagevorker.requestPaint();
	    	  }
	      } else {
	    	  hook();
	      }
	      return;
	    }
	  
	    // The pick dialog signals its closing with a WindowEvent; clearing the reference makes
	    // button 4 build a new one.
	    if (source instanceof ImageAOIPickDialog && arg1 instanceof WindowEvent) {
	    	dlg_aoi = null;
	    	return;
	    }
	    // A new AOI marks the cached overlay stale and may come from another image, so hook
	    // re-checks the source watcher.
	    if (source instanceof ImageAOIPickDialog && arg1 instanceof ImageAOI1) {
	        ipaoi1 = (ImageAOI1) arg1;
	        ovlRefresh = true;
	        can_aoi.setNewAOI(ipaoi1);
	        hook();
	        if (imagevorker.isPainter( this )) { 
      		  imagevorker.requestPaint();
      	  	}	      
	        return;
	      }
	  }

    if (source.equals(btn_std) && arg1 instanceof Integer) {   	  
		switch ((Integer)arg1) {
		case 2: dispose(); return;	  
		case 4:		    
		     // An existing pick dialog is shown again instead of opening a second one.
		     if (dlg_aoi != null) {
		    	   dlg_aoi.setVisible(true);
		        return;
		      }
		      dlg_aoi = new ImageAOIPickDialog(
		    		  this, 
		    		  this, 
		    		  "Select Overlay Image: ",
		    		  imagevorker,
		    		  ipaoi1,
		    		  true, 
		    		  150995072
		    		  );
		      return;
		}
    }
   }
  
  //******** Graphic Image Overlay ********
  JpixelMem ovlmem = null;
  /**
   * Overlay copy and mask cached between paints on the masked path; the memory is freed and
   * rebuilt when the window size changes.
   */
  JpixelMem maskmem = null;
  Jpximage ovlip = null;
  Jpximage maskip = null;
  /**
   * Set when the source pixels or AOI change; the next masked paint then re-copies the overlay and
   * rebuilds the mask.
   */
  boolean ovlRefresh = false;
  

  @Override
  public int ipPaintMode() {
    return 0;
  }

  @Override
  public void ipPaint(Jpximage ip, ImageMapVGA imap_vga, ImageObj io_of_onscreen, int img) {
	  ipPaint(ip, imap_vga);
  }
  
  /**
   * Builds the AOI image, converts it to ip's pixel hint and then to ip's data layout, narrows
   * both windows to the overlap, and merges. The finally block destroys the temporaries and resets
   * ip's window, including after early returns.
   */
  @Override
  public void ipPaint(Jpximage ip, ImageMapVGA imap_vga) {
    Jpximage ipsmall = null;
    Jpximage ipnew = null;
    Jpximage i2 = null;
    try {
      ipsmall = ipaoi1.build();
      ipnew = new Jpximage();
      i2 = new Jpximage();
      i2.pximage_colorconverter(ipsmall, ip.d.pixelhint, 0);
      ipnew.pximage_converter(i2, ip.d, 0, 0, ip.d.i_bitsused);
      
      Jpximage ipovl = ipnew;
      
      //TODO maybe no mapping if both on-screen and overlain image are not zoomed+panned?
      if (parms.resizemode == 0) {
    	  Jpxy jpxy = imap_vga.mapItoVGA(parms.origin.xd, parms.origin.yd, true);
    	  if (jpxy == null) return;
    	  if (jpxy.x >= 0) { ip.wind.nwx += jpxy.x; } else { ipovl.wind.nwx += -jpxy.x; }
    	  if (jpxy.y >= 0) { ip.wind.nwy = jpxy.y; } else { ipovl.wind.nwy += -jpxy.y; }
    	  // Trims the wider window so both widths match, e.g. screen 640 wide and overlay 200:
    	  // ip's right edge moves in by 440.
    	  if (ip.wind.xdim() > ipovl.wind.xdim()) { ip.wind.sex -= (ip.wind.xdim() - ipovl.wind.xdim()); } else { ipovl.wind.sex -= -(ip.wind.xdim() - ipovl.wind.xdim()); }
    	  if (ip.wind.ydim() > ipovl.wind.ydim()) { ip.wind.sey -= ip.wind.ydim() - ipovl.wind.ydim(); } else { ipovl.wind.sey -= -(ip.wind.ydim() - ipovl.wind.ydim()); }
    	  ip.xwind(ip.wind, 115);
    	  ipovl.xwind(ipovl.wind, 115);
      } else {
    	  // Other modes place an image-space rectangle: 105 adds resize directly, any other value
    	  // divides it by the display scale, e.g. origin 10, resize 100, scale 2 gives 10 to 60.
    	  Jpxywindow dim_i = imageobj.getImdim();

    	  dim_i.nwx = (int) parms.origin.xd;
    	  dim_i.nwy = (int) parms.origin.yd;
    	  if (parms.resizemode == 105) {
	    	  dim_i.sex = (int) (parms.origin.xd + parms.resize.xd);
	    	  dim_i.sey = (int) (parms.origin.yd + parms.resize.yd);
    	  } else {
	    	  dim_i.sex = (int) (parms.origin.xd + parms.resize.xd / imap_vga.ItoVGAscaleX());
	    	  dim_i.sey = (int) (parms.origin.yd + parms.resize.yd / imap_vga.ItoVGAscaleY());
    	  }
    	  // Clipping the rectangle to the visible part of the image can leave it empty, which ends
    	  // the paint.
    	  Jpxy i_nw = imap_vga.mapVGAtoI(new Jpxy(0, 0), false);
    	  Jpxy i_se = imap_vga.mapVGAtoI(new Jpxy(ip.imdim.sex, ip.imdim.sey),true);
    	  if (i_nw == null || i_se == null) return;
    	  i_nw.x = Math.max(i_nw.x, dim_i.nwx);
    	  i_nw.y = Math.max(i_nw.y, dim_i.nwy);
    	  i_se.x = Math.min(i_se.x, dim_i.sex);
    	  i_se.y = Math.min(i_se.y, dim_i.sey);

    	  // The overlay window then shrinks in proportion with integer division, e.g. overlay 200
    	  // wide over a rectangle 50 wide, clipped 10 past its start, begins 10*200/50 = 40 pixels
    	  // in.
    	  if (i_nw.x >= i_se.x || i_nw.y >= i_se.y) {
    		  return;
    	  }
    	  
    	  //Modify the ipovl wind for the view portion which will apply
    	  ipovl.xwind( 
    			  new Jpxywindow(
        			  ipovl.wind.nwx + ((i_nw.x - dim_i.nwx) * ipovl.wind.xdim()) / dim_i.xdim(),
        			  ipovl.wind.nwy + ((i_nw.y - dim_i.nwy) * ipovl.wind.ydim()) / dim_i.ydim(),
       			  ipovl.wind.nwx + ((i_se.x - dim_i.nwx) * ipovl.wind.xdim()) / dim_i.xdim(),
        			  ipovl.wind.nwy + ((i_se.y - dim_i.nwy) * ipovl.wind.ydim()) / dim_i.ydim()),
    			  115);
    	  
    	//Modify the ip wind for the view portion which will be applied
    	  Jpxy jpxy_nw = imap_vga.mapItoVGA(i_nw, false);
    	  Jpxy jpxy_se = imap_vga.mapItoVGA(i_se, true);
    	  // If either corner fails to map, nothing is drawn; finally still restores ip's window.
    	  if (jpxy_nw != null	 && jpxy_se != null) {
    		  ip.xwind(new Jpxywindow(jpxy_nw.x, jpxy_nw.y, jpxy_se.x, jpxy_se.y), 115);
    	  } else {
    		  return;
    	  }  
      }

      // The masked path needs mode 0 and equal window sizes; every other case uses chroma-key
      // graphics with parms.density.
      if ( parms.resizemode == 0 && ipovl.wind.xdim() == ip.wind.xdim() && ipovl.wind.ydim() == ip.wind.ydim()) {
        // A changed window size frees both buffers; the image objects are kept and bound to new
        // memory below.
        if (ovlip != null && (ovlip.imdim.xdim() != ipovl.wind.xdim() || ovlip.imdim.ydim() != ipovl.wind.ydim())) {
          if (ovlmem!=null) {
            ovlmem.free();
            ovlmem=null;
          }
          if (maskmem!=null) {
            maskmem.free();
            maskmem=null;
          }
        }
        if (ovlip == null) {
          ovlip = new Jpximage();
        }
        if (maskip == null) {
          maskip = new Jpximage();
        }
        if (ovlmem == null) {
          // Memory is sized from the overlay's full extent, sex*sey*pixies, though only a
          // window-sized image is bound to it.
          ovlmem = new JpixelMem(
              ipovl.d.pixietype,
              ipovl.imdim.sex * ipovl.imdim.sey * ipovl.d.pixies);
          ovlip.pximage_memory3(
              ovlmem.getAdrs(),
              ovlmem.getSize(),
              new Jpxy(ipovl.wind.xdim(), ipovl.wind.ydim()),
              0,
              ipovl.d.pixietype,
              ipovl.d.i_bitsused,
              ipovl.d.pixies,
              0,
              0,
              0f,
              0f,
              0);
          // Fresh memory holds no overlay yet, so a copy is forced.
          ovlRefresh = true;
        }
        if (maskmem == null) {
          maskmem = new JpixelMem(
              ipovl.d.pixietype,
              ipovl.imdim.sex * ipovl.imdim.sey * ipovl.d.pixies);
          maskip.pximage_memory3(
              maskmem.getAdrs(),
              maskmem.getSize(),
              new Jpxy(ipovl.wind.xdim(), ipovl.wind.ydim()),
              0,
              ipovl.d.pixietype,
              ipovl.d.i_bitsused,
              ipovl.d.pixies,
              0,
              0,
              0f,
              0f,
              0);
          ovlRefresh = true;
        }
        // Copying and mask building run only on refresh; later paints reuse both cached images.
        if (ovlRefresh) {
          Jpxipl.pxip8_copy(null, ipovl, ovlip);
          int[] thr0 = new int[] {0,0,0,0};
          int[] thr1 = new int[] {0,0,0,0};
          int[] thr2 = new int[] {0,0,0,0};
          int[] thr3 = new int[] {-1,-1,-1,-1};
          Jpxipl.pxip8_pixthreshold3(null, ovlip, maskip, thr0, thr1, thr2, thr3, 0);
      
          ovlRefresh = false;
        }
          Jpxipl.pxip8_tripletandmaskor(null, ovlip, maskip, ip, ip, 0);

        } else {
    	  Jpxipl.pxip8_ckeygraphics(null, ipovl, ip, null, parms.density, null);
      }
    }
    catch (JpxerrnoException e) {
      // Pixel library errors are logged and not rethrown.
      ErrLog.post(this, e);
    }
    finally {
      if (ipsmall != null) {
        ipsmall.destruct();
      }
      if (ipnew != null) {
        ipnew.destruct();
      }
      if (i2 != null) {
        i2.destruct();
      }

      // The branches above narrow ip's window in place, so it is set back to the full image here.
      ip.xwind(ip.imdim, 115);
    }
  }

  /**
   * Per-dialog switches, not stored in the keeper; they start visible with op 109 and interaction
   * off.
   */
  class Mode {
    public int visible = 1;
    public int op = 109;
    public int interact = 0;
  }
  
  Mode mode = new Mode();
  
  /**
   * Last pointer position in image coordinates, the reference for the next drag step.
   */
  private Jpxy m = new Jpxy();

  @Override
  public void idClick(Jpximage ip, ImageMapVGA imap_vga, Point p, int click) {
	if (mode.visible == 0) {
	 return;
	}
    Jpxy jpxy = imap_vga.mapVGAtoI(new Jpxy(p.x,p.y), true);
    if (jpxy == null) return;
    switch (click) {
      case MouseEvent.MOUSE_PRESSED:
        m = jpxy;
        return;
      case MouseEvent.MOUSE_DRAGGED:
        parms.origin.xd = parms.origin.xd + jpxy.x - m.x;
        parms.origin.yd = parms.origin.yd + jpxy.y - m.y;
        m = jpxy;
        ni_origx.setVar(new RefDblVar(parms.origin.xd));
        ni_origy.setVar(new RefDblVar(parms.origin.yd));
        imagevorker.requestPaint();
        return;
    }
  }
  
  @Override
  public void idDraw(Jpximage ip, ImageMapVGA vga) {
  }

  @Override
  public void idRemove(Jpximage ip, ImageMapVGA vga) {
  }

  @Override
  public void idReset(Object onscr_ip, ImageMapVGA imap_vga) {
  }

  
  @Override
  public void eventFromImageObj(ImageObj obj, ImageObjEvent ev, int img) {
	  // On the target image these flags close the dialog; on the source image they hide the
	  // overlay and fall back to the default AOI.
	  if (obj == this.imageobj && (ev.flags & (0x100|0x800|0x40)) != 0) {
      		dispose(); return;
	  }
	  if (obj == ipaoi1.io) {
	    	if ((ev.flags & (0x100|0x800|0x40)) != 0) {
	    		// Visible is turned off before ipaoi1 is replaced, so hook removes the painter and
	    		// the watcher from the old source image.
	    		on_visible.updateVar(0);
      			getMuiInput();
      			setDisable();
	    		hook();
	    		ipaoi1 = imagevorker.getDefaultAOI();
	    	    can_aoi.setNewAOI(ipaoi1);
      		}
      		// Flag 2 on the source image marks the cache stale and repaints if this object is
      		// painting.
      		if ((ev.flags & 2) != 0) { 
		        ovlRefresh = true;	      
		        if (imagevorker.isPainter( this )) { 
		        	imagevorker.requestPaint();
		        }
		    }
	    }
  }
  
  @Override
  public void eventFromImageViewer(ImageObj arg0, ImageVorker arg1, ImageObjEvent arg2, int arg3) {	  
  }
}
