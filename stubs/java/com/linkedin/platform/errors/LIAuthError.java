// Stand-in for LIAuthError of the LinkedIn Mobile SDK, which no registry serves. The stand-in
// sign-in never fails, so nothing creates one.
package com.linkedin.platform.errors;

public class LIAuthError extends Exception {
}
