/* Replacement for the unserved com.smartarmenia.dotnetcoresignalrclientjava HubMessage, written from the app's callers. */
package com.smartarmenia.dotnetcoresignalrclientjava;

import com.google.gson.JsonElement;

/** A hub invocation: the target method and its arguments as JSON. */
public class HubMessage {
    private final String target;
    private final JsonElement[] arguments;

    public HubMessage(String target, JsonElement[] arguments) {
        this.target = target;
        this.arguments = arguments;
    }

    public String getTarget() {
        return target;
    }

    public JsonElement[] getArguments() {
        return arguments;
    }
}
