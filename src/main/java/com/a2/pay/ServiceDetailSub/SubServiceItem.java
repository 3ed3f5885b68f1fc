/*
 * A plain bean with no logic: each private field has a getter and a setter, and nothing is derived
 * or checked. SubServiceAdapter reads service_name, service_image and image to draw a cell, and
 * passes the whole item to MainActivity.mOpenService on a tap.
 */
package com.a2.pay.ServiceDetailSub;

import com.a2.pay.ServiceDetailsNew.ServicesItems;

/**
 * One service cell: the service's fields from the services JSON, the group it belongs to, and a
 * drawable id used as its icon when service_image is empty. Kotlin callers use the accessors
 * both as setters and as properties (item.service_id = ...).
 */
public class SubServiceItem {
    /**
     * The String fields stay null until set; SubServiceAdapter checks service_image with
     * isNullOrEmpty before loading it.
     */
    private String service_id;
    private String service_name;
    private String service_image;
    private String bbps;
    private String report_title;
    /**
     * Held as a String, not a boolean, and never parsed here.
     */
    private String report_url;
    private String report_is_static;
    /**
     * The group's ServicesItems, stored by reference exactly as set.
     */
    private ServicesItems servicesItems;
    /**
     * A drawable resource id; it stays 0 until setImage is called.
     */
    private int image;

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getService_image() {
        return service_image;
    }

    public void setService_image(String service_image) {
        this.service_image = service_image;
    }

    public String getBbps() {
        return bbps;
    }

    public void setBbps(String bbps) {
        this.bbps = bbps;
    }

    public String getReport_title() {
        return report_title;
    }

    public void setReport_title(String report_title) {
        this.report_title = report_title;
    }

    public String getReport_url() {
        return report_url;
    }

    public void setReport_url(String report_url) {
        this.report_url = report_url;
    }

    public String getReport_is_static() {
        return report_is_static;
    }

    public void setReport_is_static(String report_is_static) {
        this.report_is_static = report_is_static;
    }

    public ServicesItems getServicesItems() {
        return servicesItems;
    }

    public void setServicesItems(ServicesItems servicesItems) {
        this.servicesItems = servicesItems;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
