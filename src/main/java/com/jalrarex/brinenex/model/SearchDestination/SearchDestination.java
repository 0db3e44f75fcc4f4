/*
 * Jackson bean for a search reply that carries a status string and a list of Guide items. Unknown
 * keys are ignored. data stays null when the reply has no such key, so readers of getData must
 * allow for null.
 */
package com.jalrarex.brinenex.model.SearchDestination;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.jalrarex.brinenex.model.Destination.Guide;

import java.util.List;

/**
 * Reply of the destination search.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchDestination {

    private String status;
    private List<Guide> data;

    public SearchDestination() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<Guide> getData() {
        return data;
    }

    public void setData(List<Guide> data) {
        this.data = data;
    }
}
