/*
 * Turns ProxyUrl into the proxy host, port and a 32-byte AES-256 key derived from the password;
 * parse() is the only way to build one.
 */
package com.gm.ultraspeed.shadowsocks.core;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A shadowsocks server as ProxyUrl gives it: ss://aes-256-cfb:password@host:port. */
class ProxyConfig {

    /**
     * The password group is greedy and the host group excludes '@', so the last '@' splits them
     * and a password may itself contain '@'; a port too large for an int makes parseInt throw.
     */
    private static final Pattern URL = Pattern.compile("ss://aes-256-cfb:(.*)@([^@]+):(\\d+)");

    final String host;
    final int port;
    /** The cipher key, derived from the password as the protocol defines it. */
    final byte[] key;

    private ProxyConfig(String password, String host, int port) {
        this.host = host;
        this.port = port;
        this.key = deriveKey(password, 32);
    }

    static ProxyConfig parse(String url) {
        Matcher m = URL.matcher(url == null ? "" : url);
        if (!m.matches()) {
            throw new IllegalArgumentException("not a supported shadowsocks url: " + url);
        }
        return new ProxyConfig(m.group(1), m.group(2), Integer.parseInt(m.group(3)));
    }

    /** OpenSSL's EVP_BytesToKey with MD5, one round, no salt: D1 = MD5(pw), Di = MD5(Di-1 + pw). */
    static byte[] deriveKey(String password, int length) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] pw = password.getBytes(StandardCharsets.UTF_8);
            byte[] key = new byte[length];
            byte[] digest = new byte[0];
            // For length 32, the first digest, MD5(pw), fills bytes 0 to 15 and the second, MD5(D1
            // + pw), fills bytes 16 to 31; Math.min trims the last digest when length is not a
            // multiple of 16.
            for (int filled = 0; filled < length; filled += digest.length) {
                md5.update(digest);
                digest = md5.digest(pw);
                System.arraycopy(digest, 0, key, filled, Math.min(digest.length, length - filled));
            }
            return key;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
