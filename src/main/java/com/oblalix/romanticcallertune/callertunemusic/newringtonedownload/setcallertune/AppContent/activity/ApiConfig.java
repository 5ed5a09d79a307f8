/*
 * Holds the base address for track lists; callers append a category name, as in BASE_URL + "Love".
 */
package com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.AppContent.activity;

/**
 * Server addresses. The track list of a category is BASE_URL followed by the category name.
 */
public class ApiConfig {
    public static final String BASE_URL = "http://ringtones.example/app/RingtoneData.php?catname=";
}
