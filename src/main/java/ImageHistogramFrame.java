/*
 * Shows a histogram of pixel values in a window, either for one image region or for the pixel-wise
 * difference of a region pair, and recomputes it on a background thread. The constructor builds
 * the controls and plot panels, registers as watcher of the image and as mouse and key listener on
 * the plot canvas, then starts a first computation. doRun keeps one worker thread at a time;
 * requests made while it runs set rerun, so run repeats run1 once more. run1 builds per-thread
 * images from the region, counts values into an int array, packs it into a one-row image and hands
 * it to plot2d2. Image events, control changes and button presses lead back to doLive or doRun,
 * and dispose detaches watchers and saves the parameters.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;

class ImageHistogramFrame extends PlotLayoutFrame implements MuiInputee, Runnable,
   ImageVatcher, MouseListener, KeyListener{

   /**
    * Abort control from XxapIpr; its component, when present, is placed in the controls column,
    * and button code 2 calls setAbort on it to stop a manual run.
    */
   Jpxabort abort	= null;
   ImageObj imageobj;
   /**
    * Extra image whose events are also watched, changed only through setVatcher1; in pair mode it
    * is the image of the second region, so edits there also trigger a live update.
    */
   ImageObj liveimageobj = null;
   ImageVorker imagevorker;
 
   MuiStdBtn btn_std;
   MuiOnInput on_live;
   MuiDoxInput dox_diffmode;

   /**
    * At most one of ipxoi1 and ipxoi2 is set by the constructor, chosen by mode; run1 tests ipxoi1
    * first to choose between the single-region and the pair path.
    */
   ImageXOI1 ipxoi1;
   ImageXOIPair ipxoi2;
   ImageHistogramParms parms;
   AOIDescriptionBox box_aoi;
   ImageAOIPickDialog dlg_aoi;

   /**
    * thrd is non-null while a worker runs and is set and cleared under this object's lock; rerun
    * asks the running worker for one more pass.
    */
   Thread thrd = null;
   boolean rerun = false;
   Plot2D2 plot2d2;
   Frase mesgAOISmall;

   /**
    * Compared against 49 (one region) and 50 (region pair) in the constructor; imageUpdated
    * retargets region buffers only when it is 49.
    */
   int mode;
   

   MuiOnInput on_dispMenubar;
   MuiCheckboxMenuItem cmi_menubar;
   PickThreadPanel lst_threadN;
   final boolean doThreads = true;


   /**
    * Falls back to the kept ImageHistogramParms copy when parms is null; widgets are bound to
    * RefIntVar wrappers initialised from parms, and getMuiInput copies their values back.
    */
   public ImageHistogramFrame(MuiFrame frame, ImageObj io1, ImageVorker iv,
         ImageHistogramParms parms, int mode, String suffix){
      super(frame,io1.getName()+eTcs()+suffix);
      MoiFrases fmr = new MoiFrases(getClass());
      setNameTitleTcs(io1.getName(),fmr,suffix);

      this.imageobj = io1;
      this.imagevorker = iv;
      this.mode = mode;
      if(parms != null)
         this.parms = parms;
      else
         this.parms = ImageHistogramParms.getKeeperCopy();

      // source gets 513 only when the image reports a raw pximage for hint 33; it is OR-ed into
      // every default-region request below.
      int source = 0;
      if(io1.hasRawPximageWithHint(33))
         source |= 513;

      if(mode == 49){
         ipxoi1 = iv.getDefaultROI(source | 0x3d3e,true);
         box_aoi = new AOIDescriptionBox(ipxoi1,"",MuiStyle.intWidth*7/8);
      }
      else if(mode == 50){
         // Pair mode asks the worker for two default AOIs and labels them with the source A and
         // source B messages.
         ipxoi2 = new ImageXOIPair(iv.getDefaultAOI(source | 0x3d3e,true),
               iv.getDefaultAOI(source | 0x3d3e,true),2
               ,ImageAOI.mesgSrcA,ImageAOI.mesgSrcB);
         box_aoi = new AOIDescriptionBox(ipxoi2,"",MuiStyle.intWidth*7/8);
      }
      mesgAOISmall = fmr.ferror("Selected AOI is too small.");

      abort = XxapIpr.aJpxabort(this);

      on_live = new MuiOnInput(this,new RefIntVar(this.parms.livemode),-1,1,fmr
            ,"Live",true,true,0);
      // Each item pairs a label with the diffmode code that run1 switches on: A-B is 100, B-A is
      // 356 and Abs(A-B) is 24.
      dox_diffmode = new MuiDoxInput(this,new RefIntVar(this.parms.diffmode),-1,true,0);
      dox_diffmode.addItem(fmr,"A-B",100,true);
      dox_diffmode.addItem(fmr,"B-A",356,true);
      dox_diffmode.addItem(fmr,"Abs(A-B)",24,true);
      dox_diffmode.fixVar();

      //-- MENU BAR -- (2)
      on_dispMenubar = new MuiOnInput(this,new RefIntVar(this.parms.dispMenubar),-1,1,fmr
         ,"Menu Bar",
         true,true,48);
      on_dispMenubar.setTip(fmr,"Remove menu bar, so as to increase available space for the graph. Use " +
         "mouse right click to restore the menu bar.");
      cmi_menubar = new MuiCheckboxMenuItem(this,this,fmr,"Menu Bar",null,false);

      // Thread picker, enabled only when neither limited nor lite mode is reported; parms.threadN
      // holds a code that run1 converts with PickThreadPanel.codeToNThreads.
      lst_threadN = new PickThreadPanel(this, new RefIntVar(this.parms.threadN),fmr,"",
         "Process Threads",MuiStyle.intWidth/10,
         !XxapIpr.isLtdMode(false)&&!XxapIpr.isLiteMode(false),16384,
         7);
      lst_threadN.fixVar();
      btn_std = new MuiStdBtn(this,65539);

      // getMuiInput has to follow widget creation because it reads the widgets; setDisable then
      // reads the resulting livemode to grey the manual apply button.
      getMuiInput();
      setDisable();


      //*********************************************************
      //-- MAIN PANEL --
      MuiPanel panInputFlow = new MuiPanel(new FlowLayout());
      MuiPanel panInput = new MuiPanel(new GridBagLayout());

      // The controls column differs by mode: single-region mode puts the buttons on top, pair mode
      // puts the difference selector above them.
      if(ipxoi1 != null){
         AwtX.gridBagAdd(panInput,0,-1,1,3
            ,GridBagConstraints.EAST,btn_std);
         AwtX.gridBagAdd(panInput,0,-1,1,1
            ,GridBagConstraints.EAST,new MuiFlowPanel(on_live,lst_threadN)
            ,MuiStyle.getScaledVerticalInsets(25));
         if(abort != null && abort.getComponent() != null)
            AwtX.gridBagAdd(panInput,0,-1,1,1
               ,GridBagConstraints.EAST,abort.getComponent()
               ,MuiStyle.getScaledVerticalInsets(50));
         AwtX.gridBagAdd(panInput,0,-1,1,3
            ,GridBagConstraints.EAST,box_aoi,MuiStyle.getScaledVerticalInsets(25));
      }
      if(ipxoi2 != null){
         dox_diffmode.setLayout(new FlowLayout());
         AwtX.gridBagAdd(panInput,0,-1,1,1
            ,GridBagConstraints.EAST,dox_diffmode);
         AwtX.gridBagAdd(panInput,0,-1,1,3
            ,GridBagConstraints.EAST,btn_std
            ,MuiStyle.getScaledVerticalInsets(25));
         AwtX.gridBagAdd(panInput,0,-1,1,1
            ,GridBagConstraints.EAST,new MuiFlowPanel(on_live,lst_threadN)
            ,MuiStyle.getScaledVerticalInsets(50));
         if(abort != null && abort.getComponent() != null){
            AwtX.gridBagAdd(panInput,0,-1,1,1
               ,GridBagConstraints.EAST,abort.getComponent()
               ,MuiStyle.getScaledVerticalInsets(50));
         }
         AwtX.gridBagAdd(panInput,0,-1,1,3
            ,GridBagConstraints.EAST,box_aoi,MuiStyle.getScaledVerticalInsets(25));
      }

      panInput.layout();

      //-- OPTION panel --
      MuiPanel panOption = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(panOption,0,-1,1,1,GridBagConstraints.EAST,on_dispMenubar);

      //*********************************************************
      //-- PLOT2D2 --
      plot2d2 = new Plot2D2(this,true);

      //******************************
      //-- WINDOW --
      super.addOptionPanel(panInput,"Controls/Apply","East");

      super.setPlotGenerator(plot2d2);
      int ipan=0;
      Container pan;
      // Adds every plot option panel in index order until getPanel returns null; the label fetched
      // for that last index is discarded.
      while(true){
         pan = plot2d2.getPanel(ipan);
         String label = plot2d2.getPanelLabel(ipan);
         if(pan == null)
            break;
         super.addOptionPanel(pan,label,"East");
         ipan++;
      }
      super.addOptionPanel(panOption,"Controls/Layout","East");

      //-- DISPLAY PANEL --
      swingSetLayout(null);
      addDisplayPanel(plot2d2.getCanvas());

      //-- MENU BAR --
      if(pan_m2bar != null)
         swingAdd(pan_m2bar);

      // Goes through this class's override, so plot2d2.muiAction is also told that the Apply panel
      // is selected.
      super.setOptionPanel(panInput,"East","Apply");


      
      //**********************************
      setSize(320,240);

      setDefaultLocation();
      setVisible(true);


      // Watching starts only after the window is visible; the pair's second image is watched too
      // so a change to either source can trigger a live rerun.
      imageobj.addVatcher(this);
      if(ipxoi2 != null)
         setVatcher1(ipxoi2.aoi2.io);
      plot2d2.getCanvas().addMouseListener(this);
      plot2d2.getCanvas().addKeyListener(this);

      // The first computation runs whether or not live mode is on.
      doRun(false);
   }	//_Constructor


   //*****
   synchronized void setVatcher1(ImageObj liveimageobj){
      if(this.liveimageobj != null)
         this.liveimageobj.removeVatcher(this);
      this.liveimageobj = liveimageobj;
      if(this.liveimageobj != null)
         this.liveimageobj.addVatcher(this);
   }
 

   //*****
   private void getMuiInput(){
      parms.livemode = on_live.getTheVar().get();
      parms.diffmode = dox_diffmode.getTheVar().get();

      if(lst_threadN != null)
         parms.threadN = lst_threadN.getTheVar().get();

      if(on_dispMenubar != null)
         parms.dispMenubar = on_dispMenubar.getTheVar().get();
   }  //_getMui


   //*****
   void setOptionPanel(Container pan, String titlet, String align){
      super.setOptionPanel(pan, titlet, align);
      plot2d2.muiAction(pan,null,null);
   }


   //*****
   protected boolean dispMenubar(){
      return parms.dispMenubar!=0 ? true : false;
   }


 
   //*****
 private void setDisable(){
       btn_std.setEnabled(65537,parms.livemode==0);
 }
         
 /**
  * Reruns only in live mode; in manual mode changes wait for the apply button.
  */
 private void doLive(boolean isReset){
    if(parms.livemode != 0){
       doRun(isReset);
    }
 }

 /**
  * Starts the worker in the process thread group, or, if one is running, just sets rerun; several
  * requests during one pass collapse into a single extra pass.
  */
 private synchronized void doRun(boolean isReset){
    if(thrd != null){
       rerun = true;
       return;
    }
    thrd = new Thread(MuiSystem.theProcessThreadGroup(),this);
    thrd.start();
 }	//_doRun


 //*****
   public void muiAction(Object source, Object arg, Object arg2){
      //-- MENUBAR etc --
      if(source.equals(cmi_menubar)){
         // The popup checkbox is copied into on_dispMenubar and then handled as if that widget
         // fired, so both menu-bar controls share one path.
         on_dispMenubar.updateVar(cmi_menubar.getState() ? 1 : 0);
         source = on_dispMenubar;
      }
      if(source.equals(on_dispMenubar)){
         getMuiInput();
         // Showing or hiding the menu bar changes the plot area, so the histogram is recomputed.
         setMenubarPanel(parms.dispMenubar != 0);

         synchronized(this){
            doRun(false);
         }
         return;
      }

      //-- MUIINPUT WIDGETS --
      if(source instanceof MuiInput)
         getMuiInput();

      // Toggling live mode updates the apply button and, when turning live on, recomputes at once.
      if(source.equals(on_live)){
         setDisable();
         doLive(false);
         return;
      }

      if(source == dox_diffmode){
         doLive(false);
         return;
      }

      // A window event from the pick dialog means it closed, so the next request creates a new
      // one. A new single region drops the extra watched image and recomputes in live mode; a new
      // pair is relabelled and its second image watched, without recomputing here.
      if(source instanceof ImageAOIPickDialog){
         synchronized(this){
            if(arg instanceof WindowEvent)
               dlg_aoi = null;
         }
         if(arg instanceof ImageXOI1 && ipxoi1 != null){
            ipxoi1 = (ImageXOI1)arg;
            box_aoi.setNewAOI(ipxoi1);
            setVatcher1(null);
            doLive(false);
         }
         if(arg instanceof ImageXOIPair && ipxoi2 != null){
            ipxoi2 = (ImageXOIPair)arg;
            ipxoi2.setLabels(ImageAOI.mesgSrcA,ImageAOI.mesgSrcB);
            box_aoi.setNewAOI(ipxoi2);
            setVatcher1(ipxoi2.aoi2.io);
         }
         return;
      }

      // Button codes: 1 computes now unless demo, lite or limited mode is reported; 2 aborts a
      // manual run in progress, otherwise closes the window; 65536 shows the open region dialog or
      // creates one for the current mode.
      if(source.equals(btn_std) && arg instanceof Integer){
         switch(((Integer)arg).intValue()){
         case 1:
            synchronized(this){
               if(XxapIpr.isDemoMode(true)) return;
               if(XxapIpr.isLiteMode(true)) return;
               if(XxapIpr.isLtdMode(true)) return;

               doRun(false);
            }
            return;
         case 2:
            // Only a manual run with a live worker and an abort object is aborted; in every other
            // case this button closes the frame.
            if(parms.livemode==0 && thrd!=null && abort!=null)
               abort.setAbort();
            else
               dispose();
            return;
         case 65536:
            synchronized(this){
               if(dlg_aoi != null)
                  dlg_aoi.setVisible(true);
               else{
                  // The dialog flags include 2 only in live mode; the single-region dialog also
                  // gets 0x200000 and 0x400000, which the pair dialog does not.
                  if(ipxoi1 != null)
                     dlg_aoi = new ImageAOIPickDialog(this, this, imagevorker, ipxoi1, 0x81|(parms.livemode!=0?2:0)
                        |0x200000|0x400000|0x1000000|0x8000000);
                  else if(ipxoi2 != null)
                     dlg_aoi = new ImageAOIPickDialog(this, this, ImageAOIPickDialog.mesgROIPair, imagevorker, ipxoi2, ImageAOIPickDialog.mesgSrcA, ImageAOIPickDialog.mesgSrcB,
                        0x81|(parms.livemode!=0?2:0)
                        |0x1000000|0x8000000);
               }
               return;
            }
         }
      }	//switch button
      // Events not handled above fall through to the frame's own handling.
      super.muiAction(source, arg, null);
   }	//_muiAction


   //*****
   public void dispose(){
      // Watchers are detached before the plot is torn down so no later image event reaches a
      // disposed frame; parms are then saved to the worker's context and as the kept copy that a
      // later frame without parms starts from.
      if(imageobj != null)
         imageobj.removeVatcher(this);
      synchronized(this){
         if(liveimageobj != null)
            liveimageobj.removeVatcher(this);
      }
      if(plot2d2 != null)
         plot2d2.destruct();
      imagevorker.setImageContextParms(parms);
      ImageHistogramParms.setKeeper(parms);
      // Stops any run in progress through the abort object before the window itself is released.
      if(abort != null)
         abort.abortAndDestruct();

      super.dispose();
   }


   //*****
   //impl Runnable
   public void run(){
      // rerun is cleared before each pass, so a request made during run1 causes exactly one more
      // pass; thrd is cleared with the last check of rerun, under doRun's lock.
      boolean again;
      do{
         rerun = false;
         run1();
         synchronized(this){
            again = rerun;
            if(!again) thrd = null;
         }
      }while(again);
   }	//_run


   //*****
   public void run1(){
      // Holds the histogram for this pass; it reaches the plot only if the pass completes.
      Plot2D2Data psp2d = new Plot2D2Data();

      // nthread sizes both image arrays; each thread gets its own image built from the same
      // region.
      int nthread = PickThreadPanel.codeToNThreads(parms.threadN);
      Object adrsLock = null;

      Jpxabort abort2 = null;
      Jpximage pxinq = null, pxinq2 = null;
      Jpximage[] pxinqArray = new Jpximage[nthread];
      Jpximage[] pxinq2Array = new Jpximage[nthread];
      Jpximregion inqr = null;
      Jpximregion inqr2 = null;
      
   try{
      // Returning here still passes through finally, which restores the button states.
      if(XxapIpr.isDemoMode(true)) return;
      if(XxapIpr.isLiteMode(true)) return;
      if(XxapIpr.isLtdMode(true)) return;

      if(parms.livemode==0 || abort!=null)
         abort2 = abort;

      // During a manual pass the apply buttons are disabled and button 2 becomes usable as abort
      // when an abort object exists.
      if(parms.livemode == 0){
         btn_std.setEnabled(-3,false);
         btn_std.setEnabled(2,abort2!=null);
      }

      //*****
      adrsLock = imageobj.startAccess();

      //*****
      // images per thread; falls back to a region when the AOI can't be built as an image
      if(ipxoi1!=null){
         // When building throws IllegalArgumentException, the region form is built instead and its
         // image supplies pxinq for the bit depth; pxinqArray[0] stays null and later selects the
         // region histogram call.
         try{
            for(int i=0; i<nthread; i++){
               pxinqArray[i] = pxinq = ipxoi1.build();
            }
         }
         catch(IllegalArgumentException ille){
            inqr = ipxoi1.buildrgn();
            pxinq = inqr.image;
         }
      }
      else if(ipxoi2!=null){
         try{
            for(int i=0; i<nthread; i++){
               pxinqArray[i] = pxinq = ipxoi2.build1();
               pxinq2Array[i] = pxinq2 = ipxoi2.build2();
            }
         }
         catch(IllegalArgumentException ille){
            inqr = ipxoi2.build1r();
            inqr2 = ipxoi2.build2r();
            pxinq = inqr.image;
            pxinq2 = inqr2.image;
         }
      }	//_if MODE

      // START PROCESSING
      if(abort2 != null)
         abort2.startProcessing(getTitle());

      if(ipxoi1 != null){

         // One bin per possible value of the used bits: 8 used bits give 1<<8 = 256 bins, 12 give
         // 4096.
         int ncolor = 1 << pxinq.d.i_bitsused;
         int[] histo = new int[ncolor];

         if(pxinqArray[0] != null){
            // An empty window posts the too-small message and leaves histo all zero, which is then
            // plotted as is.
            if( (pxinqArray[0].wind.xdim() * pxinqArray[0].wind.ydim()) == 0)
               ErrLog.postError(this,mesgAOISmall);
            else if (nthread > 1)
               Jpxipl.pxip8t_histab3(nthread,abort2,pxinqArray,histo,ncolor,0);
            else
               Jpxipl.pxip8_histab2(abort2,pxinqArray[0],histo,ncolor);
         }
         else if(inqr != null)
            Jpxipl.pxirp8_histab2(abort2,inqr,histo,ncolor);

         // The largest count becomes the ordinate maximum; if every bin is zero it stays 0.
         int counts_max = 0;
         for(int i = 0; i < ncolor; i++)
            counts_max = Math.max(histo[i], counts_max);
         psp2d.ordMax = new RefFlintVar(counts_max);
         // The counts are packed into an ncolor-by-1 image of 4-byte, 32-bit elements backed by
         // mem, which is how Plot2D2Data carries the series.
         psp2d.mem = new JpixelMem(4,ncolor*1);
         psp2d.image = new Jpximage();
         psp2d.image.pximage_memory3(psp2d.mem.getAdrs(),psp2d.mem.getSize(),new Jpxy(ncolor,1),0,4,
            32,1,0,0,0.0F,0.0F,0);
         psp2d.image.ioset(0,516,1);
         psp2d.image.iorite_int(0,histo,ncolor,0,0);
         // With a Z-to-I map from the worker, the abscissa takes the map's units and bin indices
         // are labelled through Mapping.
         ImageMapZI mapZI = imagevorker.getMapZI();
         psp2d.ordAxisName = "Frequency";
         psp2d.absAxisName = "Pixel Value";
         if(ipxoi1 != null && mapZI != null){
            psp2d.absAxisName = mapZI.getUnits();
            psp2d.absAxisLabelMap = new Mapping(mapZI);
            psp2d.absAxisMapZI = mapZI;
         }
         if(ipxoi2 != null){
            final int[] indx = {0,ncolor};
            final double[] dubl = {0,ncolor};
            final ImageMapZIPxip mappxip = new ImageMapZIPxip("",108,indx,dubl,2);
            psp2d.absAxisName = "Pixel Value";
            psp2d.absAxisMapZI = mappxip;
            psp2d.absAxisLabelMap = new Mapping(mappxip);
         }

         psp2d.datacolors = new Color[]{Color.white,};

      }	//_if single source
      else{ 
         // The bin count and the index of value zero depend on diffmode; offset stays 0 except for
         // the signed modes.
         int offset = 0;
         int ncolor = 0;
         int diffop = 0;
         switch(parms.diffmode){
            // Abs(A-B) ranges from 0 to 2^bits-1, so it needs the same bin count as a single
            // image.
            case 24:
               ncolor = 1 << pxinq.d.i_bitsused;
               diffop = 24;
               break;
            // For 8 used bits one is 256 and ncolor is 255*255+1 = 65026.
            case 86:{
               int one = 1 << pxinq.d.i_bitsused;
               ncolor = (one-1)*(one-1)+1;
               diffop = 86;
               break;
            }
            // Signed differences run from -(2^bits-1) to 2^bits-1: 8 bits give 511 bins with
            // offset 255, so bin 0 holds -255 and bin 255 holds 0.
            case 100:
            case 356:
               ncolor = (1 << pxinq.d.i_bitsused)*2-1;
               offset = ncolor/2;
               diffop = parms.diffmode;
               break;
            // Any other diffmode leaves ncolor at 0, so the histogram array is empty.
            default:
               break;
         }	//switch _mode
         int[] histo = new int[ncolor];

         if(pxinqArray[0] != null){
            if( (pxinqArray[0].wind.xdim() * pxinqArray[0].wind.ydim()) == 0
            || (pxinq2Array[0].wind.xdim() * pxinq2Array[0].wind.ydim()) == 0)
               ErrLog.postError(this,mesgAOISmall);
            // Multi-threaded counting hands each thread its own A and B images; diffop tells the
            // library which difference to count.
            if (nthread > 1)
               Jpxipl.pxip8t_histabpair(nthread,abort2,pxinqArray,pxinq2Array,histo,histo.length,diffop);
            else
               Jpxipl.pxip8_histabpair(abort2,pxinqArray[0],pxinq2Array[0],histo,histo.length,diffop);
         }
         else if(inqr != null)
            Jpxipl.pxirp8_histabpair(abort2,inqr,inqr2,histo,histo.length,diffop);

         int counts_max = 0;
         for (int i = 0; i < histo.length; i++)
            counts_max = Math.max(histo[i], counts_max);
         psp2d.ordMax = new RefFlintVar(counts_max);

         psp2d.mem = new JpixelMem(4,histo.length*1);
         psp2d.image = new Jpximage();
         psp2d.image.pximage_memory3(psp2d.mem.getAdrs(),psp2d.mem.getSize(),new Jpxy(histo.length,1),0,4,
               32,1,0,0,0.0F,0.0F,0);
         psp2d.image.ioset(0,516,1);
         psp2d.image.iorite_int(0,histo,histo.length,0,0);
         psp2d.ordAxisName = "Frequency";
         psp2d.absAxisName = "Pixel Value";
         // The two-point table pairs index 0 with -offset and index length with length-offset; for
         // 8-bit signed modes that is -255 and 256, so bin 255 is labelled 0.
         if(ipxoi2 != null) {
            final int[] indx = {0,histo.length};
            final double[] dubl = {0-offset,histo.length-offset};
            final ImageMapZIPxip mappxip = new ImageMapZIPxip("",108,indx,dubl,2);
            psp2d.absAxisName = "Pixel Value";
            psp2d.absAxisMapZI = mappxip;
            psp2d.absAxisLabelMap = new Mapping(mappxip);
         }
         psp2d.datacolors = new Color[]{Color.white,};

      }	//_DIFFER mode

      // Only a completed pass reaches setData; on error psp2d is destructed instead and the plot
      // is left untouched.
      plot2d2.setData(false,psp2d);
      
      return;

   }	//_try
   catch(JpxerrnoException jxe){
      // Processing errors from the image library are logged instead of propagated, so the worker
      // thread keeps running its rerun loop.
      ErrLog.post(this,jxe);
      if(psp2d != null)
         psp2d.destruct();
   }
   finally{
      // Runs on every exit path, including the early mode returns: ends the abort display and
      // destructs all per-thread images and fallback regions built above.
      if(abort2 != null)
         abort2.endProcessing();
      if(pxinqArray != null)
         Jpximage.destruct(pxinqArray);
      if(pxinq2Array != null)
         Jpximage.destruct(pxinq2Array);
      if(inqr != null)
         inqr.destruct();
      if(inqr2 != null)
         inqr2.destruct();

      // FINISH PROCESSING
      imageobj.endAccess(adrsLock);
      // Manual mode reactivates the buttons; live mode keeps button 65537 disabled and button 2
      // enabled, matching setDisable.
      if(parms.livemode == 0) {
         btn_std.setActive(true, 0);
      }
      else{
         btn_std.setEnabled(65537,false);
         btn_std.setEnabled(2,true);
      }
   } //_finally

}	//_run1


 
 /**************/
private void imageUpdated(ImageObj imageobj, boolean isReset, ImageObjEvent event){
   // Only when mode is 49, live mode and curbufmode are set are the region buffers pointed at the
   // worker's current buffer; for a pair only the region whose image sent the event changes.
   // doLive runs in every case.
   if(mode==49 && parms.livemode != 0 && parms.curbufmode != 0){
      ImageXOI1 xoi1 = ipxoi1;
      if(xoi1 != null){
         if(xoi1 instanceof ImageAOI1)
            ((ImageAOI1)xoi1).buffer = imagevorker.getCurrentBuffer();
         if(xoi1 instanceof ImageROI1)
            ((ImageROI1)xoi1).buffer = imagevorker.getCurrentBuffer();
         box_aoi.setNewAOI(xoi1);
      }
      ImageXOIPair xoi2 = ipxoi2;
      if(xoi2 != null){
         if(imageobj == this.imageobj){
            if(xoi2.aoi1 instanceof ImageAOI1)
               ((ImageAOI1)xoi2.aoi1).buffer = imagevorker.getCurrentBuffer();
            if(xoi2.aoi1 instanceof ImageROI1)
               ((ImageROI1)xoi2.aoi1).buffer = imagevorker.getCurrentBuffer();
         }
         if(imageobj == this.liveimageobj){
            if(xoi2.aoi2 instanceof ImageAOI1)
               ((ImageAOI1)xoi2.aoi2).buffer = imagevorker.getCurrentBuffer();
            if(xoi2.aoi2 instanceof ImageROI1)
               ((ImageROI1)xoi2.aoi2).buffer = imagevorker.getCurrentBuffer();
         }
         box_aoi.setNewAOI(xoi2);
      }
   }

   doLive(isReset);
}


   //*****
   //impl ImageVatcher
   public void eventFromImageObj(ImageObj imageobj, ImageObjEvent event
         ,int success){
      // Flags 0x100, 0x800 or 0x40 close the frame; flags 1, 2 or 4 count as a content change,
      // with success 1 passed on as isReset.
      if( (event.flags & (0x100|0x800)) != 0){
         dispose();
         return;
      }
      if( (event.flags & 0x40) != 0){
         dispose();
         return;
      }
      if( (event.flags & (2|1|4) ) != 0){
         imageUpdated(imageobj, success==1?true:false, event);
      }
   }


   //*****
//impl ImageVatcher
   public void eventFromImageViewer(ImageObj imageobj, ImageVorker iv, ImageObjEvent event
         ,int magnification){
      // The switch compares the whole flags value, so only a flags value of exactly 8 triggers a
      // live recompute.
      switch(event.flags){
      case 8:
         doLive(false);
         break;
      }
   }


   
   //===============
   class Mapping implements Jpxip8plotlabelvalue{
      ImageMapZI mapZI;
      /**
       * Every Mapping built in run1 uses the one-argument constructor, so indexoffset is 0 there;
       * the pair offset is carried by the map table instead.
       */
      int indexoffset;
      public Mapping(ImageMapZI mapZI){
         this(mapZI,0);
      }
      public Mapping(ImageMapZI mapZI, int indexoffset){
         this.mapZI = mapZI;
         this.indexoffset = indexoffset;
      }
      /**
       * Subtracts indexoffset from the bin index and, when a map is present, passes the result
       * through mapZtoI; without a map the shifted index itself is the label.
       */
      public RefFlintVar indexToCoord(int index){
         if(mapZI==null) return new RefFlintVar(index-indexoffset);
         else return new RefFlintVar(mapZI.mapZtoI(index-indexoffset));
      }
   }


//==== MENUBAR STUFF ===========================================
    void makePopup(Point pntlctn){
      // No popup is shown while a menu bar is displayed, since the menu bar already offers the
      // same items.
      if(this.getMenuBar() != null)
         return;	//just let the one we have do all the work
      MuiPopupMenu popup = makePopupMenu(this);
      if(popup != null){
         popup.addToAndShow(this,pntlctn.x,pntlctn.y);
      }
    } 

   protected MuiPopupMenu makePopupMenu(Component evoker){
      // The checkbox is set from parms before being added so it shows the current state; the file,
      // controls and stats menus are added only if they exist.
      MuiPopupMenu popupmenu = new MuiPopupMenu(this,this,"Menu Bar");
      MoiFrases mfr = new MoiFrases(getClass());

      if(cmi_menubar != null){
         cmi_menubar.setState(parms.dispMenubar!=0);
         popupmenu.add(cmi_menubar);
      }

      popupmenu.addSeparator();
     if(m2i_file != null) popupmenu.add(m2i_file);
      if(m2i_controls != null) popupmenu.add(m2i_controls);
      if(m2i_stats != null) popupmenu.add(m2i_stats);

      return popupmenu;
   }	//_makePopupMenu


    
 //============================================================
 //impl MouseListener
   public void mouseClicked(MouseEvent evt){
      // A right-button click on the canvas opens the popup, the way back to the menu bar once it
      // is hidden.
      if( (evt.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
         makePopup(evt.getPoint());
   }
   public void mousePressed(MouseEvent evt){
   }
   public void mouseReleased(MouseEvent evt){
   }
   public void mouseEntered(MouseEvent evt){
   }
   public void mouseExited(MouseEvent evt){
   }


//============================================================
   //impl KeyListener
   public void keyPressed(KeyEvent evt){
      int kc = evt.getKeyCode();
      switch(kc){
         // Enter opens the popup at the canvas origin and is not forwarded; every other key goes
         // to plot2d2.
         case KeyEvent.VK_ENTER:
            makePopup(new Point(0,0));
            return;
      }
      plot2d2.keyPressed(evt);
   }
   public void keyTyped(KeyEvent evt){
   }
   public void keyReleased(KeyEvent evt){
   }


}	//_class ImageHistogramFrame
