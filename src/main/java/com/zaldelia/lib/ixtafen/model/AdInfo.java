/*
 * Serializable record of one ad: unit id, network, placement, format.
 */
package com.zaldelia.lib.ixtafen.model;

import java.io.Serializable;

public class AdInfo implements Serializable {
    public String adId = "";
    public String name;
    public String page = "";
    public String type;
}
