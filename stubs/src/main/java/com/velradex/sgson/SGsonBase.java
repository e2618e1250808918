// Stand-in for the SGson library: fills a given object from JSON through Gson.
package com.velradex.sgson;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

public final class SGsonBase {
    public static SGsonBase create() {
        return new SGsonBase();
    }

    @SuppressWarnings("unchecked")
    public <T> T fromJsonToObject(final String json, final T target) {
        return new GsonBuilder().registerTypeAdapter(target.getClass(), (InstanceCreator<T>) type -> target).create()
                .fromJson(json, (Class<T>) target.getClass());
    }
}
