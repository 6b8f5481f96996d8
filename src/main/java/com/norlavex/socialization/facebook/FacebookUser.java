/*
 * Immutable holder of a user id, display name and access token, created by
 * FacebookHelper.onSignedIn.
 */
package com.norlavex.socialization.facebook;

/**
 * The signed-in Facebook user, as handed to the game.
 */
public class FacebookUser {

    private final String userId;
    private final String name;
    private final String token;

    public FacebookUser(String userId, String name, String token) {
        this.userId = userId;
        this.name = name;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }

    /**
     * Leaves out the token: userId "7" with name "n" gives {"id":"7","name":"n"}.
     */
    @Override
    public String toString() {
        return "{\"id\":\"" + userId + "\",\"name\":\"" + name + "\"}";
    }

}
