package com.jalrarex.brinenex.moudles.custom.protocol;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Root of the beans that BaseHttpQuery reads a reply into; Serializable, so beans travel in
 * intents.
 */
public class BaseBean implements Serializable {

    /**
     * The bean as JSON, in the form Gson reads back into the same class.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
