package COM.rsa.jsafe;

// Key data, masked in memory by an ObfuscatorItem on the very array kept here
public abstract class JSAFE_Key extends JSAFE_Object
{
	byte[] keyData;
	private ObfuscatorItem item;

	public byte[] getKeyData()
	{
		if (keyData == null)
		{
			return new byte[0];
		}
		byte[] result = keyData.clone();
		item.copy(result);
		return result;
	}

	public void setKeyData(byte[] input, int offset, int len)
	{
		clearSensitiveData();
		keyData = new byte[len];
		System.arraycopy(input, offset, keyData, 0, len);
		item = new ObfuscatorItem(keyData, 1, true);
	}

	public void clearSensitiveData()
	{
		if (item != null)
		{
			item.destroy();
		}
		keyData = null;
		item = null;
		super.clearSensitiveData();
	}
}
