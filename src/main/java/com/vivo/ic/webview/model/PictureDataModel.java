/*
 * Mutable holder of three strings (name, data, detailed) with plain accessors and a debug-style
 * toString.
 */
package com.vivo.ic.webview.model;

public class PictureDataModel {
    public String name;
    public String data;
    public String detailed;

    public String getData() {
        return data;
    }

    public String getDetailed() {
        return detailed;
    }

    public String getName() {
        return name;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDetailed(String detailed) {
        this.detailed = detailed;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Wraps each field in single quotes; a null field prints as name='null', because string
        // concatenation turns null into the text null.
        return "PictureDataModel{" +
                "name='" + name + '\'' +
                ", data='" + data + '\'' +
                ", detailed='" + detailed + '\'' +
                '}';
    }
}
