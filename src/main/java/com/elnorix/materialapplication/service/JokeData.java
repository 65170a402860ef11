/*
 * Holds one joke, read from the id, categoria and chiste attributes of a chiste element, with
 * matching Gson names so the same object can be cached as JSON; CacheManager tells favorites apart
 * by getId.
 */
package com.elnorix.materialapplication.service;

import com.google.gson.annotations.SerializedName;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="chiste")
public class JokeData {

    @Attribute(name = "id")
    @SerializedName("id")
    private String Id;

    @Attribute(name = "categoria")
    @SerializedName("categoria")
    private String Category;

    @Attribute(name = "chiste")
    @SerializedName("chiste")
    private String Joke;

    public JokeData() {}

    public String getId() {
        return Id;
    }

    public String getCategory() {
        return Category;
    }

    public String getJoke() {
        return Joke;
    }
}
