import java.io.Serializable;

/**
 * Holds only the shutter switch position on top of the base camera state.
 */
class PulnixTM1040Settings extends CameraState implements Serializable {

    /**
     * Position of the shutter rotary switch. It defaults to 1.
     */
    public int shutterPos = 1;
    /**
     * Equality operator.
     *
     * @param camera The camera state to compare.
     * @return true if they are equivalent.
     */
    public boolean equals(CameraState camera) {
         // instanceof is false for null, so a null argument returns false.
         if (camera instanceof PulnixTM1040Settings) {
             return equals((PulnixTM1040Settings)camera);
         } else {
            return false;
         }
    }

    /**
     * Equality operator.
     *
     * @param settings The settings to compare.
     * @return true if they are equivalent.
     */
    public boolean equals(PulnixTM1040Settings settings) {
        // A null argument throws NullPointerException here.
        if (shutterPos!=settings.shutterPos) {
            return false;
        }


        // The base-class fields must match as well.
        return(super.equals(settings));
    }
    
    /**
     * Copies a PulnixTM1040Settings type of state to another.
     * @param source The source settings.
     * @param destination The destination settings.
     * @exception IllegalArgumentException if not PulnixTM1040Settings type.
     */
    public void copy(CameraState source, CameraState destination) {
        // Null arguments also fail instanceof and are rejected.
        if (!(source instanceof PulnixTM1040Settings) ||
            !(destination instanceof PulnixTM1040Settings))
            throw new IllegalArgumentException();
        copy((PulnixTM1040Settings)source, (PulnixTM1040Settings)destination);
    }

    /**
     * Copies a PulnixTM1040Settings into another PulnixTM1040Settings.
     * @param source The source settings.
     * @param destination The destination settings.
     */
    public void copy(PulnixTM1040Settings source, PulnixTM1040Settings destination) {
       // The subclass field is copied first, then the base class copies its own fields.
       destination.shutterPos=source.shutterPos;
       super.copy(source,destination);
    }
}
