/* Stand-in for CDO (see README.md): a session manager with one knows its users; none means anonymous. */
package org.eclipse.net4j.util.security;

/**
 * Empty here, unlike Net4j, whose IAuthenticator declares authenticate(userID, password).
 */
public interface IAuthenticator {
}
