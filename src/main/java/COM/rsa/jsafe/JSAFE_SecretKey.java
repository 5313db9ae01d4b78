/*
 * Secret key bytes, masked by JSAFE_Key, paired with the algorithm name given to getInstance,
 * which getAlgorithm returns unchanged without checking it.
 */
package COM.rsa.jsafe;

public class JSAFE_SecretKey extends JSAFE_Key
{
	private final String algorithm;

	private JSAFE_SecretKey(String algorithm)
	{
		this.algorithm = algorithm;
	}

	public static JSAFE_SecretKey getInstance(String algorithm, String device) throws JSAFE_UnimplementedException
	{
		JA_ParseDevice.getDeviceObject(device);
		return new JSAFE_SecretKey(algorithm);
	}

	public String getAlgorithm()
	{
		return algorithm;
	}
}
