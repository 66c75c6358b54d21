package app.welritix.com.api

import app.welritix.com.model.MapsResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface MapsApiServices {

    /**
     * Finds places by free text, relative to the findplacefromtext base URL of MapsRepository.
     */
    @GET("json")
    fun searchPlaces(@Query("input")input: String,
                     @Query("inputtype")inputType: String = "textquery",
                     @Query("fields")fields: String = "name,formatted_address,geometry,place_id",
                     @Query("key")key: String
    ): Call<MapsResponse>
}
