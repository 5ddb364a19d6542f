/**
 * Sequential codes 0 to 3, extending MIN and MAX with CNG and MOD.
 */
class PXLHCM
{
public static final int   MIN    = 0x00;
public static final int   MAX    = 0x01;
public static final int   CNG    = 0x02;
public static final int   MOD    = 0x03;
}
