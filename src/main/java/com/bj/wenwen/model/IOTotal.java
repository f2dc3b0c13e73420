/*
 * Holds one day's intake and output totals keyed by dateNum. input and output are text, so any sum
 * or chart must parse them first.
 */
package com.bj.wenwen.model;

//一天的出入量合计，dateNum 为 yyyyMMdd
public class IOTotal {

    private String dateNum;
    private String input;
    private String output;

    public String getDateNum() {
        return dateNum;
    }

    public void setDateNum(String dateNum) {
        this.dateNum = dateNum;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public String getOutput() {
        return output;
    }

    public void setOutput(String output) {
        this.output = output;
    }
}
