/*
 * Encrypts the third argument with the transformation named by the first and the UTF-8 bytes of
 * the second as key data, prints the ciphertext as hex, then decrypts it with the same key object
 * and prints the text again. The key data go to setKeyData unchanged.
 */
import COM.rsa.jsafe.JSAFE_SecretKey;
import COM.rsa.jsafe.JSAFE_SymmetricCipher;

import java.security.SecureRandom;

// java -cp target/classes example/Example.java <transformation> <key or password> <text>
public class Example
{
	public static void main(String[] args) throws Exception
	{
		JSAFE_SymmetricCipher cipher = JSAFE_SymmetricCipher.getInstance(args[0], "Java");
		JSAFE_SecretKey key = cipher.getBlankKey();
		byte[] keyBytes = args[1].getBytes("UTF-8");
		key.setKeyData(keyBytes, 0, keyBytes.length);
		byte[] text = args[2].getBytes("UTF-8");

		cipher.encryptInit(key, new SecureRandom());
		byte[] head = cipher.encryptUpdate(text, 0, text.length);
		byte[] tail = cipher.encryptFinal();
		// The update returns only processed whole blocks and the final returns the rest, for a
		// block cipher one padded block, so both are joined into one ciphertext.
		byte[] sealed = new byte[head.length + tail.length];
		System.arraycopy(head, 0, sealed, 0, head.length);
		System.arraycopy(tail, 0, sealed, head.length, tail.length);
		StringBuilder hex = new StringBuilder();
		for (byte b : sealed)
		{
			hex.append(String.format("%02x", b));
		}
		System.out.println(hex);

		cipher.decryptInit(key);
		head = cipher.decryptUpdate(sealed, 0, sealed.length);
		tail = cipher.decryptFinal();
		System.out.println(new String(head, "UTF-8") + new String(tail, "UTF-8"));
	}
}
