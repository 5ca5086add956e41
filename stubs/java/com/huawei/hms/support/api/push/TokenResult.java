// Stand-in for Huawei HMS: the answer to a token request (the token itself comes by broadcast).
package com.huawei.hms.support.api.push;

public class TokenResult {
    public static class TokenResp {
        private final int retCode;

        TokenResp(int retCode) {
            this.retCode = retCode;
        }

        public int getRetCode() {
            return retCode;
        }
    }

    private final TokenResp tokenRes;

    public TokenResult(int retCode) {
        tokenRes = new TokenResp(retCode);
    }

    public TokenResp getTokenRes() {
        return tokenRes;
    }
}
