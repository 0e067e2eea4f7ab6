/*
 * Defines the JSON shapes that Gson maps to and from Kotlin objects, as data classes nested in
 * ApiModels. Requests are flat records of strings, numbers and flags. Most responses pair an
 * isSuccess flag with a payload, and TrackParcelResponse nests down through its events to
 * ScanDepo2, Address and Country. Where @SerializedName is present it sets the JSON key; elsewhere
 * the Kotlin property name is the key exactly, so renaming such a property changes the JSON
 * format.
 */
package com.garvinix.hubcompanion.Models.Api

import com.google.gson.annotations.SerializedName

/**
 * ApiModels has no members of its own and only namespaces the nested classes, which are referenced
 * as ApiModels.EventResponse and so on.
 */
class ApiModels {

    /**
     * data holds one EventResponseData per JSON array element, so an empty array gives an empty
     * list.
     */
    data class EventResponse(
        val data: List<EventResponseData>,
        val isSuccess: Boolean
    )

    /**
     * The JSON key "_id" is read into id. reasons nests EventResponseDataReason entries, and
     * scenarioType is read as an Int.
     */
    data class EventResponseData(
        @SerializedName("_id")
        val id: String,
        val description: String,
        val descriptionHr: String,
        val descriptionSl: String,
        val icon: String,
        val type: String,
        val reasons: List<EventResponseDataReason>,
        val scenarioType: Int
    )

    /**
     * Has the same three description fields and "_id" mapping as EventResponseData, with no
     * further nesting.
     */
    data class EventResponseDataReason(
        @SerializedName("_id")
        val id: String,
        val description: String,
        val descriptionHr: String,
        val descriptionSl: String
    )

    /**
     * Both login requests send deviceid, spelled in lowercase because it is the JSON key; this one
     * sends a pin instead of a username and password.
     */
    data class AuthPinLoginRequest(
        val pin: String,
        val deviceid: String
    )

    data class AuthLoginRequest(
        val username: String,
        val password: String,
        val deviceid: String
    )

    /**
     * The token arrives next to the user record, which is read from the snake_case key
     * "user_info".
     */
    data class AuthLoginResponse(
        val token: String,
        @SerializedName("user_info")
        val userInfo: UserInfo,
        val isSuccess: Boolean
    )
    /**
     * Here "_id" is read as a Long, unlike the String id in EventResponseData, so a fractional or
     * out-of-range JSON number fails parsing. Flags such as deleted and istempuser are Longs,
     * while isDriver and entry are Booleans. Fields typed Any? take whatever Gson's generic
     * mapping produces, such as a String, a Double, a list or a map.
     */
    data class UserInfo(
        @SerializedName("_id")
        val id: Long,
        val name: String,
        val email: Any?,
        val username: String,
        val passhash: String,
        val type: Long,
        val deleted: Long,
        val languageid: Any?,
        val istempuser: Long,
        val lastchange: Any?,
        val customerids: List<Any>,
        val customerid: Any?,
        val isDriver: Boolean,
        val driverid: Any?,
        val entryuser: String?,
        val entry: Boolean,
        val cashregisterkey: Any?,
        val deviceids: Any?,
        val pin: Any?,
        val centerids: Any?,
        val HC_params: HCParams
    )

    /**
     * The snake_case property names are the JSON keys themselves; both events lists hold plain
     * strings.
     */
    data class HCParams(
        val is_mobile_user: Boolean,
        val is_portal_user: Boolean,
        val track_parcel: Boolean,
        val events_for_scan: List<String>,
        val events_for_deliver: List<String>
    )

    /**
     * eventDate and eventTime are sent as separate strings, while eventType, eventCountry and
     * eventLocation are Longs. eventText has a default, so Kotlin callers may leave it out, but it
     * is still written to the JSON.
     */
    data class ScanAddRequest(
        val cargoId: String,
        val eventDate: String,
        val eventTime: String,
        val eventType: Long,
        val skipValidatePackage: Boolean,
        val skipValidateRoute: Boolean,
        val eventCountry: Long,
        val eventLocation: Long,
        val eventText: String = ""
    )

    data class ScannAddResponse(
        val isSuccess: Boolean,
        val error: String
    )

    /**
     * The Int id has the same type as ScanSpecialResponseData.id.
     */
    data class ScanSpecialRequest(
        val id: Int,
        val cargoId: String,
        val cardType: String
    )

    data class ScanSpecialResponse(
        val data: ArrayList<ScanSpecialResponseData>
    )

    data class ScanSpecialResponseData(
        val id: Int,
        val isSuccess: Boolean,
        val errorText: String,
        val lastEvent: String
    )

    data class DelyControlRequest(
        val cargoId: String,
        val isDely: Boolean
    )
    data class DelyControlResponse(
        val isSuccess: Boolean,
        val message: String,
        val barcodeList: List<String>
    )
    data class DelySignatureRequest(
        val cargoId: String
    )
    /**
     * Cod and ExWorks are nullable Doubles whose capitalized property names are the JSON keys; a
     * missing or null value leaves them null.
     */
    data class DelySignatureResponse(
        val isSuccess: Boolean,
        val Cod: Double?,
        val ExWorks: Double?
    )
    data class PhotoUploadResponse(
        val isSuccess: Boolean
    )

    data class TrackParcelRequest(
        val cargoId: String
    )

    /**
     * CurrentSender and CurrentReceiver are capitalized but isSuccess and events are lowercase, so
     * each property must match the JSON casing exactly.
     */
    data class TrackParcelResponse(
        val isSuccess: Boolean,
        val CurrentSender: String,
        val CurrentReceiver: String,
        val events: ArrayList<TrackParcelResponseEvent>
    )

    data class TrackParcelResponseEvent(
        @SerializedName("Source")
        val source: String,
        @SerializedName("StatusID")
        val statusId: Long,
        @SerializedName("StatusName")
        val statusName: String,
        @SerializedName("StatusDescription")
        val statusDescription: String,
        @SerializedName("ScanDepo")
        val scanDepo: ScanDepo2,
        @SerializedName("Route")
        val route: Any?,
        @SerializedName("Location")
        val location: Any?,
        @SerializedName("Driver")
        val driver: Any?,
        @SerializedName("EnteredByDriver")
        val enteredByDriver: Any?,
        @SerializedName("DeliveryStop")
        val deliveryStop: Any?,
        @SerializedName("DeliveryList")
        val deliveryList: Any?,
        @SerializedName("DLStop")
        val dlstop: Any?,
        @SerializedName("Info")
        val info: String,
        @SerializedName("InfoProcessed")
        val infoProcessed: String,
        @SerializedName("TimeOfScan")
        val timeOfScan: String,
        @SerializedName("CreationTime")
        val creationTime: String,
        @SerializedName("EnteredBy")
        val enteredBy: String,
        @SerializedName("LandNr")
        val landNr: String,
        @SerializedName("MandNr")
        val mandNr: String,
        @SerializedName("Sdglfdnr")
        val sdglfdnr: String,
        @SerializedName("EventKey")
        val eventKey: Long,
        @SerializedName("RouteNr")
        val routeNr: Long,
        @SerializedName("RouteMandNr")
        val routeMandNr: Long
    )

    /**
     * Reached through TrackParcelResponseEvent.scanDepo, it nests one Country and one Address, and
     * all three ParentDepo fields are untyped.
     */
    data class ScanDepo2(
        @SerializedName("Source")
        val source: String,
        @SerializedName("MandNr")
        val mandNr: Long,
        @SerializedName("Name")
        val name: String,
        @SerializedName("AbbreviatedName")
        val abbreviatedName: String,
        @SerializedName("BarcodeID")
        val barcodeId: String,
        @SerializedName("Country")
        val country: Country,
        @SerializedName("ParentDepo1")
        val parentDepo1: Any?,
        @SerializedName("ParentDepo2")
        val parentDepo2: Any?,
        @SerializedName("ParentDepo3")
        val parentDepo3: Any?,
        @SerializedName("Address")
        val address: Address
    )


    /**
     * Parts such as HouseNumber, Email, Lat and Long are Any?, so a numeric Lat arrives as a
     * Double and a quoted one as a String.
     */
    data class Address(
        @SerializedName("Source")
        val source: String,
        @SerializedName("AdrNr")
        val adrNr: Long,
        @SerializedName("NameLine1")
        val nameLine1: String,
        @SerializedName("Designation")
        val designation: Any?,
        @SerializedName("NameLine2")
        val nameLine2: Any?,
        @SerializedName("NameLine3")
        val nameLine3: Any?,
        @SerializedName("ZipCode")
        val zipCode: String,
        @SerializedName("Place")
        val place: String,
        @SerializedName("Street")
        val street: String,
        @SerializedName("HouseNumber")
        val houseNumber: Any?,
        @SerializedName("HouseNumberAddition")
        val houseNumberAddition: Any?,
        @SerializedName("CountryPrefix")
        val countryPrefix: String,
        @SerializedName("Language")
        val language: String,
        @SerializedName("Phone")
        val phone: String,
        @SerializedName("Fax")
        val fax: Any?,
        @SerializedName("TextPhone")
        val textPhone: Any?,
        @SerializedName("Email")
        val email: Any?,
        @SerializedName("Lat")
        val lat: Any?,
        @SerializedName("Long")
        val long: Any?,
        @SerializedName("Type")
        val type: Long
    )

    /**
     * ExchangeRate is the only Double, ExchangeRateDate stays a String, and ExportServicesFlags is
     * a Long.
     */
    data class Country(
        @SerializedName("Source")
        val source: String,
        @SerializedName("LandNr")
        val landNr: Long,
        @SerializedName("Language")
        val language: String,
        @SerializedName("CountryPrefix")
        val countryPrefix: String,
        @SerializedName("Name")
        val name: String,
        @SerializedName("DefaultLanguage")
        val defaultLanguage: String,
        @SerializedName("Currency")
        val currency: String,
        @SerializedName("ExchangeRate")
        val exchangeRate: Double,
        @SerializedName("ExchangeRateDate")
        val exchangeRateDate: String,
        @SerializedName("PartnerDriver")
        val partnerDriver: Any?,
        @SerializedName("IsNeighbourhoodBussiness")
        val isNeighbourhoodBussiness: Boolean,
        @SerializedName("PhonePrefix")
        val phonePrefix: String,
        @SerializedName("DeletePattern")
        val deletePattern: Any?,
        @SerializedName("PlzPattern")
        val plzPattern: String,
        @SerializedName("IsEU")
        val isEu: Boolean,
        @SerializedName("ExportServices")
        val exportServices: Any?,
        @SerializedName("ImportServices")
        val importServices: Any?,
        @SerializedName("ExportServicesFlags")
        val exportServicesFlags: Long
    )

    /**
     * As in EventResponse, an outer isSuccess wraps a list, and each item also carries its own
     * isSuccess and isError flags.
     */
    data class LogsResponse(
        val data: List<LogsDataResponse>,
        val isSuccess: Boolean
    )

    data class LogsDataResponse(
        val isSuccess: Boolean,
        val isError: Boolean,
        val errorText: String,
        val cargoId: String
    )

    data class AppVersionResponse(
        val data: AppVersionResponseData,
        val isSuccess: Boolean
    )

    /**
     * versioncode is a String, so comparing two versions as text puts "10" before "9".
     */
    data class AppVersionResponseData(
        val versioncode: String,
        val link: String
    )
}
