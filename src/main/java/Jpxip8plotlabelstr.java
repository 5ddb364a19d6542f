/**
 * Single-method interface, so a lambda can serve as the implementation.
 */
interface Jpxip8plotlabelstr {
	/*!
	 * \brief Return a string corresponding to the index.
	 * \param[in]		index Tick index.
	 * \return	Return a string to use as the label for the tick.
	 */
	String indexToString(int index);
}
