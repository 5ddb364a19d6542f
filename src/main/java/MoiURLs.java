/**
* Represents a family of URLs along with a range of indices,
* where each element of the family can be reconstructed by
* replacing some part of the URL with a number.
*/
class MoiURLs extends MoiPaths {
    /**
    * Construct a URL set for the specified parameters.  The allowed
    * range may be the same or larger than the actual number of index
    * values required.
    * If the end is smaller than the start, any replacement string for
    * the placeholder character is negative.
    */
    public MoiURLs(String nm, char c, int start, int end) {
	// Passes every argument unchanged to MoiPaths; this class adds no fields or methods, so all
	// behavior of a URL set comes from there.
	super(nm, c, start, end);
    }
}
