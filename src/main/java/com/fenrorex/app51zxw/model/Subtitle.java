package com.fenrorex.app51zxw.model;

/**
 * One subtitle cue: shown from timeIn to timeOut (milliseconds).
 */
public class Subtitle {
    public int timeIn;
    public int timeOut;
    public String text;
}
