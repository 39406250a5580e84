// Stand-in for the UMeng feedback SDK com.feedback.NotificationType: how new replies would be announced.
package com.feedback;

public enum NotificationType {
	AlertDialog
}
