import java.io.Serializable;

/**
 * A object of this class stores the settings for a PulnixTM1040 camera.
 */
class PulnixTM1040State extends CameraState implements Serializable {

    /**
     * Current shutter mode.
     */
    public int shutterMode = 0x4D;

    /**
     * Current shutter speed.
     */
    public int shutterSpeed = 0x31;

    /**
     * freeze mode.
     */
    public int freezeMode = 0;

    /**
     * Current video format.
     */
    public int videoFormat = 0xaa;

    /**
     * A-Gain.
     */
    public double again=2.0;

    /**
     * B-Gain.
     */
    public double bgain=2.0;

    /**
     * A-Offset.
     */
    public double aoffset=0.0;

    /**
     * B-Offset.
     */
    public double boffset=0.0;

    /**
     * Exposure.
     */
    public double exposure=50.0;

    /**
     * Equality operator.
     *
     * @param camera The camera state to compare.
     * @return true if they are equivalent.
     */
    public boolean equals(CameraState camera) {
         // A null argument or another CameraState subtype returns false.
         if (camera instanceof PulnixTM1040State) {
             return equals((PulnixTM1040State)camera);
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
    public boolean equals(PulnixTM1040State settings) {
        // Doubles are compared exactly, so values that differ only by rounding count as different,
        // and a NaN field never compares equal.
        if (shutterMode!=settings.shutterMode
          ||shutterSpeed!=settings.shutterSpeed
          ||freezeMode!=settings.freezeMode
          ||videoFormat!=settings.videoFormat
          ||again!=settings.again
          ||bgain!=settings.bgain
          ||aoffset!=settings.aoffset
          ||boffset!=settings.boffset
          ||exposure!=settings.exposure) {

            return false;

        }

        // The base-class fields must match as well.
        return(super.equals(settings));

    }
    
    /**
     * Copies a PulnixTM1040State type of state to another.
     * @param source The source settings.
     * @param destination The destination settings.
     * @exception IllegalArgumentException if not PulnixTM1040State type.
     */
    public void copy(CameraState source, CameraState destination) {
        // Null arguments also fail instanceof and throw.
        if (!(source instanceof PulnixTM1040State) ||
            !(destination instanceof PulnixTM1040State))
            throw new IllegalArgumentException();
        copy((PulnixTM1040State)source, (PulnixTM1040State)destination);
    }

    /**
     * Copies a PulnixTM1040State into another PulnixTM1040State.
     * @param source The source settings.
     * @param destination The destination settings.
     */
    public void copy(PulnixTM1040State source, PulnixTM1040State destination) {
       // Fields are copied one by one, and super.copy then copies the base-class fields.
       destination.shutterMode=source.shutterMode;
       destination.shutterSpeed=source.shutterSpeed;
       destination.freezeMode=source.freezeMode;
       destination.videoFormat=source.videoFormat;
       destination.again=source.again;
       destination.bgain=source.bgain;
       destination.aoffset=source.aoffset;
       destination.boffset=source.boffset;
       destination.exposure=source.exposure;
       super.copy(source,destination);
    }
}
