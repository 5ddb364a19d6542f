/**
 * Supplies a capture-parameters string for an integer and format flags.
 */
interface ImageFileCaptureParameters {
	String getCaptureParameters (int somei, int format_flags);
	}
