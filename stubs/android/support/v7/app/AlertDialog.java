/*
 * Stand-in for the support library's AlertDialog, served only as an AAR that needs Android's
 * Gradle tools. The app only declares fields of it, so it is a bare type.
 */
package android.support.v7.app;

public class AlertDialog {
	public static class Builder {
	}
}
