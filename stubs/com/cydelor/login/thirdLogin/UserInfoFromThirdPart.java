/*
 * Sign-in stand-in: the profile a third-party sign-in hands over. No third-party sign-in here, so
 * nothing fills it; UserManager reads it back from preferences as JSON.
 */
package com.cydelor.login.thirdLogin;

public class UserInfoFromThirdPart {
}
