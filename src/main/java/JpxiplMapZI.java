/**
 * Overloaded by type: a literal 5 selects the int form, 5.0 the double one.
 */
interface JpxiplMapZI {
	/*!
	 * \brief Map a z index to intensity.
	 * \param[in]	index	The z position.
	 * \return Return the corresponding intensity.
	 */
	double mapZtoI(int index);

	/*!
	 * \brief Map z value to intensity.
	 * \param[in]	zval The z value.
	 * \return Return the corresponding intensity.
	 */
	double mapZtoI(double zval);
}
