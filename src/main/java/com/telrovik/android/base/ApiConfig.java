/*
 * Holds the server base address in a public static field that can be reassigned while the app
 * runs.
 */
package com.telrovik.android.base;

public class ApiConfig {
public static String baseUrl = "https://erp.company.example";
}
