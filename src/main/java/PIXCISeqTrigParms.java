/*
 * Holds the trigger settings for a sequence capture. trigmode and the GPIN mode fields take values
 * from the character-valued constants, with TRIGNONE as zero. The constructor gives every field a
 * default and seeds date and time from WinPeer.sysTimeMillis at construction. clone replaces the
 * two Date objects with new ones built from their times and gives the copy the result of rs232's
 * own clone(), so copies never share a Date.
 */
import java.io.Serializable;
import java.util.Date;

/**
 * ...Trigger parms for a Sequence capture.
 */
class PIXCISeqTrigParms
 implements Cloneable, Serializable
{
// Capture trigger parms.
   public static final int
     TRIGNONE = 0,
     TRIGMOUSE = 'm',
     TRIGDATE = 'd',
     TRIGTIME = 'T',
     TRIGDELAY = 'y',
     TRIGRS232 = 's',
     TRIGGPIN = 't',
     TRIGGPIN1 = '1',
     TRIGGPIN0 = '0',
     TRIGDELTA = 'D',
     TRIGVITC = 'v',
     TRIGGPCNT = 'c',
     TRIGRISING = 'r',
     TRIGFALLING = 'f';

   public int trigmode,
    delayfields, delayimages, pretrigimages;
   public double
    delaytime;
   public int
    delaymode, gpinbit;
   public double
    gpinbounce;
   public int
    gpinmode, gptrigmode, gpintrig;
   public double
    gpintrigbounce;
   public int trigirqonly, 
    vitchour, vitcmin, vitcsec, vitcframe, vitcline;
   public double
    deltaarea, deltagrey;
   public Date date, time;
   public int 
    timeskipsec, timeskipmin, timeskiphour;
   public double
    delay;
   public SerialControlParms
    rs232;

   /**
    * ...Constructor initializes some parms.
    */
   public PIXCISeqTrigParms()
   {  
   // Set some generic parms.  
      trigmode = TRIGNONE;
      delayfields = 0;
      delayimages = 0;
      pretrigimages = 100;
      delaytime = 0.0;
      delaymode = 0;
      gpinbit = 0;
      gpinbounce = 0.0;
      gpinmode = TRIGGPIN;
      gptrigmode = TRIGRISING;
      // gpinmode was just set to TRIGGPIN, so this gives 0. Any other default gpinmode would give
      // 1, so this line must stay after the gpinmode assignment.
      gpintrig = (gpinmode == TRIGGPIN) ? 0 : 1;
      gpintrigbounce = 0.0;
      trigirqonly = 0;
      vitchour = 0;
      vitcmin = 0;
      vitcsec = 0;
      vitcframe = 0;
      vitcline = 0;
      deltaarea = 10.0;
      deltagrey = 25.0;
      date = new Date(WinPeer.sysTimeMillis());
      time = new Date(WinPeer.sysTimeMillis());
      timeskipsec = 0;
      timeskipmin = 0;
      timeskiphour = 0;
      delay = 10.0;
      // clone casts rs232.clone() to RS232SerialControlParms. If rs232 is later set to another
      // kind of SerialControlParms, that cast can throw ClassCastException.
      rs232 = new RS232SerialControlParms();
   }

   /**
    * ...Deep copy of the parms.
   */
   public Object clone()
   {
      try
      {
      // Get the object.
         PIXCISeqTrigParms
          seqtrigparms = (PIXCISeqTrigParms) super.clone();
      // Copy date.
         seqtrigparms.date = new Date(date.getTime());
      // Copy time.
         seqtrigparms.time = new Date(time.getTime());
      // Copy rs232.
         seqtrigparms.rs232 = (RS232SerialControlParms) rs232.clone();
      // Return the object.
         return seqtrigparms;
      }
      catch(CloneNotSupportedException e) { throw new InternalError();}
   }
}
