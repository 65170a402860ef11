/*
 * Holds one category. Simple XML reads it from the attributes of a categoria element, and Gson
 * writes and reads it under the same names, so the cached JSON keys match the XML attribute names;
 * every value, the joke count included, stays a string.
 */
package com.elnorix.materialapplication.service;

import com.google.gson.annotations.SerializedName;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="categoria")
public class CategoryData {

    @Attribute(name = "idCategoria")
    @SerializedName("idCategoria")
    private String Id;

    @Attribute(name = "nombre")
    @SerializedName("nombre")
    private String Name;

    @Attribute(name = "cantidad_chistes")
    @SerializedName("cantidad_chistes")
    private String TotalJokes;

    /**
     * Simple XML needs a no-argument constructor to create the object before it sets the attribute
     * fields.
     */
    public CategoryData() {}

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getTotalJokes() {
        return TotalJokes;
    }
}
