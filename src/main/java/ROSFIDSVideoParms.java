/*
 * Holds video capture, trigger, stage-travel and integration settings as public fields of one
 * shared keeper instance. save writes each keeper field to a Properties object as a string under a
 * key equal to its field name. load parses the fields back into keeper, using the fallback given
 * to getProperty when a key is absent. getKeeperCopy clones keeper so that a copy can be edited,
 * and setKeeper or setParmsSaveee replaces the shared instance.
 */
import java.util.Properties;

@SuppressWarnings("serial")
class ROSFIDSVideoParms extends MuiParms 
implements Cloneable
{
    /**
     * The initial values here apply only to objects that are never loaded; load replaces each
     * field with the stored value or its own fallback.
     */
    public int TravelMagX = 2; //	Stage travel unit magnification, scalar
    public int TravelMagY = 0; //	Stage travel unit magnification, scalar
    public int TravelSign0X = 1; //	Stage travel unit magnification, sign
    public int TravelSign1X = -1; //	Stage travel unit magnification, sign
    public int TravelSign0Y = 1; //	Stage travel unit magnification, sign
    public int TravelSign1Y = -1; //	Stage travel unit magnification, sign
    public int TravelOffs0X = 0; //	Stage travel axis offset adjustment
    public int TravelOffs1X = 0; //	Stage travel axis offset adjustment
    public int TravelOffs0Y = 0; //	Stage travel axis offset adjustment
    public int TravelOffs1Y = 0; //	Stage travel axis offset adjustment
    public int ExtinTrigger = 1; //	Ext.In triggers camera
    public int ExtinTrigEdge = 0; //	Ext.In trigger edge
    public int ExtinTravel = 2; //	Ext.In enables travel
    public int TrigMode = 1; //	Camera trigger mode
    public int TrigDelay = 1; //	Camera trigger delay
    public int IntegrateMode = 1; //	Multi-image integrate
    public int IntegrateDivisor = 4; //	Divide result of IntegrateMode
    public int IntegratePercentile = 50; //	If integrate percentile, value
    public double IntegratePercScale = 2.0; //	If integrate percentile, scale
    public int IntegrateImages = 4; //	Number of image to integrate
    public int PrioProcess = 5; // Processing thread priority
    public int PrioCapture = 8; // Capture thread priority
    public int ExtinSave = 4; // Delay before ExtIn triggers save
    public int ExtoutSave = 4; // Duration of ExtOut saving strobe
    public int ExtSaveMode = 0; // >0: do not disable TrigIn.

    /**
     * Makes clone public and returns the superclass copy, which is what getKeeperCopy hands out.
     */
    @Override
    public Object clone() {
        return super.clone();
    }

    //	Static saveable parms

    static ROSFIDSVideoParms keeper = new ROSFIDSVideoParms();

    /**
     * Reads keeper at call time, so after setKeeper or setParmsSaveee the new object is the one
     * saved. Integers use Integer.toString and the double uses Double.toString, which load parses
     * back with parseInt and Double.valueOf.
     */
    public static void save(java.util.Properties p) {
        p.put("TravelMagX", Integer.toString(keeper.TravelMagX));
        p.put("TravelMagY", Integer.toString(keeper.TravelMagY));
        p.put("TravelSign0X", Integer.toString(keeper.TravelSign0X));
        p.put("TravelSign1X", Integer.toString(keeper.TravelSign1X));
        p.put("TravelSign0Y", Integer.toString(keeper.TravelSign0Y));
        p.put("TravelSign1Y", Integer.toString(keeper.TravelSign1Y));
        p.put("TravelOffs0X", Integer.toString(keeper.TravelOffs0X));
        p.put("TravelOffs1X", Integer.toString(keeper.TravelOffs1X));
        p.put("TravelOffs0Y", Integer.toString(keeper.TravelOffs0Y));
        p.put("TravelOffs1Y", Integer.toString(keeper.TravelOffs1Y));
        p.put("ExtinTrigger", Integer.toString(keeper.ExtinTrigger));
        p.put("ExtinTravel", Integer.toString(keeper.ExtinTravel));
        p.put("ExtinTrigEdge", Integer.toString(keeper.ExtinTrigEdge));
        p.put("TrigMode", Integer.toString(keeper.TrigMode));
        p.put("TrigDelay", Integer.toString(keeper.TrigDelay));
        p.put("IntegrateMode", Integer.toString(keeper.IntegrateMode));
        p.put("IntegrateDivisor", Integer.toString(keeper.IntegrateDivisor));
        p.put("IntegratePercentile", Integer.toString(keeper.IntegratePercentile));
        p.put("IntegratePercScale", Double.toString(keeper.IntegratePercScale));
        p.put("IntegrateImages", Integer.toString(keeper.IntegrateImages));
        p.put("PrioProcess", Integer.toString(keeper.PrioProcess));
        p.put("PrioCapture", Integer.toString(keeper.PrioCapture));
        p.put("ExtinSave", Integer.toString(keeper.ExtinSave));
        p.put("ExtoutSave", Integer.toString(keeper.ExtoutSave));
        p.put("ExtSaveMode", Integer.toString(keeper.ExtSaveMode));
    }

    /**
     * An absent key takes the fallback given to getProperty, not the field initializer, e.g. a
     * missing TravelMagX becomes 0 and a missing PrioCapture becomes 9. Text that does not parse
     * throws NumberFormatException, and fields assigned before that point keep their new values.
     */
    public static void load(java.util.Properties p) {
        keeper.TravelMagX = Integer.parseInt(
            p.getProperty("TravelMagX", "0"));
        keeper.TravelMagY = Integer.parseInt(
            p.getProperty("TravelMagY", "0"));
        keeper.TravelSign0X = Integer.parseInt(
            p.getProperty("TravelSign0X", "0"));
        keeper.TravelSign1X = Integer.parseInt(
            p.getProperty("TravelSign1X", "0"));
        keeper.TravelSign0Y = Integer.parseInt(
            p.getProperty("TravelSign0Y", "0"));
        keeper.TravelSign1Y = Integer.parseInt(
            p.getProperty("TravelSign1Y", "0"));
        keeper.TravelOffs0X = Integer.parseInt(
            p.getProperty("TravelOffs0X", "0"));
        keeper.TravelOffs1X = Integer.parseInt(
            p.getProperty("TravelOffs1X", "0"));
        keeper.TravelOffs0Y = Integer.parseInt(
            p.getProperty("TravelOffs0Y", "0"));
        keeper.TravelOffs1Y = Integer.parseInt(
            p.getProperty("TravelOffs1Y", "0"));
        keeper.ExtinTrigger = Integer.parseInt(
            p.getProperty("ExtinTrigger", "0"));
        keeper.ExtinTravel = Integer.parseInt(
            p.getProperty("ExtinTravel", "0"));
        keeper.ExtinTrigEdge = Integer.parseInt(
            p.getProperty("ExtinTrigEdge", "0"));
        keeper.TrigMode = Integer.parseInt(
            p.getProperty("TrigMode", "1"));
        keeper.TrigDelay = Integer.parseInt(
            p.getProperty("TrigDelay", "0"));
        keeper.IntegrateMode = Integer.parseInt(
            p.getProperty("IntegrateMode", "1"));
        keeper.IntegrateDivisor = Integer.parseInt(
            p.getProperty("IntegrateDivisor", "4"));
        keeper.IntegratePercentile = Integer.parseInt(
            p.getProperty("IntegratePercentile", "50"));
        // Double.valueOf accepts "2" as well as decimal text, so the fallback yields 2.0, which is
        // unboxed into the double field.
        keeper.IntegratePercScale =  Double.valueOf(
            p.getProperty("IntegratePercScale", "2"));
        keeper.IntegrateImages = Integer.parseInt(
            p.getProperty("IntegrateImages", "4"));
        keeper.PrioProcess =  Integer.parseInt(p.getProperty("PrioProcess",
                Integer.toString(5)));
        keeper.PrioCapture =  Integer.parseInt(p.getProperty("PrioCapture",
                Integer.toString(9)));
        keeper.ExtinSave = Integer.parseInt(
                p.getProperty("ExtinSave", "0"));
        keeper.ExtoutSave = Integer.parseInt(
                p.getProperty("ExtoutSave", "0"));
        keeper.ExtSaveMode = Integer.parseInt(
                p.getProperty("ExtSaveMode", "0"));
    }

    /**
     * Works on the static keeper, not on this instance, so any object of this class saves and
     * restores the same shared settings.
     */
    public Object getParmsSaveee() {
        return keeper;
    }
    
    /**
     * A value of any other type throws ClassCastException; references taken earlier from keeper
     * keep pointing at the replaced object.
     */
    public void setParmsSaveee(Object saveable) {
        keeper = (ROSFIDSVideoParms)saveable;
    }
    
    /**
     * Replaces the shared instance that later save calls and keeper readers use.
     */
    public static void setKeeper(ROSFIDSVideoParms keeper) {
        ROSFIDSVideoParms.keeper = keeper;
    }
    
    /**
     * Returns a clone so the caller can change settings without touching keeper, and can then
     * install them with setKeeper.
     */
    public static ROSFIDSVideoParms getKeeperCopy() {
        return (ROSFIDSVideoParms) keeper.clone();
    }

}
