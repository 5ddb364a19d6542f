/*
 * Copies the current image, or the part picked by an area of interest (AOI), into a new in-memory
 * image object that is then made public. The constructor builds the controls from a parms object
 * and from either a single AOI or an AOI sequence. muiAction routes the button and picker events,
 * and buttons 1 and 8 start a worker thread that executes run(). The fields processThread,
 * dlg_aoi, singleAoi and ipaois are shared between the event thread and that worker, and most
 * accesses are guarded by synchronized(this). dispose() stores the parms as the keeper and on the
 * vorker, so the next dialog starts with the same choice.
 */
import java.awt.GridBagLayout;
import java.awt.event.WindowEvent;
import java.awt.GridBagConstraints;

class ImageNewCopyDialog extends MuiDialog implements MuiInputee, Runnable,
  ImageVatcher {
  ImageVorker imagevorker;
  ImageObj imageobj;
  MuiDoxInput opInput;
  MuiStdBtn btn_std;
  /**
   * Only one of singleAoi and ipaois is set by the constructor, and run() and the picker handling
   * branch on whichever is non-null.
   */
  ImageAOI1 singleAoi;
  ImageAOISeq ipaois;
  ImageAOIPickDialog dlg_aoi;
  AOIDescriptionBox box_aoi;
  ImageNewCopyParms parms;
  MuiTextInput txt_name;
  MuiTextInput txt_desc;
  /**
   * Non-null while a copy is running; both start buttons refuse to start a second thread until
   * run() clears it in its finally block.
   */
  Thread processThread;
  /**
   * Set only by button 8, so the finally block of run() closes the dialog once the copy ends.
   */
  boolean disposeAfterRun = false;
  Jpxabort abort = null;
  boolean test = true;

  public ImageNewCopyDialog(MuiFrame theParentFrame, ImageObj theobj, ImageVorker vorker,
    ImageNewCopyParms parms, int choice,
    String s)
  {
    super(theParentFrame, theobj.getName() + eTcs() + s, false, 0x64);
    MoiFrases nlsobj = new MoiFrases(getClass());
    setNameTitleTcs(theobj.getName(), nlsobj, s);
    imagevorker = vorker;
    imageobj = theobj;
    // A caller's parms object is used directly; otherwise a clone of the keeper is used, so edits
    // reach the keeper only when dispose() stores them.
    if (parms != null)
    {
      this.parms = parms;
    }
    else
    {
      this.parms = ImageNewCopyParms.getKeeperCopy();
    }
    // A choice of 0x73 selects AOI-sequence mode; any other value selects single-AOI mode.
    if (choice == 0x73)
    {
      ipaois = vorker.getDefaultAOISeq();
      box_aoi = new AOIDescriptionBox(ipaois,"");
    }
    else
    {
      singleAoi = vorker.getDefaultAOI();
      box_aoi = new AOIDescriptionBox(singleAoi,"");
    }
    abort = XxapIpr.aJpxabort(this);
    // The selection is bound to parms.op: the first item yields 105, which equals 0x69, the value
    // run() treats as the AOI copy; 118 and any other value take the displayed-image path.
    opInput = new MuiDoxInput(this,new RefIntVar(this.parms.op),-1,true,0);
    opInput.addItem(nlsobj, "Copy as per AOI & Color Space", 105, true);
    opInput.addItem(nlsobj, "Copy as Shown, RGB+Palette+Graphics", 118, true);
    txt_name = new MuiTextInput(this,nlsobj,"Image Name",null,new
      RefStringVar(ImageObj.
      defImageName()),new
      MoiStrTextHex(1,97),MuiStyle.strWidth,true,8);
    txt_desc = new MuiTextInput(this,nlsobj,"Description",null,new
      RefStringVar(""),new MoiStrTextHex(1,
      97),MuiStyle.strWidth,true,8);
    btn_std = new MuiStdBtn(this,15);
    MuiBoxN parmsPanel = new MuiBoxN(nlsobj,"Parameters",new
      GridBagLayout());
    AwtX.gridBagAdd(parmsPanel,0,-1,1,1,GridBagConstraints.EAST,txt_name);
    AwtX.gridBagAdd(parmsPanel,0,-1,1,1,GridBagConstraints.EAST,txt_desc);
    add("West",new MuiBox1(nlsobj,"Operations",opInput));
    add("Center",new MuiBorderPanel(null,null,parmsPanel,null,box_aoi));
    add("South",new MuiFlowPanel(btn_std,abort == null ?
        null : abort.getComponent()));
    // Registering as a watcher lets eventFromImageObj close the dialog; dispose() unregisters it.
    imageobj.addVatcher(this);
    setDisable();
    pack();
    setDefaultLocation();
    setVisible(true);
  }

  @Override
  public void dispose() {
    if (imageobj != null)
    {
      imageobj.removeVatcher(this);
    }
    // Saves the current parms for the vorker and as the keeper before the window is released.
    imagevorker.setImageContextParms(parms);
    ImageNewCopyParms.setKeeper(parms);
    if (abort != null)
    {
      abort.abortAndDestruct();
    }
    super.dispose();
  }

  private void setDisable() {
  }

  private void getMuiInput() {
    // Copies the radio selection into parms.op, which run() reads to pick the copy path.
    parms.op = opInput.getTheVar().get();
  }

  @Override
  public void muiAction(Object muiinput,Object arg0,Object whatMode) {
    synchronized (this) {
      if (muiinput instanceof MuiInput)
      {
        getMuiInput();
        setDisable();
      }
      // A window event from the picker means it closed, so dlg_aoi is cleared and button 4 builds
      // a fresh picker.
      if ((muiinput instanceof ImageAOIPickDialog) && (arg0 instanceof
          WindowEvent))
      {
        dlg_aoi = null;
        return;
      }
      // A single AOI from the picker is accepted only in single-AOI mode, and a sequence only in
      // sequence mode.
      if ((muiinput instanceof ImageAOIPickDialog) && ((arg0 instanceof
          ImageAOI1)) && singleAoi != null) {
        singleAoi = (ImageAOI1)arg0;
        box_aoi.setNewAOI(singleAoi);
        return;
      }
      if ((muiinput instanceof ImageAOIPickDialog) && ((arg0 instanceof
          ImageAOISeq)) && ipaois != null) {
        ipaois = (ImageAOISeq)arg0;
        box_aoi.setNewAOI(ipaois);
        return;
      }
    }
    // Button codes are handled outside the synchronized block above, and each case takes the lock
    // itself where it touches shared fields.
    if ((muiinput.equals(btn_std)) && ((arg0 instanceof Integer))) {
      switch (((Integer)arg0).intValue())
      {
        case 1 :
          synchronized (this)
          {
            if (processThread != null)
            {
              break;
            }
            processThread = new Thread(MuiSystem.theProcessThreadGroup(),this);
            processThread.start();
            break;
          }
        case 2 :
          // While a copy is running and abort support exists, button 2 requests an abort;
          // otherwise it closes the dialog.
          if ((processThread != null) && (abort != null))
          {
            abort.setAbort();
            break;
          }
          dispose();
          break;
        case 4 :
          synchronized (this)
          {
            // The picker is created on the first press and shown again on later presses.
            if (dlg_aoi == null)
            {
              if (singleAoi != null)
              {
                dlg_aoi = new ImageAOIPickDialog(this,this,imagevorker,
                  singleAoi,150995072);
              }
              if (ipaois != null)
              {
                dlg_aoi = new ImageAOIPickDialog(this,this,imagevorker,
                  ipaois,150995072);
              }
              break;
            }
            dlg_aoi.setVisible(true);
          }
          return;
        case 8 :
          synchronized (this)
          {
            if (processThread != null)
            {
              break;
            }
            // The flag is set before the thread starts, so run() sees it in its finally block.
            disposeAfterRun = true;
            processThread = new Thread(MuiSystem.theProcessThreadGroup(),this);
            processThread.start();
            break;
          }
      }
    }
  }

  @Override
  public void run() {
    Jpximage3 imageSource3 = null;
    Jpximage3 imageDestination3 = null;
    Jpximage imageSource = null;
    Jpximage tempImage = null;
    Jpximage imageDestination = null;
    Object imagelock = null;
    ImageObj tempImageObj = null;
    ImageObj tempOldImageObj = null;
    try
    {
      // Returning here still runs the finally block, so the buttons are re-enabled and
      // processThread is cleared.
      if ((XxapIpr.isDemoMode(true)) || (XxapIpr.isLiteMode(true))||
        (XxapIpr.isLtdMode(true)))
      {
        return;
      }
      // Disables the buttons during the copy and enables button 2 only if an abort can be
      // requested.
      btn_std.setEnabled(-3,false);
      btn_std.setEnabled(2,abort != null);
      if (abort != null)
      {
        abort.startProcessing(getTitle());
      }
      if (singleAoi != null)
      {
        // This path builds the AOI as an image and copies its pixels at the source's bit depth,
        // pixel hint and component count.
        if (parms.op == 0x69)
        {
          imageSource = singleAoi.build();
          imagelock = imageobj.startAccess();
          Jpxyz newdim = new Jpxyz(imageSource.wind.xdim(),imageSource.
            wind.ydim(),1);
          int pixelhint = imageSource.d.pixelhint;
          // With one component, a hint whose low nibble exceeds 1 is reduced to 1; for example,
          // 0x23 & 0xF is 3, so the hint becomes 1.
          if ((imageSource.d.pixies == 1) && ((pixelhint
                & 0xF) >
                1))
          {
            pixelhint = 1;
          }
          tempImageObj = new MemImageObj(((RefString)txt_name.getTheVar()).
            get(),((RefString)txt_desc.getTheVar()).get(),
            0,newdim,imageSource.d.i_bitsused,pixelhint,
            imageSource.d.pixies,imagevorker.getDefaultAspectRatio());
          imageDestination = tempImageObj.getRawPximage(0,0);
          Jpxipl.pxip8_copy(null, imageSource, imageDestination);
          tempImageObj.makeVorker(XXAP.theMainFrameApparent,
            (ImageViewer1Parms)imagevorker.getParms(),
            "");
          tempImageObj.setAsPublic();
          // Nulling the reference keeps the finally block from destructing the object that was
          // just published.
          tempImageObj = null;
        }
        else
        {
          // This path renders the displayed image into a full-size temporary with hint 67 and 3
          // components, then crops it to the AOI window.
          Jpxywindow r = imageobj.getImdim();
          Jpximagedata itemData = imageobj.getImageData();
          tempOldImageObj = new MemImageObj("","",0,new Jpxyz(r.
            sex,r.sey,1),itemData.i_bitsused,
            67,
            3,imagevorker.getDefaultAspectRatio());
          tempImage = tempOldImageObj.getRawPximage(0,0);
          Jpxywindow regionOfInterest = (Jpxywindow)singleAoi.wind.clone();
          tempImageObj = new MemImageObj(((RefString)txt_name.getTheVar()).get(),((RefString)
            txt_desc.getTheVar()).get(),
            0,new Jpxyz(regionOfInterest.xdim(),regionOfInterest.
            ydim(),1),itemData.i_bitsused,67,
            3,imagevorker.getDefaultAspectRatio());
          imageDestination = tempImageObj.getRawPximage(0,0);
          imagevorker.copyDisplayedImage(tempImage,singleAoi.buffer,true,true,null);
          // Restricting the temporary image to the AOI window makes the copy take only that
          // region.
          tempImage.xwind(regionOfInterest,0x73);
          Jpxipl.pxip8_copy(null, tempImage, imageDestination);
          tempImageObj.makeVorker(XXAP.theMainFrameApparent,(ImageViewer1Parms)imagevorker.
            getParms(),
            "NoDefaultLut");
          tempImageObj.setAsPublic();
          tempImageObj = null;
        }
      }
      if (ipaois != null)
      {
        if (parms.op == 0x69)
        {
          imageSource3 = ipaois.build3();
          imagelock = imageobj.startAccess();
          Jpxyz d = new Jpxyz(imageSource3.wind.xdim(),imageSource3.
            wind.ydim(),imageSource3.wind.
            zdim());
          int pixelhint = imageSource3.d.pixelhint;
          if ((imageSource3.d.pixies == 1) && ((pixelhint
                & 0xF) >
                1))
          {
            pixelhint = 1;
          }
          tempImageObj = new MemImageObj(((RefString)txt_name.getTheVar()).
            get(),((RefString)txt_desc.getTheVar()).get(),
            0,d,imageSource3.d.i_bitsused,pixelhint,
            imageSource3.d.pixies,imagevorker.getDefaultAspectRatio());
          imageDestination3 = tempImageObj.getRawPximage3(0);
          imageSource = new Jpximage();
          imageDestination = new Jpximage();
          // The loop copies one z plane per pass and polls the abort each time; a nonzero result
          // stops it early.
          for (int z = 0; (z < d.z) && ((abort == null) || (abort.abortfunc(z,d.x) == 0));
               z++)
          {
            // Views on plane z of the source and the destination, so the 2-D copy routine can be
            // reused.
            imageSource.pximage_def2from3(imageSource3,0,2,z,0);
            imageDestination.
              pximage_def2from3(imageDestination3,0,2,z,0);
            Jpxipl.pxip8_copy(null, imageSource, imageDestination);
          }
          tempImageObj.makeVorker(XXAP.theMainFrameApparent,(ImageViewer1Parms)imagevorker.
            getParms(),
            "");
          tempImageObj.setAsPublic();
          tempImageObj = null;
        }
        else
        {
          Jpxyzwindow r = imageobj.getImdim3();
          Jpximagedata itemData = imageobj.getImageData();
          tempOldImageObj = new MemImageObj("","",0,new Jpxyz(r.
            sex,r.sey,1),itemData.i_bitsused,
            67,
            3,imagevorker.getDefaultAspectRatio());
          tempImage = tempOldImageObj.getRawPximage(0,0);
          Jpxywindow regionOfInterest = (Jpxywindow)ipaois.wind.clone();
          // The depth counts the frames from buffer to bufend inclusive; for example, buffer 2 and
          // bufend 5 give 4 frames.
          Jpxyz d = new Jpxyz(regionOfInterest.xdim(),regionOfInterest.
            ydim(),ipaois.bufend - ipaois.buffer + 1);
          tempImageObj = new MemImageObj(((RefString)txt_name.getTheVar()).get(),((RefString)
            txt_desc.getTheVar()).get(),
            0,d,itemData.i_bitsused,67,3,
            imagevorker.getDefaultAspectRatio());
          imageDestination = new Jpximage();
          imageDestination3 = tempImageObj.getRawPximage3(0);
          for (int z = 0; (z < d.z) && ((abort == null) || (abort.abortfunc(z,d.z) == 0));
               z++)
          {
            imageDestination.pximage_def2from3(imageDestination3,0,2,z,0);
            // The window is reset to the full image before frame buffer+z is rendered, and then
            // the AOI window is applied again for the crop.
            tempImage.xwind(null,0x73);
            imagevorker.copyDisplayedImage(tempImage,ipaois.buffer + z,
              true,true,null);
            tempImage.xwind(regionOfInterest,0x73);
            Jpxipl.pxip8_copy(null, tempImage, imageDestination);
          }
          tempImageObj.makeVorker(XXAP.theMainFrameApparent,(ImageViewer1Parms)imagevorker.
            getParms(),
            "NoDefaultLut");
          tempImageObj.setAsPublic();
          tempImageObj = null;
        }
      }
      // After a successful copy, the name field gets a fresh default so the next copy does not
      // reuse the name.
      txt_name.setVar(new RefStringVar(ImageObj.defImageName()));
    }
    catch (JpxerrnoException ex)
    {
      // Errors are logged, and the finally block still releases the temporaries and re-enables the
      // controls.
      ErrLog.post(this,ex);
      return;
    }
    finally {
      // Every temporary that is still referenced is destructed here; published objects were nulled
      // earlier and survive.
      if (imageSource != null)
      {
        imageSource.destruct();
      }
      if (imageDestination != null)
      {
        imageDestination.destruct();
      }
      if (imageSource3 != null)
      {
        imageSource3.destruct();
      }
      if (imageDestination3 != null)
      {
        imageDestination3.destruct();
      }
      if (tempImage != null)
      {
        tempImage.destruct();
      }
      if (tempImageObj != null)
      {
        tempImageObj.destruct();
      }
      if (tempOldImageObj != null)
      {
        tempOldImageObj.destruct();
      }
      if (abort != null)
      {
        abort.endProcessing();
      }
      imageobj.endAccess(imagelock);
      btn_std.setActive(true,0);
      setDisable();
      // Clearing the thread reference lets the start buttons launch another copy.
      processThread = null;
      if (disposeAfterRun)
      {
        dispose();
      }
    }
  }

  @Override
  public void eventFromImageObj(ImageObj obj,ImageObjEvent ie,int flags) {
    // An event carrying any of these flags closes the dialog.
    if ((ie.flags & (0x100|0x800|0x40)) != 0)
    {
      dispose();
      return;
    }
  }

  @Override
  public void eventFromImageViewer(ImageObj obj,ImageVorker vorker,
    ImageObjEvent ie,int flags) {
  }
}
