/**
 * Data holder for a register snapshot with no behavior: twelve int and eighteen short fields, all
 * starting at zero. Java types are signed, so a value with its top bit set reads as negative
 * unless masked.
 */
class Kxcsv6regs {
    int  irqmask;
    int  hvfilters;
    int  vboscontrol;
    int  faultmask;
    int  haltmask;
    int  outputformat2hcomb;
    int  pll;
    int  plla;
    int  src;
    int  sss;
    int  inputformat;
    short contrastbrightness;
    short uvsaturation;
    short colorformatcontrol;
    short hue;
    short hdelay;
    short vdelay;
    short hactive;
    short vactive;
    short hscale;
    short vscale;
    short burstdelay;
    short captcntl;
    short temporaldecimate;
    short gpiodata0;
    short devcntl2;
    short dmacntl;
    short afecfg;
    short notchfiltertotalcount;
    int   irq2mask;
}
