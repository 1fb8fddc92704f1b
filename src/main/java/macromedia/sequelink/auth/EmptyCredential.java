/*
 * Credential holding no data; dispose has nothing to release.
 */
package macromedia.sequelink.auth;

public class EmptyCredential implements MGSSCredential {
    public EmptyCredential() {
    }

    public void dispose() throws MGSSException
    {
    }
}
