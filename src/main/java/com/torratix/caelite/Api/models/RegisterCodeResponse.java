package com.torratix.caelite.Api.models;

/**
 * Answer to a registered partner code: the code type, such as "025" or "100".
 */
public class RegisterCodeResponse {
    private String codeType;

    public String getCodeType() {
        return codeType;
    }
}
