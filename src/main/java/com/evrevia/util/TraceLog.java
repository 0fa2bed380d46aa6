/*
 * Writes to Android's Log, tagging each message with the fully qualified class name of the code
 * that called in. The calling frame is found from the current thread's stack trace. logException
 * and logEntering also add the caller's method name and source line.
 */
package com.evrevia.util;

import android.util.Log;

public class TraceLog {
	/**
	 * The caller's frame: the one after TraceLog's own. The frames above them (the stack walk)
	 * differ between a device and the JVM.
	 */
	private static StackTraceElement caller() {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		int i = 0;
		while (!stack[i].getClassName().equals(TraceLog.class.getName())) i++;
		while (stack[i].getClassName().equals(TraceLog.class.getName())) i++;
		// Skipping every consecutive TraceLog frame means that TraceLog methods calling one
		// another still report the outside caller.
		return stack[i];
	}

    public static void logVerbose(String s) {
    	String tag = caller().getClassName();
    	Log.v(tag, s);
    }
	
    public static void logDebug(String s) {
    	String tag = caller().getClassName();
    	Log.d(tag, s);
    }
	
    public static void logInfo(String s) {
    	String tag = caller().getClassName();
    	Log.i(tag, s);
    }
    
	public static void logError(String s) {
    	String tag = caller().getClassName();
    	Log.e(tag, s);    
	}
	
	public static void logException(Throwable t) {
		// A null Throwable is ignored and nothing is logged.
		if (t == null)
			return;	// All's well!
		
    	StackTraceElement caller = caller();
    	String tag = caller.getClassName();
    	String methodName = caller.getMethodName();
    	int lineNumber = caller.getLineNumber();
    	Log.e(tag, "Exception " + methodName + "() [line " + lineNumber + "]", t);
    	// Besides the Log entry, the stack trace is also printed to standard error.
    	t.printStackTrace();
	}
	
	public static void logEntering() {
    	StackTraceElement caller = caller();
    	String tag = caller.getClassName();
    	String methodName = caller.getMethodName();
    	int lineNumber = caller.getLineNumber();
    	// Logs at verbose level in the same "method() [line N]" form as logException.
    	Log.v(tag, "Entering " + methodName + "() [line " + lineNumber + "]" );
	}
}
