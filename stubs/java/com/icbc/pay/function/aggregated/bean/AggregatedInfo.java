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

    public ArrayList<Payment> getPayments() {
        return payments;
    }

    public String getOrderCurr() {
        return orderCurr;
    }

    public String getOrderAmt() {
        return orderAmt;
    }

    public String getTips() {
        return tips;
    }

    /** One payment method: payMethod "0" e-pay, "1" PayNow, "2" credit card. */
    public static class Payment implements Serializable {
        private String payMethod;
        private String title;
        private boolean seleted;

        public String getPayMethod() {
            return payMethod;
        }

        public String getTitle() {
            return title;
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

        public String getValue() {
            return value;
        }
    }
}
