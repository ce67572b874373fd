package com.ralneza.waller.net.ad;

public final class ApiHosts {
    //used for test
    public static final String TEST_HOST  = "http://advert.test.adplatform.example/";
    // a run points the ad host at its own stand-in with -Dwaller.ad.host=http://127.0.0.1:<port>/
    public static final String RELEASE_HOST = System.getProperty("waller.ad.host", "http://advert.api.adplatform.example/");
}
