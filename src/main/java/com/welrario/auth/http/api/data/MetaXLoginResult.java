package com.welrario.auth.http.api.data;

/**
 * The server's answer to a sign-in: the member and its token. Signed in while the token is set.
 */
public class MetaXLoginResult {
    private MetaXLoginResultMember member;
    private String token;

    public MetaXLoginResult(MetaXLoginResultMember member, String token) {
        this.member = member;
        this.token = token;
    }

    public MetaXLoginResultMember getMember() {
        return member;
    }

    public String getToken() {
        return token;
    }

    /**
     * An empty token counts as signed out, like a null one. A member without a token is not signed
     * in.
     */
    public boolean isLogined() {
        return token != null && !token.isEmpty();
    }
}
