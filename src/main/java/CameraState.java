/*
 * Holds serial-control settings for a camera as public fields, with named constants for their
 * values, and supports cloning, field-wise comparison and copying. ctrlModeForceFull maps each
 * reduced control mode to its full one. CenteyeHexState extends equals and copy with its own
 * fields and then calls these versions.
 */
import java.io.Serializable;

class CameraState implements Cloneable, Serializable
{
	public static final int MINUPDOWNLOAD = 110; 
  	public static final int MINUPLOAD = 102;
  	public static final int FULLUPDOWNLOAD = 115;
  	public static final int FULLUPLOAD = 117;
  	public static final int OFFLINE = 111;
  	public static final int MINUPDOWNLOAD2 = 78;
	
	public int ctrlmode = MINUPDOWNLOAD;
	public int timeout = 500;
	public int retries = 0;
	public int pause = 0;
	public int throttle = 0;
	
	/**
	 * Bit flags combined in logging; LOGWRITE and LOGREAD share the values of LOGXMT and LOGRCV.
	 */
	public static final int LOGXMT = 0x01;
	public static final int LOGRCV = 0x02;
	public static final int LOGHEX = 0x10;
	public static final int LOGCHR = 0x20;
	public static final int LOGWRITE = 0x01;
	public static final int LOGREAD = 0x02;
	public static final int LOGRAW = 0x100;
	public int logging = 0;
	
	public static final int INITFROMSTATE = 0;
	public static final int INITONCEFROMCAMERA = 0x01;
	public static final int INITFROMCAMERA = 0x02;
	public int initmode = INITFROMSTATE;

	public static final int RESETFROMSTATE = 0;
	public static final int RESETFROMCAMERA = 0x02;
	public int resetmode = RESETFROMCAMERA;
	
	public static final int DODOWNLOAD = 0x01;
	public int page = 0;

	public int reopen = 1;
	public int autostatus = 0;
	
	/**
	 * Field-by-field copy from Object.clone; the class is Cloneable, so the InternalError branch
	 * is not reached.
	 */
	public Object clone()
	{
		try{ 
			return super.clone(); 
		}catch (CloneNotSupportedException e) { 
			throw new InternalError(); 
		}
	}

	/**
	 * Compares the same nine fields that copy transfers, leaving out logging and resetmode; as an
	 * overload taking CameraState it is not the equals(Object) that collections call.
	 */
	public boolean equals(CameraState test)
	{
		if (	ctrlmode != test.ctrlmode ||
				timeout != test.timeout ||
				retries != test.retries ||
				pause != test.pause ||
				throttle != test.throttle ||
				initmode != test.initmode ||
				autostatus != test.autostatus ||
				page != test.page ||
				reopen != test.reopen ) return false;

		return true; 
	}

	/**
	 * Copies from src to dst whatever this instance holds; the receiver only selects the overload.
	 */
	public void copy(CameraState src, CameraState dst)
	{
		dst.ctrlmode = src.ctrlmode;
		dst.timeout = src.timeout;
		dst.retries = src.retries;
		dst.pause = src.pause;
		dst.throttle = src.throttle;
		dst.initmode = src.initmode;
		dst.autostatus = src.autostatus;
		dst.page = src.page;
		dst.reopen = src.reopen;
	}
	
	public String toString()
	{
		return " ctrlmode="+ctrlmode+" timeout="+timeout+" retries="+retries+
					" initmode="+initmode+" page="+page;
	}
	
	/**
	 * MINUPDOWNLOAD and MINUPDOWNLOAD2 both become FULLUPDOWNLOAD and MINUPLOAD becomes
	 * FULLUPLOAD; any other mode comes back unchanged.
	 */
	public int ctrlModeForceFull()
	{
		if (ctrlmode == MINUPDOWNLOAD) return FULLUPDOWNLOAD;
		if (ctrlmode == MINUPDOWNLOAD2) return FULLUPDOWNLOAD;
		if (ctrlmode == MINUPLOAD) return FULLUPLOAD;
		return ctrlmode;
	}
}
