/*
 * Plain holder for a Facebook access token, login state and user identity.
 */
package com.alnetra.visionplus;

import com.facebook.AccessToken;

public class SocialSession {
    public AccessToken accessToken;
    public int loginState;
    public String userId;
    public String userName;
}
