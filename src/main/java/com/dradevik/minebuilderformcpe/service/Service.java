package com.dradevik.minebuilderformcpe.service;

import com.dradevik.minebuilderformcpe.result.VerificationResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Calls to the app's server, relative to Config.apiBaseUrl.
 */
public interface Service {

    /**
     * GET {action}?vcode={versionCode}, e.g. verificationvcode?vcode=10.
     */
    @GET("{action}")
    Call<VerificationResult> repoVerificationvcode(@Path("action") String action, @Query("vcode") String versionCode);
}
