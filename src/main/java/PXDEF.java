/**
 * Bit flags for definition attributes; HARD and STATE share 0x0010, so that bit alone cannot tell
 * the two apart.
 */
class PXDEF
{
public static final int   USED       = 0x0001;
public static final int   SETTABLE   = 0x0002;
public static final int   REPORT     = 0x0004;
public static final int   FIXED      = 0x0008;
public static final int   HARD       = 0x0010;
public static final int   STATE      = 0x0010;
public static final int   SETTINGS   = 0x0020;
public static final int   HMOD       = 0x1000;
public static final int   VMOD       = 0x2000;
}
