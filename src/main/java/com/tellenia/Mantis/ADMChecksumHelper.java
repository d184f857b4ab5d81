package com.tellenia.Mantis;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

//*****************************************************************************
// ADMChecksumHelper
//*****************************************************************************
public class ADMChecksumHelper
{
	//*****************************************************************************
	// calculateChecksum
	// MD5 of the data's key:value pairs, sorted by key and joined with commas, in Base64.
	//*****************************************************************************
	public String calculateChecksum(Map<String, String> data)
	{
		StringBuilder pairs = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(data).entrySet())
		{
			if (pairs.length() > 0)
				pairs.append(',');
			pairs.append(entry.getKey()).append(':').append(entry.getValue());
		}
		try
		{
			byte[] md5 = MessageDigest.getInstance("MD5").digest(pairs.toString().getBytes("UTF-8"));
			return Base64.encodeToString(md5, Base64.NO_WRAP);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
