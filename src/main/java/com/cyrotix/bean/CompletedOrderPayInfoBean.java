/*
 * Payment-method holder, carried inside a PayBasicBean subclass under the field object and read
 * through getters only.
 */
package com.cyrotix.bean;

public class CompletedOrderPayInfoBean {
    private String paymentMethod;
    public  String getPaymentMethod(){
        return  paymentMethod;
    }

    public static  final class   CompletedOrderPayInfo extends PayBasicBean{
        private CompletedOrderPayInfoBean object;
        public CompletedOrderPayInfoBean getObject(){
            return object;
        }

    }
}
