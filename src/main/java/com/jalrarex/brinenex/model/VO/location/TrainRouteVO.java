package com.jalrarex.brinenex.model.VO.location;

import java.util.List;

/**
 * A train run: departure and arrival, and its stops.
 */
public class TrainRouteVO {

    public String departureCity;
    public String departureTime;
    public String arrivalCity;
    public String arrivalTime;
    public int day;
    public List<TrainStationVO> stops;

    public TrainRouteVO() {
    }
}
