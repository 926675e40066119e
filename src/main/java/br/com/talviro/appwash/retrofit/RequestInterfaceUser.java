/*
 * Declares the app's HTTP endpoints for Retrofit, which turns each annotated method into a Call
 * that the request classes enqueue. Paths are relative, so the base URL given when ApiManager
 * builds Retrofit decides the host; getZipcode only fits the postal-code base URL. Authenticated
 * endpoints take a header map that callers fill with an Authorization entry. Bodies are prebuilt
 * RequestBody objects passed through as they are, while responses are converted into the model
 * types declared here.
 */
package br.com.talviro.appwash.retrofit;

import br.com.talviro.appwash.model.AgendaRequest;
import br.com.talviro.appwash.model.Brand;
import br.com.talviro.appwash.model.BrandDetails;
import br.com.talviro.appwash.model.Company;
import br.com.talviro.appwash.model.Iugu;
import br.com.talviro.appwash.model.Plan;
import br.com.talviro.appwash.model.ResumeRequest;
import br.com.talviro.appwash.model.Subscription;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.model.Vehicle;
import br.com.talviro.appwash.model.Zipcode;
import br.com.talviro.appwash.model.cData;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RequestInterfaceUser {
    @POST("sessions")
    Call<User> getToken(@Body RequestBody body);

    @POST("payment_token")
    Call<Iugu> getIuguToken(@Body RequestBody body);

    /**
     * Endpoints returning Call<Void> discard any response body, so only success or failure reaches
     * the caller.
     */
    @POST("charge")
    Call<Void> setIuguCharge(@Body RequestBody body);

    /**
     * Shares the sessions path with the POST above but sends a header map instead of a body and
     * returns the current user.
     */
    @GET("sessions")
    Call<User> getMe(@HeaderMap Map<String, String> headers);

    @POST("facebook/sessions")
    Call<User> facebookLogin(@Body RequestBody body);

    @POST("facebook/registrations")
    Call<User> createFacebook(@Body RequestBody body);

    @POST("registrations")
    Call<User> createUser(@Body RequestBody body);

    @POST("users/passwords")
    Call<Void> changePass(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("users/devices")
    Call<Void> device(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("users/passwords/recover")
    Call<Void> recoveryPass(@Body RequestBody body);

    @GET("users/vehicles")
    Call<Vehicle> getVehicles(@HeaderMap Map<String, String> headers);

    @GET("users/subscriptions")
    Call<Subscription> getSubscription(@HeaderMap Map<String, String> headers);

    @DELETE("users/subscriptions/{id}")
    Call<Subscription> delSubscription(@HeaderMap Map<String, String> headers, @Path("id") String id);

    @GET("users/schedules")
    Call<List<AgendaRequest>> getAgendas(@HeaderMap Map<String, String> headers);

    @GET("users/schedules/pending")
    Call<List<AgendaRequest>> getAgendasBottom(@HeaderMap Map<String, String> headers);

    /**
     * Shares the path of getAgendas and adds a page query; page 2 requests users/schedules?page=2.
     */
    @GET("users/schedules")
    Call<List<AgendaRequest>> getAgendasPag(@HeaderMap Map<String, String> headers, @Query("page") int page);

    @GET("users/schedules/{id}")
    Call<AgendaRequest> getAgendaId(@HeaderMap Map<String, String> headers, @Path("id") String id);

    /**
     * DELETE on a schedule id cancels it; Retrofit URL-encodes the {id} value by default.
     */
    @DELETE("users/schedules/{id}")
    Call<AgendaRequest> cancelAgenda(@HeaderMap Map<String, String> headers, @Path("id") String id);

    @POST("users/schedules")
    Call<AgendaRequest> setAgendar(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @GET("companies/{id}")
    Call<Company> getCompany(@HeaderMap Map<String, String> headers, @Path("id") String id);

    /**
     * The id here is an int, and date is appended as a query string; id 5 with date d requests
     * companies/5/calendar?date=d.
     */
    @GET("companies/{id}/calendar")
    Call<List<cData>> getCalendar(@HeaderMap Map<String, String> headers, @Path("id") int id, @Query("date") String date);

    @POST("users/ratings")
    Call<Void> setRating(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("users/subscriptions")
    Call<Subscription> setSubscription(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @GET("users/resume")
    Call<ResumeRequest> getProgress(@HeaderMap Map<String, String> headers);

    @GET("{cep}/json/")
    Call<Zipcode> getZipcode(@Path("cep") String cep);

    /**
     * Two methods share the plans path: this one sends no headers, and the next sends the header
     * map.
     */
    @GET("plans")
    Call<List<Plan>> getPlans();

    @GET("plans")
    Call<List<Plan>> getPlansAvailable(@HeaderMap Map<String, String> headers);

    @GET("brands")
    Call<List<Brand>> getMarcas();

    @GET("brands/{idMarca}")
    Call<List<BrandDetails>> getMarcasVeiculos(@Path("idMarca") int idMarca);

    /**
     * POST to users/vehicles, used by both vehicle methods in VehicleRequestActivity.
     */
    @POST("users/vehicles")
    Call<Vehicle> setVehicles(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @PUT("users/{code}")
    Call<User> updUser(@HeaderMap Map<String, String> headers, @Body RequestBody body, @Path("code") String code);

    /**
     * radius is boxed, so passing null drops that parameter from the URL, because Retrofit omits
     * query parameters with null values.
     */
    @GET("companies")
    Call<List<Company>> getNear(@Query("marker") String marker, @Query("radius") Integer radius);

    @GET("companies/search")
    Call<List<Company>> getQuery(@Query("term") String term);

    @DELETE("users/vehicles/{id}")
    Call<Void> delVehicles(@HeaderMap Map<String, String> headers, @Path("id") String id);

    @PUT("users/vehicles/update")
    Call<Vehicle> updVehicles(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @Multipart
    @POST("users/images")
    Call<User> updImage(@HeaderMap Map<String, String> headers, @Part MultipartBody.Part cover_image);


}
