package COM.rsa.jsafe;

import java.io.Serializable;

final class ObfuscatorItem implements Serializable
{
	private Object data;
	private int dataType;
	private ObfuscatorItemFunction oif;
	private boolean power;
	private boolean obfuscated;

	ObfuscatorItem(Object input, int dType, boolean pwr) 
	{
		// Default
		power = false;
		obfuscated = false;

		dataType = dType;

		// Type 4 is an item without data
		if (dataType == 4)
		{
			return;
		}
		
		data = input;
		power = pwr;

		if (power)
		{
			oif = new ObfuscatorItemFunction (dataType);
			obfuscate();
		}
			
	}

	synchronized void copy(Object output) 
	{
		// Applies the mask to the caller's object only while data is masked; otherwise output is
		// left untouched.
		if (!obfuscated) // Don't need it
		{
			return;
		}
		
		oif.performXOR (output);
	}

	void deobfuscate() 
	{
		if (obfuscated && power)
		{
			if (oif != null)
			{
				oif.performXOR (data);
				obfuscated = false;				
			}
		}
	}

	protected void destroy() 
	{
		if (data != null)
		{
			JSAFE_Obfuscator.overwrite (data);
		}
		
		if (oif != null)
		{
			oif.destroy();
		}

		data = null;
		dataType = 4;
		oif = null;
		obfuscated = false;
	}

	boolean getObfuscationState() 
	{
		return obfuscated;
	}

	boolean getPower()
	{
		return power;
	}

	void obfuscate() 
	{
		if (!obfuscated && power)
		{
			if (oif != null)
			{
				oif.performXOR (data);
				obfuscated = true;				
			}
		}
	}

	void overwrite()
	{
		JSAFE_Obfuscator.overwrite (data);
		obfuscated = false;
	}
}
