package COM.rsa.jsafe;

import java.io.Serializable;
import java.security.SecureRandom;

// The mask of an ObfuscatorItem: random bytes made on first use, the same on every call
final class ObfuscatorItemFunction implements Serializable
{
	private byte[] mask;

	ObfuscatorItemFunction(int dataType)
	{
		// Only byte arrays are masked: the type needs no keeping
	}

	void performXOR(Object data)
	{
		byte[] bytes = (byte[]) data;
		if (mask == null)
		{
			mask = new byte[bytes.length];
			new SecureRandom().nextBytes(mask);
		}
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] ^= mask[i];
		}
	}

	void destroy()
	{
		JSAFE_Obfuscator.overwrite(mask);
		mask = null;
	}
}
