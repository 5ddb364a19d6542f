/**
 * Lets an implementer's CameraState be set and read back.
 */
interface CameraControl
{
  void setCameraState( CameraState c );
  CameraState getCameraState();
}
