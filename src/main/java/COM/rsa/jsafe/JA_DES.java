/*
 * DES block cipher, which JSAFE_DeviceBuilder creates from the element name "DES" through this
 * no-argument constructor.
 */
package COM.rsa.jsafe;

class JA_DES extends JA_JCEBlockCipher
{
	JA_DES()
	{
		super("DES", 8);
	}
}
