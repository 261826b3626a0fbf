package com.evrovan.valdatra.core.util;

import java.text.Normalizer;

public final class StringUtil2 {

	private StringUtil2() {
	}

	/** Full-width letters, digits and signs as their plain forms (NFKC), so that rules match either. */
	public static String normalize(String text) {
		return text == null ? null : Normalizer.normalize(text, Normalizer.Form.NFKC);
	}
}
