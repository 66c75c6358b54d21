/*
 * Gson shape of the reply to MapsApiServices.searchPlaces, whose default fields query asks for the
 * four Candidate fields; its status is a String, unlike the Int status of the other replies.
 */
package app.welritix.com.model

import com.google.gson.annotations.SerializedName

/**
 * The answer of a place search by text: the places found, each with its address and position.
 */
data class MapsResponse(
        @SerializedName("candidates")
        var candidates: List<Candidate?>? = listOf(),
        @SerializedName("status")
        var status: String? = ""
) {
    data class Candidate(
            @SerializedName("name")
            var name: String? = "",
            @SerializedName("formatted_address")
            var formattedAddress: String? = "",
            @SerializedName("place_id")
            var placeId: String? = "",
            @SerializedName("geometry")
            var geometry: Geometry? = Geometry()
    ) {
        data class Geometry(
                @SerializedName("location")
                var location: Location? = Location()
        ) {
            /**
             * Coordinates are Doubles here, while the distributor replies carry them as strings; a
             * missing location reads as 0.0, 0.0.
             */
            data class Location(
                    @SerializedName("lat")
                    var lat: Double? = 0.0,
                    @SerializedName("lng")
                    var lng: Double? = 0.0
            )
        }
    }
}
