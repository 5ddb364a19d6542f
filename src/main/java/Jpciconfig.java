/**
 * PCI configuration space.  Can be used for reading information
 * about resources but is not compatible for direct IO port access.
 */
class Jpciconfig
    implements Cloneable
{
    // Header Type 0
    short VendorID;
    /**
     * Java short and byte are signed, so values with the top bit set read as negative. Mask with
     * 0xFFFF or 0xFF to get unsigned values.
     */
    short DeviceID;
    short Command;
    short Status;
    byte RevisionID;
    byte ProgIf;
    byte SubClass;
    byte BaseClass;
    byte CacheLineSize;
    byte LatencyTimer;
    byte HeaderType;
    byte BIST;
    /**
     * Six base address registers.
     */
    int[] type0_BaseAdrs = new int[6];
    int type0_CIS;
    short type0_SubVendorID;
    short type0_SubSystemID;
    int type0_ROMBaseAddress;
    int[] type0_Reserved2 = new int[2];
    byte type0_InterruptLine;
    byte type0_InterruptPin;
    byte type0_MinimumGrant;
    byte type0_MaximumLatency;
    public Object clone() {
        try {
            Jpciconfig obj = (Jpciconfig)super.clone();
            // Without these, super.clone would leave both copies sharing the same arrays.
            obj.type0_BaseAdrs = type0_BaseAdrs.clone();
            obj.type0_Reserved2 = type0_Reserved2.clone();
            return obj;
        }
        catch(CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new InternalError();
        }
    }
}
