package com.norletia.utilcode;

public final class R {

	private R() {

	}

	public static final class style {
		private style() {
		}

		public static final int ActivityTranslucent = 0x7f0d0003;

	}

}
