package COM.rsa.jsafe;

final class JA_ParseDevice
{
	// "Java" is the only device: this library's own algorithm classes
	static JSAFE_DeviceBuilder getDeviceObject(String device) throws JSAFE_UnimplementedException
	{
		if (!"Java".equals(device))
		{
			throw new JSAFE_UnimplementedException("Unknown device: " + device);
		}
		return new JSAFE_DeviceBuilder();
	}
}
