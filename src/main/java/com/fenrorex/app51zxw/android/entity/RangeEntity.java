package com.fenrorex.app51zxw.android.entity;

/**
 * A V-coin top-up offer: start is the offer id, end the price in yuan, step the V-coins it buys
 * and label its icon url.
 */
public class RangeEntity {
    private int start;
    private int end;
    private int step;
    private String label;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
