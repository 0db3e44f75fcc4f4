/*
 * Describes one bookable period by its start and end dates, kept as the raw strings from the
 * reply, together with the specifications offered in that period. Jackson fills it through the
 * setters and ignores unknown keys.
 */
package com.jalrarex.brinenex.model.calendarInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A bookable period with its specifications.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Datum {

    private String startDate;
    private String endDate;
    /**
     * Holds only the id string of the default specification; this class does not check that the id
     * matches an entry in specifications.
     */
    private String defaultSpecificationId;
    private List<Specification> specifications;

    public Datum() {
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getDefaultSpecificationId() {
        return defaultSpecificationId;
    }

    public void setDefaultSpecificationId(String defaultSpecificationId) {
        this.defaultSpecificationId = defaultSpecificationId;
    }

    public List<Specification> getSpecifications() {
        return specifications;
    }

    public void setSpecifications(List<Specification> specifications) {
        this.specifications = specifications;
    }
}
