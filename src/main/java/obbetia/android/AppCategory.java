/*
 * String constants naming cloud-app intent categories, the kind of value
 * ApplicationManager.setCategory adds to its launcher-activity query.
 */
package obbetia.android;

public class AppCategory {
public static final String CloudApp = "obbetia.android.AppCategory.CloudApp";
public static final String CloudApp_Game = "obbetia.android.AppCategory.CloudApp.game";
public static final String CloudApp_Comm = "obbetia.android.AppCategory.CloudApp.comm";
public static final String CloudApp_Service = "obbetia.android.AppCategory.CloudApp.Service";
}
