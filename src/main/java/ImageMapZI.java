/**
 *
 * ImageMapZI is a package private interface.
 *    <p>
 *    A mapping from data image z values to 'i' values.
 *
 */
  interface ImageMapZI extends JpxiplMapZI
  {

/**
 * From a z pixel, find an i based on this map transformation.
 * @param dataz      data image z value to be mapped
 */
    @Override
    public abstract double mapZtoI(int dataz);



/**
 * From a z value expressed as a double, find an i based on this map
 * transformation.
 * @param imlocation image z value expressed as a double
 */
    @Override
    public abstract double mapZtoI(double imlocation);


/**
 * find minimum and maximum mapped values in the range of pixel values used
 * in transform
 * @param jpxi image whose pixel values are used
 */
    public abstract double[] mapZtoIMinMax(Jpximage jpxi);



/**
 * find minimum and maximum mapped values in the range of pixel values
 * available
 * @param imageData image data whose pixel values are used
 */
    public abstract double[] mapZtoIMinMax(Jpximagedata imageData);


/**
 * Find units of measurement for 'i' values resulting from this map.
 * @return       name of units of measure (e.g., feet, acres) for resulting
 *               'i' values
 */
    public abstract String getUnits();


/**
 * Identifies the kind of peer implementing this map.
 */
    public abstract int getPeer();


/**
 * Returns the native state of this map, or 0 if there is none.
 */
    public abstract long getPeerState();
  }
