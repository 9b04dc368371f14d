/*
 * Declares the HTTP calls made to the WRSiteInterceptEngine service, so that Retrofit can build
 * the requests from the annotations; relative paths resolve against the base URL of the Retrofit
 * instance that creates it. Most calls carry the same four client-identity query parameters
 * (client type, client version, device OS, device type). The exceptions are the three @Url
 * methods. Event-recording calls return Call<Void> and ignore the response body. Fetch calls are
 * deserialized into typed responses or raw JsonObject by the configured converter.
 */
package com.pririmex.digital;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;
import okhttp3.ResponseBody;

/**
 * Package-private, so only code in com.pririmex.digital can obtain or use this interface, normally
 * through Retrofit.create.
 */
interface InterceptEngineApi {

    /**
     * The boolean becomes the text "true" or "false" in Q_FULL_DEFINITION. The response is
     * converted into an Intercept object.
     */
    @GET("WRSiteInterceptEngine/Asset.php")
    Call<Intercept> fetchIntercept(@Query("Module") String module, @Query("Version") int version,
                                   @Query("Q_FULL_DEFINITION") boolean fullDefinition, @Query("Q_CLIENTTYPE") String clientType,
                                   @Query("Q_CLIENTVERSION") String clientVersion,
                                   @Query("Q_DEVICEOS") String deviceOS, @Query("Q_DEVICETYPE") String deviceType);

    /**
     * The level name and message travel in the form body. The validity argument is sent as the
     * "action" query parameter.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("WRSiteInterceptEngine/Ajax.php")
    Call<Void> reportMessage(@Field("LevelName") String levelName, @Field("Message") String message,
                             @Query("action") String validity, @Query("Q_CLIENTTYPE") String clientType,
                             @Query("Q_CLIENTVERSION") String clientVersion,
                             @Query("Q_DEVICEOS") String deviceOS, @Query("Q_DEVICETYPE") String deviceType);

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("WRSiteInterceptEngine/")
    Call<Void> recordImpression(@Query("Q_Impress") int impress, @Query("Q_SIID") String siid, @Query("Q_CID") String cid,
                                      @Query("Q_ASID") String asid, @Query("Q_LOC") String location, @Query("r") String nonce,
                                      @Query("Q_CLIENTTYPE") String clientType,
                                      @Query("Q_CLIENTVERSION") String clientVersion, @Query("Q_DEVICEOS") String deviceOS,
                                      @Query("Q_DEVICETYPE") String deviceType,
                                      @Field("BrandDC") String brandDataCentre,
                                      @Field("ExtRef") String extRef,
                                      @Field("DistributionID") String distributionID,
                                      @Field("ContactID") String contactID,
                                      @Field("DirectoryID") String directoryID,
                                      @Field("SurveyID") String surveyID,
                                      @Field("ZoneID") String zoneID,
                                      @Field("BrandID") String brandID
    );

    @FormUrlEncoded
    @POST("WRSiteInterceptEngine/")
    Call<Void> recordInterceptPageView(@Query("Q_PageView") int pageView, @Query("Q_SIID") String siid, @Query("Q_CID") String cid,
                                       @Query("Q_ASID") String asid, @Query("Q_LOC") String location, @Query("r") String nonce,
                                       @Query("Q_CLIENTTYPE") String clientType,
                                       @Query("Q_CLIENTVERSION") String clientVersion, @Query("Q_DEVICEOS") String deviceOS,
                                       @Query("Q_DEVICETYPE") String deviceType,
                                       @Field("BrandID") String brandId,
                                       @Field("ZoneID") String zoneId);

    /**
     * Unlike the intercept-level page view, this request identifies the zone through Q_ZID. It
     * sends no Q_SIID, Q_CID or Q_ASID.
     */
    @FormUrlEncoded
    @POST("WRSiteInterceptEngine/")
    Call<Void> recordPageView(@Query("Q_PageView") int pageView,@Query("Q_ZID") String pool, @Query("Q_LOC") String location, @Query("r") String nonce,
                                       @Query("Q_CLIENTTYPE") String clientType, @Query("Q_CLIENTVERSION") String clientVersion,
                                       @Query("Q_DEVICEOS") String deviceOS, @Query("Q_DEVICETYPE") String deviceType,
                                       @Field("BrandID") String brandId,
                                       @Field("ZoneID") String zoneId);

    /**
     * Shares the r nonce, location and identity parameters with the other event calls. Only ZoneID
     * and BrandID go in the form body.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("WRSiteInterceptEngine/")
    Call<Void> recordClick(@Query("Q_Click") int click, @Query("Q_SIID") String siid, @Query("Q_CID") String cid,
                           @Query("Q_ASID") String asid, @Query("Q_LOC") String location, @Query("r") String nonce,
                           @Query("Q_CLIENTTYPE") String clientType,
                           @Query("Q_CLIENTVERSION") String clientVersion, @Query("Q_DEVICEOS") String deviceOS,
                           @Query("Q_DEVICETYPE") String deviceType,
                           @Field("ZoneID") String zoneId, @Field("BrandID") String brandId);

    @POST
    Call<JsonObject> postJsonResponse(@Url String url, @Body JsonObject response);

    /**
     * Returns the raw ResponseBody, so the caller must read or close it to release the underlying
     * connection.
     */
    @POST
    @Headers("Content-Type: application/json")
    Call<ResponseBody> submitJson(@Url String url, @Body JsonObject jsonObject);

    /**
     * The response payload is already serialized JSON text placed in the Q_PostResponse form
     * field. SurveyId and InterceptId ride in the query string.
     */
    @POST
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    Call<ResponseBody> submitResponse(@Url String url, @Query("SurveyId") String surveyId, @Query("InterceptId") String interceptId,
                           @Field("Q_PostResponse") String responseJson, @Field("ED") String ed);

    /**
     * Same endpoint as fetchIntercept, but scoped by Q_InterceptID. The result is left as an
     * untyped JsonObject for the caller to interpret.
     */
    @GET("WRSiteInterceptEngine/Asset.php")
    Call<JsonObject> fetchAsset(@Query("Module") String module,
                                @Query("Version") int version, @Query("Q_InterceptID") String interceptId,
                                @Query("Q_CLIENTTYPE") String clientType,
                                @Query("Q_CLIENTVERSION") String clientVersion,
                                @Query("Q_DEVICEOS") String deviceOS, @Query("Q_DEVICETYPE") String deviceType);


    /**
     * Parsed into ProjectAssetVersions.
     */
    @GET("WRSiteInterceptEngine/AssetVersions.php")
    Call<ProjectAssetVersions> fetchAssetVersions(@Query("Q_InterceptID") String interceptId,
                                                  @Query("Q_CLIENTTYPE") String clientType,
                                                  @Query("Q_CLIENTVERSION") String clientVersion,
                                                  @Query("Q_DEVICEOS") String deviceOS, @Query("Q_DEVICETYPE") String deviceType);


    /**
     * The same value can be sent twice: once as the form field extRef through extRef, and once as
     * the query parameter extRef through extRefAsId.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("WRSiteInterceptEngine/MobileTargeting")
    Call<TargetingResponse> fetchTargeting(@Query("Q_ZoneID") String zoneId, @Field("extRef") String extRef,
                                           @Query("extRef") String extRefAsId, @Query("Q_CLIENTTYPE") String clientType,
                                           @Query("Q_CLIENTVERSION") String clientVersion, @Query("Q_DEVICEOS") String deviceOs,
                                           @Query("Q_DEVICETYPE") String deviceType);

    /**
     * Posts the zone, external reference and debug-intercept list to the contact-frequency
     * evaluation path. The reply is parsed into ContactFrequencyResponse.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("WRSiteInterceptEngine/MobileXmdDcfEval")
    Call<ContactFrequencyResponse> evaluateContactFrequency(@Query("Q_ZoneID") String zoneId, @Field("extRef") String extRef,
            @Field("ContactFrequencyDebugIntercepts") String contactFrequencyDebugIntercepts,
            @Query("Q_CLIENTTYPE") String clientType, @Query("Q_CLIENTVERSION") String clientVersion,
            @Query("Q_DEVICEOS") String deviceOs, @Query("Q_DEVICETYPE") String deviceType);


}
