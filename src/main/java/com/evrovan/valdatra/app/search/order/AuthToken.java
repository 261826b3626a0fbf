package com.evrovan.valdatra.app.search.order;

/**
 * The account token that OrderService.refreshToken hands back: the user id (empty when the server
 * sends none), the new token, the refresh token and the server's expiry text.
 */
public class AuthToken {
    private String userId;
    private String token;
    private String refreshToken;
    private String expiresIn;

    public AuthToken(String userId, String token, String refreshToken, String expiresIn) {
        this.userId = userId;
        this.token = token;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }
}
