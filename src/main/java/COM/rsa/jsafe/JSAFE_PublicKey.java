package COM.rsa.jsafe;

// Its data is the key's SubjectPublicKeyInfo BER, kept as given
public class JSAFE_PublicKey extends JSAFE_Key
{
	private JSAFE_PublicKey()
	{
	}

	public static JSAFE_PublicKey getInstance(String device) throws JSAFE_UnimplementedException
	{
		JA_ParseDevice.getDeviceObject(device);
		return new JSAFE_PublicKey();
	}
}
