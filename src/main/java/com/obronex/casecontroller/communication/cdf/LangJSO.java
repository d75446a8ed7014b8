/*
 * Holds an array of phrase strings, exposed unchanged through its only getter.
 */
package com.obronex.casecontroller.communication.cdf;

public class LangJSO {

	private String[] Phrases;

	public String[] getPhrases() {
		return Phrases;
	}
}
