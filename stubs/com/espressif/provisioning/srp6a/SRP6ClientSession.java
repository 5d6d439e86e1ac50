// Stand-in for the provisioning library's SRP-6a client session: hands the work to com.nimbusds:srp6a.
// The client's public value is asked for before the server's salt and value arrive, so the private
// value is drawn from a seeded generator (the JDK's own, whose seed fixes its output) that Nimbus's step 2 then draws the same value from.
package com.espressif.provisioning.srp6a;

import com.nimbusds.srp6.SRP6Exception;
import com.nimbusds.srp6.SRP6Routines;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

public final class SRP6ClientSession extends com.nimbusds.srp6.SRP6ClientSession {
    /** The session key K = H(S), set by step3. */
    public BigInteger K;
    private final byte[] seed = new SecureRandom().generateSeed(32);

    public BigInteger getClientPublicKey(SRP6CryptoParams config) {
        final com.nimbusds.srp6.SRP6CryptoParams p = config.params;
        final BigInteger a = new SRP6Routines().generatePrivateValue(p.N, seeded());
        return new SRP6Routines().computePublicClientValue(p.N, p.g, a);
    }

    public SRP6ClientCredentials step2_for_client_evidence(SRP6CryptoParams config, BigInteger salt,
            BigInteger serverPublic, byte[] saltBytes) throws SRP6Exception {
        random = seeded();
        final com.nimbusds.srp6.SRP6ClientCredentials credentials = step2(config.params, salt, serverPublic);
        return new SRP6ClientCredentials(credentials.M1);
    }

    @Override
    public void step3(BigInteger serverEvidence) throws SRP6Exception {
        super.step3(serverEvidence);
        K = new BigInteger(1, getSessionKeyHash());
    }

    private SecureRandom seeded() {
        try {
            final SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "SUN");
            random.setSeed(seed);
            return random;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
