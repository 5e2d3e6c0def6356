/*
 * Holds the notice type key PROMOTION, which its comment marks as the activity notice.
 */
package com.cyrotix.common;

public class NoticeConstant {
		public static final String PROMOTION="";//activity notice
}
