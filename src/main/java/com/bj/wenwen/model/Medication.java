/*
 * Holds a drug as an id, a name and a status. Only drug_name can be read back here; drug_id and
 * status have setters alone.
 */
package com.bj.wenwen.model;

//药品库中的药品，也是本地药品表的实体
public class Medication {

    private int drug_id;
    private String drug_name;
    private int status;

    public void setDrug_id(int drug_id) {
        this.drug_id = drug_id;
    }

    public String getDrug_name() {
        return drug_name;
    }

    public void setDrug_name(String drug_name) {
        this.drug_name = drug_name;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
