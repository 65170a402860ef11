/*
 * Keeps JSON copies of server data in the app's internal files directory: one file for categories,
 * one file per category id for jokes, and one file for favorites. A single process-wide instance
 * must be created with initializeInstance before getInstance is used, and its constructor loads
 * the favorites into memory. Favorites are toggled in memory, and the whole list is rewritten to
 * disk after each change. File writes and reads go through storeString and readDataFromFile, and
 * deletion through removeFile; each takes a one-permit semaphore, so only one of them runs at a
 * time.
 */
package com.elnorix.materialapplication.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.elnorix.materialapplication.service.CategoryListData;
import com.elnorix.materialapplication.service.JokeData;
import com.elnorix.materialapplication.service.JokeListData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Scanner;
import java.util.concurrent.Semaphore;

public class CacheManager {

    /**
     * Set by initializeInstance and reset to null by clearInstance.
     */
    private static CacheManager sInstance = null;

    public static final String CACHE_FILE_CATEGORIES = "cache_file_categories";
    public static final String CACHE_FILE_FAVORITES = "cache_file_favorites";
    /**
     * Prefix for the per-category joke files; the category id is appended, so id 7 uses
     * cache_file_jokes_7.
     */
    public static final String CACHE_FILE_JOKES = "cache_file_jokes_";
    public static final String TAG = "CacheManager";

    private Context mContext;
    /**
     * One-permit semaphore used as a mutex around every file operation of this instance.
     */
    private Semaphore mFileLock;
    private Gson mGson;
    /**
     * In-memory favorites; the object is never null after construction, because getFavoritesCached
     * always returns a JokeListData.
     */
    private JokeListData mFavorites;

    /**
     * Initialize the instance of CacheManager
     */
    public static synchronized void initializeInstance(Context context) {
        // Later calls are ignored, so the context from the first call is the one kept.
        if (sInstance == null) {
            sInstance = new CacheManager(context);
        }
    }

    /**
     * Return the instance of CacheManager
     */
    public static synchronized CacheManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException(CacheManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }

        return sInstance;
    }

    /**
     * Only drops the reference; files on disk stay, and the next initializeInstance builds a new
     * instance that reloads favorites from its file.
     */
    private static synchronized void clearInstance() {
        sInstance = null;
    }

    private CacheManager(Context context) {
        mContext = context;
        mFileLock = new Semaphore(1);
        mGson = new Gson();
        // Must come after mContext and mGson are set, because getFavoritesCached uses both.
        mFavorites = getFavoritesCached();
    }

    /**
     * Removes no files; it only resets the singleton, so getInstance throws until
     * initializeInstance runs again.
     */
    public void clearCache(){
        clearInstance();
    }

    public JokeListData getFavorites() {
        return mFavorites;
    }

    public String getFavoritesCount() {
        // Counts the in-memory entries and returns the count as text, so three favorites give "3".
        return String.valueOf(mFavorites.getJokesList().size());
    }

    /**
     * Toggles by id: an existing favorite with the same id is removed, otherwise the given object
     * is added; either way the full list is then rewritten to its file.
     */
    public void addOrRemoveFavorites(JokeData jokeData){
        JokeData favorite = getFavorite(jokeData.getId());
        if(favorite != null) {
            // remove from favorites
            mFavorites.getJokesList().remove(favorite);
        } else {
            // add to favorites
            mFavorites.getJokesList().add(jokeData);
        }

        storeFavoriteListData(mFavorites);
    }

    /**
     * Linear search by id that returns null when nothing matches; id must be non-null, because
     * equals is called on it.
     */
    public JokeData getFavorite(String id) {
        JokeData result = null;

        for(JokeData jokeData : mFavorites.getJokesList()) {
            if(id.equals(jokeData.getId())) {
                result = jokeData;
                break;
            }
        }

        return result;
    }

    /**
     * Method to store data to cache
     */
    private void storeFavoriteListData(JokeListData data){
        // Null data writes nothing and leaves any earlier file as it was.
        if(data != null) {
            String jsonData = mGson.toJson(data);

            // Cache file
            File cacheFile = new File(mContext.getFilesDir(), CACHE_FILE_FAVORITES);

            // Store data to cache
            storeString(jsonData, cacheFile);
        }
    }

    /**
     * Method to store data to cache
     */
    public void storeCategoryListData(CategoryListData data) {
        if(data != null) {
            String jsonData = mGson.toJson(data);

            // Cache file
            File cacheFile = new File(mContext.getFilesDir(), CACHE_FILE_CATEGORIES);

            // Store data to cache
            storeString(jsonData, cacheFile);
        }
    }

    /**
     * Each category has its own file, and every store replaces that file's whole content.
     */
    public void storeJokeListData(String categoryId, JokeListData data) {
        if(data != null) {
            String jsonData = mGson.toJson(data);

            // Cache file
            File cacheFile = new File(mContext.getFilesDir(), CACHE_FILE_JOKES + categoryId);

            // Store data to cache
            storeString(jsonData, cacheFile);
        }
    }

    /**
     * Method to get data stored in cache
     */
    public JokeListData getFavoritesCached() {
        JokeListData cachedData = null;
        File cacheFile = new File(mContext.getFilesDir(), CACHE_FILE_FAVORITES);

        // init new JokeList
        cachedData = new JokeListData();
        // Starting from an empty list gives callers a usable favorites list when the file is
        // missing or yields nothing.
        cachedData.initJokeList();

        if (cacheFile.exists()) {
            String jsonData = readDataFromFile(cacheFile);
            // An empty file, as a failed write leaves, parses as null and keeps the empty list.
            JokeListData storedData = jsonData != null ? mGson.fromJson(jsonData, JokeListData.class) : null;
            if(storedData != null) {
                cachedData = storedData;
            }
        }

        return cachedData;
    }

    /**
     * Returns null when the file is missing or cannot be read; unlike favorites there is no empty
     * default.
     */
    public CategoryListData getCategoriesCached() {
        CategoryListData cachedData = null;
        File cacheFile = new File(mContext.getFilesDir(), CACHE_FILE_CATEGORIES);

        if (cacheFile.exists()) {
            String jsonData = readDataFromFile(cacheFile);
            if(jsonData != null) {
                cachedData = mGson.fromJson(jsonData, CategoryListData.class);
            }
        }

        return cachedData;
    }

    /**
     * Same behaviour as getCategoriesCached, but keyed by category id.
     */
    public JokeListData getJokesCached(String categoryId) {
        JokeListData cachedData = null;
        File cacheFile = new File(mContext.getFilesDir(), CACHE_FILE_JOKES + categoryId);

        if (cacheFile.exists()) {
            String jsonData = readDataFromFile(cacheFile);
            if(jsonData != null) {
                cachedData = mGson.fromJson(jsonData, JokeListData.class);
            }
        }

        return cachedData;
    }

    /**
     * Method to dump object to file
     */
    private void storeString(String data, File file){
        // FileOutputStream truncates the file, so the new JSON fully replaces the old content.
        try {
            // Lock mutex
            mFileLock.acquire();

            // Write file. The permit is released only once acquired, and the stream is closed
            // even when the write fails.
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                // Encoded as UTF-8 to match the UTF-8 Scanner in readDataFromFile.
                outputStream.write(data.getBytes(Charset.forName("UTF-8")));
            } finally {
                // unlock mutex
                mFileLock.release();
            }
        } catch (FileNotFoundException e) {
            // Failures are only printed, so callers get no signal and their in-memory data stays
            // as it was.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            // When interrupted while waiting for the permit, nothing is written.
            e.printStackTrace();
        }
    }

    /**
     * Method to retrieve data from file
     */
    private String readDataFromFile(File file) {
        // Stays null if the wait for the permit is interrupted or the file cannot be opened, and
        // the method then returns null.
        StringBuffer sbFile = null;

        try {
            // Lock mutex
            mFileLock.acquire();

            // Retrieve data. As in storeString, the permit is released only once acquired, and
            // the file is closed.
            try (Scanner scanner = new Scanner(file, "UTF-8")) {
                sbFile = new StringBuffer();

                while (scanner.hasNextLine()) {
                    // Lines are joined without their line breaks; Gson.toJson writes compact
                    // one-line JSON, so the parsed result is unchanged.
                    sbFile.append(scanner.nextLine());
                }
            } finally {
                // unlock mutex
                mFileLock.release();
            }
        } catch (IOException e) {
            // The Scanner constructor reports a missing file as FileNotFoundException, which lands
            // here.
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return sbFile != null ? sbFile.toString() : null;
    }

    /**
     * Method to remove file from internal storage
     */
    private void removeFile(File file) {
        try {
            // Lock mutex
            mFileLock.acquire();

            // Delete file
            boolean deleted = file.delete();
            // delete returns false when the file did not exist or could not be removed; the result
            // is only logged.
            Log.d(TAG, "File deleted " + deleted);
            // unlock mutex
            mFileLock.release();
        } catch (InterruptedException e) {
            // When interrupted, the permit was never taken and the file is left in place.
            e.printStackTrace();
        }
    }

}
