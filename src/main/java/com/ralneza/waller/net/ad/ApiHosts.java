package com.ralneza.waller.net.ad;

public final class ApiHosts {
    //used for test
    public static final String TEST_HOST  = "http://advert.test.adplatform.example/";
    public static final String RELEASE_HOST = "http://advert.api.adplatform.example/";
}
