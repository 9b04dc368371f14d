// Stand-in for Firebase's UserAgentPublisher (obfuscated as v6.b_2).
package v6;

public interface b_2 {
    /** getUserAgent() */
    String a();
}
