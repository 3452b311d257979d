/*
 * Routes every call between the app and the photo-sharing server through one shared object, and
 * keeps the local caches that back it. Public methods build a JSON or multipart request, and a
 * RequestCallBack subclass for each call turns the answer into a ResultType, writes results to the
 * DBWrapper tables or SharedPreferences, and reports to a DataManagerCallback. JSON calls go
 * through Volley in sendJsonRequest, which parses off the main thread and delivers completion on
 * the main looper; file uploads go through AQuery in sendMultipartRequest. Both paths send the
 * session cookie kept in preferences and, on a 401, sign in again with the saved auth info and
 * resend the same request. currentUser, pendingLoginProfile, authPassword and mySelfiesOffset are
 * shared session state, and requestsContexts lets a screen detach all of its pending callbacks at
 * once.
 */
package com.solnonix.selfie.data.volley;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.solnonix.selfie.data.volley.DataManagerCallback.Result;
import com.solnonix.selfie.data.volley.DataManagerCallback.ResultType;
import com.solnonix.selfie.data.volley.model.Attraction;
import com.solnonix.selfie.data.volley.model.Comment;
import com.solnonix.selfie.data.volley.model.RandomAttraction;
import com.solnonix.selfie.data.volley.model.Selfie;
import com.solnonix.selfie.data.volley.model.User;
import com.solnonix.selfie.tools.ImageLoader;
import com.solnonix.selfie.tools.Json;
import com.solnonix.selfie.ui.login.LoginActivityNew;
import com.solnonix.selfie.utils.LogUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.net.HttpCookie;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {
  public static final String PROFILE_IMAGE_FILE = "profile_photo.jpeg";
  /**
   * Used both as the page limit and to turn a page number into an offset, e.g. page 3 gives
   * offset=30&limit=10.
   */
  private static final int DATA_PAGE_SIZE = 10;

  /**
   * setAuthInfo stores the constant's name as text, and typesHash turns that text back into the
   * constant for authAndRedoRequest, e.g. "Facebook" maps to Facebook.
   */
  public enum AuthType { Login, Facebook, Twitter, GooglePlus;
    public final static HashMap<String, AuthType> typesHash = new HashMap<>();
    static { for (AuthType t : values()) typesHash.put(t.name(), t);  } }
  /**
   * The text values are not read in this class; getUserSelfies maps each constant to its own query
   * parameters instead.
   */
  public enum MySelfiesFilterType {
    All("all"), InGame("in_game"), NotInGame("not_in_game"), ByPopular("by_popular"), ByComments("by_comments");
    public final String name;
    MySelfiesFilterType(String name) { this.name = name; } }
  /**
   * name is the path segment after /game/, e.g. ByPopular builds
   * "/game/by_popular?offset=0&limit=10".
   */
  public enum GameFilterType {
    All("all"), New("new"), ByPopular("by_popular"), ByComments("by_comments"), MySelfies("my_selfies");
    public final String name;
    GameFilterType(String name) { this.name = name; } }
  /**
   * name becomes the in_social query value of the did_share request.
   */
  public enum GameShareTarget {
    Facebook("facebook"), Twitter("twitter"), GPlus("gplus");
    public final String name;
    GameShareTarget(String name) { this.name = name; } }
  public enum DBTable {
    Selfie, Game, Comment, BlackListSelfie;
    /**
     * The constant name in lower case, e.g. BlackListSelfie gives "blacklistselfie", which is also
     * the table name used in the getCachedGameSelfies subquery.
     */
    public final String tableName = name().toLowerCase(); }

  /**
   * The single instance that sharedInstance hands out; getRandomAttraction reports through this
   * field rather than through its enclosing instance.
   */
  static DataManager dataManager;

  private static String SFSharedPreferencesName = "SFSharedPreferences";
  /**
   * The session cookie is kept in its own preference file under "main_cookie", apart from the
   * user, counter and auth entries.
   */
  private static String SFCookiesSharedPreferencesName = "SFCookiesSharedPreferences";
  private static String SFCurrentUserJsonKey = "SFCurrentUserJson";
  private static String SFUserAvatarUploadedKey = "SFUserAvatarUploaded";
  private static String SFSelfiesCountKey = "SFSelfiesCount";
  private static String SFLikesCountKey = "SFLikesCount";
  private static String SFCommentsCountKey = "SFCommentsCount";
  private static String SFAuthTypeKey = "SFAuthType";
  private static String SFAuthCredentialsKey = "SFAuthCredentials";
  private static String SFAuthLoginKey = "SFAuthLogin";
  /**
   * setAuthInfo only removes this key; no method here writes it.
   */
  private static String SFAuthPasswordKey = "SFAuthPassword";
  
  /**
   * Builds the instance on the first call, rechecking null inside the class lock so two racing
   * first callers create just one; the context passed on later calls is ignored.
   */
  public static DataManager sharedInstance(final Context context) {
    if (dataManager == null) {
      synchronized (DataManager.class) {
        if (dataManager == null)
          dataManager = new DataManager(context);
      }
    }
    return dataManager;
  }

  // The JVM property selfie.server (an origin such as http://127.0.0.1:8123) points the app at another server.
  private static final String ApiOrigin = System.getProperty("selfie.server", "https://api.photoshare.example");
  /**
   * Request paths are appended to ApiUrl, so "/auth/login" goes to the origin plus
   * "/api/auth/login"; absoluteUrl instead prefixes the bare origin.
   */
  private static final String ApiUrl = ApiOrigin + "/api";

  public static boolean isTestMode() {
    // Returns false unconditionally.
    return false;
  }

  Context mContext;
  RequestQueue requestQueue;
  AQuery aq;
  /**
   * Local cache of selfies, game selfies, comments and the blacklist, addressed through the
   * DBTable names.
   */
  DBWrapper db;
  Settings settings;
  /**
   * Parsed from the saved user JSON by loadCurrentUser and replaced when getUser or updateUser
   * receives the signed-in profile.
   */
  User currentUser;
  /**
   * The profile id from the last sign-in reply, held until getUser loads that profile; while set
   * it lets "/users" requests pass requestStateValid before currentUser exists.
   */
  String pendingLoginProfile;
  // the sign-in password, kept in memory only for re-login on 401; the preferences hold no password
  String authPassword;
  /**
   * Number of own selfies deleted since the first page of the own list was loaded; getUserSelfies
   * subtracts it from the next page's offset so the server list is not skipped past.
   */
  int mySelfiesOffset;

  /**
   * The saved user is restored before any request so requestStateValid and the "self"
   * substitutions work from the first call.
   */
  public DataManager(Context context) {
    this.mContext = context.getApplicationContext();
    AjaxCallback.setReuseHttpClient(true);
    this.requestQueue = Volley.newRequestQueue(this.mContext);
    this.db = DBWrapper.sharedInstance(this.mContext);
    this.aq = new AQuery(context);
    loadCurrentUser();
  }

  public void addToBlackList(String selfieId) {
    // Stores a one-column row holding only the selfie id; getCachedGameSelfies leaves game rows
    // with that id out.
    db.insertRecords(DBTable.BlackListSelfie.tableName, new String[][] { { selfieId }}, 1);
  }

  public Settings getSettings() {
    return settings;
  }

  /**
   * Paths without an http or https scheme get the server origin in front, e.g. "/uploads/a.jpg"
   * becomes the origin plus "/uploads/a.jpg"; full URLs and null pass through unchanged.
   */
  public static String absoluteUrl(String url) {
    if (url != null && !url.startsWith("http://") && !url.startsWith("https://"))
      url = ApiOrigin + url;
    return url;
  }

  /**
   * Looks the selfie up in the own-selfies table first and in the game table second, returning
   * null when neither holds it.
   */
  public Selfie getCachedSelfie(String selfieId) {
    Selfie selfie = null;
    Cursor cursor = null;
    try {
      // The selfie id goes in the second filter slot, matching the second column of the rows that
      // getUserSelfies and getGame insert; the first slot, the owner id, is left null.
      cursor = db.getRecordsCursor(DBTable.Selfie.tableName, new String[] {null, selfieId}, null);
      if (cursor == null || cursor.getCount() == 0) {
        // The empty first cursor is closed before the variable is replaced, because the finally
        // block can close only the last one.
        if (cursor != null) cursor.close();
        cursor = db.getRecordsCursor(DBTable.Game.tableName, new String[] {null, selfieId}, null);
      }
      if (cursor != null && cursor.getCount() > 0) {
        // Reads row 0; the cursor is closed right after, so the Selfie has to be built here.
        selfie = Selfie.selfieFromCursor(cursor, 0);
      }
    } finally {
      if (cursor != null) cursor.close();
    }
    return selfie;
  }

  /**
   * Removes the selfie from both cached tables without contacting the server.
   */
  public void deleteSelfie(String selfieId) {
    db.deleteRecords(DBTable.Selfie.tableName, new String[]{null, selfieId});
    db.deleteRecords(DBTable.Game.tableName, new String[]{null, selfieId});
  }

  /**
   * Detaches every pending request registered under this context: each gets a null dmCallback and
   * the map entry goes, so RequestCallBack.complete then does nothing for them.
   */
  public void clearContextRequests(final Object context) {
    synchronized (requestsContexts) {
      ArrayList<RequestCallBack> reqs = requestsContexts.get(context);
      if (reqs != null) {
        for (RequestCallBack callBack : reqs)
          callBack.dmCallback = null;
        requestsContexts.remove(context);
      }
    }
  }

  public Cursor getCachedMySelfies() {
    // The caller owns the returned cursor and has to close it.
    return db.getRecordsCursor(DBTable.Selfie.tableName, null, null);
  }

  public Cursor getCachedSelfies(final String tableName) {
    return db.getRecordsCursor(tableName, null, null);
  }

  public Cursor getCachedGameSelfies() {
    // Makes sure the blacklist table exists before the subquery below names it; querying a table
    // that is not there would make the whole query fail.
    db.checkIfTableExists(DBTable.BlackListSelfie.tableName, 1, 0);
    // Leaves out game rows whose key2, the selfie id, appears as key1 in the blacklist table.
    return db.getRecordsCursor(DBTable.Game.tableName, null,
            "key2 not in (select key1 from " + DBTable.BlackListSelfie.tableName + " )");
  }

  public ArrayList<Comment> getCachedComments(String selfieId) {
    ArrayList<Comment> result = new ArrayList<>();
    // Comment rows are stored as selfie id, comment id, JSON, so the selfie id is the first filter
    // slot and the JSON is read from the last column.
    for (String[] rows : db.getRecords(DBTable.Comment.tableName, new String[] {selfieId, null}, 0, 0)) {
      result.add(Json.fromJson(rows[rows.length - 1], Comment.class));
    }
    return result;
  }

  public void updateSelfieCounts(String selfieId, Long likes, Long comments) {
    // The five slots follow the columns after the two ids in the rows getUserSelfies builds: JSON,
    // likes, comments, shared, and the last one that setCachedSelfieLiked fills; a null count is
    // passed on as a null slot, like the slots this method does not set.
    String[] updateFlds = {null, likes == null ? null : likes.toString(),
            comments == null ? null : comments.toString(), null, null};
    db.updateRecords(DBTable.Game.tableName, new String[] {null, selfieId}, updateFlds);
    db.updateRecords(DBTable.Selfie.tableName, new String[] {null, selfieId}, updateFlds);
  }

  /**
   * Signs out locally: the cookie, pending profile and saved user JSON are removed, the local
   * avatar file is deleted, and the whole cache is cleared; the saved auth type, login and
   * credentials stay in preferences.
   */
  public void clearCurrentUser() {
    setCookie(null);
    pendingLoginProfile = null;
    saveCurrentUser(null);
    new File(avatarImagePath()).delete();
    // With the avatar file gone, the flag is set so isAvatarUploaded does not report an upload
    // still to do.
    setAvatarUploaded(true);
    // Reloads from preferences, and since the user JSON was just removed, currentUser becomes
    // null.
    loadCurrentUser();
    db.clearDB();
  }

  public void setAvatarImageWasUpdated() {
    // Marks the local avatar as not yet sent; uploadAvatar sets the flag again from its result.
    setAvatarUploaded(false);
  }

  final void setAvatarUploaded(boolean uploaded) {
    SharedPreferences sp = mContext.getSharedPreferences(SFSharedPreferencesName, Context.MODE_PRIVATE);
    Editor editor = sp.edit();
    editor.putBoolean(SFUserAvatarUploadedKey, uploaded);
    editor.apply();
  }

  public boolean isAvatarUploaded() {
    // Without a local avatar file there is nothing to send, so this counts as uploaded; otherwise
    // an unset flag reads as false, i.e. still to upload.
    if (!new File(avatarImagePath()).exists()) return true;

    SharedPreferences sp = mContext.getSharedPreferences(SFSharedPreferencesName, Context.MODE_PRIVATE);
    return sp.getBoolean(SFUserAvatarUploadedKey, false);
  }

  /**
   * The auth type is written on every call, while login and credentials are written only when not
   * null, so a social sign-in leaves an earlier login name in place; the password goes only to the
   * in-memory field.
   */
  final void setAuthInfo(String authType, String authLogin, String authPassword, String authCredentials) {
    SharedPreferences sp = mContext.getSharedPreferences(SFSharedPreferencesName, Context.MODE_PRIVATE);
    Editor editor = sp.edit();
    editor.putString(SFAuthTypeKey, authType);
    if (authCredentials != null)
      editor.putString(SFAuthCredentialsKey, authCredentials);
    if (authLogin != null)
      editor.putString(SFAuthLoginKey, authLogin);
    if (authPassword != null)
      this.authPassword = authPassword;
    // Any stored password entry is removed on each save, so the password survives only as long as
    // this process.
    editor.remove(SFAuthPasswordKey);
    editor.apply();
  }

  /**
   * Returns type, login, password, credentials in that order; authAndRedoRequest reads the slots
   * by these indexes, and the password slot is null after a restart.
   */
  public String[] getAuthInfo() {
    SharedPreferences sp = mContext.getSharedPreferences(SFSharedPreferencesName, Context.MODE_PRIVATE);
    String[] result = { sp.getString(SFAuthTypeKey, null), sp.getString(SFAuthLoginKey, null),
            authPassword, sp.getString(SFAuthCredentialsKey, null) };
    return result;
  }

  /**
   * Called by CountsCallBack.onData, so the counters are saved before the caller's completion
   * runs.
   */
  final void setCounts(int selfiesCount, int likesCount, int commentsCount) {
    SharedPreferences sp = mContext.getSharedPreferences(SFSharedPreferencesName, Context.MODE_PRIVATE);
    Editor editor = sp.edit();
    editor.putInt(SFSelfiesCountKey, selfiesCount);
    editor.putInt(SFLikesCountKey, likesCount);
    editor.putInt(SFCommentsCountKey, commentsCount);
    editor.apply();
  }

  public int getSelfiesCount() {
    SharedPreferences sp = mContext.getSharedPreferences(SFSharedPreferencesName, Context.MODE_PRIVATE);
    // Reads 0 until getCounts has stored a value.
    return sp.getInt(SFSelfiesCountKey, 0);
  }

  public int getLikesCount() {
    SharedPreferences sp = mContext.getSharedPreferences(SFSharedPreferencesName, Context.MODE_PRIVATE);
    return sp.getInt(SFLikesCountKey, 0);
  }

  public int getCommentsCount() {
    SharedPreferences sp = mContext.getSharedPreferences(SFSharedPreferencesName, Context.MODE_PRIVATE);
    return sp.getInt(SFCommentsCountKey, 0);
  }

  /**
   * Stores the raw user JSON from the server reply; it does not touch currentUser, which the
   * callers set themselves.
   */
  final void saveCurrentUser(String json) {
    SharedPreferences sp = mContext.getSharedPreferences(SFSharedPreferencesName, Context.MODE_PRIVATE);
    Editor editor = sp.edit();
    if (json != null)
      editor.putString(SFCurrentUserJsonKey, json);
    else
      editor.remove(SFCurrentUserJsonKey);
    editor.apply();
  }

  /**
   * Leaves currentUser null when no JSON is saved.
   */
  private void loadCurrentUser() {
    SharedPreferences sp = mContext.getSharedPreferences(SFSharedPreferencesName, Context.MODE_PRIVATE);
    final String userJson = sp.getString(SFCurrentUserJsonKey, null);
    currentUser = null;
    if (userJson != null) {
      currentUser = Json.fromJson(userJson, User.class);
    }
  }

  public User getCurrentUser() {
    return currentUser;
  }

  /**
   * Decides whether a reply may still be delivered: with no signed-in user, only the auth,
   * settings, attractions and game paths pass, plus "/users" while a sign-in waits for its
   * profile; e.g. "/selfie/42/likes" after a sign-out fails and its callback is released without
   * completion.
   */
  final boolean requestStateValid(String url) {
    return currentUser != null || url.startsWith("/auth") || url.startsWith("/settings")
            || url.startsWith("/attractions") || url.startsWith("/game") ||
            (url.startsWith("/users") && pendingLoginProfile != null);
  }

  /**
   * Sends a multipart upload through AQuery; the answer is handled the same way as in
   * sendJsonRequest, except that onData and completion run together inside the AQuery callback
   * rather than on a separate thread.
   */
  private void sendMultipartRequest(final String url, Map<String, Object> params, final RequestCallBack callback) {
    // Holds the send action so the response callback, created before the action exists, can run it
    // again after a re-login.
    final ArrayList<Runnable> list = new ArrayList<>();
    final AjaxCallback<JSONObject> request = new AjaxCallback<JSONObject>() {
      @Override
      public void callback(String requestUrl, JSONObject json, AjaxStatus status) {
        boolean callbackDidReleased = true;
        Object jo = json;
        try {
          // A 401 status is checked before anything else, so an expired session leads to a
          // re-login instead of an error result.
          if (status != null && status.getCode() == 401) {
            // after a successful re-login the request is repeated with the same callback
            if (authAndRedoRequest(null, list.get(0)))
              callbackDidReleased = false;

          } else if (!requestStateValid(url)) {
            // session state changed meanwhile: the callback is only released
          } else if (json != null) {
            try {
              // A reply with an "error" object goes to onError with its message; otherwise the
              // "data" member, or the whole object when there is none, goes to onData.
              if (!json.has("error")) {
                if (json.has("data"))
                  jo = json.get("data");

                callback.complete(new DataManagerCallback.Result(
                        null, callback.onData(jo.toString())));
              } else {
                callback.complete(new DataManagerCallback.Result(
                        null, callback.onError(json.getJSONObject("error").getString("message"))));
              }
            } catch (Throwable e) {
              callback.complete(new DataManagerCallback.Result(null, DataManagerCallback.ResultType.ServerError));
              e.printStackTrace();
            }

          } else {
            // With no JSON body, AQuery's network-error code maps to NetworkError and every other
            // status to ServerError.
            callback.complete(new DataManagerCallback.Result(null,
                    status.getCode() == AjaxStatus.NETWORK_ERROR ? DataManagerCallback.ResultType.NetworkError :
                            DataManagerCallback.ResultType.ServerError));
          }
        } finally {
          // Runs on every path except a re-login that was started, which keeps the callback for
          // the repeated request.
          if (callbackDidReleased)
            callback.releaseCallback();
        }
      }
    };

    Runnable action = new Runnable() {
      @Override
      public void run() {
        // read on each run: a request repeated after re-login carries the new session cookie
        String cookies = getCookie();
        if (cookies != null) {
          // The stored Set-Cookie text is split into single cookies, and each is attached by name
          // and value.
          for (HttpCookie cookie : HttpCookie.parse(cookies)) {
            request.cookie(cookie.getName(), cookie.getValue());
          }
        }
        aq.ajax(ApiUrl + url, params, JSONObject.class, request);
      }
    };
    // The action is stored before its first run, so list.get(0) is present whenever a 401 arrives.
    list.add(action);
    action.run();
  }

  /**
   * Signs in again with the saved auth info and, on success, resends either the Volley request or
   * the multipart action with its original callback; it returns true when a sign-in was started
   * and false when no auth type is saved, after sending the user to the login screen.
   */
  final boolean authAndRedoRequest(final JsonObjectRequest request, final Runnable newTask) {
    String[] authInfo = getAuthInfo();
    // The temporary callback uses a fresh object as its context, so no screen's
    // clearContextRequests can detach the re-login.
    DataManagerCallback cbTmp = new DataManagerCallback(new Object()) {
      @Override
      public void didFinishLogin(DataManager manager, String profileId, Result result) {
        if (result.type == ResultType.Ok) {
          if (request != null)
            requestQueue.add(request);
          else
            newTask.run();
        } else
          requestLogin();
      }
    };
    if (authInfo[0] != null) {
      switch (AuthType.typesHash.get(authInfo[0])) {
        case Login:
          // Password sign-in uses the in-memory password, which is null after a process restart;
          // the social types resend the saved token.
          login(authInfo[1], authInfo[2], cbTmp);
          break;
        case Facebook:
          loginWithFacebook(authInfo[3], cbTmp);
          break;
        case Twitter:
          loginWithTwitter(authInfo[3], cbTmp);
          break;
        case GooglePlus:
          loginWithGooglePlus(authInfo[3], cbTmp);
          break;
      }
      return true;
    } else {
      requestLogin();
      return false;
    }
  }

  /**
   * Clears the user and cache, then starts the login activity as the root of a new task, so the
   * screens above it are finished.
   */
  final void requestLogin() {
    clearCurrentUser();
    Intent intent = new Intent(mContext, LoginActivityNew.class);
    ComponentName cn = intent.getComponent();
    mContext.startActivity(Intent.makeRestartActivityTask(cn));
  }

  // method is the Volley request method code: 0 GET, 1 POST, 2 PUT, 3 DELETE
  private void sendJsonRequest(int method, final String url, final JSONObject jsonBody,
                               final RequestCallBack callback) {
    // Holds the request so the error listener, created inside the request's own constructor, can
    // queue the same object again after a re-login.
    final ArrayList<JsonObjectRequest> list = new ArrayList<>();
    final JsonObjectRequest request = new JsonObjectRequest(method, ApiUrl + url, jsonBody, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(final JSONObject jsonObject) {
        // When the session changed while the request ran, the callback is released and the caller
        // gets no completion.
        if (!requestStateValid(url))
          callback.releaseCallback();
        else {
          // Parsing and onData run on a new minimum-priority thread, so the DB writes in onData
          // stay off the main thread, and the result is then posted to the main looper.
          Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
              Result result;
              Object jo;
              try {
                if (!jsonObject.has("error")) {
                  if (jsonObject.has("data"))
                    jo = jsonObject.get("data");
                  else
                    jo = jsonObject;

                  // The "data" member, or the whole object when absent, is passed to onData as
                  // text; e.g. a reply {"data":[...]} hands only the array to the subclass.
                  result = new Result(null, callback.onData(jo.toString()));

                } else {
                  result = new Result(null,
                          callback.onError(jsonObject.getJSONObject("error").getString("message")));
                }
              } catch (Throwable e) {
                result = new Result(null, ResultType.ServerError);
                e.printStackTrace();
              }

              final Result finalResult =  result;
              new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                  // complete and releaseCallback run in the same main-thread task, so completion
                  // happens at most once per request.
                  callback.complete(finalResult);
                  callback.releaseCallback();
                }
              });
            }
          });
          thread.setPriority(Thread.MIN_PRIORITY);
          thread.start();
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        boolean callbackDidReleased = true;
        try {
          // A 401 status or a cause whose message mentions "authentication" counts as an expired
          // session, except on the "/auth" paths.
          if ((error.networkResponse != null && error.networkResponse.statusCode == 401
                  || error.getCause() != null && error.getCause().getMessage() != null &&
                  error.getCause().getMessage().toLowerCase().contains("authentication"))
                  && !url.startsWith("/auth")) {
            // after a successful re-login the request is queued again with the same callback;
            // a refused sign-in itself is answered to its caller, not signed in again
            if (authAndRedoRequest(list.get(0), null))
              callbackDidReleased = false;

          } else if (!requestStateValid(url)) {
            // session state changed meanwhile: the callback is only released
          } else {

            // With a response body, the error message is read from {"error":{"message":...}} and
            // lower-cased before onError, so subclasses can match lower-case words.
            if (error.networkResponse != null) {
              String errMsg = null;
              try {
                String json = new String(error.networkResponse.data, "utf-8");
                JsonObject jo = new Gson().fromJson(json, JsonObject.class);
                if (jo != null)
                  errMsg = jo.getAsJsonObject("error").get("message").getAsString();
                // When the body has no error message, errMsg is still null here and the resulting
                // exception sends control to the catch, then on to the generic classification
                // below.
                errMsg = errMsg.toLowerCase();

                callback.complete(new Result(error, callback.onError(errMsg)));
                return;
              } catch (Throwable ignored) {
                ignored.printStackTrace();
              }
            }
            // Reached when there is no response body or it could not be read; isNetworkError
            // chooses between NetworkError and ServerError.
            callback.complete(
                    new Result(error, isNetworkError(error) ? ResultType.NetworkError : ResultType.ServerError));
          }
        } finally {
          if (callbackDidReleased)
            callback.releaseCallback();
        }
      }
    }) {
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        // Copies the base headers before adding the cookie, since the map returned by super may
        // not accept changes.
        Map<String, String> headers = new HashMap<>(super.getHeaders());
        String cookies = getCookie();
        // Sends the stored cookie text as it was received from Set-Cookie.
        if (cookies != null)
          headers.put("Cookie", cookies);
        return headers;
      }
      @Override
      protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Runs on Volley's network thread before either listener, so a sign-in reply's cookie is
        // stored before its onData runs.
        if (response.headers.containsKey("Set-Cookie"))
          setCookie(response.headers.get("Set-Cookie"));
        return super.parseNetworkResponse(response);
      }
    };
    list.add(request);
    requestQueue.add(request);
  }

  /**
   * Returns null when no session cookie has been stored or after setCookie(null).
   */
  public String getCookie() {
    SharedPreferences sp = mContext.getSharedPreferences(SFCookiesSharedPreferencesName, Context.MODE_PRIVATE);
    return sp.getString("main_cookie", null);
  }

  final void setCookie(String cookie) {
    SharedPreferences sp = mContext.getSharedPreferences(SFCookiesSharedPreferencesName, Context.MODE_PRIVATE);
    Editor editor = sp.edit();
    if (cookie == null)
      editor.remove("main_cookie");
    else
      editor.putString("main_cookie", cookie);
    editor.apply();
  }

  /**
   * Posts name, login and password; the reply must be a user with an id, which is passed to
   * didFinishRegistration, otherwise the result is ServerError.
   */
  public void register(final String name, final String login, final String password, final DataManagerCallback callback) {
    JSONObject jsonBody = new JSONObject();
    try {
      jsonBody.put("name", name);
      jsonBody.put("login", login);
      jsonBody.put("password", password);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    sendJsonRequest(Request.Method.POST, "/auth/register", jsonBody,
            new RequestCallBack(this, callback) {
      private String userId = null;
      @Override
      public ResultType onData(String json) {
        User user = Json.fromJson(json, User.class);
        if (user == null || user.id == null)
          return ResultType.ServerError;
        userId = user.id;
        return super.onData(json);
      }
      @Override
      public ResultType onError(String errorMessage) {
        // An error message containing "duplicate" becomes AlreadyRegistered.
        return errorMessage.contains("duplicate") ? ResultType.AlreadyRegistered : super.onError(errorMessage);
      }
      @Override
      public void onComplete(Result result) {
        dmCallback.didFinishRegistration(DataManager.this, userId, result);
      }
    });
  }

  /**
   * Does nothing when selfieId is null, and the caller's callback is then never called; a failed
   * share shows a toast instead of notifying the callback.
   */
  public void sendGameShareAction(final String selfieId, GameShareTarget action, DataManagerCallback dmCallback) {
    if (selfieId != null) {
      sendJsonRequest(Request.Method.POST, "/selfie/" + selfieId + "/did_share?in_social=" + action.name, null,
              new RequestCallBack(this, dmCallback) {
          @Override
          public ResultType onData(String json) {
            JsonObject jo = Json.fromJson(json, JsonObject.class);
            if (!jo.getAsJsonPrimitive("success").getAsBoolean()) return ResultType.ServerError;
            return super.onData(json);
          }
          @Override
          public void onComplete(Result result) {
            if (result.type != ResultType.Ok) {
              Toast.makeText(mContext, "Failed to share", Toast.LENGTH_SHORT).show();
            }
          }
        });
    }
  }

  /**
   * The reset token goes in the query string, and the new password is sent both as password and as
   * its confirmation.
   */
  public void resetPassword(final String token, final String password, final DataManagerCallback callback) {
    JSONObject jsonBody = new JSONObject();
    try {
      jsonBody.put("password", password);
      jsonBody.put("password_confirm", password);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    sendJsonRequest(Request.Method.POST, "/auth/restore_password_callback?token=" + token, jsonBody,
            new RequestCallBack(this, callback) {
      @Override
      public void onComplete(Result result) {
        dmCallback.didResetPassword(DataManager.this, result);
      }
    });
  }

  /**
   * Signs in with login and password; on success the profile id from the reply's "user" field
   * becomes pendingLoginProfile, and the credentials are saved for later re-logins.
   */
  public void login(final String login, final String password, final DataManagerCallback callback) {
    JSONObject jsonBody = new JSONObject();
    try {
      jsonBody.put("login", login);
      jsonBody.put("password", password);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    sendJsonRequest(Request.Method.POST, "/auth/login", jsonBody, new RequestCallBack(this, callback) {
      private String userId = null;
      @Override
      public ResultType onData(String json) {
        JsonObject jo = Json.fromJson(json, JsonObject.class);
        // The "user" member holds the profile id as a string; getUser then loads that profile and
        // clears pendingLoginProfile.
        String profileId = jo.get("user").getAsString();
        if (profileId == null) return ResultType.ServerError;
        pendingLoginProfile = profileId;
        userId = profileId;
        return super.onData(json);
      }
      @Override
      public ResultType onError(String errorMessage) {
        String msg = errorMessage.toLowerCase();
        // Messages mentioning login, username or password become LoginFailed; others fall back to
        // ServerError.
        if (msg.contains("login") || msg.contains("username") || msg.contains("password"))
          return ResultType.LoginFailed;
        return super.onError(errorMessage);
      }
      @Override
      public void onComplete(Result result) {
        // Auth info is saved only after an Ok result with no Volley error, so a failed attempt
        // keeps the previous saved credentials.
        if (result.type == ResultType.Ok && result.error == null) {
          setAuthInfo(AuthType.Login.name(), login, password, null);
        }
        dmCallback.didFinishLogin(DataManager.this, userId, result);
      }
    });
  }

  public void loginWithTwitter(String token, DataManagerCallback callback) {
    JSONObject jo = new JSONObject();
    // Skips the first five characters and reads comma-separated key="value" pairs, dropping each
    // value's closing quote, e.g. XXXXXa="1", b="2" becomes {"a":"1","b":"2"}.
    String[] parts = token.substring(5).split(",");
    try {
      for (String part : parts) {
        String[] vp = part.split("=\"");
        jo.put(vp[0].trim(), vp[1].substring(0, vp[1].length() - 1));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    sendJsonRequest(Request.Method.POST, "/auth/twitter", jo, new RequestCallBack(this, callback) {
      private String userId = null;
      @Override
      public ResultType onData(String json) {
        JsonObject jo = Json.fromJson(json, JsonObject.class);
        String profileId = jo.get("user").getAsString();
        if (profileId == null) return ResultType.ServerError;
        pendingLoginProfile = profileId;
        userId = profileId;
        return super.onData(json);
      }

      @Override
      public void onComplete(Result result) {
        if (result.type == ResultType.Ok && result.error == null) {
          // The full token text, not the parsed pairs, is saved, so a re-login parses it again.
          setAuthInfo(AuthType.Twitter.name(), null, null, token);
        }
        dmCallback.didFinishLogin(DataManager.this, userId, result);
      }
    });
  }

  /**
   * Sends the token as access_token and handles the reply as the other sign-ins do, saving the
   * token under the Facebook auth type on success.
   */
  public void loginWithFacebook(String token, DataManagerCallback callback) {
    JSONObject jo = new JSONObject();
    try {
      jo.put("access_token", token);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    sendJsonRequest(Request.Method.POST, "/auth/facebook", jo, new RequestCallBack(this, callback) {
      private String userId = null;
      @Override
      public ResultType onData(String json) {
        JsonObject jo = Json.fromJson(json, JsonObject.class);
        String profileId = jo.get("user").getAsString();
        if (profileId == null) return ResultType.ServerError;
        pendingLoginProfile = profileId;
        userId = profileId;
        return super.onData(json);
      }

      @Override
      public void onComplete(Result result) {
        if (result.type == ResultType.Ok && result.error == null) {
          setAuthInfo(AuthType.Facebook.name(), null, null, token);
        }
        dmCallback.didFinishLogin(DataManager.this, userId, result);
      }
    });
  }

  /**
   * Same flow as loginWithFacebook, posting to the gplus path and saving under the GooglePlus auth
   * type.
   */
  public void loginWithGooglePlus(String token, DataManagerCallback callback) {
    JSONObject jo = new JSONObject();
    try {
      jo.put("access_token", token);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    sendJsonRequest(Request.Method.POST, "/auth/gplus", jo, new RequestCallBack(this, callback) {
      private String userId = null;
      @Override
      public ResultType onData(String json) {
        JsonObject jo = Json.fromJson(json, JsonObject.class);
        String profileId = jo.get("user").getAsString();
        if (profileId == null) return ResultType.ServerError;
        pendingLoginProfile = profileId;
        userId = profileId;
        return super.onData(json);
      }

      @Override
      public void onComplete(Result result) {
        if (result.type == ResultType.Ok && result.error == null) {
          setAuthInfo(AuthType.GooglePlus.name(), null, null, token);
        }
        dmCallback.didFinishLogin(DataManager.this, userId, result);
      }
    });
  }

  /**
   * Loads a profile; the signed-in user, or the one awaiting its profile after sign-in, is
   * requested as "self", e.g. "/users/self" instead of "/users/<id>".
   */
  public void getUser(final String userId, DataManagerCallback callback) {
    User cUser = currentUser;
    String uid;
    uid = pendingLoginProfile != null && pendingLoginProfile.equals(userId) ||
            cUser != null && cUser.id.equals(userId) ? "self" : userId;
    sendJsonRequest(Request.Method.GET, "/users/" + uid, null, new RequestCallBack(this, callback) {
      private User user = null;
      @Override
      public ResultType onData(String json) {
        User usr = Json.fromJson(json, User.class);
        if (usr == null || usr.id == null) return ResultType.ServerError;
        // When the loaded profile is the current or pending user, it is saved and becomes
        // currentUser, ending the pending sign-in.
        if (currentUser != null && currentUser.id.equals(usr.id) ||
                pendingLoginProfile != null && pendingLoginProfile.equals(usr.id)) {
          pendingLoginProfile = null;
          saveCurrentUser(json);
          currentUser = usr;
        }
        user = usr;
        return super.onData(json);
      }

      @Override
      public void onComplete(DataManagerCallback.Result result) {
        dmCallback.didGetUser(DataManager.this, user, userId, result);
      }
    });
  }

  /**
   * Without a signed-in user no request is sent and the callback is never called.
   */
  public void getCounts(final DataManagerCallback callback) {
    if (currentUser != null)
      sendJsonRequest(Request.Method.GET, "/users/" + "self" + "/counters", null,
              new CountsCallBack(this, callback));
  }
  
  /**
   * A reply without an id gives ServerError and a null attraction.
   */
  public void getAttracton(final String id, final DataManagerCallback callback) {
    sendJsonRequest(Request.Method.GET, "/attractions/" + id, null, new RequestCallBack(this, callback) {
      private Attraction attraction = null;

      @Override
      public ResultType onData(String json) {
        Attraction attraction = Json.fromJson(json, Attraction.class);
        if (attraction == null || attraction.id == null) return ResultType.ServerError;
        this.attraction = attraction;
        return super.onData(json);
      }

      @Override
      public void onComplete(DataManagerCallback.Result result) {
        dmCallback.didLoadAttraction(DataManager.this, attraction, result);
      }
    });
  }

  /**
   * Error messages mentioning "user" become NoSuchEmail.
   */
  public void recoverPassword(String login, DataManagerCallback callback) {
    JSONObject jsonBody = new JSONObject();
    try {
      jsonBody.put("login", login);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    sendJsonRequest(Request.Method.POST, "/auth/restore_password", jsonBody, new RequestCallBack(this, callback) {
      @Override
      public ResultType onData(String json) {
        JsonObject jo = Json.fromJson(json, JsonObject.class);
        if (!jo.getAsJsonPrimitive("success").getAsBoolean()) return ResultType.ServerError;
        return super.onData(json);
      }
      @Override
      public ResultType onError(String errorMessage) {
        // Lower-cases again because errors carried in the JSON reply body reach onError without
        // lower-casing.
        return errorMessage.toLowerCase().contains("user") ? ResultType.NoSuchEmail : super.onError(errorMessage);
      }
      @Override
      public void onComplete(Result result) {
        dmCallback.didSendRecoverPasswordRequestWithError(DataManager.this, result);
      }
    });
  }

  /**
   * Needs a signed-in user, since the path is built from currentUser.id; a valid reply replaces
   * both the saved JSON and currentUser.
   */
  public void updateUser(JSONObject data, DataManagerCallback callback) {
    sendJsonRequest(Request.Method.PUT, "/users/" + currentUser.id, data, new RequestCallBack(this, callback) {
      @Override
      public ResultType onData(String json) {
        User usr = Json.fromJson(json, User.class);
        if (usr == null || usr.id == null) return ResultType.ServerError;
        saveCurrentUser(json);
        currentUser = usr;
        return super.onData(json);
      }

      @Override
      public void onComplete(DataManagerCallback.Result result) {
        dmCallback.didUpdateUserWithResult(DataManager.this, result);
      }
    });
  }

  /**
   * Loads one page of a user's selfies and caches it, in the own-selfies table unless dbTableName
   * names another one.
   */
  public void getUserSelfies(final String userId, final String dbTableName,
      DataManager.MySelfiesFilterType filterType,
      final int pageNumber, final DataManagerCallback callback) {
    if (userId != null) {
      // Only the own-selfies list, on its first page, resets the deletion count, since a fresh
      // first page already reflects earlier deletions.
      if (dbTableName == null && pageNumber == 0) mySelfiesOffset = 0;
      StringBuilder reqString = new StringBuilder("/users/");
      User cUser = currentUser;
      reqString.append(cUser != null && cUser.id.equals(userId) ? "self" : userId).append("/selfies?");
      switch (filterType) {
        case All:
          reqString.append("sort_by=-created_at");
          break;
        case InGame:
        case NotInGame:
          reqString.append("shared=")
                  .append(filterType == MySelfiesFilterType.InGame ? "true" : "false")
                  .append("&sort_by=-created_at");
          break;
        case ByPopular:
          reqString.append("sort_by=-likes");
          break;
        case ByComments:
          reqString.append("sort_by=-comments");
          break;
      }
      // The offset is pulled back by deletions made since page 0, e.g. page 2 after two deletions
      // asks for offset=18&limit=10; it is never below 0.
      reqString.append("&offset=").append(Math.max(0, pageNumber * DATA_PAGE_SIZE - mySelfiesOffset)).append("&limit=").append(DATA_PAGE_SIZE);
      sendJsonRequest(Request.Method.GET, reqString.toString(), null, new RequestCallBack(this, callback) {
        private ArrayList<Selfie> selfies = null;
        @Override
        public ResultType onData(String json) {
          Gson gson = new Gson();
          Type listType = new TypeToken<ArrayList<Selfie>>(){}.getType();
          selfies = gson.fromJson(json, listType);
          if (selfies == null) return ResultType.ServerError;

          String[][] rows = new String[selfies.size()][];
          for (int ii = 0; ii < rows.length; ++ii) {
            Selfie selfie = selfies.get(ii);
            // Row layout: owner id, selfie id, selfie JSON, likes, comments, shared, and a null
            // last column that setCachedSelfieLiked fills later.
            rows[ii] = new String[]{userId, selfie.id, gson.toJson(selfie),
                    selfie.likes.toString(), selfie.comments.toString(), selfie.shared.toString(), null};
          }

          String tableName = dbTableName == null ? DBTable.Selfie.tableName : dbTableName;
          // Page 0 replaces the user's cached rows; later pages are appended.
          if (pageNumber == 0)
            db.deleteRecords(tableName, new String[]{userId, null});
          db.insertRecords(tableName, rows, 2);
          return super.onData(json);
        }
        @Override
        public void onComplete(Result result) {
          dmCallback.didLoadSelfies(DataManager.this, selfies, userId, pageNumber, result);
        }
      });
    }
  }

  /**
   * Loads one page of game selfies; page 0 empties the whole game table before storing the new
   * rows.
   */
  public void getGame(GameFilterType filterType, final int pageNumber, DataManagerCallback callback) {
    sendJsonRequest(Request.Method.GET, "/game/" + filterType.name + "?offset=" + pageNumber * DATA_PAGE_SIZE + "&limit=" + DATA_PAGE_SIZE, null,
            new RequestCallBack(this, callback) {
      private ArrayList<Selfie> selfies = null;
      @Override
      public ResultType onData(String json) {
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<Selfie>>(){}.getType();
        selfies = gson.fromJson(json, listType);
        if (selfies == null) return ResultType.ServerError;

        String[][] rows = new String[selfies.size()][];
        for (int ii = 0; ii < rows.length; ++ii) {
          Selfie selfie = selfies.get(ii);
          // The embedded user is converted through JSON into a User so its id can fill the owner
          // column.
          User user = gson.fromJson(gson.toJson(selfie.user), User.class);
          rows[ii] = new String[] { user.id, selfie.id, gson.toJson(selfie),
                  selfie.likes.toString(), selfie.comments.toString(), selfie.shared.toString(), null };
        }

        if (pageNumber == 0)
          db.deleteRecords(DBTable.Game.tableName, null);
        db.insertRecords(DBTable.Game.tableName, rows, 2);
        return super.onData(json);
      }
      @Override
      public void onComplete(Result result) {
        dmCallback.didLoadGameSelfies(DataManager.this, selfies, filterType, pageNumber, result);
      }
    });
  }

  public void setCachedSelfieLiked(String selfieId, boolean liked) {
    // Writes only the last update slot, leaving likes, comments and shared as they are.
    String[] updateFlds = {null, null, null, null, new Boolean(liked).toString()};
    db.updateRecords(DBTable.Game.tableName, new String[] {null, selfieId}, updateFlds);
    db.updateRecords(DBTable.Selfie.tableName, new String[] {null, selfieId}, updateFlds);
  }

  /**
   * On success the shared column of both cached tables is updated to match the new published
   * state.
   */
  public void setSelfiePublished(final String selfieId, final boolean setPublished, final DataManagerCallback callback) {
    sendJsonRequest(Request.Method.POST, "/selfie/" + selfieId + "/" + (setPublished ? "publish" : "unpublish"),
            null, new RequestCallBack(this, callback) {
      @Override
      public ResultType onData(String json) {
        JsonObject jo = Json.fromJson(json, JsonObject.class);
        if (!jo.getAsJsonPrimitive("success").getAsBoolean()) return ResultType.ServerError;
        return super.onData(json);
      }
      @Override
      public void onComplete(Result result) {
        if (result.type == ResultType.Ok) {
          String[] updateFlds = {null, null, null, new Boolean(setPublished).toString(), null};
          db.updateRecords(DBTable.Game.tableName, new String[] {null, selfieId}, updateFlds);
          db.updateRecords(DBTable.Selfie.tableName, new String[] {null, selfieId}, updateFlds);
        }
        dmCallback.didChangedSelfieStatus(DataManager.this, selfieId, setPublished, result);
      }
    });
  }

  public void setSelfieLiked(final String selfieId, DataManagerCallback callback) {
    // The cache is marked liked before the request and set back to not liked unless the result is
    // Ok.
    setCachedSelfieLiked(selfieId, true);
    sendJsonRequest(Request.Method.POST, "/selfie/" + selfieId + "/likes", null,
            new RequestCallBack(this, callback) {
      @Override
      public ResultType onData(String json) {
        JsonObject jo = Json.fromJson(json, JsonObject.class);
        if (!jo.get("success").getAsBoolean()) return ResultType.ServerError;
        return super.onData(json);
      }
      @Override
      public void onComplete(Result result) {
        if (result.type != ResultType.Ok) {
          setCachedSelfieLiked(selfieId, false);
        }
        dmCallback.didLike(DataManager.this, selfieId, result);
      }
    });
  }
  public void setSelfieViewed(final String selfieId, final DataManagerCallback callback) {
    // ViewCallBack checks the "success" flag and reports didView.
    sendJsonRequest(Request.Method.POST, "/selfie/" + selfieId + "/views", null, new ViewCallBack(this, callback, selfieId));
  }

  public void getAttractions(DataManagerCallback callback) {
    // Asks for up to 10000 attractions in one request; the list is not cached.
    sendJsonRequest(Request.Method.GET, "/attractions?limit=10000", null, new RequestCallBack(this, callback) {
      private ArrayList<Attraction> attractions = null;
      @Override
      public ResultType onData(String json) {
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<Attraction>>(){}.getType();
        attractions = gson.fromJson(json, listType);
        if (attractions == null) return ResultType.ServerError;
        return super.onData(json);
      }
      @Override
      public void onComplete(Result result) {
        dmCallback.didLoadAttractions(DataManager.this, attractions, result);
      }
    });
  }

  public void getRandomAttraction(DataManagerCallback callback) {
    // Parses one RandomAttraction object; a null parse gives ServerError.
    sendJsonRequest(Request.Method.GET, "/get_random_attraction", null, new RequestCallBack(this, callback) {
      private RandomAttraction randomAttraction = null;
      @Override
      public ResultType onData(String json) {
        Gson gson = new Gson();
        Type listType = new TypeToken<RandomAttraction>(){}.getType();
        randomAttraction = gson.fromJson(json, listType);
        if (randomAttraction == null) return ResultType.ServerError;
        return super.onData(json);
      }
      @Override
      public void onComplete(Result result) {
        dmCallback.didGetRandomAttraction(DataManager.dataManager, randomAttraction, result);
        LogUtils.error("LOG_TAG","completed");
      }
      @Override
      public ResultType onError(String errorMessage) {
        LogUtils.error("LOG_TAG","error: " + errorMessage);
        return super.onError(errorMessage);
      }
    });
  }

  public void getComments(final String selfieId, DataManagerCallback callback) {
    // Asks for up to 10000 comments in one request and replaces all cached comments of that
    // selfie.
    sendJsonRequest(Request.Method.GET, "/selfie/" + selfieId + "/comments?limit=10000", null, new RequestCallBack(this, callback) {
      private ArrayList<Comment> comments = null;
      @Override
      public ResultType onData(String json) {
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<Comment>>(){}.getType();
        comments = gson.fromJson(json, listType);
        if (comments == null) return ResultType.ServerError;

        String[][] rows = new String[comments.size()][];
        for (int ii = 0; ii < rows.length; ++ii) {
          Comment comment = comments.get(ii);
          rows[ii] = new String[]{selfieId, comment.id, gson.toJson(comment)};
        }

        db.deleteRecords(DBTable.Comment.tableName, new String[]{selfieId, null});
        db.insertRecords(DBTable.Comment.tableName, rows, 2);
        return super.onData(json);
      }

      @Override
      public void onComplete(Result result) {
        dmCallback.didLoadComments(DataManager.this, comments, selfieId, result);
      }
    });
  }

  /**
   * On success the selfie leaves the own-selfies cache and mySelfiesOffset grows by one, which
   * moves the next page's offset back by one; the game table is not changed.
   */
  public void deleteSelfie(final String selfieId, final DataManagerCallback callback) {
    sendJsonRequest(Request.Method.DELETE, "/selfie/" + selfieId, null, new RequestCallBack(this, callback) {
      @Override
      public ResultType onData(String json) {
        JsonObject jo = Json.fromJson(json, JsonObject.class);
        if (!jo.getAsJsonPrimitive("success").getAsBoolean()) return ResultType.ServerError;
        return super.onData(json);
      }
      @Override
      public void onComplete(Result result) {
        if (result.type == ResultType.Ok) {
          mySelfiesOffset++;
          db.deleteRecords(DBTable.Selfie.tableName, new String[] {null, selfieId});
        }
        dmCallback.didDeleteSelfie(DataManager.this, selfieId, result);
      }
    });
  }

  /**
   * The reply must be a comment with an id, which is passed to didSendComment.
   */
  public void sendComment(final String selfieId, final String comment, DataManagerCallback callback) {
    JSONObject jsonBody = new JSONObject();
    try {
      jsonBody.put("comment", comment);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    sendJsonRequest(Request.Method.POST, "/selfie/" + selfieId + "/comments", jsonBody,
            new RequestCallBack(this, callback) {
      Comment comment;
      @Override
      public ResultType onData(String json) {
        Comment cmnt = Json.fromJson(json, Comment.class);
        if (cmnt == null || cmnt.id == null) return ResultType.ServerError;
        comment = cmnt;
        return super.onData(json);
      }
      @Override
      public void onComplete(Result result) {
        dmCallback.didSendComment(DataManager.this, comment, selfieId, result);
      }
    });
  }
  
  /**
   * Uses Selfie.selfieFromJson with the context; the selfie is not cached.
   */
  public void getSelfie(final String selfieId, DataManagerCallback callback) {
    sendJsonRequest(Request.Method.GET, "/selfie/" + selfieId, null, new RequestCallBack(this, callback) {
      Selfie selfie;
      @Override
      public ResultType onData(String json) {
        Selfie sel = Selfie.selfieFromJson(json, mContext);
        if (sel == null || sel.id == null) return ResultType.ServerError;
        selfie = sel;
        return super.onData(json);
      }

      @Override
      public void onComplete(Result result) {
        dmCallback.didLoadSelfie(DataManager.this, selfie, result);
      }
    });
  }

  /**
   * A reply that fails to parse keeps the settings loaded earlier.
   */
  public void getSettings(DataManagerCallback callback) {
    sendJsonRequest(Request.Method.GET, "/settings", null, new RequestCallBack(this, callback) {
      private Settings settings;
      @Override
      public ResultType onData(String json) {
        settings = Json.fromJson(json, Settings.class);
        return super.onData(json);
      }

      @Override
      public void onComplete(Result result) {
        if (settings != null)
          DataManager.this.settings = settings;
        dmCallback.didGetSettings(DataManager.this, result);
      }
    });
  }

  /**
   * Sends the reason number as given.
   */
  public void sendReport(final String selfieId, int reason, DataManagerCallback callback) {
    JSONObject jsonBody = new JSONObject();
    try {
      jsonBody.put("reason", reason);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    sendJsonRequest(Request.Method.POST, "/selfie/" + selfieId + "/report", jsonBody,
            new RequestCallBack(this, callback) {
              @Override
              public void onComplete(Result result) {
                dmCallback.didReport(DataManager.this, result);
              }
            });
  }

  public void deleteComment(final String commentId, final String selfieId, DataManagerCallback callback) {
    // Only the server copy is removed; the cached comments stay until getComments runs again.
    sendJsonRequest(Request.Method.DELETE, "/selfie/" + selfieId + "/comments/" + commentId, null,
            new RequestCallBack(this, callback) {
      @Override
      public ResultType onData(String json) {
        JsonObject jo = Json.fromJson(json, JsonObject.class);
        if (!jo.getAsJsonPrimitive("success").getAsBoolean()) return ResultType.ServerError;
        return super.onData(json);
      }
      @Override
      public void onComplete(Result result) {
        dmCallback.didDeleteComment(DataManager.this, commentId, selfieId, result);
      }
    });
  }

  /**
   * Uploads the local profile photo file as "avatar".
   */
  public void uploadAvatar(DataManagerCallback callback) {
    Map<String, Object> params = new HashMap<>();
    params.put("avatar", new File(ImageLoader.imagePath(mContext, PROFILE_IMAGE_FILE)));
    sendMultipartRequest("/users/" + currentUser.id + "/upload", params,
            new RequestCallBack(this, callback) {
      @Override
      public void onComplete(Result result) {
        // A failed upload leaves the avatar marked as not uploaded, so isAvatarUploaded keeps
        // reporting it.
        setAvatarUploaded(result.type == ResultType.Ok);
        dmCallback.didUploadAvatarWithError(DataManager.this, result);
      }
    });
  }

  /**
   * Uploads the picture saved as "NewsSelfie.jpg" with the location text.
   */
  public void uploadSelfie(String location, DataManagerCallback callback) {
    Map<String, Object> params = new HashMap<>();
    params.put("image", new File(ImageLoader.imagePath(mContext, "NewsSelfie.jpg")));
    params.put("location", location);
    sendMultipartRequest("/selfie", params, new RequestCallBack(this, callback) {
      Selfie selfie;
      @Override
      public ResultType onData(String json) {
        selfie = Selfie.selfieFromJson(json, mContext);
        if (selfie == null || selfie.id == null) return ResultType.ServerError;
        return super.onData(json);
      }

      @Override
      public void onComplete(Result result) {
        dmCallback.didUploadedSelfie(DataManager.this, selfie, result);
      }
    });

  }

  /**
   * Only a request that got no response and failed on an UnknownHostException counts as a network
   * error; any other exception class counts as ServerError.
   */
  static boolean isNetworkError(VolleyError error) {
    Throwable cause = error.getCause();
    return error.networkResponse == null && cause != null && cause instanceof UnknownHostException;
  }

  /**
   * Pending callbacks grouped by their caller's context; as a WeakHashMap it drops an entry once
   * its context object is otherwise unreachable.
   */
  final WeakHashMap<Object, ArrayList<RequestCallBack>> requestsContexts = new WeakHashMap<>();

  /**
   * Base for all response handlers: onData and onError map a reply to a ResultType, complete
   * delivers it once through onComplete, and releaseCallback unregisters the handler.
   */
  abstract class RequestCallBack {
    final DataManager manager;
    public DataManagerCallback dmCallback;
    /**
     * Registers itself under its caller's context at construction, so dmCallback must not be null.
     */
    public RequestCallBack(DataManager manager, DataManagerCallback dmCallback) {
      this.manager = manager;
      this.dmCallback = dmCallback;
      synchronized (manager.requestsContexts) {
        ArrayList<RequestCallBack> reqs = manager.requestsContexts.get(dmCallback.context);
        if (reqs == null) {
          reqs = new ArrayList<>();
          manager.requestsContexts.put(dmCallback.context, reqs);
        }
        reqs.add(this);
      }
    }
    /**
     * Defaults: any parsed reply is Ok and any server error message is ServerError.
     */
    public ResultType onData(String json) { return ResultType.Ok; }
    public ResultType onError(String errorMessage) { return ResultType.ServerError; }
    final void complete(Result result) {
      if (dmCallback != null) {
        synchronized (manager.requestsContexts) {
          // Delivery is skipped once clearContextRequests has removed the context; the lock is
          // released before onComplete runs.
          if (!manager.requestsContexts.containsKey(dmCallback.context)) return;
        }
        // Exceptions from onComplete are printed and not rethrown, so the release after it still
        // runs.
        try { onComplete(result); }
        catch (Throwable e) { e.printStackTrace(); }
      }
    }
    public abstract void onComplete(Result result);

    /**
     * Removes this handler from its context's list and clears dmCallback, so a later complete does
     * nothing; an emptied list stays in the map.
     */
    final void releaseCallback() {
      if (dmCallback != null) {
        synchronized (manager.requestsContexts) {
          ArrayList<RequestCallBack> reqs = manager.requestsContexts.get(dmCallback.context);
          if (reqs != null) {
            int ix = reqs.indexOf(this);
            if (ix >= 0)
              reqs.remove(ix);
          }
        }
      }
      dmCallback = null;
    }
  }

  /**
   * Reports didView for one selfie when the reply's "success" flag is true.
   */
  class ViewCallBack extends RequestCallBack {
    final DataManager manager;
    final String selfieId;
    ViewCallBack(DataManager manager, DataManagerCallback callback, String selfieId) {
      super(manager, callback);
      this.manager = manager; this.selfieId = selfieId;
    }
    @Override
    public ResultType onData(String json) {
      JsonObject jo = Json.fromJson(json, JsonObject.class);
      if (!jo.get("success").getAsBoolean()) return ResultType.ServerError;
      return super.onData(json);
    }
    @Override
    public void onComplete(Result result) {
      dmCallback.didView(manager, selfieId, result);
    }
  }

  /**
   * Reads the three counters, saves them to preferences in onData and reports them through
   * didGetCounts.
   */
  class CountsCallBack extends RequestCallBack {
    final DataManager manager;
    private int selfiesCount;
    private int likesCount;
    private int commentsCount;

    CountsCallBack(DataManager manager, DataManagerCallback callback) {
      super(manager, callback);
      this.manager = manager;
    }
    @Override
    public ResultType onData(String json) {
      Data countsData = Json.fromJson(json, Data.class);
      if (countsData == null) return ResultType.ServerError;
      selfiesCount = countsData.selfies;
      likesCount = countsData.likes;
      commentsCount = countsData.comments;
      // Saved in onData, off the main thread on the JSON path, before completion reaches the
      // caller.
      manager.setCounts(selfiesCount, likesCount, commentsCount);
      return super.onData(json);
    }
    @Override
    public void onComplete(Result result) {
      dmCallback.didGetCounts(manager, selfiesCount, likesCount, commentsCount, result);
    }
    /**
     * Matches the reply's selfies, likes and comments members; a missing member stays 0.
     */
    class Data {
      int selfies, likes, comments;
    }
  }

  /**
   * The same path uploadAvatar reads and clearCurrentUser deletes.
   */
  public String avatarImagePath() {
    return ImageLoader.imagePath(mContext, PROFILE_IMAGE_FILE);
  }

  /**
   * Without a signed-in user no request is sent and the callback is never called; the local avatar
   * file is not touched here.
   */
  public void deleteAvatar(DataManagerCallback callback) {
    if (currentUser != null)
      sendJsonRequest(Request.Method.DELETE, "/users/" + currentUser.id + "/avatar",
              null, new RequestCallBack(this, callback) {
        @Override
        public ResultType onData(String json) {
          JsonObject jo = Json.fromJson(json, JsonObject.class);
          if (!jo.getAsJsonPrimitive("success").getAsBoolean()) return ResultType.ServerError;
          return super.onData(json);
        }
        @Override
        public void onComplete(Result result) {
          dmCallback.didDeleteAvatarWithError(DataManager.this, result);
        }
      });
  }
}
