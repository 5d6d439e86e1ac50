// Stand-in for the provisioning library's SRP-6a client credentials (the client's evidence).
package com.espressif.provisioning.srp6a;

import java.math.BigInteger;

public final class SRP6ClientCredentials {
    public final BigInteger M1;

    SRP6ClientCredentials(BigInteger m1) {
        M1 = m1;
    }
}
