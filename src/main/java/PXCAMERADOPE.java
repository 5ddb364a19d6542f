//----------------------------------------------------------------------------
// cl_max options
//----------------------------------------------------------------------------

class PXCAMERADOPE
{
/**
 * Each Camera Link configuration has its own bit, so several can be ORed together into one cl_max
 * value.
 */
public static final int CL_BASE               = 0x00000001;
public static final int CL_MEDIUM             = 0x00000002;
public static final int CL_FULL               = 0x00000004;
public static final int CL_DECA               = 0x00000008;
public static final int CL_LITE               = 0x00000010;
/**
 * CL_ALL (0x1F) covers only bits 0 to 4 and excludes CL_POCL (0x20).
 */
public static final int CL_ALL                = 0x0000001F;

//Do not document, internal
public static final int CL_POCL               = 0x00000020;
}
