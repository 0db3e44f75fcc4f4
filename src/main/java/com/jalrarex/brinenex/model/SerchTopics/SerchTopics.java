/*
 * Jackson bean holding two lists of the same Topic type, one under the key topics and one under
 * data. Either list stays null when its key is absent, and unknown keys are ignored.
 */
package com.jalrarex.brinenex.model.SerchTopics;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Reply of the latest topics.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SerchTopics {

    private List<Topic> topics;
    private List<Topic> data;

    public SerchTopics() {
    }

    public List<Topic> getTopics() {
        return topics;
    }

    public void setTopics(List<Topic> topics) {
        this.topics = topics;
    }

    public List<Topic> getData() {
        return data;
    }

    public void setData(List<Topic> data) {
        this.data = data;
    }
}
