import java.io.Serializable;

/**
* ...Nested class for memory capture parms (grabframe sequence, no tts file).
*/
class PIXCISeqMemParms extends PIXCISeqCaptureParms
 implements Cloneable, Serializable
{
   public int windowStyle;

   /**
    * ...Constructor initializes some parms.
   *
   */
   public PIXCISeqMemParms()
   {
   // Initialize local parms.
      windowStyle = 50;
      // The range starts at the first buffer; an end past any real buffer index stands for the
      // last.
      captbufstart = 0;
      captbufend = Integer.MAX_VALUE;
   }

   /* --------------------------------------------------------------
   */
   /**
    * ...Support for saving parms.
   *
   */
   public Object clone()
   {
   // Try to clone *all* parms.
      try {if(false)throw new CloneNotSupportedException(); return super.clone();}
      catch(CloneNotSupportedException e) { throw new InternalError();}
   }

   /* --------------------------------------------------------------
   */
   /**
    * ...Support for storing parms. 
   *
   */
   private static PIXCISeqMemParms keeper = new PIXCISeqMemParms();

   /**
    * Static initializers run in source order, so keeper is already built here; moving this block
    * above the field would pass null.
    */
   static
   { MuiParms.parmsListAndLoad(keeper);}

   /**
    * These act on the shared static keeper, not on this instance; setParmsSaveee replaces it for
    * every later caller.
    */
   public Object getParmsSaveee()
   { return keeper;}

   public void setParmsSaveee(Object savee)
   { keeper = (PIXCISeqMemParms) savee;}

   public static void setKeeper(PIXCISeqMemParms parms)
   { keeper = parms;}

   /**
    * Callers get a clone, so they never hold the keeper itself.
    */
   public static PIXCISeqCaptureParms getKeeperCopy()
   { return (PIXCISeqMemParms) keeper.clone();}
}
