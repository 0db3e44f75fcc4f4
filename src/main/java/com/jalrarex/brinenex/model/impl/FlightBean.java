package com.jalrarex.brinenex.model.impl;

/**
 * A flight found by its number: airline, ports, cities and scheduled times.
 */
public class FlightBean {

    public String flightNo;
    public String AirLine;
    public String depCity;
    public String depPort;
    public String depScheduled;
    public String arrCity;
    public String arrPort;
    public String arrScheduled;

    public FlightBean() {
    }
}
