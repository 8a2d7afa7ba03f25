/*
 * Declares a public class with no fields, methods or explicit supertype.
 */
package ralroren.ekranda.listeners;

public class CustomDeepLinkAction  {

}
