/**
 * Register snapshot of a 1394 video unit, filled by the library's getDopeRegisters as the
 * fyrregs part of a Kxcregs. No caller reads a register from it by name, so it names none.
 */
class Kfwfyrregs {
}
