/**
 * Forward mapping accepts integer or double image coordinates; the reverse mapping always yields
 * doubles.
 */
interface JpxiplMapHV {
	/*!
	 * \brief Map xy pixel coordinates to hardware axes.
	 * \param[in]	xy	Image coordinates.
	 * \return	Return corresponding hardware coordinates.
	 */
	Jpxyd mapXYtoHV(Jpxy xy);

	/*!
	 * \brief Map xy pixel coordinates to hardware axes.
	 * \param[in]	xy	Image coordinates.
	 * \return	Return corresponding hardware coordinates.
	 */
	Jpxyd mapXYtoHV(Jpxyd xy);

	/*!
	 * \brief Map hardware axes to xy pixel coordinates.
	 * \param[in]	xy	Hardware coordinates.
	 * \return	Return corresponding image coordinates.
	 */
	Jpxyd mapHVtoXY(Jpxyd xy);
}
