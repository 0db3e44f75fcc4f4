/*
 * Reads the install channel string through the channel reader and falls back to a built-in default
 * when none is found. It then splits the string at "_" into a source id and a source name. Both
 * getters overwrite the shared static channel on every call.
 */
package com.jalrarex.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.meituan.android.walle.WalleChannelReader;

public class SourceConfig {

	private static String channel;
	public static ApplicationInfo info;
	
	public static String getSourceId(Context context){
		try {
			// If this throws, channel keeps its value from any earlier call rather than being
			// reset.
			channel = WalleChannelReader.getChannel(context.getApplicationContext());
		} catch (Exception e) {
		}
		
		if(TextUtils.isEmpty(channel))
		{
			setDefault();
		}
		
		// The channel is expected in the form "id_name"; with the default it splits into "1001"
		// and "brinenex".
		String[] channels = channel.split("_");
		return channels[0];
	}
	
	public static void setDefault()
	{
		channel = "1001_brinenex";
	}
	
	public static String getSourceName(Context context){
		try {
			channel = WalleChannelReader.getChannel(context.getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		
		if(TextUtils.isEmpty(channel))
		{
			setDefault();
		}
		
		String[] channels = channel.split("_");
		// A channel with no "_" splits into one element, so this index throws
		// ArrayIndexOutOfBoundsException.
		return channels[1];
	}
	
	

}
