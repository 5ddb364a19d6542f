/*
 * ImageObj is a base image source that hands out unique ids and keeps two listener lists. One
 * holds ImageVorker entries and the other ImageVatcher entries, and every change event goes to
 * both lists. Most image and dimension getters here throw IllegalArgumentException or return empty
 * defaults. The static helpers do the real conversion work: they fetch a raw image from an
 * ImageObj, convert it to the requested pixel hint (trying a direct route first and then one
 * through hint 67), optionally apply a lookup-table filter, and slice out channels. Each helper
 * destroys the intermediates it created when a JpxerrnoException is thrown.
 */
import java.util.Date;
import java.util.Vector;

/**
 * Methods that only throw IllegalArgumentException give no image data of their own, so a caller
 * gets that exception unless an override supplies it.
 */
class ImageObj
implements MuiErrorContext, ImageFileCaptureParameters
{
protected static String eViewN="View #";
/**
 * Built once when the class loads, by passing eViewN through MoiFrases.
 */
protected static String xViewN=
  new MoiFrases("ImageObj").title(eViewN);


/**
 * Takes the id and advances the shared counter inside one lock on idobj, so two threads
 * constructing at once never get the same id; the first object gets 1, the next 2.
 */
public
  ImageObj(String shortname, String description)
  {
    this.shortname=shortname;
    this.description=description;
    synchronized(idobj) {
      this.id=idobj.get();
      idobj.set(id+1);
    }
  }

/**
 * Shared id counter for every ImageObj; it starts at 1 and is only read or changed while idobj is
 * locked.
 */
private static RefLongVar idobj=new RefLongVar(1);
private        long       id;
public         long      getId()      {return id;}


/**
 * Holds the ImageVorker listeners added through addViewer; the same vorker may appear more than
 * once.
 */
protected
  Vector vorkerlist =new Vector();
/**
 * Holds the ImageVatcher listeners added through addVatcher, despite the field name.
 */
protected
  Vector viewerlist =new Vector();
protected
  Date createdate=new Date(System.currentTimeMillis());
protected
  String shortname="";
protected
  String description="";
/**
 * Set once by destruct; after that, the public notify methods drop every event.
 */
protected
  boolean destroying=false;




// notifies the listeners once, then drops this from the public list
public void
  destruct()
{
  // The check and set share one lock, so only the first caller goes on and any later call returns
  // at once.
  synchronized(this) {
    if(destroying) return;
    destroying=true;
  }
  // Calls the private sender directly because the public one would return early now that
  // destroying is true; it uses event 256 in mode 1.
  _notifyImageObjUpdate(new ImageObjEvent(256,0,0),1);
  ImageObjList.remove(this);
}


public void
  setAsPublic()
{
  // ImageObjList.remove in destruct undoes this.
  ImageObjList.add(this);
}


public String
  getName() {return shortname;}
public String
  getDescription() {return description;}


public String
  getPathname(int flags)
  throws IllegalArgumentException
  {
    // Always returns an empty string here, whatever the flags.
    return "";
  }


public ImageVorker
  makeVorker(MuiFrame frame,MuiParms parms,String menupath)
  {
    // findAVorker reaches this when asked to create a vorker while none is listed.
    throw new IllegalArgumentException();
  }


public Jpximage
  getRawPximage(int flags,int options)
  {
    throw new IllegalArgumentException();
  }

public Jpximage3
  getRawPximage3(int flags)
  throws JpxerrnoException
  {
    throw new IllegalArgumentException();
  }


/**
 * Asks for the raw image in the given hint with options 0 and reports whether the returned
 * pixelhint matches. The image is destroyed in finally whether the answer is true or false. Any
 * exception from getRawPximage propagates, and in that case pximage stays null, so nothing is
 * destroyed.
 */
public boolean hasRawPximageWithHint(int hint) {
  Jpximage
    pximage=null;
  try {
    pximage=getRawPximage(hint,0);
    if(pximage.d.pixelhint==hint) return true;
    return false;
  }
  finally {if(pximage!=null)pximage.destruct();}
}


public Jpximage
  getFilteredPximage(int hint,int onedchannel,int options)
  throws JpxerrnoException
  {
    // The static overloads below that take an ImageObj parameter do the real filtering work.
    throw new IllegalArgumentException();
  }

public Jpximage3
  getFilteredPximage3(int hint,int onedchannel)
  throws JpxerrnoException
  {
    throw new IllegalArgumentException();
  }

public Jpximage
  getFilteredPximage3Stack(int hint,int onedchannel,
      Jpxywindow jpxywindow,int zoffs,int zrange,int optmode)
  throws JpxerrnoException
  {
    throw new IllegalArgumentException();
  }



public Jpximage
  getFilteredPximage(Jpximage filter,int hint,int onedchannel,int options)
  throws JpxerrnoException
  {
    throw new IllegalArgumentException();
  }

public Jpximage3
  getFilteredPximage3(Jpximage filter,int hint,int onedchannel)
  throws JpxerrnoException
  {
    throw new IllegalArgumentException();
  }

public Jpximage
  getFilteredPximage3Stack(Jpximage filter,int hint,int onedchannel,
      Jpxywindow jpxywindow,int zoffs,int zrange,int optmode)
  throws JpxerrnoException
  {
    throw new IllegalArgumentException();
  }




// mode used by notifyImageObjUpdate(ImageObjEvent)
private int notifyDefaultEventMode=2;
public      void notifyImageObjUpdate(ImageObjEvent mdd) {
              notifyImageObjUpdate(mdd,notifyDefaultEventMode);}
/**
 * Both public entry points stop here once destruct has begun.
 */
public      void notifyImageObjUpdate(ImageObjEvent mdd, int mode) {
              if(destroying) return;
              _notifyImageObjUpdate(mdd, mode);}

public      void setNotifyDefaultMode(int mode) {notifyDefaultEventMode=mode;}
public      int getNotifyDefaultMode() {return notifyDefaultEventMode;}

/** use notifyImageObjUpdate(ImageObjEvent) instead*/
private void _notifyImageObjUpdate(ImageObjEvent event,int mode)
{
  // Iterates over shallow copies, so a listener that adds or removes itself during its callback
  // does not disturb the loop. All vorkers get the event before any vatcher. Each call has its own
  // catch, so an exception from one listener is printed and the remaining listeners are still
  // notified.
  Vector vorkerlist=(Vector)this.vorkerlist.clone();
  Vector viewerlist=(Vector)this.viewerlist.clone();
  for(int k=0;k<vorkerlist.size();k++)
  try {
    ((ImageVorker)
      vorkerlist.elementAt(k)).
        eventFromImageObj(this,event,mode);
  }
  catch (Exception xcp) {xcp.printStackTrace();}
  for(int k=0;k<viewerlist.size();k++)
  try {
    ((ImageVatcher)
      viewerlist.elementAt(k)).
        eventFromImageObj(this,event,mode);
  }
  catch (Exception xcp) {xcp.printStackTrace();}
}



public      void notifyImageViewerUpdate(
              ImageVorker vorker,ImageObjEvent mdd, int mode) {
              // Gated by destroying in the same way as notifyImageObjUpdate.
              if(destroying) return;
              _notifyImageViewerUpdate(vorker,mdd, mode);}

/** use notifyImageViewerUpdate(ImageVorker,ImageObjEvent,int) instead*/
private void _notifyImageViewerUpdate(
              ImageVorker vorker,ImageObjEvent event,int mode)
{
  // The originating vorker is passed to every listener. If that vorker is also registered, it
  // receives its own event too, because nothing here skips it.
  Vector vorkerlist=(Vector)this.vorkerlist.clone();
  Vector viewerlist=(Vector)this.viewerlist.clone();
  for(int k=0;k<vorkerlist.size();k++)
  try {
    ((ImageVorker)
      vorkerlist.elementAt(k)).
        eventFromImageViewer(this,vorker,event,mode);
  }
  catch (Exception xcp) {xcp.printStackTrace();}
  for(int k=0;k<viewerlist.size();k++)
  try {
    ((ImageVatcher)
      viewerlist.elementAt(k)).
        eventFromImageViewer(this,vorker,event,mode);
  }
  catch (Exception xcp) {xcp.printStackTrace();}
}


/** listener manip*/
public void addViewer       ( ImageVorker vorker){
  // There is no duplicate check, so a vorker added twice receives every event twice.
  vorkerlist.addElement(vorker);}

public void removeViewer    ( ImageVorker vorker){
  // removeElement removes one match per call, so the loop runs until it returns false and every
  // copy of the vorker is gone.
  while(vorkerlist.removeElement(vorker));}

public boolean isViewer     ( ImageVorker vorker){
  return vorkerlist.contains(vorker);}





public void addVatcher       ( ImageVatcher vatcher){
  // There is no duplicate check here either; removeVatcher clears all copies.
  viewerlist.addElement(vatcher);}

public void removeVatcher    ( ImageVatcher vatcher){
  while(viewerlist.removeElement(vatcher));}

public boolean isVatcher     ( ImageVatcher vatcher){
  return viewerlist.contains(vatcher);}








/**
 * Sets the resolution on each vorker, walking a copy from the last entry to the first. It then
 * sends event 64 in mode 0 through the public gate, so nothing goes out after destruct.
 */
void
  notifyImageResolutionUpdated(Jpxyzwindow rectw,
      Jpximagedata data,int resolution)
{
  Vector vorkerlist=(Vector)this.vorkerlist.clone();

  int k=vorkerlist.size();
  while(--k>=0) {
    ImageVorker vorker=(ImageVorker)vorkerlist.elementAt(k);
    try {vorker.setImageResolution(resolution);}
    catch (Exception xcp) {xcp.printStackTrace();}
  }
  notifyImageObjUpdate(
    new ImageObjEvent(64,0,0,0,0),
    0);
}







/**
 * These base tokens do no locking: each start returns a new Integer(0), and the end methods ignore
 * it. Callers still pair each start with an end, as getPixel does.
 */
public Object
  startAccess()
  {return new Integer(0);}

public Object
  startModify()
  {return new Integer(0);}

public Object
  startModify(boolean appendonly)
  {return new Integer(0);}

public Object
  startAccess(int y)
  {return new Integer(0);}

public Object
  startModify(int y)
  {return new Integer(0);}

public void
  endAccess(Object syncobj)
  {}

public void
  endModify(Object syncobj)
  {}

public void
  endModifyAndNotify(Object syncobj)
{
  // Ignores the token and announces the change as event (6, 0, Integer.MAX_VALUE) in mode 2.
  notifyImageObjUpdate(
    new ImageObjEvent(
      6,0,Integer.MAX_VALUE),
    2);
}





/**
 * The base object reports no lookup table.
 */
public boolean hasLut() {return false;}
public Jpximagedata getLutData() {return null;}
public Jpximage getLut(int flag) {return null;}
public Jpximage3 getLut() {return null;}

public Object
  startLutModify()
  {return new Integer(0);}

public void
  endLutModifyAndNotify(Object syncobj)
{
  // Ignores the token and sends event 4 in mode 2.
  notifyImageObjUpdate(
    new ImageObjEvent(
      4,0,0),
    2);
}

/**
 * Defaults match the case of no lookup table: identity, mono, and 0.
 */
public boolean isLutIdentity(int channel) {return true;}
public boolean isLutMono(int channel) {return true;}
public int isLutLogDLut(int channel) {return 0;}




public void
  showIV()
{
  // Works on a copy, and prints each vorker's failure without stopping the loop.
  Vector vorkerlist=(Vector)this.vorkerlist.clone();

  for(int k=0;k<vorkerlist.size();k++)
  try {
    ImageVorker vorker=(ImageVorker)vorkerlist.elementAt(k);
    vorker.showIV();
  }
  catch (Exception xcp) {xcp.printStackTrace();}
}


/**
 * Duplicate entries count, so this can exceed the number of distinct vorkers.
 */
public int
  getVorkerCount() {return vorkerlist.size();}

/**
 * Counts the ImageVatcher entries in viewerlist.
 */
public int
  getViewerCount() {return viewerlist.size();}

public boolean
  isDigitizer()
  {return false;}


/**
 * Returns the first listed vorker. If there is none, it creates one through makeVorker with null
 * parms and an empty menupath when create is true; otherwise it returns null.
 */
public ImageVorker
  findAVorker(MuiFrame frame, boolean create)
{
  ImageVorker vorker=null;
  try {
    int k=0;
    if(k<vorkerlist.size()) {
      vorker=(ImageVorker)vorkerlist.elementAt(k);
      return vorker;
    }
  }
  catch(ArrayIndexOutOfBoundsException xcp) {}

  if(create) {vorker=makeVorker(frame,null,"");}

  return vorker;
}


/**
 * These dimension and hint getters have no data at this level and throw.
 */
public Jpxywindow
  getImdim()
  {throw new IllegalArgumentException();}

public Jpxyzwindow
  getImdim3()
  {throw new IllegalArgumentException();}

public Jpximagedata
  getImageData()
  {throw new IllegalArgumentException();}

public Jpximagehints
  getImageHints()
  {throw new IllegalArgumentException();}

public double
  getImageAspectRatio()
  {throw new IllegalArgumentException();}
  
protected double
  getImageAspectRatioFromPximage(Jpximagehints hints)
  {
    // Gives 0.0 when pixelwidth is 0 instead of dividing by it. Otherwise the height-to-width
    // quotient passes through MuiPeer.roundToFloatPrecision.
    return (hints.pixelwidth!=0) ?
      MuiPeer.roundToFloatPrecision(hints.pixelheight/hints.pixelwidth):
      0.0;
  }


public boolean
  isReadWrite() {return true;}


public ImageMapBf
  getMapBf() {return null;}

public void
  setMapBf(ImageMapBf mapbf) {}



/**
 * The unAlternate getters below just delegate to the current getters.
 */
public Object setAlternateImage(ImageObj obj)
  {throw new IllegalArgumentException();}

public void cancelAlternateImage(Object token)
  {throw new IllegalArgumentException();}

public Jpxywindow unAlternateImdim()
  {return getImdim();}

public Jpxyzwindow unAlternateImdim3()
  {return getImdim3();}

public Jpximagedata unAlternateImageData()
  {return getImageData();}

public double unAlternateImageAspectRatio()
  {return getImageAspectRatio();}



/**
 * There are no per-plane timestamps here: the getter returns null and the setter ignores its
 * input.
 */
public long[] getTimeStamp(int plane) {return null;}

public void setTimeStamp(int plane,long[] ts) {}




@Override
public
  String getErrorContextTitle() {return getName();}
@Override
public
  String getCaptureParameters(int flags, int caperror)
  {return null;}





/**
 * Reads one pixel at (pixx, pixy) between startAccess(1) and endAccess. It fetches the raw image
 * with hint 0, converts it into nopaltpx, then reads through that copy as ints or doubles
 * depending on isReal. On JpxerrnoException it posts the error with intf as context and returns
 * PixelValue 0. Other exceptions propagate after finally runs.
 */
public static PixelValue getPixel(int pixx, int pixy, int options,ImageObj intf)
{
  Object    syn_ref=null;
  Jpximage  image=null;
  Jpximage  nopaltpx=null;

  try {
    syn_ref=intf.startAccess(1);

    image=intf.getRawPximage(0,options);

    nopaltpx=new Jpximage();
    nopaltpx.pximage_converter(image,null,0,0,0);

    if(!image.d.isReal()) {
      // The array holds at least three entries, so one channel still gives length 3. Mode 516 with
      // the mask from IntX.mask(pixies) reads every channel of the pixel at once.
      int[] pixel=new int[Math.max(3,image.d.pixies)];
      nopaltpx.ioset
        (0,516,IntX.mask(image.d.pixies));
      nopaltpx.ioread_int(0,pixel,1,pixx,pixy);
      return new PixelValue(
        image.d.i_bitsused,image.d.pixelhint,pixel);
    }
    else {
      double[] pixel=new double[Math.max(3,image.d.pixies)];
      nopaltpx.ioset
        (0,32,IntX.mask(image.d.pixies));
      nopaltpx.ioread_double(0,pixel,1,pixx,pixy);
      return new PixelValue(
        image.d.pixelhint,pixel);
    }
  }
  catch (JpxerrnoException xcp) {ErrLog.post(intf,xcp);}
  finally {
    // Runs on every path, including after a return, so the token is always ended and both images
    // are released.
    intf.endAccess(syn_ref);
    if(nopaltpx!=null) nopaltpx.destruct();
    if(image!=null) image.destruct();
  }
  return new PixelValue((double)0);
}




/**
 * Returns a new image in the requested hint, limited to the channels in onedchannel. The caller
 * owns the result. A spare is set to null right after it becomes pximage, so the catch destroys
 * each live image only once.
 */
protected static Jpximage
  getFilteredPximage(int hint,int onedchannel,int options,ImageObj obj)
  throws JpxerrnoException
{
  Jpximage pximage=null;
  Jpximage spare=null;

  try {
    // Hint 52 is served by a Beyer4 pass over a 4129-family image.
    if(hint==52) {
      // the four phases of hint 4129 lie 4096 apart
      pximage=obj.getRawPximage(4129,options);
      if(pximage.d.pixelhint==4129||pximage.d.pixelhint==8225||
         pximage.d.pixelhint==12321||pximage.d.pixelhint==16417) {
        // For example, pixelhint 12321 gives (12321-4129)/4096 = 2.
        int phase=(pximage.d.pixelhint-4129)/4096;
        spare=new Jpximage();
        spare.pximage_Beyer4(pximage,0,phase);
        pximage=spare;
        spare=null;
      }
    }
    else pximage=obj.getRawPximage(hint,options);

    // Hint 0 skips conversion. Otherwise it starts again from a raw hint-67 image, first
    // converting it to a supported data type if pximdatasupported says no. A JpxerrnoException
    // from the direct conversion is swallowed here, so the check below chooses the second route.
    if(pximage.d.pixelhint!=hint&&hint!=0) {
      pximage.destruct();
      pximage=obj.getRawPximage(67,options);
      try {
        if(!pximage.pximdatasupported(pximage.d.pixietype|0x200)) {
          spare=new Jpximage();
          spare.pximage_converter(pximage,null,0,0,0);
          pximage=spare;
          spare=null;
        }
        spare=new Jpximage();
        spare.pximage_colorconverter(pximage,hint,0);
        pximage=spare;
        spare=null;
      }
      catch (JpxerrnoException xcp) {
        if(spare!=null) spare.destruct();
        spare=null;
      }
      // no direct conversion, go by way of hint 67
      if(pximage.d.pixelhint!=hint) {
        // Starts again from a fresh raw image so nothing left by the failed attempt carries over.
        // Failures on this route are not caught here and reach the outer catch.
        pximage.destruct();
        pximage=obj.getRawPximage(67,options);
        if(!pximage.pximdatasupported(pximage.d.pixietype|0x200)) {
          spare=new Jpximage();
          spare.pximage_converter(pximage,null,0,0,0);
          pximage=spare;
          spare=null;
        }
        spare=new Jpximage();
        spare.pximage_colorconverter(pximage,67,0);
        pximage=spare;
        spare=new Jpximage();
        spare.pximage_colorconverter(pximage,hint,0);
        pximage=spare;
        spare=null;
      }
    }
    // Slices only when onedchannel differs from the full channel mask of the current image.
    if(onedchannel!=IntX.mask(pximage.d.pixies)) {
      spare=new Jpximage();
      spare.pximage_colorslice(pximage,0,onedchannel,0);
      pximage=spare;
      spare=null;
    }
    return pximage;
  }
  catch (JpxerrnoException xcp) {
    // Destroys whatever the two slots hold at the failure point, then rethrows.
    if(pximage!=null) pximage.destruct();
    if(spare!=null) spare.destruct();
    throw xcp;
  }
}


protected static Jpximage
  getFilteredPximage3Stack(int hint,int onedchannel,ImageObj obj,
      Jpxywindow jpxywindow,int zoffs,int zrange,int optmode)
  throws JpxerrnoException
{
  Jpximage3 pximage3=null;
  Jpximage  stack=null;

  try {
    // Gets the 3-D image in the requested hint and channels, then restricts it to the 2-D window
    // plus a z range.
    pximage3=getFilteredPximage3(hint,onedchannel,obj);
    // The z slots get zoffs and zrange+1; for example, zoffs 5 with zrange 3 passes 5 and 4.
    pximage3.xwind(new Jpxyzwindow(jpxywindow.nwx,jpxywindow.nwy,zoffs,
        jpxywindow.sex,jpxywindow.sey,zrange+1),
      115);
    stack=new Jpximage();
    // optmode 0 or 118 flattens with pximage_def2from3, 97 uses pximage_stack, and any other value
    // throws IllegalArgumentException.
    if(optmode!=0&&optmode!=118) {
      if(optmode!=97) throw new IllegalArgumentException();
      stack.pximage_stack(pximage3);
    }
    else stack.pximage_def2from3(pximage3,0,0,0,128);
    return stack;
  }
  catch (JpxerrnoException xcp) {
    if(pximage3!=null) pximage3.destruct();
    if(stack!=null) stack.destruct();
    throw xcp;
  }
}


/**
 * Mirrors the 2-D helper above with Jpximage3 and the pximage3_ calls. It passes no options to
 * getRawPximage3.
 */
protected static Jpximage3
  getFilteredPximage3(int hint,int onedchannel,ImageObj obj)
  throws JpxerrnoException
{
  Jpximage3 pximage=null;
  Jpximage3 spare=null;

  try {
    if(hint==52) {
      // the four phases of hint 4129 lie 4096 apart
      pximage=obj.getRawPximage3(4129);
      if(pximage.d.pixelhint==4129||pximage.d.pixelhint==8225||
         pximage.d.pixelhint==12321||pximage.d.pixelhint==16417) {
        // For example, pixelhint 8225 gives (8225-4129)/4096 = 1.
        int phase=(pximage.d.pixelhint-4129)/4096;
        spare=new Jpximage3();
        spare.pximage3_Beyer4(pximage,0,phase);
        pximage=spare;
        spare=null;
      }
    }
    else pximage=obj.getRawPximage3(hint);

    // The same two routes as the 2-D helper: a direct conversion whose JpxerrnoException is
    // swallowed, then a refetch that converts through hint 67.
    if(pximage.d.pixelhint!=hint&&hint!=0) {
      pximage.destruct();
      pximage=obj.getRawPximage3(67);
      try {
        if(!pximage.pximdatasupported(pximage.d.pixietype|0x200)) {
          spare=new Jpximage3();
          spare.pximage3_converter(pximage,null,0,0,0);
          pximage=spare;
          spare=null;
        }
        spare=new Jpximage3();
        spare.pximage3_colorconverter(pximage,hint,0);
        pximage=spare;
        spare=null;
      }
      catch (JpxerrnoException xcp) {
        if(spare!=null) spare.destruct();
        spare=null;
      }
      // no direct conversion, go by way of hint 67
      if(pximage.d.pixelhint!=hint) {
        pximage.destruct();
        pximage=obj.getRawPximage3(67);
        if(!pximage.pximdatasupported(pximage.d.pixietype|0x200)) {
          spare=new Jpximage3();
          spare.pximage3_converter(pximage,null,0,0,0);
          pximage=spare;
          spare=null;
        }
        spare=new Jpximage3();
        spare.pximage3_colorconverter(pximage,67,0);
        pximage=spare;
        spare=new Jpximage3();
        spare.pximage3_colorconverter(pximage,hint,0);
        pximage=spare;
        spare=null;
      }
    }
    if(onedchannel!=IntX.mask(pximage.d.pixies)) {
      spare=new Jpximage3();
      spare.pximage3_colorslice(pximage,0,onedchannel,0);
      pximage=spare;
      spare=null;
    }
    return pximage;
  }
  catch (JpxerrnoException xcp) {
    if(pximage!=null) pximage.destruct();
    if(spare!=null) spare.destruct();
    throw xcp;
  }
}


protected static Jpximage
  getFilteredPximage(Jpximage filter,int hint,int onedchannel,int options,ImageObj obj)
  throws JpxerrnoException
{
  // A null filter means the plain conversion above.
  if(filter==null) return getFilteredPximage(hint,onedchannel,options,obj);

  Jpximage  pximage=null;
  Jpximage  spare=null;
  JpixelMem lutmem=null;
  Jpximage  lutimage=null;
  Jpximage  lutwriter=null;
  Jpximage  lutreader=null;

  try {
    // Fetches the source in the filter's own hint, with the channel mask taken from the low four
    // bits of that hint.
    pximage=getFilteredPximage(filter.d.pixelhint,
      IntX.mask(filter.d.pixelhint&0xf),options,obj);
    if(!pximage.pximdatasupported(pximage.d.pixietype|0x200)) {
      spare=new Jpximage();
      spare.pximage_converter(pximage,null,0,0,0);
      pximage=spare;
      spare=null;
    }
    lutwriter=new Jpximage();
    lutreader=new Jpximage();
    // one row per filter channel
    lutmem=new JpixelMem(filter.d.pixietype,filter.imdim.sex*filter.d.pixies);
    lutimage=new JpximageMem(lutmem);
    // Wraps lutmem as a 2-D image sex wide and pixies tall, so row c can be written as an image
    // row.
    lutimage.pximage_memory3(lutmem.getAdrs(),lutmem.getSize(),
      new Jpxy(filter.imdim.sex,filter.d.pixies),0,
      filter.d.pixietype,filter.d.i_bitsused,1,0,0,0.0f,0.0f,0);
    int[] row=new int[filter.imdim.sex];
    lutreader.pximage_converter((Jpximage)filter.clone(),null,0,0,0);
    lutwriter.pximage_converter(lutimage,null,0,0,0);
    // For each channel c, the reader selects only bit 1<<c of the filter and reads row.length
    // values at (0,0); the writer puts them into row c of the table.
    for(int c=0;c<filter.d.pixies;c++) {
      lutreader.ioset(0,516,1<<c);
      lutwriter.ioset(0,516,1);
      lutreader.ioread_int(0,row,row.length,0,0);
      lutwriter.iorite_int(0,row,row.length,0,c);
    }
    lutwriter.filter[0]=null;
    spare=new Jpximage();
    // Row k starts k*sex*pixiesize bytes past the table base; for example, sex 256 and pixiesize 2
    // give offsets 0, 512, 1024 and 1536. The same four addresses are passed twice. The channel
    // count and hint of the filter are passed only when the source has one channel.
    spare.pximage_lut(pximage,0,
      lutmem.getAdrs()+0*filter.imdim.sex*filter.f.pixiesize,
      lutmem.getAdrs()+1*filter.imdim.sex*filter.f.pixiesize,
      lutmem.getAdrs()+2*filter.imdim.sex*filter.f.pixiesize,
      lutmem.getAdrs()+3*filter.imdim.sex*filter.f.pixiesize,
      lutmem.getAdrs()+0*filter.imdim.sex*filter.f.pixiesize,
      lutmem.getAdrs()+1*filter.imdim.sex*filter.f.pixiesize,
      lutmem.getAdrs()+2*filter.imdim.sex*filter.f.pixiesize,
      lutmem.getAdrs()+3*filter.imdim.sex*filter.f.pixiesize,
      pximage.d.pixies==1?filter.d.pixies:0,
      pximage.d.pixies==1?filter.d.pixelhint:0,
      0);
    pximage=spare;
    // keeps the lut memory alive with the result
    pximage.filter[1]=lutimage;
    spare=null;
    // A failed direct conversion falls through to conversion through 67, applied to the filtered
    // image itself with no refetch.
    if(pximage.d.pixelhint!=hint&&hint!=0) {
      try {
        spare=new Jpximage();
        spare.pximage_colorconverter(pximage,hint,0);
        pximage=spare;
        spare=null;
      }
      catch (JpxerrnoException xcp) {
        if(spare!=null) spare.destruct();
        spare=null;
      }
      if(pximage.d.pixelhint!=hint) {
        spare=new Jpximage();
        spare.pximage_colorconverter(pximage,67,0);
        pximage=spare;
        spare=new Jpximage();
        spare.pximage_colorconverter(pximage,hint,0);
        pximage=spare;
        spare=null;
      }
    }
    if(onedchannel!=IntX.mask(pximage.d.pixies)) {
      spare=new Jpximage();
      spare.pximage_colorslice(pximage,0,onedchannel,0);
      pximage=spare;
      spare=null;
    }
    return pximage;
  }
  catch (JpxerrnoException xcp) {
    // On failure the table memory is freed and its image destroyed as well, then the error is
    // rethrown.
    if(pximage!=null) pximage.destruct();
    if(lutmem!=null) lutmem.free();
    if(lutimage!=null) lutimage.destruct();
    throw xcp;
  }
  finally {
    // Runs on every path; after success, spare is null, and only the reader and writer are
    // destroyed.
    if(spare!=null) spare.destruct();
    if(lutwriter!=null) lutwriter.destruct();
    if(lutreader!=null) lutreader.destruct();
  }
}


protected static Jpximage
  getFilteredPximage3Stack(Jpximage filter,int hint,int onedchannel,ImageObj obj,
      Jpxywindow jpxywindow,int zoffs,int zrange,int optmode)
  throws JpxerrnoException
{
  Jpximage3 pximage3=null;
  Jpximage  stack=null;

  try {
    // Same windowing and optmode dispatch as the unfiltered stack helper, but the 3-D image comes
    // from the filtered path.
    pximage3=getFilteredPximage3(filter,hint,onedchannel,obj);
    pximage3.xwind(new Jpxyzwindow(jpxywindow.nwx,jpxywindow.nwy,zoffs,
        jpxywindow.sex,jpxywindow.sey,zrange+1),
      115);
    stack=new Jpximage();
    if(optmode!=0&&optmode!=118) {
      if(optmode!=97) throw new IllegalArgumentException();
      stack.pximage_stack(pximage3);
    }
    else stack.pximage_def2from3(pximage3,0,0,0,128);
    return stack;
  }
  catch (JpxerrnoException xcp) {
    if(pximage3!=null) pximage3.destruct();
    if(stack!=null) stack.destruct();
    throw xcp;
  }
}


/**
 * Same table-building steps as the 2-D filtered helper, but the writer converts a clone of
 * lutimage while the tables stay 2-D Jpximage objects.
 */
protected static Jpximage3
  getFilteredPximage3(Jpximage filter,int hint,int onedchannel,ImageObj obj)
  throws JpxerrnoException
{
  if(filter==null) return getFilteredPximage3(hint,onedchannel,obj);

  Jpximage3 pximage=null;
  Jpximage3 spare=null;
  Jpximage  lutimage=null;
  JpixelMem lutmem=null;
  Jpximage  lutwriter=null;
  Jpximage  lutreader=null;

  try {
    pximage=getFilteredPximage3(filter.d.pixelhint,
      IntX.mask(filter.d.pixelhint&0xf),obj);
    if(!pximage.pximdatasupported(pximage.d.pixietype|0x200)) {
      spare=new Jpximage3();
      spare.pximage3_converter(pximage,null,0,0,0);
      pximage=spare;
      spare=null;
    }
    lutwriter=new Jpximage();
    lutreader=new Jpximage();
    // one row per filter channel
    lutmem=new JpixelMem(filter.d.pixietype,filter.imdim.sex*filter.d.pixies);
    lutimage=new JpximageMem(lutmem);
    lutimage.pximage_memory3(lutmem.getAdrs(),lutmem.getSize(),
      new Jpxy(filter.imdim.sex,filter.d.pixies),0,
      filter.d.pixietype,filter.d.i_bitsused,1,0,0,0.0f,0.0f,0);
    int[] row=new int[filter.imdim.sex];
    lutreader.pximage_converter((Jpximage)filter.clone(),null,0,0,0);
    lutwriter.pximage_converter((Jpximage)lutimage.clone(),null,0,0,0);
    for(int c=0;c<filter.d.pixies;c++) {
      lutreader.ioset(0,516,1<<c);
      lutwriter.ioset(0,516,1);
      lutreader.ioread_int(0,row,row.length,0,0);
      lutwriter.iorite_int(0,row,row.length,0,c);
    }
    lutwriter.filter[0]=null;
    spare=new Jpximage3();
    spare.pximage3_lut(pximage,0,
      lutmem.getAdrs()+0*filter.imdim.sex*filter.f.pixiesize,
      lutmem.getAdrs()+1*filter.imdim.sex*filter.f.pixiesize,
      lutmem.getAdrs()+2*filter.imdim.sex*filter.f.pixiesize,
      lutmem.getAdrs()+3*filter.imdim.sex*filter.f.pixiesize,
      lutmem.getAdrs()+0*filter.imdim.sex*filter.f.pixiesize,
      lutmem.getAdrs()+1*filter.imdim.sex*filter.f.pixiesize,
      lutmem.getAdrs()+2*filter.imdim.sex*filter.f.pixiesize,
      lutmem.getAdrs()+3*filter.imdim.sex*filter.f.pixiesize,
      pximage.d.pixies==1?filter.d.pixies:0,
      pximage.d.pixies==1?filter.d.pixelhint:0,
      0);
    pximage=spare;
    // keeps the lut memory alive with the result
    pximage.filter[1]=lutimage;
    spare=null;
    // Direct conversion first; if that fails, conversion through 67, uncaught, applied to the
    // filtered image.
    if(pximage.d.pixelhint!=hint&&hint!=0) {
      try {
        spare=new Jpximage3();
        spare.pximage3_colorconverter(pximage,hint,0);
        pximage=spare;
        spare=null;
      }
      catch (JpxerrnoException xcp) {
        if(spare!=null) spare.destruct();
        spare=null;
      }
      if(pximage.d.pixelhint!=hint) {
        spare=new Jpximage3();
        spare.pximage3_colorconverter(pximage,67,0);
        pximage=spare;
        spare=new Jpximage3();
        spare.pximage3_colorconverter(pximage,hint,0);
        pximage=spare;
        spare=null;
      }
    }
    if(onedchannel!=IntX.mask(pximage.d.pixies)) {
      spare=new Jpximage3();
      spare.pximage3_colorslice(pximage,0,onedchannel,0);
      pximage=spare;
      spare=null;
    }
    return pximage;
  }
  catch (JpxerrnoException xcp) {
    // Frees the table memory and its image along with the partial result, then rethrows.
    if(pximage!=null) pximage.destruct();
    if(lutmem!=null) lutmem.free();
    if(lutimage!=null) lutimage.destruct();
    throw xcp;
  }
  finally {
    if(spare!=null) spare.destruct();
    if(lutwriter!=null) lutwriter.destruct();
    if(lutreader!=null) lutreader.destruct();
  }
}




/**
 * imagedef numbers the default names; each defImageName call returns the next one, "NoName1" then
 * "NoName2".
 */
private static int    imagedef=1;
private static String imagename="NoName";

public static String
  defImageName() {return imagename+imagedef++;}
}
