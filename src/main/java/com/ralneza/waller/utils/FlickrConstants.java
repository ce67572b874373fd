/*
 * Holds the Flickr REST endpoint, the names of three API methods used with it, and the API key and
 * secret strings.
 */
package com.ralneza.waller.utils;

public class FlickrConstants {

    /**
     * Ends with "?" so query parameters can be appended directly.
     */
    public static final String FLICKR_ENDPOINT = "https://api.flickr.com/services/rest/?";

    public static final String INTERESTINGNESS_METHOD = "flickr.interestingness.getList"; 
    public static final String SEARCH_METHOD = "flickr.photos.search"; 
    public static final String RECENT_METHOD = "flickr.photos.getRecent"; 

    public static final String API_KEY = "YOUR_FLICKR_API_KEY";
    public static final String API_SECRET = "YOUR_FLICKR_API_SECRET";
}
