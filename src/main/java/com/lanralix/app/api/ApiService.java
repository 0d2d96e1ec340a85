/*
 * Retrofit interface for the server endpoints. Each {name} in a path takes the matching @Path
 * argument, and @Query adds a query parameter. @FormUrlEncoded methods send their @Field values as
 * a form body, and the @Multipart upload sends each @Part as its own part. Every method returns a
 * Call that does nothing until it is executed or enqueued, and the Gson converter set in ApiClient
 * turns replies into model objects.
 */
package com.lanralix.app.api;

import java.util.List;

import app.model.ApiResponse;
import app.model.Category;
import app.model.Comment;
import app.model.FeedItem;
import app.model.Language;
import app.model.Publisher;
import app.model.Section;
import app.model.Wallpaper;
import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The app server's endpoints, relative to the base URL of ApiClient. Wallpaper lists are paged
 * from page 0.
 */
public interface ApiService {

    /**
     * Paths have no leading slash, so they resolve under the base URL's path instead of replacing
     * it.
     */
    @GET("slide/all/")
    Call<List<FeedItem>> getFeed();

    @GET("category/all/")
    Call<List<Category>> getCategories();

    @GET("category/by/section/{id}/")
    Call<List<Category>> getCategoriesBySection(@Path("id") Integer id);

    @GET("section/all/")
    Call<List<Section>> getSections();

    @GET("color/all/")
    Call<List<Language>> getColors();

    /** order is "created" (newest first) or "downloads" (most downloaded first). */
    @GET("wallpaper/all/{order}/{page}/")
    Call<List<Wallpaper>> getWallpapers(@Path("order") String order, @Path("page") Integer page);

    /**
     * Page comes first in both the path and the parameter list; swapping the two ints still
     * compiles but asks for the wrong page or id.
     */
    @GET("wallpaper/category/{page}/{id}/")
    Call<List<Wallpaper>> getWallpapersByCategory(@Path("page") Integer page, @Path("id") Integer id);

    @GET("wallpaper/color/{page}/{id}/")
    Call<List<Wallpaper>> getWallpapersByColor(@Path("page") Integer page, @Path("id") Integer id);

    @GET("wallpaper/user/{page}/{id}/")
    Call<List<Wallpaper>> getUserWallpapers(@Path("page") Integer page, @Path("id") Integer id);

    /** Wallpapers of the authors user follows. */
    @GET("wallpaper/follow/{page}/{id}/")
    Call<List<Wallpaper>> getFollowingWallpapers(@Path("page") Integer page, @Path("id") Integer id);

    /**
     * Retrofit URL-encodes query and sends it as ?query=...; a null query leaves the parameter
     * out.
     */
    @GET("wallpaper/search/{page}/")
    Call<List<Wallpaper>> searchWallpapers(@Path("page") Integer page, @Query("query") String query);

    /** Returns the new download count. */
    @FormUrlEncoded
    @POST("wallpaper/add/download/")
    Call<Integer> addDownload(@Field("id") Integer id);

    /**
     * Uploads a wallpaper as part "uploaded_file"; colors and categories are ids each preceded by
     * "_", e.g. "_4_9".
     */
    @Multipart
    @POST("wallpaper/upload/")
    Call<ApiResponse> uploadImage(@Part MultipartBody.Part file, @Part("id") String id, @Part("key") String key,
                                  @Part("title") String title, @Part("colors") String colors,
                                  @Part("categories") String categories);

    @FormUrlEncoded
    @POST("rate/add/")
    Call<ApiResponse> addRate(@Field("user") String user, @Field("key") String key, @Field("wallpaper") Integer wallpaper, @Field("value") float value);

    /** values: "rate", the average rating. */
    @GET("rate/get/{id}/")
    Call<ApiResponse> getRate(@Path("id") Integer id);

    @GET("comments/by/{id}/")
    Call<List<Comment>> getComments(@Path("id") Integer id);

    /**
     * values: "id", "salt", "token", "name", "type", "username", "image". The same username again
     * logs into the same user.
     */
    @FormUrlEncoded
    @POST("user/register/")
    Call<ApiResponse> register(@Field("name") String name, @Field("username") String username, @Field("password") String password, @Field("type") String type, @Field("image") String image);

    /**
     * values: "followers", "followings", "wallpapers", "trusted" and "follow" (whether user me
     * follows user; me is -1 when nobody is logged in).
     */
    @GET("user/get/{id}/{me}/")
    Call<ApiResponse> getUser(@Path("id") Integer id, @Path("me") Integer me);

    @GET("user/followers/{id}/")
    Call<List<Publisher>> getFollowers(@Path("id") Integer id);

    @GET("user/followings/{id}/")
    Call<List<Publisher>> getFollowings(@Path("id") Integer id);

    /** Follows user, or unfollows when already followed: code 200 followed, 202 unfollowed. */
    @FormUrlEncoded
    @POST("user/follow/")
    Call<ApiResponse> follow(@Field("user") Integer user, @Field("follower") Integer follower, @Field("key") String key);

    /**
     * Form-posts only the device token, with no user fields.
     */
    @FormUrlEncoded
    @POST("device/add/")
    Call<ApiResponse> registerToken(@Field("token") String token);
}
