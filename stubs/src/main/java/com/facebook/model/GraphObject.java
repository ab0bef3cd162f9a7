// Stand-in for the Facebook SDK 3.x's graph object.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    /**
     * Only this method here; the SDK's interface also has getProperty, setProperty and cast.
     */
    JSONObject getInnerJSONObject();
}
