/*
 * A one-shot digest, used by the password key derivation.
 */
package COM.rsa.jsafe;

interface JA_AlgaeDigest
{
	void setInstantiationParameters(int[] parameters) throws JSAFE_InvalidParameterException;

	String getAlgorithm();

	byte[] digest(byte[] input);
}
