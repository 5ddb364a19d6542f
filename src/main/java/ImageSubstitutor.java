/**
 * A substitute is an image plus its pixel memory, released by passing the array to
 * isSubstituteFree.
 */
interface ImageSubstitutor
	{
    Object[]	isSubstitute(Jpximage im);
    void		isSubstituteFree(Object[] sub);		// [0-1] Jpximage, JpixelMem
    						// returns null if no substitutes, else array of objects specific to image type.
    int	isSubstituteMode();	// how to interpret return objects.
	}
