/*
 * Declares a Retrofit call that fetches a JSON list of links.
 */
package com.sylerel.medical.app.data.api;

import com.sylerel.medical.app.data.models.Link;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface LinkService {
    @GET("links.json")
    Call<List<Link>> getLinks();
}
