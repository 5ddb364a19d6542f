/*
 * Records captured video frames from every unit set in the capture object's video control map into
 * per-unit disk files, plays them back, and builds the tabbed panel of options that drives both.
 * The constructor binds Mui widgets to fields of parms(); getMuiInput copies widget values back,
 * setStateConstraints and setMuiConstraints derive buffer sizes and ranges, and setMuiDisable
 * enables widgets according to seqstate. muiAction reopens the files whenever a path or I/O option
 * changes, and it starts the pre-allocation thread. During capture, startCapture allocates
 * per-unit memory slots, each frame is read into a slot and queued as an asynchronous FileAsync
 * write, captIOCompleteCheck retires finished writes and registers their frames, and stopCapture
 * drains and frees everything. Timing and queue statistics gathered along the way are shown by
 * captUpdateGUI.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.GridBagConstraints;
import java.util.Date;

class PIXCISeqDiskAdjustPanel extends PIXCISequencePanel implements MuiInputee
{

    /**
     * seqio holds one slave image object per unit bit in slaveio, and each slave owns that unit's
     * file. seqiv is the playback viewer; code throughout compares it with the inherited capture
     * viewer xciv to decide whether capture and playback share one viewer.
     */
    protected PIXCISeqDiskImageObj seqio;
    protected ImageVorker seqiv;

    /**************************************************************************/

    /* Capture Advanced Info */
    protected MuiNumInput  ni_oslogisectorsize;      // observed logical sector size
    protected MuiNumInput  ni_osphyssectorsize;      // observed physical sector size
    protected MuiNumInput  ni_osclustorsize;         // size of clustor on disk
    protected MuiNumInput  ni_framebufsize;          // size of frame buffer
    protected MuiNumInput  ni_frameiosize;           // i/o size of frame buffer
    protected MuiNumInput  ni_xcqueueN;              // # of buffers per board

    /* Capture Advanced Options */
    protected MuiGOnInput  gon_winmodes;             // mode for OS call: Windows
    protected MuiGOnInput  gon_lnxmodes;             // mode for OS call: Linux
    protected MuiNumInput  ni_ioQueueN;              // multibuffer/AIO pool queue N
    protected MuiNumInput  ni_xsectorsize;           // disk I/O alignment size
    /**
     * When a default toggle is on, setStateConstraints computes the matching size, and
     * setMuiDisable locks the size field while a file is open.
     */
    protected MuiOnInput   on_xsectorsizedflt;       // disk I/O alignment size: default
    protected MuiNumInput  ni_xrwsize;               // disk I/O buffer size
    protected MuiOnInput   on_xrwsizedflt;           // disk I/O buffer size: default
    protected MuiNumInput  ni_rqrdspace;             // required disk space, bytes
    protected MuiOnInput   on_capttruncate;          // truncate file after record
    protected MuiOnInput   on_updatediskstats;       // update disk space stats during recording
    protected MuiOnInput   on_skiptimestamps;        // keep timestamps
    protected MuiOnInput   on_verifyfieldstamp;      // verify field stamps
    protected MuiOnInput   on_zerobuffers;           // zero disk write buffers each refill
    protected MuiOnInput   on_bufstamp;              // copy image time/date stamp from library to header
    protected MuiOnInput   on_autoname;              // auto file naming upon record
    protected MuiButton    btn_alloc;
    protected MuiButton    btn_driverassist;
    protected MuiFilesInput fi_pathnames;
    protected MuiFilesInput[] fi_pathnamess;
    protected MuiFlip      flp_file;
    protected MuiDoxInput  dox_pathstyle;
    protected Frase        mesgSlow;
    protected String       mesgVideoToDisk;
    protected MuiButton    btn_style1;
    protected MuiButton    btn_style2;
    protected MuiButton    btn_preview;

    /**
     * Running statistics: N counts samples, S sums them, S2 sums their squares and Max keeps the
     * largest. captUpdateGUI shows the mean as S/N and the variance as S2/N minus the mean
     * squared. For read times of 2 and 4 ms, N=2, S=6 and S2=20, giving mean 3 and variance 1.
     * Samples are added only when parms.skipperformancestats is zero, and startCapture resets them
     * all.
     */
    protected long readbufstatN, readbufstatS, readbufstatS2, readbufstatMax;
    protected long iostatN, iostatT2T1S, iostatT2T1S2, iostatT2T1Max, iostatT3T2S, iostatT3T2S2, iostatT3T2Max;
    protected long ioqueuestatN;
    protected double  ioqueuestatS, ioqueuestatMax;
    /**
     * Per-unit board queue depth statistics, filled by statXCqueue and indexed by bit position in
     * the video control map, so these 16-entry arrays cover bits 0 to 15.
     */
    protected long[]  xcqueuestatN   = new long[16];
    protected long[]  xcqueuestatS   = new long[16];
    protected long[]  xcqueuestatMax = new long[16];
    protected MuiTextInput txt_readbufstats;
    protected MuiTextInput txt_initiostats;
    protected MuiTextInput txt_iostats;
    protected MuiTextInput txt_ioqueuestats;
    /**
     * The constructor creates only the entries whose bit is set in the control map, and every loop
     * over this array skips the null ones.
     */
    protected MuiTextInput[] txt_xcqueuestats = new MuiTextInput[16];

    /**
     * cardcapt holds the capture sub-tabs; setMuiDisable enables its Event Start and Event Stop
     * cards from parms.captop.
     */
    protected MuiCard cardcapt;
    protected MuiCard cardpause;

    /**
     * Caches the result of WinPeer.sysinfo, fetched once during the first Linux default-size
     * computation in setStateConstraints.
     */
    protected long[] sysinfo = null;

    /**************************************************************************/

    class FileAsync extends WinFileAsync
    {
        /**
         * An asynchronous file write request that also carries what captIOCompleteCheck needs once
         * the write finishes: the frame buffer index buf, the frame number id, the time stamps and
         * an image address handed to addNewFrame. startCapture creates one object per unit and
         * slot and keeps it in captwfb; captwfa references it only while its write is pending.
         */
        long adrs;
        int  buf;
        int  id;
        long[] times;
        long imgadrs;

        public FileAsync()
        {
            super(true);
        }

        /**
         * Stores the bookkeeping values, then forwards the transfer parameters (address, byte
         * count, offset, size, action) to the inherited ioInit. The extra fields are assigned
         * first, so they already hold this request's values when the inherited call takes over.
         */
        public void ioInit(
                WinFile f,
                long adrs,
                int cnt,
                int offset,
                int disksize,
                int action,
                int buf,
                int id,
                long[] times,
                long imgadrs)
        {
            // Rejects re-initialisation while the inherited inuse flag is set. The capture code
            // calls waitTilDoneAndReset on a finished request before its slot is queued again.
            if (inuse) throw new IllegalStateException ();
            this.adrs   = adrs;
            this.buf    = buf;
            this.id     = id;
            this.times  = times;
            this.imgadrs= imgadrs;
            super.ioInit (f,
                    adrs,
                    cnt,
                    offset,
                    disksize,
                    action);
        }
    }

    // One JpixelMem buffer per board.
    protected JpixelMem[] playmembuf = new JpixelMem[16];
    /**
     * Playback read buffers, one per unit bit. playmembufadrs holds the address actually used,
     * which startPlay may move forward inside the allocation for sector alignment.
     */
    protected long[]      playmembufadrs = new long[16];

    // multiple JpixelMem buffers per board
    protected JpixelMem[][] captmembuf = new JpixelMem[16][100];
    /**
     * Capture buffers indexed [unit bit][slot]. The number of slots used is seqio.getNAsync(), and
     * ni_ioQueueN limits the queue size to 1..100, the size of the second dimension.
     * captmembufadrs is the sector-aligned address inside each allocation, captmembufsize is the
     * usable bytes per unit, and captmembufused is how many bytes of a slot are filled so far,
     * with 0 meaning the slot is empty.
     */
    protected long[][]      captmembufadrs = new long[16][100];
    protected int[]       captmembufsize = new int[16];
    protected int[][]      captmembufused = new int[16][100];

    // FileAsync for each buffer of each board: allocated (captwfb) and pending (captwfa)
    protected FileAsync[][] captwfa = new FileAsync[16][100];
    /**
     * A non-null captwfa entry marks a slot whose write is still in flight. captIOFreeIndex and
     * captIOCompleteCheck rely on that, and captIOCompleteCheck sets the entry back to null once
     * the write is retired.
     */
    protected FileAsync[][] captwfb = new FileAsync[16][100];

    /**
     * Physical addresses of the board's frame buffers, read in startCapture when there are at most
     * 256 buffers and null otherwise. The read routines pass entry bi-1 when the array is present,
     * and fall back to the state value 0x7A00 plus the define state when it is not.
     */
    protected long[] pixcibufadrs;

    /**
     * Builds all widgets bound to parms(), lays them out in tabs and applies the initial enable
     * state. The capture object is watched only when the preview viewer is the same as the
     * playback viewer.
     */
    public PIXCISeqDiskAdjustPanel(
            MuiInputee inputee,
            Kpxlib kpxlibp,
            PIXCISeqDiskImageObj seqiop,
            ImageVorker play,
            VideoImageObj capt,
            ImageVorkerVideo previewiv,
            PIXCISeqDiskParms parmsp)
    {
        super(kpxlibp,capt,previewiv,seqiop,play,parmsp);
        seqio=seqiop;
        seqiv=play;
        MoiFrases f=new MoiFrases(getClass());
        // captReportOverrun shows this message when a frame could not be saved because the
        // previous one was still being written.
        mesgSlow=f.ferror("A captured image could not be saved.\nPrevious image is still being saved.\nUse a faster disk or a slower capture rate.");
        mesgVideoToDisk=f.error("Video to disk file");

        // GUI Image Buffer Index.
        playbuffer=play.getCurrentBuffer();
        setStampText(playbuffer,0);

        /**************************************************************************
        /* Capture File
        /**************************************************************************/
        if (capt.getVideoControlUnitCount() == 1) {
            // With one unit, this input edits a single file name. The MoiFiles index range runs
            // from 0 to the unit count minus one, and later code asks it for one name per unit
            // with getName(n).
            fi_pathnames     =new MuiFilesInput(this,null,new MoiFiles(seqio.getFilenames(),'?',0,capt.getVideoControlUnitCount()-1),f,
                    "Video to Disk File","Image File",f,
                    "Video to Disk File",true,32,6,0x01300000,".vif",MuiSystem.theDefaultDirectory);
        }
        else {
            // With several units the same input holds a file pattern; it gets matching labels and
            // a different style flag value.
            fi_pathnames     =new MuiFilesInput(this,null,new MoiFiles(seqio.getFilenames(),'?',0,capt.getVideoControlUnitCount()-1),f,
                    "Video to Disk File Pattern","Image File Pattern",f,
                    "Video to Disk Files",true,32,6,0x00600000,".vif",MuiSystem.theDefaultDirectory);
        }

        // Alternate path style #4
        fi_pathnamess = new MuiFilesInput[capt.getVideoControlUnitCount()];
        // Builds one file input per enabled unit. n is the unit's ordinal among the set bits and
        // indexes fi_pathnamess, while b is the bit position used in the label. For control map
        // binary 1010, the units at bits 1 and 3 get fi_pathnamess[0] labelled Unit 1 and
        // fi_pathnamess[1] labelled Unit 3.
        int control_map=capt.getVideoControlMap();
        int n=0;
        int b=0;
        while (control_map!=0)
        {
            if ((control_map&1)!=0)
            {
                fi_pathnamess[n]     =
                        new MuiFilesInput(this,null,new MoiFiles(seqio.getFilenames(),'?',0,0),f,
                                "Video to Disk File, Unit "+Integer.toString(b),"Image File Pattern, Unit "+Integer.toString(b),f,
                                "Video to Disk File, Unit "+Integer.toString(b),true,32,6,0x01700000,".vif",MuiSystem.theDefaultDirectory);
            }
            // n advances only for set bits, so it stays in step with the array length, which
            // equals the unit count.
            n        +=((control_map&(1<<0))!=0)? 1 : 0;
            control_map>>=1;
            b++;
        }
        // The path style choice is stored in parms().pathstyle. Each item is enabled only when it
        // suits the unit count: one unit allows only PATHONE, and several units allow PATHPATTERN
        // or PATHMULTIPLE.
        dox_pathstyle      =
                new MuiDoxInput(this,new RefIntVar(parms().pathstyle),-1,true,0x20000);
        dox_pathstyle        .addItem(f,"1 File", "One File",               PIXCISeqDiskParms.PATHONE,  capt.getVideoControlUnitCount()==1);
        dox_pathstyle        .addItem(f,"1 Pattern","One File Pattern",     PIXCISeqDiskParms.PATHPATTERN,  capt.getVideoControlUnitCount()>1);
        dox_pathstyle        .addItem(f,"1 File/Unit","One File per Unit",  PIXCISeqDiskParms.PATHMULTIPLE,  capt.getVideoControlUnitCount()>1);
        dox_pathstyle        .fixVarActive();
        dox_pathstyle        .setTip(f,"With a single unit, a single file name is always used."                 , PIXCISeqDiskParms.PATHONE);
        dox_pathstyle        .setTip(f,"With multiple units under common controls, use a single file pattern, indexed for each.", PIXCISeqDiskParms.PATHPATTERN);
        dox_pathstyle        .setTip(f,"With multiple units under common controls, provide one file name for each.", PIXCISeqDiskParms.PATHMULTIPLE);

        /**************************************************************************/

        gon_winmodes=new MuiGOnInput(this,new RefIntVar(parms().winModes),true,0);
        // Each item's two values are the same bit, so checking an item sets exactly that bit in
        // winModes.
        gon_winmodes         .addItem(f,"Use Win API WRITE_THROUGH",         0x80000000,        0x80000000,        true);
        gon_winmodes         .addItem(f,"Use Win API NO_BUFFERING",          0x20000000,        0x20000000,        true);

        gon_winmodes         .addItem(f,"Use Win API OVERLAPPED",            0x40000000,        0x40000000,        true);

        // The Linux items set the bits labelled O_NONBLOCK, O_SYNC and O_DIRECT in lnxModes, using
        // the same value-equals-mask pattern.
        gon_lnxmodes=new MuiGOnInput(this,new RefIntVar(parms().lnxModes),true,0);
        gon_lnxmodes         .addItem(f,"Use Linux API O_NDELAY/O_NONBLOCK", 0x800,             0x800,             true);
        gon_lnxmodes         .addItem(f,"Use Linux API O_SYNC",              0x1000,            0x1000,            true);
        gon_lnxmodes         .addItem(f,"Use Linux API O_DIRECT",            0x4000,            0x4000,            true);
        // Each toggle writes 1 or 0 into its parms field through a RefIntVar, and getMuiInput
        // reads the values back.
        on_updatediskstats   =new MuiOnInput(this,new RefIntVar(parms().updatediskstats),1,1,f,
                "Update Disk Space Statistics during Recording",true,true,48);

        on_skiptimestamps    =new MuiOnInput(this,new RefIntVar(parms().skiptimestamps),1,1,f,
                "Retain Time Stamps",false,true,48);

        on_verifyfieldstamp  =new MuiOnInput(this,new RefIntVar(parms().captverifyfieldstamp),1,1,f,
                "Verify PIXCI Field Stamps",true,true,48);

        on_zerobuffers       =new MuiOnInput(this,new RefIntVar(parms().captzerobuffers),1,1,f,
                "Pre-Clear Disk Buffers",true,true,48);

        on_capttruncate      =new MuiOnInput(this,new RefIntVar(parms().capttruncate),1,1,f,
                "Truncate File after Record",true,true,16);

        btn_style1=new MuiButton(this,f,"Single Image Viewer Style");
        btn_style2=new MuiButton(this,f,"Dual Image Viewer Style");

        on_bufstamp           =new MuiOnInput(this,new RefIntVar(parms().captbufstamp),-1,1,f,
                "File Includes Image Date&Time Stamp",true,true,48);

        on_autoname          =new MuiOnInput(this,new RefIntVar(parms().captautoname),-1,1,f,
                "Auto File Name upon Record",true,true,48);

        /**************************************************************************/

        txt_readbufstats= new MuiTextInput(this,f,"Read Buffer Time Stats"    ,null,new RefStringVar("0/0/0/0"),MuiStyle.strWidth,false,3);
        // The statistics text fields use the format N/Mean/Variance/Max in milliseconds, or
        // N/Mean/Max for queue use. startCapture writes the zero strings back before each capture.
        txt_initiostats = new MuiTextInput(this,f,"I/O Init Time Stats"       ,null,new RefStringVar("0/0/0/0"),MuiStyle.strWidth,false,3);
        txt_iostats     = new MuiTextInput(this,f,"I/O Time Stats"            ,null,new RefStringVar("0/0/0/0"),MuiStyle.strWidth,false,3);
        txt_ioqueuestats= new MuiTextInput(this,f,"I/O Queue Used Stats"      ,null,new RefStringVar("0/0/0")  ,MuiStyle.strWidth,false,3);
        txt_readbufstats.setUnits(f,"N/Mean/Variance/Max "+MoiStrDblTime.xMesgMilliSec);
        txt_initiostats .setUnits(f,"N/Mean/Variance/Max "+MoiStrDblTime.xMesgMilliSec);
        txt_iostats     .setUnits(f,"N/Mean/Variance/Max "+MoiStrDblTime.xMesgMilliSec);
        txt_ioqueuestats.setUnits(f,"N/Mean/Max");

        // Unlike fi_pathnamess, txt_xcqueuestats is indexed by bit position b, matching
        // xcqueuestatN and its companion arrays. The unit suffix is added to the label only when
        // there is more than one unit.
        control_map=capt.getVideoControlMap();
        b=0;
        while (control_map!=0) {
            if ((control_map&1)!=0) {
                String number=(capt.getVideoControlUnitCount()==1)? "" : " Unit "+Integer.toString(b);
                txt_xcqueuestats[b]= new MuiTextInput(this,f,kpxlibp.getBoardName()+number+" Queue Used Stats",null,new RefStringVar("0/0/0"),MuiStyle.strWidth,false,3);
                txt_xcqueuestats[b].setUnits(f,"N/Mean/Max");
            }
            control_map>>=1;
            b++;
        }
        /* Advanced */
        /* Multi-buffer Queue */
        ni_xcqueueN  =new MuiNumInput(this,f,kpxlibp.getBoardName()+" Queue Size",null,new RefIntVar(capt.getImdim3().sez),
                null,new MoiStrLong(10),null,MuiStyle.intWidth,false,11);
        /* I/O Parms */
        ni_ioQueueN    =new MuiNumInput(this,f,"Disk I/O Queue Size",null,new RefIntVar(parms().ioQueueN),
                new MoiConstraintLong(1,100),new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth,0x410000);
        // The OS sector, cluster and frame size fields start at 0, and muiAction fills them after
        // a file is opened. ni_xcqueueN above shows the board's buffer count imdim3.sez.
        ni_oslogisectorsize=new MuiNumInput(this,f,"Disk Logical Sector Size",null,new RefLongVar(0),
                null,new MoiStrLongBytes(2,199,1,1),null,MuiStyle.intWidth,false,11);
        ni_osphyssectorsize=new MuiNumInput(this,f,"Disk Physical Sector Size",null,new RefLongVar(0),
                null,new MoiStrLongBytes(2,199,1,1),null,MuiStyle.intWidth,false,11);
        ni_osclustorsize=new MuiNumInput(this,f,"Disk Clustor Size",null,new RefLongVar(0),
                null,new MoiStrLongBytes(2,199,1,1),null,MuiStyle.intWidth,false,11);
        // The alignment size may range from 0 to 0x1000000 bytes (16 MiB), and the buffer size
        // from 0 to 0x4000000 bytes (64 MiB). setStateConstraints may overwrite both.
        ni_xsectorsize      =new MuiNumInput(this,f,"Disk I/O Alignment Size",null,new RefIntVar(parms().ysectorsize),
                new MoiConstraintLong(0, 0x1000000),new MoiStrLongBytes(2,199,1,1),new MoiIncDecLong(1),MuiStyle.intWidth,true,0x10000);
        on_xsectorsizedflt=new MuiOnInput(this,new RefIntVar(parms().ysectorsizedflt),1,1,f,
                "Use Default","Disk I/O Alignment Size: Use Default",true,true,48);

        ni_xrwsize      =new MuiNumInput(this,f,"Disk I/O Buffer Size",null,new RefIntVar(parms().yrwsize),
                new MoiConstraintLong(0, 0x4000000),new MoiStrLongBytes(2,199,1,1),new MoiIncDecLong(1),MuiStyle.intWidth,true,0x10000);
        on_xrwsizedflt=new MuiOnInput(this,new RefIntVar(parms().yrwsizedflt),1,1,f,
                "Use Default","Disk I/O Buffer Size: Use Default",true,true,48);


        ni_frameiosize      =new MuiNumInput(this,f,"Frame Buffer I/O Size",null,new RefLongVar(0),
                null,new MoiStrLongBytes(2,199,1,1),null,MuiStyle.intWidth,false,11);
        ni_framebufsize     =new MuiNumInput(this,f,"Frame Buffer Size",null,new RefLongVar(0),
                null,new MoiStrLongBytes(2,199,1,1),null,MuiStyle.intWidth,false,11);

        // Displays the disk space a full recording needs, computed in setMuiConstraints.
        ni_rqrdspace   =new MuiNumInput(this,f,"Required Disk Space",null,new RefLongVar(0),
                null,new MoiStrLongBytes(2,2046,4,1),null,MuiStyle.intWidth,false,3);

        btn_alloc=new MuiButton(this,f,"Allocate");

        /**************************************************************************/

        if (!kpxlibp.hasOnBoardFrameBuffers(capt.getUnitID()))
        {
            // The assistant button exists only for boards without on-board frame buffers, and only
            // under one of these style checks. If none holds, btn_driverassist stays null and the
            // Configure box is not built.
            if (XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle())
            {
                btn_driverassist=new MuiButton(this,f,"Driver Assistant",0,64);
            }
            if (XXAP.isCViewStyle())
            {
                btn_driverassist=new MuiButton(this,f,"Buffer Setup",0,64);
            }
        }
        // Preview is offered only when the preview viewer is the playback viewer, which is also
        // the condition under which the constructor later watches the capture object.
        if (previewiv==play)
        {
            btn_preview=new MuiButton(this,f,"Preview");
        }

        /**************************************************************************/

        seqstate=(seqio.getFilenames().length()>0)? 0 : -1;
        //------ Get User input. ------
        getMuiInput(null);

        /**************************************************************************/

        // Set Constraint on from Library & set default values.
        setStateConstraints();

        // Set constraint on from Library & set default values.
        setMuiConstraints(null);

        // By this point seqstate is 0 when seqio already has file names and -1 otherwise.
        // getMuiInput, setStateConstraints and setMuiConstraints have also run, so the widgets
        // show derived values before they are laid out. Many widgets placed below, such as
        // ni_captmaximages and dox_captmode, are inherited.
        MuiBoxN capBuffers=new MuiBoxN(f,"Capture Buffers",new GridBagLayout());
        AwtX.gridBagAdd(capBuffers,0,-1,1,1,1.0,0.0,GridBagConstraints.WEST,ni_captmaximages);
        AwtX.gridBagAdd(capBuffers,1,-1,1,1,1.0,0.0,GridBagConstraints.EAST,ni_rqrdspace);

        MuiBoxN capTiming=new MuiBoxN(f,"Capture Timing",new GridBagLayout());
        AwtX.gridBagAdd(capTiming,0,-1,1,3,GridBagConstraints.WEST,dox_captmode);
        AwtX.gridBagAdd(capTiming,1,-1,1,1,1.0,0.0                        ,GridBagConstraints.EAST,GridBagConstraints.NONE,new Label(""));
        AwtX.gridBagAdd(capTiming,2,-1,1,1,GridBagConstraints.EAST,ni_captfieldint);
        AwtX.gridBagAdd(capTiming,2,-1,1,1,GridBagConstraints.EAST,ni_capttimeint);

        MuiBoxN capMode=new MuiBoxN(f,"Capture Mode",new GridBagLayout());
        dox_captop0.setLayout(new GridLayout(0,1));
        dox_captop1.setLayout(new GridLayout(-1,2,0,0));
        AwtX.gridBagAdd(capMode,0,-1,1,2,GridBagConstraints.WEST,dox_captop0);
        AwtX.gridBagAdd(capMode,1,-1,1,2,1.0,0.0                         ,GridBagConstraints.EAST,GridBagConstraints.NONE,new Label(""));
        AwtX.gridBagAdd(capMode,2,-1,2,2,GridBagConstraints.EAST,dox_captop1);

        MuiBoxN diskInfo=new MuiBoxN(f,"Disk Info",new GridBagLayout());
        AwtX.gridBagAdd(diskInfo,1,-1,1,1,GridBagConstraints.EAST,ni_diskspace);
        AwtX.gridBagAdd(diskInfo,1,-1,1,1,GridBagConstraints.EAST,ni_freespace);

        MuiBoxN capPerson=new MuiBoxN(f,"Status",new GridBagLayout());
        AwtX.gridBagAdd(capPerson,1,-1,1,1,GridBagConstraints.EAST,ni_captrate2);
        AwtX.gridBagAdd(capPerson,1,-1,1,1,GridBagConstraints.EAST,ni_captrate1);
        AwtX.gridBagAdd(capPerson,1,-1,1,1,GridBagConstraints.EAST,ni_captsaved);
        AwtX.gridBagAdd(capPerson,1,-1,1,1,GridBagConstraints.EAST,ni_captured);

        // capControl stays null when there is no driver assistant button, and it is still handed
        // to gridBagAdd for the capture tab.
        MuiBoxN capControl=null;

        if (btn_driverassist!=null)
        {
            capControl=new MuiBoxN(f,"Configure",new GridBagLayout());
            AwtX.gridBagAdd(capControl,0,0,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_driverassist);
        }

        MuiBoxN capAdvInfo=new MuiBoxN(f,"Capture Advanced Info",new GridBagLayout());

        MuiBoxN capAdvAdv=new MuiBoxN(f,"Capture Advanced Options",new GridBagLayout());

        MuiPanel capAdv=new MuiPanel(new GridBagLayout());
        gon_winmodes.setLayout(new GridLayout(0,1));
        gon_lnxmodes.setLayout(new GridLayout(0,1));
        AwtX.gridBagAdd(capAdvInfo,0,-1,2,1,GridBagConstraints.EAST,ni_oslogisectorsize);
        AwtX.gridBagAdd(capAdvInfo,0,-1,2,1,GridBagConstraints.EAST,ni_osphyssectorsize);
        AwtX.gridBagAdd(capAdvInfo,0,-1,2,1,GridBagConstraints.EAST,ni_osclustorsize);
        AwtX.gridBagAdd(capAdvInfo,0,-1,2,1,GridBagConstraints.EAST,ni_framebufsize);
        AwtX.gridBagAdd(capAdvInfo,0,-1,2,1,GridBagConstraints.EAST,ni_frameiosize);
        AwtX.gridBagAdd(capAdvInfo,0,-1,2,1,GridBagConstraints.EAST,ni_xcqueueN);

        AwtX.gridBagAdd(capAdvAdv,0,-1,2,1,GridBagConstraints.EAST,ni_ioQueueN);
        AwtX.gridBagAdd(capAdvAdv,0,-1,2,1,GridBagConstraints.EAST,ni_xsectorsize);
        AwtX.gridBagAdd(capAdvAdv,2,1,1,1,GridBagConstraints.EAST,on_xsectorsizedflt);
        AwtX.gridBagAdd(capAdvAdv,0,-1,2,1,GridBagConstraints.EAST,ni_xrwsize);
        AwtX.gridBagAdd(capAdvAdv,2,2,1,1,GridBagConstraints.EAST,on_xrwsizedflt);

        // Only the mode group for the running platform is placed, but getMuiInput still reads both
        // groups.
        if (WinPeer.isWindows()) AwtX.gridBagAdd(capAdvAdv,0,-1,3,3,GridBagConstraints.CENTER,gon_winmodes,MuiStyle.getScaledVerticalInsets(150));
        if (WinPeer.isLinux()  ) AwtX.gridBagAdd(capAdvAdv,0,-1,3,3,GridBagConstraints.CENTER,gon_lnxmodes,MuiStyle.getScaledVerticalInsets(150));

        AwtX.gridBagAdd(capAdvAdv,0,-1,3,3,GridBagConstraints.CENTER,dox_captfifomode,MuiStyle.getScaledVerticalInsets(150));
        AwtX.gridBagAdd(capAdvAdv,0,-1,3,1,GridBagConstraints.CENTER,on_capttruncate);
        AwtX.gridBagAdd(capAdvAdv,0,-1,3,1,GridBagConstraints.CENTER,on_captnoautoplay);
        AwtX.gridBagAdd(capAdv,0,-1,1,1,GridBagConstraints.WEST,GridBagConstraints.BOTH,capAdvInfo);
        AwtX.gridBagAdd(capAdv,0,-1,1,1,GridBagConstraints.WEST,GridBagConstraints.BOTH,capAdvAdv);

        MuiBoxN capStats=new MuiBoxN(f,"Capture Stats",new GridBagLayout());
        AwtX.gridBagAdd(capStats,1,-1,1,1,GridBagConstraints.EAST,txt_readbufstats);
        AwtX.gridBagAdd(capStats,1,-1,1,1,GridBagConstraints.EAST,txt_initiostats);
        AwtX.gridBagAdd(capStats,1,-1,1,1,GridBagConstraints.EAST,txt_iostats);
        AwtX.gridBagAdd(capStats,1,-1,1,1,GridBagConstraints.EAST,txt_ioqueuestats);
        // Adds one queue-stat line for each unit that has a field.
        for (int i=0; i<txt_xcqueuestats.length; i++)
        {
            if (txt_xcqueuestats[i]==null) continue;
            AwtX.gridBagAdd(capStats,1,-1,1,1,GridBagConstraints.EAST,txt_xcqueuestats[i]);
        }
        AwtX.gridBagAdd(capStats,1,-1,1,1,GridBagConstraints.EAST,on_skipperformancestats,MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(capStats,1,-1,1,1,GridBagConstraints.EAST,on_updatediskstats,MuiStyle.getScaledVerticalInsets(50));

        /**************************************************************************
        /* R&D
        /**************************************************************************/
        MuiBoxN captRD=new MuiBoxN(f,"R&D",new GridBagLayout());
        // The R&D box gets its contents only under these checks, and the tab itself is added later
        // under the same conditions. A customization check shows only the field stamp option.
        if (XXAP.okObscureEPIX())
        {
            AwtX.gridBagAdd(captRD,2,-1,1,1,GridBagConstraints.EAST,ni_captpriority);
            AwtX.gridBagAdd(captRD,2,-1,1,1,GridBagConstraints.EAST,ni_captsleep);
            AwtX.gridBagAdd(captRD,2,-1,1,1,GridBagConstraints.EAST,ni_capttout);
            AwtX.gridBagAdd(captRD,2,-1,1,1,GridBagConstraints.EAST,lst_captwait);

            AwtX.gridBagAdd(captRD,1,-1,1,1,GridBagConstraints.EAST,on_skipreadbuffer);
            AwtX.gridBagAdd(captRD,1,-1,1,1,GridBagConstraints.EAST,on_skipwritebuffer);
            AwtX.gridBagAdd(captRD,1,-1,1,1,GridBagConstraints.EAST,on_skipplayguiupdates);
            AwtX.gridBagAdd(captRD,1,-1,1,1,GridBagConstraints.EAST,on_skiptimestamps);
            AwtX.gridBagAdd(captRD,1,-1,1,1,GridBagConstraints.EAST,on_verifyfieldstamp);

            AwtX.gridBagAdd(captRD,1,-1,1,1,GridBagConstraints.EAST,on_zerobuffers);

        }
        else if (XXAP.okCustomized("user1@lab.example"))
        {
            AwtX.gridBagAdd(captRD,1,-1,1,1,GridBagConstraints.EAST,on_verifyfieldstamp);
        }

        MuiPanel capFileA=new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(capFileA,0,-1,4,1,GridBagConstraints.WEST,fi_pathnames);
        MuiPanel capFileA2=new MuiPanel(new GridBagLayout());
        for (int i=0; i<fi_pathnamess.length; i++)
        {
            AwtX.gridBagAdd(capFileA2,0,-1,4,1,GridBagConstraints.WEST,fi_pathnamess[i]);
        }

        // setMuiDisable selects the flip with pathstyle&PATHMULTIPLE, which gives 0 for the single
        // and pattern styles. Key 4 must equal the PATHMULTIPLE flag for the per-unit inputs to
        // show.
        flp_file=new MuiFlip();
        flp_file.addFlip(0,capFileA);
        flp_file.addFlip(4,new MuiScrollPanel(capFileA2,0,3));
        MuiBoxN capFileB=new MuiBoxN(f,"",new GridBagLayout());
        AwtX.gridBagAdd(capFileB,0,-1,3,3,GridBagConstraints.CENTER,GridBagConstraints.BOTH,flp_file);
        AwtX.gridBagAdd(capFileB,3,-1,1,3,GridBagConstraints.EAST,new Label(" "));
        AwtX.gridBagAdd(capFileB,4,-1,1,3,GridBagConstraints.EAST,dox_pathstyle);
        AwtX.gridBagAdd(capFileB,0,-1,3,1,GridBagConstraints.EAST,on_writeprotect);
        AwtX.gridBagAdd(capFileB,0,-1,3,1,GridBagConstraints.EAST,on_autoprotect);
        AwtX.gridBagAdd(capFileB,0,-1,3,1,GridBagConstraints.EAST,on_autoname);
        AwtX.gridBagAdd(capFileB,0,-1,3,1,GridBagConstraints.EAST,on_bufstamp);

        MuiBoxN displaySel=new MuiBoxN(f,"Display Rate",new GridBagLayout());
        dox_playslowmode.setLayout(new GridLayout(1,0));
        AwtX.gridBagAdd(displaySel,0,-1,1,1,GridBagConstraints.WEST,on_playseqrepeat);
        AwtX.gridBagAdd(displaySel,0,-1,1,1,GridBagConstraints.WEST,on_playseqreverse);
        AwtX.gridBagAdd(displaySel,0,-1,1,1,GridBagConstraints.WEST,on_playaoilink);
        AwtX.gridBagAdd(displaySel,1,-1,1,1,GridBagConstraints.EAST              ,new Label("  "));
        AwtX.gridBagAdd(displaySel,2,-1,1,1,GridBagConstraints.EAST              ,ni_playseqstart);
        AwtX.gridBagAdd(displaySel,3,-1,1,1,GridBagConstraints.EAST              ,btn_playstarthere);
        AwtX.gridBagAdd(displaySel,4,-1,1,1,GridBagConstraints.EAST              ,btn_playstartrst);
        AwtX.gridBagAdd(displaySel,2,-1,1,1,GridBagConstraints.EAST              ,ni_playseqend);
        AwtX.gridBagAdd(displaySel,3,-1,1,1,GridBagConstraints.EAST              ,btn_playendhere);
        AwtX.gridBagAdd(displaySel,4,-1,1,1,GridBagConstraints.EAST              ,btn_playendrst);
        AwtX.gridBagAdd(displaySel,2,-1,1,1,GridBagConstraints.EAST              ,ni_playseqperiod);
        AwtX.gridBagAdd(displaySel,0,-1,4,1,GridBagConstraints.WEST              ,dox_playslowmode);

        MuiBoxN displaySel2=new MuiBoxN(f,"Display Buffer",new GridBagLayout());
        AwtX.gridBagAdd(displaySel2,0,-1,3,1,GridBagConstraints.EAST              ,ni_playbuffer);
        AwtX.gridBagAdd(displaySel2,0,-1,3,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL            ,ni_playbuffer.getScrollPot(),new Insets(0,0,0,0));

        MuiBoxN displaySel3=new MuiBoxN(f,"Display Stamp",new GridBagLayout());
        if (XXAP.isXXAPStyle() || XXAP.isCViewStyle())
        {
            // Adds one date field for each set bit of the control map, indexed by bit position.
            int cm=capt.getVideoControlMap();
            for (int i=0; cm!=0; i++)
            {
                if ((cm&(1<<0))!=0)
                {
                    AwtX.gridBagAdd(displaySel3,0,-1,3,1,GridBagConstraints.EAST              ,ni_dates[i]);
                }
                cm>>=1;
            }
        }
        MuiBoxN displaySel4=new MuiBoxN(f,"Display Overlay",new GridBagLayout());
        AwtX.gridBagAdd(displaySel4,0,-1,1,1,GridBagConstraints.EAST                   ,on_overlaydate);
        AwtX.gridBagAdd(displaySel4,0,-1,1,1,GridBagConstraints.EAST                   ,on_overlaybufn);
        AwtX.gridBagAdd(displaySel4,0,-1,1,1,GridBagConstraints.EAST                   ,on_stampdate);
        AwtX.gridBagAdd(displaySel4,0,-1,1,1,GridBagConstraints.EAST                   ,on_stampbufn);
        AwtX.gridBagAdd(displaySel4,1,-1,1,1,GridBagConstraints.EAST                ,new Label(" "));
        AwtX.gridBagAdd(displaySel4,2,0,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL                ,btn_textstyle);
        AwtX.gridBagAdd(displaySel4,2,2,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL                ,btn_marktext);

        MuiBoxN styleControl=new MuiBoxN(f,"Style",new GridBagLayout());
        AwtX.gridBagAdd(styleControl,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL                ,btn_style1);
        AwtX.gridBagAdd(styleControl,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL                ,btn_style2);

        /**************************************************************************/
        MuiCard tab0=new MuiCard();
        MuiCard tabR=new MuiCard(0x20000);
        // The pause and capture cards are kept in fields so setMuiDisable can enable their
        // sub-cards.
        cardpause   =new MuiCard(0x20000);
        cardpause.addCard(f,"Pause On","Capture Pause On",pik_pause1);
        cardpause.addCard(f,"Pause Off","Capture Pause Off",pik_pause0);

        cardcapt    =new MuiCard(0x20000);
        cardcapt.addCard(f,"Capture Rate & Mode",new MuiBorderPanel(capBuffers,null,capTiming,null,capMode));
        cardcapt.addCard(f,"Event Start","Capture Event Start",pik_trigger0);
        cardcapt.addCard(f,"Event Stop","Capture Event Stop",pik_trigger1);
        cardcapt.addCard(f,"Pause","Capture Pause",cardpause);
        cardcapt.addCard(f,"Advanced","Capture Advanced",new MuiScrollPanel(capAdv,0,3));
        cardcapt.addCard(f,"Stats","Capture Stats",capStats);

        tabR.addCard(f,"Display Rate",displaySel);
        tabR.addCard(f,"Display Stamp",displaySel3);
        tabR.addCard(f,"Display Overlay",displaySel4);

        tab0.addCard(f,"File",new MuiBorderPanel(null,null,capFileB,diskInfo,null));
        MuiPanel tabC=new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(tabC,0,0,2,3,GridBagConstraints.WEST,GridBagConstraints.BOTH,cardcapt);
        AwtX.gridBagAdd(tabC,2,0,1,2,GridBagConstraints.WEST,GridBagConstraints.BOTH,capPerson);
        AwtX.gridBagAdd(tabC,2,2,1,1,GridBagConstraints.WEST,GridBagConstraints.BOTH,capControl);
        tab0.addCard(f,"Capture",tabC);
        tab0.addCard(f,"Display",new MuiBorderPanel(null,null,tabR,null,displaySel2));

        // Uses the same checks as the R&D box contents above; the Style tab appears only under a
        // separate check.
        if (XXAP.okObscureEPIX() || XXAP.okCustomized("user1@lab.example"))
        {
            tab0.addCard(f,"R&D",captRD);
        }
        if (XXAP.okObscureRD())
        {
            tab0.addCard(f,"Style",styleControl);
        }

        /**************************************************************************/
        swingSetLayout(new BorderLayout());
        swingAdd("Center",tab0);
        // btn_preview is null when the preview and playback viewers differ, and the flow panel
        // receives it as it is.
        swingAdd("South",new MuiFlowPanel(btn_preview,btn_record,new Label("  "),btn_std,new Label("  "),btn_alloc));

        // Disable some items that should not be interactive when empty.
        setMuiDisable();

        // Registers for capture object notifications; dispose removes the registration under its
        // own matching condition.
        if (previewiv==play)
        {
            capt.addVatcher(this);
        }
    }

    /**
     * Narrows the inherited parms field to the disk parameter type, so its disk-specific fields
     * can be read and written.
     */
    protected final PIXCISeqDiskParms parms()
    {
        return (PIXCISeqDiskParms) parms;
    }

    /**************************************************************************/

    /* Release references and save the persistent values.
    */
    public void dispose()
    {
        //---- Drop references. ----
        {
            // Unregisters from the capture object only when the capture and playback viewers are
            // the same. It then pushes parms to the capture viewer and saves them as the shared
            // keeper, before the parent releases its own references.
            if (xciv==seqiv && xcio!=null)
            {
                xcio.removeVatcher(this);
            }
            if (xciv!=null)
            {
                xciv.setImageContextParms(parms);
            }
            // Save Persistent Values to shared Storage Area
            PIXCISeqDiskParms.setKeeper(parms);

            // Primary parent's class specific disposal procedure
            super.dispose();
        }
    }

    protected void finalize() throws Throwable
    {
        super.finalize();
    }

    /* Transfer input value(s) from Mui parameter(s) to shadow value(s).
    */
    protected void getMuiInput(Object arg)
    {
        // Copies each widget's value into parms(), guarding every field in case its widget does
        // not exist, and then lets the parent copy the inherited ones. Callers run this before
        // reading parms in muiAction and before setStateConstraints.
        if (on_updatediskstats!=null)
        {
            parms().updatediskstats    =on_updatediskstats  .getTheVar().get();   // update disk space stats during recording
        }

        if (on_skiptimestamps!=null)
        {
            parms().skiptimestamps     =on_skiptimestamps.getTheVar().get();   // retain frame time stamps
        }
        if (on_verifyfieldstamp!=null)
        {
            parms().captverifyfieldstamp  =on_verifyfieldstamp.getTheVar().get();   // field stamp
        }
        if (on_zerobuffers!=null)
        {
            parms().captzerobuffers  =on_zerobuffers.getTheVar().get();   // zero cap buffers
        }

        if (on_capttruncate!=null)
            parms().capttruncate    =on_capttruncate   .getTheVar().get();  // image file will be truncated after recording

        if (on_bufstamp!=null)
            parms().captbufstamp  =on_bufstamp.getTheVar().get();   // file includes image date & time stamp

        if (on_autoname!=null)
            parms().captautoname  =on_autoname.getTheVar().get();   // automatic file naming during record


        if (gon_winmodes!=null)
            parms().winModes  =gon_winmodes      .getTheVar().get();

        if (gon_lnxmodes!=null)
            parms().lnxModes  =gon_lnxmodes      .getTheVar().get();              /* OS call mode */

        /* multi-buffer/AIO parms */

        if (ni_ioQueueN!=null) {
            // The numeric inputs hold RefIntVar values, so the variable is cast to RefInt to read
            // an int.
            parms().ioQueueN   =((RefInt)(ni_ioQueueN .getTheVar())).get();         /* queue size for multibuff & AIO */
        }

        if (ni_xsectorsize!=null) {
            parms().ysectorsize=((RefInt)(ni_xsectorsize.getTheVar())).get();         /* disk I/O alignment size */
        }
        if (ni_xrwsize!=null) {
            parms().yrwsize    =((RefInt)(ni_xrwsize.getTheVar())).get();         /* disk I/O buffer size */
        }

        if (on_xsectorsizedflt!=null)
            parms().ysectorsizedflt=on_xsectorsizedflt.getTheVar().get();
        if (on_xrwsizedflt!=null)
            parms().yrwsizedflt=on_xrwsizedflt.getTheVar().get();

        if (dox_pathstyle!=null)
            parms().pathstyle = dox_pathstyle         .getTheVar().get();

        //----
        super.getMuiInput(arg);
    }

    protected  ImageVorker getPlayIV(ImageObj io,int b)
    {
        // Returns the viewer of unit b's slave object, or null when io is not a disk sequence
        // object.
        return (io instanceof PIXCISeqDiskImageObj)? ((PIXCISeqDiskImageObj) io).slaveio[b].findAVorker(null,false) : (ImageVorker) null;
    }

    protected ImageObj getPlayIO(ImageObj io,int b)
    {
        return (io instanceof PIXCISeqDiskImageObj)? ((PIXCISeqDiskImageObj) io).slaveio[b] : (ImageObj) null;
    }

    /**
     * Applies the enable rules without forcing every widget off.
     */
    protected void setMuiDisable()
    {
        setMuiDisable(false);
    }

    /* Enable/Disable input value(s) from Mui parameter(s)
    /* depending on the sequence state.
    */
    protected void setMuiDisable(boolean disablep)
    {
        // Maps seqstate to activity: 112 is play, 114 capture, 97 allocation, 108 preview, 0 idle,
        // and a negative value is the no-file state; these are the values other methods store in
        // seqstate. canOption also holds with no file when auto naming is on, because startCapture
        // creates the names itself.
        super.setMuiDisable(disablep);
        boolean activePlay   =(seqstate==112);
        boolean activeCapt   =(seqstate==114);
        boolean activeAlloc  =(seqstate==97);
        boolean activeNull   =(seqstate<0);
        boolean activePreview=(seqstate==108);
        boolean activeIdle   =(seqstate==0);
        boolean autonameNull =(seqstate<0 && parms.captautoname!=0);
        boolean canSize      =(activeIdle || activeCapt);
        boolean canAlloc     =(activeIdle || activeAlloc);
        boolean canFile      =(activeIdle || activeNull);
        boolean canPreview   =(activeIdle || activePreview);
        boolean canOption    =(activeIdle || activeCapt || autonameNull);

        // Returns before touching any widget of this class when btn_alloc has not been created
        // yet.
        if (btn_alloc            ==null) return;
        // Allocation is possible only while idle or already allocating, when the file is not write
        // protected and auto naming is off. Auto naming picks the file names only at capture
        // start.
        btn_alloc            .setEnabled(canAlloc && writeprotect==0 && parms().captautoname==0);
        btn_alloc            .setForeground((activeAlloc)?   MuiStyle.activityhighlightColor : MuiStyle.foreColor);

        // While capturing, these groups are inactive with mode 5; in other states inactive groups
        // use mode 0.
        gon_winmodes         .setActive(canOption,(activeCapt)? 5 : 0);
        gon_lnxmodes         .setActive(canOption,(activeCapt)? 5 : 0);

        // root is false only in the preview state and in any state value not listed above, and
        // then the file controls are fully inactive.
        boolean root=(canFile | activePlay | activeAlloc | activeCapt);
        // If path single file or pattern mode.
        int pathstyle= parms().pathstyle;
        // With the single or pattern style only the common input is active and every per-unit
        // input is off; the per-unit style does the reverse.
        if (((pathstyle&(PIXCISeqDiskParms.PATHONE|PIXCISeqDiskParms.PATHPATTERN))!=0))
        {
            fi_pathnames         .setActive(root,(canFile)? 0 : 5);

            for (int i=0; i<fi_pathnamess.length; i++)
            {
                fi_pathnamess[i].setActive(false,0);
            }
        }
        // Else one file per unit
        else
        {
            fi_pathnames         .setActive(false,0);

            for (int i=0; i<fi_pathnamess.length; i++)
            {
                fi_pathnamess[i].setActive(root,(canFile)? 0 : 5);
            }
        }
        dox_pathstyle        .setActive(root,(canFile)? 0 : 5);
        // Each path style item is active only when it suits the unit count: PATHONE needs exactly
        // one unit, and the other two need more than one.
        dox_pathstyle        .setActive1(PIXCISeqDiskParms.PATHONE,root && xcio.getVideoControlUnitCount()==1,(!canFile && xcio.getVideoControlUnitCount()==1)? 5 : 0);
        dox_pathstyle        .setActive1(PIXCISeqDiskParms.PATHPATTERN,root && xcio.getVideoControlUnitCount()>1,(!canFile && xcio.getVideoControlUnitCount()>1)? 5 : 0);
        dox_pathstyle        .setActive1(PIXCISeqDiskParms.PATHMULTIPLE,root && xcio.getVideoControlUnitCount()>1,(!canFile && xcio.getVideoControlUnitCount()>1)? 5 : 0);

        /* multi-buffer/AIO parms */
        ni_ioQueueN          .setActive(canOption,(activeCapt)? 5 : 0);

        // With the default flag on and a file open, the field shows the computed value but cannot
        // be edited. With no file it follows the normal rule.
        if (parms().ysectorsizedflt!=0 && !activeNull)
            ni_xsectorsize   .setActive(false,3);
        else
            ni_xsectorsize   .setActive(canSize,(activeCapt)? 5 : 0);
        if (parms().yrwsizedflt!=0 && !activeNull)
            ni_xrwsize       .setActive(false,3);
        else
            ni_xrwsize       .setActive(canSize,(activeCapt)? 5 : 0);

        on_xsectorsizedflt   .setActive(canOption,(activeCapt)? 5 : 0);
        on_xrwsizedflt       .setActive(canOption,(activeCapt)? 5 : 0);

        // Auto update
        on_updatediskstats   .setActive(canOption || canAlloc,0);

        on_skiptimestamps    .setActive(canOption,(activeCapt)? 5 : 0);
        on_verifyfieldstamp  .setActive(canOption,(activeCapt)? 5 : 0);
        on_zerobuffers       .setActive(canOption,(activeCapt)? 5 : 0);

        on_capttruncate      .setActive(canOption,(activeCapt)? 5 : 0);

        on_bufstamp          .setActive(canOption,(activeCapt)? 5 : 0);
        // Unlike most options, auto naming can still be changed when no file is set.
        on_autoname          .setActive(canSize || activeNull,(activeCapt)? 5 : 0);

        // These display-only fields are never editable; the second argument differs only when no
        // file is set.
        ni_oslogisectorsize  .setActive(false,(activeNull)? 0 : 3);
        ni_osphyssectorsize  .setActive(false,(activeNull)? 0 : 3);
        ni_osclustorsize     .setActive(false,(activeNull)? 0 : 3);
        ni_framebufsize      .setActive(false,(activeNull)? 0 : 3);
        ni_frameiosize       .setActive(false,(activeNull)? 0 : 3);
        ni_rqrdspace         .setActive(false,(activeNull)? 0 : 3);
        ni_xcqueueN          .setActive(false,(activeNull)? 0 : 3);

        // Assistant configure
        if (btn_driverassist!=null) btn_driverassist.setEnabled(activeIdle);
        // Style
        if (btn_style1!=null)
        {
            btn_style1.setEnabled(canFile && parms().windowStyle==50);
            btn_style2.setEnabled(canFile && parms().windowStyle==49);
        }
        // Preview
        if (btn_preview!=null)
        {
            // Preview needs live modes that the underlying video control supports, tested through
            // the helper below.
            btn_preview.setEnabled(canPreview && xcivgetVideoControlareLiveModesSupported(xciv));
            btn_preview.setForeground((activePreview)?   MuiStyle.activityhighlightColor : MuiStyle.foreColor);
        }

        if (cardcapt!=null) {
            // Event Start is enabled when captop has any bit of the mask 0xB0, and Event Stop when
            // the ISTRIGSTOP bit is set.
            cardcapt.setEnabled((this.parms.captop&0xB0)!=0,"Event Start");
            cardcapt.setEnabled((this.parms.captop&PIXCISeqCaptureParms.ISTRIGSTOP)!=0,"Event Stop");
        }

        on_stampdate.setActive(true,0);
        on_stampbufn.setActive(true,0);

        int pathstyle1 = parms().pathstyle;
        // Shows either the per-unit file inputs or the single input, according to pathstyle.
        flp_file.setFlip(pathstyle1&PIXCISeqDiskParms.PATHMULTIPLE);
    }

    /**
     * Derives the disk buffer and alignment sizes from the defaults, the platform and the open
     * files. It writes them to parms() and the widgets, then lets the parent apply its own
     * constraints.
     */
    protected void setStateConstraints ()
    {

        /* Capture Adv Option */
        if( parms().yrwsizedflt==1 )
        {
            // With the buffer size default on, the listed Windows versions use 0x1000000 bytes (16
            // MiB), and other Windows versions keep the current value.
            if (WinPeer.isWindows())
            {
                if (WinPeer.isWin2K()         ||
                        WinPeer.isWinXP()         ||
                        WinPeer.isWinS03()        ||
                        WinPeer.isWinXPx64()      ||
                        WinPeer.isWinVS()         ||
                        WinPeer.isWinVSx64()      ||
                        WinPeer.isWin7()          ||
                        WinPeer.isWin7x64()       ||
                        WinPeer.isWin810()        ||
                        WinPeer.isWin81011x64()
                )
                    parms().yrwsize   =     0x1000000;
            }
            if( WinPeer.isLinux() )
            {
                // On Linux, a pointer size of 8 bytes always gets 16 MiB. Otherwise physical
                // memory is sysinfo[4] pages times the page size in sysinfo[13], and 16 MiB is
                // used only when that exceeds 0x20000000 (512 MiB). For 262144 pages of 4096
                // bytes, memory is 1 GiB, so the larger buffer is chosen.
                if (Jpximage.pixelptrsize()==8)
                {
                    parms().yrwsize   =     0x1000000;
                }
                else
                {
                    if (sysinfo==null)
                    {
                        sysinfo=new long[14];
                        WinPeer.sysinfo(sysinfo);
                    }
                    // Larger buffer only with more than 512MB of physical memory.
                    long pgsize   =sysinfo[13];
                    long physmem  =sysinfo[4]*pgsize;
                    if( physmem>0x20000000 )
                        parms().yrwsize   =     0x1000000;
                }
            }
            // Rebinds the field to the possibly changed value; if no rule matched, it shows the
            // previous yrwsize.
            ni_xrwsize.setVar(          new RefIntVar(parms().yrwsize)         );
        }

        if (seqio!=null && ni_xrwsize!=null)
        {
            // The buffer must hold at least one frame: with yrwsize at 1 MiB and a 2 MiB frame I/O
            // size, yrwsize becomes 2 MiB. This runs after the default, so a frame larger than 16
            // MiB overrides it.
            if (parms().yrwsize<seqio.getFrameIOSize())
            {
                ni_xrwsize.setVar(new RefIntVar(parms().yrwsize=seqio.getFrameIOSize()));
            }
            // With a user-chosen size and a known sector size, yrwsize is replaced by IntX.multup
            // of itself and the sector size whenever the two differ.
            if ((parms().yrwsizedflt==0) && (seqio.getDiskSectorSize()>0) && IntX.multup(parms().yrwsize,seqio.getDiskSectorSize())!=parms().yrwsize)
            {
                ni_xrwsize.setVar(new RefIntVar(parms().yrwsize=IntX.multup(parms().yrwsize,seqio.getDiskSectorSize())));
            }
        }
        if (seqio!=null && ni_xsectorsize!=null)
        {
            // With the alignment default on, the alignment size follows the disk's sector size,
            // but only when seqio reports a sector size greater than zero.
            if ((parms().ysectorsizedflt==1) && (seqio.getDiskSectorSize()>0))
                ni_xsectorsize.setVar(new RefIntVar(parms().ysectorsize=seqio.getDiskSectorSize()));
        }

        super.setStateConstraints();
    }

    /* Set parameter ranges from Library and default.
    /*
    /* New parameter values may be written back into shadow value(s)
    /* if a Library/File value conflicts.
    */
    protected void setMuiConstraints(Object arg)
    {
        // The required disk space is the frame I/O size times the unit count times captmaximages.
        // It is computed in long after the first cast, so the product does not wrap: 4194304 bytes
        // times 2 units times 1000 images is 8388608000, beyond the int range.
        if (seqio!=null)
        {
            // Disk space needed for all frames of all units.
            ni_rqrdspace         .setVar(new RefLongVar((long) seqio.getFrameIOSize()*xcio.getVideoControlUnitCount()*parms.captmaximages));
        }

        // Playback range.
        ni_playseqstart      .setConstraints(new MoiConstraintLong(0,Math.max(0,imagessaved-1)));
        // Playback positions range from 0 to imagessaved-1, clamped to 0 when nothing is saved;
        // the buffer field also gets imagessaved as its count.
        ni_playbuffer        .setConstraints(new MoiConstraintLong(0,Math.max(0,imagessaved-1),'i',imagessaved));
        ni_playseqend        .setConstraints(new MoiConstraintLong(0,Math.max(0,imagessaved-1)));

        // With the fastest capture option, a video control without live modes snaps in SNAPFIELD
        // mode with a field interval of twice its frames per snap. Otherwise LIVELIB captures
        // every field.
        if (parms.captfastest!=0) {
            if (!xciv.getVideoControl().areLiveModesSupported()) {
                parms.captfieldint=xciv.getVideoControl().getFramesPerSnap()*2;
                parms.captmode    =PIXCISeqCaptureParms.SNAPFIELD;
            } else {
                parms.captfieldint=1;
                parms.captmode    =PIXCISeqCaptureParms.LIVELIB;
            }
        }

        //---- Invoke parent method.
        super.setMuiConstraints(arg);
    }

    /**
     * Measures free space on the drive of the first name of the active input: the common input for
     * the single or pattern style, and unit 0's input for the per-unit style.
     */
    protected void updateFreeSpaceGUI()
    {
        int pathstyle = parms().pathstyle;
        if (((pathstyle&(PIXCISeqDiskParms.PATHONE|PIXCISeqDiskParms.PATHPATTERN))!=0)) {
            super.updateFreeSpaceGUI(fi_pathnames.getTheVar().getName(0));
        } else {
            super.updateFreeSpaceGUI(fi_pathnamess[0].getTheVar().getName(0));
        }
    }

    /**
     * Returns 0 when no considered name is set, 1 when all are set and -1 when they are mixed: any
     * non-empty name clears st0 and any empty one clears st1. evenifunused considers both the
     * common and the per-unit inputs regardless of style. If nothing is considered, the result is
     * 0.
     */
    private int chkPathnamesSet (boolean evenifunused)
    {
        int st0=1;
        int st1=1;
        int pathstyle = parms().pathstyle;
        if (((pathstyle&(PIXCISeqDiskParms.PATHONE|PIXCISeqDiskParms.PATHPATTERN))!=0) || evenifunused)
        {
            if (fi_pathnames.getTheVar().getName().length()>0) st0=0;
            else st1=0;
        }
        pathstyle = parms().pathstyle;
        if (((pathstyle&PIXCISeqDiskParms.PATHMULTIPLE)!=0) || evenifunused)
        {
            for (int i=0; i<fi_pathnamess.length; i++)
            {
                if (fi_pathnamess[i].getTheVar().getName().length()>0) st0=0;
                else st1=0;
            }
        }
        return (st0!=0)? 0 : (st1!=0)? 1 : -1;
    }

    /**
     * Gives the same three-way result as chkPathnamesSet, but for file existence: 0 when no named
     * file exists, 1 when all do and -1 when some do. Empty names are skipped. An input whose
     * start equals its end is tested as one name; otherwise each indexed name from start up to,
     * but not including, end is tested.
     */
    private int chkPathnamesExist (boolean evenifunused)
    {
        int st0=1;
        int st1=1;
        int pathstyle = parms().pathstyle;
        if (((pathstyle&(PIXCISeqDiskParms.PATHONE|PIXCISeqDiskParms.PATHPATTERN))!=0) || evenifunused)
        {
            if (fi_pathnames.getTheVar().getName().length()>0)
            {
                if (fi_pathnames.getTheVar().getStart()==fi_pathnames.getTheVar().getEnd())
                {
                    if (new MoiFile(fi_pathnames.getTheVar().getName()).exists()) st0 = 0; else st1 = 0;
                }
                else
                {
                    for (int i = fi_pathnames.getTheVar().getStart(); i<fi_pathnames.getTheVar().getEnd(); i++)
                        if (new MoiFile(fi_pathnames.getTheVar().getName(i)).exists()) st0 = 0; else st1 = 0;
                }
            }
        }
        pathstyle = parms().pathstyle;
        if (((pathstyle&PIXCISeqDiskParms.PATHMULTIPLE)!=0) || evenifunused)
        {
            for (int i=0; i<fi_pathnamess.length; i++)
            {
                if (fi_pathnamess[i].getTheVar().getName().length()==0) continue;
                if (fi_pathnamess[i].getTheVar().getStart()==fi_pathnamess[i].getTheVar().getEnd())
                {
                    if (new MoiFile(fi_pathnamess[i].getTheVar().getName()).exists()) st0=0; else st1=0;
                }
                else
                {
                    for (int j=fi_pathnamess[i].getTheVar().getStart(); j<fi_pathnamess[i].getTheVar().getEnd(); j++)
                    {
                        if (new MoiFile(fi_pathnamess[i].getTheVar().getName(j)).exists()) st0=0; else st1=0;
                    }
                }
            }
        }
        return (st0!=0)? 0 : (st1!=0)? 1 : -1;
    }

    /* Depending upon the state and the object, perform some processing.
    */
    public void muiAction(Object src,Object arg0,Object arg1)
    {

        // Disk I/O buffer size default
        if (src==on_xrwsizedflt)
        {
            // Toggling the buffer-size default re-reads parms and recomputes the sizes. Execution
            // then continues into the general file block below, which handles this source as well.
            getMuiInput(src);
            setStateConstraints();
        }

        // Disk I/O alignment size default
        if (src==on_xsectorsizedflt)
        {
            getMuiInput(src);
            setStateConstraints();
        }


        // This handler returns at once, so the free space display is refreshed without reopening
        // the files.
        if (src.equals(on_updatediskstats))
        {
            getMuiInput(src);
            if (parms().updatediskstats!=0)
            {
                updateFreeSpaceGUI();
            }
            return;
        }
        // The two style buttons ask the dialog for style 49 or 50, the values setMuiDisable
        // compares against windowStyle.
        if (src.equals(btn_style1))
        {
            seqio.seqdlg.setNewStyle(49);
            return;
        }
        if (src.equals(btn_style2))
        {
            seqio.seqdlg.setNewStyle(50);
            return;
        }
        // Preview disconnects the sequence dialog, enters the preview state and starts live video;
        // code 32 from btn_std below reverses it.
        if (src.equals(btn_preview))
        {
            seqio.seqdlg.disconnect();
            this.seqstate=108;
            setMuiDisable();
            xciv.getVideoControl().goLive(false);
            return;
        }
        // Only code 32 during preview is handled here; every other case falls through to the later
        // checks and the parent.
        if (src.equals(btn_std) && (arg0 instanceof Integer))
        {
            switch(((Integer) arg0).intValue())
            {
            case 32:
            {
                if (this.seqstate==108) {
                    seqio.seqdlg.reconnect();
                    this.seqstate=0;
                    setMuiDisable();
                    return;
                }
                break;
            }
            }
        }
        // There is no return here: after the enable state is updated, the path style change also
        // reaches the file block below, which reopens the files in the new style.
        if (src.equals(dox_pathstyle))
        {
            getMuiInput(src);
            setMuiDisable();
        }
        if (btn_driverassist!=null && (src==btn_driverassist))
        {
            captureDriverAssistant(pxlib,"");
            return;
        }
        // Auto naming changes what setMuiDisable allows, so the enable state is recomputed and
        // nothing is reopened.
        if (src==on_autoname)
        {
            getMuiInput(src);
            setMuiDisable();
            return;
        }
        // Any change to a path input or an I/O option reopens every unit's file and recomputes the
        // counts. The condition is checked again inside the lock, and parms are re-read there as
        // well.
        if (
                (src==fi_pathnames                ||                // If the pathname has been updated.
                (src instanceof MuiFilesInput)	      ) ||
                (src==gon_winmodes                ) || (src==gon_lnxmodes      ) ||
                (src==ni_ioQueueN                 ) || (src==ni_xsectorsize) || (src==ni_xrwsize         ) ||
                (src==on_xsectorsizedflt   ) || (src==on_xrwsizedflt) || (src==on_bufstamp ) ||
                (src==dox_pathstyle) )                   // If other than pathnames that are updated.
        {
            getMuiInput(src);
            setStateConstraints();
            synchronized(this)
            {
                if (
                        (src==fi_pathnames                ||                // If the pathname has been updated.
                        (src instanceof MuiFilesInput)	      ) ||
                        (src==gon_winmodes                ) || (src==gon_lnxmodes      ) ||
                        (src==ni_ioQueueN                 ) || (src==ni_xsectorsize) || (src==ni_xrwsize         ) ||
                        (src==on_xsectorsizedflt   ) || (src==on_xrwsizedflt) || (src==on_bufstamp ) ||
                        (src==dox_pathstyle) )
                {
                    getMuiInput(src);
                    // Calculate Size of disk.
                    updateFreeSpaceGUI();

                    // imagessaved starts at Integer.MAX_VALUE when every needed name is present,
                    // then drops to the smallest frame count among the opened files; with files of
                    // 500 and 480 frames it ends at 480. If a name is missing, the state becomes
                    // -1 and the count 0.
                    imagessaved=0;
                    boolean alloc_rd=true;
                    int pathstyle = parms().pathstyle;
                    if (((pathstyle&(PIXCISeqDiskParms.PATHONE|PIXCISeqDiskParms.PATHPATTERN))!=0))
                    {
                        if ((fi_pathnames.getTheVar().getName(0).length()>0))
                        {
                            // A pattern with fewer indices than units is widened to the unit
                            // count, so getName(n) yields a name for each unit.
                            if (xcio.getVideoControlUnitCount()>1 && fi_pathnames.getTheVar().getNIndices()<xcio.getVideoControlUnitCount())
                            {
                                fi_pathnames.getTheVar().setToFit(xcio.getVideoControlUnitCount());
                                fi_pathnames.updateVar();
                            }
                            alloc_rd=true;
                        }
                        else
                        {
                            alloc_rd=false;
                        }
                    }
                    else
                    {
                        // The per-unit style needs a name for every unit, so a single empty entry
                        // leaves the state at -1.
                        for (int i=0; i<fi_pathnamess.length; i++)
                        {
                            if ((fi_pathnamess[i].getTheVar().getName(0).length()==0))
                            {
                                alloc_rd=false;
                            }
                        }
                    }
                    if (alloc_rd==true)
                    {
                        this.seqstate=0;
                        imagessaved=Integer.MAX_VALUE; // Unknown until import list.
                    }
                    else
                    {
                        this.seqstate=-1;
                        imagessaved=0;
                    }

                    // Report protect on file
                    if  (src==fi_pathnames  || (src instanceof MuiFilesInput))
                    {
                        // Write protection is cleared when no names are set and switched on when
                        // any named file already exists. When names are set but no file exists, it
                        // keeps its current value.
                        if (chkPathnamesSet (false)==0)
                        {
                            writeprotect=0;
                        }
                        else if (chkPathnamesExist(false)!=0)
                        {
                            writeprotect=1;
                        }
                        on_writeprotect      .setVar(new RefIntVar(writeprotect));
                    }

                    int control_map=xcio.getVideoControlMap();
                    int n=0;
                    int b=0;
                    // Walks the control map with b as the bit position for slaveio and n as the
                    // unit ordinal for the names, opening each unit's file with mode 112.
                    while (control_map!=0)
                    {
                        if ((control_map&(1<<0))!=0)
                        {
                            // Setup new file.
                            try
                            {
                                pathstyle = parms().pathstyle;
                                if (((pathstyle&(PIXCISeqDiskParms.PATHONE|PIXCISeqDiskParms.PATHPATTERN))!=0))
                                {
                                    String tmp = fi_pathnames.getTheVar().getName(n);
                                    // Under a customization check, a name whose second character
                                    // is a colon has its first byte advanced by the unit ordinal,
                                    // so C: becomes D: for unit 1.
                                    if (XXAP.okCustomized("user2@vendor.example") && tmp.length()>1 && tmp.charAt(1)==':'){
                                        byte[] stmp = tmp.getBytes();
                                        stmp[0] += n;
                                        tmp =new String(stmp);
                                    }
                                    // Passes both the expanded name for this unit and the full
                                    // pattern, together with the OS modes, queue size, alignment,
                                    // buffer size and stamp option from parms().
                                    seqio.slaveio[b].setFile(112,tmp              ,fi_pathnames.getTheVar().getName(),parms().winModes,parms().lnxModes,parms().ioQueueN,parms().ysectorsize,parms().yrwsize,parms().captbufstamp);
                                }
                                else
                                {
                                    // The per-unit style passes the unit's own name and an empty
                                    // pattern.
                                    seqio.slaveio[b].setFile(112,fi_pathnamess[n].getTheVar().getName(0),""                                           ,parms().winModes,parms().lnxModes,parms().ioQueueN,parms().ysectorsize,parms().yrwsize,parms().captbufstamp);
                                }

                                // GUI Image Buffer Index.
                                imagessaved=Math.min(imagessaved,seqio.slaveio[b].dope().nframes);
                            }
                            catch (JpxerrnoException e)
                            {
                                // A failed open marks the panel as having no file, zeroes the
                                // count, posts the error and clears the names of the active style.
                                seqstate=-1;

                                imagessaved=0;
                                ErrLog.post(this,e);
                                pathstyle = parms().pathstyle;
                                if (((pathstyle&(PIXCISeqDiskParms.PATHONE|PIXCISeqDiskParms.PATHPATTERN))!=0))
                                {
                                    fi_pathnames.setVar(new MoiFiles("",'?',0,99));
                                }
                                else
                                {
                                    for (int i1=0; i1<fi_pathnamess.length; i1++)
                                    {
                                        fi_pathnamess[i1].setVar(new MoiFiles("",'?',0,99));
                                    }
                                }
                            }
                            catch (WinPeerException e)
                            {
                                seqstate=-1;

                                imagessaved=0;
                                ErrLog.postFile(this,new JpxerrnoException(-57,""),fi_pathnames.getTheVar().getName(n));
                                pathstyle = parms().pathstyle;
                                if (((pathstyle&(PIXCISeqDiskParms.PATHONE|PIXCISeqDiskParms.PATHPATTERN))!=0))
                                {
                                    fi_pathnames.setVar(new MoiFiles("",'?',0,99));
                                }
                                else
                                {
                                    for (int i1=0; i1<fi_pathnamess.length; i1++)
                                    {
                                        fi_pathnamess[i1].setVar(new MoiFiles("",'?',0,99));
                                    }
                                }
                            }
                        }
                        n         +=((control_map&(1<<0))!=0)? 1 : 0;
                        control_map>>=1;
                        b++;
                    }

                    // Recomputes the ranges from the new imagessaved and refreshes the enable
                    // state, then resets the playback range to cover the whole recording.
                    setMuiConstraints(src);
                    setMuiDisable();

                    parms.playseqstart=0;
                    parms.playseqend  =Math.max(imagessaved-1,0);
                }
            }
            // Outside the lock, the widgets are updated from the new values. The cluster size
            // shown is the logical sector size times the cluster count that seqio reports.
            ni_captsaved         .setVar(new RefIntVar(imagessaved));            /* # of image allocated */
            ni_playseqstart      .setVar(new RefIntVar(parms.playseqstart));     /* Playback sequence start */
            ni_playseqend        .setVar(new RefIntVar(parms.playseqend));       /* playback sequence end */
            setCurrentBuffer     (0,2,true);
            ni_osclustorsize     .setVar(new RefLongVar(seqio.getOSLogicalSectorSize() * seqio.getOSClustorSize()));
            ni_oslogisectorsize  .setVar(new RefLongVar(seqio.getOSLogicalSectorSize()));
            ni_osphyssectorsize  .setVar(new RefLongVar(seqio.getOSPhysicalSectorSize()));
            ni_framebufsize  .setVar(new RefLongVar(seqio.getFrameBufferSize()));
            ni_frameiosize   .setVar(new RefLongVar(seqio.getFrameIOSize()));
        }
        if (src.equals(btn_alloc))
        {
            // Any of the limited license modes stops allocation before it starts.
            if (XxapIpr.isDemoMode(true,8,mesgVideoToDisk))
                return;
            if (XxapIpr.isLiteMode(true,8,mesgVideoToDisk))
                return;
            if (XxapIpr.isLtdMode(true,8,mesgVideoToDisk))
                return;

            synchronized(this)
            {
                // Allocation starts only when there is no worker thread and the state is idle;
                // startAlloc repeats the thread check under its own lock.
                if (captthrd!=null) return;
                if (seqstate!=0) return;
                startAlloc();
            }
            return;
        }
        // Every source not returned above is passed to the parent, with arg1 dropped.
        super.muiAction(src,arg0,null);
    }

    /**************************************************************************
    /* Capture
    /**************************************************************************/

    protected ImageVorkerVideoControl xcivgetVideoControl(ImageVorkerVideo iv)
    {
        return iv.getVideoControl();
    }

    protected boolean xcivgetVideoControlareLiveModesSupported(ImageVorkerVideo iv)
    {
        // When vc is the subclass tested here, its real capability methods are asked instead of
        // the ordinary ones.
        ImageVorkerVideoControl vc=iv.getVideoControl();
        return (vc instanceof PIXCISeqMemVideoControl)? ((PIXCISeqMemVideoControl) vc).realAreLiveModesSupported() :
                vc.areLiveModesSupported();
    }

    protected boolean xcivgetVideoControlareSnapModesSupported(ImageVorkerVideo iv)
    {
        ImageVorkerVideoControl vc=iv.getVideoControl();
        return (vc instanceof PIXCISeqMemVideoControl)? ((PIXCISeqMemVideoControl) vc).realAreSnapModesSupported() :
                vc.areSnapModesSupported();
    }

    //---- Capture Mechanism
    //-- Buffer Administrator
    synchronized void startAlloc()
    {
        // Opens every unit's file with mode 82, as startCapture does, resets the counters, marks
        // the allocation state and starts the Allocate thread. Any open failure posts an error and
        // calls stopCapture, so no thread is started.
        if (captthrd!=null) return;

        int control_map=xcio.getVideoControlMap();
        int n=0;
        int b=0;
        while (control_map!=0)
        {
            if ((control_map&(1<<0))!=0)
            {
                // Setup new file.
                try
                {
                    int pathstyle = parms().pathstyle;
                    if (((pathstyle&(PIXCISeqDiskParms.PATHONE|PIXCISeqDiskParms.PATHPATTERN))!=0))
                    {
                        seqio.slaveio[b].setFile( 82,fi_pathnames.getTheVar().getName(n),fi_pathnames.getTheVar().getName(),parms().winModes,parms().lnxModes,parms().ioQueueN,parms().ysectorsize,parms().yrwsize,parms().captbufstamp);
                    }
                    else
                    {
                        seqio.slaveio[b].setFile( 82,fi_pathnamess[n].getTheVar().getName(0),""                                    ,parms().winModes,parms().lnxModes,parms().ioQueueN,parms().ysectorsize,parms().yrwsize,parms().captbufstamp);
                    }
                }
                catch (JpxerrnoException e)
                {
                    ErrLog.post(this,e);
                    stopCapture();
                    return;
                }
                catch (WinPeerException e)
                {
                    // For an open error, the message names this unit's file from whichever input
                    // the path style uses.
                    int pathstyle = parms().pathstyle;
                    if (((pathstyle&(PIXCISeqDiskParms.PATHONE|PIXCISeqDiskParms.PATHPATTERN))!=0))
                    {
                        ErrLog.postFile(this,new JpxerrnoException(-14,""),fi_pathnames.getTheVar().getName(n));
                    }
                    else
                    {
                        ErrLog.postFile(this,new JpxerrnoException(-14,""),fi_pathnamess[n].getTheVar().getName(0));
                    }
                    stopCapture();
                    return;
                }
            }
            n         +=((control_map&(1<<0))!=0)? 1 : 0;
            control_map>>=1;
            b++;
        }

        // Clear toggle controls
        imagescaptrate1=0; ni_captrate1         .setVar(new RefDblVar(imagescaptrate1));
        imagescaptrate2=0; ni_captrate2         .setVar(new RefDblVar(imagescaptrate2));
        ni_captsaved           .setVar(new RefIntVar(imagessaved=0));
        ni_captured            .setVar(new RefLongVar(imagescaptured=0));

        //-- Start the Administration Running
        // Setup stop flag.
        stopflag=false;
        // Both flags must be clear before the thread starts, because Allocate.run loops only while
        // captthrdflag, cancelflag and stopflag are all false.
        captthrdflag=false;

        // -- Disable GUI Controls during allocation
        seqstate=97;
        // Enters the allocation state before the thread starts, so the widgets are locked while it
        // runs.
        setMuiDisable();

        // captthrd holds the worker, so muiAction, startAlloc and startCapture can tell that one
        // is active.
        captthrd=new Allocate(this);
        captthrd.start();
    }

    /* Start Capture.
    */
    protected synchronized void startCapture(int triggermode)
    {
        if (XxapIpr.isDemoMode(true,8,mesgVideoToDisk))
            return;
        if (XxapIpr.isLiteMode(true,8,mesgVideoToDisk))
            return;
        if (XxapIpr.isLtdMode(true,8,mesgVideoToDisk))
            return;

        // With auto naming, the names are stamped with the date and time and muiAction reopens the
        // files. A state below zero afterwards means opening failed, and capture is abandoned.
        if (parms().captautoname!=0) // If auto naming enabled, continue only if auto-naming successful.
        {
            int pathstyle = parms().pathstyle;
            if (((pathstyle&(PIXCISeqDiskParms.PATHONE|PIXCISeqDiskParms.PATHPATTERN))!=0))
            {
                fi_pathnames                   .dateTimeStamp(null,"",".vif");
                muiAction(fi_pathnames          ,null,null);
                if (seqstate<0) return;
            }
            pathstyle = parms().pathstyle;
            if (((pathstyle&PIXCISeqDiskParms.PATHMULTIPLE)!=0))
            {
                Date mydate=new Date();
                // Per-unit suffixes use decdigit = ceil(log10(units+1)) as the digit count: 12
                // units give ceil(log10 13) = 2, and 3 units give 1. All units share one Date so
                // their stamps match.
                int decdigit=(int) Math.ceil(MathX.log10(fi_pathnamess.length+1));
                for (int i=0; i<fi_pathnamess.length; i++)
                {
                    fi_pathnamess[i].dateTimeStamp(mydate,"_"+IntX.toString(i,10,decdigit),".vif");
                }
                // Calling muiAction with any per-unit input reopens every unit, because the file
                // block accepts any MuiFilesInput.
                muiAction(fi_pathnamess[0]   ,null,null);
                if (seqstate<0) return;
            }
        }

        // Manager not active yet?
        if (captthrd==null)
        {
            // Live library capture needs at least two board buffers; otherwise the message points
            // the user to the driver assistant or the video setup.
            if (parms.captmode==PIXCISeqCaptureParms.LIVELIB && xcio.getImdim3().sez<2)
            {
                ErrLog.postErrorECS(0,this,Frase.format(mesgNeedNBufs,
                        new Frase("2"),new Frase((btn_driverassist!=null)? btn_driverassist.getLabel() : (pxlib.getBoardName()+" Video Setup"))));
                return;
            }

            // Make sure writable...
            int control_map=xcio.getVideoControlMap();
            // Reopens each unit's file with mode 82 before capture; a failure posts the file name
            // and calls stopCapture.
            int n=0;
            int b=0;
            while (control_map!=0)
            {
                if ((control_map&(1<<0))!=0)
                {
                    // Setup new file.
                    try
                    {
                        int pathstyle = parms().pathstyle;
                        if (((pathstyle&(PIXCISeqDiskParms.PATHONE|PIXCISeqDiskParms.PATHPATTERN))!=0))
                        {
                            seqio.slaveio[b].setFile(82,fi_pathnames.getTheVar().getName(n),fi_pathnames.getTheVar().getName(),parms().winModes,parms().lnxModes,parms().ioQueueN,parms().ysectorsize,parms().yrwsize,parms().captbufstamp);
                        }
                        else
                        {
                            seqio.slaveio[b].setFile(82,fi_pathnamess[n].getTheVar().getName(0),""                                    ,parms().winModes,parms().lnxModes,parms().ioQueueN,parms().ysectorsize,parms().yrwsize,parms().captbufstamp);
                        }
                    }
                    catch (JpxerrnoException e)
                    {
                        ErrLog.post(this,e);
                        stopCapture();
                        return;
                    }
                    catch (WinPeerException e)
                    {
                        int pathstyle = parms().pathstyle;
                        if (((pathstyle&(PIXCISeqDiskParms.PATHONE|PIXCISeqDiskParms.PATHPATTERN))!=0))
                        {
                            ErrLog.postFile(this,new JpxerrnoException(-14,""),fi_pathnames.getTheVar().getName(n));
                        }
                        else
                        {
                            ErrLog.postFile(this,new JpxerrnoException(-14,""),fi_pathnamess[n].getTheVar().getName(0));
                        }
                        stopCapture();
                        return;
                    }
                }
                n         +=((control_map&(1<<0))!=0)? 1 : 0;
                control_map>>=1;
                b++;
            }

            try
            {
                int control_map1=xcio.getVideoControlMap();
                int size=seqio.getDiskSectorSize();
                int b1=0;
                while (control_map1!=0)
                {
                    if ((control_map1&(1<<0))!=0)
                    {
                        // Each unit's slot holds the larger of the disk I/O size and the frame I/O
                        // size, so a slot always fits at least one frame. The allocation adds one
                        // sector size so the address can be moved to LongX.multup of itself and
                        // the sector size while staying inside the block. Every slot starts empty,
                        // with its own FileAsync in captwfb.
                        captmembufsize[b1]=Math.max(seqio.getDiskIOSize(),seqio.getFrameIOSize());
                        for (int j=0; j<seqio.getNAsync(); j++)
                        {
                            captmembuf   [b1][j]=new JpixelMem(1,captmembufsize[b1]+size);
                            captmembufadrs[b1][j]=captmembuf[b1][j].getAdrs();
                            if (size!=0)
                            {
                                captmembufadrs[b1][j]=LongX.multup(captmembuf[b1][j].getAdrs(),size);
                            }

                            captmembufused[b1][j]=0;
                            captwfb      [b1][j]=new FileAsync();
                        }
                    }
                    control_map1>>=1;
                    b1++;
                }
                // With at most 256 board buffers, their physical addresses are read once from the
                // library state. Buffer numbers are 1-based, hence i1+1 here and bi-1 in the read
                // routines.
                if (xcio.getImdim3().sez<=256)
                {
                    // Collect all of the library buffers.
                    pixcibufadrs=new long[xcio.getImdim3().sez];
                    Kpxvidstate vidstate=new Kpxvidstate();
                    pxlib.getState(0,0x7A00+xcio.getDefineState(),vidstate);
                    for (int i1=0; i1<pixcibufadrs.length; i1++)
                    {
                        pxlib.fillStateCopy(0,0,vidstate,i1+1);
                        pixcibufadrs[i1]=vidstate.vidphys.bufadrs;
                    }
                }
                else pixcibufadrs=null;
            }
            catch (JpxerrnoException e)
            {
                ErrLog.post(this,e);
                stopCapture();
                return;
            }

            // Reset stats.
            {
                // Clears all statistics and their displays so each capture reports only its own
                // figures.
                ioqueuestatMax=ioqueuestatS=readbufstatMax=readbufstatS2=readbufstatS=readbufstatN=0;
                iostatT2T1Max =iostatT2T1S2=iostatT2T1S  =iostatN=0;
                iostatT3T2Max =iostatT3T2S2=iostatT3T2S  =0;
                ioqueuestatN=0;
                for (int i=0; i<xcqueuestatN.length; i++)
                {
                    xcqueuestatMax[i]=xcqueuestatS[i]=xcqueuestatN[i]=0;
                }
            }
            txt_readbufstats .setVar(new RefStringVar("0/0/0/0"));
            txt_initiostats  .setVar(new RefStringVar("0/0/0/0"));
            txt_iostats      .setVar(new RefStringVar("0/0/0/0"));
            txt_ioqueuestats .setVar(new RefStringVar("0/0/0"));
            for (int i=0; i<txt_xcqueuestats.length; i++)
            {
                if (txt_xcqueuestats[i]==null) continue;
                txt_xcqueuestats[i].setVar(new RefStringVar("0/0/0"));
            }

            // With auto protect, the file is marked write protected as soon as capture starts.
            if (parms().autoprotect!=0) {
                writeprotect=1;
                on_writeprotect      .setVar(new RefIntVar(writeprotect));
            }

            //-- Start the Administration Running
            super.startCapture(triggermode);
        }
    }

    /* Stop Capture .
    */
    protected void stopCapture()
    {
        // After the parent stops capture, each pending write is waited for. A transfer count that
        // differs from the requested cnt is reported as an error, but its timing is still
        // recorded. Then every buffer is freed and every slot is cleared.
        super.stopCapture();

        for (int i1=0; i1<captmembuf.length; i1++)
        {
            for (int j=0; j<seqio.getNAsync(); j++)
            {
                if (captwfa[i1][j]!=null)
                {
                    captwfa[i1][j].waitTilDoneAndReset();
                    if (captwfa[i1][j].getXferCount()!=captwfa[i1][j].cnt)
                    {
                        ErrLog.post(this,new JpxerrnoException(-7,"xclib::bufferSaveStream"));
                        if (XXAP.okObscureEPIX())
                        {
                            System.out.println(captwfa[i1][j].getXferCount() + "!=!" + seqio.getDiskIOSize());
                        }
                    }
                    statWfa(captwfa[i1][j]);
                }
                if (captmembuf[i1][j]!=null)
                {
                    captmembuf[i1][j].free();
                    captmembuf[i1][j]=null;
                }
                captmembufadrs[i1][j]=0;
                if (captwfb   [i1][j]!=null)
                {
                    captwfb[i1][j]=null;
                }
                if (captwfa   [i1][j]!=null)
                {
                    captwfa[i1][j]=null;
                }
                captmembufused[i1][j]=0;
            }
            captmembufsize[i1]=0;
        }

        captIOCompleteCheck();

        for (int i1=0; i1<seqio.slaveio.length; i1++)
        {
            if (seqio.slaveio[i1]==null) continue;
            // Terminate the recorded file.
            try
            {
                // Closes each unit's file record with the measured capture rate, truncating the
                // file when capttruncate is set.
                seqio.slaveio[i1].endFileRecord(imagescaptrate1,
                        parms().capttruncate!=0);
            }
            catch (JpxerrnoException e)
            {
                ErrLog.post(this,new JpxerrnoException(-7,"xclib::bufferSaveStream"));
            }
        }

        /* Calculate Size of disk. */
        updateFreeSpaceGUI();

        // With no auto play, the names are cleared and every slave is set to an empty file, so the
        // new recording is not loaded for playback. Free space is then measured again.
        if( parms().captnoautoplay!=0 )
        {
            // Clear the file names so the recording is not played back.
            int pathstyle = parms().pathstyle;
            if (((pathstyle&(PIXCISeqDiskParms.PATHONE|PIXCISeqDiskParms.PATHPATTERN))!=0))
            {
                fi_pathnames.setVar(new MoiFiles("",'?',0,99));
            }
            else
            {
                for (int i1=0; i1<fi_pathnamess.length; i1++)
                {
                    fi_pathnamess[i1].setVar(new MoiFiles("",'?',0,99));
                }
            }

            for (int i1=0; i1<seqio.slaveio.length; i1++)
            {
                if (seqio.slaveio[i1]==null) continue;
                try
                {
                    seqio.slaveio[i1].setFile(112,"","",parms().winModes,parms().lnxModes,parms().ioQueueN,parms().ysectorsize,parms().yrwsize,parms().captbufstamp);
                }
                catch (JpxerrnoException e)
                {
                    ErrLog.post(this,new JpxerrnoException(-7,"xclib::bufferSaveStream"));
                }
                catch (WinPeerException e)
                {
                }
            }

            /* Calculate Size of disk. */
            updateFreeSpaceGUI();
        }
    }

    private int vbTime()
    {
        return pxlib.getVidStatusTimeVcnt(xcio.getUnitBit(),16384);
    }

    /**
     * Records queue occupancy as n+1, counting the request about to be queued; with two writes
     * pending, 3 is added.
     */
    private void freeWfaIndexStats(double n)
    {
        if ( parms.skipperformancestats==0 )
        {
            ioqueuestatN++;
            ioqueuestatS+=n+1;
            ioqueuestatMax=Math.max(ioqueuestatMax,n+1);
        }
    }

    /**
     * Chooses the slot for the next frame, or returns -1 if no slot can take it. In packed mode,
     * where the disk I/O size exceeds the frame I/O size, several frames share a slot, and a frame
     * that does not fit spills into the next slot, (i+1) mod N. Otherwise each slot holds one
     * frame and is free when no unit has a pending write in it.
     */
    protected int captIOFreeIndex()
    {
        int n=0;
        int ind=-1;
        long usedsize=0;
        int size=0;
        if (seqio.getDiskIOSize()>seqio.getFrameIOSize())
        {
            // Sum the used portions of the first unit's buffers.
            if ( parms.skipperformancestats==0 )
            {
                // usedsize ends as the sum of the first enabled unit's filled bytes over all
                // slots, and size as that unit's slot size; both feed the occupancy fraction.
                for (int j=0; j<seqio.getNAsync(); j++)
                {
                    int control_map=xcio.getVideoControlMap();
                    for (int b=0; control_map!=0 && b<captwfa.length; control_map>>=1, b++)
                    {
                        if ((control_map&(1<<0))!=0)
                        {
                            usedsize+=captmembufused[b][j];
                            size=captmembufsize[b];
                            break;
                        }
                    }
                }
            }

            // Partially filled buffer that can take the next frame?
            loop0: for (int i=0; i<seqio.getNAsync(); i++)
            {
                // Next buffer, which receives any overflow.
                int j=(i+1)%seqio.getNAsync();

                // A partly filled slot is chosen first, but only if it is partly filled for every
                // unit. If the room left is less than a frame and the next slot already holds
                // data, the overflow has nowhere to go and -1 is returned.
                int control_map=xcio.getVideoControlMap();
                for (int b1=0; control_map!=0 && b1<captwfa.length; control_map>>=1, b1++)
                {
                    if ((control_map&(1<<0))!=0)
                    {
                        if (captmembufused[b1][i]==0 || captmembufused[b1][i]>=captmembufsize[b1]) continue loop0;
                        if (captmembufsize[b1]-captmembufused[b1][i]<seqio.getFrameIOSize() &&
                                captmembufused[b1][j]!=0)
                            return -1;
                    }
                }

                if ( parms.skipperformancestats==0 )
                {
                    // The occupancy fraction, for example with 4 slots of 16 MiB, 20 MiB used and
                    // 4 MiB frames, is (20+4)/(4*16) = 0.375.
                    freeWfaIndexStats((double) (usedsize+seqio.getFrameIOSize())/(seqio.getNAsync()*size));
                }
                return i;
            }

            // Empty buffer whose overflow buffer is also empty?
            loop2: for (int i=0; i<seqio.getNAsync(); i++)
            {
                // Next comes an empty slot whose following slot is also empty for every unit, so
                // anything spilled from it lands in free space.
                int j=(i+1)%seqio.getNAsync();

                int control_map=xcio.getVideoControlMap();
                for (int b1=0; control_map!=0 && b1<captwfa.length; control_map>>=1, b1++)
                {
                    if ((control_map&(1<<0))!=0)
                    {
                        if (captmembufused[b1][i]!=0) continue loop2;
                        if (captmembufused[b1][j]!=0) continue loop2;
                    }
                }
                if ( parms.skipperformancestats==0 )
                {
                    freeWfaIndexStats((double) (usedsize+seqio.getFrameIOSize())/(seqio.getNAsync()*size));
                }
                return i;
            }

            // Any empty buffer.
            if (captmembufsize[IntX.lsbIndex(xcio.getVideoControlMap())]>=seqio.getFrameIOSize())
            {
                // Last comes any slot that is empty for all units, tried only when the first
                // unit's slot can hold a whole frame.
                loop1: for (int i=0; i<seqio.getNAsync(); i++)
                {
                    int control_map=xcio.getVideoControlMap();
                    for (int b1=0; control_map!=0 && b1<captwfa.length; control_map>>=1, b1++)
                    {
                        if ((control_map&(1<<0))!=0)
                        {
                            if (captmembufused[b1][i]!=0) continue loop1;
                        }
                    }
                    if ( parms.skipperformancestats==0 )
                    {
                        freeWfaIndexStats((double) (usedsize+seqio.getFrameIOSize())/(seqio.getNAsync()*size));
                    }
                    return i;
                }
            }
        }
        else
        {
            // Count slots with a pending write; take the first free slot.
            for (int i=0; i<seqio.getNAsync(); i++)
            {
                // b finds the first unit with a pending write in slot i; n counts busy slots, and
                // ind keeps the first slot with no pending write.
                int b=0;
                while (b<captwfa.length && captwfa[b][i]==null) b++;
                if (b<captwfa.length) n++;
                else if (ind<0) ind=i;
            }

            if (ind>=0)
            {
                if ( parms.skipperformancestats==0 )
                {
                    freeWfaIndexStats(n);
                }
                return ind;
            }
        }
        return -1;
    }


    /**
     * Adds one read duration, t2-t1 in milliseconds, to the read statistics.
     */
    private void statBuf(long t1,long t2)
    {
        if ( parms.skipperformancestats==0 )
        {
            readbufstatN ++;
            readbufstatS +=t2-t1;
            readbufstatS2+=(t2-t1)*(t2-t1);
            readbufstatMax=Math.max(readbufstatMax,t2-t1);
        }
    }

    private void statWfa(FileAsync wfa)
    {
        if ( parms.skipperformancestats==0 )
        {
            iostatN++;

            // stat1 to stat3 are inherited request time points: stat2-stat1 feeds the I/O init
            // statistics and stat3-stat2 feeds the I/O statistics.
            long t1=wfa.stat2-wfa.stat1;
            long t2=wfa.stat3-wfa.stat2;
            iostatT2T1S +=t1;
            iostatT2T1S2+=t1*t1;
            iostatT2T1Max=Math.max(iostatT2T1Max,t1);
            iostatT3T2S +=t2;
            iostatT3T2S2+=t2*t2;
            iostatT3T2Max=Math.max(iostatT3T2Max,t2);
        }
    }

    protected void statXCqueue(int cb,int[] cbs,int cbsz)
    {
        if ( parms.skipperformancestats==0 )
        {
            int control_map=xcio.getVideoControlMap();
            int b=0;
            while (control_map!=0)
            {
                if ((control_map&(1<<0))!=0)
                {
                    // The queue depth for each unit is the distance from cb to that unit's
                    // position cbs[b] on a ring of cbsz entries. With cbsz 8, cb 6 and cbs[b] 1, n
                    // is -5+8 = 3. A depth of 0 is not recorded.
                    int n=cbs[b]-cb;
                    if (n<0) n +=cbsz;
                    if (n!=0)
                    {
                        xcqueuestatN  [b]++;
                        xcqueuestatS  [b] +=n;
                        xcqueuestatMax[b]=Math.max(xcqueuestatMax[b],n);
                    }
                }
                control_map>>=1;
                b++;
            }
        }
    }

    // Returns true when no write is still pending.
    protected boolean captIOCompleteCheck()
    {
        // A slot is released only when the writes of all units in it have finished, which keeps
        // the units in step. The method returns false while any slot still has a pending write.
        boolean alldone=true;
        for (int j=0; j<seqio.getNAsync(); j++)
        {
            // Check the writes of this slot.
            boolean used=false;
            boolean pend=false;
            for (int i1=0; i1<captwfa.length; i1++)
            {
                if (captwfa[i1][j]!=null)
                {
                    used=true;

                    if (captwfa[i1][j].isIODone())
                    {
                        // A completed write that moved a different byte count than cnt is
                        // reported, but its frame is still registered below.
                        if  (captwfa[i1][j].getXferCount()!=captwfa[i1][j].cnt)
                        {
                            ErrLog.post(this,new JpxerrnoException(-7,"xclib::bufferSaveStream"));
                            if (XXAP.okObscureEPIX())
                            {
                                System.out.println(captwfa[i1][j].getXferCount()+"!="+seqio.getDiskIOSize());
                            }
                        }
                        statWfa(captwfa[i1][j]);
                    }
                    else pend     =true;
                }
            }

            // All writes of this slot done: release the slot.
            if (used && !pend)
            {
                for (int i1=0; i1<captwfa.length; i1++)
                {
                    if (captwfa[i1][j]!=null)
                    {
                        if (seqio.slaveio[i1]!=null)
                        {
                            // Each unit's slave is notified, then given the frame with its buffer
                            // index, time stamps and image address. When addNewFrame returns
                            // false, the slave's viewer moves to that buffer.
                            seqio.slaveio[i1].aeiou(IntX.CC(122,49),0,0,0);
                            if (!seqio.slaveio[i1].addNewFrame(captwfa[i1][j].buf,captwfa[i1][j].times,captwfa[i1][j].buf,captwfa[i1][j].imgadrs,imagessaved)) {
                                // Report frame availability to any target Vorkers.
                                ImageVorker vorker=seqio.slaveio[i1].findAVorker(null,false);
                                if (vorker!=null)
                                {
                                    vorker.setCurrentBuffer(captwfa[i1][j].buf,2);
                                }
                            }
                        }
                        // The request is reset before the slot is freed. With captzerobuffers, the
                        // whole allocation is zeroed so the next fill starts from zero bytes, and
                        // the fill level returns to 0.
                        captwfa[i1][j].waitTilDoneAndReset();
                        captwfa[i1][j]=null;

                        // Clear the buffer for the next fill.
                        if (parms().captzerobuffers!=0)
                        {
                            captmembuf   [i1][j].setZero(0,captmembuf[i1][j].getSize());
                        }
                        captmembufused[i1][j]=0;
                    }
                }
            }

            // Writes still pending.
            if (used && pend) alldone=false;
        }
        return alldone;
    }

    protected void startPlay()
    {
        if (XxapIpr.isDemoMode(true,8,mesgVideoToDisk))
            return;
        if (XxapIpr.isLiteMode(true,8,mesgVideoToDisk))
            return;
        if (XxapIpr.isLtdMode(true,8,mesgVideoToDisk))
            return;

        // Does nothing while a playback thread is still alive.
        if (playthrd!=null && playthrd.isAlive()) return;

        // Allocate buffer for reading from disk.
        try
        {
            int control_map=xcio.getVideoControlMap();
            int size=seqio.getDiskSectorSize();
            int b=0;
            while (control_map!=0)
            {
                if ((control_map&(1<<0))!=0)
                {
                    // Each unit gets one frame-sized read buffer plus one sector, so the address
                    // used can be moved to LongX.multup of itself and the sector size.
                    playmembuf   [b]=new JpixelMem(1,seqio.getFrameIOSize()+size);
                    playmembufadrs[b]=playmembuf[b].getAdrs();
                    if (size!=0) playmembufadrs[b]=LongX.multup(playmembufadrs[b],size);
                }
                control_map>>=1;
                b++;
            }
        } catch (JpxerrnoException e)
        {
            ErrLog.post(this,e);
            stopPlay();
            return;
        }
        super.startPlay();
    }

    protected void stopPlay()
    {
        // Frees the read buffers after the parent has stopped playback.
        super.stopPlay();

        // Deallocate buffer to store read from disk.
        for (int i=0; i<playmembuf.length; i++)
        {
            if (playmembuf[i]!=null)
            {

                playmembuf[i].free();
            }
        }
    }

    protected void setCurrentBuffer(int b,int mode)
    {
        setCurrentBuffer(b,mode,true);
    }

    protected void setCurrentBuffer(int b,int mode,boolean cast)
    {
        // When capture and playback share a viewer, the parent handles the call; otherwise the
        // position is passed to the viewer of every unit.
        if (xciv==seqiv)
        {
            super.setCurrentBuffer(b,mode,cast);
        }
        else
        {
            int control_map=xcio.getVideoControlMap();
            int i=0;
            while (control_map!=0)
            {
                if ((control_map&(1<<0))!=0)
                {
                    if (seqio.slaveio[i]!=null)
                    {
                        ImageVorker pendpdu_im=seqio.slaveio[i].findAVorker(null,false);
                        if (pendpdu_im!=null) {
                            pendpdu_im.setCurrentBuffer(b,mode,cast);
                        }
                    }
                }
                control_map>>=1;
                i++;
            }
        }
    }

    protected int getCurrentBuffer()
    {
        // With separate viewers, returns the position of the first unit that has a viewer, or 0
        // when none does.
        if (xciv==seqiv)
        {
            return super.getCurrentBuffer();
        }
        else
        {
            int control_map=xcio.getVideoControlMap();
            int i=0;
            while (control_map!=0)
            {
                if ((control_map&(1<<0))!=0)
                {
                    if (seqio.slaveio[i]!=null)
                    {
                        ImageVorker pendpdu_im=seqio.slaveio[i].findAVorker(null,false);
                        if (pendpdu_im!=null) return pendpdu_im.getCurrentBuffer();
                    }
                }
                control_map>>=1;
                i++;
            }
            return 0;
        }
    }

    //---- Capture Mechanism
    // Prepare the Capture
    protected void captureRun(boolean mode,boolean background)
    {
        // Recomputes the ranges first, then replaces the given mode and background values: the
        // first becomes windowStyle==49, and the second is true only for LIVELIB with the
        // single-sequence trigger-start operation.
        setMuiConstraints(null);
        super.captureRun(
                parms().windowStyle==49,(parms.captmode==PIXCISeqCaptureParms.LIVELIB && parms.captop==PIXCISeqCaptureParms.SINGSEQTRIGSTART));
    }

    protected void captureRunInitTrigLive(Trigger capttrig,PIXCISeqCaptureParms capprm) throws JpxerrnoException
    {
        // For a single triggered sequence whose trigger reports isTrigIrq, the library is
        // programmed directly to capture into all board buffers, using the trigger's encoding and
        // captfieldint. Every other case goes to the parent.
        if (((capprm.captop&PIXCISeqCaptureParms.ISSINGSEQ)!=0) && ((capprm.captop&PIXCISeqCaptureParms.ISTRIGGER)!=0) && (capttrig instanceof PIXCITrigger) && ((PIXCITrigger) capttrig).isTrigIrq())
        {
            int nbufft=xcio.getImdim3().sez-0;
            pxlib.setLiveSeqBuf(
                    xcio.getVideoControlMap(),
                    ((PIXCIGpTrigTrigger) capttrig).getEncoding(115),
                    0x7A00+xcio.getDefineState(),
                    null,
                    1,
                    nbufft,
                    1,
                    0,
                    capprm.captfieldint,
                    97);
        }
        else
        {
            super.captureRunInitTrigLive(capttrig,capprm);

        }
    }

    protected void captureRunLibLoopInitLiveSeq(Trigger capttrig,int delay) throws JpxerrnoException
    {
        // Skips the parent's live-sequence setup in exactly the case that captureRunInitTrigLive
        // handles itself, so the two conditions must stay identical.
        if (!(((parms.captop&PIXCISeqCaptureParms.ISSINGSEQ)!=0) && ((parms.captop&PIXCISeqCaptureParms.ISTRIGGER)!=0) && (capttrig instanceof PIXCITrigger) && ((PIXCITrigger) capttrig).isTrigIrq()))
            super.captureRunLibLoopInitLiveSeq(capttrig,delay);
    }

    protected void captureRunBody(Trigger capttrig,Trigger captdnt,Trigger captdnt2,Trigger capte2)
    {
        try
        {
            // Runs the live library loop or the snap loop according to captmode; the GUI is
            // updated in finally even when the loop throws.
            if (parms.captmode==PIXCISeqCaptureParms.LIVELIB)
            {
                this.captureRunLibLoop(capttrig,captdnt,captdnt2,capte2,0);
            }
            if (parms.captmode==PIXCISeqCaptureParms.SNAPTIMED || parms.captmode==PIXCISeqCaptureParms.SNAPFIELD)
            {
                this.captureRunSnapLoop(capttrig,captdnt,captdnt2,capte2,seqiv);
            }
        }
        finally
        {
            captUpdateGUI(true);
        }
    }

    protected void captReportOverrun()
    {
        // Posts mesgSlow, the message for a frame lost because the previous one was still being
        // saved.
        ErrLog.postErrorECS(0,this,mesgSlow);
    }

    /* multi-buffer/AIO parms */
    protected void captIOSavePartialBuffer(int i1)
    {
                // In packed mode, writes the slot that captIOFreeIndex picks if it holds data. The
                // offset counts whole slots, naming the slot that holds the last byte of the last
                // captured frame: with 4 MiB frames, 16 MiB slots and imagescaptured 6, ((5 times
                // 4 MiB) + 4 MiB - 1) / 16 MiB = 1.
                if (captmembufsize[i1]>seqio.getFrameIOSize())
                {
                    int n=captIOFreeIndex();
                    // Write partial buffer.
                    if (n>=0)
                    {
                        if (captmembufused[i1][n]>0)
                        {
                            int index=(int) ((((imagescaptured-1)%parms.captmaximages)*seqio.getFrameIOSize()+seqio.getFrameIOSize()-1)/captmembufsize[i1]);
                            // The slot's persistent request becomes pending, with the partial fill
                            // as its byte count, no stamps and frame number imagescaptured-1.
                            captwfa[i1][n]=captwfb[i1][n];
                            captwfa[i1][n].ioInit(seqio.slaveio[i1].dope().winfiles[n],
                                    captmembufadrs[i1][n],    // possibly aligned, not allocated adrs.
                                    captmembufused[i1][n],
                                    index,                                         // offset
                                    captmembufsize[i1],
                                    119,
                                    (int) ((imagescaptured-1)%parms.captmaximages),
                                    ((int) (imagescaptured-1))                   ,              // frame
                                    null,
                                    0
                            );
                        }
                    }
                }
    } /* End - multi-buffer/AIO parms */

    protected void captIOSaveBuffer(int i1,long[] tts,int n)
    {
        // The frame's file position is imagescaptured modulo captmaximages, so recording wraps
        // around within the file after captmaximages frames.
        _captIOSaveBuffer(i1,tts,n,(int) (imagescaptured%parms.captmaximages));
    }

    private void _captIOSaveBuffer(int i1,long[] tts,int n,int buf)
    {
                // nn is the slot that takes slot n's overflow. Nothing is written when
                // skipwritebuffer is set.
                int nn=(n+1)%seqio.getNAsync();
                if (!(parms.skipwritebuffer!=0)) {
                /* multi-buffer/AIO parms */
                if (captmembufsize[i1]>seqio.getFrameIOSize())
                {
                    // In packed mode, a slot with room left is not written yet unless this is the
                    // last frame of a captmaximages cycle; until then the frame is only
                    // pre-registered with preaddNewFrame.
                    if (captmembufused[i1][n]<captmembufsize[i1] && ((imagescaptured+1)%parms.captmaximages)!=0)
                    {
                        seqio.preaddNewFrame(buf,tts);
                    }
                    else
                    {
                        // The write offset counts whole slots, naming the slot that contains the
                        // start of this frame: with 4 MiB frames, 16 MiB slots and position 7, 28
                        // MiB / 16 MiB = 1.
                        int index=(int) ((imagescaptured%parms.captmaximages)*seqio.getFrameIOSize()/captmembufsize[i1]);
                        long imgadrs=0;
                        // imgadrs becomes the offset of the last frame lying wholly inside slot n.
                        // With 6 MiB frames and 16 MiB slots, frames start at 0, 6 and 12 MiB, and
                        // the third spills 2 MiB into nn, so 16+2-12 gives 6 MiB. With 4 MiB
                        // frames filling exactly 16 MiB and nn empty, it is 12 MiB. An offset of 0
                        // stays 0, and no base address is added to it.
                        if (captmembufused[i1][nn]==0)
                        {
                            if (captmembufused[i1][n]>=seqio.getFrameIOSize())
                                imgadrs=captmembufused[i1][n]-seqio.getFrameIOSize();
                        }
                        else if (captmembufused[i1][nn]<seqio.getFrameIOSize() && captmembufused[i1][n]+captmembufused[i1][nn]>=seqio.getFrameIOSize()*2)
                        {
                            imgadrs=captmembufused[i1][n]+captmembufused[i1][nn]-seqio.getFrameIOSize()*2;
                        }
                        if (imgadrs!=0) imgadrs+=captmembufadrs[i1][n];

                        // The slot's persistent request becomes pending, which marks the slot busy
                        // for captIOFreeIndex.
                        captwfa[i1][n]=captwfb[i1][n];
                        captwfa[i1][n].ioInit(seqio.slaveio[i1].dope().winfiles[n],
                                captmembufadrs[i1][n],    // possibly aligned, not allocated adrs.
                                captmembufused[i1][n],
                                index,                                         // offset
                                captmembufsize[i1],
                                119,
                                buf,
                                ((int) imagescaptured)                   ,              // frame
                                tts,
                                imgadrs);

                        // At the end of the sequence, also write the overflow buffer.
                        if (((imagescaptured+1)%parms.captmaximages)==0)
                        {
                            // At the end of a cycle, slot n is marked full so captIOFreeIndex will
                            // not append to it. Any overflow already in nn is written at the next
                            // slot offset, and nn is marked full too.
                            captmembufused[i1][n]=captmembufsize[i1];
                            if (captmembufused[i1][nn]!=0)
                            {
                                captwfa[i1][nn]=captwfb[i1][nn];
                                captwfa[i1][nn].ioInit(seqio.slaveio[i1].dope().winfiles[nn],
                                        captmembufadrs[i1][nn],    // possibly aligned, not allocated adrs.
                                        captmembufused[i1][nn],
                                        index+1,                                       // offset
                                        captmembufsize[i1],
                                        119,
                                        buf,
                                        ((int) imagescaptured)                   ,              // frame
                                        tts,
                                        0
                                );
                                captmembufused[i1][nn]=captmembufsize[i1];
                            }
                        }
                    } /* End - multi-buffer/AIO parms */
                }
                else
                {
                    // With one frame per slot, the full frame is written at frame position buf,
                    // and the slot's own address is passed as the image address.
                    captwfa[i1][n]=captwfb[i1][n];
                    captwfa[i1][n].ioInit(seqio.slaveio[i1].dope().winfiles[n],
                            captmembufadrs[i1][n],    // possibly aligned, not allocated adrs.
                            seqio.getFrameIOSize(),
                            buf,                                       // offset
                            seqio.getFrameIOSize(),
                            119,
                            buf,
                            ((int) imagescaptured)                   ,              // frame
                            tts,
                            captmembufadrs[i1][n]
                    );
                }
            }
    }

    // Expected field stamp per unit.
    long lastfieldstamp[]=new long[16];
    /**
     * Gets the time stamps for board buffer bi, which is 1-based, then reads the frame into the
     * slot.
     */
    protected long[] captIOReadBuffer(int is,int bi,int i1,int n) throws JpxerrnoException
    {
        long[] tts=captBufferStatTimeStamp0(bi-1,is);   // monitor
        _captIOReadBuffer(is,bi,tts,i1,n);
        return tts;
    }

    private void _captIOReadBuffer(int is,int bi,long[] tts,int i1,int n) throws JpxerrnoException
    {
                // Here is is the unit bit and i1 is the slot; nn is the slot after i1 that
                // receives any overflow. The stamp text is marked on the board image before the
                // read.
                int nn=(i1+1)%seqio.getNAsync();
                markStampText0(pxlib.getImageObj(is),getMarkStampText(tts,is),bi-1);   // compute text and mark up

                long t1 = 0;
                long t2 = 0;
                if ( parms.skipperformancestats==0 )
                {
                    t1=WinPeer.QueryPerformanceMillis();
                }
                // Read
                long si=0;
                if (!(parms.skipreadbuffer!=0)) {
                /* multi-buffer/AIO parms */
                if (captmembufsize[is]>seqio.getFrameIOSize())
                {
                    // In packed mode, up to cnt bytes of the frame go to slot i1 at its fill
                    // level, and the remainder goes to the start of slot nn. With 16 MiB slots, 12
                    // MiB used and 6 MiB frames, 4 MiB land in i1 and 2 MiB in nn, leaving i1
                    // full.
                    int cnt=Math.min(seqio.getFrameIOSize(),
                            captmembufsize[is]-captmembufused[is][i1]);

                    pxlib.readbuffer2(
                            1<<is,
                            pixcibufadrs!=null? 0x0 : (0x7A00+xcio.getDefineState()),
                            pxlib.getConfModel(xcio.getUnitID()),
                            bi,
                            pixcibufadrs==null? 0 : pixcibufadrs[bi-1],
                            (seqio.getBufStampSize()!=0)? 1 : 0,
                            captmembufadrs[is][i1]+captmembufused[is][i1],cnt,
                            captmembufadrs[is][nn],seqio.getFrameIOSize()-cnt);
                    if (parms.captverifyfieldstamp != 0) {
                        // The field stamp is the int at the frame's start; subtracting the
                        // allocation base from the aligned address turns that position into an
                        // offset into captmembuf.
                        si=captmembuf[is][i1].getInt((int) (captmembufused[is][i1]+captmembufadrs[is][i1]-captmembuf[is][i1].getAdrs()));
                    }
                    cnt=Math.min(seqio.getFrameIOSize(),
                            captmembufsize[is]-captmembufused[is][i1]);

                    // The fill levels advance only after the read, so captIOFreeIndex and the save
                    // step see the new totals.
                    captmembufused[is][i1]+=cnt;
                    captmembufused[is][nn]+=seqio.getFrameIOSize()-cnt;
                } /* End - multi-buffer/AIO parms */
                else
                {
                    // Outside packed mode, the whole frame is read to the start of the slot.
                    pxlib.readbuffer(captmembufadrs[is][i1],
                            1<<is,
                            pixcibufadrs!=null? 0x0 : (0x7A00+xcio.getDefineState()),
                            pxlib.getConfModel(xcio.getUnitID()),
                            bi,pixcibufadrs==null? 0 : pixcibufadrs[bi-1],
                            seqio.getFrameIOSize(),
                            (seqio.getBufStampSize()!=0)? 1 : 0);
                    if (parms.captverifyfieldstamp != 0) {
                        si=captmembuf[is][i1].getInt((int) (captmembufadrs[is][i1]-captmembuf[is][i1].getAdrs()));
                    }
                }
            }
                if ( parms.skipperformancestats==0 )
                {
                    t2=WinPeer.QueryPerformanceMillis();
                }
                if (parms.captverifyfieldstamp!=0)
                {
                    // From the second frame on, a stamp that differs from the expected one is
                    // reported and an exception is thrown. The next expected stamp is this one
                    // plus captfieldint, so a stamp of 100 with captfieldint 2 expects 102.
                    if (imagescaptured!=0 && (lastfieldstamp[is]&~0L)!=(si&~0L))
                    {
                        ErrLog.postError(this,new Frase("Field Stamp Mismatch: "+lastfieldstamp[is]+" vs. "+si));
                        throw new JpxerrnoException(-43,"");
                    }
                    lastfieldstamp[is]=si+parms.captfieldint;
                }
                // With statistics off, t1 and t2 stay 0 and statBuf ignores them.
                statBuf(t1,t2);
    }

    protected void captIOReadSaveBuffer(int is,int bi,long[] tts,int i1,int n) throws JpxerrnoException
    {
        // Converts the board buffer number to the 1-based form the read expects. The slot index is
        // passed to the save step in its slot position, and n becomes the save step's buffer
        // index.
        _captIOReadBuffer(is,bi+1,tts,i1,n);
        _captIOSaveBuffer(is,tts,i1,n);
    }

    // Return true, if stats were updated.
    protected boolean captUpdateGUI(boolean forced)
    {
        // Redraws the statistics only when the parent reports that it updated the GUI; the return
        // value passes that result on.
        if (super.captUpdateGUI(false,true,forced))
        {
            if (parms().updatediskstats!=0)
            {
                updateFreeSpaceGUI();
            }

            // Performance stats.
            if ( parms.skipperformancestats==0 )
            {
                // Queue use is shown as count, mean and maximum. Reads and the two I/O phases are
                // shown as count, mean, variance and maximum in milliseconds, with the variance
                // computed as S2/N minus the mean squared.
                if (ioqueuestatN!=0)
                {
                    double mean=ioqueuestatS/ioqueuestatN;
                    txt_ioqueuestats    .setVar(new RefStringVar(Long.toString(ioqueuestatN)+"/"+
                            MuiPeer.doubleToFF(mean,2)+"/"+
                            MuiPeer.doubleToFF(ioqueuestatMax,2)));
                }
                if (readbufstatN!=0)
                {
                    double mean =        ((double) readbufstatS)                    / readbufstatN;
                    double variance =    ((double) readbufstatS2)                    / readbufstatN-mean*mean;
                    txt_readbufstats    .setVar(new RefStringVar(Long.toString(readbufstatN)+"/"+
                            MuiPeer.doubleToFF(mean,2)+"/"+
                            MuiPeer.doubleToFF(variance,2)+"/"+
                            MuiPeer.doubleToFF(readbufstatMax, 2)));
                }
                if (iostatN!=0)
                {
                    double mean1=        ((double) iostatT2T1S )                    / iostatN;
                    double variance1=    ((double) iostatT2T1S2)                    / iostatN-mean1*mean1;
                    double mean2=        ((double) iostatT3T2S )                    / iostatN;
                    double variance2=    ((double) iostatT3T2S2)                    / iostatN-mean2*mean2;
                    txt_initiostats    .setVar(new RefStringVar(Long.toString(iostatN)+"/"+
                            MuiPeer.doubleToFF(mean1,2)+"/"+
                            MuiPeer.doubleToFF(variance1,2)+"/"+
                            MuiPeer.doubleToFF(iostatT2T1Max, 2)));
                    txt_iostats       .setVar(new RefStringVar(Long.toString(iostatN)+"/"+
                            MuiPeer.doubleToFF(mean2,2)+"/"+
                            MuiPeer.doubleToFF(variance2,2)+"/"+
                            MuiPeer.doubleToFF(iostatT3T2Max, 2)));
                }

                // Shows board queue statistics for each enabled unit that has at least one sample.
                int control_map=xcio.getVideoControlMap();
                int b=0;
                while (control_map!=0)
                {
                    if ((control_map&(1<<0))!=0)
                    {
                        if (xcqueuestatN[b]!=0)
                        {
                            double mean=(double) xcqueuestatS[b]/xcqueuestatN[b];
                            txt_xcqueuestats[b].setVar(new RefStringVar(Long.toString(xcqueuestatN[b])+"/"+
                                    MuiPeer.doubleToFF(mean,2)+"/"+
                                    MuiPeer.doubleToFF(xcqueuestatMax[b],2)));
                        }
                    }
                    control_map>>=1;
                    b++;
                }
            }
            return true;
        }
        else return false;
    }

    // true = updated
    protected boolean captUpdateImageSaved(int incr)
    {
        return super.captUpdateImageSaved(incr);
    }

    protected void captWaitAfterSnap(ImageVorkerVideoControl vc,long t0,int int0) throws JpxerrnoException
    {
        // Keeps retiring finished writes while waiting for the snap to complete, so slots become
        // free during the wait.
        while (captTestAfterSnap(vc,t0,int0)==false) {
            captSleep(parms.captsleep);
            captIOCompleteCheck();
        }
    }

    /* Thread that pre-allocates the frames of the capture files. */
    class Allocate extends Thread
    {
        /**
         * Writes every frame position of each unit's file in turn through the library, updating
         * the saved count and the GUI after each position.
         */
        PIXCISeqDiskAdjustPanel s;

        public Allocate(PIXCISeqDiskAdjustPanel theparent)
        {
            super(MuiSystem.theProcessThreadGroup(),null,MuiSystem.theThreadNamePrefix+"-PIXCISeqDiskAdjust.Allocate");
            s=theparent;
        }

        public void run()
        {
            // Thread.MIN_PRIORITY is 1, so the worker runs at priority 4, below the normal
            // priority of 5.
            Thread.currentThread().setPriority(Math.max(Thread.MIN_PRIORITY,4));
            {
                try
                {
                    // Stops at captmaximages, or as soon as captthrdflag, cancelflag or stopflag
                    // is set.
                    for (int i=0; i<parms.captmaximages && captthrdflag==false && !cancelflag && !stopflag; i++)
                    {
                        int control_map=xcio.getVideoControlMap();
                        int is=0;
                        while (control_map!=0)
                        {
                            if ((control_map&(1<<0))!=0)
                            {
                                // idxt is the capture viewer's current buffer when the capture and
                                // playback viewers differ, and 0 otherwise. It and the capture
                                // viewer's current buffer are both passed as 1-based numbers.
                                int idxt =(xciv!=seqiv)? xciv.getCurrentBuffer() : 0;
                                // Each unit writes frame position i through the handle of its
                                // first async file, passing the disk sector size.
                                pxlib.bufferSaveStream(
                                        null,
                                        (parms().captbufstamp!=0)? 1 : 0,
                                        1<<is,
                                        0x7A00+xcio.getDefineState(),
                                        idxt+1,
                                        xciv.getCurrentBuffer()+1,
                                        null,
                                        seqio.slaveio[is].dope().winfiles[0].getH(),
                                        i,
                                        seqio.getDiskSectorSize());
                            }
                            control_map>>=1;
                            is++;
                        }

                        // GUI Image Buffer Index.
                        captUpdateImageSaved(1);
                        captUpdateGUI(true,true,false);

                        if (parms().updatediskstats!=0)
                        {
                            updateFreeSpaceGUI();
                        }
                    }
                }
                catch (JpxerrnoException e)
                {
                    ErrLog.post(s,e);
                }
                finally
                {
                    // Whether the loop finished, failed or was stopped, the saved count is reset,
                    // the GUI is forced to update and stopCapture closes the file records.
                    imagessaved=0;
                    captUpdateGUI(true,true,true);

                    stopCapture();
                }
            }
        }
    }

    /**************************************************************************/
    //---- Play Sequence Mechanism
    protected long[] getTimeStamp(int t,int is)
    {
        try
        {
            // Returns a pair of zero time stamps when seqio, the unit's slave or the array index
            // is missing, instead of failing.
            return (seqio!=null && seqio.slaveio[is]!=null)?
                    seqio.slaveio[is].getTimeStamp(t) :
                    new long[2];
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            return new long[2];
        }
    }
}
