/*
 * Wraps a socket connected to the proxy in an encrypting output and a decrypting input, then sends
 * the target-address header as the first write. Each direction builds its own Cfb lazily: the
 * output draws a random IV on its first write and sends it ahead of the ciphertext, while the
 * input reads the peer's IV before returning any decrypted bytes.
 */
package com.gm.ultraspeed.shadowsocks.core;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The shadowsocks stream protocol over a socket connected to the proxy: each direction starts with
 * a random 16-byte IV, then AES-CFB ciphertext; the client's stream starts with the target address
 * (type 1 IPv4 or 4 IPv6; address; port), then the data.
 */
class ShadowsocksStream {

    private static final SecureRandom RANDOM = new SecureRandom();

    final InputStream in;
    final OutputStream out;

    ShadowsocksStream(Socket proxySocket, ProxyConfig proxy, InetSocketAddress target) throws IOException {
        byte[] address = target.getAddress().getAddress();
        byte[] header = new byte[1 + address.length + 2];
        header[0] = (byte) (address.length == 4 ? 1 : 4);
        System.arraycopy(address, 0, header, 1, address.length);
        header[header.length - 2] = (byte) (target.getPort() >> 8);
        header[header.length - 1] = (byte) target.getPort();

        in = new DecryptingInput(proxySocket.getInputStream(), proxy.key);
        out = new EncryptingOutput(proxySocket.getOutputStream(), proxy.key);
        // This first write draws the IV, so the IV and the encrypted header leave in one chunk
        // before any relayed data.
        out.write(header);
        out.flush();
    }

    /** AES in CFB mode with 128-bit feedback, as a byte stream (JCE's CFB holds back partial blocks). */
    static final class Cfb {
        /**
         * Single-block AES/ECB is the raw block cipher; CFB uses its encrypt direction both to
         * encrypt and to decrypt.
         */
        private final Cipher aes;
        private final boolean encrypt;
        /**
         * Holds the last 16 ciphertext bytes, starting as the IV; each keystream block is AES of
         * this register.
         */
        private final byte[] register;
        private final byte[] keystream = new byte[16];
        private int pos;

        Cfb(byte[] key, byte[] iv, boolean encrypt) {
            try {
                aes = Cipher.getInstance("AES/ECB/NoPadding");
                aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            this.encrypt = encrypt;
            this.register = iv.clone();
        }

        void apply(byte[] b, int off, int len) {
            try {
                for (int i = off; i < off + len; i++) {
                    // A keystream block is computed only at a block boundary, so calls of any size
                    // continue one stream: calls of 10 and then 6 bytes give the same output as
                    // one call of 16.
                    if (pos == 0) {
                        aes.doFinal(register, 0, 16, keystream, 0);
                    }
                    byte result = (byte) (b[i] ^ keystream[pos]);
                    // The register is always fed ciphertext (the output byte when encrypting, the
                    // input byte when decrypting), so both ends hold the same register.
                    register[pos] = encrypt ? result : b[i];
                    b[i] = result;
                    pos = (pos + 1) & 15;
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static final class EncryptingOutput extends FilterOutputStream {
        private final byte[] key;
        private Cfb cfb;

        EncryptingOutput(OutputStream out, byte[] key) {
            super(out);
            this.key = key;
        }

        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            byte[] chunk;
            int start = 0;
            // Only the first write carries the IV; the data is encrypted in a copy, so the
            // caller's array stays unchanged.
            if (cfb == null) {
                byte[] iv = new byte[16];
                RANDOM.nextBytes(iv);
                cfb = new Cfb(key, iv, true);
                chunk = new byte[16 + len];
                System.arraycopy(iv, 0, chunk, 0, 16);
                start = 16;
            } else {
                chunk = new byte[len];
            }
            System.arraycopy(b, off, chunk, start, len);
            cfb.apply(chunk, start, len);
            out.write(chunk);
        }
    }

    private static final class DecryptingInput extends FilterInputStream {
        private final byte[] key;
        private Cfb cfb;

        DecryptingInput(InputStream in, byte[] key) {
            super(in);
            this.key = key;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (cfb == null) {
                byte[] iv = new byte[16];
                // readFully blocks until all 16 IV bytes arrive and throws EOFException if the
                // stream ends first.
                new DataInputStream(in).readFully(iv);
                cfb = new Cfb(key, iv, false);
            }
            int n = in.read(b, off, len);
            // Only bytes actually read are decrypted; -1 at end of stream and 0 pass through
            // without advancing the keystream.
            if (n > 0) {
                cfb.apply(b, off, n);
            }
            return n;
        }
    }
}
