/*
 * Integer codes for order states. Each constant has its own value from 0 to 9, so a status can be
 * matched with a plain == comparison.
 */
package com.cyrotix.common;

public class OrderStatus {
	
	
		/**
		 * Zero marks an order that has not been paid.
		 */
		public static final int TYPE_ORDER_UNPAID=0;
		/**
		 * Shipping
		 */
		public static final int TYPE_ORDER_SHIPPING=1;
		/**
		 * Shipped
		 */
		public static final int TYPE_ORDER_SHIPPED=2;
		/**
		 * Completed
		 */
		public static final int TYPE_ORDER_COMPLETED=3;
		/**
		 * Closed
		 */
		public static final int TYPE_ORDER_CLOSED=4;
		
		
		/**
		 * Codes 5 to 9 continue the sequence after Closed.
		 */
		public static final int TYPE_ORDER_REDUNSPROCESSING=5;
		
		public static final int TYPE_ORDER_PROCESSING=6;
		
		public static final int TYPE_ORDER_CANCELREFUND=7;
		
		public static final int TYPE_ORDER_REFUNDSUCCESS = 8;
		
		public static final int TYPE_ORDER_DISPUTE = 9;
		
		
		
		
		


}
