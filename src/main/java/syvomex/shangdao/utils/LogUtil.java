/*
 * Wraps android.util.Log in three info loggers with fixed tags; one of them splits long text.
 */
package syvomex.shangdao.utils;

import android.util.Log;

public class LogUtil {

	public static void showLog(final String info) {
        int maxLogSize = 1000;
        // The loop runs length/1000 + 1 times. For example, 2500 chars log 0–1000, 1000–2000 and
        // 2000–2500, while exactly 2000 chars adds an empty third entry.
        for(int i = 0; i <= info.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i+1) * maxLogSize;
            end = end > info.length() ? info.length() : end;
            Log.i("LOG", info.substring(start, end));
        }
    }
	
	public static void showLogs(String className,String lineNum,String content){
		Log.i("myAppLog", "className==" + className + "\nlineNum==" + lineNum + "\ncontent==\n" +content);
	}
	
	public static void Log_I(String content){
		Log.i("OFF", "CONTENT == " + content);
	}
}
