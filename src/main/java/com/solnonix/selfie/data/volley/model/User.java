/*
 * Account model holding name, email, login, password, avatar image, a list of liked string values,
 * points and account type, each starting as null.
 */
package com.solnonix.selfie.data.volley.model;

import java.util.List;

public class User extends BaseModel {
    public final String name = null;
    public final String email = null;
    public final String login = null;
    public final String password = null;
    public final SFImage avatar = null;
    public final List<String> liked = null;
    public final Integer points = null;
    public final Integer account_type = null;

    public User() {

    }
}
