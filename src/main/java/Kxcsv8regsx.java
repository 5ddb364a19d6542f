/**
 * Extended register snapshot of the sv8 family, filled by the library's getDopeRegistersx as the
 * sv8regsx part of a Kxcregsx. No caller reads a register from it by name, so it names none.
 */
class Kxcsv8regsx {
}
