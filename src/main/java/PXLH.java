/**
 * Two index constants: MIN is 0 and MAX is 1.
 */
class PXLH
{
public static final int   MIN    = 0;
public static final int   MAX    = 1;
}
