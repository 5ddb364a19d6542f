/**
 * Single-method interface, so a lambda can implement it.
 */
interface JpxiplVBTime {
	/*!
	 * \brief Return the vb timestamp.
	 * \return	Return the vb timestamp.
	 */
	int getVBTime();
}
