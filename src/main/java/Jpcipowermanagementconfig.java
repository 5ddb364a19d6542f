/**
 * Power Management configuration space.  Can be used for reading information
 * about resources but is not compatible for direct IO port access.
 */
class Jpcipowermanagementconfig
        implements Cloneable
{
    // Header
    byte CapabilityID;
    byte NextCapabilityPointer;
    short CapabilitiesRegister;
    short ControlStatusRegister;
    byte BridgeSupportExtensions;
    byte DataRegister;

    public Object clone() {
        try {
            // Every field is primitive, so the shallow clone shares nothing with the original.
            return (Jpcipowermanagementconfig)super.clone();
        }
        catch(CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new InternalError();
        }
    }
}
