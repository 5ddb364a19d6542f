//----------------------------------------------------------------------------
// Bandwidth reduction options: (bits)
//----------------------------------------------------------------------------
   
class PXCAMDOPE
{
/**
 * Bits 0 to 5 select the reduction methods that are allowed; BWREDUCE_ALL (0x3F) is their union.
 */
public static final int BWREDUCE_FPS          = 0x00000001;
public static final int BWREDUCE_BITS         = 0x00000002;
public static final int BWREDUCE_TAPS         = 0x00000004;
public static final int BWREDUCE_AOI          = 0x00000008;
public static final int BWREDUCE_CLK          = 0x00000010;
public static final int BWREDUCE_CS           = 0x00000020;
public static final int BWREDUCE_ALL          = 0x0000003F;

/**
 * The six result bits follow the same name order, each 7 bits higher, for example BWREDUCE_FPS
 * 0x01 and FPS_BWREDUCED 0x80. Bit 6 is unused, and ALL_BWREDUCED (0x1F80) is the union.
 */
public static final int FPS_BWREDUCED        = 0x00000080;
public static final int BITS_BWREDUCED       = 0x00000100;
public static final int TAPS_BWREDUCED       = 0x00000200;
public static final int AOI_BWREDUCED        = 0x00000400;
public static final int CLK_BWREDUCED        = 0x00000800;
public static final int CS_BWREDUCED         = 0x00001000;
public static final int ALL_BWREDUCED        = 0x00001F80;

/**
 * The MODELIMIT bits (16 to 19) and the *_MODELIMITED bits (20 to 23) pair up by a shift of 4, for
 * example 0x10000 and 0x100000. Their name order differs from the bandwidth groups, with FPS last.
 */
public static final int MODELIMIT_BITS       = 0x00010000;
public static final int MODELIMIT_TAPS       = 0x00020000;
public static final int MODELIMIT_CS         = 0x00040000;
public static final int MODELIMIT_FPS        = 0x00080000;
public static final int MODELIMIT_ALL        = 0x000F0000;
public static final int BITS_MODELIMITED     = 0x00100000;
public static final int TAPS_MODELIMITED     = 0x00200000;
public static final int CS_MODELIMITED       = 0x00400000;
public static final int FPS_MODELIMITED      = 0x00800000;
public static final int ALL_MODELIMITED      = 0x00F00000;
                                                
/**
 * The REDUCIBLE bits 24 to 28 use yet another order, so no single shift maps them from the other
 * groups; ALL_REDUCIBLE (0x1F000000) is their union.
 */
public static final int BITS_REDUCIBLE       = 0x01000000;
public static final int TAPS_REDUCIBLE       = 0x02000000;
public static final int CLK_REDUCIBLE        = 0x04000000;
public static final int FPS_REDUCIBLE        = 0x08000000;
public static final int AOI_REDUCIBLE        = 0x10000000;
public static final int ALL_REDUCIBLE        = 0x1F000000;
public static final int CUSTOMGUIDE          = 0x40000000;
/**
 * 0x80000000 is an int's sign bit, so a word holding it is negative; test it with & rather than
 * comparisons.
 */
public static final int DEFAULT_CHOICES      = 0x80000000;
}
