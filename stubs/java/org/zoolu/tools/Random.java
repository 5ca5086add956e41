// Stand-in for the zoolu SIP stack's Random helper (not served anywhere reachable).
package org.zoolu.tools;

public class Random {
    private static final java.util.Random random = new java.util.Random();

    public static int nextInt() {
        return random.nextInt(Integer.MAX_VALUE);
    }
}
