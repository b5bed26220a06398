/*
 * Pulls resultStatus and result out of an Alipay result string with one regex; memo is matched but
 * dropped, and any field not found, or a null input, leaves that field null.
 */
package com.dalmero.payment.aclipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Alipay result string, e.g. "resultStatus={9000};memo={};result={...}".
 */
public class PayResult {

    /**
     * The lazy group stops only at a '}' followed by ';' or the end, so a value may hold '}':
     * "result={a}b};" yields "a}b".
     */
    private static final Pattern FIELD = Pattern.compile("(resultStatus|memo|result)=\\{(.*?)\\}(?=;|$)");

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        Matcher matcher = FIELD.matcher(rawResult);
        // When a key appears twice, the later match wins.
        while (matcher.find()) {
            if ("resultStatus".equals(matcher.group(1))) {
                resultStatus = matcher.group(2);
            } else if ("result".equals(matcher.group(1))) {
                result = matcher.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
