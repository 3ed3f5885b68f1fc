/*
 * A plain bean for one service group: its three fields are only read and written through the
 * getters and setters, and data stays unparsed JSON text rather than a list.
 */
package com.a2.pay.ServiceDetailsNew;

/**
 * One group of the services JSON: its id, its title and its "data" array as JSON text.
 */
public class ServicesItems {
    private String id;
    private String name;
    private String data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
