/*
 * Maps a data element of inline chiste entries; jokeList stays null until parsing fills it or
 * initJokeList sets an empty list, which CacheManager does for favorites.
 */
package com.elnorix.materialapplication.service;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="data")
public class JokeListData {

    @ElementList(inline=true)
    List<JokeData> jokeList;

    public JokeListData() {
        super();
    }

    public List<JokeData> getJokesList() {
        return jokeList;
    }

    public void initJokeList() {
        jokeList = new ArrayList<>();
    }

}
