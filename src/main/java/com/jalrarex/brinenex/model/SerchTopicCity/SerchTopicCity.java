package com.jalrarex.brinenex.model.SerchTopicCity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of the topic search by city: whether a topic exists, and the topic.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SerchTopicCity {

    private Boolean exists;
    private Topic topic;

    public SerchTopicCity() {
    }

    public Boolean getExists() {
        return exists;
    }

    public void setExists(Boolean exists) {
        this.exists = exists;
    }

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }
}
