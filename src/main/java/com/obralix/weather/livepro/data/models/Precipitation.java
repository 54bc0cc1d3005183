/*
 * Pairs a number string and a key string. Both are private and set only by the constructor, and no
 * method changes them afterwards.
 */
package com.obralix.weather.livepro.data.models;

public class Precipitation {
    private String numberPrecipitation;
    private String keyPrecipitation;

    public Precipitation(String numberPrecipitation, String keyPrecipitation){
        this.numberPrecipitation = numberPrecipitation;
        this.keyPrecipitation = keyPrecipitation;
    }
}
