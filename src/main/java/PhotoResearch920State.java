/*
 * Holds the selected camera mode alongside the base camera state, and extends equality and copying
 * to include it.
 */
import java.io.Serializable;

class PhotoResearch920State extends CameraState
	implements Serializable
{
	/**
	 * 'f' matches the first selector item, Fast Mode - Live.
	 */
	public int mode = 'f';

	//====================================================================
	// boilerplate

	public boolean equals(CameraState s1)
	{
		if (s1 instanceof PhotoResearch920State)
			return equals((PhotoResearch920State)s1);
		else
			return false;
	}

	public boolean equals(PhotoResearch920State s1)
	{
		if (mode!=s1.mode) return false;
		else return super.equals(s1);
	}

	public void copy(CameraState s1, CameraState s2)
	{
		// Throws IllegalArgumentException when either argument is not this type.
		if (!(s1 instanceof PhotoResearch920State)
			|| !(s2 instanceof PhotoResearch920State))
			throw new IllegalArgumentException();
		copy((PhotoResearch920State)s1, (PhotoResearch920State)s2);
	}

	public void copy(PhotoResearch920State s1, PhotoResearch920State s2)
	{
		s2.mode = s1.mode;
		super.copy(s1, s2);
	}

}
