/*
 * Serializable pair of an image id and its image string.
 */
package com.ralneza.waller.bean;

import java.io.Serializable;

public class CommunicationImageInfo implements Serializable{

    public String id;
    public String image;

}
