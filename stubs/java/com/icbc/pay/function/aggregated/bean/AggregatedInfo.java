// Stand-in for the ICBC pay SDK (com.icbc.pay.function.aggregated.bean.AggregatedInfo): the order
// and the payment methods offered for it.
package com.icbc.pay.function.aggregated.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AggregatedInfo implements Serializable {
    private ArrayList<OrderInfo> orderInfos;
    private ArrayList<Payment> payments;
    private String orderCurr;
    private String orderAmt;
    private String tips;

    public ArrayList<OrderInfo> getOrderInfos() {
        return orderInfos;
    }

    public void setOrderInfos(ArrayList<OrderInfo> orderInfos) {
        this.orderInfos = orderInfos;
    }

    public ArrayList<Payment> getPayments() {
        return payments;
    }

    public void setPayments(ArrayList<Payment> payments) {
        this.payments = payments;
    }

    public String getOrderCurr() {
        return orderCurr;
    }

    public void setOrderCurr(String orderCurr) {
        this.orderCurr = orderCurr;
    }

    public String getOrderAmt() {
        return orderAmt;
    }

    public void setOrderAmt(String orderAmt) {
        this.orderAmt = orderAmt;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    /** One payment method: payMethod "0" e-pay, "1" PayNow, "2" credit card. */
    public static class Payment implements Serializable {
        private String payMethod;
        private String title;
        private boolean seleted;

        public String getPayMethod() {
            return payMethod;
        }

        public void setPayMethod(String payMethod) {
            this.payMethod = payMethod;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isSeleted() {
            return seleted;
        }

        public void setSeleted(boolean seleted) {
            this.seleted = seleted;
        }
    }

    /** One line of the order detail. */
    public static class OrderInfo implements Serializable {
        private String title;
        private String value;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
