/**
 * A do-nothing pix map relationship between 'z' values as they occur in the
 * image and 'i' values.
 */
class ImageMapZINop implements ImageMapZI {
/**
 * From a z pixel, find an i based on this map transformation.
 * @param dataz      data image z value to be mapped
 */
    @Override
    public double mapZtoI(int dataz)
    {
      // Identity map: i equals z, and no native state is held.
      return dataz;
    }




/**
 * From a z value expressed as a double, find an i based on this map
 * transformation.
 * @param imlocation image z value expressed as a double
 */
    @Override
    public double mapZtoI(double imlocation)
    {
      return imlocation;
    }




/**
 * find minimum and maximum mapped values in the range of pixel values used
 * in transform
 * @param jpxi image whose pixel values are used
 */
    @Override
    public double[] mapZtoIMinMax(Jpximage jpxi)
    {
      return mapZtoIMinMax(jpxi.d);
    }




/**
 * find minimum and maximum mapped values in the range of pixel values
 * available
 * @param imageData image data whose pixel values are used
 */
    @Override
    public double[] mapZtoIMinMax(Jpximagedata imageData)
    {
      double[] ret = new double[2];
      ret[0] = 0;
      // With an identity map the extremes are the ends of the pixel range, 0 and
      // IntX.mask(i_bitsused), so no loop over each value is needed.
      ret[1] = IntX.mask(imageData.i_bitsused);
      return ret;
    }




/**
 * Find units of measurement for 'i' values resulting from this map.
 * @return       name of units of measure (e.g., feet, acres) for resulting
 *               'i' values
 */
    @Override
    public String getUnits()
    {
      // This map has no units, so an empty name is returned.
      return "";
    }



    @Override
    public int getPeer()
    {
      // 0 peer and 0 state mark a map with no native counterpart.
      return 0;
    }



    @Override
    public long getPeerState()
    {
      return 0;
    }

}
