/*
 * Declares the v2 endpoints as a Retrofit 1 interface, so no class implements it by hand: a
 * RestAdapter builds the implementation from the annotations. Each annotation gives the HTTP verb
 * and a path, @Path values fill the braces in that path, @Query values are appended to the URL,
 * and a @Body value is serialized as the request body. The declared response type decides how the
 * reply is parsed: typed results are mapped onto the data classes, while Object results come back
 * in Gson's generic form of maps, lists, strings and numbers, which callers must cast.
 */
package com.calnorel.retrofit;

import com.sb.data.client.document.ChapterAnswers;
import com.sb.data.client.document.ClassDocumentResults;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.DocumentUserDetails;
import com.sb.data.client.document.HomeworkHelpTrending;
import com.sb.data.client.document.HomeworkHelpV2;
import com.sb.data.client.document.SearchDocumentV2;
import com.sb.data.client.document.TextBookDetails;
import com.sb.data.client.document.TextBookV2;
import com.sb.data.client.document.card.AddCardWrapper;
import com.sb.data.client.document.card.DeleteCardWrapper;
import com.sb.data.client.document.card.DiscoveryCards;
import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.NetworkDistanceDisplay;
import com.sb.data.client.network.structure.ClassMatesCourseMatesResults;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.network.structure.SearchClassesFamily;
import com.sb.data.client.network.structure.SubjectDisplay;
import com.sb.data.client.notifications.NotificationsV2;
import com.sb.data.client.search.InterestSearchResult;
import com.sb.data.client.search.RecentSearch;
import com.sb.data.client.user.SbLoginToken;
import com.sb.data.client.user.UserDisplayV2;
import com.sb.data.client.user.UserSearchContainer;
import com.sb.data.client.user.billing.PremiumPurchaseDescription;
import com.sb.data.client.user.billing.UserBillingInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import rx.Observable;

/**
 * The v2 REST API, relative to {@code getApiServer() + "v2"}. Bodies are JSON (Gson); the token
 * and app headers come from {@link ApiV2RequestInterceptor}. Methods with a trailing Callback run
 * asynchronously; the others return an Observable that performs the request when subscribed.
 */
public interface ApiV2RestService {

    // ========================== Login and user ==============================

    /** Body {email, password}; emits the session token. */
    @POST("/login/email")
    Observable<String> userLoginWithEmail(@Body Map<String, String> body);

    /** Body {firstName, lastName, email, password, birthDate}; emits the session token. */
    @POST("/login/signup")
    Observable<String> userLoginSignUp(@Body Map<String, Object> body);

    /** Body {authToken}. */
    @POST("/login/google")
    Observable<SbLoginToken> userLoginWithGoogle(@Body Map<String, String> body);

    /** Body {authToken}. */
    @POST("/login/facebook")
    Observable<SbLoginToken> userLoginWithFacebook(@Body Map<String, String> body);

    /**
     * Takes no user id; the "me" path relies on the session token header to select the user.
     */
    @GET("/users/me")
    Observable<UserDisplayV2> getUserInfo();

    /** The body is the email address as a JSON string. */
    @POST("/users/password/reset")
    Observable<Object> resetPasswordV2Rx(@Body String email);

    /** Body {userType}. */
    @PUT("/users/{userId}/profile")
    void putUserProfileInfo(@Path("userId") int userId, @Body Map<String, String> body, Callback<Object> callback);

    /** Body {FIREBASE_TOKEN}. */
    @PUT("/users/me/preferences")
    void putUserPrefs(@Body Map<String, String> body, Callback<Object> callback);

    /** Emits a map of notification type to enabled flag. */
    @GET("/users/me/settings/notifications/push")
    Observable<Object> getPushNotificationsSettingsV2Rx();

    /**
     * Takes a Callback rather than returning an Observable, so it runs asynchronously and returns
     * nothing; the body is the same type-to-flag map that the GET emits.
     */
    @PUT("/users/me/settings/notifications/push")
    void putPushNotificationsSettingsV2Rx(@Body Map<String, Boolean> body, Callback<Object> callback);

    /** Emits a map of notification type to notification level. */
    @GET("/users/me/settings/notifications/email")
    Observable<Object> getEmailNotificationsSettingsV2Rx();

    /**
     * Like the push variant this is callback-based; the body maps each notification type to a
     * level string, matching what the GET emits.
     */
    @PUT("/users/me/settings/notifications/email")
    void putEmailNotificationsSettingsV2Rx(@Body Map<String, String> body, Callback<Object> callback);

    /**
     * The reply arrives as Gson's generic Object form, so the callback must cast it to a map or
     * list.
     */
    @GET("/users/me/experience-tips")
    void getExperienceTips(Callback<Object> callback);

    /**
     * Writes to the same path that getExperienceTips reads, sending a string-to-string map as a
     * JSON object.
     */
    @PUT("/users/me/experience-tips")
    void putExperienceTips(@Body Map<String, String> body, Callback<Object> callback);

    /** Body holds the referrer/UTM params. */
    @POST("/users/me/attribution")
    void postUserAttribution(@Body Map<String, String> body, Callback<SbLoginToken> callback);

    // ========================== Documents and cards ==============================

    @GET("/users/me/documents")
    Observable<ArrayList<Object>> getDocuments();

    /** Body {folder, name}; emits the new document id. */
    @POST("/documents")
    Observable<Object> createDocument(@Body Map<String, Object> body);

    /**
     * The request is sent only when the Observable is subscribed; the body map is serialized as a
     * JSON object, and the reply is untyped.
     */
    @PUT("/documents/{documentId}")
    Observable<Object> updateDeckOrDoc(@Path("documentId") String documentId, @Body Map<String, Object> body);

    /**
     * Sends no body; the outcome is reported only through the callback.
     */
    @DELETE("/documents/{documentId}")
    void deleteDeckOrDoc(@Path("documentId") String documentId, Callback<Object> callback);

    /**
     * The list is sent as a JSON array of AddCardWrapper objects, so an empty list sends [].
     */
    @POST("/documents/{documentId}/cards")
    Observable<Object> addCardsToDeck(@Path("documentId") String documentId, @Body List<AddCardWrapper> cards);

    /**
     * Removal uses POST on a /remove path, which lets the list of cards travel as a JSON array
     * body.
     */
    @POST("/documents/{documentId}/cards/remove")
    Observable<Object> removeCardsFromDeck(@Path("documentId") String documentId, @Body List<DeleteCardWrapper> cards);

    /** Body {folder}. */
    @POST("/documents/{documentId}/copy")
    Observable<DocumentUserDetails> documentCopyPostRx(@Path("documentId") int documentId, @Body Map<String, Integer> body);

    /**
     * Both values become query parameters, for example query "cell" and limit 10 give
     * /cards/recommended?query=cell&limit=10; Retrofit URL-encodes them and leaves out a null
     * query.
     */
    @GET("/cards/recommended")
    Observable<DiscoveryCards> getRecommendedCardsRx(@Query("query") String query, @Query("limit") int limit);

    /** documentId "0" means all documents. */
    @GET("/terms/suggested")
    Observable<ArrayList<String>> getSuggestedTermsDocIdRx(@Query("query") String query, @Query("documentId") String documentId, @Query("limit") int limit);

    // ========================== Folders ==============================

    /** with lists the extra parts to include, e.g. "textbooks", "group". */
    @GET("/folders/contents/{folderContentId}")
    Observable<Object> getGroupClassInfoFromFolderContentIdRx(@Path("folderContentId") String folderContentId, @Query("with") String[] with);

    /**
     * The folder content id is a String here and is placed into the path as given.
     */
    @GET("/folders/contents/{folderContentId}/classmates")
    Observable<ClassMatesCourseMatesResults> getClassmateListFromFolderContentIdRx(@Path("folderContentId") String folderContentId);

    /**
     * Pages through the materials with offset and limit: offset 20 and limit 20 ask for items 21
     * to 40.
     */
    @GET("/folders/{folderId}/materials")
    Observable<ClassDocumentResults> getMaterialsFromFolderIdRx(@Path("folderId") String folderId, @Query("offset") int offset, @Query("limit") int limit);

    /** Body {name, group} joins a class, {name, parent} adds an interest. */
    @POST("/users/me/folders")
    Observable<FolderDisplay> addClassInterestPostV2Rx(@Body Map<String, Object> body);

    /**
     * The id is a boxed Integer; Retrofit refuses a null path value, so callers must pass a real
     * id.
     */
    @DELETE("/users/me/folders/{folderId}")
    Observable<Object> deleteClassInterestV2Rx(@Path("folderId") Integer folderId);

    // ========================== Classes and groups ==============================

    /** Body {familyName, groupName, subject, network}. */
    @POST("/classes")
    void addFamilyPost(@Body Map<String, Object> body, Callback<GroupDisplay> callback);

    /** Body {text, limit, networks}. */
    @POST("/classes/search")
    Observable<ArrayList<FamilyDisplay>> addClassSearchQuery(@Body Map<String, Object> body);

    /**
     * Takes familyId as an int, while addGroupPostRx and getMaterialsForFamilyRx take a String;
     * both end up as the same path text.
     */
    @GET("/classes/{familyId}")
    Observable<FamilyDisplay> getSingleClass(@Path("familyId") int familyId);

    /**
     * Lists the groups under one family and emits them as a list.
     */
    @GET("/classes/{familyId}/groups")
    Observable<ArrayList<GroupDisplay>> getGroupsForFamilyRx(@Path("familyId") int familyId);

    /** Body {groupName}. */
    @POST("/classes/{familyId}/groups")
    Observable<GroupDisplay> addGroupPostRx(@Path("familyId") String familyId, @Body Map<String, String> body);

    /**
     * Pages the same way as getMaterialsFromFolderIdRx, but by family id.
     */
    @GET("/classes/{familyId}/materials")
    Observable<ClassDocumentResults> getMaterialsForFamilyRx(@Path("familyId") String familyId, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * Has a limit but no offset, so only the first page of related materials can be fetched.
     */
    @GET("/classes/{familyId}/related/materials")
    Observable<ArrayList<DocumentDisplay>> getOtherFamiliesClassesMatlsMatlsRx(@Path("familyId") int familyId, @Query("limit") int limit);

    /**
     * Family-level counterpart of getClassmateListFromFolderContentIdRx, with the same result
     * type.
     */
    @GET("/classes/{familyId}/classmates")
    Observable<ClassMatesCourseMatesResults> getClassmateListFromFamilyRx(@Path("familyId") int familyId);

    /**
     * Overloaded with the next method: passing a familyId selects this class-specific path.
     */
    @GET("/classes/{familyId}/suggested")
    Observable<ArrayList<FamilyDisplay>> getClassesSuggestedRx(@Path("familyId") int familyId, @Query("limit") int limit);

    /**
     * The overload without familyId asks for suggestions for the current user instead; Java picks
     * between the two by argument count.
     */
    @GET("/users/me/classes/suggested")
    Observable<ArrayList<FamilyDisplay>> getClassesSuggestedRx(@Query("limit") int limit);

    /**
     * Resolves a group id to its GroupDisplay.
     */
    @GET("/groups/{groupId}")
    Observable<GroupDisplay> getClassFromGroupRx(@Path("groupId") int groupId);

    // ========================== Networks (schools) ==============================

    @GET("/networks/{networkId}")
    void getNetworkInfo(@Path("networkId") String networkId, Callback<Object> callback);

    /**
     * Takes networkId as an int, while getNetworkInfo and getDeptList take a String for the same
     * path segment.
     */
    @GET("/networks/{networkId}/classes/popular")
    Observable<ArrayList<FamilyDisplay>> getClassesPopularRx(@Path("networkId") int networkId, @Query("limit") int limit);

    /**
     * Gson maps the JSON array straight into SubjectDisplay objects before the callback sees it.
     */
    @GET("/networks/{networkId}/departments")
    void getDeptList(@Path("networkId") String networkId, Callback<ArrayList<SubjectDisplay>> callback);

    /**
     * Coordinates travel as float query values, which keep about seven significant digits, so a
     * two-digit latitude is sent with roughly five decimal places.
     */
    @GET("/networks/nearby")
    Observable<ArrayList<NetworkDistanceDisplay>> getNetworksByLatLongRx(@Query("latitude") float latitude, @Query("longitude") float longitude);

    /** Body {text, limit, offset}. */
    @POST("/networks/search")
    Observable<ArrayList<NetworkDisplay>> networkSearchQuery(@Body Map<String, Object> body);

    /** Requests a new school: 202 when accepted, 200 when it already exists. */
    @POST("/networks")
    void networkAddNew(@Body Map<String, Object> body, Callback<Object> callback);

    /** The body is the network id as a JSON number. */
    @POST("/users/me/networks")
    void networkEnrollInExisting(@Body int networkId, Callback<Object> callback);

    /**
     * Counterpart of networkEnrollInExisting: the id goes in the path instead of the body.
     */
    @DELETE("/users/me/networks/{networkId}")
    void deleteFromExisting(@Path("networkId") int networkId, Callback<Object> callback);

    // ========================== Interests ==============================

    @GET("/interests/popular")
    Observable<ArrayList<InterestSearchResult>> getInterestsPopularRx();

    /** Body {text, limit, offset}. */
    @POST("/interests/search")
    void getInterestsSearch(@Body Map<String, Object> body, Callback<ArrayList<InterestSearchResult>> callback);

    // ========================== Search ==============================

    @GET("/users/me/searches/recent")
    Observable<ArrayList<RecentSearch>> getRecentSearchesRx();

    /** Body {text, limit, offset, sort, direction}. */
    @POST("/search/documents")
    Observable<ArrayList<SearchDocumentV2>> userDocumentsSearchPostRx(@Body Map<String, Object> body);

    /** Body {text, limit, offset, sort, direction, networks}. */
    @POST("/search/classes")
    Observable<ArrayList<SearchClassesFamily>> userClassesSearchPostRx(@Body Map<String, Object> body);

    /** Body {text, limit, offset, sort, direction}. */
    @POST("/search/users")
    Observable<ArrayList<UserSearchContainer>> userClassMatesSearchPostRx(@Body Map<String, Object> body);

    /** Body {query, numItems, offset}. */
    @POST("/search/homework-help")
    Observable<HomeworkHelpV2> homeworkHelpSearchPostRx(@Body Map<String, Object> body);

    /**
     * Only a limit is sent; trending results have no paging offset.
     */
    @GET("/homework-help/trending")
    Observable<ArrayList<HomeworkHelpTrending>> getHomeworkHelpTrendingRx(@Query("limit") int limit);

    // ========================== Textbooks ==============================

    @GET("/textbooks/solutions")
    Observable<ArrayList<TextBookV2>> getTextbookSolutionsBooklistRx();

    /**
     * The textbook id is a boxed Integer and must not be null, because it fills the path.
     */
    @GET("/textbooks/{textbookId}/solutions")
    Observable<TextBookDetails> getSolutionsForTextbookIdRx(@Path("textbookId") Integer textbookId);

    /**
     * Pages by offset and limit like the class materials calls, but returns a plain list of
     * documents.
     */
    @GET("/textbooks/{textbookId}/materials")
    Observable<ArrayList<DocumentDisplay>> getMaterialsFromTextBookIdRx(@Path("textbookId") Integer textbookId, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * The question id selects one question's answers.
     */
    @GET("/textbooks/questions/{questionId}/answers")
    Observable<ChapterAnswers> getAnswersForChapterQuestionsIdRx(@Path("questionId") int questionId);

    /** Body {address: {firstName, lastName, address1, address2, city, state, zip}}. */
    @POST("/users/me/money-back")
    Observable<Object> postForMoneyBack(@Body Map<String, Object> body);

    // ========================== Notifications ==============================

    @GET("/users/me/notifications")
    Observable<ArrayList<NotificationsV2>> getNotifications(@Query("details") boolean details, @Query("offset") int offset, @Query("limit") int limit);

    // ========================== Billing ==============================

    @GET("/billing/options")
    Observable<ArrayList<PremiumPurchaseDescription>> getBillingOptionsRx();

    /**
     * Same result type as getBillingOptionsRx, from a teacher-specific path.
     */
    @GET("/billing/options/teacher")
    Observable<ArrayList<PremiumPurchaseDescription>> getBillingOptionsTeacherRx();

    /**
     * Returns the billing info as Gson's generic Object through a callback, whereas
     * postSubscriptionStatusInfo yields a typed UserBillingInfo.
     */
    @GET("/users/me/billing")
    void getUserBillingInfoObject(Callback<Object> callback);

    /**
     * The reply is parsed into UserBillingInfo and handed to the callback.
     */
    @POST("/users/me/billing/subscription-status")
    void postSubscriptionStatusInfo(@Body Map<String, Object> body, Callback<UserBillingInfo> callback);

    /** Body {productId, productName, price, receipt, signature, source, skuId}. */
    @POST("/billing/purchases/upgrade")
    void postUpgradePurchase(@Body Map<String, Object> body, Callback<Object> callback);

    /** Body {productId, receipt, signature, price}. */
    @POST("/billing/purchases/study-guide")
    void postStudyGuidePurchase(@Body Map<String, Object> body, Callback<Object> callback);

    // ========================== Sharing ==============================

    /** Body {type, key, source}; answers {url}. */
    @POST("/share-urls")
    void getShareUrl(@Body Map<String, String> body, Callback<Object> callback);
}
