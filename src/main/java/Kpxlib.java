/*
 * Defines the abstract contract that a device-family driver implements: a long set of device
 * operations, most of which report failure through JpxerrnoException, plus shared per-unit state
 * for sixteen units. Concrete subclasses fill pxdevinfo, which gates the configured-model getters
 * and supplies the unit count from slot zero. The configured model, submodel and subformat arrays
 * hold per-unit overrides in which zero means none, so the getters fall back to the real values
 * that the subclass reports. A lazily computed time shift, sampled through getVidStatus, lets
 * callers convert device tick counts to and from Java milliseconds.
 */
import java.awt.Frame;
import java.awt.Panel;
import java.util.Observable;

/**
 * Abstract access to a video device library family.
 *
 */
abstract class Kpxlib extends Observable {






 // Basic framework
 public abstract int open(String what,
		   String config,
		   String how,
		   String param) throws JpxerrnoException;
 public abstract int close() throws JpxerrnoException;
 public abstract int liblibid(Kpxdevinfo kpxdevinfo) throws JpxerrnoException;
 public abstract int isopen();


 /**
  * Stops any additional processing in the driver that would take
  * any number of milliseconds.  To be overridden by driver classes
  * in asychronyous environments.
  */
 public void preclose() {}


 /**
  * Any Kpxlib instance starts with its own empty image-object, device-info and override arrays and
  * its own unset time shift, because these are all instance fields set at construction.
  */
 public abstract Kpxlib makeKpxlibSameFamily();
 public abstract int getFault(int unit, int recentonly, Kpxdevfault faultinfo) throws JpxerrnoException;
 public abstract int getVidStatus(int unit, int flags, Kpxvidstatus status, int size) throws JpxerrnoException;
 /**
  * These tick-taking status readers return plain ints and declare no checked exception, unlike
  * getVidStatus, so callers get no JpxerrnoException from them.
  */
 public abstract int getVidStatusTimeVcnt(int unit, int tick);
 public abstract int getVidStatusTimeField(int unit, int tick);
 public abstract int getVidStatusVCntEoc(int unit, int tick);
 public abstract int getVidStatusTimeTicks0(int unit, int tick);
 public abstract int getVidStatusGptrigCount(int unit, int gpbit, int tick);
 public abstract int goingBufStatus(int unit, int flags, int bufid, Kpxbufstatus buffstatus) throws JpxerrnoException;
 public abstract int waitForCapturedField(int unit, int BuVacKey) throws JpxerrnoException;
 public abstract int defineState(int unit, int statechan, Kpxvidstate state) throws JpxerrnoException;
 public abstract int deleteState(int unit, int statechan, Kpxvidstate state) throws JpxerrnoException;
 public abstract int getState(int unit, int statechan, Kpxvidstate state) throws JpxerrnoException;
 public abstract int initPximage(int unit, Jpximage image, int size, int width, int height, int cpr,
                      int bit) throws JpxerrnoException;
 public abstract int initPximage3(int unit, Jpximage3 image, int size, int width, int height, int cpr,
                      int bit) throws JpxerrnoException;
 public abstract int exportStateCopy(int unit, int statechan, Kpxvidstate z, int zsize, String suffix, String filename,
		 		  String commenttag, String note) throws JpxerrnoException;
 public abstract int importStateCopy(int unit, int statechan, Kpxvidstate z, int zsize, String filename, String suffix) throws JpxerrnoException;
 public abstract int initStateCopy(int unit, int statechan, Kpxvidstate z, // configured instance
                                  Kpxdevinfo kpxdevinfo, String camera,
		    		  int flags) throws JpxerrnoException;
 public abstract int getDevInfo(int unit, int ignore, Kpxdevinfo kpxdevinfo) throws JpxerrnoException;
 public abstract int setVideoConfig(int unit, int statechan, int buffer, Kpxvidstate z) throws JpxerrnoException;
 public abstract int setVideoAdjust(int unit, int flags, int buffer, Kpxvidstate z) throws JpxerrnoException;
 public abstract int setLiveBuf(int unit, int tmo, int fields, Kpxvidstate state, int source, int dest) throws JpxerrnoException;
 public abstract int setLivePairBuf(int unit, int tmo, int fields, Kpxvidstate state, int source, int dest,
				    int capid, int wvac, int hcap) throws JpxerrnoException;
 public abstract int setLiveSeqBuf(int unit, int tmo, int vsync, Kpxvidstate state, int source, int dest,
				   int loop, int wvac, int vidfilt, int vidkey) throws JpxerrnoException;
 public abstract int setSnapBuf(int unit, int tmo, int lastfld, Kpxvidstate state, int source, int dest) throws JpxerrnoException;
 public abstract int setSnapPairBuf(int unit, int tmo, int Jgeometry, Kpxvidstate state, int source, int dest1,
                      int dest0, int wva_txt) throws JpxerrnoException;
 public abstract int setLiveTrigBuf(int unit, int tmo, int vidparms, Kpxvidstate state, int source, int dest,
                      Kpxtrigspec trigger) throws JpxerrnoException;
 public abstract int setUnLive(int unit, int unused1, int Jmask, Kpxvidstate unused2) throws JpxerrnoException;
 public abstract int setAbortLive(int unit, int unused1, int Jmask, Kpxvidstate unused2) throws JpxerrnoException;
 public abstract int getLiveStatus(int unit, int tmo, int bufid) throws JpxerrnoException;
 public abstract int setLivePhys(int unit, int tmo, int flags, Kpxvidstate state, Kpxvidphys[] physaddr) throws JpxerrnoException;
 public abstract int setCameraConfig(int unit, int statechan, int buffer, Kpxvidstate z) throws JpxerrnoException;
 public abstract int getGpin(int unit, int getgphlne, int gphlneno) throws JpxerrnoException;
 public abstract int setGpin(int unit, int setgphlne, int gphlneno) throws JpxerrnoException;
 public abstract int getGpout(int unit, int getgpout, int gpoutno) throws JpxerrnoException;
 public abstract int setGpout(int unit, int setgpout, int gpoutno) throws JpxerrnoException;
 public abstract int ioctl_byte(int unit, int tmoClock, int command, int selector, int length, byte[] b, int offset, int flags) throws JpxerrnoException;
 public abstract int ioctl_short(int unit, int bufid, int command, int selector, int length, short[] s, int offset, int flags) throws JpxerrnoException;
 public abstract int ioctl_int(int unit, int field, int command, int selector, int length, int[] i, int offset, int flags) throws JpxerrnoException;
 public abstract int ioctl_long(int unit, int xMclkKey, int command, int selector, int length, long[] l, int offset, int flags) throws JpxerrnoException;
 public abstract int io32(int unit, int datDout, int register, int mask, byte[] buffer, int tmoclock, int direction) throws JpxerrnoException;
 public abstract int io64(int unit, int datDout, long mclkushk, int length, byte[] mbuf, int direction2, int flags) throws JpxerrnoException;
 public abstract int imap(int unit, int tmoClockFlags, long mclkBase, long[] imapbufocfad) throws JpxerrnoException;
 public abstract int imapr(int unit, int tmoClockFlags, long[] imapr) throws JpxerrnoException;
 public abstract int bufferSaveStream(Jpxabortfunc f, int unit, int tmoClockFlags, int datDout, int length, int bufid, String filedirpath,
		 			long startobytcnt, int endobytcnt, int obytidue) throws JpxerrnoException;
 public abstract int bufferLoadStream(Jpxabortfunc f, int unit, int datDout, int mclkXClock, int length, int bufid, String filedirpath,
                         long startobytcnt, int endobytcnt, int obytidue) throws JpxerrnoException;
 public abstract int makePximageBuf(int unit, int tmoClock, Kpximagebuf buf, int size, int width, int height,
                      int depth, int dataFlags, int ikey) throws JpxerrnoException;
 public abstract int freePximageBuf(int unit, int buf, Kpximagebuf image, int size, int width, int height,
                      int deDataxthFlags, int flags, int key) throws JpxerrnoException;
 public abstract int loadPximageBuf(int unit, int tmo, Kpximagebuf buf, int size, int width, int height,
                      int deDataxthFlags, int ykey, int bpr) throws JpxerrnoException;
 public abstract int savePximageBuf(int unit, int tmo, Kpximagebuf buf, int size, int width, int height,
                      int deDataxthFlags, int ykey, int bpr) throws JpxerrnoException;
 public abstract int getDopeVidPhys(int unit, int tmo, Kpxvidphys phys) throws JpxerrnoException;
 public abstract int fixxStateCopy(int unit, int statechan, Kpxvidstate state) throws JpxerrnoException;
 public abstract int fillStateCopy(int datDout, int datDin, Kpxvidstate state, int stop) throws JpxerrnoException;
 public abstract int signStateCopy(int unit, int statechan, Kpxvidstate state, int dest, int size) throws JpxerrnoException;
 public abstract int writebuffer(long MclkuDataKey, int mclktushKey, int mclkufzKey, int mclkuskKey, int obytofzount, int size, int flags) throws JpxerrnoException;
 public abstract int readbuffer(long MclkuDataKey, int bufid,
                      int mclkufzKey, int mclkuzzKey, int wscoltxEoc, long ttifzKey, int obytbufKey, int obytKey) throws JpxerrnoException;
 public abstract int readbuffer2(int unit, int tmoClockFlags, int sclkKey, int sclk, long secPhysFlags, int width, long size, int jvsr, long count, int fileid) throws JpxerrnoException;
 public abstract int pximage_filestream(int unit, long[] planes, Jpximage3 image3, Jpximage stackimage, int offset, int incr,
                      long stop, long start, int mode, int flags, int mc, int field, int fp, int fd) throws JpxerrnoException;
 public abstract int pximage_XLRstream(long[] planes, Jpximage3 image3, Jpximage stackimage, int stackincr, int count, int flags,
                      long[] stackzeros, int[] stacksizes, int[] stackwidths, int bd, int mode, int tmo, int pipeasync, int handleiocount, int fd, int field) throws JpxerrnoException;
 public abstract int pximage_memstream(int unit, long[] planes, Jpximage3 image3, Jpximage scratch, int incr, int count,
                     long bytestep, int flags, int mode, int tmo, int field) throws JpxerrnoException;
 public abstract int StretchDIBits(int unit, int timedout, int depth, int startoffsetfield, int slopoffset, int rows, int rowtop, int rowbot,
			int colleft, long d, int colwid, int coltop, int metafd, int timestamp) throws JpxerrnoException;
 /**
  * The two fault-display methods declare no checked exception, unlike getFault.
  */
 public abstract int ShowFault(Frame f, int image, Kpxdevfault faultinfo, String buffer, boolean atimestamp);
 public abstract Panel FaultPanel(Kpxdevfault faultinfo);


 /**
  * Allows driver tracking of video image objects.
  *
  * @param unit  Unit number whose video image object to return.
  * @return      VideoImageObj for unit or null if unit invalid.
  */
 public VideoImageObj getImageObj(int unit) {
     // The bound is hard-coded to sixteen, matching the length of imageobjs; an out-of-range unit
     // gives null rather than an exception.
     if (unit < 0 || unit >= 16) {
     	return(null);
     }
 	 else {
     	return(imageobjs[unit]);
     }
 }


 /**
  * Allows driver tracking of video image objects.
  * An object already set for the unit is kept.
  *
  * @param unit  Unit number for which the video image object is being set.
  * @param imageobj  The object to associate with the given unit.
  */
  public void setImageObj(int unit, VideoImageObj imageobj) {
      if (unit < 0 || unit >= 16) {
          return;
      }
      // The first assignment wins: a non-null slot is never replaced, and this class has no
      // clearing method, so a unit's object stays for the life of this instance. Passing null
      // leaves the slot empty, so a later call can still set it.
      if (imageobjs[unit] != null) {
          return;
      }
      imageobjs[unit] = imageobj;
  }


 /**
  * The actual container for the array of objects.
  */
 protected  VideoImageObj[] imageobjs = new VideoImageObj[16];


 /**
  * Device info per unit.
  */
 protected Kpxdevinfo[] pxdevinfo = new Kpxdevinfo[16];


 /**
  * Returns the device info of a unit.
  *
  * @param unit Unit whose KPXDEVINFO to return.
  * @return the KPXDEVINFO or null if none.
  */
 public Kpxdevinfo getKpxdevinfo(int unit)
  {
 	// Unlike the getConf getters, an out-of-range unit yields null here instead of
 	// IllegalArgumentException; an in-range slot stays null until a subclass fills it.
 	if (unit < 0 || unit >= pxdevinfo.length) {
		return(null);
	}
	else {
	    return(pxdevinfo[unit]);
	}
 }


 /**
  * Returns the number of units.
  *
  * @return The number of units
  */
 public int nUnits() {
     // Only slot zero is consulted, so the count comes from the first unit's device info; before a
     // subclass stores that entry, the result is 0.
     Kpxdevinfo kpxdevinfo = pxdevinfo[0];
     if (kpxdevinfo == null) {
         return(0);
     }
     return(kpxdevinfo.nunits);
 }


 public abstract int getExtinbitCount(int unit);


 public abstract int getExtinTrigCount(int unit);


 public abstract int getExtoutbitCount(int unit);


 public abstract int getExtbitIndexing(int unit);


 public abstract boolean hasOnBoardFrameBuffers(int unit);


 public abstract int getGptrigCountCount(int unit);


 /**
  * This overload takes gpbit and tick and returns a boolean, unlike the one-argument count getter
  * above; setGptrigCountCount takes the same three keys plus a remove flag.
  */
 public abstract boolean getGptrigCountCount(int unit, int gpbit, int tick);


 public abstract void setGptrigCountCount(int unit, int gpbit, int tick, boolean remove);


 public abstract int getCLCCCount(int unit);


 public abstract boolean hasAbortLive(int unit);


 public abstract boolean isVideoGrabber(int unit);


 public abstract boolean isVideoGenerator(int unit);


 public abstract int getFamily();


 public abstract int getRealModel(int unit);


 public abstract int getRealSubmodel(int unit);


 /**
  * The name getters default to empty strings, never null, so callers can concatenate their results
  * even when a subclass does not override them.
  */
 public String getMenuName() {
     return("");
 }


 public String getBoardName() {
     return("");
 }


 public String getBoardNameAndNoun() {
     return("");
 }


 public String getBoardShortNoun() {
     return("");
 }


 public String getBoardLongNoun() {
     return("");
 }


 public String getBoardUnitNoun() {
     return("");
 }


 public abstract String modelName(int m);


 public abstract String modelName(int m, boolean style);


 public abstract String submodelName(int m, int s);


 /**
  * A per-unit override, sized sixteen like pxdevinfo; zero means no override, so a model number of
  * zero cannot be forced.
  */
 private int[] confmodel = new int[16];


 protected int[] confsubmodel = new int[16];


 private int[] confsubformat = new int[16];


 public int getConfModel(int unit) {
     if (unit < 0 || unit >= pxdevinfo.length) {
         throw new IllegalArgumentException();
     }
     // Order matters: a unit without device info returns 0 before the override is checked, so an
     // override set early stays hidden until pxdevinfo for that unit is filled.
     if (pxdevinfo[unit] == null) {
         return(0);
     }
     // A non-zero override wins; otherwise the subclass reports the real model. For example,
     // setConfModel(2, 7) makes getConfModel(2) return 7, while setConfModel(2, 0) brings back
     // getRealModel(2).
     if (confmodel[unit] != 0) {
         return(confmodel[unit]);
     }
     else {
         return(getRealModel(unit));
     }
 }


 public void setConfModel(int unit, int model) {
     // This validates against confmodel's own length; both arrays hold sixteen entries, so the
     // accepted range matches the getter's.
     if (unit < 0 || unit >= confmodel.length) {
         throw new IllegalArgumentException();
     }
     confmodel[unit] = model;
 }


 /**
  * Applies the same override to all sixteen units; passing 0 clears every override.
  */
 public void setConfModel(int model) {
     for (int i=0; i<confmodel.length; i++) {
         confmodel[i] = model;
     }
 }


 public int getConfSubmodel(int unit) {
     if (unit < 0 || unit >= pxdevinfo.length) {
         throw new IllegalArgumentException();
     }
     if (pxdevinfo[unit] == null) {
         return(0);
     }
     // Same rule as the model getter: a non-zero submodel override wins, and otherwise
     // getRealSubmodel supplies the value.
     if (confsubmodel[unit] != 0) {
         return(confsubmodel[unit]);
     }
     else {
         return(getRealSubmodel(unit));
     }
 }


 public void setConfSubmodel(int unit, int submodel) {
     if (unit < 0 || unit >= confsubmodel.length) {
         throw new IllegalArgumentException();
     }
     confsubmodel[unit] = submodel;
 }


 public void setConfSubmodel(int submodel) {
     for (int i=0; i<confsubmodel.length; i++) {
         confsubmodel[i] = submodel;
     }
 }


 public int getConfSubformat(int unit) {
     if (unit < 0 || unit >= pxdevinfo.length) {
         throw new IllegalArgumentException();
     }
     if (pxdevinfo[unit] == null) {
         return(0);
     }
     // Unlike model and submodel, there is no real-value fallback: with no override, both branches
     // yield 0.
     if (confsubformat[unit] != 0) {
         return(confsubformat[unit]);
     }
     else {
         return(0);
     }
 }


 public void setConfSubformat(int unit, int subformat) {
     if (unit < 0 || unit >= confsubformat.length) {
         throw new IllegalArgumentException();
     }
     confsubformat[unit] = subformat;
 }


 /**
  * Sets every unit's subformat override at once; 0 clears them all.
  */
 public void setConfSubformat(int subformat) {
     for (int i=0; i<confsubformat.length; i++) {
         confsubformat[i] = subformat;
     }
 }


 /**
  * Convenience for Observable subclass.
  */
 @Override
 public void setChanged() {
     // Observable declares setChanged protected. Overriding it as public lets code outside
     // subclasses mark this object changed, which must happen before notifyObservers or no
     // observer is called.
     super.setChanged();
 }


 /**
  * Convenience for Observable subclass.
  *
  * @param arg Object to send to Observers
  */
 @Override
 public void notifyObservers(Object arg) {
   // This delegates unchanged; Observable clears the changed flag after notifying, so each
   // notification needs a fresh setChanged call.
   super.notifyObservers(arg);
 }


 // These variables hold information to convert pxlib time fields
 // in the Vidstatus struct to Java time (ms) - in the companion
 // functions getEquivalentTimeMillis(), getEquivalentPxlibTime(),
 // and getEquivalentPicos().
 // The shift is computed lazily on first use.
 private long javatime = 0; //ms
 private long pxlibtime = 0; //ms
 /**
  * The ratio ticku[0]/ticku[1] from the last sample. Multiplying ticks by it and dividing by 1000
  * gives milliseconds, so it acts as microseconds per tick.
  */
 private double pxlibticku;
 /**
  * Synchronized so that concurrent first callers compute the shift only once; the javatime check
  * inside lets late arrivals return after the first caller finishes. A non-zero javatime is the
  * only marker that the shift is done.
  */
 private synchronized void getTimeShift() {
     if (javatime != 0) {
         return;
     }
     // The caller's priority is saved so the finally block can restore it after the sampling loop,
     // including on the early return after a failed read.
     int storedpriority = Thread.currentThread().getPriority();
     Kpxvidstatus status = new Kpxvidstatus();
     try {
         // Raising priority keeps each Java clock read close to the status read that follows it,
         // narrowing the gap between the two halves of each sample.
         Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
         // Four paired samples are summed here and averaged below to reduce jitter in either
         // clock.
         for (int i=0; i<4; i++) {
             javatime += WinPeer.sysTimeMillis();
             try {
                 // Unit 1, flags 0 and size 32768 are passed; only status.time is used afterward.
                 getVidStatus(1, 0, status, 32768);
             } catch (JpxerrnoException e) {
                 // If any read fails, both sums are reset, so the public converters return 0 and
                 // a later call retries.
                 javatime = 0;
                 pxlibtime = 0;
                 return;
             }
             // Joins two 32-bit words into an unsigned 64-bit tick count; ticks[0] is masked so
             // its sign bit is not extended. For example, ticks[0] = -1 and ticks[1] = 1 give
             // 0x1FFFFFFFF, which is 8589934591 ticks.
             pxlibtime += (status.time.ticks[0] & 0xffffffffL) | ((long)status.time.ticks[1] << 32);
         }
     } finally {
         Thread.currentThread().setPriority(storedpriority);
     }
     // The scale comes from the final sample only, with both words read as unsigned. For example,
     // ticku values of 1 and 1 give 1.0.
     pxlibticku = (status.time.ticku[0] & 0xffffffffL)/(double)(status.time.ticku[1] & 0xffffffffL);
     javatime /= 4L;
     javatime = 1000 * (javatime/1000); // round down to whole seconds
     pxlibtime /= 4L;
     // Converts the average tick count to milliseconds. For example, 123456789 ticks at scale 1.0
     // become 123456 ms, which the next line rounds to 123000.
     pxlibtime = (long)(pxlibtime * pxlibticku/1000.0);
     // Both clocks are truncated to whole seconds, so the offset javatime - pxlibtime is always a
     // multiple of 1000 ms.
     pxlibtime = 1000 * (pxlibtime/1000); // round down to whole seconds
 }


 /**
  * Translates a pxlib tick count into Java time in milliseconds.
  *
  */
 public long getEquivalentTimeMillis(double ticku) {
     // This check runs unsynchronized, but getTimeShift is synchronized and checks again, so calls
     // after a successful sampling do no device I/O.
     if (javatime == 0) {
         getTimeShift();
     }
     // A zero pxlibtime means the sampling failed or the averaged device time was under one second
     // before rounding, and 0 is returned instead of a shifted time.
     if (pxlibtime == 0) {
         return(0);
     }
     // Adds the fixed offset to the ticks converted to milliseconds. For example, an offset of
     // 5000 ms and ticku 2500000 at scale 1.0 give 5000 + 2500 = 7500 ms.
     return(javatime - pxlibtime + (long)(ticku*pxlibticku/1000.0));
 }


 /**
  * Returns the offset between Java time and pxlib time in milliseconds.
  */
 public long getEquivalentTimeMillisOffset() {
     if (javatime == 0) {
         getTimeShift();
     }
     if (pxlibtime == 0) {
         return(0);
     }
     // The result is a multiple of 1000 ms, since both parts were rounded to whole seconds.
     return(javatime - pxlibtime);
 }


 /**
  * Returns the sub-millisecond part of a pxlib tick count in picoseconds.
  *
  */
 public long getEquivalentPicos(double ticku) {
     if (javatime == 0) {
         getTimeShift();
     }
     if (pxlibtime == 0) {
         return(0);
     }
     double millis = ticku*pxlibticku/1000.0;
     // Keeps only the fractional millisecond, truncated to whole microseconds, then scales by
     // 1000000 to picoseconds. For example, 12.3456 ms gives 345 µs and then 345000000 ps.
     long micros = (long)((millis - Math.floor(millis))*1000);
     return(1000000 * micros);
 }


 /**
  * Translates Java time in milliseconds and picoseconds into pxlib ticks.
  */
 public long getEquivalentPxlibTime(long millis, long picos) {
     if (javatime == 0) {
         getTimeShift();
     }
     if (pxlibtime == 0) {
         return(0);
     }
     // The inverse of getEquivalentTimeMillis: the offset is removed, milliseconds are multiplied
     // by 1000 and divided by the scale to get ticks, and the picosecond term is divided by
     // 1000000 and by the scale before LongX.round. For example, an offset of 5000, millis 7500,
     // picos 0 and scale 1.0 give 2500000.
     return(LongX.round((millis - javatime + pxlibtime)*1000.0/pxlibticku + (picos/1000000.0)/pxlibticku));
 }


 /**
  * Each subclass supplies this string; nothing in this class calls it.
  */
 public abstract String iniCode();

}
