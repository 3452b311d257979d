/*
 * Tree node model for an attraction: an id from the base model, a name, a parent id, a wiki link,
 * images and coordinates. It also carries a mutable childs list and an int level, so nodes can be
 * nested and grouped by the AttractionUtils helpers that walk childs.
 */
package com.solnonix.selfie.data.volley.model;

import java.util.ArrayList;

public class Attraction extends BaseModel {
    public final String name;
    public final String parent;
    public final String wiki_url;
    public final SFImage[] images;
    public final Double latitude;
    public final Double longitude;
    public ArrayList<Attraction> childs;
    public int level;

    /**
     * Copy constructor: the images array and the childs list are shared by reference with the
     * source, so changes to either list are seen by both objects.
     */
    public Attraction(Attraction attraction) {
        super(attraction.id);
        this.name = attraction.name;
        this.parent = attraction.parent;
        this.wiki_url = attraction.wiki_url;
        this.images = attraction.images;
        this.latitude = attraction.latitude;
        this.longitude = attraction.longitude;
        this.childs = attraction.childs;
    }

    @Override
    public String toString() {
        return "Attraction : " +
                "name=\"" + name + "\", " +
                "parent=\"" + parent + "\", " +
                "wiki_url=\"" + wiki_url + "\", " +
                "images=\"" + (images == null ? "null" : images.length) + "\", " +
                "latitude=\"" + latitude + "\", " +
                "longitude=\"" + longitude + "\"";
    }
}
