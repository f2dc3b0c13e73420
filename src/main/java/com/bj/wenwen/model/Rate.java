/*
 * Holds a fixed id and name pair, set by the constructor and read through getters only.
 */
package com.bj.wenwen.model;

//用药频率
public class Rate {

    private int id;
    private String name;

    public Rate(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
