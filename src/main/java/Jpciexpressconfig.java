/**
 * PCI Express configuration space.  Can be used for reading information
 * about resources but is not compatible for direct IO port access.
 */
class Jpciexpressconfig
        implements Cloneable
{
    // Header
    byte CapabilityID;
    byte NextCapabilityPointer;
    short CapabilitiesRegister;
    int DeviceCapabilities;
    short DeviceControl;
    short DeviceStatus;
    int LinkCapabilities;
    short LinkControl;
    short LinkStatus;
    int SlotCapabilities;
    short SlotControl;
    short SlotStatus;
    short RootControl;
    short Reserved;
    int RootStatus;
    public Object clone() {
        try {
            // Every field is primitive, so the shallow clone is a full, independent copy.
            return (Jpciexpressconfig)super.clone();
        }
        catch(CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new InternalError();
        }
    }
}
