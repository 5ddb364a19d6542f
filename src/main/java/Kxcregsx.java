/**
 * Holds one Kxcsv8regsx register set, created with the object.
 */
class Kxcregsx {

    Kxcsv8regsx sv8regsx = new Kxcsv8regsx();

}
