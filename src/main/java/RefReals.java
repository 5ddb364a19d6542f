interface RefReals  extends RefNumbers{

// numeric array conversion and setting.
	public abstract int elements();
	/**
	 * Double counterpart of the getLongs and setLongs methods on integer array references.
	 */
	public abstract double[] getDbls();
	public abstract void setDbls(double[] vals);

	}
