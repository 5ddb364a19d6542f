/**
 * Holds value, an int array of PXIP8HISTPERC (101) entries, indexed 0 to 100.
 */
class Jpxip8histperc {
    static final int PXIP8HISTPERC = 101;
    int[] value = new int[PXIP8HISTPERC];
}
