/**
 * Observer to keep track of Jpximages.
 *
 * Images register with the <code>JpximageObserver</code>
 * via <code>addJpximage</code> when they are created (or cloned)
 * and are removed via <code>deleteJpximage</code> when they
 * are destructed.
 */
interface JpximageObserver {
  
  /** add a new Jpximage to the JpximageObserver */
  void addJpximage(Object image);

  /** delete a Jpximage from the JpximageObserver */
  void deleteJpximage(Object image);

}
