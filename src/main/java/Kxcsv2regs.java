/**
 * Data holder for one register snapshot: 32 byte registers, 37 int registers and two single-byte
 * values.
 */
class Kxcsv2regs {
    byte bt819[] = new byte[32];
    int  saa7116[] = new int[37];
    byte formatoptions;
    byte gpiodata;
}
