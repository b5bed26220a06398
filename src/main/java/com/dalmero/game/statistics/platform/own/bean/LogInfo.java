/*
 * One statistics event in the form trackEvent writes to disk as JSON and reTrackEvent takes for
 * resending. Most numeric fields are boxed, so a value absent from the JSON stays null. event and
 * actualtime are primitives, so an absent value reads as 0.
 */
package com.dalmero.game.statistics.platform.own.bean;

/**
 * 上报日志对象
 */
public class LogInfo {
    //角色id
    private String uid ;

    //事件id
    private int event ;
    //事件子类型
    private String subevent ;

    //角色创建时间
    private Integer regt ;

    //充值金额
    private Double pay ;
    //优惠金额
    private Double discount ;
    //充值时间戳
    private Integer payt ;
    //充值阶段
    private Integer paystep ;

    //订单ID
    private String orderid ;
    //角色名
    private String uactor ;
    //角色等级
    private String ulevel ;

    //服务器号
    private String userver ;

    /**
     * Seconds since the epoch at the moment trackEvent was called, not when the file was written
     * or resent.
     */
    private long actualtime ;



    /**
     * Set to 0 when trackEvent saves the event; nothing in StatServiceRequester reads or changes
     * it.
     */
    private Integer retryCount ;


    /**
     * Lets the object be built empty and then filled field by field, as a JSON deserializer does.
     */
    public LogInfo() {
    }

    /**
     * Primitive arguments are autoboxed, so an object built here never holds null in its numeric
     * fields.
     */
    public LogInfo(String uid, int event, String subevent, int regt, double pay, double discount, int payt,
                   int paystep, String orderid, String uactor, String ulevel, String userver, long actualtime, int retryCount) {

        this.uid = uid;
        this.event = event;
        this.subevent = subevent;
        this.regt = regt;
        this.pay = pay;
        this.discount = discount;
        this.payt = payt;
        this.paystep = paystep;
        this.orderid = orderid;
        this.uactor = uactor;
        this.ulevel = ulevel;
        this.userver = userver;
        this.actualtime = actualtime;
        this.retryCount = retryCount;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public String getSubevent() {
        return subevent;
    }

    public void setSubevent(String subevent) {
        this.subevent = subevent;
    }

    /**
     * May return null for an object read from JSON that lacked this field; the other boxed getters
     * behave the same way.
     */
    public Integer getRegt() {
        return regt;
    }

    public void setRegt(Integer regt) {
        this.regt = regt;
    }

    public Double getPay() {
        return pay;
    }

    public void setPay(Double pay) {
        this.pay = pay;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public Integer getPayt() {
        return payt;
    }

    public void setPayt(Integer payt) {
        this.payt = payt;
    }

    public Integer getPaystep() {
        return paystep;
    }

    public void setPaystep(Integer paystep) {
        this.paystep = paystep;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getUactor() {
        return uactor;
    }

    public void setUactor(String uactor) {
        this.uactor = uactor;
    }

    public String getUlevel() {
        return ulevel;
    }

    public void setUlevel(String ulevel) {
        this.ulevel = ulevel;
    }

    public String getUserver() {
        return userver;
    }

    public void setUserver(String userver) {
        this.userver = userver;
    }

    /**
     * Returned as a primitive, so an object read from JSON without this field yields 0.
     */
    public long getActualtime() {
        return actualtime;
    }

    public void setActualtime(long actualtime) {
        this.actualtime = actualtime;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }
}
