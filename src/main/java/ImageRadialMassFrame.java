/*
 * Computes and plots image mass as a function of distance from an origin, where the origin is
 * either the area's center of mass or coordinates the user enters or links to the viewer cursor.
 * The constructor builds the controls from a parms object, adds the frame as a listener on the
 * image object and the plot canvas, and starts a first computation. In muiAction, control changes
 * are copied into parms through getMuiInput; in live mode they, like image and viewer events, call
 * doRun. doRun keeps at most one worker thread: requests made while it runs set rerun, and run
 * then loops once more. dispose stores parms so the next frame can start from them, and releases
 * the cursor.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;

class ImageRadialMassFrame extends PlotLayoutFrame
   implements
      // java.lang
      Runnable,
      // java.awt.event
      MouseListener, KeyListener,
      // Jpx
      ImageVatcher, MuiInputee {

   /**
    * Image whose AOI is measured; this frame registers as its listener and brackets each
    * computation with startAccess and endAccess.
    */
   ImageObj                imageobj;
   ImageVorker             imagevorker;
   /**
    * Settings shared by the UI and the worker: getMuiInput writes them, and run1 works on a clone
    * so that edits made mid-run do not reach a pass already under way.
    */
   ImageRadialMassParms    parms;

   // UI
   Plot2D2                 plot2d2;
   AOIDescriptionBox       box_aoi;
   /**
    * Open AOI pick dialog, or null; it is read and written only inside synchronized(this) blocks.
    */
   ImageAOIPickDialog      dlg_aoi;
   /**
    * May be null; when present its component is shown in the Apply panel and it lets button 2
    * cancel a non-live run.
    */
   Jpxabort                 abort = null;
   /**
    * Two toggles bound to the same livemode setting, one per option panel; muiAction resets both
    * after either changes so they agree.
    */
   MuiOnInput              on_live1;
   MuiOnInput              on_live2;
   MuiOnInput              on_cursorlink;
   MuiNumInput             ni_posx;
   MuiNumInput             ni_posy;
   /**
    * Area of the image that run1 builds into an image on each pass; replaced by the AOI dialog
    * and, in live current-buffer mode, by imageUpdated.
    */
   ImageAOI1               ipaoi1;
   MuiStdBtn               btn_std1;
   MuiStdBtn               btn_std2;
   MuiDoxInput             dox_origin;
   MuiDoxInput             dox_integ;
   /**
    * Token from startCursor, non-null only while the cursor link is active; passed back to
    * endCursor on unlink and in dispose.
    */
   Object                  cursortoken;

   // worker thread
   Thread                  thrd = null;
   /**
    * Set by doRun while a worker is busy and cleared by run before each pass; run tests it under
    * the same lock as doRun.
    */
   boolean                 rerun = false;

   // ui menubar aids
   MuiOnInput              on_dispMenubar;
   /**
    * Popup menu mirror of on_dispMenubar; muiAction turns its changes into updates of that toggle.
    */
   MuiCheckboxMenuItem     cmi_menubar;

   public ImageRadialMassFrame(MuiFrame parent,
                               ImageObj imageobj, ImageVorker imagevorker,
                               ImageRadialMassParms parms) {
      super(parent, imageobj.getName() + eTcs() + "Radial Mass Plot");
      MoiFrases fr = new MoiFrases(getClass());

      super.setNameTitleTcs(imageobj.getName(), fr, "Radial Mass Plot");

      this.imageobj = imageobj;
      this.imagevorker = imagevorker;

      // A null parms means the frame starts from the keeper copy that dispose stores.
      if (parms != null) {
         this.parms = parms;
      } else {
         this.parms = ImageRadialMassParms.getKeeperCopy();
      }

      this.ipaoi1 = imagevorker.getDefaultAOI(
                        0x1d3e |
                           (imageobj.hasRawPximageWithHint(33) ?
                                 513 : 0),
                        true);

      this.box_aoi = new AOIDescriptionBox(ipaoi1, "", MuiStyle.intWidth);

      abort =  XxapIpr.aJpxabort(this);

      Jpxywindow imdim = this.imageobj.getImdim();

      // Clamps a stored position into the image, which the number inputs below also require; with
      // sex 640, x 700 becomes 639 and x -5 becomes 0.
      this.parms.pos.x = Math.max(0, Math.min(imdim.sex - 1, this.parms.pos.x));
      this.parms.pos.y = Math.max(0, Math.min(imdim.sey - 1, this.parms.pos.y));

      // The item codes 'm' and 'c' are the values that setDisable, the constructor and run1
      // compare parms.originmode against.
      dox_origin = new MuiDoxInput(
         this, new RefIntVar(this.parms.originmode), -1, true, 0);
         dox_origin.addItem(fr,"From Center of Mass",'m', true);
         dox_origin.addItem(fr,"From Coordinates"   ,'c', true);
         dox_origin.fixVar();

      dox_integ = new MuiDoxInput(
         this, new RefIntVar(this.parms.compmode), -1, true, 0);
         // The codes 't' and '%' select the running total and its percentage in run1; 'm' leaves
         // the per-distance values as computed.
         dox_integ.addItem(fr, "Show Mass"           ,'m', true);
         dox_integ.addItem(fr, "Show Total Mass"     ,'t', true);
         dox_integ.addItem(fr, "Show Total Mass, %"  ,'%', true);
         dox_integ.fixVar();

      ni_posx = new MuiNumInput(this, fr, "X Coord.", null,
         new RefIntVar(this.parms.pos.x),
         new MoiConstraintLong(0L, (long)imdim.sex-1),
         new MoiStrLong(10), new MoiIncDecLong((long)1),
         MuiStyle.intWidth,
         4259872);

      ni_posy = new MuiNumInput(this, fr, "Y Coord.", null,
         new RefIntVar(this.parms.pos.y),
         new MoiConstraintLong(0L, (long)imdim.sey-1),
         new MoiStrLong(10), new MoiIncDecLong((long)1),
         MuiStyle.intWidth,
         4259872);

      on_cursorlink = new MuiOnInput(this,
         new RefIntVar(this.parms.cursorlink),
         -1, 1, fr, "Coord <=> Cursor", true, true, 16);

      // Both toggles read and write parms.livemode; getMuiInput takes the value only from the one
      // that fired.
      on_live1 = new MuiOnInput(this, new RefIntVar(this.parms.livemode),
                                -1, 1, fr, "Live", true, true, 0);
      on_live2 = new MuiOnInput(this, new RefIntVar(this.parms.livemode),
                                -1, 1, fr, "Live", true, true, 0);

      on_dispMenubar = new MuiOnInput(this, new RefIntVar(this.parms.dispMenubar),
                                -1, 1, fr, "Menu Bar", true, true, 48);
      on_dispMenubar.setTip(fr, "Remove menu bar, so as to increase available space for the graph. " +
                                "Use mouse right click to restore the menu bar.");
      cmi_menubar = new MuiCheckboxMenuItem(this, this, fr, "Menu Bar", null, false);

      btn_std1 = new MuiStdBtn(this, 3);
      btn_std2 = new MuiStdBtn(this, 4);

      // Reads every control back into parms, so parms holds what the controls accepted; the null
      // source leaves livemode unchanged.
      getMuiInput(null);
      setDisable();

      // The cursor link has effect only in coordinate mode; the token is kept for endCursor.
      if ((this.parms.cursorlink != 0)  &&  (this.parms.originmode == 'c'))  {
         cursortoken = this.imagevorker.startCursor();
         this.imagevorker.setNewCursor(this.parms.pos.x, this.parms.pos.y);
      }

      MuiPanel pan_local = new MuiPanel(new GridBagLayout());
         AwtX.gridBagAdd(pan_local, 0,-1, 1,1, GridBagConstraints.WEST,
            btn_std2);
         AwtX.gridBagAdd(pan_local, 0,-1, 1,1, GridBagConstraints.WEST,
            on_live2, MuiStyle.getScaledVerticalInsets(50));
         AwtX.gridBagAdd(pan_local, 0,-1, 1,3, GridBagConstraints.WEST,
            box_aoi, MuiStyle.getScaledVerticalInsets(50));

      MuiPanel pan_ctl = new MuiPanel(new GridBagLayout());
         AwtX.gridBagAdd(pan_ctl, 0,0, 3,1, GridBagConstraints.WEST,
            dox_origin);
         AwtX.gridBagAdd(pan_ctl, 0,1, 3,1, GridBagConstraints.WEST,
            dox_integ);
         AwtX.gridBagAdd(pan_ctl, 0,2, 3,1, GridBagConstraints.WEST,
            on_cursorlink, MuiStyle.getScaledVerticalInsets());
         AwtX.gridBagAdd(pan_ctl, 0,3, 3,1, GridBagConstraints.WEST,
            ni_posx, MuiStyle.getScaledVerticalInsets());
         AwtX.gridBagAdd(pan_ctl, 0,4, 3,1, GridBagConstraints.WEST,
            ni_posy);
         AwtX.gridBagAdd(pan_ctl, 0,5, 1,1, GridBagConstraints.WEST,
            btn_std1, MuiStyle.getScaledVerticalInsets());
         AwtX.gridBagAdd(pan_ctl, 0,6, 1,1, GridBagConstraints.WEST,
            on_live1, MuiStyle.getScaledVerticalInsets());
         // The abort control is placed only when abort exists and supplies a component.
         if ((abort != null)  &&  (abort.getComponent() != null)) {
            AwtX.gridBagAdd(pan_ctl, 0,7, 2,1, GridBagConstraints.WEST,
               abort.getComponent(), MuiStyle.getScaledVerticalInsets());
         }
         MuiPanel pan_ctl2 = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(pan_ctl2, 0,-1, 1,1, GridBagConstraints.EAST, on_dispMenubar);

      plot2d2 = new Plot2D2(this, false);

      super.addOptionPanel(pan_local, "Controls/AOI", "East");
      super.addOptionPanel(pan_ctl, "Controls/Apply", "East");

      super.setPlotGenerator(plot2d2);
      // Adds each plot option panel in turn until getPanel returns null.
      for(int ii = 0; ; ++ ii) {
         Container cc = plot2d2.getPanel(ii);
         String label = plot2d2.getPanelLabel(ii);
         if (cc == null)
            break;
         super.addOptionPanel(cc, label, "East");
      }

      swingSetLayout(null);
      addDisplayPanel(plot2d2.getCanvas());
      if (pan_m2bar != null)
         swingAdd(pan_m2bar);

      setSize(320,240);
      setDefaultLocation();
      setVisible(true);

      // From here on, image events reach eventFromImageObj and eventFromImageViewer, a right click
      // opens the popup, and keys reach keyPressed.
      this.imageobj.addVatcher(this);
      plot2d2.getCanvas().addMouseListener(this);
      plot2d2.getCanvas().addKeyListener(this);

      // The first computation runs whatever the live setting is, since it calls doRun rather than
      // doLive.
      doRun(false);
   }

   /**
    * The coordinate inputs and the cursor link are usable only in 'c' mode, and the Apply and AOI
    * buttons only when live mode is off, since live mode recomputes by itself.
    */
   private void setDisable() {
      ni_posx.setActive(parms.originmode == 'c', 0);
      ni_posy.setActive(parms.originmode == 'c', 0);
      on_cursorlink.setActive(parms.originmode == 'c', 0);
      btn_std1.setEnabled(1, parms.livemode  == 0);
      btn_std2.setEnabled(4, parms.livemode  == 0);
   }

   // ******************
   // component overides
   @Override
   void setOptionPanel(Container optpan, String title, String direction) {
      // Passes each option panel shown to plot2d2 so it can react to it.
      super.setOptionPanel(optpan, title, direction);
      plot2d2.muiAction(optpan, null, null);
   }

   @Override
   protected boolean dispMenubar() {
      return parms.dispMenubar != 0;
   }

   // ***************
   // action/dispose/others...
   private void getMuiInput(Object source) {
      // Live mode is read only from the toggle that fired, because the two toggles share one
      // setting and the other may still hold the old value.
      parms.originmode = dox_origin.getTheVar().get();
      parms.compmode   = dox_integ.getTheVar().get();
      parms.cursorlink = on_cursorlink.getTheVar().get();
      parms.pos.x      = ((RefInt)ni_posx.getTheVar()).get();
      parms.pos.y      = ((RefInt)ni_posy.getTheVar()).get();
      if (source == on_live1)
         parms.livemode = on_live1.getTheVar().get();
      if (source == on_live2)
         parms.livemode = on_live2.getTheVar().get();
      if (on_dispMenubar != null)
         parms.dispMenubar = on_dispMenubar.getTheVar().get();
   }

   @Override
   public void muiAction(Object source, Object detail, Object arg) {
      // A change of the popup checkbox is copied into on_dispMenubar and then handled as if that
      // toggle had fired.
      if (source.equals(cmi_menubar)) {
         on_dispMenubar.updateVar(cmi_menubar.getState() ? 1 : 0);
         source = on_dispMenubar;
      }
      if (source.equals(on_dispMenubar))  {
         getMuiInput(source);
         setMenubarPanel(parms.dispMenubar != 0);
         doLive(false);
         return;
      }

      // Any input control first refreshes parms, so the branches below see the current values.
      if (source instanceof MuiInput)
         getMuiInput(source);

      // After a live toggle, buttons are enabled or disabled and both toggles are reset to the new
      // value; control then reaches the branch below that calls doLive.
      if (source.equals(on_live1)  ||  source.equals(on_live2)) {
         setDisable();

         on_live1.setVar(new RefIntVar(parms.livemode));
         on_live2.setVar(new RefIntVar(parms.livemode));
      }

      // Releases any existing cursor, then acquires a new one only if the link is on in coordinate
      // mode, so at most one token is held.
      if (source.equals(on_cursorlink)) {
         imagevorker.endCursor(cursortoken);
         cursortoken = null;

         if ((parms.cursorlink != 0)  &&  (parms.originmode == 'c')) {
            cursortoken = imagevorker.startCursor();
            imagevorker.setNewCursor(parms.pos.x, parms.pos.y);
         }

         doLive(false);
         return;
      }

      if (source.equals(ni_posx)  ||  source.equals(ni_posy)) {
         // with the cursor linked, the recalculation follows from
         // the cursor change event reported back by the viewer
         if ((parms.cursorlink != 0)  &&  (parms.originmode == 'c'))
            imagevorker.setNewCursor(parms.pos.x, parms.pos.y);
         else
            doLive(false);
         return;
      }

      synchronized(this) {
         // A window event from the dialog means it closed; dropping the reference makes the next
         // AOI press create a new dialog.
         if (source instanceof ImageAOIPickDialog  &&  detail instanceof WindowEvent)   {
            dlg_aoi = null;
            return;
         }
      }

      // A new AOI is stored and displayed but not computed; it takes effect on the next run.
      if (source instanceof ImageAOIPickDialog  &&  detail instanceof ImageAOI1)  {
         ipaoi1 = (ImageAOI1)detail;
         box_aoi.setNewAOI(ipaoi1);

         return;
      }

      if (source.equals(dox_origin)) {
         setDisable();
         doLive(false);
         return;
      }

      if (source.equals(on_live1)  ||  source.equals(on_live2)  ||
          source.equals(ni_posx)   ||  source.equals(ni_posy)) {
         synchronized(this) {
            doLive(false);
         }
         return;
      }

      // Button 1 applies, unless demo, lite or limited mode is on; button 2 closes the frame when
      // live, idle or without abort, and otherwise cancels the running computation; button 4 opens
      // or re-shows the AOI dialog.
      if (source instanceof MuiStdBtn  &&  detail instanceof Integer)  {
         switch((Integer)detail) {
            case 1:
               if (
                     XxapIpr.isDemoMode(true) ||
                     XxapIpr.isLiteMode(true) ||
                     XxapIpr.isLtdMode (true)
                  )
                  break;

               doRun(false);

               break;
            case 2:
               if (parms.livemode != 0  ||  thrd == null  ||  abort == null)
                  dispose();
               else
                  abort.setAbort();
               break;
            case 4:
               synchronized(this) {
                  if (dlg_aoi == null)  {
                     dlg_aoi = new ImageAOIPickDialog(
                                      this, this, imagevorker, ipaoi1,
                                      150995072);
                  } else {
                     dlg_aoi.setVisible(true);
                  }
               }
               break;
         }
         return;
      }

      super.muiAction(source, detail, null);
   }

   @Override
   public void dispose() {
      if (imageobj != null)
         imageobj.removeVatcher(this);

      if (plot2d2 != null)
         plot2d2.destruct();

      imagevorker.endCursor(cursortoken);

      ImageRadialMassParms.setKeeper(parms);
      imagevorker.setImageContextParms(parms);

      if (abort != null)
         abort.abortAndDestruct();
      super.dispose();
   }

   // ****************
   // worker code
   private synchronized void doRun(boolean ui) {
      if (thrd != null) {
         rerun = true;
         return;
      }

      (thrd = new Thread(MuiSystem.theProcessThreadGroup(), this)).start();
   }

   /**
    * Automatic triggers recompute only in live mode; explicit Apply and the first run call doRun
    * directly.
    */
   private void doLive(boolean ui) {
      if (parms.livemode != 0)
         doRun(ui);
   }

   @Override
   public void run() {
      // rerun is cleared before the pass, so a request made during it causes another pass. thrd is
      // cleared under the lock doRun uses, so a later request starts a new thread.
      for(;;) {
         rerun = false;
         run1();
         synchronized(this) {
            if (!rerun) {
               thrd = null;
               break;
            }
         }
      }
   }

   /**
    * One computation on a clone of parms. The origin found in 'm' mode is written into both the
    * clone and parms. The work is bracketed by image access, abort processing and button state,
    * all of which are restored on both the normal and the exception path.
    */
   public void run1() {
      Jpxabort             ab = null;
      Plot2D2Data          dd = new Plot2D2Data();
      Object               ob = null;
      Jpximage              im = null;
      ImageRadialMassParms  pp = (ImageRadialMassParms)parms.clone();
      ImageMapHVPxip        pxip = null;
      ImageMapZI            mapZI = imagevorker.getMapZI();
      ImageMapHV            mapHV = imagevorker.getMapHV();
      Mapping              map_mapHV = null;

      try {
         for(;;) {
            // In demo, lite or limited mode, no computation is done, but the cleanup after the
            // loop still runs.
            if (XxapIpr.isDemoMode(true)  ||
                XxapIpr.isLiteMode(true)  ||
                XxapIpr.isLtdMode (true))
               break;

            try {
               if ((pp.livemode == 0)  || (abort != null))
                  ab = abort;

               // A non-live run disables the buttons while it works and leaves id 2 enabled only
               // when it can abort.
               if (pp.livemode == 0) {
                  btn_std1.setEnabled(-3, false);
                  btn_std1.setEnabled(2, ab != null);
                  btn_std2.setActive(false, 0);
               }

               // The access token must reach endAccess, which both exit paths do.
               ob = imageobj.startAccess();

               im = ipaoi1.build();

               if (ab != null)
                  ab.startProcessing(getTitle());

               // With an intensity map, the moments use the mapped values; otherwise masscenter
               // gives coordinates inside the AOI window, so the window origin is added, e.g. nwx
               // 100 and cmx 12.4 give 112.
               if (pp.originmode == 'm') {
                  if (mapZI != null) {
                     Jpxip8moments mm = new Jpxip8moments();
                     Jpxipl.pxip8_momentsf(ab, im, 0,
                        mapZI == null ? 0 : mapZI.getPeer(),
                        0,
                        mapZI == null ? 0L : mapZI.getPeerState(),
                        0L,
                        mm);
                     pp.pos.x = IntX.round(mm.cmass_x);
                     pp.pos.y = IntX.round(mm.cmass_y);
                     parms.pos.x = IntX.round(mm.cmass_x);
                     parms.pos.y = IntX.round(mm.cmass_y);
                  } else {
                     double[] mass = new double[1];
                     double[] cmx = new double[1];
                     double[] cmy = new double[1];
                     Jpxipl.pxip8_masscenter(ab, im, mass, cmx, cmy);
                     pp.pos.x = IntX.round(cmx[0] + (double)im.wind.nwx);
                     pp.pos.y = IntX.round(cmy[0] + (double)im.wind.nwy);
                     parms.pos.x = IntX.round(cmx[0] + (double)im.wind.nwx);
                     parms.pos.y = IntX.round(cmy[0] + (double)im.wind.nwy);
                  }
               }

               // One bin per unit of distance up to the AOI diagonal, rounded up; a 300 by 400
               // area gives 500 bins.
               int len = (int)Math.ceil(MathX.hypot(im.wind.xdim(), im.wind.ydim()));
               double v[] = new double[len];

               // Plain pixels, an intensity map with non-square pixels, or any other mapping each
               // call a different variant.
               if (mapZI == null  &&  mapHV == null) {
                  Jpxipl.pxip8_radialmass(ab, im, pp.pos, v, len,
                     1.0, imagevorker.getAspectRatio());
                  dd.absAxisName = "Distance, Pixels";
                  dd.ordAxisName = "Mass";
               } else if (mapZI != null  &&  imagevorker.getAspectRatio() != 1.0) {
                  Jpxyd xy[] = new Jpxyd[3];
                  Jpxyd hv[] = new Jpxyd[3];
                  xy[0] = new Jpxyd(0.0, 0.0);
                  xy[1] = new Jpxyd(1.0, 1.0);
                  hv[0] = new Jpxyd(0.0, 0.0);
                  hv[1] = new Jpxyd(1.0, imagevorker.getAspectRatio());
                  pxip = new ImageMapHVPxip("", 0, 2, xy, hv);
                  Jpxipl.pxip8_radialmassf(
                     ab, im, new Jpxyd(pp.pos.x, pp.pos.y), v, len,
                     mapZI.getPeer(), pxip.getPeer(),
                     mapZI.getPeerState(), pxip.getPeerState(),
                     1.0);
                  dd.ordAxisName = "Mass " + mapZI.getUnits();
               } else {
                  // With a spatial map, bins are rescaled by dmm[1] from mapHVMinMax; len 500 with
                  // dmm[1] of 25 gives dscale 20, and a zero dmm[1] keeps scale 1.
                  double dscale = 1.0;
                  if (mapHV != null) {
                     double dmm[] = mapHV.mapHVMinMax(im);
                     if (dmm[1] != 0.0)
                        dscale = len / dmm[1];
                  }
                  Jpxipl.pxip8_radialmassf(
                     ab, im, new Jpxyd(pp.pos.x, pp.pos.y), v, len,
                     (mapZI == null) ? 0 : mapZI.getPeer(),
                     (mapHV == null) ? 0 : mapHV.getPeer(),
                     mapZI == null ? 0L : mapZI.getPeerState(),
                     mapHV == null ? 0L : mapHV.getPeerState(),
                     dscale);

                  if (mapZI != null)  dd.ordAxisName = "Mass " + mapZI.getUnits();
                     else             dd.ordAxisName = "Mass";
                  if (mapHV != null)  {
                     dd.absAxisName = "Distance, " + mapHV.getUnits();
                     map_mapHV = new Mapping(mapHV, dscale);
                     dd.absAxisLabelMap      = map_mapHV;
                     dd.absAxisLabelStrMap   = map_mapHV;
                  } else
                     { dd.absAxisName = "Distance, Pixels"; }
               }

               // Turns per-distance values into running totals, e.g. {2,3,5} becomes {2,5,10}.
               if (pp.compmode == 't'  ||  pp.compmode == '%') {
                  double acc = 0.0;
                  for(int ii = 0; ii < len; ++ ii) {
                     acc += v[ii];
                     v[ii] = acc;
                  }
               }

               // dmax sets the plot's vertical range; in '%' mode values are scaled so the largest
               // is 100, e.g. {2,5,10} becomes {20,50,100}; with dmax zero the values stay as they
               // are but the range is still 100.
               double dmax = 0.0;
               for(int ii = 0; ii < len; ++ ii)
                  dmax = Math.max(dmax, v[ii]);
               dd.ordMax = new RefFlintVar(dmax);
               if (pp.compmode == '%') {
                  if (dmax != 0.0) {
                     for(int ii = 0; ii < len; ++ ii)
                        v[ii] = 100.0 * v[ii] / dmax;
                  }
                  dd.ordMax = new RefFlintVar(100.0);
                  dd.ordAxisName += ", %";
               }

               // Packs the bins into a len by 1 image with 32 bits per pixel, holding the doubles,
               // which is the form plot2d2.setData takes.
               dd.mem = new JpixelMem(32, len * 1);

               dd.image = new Jpximage();
               dd.image.pximage_memory3(
                  dd.mem.getAdrs(), dd.mem.getSize(),
                  new Jpxy(len, 1), 0, 32, 0, 1,
                  0, 0, 0.0F, 0.0F, 0);
               dd.image.ioset(0, 32, 1);

               dd.image.iorite_double(0, v, len, 0, 0);

               dd.datacolors = new Color[1];
               dd.datacolors[ 0] = Color.white;

               plot2d2.setData(false, dd);
            }catch(JpxerrnoException e) {
               ErrLog.post(this, e);
                  if (dd != null)
                     dd.destruct();
            }

            break;
         }
      }catch(Throwable t) {
         if (pp.originmode == 'm') {
            ni_posx.setVar(new RefIntVar(pp.pos.x));
            ni_posy.setVar(new RefIntVar(pp.pos.y));
         }

         if (ab != null)
            ab.endProcessing();

         if (im != null)
            im.destruct();

         if (pxip != null)
            pxip._ImageMapHVPxip();

         imageobj.endAccess(ob);

         if (pp.livemode == 0) {
            btn_std1.setActive(true, 0);
            btn_std2.setActive(true, 0);
         } else {
            btn_std1.setEnabled(1, false);
            btn_std2.setEnabled(4, false);
            btn_std1.setEnabled(2, true);
         }

         throw t;
      }

      // In center-of-mass mode, the computed origin is shown in the coordinate inputs.
      if (pp.originmode == 'm') {
         ni_posx.setVar(new RefIntVar(pp.pos.x));
         ni_posy.setVar(new RefIntVar(pp.pos.y));
      }

      if (ab != null)
         ab.endProcessing();

      if (im != null)
         im.destruct();

      if (pxip != null)
         pxip._ImageMapHVPxip();

      imageobj.endAccess(ob);

      // A non-live run reactivates both buttons; in live mode Apply and AOI stay disabled and id 2
      // enabled.
      if (pp.livemode == 0) {
         btn_std1.setActive(true, 0);
         btn_std2.setActive(true, 0);
      } else {
         btn_std1.setEnabled(1, false);
         btn_std2.setEnabled(4, false);
         btn_std1.setEnabled(2, true);
      }
   }

   // ********************
   // notification methods 
   private void imageUpdated(ImageObj image, boolean ui, ImageObjEvent ioe) {
      // In live mode with curbufmode set, the AOI follows the viewer's current buffer before
      // recomputing.
      if ((parms.livemode != 0)  &&  (parms.curbufmode != 0)) {
         ipaoi1.buffer = imagevorker.getCurrentBuffer();
         box_aoi.setNewAOI(ipaoi1);
      }

      doLive(ui);
   }

   // ************************
   // imageobject notification
   @Override
   public void eventFromImageObj(ImageObj image, ImageObjEvent ioe,
                              int parm) {
      // Flags in the first group close the frame; those in the second recompute, with parm 1
      // passed on as ui.
      if ((ioe.flags & (0x100 |
                        0x800 |
                        0x40))  !=  0) {
         dispose();
         return;
      }

      if ((ioe.flags & (2 |
                        1 |
                        4 ))  !=  0) {
         imageUpdated(image, parm == 1, ioe);
         return;
      }
   }

   @Override
   public void eventFromImageViewer(ImageObj image, ImageVorker im, ImageObjEvent ioe,
                                    int parm) {
      // Viewer flag 8 recomputes; flag 16 reports a cursor move, which when linked in coordinate
      // mode becomes the new origin and is shown in the inputs.
      switch(ioe.flags) {
         case 8:
            doLive(false);
            return;
         case 16:
            if ((parms.cursorlink != 0)  &&  (parms.originmode == 'c')) {
               parms.pos.x = ioe.x;
               parms.pos.y = ioe.y;
               ni_posx.setVar(new RefIntVar(parms.pos.x));
               ni_posy.setVar(new RefIntVar(parms.pos.y));
               doLive(false);
            }
            return;
      }
   }

   /**
    * Supplies the labels for the distance axis when a spatial map is in use.
    */
   class Mapping implements Jpxip8plotlabelvalue, Jpxip8plotlabelstr {
      ImageMapHV  mapHV;
      double      scaled;

      public Mapping(ImageMapHV mapHV, double dd) {
         this.mapHV = mapHV;
         this.scaled = dd;
      }

      @Override
      public RefFlintVar indexToCoord(int tidx) {
         // Axis positions are bin indices as they are; only their text is mapped.
         return new RefFlintVar((double)tidx);
      }

      @Override
      public String indexToString(int tidx) {
         // Converts a bin to x by dividing by the scale, then labels it with the mapped distance
         // from the mapped (0,0); bin 100 with scaled 20 gives x 5.
         if (mapHV == null) {
            return "" + tidx;
         } else {
            Jpxyd d1 = mapHV.mapXYtoHV(new Jpxyd(0.0, 0.0));
            Jpxyd d2 = mapHV.mapXYtoHV(new Jpxyd(((double)tidx) / scaled, 0.0));

            return MuiPeer.doubleToG(
               MathX.hypot(d1.xd - d2.xd, d1.yd - d2.yd), 3);
         }
      }
   }

   /**
    * The popup is offered only while the menu bar is hidden, as the toggle's tip says.
    */
   void makePopup(Point pt) {
      if (getMenuBar() != null)
         return;

      // make frame menu
      MuiPopupMenu pumn = makePopupMenu(this);
      if (pumn != null)
         pumn.addToAndShow(this, pt.x, pt.y);
   }

   // build popup menu
   protected MuiPopupMenu makePopupMenu(Component xparent) {
      // The checkbox is set from parms before it is shown, followed by whichever frame menus
      // exist.
      MuiPopupMenu pumn = new MuiPopupMenu(this, this, "Menu Bar");

      new MoiFrases(getClass());

      if (cmi_menubar != null) {
         cmi_menubar.setState(parms.dispMenubar != 0);
         pumn.add(cmi_menubar);
      }

      pumn.addSeparator();

      if (m2i_file != null)
         pumn.add(m2i_file);

      if (m2i_controls != null)
         pumn.add(m2i_controls);

      if (m2i_stats != null)
         pumn.add(m2i_stats);

      return pumn;
   }

   // **********************
   // java.awt.event methods
   @Override
   public void mouseClicked(MouseEvent ev) {
      // A right click opens the popup, which is the way to bring the menu bar back.
      if ((ev.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
         makePopup(ev.getPoint());
         return;
      }
   }
   @Override
   public void mousePressed(MouseEvent ev) {}
   @Override
   public void mouseReleased(MouseEvent ev) {}
   @Override
   public void mouseEntered(MouseEvent ev) {}
   @Override
   public void mouseExited(MouseEvent ev) {}

   @Override
   public void keyPressed(KeyEvent ev) {
      switch(ev.getKeyCode()) {
         // Enter opens the popup at the canvas origin; other keys go to the plot.
         case KeyEvent.VK_ENTER:
            makePopup(new Point(0, 0));
            break;
         default:
            plot2d2.keyPressed(ev);
            break;
      }
   }
   @Override
   public void keyTyped(KeyEvent ev) {}
   @Override
   public void keyReleased(KeyEvent ev) {}

}
