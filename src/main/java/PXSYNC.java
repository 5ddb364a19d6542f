/**
 * PXSYNC, sync source constants.
 *
 */
class PXSYNC {

	/** sync master */
	public static final int MASTER = 0x0001;
	/** sync slave */
	public static final int SLAVE = 0x0002;

	/**
	 * Describes the sync source.
	 * @return  "Master", "Slave" or an empty string.
	 */
	public static String toString(int sync) {
		// Only an exact match is named, so a value with both bits set returns an empty string.
		switch (sync) {
			case MASTER:
				return "Master";
			case SLAVE:
				return "Slave";
		}
		return "";
	}


}
