package COM.rsa.jsafe;

// Builds the components of the device "Java" by name: element AES-7 gives class JA_AES
class JSAFE_DeviceBuilder
{
	String getDevice()
	{
		return "Java";
	}

	String[] getDeviceList()
	{
		return new String[] { "Java" };
	}

	// With one device, the choice arguments stay unused; the caller applies the parameters
	Object[] buildObjects(String[] elements, Object[] parameters, int objectType, boolean[] strict, String[] interfaceNames, String className, String[] deviceList, JSAFE_DeviceBuilder[] builderList)
	{
		Object[] result = new Object[elements.length];
		for (int i = 0; i < elements.length; i++)
		{
			String name = elements[i].split("-")[0];
			try
			{
				result[i] = Class.forName("COM.rsa.jsafe.JA_" + name).getDeclaredConstructor().newInstance();
				if (!Class.forName(interfaceNames[i]).isInstance(result[i]))
				{
					return null;
				}
			}
			catch (Exception | LinkageError e)
			{
				return null;
			}
		}
		return result;
	}
}
