package com.evrevia.util;

import android.util.Log;

public class TraceLog {
    public static void logVerbose(String s) {
    	// Frames 0 to 2 are the stack walk itself and this method, so frame 3 is the caller; an
    	// extra wrapper method would shift it by one.
    	String tag = Thread.currentThread().getStackTrace()[3].getClassName();
    	Log.v(tag, s);
    }
	
    public static void logDebug(String s) {
    	String tag = Thread.currentThread().getStackTrace()[3].getClassName();
    	Log.d(tag, s);
    }
	
    public static void logInfo(String s) {
    	String tag = Thread.currentThread().getStackTrace()[3].getClassName();
    	Log.i(tag, s);
    }
    
	public static void logError(String s) {
    	String tag = Thread.currentThread().getStackTrace()[3].getClassName();
    	Log.e(tag, s);    
	}
	
	public static void logException(Throwable t) {
		// Null is ignored, so callers may pass a possibly-null throwable.
		if (t == null)
			return;	// All's well!
		
    	String tag = Thread.currentThread().getStackTrace()[3].getClassName();
    	String methodName = Thread.currentThread().getStackTrace()[3].getMethodName();
    	int lineNumber = Thread.currentThread().getStackTrace()[3].getLineNumber();
    	Log.e(tag, "Exception " + methodName + "() [line " + lineNumber + "]", t);
    	t.printStackTrace();
	}
	
	public static void logEntering() {
    	String tag = Thread.currentThread().getStackTrace()[3].getClassName();
    	String methodName = Thread.currentThread().getStackTrace()[3].getMethodName();
    	int lineNumber = Thread.currentThread().getStackTrace()[3].getLineNumber();
    	Log.v(tag, "Entering " + methodName + "() [line " + lineNumber + "]" );
	}
}
