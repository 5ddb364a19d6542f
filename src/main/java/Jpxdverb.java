// Trigger verb constants.
class Jpxdverb
{
/**
 * Each nonzero constant here occupies its own bit, while this one is zero.
 */
public static final int PXTAPERIODIC=0x00;
public static final int PXTPERIODIC=0x01;
public static final int PXTRIGEXT=0x02;
public static final int PXTRIGSOFT=0x04;
public static final int PXTRIGEXTRPT=0x08;
public static final int PXTRESETTABLE=0x100;
}
