//
//	ImageVatcher.java
//	Receiver of events from ImageObj's and their viewers.
//

interface ImageVatcher
{
	/**
		Receives an event from an ImageObj.	*/

	void eventFromImageObj(
		ImageObj imageobj,
		ImageObjEvent io,
		int steg
	);

	/**
		Receives an event from an ImageVorker viewing an ImageObj.	*/

	void eventFromImageViewer(
		ImageObj imageobj,
		ImageVorker ivorker,
		ImageObjEvent ivo,
		int steg
	);
}

/* end of file */
