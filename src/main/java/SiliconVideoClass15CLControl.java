import java.io.OutputStream;

class SiliconVideoClass15CLControl extends CameraControlRS232
{
	public SiliconVideoClass15CLControl(MuiInputee notifee_, SiliconVideoClass15CLState state_, SerialControlParms parms_, String cameraVendor_, String cameraModel_, SerialControl rs232_, String options_, int flags_)
	{
		super(notifee_,state_,cameraVendor_,parms_,-1,options_,rs232_);
	}
}
