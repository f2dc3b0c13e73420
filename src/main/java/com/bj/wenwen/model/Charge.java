/*
 * Holds one bill entry as five strings. amount and create_time stay text, so a caller doing sums
 * or date formatting must parse them first.
 */
package com.bj.wenwen.model;

//账单，字段都是文本
public class Charge {

    private String id;
    private String name;
    /**
     * amount is kept as set, so a value such as 12.50 keeps its form with no rounding.
     */
    private String amount;
    private String create_time;
    private String type;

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

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
