//
//
// CLASS ImageNormTripletParms
//
//

class ImageNormTripletParms extends ImageModifyParms implements Cloneable {
///////////////////
//	Fields
///////////////////

    // ImageNormTripletParms Parms
    int op = 24942;
    /**
     * Default matches the default op 24942, whose high byte is 24942 >>> 8 = 97 = 'a'.
     */
    int target = 'a';


//////////////////
//	clone Override
//////////////////

    @Override
    public Object clone() {

        return super.clone();
    }


//////////////////////
//  Keeper
//////////////////////

    private static ImageNormTripletParms keeper = new ImageNormTripletParms();

//
// Static initializer for keeper
//

    static {
        // Runs once when the class is initialized, loading the keeper's saved values.
        MuiParms.parmsListAndLoad(keeper);
    }

    @Override
    public Object getParmsSaveee() {
        // Returns the shared static keeper, not this instance.
        return keeper;
    }

    @Override
    public void setParmsSaveee(Object obj) {
        // Replaces the shared keeper for every later dialog.
        keeper = (ImageNormTripletParms) obj;
    }

    public static void setKeeper(ImageNormTripletParms parms) {
        // Stores the reference as given, so later changes to that object also change the keeper.
        keeper = parms;
    }

    public static ImageNormTripletParms getKeeperCopy() {
        // Dialogs get a clone, so their edits do not reach the keeper until setKeeper.
        return (ImageNormTripletParms) keeper.clone();
    }
}
