/**
 * Fault flags, each a distinct bit, so they can be ORed.
 */
class PXFLT
{
public static final int   WARNING    = 0x0001;
public static final int   TRANSIENT  = 0x0002;
public static final int   ABORT      = 0x0004;
public static final int   INIT       = 0x0008;
}
