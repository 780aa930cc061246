/*
 * Holds push constants; the nested enum pairs each repeat interval with the integer mode code that
 * is stored with a local push and handed to the scheduler.
 */
package com.nhn.volt.push;

public class Volt3PushConstant {

	/**
	 * Repeat modes of a local push. Mode code 0 means once.
	 */
	public enum Volt3PushModeCode {
		VOLT3_PUSH_REPEAT_SECOND(1),
		VOLT3_PUSH_REPEAT_MINUTE(2),
		VOLT3_PUSH_REPEAT_HOUR(3),
		VOLT3_PUSH_REPEAT_DAY(4),
		VOLT3_PUSH_REPEAT_WEEK(5),
		VOLT3_PUSH_REPEAT_MONTH(6),
		VOLT3_PUSH_REPEAT_YEAR(7);

		private final int modeCode;

		Volt3PushModeCode(int modeCode) {
			this.modeCode = modeCode;
		}

		public int getModeCode() {
			return modeCode;
		}
	}
}
