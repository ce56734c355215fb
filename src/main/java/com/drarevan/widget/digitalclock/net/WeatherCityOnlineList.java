/*
 * Holds one city search result: CityListProvider fills it in insert and reads it back in query.
 */
package com.drarevan.widget.digitalclock.net;

class WeatherCityOnlineList {
    String cityId;
    String cityName;
    String country;
    String countryCode;

    WeatherCityOnlineList(String id, String name, String country, String countryCode) {
        cityId = id;
        cityName = name;
        this.country = country;
        this.countryCode = countryCode;
    }
}
