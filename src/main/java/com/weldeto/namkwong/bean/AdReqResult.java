/*
 * Records whether an ad request has finished and the OpenBean it produced; the bean stays null and
 * finished stays false until set.
 */
package com.weldeto.namkwong.bean;

public class AdReqResult {

    private boolean isReqFinish;

    public boolean isReqFinish() {
        return isReqFinish;
    }

    public void setReqFinish(boolean reqFinish) {
        isReqFinish = reqFinish;
    }

    public OpenBean getAdOPenBean() {
        return adOPenBean;
    }

    public void setAdOPenBean(OpenBean adOPenBean) {
        this.adOPenBean = adOPenBean;
    }

    private OpenBean adOPenBean;
}
