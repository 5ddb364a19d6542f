import java.io.Serializable;

/**
 * The state for Raptor based Condor cameras.
 */
class RaptorCondorState extends RaptorClass0State implements Serializable
{
   public int MAXTRACKS = 10;
   
   /** constructor */
   public RaptorCondorState(String version)
   {
      super(version);
      this.retries = 3;
      this.MAXWIDTH = 1024;
      this.MAXHEIGHT = 1024;
      // Must follow the MAXWIDTH assignment, because the inherited aoiWidth was set from MAXWIDTH
      // while it was 0.
      this.aoiWidth = this.MAXWIDTH;
      this.aoiHeight = this.MAXHEIGHT;
      // Only heights, tops and flags get MAXTRACKS slots; widths and lefts keep the inherited
      // empty arrays.
      this.aoiHeights = new int[this.MAXTRACKS];
      this.aoiTops = new int[this.MAXTRACKS];
      this.aoiFlags = new int[this.MAXTRACKS];
      this.videoMode = IntX.CC(0x69,0x63); // msb is lut table, lsb is trigger source
      this.readoutMode = 1;
      this.exposure = 100.0;
   }
   
}
