/**
 * interface for a reference to a
 * integer variable
 */
interface RefInteger extends RefNumber {
}
