package COM.rsa.jsafe;

// Its data is the key's PKCS #8 BER, kept as given
public class JSAFE_PrivateKey extends JSAFE_Key
{
	private JSAFE_PrivateKey()
	{
	}

	public static JSAFE_PrivateKey getInstance(String device) throws JSAFE_UnimplementedException
	{
		JA_ParseDevice.getDeviceObject(device);
		return new JSAFE_PrivateKey();
	}
}
