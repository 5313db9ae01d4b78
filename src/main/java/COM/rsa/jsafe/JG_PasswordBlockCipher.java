/*
 * Makes a block cipher into a password cipher: init receives a password, the password standard
 * hashes it with the salt, and the derived bytes supply both the cipher key and the IV. The salt
 * and iteration count are kept by the standard and travel in the DER algorithm ID as a SEQUENCE of
 * salt and count, which setAlgorithmBER reads back.
 */
package COM.rsa.jsafe;

import COM.rsa.asn1.ASN_Exception;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

// The key's data is the password; the derived key less its last block is the key, that block the IV
class JG_PasswordBlockCipher extends JG_BlockCipher
{
	private final JA_AlgaeDigest digest;
	private final JA_PasswordStandard standard;

	JG_PasswordBlockCipher(JA_AlgaeDigest digest, JA_AlgaeBlockCipher cipher, JA_FeedbackMode feedback, JA_PasswordStandard standard)
	{
		// These ciphers always use PKCS5Padding.
		super(cipher, feedback, new JA_PKCS5Padding());
		this.digest = digest;
		this.standard = standard;
	}

	public String getDigestAlgorithm()
	{
		return digest.getAlgorithm();
	}

	public String getPasswordStandard()
	{
		return standard.getAlgorithm();
	}

	public byte[] getSalt()
	{
		return standard.getSalt();
	}

	public void setSalt(byte[] input, int offset, int len)
	{
		standard.setSalt(input, offset, len);
	}

	public void generateSalt(SecureRandom rand)
	{
		// Eight random bytes, replacing any salt set before.
		byte[] salt = new byte[8];
		rand.nextBytes(salt);
		setSalt(salt, 0, salt.length);
	}

	public int[] getPBEParameters()
	{
		return standard.getInstantiationParameters();
	}

	public void setPBEParameters(int[] iCounts) throws JSAFE_InvalidParameterException
	{
		standard.setInstantiationParameters(iCounts);
	}

	void init(byte[] password, SecureRandom random, boolean encrypt) throws JSAFE_InvalidUseException, JSAFE_InvalidKeyException, JSAFE_IVException
	{
		byte[] dk = deriveKey(digest, standard, password, random, encrypt);
		// Example with MD5 and DES: 16 derived bytes and an 8-byte block, so bytes 0 to 7 are the
		// key and 8 to 15 the IV.
		int keyLen = dk.length - getBlockSize();
		byte[] key = Arrays.copyOf(dk, keyLen);
		try
		{
			// Set before super.init, so init finds an IV and, when decrypting, does not throw for
			// lack of one; the derived IV replaces any earlier one.
			setIV(dk, keyLen, getBlockSize());
			super.init(key, random, encrypt);
		}
		finally
		{
			// Both copies of the derived key are wiped whether or not init succeeds.
			JSAFE_Obfuscator.overwrite(key);
			JSAFE_Obfuscator.overwrite(dk);
		}
	}

	// Parameters SEQUENCE { OCTET STRING salt, INTEGER iterationCount }
	public byte[] getDERAlgorithmID() throws JSAFE_UnimplementedException
	{
		byte[] salt = getSalt();
		if (salt == null)
		{
			throw new JSAFE_UnimplementedException("No salt set.");
		}
		// Minimal two's-complement bytes: 1000 gives 0x03 0xE8, 128 gives 0x00 0x80.
		byte[] count = BigInteger.valueOf(getPBEParameters()[0]).toByteArray();
		return JA_AlgID.derEncodeAlgID("PBE/" + getDigestAlgorithm() + "/" + getEncryptionAlgorithm() + "/" + getFeedbackMode() + "/" + getPasswordStandard(), JA_AlgID.encode(0x30, JA_AlgID.encode(0x04, salt), JA_AlgID.encode(0x02, count)));
	}

	void setAlgorithmBER(byte[] input, int psOffset) throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException, JSAFE_IVException
	{
		int[] params = readParameters(input, psOffset, 0x30);
		try
		{
			int[] salt = JA_AlgID.readHeader(input, params[0], 0x04);
			// The INTEGER must follow the salt directly.
			int[] count = JA_AlgID.readHeader(input, salt[0] + salt[1], 0x02);
			// More than four content bytes cannot fit an int.
			if (count[1] > 4)
			{
				throw new JSAFE_InvalidParameterException("Iteration count too large.");
			}
			// Read as unsigned: 0x03 0xE8 gives 1000; a value whose int is 0 or negative is
			// refused by the standard.
			setPBEParameters(new int[] { new BigInteger(1, Arrays.copyOfRange(input, count[0], count[0] + count[1])).intValue() });
			// Set after the count, so a refused count leaves the salt unchanged; the IV is not
			// read here but derived in init.
			setSalt(input, salt[0], salt[1]);
		}
		catch (ASN_Exception e)
		{
			throw new JSAFE_InvalidParameterException("Bad PBE parameters: " + e.getMessage());
		}
	}
}
