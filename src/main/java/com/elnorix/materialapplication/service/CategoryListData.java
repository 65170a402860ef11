/*
 * Maps the root data element; its inline categoria children become categoryList, and Gson stores
 * that same field in the category cache.
 */
package com.elnorix.materialapplication.service;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="data")
public class CategoryListData {

    @ElementList(inline=true)
    List<CategoryData> categoryList;

    public CategoryListData() {}

    public List<CategoryData> getCategories() {
        return categoryList;
    }
}
