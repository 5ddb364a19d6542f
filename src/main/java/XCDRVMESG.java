/**
 * Holds numeric message codes as int constants, one name each. The value of _PRINTF, 0x8000, is
 * ORed into some codes and not into others; with that bit removed, the codes count from 0 to 69 in
 * declaration order with no gaps or repeats.
 */
class XCDRVMESG{
  /**
   * Only this constant has no low bits; it equals the high bit carried by the flagged codes below.
   */
  public static final int _PRINTF= 0x8000;
  
  /**
   * Example: _DPMIERR is 0x8002, so its low part is 2, following _CONFIGPARMS 0 and _NODPMIHOST 1,
   * while _NOPCIBIOS is plain 4 after _BADLINK's 0x8003.
   */
  public static final int _CONFIGPARMS=0;
  public static final int _NODPMIHOST=1;
  public static final int _DPMIERR=0x8002;
  public static final int _BADLINK=0x8003;
  public static final int _NOPCIBIOS=4;
  public static final int _NOPCIPIXCI=5;
  public static final int _PCICONFIG=0x8006;
  public static final int _MALLOC=0x8007;
  public static final int _NOBT819=0x8008;
  public static final int _NO8574A=9;
  public static final int _I2CIO=0x800a;
  public static final int _PCIFIFO=11;
  public static final int _ADRSERR=12;
  public static final int _VXDIRQ=13;
  public static final int _VXDMAPPHYS=14;
  public static final int _VXDDEVNODE=15;
  public static final int _KMDMAP=16;
  public static final int _KMDIOIRQ=0x8011;
  public static final int _KMDIOREPORT=0x8012;
  public static final int _VXDDMA=19;
  public static final int _REGADDRS=0x8014;
  public static final int _NO10K50=21;
  public static final int _NOMODEL=0x8016;
  public static final int _PCIABORT=0x8017;
  public static final int _AMCCFIFO=24;
  public static final int _NO18V8=0x8019;
  public static final int _RISCSYNC=0x801a;
  public static final int _RISCERR=0x801b;
  public static final int _NOTSAME=28;
  public static final int _BADDATA=0x801d;
  public static final int _NOINT=30;
  public static final int _BADNTMEM=31;
  public static final int _NOSHARE=32;
  /**
   * Low part 0x21 is 33, between _NOSHARE 32 and _FRAMEBUFFER 0x8022, which is 34.
   */
  public static final int _TIMEOUT=0x8021;
  public static final int _FRAMEBUFFER=0x8022;
  public static final int _MUTEX=35;
  public static final int _NOUNITS=36;
  public static final int _VXDPAGE=37;
  public static final int _W95BADMEM=38;
  public static final int _KMDHALASSIGN=0x8027;
  public static final int _KMDMMMAPIOIMAGE=40;
  public static final int _KMDHALXLATEBUS=41;
  public static final int _VXDMAPPHYSIMAGE=42;
  public static final int _KMDZWMAP=43;
  public static final int _KMDMDLMAP=0x802c;
  public static final int _UARTFRAMING=0x802d;
  public static final int _UARTOVERRUN=0x802e;
  public static final int _MEMPOOL=0x802f;
  public static final int _1394=0x8030;
  public static final int _NO24C16=0x8031;

  /**
   * The run continues across the blank line: _NO24C16 is 0x8031, low part 49, and _DISCONNECT is
   * 50.
   */
  public static final int _DISCONNECT=50;
  public static final int _LNXREQUESTRGN=51;
  public static final int _LNXIOREMAP=52;
  public static final int _LNXIRQ=0x8035;
  public static final int _BADLNXMEM=54;
  public static final int _LNXIOREMAP2=55;
  public static final int _LNXREQUESTRGN2=56;
  public static final int _FIFO=57;
  public static final int _DMAXFER=0x803a;
  public static final int _LINKUNLOCK=0x803b;
  public static final int _32BIT=60;
  public static final int _LINKI2C=0x803d;
  public static final int _EEPROM=0x803e;
  public static final int _NOPCIPIXCI2=0x803f;
  public static final int _BUFSTAMP=0x8040;
  public static final int _LINKPHASE=0x8041;
  public static final int _NOMAX9526=66;
  public static final int _NOTVP7002=67;
  public static final int _BUFSERIAL=68;
  /**
   * Highest code: 0x8045 has low part 69.
   */
  public static final int _BUFCAPTQEUEUE=0x8045;


}
