/*
 * Declares the HTTP endpoints that the app calls on its backend, as a Retrofit service interface.
 * Retrofit builds the implementation at runtime and resolves each relative path against the base
 * URL of the Retrofit instance that creates it. Each method only builds a `Call`, and nothing goes
 * over the network until the caller runs `execute()` or `enqueue()` on it. The parsed body comes
 * back as the matching response model. Endpoints that act for a signed-in store take an
 * `Authorization` header string from the caller, and most of them also send an `Accept` header
 * that defaults to JSON.
 */
package app.welritix.com.api

import app.welritix.com.model.BantuanResponse
import app.welritix.com.model.BeritaDetailResponse
import app.welritix.com.model.CekLeverEdgeCodeResponse
import app.welritix.com.model.DetailDistributorResponse
import app.welritix.com.model.DistributorListResponse
import app.welritix.com.model.EditAkunResponse
import app.welritix.com.model.FirebaseTokenResponse
import app.welritix.com.model.ForgetPassResponse
import app.welritix.com.model.GantiPassResponse
import app.welritix.com.model.HadiahDetailResponse
import app.welritix.com.model.HadiahListResponse
import app.welritix.com.model.HadiahSayaDetailResponse
import app.welritix.com.model.HadiahSayaResponse
import app.welritix.com.model.HomeSliderResponse
import app.welritix.com.model.InboxActionResponse
import app.welritix.com.model.InboxDetailResponse
import app.welritix.com.model.JenisTokoResponse
import app.welritix.com.model.KontakResponse
import app.welritix.com.model.ListBeritaResponse
import app.welritix.com.model.ListInboxResponse
import app.welritix.com.model.ListProdukResponse
import app.welritix.com.model.ListResepResponse
import app.welritix.com.model.LoginResponse
import app.welritix.com.model.LogoutResponse
import app.welritix.com.model.PrivacyPolicyResponse
import app.welritix.com.model.ProdukDetailResponse
import app.welritix.com.model.ProdukKategoriResponse
import app.welritix.com.model.ProfileDetailResponse
import app.welritix.com.model.RedeemHadiahResponse
import app.welritix.com.model.RefreshTokenResponse
import app.welritix.com.model.RequestLeverEdgeCodeResponse
import app.welritix.com.model.ResendOTPResponse
import app.welritix.com.model.ResepDetailResponse
import app.welritix.com.model.ResepKategoriResponse
import app.welritix.com.model.ResetPassResponse
import app.welritix.com.model.RiwayatPoinResponse
import app.welritix.com.model.TermsResponse
import app.welritix.com.model.TierResponse
import app.welritix.com.model.VerifikasiDaftarResponse
import app.welritix.com.model.VerifyOTPResponse

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface RepoApiServices {

    /* HOME SCREEN */
    @GET("home/slider")
    fun getHomeSlider(
    ): Call<HomeSliderResponse>

    /**
     * Shares the `reward` path with `getHomeReward` and `getListHadiah`, and the three differ only
     * in the query they build. With no arguments this sends `reward?limit=5&order=4&point=0`.
     * Passing `point = 250` gives `reward?limit=5&order=4&point=250`. Because every parameter is
     * an `Int` with a default, the three keys are always present with numeric values. The
     * parameters of `getListHadiah` are strings that default to "", so a bare call to it sends
     * `reward?limit=&page=&order=`. That URL still carries all three keys, only blank, which is
     * not the same request as the ones built here.
     */
    @GET("reward")
    fun getPointReward(@Query("limit")limit: Int = 5, @Query("order")order: Int = 4
                       , @Query("point")point: Int = 0): Call<HadiahListResponse>

    /**
     * Called with no arguments, this sends `reward?limit=5&order=1`. It differs from
     * `getPointReward` only in the default order value and in sending no `point` key at all.
     * Overriding one argument leaves the other at its default, so `getHomeReward(limit = 10)`
     * gives `reward?limit=10&order=1`. Both parameters are `Int`, so neither can be sent blank.
     */
    @GET("reward")
    fun getHomeReward(@Query("limit")limit: Int = 5, @Query("order")order: Int = 1): Call<HadiahListResponse>

    /**
     * Uses the same `product` path as `getListProduk`, but always sends a numeric limit and order,
     * so a bare call gives `product?limit=5&order=1`. `getListProduk` instead takes strings that
     * default to "". A bare call to it sends
     * `product?id_kategori_produk=&order=&keyword=&page=&limit=`, with every key present and
     * blank. A caller that wants to filter by category or keyword must use `getListProduk`,
     * because this method has no parameters for those. Changing a default here changes every call
     * site that relies on it.
     */
    @GET("product")
    fun getHomeProduk(@Query("limit")limit: Int = 5, @Query("order")order: Int = 1): Call<ListProdukResponse>

    /**
     * Sends `recipe?limit=5&order=1` when called bare, and shares its path with `getListResep`.
     * `getListResep` declares `limit` before `page`, which is the reverse of `getListProduk`, so
     * its query string lists them in that order. A bare call to it gives
     * `recipe?id_kategori_resep=&order=&keyword=&limit=&page=`. The server receives the same keys
     * whatever their order. `getHighlightResep` uses a separate `recipe-highlight` path with no
     * parameters, yet it parses into the same `ListResepResponse` model.
     */
    @GET("recipe")
    fun getHomeResep(@Query("limit")limit: Int = 5, @Query("order")order: Int = 1): Call<ListResepResponse>

    /**
     * A bare call sends `article?limit=5&order=1`. `getListBerita` hits the same `article` path
     * but takes string parameters in the order limit, order, keyword, page. With no arguments it
     * sends `article?limit=&order=&keyword=&page=`, with every key blank. For a search with the
     * second page, `getListBerita(keyword = "abc", page = "2")` gives
     * `article?limit=&order=&keyword=abc&page=2`. Single articles come from `getDetailBerita`,
     * which puts the id into the path after URL-encoding it.
     */
    @GET("article")
    fun getHomeBerita(@Query("limit")limit: Int = 5, @Query("order")order: Int = 1): Call<ListBeritaResponse>

    /* TIER */
    @GET("tier")
    fun getTier(
    ): Call<TierResponse>

    /* TOKO */
    @GET("store")
    fun getTokoDetail(@Header("Accept")accept: String = "application/json",
                      @Header("Authorization")token : String
    ): Call<ProfileDetailResponse>

    /* RIWAYAT POIN */
    @GET("store/point")
    fun getRiwayatPoin(@Header("Accept")accept: String = "application/json",
                       @Header("Authorization")token : String,
                       @Query("limit")limit: String = "3",
                       @Query("page")page: String = "0", @Query("jenis_aktivitas")jenis_aktivitas: String = "0"
    ): Call<RiwayatPoinResponse>

    /* MY REWARD */
    @GET("reward/my-reward")
    fun getMyReward(@Query("limit")limit: String = "5",
                    @Query("order")order: String = "1", @Query("page")page: String = "",
                    @Header("Accept")accept: String = "application/json",
                    @Header("Authorization")token : String
    ): Call<HadiahSayaResponse>

    /* DISTRIBUTOR LOCATOR */
    @GET("distributor")
    fun getDistributorLocator(@Query("name")name: String = "",
    ): Call<DistributorListResponse>

    /* DISTRIBUTOR LOCATOR NEARBY */
    @GET("distributor/nearby")
    fun getNearByDistributorLocator(@Query("latitude")latitude: Double = 0.0,
                                    @Query("longitude")longitude: Double = 0.0, @Query("distance")distance: Int = 20
    ): Call<DistributorListResponse>

    /* GET LEVEREDGE CODE REQUEST */
    @POST("store/leveredge-code-request")
    fun postLeveredgeCodeRequest(@Header("Accept")accept: String = "application/json",
                                 @Query("nomor_ponsel")nomorPonsel: String
    ): Call<RequestLeverEdgeCodeResponse>

    /* DISTRIBUTOR LOCATOR DETAIL */
    @GET("distributor/{id}")
    fun getDetailDistributorLocator(@Path("id")id: String
    ): Call<DetailDistributorResponse>

    /* REWARD DETAIL */
    @GET("reward/{id}")
    fun getDetailHadiah(@Path("id")id: String
    ): Call<HadiahDetailResponse>

    /* MY REWARD DETAIL */
    @GET("reward/my-reward/{id}")
    fun getDetailHadiahSaya(@Header("Accept")accept: String = "application/json",
                            @Header("Authorization")token : String, @Path("id")id: String
    ): Call<HadiahSayaDetailResponse>

    /* REDEEM HADIAH */
    @POST("reward/{id}/redeem")
    fun postRedeemHadiah(@Header("Accept")accept: String = "application/json",
                         @Header("Authorization")token : String, @Path("id")id: String
    ): Call<RedeemHadiahResponse>

    /* PRODUK DETAIL */
    @GET("product/{id}")
    fun getDetailProduk(@Path("id")id: String
    ): Call<ProdukDetailResponse>

    /* HIGHLIGHT RESEP */
    @GET("recipe-highlight")
    fun getHighlightResep(
    ): Call<ListResepResponse>

    /* RESEP DETAIL */
    @GET("recipe/{id}")
    fun getDetailResep(@Path("id")id: String
    ): Call<ResepDetailResponse>

    /* LIST PRODUK */
    @GET("product")
    fun getListProduk(@Query("id_kategori_produk")id_kategori_produk: String = "",
                      @Query("order")order: String = "", @Query("keyword")keyword: String = "",
                      @Query("page")page: String = "", @Query("limit")limit: String = ""
    ): Call<ListProdukResponse>

    /* KATEGORI RESEP */
    @GET("recipe-category")
    fun getResepKategori(
    ): Call<ResepKategoriResponse>

    /* KATEGORI PRODUK */
    @GET("product-category")
    fun getProdukKategori(
    ): Call<ProdukKategoriResponse>

    /* LIST RESEP */
    @GET("recipe")
    fun getListResep(@Query("id_kategori_resep")id_kategori_resep: String = "",
                     @Query("order")order: String = "", @Query("keyword")keyword: String = "",
                     @Query("limit")limit: String = "", @Query("page")page: String = ""
    ): Call<ListResepResponse>

    /* LIST BERITA */
    @GET("article")
    fun getListBerita(
        @Query("limit")limit: String = "", @Query("order")order: String = "", @Query("keyword")keyword: String = "",
        @Query("page")page: String = ""
    ): Call<ListBeritaResponse>

    /* BERITA DETAIL */
    @GET("article/{id}")
    fun getDetailBerita(@Path("id")id: String
    ): Call<BeritaDetailResponse>

    /* LIST HADIAH */
    @GET("reward")
    fun getListHadiah(@Query("limit")limit: String = "", @Query("page")page: String = "", @Query("order")order: String = ""
    ): Call<HadiahListResponse>

    /* JENIS TOKO */
    @GET("store/type")
    fun getJenisToko(@Header("Accept")accept: String = "application/json"
    ): Call<JenisTokoResponse>

    /* POST FIREBASE TOKEN */
    @POST("store/firebase-token")
    fun postFirebaseToken(@Header("Accept")accept: String = "application/json",
                          @Header("Authorization")token : String, @Query("firebase_token")firebase_token: String
    ): Call<FirebaseTokenResponse>

    /* LOGIN */
    @FormUrlEncoded
    @POST("store/login")
    fun postLogin(@Header("Accept")accept: String = "application/json",
                  @Field("nomor_ponsel")nomorPonsel: String, @Field("kata_sandi")kataSandi: String,
                  @Field("firebase_token")firebase_token: String = ""
    ): Call<LoginResponse>

    /* LOGOUT */
    @GET("store/logout")
    fun getLogout(@Header("Accept")accept: String = "application/json",
                  @Header("Authorization")token : String
    ): Call<LogoutResponse>

    /* INBOX */
    @GET("inbox")
    fun getInbox(@Header("Accept")accept: String = "application/json",
                 @Header("Authorization")token : String
    ): Call<ListInboxResponse>

    /* INBOX DETAIL */
    @GET("inbox/{id}")
    fun getDetailInbox(@Header("Accept")accept: String = "application/json",
                       @Header("Authorization")token : String, @Path("id")id: String
    ): Call<InboxDetailResponse>

    /* MARK AS READ INBOX */
    @POST("inbox/read/{id}")
    fun markAsReadInbox(@Header("Accept")accept: String = "application/json",
                        @Header("Authorization")token : String, @Path("id")id: String
    ): Call<InboxActionResponse>

    /* MARK AS DELETE INBOX */
    @POST("inbox/delete")
    fun markAsDeleteInbox(@Header("Accept")accept: String = "application/json",
                          @Header("Authorization")token : String, @Query("id")id: String
    ): Call<InboxActionResponse>

    /* CEK LEVEREDGE CODE */
    @POST("store/leveredge-code")
    fun cekLeveredgeCode(@Header("Accept")accept: String = "application/json",
                         @Query("leveredge_code")leveredge_code: String
    ): Call<CekLeverEdgeCodeResponse>

    /* REGISTER */
    @Multipart
    @POST("store/register")
    fun postRegister(@Header("Accept")accept: String = "application/json",
                     @Part("otp")otp: RequestBody, @Part("leveredge_code")leveredge_code: RequestBody,
                     @Part("nama_toko")nama_toko: RequestBody, @Part("nomor_ponsel")nomor_ponsel: RequestBody,
                     @Part("kata_sandi")kata_sandi: RequestBody, @Part("nama_pemilik_toko")nama_pemilik_toko: RequestBody,
                     @Part("id_jenis_toko")id_jenis_toko: RequestBody, @Part("lokasi_toko_latitude")lokasi_toko_latitude: RequestBody,
                     @Part("lokasi_toko_longitude")lokasi_toko_longitude: RequestBody, @Part("lokasi_toko_name")lokasi_toko_name: RequestBody,
                     @Part("lokasi_toko_address")lokasi_toko_address: RequestBody, @Part("lokasi_toko_place_id")lokasi_toko_place_id: RequestBody,
                     @Part("subscribe")subscribe: RequestBody, @Part("firebase_token")firebase_token: RequestBody
    ): Call<LoginResponse>

    /* REGISTER */
    @Multipart
    @POST("store/register")
    fun postRegister(@Header("Accept")accept: String = "application/json",
                     @Part("otp")otp: RequestBody, @Part("leveredge_code")leveredge_code: RequestBody,
                     @Part("nama_toko")nama_toko: RequestBody, @Part("nomor_ponsel")nomor_ponsel: RequestBody,
                     @Part("kata_sandi")kata_sandi: RequestBody, @Part("nama_pemilik_toko")nama_pemilik_toko: RequestBody,
                     @Part("id_jenis_toko")id_jenis_toko: RequestBody, @Part("lokasi_toko_latitude")lokasi_toko_latitude: RequestBody,
                     @Part("lokasi_toko_longitude")lokasi_toko_longitude: RequestBody, @Part("lokasi_toko_name")lokasi_toko_name: RequestBody,
                     @Part("lokasi_toko_address")lokasi_toko_address: RequestBody, @Part("lokasi_toko_place_id")lokasi_toko_place_id: RequestBody,
                     @Part("subscribe")subscribe: RequestBody, @Part("firebase_token")firebase_token: RequestBody,
                     @Part foto_toko: MultipartBody.Part
    ): Call<LoginResponse>

    /* VERIFIKASI DAFTAR */
    @FormUrlEncoded
    @POST("store/verify-register")
    fun postVerifyRegister(@Header("Accept")accept: String = "application/json",
                           @Field("nomor_ponsel")nomor_ponsel: String, @Field("kata_sandi")kata_sandi: String,
    ): Call<VerifikasiDaftarResponse>

    /* RESEND OTP */
    @POST("store/resend-otp")
    fun postResendOTP(@Header("Accept")accept: String = "application/json",
                      @Query("nomor_ponsel")nomor_ponsel: String
    ): Call<ResendOTPResponse>

    /* VERIFY OTP */
    @POST("store/verify-otp")
    fun postVerifyOTP(@Header("Accept")accept: String = "application/json",
                      @Query("otp")otp: String
    ): Call<VerifyOTPResponse>

    /* FORGET PASS */
    @POST("store/forget-password")
    fun postForgetPass(@Header("Accept")accept: String = "application/json",
                       @Query("nomor_ponsel")nomor_ponsel: String
    ): Call<ForgetPassResponse>

    /* RESET PASS */
    @FormUrlEncoded
    @POST("store/reset-password")
    fun postResetPass(@Header("Accept")accept: String = "application/json",
                      @Field("otp")otp: String, @Field("nomor_ponsel")nomor_ponsel: String,
                      @Field("kata_sandi")kata_sandi: String
    ): Call<ResetPassResponse>

    /* GANTI PASS */
    @FormUrlEncoded
    @POST("store/change-password")
    fun postGantiPass(@Header("Accept")accept: String = "application/json",
                      @Field("kata_sandi_lama")kata_sandi_lama: String, @Field("kata_sandi_baru")kata_sandi_baru: String,
                      @Header("Authorization")token : String = ""
    ): Call<GantiPassResponse>

    /* POST KONTAK */
    @Multipart
    @POST("contact")
    fun postKontak(@Part("subjek")subjek: RequestBody,
                   @Part("nomor_ponsel")nomor_ponsel: RequestBody, @Part("deskripsi")deskripsi: RequestBody
    ): Call<KontakResponse>

    /* POST KONTAK */
    @Multipart
    @POST("contact")
    fun postKontak(@Part("subjek")subjek: RequestBody,
                   @Part("nomor_ponsel")nomor_ponsel: RequestBody, @Part("deskripsi")deskripsi: RequestBody,
                   @Part lampiran: MultipartBody.Part
    ): Call<KontakResponse>

    /* EDIT AKUN */
    @Multipart
    @POST("store/edit")
    fun postEditAkun(@Header("Accept")accept: String = "application/json",
                     @Header("Authorization")token : String, @Part foto_toko: MultipartBody.Part
    ): Call<EditAkunResponse>

    /* EDIT AKUN */
    @POST("store/edit")
    fun postEditAkun(@Header("Accept")accept: String = "application/json",
                     @Header("Authorization")token : String, @Query("nama_toko")nama_toko: String,
                     @Query("nama_pemilik_toko")nama_pemilik_toko: String, @Query("id_jenis_toko")id_jenis_toko: String,
                     @Query("lokasi_toko_latitude")lokasi_toko_latitude: String, @Query("lokasi_toko_longitude")lokasi_toko_longitude: String,
                     @Query("lokasi_toko_name")lokasi_toko_name: String, @Query("lokasi_toko_address")lokasi_toko_address: String,
                     @Query("lokasi_toko_place_id")lokasi_toko_place_id: String
    ): Call<EditAkunResponse>

    /* PRIVACY POLICY */
    @GET("privacy_policy")
    fun getPrivacyPolicy(
    ): Call<PrivacyPolicyResponse>

    /* BANTUAN */
    @GET("faq")
    fun getBantuan(
    ): Call<BantuanResponse>

    /* TERMS CONDITION */
    @GET("terms_condition")
    fun getTermsCondition(
    ): Call<TermsResponse>

    /* REFRESH TOKEN */
    @FormUrlEncoded
    @POST("store/refresh-token")
    fun postRefreshToken(@Header("Accept")accept: String = "application/json",
                         @Field("refresh_token")refresh_token: String
    ): Call<RefreshTokenResponse>
}
