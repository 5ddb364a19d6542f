/**
 * Data holder for a register snapshot: 64 decoder bytes plus nine 32-bit control words.
 */
class Kxcsv4regs {
    byte decoder[] = new byte[64];
    int  irqmask;
    int  riscadrs;
    int  gpiodma;
    int  gpiodata0;
    int  gpioopten;
    int  gpioiptcnt;
    int  captcntl;
    int  faultmask;
    int  haltmask;
}
