/*
 * Package-private holder for one online search result: the four strings CityListProvider stores
 * per inserted row and returns as cursor columns.
 */
package com.galdador.android.widget.digitalclock2.net;

class WeatherCityOnlineList
{
	String cityId;
    String cityName;
    String country;
    String countryCode;	
    
    WeatherCityOnlineList( final String cityId
	                     , final String cityName
	                     , final String country
	                     , final String countryCode )
    {
    	this.cityId = cityId;
    	this.cityName = cityName;
    	this.country = country;
    	this.countryCode = countryCode;
    }
}
