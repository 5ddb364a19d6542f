// Marker interface for references holding arrays of numbers.
interface RefNumbers{
	}
