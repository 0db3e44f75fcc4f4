package com.jalrarex.brinenex.connection;

/**
 * Joins the parts held by an HttpGetSecret into the secret that a request token is built with.
 * Unset parts count as empty. The three forms differ in the parts they use and their order, so
 * each endpoint must use the same form as the server that checks it.
 */
public class HttpSecret {

    /**
     * Parts 1 to 11, in order.
     */
    public String getSecret(HttpGetSecret secret) {
        return join(secret.getSecret1(), secret.getSecret2(), secret.getSecret3(), secret.getSecret4(),
                secret.getSecret5(), secret.getSecret6(), secret.getSecret7(), secret.getSecret8(),
                secret.getSecret9(), secret.getSecret10(), secret.getSecret11());
    }

    /**
     * Parts 1 to 17, in order.
     */
    public String getSecret2(HttpGetSecret secret) {
        return getSecret(secret) + join(secret.getSecret12(), secret.getSecret13(), secret.getSecret14(),
                secret.getSecret15(), secret.getSecret16(), secret.getSecret17());
    }

    /**
     * Parts 12 to 17 first, then parts 1 to 11.
     */
    public String getSecret3(HttpGetSecret secret) {
        return join(secret.getSecret12(), secret.getSecret13(), secret.getSecret14(), secret.getSecret15(),
                secret.getSecret16(), secret.getSecret17()) + getSecret(secret);
    }

    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part != null) {
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
