// Stand-in for the Facebook SDK 3.x's graph user.
package com.facebook.model;

public interface GraphUser extends GraphObject {
    /**
     * Only id and name here; the SDK's interface also has first and last name, link and more.
     */
    String getId();

    String getName();
}
