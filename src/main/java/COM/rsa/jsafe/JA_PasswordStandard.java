/*
 * A password-based key derivation with its iteration count and salt; setSalt comes before
 * deriveKey, which hashes with the given digest.
 */
package COM.rsa.jsafe;

interface JA_PasswordStandard
{
	void setInstantiationParameters(int[] parameters) throws JSAFE_InvalidParameterException;

	String getAlgorithm();

	// The iteration count
	int[] getInstantiationParameters();

	void setSalt(byte[] in, int off, int len);

	byte[] getSalt();

	byte[] deriveKey(JA_AlgaeDigest digest, byte[] password) throws JSAFE_InvalidUseException;
}
