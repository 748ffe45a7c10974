// Stand-in for the speech recognition SDK's result: the candidate texts and the raw JSON they came in.
package com.prirarix.calendar.recog;

public class RecogResult {
	public String[] results;
	public String rawResult;
}
