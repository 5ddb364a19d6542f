/**
 * Single-method interface, so a lambda can supply each tick coordinate.
 */
interface Jpxip8plotlabelvalue {
	/*!
	 * \brief Compute a value corresponding to the index.
	 * \param[in]		index Tick index.
	 * \return	Return a value to use for the label for the tick.
	 */
	RefFlintVar indexToCoord(int index);
}
