/*
 * AES as a 16-byte block cipher, run through javax.crypto.
 */
package COM.rsa.jsafe;

class JA_AES extends JA_JCEBlockCipher
{
	JA_AES()
	{
		super("AES", 16);
	}
}
