/*
 * Base class for DataManager results: every did... method has an empty body, so a subclass
 * overrides only the events it handles. Each method carries a Result that pairs a ResultType with
 * a Throwable, plus the data for that event, such as users, attractions, selfies, comments or
 * counts. The constructor keeps the given object only through a WeakReference, so holding a
 * callback does not keep that object alive.
 */
package com.solnonix.selfie.data.volley;

import com.solnonix.selfie.data.volley.model.Attraction;
import com.solnonix.selfie.data.volley.model.Comment;
import com.solnonix.selfie.data.volley.model.RandomAttraction;
import com.solnonix.selfie.data.volley.model.Selfie;
import com.solnonix.selfie.data.volley.model.User;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DataManagerCallback {
    /**
     * Readers must check context.get() for null, since the referenced object may already have been
     * collected.
     */
    public final WeakReference<Object> context;

    public DataManagerCallback(Object context) {
        this.context = new WeakReference(context);
    }

    /**
     * Immutable pair of outcome and error; both fields are set only in the constructor and may be
     * any value the creator passes, including null.
     */
    public static class Result {
        public final Throwable error;
        public final ResultType type;

        public Result(Throwable error, ResultType type) {
            this.error = error;
            this.type = type;
        }
    }

    /**
     * Outcome categories carried by every Result.
     */
    public enum ResultType {
        Ok,
        AlreadyRegistered,
        LoginFailed,
        NoSuchEmail,
        ServerError,
        NetworkError
    }

    /**
     * Registration and login both hand back a uid string next to the Result.
     */
    public void didFinishRegistration(DataManager dataManager, String uid, Result res) {
    }

    public void didFinishLogin(DataManager dataManager, String uid, Result res) {
    }

    public void didSendRecoverPasswordRequestWithError(DataManager dataManager, Result res) {
    }

    public void didGetUser(DataManager dataManager, User user, String userId, Result res) {
    }

    /**
     * The three totals arrive as separate ints, in the order selfies, likes, comments.
     */
    public void didGetCounts(DataManager dataManager, int selfiesCount, int likesCount, int commentsCount, Result res) {
    }

    public void didUpdateUserWithResult(DataManager dataManager, Result res) {
    }

    public void didUploadAvatarWithError(DataManager dataManager, Result res) {
    }

    public void didDeleteAvatarWithError(DataManager dataManager, Result res) {
    }

    public void didLoadAttractions(DataManager dataManager, ArrayList<Attraction> attractions, Result res) {
    }

    public void didLoadAttraction(DataManager dataManager, Attraction attraction, Result res) {
    }

    public void didUploadedSelfie(DataManager dataManager, Selfie selfie, Result res) {
    }

    public void didChangedSelfieStatus(DataManager dataManager, String selfieId, boolean published, Result res) {
    }

    public void didLike(DataManager dataManager, String selfieId, Result res) {
    }

    public void didView(DataManager dataManager, String selfieId, Result res) {
    }

    public void didLoadSelfies(DataManager dataManager, ArrayList<Selfie> selfies, String userId, int page, Result res) {
    }

    public void didLoadSelfie(DataManager dataManager, Selfie selfie, Result res) {
    }

    /**
     * The game filter is DataManager.GameFilterType, passed back with the page number.
     */
    public void didLoadGameSelfies(DataManager dataManager, ArrayList<Selfie> selfies, DataManager.GameFilterType type, int page, Result res) {
    }

    public void didDeleteSelfie(DataManager dataManager, String selfieId, Result res) {
    }

    public void didLoadComments(DataManager dataManager, ArrayList<Comment> comments, String selfieId, Result res) {
    }

    public void didSendComment(DataManager dataManager, Comment comment, String selfieId, Result res) {
    }

    public void didDeleteComment(DataManager dataManager, String commentId, String selfieId, Result res) {
    }

    public void didResetPassword(DataManager dataManager, Result res) {
    }

    public void didGetSettings(DataManager dataManager, Result res) {
    }

    public void didReport(DataManager dataManager, Result res) {
    }

    /**
     * The RandomAttraction model here is the same type that ServerApi's Retrofit call parses.
     */
    public void didGetRandomAttraction(DataManager dataManager, RandomAttraction ra, Result res) {
    }
}
