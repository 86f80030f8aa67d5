/*
 * Sends text to Android's Log under a tag made of a shared custom prefix and the calling class's
 * simple name, and lets each level be turned off through its public static flag. Each level method
 * checks its flag, looks up the caller's stack frame, builds the tag and logs. dLong splits long
 * text into pieces and logs each one through d.
 */
package com.tech.util;

import android.util.Log;

public class LogUtil
{
	public static boolean m_bIsAllowD = true;
	public static boolean m_bIsAllowE = true;
	public static boolean m_bIsAllowI = true;
	public static boolean m_bIsAllowV = true;
	public static boolean m_bIsAllowW = true;
	public static boolean m_bIsAllowWtf = true;
	
	public static String m_strCustomTagPrefix = "";

	//according to logcat's params, if want to print more than 2000 lengths, we can divide into two lines.
	//e.g. print 2300 lengths log, we can divide the log into 2 line, the first is 2000 lengths, the second is 300 lengths. 
	private static int LOG_MAXLENGTH = 2000;
	private static boolean m_bIsPrintLog = true; //set true or false to control print log information
	

	public static void setCustomTagPrefix(String customTagPrefix)
	{
		m_strCustomTagPrefix = customTagPrefix;
	}

	/**
	 * Index 4 picks a frame a fixed depth above this method, so the class that names the tag
	 * depends on how many calls lie between the logging caller and here; going through a further
	 * wrapper such as dLong changes which frame is used.
	 */
	public static StackTraceElement getCallerStackTraceElement()
	{
		return Thread.currentThread().getStackTrace()[4];
	}

	private static String generateTag(StackTraceElement callerElement)
	{
		String className = callerElement.getClassName();
		// lastIndexOf returns -1 when there is no dot, so adding 1 keeps the whole name; for
		// example com.tech.util.ScreenUtils gives ScreenUtils and, with the empty default prefix,
		// the tag _ScreenUtils.
		String simpleName = String.format("%s", className.substring(className.lastIndexOf(".") + 1));
		String tag = m_strCustomTagPrefix + "_" + simpleName;
		return tag;
	}

	public static void d(String content)
	{
		if (!m_bIsAllowD)
		{
			return;
		}
		StackTraceElement caller = getCallerStackTraceElement();
		String tag = generateTag(caller);

		Log.d(tag, content);
	}

	public static void e(String content)
	{
		if (!m_bIsAllowE)
		{
			return;
		}
		StackTraceElement caller = getCallerStackTraceElement();
		String tag = generateTag(caller);

		Log.e(tag, content);
	}

	public static void i(String content)
	{
		if (!m_bIsAllowI)
		{
			return;
		}
		StackTraceElement caller = getCallerStackTraceElement();
		String tag = generateTag(caller);

		Log.i(tag, content);
	}

	public static void v(String content)
	{
		if (!m_bIsAllowV)
		{
			return;
		}
		StackTraceElement caller = getCallerStackTraceElement();
		String tag = generateTag(caller);

		Log.v(tag, content);
	}

	public static void w(String content)
	{
		if (!m_bIsAllowW)
		{
			return;
		}
		StackTraceElement caller = getCallerStackTraceElement();
		String tag = generateTag(caller);

		Log.w(tag, content);
	}

	public static void wtf(String content)
	{
		if (!m_bIsAllowWtf)
		{
			return;
		}
		StackTraceElement caller = getCallerStackTraceElement();
		String tag = generateTag(caller);

		Log.wtf(tag, content);
	}
	
	public static void dLong (String logContent)
	{
		// Gated by m_bIsPrintLog, and each piece then passes through d, so m_bIsAllowD must also
		// be true for anything to print.
		if (false == m_bIsPrintLog)
		{
			return;
		}
		int strLength  =logContent.length();  
        int start = 0;   
        int end = LOG_MAXLENGTH;   
        // A 4300-character text prints 0-2000, 2000-4000, then 4000-4300. The loop stops after 100
        // pieces, so text past 200000 characters is not logged. A null text throws on length(),
        // while an empty one logs one empty piece.
        for(int i = 0 ;i < 100 ;i++){  
            //if the remaining character length is still larger than LOG_MAXLENGTH
            if(strLength > end){  
            	d(logContent.substring(start, end));   
                start = end;   
                end = end + LOG_MAXLENGTH;   
            } else {  
            	d(logContent.substring(start, strLength));   
                break;  
            }  
        }   
	}
}
