/**
 * Marks a numeric reference as real-valued; declares nothing beyond RefNumber.
 */
interface RefReal extends RefNumber{
	}
