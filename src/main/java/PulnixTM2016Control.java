/**
 * A PulnixTM1020Control with its shutter tables replaced: manual values rise from 30 to 8000,
 * async values fall from 8000 to 60, and code 0 is 0 in both.
 */
class PulnixTM2016Control extends PulnixTM1020Control
{
public PulnixTM2016Control (MuiInputee mii, PulnixTM1020State state, SerialControlParms parms, String idstr_label_lit, String idstr_label, SerialControl set1, int _flags)
	{ super(mii, state, parms, idstr_label_lit, idstr_label, set1, _flags); }

@Override
int [] MShutter () {
	return new int [] {0, 30, 60, 125, 250, 500, 1000, 2000, 4000, 8000};
}
@Override
int [] AShutter () {
	return new int [] {0, 8000, 4000, 2000, 1000, 500, 250, 125, 60};
}
}
