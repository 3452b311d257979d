package com.solnonix.selfie.data.volley;

import com.solnonix.selfie.data.volley.model.Attraction;
import com.solnonix.selfie.data.volley.model.Comment;
import com.solnonix.selfie.data.volley.model.RandomAttraction;
import com.solnonix.selfie.data.volley.model.Selfie;
import com.solnonix.selfie.data.volley.model.User;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Base class whose handlers all do nothing. Subclasses override only the events they need, and any
 * other event is silently dropped.
 */
public class DataManagerCallback {
    /**
     * Held weakly so a pending callback does not keep its owner alive. get() may return null once
     * the owner is collected.
     */
    public final WeakReference<Object> context;

    public DataManagerCallback(Object context) {
        this.context = new WeakReference(context);
    }

    /**
     * Every handler receives a Result whose type gives the outcome category.
     */
    public void didFinishRegistration(DataManager dataManager, String uid, DataManagerCallback$Result res) {
    }

    public void didFinishLogin(DataManager dataManager, String uid, DataManagerCallback$Result res) {
    }

    public void didSendRecoverPasswordRequestWithError(DataManager dataManager, DataManagerCallback$Result res) {
    }

    public void didGetUser(DataManager dataManager, User user, String request, DataManagerCallback$Result res) {
    }

    public void didGetCounts(DataManager dataManager, int points, int rating, int unseenNotifications, DataManagerCallback$Result res) {
    }

    public void didUpdateUserWithResult(DataManager dataManager, DataManagerCallback$Result res) {
    }

    public void didUploadAvatarWithError(DataManager dataManager, DataManagerCallback$Result res) {
    }

    public void didDeleteAvatarWithError(DataManager dataManager, DataManagerCallback$Result res) {
    }

    public void didLoadAttractions(DataManager dataManager, ArrayList<Attraction> attractions, DataManagerCallback$Result res) {
    }

    public void didLoadAttraction(DataManager dataManager, Attraction attraction, DataManagerCallback$Result res) {
    }

    public void didUploadedSelfie(DataManager dataManager, Selfie selfie, DataManagerCallback$Result res) {
    }

    public void didChangedSelfieStatus(DataManager dataManager, String status, boolean isFavourite, DataManagerCallback$Result res) {
    }

    public void didLike(DataManager dataManager, String selfieId, DataManagerCallback$Result res) {
    }

    public void didView(DataManager dataManager, String selfieId, DataManagerCallback$Result res) {
    }

    public void didLoadSelfies(DataManager dataManager, ArrayList<Selfie> selfies, String attractionId, int page, DataManagerCallback$Result res) {
    }

    public void didLoadSelfie(DataManager dataManager, Selfie selfie, DataManagerCallback$Result res) {
    }

    public void didLoadGameSelfies(DataManager dataManager, ArrayList<Selfie> selfies, DataManager$GameFilterType type, int page, DataManagerCallback$Result res) {
    }

    public void didDeleteSelfie(DataManager dataManager, String selfieId, DataManagerCallback$Result res) {
    }

    public void didLoadComments(DataManager dataManager, ArrayList<Comment> comments, String selfieId, DataManagerCallback$Result res) {
    }

    public void didSendComment(DataManager dataManager, Comment comment, String selfieId, DataManagerCallback$Result res) {
    }

    public void didDeleteComment(DataManager dataManager, String selfieId, String commentId, DataManagerCallback$Result res) {
    }

    public void didResetPassword(DataManager dataManager, DataManagerCallback$Result res) {
    }

    public void didGetSettings(DataManager dataManager, DataManagerCallback$Result res) {
    }

    public void didReport(DataManager dataManager, DataManagerCallback$Result res) {
    }

    public void didGetRandomAttraction(DataManager dataManager, RandomAttraction ra, DataManagerCallback$Result res) {
    }
}
