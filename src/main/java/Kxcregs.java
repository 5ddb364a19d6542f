/**
 * Holds six register-set objects, each created when Kxcregs is constructed.
 */
class Kxcregs {

    Kxcdxxregs dxxregs = new Kxcdxxregs();
    Kxcsv2regs sv2regs = new Kxcsv2regs();
    Kxcsv4regs sv4regs = new Kxcsv4regs();
    Kxcsv6regs sv6regs = new Kxcsv6regs();
    Kxcd2xregs d2xregs = new Kxcd2xregs();
    Kfwfyrregs fyrregs = new Kfwfyrregs();

}
