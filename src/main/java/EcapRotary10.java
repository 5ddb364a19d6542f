/**
 * Defines a ten-position rotary switch labelled '0' to '9'; each constructor forwards count 10 and
 * labels10 to EcapRotaryN, with optional label, scale and swap0Right.
 */
class EcapRotary10 extends EcapRotaryN
{
    static final char[] labels10 = {'0','1','2','3','4','5','6','7','8','9'};

    public EcapRotary10(MuiInputee inputee, String label, double scale, boolean swap0Right)
    {
        super(inputee, label, 10, labels10, scale, swap0Right);
    }

    public EcapRotary10(MuiInputee inputee, double scale, boolean swap0Right)
    {
	super(inputee, 10, labels10, scale, swap0Right);
    }

    public EcapRotary10(MuiInputee inputee)
    {
	super(inputee, 10, labels10);
    }
}
