/*
 * Keeps one capture unit's video sequence in a disk file, for recording or for playback, and
 * renders its frames through a virtual clone of the capture library that the constructor opens and
 * fills with the unit's normalization buffers. Each file setting lives in a Dope2 pushed onto the
 * head of dopelist by setNoFile, setFileRecordPlay or setFilePlay, and dope() reads that head.
 * setFile chooses the path: no file, reopen of a finished recording, playback, or a new recording.
 * While recording, addNewFrame grows the frame count and notifies viewers, setTimeStamp keeps
 * per-frame stamps in memory when the file holds none, and endFileRecord writes the .ini and can
 * truncate the file. A master instance also builds one instance per unit in the control map and
 * passes viewer creation and destruct on to them.
 */
import java.awt.Frame;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

//! Sequence ImageObj.

/** Image object for a video sequence recorded to, or played from, a disk file.
*/

class PIXCISeqDiskImageObj extends PIXCISeqDiskVImageObj implements ImageVatcher
{

static final int DEFNASYNC=4;
/**
 * Length of each winfiles array, so setFileRecordPlay opens at most this many handles whatever
 * nasync asks for.
 */
static final int MAXNASYNC=100; 

/**
 * Per-file state: adds OS disk geometry, the handles opened for recording and a config code to the
 * base Dope; older dopes stay reachable through cdr.
 */
class Dope2 extends PIXCISeqDiskVImageObj.Dope implements JpximageObserver
{
    /**
     * These three stay 0 when getDiskInfo's platform query fails or the platform is neither
     * Windows nor Linux.
     */
    int oslogicalsectorsize;
    int osclustorsize;
    int osphyssectorsize;
    /**
     * Requested handle count as given to setFileRecordPlay; getNAsync reports it even when the
     * handle count was capped at MAXNASYNC.
     */
    int nasync;
    /**
     * Never below frameiosize once setFileRecordPlay has set it.
     */
    int xrwsize;
    
    /**
     * Blocks of long arrays, each holding timelistblocksize frames as two longs per frame;
     * setTimeStamp grows it on demand.
     */
    Object[] timelist=new Object[0];
    
    String filenames="";
    
    /**
     * Handle 0 supplies the file size, is passed to the filestream, and is the one endFileRecord
     * truncates.
     */
    WinFile[] winfiles=new WinFile[MAXNASYNC];
    
    /**
     * endFileRecord turns 'R' into 'r', and setFile reopens through setFileRecordPlay only a dope
     * in 'r' with the same names.
     */
    int config=0; // 'z'=no file, 'R'=recording, 'r'=recorded file, 'p'=playing an existing file
    
    
    /**
     * Frame 2500 lands in block 2500/1024=2 at long offsets 452*2=904 and 905.
     */
    final int timelistblocksize=1024; 
    
    
    /**
     * Duplicates are ignored; the lock is the dope itself, not the outer object.
     */
    public void addJpximage(final Object client) 
    {
        synchronized (this)
        {
            if (!pximages.contains(client)) pximages.addElement(client);
        }
    }
    /**
     * freeDope checks the size of this list before releasing anything.
     */
    public void deleteJpximage(final Object client)
    {
        synchronized (this)
        {
            pximages.removeElement(client);
        }
    }
}

/**
 * Returns null before any dope exists; the cast holds because every dope this class pushes is a
 * Dope2.
 */
protected Dope2 dope()
{
   return (Dope2)dopelist;
}

/** Asynchronous file I/O, with timing. 
*/
static class FileAsync extends WinFileAsync 
{
/**
 * t1 is taken before the thread launches, t2 when it starts running and t3 when the transfer
 * returns, so t2-t1 is start latency and t3-t2 is the I/O time.
 */
long t1; 
long t2;
long t3; 

private final PIXCISeqDiskImageObj owner;
  

/**
 * Copies of constructor arguments kept for the caller; adrs is also handed to WinFileAsync.
 */
int adrs; 
int buf; 
int id; 

public FileAsync(final PIXCISeqDiskImageObj owner,final WinFile file,final int adrs,final int xrwsize,final int xrwbufoffs,final int maxbufoffs,final int maxio,final int buf,final int id)
{
    super(file,adrs,xrwsize,xrwbufoffs,maxbufoffs,maxio);
    this.owner=owner;
    this.adrs=adrs;
    this.buf=buf;
    this.id=id;
}

/**
 * Stamping before super.startThread() keeps t1 ahead of t2 even if the thread starts at once.
 */
protected void startThread()
{
    t1=WinPeer.QueryPerformanceMillis();
    super.startThread();
}


/**
 * Runs on the worker thread, so t2 and t3 bracket only the transfer done by super.run().
 */
public void run()
{
   t2=WinPeer.QueryPerformanceMillis();
   super.run();
   t3=WinPeer.QueryPerformanceMillis();
}



} // FileAsync

class Dope implements JpximageObserver
{
    PIXCISeqDiskImageObj.Dope cdr=null;
    Jpxywindow imdim;
    Jpxyzwindow imdim3;
    int bufstamp;
    int sectorsize;
    int ossectorsize;
    int osclustorsize;
    int frameiosize;
    int xrwsize;
    Object[] timelist=new Object[0];
    String filename="";
    String filenames="";
    Jpximage3 baseimage34;
    Jpximage3 baseimage4;
    Jpximage3 baseimage3;
    Jpximage baseimage2=new Jpximage(8);
    long[] basestate4={0L};
    long[] basestate3={0L};
    Vector pximages;
    WinFile[] winfiles=new WinFile[MAXNASYNC];
    int nasync;
    final int timelistblocksize=1024;
    
    public void addJpximage(final Object client) 
    {
        synchronized (this)
        {
            if (!pximages.contains(client)) pximages.addElement(client);
        }
    }
    public void deleteJpximage(final Object client)
    {
        synchronized (this)
        {
            pximages.removeElement(client);
        }
    }
}

protected MuiFrame parentframe;

/**
 * Opened once in the constructor and closed in destruct; every dope shares it, which is why
 * freeDope closes only a library other than this one.
 */
protected Kpxlib pxlibrender;

protected Kpxlib pxlib;

protected VideoImageObj xcio;

protected ImageVorkerVideo xciv;

protected PIXCISeqDiskParms parms;

protected PIXCISeqDiskDialog seqdlg;

/**
 * Copied into each dope and passed to the filestream as 1 or 0.
 */
protected boolean writeback;

/**
 * Only a master creates slave instances; the slaves it creates get false and null parms.
 */
protected boolean isMaster;

protected int framebufsize; // number of bytes/frame
protected int framenormbufs; // number of reserved normalization frame buffers
/**
 * Size of one per-frame status record; it is added to the frame I/O size when time stamps are
 * stored in the file.
 */
protected int bufstatussize=new Kpxbufstatusfile().ddch_len; 
protected int boardspercamera; // at least 1

/**
 * Snapshot from construction; eventFromImageObj destructs this object when the live resolution no
 * longer equals it.
 */
protected Kpxvidres vidres;

/**
 * Buffer number in the clone that backs baseimage2 for rendering.
 */
protected int renderBuffer=1;

/**
 * Indexed by unit id; the master fills the slot of each set bit in the video control map.
 */
protected PIXCISeqDiskImageObj[] slaveio=new PIXCISeqDiskImageObj[16]; // all hosted boards, including this

/** Normal constructor, for capture.
*/

public PIXCISeqDiskImageObj(final MuiFrame parentframe,final PIXCISeqDiskDialog seqdlg,final PIXCISeqDiskParms parms,
	final String eventnameinfix,final String vorknameinfix,
 	final Kpxlib pxlib,final VideoImageObj xcio,final ImageVorkerVideo xciv,final boolean writeback,final boolean isMaster) throws JpxerrnoException 
   {
    // Event and viewer names are the capture object's name plus the given infixes.
    super(xcio.getName()+MuiFrame.eTcs()+eventnameinfix,xcio.getName()+MuiFrame.eTcs()+vorknameinfix);
    this.parms=parms;
    this.writeback=writeback;
    this.pxlib=pxlib;
    this.xcio=xcio;
    this.xciv=xciv;
    this.isMaster=isMaster;
    this.parentframe=parentframe;
    this.seqdlg=seqdlg;
    
    final Kpxvidstate kpxvs=new Kpxvidstate();
    pxlib.getState(0,31232+xcio.getDefineState(),kpxvs);
       
    // Bytes per frame, taken from the unit's current video state.
    framebufsize=kpxvs.vidres.frame.pdodal;
    
    pxlibrender=pxlib.makeKpxlibSameFamily();
    
    // reserved normalization frame buffer count
    framenormbufs=0;
    // A negative entry -n in the offset, gain or defect arrays claims n reserved buffers, and the
    // count kept is the largest; offs -1, gain -2, dfct 0 gives framenormbufs=2.
    for (int i=0; i<kpxvs.vidimage.go.offsbuffer.length; ++i)
    {
        if (kpxvs.vidimage.go.offsbuffer[i]<0) framenormbufs=Math.max(framenormbufs,-kpxvs.vidimage.go.offsbuffer[i]);
        if (kpxvs.vidimage.go.gainbuffer[i]<0) framenormbufs=Math.max(framenormbufs,-kpxvs.vidimage.go.gainbuffer[i]);
        if (kpxvs.vidimage.go.dfctbuffer[i]<0) framenormbufs=Math.max(framenormbufs,-kpxvs.vidimage.go.dfctbuffer[i]);
    }
    // Forced to at least 1 so the memory and mask sums below never use 0.
    boardspercamera=Math.max(1,kpxvs.vidformat.boardspercamera);
       
    // The clone copies the real library's family, model and submodel; its image memory per board
    // is (frame times (normbufs+1) plus status plus 4096) in KiB, e.g. 1048576 bytes, 2 buffers,
    // 512 status: 3150336/1024=3076, times 2 boards=6152.
    pxlibrender.open(
       "-virtualClone="+Integer.toString(pxlib.getFamily())+","+Integer.toString(kpxvs.vidformat.fgmodel)+","+Integer.toString(kpxvs.vidformat.fgsubmodel),
       "-IM "+Integer.toString(boardspercamera*((framebufsize*(framenormbufs+1)+bufstatussize+4096)/1024))+" -DM "+Integer.toString(IntX.mask(boardspercamera)),
       null,
       null
    );
    
    // Done before the copy below, which reaches the clone's buffers through this state.
    pxlibrender.defineState(0,31232,kpxvs); // clone is initialized with "real" state.
    
    if (framenormbufs>0)
    {
        // Copy the offset, gain and defect buffers from "real" to virtual clone.
        
	    final Jpximage pximage=new Jpximage(14);
	    final Jpximage pxirender=new Jpximage(14);
	    // The finally block destructs both images even when initPximage or the copy throws.
	    try
	    {
		    int buff=0;
		    // kode 0, 1 and 2 pick the offset, gain and defect arrays; each negative buffer is
		    // copied from the real library into the same buffer number of the clone.
		    for (int kode=0; kode<3; ++kode)
		    {
			    for (int vscroi=0; vscroi<kpxvs.vidimage.go.offsbuffer.length; ++vscroi)
			    {
	                if (kode==0) buff=kpxvs.vidimage.go.offsbuffer[vscroi];
	                if (kode==1) buff=kpxvs.vidimage.go.gainbuffer[vscroi];
	                if (kode==2) buff=kpxvs.vidimage.go.dfctbuffer[vscroi];
				    if (buff<0)
				    {
					    pxlib.initPximage(xcio.getUnitBit(),pximage,16,IntX.CC(114,100),31232+xcio.getDefineState(),buff,0);
					    pxlibrender.initPximage(1,pxirender,16,IntX.CC(114,100),31232,buff,0);
					    Jpxipl.pxip8_copy(null,pximage,pxirender);
				    }
			    }
		    }
	    }
        finally
        {
        	if (pximage   !=null) pximage.destruct();
        	if (pxirender !=null) pxirender.destruct();
        }
	        
    }        

    this.vidres=kpxvs.vidres;
    
    // Creates the first dope, in config 'z', so dope() is non-null before events arrive.
    setNoFile(); // allocate dope
    
    // From here on, capture-unit events reach eventFromImageObj.
    xcio.addVatcher(this);
    
    if (isMaster)
    {
	    // create slave io instances
        try
        {
            // Shifts the control map right one bit per unit: with map binary 101 and this unit id
            // 0, slot 0 gets this and slot 2 gets a new non-master instance.
            for (int ramcon=xcio.getVideoControlMap(),i=0; ramcon!=0; ramcon>>=1,++i) 
            {
                if ((ramcon&1)!=0)
                {
                    if (xcio.getUnitID()==i)
                    {
                        this.slaveio[i]=this;
                    }
                    else
                    {
		                this.slaveio[i]=new PIXCISeqDiskImageObj(parentframe,seqdlg,null,eventnameinfix,vorknameinfix,
	                       pxlib,pxlib.getImageObj(i),xciv,writeback,false);
                    }
                }
 	        } //forloop ramcon
        }
        catch (JpxerrnoException pxe)
        {
            // Releases any slaves already built and the clone before rethrowing.
            destruct();
            throw pxe;
        }
    }
}    


protected void setNoFile() throws JpxerrnoException
{
    // Returns without touching dopelist once destruct has started.
    if (destroying) return; // destruct() in progress.
    
    freeOldDope();
    
    final Dope2 dope2=new Dope2();
    
    // Invariants
    dope2.writeback=writeback;
    dope2.pximages=new Vector();
    dope2.baseimage2=new Jpximage(14);
    dope2.baseimage4=new Jpximage3(dope2);
    dope2.framebufsize=framebufsize;
    dope2.pxlibrender=pxlibrender;
    dope2.pxlibrender.initPximage(1,dope2.baseimage2,0,0,31232,renderBuffer,0);
    final Kpxvidstate kpxvs=new Kpxvidstate();
    pxlib.getState(0,31232+xcio.getDefineState(),kpxvs);
    // The status record size is added only when the new dope carries time stamps.
    dope2.frameiosize=kpxvs.vidres.frame.pdodal;
    dope2.boardspercamera=Math.max(1,kpxvs.vidformat.boardspercamera);
    if (dope2.timestampsize!=0) dope2.frameiosize+=bufstatussize;
	 
    dope2.imdim=xcio.getImdim();
    dope2.imdim3=new Jpxyzwindow(0,0,0,dope2.imdim.sex,dope2.imdim.sey,1);
    dope2.nframes=0;
    
    dope2.config='z';
    
	 
    // No file handles are passed (-1, -1), and the frame count is the single frame of imdim3.
    dope2.pxlibrender.pximage_filestream(1,dope2.basestate4,dope2.baseimage4,dope2.baseimage2,
	   dope2.imdim3.sez,renderBuffer,-1,-1,0,31232,dope2.fgmodel,0,dope2.framebufsize,0);
    dope2.baseimage4.aeiou(IntX.CC(105,49),dope2.imdim3.sez,0,0);
    
    
    // The new dope becomes the head and keeps the old head in cdr, under the same lock that
    // readers of dopelist use.
    synchronized (this)
    {
	   dope2.cdr=dopelist;
	   dopelist=dope2;
    }
    
    // Listeners learn the new one-frame dimensions after the dope is published.
    notifyResolution();
}

/** return true when the Dope is fully freed. */
protected boolean freeDope(final PIXCISeqDiskVImageObj.Dope dope4)
{
    Dope2 dope=(Dope2)dope4;
    
    // While more than one client is still registered, returns false and releases nothing.
    if (dope.pximages.size()>1) return false; // pximages not removed completely.
    	
    if (dope.baseimage4!=null)
    {
        // The filestream is released only while the library is open; its error is logged, not
        // thrown, so the remaining resources are still freed.
        if (dope.pxlibrender!=null&&dope.pxlibrender.isopen()!=0)
        {
	       try { dope.pxlibrender.pximage_filestream(1,dope.basestate4,dope.baseimage4,dope.baseimage2,0,1,0,0,0,31232,dope.fgmodel,0,0,0);} catch (JpxerrnoException pxe) {ErrLog.post(this,pxe);}
	       dope.baseimage4.destruct();
        }
    }
    if (dope.baseimage2!=null) dope.baseimage2.destruct();
    
    // Each slot is set to null after free(), so a second call frees nothing twice.
    for (int i=0; i<dope.winfiles.length; ++i) 
    {
    	if (dope.winfiles[i]!=null) dope.winfiles[i].free();
    	dope.winfiles[i]=null;
    }
    try
    {
        // Closes only a library other than the object's shared clone; close errors are ignored.
        if (dope.pxlibrender!=null&&dope.pxlibrender!=pxlibrender) dope.pxlibrender.close();
    }
    catch (JpxerrnoException pxe) {}
    
    return true;
}    

public void aeiou(final int cmd,final int param1,final int param2,final int param3)
{
	   // The dope is read before the lock, then used under it; with no dope the command is
	   // dropped.
	   final Dope2 dope2=dope(); // copy
	   synchronized (this)
	   {
	       if (dope2==null) 
	   	   {
	           return;
	   	   }
	       dope2.baseimage4.aeiou(cmd,param1,param2,param3);
	   }
}


private void notifyResolution()
{
    if (destroying) return; // destruct() in progress
    
    final Dope2 dope2=dope(); // copy
    if (dope2==null) 
    {
        return;
    }
    
    // Listeners receive clones, so they never hold the dope's live window or image data.
    final Jpxyzwindow imdim=(Jpxyzwindow)dope2.imdim3.clone();
    final Jpximagedata ie2=(Jpximagedata)dope2.baseimage2.d.clone();
    notifyImageResolutionUpdated(imdim,ie2,0);
    // With windowStyle 49 the capture object is told of the change too.
    if (parms!=null&&parms.windowStyle==49)
    {
        xcio.notifyImageResolutionUpdated(imdim,ie2,0);
    }
}

/**
 * Writes the .fmt (state export) and/or the .ini (properties) next to the video file, both named
 * by replacing its suffix.
 */
private void saveFmtIni(final String filename,final Dope2 dope,boolean savefmt,boolean saveini,double framerate) throws JpxerrnoException
{
    final Kpxvidstate kpxvs=new Kpxvidstate();
    pxlib.getState(0,31232+xcio.getDefineState(),kpxvs);
    
    final String fmtfile=MoiFile.reSuffix(filename,".fmt");
    final String inifile=MoiFile.reSuffix(filename,".ini");
    if (savefmt)
    {
        String memo="";
        final Frame mainFrame=AwtX.mainFrameOf(parentframe);
        if (mainFrame!=null)
        {
            memo=mainFrame.getTitle();
            // The registered sign in the window title is spelled out as "(r)".
            memo=StringX.replace(memo,"\u00ae","(r)");
        }
        // If device info fails, the memo just lacks the library and driver ids.
        try
        {
            Kpxdevinfo device=new Kpxdevinfo();
            pxlib.getDevInfo(1,0,device);
            memo+=("\n"+device.libraryid);
            memo+=("\n"+device.driverid);
        }
        catch (JpxerrnoException pxe) {}

        pxlib.exportStateCopy(0,31232,kpxvs,0,fmtfile,"w",memo,"Video to Disk: "+filename);
    }
    
    if (saveini)
    {
        final Properties properties=new Properties();
        
        properties.put("frameBufferSize",Integer.toString(framebufsize));
        properties.put("frameNormalizationBuffers",Integer.toString(dope.framenormbufs));
        properties.put("frameIOSize",Integer.toString(dope.frameiosize));
        properties.put("diskSectorSize",Integer.toString(dope.disksectorsize));
        properties.put("timeStampSize",Integer.toString(dope.timestampsize!=0?bufstatussize:0));
        // The 64-bit offset is stored as two 32-bit hex halves; an offset of 0x100000002 gives
        // timeStampOffset0 "2" and timeStampOffset1 "1".
        properties.put("timeStampOffset0",Long.toString((pxlib.getEquivalentTimeMillisOffset()>>0&0xffffffffL),16));
        properties.put("timeStampOffset1",Long.toString((pxlib.getEquivalentTimeMillisOffset()>>32&0xffffffffL),16));
        properties.put("VideoFrameFile",filename);
        properties.put("VideoFrameFormat",fmtfile);
        properties.put("pxvidformat.fgfamily",Integer.toString(kpxvs.vidformat.fgfamily));
        properties.put("pxvidformat.fgmodel",Integer.toString(kpxvs.vidformat.fgmodel));
        properties.put("pxvidformat.fgsubmodel",Integer.toString(kpxvs.vidformat.fgsubmodel));
        properties.put("pxvidformat.boardspercamera",Integer.toString(kpxvs.vidformat.boardspercamera));
        properties.put("frameBuffers",Integer.toString(dope.nframes));
	    properties.put("frameRate",Double.toString(framerate));
	    // Steps 0 to 3 fetch the four capture parameter groups, record each in the dope and in the
	    // properties, and the default step writes the file and leaves; an IOException becomes
	    // error -7.
	    for (int cmd=0; ; ++cmd)
	    {
	        String settings=null;
	        String settingsv=null;
	 	    String settingst=null;
	    	
	        switch (cmd)
	        {
	        case 0:
	    	    settings="Settings.CaptureAdjust";
		        settingsv=xcio.getCaptureParameters(8,MuiScriptSnapper.TICKERFORMAT0102);
	            dope.captAdjSettings=settingsv;
	            break;
	        case 1:
	    	    settings="Settings.Camera";
	        	settingsv=xcio.getCaptureParameters(1,MuiScriptSnapper.TICKERFORMAT0102);
		        dope.cameraSettings=settingsv;
	            break;
	        case 2:
	    	    settings="Settings.TrigTimingGen";
		        settingsv=xcio.getCaptureParameters(4,MuiScriptSnapper.TICKERFORMAT0102);
	            dope.exsyncSettings=settingsv;
	            break;
	        case 3:
	    	    settings="Settings.ADConverter";
		        settingsv=xcio.getCaptureParameters(2,MuiScriptSnapper.TICKERFORMAT0102);
	            dope.adConverterSettings=settingsv;
	            break;
	        default:
	            try
	            {
	                final FileOutputStream fos=new FileOutputStream(inifile);
	                properties.store(fos,null);
	                fos.close();
	                return; // End of cmd loop.
	            }
	            catch (IOException ioe)
	            {
	                throw new JpxerrnoException(-7,"");
	            }
	        }
	        // An empty or missing group is left out of the file, and the loop moves to the next
	        // group.
	        if (settingsv==null||settingsv.length()==0) continue; // cmd loop
	
	        // Each group is stored both as one converted string and as expanded individual
	        // properties under the same key.
	        settingst=MuiScriptSnapper.convertTickerFormat0102toTickerFormat2(settingsv);
	        properties.put(settings,settingst);
	        MuiScriptSnapper.convertTickerFormat0102toProperties(settingsv,properties,settings);
	    }
    }
}

protected void getDiskInfo(final Dope2 dope,final String filename)
{
    // On Windows the root "D:\" of "D:\video" is queried for sector (info[1]) and cluster
    // (info[0]) sizes, then the device "\\.\D:" for alignment; the physical sector is the larger
    // of info[1] and alignment[3].
    if (WinPeer.isWindows())
    {
        int[] info=new int[4];
        if (filename.length()>=3&&WinPeer.GetDiskFreeSpace(filename.substring(0,3),info))
        {
            dope.oslogicalsectorsize=info[1];
            dope.osphyssectorsize=info[1];
            dope.osclustorsize=info[0];
        }
        int[] alignment=new int[5];
        if (filename.length()>=2&&WinPeer.GetStorageAccessAlignment("\\\\.\\"+filename.substring(0,2),alignment))
        {
            dope.osphyssectorsize=Math.max(info[1],alignment[3]);
        }
    }
    // On Linux the file's parent directory is queried and info[1] becomes both the logical and the
    // physical sector size.
    if (WinPeer.isLinux())
    {
        int[] info=new int[14];
        if (WinPeer.statfs(new MoiFile(filename).getParent(),info))
        {
            dope.oslogicalsectorsize=info[1];
            dope.osphyssectorsize=info[1];
        }
    }
}



/** Signal that the file record function is ending: save the .ini
* and, if asked, truncate the file to the recorded frames.
*/

protected void endFileRecord(double frameRate,final boolean truncate) throws JpxerrnoException
{
    // Only a dope still in 'R' is finished; calling it again, or after playback opened, does
    // nothing.
    if (destroying) return;
    
    final Dope2 dope2=dope(); // copy
   if (dope2==null) 
   {
       return;
   }
   
   if (dope2.config=='R')
   {
        dope2.baseimage4.aeiou(IntX.CC(122,48),0,0,0);
        dope2.baseimage4.aeiou(IntX.CC(105,48),0,0,0);
        // Only the .ini is rewritten, now holding the final frame count and the given frame rate.
        saveFmtIni(dope2.filename,dope2,false,true,frameRate);
	    dope2.config='r';
        if (truncate&&dope2.winfiles[0] != null) 
        {
           // Cuts the file to nframes times frameiosize, e.g. 100 frames of 1052672 bytes leave
           // 105267200 bytes.
           dope2.winfiles[0].truncateFile(dope2.nframes,dope2.frameiosize);
        }
   }
} 

/** Open a file for recording, or for playing back a recording. */

protected void setFileRecordPlay(final int cmd,final String filenamei,final String filenames,
final int win32flags,final int linuxflags,final int nasync,int disksectorsize,final int xrwsize,final int timestamp
  )
   throws JpxerrnoException,WinPeerException
{
    // Builds a dope in 'R' for recording, or in 'r' for any other cmd, on a file that is opened or
    // created.
    if (destroying) return; // destruct() in progress.
    
    // The old head is kept so its time list can be inherited below.
    Dope2 dope2old=dope();
    freeOldDope();
    
    final Dope2 dope2=new Dope2();
    try
    {
	    // Invariants
	    dope2.writeback=writeback;
	    dope2.pximages=new Vector();
	    
	    dope2.baseimage2=new Jpximage(14);
	    dope2.baseimage4=new Jpximage3(dope2);
	    dope2.framebufsize=framebufsize;
        dope2.filename=filenamei;
        dope2.filenames=filenames;
        
	    dope2.imdim=xcio.getImdim();
	    dope2.imdim3=new Jpxyzwindow(0,0,0,dope2.imdim.sex,dope2.imdim.sey,1);
	    dope2.nframes=0;
	    // A nonzero timestamp flag makes each frame carry one status record.
	    dope2.timestampsize=timestamp!=0?bufstatussize:0;
	    dope2.timestampoffs=pxlib.getEquivalentTimeMillisOffset();
	    dope2.config=cmd=='R'?'R':'r';
	    dope2.boardspercamera=boardspercamera;
	    
	    dope2.pxlibrender=pxlibrender;
	    dope2.pxlibrender.initPximage(1,dope2.baseimage2,0,0,31232,renderBuffer,0);
	    
	    
	    getDiskInfo(dope2,filenamei);
	    
	    // A nonzero caller sector size overrides the OS physical sector size; otherwise the OS
	    // value is used, which is 0 if unknown.
	    dope2.disksectorsize=dope2.osphyssectorsize;
	    if (disksectorsize!=0) dope2.disksectorsize=disksectorsize;
	    dope2.frameiosize=framebufsize;
	    if (timestamp!=0) dope2.frameiosize+=bufstatussize;
	    // With no sector size known, frameiosize stays the raw frame plus status size.
	    if (dope2.disksectorsize!=0)
	    {
	        dope2.frameiosize=IntX.multup(dope2.frameiosize,dope2.disksectorsize);
	    }    
		// The transfer size is the frame I/O size, or a larger requested size; a request smaller
		// than a frame is raised to frameiosize.
		dope2.xrwsize=dope2.frameiosize;
	    if (xrwsize!=0)
	    {
		    dope2.xrwsize=Math.max(dope2.frameiosize,xrwsize);
	    }
	    dope2.nasync=nasync;
	    boolean finf=new MoiFile(filenamei).exists();
	    // Opens min(nasync, MAXNASYNC) handles to the same file; on Windows only three bits of
	    // win32flags pass through, the last one only when a sector size is known.
	    for (int m_bufid=0; m_bufid<Math.min(nasync,dope2.winfiles.length); ++m_bufid)
	    {
	       if (WinPeer.isWindows())
	       {
	           // read/write access, shared read/write, open always
			   dope2.winfiles[m_bufid]=new WinFile(filenamei,0xC0000000,3,4,
			       0x80|win32flags&0x80000000|win32flags&0x40000000|(dope2.disksectorsize!=0?win32flags&0x20000000:0));
			}
	       if (WinPeer.isLinux())
	       {
            dope2.winfiles[m_bufid]=new WinFile(filenamei,0x42|linuxflags,0);
	       }
	    }


			final int[] i64=new int[2];
			WinPeer.GetFileSize(dope2.winfiles[0].getH(),i64);
	        // The low half is masked as unsigned before adding the high half shifted 32.
	        long filesize=(i64[0]&0xffffffffL)+(((long)i64[1])<<32);
		  // A trailing partial frame is not counted: 10000000 bytes at 1052672 per frame gives 9
		  // frames.
		  dope2.nframes=(int)(filesize/dope2.frameiosize);
        dope2.imdim3.sez=Math.max(1,dope2.nframes);
        // A recording starts at zero frames whatever the file held and writes fresh .fmt and .ini;
        // a file that did not exist before opening gets them as well.
        if (cmd=='R')
        {
           dope2.nframes=0;
           dope2.imdim3.sez=1;
           saveFmtIni(filenamei,dope2,true,true,0.0);
        }
        else if (!finf)
        {
           saveFmtIni(filenamei,dope2,true,true,0.0);
        }
        
	    WinFile secondhandle=null;
	    // With two boards per camera, units 0 and 1 are paired, and this unit also streams through
	    // the partner's first handle.
	    if (dope2.boardspercamera>1)
	    {
            if (slaveio[0]==this&&slaveio[1]!=null&&slaveio[1].dopelist!=null) 
            {
            	secondhandle=((Dope2)slaveio[1].dopelist).winfiles[0];
            }    
            if (slaveio[1]==this&&slaveio[0]!=null&&slaveio[0].dopelist!=null)
            {
            	secondhandle=((Dope2)slaveio[0].dopelist).winfiles[0];
            }    
	    }
	    dope2.pxlibrender.pximage_filestream(1,dope2.basestate4,dope2.baseimage4,dope2.baseimage2,dope2.imdim3.sez,
	       renderBuffer,
	       dope2.winfiles[0]!=null?dope2.winfiles[0].getH():0,
	       secondhandle!=null?secondhandle.getH():0,
	       writeback?1:0,
	       31232,dope2.fgmodel,dope2.disksectorsize,framebufsize,timestamp);
	    // A file holding less than one frame, and every recording, gets the same command that
	    // setNoFile issues.
	    if (filesize<dope2.frameiosize||cmd=='R')
	    {
	       dope2.baseimage4.aeiou(IntX.CC(105,49),0,0,0);
	    }
	    
	    // Inherit the time list.
	    synchronized (this) 
        {
            // The time list is carried over only when stamp size, file name and filenames all
            // match the previous dope; the array is shared, not copied.
            if (dope2old!=null&&dope2old.timestampsize==dope2.timestampsize&&dope2old.filename.equals(dope2.filename)&&dope2old.filenames.equals(dope2.filenames))
            {
        	    dope2.timelist=dope2old.timelist;
            }
	    }
    }
    catch (JpxerrnoException pxe)
    {
        // On failure the new dope is freed and dopelist is left as freeOldDope left it.
        freeDope(dope2);
        throw pxe;
    }
    catch (WinPeerException wpe)
    {
        freeDope(dope2);
        throw wpe;
    }
		// Published only after every step has succeeded.
		synchronized (this)
		{
		    dope2.cdr=dopelist;
		    dopelist=dope2;
		}
    
    notifyResolution();
}


/** Open an existing video file for playback.
*/

protected void setFilePlay(final String filenamei,final String filenames,
final int win32flags,final int linuxflags,final int nasync,int disksectorsize,final int xrwsize,final int timestamp
  )
   throws JpxerrnoException
{
    // Opens an existing file as the 'p' dope, taking its layout from the saved properties; a
    // zero-length file fails with error -10.
    if (destroying) return; // destruct() in progress.
    
   Dope2 dope2old=dope();
   freeOldDope();

   final Dope2 dope2=new Dope2();
    // Invariants
    dope2.writeback=writeback;
    dope2.pximages=new Vector();
    
    dope2.baseimage2=new Jpximage(14);
    dope2.baseimage4=new Jpximage3(dope2);
    dope2.filename=filenamei;
    dope2.filenames=filenames;
    dope2.config='p';
    getDiskInfo(dope2,filenamei);
    
    try
    {
    
	    loadProperties(dope2,filenamei);
	    
	    openPxlib(dope2,filenamei);
	    openFile(dope2,new MoiFiles(filenamei,'?',0,0));
        
	    if (dope2.filesize[0]==0)
	    {
	        freeDope(dope2);
	        throw new JpxerrnoException(-10,"");
	    }
	    
	    // Unlike recording, render buffer 1 is passed literally and the handles are the first two
	    // from openFile.
	    dope2.pxlibrender.pximage_filestream(1,dope2.basestate4,dope2.baseimage4,dope2.baseimage2,dope2.imdim3.sez,
	       1,
	       dope2.winfile[0]!=null?dope2.winfile[0].getH():0,
	       dope2.winfile[1]!=null?dope2.winfile[1].getH():0,
	       writeback?1:0,
	       31232,dope2.fgmodel,dope2.disksectorsize,dope2.framebufsize,dope2.timestampsize);
  		    
		synchronized (this)
		{
		    dope2.cdr=dopelist;
		    dopelist=dope2;
	    }
	    notifyResolution();
    }
    catch (JpxerrnoException pxe)
    {
        freeDope(dope2);
        throw pxe;
    }
}    


public void setFile(final int cmd,final String filenamei,final String filenames,
final int win32flags,final int linuxflags,final int nasync,int disksectorsize,final int xrwsize,final int timestamp
  )
	throws JpxerrnoException, WinPeerException
{
    if (destroying) return;
    
    // A null or empty name switches to the no-file dope.
    if (filenamei==null||filenamei.length()==0) 
    {
        setNoFile();
        return;
    }
    
    final Dope2 dope2=dope(); // as is.
    
    // A finished recording of the same file is reopened through setFileRecordPlay, which also
    // keeps its in-memory time list.
    if (dope2!=null&&dope2.config=='r'&&dope2.filename.equals(filenamei)&&dope2.filenames.equals(filenames))
    {
	    try
	    {
	        setFileRecordPlay(cmd,filenamei,filenames,win32flags,linuxflags,nasync,disksectorsize,xrwsize,timestamp);
	    }
	    catch (JpxerrnoException pxe) {setNoFile(); throw pxe;}
	    catch (WinPeerException wpe) {setNoFile(); throw wpe;}
	    return;
    }
    // Playback is tried first; if it throws, the error is dropped and the file is opened as with
    // recording, e.g. cmd 'p' on a new file gives config 'r' and fresh .fmt and .ini.
    if (cmd!='R')
    {
        try 
        {
            setFilePlay(filenamei,filenames,win32flags,linuxflags,nasync,disksectorsize,xrwsize,timestamp);
            return;
        } 
        catch (JpxerrnoException pxey) {}
    }
    
    try
    {
        setFileRecordPlay(cmd,filenamei,filenames,win32flags,linuxflags,nasync,disksectorsize,xrwsize,timestamp);
    }
    catch (JpxerrnoException pxe) {setNoFile(); throw pxe;}
    catch (WinPeerException wpe) {setNoFile(); throw wpe;}
}
    
    
/** Add a new frame and notify the viewers.
*/ 
 
public boolean addNewFrame(int frameno,long[] frameid,final int imageflags,final long frameoffs,int frameoff)
{
    // Read before the lock, so a dope replaced meanwhile is still the one updated.
    Dope2 dope2=dope(); 
    if (dope2==null) return false;
    
    Jpxyzwindow imdim3=null;
    Jpximagedata idata=null;
    
    synchronized (this)
    {
        // Frame 7 against 5 frames makes the depth and nframes 8, counting frames 5 and 6 as well.
        if (frameno>=dope2.imdim3.sez||frameno>=dope2.nframes)
        {
        	dope2.imdim3=new Jpxyzwindow(0,0,0,dope2.imdim.sex,dope2.imdim.sey,Math.max(dope2.imdim3.sez,frameno+1));
           dope2.nframes=Math.max(dope2.nframes,frameno+1);
   
           dope2.baseimage4.aeiou(122,dope2.imdim3.sez,0,0);
           // keep the image's own dimensions in step with the new frame count
           dope2.baseimage4.imdim.sez=dope2.imdim3.sez;
           dope2.baseimage4.wind.sez=dope2.imdim3.sez;
           
           imdim3=(Jpxyzwindow)dope2.imdim3.clone();
           // Both clones are taken under the lock so the size and image data sent to viewers
           // match.
           idata=(Jpximagedata)dope2.baseimage2.d.clone(); // consistent pair of imdim3 and idata
        }
        if (frameid!=null) this.setTimeStamp(frameno,frameid);
    }
    
    dope2.baseimage4.aeiou(IntX.CC(105,48),0,0,0);
    // A nonzero frame offset is passed on for this frame number.
    if (frameoffs!=0L) dope2.baseimage4.aeiou('M',frameno,0,frameoffs);
    // Viewers are notified outside the lock, and true is returned only when the frame count grew.
    if (imdim3!=null)
    {
        super.notifyImageResolutionUpdated(imdim3,idata,imageflags);
        if (parms!=null&&parms.windowStyle==49)
        {
		    xcio.notifyImageResolutionUpdated(imdim3,idata,imageflags);
		}
        return true;
    }
    return false;
    
}

/** Same as addNewFrame(), just do stamp.
*/

public void preaddNewFrame(int frameno,long[] frameid)
{
   // Stores the stamp without growing the frame count or notifying anyone.
   if (frameid!=null) this.setTimeStamp(frameno,frameid);
    
}


/** Determine pathname of current file.*/

public String getPathname(int i)
   throws IllegalArgumentException
{
 final Dope2 dope2=dope(); // current file.
 if (dope2==null) return "";
 
 return dope2.filename; 
}    

public synchronized String getFilenames()
{
 final Dope2 dope2=dope(); // current file.
 if (dope2==null) return "";
 
 return dope2.filenames; 
}    

public synchronized int getFrameIOSize()
{
 final Dope2 dope2=dope(); // current file.
 if (dope2==null) return 0;
 
 return dope2.frameiosize; 
}    

public synchronized int getNAsync() 
{
    final Dope2 dope2=dope(); // current file.
    
    if (dope2==null) return(0);
    
    return(dope2.nasync); 
}    

/**
 * Object-wide, unlike the other sizes, which come from the current dope.
 */
public synchronized int getFrameBufferSize()
{
    return(framebufsize);
}

public synchronized int getDiskIOSize()
{
 final Dope2 dope2=dope(); // current file.
 if (dope2==null) return 0;
 return(dope2.xrwsize); 
}    

public synchronized int getDiskSectorSize() 
{
    final Dope2 dope2=dope(); // current file.
    
    if (dope2==null) return(0);
    
    return(dope2.disksectorsize); 
}

public synchronized int getOSClustorSize() 
{
    final Dope2 dope2=dope(); // current file.
    
    if (dope2==null) return(0);
    
    return(dope2.osclustorsize); 
}

public synchronized int getOSLogicalSectorSize() 
{
    final Dope2 dope2=dope(); // current file.
    
    if (dope2==null) return(0);
    
    return(dope2.oslogicalsectorsize); 
}

public synchronized int getOSPhysicalSectorSize() 
{
    final Dope2 dope2=dope(); // current file.
    
    if (dope2==null) return(0);
    
    return(dope2.osphyssectorsize); 
}

public synchronized int getBufStampSize()
{
    final Dope2 dope2=dope(); // current file.
    if (dope2==null) return 0;
    
    // Reports the object's status record size, or 0 when the dope keeps stamps only in memory.
    return(dope2.timestampsize!=0?bufstatussize:0); 
}

public synchronized void setTimeStamp(int frameno,long[] frameid)
{
    final Dope2 dope2=dope();
    if (dope2==null) return;
    
    // Stamps are kept in memory only when the file holds none, frameno is not negative and parms
    // does not ask to skip them.
    if (dope2.timestampsize!=0) return; // time stamps are kept in the file
    
    if (frameno<0) return;
    
    if (parms!=null&&parms.skiptimestamps!=0)
    {
        return;
    }
    
    // Grows to ceil((frameno+1)/1024) blocks: frame 2500 needs 3; old blocks are kept and new ones
    // start at zero.
    if (dope2.timelist.length*dope2.timelistblocksize<frameno+1)
    {
       int oldtimelistblockcount=dope2.timelist.length;

	    Object[] timeblocklists2=new Object[(frameno+1+dope2.timelistblocksize-1)/dope2.timelistblocksize];
	    System.arraycopy(dope2.timelist,0,timeblocklists2,0,oldtimelistblockcount);
	    for (int i=oldtimelistblockcount; i<timeblocklists2.length; ++i)
	    {
	        timeblocklists2[i]=new long[dope2.timelistblocksize*2];
	    }
	    dope2.timelist=timeblocklists2;
    }
    final long[] timeblocklist=(long[])dope2.timelist[frameno/dope2.timelistblocksize];
    timeblocklist[frameno%dope2.timelistblocksize*2+0]=frameid[0];
    timeblocklist[frameno%dope2.timelistblocksize*2+1]=frameid[1];
}

/** Get time stamp of frame frameno.
*@return zeros if not available
*/

public synchronized long[] getTimeStamp(int frameno) throws ArrayIndexOutOfBoundsException
{
    final Dope2 dope2=dope(); // as is.
    if (dope2==null) return new long[2];
    
    // Stamps stored in the file are read by the superclass.
    if (dope2.timestampsize!=0)
    {
        return super.getTimeStamp(frameno);
    }
    
    if (frameno<0)
    {
        throw new ArrayIndexOutOfBoundsException();
    }
    
    // A frame past the allocated blocks gives zeros, as does an allocated frame that was never
    // stamped.
    if (dope2.timelist!=null&&frameno<dope2.timelist.length*dope2.timelistblocksize)
    {
	    final long[] timeblocklist=(long[])dope2.timelist[frameno/dope2.timelistblocksize];
	    final long[] l2=new long[] {timeblocklist[frameno%dope2.timelistblocksize*2+0],timeblocklist[frameno%dope2.timelistblocksize*2+1]};
	    return l2;
    }
    else
    {
        return new long[2];
    }
}



/** Make another viewer, for this and each slave. */

public void makeVorkers(MuiFrame parentframe,MuiParms iv1ParmsIn,String options)
{
    if (destroying) return; 
    
    Dope2 dope2=dope(); // as is.
    if (dope2==null) return;
    
    // Adds the mode marker only when options lacks it.
    if (options.indexOf("LiveSequenceCaptureMode")<0) options=options+"LiveSequenceCaptureMode";
    
    // Each slave gets its own viewer and its own clone of the parms, before this object does.
    for (int i=0; i<slaveio.length; ++i)
    {
        if (slaveio[i]!=null&&slaveio[i]!=this) slaveio[i].makeVorker(parentframe,iv1ParmsIn==null?null:(ImageViewer1Parms)iv1ParmsIn.clone(),options);
    }
    
    makeVorker(parentframe,iv1ParmsIn==null?null:(ImageViewer1Parms)iv1ParmsIn.clone(),options);
}

/** Make another viewer. */

public ImageVorker makeVorker(final MuiFrame parentframe,final MuiParms iv1ParmsIn,String options)
{
    if (destroying) return null;
    
    if (options.indexOf("LiveSequenceCaptureMode")<0) options=options+"LiveSequenceCaptureMode";
    
    ImageVorker m_vorker;
    // Serialized so the viewer count and the first-viewer test below stay consistent between
    // concurrent calls.
    synchronized (makeVorkerLock)
    {
        PIXCISeqDiskImageViewer xciv1=null;
	     try
	     {
	         // If the list shrinks during the scan, the index exception ends the search with what
	         // was found.
	         for (int i=0; i<vorkerlist.size(); ++i)
	         {
	             if (vorkerlist.elementAt(i) instanceof PIXCISeqDiskImageViewer)
	             {
	                 xciv1=(PIXCISeqDiskImageViewer)vorkerlist.elementAt(i);
			         break;
	             }
	         }
	     }
	     catch (ArrayIndexOutOfBoundsException aioob) {}
	     // The last argument is true only when no sequence viewer exists yet; the name is numbered
	     // by count plus one.
	     m_vorker=new PIXCISeqDiskImageViewer(
	         parentframe,
	         this,
             pxlib,xcio,xciv,
	         getName()+MuiDialog.eTcs()+eViewN+(getVorkerCount()+1)
	         ,iv1ParmsIn,options,xciv1==null); 
	      addViewer(m_vorker);
    }
    // Shown outside the lock, after it is registered.
    m_vorker.showIV();
    return(m_vorker);
}


/** Serializes makeVorker(). */

private Object makeVorkerLock=new Object();


/**
 * Set once by destruct; most entry points return early when it is set.
 */
private boolean destroying=false; // destruct() called.

/** Release this object, its slaves and the render library.
*/

public void destruct()
{
    
    if (destroying) return;
    // Set first so calls made during teardown, including nested ones, return at once.
    destroying=true;
    
    if (xcio!=null) xcio.removeVatcher(this);
    
    chkerror();
    
    // writeBack and the superclass teardown run before the slaves are destructed.
    writeBack();
    
    super.destruct();
    
    for (int i=0; i<slaveio.length; ++i)
    {
        if (slaveio[i]!=null&&slaveio[i]!=this) 
        {
            slaveio[i].destruct();
        }    
    }
    
    // Closed last, because each dope's pxlibrender refers to this clone; close errors are ignored.
    try
    {
        if (pxlibrender!=null)
        {
            pxlibrender.close();
        }
    }
    catch (JpxerrnoException pxe) {}

}

protected void finalize() throws Throwable 
{
  // destruct's own guard makes this a no-op if it already ran.
  destruct(); 
  super.finalize(); 
}

public void removeViewer(ImageVorker ivb)
{
    // writeBack runs before the viewer is detached.
    writeBack();
    
    super.removeViewer(ivb);
}

public void removeVatcher(ImageVatcher ivtb)
{
    super.removeVatcher(ivtb);
}



public void eventFromImageObj(ImageObj xciobb,ImageObjEvent xcioeb,int msgcode)
{
	// This flag tears the object down at once.
	if ((xcioeb.flags&0x100)!=0) 
	{
	    destruct();
	    return;
	}
	
    // On this flag, a fresh image of the capture unit is compared with the sequence image; a
    // change in pixies, width, height, bits used or pixie type, in the resolution, or in boards
    // per camera destructs this object.
    if ((xcioeb.flags&0x40)!=0)
    {
        Jpximage3 pximage0=null;
        try
        {
	        pximage0=new Jpximage3(14);
	        pxlib.initPximage3(xcio.getUnitBit(),pximage0,0,0,31232+xcio.getDefineState(),0,0);
	        
	        final Jpxyzwindow imdim=getImdim3();
	        final Jpximagedata ie2=getImageData();
	        if (pximage0.d.pixies!=ie2.pixies
	           ||pximage0.imdim.sex!=imdim.sex||pximage0.imdim.sey!=imdim.sey
	           ||pximage0.d.i_bitsused!=ie2.i_bitsused
	           ||pximage0.d.pixietype!=ie2.pixietype
	           ) 
	        {
	            destruct();
	        }
            
	        final Kpxvidstate kpxvs=new Kpxvidstate();
	        pxlib.getState(0,31232+xcio.getDefineState(),kpxvs);
	        if (!kpxvs.vidres.equals(vidres)||boardspercamera!=Math.max(1,kpxvs.vidformat.boardspercamera)) destruct();
	            
        }
	     catch (JpxerrnoException pxe) {ErrLog.post(this,pxe);}
	     finally
	     {
	         if (pximage0 !=null) pximage0.destruct(); 
	     }
    }    
    
    if ((xcioeb.flags&(2|1|4))!=0)
    {
    }    
}

public void eventFromImageViewer(ImageObj xciobb,ImageVorker ivb,ImageObjEvent xcioeb,int msgcode)
{
}

}
