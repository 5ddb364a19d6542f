/**
 * Receives a named command with a key and value for a camera.
 */
interface CameraIoctl {
	void cameraIoctl(String cam, String cmd, String key, String val);
}
